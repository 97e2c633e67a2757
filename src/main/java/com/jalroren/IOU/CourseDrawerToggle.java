package com.jalroren.IOU;

import android.app.Activity;

import androidx.drawerlayout.widget.DrawerLayout;

import f.b_2;

public final class CourseDrawerToggle extends b_2 {

    public CourseDrawerToggle(Activity activity, DrawerLayout
            drawerLayout) {
        super(activity, drawerLayout);
    }
	@Override
	public final void a() {
		// a() passes 1.0 and b() passes 0; a.a runs only while e is true.
		f(1.0f);
		if (e) {
			a.a(g);
		}
	}
	
	@Override
	public final void b() {
		f(.0f);
		if (e) {
			a.a(f);
		}
	}

}
