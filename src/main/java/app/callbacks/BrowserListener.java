/*
 * Callbacks a browser fragment makes to its course screen: show controls, report a load failure,
 * copy a link.
 */
package app.callbacks;

import app.moodle.ResultCode;

/**
 * The course screen, as its browser fragment reports to it.
 */
public interface BrowserListener {
    void showBrowserControls();

    void onLoadError(ResultCode result, String message);

    void copyWiziqLink(String link);
}
