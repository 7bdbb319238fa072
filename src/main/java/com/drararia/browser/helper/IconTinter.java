/*
 * Colour helpers for theme icons: they look up the light and dark icon colours and build a copy of
 * a drawable bitmap recoloured with one of them.
 */
package com.drararia.browser.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

import com.drararia.browser.R;

public class IconTinter {

    private static final TypedValue typedValue = new TypedValue();

    public static int getLightIconColor(@NonNull Context context) {
        return ContextCompat.getColor(context, R.color.icon_light_theme);

    }

    public static int getDarkIconColor(@NonNull Context context) {
        return ContextCompat.getColor(context, R.color.icon_dark_theme);

    }

    /**
     * Draws the decoded resource onto a new ARGB_8888 bitmap of the same size through an SRC_IN
     * filter. Each pixel takes the theme colour but keeps its own alpha, so transparent areas stay
     * transparent. The caller owns the returned bitmap.
     */
    public static Bitmap tintBitmap(Context context, @DrawableRes int drawableRes, boolean darkTheme) {
        int color = darkTheme ? getDarkIconColor(context) : getLightIconColor(context);
        // If the resource cannot be decoded as a bitmap, decodeResource returns null and the next
        // line throws.
        Bitmap source = BitmapFactory.decodeResource(context.getResources(), drawableRes);
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(result).drawBitmap(source, 0.0f, 0.0f, paint);
        // The source is not needed once drawn, and recycling frees its pixels at once.
        source.recycle();
        return result;
    }
}
