/*
 * Listener that writes a switch's checked state into slot 3 of a flags array shared with its
 * owner, so later reads see the latest choice.
 */
package courseui;

import android.widget.CompoundButton;

/**
 * Sets whether Download all takes the video files (flags[3]).
 */
public final class VideoToggleListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Held by reference, so the owner sees each write; it must have at least four slots.
     */
    public final boolean[] flags;

    public VideoToggleListener(boolean[] flags) {
        this.flags = flags;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        flags[3] = isChecked;
    }
}
