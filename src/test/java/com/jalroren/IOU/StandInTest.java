package com.jalroren.IOU;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import app.courses.CourseDatabase;
import app.courses.LoginTask;
import app.courses.model.CourseRequest;
import moodle.stub.MoodleServer;

/** Runs each test against a fresh Moodle stand-in and a fresh app database. */
public abstract class StandInTest {
    MoodleServer server;

    @Before
    public void startServer() throws Exception {
        server = MoodleServer.start();
        System.setProperty("iou.server", server.address());
        CourseDatabase.instance = null;
    }

    @After
    public void stopServer() {
        System.clearProperty("iou.server");
        server.stop();
    }

    /** Logs in to Degree, or else to Diploma, as the login dialog does (request type 1). */
    static void logIn(String username, String password, boolean degree) {
        CourseRequest login = new CourseRequest();
        login.type = 1;
        login.credentials = new String[] {username, password};
        login.flags = new boolean[] {degree, !degree};
        new LoginTask(null, RuntimeEnvironment.getApplication()).doInBackground(login);
    }

    /** Runs the main looper until the condition holds, while background tasks talk to the stand-in. */
    static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            ShadowLooper.idleMainLooper();
            java.util.concurrent.locks.LockSupport.parkNanos(20_000_000);
        }
        ShadowLooper.idleMainLooper();
    }

    /** A finger moving from (x, y) to (toX, toY). */
    static void swipe(View view, float x, float y, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x + toX) / 2, (y + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
