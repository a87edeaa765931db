/*
 * An image view for a category row; setIcon passes a drawable resource id to setImageResource,
 * replacing the image shown before.
 */
package ru.prideren.englishwords.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * The icon of a category row.
 */
public class CategoryIconView extends AppCompatImageView {

    public CategoryIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIcon(@DrawableRes int icon) {
        setImageResource(icon);
    }
}
