/*
 * A text view that starts hidden; show displays the message and hides it again two seconds later.
 */
package ru.prideren.englishwords.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A message shown inside the layout for two seconds.
 */
public class EpicToast extends TextView {
    private final Runnable hide = () -> setVisibility(GONE);

    public EpicToast(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void show(String message) {
        setText(message);
        setVisibility(VISIBLE);
        // Dropping the pending hide restarts the two seconds for each new message, so an earlier
        // call cannot hide a later message early.
        removeCallbacks(hide);
        postDelayed(hide, 2000);
    }
}
