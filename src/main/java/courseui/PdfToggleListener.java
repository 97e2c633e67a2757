/*
 * Writes the switch's state into slot 1 of the flags array it holds, which the caller sees since
 * it is not copied.
 */
package courseui;

import android.widget.CompoundButton;

/**
 * Sets whether Download all takes the pdf files (flags[1]).
 */
public final class PdfToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final boolean[] flags;

    public PdfToggleListener(boolean[] flags) {
        this.flags = flags;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        flags[1] = isChecked;
    }
}
