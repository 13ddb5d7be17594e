/*
 * Request parameters for a price-notification subscription, built on EncryptCommonParams with the
 * URL path passed through the constructor. getString gives a newline-separated dump of most of the
 * fields.
 */
package com.torvovex.helper.network.http;

public class SubPriceNotiParams extends EncryptCommonParams {

    public        String id;
    public        String type;
    public        String title;
    public        String uuid;
    public        String pic;
    public        String price;
    public        String jgRegId;//激光推送注册ID
    public        String accid;
    public        int    plat;
    public        String longurl;

    public SubPriceNotiParams(String urlPath) {
        super(urlPath);
    }

    /**
     * Leaves out uuid and plat. Null fields print as "null" through string concatenation.
     */
    public String  getString(){
        return "id:"+id
        +"\n type:"+type
        +"\n jgRegId:"+jgRegId
        +"\n accid:"+accid
        +"\n title:"+title
        +"\n pic:"+pic
        +"\n price:"+price
        +"\n longurl:"+ longurl;
    }
}
