/*
 * Click handler set on the drawer's Campuses header row when one login is stored; a tap does
 * nothing.
 */
package app.courses;

import android.view.View;

public final class CampusesHeaderClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        //do nothing on click
    }
}
