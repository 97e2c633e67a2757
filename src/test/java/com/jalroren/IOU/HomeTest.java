/*
 * Tests of the home screen after a Degree login. The setup logs in and polls until the course list
 * has an adapter. The tests check the course rows, a pull-to-refresh that picks up a new
 * enrolment, the extras of the intent that opens a course and the stored list shown offline. They
 * then go through each drawer row: the campus switch, the browser, news, settings and downloads
 * entries, and the logout confirmation.
 */
package com.jalroren.IOU;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.courses.CourseColors;
import app.courses.CredentialStore;

/** The home screen after a Degree login: its course list and its drawer. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends StandInTest {
    ActivityHome home;

    @Before
    public void logInAndOpenHome() {
        logIn("student", "secret", true);
        home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        waitFor(() -> home.courseList.getAdapter() != null);
    }

    @Test
    public void listsRefreshesAndOpensCoursesAndShowsTheStoredListOffline() {
        // The Degree account starts with two enrolments.
        assertEquals(2, home.courseList.getAdapter().getCount());
        View first = row(0);
        assertEquals("Databases", text(first, R.id.textViewCourseName));
        assertEquals("Dr. Jane Smith, TA: Tom Brown", text(first, R.id.textViewInstructorName));
        assertEquals("40%", text(first, R.id.textViewCourseProgressPercentage));
        assertEquals("DB101", text(first, R.id.textViewCourseCode));

        // A third enrolment is added, and the pull then shows three rows with the new course last.
        server.addEnrolment("Degree", "student", 4);
        // A drag from y 10 to y 400 at x 50 is a downward pull on the refresh layout.
        swipe(home.swipeRefresh, 50, 10, 50, 400);
        waitFor(() -> home.courseList.getAdapter().getCount() == 3);
        assertEquals("Computer Networks", text(row(2), R.id.textViewCourseName));

        View second = row(1);
        // Row 1 is Operating Systems, opened with course id 3 and the stored Degree token and user
        // id.
        home.courseList.performItemClick(second, 1, 0);
        Intent open = LoginFlowTest.assertStarted(ActivityCourse.class, home);
        assertEquals(3, open.getIntExtra("CourseID", 0));
        assertEquals("Operating Systems", open.getStringExtra("CourseName"));
        assertEquals("3f6c2a9be1d04b7c8e5a1f2d6b9c0e47", open.getStringExtra("Token"));
        assertEquals("Degree", open.getStringExtra("CampusParam"));
        assertEquals("7", open.getStringExtra("UserId"));
        // The row's color and the CourseColorParam extra resolve to the same color, so the course
        // screen can show the row's color.
        assertEquals(((ColorDrawable) second.findViewById(R.id.imageViewCourse).getBackground()).getColor(),
                home.getColor(CourseColors.getCourseColor(open.getIntExtra("CourseColorParam", -1))));

        // Without a network, a new home screen lists the three stored courses, including the one
        // the pull added.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        waitFor(() -> home.courseList.getAdapter() != null);
        assertEquals(3, home.courseList.getAdapter().getCount());
    }

    @Test
    public void drawerRowsDoTheirJobs() {
        shadowOf(home).clickMenuItem(android.R.id.home);
        assertEquals(View.VISIBLE, home.drawerList.getVisibility());
        // While only Degree is logged in, row 1 offers a Diploma login. Logging in through it
        // switches home to Diploma, closes the drawer and moves Diploma to row 2.
        assertEquals("Login to Diploma", text(drawerRow(1), R.id.textViewDrawerText));
        LoginFlowTest.enter(LoginFlowTest.openLoginDialog(home, drawerRow(1)), "student", "secret");
        waitFor(() -> text(row(0), R.id.textViewCourseName).equals("Business Communication"));
        assertEquals("Diploma", home.getSupportActionBar().getTitle());
        assertEquals(View.GONE, home.drawerList.getVisibility());
        assertEquals("Diploma", text(drawerRow(2), R.id.textViewDrawerText));

        // Now row 1 switches back to the Degree campus and its course list.
        drawerRow(1).performClick();
        waitFor(() -> text(row(0), R.id.textViewCourseName).equals("Databases"));
        assertEquals("Degree", home.getSupportActionBar().getTitle());

        // Rows 4 to 7 start the browser for "My home", news, settings and downloads, each with the
        // current campus.
        drawerRow(4).performClick();
        Intent myHome = LoginFlowTest.assertStarted(ActivityBrowser.class, home);
        assertEquals("My home", myHome.getStringExtra("title"));
        assertEquals("Degree", myHome.getStringExtra("campus"));
        drawerRow(5).performClick();
        assertEquals("News", shadowOf(home).getNextStartedActivity().getStringExtra("title"));
        drawerRow(6).performClick();
        Intent toSettings = LoginFlowTest.assertStarted(ActivitySettings.class, home);
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class, toSettings).setup().get();
        assertEquals("Settings", settings.getSupportActionBar().getTitle());
        drawerRow(7).performClick();
        Intent downloads = LoginFlowTest.assertStarted(ActivityDownloads.class, home);
        assertEquals("Degree", downloads.getStringExtra("Campus"));
        assertEquals("7", downloads.getStringExtra("UserId"));

        // Row 8 asks for confirmation first; confirming clears only the Degree credentials, keeps
        // Diploma's and starts the login activity.
        drawerRow(8).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> CredentialStore.getCredentials(home, "Degree")[0] == null);
        assertEquals("student", CredentialStore.getCredentials(home, "Diploma")[0]);
        LoginFlowTest.assertStarted(ActivityLogin.class, home);
    }

    View row(int position) {
        return home.courseList.getAdapter().getView(position, null, home.courseList);
    }

    View drawerRow(int position) {
        return home.drawerList.getAdapter().getView(position, null, home.drawerList);
    }
}
