/*
 * Drawer toggle bound to the course screen's drawer, using the drawer's open and close labels; its
 * open and closed callbacks only call the base class.
 */
package com.jalroren.IOU;

import android.app.Activity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;

public final class CourseDrawerToggle extends ActionBarDrawerToggle {

    public CourseDrawerToggle(Activity activity, DrawerLayout
            drawerLayout) {
        super(activity, drawerLayout, R.string.drawer_open, R.string.drawer_close);
    }
	@Override
	public final void onDrawerOpened(View drawerView) {
		super.onDrawerOpened(drawerView);
	}
	
	@Override
	public final void onDrawerClosed(View drawerView) {
		super.onDrawerClosed(drawerView);
	}

}
