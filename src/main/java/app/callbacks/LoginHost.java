/*
 * Callback telling a login dialog's host activity that a login succeeded.
 */
package app.callbacks;

/**
 * An activity showing LoginDialogFragment; told when a login succeeded.
 */
public interface LoginHost {
    void onLoginSuccess();
}
