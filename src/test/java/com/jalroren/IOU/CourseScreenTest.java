package com.jalroren.IOU;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.courses.CourseDatabase;

@RunWith(RobolectricTestRunner.class)
public class CourseScreenTest extends CourseTesting {

    @Test
    public void courseShowsModulesAndItsSectionsFromTheDrawer() {
        ActivityCourse course = openCourse();
        View screen = course.getWindow().getDecorView();
        for (String text : new String[] {"Week 1", "Lecture 1", "intro", "Videos", "talk"}) {
            assertNotNull(text, find(screen, text));
        }
        ((View) find(screen, "Week 1").getParent()).findViewById(R.id.imageButtonOpenInfo).performClick();
        assertNotNull(find(screen, "Slides and recording of the first lecture"));

        shadowOf(course).clickMenuItem(android.R.id.home);
        ShadowLooper.idleMainLooper();
        assertEquals(3, course.contentList.getCount());
        assertNotNull(find(course.contentList, "Content"));
        tap(course.contentList, "About this course");
        assertEquals("Welcome to Databases", course.textView.getText().toString().trim());
        assertEquals(View.VISIBLE, course.textScroll.getVisibility());
        course.onBackPressed();
        assertEquals(View.GONE, course.textScroll.getVisibility());
        assertEquals(View.VISIBLE, course.contentsContainer.getVisibility());

        shadowOf(course).clickMenuItem(android.R.id.home);
        ShadowLooper.idleMainLooper();
        tap(course.contentList, "Useful links");
        ShadowLooper.idleMainLooper();
        assertNotNull(find(course.gridView, "Timetable"));
        tap(course.gridView, "Library");
        waitFor(() -> shadowOf(course.browserFragment.webView).getLastLoadedUrl() != null);
        assertEquals(View.VISIBLE, course.browserContainer.getVisibility());
        assertEquals(server.address() + "/campus/mod/page/view.php?id=201" + TOKEN,
                shadowOf(course.browserFragment.webView).getLastLoadedUrl());
    }

    @Test
    public void storedCopyShowsFirstAndAPullReloadsOnline() {
        ActivityCourse first = openCourse();
        ContentValues renamed = new ContentValues();
        renamed.put("name", "Old%20lecture");
        CourseDatabase.instance.database.update("part_elements", renamed, "name=?", new String[] {"Lecture%201"});
        ConnectivityManager cm = (ConnectivityManager) first.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);

        ActivityCourse course = reopenCourse();
        View screen = course.getWindow().getDecorView();
        assertNotNull(find(screen, "Old lecture"));
        assertEquals("Internet Not Available ", ShadowToast.getTextOfLatestToast());

        shadowOf(cm).setActiveNetworkInfo(network);
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_UP, 400}}) {
            course.swipeRefresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 100, e[1], 0));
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
        for (int box : new int[] {R.id.checkBoxVideo, R.id.checkBoxOther, R.id.checkBoxCellular}) {
            dialog.findViewById(box).performClick();
        }
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.textViewCellularWarning).getVisibility());
        dialog.findViewById(R.id.downloadButton).performClick();
        // Tasks run one after another, so this one ends after the download task.
        waitFor(new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... v) { return null; }
        }.execute());

        DownloadManager dm = (DownloadManager) course.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(2, shadowOf(dm).getRequestCount());
        assertEquals(2, rows(null));
        assertEquals(2, rows("userid=7 AND module_name='Week 1' AND name IN ('Lecture%201.pdf', 'intro.mp3')"));
    }

    @Test
    public void tutorialShowsOnTheFirstCourseOpenedAndFromTheMenu() {
        ActivityCourse first = openCourse();
        assertTrue(first.tutorial.getDialog().isShowing());

        ActivityCourse second = reopenCourse();
        assertNull(second.tutorial.getDialog());
        shadowOf(second).clickMenuItem(R.id.MenuTutorialCourse);
        ShadowLooper.idleMainLooper();
        assertTrue(second.tutorial.getDialog().isShowing());
    }
}
