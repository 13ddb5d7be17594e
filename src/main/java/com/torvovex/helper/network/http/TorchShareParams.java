package com.torvovex.helper.network.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

/**
 * Reports a share to the torch red packet activity; uwx names the sharing device.
 */
@HttpRequest(host = "http://torch.example", path = "api/share")
public class TorchShareParams extends RequestParams {
    private String uwx;

    public void setUwx(String uwx) {
        this.uwx = uwx;
    }
}
