// Stand-in for the trade SDK's "my orders" page: the signed-in account's order list, no URL while signed out.
package com.alibaba.baichuan.android.trade.page;

import com.alibaba.baichuan.trade.biz.login.AlibcLogin;

public class AlibcMyOrdersPage extends AlibcBasePage {

    public AlibcMyOrdersPage(int status, boolean allOrders) {
    }

    @Override
    public String getUrl() {
        return AlibcLogin.getInstance().isLogin() ? "https://h5.m.taobao.com/mlapp/olist.html" : null;
    }
}
