// Stand-in for AndroidX DialogFragment (androidx.fragment:fragment): hands on to the framework's
// android.app.DialogFragment.
package androidx.fragment.app;

public class DialogFragment extends android.app.DialogFragment {

    public void show(FragmentManager manager, String tag) {
        show(manager.manager, tag);
    }
}
