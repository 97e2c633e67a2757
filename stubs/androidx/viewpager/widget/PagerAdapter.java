// Stand-in for AndroidX PagerAdapter (androidx.viewpager:viewpager), which no registry here serves.
package androidx.viewpager.widget;

import android.view.ViewGroup;

public abstract class PagerAdapter {

    public abstract int getCount();

    public abstract Object instantiateItem(ViewGroup container, int position);
}
