package com.common.cliplib.network.http;

/**
 * Asks for the boutique good matching a title; str is the UTF-8 encoded title.
 */
public class GetBoutiqueGoodParams extends CommonRebateParams {
    public String str;

    public GetBoutiqueGoodParams(String uri) {
        super(uri);
    }
}
