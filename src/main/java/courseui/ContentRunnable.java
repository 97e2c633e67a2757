/*
 * Carries a load result to ContentFragment.showContents, to be run on the UI thread. result must
 * be non-null, hold a course, and reach a fragment whose view is already created.
 */
package courseui;

import app.moodle.ServiceResult;
import app.player.ContentFragment;

/**
 * Shows a loaded course's modules in the content fragment; run on the UI thread.
 */
public final class ContentRunnable implements Runnable {
    public final ContentFragment fragment;
    public final ServiceResult result;
    /** mode is the load mode, 3 or 4, that gave the result; both show alike. */
    public ContentRunnable(ContentFragment fragment, ServiceResult result, int mode) {
        this.fragment = fragment;
        this.result = result;
    }

    @Override
    public void run() {
        fragment.showContents(result.course);
    }
}
