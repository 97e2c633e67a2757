/*
 * Makes the activity's player container visible as the slide-in starts, so it is drawn moving in
 * rather than popping up at the end; the end and repeat callbacks do nothing.
 */
package courseui;

import android.view.View;
import android.view.animation.Animation;

import com.jalroren.IOU.ActivityCourse;

/**
 * Shows the player as it slides in.
 */
public final class SlideInListener implements Animation.AnimationListener {
    public final ActivityCourse activity;

    public SlideInListener(ActivityCourse activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        activity.playerContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
