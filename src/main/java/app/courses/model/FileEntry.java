/*
 * One file or link in a section, built by CourseContentsParser.entry; iouId is its module's id.
 */
package app.courses.model;

/**
 * One file or link of a course section.
 */
public final class FileEntry {
    public String name;
    public String url;
    public FileType type;
    /** The type's text without dots, e.g. "mp3". */
    public String typeName;
    public int iouId;
}
