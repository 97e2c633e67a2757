/*
 * Runs one request through MoodleClient off the main thread and hands a ServiceResult to the
 * listener on the main thread. doInBackground switches on the ordinal of the request type: a login
 * across the selected campuses, enrolled courses or course contents read from the local database
 * first and fetched only when nothing is stored, or the same two fetched online without the
 * database read. Exceptions caught in each case become ResultCode values, and the request type is
 * copied into the result's extra so onPostExecute can tell what it is handling. For type values 3
 * and 4, onPostExecute derives the course's titles, contents and types lists before calling back.
 */
package app.courses;

import android.content.Context;
import android.database.SQLException;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.callbacks.LoginListener;
import enums.RequestTypes;
import app.courses.model.ChildItem;
import app.courses.model.ContentType;
import app.courses.model.Course;
import app.courses.model.CourseRequest;
import app.courses.model.EnrolledCourseList;
import app.moodle.MoodleClient;
import app.moodle.ResultCode;
import app.moodle.ServiceResult;
import util.NetworkUtils;

public final class LoginTask extends AsyncTask<CourseRequest, Integer, ServiceResult> {

    /**
     * Notified in onPostExecute; when it is null the result is dropped.
     */
    public LoginListener callback;
    /**
     * Wraps network and database access for every branch; a new one is created for each task from
     * the given context.
     */
    public MoodleClient repository;

    public LoginTask(LoginListener callback, Context context) {
        this.callback = callback;
        repository = new MoodleClient(context);
    }

    /**
     * Only params[0] is read; any further requests in the varargs are ignored.
     */
    @SuppressWarnings("deprecation")
    @Override
    public final ServiceResult doInBackground(CourseRequest... params) {

        // Default result kept for an ordinal that no case handles; it still gets the type copied
        // into extra below.
        ServiceResult result = new ServiceResult();
        //the call depends on the request type: login, enrolled courses (local or online),
        //course details (local or online), course details online, enrolled courses online

        switch (RequestTypes.ordinal(params[0].type)) {
            // Login: for each campus whose flag is set, request a token, and on success store the
            // token, the user id and the credentials for that campus.
            case 0: {
                String[] credentials = params[0].credentials;
                boolean[] selected = params[0].flags;
                // Checked once before any token request, so an offline login does no work and
                // writes nothing.
                if (!NetworkUtils.isNetworkAvailable(repository.context)) {
                    result = new ServiceResult(ResultCode.InternetNotAvailable);
                    break;
                }
                try {
                    // Flags match these names by index, so selected must have at most two entries;
                    // a third set flag would index past this array.
                    String[] campuses = {"Degree", "Diploma"};
                    // Keeps the code of the last campus tried and is reported only when none
                    // succeeds. Example: Degree succeeds and Diploma fails gives Successful
                    // overall, while both failing gives Diploma's code.
                    ResultCode lastCode = ResultCode.Other;
                    boolean loggedIn = false;
                    for (int i = 0; i < selected.length; i++) {
                        if (selected[i]) {
                            // credentials[0] and credentials[1] are the first two token arguments;
                            // credentials[0] is also the first argument to saveUser.
                            String response = repository.tokenBuilder.fetchToken(credentials[0], credentials[1], campuses[i]);
                            lastCode = repository.checkResponse(response);
                            if (lastCode == ResultCode.Successful) {
                                // The response is parsed only after checkResponse returns
                                // Successful; a missing "token" or "userid" key throws
                                // JSONException, which ends the loop, so later campuses are not
                                // tried.
                                JSONObject object = new JSONObject(response);
                                String token = object.getString("token");
                                // Token, user id and credentials are saved per campus before the
                                // database row; a failure part way leaves the earlier saves in
                                // place.
                                CredentialStore.saveToken(token, repository.context, campuses[i]);
                                String userId = object.getString("userid");
                                CredentialStore.saveUserId(userId, repository.context, campuses[i]);
                                CredentialStore.saveCredentials(credentials, repository.context, campuses[i]);
                                repository.database.saveUser(credentials[0], campuses[i], userId, token);
                                loggedIn = true;
                            }
                        }
                    }
                    result = new ServiceResult(loggedIn ? ResultCode.Successful : lastCode);
                } catch (JSONException e) {
                    result = new ServiceResult(ResultCode.JSONException);
                } catch (SQLException e) {
                    result = new ServiceResult(ResultCode.SQLException);
                } catch (IOException e) {
                    result = new ServiceResult(ResultCode.IOException);
                } catch (Exception e) {
                    // Any other exception, including a runtime error, is reported as
                    // IncompleteResponse.
                    result = new ServiceResult(ResultCode.IncompleteResponse);
                }
                break;
            }
            // Enrolled courses: use the stored copy first and go to the network only when the
            // database has none.
            case 1: {
                String userName = params[0].userId;
                String authToken = params[0].token;
                String host = params[0].campusName;
                EnrolledCourseList enrolled;
                try {
                    // Only SQLException is caught here; a null return means nothing is stored for
                    // this campus and user.
                    enrolled = repository.database.loadEnrolledCourses(host, userName);
                } catch (SQLException e) {
                    result = new ServiceResult(ResultCode.SQLException);
                    break;
                }
                if (enrolled != null) {
                    //stored data is available
                    result = new ServiceResult(ResultCode.DataLocal, enrolled);
                } else if (!NetworkUtils.isNetworkAvailable(repository.context)) {
                    result = new ServiceResult(ResultCode.InternetNotAvailable);
                } else {
                    try {
                        // The fetched courses go through saveEnrolledCourses, and its return value
                        // becomes the task result.
                        result = repository.database.saveEnrolledCourses(repository.fetchCourses(host, userName, authToken));
                    } catch (SQLException e) {
                        result = new ServiceResult(ResultCode.SQLException);
                    } catch (Exception e) {
                        result = new ServiceResult(ResultCode.IncompleteResponse);
                    }
                }
                break;
            }
            // Course contents: the same local-first order as enrolled courses, keyed by course id,
            // campus and user.
            case 2: {
                int courseId = params[0].courseId;
                String courseName = params[0].courseName;
                String userName = params[0].userId;
                String authToken = params[0].token;
                String host = params[0].campusName;
                Course course;
                try {
                    course = repository.database.loadCourse(courseId, host, userName);
                } catch (SQLException e) {
                    result = new ServiceResult(ResultCode.SQLException);
                    break;
                }
                if (course != null) {
                    //stored data is available
                    result = new ServiceResult(ResultCode.DataLocal, course);
                } else if (!NetworkUtils.isNetworkAvailable(repository.context)) {
                    result = new ServiceResult(ResultCode.InternetNotAvailable);
                } else {
                    try {
                        // The fetched contents are saved as child items, and the save's return
                        // value becomes the task result.
                        ServiceResult fetched = repository.fetchCourseContents(courseId, courseName, host, userName, authToken);
                        result = repository.database.saveChildItems(fetched);
                    } catch (SQLException e) {
                        result = new ServiceResult(ResultCode.SQLException);
                    } catch (Exception e) {
                        result = new ServiceResult(ResultCode.IncompleteResponse);
                    }
                }
                break;
            }
            // Course contents online: skips the database read and, when the network is up,
            // refetches and saves.
            case 3: {
                int courseId = params[0].courseId;
                String courseName = params[0].courseName;
                String userName = params[0].userId;
                String authToken = params[0].token;
                String host = params[0].campusName;
                if (!NetworkUtils.isNetworkAvailable(repository.context)) {
                    result = new ServiceResult(ResultCode.InternetNotAvailable);
                } else {
                    try {
                        result = repository.database.saveChildItems(repository.fetchCourseContents(courseId, courseName, host, userName, authToken));
                    } catch (SQLException e) {
                        result = new ServiceResult(ResultCode.SQLException);
                    } catch (Exception e) {
                        result = new ServiceResult(ResultCode.IncompleteResponse);
                    }
                }
                break;
            }
            // Enrolled courses online: skips the database read and, when the network is up,
            // refetches and saves.
            case 4: {
                String userName = params[0].userId;
                String authToken = params[0].token;
                String host = params[0].campusName;
                if (!NetworkUtils.isNetworkAvailable(repository.context)) {
                    result = new ServiceResult(ResultCode.InternetNotAvailable);
                } else {
                    try {
                        result = repository.database.saveEnrolledCourses(repository.fetchCourses(host, userName, authToken));
                    } catch (SQLException e) {
                        result = new ServiceResult(ResultCode.SQLException);
                    } catch (Exception e) {
                        result = new ServiceResult(ResultCode.IncompleteResponse);
                    }
                }
                break;
            }
        }
        // Tags the result with the request type for onPostExecute; if a save method returned null,
        // the null is passed on untagged.
        if (result != null) {
            result.extra = params[0].type;
        }
        return result;
    }


    /**
     * Runs on the main thread: for extra 3 or 4 with status DataLocal or Successful it fills the
     * course's derived lists, then calls back with the result, including a null one.
     */
    @Override
    public final void onPostExecute(ServiceResult serviceResult) {

        if (serviceResult != null) {
            switch (serviceResult.extra) {
                case 3:
                case 4:
                    switch (serviceResult.status) {
                        case DataLocal:
                        case Successful:
                            Course course = serviceResult.course;
                            // Derived lists are built only when they are null, so a course object
                            // that already has them keeps them unchanged.
                            if (course.titles == null) {
                                course.titles = new ArrayList<>();
                                // All Content children collapse into one "Content" title at the
                                // place of the first one. Example: children [Content a, other x,
                                // Content b] give titles ["Content", x's name].
                                boolean hadContentTitle = false;

                                for (ChildItem c : course.childItems) {
                                    if (c.type == ContentType.Content) {
                                        if (!hadContentTitle) {
                                            course.titles.add("Content");
                                            hadContentTitle = true;//show content title only once
                                        }
                                    } else {
                                        course.titles.add(c.name);
                                    }
                                }
                            }
                            // contents keeps only the Content children, in order, so the single
                            // Content title stands for this whole list.
                            if (course.contents == null) {
                                course.contents = new ArrayList<>();
                                for (ChildItem c : course.childItems) {
                                    if (c.type == ContentType.Content) {
                                        course.contents.add(c);
                                    }
                                }
                            }
                            if (course.types == null) {
                                // One entry per title, in the same order as titles: the Content
                                // children share one entry.
                                course.types = new ArrayList<>();
                                for (ChildItem c : course.childItems) {
                                    // Non-Content types are added each time and Content only once,
                                    // so children [Content, X, Content] give types [Content, X],
                                    // lining up with titles.
                                    if (c.type != ContentType.Content || !course.types.contains(ContentType.Content))
                                        course.types.add(c.type);
                                }
                            }
                            break;
                    }
                    break;
            }
        }

        // With a null callback the result is dropped.
        if (callback != null) {
            callback.onResult(serviceResult);
        }
    }
}
