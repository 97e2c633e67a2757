/*
 * Robolectric tests for the CourseDatabase cache, each run on a fresh singleton. Builders make
 * ServiceResults for enrolled-course lists and for course contents; each test saves them through
 * the database and reads them back. The tests pin four rules. A save replaces earlier rows for the
 * same campus and user. An empty enrolled list keeps the old rows. Contents are stored only for an
 * enrolled course and need a user id. Saving the same user twice leaves one row holding the newer
 * token.
 */
package app.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.courses.model.ChildItem;
import app.courses.model.ContentType;
import app.courses.model.Course;
import app.courses.model.EnrolledCourse;
import app.courses.model.EnrolledCourseList;
import app.courses.model.FileType;
import app.moodle.ResultCode;
import app.moodle.ServiceResult;
import app.parser.CourseContentsParser;

/** The cache's rules: what a save replaces, keeps, and what a load answers. */
@RunWith(RobolectricTestRunner.class)
public class CourseDatabaseTest {
    CourseDatabase db;

    @Before
    public void setUp() {
        // Clearing the static instance before getInstance forces a new database for each test, so
        // rows never leak between tests; tearDown closes it and clears the instance again.
        CourseDatabase.instance = null;
        db = CourseDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        db.database.close();
        CourseDatabase.instance = null;
    }

    /**
     * Every built course has campus Degree and the result carries user id 7, the keys that
     * loadEnrolledCourses is queried with below.
     */
    static ServiceResult enrolled(int... ids) {
        EnrolledCourseList list = new EnrolledCourseList();
        list.campus = "Degree";
        for (int id : ids) list.courses.add(new EnrolledCourse(id, "Course " + id, "Degree", 10, "I", "C" + id, "T"));
        return new ServiceResult(list, "7");
    }

    static List<Integer> ids(EnrolledCourseList list) {
        List<Integer> ids = new ArrayList<>();
        for (EnrolledCourse c : list.courses) ids.add(c.id);
        return ids;
    }

    /**
     * Each name becomes one content section with two parts, a PDF and an audio entry, so names()
     * prints the section as its name followed by 2.
     */
    static ServiceResult course(int id, String userId, String... names) {
        Course course = new Course();
        course.id = id;
        course.campus = "Degree";
        course.userId = userId;
        for (String name : names) {
            ChildItem item = CourseContentsParser.addItem(course, name, name.hashCode(), ContentType.Content);
            item.parts.add(CourseContentsParser.entry(name + " a", "u1", FileType.Pdf, 1));
            item.parts.add(CourseContentsParser.entry(name + " b", "u2", FileType.Audio, 1));
        }
        return new ServiceResult(ResultCode.Successful, course);
    }

    static String names(Course course) {
        StringBuilder b = new StringBuilder();
        // For example, sections Week 1 and Week 2 with two parts each print as "Week 12 Week 22 ".
        for (ChildItem item : course.childItems) b.append(item.name).append(item.parts.size()).append(' ');
        return b.toString();
    }

    @Test
    public void enrolledCoursesAreReplacedPerCampusAndUserButKeptOnAnEmptyReply() {
        assertEquals(List.of(2, 3), ids(db.saveEnrolledCourses(enrolled(2, 3)).courses));
        // An empty reply must not wipe the cache, so courses 2 and 3 are still loaded after it.
        db.saveEnrolledCourses(enrolled());
        assertEquals(List.of(2, 3), ids(db.loadEnrolledCourses("Degree", "7")));
        db.saveEnrolledCourses(enrolled(3));
        assertEquals(List.of(3), ids(db.loadEnrolledCourses("Degree", "7")));
        // Campus and user id are both part of the key: a different value in either gives null, not
        // an empty list.
        assertNull(db.loadEnrolledCourses("Diploma", "7"));
        assertNull(db.loadEnrolledCourses("Degree", "8"));
    }

    @Test
    public void courseItemsAreReplacedAndServedOnlyForAnEnrolledCourse() {
        db.saveEnrolledCourses(enrolled(2));
        // Course 4 is not among the enrolled courses, so its contents are neither returned nor
        // stored.
        assertNull(db.saveChildItems(course(4, "7", "Week 1")).course);
        assertNull(db.loadCourse(4, "Degree", "7"));
        // A null user id is refused with NOACTIVEUSERID, even for an enrolled course.
        assertEquals(ResultCode.NOACTIVEUSERID, db.saveChildItems(course(2, null, "Week 1")).status);

        assertEquals("Week 12 Week 22 ", names(db.saveChildItems(course(2, "7", "Week 1", "Week 2")).course));
        // Saving Week 3 alone replaces Week 1 and Week 2 instead of adding to them.
        db.saveChildItems(course(2, "7", "Week 3"));
        assertEquals("Week 32 ", names(db.loadCourse(2, "Degree", "7")));
        assertNull(db.loadCourse(2, "Diploma", "7"));
    }

    @Test
    public void saveUserReplacesTheTokenOfAKnownUser() {
        db.saveUser("student", "Degree", "7", "old");
        db.saveUser("student", "Degree", "7", "new");
        // A different campus and user make a second row, which the query below filters out.
        db.saveUser("student", "Diploma", "8", "other");
        Cursor c = db.database.query("users", new String[] {"token"}, "username=? AND Campus=?",
                new String[] {"student", "Degree"}, null, null, null);
        // One row for student at Degree shows that the second save replaced the first instead of
        // inserting a new one.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("new", c.getString(0));
        c.close();
    }
}
