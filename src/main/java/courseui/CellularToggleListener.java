/*
 * Writes the switch's state into slot 0 of the array it holds and shows the warning only while the
 * switch is on; GONE also frees the warning's space.
 */
package courseui;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

/**
 * Sets whether Download all may use the cellular network (flags[0]) and shows the warning while
 * it may.
 */
public final class CellularToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final boolean[] flags;
    public final TextView warning;

    public CellularToggleListener(boolean[] flags, TextView warning) {
        this.flags = flags;
        this.warning = warning;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        flags[0] = isChecked;
        warning.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }
}
