/*
 * Price, commission and image-URL helpers for coupons. calculateCommission reads a JSON config
 * stored through AuthStore under RB_CONFIG_FILE/RB_CONFIG_KEY to pick its rates, and falls back to
 * fixed factors; splitAmount builds on it. formatPrice and parsePrice turn price strings into
 * display text. The two converters map fields between Coupon and JdCouponModel. resizeImageUrl
 * chains extractImageSize, ensureHttpPrefix, replaceJfsSize and appendJupushSize to rewrite the
 * size markers in image URLs.
 */
package com.common.cliplib.util;

import android.text.TextUtils;

import com.common.cliplib.network.data.Coupon;
import com.common.cliplib.network.data.JdCouponModel;
import com.common.cliplib.network.data.RbConfigModel;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 优惠券工具类
 */

public class CouponUtils {
    /**
     * Key and file name under which the commission config JSON is stored; calculateCommission
     * reads it with this pair.
     */
    public static final String RB_CONFIG_KEY = "rb_config_key";
    public static final String RB_CONFIG_FILE = "rb_config_file";

    /**
     * 计算佣金
     */
    public static float calculateCommission(float price) {
        //默认公式：商品价格*0.5*0.7
        float lastComm = price * 0.5f * 0.7f;
        // When nothing is stored the default is "", which Gson parses to null, so the default
        // formula of 0.35 × price is kept.
        String api = AuthStore.getString(RB_CONFIG_FILE, RB_CONFIG_KEY, "");
        RbConfigModel configModel = AppConfig.getGson().fromJson(api, RbConfigModel.class);
        if (configModel != null) {
            //获取佣金折扣率
            float proportion = 0.5f;
            // The first band whose inclusive range [mincommission, maxcommission] contains the
            // price sets the proportion; if no band matches, 0.5 stays.
            for (RbConfigModel.CommissionConfig config : configModel.commissionconfig) {
                if (config.mincommission <= price && price <= config.maxcommission) {
                    proportion = config.proportion;
                    break;
                }
            }
            float commidion = 0.7f;
            //获取佣金系数
            for (RbConfigModel.CommissionRatio commissionRatio : configModel.commission_ratio) {
                // Only the entry with level_id 1 is used; if there is no such entry the factor
                // stays 0.7.
                if (commissionRatio.level_id == 1) {
                    commidion = commissionRatio.commission_ratio;
                    break;
                }
            }
            // Example: a price of 20, a band with proportion 0.4 and a level-1 ratio of 0.6 give
            // 0.6 × (0.4 × 20) = 4.8.
            lastComm = commidion * (proportion * price);
        }
        // Rounds half-up to cents: a price of 12.34 under the default formula gives 4.319, which
        // rounds to 432 and then becomes 432 × 0.01 ≈ 4.32. The float result may carry tiny binary
        // error.
        return Math.round(lastComm * 100) * 0.01f;
    }

    /**
     * Splits a commission into the user's share (calculateCommission) and the rest.
     */
    public static float[] splitAmount(float commission) {
        // The commission is passed in as the price argument, so with no stored config the share is
        // 0.35 of it: 10 splits into about 3.5 and 6.5. The two parts sum to the input up to float
        // rounding.
        float share = calculateCommission(commission);
        return new float[]{share, commission - share};
    }

    /**
     * 格式化价格，最多保留两位小数且去除后缀0
     */
    public static String formatPrice(String price) {
        // Null or empty input yields "0".
        String formatPrice = "0";
        if (!TextUtils.isEmpty(price)) {
            float p = parsePrice(price);
            // cents is the cent part (0–99) and lastCentDigit its last digit. The (int) casts
            // truncate, so float error can lower them. Example: "12.30" gives cents 30 and
            // lastCentDigit 0, so the result is "12.3".
            int cents = (int) (p * 100) % 100;
            int lastCentDigit = (int) (p * 100) % 10;
            ClipLogUtil.log("price:" + price + ",p:" + p + ",cents:" + cents + ",lastCentDigit:" + lastCentDigit);
            // Whole amounts drop their decimals entirely: "12.00" gives cents 0, and the truncated
            // integer part gives the result "12".
            if (cents > 0) {
                if (lastCentDigit > 0) {
                    // Both cent digits are kept, so "12.34" stays "12.34". DecimalFormat rounds
                    // away any third decimal with its default half-even mode.
                    formatPrice = new DecimalFormat("0.##").format(p);
                } else {
                    formatPrice = new DecimalFormat("0.#").format(p);
                }
            } else {
                formatPrice = (int) p + "";
            }
        }
        return formatPrice;
    }

    public static float parsePrice(String p) {
        float price = 0;
        try {
            // Null, empty or non-numeric text throws inside valueOf and leaves 0, so callers
            // cannot tell a real "0" from bad input.
            price = Float.valueOf(p);
        } catch (Exception e) {
        }
        return price;
    }

    /**
     * 京东优惠券实体转换为系统通用优惠券实体
     */
    public static Coupon toCoupon(JdCouponModel couponModel) {
        Coupon coupon = new Coupon();
        coupon.setItemId(couponModel.skuId);
        coupon.setTitle(couponModel.goodsName);
        coupon.setPic(couponModel.imgUrl);
        // The float unit price becomes its decimal string, e.g. 19.9f gives "19.9";
        // toJdCouponModel turns it back with parsePrice.
        coupon.discountprice = String.valueOf(couponModel.wlUnitPrice);
        coupon.commission = couponModel.getCommission();
        coupon.setLongurl(couponModel.keplerUrls);
        coupon.plat = 1;//1:京东
        coupon.ulanprice = couponModel.getCouponamount();
        return coupon;
    }

    /**
     * 系统优惠券实体转换为京东优惠券实体
     */
    public static JdCouponModel toJdCouponModel(Coupon coupon) {
        JdCouponModel jdCouponModel = new JdCouponModel();
        jdCouponModel.skuId = coupon.getItemId();
        jdCouponModel.goodsName = coupon.getTitle();
        // A non-numeric discountprice becomes 0 here instead of failing.
        jdCouponModel.wlUnitPrice = parsePrice(coupon.discountprice);
        jdCouponModel.setCommission(coupon.commission);
        jdCouponModel.imgUrl = coupon.getPic();
        jdCouponModel.keplerUrls = coupon.getLongurl();
        jdCouponModel.setCouponamount(coupon.ulanprice);
        return jdCouponModel;
    }

    /**
     * 修改图片的尺寸
     */
    public static String resizeImageUrl(String orignImgUrl, String size) {
        // A null or empty URL gives "" rather than null.
        if (TextUtils.isEmpty(orignImgUrl)) {
            return "";
        }
        // The size is read before any rewriting; "0" means no size marker was found.
        String imageSize = extractImageSize(orignImgUrl);
        orignImgUrl = ensureHttpPrefix(orignImgUrl);
        // When a width W was found, every "W x digits" run in the URL is replaced by size, so
        // "a_200x200.jpg" with size "400x400" becomes "a_400x400.jpg". When none was found, only
        // literal "0x0" runs are replaced. quoteReplacement keeps any '$' or '\' in size literal.
        orignImgUrl = orignImgUrl.replaceAll("0".equals(imageSize) ? "0x0" : imageSize + "x[0-9]+",
                Matcher.quoteReplacement(size));
        // Alicdn URLs with no size marker and no "gw" get a size suffix appended, so ".../a.jpg"
        // becomes ".../a.jpg_400x400.jpg".
        if ("0".equals(imageSize) && orignImgUrl.contains("alicdn")) {
            if (!orignImgUrl.contains("gw")) {
                orignImgUrl += "_" + size + ".jpg";
            }
        }
        // The JFS and jupush passes run on every URL whatever the branch above did; each pass
        // changes nothing unless its own marker is present.
        orignImgUrl = replaceJfsSize(orignImgUrl, size);
        orignImgUrl = appendJupushSize(orignImgUrl, size);
        return orignImgUrl;
    }


    /**
     * 提取图片尺寸信息
     */
    public static String extractImageSize(String orignImageUrl) {
        // The '.' before jpg is unescaped and matches any character. Group 1 is the width and
        // group 2 the height; only the width is returned.
        String regex = "_([0-9]*)x([0-9]*)(.*?).jpg";
        String imageSize = "0";
        try {
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(orignImageUrl);
            // Matches with an empty width, such as "_x300.jpg", are skipped. The first non-empty
            // width wins, so "img_300x300q90.jpg" gives "300".
            while (matcher.find()) {
                if (TextUtils.isEmpty(matcher.group(1))) {
                    continue;
                }
                return matcher.group(1);
            }
            // Fallback for query-style sizes: "thumbnail=160x160" gives "160".
            regex = "thumbnail=([0-9]*)x([0-9]*)";
            pattern = Pattern.compile(regex);
            matcher = pattern.matcher(orignImageUrl);
            while (matcher.find()) {
                if (TextUtils.isEmpty(matcher.group(1))) {
                    continue;
                }
                imageSize = matcher.group(1);
                break;
            }
        } catch (Exception e) {

        }
        return imageSize;
    }

    /**
     * 添加http的头
     */
    public static String ensureHttpPrefix(String orignImageUrl) {
        if (!TextUtils.isEmpty(orignImageUrl)) {
            if (orignImageUrl.startsWith("//")) {
                orignImageUrl = "http:" + orignImageUrl;
            } else {
                if (!orignImageUrl.startsWith("http://") && !orignImageUrl.startsWith("https://")) {
                    orignImageUrl = "http://" + orignImageUrl;
                }
            }
        }
        return orignImageUrl;
    }

    /**
     * 变更京东商城的图的大小
     */
    public static String replaceJfsSize(String orignImageUrl, String size) {
        String tempImageUrl = orignImageUrl;
        if (tempImageUrl != null) {
            if (tempImageUrl.contains("jfs/")) {
                try {
                    // Matches "/s<W>x<H>_jfs/" path segments.
                    String regex = "/s([0-9]*)x([0-9]*)_jfs/";
                    String imageSize;
                    Pattern pattern = Pattern.compile(regex);
                    Matcher matcher = pattern.matcher(tempImageUrl);
                    while (matcher.find()) {
                        imageSize = matcher.group(1);
                        if (imageSize != null && imageSize.length() != 0) {
                            // String.replace swaps every occurrence of the "WxH" text, so
                            // "/s200x200_jfs/t1/a.jpg" with size "400x400" becomes
                            // "/s400x400_jfs/t1/a.jpg".
                            tempImageUrl = tempImageUrl.replace(imageSize + "x" + matcher.group(2), size);
                            return tempImageUrl;
                        }
                    }
                    // With no usable size segment, each "/jfs/" gets a size segment inserted,
                    // giving "/s400x400_jfs/".
                    tempImageUrl = tempImageUrl.replace("/jfs/", "/s" + size + "_jfs/");
                } catch (Exception e) {

                }
            }
        }
        return tempImageUrl;
    }

    /**
     * 变更jupush图片的大小
     */
    public static String appendJupushSize(String orignImageUrl, String size) {
        String tempImageUrl = orignImageUrl;
        if (tempImageUrl != null) {
            if (tempImageUrl.contains("jupush.jpg")) {
                try {
                    // split takes a regex, so '.' here matches any character. split[0] keeps only
                    // the text before the first marker, and everything after it is dropped.
                    String[] split = tempImageUrl.split("jupush.jpg");
                    // A URL made up only of the marker splits into an empty array and is returned
                    // unchanged.
                    if (split != null && split.length != 0) {
                        String jpgPrefix = split[0];
                        tempImageUrl = jpgPrefix + "jupush.jpg_" + size + ".jpg";
                    }
                } catch (Exception e) {

                }
            }
        }
        return tempImageUrl;
    }

}
