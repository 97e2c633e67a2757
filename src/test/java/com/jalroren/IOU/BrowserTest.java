/*
 * Tests ActivityBrowser against the stub server. Credentials are saved for a campus, the activity
 * is built from an intent with a title and campus, and the test waits until the web view has
 * loaded. The page path depends on the title and campus, and a session cookie is expected after a
 * correct password. Further steps check that pull-to-refresh works only at the top, the back,
 * forward, external and home menu items, and the toast shown when the stored password fails.
 */
package com.jalroren.IOU;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.courses.CredentialStore;

/** ActivityBrowser as the home drawer opens it: a form login, its cookie, then the page. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest extends StandInTest {

    ActivityBrowser open(String title, String password) {
        // The saved password decides whether the browser's login succeeds, as the wrong-password
        // test shows.
        CredentialStore.saveCredentials(new String[] {"student", password}, RuntimeEnvironment.getApplication(), "Degree");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityBrowser.class)
                .putExtra("title", title).putExtra("campus", "Degree");
        return Robolectric.buildActivity(ActivityBrowser.class, intent).setup().get();
    }

    @Test
    public void newsLogsInSetsTheCookieAndLoadsThePageWhoseMenuDrivesTheWebView() {
        ActivityBrowser news = open("News", "secret");
        var web = shadowOf(news.webView);
        // The page loads only after a login that runs in the background, so the test polls instead
        // of reading the URL at once.
        waitFor(() -> web.getLastLoadedUrl() != null);
        assertEquals(server.address() + "/campus/", web.getLastLoadedUrl());
        assertTrue(CookieManager.getInstance().getCookie(server.address() + "/campus/").startsWith("MoodleSession="));

        // Scrolled down by 300, the swipe does not reload; back at the top, the same swipe reloads
        // once.
        news.webView.scrollTo(0, 300);
        swipe(news.swipeRefreshLayout, 50, 10, 50, 400);
        assertEquals(0, web.getReloadInvocations());
        news.webView.scrollTo(0, 0);
        swipe(news.swipeRefreshLayout, 50, 10, 50, 400);
        assertEquals(1, web.getReloadInvocations());

        // Two pushed history entries let Back return to a and Forward go to b.
        web.pushEntryToHistory("http://a.example/");
        web.pushEntryToHistory("http://b.example/");
        shadowOf(news).clickMenuItem(R.id.MenuItemBack);
        assertEquals("http://a.example/", news.webView.getUrl());
        shadowOf(news).clickMenuItem(R.id.MenuItemForward);
        assertEquals("http://b.example/", news.webView.getUrl());
        shadowOf(news).clickMenuItem(R.id.MenuExternal);
        // External starts a VIEW intent for the current page.
        Intent external = shadowOf(news).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("http://b.example/", external.getDataString());
        shadowOf(news).clickMenuItem(android.R.id.home);
        assertTrue(news.isFinishing());

        // The title My home maps to the my/ page instead of the campus front page.
        ActivityBrowser myHome = open("My home", "secret");
        waitFor(() -> shadowOf(myHome.webView).getLastLoadedUrl() != null);
        assertEquals(server.address() + "/campus/my/", shadowOf(myHome.webView).getLastLoadedUrl());
    }

    @Test
    public void diplomaPagesFromTheDrawerLogInOnTheDiplomaSite() {
        // The diploma login puts the drawer's pages under /opencampus/ instead of /campus/.
        logIn("mary", "letters", false);
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        String[] pages = {"/opencampus/my/", "/opencampus/mod/forum/view.php?id=1"};
        for (int i = 0; i < 2; i++) {
            // drawer rows 4 and 5 are My home and News
            home.drawerList.getAdapter().getView(4 + i, null, home.drawerList).performClick();
            // The browser is built from the intent the drawer actually started, so the test checks
            // what home sends.
            ActivityBrowser page = Robolectric.buildActivity(ActivityBrowser.class, shadowOf(home).getNextStartedActivity()).setup().get();
            waitFor(() -> shadowOf(page.webView).getLastLoadedUrl() != null);
            assertEquals(server.address() + pages[i], shadowOf(page.webView).getLastLoadedUrl());
        }
        assertTrue(CookieManager.getInstance().getCookie(server.address() + "/opencampus/").startsWith("MoodleSession="));
    }

    @Test
    public void aWrongStoredPasswordShowsTheErrorAndLoadsNothing() {
        ActivityBrowser browser = open("News", "wrong");
        // A failed login is reported by toast, and no URL is loaded.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Error opening page!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(browser.webView).getLastLoadedUrl());
        // with no page there is nothing to open elsewhere
        shadowOf(browser).clickMenuItem(R.id.MenuExternal);
        assertNull(shadowOf(browser).getNextStartedActivity());
    }
}
