package app.bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.appcompat.widget.ActionMenuView;

import com.google.android.material.bottomappbar.BottomAppBar;

public final class MenuSwapAnimatorListener extends AnimatorListenerAdapter {

  public final int menuAlignment;
  public final boolean animateAlignment;
  public final ActionMenuView menuView;
  public final BottomAppBar bottomBar;

  /**
   * Set on cancel because Animator still calls onAnimationEnd after onAnimationCancel.
   */
  public boolean cancelled;

  public MenuSwapAnimatorListener(
          BottomAppBar bottomBar,
          ActionMenuView menuView,
          int menuAlignment,
          boolean animateAlignment) {
    this.bottomBar = bottomBar;
    this.menuView = menuView;
    this.menuAlignment = menuAlignment;
    this.animateAlignment = animateAlignment;
  }

  @Override
  public void onAnimationCancel(Animator animation) {
    cancelled = true;
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    if (!cancelled) {
      // Swap in the pending menu first; its new items are positioned on the next layout pass
      boolean updateFab = bottomBar.b0_3 != 0;
      int toMenuId = bottomBar.b0_3;
      if (updateFab) {
        bottomBar.b0_3 = 0;
        bottomBar.getMenu().clear();
        bottomBar.n(toMenuId);
      }

      MenuTranslateRunnable translateRunnable =
              new MenuTranslateRunnable(bottomBar, menuView, menuAlignment, animateAlignment);
      // After a swap, posting waits for that layout; with no swap the offset is applied at once.
      if (updateFab) {
        menuView.post(translateRunnable);
      } else {
        translateRunnable.run();
      }
    }
  }
}
