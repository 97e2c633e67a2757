/*
 * Button listener that only dismisses the dialog given to its constructor, so nothing is queued.
 */
package courseui;

import android.app.Dialog;
import android.view.View;

/**
 * Closes the Download all dialog.
 */
public final class DownloadCancelListener implements View.OnClickListener {
    public final Dialog dialog;

    public DownloadCancelListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
