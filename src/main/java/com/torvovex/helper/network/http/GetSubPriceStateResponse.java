package com.torvovex.helper.network.http;

import org.xutils.http.annotation.HttpResponse;

/**
 * Encrypted reply telling whether the user subscribed to an item's price drops.
 */
@HttpResponse(parser = JsonRespParser.class)
public class GetSubPriceStateResponse extends EncryptCommonResponse {
    public boolean isSubcribe;
}
