/*
 * Binds a list of course modules (ChildItem), each row showing a title, an optional HTML info
 * panel and a horizontal list of the module's parts. Each row's horizontal list gets its own
 * FileListAdapter, created on demand in position order and kept in innerAdapters so that scrolling
 * back reuses it. The handlers, course id, type, level and screen density given to the constructor
 * are handed down to those inner adapters. The open and close info buttons share the row's holder
 * and switch the visibility of its scroll view.
 */
package app.courses;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalroren.IOU.R;

import app.courses.model.ChildItem;
import app.callbacks.DownloadHost;
import app.callbacks.FileActionHandler;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;

public final class ModuleAdapter extends BaseAdapter {

    /**
     * Source rows, read by position in getCount, getItem, getItemId and getView.
     */
    public ArrayList<ChildItem> items;
    /**
     * innerAdapters.get(i) is the adapter for items.get(i); the list only grows and its entries
     * are never rebuilt.
     */
    public ArrayList<FileListAdapter> innerAdapters;
    public String courseId;
    public String type;
    public String campus;
    public String level;
    public FileActionHandler callback;
    public DownloadHost listener;
    public DownloadController imageCache;
    /**
     * Display density taken from the constructor's context and passed to each FileListAdapter.
     */
    public float density;
    //constructor
    public ModuleAdapter(Context context,ArrayList<ChildItem> items, FileActionHandler callback, String courseId, DownloadHost listener, String type, String campusName, String level) {
        this.callback = callback;
        this.items = items;
        this.courseId = courseId;
        this.listener = listener;
        this.type = type;
        campus = campusName;
        this.level = level;
        innerAdapters = new ArrayList<>();
        imageCache = new DownloadController(context);
        context.getResources();
        density = context.getResources().getDisplayMetrics().density;
    }

    
    /**
     * One holder per row view, stored in its tag; the info click listeners keep a reference to it,
     * so they act on whatever item the view is recycled to.
     */
    public static final class ModuleViewHolder {

        //these fields will repeat for each element in the ListView
        public TextView title;
        public HListView listView;
        public TextView emptyText;
        public ImageButton openInfoButton;
        public ImageButton closeInfoButton;
        public TextView infoText;
        public ScrollView scrollView;
        /**
         * getView animates a row only while this is false and then sets it to true, so each holder
         * animates at most once; it starts as true.
         */
        public boolean animated = true;//first time, do define like this
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int i) {
        if (i == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int i) {
        // Uses the item's iouId as the row id.
        return items.get(i).iouId;
        //the relevant number for this adapter would be the course or filecode
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    /**
     * Binds the row at position: info text and buttons, title, the cached inner adapter, bottom
     * padding for the last row and an optional one-time animation.
     */
    @Override
    public View getView(final int position, View reusableView, ViewGroup parent) {
        View view = reusableView;
        ModuleViewHolder holder;

        // Fresh view: inflate it, look up the child views once and keep them in the holder tag.
        if (view == null) {

            //Inflate this element's template
            view = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.element_module, parent, false);
            holder = new ModuleViewHolder();
            holder.title = (TextView) view.findViewById(R.id.textViewCoursePartName);
            holder.listView = (HListView) view.findViewById(R.id.horizontalListView);
            holder.openInfoButton = (ImageButton) view.findViewById(R.id.imageButtonOpenInfo);
            holder.infoText = (TextView) view.findViewById(R.id.textViewInformation);
            holder.closeInfoButton = (ImageButton) view.findViewById(R.id.imageButtonCloseInfo);
            holder.scrollView = (ScrollView) view.findViewById(R.id.scrollView);
            RelativeLayout header = (RelativeLayout) view.findViewById(R.id.relativeLayoutModuleHeader);
            holder.emptyText = (TextView) view.findViewById(R.id.textViewEmptyFile);
            holder.closeInfoButton = (ImageButton) view.findViewById(R.id.imageButtonCloseInfo);
            view.setTag(holder);
        }

        holder = (ModuleViewHolder) view.getTag();

        //sets the holder
        if (items.get(position).text != null) {
            // The info text is parsed as HTML; both buttons get new listeners on each bind because
            // the same holder may now show a different item.
            holder.infoText.setText(Html.fromHtml(items.get(position).text));
            holder.openInfoButton.setVisibility(View.VISIBLE);
            holder.openInfoButton.setOnClickListener(new OpenInfoClickListener(holder));
            holder.closeInfoButton.setOnClickListener(new CloseInfoClickListener(holder));
        } else {
            // Without info text the open button is hidden, so the panel cannot be opened for this
            // item.
            holder.openInfoButton.setVisibility(View.GONE);
        }

        holder.title.setText(items.get(position).name);

        // Adapters are appended in position order up to this one, so innerAdapters index i matches
        // position i whichever row is bound first. Cached adapters are not rebuilt if items change.
        while (position >= innerAdapters.size()) {
            //ChildItem is the source collection
            //add a new inner adapter for the next item
            int next = innerAdapters.size();
            // Example: first binding position 2 with an empty list adds adapters for items 0, 1
            // and 2, in that order, before the lookup.
            innerAdapters.add(new FileListAdapter(callback, items.get(next).parts, listener, courseId, items.get(next).name, type, density, level));
        }
        holder.listView.setAdapter(innerAdapters.get(position));
        // The HListView shows emptyText in place of rows when the module has no parts.
        holder.listView.setEmptyView(holder.emptyText);

        // Padding is reset first because a recycled view may have been the last row; only the last
        // row gets 120 px of bottom space.
        view.setPadding(0, 0, 0, 0);
        if (position == items.size() - 1) {
            view.setPadding(0, 0, 0, 120);
        }

        //animate element in
        if (!holder.animated) {
            view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.up_from_bottom));
            holder.animated = true;
        }

        return view;
    }
}
