/*
 * Renders a two-scale time chart as a Drawable. Value series are drawn as coloured lines on
 * yScales[0], and a separate nominal series is drawn as a gradient-filled area on yScales[1], both
 * over a shared x scale whose domain is the session positions built by applyConfig. Callers pass
 * data through setData and visibility flags through setSeriesVisible. Each draw re-lays out the
 * plot rectangle when the bounds changed, recomputes both y domains from the visible data, then
 * paints the area, grid, labels, lines and crosshair. Touches on the anchor view store the
 * crosshair, open a popup listing each visible series' value at the touched index, and invalidate
 * the drawable; the popup and its text views are created lazily on the first touch.
 */
package app.chart5;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.market.quote.CapFlowTrendView;

import app.marketdata.ChartConfig;
import app.futures.watchlist.FutureUtil;
import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import java.util.ArrayList;
import java.util.List;

public class SouthboundChart extends Drawable {
    private final int anchorOffset = 0;
    /**
     * One list of Double values per line series, indexed like seriesColors and seriesVisible; a
     * null list or a null point is treated as missing.
     */
    private List[] valueSeries;
    /**
     * Values drawn as the filled area against yScales[1]; its popup row and its visibility flag
     * share slot nominalIndex.
     */
    private List nominalSeries;
    /**
     * Raw time strings per data index as passed to setData; the last index is labelled with
     * lastTimeText instead of its own entry.
     */
    private List timeStrings;
    private int[] seriesColors;
    /**
     * Visibility per slot, held by reference from setSeriesVisible; the lower slots gate the value
     * lines and slot nominalIndex gates the area.
     */
    private boolean[] seriesVisible;
    /**
     * 0 means intraday mode: x positions come from session times and cross labels are HH:MM; any
     * other value places points at consecutive indices.
     */
    private int tabMode = 0;
    private int nominalIndex = 3;
    private String lastTimeText;
    private View anchorView;
    private PopupWindow popup;
    private TransTextView[] valueViews, nameViews;
    private TransTextView dateView;
    /**
     * Horizontal offset the popup was last shown at, -1 when hidden, so the popup is re-shown only
     * when it has to switch sides.
     */
    private float lastPopupX = -1;
    private float hoverMargin = 5;
    /**
     * Plot rectangle: start and end are its left and right pixels, getValue(0) its top and
     * getIndex(0) its bottom, all set in updateBounds.
     */
    private ChartUtils.ValueBuffer axisBuffer;
    private Paint linePaint, gridPaint, labelPaint;
    private Paint nominalPaint;
    private GradientDrawable nominalGradient;
    public ChartUtils.LinearScale xScale;
    /**
     * Index 0 maps the value series and index 1 the nominal series; both get the same pixel range,
     * so the two curves overlay.
     */
    public ChartUtils.LinearScale[] yScales;
    /**
     * Unpadded min and max of the visible value series, or NaN when none is visible; the axis
     * labels split this, while yScales[0] gets a 5% padded domain.
     */
    private double[] valueRange;
    private double[] trendRange;
    /**
     * Copy of the drawable bounds taken at the last layout, compared in setBounds to decide
     * whether the layout must be redone.
     */
    private Rect bounds;
    private String crossText;
    private String crossPrice;
    /**
     * Data index under the crosshair, -1 when nothing is selected; setData uses it to refresh the
     * popup when the last point changes.
     */
    private int selectedIndex = -1;
    private String emptyText = "--";
    private int crossLineColor;
    private int crossRectBgColor;
    private int crossRectTxtColor;
    private int textHeight;
    private int priceInColor;
    private int priceOutColor;
    private int defaultTextColor;
    /**
     * Set by setBounds when the new bounds differ from the cached copy; drawContent re-lays out
     * whenever it is set.
     */
    private boolean boundsChanged;
    private int zeroColor, axisTextColor;
    String[] axisLabels = null;
    int[] axisTicks = null;
    private ChartUtils.TimeSegments timeSegments;
    private List timeLabelValues;
    /**
     * Session times as HHMM integers, e.g. 930 for 09:30; applyConfig replaces them, and by
     * default a lunch break runs from 1200 to 1300.
     */
    private int openTime = 930;
    private int lunchStart = 1200;
    private int lunchEnd = 1300;
    private int closeTime = 1600;
    /**
     * X position per data index: session positions in mode 0, an index list otherwise; shared by
     * the drawing code and the touch controller.
     */
    private List timeList;
    /**
     * Crosshair x in x-domain units and y as a pixel coordinate; NaN in either hides the
     * crosshair.
     */
    Double crossX = Double.NaN, crossY = Double.NaN;

    /**
     * initStyles must come before applyConfig, because applyConfig writes to timeSegments and
     * xScale, which initStyles creates. The touch listener is attached only when an anchor view is
     * given, and the popup also drops from that view.
     */
    public SouthboundChart(View anchorView, CapFlowTrendView.LegendChangeListener listener, int[] seriesColors) {
        this.anchorView = anchorView;
        this.seriesColors = seriesColors;
        initStyles();
        applyConfig(null, null);
        if (anchorView != null)
            anchorView.setOnTouchListener(new ChartTouchListener(new ChartTouchListener.ChartController() {
                @Override
                public int hitTest(int x, int y) {
                    // Only touches strictly inside the single plot panel select panel 0; -1 tells
                    // the listener that the point is outside.
                    if (x > axisBuffer.getStart(0) && x < axisBuffer.getEnd(0) && y > axisBuffer.getValue(0) && y < axisBuffer.getIndex(0)) {
                        return 0;
                    }
                    return -1;
                }

                @Override
                public void updateRange(double indexCenter, double value, int rangeIndex, int yIndex) {
                    // crossX stays in x-domain units and is scaled at draw time, so the crosshair
                    // follows a change of bounds; crossY is kept as a pixel.
                    crossX = indexCenter;
                    crossY = value;
                    if (rangeIndex != -1 && timeStrings != null) {
                        String timeText;
                        // The last index is labelled with lastTimeText rather than its own list
                        // entry.
                        if (rangeIndex == timeStrings.size() - 1) {
                            timeText = lastTimeText;
                        } else {
                            timeText = (String) timeStrings.get(rangeIndex);
                        }
                        // In mode 0 the last four characters are split into hours and minutes,
                        // e.g. a string ending in 1030 gives 10:30; other modes show the string as
                        // it is.
                        crossText = tabMode == 0 ? timeText.substring(timeText.length() - 4, timeText.length() - 2) + ":" + timeText.substring(timeText.length() - 2) : timeText + "";
                    }
                    if (!Double.isNaN(value) && yIndex != -1) {
                        // The pixel y is mapped back through the scale of the touched panel to a
                        // value with two decimals.
                        crossPrice = "" + StringUtil.formatByLanguage(yScales[yIndex].inverse(crossY.floatValue()), 2);
                    }
                    // The popup and the redraw follow the new selection; an index of -1 dismisses
                    // the popup.
                    selectedIndex = rangeIndex;
                    showPopupAt(rangeIndex);
                    invalidateSelf();
                }

                @Override
                public int getLevelCount() {
                    // In mode 0 the count is the full session length from the x domain, so empty
                    // later slots count too; otherwise it is the number of data points.
                    return tabMode == 0 ? (int) xScale.getDomain()[1] : timeList.size();
                }

                @Override
                public List getLevels() {
                    return timeList;
                }

                @Override
                public boolean isDiscrete() {
                    return tabMode == 0;
                }

                @Override
                public void prepare() {
                    // Forwards to the legend listener when one was given.
                    if (listener != null) listener.onChanged();
                }

                @Override
                public void setActive(boolean value) {
                }

            }, xScale));
    }

    /**
     * Fills the popup rows for one data index; valueViews and dateView must already exist, which
     * initPopup ensures once the popup has been shown.
     */
    private void showRowAt(int index) {
        String timeText = "";
        if (timeStrings != null && timeStrings.size() > index) {
            if (index == timeStrings.size() - 1) {
                timeText = lastTimeText;
            } else {
                timeText = (String) timeStrings.get(index);
            }
        }

        int len = timeText.length();
        // A 12-character time is rearranged as characters 6–7, 4–5 and 0–3 joined by slashes, then
        // two spaces and characters 8–9 and 10–11 joined by a colon; other lengths are shown
        // unchanged.
        if (len == 12) {
            timeText = timeText.substring(6, 8) + "/" + timeText.substring(4, 6) + "/" + timeText.substring(0, 4) + "  " + timeText.substring(8, 10) + ":" + timeText.substring(10);
        }

        dateView.setText(timeText);

        if (valueSeries != null) {
            for (int i = 0; i < valueSeries.length; i++) {
                if (valueViews.length > i) {
                    if (seriesColors != null && seriesColors.length > i) {
                        valueViews[i].setTextColor(seriesColors[i]);
                    }
                    Double y = Double.NaN;
                    // A missing list, a list too short or a null point all stay NaN and show as
                    // --.
                    if (valueSeries[i] != null && valueSeries[i].size() > index && valueSeries[i].get(index) != null) {
                        y = (Double) valueSeries[i].get(index);
                    }

                    if (Double.isNaN(y)) {
                        valueViews[i].setText("--");
                    } else {
                        String versionText = StringUtil.formatByLanguage(y, 2);
                        // Positive values get an explicit plus sign; negatives carry their own
                        // minus and zero gets none.
                        valueViews[i].setText((y > 0 ? "+" : "") + versionText);
                    }
                }
            }
        } else if (valueViews != null) {
            for (int i = 0; i < valueViews.length; i++) {
                valueViews[i].setText("");
                valueViews[i].setTextColor(defaultTextColor);
            }
        }

        // The nominal series always occupies row 3 and is written after the loop, so it replaces
        // anything a fourth value series put there; it is shown with fixed formatting and no sign.
        nominalIndex = 3;
        if (nominalSeries != null && nominalSeries.size() > index && seriesVisible.length > nominalIndex) {
            Double y = (Double) nominalSeries.get(index);
            if (y == null || Double.isNaN(y)) {
                valueViews[nominalIndex].setText("--");
            } else {
                String versionText = StringUtil.formatFixed(y, 2);
                valueViews[nominalIndex].setText(versionText);
            }
        } else {
            valueViews[nominalIndex].setText("");
        }
    }

    /**
     * Creates the popup on first use, hides the rows of invisible series, fills the rows for the
     * index, then places the popup on the side of the plot away from the crosshair.
     */
    private void showPopupAt(int index) {
        if (index == -1) {
            if (popup != null && popup.isShowing()) popup.dismiss();
            lastPopupX = -1;
            return;
        }
        if (popup == null) initPopup();

        for (int s = 0; s < nameViews.length; s++) {
            boolean visible = seriesVisible != null && seriesVisible.length > s && seriesVisible[s];
            nameViews[s].setVisibility(visible ? View.VISIBLE : View.GONE);
            valueViews[s].setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        showRowAt(index);

        // A crosshair in the left half puts the popup at the plot's right edge, otherwise it sits
        // at the plot's left edge; e.g. with plot end 600 and popup width 200, a touch at x 100
        // places it at 400.
        float hitX = xScale.scaleValue(crossX);
        int maxX = axisBuffer.getEnd(0);
        // showAsDropDown offsets from the anchor's bottom, so this moves the popup up by the
        // drawable's bottom coordinate and back down by one text height.
        int offsetY = -bounds.bottom + textHeight;
        float offsetX = axisBuffer.getStart(0);
        if (hitX < maxX / 2f) {
            offsetX = maxX - popup.getWidth();
        }
        // An open popup is dismissed and re-shown only when it must switch sides; otherwise it
        // stays put and only its texts change.
        if (!popup.isShowing()) {
            lastPopupX = offsetX;
            popup.showAsDropDown(anchorView, (int) offsetX, offsetY);
        } else if (lastPopupX != offsetX) {
            lastPopupX = offsetX;
            popup.dismiss();
            popup.showAsDropDown(anchorView, (int) offsetX, offsetY);
        }
    }

    /**
     * Shrinks the paint's text size in steps of 2 until the text plus 2 pixels fits maxWidth, and
     * leaves the paint at that size, so callers save and restore the original. With maxWidth of 2
     * or less the size is not changed.
     */
    private float fitTextSize(float maxWidth, String text, Paint paint) {
        while (maxWidth > 2) {
            float width = ChartUtils.getTextWidth(paint, text) + 2;
            if (width <= maxWidth) break;
            paint.setTextSize(paint.getTextSize() - 2);
        }
        return paint.getTextSize();
    }

    /**
     * Turns an HHMM integer into HH:MM after left-padding it to four digits, e.g. 930 becomes 0930
     * and then 09:30; -1 gives null.
     */
    private String formatTime(int value) {
        if (value == -1) return null;
        String s = value + "";
        int length = s.length();
        if (length < 4) {
            for (int i = 0; i < 4 - length; i++) {
                s = "0" + s;
            }
        }
        return s.substring(0, 2) + ":" + s.substring(2);
    }

    /**
     * The same result array is passed for each visible series, so they share one min and max over
     * the index range; seriesVisible needs an entry for every value series here.
     */
    private void computeValueRange(int[] range) {
        double[] result = {Double.NaN, Double.NaN};
        if (valueSeries != null) {
            for (int s = 0; s < valueSeries.length; s++) {
                if (seriesVisible != null && seriesVisible[s])
                    ChartUtils.computeRange(range[0], range[1], valueSeries[s], result);
            }
        }
        valueRange = result;

        // A flat range is widened by 0.001 each way so the scale has a non-zero span, e.g. all
        // values 5.0 become 4.999 to 5.001.
        if (!Double.isNaN(valueRange[0]) && !Double.isNaN(valueRange[1]) && valueRange[1] - valueRange[0] < 0.001) {
            valueRange[0] = valueRange[0] - 0.001;
            valueRange[1] = valueRange[1] + 0.001;
        }

        // The scale domain gets 5% headroom on each side, e.g. data from 100 to 200 gives a domain
        // of 95 to 205, while valueRange keeps 100 to 200 for the labels.
        double range1 = Math.abs(valueRange[1] - valueRange[0]);
        yScales[0].setDomain(valueRange[0] - range1 * 0.05, valueRange[1] + range1 * 0.05);
    }

    private void computeTrendRange(int[] range) {
        double[] result = {Double.NaN, Double.NaN};
        // The nominal range is taken only when its visibility slot exists and is set; otherwise
        // trendRange stays NaN and the second scale gets NaN bounds.
        if (nominalSeries != null && seriesVisible != null && seriesVisible.length > nominalIndex && seriesVisible[nominalIndex]) {
            ChartUtils.computeRange(range[0], range[1], nominalSeries, result);
        }
        trendRange = result;

        if (!Double.isNaN(trendRange[0]) && !Double.isNaN(trendRange[1]) && trendRange[1] - trendRange[0] < 0.001) {
            trendRange[0] = trendRange[0] - 0.001;
            trendRange[1] = trendRange[1] + 0.001;
        }

        double range1 = Math.abs(trendRange[1] - trendRange[0]);
        // Same 5% padding as the value scale, applied to yScales[1].
        yScales[1].setDomain(trendRange[0] - range1 * 0.05, trendRange[1] + range1 * 0.05);
    }

    /**
     * Inflates the popup from the current activity and binds four rows, with the value series in
     * order and the nominal row last, plus the date line.
     */
    private void initPopup() {
        popup = new PopupWindow();
        View view = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_southbound_rt_pop_ly, null);
        final int[] textViewIds = {ViewIds.value1, ViewIds.value2, ViewIds.value3, ViewIds.value4};
        final int[] nameIds = {ViewIds.name1, ViewIds.name2, ViewIds.name3, ViewIds.name4};
        final int[] nameValues = {StringRes2.com_talrotia_southbound_chart_southbound_remark, StringRes2.com_talrotia_southbound_chart_hk_sh_remark, StringRes2.com_talrotia_southbound_chart_hk_sz_remark, StringRes2.com_talrotia_southbound_chart_hsi_remark};
        valueViews = new TransTextView[textViewIds.length];
        nameViews = new TransTextView[textViewIds.length];
        for (int i = 0; i < valueViews.length; i++) {
            valueViews[i] = (TransTextView) view.findViewById(textViewIds[i]);
            nameViews[i] = (TransTextView) view.findViewById(nameIds[i]);
            nameViews[i].setText(AppJumpUtil.getResString(nameValues[i]));
        }
        dateView = (TransTextView) view.findViewById(ViewIds.date);

        // Width is 120 units scaled by the app scale factor and the screen density; showPopupAt
        // reads it back to place the popup at the plot's right edge.
        int width = (int) (120 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
        popup.setWidth(width);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setContentView(view);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setOutsideTouchable(true);
    }

    /* -------------------------------------------------------------
     * Drawing
     * ------------------------------------------------------------- */
    private void drawGrid(Canvas canvas, int[] valueRange) {
        // The border is the plot rectangle itself; the labels are drawn after it, so they paint
        // over it.
        canvas.drawRect(axisBuffer.getStart(0), axisBuffer.getValue(0), axisBuffer.getEnd(0), axisBuffer.getIndex(0), gridPaint);
        drawTimeLabels(canvas);
        drawAxisLabels(canvas);
    }

    /**
     * The nominal area is drawn first, so lines and grid land on top of it. Both ranges must be
     * computed before drawGrid, because its axis labels read valueRange and trendRange.
     */
    private void drawContent(Canvas canvas) {
        if (boundsChanged) updateBounds(canvas);
        // Zero-sized bounds skip all drawing.
        if (bounds.width() <= 0 || bounds.height() <= 0) return;

        int[] range = computeIndexRange(nominalSeries);
        computeTrendRange(range);

        drawNominalArea(canvas, range);

        // Without value series the index range falls back to the whole x domain, e.g. 0 to 331
        // becomes 0 to 330; otherwise the first value series alone sets the range used for every
        // line.
        range = new int[]{(int) ((xScale.getDomain()[0] + 0.5)), (int) ((xScale.getDomain()[1] - 0.5))};
        if (valueSeries != null) range = computeIndexRange(valueSeries[0]);
        computeValueRange(range);

        drawGrid(canvas, range);
        drawSeries(canvas, range);
        drawCrossLines(canvas);
    }

    /**
     * Shrinks the text to the rect width, centres it horizontally by its width and vertically by
     * adding half its height to the rect's middle, then restores the paint's size.
     */
    private void drawCenteredText(Canvas canvas, Paint paint, Rect rect, String text) {
        final float textSize = paint.getTextSize();
        float fitTextSize = fitTextSize(rect.width(), text, paint);
        paint.setTextSize(fitTextSize);
        float x = rect.left + (rect.right - rect.left) / 2 - ChartUtils.getTextWidth(paint, text) / 2;
        float y = rect.top + (rect.bottom - rect.top) / 2 + ChartUtils.getTextHeight(paint, text) / 2;
        canvas.drawText(text, x, y, paint);
        paint.setTextSize(textSize);
    }

    /**
     * Draws the crosshair lines, a time box under the plot and a value box right of the plot, all
     * placed from crossX and crossY.
     */
    private void drawCrossLines(Canvas canvas) {
        if (Double.isNaN(crossX) || Double.isNaN(crossY)) return;
        int rectTxtColor = crossRectTxtColor, rectBgColor = crossRectBgColor;

        int lineColor = crossLineColor;
        Paint textPaint = ChartUtils.createTextPaint(Color.BLACK, true, 12 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
        Paint strokePaint = ChartUtils.createStrokePaint(rectBgColor, true, null, true);

        float x = xScale.scaleValue(crossX);
        float y = crossY.floatValue();
        Rect textRect = new Rect();
        String timeText = crossText;
        textPaint.getTextBounds(timeText, 0, timeText.length(), textRect);
        float timeHeight = textRect.height();
        float timeWidth = textRect.width();

        float maxX = (float) axisBuffer.getEnd(0);
        float offset = 0;
        // The time box is 1.3 times the text width, centred on x; where it would cross a plot edge
        // it is shifted to sit 5 pixels inside, e.g. plot start 4, x 10 and text width 40 give a
        // raw left of -16, an offset of 25 and a box from 9 to 61.
        if (x - timeWidth * 0.65f <= axisBuffer.getStart(0)) {
            offset = axisBuffer.getStart(0) - (x - timeWidth * 0.65f) + 5;
        } else if (x + timeWidth * 0.65f >= maxX) {
            offset = maxX - (x + timeWidth * 0.65f) - 5;
        }

        float left = x - timeWidth * 0.65f + offset;
        // The time box hangs below the plot bottom and is twice the text height tall.
        float top = axisBuffer.getIndex(0);
        float right = x + timeWidth * 0.65f + offset;
        float bottom = top + timeHeight * 2;
        Rect timeRect = new Rect((int) left, (int) top, (int) right, (int) bottom);
        Path timePath = new Path();
        timePath.moveTo(left, top);
        timePath.lineTo(right, top);
        timePath.lineTo(right, bottom);
        timePath.lineTo(left, bottom);
        timePath.close();

        String priceText = crossPrice;
        textPaint.getTextBounds(priceText, 0, priceText.length(), textRect);
        float priceHeight = textRect.height();
        float priceWidth = textRect.width();

        // The value box is centred on y, starts 5 pixels right of the plot and is clipped at the
        // drawable's right edge.
        top = y - priceHeight;
        left = (float) (axisBuffer.getEnd(0) + 5);
        right = Math.min(bounds.right, left + priceWidth * 1.3f);
        bottom = top + priceHeight * 2;

        Rect priceRect = new Rect((int) left, (int) top, (int) right, (int) bottom);
        Path pricePath = new Path();
        pricePath.moveTo(left, top);
        pricePath.lineTo(right, top);
        pricePath.lineTo(right, bottom);
        pricePath.lineTo(left, bottom);
        pricePath.close();

        textPaint.setColor(lineColor);
        textPaint.setAlpha(255);
        // Lines are drawn only while x lies within the plot; the horizontal line stops at the
        // value box, and a vertical line spans each panel in axisBuffer.
        if (axisBuffer.getStart(0) <= x && axisBuffer.getEnd(0) >= x) {
            canvas.drawLine(axisBuffer.getStart(0), y, priceRect.left, y, textPaint);
            for (int i = 0; i < axisBuffer.getSize(); i++) {
                canvas.drawLine(x, axisBuffer.getValue(i), x, axisBuffer.getIndex(i), textPaint);
            }
        }

        // time
        textPaint.setColor(rectBgColor);
        textPaint.setAlpha(255);
        // Each box is filled with the background colour, outlined by strokePaint, then labelled in
        // the text colour.
        canvas.drawRect(timeRect, textPaint);
        canvas.drawPath(timePath, strokePaint);
        textPaint.setColor(rectTxtColor);
        drawCenteredText(canvas, textPaint, timeRect, timeText);

        // price
        textPaint.setColor(rectBgColor);
        textPaint.setAlpha(255);
        canvas.drawRect(priceRect, textPaint);
        canvas.drawPath(pricePath, strokePaint);
        textPaint.setColor(rectTxtColor);
        drawCenteredText(canvas, textPaint, priceRect, crossPrice);
    }

    /**
     * The gradient is stretched over the whole plot rectangle, and the plot bottom pixel is passed
     * as the base line of the fill.
     */
    private void drawNominalArea(Canvas canvas, int[] range) {
        if (nominalSeries != null) {
            int baseIndex = axisBuffer.getIndex(0);
            nominalGradient.setBounds(axisBuffer.getStart(0), axisBuffer.getValue(0), axisBuffer.getEnd(0), axisBuffer.getIndex(0));
            ChartUtils.drawFillSkippingNulls(canvas, xScale, timeList, yScales[1], nominalSeries, range, nominalPaint, nominalGradient, baseIndex, 0);
        }
    }

    private void drawSeries(Canvas canvas, int[] range) {
        if (valueSeries == null) return;
        for (int i = 0; i < valueSeries.length; i++) {
            // A series is drawn only when its visibility flag is set and it has points;
            // seriesColors must cover its index.
            if ((seriesVisible == null || !seriesVisible[i]) || valueSeries[i] == null || valueSeries[i].size() <= 0)
                continue;
            linePaint.setColor(seriesColors[i]);
            ChartUtils.drawLinesSkippingNulls(canvas, xScale, timeList, yScales[0], valueSeries[i], range, linePaint);
        }
    }

    /**
     * Each label value is taken as an hour and multiplied by 100 into HHMM, e.g. 10 becomes 1000,
     * which timeSegments maps to an x position; the labels sit one text height plus 5 pixels below
     * the plot.
     */
    private void drawTimeLabels(Canvas canvas) {
        if (timeLabelValues == null) return;
        float endX;
        float xValue;
        float textX;
        float y = axisBuffer.getIndex(0) + ChartUtils.getTextHeight(labelPaint, "0930") + 5;
        for (int i = 0; i < timeLabelValues.size(); i++) {
            endX = 0;
            int value = (Integer) timeLabelValues.get(i);
            float scaled = xScale.scaleValue(timeSegments.positionOf(value * 100));
            xValue = scaled;
            String label = String.valueOf(value);
            // the last label is right-aligned, the others centred on their tick
            if (i == timeLabelValues.size() - 1)
                endX += ChartUtils.getTextWidth(labelPaint, label);
            else
                endX += ChartUtils.getTextWidth(labelPaint, label) / 2;
            // A label never starts left of x 0.
            textX = Math.max(0, xValue - endX);
            canvas.drawText(label, textX, y, labelPaint);
        }
    }

    /**
     * Value-scale labels go right of the plot and nominal-scale labels inside its left edge; both
     * use four values that splitRange takes from the unpadded ranges.
     */
    private void drawAxisLabels(Canvas canvas) {
        ChartUtils.LinearScale yScale = yScales[0];
        final int textPadding = 4;
        int height = ChartUtils.getTextHeight(labelPaint, "1789万") + 4;
        float textSize = labelPaint.getTextSize();
        double[] yScaleValueAll = splitRange(valueRange, 4);
        double[] trendScaleValueAll = splitRange(trendRange, 4);
        boolean exist0 = false;
        // A zero line and a 0 label are drawn only when 0 falls strictly inside the plot and is
        // not already one of the four value labels.
        for (double v : yScaleValueAll) {
            if (v == 0) {
                exist0 = true;
                break;
            }
        }

        float cursorY;
        float y = yScale.scaleValue(0);
        float x = axisBuffer.getEnd(0) + textPadding;
        cursorY = axisBuffer.getValue(0);
        if (y > axisBuffer.getValue(0) && y < axisBuffer.getIndex(0)) {
            labelPaint.setColor(zeroColor);
            if (!exist0) {
                canvas.drawLine(axisBuffer.getStart(0), y, axisBuffer.getEnd(0), y, labelPaint);
                canvas.drawText("0", x, y + ChartUtils.getTextHeight(labelPaint, "0") / 2, labelPaint);
            }
            labelPaint.setColor(axisTextColor);
        }

        // Value labels start one 0-width plus padding further right, which leaves a column for the
        // zero label.
        x = x + (ChartUtils.getTextWidth(labelPaint, "0") + textPadding);

        float scaleValue;
        float maxWidth = bounds.right - 4 - x;
        for (int i = 0; i < yScaleValueAll.length; i++) {
            scaleValue = yScale.scaleValue(yScaleValueAll[i]);
            String axisLabel = StringUtil.formatByLanguage(yScaleValueAll[i], 2);
            // Each label is shrunk to the space left before the drawable's right edge, and the
            // size is restored after drawing.
            labelPaint.setTextSize(fitTextSize(maxWidth, axisLabel, labelPaint));
            // currHeight follows the fitted size, so a shrunk label also steps down less; e.g.
            // with plot top 20 and height 16, ticks at 20 and 30 get baselines 36 and 52.
            int currHeight = ChartUtils.getTextHeight(labelPaint, "1789万") + 4;
            // keep each label below the previous one and inside the chart area
            cursorY = Math.min(Math.max(scaleValue - currHeight / 2, cursorY) + currHeight, axisBuffer.getIndex(0));
            canvas.drawText(axisLabel, x + 4, cursorY, labelPaint);
            labelPaint.setTextSize(textSize);
        }

        cursorY = axisBuffer.getValue(0);
        for (int i = 0; i < trendScaleValueAll.length; i++) {
            float ey = yScales[1].scaleValue(trendScaleValueAll[i]);
            String axisLabel = StringUtil.formatFixed(trendScaleValueAll[i], 2);
            x = axisBuffer.getStart(0) + 4;
            // Nominal labels reuse the stacking rule with a fixed height taken at the unshrunk
            // size, starting again from the plot top.
            cursorY = Math.min(Math.max(ey - height / 2, cursorY) + height, axisBuffer.getIndex(0));
            canvas.drawText(axisLabel, x, cursorY, labelPaint);
        }
    }

    /**
     * Returns the inclusive index range to draw: the whole series clipped to the rounded x domain,
     * or the domain alone when the series is null. E.g. a domain of 0 to 331 and 100 points give 0
     * to 99, and an empty series gives 0 to -1.
     */
    private int[] computeIndexRange(List series) {
        double[] domain = xScale.getDomain();
        int start = (int) (domain[0] + 0.5);
        int end = (int) (domain[1] - 0.5);

        if (series != null) {
            start = 0;
            end = series.size() - 1;
        }
        return new int[]{Math.max(start, (int) Math.round(domain[0])),
                Math.min(end, (int) Math.round(domain[1]))};
    }

    /**
     * Gives four label values from top down: max, max minus a quarter span, min plus a quarter
     * span, min; e.g. 0 to 100 gives 100, 75, 25, 0. A NaN bound yields all zeros, and the step is
     * a quarter of the span whatever size is.
     */
    private double[] splitRange(double[] domain, int size) {
        double[] splitScaleValue = new double[size];
        if (Double.isNaN(domain[0]) || Double.isNaN(domain[1])) return splitScaleValue;

        double diff = Math.abs(domain[1] - domain[0]) / 4.0;
        for (int i = 0; i < splitScaleValue.length; i++) {
            if (i == 0) {
                splitScaleValue[i] = domain[1];
            } else if (i == splitScaleValue.length - 1) {
                splitScaleValue[i] = domain[0];
            } else if (i == 1) {
                splitScaleValue[i] = domain[1] - diff;
            } else {
                splitScaleValue[i] = domain[0] + diff;
            }
        }
        return splitScaleValue;
    }

    /**
     * Reads twelve theme colours, each defaulting to white, and builds the scales, segments and
     * paints used by the rest of the class; the order of the attribute array fixes the index
     * passed to each getColor.
     */
    private void initStyles() {
        final int fillStart, fillEnd;
        /* obtain attributes */
        TypedArray ta = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{
                AttrRes.com_talrotia_trend_chart_zero,
                AttrRes.com_talrotia_trend_chart_border,
                AttrRes.com_talrotia_trend_chart_axis_txt_new,
                AttrRes.com_talrotia_trend_chart_cross_line,
                AttrRes.com_talrotia_trend_chart_cross_rect_bg,
                AttrRes.com_talrotia_trend_chart_cross_rect_txt,
                AttrRes.com_talrotia_price_in,
                AttrRes.com_talrotia_price_out,
                AttrRes.com_talrotia_txt01,
                AttrRes.com_talrotia_southbound_chart_nominal_border,
                AttrRes.com_talrotia_southbound_chart_nominal_area_start,
                AttrRes.com_talrotia_southbound_chart_nominal_area_end});

        zeroColor = ta.getColor(0, Color.WHITE);
        final int borderColor = ta.getColor(1, Color.WHITE);
        axisTextColor = ta.getColor(2, Color.WHITE);
        crossLineColor = ta.getColor(3, Color.WHITE);
        crossRectBgColor = ta.getColor(4, Color.WHITE);
        crossRectTxtColor = ta.getColor(5, Color.WHITE);
        priceInColor = ta.getColor(6, Color.WHITE);
        priceOutColor = ta.getColor(7, Color.WHITE);
        defaultTextColor = ta.getColor(8, Color.WHITE);
        final int nominalBorder = ta.getColor(9, Color.WHITE);
        fillStart = ta.getColor(10, Color.WHITE);
        fillEnd = ta.getColor(11, Color.WHITE);

        // One panel only; the touch test, the crosshair and the grid all read panel 0.
        axisBuffer = new ChartUtils.ValueBuffer(1);

        xScale = new ChartUtils.LinearScale();
        yScales = new ChartUtils.LinearScale[]{new ChartUtils.LinearScale(), new ChartUtils.LinearScale()};

        timeSegments = new ChartUtils.TimeSegments();

        gridPaint = ChartUtils.createStrokePaint(borderColor, false, null, true);
        labelPaint = ChartUtils.createTextPaint(axisTextColor, true, 12 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
        linePaint = ChartUtils.createColorPaint(Color.BLACK, true);
        nominalPaint = ChartUtils.createStrokePaint(nominalBorder, true, null, true);
        nominalGradient = ChartUtils.createGradient(new int[]{fillStart, fillEnd});
        // The area fill is drawn at 180 of 255 alpha.
        nominalGradient.setAlpha(180);
        ta.recycle();
        // The height of a sample digit string sizes the top and bottom margins and the popup's
        // vertical offset.
        textHeight = ChartUtils.getTextHeight(labelPaint, "12");
    }

    /**
     * Derives the plot rectangle from the bounds: 4 pixels in on the left, room for a wide axis
     * label on the right, one text height plus 4 at the top, and two text heights plus 10 at the
     * bottom for the time labels and the time box.
     */
    private void updateBounds(Canvas canvas) {
        bounds = this.copyBounds();

        axisBuffer.setSize(1);
        axisBuffer.setStart(bounds.left + 4);
        axisBuffer.setEnd(bounds.right - ChartUtils.getTextWidth(labelPaint, " 0-1815.05萬"));
        axisBuffer.setValue(0, bounds.top + 4 + textHeight);
        axisBuffer.setIndex(0, bounds.bottom - textHeight * 2 - 10);
        // The y scales map to bottom then top, so larger values are drawn higher.
        yScales[0].setRange(axisBuffer.getIndex(0), axisBuffer.getValue(0));
        yScales[1].setRange(axisBuffer.getIndex(0), axisBuffer.getValue(0));
        xScale.setRange(axisBuffer.getStart(0), axisBuffer.getEnd(0));
    }

    /**
     * Copies each input list so later changes by the caller do not reach the chart, and null lists
     * stay null; unlike setSeriesVisible it does not invalidate.
     */
    public void setData(List[] valueSeries, List nominalSeries, List times, String lastTime) {
        if (valueSeries != null) {
            this.valueSeries = new List[valueSeries.length];
            for (int i = 0; i < valueSeries.length; i++) {
                if (valueSeries[i] != null) this.valueSeries[i] = new ArrayList(valueSeries[i]);
                else this.valueSeries[i] = null;
            }
        } else {
            this.valueSeries = null;
        }

        if (times != null) {
            this.timeStrings = new ArrayList(times);
        } else {
            this.timeStrings = null;
        }

        if (nominalSeries != null) {
            this.nominalSeries = new ArrayList(nominalSeries);
        } else {
            this.nominalSeries = null;
        }
        this.lastTimeText = lastTime;

        timeList = new ArrayList();
        if (timeStrings != null) {
            if (tabMode == 0) {
                for (int i = 0; i < timeStrings.size(); i++) {
                    String rawTime = (String) timeStrings.get(i);
                    // In mode 0 the last four characters of each time are parsed as HHMM, with 0
                    // as the default, and mapped to their session position.
                    int timeValue = timeSegments.positionOf(StringUtil.parseIntWithDefault(rawTime.substring(rawTime.length() - 4), 0));
                    timeList.add(timeValue);
                }
            } else {
                // Other modes place points at consecutive indices.
                ChartUtils.IndexList list = new ChartUtils.IndexList();
                list.setSize(timeStrings.size());
                timeList = list;
            }

            // An open popup that shows the last point is refreshed, so it tracks the newest value
            // as data arrives.
            if (popup != null && popup.isShowing() && timeList.size() - 1 == selectedIndex) {
                int index = selectedIndex;
                showRowAt(index);
            }
        }
    }

    /**
     * The array is kept by reference; slot nominalIndex controls the area and the lower slots
     * control the value lines.
     */
    public void setSeriesVisible(boolean[] visible) {
        this.seriesVisible = visible;
        invalidateSelf();
    }

    /**
     * Takes session times from the config, or uses a 09:30–12:00 and 13:00–16:00 session when
     * there is none, then rebuilds the time segments, hour label values and x domain. setData maps
     * times through the segments built here, so data set earlier keeps its old positions.
     */
    public void applyConfig(ChartConfig config, String futCode) {
        if (config != null) {
            openTime = FutureUtil.toIntOrMinusOne(config.getOpenTime());
            lunchStart = FutureUtil.toIntOrMinusOne(config.getMorningCloseTime());
            lunchEnd = FutureUtil.toIntOrMinusOne(config.getAfternoonOpenTime());
            closeTime = FutureUtil.toIntOrMinusOne(config.getCloseTime());
        } else {
            openTime = 930;
            lunchStart = 1200;
            lunchEnd = 1300;
            closeTime = 1600;
            axisLabels = null;
            axisTicks = null;
        }
        timeSegments.setRange(5, openTime, lunchStart, lunchEnd, closeTime);

        int[][] hourSegments;
        // Equal lunch start and end mean no break: one segment and two labels such as 09:30 and
        // 16:00; otherwise there are two segments and three labels, with the break shown as
        // 12:00/13:00.
        if (lunchStart == lunchEnd) {
            hourSegments = new int[1][];
            hourSegments[0] = new int[]{openTime, closeTime};
            axisLabels = new String[]{formatTime(openTime), formatTime(closeTime)};
            axisTicks = new int[]{openTime, openTime};
        } else {
            hourSegments = new int[2][];
            hourSegments[0] = new int[]{openTime, lunchStart};
            hourSegments[1] = new int[]{lunchEnd, closeTime};
            axisLabels = new String[]{formatTime(openTime), formatTime(lunchStart) + "/" + formatTime(lunchEnd), formatTime(closeTime)};
            axisTicks = new int[]{openTime, lunchStart, closeTime};
        }
        timeLabelValues = ChartUtils.TimeSegments.expandHours(hourSegments);
        // The x domain runs from 0 to the number of session positions, which computeIndexRange and
        // the touch controller read.
        xScale.setDomain(0, timeSegments.total());
    }

    /**
     * Alpha and colour filters are ignored; each colour comes from the theme read in initStyles.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public void draw(Canvas canvas) {
        // All drawing goes through drawContent, which re-lays out first when the bounds changed.
        drawContent(canvas);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // Compares against the copy cached by updateBounds; before the first layout that copy is
        // null, so the flag comes out true.
        boundsChanged = !getBounds().equals(bounds);
    }
}
