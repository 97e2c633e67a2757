/*
 * Picks a color resource for a course by reducing its ID modulo 12, so IDs cycle through twelve
 * palette entries and callers get an R.color ID to resolve.
 */
package app.courses;

import com.jalroren.IOU.R;

public final class CourseColors {
    /**
     * Gets the course color depending on its ID.
     *
     * @param courseId The ID of the course.
     * @return A resource color ID.
     */
    public static int getCourseColor(int courseId) {
        // A remainder of 0 maps to Course12, so IDs 12 and 24 share a color, while 25 gives 1 and
        // Course1. A negative ID leaves a negative remainder, reaches default and returns -1.
        switch (courseId % 12) {
            case 0:
                return R.color.Course12;
            case 1:
                return R.color.Course1;
            case 2:
                return R.color.Course2;
            case 3:
                return R.color.Course3;
            case 4:
                return R.color.Course4;
            case 5:
                return R.color.Course5;
            case 6:
                return R.color.Course6;
            case 7:
                return R.color.Course7;
            case 8:
                return R.color.Course8;
            case 9:
                return R.color.Course9;
            case 10:
                return R.color.Course10;
            case 11:
                return R.color.Course11;
            default:
                return -1;
        }
    }
}
