/*
 * Draws a capital flow trend chart on a Canvas: several value series as lines, plus one nominal
 * series as a filled band on its own vertical scale, with a border, time labels, value labels and
 * a crosshair. Callers supply session times through setTimeSettings, then mode, data and
 * visibility; draw recomputes layout when the bounds changed, derives the visible index range,
 * fits each vertical scale's domain to the visible data and paints. Touches on the anchor view
 * reach updateRange, which stores the crosshair position and texts, shows or moves a PopupWindow
 * listing the values at the touched index, and invalidates the drawable. In mode 0 the x axis uses
 * positions from timeScale; in other modes it uses plain indices.
 */
package app.chart5;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import app.futures.watchlist.FutureUtil;
import app.marketdata.ChartConfig;
import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.ViewIds;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.market.quote.CapFlowTrendView;

import java.util.ArrayList;
import java.util.List;

public class CapitalFlowTrendDrawable extends Drawable {

    /**
     * Default for mode; mode 0 is the time-based layout checked in updateRange, setData and the
     * touch controller.
     */
    private final int initialIndex = 0;

    private final int modeIndex = 1;

    /**
     * Session times as HHMM integers; they are used until setTimeSettings replaces them, and
     * restored when it gets a null config.
     */
    private int startTime = 930, middleTime = 1200, lateMiddleTime = 1300, endTime = 1600;
    private String sessionTag = null;

    /**
     * Plot rectangle with one slot: start/end are the left and right x, getValue(0) the top y and
     * getIndex(0) the bottom y, all set in updateLayout.
     */
    private ChartUtils.ValueBuffer axisRange;
    /**
     * Maps the time domain (0 to timeScale.total()) onto x pixels between the plot's left and
     * right edges; the touch listener shares it.
     */
    public ChartUtils.LinearScale valueScale;
    /**
     * Slot 0 scales the value series and slot 1 the nominal series; both ranges run bottom to top,
     * so larger values sit higher.
     */
    public ChartUtils.LinearScale[] valueScales;
    private ChartUtils.TimeSegments timeScale;
    /**
     * Height of the label font, measured once in loadStyle and used for the top and bottom plot
     * margins.
     */
    private int textHeight;

    /**
     * Set by setBounds when the new bounds differ from the cached copy, so the next draw reruns
     * updateLayout.
     */
    private boolean boundsChanged;

    private int lineColor;
    private int zeroColor;
    private int axisTextColor;
    private int crossTextColor;
    private int crossBgColor;
    private int priceUpColor;
    private int priceDownColor;
    private int textColor;
    /**
     * Copy of the bounds taken in updateLayout; it stays null until the first draw.
     */
    private Rect bounds;
    private Paint labelPaint;
    private Paint backgroundPaint;
    private Paint seriesPaint;
    private Paint nominalPaint;
    private GradientDrawable nominalBand;
    /**
     * Horizontal offset the popup was last shown at, or -1 while it is hidden.
     */
    private float popupX = -1;
    /**
     * Hour ticks built in setTimeSettings; while null, no time labels are drawn.
     */
    private List ticks;
    /**
     * Shares its array with the working range in updateValueRange, so it holds the 0.001 widening
     * but not the 5% padding.
     */
    private double[] valueRange;
    /**
     * X-domain position for each data index: in mode 0 from timeScale.positionOf, otherwise an
     * IndexList sized to the dates.
     */
    private List timeList;
    private PopupWindow popupWindow;
    private View anchorView;
    /**
     * Popup views built in createPopup; the value and name arrays follow seriesVisible's order,
     * with slot 6 for the nominal row.
     */
    private TransTextView dateView,
            valueViews[],
            nameViews[];

    private int[] seriesColors;



    /**
     * Text shown in place of the last dates entry, both in the popup and in the crosshair time
     * label.
     */
    private String dateLabel;

    /**
     * crossTime is in x-domain units while crossPrice is already a y pixel; NaN in either hides
     * the crosshair.
     */
    Double crossTime = Double.NaN, crossPrice = Double.NaN;
    private String crossValueText, crossTimeText;

    /**
     * One flag per value series, with the nominal series at nominalIndex.
     */
    private boolean seriesVisible[];
    private int mode = initialIndex;
    /**
     * Slot of the nominal series in seriesVisible and in the popup rows, after the six value rows.
     */
    private final int nominalIndex = 6;
    /**
     * Each list holds Double values per index; null entries are allowed and shown as "--".
     */
    private List[] valueSeries;
    private List nominalSeries;
    private float popupMargin = 5;
    /**
     * Last touched data index, or -1; setData refreshes the popup only when this is the last
     * index.
     */
    private int selectedIndex = -1;
    /**
     * In mode 0 the last four characters are read as HHMM; 12-character keys are reformatted for
     * the popup.
     */
    private List dateKeys;

    /**
     * loadStyle must run first, because it creates valueScale, which is handed to the
     * ChartTouchListener; without an anchor no touch handling is attached.
     */
    public CapitalFlowTrendDrawable(View anchor, CapFlowTrendView.LegendChangeListener listener,
                                    int[] seriesColors) {
        this.anchorView = anchor;
        this.seriesColors = seriesColors;
        loadStyle();
        if (anchorView != null)
            anchor.setOnTouchListener(new ChartTouchListener(new ChartTouchListener.ChartController() {
                @Override
                public List getLevels() {
                    return timeList;
                }

                @Override
                public void setActive(boolean isActive) {

                }

                @Override
                public void updateRange(double x, double y, int pos, int position) {
                    crossTime = x;
                    crossPrice = y;
                    if (pos != -1 && dateKeys != null) {
                        String dateString;
                        // The last index shows dateLabel instead of its own key.
                        if (pos == dateKeys.size() - 1){
                            dateString = dateLabel;
                        }else{
                            dateString = (String) dateKeys.get(pos);
                        }
                        if (mode == 0) {
                            crossTimeText = dateString.substring(dateString.length() - 4, dateString.length() - 2)
                                    + ":" + dateString.substring(dateString.length() - 2);
                        } else {
                            crossTimeText = dateString + "";
                        }
                    }

                    // Turns the y pixel back into a value through the scale chosen by hitTest,
                    // formatted with two decimals.
                    if (!Double.isNaN(y) && position != -1) {
                        crossValueText = StringUtil.formatByLanguage(valueScales[position].inverse(crossPrice.floatValue()),2) + "";
                    }

                    // The index is stored before the popup update, and the redraw comes last so
                    // the crosshair matches the new texts.
                    selectedIndex = pos;
                    updatePopup(pos);
                    invalidateSelf();
                }

                @Override
                public int hitTest(int x, int y) {
                    if (x > axisRange.getStart(0) && x < axisRange.getEnd(0)
                            && y > axisRange.getValue(0) && y < axisRange.getIndex(0)) {
                        return 0;
                    }
                    return -1;
                }

                @Override
                public void prepare() {
                    if (listener != null) {
                        listener.onChanged();
                    }
                }

                @Override
                public int getLevelCount() {
                    return mode == 0 ? (int) valueScale.getDomain()[1] : timeList.size();
                }

                @Override
                public boolean isDiscrete() {
                    return mode == 0;
                }
            }, valueScale));
    }

    /**
     * Shrinks the paint's text size in steps of 2 until the text plus 2 pixels fits width v, and
     * returns the size. The paint is changed in place, so callers restore the old size. Example:
     * text 60 px wide at size 24 with v = 50 drops to 22, then is measured again.
     */
    private float fitTextSize(float v, String t, Paint paint) {
        while (v > 2) {
            if (ChartUtils.getTextWidth(paint, t) + 2 > v) {
                paint.setTextSize(paint.getTextSize() - 2);
            } else {
                break;
            }
        }
        return paint.getTextSize();
    }

    private void bindValues(int index) {

        // An index past the end of dateKeys gives an empty date.
        String date = dateKeys != null && dateKeys.size() > index ? index == dateKeys.size() - 1 ? dateLabel : (String) dateKeys.get(index) : "";

        // A 12-character key such as "202403151030" becomes "15/03/2024  10:30".
        if (date.length() == 12) {
            date = date.substring(6, 8) + "/" + date.substring(4, 6) + "/" + date.substring(0, 4) + "  " + date.substring(8, 10)
                    + ":" + date.substring(10);
        }

        dateView.setText(date);

        if (valueSeries != null) {
            for (int i = 0; i < valueSeries.length; i++) {

                // A missing list, a short list or a null entry all count as NaN and show "--" in
                // the plain text colour.
                Double value = (valueSeries[i] != null) && valueSeries[i].size() > index && valueSeries[i].get(index) != null ? (Double) valueSeries[i].get(index) : Double.NaN;
                if (Double.isNaN(value)) {
                    valueViews[i].setText("--");
                    valueViews[i].setTextColor(textColor);
                } else {
                    // Positive values get the up colour and a leading "+", negative ones the down
                    // colour, and zero the plain colour.
                    valueViews[i].setTextColor(value > 0 ? priceUpColor : value < 0 ? priceDownColor : textColor);
                    valueViews[i].setText((value > 0 ? "+" : "") + StringUtil.formatByLanguage(value,2));
                }

            }
        } else {
            if (valueViews != null) {
                for (int i = 0; i < valueViews.length; i++) {
                    valueViews[i].setText("");
                    valueViews[i].setTextColor(textColor);
                }
            }
        }
        // The nominal row is filled only when seriesVisible has a slot for it, with three
        // decimals.
        if (nominalSeries != null && nominalSeries.size() > index && seriesVisible.length > nominalIndex) {
            Double value = (Double) nominalSeries.get(index);
            if (value != null && !Double.isNaN(value)) {
                String str = StringUtil.formatByLanguage(value,3);
                valueViews[nominalIndex].setText(str);
            } else {
                valueViews[nominalIndex].setText("--");

            }
        } else {
            // valueViews exists here because both callers run only after createPopup.
            valueViews[nominalIndex].setText("");

        }
    }

    private void updatePopup(int index) {
        // Index -1 means the touch ended: the popup is dismissed and popupX reset, so the next
        // show always happens.
        if (index == -1) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            popupX = -1;
            return;
        }
        if (popupWindow == null) {
            createPopup();
        }
        // Rows follow seriesVisible, so it must not be longer than the seven popup rows.
        for (int i = 0; i < seriesVisible.length; i++) {
            nameViews[i].setVisibility(seriesVisible[i] ? View.VISIBLE : View.GONE);
            valueViews[i].setVisibility(seriesVisible[i] ? View.VISIBLE : View.GONE);
        }

        bindValues(index);
        float x = valueScale.scaleValue(crossTime);
        int width = axisRange.getEnd(0);
        // Negative offset lifts the popup from below the anchor to near the drawable's top; bottom
        // 400 and textHeight 20 give -380.
        int height = -bounds.bottom + textHeight;

        // the popup goes to the side away from the cross line
        float popupX = axisRange.getStart(0);
        // With plot end 600, popup width 240 and the crossline at x 100 (left half), the popup
        // sits at 360; otherwise at the plot's left edge.
        popupX = x < width / 2f ? width - popupWindow.getWidth() : popupX;
        if (!popupWindow.isShowing()) {
            this.popupX = popupX;
            popupWindow.showAsDropDown(anchorView, (int) popupX, height);
        } else {
            // The popup is dismissed and shown again only when its side changes, not on every
            // move.
            if (this.popupX != popupX) {
                this.popupX = popupX;
                popupWindow.dismiss();
                popupWindow.showAsDropDown(anchorView, (int) popupX, height);
            }
        }
    }

    private void createPopup() {
        popupWindow = new PopupWindow();
        View view = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_captial_flow_trend_pop_ly, null);
        // Seven ids in the same order as seriesVisible: the overall value, five size bands, then
        // the nominal row at slot 6.
        int valueIds[] = new int[]{ViewIds.overall_value, ViewIds.xxl_value,
                ViewIds.xl_value, ViewIds.l_value, ViewIds.m_value, ViewIds.s_value, ViewIds.nominal_value};
        int nameIds[] = new int[]{ViewIds.overall_name, ViewIds.xxl_name,
                ViewIds.xl_name, ViewIds.l_name, ViewIds.m_name, ViewIds.s_name, ViewIds.nominal_name};
        this.valueViews = new TransTextView[valueIds.length];
        this.nameViews = new TransTextView[valueIds.length];

        for (int i = 0; i < this.valueViews.length; i++) {
            this.valueViews[i] = view.findViewById(valueIds[i]);
            this.nameViews[i] = view.findViewById(nameIds[i]);
        }
        dateView = (TransTextView) view.findViewById(ViewIds.date);
        // 120 density-independent pixels, scaled by the app's scale factor.
        popupWindow.setWidth((int) (AppJumpUtil.getScaleFactor() * 120 * AppJumpUtil.density));
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(view);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
    }

    private void drawGrid(Canvas canvas, int index[]) {

        // Plot border, drawn with the stroke paint in the border colour.
        canvas.drawRect(axisRange.getStart(0),
                axisRange.getValue(0),
                axisRange.getEnd(0),
                axisRange.getIndex(0),
                backgroundPaint);

        drawTimeLabels(canvas);
        drawValueLabels(canvas);

    }

    private void drawContent(Canvas canvas) {
        // Layout goes first because every scale range and the plot rectangle come from it.
        if (boundsChanged) {
            updateLayout(canvas);
        }
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            return;
        }


        // Nominal bars are drawn before the lines so the lines paint over them.
        int index[] = computeIndexRange(nominalSeries);
        updateNominalRange(index);
        drawNominalBars(canvas, index);

        // Default index range from the time domain, rounded inward; when value series exist, the
        // first one's length bounds it instead.
        double[] range = valueScale.getDomain();
        index = new int[]{(int) (range[0] + 0.5), (int) (range[1] - 0.5)};

        if (valueSeries != null)
            index = computeIndexRange(valueSeries[0]);

        updateValueRange(index);
        drawGrid(canvas, index);
        drawValueSeries(canvas, index);

        drawCrosshair(canvas);
    }

    private void drawCenteredText(Canvas canvas, Paint paint, Rect c, String valueToLabel) {
        // The text size is shrunk only for this call and restored afterwards, so the shared paint
        // keeps its size.
        float oT = paint.getTextSize();
        float min = fitTextSize(c.width(), valueToLabel, paint);
        paint.setTextSize(min);

        float x = c.left + (c.right - c.left) / 2 - ChartUtils.getTextWidth(paint, valueToLabel) / 2;
        float y = c.top + (c.bottom - c.top) / 2 + ChartUtils.getTextHeight(paint, valueToLabel) / 2;
        canvas.drawText(valueToLabel, x, y, paint);
        paint.setTextSize(oT);
    }

    private void drawCrosshair(Canvas canvas) {
        if (Double.isNaN(crossTime) || Double.isNaN(crossPrice))
            return;


        int crossLineColor = lineColor;
        int crossTextColor = this.crossTextColor;
        int crossBgColor = this.crossBgColor;

        // Paints are created again on every draw; textFill serves for the lines, the box fills and
        // the text.
        Paint textFill = ChartUtils.createTextPaint(Color.BLACK,
                true, AppJumpUtil.getScaleFactor() * 12 * AppJumpUtil.density);
        Paint stroke = ChartUtils.createStrokePaint(crossBgColor, true, null, true);

        float x = valueScale.scaleValue(crossTime);
        float y = crossPrice.floatValue();

        String valueToLabel;
        float rectHeight;
        float rectWidth;

        Rect measuredText = new Rect();

        // time label below the chart, shifted to stay within the plot's horizontal bounds
        valueToLabel = crossTimeText;
        textFill.getTextBounds(valueToLabel, 0, valueToLabel.length(), measuredText);
        rectHeight = measuredText.height();
        rectWidth = measuredText.width();

        // Each box is twice the text height and 1.3 times the text width.
        rectHeight *= 2;
        rectWidth *= 1.3f;
        float rectHalf = rectWidth / 2;

        float chartRight = axisRange.getEnd(0);
        float left = x - rectHalf;
        float shift = 0;


        // Keeps the time box inside the plot with a 5 px gap: plot start 4, x 10, half-width 30
        // gives left -20, shift 29, so left becomes 9.
        if (left <= axisRange.getStart(0)) {
            shift = (axisRange.getStart(0) - left) + 5;
        } else {
            float right = x + rectHalf;
            if (right >= chartRight) {
                shift = (chartRight - right) - 5;
            }
        }

        left += shift;
        // The time box hangs from the plot's bottom edge.
        float top = axisRange.getIndex(0);
        float right = x + rectHalf + shift;
        float bottom = rectHeight + top;
        Rect boundsF = new Rect((int) left, (int) top, (int) right, (int) bottom);

        Path path = new Path();
        path.moveTo(left, top);
        path.lineTo(right, top);
        path.lineTo(right, bottom);
        path.lineTo(left, bottom);
        path.close();

        // value label right of the plot, vertically centred on the cross line
        valueToLabel = crossValueText;
        textFill.getTextBounds(valueToLabel, 0, valueToLabel.length(), measuredText);
        rectHeight = measuredText.height();
        rectWidth = measuredText.width();

        rectHeight *= 2;
        rectWidth *= 1.3f;

        // The variables are reused: left is the box's top y, top its bottom y, and bottom its left
        // x, 5 px right of the plot.
        left = y - rectHeight / 2;
        top = rectHeight + left;
        right = axisRange.getEnd(0);
        bottom = right + 5;

        // The value box's right edge never passes the drawable's right bound.
        float right1 = Math.min(bounds.right, rectWidth + bottom);
        Rect boundsF1 = new Rect((int) bottom, (int) left, (int) right1, (int) top);

        Path path1 = new Path();
        path1.moveTo(bottom, left);
        path1.lineTo(right1, left);
        path1.lineTo(right1, top);
        path1.lineTo(bottom, top);
        path1.close();


        textFill.setColor(crossLineColor);
        textFill.setAlpha(255);

        // Cross lines are drawn only while x is inside the plot; the horizontal line stops at the
        // value box.
        if (axisRange.getStart(0) <= x && axisRange.getEnd(0) >= x) {

            canvas.drawLine(axisRange.getStart(0), y, boundsF1.left, y, textFill);

            for (int i = 0; i < axisRange.getSize(); i++) {
                canvas.drawLine(x, axisRange.getValue(i), x, axisRange.getIndex(i), textFill);
            }
        }


        // Each box is filled, then outlined, then labelled, so the text stays on top.
        textFill.setColor(crossBgColor);
        textFill.setAlpha(255);
        canvas.drawRect(boundsF, textFill);

        canvas.drawPath(path, stroke);

        textFill.setColor(crossTextColor);
        drawCenteredText(canvas, textFill, boundsF, crossTimeText);


        textFill.setColor(crossBgColor);
        textFill.setAlpha(255);
        canvas.drawRect(boundsF1, textFill);
        canvas.drawPath(path1, stroke);

        textFill.setColor(crossTextColor);
        drawCenteredText(canvas, textFill, boundsF1, crossValueText);


    }

    private void updateNominalRange(int index[]) {
        // Stays NaN when the nominal series is absent or hidden, so the nominal scale then gets a
        // NaN domain.
        double[] dRange = {Double.NaN, Double.NaN};

        if (nominalSeries != null) {
            if (seriesVisible != null && seriesVisible.length > nominalIndex && seriesVisible[nominalIndex]) {

                ChartUtils.computeRange(index[0], index[1], nominalSeries, dRange);

            }
        }
        if (!Double.isNaN(dRange[0]) && !Double.isNaN(dRange[1])) {
            double min = dRange[1] - dRange[0];
            // A span under 0.001 is widened by 0.001 each side. Example: 2..2 becomes 1.999..2.001
            // and, with 5% padding, 1.9989..2.0011.
            if (min < 0.001) {
                dRange[0] = dRange[0] - 0.001;
                dRange[1] = dRange[1] + 0.001;
            }
        }

        double delta = Math.abs(dRange[1] - dRange[0]);
        valueScales[1].setDomain(dRange[0] - delta * 0.05, dRange[1] + delta * 0.05);
    }

    private void drawNominalBars(Canvas canvas, int index[]) {

        if (nominalSeries != null) {
            // The band is filled down to the plot's bottom edge, with the gradient stretched over
            // the plot rectangle.
            int barY = axisRange.getIndex(0);

            nominalBand.setBounds(axisRange.getStart(0), axisRange.getValue(0),
                    axisRange.getEnd(0), axisRange.getIndex(0));

            ChartUtils.drawFillSkippingNulls(canvas, valueScale, timeList, valueScales[1], nominalSeries,
                    index, nominalPaint, nominalBand, barY, 0);
        }
    }

    private void updateValueRange(int index[]) {
        double[] dRange = {Double.NaN, Double.NaN};

        if (valueSeries != null) {
            for (int i = 0; i < valueSeries.length; i++) {
                // computeRange merges each visible series into the same min/max pair.
                if (seriesVisible != null && seriesVisible[i]) {

                    ChartUtils.computeRange(index[0], index[1], valueSeries[i], dRange);

                }
            }

        }

        valueRange = dRange;
        if (!Double.isNaN(dRange[0]) && !Double.isNaN(dRange[1])) {
            double min = dRange[1] - dRange[0];
            if (min < 0.001) {
                dRange[0] = dRange[0] - 0.001;
                dRange[1] = dRange[1] + 0.001;
            }
        }


        // 5% padding on each side: min -50 and max 150 give the domain -60..160.
        double delta = Math.abs(dRange[1] - dRange[0]);
        valueScales[0].setDomain(dRange[0] - delta * 0.05, dRange[1] + delta * 0.05);
    }


    private void drawValueSeries(Canvas canvas, int index[]) {
        if (valueSeries != null) {
            for (int i = 0; i < valueSeries.length; i++) {
                // seriesVisible must have at least as many slots as valueSeries.
                if (!seriesVisible[i])
                    continue;

                if (valueSeries[i] != null && valueSeries[i].size() > 0) {

                    seriesPaint.setColor(seriesColors[i]);

                    ChartUtils.drawLinesSkippingNulls(canvas, valueScale, timeList, valueScales[0], valueSeries[i], index, seriesPaint);

                }

            }
        }
    }


    private void drawTimeLabels(Canvas canvas) {

        if (ticks == null) return;


        // The labels' baseline sits one text height plus 5 px below the plot.
        float axisY = axisRange.getIndex(0);

        float textHeight = ChartUtils.getTextHeight(labelPaint, "0930");

        axisY += textHeight + 5;

        for (int i = 0; i < ticks.size(); i++) {


            int time = (int) ticks.get(i);
            // Each tick is multiplied by 100 before positionOf, the function setData feeds with
            // the four trailing digits of a date.
            float xPos = valueScale.scaleValue(timeScale.positionOf(time * 100));

            String timeText = String.valueOf(time);
            int textWidth = ChartUtils.getTextWidth(labelPaint, timeText);

            // the last label is right-aligned, the others centred
            if (i == ticks.size() - 1) {
                xPos -= textWidth;
            } else {
                xPos -= textWidth / 2;
            }


            // Labels never start left of x 0.
            canvas.drawText(timeText, Math.max(0, xPos), axisY, labelPaint);


        }
    }

    private void drawValueLabels(Canvas canvas) {
        ChartUtils.LinearScale valueScale = valueScales[0];
        float[] pixels = valueScale.getRange();

        float start = pixels[0];
        float end = pixels[1];
        double[] range = valueRange;
        // Four labels at max, max minus a quarter, min plus a quarter and min; the range 0..200
        // gives 200, 150, 50 and 0.
        double delta = Math.abs(range[1] - range[0]) / 4;
        int textHeight = ChartUtils.getTextHeight(labelPaint, "1789万");
        float textSize = labelPaint.getTextSize();


        double[] valuesToLabel = new double[4];
        boolean zeroLabeled = false;
        for (int i = 0; i < 4; i++) {
            if (i == 0) {
                valuesToLabel[i] = valueRange[1];
            } else if (i == 3) {
                valuesToLabel[i] = valueRange[0];
            } else {
                if (i == 1) {
                    valuesToLabel[i] = valueRange[1] - delta;
                } else {
                    valuesToLabel[i] = valueRange[0] + delta;
                }
            }

            // Exact equality only; a label that rounds to zero does not count.
            if (valuesToLabel[i] == 0) {
                zeroLabeled = true;
            }
        }

        float zeroY = valueScale.scaleValue(0);
        float x = axisRange.getEnd(0) + 4;
        // The zero line and its "0" appear only when zero lies strictly inside the plot and no
        // label is exactly zero.
        if (zeroY > axisRange.getValue(0) && zeroY < axisRange.getIndex(0)) {
            labelPaint.setColor(zeroColor);
            if (!zeroLabeled) {

                canvas.drawLine(axisRange.getStart(0), zeroY, axisRange.getEnd(0), zeroY, labelPaint);

                canvas.drawText("0", x, zeroY + ChartUtils.getTextHeight(labelPaint, "0") / 2, labelPaint);
            }
            labelPaint.setColor(axisTextColor);
        }
        // Value labels start after the width of "0", so they clear the zero marker.
        x += ChartUtils.getTextWidth(labelPaint, "0") + 4;

        float prev = axisRange.getValue(0);
        float w = bounds.right - 4 - x;
        for (int i = 0; i < valuesToLabel.length; i++) {

            String valueToLabel = StringUtil.formatByLanguage(valuesToLabel[i],2);

            labelPaint.setTextSize(fitTextSize(w, valueToLabel, labelPaint));
            textHeight = ChartUtils.getTextHeight(labelPaint, "1789万") + 4;
            // labels are pushed down so they never overlap the previous one
            float y = valueScale.scaleValue(valuesToLabel[i]) - textHeight / 2;
            // The baseline is capped at the plot bottom. With top 30, step 20 and a first y of 25,
            // the baseline becomes max(25, 30) + 20 = 50.
            prev = Math.min(Math.max(y, prev) + textHeight, axisRange.getIndex(0));

            canvas.drawText(valueToLabel, 4 + x, prev, labelPaint);
            labelPaint.setTextSize(textSize);
        }

    }

    /**
     * With a list, the range is 0..size-1, clipped to the rounded time domain; domain 0..330 and
     * 120 entries give [0, 119]. An empty list gives [0, -1].
     */
    private int[] computeIndexRange(List values) {

        double[] ranges = valueScale.getDomain();
        int index[] = {(int) (ranges[0] + 0.5), (int) (ranges[1] - 0.5)};
        if (values != null) {
            index[0] = 0;
            index[1] = values.size() - 1;
        }
        index[0] = Math.max(index[0], (int) (Math.round(ranges[0])));
        index[1] = Math.min(index[1], (int) (Math.round(ranges[1])));
        return index;

    }

    private void loadStyle() {

        // The attribute order fixes the getColor indices below (0 to 11); any attribute that is
        // missing falls back to white.
        TypedArray ta = AppJumpUtil.currentActivity.obtainStyledAttributes(
                new int[]{AttrRes.com_talrotia_trend_chart_zero,
                        AttrRes.com_talrotia_trend_chart_border,
                        AttrRes.com_talrotia_trend_chart_axis_txt_new,
                        AttrRes.com_talrotia_trend_chart_cross_line,
                        AttrRes.com_talrotia_trend_chart_cross_rect_bg,
                        AttrRes.com_talrotia_trend_chart_cross_rect_txt,
                        AttrRes.com_talrotia_price_in,
                        AttrRes.com_talrotia_price_out,
                        AttrRes.com_talrotia_txt01,

                        AttrRes.com_talrotia_trend_chart_nominal_border,
                        AttrRes.com_talrotia_trend_chart_nominal_area_start,
                        AttrRes.com_talrotia_trend_chart_nominal_area_end});
        zeroColor = ta.getColor(0, Color.WHITE);
        int border = ta.getColor(1, Color.WHITE);
        axisTextColor = ta.getColor(2, Color.WHITE);
        lineColor = ta.getColor(3, Color.WHITE);
        crossBgColor = ta.getColor(4, Color.WHITE);
        crossTextColor = ta.getColor(5, Color.WHITE);
        priceUpColor = ta.getColor(6, Color.WHITE);
        priceDownColor = ta.getColor(7, Color.WHITE);
        textColor = ta.getColor(8, Color.WHITE);

        axisRange = new ChartUtils.ValueBuffer(1);
        valueScale = new ChartUtils.LinearScale();
        valueScales = new ChartUtils.LinearScale[]{new ChartUtils.LinearScale(), new ChartUtils.LinearScale()};
        timeScale = new ChartUtils.TimeSegments();

        backgroundPaint = ChartUtils.createStrokePaint(border, false, null, true);
        labelPaint = ChartUtils.createTextPaint(axisTextColor, true, AppJumpUtil.getScaleFactor() * 12 * AppJumpUtil.density);
        seriesPaint = ChartUtils.createColorPaint(Color.BLACK, true);
        nominalPaint = ChartUtils.createStrokePaint(ta.getColor(9, Color.WHITE),
                true, null, true);


        nominalBand = ChartUtils.createGradient(new int[]{
                ta.getColor(10, Color.WHITE),
                ta.getColor(11, Color.WHITE)});
        nominalBand.setAlpha(180);

        // Recycled once every colour has been read; textHeight is measured after labelPaint
        // exists.
        ta.recycle();
        textHeight = ChartUtils.getTextHeight(labelPaint, "12");
    }

    private void updateLayout(Canvas canvas) {

        bounds = copyBounds();
        axisRange.setSize(1);
        axisRange.setStart(bounds.left + 4);
        String longText = " 0-1815.05萬";
        // Reserves space on the right for the width of a long sample label, for the value axis
        // text.
        axisRange.setEnd(bounds.right - ChartUtils.getTextWidth(labelPaint, longText));
        axisRange.setValue(0, bounds.top + 4 + textHeight);
        // The bottom margin leaves two text heights plus 10 px for the time labels and the
        // crosshair time box.
        axisRange.setIndex(0, bounds.bottom - textHeight * 2 - 10);
        valueScales[0].setRange(axisRange.getIndex(0), axisRange.getValue(0));
        valueScales[1].setRange(axisRange.getIndex(0), axisRange.getValue(0));
        valueScale.setRange(axisRange.getStart(0), axisRange.getEnd(0));
    }

    /**
     * Must run before setData in mode 0, because setData turns times into positions through
     * timeScale.
     */
    public void setTimeSettings(ChartConfig config, String marketCode) {
        this.sessionTag = marketCode;
        if (config != null) {
            startTime = FutureUtil.toIntOrMinusOne(config.getOpenTime());
            middleTime = FutureUtil.toIntOrMinusOne(config.getMorningCloseTime());
            lateMiddleTime = FutureUtil.toIntOrMinusOne(config.getAfternoonOpenTime());
            endTime = FutureUtil.toIntOrMinusOne(config.getCloseTime());
        } else {
            startTime = 930;
            middleTime = 1200;
            lateMiddleTime = 1300;
            endTime = 1600;
        }

        timeScale.setRange(5, startTime, middleTime, lateMiddleTime, endTime);
        // one session when there is no break, otherwise morning and afternoon
        ticks = ChartUtils.TimeSegments.expandHours(middleTime == lateMiddleTime ? new int[][]{
                {startTime, endTime}
        } : new int[][]{
                {startTime, middleTime},
                {lateMiddleTime, endTime}
        });
        // The x domain spans every position of the configured sessions.
        valueScale.setDomain(0, timeScale.total());
    }

    /**
     * timeList is not rebuilt here, so the mode must be set before setData to take effect.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }


    @Override
    public void draw(Canvas canvas) {
        drawContent(canvas);
    }

    @Override
    public int getOpacity() {
        // 0 equals PixelFormat.UNKNOWN.
        return 0;
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // Before the first layout bounds is null, so equals returns false and the flag is set.
        boundsChanged = !getBounds().equals(bounds);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    /**
     * Replaces all data at once; the lists are kept by reference, not copied.
     */
    public void setData(List[] values, List nominals, List dates, String key) {
        this.valueSeries = values;
        this.dateKeys = dates;
        this.nominalSeries = nominals;
        this.dateLabel = key;
        this.timeList = new ArrayList();
        if (dates != null) {
            if (mode == 0) {
                for (int i = 0; i < dates.size(); i++) {
                    String date = (String) dates.get(i);
                    // A suffix that does not parse falls back to 0 before the position lookup.
                    int time = timeScale.positionOf(StringUtil.parseIntWithDefault(date.substring(date.length() - 4), 0));
                    timeList.add(Integer.valueOf(time));
                }
            } else {
                ChartUtils.IndexList indexList = new ChartUtils.IndexList();
                indexList.setSize(dates.size());
                this.timeList = indexList;
            }
            if (popupWindow != null && popupWindow.isShowing()) {
                // While the popup shows the latest point, new data refreshes its values in place.
                if (timeList.size() - 1 == selectedIndex) {
                    bindValues(selectedIndex);
                }
            }
        }
    }


    /**
     * The array is kept by reference, with value series slots first and the nominal flag at slot
     * 6.
     */
    public void setSeriesVisible(boolean visible[]) {
        this.seriesVisible = visible;
        invalidateSelf();
    }

}
