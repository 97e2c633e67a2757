// Stand-in for AndroidX FragmentManager (androidx.fragment:fragment): hands on to the framework's
// android.app.FragmentManager.
package androidx.fragment.app;

import android.app.FragmentTransaction;

public class FragmentManager {
    final android.app.FragmentManager manager;

    FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    public android.app.Fragment findFragmentById(int id) {
        return manager.findFragmentById(id);
    }

    public FragmentTransaction beginTransaction() {
        return manager.beginTransaction();
    }
}
