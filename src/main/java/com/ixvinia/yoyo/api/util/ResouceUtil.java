/*
 * Holds the Resources from the Context passed to init, so strings and drawables can be loaded by
 * id without a Context; init must run before either loader, since mResource starts as null.
 */
package com.ixvinia.yoyo.api.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class ResouceUtil {
    private static Resources mResource = null;

    public static void init(Context context){
        mResource = context.getResources();
    }

    public static String loadStringById(int id){
        return mResource.getString(id);
    }

    public static Drawable getDrawable(int id){
        return mResource.getDrawable(id);
    }
}
