// Stand-in for the trade SDK's affiliate parameters.
package com.alibaba.baichuan.trade.biz.core.taoke;

public class AlibcTaokeParams {
}
