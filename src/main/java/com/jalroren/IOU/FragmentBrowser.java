/*
 * Hosts an in-app WebView for course pages and can first sign in by replaying stored credentials.
 * LoginTask posts the username and password with a separate HTTP client. It treats a redirect that
 * leaves a cookie as success and copies that cookie into the WebView's cookie manager, then loads
 * the fragment's url field. Page events go to the host activity through BrowserListener: load
 * errors, controls to show, and links to copy. A chrome client drives the progress bar, and the
 * scroll position decides whether swipe-to-refresh is on.
 */
package com.jalroren.IOU;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.courses.CredentialStore;
import util.NetworkUtils;
import app.moodle.MoodleClient;
import app.moodle.ResultCode;
import app.callbacks.BrowserListener;

import com.jalroren.ui.CustomSwipeRefreshLayout;
import com.jalroren.ui.ObservableWebView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.ExecutionContext;

public class FragmentBrowser extends Fragment {
    public String url;
    public ProgressBar progressBar, loadingProgressBar;
    public FragmentActivity activity;
    public ObservableWebView webView;
    public CustomSwipeRefreshLayout swipeRefreshLayout;
    public BrowserListener browserListener;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_browser, container, false);
        webView = (ObservableWebView) view.findViewById(R.id.webView);
        // The host activity must implement BrowserListener, or this cast throws
        // ClassCastException.
        browserListener = (BrowserListener) getActivity();
        activity = requireActivity();
        CookieManager.getInstance().setAcceptCookie(true);
        webView.getSettings().setJavaScriptEnabled(false);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        progressBar = view.findViewById(R.id.progressbarBrowser);
        loadingProgressBar = view.findViewById(R.id.progressBarBrowserLoading);
        progressBar.setMax(100);
        final WebSettings webSettings = webView.getSettings();
        final String ua = webSettings.getUserAgentString();
        // The marker is appended straight onto the default agent string, with no separating space.
        webSettings.setUserAgentString(ua + "android-app");

        webView.setOnScrollChangedCallback(new ObservableWebView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int scrollY) {
                // Swipe-to-refresh is enabled only when the page is scrolled to the very top, so
                // pulling down mid-page scrolls the page instead.
                swipeRefreshLayout.setEnabled(scrollY == 0);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // A finished load hides both progress bars, reveals the WebView and asks the host
                // to show its browser controls.
                progressBar.setVisibility(View.INVISIBLE);
                loadingProgressBar.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                browserListener.showBrowserControls();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                // Handle the error
                if (browserListener != null) {

                    ResultCode                               err;
                    // WebView error codes are mapped to ResultCode values. Any code not listed,
                    // such as ERROR_HOST_LOOKUP, becomes Other.
                    switch (errorCode) {
                        case WebViewClient.ERROR_CONNECT:                    err = ResultCode.ErrorConnect;                 break;
                        case WebViewClient.ERROR_TIMEOUT:                    err = ResultCode.ConnectionTimeOut;            break;
                        case WebViewClient.ERROR_IO:                         err = ResultCode.IOException;                  break;
                        default:                                             err = ResultCode.Other;
                    }

                    browserListener.onLoadError(err, description);
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Matching links are not loaded. The listener gets them to copy, and returning
                // true stops the WebView from handling them.
                if (url.contains("live.wiziq.com")) {
                    browserListener.copyWiziqLink(url);
                    return true;
                }
                // Every other link is loaded in this same WebView, so navigation stays inside the
                // fragment.
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new BrowserChromeClient());
        return view;
    }

    public final class BrowserChromeClient extends WebChromeClient {
        /**
         * Each progress step stops the refresh spinner and shows the bar; onPageFinished hides the
         * bar again.
         */
        public void onProgressChanged(WebView view, int newProgress) {
            swipeRefreshLayout.setRefreshing(false);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }
    }


    /**
     * Signs in over plain HTTP and hands the session to the WebView. onPreExecute runs on the main
     * thread and clears session cookies. doInBackground posts the stored credentials and, on
     * success, copies one cookie across. onPostExecute then loads the page or reports the
     * ResultCode through the listener.
     */
    public final class LoginTask extends AsyncTask<LoginParams, String, ResultCode> {
        public CookieManager cookieManager;

        /**
         * Only the first parameter is read.
         */
        public ResultCode doInBackground(LoginParams... path) {
            ResultCode       result;

            // With no network, no request is made and InternetNotAvailable is returned.
            if (!NetworkUtils.isNetworkAvailable(activity)) {
                result = ResultCode.InternetNotAvailable;
            } else {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpost = new HttpPost(MoodleClient.address(path[0].url));
                BasicHttpContext localContext = new BasicHttpContext();
                String userName, userPassword;
                // Clearing the store means any cookie found after the request came from this
                // login.
                httpClient.getCookieStore().clear();
                httpClient.getParams().setParameter(ClientPNames.COOKIE_POLICY, org.apache.http.client.params.CookiePolicy.RFC_2109);

                // The credential array holds the user name at index 0 and the password at index 1
                // for the given account.
                String[] cred = CredentialStore.getCredentials(path[0].context, path[0].account);
                userName = cred[0]; userPassword = cred[1];

                List<NameValuePair> nameValuePairs = new ArrayList<>(2);
                nameValuePairs.add(new BasicNameValuePair("username", userName));
                nameValuePairs.add(new BasicNameValuePair("password", userPassword));

                try {
                    httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                } catch (UnsupportedEncodingException e) {
                    return ResultCode.UnsupportedEncodingException;
                }

                // Fixed desktop browser headers are sent instead of the client's default ones.
                httpost.setHeader("User-Agent", "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.8.1.6) Gecko/20061201 Firefox/2.0.0.6 (Ubuntu-feisty)");
                httpost.setHeader("Accept", "text/html,application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");
                httpost.setHeader("Content-Type", "application/x-www-form-urlencoded");

                try {
                    // The response body is not examined. Success below depends on a cookie and on
                    // where the request ended.
                    httpClient.execute(httpost, localContext);
                } catch (ClientProtocolException e) {
                    return ResultCode.ClientProtocolException;
                } catch (IOException e) {
                    return ResultCode.IOException;
                } finally {
                    // The cookie store outlives the connections, which close here.
                    httpClient.getConnectionManager().shutdown();
                }


                // A right login is redirected away from the login page; a wrong one gets the login
                // page back, with a session cookie all the same.
                HttpUriRequest lastRequest = (HttpUriRequest) localContext.getAttribute(ExecutionContext.HTTP_REQUEST);
                // Success needs at least one cookie and a last request path that differs from the
                // posted one. For example, posting to /login and ending at /home succeeds, while
                // ending back at /login yields NoCookie.
                if (httpClient.getCookieStore().getCookies().size() > 0 && !lastRequest.getURI().getPath().equals(httpost.getURI().getPath())) {
                    List<Cookie> cookies = httpClient.getCookieStore().getCookies();
                    // Only the first cookie is copied, written as a Set-Cookie style string with
                    // its path and domain.
                    String cookieString = cookies.get(0).getName() + "=" +
                            cookies.get(0).getValue() +
                            "; path=" + cookies.get(0).getPath() +
                            "; domain=" + cookies.get(0).getDomain();
                    cookieManager.setCookie(MoodleClient.address(path[0].url), cookieString);
                    // The sync pushes the cookie to the WebView's store before onPostExecute loads
                    // the page.
                    CookieSyncManager.getInstance().sync();
                    result = ResultCode.Successful;
                } else {
                    result = ResultCode.NoCookie;
                }

            }

            return result;
        }

        @Override
        public void onPostExecute(ResultCode result) {

            if (result == ResultCode.Successful) {
                // On success, about:blank is loaded first and then the fragment's url field, not
                // the task's parameter, so that field must be set before the task runs.
                webView.loadUrl("about:blank");
                webView.loadUrl(url);
            } else {
                browserListener.onLoadError(result, "There was an error opening the page!");
            }
            super.onPostExecute(result);
        }

        @Override
        public void onPreExecute() {
            // This runs on the main thread before doInBackground, so old session cookies are gone
            // before the new one is copied in.
            CookieSyncManager.createInstance(activity);
            cookieManager = CookieManager.getInstance();
            cookieManager.removeSessionCookie();
            super.onPreExecute();
        }
    }

    /**
     * LoginParams is an inner class that is not static, so it can only be created through a
     * FragmentBrowser instance.
     */
    public final class LoginParams {
        public String url;
        public Context context;
        public String account;

        public LoginParams(String url, Context context, String account) {
            this.url = url;
            this.context = context;
            this.account = account;
        }
    }
}
