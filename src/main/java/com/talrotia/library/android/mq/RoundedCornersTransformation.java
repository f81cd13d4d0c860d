/*
 * Glide transformation that paints the source image, scaled to cover the output size and centred,
 * into a path whose selected corners are rounded with one fixed radius. buildCornerRadii turns the
 * CornerType into the eight-value radius array that Path.addRoundRect expects. updateDiskCacheKey
 * puts the radius and corner type into the cache key, so results with different settings are
 * cached apart.
 */
package com.talrotia.library.android.mq;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import java.security.MessageDigest;
import java.util.Arrays;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class RoundedCornersTransformation extends BitmapTransformation {
    private final int radius;
    private final CornerType cornerType;

    public RoundedCornersTransformation(int radius, CornerType cornerType) {
        this.radius = radius;
        this.cornerType = cornerType;
    }

    /**
     * The array holds an x,y radius pair for each corner in the order top-left, top-right,
     * bottom-right, bottom-left; corners left at 0 stay square.
     */
    private float[] buildCornerRadii(RectF rect) {
        float[] radii = new float[8];
        switch (cornerType) {
            case ALL:
                Arrays.fill(radii, radius);
                break;

            case TOP_LEFT:
                radii[0] = radii[1] = radius;
                break;
            case TOP_RIGHT:
                radii[2] = radii[3] = radius;
                break;
            case BOTTOM_LEFT:
                radii[6] = radii[7] = radius;
                break;
            case BOTTOM_RIGHT:
                radii[4] = radii[5] = radius;
                break;

            case TOP:
                radii[0] = radii[1] = radius;
                radii[2] = radii[3] = radius;
                break;
            case BOTTOM:
                radii[4] = radii[5] = radius;
                radii[6] = radii[7] = radius;
                break;
            case LEFT:
                radii[0] = radii[1] = radius;
                radii[6] = radii[7] = radius;
                break;
            case RIGHT:
                radii[2] = radii[3] = radius;
                radii[4] = radii[5] = radius;
                break;
        }
        return radii;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // For example, radius 8 with TOP gives the key text "rounded-8-TOP".
        String data = "rounded-" + radius + "-" + cornerType.name();
        messageDigest.update(data.getBytes());
    }

    @Override
    protected Bitmap transform(BitmapPool pool,
                               Bitmap toTransform,
                               int outWidth,
                               int outHeight) {
        // The result is taken from Glide's pool at the exact output size, and alpha is enabled so
        // the rounded-off corners can be transparent.
        Bitmap result = pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader is scaled evenly and centred so the source covers the output; CLAMP covers edge rounding.
        BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // The larger of the two scale factors is used so the image covers the output; a 200x100
        // source drawn to 100x100 gets scale max(0.5, 1.0) = 1.0 and is shifted by (100 - 200) / 2
        // = -50, cropping 50 px from each side.
        float scale = Math.max((float) outWidth / toTransform.getWidth(), (float) outHeight / toTransform.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((outWidth - toTransform.getWidth() * scale) / 2f, (outHeight - toTransform.getHeight() * scale) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);

        RectF rect = new RectF(0, 0, outWidth, outHeight);
        Path path = new Path();
        float[] radii = buildCornerRadii(rect);
        path.addRoundRect(rect, radii, Path.Direction.CW);
        // Only the rounded path is painted, so pixels outside it stay as the pooled bitmap left
        // them.
        canvas.drawPath(path, paint);

        return result;
    }

    /**
     * Picks which corners get the radius: one corner, one side (two corners) or all four.
     */
    public enum CornerType {
        ALL,
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT,
        TOP,
        BOTTOM,
        LEFT,
        RIGHT
    }
}
