/*
 * Shows a user's download items as rows with a name, a type icon and running, delete and retry
 * controls whose visibility follows each item's numeric status. Each inflated row gets one click
 * listener that serves the row, the delete icon and the retry icon. Delete goes through a
 * DownloadController built from the adapter's context and takes the stored user name. It then
 * drops the entry from the shared list and refreshes. Retry also passes the auth token and
 * switches the row's icons to the running state.
 */
package app.courses;

import android.content.Context;
import android.database.SQLException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalroren.IOU.R;

import app.courses.model.DownloadItem;

import java.util.ArrayList;

public final class DownloadListAdapter extends BaseAdapter {

    public ArrayList<DownloadItem> downloads;
    /**
     * Created once per adapter and shared by every row's click listener.
     */
    public DownloadController manager;
    public String userName;
    public String authToken;

    public DownloadListAdapter(ArrayList<DownloadItem> downloads, Context context, String userName, String authToken) {
        this.downloads = downloads;
        this.manager = new DownloadController(context);
        this.userName = userName;
        this.authToken = authToken;
    }

    @Override
    public int getCount() {
        return downloads.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        DownloadViewHolder holder;
        if(row == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.layout_download, parent, false);

            holder = new DownloadViewHolder();
            holder.nameView = (TextView) row.findViewById(R.id.textViewDownloadName);
            holder.typeIcon = (ImageView) row.findViewById(R.id.imageViewDownloadType);
            holder.runningIcon = (ImageView) row.findViewById(R.id.imageViewDownloadRunning);
            holder.deleteIcon = (ImageView) row.findViewById(R.id.imageViewDownloadDelete);
            holder.retryLayout = (LinearLayout) row.findViewById(R.id.linearLayoutDownloadRetry);
            holder.retryIcon = (ImageView) row.findViewById(R.id.imageViewDownloadRetry);
            // The listener is made once per inflated row and reused when the row is recycled; its
            // position is overwritten on each bind below, so clicks act on the item now shown.
            holder.clickListener = new DownloadClickListener(row.getContext(), holder, position, row);
            row.setTag(holder);

        } else {
            holder = (DownloadViewHolder) row.getTag();
        }

        holder.nameView.setText(downloads.get(position).name);
        holder.clickListener.position = position;
        row.setOnClickListener(holder.clickListener);
        // The icon is chosen by enum ordinal: 0 is audio, 1 video and 2 pdf; any other ordinal
        // sets no icon.
        switch (downloads.get(position).type.ordinal()) {
            case 0:
                holder.typeIcon.setImageResource(R.drawable.audio);
                break;
            case 1:
                holder.typeIcon.setImageResource(R.drawable.video);
                break;
            case 2:
                holder.typeIcon.setImageResource(R.drawable.pdf);
                break;
        }
        holder.deleteIcon.setOnClickListener(holder.clickListener);
        row.setOnClickListener(holder.clickListener);
        holder.retryIcon.setOnClickListener(holder.clickListener);

        // Status 1 hides retry, then falls through to hide the running icon and show delete.
        // Status 2 shows retry with those same icons. Status 3 shows running and delete, hides
        // retry and returns early. Any other status returns without changing visibility.
        if (downloads.get(position).status == 1)
            holder.retryLayout.setVisibility(View.GONE);
        else if (downloads.get(position).status == 3) {
            holder.runningIcon.setVisibility(View.VISIBLE);
            holder.deleteIcon.setVisibility(View.VISIBLE);
            holder.retryLayout.setVisibility(View.GONE);
            return row;
        } else if (downloads.get(position).status == 2)
            holder.retryLayout.setVisibility(View.VISIBLE);
        else
            return row;
        holder.runningIcon.setVisibility(View.GONE);
        holder.deleteIcon.setVisibility(View.VISIBLE);

        return row;
    }

    public static final class DownloadViewHolder {
        public TextView nameView;
        public ImageView typeIcon;
        public ImageView runningIcon;
        public ImageView deleteIcon;
        public LinearLayout retryLayout;
        public ImageView retryIcon;
        public DownloadClickListener clickListener;
    }

    /**
     * As an inner class it reaches the adapter's list, controller, user name and token; the
     * clicked control is told apart by view id.
     */
    public final class DownloadClickListener implements View.OnClickListener {
        public DownloadViewHolder holder;
        public int position;
        public Context context;
        public View row;

        public DownloadClickListener(Context context, DownloadViewHolder holder, int position, View row) {
            this.holder = holder;
            this.position = position;
            this.context = context;
            this.row = row;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imageViewDownloadDelete:
                    try {
                        // Removing by position depends on the position field matching the item
                        // bound to this row at click time.
                        manager.deleteDownload(downloads.get(position).id, userName);
                        // The entry leaves the list only when the delete did not throw.
                        downloads.remove(position);
                        notifyDataSetChanged();
                    } catch (SQLException e) {
                        Toast.makeText(context, "Could not delete", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                    break;
                case R.id.imageViewDownloadRetry:
                    try {
                        // Any exception, not just SQLException, shows the failure toast and leaves
                        // the icons as they were.
                        manager.notifyDownloading(downloads.get(position).id, userName, authToken);
                        // The icons switch to running only when the retry did not throw.
                        holder.retryLayout.setVisibility(View.GONE);
                        holder.runningIcon.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        Toast.makeText(context, "Could not download", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }
}
