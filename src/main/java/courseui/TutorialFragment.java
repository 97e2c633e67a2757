/*
 * Dialog fragment that inflates the tutorial layout, puts a title on its dialog and wires the
 * layout's close button to dismiss the dialog.
 */
package courseui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.jalroren.IOU.R;

/**
 * The course screen's tutorial, as a dialog.
 */
public final class TutorialFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the dialog attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_tutorial, container, false);
        // The title goes on the dialog window, so this relies on the fragment being shown as a
        // dialog.
        getDialog().setTitle("Tutorial");
        view.findViewById(R.id.buttonTutorialClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
