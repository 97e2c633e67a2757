/*
 * Value object for one course row. ActivityHome keeps a list of these from each load result and,
 * on a tap, passes the id and name to the course screen; the constructor only copies its
 * arguments.
 */
package app.courses.model;

/**
 * One enrolled course as the course list shows it.
 */
public final class EnrolledCourse {
    public int id;
    public String name;
    public String campus;
    public int progress;
    public String instructorsName;
    public String courseCode;
    public String taName;

    public EnrolledCourse(int id, String name, String campus, int progress, String instructorsName,
                          String courseCode, String taName) {
        this.id = id;
        this.name = name;
        this.campus = campus;
        this.progress = progress;
        this.instructorsName = instructorsName;
        this.courseCode = courseCode;
        this.taName = taName;
    }
}
