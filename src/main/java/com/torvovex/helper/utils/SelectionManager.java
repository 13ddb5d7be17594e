package com.torvovex.helper.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the items chosen in a list and the one whose detail is shown, for the detail page.
 */
public class SelectionManager {
    private static final SelectionManager INSTANCE = new SelectionManager();
    /** The chosen items, the tapped one included. */
    public final List<Object> items = new ArrayList<>();
    /** Id of the item whose detail is shown. */
    public Object currentId;

    public static SelectionManager getInstance() {
        return INSTANCE;
    }

    public synchronized void openDetail(List<?> selected, Object id) {
        items.clear();
        items.addAll(selected);
        currentId = id;
    }
}
