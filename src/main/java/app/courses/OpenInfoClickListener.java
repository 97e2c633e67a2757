/*
 * Shows the info scroll view of the module row whose holder it was given, when that row's open
 * button is tapped.
 */
package app.courses;

import android.view.View;

public final class OpenInfoClickListener implements View.OnClickListener {

    public final ModuleAdapter.ModuleViewHolder holder;

    public OpenInfoClickListener(ModuleAdapter.ModuleViewHolder holder) {
        this.holder = holder;
    }
    @Override
    public final void onClick(View view) {
        holder.scrollView.setVisibility(View.VISIBLE);
    }
}
