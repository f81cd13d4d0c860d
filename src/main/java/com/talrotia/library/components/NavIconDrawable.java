/*
 * Draws a navigation tile: a background fill, a one-line label and an icon tinted through shaders.
 * The constructor reads theme colors, scales the icon resource to a fixed fraction of the menu
 * height and keeps only its alpha channel, then calls applyStyle to build the shaders. applyStyle
 * can be called again later to restyle, and draw lays everything out from the static sizes in
 * MenuFragment.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import app.res.AttrRes;

import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.mq.MenuFragment;

public class NavIconDrawable extends Drawable {
    private String label;

    private int backgroundColor, activeColor, inactiveColor;
    private boolean useActiveColor;

    private Bitmap icon;

    private Shader activeShader, normalShader;

    private Matrix scaleMatrix;

    Context context;

    public NavIconDrawable(Context context, int res, String text,
                           boolean markAsLastOfGroup, int state) {
        useActiveColor = markAsLastOfGroup;
        this.context = context;
        this.label = text;
        loadColors();

        icon = BitmapFactory.decodeResource(context.getResources(), res);

        scaleMatrix = new Matrix();
        scaleMatrix.reset();
        // The factor scales the width to MENU_HEIGHT / 2.2; e.g. a height of 110 and a 100 px
        // resource give 50 / 100 = 0.5, so the icon becomes 50 px wide and its height shrinks by
        // the same ratio.
        float scale = (MenuFragment.MENU_HEIGHT + 0f) / 2.2f
                / (float) icon.getWidth();
        scaleMatrix.postScale(scale, scale);
        icon = Bitmap.createBitmap(icon, 0, 0, icon.getWidth(),
                icon.getHeight(), scaleMatrix, true);
        // With only the alpha mask left, drawing the bitmap paints its shape with the paint's
        // shader, which is how applyStyle's colors tint it.
        icon = icon.extractAlpha();

        applyStyle(state);
    }

    private void loadColors() {
        // The colors come from the theme of AppGlobals.currentActivity, not the constructor's
        // context; indices follow the attribute array order and each falls back to opaque black.
        TypedArray arr = AppGlobals.currentActivity.obtainStyledAttributes(new int[] {
                AttrRes.com_talrotia_nav_bg, AttrRes.com_talrotia_nav_icon_active, AttrRes.com_talrotia_nav_icon });
        backgroundColor = arr.getColor(0, 0xff000000);
        activeColor = arr.getColor(1, 0xff000000);
        inactiveColor = arr.getColor(2, 0xff000000);
        arr.recycle();
    }

    /**
     * Lowers the size in steps of 0.3 while the label is wider than w, e.g. 10, 9.7, 9.4 until it
     * fits, and stops at 1; on that clamping step the paint is not updated, so draw applies the
     * returned size itself.
     */
    private float fitTextSize(String lab, float size, float w, Paint paint) {
        paint.setTextSize(size);
        while (size > 0.7 && paint.measureText(lab) > w) {
            size = (float) (size - 0.3);
            if (size <= 1) {
                size = 1;
                break;
            }
            paint.setTextSize(size);
        }
        return size;
    }

    /**
     * State 11 uses the active color, 2 the inactive one, 0 white and 6 rgb(255,126,0); states 0
     * and 6 also overwrite activeColor and inactiveColor, so a later call with 11 or 2 reuses
     * those instead of the theme colors. Any other state leaves both entries 0, a fully
     * transparent gradient.
     */
    public void applyStyle(int state) {
        int[] colors = new int[2];
        switch (state) {
            case 11:
                colors[0] = activeColor;
                colors[1] = activeColor;
                break;
            case 2:
                colors[0] = inactiveColor;
                colors[1] = inactiveColor;
                break;
            case 0:
                colors = new int[] {0xFFFFFFFF, 0xFFFFFFFF};
                activeColor = 0xFFFFFFFF;
                inactiveColor = 0xFFFFFFFF;
                break;
            case 6:
                int color = Color.rgb(255,126,0);
                colors = new int[] {color, color};
                activeColor = color;
                inactiveColor = color;
        }
        // Both ends of each gradient are one color, so every shader gives a solid tint whatever
        // its span or tile mode.
        normalShader = new LinearGradient(0, 0, 0, icon.getHeight(), colors,
                null, Shader.TileMode.MIRROR);
        if (useActiveColor) {
            activeShader = new LinearGradient(0, 0, 0, 10, new int[] {
                    activeColor, activeColor }, null, Shader.TileMode.MIRROR);
        } else {
            activeShader = new LinearGradient(0, 0, 0, 10, new int[] {
                    inactiveColor, inactiveColor }, null, Shader.TileMode.MIRROR);
        }
    }

    @Override
    public void draw(Canvas canvas) {

        int iconWidth = icon.getWidth();
        int iconHeight = icon.getHeight();
        // Centers the icon within shortcutWidth; e.g. a 200 px shortcut and a 50 px icon give a 75
        // px margin.
        int iconMargin = ((MenuFragment.shortcutWidth - iconWidth) / 2), iconTop = MenuFragment.MENU_SPACING_SMALL;

        canvas.drawColor(backgroundColor);

        Paint paint = new Paint();
        paint.setColor(activeColor);

        paint.setStyle(Paint.Style.FILL);

        int iconLabelFontSize = MenuFragment.MENU_SPACING_FIFTH;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
        paint.setShader(activeShader);
        paint.setFakeBoldText(false);
        paint.setTextSize(fitTextSize(label, (float) iconLabelFontSize,
                MenuFragment.shortcutWidth, paint));
        // With center alignment the x is the label's midpoint, and the baseline sits one font size
        // below the icon's bottom.
        canvas.drawText(label, MenuFragment.shortcutWidth / 2, iconTop
                + iconHeight + (float) iconLabelFontSize, paint);

        // Swapping the shader after the label makes the icon's mask take the state color instead
        // of the label color.
        paint.setShader(normalShader);
        canvas.drawBitmap(icon, iconMargin, iconTop, paint);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }
}
