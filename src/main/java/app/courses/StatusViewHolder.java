/*
 * Holds the views of one status panel and switches it between showing an error message and showing
 * a progress layout.
 */
package app.courses;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalroren.IOU.R;

public final class StatusViewHolder {
    public RelativeLayout root;
    public RelativeLayout noInternetLayout;
    public RelativeLayout progressLayout;
    public TextView errorText;
    public TextView progressText;
    public ProgressBar errorProgress;

    /**
     * Creates a new status view holder
     */
    public StatusViewHolder(RelativeLayout root) {
        // Each child is looked up once by id. If root's layout lacks one, that field is null and
        // the show methods throw.
        this.root = root;

        noInternetLayout = root.findViewById(R.id.relativeLayoutNoInternet);
        progressLayout = root.findViewById(R.id.relativeLayoutProgress);
        errorText = root.findViewById(R.id.textViewError);
        progressText = root.findViewById(R.id.textViewProgress);
        errorProgress = root.findViewById(R.id.progressBarError);
    }

    /**
     * Hides both sub-layouts and makes root visible, leaving errorProgress as it was.
     */
    public void showError(String error) {
        noInternetLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        root.setVisibility(View.VISIBLE);

        errorText.setText(error);
    }

    /**
     * Leaves root visibility and the error text untouched, so the progress layout shows only if
     * root is already visible.
     */
    public void showProgress() {
        errorProgress.setVisibility(View.GONE);
        noInternetLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
    }
}
