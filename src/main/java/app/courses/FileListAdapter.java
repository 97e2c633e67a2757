/*
 * Lists a module's files as rows with a URL-decoded name and a type icon. Audio, pdf and video
 * files also get a menu button that opens a panel with download, cancel and close controls.
 * Download status, enqueue and cancel all use the key url plus "&token=" plus token, so they must
 * keep building it the same way. One click listener per inflated row holds the holder and is
 * pointed at the current FileEntry on each bind. Downloads go through the host cast to
 * ContentFragment, and other clicks open the file through the action handler.
 */
package app.courses;

import android.content.Context;
import android.database.SQLException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalroren.IOU.R;

import app.callbacks.DownloadHost;
import app.callbacks.FileActionHandler;
import app.courses.model.FileEntry;
import app.courses.model.FileType;
import app.player.ContentFragment;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public final class FileListAdapter extends BaseAdapter {

	/**
	 * Kept by reference from the constructor; count, item lookup and binding all read it directly.
	 */
	public ArrayList<FileEntry> files;
    public FileActionHandler actionHandler;
    public DownloadHost host;
    public String moduleName;
    public String campus;
    public String courseName;
    public String token;
    /**
     * Scales the 30 dp edge padding into pixels.
     */
    public float density;

	public static final class FileViewHolder {
		public TextView nameView;
		public TextView closeView;
		public ImageView typeIcon;
        public ImageView downloadingIcon;
        public LinearLayout downloadPanel;
		public Button cancelButton;
        public Button downloadButton;
        public ImageButton menuButton;
		public FileClickListener clickListener;
	}

    /**
     * Shared by the row, menu, close, download and cancel views of one row; file is assigned on
     * bind, so the row must be bound before a click reaches it.
     */
    public final class FileClickListener implements View.OnClickListener {
        public FileViewHolder holder;
        public Context context;
        public FileEntry file;

        public FileClickListener(Context context, FileViewHolder holder) {
            this.holder = holder;
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            String message;
            switch (v.getId()) {
                // Closing only swaps the panel back for the menu button and changes no download
                // state.
                case R.id.textViewFileCloseDownloadLayout:
                    holder.downloadPanel.setVisibility(View.GONE);
                    holder.menuButton.setVisibility(View.VISIBLE);
                    return;
                case R.id.imageButtonDownloadMenu:
                    holder.downloadPanel.setVisibility(View.VISIBLE);
                    holder.menuButton.setVisibility(View.GONE);
                    // Statuses 3, 4 and 5 show cancel and the system downloading icon. Otherwise a
                    // file already stored offers Re-download with the small download icon, and a
                    // missing file offers Download with no icon.
                    if (DownloadController.getDownloadStatus(file.url + "&token=" + token) == 3 || DownloadController.getDownloadStatus(file.url + "&token=" + token) == 5 || DownloadController.getDownloadStatus(file.url + "&token=" + token) == 4) {
                        holder.cancelButton.setVisibility(View.VISIBLE);
                        holder.downloadButton.setVisibility(View.GONE);
                        holder.downloadingIcon.setImageResource(android.R.drawable.stat_sys_download);
                        holder.downloadingIcon.setVisibility(View.VISIBLE);
                    } else if (FileStorage.fileExists(file.name + file.type, courseName, moduleName, campus)) {
                        holder.cancelButton.setVisibility(View.GONE);
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        holder.downloadButton.setText("Re-download");
                        holder.downloadingIcon.setVisibility(View.VISIBLE);
                        holder.downloadingIcon.setImageResource(R.drawable.download_small);
                    } else {
                        holder.cancelButton.setVisibility(View.GONE);
                        holder.downloadButton.setVisibility(View.VISIBLE);
                        holder.downloadButton.setText("Download");
                        holder.downloadingIcon.setVisibility(View.GONE);
                    }
                    return;
                case R.id.buttonFileDownload:
                    try {
                        // If host is not a ContentFragment this cast throws ClassCastException;
                        // the outer catch turns that, and any other failure besides the inner
                        // IOException, into the Could not download toast.
                        ContentFragment fragment = (ContentFragment) host;
                        try {
                            // An IOException here shows a toast and leaves the panel open, with
                            // no downloading state.
                            fragment.downloader.enqueueDownload(file.name, " of " + moduleName + " in " + courseName, file.name + file.type, file.url + "&token=" + token, courseName, moduleName, campus, fragment.userId);
                        } catch (IOException e) {
                            Toast.makeText(fragment.context, "Downloading failed", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // Reached only after the enqueue succeeds: the panel closes and the row
                        // shows the downloading icon.
                        holder.downloadPanel.setVisibility(View.GONE);
                        holder.menuButton.setVisibility(View.VISIBLE);
                        holder.downloadingIcon.setImageResource(android.R.drawable.stat_sys_download);
                        holder.downloadingIcon.setVisibility(View.VISIBLE);
                        Toast.makeText(context, "Downloading...", Toast.LENGTH_LONG).show();
                        return;
                    } catch (Exception e) {
                        message = "Could not download";
                    }
                    break;
                case R.id.buttonFileDownloadCancel: {
                    ContentFragment fragment = (ContentFragment) host;
                    try {
                        // A SQLException only adds a toast; the panel still closes, the icon is
                        // cleared and Cancelling... is shown either way.
                        fragment.downloader.cancelDownload(file.url + "&token=" + token);
                    } catch (SQLException e) {
                        Toast.makeText(fragment.context, "Problem cancelling...", Toast.LENGTH_LONG).show();
                    }
                    holder.downloadPanel.setVisibility(View.GONE);
                    holder.menuButton.setVisibility(View.VISIBLE);
                    holder.downloadingIcon.setVisibility(View.GONE);
                    message = "Cancelling...";
                    break;
                }
                default:
                    // Any other id, such as a plain row click, opens the file; here the url is
                    // passed without the token suffix.
                    actionHandler.openItem(file.url, file.name, file.typeName, courseName, moduleName, campus, file.type);
                    return;
            }
            // Reached only from the failed download and cancel cases, which set message before
            // breaking.
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

	public FileListAdapter(FileActionHandler actionHandler, ArrayList<FileEntry> files, DownloadHost host, String courseName, String moduleName, String campus, float density, String token) {
		this.actionHandler = actionHandler;
		this.files = files;
        this.host = host;
        this.courseName = courseName;
        this.moduleName = moduleName;
        this.campus = campus;
        this.density = density;
        this.token = token;
	}
	
	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        FileViewHolder holder;
        if(row == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.element_file, parent, false);

            holder = new FileViewHolder();
            holder.typeIcon = (ImageView) row.findViewById(R.id.imageViewFiletMediaType);
            holder.nameView = (TextView) row.findViewById(R.id.textViewFileName);
            holder.downloadPanel = (LinearLayout) row.findViewById(R.id.linearLayoutDownload);
            holder.closeView = (TextView) row.findViewById(R.id.textViewFileCloseDownloadLayout);
            holder.downloadButton = (Button) row.findViewById(R.id.buttonFileDownload);
            holder.cancelButton = (Button) row.findViewById(R.id.buttonFileDownloadCancel);
            holder.menuButton = (ImageButton) row.findViewById(R.id.imageButtonDownloadMenu);
            holder.downloadingIcon = (ImageView) row.findViewById(R.id.imageViewDownloading);
            holder.clickListener = new FileClickListener(row.getContext(), holder);
            row.setTag(holder);
        } else {
            holder = (FileViewHolder) row.getTag();
        }
        // Padding is set on every bind, after a reset, so a recycled row does not keep the
        // padding from the position it was created for. The layout pads every side alike, so
        // the top padding is the side padding to go back to.
        row.setPadding(row.getPaddingTop(), row.getPaddingTop(), row.getPaddingTop(), row.getPaddingBottom());
        // With density 2.0 the first row gets 60 px on the left and the last row 60 px on the
        // right; a single-item list gets both.
        if(position == 0)
            row.setPadding((int) (density * 30.0f), row.getPaddingTop(), row.getPaddingRight(), row.getPaddingBottom());
        if(position == files.size() - 1)
            row.setPadding(row.getPaddingLeft(), row.getPaddingTop(), (int) (density * 30.0f), row.getPaddingBottom());

        FileEntry file = files.get(position);
        // Pointing the shared listener at this entry makes clicks on a recycled row act on the
        // file it now shows.
        holder.clickListener.file = file;
        // Panel and icon are reset on every bind so state from the entry a recycled row showed
        // before does not carry over.
        holder.downloadPanel.setVisibility(View.GONE);
        holder.downloadingIcon.setVisibility(View.GONE);
        row.setOnClickListener(holder.clickListener);
        // Only these three types get the download menu; every other type hides the menu, panel and
        // icon.
        if(file.type == FileType.Audio || file.type == FileType.Pdf || file.type == FileType.Video) {
            holder.downloadPanel.setVisibility(View.GONE);
            holder.menuButton.setVisibility(View.VISIBLE);
            holder.menuButton.setOnClickListener(holder.clickListener);
            holder.closeView.setOnClickListener(holder.clickListener);
            holder.downloadButton.setOnClickListener(holder.clickListener);
            holder.cancelButton.setOnClickListener(holder.clickListener);
            // A new focus listener is attached on each bind, replacing the one set before.
            holder.downloadButton.setOnFocusChangeListener(new FileFocusChangeListener(holder));
            // Unlike the menu click, only status 3 shows the downloading icon here; statuses 4 and
            // 5 fall through to the storage check.
            if (DownloadController.getDownloadStatus(file.url + "&token=" + token) == 3) {
                holder.downloadingIcon.setImageResource(android.R.drawable.stat_sys_download);
                holder.downloadingIcon.setVisibility(View.VISIBLE);
            } else if (FileStorage.fileExists(file.name + file.type,
                    courseName,
                    moduleName,
                    campus
            )) {
                holder.downloadingIcon.setVisibility(View.VISIBLE);
                holder.downloadingIcon.setImageResource(R.drawable.download_small);
            }
        } else {
            holder.menuButton.setVisibility(View.GONE);
            holder.downloadPanel.setVisibility(View.GONE);
            holder.downloadingIcon.setVisibility(View.GONE);
        }
        try {
            // Names are URL-decoded as UTF-8 for display; if that encoding exception is thrown the
            // raw name is shown instead.
            holder.nameView.setText(URLDecoder.decode(file.name, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            holder.nameView.setText(file.name);
        }
        // Ordinals 0 to 3 map to the audio, video, pdf and test icons; any later ordinal shows the
        // unknown icon.
        int typeIndex = file.type.ordinal();
        holder.typeIcon.setImageResource(typeIndex == 0 ? R.drawable.audio :
                              typeIndex == 1 ? R.drawable.video :
                              typeIndex == 2 ? R.drawable.pdf :
                              typeIndex == 3 ? R.drawable.test :
                              R.drawable.unknown);
	    return row;
	}
}
