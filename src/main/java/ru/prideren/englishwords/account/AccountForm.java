/*
 * Builds a padded vertical column inside a ScrollView and makes it the activity's whole content.
 * Each added field or button goes above a message line that stays at the bottom. Every control is
 * tracked, so setBusy can lock them all during a request.
 */
package ru.prideren.englishwords.account;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import res.Strings;

/** The plain column both account screens are built from: fields, buttons and a message line below them. */
class AccountForm {

    private final Activity activity;
    private final LinearLayout column;
    private final TextView message;
    private final List<View> controls = new ArrayList<>();

    AccountForm(Activity activity) {
        this.activity = activity;
        // 16dp in pixels, e.g. density 2 gives 32.
        int padding = Math.round(16 * activity.getResources().getDisplayMetrics().density);
        column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(padding, padding, padding, padding);
        message = new TextView(activity);
        // Added first so that add() can keep it last.
        column.addView(message);
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(column);
        activity.setContentView(scroll);
    }

    EditText addField(int hint, int inputType, String text) {
        EditText field = new EditText(activity);
        field.setHint(hint);
        field.setInputType(inputType);
        field.setText(text);
        add(field);
        return field;
    }

    Button addButton(int text, View.OnClickListener listener) {
        Button button = new Button(activity);
        button.setText(text);
        button.setOnClickListener(listener);
        add(button);
        return button;
    }

    private void add(View view) {
        // Inserting at childCount - 1 puts the view just above the message. With only the message
        // present the index is 0; after one field it is 1.
        column.addView(view, column.getChildCount() - 1);
        controls.add(view);
    }

    /** While a request runs, nothing can be changed or pressed. */
    void setBusy(boolean busy) {
        for (View view : controls) {
            view.setEnabled(!busy);
        }
    }

    void showMessage(String text) {
        message.setText(text);
    }

    void showError(Throwable error) {
        // An error without a message shows the generic error text.
        showMessage(error.getLocalizedMessage() != null ? error.getLocalizedMessage() : activity.getString(Strings.error));
    }

    static String text(EditText field) {
        // Returns trimmed text; callers read password fields directly, so spaces in a password are
        // kept.
        return field.getText().toString().trim();
    }
}
