// Stand-in for AndroidX AppCompatActivity (androidx.appcompat:appcompat), which no registry here
// serves: the support action bar hands on to the framework's setActionBar/getActionBar.
package androidx.appcompat.app;

import android.app.ActionBar;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}
