/*
 * Draws a bitmap through a shader onto a new ARGB_8888 bitmap of the same size, clipped to a
 * rounded rectangle; the input bitmap is left as it was.
 */
package com.minonor;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

public class BT_viewUtilities {

    /**
     * The bitmap with its corners rounded to the radius, in pixels.
     */
    public static Bitmap getRoundedImage(Bitmap theBitmap, int theRadius) {
        Bitmap rounded = Bitmap.createBitmap(theBitmap.getWidth(), theBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The rect matches the bitmap's size, so the shader maps it 1:1 and CLAMP never has to
        // stretch edge pixels.
        paint.setShader(new BitmapShader(theBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // Pixels outside the rounded corners stay transparent; a radius of 0 gives square corners.
        new Canvas(rounded).drawRoundRect(new RectF(0, 0, theBitmap.getWidth(), theBitmap.getHeight()), theRadius, theRadius, paint);
        return rounded;
    }
}
