/*
 * Glide transformation that centre-crops the image to the requested size and redraws it into a new
 * pooled bitmap with rounded corners. setNeedCorner chooses which corners stay rounded; every
 * corner whose flag is false is squared off by painting the source over its cut-out. All four
 * flags start false, so without a call to setNeedCorner all corners come out square. The bitmap
 * pool comes from Glide once, in the constructor, and both the crop and the result bitmap use it.
 */
package com.solnevik.LiveTrailer.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

public class RoundedCornersTransform implements Transformation<Bitmap> {
    private BitmapPool mBitmapPool;
    private float radius;
    private boolean isLeftTop;
    private boolean isRightTop;
    private boolean isLeftBottom;
    private boolean isRightBotoom;
    /**
     * Pass true to keep a corner rounded. The flags are read in transform, so set them before
     * Glide runs the load.
     */
    public void setNeedCorner(boolean isLeftTop,boolean isRightTop,boolean isLeftBottom,boolean isRightBotoom){
        this.isLeftTop = isLeftTop;
        this.isRightTop = isRightTop;
        this.isLeftBottom = isLeftBottom;
        this.isRightBotoom = isRightBotoom;
    }

    public RoundedCornersTransform(Context context, float radius){
        mBitmapPool = Glide.get(context).getBitmapPool();
        this.radius = radius;
    }

    @Override
    public Resource<Bitmap> transform(Context context, Resource<Bitmap> resource, int outWidth, int outHeight) {
        // centerCrop scales and crops the image to fill outWidth by outHeight, so source normally
        // already has the target size.
        Bitmap source = TransformationUtils.centerCrop(mBitmapPool, resource.get(), outWidth, outHeight);
        int inWidth = outWidth;
        int inHeight = outHeight;
        // For a wide target the width is kept and the height follows the target ratio, capped at
        // the source height. Example: out 200x100 with a 200x100 source gives inWidth 200 and
        // inHeight 200*(100/200) = 100.
        if (outWidth > outHeight){
            inWidth =  source.getWidth();
            inHeight = (int) (source.getWidth() * ((float) outHeight/outWidth));
            if (inHeight > source.getHeight()){
                inHeight = source.getHeight();
                inWidth = (int) (source.getHeight() * ((float) outWidth/outHeight));
            }
        }
        else if (outWidth < outHeight){
            inHeight =  source.getHeight();
            inWidth = (int) (source.getHeight() * ((float) outWidth/outHeight));
            if (inWidth > source.getWidth()){
                inWidth = source.getWidth();
                inHeight = (int) (source.getWidth() * ((float) outHeight/outWidth));
            }
        }
        else {
            // A square target takes the source height for both sides.
            inWidth = inHeight = source.getHeight();
        }
        // 按裁剪后尺寸缩放圆角半径
        float radius = this.radius * ((float) inHeight/outHeight);
        Bitmap result =  mBitmapPool.get(inWidth,inHeight, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(inWidth,inHeight, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0,0,canvas.getWidth(),canvas.getHeight());
        canvas.drawRoundRect(rectF,radius,radius,paint);

        // Painting a radius-sized square with the same shader fills the rounded cut-out, so this
        // corner shows square.
        if(!isLeftTop){
            canvas.drawRect(0f,0f,radius,radius,paint);
        }
        if(!isRightTop){
            canvas.drawRect(canvas.getWidth() - radius,0f,canvas.getWidth(),radius,paint);
        }
        if(!isLeftBottom){
            canvas.drawRect(0f,canvas.getHeight() - radius,radius,canvas.getHeight(),paint);
        }
        if(!isRightBotoom){
            canvas.drawRect(canvas.getWidth() - radius,canvas.getHeight() - radius,canvas.getWidth(),canvas.getHeight(),paint);
        }
        // The result is wrapped with the pool so Glide can return the bitmap to it once it is no
        // longer used.
        return BitmapResource.obtain(result,mBitmapPool);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }
}
