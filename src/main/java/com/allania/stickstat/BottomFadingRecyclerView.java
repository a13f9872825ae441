/*
 * RecyclerView whose top fading edge strength is always zero, so when fading edges are enabled
 * only the bottom edge can fade.
 */
package com.allania.stickstat;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class BottomFadingRecyclerView extends RecyclerView {

    public BottomFadingRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BottomFadingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomFadingRecyclerView(Context context) {
        super(context);
    }

    @Override
    protected float getTopFadingEdgeStrength() {
        return 0;
    }

}
