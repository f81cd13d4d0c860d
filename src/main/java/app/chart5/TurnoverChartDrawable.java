/*
 * Draws a stacked bar chart of per-date turnover on a canvas and shows a popup tooltip for the bar
 * a user taps. setData and setSeriesVisible only store input and mark it dirty. The next draw
 * rebuilds the cumulative stacks, fits the y domain to them, then paints the grid, axis labels and
 * bars inside a plot rectangle laid out from the bounds. setBounds must run before the first draw,
 * because layout is computed lazily whenever the bounds differ from the cached ones. The touch
 * handler and the popup share selectedIndex with drawing, which paints a vertical marker at that
 * index.
 */
package app.chart5;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import app.res.AttrRes;
import app.res.ColorRes;
import app.res.LayoutRes;
import app.res.StringRes2;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TurnoverChartTooltipsView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TurnoverChartDrawable extends Drawable {
    private SimpleDateFormat dateFormat = StringUtil.getSimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat shortDateFormat = StringUtil.getSimpleDateFormat("dd/MM");
    /**
     * Raw values, one list per series with a Double per date; index i of each list belongs to
     * dateLabels index i.
     */
    private List[] series;
    /**
     * Cumulative sums built by rebuildStacks: entry i holds, per date, the sum of the visible
     * series 0..i, so the highest visible series gives the full bar height.
     */
    private List[] stackedValues;
    private List dateLabels;
    /**
     * Per-date sum of all series regardless of visibility; its size fixes the x range used while
     * drawing.
     */
    private List totals;
    /**
     * Holds the integers 0..n-1 for n date labels; only its size is used to place bars and ticks.
     */
    private List xIndices;
    /**
     * Holds a single rectangle: getStart and getEnd are the left and right x, getValue is the top
     * y and getIndex is the bottom (baseline) y, matching the order drawRect takes them.
     */
    private ChartUtils.ValueBuffer plotArea;
    private Paint[] seriesPaints;
    private Paint gridPaint;
    private Paint textPaint;
    private Paint smallTextPaint;
    private Paint dashedPaint;
    private boolean[] seriesVisible;
    private int seriesCount = 0;
    /**
     * NaN means no value seen yet; setData only moves minValue down and maxValue up and never
     * resets them, so repeated calls keep the extremes of all data given so far.
     */
    private double minValue = (0.0D / 0.0);
    private double maxValue = (0.0D / 0.0);
    private boolean stacked = true;
    private float barScale = 1.0F;
    private int tickCount = 3;
    private int labelAlignment = 0;
    /**
     * Mode 3 draws horizontal date labels under the bars; any other value draws them vertically
     * along a path.
     */
    private int layoutMode = 4;
    /**
     * When true, the highest-index visible series gets its stacked value written above each bar.
     */
    private boolean labelFirstSeries = false;
    /**
     * Copy of the bounds used for the last layout; setBounds compares against it to decide whether
     * updateLayout must run again.
     */
    private Rect cachedBounds;
    private boolean boundsChanged;
    private boolean dataDirty;
    /**
     * Index of the tapped date, or -1 for none; written by the touch handler and the dismiss
     * listener, read when drawing the marker line.
     */
    private int selectedIndex = -1;
    /**
     * 10 density-independent pixels times the app scale factor; spacing between the plot area and
     * its labels.
     */
    private int labelOffset = (int) (10.0F * AppJumpUtil.density * AppJumpUtil.getScaleFactor());
    /**
     * Each id is both turned into a series fill paint and handed to the tooltip as that series'
     * colour.
     */
    private int[] seriesIds;
    private String[] legendNames;
    private ChartUtils.LinearScale xScale;
    private ChartUtils.LinearScale[] yScales;
    private PopupWindow tooltipPopup;
    private TurnoverChartTooltipsView tooltipsView;
    private View anchorView;
    private boolean isQuoteTurnover = true;

    public TurnoverChartDrawable(int[] seriesIds, View view, boolean isQuoteTurnover) {
        this.anchorView = view;
        this.isQuoteTurnover = isQuoteTurnover;
        // Without a view there is no popup or touch handling, so the chart only displays.
        if (view != null) {
            this.tooltipPopup = new PopupWindow();
            this.tooltipsView = (TurnoverChartTooltipsView) LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_turnover_tooltips_pop, null);
            this.tooltipsView.setQuoteTurnover(isQuoteTurnover);
            this.tooltipPopup.setContentView(tooltipsView);
            this.tooltipPopup.setBackgroundDrawable(new BitmapDrawable());
            this.tooltipPopup.setOutsideTouchable(true);
            // However the popup closes, the selection is cleared and the view redrawn, which
            // removes the marker line.
            this.tooltipPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    selectedIndex = -1;
                    view.invalidate();
                }
            });
            view.setOnTouchListener(new TouchHandler());
        }
        if (isQuoteTurnover) {
            layoutMode = 3;
            labelAlignment = 1;
            tickCount = 3;
            // Exactly three names; onTouch labels series i with name i.
            legendNames = new String[]{AppJumpUtil.getResString(StringRes2.com_talrotia_trans_turnover_buy), AppJumpUtil.getResString(StringRes2.com_talrotia_trans_turnover_sell), AppJumpUtil.getResString(StringRes2.com_talrotia_trans_turnover_others)};
            labelFirstSeries = false;
        } else {
            layoutMode = 4;
            labelAlignment = 1;
            legendNames = new String[]{AppJumpUtil.getResString(StringRes2.com_talrotia_market_turnover_chart_warrant), AppJumpUtil.getResString(StringRes2.com_talrotia_market_turnover_chart_cbbc), AppJumpUtil.getResString(StringRes2.com_talrotia_market_turnover_chart_stock)};
            labelFirstSeries = true;
        }
        // With no ids nothing else is created: paints, plot area and scales stay null.
        if (seriesIds == null)
            return;
        this.seriesIds = seriesIds;
        this.seriesCount = seriesIds.length;
        seriesVisible = new boolean[seriesCount];
        stackedValues = new List[seriesCount];
        seriesPaints = new Paint[seriesCount];
        for (int i = 0; i < seriesCount; i++) {
            seriesPaints[i] = ChartUtils.createColorPaint(seriesIds[i], false);
            seriesVisible[i] = true;
        }
        // initPaints reads isQuoteTurnover, so it has to run after that field is set above.
        initPaints();
        plotArea = new ChartUtils.ValueBuffer(1);
        plotArea.setSize(1);
        xScale = new ChartUtils.LinearScale();
        yScales = new ChartUtils.LinearScale[1];
        yScales[0] = new ChartUtils.LinearScale();
    }

    private void updateYDomain(Canvas canvas, int[] xRange) {
        // Both ends start as NaN, meaning empty; computeRange receives each stack over the x range
        // to fill them.
        double[] yDomain = new double[]{(0.0D / 0.0), (0.0D / 0.0)};
        if (stacked) {
            if (stackedValues != null) {
                for (int i = 0; i < stackedValues.length; ++i) {
                    ChartUtils.computeRange(xRange[0], xRange[1], stackedValues[i], yDomain);
                }
            }

            // In stacked mode the lower end is pinned at 0 whatever the data.
            yDomain[0] = 0;
            if (!Double.isNaN(yDomain[1])) {
                // leave headroom above the highest stack
                yDomain[1] = StringUtil.divide2(StringUtil.multiply2(yDomain[1], 8.0), 7.0);
            }
        } else {
            // Unstacked mode uses the largest running sum recorded by setData instead of the
            // visible stacks.
            yDomain[0] = 0.0D;
            yDomain[1] = maxValue;
        }

        yScales[0].setDomain(yDomain[0], yDomain[1]);
    }

    private void drawGridAndLabels(Canvas canvas, int[] xRange) {
        int i;
        // Outline of the plot rectangle in the grid colour.
        for (i = 0; i < plotArea.getSize(); ++i) {
            canvas.drawRect(plotArea.getStart(i), plotArea.getValue(i), plotArea.getEnd(i), plotArea.getIndex(i), gridPaint);
        }
        // Axis labels are drawn only when at least one series is visible; otherwise just the
        // outline appears.
        boolean visable = false;
        if (seriesVisible != null && xIndices != null && xIndices.size() >= 0) {
            boolean[] flags = seriesVisible;
            int count = flags.length;

            for (int j = 0; j < count; ++j) {
                boolean b = flags[j];
                if (b) {
                    visable = true;
                    break;
                }
            }
        }
        if (!visable) return;
        // Height of a sample digit string, used to shift label baselines.
        int textHeight = ChartUtils.getTextHeight(textPaint, "12");
        plotArea.getIndex(0);
        if (xIndices != null && xIndices.size() > 0) {
            float barStep = 0;
            if (!isQuoteTurnover) {
                // barStep is one slot width minus a pixel; subtracting half of it from each bar
                // centre puts a short tick on every slot boundary, so n bars get n+1 ticks.
                barStep = Math.max(0.0F, xScale.scaleValue(Integer.valueOf(1)) - xScale.scaleValue(Integer.valueOf(0)) - 1.0F);
                for (i = 0; i <= xIndices.size(); ++i) {
                    float x = xScale.scaleValue(i) - barStep / 2.0F;
                    canvas.drawLine(x, plotArea.getIndex(0), x, plotArea.getIndex(0) + labelOffset / 2, gridPaint);
                }
            }
            if (xRange != null) {
                // Spreads tickCount ticks evenly between the pixels of the first and last index,
                // dividing the span by tickCount - 1; with 3 ticks over indices 0..3 the middle
                // tick lands halfway along the span.
                float step = 1.0F * Math.abs((xScale.scaleValue(Integer.valueOf(xRange[0])) - xScale.scaleValue(Integer.valueOf(xRange[1]))) / (tickCount - 1));
                for (i = 0; i < tickCount; ++i) {
                    float tx = xScale.scaleValue(0) + step * i;
                    // Each tick pixel maps back to the nearest data index, clamped to 0..n-1; a
                    // halfway tick at 1.5 rounds to 2, and the label is centred on that bar rather
                    // than on the tick pixel.
                    int dataIndex = (int) Math.round(xScale.inverse(tx).doubleValue());
                    dataIndex = Math.max(0, dataIndex);
                    dataIndex = Math.min(dataIndex, xIndices.size() - 1);
                    float bartCenter = xScale.scaleValue(dataIndex);
                    String label = null;
                    if (dateLabels != null) {
                        label = (String) dateLabels.get(dataIndex);
                    }
                    if (!TextUtils.isEmpty(label)) {
                        // Only the first five characters of a date label are shown.
                        label = label.substring(0, 5);
                    }

                    int labelWidth = ChartUtils.getTextWidth(textPaint, label);
                    if (!TextUtils.isEmpty(label)) {
                        // Horizontal label centred under the bar, with a short tick below the
                        // baseline in quote mode.
                        if (layoutMode == 3) {
                            canvas.drawText(label, bartCenter - labelWidth / 2, plotArea.getIndex(0) + labelOffset + textHeight, textPaint);
                            if (isQuoteTurnover) {
                                canvas.drawLine(bartCenter, plotArea.getIndex(0), bartCenter, plotArea.getIndex(0) + labelOffset / 2, gridPaint);
                            }
                        } else {
                            // vertical label drawn along a path
                            bartCenter += textHeight / 2;
                            // The path runs upward from the baseline plus the label width to the
                            // baseline, so the text reads bottom to top; the half-height shift
                            // centres the turned glyphs on the bar.
                            Path path = new Path();
                            path.moveTo(bartCenter, plotArea.getIndex(0) + labelOffset + labelWidth);
                            path.lineTo(bartCenter, plotArea.getIndex(0) + labelOffset);
                            path.close();
                            canvas.drawTextOnPath(label, path, 0, 0, textPaint);
                        }
                    }
                }
            }
        }
        // Vertical midpoint of the plot, used for the middle dashed line.
        float c = plotArea.getValue(0) + Math.abs((plotArea.getValue(0) - plotArea.getIndex(0))) / 2;
        canvas.drawLine(plotArea.getStart(0), c, plotArea.getEnd(0), c, dashedPaint);
        ChartUtils.LinearScale yScale = yScales[0];
        // The three gridlines at top, middle and baseline are labelled with the domain max, half
        // the span and the min; with the min pinned at 0, a max of 80 gives 80, 40 and 0.
        float[] ys = new float[]{plotArea.getValue(0), c, plotArea.getIndex(0)};
        double[] domain = yScale.getDomain();
        double val1 = (domain[1] - domain[0]) / 2;
        Double[] v = new Double[]{domain[1], val1, domain[0]};

        for (i = 0; i < 3; ++i) {
            float y = ys[i];
            canvas.drawLine(plotArea.getStart(0), y, plotArea.getEnd(0), y, dashedPaint);
            Double value = v[i];
            String label = null;
            if (isQuoteTurnover) {
                label = StringUtil.formatEnUnits(value, 2, false);
            } else {
                label = StringUtil.formatEnUnits(value, 2, false);
            }
            int labelWidth = plotArea.getEnd(0) + labelOffset;
            // The top label drops a full text height below its line, the middle one half, and the
            // bottom label sits on its line, keeping all three within the plot height.
            float index = y + (i == 0 ? textHeight : (i == 2 ? 0 : textHeight / 2));
            // Alignment 0 puts labels left of the plot, right-aligned by measuring the label plus
            // one extra character; otherwise they sit right of the plot after a short dashed tick.
            if (labelAlignment == 0) {
                float dx = ChartUtils.getTextWidth(textPaint, label + "0");
                labelWidth = (int) (plotArea.getStart(0) - dx - 2);
            } else {
                canvas.drawLine(plotArea.getEnd(0), y, plotArea.getEnd(0) + labelOffset - labelOffset / 2, y, dashedPaint);
            }

            canvas.drawText(label, labelWidth, index, textPaint);
        }
    }

    /**
     * Draws one series' stacked values as bars on the shared baseline, sized by yScales[0], and
     * optionally writes each value above its bar.
     */
    private void drawBarsWithLabels(Canvas canvas, ChartUtils.LinearScale xScale, List xIndices, ChartUtils.LinearScale yScale, List data, int[] xRange, boolean isLabel, Paint paint) {
        if (data != null) {
            int baselineY = plotArea.getIndex(0);
            // With barScale at 1 every point is drawn; a smaller barScale both limits how many
            // points are drawn and shrinks bar heights by the same factor.
            for (int i = 0; i < data.size() * barScale; ++i) {
                float x = xScale.scaleValue(i);
                float gap = baselineY - yScales[0].scaleValue((Number) data.get(i));
                float bestH = baselineY - (gap) * barScale;
                // The half-width is 20% of a slot minus one pixel, so each bar spans about 40% of
                // its slot; a 50px slot gives 49 * 0.2 = 9.8px on each side.
                float barWidth = Math.max(0.0F, xScale.scaleValue(Integer.valueOf(1)) - xScale.scaleValue(Integer.valueOf(0)) - 1.0F) * 0.2F;
                // A zero value draws no rectangle, but its label is still written when requested.
                if (((Number) data.get(i)).doubleValue() != 0) {
                    canvas.drawRect(x - barWidth, bestH, x + barWidth, baselineY, paint);
                }

                if (isLabel) {
                    // The label shows the stacked value without decimals, centred on the bar and
                    // raised half a labelOffset above its top.
                    String text = StringUtil.formatEnUnits((Number) data.get(i), 0, false);
                    int textWidth = ChartUtils.getTextWidth(smallTextPaint, text);
                    float labelX = x - textWidth / 2;
                    canvas.drawText(text, labelX, bestH - labelOffset / 2, smallTextPaint);
                }
            }

        }
    }

    private void drawSeriesBars(Canvas canvas, int[] xRange) {
        if (stackedValues != null) {
            int order;
            boolean yLabel;
            // A vertical marker in the text colour spans the full plot height at the tapped date.
            if (selectedIndex != -1) {
                float selectedX = xScale.scaleValue(selectedIndex);
                canvas.drawLine(selectedX, plotArea.getValue(0), selectedX, plotArea.getIndex(0), textPaint);
            }
            order = 0;
            // only the topmost visible series gets value labels
            for (int i = seriesCount - 1; i >= 0; --i) {
                // Going from the highest index down draws the tallest cumulative bar first; each
                // lower series then paints over its own part, so with non-negative values every
                // band keeps its own colour.
                if (seriesVisible[i]) {
                    yLabel = false;
                    // order becomes 1 after the first visible series, so at most one series is
                    // labelled, and only when labelFirstSeries is set.
                    if (labelFirstSeries && order == 0) {
                        order = 1;
                        yLabel = true;
                    }
                    drawBarsWithLabels(canvas, xScale, xIndices, yScales[0], stackedValues[i], xRange, yLabel, seriesPaints[i]);
                }
            }
        }
    }

    private void initPaints() {
        int gridColor = AppJumpUtil.getColorCompat(ColorRes.com_talrotia_index_inner_grid);
        int xyColor = AppJumpUtil.getColorCompat(ColorRes.com_talrotia_index_inner_grid);
        AppJumpUtil.getColorCompat(ColorRes.com_talrotia_txt01);
        int xyValueColor = AppJumpUtil.getColorCompat(ColorRes.com_talrotia_market_trans_xy_value_txt);
        // In quote mode the colours come from the current activity's theme attributes instead of
        // colour resources; an attribute that is not defined yields -1.
        if (isQuoteTurnover) {
            TypedArray typedArray = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_index_inner_grid, AttrRes.com_talrotia_index_inner_grid, AttrRes.com_talrotia_txt01, AttrRes.com_talrotia_market_trans_xy_value_txt});
            gridColor = typedArray.getColor(0, -1);
            xyColor = typedArray.getColor(1, -1);
            typedArray.getColor(2, -1);
            xyValueColor = typedArray.getColor(3, -1);
            typedArray.recycle();
        }
        // Dashes of 5px drawn and 2px skipped, starting 1px into the pattern.
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{5.0F, 2.0F}, 1.0F);
        dashedPaint = ChartUtils.createStrokePaint(xyColor, false, dashPathEffect, false);
        dashedPaint.setStrokeWidth(1.0F);
        // Axis text is 10 and value labels 9 density-independent units, each times the app scale
        // factor.
        textPaint = ChartUtils.createTextPaint(xyValueColor, true, AppJumpUtil.getScaleFactor() * 10.0F * AppJumpUtil.density);
        smallTextPaint = ChartUtils.createTextPaint(xyValueColor, true, AppJumpUtil.getScaleFactor() * 9.0F * AppJumpUtil.density);
        gridPaint = ChartUtils.createStrokePaint(gridColor, false, null, false);
    }

    private void rebuildStacks() {
        if (series != null && series.length != 0) {
            // xIndices follows dateLabels, not the series lengths; with no labels it stays empty.
            xIndices = new ArrayList();
            if (dateLabels != null) {
                for (int i = 0; i < dateLabels.size(); ++i) {
                    xIndices.add(i);
                }
            }
            // The market chart labels every bar, so its tick count equals the number of dates.
            if (!isQuoteTurnover) {
                tickCount = xIndices.size();
            }
            // Only three stack lists exist, so seriesCount must not exceed three.
            List[] stacks = new List[]{new ArrayList(), new ArrayList(), new ArrayList()};

            // each series is stacked on top of the visible series below it
            for (int i = 0; i < seriesCount; ++i) {
                for (int point = 0; point < series[i].size(); ++point) {
                    double sum = 0.0D;

                    // Values 2, 3 and 5 at one date give stacks 2, 5 and 10; with series 1 hidden
                    // they become 2, 2 and 7. Entries are cast to Double, so each must be a
                    // non-null Double.
                    for (int lower = i; lower >= 0; --lower) {
                        if (seriesVisible[lower]) {
                            sum += (Double) series[lower].get(point);
                        }
                    }

                    stacks[i].add(sum);
                }
            }

            stackedValues = stacks;
            // A domain from -0.5 to n - 0.5 centres index i in slot i; four dates give -0.5..3.5.
            xScale.setDomain(-0.5D, xIndices.size() - 0.5D);
        }
    }

    private void updateLayout(Canvas canvas) {
        // The width of a sample eight-character number reserves room for the y-axis labels.
        int yLabelWidth = ChartUtils.getTextWidth(textPaint, "0000.000");
        // Mode 3 draws dates horizontally, so their height is reserved below the plot; other modes
        // draw them vertically, so their width is reserved.
        int xLabelWidth = layoutMode == 3 ? ChartUtils.getTextHeight(textPaint, "20/12") : ChartUtils.getTextWidth(textPaint, "20/12");
        // copyBounds returns a new Rect, so later setBounds calls compare against a value they
        // cannot change.
        cachedBounds = copyBounds();

        plotArea.setSize(1);

        // Alignment 0 reserves the full label width on the left and a third on the right;
        // otherwise the reverse, plus labelOffset for the tick on the right.
        if (labelAlignment == 0) {
            plotArea.setStart(cachedBounds.left + yLabelWidth);
            plotArea.setEnd(cachedBounds.right - yLabelWidth / 3 - 4);
        } else {
            plotArea.setStart(cachedBounds.left + yLabelWidth / 3 + 4);
            plotArea.setEnd(cachedBounds.right - yLabelWidth - labelOffset);
        }

        plotArea.setValue(0, cachedBounds.top + 2);
        // The baseline leaves room for the date labels, a 6px margin and labelOffset.
        plotArea.setIndex(0, cachedBounds.bottom - xLabelWidth - 6 - labelOffset);
        int valueIndexHeight = plotArea.getIndex(0) - plotArea.getValue(0);
        float minY;
        // The top of the y range sits a twentieth of the plot height below the plot top, for
        // example 10px on a 200px plot.
        minY = plotArea.getValue(0) + valueIndexHeight / 20.0F;
        if (labelFirstSeries) {
            // room for the value labels above the bars
            minY = minY + ChartUtils.getTextHeight(smallTextPaint, "1B") + labelOffset / 2;
        }
        // The range runs from the baseline pixel to the top pixel, so larger values are drawn
        // higher.
        yScales[0].setRange(plotArea.getIndex(0), minY);
        xScale.setRange(plotArea.getStart(0), plotArea.getEnd(0));

    }

    /**
     * Stores the dates and series and records per-date totals and value extremes; drawing picks up
     * the change through dataDirty.
     */
    public void setData(List dateLabels, List[] series) {
        this.dateLabels = dateLabels;
        this.series = series;
        if (this.series != null) {
            List totals = new ArrayList();
            int i;
            int j;
            // Series 0 sets the number of dates; every series up to seriesCount must hold at least
            // that many Double values.
            if (this.series[0] != null) {
                for (i = 0; i < this.series[0].size(); ++i) {
                    double sum = 0.0D;

                    for (j = 0; j < seriesCount; ++j) {
                        // minValue follows the smallest single value and maxValue the largest
                        // running sum: values 2, -1 and 5 at one date give running sums 2, 1 and
                        // 6, so min becomes -1 and max 6.
                        double value = Double.valueOf((Double) this.series[j].get(i)).doubleValue();
                        sum += value;
                        if (Double.isNaN(minValue) || minValue > value) {
                            minValue = value;
                        }

                        if (Double.isNaN(maxValue) || maxValue < sum) {
                            maxValue = sum;
                        }
                    }

                    totals.add(sum);
                }
            }

            this.totals = totals;
        }

        // Set even when series is null, so the next draw rebuilds the stacks from whatever is
        // stored.
        dataDirty = true;
    }

    /**
     * The array is stored as given and needs one flag per series; a null array leaves the dirty
     * flag unchanged.
     */
    public void setSeriesVisible(boolean[] visible) {
        seriesVisible = visible;
        if (seriesVisible != null) {
            dataDirty = true;
        }
    }

    /**
     * Refreshes an open tooltip only if it still shows the given date, reusing the selection made
     * by the touch handler.
     */
    public void updateTooltip(String date) {
        if (tooltipPopup != null && tooltipPopup.isShowing() && selectedIndex >= 0 && dateLabels != null && dateLabels.size() > selectedIndex) {
            if (((String) dateLabels.get(selectedIndex)).equals(date) && tooltipsView != null) {
                List values = new ArrayList();
                if (seriesVisible != null) {
                    for (int i = 0; i < seriesVisible.length; i++) {
                        if (seriesVisible[i]) {
                            // Raw series values with one decimal, in series order, reversed for
                            // market turnover to match the order onTouch uses.
                            values.add(StringUtil.formatEnUnits((Number) series[i].get(selectedIndex), 1, false));
                        }
                    }
                }
                if (!isQuoteTurnover)
                    Collections.reverse(values);
                tooltipsView.setValues(values);
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        this.drawContent(canvas);
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    public void hideTooltip() {
        if (tooltipPopup != null && tooltipPopup.isShowing()) {
            tooltipPopup.dismiss();
        }
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // Comparing with the bounds of the last layout means a resize to the same rect skips
        // relayout; until the first layout cachedBounds is null, so every call sets the flag.
        this.boundsChanged = !this.getBounds().equals(cachedBounds);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    protected void drawContent(Canvas canvas) {
        // Layout must come first because the empty-bounds check below reads cachedBounds, which
        // updateLayout fills.
        if (this.boundsChanged) {
            this.updateLayout(canvas);
        }

        if (cachedBounds.width() <= 0 || cachedBounds.height() <= 0) {
            return;
        }

        // Stacks are rebuilt lazily, once per data or visibility change.
        if (this.dataDirty) {
            this.rebuildStacks();
            this.dataDirty = false;
        }

        double[] domain = xScale.getDomain();
        // The default x range pads the domain; when totals exist it becomes 0..n-1.
        int[] xRange = new int[]{(int) (domain[0] - 1.0D), (int) (domain[1] + 1.5D)};
        if (totals != null) {
            xRange[0] = 0;
            xRange[1] = totals.size() - 1;
        }
        // The y domain is fitted over the x range clamped to the rounded domain: for four dates
        // -0.5..3.5 rounds to 0..4, clamped to 0..3.
        updateYDomain(canvas, new int[]{Math.max(xRange[0], (int) Math.round(domain[0])), Math.min(xRange[1], (int) Math.round(domain[1]))});
        drawGridAndLabels(canvas, xRange);
        // Bars are drawn after the grid so they cover its lines.
        drawSeriesBars(canvas, xRange);
    }

    private class TouchHandler implements View.OnTouchListener {
        /**
         * Position of the last single-finger press, used to place the popup and to detect a drag.
         */
        float downX;
        float downY;

        private TouchHandler() {
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // With no dates the handler returns false, so the view handles touches as usual.
            if (xIndices != null && xIndices.size() != 0) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Each new press first closes an open tooltip, which also clears the selection
                    // through the dismiss listener.
                    if (tooltipPopup != null && tooltipPopup.isShowing()) {
                        tooltipPopup.dismiss();
                    }
                    if (event.getPointerCount() == 1) {
                        this.downX = event.getX();
                        this.downY = event.getY();
                        // Only presses strictly inside the plot rectangle select a bar.
                        if (this.downX > plotArea.getStart(0) && this.downX < plotArea.getEnd(0) && this.downY > plotArea.getValue(0) && this.downY < plotArea.getIndex(0)) {
                            double x = xScale.inverse(this.downX).doubleValue();
                            double[] domain = xScale.getDomain();
                            int lastIndex = xIndices.size() - 1;
                            // The chosen index is the nearest data index to the touched pixel,
                            // raised to at least ceil of the domain min and zero, then capped at
                            // the last index; with domain -0.5..3.5, a touch mapping to 2.4 picks
                            // 2 and one at 3.5 picks 3.
                            int touchedIndex = (int) Math.ceil(domain[0]);
                            touchedIndex = Math.max(touchedIndex, 0);
                            touchedIndex = Math.max(touchedIndex, Double.valueOf(Math.round(x)).intValue());
                            selectedIndex = Math.min(lastIndex, touchedIndex);

                            if (seriesVisible != null) {
                                // The popup opens only if some visible series has a non-zero
                                // stacked value at that date; otherwise the selection is cleared.
                                boolean showPopup = false;
                                List list = new ArrayList();
                                List<String> values = new ArrayList<>();
                                List<Integer> colors = new ArrayList<>();
                                for (int i = 0; i < seriesVisible.length; i++) {
                                    if (seriesVisible[i]) {
                                        if (((Number) stackedValues[i].get(selectedIndex)).doubleValue() != 0) {
                                            showPopup = true;
                                        }
                                        list.add(legendNames[i]);
                                        values.add(StringUtil.formatEnUnits((Number) series[i].get(selectedIndex), 1, false));
                                        colors.add(seriesIds[i]);
                                    }
                                }
                                // For market turnover the rows are reversed, so the highest series
                                // index, the top of the stack, is listed first.
                                if (!isQuoteTurnover) {
                                    Collections.reverse(list);
                                    Collections.reverse(values);
                                    Collections.reverse(colors);
                                }
                                if (list.size() > 0 && tooltipsView != null) {
                                    String label = ((String) dateLabels.get(touchedIndex)).substring(0, 5);
                                    tooltipsView.setData(label, list, values, colors);
                                    int width = (int) (AppJumpUtil.getScaleFactor() * 130.0F * AppJumpUtil.density);
                                    // The height allows one text line per row plus 4.5 extra
                                    // lines.
                                    int height = (int) (ChartUtils.getTextHeight(textPaint, "000我") * (list.size() + 4.5));
                                    tooltipPopup.setWidth(width);
                                    tooltipPopup.setHeight(height);
                                }
                                if (showPopup) {
                                    // showAsDropDown offsets from the anchor's bottom-left corner,
                                    // so subtracting the bounds bottom from the touch y puts the
                                    // popup at the touch point when the drawable fills the view.
                                    tooltipPopup.showAsDropDown(anchorView, (int) this.downX, (int) (this.downY - cachedBounds.bottom));
                                    anchorView.invalidate();
                                } else {
                                    selectedIndex = -1;
                                }
                            }
                        }
                    }
                    return true;
                } else if (MotionEvent.ACTION_MOVE == event.getAction()) {
                    // Dragging more than 20px from the press point on either axis closes the
                    // tooltip; smaller moves leave it open.
                    if ((Math.abs(event.getX() - this.downX) > 20.0F || Math.abs(event.getY() - this.downY) > 20.0F) && tooltipPopup != null && tooltipPopup.isShowing()) {
                        tooltipPopup.dismiss();
                    }
                } else if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
                    // Lifting the finger keeps the tooltip open; only a cancel closes it.
                    if (MotionEvent.ACTION_CANCEL == event.getAction() && tooltipPopup != null && tooltipPopup.isShowing()) {
                        tooltipPopup.dismiss();
                    }
                }

                // All events are consumed while data exists, so the view keeps receiving the move
                // and up events that follow a press.
                return true;
            } else {
                return false;
            }
        }
    }
}
