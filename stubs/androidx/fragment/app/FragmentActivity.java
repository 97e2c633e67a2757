// Stand-in for AndroidX FragmentActivity (androidx.fragment:fragment): a plain Activity whose
// support fragment manager hands on to the framework's fragment manager.
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }
}
