/*
 * Lists the user's downloads for one campus in a grid. onCreate reads the "Campus" and "UserId"
 * extras, builds the views and a DownloadController, and starts LoadDownloadsTask. That task
 * queries the downloads off the UI thread and gives the list to DownloadsUpdater on the UI thread.
 * When the grid is empty, the no-downloads text is shown instead. onCreate and onResume both start
 * the login screen in a new task if no credentials are stored.
 */
package com.jalroren.IOU;

import android.content.Intent;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.courses.CredentialStore;
import app.courses.DownloadController;

import androidx.appcompat.app.AppCompatActivity;

import app.courses.model.DownloadItem;

import java.util.ArrayList;

public class ActivityDownloads extends AppCompatActivity
{
	public DownloadController database;
	public GridView gridView;
	public RelativeLayout loadingLayout, contentLayout;
	public String userId, campus;
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(!CredentialStore.hasCredentials(this))
		{
			Intent intent = new Intent(getApplicationContext(), ActivityLogin.class);
			// These flags clear the current task, so back cannot return to this screen from the
			// login screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |  Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}

		Bundle extras = getIntent().getExtras();
		// The keys are capitalized and the extras bundle must be present, or getString is called
		// on null.
		campus = extras.getString("Campus");
		userId = extras.getString("UserId");
		
		setContentView(R.layout.activity_downloads);
		
		database = new DownloadController(this);
		gridView = (GridView)findViewById(R.id.gridViewDownloads);
		loadingLayout = (RelativeLayout)findViewById(R.id.relativeLayoutLoadingDownloads);
		contentLayout = (RelativeLayout)findViewById(R.id.relativeLayoutDownloads);
		TextView textViewNoContent = (TextView)findViewById(R.id.textViewNoDownloads);
		
		gridView.setEmptyView(textViewNoContent);
		
		LoadDownloadsTask task = new LoadDownloadsTask();
		// Only the campus travels as a parameter; doInBackground reads userId from the activity
		// field.
		task.execute(new String[]{campus});
		
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("Downloads");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public final void onResume()
	{
		super.onResume();
		
		if(!CredentialStore.hasCredentials(this))
		{
			Intent intent = new Intent(getApplicationContext(), ActivityLogin.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |  Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	public final class LoadDownloadsTask extends AsyncTask
	{
		public boolean success;
		public ActivityDownloads activity = ActivityDownloads.this;
		
		public LoadDownloadsTask()
		{
			success = true;
		}
		
		@Override
		public final Object doInBackground(Object[] p1)
		{
			String[] params = (String[])p1;
			// Stays null when the query throws SQLException; success is then false, and null is
			// what onPostExecute receives.
			ArrayList<DownloadItem> contentList = null;
			
			try
			{
				contentList = database.getDownloads(params[0], userId);
			}
			
			catch(SQLException ex)
			{
				success = false;
			}
			
			return contentList;
		}

		@Override
		public final void onPostExecute(Object p1)
		{
			ArrayList<DownloadItem> contentList = (ArrayList<DownloadItem>)p1;
			
			// onPostExecute already runs on the UI thread, so runOnUiThread runs the updater at
			// once rather than posting it.
			runOnUiThread(new DownloadsUpdater(this, contentList));
		}
	}
}
