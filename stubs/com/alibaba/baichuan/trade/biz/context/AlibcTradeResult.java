// Stand-in for the trade SDK's trade result.
package com.alibaba.baichuan.trade.biz.context;

public class AlibcTradeResult {
}
