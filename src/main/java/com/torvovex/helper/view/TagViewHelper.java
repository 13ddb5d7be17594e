package com.torvovex.helper.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The tag view of a TagContainerLayout and the listener for taps on tags.
 */
public class TagViewHelper {

    public interface TagClickListener {
        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);

        /** Callers name the removal of a tag either way; neither is sent while tags have no cross. */
        default void onTagCrossClick(int position) {
        }

        default void onTagDelete(int position) {
        }
    }

    /**
     * One tag: a padded single-line label.
     */
    public static class TagView extends TextView {
        public TagView(Context context, String text) {
            super(context);
            int h = (int) (12 * context.getResources().getDisplayMetrics().density);
            setPadding(h, h / 2, h, h / 2);
            setGravity(Gravity.CENTER);
            setSingleLine(true);
            setText(text);
        }

        public void setTagTextColor(int color) {
            setTextColor(color);
        }
    }
}
