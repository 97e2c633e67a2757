/*
 * Tests of the launcher path. The splash pager and its indicator are checked, then the login
 * activity's dialog fragment logs in to a campus. A later splash launch goes to home when
 * credentials are stored, and to login when they are not. The static helpers open the login
 * dialog, fill and submit its form and check the next started activity; HomeTest uses them as
 * well.
 */
package com.jalroren.IOU;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.courses.CredentialStore;
import app.courses.LoginDialogFragment;

/** The launcher's intro, the login to a campus and the routing of later launches. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest extends StandInTest {

    @Test
    public void introThenDegreeLoginLandsOnHomeAndLaterLaunchSkipsBoth() {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        assertEquals("Welcome", text(splash.pager, R.id.textViewHeader));
        // Each swipe drags left from x 300 to 50, so two swipes move the pager from the first page
        // to the third, "Sections".
        swipe(splash.pager, 300, 100, 50, 100);
        swipe(splash.pager, 300, 100, 50, 100);
        waitFor(() -> text(splash.pager, R.id.textViewHeader).equals("Sections"));
        // There are seven indicator dots, and only the one at index 2, the current page, is black.
        for (int i = 0; i < 7; i++) {
            assertEquals(i == 2 ? Color.BLACK : Color.WHITE, ((ColorDrawable) splash.indicatorLayout.getChildAt(i).getBackground()).getColor());
        }
        assertEquals(Color.parseColor("#6A1B9A"), splash.getWindow().getStatusBarColor());

        splash.findViewById(R.id.buttonSplashStart).performClick();
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class, assertStarted(ActivityLogin.class, splash)).setup().get();
        // The username differs from the account by case and a trailing space, yet the login
        // succeeds and stores the Degree token.
        enter(openLoginDialog(login, login.findViewById(R.id.buttonLoginDegree)), "Student ", "secret");
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertStarted(ActivityHome.class, login);
        assertEquals("3f6d408f067d7255c5ec2bfee5cee4d5", CredentialStore.getToken(login, "Degree"));

        // With a token stored, a second splash launch goes straight to home.
        assertStarted(ActivityHome.class, Robolectric.buildActivity(ActivitySplash.class).setup().get());
    }

    @Test
    public void formErrorsStoredLoginsAndLaunchWithoutCredentials() {
        // Diploma credentials are stored first, so the Diploma button later goes straight to home.
        CredentialStore.saveCredentials(new String[] {"student", "secret"}, org.robolectric.RuntimeEnvironment.getApplication(), "Diploma");
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        View form = openLoginDialog(login, login.findViewById(R.id.buttonLoginDegree));
        // A blank username marks the field with the error drawable and leaves the status text
        // hidden.
        enter(form, "  ", "secret");
        assertEquals(R.drawable.edittext_error, shadowOf(((EditText) form.findViewById(R.id.editTextDialogUsername)).getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, form.findViewById(R.id.textViewLoginStatus).getVisibility());

        // A wrong password shows the error status, stores no token and leaves the button clickable
        // for another try.
        enter(form, "student", "wrong");
        waitFor(() -> text(form, R.id.textViewLoginStatus).startsWith("Invalid"));
        assertEquals("Invalid Username or Password", text(form, R.id.textViewLoginStatus));
        assertEquals(null, CredentialStore.getToken(login, "Degree"));
        assertTrue(form.findViewById(R.id.buttonLoginDialog).isClickable());

        // added into a layout rather than shown, it has no dialog and still builds its form
        LoginDialogFragment inLayout = new LoginDialogFragment();
        Bundle args = new Bundle();
        args.putString("Campus", "Degree");
        inLayout.setArguments(args);
        // commitNow attaches the fragment synchronously, so its view exists as soon as the call
        // returns.
        login.getFragmentManager().beginTransaction().add(android.R.id.content, inLayout).commitNow();
        assertNotNull(inLayout.getView().findViewById(R.id.buttonLoginDialog));

        // With Diploma credentials stored, the button still shows the dialog fragment, and home is
        // started.
        openLoginDialog(login, login.findViewById(R.id.buttonLoginDiploma));
        assertStarted(ActivityHome.class, login);
        // With the first run saved and no credentials left, the splash goes to login rather than
        // home.
        CredentialStore.saveFirstAppRun(login);
        CredentialStore.clearCredentials(login, "Diploma");
        assertStarted(ActivityLogin.class, Robolectric.buildActivity(ActivitySplash.class).setup().get());
    }

    static View openLoginDialog(Activity host, View button) {
        button.performClick();
        ShadowLooper.idleMainLooper();
        // The fragment is looked up by its tag; getShowsDialog confirms it was shown as a dialog
        // and not embedded in the layout.
        DialogFragment dialog = (DialogFragment) host.getFragmentManager().findFragmentByTag("LoginDialogFragment");
        assertTrue(dialog.getShowsDialog());
        return dialog.getView();
    }

    static void enter(View form, String username, String password) {
        ((EditText) form.findViewById(R.id.editTextDialogUsername)).setText(username);
        ((EditText) form.findViewById(R.id.editTextDialogPassword)).setText(password);
        // Submits whatever the two fields hold; any validation or network result shows in the same
        // form view.
        form.findViewById(R.id.buttonLoginDialog).performClick();
    }

    static Intent assertStarted(Class<?> screen, Activity from) {
        // getNextStartedActivity removes the intent it returns, so each call checks the next
        // activity in the order they were started.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }
}
