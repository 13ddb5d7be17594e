package com.common.cliplib.network.http;

/**
 * Asks for num greeting goods of a platform (plat 1 Taobao/Tmall, 2 JD, 3 Youpin, 4 Yanxuan).
 */
public class PlatHelloGoodsParams extends CommonRebateParams {
    public int plat;
    public int num;

    public PlatHelloGoodsParams(String uri) {
        super(uri);
    }
}
