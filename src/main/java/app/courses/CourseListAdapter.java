/*
 * Binds each EnrolledCourse in a list to a reusable row showing name, instructor and TA, progress
 * and course code. The badge drawable and the image colour are chosen by list position. Each row
 * keeps a view holder in its tag so recycled rows skip the view lookups, and each newly inflated
 * row plays an entry animation once.
 */
package app.courses;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalroren.IOU.R;

import app.courses.model.EnrolledCourse;

import java.util.ArrayList;

public final class CourseListAdapter extends BaseAdapter {
	
	/**
	 * Kept by reference from the constructor, so edits made to this list elsewhere appear after
	 * notifyDataSetChanged.
	 */
	public ArrayList<EnrolledCourse> courses;

	public static final class CourseViewHolder {
		public TextView nameView;
		public TextView progressView;
		public TextView instructorView;
		public TextView codeView;
		public ImageView courseImage;
		/**
		 * Belongs to the holder, so it records whether this row view has already played its
		 * animation.
		 */
		public boolean animated = false;
	}
	
	public CourseListAdapter(ArrayList<EnrolledCourse> courses) {
		this.courses = courses;
	}

	@Override
	public int getCount() {
		return courses.size();
	}

	@Override
	public Object getItem(int position) {
		return courses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;
		CourseViewHolder holder;
		// Views are looked up only when a row is first inflated; recycled rows reuse the holder
		// stored in their tag.
		if(row == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.element_coursesmall, parent, false);

			holder = new CourseViewHolder();
			holder.nameView = (TextView) row.findViewById(R.id.textViewCourseName);
			holder.progressView = (TextView) row.findViewById(R.id.textViewCourseProgressPercentage);
			holder.instructorView = (TextView) row.findViewById(R.id.textViewInstructorName);
			holder.codeView = (TextView) row.findViewById(R.id.textViewCourseCode);
			holder.courseImage = (ImageView) row.findViewById(R.id.imageViewCourse);
			row.setTag(holder);

		} else {
			holder = (CourseViewHolder) row.getTag();
		}

		holder.nameView.setText(courses.get(position).name);
		holder.instructorView.setText(courses.get(position).instructorsName + ", TA: " + courses.get(position).taName);
		holder.progressView.setText(courses.get(position).progress + "%");
		// Positions 1 to 7 map to circle2 through circle8, while 0 and every position from 8 up
		// use circle1; position 3 gets circle4.
		holder.progressView.setBackgroundResource(position == 1 ? R.drawable.circle2 : 
								  position == 2 ? R.drawable.circle3 : 
								  position == 3 ? R.drawable.circle4 : 
								  position == 4 ? R.drawable.circle5 : 
								  position == 5 ? R.drawable.circle6 : 
								  position == 6 ? R.drawable.circle7 : 
								  position == 7 ? R.drawable.circle8: R.drawable.circle1);
		holder.codeView.setText(courses.get(position).courseCode);
		// Positions 0 to 7 get colours Course1 to Course8 and later positions the element
		// background, so position 3 shows Course4 beside badge circle4.
		holder.courseImage.setBackgroundResource(
				position == 0 ? R.color.Course1 : 
				position == 1 ? R.color.Course2 : 
				position == 2 ? R.color.Course3 : 
				position == 3 ? R.color.Course4 : 
				position == 4 ? R.color.Course5 : 
				position == 5 ? R.color.Course6 : 
				position == 6 ? R.color.Course7 : 
			    position == 7 ? R.color.Course8 :  R.color.ElementBackground);
		
		// A recycled row keeps its holder with the flag set, so only the first bind of each
		// inflated view animates.
		if(!holder.animated) {
			row.startAnimation(AnimationUtils.loadAnimation(row.getContext(), R.anim.up_from_bottom));
			holder.animated = true;
		}
		return row;
	}
}
