/*
 * Request parameters for logging a bought item. Extending EncryptCommonParams adds that class's
 * timestamp, version, channel, package and os fields to the request.
 */
package com.torvovex.helper.network.http;

public class BuyArticleLogParms extends EncryptCommonParams {

    public BuyArticleLogParms(String uri){
        super(uri);
    }


    /**
     * 用户id
     */
    public String accid;
    /**
     * 商品的完整链接（商品的标题，规格，链接，）
     */
    public String url;
    public String tbttid;
    /**
     * 设备号
     */
    public String uuid;
    /**
     * 设备推送id，
     */
    public String jgRegId;
}
