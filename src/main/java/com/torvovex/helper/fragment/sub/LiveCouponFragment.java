/*
 * Runs a chat-style coupon assistant screen in which the user's typed text and button taps become
 * saved outgoing bubbles, and server replies become incoming text, coupon, coupon-list, strategy
 * and command cards. Each card is inserted through RedPacketDao and appended to one list backed by
 * LiveCouponAdapter. Typed text is routed in a fixed order: a link goes to a coupon lookup through
 * a loaded clip library, a coupon word or surprise word goes to its endpoint once a user is logged
 * in, and anything else goes to a goods search that falls back to a free-form AI reply. History is
 * read from the same DAO ten rows at a time, and further pages are prepended on pull-to-refresh.
 * Replies are staged through one Handler with 400 to 1000 ms delays, and many callbacks read the
 * shared keyword, coupon and strategy fields when they run, not when their request was sent.
 */
package com.torvovex.helper.fragment.sub;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garnotia.coupon.lib.utils.AccessFitUtils;
import com.common.cliplib.AbstractClip;
import com.common.cliplib.network.data.Coupon;
import com.common.cliplib.network.http.DLJar2SuccCallBack;
import com.common.cliplib.network.http.SimpleCallback;
import com.common.cliplib.util.AppUtils;
import com.common.cliplib.util.ClipLoader;
import com.common.cliplib.util.ClipboardUtil;
import com.common.cliplib.util.DeviceIdHelper;
import com.common.cliplib.util.FileUtils;
import com.common.cliplib.util.TipViewController;
import com.shihui.ai.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.torvovex.helper.TorvoVexApp;
import com.torvovex.helper.activity.ElevenCouponActivity;
import com.torvovex.helper.activity.PhoneLoginActivity;
import com.torvovex.helper.adapter.LiveCouponAdapter;
import com.torvovex.helper.db.LiveCouponInfo;
import com.torvovex.helper.db.RedPacketDao;
import com.torvovex.helper.fragment.BaseFragment;
import com.torvovex.helper.listener.ActionListener;
import com.torvovex.helper.listener.ChatPresenter;
import com.torvovex.helper.network.data.CouponModel;
import com.torvovex.helper.network.data.LiveCouponModel;
import com.torvovex.helper.network.data.StrategyModel;
import com.torvovex.helper.network.http.AiAskGreetParams;
import com.torvovex.helper.network.http.AiAskGreetResponse;
import com.torvovex.helper.network.http.AiFindCommandParams;
import com.torvovex.helper.network.http.AiFindCommandResponse;
import com.torvovex.helper.network.http.AiFindGoodsParams;
import com.torvovex.helper.network.http.AiFindGoodsResponse;
import com.torvovex.helper.network.http.AiParams;
import com.torvovex.helper.network.http.AiResponse;
import com.torvovex.helper.network.http.CouponWordListResponse;
import com.torvovex.helper.network.http.CouponWordParams;
import com.torvovex.helper.network.http.CouponWordResponse;
import com.torvovex.helper.network.http.HisPriceParams;
import com.torvovex.helper.network.http.HisPriceResponse;
import com.torvovex.helper.network.http.SurpriseWordResponse;
import com.torvovex.helper.utils.ApiHelper;
import com.torvovex.helper.utils.AppConfig;
import com.torvovex.helper.utils.AppLog;
import com.torvovex.helper.utils.ConfigStore;
import com.torvovex.helper.utils.DateUtils;
import com.torvovex.helper.utils.NetTools;
import com.torvovex.helper.utils.ServerDataLoader;
import com.torvovex.helper.utils.ShareManager;
import com.torvovex.helper.utils.StatusBarUtils;
import com.torvovex.helper.view.PullToRefreshListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.x;

/**
 * It is its own click, item-action and pull-to-refresh listener, and it is handed to
 * ChatPresenter.attach in onResume and released by detach in onPause.
 */
public class LiveCouponFragment extends BaseFragment implements View.OnClickListener, LiveCouponAdapter.OnItemActionListener, ActionListener, PullToRefreshListView.RefreshListener {

    /**
     * True from onRefresh until a non-empty page has been merged, so finishLoading runs only for
     * refresh-triggered loads and never for the first load.
     */
    private boolean refreshing = false;
    public static final String keyLiveCoupon = "key_live_coupon";
    /**
     * Direction value for assistant bubbles; text the user types or taps is added with direction 1
     * instead.
     */
    private static final int directIncoming = 0;    //消息方向，收到的消息
    private PullToRefreshListView refreshListView;
    /**
     * Number of history pages already shown. The first load sets it to 1 and each prepended page
     * adds one; loadHistory multiplies it by pageSize to get the DAO offset.
     */
    private int pageIndex = 0;
    /**
     * Upper bound on pages, computed once in onActivityCreated as rows / 10 + 1; for 25 stored
     * rows it is 3.
     */
    private int pageCount = 0;
    /**
     * Row count captured at setup, the baseline loadHistory uses to skip rows inserted during this
     * session.
     */
    private int initialCount = 0;
    private static final int pageSize = 10;
    /**
     * Backing list for the adapter: appendMessage adds to its end and loadHistory puts an older
     * page in front. In loadHistory's first branch it is replaced outright by the first page
     * before any adapter exists.
     */
    private List<LiveCouponModel> messages = new ArrayList<>();
    private LiveCouponAdapter adapter;
    private boolean initialized = false;
    private ChatPresenter presenter;
    private TextView sendButton;
    private EditText inputEdit;
    private Activity activity;
    private View rootLayout;
    private boolean attached;

    private Handler handler = new Handler();
    /**
     * Last user keyword with a leading 找 removed, or empty after the find-goods button. Callbacks
     * read it when their response arrives, so a newer send changes what an older pending reply
     * uses.
     */
    private String keyword = "";
    /**
     * Surprise-word id and keyword stored just before the share prompt in showGuessRedPacket;
     * addMessage copies it into any message with contentType 2.
     */
    private android.support.v4.util.Pair<Integer, String> lastKeywordPair;
    /**
     * Coupons from the last random goods search. nextRandomCoupon steps through them with
     * randomCouponIndex, which is reset to 0 on each new result.
     */
    private List<CouponModel> randomCoupons;
    private int randomCouponIndex;
    /**
     * Results of the last keyword goods search. nextCouponWindow pages coupons three at a time
     * from couponWindowOffset and nextStrategy steps strategies from strategyIndex; both offsets
     * are reset when a new result arrives.
     */
    private List<CouponModel> coupons;
    private List<StrategyModel> strategys;
    private int strategyIndex;
    private int couponWindowOffset;

    public static LiveCouponFragment newInstance() {
        LiveCouponFragment fragment = new LiveCouponFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached for every later callback, including runnables posted to handler and HTTP
        // responses that arrive after this call.
        activity = getActivity();
        attached = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        attached = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Guarded because onCreateView reuses the same content view, so the presenter, view wiring
        // and first history page are set up once per fragment instance.
        if (!initialized) {
            initialized = true;
            presenter = new ChatPresenter();
            int count = (int) RedPacketDao.getInstance().count();
            initialCount = count;
            // With 20 stored rows this gives 3 pages. The third page reads from offset 20, finds
            // nothing, and loadHistory turns pull-to-refresh off.
            pageCount = (count / pageSize) + 1;
            initViews();
            loadHistory();
        }
    }

    private View contentView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        StatusBarUtils.setStatusBar(getActivity(), (ViewGroup) getActivity().getWindow().getDecorView(), true, R.color.white);
        // The view is inflated once and reused. If it still has a parent from an earlier creation
        // it is removed first, because an Android view can have only one parent.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.activity_live_coupon, container, false);
        }
        ViewGroup parent = (ViewGroup) contentView.getParent();
        if (parent != null) {
            parent.removeView(contentView);
        }
        return contentView;
    }

    private void initViews() {
        rootLayout = contentView.findViewById(R.id.live_coupon_root_lay);
        refreshListView = (PullToRefreshListView) contentView.findViewById(R.id.live_coupon_refresh_lv);

        // Only pull-to-refresh, which loads older history, is used here; load-more stays off and
        // onLoadMore does nothing.
        refreshListView.setLoadMoreEnabled(false);
        refreshListView.setPullToRefreshEnabled(true);
        refreshListView.setRefreshListener(this);
        inputEdit = (EditText) contentView.findViewById(R.id.live_coupon_edit);
        sendButton = (TextView) contentView.findViewById(R.id.live_coupon_send);
        contentView.findViewById(R.id.live_coupon_quan_btn).setOnClickListener(this);
        contentView.findViewById(R.id.live_coupon_find_good_btn).setOnClickListener(this);
        sendButton.setOnClickListener(this);

        // Any touch on the list hides the keyboard. Returning false leaves the touch to the list,
        // so scrolling and the refresh gesture still work.
        refreshListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftInput(refreshListView.getWindowToken());
                return false;
            }
        });
        // The see-all area opens ElevenCouponActivity from the cached activity.
        contentView.findViewById(R.id.live_coupon_see_all_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, ElevenCouponActivity.class));
            }
        });
    }

    @Override
    public void onRefresh() {
        // Marks the load as refresh-driven so loadHistory calls finishLoading once the page is
        // merged.
        refreshing = true;
        loadHistory();
    }

    @Override
    public void onLoadMore() {

    }

    private void loadHistory() {
        // The offset is pageIndex * pageSize plus the rows stored since setup, so page 0 is read at
        // start-up and each pull-to-refresh reads the next 10 rows. An empty page, including an empty table at
        // start-up, only disables pull-to-refresh and returns without creating the adapter.
        // appendMessage then creates it for the first message.
        int newRows = (int) RedPacketDao.getInstance().count() - initialCount;
        // Reads at most pageSize rows from the computed offset; with pageIndex 1 and 3 rows added
        // since setup, it reads 10 rows starting at offset 13.
        List<LiveCouponInfo> orders = RedPacketDao.getInstance().query(pageIndex * pageSize + newRows, pageSize);
        if (orders == null || orders.size() == 0) {
            refreshListView.setPullToRefreshEnabled(false);
            return;
        }
        List<LiveCouponModel> msgs = new ArrayList<>(orders.size());
        for (LiveCouponInfo info : orders) {
            msgs.add(RedPacketDao.toModel(info));
        }
        // The page is reversed in place before it is merged or shown, so the DAO's row order is
        // flipped on screen.
        reverseList(msgs);
        if (adapter == null) {//initial
            // The first page becomes the list itself; the adapter is built from it below, either
            // at once or in the staged two-row path.
            messages = msgs;
            // With exactly two rows the list appears in two steps: the first row alone after 100
            // ms, then the whole list after 500 ms. This branch also starts a random coupon search
            // and a type-1 red-envelope event request.
            if (messages.size() == 2) {//two messages first
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // subList is a view of the first row only. The 500 ms runnable depends on
                        // this 100 ms one having created the adapter before it calls setList.
                        adapter = new LiveCouponAdapter(activity,
                                messages.subList(0, 1));
                        refreshListView.setAdapter(adapter);
                    }
                }, 100);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setList(messages);
                        adapter.setOnItemActionListener(LiveCouponFragment.this);
                        adapter.notifyDataSetChanged();
                    }
                }, 500);
                requestGoodsSearch("", true);
                ApiHelper.requestEventRedEnvelope(1, 1003, "开启助手\n获得1个新人红包", null, "开启助手，获得1个新人红包", true);
            } else {
                adapter = new LiveCouponAdapter(activity,
                        messages);
                refreshListView.setAdapter(adapter);
            }
            // Moves to the newest row after the first page is shown.
            scrollToBottom();
            // Marks page 0 as shown, so the next refresh reads from offset pageSize plus any rows
            // added since setup.
            pageIndex = 1;
        } else {
            // The current rows are copied before messages is cleared, because the same list is
            // then refilled as the older page followed by the rows already shown.
            List<LiveCouponModel> currentMessages = new ArrayList<>();
            for (LiveCouponModel msg : messages) {
                currentMessages.add(msg);
            }
            messages.clear();
            messages.addAll(msgs);
            messages.addAll(currentMessages);
            adapter.setList(messages);
            adapter.setOnItemActionListener(this);
            adapter.notifyDataSetChanged();
            // Selects index msgs.size(), the row that was at the top before the prepend, so the
            // visible content does not jump; prepending 10 rows selects index 10.
            refreshListView.setSelection(msgs.size());
            if (refreshing) {
                refreshListView.finishLoading();
                refreshing = false;
            }
            pageIndex++;
        }
        // Turns refresh off once the counted pages have all been shown; with 5 stored rows
        // pageCount is 1, reached right after the first load.
        if (pageIndex >= pageCount) {
            refreshListView.setPullToRefreshEnabled(false);
            return;
        }
    }

    private void reverseList(List<LiveCouponModel> msgs) {
        if (msgs.size() > 0) {
            Collections.reverse(msgs);
        }
    }

    private void scrollToBottom() {
        // The layout request comes first and the selection is posted, so the selection runs after
        // the list has laid out the rows just added.
        refreshListView.requestLayout();
        refreshListView.post(new Runnable() {
            @Override
            public void run() {
                refreshListView.setSelection(refreshListView.getBottom());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.live_coupon_send:
                // Text is trimmed first; whitespace-only input shows the toast and nothing else
                // happens.
                String content = inputEdit.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(activity.getApplicationContext(), "请输入您的想法", Toast.LENGTH_SHORT).show();
                    break;
                }
                // The analytics event carries the full text, before the 找 prefix is removed.
                MobclickAgent.onEvent(activity, "chat", content);
                keyword = content;
                // Only the keyword loses the prefix: typing 找abc shows 找abc as the user bubble and
                // searches for abc.
                if (keyword.startsWith("找")) {
                    keyword = keyword.substring(1);
                }
                // The full text is saved as a user bubble (direction 1, type 0) before any lookup
                // starts, so every reply appears after it.
                inputEdit.setText("");
                addTextMessage(content, 1, 0);
                // A link anywhere in the text takes priority: the extracted title and link go to
                // searchCoupon, and neither word list is checked.
                if (!TextUtils.isEmpty(AppUtils.extractLink(keyword))) {
                    searchCoupon(AppUtils.extractTitle(keyword), AppUtils.extractLink(keyword));
                    break;
                }
                // Both word lists are checked on the device through ServerDataLoader. When a word
                // matches both lists, the coupon word wins in the branches below.
                final android.support.v4.util.Pair<Integer, String> pair = ServerDataLoader.findSurpriseWord(keyword);
                final boolean isCouponWord = ServerDataLoader.hasCouponWord(keyword);
                // pair.first > 0 is how a matched surprise word is recognised, here and in
                // couponWordCallback.
                if ((isCouponWord || pair.first > 0) && TextUtils.isEmpty(ConfigStore.getString("user_id", ""))) {
                    // With no stored user_id, a matched word only gets a login prompt, saved with
                    // contentType 3 after 500 ms; no lookup is made.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            String msg = isCouponWord ? "主人，先登录再发暗号，惊喜好券马上到！" : "主人，先登录再发暗号，红包马上到！";
                            addMessage(msg, directIncoming, 2, true, false, 3);
                        }
                    }, 500);
                } else if (isCouponWord) {
                    // A coupon word goes to the server after 500 ms, and couponWordCallback
                    // handles the reply, including its fallback to the surprise-word check.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            searchCouponWords(keyword);
                        }
                    }, 500);
                } else if (pair.first > 0) {
                    // A surprise word alone requests its red envelope; showGuessRedPacket adds its
                    // own 500 ms delay.
                    showGuessRedPacket(pair);
                } else {
                    // Plain text goes to the keyword goods search; goodsSearchCallback falls back
                    // to an AI reply when nothing is found.
                    searchGoods(keyword);
                }
                break;
            case R.id.live_coupon_quan_btn:
                // The user bubble appears at once and the reply 500 ms later. Without a network
                // only an unsaved error bubble appears; otherwise a tip is shown and
                // randomGoodsCallback handles the random coupon search.
                MobclickAgent.onEvent(activity, "chat_coupon");
                addTextMessage(activity.getString(R.string.ai_help_me_find_coupon), 1, 0);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (NetTools.isNetworkAvailable(activity)) {
                            addTextMessage(activity.getString(R.string.ai_find_coupon_tip), directIncoming, 2);
                            requestGoodsSearch("", true);
                        } else {
                            addMessage(activity.getString(R.string.ai_net_error), directIncoming, 2, false, false, 1);
                        }
                    }
                }, 500);
                break;
            case R.id.live_coupon_find_good_btn:
                MobclickAgent.onEvent(activity, "chat_goods");
                addTextMessage("帮我找好物", 1, 0);
                // Clears the keyword so that goodsSearchCallback's closing line, and any AI
                // fallback, take the empty-keyword path.
                keyword = "";
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addTextMessage(activity.getString(R.string.ai_finding_goods), directIncoming, 2);
                        searchGoods("");
                    }
                }, 500);
                break;

            default:
                break;
        }
    }

    /**
     * After 500 ms, requests the surprise red envelope, passing the word's id as the second
     * argument. Code 200 shows the word's reply text and, 500 ms later, a saved share prompt
     * (contentType 2) carrying the id and keyword. Any other code falls back to a goods search for
     * the current keyword.
     */
    private void showGuessRedPacket(final android.support.v4.util.Pair<Integer, String> pair) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ApiHelper.requestEventRedEnvelope(2, pair.first, "猜对暗号\n获得1个惊喜红包", new ApiHelper.ResultCallback() {
                    @Override
                    public void onResult(int code) {
                        if (code == 200) {
                            addTextMessage(pair.second, directIncoming, 2);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Set just before addMessage so that contentType 2 picks it
                                    // up; the keyword is read from the field at this moment, not
                                    // when the word was sent.
                                    lastKeywordPair = new android.support.v4.util.Pair<>(pair.first, keyword);
                                    addMessage(activity.getString(R.string.ai_ask_to_share_word), directIncoming, 2, true, false, 2);
                                }
                            }, 500);
                        } else {
                            searchGoods(keyword);
                        }
                    }

                    @Override
                    public void onResult(String msg) {
                    }
                }, "猜对暗号，获得1个惊喜红包", true);
            }
        }, 500);
    }

    /**
     * Handles an action tapped on a card. 2 reruns the goods search, 4 fetches a random coupon, 5
     * and 7 share the surprise or coupon word held in pair, and 6 opens login. 0, 1 and 3 page
     * through the last results after 500 ms, and any other value posts a runnable that does
     * nothing.
     */
    @Override
    public void onActionClick(final int actionType, final android.support.v4.util.Pair<Integer, String> pair) {
        if (actionType == 2) {
            searchGoods(keyword);
        } else if (actionType == 4) {
            if (NetTools.isNetworkAvailable(activity)) {
                addTextMessage(activity.getString(R.string.ai_find_coupon_tip), directIncoming, 2);
                requestGoodsSearch("", true);
            } else {
                addMessage(activity.getString(R.string.ai_net_error), directIncoming, 2, false, false, 1);
            }
        } else if (actionType == 5) {
            // pair is the keywordPair stored on the card, with the word in second and its id in
            // first. A word that pickSurpriseWord no longer finds shares nothing.
            if (pair != null) {
                MobclickAgent.onEvent(activity, "sup_share");
                AppLog.debug("shareKeywordPair", pair.toString());
                String word = pair.second;
                final int pairId = pair.first;
                SurpriseWordResponse.SurpWord pickWord = ServerDataLoader.pickSurpriseWord(word);
                if (pickWord != null) {
                    String title = pickWord.name;
                    // The share subtitle is the word's begin and end times, each formatted
                    // yyyy/MM/dd and joined with a hyphen.
                    String timesStamp = DateUtils.format(pickWord.getBegin_time(), "yyyy/MM/dd") + "-" + DateUtils.format(pickWord.getEnd_time(), "yyyy/MM/dd");
                    android.support.v4.util.Pair<String, String> shaerPair = new android.support.v4.util.Pair<>(title, timesStamp);

                    // The share callback's success flag is not read, so the type-4 red-envelope
                    // request follows any share result. Code 200 picks the reply that mentions a
                    // gift, and any other code the plain thank-you.
                    new ShareManager(activity).shareByPair(shaerPair, new ShareManager.ShareResultCallback() {
                        @Override
                        public void onShareResult(boolean success, SHARE_MEDIA share_media) {
                            ApiHelper.requestEventRedEnvelope(4, pairId, "分享成功\n获得1个分享红包", new ApiHelper.ResultCallback() {
                                @Override
                                public void onResult(int code) {
                                    MobclickAgent.onEvent(activity, "sup_sharedone");
                                    if (code == 200) {
                                        addTextMessage("谢谢主人的分享，给您一个爱的包包❤哦~", directIncoming, 2);
                                    } else {
                                        addTextMessage("谢谢主人的分享，爱您喲~", directIncoming, 2);
                                    }
                                }

                                @Override
                                public void onResult(String msg) {

                                }
                            }, "分享成功，获得1个分享红包", true);
                        }
                    });
                }
            }
        } else if (actionType == 6) {
            // Request code 69 is the value onActivityResult compares against. A user who is
            // already logged in gets a toast instead.
            if (TextUtils.isEmpty(ConfigStore.getString("user_id", ""))) {
                MobclickAgent.onEvent(activity, "login_click", "supredbag");
                startActivityForResult(new Intent(activity, PhoneLoginActivity.class), 69);
            } else {
                Toast.makeText(activity.getApplicationContext(), "主人，您已登录啦，给我发送暗号领取红包吧！", Toast.LENGTH_LONG).show();
            }
        } else if (actionType == 7) {
            // Coupon-word sharing requests no red envelope; every share result gets the same
            // thank-you bubble.
            if (pair != null) {
                AppLog.debug("shareKeywordPair", pair.toString());
                String word = pair.second;
                CouponWordListResponse.CouponWord couponWord = ServerDataLoader.pickCouponWord(word);
                if (couponWord != null) {
                    String title = couponWord.title;
                    String timesStamp = DateUtils.format(couponWord.getBegin_time(), "yyyy/MM/dd") + "-" + DateUtils.format(couponWord.getEnd_time(), "yyyy/MM/dd");
                    android.support.v4.util.Pair<String, String> shaerPair = new android.support.v4.util.Pair<>(title, timesStamp);
                    new ShareManager(activity).shareByPair(shaerPair, new ShareManager.ShareResultCallback() {
                        @Override
                        public void onShareResult(boolean success, SHARE_MEDIA share_media) {
                            addTextMessage("谢谢主人的分享，爱您喲~", directIncoming, 2);
                        }
                    });
                }
            }
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 0 shows the next three coupons, 1 the next strategy, and 3 the next random
                    // coupon, but only when a random list with at least one entry exists.
                    if (actionType == 0) {
                        sendCouponList();
                    } else if (actionType == 1) {
                        sendStrategyMessage();
                    } else if (actionType == 3 && randomCoupons != null && randomCoupons.size() != 0) {
                        CouponModel model = nextRandomCoupon();
                        final Coupon coupon = convertToCoupon(model);
                        sendCouponMessage(coupon, false, true);
                    }
                }
            }, 500);
        }
    }

    /**
     * Same as addMessage with contentType 0, so no keyword pair is attached.
     */
    private void addMessageBasic(String content, int direction, int type, boolean needSave, boolean isWelcome) {
        addMessage(content, direction, type, needSave, isWelcome, 0);
    }

    /**
     * Builds a message stamped with the current time, stores needSave in isHideMore and isWelcome
     * in isNewMsg, and inserts it through RedPacketDao only when needSave is true, before
     * appending it on screen.
     */
    private void addMessage(String content, int direction, int type, boolean needSave, boolean isWelcome, int ctype) {
        LiveCouponModel msg = new LiveCouponModel();
        msg.setContent(content);
        msg.setDirect(direction);
        msg.setCreateTime(System.currentTimeMillis());
        msg.setMsgtype(type);
        msg.isHideMore = needSave;
        msg.isNewMsg = isWelcome;
        msg.contentType = ctype;
        // contentType 2 attaches lastKeywordPair and 4 attaches a new pair of -2 and the current
        // keyword; other types attach no pair.
        if (ctype == 2) {
            msg.keywordPair = lastKeywordPair;
        } else if (ctype == 4) {
            msg.keywordPair = new android.support.v4.util.Pair<Integer, String>(-2, keyword);
        }
        if (needSave) {
            saveMessage(msg);
        }
        appendMessage(msg);
    }

    /**
     * Saved, not marked as welcome, and contentType 0; the usual path for assistant and user text.
     */
    private void addTextMessage(String content, int direction, int type) {
        addMessageBasic(content, direction, type, true, false);
    }

    /**
     * Like addTextMessage, but the isWelcome flag is passed through to isNewMsg.
     */
    private void addMessageNew(String content, int direction, int type, boolean isWelcome) {
        addMessageBasic(content, direction, type, true, isWelcome);
    }

    /**
     * Persists without showing; callers still append the message separately.
     */
    private void saveMessage(LiveCouponModel msg) {
        LiveCouponInfo info = RedPacketDao.toInfo(msg);
        RedPacketDao.getInstance().insert(info);
    }

    /**
     * Handles free-form AI replies: the reply text is saved and shown, and a null response adds
     * nothing. A transport error shows an unsaved network-error bubble instead.
     */
    private Callback.CommonCallback<AiResponse> chatCallback = new SimpleCallback<AiResponse>(){
        private void handleResponse(AiResponse response){
            if (response != null) {
                boolean status = response.isState();
                String message = response.getMsg();
                if (status) {
                    addTextMessage(message, directIncoming, 2);
                } else {
                    addMessageNew(message, directIncoming, 2, false);
                }
            }
        }
    @Override
    public void onSuccess(AiResponse result) {
        handleResponse(result);
    }
        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            addMessage(activity.getString(R.string.ai_net_error), directIncoming, 2, false, false, 0);
        }
    };


    /**
     * GET request carrying the device uuid and the text, answered through chatCallback.
     */
    private void requestAiReply(String content) {
        AiParams params = new AiParams("http://ai.backend.example/api.php/ai/msg");
        params.setUuid(DeviceIdHelper.getInstance(activity).getUuid());
        params.setCode(content);
        x.http().get(params, chatCallback);
    }

    /**
     * Creates the adapter over messages on first use, which covers an empty history, then adds to
     * the end, rebinds list and listener, refreshes and scrolls. It writes nothing to the DAO;
     * callers that persist a message do so before calling it.
     */
    private void appendMessage(LiveCouponModel msg) {
        if (adapter == null) {
            adapter = new LiveCouponAdapter(activity,
                    messages);
            refreshListView.setAdapter(adapter);
        }
        messages.add(msg);
        adapter.setList(messages);
        adapter.setOnItemActionListener(LiveCouponFragment.this);
        adapter.notifyDataSetChanged();
        scrollToBottom();
    }


    /**
     * Static, so one loaded clip is shared by every instance of this fragment for the life of the
     * process; it stays null until the first link search loads it.
     */
    private static AbstractClip clip;

    /**
     * Receives the result of a link lookup. A result with a long URL becomes either a no-coupon
     * reply or a found reply followed by a saved coupon card with a price check.
     */
    private TipViewController.ChangeOverCallback tipCallback = new TipViewController.ChangeOverCallback() {
        @Override
        public void onSuccess(final Coupon coupon, boolean b) {
            if (coupon != null && !TextUtils.isEmpty(coupon.getLongurl())) {
                // A converted link with neither a coupon amount nor a commission counts as no
                // coupon found.
                if (TextUtils.isEmpty(coupon.ulanprice) && TextUtils.isEmpty(coupon.commission)) {
                    addTextMessage(activity.getString(R.string.ai_no_find_coupon), directIncoming, 2);
                } else {
                    addTextMessage(activity.getString(R.string.ai_tell_find_coupon), directIncoming, 2);
                    // The coupon card follows the found bubble after 400 ms, saved, and with the
                    // price-history rating.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendCouponMessage(coupon, true, true);
                        }
                    }, 400);
                }
            } else {
                addTextMessage(activity.getString(R.string.ai_no_find_coupon), directIncoming, 2);
            }
        }
    };

    /**
     * Looks up a coupon for a product link through TipViewController once the clip is available,
     * with the reply going to tipCallback. When both arguments are empty it returns at once.
     */
    private void searchCoupon(String keywords, final String link) {
        if (TextUtils.isEmpty(keywords) && TextUtils.isEmpty(link)) {
            return;
        }
        MobclickAgent.onEvent(activity, "chat_find");
        // An empty title falls back to the link. The clipboard path in onResume passes null, so
        // the announcement then shows the link itself.
        if (TextUtils.isEmpty(keywords)) {
            keywords = link;
        }
        String content = String.format(activity.getString(R.string.ai_ask_find_coupon), keywords);
        addTextMessage(content, directIncoming, 2);
        // Cleared because the delayed check in onResume() searches any URL it finds on the clipboard.
        // Without this the same link would be searched again on the next call.
        ClipboardUtil.copy(activity, "");
        // The clip is loaded from its file when the file exists, or downloaded first and loaded in
        // the success callback. If loading returns null, no lookup is made and no reply appears
        // beyond the announcement.
        if (clip == null) {
            if (FileUtils.exists(ClipLoader.getClipPath(activity))) {
                clip = ClipLoader.loadClip(activity);
                if (clip != null) {
                    TipViewController.getInstance(clip).loadingChangeForApp(link, TipViewController.APP_TYPE.TB, false, tipCallback);
                }
            } else {
                ClipLoader.download(activity, new DLJar2SuccCallBack() {
                    @Override
                    public void onDownloadSuccess(String s) {
                        clip = ClipLoader.loadClip(activity);
                        if (clip != null) {
                            TipViewController.getInstance(clip).loadingChangeForApp(link, TipViewController.APP_TYPE.TB, false, tipCallback);
                        }
                    }
                });
            }
        } else {
            TipViewController.getInstance(clip).loadingChangeForApp(link, TipViewController.APP_TYPE.TB, false, tipCallback);
        }
    }

    /**
     * Intent action that MessageReceiver accepts.
     */
    public static final String messageReceivedAction = "com.shihui.ai.MESSAGE_RECEIVED_ACTION";

    private static final DecimalFormat priceFormat = new DecimalFormat("0.00");

    /**
     * Rates the coupon's price against its price history and adds one saved bubble. Nothing
     * happens without an item id, and request errors are only logged.
     */
    private void showPriceComparison(final Coupon coupon) {
        if (coupon != null && !TextUtils.isEmpty(coupon.getItemId())) {
            HisPriceParams params = new HisPriceParams("http://api.pricing.example/api.php");
            params.setAction("itemPrice");
            params.id = coupon.getItemId();
            params.setUid(DeviceIdHelper.getInstance(activity).getUuid());
            x.http().post(params, new SimpleCallback<HisPriceResponse>(){
                private void handleResponse(HisPriceResponse response){
                    if (response != null && response.isSuccess()) {
                        if(response.data != null){
                            // The coupon's discount price replaces the server's current price when
                            // present, so the rating uses the price shown on the card.
                            if(!TextUtils.isEmpty(coupon.discountprice)) {
                                response.data.currentPrice =  AppUtils.toFloat(coupon.discountprice);
                            }
                            // actualPrice is the current price net of commission and coupon
                            // amount, computed by calculateNetPrice, and it is rated against the
                            // range from getPriceRange. Level 1, and any level outside 1 to 4,
                            // give fixed texts; levels 2 to 4 pick a text by whether a coupon and
                            // a commission are present.
                            float[] priceArray = ApiHelper.getPriceRange(response.data);
                            boolean hasCoupon = !TextUtils.isEmpty(coupon.ulanprice);
                            boolean hasCommission = !TextUtils.isEmpty(coupon.commission);
                            float actualPrice = ApiHelper.calculateNetPrice(response.data.getCurrentPrice(), coupon.commission, coupon.ulanprice);
                            int quotationLevel = ApiHelper.getPriceState(actualPrice, priceArray);
                            String quotationString = activity.getString(R.string.buy_index_not_cp_not_rb);
                            if(quotationLevel == 1){
                                quotationString = activity.getString(R.string.buy_index_has_cp_rb_01);
                            }else if(quotationLevel == 2){
                                if(hasCoupon && hasCommission){
                                    quotationString = String.format(activity.getString(R.string.sc_info_good_price_hascoupon_and_commission), actualPrice);
                                }else if(hasCommission){
                                    quotationString = String.format(activity.getString(R.string.sc_info_good_price_nocoupon_and_commssion), actualPrice);
                                }else{
                                    quotationString = activity.getString(R.string.sc_info_good_price_nocoupon_and_nocommssion);
                                }
                            }else if(quotationLevel == 3){
                                if(hasCoupon && hasCommission){
                                    quotationString = String.format(activity.getString(R.string.sc_info_best_price_hascoupon_and_commission_three), actualPrice);
                                }else if(hasCommission){
                                    quotationString = String.format(activity.getString(R.string.sc_info_best_price_nocoupon_and_commssion_three), actualPrice);
                                }else{
                                    quotationString = activity.getString(R.string.sc_info_best_price_nocoupon_and_nocommssion);
                                }
                            }else if(quotationLevel == 4){
                                if(hasCoupon && hasCommission){
                                    // Level 4 formats two values, the net price and the first
                                    // element of the price range, in that order.
                                    quotationString = String.format(activity.getString(R.string.sc_info_best_price_hascoupon_and_commission_four), actualPrice, priceArray[0]);
                                }else if(hasCommission){
                                    quotationString = String.format(activity.getString(R.string.sc_info_best_price_nocoupon_and_commssion_four), actualPrice, priceArray[0]);
                                }else{
                                    quotationString = activity.getString(R.string.sc_info_best_price_nocoupon_and_nocommssion);
                                }
                            }
                            // The rating text is wrapped in the bracket phrase and saved as a
                            // normal assistant bubble.
                            addTextMessage("这东东【" + quotationString + "】", directIncoming, 2);
                        }
                    }
                }
                @Override
                public void onSuccess(HisPriceResponse result) {
                    handleResponse(result);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    AppLog.warn(Log.getStackTraceString(ex));
                }
            });
        }
    }

    /**
     * Handles the coupon-word lookup. Code 200 with data shows a message and then the coupon card
     * with a share prompt; any other response continues the routing that onClick started.
     */
    private Callback.CommonCallback<CouponWordResponse> couponWordCallback = new SimpleCallback<CouponWordResponse>() {
        @Override
        public void onSuccess(CouponWordResponse result) {
            handleResponse(result);
        }

        protected void handleResponse(CouponWordResponse response) {
            if (response != null && response.code == 200 && response.data != null) {
                final CouponModel couponModel = response.data;
                // A per-keyword message from ServerDataLoader is preferred; the fixed text is used
                // when none is configured.
                String response2 = ServerDataLoader.findCouponMessage(keyword);
                String content = TextUtils.isEmpty(response2) ? "猜对暗号啦！给主人笔芯，惊喜好券马上到！" : response2;
                addTextMessage(content, directIncoming, 2);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Coupon coupon = convertToCoupon(couponModel);
                        // The card is saved without a price check, and the share prompt with
                        // contentType 4 follows in the same runnable, so it carries the pair of -2
                        // and the keyword.
                        sendCouponMessage(coupon, true, false);
                        addMessage(activity.getString(R.string.ai_ask_to_share_coupon), directIncoming, 2, true, false, 4);
                    }
                }, 500);
            } else {
                // A failed or non-200 lookup falls through to the surprise-word check and then the
                // goods search, the same order onClick uses after the coupon-word test.
                android.support.v4.util.Pair<Integer, String> pair = ServerDataLoader.findSurpriseWord(keyword);
                if (pair.first > 0) {
                    showGuessRedPacket(pair);
                } else {
                    searchGoods(keyword);
                }
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // Transport errors are only logged, so the user gets no reply bubble.
            AppLog.warn(Log.getStackTraceString(ex));
        }
    };

    /**
     * POST with the app prefix, the keyword and the stored user id; couponWordCallback handles the
     * reply.
     */
    private void searchCouponWords(String keywords) {
        CouponWordParams params = new CouponWordParams(ApiHelper.apiServerUrl + "coupon_word/getone");
        params.app_id = AppConfig.getApiPrefix();
        params.keyword = keywords;
        params.accid = ConfigStore.getString("user_id", "");
        x.http().post(params, couponWordCallback);
    }

    private void searchGoods(String content) {
        requestGoodsSearch(content, false);
    }

    /**
     * Handles a keyword or find-goods search. Results show a coupon list, a strategy card and a
     * closing line; no result falls back to an AI reply.
     */
    private Callback.CommonCallback<AiFindGoodsResponse> goodsSearchCallback = new SimpleCallback<AiFindGoodsResponse>() {
        @Override
        public void onSuccess(AiFindGoodsResponse result) {
            handleResponse(result);
        }

        protected void handleResponse(AiFindGoodsResponse response) {
            // 10000 is the success code for this endpoint. A bad or empty result, or a transport
            // error, sends the keyword to requestAiReply.
            if (response == null || response.code != 10000 || response.data == null) {
                requestAiReply(keyword);
            } else if (response.data.coupons.size() == 0 && response.data.strategys.size() == 0) {
                requestAiReply(keyword);
            } else {
                // New results replace the old ones and both paging offsets restart, so the first
                // window shown is coupons 0 to 2.
                coupons = response.data.coupons;
                strategys = response.data.strategys;
                strategyIndex = 0;
                couponWindowOffset = 0;
                sendCouponList();
                // sendStrategyMessage posts its card at 500 ms and returns true; the closing line
                // uses the same delay and, posted later on the same Handler, runs after it.
                // Without strategies the closing line waits 1000 ms.
                int delay = sendStrategyMessage() ? 500 : 1000;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // An empty keyword, from the find-goods button, gets the random-find
                        // closing text; otherwise the keyword is formatted into the text.
                        if (TextUtils.isEmpty(keyword)) {
                            addTextMessage(activity.getString(R.string.ai_after_ramdom_find), directIncoming, 2);
                        } else {
                            addTextMessage(String.format(activity.getString(R.string.ai_after_keywork_find), keyword), directIncoming, 2);
                        }
                    }
                }, delay);
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            requestAiReply(keyword);
        }
    };

    /**
     * Handles random coupon searches. Only a successful response with at least one coupon produces
     * output; every other case is silent apart from a log on error.
     */
    private Callback.CommonCallback<AiFindGoodsResponse> randomGoodsCallback = new SimpleCallback<AiFindGoodsResponse>() {
        @Override
        public void onSuccess(AiFindGoodsResponse result) {
            handleResponse(result);
        }

        protected void handleResponse(AiFindGoodsResponse response) {
            if (response != null && response.code == 10000 && response.data != null && response.data.coupons.size() != 0) {
                randomCoupons = response.data.coupons;
                randomCouponIndex = 0;
                addTextMessage("主人，可以看看这张优惠券，还不错哦~", directIncoming, 2);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the runnable runs 500 ms later, after
                        // randomCoupons may have been replaced.
                        if (randomCoupons == null || randomCoupons.size() == 0) {
                            return;
                        }
                        CouponModel model = nextRandomCoupon();
                        final Coupon coupon = convertToCoupon(model);
                        // needSave false only affects isHideMore; sendCouponMessage still inserts
                        // the card, and the price rating follows.
                        sendCouponMessage(coupon, false, true);
                    }
                }, 500);
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            AppLog.warn(Log.getStackTraceString(ex));
        }
    };

    /**
     * Both modes send the same GET with the device uuid and keyword; isRandom only chooses which
     * callback handles the reply.
     */
    private void requestGoodsSearch(String content, boolean isRandom) {
        AiFindGoodsParams params = new AiFindGoodsParams("https://mg.backend.example/index.php/wxapp/Goods/sch");
        params.setUuid(DeviceIdHelper.getInstance(activity).getUuid());
        params.keyword = content;
        if (isRandom) {
            x.http().get(params, randomGoodsCallback);
        } else {
            x.http().get(params, goodsSearchCallback);
        }
    }

    /**
     * needSave only sets isHideMore; the card is inserted into the DAO either way. oldprice is the
     * discount price and price is that minus the coupon amount, so 59.9 and 10 give 59.9 and 49.9.
     * isPrice adds the price-history bubble after the card.
     */
    private void sendCouponMessage(Coupon coupon, boolean needSave, boolean isPrice) {
        LiveCouponModel msg = new LiveCouponModel();
        msg.setMsgtype(1);
        msg.setCreateTime(System.currentTimeMillis());
        msg.setDirect(directIncoming);
        msg.isHideMore = needSave;
        LiveCouponModel.LiveCouponData data = new LiveCouponModel.LiveCouponData();
        data.setTitle(coupon.getTitle());
        data.setLongurl(coupon.getLongurl());
        data.setOldprice(AppUtils.toFloat(coupon.discountprice));
        data.setPrice(AppUtils.toFloat(coupon.discountprice) - AppUtils.toFloat(coupon.ulanprice));
        data.setPic(coupon.getPic());
        data.itemid = coupon.getItemId();
        data.commission = coupon.commission;
        data.setCode(coupon.getNewcoupon());
        msg.setData(data);
        LiveCouponInfo info = RedPacketDao.toInfo(msg);
        RedPacketDao.getInstance().insert(info);
        appendMessage(msg);
        if (isPrice) {
            showPriceComparison(coupon);
        }
    }

    /**
     * Maps a server model into a Coupon, with the old price as the discount price and the coupon
     * count as the coupon amount, both formatted as strings by AccessFitUtils.
     */
    private Coupon convertToCoupon(CouponModel model) {
        Coupon coupon = new Coupon();
        coupon.setTitle(model.getTitle());
        coupon.setLongurl(model.getLongurl());
        coupon.discountprice = AccessFitUtils.formatFloat2String(model.getOldprice());
        coupon.ulanprice = AccessFitUtils.formatFloat2String(model.getCouponcount());
        coupon.setPic(model.getPic());
        // Falls back to nid when itemid is empty, so the price check still has an id.
        coupon.setItemId(TextUtils.isEmpty(model.itemid) ? model.nid : model.itemid);
        coupon.commission = model.getCommission();
        coupon.setNewcoupon(model.getCode());
        return coupon;
    }

    /**
     * Returns the element after randomCouponIndex and wraps to 0: with three coupons and index 0
     * it yields 1, then 2, then 0. A single coupon is returned every time, and a null list yields
     * an empty CouponModel.
     */
    private CouponModel nextRandomCoupon() {
        CouponModel model = new CouponModel();
        if (randomCoupons == null) {
            return model;
        }
        if (randomCoupons.size() == 1) {
            model = randomCoupons.get(0);
        } else if (randomCouponIndex + 1 < randomCoupons.size()) {
            model = randomCoupons.get(randomCouponIndex + 1);
            randomCouponIndex++;
        } else {
            randomCouponIndex = 0;
            model = randomCoupons.get(randomCouponIndex);
        }
        return model;
    }

    /**
     * Does nothing without coupons. Otherwise it inserts and shows a type-201 card holding the
     * next window of up to three coupons.
     */
    private void sendCouponList() {
        if (coupons == null || coupons.size() == 0) {
            return;
        }
        LiveCouponModel msg = new LiveCouponModel();
        msg.isHideMore = false;
        msg.setDirect(directIncoming);
        msg.setCreateTime(System.currentTimeMillis());
        msg.setMsgtype(201);
        msg.coupons = nextCouponWindow();
        LiveCouponInfo info = RedPacketDao.toInfo(msg);
        RedPacketDao.getInstance().insert(info);
        appendMessage(msg);
    }

    /**
     * Returns false without strategies. Otherwise it posts a type-202 card with the next strategy
     * 500 ms later, inserts it when the runnable runs, and returns true at once.
     */
    private boolean sendStrategyMessage() {
        if (strategys == null || strategys.size() == 0) {
            return false;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LiveCouponModel msg = new LiveCouponModel();
                msg.isHideMore = false;
                msg.setDirect(directIncoming);
                msg.setCreateTime(System.currentTimeMillis());
                msg.setMsgtype(202);
                msg.strategy = nextStrategy();
                LiveCouponInfo info = RedPacketDao.toInfo(msg);
                RedPacketDao.getInstance().insert(info);
                appendMessage(msg);
            }
        }, 500);
        return true;
    }

    // Returns the next three coupons, wrapping around to the start of the list.
    private List<CouponModel> nextCouponWindow() {
        List<CouponModel> couponSubset = new ArrayList<>();
        if (coupons == null) {
            return couponSubset;
        }
        // A list of three or fewer is returned whole, and the offset does not move.
        if(coupons.size() <= 3){
            couponSubset = coupons;
        }else{
            // Trace with 7 coupons: offset 0 gives 0 to 2 and offset 3; then 3 to 5 and offset 6;
            // then 6 plus 0 and 1, and offset 2. When offset + 3 equals the size, as with 6
            // coupons at offset 3, this else branch returns 3 to 5, wraps nothing, and resets the
            // offset to 0.
            if (couponWindowOffset + 3 < coupons.size()) {
                couponSubset = coupons.subList(couponWindowOffset, couponWindowOffset + 3);
                couponWindowOffset += 3;
            } else {
                couponSubset.addAll(coupons.subList(couponWindowOffset, coupons.size()));
                int k = 3 - couponSubset.size();
                couponSubset.addAll(coupons.subList(0, k));
                couponWindowOffset = k;
            }
        }
        return couponSubset;
    }

    /**
     * Steps exactly like nextRandomCoupon: with three strategies after a reset to 0 it yields 1,
     * then 2, then 0. A single strategy repeats, and a null list yields an empty StrategyModel.
     */
    private StrategyModel nextStrategy() {
        StrategyModel model = new StrategyModel();
        if (strategys == null) {
            return model;
        }
        if (strategys.size() == 1) {
            model = strategys.get(0);
        } else if (strategyIndex + 1 < strategys.size()) {
            model = strategys.get(strategyIndex + 1);
            strategyIndex++;
        } else {
            strategyIndex = 0;
            model = strategys.get(strategyIndex);
        }
        return model;
    }

    /**
     * After 500 ms, a URL on the clipboard is searched first and the greeting is skipped.
     * Otherwise the greeting runs only when TorvoVexApp.welcomeInserted is false. The flag is
     * cleared either way, so it suppresses a single greeting.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Paired with presenter.detach in onPause, so the presenter is attached only while the
        // fragment is resumed.
        presenter.attach(activity, this);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CharSequence clip = ClipboardUtil.getText(activity);
                if (!TextUtils.isEmpty(clip.toString()) && !TextUtils.isEmpty(AppUtils.extractLink(clip.toString()))) {//主动识别剪贴板
                    searchCoupon(null, AppUtils.extractLink(clip.toString()));
                } else {
                    if(!TorvoVexApp.welcomeInserted) {
                        checkGreeting();
                    }
                    TorvoVexApp.welcomeInserted = false;
                }
            }
        }, 500);
    }

    /**
     * Within ten minutes (600000 ms) of the stored time, and only while main_is_event_out is
     * stored as false, it shows just a command card. Otherwise it records the current time, stores
     * the flag as false and requests a full greeting; the flag's default of true makes the first
     * check greet.
     */
    private void checkGreeting() {
        long lastFindTimeStamp = ConfigStore.getLong("ai_find_goods_time", 0);
        if (System.currentTimeMillis() - lastFindTimeStamp <= 10 * 60 * 1000 && !ConfigStore.getBoolean("main_is_event_out", true)) {
            requestCommand(false);
        } else {
            ConfigStore.put("ai_find_goods_time", System.currentTimeMillis());
            ConfigStore.put("main_is_event_out", false);
            requestGreeting();
        }
    }

    /**
     * GET with the stored account sex. Success shows the greeting and then a follow-up line and a
     * command card; a failed or error response shows one fallback bubble.
     */
    private void requestGreeting() {
        AiAskGreetParams params = new AiAskGreetParams("http://www.greeting.example/api/welmsg");
        params.sex = ConfigStore.getString("account_sex", "");
        x.http().get(params, new SimpleCallback<AiAskGreetResponse>(){
            private void handleResponse(AiAskGreetResponse response){
                if (response != null && response.code == 200 && response.data != null) {
                    // The literal UU in the server text is replaced by the custom_name string.
                    String content = response.data.replace("UU", activity.getResources().getString(R.string.custom_name));
                    addMessageNew(content, directIncoming, 2, true);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            addTextMessage("有什么需要的，" + activity.getResources().getString(R.string.custom_name) + "一直都在。",
                                    directIncoming, 2);
                            // fromUser true makes commandCallback add its intro line before the
                            // card rather than a reminder after it.
                            requestCommand(true);
                        }
                    }, 500);
                } else {
                    // The fallback is saved and flagged as a welcome message, the same as a
                    // successful greeting.
                    addMessageNew(activity.getString(R.string.ai_ask_for_work), directIncoming, 2, true);
                }
            }
            @Override
            public void onSuccess(AiAskGreetResponse result) {
                handleResponse(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                addMessageNew(activity.getString(R.string.ai_ask_for_work), directIncoming, 2, true);
            }
        });

    }

    /**
     * Cycles 1, 2, 3 from the last stored type: -1 or 3 give 1, 1 gives 2, and 2 gives 3.
     */
    private int nextCommandType() {
        int anInt = ConfigStore.getInt("ai_command_type", -1);
        if (anInt == -1 || anInt + 1 > 3) {
            return 1;
        }
        return anInt + 1;
    }

    /**
     * Both are set by requestCommand and read by commandCallback when the response arrives.
     */
    private int commandType = 1;
    private boolean fromUserCommand;

    private Callback.CommonCallback<AiFindCommandResponse> commandCallback = new SimpleCallback<AiFindCommandResponse>() {
        @Override
        public void onSuccess(AiFindCommandResponse result) {
            handleResponse(result);
        }

        protected void handleResponse(final AiFindCommandResponse response) {
            if (response != null && response.statue && response.data != null){
                // The type is stored only on success, so after a failed request the next call asks
                // for the same type again.
                ConfigStore.put("ai_command_type", commandType);
                if(fromUserCommand) {
                    addTextMessage("主人，" + activity.getResources().getString(R.string.custom_name) + "发现这个「" +
                            activity.getResources().getString(R.string.function_name_refresh) + "」还不错哦~", directIncoming, 2);
                }
                // The requested type is copied into the data before the card is built and saved.
                response.data.type = commandType;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LiveCouponModel msg = new LiveCouponModel();
                        msg.isHideMore = false;
                        msg.setDirect(directIncoming);
                        msg.setCreateTime(System.currentTimeMillis());
                        msg.setMsgtype(203);
                        msg.command = response.data;
                        LiveCouponInfo info = RedPacketDao.toInfo(msg);
                        RedPacketDao.getInstance().insert(info);
                        appendMessage(msg);
                        // The reminder follows the card only on the greeting-throttled path, where
                        // no intro line was shown before it.
                        if(!fromUserCommand){
                            addTextMessage("主人，不要错过这个「" + activity.getResources().getString(R.string.function_name_refresh) + "」哦~", directIncoming, 2);
                        }
                    }
                }, 500);
            }
        }

        // Errors are ignored, so a failed command request shows nothing.
        @Override
        public void onError(Throwable ex, boolean isOnCallback) {

        }
    };

    /**
     * GET with the device uuid and the next type in the cycle as num; commandCallback handles the
     * reply.
     */
    private void requestCommand(boolean fromUser){
        fromUserCommand = fromUser;
        AiFindCommandParams params = new AiFindCommandParams("https://mg.backend.example/index.php/wxapp/data/random");
        params.uuid = DeviceIdHelper.getInstance(activity).getUuid();
        commandType = nextCommandType();
        params.num = commandType;
        x.http().get(params, commandCallback);
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.detach();
    }

    @Override
    public void onKeyboardShown() {
        // Keeps the newest row visible when the keyboard appears.
        scrollToBottom();
    }

    @Override
    public void onKeyboardHidden() {

    }

    /**
     * A null token is skipped; HIDE_NOT_ALWAYS leaves a keyboard the user opened explicitly in
     * place.
     */
    protected void hideSoftInput(IBinder token) {
        if (token != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Checks the list for null, so a call before initViews has run does nothing.
     */
    public void hideKeyboard() {
        if (refreshListView != null) {
            hideSoftInput(refreshListView.getWindowToken());
        }
    }

    /**
     * When the action matches messageReceivedAction, appends the LiveCouponModel serialized under
     * keyLiveCoupon. It shows the message without inserting it, and any exception from the cast or
     * append is caught, so such a broadcast adds nothing.
     */
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (messageReceivedAction.equals(intent.getAction())) {
                    LiveCouponModel msg = (LiveCouponModel) intent.getSerializableExtra(keyLiveCoupon);
                    appendMessage(msg);
                }
            } catch (Exception exc) {
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 69 is the request code used when onActionClick opens PhoneLoginActivity.
        if (requestCode == 69 && !TextUtils.isEmpty(ConfigStore.getString("user_id", ""))) {
        }
    }

}
