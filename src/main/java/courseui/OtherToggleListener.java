/*
 * Copies each change of the switch into slot 4 of the array it was built with; the array is held,
 * not copied, so the caller sees it.
 */
package courseui;

import android.widget.CompoundButton;

/**
 * Sets whether Download all takes the other files (flags[4]).
 */
public final class OtherToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final boolean[] flags;

    public OtherToggleListener(boolean[] flags) {
        this.flags = flags;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        flags[4] = isChecked;
    }
}
