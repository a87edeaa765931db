/*
 * Builds a horizontal header in code: a back button, then a title that takes the remaining width,
 * then action buttons appended in the order addAction is called. Each action is found again by the
 * string id stored as its button's tag. Every action starts hidden until setActionVisible shows
 * it.
 */
package ru.prideren.englishwords.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A screen header: a back button, a title and action buttons, each action hidden until shown.
 */
public class CollapsingHeaderView extends LinearLayout {
    private final ImageButton backButton;
    private final TextView titleView;

    public CollapsingHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        backButton = new ImageButton(context);
        backButton.setImageResource(android.R.drawable.ic_menu_revert);
        addView(backButton);
        titleView = new TextView(context);
        titleView.setTextSize(20);
        // Width 0 with weight 1 lets the title fill the space between the back button and the
        // actions.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void addAction(String id, int iconRes, OnClickListener listener) {
        ImageButton button = new ImageButton(getContext());
        button.setTag(id);
        button.setImageResource(iconRes);
        button.setOnClickListener(listener);
        button.setVisibility(GONE);
        addView(button);
    }

    public void setActionVisible(String id, boolean visible) {
        // id must be one passed to addAction. findViewWithTag returns null for an unknown tag, and
        // the call on it then throws NullPointerException.
        findViewWithTag(id).setVisibility(visible ? VISIBLE : GONE);
    }

    public void setBackButtonClickListener(OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitle(int titleRes) {
        titleView.setText(titleRes);
    }

    public void setBackButtonVisible(boolean visible) {
        backButton.setVisibility(visible ? VISIBLE : GONE);
    }
}
