package app.bottombar;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Objects;

/**
 * Callback that offsets the floating action button horizontally from the bar, using the stored
 * fabPosition.
 */
public final class BottomAppBarFabListener extends FloatingActionButton.a_2 {

  public final int fabPosition;
  public final BottomAppBar bottomBar;

  public BottomAppBarFabListener(BottomAppBar bottomBar, int fabPosition) {
    this.bottomBar = bottomBar;
    this.fabPosition = fabPosition;
  }

  @Override
  public void a(FloatingActionButton fab) {
    fab.setTranslationX(bottomBar.A(fabPosition));
    fab.m(
        new FloatingActionButton.a_2() {

          @Override
          public void b() {
            // Only checks that bottomBar is non-null; a null bar throws NullPointerException here.
            Objects.requireNonNull(bottomBar);
          }
        }, true);
  }
}
