/*
 * Builds one slide page from its arguments: a background color, a screenshot chosen by position,
 * and two text lines for a course name and a campus name. Without arguments the layout background
 * stays, no screenshot is set, and both texts are set from fields that are still null.
 */
package app.player;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.jalroren.IOU.R;

public class SlideFragment extends Fragment {

    public String title, campusName;
    public RelativeLayout slideLayout;
    public ImageView screenshotView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle h = getArguments();
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.slide, container, false);
        slideLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutSlide);
        screenshotView = (ImageView) rootView.findViewById(R.id.imageViewScreenshot);

        if (h != null) {
            title = h.getString("coursename");
            campusName = h.getString("CampusName");

            // Color.parseColor needs a string such as #RRGGBB or a known color name and throws
            // IllegalArgumentException otherwise.
            slideLayout.setBackgroundColor(Color.parseColor(h.getString("Color")));

            // Positions 0 to 5 pick screen1 to screen6 and any other value clears the image with
            // resource 0; a missing position reads as 0 and shows screen1.
            switch(h.getInt("position")) {
                case 0:
                    screenshotView.setImageResource(R.drawable.screen1);
                    break;
                case 1:
                    screenshotView.setImageResource(R.drawable.screen2);
                    break;
                case 2:
                    screenshotView.setImageResource(R.drawable.screen3);
                    break;
                case 3:
                    screenshotView.setImageResource(R.drawable.screen4);
                    break;
                case 4:
                    screenshotView.setImageResource(R.drawable.screen5);
                    break;
                case 5:
                    screenshotView.setImageResource(R.drawable.screen6);
                    break;
                default:
                    screenshotView.setImageResource(0);
                    break;
            }
        }

        TextView textViewCourseName = (TextView) rootView.findViewById(R.id.textViewHeader);
        textViewCourseName.setText(title);

        TextView campusNameTextView = (TextView) rootView.findViewById(R.id.textViewDescription);
        campusNameTextView.setText(campusName);

        return rootView;
    }
}
