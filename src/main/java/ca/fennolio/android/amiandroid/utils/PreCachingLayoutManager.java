/*
 * Overrides only LinearLayoutManager's extra layout space calculation; scrolling, measuring and
 * recycling stay as in the base class.
 */
package ca.fennolio.android.amiandroid.utils;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A LinearLayoutManager that lays out one extra list length of rows beyond each edge, so their
 * images start loading before they scroll into view. The extra space comes from the list's own
 * size at layout time, so a null context (a fragment not yet attached) is fine.
 */
public class PreCachingLayoutManager extends LinearLayoutManager {

    public PreCachingLayoutManager(Context context) {
        super(context);
    }

    @Override
    protected void calculateExtraLayoutSpace(RecyclerView.State state, int[] extraLayoutSpace) {
        // For a vertical list 800 px tall, 800 px of rows are laid out above and below the visible
        // area. Before the list is first measured, the size is 0 and no extra rows are kept.
        int extent = getOrientation() == HORIZONTAL ? getWidth() : getHeight();
        // Index 0 is the start side and index 1 is the end side.
        extraLayoutSpace[0] = extent;
        extraLayoutSpace[1] = extent;
    }
}
