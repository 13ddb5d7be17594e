// Stand-in for the trade SDK's page display options.
package com.alibaba.baichuan.android.trade.model;

public class AlibcShowParams {

    public AlibcShowParams(OpenType openType, boolean clientFirst) {
    }
}
