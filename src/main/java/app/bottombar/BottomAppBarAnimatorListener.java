package app.bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.bottomappbar.BottomAppBar;

import java.util.Objects;

public final class BottomAppBarAnimatorListener extends AnimatorListenerAdapter {

  public final BottomAppBar bottomBar;

  public BottomAppBarAnimatorListener(BottomAppBar bottomBar) {
    this.bottomBar = bottomBar;
  }

  @Override
  public void onAnimationStart(Animator animation) {
    // Throws NullPointerException at start if the listener was built with a null bar.
    Objects.requireNonNull(bottomBar);
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    // Animator calls this after a cancel too, so the field is cleared however the animation stops.
    bottomBar.U = null;
  }
}
