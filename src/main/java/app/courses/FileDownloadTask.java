package app.courses;

import android.database.SQLException;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import app.courses.model.ChildItem;
import app.courses.model.FileEntry;
import app.courses.model.FileType;

/**
 * this task enqueues child items for download and forwards valid files to the download manager
 *
 */
final public class FileDownloadTask extends AsyncTask<Object, Void, Object> {
	
	public final ArrayList<ChildItem> childItems;
	public final String token;
	public final String courseName;
	public final String campus;
	/**
	 * Index 0 is passed through to enqueueDownloads; indexes 1 to 3 enable PDF, audio and video;
	 * index 4 enables Other files. At least five entries are required.
	 */
	public final boolean[] downloadTypes;
	public final String userId;
	
	public final DownloadController downloader;
	
	/**
	 * creates a downloading task for the given parameters
	 * @param controller
	 * @param childItems
	 * @param token
	 * @param courseName
	 * @param campus
	 * @param downloadTypes
	 * @param userId
	 */
	public FileDownloadTask(DownloadController controller, ArrayList<ChildItem> childItems,
			String token, String courseName, String campus, boolean[] downloadTypes, String userId) {

		this.downloader = controller;
		this.childItems = childItems;
		this.token = token;
		this.courseName = courseName;
		this.campus=campus;
		this.downloadTypes = downloadTypes;
		this.userId = userId;
	}

	/**
	 * enqueues files for download
	 */
	@Override
	public Object doInBackground(Object[] arg0) {

		// prepare arguments
		ArrayList<String> names = new ArrayList<String>();
		// These four lists stay parallel, with one entry per file at the same index.
		ArrayList<String> urls = new ArrayList<String>();
		ArrayList<String> childItems=new ArrayList<String>();
		ArrayList<String> pathsToSave = new ArrayList<String>();
		// iterate over all files
		if (this.childItems != null) for (ChildItem child: this.childItems) {
			
			if (child.parts != null) for (FileEntry file: child.parts) {
				// The status is looked up by the same token-suffixed url that gets queued, so both
				// must be built alike.
				int status = DownloadController.getDownloadStatus(file.url + "&token=" + token);
				// An other file's name already holds its extension, so it is saved under that name.
				String savedName = file.type == FileType.Other ? file.name : file.name + file.type;

				// we only want new files
				if (status == 1 || status == 3 || status == 4
						|| status == 5 || FileStorage.fileExists(savedName, courseName, child.name,campus)) {
					continue;
				}

				// use type settings to make PDFs or media files downloadable
				if (file.type == FileType.Pdf && downloadTypes[1]) {
					names.add(file.name);
					urls.add(file.url + "&token=" + token);
					childItems.add(child.name);
					pathsToSave.add(file.name + file.type);
				}  
				else if (file.type == FileType.Audio && downloadTypes[2]) {
					names.add(file.name);
					urls.add(file.url + "&token=" + token);
					childItems.add(child.name);
					pathsToSave.add(file.name + file.type);
				}
				else if (file.type == FileType.Video && downloadTypes[3]) {
					names.add(file.name);
					urls.add(file.url + "&token=" + token);
					childItems.add(child.name);
					pathsToSave.add(file.name + file.type);
				}
				else if (file.type == FileType.Other && downloadTypes[4]) {
					names.add(file.name);
					urls.add(file.url + "&token=" + token);
					childItems.add(child.name);
					pathsToSave.add(savedName);
				}
			}
		}
		
		try {
			// forward file download task to controller
			downloader.enqueueDownloads(downloadTypes[0], names.toArray(new String[names.size()]), pathsToSave.toArray(new String[pathsToSave.size()]),
								    urls.toArray(new String[urls.size()]), courseName, childItems.toArray(new String[childItems.size()]), campus, userId);
		}
		catch (SQLException | IOException e) {
			// A toast needs the main thread, so onPostExecute shows it.
			return e;
		}
			
		return null;
	}

	@Override
	public void onPostExecute(Object failure) {
		if (failure != null)
			Toast.makeText(downloader.context, "Could not download some files!", Toast.LENGTH_LONG).show();
	}
}
