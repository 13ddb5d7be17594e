/*
 * Caches each Typeface in a static map keyed by asset path, so a font file is read from assets
 * only on the first request for that path; later calls ignore the context.
 */
package com.common.cliplib.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces from the app's assets by path, each loaded once.
 */
public class FontUtils {
    private static final Map<String, Typeface> CACHE = new HashMap<>();

    /**
     * Synchronized because the HashMap is not thread-safe, and two first calls for one path would
     * otherwise both load the font.
     */
    public static synchronized Typeface getTypeface(Context context, String assetPath) {
        Typeface typeface = CACHE.get(assetPath);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            CACHE.put(assetPath, typeface);
        }
        return typeface;
    }
}
