/*
 * Lists the enrolled courses of one campus and hosts a drawer of campuses and screens. onCreate
 * picks a logged-in campus or sends the user to the login screen. switchCampus then asks LoginTask
 * for the stored list, and a pull asks for the online one. LoginTask answers through onResult,
 * which rebinds the list on the UI thread. The campus field is the state shared by every load,
 * course opening, screen opening and logout here.
 */
package com.jalroren.IOU;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalroren.ui.CustomSwipeRefreshLayout;

import java.util.ArrayList;

import app.callbacks.DialogListener;
import app.callbacks.LoginHost;
import app.callbacks.LoginListener;
import app.courses.CourseListAdapter;
import app.courses.CredentialStore;
import app.courses.DrawerAdapter;
import app.courses.LoginDialogFragment;
import app.courses.LoginTask;
import app.courses.model.CourseRequest;
import app.courses.model.EnrolledCourse;
import app.moodle.ResultCode;
import app.moodle.ServiceResult;
import enums.RequestTypes;

/**
 * The enrolled courses of the current campus, stored copy first and online on a pull, with the
 * drawer of campuses and screens.
 */
public class ActivityHome extends AppCompatActivity implements DialogListener, LoginHost, LoginListener {

    /**
     * The campus shown; every request and every screen opened from here reads its credentials by
     * this name.
     */
    public String campus;
    public DrawerLayout drawerLayout;
    public ActionBarDrawerToggle drawerToggle;
    public ListView drawerList, courseList;
    public CustomSwipeRefreshLayout swipeRefresh;
    /**
     * openCourse indexes this list by row position, so it is replaced together with the adapter.
     */
    public ArrayList<EnrolledCourse> courses;
    /**
     * Kept so onLoginSuccess can dismiss the dialog and read the campus it logged into.
     */
    public LoginDialogFragment loginDialog;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout_home);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        // Registering the toggle lets it follow the drawer opening and closing for the toolbar
        // icon.
        drawerLayout.setDrawerListener(drawerToggle);
        drawerList = (ListView) findViewById(R.id.listViewDrawer);

        courseList = (ListView) findViewById(R.id.listViewCourses);
        courseList.setEmptyView(findViewById(R.id.textViewNoCourses));
        courseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openCourse(position);
            }
        });
        swipeRefresh = (CustomSwipeRefreshLayout) findViewById(R.id.swipeRefreshLayoutHome);
        // The pull gesture starts only when the course list is scrolled to its top.
        swipeRefresh.setAdapterView(courseList);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull always requests the online list, while switchCampus requests the stored
                // one.
                loadCourses(RequestTypes.EnrolledCoursesOnline.type);
            }
        });

        String[] logins = CredentialStore.getLoggedInTypes(this);
        // The first non-null of the two logged-in entries wins; when both are null, nobody is
        // logged in.
        campus = logins[0] != null ? logins[0] : logins[1];
        if (campus == null) {
            // Clearing the task means Back cannot return to this screen once it finishes.
            startActivity(new Intent(getApplicationContext(), ActivityLogin.class)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
            finish();
            // Return so that switchCampus never runs for a finishing activity with no campus.
            return;
        }
        switchCampus(campus);
    }

    @Override
    public final void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing after state is restored makes the toggle icon match whether the drawer is open.
        drawerToggle.syncState();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The toggle takes the home button to open or close the drawer; any other item falls
        // through.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /** Shows the campus's courses, the stored copy first, and refreshes the drawer. */
    public final void switchCampus(String campus) {
        this.campus = campus;
        getSupportActionBar().setTitle(campus);
        // The drawer adapter is rebuilt on every switch, with this activity given for both of its
        // arguments.
        drawerList.setAdapter(new DrawerAdapter(this, this));
        drawerLayout.closeDrawers();
        loadCourses(RequestTypes.EnrolledCourses.type);
    }

    public final void loadCourses(int type) {
        CourseRequest request = new CourseRequest();
        request.type = type;
        request.campusName = campus;
        // Credentials are read per campus on each load, so a switch takes effect on the next
        // request.
        request.userId = CredentialStore.getUserId(this, campus);
        request.token = CredentialStore.getToken(this, campus);
        // The spinner starts before the task, and onResult stops it on every path, null result
        // included.
        swipeRefresh.setRefreshing(true);
        new LoginTask(this, getApplicationContext()).execute(request);
    }

    @Override
    public final void onResult(final ServiceResult result) {
        // runOnUiThread runs the block at once when already on the UI thread and posts it
        // otherwise, so the callback may come from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
                if (result == null) {
                    Toast.makeText(ActivityHome.this, ResultCode.EmptyResponse.toString(), Toast.LENGTH_LONG).show();
                } else if (result.courses != null && (result.status == ResultCode.Successful || result.status == ResultCode.DataLocal)) {
                    // The old list is replaced, not merged, so courses missing from the new result
                    // vanish.
                    courses = result.courses.courses;
                    courseList.setAdapter(new CourseListAdapter(courses));
                } else {
                    Toast.makeText(ActivityHome.this, result.status.toString(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /** Opens a course in the colour its row has (CourseColors numbers them from 1). */
    public final void openCourse(int position) {
        // position comes straight from the list click, so it indexes courses as last bound.
        EnrolledCourse course = courses.get(position);
        startActivity(new Intent(getApplicationContext(), ActivityCourse.class)
                .putExtra("CourseID", course.id)
                .putExtra("Token", CredentialStore.getToken(this, campus))
                .putExtra("CourseName", course.name)
                .putExtra("CampusParam", campus)
                .putExtra("UserId", CredentialStore.getUserId(this, campus))
                .putExtra("CourseColorParam", position + 1));
    }

    public final void showLoginDialog(String campus) {
        // A fresh dialog is made on each call; the field keeps only the latest one for
        // onLoginSuccess.
        loginDialog = new LoginDialogFragment();
        Bundle args = new Bundle();
        args.putString("Campus", campus);
        loginDialog.setArguments(args);
        loginDialog.show(getFragmentManager(), "LoginDialogFragment");
    }

    /** A login to the other campus from the drawer succeeded: that campus is shown. */
    @Override
    public final void onLoginSuccess() {
        // This needs showLoginDialog to have run first, since it uses that dialog's campus after
        // dismissing it.
        loginDialog.dismiss();
        switchCampus(loginDialog.campus);
    }

    public final void openBrowser(String title) {
        // The browser screen gets only the title and the current campus.
        startActivity(new Intent(getApplicationContext(), ActivityBrowser.class)
                .putExtra("title", title).putExtra("campus", campus));
    }

    public final void openDownloads() {
        startActivity(new Intent(getApplicationContext(), ActivityDownloads.class)
                .putExtra("Campus", campus).putExtra("UserId", CredentialStore.getUserId(this, campus)));
    }

    public final void confirmLogout() {
        new AlertDialog.Builder(this)
                .setTitle("Logout")
                .setMessage("Logout from " + campus + "?")
                .setPositiveButton("Logout", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // clearCredentials is given only the current campus; the login screen then
                        // opens in a fresh task.
                        CredentialStore.clearCredentials(ActivityHome.this, campus);
                        startActivity(new Intent(getApplicationContext(), ActivityLogin.class)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
                        finish();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
