package app.callbacks;

/**
 * The home screen, as the host of DrawerAdapter's rows.
 */
public interface DialogListener {
}
