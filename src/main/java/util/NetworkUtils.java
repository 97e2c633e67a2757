/*
 * Static helper that asks the connectivity service for the active network and reports whether it
 * is connected.
 */
package util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {

    /** True when the device has a connected network. */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network gives null and counts as unavailable; a network that exists but is not
        // yet connected also gives false.
        return info != null && info.isConnected();
    }
}
