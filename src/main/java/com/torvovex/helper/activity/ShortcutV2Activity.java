/*
 * Runs a full-screen shortcut panel with two modes: a feed of shopping cards and a voice
 * assistant, switched by the visibility of the speech layout. The feed is the cards list, rendered
 * by ShortcutCardAdapter. Helper methods append typed ShortcutCardModel entries and first strip
 * the transient loading (0) and retry (9) cards, so each real result replaces the placeholder.
 * Network callbacks fill the feed with platform data, price-radio results and recommendations.
 * Voice mode drives the speech SDK recognizer through onEvent and the synthesizer through the
 * speak overloads, and fills speechCards with guide questions, replies and answer-card pages.
 * Speech, delayed card inserts and the ring loop all post to the shared handler, so releaseSpeech
 * cancels them together; platform reloads go through cardHandler and survive it.
 */
package com.torvovex.helper.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnotia.coupon.lib.utils.AccessFitUtils;
import com.garnotia.coupon.lib.utils.AccessibilityUtils;
import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.common.cliplib.ClipAgent;
import com.common.cliplib.network.data.Coupon;
import com.common.cliplib.network.http.BoutiqueGoodParams;
import com.common.cliplib.network.http.CommonRebateParams;
import com.common.cliplib.network.http.GetBoutiqueRadioResponse;
import com.common.cliplib.network.http.SimpleCallback;
import com.common.cliplib.util.AppConfig;
import com.common.cliplib.util.CouponUtils;
import com.common.cliplib.util.DeviceIdHelper;
import com.common.cliplib.util.NetWork;
import com.common.cliplib.util.RsaUtil;
import com.common.cliplib.util.TipViewController;
import com.google.gson.Gson;
import com.shihui.ai.R;
import com.umeng.analytics.MobclickAgent;
import com.torvovex.helper.adapter.ShortcutCardAdapter;
import com.torvovex.helper.adapter.SpeechCardAdapter;
import com.torvovex.helper.network.data.BaiduSpeechModel;
import com.torvovex.helper.network.data.GuideQuestionModel;
import com.torvovex.helper.network.data.ShortcutCardModel;
import com.torvovex.helper.network.data.SpeechCardModel;
import com.torvovex.helper.network.http.AiParams;
import com.torvovex.helper.network.http.AiResponse;
import com.torvovex.helper.network.http.EmptyRecommonParams;
import com.torvovex.helper.network.http.EmptyRecommonResponse;
import com.torvovex.helper.network.http.GuideQuestionListParams;
import com.torvovex.helper.network.http.GuideQuestionListRes;
import com.torvovex.helper.network.http.HisPriceResponse;
import com.torvovex.helper.network.http.ScMainParams;
import com.torvovex.helper.network.http.SpeechCardListParams;
import com.torvovex.helper.network.http.SpeechCardListRes;
import com.torvovex.helper.network.http.SpeechSelectGuideParams;
import com.torvovex.helper.utils.ApiHelper;
import com.torvovex.helper.utils.AppLog;
import com.torvovex.helper.utils.ConfigStore;
import com.torvovex.helper.utils.DensityUtils;
import com.torvovex.helper.utils.NetTools;
import com.torvovex.helper.utils.StatusBarUtils;
import com.torvovex.helper.view.ScTabIconViewV2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.x;

public class ShortcutV2Activity extends BaseActivity implements View.OnClickListener, EventListener, SpeechCardAdapter.OnMoreClickListener {

    /**
     * Shared by speech output, the delayed type 6 and type 8 card inserts, the pending guide query
     * and the ring animation loop. releaseSpeech clears everything queued on it at once.
     */
    private Handler handler = new Handler();
    /**
     * Carries only the delayed platform loads and the first-card decision made after the tab
     * animation. It is cleared only in onDestroy, so closing speech mode does not cancel a pending
     * reload.
     */
    private Handler cardHandler = new Handler();
    /**
     * Backing list for the feed, shared by reference with cardAdapter. Every mutation is followed
     * by setList and notifyDataSetChanged so the adapter sees the new rows.
     */
    private List<ShortcutCardModel> cards;
    private ListView cardList;
    private ShortcutCardAdapter cardAdapter;
    private ImageView closeButton;
    private Button speechButton;
    private ImageView appIcon;
    private ScTabIconViewV2 tabFirst;
    private ScTabIconViewV2 tabSecond;
    private ScTabIconViewV2 tabThird;
    private ScTabIconViewV2 tabFourth;
    /**
     * Fallback package used when the intent carries none. It feeds platformCodeFor to pick the
     * initial tab.
     */
    private String lastPackage = "com.taobao.taobao";
    private int defaultPlat = 1;
    private Coupon coupon;
    /**
     * Copied onto the coupon card as mIsFirst.
     */
    private boolean isFirst;
    /**
     * Passed to TipViewController when the panel closes or pauses. It becomes true only when a
     * coupon card is shown; any tab, app-icon or speech-button tap resets it to false.
     */
    private boolean closeFloat = false;
    /**
     * Computed by updateAccessibilityFlag. The coupon branches need it to be true before they show
     * coupon cards.
     */
    private boolean isSupportedApp;
    /**
     * Last first-visible row seen per list. The scroll listeners compare against it so fadeView
     * runs only when the position changes, not on every scroll callback.
     */
    private int topScrollPos = 0;
    private int speechScrollPos = 0;
    /**
     * Platform whose recommendations are shown or loading. 0 means none yet; 1 to 4 match the tab
     * order and platformCodeFor codes. Tab taps compare against it to skip reloading the same
     * platform, and retry cards read it.
     */
    private int currentPlat = 0;
    private RelativeLayout mainInfoLayout;
    private List<SpeechCardModel> speechCards;
    private ListView speechList;
    private SpeechCardAdapter speechAdapter;
    /**
     * Text from the recognizer. asr.begin empties it, asr.partial overwrites it, and asr.finish
     * reads it.
     */
    private String recognizedText;
    /**
     * Set when the user picks a guide question. While it is true, onEvent turns listening off and
     * ignores recognizer events. The speech button resets it.
     */
    private boolean questionSelected;
    private String searchKeyword;

    private RelativeLayout diffusionLayout;
    private ImageView diffusionRing1;
    private ImageView diffusionRing2;
    private ImageView diffusionRing3;
    private TextView promptText;
    private ImageView muteIcon;
    /**
     * Toggled by the mute icon. When set, the speak paths skip audio and report completion to
     * their listener straight away, so chained steps still run.
     */
    private boolean muted;
    private RelativeLayout speechLayout;
    private EventManager eventManager;
    private Vibrator vibrator;
    /**
     * Guards the first-run greeting so it plays once per entry into speech mode. Entering speech
     * mode and onGuideAnswered both reset it.
     */
    private boolean greetingPlayed;
    /**
     * The delayed guide-question fetch scheduled by askGuideQuestion, kept so the speech button
     * can remove it from the handler.
     */
    private Runnable pendingQueryTask;
    /**
     * Counts finished or failed replies to the first-run try-it prompt. Recognition restarts
     * automatically only when the count reaches exactly 3; only the callbacks in onGuideAnswered
     * change it.
     */
    private int answeredCount;
    public List<SpeechCardListRes.SpeechCardModel> cardItems;
    /**
     * Response from the last non-display radio request, serialized into the type 3 card by
     * addRadioCard.
     */
    private GetBoutiqueRadioResponse radioResponse;
    /**
     * Stops the fallback card from being added twice in one visit. onPause clears it, so the card
     * can appear again on the next visit.
     */
    private boolean fallbackShown;

    /**
     * The latest speech-list slide-out. Cancelling an ObjectAnimator still delivers onAnimationEnd
     * to its listeners, so the list reset and the callback of a cancelled slide still run.
     */
    ObjectAnimator slideAnimator;
    /**
     * At most one running fade per view. fadeView removes and cancels the previous entry before it
     * starts a new one.
     */
    private final Map<View, ObjectAnimator> fadeAnimators = new HashMap<>();
    /**
     * Null until initTts runs, and set back to null by releaseSpeech. Several speak paths check it
     * before use.
     */
    protected SpeechSynthesizer ttsEngine;
    /**
     * Despite its name, this gates the repeating ring animation posted by startVibrateLoop; the
     * vibrator itself fires only once per start.
     */
    boolean vibrating;

    /**
     * One callback shared by every loadPlatformRecommendations request. Overlapping loads all
     * append through it, and its retry cards read currentPlat at the moment the response arrives.
     */
    private org.xutils.common.Callback.CommonCallback<String> requestCallback = new SimpleCallback<String>() {
        @Override
        public void onSuccess(String response) {
            handleResponse(response);
        }

        public void handleResponse(String response) {
            // Runs before any check, so every outcome (data, empty, error) removes the loading or
            // retry placeholder first.
            removeTransientCards();
            // The body is URL-decoded and then RSA-decrypted with the key from the backend.key
            // system property, or the built-in default when that property is unset. An empty
            // result means decoding or decryption produced nothing.
            String result = RsaUtil.decrypt(NetWork.decodeUtf8(response), System.getProperty("backend.key",
                    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCcMKxkfRQFOu4VlCaoFjpmkp9SwEwCpGwPUhvLKdYmgVyTd2PkEYz7L3Tos2ILOKTNToLVWg2hAk8Xj2p6moTP59IDsrty1ujwfXti/ZuuiC/GwkwueyqhPdLenxOWhiq5fQayPL85R7ht0LyvFY3z69hJnKx/MbDt4UR8EFzWgwIDAQAB"));
            AppLog.debug("aaaaaa brandCate : " + result);
            if (TextUtils.isEmpty(result)) {
                showRetryCard(currentPlat);
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                // A response whose code is not 200 adds nothing. Because the placeholders were
                // already removed, the feed simply loses its loading card.
                if (jsonObject.optInt("code") == 200) {
                    JSONObject jsonData = jsonObject.optJSONObject("data");
                    if (jsonData == null) {
                        return;
                    }
                    String plat = jsonData.optString("plat");
                    ShortcutCardModel model = new ShortcutCardModel();
                    model.type = 1;
                    // The card type is 7 when the plat field equals either of the two listed
                    // names, and 1 otherwise. The raw data object is stored as JSON for the
                    // adapter to render.
                    if ("小米".equals(plat) || "网易".equals(plat)) {
                        model.type = 7;
                    }
                    model.jsonObject = jsonData.toString();
                    cards.add(model);
                    cardAdapter.setList(cards);
                    cardAdapter.notifyDataSetChanged();
                    scrollCardsToEnd();
                    // The fallback card is added only when copy_open is false, access_open is
                    // false, xposed_open and xposed_first are not both true, and it has not been
                    // shown this visit. copy_open defaults to true, so a store without that key
                    // never shows it.
                    boolean isCopyOpen = ConfigStore.getBoolean("copy_open", true);
                    boolean isAccessOpen = ConfigStore.getBoolean("access_open", false);
                    boolean isXposedOpen = ConfigStore.getBoolean("xposed_open", false);
                    boolean isXposedFirst = ConfigStore.getBoolean("xposed_first", false);
                    if (isCopyOpen || isAccessOpen || (isXposedOpen && isXposedFirst) || fallbackShown) {
                        // skip fallback
                    } else {
                        showFallbackCards();
                        scrollCardsToEnd();
                    }
                }
            } catch (Exception e) {
                // Malformed JSON, or any other failure while building the card, falls back to a
                // retry card for the current platform.
                e.printStackTrace();
                showRetryCard(currentPlat);
                scrollCardsToEnd();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // A transport failure shows the same retry card as an empty body.
            showRetryCard(currentPlat);
            scrollCardsToEnd();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shortcut_v2);
        StatusBarUtils.setStatusBar(this, (ViewGroup) getWindow().getDecorView(), true, R.color.trans);
        // The extras may be absent. coupon can then be null, and the branches that use it check
        // for that first.
        coupon = (Coupon) getIntent().getSerializableExtra("coupon");
        isFirst = getIntent().getBooleanExtra("isFirst", false);
        searchKeyword = getIntent().getStringExtra("searchStr");
        AppLog.debug("shortcut searchStr" + searchKeyword);
        AppLog.debug("shortcut mIsFirst" + isFirst);

        String pkg = getIntent().getStringExtra("mlastpkg");
        if(TextUtils.isEmpty(pkg)) {
            lastPackage = "com.taobao.taobao";
        } else {
            lastPackage = pkg;
        }
        // Receives the raw extra, not lastPackage, so a missing package still counts as supported.
        updateAccessibilityFlag(pkg);

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // initViews starts the one-second tab animation whose end callback adds cards.
        // initSpeechList creates cards synchronously right after, so the list exists before that
        // callback can run.
        initViews();
        initSpeechList();
    }

    /**
     * Picks the coupon price line in priority order: the ulanprice text (state 2), then the
     * commission computed by CouponUtils with a floor of 0.01 (state 3), then a fixed no-coupon
     * message (state 4). For example, a computed 0.004 prints as "0.01", and 1.5 prints as "1.5".
     */
    private void showCouponPrice() {
        if(!TextUtils.isEmpty(coupon.ulanprice)){
            addLoadingTextCard(coupon.ulanprice, 2);
        }else if(!TextUtils.isEmpty(coupon.commission)) {
            float price = CouponUtils.calculateCommission(AccessFitUtils.formatString2Float(coupon.commission));
            addLoadingTextCard(price < 0.01f ? 0.01f + "" : price + "", 3);
        } else {
            addLoadingTextCard("暂时无券，先看看商品情报吧~", 4);
        }
    }

    /**
     * isSupportedApp is false only when the accessibility service is enabled and pkg is non-empty
     * and not one of the five listed packages. A disabled service, an empty pkg or a listed
     * package all give true.
     */
    private void updateAccessibilityFlag(String pkg) {
        if (!AccessibilityUtils.isAccessibilityServiceEnabled(this)
                || TextUtils.isEmpty(pkg) || "com.taobao.taobao".equals(pkg) ||
                "com.tmall.wireless".equals(pkg) ||
                "com.taobao.htao.android".equals(pkg) ||
                "com.taobao.litetao".equals(pkg) ||
                "com.jingdong.app.mall".equals(pkg)) {
            isSupportedApp = true;
        } else {
            isSupportedApp = false;
        }
    }

    private void initViews() {
        mainInfoLayout = findViewById(R.id.shortcut_info_ll);
        cardList = findViewById(R.id.shortcut_lv);
        closeButton = findViewById(R.id.shortcut_close);
        closeButton.setOnClickListener(this);
        speechButton = findViewById(R.id.shortcut_speech);
        speechButton.setOnClickListener(this);
        appIcon = findViewById(R.id.ac_sc_app);
        tabFirst = findViewById(R.id.ac_sc_first);
        tabSecond = findViewById(R.id.ac_sc_second);
        tabThird = findViewById(R.id.ac_sc_third);
        tabFourth = findViewById(R.id.ac_sc_fourth);

        tabFirst.setIcon(R.drawable.sc_platform_taobao);
        tabSecond.setIcon(R.drawable.sc_platform_jd);
        tabThird.setIcon(R.drawable.sc_platform_youpin);
        tabFourth.setIcon(R.drawable.sc_platform_yanxuan);

        appIcon.setOnClickListener(this);
        tabFirst.setOnClickListener(this);
        tabSecond.setOnClickListener(this);
        tabThird.setOnClickListener(this);
        tabFourth.setOnClickListener(this);

        int[] screenSize = DensityUtils.getScreenSize(this);
        LinearLayout tabsLayout = findViewById(R.id.ac_sc_tab_ll);
        // The tab strip slides in from half the screen width to 0 over one second. On a screen
        // 1080 px wide it starts at 540.
        ObjectAnimator animator =
                ObjectAnimator.ofFloat(tabsLayout, "translationX", screenSize[0] / 2, 0.0f)
                        .setDuration(1000);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // platformCodeFor returns "1" for unlisted packages, so any unknown source app
                // lands on the first tab.
                int plat = Integer.valueOf(platformCodeFor(lastPackage));
                highlightTab(plat);
                // A loading card is added only when the platform changes. On first launch
                // currentPlat is 0, so one is always added.
                if (plat != currentPlat) {
                    addLoadingCard();
                }
                // One second later exactly one source fills the feed. A coupon with an item id
                // from a supported app comes first, then a search keyword, then the platform
                // recommendations. The platform branch also needs the platform to differ from
                // currentPlat.
                cardHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (coupon != null && isSupportedApp &&
                                !TextUtils.isEmpty(coupon.getItemId())) {
                            closeFloat = true;
                            showCouponPrice();
                            addCouponCard();
                        } else if (!TextUtils.isEmpty(searchKeyword)) {
                            addLoadingTextCard(searchKeyword, 1);
                            addLoadingCard();
                            loadBoutiqueRadio(searchKeyword, false);
                        } else if (plat != currentPlat) {
                            // currentPlat is set before the request, so a retry card built by
                            // requestCallback retries this platform.
                            currentPlat = plat;
                            loadPlatformRecommendations(plat);
                        }
                    }
                }, 1000);
            }
        });
        animator.start();
        final ImageView topMask = findViewById(R.id.shortcut_top_mask);
        cardList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                AppLog.debug("topMask : " + firstVisibleItem);
                // Row 0 is the empty header view, so the top mask is shown whenever any row below
                // the header is first visible.
                if (topScrollPos != firstVisibleItem) {
                    topScrollPos = firstVisibleItem;
                    fadeView(topMask, firstVisibleItem != 0);
                }
            }
        });

        diffusionLayout = findViewById(R.id.shortcut_diffusion_rl);
        diffusionRing1 = findViewById(R.id.shortcut_diffusion_01);
        diffusionRing2 = findViewById(R.id.shortcut_diffusion_02);
        diffusionRing3 = findViewById(R.id.shortcut_diffusion_03);
        promptText = findViewById(R.id.shortcut_pls_speak);
        muteIcon = findViewById(R.id.shortcut_speech_mute_iv);
        muteIcon.setOnClickListener(this);
        speechLayout = findViewById(R.id.shortcut_speech_ll);
        // The empty header takes list position 0. This shifts every card's list position by one,
        // which scrollListToEnd relies on.
        View view = LinearLayout.inflate(this, R.layout.layout_sc_empty_view, null);
        cardList.addHeaderView(view);

        speechList = findViewById(R.id.shortcut_speech_lv);
        final ImageView topSpeedMask = findViewById(R.id.shortcut_speech_top_mask);
        speechList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                AppLog.debug("topSpeedMask : " + firstVisibleItem);
                if (speechScrollPos != firstVisibleItem) {
                    speechScrollPos = firstVisibleItem;
                    fadeView(topSpeedMask, firstVisibleItem != 0);
                }
            }
        });
    }

    /**
     * Animates only when the visibility actually changes, or when a cancelled fade left the view
     * partly faded. Hiding sets GONE after the 500 ms fade;
     * showing sets VISIBLE first so the fade-in can be seen.
     */
    private void fadeView(final View v, boolean showOrHide) {
        // Built on every call but started only on the hide path. It always runs from alpha 1 to 0,
        // whatever the current alpha is.
        ObjectAnimator maskAnim = ObjectAnimator.ofFloat(v, "alpha", 1.0f, 0.0f).setDuration(500);
        // The old fade loses its listeners before it is cancelled. Otherwise cancelling an
        // interrupted hide would still fire its end listener and set the view GONE after a show
        // had begun.
        ObjectAnimator running = fadeAnimators.remove(v);
        if (running != null) {
            running.removeAllListeners();
            running.cancel();
        }
        if (!showOrHide) {
            if (v.getVisibility() != View.GONE) {
                maskAnim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        v.setVisibility(View.GONE);
                    }
                });
                fadeAnimators.put(v, maskAnim);
                maskAnim.start();
            }
        } else if (v.getVisibility() != View.VISIBLE || v.getAlpha() < 1.0f) {
            // A fade-in resumes from the current alpha if the view is visible. For example, after
            // a hide cancelled at alpha 0.4 it fades from 0.4 to 1; from GONE or INVISIBLE it
            // starts at 0.
            float from = v.getVisibility() == View.VISIBLE ? v.getAlpha() : 0.0f;
            v.setVisibility(View.VISIBLE);
            ObjectAnimator showAnim = ObjectAnimator.ofFloat(v, "alpha", from, 1.0f).setDuration(500);
            fadeAnimators.put(v, showAnim);
            showAnim.start();
        }
    }

    /**
     * Creates both lists and their adapters. The speech list is seeded with one type 5 prompt
     * card, the same card addSpeechPrompt restores after every reset.
     */
    private void initSpeechList() {
        cards = new ArrayList<>();
        cardAdapter = new ShortcutCardAdapter(this, cards, cardList);
        cardList.setAdapter(cardAdapter);

        speechCards = new ArrayList<>();
        SpeechCardModel model = new SpeechCardModel();
        model.type = 5;
        speechCards.add(model);

        speechAdapter = new SpeechCardAdapter(this, speechCards, speechList);
        speechAdapter.setCardClickListener(new SpeechCardAdapter.OnCardClickListener() {
            @Override
            public void onClick(final GuideQuestionModel question, int backType) {
                // Clicks are ignored until the first-run introduction has finished
                // (isAfterSpeekFirst), unless sound is muted. They are also ignored when the card
                // carries no question.
                if((question == null) ||
                        !(ConfigStore.getBoolean("isAfterSpeekFirst", false) || muted))
                    return;

                // backType 2 picks a guide question. Speech stops, the list slides out, and the
                // question is asked when the slide ends. questionSelected is set at once, so
                // recognizer events that arrive during the slide switch listening off.
                if(backType == 2){
                    if (ttsEngine != null)
                        ttsEngine.stop();
                    animateSpeechListOut(new AnimEndCallback() {
                        @Override
                        public void onAnimEnd() {
                            askQuestionSelected(question.name, question);
                        }
                    });
                    questionSelected = true;
                } else if (backType == 3) {
                    if (question.errorType == 0) {
                        loadSpeechCards(null, question);
                    } else if (question.errorType == 1) {
                        askGuideQuestion(question.titile, question.name, false);
                    } else if (question.errorType == 3) {
                        requestAiReply(question.name);
                    }
                }
            }
        });
        speechAdapter.setMoreClickListener(this);
        speechList.setAdapter(speechAdapter);
    }

    /**
     * A retry card is dropped only when it is the last row. Unlike the other add helpers, this one
     * does not scroll.
     */
    private void addLoadingCard() {
        if (cards.size() != 0 && cards.get(cards.size() - 1).type == 9) {
            cards.remove(cards.size() - 1);
        }
        ShortcutCardModel model = new ShortcutCardModel();
        model.type = 0;
        cards.add(model);
        cardAdapter.setList(cards);
        cardAdapter.notifyDataSetChanged();
    }

    /**
     * The coupon is serialized with Gson into a type 4 card, together with isFirst and
     * isSupportedApp. A non-empty title then starts a radio lookup in display mode, whose result
     * arrives later as a type 6 card.
     */
    private void addCouponCard() {
        removeTransientCards();
        ShortcutCardModel model = new ShortcutCardModel();
        model.type = 4;
        model.jsonObject = new Gson().toJson(coupon);
        model.mIsFirst = isFirst;
        model.mIsInTaobaoOrTmall = isSupportedApp;
        cards.add(model);
        cardAdapter.setList(cards);
        cardAdapter.notifyDataSetChanged();
        scrollCardsToEnd();
        if (!TextUtils.isEmpty(coupon.getTitle())) {
            loadBoutiqueRadio(coupon.getTitle(), true);
        }
    }

    /**
     * From the callers, state 1 carries a search keyword, 2 the ulanprice text, 3 a computed
     * commission and 4 a fixed message. Placeholders are removed first, so the text card replaces
     * any loading card.
     */
    private void addLoadingTextCard(String text, int state) {
        removeTransientCards();
        ShortcutCardModel model = new ShortcutCardModel();
        model.type = 5;
        model.loadingBefore = text;
        model.loadingState = state;
        cards.add(model);
        cardAdapter.setList(cards);
        cardAdapter.notifyDataSetChanged();
        scrollCardsToEnd();
    }

    private void addRadioCard() {
        removeTransientCards();
        ShortcutCardModel model = new ShortcutCardModel();
        model.type = 3;
        model.jsonObject = new Gson().toJson(radioResponse);
        // Reads the package from the current intent, which onNewIntent does not replace, so this
        // is the package from the launching intent.
        model.lastpkg =  getIntent().getStringExtra("mlastpkg");
        cards.add(model);
        cardAdapter.setList(cards);
        cardAdapter.notifyDataSetChanged();
        scrollCardsToEnd();
    }

    /**
     * Posts the platform code. The response and any failure are handled by requestCallback.
     */
    private void loadPlatformRecommendations(int plat) {
        ScMainParams params = new ScMainParams(ApiHelper.INDEX_DATA_BY_PLAT_URL);
        params.plat = plat;
        x.http().post(params, requestCallback);
    }

    /**
     * Strips every loading (0) and retry (9) card. The i-- after each removal keeps the loop on
     * the element that shifted into slot i, so [0, 9, 1] becomes [1].
     */
    private void removeTransientCards() {
        if (cards != null && cards.size() > 0) {
            for (int i = 0; i < cards.size(); i++) {
                ShortcutCardModel model = cards.get(i);
                if (model.type == 0 || model.type == 9) {
                    cards.remove(model);
                    i--;
                }
            }
        }
    }

    /**
     * Marks the fallback as shown, then attaches a new adapter built on the same cards list
     * instead of notifying the current one.
     */
    private void showFallbackCards() {
        fallbackShown = true;
        ShortcutCardModel model = new ShortcutCardModel();
        model.type = 2;
        cards.add(model);
        cardAdapter = new ShortcutCardAdapter(this, cards, cardList);
        cardList.setAdapter(cardAdapter);
    }

    /**
     * Each call installs a new retry listener that captures plat. A tap sets currentPlat to that
     * platform and reloads it one second later through cardHandler.
     */
    private void showRetryCard(final int plat) {
        removeTransientCards();
        ShortcutCardModel model = new ShortcutCardModel();
        model.type = 9;
        cards.add(model);
        cardAdapter.setList(cards);
        cardAdapter.notifyDataSetChanged();
        cardAdapter.setRetryListener(new ShortcutCardAdapter.OnRetryListener() {
            @Override
            public void onClick() {
                currentPlat = plat;
                cardHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadPlatformRecommendations(plat);
                    }
                }, 1000);
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Mute flips the flag and the icon. Stereo volume is changed only if an engine exists;
        // later speech also checks muted before speaking.
        if (id == R.id.shortcut_speech_mute_iv) {
            muted = !muted;
            muteIcon.setBackgroundResource(muted ? R.drawable.video_guide_voice_white_mute_selector : R.drawable.video_guide_voice_white_selector);
            if(ttsEngine != null) {
                if(muted) {
                    ttsEngine.setStereoVolume(0, 0);
                } else {
                    ttsEngine.setStereoVolume(1,1);
                }
            }
        }else  if (id == R.id.shortcut_close) {
            // In speech mode, close returns to the feed instead of finishing. The speech list is
            // reset to its single prompt, and releaseSpeech stops recognition, synthesis and every
            // task on handler.
            if (isSpeechMode()) {
                setSpeechMode(false);

                diffusionLayout.setVisibility(View.GONE);

                speechCards.clear();
                addSpeechPrompt();

                releaseSpeech();

                closeButton.setImageResource(R.drawable.btn_sc_close_selector);
                return;
            }
            // Outside speech mode, close hands closeFloat to the floating tip controller and then
            // finishes.
            TipViewController.getInstance().setCloseFloat(closeFloat);
            finish();
            return;
        } else if (id == R.id.ac_sc_app) {
            // The app icon opens the companion app and clears closeFloat.
            closeFloat = false;
            MobclickAgent.onEvent(this, "widget_icon", "shihui");
            ApiHelper.launchApp(this, "com.shihui.ai");
            return;
        } else if (id == R.id.ac_sc_first) {
            closeFloat = false;
            MobclickAgent.onEvent(this, "widget_icon", "tb");
            // Tapping the current tab does nothing. Otherwise the tab is highlighted, a loading
            // card is added, and currentPlat is set at once, so more taps during the one-second
            // delay are ignored. The next three tabs follow the same pattern with codes 2 to 4.
            if (currentPlat != 1) {
                highlightTab(1);
                addLoadingCard();
                currentPlat = 1;
                cardHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadPlatformRecommendations(1);
                    }
                }, 1000);
            }
        } else if (id == R.id.ac_sc_second) {
            closeFloat = false;
            MobclickAgent.onEvent(this, "widget_icon", "jd");
            if (currentPlat != 2) {
                highlightTab(2);
                addLoadingCard();
                currentPlat = 2;
                cardHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadPlatformRecommendations(2);
                    }
                }, 1000);
            }
        } else if (id == R.id.ac_sc_third) {
            closeFloat = false;
            MobclickAgent.onEvent(this, "widget_icon", "yp");
            if (currentPlat != 3) {
                highlightTab(3);
                addLoadingCard();
                currentPlat = 3;
                cardHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadPlatformRecommendations(3);
                    }
                }, 1000);
            }
        } else if (id == R.id.ac_sc_fourth) {
            closeFloat = false;
            MobclickAgent.onEvent(this, "widget_icon", "yx");
            if (currentPlat != 4) {
                highlightTab(4);
                addLoadingCard();
                currentPlat = 4;
                cardHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadPlatformRecommendations(4);
                    }
                }, 1000);
            }
        } else if (id == R.id.shortcut_speech) {
            closeFloat = false;
            // Entering speech mode swaps the close icon to a back icon and allows the greeting to
            // play again.
            if (!isSpeechMode()) {
                setSpeechMode(true);
                closeButton.setImageResource(R.drawable.sc_voice_back_selector);
                greetingPlayed = false;
            }
            // isBaiduSpeekFirst defaults to true, and onGuideAnswered sets it false. Until then
            // the button plays the greeting and loads type "1" questions; afterwards it starts
            // listening and loads type "2" questions.
            if (!ConfigStore.getBoolean("isBaiduSpeekFirst", true)) {
                // A missing guide_millis defaults to now and so counts as today. gudetimes is
                // reset to 1 only when the last type "2" fetch happened on an earlier day.
                if (!DateUtils.isToday(ConfigStore.getLong("guide_millis", System.currentTimeMillis()))) {
                    ConfigStore.put("gudetimes", 1);
                }

                questionSelected = false;

                // Releasing first tears down any previous engine and listener before new ones are
                // created. It also clears the handler, so no earlier delayed task on it survives.
                releaseSpeech();
                initTts();
                initSpeechRecognizer();

                // Recognition starts before the list slides out, so the user can speak while the
                // previous content animates away.
                startSpeechRecognition();
                if (slideAnimator != null)
                    slideAnimator.cancel();
                handler.removeCallbacks(pendingQueryTask);
                // The prompt and the type "2" guide fetch wait for the slide to finish.
                animateSpeechListOut(new AnimEndCallback() {
                    @Override
                    public void onAnimEnd() {
                        askGuideQuestion("你可以问我这些问题。", "2", false);
                    }
                });
            } else if (!greetingPlayed) {
                initTts();
                greetingPlayed = true;
                speak("初次见面！关于购物的问题，都可以问~", 0, true);
                askGuideQuestion("比如，下面这些问题。", "1", true);
            }
            return;
        }
        // Only the mute icon and the four tabs reach this line; the other buttons return early.
        scrollCardsToEnd();
    }

    /**
     * The visibility of the speech layout is the only record of the mode. Speech output and
     * recognizer events check it before acting.
     */
    private boolean isSpeechMode() {
        return speechLayout.getVisibility() == View.VISIBLE;
    }

    private void setSpeechMode(boolean enabled) {
        speechLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
        mainInfoLayout.setVisibility(enabled ? View.GONE : View.VISIBLE);
    }

    /**
     * Passes items.size() as the target. In cardList that is the last card's row, because the
     * header occupies position 0.
     */
    private void scrollListToEnd(final ListView list, final List items) {
        if (list == null || items.size() <= 0)
            return;
        list.requestLayout();
        smoothScrollRetry(list, items.size(), 2);
    }

    private void scrollCardsToEnd() {
        scrollListToEnd(cardList, cards);
    }

    // keeps scrolling until the position is reached, giving up after a few tries
    private void smoothScrollRetry(final ListView list, final int position, final int times) {
        // Called first with times 2 from scrollListToEnd, so it makes at most 8 scroll attempts
        // 100 ms apart. It stops early once the target row is first visible.
        if (list.getFirstVisiblePosition() == position)
            return;
        else if (times < 10) {
            int nextTimes = times + 1;
            list.smoothScrollToPositionFromTop(position, 0, 800);
            list.postDelayed(new Runnable() {
                @Override
                public void run() {
                    smoothScrollRetry(list, position, nextTimes);
                }
            }, 100);
        }
    }

    /**
     * Clears all four tabs and then selects one. Any code outside 1 to 4 leaves none selected.
     */
    private void highlightTab(int tab) {
        tabFirst.setIconSelect(false);
        tabSecond.setIconSelect(false);
        tabThird.setIconSelect(false);
        tabFourth.setIconSelect(false);
        if (tab == 1) {
            tabFirst.setIconSelect(true);
        } else if (tab == 2) {
            tabSecond.setIconSelect(true);
        } else if (tab == 3) {
            tabThird.setIconSelect(true);
        } else if (tab == 4) {
            tabFourth.setIconSelect(true);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the default close transition with a fade.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Handles relaunches while the panel is open. Unlike onCreate there is no tab animation or
     * one-second wait before the branch is chosen. The coupon branch needs only a coupon from a
     * supported app, with no item-id check, and the feed is cleared in each branch before new
     * cards go in.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppLog.debug("newIntent");
        if (intent != null) {
            coupon = (Coupon) intent.getSerializableExtra("coupon");
            isFirst = intent.getBooleanExtra("isFirst", false);
            String pkg = intent.getStringExtra("mlastpkg");
            if(TextUtils.isEmpty(pkg)) {
                lastPackage = "com.taobao.taobao";
            } else {
                lastPackage = pkg;
            }
            updateAccessibilityFlag(pkg);
            searchKeyword = intent.getStringExtra("searchStr");
            if (coupon != null && isSupportedApp) {
                cards.clear();
                closeFloat = true;
                showCouponPrice();
                addCouponCard();
            } else if (!TextUtils.isEmpty(searchKeyword)) {
                cards.clear();
                addLoadingTextCard(searchKeyword, 1);
                scrollCardsToEnd();
                addLoadingCard();
                loadBoutiqueRadio(searchKeyword, false);
            } else {
                final int plat = Integer.valueOf(platformCodeFor(lastPackage));
                highlightTab(plat);
                // The platform branch highlights the tab either way, but clears and reloads only
                // when the platform changes, so relaunching from the same app keeps the current
                // feed.
                if (currentPlat != plat) {
                    cards.clear();
                    addLoadingCard();
                    currentPlat = plat;
                    cardHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadPlatformRecommendations(plat);
                        }
                    }, 1000);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While the panel is paused, the floating tip view comes back with the latest closeFloat
        // value. fallbackShown is reset here so the next visit may add the fallback card again.
        TipViewController.getInstance().setCloseFloat(closeFloat);
        TipViewController.getInstance().showView();
        fallbackShown = false;
        ClipAgent.isShowingShortcutAc(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the panel as showing and hides the floating tip view while it is in front.
        ClipAgent.isShowingShortcutAc(true);
        TipViewController.getInstance().removeView();
    }

    private void initSpeechRecognizer() {
        // Each call creates a new "asr" manager and registers this activity for its events.
        // releaseSpeech unregisters the previous one beforehand on the speech-button path.
        eventManager = EventManagerFactory.create(this, "asr");
        eventManager.registerListener(this);
    }

    private void startSpeechRecognition() {
        // Any speech in progress is stopped first, so the synthesizer's voice is not picked up as
        // input.
        stopSpeech();
        Map<String, Object> permit = new LinkedHashMap();
        permit.put("accept-audio-volume", true);
        // The start parameters are the JSON object {"accept-audio-volume":true}.
        String param = new JSONObject(permit).toString();
        eventManager.send("asr.start", param, null, 0, 0);

        setListening(true);
    }

    /**
     * Shows the rings and starts their loop while listening, and stops the loop otherwise. The
     * loop ends on its next tick, once vibrating is false.
     */
    private void setListening(boolean listening) {
        diffusionLayout.setVisibility(listening ? View.VISIBLE : View.GONE);
        if (listening) {
            animateDiffusion();
            startVibrateLoop();
        } else
            stopVibrate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // releaseSpeech clears handler. cardHandler is cleared separately so pending platform
        // loads do not run after the activity is gone.
        releaseSpeech();
        cardHandler.removeCallbacksAndMessages(null);
        stopVibrate();
        if (vibrator != null)
            vibrator.cancel();
    }

    private void stopSpeech() {
        if (ttsEngine != null)
            ttsEngine.stop();
    }

    /**
     * Appends the type 5 prompt card. Every speech-list reset ends with this call, so the list
     * never stays empty.
     */
    private void addSpeechPrompt() {
        SpeechCardModel model = new SpeechCardModel();
        model.type = 5;
        speechCards.add(model);
        speechAdapter.setList(speechCards);
        speechAdapter.notifyDataSetChanged();
    }

    /**
     * Slides the speech list up by its measured height over one second. When the slide ends, the
     * list jumps back at once, is reset to the single prompt, and then runs the callback. With a
     * height of 600, it moves 0 to -600, then a zero-length animation takes it from 600 back to 0.
     */
    private void animateSpeechListOut(final AnimEndCallback callback) {
        slideAnimator = ObjectAnimator.ofFloat(speechList, "translationY", 0.0f,
                -speechList.getMeasuredHeight()).setDuration(1000);
        slideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ObjectAnimator.ofFloat(speechList, "translationY",
                        speechList.getMeasuredHeight(), 0.0f).setDuration(0).start();
                speechCards.clear();
                addSpeechPrompt();
                if (callback != null)
                    callback.onAnimEnd();
            }
        });
        slideAnimator.start();
    }

    private void releaseSpeech() {
        try {
            // Clears every pending message on the shared handler, not just speech work. That
            // includes delayed card inserts, the pending guide query and the diffusion loop, but not
            // delayed platform loads, which use cardHandler. ttsEngine is set to null so later null
            // checks skip it.
            // eventManager stays set but unregistered.
            handler.removeCallbacksAndMessages(null);
            // The recognizer is cancelled before its listener is removed, so a session that is
            // still open is stopped.
            if (eventManager != null) {
                eventManager.send("asr.cancel", "{}", null, 0, 0);
                eventManager.unregisterListener(this);
            }
            if (ttsEngine != null) {
                // Any exception from the SDK is swallowed, so a close or destroy always completes.
                ttsEngine.stop();
                ttsEngine.release();
                ttsEngine = null;
            }
        } catch (Throwable e) {
        }
    }

    @Override
    public void onEvent(String name, String params, byte[] data, int arg3, int arg4) {
        // Any event outside speech mode, or after a question was picked, switches listening off
        // and is otherwise ignored.
        if (!isSpeechMode() || questionSelected) {
            setListening(false);
            return;
        }
        String logTxt = "name: " + name;
        // Partial results overwrite recognizedText. best_result is preferred; if it is empty, the
        // first uncertain word is used.
        if ("asr.partial".equals(name)) {
            if (!TextUtils.isEmpty(params)) {
                BaiduSpeechModel speech =
                        AppConfig.getGson().fromJson(params, BaiduSpeechModel.class);
                if (speech != null) {
                    if (!TextUtils.isEmpty(speech.best_result)) {
                        recognizedText = speech.best_result;
                    } else if (speech.origin_result != null && speech.origin_result.result.uncertain_word != null) {
                        recognizedText = speech.origin_result.result
                                .uncertain_word.get(0);
                    }
                }
            }
        } else if ("asr.finish".equals(name)) {
            AppLog.debug("aaaaashortcut : speech text : " + recognizedText);
            setListening(false);
            animateSpeechListOut(new AnimEndCallback() {
                @Override
                public void onAnimEnd() {
                    if (!TextUtils.isEmpty(recognizedText) && !questionSelected) {
                        askQuestionSelected(recognizedText, null);
                    } else if (NetTools.NET_TYPE.TYPE_NONE != NetTools.getNetType(ShortcutV2Activity.this)) {
                        speak("风有点大，我没听清…", 0, true);
                        askGuideQuestion("你可以问我这些问题", "2", false);
                    }
                }
            });
        } else if ("asr.begin".equals(name)) {
            // Clears text left over from the previous session, so a silent session does not resend
            // it.
            recognizedText = "";
        }
    }

    /**
     * Spaces in the query become "=" before UTF-8 encoding; for example "red shoe" is sent as
     * "red=shoe". isDisplay is true for the coupon path and false for the search path.
     */
    public void loadBoutiqueRadio(final String str, final boolean isDisplay) {
        BoutiqueGoodParams params = new BoutiqueGoodParams(ApiHelper.PRICE_RADIO_URL);
        params.str = NetWork.encodeUtf8(str.replaceAll(" ", "="));
        AppLog.debug("GetBoutiqueRadioResponse title " + str.replaceAll(" ", "="));
        x.http().post(params, new SimpleCallback<GetBoutiqueRadioResponse>() {
            @Override
            public void onSuccess(GetBoutiqueRadioResponse response) {
                handleResponse(response);
            }

            public void handleResponse(GetBoutiqueRadioResponse response) {
                AppLog.debug("GetBoutiqueRadioResponse url " + new Gson().toJson(response));
                // A code other than 200 still reaches showRadioResult in display mode, which then
                // checks the data. In search mode it is dropped.
                if(response.code != 200)
                {
                    if (isDisplay) {
                        showRadioResult(response);
                    }
                    return;
                }

                if (isDisplay) {
                    showRadioResult(response);
                } else {
                    radioResponse = response;
                    addRadioCard();
                }

            }

            @Override
            public void onError(Throwable t, boolean isOnCallback) {
                AppLog.debug("GetBoutiqueRadioResponse url " + Log.getStackTraceString(t));
                super.onError(t, isOnCallback);
                // In search mode a failed lookup switches to platform 1 and loads it at once, with
                // no loading card or delay.
                if (!isDisplay) {
                    highlightTab(1);
                    currentPlat = 1;
                    loadPlatformRecommendations(1);
                }
            }
        });
    }


    private void showRadioResult(final GetBoutiqueRadioResponse radioResponse) {
        // With no data, a fixed message and the empty-state recommendations appear only when the
        // coupon showed neither a price nor a commission. Otherwise nothing is added.
        if (radioResponse == null || radioResponse.data == null) {
            if (TextUtils.isEmpty(coupon.ulanprice) && TextUtils.isEmpty(coupon.commission)) {
                addLoadingTextCard("快来看看！下面这个识惠不错哦~", 4);
                loadEmptyRecommendations();
            }
            return;
        }
        // A loading card is shown first; one second later it is replaced by the type 6 card. The
        // post goes through handler, so releaseSpeech cancels it.
        addLoadingCard();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                removeTransientCards();
                ShortcutCardModel model = new ShortcutCardModel();
                model.type = 6;
                model.jsonObject = new Gson().toJson(radioResponse);
                model.lastpkg = getIntent().getStringExtra("mlastpkg");
                cards.add(model);
                cardAdapter.setList(cards);
                cardAdapter.notifyDataSetChanged();
                scrollCardsToEnd();
            }
        }, 1000);
    }

    /**
     * Returns the tab code as a string, and callers parse it with Integer.valueOf. Null, empty or
     * unlisted packages give "1", and so does the fifth package that updateAccessibilityFlag
     * accepts, which is absent from the switch.
     */
    public String platformCodeFor(String packageName) {
        String code = "1";
        if (!TextUtils.isEmpty(packageName)) {
            switch (packageName) {
                case "com.taobao.taobao":
                case "com.tmall.wireless":
                case "com.taobao.htao.android":
                    code = "1";
                    break;
                case "com.jingdong.app.mall":
                    code = "2";
                    break;
                case "com.xiaomi.youpin":
                    code = "3";
                    break;
                case "com.netease.yanxuan":
                    code = "4";
                    break;
            }
        }
        return code;
    }

    private void loadEmptyRecommendations() {
        EmptyRecommonParams params = new EmptyRecommonParams(ApiHelper.CARD_RECOMMEND_URL);
        // The platform comes from the launching intent's package, not from currentPlat.
        params.plat = platformCodeFor(getIntent().getStringExtra("mlastpkg"));
        x.http().post(params, new SimpleCallback<EmptyRecommonResponse>() {
            @Override
            public void onSuccess(EmptyRecommonResponse response) {
                handleResponse(response);
            }

            public void handleResponse(final EmptyRecommonResponse response) {

                AppLog.debug("EmptyRecommonResponse " + new Gson().toJson(response));
                // A code other than 200 adds nothing. Success shows a loading card and, one second
                // later through handler, the type 8 card.
                if(response.getCode() != 200) {
                    return;
                }

                addLoadingCard();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        removeTransientCards();
                        ShortcutCardModel model = new ShortcutCardModel();
                        model.type = 8;
                        model.jsonObject = new Gson().toJson(response);
                        cards.add(model);
                        cardAdapter.setList(cards);
                        cardAdapter.notifyDataSetChanged();
                        scrollCardsToEnd();
                    }
                }, 1000);
            }

            @Override
            public void onError(Throwable t, boolean isOnCallback) {
                AppLog.debug("EmptyRecommonResponse " + t.getStackTrace());
                super.onError(t, isOnCallback);
            }
        });
    }

    public void openLogin() {
        Intent intent = new Intent(this, PhoneLoginActivity.class);
        // Request code 69 is the one onActivityResult matches.
        startActivityForResult(intent, 69);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Login counts as done when a non-empty user_id is stored; resultCode is not checked.
        if (requestCode == 69 && ConfigStore.getString("user_id", "").length() > 0) {
            Toast.makeText(getApplicationContext(), "登录成功 ", Toast.LENGTH_LONG).show();
            cardAdapter.refreshLogin();
        }
    }

    /**
     * Stores the serialized price history on every coupon (type 4) card. The adapter is not
     * notified here.
     */
    public void updatePriceHistory(HisPriceResponse priceResponse) {
        if (cards != null && cards.size() > 0) {
            for (int j = 0; j < cards.size(); j++) {
                if (cards.get(j).type == 4){
                    cards.get(j).jsonHistoryPrice = AppConfig.getGson().toJson(priceResponse);
                }
            }
        }
    }

    //--------------------------------------------------------------------------------TTS

    private void initTts() {
        // Reuses the SDK's shared synthesizer instance. The app id and keys come from manifest
        // meta-data, audio plays on the ring stream with speed and pitch 6, and synthesis runs in
        // online mode.
        ttsEngine = SpeechSynthesizer.getInstance();
        ttsEngine.setContext(this);
        int appId = NetTools.getMetaDataInt(this, "com.baidu.speech.APP_ID");
        String appKey = NetTools.getMetaDataString(this, "com.baidu.speech.API_KEY");
        String secretKey = NetTools.getMetaDataString(this, "com.baidu.speech.SECRET_KEY");
        ttsEngine.setAppId(String.valueOf(appId));
        ttsEngine.setApiKey(appKey, secretKey);
        ttsEngine.setAudioStreamType(AudioManager.STREAM_RING);
        ttsEngine.setParam(SpeechSynthesizer.PARAM_SPEED, "6");
        ttsEngine.setParam(SpeechSynthesizer.PARAM_PITCH, "6");
        ttsEngine.initTts(TtsMode.ONLINE);
    }

    /**
     * The three overloads all end in speakAndShow. They differ only in whether a listener is
     * attached and whether audio may play.
     */
    private void speak(String text, long delayTime, boolean showCard) {
        speak(text, delayTime, showCard, null);
    }

    private void speak(final String text, final long delayTime, final boolean showCard, final boolean speak) {
        speakAndShow(text, delayTime, showCard, null, speak);
    }

    private void speak(final String text, final long delayTime, final boolean showCard,
                       final SpeechSynthesizerListener listener) {
        speakAndShow(text, delayTime, showCard, listener, true);
    }

    public void speakAndShow(final String text, final long delayTime, final boolean showCard,
                             final SpeechSynthesizerListener listener, final boolean speak) {
        // Checks the mode when called, not when the delayed task runs. The work runs on handler
        // after delayTime, so releaseSpeech can cancel speech that has not yet started.
        if (!isSpeechMode())
            return;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // With showCard, a type 1 text card is added and the list scrolled. Audio plays
                // only if not muted and speak is true; otherwise the listener, if any, hears
                // onSpeechFinish at once so chained steps go on.
                if (showCard) {
                    SpeechCardModel model = new SpeechCardModel();
                    model.type = 1;
                    model.jsonObject = text;
                    speechCards.add(model);
                    speechAdapter.setList(speechCards);
                    speechAdapter.notifyDataSetChanged();
                    if (ttsEngine != null)
                        ttsEngine.setSpeechSynthesizerListener(listener);
                    if (!muted && speak)
                        ttsEngine.speak(text);
                    else if (listener != null)
                        listener.onSpeechFinish(text);
                    scrollListToEnd(speechList, speechCards);
                } else {

                    if (ttsEngine != null) {
                        ttsEngine.setSpeechSynthesizerListener(listener);
                    }
                    if (!muted && speak)
                        ttsEngine.speak(text);
                    else if (listener != null)
                        listener.onSpeechFinish(text);
                }
            }
        }, delayTime);
    }


    /**
     * Runs at once, not through handler. It adds a type 6 refresh card and speaks a line built
     * from the refresh function name. When muted, it reports completion straight away with an
     * empty string.
     */
    private void speakRefreshPrompt(SpeechSynthesizerListener listener) {
        if (!isSpeechMode())
            return;
        SpeechCardModel model = new SpeechCardModel();
        model.type = 6;
        speechCards.add(model);
        speechAdapter.setList(speechCards);
        speechAdapter.notifyDataSetChanged();
        if (ttsEngine != null)
            ttsEngine.setSpeechSynthesizerListener(listener);
        if (!muted)
            ttsEngine.speak("正在帮主人找相关「" + getString(R.string.function_name_refresh) + "」");
        else if (listener != null)
            listener.onSpeechFinish("");
        scrollListToEnd(speechList, speechCards);
    }

    public void showAiReply(String installedApp) {
        // Empty text, such as the null keyword from a guide-question click, sends no request.
        if (!TextUtils.isEmpty(installedApp)) {
            requestAiReply(installedApp);
        }
    }

    private void requestAiReply(final String str) {
        AiParams params = new AiParams("http://ai.shortcut-helper.example/api.php/ai/msg");
        params.setUuid(DeviceIdHelper.getInstance(this).getUuid());
        params.setCode(str);
        // GET carrying the device uuid and the text. Success clears error cards and speaks the
        // reply as a card; failure adds an error card with errorType 3 so a tap can resend the
        // same text.
        x.http().get(params, new SimpleCallback<AiResponse>() {
            @Override
            public void onSuccess(AiResponse response) {
                handleResponse(response);
            }

            public void handleResponse(AiResponse response) {
                removeQuestionCards();
                if (response != null) {
                    response.isState();
                    String msg = response.getMsg();
                    speak(msg, 0, true);
                }
            }

            @Override
            public void onError(Throwable t, boolean isOnCallback) {
                addErrorCard(str, 3, "");
            }
        });
    }

    private void askGuideQuestion(final String text, final String type, final boolean showError) {
        // speak is false, so the text is never voiced. showError only decides whether the text
        // appears as a card.
        speak(text, 0, showError, false);
        pendingQueryTask = new Runnable() {
            @Override
            public void run() {
                loadGuideQuestions(type, text);
            }
        };
        // The guide fetch waits one second. It is kept in pendingQueryTask so the speech button
        // can remove it, and releaseSpeech also clears it.
        handler.postDelayed(pendingQueryTask, 1000);
    }

    private void loadGuideQuestions(final String type, final String text) {
        GuideQuestionListParams params = new GuideQuestionListParams(ApiHelper.GUIDE_URL);
        // times sends how many type "2" fetches have been made today, counted in gudetimes;
        // initial is the guide type.
        params.times = ConfigStore.getInt("gudetimes", 1);
        params.initial = type;
        x.http().post(params, new SimpleCallback<GuideQuestionListRes>() {
            @Override
            public void onSuccess(GuideQuestionListRes response) {
                handleResponse(response);
            }

            public void handleResponse(GuideQuestionListRes response) {
                AppLog.debug("GuideQuestionListParams onSuccess " + AppConfig.getGson().toJson(response));
                // On success, error cards are replaced by a type 2 card holding the question list
                // and the prompt text. For type "2", gudetimes is incremented (for example, 1
                // becomes 2) and the fetch time is saved for the daily reset.
                if (response.getCode() == 200 && response.data != null) {
                    removeQuestionCards();
                    SpeechCardModel model = new SpeechCardModel();
                    model.type = 2;
                    model.tagCardList = response.data.list;
                    model.jsonObject = text;
                    speechCards.add(model);
                    speechAdapter.setList(speechCards);
                    speechAdapter.notifyDataSetChanged();
                    scrollListToEnd(speechList, speechCards);
                    onGuideAnswered(type);
                    if ("2".equals(type)) {
                        ConfigStore.put("gudetimes", ConfigStore.getInt("gudetimes", 1) + 1);
                        ConfigStore.put("guide_millis", System.currentTimeMillis());
                        return;
                    }
                    return;
                }
                // A code other than 200 or missing data ends in the same type 1 error card as a
                // transport failure. The card stores type and text so a tap can repeat the fetch.
                addErrorCard(type, 1, text);
            }

            @Override
            public void onError(Throwable t, boolean isOnCallback) {
                super.onError(t, isOnCallback);
                addErrorCard(type, 1, text);
            }
        });
    }

    private void onGuideAnswered(String currentType) {
        // Clears the first-run flag, so the next speech-button tap takes the listening path.
        ConfigStore.put("isBaiduSpeekFirst", false);
        greetingPlayed = false;
        // When muted, the introduction counts as finished at once, because no audio will play.
        if (muted)
            ConfigStore.put("isAfterSpeekFirst", true);

        // Only type "1" speaks the try-it prompt, one second later. Whether it finishes or fails,
        // the listener marks the introduction done and increments answeredCount; on the third time
        // it starts a new recognizer 100 ms later.
        if("1".equals(currentType)) {
            speak("快来试试吧！", 1000, true, new BaiduTtsListener() {
                @Override
                public void onSpeechFinish(String arg0) {
                    super.onSpeechFinish(arg0);
                    ConfigStore.put("isAfterSpeekFirst", true);
                    if (++answeredCount == 3) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                initSpeechRecognizer();
                                startSpeechRecognition();
                            }
                        }, 100);
                    }
                }

                @Override
                public void onError(String arg0, SpeechError arg1) {
                    ConfigStore.put("isAfterSpeekFirst", true);
                    if (++answeredCount == 3) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                initSpeechRecognizer();
                                startSpeechRecognition();
                            }
                        }, 100);
                    }
                    super.onError(arg0, arg1);
                }
            });
        }
    }

    private void addQuestionCard(final String str, final int type, final String str2,
                                 final GuideQuestionModel question) {
        // If the last card is already an error card, the list is only refreshed and the new error
        // is not added.
        if (speechCards != null && speechCards.size() > 0 && speechCards.get(speechCards.size() - 1).type == 3) {
            speechAdapter.notifyDataSetChanged();
        } else {
            SpeechCardModel model = new SpeechCardModel();
            model.type = 3;
            model.question = str;
            model.errorType = type;
            model.jsonObject = str2;
            if (question != null) {
                model.question_id = question.id;
                model.question_type = question.type;
            }
            speechCards.add(model);
            speechAdapter.notifyDataSetChanged();
            scrollListToEnd(speechList, speechCards);
        }
    }

    private void addErrorCard(String text, int type, String str2) {
        addQuestionCard(text, type, str2, null);
    }

    private void addDefaultErrorCard(String text) {
        addErrorCard(text, 0, "");
    }

    /**
     * The user's text is added as a type 0 card. The refresh prompt follows, and the answer cards
     * load once that prompt finishes or fails, so the request never waits on audio that cannot
     * play.
     */
    private void askQuestionSelected(final String text, final GuideQuestionModel question) {
        SpeechCardModel model = new SpeechCardModel();
        model.type = 0;
        model.jsonObject = text;
        speechCards.add(model);
        speechAdapter.setList(speechCards);
        speechAdapter.notifyDataSetChanged();
        scrollListToEnd(speechList, speechCards);
        speakRefreshPrompt(new BaiduTtsListener() {
            @Override
            public void onSpeechFinish(String arg0) {
                loadSpeechCards(text, question);
            }

            @Override
            public void onError(String arg0, SpeechError arg1) {
                loadSpeechCards(text, question);
                super.onError(arg0, arg1);
            }
        });
    }

    /**
     * Removes type 6 refresh cards left by speakRefreshPrompt once results arrive or fail.
     */
    private void removeRefreshCards() {
        if (speechCards != null && speechCards.size() > 0) {
            for (int i = 0; i < speechCards.size(); i++) {
                SpeechCardModel model = speechCards.get(i);
                if (model.type == 6) {
                    speechCards.remove(model);
                }
            }
        }
    }

    private void removeQuestionCards() {
        if (speechCards != null && speechCards.size() > 0) {
            for (int j = 0; j < speechCards.size(); j++) {
                SpeechCardModel model = speechCards.get(j);
                if (model.type == 3) {
                    speechCards.remove(model);
                }
            }
        }
    }


    public void loadSpeechCards(final String str, final GuideQuestionModel question) {
        CommonRebateParams params ;
        // A question with an id goes to the select-guide endpoint with its type and id. Anything
        // else, including spoken text, is sent as a keyword to the voice-help endpoint.
        if(question != null && !TextUtils.isEmpty(question.id ))
        {
            params = new SpeechSelectGuideParams(ApiHelper.SELECT_GUIDE_URL);
            ((SpeechSelectGuideParams)params).type = question.type;
            ((SpeechSelectGuideParams)params).question_id = question.id;
        }
        else
        {
            params = new SpeechCardListParams(ApiHelper.VOICE_HELP_URL);
            ((SpeechCardListParams)params).keyword = str;
        }

        x.http().post(params, new SimpleCallback<SpeechCardListRes>() {
            @Override
            public void onSuccess(SpeechCardListRes response) {
                handleResponse(response);
            }

            public void handleResponse(final SpeechCardListRes response) {
                removeRefreshCards();
                removeQuestionCards();
                AppLog.debug("loadSpeakResult onSuccess " + AppConfig.getGson().toJson(response));
                // On a 200 response with data, the prompt is spoken at once and any card list
                // appears two seconds later as page 1. When there is neither, the AI endpoint is
                // asked with the same text, and so is any response other than 200.
                if (response.getCode() == 200 && response.data != null) {
                    if (!TextUtils.isEmpty(response.data.prompt)) {
                        speak(response.data.prompt, 0, true);
                    }
                    if (response.data.list != null && response.data.list.size() > 0) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                addCardListItem(new Pair<Integer, List<SpeechCardListRes.SpeechCardModel>>(Integer.valueOf(1), response.data.list), false);
                            }
                        }, 2000);
                    }

                    if (TextUtils.isEmpty(response.data.prompt)
                            && (response.data.list == null || response.data.list.size() <= 0)) {
                        showAiReply(str);
                    }
                } else {
                    showAiReply(str);
                }
            }

            @Override
            public void onError(Throwable t, boolean isOnCallback) {
                // Failure adds an errorType 0 card carrying the question, so the retry click can
                // resend the same guide request.
                removeRefreshCards();
                addQuestionCard(str, 0, "", question);
                super.onError(t, isOnCallback);
            }
        });
    }

    /**
     * Adds a type 4 card holding a (page, full list) pair. allLoaded hides its more button, and
     * the adapter is told to scroll to the bottom when it redraws.
     */
    private void addCardListItem(Pair<Integer, List<SpeechCardListRes.SpeechCardModel>> cardListItems, boolean allLoaded) {
        SpeechCardModel model = new SpeechCardModel();
        model.type = 4;
        model.cardList = cardListItems;
        model.isHideMore = allLoaded;
        speechCards.add(model);
        speechAdapter.setNeedScrollToBottom(true);
        speechAdapter.notifyDataSetChanged();
        scrollListToEnd(speechList, speechCards);
    }

    @Override
    public void onMoreClick(int type, Pair<Integer, List<SpeechCardListRes.SpeechCardModel>> cardListItems) {
        // Only more-clicks of type 0 open another page.
        if (type == 0) {
            showNextCardPage(cardListItems);
        }
    }

    private void showNextCardPage(Pair<Integer, List<SpeechCardListRes.SpeechCardModel>> cardListItems) {
        // Pages run from 1 to 5. The more button on the last card is hidden and the next page is
        // appended; page 5 has its own more button hidden. For example, page 1 adds page 2, page 4
        // adds a final page 5, and a click on page 5 adds nothing.
        if (speechCards != null && speechCards.size() > 0 && cardListItems.first.intValue() <= 4) {
            speechCards.get(speechCards.size() - 1).isHideMore = true;
            if (cardListItems.first.intValue() + 1 == 5) {
                addCardListItem(new Pair<Integer, List<SpeechCardListRes.SpeechCardModel>>(Integer.valueOf(cardListItems.first.intValue() + 1), cardListItems.second), true);
            } else {
                addCardListItem(new Pair<Integer, List<SpeechCardListRes.SpeechCardModel>>(Integer.valueOf(cardListItems.first.intValue() + 1), cardListItems.second), false);
            }
        }
    }

    /**
     * Vibrates once for 300 ms; a vibrator failure is only logged. The posted task then calls
     * animateDiffusion at once and every 1200 ms until vibrating is false or handler is cleared.
     */
    private void startVibrateLoop() {
        try {
            vibrator.vibrate(300);
        } catch (Exception e) {
            e.printStackTrace();
        }
        vibrating = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (vibrating) {
                    animateDiffusion();
                    handler.postDelayed(this, 1200);
                }
            }
        });
    }

    private void stopVibrate() {
        vibrating = false;
    }

    /**
     * Lets animateSpeechListOut run the caller's next step after the list reset.
     */
    interface AnimEndCallback {
        void onAnimEnd();
    }

    private void animateDiffusion() {
        // Eleven scale keyframes rise from 0.6 to 1.1 and fall back to 0.6. Every ring animator
        // takes 1200 ms, the same period as the repeat loop, so pulses run back to back.
        float[] scale = new float[] {0.6f, 0.7f, 0.8f, 0.9f, 1.0f, 1.1f, 1.0f, 0.9f, 0.8f, 0.7f, 0.6f};
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator
                ring1ScaleXAnimator = ObjectAnimator.ofFloat(diffusionRing1, "scaleX",
                scale).setDuration(1200);
        ObjectAnimator
                ring1ScaleYAnimator = ObjectAnimator.ofFloat(diffusionRing1, "scaleY",
                scale).setDuration(1200);
        ObjectAnimator
                ring2ScaleXAnimator = ObjectAnimator.ofFloat(diffusionRing2, "scaleX",
                scale).setDuration(1200);
        ObjectAnimator
                ring2ScaleYAnimator = ObjectAnimator.ofFloat(diffusionRing2, "scaleY",
                scale).setDuration(1200);
        ObjectAnimator
                ring3ScaleXAnimator = ObjectAnimator.ofFloat(diffusionRing3, "scaleX",
                scale).setDuration(1200);
        ObjectAnimator
                ring3ScaleYAnimator = ObjectAnimator.ofFloat(diffusionRing3, "scaleY",
                scale).setDuration(1200);
        set.setInterpolator(new DecelerateInterpolator());
        // All six animators start together, so the three rings pulse in step under one decelerate
        // interpolator.
        set.play(ring1ScaleXAnimator).with(ring1ScaleYAnimator).with(ring2ScaleXAnimator).
                with(ring2ScaleYAnimator).with(ring3ScaleXAnimator).with(ring3ScaleYAnimator);
        set.start();
    }
}
