/*
 * Runs LoginTask end to end against a local Moodle stub server, whose address is passed through
 * the iou.server system property. The run helper starts a task with a listener that records its
 * result. It then pumps the main looper until the listener fires or ten seconds pass. A successful
 * login stores the token, the user id and the credentials through CredentialStore, and adds a row
 * to the users table. Later requests are built from those stored values, so each test logs in
 * before them. Other checks cover cached data served as DataLocal while the server is down, and
 * InternetNotAvailable when there is no network.
 */
package app.courses;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.courses.model.ChildItem;
import app.courses.model.Course;
import app.courses.model.CourseRequest;
import app.courses.model.EnrolledCourse;
import app.courses.model.FileEntry;
import app.moodle.ResultCode;
import app.moodle.ServiceResult;
import moodle.stub.MoodleServer;

/** LoginTask as the screens run it, against the Moodle stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTaskTest {
    /**
     * The token a successful login is expected to store.
     */
    static final String TOKEN = "3f6c2a9be1d04b7c8e5a1f2d6b9c0e47";
    MoodleServer server;
    Context context;

    @Before
    public void start() throws Exception {
        // Clearing the database singleton gives each test an empty cache; stop closes it and
        // clears it again.
        CourseDatabase.instance = null;
        context = RuntimeEnvironment.getApplication();
        server = MoodleServer.start();
        // The property is cleared in stop, so later tests never see the address of a stopped
        // server.
        System.setProperty("iou.server", server.address());
    }

    @After
    public void stop() {
        System.clearProperty("iou.server");
        server.stop();
        if (CourseDatabase.instance != null) CourseDatabase.instance.database.close();
        CourseDatabase.instance = null;
    }

    /** Runs one request through a LoginTask and waits for its listener. */
    ServiceResult run(CourseRequest request) throws InterruptedException {
        // One-element arrays let the lambda write values that this method reads after the loop.
        final ServiceResult[] got = new ServiceResult[1];
        final boolean[] called = new boolean[1];
        new LoginTask(result -> { got[0] = result; called[0] = true; }, context).execute(request);
        long deadline = System.currentTimeMillis() + 10000;
        // The listener runs only once the main looper is idled, so the loop idles it and sleeps 10
        // ms until the listener has run or ten seconds have passed; the assert then fails a task
        // that never answered.
        while (!called[0] && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue("listener called", called[0]);
        return got[0];
    }

    ServiceResult login(String user, String password) throws InterruptedException {
        CourseRequest r = new CourseRequest();
        // Type 1 is Login in RequestTypes.
        r.type = 1;
        r.credentials = new String[] {user, password};
        r.flags = new boolean[] {true, false};
        return run(r);
    }

    /** A request of the given type as the home and course screens fill it from the stored login. */
    CourseRequest request(int type, int courseId) {
        CourseRequest r = new CourseRequest();
        r.type = type;
        r.campusName = "Degree";
        // User id and token come from the last stored login; before any login the test expects
        // them to be null.
        r.userId = CredentialStore.getUserId(context, "Degree");
        r.token = CredentialStore.getToken(context, "Degree");
        r.courseId = courseId;
        return r;
    }

    static List<Integer> ids(ServiceResult result) {
        List<Integer> ids = new ArrayList<>();
        for (EnrolledCourse c : result.courses.courses) ids.add(c.id);
        return ids;
    }

    static String types(Course course) {
        StringBuilder b = new StringBuilder();
        for (ChildItem item : course.childItems) {
            b.append(item.name).append('=').append(item.type).append('[');
            for (FileEntry f : item.parts) b.append(f.name).append(f.type).append(' ');
            b.append("] ");
        }
        return b.toString();
    }

    @Test
    public void loginStoresTokenUserIdCredentialsAndUser() throws Exception {
        // A wrong password and an unknown user both answer WrongLoginData and store no token.
        assertEquals(ResultCode.WrongLoginData, login("student", "wrong").status);
        assertEquals(ResultCode.WrongLoginData, login("nobody", "secret").status);
        assertNull(CredentialStore.getToken(context, "Degree"));

        assertEquals(ResultCode.Successful, login("student", "secret").status);
        assertEquals(TOKEN, CredentialStore.getToken(context, "Degree"));
        assertEquals("7", CredentialStore.getUserId(context, "Degree"));
        assertArrayEquals(new String[] {"student", "secret"}, CredentialStore.getCredentials(context, "Degree"));
        // The single users row is checked as username, campus, user id and token joined with bars.
        Cursor users = CourseDatabase.getInstance(context).database.query("users",
                new String[] {"username", "Campus", "iou_id", "token"}, null, null, null, null, null);
        assertEquals(1, users.getCount());
        users.moveToFirst();
        assertEquals("student|Degree|7|" + TOKEN, users.getString(0) + "|" + users.getString(1) + "|"
                + users.getInt(2) + "|" + users.getString(3));
        users.close();
    }

    @Test
    public void enrolledCoursesAreCachedAndServedWithoutTheServer() throws Exception {
        login("student", "secret");
        // Type 2 is EnrolledCourses; the first call reaches the server and caches courses 2 and 3.
        ServiceResult online = run(request(2, 0));
        assertEquals(ResultCode.Successful, online.status);
        assertEquals(List.of(2, 3), ids(online));

        // With the stub stopped, the same request is answered from the cache and marked DataLocal;
        // a new stub is started so that stop has a running server to shut down.
        server.stop();
        ServiceResult local = run(request(2, 0));
        assertEquals(ResultCode.DataLocal, local.status);
        assertEquals(List.of(2, 3), ids(local));
        server = MoodleServer.start();
    }

    @Test
    public void courseComesWithSectionsAndFilesAndKeepsTheirTypesFromTheCache() throws Exception {
        login("student", "secret");
        // Type 5 is EnrolledCoursesOnline; it fills the enrolled cache first, because course
        // contents are kept only for an enrolled course.
        run(request(5, 0));
        ServiceResult online = run(request(3, 2));
        assertEquals(ResultCode.Successful, online.status);
        // The expected text is each section as name=type, then its files' names with their types
        // appended, exactly as types() prints them; the cached reload must match it too.
        String expected = "Week 1=Content[Lecture%201.pdf intro.mp3 ] Videos=Content[talk.flv notes.docxOther ] "
                + "Quiz 1=Content[Quiz 1TestUrl ] About this course=Text[] "
                + "Useful links=Links[LibraryUrl TimetableUrl ] ";
        assertEquals(expected, types(online.course));
        // titles has one entry per heading, not per section: the three Content sections share one
        // entry.
        assertEquals(List.of("Content", "About this course", "Useful links"), online.course.titles);

        ServiceResult local = run(request(3, 2));
        assertEquals(ResultCode.DataLocal, local.status);
        assertEquals(expected, types(local.course));

        // Type 4 is CourseOnline; with a bad token it answers InvalidToken even though a cached
        // copy exists.
        CourseRequest badToken = request(4, 2);
        badToken.token = "bad";
        assertEquals(ResultCode.InvalidToken, run(badToken).status);
    }

    @Test
    public void noNetworkAnswersInternetNotAvailable() throws Exception {
        // Clearing the active network makes login answer InternetNotAvailable.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(ResultCode.InternetNotAvailable, login("student", "secret").status);
    }
}
