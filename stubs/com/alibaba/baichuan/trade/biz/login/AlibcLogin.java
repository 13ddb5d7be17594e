// Stand-in for the trade SDK's sign-in: no account service, so never signed in.
package com.alibaba.baichuan.trade.biz.login;

public class AlibcLogin {
    private static final AlibcLogin INSTANCE = new AlibcLogin();

    public static AlibcLogin getInstance() {
        return INSTANCE;
    }

    public boolean isLogin() {
        return false;
    }

    public void showLogin(AlibcLoginCallback callback) {
        callback.onFailure(-1, "not logged in");
    }

    /** Nothing is signed in, so there is nothing left to sign out of. */
    public void logout(AlibcLoginCallback callback) {
        callback.onSuccess(0);
    }
}
