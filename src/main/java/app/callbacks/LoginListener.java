/*
 * Callback through which a finished LoginTask hands back its ServiceResult.
 */
package app.callbacks;

import app.moodle.ServiceResult;

/**
 * Gets the result of a LoginTask.
 */
public interface LoginListener {
    void onResult(ServiceResult result);
}
