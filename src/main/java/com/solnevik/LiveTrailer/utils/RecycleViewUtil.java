package com.solnevik.LiveTrailer.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Map;

/**
 * Item spacing for a RecyclerView: "top_decoration" and "bottom_decoration" of the map, in px,
 * above and below every item (0 when a key is missing).
 */
public class RecycleViewUtil extends RecyclerView.ItemDecoration {
    private Map<String, ?> map;

    public RecycleViewUtil(Map<String, ?> map) {
        this.map = map;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        Object top = map.get("top_decoration");
        Object bottom = map.get("bottom_decoration");
        outRect.top = top instanceof Number ? ((Number) top).intValue() : 0;
        outRect.bottom = bottom instanceof Number ? ((Number) bottom).intValue() : 0;
    }
}
