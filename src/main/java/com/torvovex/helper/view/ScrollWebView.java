/*
 * A WebView that, on every scroll change, logs the vertical offset and tells a registered listener
 * whether the view is at the bottom, at the top or in between.
 */
package com.torvovex.helper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.torvovex.helper.utils.Logger;

/**
 * 实时监听滚动范围的webview
 * 
 */
public class ScrollWebView extends WebView {

	public ScrollWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScrollWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollWebView(Context context) {
		super(context);
	}

	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// WebView的总高度
		float contentHeight = getContentHeight() * getScale();

		// WebView的现高度
		float webViewHeight = getHeight() + getScrollY();
		Logger.log("TAG1", "webview.getScrollY()====>>" + getScrollY());
		if (scrollListener == null) {
			return;
		}
		// Bottom is tested first and allows under 1 px of rounding; content 2000, view 800 and
		// scrollY 1200 give a difference of 0. Content that exactly fits at scrollY 0 therefore
		// reports bottom, not top.
		if (Math.abs(contentHeight - webViewHeight) < 1) {
			scrollListener.onScrolledToBottom(l, t, oldl, oldt);
		} else if (getScrollY() == 0) {
			scrollListener.onScrolledToTop(l, t, oldl, oldt);
		} else {
			scrollListener.onScrolledMiddle(l, t, oldl, oldt);
		}
	}

	/**
	 * Public and null by default; without a listener the offset is still logged, but no callback
	 * fires.
	 */
	public OnScrollChangeListener scrollListener;

	public void setOnScrollChangeListener(OnScrollChangeListener listener) {
		this.scrollListener = listener;
	}

	public interface OnScrollChangeListener {

		public void onScrolledToBottom(int l, int t, int oldl, int oldt);

		public void onScrolledToTop(int l, int t, int oldl, int oldt);

		public void onScrolledMiddle(int l, int t, int oldl, int oldt);
	}

}
