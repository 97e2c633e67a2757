/*
 * Callbacks that file rows, the player and the PDF fragment use to have the course screen open
 * items, move or close the player, and lend its refresh layout.
 */
package app.callbacks;

import com.jalroren.ui.CustomSwipeRefreshLayout;

import app.courses.model.FileType;

/**
 * The course screen, as the file rows, the player and the PDF fragment reach it.
 */
public interface FileActionHandler {
    void openItem(String url, String name, String extension, String courseName, String moduleName, String campus, FileType type);

    void setPageUrl(String url);

    void onPlayerClosed();

    void setPlayerAbove(boolean above);

    CustomSwipeRefreshLayout getSwipeLayout();

    boolean isSwipeEnabled();
}
