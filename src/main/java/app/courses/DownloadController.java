/*
 * Bridges the Android DownloadManager and the course database's "downloads" table. It enqueues
 * files to paths under external storage and records each request's system id per campus, user,
 * course and module. It also reports, cancels, retries and deletes those downloads. The
 * constructor puts the DownloadManager and database in static fields, so the static
 * getDownloadStatus works only after one instance has been built, and each new instance replaces
 * them. Rows link to system downloads through the long_id column, and status codes 1 to 6 mean
 * completed, failed, running, paused, pending and not downloaded.
 */
package app.courses;

import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import app.courses.model.DownloadItem;

public final class DownloadController {
    public static DownloadManager downloadManager;
    public Context context;
    public FileStorage fileStorage;
    public static CourseDatabase database;
    public boolean ready = false;


    public DownloadController(Context context) {
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        this.context = context;
        database = CourseDatabase.getInstance(context);
        fileStorage = new FileStorage();
    }

    /**
     * Checks the download status of a particular file
     *
     * @param name the name of the file.
     * @return the download status.
     * 1 - Completed
     * 2 - Failed
     * 3 - Running
     * 4 - Paused
     * 5 - Pending
     * 6 - Not Downloaded
     */
    public static int getDownloadStatus(String name) {
        // Starts at 6 so that an unknown name, a missing system record or any exception reports
        // "not downloaded".
        int status = 6;

        try {
            // getDownloadId returns -1 when no row matches the name. If no instance has been built
            // yet, database is null and the resulting exception is swallowed, giving 6.
            long downloadId = database.getDownloadId(name);

            if (downloadId == -1) {
                return status;
            }

            DownloadManager.Query query = new DownloadManager.Query();
            // Filtering by one id yields at most one row, so the loop sets status once; a system
            // status outside the five handled leaves 6.
            query.setFilterById(downloadId);

            Cursor c = downloadManager.query(query);
            if (c.getCount() != 0) {
                c.moveToFirst();

                do {
                    int downloadStatus = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));

                    if (downloadStatus == DownloadManager.STATUS_FAILED) {
                        status = 2;
                    } else if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL) {
                        status = 1;
                    } else if (downloadStatus == DownloadManager.STATUS_RUNNING) {
                        status = 3;
                    } else if (downloadStatus == DownloadManager.STATUS_PAUSED) {
                        status = 4;
                    } else if (downloadStatus == DownloadManager.STATUS_PENDING){
                        status = 5;
                    }
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {}

        return status;
    }

    /**
     * Starts a download given the details
     *
     * @param title The title of the download.
     * @param description The description of the download.
     * @param name The name of the file.
     * @param url The file URL.
     * @param courseName The name of the course.
     * @param moduleName The name of the containing module.
     * @param Campus The campus the course belongs to.
     * @param id The user ID the download is recorded for.
     */
    public void enqueueDownload(String title, String description, String name, final String url,
                                 String courseName, String moduleName, final String Campus, final String id) throws IOException {
        // getDownloadFile builds the path, throws IllegalArgumentException if it leaves the IOU
        // folder, and deletes any file already at that path.
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        File file = FileStorage.getDownloadFile(name, Campus, courseName, moduleName);
        request.setDestinationUri(Uri.fromFile(file)).setTitle(title).setDescription(description).allowScanningByMediaScanner();
        // VISIBILITY_VISIBLE_NOTIFY_COMPLETED keeps the notification visible while running and
        // after completion.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED).allowScanningByMediaScanner();
        // The download is enqueued whether or not id is set. With a null id it runs but gets no
        // row, so getDownloads and the name-based lookups cannot find it.
        long reference = downloadManager.enqueue(request);
        if (id != null) {
            // Remove earlier records (and their downloads) of the same file before recording the new one
            Cursor cursor = database.database.query("downloads", database.downloadSummaryColumns,
                    "download_Campus=? AND name=? AND userid=? AND course_name=? AND module_name=?",
                    new String[]{Campus, name, id, courseName, moduleName}, null, null, null);
            DownloadManager manager = (DownloadManager) database.context.getSystemService(Context.DOWNLOAD_SERVICE);
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                do {
                    // The first pass deletes every matching row; later passes delete nothing but
                    // still remove each system download using column 0 of downloadSummaryColumns.
                    database.database.delete("downloads",
                            "download_Campus=? AND name=? AND userid=? AND course_name=? AND module_name=?",
                            new String[]{Campus, name, id, courseName, moduleName});
                    manager.remove(cursor.getInt(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
            // The new row starts with downloadcomplete 0 and stores the URL so that
            // notifyDownloading can enqueue it again. insertOrThrow raises SQLException if the
            // insert fails, after the download is already queued.
            ContentValues values = new ContentValues();
            values.put("long_id", String.valueOf(reference));
            values.put("name", name);
            values.put("downloadcomplete", String.valueOf(0));
            values.put("userid", id);
            values.put("module_name", moduleName);
            values.put("course_name", courseName);
            values.put("download_Campus", Campus);
            values.put("url", url);
            database.database.insertOrThrow("downloads", null, values);
        }
    }

    public void enqueueDownloads(boolean useMobileNetwork, String[] titles, String[] names, String[] urls, String courseName,
                         String[] moduleNames, final String Campus, String id) throws IOException {
        // titles drives the count, so names, urls and moduleNames must have at least as many
        // entries in the same order; references[i] holds the system id for entry i.
        long[] references = new long[titles.length];

        for (int i = 0; i < titles.length; i++) {
            Uri uri = Uri.parse(urls[i]);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            File file = FileStorage.getDownloadFile(names[i], Campus, courseName, moduleNames[i]);
            // Downloads are limited to Wi-Fi by default; mobile data is allowed beside it.
            request.setDestinationUri(Uri.fromFile(file)).setTitle(titles[i]).setDescription("").setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI).allowScanningByMediaScanner();
            if (useMobileNetwork) {
                // This second call replaces the Wi-Fi-only setting rather than adding to it, which
                // is why both network flags are passed.
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            }

            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED).allowScanningByMediaScanner();

            long reference = downloadManager.enqueue(request);

            references[i] = reference;
        }

        // Rows are written only after every request has been enqueued. Each row pairs
        // references[i] with names[i] and moduleNames[i], and older rows for the same file are
        // cleared first, as in enqueueDownload.
        if (id != null) {
            for (int i = 0; i < references.length; i++) {
                // Remove earlier records (and their downloads) of the same file before recording the new one
                Cursor cursor = database.database.query("downloads", database.downloadSummaryColumns,
                        "download_Campus=? AND name=? AND userid=? AND course_name=? AND module_name=?",
                        new String[]{Campus, names[i], id, courseName, moduleNames[i]}, null, null, null);
                DownloadManager manager = (DownloadManager) database.context.getSystemService(Context.DOWNLOAD_SERVICE);
                if (cursor.getCount() != 0) {
                    cursor.moveToFirst();
                    do {
                        database.database.delete("downloads",
                                "download_Campus=? AND name=? AND userid=? AND course_name=? AND module_name=?",
                                new String[]{Campus, names[i], id, courseName, moduleNames[i]});
                        manager.remove(cursor.getInt(0));
                    } while (cursor.moveToNext());
                }
                cursor.close();
                ContentValues values = new ContentValues();
                values.put("long_id", String.valueOf(references[i]));
                values.put("name", names[i]);
                values.put("downloadcomplete", String.valueOf(0));
                values.put("userid", id);
                values.put("module_name", moduleNames[i]);
                values.put("course_name", courseName);
                values.put("download_Campus", Campus);
                values.put("url", urls[i]);
                database.database.insertOrThrow("downloads", null, values);
            }
        }
    }
    /**
     * The lookup receives only the file name, so the match ignores campus, user, course and
     * module. A result of -1 means no row, and nothing happens. Otherwise the system download is
     * removed and every row with that long_id is deleted.
     */
    public void cancelDownload(String name) {
        long downloadId = database.getDownloadId(name);

        if (downloadId != -1) {
            ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).remove(downloadId);
            database.database.delete("downloads", "long_id=?", new String[]{String.valueOf(downloadId)});
        }
    }
    /**
     * reference is the row's _id in the downloads table, not the DownloadManager id. campus comes
     * from the caller and is used only to build the file path.
     */
    public void deleteDownload(int reference, String campus) {
        Cursor cursor = database.database.query("downloads", database.downloadColumns, "_id=?",
                new String[]{String.valueOf(reference)}, null, null, null);
        DownloadItem downloadItem;
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            database.database.delete("downloads", "_id=?", new String[]{String.valueOf(reference)});
            downloadItem = database.readDownloadFile(cursor);
        } else {
            downloadItem = null;
        }
        cursor.close();
        // An id with no row (for instance one replaced by a retry) has nothing left to delete.
        if (downloadItem == null) {
            return;
        }

        // A longId of -1 means no system download is linked. Otherwise the system download is
        // removed, and any other rows sharing that long_id go with it.
        if (downloadItem.longId != -1) {
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            downloadManager.remove(downloadItem.longId);

            database.database.delete("downloads", "long_id=?", new String[]{String.valueOf(downloadItem.longId)});
        }

        // The path mirrors FileStorage: external storage, IOU, campus, course, module and file
        // name. The file is deleted only if its canonical path lies under the IOU folder.
        File file = new File(Environment.getExternalStorageDirectory() + "/IOU/" + campus + "/"
                + downloadItem.courseName + "/" + downloadItem.moduleName + "/" + downloadItem.name);
        if (isInsideBase(file) && file.exists()) {
            file.delete();
        }
    }

    /**
     * getCanonicalPath resolves ".." segments and symbolic links before the prefix test. Appending
     * the separator makes the IOU folder itself and siblings such as IOU2 fail. For example, a
     * campus of "../x" resolves outside IOU and gives false, as does an IOException.
     */
    private static boolean isInsideBase(File file) {
        try {
            String base = new File(Environment.getExternalStorageDirectory(), "IOU").getCanonicalPath();
            return file.getCanonicalPath().startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Re-enqueues the file recorded in row reference, using its stored URL, name, course and
     * module. enqueueDownload then deletes rows matching the given campus and id with that name,
     * course and module, which can include this one. It inserts a new row when id is non-null. A
     * missing row does nothing.
     */
    public void notifyDownloading(int reference, String campus, String id) throws IOException {
        Cursor cursor = database.database.query("downloads", database.downloadColumns, "_id=?",
                new String[]{String.valueOf(reference)}, null, null, null);
        DownloadItem downloadItem;
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            downloadItem = database.readDownloadFile(cursor);
        } else {
            downloadItem = null;
        }
        cursor.close();

        // These values stay null only when no row was found, and in that case the enqueue below is
        // skipped.
        String title = downloadItem != null? "Downloading " + downloadItem.name: null;
        String url = downloadItem != null? downloadItem.url: null;
        String name = downloadItem != null? downloadItem.name: null;
        String courseName = downloadItem != null? downloadItem.courseName: null;
        String moduleName = downloadItem != null? downloadItem.moduleName: null;

        if (downloadItem != null) {
            enqueueDownload(title, "Your file will be downloaded soon", name, url, courseName, moduleName, campus, id);
        }
    }
    /**
     * Lists every row for a campus and user, then asks DownloadManager about all of their ids in
     * one query and sets each item's status from the result.
     */
    public ArrayList<DownloadItem> getDownloads(String Campus, String id) {
        Cursor cursor = database.database.query("downloads", database.downloadColumns, "download_Campus=? AND userid=?",
                new String[]{Campus, id}, null, null, null);
        ArrayList<DownloadItem> downloadItems = new ArrayList<>();
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {
                downloadItems.add(database.readDownloadFile(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();

        long[] downloadIds = new long[downloadItems.size()];

        for (int i = 0; i < downloadItems.size(); i++) {
            downloadIds[i] = downloadItems.get(i).longId;
        }

        // When no rows match, no system query is made and the empty list is returned.
        if (downloadIds.length > 0) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadIds);

            Cursor c = downloadManager.query(query);
            // Maps each system id to its status so the items can be matched by longId; an id the
            // system does not report has no entry.
            HashMap<Long, Integer> downloadMap = new HashMap<>();
            if (c.getCount() != 0) {
                c.moveToFirst();

                do {
                    int downloadStatus = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    long id2 = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
                    downloadMap.put(id2, downloadStatus);
                } while (c.moveToNext());
            }
            c.close();

            for (DownloadItem downloadItem: downloadItems) {
                if (downloadItem != null) {
                    // Items without a map entry keep the status that readDownloadFile gave them.
                    Integer downloadStatus = downloadMap.get(downloadItem.longId);
                    if (downloadStatus != null) {
                        // For example, an item with longId 42 reported as STATUS_SUCCESSFUL gets
                        // status 1, and its row's downloadcomplete is set to 1, matched on long_id
                        // and campus. The other codes map as in getDownloadStatus, and anything
                        // else gives 6.
                        if (downloadStatus.equals(DownloadManager.STATUS_SUCCESSFUL)) {
                            // Mark the stored download as complete
                            if (id != null) {
                                ContentValues values = new ContentValues();
                                values.put("downloadcomplete", String.valueOf(1));
                                database.database.update("downloads", values, "long_id=? AND download_Campus=?",
                                        new String[]{String.valueOf(downloadItem.longId), Campus});
                            }
                            downloadItem.status = 1;
                        } else if (downloadStatus.equals(DownloadManager.STATUS_FAILED)) {
                            downloadItem.status = 2;
                        } else if (downloadStatus.equals(DownloadManager.STATUS_RUNNING)) {
                            downloadItem.status = 3;
                        } else if (downloadStatus.equals(DownloadManager.STATUS_PAUSED)) {
                            downloadItem.status = 4;
                        } else if (downloadStatus.equals(DownloadManager.STATUS_PENDING)) {
                            downloadItem.status = 5;
                        } else {
                            downloadItem.status = 6;
                        }
                    }
                }
            }
        }

        return downloadItems;
    }
}
