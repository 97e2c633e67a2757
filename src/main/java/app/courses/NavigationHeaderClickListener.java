/*
 * Click handler for the drawer's Navigation header row when one login is stored; a tap does
 * nothing.
 */
package app.courses;

import android.view.View;

public final class NavigationHeaderClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View view) {
        //do nothing on click
    }
}
