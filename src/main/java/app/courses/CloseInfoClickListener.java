/*
 * Hides the info scroll view of one module row when its close button is tapped; the row's holder
 * is fixed when the listener is built.
 */
package app.courses;

import android.view.View;

public final class CloseInfoClickListener implements View.OnClickListener {

    public final ModuleAdapter.ModuleViewHolder holder;

    public CloseInfoClickListener(ModuleAdapter.ModuleViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        holder.scrollView.setVisibility(View.GONE);
    }
}
