// Stand-in for the trade SDK's page open modes.
package com.alibaba.baichuan.android.trade.model;

public enum OpenType {
    H5
}
