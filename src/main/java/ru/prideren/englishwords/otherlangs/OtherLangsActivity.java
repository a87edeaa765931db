/*
 * Builds a screen in code, with no layout file, holding a text and a button that opens a web
 * address from a string resource in whatever app handles ACTION_VIEW.
 */
package ru.prideren.englishwords.otherlangs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import res.Strings;

/** Where courses of other languages are found: a page on the web, opened in the browser. */
public class OtherLangsActivity extends AppCompatActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, OtherLangsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(Strings.other_langs);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels, so at density 2.0 each side gets 32 px and at 1.5 it gets 24
        // px.
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        TextView text = new TextView(this);
        text.setText(Strings.other_langs_text);
        root.addView(text);
        Button open = new Button(this);
        open.setText(Strings.other_langs_open);
        open.setOnClickListener(v -> {
            // If no installed app can open the address, the exception is caught and logged, and
            // the tap has no effect instead of crashing the screen.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(Strings.other_langs_url))));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        });
        root.addView(open);
        setContentView(root);
    }
}
