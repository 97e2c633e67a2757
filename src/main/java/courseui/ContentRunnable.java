package courseui;

import app.moodle.ServiceResult;
import app.player.ContentFragment;

/**
 * Shows a loaded course's modules in the content fragment; run on the UI thread.
 */
public final class ContentRunnable implements Runnable {
    public final ContentFragment fragment;
    public final ServiceResult result;
    /** The load mode, 3 or 4, that gave the result. */
    public final int mode;

    public ContentRunnable(ContentFragment fragment, ServiceResult result, int mode) {
        this.fragment = fragment;
        this.result = result;
        this.mode = mode;
    }

    @Override
    public void run() {
        fragment.showContents(result.error);
    }
}
