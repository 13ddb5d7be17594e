// Stand-in for the trade SDK's sign-in: showLogin signs in at once (no account service to ask), and
// leaves the session cookie in the WebView cookie store for the Taobao pages, as the SDK does.
package com.alibaba.baichuan.trade.biz.login;

import android.webkit.CookieManager;

public class AlibcLogin {
    private static final AlibcLogin INSTANCE = new AlibcLogin();
    private static final String NICK = "tb_xiaohui";
    private boolean loggedIn;

    public static AlibcLogin getInstance() {
        return INSTANCE;
    }

    public boolean isLogin() {
        return loggedIn;
    }

    public void showLogin(AlibcLoginCallback callback) {
        loggedIn = true;
        CookieManager.getInstance().setCookie("https://taobao.com", "tb_nick=" + NICK + "; Domain=.taobao.com; Path=/");
        callback.onSuccess(0);
    }

    public void logout(AlibcLoginCallback callback) {
        loggedIn = false;
        CookieManager.getInstance().setCookie("https://taobao.com", "tb_nick=; Domain=.taobao.com; Path=/");
        callback.onSuccess(0);
    }
}
