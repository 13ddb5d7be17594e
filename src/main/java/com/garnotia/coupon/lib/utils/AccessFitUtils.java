/*
 * Turns raw display text such as addresses, prices, sales counts and titles into trimmed strings
 * and numbers, then picks the search result that best fits a given item. The fit* methods strip
 * markers and hand off to the format* parsers, which never throw and fall back to 0 or an empty
 * string. The two getBest* methods use those parsers to compare candidates. The rest copy fields
 * between coupon and product records and pass a finished coupon to the shared TipViewController.
 */
package com.garnotia.coupon.lib.utils;

import android.text.TextUtils;

import com.garnotia.coupon.lib.network.data.Good;
import com.garnotia.coupon.lib.network.db.CouponInfo;
import com.garnotia.coupon.lib.network.db.JdProductInfo;
import com.garnotia.coupon.lib.network.http.JdSoResponse;
import com.common.cliplib.AbstractClip;
import com.common.cliplib.network.data.Coupon;
import com.common.cliplib.network.data.JdCouponModel;
import com.common.cliplib.util.TipViewController;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccessFitUtils {
	private static final String PRO_HEI_LONG_JIANG = "黑龙江";
	private static final String PRO_NEI_MENG_GU = "内蒙古";

	/**
	 * Addresses longer than three characters lose their first two characters. If they contain
	 * either of the two three-character markers and are longer than four, they lose their first
	 * three instead. Shorter input comes back unchanged, and empty or null input gives null.
	 */
	public static String fitAddress(String address) {
		if (TextUtils.isEmpty(address))
			return null;

		int length = address.length();
		if (length > 3) {
			if (!address.contains(PRO_HEI_LONG_JIANG)
					&& !address.contains(PRO_NEI_MENG_GU)) {
				address = address.substring(2, length);
			} else {
				if(length > 4) {
					address = address.substring(3, length);
				}
			}
		}

		return address;
	}

	/**
	 * Keeps the text after the first half-width yen sign, or after the full-width one if there is
	 * no half-width sign. It then cuts at the first hyphen so a range keeps its low end:
	 * "¥12.5-20" becomes "12.5".
	 */
	public static String fitPrice(String price) {
		if (TextUtils.isEmpty(price))
			return null;

		if (price.contains("¥")) {// ¥
			int si = price.indexOf("¥");
			LogHelper.w("si : " + si);
			price = price.substring(si + 1, price.length());
		} else if (price.contains("￥")) {// ￥
			int si = price.indexOf("￥");
			LogHelper.w("si : " + si);
			price = price.substring(si + 1, price.length());
		}

		// A string made only of hyphens splits to an empty array, so it passes through unchanged.
		String[] result = price.split("-");
		if (price != null && result.length != 0) {
			price = result[0];
		}

		return price;
	}

	/**
	 * Returns 0 for empty input, no match, a trimmed match that is not all digits (such as a
	 * decimal figure), or a number too large for an int.
	 */
	public static int fitMouthSale(String mouthSale, boolean isTb) {
		if (TextUtils.isEmpty(mouthSale))
			return 0;
		try {
			// Taobao text takes the digits right after the marker, and other text takes what lies
			// between the two markers. So "月销 56 笔" yields " 56 ", then 56 after trimming. Text
			// with the sold-count phrase overrides both.
			String regex = isTb ? "月销([0-9]*)" : "月销(.*?)笔";
			if(mouthSale.contains("件已售")) {
				regex = "(.*?)件已售";
			}
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(mouthSale);
			String match = null;
			// Only the last match in the text is kept.
			while (m.find()) {
				match = m.group(1);
			}

			LogHelper.w("mouthSale : " + match);
			if (match != null && match.trim().matches("^[0-9]*$")) {
				return formatString2Int(match.trim());
			}
		} catch (Exception e) {
		}

		return 0;
	}

	/**
	 * Same stripping as fitPrice, then parsed as a float: "¥12.5-20" gives 12.5f, and empty or
	 * unparseable text gives 0.
	 */
	public static float fitPriceToFloat(String price) {
		if (TextUtils.isEmpty(price))
			return 0;

		if (price.contains("¥")) {// ¥
			int si = price.indexOf("¥");
			LogHelper.w("si : " + si);
			price = price.substring(si + 1, price.length());
		} else if (price.contains("￥")) {// ￥
			int si = price.indexOf("￥");
			LogHelper.w("si : " + si);
			price = price.substring(si + 1, price.length());
		}

		String[] result = price.split("-");
		if (price != null && result.length != 0) {
			price = result[0];
		}

		return formatString2Float(price);
	}

	public static int fitSearchMouthSale(String mouthSale) {
		return formatString2Int(mouthSale);
	}

	public static float fitSearchPrice(String price) {
		return formatString2Float(price);
	}

	/**
	 * Null, empty, non-numeric or out-of-range input yields 0 instead of an exception.
	 */
	public static int formatString2Int(String priceString) {
		int price = 0;
		try {
			price = Integer.valueOf(priceString);
		} catch (Exception e) {
		}

		return price;
	}

	/**
	 * A null Long resolves to String.valueOf(Object) and comes back as the text "null", not an
	 * empty string.
	 */
	public static String formatLong2String(Long value) {
		String num = "";
		try {
			num = String.valueOf(value);
		} catch (Exception e) {
		}

		return num;
	}

	public static float formatString2Float(String priceString) {
		float price = 0;
		try {
			price = Float.valueOf(priceString);
		} catch (Exception e) {
		}

		return price;
	}

	public static String formatFloat2String(float value) {
		String num = "";
		try {
			num = String.valueOf(value);
		} catch (Exception e) {
		}

		return num;
	}

	/**
	 * Every ampersand and slash becomes a space, so "A&B/C" becomes "A B C". A null title is
	 * caught by the first block and returned as null.
	 */
	public static String fitSearchTitle(String title){
		try {
			if(title.contains("&")){
				title = title.replace("&", " ");
			}
		} catch (Throwable e) {
			return title ;
		}
		try {
			if(title.contains("/")){
				title = title.replace("/", " ");
			}
			
		} catch (Throwable e) {
		}
		
		return title ;
	}
	
	/**
	 * A lone result is returned even if it would fail the checks below. The first element seeds
	 * the best match even when it is itself filtered out. A candidate whose title contains the
	 * wanted title replaces a best match whose title does not.
	 */
	public static Good getBestMatchGood(List<Good> goods, String title, String price, String mouthSale, boolean isTaobao) {
		if (goods == null || goods.size() == 0)
			return null;

		if (goods.size() == 1) {
			return goods.get(0);
		} else {
			Good topGood = goods.get(0);
			for (int i = 0; i < goods.size(); i++) {
				Good candidate = goods.get(i);
				LogHelper.w("Goood : " + candidate.toString());

				// For Taobao, only candidates with user_type 1 are considered.
				if (isTaobao && candidate.user_type != 1)
					continue;

				if (candidate.title.contains(title)) {
					if (!topGood.title.contains(title)) {
						topGood = candidate;
					} else {
						// Both checks must hold. With a wanted price of 20 and sales of 100, a
						// best match at 25 and 80 (off by 5 and 20) loses to a candidate at 22 and
						// 95 (off by 2 and 5). Because the sales check is strict, equal sales
						// never cause a swap.
						float cmPrice = fitPriceToFloat(price);
						int cmMouthSale = fitMouthSale(mouthSale, isTaobao);

						float testPrice = fitSearchPrice(candidate.reserve_price);
						float lastPrice = fitSearchPrice(topGood.reserve_price);
						int testMouthSale = fitSearchMouthSale(candidate.volume);
						int lastMouthSale = fitSearchMouthSale(topGood.volume);
						LogHelper.w("获取的价格 : " + cmPrice + ",月销 : " + cmMouthSale
								+ ",比较的价格 : " + testPrice + ",当前最佳的价格 : "
								+ lastPrice + ",比较的月销 : " + testMouthSale
								+ ",当前最佳的月销 : " + lastMouthSale);
						if (Math.abs(testPrice - cmPrice) <= Math.abs(lastPrice - cmPrice)
								&& Math.abs(testMouthSale - cmMouthSale) < Math
										.abs(lastMouthSale - cmMouthSale)) {
							topGood = candidate;
						}
					}
				}
			}

			return topGood;
		}
	}

	/**
	 * Uses the same title rule as getBestMatchGood but compares price only. Ties go to the later
	 * candidate because the check uses less-or-equal.
	 */
	public static JdSoResponse.JdParagraph getJdBestMatchProduct(
			List<JdSoResponse.JdParagraph> paragraphs, String title, String price) {
		if (paragraphs == null || paragraphs.size() == 0)
			return null;

		if (paragraphs.size() == 1) {
			return paragraphs.get(0);
		} else {
			JdSoResponse.JdParagraph topGood = paragraphs.get(0);
			for (int i = 0; i < paragraphs.size(); i++) {
				JdSoResponse.JdParagraph candidate = paragraphs.get(i);
				LogHelper.w("Goood : " + candidate.toString());

				if (candidate.Content.getWarename().contains(title)) {
					if (!topGood.Content.getWarename().contains(title)) {
						topGood = candidate;
					} else {
						float cmPrice = fitPriceToFloat(price);

						float testPrice = candidate.dredisprice;
						float lastPrice = topGood.dredisprice;
						LogHelper.w("获取的价格 : " + cmPrice + ",比较的价格 : "
								+ testPrice + ",当前最佳的价格 : " + lastPrice);
						if (Math.abs(testPrice - cmPrice) <= Math
								.abs(lastPrice - cmPrice)) {
							topGood = candidate;
						}
					}
				}
			}

			return topGood;
		}
	}

	/**
	 * plat is not set here, unlike in jdProductInfo2TbCoupon, which sets it to 1.
	 */
	public static Coupon tbInfo2TbCoupon(CouponInfo tbInfo) {
		Coupon mCoupon = new Coupon();
		mCoupon.setTitle(tbInfo.getTitle());
		mCoupon.setLongurl(tbInfo.getLongUrl());
		mCoupon.setPic(tbInfo.getPicUrl());

		mCoupon.setItemId(tbInfo.getItemId());
		mCoupon.commission = tbInfo.getCommission();
		mCoupon.ulanprice = tbInfo.getUlanpricce();

		return mCoupon;
	}
	
	public static Coupon jdProductInfo2TbCoupon(JdProductInfo jdinfo){
		Coupon mCoupon = new Coupon();
		mCoupon.setTitle(jdinfo.title);
		mCoupon.setLongurl(jdinfo.keplerUrls);
		mCoupon.setPic(jdinfo.imageUrl);

		mCoupon.setItemId(jdinfo.wareId);
		mCoupon.commission = jdinfo.commission;
		mCoupon.ulanprice = jdinfo.ulandPrice;
		mCoupon.plat = 1;
		
		return mCoupon;
	}
	
	/**
	 * Stamps modifyTime with the current time and fills ulandPrice from the coupon amount.
	 */
	public static JdProductInfo jdCoupon2JdProductInfo(JdCouponModel model) {
		JdProductInfo pInfo = new JdProductInfo();
		pInfo.wareId = model.skuId;
		pInfo.title = model.goodsName;
		pInfo.modifyTime = System.currentTimeMillis();
		pInfo.dredisPrice = model.wlUnitPrice;
		pInfo.keplerUrls = model.keplerUrls;
		pInfo.imageUrl = model.imgUrl;
		pInfo.commission = model.getCommission();
		pInfo.ulandPrice  = model.getCouponamount();
		
		return pInfo;
	}

	/**
	 * A null coupon does nothing. Otherwise the coupon is stored on the shared TipViewController
	 * first. Then the auto_open preference, true when unset, chooses between doWorkForUrl and
	 * showSearchCouponOver.
	 */
	public static void startCouponActivity(AbstractClip abstractClip, Coupon coupon, TipViewController.APP_TYPE type) {
		if (coupon != null) {

			coupon.getLongurl();

			TipViewController.getInstance(abstractClip).setCoupon(coupon);

			LogHelper.d("startCouponActivity " + SPHelperImpl.getBoolean("auto_open",true) + " ulanprice " +coupon.ulanprice);
			if(SPHelperImpl.getBoolean("auto_open",true))
				TipViewController.getInstance(abstractClip).doWorkForUrl(coupon,type);
			else {
				TipViewController.getInstance(abstractClip).showSearchCouponOver(coupon, type);
			}


		}
	}

	/**
	 * Returns 0L for null or unparseable text.
	 */
	public static Long formatString2Long(String value) {
		Long price = 0L;
		try {
			price = Long.valueOf(value);
		} catch (Exception e) {
		}

		return price;
	}
}
