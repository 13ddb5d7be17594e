/*
 * Response parser for the reply classes that name it. It logs the raw body and decrypts it with
 * RsaUtil only when the target class is in a fixed set. It then logs the body again and maps it to
 * that class with Gson. checkResponse accepts every response without checks.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.util.AppConfig;
import com.common.cliplib.util.RsaUtil;
import com.torvovex.helper.utils.AppLog;

import java.lang.reflect.Type;

import org.xutils.http.app.ResponseParser;
import org.xutils.http.request.UriRequest;

public class JsonRespParser implements ResponseParser {

  @Override
  public void checkResponse(UriRequest request) throws Throwable {
  }

  @Override
  public Object parse(Type resultType, Class<?> resultClass, String result) throws Throwable {
    AppLog.debug("resultClass:"+resultClass+"---parse result before: "+result);
    // Matching is by exact class identity, so a subclass of a listed type is not covered unless it
    // is listed itself, as LoginRes is. A new encrypted reply type must be added here, or its body
    // reaches Gson undecrypted.
    if(resultClass==AdResponse.class||resultClass==EncryptCommonResponse.class||resultClass==ShpRangResponse.class
            ||resultClass==PlatformResponse.class||resultClass==ShpArticleResponse.class||resultClass==DaysGoodShopResponse.class
            ||resultClass==RedPackStateResponse.class||resultClass==GetSubPriceStateResponse.class||resultClass==HisPriceResponse.class
            ||resultClass==BuyArticleResponse.class||resultClass==CouponHistoryRes.class||resultClass==ListCollectRes.class
            ||resultClass==SubscribeGoodsRes.class||resultClass==CouponsCatResponse.class||resultClass==BuyArticleLogResponse.class
            ||resultClass==CouponLabelResponse.class||resultClass==LoginRes.class||resultClass==CommonRes.class
            ||resultClass==CouponSelectResponse.class||resultClass==CategroryResponse.class||resultClass==QrCodeRes.class
            ||resultClass==ArticleStatusResponse.class||resultClass==GainHistoryRes.class|| resultClass==BannerResponse.class
            || resultClass==CustomerRes.class) {
      // The key comes from the backend.key system property when it is set, otherwise from the
      // literal fallback.
      result = RsaUtil.decrypt(result, System.getProperty("backend.key",
              "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCcMKxkfRQFOu4VlCaoFjpmkp9SwEwCpGwPUhvLKdYmgVyTd2PkEYz7L3Tos2ILOKTNToLVWg2hAk8Xj2p6moTP59IDsrty1ujwfXti/ZuuiC/GwkwueyqhPdLenxOWhiq5fQayPL85R7ht0LyvFY3z69hJnKx/MbDt4UR8EFzWgwIDAQAB"));
    }
    AppLog.debug("resultClass:"+resultClass+"---parse result after: "+result);
    // resultType is ignored and Gson maps by resultClass alone. The declared field types of that
    // class therefore decide how nested lists are read.
    return AppConfig.getGson().fromJson(result, resultClass);
  }
}
