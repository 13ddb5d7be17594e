// Stand-in for the trade SDK's page base: the URL a page opens, or null when it needs a sign-in.
package com.alibaba.baichuan.android.trade.page;

public abstract class AlibcBasePage {

    public abstract String getUrl();
}
