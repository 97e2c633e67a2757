/*
 * Fills drawer rows from two parallel lists, titles and ContentType items, showing only the title
 * with the icon hidden. Each row's holder, kept in its tag, also records the title and item of the
 * bound position.
 */
package app.courses;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalroren.IOU.R;

import app.courses.model.ContentType;

import java.util.ArrayList;

public final class DrawerMenuAdapter extends BaseAdapter {

	public static final class DrawerViewHolder {
		public String text;
		public TextView titleView;
		public ImageView iconView;
		public ContentType item;
	}

	public ArrayList<ContentType> items;
	public ArrayList<String> titles;

	public DrawerMenuAdapter(ArrayList<String> titles, ArrayList<ContentType> items) {
		this.titles = titles;
		this.items = items;
	}

	@Override
	public int getCount() {
		// The count comes from titles, so items needs at least as many entries or binding a row
		// throws IndexOutOfBoundsException.
		return titles.size();
	}

	@Override
	public Object getItem(int position) {
		return titles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;
		DrawerViewHolder holder;
		if(row == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.layout_drawer_element, parent, false);

			holder = new DrawerViewHolder();
			holder.titleView = (TextView) row.findViewById(R.id.textViewDrawerText);
			holder.iconView = (ImageView) row.findViewById(R.id.imageViewDrawerIcon);
			row.setTag(holder);

		} else {
			holder = (DrawerViewHolder) row.getTag();
		}

		holder.titleView.setText(titles.get(position));
		// Hidden on every bind, so no drawer row shows an icon.
		holder.iconView.setVisibility(View.GONE);
		holder.text = titles.get(position);
		// Kept on the holder so code holding the row can read which ContentType it stands for
		// through getTag.
		holder.item = items.get(position);
		return row;
	}
}
