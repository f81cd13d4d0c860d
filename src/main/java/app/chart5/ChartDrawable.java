/*
 * Draws an intraday line chart with a gradient fill: hour columns across the trading sessions,
 * four labelled horizontal price levels on the right, the series, and an optional horizontal
 * marker line. setRange builds the mapping from time to x position out of session open and close
 * times. setData stores the series and marks it dirty. Each draw lays out the plot area if the
 * bounds changed, loads the data if it is dirty, fits the y scale to the data and the tick size,
 * then paints the grid, the series and the marker in that order. Colors come from theme attributes
 * of the current activity when the drawable is created.
 */
package app.chart5;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.StringUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import app.res.AttrRes;

import app.futures.watchlist.FutureUtil;

import app.marketdata.ChartConfig;
import app.marketdata.MarketDataCache;

import chart.indicator.ChartTimeUtil;
import chart.indicator.IndicatorData;

@SuppressWarnings("unchecked")
public class ChartDrawable extends Drawable {

    /**
     * Plot panel geometry, sized to one panel. As layoutPlot and drawGrid use it, getValue(i) is
     * the top edge of panel i, getIndex(i) the bottom edge, and getStart/getEnd the left and right
     * edges.
     */
    public ChartUtils.ValueBuffer plotArea;
    public ChartUtils.LinearScale xScale;
    public ChartUtils.LinearScale[] yScales;
    private Paint bodyPaint;
    private Paint linePaint; // 绘制折线
    private Paint gridPaint; // 网格虚线
    private Paint textPaint; // 坐标文本
    private Paint prevLinePaint;
    private Paint borderPaint;
    private GradientDrawable fillDrawable;

    private ChartConfig range;
    private boolean dirty;
    private IndicatorData dataSource;
    /**
     * Maps an HHMM time to a position along the trading sessions. loadData and drawGrid both go
     * through it, so data points and hour columns line up.
     */
    private ChartUtils.TimeSegments indexScale;
    private DecimalFormat priceFormat;
    private List gridLevels;
    private List pointList;
    private List values;
    /**
     * Price step used to round the y axis. Null means not yet known, and computeYRange then falls
     * back to MarketDataCache.getLowestRatio().
     */
    private Double tickStep = null;
    /**
     * Horizontal reference value. NaN means no marker line is drawn and the y range is not
     * stretched to include it.
     */
    private double markerValue = Double.NaN;
    private String symbolType;
    boolean boundsChanged;
    Rect bounds;
    private String lastLabel;
    /**
     * Four price values at the grid lines, from bottom to top; computeYRange fills them and
     * drawGrid reads them.
     */
    double[] gridValues = new double[4];

    /**
     * Constructs a new instance.
     */
    public ChartDrawable() {
        plotArea = new ChartUtils.ValueBuffer(1);
        plotArea.setSize(1);
        xScale = new ChartUtils.LinearScale(); // x 坐标轴
        yScales = new ChartUtils.LinearScale[]{new ChartUtils.LinearScale()}; // y 坐标轴
        initPaints(); // 初始化 画笔和填充
        indexScale = new ChartUtils.TimeSegments();
        priceFormat = new DecimalFormat("0.000");
        // indexScale has to exist before this call, because setRange configures it. A null config
        // gives the default sessions 930–1200 and 1300–1600.
        setRange(null);
        pointList = new ArrayList(75);
    }

    /**
     * 计算当前 值 显示 区域 左右 比率值
     *
     * @param indexes 当前 index 数组
     */
    private void computeYRange(final Canvas canvas, final int[] indexes) {
        // Fits the y domain to the values between the two indexes so that the four grid lines land
        // on readable values; the result goes into yScales[0] and gridValues.
        final double[] range = ChartUtils.computeRange(indexes[0], indexes[1], values, null);// 数据范围
        final double y;
        // US symbols split an unrounded span into three; all other symbols snap the axis to
        // multiples of tickStep.
        if (ChartTimeUtil.isUsStock(symbolType)) {
            // us stocks
            if (!Double.isNaN(markerValue)) {
                ChartUtils.expandRange(range, markerValue);
            }
            // When ensureMinRange returns false, the span is padded: the bottom drops by a tenth
            // of the span and the top becomes bottom + 1.2 × span, e.g. [10, 20] becomes [9, 21].
            if (!ChartUtils.ensureMinRange(range, .001)) {
                final double value = range[1] - range[0];
                range[0] -= .1 * value;
                range[1] = range[0] + value * 1.2;
            }
            // Grid lines sit at 0, 1/3, 2/3 and 3/3 of this span.
            y = (range[1] - range[0]) / 3;
        } else if (Double.isNaN(range[0]) && Double.isNaN(range[1]) && Double.isNaN(markerValue)) {
            // Reached with no data and no marker: the axis falls back to 0 through 3 steps of the
            // lowest ratio, one step per grid gap.
            tickStep = MarketDataCache.getLowestRatio();
            range[0] = 0;
            range[1] = tickStep * 3;
            y = tickStep;
        } else {
            if (tickStep == null) {
                tickStep = MarketDataCache.getLowestRatio();
            }
            if (!Double.isNaN(markerValue)) {
                ChartUtils.expandRange(range, markerValue);
            }
            // Both ends snap outward to whole tick steps, then the steps are counted; the +.5
            // absorbs floating error. Example: tick 0.5 and range [10.2, 11.7] become [10.0, 12.0]
            // with size 4.
            range[0] = Math.floor(range[0] / tickStep) * tickStep;
            range[1] = Math.ceil(range[1] / tickStep) * tickStep;
            int size = (int) (((range[1] - range[0]) / tickStep) + .5);
            // A flat series gives size 0, so the bottom drops one step: [10.0, 10.0] becomes [9.5,
            // 10.0] with size 1, and the lines below widen it to [9.5, 11.0] with a grid gap of
            // 0.5.
            if (size == 0) {
                // fix min open price = max open price case
                range[0] -= tickStep;
                size = (int) (((range[1] - range[0]) / tickStep) + .5);
            } else {
                // A step count with remainder 1 after division by 3 lowers the bottom by one step.
                // Continuing the example, size 4 gives mod 1 and the bottom moves to 9.5.
                final int mod = (int) Math.ceil(size % 3d);
                if (mod == 0) {
                } else if (mod == 1) {
                    range[0] -= tickStep;
                } else {
                }
            }
            // Each grid gap is a whole number of steps, and the top is recomputed from the bottom
            // so the span is exactly three gaps. Size 4 gives 2 steps per gap, range [9.5, 12.5]
            // and grid values 9.5, 10.5, 11.5, 12.5.
            size = (int) Math.ceil(size / 3d);
            range[1] = range[0] + size * 3 * tickStep;
            y = size * tickStep;
        }
        yScales[0].setDomain(range[0], range[1]);
        gridValues[0] = range[0];
        gridValues[1] = range[0] + 1 * y;
        gridValues[2] = range[0] + 2 * y;
        gridValues[3] = range[0] + 3 * y;
    }

    /**
     * 画 网络矩阵图
     *
     * @param canvas the canvas
     */
    private void drawGrid(final Canvas canvas) {
        // baseline
        final int height = ChartUtils.getTextHeight(textPaint, "12");
        // Hour labels sit below the plot bottom, one text height plus two pixels down.
        final float paddingTop = plotArea.getIndex(0) + height + 2;// 文本底坐标
        // borders
        for (int i = 0; i < plotArea.getSize(); i++) {
            canvas.drawRect(plotArea.getStart(i), plotArea.getValue(i), plotArea.getEnd(i), plotArea.getIndex(i), borderPaint);
        }
        // columns ...
        for (int i = 0; i < gridLevels.size(); i++) {
            // gridLevels holds hours; multiplying by 100 turns an hour into the HHMM form that
            // indexScale expects, e.g. 10 becomes 1000.
            final int h = (int) gridLevels.get(i);
            final float dx = xScale.scaleValue(indexScale.positionOf(h * 100));
            for (int j = 0; j < plotArea.getSize(); j++) {
                canvas.drawLine(dx, plotArea.getValue(j), dx, plotArea.getIndex(j), gridPaint);
            }
            final String tick = String.valueOf(h);
            // Each label is centred on its column but clamped so it never starts left of x = 0.
            canvas.drawText(tick, Math.max(0, dx - ChartUtils.getTextWidth(textPaint, tick) / 2), paddingTop, textPaint);
        }
        final ChartUtils.LinearScale v = yScales[0];
        final float[] vRange = v.getRange();// 记录值范围
        final double[] vDomain = v.getDomain();
        // vRange[0] is the bottom pixel and vRange[1] the top, so stepping up by a third of the
        // height gives lines at the bottom, 1/3, 2/3 and the top, matching gridValues[0..3].
        final float y = (vRange[0] - vRange[1]) / 3;
        for (int i = 0; i < 4; i++) {
            final float y2 = vRange[0] - i * y;
            canvas.drawLine(plotArea.getStart(0), y2, plotArea.getEnd(0), y2, gridPaint);
            // A missing grid value is printed as 0 rather than NaN.
            if (Double.isNaN(gridValues[i])) {
                gridValues[i] = 0;
            }
            final double va = gridValues[i];
            // Values above 100000 are printed without decimals and others with three. Each label
            // sits right of the plot, centred on its line but never lower than the plot bottom.
            canvas.drawText(va > 100000 ? StringUtil.formatFixed(va, 0) : priceFormat.format(va), plotArea.getEnd(0) + 2, Math.min(plotArea.getIndex(0), y2 + height / 2),
                textPaint);
        }
    }

    /**
     * markerValue.
     *
     * @param canvas
     */
    private void drawMarker(final Canvas canvas) {
        // The marker is drawn last, over the series, across the full plot width.
        if (!Double.isNaN(markerValue)) {
            float dy = yScales[0].scaleValue(markerValue);
            canvas.drawLine(plotArea.getStart(0), dy, plotArea.getEnd(0), dy, prevLinePaint);
        }
    }

    /**
     * 画 分时图
     *
     * @param canvas the canvas
     * @param indexes the indexes
     */
    private void drawSeries(final Canvas canvas, final int[] indexes) {
        // Nothing is drawn until loadData has produced values. The gradient covers the whole
        // panel, and drawFill takes x positions from pointList and y values from values.
        if (values != null) {
            int vStart = plotArea.getIndex(0);
            fillDrawable.setBounds(plotArea.getStart(0), plotArea.getValue(0), plotArea.getEnd(0), plotArea.getIndex(0));
            ChartUtils.drawFill(canvas, xScale, pointList, yScales[0], values, indexes, linePaint, fillDrawable, vStart);
        }
    }

    /**
     * 加载数据记录 index 位置，记录最后一个值 和 它的 tickSize
     */
    private void loadData() {
        // Every cached result is cleared first, so a null or empty data source leaves no series
        // and a null tickStep.
        pointList.clear();
        values = null;
        lastLabel = null;
        tickStep = null;
        if ((dataSource != null) && (dataSource.getTimeCount() > 0)) {
            List times = dataSource.getTimes();
            int size = dataSource.getTimeCount();
            String time;
            for (int i = 0; i < size; i++) {
                time = (String) times.get(i);
                // Only the last four characters of each time string are used, parsed as an HHMM
                // integer; a shorter string or non-digits there throw.
                time = time.substring(time.length() - 4);
                pointList.add(indexScale.positionOf(Integer.parseInt(time)));
            }
            // The plotted y series is the source's lows, indexed in step with pointList.
            values = dataSource.getLows();
        }
        if ((values != null) && (values.size() > 0)) {
            // The last value, taken as text, selects the tick size that computeYRange rounds the
            // axis to.
            Object obj = values.get(values.size() - 1);
            lastLabel = String.valueOf(obj);
            tickStep = MarketDataCache.getTickSize(symbolType, lastLabel);
        }
    }

    /**
     * 设置 主要内容绘制区域 坐标轴范围
     *
     * @param canvas the canvas
     */
    private void layoutPlot(final Canvas canvas) {
        // This copy of the bounds is kept so that setBounds can tell whether a later call changed
        // anything.
        bounds = copyBounds();
        plotArea.setSize(1);
        plotArea.setStart(bounds.left + 4);
        // The right margin reserves the width of a sample price label for the y-axis text drawn
        // beside the plot; the bottom reserves one text line plus 6 pixels for the hour labels.
        plotArea.setEnd(bounds.right - ChartUtils.getTextWidth(textPaint, "0000.000"));
        plotArea.setValue(0, bounds.top + 4);
        plotArea.setIndex(0, bounds.bottom - ChartUtils.getTextHeight(textPaint, "12") - 6);
        final int h0 = plotArea.getIndex(0) - plotArea.getValue(0);
        // The range is inset by a twentieth of the plot height at both ends so extreme values stay
        // off the border. For a 200-pixel plot the domain maps to bottom−10 through top+10,
        // reversed because screen y grows downward.
        yScales[0].setRange(plotArea.getIndex(0) - h0 / 20f, plotArea.getValue(0) + h0 / 20f);
        xScale.setRange(plotArea.getStart(0), plotArea.getEnd(0));
    }

    protected void drawContent(final Canvas canvas) {
        // The order is fixed: layout, data load, y fit, then grid, series and marker.
        // computeYRange needs the loaded values, and drawGrid needs the fitted gridValues.
        if (boundsChanged) {
            layoutPlot(canvas);
        }
        // An empty bounds rectangle draws nothing, and the data stays dirty until a real draw
        // happens.
        if ((bounds.width() <= 0) || (bounds.height() <= 0)) {
            return;
        }
        if (dirty) {
            dirty = false;
            loadData();
        }
        final double[] domain = xScale.getDomain(); // the effective index ranges.
        // Starts from the visible x domain widened by one index on each side. When data is
        // present, the whole series 0..size−1 is drawn instead, while the y fit uses only the
        // values inside the rounded visible domain.
        int[] indexes = {(int) (domain[0] - 1), (int) (domain[1] + 1 + .5)};
        if (values != null) {
            indexes[0] = 0;
            indexes[1] = values.size() - 1;
        }
        computeYRange(canvas, new int[]{Math.max(indexes[0], (int) Math.round(domain[0])), Math.min(indexes[1], (int) Math.round(domain[1]))});
        drawGrid(canvas);
        // fill path
        drawSeries(canvas, indexes);
        drawMarker(canvas);
    }

    @Override
    public void draw(final Canvas canvas) {
        drawContent(canvas);
    }

    /**
     * 初始化 画笔和填充
     */
    public void initPaints() {
        // The order of this attribute array fixes the indexes read below: 0 body, 1 border, 2
        // line, 3 previous line, 4 grid, 5 text, 6 and 7 gradient start and end. A current
        // activity is required.
        TypedArray a = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_index_chart_body, AttrRes.com_talrotia_index_chart_border,
            AttrRes.com_talrotia_index_chart_line, AttrRes.com_talrotia_index_chart_prv_line, AttrRes.com_talrotia_index_inner_grid, AttrRes.com_talrotia_txt01,
            AttrRes.com_talrotia_mini_chart_start, AttrRes.com_talrotia_mini_chart_end});
        bodyPaint = ChartUtils.createColorPaint(a.getColor(0, Color.WHITE), false);
        linePaint = ChartUtils.createStrokePaint(a.getColor(2, Color.WHITE), true, null, false);
        linePaint.setStrokeWidth(4);
        gridPaint = ChartUtils.createStrokePaint(a.getColor(4, Color.WHITE), false, new DashPathEffect(new float[]{5, 2}, 1), false);
        gridPaint.setStrokeWidth(1);
        prevLinePaint = ChartUtils.createStrokePaint(a.getColor(3, Color.WHITE), true, null, false);
        prevLinePaint.setStrokeWidth(2);
        fillDrawable = ChartUtils.createGradient(new int[]{a.getColor(6, Color.WHITE), a.getColor(7, Color.WHITE)});
        fillDrawable.setAlpha(180);
        // Text size is 9 units, scaled by the app scale factor and the screen density.
        textPaint = ChartUtils.createTextPaint(a.getColor(5, Color.WHITE), true, 9 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
        borderPaint = ChartUtils.createStrokePaint(a.getColor(1, Color.WHITE), false, null, false);
        // The TypedArray is recycled only after all colors have been read.
        a.recycle();
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    public void setAlpha(final int alpha) {

    }

    /**
     * Sets the intraday data to draw; it is loaded on the next draw.
     *
     * @param data the series' times and values
     */
    public void setData(final IndicatorData data) {
        // Loading is deferred: the dirty flag makes the next draw call loadData.
        this.dataSource = data;
        this.dirty = true;
        invalidateSelf();
    }

    /**
     * 设置当前 x 轴坐标轴刻度
     *
     * @param range 显示范围数据对象
     */
    public void setRange(final ChartConfig range) {
        this.range = range;
        // Session times are HHMM integers; without a config the defaults 930–1200 and 1300–1600
        // apply.
        int sessionMorningStart = (range != null) ? FutureUtil.toIntOrMinusOne(range.getOpenTime()) : 930;
        int sessionMorningEnd = (range != null) ? FutureUtil.toIntOrMinusOne(range.getMorningCloseTime()) : 1200;
        int sessionAfternoonStart = (range != null) ? FutureUtil.toIntOrMinusOne(range.getAfternoonOpenTime()) : 1300;
        int sessionAfternoonEnd = (range != null) ? FutureUtil.toIntOrMinusOne(range.getCloseTime()) : 1600;
        indexScale.setRange(5, sessionMorningStart, sessionMorningEnd, sessionAfternoonStart, sessionAfternoonEnd);
        // When the morning close equals the afternoon open, the day is treated as one continuous
        // session for the hour columns.
        int[][] sessions = sessionMorningEnd == sessionAfternoonStart ? new int[][]{{sessionMorningStart, sessionAfternoonEnd}}
            : new int[][]{{sessionMorningStart, sessionMorningEnd}, {sessionAfternoonStart, sessionAfternoonEnd}};
        gridLevels = ChartUtils.TimeSegments.expandHours(sessions);
        // The x domain spans every position that indexScale defines, so the whole trading day fits
        // the plot width.
        xScale.setDomain(0, indexScale.total());
    }

    @Override
    public void setBounds(final int left, final int top, final int right, final int bottom) {
        super.setBounds(left, top, right, bottom);
        // The new bounds are compared with the copy saved at the last layout, so drawContent lays
        // out again only after a real change.
        boundsChanged = !getBounds().equals(bounds);
    }

    @Override
    public void setColorFilter(final ColorFilter cf) {

    }
}
