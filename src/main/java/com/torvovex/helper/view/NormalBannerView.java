/*
 * Builds an ad carousel inside a FrameLayout. attach creates a ViewPager over the ad list at the
 * top and a row of indicator dots at the bottom, so setAdModels has to run before attach. When
 * there are two or more ads, the adapter reports a huge page count and maps each page to an ad by
 * position modulo the list size, which gives an endless loop. The page listener moves the
 * highlighted dot, and the touch listener pauses and resumes a Handler-driven timer that advances
 * one page per interval. Tapping a page records an analytics event and opens the ad URL.
 */
package com.torvovex.helper.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.shihui.ai.R;
import com.umeng.analytics.MobclickAgent;
import com.torvovex.helper.activity.BrowserActivity;
import com.torvovex.helper.network.data.AdModel;
import com.torvovex.helper.utils.DensityUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Endlessly looping ad banner with page indicator dots and auto scrolling.
 */
public class NormalBannerView extends FrameLayout {

	/**
	 * Set by setAdModels and read by init, the page listener and the adapter; init reads its size,
	 * so it must be non-null before attach.
	 */
	private List<AdModel> adModels;

	private FrameLayout.LayoutParams pointContainerParams;

	/** 自动滚动 */
	private boolean autoScrolling = false;
	/** 是否取消自动滚动 */
	private boolean autoRefreshCancelled = true;
	private Context context;
	Activity activity;
	/**
	 * Gap between automatic page advances; it is multiplied by 1000 to give the Handler delay, so
	 * 3 gives 3000 ms. Being static, a change affects every banner's next scheduled step.
	 */
	public static int AUTO_SCROLL_SECONDS = 3;
	private static final int MSG_AUTO_SCROLL = 100;
	/**
	 * Index into adModels of the selected page, that is, the pager position modulo the ad count.
	 */
	private int realPosition = 0;
	/**
	 * Raw pager position of the selected page; each auto-scroll step moves to currentItem + 1.
	 */
	private int currentItem = 0;
	private int reservedCount = 0;

	private LinearLayout pointContainer;

	/**
	 * One dot per ad, built in init; dot i is highlighted when the selected page maps to ad i.
	 */
	private View[] pointViews = null;
	private ViewPager viewPager;
	private AutoScrollHandler scrollHandler = null;

	public BannerAdapter adapter;
	private ImageOptions imageOptions;

	public NormalBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

	}

	@SuppressLint("NewApi")
	public NormalBannerView(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		this.context = context;

	}

	public NormalBannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

	}

	public NormalBannerView(Context context) {
		super(context);
		this.context = context;

	}

	public void setAdModels(List<AdModel> adModels) {
		this.adModels = adModels;

	}

	/**
	 * Builds all child views with the activity as context; setAdModels must already have run.
	 */
	public void attach(Activity activity) {
		this.activity = activity;
		init(activity);
	}

	public void init(Context context) {

		// Loading and failure placeholders both use ad_default; images are centre-cropped and may
		// be served from the memory cache.
		imageOptions = new ImageOptions.Builder()
				.setLoadingDrawableId(R.drawable.ad_default)
				.setFailureDrawableId(R.drawable.ad_default)
				.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
				.setUseMemCache(true).build();

		scrollHandler = new AutoScrollHandler(this);

		// The pager is a 66 dp strip pinned to the top, and the dots get a 14 dp strip pinned to
		// the bottom, so the two overlap whenever the banner is shorter than 80 dp.
		FrameLayout.LayoutParams vpParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				DensityUtils.dip2px(context, 66f));
		vpParams.gravity = Gravity.TOP;

		viewPager = new ViewPager(context);
		viewPager.setLayoutParams(vpParams);
		addView(viewPager, vpParams);

		pointContainerParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				DensityUtils.dip2px(context, 14f));
		pointContainer = new LinearLayout(context);
		pointContainer.setGravity(Gravity.CENTER);
		pointContainer.setLayoutParams(pointContainerParams);

		LinearLayout pointLinear = new LinearLayout(context);
		pointLinear.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		pointViews = new View[adModels.size()];

		// Each dot is 5 dp square with 3 dp on either side, so n ads take n × 11 dp, centred in
		// the row.
		LinearLayout.LayoutParams pointItemParams = new LinearLayout.LayoutParams(
				DensityUtils.dip2px(context, 5f), DensityUtils.dip2px(context, 5f));
		pointItemParams.leftMargin = DensityUtils.dip2px(context,
				3f);
		pointItemParams.rightMargin = DensityUtils.dip2px(
				context, 3f);

		// 初始化圆点
		for (int i = 0; i < pointViews.length; i++) {
			pointViews[i] = new View(context);
			// Ad 0 starts highlighted because the pager starts at position 0.
			if (i == 0)
				pointViews[i]
						.setBackgroundResource(R.drawable.circle_point_select_shape);
			else
				pointViews[i]
						.setBackgroundResource(R.drawable.circle_point_normal_shape);
			pointViews[i].setLayoutParams(pointItemParams);
			pointLinear.addView(pointViews[i]);
		}

		pointContainer.addView(pointLinear);
		adapter = new BannerAdapter(context, adModels);
		viewPager.setAdapter(adapter);
		// Pressing or dragging pauses the timer, and lifting or cancelling resumes it; returning
		// false leaves the event to the ViewPager, so swiping still works.
		viewPager.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					stopAutoScroll();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					startAutoScroll();
					break;
				case MotionEvent.ACTION_MOVE:
					stopAutoScroll();
					break;
				}
				return false;
			}
		});

		viewPager.addOnPageChangeListener(new PageChangeListener());
		FrameLayout.LayoutParams pointParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				DensityUtils.dip2px(context, 14f));
		pointParams.gravity = Gravity.BOTTOM;
		// Added after the pager, so the dots draw on top of it.
		addView(pointContainer, pointParams);
	}

	/**
	 * Puts a PagerScroller with the given duration into the ViewPager field mScroller. Any
	 * reflection failure is printed and ignored, leaving the old paging speed.
	 */
	public void setScrollTime(int time) {
		try {
			// mScroller is a private ViewPager field reached by reflection; init must have run so
			// that viewPager exists.
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);

			PagerScroller scroller = new PagerScroller(
					viewPager.getContext(), new DecelerateInterpolator());
			field.set(viewPager, scroller);
			scroller.setScrollDuration(time);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int position) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int newPosition) {
			currentItem = newPosition;
			// Maps the raw position to an ad; with 4 ads, position 6 gives realPosition 2.
			realPosition = newPosition % adModels.size();

			// A single page change comes from an adjacent ad, so only the two neighbours are
			// cleared; for ad 0 these wrap to the last dot and dot 1.
			if (realPosition == 0) {
				int tempPosition = pointViews.length - 1;
				if (tempPosition > 0) {
					pointViews[pointViews.length - 1]
							.setBackgroundResource(R.drawable.circle_point_normal_shape);
				}

				if (realPosition + 1 < pointViews.length) {
					pointViews[realPosition + 1]
							.setBackgroundResource(R.drawable.circle_point_normal_shape);
				}
			} else if (realPosition == pointViews.length - 1) {
				if (pointViews.length != 1) {
					pointViews[0]
							.setBackgroundResource(R.drawable.circle_point_normal_shape);
				}
				int tempPosition = realPosition - 1;
				if (tempPosition > 0) {
					pointViews[realPosition - 1]
							.setBackgroundResource(R.drawable.circle_point_normal_shape);
				}
			} else {
				// Middle case: with 4 ads, realPosition 2 clears dots 1 and 3 before dot 2 is
				// highlighted.
				pointViews[realPosition - 1]
						.setBackgroundResource(R.drawable.circle_point_normal_shape);
				pointViews[realPosition + 1]
						.setBackgroundResource(R.drawable.circle_point_normal_shape);
			}
			pointViews[realPosition]
					.setBackgroundResource(R.drawable.circle_point_select_shape);
		}
	}

	/** 开始自动滚动 */
	public void startAutoScroll() {
		// The guard keeps repeated calls, such as one per ACTION_UP, from queuing extra timers;
		// any pending message is dropped before one fresh delayed message is posted.
		if (!autoScrolling) {
			autoScrolling = true;
			scrollHandler.removeMessages(MSG_AUTO_SCROLL);
			scrollHandler.sendEmptyMessageDelayed(MSG_AUTO_SCROLL,
					AUTO_SCROLL_SECONDS * 1000);
		}
	}

	/** 停止自动滚动 */
	public void stopAutoScroll() {
		// Clearing the flag also makes a message that is already due skip its advance.
		autoScrolling = false;
		scrollHandler.removeMessages(MSG_AUTO_SCROLL);
	}

	/**
	 * Holds the banner only weakly, so queued messages do not keep a detached view and its
	 * activity alive.
	 */
	private static class AutoScrollHandler extends Handler {
		private WeakReference<NormalBannerView> viewRef = null;

		public AutoScrollHandler(NormalBannerView view) {
			viewRef = new WeakReference<NormalBannerView>(view);
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			NormalBannerView view = viewRef.get();
			if (view != null) {
				if (msg.what == MSG_AUTO_SCROLL) {
					// Advances only when auto refresh is not cancelled and scrolling is on, then
					// schedules the next step, so one message at a time keeps the chain going.
					// autoRefreshCancelled starts true, so nothing advances until
					// setCancleAutoRefresh(false) is called.
					if (!view.isAutoRefreshCancelled() && view.autoScrolling) {
						view.viewPager.setCurrentItem(view.currentItem + 1);
						view.scrollHandler.sendEmptyMessageDelayed(
								MSG_AUTO_SCROLL, AUTO_SCROLL_SECONDS * 1000);
					}
				}
			}
		}
	}

	public boolean isAutoRefreshCancelled() {
		return autoRefreshCancelled;
	}

	/**
	 * Whatever the parameter name suggests, true stops the timer from advancing and false lets it
	 * run.
	 */
	public void setCancleAutoRefresh(boolean autoRefresh) {
		this.autoRefreshCancelled = autoRefresh;
	}

	private class BannerAdapter extends PagerAdapter implements OnClickListener {

		List<AdModel> items;
		private int currentIndex = 0;
		Context context;
		private ImageView currentImage;

		public BannerAdapter(Context context, List<AdModel> items) {
			this.items = items;
			this.context = context;
		}

		@Override
		public int getCount() {
			// With two or more ads it reports 1,000,000 pages to imitate an endless loop; with
			// zero or one ad it reports the real count.
			return items.size() > 1 ? 1000 * 1000 : items.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A new ImageView per page; currentImage and currentIndex are scratch fields
			// overwritten on each call.
			currentImage = new ImageView(context);
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			currentImage.setLayoutParams(layoutParams);
			currentImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

			// An empty list shows the launcher icon with no click handler or tag.
			if (items.size() == 0) {
				currentImage.setImageResource(R.mipmap.ic_launcher);
			} else {
				// Same modulo mapping as the page listener, so page and dot always refer to the
				// same ad.
				currentIndex = position % items.size();
				if(items.get(currentIndex).getImage()==null||items.get(currentIndex).getImage().length()<=0){
					currentImage.setImageResource(R.drawable.image_cover_round);
				}else{
					// Every "file" in the URL is replaced by "picgz", and "?imageView2/0/h/120" is
					// appended before xUtils loads it.
					x.image().bind(currentImage,
							items.get(currentIndex).getImage()
									.replace("file", "picgz")
									+ "?imageView2/0/h/" + 120,imageOptions);
				}

				currentImage.setOnClickListener(this);
				// The tag carries the ad index that onClick reads back.
				currentImage.setTag(currentIndex);
			}

			container.addView(currentImage, layoutParams);
			return currentImage;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public void onClick(View v) {
			// A null entry shows a retry toast; otherwise the ad id goes out as an ad_banner
			// analytics event and the ad URL opens in BrowserActivity, titled with the app name.
			int index = (Integer) v.getTag();
			if (items.get(index) == null) {
				Toast.makeText(NormalBannerView.this.context.getApplicationContext(), "请稍后再试...",
						Toast.LENGTH_LONG).show();
			} else {
				String adId = items.get(index).getId();
				MobclickAgent.onEvent(NormalBannerView.this.context, "ad_banner", adId);

				BrowserActivity.start(NormalBannerView.this.context, items.get(index).getUrl(),
						NormalBannerView.this.context.getResources().getString(R.string.app_name));
			}
		}

		@Override
		public int getItemPosition(Object object) {
			// Delegates to the default, which reports every page as unchanged, so
			// notifyDataSetChanged does not rebuild pages already created.
			return super.getItemPosition(object);
		}
	}
}
