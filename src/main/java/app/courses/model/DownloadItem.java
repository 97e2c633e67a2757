/*
 * Record of one queued download, linking the system download id to the file's name, course,
 * module, URL and type.
 */
package app.courses.model;

/**
 * One row of the downloads table; status as DownloadController.getDownloadStatus numbers it.
 */
public final class DownloadItem {
    public int id;
    /** The system DownloadManager's id. */
    public long longId;
    public int status;
    public String name;
    public String courseName;
    public String moduleName;
    public String url;
    public FileType type;
}
