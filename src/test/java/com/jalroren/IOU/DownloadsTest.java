/*
 * Robolectric tests of the downloads screen. setUp resets the course database singleton and stores
 * Degree credentials. recordDownloads queues three files through DownloadController, as a file
 * row's button would, then gives each shadow request a status and creates the PDF on disk. open
 * builds the activity for campus Degree and user 7 and polls until its grid has an adapter. The
 * tests then check the row icons and status views, delete and retry, and the empty and logged-out
 * cases.
 */
package com.jalroren.IOU;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import app.courses.CourseDatabase;
import app.courses.CredentialStore;
import app.courses.DownloadController;
import app.courses.DownloadListAdapter;
import app.courses.model.DownloadItem;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    static final String FILES = "http://127.0.0.1:8080/campus/webservice/pluginfile.php/11/";
    final Application app = RuntimeEnvironment.getApplication();
    final long[] ids = new long[3];
    ShadowDownloadManager downloads;
    File pdf;
    ActivityDownloads screen;

    @Before
    public void setUp() {
        // Clearing the singleton makes getInstance build a fresh database for this test's
        // application.
        CourseDatabase.instance = null;
        // The downloads screen needs stored Degree credentials; emptyListAndNoCredentials shows
        // that without them it sends the user to login.
        CredentialStore.saveCredentials(new String[]{"student", "secret"}, app, "Degree");
        downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // The file keeps its URL-encoded name on disk, under the campus, course and module
        // folders.
        pdf = new File(Environment.getExternalStorageDirectory(), "IOU/Degree/Databases/Week 1/Lecture%201.pdf");
    }

    /** Records three downloads as a file row's download button does, with the system's status of each. */
    void recordDownloads() throws Exception {
        String[] names = {"Lecture%201.pdf", "intro.mp3", "talk.flv"};
        int[] states = {DownloadManager.STATUS_SUCCESSFUL, DownloadManager.STATUS_FAILED, DownloadManager.STATUS_RUNNING};
        for (int i = 0; i < 3; i++) {
            // The same URL string is used later to look up the record's download id.
            String url = FILES + names[i] + "?forcedownload=1&token=t";
            new DownloadController(app).enqueueDownload(names[i], " of Week 1 in Databases", names[i], url, "Databases", "Week 1", "Degree", "7");
            ids[i] = CourseDatabase.getInstance(app).getDownloadId(url);
            // The statuses follow the order of names: the PDF succeeded, the audio failed and the
            // video is still running.
            shadowOf(downloads.getRequest(ids[i])).setStatus(states[i]);
        }
        // Only the PDF exists on disk, so a delete can be checked to remove the file.
        assertTrue(pdf.createNewFile());
    }

    void open() throws InterruptedException {
        Intent intent = new Intent(app, ActivityDownloads.class).putExtra("Campus", "Degree").putExtra("UserId", "7");
        screen = Robolectric.buildActivity(ActivityDownloads.class, intent).setup().get();
        // Polls for up to ten seconds in 20 ms steps, idling the main looper each time so results
        // posted by the background load can run.
        for (long end = System.currentTimeMillis() + 10000; screen.gridView.getAdapter() == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    View row(int position) {
        return screen.gridView.getAdapter().getView(position, null, screen.gridView);
    }

    @Test
    public void listsTheCampusDownloadsWithTheirStatus() throws Exception {
        recordDownloads();
        open();
        assertEquals(3, screen.gridView.getAdapter().getCount());
        // Expected per row: the icon follows the file type, the retry control shows only for the
        // failed download and the running marker only for the running one.
        int[] icons = {R.drawable.pdf, R.drawable.audio, R.drawable.video};
        int[] retry = {View.GONE, View.VISIBLE, View.GONE};
        int[] running = {View.GONE, View.GONE, View.VISIBLE};
        for (int i = 0; i < 3; i++) {
            View row = row(i);
            assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.imageViewDownloadType)).getDrawable()).getCreatedFromResId());
            assertEquals(retry[i], row.findViewById(R.id.linearLayoutDownloadRetry).getVisibility());
            assertEquals(running[i], row.findViewById(R.id.imageViewDownloadRunning).getVisibility());
        }
    }

    @Test
    public void deleteAndRetry() throws Exception {
        recordDownloads();
        open();
        DownloadListAdapter list = (DownloadListAdapter) screen.gridView.getAdapter();
        // Deleting removes the row from the adapter, the request from the DownloadManager and the
        // file from storage.
        row(0).findViewById(R.id.imageViewDownloadDelete).performClick();
        assertEquals(2, list.getCount());
        assertEquals("intro.mp3", list.downloads.get(0).name);
        assertNull(downloads.getRequest(ids[0]));
        assertFalse(pdf.exists());

        View audioRow = row(0);
        // Retry drops the failed request and queues a new one for the same URL, so the id has to
        // be looked up again.
        audioRow.findViewById(R.id.imageViewDownloadRetry).performClick();
        assertNull(downloads.getRequest(ids[1]));
        String url = FILES + "intro.mp3?forcedownload=1&token=t";
        long retried = CourseDatabase.getInstance(app).getDownloadId(url);
        assertEquals(url, shadowOf(downloads.getRequest(retried)).getUri().toString());
        assertEquals(View.VISIBLE, audioRow.findViewById(R.id.imageViewDownloadRunning).getVisibility());

        // the retried download waits in the system's queue: pending
        shadowOf(downloads.getRequest(retried)).setStatus(DownloadManager.STATUS_PENDING);
        // Reopening reloads the records, and the retried audio at index 1 now carries status 5
        // from its pending request.
        open();
        DownloadItem queued = ((DownloadListAdapter) screen.gridView.getAdapter()).downloads.get(1);
        assertEquals("intro.mp3 5", queued.name + " " + queued.status);

        // the row still holds the record that the retry replaced; deleting it takes it off the list
        audioRow.findViewById(R.id.imageViewDownloadDelete).performClick();
        assertEquals(1, list.getCount());
    }

    @Test
    public void emptyListAndNoCredentials() throws Exception {
        // With nothing recorded, the empty text shows and the grid is hidden.
        open();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.textViewNoDownloads).getVisibility());
        assertEquals(View.GONE, screen.gridView.getVisibility());

        // With the credentials cleared, opening the screen starts the login activity instead.
        CredentialStore.clearCredentials(app, "Degree");
        open();
        assertEquals(ActivityLogin.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
