/*
 * A vertical list of answer buttons built one at a time by addVariant. markVariant later colours a
 * button by its index: accent when correct, mainRed when not.
 */
package ru.prideren.englishwords.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import res.Colors;

/**
 * The variants a user picks the answer from. Adding the variant at index 0 starts a new list.
 */
public class WordVariantsSelectionLayout extends LinearLayout {

    public WordVariantsSelectionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void addVariant(String text, int index, View.OnClickListener listener) {
        if (index == 0) removeAllViews();
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(listener);
        // Variants must be added as 0, 1, 2 in order, since index 0 clears the list and each later
        // index has to be within the current child count.
        addView(button, index);
    }

    public void markVariant(int index, boolean correct) {
        ((Button) getChildAt(index)).setTextColor(ContextCompat.getColor(getContext(),
                correct ? Colors.accent : Colors.mainRed));
    }
}
