/*
 * Outcome of one MoodleClient request: a ResultCode plus, depending on the call, an
 * enrolled-course list or a single parsed course. Each constructor sets only its own fields, so
 * the rest stay null and extra stays 0.
 */
package app.moodle;

import app.courses.model.Course;
import app.courses.model.EnrolledCourseList;

public final class ServiceResult {

    public ResultCode status;
    public EnrolledCourseList courses;
    public String token;
    public Course course;
    public int extra;

    public ServiceResult() {}

    public ServiceResult(ResultCode resultCode) {
        status = resultCode;
    }

    public ServiceResult(ResultCode resultCode, EnrolledCourseList list) {
        status = resultCode;
        courses = list;
    }

    public ServiceResult(ResultCode resultCode, Course course) {
        status = resultCode;
        this.course = course;
    }

    /**
     * Sets the status to Successful itself rather than taking it as an argument.
     */
    public ServiceResult(EnrolledCourseList list, String token) {
        status = ResultCode.Successful;
        courses = list;
        this.token = token;
    }
}
