package com.torvovex.helper.network.http;

import com.common.cliplib.util.RsaUtil;

import java.util.ArrayList;

import org.xutils.http.RequestParams;
import org.xutils.http.SignUtils;
import org.xutils.http.app.DefaultParamsBuilder;

/**
 * Signs EncryptCommonParams: the MD5 of the sorted parameters, RSA-encrypted with the public key,
 * is added as the sign parameter.
 */
public class EncryptCommonParamsBuilder extends DefaultParamsBuilder {

    /**
     * Null means the key the params carry in their key field.
     */
    private final String key;

    public EncryptCommonParamsBuilder() {
        this(null);
    }

    public EncryptCommonParamsBuilder(String key) {
        this.key = key;
    }

    @Override
    public void buildSign(RequestParams params, String[] signs) throws Throwable {
        String sign = SignUtils.buildSign(new ArrayList<>(params.getStringParams()));
        if (sign != null) {
            params.addParameter("sign", RsaUtil.encrypt(sign, key != null ? key : params.getStringParameter("key")));
        }
    }
}
