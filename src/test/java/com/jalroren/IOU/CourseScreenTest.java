/*
 * Robolectric tests of the course screen, each opening it through the shared openCourse or
 * openCourseAt helpers, which wait for the course's loader task before returning. The tests then
 * drive the screen the way a user would, through drawer menu clicks, taps on list and grid rows,
 * back presses and raw touch events. They check visible text, started intents, rows of the
 * downloads table and requests queued with the shadow DownloadManager. After a menu click the main
 * looper is idled so posted work runs before asserting. downloadAll is also used by other tests to
 * run the Download all dialog and block until its background task has ended.
 */
package com.jalroren.IOU;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.courses.CourseDatabase;
import app.courses.CredentialStore;

@RunWith(RobolectricTestRunner.class)
public class CourseScreenTest extends CourseTesting {

    @Test
    public void courseShowsModulesAndItsSectionsFromTheDrawer() {
        ActivityCourse course = openCourse();
        View screen = course.getWindow().getDecorView();
        // find searches the whole decor view and skips hidden views, so each assert also proves
        // that the text is visible.
        for (String text : new String[] {"Week 1", "Lecture 1", "intro", "Videos", "talk"}) {
            assertNotNull(text, find(screen, text));
        }
        ((View) find(screen, "Week 1").getParent()).findViewById(R.id.imageButtonOpenInfo).performClick();
        assertNotNull(find(screen, "Slides and recording of the first lecture"));

        // The home item opens the drawer, and idling the main looper lets its posted work run
        // before the drawer list is counted.
        shadowOf(course).clickMenuItem(android.R.id.home);
        ShadowLooper.idleMainLooper();
        // The three drawer rows are the "Content" heading plus the two sections tapped below.
        assertEquals(3, course.contentList.getCount());
        assertNotNull(find(course.contentList, "Content"));
        tap(course.contentList, "About this course");
        assertEquals("Welcome to Databases", course.textView.getText().toString().trim());
        assertEquals(View.VISIBLE, course.textScroll.getVisibility());
        // Back from a text page closes the page but keeps the activity, bringing back the contents
        // container as the next two asserts check.
        course.onBackPressed();
        assertEquals(View.GONE, course.textScroll.getVisibility());
        assertEquals(View.VISIBLE, course.contentsContainer.getVisibility());

        shadowOf(course).clickMenuItem(android.R.id.home);
        ShadowLooper.idleMainLooper();
        tap(course.contentList, "Useful links");
        ShadowLooper.idleMainLooper();
        assertNotNull(find(course.gridView, "Timetable"));
        tap(course.gridView, "Library");
        // The web view's load is not recorded at once, so the test polls until the shadow reports
        // a loaded URL.
        waitFor(() -> shadowOf(course.browserFragment.webView).getLastLoadedUrl() != null);
        assertEquals(View.VISIBLE, course.browserContainer.getVisibility());
        // a link may lead off the campus site, so neither the page nor the external button gets the token
        String link = server.address() + "/campus/mod/page/view.php?id=201";
        assertEquals(link, shadowOf(course.browserFragment.webView).getLastLoadedUrl());
        // The external button starts an activity whose data is exactly the link the web view
        // loaded.
        course.findViewById(R.id.imageViewExternal).performClick();
        assertEquals(link, shadowOf(course).getNextStartedActivity().getDataString());

        // a fresh module list whose first bind is not its top row (a restored scroll) binds each row's own files
        course.onBackPressed();
        // Calling showContents again builds a new module adapter, and asking for row 1 before row
        // 0 makes the first bind land on a row other than the top one.
        course.cf.showContents(course.courseData);
        ListAdapter modules = course.cf.adapterView.getAdapter();
        assertNotNull(find(modules.getView(1, null, course.cf.adapterView), "talk"));
        assertNotNull(find(modules.getView(0, null, course.cf.adapterView), "intro"));
    }

    @Test
    public void aCourseOfTextsAndLinksListsEachSectionAndAnEmptyCourseShowsNoContent() {
        CredentialStore.saveFirstAppRun(RuntimeEnvironment.getApplication());
        // A different account whose home list has Poetry Reading at row 0 and a second course at
        // row 1.
        logIn("nina", "verses", true);
        ActivityCourse poetry = openCourseAt(0);
        assertEquals("Poetry Reading", poetry.getActionBar().getTitle());
        // "No content" is shown for the module area while the drawer still lists three sections.
        assertNotNull(find(poetry.contentsContainer, "No content"));
        assertEquals(3, poetry.contentList.getCount());
        // Each pair holds a drawer entry and the text expected in the text view; null marks a
        // links section, which is checked by an entry in the grid instead.
        String[][] sections = {{"Poets online", null}, {"Reading list", "Three poems a week"}, {"Welcome", "Welcome to Poetry Reading"}};
        for (String[] section : sections) {
            shadowOf(poetry).clickMenuItem(android.R.id.home);
            ShadowLooper.idleMainLooper();
            tap(poetry.contentList, section[0]);
            ShadowLooper.idleMainLooper();
            if (section[1] == null) assertNotNull(find(poetry.gridView, "Poetry archive"));
            else assertEquals(section[1], poetry.textView.getText().toString().trim());
        }

        // The second course has no sections at all, so its drawer list is empty as well.
        ActivityCourse studio = openCourseAt(1);
        assertNotNull(find(studio.contentsContainer, "No content"));
        assertEquals(0, studio.contentList.getCount());
    }

    @Test
    public void storedCopyShowsFirstAndAPullReloadsOnline() {
        ActivityCourse first = openCourse();
        // Stored names are URL-encoded, so "Old%20lecture" shows as "Old lecture"; renaming the
        // stored row tells the stored copy apart from freshly fetched data.
        ContentValues renamed = new ContentValues();
        renamed.put("name", "Old%20lecture");
        CourseDatabase.instance.database.update("part_elements", renamed, "name=?", new String[] {"Lecture%201"});
        // The original NetworkInfo is kept so connectivity can be restored after the offline open.
        ConnectivityManager cm = (ConnectivityManager) first.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);

        // With no active network the reopened course shows the stored row and a toast, whose text
        // ends in a space.
        ActivityCourse course = reopenCourse();
        View screen = course.getWindow().getDecorView();
        assertNotNull(find(screen, "Old lecture"));
        assertEquals("Internet Not Available ", ShadowToast.getTextOfLatestToast());

        shadowOf(cm).setActiveNetworkInfo(network);
        // Each pair is an action and a y coordinate: down at 10, move to 200, up at 400, all at x
        // 100. That is a 390-pixel downward drag, which the swipe refresh layout takes as a pull.
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_UP, 400}}) {
            course.swipeRefresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 100, e[1], 0));
        }
        // The pull sets loadMode to 4 at once; waiting for the loader task then lets the online
        // data replace the renamed row.
        assertEquals(4, course.loadMode);
        waitFor(() -> course.loaderTask.getStatus() == AsyncTask.Status.FINISHED);
        assertNotNull(find(screen, "Lecture 1"));
        assertNull(find(screen, "Old lecture"));
    }

    /** The menu's Download all, with the given boxes tapped before its Download button. */
    static void downloadAll(ActivityCourse course, int... taps) {
        shadowOf(course).clickMenuItem(R.id.MenuItemDownloadAll);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Boxes are clicked in the order given, so each tap toggles that box once before Download
        // is pressed.
        for (int box : taps) dialog.findViewById(box).performClick();
        dialog.findViewById(R.id.downloadButton).performClick();
        // Tasks run one after another, so this one ends after the download task.
        waitFor(new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... v) { return null; }
        }.execute());
    }

    @Test
    public void downloadAllQueuesTheTickedFilesWhichOpenFromStorageAndDownloadsListsThem() throws Exception {
        ActivityCourse course = openCourse();
        // Ticking the cellular box also shows the cellular warning, checked on the dialog that is
        // still the latest one.
        downloadAll(course, R.id.checkBoxVideo, R.id.checkBoxCellular);
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.textViewCellularWarning).getVisibility());
        assertEquals(3, rows(null));
        // The three rows are stored under user id 7 with URL-encoded names.
        assertEquals(3, rows("userid=7 AND name IN ('Lecture%201.pdf', 'intro.mp3', 'notes.docx')"));
        DownloadManager dm = (DownloadManager) course.getSystemService(Context.DOWNLOAD_SERVICE);
        // Download ids are looked up by the full URL, including forcedownload and the token, so
        // the string must match exactly.
        long intro = CourseDatabase.instance.getDownloadId(server.address() + "/campus/webservice/pluginfile.php/11/intro.mp3?forcedownload=1" + TOKEN);
        // mobile data is allowed beside Wi-Fi
        assertEquals(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI,
                shadowOf(shadowOf(dm).getRequest(intro)).getAllowedNetworkTypes());
        // Running the dialog again with no taps raises the request count from three to four and
        // adds exactly one row, for talk.flv in Videos.
        downloadAll(course);
        assertEquals(4, shadowOf(dm).getRequestCount());
        assertEquals(1, rows("module_name='Videos' AND name='talk.flv'"));

        // Creating the file under the course's storage path makes its row open the local file
        // instead of starting a download.
        File notes = new File(Environment.getExternalStorageDirectory(), "IOU/Degree/Databases/Videos/notes.docx");
        assertTrue(notes.createNewFile());
        fileRow(course, "notes.docx").performClick();
        assertEquals(Uri.fromFile(notes), shadowOf(course).getNextStartedActivity().getData());

        // Drawer row 7 of home is the downloads entry, and the intent it starts builds the
        // downloads activity.
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        home.drawerList.getAdapter().getView(7, null, home.drawerList).performClick();
        ActivityDownloads downloads = Robolectric.buildActivity(ActivityDownloads.class, shadowOf(home).getNextStartedActivity()).setup().get();
        waitFor(() -> downloads.gridView.getAdapter() != null);
        assertEquals(4, downloads.gridView.getAdapter().getCount());
        // Binding every row checks that the adapter can build all four rows.
        for (int i = 0; i < 4; i++) downloads.gridView.getAdapter().getView(i, null, downloads.gridView);
        assertTrue(shadowOf(downloads).clickMenuItem(android.R.id.home));
        // The home item is handled, and the parent declared for the downloads screen is the home
        // activity.
        assertEquals(ActivityHome.class.getName(), downloads.getParentActivityIntent().getComponent().getClassName());
    }

    @Test
    public void tutorialShowsOnTheFirstCourseOpenedAndFromTheMenu() {
        ActivityCourse first = openCourse();
        // The tutorial dialog shows on the first course opened after login; a reopen shows none
        // until the menu asks for it.
        assertTrue(first.tutorial.getDialog().isShowing());

        ActivityCourse second = reopenCourse();
        assertNull(second.tutorial.getDialog());
        shadowOf(second).clickMenuItem(R.id.MenuTutorialCourse);
        ShadowLooper.idleMainLooper();
        assertTrue(second.tutorial.getDialog().isShowing());
    }
}
