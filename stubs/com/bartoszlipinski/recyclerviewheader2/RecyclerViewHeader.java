/*
 * Stand-in for com.bartoszlipinski:recyclerviewheader2 (RecyclerViewHeader), which no registry
 * here serves. Only what the app calls: a RelativeLayout laid over the top of a RecyclerView that
 * attachTo() keeps above the list's first row and scrolls with the list.
 */
package com.bartoszlipinski.recyclerviewheader2;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class RecyclerViewHeader extends RelativeLayout {
    private RecyclerView mRecyclerView;

    public RecyclerViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Pushes the list's first row down by this header's height and moves the header up as the
     * list scrolls.
     */
    public void attachTo(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                RecyclerView.LayoutManager manager = parent.getLayoutManager();
                int firstRow = manager instanceof GridLayoutManager ? ((GridLayoutManager) manager).getSpanCount() : 1;
                int position = parent.getChildAdapterPosition(view);
                outRect.set(0, position >= 0 && position < firstRow ? getHeight() : 0, 0, 0);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                setTranslationY(-recyclerView.computeVerticalScrollOffset());
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed && mRecyclerView != null) {
            mRecyclerView.invalidateItemDecorations();
        }
    }
}
