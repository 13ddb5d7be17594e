// Stand-in for the trade SDK's "my orders" page: it belongs to a signed-in account, so it has no URL here.
package com.alibaba.baichuan.android.trade.page;

public class AlibcMyOrdersPage extends AlibcBasePage {

    public AlibcMyOrdersPage(int status, boolean allOrders) {
    }

    @Override
    public String getUrl() {
        return null;
    }
}
