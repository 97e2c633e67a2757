/*
 * Resolves download paths of the form external storage/IOU/campus/course/module/file, checks
 * whether such files exist, and prepares a path for a new download. Every shown path method first
 * confirms that the canonical path stays inside the IOU folder. Pieces that resolve outside it are
 * rejected or reported as absent.
 */
package app.courses;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public final class FileStorage {
    public static ArrayList<String> pendingFiles = new ArrayList<>();
    public static String[] cachedPaths;
    public static String[] cachedNames;
    public static Context appContext;

    /**
     * Checks whether a downloaded file exists.
     *
     * @param fileName The name of the file.
     * @param courseName The course containing the file.
     * @param moduleName The module containing the file.
     * @param campus The campus the course belongs to.
     * @return true if the file exists.
     */
    public static boolean fileExists(String fileName, String courseName, String moduleName, String campus) {
        // For example, campus "Main", course "Math", module "Week1" and file "a.pdf" give
        // .../IOU/Main/Math/Week1/a.pdf. A path outside IOU counts as not existing.
        File file = new File(Environment
                .getExternalStorageDirectory() + "/IOU/" + campus + "/" + courseName + "/" + moduleName + "/" + fileName);
        return isInsideBase(file) && file.exists();
    }

    private static boolean isInsideBase(File file) {
        try {
            String base = new File(Environment.getExternalStorageDirectory(), "IOU").getCanonicalPath();
            return file.getCanonicalPath().startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Throws IllegalArgumentException for a path outside IOU, creates missing parent folders, and
     * deletes any file already at the path, so the returned File names an empty slot for the
     * download.
     */
    public static File getDownloadFile(String fileName, String campus, String courseName, String moduleName) {

        File file = new File(Environment
                .getExternalStorageDirectory() + "/IOU/" + campus + "/" + courseName + "/" + moduleName + "/" + fileName);
        if (!isInsideBase(file)) {
            throw new IllegalArgumentException("Invalid download path");
        }
        if (!file.getAbsoluteFile().exists()) {
            file.getParentFile().mkdirs();
        }
        file.exists();
        if (file.exists()) {
            file.delete();
        }
        return file;
    }

    /**
     * Uses the same path and check as fileExists, but returns the path string when the file exists
     * and null otherwise.
     */
    public final String findFile(String fileName, String courseName, String moduleName, String campus) {
        String path = Environment
                .getExternalStorageDirectory() + "/IOU/" + campus + "/" + courseName + "/" + moduleName + "/" + fileName;
        File file = new File(path);
        if (isInsideBase(file) && file.exists()) return path;
        return null;
    }
}
