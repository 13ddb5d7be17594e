/*
 * Holds one TagView per tag string and places them in rows, with measure and layout walking the
 * children by the same rule: a tag opens a new row when it is the first or would pass the
 * available width, counting the gap after each earlier tag. Once maxLines rows are full the walk
 * stops, so later tags add no height and are laid out at zero size. Clicks and long clicks report
 * the tag's current child index and text to one listener.
 */
package com.torvovex.helper.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays text tags out left to right, wrapping to new lines up to maxLines; taps go to the listener.
 */
public class TagContainerLayout extends ViewGroup {
    /** Theme -1 leaves the look to setTagBackgroundResource; any other draws grey tags. */
    public static final int THEME_NONE = -1;
    private static final int PROMINENT_COLOR = Color.parseColor("#ff5548");

    private final int gap;
    /**
     * Defaults to 0, which is not THEME_NONE, so tags get the grey fill unless a theme of -1 or a
     * background resource is set first.
     */
    private int theme;
    private int tagBackgroundResource;
    private int maxLines;
    private boolean firstProminent;
    private TagViewHelper.TagClickListener listener;

    public TagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = (int) (8 * context.getResources().getDisplayMetrics().density);
    }

    public void setTheme(int theme) {
        this.theme = theme;
    }

    public void setTagBackgroundResource(int resId) {
        tagBackgroundResource = resId;
        for (int i = 0; i < getChildCount(); i++) {
            // Existing tags change at once; tags added later pick up the resource in addTag.
            getChildAt(i).setBackgroundResource(resId);
        }
    }

    public void setFirstProminent(boolean firstProminent) {
        // Only takes effect on the next addTag, which recolours the first tags.
        this.firstProminent = firstProminent;
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        requestLayout();
    }

    public void setOnTagClickListener(TagViewHelper.TagClickListener listener) {
        this.listener = listener;
    }

    public void setTags(List<String> tags) {
        removeAllTags();
        for (String tag : tags) {
            addTag(tag);
        }
    }

    public void addTag(String text) {
        addTag(text, getChildCount());
    }

    public void addTag(String text, int position) {
        final TagViewHelper.TagView tag = new TagViewHelper.TagView(getContext(), text);
        // A background resource, once set, wins over the theme.
        if (tagBackgroundResource != 0) {
            tag.setBackgroundResource(tagBackgroundResource);
        } else if (theme != THEME_NONE) {
            tag.setBackgroundColor(Color.parseColor("#f2f2f2"));
        }
        tag.setTagTextColor(Color.parseColor("#333333"));
        tag.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is looked up at click time, so it stays right after tags are
                    // inserted or removed in front of this one.
                    listener.onTagClick(indexOfChild(v), tag.getText().toString());
                }
            }
        });
        tag.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onTagLongClick(indexOfChild(v), tag.getText().toString());
                }
                // Consuming the long click keeps a plain click from following it.
                return true;
            }
        });
        addView(tag, position);
        markProminent();
    }

    private void markProminent() {
        if (firstProminent && getChildCount() > 0) {
            // Only the first two tags are touched: after an insert at position 0 the old first tag
            // moves to index 1 and gets the normal colour back.
            if (getChildCount() > 1) {
                ((TagViewHelper.TagView) getChildAt(1)).setTagTextColor(Color.parseColor("#333333"));
            }
            ((TagViewHelper.TagView) getChildAt(0)).setTagTextColor(PROMINENT_COLOR);
        }
    }

    public TagViewHelper.TagView getTagView(int position) {
        return (TagViewHelper.TagView) getChildAt(position);
    }

    public List<String> getTags() {
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            tags.add(getTagView(i).getText().toString());
        }
        return tags;
    }

    public void removeAllTags() {
        removeAllViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int avail = width - getPaddingLeft() - getPaddingRight();
        int x = 0, lines = 0, lineHeight = 0, height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(avail, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
            // Example: avail 300, gap 8, three tags 120 wide and 40 high: the second ends at 128 +
            // 120 = 248 and fits, the third would end at 256 + 120 = 376, so it opens row two and
            // the first row's 40 plus an 8 gap go into height, giving 88 plus padding in the end.
            if (lines == 0 || x + child.getMeasuredWidth() > avail) {
                // With maxLines 1 the same tags stop at the third, for 40 plus padding; tags after
                // the break keep their earlier measurement.
                if (maxLines > 0 && lines == maxLines) {
                    break;
                }
                lines++;
                // lineHeight still holds the row just closed here; the last row is added after the
                // loop.
                height += (lines > 1 ? gap : 0) + lineHeight;
                x = 0;
                lineHeight = 0;
            }
            x += child.getMeasuredWidth() + gap;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int avail = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0, y = getPaddingTop(), lines = 0, lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            if (lines == 0 || x + w > avail) {
                if (maxLines > 0 && lines == maxLines) {
                    // Tags past the last line are not shown.
                    for (; i < getChildCount(); i++) {
                        getChildAt(i).layout(0, 0, 0, 0);
                    }
                    break;
                }
                y += lines > 0 ? lineHeight + gap : 0;
                lines++;
                x = 0;
                lineHeight = 0;
            }
            child.layout(getPaddingLeft() + x, y, getPaddingLeft() + x + w, y + child.getMeasuredHeight());
            x += w + gap;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
    }
}
