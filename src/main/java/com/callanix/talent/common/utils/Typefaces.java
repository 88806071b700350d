/*
 * Loads fonts from the app's assets and keeps them in a static table keyed by asset path, so every
 * later call with the same path returns the same Typeface object.
 */
package com.callanix.talent.common.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

/**
 * assets 中字体的缓存，每个字体文件只读一次。
 */
public class Typefaces {
    private static final Hashtable<String, Typeface> CACHE = new Hashtable<String, Typeface>();

    /**
     * @param assetPath assets 下的路径，如 "fonts/HelveticaNeueLTPro-Bd.otf"
     */
    public static Typeface get(Context context, String assetPath) {
        // The lock covers both the lookup and the load, so two threads cannot load one path twice.
        synchronized (CACHE) {
            Typeface typeface = CACHE.get(assetPath);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
                CACHE.put(assetPath, typeface);
            }
            return typeface;
        }
    }
}
