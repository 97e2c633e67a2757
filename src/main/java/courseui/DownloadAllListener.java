/*
 * When clicked, starts a FileDownloadTask over the course's sections with the token, names,
 * campus, user id and flags array. It then dismisses the dialog without waiting for the task.
 */
package courseui;

import android.app.Dialog;
import android.view.View;

import com.jalroren.IOU.ActivityCourse;

import app.courses.DownloadController;
import app.courses.FileDownloadTask;

/**
 * Queues every new file of the course of the types the dialog's flags allow, then closes the
 * dialog.
 */
public final class DownloadAllListener implements View.OnClickListener {
    public final ActivityCourse activity;
    public final boolean[] flags;
    public final Dialog dialog;

    public DownloadAllListener(ActivityCourse activity, boolean[] flags, Dialog dialog) {
        this.activity = activity;
        this.flags = flags;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The activity's fields are read at click time, so courseData must already be loaded.
        new FileDownloadTask(new DownloadController(activity), activity.courseData.childItems, activity.token,
                activity.courseName, activity.campusName, flags, activity.userid).execute();
        dialog.dismiss();
    }
}
