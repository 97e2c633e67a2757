/*
 * Applies a finished downloads load to its ActivityDownloads screen. On success it swaps the
 * loading view for the content and fills the grid with the downloaded list; otherwise it shows a
 * toast. It changes views, so it must run on the main thread.
 */
package com.jalroren.IOU;

import android.view.View;
import android.widget.Toast;

import app.courses.DownloadListAdapter;

import java.util.ArrayList;

public final class DownloadsUpdater implements Runnable {
    public final ArrayList                       downloads;
    public final ActivityDownloads.LoadDownloadsTask callback;

    public DownloadsUpdater(ActivityDownloads.LoadDownloadsTask callback, ArrayList downloads) {
        this.callback = callback;
        this.downloads = downloads;
    }

    @Override
    public final void run() {

        // The task's success flag must already be set when this runs, because it alone picks the
        // branch.
        if (callback.success) {

            callback.activity.loadingLayout.setVisibility(View.GONE);
            callback.activity.contentLayout.setVisibility(View.VISIBLE);
            callback.activity.gridView.setAdapter(new DownloadListAdapter(downloads, callback.activity.getApplicationContext(),
                    callback.activity.campus, callback.activity.userId));

        } else {
            Toast.makeText(callback.activity, "Error getting your downloads..[Sql Exception]", Toast.LENGTH_LONG).show();
        }
    }
}
