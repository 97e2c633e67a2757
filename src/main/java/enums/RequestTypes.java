/*
 * Numbered request kinds, with a lookup from a request number back to the kind's declaration
 * position.
 */
package enums;

/**
 * The request types that screens put in CourseRequest.type; each one's ordinal is its case in
 * LoginTask.
 */
public enum RequestTypes {
    Login(1), EnrolledCourses(2), Course(3), CourseOnline(4), EnrolledCoursesOnline(5);

    public final int type;

    RequestTypes(int type) {
        this.type = type;
    }

    /** The case for a request type, or -1 for an unknown one. */
    public static int ordinal(int type) {
        // Scans in declaration order, so 3 finds Course and returns ordinal 2, while 0 or 6 return
        // -1.
        for (RequestTypes value : values()) {
            if (value.type == type) return value.ordinal();
        }
        return -1;
    }
}
