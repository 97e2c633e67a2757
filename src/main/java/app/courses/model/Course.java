/*
 * Parsed contents of one course: childItems holds every section in parse order, while titles,
 * contents and types start null. getChild scans childItems from the start and returns the first
 * exact name match, so a later section with the same name is never found.
 */
package app.courses.model;

import java.util.ArrayList;

/**
 * A course's contents for one user on one campus. titles, contents and types are derived from
 * childItems by LoginTask.
 */
public final class Course {
    public int id;
    public String userId;
    public String campus;
    public ArrayList<ChildItem> childItems = new ArrayList<>();
    public ArrayList<String> titles;
    public ArrayList<ChildItem> contents;
    public ArrayList<ContentType> types;

    public ArrayList<String> getTitles() {
        return titles;
    }

    /** The first section with this name, or null. */
    public ChildItem getChild(String title) {
        for (ChildItem child : childItems) {
            if (child.name.equals(title)) return child;
        }
        return null;
    }
}
