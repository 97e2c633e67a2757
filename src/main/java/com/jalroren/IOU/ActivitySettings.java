/*
 * A settings screen with only a toolbar titled Settings and an up arrow; the up arrow finishes it,
 * returning to whichever screen opened it.
 */
package com.jalroren.IOU;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * The settings screen; the app has no settings yet.
 */
public class ActivitySettings extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle("Settings");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            // Returning true marks the item handled, so the superclass does not act on it too.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
