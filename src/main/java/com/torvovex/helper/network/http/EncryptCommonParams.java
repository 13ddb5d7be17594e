/*
 * Base request parameters that attach client fields to each call: construction time, version code,
 * channel id, package name and os. The uri constructors supply an EncryptCommonParamsBuilder to
 * the four-argument form. The two-argument form also hands its key to that builder. Uid and action
 * are set afterwards through setters.
 */
package com.torvovex.helper.network.http;

import com.torvovex.helper.utils.ApiHelper;
import com.torvovex.helper.utils.AppConfig;
import com.torvovex.helper.utils.ChannelHelper;

import org.xutils.http.RequestParams;
import org.xutils.http.app.ParamsBuilder;

public class EncryptCommonParams extends RequestParams {

    public EncryptCommonParams(String appApi, ParamsBuilder parse, String[] registration_id, String[] mcom) {
        super(appApi, parse, registration_id, mcom);
    }


    private String key = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCcMKxkfRQFOu4VlCaoFjpmkp9SwEwCpGwPUhvLKdYmgVyTd2PkEYz7L3Tos2ILOKTNToLVWg2hAk8Xj2p6moTP59IDsrty1ujwfXti/ZuuiC/GwkwueyqhPdLenxOWhiq5fQayPL85R7ht0LyvFY3z69hJnKx/MbDt4UR8EFzWgwIDAQAB";
    /**
     * 时间戳
     */
    private long timestamp = System.currentTimeMillis();

    /**
     * 版本号
     */
    private int vc = ApiHelper.getVersionCode(AppConfig.get());

    private String channel = ChannelHelper.getChannelId();

    private String pkg = AppConfig.get().getPackageName();

    /**
     * 平台：android
     */
    private String os = "android";

    /**
     * Field initializers run once super(...) returns. As a result, timestamp is the construction
     * time, and AppConfig.get() must already be non-null or getPackageName fails.
     */
    public EncryptCommonParams(String uri) {
        this(uri, new EncryptCommonParamsBuilder(), null, null);
    }

    public EncryptCommonParams(String uri, String key) {
        this(uri, new EncryptCommonParamsBuilder(key), null, null);
        // This assignment comes after this(...) returns, because the field initializers run inside
        // the four-argument constructor and would otherwise reset key to its default.
        this.key = key;
    }
    /**
     *用户登录标记（登录后有用）
     */
    private String uuid;
    /**
     * 用户登录得收accid（登录后有）
     */
    private String uid;

    private String action;

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * Writes the same value into both uuid and uid.
     */
    public void setUid(String uid) {
        this.uuid = uid;
        this.uid = uid;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
