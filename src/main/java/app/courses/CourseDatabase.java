package app.courses;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.courses.model.ChildItem;
import app.courses.model.ContentType;
import app.courses.model.Course;
import app.courses.model.EnrolledCourse;
import app.courses.model.EnrolledCourseList;
import app.courses.model.DownloadItem;
import app.courses.model.FileEntry;
import app.courses.model.FileType;
import app.moodle.ResultCode;
import app.moodle.ServiceResult;

/**
 * this class represents a database object containing cached app data
 *
 */
public final class CourseDatabase {
	
	public SQLiteDatabase database;
	public Context context;
	
	/**
	 * This is shared by getInstance; the first caller's context is kept from then on.
	 */
	public static CourseDatabase instance;
	
	
	public final class DatabaseHelper extends SQLiteOpenHelper {
		
		/**
		 * sets up the helper for the app database
		 * @param context
		 */
		public DatabaseHelper(Context context) {
			// Raising this version runs onUpgrade, which discards all cached data.
			super(context, "IOU.db", null, 3);
		}

		/**
		 * initially creates the database tables
		 */
		@Override
		public void onCreate(SQLiteDatabase database) {
			database.execSQL("create table downloads(_id integer primary key autoincrement, long_id integer null,"
					+ "name text not null,module_name text not null,course_name text not null,downloadcomplete integer not null,"
					+ "userid integer not null,download_Campus text not null,url text not null);");
			database.execSQL("create table enrolled_courses(_id integer primary key autoincrement, name text not null,IOU_ID integer not null,"
					+ "course_Campus text not null,instructors_name text not null,ta_name text not null,course_code text not null,"
					+ "user_id integer not null,course_past integer not null,progress integer not null);");
			database.execSQL("create table course_child_items(_id integer primary key autoincrement, name text not null, course_id integer not null,"
					+ "type text not null,rank integer not null,iou_id integer not null,child_Campus integer not null,child_visible integer not null,"
					+ "user_id integer not null,child_text text null,child_url text null);");
			database.execSQL("create table part_elements(_id integer primary key autoincrement,name text not null,url text not null,"
					+ "type text not null,duration integer null,child_item_iou_id text not null,course_id integer not null,rank integer not null,"
					+ "iou_id integer not null,file_Campus integer not null,user_id integer not null);");
			database.execSQL("create table users(_id integer primary key autoincrement,"
					+ "iou_id integer not null,username text not null,Campus text not null,token text not null);");
		}

		/**
		 * drops all database tables and call OnCreate to recreate tables
		 */
		@Override
		public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
			// Upgrades keep nothing: stored users and tokens are dropped along with the course
			// cache.
			database.execSQL("DROP TABLE IF EXISTS downloads");
			database.execSQL("DROP TABLE IF EXISTS enrolled_courses");
			database.execSQL("DROP TABLE IF EXISTS course_child_items");
			database.execSQL("DROP TABLE IF EXISTS part_elements");
			database.execSQL("DROP TABLE IF EXISTS users");
			onCreate(database);
		}
	}
	
	
	public CourseDatabase(Context context) {
		
		SQLiteOpenHelper helper = new DatabaseHelper(context);
		// Opening here creates or upgrades the schema on the calling thread.
		database = helper.getWritableDatabase();
		this.context = context;
	}
	
	
	/**
	 * gets a handle to the database
	 * @param context
	 * @return
	 */
	public synchronized static CourseDatabase getInstance(Context context) {
		
		// This is synchronized so concurrent first calls create only one instance.
		if (instance == null) {
			instance = new CourseDatabase(context);
		}
		return instance;
	}
	
	
	/**
	 * Readers address these columns by index, so reordering any array breaks the getInt and
	 * getString positions; for example, enrolledColumns[0] is read as the course id by getInt(0).
	 */
	public String[] downloadSummaryColumns = { "long_id", "name" };
	public String[] enrolledColumns = { "IOU_ID", "name", "progress", "instructors_name", "course_code", "ta_name" };
	public String[] childItemColumns = { "name", "rank", "type", "iou_id", "child_text", "child_url" };
	public String[] partElementColumns = { "name", "url", "type" };
	public String[] userColumns = { "iou_id", "token" };
	public String[] downloadColumns = { "_id", "long_id", "downloadcomplete", "name", "course_name", "module_name", "url",
			"download_Campus" };


	
	/**
	 * loads a list of course child items and their parts
	 * @param courseId
	 * @return
	 */
	public Course loadCourse(int courseId,String courseCampus,String userId) {
		
		
		
		if(userId==null)
			return null;
		
		Cursor courseCursor = database.query("enrolled_courses", enrolledColumns,
				"IOU_ID=? AND user_id=? AND course_Campus=?", new String[] { String.valueOf(courseId),userId,courseCampus }, null, null, null);
		// A course counts only if it is enrolled for this user and campus; child items alone are
		// not enough.
		if (courseCursor.getCount() == 0) {
			courseCursor.close();
			return null;
		}
		courseCursor.moveToFirst();
		
		Cursor cursor = database.query("course_child_items", childItemColumns,
				"course_id=? AND user_id=? AND child_Campus=?", new String[] { String.valueOf(courseId),userId,courseCampus }, null, null, "rank ASC");
		
		// A course with no cached child items is reported as absent rather than empty.
		if (cursor.getCount() == 0) {
			cursor.close();
			courseCursor.close();
			return null;
		}
		Course course = new Course();
		courseCursor.getString(1);
		cursor.moveToFirst();
		// The do-while relies on the count check above leaving at least one row.
		do {
			// read child items
			ChildItem item = new ChildItem(cursor.getString(0),
					cursor.getInt(1), cursor.getInt(3),cursor.getString(4),cursor.getString(5));
			item.type = ContentType.valueOf(cursor.getString(2));
			course.childItems.add(item);
			
			// Parts are matched through the parent's iou_id, stored as text in child_item_iou_id.
			Cursor parts = database.query("part_elements", partElementColumns,
					"child_item_iou_id=? AND course_id=? AND user_id=? AND file_Campus=?",
					new String[] { String.valueOf(item.iouId),String.valueOf(courseId),userId,courseCampus}, null, null, "rank ASC ");
			// read children items
			if (parts.getCount() != 0) {
				parts.moveToFirst();
				do {
					FileEntry entry = new FileEntry();
					entry.name = parts.getString(0);
					entry.url = parts.getString(1);
					
					String typeString = parts.getString(2);
					FileType type = null;
					// The stored type text must be exactly one of these six values; any other
					// leaves type null, and the typeName line below needs a non-null type.
					if (typeString.contentEquals(".mp3"))
						type = FileType.Audio;
					else if (typeString.contentEquals(".flv"))
						type = FileType.Video;
					else if (typeString.contentEquals(".pdf"))
						type = FileType.Pdf;
					else if (typeString.contentEquals("TestUrl"))
						type = FileType.Test;
					else if (typeString.contentEquals("Url"))
						type = FileType.Url;
					else if (typeString.contentEquals("Other"))
						type = FileType.Other;
					
					entry.type = type;
					// typeName is the enum's text with every dot removed.
					entry.typeName = type.toString().replace(".", "");
					item.parts.add(entry);
				} while (parts.moveToNext());
			}
			parts.close();
		} while (cursor.moveToNext());
		cursor.close();
		courseCursor.close();
		return course;
	}
	
	
	/**
	 * saves a list of enrolled courses to the database and purges any previous cached entries
	 * @param result
	 * @return
	 */
	public ServiceResult saveEnrolledCourses(ServiceResult result) {
		
		if (result == null)
			return null;
		
		if (result.courses == null)
			return result;
		// Only successful results write to the cache. Old rows for this campus and user are
		// deleted only when result.courses.courses is non-empty, so an empty response keeps the previous
		// cache.
		if (result.status == ResultCode.Successful) {
			// Clear All previous Courses
				if(result.courses.courses.size()>0)
			database.delete("enrolled_courses", "course_Campus=? AND user_id=?", new String[] { result.courses.campus,result.token});
			// add new courses
			for (EnrolledCourse course: result.courses.courses) {
				ContentValues values = new ContentValues();
				values.put("name", course.name);
				values.put("IOU_ID", course.id);
				// The user column holds result.token, which is the same value loadEnrolledCourses
				// is given when reading back.
				values.put("user_id", result.token);
				values.put("course_Campus", result.courses.campus);
				values.put("instructors_name", course.instructorsName);
				values.put("ta_name", course.taName);
				values.put("course_code", course.courseCode);
				values.put("progress", course.progress);
				values.put("course_past", 0);
				// A failing insert throws after the delete above, and the rows inserted so far
				// stay.
				database.insertOrThrow("enrolled_courses", null, values);
			}
		}
		// With courses, the caller gets the rows as reloaded from the table; otherwise it gets the
		// input result.
		return result.courses.courses.size()>0 ? new ServiceResult(result.status, loadEnrolledCourses(result.courses.campus,result.token )) : result;
	}
	
	public ServiceResult saveChildItems(ServiceResult result) {
		
			if (result == null)
				return null;
			
			// Nothing is stored without result.course, and a missing user id yields NOACTIVEUSERID
			// instead.
			if (result.course == null)
				return result;
			
			if (result.course.userId == null)
				return new ServiceResult(ResultCode.NOACTIVEUSERID);
		
		// Child items of the course are replaced as a whole; parts are cleared per item below,
		// only for items in the new list.
		if (result.status == ResultCode.Successful) {
			// Clear All previous Courses child items and child parts
		
			
				database.delete("course_child_items", "course_id=? AND user_id=? AND child_Campus=?", new String[] {String.valueOf(result.course.id),result.course.userId,result.course.campus });
				
			// add new Child items
			for (ChildItem item: result.course.childItems) {
				ContentValues values = new ContentValues();
				values.put("name", item.name);
				values.put("course_id", result.course.id);
				values.put("rank", item.rank);
				values.put("type", item.type.toString());
				values.put("iou_id",item.iouId);
				values.put("user_id", result.course.userId);
				values.put("child_Campus", result.course.campus);
			
				values.put("child_visible", item.visible);
				values.put("child_text", item.text);
				values.put("child_url", item.url);
				database.insertOrThrow("course_child_items", null, values);
				
				// Clear All previous Courses elements parts
				
					database.delete("part_elements", "course_id=? AND child_item_iou_id=? AND user_id=? AND file_Campus=?", new String[] {String.valueOf(result.course.id),String.valueOf(item.iouId),result.course.userId,result.course.campus });
					// Part ranks restart at 1 for each item and follow list order, so the third
					// part gets rank 3; loadCourse sorts by it.
					int rank=1;
				// add new Child items parts
				for (FileEntry part: item.parts) {
					ContentValues values2 = new ContentValues();
					values2.put("name", part.name);
					// url and type are not-null columns, so a part lacking either makes
					// insertOrThrow throw.
					if(part.url!=null)
						values2.put("url", part.url);
					if(part.type!=null)
						values2.put("type", part.type.toString());
					values2.put("child_item_iou_id",item.iouId);
					values2.put("course_id", result.course.id);
					values2.put("rank", rank);
					values2.put("iou_id", part.iouId);
					values2.put("user_id", result.course.userId);
					values2.put("file_Campus", result.course.campus);
				
					rank++;
					database.insertOrThrow("part_elements", null, values2);
				}
				
			}
			// The returned course is re-read from the tables and is null if the course is not in
			// enrolled_courses; a course with no child items has nothing to re-read and is returned as given.
			return new ServiceResult(result.status, result.course.childItems.isEmpty() ? result.course : loadCourse(result.course.id, result.course.campus,result.course.userId));
		}
		return result;
	}
	
	/**
	 * loads a list of enrolled courses
	 * @return
	 */
	public EnrolledCourseList loadEnrolledCourses( String courseCampus,String userId) {
		
		if(userId==null)
			return null;
		
		Cursor cursor = database.query("enrolled_courses", enrolledColumns,
				"user_id=? AND course_Campus=?", new String[] {userId,courseCampus }, null, null, null);
		
		EnrolledCourseList courses = null;
		// No rows gives null, not an empty result.
		if (cursor.getCount() != 0) {
			courses = new EnrolledCourseList();
			courses.campus=courseCampus;
			cursor.moveToFirst();
			do {
				courses.courses.add(new EnrolledCourse(cursor.getInt(0), cursor
						.getString(1), courseCampus, cursor
						.getInt(2),cursor.getString(3), cursor.getString(4), cursor.getString(5)));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return courses;
	}

		
	
	/**
	 * saves a downloaded file to database; it has no system download, so its long_id is -1
	 * @param name
	 * @param course
	 * @param module
	 */
	public void saveDownload(String name, String course, String module ,String courseCampus,String url ,String userName) {
		ContentValues values = new ContentValues();
		values.put("long_id", -1);
		values.put("downloadcomplete", 1);
		values.put("course_name", course);
		values.put("module_name", module);
		values.put("name", name);
		values.put("download_Campus",courseCampus);
		values.put("userid", userName);
		values.put("url", url);
		database.insertOrThrow("downloads", null, values);
		
		
	}
	

	
	/**
	 * gets a file from the local database
	 * @param cursor
	 * @return
	 */
	public DownloadItem readDownloadFile(Cursor cursor) {

		// The cursor must already sit on a row; only emptiness is checked here.
		if (cursor.getCount() == 0) {
			return null;
		}
		DownloadItem item = new DownloadItem();
		item.id = cursor.getInt(0);
		item.longId=cursor.getInt(1);
		// Any downloadcomplete value other than 1 maps to status 3.
		item.status = cursor.getInt(2) == 1 ? 1 : 3;
		item.name = cursor.getString(3);
		item.courseName=cursor.getString(4);
		item.moduleName=cursor.getString(5);
		item.url=cursor.getString(6);
		cursor.getString(7);
		FileType type = null;

			// The type comes from the file name's extension; .mp4 also counts as video, and any
			// other extension is an Other file.
			if (item.name.endsWith(".pdf")) {
				type = FileType.Pdf;
			}
			else if (item.name.endsWith(".mp3")) {
				type = FileType.Audio;
			}
			else if (item.name.endsWith(".flv") || item.name.endsWith(".mp4")) {
				type = FileType.Video;
			}
			else {
				type = FileType.Other;
			}
		item.type=type;
		return item;
	}
	
	public long getDownloadId(String url){
		Cursor cursor = database.query("downloads", new String[] { "long_id"}, "url=?", new String[] { url},
				null, null, null);
		// The first row with this url wins; -1 means no system download was recorded for it.
		try {
			if (cursor.getCount() != 0) {
				cursor.moveToFirst();
				return cursor.getLong(0);
			}
			else {
				return -1;
			}
		} finally {
			cursor.close();
		}
	}
	
	public void saveUser(String userName, String campus,String iouUserId,String token) {
		
		 // Users are upserted by username and campus; an existing row gets its iou_id and token
		 // replaced.
		 Cursor cursor = database.query("users", userColumns,
				"username=? AND Campus=?", new String[] { userName,campus }, null, null, null, null);
		
		ContentValues values = new ContentValues();
		values.put("username", userName);
		values.put("Campus", campus);
		values.put("iou_id", iouUserId);
		values.put("token", token);
		if(cursor.getCount()==0)
		database.insertOrThrow("users", null, values);
		else
		{
			cursor.moveToFirst();
			database.update("users", values,"username=? AND Campus=?" ,new String[] {userName,campus});
		}
		cursor.close();
	}
	

}
