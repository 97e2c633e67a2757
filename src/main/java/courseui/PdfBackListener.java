/*
 * Button listener that forwards each click to closePdf on the ActivityCourse given to its
 * constructor.
 */
package courseui;

import android.view.View;

import com.jalroren.IOU.ActivityCourse;

/**
 * The header's back while a PDF is open: closes it.
 */
public final class PdfBackListener implements View.OnClickListener {
    public final ActivityCourse activity;

    public PdfBackListener(ActivityCourse activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.closePdf();
    }
}
