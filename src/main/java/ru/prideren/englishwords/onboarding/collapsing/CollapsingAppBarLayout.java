package ru.prideren.englishwords.onboarding.collapsing;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The bar above a list: a vertical column of header views. In this plain form it keeps its
 * height; collapsed only means the list runs under it, which the shadow view marks.
 */
public class CollapsingAppBarLayout extends LinearLayout {

    public enum CollapseState {
        EXPANDED, COLLAPSED
    }

    private boolean expanded = true;
    private View shadowView;

    public CollapsingAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setExpanded(boolean expanded, boolean animate) {
        this.expanded = expanded;
        if (shadowView != null) shadowView.setVisibility(expanded ? INVISIBLE : VISIBLE);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setShadowView(View shadowView) {
        this.shadowView = shadowView;
        setExpanded(expanded, false);
    }

    public void setTopPadding(int top) {
        setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
    }

    /** The child stays shown in both states; the state is the bar's own. */
    public void setState(View child, CollapseState state, boolean animate) {
        setExpanded(state == CollapseState.EXPANDED, animate);
    }

    public int getVisibleHeight() {
        return getHeight();
    }
}
