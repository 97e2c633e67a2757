/*
 * The courses of one campus, as a load result's courses field carries them.
 */
package app.courses.model;

import java.util.ArrayList;

/**
 * The enrolled courses of one campus.
 */
public final class EnrolledCourseList {
    public ArrayList<EnrolledCourse> courses = new ArrayList<>();
    public String campus;
}
