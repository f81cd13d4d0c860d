/*
 * Renders a stacked bar chart of per-date series as an Android Drawable, with value labels to the
 * right of the plot and date labels below it. In southbound mode it also draws a filled line on
 * its own scale. setData copies the inputs under a lock, sums the series per date into totals and
 * marks the data as changed. draw then lays out the plot area again when bounds or data change,
 * fits the value scale to the totals and paints labels, bars, the line, the crosshair and an
 * optional legend. A touch listener on the anchor view sends the touched index and y back through
 * updateRange, which stores the hover state, shows or moves a popup tooltip and invalidates the
 * drawable.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;

import chart.indicator.ChartTimeUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
  * 港股通图表
  */
public class SouthboundFlowChart extends Drawable {

    /**
     * Bounds used by the last layout pass; setBounds compares new bounds against these to decide
     * whether draw must lay out again.
     */
    private Rect bounds;

    /**
     * Legend strip along the bottom edge, laid out and drawn only while nominalVisible is set.
     */
    private Rect nominalBounds;

    /**
     * Band that holds the date labels; its top edge becomes the bottom of the plot area.
     */
    private Rect xAxisRect;

    private boolean autoScale = true;
    /**
     * Per-point x positions for the bars, sized to the date count in updateTotals; also handed to
     * the touch listener as its levels.
     */
    private List xValues;
    /**
     * One list per stacked series, indexed by date position; entries may be null or NaN, and a
     * list may be shorter than the date list.
     */
    private List[] seriesValues;
    /**
     * Per-date sum of all series, NaN where no series has a value; stays empty when no series were
     * supplied.
     */
    private final Vector totals = new Vector<>();
    /**
     * Values of the flow line, replaced by a fresh copy in setData.
     */
    private Vector flowValues = new Vector<>();
    private final Vector dateLabels = new Vector<>();
    /**
     * Text widths of each total's absolute value, sized from the grid line count chosen in the
     * constructor, so only that many leading totals get a width.
     */
    private int[] labelWidths = null;
    /**
     * Divisor for the bar width: draw makes each bar two thirds of the plot width divided by this
     * count.
     */
    private int gridLineCount = 21;
    private int maxLabelHeight = 0;
    private String longestLabel = "";
    /**
     * Number of date labels drawDateLabels tries to place across the x axis, set by setDateFormat.
     */
    private int yTickCount = 7;
    private boolean nominalVisible = false;
    /**
     * Running extremes of the totals, reset by setData and widened in updateTotals; minText and
     * maxText hold their formatted text.
     */
    private double maxValue;
    private double minValue;
    private String minText = "";
    private String maxText = "";
    /**
     * The longer of minText and maxText, measured in layoutBounds to get the value text heights.
     */
    private String longestValueText = "";
    private int valueTextLineHeight;
    /**
     * Index under the finger, or -1; drawBars paints that column in the buy and sell colors.
     */
    private int selectedIndex = -1;
    private int valueTextHeight;
    /**
     * Paddings are in pixels: density-independent values times the app scale factor and the screen
     * density, truncated.
     */
    private final int leftPadding = (int) (3f * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
    private final int topPadding = (int) (5f * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
    private final int rightPadding = (int) (0f * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
    private final int bottomPadding = (int) (5f * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
    private int timeTextWidth;
    /**
     * Bar thickness in pixels, recomputed from the plot width and gridLineCount whenever the data
     * changes.
     */
    private float barWidth = (int) (10f * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
    /**
     * Horizontal space per date: plot width divided by the number of totals. Half of it is added
     * to an index pixel to get the bar centre.
     */
    private float slotWidth =barWidth;

    private final int nominalGap = (int) (10f * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
    private int smallPadding = (int) (2f * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
    private final int labelGap = (int) (5f * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
    private final int legendPadding = (int) (10f * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
    private int timeTextHeight;
    /**
     * Unpadded min and max that computeRange returns for the totals and the flow values; leftRange
     * drives the value labels.
     */
    private double[] leftRange;
    private double[] rightRange;
    /**
     * Set by setData so the next draw recomputes the bar width and the layout.
     */
    private boolean dataChanged;
    private boolean wideLayout = false;
    private boolean showBaseline = false;
    private int chartType = 1;
    private String chartMode = "southbound";
    private String dateFormat = "";
    /**
     * Left offset at which the popup was last shown, -1 while it is hidden; lets showTooltip skip
     * re-showing when the side does not change.
     */
    private float popupX = -1;
    //cross
    Double touchX = Double.NaN;
    Double touchY = Double.NaN;
    /**
     * Guards setData against a running draw, so the series, totals and scales are read as one
     * consistent set.
     */
    private Object lock = new Object();
    private String hoverValue;
    private String hoverDate;
    private View anchorView;
    private PopupWindow popup;
    private View popupView;
    /**
     * Bar color for each series, by series position; a series past the end of this array is drawn
     * red.
     */
    private int[] colors;
    private boolean southbound;
    private int upColor;
    private int downColor;
    private int buyColor;
    private int sellColor;
    private int crossLineColor;
    private int crossRectBgColor;
    private int crossRectTextColor;

    private int neutralColor;
    private int dateTextColor;

    /**
     * Single slot describing the plot rectangle: start and end are its left and right pixels,
     * value(0) its top and index(0) its bottom, as set in layoutBounds.
     */
    private final ChartUtils.ValueBuffer plotArea;
    /**
     * Maps a date index to an x pixel across the plot width, inset by 20 pixels on each side.
     */
    private final ChartUtils.LinearScale indexScale;
    /**
     * Maps totals to y pixels: the domain minimum goes to the plot bottom and the maximum to the
     * top.
     */
    private final ChartUtils.LinearScale valueScale;
    /**
     * Maps flow values to y pixels; uses the same pixel range as valueScale while autoScale is
     * set.
     */
    private ChartUtils.LinearScale flowScale;
    private final Paint labelPaint;
    private final Paint axisPaint;
    private final Paint gridPaint;
    private final Paint legendPaint;
    private final Paint upFillPaint;
    private final Paint downFillPaint;
    private final Paint accentPaint;
    private final Paint upTextPaint;
    private final Paint downTextPaint;
    private int dateTextHeight;
    private int axisColor;
    private final Paint nominalBorderPaint;
    /**
     * Translucent fill under the flow line, alpha 100 of 255.
     */
    private GradientDrawable areaGradient;
    private int nominalStartColor;
    private int nominalEndColor;
    /**
     * Captions for the two legend entries; their measured sizes go in legendWidths and
     * legendHeights.
     */
    private final String[] legendLabels;
    private final int[] legendWidths;
    private final int[] legendHeights;
    /**
     * Locale.US keeps '.' as the decimal separator, so updateTooltip can parse the rounded text
     * back.
     */
    private final DecimalFormat valueFormat;

    private TransTextView dateText;
    private TransTextView netFlowText;
    private TransTextView fieldNameText;
    private TransTextView nominalNameText;
    private TransTextView nominalValueText;
    private TransTextView shRemarkText;
    private TransTextView szRemarkText;
    /**
     * Tooltip value views for the first two series, filled by updateTooltip at the same positions
     * as seriesValues and colors.
     */
    private TransTextView[] sectorValueTexts;

    /**
     * @param chartMode "southbound" for southbound, otherwise northbound
     * @param type      0 for the wide layout with a chart border
     */
    public SouthboundFlowChart(String chartMode, int type, View anchorView, int[] lineColors) {
        // anchorView may be null; then no touch listener is installed and no tooltip can appear.
        this.anchorView = anchorView;
        this.colors = lineColors;
        this.chartMode = chartMode;
        this.chartType = type;
        this.southbound = "southbound".equals(chartMode);
        // Type 0 selects the wide layout: the plot border is on, space is kept for value labels on
        // the right, and 31 grid lines make the bars thinner.
        if (type == 0) {
            wideLayout = true;
            showBaseline = true;
            gridLineCount = 31;
        } else {
            gridLineCount = 21;
        }
        labelWidths = new int[gridLineCount];
        // Theme colors are read by position, so the getColor indices below must follow the order
        // of this attribute array; white is the fallback for an unset attribute.
        TypedArray typedArray = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{
                AttrRes.com_talrotia_stock_conn_axixs_grid,
                AttrRes.com_talrotia_stock_conn_axixs_txt,
                AttrRes.com_talrotia_stock_conn_quota_pn_selected_bg,
                AttrRes.com_talrotia_southbound_hold_chart_buy_color,
                AttrRes.com_talrotia_southbound_hold_chart_sell_color,
                AttrRes.com_talrotia_southbound_turnover_chart_selected_buy_color,
                AttrRes.com_talrotia_southbound_turnover_chart_selected_sell_color,
                AttrRes.com_talrotia_trend_chart_cross_line,
                AttrRes.com_talrotia_trend_chart_cross_rect_bg,
                AttrRes.com_talrotia_trend_chart_cross_rect_txt,
                AttrRes.com_talrotia_txt01,
                AttrRes.com_talrotia_trend_chart_pop_date_txt,
                AttrRes.com_talrotia_southbound_chart_nominal_border,
                AttrRes.com_talrotia_southbound_chart_nominal_area_start,
                AttrRes.com_talrotia_southbound_chart_nominal_area_end
        });
        int axisColor = typedArray.getColor(0, Color.WHITE);
        int labelColor = typedArray.getColor(1, Color.WHITE);
        int accentColor = typedArray.getColor(2, Color.WHITE);
        upColor = typedArray.getColor(3, Color.WHITE);
        downColor = typedArray.getColor(4, Color.WHITE);

        buyColor = typedArray.getColor(5, Color.WHITE);
        sellColor = typedArray.getColor(6, Color.WHITE);
        crossLineColor = typedArray.getColor(7, Color.WHITE);
        crossRectBgColor = typedArray.getColor(8, Color.WHITE);
        crossRectTextColor = typedArray.getColor(9, Color.WHITE);
        neutralColor = typedArray.getColor(10, Color.WHITE);
        dateTextColor = typedArray.getColor(11, Color.WHITE);

        this.axisColor = typedArray.getColor(12, Color.WHITE);

        nominalStartColor = typedArray.getColor(13, Color.WHITE);
        nominalEndColor = typedArray.getColor(14, Color.WHITE);
        typedArray.recycle();
        // One-slot buffer; layoutBounds fills in its edges before the first draw.
        plotArea = new ChartUtils.ValueBuffer(1);
        plotArea.setSize(1);
        indexScale = new ChartUtils.LinearScale();
        valueScale = new ChartUtils.LinearScale();
        flowScale = new ChartUtils.LinearScale();

        labelPaint = ChartUtils.createTextPaint(labelColor, true, 12f * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
        this.axisPaint = ChartUtils.createTextPaint(labelColor, true, 12f * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
        gridPaint = ChartUtils.createStrokePaint(axisColor, true, null, true);
        gridPaint.setStrokeWidth(1f);
        legendPaint = ChartUtils.createTextPaint(labelColor, true, 13f * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
        upFillPaint = ChartUtils.createColorPaint(upColor, true);
        downFillPaint = ChartUtils.createColorPaint(downColor, true);
        accentPaint = ChartUtils.createColorPaint(accentColor, true);
        upTextPaint = ChartUtils.createTextPaint(upColor, true, 13f * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
        downTextPaint = ChartUtils.createTextPaint(downColor, true, 13f * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
        // Sample text used only to measure the height of a date label.
        dateTextHeight = ChartUtils.getTextHeight(labelPaint, "10/19");
        nominalBorderPaint = ChartUtils.createStrokePaint(this.axisColor, true, null, true);
        areaGradient = ChartUtils.createGradient(new int[]{nominalStartColor, nominalEndColor});
        areaGradient.setAlpha(100);
        legendLabels = new String[]{AppJumpUtil.getResString(StringRes2.com_talrotia_connect_quota_capital_inflow), AppJumpUtil.getResString(StringRes2.com_talrotia_connect_quota_capital_outflow)};
        legendWidths = new int[2];
        legendHeights = new int[2];
        valueFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        if (anchorView != null) {
            // The controller gives the touch listener the plot hit area, the level list and
            // indexScale, and gets each touched position back.
            ChartTouchListener touchListener = new ChartTouchListener(new ChartTouchListener.ChartController() {
                @Override
                public void updateRange(double x, double y, int level, int subLevel) {
                    touchX = x;
                    touchY = y;
                    // level is the touched date index, -1 when no point is selected.
                    if (level != -1 && null != dateLabels) {
                        hoverDate = formatDateLabel((String) dateLabels.get(level));
                    }
                    if (!Double.isNaN(y) && subLevel != -1) {
                        // Converts the touched y pixel back to a total through valueScale, with
                        // two decimals.
                        hoverValue = "" + StringUtil.formatByLanguagePlain(valueScale.inverse(touchY.floatValue()), 2);
                    }
                    selectedIndex=level;
                    // showTooltip hides the popup for level -1; otherwise it fills and places the
                    // popup before the redraw.
                    showTooltip(level, x);
                    invalidateSelf();
                }

                @Override
                public int hitTest(int x, int y) {
                    // Returns 0 only for points strictly inside the plot rectangle, between top
                    // value(0) and bottom index(0); a point on or outside an edge gives -1.
                    int start = plotArea.getStart(0);
                    int value = plotArea.getValue(0);
                    int end = plotArea.getEnd(0);
                    int index = plotArea.getIndex(0);
                    if (x > start && x < end && y > value && y < index) {
                        return 0;
                    }
                    return -1;
                }

                @Override
                public int getLevelCount() {
                    // One less than the number of points, that is, the highest index.
                    return xValues.size() - 1;
                }

                @Override
                public void prepare() {
                }

                @Override
                public boolean isDiscrete() {
                    return false;
                }

                @Override
                public List getLevels() {
                    return xValues;
                }

                @Override
                public void setActive(boolean b) {

                }
            }, indexScale);
            touchListener.setPressDelay(20);
            anchorView.setOnTouchListener(touchListener);
        }
    }

    /**
     * Measures the text bounds, then overwrites bottom with the baseline that centres the font's
     * metrics box between the measured top and bottom, so height() is the distance from the text
     * top to that baseline.
     */
    private static Rect measureTextRect(Paint paint, String text) {
        Rect rect = new Rect();
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        paint.getTextBounds(text, 0, text.length(), rect);
        rect.bottom = (rect.bottom + rect.top - fontMetricsInt.bottom - fontMetricsInt.top) / 2;
        return rect;
    }

    /**
     * Returns count values spaced by (max - min)/(count - 1): the first is the max, the last the
     * min, and the interior holds the remaining steps. For 0..100 and a count of 5 this gives 100,
     * 75, 25, 50, 0. If either end is NaN, the array stays all zeros.
     */
    private double[] evenTicks(double[] minMax, int count) {
        double[] vals = new double[count];
        if (Double.isNaN(minMax[0]) || Double.isNaN(minMax[1])) {
            return vals;
        }
        double minV, maxV;

        minV = minMax[0];
        maxV = minMax[1];
        double diff = Math.abs(maxV - minV) / (count - 1);
        for (int i = 0; i < count; i++) {
            if (i == 0) {
                vals[i] = maxV;
            } else if (i == (count - 1)) {
                vals[i] = minV;
            } else if (i == 1) {
                vals[i] = maxV - diff;
            } else {
                vals[i] = (minV) + (diff) * (i - 1);
            }
        }
        return vals;
    }


    /**
     * Rebuilds xValues and appends one total per date. setData must clear totals and reset the
     * extremes first, because this method only appends and widens. The x domain runs from 0 to the
     * date count.
     */
    private void updateTotals() {
        if (dateLabels != null && dateLabels.size() > 0) {
            indexScale.setDomain(0, dateLabels.size());
            ChartUtils.IndexList indexList = new ChartUtils.IndexList();
            indexList.setSize(dateLabels.size());
            xValues = indexList;
            if (seriesValues != null && seriesValues.length > 0) {
                // The loop runs over the date count; a series list shorter than that adds nothing
                // at the missing positions.
                for (int i = 0; i < xValues.size(); i++) {
                    Double sum = sumSeries(seriesValues, i, this.seriesValues.length);
                    double total = sum == null ? Double.NaN : sum;
                    Double value = total;
                    totals.add(value);
                    // NaN totals are still stored, but they skip the extremes and the width
                    // measurement.
                    if (!Double.isNaN(total)) {
                        String minText2 = StringUtil.formatByLanguage(value, 2);
                        maxValue = Math.max(total, maxValue);
                        minValue = Math.min(total, minValue);
                        // Equality after Math.min means this total is the new minimum or ties it,
                        // so its text replaces minText; the same holds for the maximum below.
                        if (minValue == total) {
                            minText = minText2;
                        }
                        if (maxValue == total) {
                            maxText = minText2;
                        }
                        if (minText.length() > maxText.length()) {
                            longestValueText = minText;
                        } else {
                            longestValueText = maxText;
                        }
                        // The width is measured on the unsigned text, so negative totals are sized
                        // without the minus sign.
                        String absValue = total < 0 ? StringUtil.formatByLanguage(-total, 2) : minText2;
                        if (i < labelWidths.length) {
                            labelWidths[i] = ChartUtils.getTextWidth(labelPaint, absValue);
                        }
                    }
                }
            }
            // If the tooltip is open on the last date, it is refreshed so it shows the newly
            // supplied values.
            if(popup!=null && popup.isShowing()&&( dateLabels.size()-1)==selectedIndex){
                updateTooltip(selectedIndex);
            }
        }
    }

    /**
     * The legend strip spans the bounds inside the left and right padding and sits on the bottom
     * padding; its height is the tallest caption's centred height plus labelGap.
     */
    private void layoutNominalRect() {
        Rect nominalSize = measureTextRect(legendPaint, longestLabel);
        int nominalRight = bounds.right - rightPadding;
        int nominalBottom = bounds.bottom - bottomPadding;
        int nominalTop = nominalBottom - nominalSize.height() - labelGap;
        int nominalLeft = bounds.left + leftPadding;
        nominalBounds = new Rect(nominalLeft, nominalTop, nominalRight, nominalBottom);
    }

    /**
     * The date band sits above the legend, with nominalGap between them, when the legend shows;
     * otherwise it runs from two date-text heights above the bottom down to the bottom padding.
     * Its right edge uses plotArea's end from the previous pass, because layoutBounds calls this
     * before it updates plotArea.
     */
    private void layoutXAxisRect() {
        int left = bounds.left;
        int y1;
        int y2;
        if (nominalVisible) {
            y1 = nominalBounds.top;
            y2 = y1 - nominalGap;
        } else {
            y2 = bounds.bottom - dateTextHeight*2;
            y1 = bounds.bottom - bottomPadding;
        }
        int rightOffset = plotArea.getEnd(0);
        xAxisRect = new Rect(left, y2, rightOffset, y1);
    }

    private Rect yAxisRect;

    /**
     * Value-label column from just right of the plot to the bounds edge, between the top and
     * bottom padding; like the date band, it reads the previous plot end.
     */
    private void layoutYAxisRect() {
        int left = plotArea.getEnd(0) + leftPadding;
        int left2 = bounds.right;
        int top = bounds.top + topPadding;
        int bottom = bounds.bottom - bottomPadding;
        yAxisRect = new Rect(left, top, left2, bottom);
    }

    /**
     * Recomputes the text metrics, legend sizes and plot rectangle from the current bounds. Order
     * matters: the legend strip is placed before the date band that sits above it, and the plot
     * bottom is then taken from the date band's top.
     */
    private void layoutBounds() {
        bounds = copyBounds();
        valueTextLineHeight = measureTextRect(axisPaint, longestValueText).height();
        valueTextHeight = ChartUtils.getTextHeight(axisPaint, longestValueText);
        timeTextWidth = ChartUtils.getTextWidth(labelPaint, "00-00");
        timeTextHeight = ChartUtils.getTextHeight(labelPaint, "00-00");
        for (int i = 0; i < legendLabels.length; i++) {
            legendWidths[i] = ChartUtils.getTextWidth(legendPaint, legendLabels[i]);
            legendHeights[i] = ChartUtils.getTextHeight(legendPaint, legendLabels[i]);
            // maxLabelHeight is never reset, so it only grows across layouts, and longestLabel
            // stays the tallest caption seen.
            if (legendHeights[i] > maxLabelHeight) {
                maxLabelHeight = legendHeights[i];
                longestLabel = legendLabels[i];
            }
        }
        if (nominalVisible) {
            layoutNominalRect();
        }
        layoutYAxisRect();
        layoutXAxisRect();
        plotArea.setSize(1);
        plotArea.setStart(bounds.left);
        plotArea.setValue(0, bounds.top + topPadding);
        if (wideLayout) {
            // In the wide layout the plot stops short of the right edge by the width of a sample
            // value label, leaving room for the labels of drawYAxis.
            plotArea.setEnd(bounds.right - ChartUtils.getTextWidth(labelPaint, " 0-1815.05萬"));
        } else {
            plotArea.setEnd(bounds.right);
        }

        plotArea.setIndex(0, xAxisRect.top);
        indexScale.setRange(plotArea.getStart(0) + 20, plotArea.getEnd(0) - 20);
        // The range is given bottom first, so larger values map to smaller y pixels, which is
        // higher on screen.
        valueScale.setRange(plotArea.getIndex(0), plotArea.getValue(0));

        if (autoScale) {
            flowScale.setRange(plotArea.getIndex(0), plotArea.getValue(0));
        }
    }


    /**
     * Fills the popup views for one date index; createPopup makes these views, so it must run
     * first. Each value falls back to "--" when its entry is null or NaN, and to empty text when
     * the index is past the end of its list.
     */
    private void updateTooltip(int level) {
        String date = "";
        if (dateLabels != null && dateLabels.size() > level) {
            date = (String) dateLabels.get(level);
        }
        if (!TextUtils.isEmpty(date)) {
            // The date text is cut by position: year from characters 0 to 3, month from 5 to 6 and
            // day from 8 onward. The result is month/year or day/month/year.
            if (ChartTimeUtil.isIndex102(dateFormat)) {
                date = date.substring(5, 7) + "/" + date.substring(0, 4);
            } else {
                date = date.substring(8) + "/" + date.substring(5, 7) + "/" + date.substring(0, 4);
            }
        }
        dateText.setText(date);
        if (netFlowText != null) {
            if (totals != null && totals.size() > level) {
                double netFlow = Double.NaN;
                if (null != totals.get(level) && !Double.isNaN((Double) totals.get(level))) {
                    // The total is rounded to two decimals through valueFormat before its sign
                    // picks the color, so 0.004 becomes 0.0 and is shown in the neutral color.
                    netFlow = StringUtil.parseDoubleWithDefault(valueFormat.format(totals.get(level)), Double.NaN);
                }
                if (Double.isNaN(netFlow)) {
                    netFlowText.setText("--");
                    netFlowText.setTextColor(neutralColor);
                } else {
                    netFlowText.setText(StringUtil.formatByLanguagePlain(Double.valueOf(netFlow), 2));
                    if (netFlow > 0) {
                        netFlowText.setTextColor(upColor);
                    } else if (netFlow < 0) {
                        netFlowText.setTextColor(downColor);
                    } else {
                        netFlowText.setTextColor(neutralColor);
                    }
                }
            } else {
                netFlowText.setText("");
                netFlowText.setTextColor(neutralColor);
            }
        }
        // Series values are shown only when there are at least as many series and colors as value
        // views; otherwise every value view is blanked.
        if (seriesValues != null && sectorValueTexts != null && colors != null
                && seriesValues.length >= sectorValueTexts.length && colors.length >= sectorValueTexts.length) {
            for (int i = 0; i < sectorValueTexts.length; i++) {
                if (seriesValues[i] == null || seriesValues[i].size() <= level || (seriesValues[i].get(level) == null || Double.isNaN((Double) seriesValues[i].get(level)))) {
                    sectorValueTexts[i].setText("--");
                } else {
                    sectorValueTexts[i].setText(StringUtil.formatByLanguage((Number) seriesValues[i].get(level), 2));
                }
                sectorValueTexts[i].setTextColor(colors[i]);
            }
        } else {
            for (int i = 0; i < sectorValueTexts.length; i++) {
                sectorValueTexts[i].setText("");
            }
        }
        // The flow value row is filled only in southbound mode, which matches its visibility in
        // createPopup.
        if (southbound) {
            if (flowValues != null && flowValues.size() > level) {
                if (flowValues.get(level) == null || Double.isNaN(((Number) flowValues.get(level)).doubleValue())) {
                    nominalValueText.setText("--");
                } else {
                    String contentText = StringUtil.formatFixed(flowValues.get(level), 2);

                    nominalValueText.setText(contentText);
                }
            } else {
                nominalValueText.setText("");
            }
        } else {
            nominalValueText.setText("");
        }

    }

    /**
     * Hides the popup for level -1; otherwise it creates the popup on first use, refreshes its
     * content and places it on the side away from the finger.
     */
    private void showTooltip(int level, double x) {
        if (level == -1) {
            if (popup != null && popup.isShowing()) {
                popup.dismiss();
            }
            popupX = -1;
            return;
        }
        if (popup == null) {
            createPopup();
        }
        updateTooltip(level);
        float xv2 =indexScale.scaleValue(x);
        // showAsDropDown puts the popup below the anchor; this negative y offset lifts it by the
        // drawable's bottom minus one date-text height.
        int yoffset = -bounds.bottom+dateTextHeight;
        int halfWidth = plotArea.getEnd(0);
        float xOff2=plotArea.getStart(0);
        // A finger left of half the plot end puts the popup at the right edge (plot end minus
        // popup width); otherwise the popup goes to the plot start.
        if (xv2 < halfWidth / 2.0F) {
            xOff2 = halfWidth - popup.getWidth();
        }
        if (!popup.isShowing()) {
            popupX =xOff2;
            popup.showAsDropDown(anchorView,(int)xOff2,yoffset);
        } else {
            // The popup is dismissed and shown again only when its side changes, so moving within
            // one half leaves it in place.
            if (popupX != xOff2) {
                popupX =xOff2;
                popup.dismiss();
                popup.showAsDropDown(anchorView,(int)xOff2,yoffset);
            }
        }
    }

    /**
     * Lowers the paint's text size in steps of 2 until the text plus 2 pixels fits maxLength, then
     * returns that size. It changes the paint itself, so callers must restore the original size
     * afterwards, as drawYAxis does.
     */
    private float fitTextSize(float maxLength, String text, Paint paint) {
        while (maxLength > 2 && ChartUtils.getTextWidth(paint, text) + 2 > maxLength) {
            paint.setTextSize(paint.getTextSize() - 2);
        }
        return paint.getTextSize();
    }


    /**
     * Adds the values at index from the first length series with StringUtil.add2, skipping null
     * lists, short lists, and null or NaN entries. The result stays NaN unless some value is
     * present: {1.5, NaN} gives 1.5, and {null, NaN} gives NaN. If fewer than length lists are
     * passed, the result is NaN.
     */
    private Double sumSeries(List[] values, int index, int length) {
        Double total = Double.NaN;
        if (values != null && (values.length >= length)) {
            for (int i = 0; i < length; i++) {
                List list = values[i];
                if (null == list || list.size() <= index) {
                    continue;
                }
                Double y = (Double) values[i].get(index);

                if (y == null || Double.isNaN(y)) {
                    continue;
                }
                if (Double.isNaN(total)) {
                    total = 0d;
                }
                total = StringUtil.add2(total, y);
            }
        }
        return total;
    }

    /**
     * Finds the min and max of data over the index window with ChartUtils.computeRange, sets the
     * scale's domain and returns the unpadded pair. A span narrower than step is widened by step
     * each way, then each end gets 5% of the span as margin. With includeZero the domain runs from
     * 0 to the padded max and the returned min is 0: totals from 10 to 50 give 8..52, a domain of
     * 0..52, and a result of 0, 50. If the padded max is not above zero, the domain becomes -1..1.
     */
    private double[] computeRange(int[] range, List[] data, ChartUtils.LinearScale scale, double step, boolean includeZero) {
        double[] r = {Double.NaN, Double.NaN};
        double[] v = {Double.NaN, Double.NaN};
        if (data != null) {
            for (List values : data) {
                ChartUtils.computeRange(range[0], range[1], values, r);
            }
        }
        v[0] = r[0];
        v[1] = r[1];
        if (!Double.isNaN(r[0]) && !Double.isNaN(r[1])) {
            if ((r[1] - r[0]) < step) {
                r[0] = r[0] - step;
                r[1] = r[1] + step;
            }
        }
        double padding = 0.05 * Math.abs(r[1] - r[0]);
        r[0] = r[0] - padding;
        r[1] = r[1] + padding;
        if (includeZero) {
            v[0] = 0;
            double d = Math.max(0d, r[1]);
            if (d == 0) {
                scale.setDomain(-1, 1);
            } else {
                scale.setDomain(0, d);
            }
        } else {
            scale.setDomain(r[0], r[1]);
        }
        return v;
    }

    /**
     * Value axis: totals over the window, with the domain anchored at zero.
     */
    private void updateLeftRange(int[] range) {
        leftRange = computeRange(range, new List[]{totals}, valueScale, 0.01, true);
    }


    /**
     * Flow line axis: flow values over the window, with the domain fitted to their own min and
     * max.
     */
    private void updateRightRange(int[] range) {
        rightRange = computeRange(range, new List[]{flowValues}, flowScale, 0.01, false);
    }

    /**
     * Inflates the tooltip layout and keeps its text views for updateTooltip; the captions and the
     * visibility of the flow value row depend on the chart mode. The width is fixed at 130 scaled
     * density units and the height wraps its content.
     */
    private void createPopup() {
        popup = new PopupWindow();
        LayoutInflater inflater =LayoutInflater.from(AppJumpUtil.currentActivity);
        popupView = inflater.inflate(LayoutRes.com_talrotia_southbound_smallchart_turnover_tip_layout, null);
        dateText = popupView.findViewById(ViewIds.tv_date);
        dateText.setTextColor(dateTextColor);
        netFlowText = popupView.findViewById(ViewIds.tv_net_flow);
        fieldNameText = popupView.findViewById(ViewIds.fieldName);
        fieldNameText.setText("southbound".equals(chartMode)?AppJumpUtil.getResString(StringRes2.com_talrotia_southbound_chart_combined_total_remark_southbound) : AppJumpUtil.getResString(StringRes2.com_talrotia_southbound_chart_combined_total_remark_northbound));
        shRemarkText = popupView.findViewById(ViewIds.fieldName_sh);
        szRemarkText = popupView.findViewById(ViewIds.fieldName_sz);

        sectorValueTexts = new TransTextView[2];
        sectorValueTexts[0] = popupView.findViewById(ViewIds.tv_sh);
        sectorValueTexts[1] = popupView.findViewById(ViewIds.tv_sz);

        if ("southbound".equals(chartMode)) {
            shRemarkText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_southbound_chart_hk_sh_remark));
            szRemarkText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_southbound_chart_hk_sz_remark));
        } else {
            shRemarkText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_southbound_chart_sh_hk_remark));
            szRemarkText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_southbound_chart_sz_hk_remark));
        }
        popupView.findViewById(ViewIds.nominal_ly).setVisibility(southbound?View.VISIBLE:View.GONE);
        nominalNameText=popupView.findViewById(ViewIds.nominal_name);
        nominalValueText=popupView.findViewById(ViewIds.nominal_value);
        popup.setContentView(popupView);
        popup.setWidth((int)(AppJumpUtil.getScaleFactor()*AppJumpUtil.density*130f));
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setOutsideTouchable(true);
    }

    /**
     * Picks up to yTickCount evenly spaced x pixels between the first and last index, turns each
     * back into the nearest index and drops repeats. With 3 dates and 7 labels, only indices 0, 1
     * and 2 get labels.
     */
    private void drawDateLabels(Canvas canvas) {

        if (xValues == null || xValues.size() == 0) {
            return;
        }
        float startX = indexScale.scaleValue(0);
        float endX = indexScale.scaleValue(xValues.size()-1);
        float unitWidth = Math.abs(endX - startX) / (yTickCount - 1);
        List<Integer> indexesToDraw = new ArrayList<>();
        for (int i = 0; i < yTickCount; i++) {
            float pixel = startX + i * unitWidth;
            int position = Math.max(0, (int) Math.round(indexScale.inverse(pixel).doubleValue()));
            int index = Math.min(position, xValues.size() - 1);
            if (!indexesToDraw.contains(index)) {
                indexesToDraw.add(index);
            }
        }
        for (int i = 0; i < indexesToDraw.size(); i++) {
            int index = indexesToDraw.get(i);
            // Labels are centred on the bar centre (index pixel plus half a slot), and the left
            // edge is clamped at 0.
            float itemWidth = indexScale.scaleValue(index) + slotWidth / 2;
            Rect rect = new Rect(Math.max(0, (int) (itemWidth - timeTextWidth / 2)), xAxisRect.top, (int) (itemWidth + timeTextWidth / 2), xAxisRect.bottom);
            // When no index was dropped, the last label ends at the plot's right edge instead of
            // being centred.
            if (i == (yTickCount - 1)) {
                rect = new Rect(plotArea.getEnd(0) - timeTextWidth, xAxisRect.top, (int) itemWidth, xAxisRect.bottom);
            }
            String text = "";
            if (dateLabels.size() > index) {
                text = formatDateLabel((String) dateLabels.get(index));
            }
            drawTextVCentered(canvas, labelPaint, rect, text);
        }
    }

    /**
     * For each date, stacks the series' segments in order. Each segment runs from the pixel of the
     * running sum before it to the pixel of the sum including it, so values 3 and 2 give one
     * segment from 0 to 3 and another from 3 to 5.
     */
    private void drawBars(Canvas canvas) {
        if (seriesValues == null || seriesValues.length <= 0 || xValues == null) {
            return;
        }
        for (int j = 0; j < xValues.size(); j++) {
            if (xValues.size() <= j) {
                continue;
            }
            float xLeft=indexScale.scaleValue((Number) xValues.get(j));
            float itemWidth = xLeft + slotWidth / 2;
            double prev = 0d;
            for (int i = 0; i < seriesValues.length; i++) {
                List ff = seriesValues[i];
                if (ff == null || ff.size() <= j) {
                    continue;
                }

                Double object = (Double) ff.get(j);
                if (object == null || Double.isNaN(object)) {
                    continue;
                }
                // segments are stacked on top of the previous series
                float v = Math.min(plotArea.getIndex(0), valueScale.scaleValue(prev));
                float height = valueScale.scaleValue(object + prev);
                prev += object;
                boolean useSelectColor=j == selectedIndex;
                float delta = height - v;
                int height2 = (int) Math.abs(delta);
                // Any nonzero segment is drawn at least 2 pixels tall, so small values stay
                // visible.
                if (delta != 0 && height2 < 2) {
                    height2 = 2;
                }
                int[] c=colors;
                // The selected column uses the sell color for the first series and the buy color
                // for the second.
                if(useSelectColor){
                    c=new int[]{sellColor,buyColor};
                }
                int color = i < c.length ? c[i] : Color.RED;

                drawBarSegment(canvas, (int)itemWidth, (int)v, (int) height, height2, object, color, useSelectColor);
            }
        }

    }

    /**
     * Draws a circle whose diameter is the rect's width, touching its left and top edges.
     */
    private void drawDot(Canvas canvas, Paint paint, Rect itemRect) {
        int r = itemRect.width() / 2;
        canvas.drawCircle(itemRect.left + r, itemRect.top + r, r, paint);
    }


    /**
     * Centres text in rect by its measured width and height; the baseline sits half a text height
     * below the rect's middle.
     */
    private void drawCenteredText(Canvas canvas, Paint paint, Rect rect, String text) {
        int x = rect.left + (rect.right - rect.left) / 2 - ChartUtils.getTextWidth(paint, text) / 2;
        int y = rect.top + (rect.bottom - rect.top) / 2 + ChartUtils.getTextHeight(paint, text) / 2;
        canvas.drawText(text, x, y, paint);
    }


    /**
     * Draws a vertical line through the touched bar's centre and a date box in the axis band below
     * the plot, but only while both touch coordinates are set.
     */
    private void drawCrossHair(Canvas canvas) {
        if (Double.isNaN(touchX) || Double.isNaN(touchY)) {
            return;
        }
        int lineColor = crossLineColor;
        int textColor = crossRectTextColor;
        int bg = crossRectBgColor;
        Paint paint = ChartUtils.createTextPaint(Color.BLACK, true, 12f * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
        Paint bgPaint = ChartUtils.createStrokePaint(bg, true, null, true);
        float xv = indexScale.scaleValue(touchX) + slotWidth / 2;
        Rect textRect = new Rect();
        String text = hoverDate;
        paint.getTextBounds(text, 0, text.length(), textRect);
        float textX = 0;
        float textHeight = (float) textRect.height();
        float textWidth = (float) textRect.width();
        float right = plotArea.getEnd(0);
        // The box is 1.3 times the text width. If it would cross the plot's start or end, it is
        // moved to 5 pixels inside that edge. With text 40 wide and the bar centre 10 pixels right
        // of the start, the box's left would be 16 left of the start, so textX is 21 and the box
        // begins 5 pixels inside.
        if ((xv - textWidth * 0.65f) <= plotArea.getStart(0)) {
            textX = plotArea.getStart(0) - ((xv - textWidth * 0.65f)) + 5;
        } else if ((xv + textWidth * 0.65f) >= (right)) {
            textX = right - (xv + textWidth * 0.65f) - 5;
        }

        float rectTop = plotArea.getIndex(0);
        float rectLeft = (xv - textWidth * 0.65f) + textX;
        float rectRight = (xv + textWidth * 0.65f) + textX;
        float rectBottom = rectTop + textHeight * 2;
        Rect rect = new Rect((int) rectLeft,
                (int) (rectTop),
                (int) rectRight,
                (int) rectBottom);
        Path path = new Path();
        path.moveTo(rectLeft, rectTop);
        path.lineTo(rectRight, rectTop);
        path.lineTo(rectRight, rectBottom);
        path.lineTo(rectLeft, rectBottom);
        path.close();
        paint.setColor(lineColor);
        paint.setAlpha(255);

        // The line is drawn only when the centre lies strictly inside the plot; it runs from the
        // top value to the bottom index of each plotArea slot.
        if (plotArea.getStart(0) < xv && plotArea.getEnd(0) > xv) {
            for (int i = 0; i < plotArea.getSize(); i++) {
                canvas.drawLine(xv, plotArea.getValue(i), xv, plotArea.getIndex(i), paint);
            }
        }
        paint.setColor(bg);
        paint.setAlpha(255);

        // The box is filled with the background color, outlined by bgPaint along the same edges,
        // and the date is centred on it.
        canvas.drawRect(rect, paint);
        canvas.drawPath(path, bgPaint);
        paint.setColor(textColor);
        drawCenteredText(canvas, paint, rect, text);
    }

    /**
     * Fits the gradient to the plot rectangle and draws the flow line and fill against the y pixel
     * of 0 on flowScale. Everything is moved right by half a slot so the points line up with bar
     * centres; null entries are handled by ChartUtils.drawFillSkippingNulls.
     */
    private void drawFlowLine(Canvas canvas, int[] minMaxIndexes) {
        if (flowValues == null) {
            return;
        }

        areaGradient.setBounds(plotArea.getStart(0),plotArea.getValue(0), plotArea.getEnd(0),plotArea.getIndex(0));
        int xAxisY = (int) flowScale.scaleValue(0);

        ChartUtils.drawFillSkippingNulls(canvas, indexScale, xValues, flowScale, flowValues, minMaxIndexes,  nominalBorderPaint, areaGradient,xAxisY, slotWidth / 2.0F);
    }

    /**
     * Lays out the two legend entries, each a dot followed by its caption, as one row centred in
     * the legend strip but never starting left of it. The dot diameter is the first caption's
     * height minus 6 scaled units, and keyPadding separates the entries.
     */
    private void drawNominal(Canvas canvas) {
        int keyDotSize = (int) (5f * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
        int keyPadding = (int) (10f * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
        int half = legendHeights[0] / 2 - (int) (3f * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
        int all = half * 4 + keyDotSize * 2 + legendWidths[0] + keyPadding + legendWidths[1];
        int w = (nominalBounds.width() - all) / 2 + nominalBounds.left;
        w = Math.max(nominalBounds.left, w);
        Rect rect = new Rect(w, nominalBounds.top, w + all, nominalBounds.bottom);
        int h = rect.height() / 2;
        Rect legendRect1 = new Rect(rect.left, rect.top + h - half, rect.left + half * 2, rect.bottom - h + half);
        Rect labelRect1 = new Rect(legendRect1.right + keyDotSize, nominalBounds.top, legendRect1.right + keyDotSize + legendWidths[0], (rect.height() + legendHeights[0]) / 2 + nominalBounds.top);
        Rect legendRect2 = new Rect(labelRect1.right + keyPadding, rect.top + h - half, labelRect1.right + keyPadding + half * 2, rect.bottom - h + half);
        Rect labelRect2 = new Rect(legendRect2.right + keyDotSize, nominalBounds.top, legendRect2.right + keyDotSize + legendWidths[1], (rect.height() + legendHeights[1]) / 2 + nominalBounds.top);
        // Uses the shared fill paints, so the dots take whatever color drawBarSegment last set on
        // them.
        drawDot(canvas, upFillPaint, legendRect1);
        drawTextVCentered(canvas, legendPaint, labelRect1, legendLabels[0]);
        drawDot(canvas, downFillPaint, legendRect2);
        drawTextVCentered(canvas, legendPaint, labelRect2, legendLabels[1]);
    }

    /**
     * Draws one segment centred on xLeft and barWidth wide. If the pixel span is shorter than
     * height, the far end is moved height pixels from yTop: upward for non-negative values,
     * downward for negative ones.
     */
    private void drawBarSegment(Canvas canvas, int xLeft, int yTop, int yBottom, int height, double value, int color, boolean useSelectColor) {
        if (Double.isNaN(value) || height < 0) {
            return;
        }
        boolean isUp = value >= 0;
        if (Math.abs(yBottom - yTop) < height) {
            yBottom = isUp ? yTop - height : yTop + height;
        }
        Rect rect = new Rect(xLeft - (int) (barWidth / 2), yTop - 1, xLeft + (int) (barWidth / 2), yBottom - 1);
        if (useSelectColor) {
            // Sets the shared fill paints to this segment's color before drawing, so each call
            // must pass the color it wants.
            upFillPaint.setColor(color);
            downFillPaint.setColor(color);
        } else {
            upFillPaint.setColor(color);
            downFillPaint.setColor(color);
        }
        canvas.drawRect(rect, isUp ? upFillPaint : downFillPaint);
    }

    /**
     * The baseline puts the middle of the font's metrics box at the rect's vertical centre; the
     * text starts at rect.left.
     */
    private void drawTextVCentered(Canvas canvas, Paint paint, Rect rect, String text) {
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        int baseline = (rect.bottom + rect.top - fontMetricsInt.bottom - fontMetricsInt.top) / 2;
        canvas.drawText(text, rect.left, baseline, paint);
    }

    /**
     * In the wide layout, frames the plot first. Then places five value labels from leftRange to
     * the right of the plot, with grid lines at the inner three.
     */
    private void drawYAxis(Canvas canvas) {
        if (showBaseline) {
            canvas.drawRect(plotArea.getStart(0),plotArea.getValue(0),plotArea.getEnd(0),plotArea.getIndex(0),gridPaint);

        }
        if (null == totals || totals.size() == 0) {
            return;
        }
        final Paint paint = axisPaint;
        ChartUtils.getTextHeight(paint, "1789万");
        float originTextSize = paint.getTextSize();
        double[] values = evenTicks(leftRange, 5);
        float yOrigin = valueScale.scaleValue(0);
        int paddingX = 4;
        int paddingY = 4;
        float left = plotArea.getEnd(0) + 4 + paddingX;

        float top = plotArea.getValue(0);
        float maxTextWidth = bounds.right - 4 - left;
        for (int i = 0; i < values.length; i++) {
            double value = values[i];
            String label = StringUtil.formatByLanguage(value, 2);
            // Each label is shrunk until it fits between its start and 4 pixels short of the
            // bounds' right edge; the size is restored after drawing.
            paint.setTextSize(fitTextSize(maxTextWidth, label, paint));
            int h = ChartUtils.getTextHeight(paint, "1789万") + paddingY;
            // The first label is pinned near the plot top and the last near the bottom, half a
            // text height inside; the others sit at their scaled value, where a grid line is also
            // drawn.
            float y = i == 0 ? plotArea.getValue(0) + h / 2 : i == (values.length - 1) ? plotArea.getIndex(0) - h / 2 : valueScale.scaleValue(value);

            if(i != 0 && i != (values.length - 1)){
                canvas.drawLine(plotArea.getEnd(0),y,plotArea.getStart(0),y,gridPaint);
            }
            // The baseline is half a text height below y, capped at the plot bottom.
            canvas.drawText(label, left + paddingX, Math.min(y - h / 2 + h, plotArea.getIndex(0)), paint);
            paint.setTextSize(originTextSize);

        }

    }


    /**
     * Shortens an input with the year at characters 0–3, month at 5–6 and day at 8–9 to month/year
     * or day/month, depending on the date format. Null or empty input is returned unchanged.
     */
    private String formatDateLabel(String date) {
        if (TextUtils.isEmpty(date)) {
            return date;
        }
        String dateStr = "";
        if (ChartTimeUtil.isIndex102(dateFormat)) {
            dateStr = date.substring(5, 7) + "/" + date.substring(0, 4);
        } else {
            dateStr = date.substring(8, 10) + "/" + date.substring(5, 7);
        }
        return dateStr;
    }

    /**
     * Replaces all chart data under the lock. The series lists are kept by reference, the dates
     * and flow values are copied, the extremes are reset and the totals are rebuilt. The next draw
     * sees dataChanged and lays out again; setData itself does not call invalidateSelf.
     */
    public void setData(List[] orderBooks, List flows, List dates) {
        synchronized (lock) {
            this.xValues = new ArrayList<>();
            totals.clear();

            // The 0..1 domain stays when no dates are given; updateTotals replaces it otherwise.
            indexScale.setDomain(0,1);
            this.seriesValues = orderBooks;
            dateLabels.clear();
            if (dates != null) {
                dateLabels.addAll(dates);
            }

            flowValues.clear();
            if (null != flows) {
                flowValues=new Vector(flows);
            }
            minValue = Double.MAX_VALUE;
            maxValue = Double.MIN_VALUE;
            minText = "";
            maxText = "";
            longestValueText = "";
            dataChanged = true;
            updateTotals();
        }
    }

    /**
     * Picks the bar divisor and the date label count from the date format kind: 31 and 6, 26 and
     * 5, or else 12 and 4. labelWidths keeps the length it got in the constructor.
     */
    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
        if (ChartTimeUtil.isIndex100(dateFormat)) {
            this.gridLineCount = 31;
            yTickCount = 6;
        } else if (ChartTimeUtil.isIndex101(dateFormat)) {
            this.gridLineCount = 26;
            yTickCount = 5;
        } else {
            this.gridLineCount = 12;
            yTickCount = 4;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Lays out again when the bounds changed, and skips drawing for an empty area.
        if (boundsChanged) {
            layoutBounds();
        }
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            return;
        }
        if (dataChanged) {
            dataChanged = false;
            // The bar width is two thirds of the plot width per grid line, from the plot laid out
            // so far, and at least 1 pixel: a 600-pixel plot with 21 lines gives 600 / 21 = 28 in
            // integer division, then 28 / 3 * 2 ≈ 18.7.
            barWidth = Math.max(1f, (plotArea.getEnd(0) - plotArea.getStart(0)) / gridLineCount / 3f * 2f);
            layoutBounds();
        }
        synchronized (lock) {
            double[] domain = indexScale.getDomain();
            int minIndex = (int) (domain[0] - 1);
            int maxIndex = (int) (domain[1] + 1.5);
            // totals is a final field that is never null, so the index window is always 0 to size
            // - 1, further clipped by the rounded x domain.
            if (totals != null) {
                minIndex = 0;
                maxIndex = totals.size() - 1;
            }
            updateLeftRange(new int[]{Math.max(minIndex, (int) Math.round(domain[0])), Math.min(maxIndex, (int) Math.round(domain[1]))});
            if(totals!=null && totals.size()>0){
                // Integer division: a 600-pixel plot with 20 dates gives 30-pixel slots.
                slotWidth =(plotArea.getEnd(0) - plotArea.getStart(0))/totals.size();
            }
            // Drawing order sets the stacking: labels and grid first, then bars, then the flow
            // line over them, the crosshair over everything, and the legend last.
            drawDateLabels(canvas);
            drawYAxis(canvas);
            drawBars(canvas);
            if(southbound){
                // With autoScale off, the flow line uses the pixels from the value axis zero up to
                // the value scale's second range end, at least 10 pixels tall.
                if (!autoScale) {
                    float s = valueScale.scaleValue(0);
                    float e = valueScale.range[1];
                    e = Math.abs(s - e) < 10 ? valueScale.scaleValue(0) - 10 : e;
                    flowScale.setRange(s,e);
                }
                int minMaxIndex[] = new int[]{(int) (domain[0] - 1), (int) (domain[1] + 1.5)};
                if (flowValues != null) {
                    minMaxIndex[0] = 0;
                    minMaxIndex[1] = flowValues.size() - 1;
                }
                updateRightRange(new int[]{Math.max(minMaxIndex[0], (int)Math.round(domain[0])), Math.min(minMaxIndex[1], (int)Math.round(domain[1]))});
                drawFlowLine(canvas, minMaxIndex);
            }
            drawCrossHair(canvas);
            if (nominalVisible) {
                drawNominal(canvas);
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    /**
     * 0 equals PixelFormat.UNKNOWN.
     */
    @Override
    public int getOpacity() {
        return 0;
    }

    private boolean boundsChanged;

    /**
     * Flags a new layout when the bounds differ from those of the last layout. Before any layout,
     * bounds is null, so the first call always flags one.
     */
    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        boundsChanged = !getBounds().equals(bounds);
    }

}
