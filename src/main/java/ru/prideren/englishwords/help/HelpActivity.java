/*
 * Builds the about screen in code rather than from a layout: a padded TextView inside a
 * ScrollView, showing the app name with its version, a blank line, and then the help text.
 */
package ru.prideren.englishwords.help;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.StoreDetector;
import res.Strings;

/** About the app: its name and version, and how it is used. */
public class HelpActivity extends AppCompatActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, HelpActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(Strings.main_menu_about);
        TextView text = new TextView(this);
        // Converts 16 density-independent pixels into pixels for this screen; a density of 2.0
        // gives 32 px on each side.
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setText(getString(Strings.app_name) + " " + StoreDetector.getAppVersion(this)
                + "\n\n" + getString(Strings.help_text));
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
