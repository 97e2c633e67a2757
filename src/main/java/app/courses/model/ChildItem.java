/*
 * Mutable holder for one course section. CourseContentsParser.addItem sets its name, its 1-based
 * rank in append order and its type, then fills text and parts; the parser leaves url null, and
 * visible starts at 1.
 */
package app.courses.model;

import java.util.ArrayList;

/**
 * One section of a course: a module with files, a text, or a list of links.
 */
public final class ChildItem {
    public String name;
    public int rank;
    public int iouId;
    /** A text section's text, or a module's description (HTML), or null. */
    public String text;
    public String url;
    public ContentType type;
    public int visible = 1;
    public ArrayList<FileEntry> parts = new ArrayList<>();

    public ChildItem(String name, int rank, int iouId, String text, String url) {
        this.name = name;
        this.rank = rank;
        this.iouId = iouId;
        this.text = text;
        this.url = url;
    }
}
