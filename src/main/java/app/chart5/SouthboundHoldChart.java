/*
 * Draws a two-panel daily holdings chart as an Android Drawable. The upper panel plots a filled
 * area from the nominal list and two line series, each on its own vertical scale. The lower panel
 * plots signed columns around a zero line, with dates below and value labels on both sides.
 * setData stores the lists and moves the shared horizontal scale to a 21-slot window ending at the
 * newest point. Each draw lays out the panels when the bounds change, fits every vertical scale to
 * the visible slice, then paints grid, series, labels, crosshair and paging arrows in that order.
 * A touch handler on the parent view pans through setVisibleRange and selects through select,
 * which stores the touch point, fills a popup with that day's four values and requests a redraw.
 */
package app.chart5;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import app.res.AttrRes;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class SouthboundHoldChart extends Drawable {
    private final int visibleWindow = 21;
    private final int minVisible = 20;
    /**
     * zeroIndex to threeIndex serve both as panel indices into layout, where 0 is the upper and 1
     * the lower panel, and as series indices into seriesViewports.
     */
    private final int zeroIndex = 0;
    private final int oneIndex = 1;
    private final int twoIndex = 2;
    private final int threeIndex = 3;
    /**
     * Starts in density-independent units; initStyles multiplies it by the scale factor and
     * density once, so calling initStyles again would scale it twice.
     */
    int arrowMargin = 8;
    private Paint linePaint;
    private Paint gridPaint;
    private Paint labelPaint;
    private Paint arrowPaint;
    private GradientDrawable borderDrawable;
    /**
     * Set in setBounds when the new bounds differ from the copy cached in bounds, so drawAxes
     * recomputes the panel layout only then.
     */
    private boolean boundsChanged;
    private Rect bounds;
    /**
     * Height of a sample date label, used as the vertical spacing unit above, between and below
     * the panels.
     */
    private float gap;
    /**
     * Horizontal offset at which the popup was last shown, or -1 when it is hidden; updatePopup
     * re-shows the popup only when the new offset differs.
     */
    private float popupOffset = -1;
    private PopupWindow popup;
    private TransTextView dateView;
    private TransTextView[] valueViews;
    private View anchorView;
    private ChartTouchHandler touchHandler;
    private Rect leftArrowBounds;
    private Rect rightArrowBounds;
    /**
     * touchY is a pixel y, while touchX is in data-index units and is mapped through viewport
     * before drawing; NaN in either means nothing is selected, and drawCrosshair then draws
     * nothing.
     */
    Double touchY = Double.NaN;
    Double touchX = Double.NaN;
    private int crossLineColor;
    private int crossRectBgColor;
    private int crossRectTxtColor;
    private int trendColor;
    private int buyColor;
    private int sellColor;
    private int txtColor;
    private List series1Values;
    private List series2Values;
    private List latestValues;
    private List series4Values;
    /**
     * The array passed to setData; popup rows 1 and 3 read its first two lists directly.
     */
    private List[] seriesData;
    /**
     * Holds one entry per date. Its elements are read as Numbers that give each point's horizontal
     * position in data units, and its size bounds every index range.
     */
    private List points;
    private List dates;
    /**
     * Maps data index to pixel x for every series; the touch handler receives the same instance
     * and pans it.
     */
    public ChartUtils.LinearScale viewport;
    /**
     * Scales 0 (series1Values), 2 (latestValues) and 3 (series4Values) map to the upper panel, and
     * scale 1 (series2Values) maps to the lower one.
     */
    public ChartUtils.LinearScale[] seriesViewports;
    /**
     * Per panel, getStart and getEnd give the left and right pixel, getValue the top pixel and
     * getIndex the bottom pixel.
     */
    private ChartUtils.ValueBuffer layout;
    /**
     * labelS is the date text and labelT the value text shown in the two crosshair boxes.
     */
    private String labelS;
    private String labelT;
    /**
     * Unpadded min and max of each series over the visible slice, as returned by computeRange; the
     * axis labels read these, so the outermost labels show real data values rather than the padded
     * domain.
     */
    private double[] series1Range;
    private double[] series2Range;
    private double[] series3Range;
    private double[] series4Range;
    /**
     * initStyles must run first because it creates viewport, which is handed to the touch handler
     * below. Without a parent, no handler and no touch listener are set up.
     */
    public SouthboundHoldChart(View parent) {
        anchorView = parent;
        initStyles();
        if (parent != null) {
            touchHandler = new ChartTouchHandler(new ChartTouchHandler.ChartCallback() {
                @Override
                public List getItems() {
                    return points;
                }
                // Receives the selected data index, the touched panel fp and the touch point. With
                // index -1 the date label is left unchanged and updatePopup dismisses the popup.
                @Override
                public void select(double x, double y, int index, int fp) {
                    touchX = x;
                    touchY = y;
                    if (index != -1 && dates != null) {
                        String date = (String) dates.get(index);
                        labelS = formatDate(date);
                    }
                    if (!Double.isNaN(y)) {
                        // Inverts the pixel y through the touched panel's scale, so in the upper
                        // panel the label reads in series1Values units and in the lower panel in
                        // series2Values units.
                        labelT = "" + StringUtil.formatByLanguage(seriesViewports[fp].inverse(touchY.floatValue()), 2);
                    }
                    updatePopup(index);
                    invalidateSelf();
                }
                @Override
                public int getItemCount() {
                    return points.size();
                }
                @Override
                public int getMaxIndex() {
                    return points.size();
                }
                // Accepts a domain only when start is at least -1 and end is at most the item
                // count; an unchanged domain returns early and causes no redraw.
                @Override
                public void setVisibleRange(double start, double end) {
                    if (start < -1 || end > getItemCount())
                        return;
                    double[] domain = viewport.getDomain();
                    if (domain != null && domain.length == 2 && start == domain[0] && end == domain[1])
                        return;
                    viewport.setDomain(start, end);
                    invalidateSelf();
                }
                // Returns the panel whose interior strictly contains the pixel: 0 for the upper
                // panel, 1 for the lower, and -1 in the gap, in the margins or on a border.
                @Override
                public int indexAt(int x, int y) {
                    for (int i = 0; i < 2; i++) {
                        if (x > layout.getStart(i) && x < layout.getEnd(i) && y > layout.getValue(i) && y < layout.getIndex(i)) {
                            return i;
                        }
                    }
                    return -1;
                }
                @Override
                public void setSelecting(boolean selecting) {
                }
                @Override
                public boolean isSnapping() {
                    return false;
                }
                // Returns 0 for a touch in the left arrow's hit box, 1 for the right one and -1
                // otherwise. The boxes exist only after the first drawArrows call, so earlier
                // touches always get -1.
                @Override
                public int getEdgeFor(MotionEvent e) {
                    if (leftArrowBounds != null && rightArrowBounds != null) {
                        if (isInside(e.getX(), e.getY(), leftArrowBounds)) {
                            return 0;
                        } else if (isInside(e.getX(), e.getY(), rightArrowBounds)) {
                            return 1;
                        }
                    }
                    return -1;
                }
            }, viewport);
            parent.setOnTouchListener(touchHandler);
        }
    }
    private void initStyles() {
        arrowMargin = (int) (arrowMargin * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
        // The order of this array fixes the indices read below, from 0 for the border color to 11
        // for the gradient's end color; any attribute the theme lacks falls back to white.
        TypedArray ta = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{
                AttrRes.com_talrotia_trend_chart_border,
                AttrRes.com_talrotia_trend_chart_axis_txt,
                AttrRes.com_talrotia_trend_chart_cross_line,
                AttrRes.com_talrotia_trend_chart_cross_rect_bg,
                AttrRes.com_talrotia_trend_chart_cross_rect_txt,
                AttrRes.com_talrotia_southbound_hold_chart_trend_color,
                AttrRes.com_talrotia_southbound_hold_chart_buy_color,
                AttrRes.com_talrotia_southbound_hold_chart_sell_color,
                AttrRes.com_talrotia_txt01,
                AttrRes.com_talrotia_southbound_chart_nominal_border,
                AttrRes.com_talrotia_southbound_chart_nominal_area_start,
                AttrRes.com_talrotia_southbound_chart_nominal_area_end,
        });
        int borderColor = ta.getColor(0, Color.WHITE);
        int axisTextColor = ta.getColor(1, Color.WHITE);
        crossLineColor = ta.getColor(2, Color.WHITE);
        crossRectBgColor = ta.getColor(3, Color.WHITE);
        crossRectTxtColor = ta.getColor(4, Color.WHITE);
        trendColor = ta.getColor(5, Color.WHITE);
        buyColor = ta.getColor(6, Color.WHITE);
        sellColor = ta.getColor(7, Color.WHITE);
        txtColor = ta.getColor(8, Color.WHITE);
        int arrowColor = ta.getColor(9, Color.WHITE);
        // A stroke paint in the color at index 9; drawVolumeBars passes it together with
        // borderDrawable to the area fill of latestValues.
        arrowPaint = ChartUtils.createStrokePaint(arrowColor, true, null, true);
        int arc1 = ta.getColor(10, Color.WHITE);
        int arc2 = ta.getColor(11, Color.WHITE);
        borderDrawable = ChartUtils.createGradient(new int[]{arc1, arc2});
        // 180 of 255, roughly 70% opacity.
        borderDrawable.setAlpha(180);
        ta.recycle();
        layout = new ChartUtils.ValueBuffer(2);
        viewport = new ChartUtils.LinearScale();
        seriesViewports = new ChartUtils.LinearScale[]{new ChartUtils.LinearScale(), new ChartUtils.LinearScale(), new ChartUtils.LinearScale(), new ChartUtils.LinearScale()};
        gridPaint = ChartUtils.createStrokePaint(borderColor, false, null, true);
        labelPaint = ChartUtils.createTextPaint(axisTextColor, true, 12 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
        linePaint = ChartUtils.createColorPaint(Color.BLACK, true);
        // Measures a sample label with the scaled text paint, so the spacing grows with the text
        // size.
        gap = ChartUtils.getTextHeight(labelPaint, "10/27");
    }
    private boolean isInside(float x, float y, Rect rect) {
        return rect != null && x > rect.left && x < rect.right && y > rect.top && y < rect.bottom;
    }
    private void drawAxes(Canvas canvas) {
        // Example: with a height of 400 and gap 10, bottomSpace is 20, so the upper panel runs
        // from top + 10 to y 270 (0.75 × (400 − 80)) and the lower one from 280 to bottom − 20,
        // leaving room below for the date labels.
        bounds = copyBounds();
        layout.setSize(2);
        float bottomSpace = gap * 2;
        layout.setStart(bounds.left + 4);
        // Reserves 1.1 times the width of a wide sample label at the right for the right-hand
        // value labels.
        layout.setEnd((int) (bounds.right - ChartUtils.getTextWidth(labelPaint, "-14.05萬") * 1.1));
        layout.setValue(zeroIndex, (int) (bounds.top + gap));
        layout.setIndex(zeroIndex, (int) ((bounds.height() - bottomSpace * 2) * 0.75f));
        layout.setValue(oneIndex, (int) (layout.getIndex(zeroIndex) + gap));
        layout.setIndex(oneIndex, (int) (bounds.bottom - bottomSpace));
        // Each range runs from the bottom pixel to the top pixel, so larger values plot higher.
        seriesViewports[zeroIndex].setRange(layout.getIndex(zeroIndex), layout.getValue(zeroIndex));
        seriesViewports[oneIndex].setRange(layout.getIndex(oneIndex), layout.getValue(oneIndex));
        seriesViewports[twoIndex].setRange(layout.getIndex(zeroIndex), layout.getValue(zeroIndex));
        seriesViewports[threeIndex].setRange(layout.getIndex(zeroIndex), layout.getValue(zeroIndex));
        viewport.setRange(layout.getStart(zeroIndex), layout.getEnd(zeroIndex));
    }
    private void updateViewport() {
        // Shows 21 slots ending at the newest point. With 50 points, max is 49.5 and min 28.5, so
        // indices 29 to 49 are visible. With 10 points, max stays at 20 and the start is clamped
        // to -0.5, so the data sits at the left with empty slots to its right.
        if (points == null) return;
        double max = Math.max(points.size() - 0.5, 20);
        double min = max - 21;
        viewport.setDomain(Math.max(-0.5, min), max);
    }
    private void updatePopup(int index) {
        // Resetting popupOffset makes the next selection show the popup afresh instead of
        // comparing against a stale position.
        if (index == -1) {
            if (popup != null && popup.isShowing()) {
                popup.dismiss();
            }
            popupOffset = -1;
            return;
        }
        if (popup == null) {
            createPopup();
        }
        String date = "";
        if (dates != null && dates.size() > index) {
            date = (String) dates.get(index);
        }
        if (!TextUtils.isEmpty(date)) {
            // Rebuilds the date by character position as characters 8–9, 5–6 and 0–3 joined by
            // '/'. A non-empty string shorter than 10 characters throws
            // StringIndexOutOfBoundsException.
            date = date.substring(8, 10) + "/" + date.substring(5, 7) + "/" + date.substring(0, 4);
        }
        dateView.setText(date);
        // Row 0 shows latestValues at three decimals, or "--" for null or NaN. If a list has no
        // entry at this index, that row keeps its previous text.
        if (latestValues != null && latestValues.size() > index) {
            Double pm3 = (Double) latestValues.get(index);
            if (pm3 != null && !Double.isNaN(pm3)) {
                String pm3Text = StringUtil.formatByLanguage(pm3, 3);
                valueViews[0].setText(pm3Text);
            } else {
                valueViews[0].setText("--");
            }
        }
        // Row 1 reads seriesData[0], the same list as series1Values, at two decimals.
        if (seriesData != null && seriesData.length > 0) {
            Double realizedPl = Double.NaN;
            if (seriesData[0] != null && seriesData[0].size() > index) {
                realizedPl = (double) seriesData[0].get(index);
            }
            String realizedPlText = StringUtil.formatByLanguage(realizedPl, 2);
            valueViews[1].setText(realizedPlText);
        }
        // Row 2 shows series4Values through formatWithOptions with two decimals, or "--" for null
        // or NaN.
        if (series4Values != null && series4Values.size() > index) {
            Double doubles = (Double) series4Values.get(index);
            if (doubles != null && !Double.isNaN(doubles)) {
                String doublesText = StringUtil.formatWithOptions(doubles, 2, false, false, false);
                valueViews[2].setText(doublesText);
            } else {
                valueViews[2].setText("--");
            }
        }
        // Row 3 gets a '+' prefix and buyColor when the value is positive, sellColor when it is
        // negative, and txtColor when it is zero or NaN.
        if (seriesData != null && seriesData.length > 1){
            Double change = Double.NaN;
            if (seriesData[1] != null && seriesData[1].size() > index) {
                change = (double) seriesData[1].get(index);
            }
            if (!Double.isNaN(change)) {
                String changeText = StringUtil.formatByLanguage(change, 2);
                valueViews[3].setText(change > 0 ? "+" + changeText : changeText);
                valueViews[3].setTextColor(change > 0 ? buyColor : change < 0 ? sellColor : txtColor);
            } else {
                valueViews[3].setText("--");
                valueViews[3].setTextColor(txtColor);
            }
        }
        // Place the popup on the side opposite to the touch point
        float toucnLeft = viewport.scaleValue(touchX);
        float start = layout.getStart(zeroIndex);
        float end = layout.getEnd(zeroIndex);
        int xOffset = (int) start;
        // Compares the touch pixel with half the plot's right edge. With start 4 and end 300, a
        // touch at x 100 is below 150, so the popup goes to 300 minus its width; a touch at 200
        // keeps it at 4.
        if (toucnLeft < end / 2) {
            xOffset = (int) end - popup.getWidth();
        }
        // showAsDropDown places the popup below the anchor, so this negative offset lifts it by
        // the drawable's bottom less one gap, to near the top of the chart.
        int yOffset = (int) (-bounds.bottom + gap);
        // A popup that is already showing is moved, by dismissing and showing it again, only when
        // it switches side; otherwise only its texts change.
        if (!popup.isShowing()) {
            popupOffset = xOffset;
            popup.showAsDropDown(anchorView, xOffset, yOffset);
        } else if (popupOffset != xOffset) {
            popupOffset = xOffset;
            popup.dismiss();
            popup.showAsDropDown(anchorView, xOffset, yOffset);
        }
    }
    /**
     * Shrinks the paint's own text size 2 px at a time until the text plus 2 px fits, and leaves
     * the paint changed, so callers save and restore the size. A maxWidth of 2 or less stops the
     * loop without fitting.
     */
    private float fitTextSize(float maxWidth, String text, Paint paint) {
        while (maxWidth > 2 && ChartUtils.getTextWidth(paint, text) + 2 > maxWidth) {
            paint.setTextSize(paint.getTextSize() - 2);
        }
        return paint.getTextSize();
    }
    // Sets a padded domain on the scale and returns the unpadded min/max
    private double[] computeRange(int[] range, List values, ChartUtils.LinearScale viewport, double minDelta) {
        // Both arrays start as NaN, so a null list gives a NaN domain and returns NaN bounds.
        double[] originalRange = new double[]{Double.NaN, Double.NaN};
        double[] adjustedRange = new double[]{Double.NaN, Double.NaN};
        if (values != null) {
            ChartUtils.computeRange(range[0], range[1], values, originalRange);
        }
        adjustedRange[0] = originalRange[0];
        adjustedRange[1] = originalRange[1];
        // A flat series is widened by minDelta on each side. Values all at 5.0 with minDelta 0.001
        // give 4.999 to 5.001; the 5% padding then adds 0.0001, giving a domain of 4.9989 to
        // 5.0011, while the returned range stays 5.0 to 5.0.
        if (!Double.isNaN(originalRange[0]) && !Double.isNaN(originalRange[1])) {
            if (originalRange[1] - originalRange[0] < minDelta) {
                originalRange[0] -= minDelta;
                originalRange[1] += minDelta;
            }
        }
        double v = Math.abs(originalRange[1] - originalRange[0]) * 0.05;
        viewport.setDomain(originalRange[0] - v, originalRange[1] + v);
        return adjustedRange;
    }
    /**
     * range holds the first and last index whose centres are visible; all four scales are fitted
     * to that slice only, so scrolling rescales the axes.
     */
    private void computeRanges(int[] range) {
        // series4Values uses a smaller minimum span, 0.00001, than the other three series, which
        // use 0.001.
        series1Range = computeRange(range, series1Values, seriesViewports[zeroIndex], 0.001);
        series2Range = computeRange(range, series2Values, seriesViewports[oneIndex], 0.001);
        series3Range = computeRange(range, latestValues, seriesViewports[twoIndex], 0.001);
        series4Range = computeRange(range, series4Values, seriesViewports[threeIndex], 0.00001);
    }
    private void createPopup() {
        popup = new PopupWindow();
        View pop = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_southbound_hold_chart_pop_ly, null);
        // The four value views are stored in row order, so updatePopup's indices 0 to 3 match rows
        // line1 to line4.
        int[] rowIds = {
                ViewIds.line1,
                ViewIds.line2,
                ViewIds.line3,
                ViewIds.line4
        };
        int[] nameIds = {
                StringRes2.com_talrotia_fid_nominal_nadjusted,
                StringRes2.com_talrotia_southbound_hold_holdings,
                StringRes2.com_talrotia_broker_quota_southbound_holdings_per,
                StringRes2.com_talrotia_southbound_hold_volume
        };
        valueViews = new TransTextView[4];
        for (int i = 0; i < 4; i++) {
            View row = pop.findViewById(rowIds[i]);
            TransTextView name = row.findViewById(ViewIds.name);
            name.setText(AppJumpUtil.getResString(nameIds[i]));
            valueViews[i] = row.findViewById(ViewIds.value);
        }
        dateView = pop.findViewById(ViewIds.date);
        // 150 scaled density units wide; updatePopup reads this width when it right-aligns the
        // popup.
        popup.setWidth((int) (AppJumpUtil.getScaleFactor() * AppJumpUtil.density * 150));
        // The height follows the rows.
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setContentView(pop);
        // An empty background together with setOutsideTouchable lets a touch outside the popup
        // dismiss it.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setOutsideTouchable(true);
    }
    /**
     * Outlines both panels, then draws the dates under the lower panel, and the right-hand labels
     * with the horizontal grid lines.
     */
    private void drawGrid(Canvas canvas, int[] range) {
        canvas.drawRect(layout.getStart(zeroIndex), layout.getValue(zeroIndex), layout.getEnd(zeroIndex), layout.getIndex(zeroIndex), gridPaint);
        canvas.drawRect(layout.getStart(oneIndex), layout.getValue(oneIndex), layout.getEnd(oneIndex), layout.getIndex(oneIndex), gridPaint);
        drawXLabels(canvas);
        drawRightLabels(canvas);
    }
    private void drawChart(Canvas canvas) {
        // bounds is assigned only in drawAxes, so the first draw relies on setBounds having set
        // boundsChanged.
        if (boundsChanged) {
            drawAxes(canvas);
        }
        if (bounds.width() > 0 && bounds.height() > 0) {
            double[] domain = viewport.getDomain();
            int m =  1;
            // The drawn range extends past the domain so lines reach the panel edges. For domain
            // 28.5 to 49.5 it is 27 to 51, which is clamped to 27 to 49 with 50 points.
            int[] range = new int[]{
                    (int) (domain[0] - m),
                    (int) (domain[1] + 1.5)
            };
            if (series2Values != null) {
                range[0] = Math.max(range[0], 0);
                range[1] = Math.min(range[1], points.size() - 1);
            } else {
                // Before setData runs, series2Values is null and the range falls back to 0 to 1.
                range[0] = 0;
                range[1] = 1;
            }
            // Rounding keeps only points whose centres are on screen: round(28.5) is 29 and
            // round(49.5) is 50, so the axes are fitted to indices 29 to 49.
            int[] rangeRendered = new int[]{
                    Math.max(range[0], (int) Math.round(domain[0])),
                    Math.min(range[1], (int) Math.round(domain[1]))
            };
            // The ranges must be computed before the label methods that read them run; the
            // crosshair is drawn after the series so it stays on top.
            computeRanges(rangeRendered);
            drawGrid(canvas, range);
            drawSeries(canvas, range);
            drawYLabels(canvas);
            drawCrosshair(canvas);
            drawArrows(canvas, range);
        }
    }
    /**
     * Fits the text to the box width, centres it horizontally, puts the baseline half the text
     * height below the box centre, and then restores the paint's size.
     */
    private void drawCenteredText(Canvas canvas, Paint paint, Rect bounds, String text) {
        float fontSize = paint.getTextSize();
        paint.setTextSize(fitTextSize(bounds.width(), text, paint));
        float x = bounds.left + (bounds.right - bounds.left) / 2 - ChartUtils.getTextWidth(paint, text) / 2;
        float y = bounds.top + (bounds.bottom - bounds.top) / 2 + ChartUtils.getTextHeight(paint, text) / 2;
        canvas.drawText(text, x, y, paint);
        paint.setTextSize(fontSize);
    }
    private void drawCrosshair(Canvas canvas) {
        if (Double.isNaN(touchX) || Double.isNaN(touchY))
            return;
        int lineColor = crossLineColor;
        int txtColor = crossRectTxtColor;
        int bgColor = crossRectBgColor;
        // A fresh paint is made on each call; its color is switched between line, background and
        // text as the steps below need.
        Paint textPaint = ChartUtils.createTextPaint(Color.BLACK, true, 12 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
        Paint fillPaint = ChartUtils.createStrokePaint(bgColor, true, null, true);
        float x = viewport.scaleValue(touchX);
        float y = touchY.floatValue();
        Rect textBounds = new Rect();
        String label = labelS;
        if (!TextUtils.isEmpty(label))
            textPaint.getTextBounds(label, 0, label.length(), textBounds);
        float textHeight1 = textBounds.height();
        float textWidth1 = textBounds.width();
        float minX = layout.getStart(zeroIndex);
        float maxX = layout.getEnd(zeroIndex);
        // Shift the date box so it stays inside the chart horizontally
        float t = 0;
        // Example: with minX 4, x 10 and a 40 px wide label, the box would start at −16, so t is
        // 25 and the box spans 9 to 61.
        if (x - textWidth1 * 0.65F <= minX) {
            t = minX - (x - textWidth1 * 0.65F) + 5;
        } else if (x + textWidth1 * 0.65F >= maxX) {
            t = maxX - (x + textWidth1 * 0.65F) - 5;
        }
        // The box is 1.3 times the label width and twice its height, hanging just below the lower
        // panel's bottom edge.
        Rect timeBounds = new Rect((int) (x - textWidth1 * 0.65F + t), layout.getIndex(oneIndex), (int) (x + textWidth1 * 0.65F + t), (int) (layout.getIndex(oneIndex) + textHeight1 * 2));
        Path timePath = new Path();
        timePath.moveTo(x - textWidth1 * 0.65F + t, layout.getIndex(oneIndex));
        timePath.lineTo(x + textWidth1 * 0.65F + t, layout.getIndex(oneIndex));
        timePath.lineTo(x + textWidth1 * 0.65F + t, layout.getIndex(oneIndex) + textHeight1 * 2);
        timePath.lineTo(x - textWidth1 * 0.65F + t, layout.getIndex(oneIndex) + textHeight1 * 2);
        timePath.close();
        textPaint.getTextBounds(labelT, 0, labelT.length(), textBounds);
        float textHeight = textBounds.height();
        float textWidth = textBounds.width();
        // The value box starts 5 px right of the plot, is centred vertically on the touch y, and
        // has its right edge clamped to the drawable's right edge.
        float nx = layout.getEnd(zeroIndex) + 5;
        float top = y - textHeight;
        float right = Math.min(bounds.right, nx + textWidth * 1.3F);
        Rect valBounds = new Rect((int) nx, (int) top, (int) right, (int) (top + textHeight * 2));
        Path priceRight = new Path();
        priceRight.moveTo(nx, top);
        priceRight.lineTo(right, top);
        priceRight.lineTo(right, top + textHeight * 2);
        priceRight.lineTo(nx, top + textHeight * 2);
        priceRight.close();
        textPaint.setColor(lineColor);
        textPaint.setAlpha(255);
        // The lines are drawn only when x lies within the plot; the vertical line is drawn per
        // panel, so it skips the gap between them.
        if (layout.getStart(zeroIndex) <= x && layout.getEnd(zeroIndex) >= x) {
            canvas.drawLine(layout.getStart(zeroIndex), y, valBounds.left, y, textPaint);
            for (int i = 0; i < layout.getSize(); i++) {
                canvas.drawLine(x, layout.getValue(i), x, layout.getIndex(i), textPaint);
            }
        }
        textPaint.setColor(bgColor);
        textPaint.setAlpha(255);
        // Each box is a filled rectangle in bgColor with the stroked path drawn over it as an
        // outline.
        canvas.drawRect(timeBounds, textPaint);
        canvas.drawPath(timePath, fillPaint);
        textPaint.setColor(txtColor);
        drawCenteredText(canvas, textPaint, timeBounds, label);
        textPaint.setColor(bgColor);
        textPaint.setAlpha(255);
        canvas.drawRect(valBounds, textPaint);
        canvas.drawPath(priceRight, fillPaint);
        textPaint.setColor(txtColor);
        drawCenteredText(canvas, textPaint, valBounds, labelT);
    }
    private void drawVolumeBars(Canvas canvas, int[] range) {
        if (latestValues != null) {
            // Fills latestValues on scale 2, using the bottom of the upper panel as the baseline
            // and stretching the gradient over that panel.
            int varY = layout.getIndex(zeroIndex);
            borderDrawable.setBounds(layout.getStart(zeroIndex), layout.getValue(zeroIndex), layout.getEnd(zeroIndex), layout.getIndex(zeroIndex));
            ChartUtils.drawFillSkippingNulls(canvas, viewport, points, seriesViewports[twoIndex], latestValues, range, arrowPaint, borderDrawable, varY, 0);
        }
    }
    /**
     * Draws five labels for series4Values at the left edge: the max at the top, the min at the
     * bottom, and between them the min plus one, two and three quarters of the span, each at its
     * scaled y. For a range of 10 to 30 the values are 30, 15, 20, 25 and 10.
     */
    private void drawYLabels(Canvas canvas) {
        float fontSize = labelPaint.getTextSize();
        ChartUtils.LinearScale axis = seriesViewports[threeIndex];
        double[] renge = series4Range;
        double yRange = Math.abs(renge[1] - renge[0]);
        double yStep = yRange / 4;
        Number[] threeScaleValues = new Number[5];
        for (int i = 0; i < 5; i++) {
            if (i == 0)
                threeScaleValues[i] = renge[1];
            else if (i == 4)
                threeScaleValues[i] = renge[0];
            else
                threeScaleValues[i] = renge[0] + i * yStep;
        }
        int maxWidth = layout.getEnd(zeroIndex) - 8;
        for (int i = 0; i < 5; i++) {
            Number num = threeScaleValues[i];
            float yScale = axis.scaleValue(num);
            String yTxt = StringUtil.formatWithOptions(num, 2, false, false, true);
            labelPaint.setTextSize(fitTextSize(maxWidth, yTxt, labelPaint));
            int textHeight = ChartUtils.getTextHeight(labelPaint, yTxt) + 4;
            float txtY;
            // The top label is pinned just below the panel top and the bottom label sits 4 px
            // above the panel bottom, so neither spills outside the panel.
            if (i == 0) {
                yScale = layout.getValue(zeroIndex);
                txtY = yScale + textHeight;
            } else if (i == 4) {
                txtY = layout.getIndex(zeroIndex) - 4;
            } else {
                txtY = yScale + textHeight;
            }
            // Labels are drawn only when series1Values has data.
            if (series1Values != null && series1Values.size() > 0) {
                canvas.drawText(yTxt, 8, txtY, labelPaint);
                labelPaint.setTextSize(fontSize);
            }
        }
    }
    private void drawArrows(Canvas canvas, int[] range) {
        if (range == null || range[1] < range[0])
            return;
        if (points == null)
            return;
        int arrowSize = (int) (20 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
        // Both arrows are centred vertically in the upper panel.
        int middleY = layout.getValue(zeroIndex) + (int)((layout.getIndex(zeroIndex) - layout.getValue(zeroIndex)) / 2f);
        // The hit boxes are 1.5 times the icon size and are rebuilt on every draw, even while an
        // arrow is hidden.
        leftArrowBounds = new Rect(
                arrowMargin,
                (int) (middleY - (arrowSize / 2) * 1.5f),
                (int) (arrowMargin + (arrowSize * 1.5f)),
                (int) (middleY + (arrowSize * 1.5f) / 2)
        );
        rightArrowBounds = new Rect(
                (int) (layout.getEnd(zeroIndex) - (arrowSize * 1.5f) - arrowMargin),
                (int) (middleY - (arrowSize * 1.5f) / 2),
                layout.getEnd(zeroIndex) - arrowMargin,
                (int) (middleY + (arrowSize * 1.5f) / 2)
        );
        // With 50 points and domain 28.5 to 49.5, round(28.5) is 29, so the left arrow shows;
        // round(49.5) is 50, which exceeds 49, so the right arrow shows only after scrolling back.
        if (Math.round(viewport.getDomain()[0]) > 0) {
            // The bitmap is decoded and scaled on each draw; AppJumpUtil.isConnected picks which
            // of the two drawables is used.
            Bitmap leftArrowBp = BitmapFactory.decodeResource(
                    AppJumpUtil.appResources,
                    AppJumpUtil.isConnected ? DrawableRes.com_talrotia_quote_southbound_chart_left_arrow_dark : DrawableRes.com_talrotia_quote_southbound_chart_left_arrow_classic
            );
            Bitmap scaledLeftArrow = Bitmap.createScaledBitmap(leftArrowBp, arrowSize, arrowSize, true);
            canvas.drawBitmap(
                    scaledLeftArrow,
                    layout.getStart(zeroIndex) + arrowMargin,
                    middleY - arrowSize / 2,
                    gridPaint
            );
        }
        if (Math.round(viewport.getDomain()[1]) <= points.size() - 1) {
            Bitmap rightArrowBp = BitmapFactory.decodeResource(
                    AppJumpUtil.appResources,
                    AppJumpUtil.isConnected ? DrawableRes.com_talrotia_quote_southbound_chart_right_arrow_dark : DrawableRes.com_talrotia_quote_southbound_chart_right_arrow_classic
            );
            Bitmap scaledRightArrow = Bitmap.createScaledBitmap(rightArrowBp, arrowSize, arrowSize, true);
            canvas.drawBitmap(
                    scaledRightArrow,
                    layout.getEnd(zeroIndex) - arrowSize - arrowMargin,
                    middleY - arrowSize / 2,
                    gridPaint
            );
        }
    }
    private void drawSeries(Canvas canvas, int[] range) {
        canvas.save();
        // Clipping to each panel cuts the lines and fills that run one slot past the visible
        // domain at the panel edges.
        canvas.clipRect(layout.getStart(zeroIndex), layout.getValue(zeroIndex), layout.getEnd(zeroIndex), layout.getIndex(zeroIndex));
        drawVolumeBars(canvas, range);
        if (series1Values != null) {
            linePaint.setColor(buyColor);
            ChartUtils.drawLinesSkippingNulls(canvas, viewport, points, seriesViewports[zeroIndex], series1Values, range, linePaint);
        }
        if (series4Values != null) {
            linePaint.setColor(sellColor);
            ChartUtils.drawLinesSkippingNulls(canvas, viewport, points, seriesViewports[threeIndex], series4Values, range, linePaint);
        }
        canvas.restore();
        canvas.save();
        canvas.clipRect(layout.getStart(zeroIndex), layout.getValue(oneIndex), layout.getEnd(zeroIndex), layout.getIndex(oneIndex));
        if (series2Values != null) {
            // Wrapped in a one-element array because drawColumns takes an array of series and
            // plots only the first.
            List series2Value = new ArrayList();
            series2Value.add(series2Values);
            drawColumns(canvas, viewport, points, seriesViewports[oneIndex], (List[]) series2Value.toArray(new List[0]), range, linePaint);
        }
        canvas.restore();
    }
    private void drawXLabels(Canvas canvas) {
        if (points == null || points.size() < 1)
            return;
        int height = ChartUtils.getTextHeight(labelPaint, "10/09") + 4;
        // A third of the plot width; it is added to x, but x is used only in the first pass, where
        // k is 0.
        float space = Math.abs((layout.getEnd(zeroIndex) - layout.getStart(zeroIndex)) / 3 * 1F);
        double[] domain = viewport.getDomain();
        int index = 0;
        BigDecimal bg = null;
        List indexs = new ArrayList();
        // The first label follows the visible start, the others step 7, 7 and 6 points further
        for (int k = 0; k < 4; k++) {
            float start = viewport.scaleValue(domain[0]);
            float spaces = space * k;
            float x = start + spaces;
            if (k == 0) {
                // Maps the domain start through the scale and back, rounds it to two decimals and
                // then to an integer. A start of 28.5 gives 29, then 36, 43 and 49: four labels
                // across the 21-slot window.
                bg = new BigDecimal(viewport.inverse(x).doubleValue());
                bg = bg.setScale(2, RoundingMode.HALF_UP);
                index = (int) Math.round(bg.doubleValue());
            } else if (k == 3) {
                index += 6;
            } else {
                index += 7;
            }
            // Clamping and de-duplication mean that with few points, several steps collapse onto
            // the last index.
            index = Math.max(index, 0);
            index = Math.min(index, points.size() - 1);
            if (!indexs.contains(index))
                indexs.add(index);
        }
        float pX = -1;
        for (int i = 0; i < indexs.size(); i++) {
            int in = (int) indexs.get(i);
            float x = viewport.scaleValue(in);
            String valueX = "";
            if (dates.size() > in)
                valueX = formatDate((String) dates.get(in));
            int width = ChartUtils.getTextWidth(labelPaint, valueX);
            // Centres each label on its point, clamps it inside the plot and pushes it right of
            // the previous label's end plus 10% of its width, so labels never overlap.
            float maxX = Math.max(layout.getStart(zeroIndex), x - width / 2);
            if (maxX + width > layout.getEnd(zeroIndex))
                maxX = layout.getEnd(zeroIndex) - width;
            if (pX != -1 && pX > maxX)
                maxX = pX;
            canvas.drawText(valueX, maxX, layout.getIndex(oneIndex) + height, labelPaint);
            pX = maxX + width * 1.1f;
        }
    }
    /**
     * Joins characters 8–9 and 5–6 with '/'; a string shorter than 10 characters throws.
     */
    private String formatDate(String valueX) {
        return valueX.substring(8, 10) + "/" + valueX.substring(5, 7);
    }
    /**
     * Works like drawYLabels, but for series1Values in the right margin, and also draws horizontal
     * grid lines at the three middle values.
     */
    private void drawRightLabels(Canvas canvas) {
        ChartUtils.LinearScale axis = seriesViewports[zeroIndex];
        double[] renge = series1Range;
        double yRange = Math.abs(renge[1] - renge[0]);
        double yStep = yRange / 4;
        Number[] threeScaleValues = new Number[5];
        for (int i = 0; i < 5; i++) {
            if (i == 0)
                threeScaleValues[i] = renge[1];
            else if (i == 4)
                threeScaleValues[i] = renge[0];
            else
                threeScaleValues[i] = renge[0] + i * yStep;
        }
        float fontSize = labelPaint.getTextSize();
        ChartUtils.getTextHeight(labelPaint, "1789万");
        // The width available right of the plot; every label is shrunk to fit within it.
        float maxWidth = bounds.right - layout.getEnd(zeroIndex) - 4;
        for (int i = 0; i < 5; i++) {
            Number num = threeScaleValues[i];
            float yScale = axis.scaleValue(num);
            String yTxt = StringUtil.formatByLanguage(num, 2);
            labelPaint.setTextSize(fitTextSize(maxWidth, yTxt, labelPaint));
            int textHeight = ChartUtils.getTextHeight(labelPaint, "1789万") + 4;
            float txtY;
            if (i == 0) {
                txtY = layout.getValue(zeroIndex) + textHeight;
            } else if (i == 4) {
                txtY = layout.getIndex(zeroIndex) - 4F;
            } else {
                txtY = yScale + textHeight;
                canvas.drawLine(layout.getStart(zeroIndex), yScale, layout.getEnd(zeroIndex), yScale, gridPaint);
            }
            float txtX = layout.getEnd(zeroIndex) + 4;
            if (series1Values != null && series1Values.size() > 0) {
                canvas.drawText(yTxt, txtX, txtY, labelPaint);
                labelPaint.setTextSize(fontSize);
            }
        }
        ChartUtils.LinearScale axis2 = seriesViewports[oneIndex];
        // The lower panel gets only two labels: its max at the top edge and its min on the bottom
        // edge.
        if (series2Values != null && series2Values.size() > 0) {
            float yScale1 = layout.getValue(oneIndex);
            String yTxt1 = StringUtil.formatByLanguage(series2Range[1], 2);
            labelPaint.setTextSize(fitTextSize(maxWidth, yTxt1, labelPaint));
            float txtY1 = yScale1 + (ChartUtils.getTextHeight(labelPaint, "1789万") + 4);
            canvas.drawText(yTxt1, layout.getEnd(oneIndex) + 4, txtY1, labelPaint);
            labelPaint.setTextSize(fontSize);

            float txtY2 = layout.getIndex(oneIndex);
            String yTxt2 = StringUtil.formatByLanguage(series2Range[0], 2) + " ";
            labelPaint.setTextSize(fitTextSize(maxWidth, yTxt2, labelPaint));
            ChartUtils.getTextHeight(labelPaint, "1789万");
            canvas.drawText(yTxt2, layout.getEnd(oneIndex) + 4, txtY2, labelPaint);
            labelPaint.setTextSize(fontSize);
        }
        // The zero line is drawn only when zero lies strictly inside the lower panel.
        float zero = axis2.scaleValue(0);
        if (zero > layout.getValue(oneIndex) && zero < layout.getIndex(oneIndex)) {
            canvas.drawLine(layout.getStart(oneIndex), axis2.scaleValue(0), layout.getEnd(oneIndex), axis2.scaleValue(0), gridPaint);
        }
    }
    /**
     * Index 0 becomes series1Values, 1 becomes series2Values and 2 becomes series4Values; missing
     * entries become empty lists, and the lists are stored by reference.
     */
    public void setData(List[] camDataList, List nominalValues, List dates) {
        this.seriesData = camDataList;
        series1Values = new ArrayList();
        series2Values = new ArrayList();
        series4Values = new ArrayList();
        if (camDataList != null) {
            if (camDataList.length > 0) {
                series1Values = camDataList[0];
            }
            if (camDataList.length > 1) {
                series2Values = camDataList[1];
            }
            if (camDataList.length > 2) {
                series4Values = camDataList[2];
            }
        }
        this.latestValues = new ArrayList();
        if (nominalValues != null) {
            this.latestValues = nominalValues;
        }
        this.dates = dates;
        points = new ArrayList();
        // With dates, points gets one entry per date and the viewport jumps to the newest window;
        // null dates leave points empty and the viewport unchanged.
        if (this.dates != null) {
            ChartUtils.IndexList list = new ChartUtils.IndexList();
            list.setSize(dates.size());
            points = list;
            updateViewport();
        }
    }
    /**
     * setAlpha and setColorFilter ignore their arguments.
     */
    @Override
    public void setAlpha(int alpha) {
    }
    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }
    @Override
    public void draw(Canvas canvas) {
        // After painting, the touch handler advances any running fling.
        drawChart(canvas);
        touchHandler.applyFlingScroll();
    }
    @Override
    public int getOpacity() {
        // 0 equals PixelFormat.UNKNOWN.
        return 0;
    }
    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // bounds is null until the first layout, and Rect.equals(null) is false, so the first
        // setBounds always marks a change.
        boundsChanged = !getBounds().equals(bounds);
    }
    /**
     * Draws each bar spacing px to either side of its point, from the value to the zero line:
     * positive values in buyColor, negative in sellColor, zeros skipped. The caller's paint keeps
     * the last color set, and the loop stops at the first null value.
     */
    public void drawColumns(Canvas canvas, ChartUtils.ValueMapper x, List points, ChartUtils.ValueMapper y, List[] series, int[] range, Paint paint) {
        if (range[1] < range[0]) {
            return;
        }
        float zero = y.toPixel(0);
        float spacing = ChartUtils.getSpacing(x);
        ChartUtils.ObjectBuffer v = new ChartUtils.ObjectBuffer(series.length);
        for (int i = range[0]; i <= range[1]; i++) {
            Object time = points.get(i);
            for (int j = 0; j < v.size(); j++) {
                if (i >= 0 && series[j].size() > i) v.set(j, series[j].get(i));
            }
            if (v.get(zeroIndex) == null) return;
            float xPos = x.toPixel((Number) time);
            float yPos = y.toPixel((Number) v.get(zeroIndex));
            if (((Number) v.get(zeroIndex)).floatValue() != 0) {
                paint.setColor(buyColor);
                if (((Number) v.get(zeroIndex)).doubleValue() < 0) paint.setColor(sellColor);
                canvas.drawRect(xPos - spacing, yPos, xPos + spacing, zero, paint);}
        }
    }
}
