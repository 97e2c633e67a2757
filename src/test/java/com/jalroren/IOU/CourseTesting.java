package com.jalroren.IOU;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import app.courses.CourseDatabase;
import app.courses.CredentialStore;
import app.courses.LoginTask;
import app.courses.model.CourseRequest;
import moodle.stub.MoodleServer;

/** Logs in to Degree as student, opens a course from the home screen, against the Moodle stand-in. */
public abstract class CourseTesting {
    MoodleServer server;

    @Before
    public void startServer() throws Exception {
        CourseDatabase.instance = null;
        server = MoodleServer.start();
        System.setProperty("iou.server", server.address());
    }

    @After
    public void stopServer() {
        System.clearProperty("iou.server");
        server.stop();
    }

    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    static void waitFor(AsyncTask<?, ?, ?> task) {
        waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
    }

    /** Logs in as the login dialog does (request type 1), then opens the home screen's first course. */
    static ActivityCourse openCourse() {
        CredentialStore.saveFirstAppRun(RuntimeEnvironment.getApplication());
        CourseRequest login = new CourseRequest();
        login.type = 1;
        login.credentials = new String[] {"student", "secret"};
        login.flags = new boolean[] {true, false};
        waitFor(new LoginTask(null, RuntimeEnvironment.getApplication()).execute(login));
        return reopenCourse();
    }

    static ActivityCourse reopenCourse() {
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        waitFor(() -> home.courses != null);
        home.courseList.performItemClick(null, 0, 0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        ActivityCourse course = Robolectric.buildActivity(ActivityCourse.class, intent).setup().get();
        waitFor(() -> course.loaderTask.getStatus() == AsyncTask.Status.FINISHED);
        return course;
    }

    /** The shown view under root whose text is the given one, or null. */
    static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && ((TextView) root).getText().toString().trim().equals(text)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The row of a shown list or grid that holds the text; clicking it is the user's tap. */
    static View row(View root, String text) {
        View v = find(root, text);
        while (v != null && !(v.getParent() instanceof android.widget.AdapterView)
                && !(v.getParent() instanceof android.widget.LinearLayout && v.getParent().getParent() instanceof it.sephiroth.android.library.widget.HListView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    static void tap(View row) {
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }
}
