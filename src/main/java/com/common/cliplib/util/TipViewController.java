/*
 * Runs a draggable overlay window that shows the progress and outcome of a coupon lookup, together
 * with the network requests that feed it. A clipboard text or an item id enters through
 * loadingChange or loadingChangeForApp. A runnable on the main-looper handler then posts it to the
 * coupon endpoint or the JD endpoint, with a bounded retry count. The response ends in
 * doWorkForUrl, dealClipUrl, showFavorCoupon, showNotCoupon or a ChangeOverCallback. Those paths
 * grow the window with a hint line, a product card or a row of three suggested items, then queue
 * HIDE_TO_EDGE so the handler shrinks it back to a 60 dp icon at the saved edge position. State is
 * shared through one singleton: mParams, mCoupon, mIconType, mChangeHeight and the hint flags,
 * mostly changed under the instance lock or on the handler's thread.
 */
package com.common.cliplib.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.client.statistics.ClientStatAgent;
import com.common.cliplib.AbstractClip;
import com.common.cliplib.R;
import com.common.cliplib.activity.CouponActivity;
import com.common.cliplib.activity.FindSucceedActivity;
import com.common.cliplib.activity.HaveWelfareActivity;
import com.common.cliplib.activity.MiddleActivity;
import com.common.cliplib.network.data.Coupon;
import com.common.cliplib.network.data.JdCouponModel;
import com.common.cliplib.network.data.MainInfoStreamModel;
import com.common.cliplib.network.data.PlatHelloGoodsModel;
import com.common.cliplib.network.http.CouponParams;
import com.common.cliplib.network.http.CouponResponse;
import com.common.cliplib.network.http.GetBoutiqueGoodParams;
import com.common.cliplib.network.http.GetBoutiqueGoodRes;
import com.common.cliplib.network.http.JdCouponParams;
import com.common.cliplib.network.http.JdCouponResponse;
import com.common.cliplib.network.http.PlatHelloGoodsParams;
import com.common.cliplib.network.http.PlatHelloGoodsRes;
import com.common.cliplib.network.http.SimpleCallback;
import com.common.cliplib.view.AlignedImageView;
import com.garnotia.coupon.lib.utils.AccessibilityUtils;
import com.kepler.jd.login.KeplerApiManager;
import com.kepler.jd.sdk.bean.KeplerAttachParameter;
import com.kepler.jd.sdk.bean.KeplerGlobalParameter;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.ex.HttpException;

/**
 * Single instance, reached through getInstance, that owns the overlay window and the lookup state;
 * it is also the touch listener for the icon container, so dragging, tapping and snapping to an
 * edge all pass through onTouch.
 */
public class TipViewController implements View.OnTouchListener {
    private static final String TAG = "TipViewController";
    /**
     * Message codes handled by the overlay handler: MOVE_TO_EDGE slides the window in steps,
     * HIDE_TO_EDGE collapses it to the icon, and DOWN_ALPHA dims the idle icon.
     */
    private static final int MOVE_TO_EDGE = 10010;
    private static final int HIDE_TO_EDGE = 10011;
    private static final int DOWN_ALPHA = 10012;

    /**
     * Intent extra keys for a product page; startBoutiquDetailAct writes the same literal strings,
     * so a change here must be made there too.
     */
    public static final String NAME = "name";
    public static final String PIC = "pic";
    public static final String PRICE = "price";
    public static final String URL = "urlstr";
    /**
     * Prefix that request and requestForApp join with a bare item id to build a full item URL, so
     * an id such as "123" is sent as this prefix followed by "123".
     */
    public static final String REQUEST_BASE = "https://item.taobao.com/item.htm?id=";

    private static TipViewController mInstance;
    private Context mContext;

    /**
     * Display rotation read when mParams is built and again in moveToEdge; it selects the portrait
     * or the landscape pair of saved-position keys.
     */
    private int mRotation;
    /**
     * Width in dp of the transparent strip that reuseHideViewSize gives the window; its height
     * stays MIN_LENGTH.
     */
    public static final int DEFAULT_MIN_WIDTH_HIDE = 20;
    /**
     * Side of the collapsed window in dp. It is always passed through DensityUtil.dip2px before it
     * reaches the LayoutParams.
     */
    private static int MIN_LENGTH = 60;
    private static final int DEFAULT_MIN_LENGTH = 60;
    private static int PADDING = DensityUtil.dip2px(3);

    /**
     * Formats commission amounts with two decimals, so 0.01f prints as "0.01" and 12.5f as
     * "12.50".
     */
    private static final DecimalFormat PRICE_FORMAT = new DecimalFormat("0.00");

    /**
     * Root of the inflated overlay layout and the view handed to WindowManager; initView replaces
     * it with a fresh inflation each time the window is attached again.
     */
    private RelativeLayout mFloatView;
    /**
     * Container around the icon image; the touch and click listeners are swapped on it, depending
     * on whether the icon can be dragged or a hint is waiting for a tap.
     */
    private RelativeLayout mFloatIconRl;

    /**
     * Raw screen coordinates of the last ACTION_DOWN, used to measure the slop and the drag
     * direction; ACTION_UP resets them to 0.
     */
    private float mTouchStartX;
    private float mTouchStartY;

    /**
     * Screen size in pixels, refreshed whenever mParams is created and on every moveToEdge, so the
     * right-edge tests follow rotation.
     */
    private int mScreenWidth;
    private int mScreenHeight;

    private WindowManager mWindowManager;
    /**
     * Window layout for mFloatView, built once by reuseSavedWindowMangerPosition; after that only
     * its width, height and x/y change. Several methods read it before any build, so it must exist
     * before they run.
     */
    private WindowManager.LayoutParams mParams;

    /**
     * Handler on the main looper; every view change and retry is posted here, so posts made in
     * order run in that order. Only the overlay variant handles the message codes.
     */
    private Handler mHandler;
    /**
     * Set by the card runnable when the card shows an activity; a card tap then opens
     * startBrandDetailAct instead of the price-detail page.
     */
    boolean isBrand = false;

    /**
     * AuthStore flag set once the shortcut screen has been scheduled; until it is set,
     * floatSucceedRemindIfNeed schedules the shortcut in coupon mode.
     */
    private final String FIRST_TO_COUPON = "firstToCoupon";

    public enum LoadingType {
        loading,waiting
    }

    /**
     * Drawable currently shown by mFloatIcon; each change compares against it so the image is set
     * only when the type really changes.
     */
    public enum IconType {
        coupon,not_coupon,search_over, trans, normal,favor,loading_coupon,boutique_coupon,boutique_search
    }

    /**
     * Picks the request endpoint (JD versus the coupon endpoint) and, in openUrl, the app package
     * that opens the result.
     */
    public enum APP_TYPE{
        TB,TM, TB_LITE,TB_TEJIA,JD
    }

    /**
     * True from the moment moveToEdge's posted runnable starts until MOVE_TO_EDGE reaches its
     * target; onTouch drops every event while it is set.
     */
    private boolean isMovingToEdge = false;
    private IconType mIconType;
    private ImageView mFloatIcon;
    private TextView mHintTv;
    private LinearLayout mBoutiqueHintLy;
    private TextView mBoutiqueHintTvOne;
    private TextView mBoutiqueHintTvTwo;
    private RelativeLayout mHintLy;
    private RelativeLayout mSecondHintly;
    private String mContent;

    private ImageView mBoutiqueImg;
    private AlignedImageView mActiveBoutiqueImg;
    private LinearLayout mJdContentLy;
    private ImageView mJdContentLogo;
    private TextView mJdContentTv;

    /**
     * Bytes of the coupon endpoint taken from the clip and turned into a String for each request;
     * after an HttpException it is switched to the clip's backup bytes for the remaining attempts.
     */
    private static byte[] BYTES_URL;

    /**
     * Display density stored when mParams is built; MOVE_TO_EDGE multiplies it by 10 to get its
     * step in pixels.
     */
    private float mDensity = 0;
    private Drawable mCouponDraw;
    private Drawable mLoadingCouponDraw;
    private Drawable mBoutiqueCouponDraw;
    private Drawable mBoutiqueSearchDraw;
    private Drawable mSearchOverDraw;
    private Drawable mNotCouponDraw;
    private Drawable mTransDraw;
    private ImageView mFloatWaiting;
    private Drawable mFavorDraw;
    private Drawable mFloatIconDraw;
    /**
     * Looping pulse created by waitingClickAnimRunnable; cleanWaitingAnim cancels it.
     */
    private AnimatorSet mWaitingAnim;

    /**
     * True while mFloatView is taken to be attached to the WindowManager; the show methods attach
     * a new view only when it is false, and removeView clears it before detaching.
     */
    private boolean isFloat = false;
    private static AbstractClip sClip;
    /**
     * When set, id lookups report their Coupon, or null on failure, to this callback instead of
     * drawing a result, except for the TB_LITE type in request and requestForApp.
     */
    private ChangeOverCallback mCallback;
    /**
     * Whether the current input was taken as an item id or URL (true) or as free text holding a
     * link (false); it selects how the request params are filled and which statistics events are
     * sent.
     */
    private boolean isIdRequest = false;
    /**
     * Whether the lookup came from the clipboard; it is passed on to the callback and selects the
     * hint texts and auto-open setting in showNotCoupon and showFavorCoupon.
     */
    public boolean isFromClip = true;
    private APP_TYPE appType = APP_TYPE.TB;
    /**
     * Set only through loadingChangeForApp; when true, requestForApp sends the input as a complete
     * URL and does not stamp it as an item id.
     */
    private boolean isDirectUrl;
    /**
     * Result of the latest lookup. loadingChange sets it to null so getBoutiqueTitle falls back to
     * the retry title, and the tap handlers read its long URL to open the coupon.
     */
    private Coupon mCoupon = new Coupon();

    /**
     * Records the last package and activity from outside; the package selects the platform in
     * requestHelloData and setHelloLy, keys the hello interval, goes to the shortcut screen, and
     * gates the accessibility checks.
     */
    public void setComponent(String mLatestPackage, String mLatestActivity) {
        this.mLatestPackage = mLatestPackage;
        this.mLatestActivity = mLatestActivity;
    }

    private volatile String mLatestPackage = "";
    private volatile String mLatestActivity = "";

    public String getLastestActivity() {
        return mLatestActivity;
    }

    /**
     * Stores a title that getBoutiqueTitle returns only while mCoupon is null, and only once.
     */
    public void setRetryFinishTitle(String retryFinishTitle) {
        this.retryFinishTitle = retryFinishTitle;
    }

    private String retryFinishTitle;

    public IconType getIconType() {
        return mIconType;
    }

    /**
     * The first call builds the instance with this clip. Later calls replace sClip and BYTES_URL
     * only when clip is non-null; passing null keeps the current clip.
     */
    public static TipViewController getInstance(AbstractClip clip) {
        if (mInstance == null) {
            // The first call builds the singleton with the application context from AppConfig, so
            // the views and WindowManager outlive any activity.
            mInstance = new TipViewController(clip, AppConfig.getContext());
        } else {
            if (clip != null) {
                sClip = clip;
                if (sClip != null) {
                    BYTES_URL = sClip.getBytesApiUrl();
                }
            }
        }
        return mInstance;
    }

    /**
     * Passes the current sClip back in, so this overload never changes the clip.
     */
    public static TipViewController getInstance() {
        return getInstance(sClip);
    }

    /**
     * Unlike getInstance, this accepts null and clears sClip; BYTES_URL then keeps its last value,
     * but request and requestForApp return early without a clip.
     */
    public void setClip2(AbstractClip clip) {
        sClip = clip;
        if (sClip != null) {
            BYTES_URL = sClip.getBytesApiUrl();
        }
    }

    /**
     * Gives the title used to look up a product card, or "" when it is too short. With mCoupon
     * null it uses retryFinishTitle and clears it, so a second call gets "". A title "ab" (2
     * chars) gives "", while "abc" is returned as is.
     */
    public String getBoutiqueTitle(){
        String rs;
        if(mCoupon == null){
            if(TextUtils.isEmpty(retryFinishTitle)){
                return "";
            }else {
                rs = retryFinishTitle;
                retryFinishTitle = "";
            }
        }else {
            rs = mCoupon.getTitle();
        }

        if(!TextUtils.isEmpty(rs) && rs.length() > 2){
            return rs;
        }else {
            return "";
        }
    }

    /**
     * Takes the clip and its endpoint bytes. In overlay mode it also builds the message handler,
     * inflates the views and sets the slop; otherwise it keeps only a plain main-looper handler,
     * and no views exist.
     */
    private TipViewController(AbstractClip clip, Context context) {
        sClip = clip;
        if (sClip != null) {
            BYTES_URL = sClip.getBytesApiUrl();
        }
        mContext = context;

        if (AppConfig.isOverlayMode()) {
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // Handler work locks the instance, the same lock the synchronized show and
                    // remove methods hold, so a step never interleaves with a public call changing
                    // mParams.
                    synchronized (TipViewController.this) {
                        switch (msg.what) {
                            // Slides the window horizontally toward new_loc, either 0 or
                            // mScreenWidth, by 10 dp per step every 10 ms. With density 3 the step
                            // is 30 px, so from x=500 to a right target of 1080 the x values run
                            // 530, 560 ... 1070 and then clamp to 1080. The compound assignment
                            // turns the float step back into an int.
                            case MOVE_TO_EDGE:
                                mFloatIcon.setAlpha(1f);
                                final int new_loc = (Integer) msg.obj;
                                if (new_loc == 0) {
                                    mParams.x -= mDensity * 10;
                                    if (mParams.x < 0) {
                                        mParams.x = 0;
                                    }
                                } else {
                                    mParams.x += mDensity * 10;
                                    if (mParams.x > new_loc) {
                                        mParams.x = new_loc;
                                    }
                                }
                                updateViewPosition(mParams.x, mParams.y);
                                // Queues the next step until x equals the target; the clamps above
                                // make sure equality is reached, so the loop ends.
                                if (mParams.x != new_loc) {
                                    Message message = mHandler.obtainMessage(MOVE_TO_EDGE, new_loc);
                                    mHandler.sendMessageDelayed(message, 10);
                                } else {
                                    isMovingToEdge = false;
                                    // Saves the final position under the orientation's keys; the
                                    // landscape y key ends in capital "Y", and every reader uses
                                    // the same spelling, so the keys must stay identical.
                                    if (mRotation == Surface.ROTATION_0 || mRotation == Surface.ROTATION_180) {
                                        PositionPrefs.savePosition(mContext, "float_view_port_x", mParams.x);
                                        PositionPrefs.savePosition(mContext, "float_view_port_y", mParams.y);
                                    } else {
                                        PositionPrefs.savePosition(mContext, "float_view_land_x", mParams.x);
                                        PositionPrefs.savePosition(mContext, "float_view_land_Y", mParams.y);
                                    }
                                }
                                break;
                            // Collapses the window. The Bundle carries whether to open the
                            // shortcut screen afterwards, and obj carries a remind code: 1 reminds
                            // of a found coupon, 2 reminds without one, and 0 does nothing.
                            case HIDE_TO_EDGE:
                                boolean shouldOpenShortCut = false;
                                boolean isFirst = false;
                                int isFirstShowFindCoupon = 0;
                                try {
                                    Bundle bundle = msg.getData();
                                    shouldOpenShortCut = bundle.getBoolean("shouldOpenShortCut", false);
                                    isFirst = bundle.getBoolean("isfirst", false);
                                } catch (Exception e) {
                                }
                                try {
                                    // Messages sent with sendEmptyMessage have a null obj, so the
                                    // unboxing cast throws; the catch leaves the code at 0.
                                    isFirstShowFindCoupon = (int) msg.obj;
                                } catch (Exception e) {
                                }
                                // When the hint area still has height, it first slides out for 200
                                // ms toward the side the icon sits on (left only when docked at
                                // the left edge with TOP|LEFT gravity), and the collapse runs when
                                // that slide ends.
                                if (mHintLy.getHeight() != 0) {
                                    TranslateAnimation backAnim;
                                    if (mParams.x <= mScaledTouchSlop && (mParams.gravity & (Gravity.TOP | Gravity.LEFT)) == (Gravity.TOP | Gravity.LEFT)) {
                                        backAnim = new TranslateAnimation(0, -mHintLy.getWidth(), 0, 0);
                                    } else {
                                        backAnim = new TranslateAnimation(0, mHintLy.getWidth(), 0, 0);
                                    }
                                    backAnim.setDuration(200);
                                    final boolean shouldOpenShortCutTwo = shouldOpenShortCut;
                                    final int isFirstShowFindCouponTwo = isFirstShowFindCoupon;
                                    final boolean isFirstTwo = isFirst;
                                    backAnim.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {
                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            ClipLogUtil.log("hide_to_edge 1" + " " + shouldOpenShortCutTwo);
                                            handleNormalHideToEdge();
                                            if(isFirstShowFindCouponTwo == 1){
                                                floatSucceedRemindIfNeed(true);
                                            }
                                            else if(isFirstShowFindCouponTwo == 2){
                                                floatSucceedRemindIfNeed(false);
                                            }
                                            // The icon container is hidden before the shortcut
                                            // screen opens, so the icon does not show above that
                                            // screen.
                                            if (shouldOpenShortCutTwo) {
                                                mFloatIconRl.setVisibility(View.GONE);
                                                startShortcutAc(isFirstTwo);
                                            }
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {
                                        }
                                    });
                                    mHintLy.startAnimation(backAnim);
                                } else {
                                    // With no hint area open, the collapse happens at once; the
                                    // remind code in obj is not used in this branch.
                                    ClipLogUtil.log("hide_to_edge 2" + " ");
                                    handleNormalHideToEdge();
                                    if (shouldOpenShortCut) {
                                        startShortcutAc(isFirst);
                                    }
                                }
                                break;
                            // Dims the idle icon to half opacity; the collapse and tap paths
                            // schedule this 5 s after the icon was last made fully visible.
                            case DOWN_ALPHA:
                                mFloatIcon.setAlpha(0.5f);
                                break;
                        }
                    }
                }
            };
            initView();
            // Slop of 20 dp in pixels (60 px at density 3); it is set after initView and is used
            // both as the drag threshold and as the "docked at the edge" tolerance.
            mScaledTouchSlop = DensityUtil.dip2px(20);
        } else {
            // Without overlay mode no views are inflated, so only the request, callback and
            // clipboard paths can run.
            mHandler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * Returns the window to its collapsed icon. It cancels any pending collapse, dim, shrink or
     * request, clears the show flags, zeroes the hint height and shows the coupon icon, or a
     * transparent icon with no touch when the float setting is off and the accessibility service
     * is disabled. It then resizes to MIN_LENGTH and schedules the dim in 5 s.
     */
    public void handleNormalHideToEdge() {
        mHandler.removeMessages(HIDE_TO_EDGE);
        mHandler.removeMessages(DOWN_ALPHA);
        mHandler.removeCallbacks(removeViewToHideRunnable);
        mFloatIcon.setAlpha(1f);
        isShowView = false;
        isBoutiqueShow = false;
        // Dropping the pending request runnable here means collapsing before a queued request
        // starts cancels that lookup.
        mHandler.removeCallbacks(requestRunnable);
        cleanWaitingAnim();
        mHintTv.setVisibility(View.GONE);
        mBoutiqueHintLy.setVisibility(View.GONE);
        mTaobaoHelloLy.setVisibility(View.GONE);
        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) mHintLy.getLayoutParams();
        lParams.height = 0;
        mHintLy.setLayoutParams(lParams);
        // Puts the drag listener back, because the hint views swap it for a click listener.
        mFloatIconRl.setOnTouchListener(this);
        if (mIconType != IconType.coupon) {
            mFloatIcon.setImageDrawable(mCouponDraw);
            mIconType = IconType.coupon;
        }

        //显示透明的float view
        if (AuthStore.getBoolean(KEY_FLOAT_OPEN, true) ||
                AccessibilityUtils.isAccessibilityServiceEnabled(mContext)) {

        } else {
            // Float setting off and accessibility service disabled: the icon becomes transparent
            // and stops reacting.
            if (mIconType != IconType.trans) {
                mFloatIcon.setImageDrawable(mTransDraw);
                mIconType = IconType.trans;
            }
            //隐藏功能
            mFloatIconRl.setOnTouchListener(null);
            mFloatIconRl.setOnClickListener(null);
        }
        ClipLogUtil.log("HIDE_TO_EDGE " + " mChangeHeight " + mChangeHeight);

        // Shrinks the window to the 60 dp square; reuseSavedWindowMangerPosition only resizes
        // here, because mParams already exists.
        reuseSavedWindowMangerPosition(DensityUtil.dip2px(MIN_LENGTH), DensityUtil.dip2px(MIN_LENGTH));
        // Undoes the upward shift made when the window grew above the icon. For example, a
        // one-line bottom hint at density 3 moved y up by 105 px, so adding it back puts the icon
        // where it was; the shift is then cleared.
        if (mChangeHeight != 0) {
            updateViewPosition(mParams.x, mParams.y + mChangeHeight);
            mChangeHeight = 0;
        } else {
            updateFloatView();
        }
        mHandler.sendEmptyMessageDelayed(DOWN_ALPHA, 5000);
    }

    /**
     * Inflates a new copy of the overlay layout and rebinds every view field, then loads the icon
     * drawables. The show methods call it just before addView, so each attach uses new views and
     * mIconType restarts at coupon.
     */
    private void initView() {
        mFloatView = (RelativeLayout) View.inflate(mContext, R.layout.arc_float_icon, null);
        mFloatIcon = (ImageView) mFloatView.findViewById(R.id.float_image);
        mFloatIconRl = (RelativeLayout) mFloatView.findViewById(R.id.float_image_rl);
        mIconType = IconType.coupon;
        mFloatWaiting = (ImageView) mFloatView.findViewById(R.id.float_waiting);
        mHintTv = (TextView) mFloatView.findViewById(R.id.hint_tv);
        mSecondHintly = (RelativeLayout) mFloatView.findViewById(R.id.second_hint_ly);
        mBoutiqueHintLy = (LinearLayout) mFloatView.findViewById(R.id.boutique_hint_ly);
        mBoutiqueImg = (ImageView) mFloatView.findViewById(R.id.boutique_img);
        mActiveBoutiqueImg = (AlignedImageView) mFloatView.findViewById(R.id.active_boutique_img);
        mJdContentLy = (LinearLayout) mFloatView.findViewById(R.id.jindong_content_ly);
        mJdContentLogo = (ImageView) mFloatView.findViewById(R.id.jindong_content_logo);
        mJdContentTv = (TextView) mFloatView.findViewById(R.id.jindong_content_tv);
        mBoutiqueHintTvOne = (TextView) mFloatView.findViewById(R.id.boutique_tv_one);
        mBoutiqueHintTvTwo = (TextView) mFloatView.findViewById(R.id.boutique_tv_two);
        mTaobaoHelloLy = (LinearLayout) mFloatView.findViewById(R.id.taobao_hello_ly);
        initHelloView();
        mHintLy = (RelativeLayout) mFloatView.findViewById(R.id.hint_ly);
        mCouponDraw = mContext.getResources().getDrawable(R.drawable.tbquan);
        mLoadingCouponDraw = mContext.getResources().getDrawable(R.drawable.floating_window_loading);
        mBoutiqueCouponDraw = mContext.getResources().getDrawable(R.drawable.boutique_from_coupon_img);
        mBoutiqueSearchDraw = mContext.getResources().getDrawable(R.drawable.boutique_from_search_img);
        mNotCouponDraw = mContext.getResources().getDrawable(R.drawable.not_coupon);
        mTransDraw = mContext.getResources().getDrawable(R.drawable.transparent);
        mFavorDraw = mContext.getResources().getDrawable(R.drawable.favor);
        mFloatIconDraw = mContext.getResources().getDrawable(R.drawable.float_icon);
        setClickListener();
    }

    /**
     * Icon touches go to onTouch. A tap on the product card opens a page chosen by isFromSearch
     * first, then isBrand, sends the matching analytics event and queues a collapse.
     */
    private void setClickListener() {
        mFloatIconRl.setOnTouchListener(this);
        mFloatIconRl.setOnClickListener(null);
        mBoutiqueHintLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isFromSearch){
                    MobclickAgent.onEvent(mContext, "paritycard_view", "assistive_touch_coupon");
                    startBoutiquDetailAct();
                }
                else if(isBrand){
                    MobclickAgent.onEvent(mContext, "salecard_view", "assistive_touch");
                    startBrandDetailAct();
                }
                else {
                    MobclickAgent.onEvent(mContext,"paritycard_view", "assistive_touch");
                    startBoutiquDetailAct();
                }
                mHandler.sendEmptyMessage(HIDE_TO_EDGE);
            }
        });
    }

    /**
     * Binds the three suggested-item slots and their title, which setHelloLy fills.
     */
    private void initHelloView() {
        mHelloImgOne = (AlignedImageView) mFloatView.findViewById(R.id.item_one_img);
        mHelloImgTwo = (AlignedImageView) mFloatView.findViewById(R.id.item_two_img);
        mHelloImgThree = (AlignedImageView) mFloatView.findViewById(R.id.item_three_img);

        mHelloTvOne = (TextView) mFloatView.findViewById(R.id.item_one_tv);
        mHelloTvTwo = (TextView) mFloatView.findViewById(R.id.item_two_tv);
        mHelloTvThree = (TextView) mFloatView.findViewById(R.id.item_three_tv);

        mHelloLyOne = (RelativeLayout) mFloatView.findViewById(R.id.item_one_ly);
        mHelloLyTwo = (RelativeLayout) mFloatView.findViewById(R.id.item_two_ly);
        mHelloLyThree = (RelativeLayout) mFloatView.findViewById(R.id.item_three_ly);

        mHelloTitle = (TextView) mFloatView.findViewById(R.id.hello_title);
    }

    /**
     * Shorthand for a non-JD text or id lookup that is not marked as coming from the clipboard.
     */
    public void loadingChange(String loadingText) {
        loadingChange(loadingText, APP_TYPE.TB,false);
    }

    /**
     * Number of attempts one lookup may use; each request runnable resets mCount to it, and
     * request and requestForApp decrement it before each post.
     */
    public static final int MAX_REQUEST = 7;

    /**
     * Starts a lookup shown in the overlay. It records the input as an id or as text, logs it,
     * then posts the request. In overlay mode it first detaches any window and posts the 20 s
     * loading icon, so the loading window is attached before the request runs.
     */
    public void loadingChange(String loadingText, APP_TYPE appType,boolean isFromClip) {
        // mCoupon is cleared before the enabled check, so a disabled call still forgets the
        // previous result.
        mCoupon = null;
        isDirectUrl = false;
        this.isFromClip = isFromClip;
        if (!AppUtils.isEnabled()) {
            return;
        }
        this.appType = appType;
        if (AppUtils.isIdUrl(loadingText)) {
            isIdRequest = true;
            ClientStatAgent.setMember("Accesslib");
            ClientStatAgent.onEvent(AppConfig.getContext(), "tb_url_request",   loadingText);
            mId = loadingText;
        } else {
            isIdRequest = false;
            ClientStatAgent.setMember("ClipSDK");
            ClientStatAgent.onEvent(AppConfig.getContext(), "tb_text_request", loadingText);
            mContent = loadingText;
            ClipLogUtil.log(TAG, "mContent : " + mContent);
        }

        // Removing any queued request first keeps two quick calls from running two lookups for the
        // same state.
        mHandler.removeCallbacks(requestRunnable);
        if (!AppConfig.isOverlayMode()) {
            mHandler.post(requestRunnable);
        } else {
            ClipLogUtil.log("isFloat : " + isFloat);
            if (isFloat) {
                removeView();
            }
            cleanWaitingAnim();
            mHandler.removeCallbacks(showFloatRunnable);
            mHandler.post(showFloatRunnable);
            mHandler.post(requestRunnable);
        }

    }

    /**
     * Reattaches the window with the 20 s loading icon, with no request.
     */
    public void startCouponActivityLoading() {
        if (isFloat) {
            removeView();
        }
        cleanWaitingAnim();
        mHandler.removeCallbacks(showFloatRunnable);
        mHandler.post(showFloatRunnable);
    }

    /**
     * Starts a lookup whose result goes only to the given callback. isDirectUrl forces the id
     * branch, and requestForApp then sends the raw input as the URL. Both branches of the final if
     * post the same runnable.
     */
    public void loadingChangeForApp(String loadingText, APP_TYPE appType,boolean isDirectUrl,ChangeOverCallback callback) {
        mCallback = callback;
        isFromClip = false;
        this.isDirectUrl = isDirectUrl;
        if (!AppUtils.isEnabled()) {
            return;
        }
        this.appType = appType;
        if (AppUtils.isIdUrl(loadingText) || isDirectUrl) {
            isIdRequest = true;
            ClientStatAgent.setMember("Accesslib");
            ClientStatAgent.onEvent(AppConfig.getContext(), "tb_url_request", loadingText);
            mId = loadingText;
        } else {
            isIdRequest = false;
            ClientStatAgent.setMember("ClipSDK");
            ClientStatAgent.onEvent(AppConfig.getContext(), "tb_text_request", loadingText);
            mContent = loadingText;
            ClipLogUtil.log(TAG, "mContent : " + mContent);
        }

        mHandler.removeCallbacks(requestRunnableForApp);
        if (!AppConfig.isOverlayMode()) {
            mHandler.post(requestRunnableForApp);
        } else {
            mHandler.post(requestRunnableForApp);
        }

    }

    /**
     * Shows the loading icon and sets the collapse timer to 20 s.
     */
    private Runnable showFloatRunnable = new Runnable() {
        @Override
        public void run() {
            showFloatView(20000, true);
        }
    };

    private boolean isShowView = false;

    /**
     * Resets the attempt budget and starts the first request. JD input goes to requestJd
     * unchanged. Other text must contain a link from AppUtils.extractLink, or no request is made
     * and the loading icon stays until its timer collapses it.
     */
    private Runnable requestRunnable = new Runnable() {
        @Override
        public void run() {
            mCount = MAX_REQUEST;
            if (appType == APP_TYPE.JD) {
                if (isIdRequest) {
                    requestJd(mId);
                } else {
                    requestJd(mContent);
                }
            } else {
                if (isIdRequest) {
                    request(mId);
                } else {
                    String link = AppUtils.extractLink(mContent);
                    if (!TextUtils.isEmpty(link)) {
                        request(link);
                    }
                }
            }
        }
    };

    /**
     * Same dispatch as requestRunnable, but non-JD lookups use requestForApp, which reports only
     * through mCallback.
     */
    private Runnable requestRunnableForApp = new Runnable() {
        @Override
        public void run() {
            mCount = MAX_REQUEST;
            if (appType == APP_TYPE.JD) {
                if (isIdRequest) {
                    requestJd(mId);
                } else {
                    requestJd(mContent);
                }
            } else {
                if (isIdRequest || isDirectUrl) {
                    requestForApp(mId);
                } else {
                    String link = AppUtils.extractLink(mContent);
                    if (!TextUtils.isEmpty(link)) {
                        requestForApp(link);
                    }
                }
            }
        }
    };

    /**
     * Detaches the overlay. moveToEdge is only posted here, so its snap runs after the detach,
     * reads the saved position and updates mParams even with no window attached. Pending collapse,
     * dim and shrink work is cancelled, and any error from a view that is not attached is
     * swallowed.
     */
    public synchronized void removeView() {
        ClipLogUtil.log("removeView " + mChangeHeight);
        if (AppConfig.isOverlayMode()) {
            if (mWindowManager != null) {
                try {
                    moveToEdge();
                    isFloat = false;
                    mHandler.removeMessages(HIDE_TO_EDGE);
                    mHandler.removeMessages(DOWN_ALPHA);
                    mHandler.removeCallbacks(removeViewToHideRunnable);
                    mWindowManager.removeView(mFloatView);
                } catch (Exception ignored) {
                }
            }
        }
    }

    public boolean isFloat() {
        return isFloat;
    }

    public boolean isShowView() {
        return isShowView;
    }

    /**
     * Shows the icon with a 3 s collapse timer, then makes the root visible and snaps to the edge
     * again if the rotation changed since mParams last recorded it.
     */
    public synchronized void showView() {
        isShowView = true;
        showFloatView(3000, false);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (TipViewController.this) {
                    if (mFloatView != null) {
                        mFloatView.setVisibility(View.VISIBLE);
                        int rotation = mWindowManager.getDefaultDisplay().getRotation();
                        if (mRotation != rotation) {
                            moveToEdge();
                        }
                    }
                }
            }
        });
    }

    Runnable showHideViewRunnable = new Runnable() {
        @Override
        public void run() {
            showNormalHideFloatView();
        }
    };

    /**
     * Attaches the collapsed icon if no window is up, then queues HIDE_TO_EDGE. The attach is
     * posted before the message is sent, so on the main looper it runs first and the collapse
     * finds a window.
     */
    public synchronized void showNormalHideFloatView() {
        if (mParams == null) {
            reuseSavedWindowMangerPosition();
        }
        if (!isFloat) {
            //这里保证第一次悬浮窗一定隐藏在边界上
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (TipViewController.this) {
                        reuseSavedWindowMangerPosition(DensityUtil.dip2px(MIN_LENGTH), DensityUtil.dip2px(MIN_LENGTH));
                        try {
                            initView();
                            isFloat = true;
                            mFloatView.setVisibility(View.VISIBLE);
                            mFloatIconRl.setOnTouchListener(TipViewController.this);
                            mFloatIconRl.setOnClickListener(null);
                            mWindowManager.addView(mFloatView, mParams);
                        } catch (Throwable e) {
                            ClipLogUtil.error(TAG, "floatImage e = " + e);
                        }
                    }
                }
            });
        }
        ClipLogUtil.log("showNormalHideFloatView");
        mHandler.sendEmptyMessage(HIDE_TO_EDGE);
    }

    /**
     * Reattaches the icon with a 20 s timer. One second later it switches to the normal icon,
     * makes it fully opaque and shows the generic tips hint through addHintView with isHint true,
     * which may pick the suggested-items row.
     */
    public synchronized void showHintFloatView() {
        removeView();
        ClipLogUtil.log("showHintFloatView mParams.y " + mParams.y);
        showFloatView(20000, false);
        cleanWaitingAnim();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mHandler.removeMessages(HIDE_TO_EDGE);
                mHandler.removeMessages(DOWN_ALPHA);
                if (mIconType != IconType.normal) {
                    mFloatIcon.setImageDrawable(mFloatIconDraw);
                    mIconType = IconType.normal;
                }
                mFloatIcon.setAlpha(1f);
                mFloatIconRl.setOnTouchListener(TipViewController.this);
                addHintView(mContext.getString(R.string.coupon_tips), true, false, "");
                cleanWaitingAnim();
            }
        }, 1000);
    }

    /**
     * Returns the pixel width of str drawn at sp size. With scaledDensity 3 and sp 12 the paint
     * size is 36 px; the hint methods compare the result with 628 px to choose one or two lines.
     */
    public float getTextWidth(Context context, String str, int sp){
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(context.getResources().getDisplayMetrics().scaledDensity * sp);
        float width = textPaint.measureText(str);
        return width;
    }

    /**
     * Reattaches the icon, and after one second shows a hint asking about the search key together
     * with the given boutique result as the card, marked as a search so the card uses that result
     * directly.
     */
    public synchronized void showSearchFloatView(GetBoutiqueGoodRes model, String key){
        removeView();
        final String hintStr = "主人想找【" + key + "】?";
        ClipLogUtil.log("showHintFloatView mParams.y " + mParams.y);
        showFloatView(20000, false);
        cleanWaitingAnim();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ClipLogUtil.log("showSearchFloatView");
                mHandler.removeMessages(HIDE_TO_EDGE);
                mHandler.removeMessages(DOWN_ALPHA);
                if (mIconType != IconType.normal) {
                    mFloatIcon.setImageDrawable(mFloatIconDraw);
                    mIconType = IconType.normal;
                }
                mFloatIcon.setAlpha(1f);
                addHintViewWithBoutiqueTwo(hintStr, model, true, false, false,"","");
                cleanWaitingAnim();
            }
        }, 1000);
    }

    /**
     * Only when a window is up: detaches it and attaches it again as a transparent 20 dp strip
     * that ignores touches. isFloat is set only when addView succeeds.
     */
    public synchronized void showTransFloatView() {
        if (isFloat) {
            removeView();
            mHandler.removeCallbacks(removeViewToHideRunnable);
            ClipLogUtil.log("showTransFloatView");
            mHandler.removeMessages(HIDE_TO_EDGE);
            mHandler.removeMessages(DOWN_ALPHA);
            if (mIconType != IconType.trans) {
                mFloatIcon.setImageDrawable(mTransDraw);
                mIconType = IconType.trans;
            }
            cleanWaitingAnim();
            mFloatIconRl.setOnTouchListener(null);
            mFloatIconRl.setOnClickListener(null);
            reuseHideViewSize();
            try {
                mWindowManager.addView(mFloatView, mParams);
                isFloat = true;
            } catch (Throwable e) {
                ClipLogUtil.error(TAG, "showTransFloatView e = " + e);
            }
        }
    }

    /**
     * Makes sure a window is attached (posted attach at 60 dp with a fresh view), then posts the
     * pop-in animation and the icon state. time is the delay before the queued collapse. Because
     * all three are posted in this order, the attach happens before the animation runs.
     */
    public synchronized void showFloatView(final long time, final boolean isLoading) {
        if (mParams == null) {
            reuseSavedWindowMangerPosition();
        }
        if (!isFloat) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (TipViewController.this) {
                        reuseSavedWindowMangerPosition(DensityUtil.dip2px(MIN_LENGTH), DensityUtil.dip2px(MIN_LENGTH));
                        ClipLogUtil.log(TAG, "floatImage");
                        try {
                            initView();
                            mFloatView.setVisibility(View.VISIBLE);
                            isFloat = true;
                            mFloatIconRl.setOnTouchListener(TipViewController.this);
                            mFloatIconRl.setOnClickListener(null);
                            mWindowManager.addView(mFloatView, mParams);
                        } catch (Throwable e) {
                            ClipLogUtil.error(TAG, "floatImage e = " + e);
                        }
                    }
                }
            });
        }
        floatViewAnim();
        showFloatIcon(time, isLoading);
    }

    /**
     * Shows the favor or not-coupon icon and hint after delay ms; doWorkForUrl uses 100 ms while
     * it opens the URL at once.
     */
    public synchronized void showCouponTipFloatViewDelay(final boolean hasFavor, long delay){
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showCouponTipFloatView(hasFavor);
            }
        },delay);
    }

    /**
     * Attaches the window with the favor or the not-coupon icon if none is up, then shows the
     * matching hint. isFloat is set before initView, so a failed attach still leaves it true.
     */
    public synchronized void showCouponTipFloatView(final boolean hasFavor) {
        if (mParams == null) {
            reuseSavedWindowMangerPosition();
        }
        if (!isFloat) {
            //这里保证第一次悬浮窗一定隐藏在边界上
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (TipViewController.this) {
                        reuseSavedWindowMangerPosition(DensityUtil.dip2px(MIN_LENGTH), DensityUtil.dip2px(MIN_LENGTH));
                        ClipLogUtil.log("showCouponTipFloatView floatImage");
                        try {
                            isFloat = true;
                            initView();
                            if (hasFavor) {
                                if (mIconType != IconType.favor) {
                                    mFloatIcon.setImageDrawable(mFavorDraw);
                                    mIconType = IconType.favor;
                                }
                            } else {
                                if (mIconType != IconType.not_coupon) {
                                    mFloatIcon.setImageDrawable(mNotCouponDraw);
                                    mIconType = IconType.not_coupon;
                                }
                            }
                            mFloatView.setVisibility(View.VISIBLE);
                            mFloatIconRl.setOnTouchListener(TipViewController.this);
                            mFloatIconRl.setOnClickListener(null);
                            mWindowManager.addView(mFloatView, mParams);
                            floatViewAnim();
                        } catch (Throwable e) {
                            ClipLogUtil.error(TAG, "floatImage e = " + e);
                        }
                    }
                }
            });
        }
        if (hasFavor) {
            showFavorCoupon();
        } else {
            showNotCoupon();
        }
    }

    /**
     * Applies the current mParams to the attached window on the main thread; failures such as a
     * detached view are only logged.
     */
    private void updateFloatView() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    ClipLogUtil.log("updateFloatView mParams.y = " + mParams.y);
                    mWindowManager.updateViewLayout(mFloatView, mParams);
                } catch (Throwable e) {
                    ClipLogUtil.error(TAG, "updateFloatView e=" + e);
                }
            }
        });
    }

    /**
     * On the main thread: cancels pending collapse and dim, shows the loading animation or the
     * plain coupon icon, resizes to 60 dp and schedules a collapse after time ms with remind code
     * 0.
     */
    private void showFloatIcon(final long time, final boolean isLoading) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ClipLogUtil.log("showFloatIcon");
                mHandler.removeMessages(HIDE_TO_EDGE);
                mHandler.removeMessages(DOWN_ALPHA);
                if (isLoading) {
                    showFloatLoadingAnim();
                } else {
                    if (mIconType != IconType.coupon) {
                        mFloatIcon.setImageDrawable(mCouponDraw);
                        mIconType = IconType.coupon;
                    }
                }
                reuseShowedViewSize();
                sendHideToEdgeMsg(time, 0);
            }
        });
    }

    /**
     * -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so a first build here gives a wrap-content
     * window; an existing mParams is resized to wrap content.
     */
    private void reuseSavedWindowMangerPosition() {
        reuseSavedWindowMangerPosition(-2, -2);
    }

    /**
     * Builds mParams on first use from the stored position for the current orientation; on later
     * calls it only changes the size. Width and height are in pixels.
     */
    private void reuseSavedWindowMangerPosition(int width, int height) {
        if (mParams == null) {
            DisplayMetrics dm = new DisplayMetrics();
            mWindowManager.getDefaultDisplay().getMetrics(dm);
            mDensity = dm.density;
            int mType = WindowManager.LayoutParams.TYPE_PHONE;
            // Below M the first test is true, so Settings.canDrawOverlays, an API 23 call, is
            // never reached. TYPE_TOAST is used only on API 19 to 23 without overlay permission,
            // and API 26 and later use TYPE_APPLICATION_OVERLAY; otherwise TYPE_PHONE.
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !Settings.canDrawOverlays(mContext))
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                mType = WindowManager.LayoutParams.TYPE_TOAST;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }
            mRotation = mWindowManager.getDefaultDisplay().getRotation();

            int screenWidth;
            int screenHeight;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                final Point point = new Point();
                mWindowManager.getDefaultDisplay().getSize(point);
                screenWidth = point.x;
                screenHeight = point.y;
            } else {
                screenWidth = mWindowManager.getDefaultDisplay().getWidth();
                screenHeight = mWindowManager.getDefaultDisplay().getHeight();
            }
            mScreenWidth = screenWidth;
            mScreenHeight = screenHeight;

            int x;
            int y;
            // Default position when nothing is saved: x at the screen width and y at two thirds of
            // the height, so on a 1080x2340 portrait screen the values passed are 1080 and 1560.
            if (mRotation == Surface.ROTATION_0 || mRotation == Surface.ROTATION_180) {
                x = PositionPrefs.getPosition(mContext, "float_view_port_x", screenWidth);
                y = PositionPrefs.getPosition(mContext, "float_view_port_y", (2 * screenHeight) / 3);
            } else {
                x = PositionPrefs.getPosition(mContext, "float_view_land_x", screenWidth);
                y = PositionPrefs.getPosition(mContext, "float_view_land_Y", (2 * screenHeight) / 3);
            }

            // Not focusable, so keys and back stay with the app underneath. Not touch modal, so
            // touches outside the window reach other windows. Watch-outside lets the window
            // receive ACTION_OUTSIDE. Translucent format keeps the rounded icon's background
            // see-through.
            mParams = new WindowManager.LayoutParams(
                    width,
                    height,
                    mType,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT
            );
            // Gravity TOP|LEFT makes x and y offsets from the top-left corner; the left-edge
            // checks elsewhere test for this gravity.
            mParams.gravity = Gravity.TOP | Gravity.LEFT;
            mParams.x = x;
            mParams.y = y;
            ClipLogUtil.log("reuseSavedWindowMangerPosition mParams.y");
        } else {
            ClipLogUtil.log("reuseSavedWindowMangerPosition w:" + width + " h: " + height);
            mParams.width = width;
            mParams.height = height;
        }
    }

    /**
     * Set once a drag passes the slop; it makes ACTION_UP take the drag-end path instead of the
     * tap path.
     */
    private boolean isMoving = false;
    /**
     * Pixels the window was moved up so content could grow above the icon; handleNormalHideToEdge
     * moves it back down by this amount and clears it. showNotCoupon and addHintView do nothing
     * new while it is nonzero.
     */
    private int mChangeHeight;
    private int mScaledTouchSlop;
    /**
     * Set when the icon's click handler from showSearchCouponOver runs; while true, the favor and
     * not-coupon paths skip the tap-to-open hints. showFavorCoupon clears it.
     */
    private boolean mIsClickFloat = false;

    /**
     * Drag and tap handling for the icon; it always returns true, so the container never gets its
     * own click handling while this listener is installed.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        ClipLogUtil.log("onTouch");
        if (isMovingToEdge) {
            return true;
        }
        float x = event.getRawX();
        float y = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchStartX = x;
                mTouchStartY = y;
                isMoving = false;
                break;
            // A move counts as a drag only once the finger passes the slop on either axis (60 px
            // at density 3); after that every move is handled, even small ones.
            case MotionEvent.ACTION_MOVE:
                if (!isMoving && !(Math.abs(x - mTouchStartX) > mScaledTouchSlop) &&
                        !(Math.abs(y - mTouchStartY) > mScaledTouchSlop)) {
                    break;
                }
                isMoving = true;
                // Dragging toward an edge while already within the slop of it collapses the
                // window. On a 1080 px screen with a 180 px icon and a 60 px slop, the right test
                // fires from x=840 onward when the finger moves right.
                if (mParams.x <= mScaledTouchSlop && x <= mTouchStartX) {
                    ClipLogUtil.log("ACTION_MOVE1");
                    mHandler.sendEmptyMessage(HIDE_TO_EDGE);
                } else if ((mScreenWidth - mParams.x - DensityUtil.dip2px(MIN_LENGTH)) <= mScaledTouchSlop &&
                        x >= mTouchStartX) {
                    ClipLogUtil.log("ACTION_MOVE2");
                    mHandler.sendEmptyMessage(HIDE_TO_EDGE);
                } else {
                    // Any other drag step brings the icon back to full view with a 4 s collapse
                    // timer; each move event posts a new one.
                    showFloatIcon(4000, false);
                }
                // Centres the window horizontally on the finger and puts its bottom edge at the
                // finger's y.
                updateViewPosition(x - mFloatView.getWidth() / 2, y - mFloatView.getHeight());
                break;
            case MotionEvent.ACTION_UP:
                // Tap: never dragged and released within the slop of the press point. Nothing
                // happens while AppConfig.isBusy is set.
                if (!isMoving && !(Math.abs(x - mTouchStartX) > mScaledTouchSlop) && !(Math.abs(y - mTouchStartY) > mScaledTouchSlop)) {
                    if (!AppConfig.isBusy) {
                        if(!isFavorHintShow && !isNoCouponHasMoneyHintShow){
                            mHandler.removeMessages(DOWN_ALPHA);
                            mFloatIcon.setAlpha(1f);
                            mHandler.sendEmptyMessageDelayed(DOWN_ALPHA, 5000);
                            // Plain tap: keep the icon bright, dim it in 5 s, and collapse with
                            // the Bundle asking HIDE_TO_EDGE to open the shortcut screen
                            // afterwards.
                            Message message = new Message();
                            message.what = HIDE_TO_EDGE;
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("shouldOpenShortCut", true);
                            bundle.putBoolean("isfirst", false);
                            message.setData(bundle);
                            mHandler.sendMessage(message);
                        }
                        else {
                            // A hint is waiting for a tap: reattach the icon for 2 s, open the
                            // stored coupon URL if there is one, schedule the reminder, and clear
                            // both hint flags so the next tap behaves normally.
                            removeView();
                            showFloatView(2000, false);
                            cleanWaitingAnim();
                            if(mCoupon != null && !TextUtils.isEmpty(mCoupon.getLongurl())){
                                final String internalLongUrl = mCoupon.getLongurl();
                                if(!TextUtils.isEmpty(mCoupon.ulanprice)){
                                    floatSucceedRemindIfNeed(true);
                                }
                                else {
                                    floatSucceedRemindIfNeed(false);
                                }
                                openUrl(internalLongUrl, appType);
                            }
                            if(isFavorHintShow){
                                isFavorHintShow = false;
                            }
                            if(isNoCouponHasMoneyHintShow){
                                isNoCouponHasMoneyHintShow = false;
                            }
                        }
                    }
                    break;
                }
                // End of a drag: the user placed the window by hand, so the earlier upward shift
                // is dropped. The drop point is saved, and moveToEdge reads it back and slides to
                // the nearer side.
                mChangeHeight = 0;
                updateViewPosition(x - mFloatView.getWidth() / 2, y - mFloatView.getHeight());
                ClipLogUtil.log("ACTION_UP y " + (y - mFloatView.getHeight()));
                mTouchStartX = mTouchStartY = 0;
                if (mRotation == Surface.ROTATION_0 || mRotation == Surface.ROTATION_180) {
                    PositionPrefs.savePosition(mContext, "float_view_port_x", mParams.x);
                    PositionPrefs.savePosition(mContext, "float_view_port_y", mParams.y);
                } else {
                    PositionPrefs.savePosition(mContext, "float_view_land_x", mParams.x);
                    PositionPrefs.savePosition(mContext, "float_view_land_Y", mParams.y);
                }
                moveToEdge();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Opens the shortcut screen by class name. A search passes the search text and clears mCoupon;
     * otherwise the coupon is passed and time is reset to 3 minutes for setCloseFloat. It sends
     * through a PendingIntent and falls back to startActivity if the PendingIntent is cancelled.
     */
    private void startShortcutAc(boolean isFirst) {
        MobclickAgent.onEvent(mContext, "assistive_touch_click");
        ClipLogUtil.log("startShortcutAc isFirst " + isFirst);
        Intent intent = new Intent();
        intent.setClassName(mContext, "com.torvovex.helper.activity.ShortcutV2Activity");
        if(isFromSearch){
            intent.putExtra("searchStr", searchStr);
            mCoupon = null;
        }
        else {
            intent.putExtra("coupon", mCoupon);
            time = 1000 * 60 * 3;
        }
        intent.putExtra("mlastpkg", mLatestPackage);
        intent.putExtra("isFirst", isFirst);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // on each call.
        PendingIntent activity = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            activity.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
            mContext.startActivity(intent);
        }
    }

    /**
     * Opens the price-detail screen for the card filled last; boutiqueModel is set by the card
     * runnable, so this is reached only after a card was shown.
     */
    private void startBoutiquDetailAct() {
        Intent intent = new Intent();
        intent.setClassName(mContext, "com.torvovex.helper.activity.BoutiquePriceDetailActivity");
        intent.putExtra("urlstr", boutiqueModel.getUrl());
        intent.putExtra("name", boutiqueModel.getName());
        intent.putExtra("price", boutiqueModel.getPrice());
        intent.putExtra("pic", boutiqueModel.getImg());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent activity = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            activity.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
            mContext.startActivity(intent);
        }
    }

    /**
     * Opens the app's routed page with the card's activity data converted into a
     * MainInfoStreamModel.
     */
    private void startBrandDetailAct(){
        Intent intent = new Intent(mContext, AppConfig.getPageRoute().pageClass);
        intent.putExtra("MainInfoStreamModel", convertBoutiqueGoodToMainInfo(boutiqueModel));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Moves the window to (x, y), truncating to int and clamping negative values to 0. Gravity is
     * forced to TOP|LEFT so the offsets mean what the edge tests expect. The right and bottom
     * sides are not clamped, and errors from a detached view are swallowed.
     */
    private synchronized void updateViewPosition(float x, float y) {
        ClipLogUtil.log("updateViewPosition y " + y);
        mParams.x = (int) x;
        mParams.y = (int) y;
        if (mParams.x < 0) {
            mParams.x = 0;
        }
        if (mParams.y < 0) {
            mParams.y = 0;
        }
        mParams.gravity = Gravity.TOP | Gravity.LEFT;
        try {
            mWindowManager.updateViewLayout(mFloatView, mParams);
        } catch (Throwable e) {
        }
    }

    /**
     * Snaps the window to the nearer side. On the main thread it re-reads rotation and screen
     * size, loads the saved position for that orientation, and starts the MOVE_TO_EDGE steps.
     * Without a saved y the value passed is a third of the height, unlike the two thirds used when
     * mParams is first built.
     */
    public void moveToEdge() {
        ClipLogUtil.log("moveToEdge");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                isMovingToEdge = true;
                mRotation = mWindowManager.getDefaultDisplay().getRotation();

                int width;
                int height;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                    final Point point = new Point();
                    mWindowManager.getDefaultDisplay().getSize(point);
                    width = point.x;
                    height = point.y;
                } else {
                    width = mWindowManager.getDefaultDisplay().getWidth();
                    height = mWindowManager.getDefaultDisplay().getHeight();
                }
                mScreenWidth = width;
                mScreenHeight = height;
                int x;
                int y;
                if (mRotation == Surface.ROTATION_0 || mRotation == Surface.ROTATION_180) {
                    x = PositionPrefs.getPosition(mContext, "float_view_port_x", width);
                    y = PositionPrefs.getPosition(mContext, "float_view_port_y", height / 3);
                } else {
                    x = PositionPrefs.getPosition(mContext, "float_view_land_x", width);
                    y = PositionPrefs.getPosition(mContext, "float_view_land_Y", height / 3);
                }
                if (mParams == null) {
                    reuseSavedWindowMangerPosition();
                }
                mParams.x = x;
                mParams.y = y;
                // Right side when x is past the middle, otherwise left: on a 1080 px screen x=600
                // goes to 1080, and x=540 goes to 0 because it is not greater than 540.
                final int new_loc = (mParams.x > mScreenWidth / 2) ? mScreenWidth : 0;
                Message message = mHandler.obtainMessage(MOVE_TO_EDGE, new_loc);
                mHandler.sendMessage(message);
            }
        });
    }

    public void setCoupon(Coupon coupon) {
        mCoupon = coupon;
    }

    /**
     * Ignores an empty id. Otherwise it keeps the id as lastItemId for responses that come back
     * without one, and stamps it on mCoupon, creating an empty Coupon if needed.
     */
    public void setCouponItemId(String itemId) {
        if (!TextUtils.isEmpty(itemId)) {
            lastItemId = itemId;
            if (mCoupon == null) {
                mCoupon = new Coupon();
            }
            mCoupon.setItemId(itemId);
        }
    }

    /**
     * One JD lookup with no retry and no attempt budget. Code 200 turns the data into mCoupon, and
     * an id request with a callback reports it there; every other case draws the result through
     * doWorkForUrl. On failure or error, id requests with a callback get null and everything else
     * shows the not-coupon hint.
     */
    private void requestJd(final String couponOrId) {
        JdCouponParams params = new JdCouponParams(AppConfig.BASE_URL + "jd/index");
        params.channel = ChannelUtil.getChannel();
        params.strUrl = couponOrId;
        CouponWaringManager.getInstance(mContext).reportDailyUpdate();
        org.xutils.x.http().post(params, new SimpleCallback<JdCouponResponse>() {
            @Override
            public void onSuccess(JdCouponResponse result) {
                if (result != null && result.getCode() == 200) {
                    JdCouponModel model = result.data;

                    mCoupon = CouponUtils.toCoupon(model);
                    ClipLogUtil.log(TAG, model.toString());
                    if (isIdRequest) {
                        if (mCallback != null) {
                            mCallback.onSuccess(mCoupon, false);
                        } else {
                            doWorkForUrl(mCoupon, appType);
                        }
                    } else {
                        doWorkForUrl(mCoupon, appType);
                    }
                } else {
                    if (isIdRequest) {
                        if (mCallback != null) {
                            mCallback.onSuccess(null, false);
                        } else {
                            showNotCoupon();
                        }
                    } else {
                        showNotCoupon();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ClipLogUtil.log(TAG, "request couponFail ");
                if (isIdRequest) {
                    if (mCallback != null) {
                        mCallback.onSuccess(null, false);
                    } else {
                        showNotCoupon();
                    }
                } else {
                    showNotCoupon();
                }
            }
        });
    }

    /**
     * Opens a JD page through the Kepler SDK; any Throwable from the SDK is logged, so a failed
     * open leaves the overlay as it was.
     */
    private void jumpNewDetail(String url) {
        try {
            KeplerGlobalParameter.getSingleton().setJDappBackTagID("0");
            KeplerApiManager.getWebViewService().openJDUrlPage(url, new KeplerAttachParameter(),
                    mContext, null, 15);
        } catch (Throwable e) {
            ClipLogUtil.warn("TipViewController", Log.getStackTraceString(e));
        }
    }

    /**
     * Attempts left for the running lookup; request and requestForApp return at once when it
     * reaches 0, which ends the retry chain.
     */
    private int mCount = MAX_REQUEST;
    private String mId;
    private String lastItemId;

    /**
     * One coupon lookup attempt. The budget is checked and decremented before sClip is checked, so
     * a missing clip still uses up an attempt. Responses are sorted into success, retryable
     * failure, final failure and transport error, each handled below.
     */
    private void request(final String couponOrId) {
        if (mCount <= 0) {
            return;
        }
        --mCount;
        if (sClip == null) {
            return;
        }
        // The endpoint comes from BYTES_URL with the platform's default charset and the clip's
        // public key; it can change between attempts after an HttpException.
        final CouponParams params = new CouponParams(new String(BYTES_URL), sClip.getPubKey());
        // An id is sent as a full item URL (request type 2) and recorded as the item id; text is
        // sent in the coupon field (type 1).
        if (isIdRequest) {
            params.setUrl(REQUEST_BASE + couponOrId);
            ChannelUtil.applyRequestType(params, 2);
            setCouponItemId(couponOrId);
        } else {
            params.setCoupon(couponOrId);
            ChannelUtil.applyRequestType(params, 1);
        }

        CouponWaringManager.getInstance(mContext).reportDailyUpdate();
        org.xutils.x.http().post(params, new SimpleCallback<CouponResponse>() {
            @Override
            public void onSuccess(CouponResponse info) {
                // Anything other than a non-null response with state true and msg "ok" counts as a
                // failure, and a statistics event records the input and reason.
                if (info == null || !info.isState() || !"ok".equals(info.getMsg())) {
                    String extra = " entity is null";
                    if (info != null) {
                        extra = "retry , state : " + info.isState() + "; msg :" + info.getMsg();
                    }
                    if (isIdRequest) {
                        ClientStatAgent.setMember("Accesslib");
                        ClientStatAgent.onEvent(mContext, "tb_url_request_fail",   "(old : " + couponOrId + ")" + extra);
                    } else {
                        ClientStatAgent.setMember("ClipSDK");
                        ClientStatAgent.onEvent(mContext, "tb_text_request_fail", "(old : " + couponOrId + ")" + extra);
                    }
                    ClipLogUtil.log(TAG, "(old : " + couponOrId + ") count :" + mCount + " " + extra);
                    // Null, "fail" and "waiting" are retried after one second while more than one
                    // attempt is left. Starting at 7, the sixth attempt leaves mCount at 1, so it
                    // reports the error and shows the not-coupon hint instead: at most six posts
                    // for these replies.
                    if (info == null || "fail".equals(info.getMsg()) ||
                            "waiting".equals(info.getMsg())) {
                        if(mCount > 1){
                            retryRequest(couponOrId);
                        }else {
                            CouponWaringManager.getInstance(mContext).reportError(couponOrId);
                            showNotCoupon();
                        }
                    } else {
                        // Other failure messages end the lookup at once, but only with an attached
                        // overlay. Two message codes either report an error or reset the warning
                        // manager; then the callback gets null for id requests, or the not-coupon
                        // hint is shown.
                        if (AppConfig.isOverlayMode()) {
                            if (isFloat) {
                                if("10012".equals(info.getMsg())){
                                    CouponWaringManager.getInstance(mContext).reportError(couponOrId);
                                }else if("10013".equals(info.getMsg())){
                                    CouponWaringManager.getInstance(mContext).reset();
                                }
                                ClipLogUtil.log("not coupon");
                                if(isIdRequest){
                                    if (mCallback != null && appType != APP_TYPE.TB_LITE) {
                                        mCallback.onSuccess(null,isFromClip);
                                    } else {
                                        showNotCoupon();
                                    }
                                }
                                else {
                                    showNotCoupon();
                                }
                            }
                        }
                    }
                    return;
                }

                // Success: the warning manager is reset and the response data becomes mCoupon,
                // with the requested id stamped on it for id lookups, or lastItemId when it still
                // has none.
                CouponWaringManager.getInstance(mContext).reset();

                Coupon newCoupon = info.getData();

                if (isIdRequest) {
                    newCoupon.setItemId(couponOrId);
                }
                mCoupon = newCoupon;
                if (TextUtils.isEmpty(newCoupon.getItemId())) {
                    mCoupon.setItemId(lastItemId);
                }
                String oldUrl = newCoupon.getNewcoupon();
                String newUrl = newCoupon.getLongurl();
                // Text for the clipboard, built from the original content and the coupon field of
                // the result; it is used only outside overlay mode.
                final String text = AppUtils.buildClipText(mContent, oldUrl);

                ClipLogUtil.log(TAG, "id : " + couponOrId + "; new url : " + newUrl + " ; short url : " + newCoupon.getNewurl());
                if (isIdRequest) {
                    ClientStatAgent.setMember("Accesslib");
                    String extra = "(ns:"+newCoupon.getNewurl() +
                            ")(o:"+couponOrId +")c:"+mCount+","+"t:"+newCoupon.getTitle();
                    ClientStatAgent.onEvent(mContext, "tb_url_request_succeed",   extra);
                } else {
                    ClientStatAgent.setMember("ClipSDK");
                    ClientStatAgent.onEvent(mContext, "tb_text_request_succeed", "(new : " + oldUrl + ")" + newCoupon.getTitle());
                    ClipLogUtil.log(TAG, "oldCoupon : " + couponOrId + "; newCoupon : " + oldUrl);
                }
                // Overlay dispatch. Id lookups go to the callback unless the type is TB_LITE;
                // otherwise clipboard input is handled by dealClipUrl and anything else by
                // doWorkForUrl. Text lookups always go to dealClipUrl.
                if (AppConfig.isOverlayMode()) {
                    if(isIdRequest){
                        if(mCallback != null && appType != APP_TYPE.TB_LITE){
                            mCallback.onSuccess(newCoupon,isFromClip);
                        }
                        else {
                            if(isFromClip){
                                dealClipUrl(newCoupon);
                            }
                            else {
                                doWorkForUrl(newCoupon, appType);
                            }
                        }
                    }
                    else {
                        //从剪切板默认走这里
                        dealClipUrl(newCoupon);
                    }
                } else {
                    setToClipboard(text);
                }
            }

            // Transport or parse error. When this was the last attempt it reports the error and
            // ends the lookup with null or the not-coupon hint. A retry is always queued, but it
            // returns at once when mCount is 0.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                String ext = "request couponFail ";
                if(ex != null)
                    ext += ex.getMessage();
                if (isIdRequest) {
                    ClientStatAgent.setMember("Accesslib");
                    ClientStatAgent.onEvent(mContext, "tb_url_request_fail", "(old : " + couponOrId + ") ; error msg : " + ext);
                } else {
                    ClientStatAgent.setMember("ClipSDK");
                    ClientStatAgent.onEvent(mContext, "tb_text_request_fail", "(old : " + couponOrId + ") ; error msg : " + ext);
                }
                ClipLogUtil.log(TAG, ext);
                if (mCount <= 0) {
                    CouponWaringManager.getInstance(mContext).reportError(couponOrId);
                    if (isIdRequest) {
                        if (mCallback != null && appType != APP_TYPE.TB_LITE) {
                            mCallback.onSuccess(null,isFromClip);
                        } else {
                            showNotCoupon();
                        }
                    } else {
                        showNotCoupon();
                    }
                }
                // For HTTP errors with attempts left the error is reported and later attempts
                // switch to the backup endpoint bytes; the code, message and body are logged.
                if (ex instanceof HttpException) {
                    if(mCount > 0){
                        CouponWaringManager.getInstance(mContext).reportError(couponOrId);
                    }
                    if (sClip != null) {
                        BYTES_URL = sClip.getBackUpBytes();
                    }
                    HttpException httpEx = (HttpException) ex;
                    int code = httpEx.getCode();
                    String msg = httpEx.getMessage();
                    String result = httpEx.getResult();
                    ClipLogUtil.log("http error : resp code : " + code + " ; msg : " + msg + " ; result : " + result);
                } else {
                    ClipLogUtil.log("other error :" + Log.getStackTraceString(ex));
                }
                retryRequest(couponOrId);
            }
        });
    }

    /**
     * Same attempt budget and endpoint as request, but the result is only passed to mCallback
     * (never for TB_LITE), and nothing is drawn. Up to seven attempts run after errors, six after
     * retryable replies.
     */
    public void requestForApp(final String couponOrId) {
        if (mCount <= 0) {
            return;
        }
        --mCount;
        if (sClip == null) {
            return;
        }
        final CouponParams params = new CouponParams(new String(BYTES_URL), sClip.getPubKey());
        // Three ways to send the input: an id becomes a full item URL and is recorded as the item
        // id; a direct URL is sent as given, with no id recorded; text goes in the coupon field.
        if (isIdRequest && !isDirectUrl) {
            params.setUrl(REQUEST_BASE + couponOrId);
            ChannelUtil.applyRequestType(params, 2);
            setCouponItemId(couponOrId);
        } else if (isDirectUrl) {
            params.setUrl(couponOrId);
            ChannelUtil.applyRequestType(params, 2);
        } else {
            params.setCoupon(couponOrId);
            ChannelUtil.applyRequestType(params, 1);
        }

        CouponWaringManager.getInstance(mContext).reportDailyUpdate();
        org.xutils.x.http().post(params, new SimpleCallback<CouponResponse>() {
            @Override
            public void onSuccess(CouponResponse info) {
                if (info == null || !info.isState() || !"ok".equals(info.getMsg())) {
                    String extra = " entity is null";
                    if (info != null) {
                        extra = "retry , state : " + info.isState() + "; msg :" + info.getMsg();
                    }

                    ClipLogUtil.log(TAG, "(old : " + couponOrId + ") count :" + mCount + " " + extra);
                    // Retryable replies are retried while more than one attempt is left; at the
                    // end, and for any other failure message, the callback receives null.
                    if (info == null || "fail".equals(info.getMsg()) || "waiting".equals(info.getMsg())) {
                        if (mCount > 1) {
                            retryRequestForApp(couponOrId);
                        } else {
                            CouponWaringManager.getInstance(mContext).reportError(couponOrId);
                            if(mCallback != null && appType != APP_TYPE.TB_LITE){
                                mCallback.onSuccess(null, isFromClip);
                            }
                        }
                    } else {
                        if ("10012".equals(info.getMsg())) {
                            CouponWaringManager.getInstance(mContext).reportError(couponOrId);
                        } else if ("10013".equals(info.getMsg())) {
                            CouponWaringManager.getInstance(mContext).reset();
                        }
                        if(mCallback != null && appType != APP_TYPE.TB_LITE){
                            mCallback.onSuccess(null, isFromClip);
                        }
                    }
                    return;
                }

                CouponWaringManager.getInstance(mContext).reset();

                Coupon newCoupon = info.getData();

                // As in request, the item id is stamped only for id lookups, with lastItemId used
                // when the response has none.
                if (isIdRequest && !isDirectUrl) {
                    newCoupon.setItemId(couponOrId);
                }
                mCoupon = newCoupon;
                if (TextUtils.isEmpty(newCoupon.getItemId())) {
                    mCoupon.setItemId(lastItemId);
                }
                String newUrl = newCoupon.getLongurl();

                ClipLogUtil.log(TAG, "id : " + couponOrId + "; new url : " + newUrl + " ; short url : " + newCoupon.getNewurl());
                if (mCallback != null && appType != APP_TYPE.TB_LITE) {
                    mCallback.onSuccess(newCoupon, isFromClip);
                }
            }

            // When the last attempt fails, only id lookups notify the callback; text lookups end
            // without a report.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ClipLogUtil.log(TAG, ex != null ? "request couponFail " + ex.getMessage() : "request couponFail ");
                if (mCount <= 0) {
                    CouponWaringManager.getInstance(mContext).reportError(couponOrId);
                    if(isIdRequest){
                        if (mCallback != null && appType != APP_TYPE.TB_LITE) {
                            mCallback.onSuccess(null, isFromClip);
                        }
                    }
                }
                if (ex instanceof HttpException) {
                    if(mCount > 0){
                        CouponWaringManager.getInstance(mContext).reportError(couponOrId);
                    }
                    if (sClip != null) {
                        BYTES_URL = sClip.getBackUpBytes();
                    }
                    HttpException httpEx = (HttpException) ex;
                    int code = httpEx.getCode();
                    String msg = httpEx.getMessage();
                    String result = httpEx.getResult();
                    ClipLogUtil.log("http error : resp code : " + code + " ; msg : " + msg + " ; result : " + result);
                } else {
                    ClipLogUtil.log("other error");
                }
                retryRequestForApp(couponOrId);
            }
        });
    }

    /**
     * Retries after one second on the main thread; each retry uses up an attempt, so the chain
     * ends when mCount reaches 0.
     */
    private void retryRequestForApp(final String oldCoupon) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestForApp(oldCoupon);
            }
        }, 1000);
    }

    /**
     * Retries after one second on the main thread, re-running the same input through request.
     */
    private void retryRequest(final String oldCoupon) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                request(oldCoupon);
            }
        }, 1000);
    }

    /**
     * Hides the hint area, sets the loading drawable, then on the main thread stops any running
     * animation before starting the drawable's frames. The order matters, because cleanWaitingAnim
     * also stops an AnimationDrawable.
     */
    public synchronized void showFloatLoadingAnim() {
        ClipLogUtil.log("showFloatLoadingAnim");
        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) mHintLy.getLayoutParams();
        lParams.height = 0;
        mHintLy.setLayoutParams(lParams);
        if (mIconType != IconType.loading_coupon) {
            mFloatIcon.setImageDrawable(mLoadingCouponDraw);
            mIconType = IconType.loading_coupon;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (TipViewController.this) {
                    if (mFloatView != null) {
                        cleanWaitingAnim();
                        Drawable drawable = mFloatIcon.getDrawable();
                        if (drawable instanceof AnimationDrawable) {
                            ((AnimationDrawable) drawable).start();
                        }
                    }
                }
            }
        });
    }

    private TextView mHelloTvOne;
    private TextView mHelloTvTwo;
    private TextView mHelloTvThree;
    private AlignedImageView mHelloImgOne;
    private AlignedImageView mHelloImgTwo;
    private AlignedImageView mHelloImgThree;
    private RelativeLayout mHelloLyOne;
    private RelativeLayout mHelloLyTwo;
    private RelativeLayout mHelloLyThree;
    private TextView mHelloTitle;
    private LinearLayout mTaobaoHelloLy;

    /**
     * On the main thread, makes view visible and animates its translationY from currentPosition to
     * toPosition. The callers pass an offset start and the current translation as the end, so
     * views slide into their resting place.
     */
    private void startHintAnim(final View view, final float currentPosition, final float toPosition, final int duration) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (TipViewController.this) {
                    if (view != null) {
                        view.clearAnimation();
                        view.setVisibility(View.VISIBLE);
                        ObjectAnimator.ofFloat(view, "translationY", currentPosition, toPosition)
                                .setDuration(duration).start();
                    }
                }
            }
        });
    }

    @SuppressLint("NewApi")
    public void normalAddHintView(String title, boolean isHint, boolean isFavor) {
        ClipLogUtil.log("normalAddHintView" + " mChangeHeight " + mChangeHeight);

        // The hint goes above the icon when the window is at least 30 dp from the top, and below
        // it otherwise.
        boolean isBottom = mParams.y >= DensityUtil.dip2px(30);
        boolean isRight = false;

        boolean twolineFlag = false;
        RelativeLayout.LayoutParams lpHintTv = (RelativeLayout.LayoutParams)
                mHintTv.getLayoutParams();
        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) mHintLy.getLayoutParams();
        lpHintTv.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        // Text wider than 628 px at 12 sp takes two lines in a fixed width of 248 dp. For example,
        // a 700 px measure gives two lines and a hint area 54 dp tall instead of 35 dp.
        float w = getTextWidth(mContext, title, 12);
        if (w > 628) {
            twolineFlag = true;
            lpHintTv.width = DensityUtil.dip2px(228) + DensityUtil.dip2px(20);
        }
        if(twolineFlag){
            lParams.height = HINT_TV_TWO_LINE_HEIGHT;
        }
        else {
            lParams.height = HINT_TV_HEIGHT;
        }
        // The hint is aligned to the left only when the icon is docked at the left edge; in every
        // other position it hangs to the right.
        if (mParams.x <= mScaledTouchSlop && (mParams.gravity & (Gravity.TOP | Gravity.LEFT)) == (Gravity.TOP | Gravity.LEFT)) {
            lpHintTv.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            lpHintTv.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            isRight = true;
        }
        if (isBottom) {
            ((RelativeLayout.LayoutParams) mHintTv.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lParams.removeRule(RelativeLayout.BELOW);
        } else {
            ((RelativeLayout.LayoutParams) mHintTv.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lParams.addRule(RelativeLayout.BELOW, R.id.float_image_rl);
        }
        mHintLy.setLayoutParams(lParams);
        mHintTv.setText(title);
        mHintTv.setLayoutParams(lpHintTv);
        // Sets the window size and moves it up by the hint height when the hint sits above the
        // icon, and records that shift in mChangeHeight.
        reuseShowedViewSizeWithHint(isRight, 248, isBottom, twolineFlag, isHint);
        // While the hint is up, dragging is off and a tap goes to floatIconClickLinstener.
        mFloatIconRl.setOnTouchListener(null);
        mFloatIconRl.setOnClickListener(floatIconClickLinstener);
        float curTranslation = mHintTv.getTranslationY();
        ClipLogUtil.log("curTranslation " + (curTranslation + DensityUtil.dip2px(60)) + " toPosition: " + curTranslation);
        // The text slides 60 dp toward its final place: up from below when above the icon, down
        // from above when below it.
        if (isBottom) {
            startHintAnim(mHintTv, curTranslation + DensityUtil.dip2px(60), curTranslation, 300);
        } else {
            startHintAnim(mHintTv, curTranslation - DensityUtil.dip2px(60), curTranslation, 300);
        }
        // Remind code for the collapse: 0 for a generic hint, 1 after a found coupon, and 2 for
        // the not-coupon and commission hints.
        if (isHint) {
            sendHideToEdgeMsg(3300, 0);
        } else {
            if (isFavor) {
                sendHideToEdgeMsg(3300, 1);
            } else {
                sendHideToEdgeMsg(3300, 2);
            }
        }
    }

    /**
     * Result hint for a lookup: isHint is false, so a product title, if any, turns it into the
     * card form.
     */
    public void addHintView(String title,boolean isFavor,String itemId){
        addHintView(title,false,isFavor,itemId);
    }

    /**
     * Chooses the hint form. Generic hints show the suggested-items row when this package's last
     * display is older than an hour or never recorded, else the plain line. Result hints show the
     * card when getBoutiqueTitle returns a title, else the plain line, but only if the window is
     * not already shifted.
     */
    public void addHintView(String title, boolean isHint, boolean isFavor, String itemId) {
        String boutiqueTitleTwo = getBoutiqueTitle();
        ClipLogUtil.log("addHintView title " + boutiqueTitleTwo + " ishint " + isHint + " mcoupon " + mCoupon + mLatestPackage);

        if(isHint){
            long time = AuthStore.getLong(HELLO_GOODS_INTEVAL_TIME + "_" + mLatestPackage,0);
            // One hour is 1000 * 60 * 60 = 3,600,000 ms since requestHelloData stored its last
            // successful display for this package.
            if(time == 0 || (System.currentTimeMillis() - time > 1000 * 60 * 60)){
                addHintViewWithBoutiqueTwo(title,null,false,true,isFavor,"","");
            }
            else {
                normalAddHintView(title,true,isFavor);
            }
        }
        else {
            if (TextUtils.isEmpty(boutiqueTitleTwo)) {
                if (mChangeHeight == 0) {
                    normalAddHintView(title, false, isFavor);
                }
            } else {
                addHintViewWithBoutiqueTwo(title, null, false, false, isFavor,boutiqueTitleTwo,itemId);
            }
        }
    }

    public static final String HELLO_GOODS_INTEVAL_TIME = "hello_goods_inteval_time";

    /**
     * Heights in pixels, computed once when the instance is built: card 84 dp, one-line hint 35
     * dp, two-line hint 54 dp, items row 122 dp, and icon area 60 dp.
     */
    private final int BOUTIQUE_HEIGHT = DensityUtil.dip2px(84);
    private final int HINT_TV_HEIGHT = DensityUtil.dip2px(35);
    private final int HINT_TV_TWO_LINE_HEIGHT = DensityUtil.dip2px(54);
    private final int HELLO_LY_HEIGHT = DensityUtil.dip2px(122);
    private final int FLOAT_IMG_RL_HEIGHT = DensityUtil.dip2px(60);
    /**
     * Set through setSearchPriceRadio; a search makes card taps open the price-detail page, passes
     * searchStr to the shortcut screen, and uses remind code 0.
     */
    String searchStr = "";
    boolean isFromSearch = false;

    /**
     * Grows the window to 252 dp wide so it can hold the hint line and either the product card or
     * the suggested-items row. It lays everything out above or below the icon, sets the 6 s
     * collapse, and then loads the content: the items request, the given search result, or the
     * card request.
     */
    @SuppressLint("NewApi")
    public void addHintViewWithBoutiqueTwo(String title, GetBoutiqueGoodRes result, boolean isSearch, boolean isHello
            , boolean isFavor,String boutiqueTitle,String itemId) {
        boolean isTwoLine = false;
        float w = getTextWidth(mContext, title, 12);
        RelativeLayout.LayoutParams lpHintTv = (RelativeLayout.LayoutParams)
                mHintTv.getLayoutParams();
        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) mHintLy.getLayoutParams();
        RelativeLayout.LayoutParams lpBoutiqueTv = (RelativeLayout.LayoutParams)
                mBoutiqueHintLy.getLayoutParams();
        RelativeLayout.LayoutParams lpSecondHint = (RelativeLayout.LayoutParams) mSecondHintly.getLayoutParams();
        RelativeLayout.LayoutParams lpFloatImgRl = (RelativeLayout.LayoutParams) mFloatIconRl.getLayoutParams();
        RelativeLayout.LayoutParams lpHello = (RelativeLayout.LayoutParams) mTaobaoHelloLy.getLayoutParams();
        lpHintTv.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        // Content goes above the icon only when there is room for it, at least 84 + 35 + 14 = 133
        // dp from the top (399 px at density 3).
        boolean isBottom = mParams.y >= BOUTIQUE_HEIGHT + HINT_TV_HEIGHT + DensityUtil.dip2px(14);
        ClipLogUtil.log("addHintViewWithBoutiqueTwo" + " mParams.y " + mParams.y + " hintLy.height " +
                lParams.height + " mChangeHeight " + mChangeHeight);
        if (w > 628) {
            isTwoLine = true;
            lpHintTv.width = DensityUtil.dip2px(228) + DensityUtil.dip2px(20);
        }
        // The hint line is hidden here and made visible again by startHintAnim, which runs on the
        // next main-thread turn.
        mHintTv.setVisibility(View.GONE);
        if (mParams.x <= mScaledTouchSlop && (mParams.gravity & (Gravity.TOP | Gravity.LEFT)) == (Gravity.TOP | Gravity.LEFT)) {
            lpHintTv.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lpFloatImgRl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            if (!isHello) {
                lpBoutiqueTv.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else {
                lpHello.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }
        } else {
            lpFloatImgRl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lpHintTv.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            if (!isHello) {
                lpBoutiqueTv.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            } else {
                lpHello.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
        }
        // Above the icon: every part is bottom-aligned, the icon sits below the hint area, and
        // mChangeHeight is the content height the window moves up, for example (84 + 35 + 14) dp =
        // 399 px at density 3 for a one-line card.
        if (isBottom) {
            (lpHintTv).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lpSecondHint.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            if (!isHello) {
                (lpBoutiqueTv).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                if (isTwoLine) {
                    mChangeHeight = BOUTIQUE_HEIGHT + HINT_TV_TWO_LINE_HEIGHT + DensityUtil.dip2px(14);
                } else {
                    mChangeHeight = BOUTIQUE_HEIGHT + HINT_TV_HEIGHT + DensityUtil.dip2px(14);
                }
            } else {
                mChangeHeight = HELLO_LY_HEIGHT + HINT_TV_HEIGHT + DensityUtil.dip2px(14);
                lpHello.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
            lpFloatImgRl.addRule(RelativeLayout.BELOW, R.id.hint_ly);
            lParams.removeRule(RelativeLayout.BELOW);
        } else {
            mChangeHeight = 0;
            (lpHintTv).addRule(RelativeLayout.ALIGN_PARENT_TOP);
            if (!isHello) {
                (lpBoutiqueTv).addRule(RelativeLayout.ALIGN_PARENT_TOP);
            } else {
                lpHello.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }
            lpSecondHint.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lParams.addRule(RelativeLayout.BELOW, R.id.float_image_rl);
            lpFloatImgRl.removeRule(RelativeLayout.BELOW);
        }
        // Window height is the content area plus the 60 dp icon area and a 10 dp margin; a
        // one-line card gives 84 + 35 + 14 + 60 + 10 = 203 dp.
        int windowHeight;
        if(!isHello){
            // The card and the items row stay hidden until their data arrives, when the content
            // runnable slides them in.
            mBoutiqueHintLy.setVisibility(View.GONE);
            if (isTwoLine) {
                lParams.height = BOUTIQUE_HEIGHT + HINT_TV_TWO_LINE_HEIGHT + DensityUtil.dip2px(14);
                windowHeight = BOUTIQUE_HEIGHT + HINT_TV_TWO_LINE_HEIGHT + DensityUtil.dip2px(14) + FLOAT_IMG_RL_HEIGHT
                        + DensityUtil.dip2px(10);
            } else {
                lParams.height = BOUTIQUE_HEIGHT + HINT_TV_HEIGHT + DensityUtil.dip2px(14);
                windowHeight = BOUTIQUE_HEIGHT + HINT_TV_HEIGHT + DensityUtil.dip2px(14) + FLOAT_IMG_RL_HEIGHT
                        + DensityUtil.dip2px(10);
            }
            mBoutiqueHintLy.setLayoutParams(lpBoutiqueTv);
        }
        else {
            windowHeight = HELLO_LY_HEIGHT + HINT_TV_HEIGHT + DensityUtil.dip2px(14) + FLOAT_IMG_RL_HEIGHT
                    + DensityUtil.dip2px(10);
            mTaobaoHelloLy.setVisibility(View.GONE);
            lParams.height = HELLO_LY_HEIGHT + HINT_TV_HEIGHT + DensityUtil.dip2px(14);
            mTaobaoHelloLy.setLayoutParams(lpHello);
        }
        mHintLy.setLayoutParams(lParams);
        mHintTv.setLayoutParams(lpHintTv);
        mHintTv.setText(title);
        mSecondHintly.setLayoutParams(lpSecondHint);
        mFloatIconRl.setLayoutParams(lpFloatImgRl);
        final int windowWidth = DensityUtil.dip2px(232) + DensityUtil.dip2px(20);
        // Resizes the existing mParams only; the position is changed separately on the next line.
        reuseSavedWindowMangerPosition(windowWidth, windowHeight);

        // Moves the window up by the content height so the icon stays where it was when the
        // content goes above it.
        updateViewPosition(mParams.x, mParams.y - mChangeHeight);
        mFloatIconRl.setOnTouchListener(null);
        mFloatIconRl.setOnClickListener(floatIconClickLinstener);
        float curTranslation = mHintTv.getTranslationY();
        if (isBottom) {
            startHintAnim(mHintTv, curTranslation + DensityUtil.dip2px(60), curTranslation, 500);
            ClipLogUtil.log("addBoutiqueViewTwo mHintTv1 " + (curTranslation + DensityUtil.dip2px(60)) + " toPosition: " + curTranslation);
        } else {
            startHintAnim(mHintTv, curTranslation - DensityUtil.dip2px(60), curTranslation, 500);
            ClipLogUtil.log("addBoutiqueViewTwo mHintTv2 " + (curTranslation - DensityUtil.dip2px(60)) + " toPosition: " + curTranslation);
        }
        // Collapse in 6 s; result cards carry remind code 1 or 2, while items rows and searches
        // use 0. The content runnable replaces this timer if data arrives.
        if ((!isHello && !isSearch)) {
            if (isFavor) {
                sendHideToEdgeMsg(6000, 1);
            } else {
                sendHideToEdgeMsg(6000, 2);
            }
        } else {
            sendHideToEdgeMsg(6000, 0);
        }
        if (isHello) {
            requestHelloData(isBottom, isFavor);
        } else if (isSearch) {
            handleBoutiqueView(isBottom, isHello, result, null, isFavor);
        } else{
            requestBoutiqueData(boutiqueTitle, isBottom,isFavor,itemId);
        }
    }

    /**
     * Asks for a product card matching the title, with spaces turned into "=" before encoding, and
     * a 5 s connect timeout. Only code 200 with data shows the card; otherwise the window keeps
     * just the hint line until its timer collapses it.
     */
    private void requestBoutiqueData(String title, final boolean isBottom, final boolean isFavor, String itemId){
        String serverUrl = AppConfig.BASE_URL + "window/getPriceRadio";
        ClipLogUtil.log("GetBoutiqueGoodParams url " + serverUrl);
        GetBoutiqueGoodParams params = new GetBoutiqueGoodParams(serverUrl);
        params.str = NetWork.encodeUtf8(title.replaceAll(" ", "="));
        params.setConnectTimeout(5000);
        org.xutils.x.http().post(params, new SimpleCallback<GetBoutiqueGoodRes>() {
            @Override
            public void onSuccess(GetBoutiqueGoodRes result) {
                ClipLogUtil.log("GetBoutiqueGoodParams result " + AppConfig.getGson().toJson(result));
                if (result != null && result.getCode() == 200 && result.getData() != null) {
                    handleBoutiqueView(isBottom, false, result, null, isFavor);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ClipLogUtil.log("GetBoutiqueGoodParams onError " + ex);
                super.onError(ex, isOnCallback);
            }
        });
    }

    /**
     * Requests three suggested items for the platform of the last package, with a 5 s connect
     * timeout; any other package returns without a request. The row is shown and the hourly
     * timestamp stored only when more than two items come back, which setHelloLy relies on when it
     * reads indexes 0 to 2.
     */
    private void requestHelloData(final boolean isBottom, final boolean isFavor) {
        int plat = 1;
        if ("com.tmall.wireless".equals(mLatestPackage) || "com.taobao.taobao".equals(mLatestPackage)) {
            plat = 1;
        } else if ("com.jingdong.app.mall".equals(mLatestPackage)) {
            plat = 2;
        } else if ("com.xiaomi.youpin".equals(mLatestPackage)) {
            plat = 3;
        } else if ("com.netease.yanxuan".equals(mLatestPackage)) {
            plat = 4;
        } else {
            return;
        }
        String serverUrl = AppConfig.BASE_URL + "window/getDataByPlat";
        PlatHelloGoodsParams params = new PlatHelloGoodsParams(serverUrl);
        params.channel = ChannelUtil.getChannel();
        params.plat = plat;
        params.num = 3;
        params.setConnectTimeout(5000);
        org.xutils.x.http().post(params, new SimpleCallback<PlatHelloGoodsRes>() {
            @Override
            public void onSuccess(PlatHelloGoodsRes result) {
                ClipLogUtil.log("requestHelloData onSuccess " + AppConfig.getGson().toJson(result));
                if (result != null && result.getCode() == 200) {
                    PlatHelloGoodsModel model = result.data;
                    if (model != null) {
                        List<PlatHelloGoodsModel.PlatHelloGoodsItemModel> brandModels = model.brand;
                        if (brandModels != null && brandModels.size() > 2) {
                            AuthStore.put(HELLO_GOODS_INTEVAL_TIME + "_" + mLatestPackage,System.currentTimeMillis());
                            handleBoutiqueView(isBottom, true, null, model, isFavor);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ClipLogUtil.log("requestHelloData onError " + ex);
            }
        });
    }

    /**
     * True while a card is shown; handleNormalHideToEdge clears it.
     */
    private boolean isBoutiqueShow = false;
    /**
     * Data of the card shown last; card taps build their intents from it.
     */
    private GetBoutiqueGoodRes.DataBean boutiqueModel;

    /**
     * Most recent content runnable built by getHandleBoutiqueViewRun.
     */
    private Runnable mBoutiqueViewRun = null;

    /**
     * Builds the runnable that fills the extra content. It cancels the pending collapse, slides
     * the hint line away by the content height plus 14 dp to make room, fills either the card or
     * the items row and slides it in, and then sets a 3.5 s collapse.
     */
    private Runnable getHandleBoutiqueViewRun(final boolean isBottom, final boolean isHello,
                                              final GetBoutiqueGoodRes result,final PlatHelloGoodsModel model,final boolean isFavor) {
        mBoutiqueViewRun = new Runnable() {
            @Override
            public void run() {
                GetBoutiqueGoodRes.DataBean data;
                mHandler.removeMessages(HIDE_TO_EDGE);
                float curTranslation = mHintTv.getTranslationY();
                if (isBottom) {
                    if (!isHello) {
                        startHintAnim(mHintTv, curTranslation, curTranslation - BOUTIQUE_HEIGHT - DensityUtil.dip2px(14),
                                500);
                        ClipLogUtil.log("handleBoutiqueView mHintTv1 " + curTranslation + " toPosition: " +
                                (curTranslation - BOUTIQUE_HEIGHT - DensityUtil.dip2px(14)));
                    } else {
                        startHintAnim(mHintTv, curTranslation, curTranslation - HELLO_LY_HEIGHT - DensityUtil.dip2px(14),
                                500);
                        ClipLogUtil.log("handleBoutiqueView mHintTv2 " + curTranslation + " toPosition: " +
                                (curTranslation - HELLO_LY_HEIGHT - DensityUtil.dip2px(14)));
                    }
                } else {
                    if (!isHello) {
                        startHintAnim(mHintTv, curTranslation,
                                curTranslation + BOUTIQUE_HEIGHT + DensityUtil.dip2px(14), 500);
                        ClipLogUtil.log("handleBoutiqueView mHintTv3 " + curTranslation + " toPosition: " +
                                (curTranslation + BOUTIQUE_HEIGHT + DensityUtil.dip2px(14)));
                    }
                    else {
                        startHintAnim(mHintTv, curTranslation,
                                curTranslation + HELLO_LY_HEIGHT + DensityUtil.dip2px(14), 500);
                        ClipLogUtil.log("handleBoutiqueView mHintTv4 " + curTranslation + " toPosition: " +
                                (curTranslation + HELLO_LY_HEIGHT + DensityUtil.dip2px(14)));
                    }
                }
                // Card path: its text and images depend on which fields the data carries, and
                // isBrand records whether a tap should open the activity page.
                if (!isHello) {
                    isBoutiqueShow = true;
                    data = result.getData();
                    boutiqueModel = data;
                    mFloatIcon.setAlpha(1f);
                    // An activity name gives a three-line activity text. The picture layout then
                    // depends on the platform string: one platform shows a logo and a
                    // right-aligned picture, two others a left-aligned picture, and the rest use
                    // the plain card image.
                    if (!TextUtils.isEmpty(data.getActive_name())) {
                        String text = data.getOther_name() + "正在"
                                + data.getPlatform() + "进行" + data.getActive_name() + "活动！快去看看！";
                        mBoutiqueHintTvOne.setMaxLines(3);
                        mBoutiqueHintTvOne.setText(text);
                        mBoutiqueHintTvTwo.setVisibility(View.GONE);
                        isBrand = true;
                        if(data.getPlatform().contains("京东")){
                            //有logo
                            if (!TextUtils.isEmpty(data.getActivity_logo())) {
                                resumeActiveBoutiqueImgSize(56,56);
                                mJdContentLy.setVisibility(View.VISIBLE);
                                mBoutiqueImg.setBackgroundColor(mContext.getResources().getColor(R.color.trans));
                                setImg(CouponUtils.resizeImageUrl(data.getActivity_logo(),"100x100"),mJdContentLogo);
                            }
                            //没logo
                            else {
                                resumeActiveBoutiqueImgSize(56,45);
                                mJdContentLy.setVisibility(View.GONE);
                                mBoutiqueImg.setBackgroundColor(mContext.getResources().getColor(R.color.color_f7f7f7));
                            }
                            mActiveBoutiqueImg.setVisibility(View.VISIBLE);
                            mActiveBoutiqueImg.setScaleType(ImageView.ScaleType.MATRIX);
                            mActiveBoutiqueImg.setAlignType(AlignedImageView.AlignType.RIGHT);
                            setImg(CouponUtils.resizeImageUrl(data.getActivity_img(),"200x200"),mActiveBoutiqueImg);
                        }
                        else if(data.getPlatform().contains("淘抢购") || data.getPlatform().contains("聚划算")){
                            resumeActiveBoutiqueImgSize(56,45);
                            mActiveBoutiqueImg.setAlignType(AlignedImageView.AlignType.LEFT);
                            mJdContentLy.setVisibility(View.GONE);
                            mActiveBoutiqueImg.setVisibility(View.VISIBLE);
                            mActiveBoutiqueImg.setScaleType(ImageView.ScaleType.MATRIX);
                            mBoutiqueImg.setBackgroundColor(mContext.getResources().getColor(R.color.color_f7f7f7));
                            setImg(CouponUtils.resizeImageUrl(data.getActivity_img(),"200x200"),mActiveBoutiqueImg);
                        }
                        else {
                            mActiveBoutiqueImg.setVisibility(View.GONE);
                            mJdContentLy.setVisibility(View.GONE);
                            setImg(CouponUtils.resizeImageUrl(data.getActivity_img(),"200x200"),mBoutiqueImg);
                        }
                    } else if (!TextUtils.isEmpty(data.getOther_name())) {
                        mActiveBoutiqueImg.setVisibility(View.GONE);
                        String text1 = data.getOther_name() + "其他电商也有售。";
                        String text2 = data.getName();
                        String bait = "<font color='#ff4941'>¥" + CouponUtils.formatPrice(data.getPrice()) + "</font>";

                        text2 = bait + "起，" + text2;
                        mBoutiqueHintTvOne.setMaxLines(1);
                        mBoutiqueHintTvOne.setText(text1);
                        mBoutiqueHintTvTwo.setVisibility(View.VISIBLE);
                        mBoutiqueHintTvTwo.setText(Html.fromHtml(text2));
                        isBrand = false;
                        setImg(CouponUtils.resizeImageUrl(data.getImg(),"120x120"),mBoutiqueImg);
                    } else {
                        mActiveBoutiqueImg.setVisibility(View.GONE);
                        String text3 = "这个宝贝<font color='#ff4941'>"+ data.getPlatform()+"最便宜，仅售¥"+CouponUtils.formatPrice(data.getPrice()) +"！</font>";
                        mBoutiqueHintTvOne.setMaxLines(3);
                        mBoutiqueHintTvOne.setText(Html.fromHtml(text3));
                        mBoutiqueHintTvTwo.setVisibility(View.GONE);
                        isBrand = false;
                        setImg(CouponUtils.resizeImageUrl(data.getImg(),"120x120"),mBoutiqueImg);
                    }
                    ClipLogUtil.log("img: " + data.getImg());
                    // The card slides in by its own height, from below when above the icon and
                    // from above when below it.
                    float curTranslate = mBoutiqueHintLy.getTranslationY();
                    if (isBottom) {
                        startHintAnim(mBoutiqueHintLy, curTranslate + BOUTIQUE_HEIGHT, curTranslate, 500);
                    } else {
                        startHintAnim(mBoutiqueHintLy, curTranslate - BOUTIQUE_HEIGHT, curTranslate, 500);
                    }
                }
                else {
                    setHelloLy(model);
                    float curTranslate = mTaobaoHelloLy.getTranslationY();
                    if (isBottom) {
                        startHintAnim(mTaobaoHelloLy, curTranslate + HELLO_LY_HEIGHT, curTranslate, 500);
                    } else {
                        startHintAnim(mTaobaoHelloLy, curTranslate - HELLO_LY_HEIGHT, curTranslate, 500);
                    }
                }
                // The collapse timer restarts at 3.5 s; remind codes follow the same rule as when
                // the window was grown.
                if (!isHello && !isFromSearch) {
                    if (isFavor) {
                        sendHideToEdgeMsg(3500, 1);
                    } else {
                        sendHideToEdgeMsg(3500, 2);
                    }
                } else {
                    sendHideToEdgeMsg(3500, 0);
                }
            }
        };
        return mBoutiqueViewRun;
    }

    /**
     * Runs the content runnable 600 ms later, after the 500 ms slide-in of the hint line started
     * by addHintViewWithBoutiqueTwo.
     */
    public void handleBoutiqueView(final boolean isBottom, final boolean isHello,
                                   final GetBoutiqueGoodRes result,final PlatHelloGoodsModel model,final boolean isFavor) {
        mHandler.postDelayed(getHandleBoutiqueViewRun(isBottom,isHello,result,model,isFavor),600);
    }

    /**
     * Sets the activity picture size in dp; the card paths call it before loading the picture.
     */
    private void resumeActiveBoutiqueImgSize(int widthDp, int heightDp){
        RelativeLayout.LayoutParams lpBoutiqueTv = (RelativeLayout.LayoutParams)
                mActiveBoutiqueImg.getLayoutParams();
        lpBoutiqueTv.width = DensityUtil.dip2px(widthDp);
        lpBoutiqueTv.height = DensityUtil.dip2px(heightDp);
        mActiveBoutiqueImg.setLayoutParams(lpBoutiqueTv);
    }

    /**
     * Loads url into imageView through Glide as a bitmap, with a transparent placeholder and every
     * variant cached on disk; the overridden setResource only calls the parent.
     */
    public void setImg(String url, ImageView imageView){
        com.bumptech.glide.Glide.with(mContext).load(url)
                .asBitmap()
                .placeholder(R.drawable.transparent)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new com.bumptech.glide.request.target.BitmapImageViewTarget(imageView){
            @Override
            protected void setResource(Bitmap resource) {
                super.setResource(resource);
            }
        });
    }

    /**
     * Titles the items row after the last package and fills the three slots from the first three
     * brand items.
     */
    private void setHelloLy(PlatHelloGoodsModel model) {
        String titleName = "";
        if ("com.tmall.wireless".equals(mLatestPackage)) {
            titleName = "天猫";
        } else if ("com.taobao.taobao".equals(mLatestPackage)) {
            titleName = "淘宝";
        } else if ("com.jingdong.app.mall".equals(mLatestPackage)) {
            titleName = "京东";
        } else if ("com.netease.yanxuan".equals(mLatestPackage)) {
            titleName = "网易";
        } else if ("com.xiaomi.youpin".equals(mLatestPackage)) {
            titleName = "有品";
        }
        mHelloTitle.setText(String.format(mContext.getResources().getString(R.string.coupon_tips_title), titleName));
        setHelloItem(mHelloLyOne, mHelloImgOne, mHelloTvOne, model.brand.get(0),titleName);
        setHelloItem(mHelloLyTwo, mHelloImgTwo, mHelloTvTwo, model.brand.get(1),titleName);
        setHelloItem(mHelloLyThree, mHelloImgThree, mHelloTvThree, model.brand.get(2),titleName);
    }

    /**
     * Fills one suggested-item slot. For every platform label except two, it shows the brand
     * picture aligned right and the brand name; for those two it shows the item picture and its
     * price. A tap sends an analytics event, opens the routed page with the converted item, and
     * collapses the window.
     */
    private void setHelloItem(RelativeLayout ly, AlignedImageView img, TextView tv,
                              final PlatHelloGoodsModel.PlatHelloGoodsItemModel model,String plat){
        String content;
        String pic;

        final boolean isTmTbAndJDTwo = !(plat.equals("有品") || plat.equals("网易"));
        ClipLogUtil.log(" PlatHelloGoodsRes isTmTbAndJDTwo " + isTmTbAndJDTwo + " price " + model.price +
                "  ¥" + CouponUtils.formatPrice(String.valueOf(model.price)));

        if(isTmTbAndJDTwo){
            pic = CouponUtils.resizeImageUrl(model.pic,"200x200");
            content = model.brand_name;
            img.setScaleType(ImageView.ScaleType.MATRIX);
            img.setAlignType(AlignedImageView.AlignType.RIGHT);
        }
        else {
            pic =  CouponUtils.resizeImageUrl(model.image_list,"120x120");
            content = "¥" + CouponUtils.formatPrice(model.price);
        }
        ClipLogUtil.log(" PlatHelloGoodsRes pic " + pic);
        setImg(pic,img);
        tv.setText(content);
        final String titleNameTwo = plat;
        final boolean isTmTbAndJdTwo = isTmTbAndJDTwo;
        ly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isTmTbAndJdTwo){
                    MobclickAgent.onEvent(mContext, "assistive_touch","assistive_touch");
                }
                else {
                    MobclickAgent.onEvent(mContext, "goodscard_view","assistive_touch");
                }
                Intent intent = new Intent(mContext, AppConfig.getPageRoute().pageClass);
                intent.putExtra("MainInfoStreamModel", convertPlatHelloToMainInfo(model, isTmTbAndJdTwo, titleNameTwo));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                mHandler.sendEmptyMessage(HIDE_TO_EDGE);
            }
        });
    }

    /**
     * Converts a suggested item for the routed page: brand items become type "activity" with a
     * "brand, benefit" title, and other items type "simple" with their own title; the single label
     * is wrapped in a one-element list.
     */
    private MainInfoStreamModel convertPlatHelloToMainInfo(PlatHelloGoodsModel.PlatHelloGoodsItemModel model,
                                                           boolean isTmTbAndJDTwo, String plat){
        MainInfoStreamModel mainInfoStreamModel = new MainInfoStreamModel();
        if (isTmTbAndJDTwo) {
            mainInfoStreamModel.pic = model.pic;
            mainInfoStreamModel.type = "activity";
            mainInfoStreamModel.title = model.brand_name + "，" + model.benefit_text;
        } else {
            mainInfoStreamModel.pic = model.image_list;
            mainInfoStreamModel.type = "simple";
            mainInfoStreamModel.title = model.title;
        }
        mainInfoStreamModel.plat = plat;
        mainInfoStreamModel.url = model.url;
        mainInfoStreamModel.logo = model.logo;
        mainInfoStreamModel.h5 = model.h5;
        mainInfoStreamModel.last_price = model.last_price;
        mainInfoStreamModel.price = model.price;
        mainInfoStreamModel.href = model.href;
        mainInfoStreamModel.id = model.id;
        mainInfoStreamModel.benefit_text = model.benefit_text;
        List<String> labels = new ArrayList<>();
        labels.add(model.label);
        mainInfoStreamModel.label = labels;
        return mainInfoStreamModel;
    }

    /**
     * Converts the card's activity data for the routed page as type "activity", with the id turned
     * into a String and the activity label as a one-element list.
     */
    private MainInfoStreamModel convertBoutiqueGoodToMainInfo(GetBoutiqueGoodRes.DataBean bean){
        MainInfoStreamModel model = new MainInfoStreamModel();
        model.pic = bean.getImg();
        model.type = "activity";
        model.plat = bean.getPlatform();
        model.url = bean.getUrl();
        model.price = bean.getPrice();
        model.id = ""+bean.getId();
        model.title = bean.getActive_name();
        model.h5 = bean.getActivity_url();
        model.href = bean.getActivity_href();
        model.benefit_text = bean.getBenefit_text();
        List<String> labels = new ArrayList<>();
        labels.add(bean.getActivity_label());
        model.label = labels;
        return model;
    }

    /**
     * Shrinks and fades the window over 1 s. When that ends it detaches the window and, 600 ms
     * later, attaches it again collapsed through showNormalHideFloatView.
     */
    private Runnable removeViewToHideRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (TipViewController.this) {
                if (mFloatView != null) {
                    cleanWaitingAnim();
                    mFloatView.animate().alpha(0).scaleX(0).scaleY(0).setDuration(1000).setInterpolator(new AnticipateOvershootInterpolator()).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            removeView();
                            mHandler.postDelayed(showHideViewRunnable,600);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    }).start();
                }
            }
        }
    };

    /**
     * Shows the not-coupon icon and a hint about any commission found. It returns at once outside
     * overlay mode or while the window is shifted for content, so a grown window is never
     * overwritten. The hint text depends on whether the lookup came from the clipboard and on that
     * source's auto-open setting.
     */
    public synchronized void showNotCoupon() {
        if (mChangeHeight != 0 || !AppConfig.isOverlayMode()) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                float commiss = 0;
                if(mCoupon == null){
                    ClipLogUtil.log("showNotCoupon mCoupon == null");
                }
                else {
                    if(TextUtils.isEmpty(mCoupon.commission)){
                        ClipLogUtil.log("showNotCoupon mCoupon.commission == null");
                    }else {
                        commiss = Float.parseFloat(mCoupon.commission);
                        ClipLogUtil.log("showNotCoupon commiss：" + commiss);
                    }
                }

                ClipLogUtil.log("showNotCoupon");
                mHandler.removeMessages(HIDE_TO_EDGE);
                mHandler.removeMessages(DOWN_ALPHA);
                if (mIconType != IconType.not_coupon) {
                    mFloatIcon.setImageDrawable(mNotCouponDraw);
                    mIconType = IconType.not_coupon;
                }
                mFloatIcon.setAlpha(1f);

                ClipLogUtil.log("isFromClip " + isFromClip);
                String itemId = "";
                if(mCoupon != null){
                    itemId = mCoupon.getItemId();
                }

                if(isFromClip){
                    // A second call while the tap-to-view commission hint is up closes it instead:
                    // icon size, then collapse in 2 s with remind code 2.
                    if(isNoCouponHasMoneyHintShow){
                        isNoCouponHasMoneyHintShow = false;
                        reuseShowedViewSize();
                        cleanWaitingAnim();
                        sendHideToEdgeMsg(2000,2);
                        return;
                    }

                    // Clipboard lookups with copy auto-open off, and no tap on the icon, get a
                    // tap-to-view commission hint; setting the flag makes the next tap open the
                    // coupon URL.
                    if(!AuthStore.getBoolean(KEY_COPY_AUTO_OPEN, true) && !mIsClickFloat){
                        if (commiss > 0) {
                            // Commission is shown as at least 0.01; if calculateCommission gives
                            // 0.004, total becomes 0.01 and prints as "0.01".
                            float total = CouponUtils.calculateCommission(commiss);
                            if(total < 0.01f){
                                total = 0.01f;
                            }
                            isNoCouponHasMoneyHintShow = true;
                            addHintView("找到约¥" + PRICE_FORMAT.format(total)+"返利红包！点击悬浮球查看", false,itemId);
                        } else {
                            isNoCouponHasMoneyHintShow = false;
                            addHintView("暂时无券，展开悬浮窗有更多商品情报",false,itemId);
                        }
                    }
                    else {
                        if (commiss > 0) {
                            float total = CouponUtils.calculateCommission(commiss);
                            if(total < 0.01f){
                                total = 0.01f;
                            }
                            isNoCouponHasMoneyHintShow = false;
                            addHintView("找到约¥" + PRICE_FORMAT.format(total) +"返利红包！",false,itemId);
                        } else {
                            isNoCouponHasMoneyHintShow = false;
                            addHintView("暂时无券，展开悬浮窗有更多商品情报",false,itemId);
                        }
                    }
                }
                else {
                    // Non-clipboard lookups use the general auto-open setting: on shows the amount
                    // only, off shows the tap-to-view hint with the flag set.
                    if(AuthStore.getBoolean(KEY_AUTO_OPEN,true)){
                        if (commiss > 0) {
                            isNoCouponHasMoneyHintShow = false;
                            float total = CouponUtils.calculateCommission(commiss);
                            if(total < 0.01f){
                                total = 0.01f;
                            }
                            addHintView("找到约¥" + PRICE_FORMAT.format(total) +"返利红包！",false,itemId);
                        } else {
                            isNoCouponHasMoneyHintShow = false;
                            addHintView("暂时无券，复制商品链接可以找更多券",false,itemId);
                        }
                    }
                    else {
                        if (commiss > 0) {
                            float total = CouponUtils.calculateCommission(commiss);
                            if(total < 0.01f){
                                total = 0.01f;
                            }
                            isNoCouponHasMoneyHintShow = true;
                            addHintView("找到约¥" + PRICE_FORMAT.format(total)+"返利红包！点击悬浮球查看",false,itemId);
                        } else {
                            isNoCouponHasMoneyHintShow = false;
                            addHintView("暂时无券，复制商品链接可以找更多券",false,itemId);
                        }
                    }
                }

                cleanWaitingAnim();
                floatSucceedRemindIfNeed(false);
            }
        });
    }

    /**
     * While either flag is true, a tap on the icon opens the stored coupon URL instead of the
     * shortcut screen; both are cleared after that tap.
     */
    private boolean isFavorHintShow = false;
    private boolean isNoCouponHasMoneyHintShow = false;
    /**
     * Queues a collapse after time ms carrying the remind code in obj: 0 for none, 1 for a found
     * coupon, and 2 for none found.
     */
    private void sendHideToEdgeMsg(final long time, final int isFirstShowFindCoupon) {
        Message message = new Message();
        message.what = HIDE_TO_EDGE;
        message.obj = isFirstShowFindCoupon;
        mHandler.sendMessageDelayed(message, time);
    }

    /**
     * Click handler installed while a hint is shown; it gives the same two outcomes as a tap in
     * onTouch, and does nothing while AppConfig.isBusy is set.
     */
    private View.OnClickListener floatIconClickLinstener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClipLogUtil.log("floatIconClickLinstener ");
            if(!AppConfig.isBusy){
                if(isFavorHintShow || isNoCouponHasMoneyHintShow){
                    ClipLogUtil.log("floatIconClickLinstener 1");
                    removeView();
                    showFloatView(2000, false);
                    cleanWaitingAnim();
                    if(mCoupon != null && !TextUtils.isEmpty(mCoupon.getLongurl())){
                        final String internalLongUrl = mCoupon.getLongurl();
                        if(!TextUtils.isEmpty(mCoupon.ulanprice)){
                            floatSucceedRemindIfNeed(true);
                        }
                        else {
                            floatSucceedRemindIfNeed(false);
                        }
                        openUrl(internalLongUrl, appType);
                    }
                    if(isFavorHintShow){
                        isFavorHintShow = false;
                    }
                    if(isNoCouponHasMoneyHintShow){
                        isNoCouponHasMoneyHintShow = false;
                    }
                }
                else {
                    ClipLogUtil.log("floatIconClickLinstener 2");
                    mHandler.removeMessages(DOWN_ALPHA);
                    mFloatIcon.setAlpha(1f);
                    mHandler.sendEmptyMessageDelayed(DOWN_ALPHA, 5000);
                    Message message = new Message();
                    message.what = HIDE_TO_EDGE;
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("shouldOpenShortCut", true);
                    bundle.putBoolean("isfirst", false);
                    message.setData(bundle);
                    mHandler.sendMessage(message);
                }
            }
        }
    };


    /**
     * Shows the favor icon and a coupon-value hint on the main thread. If auto-open is off for the
     * lookup's source and the icon was not clicked, it uses the tap-to-get wording and sets
     * isFavorHintShow. Otherwise it uses the direct wording and clears both flags. The value shows
     * "0" when ulanprice is empty.
     */
    public synchronized void showFavorCoupon() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ClipLogUtil.log("showFavorCoupon");
                mHandler.removeMessages(HIDE_TO_EDGE);
                mHandler.removeMessages(DOWN_ALPHA);
                if (mIconType != IconType.favor) {
                    mFloatIcon.setImageDrawable(mFavorDraw);
                    mIconType = IconType.favor;
                }
                mFloatIcon.setAlpha(1f);
                String itemId = "";
                if(mCoupon != null){
                    itemId = mCoupon.getItemId();
                }
                if (((!isFavorHintShow && !isFromClip && !AuthStore.getBoolean(KEY_AUTO_OPEN, true)) ||
                        (!isFavorHintShow && isFromClip && !AuthStore.getBoolean(KEY_COPY_AUTO_OPEN, true)))
                        && !mIsClickFloat) {
                    ClipLogUtil.log("showFavorCoupon 1 " + isFavorHintShow + " mIsClickFloat " + mIsClickFloat);
                    isFavorHintShow = true;

                    String ulan = "0";
                    if(mCoupon != null && !TextUtils.isEmpty(mCoupon.ulanprice)){
                        ulan = mCoupon.ulanprice;
                    }
                    addHintView("找到 ¥" + ulan + " 券！点击悬浮球去领券", true,itemId);
                    cleanWaitingAnim();
                } else {
                    ClipLogUtil.log("showFavorCoupon 2 " + isFavorHintShow);
                    String ulan = "0";
                    if(mCoupon != null && !TextUtils.isEmpty(mCoupon.ulanprice)){
                        ulan = mCoupon.ulanprice;
                    }
                    addHintView("找到 ¥" + ulan +" 券！进入领券页！", true,itemId);
                    cleanWaitingAnim();
                    mIsClickFloat = false;
                    isFavorHintShow = false;
                }
                floatSucceedRemindIfNeed(true);
            }
        });
    }

    /**
     * Ends a search lookup. In coupon mode, after 1 s it collapses, makes an icon click run
     * doWorkForUrl, and shows the coupon or commission hint. Otherwise it opens CouponActivity at
     * once and collapses 1 s later.
     */
    public synchronized void showSearchCouponOver(final Coupon coupon, final APP_TYPE appType){
        if (ModeChecker.isCouponMode(mContext)) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cleanWaitingAnim();
                    handleNormalHideToEdge();
                    mHandler.removeCallbacks(removeViewToHideRunnable);
                    mHandler.removeMessages(HIDE_TO_EDGE);
                    mHandler.removeMessages(DOWN_ALPHA);
                    mFloatIcon.setAlpha(1f);
                    // handleNormalHideToEdge has just restored the drag listener, so it is removed
                    // here after that call, leaving the click handler in charge.
                    mFloatIconRl.setOnTouchListener(null);
                    mFloatIconRl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ClipLogUtil.log("floatIconClickLinstener doWorkForUrl");
                            mIsClickFloat = true;
                            doWorkForUrl(coupon,appType);
                        }
                    });

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            String itemId = "";
                            if(coupon != null){
                                itemId = coupon.getItemId();
                            }
                            if(coupon != null && !TextUtils.isEmpty(coupon.getLongurl()) && !TextUtils.isEmpty(coupon.ulanprice)){
                                ClipLogUtil.log("showSearchCouponOver url " + coupon.getLongurl());
                                ClipLogUtil.log("showSearchCouponOver 1");
                                if (mIconType != IconType.favor) {
                                    mFloatIcon.setImageDrawable(mFavorDraw);
                                    mIconType = IconType.favor;
                                }
                                isFavorHintShow = true;
                                ClipLogUtil.log("coupon.ulanprice " + coupon.ulanprice);
                                addHintView("找到 ¥" + coupon.ulanprice + " 券！点击悬浮球去领券", true,itemId);
                            }
                            else {
                                ClipLogUtil.log("showSearchCouponOver 2");
                                if (mIconType != IconType.not_coupon) {
                                    mFloatIcon.setImageDrawable(mNotCouponDraw);
                                    mIconType = IconType.not_coupon;
                                }

                                // A null coupon counts as no commission and falls to the "no
                                // coupon" wording.
                                float commiss = coupon != null ? CouponUtils.parsePrice(coupon.commission) : 0;
                                if(commiss > 0){
                                    isNoCouponHasMoneyHintShow = true;
                                    float total = CouponUtils.calculateCommission(commiss);
                                    if(total < 0.01f){
                                        total = 0.01f;
                                    }
                                    addHintView("找到约¥" + PRICE_FORMAT.format(total) +"返利红包！点击悬浮球查看", false,itemId);
                                }
                                else {
                                    isNoCouponHasMoneyHintShow = false;
                                    addHintView("暂时无券，复制商品链接可以找更多券",false,itemId);
                                }
                            }
                        }
                    });
                }
            }, 1000);
        }
        else {
            ClipLogUtil.log("showSearchCouponOver");
            cleanWaitingAnim();
            mHandler.removeCallbacks(removeViewToHideRunnable);
            mHandler.removeMessages(HIDE_TO_EDGE);
            mHandler.removeMessages(DOWN_ALPHA);
            jumpToNewActivity(coupon,appType);
            sendHideToEdgeMsg(1000, 0);
        }
    }

    /**
     * A coupon with a long URL opens it right away and, 100 ms later, shows the favor or
     * not-coupon tip depending on whether a coupon value is present; without a URL only the
     * not-coupon hint is shown.
     */
    public synchronized void doWorkForUrl(final Coupon coupon,final APP_TYPE type) {
        cleanWaitingAnim();
        if (coupon != null && !TextUtils.isEmpty(coupon.getLongurl())) {
            final String internalLongUrl = coupon.getLongurl();
            ClipLogUtil.log("doWorkForUrl " + (!TextUtils.isEmpty(internalLongUrl)) + " url: " + internalLongUrl);
            if(!TextUtils.isEmpty(coupon.ulanprice)){
                ClipLogUtil.log("doWorkForUrl item1 ");
                showCouponTipFloatViewDelay(true,100);
            }
            else {
                ClipLogUtil.log("doWorkForUrl item2 ");
                showCouponTipFloatViewDelay(false,100);
            }
            openUrl(internalLongUrl, type);
        } else {
            showNotCoupon();
        }
    }

    /**
     * AuthStore keys for user settings; each reader here passes true as the default, so an unset
     * key behaves as on.
     */
    public static final String KEY_AUTO_OPEN = "auto_open";
    public static final String KEY_FLOAT_OPEN = "show_float_open_two";
    public static final String KEY_COPY_AUTO_OPEN = "copy_auto_open";

    /**
     * Delay in ms before setCloseFloat clears a search's coupon; startShortcutAc resets it to 3
     * minutes.
     */
    int time = 1000 * 60 * 3;

    /**
     * Marks the first shortcut as done, then opens the shortcut screen after 3 s.
     */
    public void openShortCutIfNeed(final boolean isWithCpGood){
        AuthStore.put(FIRST_TO_COUPON, true);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startShortcutAc(isWithCpGood);
            }
        },3000);
    }

    /**
     * Cancels any queued shrink and posts a new one, so repeated calls leave a single shrink
     * pending.
     */
    public synchronized void removeViewToHide() {
        cleanWaitingAnim();
        mHandler.removeCallbacks(removeViewToHideRunnable);
        mHandler.post(removeViewToHideRunnable);
    }

    /**
     * Pulses the waiting ring by scaling it from 0 to 1 on both axes; setDuration on the set gives
     * each child 800 ms, and both repeat until cleanWaitingAnim cancels them.
     */
    Runnable waitingClickAnimRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (TipViewController.this) {
                if (mFloatView != null) {
                    cleanWaitingAnim();
                    mFloatWaiting.setVisibility(View.VISIBLE);
                    mWaitingAnim = new AnimatorSet();
                    ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(mFloatWaiting, "scaleX", 0, 1);
                    ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(mFloatWaiting, "scaleY", 0, 1);
                    mWaitingAnim.setDuration(800);
                    scaleXAnim.setRepeatCount(Animation.INFINITE);
                    scaleYAnim.setRepeatCount(Animation.INFINITE);
                    mWaitingAnim.play(scaleXAnim).with(scaleYAnim);
                    mWaitingAnim.start();
                }
            }
        }
    };

    private void waitingClickFloatViewAnim() {
        mHandler.post(waitingClickAnimRunnable);
    }

    /**
     * Hides and cancels the waiting pulse and stops a frame animation on the icon. It touches
     * views that exist only in overlay mode, so callers reach it only there.
     */
    public void cleanWaitingAnim() {
        mFloatWaiting.setVisibility(View.GONE);
        if (mWaitingAnim != null) {
            mWaitingAnim.cancel();
        }
        mFloatWaiting.clearAnimation();
        if (mFloatIcon.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) mFloatIcon.getDrawable()).stop();
        }
    }

    /**
     * Pops the root view in from zero scale and alpha to full size over 1 s, with an overshoot at
     * the end.
     */
    private void floatViewAnim() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (TipViewController.this) {
                    if (mFloatView != null) {
                        mFloatView.clearAnimation();
                        mFloatView.setAlpha(0f);
                        mFloatView.setScaleX(0f);
                        mFloatView.setScaleY(0f);
                        mFloatView.animate().alpha(1f).scaleX(1f).scaleY(1f)
                                .setDuration(1000).setInterpolator(new AnticipateOvershootInterpolator()).start();
                    }
                }
            }
        });
    }

    @SuppressLint("NewApi")
    private void reuseShowedViewSizeWithHint(boolean isRight, int widthDp, boolean isBottom, boolean isTwoLine, boolean isHint) {
        RelativeLayout.LayoutParams lpFloatImgRl = (RelativeLayout.LayoutParams) mFloatIconRl.getLayoutParams();
        if (isRight) {
            lpFloatImgRl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            lpFloatImgRl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        if (isBottom) {
            if (isTwoLine) {
                mChangeHeight = HINT_TV_TWO_LINE_HEIGHT;
            } else {
                mChangeHeight = HINT_TV_HEIGHT;
            }
            lpFloatImgRl.addRule(RelativeLayout.BELOW, R.id.hint_ly);
        } else {
            mChangeHeight = 0;
            lpFloatImgRl.removeRule(RelativeLayout.BELOW);
        }
        mFloatIconRl.setLayoutParams(lpFloatImgRl);
        reuseSavedWindowMangerPosition(DensityUtil.dip2px(widthDp), Math.max(DensityUtil.dip2px(100),
                (isTwoLine ? HINT_TV_TWO_LINE_HEIGHT : HINT_TV_HEIGHT) + FLOAT_IMG_RL_HEIGHT));
        // Moving up by the hint height keeps the icon in place when the hint is above it; the same
        // amount was stored in mChangeHeight for the collapse to undo.
        if (isBottom) {
            if (isTwoLine) {
                updateViewPosition(mParams.x, mParams.y - HINT_TV_TWO_LINE_HEIGHT);
            } else {
                updateViewPosition(mParams.x, mParams.y - HINT_TV_HEIGHT);
            }
        } else {
            updateViewPosition(mParams.x, mParams.y);
        }
    }

    /**
     * Back to the 60 dp square, applied on the main thread.
     */
    private void reuseShowedViewSize() {
        ClipLogUtil.log("reuseShowedViewSize");
        reuseSavedWindowMangerPosition(DensityUtil.dip2px(MIN_LENGTH), DensityUtil.dip2px(MIN_LENGTH));
        updateFloatView();
    }

    /**
     * Resizes to the 20 dp by 60 dp strip and applies it at the current position right away.
     */
    private void reuseHideViewSize() {
        ClipLogUtil.log("reuseHideViewSize");
        reuseSavedWindowMangerPosition(DensityUtil.dip2px(DEFAULT_MIN_WIDTH_HIDE), DensityUtil.dip2px(MIN_LENGTH));
        updateViewPosition(mParams.x, mParams.y);
    }

    public void setChangeOverCallback(ChangeOverCallback callback) {
        mCallback = callback;
    }

    /**
     * Receives the lookup result: the coupon on success or null on failure, plus the isFromClip
     * flag of that lookup.
     */
    public interface ChangeOverCallback {
        void onSuccess(Coupon coupon,boolean isFromClip);
    }

    /**
     * Sends the text by broadcast first, then writes it to the clipboard directly 200 ms later on
     * the main thread.
     */
    public void setToClipboard(final String finalText) {
        Intent assistIntent = new Intent("coupon_broadcast_set_to_clipboard_lib");
        assistIntent.putExtra("coupon_broadcast_set_to_clipboard_msg_lib", finalText);
        mContext.sendBroadcast(assistIntent);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ClipboardUtil.copy(AppConfig.getContext(), finalText);
            }
        }, 200);
    }

    /**
     * Opens a result. JD links go through the Kepler SDK. With the feature switch on,
     * MiddleActivity gets the URL and type. Otherwise the URL, with a fixed query suffix, is
     * parsed as an intent URI and limited to one app package chosen by type, with the default
     * package for TB and any other type. Parse or launch errors are only printed.
     */
    public void openUrl(String longUrl, APP_TYPE type) {
        if (APP_TYPE.JD == type) {
            jumpNewDetail(longUrl);
        } else if (FeatureSwitch.isEnabled()) {
            Intent intent = new Intent(mContext, MiddleActivity.class);
            intent.putExtra("url", longUrl);
            intent.putExtra("fromAppType", type);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } else {
            try {
                if (!TextUtils.isEmpty(longUrl)) {
                    String suffix = "&ky=AciHpe";
                    StringBuilder builder = new StringBuilder();
                    builder.append(longUrl).append(suffix);
                    int flag = Intent.URI_INTENT_SCHEME;
                    Intent intent = Intent.parseUri(builder.toString(), flag);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Clearing the component, and the selector on API 15 and above, leaves the
                    // parsed data, the browsable category and the package as the only things that
                    // route the intent.
                    intent.setComponent(null);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        intent.setSelector(null);
                    }
                    String pkg = "com.taobao.taobao";
                    intent.setPackage(pkg);
                    if (type == APP_TYPE.TM) {
                        intent.setPackage("com.tmall.wireless");
                    } else if (type == APP_TYPE.TB_LITE) {
                        intent.setPackage("com.taobao.htao.android");
                    } else if(type == APP_TYPE.TB_TEJIA){
                        intent.setPackage("com.taobao.litetao");
                    }
                    // setFlags replaces any flags carried by the parsed URI with NEW_TASK, which a
                    // non-activity context needs to start an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles a clipboard result. Without a long URL it shows the not-coupon hint. With copy
     * auto-open on it opens the result through doWorkForUrl. With the accessibility service on and
     * a last package outside the three listed, it does nothing. Otherwise coupon mode shows the
     * favor or not-coupon hint, and other modes collapse and open CouponActivity.
     */
    public void dealClipUrl(Coupon coupon) {
        ClipLogUtil.log("dealClipUrl " + (coupon != null ? coupon.getLongurl() : null));
        if (coupon == null || TextUtils.isEmpty(coupon.getLongurl())) {
            showNotCoupon();
            return;
        }

        if (AuthStore.getBoolean(KEY_COPY_AUTO_OPEN, true)) {
            ClipLogUtil.log("dealClipUrl1 ");
            doWorkForUrl(coupon,appType);
            return;
        }

        //开启无障碍，非淘系app
        if (AccessibilityUtils.isAccessibilityServiceEnabled(mContext) &&
                !TextUtils.isEmpty(mLatestPackage) && !"com.taobao.taobao".equals(mLatestPackage) &&
                !"com.tmall.wireless".equals(mLatestPackage) && !"com.taobao.litetao".equals(mLatestPackage)) {
            return;
        }

        if (coupon != null) {
            if (ModeChecker.isCouponMode(mContext)){
                if (!TextUtils.isEmpty(coupon.ulanprice)) {
                    ClipLogUtil.log("");
                    showFavorCoupon();
                }
                else {
                    showNotCoupon();
                }
            }
            else {
                mHandler.sendEmptyMessage(HIDE_TO_EDGE);
                jumpToNewActivity(coupon, appType);
            }
        } else {
            showNotCoupon();
        }
    }

    /**
     * Opens CouponActivity with the coupon and type, unless the accessibility service is on and
     * the last package is outside the three listed; a null coupon shows the not-coupon hint.
     */
    private void jumpToNewActivity(Coupon coupon, APP_TYPE type) {
        ClipLogUtil.log("isAccessibilityServiceEnabled " + AccessibilityUtils.isAccessibilityServiceEnabled(mContext));
        if (AccessibilityUtils.isAccessibilityServiceEnabled(mContext) &&
                !TextUtils.isEmpty(mLatestPackage) && !"com.taobao.taobao".equals(mLatestPackage) &&
                !"com.tmall.wireless".equals(mLatestPackage) && !"com.taobao.litetao".equals(mLatestPackage)) {
            //开启无障碍，非淘系app
            return;
        } else {
            if (coupon != null) {
                Intent intent = new Intent(mContext, CouponActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("key_coupon",coupon);
                bundle.putSerializable("key_from_app_type",type);
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            } else {
                showNotCoupon();
            }
        }
    }

    /**
     * Schedules onboarding screens after a result. In coupon mode the first call opens the
     * shortcut screen in 3 s and, for a found coupon, sets the "fistFindSucceed" flag. Later
     * found-coupon calls open FindSucceedActivity after 3 s while that flag is unset. Other modes
     * only do the latter.
     */
    public void floatSucceedRemindIfNeed(boolean isFromSucceedFloat) {
        if(ModeChecker.isCouponMode(mContext)){
            if(!AuthStore.getBoolean(FIRST_TO_COUPON, false)){
                openShortCutIfNeed(true);
                if(isFromSucceedFloat){
                    AuthStore.put("fistFindSucceed",true);
                }
            }
            else if(isFromSucceedFloat && !AuthStore.getBoolean("fistFindSucceed",false)){
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(mContext, FindSucceedActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                },3000);
            }
        }
        else {
            if(isFromSucceedFloat && !AuthStore.getBoolean("fistFindSucceed",false)){
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(mContext, FindSucceedActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                },3000);
            }
        }
    }

    /**
     * Marks the following lookups as a search for str; card taps and the shortcut screen use both
     * values.
     */
    public void setSearchPriceRadio(boolean isFromSearch, String str){
        searchStr = str;
        this.isFromSearch = isFromSearch;
    }

    /**
     * Clears the search marks. After a search, mCoupon is cleared only after time ms and only if
     * it is still the same object, so a newer result is kept; otherwise it is cleared at once.
     */
    public void setCloseFloat(boolean isFromSearch){
        this.isFromSearch = false;
        searchStr = "";
        if(isFromSearch){
            final Coupon closingCoupon = mCoupon;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mCoupon == closingCoupon) {
                        mCoupon = null;
                    }
                }
            },time);
        }
        else {
            mCoupon = null;
        }
    }

    /**
     * Opens HaveWelfareActivity with count after 3 s on the main thread.
     */
    private void remindWelfare(final int count){
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(mContext, HaveWelfareActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("find_count", count);
                mContext.startActivity(intent);
            }
        },3000);
    }
}
