/*
 * When the watched view loses focus, closes the file row's download panel and shows its menu
 * button again; gaining focus changes nothing.
 */
package app.courses;

import android.view.View;

public final class FileFocusChangeListener implements View.OnFocusChangeListener {
    public final FileListAdapter.FileViewHolder holder;

    public FileFocusChangeListener(FileListAdapter.FileViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            holder.downloadPanel.setVisibility(View.GONE);
            holder.menuButton.setVisibility(View.VISIBLE);
        }
    }
}
