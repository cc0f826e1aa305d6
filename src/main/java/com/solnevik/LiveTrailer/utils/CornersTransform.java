/*
 * Glide bitmap transformation that redraws the source into a bitmap of the same size with all four
 * corners rounded. The source is painted through a clamped BitmapShader as one rounded rectangle,
 * so pixels outside the curve are not drawn. The radius is in pixels and defaults to 10. Neither
 * constructor uses the context. The requested outWidth and outHeight are ignored, so the output
 * keeps the source's size.
 */
package com.solnevik.LiveTrailer.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class CornersTransform extends BitmapTransformation {
    /**
     * Default radius in pixels, kept by the one-argument constructor.
     */
    private float radius = 10f;

    public CornersTransform(Context context){
        super();
    }
    public CornersTransform(Context context, float radius){
        this.radius = radius;
    }


    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return cornersCrop(pool,toTransform);
    }

    private Bitmap cornersCrop(BitmapPool pool, Bitmap source) {
        if (source == null) return null;
        // A pooled ARGB_8888 bitmap of the exact source size is reused when one is available;
        // otherwise a new one is created.
        Bitmap result =  pool.get(source.getWidth(),source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(),source.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0,0,source.getWidth(),source.getHeight());
        // The radius applies to both axes, giving circular corners; a radius above half the
        // shorter side turns that side into a full curve.
        canvas.drawRoundRect(rectF,radius,radius,paint);
        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }
}
