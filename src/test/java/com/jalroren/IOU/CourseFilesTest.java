/*
 * Tests what happens when rows of a course opened through CourseTesting are tapped: PDFs, audio,
 * video, other files, test pages and per-row downloads. File links are built from the stub
 * address, the pluginfile path, a section number, the file name, forcedownload=1 and the token
 * suffix. A PDF opens in an in-app viewer fragment that downloads into IOU/campus/course/section.
 * Audio starts AudioPlayService and shows a player bar, while video and other types go to outside
 * apps. A test page opens in the browser fragment after a cookie login. The row menu queues files
 * with the system DownloadManager and records them in the cache.
 */
package com.jalroren.IOU;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.CookieManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import app.courses.CourseDatabase;

@RunWith(RobolectricTestRunner.class)
public class CourseFilesTest extends CourseTesting {
    /**
     * Path prefix of file links; section 11 with intro.mp3, forcedownload=1 and TOKEN appended
     * gives the audio link used below.
     */
    static final String FILES = "/campus/webservice/pluginfile.php/";

    @Test
    public void pdfDownloadsToTheIouFolderAndOpensInAViewer() throws Exception {
        ActivityCourse course = openCourse();
        FragmentPDF pdf = course.pdfFragment;
        String token = course.token;
        // An expired token makes the first PDF fetch fail: the fragment shows its fetching text,
        // then the error text and layout, and rows(null) stays 0.
        course.token = "expired";
        fileRow(course, "Lecture 1").performClick();
        assertEquals(View.VISIBLE, course.pdfContainer.getVisibility());
        assertEquals("Fetching..", pdf.errorView.progressText.getText().toString());
        waitFor(pdf.downloadTask);
        assertEquals("There was some error!", pdf.errorView.errorText.getText().toString());
        assertEquals(View.VISIBLE, pdf.errorLayout.getVisibility());
        assertEquals(0, rows(null));

        // Back closes the viewer; with the real token the second tap stores the file under the IOU
        // folder and rows(null) becomes 1.
        course.onBackPressed();
        course.token = token;
        fileRow(course, "Lecture 1").performClick();
        waitFor(pdf.downloadTask);
        File file = new File(Environment.getExternalStorageDirectory(), "IOU/Degree/Databases/Week 1/Lecture%201.pdf");
        assertEquals("Lecture 1: relational model, tables, keys.", Files.readString(file.toPath()));
        assertEquals(1, rows(null));
        // the app fetched it itself, so no system download is recorded for it
        assertEquals(-1, CourseDatabase.instance.getDownloadId(server.address() + FILES + "11/Lecture%201.pdf?forcedownload=1" + TOKEN));
        // The external button hands the stored file to another app as a file Uri typed
        // application/pdf.
        course.findViewById(R.id.imageViewExternal).performClick();
        Intent viewer = shadowOf(course).getNextStartedActivity();
        assertEquals(Uri.fromFile(file), viewer.getData());
        assertEquals("application/pdf", viewer.getType());

        // The server would refuse it now, so the stored copy is what opens.
        course.onBackPressed();
        course.token = "expired";
        fileRow(course, "Lecture 1").performClick();
        // currentUrl becomes the stored file's path and isRemoteUrl false, so no fetch is needed
        // to open it.
        assertEquals(file.getPath(), course.currentUrl);
        assertFalse(course.isRemoteUrl);
    }

    @Test
    public void audioStartsThePlayServiceAndShowsThePlayer() {
        ActivityCourse course = openCourse();
        // Tapping the audio row starts AudioPlayService with the remote link, file name, campus,
        // course name, course id 2 and rank 1, and shows the player bar titled with the file name.
        fileRow(course, "intro").performClick();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.jalroren.Helpers.AudioPlayService", service.getComponent().getClassName());
        String data = "com.jalroren.com.data.";
        assertEquals(server.address() + FILES + "11/intro.mp3?forcedownload=1" + TOKEN, service.getStringExtra(data + "url"));
        assertEquals("intro Degree Databases 2 1", service.getStringExtra(data + "full_name") + " " + service.getStringExtra(data + "Campus")
                + " " + service.getStringExtra(data + "course_name") + " " + service.getIntExtra(data + "course_id", -1)
                + " " + service.getIntExtra(data + "rank", -1));
        assertEquals(View.VISIBLE, course.playerContainer.getVisibility());
        assertEquals("intro", course.video.fileNameView.getText().toString());
    }

    @Test
    public void videoAndOtherFilesGoToOtherAppsAndVlcIsOfferedWithoutAPlayer() {
        ActivityCourse course = openCourse();
        // Without the activity check, started intents are only recorded: the video goes out typed
        // video/flv and the docx with its Office type, each with its remote link.
        fileRow(course, "talk").performClick();
        Intent player = shadowOf(course).getNextStartedActivity();
        assertEquals("video/flv", player.getType());
        assertEquals(server.address() + FILES + "12/talk.flv?forcedownload=1" + TOKEN, player.getDataString());
        fileRow(course, "notes.docx").performClick();
        Intent app = shadowOf(course).getNextStartedActivity();
        assertEquals("application/vnd.openxmlformats-officedocument.wordprocessingml.document", app.getType());
        assertEquals(server.address() + FILES + "12/notes.docx?forcedownload=1" + TOKEN, app.getDataString());

        // With checkActivities on, no app handles the video intent, so the VLC install dialog
        // appears instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        fileRow(course, "talk").performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Install vlc?", shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void testPageOpensInTheBrowserAfterTheCookieLogin() {
        ActivityCourse course = openCourse();
        // The quiz row loads its view page with the token into the browser fragment, after a
        // cookie login, so the test polls for the load.
        fileRow(course, "Quiz 1").performClick();
        waitFor(() -> shadowOf(course.browserFragment.webView).getLastLoadedUrl() != null);
        assertEquals(View.VISIBLE, course.browserContainer.getVisibility());
        String page = server.address() + "/campus/mod/quiz/view.php?id=13";
        assertEquals(page + TOKEN, shadowOf(course.browserFragment.webView).getLastLoadedUrl());
        // Progress reported to the chrome client is mirrored in the fragment's progress bar.
        shadowOf(course.browserFragment.webView).getWebChromeClient().onProgressChanged(course.browserFragment.webView, 50);
        assertEquals(50, course.browserFragment.progressBar.getProgress());
        String cookie = CookieManager.getInstance().getCookie(page);
        assertTrue(cookie, cookie != null && cookie.startsWith("MoodleSession="));
    }

    @Test
    public void rowDownloadQueuesAndCancelRemoves() {
        ActivityCourse course = openCourse();
        // The row menu's Download queues one DownloadManager request, records it so rows(null)
        // becomes 1, and shows the downloading icon.
        View row = fileRow(course, "intro");
        row.findViewById(R.id.imageButtonDownloadMenu).performClick();
        row.findViewById(R.id.buttonFileDownload).performClick();
        DownloadManager dm = (DownloadManager) course.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals(1, rows(null));
        assertEquals(View.VISIBLE, row.findViewById(R.id.imageViewDownloading).getVisibility());

        // The cache maps the link to its download id; once that request is running, the menu hides
        // Download, and Cancel removes the request, the cache row and the icon.
        long id = CourseDatabase.instance.getDownloadId(server.address() + FILES + "11/intro.mp3?forcedownload=1" + TOKEN);
        shadowOf(shadowOf(dm).getRequest(id)).setStatus(DownloadManager.STATUS_RUNNING);
        row.findViewById(R.id.imageButtonDownloadMenu).performClick();
        assertEquals(View.GONE, row.findViewById(R.id.buttonFileDownload).getVisibility());
        row.findViewById(R.id.buttonFileDownloadCancel).performClick();
        assertEquals(0, shadowOf(dm).getRequestCount());
        assertEquals(0, rows(null));
        assertEquals(View.GONE, row.findViewById(R.id.imageViewDownloading).getVisibility());
    }
}
