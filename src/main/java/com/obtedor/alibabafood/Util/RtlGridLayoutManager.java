package com.obtedor.alibabafood.Util;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Grid whose columns fill from right to left, as Persian text reads.
 */
public class RtlGridLayoutManager extends GridLayoutManager {

    public RtlGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    protected boolean isLayoutRTL() {
        return true;
    }
}
