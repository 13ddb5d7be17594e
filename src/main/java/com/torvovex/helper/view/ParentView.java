package com.torvovex.helper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A linear layout that shows one child per item of a TemplateListAdapter.
 */
public class ParentView extends LinearLayout {
    public ParentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public <T> void setAdapter(TemplateListAdapter<T> adapter) {
        removeAllViews();
        for (T item : adapter.list) {
            android.view.View child = adapter.createView(this);
            adapter.bindItem(child, item);
            addView(child);
        }
    }
}
