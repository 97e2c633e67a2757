package app.bottombar;

import androidx.appcompat.widget.ActionMenuView;

import com.google.android.material.bottomappbar.BottomAppBar;

public final class MenuTranslateRunnable implements Runnable {

  public final int alignment;
  public final boolean animateAlignment;
  public final ActionMenuView menuView;
  public final BottomAppBar bottomBar;

  public MenuTranslateRunnable(
          BottomAppBar bottomBar,
          ActionMenuView menuView,
          int alignment,
          boolean animateAlignment) {
    this.bottomBar = bottomBar;
    this.menuView = menuView;
    this.alignment = alignment;
    this.animateAlignment = animateAlignment;
  }

  @Override
  public void run() {
    // The offset is recomputed when run, so a posted instance uses the layout as it is at that
    // moment.
    menuView.setTranslationX(bottomBar.z(menuView, alignment, animateAlignment));
  }
}
