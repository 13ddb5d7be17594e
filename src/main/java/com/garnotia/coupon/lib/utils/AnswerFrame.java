/*
 * Shows one floating overlay, above other apps, that loads a Baidu search for a title in a
 * WebView. getInstance builds the single instance, and initView inflates the layout and sets up
 * the WebView once. addWindow attaches the overlay, creating its layout params and listeners on
 * the first add only. setText swaps the title, reloads the search and restarts a ten-second
 * background countdown. removeWindow detaches the overlay and stops the countdown, and dragging
 * moves the window and snaps it to a side edge on release.
 */
package com.garnotia.coupon.lib.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnotia.coupon.lib.R;
import com.floatwindow.base.BaseFloatWindow;
import com.common.cliplib.util.AppConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AnswerFrame extends BaseFloatWindow {
	public static final String TAG = "AnswerFrame";
	private Context mContext;
	private View mView;
	private WindowManager mWinManager = null;
	private WindowManager.LayoutParams mWmParams = null;
	private TextView mTitleTv;
	private LinearLayout mLay;
	private String mTitle;
	/**
	 * Guards addWindow and removeWindow so the view is added or removed only once per show.
	 */
	private boolean isFloating;
	private float fx;
	private float fy;
	private boolean mIsFromClip;
	private String mUrl;
	private WebView mWebView;
	/**
	 * Finger offset inside the view at ACTION_DOWN. Subtracting it from the raw position keeps the
	 * grabbed point under the finger.
	 */
	private float mTouchStartX;
	private float mTouchStartY;
	private float mCurrentX;
	private float mCurrentY;
	private float mStayX;
	private float mStayY;
	private static AnswerFrame sInstance;
	private final Handler mHandler = new Handler();
	private Runnable mTicker;
	private int mLeftTime = 10 * 1000;

	private AnswerFrame(Context context) {
		// Only the application context is kept, since the static instance outlives the passed-in
		// context.
		mContext = context.getApplicationContext();
		mWinManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		initView();
	}
	
	public static AnswerFrame getInstance() {
        if (sInstance == null) {
            synchronized (AnswerFrame.class) {
                if (sInstance == null) {
                    sInstance = new AnswerFrame(AppConfig.getContext());
                }
            }
        }
        return sInstance;
    }

	private void initView() {
		mView = LayoutInflater.from(mContext).inflate(R.layout.answer_frame, null);
		mWebView = (WebView) mView.findViewById(R.id.answer_webview);
		mTitleTv = (TextView) mView.findViewById(R.id.answer_title_tv);
		mLay = (LinearLayout) mView.findViewById(R.id.answer_layout);
		initWebViews();
	}
	
	/**
	 * Empty titles are ignored entirely, leaving the page and countdown as they were. Otherwise
	 * the title is URL-encoded as UTF-8 into the query and loaded even while the window is hidden.
	 */
	public void setText(String title) {
		if(!TextUtils.isEmpty(title)) {
			mTitle = title ; 
			mTitleTv.setText(mTitle);
			try {
				mUrl = "https://www.baidu.com/s?wd="+URLEncoder.encode(mTitle, "utf-8");
				loadUrl(mUrl);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// 定时提醒
			formatTimeWarning();
		}
	}

	@Override
	public void addWindow() {
		if (!isFloating) {
			isFloating = true;
			// Layout params and listeners are built on the first add only and reused on later
			// adds.
			if (mWmParams == null) {
				int type = WindowManager.LayoutParams.TYPE_PHONE;
				// API 19–22 always uses TYPE_TOAST, and API 23–25 use it only without overlay
				// permission. API 26+ uses TYPE_APPLICATION_OVERLAY. Every other level keeps TYPE_PHONE.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
				} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
						|| !Settings.canDrawOverlays(mContext)) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						type = WindowManager.LayoutParams.TYPE_TOAST;
					}
				}
				
				mWmParams = new WindowManager.LayoutParams();
				DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
				mWmParams.x = 0;
				// Puts the window 260dp above the bottom edge, measured from the top because of
				// the TOP gravity.
				mWmParams.y = dm.heightPixels - dip2px(AppConfig.getContext(), 260);
				
				mWmParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
				mWmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
				mWmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
				mWmParams.format = PixelFormat.RGBA_8888;
				mWmParams.type = type;
				// The window never takes focus, and touches outside it go to whatever lies
				// beneath.
				mWmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
						| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
				
				mView.findViewById(R.id.answer_close).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						removeWindow();
					}
				});
				
				mView.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						fx = event.getRawX();
						fy = event.getRawY();
						
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN: {
							mTouchStartX = event.getX();
							mTouchStartY = event.getY();
						}
							break;
	
						case MotionEvent.ACTION_MOVE: {
							mCurrentX = event.getX();
							mCurrentY = event.getY();
							// Moves of 3 pixels or less on both axes are consumed without moving
							// the window, so small jitter does not drag it.
							int dy = (int) Math.abs(mCurrentY - mTouchStartY);
							int dx = (int) Math.abs(mCurrentX - mTouchStartX);
							if(dy <= 3 && dx <= 3) {
								return true;
							}
							
							updateViewPosition();
						}
	
							break;
	
						case MotionEvent.ACTION_UP: {
							mCurrentX = event.getX();
							mCurrentY = event.getY();
							int dy = (int) Math.abs(mCurrentY - mTouchStartY);
							int dx = (int) Math.abs(mCurrentX - mTouchStartX);
							// A release within 3 pixels of the press counts as a tap: the start
							// offset is cleared and the window is not snapped.
							if(dy <= 3 && dx <= 3) {
								mTouchStartX = mTouchStartY = 0;
								return false;
							}
							lastUpdateView();
						}
	
							break;
						}
						return true;
					}
				});
			}
			// Each add reloads the search, using the app name when no title has been set.
			mWinManager.addView(mView, mWmParams);
			if(TextUtils.isEmpty(mTitle)) {
				mTitle = mContext.getString(R.string.app_name);
			}
			mTitleTv.setText(mTitle);
			try {
				mUrl = "https://www.baidu.com/s?wd="+URLEncoder.encode(mTitle, "utf-8");
				loadUrl(mUrl);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

    /**
	 * 倒计时10s，最后5s背景闪烁，结束后恢复透明
	 */
	private void formatTimeWarning() {
        // Cancelling the pending tick first stops a repeated setText from running two countdowns
        // at once.
        if (mTicker != null) {
            mHandler.removeCallbacks(mTicker);
        }
		mLeftTime = 10 * 1000;
        mTicker = new Runnable() {
            public void run() {
            	// At zero the background turns transparent and nothing is reposted, so the
            	// countdown ends by itself after 20 steps.
            	if(mLeftTime <= 0) {
            		mLay.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.transparent));
            	}else {
            		// mLeftTime only takes multiples of 500. In the last five seconds, the flicker
            		// background shows at 4500, 3500, 2500, 1500 and 500, and the transparent one
            		// at the whole seconds between.
            		if(mLeftTime <= 5 * 1000) {
            			if(mLeftTime % 1000 != 0) {
            				mLay.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.flicker_bg));
            			}else {
            				mLay.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.transparent));
            			}
            		}else {
            			mLay.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.transparent));
            		}

            		mLeftTime -= 500;
            		long now = SystemClock.uptimeMillis();
            		// Rounds up to the next multiple of 500 on the uptime clock. At uptime 1230
            		// the next tick is at 1500, so the first step can be shorter than half a
            		// second.
            		long next = now + (500 - now % 500);
            		mHandler.postAtTime(mTicker, next);
            	}
            }
        };
        // The first tick, at 10000, runs at once on the calling thread.
        mTicker.run();
	}
    
	private void updateViewPosition() {
		mWmParams.x = (int) (fx - mTouchStartX);
		mWmParams.y = (int) (fy - mTouchStartY);
		mWinManager.updateViewLayout(mView, mWmParams);// 刷新显示
	}

	// 上一次显示的位置
	private void lastUpdateView() {
		// Snaps to the nearer side edge and keeps the dropped height. On a 1080-pixel-wide screen,
		// an x of 600 becomes 1080 and an x of 400 becomes 0.
		mStayX = fx - mTouchStartX;
		mStayY = fy - mTouchStartY;
		
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		if(mStayX >= (dm.widthPixels/2)) {
			mStayX = dm.widthPixels;
		}else {
			mStayX = 0;
		}
		
		mWmParams.x = (int) mStayX;
		mWmParams.y = (int) mStayY;
		mWinManager.updateViewLayout(mView, mWmParams);// 刷新显示
	}

	@SuppressLint("NewApi") private void loadUrl(String url) {
		// An empty URL loads the mobile Baidu home page instead.
		if (!TextUtils.isEmpty(url)) {
			mWebView.loadUrl(url);
		} else {
			mWebView.loadUrl("http://m.baidu.com/");
		}
	}

	@SuppressWarnings("deprecation") @SuppressLint("SetJavaScriptEnabled") 
	private void initWebViews() {
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onFormResubmission(WebView view, Message dontResend,
					Message resend) {
				// Form resubmission is always allowed by resending the original message.
				resend.sendToTarget();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true without loading anything means links tapped inside the page do
				// not navigate.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			}
		});
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
	}

	private void releaseWebView() {
		if (mWebView != null) {
			mWebView.removeAllViews();
			mWebView.destroy();
		}
	}
	
	public boolean isFloating() {
		return isFloating;
	}
	
	@Override
	public void removeWindow() {
		if (isFloating) {
			if (mWinManager != null && mView != null) {
				this.isFloating = false;
				mWinManager.removeView(mView);
				if(mTicker != null) {
					mHandler.removeCallbacks(mTicker);
				}
			}
		}
	}

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 5dp at density 2.75 is 13.75,
        // which becomes 14.
        return (int) (dpValue * scale + 0.5f);
    }
}
