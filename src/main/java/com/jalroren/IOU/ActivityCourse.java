/*
 * Shows one course. It loads the course data with a background task, fills a side drawer with the
 * course's sections and swaps several view containers (text, contents fragment, link grid, in-app
 * browser, PDF and player) to show what the user picks. onCreate wires the views and fragments and
 * starts a start-up load in mode 3. onResult then feeds each ServiceResult into applyContents and
 * onCourseLoaded in an order chosen by loadMode, and loadCourse starts later reloads in mode 4.
 * openContent and openItem route by ContentType and FileType ordinals, and resetViews hides the
 * containers before one is shown. Flags such as pdfOpen, browserActive, browserShown,
 * refreshPending and reloadOnReturn carry state between these paths and onBackPressed, and a
 * broadcast receiver keeps the player fragment in step with playback events.
 */
package com.jalroren.IOU;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import android.app.AlertDialog;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalroren.ui.CustomSwipeRefreshLayout;

import app.courses.model.ChildItem;
import app.courses.model.ContentType;
import app.courses.model.Course;
import app.courses.model.CourseRequest;
import app.courses.model.FileType;

import app.courses.CourseColors;
import app.courses.CredentialStore;
import app.courses.DownloadController;
import app.courses.DrawerMenuAdapter;
import app.courses.FileStorage;
import app.courses.LoginTask;
import app.courses.StatusViewHolder;
import app.courses.WebLinkAdapter;

import courseui.AudioToggleListener;
import courseui.CellularToggleListener;
import app.player.ContentFragment;
import courseui.ContentRunnable;
import courseui.DownloadAllListener;
import courseui.DownloadCancelListener;
import courseui.OtherToggleListener;
import courseui.PdfBackListener;
import courseui.PdfToggleListener;
import app.player.PlayerFragment;
import courseui.SlideInAnimation;
import courseui.SlideInListener;
import courseui.SlideOutAnimation;
import courseui.SlideOutListener;
import courseui.TutorialFragment;
import courseui.VideoToggleListener;
import courseui.VlcInstallClickListener;

import app.moodle.ResultCode;
import app.moodle.ServiceResult;

import app.callbacks.BrowserListener;
import app.callbacks.FileActionHandler;
import app.callbacks.LoginListener;

import enums.RequestTypes;

import java.io.File;
import java.util.Stack;

/**
 * Acts as file handler, login listener and browser listener for the fragments and tasks it
 * creates. Callbacks such as onResult, openItem, setPageUrl and onLoadError all act on this one
 * instance's public fields.
 */
public class ActivityCourse extends AppCompatActivity implements FileActionHandler,LoginListener,BrowserListener {

	public static final int ZERO = 0;
	
	/**
	 * Its null check gates several error toasts. onDestroy sets it to null, so callbacks that
	 * arrive later skip those toasts. It is cancelled before a fresh toast is made, but it is
	 * never shown itself.
	 */
	public Toast t;

    public CourseDrawerToggle mDrawerToggle;

    public ListView contentList;

    public String courseName;
    public String campusName;
    public String userid;
    public String token;
    
    public TextView emptyText;
    
    public Menu m;

    // 3 when loading on start, 4 when reloading
    public int loadMode;

    public ProgressBar mainProgressBar;

    /**
     * Contents fragment. It is created in onCreate with the course name, campus, user id and token
     * as arguments and receives load results through ContentRunnable.
     */
    public ContentFragment cf;
    
    public Toolbar toolbar;
    public RelativeLayout multiContainer;
    public RelativeLayout contentsContainer;
    public RelativeLayout browserContainer;
    public ScrollView textScroll;
    public TextView textView;
    
    public LinearLayout browserControls;

    public FragmentBrowser browserFragment;
    public FragmentPDF pdfFragment;

    public SlideOutAnimation sou;
    public SlideInAnimation sin;

	/**
	 * Set by the PDF branch of openItem and cleared by closePdf. While it is true,
	 * swipe-to-refresh stays off and back closes the PDF, unless the browser is showing.
	 */
	public Boolean pdfOpen=false;

	public RelativeLayout pdfContainer;

	public GridView gridView;

	public int courseId;

    /**
     * Index passed to CourseColors.getCourseColor and to the player as theme_no. It stays -1 when
     * the intent has no color extra, and then onPostCreate skips the recoloring.
     */
    public int courseColor=-1;
	public RelativeLayout playerContainer;

    public PlayerFragment video;

	public CustomSwipeRefreshLayout swipeRefresh;
	/**
	 * Sections shown before the current one. A drawer click pushes an entry and onBackPressed pops
	 * one, so back retraces the drawer choices.
	 */
	public Stack<NavEntry> navHistory;

    public LinearLayout backLayout;
    public ImageView headerImage;
	
	public DrawerLayout browserPluginLayout;

    public Course courseData;
    public int loadAttempts = 0;
    public int errorCount = 0;
    public RelativeLayout actionBarLayout;
	public ImageView browserForward;
	public ImageView browserBack;
	public TextView headerText;
	public TutorialFragment tutorial;
	public FileStorage fileStorage;
	
	/**
	 * Section on screen. applyContents renders it again after each load, and a drawer click pushes
	 * it onto navHistory before openContent replaces it.
	 */
	public ContentType currentType = ContentType.Content;
	public String currentTitle = "Content";
	
	/**
	 * Reused buffer for resolving the theme's action bar size in onConfigurationChanged.
	 */
	public TypedValue tv1 = new TypedValue();
	
	/**
	 * Set once the player fragment has been added, so the audio route in openItem does not add the
	 * same fragment again.
	 */
	public boolean playerAttached = false;
	
	/**
	 * Title and content type pair that openContent can replay when the user goes back.
	 */
	public final class NavEntry {
		public NavEntry(String title, ContentType type) {
			this.title = title;
			this.type = type;
		}
		public ContentType type;
		public String title;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // A first-run value of 0 starts the splash screen, but setup of this screen continues
        // below in either case.
        if(CredentialStore.getFirstAppRun(getApplicationContext())==0){
            Intent intent = new Intent(getApplicationContext(), ActivitySplash.class);
            startActivity(intent);
        }
		setContentView(R.layout.activity_course);

		t = new Toast(this);
		
		{
			Intent i = getIntent();
			Bundle extras = i.getExtras();
			courseId = extras.getInt("CourseID");
			token = extras.getString("Token");
			
			// A courseId of -1 starts the home screen, yet the rest of onCreate still runs and
			// loads with that id.
			if(courseId == -1)
			{
				Intent intent = new Intent(getApplicationContext(), ActivityHome.class);
				startActivity(intent);
			}
			courseName = extras.getString("CourseName");
            campusName=extras.getString("CampusParam");
            userid=extras.getString("UserId");
		}
		
		fileStorage=new FileStorage();
		tutorial=new TutorialFragment();
		
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(courseName);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		
		{
			// Without this extra, courseColor keeps -1 and no recoloring happens.
			if(getIntent().hasExtra("CourseColorParam"))
			{
				courseColor=getIntent().getIntExtra("CourseColorParam", -1);
			}
		}
		
		// Create the player fragment; it is attached below
		video = new PlayerFragment();
		// The player receives the course color index as its theme number.
		Bundle playerArgs = new Bundle(1);
		playerArgs.putInt("theme_no", courseColor);
		video.setArguments(playerArgs);

		{
			// The PDF fragment comes from the layout. The contents fragment is built here and
			// added to its container by a transaction further down.
			pdfFragment = (FragmentPDF)getSupportFragmentManager().findFragmentById(R.id.fragmentPdf);
			cf = new ContentFragment();
			Bundle contentArgs = new Bundle(4);
			contentArgs.putString("coursename", courseName);
			contentArgs.putString("CampusName", campusName);
			contentArgs.putString("userid", userid);
			contentArgs.putString("token", token);
			cf.setArguments(contentArgs);
		}
		
		{
            actionBarLayout =(RelativeLayout)findViewById(R.id.relativeLayoutActionBarCustom);
			backLayout =(LinearLayout)findViewById(R.id.linearLayoutBack);
            browserControls =(LinearLayout)findViewById(R.id.linearLayoutBrowserControls);
			headerImage =(ImageView)findViewById(R.id.imageViewActionBarType);

			browserBack =(ImageView)findViewById(R.id.imageViewBack);
			browserForward =(ImageView)findViewById(R.id.imageViewForward);
			// Steps the web view back through its own history only when there is an entry to go
			// to.
			browserBack.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(browserFragment.webView.canGoBack())
					{
						browserFragment.webView.goBack();
						browserFragment.webView.canGoBack();
					}
				}
			});
			// Steps forward the same way, only when the web view has a forward entry.
			browserForward.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(browserFragment.webView.canGoForward())
					{
						browserFragment.webView.goForward();
						browserFragment.webView.canGoForward();
					}
				}
			});

			headerText =(TextView)findViewById(R.id.textViewBackMaterial);
			pdfContainer=(RelativeLayout)findViewById(R.id.relativeLayoutFragmentPdf);

			multiContainer=(RelativeLayout)findViewById(R.id.relativeLayoutMultiPurpose);
			contentsContainer=(RelativeLayout)findViewById(R.id.relativeLayoutCourseContentsMain);
			browserContainer=(RelativeLayout)findViewById(R.id.relativeLayoutBrowser);
			textScroll=(ScrollView)findViewById(R.id.scrollViewText);
			textView = (TextView)findViewById(R.id.textViewText);
			
			// Makes links inside the HTML text set by openContent clickable.
			textView.setMovementMethod(LinkMovementMethod.getInstance());
		}

		browserPluginLayout=(DrawerLayout)findViewById(R.id.drawer_layout_home);
		// The toggle links the toolbar's home button to the drawer and is also registered below as
		// the drawer listener.
		mDrawerToggle=new CourseDrawerToggle(this, browserPluginLayout);
		// Posted to the view queue so syncState() runs after layout; onPostCreate calls it again.
		browserPluginLayout.post(new Runnable ()
			{
				public void run ()
				{
					mDrawerToggle.syncState();
				}

			});
		browserPluginLayout.setDrawerListener(mDrawerToggle);

		contentList = (ListView)findViewById(R.id.listView_left_drawer_home);

		gridView = (GridView)findViewById(R.id.gridViewMultiPurpose);
		gridView.setEmptyView(findViewById(R.id.textViewEmptyMultiPurpose));

		swipeRefresh = (CustomSwipeRefreshLayout)findViewById(R.id.swipeRefreshLayoutCourse);
		swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_dark,
				R.color.HTCSenseGreen, R.color.Yellow,
				android.R.color.holo_red_dark);
		// Pulling reloads the web page when the browser is active, switches swiping off when a PDF
		// is open, and otherwise reloads the whole course through loadCourse.
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (browserActive||pdfOpen) {
					if(!pdfOpen)
						browserFragment.webView.reload();
                    else if(pdfOpen){
                        swipeRefresh.setEnabled(false);
                        return;
                    }
					// Records that a browser reload is spinning, so resetViews and onBackPressed
					// know to stop the spinner.
					refreshPending = true;
				} else {
					loadCourse();
				}
			}
		});

		browserFragment=(FragmentBrowser)getSupportFragmentManager().findFragmentById(R.id.fragmentBrowser);
		// The browser fragment gets the shared refresh layout for its own use.
		browserFragment.swipeRefreshLayout = swipeRefresh;

		// At first the pull gesture is tied to the grid. ShowContainer moves it to whichever list
		// is shown.
		swipeRefresh.setAdapterView(gridView);

		RelativeLayout l = (RelativeLayout)findViewById(R.id.relativeLayoutMain);

		playerContainer=(RelativeLayout)findViewById(R.id.relativeLayoutPlayerContainer);
		
		{
			//Attach player fragment from the start.
			getSupportFragmentManager().beginTransaction().add(R.id.relativeLayoutPlayerContainer, video).commit();
		}

		{
			// The contents fragment goes into the main container. The player container stays
			// hidden until playback, a broadcast or onPostCreate shows it.
			getSupportFragmentManager().beginTransaction().add(R.id.relativeLayoutCourseContentsMain, cf).commit();
			
			playerContainer.setVisibility(View.GONE);
		}

		mainProgressBar = (ProgressBar)findViewById(R.id.progressBarMultiPurpose);

		// True because the player fragment was added in the transaction above.
		playerAttached=true;
		
		getActionBar();

        pdfContainer=(RelativeLayout) findViewById(R.id.relativeLayoutFragmentPdf);

		emptyText=(TextView) findViewById(R.id.textViewEmptyMultiPurpose);
		
		navHistory = new Stack<>();
		{
			ImageView i = (ImageView)findViewById(R.id.imageViewExternal);
			// Opens the current PDF or web page in another app. For a PDF, currentUrl is parsed as
			// a remote URL or, after setPageUrl, wrapped as a local file; any failure shows a wait
			// message.
			i.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(pdfOpen)
					{
						try
						{
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							intent.setDataAndType(isRemoteUrl ? Uri.parse(currentUrl) : Uri.fromFile(new File(currentUrl)), "application/pdf");
							startActivity(intent);
						} catch (Exception e)
						{
                            if(t != null)
							    Toast.makeText(ActivityCourse.this, "Wait for the pdf to open", Toast.LENGTH_LONG).show();
						}
					} else if(browserActive)
					{
						Intent i = new Intent("android.intent.action.VIEW");
						// Falls back to the URL stored on the browser fragment when the web view
						// has not reported one yet.
						i.setData(Uri.parse(browserFragment.webView.getUrl() == null ? browserFragment.url : browserFragment.webView.getUrl()));
						startActivity(i);
					}
				}
			});
		}

		{
			// Listens for seek, initializing and seeking actions from the player. onDestroy
			// unregisters this receiver.
			IntentFilter f = new IntentFilter("com.jalroren.com.action.seek");
			f.addAction("com.jalroren.action.player_intializing");
			f.addAction("com.jalroren.action.player_seeking");
			registerReceiver(receiver, f);
		}
		
		// Keeps the screen on while this screen is shown. onStart adds the flag again and onStop
		// clears it.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Slide animations are built once, with listeners that act on this activity.
        sin=new SlideInAnimation(this);
        sin.setAnimationListener(new SlideInListener(this));

        sou=new SlideOutAnimation(this);
        sou.setAnimationListener(new SlideOutListener(this));

        // With no stored credential for this campus, the user goes to login in a new task.
        // Otherwise the start-up load begins with a Course request.
        if (CredentialStore.getCredentials(this,campusName)[0] == null) {
			Intent i = new Intent( getApplicationContext(), ActivityLogin.class);            
			i.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
		} else {

			{
				swipeRefresh.setRefreshing(true);
				CourseRequest r = new CourseRequest();
				r.type = RequestTypes.Course.type;
				r.courseId = courseId;
				r.courseName = courseName;
                r.campusName=campusName;
				r.token = token;
                r.userId=userid;

				// Mode 3 marks the start-up load, which is the only mode where onResult also
				// accepts locally cached data.
				loadMode = 3;
				// An earlier task is cancelled and a new one created, since an AsyncTask instance
				// can be executed only once.
				if(loaderTask == null)
					loaderTask = new LoginTask(this, getApplicationContext());
				else
				{
					loaderTask.cancel(true);
					loaderTask = new LoginTask(this, getApplicationContext());
				}
				
				loaderTask.execute(r);
			}

		}
	}

	@Override
	public final void onPostCreate(Bundle savedInstanceState) {
		// Recolors the toolbar, the custom header and the status bar with the course color before
		// the drawer toggle syncs.
		if(courseColor != -1)
		{
			int color = CourseColors.getCourseColor(courseColor);
			toolbar.setBackgroundResource(color);
			actionBarLayout.setBackgroundResource(color);
			
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			this.getWindow().setStatusBarColor(getResources().getColor(color));
		}
		super.onPostCreate(savedInstanceState);
		mDrawerToggle.syncState();
		
		//Pass data to the player
		{
			// Arriving from a playback notification shows the player with the broadcast state and
			// hides the notification. fromPlayback later makes Up open the home screen.
			if(getIntent().hasExtra("PlaybackStatus"))
			{
                fromPlayback=true;
				playerContainer.setVisibility(View.VISIBLE);
				video.updateFromBroadcast(getIntent());
                sendBroadcast(new Intent("com.jalroren.com.action.hide_player_notification"));
			}
		}
		
		if(getIntent().hasExtra("fileType")){
			String fileType = getIntent().getStringExtra("fileType");

			if (fileType.contentEquals("audio")) {
				String url = getIntent().getStringExtra("filepath");
				String title = getIntent().getStringExtra("name");
				String courseName=getIntent().getStringExtra("module");
			} 
			else {
				// video
				String url = getIntent().getStringExtra("filepath");
				String title = getIntent().getStringExtra("name");
				String courseName = getIntent().getStringExtra("module");

			}

		}
	}
	
	/**
	 * Every action it receives first makes the player container visible. A seek action copies the
	 * position and duration into the seek bar and time labels and shows the pause image; missing
	 * extras read as 0.
	 */
	public BroadcastReceiver receiver=new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			playerContainer.setVisibility(View.VISIBLE);
			if(intent.getAction().equalsIgnoreCase("com.jalroren.com.action.seek"))
			{
				PlayerFragment player = video;
				int position = intent.getIntExtra("com.jalroren.com.data.full_current_duration", 0);
				int duration = intent.getIntExtra("com.jalroren.com.data.duration", 0);
				player.durationView.setText(player.formatTime(duration));
				player.seekBar.setMax(duration);
				player.seekBar.setProgress(position);
				player.timePresentView.setText(player.formatTime(position));
				player.hideLoading();
				player.audioImage.setVisibility(View.VISIBLE);
				player.audioImage.setImageResource(R.drawable.mediapause);
			} else if(intent.getAction().equalsIgnoreCase("com.jalroren.action.player_intializing"))
				video.updateFromBroadcast(intent);
			else if(intent.getAction().equalsIgnoreCase("com.jalroren.action.player_seeking"))
			{
				// While the player seeks, only its loading bar is shown.
				video.loadingBar.setVisibility(View.VISIBLE);
			}
		}
	};

    /**
     * Reuses one WebLinkAdapter across sections by swapping its links list. A click clears the
     * views for the section's type, hands the raw link URL to openItem as FileType.Url, and puts
     * the link name in the custom header, whose back returns to this section's title.
     */
    public final void showCourseItems(  ChildItem child,final String title)
    {
		if(courseListAdapter == null)
			courseListAdapter = new WebLinkAdapter(child.parts);
		else
		{
			courseListAdapter.links = child.parts;
			courseListAdapter.notifyDataSetChanged();
		}
		
		gridView.setVisibility(View.VISIBLE);
		gridView.setAdapter(courseListAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				resetViews(child.type);

                openItem(courseListAdapter.links.get(position).url,null,null,null,null,null,FileType.Url);
                String text=courseListAdapter.links.get(position).name;
                
                setHeader(text, child.type,null,title);
				
			}
        });
		
    }

    /**
     * Shows the tutorial the first time any course opens, rebuilds the drawer from the course's
     * titles and types, and passes the result and the current loadMode to the contents fragment.
     */
    public final void onCourseLoaded(Course courseData2, final ServiceResult result) {
    	
    	{
    		final int firstOpen = getSharedPreferences("com.jalroren.IOU.first_course_open",MODE_PRIVATE).getInt("com.jalroren.IOU.first_course_open",
                    0);
    		
    		if(firstOpen==0)
    		{
    			// first time a course is opened
    			showTutorial();
    			
                // commit writes the flag synchronously. From then on firstOpen reads 1 and the
                // tutorial only opens from the menu.
                SharedPreferences.Editor editor=getSharedPreferences("com.jalroren.IOU.first_course_open",MODE_PRIVATE).edit();
                editor.putInt("com.jalroren.IOU.first_course_open" , 1);
                editor.commit();
    		}
    		
    	}
    	
    	// The adapter is created once and afterwards only has its titles and items replaced.
    	if (contentListAdapter == null) {
    		contentListAdapter = new DrawerMenuAdapter(courseData2.getTitles(), courseData2.types);
    	} else
    	{
    		contentListAdapter.titles = courseData2.getTitles();
    		contentListAdapter.items = courseData2.types;
    	}
    	
    	//Finally set the adapter
    	contentList.setAdapter(contentListAdapter);
    	
    	// The current section is pushed before openContent replaces it, so back returns to it. The
    	// clicked row's title and type come from its view holder tag.
    	contentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    		@Override
    		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    			//Push to navigation history
    			navHistory.push(new NavEntry(currentTitle, currentType));
    			
                openContent(((DrawerMenuAdapter.DrawerViewHolder)view.getTag()).text, ((DrawerMenuAdapter.DrawerViewHolder)view.getTag()).item);

    			browserPluginLayout.closeDrawers();
    		}

    	});

    	ContentFragment fragment = cf;
    	int mode = loadMode;
    	// Skipped when getActivity() returns null. Otherwise the fragment gets the result and the mode on
    	// the UI thread.
    	if (fragment.getActivity() != null) {
    		fragment.getActivity().runOnUiThread(new ContentRunnable(fragment, result, mode));
    	}
    }

	/**
	 * Drawer adapter, kept across reloads so each load only swaps its data.
	 */
	public DrawerMenuAdapter contentListAdapter;
	public WebLinkAdapter courseListAdapter;

	/**
	 * True while the in-app browser is the visible content. openBrowser sets it, and resetViews
	 * and the header back clear it.
	 */
	public boolean browserActive = false;
	/**
	 * Set only by a browser pull-to-refresh and cleared where the spinner is stopped.
	 */
	public boolean refreshPending = false;
	/**
	 * Set when the screen was opened from a playback notification. Up then opens the home screen
	 * instead of the parent.
	 */
	public boolean fromPlayback=false;

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.course_options, menu);
        
        // Kept so other code can reach the inflated menu.
        this.m = menu;
		return true;
	}
	
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {

		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		switch (item.getItemId()) {
            case R.id.MenuTutorialCourse:
                showTutorial();
                return true;
            // Download-all does nothing until a course has been loaded.
            case R.id.MenuItemDownloadAll:
                if(courseData==null)
                    return true;
            {
                // Shared by the dialog's toggle listeners and DownloadAllListener. Index 0 starts
                // false and the other four start true; which checkbox owns which index is decided
                // inside those listeners.
                boolean[] flags = { false, true, true, true, true };

                AlertDialog.Builder makeDownload = new AlertDialog.Builder(this);
                final View vi = getLayoutInflater().inflate(R.layout.dialog_download, null);
                
                TextView t = (TextView)vi.findViewById(R.id.textViewCellularWarning);
                
                makeDownload.setView(vi);

                ((RelativeLayout)vi.findViewById(R.id.relativeLayoutHeaderDialog)).setBackgroundResource(CourseColors
						.getCourseColor(courseColor));
                
				Button buttonDownload = (Button)vi.findViewById(R.id.downloadButton);
                Button buttonCancel = (Button)vi.findViewById(R.id.downloadCancel);
                
				buttonDownload.setBackgroundResource(CourseColors
						.getCourseColor(courseColor));

                CheckBox makeCellular = (CheckBox)vi.findViewById(R.id.checkBoxCellular);
                CheckBox downloadPdf = (CheckBox)vi.findViewById(R.id.checkBoxPdf);
                CheckBox downloadAudio = (CheckBox)vi.findViewById(R.id.checkBoxAudio);
                CheckBox downloadVideo = (CheckBox)vi.findViewById(R.id.checkBoxVideo);
                CheckBox downloadOthers = (CheckBox)vi.findViewById(R.id.checkBoxOther);

                makeCellular.setOnCheckedChangeListener(new CellularToggleListener(flags, t));
                downloadPdf.setOnCheckedChangeListener(new PdfToggleListener(flags));
                downloadAudio.setOnCheckedChangeListener(new AudioToggleListener(flags));
                downloadVideo.setOnCheckedChangeListener(new VideoToggleListener(flags));
                downloadOthers.setOnCheckedChangeListener(new OtherToggleListener(flags));

                AlertDialog b = makeDownload.create();
                // Both buttons receive the created dialog, so their listeners act on this same
                // instance.
                buttonCancel.setOnClickListener(new DownloadCancelListener(b));
                buttonDownload.setOnClickListener(new DownloadAllListener(this,flags,b));
                b.show();
            }


                return true;
			case android.R.id.home:
                Intent upIntent = getParentActivityIntent();
                // After arriving from a playback notification, Up opens the home screen and
                // finishes instead of navigating to the parent activity.
                if (fromPlayback) {
                    Intent intent = new Intent(getApplicationContext(), ActivityHome.class);
                    startActivity(intent);
                    finish();
                } else{
                    this.navigateUpTo(upIntent);
                }
                return true;
            // Brings an existing home screen to the front when the task already has one, then
            // finishes this screen.
            case R.id.MenuItemCourses:
                Intent intent = new Intent(getApplicationContext(), ActivityHome.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
                return true;
            default:
                break;
        }

		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onBackPressed() {
		// Order matters: browser first (with the reload a test page asks for), then PDF, then the
		// history stack, and only then leaving the screen.
		if (browserShown) {
			getSupportActionBar().show();
			actionBarLayout.setVisibility(View.GONE);
			// Shows again the section that was on screen before the browser opened.
			openContent(currentTitle, currentType);
			browserShown = false;
			swipeRefresh.setEnabled(true);
			if (refreshPending) {
				refreshPending = false;
				swipeRefresh.setRefreshing(false);
			}
			// Leaving a test page reloads the course now, as the header's back does.
			if (reloadOnReturn) {
				reloadOnReturn = false;
				loadCourse();
			}
		} else if (pdfOpen) {
			closePdf();
		} else if (navHistory.size() > 0) {
			// Replays the previous drawer choice without pushing it again, so repeated backs walk
			// the stack down.
			NavEntry entry = navHistory.pop();
			openContent(entry.title, entry.type);
		} else if (isTaskRoot()) {
			Intent intent = new Intent(getApplicationContext(), ActivityHome.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			finish();
		} else {
			// Before leaving normally, asks the player to show its notification again.
			sendBroadcast(new Intent("com.jalroren.com.action.show_player_notification"));
			super.onBackPressed();
		}
	}

	/**
	 * Login-related codes show a toast and open the login screen. IncompleteResponse shows a
	 * server message, and DataLocal shows nothing. IOException and every other code cancel t and
	 * toast only while t is set, so nothing shows after onDestroy.
	 */
	public static void showError(ActivityCourse course, ResultCode error) {
		if(error == ResultCode.NoToken||error==ResultCode.InvalidToken||error==ResultCode.LoginExpired||error==ResultCode.UserNameNotFound
				||error == ResultCode.WrongLoginData||error == ResultCode.NoLoginData||error == ResultCode.UserIdNull
				||error == ResultCode.NOACTIVEUSERID)
		{
			Toast.makeText(course, "Please login again!", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(course.getApplicationContext(), ActivityLogin.class);
			course.startActivity(intent);
		} else if(error == ResultCode.IncompleteResponse)
		{
			Toast.makeText(course.getApplicationContext(), "Server did not respond properly!", Toast.LENGTH_SHORT).show();
		} else if(error == ResultCode.DataLocal)
		{
			return;
		} else if(error == ResultCode.IOException)
		{
			if(course.t == null)
				return;
			course.t.cancel();
			Toast.makeText(course.getApplicationContext(), "Problem reaching campus servers", Toast.LENGTH_SHORT).show();
		}
		else
		{
			if(course.t == null)
				return;
			course.t.cancel();
			// Unlisted codes show the enum name itself, followed by a space.
			Toast.makeText(course.getApplicationContext(), error.toString() + " ", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public final void onResult(final ServiceResult result) {
		// Posts the work to the UI thread because every step below touches views.
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				swipeRefresh.setRefreshing(false);

				// Swiping stays off while a PDF is open.
				if(!pdfOpen)
					swipeRefresh.setEnabled(true);

				// A null result is reported as EmptyResponse, which showError handles in its
				// generic branch.
				if (result == null) {
					showError(ActivityCourse.this, ResultCode.EmptyResponse);
					return;
				}

				// In mode 3, Successful applies the contents and then calls onCourseLoaded. DataLocal
				// does the same and then starts a mode 4 reload. In mode 4, only Successful is
				// handled, and onCourseLoaded runs before applyContents. Every other status falls
				// through to showError.
				if (loadMode == 3) {
					if (result.status == ResultCode.Successful) {
						courseData = result.course;
						
						applyContents(courseData);
						
						onCourseLoaded(courseData, result);
						return;
					}
					if (result.status == ResultCode.DataLocal) {
						courseData = result.course;
						
                        applyContents(courseData);
                        
						onCourseLoaded(courseData, result);

						// The screen fills from the cache first, and this call then fetches online
						// data in mode 4, whose success takes the Successful path in the other
						// branch.
						loadCourse();
						return;
					}
				} else {
					if (loadMode != 4)
						return;
					if (result.status == ResultCode.Successful) {
						courseData = result.course;
						
						onCourseLoaded(courseData, result);
						
						applyContents(courseData);
						return;
					}
				}
				showError(ActivityCourse.this, result.status);
			}
		});

	}
	
	/**
	 * Renders currentTitle again from freshly loaded data without touching navigation state. It is
	 * called from onResult after each accepted load.
	 */
	public final void applyContents(Course courseData2) {
		// Switches on ContentType ordinals: 0 is text, 1 the contents fragment, 2 the link grid
		// and 3 a single file. Any other ordinal shows nothing.
		switch (currentType.ordinal()) {
		case 0:
			// text content
			textView.setText(Html.fromHtml(courseData2.getChild(currentTitle).text));
            ShowContainer(textScroll);
			break;
		case 1:
            ShowContainer(contentsContainer);
			break;
		case 2:
			// list of links
			ChildItem child = courseData2.getChild(currentTitle);
            showCourseItems(child,currentTitle);
            ShowContainer(multiContainer);
			break;
		case 3:
		{
			// a single file, opened with another application
			ChildItem it = courseData2.getChild(currentTitle);
			// A file section opens its first part in another app. With no parts, a toast asks the
			// user to report it.
			if(it.parts.size() != 0)
            openFile(it.parts.get(0).url, null, null, null, null);
			else
			{
				Toast.makeText(ActivityCourse.this, "Files are missing. Please report it missing",Toast.LENGTH_LONG).show();
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Records the section before rendering, so applyContents, the drawer and back navigation all
	 * see it. The Url type skips resetViews and keeps the current views. The switch matches
	 * applyContents but reads the courseData field.
	 */
	public final void openContent(String name, ContentType type) {

		currentTitle = name;

		currentType = type;
		
		if(type != ContentType.Url)
			resetViews(type);

		switch (currentType.ordinal()) {
        case 0:
            // Requires courseData to be loaded.
            textView.setText(Html.fromHtml(courseData.getChild(currentTitle).text));
            ShowContainer(textScroll);
            break;
        case 1:
            ShowContainer(contentsContainer);
            break;
        case 2:
            ChildItem child = courseData.getChild(currentTitle);
            showCourseItems(child,currentTitle);
            ShowContainer(multiContainer);
            break;
        case 3:
        {
            ChildItem it = courseData.getChild(currentTitle);
            if(it.parts.size() != 0)
            openFile(it.parts.get(0).url, null, null, null, null);
            else
			{
				Toast.makeText(ActivityCourse.this, "Files are missing. Please report it missing",Toast.LENGTH_LONG).show();
			}
            break;
        }
        default:
            break;
        }
	}

	/**
	 * URL or file path of the open page or PDF, used by the external-open button. setPageUrl
	 * replaces it with a local path.
	 */
	public String currentUrl;

	/**
	 * Tells the external-open button whether to parse currentUrl as a URL or wrap it as a file
	 * Uri.
	 */
	public boolean isRemoteUrl=true;	

	/**
	 * Derives the MIME type from the url. The first character is dropped, then the query
	 * string, then everything from '%' or '/' after the last dot, and the rest is lowercased.
	 * Example: "/notes.PDF?v=2" gives "notes.PDF?v=2", then "notes.PDF", then "pdf".
	 */
	public final void openFile(String url, String name, String extension, String courseName, String moduleName) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String fileName = url;
		MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
		// An empty url makes substring(1) throw StringIndexOutOfBoundsException.
		String path = fileName.substring(1);
		if (path.indexOf("?") > -1) {
			path = path.substring(0, path.indexOf("?"));
		}
		String fileExtension;
		// With no dot, the extension stays null and is passed to the lookup as null.
		if (path.lastIndexOf(".") == -1) {
			fileExtension = null;
		} else {
			String ext = path.substring(path.lastIndexOf(".") + 1);
			if (ext.indexOf("%") > -1) {
				ext = ext.substring(0, ext.indexOf("%"));
			}
			fileExtension = (ext.indexOf("/") > -1 ? ext.substring(0, ext.indexOf("/")) : ext).toLowerCase();
		}
		String mimeType = mimeTypeMap.getMimeTypeFromExtension(fileExtension);
		intent.setDataAndType(Uri.parse(url), mimeType);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// A stored copy is used unless DownloadController reports status 2 or 3. Status 2 switches
		// to the remote url, and status 3 keeps the remote url already set above. With no stored
		// copy, the remote url stays.
		String localFile = fileStorage.findFile(name, courseName, moduleName, campusName);
		if (localFile != null) {
			int status = DownloadController.getDownloadStatus(url);
			if (status != 3) {
				Uri uri = status != 2 ? Uri.fromFile(new File(localFile)) : Uri.parse(url);
				intent.setDataAndType(uri, mimeType);
			}
		} else {
			intent.setDataAndType(Uri.parse(url), mimeType);
		}
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "No handler for this type of file.", Toast.LENGTH_LONG).show();
		}
	}

	@Override
    public final void openItem(String url,final String name, String extension,String courseName, String moduleName,String campus,FileType type) {
        String fullPath = url + "&token=" + this.token;

        switch (type.ordinal()) {
        case 0:
        {
			// audio: play in the player fragment
			if (!playerAttached) {
				// The fragment is added only when it is not attached yet, so the same fragment is
				// never added twice.
				getSupportFragmentManager().beginTransaction().add(R.id.relativeLayoutPlayerContainer, video).commit();
			}
			playerAttached = true;
			PlayerFragment player = video;
			Uri uri = Uri.parse(fullPath);
			// Name plus "." plus extension is used for the local lookup. ".mp3" is removed from
			// the shown title, so "Lecture" with "mp3" shows as "Lecture".
			String fullName = name + "." + extension;
			player.audioImage.setImageResource(R.drawable.mediaplay);
			player.fileNameView.setText(fullName.replace(".mp3", ""));
			player.controlsLayout.setVisibility(View.INVISIBLE);
			player.loadingBar.setVisibility(View.GONE);
			player.audioImage.setVisibility(View.GONE);
			// Same choice as in openFile: the local file is used unless the status is 2 or 3.
			// Status 2 uses the remote uri, and status 3 with a local copy leaves the url extra as
			// it was from any earlier use.
			String file = player.playerState.findFile(fullName, courseName, moduleName, this.campusName);
			if (file != null) {
				int status = DownloadController.getDownloadStatus(uri.toString());
				if (status != 3) {
					if (status != 2) {
						player.serviceIntent.putExtra("com.jalroren.com.data.url", file);
					} else {
						player.serviceIntent.putExtra("com.jalroren.com.data.url", uri.toString());
					}
				}
			} else {
				player.serviceIntent.putExtra("com.jalroren.com.data.url", uri.toString());
			}
			player.serviceIntent.putExtra("com.jalroren.com.data.full_name", fullName.replace(".mp3", ""));
			player.serviceIntent.putExtra("com.jalroren.com.data.Campus", this.campusName);
			player.serviceIntent.putExtra("com.jalroren.com.data.course_name", courseName);
			player.serviceIntent.putExtra("com.jalroren.com.data.course_id", this.courseId);
			player.serviceIntent.putExtra("com.jalroren.com.data.rank", this.courseColor);
			// Starts the playback service from the fragment's activity with the extras above, then
			// shows the player.
			player.getActivity().startService(player.serviceIntent);
            playerContainer.setVisibility(View.VISIBLE);
            break;
        }
            case 1:
            {
                // video: open with an external player
                sendBroadcast(new Intent("com.jalroren.com.action.toggle_player_state"));
                // The local copy is looked up as name plus ".flv" and used only when the download
                // status is neither 2 nor 3.
                String file = fileStorage.findFile( name+".flv", courseName, moduleName,this.campusName);
                boolean isLocal = false;
                if (file != null) {
                    int status = DownloadController.getDownloadStatus(fullPath);
                    if (status != 3 && status != 2) {
                        fullPath = file;
                        isLocal = true;
                    }
                }
				try {
					Intent intent = new Intent(
							android.content.Intent.ACTION_VIEW, Uri.parse(fullPath));
					intent.setDataAndType(
							isLocal ? Uri.fromFile(new File(fullPath)) : Uri.parse(fullPath),
							"video/flv");
					startActivity(intent);
				} catch (NullPointerException e) {
					AlertDialog.Builder builder=new AlertDialog.Builder(this);
					builder.setTitle("Install vlc?");
					builder.setMessage("Vlc is required to play this video.\n\nClick \"Install\" to install vlc.");
					builder.setPositiveButton("Install", new VlcInstallClickListener(this));
					builder.show();
				} catch (ActivityNotFoundException e) {
					AlertDialog.Builder builder= new AlertDialog.Builder(this);
					builder.setTitle("Install vlc?");
					builder.setMessage("Vlc is required to play this video.\n\nClick \"Install\" to install vlc");
					builder.setPositiveButton("Install", new VlcInstallClickListener(this));
					builder.show();
				}
                break;
            }
        case 2:
        {
			// pdf
        	currentUrl = fullPath;
            isRemoteUrl=true;
            
            getSupportActionBar().hide();

            actionBarLayout.setVisibility(View.VISIBLE);
            backLayout.setOnClickListener(new PdfBackListener(this));
			headerText.setText(name);
			headerImage.setImageResource(R.drawable.actionbar_pdf);

			FragmentPDF pdf = pdfFragment;
			pdf.owner = userid;
			// Without mounted external storage only a toast appears, though the PDF container
			// still opens below.
			if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				Toast.makeText(pdf.context,
						"External storage is not available! Disconnect if you are connected to the computer.\nIf you have removed the storage, please put it back",
						Toast.LENGTH_LONG).show();
			} else {
				pdf.errorView.showProgress();
				pdf.errorLayout.setVisibility(View.VISIBLE);
				StatusViewHolder status = pdf.errorView;
				status.errorProgress.setVisibility(View.GONE);
				status.noInternetLayout.setVisibility(View.GONE);
				status.progressLayout.setVisibility(View.VISIBLE);
				status.progressText.setText("Fetching..");
				// The title drops ".pdf" and the stored file is looked up as title plus ".pdf", so
				// both "Week1.pdf" and "Week1" look up "Week1.pdf".
				String title = name.replace(".pdf", "");
				int downloadStatus = DownloadController.getDownloadStatus(fullPath);
				String file = pdf.fileStorage.findFile(title + ".pdf", courseName, moduleName, campusName);
				// A stored copy whose status is neither 2 nor 3 is shown at once. Otherwise a
				// running download is cancelled and a new DownloadTask runs on the thread pool
				// with url, title, course, module and campus.
				if (file != null && downloadStatus != 3 && downloadStatus != 2) {
					pdf.onDownloadResult(new FragmentPDF.DownloadResult("Success", file));
				} else {
					AsyncTask task = pdf.downloadTask;
					if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
						pdf.downloadTask.cancel(true);
					}
					(pdf.downloadTask = pdf.new DownloadTask())
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							new String[]{fullPath, title, courseName, moduleName, campusName});
				}
			}
			
            // Swiping is switched off for the PDF and comes back in closePdf.
            swipeRefresh.setEnabled(false);

			pdfOpen=true;
			pdfContainer.setVisibility(View.VISIBLE);

            browserControls.setVisibility(View.GONE);
            contentsContainer.setVisibility(View.GONE);

            break;
        }
        case 3:
        {
            sendBroadcast(new Intent("com.jalroren.com.action.toggle_player_state"));

            // The header back of a test page returns to the Content section, and reloadOnReturn
            // makes leaving it reload the course.
            ContentType type2 = ContentType.Content;
            resetViews(type2);

            openBrowser(fullPath);
            
            setHeader(name,type2 ,FileType.Test,currentTitle);

            reloadOnReturn = true;
            break;
        }
		case 4:
			// A link may lead off the campus site, so it opens without the token; the browser's
			// cookie login serves the campus pages.
			openBrowser(url);
			break;
		case 5:
			openFile(fullPath, name, extension, courseName, moduleName);
			break;
		default:
			break;
		}
    }

	/**
	 * Hides the toolbar and shows the custom header. Its back restores the toolbar, reopens the
	 * given section, clears both browser flags and reloads the course when reloadOnReturn is set.
	 * The icon depends on words in currentTitle rather than in title, and FileType ordinal 2
	 * replaces it with the PDF icon.
	 */
	public final void setHeader(String name,final ContentType type,FileType fileType,final String title) {
		getSupportActionBar().hide();
		actionBarLayout.setVisibility(View.VISIBLE);
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
	
				getSupportActionBar().show();
				actionBarLayout.setVisibility(View.GONE);
				openContent(title, type);
				
				browserActive = false;
				browserShown = false;
				
				if(reloadOnReturn) {
					reloadOnReturn = false;
					loadCourse();
				}
				
			}
		});
		
		if(currentTitle.toLowerCase().contains("course forums"))
		{
			headerImage.setImageResource(R.drawable.actionbar_forum);
		} 
		else if(currentTitle.toLowerCase().contains("course notes"))
		{
			headerImage.setImageResource(R.drawable.actionbar_note);
		} 
		else if(currentTitle.toLowerCase().contains("live sessions"))
		{
			headerImage.setImageResource(R.drawable.actionbar_course);
		}
		else
		{
			headerImage.setImageResource(R.drawable.actionbar_course);
		}
		
		headerText.setText(name);
		
		// pdf files get the pdf icon
		if(fileType != null && fileType.ordinal() == 2)
			headerImage.setImageResource(R.drawable.actionbar_pdf);
	}
	
	/**
	 * Set only by the test-page route. The header back and onBackPressed clear it and then call
	 * loadCourse.
	 */
	public boolean reloadOnReturn = false;

	/**
	 * Shows the browser inside the multi-purpose container with the grid hidden. It clears the web
	 * view's history and cache, stores the target URL on the fragment and starts the fragment's
	 * login task, whose login page depends on whether the campus is "Degree".
	 */
	public final void openBrowser(String courseWeb) {
		currentUrl=courseWeb;
        ShowContainer(multiContainer);

		gridView.setVisibility(View.INVISIBLE);
		ShowContainer(browserContainer);
		browserActive = true;
		browserShown = true;

		FragmentBrowser browser = browserFragment;
		String campus = this.campusName;
		browser.loadingProgressBar.setVisibility(View.VISIBLE);
		browser.webView.setVisibility(View.INVISIBLE);
		browser.progressBar.setProgress(0);
		browser.webView.clearHistory();
		browser.webView.clearCache(true);
		browser.url = courseWeb;
		//Launch login...
		if ("Degree".contentEquals(campus)) {
			browser.new LoginTask()
					.execute(new FragmentBrowser.LoginParams[]{browser.new LoginParams("https://university.example/campus/login/index.php",
					browser.activity, campus)});
		} else {
			browser.new LoginTask()
					.execute(new FragmentBrowser.LoginParams[]{browser.new LoginParams("https://university.example/opencampus/login/index.php",
					browser.activity, campus)});
		}
	}

	/**
	 * Also points the refresh layout at the list inside the grid or contents container, so the
	 * pull gesture follows it. Other containers keep the previous target.
	 */
	public void ShowContainer(View container) {
		container.setVisibility(View.VISIBLE);
		if (container.equals(multiContainer))
			swipeRefresh.setAdapterView(gridView);
		else if (container.equals(contentsContainer))
			swipeRefresh.setAdapterView(cf.adapterView);
	}

	/**
	 * Stops a browser refresh spinner, turns swiping back on unless a PDF is open, and hides each
	 * content container, the progress bar and the grid. browserShown is left alone. The player
	 * pauses for every type except Content.
	 */
	public final void resetViews(ContentType type) {
		if (refreshPending) {
			refreshPending = false;
			swipeRefresh.setRefreshing(false);
		}
		if (!pdfOpen)
			swipeRefresh.setEnabled(true);
		browserActive = false;
		emptyText.setVisibility(View.GONE);

		multiContainer.setVisibility(View.GONE);
		browserContainer.setVisibility(View.GONE);
		contentsContainer.setVisibility(View.GONE);
        textScroll.setVisibility(View.GONE);
        mainProgressBar.setVisibility(View.GONE);
        gridView.setVisibility(View.GONE);
        if(type != ContentType.Content)
            video.pause();
	}

	/**
	 * Restores the toolbar, cancels a PDF download that is not already cancelled, and shows the
	 * contents container rather than the section shown before.
	 */
	public final void closePdf() {
		actionBarLayout.setVisibility(View.INVISIBLE);
		getSupportActionBar().show();
		actionBarLayout.setVisibility(View.GONE);
		swipeRefresh.setEnabled(true);
		pdfOpen = false;
		FragmentPDF pdf = pdfFragment;
		AsyncTask task = pdf.downloadTask;
		if (task != null && !task.isCancelled()) {
			pdf.downloadTask.cancel(true);
		}
		pdfContainer.setVisibility(View.GONE);
		contentsContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Kept apart from browserActive. openBrowser sets it, onBackPressed tests it, and the header
	 * back and onBackPressed clear it, while resetViews does not.
	 */
	public boolean browserShown=false;
	
	/**
	 * Any exception from showing the dialog is swallowed, so a failed show leaves the screen as it
	 * was.
	 */
	public final void showTutorial() {
		try{
				tutorial.show(getSupportFragmentManager(), "TutorialDialogFragment");
			}catch(Exception s){}
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
        t = null;
	}

	@Override
	public final void onResume() {
		super.onResume();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        if (CredentialStore.getCredentials(this,campusName)[0] == null) {
			Intent i = new Intent( getApplicationContext(), ActivityLogin.class ); 
			i.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
		}
	}
	
	@Override
	public final void onStart() {
		super.onStart();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override
	public final void onPause() {
		super.onPause();
	}

	@Override
	public final void onStop() {
		super.onStop();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		sendBroadcast(new Intent("com.jalroren.com.action.show_player_notification"));
	}

	/**
	 * The single course-loading task. onCreate and loadCourse cancel it before replacing it.
	 */
	public LoginTask loaderTask;

	@Override
    public final void onConfigurationChanged(Configuration newConfig) {
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv1, true))
        {
            ViewGroup.LayoutParams layoutParams = actionBarLayout.getLayoutParams();
            layoutParams.height =
                    TypedValue.complexToDimensionPixelSize(tv1.data,getResources()
                            .getDisplayMetrics());
            actionBarLayout.invalidate();
        }
        super.onConfigurationChanged(newConfig);
    }

	/**
	 * Online reload: a CourseOnline request in mode 4. It shows the spinner and blocks further
	 * pulls until onResult turns swiping back on.
	 */
	public final void loadCourse() {
        swipeRefresh.setRefreshing(true);
        swipeRefresh.setEnabled(false);
		CourseRequest r = new CourseRequest();
		r.type = RequestTypes.CourseOnline.type;
		r.courseId = courseId;
		r.courseName = courseName;
        r.campusName=campusName;
		r.token = token;
        r.userId=userid;

		loadMode = 4;
		if(loaderTask == null)
			loaderTask = new LoginTask(this, getApplicationContext());
		else
		{
			loaderTask.cancel(true);
			loaderTask = new LoginTask(this, getApplicationContext());
		}
		
		loaderTask.execute(r);
	}

	@Override
	public final void setPageUrl(String url) {
		currentUrl = url;
        isRemoteUrl=false;
	}

	@Override
	public final void onPlayerClosed() {
	}

	@Override
	public final void onLoadError(ResultCode res,String addMessage) {
		if(browserActive) {
                browserControls.setVisibility(View.VISIBLE);
                swipeRefresh.setRefreshing(false);
            if(t != null)
            {
            t.cancel();
            Toast.makeText(this, res.toString() + " " + addMessage, Toast.LENGTH_LONG).show();
            }
        }
	}

	@Override
	public final void setPlayerAbove(boolean above) {
		RelativeLayout.LayoutParams p =new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		p.addRule(above ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
		playerContainer.setLayoutParams(p);
	}

	@Override
	public final CustomSwipeRefreshLayout getSwipeLayout() {
		return swipeRefresh;
	}

	@Override
	public final void showBrowserControls() {
		if(browserActive) {
            {
                browserControls.setVisibility(View.VISIBLE);
                swipeRefresh.setRefreshing(false);
            }
        }
	}

	@Override
	public final boolean isSwipeEnabled() {
		if(pdfOpen)
			return false;
		return true;
	}

	@Override
	public final void copyWiziqLink(String link) {
		{
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("Wiziq class link", link);
			clipboard.setPrimaryClip(clip);
		}
		
		{
			AlertDialog.Builder c = new AlertDialog.Builder(this);
			c.setMessage(getText(R.string.wiziq_prompt_message));
			c.setPositiveButton (
					"Yes",
					new DialogInterface.OnClickListener ()
					{
						public void onClick (DialogInterface dialog, int id)
						{
							try{
							Intent i = getPackageManager().getLaunchIntentForPackage("air.com.wiziq.ipadvc");
							startActivity (i);
							}catch(NullPointerException e) {
								AlertDialog.Builder builder = new AlertDialog.Builder(ActivityCourse.this);
								builder.setTitle("Wiziq not found");
								builder.setMessage("Install wiziq?");
								builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										try
										{
											startActivity(new Intent (Intent.ACTION_VIEW,Uri.parse ("market://details?id=air.com.wiziq.ipadvc")));
										} catch (ActivityNotFoundException e)
										{
											startActivity(new Intent (Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id=air.com.wiziq.ipadvc")));
										}catch(Exception ex)
										{
											if(t != null) {
												t.cancel();
												Toast.makeText(getApplicationContext(), "Error! Do you have google play installed?", Toast.LENGTH_LONG).show();
											}
											ex.getStackTrace();
										}
									}
								});
								builder.show();
						
							} catch (ActivityNotFoundException e)
							{
								AlertDialog.Builder builder = new AlertDialog.Builder(ActivityCourse.this);
								builder.setTitle("Install wiziq?");
								builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										try
										{
											startActivity(new Intent (Intent.ACTION_VIEW,Uri.parse ("market://details?id=air.com.wiziq.ipadvc")));
										} catch (ActivityNotFoundException e)
										{
											startActivity(new Intent (Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id=air.com.wiziq.ipadvc")));
										}catch(Exception ex)
										{
											if(t != null) {
												t.cancel();
												Toast.makeText(getApplicationContext(), "Error! Do you have google play installed?", Toast.LENGTH_LONG).show();
											}
											ex.getStackTrace();
										}
									}
								});
								builder.show();
							}
						}
					});
			c.setCancelable(true);
			c.show();

		}
	}
}
