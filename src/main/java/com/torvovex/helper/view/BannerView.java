/*
 * A horizontally paged card carousel: the FrameLayout hosts a ViewPager of cards built from a list
 * of ConsultModel entries, with a row of indicator dots pinned to its bottom edge. Call
 * setConsultList before attachActivity, because init sizes the dot array and the adapter from that
 * list. The adapter reports a huge page count whenever there is more than one model and maps each
 * page back with position modulo list size, so the carousel can keep advancing. AutoScrollHandler
 * advances one page per autoScrollSeconds while autoScrolling is set and cancelAutoRefresh is
 * cleared, and touches pause and resume it. PageChangeListener keeps the current position, the
 * dots and a one-time video tip in step. Each card's look and click target are chosen by its model
 * id, including a 24-hour countdown and login or welfare popups.
 */
package com.torvovex.helper.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.shihui.ai.R;
import com.umeng.analytics.MobclickAgent;
import com.torvovex.helper.activity.AiBrowserActivity;
import com.torvovex.helper.activity.BrowserActivity;
import com.torvovex.helper.activity.PhoneLoginActivity;
import com.torvovex.helper.activity.MainActivity;
import com.torvovex.helper.activity.NewUserFreeActivity;
import com.torvovex.helper.activity.SHWelfareActivity;
import com.torvovex.helper.adapter.MainInfoStreamAdapter;
import com.torvovex.helper.network.data.ConsultModel;
import com.torvovex.helper.utils.AppLog;
import com.torvovex.helper.utils.ConfigStore;
import com.torvovex.helper.utils.DensityUtils;
import com.torvovex.helper.utils.TypewriterText;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;

public class BannerView extends FrameLayout {
    /**
     * Set only by attachActivity. The adapter and both popups use it to resolve resources, start
     * activities and find the window to show popups over.
     */
    Activity activity;

    private ViewPager viewPager;
    private FrameLayout.LayoutParams indicatorParams;
    private LinearLayout indicatorContainer;

    /**
     * Held by reference and passed as-is to the adapter, so the dots, the adapter and
     * onPageSelected all index the same list. A null list makes init throw.
     */
    private List<ConsultModel> consultList;
    /**
     * Stored by every constructor. The click listeners use it to start browser screens and to log
     * the analytics event.
     */
    private Context context;

    /* ImageOptions构造器 用于圖片下載配置 */
    private ImageOptions imageOptions;

    /* 用于实现图片自动滚动定时器的标志 */
    private boolean autoScrolling = false;
    /**
     * Starts true, which makes the handler drop every scroll message until
     * setCancleAutoRefresh(false) is called. startAutoScroll still queues messages while it is
     * true.
     */
    private boolean cancelAutoRefresh = true;
    private static final int MSG_AUTO_SCROLL = 100;
    /**
     * Static, so it is shared by every banner. It is read each time a message is queued, so a
     * change applies from the next delay on; the default of 3 becomes 3000 ms.
     */
    public static int autoScrollSeconds = 3;

    /* 当前已显示页的位置索引 */
    private int currentIndex = 0;

    /**
     * The raw pager position, which can reach 999999. currentIndex holds the same position reduced
     * modulo the list size, so position 10 with 4 models is index 2. The handler adds one to this
     * raw value.
     */
    private int currentPosition = 0;
    /* 前一页的位置 */
    private int lastIndex = 0;
    public BannerAdapter adapter;

    /**
     * One dot per model, created in init. Dot i stands for the model at currentIndex i.
     */
    private View indicatorDots[] = null;
    /**
     * Created in init. startAutoScroll and stopAutoScroll dereference it, so neither may run
     * before attachActivity.
     */
    private AutoScrollHandler autoScrollHandler = null;
    /**
     * Each popup field is kept so its close button can dismiss it and null it. Each show call
     * creates a new popup and overwrites the field.
     */
    private PopupWindow loginPopup;
    private PopupWindow welfarePopup;
    /**
     * The tip view of an id 6 card built while auto-scrolling. onPageSelected retries the tip with
     * it once and then clears it.
     */
    private TextView videoTipView;

    private HashMap<Integer, Integer> positionMap = new HashMap<>();

    /**
     * Every constructor only records the context. No children exist until attachActivity runs
     * init.
     */
    public BannerView(Context context) {
        super(context);
        this.context = context;
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public BannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @SuppressLint("NewApi")
    public BannerView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        this.context = context;
    }

    /**
     * Must come before attachActivity; init reads its size for the dots and hands it to the
     * adapter.
     */
    public void setConsultList(List<ConsultModel> consults) {
        this.consultList = consults;
    }

    /**
     * The only path here that builds the pager, dots and adapter. The activity is stored first
     * because the adapter's cards use it as soon as pages are instantiated.
     */
    public void attachActivity(Activity activity) {
        this.activity = activity;
        this.init(activity);
    }

    public void init(Context context) {
        // Turning off clipping here and on the pager lets the neighbouring cards, pulled in by the
        // negative page margin, draw outside the pager's own bounds.
        setClipChildren(false);

        // Images use the default ad drawable both while loading and on failure, are
        // center-cropped, and use the memory cache.
        this.imageOptions = new ImageOptions.Builder()
                .setLoadingDrawableId(R.drawable.ad_default)
                .setFailureDrawableId(R.drawable.ad_default)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setUseMemCache(true)
                .build();

        //获取屏幕分辨率
        getScreenSize(context);

        // The handler is created on the thread that calls init and uses that thread's looper.
        // Scroll messages and the tip's delayed runnables both run there.
        autoScrollHandler = new AutoScrollHandler(this);

        // The pager is a fixed 304 dp wide and wraps its height. It is top-centered, with 30 dp
        // side margins from the xUtils helper.
        FrameLayout.LayoutParams viewPagerParams = new FrameLayout.LayoutParams(DensityUtils.dp2px(context,304f),FrameLayout.LayoutParams.WRAP_CONTENT);
        viewPagerParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        viewPagerParams.setMargins(DensityUtil.dip2px(30),0,DensityUtil.dip2px(30),0);

        viewPager = new ViewPager(context);
        viewPager.setLayoutParams(viewPagerParams);
        viewPager.setClipChildren(false);
        // -40 is in raw pixels, not dp, and pulls adjacent pages 40 px closer. Keeping 3 offscreen
        // pages on each side ensures the visible neighbours already have views for the
        // transformer.
        viewPager.setPageMargin(-40);
        viewPager.setOffscreenPageLimit(3);

        // Passing false keeps the pager's normal child drawing order while the transformer is
        // applied.
        viewPager.setPageTransformer(false, new BannerPageTransformer());
        addView(viewPager, viewPagerParams);

        // A full-width strip 14 dp tall. addView later replaces these params with a bottom-gravity
        // copy.
        indicatorParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtils.dp2px(context,14f));

        indicatorContainer = new LinearLayout(context);
        // Centers the dot row horizontally in the full-width strip.
        indicatorContainer.setGravity(Gravity.CENTER);
        indicatorContainer.setLayoutParams(indicatorParams);

        /* 循环加入底部圆点 */
        LinearLayout pointLayout = new LinearLayout(context);
        pointLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // Sized from the list, so an empty list yields no dots at all.
        indicatorDots = new View[consultList.size()];
        // One params object is shared by all dots: a 5 dp square with 3 dp on each side, or 11 dp
        // per dot. Four models give a 44 dp row.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtils.dp2px(context,5f),DensityUtils.dp2px(context,5f));
        layoutParams.leftMargin = DensityUtils.dp2px(context,3f);
        layoutParams.rightMargin = DensityUtils.dp2px(context,3f);
        for(int i = 0; i < indicatorDots.length; i++) {
            indicatorDots[i] = new View(context);
            // Dot 0 starts selected to match the pager's initial item 0; onPageSelected moves it
            // afterwards.
            if ( i == 0) {
                indicatorDots[i].setBackgroundResource(R.drawable.circle_point_select_shape);
            } else {
                indicatorDots[i].setBackgroundResource(R.drawable.circle_point_normal_shape);
            }

            indicatorDots[i].setLayoutParams(layoutParams);
            pointLayout.addView(indicatorDots[i]);
        }

        indicatorContainer.addView(pointLayout);

        //广告的ViewPager
        adapter = new BannerAdapter(context,consultList);
        viewPager.setAdapter(adapter);

        // A press or drag pauses auto-scroll, and release or cancel restarts it with a full fresh
        // delay. Returning false leaves the pager's own swipe handling intact.
        viewPager.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 停止图片滚动
                        stopAutoScroll();
                        break;
                    // Release restarts scrolling even if it had never been started before the
                    // touch.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // 开始图片滚动
                        startAutoScroll();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        stopAutoScroll();
                        break;
                    default:
                        break;
                }
                return false;
            }

        });

        // Keeps currentPosition equal to the page the user swiped to, so the next automatic step
        // continues from there.
        viewPager
                .addOnPageChangeListener(new PageChangeListener());

        /* 底部圆点容器的设置 */
        FrameLayout.LayoutParams pointLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(context,14f));
        // Anchors the dot strip to the bottom of this FrameLayout, under the top-aligned pager.
        pointLayoutParams.gravity = Gravity.BOTTOM;
        addView(indicatorContainer, pointLayoutParams);

    }

    /**
     * Works through reflection: it replaces the pager's private mScroller field with a
     * PagerScroller using a decelerate interpolator, then passes time to setScrollDuration. Any
     * failure, including a call before init while viewPager is still null, is caught and printed,
     * and the pager keeps its existing scroller.
     */
    public void setScrollTime(int time){
        try{
            Field mScroller;
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            PagerScroller scroller = new PagerScroller(viewPager.getContext(),
                    new DecelerateInterpolator());
            mScroller.set(viewPager, scroller);
            scroller.setScrollDuration(time);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the default display's size in pixels as {width, height}.
     */
    public static int[] getScreenSize(Context context){
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        return new int[]{displayMetrics.widthPixels,displayMetrics.heightPixels};
    }

    /**
     * Restarts the countdown on the text view of the most recently built id 7 card. startCountDown
     * cancels the timer stored in that view's tag first, so repeated calls do not stack timers.
     */
    public void refreshCountDown(){
        if (adapter != null && adapter.countDownView != null) {
            adapter.startCountDown(adapter.countDownView);
        }
    }

    /**
     * 开始广告栏的自动循环滚动
     */
    public void startAutoScroll() {
        // The guard keeps an already-running loop's delay from being reset. Removing pending
        // messages first ensures only one message chain is ever queued.
        if(!autoScrolling){
            autoScrolling = true;
            autoScrollHandler.removeMessages(MSG_AUTO_SCROLL);
            autoScrollHandler.sendEmptyMessageDelayed(MSG_AUTO_SCROLL, autoScrollSeconds*1000);
        }
    }

    /**
     * 停止广告栏的自动循环滚动
     */
    public void stopAutoScroll() {
        // Clearing the flag also makes a message already being handled return without re-posting.
        autoScrolling = false;
        autoScrollHandler.removeMessages(MSG_AUTO_SCROLL);
    }

    /**
     * Holds the banner only weakly, so queued messages do not keep a detached view alive. A
     * message that arrives after collection does nothing.
     */
    private static class AutoScrollHandler extends Handler {

        private WeakReference<BannerView> viewRef = null;

        public AutoScrollHandler(BannerView view) {
            viewRef = new WeakReference<BannerView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            BannerView view = viewRef.get();
            if (view == null) {
                return;
            }

            if (msg.what == MSG_AUTO_SCROLL) {
                // While cancelAutoRefresh is true, the message is dropped and not re-posted, yet
                // autoScrolling stays true. startAutoScroll will then not queue again until
                // stopAutoScroll, for example on a touch, resets the flag.
                if (!view.cancelAutoRefresh) {
                    // 判断广告栏在停止自动切换的状态下，就不再进行自动切换的循环消息return
                    if (!view.autoScrolling) {
                        return;
                    }

                    // 如果当前广告栏在自动切换中，就发消息切换到下一页
                    view.viewPager.setCurrentItem(view.currentPosition + 1);
                    // Re-posting after each step is what makes the scrolling periodic.
                    view.autoScrollHandler.sendEmptyMessageDelayed(MSG_AUTO_SCROLL, autoScrollSeconds*1000);
                }
            }
        }
    }

    /**
     * Only selection matters here. Scroll offsets and state changes are ignored.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int position) {

        }

        @Override
        public void onPageSelected(int index_) {
            // For example, with 3 models, position 999998 gives index 999998 % 3 = 2.
            currentPosition = index_;
            currentIndex = index_ % consultList.size();

            ConsultModel currentModel = consultList.get(currentIndex);
            AppLog.debug("MainActivity.isWelcome onPageSelected model " + currentModel);
            // Landing on an id 6 card retries the tip on the remembered view. showVideoTip itself
            // returns early once its stored flag is set, and the field is cleared so this retry
            // happens at most once.
            if (currentModel != null && (currentModel.id == 6)) {
                AppLog.debug("MainActivity.isWelcome mVideoTipTv" + videoTipView);
                if (videoTipView != null) {
                    showVideoTip(videoTipView);
                    videoTipView = null;
                }
            }

            // Only the two neighbours of the new index are reset, not every dot. This assumes
            // selection moves by one page at a time. With 4 dots, index 0 resets dots 3 and 1, and
            // index 3 resets dots 0 and 2.
            if (currentIndex == 0) {
                // The guard covers a single dot: length 1 gives 0, so dot 0 is not cleared right
                // before it is selected again.
                if (indicatorDots.length - 1 > 0) {
                    indicatorDots[indicatorDots.length - 1].setBackgroundResource(R.drawable.circle_point_normal_shape);
                }
                if (currentIndex + 1 < indicatorDots.length) {
                    indicatorDots[currentIndex + 1].setBackgroundResource(R.drawable.circle_point_normal_shape);
                }
            } else if (currentIndex == indicatorDots.length - 1) {
                if (indicatorDots.length != 1) {
                    indicatorDots[0].setBackgroundResource(R.drawable.circle_point_normal_shape);
                }
                // With two dots, index 1 yields 0 here; dot 0 was already reset by the branch
                // above.
                if (currentIndex - 1 > 0) {
                    indicatorDots[currentIndex - 1].setBackgroundResource(R.drawable.circle_point_normal_shape);
                }
            } else {
                // This branch is only reached when the index has neighbours on both sides, which
                // needs at least 3 dots, so both accesses are in range.
                indicatorDots[currentIndex - 1].setBackgroundResource(R.drawable.circle_point_normal_shape);
                indicatorDots[currentIndex + 1].setBackgroundResource(R.drawable.circle_point_normal_shape);
            }

            indicatorDots[currentIndex].setBackgroundResource(R.drawable.circle_point_select_shape);
        }

    }

    public boolean isCancelAutoRefresh() {
        return cancelAutoRefresh;
    }

    /**
     * Passing false lets queued scroll messages actually advance the pager; passing true makes
     * them stop the loop.
     */
    public void setCancleAutoRefresh(boolean cancelAutoRefresh) {
        this.cancelAutoRefresh = cancelAutoRefresh;
    }

    /**
     * Runs at most once per stored flag, which is saved before the animation starts. The same text
     * is typed twice: first with 20 and true, then 3000 ms after that finishes, with 25 and false.
     * The view is hidden after the second run. These runnables are posted on the scroll handler,
     * but removeMessages(MSG_AUTO_SCROLL) does not remove them, so pausing the scroll does not
     * interrupt the tip.
     */
    private void showVideoTip(final TextView tipView) {
        AppLog.debug("MainActivity.isWelcome " + ConfigStore.getBoolean(KEY_HAS_SHOW_VIDEO_TIP,false));
        if(!ConfigStore.getBoolean(KEY_HAS_SHOW_VIDEO_TIP,false)){
            ConfigStore.put(KEY_HAS_SHOW_VIDEO_TIP,true);
            tipView.setVisibility(VISIBLE);

            String tip = "这可以看长视频哦~看完还能领现金！";
            new TypewriterText(tipView, tip, 20, new TypewriterText.OnFinishListener() {
                @Override
                public void onFinished() {
                    autoScrollHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            String summary = "这可以看长视频哦~看完还能领现金！";
                            new TypewriterText(tipView, summary, 25, new TypewriterText.OnFinishListener() {
                                @Override
                                public void onFinished() {
                                    autoScrollHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            tipView.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            }, false);
                        }
                    }, 3000);
                }
            }, true);
        }
    }

    /**
     * An inner class, so it reads the outer activity, autoScrolling and videoTipView directly.
     */
    private class BannerAdapter extends PagerAdapter {
        /**
         * Points at the countdown text of the last id 7 card that was built, which is what
         * refreshCountDown restarts.
         */
        private TextView countDownView;
        private ImageView typeImage;
        List<ConsultModel> consults;
        Context context;
        private int lastPosition = 0;
        public BannerAdapter(Context context, List<ConsultModel> consults) {
            this.consults = consults;
            this.context = context;
        }

        @Override
        public int getCount() {
            // With more than one model, it reports 1,000,000 pages so that swiping and auto-scroll
            // keep going, and every position is mapped back modulo the list size. For example,
            // with 3 models position 999999 shows model 0. With zero or one model, the real size
            // is returned. The pager starts at 0, so there is nothing to the left of the first
            // card.
            return consults.size() > 1 ? 1000000 : consults.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The key returned by instantiateItem is the page view itself.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Cancels any timer stored on text3's tag, so a removed page stops updating a view
            // that is no longer shown.
            View oldTimeTv = ((View) object).findViewById(R.id.text3);
            if (oldTimeTv != null && oldTimeTv.getTag() instanceof CountDownTimer) {
                ((CountDownTimer) oldTimeTv.getTag()).cancel();
            }
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            AppLog.debug("bannerAdapter getItemPosition " + object);
            // The default PagerAdapter result is POSITION_UNCHANGED, so notifyDataSetChanged does
            // not rebuild pages that already exist.
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            AppLog.debug("bannerAdapter instantiateItem position " + position);
            // Inflated without a parent, then added to the container at the end. Layout params
            // declared on the layout's root are therefore not applied.
            View relativeLayout = LayoutInflater.from(context).inflate(R.layout.main_plat_banner,null);

            final UpDownTextView upDownTv = (UpDownTextView) relativeLayout.findViewById(R.id.updown_tv);
            final TextView textOne = (TextView) relativeLayout.findViewById(R.id.text1);
            final TextView textTwo = (TextView) relativeLayout.findViewById(R.id.text2);
            final TextView textThree = (TextView) relativeLayout.findViewById(R.id.text3);

            final RelativeLayout bgView = (RelativeLayout) relativeLayout.findViewById(R.id.banner_bg);
            final ImageView typeIv = (ImageView) relativeLayout.findViewById(R.id.banner_type_img);
            ImageView imgPlat = (ImageView) relativeLayout.findViewById(R.id.banner_plat_img);
            RelativeLayout ly = (RelativeLayout) relativeLayout.findViewById(R.id.content_ly);
            final TextView videoTipTv = (TextView) relativeLayout.findViewById(R.id.video_tip_tv);
            final ImageView point1 = (ImageView) relativeLayout.findViewById(R.id.dot1);
            final ImageView point2 = (ImageView) relativeLayout.findViewById(R.id.dot2);
            final ImageView point3 = (ImageView) relativeLayout.findViewById(R.id.dot3);

            // Shadows the outer field: here it is the model index, so position 7 with 3 models is
            // model 1. The adapter is never asked for a page when the list is empty, because
            // getCount is then 0.
            final int currentPosition = position % consults.size();
            final ConsultModel model = consults.get(currentPosition);

            if (model != null) {
                // Every card starts with red dots. Only the id 7 and id 5 branches override them.
                point1.setBackgroundResource(R.drawable.homepage_shihui_red_circle);
                point2.setBackgroundResource(R.drawable.homepage_shihui_red_circle);
                point3.setBackgroundResource(R.drawable.homepage_shihui_red_circle);

                if(model.id == 7){//新手福利
                    imgPlat.setVisibility(View.INVISIBLE);
                    ly.setBackgroundColor(activity.getResources().getColor(R.color.trans));
                    bgView.setBackgroundResource(R.drawable.homepage_newbie_welfare);
                    typeIv.setBackgroundResource(R.drawable.homepage_newbie_welfare_title);

                    point1.setBackgroundResource(R.drawable.homepage_yellow_circle);
                    point2.setBackgroundResource(R.drawable.homepage_yellow_circle);
                    point3.setBackgroundResource(R.drawable.homepage_yellow_circle);

                    textThree.setVisibility(View.VISIBLE);
                    upDownTv.setVisibility(View.GONE);
                    textOne.setText("百元好货免费拿，多款爆品随心选");
                    textTwo.setText("每个新用户注册后可参加一次");
                    // If several id 7 pages are built, the last one built becomes the countdown
                    // target.
                    countDownView = textThree;
                    // 1 means no stored user_id. 2 means a registration time is stored and is
                    // under 24 hours old. 3 means a user is stored but the time is missing or
                    // older. For example, a registration 10 h ago gives 36,000,000 ms, which is
                    // below 86,400,000, so the type is 2.
                    int showType = 1;
                    if (!TextUtils.isEmpty(ConfigStore.getString("user_id",""))){
                        AppLog.debug("bannerAdapter instantiateItem USER_RES_TIME " + ConfigStore.getLong("user_res_time",0l) + " currentTime " + System.currentTimeMillis() + " inteveralTime " + (System.currentTimeMillis() - ConfigStore.getLong("user_res_time",0l)));
                        if (ConfigStore.getLong("user_res_time",0l) != 0 && (System.currentTimeMillis() - ConfigStore.getLong("user_res_time",0l)) < 24 * 60 * 60 * 1000){
                            showType = 2;
                        }else {
                            showType = 3;
                        }
                    }
                    AppLog.debug("bannerAdapter instantiateItem type " + showType);

                    // Types 1 and 3 show static text; only type 2 starts a live timer.
                    if (showType == 1 || showType == 3){
                        textThree.setText("请在注册后24小时内拿走宝贝");
                    }else if (showType == 2){
                        startCountDown(textThree);
                    }
                    // The same checks are repeated at click time rather than reusing showType, so
                    // a card built before login reacts to the current state. With no user, the
                    // login popup opens; within 24 hours, NewUserFreeActivity starts; otherwise,
                    // the welfare popup opens.
                    relativeLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!TextUtils.isEmpty(ConfigStore.getString("user_id", ""))){
                                AppLog.debug("bannerAdapter instantiateItem USER_RES_TIME " + ConfigStore.getLong("user_res_time",0l) + " currentTime " + System.currentTimeMillis() + " inteveralTime " + (System.currentTimeMillis() - ConfigStore.getLong("user_res_time",0l)));
                                // 注册未满24小时
                                if (ConfigStore.getLong("user_res_time",0l) != 0 && (System.currentTimeMillis() - ConfigStore.getLong("user_res_time",0l)) < 24 * 60 * 60 * 1000) {
                                    activity.startActivity(new Intent(activity, NewUserFreeActivity.class));
                                }else{
                                    showWelfarePopup();
                                }
                            }else {
                                showLoginTipPopup();
                            }
                        }
                    });
                } else if(model.id == 6){// 视屏区
                    AppLog.debug("MainActivity.isWelcome " + MainActivity.firstLaunch + " isAutoRefresh " + autoScrolling);
                    // The tip is shown right away only when MainActivity.firstLaunch is false and
                    // auto-scroll is running. The view is also remembered so that onPageSelected
                    // can retry it.
                    if(!MainActivity.firstLaunch && autoScrolling){
                        showVideoTip(videoTipTv);
                        BannerView.this.videoTipView = videoTipTv;
                    }

                    imgPlat.setVisibility(View.INVISIBLE);
                    ly.setBackgroundColor(activity.getResources().getColor(R.color.trans));
                    bgView.setBackgroundResource(R.drawable.homepage_shihui);
                    typeIv.setBackgroundResource(R.drawable.homepage_shihui_welfare_title);

                    textThree.setVisibility(View.GONE);
                    upDownTv.setVisibility(View.VISIBLE);

                    List <ConsultModel.ConsultTextItemModel> consultTextItemModel = model.text;
                    // The amount comes from the first entry's height_money. A null or empty list
                    // leaves the amount blank.
                    textOne.setText("做任务，今天最高领¥" + ((consultTextItemModel != null && consultTextItemModel.size()>0) ? consultTextItemModel.get(0).height_money : ""));
                    textTwo.setText("完成全部每日任务，还有额外奖励！");

                    final List<String> textlist = new ArrayList<>();

                    if (consultTextItemModel != null && consultTextItemModel.size()>0) {
                        for (int i = 0; i < consultTextItemModel.size(); i++) {
                            ConsultModel.ConsultTextItemModel item = consultTextItemModel.get(i);
                            String name = item.username;
                            // Masks the name to its first and last characters, so "abcd" becomes
                            // "a**d" and a one-character name "a" becomes "a**". An empty name
                            // stays empty.
                            if (item.username.length() > 1){
                                name = item.username.charAt(0) + "**" + item.username.charAt(item.username.length()-1);
                            }else if(item.username.length() == 1){
                                name = item.username + "**";
                            }
                            textlist.add(name + " 已完成全部任务，领走 ¥" + item.money);
                        }
                    }

                    upDownTv.setTextList(textlist);
                    upDownTv.setStillTime(2000);
                    upDownTv.setTextSize(13);
                    upDownTv.setupTextViews();
                    upDownTv.setTextColor(getResources().getColor(R.color.color_333333));
                    // Math.random() * size truncates to 0..size-1, and subtracting 1 gives a start
                    // value from -1 to size-2; it is -1 when the list is empty.
                    upDownTv.setCurrentIndex((int) (Math.random() * textlist.size()) - 1);

                    upDownTv.startScroll();
                    // Logs the card-click analytics event before opening SHWelfareActivity.
                    relativeLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MobclickAgent.onEvent(BannerView.this.context, "shihuibenifit_card_click");
                            activity.startActivity(new Intent(activity, SHWelfareActivity.class));
                        }
                    });
                } else{
                    // Ids 1 through 5 each get their own title, decoration and background
                    // drawables. Any other id keeps the layout's defaults for these views but
                    // still fills the text lines.
                    ly.setBackgroundResource(R.drawable.consult_content_bg);
                    imgPlat.setVisibility(View.VISIBLE);

                    if (model.id == 1) {
                        typeIv.setBackgroundResource(R.drawable.taobao_commerce_info_title_bg);
                        imgPlat.setBackgroundResource(R.drawable.taobao_decoration);
                        bgView.setBackgroundResource(R.drawable.taobao_homepage_commerce_info);

                    } else if (model.id == 2) {
                        typeIv.setBackgroundResource(R.drawable.tiammao_commerce_info_title_bg);
                        imgPlat.setBackgroundResource(R.drawable.tmall_decoration);
                        bgView.setBackgroundResource(R.drawable.tianmao_homepage_commerce_info);

                    } else if (model.id == 3) {
                        typeIv.setBackgroundResource(R.drawable.jingdong_commerce_info_title_bg);
                        imgPlat.setBackgroundResource(R.drawable.jingdong_decoration);
                        bgView.setBackgroundResource(R.drawable.jingdong_homepage_commerce_info);

                    } else if (model.id == 4) {
                        typeIv.setBackgroundResource(R.drawable.yanxuan_commerce_info_title_bg);
                        imgPlat.setBackgroundResource(R.drawable.yanxuan_decoration);
                        bgView.setBackgroundResource(R.drawable.yanxuan_homepage_commerce_info);

                    } else if (model.id == 5) {
                        typeIv.setBackgroundResource(R.drawable.youpin_commerce_info_title_bg);
                        imgPlat.setBackgroundResource(R.drawable.youpin_decoration);
                        bgView.setBackgroundResource(R.drawable.youpin_homepage_commerce_info);

                        point1.setBackgroundResource(R.drawable.youpin_homepage_circle);
                        point2.setBackgroundResource(R.drawable.youpin_homepage_circle);
                        point3.setBackgroundResource(R.drawable.youpin_homepage_circle);

                    }

                    textThree.setVisibility(View.VISIBLE);
                    upDownTv.setVisibility(View.GONE);

                    // Fills at most three text lines. If any item has sort "2", every such item is
                    // written to textOne, so the last one wins, and the other items fill textTwo
                    // and then textThree in order. For example, sorts [1,2,3,4] give textOne =
                    // item 2, textTwo = item 1 and textThree = item 3, and item 4 is not shown.
                    if (model.item != null && model.item.size()>0) {
                        boolean isSort2 = false;
                        for (int i = 0; i < model.item.size(); i++) {
                            if (model.item.get(i).sort.equals("2")){
                                isSort2 = true;
                                break;
                            }
                        }
                        if (isSort2) {
                            for (int i = 0; i < model.item.size(); i++) {
                                final ConsultModel.ConsultItemModel item = model.item.get(i);
                                if (item.sort.equals("2")) {
                                    textOne.setText(item.name);
                                    textOne.setOnClickListener(createClickListener(model.id,item.link));

                                } else {
                                    // Emptiness checks work because each card is freshly inflated,
                                    // so a line still holds the layout's initial text until it is
                                    // filled here.
                                    if (TextUtils.isEmpty(textTwo.getText().toString())) {
                                        textTwo.setText(item.name);
                                        textTwo.setOnClickListener(createClickListener(model.id,item.link));

                                    } else if (TextUtils.isEmpty(textThree.getText().toString()) ) {
                                        textThree.setText(item.name);
                                        textThree.setOnClickListener(createClickListener(model.id,item.link));
                                    }
                                }
                            }
                        } else {
                            // Without any sort "2" item, items simply fill textOne, textTwo and
                            // textThree in list order. Any item past the third is skipped.
                            for (int i = 0; i < model.item.size(); i++) {
                                final ConsultModel.ConsultItemModel item = model.item.get(i);
                                if (TextUtils.isEmpty(textOne.getText().toString())) {
                                    textOne.setText(item.name);
                                    // Each line gets its own listener, built from the card's model
                                    // id and that item's link.
                                    textOne.setOnClickListener(createClickListener(model.id,item.link));

                                } else if (TextUtils.isEmpty(textTwo.getText().toString())) {
                                    textTwo.setText(item.name);
                                    textTwo.setOnClickListener(createClickListener(model.id,item.link));

                                } else if (TextUtils.isEmpty(textThree.getText().toString())  ) {
                                    textThree.setText(item.name);
                                    textThree.setOnClickListener(createClickListener(model.id,item.link));
                                }
                            }

                        }

                    }
                }

            }

            AppLog.debug("  currentPosition  " + currentPosition + " upDownTv " + upDownTv);
            // The view is added here and also returned, because isViewFromObject compares the two.
            container.addView(relativeLayout);
            return relativeLayout;
        }

        /**
         * Remaining time is the stored registration time plus 24 hours minus now. For example, 20
         * h after registration this is 4 h, or 14,400,000 ms, ticking every 1000 ms. At zero or
         * below, no timer starts and the text is left unchanged. Any earlier timer on the view is
         * cancelled first.
         */
        public void startCountDown(final TextView timeTv) {
            if (timeTv != null && timeTv.getTag() instanceof CountDownTimer) {
                ((CountDownTimer) timeTv.getTag()).cancel();
            }
            long endTime = ConfigStore.getLong("user_res_time",0);
            long createTime = endTime + 24 * 60 * 60 * 1000;
            long currentTime = System.currentTimeMillis();
            long inverTime = createTime - currentTime;
            AppLog.debug("bannerAdapter inverTime " + inverTime);
            if(inverTime > 0){
                CountDownTimer timer = new CountDownTimer(inverTime, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (timeTv != null){
                            // The formatted value is split on ':' and its first three parts are
                            // used as hours, minutes and seconds inside a colored HTML span.
                            String leftTime = MainInfoStreamAdapter.formatHms(millisUntilFinished);
                            String[] splits = leftTime.split(":");
                            String text = "活动将在"+" <font color=\"#ff4941\">"+splits[0]+"小时"+ splits[1] + "分" + splits[2] + "秒"+"</font> "+"后结束";
                            timeTv.setText(Html.fromHtml(text));
                        }
                    }

                    @Override
                    public void onFinish() {
                        // When time runs out, the countdown is replaced with the ended message.
                        if(timeTv != null){
                            cancel();
                            timeTv.setText("本活动已结束");
                        }

                    }
                };
                if (timeTv != null) {
                    // The tag is how destroyItem and the next startCountDown find this timer to
                    // cancel it.
                    timeTv.setTag(timer);
                }
                timer.start();
            }
        }

        /**
         * Ids 1 to 3 open AiBrowserActivity with a per-id title and number (1, 1, 3). Ids 4 and 5
         * open BrowserActivity with a title and true. Any other id opens BrowserActivity titled
         * with the app name.
         */
        public View.OnClickListener createClickListener(final int id,final String url){
           return new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (id == 1) {
                        AiBrowserActivity.start(BannerView.this.context, url, "淘宝热卖", 1);
                    } else if (id == 2) {
                        AiBrowserActivity.start(BannerView.this.context, url, "天猫热卖", 1);
                    } else if (id == 3) {
                        AiBrowserActivity.start(BannerView.this.context, url, "京东热卖", 3);
                    } else if (id == 4) {
                        BrowserActivity.start(BannerView.this.context, url, "严选热卖", true);
                    } else if (id == 5) {
                        BrowserActivity.start(BannerView.this.context, url, "有品热卖", true);
                    } else {
                        BrowserActivity.start(BannerView.this.context, url, BannerView.this.context.getResources().getString(R.string.app_name));
                    }
                }
            };
        }

    }

    /**
     * The ConfigStore key that showVideoTip sets once the tip has been shown.
     */
    public static final String KEY_HAS_SHOW_VIDEO_TIP = "has_show_video_tip";

    /**
     * Shows a full-screen popup with a translucent black background over the activity's decor
     * view, and outside touches are turned off. The close button only dismisses it. The other
     * button dismisses it and starts PhoneLoginActivity for a result with request code 69, which
     * arrives in the activity's onActivityResult.
     */
    public void showLoginTipPopup() {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.inmediatec_login, null, false);
        loginPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        loginPopup.setOutsideTouchable(false);
        loginPopup.setBackgroundDrawable(getResources().getDrawable(R.color.percent_black));
        loginPopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        contentView.findViewById(R.id.img_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginPopup != null) {
                    loginPopup.dismiss();
                    loginPopup = null;
                }
            }
        });

        contentView.findViewById(R.id.btn_know).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginPopup != null) {
                    loginPopup.dismiss();
                    loginPopup = null;
                }

                activity.startActivityForResult(new Intent(activity, PhoneLoginActivity.class), 69);
            }
        });
    }

    /**
     * Reuses the login popup layout with a new title and a button widened to 128 dp. The cast
     * assumes the button sits inside a RelativeLayout. The button dismisses the popup and opens
     * SHWelfareActivity.
     */
    public void showWelfarePopup() {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.inmediatec_login, null, false);
        TextView titleText = (TextView) contentView.findViewById(R.id.title);
        TextView buttonText = (TextView) contentView.findViewById(R.id.btn_know);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) buttonText.getLayoutParams();
        layoutParams.width = DensityUtil.dip2px(128);
        buttonText.setLayoutParams(layoutParams);

        titleText.setText("仅新用户才能参加");
        buttonText.setText("看看别的活动");

        welfarePopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        welfarePopup.setOutsideTouchable(false);
        welfarePopup.setBackgroundDrawable(getResources().getDrawable(R.color.percent_black));
        welfarePopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        contentView.findViewById(R.id.img_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (welfarePopup != null) {
                    welfarePopup.dismiss();
                    welfarePopup = null;
                }
            }
        });

        buttonText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (welfarePopup != null) {
                    welfarePopup.dismiss();
                    welfarePopup = null;
                }

                activity.startActivity(new Intent(activity, SHWelfareActivity.class));
            }
        });
    }
}
