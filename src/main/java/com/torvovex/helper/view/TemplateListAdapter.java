package com.torvovex.helper.view;

import android.view.View;

import java.util.List;

/**
 * Items for a ParentView: makes a view for each item and fills it.
 */
public abstract class TemplateListAdapter<T> {
    final List<T> list;

    public TemplateListAdapter(List<T> list) {
        this.list = list;
    }

    public abstract View createView(ParentView parentView);

    public abstract void bindItem(View view, T item);
}
