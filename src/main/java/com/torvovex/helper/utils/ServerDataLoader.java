/*
 * Fetches ads, banner consults and two lists of chat code words through xUtils HTTP posts. The
 * results are kept in TorvoVexApp or in static fields, and each is also written as Gson JSON into
 * ConfigStore. loadAllAds sends one request per ad position plus one for the consults.
 * loadSurpriseWords and loadCouponWords each replace their list when the server answers. Lookups
 * read the in-memory list, filling it from the stored JSON when no load has finished in this
 * process. A keyword matches by trimmed, case-insensitive equality, and the first match wins.
 */
package com.torvovex.helper.utils;

import android.content.Context;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.common.cliplib.network.http.SimpleCallback;
import com.google.gson.reflect.TypeToken;
import com.torvovex.helper.TorvoVexApp;
import com.torvovex.helper.network.data.AdModel;
import com.torvovex.helper.network.http.AdResponse;
import com.torvovex.helper.network.http.CouponWordListParams;
import com.torvovex.helper.network.http.CouponWordListResponse;
import com.torvovex.helper.network.http.EncryptCommonParams;
import com.torvovex.helper.network.http.GetConsultParams;
import com.torvovex.helper.network.http.GetConsultRes;
import com.torvovex.helper.network.http.SurpriseWordResponse;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

/**
 * Loads the ads, banner consults and chat code words from the server into TorvoVexApp and the
 * preferences, and looks words up in them.
 */
public class ServerDataLoader {
    public static final String COUPON_WORD_LIST_URL = ApiHelper.apiServerUrl + "coupon_word/getlist";
    private static final String SURPRISE_WORDS_KEY = "surprise_words";
    private static final String COUPON_WORDS_KEY = "coupon_words";
    private static final int[] AD_POSITIONS = {1, 2, 3, 4, 5};

    private static List<SurpriseWordResponse.SurpWord> surpriseWords;
    private static List<CouponWordListResponse.CouponWord> couponWords;

    /** Requests the ads of every position and the banner consults. */
    public static void loadAllAds(Context context) {
        // Each position gets its own request, so callbacks can arrive in any order and one failure
        // does not affect the others. The loop variable is final so each callback keeps the
        // position it asked for.
        for (final int position : AD_POSITIONS) {
            EncryptCommonParams params = new EncryptCommonParams(ApiHelper.AD_IMG_URL);
            params.addBodyParameter("app_id", AppConfig.getApiPrefix());
            params.addBodyParameter("position", String.valueOf(position));
            x.http().post(params, new SimpleCallback<AdResponse>() {
                @Override
                public void onSuccess(AdResponse result) {
                    // A missing or empty answer keeps whatever that position held before rather
                    // than clearing it.
                    if (result == null || result.getData() == null || result.getData().isEmpty()) return;
                    TorvoVexApp.adsByPosition.put(position, result.getData());
                    if (result.getTitle() != null) TorvoVexApp.titlesByPosition.put(position, result.getTitle());
                    // Only successful, non-empty responses reach the stored copy.
                    cacheAds(position, result);
                }
            });
        }
        GetConsultParams consultParams = new GetConsultParams(ApiHelper.CONSULT_URL);
        x.http().post(consultParams, new SimpleCallback<GetConsultRes>() {
            @Override
            public void onSuccess(GetConsultRes result) {
                // Any non-null list replaces the consults, even an empty one.
                if (result != null && result.data != null) {
                    TorvoVexApp.consultList = result.data;
                    ConfigStore.put(ConfigStore.consultKey, GsonUtils.getGson().toJson(result.data));
                }
            }
        });
    }

    /** Positions 3, 4 and 5 are also kept for the screens that read them before a reload. */
    private static void cacheAds(int position, AdResponse response) {
        // Position 3 stores the whole response, title included, in the separate "AdFile" file.
        // Positions 4 and 5 store only their data list under their own keys. Positions 1 and 2 are
        // held in memory only.
        if (position == 3) {
            ConfigStore.putInFile("AdFile", "ad_three", GsonUtils.getGson().toJson(response));
        } else if (position == 4) {
            ConfigStore.put(ConfigStore.adFourKey, GsonUtils.getGson().toJson(response.getData()));
        } else if (position == 5) {
            ConfigStore.put(ConfigStore.adFiveKey, GsonUtils.getGson().toJson(response.getData()));
        }
    }

    /** The code words that give a red packet. */
    public static void loadSurpriseWords() {
        CouponWordListParams params = new CouponWordListParams(ApiHelper.KEYWORD_LIST_URL);
        params.app_id = AppConfig.getApiPrefix();
        x.http().post(params, new SimpleCallback<SurpriseWordResponse>() {
            @Override
            public void onSuccess(SurpriseWordResponse result) {
                if (result != null && result.data != null) {
                    // The field is set before the storage write, so lookups in this process see
                    // the fresh list at once. An empty list from the server replaces the old one.
                    surpriseWords = result.data;
                    ConfigStore.put(SURPRISE_WORDS_KEY, GsonUtils.getGson().toJson(result.data));
                }
            }
        });
    }

    /** The code words that give a coupon. */
    public static void loadCouponWords() {
        CouponWordListParams params = new CouponWordListParams(COUPON_WORD_LIST_URL);
        params.app_id = AppConfig.getApiPrefix();
        x.http().post(params, new SimpleCallback<CouponWordListResponse>() {
            @Override
            public void onSuccess(CouponWordListResponse result) {
                if (result != null && result.data != null) {
                    couponWords = result.data;
                    ConfigStore.put(COUPON_WORDS_KEY, GsonUtils.getGson().toJson(result.data));
                }
            }
        });
    }

    private static List<SurpriseWordResponse.SurpWord> surpriseWords() {
        // Null means that neither a load nor a cache read has happened yet in this process. After
        // fromCache the field is never null, so storage is read at most once; a later successful
        // load overwrites the field.
        if (surpriseWords == null) {
            surpriseWords = fromCache(SURPRISE_WORDS_KEY, new TypeToken<List<SurpriseWordResponse.SurpWord>>() {
            });
        }
        return surpriseWords;
    }

    private static List<CouponWordListResponse.CouponWord> couponWords() {
        if (couponWords == null) {
            couponWords = fromCache(COUPON_WORDS_KEY, new TypeToken<List<CouponWordListResponse.CouponWord>>() {
            });
        }
        return couponWords;
    }

    /**
     * An empty string, unparsable JSON and JSON null all give an empty mutable list, so callers
     * can iterate without null checks. The TypeToken subclass carries the generic element type to
     * Gson.
     */
    private static <T> List<T> fromCache(String key, TypeToken<List<T>> type) {
        String json = ConfigStore.getString(key, "");
        List<T> list = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                list = GsonUtils.getGson().fromJson(json, type.getType());
            } catch (Exception e) {
                AppLog.warn("bad cached " + key + ": " + e);
            }
        }
        return list == null ? new ArrayList<T>() : list;
    }

    private static boolean same(String word, String keyword) {
        // Null on either side never matches. For example, "  Gift " matches "gift".
        return word != null && keyword != null && word.trim().equalsIgnoreCase(keyword.trim());
    }

    /**
     * Returns the first word, in list order, whose keyword matches, or null.
     */
    public static SurpriseWordResponse.SurpWord pickSurpriseWord(String keyword) {
        for (SurpriseWordResponse.SurpWord word : surpriseWords()) {
            if (same(word.keyword, keyword)) return word;
        }
        return null;
    }

    /** (id, name) of the matching surprise word, its name being the chat's reply; (0, keyword) when none matches. */
    public static Pair<Integer, String> findSurpriseWord(String keyword) {
        SurpriseWordResponse.SurpWord word = pickSurpriseWord(keyword);
        // For example, no match for "hello" gives (0, "hello"), while a word with id 7 and name
        // "Red packet" gives (7, "Red packet").
        return new Pair<>(word == null ? 0 : word.id, word == null ? keyword : word.name);
    }

    public static CouponWordListResponse.CouponWord pickCouponWord(String keyword) {
        for (CouponWordListResponse.CouponWord word : couponWords()) {
            if (same(word.keyword, keyword)) return word;
        }
        return null;
    }

    public static boolean hasCouponWord(String keyword) {
        return pickCouponWord(keyword) != null;
    }

    /** The reply text of the matching coupon word, or null. */
    public static String findCouponMessage(String keyword) {
        CouponWordListResponse.CouponWord word = pickCouponWord(keyword);
        // A matching word with a null message also returns null; hasCouponWord tells the two cases
        // apart.
        return word == null ? null : word.message;
    }
}
