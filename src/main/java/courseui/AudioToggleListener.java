/*
 * Writes the switch's state into slot 2 of the flags array it was given; the array is held, not
 * copied, so the caller sees each change.
 */
package courseui;

import android.widget.CompoundButton;

/**
 * Sets whether Download all takes the audio files (flags[2]).
 */
public final class AudioToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final boolean[] flags;

    public AudioToggleListener(boolean[] flags) {
        this.flags = flags;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        flags[2] = isChecked;
    }
}
