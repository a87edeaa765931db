package ru.prideren.englishwords.word;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import res.Colors;

/**
 * One of the two answer buttons under a card; swiping the card towards it selects it. The
 * positive one (the word is known or remembered) is drawn in the accent colour.
 */
public class SwipeButton extends AppCompatButton {

    public SwipeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPositive(boolean positive) {
        setTextColor(ContextCompat.getColor(getContext(), positive ? Colors.accent : Colors.textPrimary));
    }
}
