/*
 * Fetches course data from the course server's REST web service for two sites and turns the
 * replies into app objects. fetchCourseContents and fetchCourses build a request URL through
 * WebServiceUrlBuilder, download it with HttpFetcher, and classify the body with checkResponse.
 * Only a Successful body is parsed into a Course or an EnrolledCourseList and wrapped in a
 * ServiceResult. Every download goes through address, so one system property can redirect all
 * requests to another server. Most failures come back as ResultCode values rather than as
 * exceptions.
 */
package app.moodle;

import android.content.Context;

import app.courses.model.Course;
import app.courses.model.EnrolledCourse;
import app.courses.model.EnrolledCourseList;
import app.courses.CourseDatabase;
import app.parser.CourseContentsParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MoodleClient {

    public Context context;
    public CourseDatabase database;
    public TokenUrlBuilder tokenBuilder;
    public WebServiceUrlBuilder webServiceBuilder;

    /**
     * The builder classes hold no fields, so one client can issue any number of requests.
     */
    public MoodleClient(Context context) {
        this.context = context;
        tokenBuilder = new TokenUrlBuilder();
        webServiceBuilder = new WebServiceUrlBuilder();
        database = CourseDatabase.getInstance(context);
    }

    /**
     * A null token gives NoToken, and a failed request gives IOException. Unparsable contents give
     * JSONException with an empty Course. Any other error gives the code checkResponse reports.
     */
    public final ServiceResult fetchCourseContents(
            int courseId, String courseName, String site, String userId, String token) {
        // Checked before any network work, so a missing token never causes a request.
        if (token == null) {
            return new ServiceResult(ResultCode.NoToken);
        }
        String response;
        // The catch below also takes UnsupportedEncodingException, which fetchContents declares.
        // Because that is a subclass of IOException, catching the checked IOException compiles
        // even though fetch itself declares nothing.
        try {
            // A non-200 status arrives here as an IOException thrown from HttpFetcher.
            response = webServiceBuilder.fetchContents(token, String.valueOf(courseId), site);
        } catch (IOException e) {
            return new ServiceResult(ResultCode.IOException);
        }
        // A reply that checkResponse does not rate Successful is passed on as its code with no
        // course attached, for example InvalidToken for a rejected token.
        ResultCode code = checkResponse(response);
        if (code == ResultCode.Successful) {
            try {
                return new ServiceResult(
                        ResultCode.Successful,
                        CourseContentsParser.parseCourseContents(response, courseId, site, userId));
            } catch (JSONException e) {
                return new ServiceResult(ResultCode.JSONException, new Course());
            }
        }
        return new ServiceResult(code);
    }

    /**
     * Downloads the enrolled-course list for one user on one site. It returns NoToken or
     * UserIdNull before any request, IOException when the download fails, and the checkResponse
     * code for an error reply. It returns null when the body or any entry cannot be read as JSON.
     */
    public final ServiceResult fetchCourses(String site, String userId, String token) {
        ResultCode result;
        try {
            if (token == null) return new ServiceResult(ResultCode.NoToken);
            // contentEquals compares the whole string, so only exactly "-1" is rejected; "-10" or
            // " -1" still cause a request.
            if (userId.contentEquals("-1")) return new ServiceResult(ResultCode.UserIdNull);
            String response;
            try {
                response = webServiceBuilder.fetchExtraInfo(token, userId, site);
            } catch (IOException e) {
                return new ServiceResult(ResultCode.IOException);
            }
            result = checkResponse(response);
            if (result == ResultCode.Successful) {
                // checkResponse also rates an object with neither "error" nor "exception" as
                // Successful. Such an object is not an array, so this constructor throws and the
                // method returns null.
                JSONArray array = new JSONArray(response);
                EnrolledCourseList list = new EnrolledCourseList();
                list.campus = site;
                // An empty array gives a Successful result with an empty course list.
                for (int i = 0; i < array.length(); i++) {
                    // getInt and getString throw when a key is missing or its value cannot be
                    // converted. So one malformed entry discards the whole list, and the method
                    // returns null.
                    JSONObject obj = array.getJSONObject(i);
                    EnrolledCourse course =
                            new EnrolledCourse(
                                    obj.getInt("id"),
                                    obj.getString("fullname"),
                                    site,
                                    obj.getInt("courseprogress"),
                                    obj.getString("courseinstructor"),
                                    obj.getString("shortname"),
                                    obj.getString("courseta"));
                    list.courses.add(course);
                }
                return new ServiceResult(list, userId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Callers receive null here, not a ServiceResult, so they must check for it.
            return null;
        }
        // Reached only when checkResponse reported something other than Successful.
        return new ServiceResult(result);
    }

    /**
     * Classifies a raw reply body. Empty text gives EmptyResponse. An object with "error" is
     * matched first on its message text, then on "errorcode", and an object with "exception" is
     * matched on the exception name. Any other object counts as Successful, and so does text that
     * starts with '[' but is not an object.
     */
    public final ResultCode checkResponse(String response) {
        System.out.println("China");
        System.out.println(response);
        // Also guards the charAt(0) in the catch below, which would throw on an empty string.
        if (response.length() == 0) {
            return ResultCode.EmptyResponse;
        }
        try {
            JSONObject obj2 = new JSONObject(response);
            if (obj2.has("error")) {
                String error = obj2.getString("error");
                // This is read before the message tests, so an "error" object without "errorcode"
                // throws here. Through the catch below, that object ends as JSONException.
                String errorCode = obj2.getString("errorcode");
                // Message text is tested before the error code, so a reply whose text names a
                // missing user gives UserNameNotFound even if its code is invalidlogin.
                if (error.contains("The username was not found in the database")) {
                    return ResultCode.UserNameNotFound;
                } else if (error.contains("Web services must be enabled in Advanced features.")) {
                    return ResultCode.WebServicesDisabled;
                } else if (error.contains("A required parameter (username) was missing")) {
                    return ResultCode.UsernameMissing;
                } else if (errorCode.equals("invalidlogin")) {
                    return ResultCode.WrongLoginData;
                } else if (errorCode.equals("cannotcreatetoken")) {
                    return ResultCode.NoCourseAccessForUser;
                }
                return ResultCode.MoodleException;
            } else if (obj2.has("exception")) {
                String exception = obj2.getString("exception");
                if (exception.contains("invalid_parameter_exception")) {
                    return ResultCode.InvalidParameter;
                } else if (exception.contains("webservice_access_exception")) {
                    return ResultCode.AccessException;
                } else if (exception.contains("moodle_exception")
                        && obj2.has("errorcode")
                        && obj2.getString("errorcode").contains("invalidtoken")) {
                    // Example: {"exception":"moodle_exception","errorcode":"invalidtoken"} fails
                    // the two tests above and gives InvalidToken. The same exception with any
                    // other errorcode, or none, gives MoodleException.
                    return ResultCode.InvalidToken;
                } else {
                    return ResultCode.MoodleException;
                }
            }
        } catch (org.json.JSONException e) {
            // a JSON array is a successful reply, anything else unparsable is not
            if (response.charAt(0) != '[') {
                // Example: "[]" returns Successful, while an HTML error page returns
                // JSONException. So does a body with leading whitespace before '[', since only the
                // first character is tested.
                return ResultCode.JSONException;
            }
        }
        // Also reached by an object with neither key, such as {"id":1}.
        return ResultCode.Successful;
    }

    /**
     * The address a request goes to: the given one, or, when the system property "iou.server" is
     * set (for instance to a local Moodle stand-in), the same path and query on that server.
     */
    public static String address(String url) {
        String server = System.getProperty("iou.server");
        return server == null ? url : url.replaceFirst("^https?://[^/]+", server);
    }

    /**
     * Requests a service token for the "android" service and returns the raw reply body without
     * running checkResponse on it. "Degree" selects the first host, and any other site string
     * selects the second. URL-encoding keeps characters such as '&' or '+' in the credentials from
     * breaking the query.
     */
    public static final class TokenUrlBuilder {
        public final String fetchToken(String username, String password, String site)
                throws UnsupportedEncodingException {
            return HttpFetcher.fetch(
                    (site.contentEquals("Degree")
                                    ? "https://campus.university.example/campus/login/token.php?username="
                                    : "https://diploma.university.example/opencampus/login/token.php?username=")
                            + URLEncoder.encode(username, "UTF-8")
                            + "&password="
                            + URLEncoder.encode(password, "UTF-8")
                            + "&service=android");
        }
    }

    /**
     * Both methods pick the host the same way TokenUrlBuilder does and request JSON replies, which
     * checkResponse and the parsers expect.
     */
    public static final class WebServiceUrlBuilder {
        public final String fetchContents(String token, String courseId, String site)
                throws UnsupportedEncodingException {
            return HttpFetcher.fetch(
                    (site.contentEquals("Degree")
                                    ? "https://campus.university.example/campus/webservice/rest/server.php?wstoken="
                                    : "https://diploma.university.example/opencampus/webservice/rest/server.php?wstoken=")
                            + URLEncoder.encode(token, "UTF-8")
                            + "&wsfunction=core_course_get_contents&courseid="
                            + URLEncoder.encode(courseId, "UTF-8")
                            + "&moodlewsrestformat=json");
        }

        public final String fetchExtraInfo(String token, String userId, String site)
                throws UnsupportedEncodingException {
            // Calls a different web service function than fetchContents and keys the request on a
            // user id instead of a course id.
            return HttpFetcher.fetch(
                    (site.contentEquals("Degree")
                                    ? "https://campus.university.example/campus/webservice/rest/server.php?wstoken="
                                    : "https://diploma.university.example/opencampus/webservice/rest/server.php?wstoken=")
                            + URLEncoder.encode(token, "UTF-8")
                            + "&wsfunction=local_mobile_get_course_extrainfo&userid="
                            + URLEncoder.encode(userId, "UTF-8")
                            + "&moodlewsrestformat=json");
        }
    }

    public static final class HttpFetcher {
        /**
         * Does one blocking GET and returns the body on status 200. Any other status throws
         * IOException with the reason phrase. That exception, like any from execute or writeTo,
         * leaves through sneakyThrow even though fetch declares no exceptions.
         */
        public static String fetch(String url) {
            DefaultHttpClient client = new DefaultHttpClient();
            try {
                HttpResponse execute = client.execute(new HttpGet(address(url)));
                StatusLine statusLine = execute.getStatusLine();
                int statusCode = statusLine.getStatusCode();
                if (statusCode == 200) {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    execute.getEntity().writeTo(byteArrayOutputStream);
                    byteArrayOutputStream.close();
                    // toString decodes the bytes with the platform default charset, not the
                    // charset the response declares.
                    return byteArrayOutputStream.toString();
                }
                // Closes the unread error body before throwing; the shutdown in finally still runs
                // afterwards.
                execute.getEntity().getContent().close();
                throw new IOException(statusLine.getReasonPhrase());
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            } finally {
                // The client serves this one request, so its connections are closed with it.
                client.getConnectionManager().shutdown();
            }
        }

        // Rethrows any exception, checked ones included, without declaring it
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // T is inferred as RuntimeException at the call site, so no throws clause is needed,
            // and the erased cast rethrows the original exception unchanged. The RuntimeException
            // return type only lets callers write "throw sneakyThrow(...)"; the method never
            // returns.
            throw (T) thrown;
        }
    }

}
