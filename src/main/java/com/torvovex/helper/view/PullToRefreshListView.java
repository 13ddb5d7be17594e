/*
 * A ListView with a pull-down header that triggers a refresh and a footer that asks for more rows
 * when the last row comes into view. In onTouchEvent, finger moves drive a four-state header
 * machine by changing the header's top padding, and updateHeaderState redraws the text, arrow and
 * spinner for each state. Releasing past the threshold animates the header open with
 * HeaderScroller, collapses the footer, and posts RefreshCallbackRunnable on the shared Handler,
 * which calls onRefresh 300 ms later. onScroll calls onLoadMore once the footer row is visible,
 * guarded by isLoading, which callers must clear with resetLoadingFlag before the next load can
 * fire. Scroll, item click and long click listeners set from outside are wrapped, so this class
 * sees each event first.
 */
package com.torvovex.helper.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.shihui.ai.R;
import com.torvovex.helper.utils.AppLog;
import com.torvovex.helper.utils.NetTools;

import org.xutils.common.util.DensityUtil;

public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{
	private static String TAG = "PullToRefreshListView";
	
	private float interceptLastX, interceptLastY;
	
	/**
	 * Header states: PULL_DOWN while the header is dragged but not past the threshold,
	 * RELEASE_TO_REFRESH once its top padding passes 10, REFRESHING until the caller finishes, and
	 * DONE when it is idle or hidden.
	 */
	private static final int STATE_PULL_DOWN 			= 0;
	private static final int STATE_RELEASE_TO_REFRESH 	= 1;
	private static final int STATE_REFRESHING 			= 2;
	private static final int STATE_DONE 				= 3;
	
	/**
	 * Delay between the header entering REFRESHING and the onRefresh call on the handler.
	 */
	private static final int REFRESH_DURATION_MILLIS 	= 300;
	
	// header states
	private int headerState = STATE_DONE;
	
	// indicate the pull down action
	private boolean isDragging = false;
	// record the 'y' coordinate of last touched position
	private int touchLastY = 0;
	// record the first fisible item
	private int firstVisibleItem = 0;

	/**
	 * Measured header height. A top padding of -headerHeight hides the header and 0 shows it
	 * fully. The same value is used as a negative bottom padding to collapse the footer.
	 */
	private int headerHeight;
	
	private LinearLayout headerView = null;
	private TextView headerText = null;
	private TextView headerLoadingText = null;
	private ImageView headerImage = null;
	private ProgressBar headerProgress = null;
	// arrow images animations
	private RotateAnimation flipUpAnimation;
	private RotateAnimation flipDownAnimation;
	// whether the arrow image flipped or not
	private boolean headerArrowFlipped = false;

	// for load more
	private LinearLayout footerView = null;
	/**
	 * Set just before each onLoadMore call, in onScroll or on a footer retry click. It is cleared
	 * by resetLoadingFlag or showFooterError, but not by finishLoading. While it is true, no
	 * second load starts, and unless alwaysAllowLoadMore is set, pulling the header is ignored.
	 */
	private boolean isLoading = false;
	/**
	 * Set by showFooterError. While it is set, onScroll only restores the loading look of the
	 * footer and does not call onLoadMore.
	 */
	private boolean isFooterError = false;
	
	// scroller for header auto roll back
	private HeaderScroller headerScroller = null;
	// handler to schedule runnables
	private final Handler handler = new Handler();
	
	// refresh listener
	private RefreshListener refreshListener = null;
	
	// features
	private boolean isPullToRefreshEnabled = true;
	private boolean isLoadMoreEnabled = true;
	/**
	 * When true, refresh and load-more may overlap: refresh() ignores isLoading, onScroll loads
	 * even during REFRESHING, and the footer is not collapsed or re-expanded around a refresh.
	 */
	private boolean alwaysAllowLoadMore = false;
	
	// user defined listener
	private OnScrollListener externalScrollListener = null;
	private OnItemClickListener externalItemClickListener = null;
	private OnItemLongClickListener externalItemLongClickListener = null;

	/**
	 * Reset to false on every ACTION_DOWN. While it is true, onInterceptTouchEvent returns false
	 * for ACTION_MOVE without asking ListView.
	 */
	private boolean touchIntercepted = false;
	
	// refresh time
	private boolean showRefreshTime = false;
	private TextView refreshTimeText = null;
	private String lastRefreshTime = "";
	private RefreshTimeProvider refreshTimeProvider = null;
	
	/**
	 * Header text for the REFRESHING state. An empty value falls back to the string resource.
	 */
	private String loadingText = "";
	private boolean progressOnly = false;
	
	/**
	 * Read by the one-argument addFooterView. True means the view being added is an end marker, so
	 * the loading footer is not re-created after it. That call clears the flag again.
	 */
	boolean footerIsNoDataView = false;
	private TextView noMoreDataView;
	private RelativeLayout emptyView;
	
	public PullToRefreshListView(Context context) {
		super(context);
		initView();
	}
	
	/**
	 * Attribute index 0 is showRefreshTime and index 1 is progressOnly. They are read before
	 * initView because initHeader uses both, while the one-argument constructor keeps their
	 * defaults.
	 */
	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// init custom attributes
		TypedArray a = context.obtainStyledAttributes(attrs, com.torvovex.helper.R.styleable.PullToRefreshListView);
		this.showRefreshTime = a.getBoolean(0, showRefreshTime);
		this.progressOnly = a.getBoolean(1, progressOnly);
		a.recycle();
		
		initView();
	}
	
	private String getStringRes(int resId){
		return getContext().getResources().getString(resId);
    }
	
	/**
	 * Sets the header back to DONE through resetState, and restores the footer's padding after the
	 * collapse done by scheduleRefreshCallback. It leaves isLoading untouched.
	 */
	public void finishLoading(){
		resetState();
		if (!alwaysAllowLoadMore&&isLoadMoreEnabled) {
			footerView.setPadding(0, 0, 0, 0);
		}
	}
	
	public void resetLoadingFlag(){
		this.isLoading = false;
	}
	
	@SuppressWarnings("deprecation")
	public void showFooterError(Context context){
		isFooterError = true;
		isLoading = false;
		TextView textView = (TextView) footerView.findViewById(R.id.pull_to_refresh_text);
		ImageView imageView = (ImageView) footerView.findViewById(R.id.pull_to_refresh_image);
		ProgressBar progressBar = (ProgressBar) footerView.findViewById(R.id.pull_to_refresh_progress);
		if(NetTools.isNetworkAvailable(context)){
			textView.setText(getStringRes(R.string.loaded_failed_please_retry2));
		}else{
			// The offline message is a literal string, not a resource.
			textView.setText("网络异常，请检查网络后重试");
		}
		imageView.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		footerView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showFooterLoading();
				((TextView)footerView.findViewById(R.id.pull_to_refresh_text)).setText(getStringRes(R.string.ptr_loading_wait));
				if (refreshListener!=null&&!isLoading) {
					isLoading = true;
					refreshListener.onLoadMore();
				}
			}
		});
	}
	
	@SuppressWarnings("deprecation")
	private void showFooterLoading(){
		isFooterError = false;
		footerView.setBackgroundResource(R.color.type_detail_search_bg);
		ImageView imageView = (ImageView) footerView.findViewById(R.id.pull_to_refresh_image);
		ProgressBar progressBar = (ProgressBar) footerView.findViewById(R.id.pull_to_refresh_progress);
		AppLog.info("whOOO", "setFooterLoading" + "loadingStr:"+ loadingText);
		imageView.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		footerText.setText(TextUtils.isEmpty(footerHint) ? getStringRes(R.string.ptrl_refreshing_please_wait) : footerHint);
	}
	/**
	 * Set refresh listener.
	 */
	public void setRefreshListener(RefreshListener listener) {
		this.refreshListener = listener;
	}
	
	/**
	 * Set whether to enable pull-to-refresh feature
	 *  or not.
	 */
	public void setPullToRefreshEnabled(boolean enabled) {
		this.isPullToRefreshEnabled = enabled;
		// Also hides a fully opened header and ends any drag, so that turning the feature off does
		// not leave the header showing.
		resetState();
	}
	
	/**
	 * Set whether to enable load-more feature 
	 *  or not.
	 */
	public void setLoadMoreEnabled(boolean enabled) {
		this.isLoadMoreEnabled = enabled;
		if (!enabled) {
			// Collapses the footer with a negative bottom padding equal to the header's measured
			// height, not the footer's own height.
			footerView.setPadding(0, 0, 0, -headerHeight);
		} else {
			footerView.setPadding(0, 0, 0, 0);
		}
		
	}
	
	/**
	 * 允许更多
	 */
	public void setAlwaysAllowLoadMore(boolean alwaysAllowLoadMore){
		this.alwaysAllowLoadMore = alwaysAllowLoadMore;
	}
	
	/**
	 * Provide ths refreshing time.
	 */
	public void setRefreshingTime(RefreshTimeProvider provider) {
		this.refreshTimeProvider = provider;
	}
	
	/**
	 * Trigger refresh.
	 */
	public void refresh() {
		// Does nothing while a load-more is running, unless alwaysAllowLoadMore is set. Otherwise
		// it jumps to the top, animates the header fully open, shows the refreshing view and
		// schedules onRefresh.
		if (alwaysAllowLoadMore||!isLoading) {
			setSelection(0);
			animateHeaderTo(0);
			headerState = STATE_REFRESHING;
			updateHeaderState();
			scheduleRefreshCallback();
		}
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		// Only stores the listener. initView already made this object the real scroll listener
		// through super, and onScroll forwards each event.
		this.externalScrollListener = listener;
	}
	
	@Override
	public void setOnItemClickListener(OnItemClickListener listener) {
		// Registers this object as the real listener, so positions can be shifted past the header
		// before they are forwarded.
		super.setOnItemClickListener(this);
		this.externalItemClickListener = listener;
	}
	
	@Override
	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		super.setOnItemLongClickListener(this);
		this.externalItemLongClickListener = listener;
	}
	
	@Override
	public void addFooterView(View v) {
		// Removes the loading footer, adds v as selectable, then inflates a new loading footer
		// after it so the spinner stays last. The exception is when footerIsNoDataView marks v as
		// an end marker; the flag is then cleared, so the next plain call re-adds the loader.
		removeFooterView(footerView);
		super.addFooterView(v, null, true);
		if (!footerIsNoDataView) {
			initFooter(getContext());
		}
		footerIsNoDataView = false;
	}
	
	public void setFooterViewIsNoDateView(boolean isNoDataView){
		this.footerIsNoDataView = isNoDataView;
	}
	
	/**
	 * Builds a new centered grey text footer on each call, with 16 px vertical padding, and adds
	 * it as an end marker, which leaves the loading footer removed.
	 */
	public void showNoMoreData(){
		
		noMoreDataView = new TextView(getContext());
		noMoreDataView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		noMoreDataView.setGravity(Gravity.CENTER);
		noMoreDataView.setPadding(0, 16, 0, 16);
		noMoreDataView.setTextColor(Color.parseColor("#a5a5a5"));
		noMoreDataView.setText("没有更多数据啦");
		footerIsNoDataView = true;
		addFooterView(noMoreDataView);
	}
	public void showEmptyView(){
		// A light-grey row 48 dp high with an image centered in it, added as an end marker in the
		// same way as showNoMoreData.
		emptyView = new RelativeLayout(getContext());
		ImageView nodataView = new ImageView(getContext());
		nodataView.setBackgroundResource(R.drawable.info_memo);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// -1 is RelativeLayout.TRUE, which turns the centering rule on.
		params1.addRule(RelativeLayout.CENTER_IN_PARENT,-1);
		nodataView.setLayoutParams(params1);
		emptyView.setBackgroundColor(this.getContext().getResources().getColor(R.color.color_F7F7F7));
		emptyView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(48)));
		emptyView.addView(nodataView);
		footerIsNoDataView = true;
		addFooterView(emptyView);
	}
	
	/**
	 * Removes the end markers and re-adds the current loading footer through super. This bypasses
	 * the override, so no new footer is inflated, and the footer is added as non-selectable.
	 */
	public void removeEmptyViews(){
		if(noMoreDataView!=null){
			removeFooterView(noMoreDataView);
		}
		if (emptyView!=null) {
			removeFooterView(emptyView);
		}
		removeFooterView(footerView);
		super.addFooterView(footerView, null, false);
	}
	
	@Override
	public void addFooterView(View v, Object data, boolean isSelectable) {
		removeFooterView(footerView);
		super.addFooterView(v, data, isSelectable);
		initFooter(getContext());
	}
	
	private void initView() {	
		// Uses super because the class's own setOnScrollListener only stores an external listener.
		// The header is added before the footer.
		super.setOnScrollListener(this);
		// init internal header view and footer view
		initHeader(getContext());
		initFooter(getContext());
	}
	
	private void initHeader(Context context) {
		// inflate header view
		headerView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.refresh_list_head_loading_view, null);
		headerText = (TextView) headerView.findViewById(R.id.pull_to_refresh_text);
		headerLoadingText = (TextView) headerView.findViewById(R.id.pull_to_refresh_loading);
		headerImage = (ImageView) headerView.findViewById(R.id.pull_to_refresh_image);
		headerProgress = (ProgressBar) headerView.findViewById(R.id.pull_to_refresh_progress);
		refreshTimeText = (TextView) headerView.findViewById(R.id.pull_to_refresh_time);
		if (showRefreshTime) {
			refreshTimeText.setVisibility(View.VISIBLE);
		}
		if (!progressOnly) {
			headerText.setText(getStringRes(R.string.ptrl_drag_to_refresh));
			headerImage.setImageResource(R.drawable.pull_to_refresh_down_arrow);
		} else {
			headerText.setVisibility(View.GONE);
			headerImage.setVisibility(View.GONE);
		}
		// The header is non-selectable and takes adapter position 0, which is why the click
		// callbacks subtract 1.
		addHeaderView(headerView, null, false);
		
		// measureView the header view in order to get the measured height.
		measureView(headerView);
		// get the measured height
		headerHeight = headerView.getMeasuredHeight();
		// set the header padding to negative height
		headerView.setPadding(0, -headerHeight, 0, 0);
		
		/**
		 * Init animations.
		 */
		// flip up animation
		flipUpAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		// Arrow rotates from 0 to -180 degrees around its center in 250 ms, and fillAfter keeps it
		// pointing up. flipDownAnimation reverses this in 200 ms.
		flipUpAnimation.setInterpolator(new LinearInterpolator());
		flipUpAnimation.setDuration(250);
		flipUpAnimation.setFillAfter(true);
		
		// flip down animation
		flipDownAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipDownAnimation.setInterpolator(new LinearInterpolator());
		flipDownAnimation.setDuration(200);
		flipDownAnimation.setFillAfter(true);
		
		/**
		 * enable header divider
		 */
		setHeaderDividersEnabled(true);
	}

	/**
	 * Inflates a new footer on each call and rebinds footerView and footerText to it, so
	 * references to an older footer go stale. The footer starts visible with zero padding, shows
	 * the spinner, hides the image and second text, and is added as non-selectable.
	 */
	private void initFooter(Context context) {
		// inflate footer view
		footerView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.refresh_list_foot_loading_view, null);
		footerText = (TextView) footerView.findViewById(R.id.pull_to_refresh_text);
		ImageView imageView = (ImageView) footerView.findViewById(R.id.pull_to_refresh_image);
		TextView loadingText = (TextView) footerView.findViewById(R.id.pull_to_refresh_loading);
		loadingText.setVisibility(View.GONE);
		ProgressBar progressBar = (ProgressBar) footerView.findViewById(R.id.pull_to_refresh_progress);
		AppLog.info("whOOO", "initFooterView" + "loadingStr:"+ this.loadingText);
		footerText.setText(getStringRes(R.string.ptrl_refreshing_please_wait));
		imageView.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		super.addFooterView(footerView, null, false);
		setFooterDividersEnabled(true);
	}
	
	/**
	 * Measures a view that is not yet laid out. The width comes from a parent spec of 0, which is
	 * UNSPECIFIED. A positive layout height is used exactly (for example 120 gives EXACTLY 120);
	 * otherwise the height is UNSPECIFIED, so the view reports its natural height.
	 */
	private void measureView(View child) {
	    ViewGroup.LayoutParams p = child.getLayoutParams();
	    if (p == null) {
	        p = new ViewGroup.LayoutParams(
	                ViewGroup.LayoutParams.MATCH_PARENT,
	                ViewGroup.LayoutParams.WRAP_CONTENT);
	    }

	    int childWidthSpec = ViewGroup.getChildMeasureSpec(0,
	            0, p.width);
	    int lpHeight = p.height;
	    int childHeightSpec;
	    if (lpHeight > 0) {
	        childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
	    } else {
	        childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
	    }
	    child.measure(childWidthSpec, childHeightSpec);
	}
	
	/**
	 * hideHeader only animates when the header is fully open. This method does not redraw the
	 * header views; callers that need the DONE look call updateHeaderState themselves.
	 */
	private void resetState() {
		hideHeader();
		headerState = STATE_DONE;
		isDragging = false;
	}
	
	/**
	 * Runs on every header state change. It does nothing until a provider is set, then prefixes
	 * the provider's text with the label resource.
	 */
	private void updateRefreshTime(){
		if(refreshTimeProvider != null){
			lastRefreshTime = refreshTimeProvider.getRefreshTime();
			refreshTimeText.setText(getStringRes(R.string.last_refresh_time) + lastRefreshTime);
		}
	}
	
	/**
	 * Maps headerState to visibility and text. In progressOnly mode, only the spinner and the
	 * loading text are toggled.
	 */
	private void updateHeaderState() {
		// update refresh time
		updateRefreshTime();
		// update header views
		switch (headerState) {
		case STATE_PULL_DOWN:
			if (!progressOnly) {
				headerText.setVisibility(View.VISIBLE);
				headerText.setText(getStringRes(R.string.ptrl_drag_to_refresh));
				headerImage.setVisibility(View.VISIBLE);
				headerProgress.setVisibility(View.GONE);

				headerLoadingText.setVisibility(View.GONE);
				
				headerImage.clearAnimation();
				// Plays the flip-down animation only when the arrow points up. onTouchEvent sets
				// the flag when a drag goes from release back to pull.
				if (headerArrowFlipped) {
					headerArrowFlipped = false;
					headerImage.startAnimation(flipDownAnimation);
				}
			} else {
				headerProgress.setVisibility(View.VISIBLE);
			}
			break;
		case STATE_RELEASE_TO_REFRESH:
			if (!progressOnly) {
				headerText.setVisibility(View.VISIBLE);
				headerText.setText(getStringRes(R.string.ptrl_release_to_finish));
				headerImage.setVisibility(View.VISIBLE);
				headerProgress.setVisibility(View.GONE);

				headerLoadingText.setVisibility(View.GONE);
				
				headerImage.clearAnimation();
				headerImage.startAnimation(flipUpAnimation);
			} else {
				headerProgress.setVisibility(View.VISIBLE);
			}
			break;
		case STATE_REFRESHING:
			if (!progressOnly) {
				AppLog.debug("isHeaderForLoadMore");
				// An empty loadingText falls back to the default refreshing string.
				if (TextUtils.isEmpty(loadingText)) {
					headerLoadingText.setVisibility(View.VISIBLE);
					headerText.setVisibility(View.GONE);
					headerLoadingText.setText(getStringRes(R.string.ptrl_refreshing_please_wait2));
				} else {
					headerLoadingText.setVisibility(View.VISIBLE);
					headerLoadingText.setText(loadingText);
					headerText.setVisibility(View.GONE);
				}
				headerImage.clearAnimation();
				headerImage.setVisibility(View.GONE);
				headerProgress.setVisibility(View.VISIBLE);
			} else {
				headerProgress.setVisibility(View.VISIBLE);
				headerLoadingText.setVisibility(View.GONE);
			}
			break;
		case STATE_DONE:
			if (!progressOnly) {
				headerText.setVisibility(View.VISIBLE);
				headerText.setText(getStringRes(R.string.ptrl_drag_to_refresh));
				headerImage.setVisibility(View.VISIBLE);
				headerProgress.setVisibility(View.GONE);

				headerLoadingText.setVisibility(View.GONE);
				
				headerImage.clearAnimation();
			} else {
				headerLoadingText.setVisibility(View.GONE);
				headerProgress.setVisibility(View.VISIBLE);
			}
			break;
		}
	}
	
	private void scheduleRefreshCallback() {
		// The footer is collapsed during a refresh unless alwaysAllowLoadMore is set;
		// finishLoading expands it again. Each call posts a fresh callback, so repeated calls give
		// repeated onRefresh calls.
		if (!alwaysAllowLoadMore) {
			footerView.setPadding(0, 0, 0, -headerHeight);
		}
		handler.postDelayed(new RefreshCallbackRunnable(), REFRESH_DURATION_MILLIS);
	}

	/**
	 * Animate the header view from current Y position to target Y position.
	 */
	private final void animateHeaderTo(int toY) {
		if (null != headerScroller) {
			headerScroller.stop();
		}
		int fromY = headerView.getPaddingTop();
		
		if (headerView.getPaddingTop() == toY) {
			return;
		}
		
		headerScroller = new HeaderScroller(handler, fromY, toY);
		handler.post(headerScroller);
	}
	
	/***
	 * Rolling back header scroller.
	 */
	final class HeaderScroller implements Runnable {
		private final Interpolator interpolator;
		
		private final Handler handler;
		private boolean isRunning = true;

		private final int fromY;
		private final int toY;
		
		/**
		 * -1 marks that the loop has not started. currentY keeps -1 until the first frame that
		 * moves the header.
		 */
		private long startTime = -1;
		private int currentY = -1;
		
		static final int DURATION = 320;
		/**
		 * Reposts after 1 ms; the real frame spacing depends on the looper.
		 */
		static final int FRAME_DELAY = 1;
		
		public HeaderScroller(Handler handler, int fromY, int toY) {
			this.handler = handler;
			this.fromY = fromY;
			this.toY = toY;
			interpolator = new AccelerateDecelerateInterpolator();
		}

		@Override
		public void run() {
			if (startTime == -1) {
				startTime = System.currentTimeMillis();
			} else {
				long duration = (System.currentTimeMillis() - startTime) * 1000 / DURATION;
				// Clamping to 0–1000 stops the padding overshooting once the 320 ms have passed.
				// At 1000, currentY reaches toY and the loop ends.
				duration = Math.max(Math.min(duration, 1000), 0);
				AppLog.debug("aaaaa pull : fromY : " + fromY + " , toY :" + toY);
				int delta = Math.round((fromY - toY)
						* interpolator.getInterpolation(duration / 1000f));
				AppLog.debug("aaaaa pull : deltaY : " + delta );
				currentY = fromY - delta;
				headerView.setPadding(0, currentY, 0, 0);
			}
			// Reposts only while not stopped and until the target is reached.
			if (isRunning && (toY != currentY)) {
				handler.postDelayed(this, FRAME_DELAY);
			} 
		}
		
		/**
		 * Both steps are needed: the flag ends a run that is already executing, and
		 * removeCallbacks drops the pending post.
		 */
		public void stop() {
			isRunning = false;
			handler.removeCallbacks(this);
		}
	}
	
	/***
	 * Refresh callback.
	 */
	final class RefreshCallbackRunnable implements Runnable {
		
		@Override
		public void run() {
			if (refreshListener != null) {
				refreshListener.onRefresh();
			}
		}
	}
	
	/**
	 * Supplies the text appended after the last-refresh label each time the header state changes.
	 */
	public interface RefreshTimeProvider {
		String getRefreshTime();
	}
	
	/**
	 * Refresh listener, AKA callback.
	 * 
	 * @see #setRefreshListener(RefreshListener)
	 *
	 */
	public interface RefreshListener {
		/**
		 * onRefresh comes 300 ms after the header enters REFRESHING. onLoadMore comes when the
		 * footer row is visible or on a footer retry click.
		 */
		void onRefresh();
		void onLoadMore();
	}
	
	/**********************************************************************
	 ***************************** LISTENERS ******************************
	 **********************************************************************/
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, 
			int visibleItemCount, int totalItemCount) {
		// Forwarded first, so the external listener sees every scroll whatever the load state.
		if (externalScrollListener != null) {
			externalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		
		// Stored for onTouchEvent, which starts a pull only when row 0 (the header) is the first
		// visible row.
		this.firstVisibleItem = firstVisibleItem;
		if (isLoadMoreEnabled&&(alwaysAllowLoadMore||headerState!=STATE_REFRESHING)) {
			// After an error, the footer's loading look comes back only once the user scrolls at
			// least two rows above the end. Example: with 20 rows, a last visible position of 17
			// is below 18, so the footer resets; reaching the bottom again then starts a fresh
			// load.
			if (isFooterError) {
				//防止重试出现二次加载
				if (view.getLastVisiblePosition()<totalItemCount-2) {
					showFooterLoading();
				}
			}else if(view.getLastVisiblePosition() == totalItemCount - 1 && refreshListener != null && !isLoading){
				isLoading = true;
				if(!footerHint.equals("")){
					this.footerText.setText(footerHint);
				}
				refreshListener.onLoadMore();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (externalScrollListener != null) {
			externalScrollListener.onScrollStateChanged(view, scrollState);
		}
	}
	
	/**
	 * Records the touch position and leaves the intercept decision to ListView.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev){
		boolean intercepted = false;
	
		final float x = ev.getX();
		final float y = ev.getY();
		
		final int action = ev.getAction();
		
		if (action == MotionEvent.ACTION_MOVE && touchIntercepted) {
			return false;
		}
		
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			interceptLastX = x;
			interceptLastY = y;
			// reset flag
			touchIntercepted = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// calculate delta
			@SuppressWarnings("unused")
			int deltaX = (int) Math.abs(interceptLastX - x);
			@SuppressWarnings("unused")
			int deltaY = (int) Math.abs(interceptLastY - y);
			
			interceptLastX = x;
			interceptLastY = y;
			break;
		}

		intercepted = super.onInterceptTouchEvent(ev);
		
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isPullToRefreshEnabled) {
			return super.onTouchEvent(ev);
		}
		
		// While a load-more runs, the pull gesture is ignored unless alwaysAllowLoadMore is set.
		if (!alwaysAllowLoadMore&&isLoading) {
			return super.onTouchEvent(ev);
		}
		
		switch (ev.getAction()) {
		
		case MotionEvent.ACTION_DOWN:
			touchLastY = (int) ev.getY();
			break;
		
		// On release: a partial pull slides the header shut and returns to DONE without redrawing;
		// past the threshold it opens fully and schedules onRefresh; during a refresh, extra pull
		// is snapped back to fully open.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isDragging = false;
			if (headerState == STATE_PULL_DOWN) {
				animateHeaderTo(-headerHeight);
				headerState = STATE_DONE;
			} else if (headerState == STATE_RELEASE_TO_REFRESH) {
				animateHeaderTo(0);
				headerState = STATE_REFRESHING;
				updateHeaderState();
				scheduleRefreshCallback();
			} else if (headerState == STATE_REFRESHING) {
				animateHeaderTo(0);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Zero means no point has been recorded yet, so the first move gives a dy of 0 instead
			// of a jump measured from y 0.
			if (touchLastY == 0) {
				touchLastY = (int) ev.getY();
			}

			int curY= (int) ev.getY();
			// A positive dy means the finger moved up; a negative dy means it is pulling down.
			int dy = touchLastY - curY;
			touchLastY = (int) ev.getY();
			// Dragging starts only when row 0 is at the top, and stays on until release, cancel or
			// resetState.
			if(firstVisibleItem == 0 && !isDragging) {
				isDragging = true;
			}
			
			if(isDragging){
				
				if (headerState == STATE_DONE) {
					// PULL_DOWN begins only on downward finger motion while at the top.
					if (dy < 0 && firstVisibleItem == 0) {
						headerState = STATE_PULL_DOWN;
						headerArrowFlipped = false;
						updateHeaderState();
					}
				}
				
				if (headerState == STATE_PULL_DOWN || headerState == STATE_RELEASE_TO_REFRESH) {
					if (firstVisibleItem != 0) {
						resetState();
						updateHeaderState();
					} else {
						// The header has been pushed past fully hidden. Example: with a height of
						// 120 and a padding of -130, the sum is -10, so the state resets.
						if (headerView.getPaddingTop() + headerHeight < 0) {
							resetState();
							updateHeaderState();
						} else {
							// Keeps the list pinned at the top while the finger moves up, so the
							// header shrinks instead of the rows scrolling.
							if (dy > 0) {
								setSelection(0);
							}

							// Thresholds of 10 and 6 give hysteresis between the two states. On a
							// move that switches state, the padding is not changed.
							if (headerState == STATE_PULL_DOWN && headerView.getPaddingTop() > 10) {
								headerState = STATE_RELEASE_TO_REFRESH;
								updateHeaderState();
							} else if (headerState == STATE_RELEASE_TO_REFRESH
									&& headerView.getPaddingTop() < 6) {
								headerState = STATE_PULL_DOWN;
								headerArrowFlipped = true;
								updateHeaderState();
							} else {
								// Half the finger travel is applied, as resistance. Example: dy
								// -20 raises the padding by 10.
								final int newHeaderPadding = headerView.getPaddingTop() - dy/2;
								headerView.setPadding(0, newHeaderPadding, 0, 0);
							}
						}
					}
				}
				
				// During a refresh, scrolling off the top pins the padding at 0; at the top, the
				// header can be stretched further and snaps back on release.
				if (headerState == STATE_REFRESHING) {
					if (firstVisibleItem != 0) {
						headerView.setPadding(0, 0, 0, 0);
					} else {
						final int newHeaderPadding = headerView.getPaddingTop() - dy/2;
						
						headerView.setPadding(0, newHeaderPadding, 0, 0);
					}
				}
			}
			break;
		}
		
		// Every event still reaches ListView, so normal scrolling and clicks keep working during a
		// pull.
		return super.onTouchEvent(ev);
	}
	

	/**
	 * Bound by initFooter and rebound each time the footer is re-inflated.
	 */
	TextView footerText;
	/**
	 * Footer text shown while loading more. An empty value means the default resource text.
	 */
	public String footerHint = "";
	/**
	 * Takes effect the next time the header enters REFRESHING.
	 */
	public void setLoading(String loadingStr) {
		this.loadingText = loadingStr;
	}

	/**
	 * Applies the text and background to the current footer straight away. The hint is kept, so
	 * onScroll and showFooterLoading reapply it after the footer is re-inflated.
	 */
	public void setFootLoading(String loadingStr) {
		this.footerHint = loadingStr;
		this.footerView.setBackgroundResource(R.color.color_f7f7f7);
		this.footerText.setText(loadingStr);
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(externalItemClickListener != null){
			// Subtracts 1 for the header at adapter position 0; the id is passed on unchanged.
			externalItemClickListener.onItemClick(parent, view, position-1, id);
		}
		
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		if(externalItemLongClickListener != null) {
			// Shifted by one like clicks. Returns false when no listener is set, so the long press
			// is not consumed.
			return externalItemLongClickListener.onItemLongClick(parent, view, position-1, id);
		}
		return false;
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
			int scrollY, int scrollRangeX, int scrollRangeY,
			int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX,
				scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
	}
	
	/**
	 * Kept separate from headerScroller, so hideHeader stops only its own earlier animation.
	 */
	private HeaderScroller headerHideScroller;
	
	/**
	 * Animate the header back to hidden when it is fully shown.
	 */
	private void hideHeader() {
		// Slides the header to -headerHeight only when its top padding is exactly 0. Any other
		// position is left as it is.
		if (headerHideScroller != null) {
			headerHideScroller.stop();
		}
		
		int fromY = headerView.getPaddingTop();
		
		if (headerView.getPaddingTop() == 0) {
			headerHideScroller = new HeaderScroller(handler, fromY, -headerHeight);
			handler.post(headerHideScroller);
		}
	}
}
