/*
 * Decides where the app goes at launch and shows the first-run intro. When the stored first-run
 * flag is 1, it starts the home screen if credentials are stored, or the login screen otherwise,
 * and then still builds the intro. The intro is a full-screen ViewPager whose pages are built from
 * three resource arrays: colours, headings and descriptions. One adapter both supplies the pages
 * and listens for page changes, which recolour the status bar and move the black indicator dot.
 * The Start button opens the login and closes the intro. The arrays are recycled in onDestroy, so
 * nothing may read them after that.
 */
package com.jalroren.IOU;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.courses.CredentialStore;
import app.player.SlideFragment;

public class ActivitySplash extends FragmentActivity {

    public ViewPager pager;
    public TypedArray colors,headings,descriptions;
    public SplashPagerAdapter adapter;
    public LinearLayout indicatorLayout;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // A stored credential set sends the user home, and any other user goes to the login. Each
        // start clears the back stack into a new task. Execution carries on after either start, so
        // the layout below is still set up.
        if (CredentialStore.getFirstAppRun(getApplicationContext()) == 1) {
            if (CredentialStore.hasCredentials(getApplicationContext())) {
                startActivity(new Intent(getApplicationContext(), ActivityHome.class)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                | Intent.FLAG_ACTIVITY_NEW_TASK)
                );
            } else {
                startActivity(new Intent(getApplicationContext(), ActivityLogin.class).addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TASK
                                | Intent.FLAG_ACTIVITY_NEW_TASK
                ));
                // Without credentials, the stored entries under the keys "Degree" and "Diploma"
                // are also cleared.
                CredentialStore.clearCredentials(this, "Degree");
                CredentialStore.clearCredentials(this, "Diploma");
            }
        }

        // The title feature must be requested before setContentView or the platform throws. The
        // fullscreen flag hides the status bar area while the intro shows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        RelativeLayout splashBackgroundLayout = findViewById(R.id.relativeLayoutSplashBackground);
        // All three arrays are read at the same page position, so headings and descriptions need
        // at least as many entries as colors, whose length sets the page count.
        colors = getResources().obtainTypedArray(R.array.BackgroundColors);
        headings = getResources().obtainTypedArray(R.array.Headings);
        descriptions = getResources().obtainTypedArray(R.array.Descriptions);
        indicatorLayout = findViewById(R.id.linearLayoutIndicator);

        pager = findViewById(R.id.pager);
        adapter = new SplashPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        // Setting the adapter does not report page 0 as selected, so the first indicator dot is
        // blackened by hand on the next line.
        pager.setOnPageChangeListener(adapter);
        indicatorLayout.getChildAt(0).setBackgroundColor(getResources()
                .getColor(android.R.color.black));

        // status bar takes the colour of the first page
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Entries are read as strings and parsed, so each must be a colour string that
        // Color.parseColor accepts; a malformed one throws IllegalArgumentException.
        getWindow().setStatusBarColor(Color.parseColor(colors.getString(0)));

        // Leaving the intro marks the first run as done and goes to the login.
        findViewById(R.id.buttonSplashStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CredentialStore.saveFirstAppRun(getApplicationContext());
                startActivity(new Intent(getApplicationContext(), ActivityLogin.class));
                // Finishing keeps the intro off the back stack, so Back from the login does not
                // return here.
                finish();
            }
        });
    }

    /** The pages read the arrays for as long as the screen lives; then they are handed back. */
    @Override
    public final void onDestroy() {
        colors.recycle();
        headings.recycle();
        descriptions.recycle();
        super.onDestroy();
    }

    public final class SplashPagerAdapter extends FragmentStatePagerAdapter implements
            ViewPager.OnPageChangeListener {

        public SplashPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final int getCount() {
            // Page count follows the colours array; for example, seven colours give pages 0 to 6.
            return colors.length();
        }

        /** One intro page: its heading, description, background colour and screenshot. */
        @Override
        public final Fragment getItem(int position) {
            // The slide reads its arguments under these keys, with the heading under "coursename"
            // and the description under "CampusName".
            Bundle args = new Bundle();
            args.putString("coursename", headings.getString(position));
            args.putString("CampusName", descriptions.getString(position));
            args.putString("Color", colors.getString(position));
            args.putInt("position", position);
            // A fresh fragment is built on every call because the state adapter may destroy and
            // recreate pages, so a page must be rebuilt from its position alone.
            SlideFragment slide = new SlideFragment();
            slide.setArguments(args);
            return slide;
        }

        @Override
        public final void onPageScrollStateChanged(int state) {

        }

        @Override
        public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public final void onPageSelected(int position) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The page at index 6 gets a fixed colour instead of its array entry; every other page
            // parses its own colour.
            if (position == 6)
                getWindow().setStatusBarColor(Color.parseColor("#D2527F"));
            else
                getWindow().setStatusBarColor(Color.parseColor(colors.getString(position)));

            // The first seven indicator children are reset to white before the selected one is
            // marked black, so indicatorLayout needs at least seven children. A position past its
            // last child makes getChildAt return null.
            for (int i = 0; i < 7; i++) {
                indicatorLayout.getChildAt(i).setBackgroundColor(getResources().getColor(android.R.color.white));
            }
            indicatorLayout.getChildAt(position).setBackgroundColor(getResources()
                    .getColor(android.R.color.black));
        }
    }

}
