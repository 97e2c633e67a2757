package androidx.appcompat.widget;

import java.util.ArrayList;

/**
 * The enrolled courses of one campus: a is the list of EnrolledCourse, b the campus.
 */
public final class m_2 {
    public ArrayList a = new ArrayList();
    public String b;
}
