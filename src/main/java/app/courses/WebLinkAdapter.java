/*
 * Lists FileEntry links by name in a ListView, one text row per entry. getView inflates the row
 * layout only when no view is recycled and keeps the TextView in a holder stored as the view's
 * tag, so binding just sets the entry's name.
 */
package app.courses;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalroren.IOU.R;

import app.courses.model.FileEntry;

import java.util.ArrayList;

public final class WebLinkAdapter extends BaseAdapter {
    /**
     * Read by position in getCount, getItem and getView; the adapter keeps the list reference
     * given to its constructor.
     */
    public ArrayList<FileEntry> links;

    //constructor
    public WebLinkAdapter(ArrayList<FileEntry> links) {

        this.links = links;
    }

    public static final class WebLinkViewHolder {

        //fields for each element
        public TextView fileName;
    }

    @Override
    public int getCount() {
        return links.size();
    }

    @Override
    public Object getItem(int i) {
        return links.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row gets id 0, so ids cannot tell rows apart.
        return 0;//not relevant for this case
    }

    @Override
    public View getView(int position, View reusableView, ViewGroup parent) {
        View view = reusableView;
        WebLinkViewHolder holder;

        if (view == null) {

            //Inflate this element's template
            view = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.element_weblink, parent, false);
            holder = new WebLinkViewHolder();
            holder.fileName = (TextView) view.findViewById(R.id.textViewWebFileName);
            view.setTag(holder);
        }

        // The holder is read back from the tag on both fresh and recycled views.
        holder = (WebLinkViewHolder) view.getTag();

        //sets the holder
        holder.fileName.setText(links.get(position).name);

        return view;
    }
}
