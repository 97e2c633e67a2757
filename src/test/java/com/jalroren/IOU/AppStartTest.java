/*
 * Launches the splash activity through its full lifecycle with the stub server from StandInTest.
 * It prints every visible, non-empty text on the window and checks that the header shows the first
 * entry of the Headings array.
 */
package com.jalroren.IOU;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as a phone would, from its launcher activity, with the Moodle stand-in running,
 * and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends StandInTest {

    @Test
    public void launcherShowsTheIntroFirstPage() {
        // setup() runs create, start and resume; idling afterwards lets posted work finish before
        // the screen is read.
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        ShadowLooper.idleMainLooper();
        StringBuilder screen = new StringBuilder();
        print(splash.getWindow().getDecorView(), screen);
        System.out.println("Screen of " + splash.getClass().getSimpleName() + ":\n" + screen);
        String heading = splash.getResources().getStringArray(R.array.Headings)[0];
        assertEquals(heading, ((TextView) splash.findViewById(R.id.textViewHeader)).getText().toString());
        assertTrue(screen.toString().contains(heading));
    }

    static void print(View view, StringBuilder out) {
        // Depth-first walk: a hidden view cuts off its whole subtree, and each visible TextView
        // with text adds an indented line, so lines follow child order.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
