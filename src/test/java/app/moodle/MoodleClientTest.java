/*
 * Tests how MoodleClient maps raw Moodle replies to ResultCode, and how its fetch calls refuse
 * early. checkResponse is fed literal strings: empty text, JSON arrays and objects, HTML, and
 * error or exception objects, each expected to give one code. The fetch methods are checked with a
 * null token, a user id of -1 and a server that no longer answers.
 */
package app.moodle;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.courses.CourseDatabase;
import moodle.stub.MoodleServer;

@RunWith(RobolectricTestRunner.class)
public class MoodleClientTest {
    MoodleClient client;

    @Before
    public void setUp() {
        CourseDatabase.instance = null;
        // The client holds its own CourseDatabase, which tearDown closes; the singleton is cleared
        // around each test.
        client = new MoodleClient(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        System.clearProperty("iou.server");
        client.database.database.close();
        CourseDatabase.instance = null;
    }

    @Test
    public void checkResponseMapsMoodleRepliesToCodes() {
        // Empty text is EmptyResponse, while a parseable array or object without an error or
        // exception key is Successful.
        assertEquals(ResultCode.EmptyResponse, client.checkResponse(""));
        assertEquals(ResultCode.Successful, client.checkResponse("[{\"id\":2}]"));
        assertEquals(ResultCode.Successful, client.checkResponse("{\"token\":\"t\",\"userid\":\"7\"}"));
        // Text that is not JSON gives JSONException.
        assertEquals(ResultCode.JSONException, client.checkResponse("<html>Site down</html>"));
        // With an error key, the message text is checked first: a username-not-found message wins
        // even though errorcode is invalidlogin, which otherwise gives WrongLoginData.
        assertEquals(ResultCode.UserNameNotFound, client.checkResponse(
                "{\"error\":\"The username was not found in the database\",\"errorcode\":\"invalidlogin\"}"));
        assertEquals(ResultCode.WebServicesDisabled, client.checkResponse(
                "{\"error\":\"Web services must be enabled in Advanced features.\",\"errorcode\":\"x\"}"));
        assertEquals(ResultCode.UsernameMissing, client.checkResponse(
                "{\"error\":\"A required parameter (username) was missing\",\"errorcode\":\"missingparam\"}"));
        assertEquals(ResultCode.WrongLoginData, client.checkResponse("{\"error\":\"Invalid login\",\"errorcode\":\"invalidlogin\"}"));
        // When no message matches, errorcode decides; an error object with no errorcode at all is
        // a JSONException.
        assertEquals(ResultCode.NoCourseAccessForUser, client.checkResponse("{\"error\":\"e\",\"errorcode\":\"cannotcreatetoken\"}"));
        assertEquals(ResultCode.MoodleException, client.checkResponse("{\"error\":\"e\",\"errorcode\":\"servicenotavailable\"}"));
        assertEquals(ResultCode.JSONException, client.checkResponse("{\"error\":\"no code\"}"));
        // With an exception key, its name decides: moodle_exception is split further on errorcode
        // invalidtoken, and any other exception name becomes MoodleException.
        assertEquals(ResultCode.InvalidParameter, client.checkResponse("{\"exception\":\"invalid_parameter_exception\"}"));
        assertEquals(ResultCode.AccessException, client.checkResponse("{\"exception\":\"webservice_access_exception\"}"));
        assertEquals(ResultCode.InvalidToken, client.checkResponse(
                "{\"exception\":\"moodle_exception\",\"errorcode\":\"invalidtoken\"}"));
        assertEquals(ResultCode.MoodleException, client.checkResponse("{\"exception\":\"moodle_exception\",\"errorcode\":\"x\"}"));
        assertEquals(ResultCode.MoodleException, client.checkResponse("{\"exception\":\"require_login_exception\"}"));
    }

    @Test
    public void requestsWithoutTokenOrUserOrServer() throws Exception {
        // A null token stops the call with NoToken, and user id "-1" gives UserIdNull.
        assertEquals(ResultCode.NoToken, client.fetchCourses("Degree", "7", null).status);
        assertEquals(ResultCode.UserIdNull, client.fetchCourses("Degree", "-1", "t").status);
        assertEquals(ResultCode.NoToken, client.fetchCourseContents(2, "Databases", "Degree", "7", null).status);
        // Starting and then stopping a stub leaves an address with nothing listening, so both
        // fetches end in IOException.
        MoodleServer server = MoodleServer.start();
        System.setProperty("iou.server", server.address());
        server.stop();
        assertEquals(ResultCode.IOException, client.fetchCourses("Degree", "7", "t").status);
        assertEquals(ResultCode.IOException, client.fetchCourseContents(2, "Databases", "Degree", "7", "t").status);
    }
}
