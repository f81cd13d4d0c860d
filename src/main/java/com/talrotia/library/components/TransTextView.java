/*
 * Draws one line of text straight onto a Canvas, with its own measuring, shrink-to-fit sizing and
 * a string gravity choosing left, right, centered or bracketed placement. The constructor loads
 * text, color, size, gravity, bold, underline and bottom-line settings from XML attributes into
 * one shared Paint. onMeasure sizes the view from textSize, onLayout then fits the paint's size to
 * the final box, and onDraw places the text with that paint; setters that change text or size
 * request a new layout so this order repeats.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.chart5.ChartUtils;
import app.res.StyleableIds;

import com.talrotia.library.android.util.AppGlobals;

public class TransTextView extends View {
    private String text = "";
    /**
     * Configured size in pixels; onMeasure resets the paint to it, and fitTextSize changes only
     * the paint, never this field.
     */
    float textSize = 16F;
    private String gravity;
    float textWidth, viewWidth, viewHeight;
    private boolean isPost = false, bold, underline,bottomline;
    private float textHeight,textHeightReal;
    float strokeWidth = 2 * AppGlobals.getScaleFactor() * AppGlobals.density;
    private Paint paint;
    float rawTextSize;
    public TransTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
        TypedArray a = context.obtainStyledAttributes(attrs,
                StyleableIds.TestView);
        setTextColor(a.getColor(StyleableIds.TestView_textColor, 0XFFFFFFFF));
        // getDimension already returns pixels, so only the app scale factor applies here, whereas
        // setTextSize multiplies by density too.
        rawTextSize = textSize = a.getDimension(StyleableIds.TestView_textSize, 22) * AppGlobals.getScaleFactor();
        String mText = a.getString(StyleableIds.TestView_text);
        // The value contain becomes brackets around spaces; other non-empty values are kept as
        // given and a missing one becomes empty.
        if (mText != null && !mText.equals("") && mText.equals("contain"))
            this.text ="(        )";
        else if (mText != null && !mText.equals(""))
            this.text = mText;
        else
            this.text = "";
        gravity = a.getString(StyleableIds.TestView_gravity);
        if (gravity == null || gravity.equals(""))
            gravity = "center";
        bold = "bold".equals(a.getString(StyleableIds.TestView_textStyle));
        if (bold) {
            paint.setFakeBoldText(true);
        }
        underline = "true".equals( a.getString(StyleableIds.TestView_isUnderline));
        if (underline) {
            paint.setUnderlineText(true);
            // Here the line width divides by density, while onDraw later resets it multiplied by
            // density for underline and bottom-line views.
            float lineWidth = 2 * AppGlobals.getScaleFactor() / AppGlobals.density;
            paint.setStrokeWidth(lineWidth);
        }
        bottomline = "true".equals( a.getString(StyleableIds.TestView_isBottomline));
        if (bottomline) {
            float lineWidth = 2 * AppGlobals.getScaleFactor() / AppGlobals.density;
            paint.setStrokeWidth(lineWidth);
        }
        a.recycle();
    }


    /**
     * A positive textSize is lowered in steps of 1 until the text fits both the padded width and
     * the ascent-to-descent height, or the step reaches 0; otherwise sizing starts at 5, grows
     * while both still fit and steps back once if the last step overflowed. E.g. text 120 px wide
     * at 20 in a 100 px box, if width scales with size, ends at 16 (96 px). Empty text or a box
     * under 1 px leaves the paint untouched.
     */
    private void fitTextSize(int width, int height) {
        if ("".equals(text) || width < 1 || height < 1)
            return;
        float w = width - getPaddingLeft() - getPaddingRight();
        float h = height - getPaddingTop() - getPaddingBottom();
        float trySize = textSize;
        if (trySize > 0) {
            paint.setTextSize(trySize);
            if (measureTextWidth(paint, text) > w
                    || paint.descent() - paint.ascent() > h) {
                while ((trySize -= 1) > 0) {
                    paint.setTextSize(trySize);
                    if (measureTextWidth(paint, text) <= w
                            && paint.descent() - paint.ascent() <= h) {
                        break;
                    }
                }
            }
        } else {
            trySize = 5F;
            paint.setTextSize(trySize);
            while (measureTextWidth(paint, text) < w
                    && (paint.descent() - paint.ascent()) < h) {
                trySize += 1;
                paint.setTextSize(trySize);
            }
            if (measureTextWidth(paint, text) > w
                    || paint.descent() - paint.ascent() > h) {
                trySize -= 1;
                paint.setTextSize(trySize);
            }
        }
        if (trySize < 1) {
            paint.setTextSize(1);
        }
    }

    /**
     * Adds each character's width rounded up, so the result can exceed the paint's own
     * measurement; e.g. three glyphs of 5.2 px give 18 rather than 15.6. Null or empty text
     * measures 0.
     */
    public static int measureTextWidth(Paint paint, String str) {
        int iRet = 0;
        if (str != null && str.length() > 0) {
            int len = str.length();
            float[] widths = new float[len];
            paint.getTextWidths(str, widths);
            for (int j = 0; j < len; j++) {
                iRet += (int) Math.ceil(widths[j]);
            }
        }
        return iRet;
    }

    private void initPaint() {
        gravity= "center";
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xFFFFFFFF);
    }

    /**
     * The alignment setters only store the gravity string; it takes effect at the next draw.
     */
    public void alignCenter() {
        gravity = "center";
    }

    public void alignLeftVCenter() {
        gravity = "left|center_vertical";
    }

    public void alignRightVCenter() {
        gravity = "right|center_vertical";
    }

    /**
     * A width of exactly 0 hides the view; otherwise a width or height at or below 0 keeps the
     * current layout value, and the view gets new LinearLayout parameters with the result.
     */
    public void resizeOrHide(int width, int height) {
        if (width == 0) {
            setVisibility(View.GONE);
            return;
        } else
            setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams currentParams = getLayoutParams();
        int newWidth = width <= 0 ? currentParams.width : width;
        int newHeight = height <= 0 ? currentParams.height : height;
        setLayoutParams(new LinearLayout.LayoutParams(newWidth,
                newHeight));
    }

    public String getText() {
        return text;
    }

    public int getTextColor() {
        return paint.getColor();
    }

    public float getTextHeight() {
        return textHeight;
    }

    public float getTextSize() {
        return paint.getTextSize();
    }

    /**
     * Recomputes the height through ChartUtils.getTextHeight on each call and keeps it in
     * textHeightReal.
     */
    public float getTextheightReal() {
        textHeightReal=ChartUtils.getTextHeight(paint, text);
        return textHeightReal;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (text == null || text.isEmpty()) {
            return;
        }
        if (getWidth() > 0) {
            viewWidth = getWidth();
            viewHeight = getHeight();
            textWidth = measureTextWidth(paint, text);
            // The line box height is descent minus ascent and is what centers the text vertically
            // below.
            setTextHeight(paint.descent() - paint.ascent());
            if (underline) {
                float lineWidth = 2 * AppGlobals.getScaleFactor() * AppGlobals.density;
                paint.setStrokeWidth(lineWidth);
            }
            if(bottomline){
                float lineWidth = 2 * AppGlobals.getScaleFactor() * AppGlobals.density;
                paint.setStrokeWidth(lineWidth);
                // Raising the line by one stroke width keeps the thick stroke, centered on its y,
                // inside the bottom edge.
                canvas.drawLine(0, viewHeight-lineWidth,  getWidth(), viewHeight-lineWidth, paint);
            }
            // Most branches share one baseline, H - (H - textHeight) / 2 - descent: for H 40,
            // ascent -15 and descent 5, textHeight is 20, the line box spans 10 to 30 and the
            // baseline lands at 25.
            if ("left|center_vertical".equals(gravity)) {
                        canvas.drawText(text, getPaddingLeft(), viewHeight- (viewHeight-getTextHeight())/2 - paint.descent(), paint);

            } else if ("right|center_vertical".equals(gravity)) {
                canvas.drawText(text, viewWidth - textWidth - getPaddingRight(), viewHeight- (viewHeight-getTextHeight())/2 - paint.descent(), paint);
            } else if ("left|center_bottom".equals(gravity)) {
                // Without the descent term the baseline sits at the box bottom, so the text draws
                // that much lower.
                canvas.drawText(text, getPaddingLeft(), viewHeight- (viewHeight-getTextHeight())/2, paint);
            } else if ("realRight".equals(gravity)) {
                canvas.drawText(text, viewWidth - textWidth - getPaddingRight(), viewHeight- (viewHeight-getTextHeight())/2 - paint.descent(), paint);
            } else if ("realLeft".equals(gravity)) {
                canvas.drawText(text, getPaddingLeft(), viewHeight- (viewHeight-getTextHeight())/2 - paint.descent(), paint);
            } else if ("left".equals(gravity)) {
                canvas.drawText(text, getPaddingLeft(), viewHeight- (viewHeight-getTextHeight())/2 - paint.descent(), paint);
            } else if ("right".equals(gravity)) {
                canvas.drawText(text, viewWidth - textWidth - getPaddingRight(), viewHeight- (viewHeight-getTextHeight())/2 - paint.descent(), paint);
            } else if ("contain".equals(gravity)) {
                // An opening bracket goes at the left padding and the text plus a closing bracket
                // is right-aligned, ending 4 px before the right padding; textWidth excludes the
                // bracket, so its width is subtracted separately.
                float rightWidth = measureTextWidth(paint, ")");
                canvas.drawText("(", getPaddingLeft(), viewHeight- (viewHeight-getTextHeight())/2 - paint.descent(), paint);
                canvas.drawText(text+")", viewWidth - textWidth - rightWidth-getPaddingRight() - 4, viewHeight- (viewHeight-getTextHeight())/2 - paint.descent(), paint);
            } else {
                // Any other gravity, null included, lands here centered; the stroke width of 10
                // stays on the shared paint for later draws.
                paint.setStrokeWidth(10);
                canvas.drawText(text, (viewWidth - textWidth) / 2, viewHeight- (viewHeight-getTextHeight())/2 - paint.descent(), paint);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Fitting runs on each layout with the final size, after onMeasure has reset the paint to
        // textSize.
        fitTextSize(right - left, bottom - top);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = MeasureSpec.getSize(widthMeasureSpec);
        // An UNSPECIFIED spec's size is only a hint (the space left in a scroll view since API 23), no cap: 0 as before.
        int h = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? 0 : MeasureSpec.getSize(heightMeasureSpec);
        ViewGroup.LayoutParams lp = getLayoutParams();
        // With textSize at or below 0 neither adjustment runs and the spec sizes pass through
        // unchanged.
        if (textSize > 0) {

            paint.setTextSize(textSize);
            // Wrap-content width is the measured text plus horizontal padding, capped by a
            // positive spec size; e.g. spec 300, text 120 and padding 10 per side give 140.
            if (lp.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                w = w > 0 ? Math.min(
                        w,
                        Math.round(measureTextWidth(paint, text) + getPaddingLeft()
                                + getPaddingRight())) : Math
                        .round(measureTextWidth(paint, text) + getPaddingLeft()
                                + getPaddingRight());
            } else if (lp.width > 0) {
                w = w > 0 ? Math.min(w, lp.width) : lp.width;
            }
            if (lp.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                // Wrap-content height first takes the larger of the spec and the parent's last
                // measured height, then uses that as a cap on the line height plus vertical
                // padding.
                View parent = (View) getParent();
                if (parent != null)
                    h = Math.max(h, parent.getMeasuredHeight());
                h = h > 0 ? Math
                        .min(h,
                                Math.round(paint.descent() - paint.ascent()
                                        + getPaddingTop()
                                        + getPaddingBottom()))
                        : Math.round(paint.descent() - paint.ascent()
                        + getPaddingTop() + getPaddingBottom());
            } else if (lp.height > 0) {
                h = h > 0 ? Math.min(h, lp.height) : lp.height;
            }
        }
        setMeasuredDimension(w, h);
    }

    public void setBottomlineText(boolean b) {
        if(bottomline != b){
            bottomline = b;
            invalidate();
        }
    }

    public void setFakeBoldText(boolean b) {
        if (b) {
            paint.setFakeBoldText(true);
        } else
            paint.setFakeBoldText(false);
    }

    public void setIsPost(boolean isPost) {
        this.isPost = isPost;
    }

    /**
     * Accepts null, which onDraw treats like center; setLocation ignores null instead.
     */
    public void setLeft(String gravity) {
        this.gravity = gravity;
    }

    public void setLocation(String location) {
        if (location == null)
            return;
        gravity = location;
    }

    /**
     * Shows the number itself as decimal text, e.g. 42 becomes 42; no resource lookup happens.
     */
    public void setText(int resId) {
        setText(Integer.toString(resId));
    }

    /**
     * Null is stored as empty, and layout and redraw are requested only when the text really
     * changes.
     */
    public void setText(String text) {
        if(text == null) text = "";
        if (!this.text.equals(text)) {
            this.text = text;
            requestLayout();
            invalidate();
        }
    }

    public void setTextColor(int intColor) {
        paint.setColor(intColor);
        invalidate();
    }

    public void setTextHeight(float textHeight) {
        this.textHeight = textHeight;
    }

    /**
     * Scales the given size by scale factor and density, e.g. 14 at scale 1 and density 2 gives 28
     * px, and relayouts only when that differs from the current size.
     */
    public void setTextSize(float textSize) {
        textSize = textSize*AppGlobals.getScaleFactor()*AppGlobals.density;
        if (this.textSize != textSize) {
            this.textSize = textSize;
            paint.setTextSize(textSize);
            requestLayout();
            invalidate();
        }
    }

    /**
     * Enabling also sets the underline stroke width; disabling only clears the underline flag on
     * the paint.
     */
    public void setUnderlineText(boolean b) {
        if (underline != b) {
            paint.setUnderlineText(b);
            underline = b;
            if (underline) {
                paint.setUnderlineText(true);
                float lineWidth = 2 * AppGlobals.getScaleFactor() / AppGlobals.density;
                paint.setStrokeWidth(lineWidth);
            }
            invalidate();
        }
    }

    /** Sizes the view as a bar of the given width and height in pixels. */
    public void setBarSize(int width, int height) {
        // With no layout parameters yet, nothing changes.
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.width = width;
            params.height = height;
            setLayoutParams(params);
        }
    }
}
