package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonRebateParams;

/**
 * Coupon log request; type takes one of the codes listed on its field, and nothing here checks its
 * range.
 */
public class CouponLogParams extends CommonRebateParams {

    public CouponLogParams(String uri){
        super(uri);
    }

    /**
     * 商品标题（和分享接口一样）
     */

    public String name;

    /**
     * 来源淘宝淘口令id 或者淘宝商品分享短链
     */

    public String itemid;

    /**
     * 优惠券用户
     */

    public String accid;
    /**
     *原价格
     */

    public String price;
    /**
     * 优惠券后价格
     */

    public String couponprice;
    /**
     * 商品图片链接
     */

    public String image;

    /**
     * 1查询优惠券 2分享商品 3 手动复制 4省钱专区自动复制三方 5查询再复制 6通过发现转链
     * 7 三方 8-详情页粘贴转链 9-三方拉起（计划关闭） 10-底部图标拉起
     * 11-悬浮窗三方拉起 12-悬浮窗定位查找转链 13-善淘优惠卷搜索
     *
     */

    public int type;

    public String phoneid;

    /**
     * 长链
     */
    public String longurl;
}
