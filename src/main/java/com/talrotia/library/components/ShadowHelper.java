/*
 * Puts a ShadowDrawable behind a view, a rectangle in the given colour drawn with a blurred shadow
 * layer. The same ShadowProperty values size both the view's padding and the drawable's inset
 * rectangle, so the blur fits inside the bounds and the content stays on the filled part.
 * Rendering switches to software because a shadow layer on shapes needs it.
 */
package com.talrotia.library.components;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Gives a view a background of the given colour with a shadow under it. The view is padded by the
 * shadow's radius (and offset below) so that its content stays clear of the shadow.
 */
public class ShadowHelper {

    public static void applyShadow(ShadowProperty property, View view, int backgroundColor) {
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        view.setBackground(new ShadowDrawable(property, backgroundColor));
        int r = property.shadowRadius;
        // With radius 10 and dy 4 the padding is 10 at left and right, 6 at top and 14 at bottom,
        // because the shadow is shifted downwards by dy.
        view.setPadding(r, Math.max(0, r - property.shadowDy), r, r + property.shadowDy);
    }

    private static class ShadowDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final ShadowProperty property;

        ShadowDrawable(ShadowProperty property, int backgroundColor) {
            this.property = property;
            paint.setColor(backgroundColor);
            paint.setShadowLayer(property.shadowRadius, 0, property.shadowDy, property.shadowColor);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            int r = property.shadowRadius;
            // Inset by the same amounts as the padding; the max keeps the top inset from going
            // below 0 when dy exceeds the radius.
            canvas.drawRect(b.left + r, b.top + Math.max(0, r - property.shadowDy), b.right - r,
                    b.bottom - r - property.shadowDy, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Translucent, because the blurred edge of the shadow has partial alpha.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
