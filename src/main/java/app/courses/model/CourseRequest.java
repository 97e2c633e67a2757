/*
 * Parameter bag for one LoginTask call; callers fill only the fields their request type needs, as
 * loadCourses sets campus, user id and token.
 */
package app.courses.model;

/**
 * One request for LoginTask; type is a RequestTypes value.
 */
public final class CourseRequest {
    public int type;
    /** Username, then password. */
    public String[] credentials;
    /** One flag per campus: Degree, then Diploma. */
    public boolean[] flags;
    public String userId;
    public String token;
    public String campusName;
    public int courseId;
    public String courseName;
}
