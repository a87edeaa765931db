/*
 * Stand-in for com.buildware.widget.indeterm.IndeterminateCheckBox of the unpublished library
 * "indeterminate-checkbox" (not served by any Maven repository). It is a small working checkbox
 * with a third, indeterminate state, holding only the members the app calls.
 */
package com.buildware.widget.indeterm;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Objects;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * States: checked (TRUE), unchecked (FALSE) and indeterminate (null). setChecked leaves the
 * indeterminate state; toggle from indeterminate gives checked. An indeterminate box reports
 * isChecked() false and is drawn checked and dimmed.
 */
public class IndeterminateCheckBox extends AppCompatCheckBox {

    private static final int[] STATE_CHECKED = {android.R.attr.state_checked};

    private boolean indeterminate;
    private OnStateChangedListener onStateChangedListener;

    public interface OnStateChangedListener {
        void onStateChanged(IndeterminateCheckBox checkBox, @Nullable Boolean state);
    }

    public IndeterminateCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        onStateChangedListener = listener;
    }

    public void setIndeterminate(boolean indeterminate) {
        setState(indeterminate ? null : isChecked());
    }

    @Override
    public void setChecked(boolean checked) {
        setState(checked);
    }

    @Override
    public void toggle() {
        setState(indeterminate || !isChecked());
    }

    private void setState(@Nullable Boolean state) {
        Boolean old = indeterminate ? null : isChecked();
        indeterminate = state == null;
        super.setChecked(state != null && state);
        setAlpha(indeterminate ? 0.5f : 1f);
        refreshDrawableState();
        if (onStateChangedListener != null && !Objects.equals(old, state)) {
            onStateChangedListener.onStateChanged(this, state);
        }
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (indeterminate) mergeDrawableStates(drawableState, STATE_CHECKED);
        return drawableState;
    }
}
