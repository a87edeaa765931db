package ru.prideren.englishwords.onboarding.collapsing;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * The bar above a list: a vertical column of header views. In this plain form it keeps its
 * height; collapsed only means the list runs under it, which the shadow view marks.
 */
public class CollapsingAppBarLayout extends LinearLayout {

    public enum CollapseState {
        EXPANDED, COLLAPSED, INVISIBLE
    }

    /** A child's own state: an INVISIBLE child is hidden once refreshLayout applies it. */
    public static class CollapseLayoutParams extends LinearLayout.LayoutParams {
        CollapseState state = CollapseState.EXPANDED;

        public CollapseLayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public CollapseLayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public void setState(CollapseState state) {
            this.state = state;
        }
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

    public void setChildState(View child, CollapseState state, boolean animate) {
        ((CollapseLayoutParams) child.getLayoutParams()).setState(state);
        refreshLayout();
    }

    /** Applies the children's states. */
    public void refreshLayout() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(((CollapseLayoutParams) child.getLayoutParams()).state == CollapseState.INVISIBLE ? GONE : VISIBLE);
        }
        requestLayout();
    }

    @Override
    public LinearLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new CollapseLayoutParams(getContext(), attrs);
    }

    @Override
    protected LinearLayout.LayoutParams generateDefaultLayoutParams() {
        return new CollapseLayoutParams(super.generateDefaultLayoutParams());
    }

    @Override
    protected LinearLayout.LayoutParams generateLayoutParams(ViewGroup.LayoutParams source) {
        return new CollapseLayoutParams(source);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams params) {
        return params instanceof CollapseLayoutParams;
    }

    public int getVisibleHeight() {
        return getHeight();
    }
}
