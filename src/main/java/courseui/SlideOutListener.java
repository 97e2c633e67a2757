/*
 * Animation listener that, when a slide-out finishes, sets the activity's player container to GONE
 * so it stops taking layout space; start and repeat events are ignored.
 */
package courseui;

import android.view.View;
import android.view.animation.Animation;

import com.jalroren.IOU.ActivityCourse;

/**
 * Hides the player once it has slid out.
 */
public final class SlideOutListener implements Animation.AnimationListener {
    public final ActivityCourse activity;

    public SlideOutListener(ActivityCourse activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.playerContainer.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
