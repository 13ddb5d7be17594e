package com.common.cliplib.network.http;

/**
 * Asks the price-comparison radio for a good; str is the UTF-8 encoded title.
 */
public class BoutiqueGoodParams extends CommonRebateParams {
    public String str;

    public BoutiqueGoodParams(String uri) {
        super(uri);
    }
}
