/*
 * Supplies the nine fixed rows of the navigation drawer: a campuses header, two campus rows, a
 * navigation header, four navigation entries and a logout entry. The constructor reads the stored
 * login slots from CredentialStore and counts the non-null ones into availableCount, which getView
 * then uses to choose between a one-login and a two-login set of rows. Every row action goes to
 * host, which is cast to ActivityHome on click, so the host passed in must be that activity. Views
 * are recycled through a DrawerViewHolder kept in each view's tag, so the per-position branches
 * overwrite the recycled view's colour, icon visibility and click listener.
 */
package app.courses;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalroren.IOU.ActivityHome;
import com.jalroren.IOU.ActivitySettings;
import com.jalroren.IOU.R;

import app.callbacks.DialogListener;

public final class DrawerAdapter extends BaseAdapter {

    /**
     * Only slots 0 and 1 are read, and a null slot means no stored login there; non-null values
     * are shown as row titles and passed to switchCampus.
     */
    public String[] logins;//a string with for example Degree and another string with for example Diploma
    /**
     * Count of non-null entries among logins[0] and logins[1], so 0, 1 or 2; getView has row
     * branches only for 1 and 2.
     */
    public int availableCount = 0;
    //global variables
    public DialogListener host;
    
    /**
     * Logins are read and counted only here, so availableCount stays fixed for this adapter's
     * life.
     */
    public DrawerAdapter(Context context, DialogListener host) {
        logins = CredentialStore.getLoggedInTypes(context);
        // Example: logins {"Degree", null} gives availableCount 1, while two non-null slots give
        // 2.
        if (logins[0] != null)
            availableCount++;
        if (logins[1] != null)
            availableCount++;
        
        this.host = host;
    }

    /**
     * The count is 9 whatever availableCount is; with one login, position 1 becomes a login-offer
     * row instead of a second campus, so the row count does not change.
     */
    @Override
    public int getCount() {
        //one header for campuses, 2 possible choices for change campus, one header for navigation, 4 elements in navigation, logout element
        return 9;
    }

    @Override
    public Object getItem(int i) {
        // There are no backing item objects; every row is built from its position alone.
        return null;//irrelevant for this adapter
    }

    @Override
    public long getItemId(int i) {
        //item id is irrelevant for this adapter so the return value is of no importance
        return 0;
    }

    /**
     * Reuses the given view when there is one, then fills it through a two-level switch, first on
     * availableCount and then on position.
     */
    @Override
    public View getView(int position, View reusableView, ViewGroup parent) {
        View view = reusableView;
        DrawerViewHolder holder;

        // Fresh view: inflate it without attaching it to the parent, since the ListView attaches
        // it itself, and cache the two child lookups in a holder.
        if (view == null) {

            //since the element template has been created for the ListView, it is only needed to add it as view in the ListView
            view = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_drawer_element, parent, false);
            //the template file has been included in layout element views

            holder = new DrawerViewHolder();
            // The title and icon are looked up once per inflated view and never again on
            // recycling.
            holder.title = (TextView) view.findViewById(R.id.textViewDrawerText);
            holder.icon = (ImageView) view.findViewById(R.id.imageViewDrawerIcon);

            // The holder rides on the view, so a recycled view brings its lookups along.
            view.setTag(holder);
        }

        // The holder is read back from the tag for both fresh and recycled views, so the code
        // below never calls findViewById.
        holder = (DrawerViewHolder) view.getTag();

        //here we now need to populate the UI elements with the values from the source collection based on the position
        //the logic will differ for each position, therefore adding a listener for each one individually

        switch (availableCount) {
            // One stored login: position 1 offers logging in to the other campus and position 2
            // switches to the campus already logged in.
            case 1:
                // Hidden up front; each position below sets the icon's visibility again.
                holder.icon.setVisibility(View.GONE);
                switch (position) {
                    case 0:
                        holder.icon.setVisibility(View.GONE);
                        holder.title.setText("Campuses");
                        holder.title.setTextColor(Color.BLACK);
                        // Header rows get a listener that does nothing, so a tap on them triggers
                        // no action.
                        view.setOnClickListener(new CampusesHeaderClickListener());
                        break;
                    case 1:
                        // INVISIBLE keeps the icon's space in the layout, unlike the GONE used on
                        // every other row.
                        holder.icon.setVisibility(View.INVISIBLE);
                        // Non-header rows use this ARGB text colour, while header rows use black.
                        holder.title.setTextColor(0xe36c6c6c);
                        // With slot 0 filled, the row offers the Diploma login; tapping it asks
                        // the host to show that dialog.
                        if (logins[0] != null) {
                            if (logins[0].contentEquals("Degree"))
                                holder.title.setText("Login to Diploma");
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ((ActivityHome) host).showLoginDialog("Diploma");
                                }
                            });
                        } else {
                            //strings degree name still unknown
                            holder.title.setText("Login to Degree");
                            // Slot 0 empty means slot 1 holds the one login, so the row offers the
                            // Degree login instead.
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ((ActivityHome) host).showLoginDialog("Degree");
                                }
                            });
                        }
                        break;
                    case 2:
                        holder.icon.setVisibility(View.GONE);
                        holder.title.setTextColor(0xe36c6c6c);
                        // Position 2 shows whichever slot is non-null; availableCount 1 means
                        // exactly one of the two is.
                        if (logins[0] != null) {
                            holder.title.setText(logins[0]);
                            // The anonymous listener reads logins[0] when it is clicked, not when
                            // the row is bound.
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ((ActivityHome) host).switchCampus(logins[0]);
                                }
                            });
                        } else {
                            holder.title.setText(logins[1]);
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ((ActivityHome) host).switchCampus(logins[1]);
                                }
                            });
                        }
                        break;
                    case 3:
                        holder.icon.setVisibility(View.GONE);
                        holder.title.setText("Navigation");
                        holder.title.setTextColor(Color.BLACK);
                        // Like the Campuses header, the Navigation header has a listener that does
                        // nothing.
                        view.setOnClickListener(new NavigationHeaderClickListener());
                        break;
                    case 4:
                        holder.icon.setVisibility(View.GONE);
                        // The icon resource is set although the icon is hidden, so it appears only
                        // if the visibility is changed.
                        holder.icon.setImageResource(R.drawable.downloads);
                        holder.title.setText("My Home");
                        holder.title.setTextColor(0xe36c6c6c);

                        // Passes the page key "My home" to the host's openBrowser.
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ((ActivityHome) host).openBrowser("My home");
                            }
                        });
                        break;
                    case 5:
                        holder.icon.setVisibility(View.GONE);
                        holder.icon.setImageResource(R.drawable.actionbar_forum);
                        holder.title.setText("News");
                        holder.title.setTextColor(0xe36c6c6c);
                        // Passes the page key "News" to the host's openBrowser.
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ((ActivityHome) host).openBrowser("News");
                            }
                        });
                        break;
                    case 6:
                        holder.icon.setVisibility(View.GONE);
                        holder.icon.setImageResource(R.drawable.downloads);
                        holder.title.setText("Settings");
                        holder.title.setTextColor(0xe36c6c6c);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Settings is started here with an explicit Intent on the host
                                // activity rather than through a host method.
                                ActivityHome home = (ActivityHome) host;
                                // The application context only supplies the package for the
                                // component; startActivity is called on the activity itself, so no
                                // new-task flag is needed.
                                home.startActivity(new Intent(home.getApplicationContext(), ActivitySettings.class));
                            }
                        });
                        break;
                    case 7:
                        holder.icon.setVisibility(View.GONE);
                        holder.icon.setImageResource(R.drawable.downloads);
                        holder.title.setText("Downloads");
                        holder.title.setTextColor(0xe36c6c6c);
                        // Downloads calls the host's openDownloads, which takes no argument.
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ((ActivityHome) host).openDownloads();
                            }
                        });
                        break;
                    case 8:
                        holder.icon.setVisibility(View.GONE);
                        holder.icon.setImageResource(R.drawable.logout);
                        holder.title.setText("Logout");
                        holder.title.setTextColor(0xe36c6c6c);
                        // Logout goes through the host's confirmLogout rather than logging out in
                        // the adapter.
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ((ActivityHome) host).confirmLogout();
                            }
                        });
                        break;
                }
                break;
            // Two stored logins: positions 1 and 2 show slot 0 and slot 1 as switch targets, and
            // no login offer appears.
            case 2:
                holder.icon.setVisibility(View.GONE);
                switch (position) {
                    case 0:
                        holder.icon.setVisibility(View.GONE);
                        holder.title.setText("Campuses");
                        holder.title.setTextColor(Color.BLACK);
                        // This branch uses CampusesClickListener for the header where the
                        // one-login branch uses CampusesHeaderClickListener; neither acts on a
                        // tap.
                        view.setOnClickListener(new CampusesClickListener());
                        break;
                    case 1:
                        holder.icon.setVisibility(View.GONE);
                        holder.title.setTextColor(0xe36c6c6c);
                        // Both slots are non-null here because availableCount is 2.
                        holder.title.setText(logins[0]);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ((ActivityHome) host).switchCampus(logins[0]);
                            }
                        });
                        break;
                    case 2:
                        holder.icon.setVisibility(View.GONE);
                        holder.title.setTextColor(0xe36c6c6c);
                        // Position 2 always maps to slot 1, so the campus order in the drawer
                        // follows the slot order.
                        holder.title.setText(logins[1]);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ((ActivityHome) host).switchCampus(logins[1]);
                            }
                        });
                        break;
                    case 3:
                        holder.icon.setVisibility(View.GONE);
                        holder.title.setText("Navigation");
                        holder.title.setTextColor(Color.BLACK);
                        // NavigationClickListener is used here in place of
                        // NavigationHeaderClickListener; neither acts on a tap.
                        view.setOnClickListener(new NavigationClickListener());
                        break;
                    // Positions 4 to 8 repeat the one-login branch exactly, so a change to a
                    // navigation entry must be made in both branches.
                    case 4:
                        holder.icon.setVisibility(View.GONE);
                        holder.icon.setImageResource(R.drawable.downloads);
                        holder.title.setText("My Home");
                        holder.title.setTextColor(0xe36c6c6c);

                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ((ActivityHome) host).openBrowser("My home");
                            }
                        });
                        break;
                    case 5:
                        holder.icon.setVisibility(View.GONE);
                        holder.icon.setImageResource(R.drawable.actionbar_forum);
                        holder.title.setText("News");
                        holder.title.setTextColor(0xe36c6c6c);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ((ActivityHome) host).openBrowser("News");
                            }
                        });
                        break;
                    case 6:
                        holder.icon.setVisibility(View.GONE);
                        holder.icon.setImageResource(R.drawable.downloads);
                        holder.title.setText("Settings");
                        holder.title.setTextColor(0xe36c6c6c);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ActivityHome home = (ActivityHome) host;
                                home.startActivity(new Intent(home.getApplicationContext(), ActivitySettings.class));
                            }
                        });
                        break;
                    case 7:
                        holder.icon.setVisibility(View.GONE);
                        holder.icon.setImageResource(R.drawable.downloads);
                        holder.title.setText("Downloads");
                        holder.title.setTextColor(0xe36c6c6c);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ((ActivityHome) host).openDownloads();
                            }
                        });
                        break;
                    case 8:
                        holder.icon.setVisibility(View.GONE);
                        holder.icon.setImageResource(R.drawable.logout);
                        holder.title.setText("Logout");
                        holder.title.setTextColor(0xe36c6c6c);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ((ActivityHome) host).confirmLogout();
                            }
                        });
                        break;
                }
                break;
        }



        // The same view object is returned whether freshly inflated or recycled, with its click
        // listener replaced on this bind.
        return view;
    }

    /**
     * Caches the row's title and icon lookups; one instance lives in each row view's tag.
     */
    public static final class DrawerViewHolder {

        public TextView title;        public ImageView icon;
    }
}
