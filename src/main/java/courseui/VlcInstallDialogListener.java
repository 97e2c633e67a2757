package courseui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Install in the VLC dialog: opens VLC in the app store, or its web page without a store.
 */
public final class VlcInstallDialogListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public VlcInstallDialogListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=org.videolan.vlc")));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.videolan.org/vlc/")));
        }
    }
}
