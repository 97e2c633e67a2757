/*
 * A horizontal slide from one full width of the view to the right back to its place, lasting the
 * platform's short animation time.
 */
package courseui;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slides a view in from the right.
 */
public final class SlideInAnimation extends TranslateAnimation {

    public SlideInAnimation(Context context) {
        super(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        setDuration(context.getResources().getInteger(android.R.integer.config_shortAnimTime));
    }
}
