/*
 * A ListView that measures itself tall enough to show every row at once, so it can sit inside a
 * scrolling parent without scrolling on its own.
 */
package com.lannovan.cmzc.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 显示全部Item的ListView
 * 
 */
public class ShowAllItemListView extends ListView {
    public ShowAllItemListView(Context context) {
        super(context);
    }

    public ShowAllItemListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShowAllItemListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setDivider(Drawable divider) {
        super.setDivider(divider);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec becomes AT_MOST with a very large limit. Shifting right by two keeps the
        // value inside the size bits of a MeasureSpec, whose top two bits hold the mode. ListView
        // then measures its rows up to that limit instead of the parent's height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
