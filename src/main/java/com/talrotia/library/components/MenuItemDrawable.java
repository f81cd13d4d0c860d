/*
 * Draws one menu shortcut: a resource icon tinted to a single colour, with its label centred under
 * it, laid out from MenuFragment's menu metrics. draw() decodes and scales the icon on every call.
 * It then shrinks the label with fitTextSize until the label fits shortcutWidth.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.mq.MenuFragment;

public class MenuItemDrawable extends Drawable {
    private Context context;
    private int iconRes;
    private int color;
    private String label;

    /**
     * Static, so all instances share it. Each draw overwrites it with the fitted size of its own
     * label.
     */
    public static float textSize = 10;

    public MenuItemDrawable(Context context, int iconRes, String label, int color) {
        this.context = context;
        this.iconRes = iconRes;
        this.label = label;
        this.color = color;
    }

    private float fitTextSize(String text, float textSize, float maxWidth, Paint textPaint) {
        textPaint.setTextSize(textSize);
        // Steps down by 0.3 until the text fits, but never below 1. For example, 1.2 still too
        // wide drops to 0.9, which is clamped to 1 and returned.
        while (textSize > 0.7 && textPaint.measureText(text) > maxWidth) {
            textSize -= 0.3;
            if (textSize > 1) {
                textPaint.setTextSize(textSize);
            } else {
                textSize = 1;
                break;
            }
        }
        return textSize;
    }

    @Override
    public void draw(Canvas canvas) {
        Resources res = context.getResources();
        Bitmap bitmap = BitmapFactory.decodeResource(res, iconRes);

        if(bitmap == null)
            return;
        Matrix matrix = new Matrix();
        matrix.reset();
        // Scales the icon width to MENU_HEIGHT / 2.2 and keeps the aspect ratio. With MENU_HEIGHT
        // 110 and a 100-px icon, the scale is 0.5.
        float scale = (MenuFragment.MENU_HEIGHT/2.2f) / bitmap.getWidth();
        matrix.postScale(scale, scale);
        Bitmap btmMap = Bitmap.createBitmap(bitmap,0,0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // extractAlpha keeps only the icon's shape, so drawing it with the paint tints it in
        // color.
        btmMap = btmMap.extractAlpha();
        float height = MenuFragment.MENU_HEIGHT;
        float iconLeft = 2 * AppJumpUtil.density * AppJumpUtil.getScaleFactor();
        int iconWidth = btmMap.getWidth();
        int iconHeight = btmMap.getHeight();
        // Centres the icon in shortcutWidth, shifted right by iconLeft. Integer division drops an
        // odd pixel.
        float iconX = iconLeft + ((MenuFragment.shortcutWidth - iconWidth)/2);
        float iconY = MenuFragment.MENU_SPACING_SMALL + height/20;

		canvas.drawColor(0);
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        canvas.drawBitmap(btmMap, iconX, iconY, paint);

        textSize = MenuFragment.MENU_SPACING_FIFTH;
        textSize = fitTextSize(label, textSize, MenuFragment.shortcutWidth, paint);
        paint.setFakeBoldText(false);
        paint.setTextSize(textSize);

        float textWidth = paint.measureText(label);
        float textX = iconLeft + ((MenuFragment.shortcutWidth - textWidth)/2f);
        // The label's baseline sits one text size below the bottom of the icon.
        canvas.drawText(label, textX, iconY + iconHeight + textSize, paint);
    }

    /** The slot of one shortcut in the bar, which draw() lays its icon and label out in. */
    @Override
    public int getIntrinsicWidth() {
        return MenuFragment.shortcutWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return MenuFragment.SHORTCUT_HEIGHT;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
