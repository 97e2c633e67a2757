/*
 * Opens a course-site page in an in-app WebView once a background login has succeeded. onCreate
 * sets up the WebView, the progress bars and pull-to-refresh, picks campusUrl from the "campus"
 * and "title" extras, then starts LoginTask. LoginTask clears session cookies and posts the stored
 * credentials to the campus login form with Apache HttpClient. It then copies the first returned
 * cookie into the WebView's CookieManager, and onPostExecute either loads campusUrl or shows an
 * error toast. The WebView stays hidden behind a spinner until a page finishes, and the back key
 * and menu items move through its history.
 */
package com.jalroren.IOU;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.courses.CredentialStore;
import app.moodle.MoodleClient;
import app.moodle.ResultCode;

import util.NetworkUtils;

import com.jalroren.ui.CustomSwipeRefreshLayout;
import com.jalroren.ui.ObservableWebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.ExecutionContext;

public class ActivityBrowser extends AppCompatActivity 
{
	public ObservableWebView webView;
	public ProgressBar progressBar, loadingProgressBar;
	public CustomSwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Kept so that a new error toast cancels one still showing instead of queuing behind it.
	 */
	public Toast toast;
	public Menu optionsMenu;
	/**
	 * Set in onCreate before LoginTask starts and read only by onPostExecute, so it is always
	 * filled by the time the page loads.
	 */
	public String campusUrl;
	
	@Override
	public final void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browser);
		
		webView = (ObservableWebView)findViewById(R.id.webView);
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Cookies must be accepted, or the session cookie that LoginTask copies into this manager
		// would never be sent with page requests.
		CookieManager.getInstance().setAcceptCookie(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		progressBar = (ProgressBar)findViewById(R.id.progressbarBrowser);
		loadingProgressBar = (ProgressBar)findViewById(R.id.progressBarBrowserLoading);
		// The maximum matches the 0–100 range that WebChromeClient reports in onProgressChanged.
		progressBar.setMax(100);
		
		swipeRefreshLayout = (CustomSwipeRefreshLayout) findViewById(R.id.swipeRefreshLayoutBrowser);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() 
		{
			@Override
			public void onRefresh() 
			{
				webView.reload();
			}
		});

		// Pull-to-refresh is only allowed while the page is scrolled to the top
		webView.setOnScrollChangedCallback(new ObservableWebView.OnScrollChangedListener()
		{
			@Override
			public void onScrollChanged(int pos) 
			{
				if (pos == 0)
				{
					swipeRefreshLayout.setEnabled(true);
				} else 
				{
					swipeRefreshLayout.setEnabled(false);
				}
			}
		});

		// The suffix is appended with no separator, so a user agent ending in "Safari/537.36"
		// becomes "Safari/537.36android-app".
		webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString()+"android-app");
		webView.setWebChromeClient(new ProgressChromeClient());		
		webView.setWebViewClient(new WebViewClient()
		{

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) 
			{
				// Loading every link in this same view and returning true keeps all navigation
				// inside the app rather than handing links to another browser.
				view.loadUrl(url);
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) 
			{
				// Runs after every page, so the first finished load reveals the WebView hidden in
				// onCreate; later loads only hide the progress bar again.
				progressBar.setVisibility(View.INVISIBLE);
				loadingProgressBar.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				showErrorToast(ActivityBrowser.this);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}			    
		});
		
		Intent intent = this.getIntent();
		// Both extras are required, because calling contentEquals on a null campus or title throws
		// a NullPointerException.
		String pageName = intent.getStringExtra("title");
		String campus = intent.getStringExtra("campus");
		
		//Reset view
		webView.clearHistory();
		webView.clearCache(true);
		loadingProgressBar.setVisibility(View.VISIBLE);
		webView.setVisibility(View.INVISIBLE);
		progressBar.setProgress(0);
		
		//Set the URL to load
		boolean isDegreeCampus = campus.contentEquals("Degree");
		boolean isNews = pageName.contentEquals("News");
		// For example, campus "Degree" with title "News" gives the campus root, a non-Degree
		// campus with "News" gives the opencampus forum view, and any other title gives that
		// site's "my/" page; the match is case-sensitive.
		campusUrl = isDegreeCampus ? (isNews ? "https://school.example/campus/" : "https://school.example/campus/my/") : (isNews ? "https://school.example/opencampus/mod/forum/view.php?id=1" : "https://school.example/opencampus/my/");
		
		//Log in
		LoginTask loginTask = new LoginTask();
		// The login runs off the UI thread, and campusUrl is loaded only after the task reports
		// success.
		loginTask.execute(new LoginParams[]{new LoginParams(ActivityBrowser.this,campus)});

		setTitle(getIntent().getStringExtra("title"));
		
	}
	
	public static void showErrorToast(ActivityBrowser activity)
	{
		if (activity.toast != null)
		{
			activity.toast.cancel();
		}

		activity.toast = Toast.makeText(activity, "Error opening page!", Toast.LENGTH_LONG);
		activity.toast.show();		
	}
	
	@Override
	public final void onBackPressed() 
	{
	    if(webView.canGoBack())
	    {
	        webView.goBack();
	    } else 
	    {
	        super.onBackPressed(); // finishes activity
	    }
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.browser_options, menu);
		
		optionsMenu = menu;
		
		return true;
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) 
	{
        if (item.getItemId() == R.id.MenuItemBack) 
        {
    		if(webView.canGoBack())
    	    {
    	        webView.goBack();
    	    }
            return true;
        }
        
        if (item.getItemId() == R.id.MenuItemForward) 
        {
    		if(webView.canGoForward())
    	    {
    	        webView.goForward();
    	    }
            return true;
        }
        
        if (item.getItemId() == R.id.MenuExternal) 
        {
            // Before any page has loaded there is no address to hand on.
            if (webView.getUrl() != null)
            {
                Intent i = new Intent("android.intent.action.VIEW");
                i.setData(Uri.parse(webView.getUrl()));
                startActivity(i);
            }
            return true;
        }

        
        // Any item not matched above calls the activity's default back handling directly, skipping
        // the WebView history check in onBackPressed, so it leaves the screen.
        super.onBackPressed();
		return true;
	}
	
	public final class ProgressChromeClient extends WebChromeClient 
	{

		@Override
		public final void onProgressChanged(WebView view, int newProgress) 
		{
			// Any progress report ends the pull-to-refresh spinner started by a swipe.
			swipeRefreshLayout.setRefreshing(false);
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(newProgress);
			
			super.onProgressChanged(view, newProgress);
		}
		
	}

	/**
	 * A raw AsyncTask, so its parameters and result travel as Object and are cast back in each
	 * step.
	 */
	public final class LoginTask extends AsyncTask
	{
		public CookieManager cookieManager;
		
		@Override
		public final void onPreExecute()
		{
			CookieSyncManager.createInstance(ActivityBrowser.this);
			this.cookieManager = CookieManager.getInstance();
			// Drops the session cookies left by an earlier login, so only the cookie copied below
			// identifies the new session.
			cookieManager.removeSessionCookie();

			super.onPreExecute();
		}
		
		@Override
		public final Object doInBackground(Object[] p1)
		{
			// The cast succeeds because onCreate passes a LoginParams[] straight into the
			// Object... varargs, so that array itself arrives as p1.
			LoginParams[] params = (LoginParams[])p1;
			
			//Check for internet connection
			if(!NetworkUtils.isNetworkAvailable(ActivityBrowser.this))
			{
				// Returned before any request is built, so onPostExecute shows the same error
				// toast as for a failed login.
				return ResultCode.InternetNotAvailable;
			}
			
			DefaultHttpClient httpClient = new DefaultHttpClient();
			BasicHttpContext httpCtx = new BasicHttpContext();
			httpClient.getCookieStore().clear();

			httpClient.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.RFC_2109);

			HttpPost httpPost = new HttpPost(MoodleClient.address(params[0].loginUrl));

			// The code expects the array to hold the username at index 0 and the password at index
			// 1.
			String[] credentials = CredentialStore.getCredentials(params[0].context, params[0].campus);

		    List<NameValuePair> entries = new ArrayList<NameValuePair>(2);
		    entries.add(new BasicNameValuePair("username", credentials[0]));
		    entries.add(new BasicNameValuePair("password", credentials[1]));
			
			try
			{
				httpPost.setEntity(new UrlEncodedFormEntity(entries));
			}
			catch(UnsupportedEncodingException ex)
			{
				return ResultCode.UnsupportedEncodingException;
			}

			httpPost.setHeader("User-Agent", "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.8.1.6) Gecko/20061201 Firefox/2.0.0.6 (Ubuntu-feisty)");
			httpPost.setHeader("Accept", "text/html,application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");
			httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
			
			try
			{
				// The response body is never read; success depends on a cookie and on where the
				// request ended.
				httpClient.execute(httpPost, httpCtx);
			}
			catch(ClientProtocolException ex)
			{
				return ResultCode.ClientProtocolException;
			}
			catch(IOException ex)
			{
				return ResultCode.IOException;
			}
			finally
			{
				// The cookie store outlives the connections, which close here.
				httpClient.getConnectionManager().shutdown();
			}
			
			// A right login is redirected away from the login page; a wrong one gets the login page
			// back, with a session cookie all the same. Only the first cookie is copied, rebuilt in
			// Set-Cookie form with its own path and domain.
			HttpUriRequest lastRequest = (HttpUriRequest)httpCtx.getAttribute(ExecutionContext.HTTP_REQUEST);
			// For example, a post to /campus/login/index.php that ends on /campus/my/ counts as a
			// success, while one that ends back on /campus/login/index.php falls through to
			// NoCookie.
			if(httpClient.getCookieStore().getCookies().size() > 0 && !lastRequest.getURI().getPath().equals(httpPost.getURI().getPath()))
			{
				Cookie firstCookie = httpClient.getCookieStore().getCookies().get(0);
				String cookieString = firstCookie.getName() + "=" + firstCookie.getValue() + 
						"; path=" + firstCookie.getPath() + "; domain=" + firstCookie.getDomain();
				// The cookie is stored against the login address, so the WebView sends it to that
				// host when campusUrl loads.
				cookieManager.setCookie(MoodleClient.address(params[0].loginUrl), cookieString);

				// Pushes the cookie to the WebView's cookie storage before onPostExecute loads the
				// page that needs it.
				CookieSyncManager.getInstance().sync();
				return ResultCode.Successful;
			}

			// Returned both when no cookie arrived and when the request ended on the login page.
			return ResultCode.NoCookie;
		}

		@Override
		public final void onPostExecute(Object p1)
		{
			ResultCode loginResult = (ResultCode)p1;
			
			if(loginResult == ResultCode.Successful)
			{
				webView.loadUrl("about:blank");
				webView.loadUrl(MoodleClient.address(campusUrl));
				//Logged in
			}
			else
			{
				//Something didn't work, catch the error
				showErrorToast(ActivityBrowser.this);
			}
			
			super.onPostExecute(loginResult);
		}
	}

	/**
	 * A non-static inner class, so each instance needs an enclosing ActivityBrowser, as in
	 * onCreate.
	 */
	public final class LoginParams
	{
		public LoginParams(Context context, String campus)
		{
			this.context = context;
			this.campus = campus;
			// The field initializer runs before this body, so this line replaces the Degree URL
			// for every other campus; a null campus throws here.
			if (!"Degree".contentEquals(campus)) loginUrl = "https://school.example/opencampus/login/index.php";
		}
		
		/**
		 * Used only to look up the stored credentials for the campus.
		 */
		public Context context;
		/**
		 * Degree posts to its site's login form and any other campus to the opencampus one, as the
		 * course screen's browser does; campus also selects which stored credentials are sent.
		 */
		public String loginUrl = "https://school.example/campus/login/index.php";
		public String campus;
	}
}
