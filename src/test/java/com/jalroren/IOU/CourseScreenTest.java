package com.jalroren.IOU;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.courses.CourseDatabase;

@RunWith(RobolectricTestRunner.class)
public class CourseScreenTest extends CourseTesting {

    @Test
    public void courseShowsModulesAndItsSectionsFromTheDrawer() {
        ActivityCourse course = openCourse();
        View screen = course.getWindow().getDecorView();
        for (String text : new String[] {"Week 1", "Lecture 1", "intro", "Videos", "talk", "notes.docx", "Quiz 1"}) {
            assertNotNull(text, find(screen, text));
        }
        ((View) find(screen, "Week 1").getParent()).findViewById(R.id.imageButtonOpenInfo).performClick();
        assertNotNull(find(screen, "Slides and recording of the first lecture"));

        shadowOf(course).clickMenuItem(android.R.id.home);
        ShadowLooper.idleMainLooper();
        assertNotNull(row(course.contentList, "Content"));
        assertEquals(3, course.contentList.getCount());
        tap(row(course.contentList, "About this course"));
        assertEquals("Welcome to Databases", course.textView.getText().toString().trim());
        assertEquals(View.VISIBLE, course.textScroll.getVisibility());
        course.onBackPressed();
        assertEquals(View.GONE, course.textScroll.getVisibility());
        assertEquals(View.VISIBLE, course.contentsContainer.getVisibility());

        shadowOf(course).clickMenuItem(android.R.id.home);
        ShadowLooper.idleMainLooper();
        tap(row(course.contentList, "Useful links"));
        ShadowLooper.idleMainLooper();
        assertNotNull(row(course.gridView, "Timetable"));
        tap(row(course.gridView, "Library"));
        waitFor(() -> shadowOf(course.browserFragment.webView).getLastLoadedUrl() != null);
        assertEquals(View.VISIBLE, course.browserContainer.getVisibility());
        assertEquals(server.address() + "/campus/mod/page/view.php?id=201&token=3f6c2a9be1d04b7c8e5a1f2d6b9c0e47",
                shadowOf(course.browserFragment.webView).getLastLoadedUrl());
    }

    @Test
    public void storedCopyShowsFirstAndAPullReloadsOnline() {
        openCourse();
        ContentValues renamed = new ContentValues();
        renamed.put("name", "Old%20lecture");
        CourseDatabase.instance.database.update("part_elements", renamed, "name=?", new String[] {"Lecture%201"});
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);

        ActivityCourse course = reopenCourse();
        View screen = course.getWindow().getDecorView();
        assertNotNull(find(screen, "Old lecture"));
        assertEquals("Internet Not Available ", ShadowToast.getTextOfLatestToast());

        shadowOf(cm).setActiveNetworkInfo(network);
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_UP, 400}}) {
            course.swipeRefresh.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
        }
        assertEquals(4, course.loadMode);
        waitFor(() -> course.loaderTask.getStatus() == AsyncTask.Status.FINISHED);
        assertNotNull(find(screen, "Lecture 1"));
        assertNull(find(screen, "Old lecture"));
    }

    @Test
    public void downloadAllQueuesTheTickedTypes() {
        ActivityCourse course = openCourse();
        shadowOf(course).clickMenuItem(R.id.MenuItemDownloadAll);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.checkBoxVideo).performClick();
        dialog.findViewById(R.id.checkBoxOther).performClick();
        dialog.findViewById(R.id.checkBoxCellular).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.textViewCellularWarning).getVisibility());
        dialog.findViewById(R.id.downloadButton).performClick();
        assertFalse(dialog.isShowing());
        // Tasks run one after another, so this one ends after the download task.
        waitFor(new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... v) { return null; }
        }.execute());

        DownloadManager dm = (DownloadManager) course.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(2, shadowOf(dm).getRequestCount());
        Cursor rows = CourseDatabase.instance.database.query("downloads", new String[] {"name", "long_id", "userid", "module_name"},
                null, null, null, null, "name");
        List<String> names = new ArrayList<>();
        while (rows.moveToNext()) {
            names.add(rows.getString(0) + " " + rows.getString(2) + " " + rows.getString(3));
            DownloadManager.Request request = shadowOf(dm).getRequest(rows.getLong(1));
            assertEquals(DownloadManager.Request.NETWORK_MOBILE, shadowOf(request).getAllowedNetworkTypes());
        }
        rows.close();
        assertEquals("[Lecture%201.pdf 7 Week 1, intro.mp3 7 Week 1]", names.toString());
    }

    @Test
    public void tutorialShowsOnTheFirstCourseOpenedAndFromTheMenu() {
        ActivityCourse first = openCourse();
        assertTrue(first.tutorial.getDialog().isShowing());
        first.tutorial.getDialog().findViewById(R.id.buttonTutorialClose).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(first.tutorial.getDialog());

        ActivityCourse second = reopenCourse();
        assertNull(second.tutorial.getDialog());
        shadowOf(second).clickMenuItem(R.id.MenuTutorialCourse);
        ShadowLooper.idleMainLooper();
        assertTrue(second.tutorial.getDialog().isShowing());
    }
}
