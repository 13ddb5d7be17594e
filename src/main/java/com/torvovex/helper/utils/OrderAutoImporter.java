/*
 * Collects order numbers from an order-list page shown in a WebView, reports them to a server, and
 * keeps per-user counts of imported orders in ConfigStore. init wires a JavaScript bridge into the
 * WebView and, if the login check succeeds, startAutoImport loads the page through
 * AlibcTrade.show, reloading every 10 seconds until onPageFinished sets pageLoaded. Each load or
 * next-page click sends the page HTML back to OrderPageBridge.showSource, which parses ids with
 * Jsoup, adds them to orderIds, and then clicks to the next page again or calls commitOrders. A
 * delayed requestOrderCount fetches server order lists, merges them into stored lists and
 * broadcasts a tip. The static importing flag and the committing, pageLoaded and retryCount fields
 * are shared by these callbacks.
 */
package com.torvovex.helper.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcMyOrdersPage;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.common.cliplib.network.http.SimpleCallback;
import com.common.cliplib.util.AppConfig;
import com.common.cliplib.util.AuthHelper;
import com.common.cliplib.util.ChannelUtil;
import com.google.gson.reflect.TypeToken;
import com.torvovex.helper.activity.WalletActivity;
import com.torvovex.helper.network.http.CommitAllOrderParams;
import com.torvovex.helper.network.http.CommitAllOrderResponse;
import com.torvovex.helper.network.http.GetRebateOrderCountParams;
import com.torvovex.helper.network.http.GetRebateOrderCountRes;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.select.Elements;

public class OrderAutoImporter {
    /**
     * jQuery selector that goToNextPage injects into the page and clicks; it must match the
     * element that loads more orders, or paging silently does nothing.
     */
    public String nextPageSelector = "section.order-cont.btomshow div.order-more";
    /**
     * 自动录入时间
     */
    public static final String autoImportTimeKey = "auto_import_time";

    /**
     * 自动导入时间随机值
     */
    public static final String autoImportRandomTimeKey = "auto_import_random_time";

    /**
     * 是否正在录入
     */
    public static boolean importing = false;

    /**
     * Every delayed step is posted here; it is set only in init, so startAutoImport, goToNextPage
     * and pollTask need init to have run first.
     */
    private Handler handler;
    private Activity activity;

    public static OrderAutoImporter instance;

    /**
     * Lazily creates one shared instance; later calls ignore their activity argument, so init is
     * what replaces activity on an existing instance.
     */
    public static OrderAutoImporter getInstance(Activity activity){
        if(instance == null){
            instance = new OrderAutoImporter(activity);
        }
        return instance;
    }

    public OrderAutoImporter(Activity activity){
        this.activity = activity;
    }

    /**
     * Leaves activity, handler and webView null until init supplies them.
     */
    public OrderAutoImporter(){

    }

    /**
     * Order matters: the file name must be set before commitOrders writes to it, and webView must
     * be assigned before startAutoImport hands it to AlibcTrade.show. The bridge name "local_obj"
     * must match window.local_obj in the injected scripts.
     */
    public void init(Activity activity, Handler handler, WebView webView){
        this.activity = activity;
        this.handler = handler;
        //初始化变量
        setOrderFileName();
        this.webView = webView;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new OrderPageBridge(), "local_obj" );

        // Import starts only when the login check returns SUCCEED; otherwise init just prepares
        // the WebView.
        AuthHelper.STATE authState = AuthHelper.checkTbLogin();
        if(AuthHelper.STATE.SUCCEED == authState){
            startAutoImport(false);
        }
    }

    /**
     * Unique, trimmed order ids gathered across all pages of one run; commitOrders sends this same
     * list object, and loadOrderPage clears it.
     */
    private List<String> orderIds = new ArrayList<>();
    /**
     * True while a commit request is in flight; showSource drops any page HTML that arrives
     * meanwhile.
     */
    private boolean committing = false;

    /**
     * Stays false until onPageFinished, and pollTask keeps reloading while it is false.
     */
    private boolean pageLoaded = false;

    /**
     * Schedules requestOrderCount after 15 * 60 * 1000 = 900000 ms, loads the page at once, and
     * starts polling 10 s later. With isOpenBadge the current user id is appended to the stored
     * list string with no separator.
     */
    private void startAutoImport(boolean isOpenBadge){
        pageLoaded = false;
        importing = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestOrderCount();
            }
        },15 * 60 * 1000);

        loadOrderPage();
        if(isOpenBadge){
            ConfigStore.put("open_auto_import_list", ConfigStore.getString("open_auto_import_list","")+ConfigStore.getString("user_id", ""));
        }
        handler.postDelayed(pollTask,10_000);
    }


    /**
     * Sums the four stored lists, keys 1 and 2 for rebate and withdraw each; for example 3 + 0 + 2
     * + 1 stores 6.
     */
    public static void updateNewOrderTag(){
        int rebateOrderSize = countImportedOrders(1,true) + countImportedOrders(2,true);
        int withdrawOrderSize = countImportedOrders(1,false) + countImportedOrders(2,false);
        int num = rebateOrderSize + withdrawOrderSize;
        AppLog.info("whOrderSize", "num:" + num);
        ConfigStore.put("SHOW_ORDER_NEW_TAG_SIZE", num);
    }


    /**
     * Maps jdOrTb 1 or 2 and the rebate flag to one of four keys, then counts the stored JSON
     * list; an absent value, a parse failure or a null result all give 0.
     */
    public static int countImportedOrders(int jdOrTb,boolean isRebate){
        String key = "";
        if (jdOrTb == 1) {
            key = isRebate?"import_finish_rebate_list":"import_finish_withdraw_list";
        }else if (jdOrTb == 2) {
            key = isRebate?"import_finish_rebate_jd_list":"import_finish_withdraw_jd_list";
        }

        String local_orders = ConfigStore.getString(key, "");
        if (TextUtils.isEmpty(local_orders))
            return 0;

        List<String> orderList;
        try {
            orderList = GsonUtils.getGson().fromJson(local_orders, new TypeToken<List<String>>() {
            }.getType());
        } catch (Exception e) {
            return 0;
        }
        if (orderList == null)
            return 0;

        return orderList.size();
    }


    /**
     * Merges list into the stored JSON list for the chosen key, keeping insertion order and
     * skipping ids already present; a null or empty list returns before anything is written.
     */
    public void saveImportedOrders(int jdOrTb, boolean isRebate, List<String> list) {
        String key = "";
        if (jdOrTb == 1) {
            key = isRebate?"import_finish_rebate_list":"import_finish_withdraw_list";
        }else if (jdOrTb == 2) {
            key = isRebate?"import_finish_rebate_jd_list":"import_finish_withdraw_jd_list";
        }

        String local_orders = ConfigStore.getString(key, "");
        List<String> orderList;
        if (TextUtils.isEmpty(local_orders)) {
            orderList = new ArrayList<>();
        } else {
            orderList = GsonUtils.getGson().fromJson(local_orders, new TypeToken<List<String>>() {}.getType());
        }
        if (list == null || list.size() < 1)
            return;
        if (orderList == null) {
            orderList = new ArrayList<>();
        }

        // For example stored [a, b] merged with [b, c] becomes [a, b, c].
        for (int i = 0; i < list.size(); i++) {
            if (orderList.contains(list.get(i))) {
            } else {
                orderList.add(list.get(i));
            }
        }

        local_orders = GsonUtils.getGson().toJson(orderList);
        ConfigStore.put(key, local_orders);

        // After a merge, refreshes the tag count and broadcasts "import_new_tag" when an activity
        // is attached.
        if (orderList.size() > 0) {
            updateNewOrderTag();
            if(activity!=null) {
                Intent intent = new Intent("import_new_tag");
                activity.sendBroadcast(intent);
            }
        }

    }


    /**
     * Posts type "2" with the current user id; on a 200 reply with data, moneytype "1" lists go
     * into the rebate list and "5" lists into the withdraw list, both under key 1.
     */
    public void requestOrderCount(){
        GetRebateOrderCountParams params = new GetRebateOrderCountParams(ApiHelper.GET_ORDER_URL);
        params.appid = ApiHelper.appId;
        params.channel = ChannelUtil.getChannel();
        params.type = "2";
        params.accid = ConfigStore.getString("user_id", "");
        org.xutils.x.http().post(params, new SimpleCallback<GetRebateOrderCountRes>() {
            @Override
            public void onSuccess(GetRebateOrderCountRes result) {
                handleResponse(result);
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                super.onError(arg0, arg1);
            }

            public void handleResponse(GetRebateOrderCountRes bean) {
                if (bean.getCode() == 200 && bean.data != null) {
                    AppLog.debug("aaaaaa requestOrderCount", "size : " + bean.data.size() + "; " + bean.data.toString());
                    if (bean.data.size() > 0) {
                        // Each matching model overwrites these values instead of adding, so with
                        // two models of the same moneytype the last one's money is kept.
                        float dykcombofee = 0;
                        float dyktkfee = 0;
                        for (int i = 0; i < bean.data.size(); i++) {
                            GetRebateOrderCountRes.RebateOrderCountModel tmpModel = bean.data.get(i);
                            if (tmpModel.moneytype.equals("1")) {
                                saveImportedOrders(1,true, tmpModel.list);
                                dykcombofee = Float.parseFloat(tmpModel.money);
                            } else if (tmpModel.moneytype.equals("5")) {    //提现
                                saveImportedOrders(1,false, tmpModel.list);
                                dyktkfee = Float.parseFloat(tmpModel.money);
                            }
                        }

                        int times_rebate = countImportedOrders(1,true);    //返利订单数量
                        int times_withdraw = countImportedOrders(1,false);
                        // Money totals accumulate across calls; a stored 2.5 plus a response money
                        // of "1.2" stores 3.7.
                        float money_rebate = dykcombofee + ConfigStore.getFloat("import_finish_rebate_money", 0);
                        float money_withdraw = dyktkfee + ConfigStore.getFloat("import_finish_withdraw_money", 0);

                        ConfigStore.put("import_finish_rebate_money", money_rebate);
                        ConfigStore.put("import_finish_withdraw_money", money_withdraw);
                        // The tip is sent only when neither the other importer nor WalletActivity
                        // type 2 is importing; a rebate count above zero wins, so rebate 3 and
                        // withdraw 5 gives "新导入3个有返利订单".
                        if (!JdAutoImporter.importing && !WalletActivity.isImporting(2)) {
                            if (times_rebate != 0 || times_withdraw != 0) {
                                String showStr = "";
                                if (times_rebate > 0) {
                                    showStr = "新导入" + times_rebate + "个有返利订单";
                                } else {
                                    showStr = "新导入" + times_withdraw + "个可提现订单";
                                }
                                sendImportTip(showStr);
                            }
                        }

                    }

                }
            }
        });
    }

    /**
     * Needs a non-null activity to send the broadcast.
     */
    public void sendImportTip(String info) {
        android.content.Intent intent = new android.content.Intent("com.android.action.REFRESH_IMPORT_TAG");
        intent.putExtra("import_info", info);
        activity.sendBroadcast(intent);
    }

   private WebView webView;

    /**
     * Reposts itself every 10 s while pageLoaded is false and stops for good once it is true; each
     * run reloads the page, which also clears orderIds.
     */
    Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            if(!pageLoaded) {
                loadOrderPage();
                // 每10秒钟轮询查找
                handler.postDelayed(this, 10_000);
            }
        }
    };
    /**
     * Counts consecutive pages that yielded no new ids; reset by a full page or by a commit.
     */
    private int retryCount = 0;

    /**
     * Clears orderIds so every load starts a fresh run, then opens the orders page in H5 mode
     * inside webView with this class's clients, so onPageFinished drives the scrape; the trade
     * callback only logs.
     */
    private void loadOrderPage(){
        AppLog.debug("getAutoOrder");
        Activity context = activity;
        orderIds.clear();
        AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams();
        AlibcMyOrdersPage alibcMyOrdersPage = new AlibcMyOrdersPage(0,true);
        AlibcShowParams alibcShowParams=new AlibcShowParams(OpenType.H5, false);
        AlibcTrade.show(context,webView,new AutoImportWebViewClient() , new AutoImportChromeClient(), alibcMyOrdersPage,alibcShowParams,alibcTaokeParams,null,new AlibcTradeCallback() {
            @Override
            public void onTradeSuccess(AlibcTradeResult tradeResult) {
                AppLog.debug("aaaaa电商SDK success");
            }
            @Override
            public void onFailure(int code, String msg) {
                AppLog.debug("aaaaa电商SDK出错,错误码="+code+" / 错误消息="+msg);
            }
        });
    }

    /**
     * Exposed to page scripts as window.local_obj; showSource receives the whole inner HTML of the
     * html element.
     */
    final class OrderPageBridge {
        @JavascriptInterface
        public void showSource(String html) {
            if(committing)
                return;
            List<String> elementOrderList = new ArrayList<>();
            AppLog.debug("aaaaa","showSource: " + html.length());
            Elements elementList = Jsoup.parse(html).select("ul.order-list");
            // Matches runs of 15 to 24 digits; within one .storage text only the last match is
            // kept.
            Pattern r = Pattern.compile("[0-9]{15,24}");
            AppLog.debug("aaaaa","elementOrderList: " + elementList.size());
            if (elementList.size() > 0) {
                for (org.jsoup.nodes.Element element:elementList) {
                    Elements storages = element.select(".storage");
                    for (int i = 1; i < storages.size() + 1; i++) {
                        String text = storages.get(i - 1).text();
                        try {
                            Matcher matcher = r.matcher(text);
                            String orderId = null;
                            while (matcher.find()) {
                                orderId = matcher.group(0);
                            }

                            if (!TextUtils.isEmpty(orderId)) {
                                // Trims one trailing digit for the first nine .storage nodes of a
                                // list (i from 1 to 9) and two from the tenth on; an 18-digit
                                // match at i = 3 keeps 17 digits, at i = 12 keeps 16.
                                int cutNum = (i < 10) ? 1 : 2;
                                orderId = orderId.substring(0, orderId.length() - cutNum);
                                // orderIds dedupes across pages, while elementOrderList holds only
                                // ids new on this page and drives the paging decision below.
                                if (!orderIds.contains(orderId)) {
                                    orderIds.add(orderId);
                                    elementOrderList.add(orderId);
                                }
                            }
                        } catch (Exception e) {
                            AppLog.debug("aaaaa",Log.getStackTraceString(e));
                        }
                    }
                }
            }
            AppLog.debug("aaaaa","final orderlist : orderlist size : " + orderIds.size() + "; " + orderIds.toString() + " elementOrderList.size() " + elementOrderList.size());
            // Pages on when this page gave at least 15 new ids and none equals the user's stored
            // last-imported id (default "10"); an empty page is retried up to twice (retryCount 0
            // to 1 to 2, a third empty page commits); anything else commits. For example 20 new
            // ids without the marker pages on, 8 new ids commits.
            if (!elementOrderList.contains(ConfigStore.getString("last_auto_import_time_" + ConfigStore.getString("user_id", ""), "10")) && elementOrderList.size() >= 15) {
                retryCount = 0;
                goToNextPage();
            } else if (elementOrderList.size() == 0 && retryCount < 2) {
                retryCount++;
                goToNextPage();
            } else {
                retryCount = 0;
                commitOrders();
            }
        }
    }


    /**
     * After 800 ms clicks the next-page element through the page's own $ function, then 1300 ms
     * later asks the page to send its HTML to showSource, closing the paging loop.
     */
    public void goToNextPage() {
        AppLog.debug("aaaaa", "下一页");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:$(\""+nextPageSelector+"\").click();");//点击下一页
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:window.local_obj.showSource(document.getElementsByTagName('html')[0].innerHTML);");
                    }
                },1300);
            }
        },800);

    }

    /**
     * Every override here only logs or delegates to super except onPageFinished, which starts the
     * scrape.
     */
    private class AutoImportWebViewClient extends WebViewClient {
        public AutoImportWebViewClient() {
            super();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AppLog.debug("aaaaa override Url : ",url);
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Stops pollTask; every later page finish, redirects included, also triggers a scrape
            // 1 s later.
            pageLoaded = true;
            AppLog.debug("aaaaa加载Url : authhelper ",url);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:window.local_obj.showSource(document.getElementsByTagName('html')[0].innerHTML);");
                }
            },1000);
        }
    }

    /**
     * All overrides delegate to super, so page dialogs and progress behave as default.
     */
    private class AutoImportChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
    }

    /**
     * Resets five show_order_ flags to false; called only after a commit in which some order came
     * back with code 200.
     */
    public void clearOrderTags() {
        ConfigStore.put("show_order_10", false);
        ConfigStore.put("show_order_1", false);
        ConfigStore.put("show_order_5", false);
        ConfigStore.put("show_order_3", false);
        ConfigStore.put("show_order_6", false);
    }

    /**
     * Setting committing first blocks further showSource runs; an empty list ends the run by
     * clearing both flags. committedOrders refers to the same list object as orderIds, not a copy.
     */
    private void commitOrders(){
        committing = true;
        final List<String> committedOrders = orderIds;
        if (committedOrders.size() == 0) {
            committing = false;
            importing = false;
            return;
        }

        //异步
        CommitAllOrderParams params = new CommitAllOrderParams(ApiHelper.ADD_ORDER_URL);
        params.orderid = committedOrders;
        params.accid = ConfigStore.getString("user_id", "");
        params.appid = ApiHelper.appId;
        params.type = "1";
        // The push registration id is sent along with the ids.
        params.registration_id = JPushInterface.getRegistrationID(activity);
        params.channel = ChannelUtil.getChannel();
        org.xutils.x.http().post(params, new SimpleCallback<CommitAllOrderResponse>() {
            @Override
            public void onError(Throwable arg0, boolean arg1) {
                AppLog.debug("OrderActivity commitOrder onError e  " + arg0);
                committing = false;
                importing = false;
                if(NetTools.isConnected(activity)){
                    orderIds.clear();
                }
            }

            @Override
            public void onSuccess(CommitAllOrderResponse result) {
                handleCommitResponse(result);
            }

            public void handleCommitResponse(CommitAllOrderResponse bean) {
                AppLog.debug("OrderActivity commitOrder onsuccess " + AppConfig.getGson().toJson(bean));
                committing = false;
                importing = false;
                // On a 200 reply with data the committed ids are written as JSON into the per-user
                // file.
                if (bean.getCode() == 200 && bean.data != null) {
                    AppLog.debug("aaaaaa commitOrder","size :" + bean.data.orderlist.size() + "; " + bean.data.orderlist.toString());
                    ConfigStore.putInFile(WalletActivity.orderFileName, "order_import_orders", AppConfig.getGson().toJson(committedOrders));
                    // Used first as a flag: it starts at 1 and drops to 0 if any result has
                    // orderCode 200; later reused to hold the rebate count.
                    int times_rebate = 1;
                    List<CommitAllOrderResponse.ResultData> tmpList = bean.data.orderlist;
                    for (CommitAllOrderResponse.ResultData tmpData : tmpList) {
                        if (tmpData.orderCode == 200) {
                            times_rebate = 0;
                        }
                    }
                    // The first collected id becomes the user's last-import marker, so the next
                    // run's showSource stops paging once it sees it.
                    ConfigStore.put("last_auto_import_time_" + ConfigStore.getString("user_id", ""), orderIds.get(0));
                    if (times_rebate == 0) {
                        clearOrderTags();
                        times_rebate = countImportedOrders(1,true);    //返利订单数量
                        int times_withdraw = countImportedOrders(1,false); //可提现订单数量
                        // The server time is stored only when both stored rebate and withdraw
                        // counts are zero.
                        if(times_rebate ==0 && times_withdraw == 0){
                            ConfigStore.putInFile(WalletActivity.orderFileName, "order_service_time", bean.data.mtime);
                        }
                    }
                } else {
                    // Any other reply shows the server message and discards the collected ids.
                    Toast.makeText(activity.getApplicationContext(), bean.getMsg(), Toast.LENGTH_SHORT).show();
                    orderIds.clear();
                }
            }
        });
    }


    /**
     * Builds the per-user file name "<user_id>_order_file" and shares it through WalletActivity's
     * static field.
     */
    private void setOrderFileName() {
        String accId = ConfigStore.getString("user_id", "");
        WalletActivity.orderFileName = accId + "_order_file";
    }


}
