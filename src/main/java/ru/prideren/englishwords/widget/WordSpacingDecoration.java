package ru.prideren.englishwords.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Space around the rows of a word list; the last row keeps clear of the floating add button.
 */
public class WordSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int space;
    private final int bottomSpace;

    public WordSpacingDecoration(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        space = Math.round(4 * density);
        bottomSpace = Math.round(88 * density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.top = space;
        outRect.bottom = position == state.getItemCount() - 1 ? bottomSpace : space;
    }
}
