package com.lannovan.cmzc.widget.verticaltextview;

import java.util.List;

/**
 * Items of a VerticalRollingTextView; subclasses say which text each item shows.
 */
public abstract class DataSetAdapter<T> {
    private final List<T> items;

    public DataSetAdapter(List<T> items) {
        this.items = items;
    }

    protected abstract String text(T item);

    int getCount() {
        return items == null ? 0 : items.size();
    }

    String getText(int index) {
        return text(items.get(index));
    }
}
