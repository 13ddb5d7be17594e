package com.common.cliplib.network.http;

import com.common.cliplib.util.RsaUtil;

import java.util.ArrayList;

import javax.net.ssl.SSLSocketFactory;

import org.xutils.http.RequestParams;
import org.xutils.http.SignUtils;
import org.xutils.http.app.DefaultParamsBuilder;
import org.xutils.http.app.ParamsBuilder;

/**
 * Base of the rebate api requests: xUtils sends every field of the params object (null ones
 * skipped) as a request parameter.
 */
public class CommonRebateParams extends RequestParams {

    /**
     * 渠道号
     */
    public String channel;

    public CommonRebateParams(String uri) {
        super(uri);
    }

    /**
     * Signed: the MD5 of the sorted parameters, RSA-encrypted with the public key, goes out as sign.
     */
    public CommonRebateParams(String uri, final String key) {
        this(uri, new DefaultParamsBuilder() {
            @Override
            public void buildSign(RequestParams params, String[] signs) throws Throwable {
                String sign = SignUtils.buildSign(new ArrayList<>(params.getStringParams()));
                if (sign != null) {
                    params.addParameter("sign", RsaUtil.encrypt(sign, key));
                }
            }

            @Override
            public SSLSocketFactory getSSLSocketFactory() {
                return null;
            }
        }, null, null);
    }

    public CommonRebateParams(String uri, ParamsBuilder builder, String[] signs, String[] cacheKeys) {
        super(uri, builder, signs, cacheKeys);
    }
}
