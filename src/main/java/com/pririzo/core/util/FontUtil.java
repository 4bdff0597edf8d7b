package com.pririzo.core.util;

import android.content.Context;
import android.graphics.Typeface;

public class FontUtil {

    /**
     * The font asset fonts/{name}.ttf, or the default typeface when there is none.
     */
    public static Typeface getTypeface(String name, Context context) {
        if (name == null) {
            return Typeface.DEFAULT;
        }
        try {
            return Typeface.createFromAsset(context.getAssets(), "fonts/" + name + ".ttf");
        } catch (RuntimeException e) {
            YHFactory.getLogger().warn("font not found: %s", name);
            return Typeface.DEFAULT;
        }
    }
}
