package util;

import android.graphics.Typeface;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Prepares the card's text fields for a new word.
 */
public class FieldHelper {

    /**
     * Stops a fade still running on the view and makes it opaque again; the text is kept.
     */
    public void reset(TextView view) {
        view.animate().cancel();
        view.setAlpha(1f);
    }

    /**
     * The visible-password input type switches the field to a monospace font; this puts the
     * normal font back.
     */
    public void prepareInput(EditText editText) {
        editText.setTypeface(Typeface.DEFAULT);
    }
}
