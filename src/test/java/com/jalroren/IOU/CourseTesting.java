/*
 * Base class for course tests. Before each test it mounts external storage, and its helpers log
 * in, open a row of the home course list and wait first for the home list, then for the course's
 * loader task. It also offers a depth-first search for visible text, a tap that acts like a user's
 * row click, the row of a named file and a count of rows in the downloads table.
 */
package com.jalroren.IOU;

import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import app.courses.CourseDatabase;
import app.courses.CredentialStore;

/** Opens Degree course 2 (Databases) from the home screen as student, against the Moodle stand-in. */
public abstract class CourseTesting extends StandInTest {
    static final String TOKEN = "&token=3f6c2a9be1d04b7c8e5a1f2d6b9c0e47";

    @Before
    public void mountStorage() {
        // Download and file tests write under external storage, which counts as unavailable until
        // it is mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    static void waitFor(AsyncTask<?, ?, ?> task) {
        // Adapts the polling waitFor to a task, which counts as done once its status is FINISHED.
        waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
    }

    /** Logs in as the login dialog does (request type 1), then opens the first course of home. */
    static ActivityCourse openCourse() {
        CredentialStore.saveFirstAppRun(RuntimeEnvironment.getApplication());
        logIn("student", "secret", true);
        return reopenCourse();
    }

    static ActivityCourse reopenCourse() {
        return openCourseAt(0);
    }

    /** Opens the course of this row of home. */
    static ActivityCourse openCourseAt(int row) {
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        // home.courses stays null until the list has loaded; clicking before that would find no
        // row to open.
        waitFor(() -> home.courses != null);
        home.courseList.performItemClick(null, row, 0);
        // The click's started intent carries the course extras, so building from it gives the
        // course activity the same extras a real launch would.
        ActivityCourse course = Robolectric.buildActivity(ActivityCourse.class, shadowOf(home).getNextStartedActivity()).setup().get();
        waitFor(() -> course.loaderTask.getStatus() == AsyncTask.Status.FINISHED);
        return course;
    }

    /** Rows of the downloads table that match (all for null). */
    static long rows(String where) {
        return DatabaseUtils.queryNumEntries(CourseDatabase.instance.database, "downloads", where);
    }

    /** The shown text view under root with this text (and id, unless NO_ID), or null. */
    static View find(View root, String text, int id) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so text under a
        // GONE container is never found.
        if (root.getVisibility() != View.VISIBLE) return null;
        // Text is compared after trimming, so padded labels still match; a given id further
        // narrows the match to that one kind of label.
        if (root instanceof TextView && ((TextView) root).getText().toString().trim().equals(text)
                && (id == View.NO_ID || root.getId() == id)) return root;
        // Children are searched in order and the first match wins, so a label repeated on the
        // screen resolves to the earliest one.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text, id);
            if (found != null) return found;
        }
        return null;
    }

    static View find(View root, String text) {
        return find(root, text, View.NO_ID);
    }

    /** The user's tap on the row of a list or grid that shows the text. */
    static void tap(AdapterView<?> list, String text) {
        View row = find(list, text);
        while (row.getParent() != list) row = (View) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** The row of the course's file of this name. */
    static View fileRow(ActivityCourse course, String name) {
        // The id filter picks the file-name label over a module label with the same text, and that
        // label's parent is the file row.
        return (View) find(course.contentsContainer, name, R.id.textViewFileName).getParent();
    }
}
