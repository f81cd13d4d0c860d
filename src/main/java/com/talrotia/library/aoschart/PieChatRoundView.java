/*
 * Draws a ring (donut) chart from a label-to-value map, with optional leader-line labels or
 * in-ring percentages, wrapped text in the hole and tap-to-pop slices. setDataMap sums the values
 * and computeAngles turns them into per-slice sweep angles, running cumulative angles and percent
 * strings. onMeasure sizes the ring from the view bounds and text metrics, and onDraw translates
 * the canvas to the center before drawPie builds one path per slice and collects LineLabelStruct
 * objects that drawLabels stacks per quadrant. The arrays sweepAngles, cumulativeAngles,
 * percentVals and isPop are indexed in the map's iteration order and must match the data size, so
 * setDataMap has to run before new data is drawn. TouchHandler maps a tap back to a slice through
 * getTouchAngle and getSliceIndex, toggles isPop and calls the click listener.
 */
package com.talrotia.library.aoschart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.utils.SettingHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.res.AttrRes;
import app.res.StyleableIds;

import app.chart5.ChartUtils;

public class PieChatRoundView extends View {
    /**
     * Smallest positive float; the full-circle tests in drawPie compare the sweep remainder
     * against it, so a sweep of exactly 360 (remainder 0) takes the addCircle path.
     */
    public static final float ANGLE_EPSILON = Float.intBitsToFloat(1); // 最小角度值
    private int minPercentShowData = 8;// 显示百分比的最小值,default 为 8
    /**
     * Raw map of String label to Double value; setDataMap replaces it with the caller's map
     * itself, and its size acts as the has-data test in onMeasure, drawPie and setDataMap.
     */
    private Map dataMap = new LinkedHashMap();
    /**
     * Only sizes the placeholder arrays built in the constructor; setDataMap resets it to the map
     * size.
     */
    private int dataCount = 10;// 数据数量

    /**
     * Text wrapped into the hole by wrapCenterText.
     */
    private String centerText;
    /**
     * Second center line, drawn in bold below the wrapped text whenever it is not blank.
     */
    private String centerText2;

    /**
     * Copied back into centerText2 by resetCenterText.
     */
    private String defaultCenterText2;
    private String defaultCenterText4;
    private int centerTextSize;
    private int centerTextSize2;

    private float centerX;//园中点坐标
    private float centerY;
    private float[] sweepAngles;//扇形的角度
    /**
     * Running sum of sweepAngles measured clockwise from startAngle; getSliceIndex searches it for
     * the first entry above the touch offset, and its last entry comes out at about 360 once data
     * is present.
     */
    private float[] cumulativeAngles;//扇形积累的角度
    private String[] percentVals;//扇形的百分比
    /**
     * Sum from the last setDataMap call; only a positive sum reaches computeAngles, which divides
     * by it.
     */
    private Double total = (double) 0;//总值
    /**
     * In Android canvas angles, 0 is 3 o'clock and angles grow clockwise because y points down, so
     * 270 puts the first slice's start at 12 o'clock; getSliceIndex subtracts it to get an offset
     * into cumulativeAngles.
     */
    float startAngle = 270;// the angle to start drawing the circle,default is -90° ,which means the top of the circle
    /**
     * One flag per slice in map order; a true entry makes drawPie shift that slice outward by
     * popLength along its middle angle.
     */
    boolean[] isPop;//需要突出显示的块
    //真实显示的半径是mOutsideRadius，我们现在需要的是一个比（显示半径/内部半径）的参数 例如默认分别为100 50, 则比率 0.5f;
    private float insideRadiusRatio = 0.7f;//内圆半径占比
    /**
     * Scales every slice's start and sweep in drawPie; only at exactly 1 are percentages and line
     * labels produced.
     */
    private float sliceScale = 1f;//绘制比例，等于1时绘制百分比和标签
    /**
     * Reads one text size attribute (default 9, unscaled) that seeds all four text sizes, takes
     * label colors from the current activity theme, fills default slice colors and prepares the
     * paints, then converts sizes to pixels and measures a sample label to reserve room for line
     * labels.
     */
    public PieChatRoundView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 从xml获取相关属性
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, StyleableIds.PieChatView);

        //获取文字大小
        int textSize = mTypedArray.getInteger(StyleableIds.PieChatView_pieChatViewTextSize, 9);
        percentTextSize = textSize;
        valueTextSize = textSize;
        centerTextSize = textSize + 2;
        centerTextSize2 = textSize + 2;
        mTypedArray.recycle();
        // Placeholder arrays sized by the initial dataCount, so drawPie and touch handling have
        // arrays before any data arrives.
        sweepAngles = new float[dataCount];
        cumulativeAngles = new float[dataCount];
        percentVals = new String[dataCount];
        isPop = new boolean[dataCount];
        // 显示文字域
        int[]                matarr    = QuoteHelper.getPieColors10();
        // Theme attributes come from AppJumpUtil.currentActivity rather than the passed context;
        // index 0 supplies both center colors, indexes 1 and 2 the label and percent colors, each
        // falling back to white.
        TypedArray typedArray     = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[] { AttrRes.com_talrotia_txt01 ,AttrRes.com_talrotia_piechart_labeltxt,AttrRes.com_talrotia_piechart_labelpercent});
        centerTextColor = typedArray.getColor(0, Color.WHITE);
        centerTextColor2 = typedArray.getColor(0, Color.WHITE);
        labelTextColor = typedArray.getColor(1, Color.WHITE);
        percentTextColor = typedArray.getColor(2, Color.WHITE);
        // needLineLabel is already true here because field initializers run before the constructor
        // body, so line colors start equal to the slice colors.
        for (int l : matarr) {
            dataColors.add(l);
            lineColors.add(needLineLabel?l:whiteColor);
        }
        typedArray.recycle();

        slicePaint = new Paint();
        valuePaint = new Paint();
        centerPaint = new Paint();
        percentPaint = new Paint();

        //饼图画笔
        slicePaint.setAntiAlias(true);
        slicePaint.setStyle(Paint.Style.FILL);
        //文字画笔
        valuePaint.setAntiAlias(true);
        valuePaint.setStyle(Paint.Style.FILL);
        valuePaint.setTextAlign(Paint.Align.CENTER);

        //百分比文字
        percentPaint.setAntiAlias(true);
        percentPaint.setStyle(Paint.Style.FILL);
        percentPaint.setTextAlign(Paint.Align.CENTER);
        percentPaint.setColor(Color.GRAY);
        //中间文字
        centerPaint.setAntiAlias(true);
        centerPaint.setStyle(Paint.Style.FILL);
        centerPaint.setTextAlign(Paint.Align.CENTER);

        //连线画笔
        linePaint = ChartUtils.createTextPaint(Color.RED,true,1);

        // Sizes are multiplied by density and the app scale factor; e.g. 9 at density 3 and factor
        // 1 becomes 27 px.
        percentTextSize = (int) (percentTextSize * AppJumpUtil.density * AppJumpUtil.getScaleFactor());
        valueTextSize = (int) (valueTextSize * AppJumpUtil.density * AppJumpUtil.getScaleFactor());
        centerTextSize = (int) (centerTextSize * AppJumpUtil.density * AppJumpUtil.getScaleFactor());
        centerTextSize2 = (int) (centerTextSize2 * AppJumpUtil.density * AppJumpUtil.getScaleFactor());

        // Provisional radius of 100 scaled units; onMeasure recomputes it from the real bounds.
        outsideRadius = 100 * AppJumpUtil.density * AppJumpUtil.getScaleFactor();
        insideRadius = outsideRadius / 2;
        percentPaint.setTextSize(percentTextSize);
        // Width and height of a sample label are the fixed reserve that measureWrapWidth and
        // onMeasure keep for text beside the ring.
        maxTextWidth = ChartUtils.getTextWidth(percentPaint, "特大户 89%");
        maxTextHeight = ChartUtils.getTextHeight(percentPaint, "特大户 89%");
        setOnTouchListener(new TouchHandler());
    }

    public PieChatRoundView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Lays out the leader-line labels collected by drawPie: splits them into quadrants by the sign
     * of endX and endY (endY < 0 is the upper half), sorts each so the outermost label comes
     * first, pulls out at most one label per side that sits near the horizontal axis, stacks upper
     * labels from the top edge down and lower ones from the bottom edge up, then fits each
     * pulled-out label between its side's two stacks.
     */
    private void drawLabels(List<LineLabelStruct> values, Canvas canvas) {
        List<LineLabelStruct> rightBottom = new ArrayList<>();
        List<LineLabelStruct> rightTop = new ArrayList<>();
        List<LineLabelStruct> leftBottom = new ArrayList<>();
        List<LineLabelStruct> leftTop = new ArrayList<>();
        float rightMaxTextWidth = 0;
        float leftMaxTextWidth = 0;
        for (int i = 0; i < values.size(); i++) {
            LineLabelStruct struct = values.get(i);
            if (struct.endX > 0) {
                // maxLabelWidth is the widest label any LineLabelStruct has measured, so every
                // side that has labels reserves that same width.
                rightMaxTextWidth = Math.max(rightMaxTextWidth, maxLabelWidth);
                if (struct.endY >= 0) {
                    rightBottom.add(struct);
                } else {
                    rightTop.add(struct);
                }
            } else {
                leftMaxTextWidth = Math.max(leftMaxTextWidth, maxLabelWidth);
                if (struct.endY >= 0) {
                    leftBottom.add(struct);
                } else {
                    leftTop.add(struct);
                }
            }
        }
        // Ascending endY puts the topmost upper label first and descending puts the lowest lower
        // label first; either way the last element of each list is the one nearest the center
        // line, which findClosestLabel relies on.
        Collections.sort(rightTop, ascendingComparator);
        Collections.sort(leftTop, ascendingComparator);
        Collections.sort(leftBottom, descendingComparator);
        Collections.sort(rightBottom, descendingComparator);
        //对于离中心线距离很小的label，中心化
        LineLabelStruct rightMid = findClosestLabel(rightBottom, rightTop);
        if (isNearCenter(rightMid)) {
            rightBottom.remove(rightMid);
            rightTop.remove(rightMid);
            rightMid.side = 0;
        }
        LineLabelStruct leftMid = findClosestLabel(leftBottom, leftTop);
        if (isNearCenter(leftMid)) {
            leftBottom.remove(leftMid);
            leftTop.remove(leftMid);
            leftMid.side = 0;
        }
        //label布局自上而下
        float rightTopLimitY = layoutLabelsTop(canvas, rightTop, -getHeight() / 2, rightMaxTextWidth);
        float rightBottomLimitY = layoutLabelsBottom(canvas, rightBottom, getHeight() / 2, rightMaxTextWidth);
        float leftTopLimitY = layoutLabelsTop(canvas, leftTop, -getHeight() / 2,leftMaxTextWidth);
        float leftBottomLimitY = layoutLabelsBottom(canvas, leftBottom, getHeight() / 2, leftMaxTextWidth);
        //top,bottom分别方向重置mid label位置
        drawAdjustedLabel(canvas, rightMid, rightTopLimitY, rightBottomLimitY, rightMaxTextWidth);
        drawAdjustedLabel(canvas, leftMid, leftTopLimitY, leftBottomLimitY, rightMaxTextWidth);
    }

    /**
     * Static accessors through which TouchHandler and LineLabelStruct read the outer view's
     * geometry.
     */
    static float getCenterX(PieChatRoundView view) {
        return view.centerX;
    }

    static float getCenterY(PieChatRoundView view) {
        return view.centerY;
    }

    static float getInsideRadius(PieChatRoundView view) {
        return view.insideRadius;
    }

    static float getOutsideRadius(PieChatRoundView view) {
        return view.outsideRadius;
    }

    static float getLabelRadiusRatio(PieChatRoundView view) {
        return view.labelRadiusRatio;
    }

    /**
     * Set by the constructor, setmOutsideRadius and every onMeasure pass; drawing, touch
     * hit-testing and label anchors all read the latest value.
     */
    private float outsideRadius;// the radius of the outside circle
    private float insideRadius;// the radius of the inside circle
    /**
     * When true, setDataMap flags animation only if no data was present before.
     */
    private boolean animateOnce = false;
    private boolean shouldAnimate = true;// whether the current data set should be animated
    private int percentTextSize;
    private int valueTextSize;
    private Paint slicePaint;
    private Paint valuePaint;// paint for value
    private Paint centerPaint;// paint for centerText
    private Paint percentPaint;//paint for percent text
    private Paint linePaint;//paint for lines which link labels to corresponding pie
    private int percentTextColor;// the text color of percent text
    private int centerTextColor;// the text color of the center text
    private int centerTextColor2;// the text color of the second center text

    private int labelTextColor;// the text color of the label text

    /**
     * Gap width in pixels between slices; drawPie turns this length into separate angles for the
     * outer and inner arcs so the gap has equal width on both.
     */
    private float sliceSpace;// the space of the gap between slices

    private float maxTextWidth;//max text width of percent text
    private float maxTextHeight;//max text height of percent text

    /**
     * Zero until a click listener is set; onMeasure reserves twice this value, and it is the
     * distance a popped slice moves.
     */
    private float popLength = 0;// how much long should the slice pop up when you click it
    private boolean needLineLabel = true;
    private boolean needPercentVal = false;
    /**
     * Per-slice color for in-ring percent text: the slice color when line labels are on at the
     * time colors are set, white otherwise.
     */
    private ArrayList<Integer> lineColors = new ArrayList<>();//the color for the slices of line
    /**
     * Optional per-slice colors for the value text of line labels; drawPie falls back to the slice
     * color for indexes past its end.
     */
    private ArrayList<Integer> valueColors = new ArrayList<>();//the color for value
    private ArrayList<Integer> dataColors = new ArrayList<>();// the color for the slices in the pie
    /**
     * Snapshot of dataMap taken at the start of each drawPie so the iteration index matches the
     * angle arrays for that draw.
     */
    Map dataCopy = new LinkedHashMap();
    /**
     * Reused for each slice's arcs instead of allocating a rectangle per slice.
     */
    RectF popOuterRect = new RectF();
    RectF popInnerRect = new RectF();
    RectF innerRect = new RectF();
    RectF outerRect = new RectF();
    /**
     * When true, drawPercentLabel writes the slice label with its percentage one line below;
     * otherwise only the percentage.
     */
    private boolean needLabel = false;


    /**
     * Fill for the single ring drawn when dataMap is empty.
     */
    private int noDataColor = Color.rgb(242, 242, 242);
    private int whiteColor = Color.rgb(255, 255, 255);
    //设置是否需要显示折现
    public void setNeedLineLabel(boolean needLineLabel) {
        this.needLineLabel = needLineLabel;
        invalidate();
    }

    //判断是否需要显示折线
    public boolean isNeedLineLabel() {
        return needLineLabel;
    }
    //设置是否需要显示百分比
    public void setNeedPercentVal(boolean needPercentVal) {
        this.needPercentVal = needPercentVal;
        invalidate();
    }
    //设置外部半径
    public void setmOutsideRadius(int mOutsideRadius) {
        // Converts to pixels but leaves insideRadius alone and requests no layout; onMeasure
        // recomputes outsideRadius from the bounds on its next pass.
        this.outsideRadius = mOutsideRadius * AppJumpUtil.density * AppJumpUtil.getScaleFactor();
    }
    //设置内部半径
    public void setmInsideRadius(float ratio) {
        // Uses the current outsideRadius; the stored ratio is what onMeasure reapplies after every
        // recomputation.
        this.insideRadius = outsideRadius * ratio;
        this.insideRadiusRatio = ratio;
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    public void setPopLenght(float mPopLenght) {
        // Ignored until setOnClickInterface has stored a listener.
        if (this.clickListener != null) {
            this.popLength = mPopLenght * AppJumpUtil.density * AppJumpUtil.getScaleFactor();
        }
    }

    public float getPopLenght() {
        return this.popLength;
    }

    public void setMinPercentShowData(int percent) {
        // Slices whose percent string parses below this value get no in-ring percentage; e.g. with
        // 8, a 7.9 percent slice is left blank.
        this.minPercentShowData = percent;
    }

    public int getMinPercentShowData() {
        return this.minPercentShowData;
    }

    public float getmOutsideRadius() {
        return this.outsideRadius;
    }

    public ArrayList<Integer> getDataColors() {
        // Returns the live list, so a caller's changes show up in the next draw.
        return dataColors;
    }

    public String[] getPercentVals() {
        // Same array that fixPercentRounding edits; it is replaced by every setDataMap call with a
        // positive total.
        return percentVals;
    }

    public void setNoDataColor(int color) {
        this.noDataColor = color;
    }

    public void setNeedLabel(boolean need) {
        this.needLabel = need;
    }

    public void setAnimateOnce(boolean once) {
        this.animateOnce = once;
    }

    public void setTextSize(int size) {
        percentTextSize = (int) (size * AppJumpUtil.density * AppJumpUtil.getScaleFactor());
        valueTextSize = (int) (size * AppJumpUtil.density * AppJumpUtil.getScaleFactor());
        // Center sizes are one and three units above the base; e.g. size 10 at density 2 and
        // factor 1 gives 20 px percent text, 22 px center text and 26 px second center text.
        centerTextSize = (int) ((size + 1) * AppJumpUtil.density * AppJumpUtil.getScaleFactor());
        centerTextSize2 = (int) ((size + 3) * AppJumpUtil.density * AppJumpUtil.getScaleFactor());
        percentPaint.setTextSize(percentTextSize);
        centerPaint.setTextSize(centerTextSize);
        // Remeasures the sample label at the new size so the width and height reserved for line
        // labels match it.
        maxTextWidth = ChartUtils.getTextWidth(percentPaint, "特大户 99.9%");
        maxTextHeight = ChartUtils.getTextHeight(percentPaint, "特大户 99.9%");
    }
    public void setTextValueSize(int size) {
        valueTextSize = (int) (size * AppJumpUtil.density * AppJumpUtil.getScaleFactor());
    }
    public void setDefaultCenterText4(String defaultCenterText4) {
        this.defaultCenterText4 = defaultCenterText4;
    }

    public void setDefaultCenterText2(String defaultCenterText2) {
        this.defaultCenterText2 = defaultCenterText2;
    }

    public void setCenterText(String text) {
        this.centerText = text;
    }

    public void setCenterText2(String text) {
        // Finds the first signed decimal number in the text; if its magnitude is at least 1000 it
        // is rewritten by StringUtil.formatFixed with zero decimals, e.g. the number in 'Total
        // 1234.5' is reformatted while 'Total 999.9' is kept.
        Pattern pattern = Pattern.compile("[-]?\\d+\\.?\\d*");
        Matcher matcher = pattern.matcher(text);
        if(matcher.find()) {
            String numberText = matcher.group();
            double number = StringUtil.parseDoubleSafe(numberText);
            if(Math.abs(number)>=1000){
                String formatted =StringUtil.formatFixed(number,0);
                text = text.replaceAll(numberText,formatted);
            }
        }
        this.centerText2 = text;
    }

    /**
     * Sets the paint color of the center text
     *
     * @param color
     */
    public void setCenterTextColor(int color) {
        this.centerTextColor = color;
    }

    public void setCenterTextColor2(int centerTextColor2) {
        this.centerTextColor2 = centerTextColor2;
    }

    /**
     * Sets the size of the center text
     *
     * @param size
     */
    public void setCenterTextSize(int size) {
        this.centerTextSize = (int) (size * AppJumpUtil.density * AppJumpUtil.getScaleFactor());
    }


    public void setCenterTextSize2(int size2) {
        this.centerTextSize2 = (int) (size2 * AppJumpUtil.density * AppJumpUtil.getScaleFactor());
    }

    /**
     * 设置数据，总值大于0时重新计算各扇形的角度和百分比
     *
     * @param dataMap 标签到数值的映射
     */
    public void setDataMap(LinkedHashMap<String, Double> dataMap) {
        // With animateOnce, only the first data set after an empty map is flagged for animation.
        shouldAnimate = !animateOnce || this.dataMap.size() == 0;
        // A sum of zero or less leaves the previous data, arrays and angles untouched, so the old
        // chart keeps showing.
        total = sumValues(dataMap);
        if (total > 0) {
            // Keeps the caller's map itself, so later edits to it are drawn but the angle arrays
            // only follow after another setDataMap call.
            this.dataMap = dataMap;
            dataCount = dataMap.size();
            sweepAngles = new float[dataCount];
            cumulativeAngles = new float[dataCount];
            percentVals = new String[dataCount];
            // Every slice starts unpopped with new data.
            isPop = new boolean[dataMap.size()];
            for (int i = 0; i < dataMap.size(); i++) {
                isPop[i] = false;
            }
            computeAngles(dataMap);
        }
    }

    /**
     * Each slice other than the last under 2 degrees is raised to 2, larger ones shrink by scale
     * to pay for that, and the last takes what remains of 360 so the ring closes. Example: values
     * 1, 50, 149 (total 200) give raw 1.8, 90 and 268.2 degrees; one slice is small, so scale is
     * 358/360, giving 2, about 89.5 and 360 - 91.5 = 268.5.
     */
    private void computeAngles(LinkedHashMap dataMap) {
        int l = 0;
        maxSideCount = 0;
        Iterator iterator = dataMap.keySet().iterator();

        int count = 0;
        // First pass only counts slices under 2 degrees to derive scale; a small last slice is
        // counted too.
        for (String key : (Set<String>) dataMap.keySet()) {
            float sweepA = (float) ((Double) dataMap.get(key) / total * 360);
            if (sweepA < 2) {
                count++;
            }
        }
        int leftCount = 0;
        int rightCount = 0;
        float scale = (360 - count * 2) / 360f;
        float cosa = 0;
        int valueCount = 0;
        for (; iterator.hasNext(); l++) {
            String key = (String) iterator.next();
            Double value = (Double) dataMap.get(key);
            // valueCount counts non-zero values and decides sliceSpace below.
            if (value != 0) {
                valueCount++;
            }
            // The remainder absorbs rounding so cumulativeAngles ends at about 360, which lets
            // getSliceIndex map the whole circle to slices.
            if (l == dataMap.size() - 1) {
                //最后一个角度
                sweepAngles[l] = 360 - cosa;
            } else {
                if ((float) (value / total * 360) < 2) {
                    sweepAngles[l] = 2;//如果角度小于2度 则设置为2度
                } else {
                    sweepAngles[l] = (float) (value / total * 360) * scale;
                }
            }
            // One decimal when line labels are shown, none otherwise; only the whole-number form
            // goes through fixPercentRounding.
            percentVals[l] = StringUtil.formatNumber(value / total * 100, this.isNeedLineLabel() ? 1 : 0, false);
            if (l == 0) {
                cumulativeAngles[l] = sweepAngles[l];
            } else {
                cumulativeAngles[l] = cumulativeAngles[l - 1] + sweepAngles[l];
            }
            cosa += sweepAngles[l];
            // cosa is the cumulative end angle from the start; slices ending before 180 degrees
            // and those ending at or after it are counted separately, and the larger count sets
            // how many label rows measureWrapHeight reserves.
            if (cosa < 180) {
                leftCount++;
            } else {
                rightCount++;
            }
        }
        maxSideCount = Math.max(leftCount, rightCount);
        // At least one row is kept so the wrap height never drops to zero.
        if (maxSideCount == 0) {
            maxSideCount = 1;
        }
        if (valueCount <= 1) {
            sliceSpace = 0;//如果只有一个扇形则没有边线
        } else {
            sliceSpace = 0;
        }
        if (!isNeedLineLabel()) {
            fixPercentRounding();
        }
    }

    /**
     * 修复百分比舍入误差问题：
     * 1. 从后向前遍历 percentVals，找到第一个非零数（lastIndex）
     * 2. 累计前面所有项的百分比总和，总和达到100时将当前项截为 (100 - 之前累计和)
     * 3. 将最后一个非零项设为 (100 - 累计和)
     */
    private void fixPercentRounding() {
        // Example: 33, 33, 33 sum to 99, so the last becomes 34; with 60, 45, 0 the trailing zero
        // is skipped, the first keeps 60 and the last non-zero item becomes 40.
        int lastIndex = percentVals.length - 1;
        // 查找最后一个非零百分比项
        while (StringUtil.parseIntSafe(percentVals[lastIndex]) == 0) {
            lastIndex--;
        }

        // 修正前 lastIndex-1 项的舍入误差
        int currentTotal = 0;
        for (int i = 0; i < lastIndex; i++) {
            int valueInt = StringUtil.parseIntSafe(percentVals[i]);
            int newTotal = currentTotal + valueInt;

            // 总和达到或超过100时截断当前项
            if (newTotal >= 100) {
                // Example: 70 followed by 45 would reach 115, so the 45 becomes 30; any later
                // items before lastIndex, and the last one itself, then become 0.
                percentVals[i] = StringUtil.formatNumber(100 - currentTotal, 0, false);
                currentTotal = 100;
            } else {
                currentTotal = newTotal;
            }
        }

        // 设置最后一个有效项的百分比
        int remain = 100 - currentTotal;
        percentVals[lastIndex] = StringUtil.formatNumber(remain, 0, false);
    }

    /**
     * 获取文字的高度
     *
     * @param paint 画笔
     * @param text  目标字符串
     * @return
     */
    public static int getTextHeight(Paint paint, String text) {
        // Height of the tight bounding box of this text at the paint's current size, not the
        // font's line height; callers pass "Q" as a sample.
        Rect r = new Rect();
        r.set(0,0,0,0);
        paint.getTextBounds(text, 0, text.length(), r);
        return r.height();
    }

    private float measureHeight() {
        // With line labels: two sample-label heights plus the scaled diameter; without: the
        // diameter, vertical padding and pop room on both sides.
        return isNeedLineLabel() ? maxTextHeight * 2 + outsideRadius * radiusScale * 2 : (outsideRadius * 2 + getPaddingTop() + getPaddingBottom()) + popLength * 2;
    }

    private float radiusScale = 1.0f;
    float maxLabelWidth = 0;
    /**
     * Vertical gap between stacked labels, 4 scaled units; setPading_line overrides it.
     */
    float labelOffset = AppJumpUtil.density * 4 * AppJumpUtil.getScaleFactor();
    /**
     * Gap between a leader line and its text; half of it precedes the first label of a stack.
     */
    float linePadding = AppJumpUtil.density * 2 * AppJumpUtil.getScaleFactor();

    /**
     * Returns the same offset whatever the count.
     */
    private float getLabelOffset(int count) {
        return labelOffset;
    }

    int maxSideCount = 0;

    private float measureWrapHeight() {
        float height;
        if (isNeedLineLabel()) {
            // Example: 5 rows of 30 px labels with a 12 px offset need 5*30 + 5*12 = 210 px.
            height = maxTextHeight * maxSideCount + maxSideCount * labelOffset;
        } else {
            height = (outsideRadius * 2 + getPaddingTop() + getPaddingBottom()) + 2 * popLength;
        }
        return height;
    }

    /**
     * Line labels need a sample label's width on each side of the scaled diameter; otherwise the
     * diameter plus horizontal padding and pop room on both sides.
     */
    private float measureWrapWidth() {
//        不折线是最小宽度加上pop长度
        return isNeedLineLabel() ? maxTextWidth * 2 + outsideRadius * radiusScale * 2 : (outsideRadius * 2 + getPaddingLeft() + getPaddingRight()) + popLength * 2;
    }

    private boolean isNearCenter(LineLabelStruct mid) {
        if (mid == null) return false;
        if (mid.isPopped) return false;
        // Near center means within a fifth of the half-height from the horizontal axis, e.g.
        // |endY| under 40 px in a 400 px tall view; labels built with isPopped true stay in their
        // stacks.
        float r = Math.abs(mid.endY) / (getHeight() / 2);
        return r < 0.2f;
    }

    /**
     * 底部标签布置，从下往上
     * @param canvas
     * @param values
     * @param maxHeightPosition 起始位置（底部）
     * @return 最后一个标签的顶部位置
     */
    private float layoutLabelsBottom(Canvas canvas, List<LineLabelStruct> values, float maxHeightPosition, float maxText) {
        // Works upward: each baseline endY goes just above the previous label's top, e.g. from 200
        // with linePadding 4 and offset 12 the first line sits at 198, and if its box is 30 px
        // tall the next sits at 198 - 30 - 12 = 156.
        float labelOffset = getLabelOffset(values.size());
        float nextPosY = maxHeightPosition;
        for (int i = 0; i < values.size(); i++) {
            LineLabelStruct struct = values.get(i);
            nextPosY = nextPosY - ((i == 0) ? linePadding / 2 : labelOffset);
            struct.endY = nextPosY;
            struct.computeBounds();
            struct.draw(canvas, linePaint, maxText);
            // The next step starts at this label's top, so boxes in one stack never overlap.
            nextPosY = struct.top;
        }
        return nextPosY;
    }

    /**
     * If the centered label's top comes within linePadding of the upper stack's bottom, it is
     * placed one labelOffset below that stack; else if its bottom passes more than linePadding
     * below the lower stack's top, it is placed one labelOffset above it. Example: upper stack
     * ending at -20, offset 12 and height 30 give endY = -20 + 12 + 15 = 7.
     */
    private void drawAdjustedLabel(Canvas canvas, LineLabelStruct mid, float topMaxHeight, float bottomMaxHeight,float maxText) {
        if (mid != null) {
            // Only labels switched to side 0 by drawLabels are drawn here; any other label was
            // already drawn in its stack.
            if (mid.side == 0) {
                mid.computeBounds();
                if (mid.top - topMaxHeight < linePadding) {
                    mid.endY = topMaxHeight + labelOffset + mid.labelHeight / 2;
                    mid.computeBounds();
                } else if (mid.bottom - bottomMaxHeight > linePadding) {
                    // Like the top branch, the label is moved to just above the bottom-stacked
                    // labels.
                    mid.endY = bottomMaxHeight - labelOffset - mid.labelHeight / 2;
                    mid.computeBounds();
                }
                //这里调整完标签高度后再画，需重算bounds
                mid.draw(canvas, linePaint, maxText);
            }
        }
    }

    /**
     * label layout 排列label 标签，从上往下
     * @param canvas
     * @param values
     * @param startPosition 开始位置
     * @return 最后一个标签的底部位置
     */
    private float layoutLabelsTop(Canvas canvas, List<LineLabelStruct> values, float startPosition, float maxText) {
        // Mirror of layoutLabelsBottom going downward: upper labels have side -1, so computeBounds
        // puts the box below endY and the next label starts one labelOffset under its bottom.
        float labelOffset = getLabelOffset(values.size());
        float nextPosY = startPosition;
        for (int i = 0; i < values.size(); i++) {
            LineLabelStruct struct = values.get(i);
            nextPosY = nextPosY + ((i == 0) ? linePadding / 2 : labelOffset);
            struct.endY = nextPosY;
            struct.computeBounds();
            struct.draw(canvas, linePaint,maxText);
            nextPosY = struct.bottom;
        }
        return nextPosY;
    }

    /**
     * * set RGB color list for the slices; the optional second array holds the value text colors
     * *
     * *@param dataColor
     */
    public void setColors(int[] dataColor, int[]... mValueColors) {
        // Replaces all color lists; lineColors copy the slice colors only if line labels are on at
        // this moment, so a later setNeedLineLabel does not change them.
        this.dataColors.clear();
        this.lineColors.clear();
        this.valueColors.clear();
        for (int l : dataColor) {
            this.dataColors.add(l);
            lineColors.add(needLineLabel?l:whiteColor);
        }
        // Only the first extra array is read; it becomes the value text colors.
        if(mValueColors!=null && mValueColors.length >0){
            for (int l : mValueColors[0]) {
                valueColors.add(l);
            }
        }
    }


    public void setIsPopPostion(int position) {
        // Pops only the given slice and clears the rest; an index at or past the end is ignored,
        // while a negative index passes the check and clears every pop.
        if (isPop != null && position < isPop.length) {
            for (int i = 0; i < isPop.length; i++) {
                isPop[i] = position == i;
            }
            postInvalidate();
        }
    }
    /**
     * * set which slices are popped out
     * *
     * *@param isPop
     */
    public void setIsPop(boolean[] isPop) {
        // Stores the caller's array; drawPie and TouchHandler index it by slice, so its length
        // must match the slice count.
        this.isPop = isPop;
        this.invalidate();
    }

    public void setOnClickInterface(OnSliceClickListener clickInterface) {
        this.clickListener = clickInterface;
        if (this.clickListener != null) {
            // Default pop distance of 4 scaled units, which onMeasure then reserves on each side.
            popLength = AppJumpUtil.density * 4 * AppJumpUtil.getScaleFactor();
        }
    }

    /**
     * 重置中央文字
     */
    public void resetCenterText() {
        // dataMap can be the caller's own map from setDataMap, so this also empties that map; with
        // no data drawPie shows the no-data ring and onMeasure takes its no-data branch, while the
        // angle arrays keep their old contents.
        dataMap.clear();
        centerText2 = defaultCenterText2;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //Set the bound of the pie chart
        centerX = (this.getWidth() + getPaddingLeft() - getPaddingRight()) / 2;
        centerY = (this.getHeight() + getPaddingTop() - getPaddingBottom()) / 2;
        canvas.translate(centerX, centerY);
        // Lines are wrapped against the current insideRadius each frame and drawn after the ring
        // so the text lies on top.
        List<String> wrapCenterTextLine = wrapCenterText();

        drawPie(canvas);
        drawCenterText(canvas, wrapCenterTextLine);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        /**
         * Get SpecSize and SpecMode from widthMeasureSpec and heightMeasureSpec
         */
        outsideRadius = 100 * AppJumpUtil.density * AppJumpUtil.getScaleFactor();
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        float width;//Measured width
        float height;//Measured height
        // EXACTLY takes the spec size; otherwise the wrap size is used, capped by the spec size
        // under AT_MOST.
        if (widthSpecMode == MeasureSpec.EXACTLY) {//Whether the width is explicitly specified for this view or it should be
            width = widthSpecSize;
        } else {
            width = measureWrapWidth();
            if (widthSpecMode == MeasureSpec.AT_MOST)//Whether is the value a passed up hint
            {
                width = Math.min(width, widthSpecSize);
            }
        }
        if (heightSpecMode == MeasureSpec.EXACTLY) {//Whether the height is explicitly specified for this view or it should be
            height = heightSpecSize;
        } else {
            height = measureHeight();
            if (heightSpecMode == MeasureSpec.AT_MOST) {//Whether is the value a passed up hint
                height = Math.min(height, heightSpecSize);
            }
        }
        // 取宽高中较小的一边计算半径
        if (dataMap.size() == 0) {
            // Example: 300 by 300 px, no padding or pop, density 3 and factor 1 give min(300,
            // 300)/2 = 150, below the 300 px cap, so outsideRadius is 150 and insideRadius 105
            // with the default ratio 0.7.
            outsideRadius = (int) (Math.min(width - getPaddingLeft() - getPaddingRight() - 2 * popLength, height - getPaddingTop() - getPaddingBottom() - 2 * popLength) * 1.0f / 2f);
            outsideRadius = Math.min(outsideRadius, 100 * AppJumpUtil.density * AppJumpUtil.getScaleFactor());

            insideRadius = outsideRadius * insideRadiusRatio;
        }
        else {
            if (isNeedLineLabel()) {
                // height_ takes the larger of the label-rows height and the measured height; the
                // radius is then the smaller of the width left after two label widths and the
                // height left after four label heights, halved and divided by radiusScale.
                float height_ = measureWrapHeight();
                height_=Math.max(height_,height);
                outsideRadius = (width - getPaddingLeft() - getPaddingRight() - 2 * popLength - 2 * maxTextWidth) * 1.0f / 2f / radiusScale;
                outsideRadius = (int) (Math.min(width - getPaddingLeft() - getPaddingRight() - 2 * popLength - 2 * maxTextWidth, height_ - getPaddingTop() - getPaddingBottom() - 2 * popLength - 2 * maxTextHeight * 2/*margin*/) * 1.0f / 2f / radiusScale);
                insideRadius = outsideRadius * insideRadiusRatio;

            } else {
                // Without line labels the radius is half the smaller padded side, less pop room on
                // both sides.
                outsideRadius = (int) (Math.min(width - getPaddingLeft() - getPaddingRight() - 2 * popLength, height - getPaddingTop() - getPaddingBottom() - 2 * popLength) * 1.0f / 2f);
                insideRadius = outsideRadius * insideRadiusRatio;

            }
        }
        float measuredHeight = measureHeight();
        // The reported height is the larger of the label-rows height and measureHeight, so a tall
        // label column can make the view taller than the spec size.
        setMeasuredDimension((int) width, (int) Math.max(measureWrapHeight(), measuredHeight));
    }
    /**
     * Also handed to every LineLabelStruct as its isPopped flag, which adds the value line to each
     * label and keeps labels out of the centered slot.
     */
    boolean showTurnover =false;
    public void setShowTurnover(boolean showTurnover) {
        this.showTurnover = showTurnover;
    }

    public void setPading_line(float pading_line) {
        this.linePadding = pading_line * AppJumpUtil.density * AppJumpUtil.getScaleFactor();
        // labelOffset becomes five times the new padding when showTurnover is true and three times
        // otherwise, so setShowTurnover must be called first for its multiplier to apply.
        labelOffset = linePadding *(showTurnover ?5:3);
    }

    public OnSliceClickListener clickListener;

    /**
     * Receives the slice index in map order for a tap on the ring, or -1 for a tap in the hole.
     */
    public interface OnSliceClickListener {
        void onSliceClick(int position);
    }

    /**
     * @param x   point of  touch x on screen
     * @param y   point of  touch y on screen
     * @return the angle rotate about the center of the pie clockwise. 0≤angle<=360
     */
    public float getTouchAngle(float x, float y) {
        // acos of dy over the distance gives the angle from straight down, mirrored on the right
        // half, then shifted by 90 into canvas convention: right of center gives 360, below 90,
        // left 180, above 270. A tap exactly on the center would give NaN; TouchHandler only calls
        // this inside the ring.
        float angle;
        double dx = x - centerX;
        double dy = y - centerY;
        double cosa = dy / (Math.sqrt(dx * dx + dy * dy));
        double arc = Math.acos(cosa);
        angle = (float) Math.toDegrees(arc);
        if (x > centerX) {
            angle = 360 - angle;
        }
        angle = angle + 90;
        if (angle > 360)
            angle = angle - 360;
        return angle;
    }

    /**
     * 基于积累角度获得触点角度所在扇形的位置索引
     *
     * @param angle angle has rotated.
     * @return PIE VIEW的index，还是按照dataMap顺序的
     */
    public int getSliceIndex(float angle) {
        // Example: above center gives 270 - 270 = 0, right gives 360 - 270 = 90, below gives 90 -
        // 270 = -180, normalized to 180. With cumulative angles 2, 91.5, 360 an offset of 50
        // returns slice 1; -1 comes back only when no cumulative angle exceeds the offset.
        angle = normalizeAngle(angle - startAngle);
        for (int l = 0; l < cumulativeAngles.length; l++) {
            if (cumulativeAngles[l] > angle) {
                return l;
            }
        }
        return -1;
    }

    /**
     * Unboxes each value, so a null value throws NullPointerException; an empty map gives 0.
     */
    private Double sumValues(Map map) {
        Double sum = (double) 0;
        for (Object key : map.keySet()) {
            Double val = (Double) map.get(key);
            sum = sum + val;
        }
        return sum;
    }

    /**
     * Handles only ACTION_DOWN; once a listener exists every event is consumed so the view keeps
     * receiving the gesture, and without one it returns false and leaves events to other handlers.
     */
    public class TouchHandler implements OnTouchListener {
        // position of the last touch down
        float downX, downY;

        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            if (clickListener == null) {
                return false;
            } else {
                final int index;
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // ensuring it is single touch
                        if (ev.getPointerCount() == 1) {
                            downX = ev.getX();
                            downY = ev.getY();
                            // Squared distance from the center in view coordinates; its root is
                            // compared with both radii, and taps beyond the outer radius do
                            // nothing.
                            double radiusSquare = ((downX - getCenterX(PieChatRoundView.this)) * (downX - getCenterX(PieChatRoundView.this)) + (downY - getCenterY(PieChatRoundView.this)) * (downY - getCenterY(PieChatRoundView.this)));
                            //check if the touch point is out of the circle
                            if (Math.sqrt(radiusSquare) < getOutsideRadius(PieChatRoundView.this) && Math.sqrt(radiusSquare) > getInsideRadius(PieChatRoundView.this)) {
                                if (clickListener != null) {
                                    float angle = getTouchAngle(downX, downY);
                                    //get the slice index in PIE VIEW via the touch angle
                                    index = getSliceIndex(angle);
                                    // Tapping a popped slice again un-pops it and tapping another
                                    // moves the pop there, so at most one slice is popped after a
                                    // tap.
                                    if (index >= 0) {
                                        //Call the interface
                                        clickListener.onSliceClick(index);
                                        //变换被点击slice用于的popView
                                        for (int i = 0; i < isPop.length; i++) {
                                            if (index == i) {
                                                isPop[index] = !isPop[index];
                                            } else {
                                                isPop[i] = false;
                                            }
                                        }
                                        postInvalidate();
                                        return true;
                                    }
                                }
                            } else if (Math.sqrt(radiusSquare) < getInsideRadius(PieChatRoundView.this)) {
                                if (clickListener != null) {
                                    // A tap in the hole reports -1 and un-pops every slice.
                                    clickListener.onSliceClick(-1);
                                    for (int i = 0; i < isPop.length; i++) {
                                        isPop[i] = false;
                                    }
                                    postInvalidate();
                                    return true;
                                }
                            }
                        }
                        return true;
                }
                return true;
            }
        }
    }

    /**
     * wrapCenterText lists the end of the text first, so the first entry is drawn lowest and later
     * entries stack above it; when centerText2 is set the lines move up and centerText2 is drawn
     * below them in bold at its own size and color.
     */
    private void drawCenterText(Canvas canvas, List<String> lines) {
        // Draw the centerText on center
        float spacing = 0.03f * outsideRadius * AppJumpUtil.getScaleFactor() * AppJumpUtil.density;
        if (lines != null && lines.size() > 0) {
            int count = lines.size();
            centerPaint.setColor(centerTextColor);//
            centerPaint.setTextSize(centerTextSize);
            if (count == 1) {
                String line = lines.get(0);
                Rect r = new Rect();
                centerPaint.getTextBounds(line, 0, line.length(), r);
                int textHeight = r.height();
                int textH = -textHeight / 2;
                // Without centerText2 a baseline at half the text height roughly centers the line;
                // with it, the line sits above the center to leave room below.
                canvas.drawText(line, 0, StringUtil.isBlank(centerText2) ? textHeight / 2 : textH, centerPaint);
                if (!StringUtil.isBlank(centerText2)) {
                    centerPaint.setColor(centerTextColor2);
                    centerPaint.setTextSize(centerTextSize2);
                    centerPaint.setTypeface(Typeface.DEFAULT_BOLD);
                    float textH2 = getTextHeight(centerPaint, "Q");
                    canvas.drawText(centerText2, 0, textH2+ spacing, centerPaint);
                    centerPaint.setTypeface(Typeface.DEFAULT);
                }
            } else if (count == 2) {
                String line1 = lines.get(0);
                String line2 = lines.get(1);
                // 第二行只剩一个字时，从第一行移一个字过来
                if (line2.length() == 1 && line1.length() > 3) {
                    // line2 holds the earlier part of the text, so moving line1's first character
                    // onto the end of line2 keeps reading order.
                    line2 += line1.substring(0, 1);
                    line1 = line1.substring(1, line1.length());
                }
                Rect r = new Rect();
                Rect r2 = new Rect();
                centerPaint.getTextBounds(line1, 0, line1.length(), r);
                centerPaint.getTextBounds(line2, 0, line2.length(), r2);
                int textHeight = -r.height() / 2;
                int textH = StringUtil.isBlank(centerText2) ? -textHeight : textHeight;
                canvas.drawText(line1, 0, textH, centerPaint);
                canvas.drawText(line2, 0, (int) (textH - r2.height() - spacing), centerPaint);
                if (!StringUtil.isBlank(centerText2)) {
                    centerPaint.setTextSize(centerTextSize2);
                    centerPaint.setColor(centerTextColor2);
                    centerPaint.setTypeface(Typeface.DEFAULT_BOLD);
                    float textH2 = getTextHeight(centerPaint, "Q");
                    canvas.drawText(centerText2, 0, textH2+ spacing, centerPaint);
                    centerPaint.setTypeface(Typeface.DEFAULT);
                }
            } else if (count >= 3) {
                // Only the three entries holding the start of the text are drawn; when more exist,
                // line1, drawn lowest, trades its last three characters for an ellipsis marking
                // the rest.
                String line1 = lines.get(count - 3);
                String line2 = lines.get(count - 2);
                String line3 = lines.get(count - 1);
                if (count > 3 && line1.length() > 3) {
                    line1 = line1.substring(0, line1.length() - 3) + "...";
                }
                Rect r = new Rect();
                Rect r2 = new Rect();
                Rect r3 = new Rect();
                centerPaint.getTextBounds(line1, 0, line1.length(), r);
                centerPaint.getTextBounds(line2, 0, line2.length(), r2);
                centerPaint.getTextBounds(line3, 0, line3.length(), r3);
                int textHeight = r.height();
                // line1's baseline sits one text height below center and the other two lines stack
                // above it.
                canvas.drawText(line1, 0, textHeight, centerPaint);
                int line2Y = (int) (textHeight - r2.height() - spacing);
                canvas.drawText(line2, 0, line2Y, centerPaint);
                canvas.drawText(line3, 0, (int) (line2Y - r3.height() - spacing), centerPaint);
                if (!StringUtil.isBlank(centerText2)) {
                    centerPaint.setTextSize(centerTextSize2);
                    centerPaint.setColor(centerTextColor2);
                    centerPaint.setTypeface(Typeface.DEFAULT_BOLD);
                    float textH2 = getTextHeight(centerPaint, "Q");
                    // centerText2 goes one line further down, below line1.
                    canvas.drawText(centerText2, 0, textHeight + textH2+ spacing, centerPaint);
                    centerPaint.setTypeface(Typeface.DEFAULT);
                }
            }
        }
    }

    /**
     * Splits centerText from the end: for the remaining text it tries suffixes from longest to
     * shortest and takes the first whose padded width w and stacked height h satisfy w*w + h*h <=
     * (2*insideRadius)^2, so that box fits the hole's diameter. h counts every line so far, so
     * each new line must be shorter; if not even one character fits, the rest is dropped.
     */
    private List<String> wrapCenterText() {
        float namePadding = 0.03f * insideRadius * AppJumpUtil.getScaleFactor() * AppJumpUtil.density;
        List<String> wrapCenterLine = new ArrayList<>();
        centerPaint.setTextSize(centerTextSize);
        if (!StringUtil.isBlank(centerText)) {
            Rect bound = new Rect();
            String text = centerText.trim();
            int len = text.length();
            // 从文字末尾开始截取，能放进内圆的最长部分作为一行
            CENTER:
            while (len > 0) {
                for (int i = 0; i < len; i++) {
                    String subText = text.substring(i);
                    centerPaint.getTextBounds(subText, 0, subText.length(), bound);
                    int w = (int) (bound.width() + 2 * namePadding);
                    int h = (wrapCenterLine.size() + 1) * bound.height();
                    // Example: insideRadius 100 allows a diagonal of 200; a 150 px line in the
                    // second row with 40 px rows gives 150*150 + 80*80 = 28900 <= 40000, so it
                    // fits.
                    if (w * w + h * h <= (insideRadius * insideRadius) * 4) {
                        if (subText.startsWith(" ")) {
                            // A leading space at the break is dropped from the line.
                            wrapCenterLine.add(subText.replaceFirst(" ", ""));
                            text = text.substring(0, i);
                        } else {
                            wrapCenterLine.add(subText);
                            text = text.substring(0, i);
                            // For the language checked by checkLan(ENG), a hyphen marks a word split
                            // when the break does not fall on a space or hyphen.
                            if (SettingHelper.checkLan(SettingHelper.ENG)) {
                                // Under the ENG language setting, a break inside a word appends a
                                // hyphen to the remaining text, so it ends the line above once
                                // that part is wrapped.
                                if (!TextUtils.isEmpty(text) && !text.endsWith(" ") && !text.endsWith("-")) {
                                    text += "-";
                                }
                            }
                        }
                        len = text.length();
                        continue CENTER;
                    }
                }
                break;
            }
        }
        return wrapCenterLine;
    }

    /**
     * Leader lines bend where their y meets a circle this many times the outer radius.
     */
    private float labelRadiusRatio = 1.2f; // 标签折线的半径倍数

    /**
     * With no data one ring is drawn from an outer clockwise and inner counter-clockwise circle,
     * which the default winding fill leaves hollow. Otherwise each slice becomes one closed path:
     * outer arc, a line to the inner arc's end, the inner arc traced backwards, close. Zero-sweep
     * slices are skipped while i still advances, keeping i aligned with map order, colors and
     * isPop.
     */
    protected void drawPie(Canvas canvas) {
        float start = startAngle;
        float[] sweepA = sweepAngles;
        float outerRadius = outsideRadius;
        float innerRadius = insideRadius;

        Path path = new Path();
        int i = 0;
        Iterator iterator;
        dataCopy.clear();
        dataCopy.putAll(dataMap);
        iterator = dataCopy.entrySet().iterator();

        // Canvas angle used for mid-angles; starts at 270 and grows by each sweep.
        float currentAngle = start % 360;
        if (dataMap.size() == 0) {
            path.addCircle(0, 0, outsideRadius, Path.Direction.CW);
            path.addCircle(0, 0, insideRadius, Path.Direction.CCW);
            path.close();
            slicePaint.setColor(noDataColor);
            canvas.drawPath(path, slicePaint);
            return;
        }

        // 0.017453292F 即 π / 180
        float outerGap = sliceSpace / (outerRadius * 0.017453292F);//外圈间隙
        // Arc length over radius times π/180 gives degrees, so the same gap is wider in degrees on
        // the inner arc; e.g. 4 px at radius 200 is about 1.15 degrees, at 140 about 1.64.
        float innerGap = sliceSpace / (innerRadius * 0.017453292F);//内圈间隙

        List<LineLabelStruct> tempList = new ArrayList<>();
        float sweepAngle = 0;
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = (String) entry.getKey();
            float sweep = sweepA[i];
            if(sweep==0){
                i++;
                continue;
            }

            // Middle angle of the slice in canvas degrees; it sets the pop direction and the
            // in-ring percent position.
            float mid = (sweep / 2 + currentAngle) % 360;

            slicePaint.setColor(dataColors.get(i));
            float rotatedStart = startAngle;
            float scale = sliceScale;
            // sweepAngle is the sum of earlier sweeps, so at full scale outerStart is 270 plus
            // that sum plus half the gap.
            float outerStart = (sweepAngle + outerGap / 2) * scale + rotatedStart;
            float outerSweep = (sweep - outerGap) * scale;
            // Clamped to zero when the gap is wider than the slice.
            if (outerSweep < 0) {
                outerSweep = 0;
            }
            // The leader line starts at the middle of the visible outer arc.
            float labelAngle = outerStart + outerSweep / 2;
            float innerStart = rotatedStart + (sweepAngle + innerGap / 2) * scale;
            float innerSweep = (sweep - innerGap) * scale;
            if (innerSweep < 0) {
                innerSweep = 0;
            }
            float innerEnd = innerStart + innerSweep;

            path.reset();
            if (isPop[i]) {
                // 突出显示的扇形沿中线方向偏移 popLength
                double midRadian = mid * 0.017453292F;
                float offsetX = popLength * (float) Math.cos(midRadian);
                float offsetY = popLength * (float) Math.sin(midRadian);
                popOuterRect.set(offsetX - outerRadius, offsetY - outerRadius, offsetX + outerRadius, outerRadius + offsetY);
                double radian = outerStart * 0.017453292F;
                float x1 = (float) Math.cos(radian) * outerRadius + offsetX;
                float y1 = (float) Math.sin(radian) * outerRadius + offsetY;
                // A whole ring is built from two circles of opposite direction, which the winding
                // fill renders with a hole, since an arc's start and end would coincide.
                if (outerSweep >= 360 && outerSweep % 360 <= ANGLE_EPSILON) {
                    // 处理全圆情况
                    path.addCircle(offsetX, offsetY, outerRadius, Path.Direction.CW);
                } else {
                    path.moveTo(x1, y1);
                    path.arcTo(popOuterRect, outerStart, outerSweep);
                }
                popInnerRect.set(offsetX - innerRadius, offsetY - innerRadius, offsetX + innerRadius, offsetY + innerRadius);
                if (outerSweep >= 360 && outerSweep % 360 <= ANGLE_EPSILON) {
                    path.addCircle(offsetX, offsetY, innerRadius, Path.Direction.CCW);
                } else {
                    double endRadianIn = innerEnd * 0.017453292F;
                    // The line joins the outer arc's end to the inner arc's end point, and the
                    // inner arc runs backwards so the outline stays one closed loop.
                    path.lineTo(offsetX + (float) Math.cos(endRadianIn) * innerRadius, offsetY + (float) Math.sin(endRadianIn) * innerRadius);
                    path.arcTo(popInnerRect, innerEnd, -innerSweep);
                }
            } else {
                outerRect.set(-outerRadius, -outerRadius, outerRadius, outerRadius);
                double radian = outerStart * 0.017453292F;
                float x1 = (float) Math.cos(radian) * outerRadius;
                float y1 = (float) Math.sin(radian) * outerRadius;
                if (outerSweep >= 360 && outerSweep % 360 <= ANGLE_EPSILON) {
                    // 处理全圆情况
                    path.addCircle(0, 0, outerRadius, Path.Direction.CW);
                } else {
                    path.moveTo(x1, y1);
                    path.arcTo(outerRect, outerStart, outerSweep);
                }
                // 添加内圈
                innerRect.set(-innerRadius, -innerRadius, innerRadius, innerRadius);
                if (outerSweep >= 360 && outerSweep % 360 <= ANGLE_EPSILON) {
                    path.addCircle(0, 0, innerRadius, Path.Direction.CCW);
                } else {
                    double endRadianIn = innerEnd * 0.017453292F;
                    float endXIn = (float) Math.cos(endRadianIn) * innerRadius;
                    float endYIn = (float) Math.sin(endRadianIn) * innerRadius;
                    path.lineTo(endXIn, endYIn);
                    path.arcTo(innerRect, innerEnd, -innerSweep);
                }
            }
            path.close();
            canvas.drawPath(path, slicePaint);
            // In-ring percentages need full scale, line labels off, needPercentVal on and a
            // percent of at least minPercentShowData; the percent string is parsed back to a
            // number for this test.
            if (sliceScale == 1 && StringUtil.parseFloatSafe(percentVals[i]) >= minPercentShowData && !needLineLabel && needPercentVal) {
                valuePaint.setColor(lineColors.get(i));
                drawPercentLabel(canvas, mid, key, percentVals[i] + "%", mid, this.isPop[i]);
            }
            if (sliceScale == 1 && isNeedLineLabel()) {
                //draw line
                TextStruct percentTextStruct = new TextStruct(percentVals[i] + "%", percentPaint, percentTextColor);
                TextStruct labelTextStruct = new TextStruct(key, percentPaint, labelTextColor);
                TextStruct valueTextStruct = new TextStruct(StringUtil.formatByLanguage((Number) entry.getValue(), 2), percentPaint,
                        valueColors.size()>i?valueColors.get(i):slicePaint.getColor());
                // The label's isPopped flag comes from showTurnover, not from isPop.
                tempList.add(new LineLabelStruct(labelAngle, labelTextStruct, percentTextStruct, valueTextStruct, slicePaint.getColor(),showTurnover) );
            }
            // Advancing by the unscaled sweep keeps each slice's start at the cumulative angle
            // that getSliceIndex uses.
            sweepAngle += sweepA[i];
            currentAngle += sweep;
            i++;
        }

        if (isNeedLineLabel()) {
            // Labels are drawn after all slices so lines and text lie over the ring.
            drawLabels(tempList,canvas);
        }
    }

    private int labelTextColorUnusedGuard;

    /**
     * draw percent and  label text for corresponding slice
     * @param canvas
     * @param sweepAngle  middle angle of the slice
     * @param label  labelText
     * @param percentText  percent text
     * @param currentAngle  middle angle of the slice (unused)
     * @param isPop  current slice has selected
     */
    private void drawPercentLabel(Canvas canvas, float sweepAngle, String label, String percentText, float currentAngle, boolean isPop) {
        // Text sits on the ring's middle radius: with ratio 0.7, centerRadius is 0.7 + 0.15 =
        // 0.85, so at outsideRadius 200 it is 170 px out along the slice's middle angle, plus
        // popLength when popped. With needLabel the label's baseline is that point and the percent
        // goes one line lower; otherwise the percent alone moves down half a line.
        valuePaint.setTextSize(percentTextSize);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        int height = getTextHeight(valuePaint, "Q");
        float offsetY = height + AppJumpUtil.getScaleFactor() * 4 * AppJumpUtil.density;
        float centerRadius = insideRadiusRatio + (1 - insideRadiusRatio) / 2 ;
        double radian = sweepAngle * 0.017453292F;
        float beginX = centerRadius * outsideRadius * (float) Math.cos(radian);
        float beginY= centerRadius * outsideRadius * (float) Math.sin(radian);
        if(isPop){
            beginX =  (popLength + centerRadius*outsideRadius) * (float) Math.cos(radian);
            beginY =  (popLength + centerRadius*outsideRadius) * (float) Math.sin(radian);
        }
        if (needLabel) {
            canvas.drawText(label, beginX, beginY, valuePaint);
            valuePaint.setTextSize(valueTextSize);
            canvas.drawText(percentText, beginX, beginY + offsetY, valuePaint);
        }else {
            canvas.drawText(percentText, beginX, beginY +offsetY/2, valuePaint);
        }
    }

    /**
     * Adds 360 until non-negative, then takes the remainder: -180 gives 180, 370 gives 10, -720
     * gives 0.
     */
    public static float normalizeAngle(float angle) {
        while (angle < 0)
            angle += 360;
        return angle % 360;
    }

    // 寻找距离中心线最近的点，返回null说明没有
    private LineLabelStruct findClosestLabel(List<LineLabelStruct> bottomList, List<LineLabelStruct> topList) {
        // Sorting in drawLabels makes each list's last element the one nearest the center line;
        // the smaller absolute endY wins, a tie goes to the upper one, and null means both lists
        // are empty.
        LineLabelStruct bottomEnd = null;
        LineLabelStruct topEnd = null;
        if (bottomList != null && bottomList.size() > 0) {
            bottomEnd = bottomList.get(bottomList.size() - 1);
        }
        if (topList != null && topList.size() > 0) {
            topEnd = topList.get(topList.size() - 1);
        }

        if (bottomEnd != null && topEnd != null) {
            return Math.abs(bottomEnd.endY) < Math.abs(topEnd.endY) ? bottomEnd : topEnd;
        } else if (bottomEnd == null) {
            return topEnd;
        } else {
            return bottomEnd;
        }
    }



    /**
     * One leader-line label: starts at its angle on the outer circle and measures its combined
     * text box; drawLabels later moves endY, computeBounds turns endY into the box's top and
     * bottom, and draw renders line and text from the outer view's size and padding.
     */
    class LineLabelStruct {
        float top;
        float bottom;
        float angle;
        float startY;
        float startX;
        float endX;
        float endY;
        /**
         * -1 for the upper half with the box below endY, 1 for the lower half with the box above
         * endY, 0 for a centered label whose box is centered on endY.
         */
        int side = 0;
        int id = hashCode();
        TextStruct percentText;
        TextStruct labelText;
        TextStruct valueText;
        float labelHeight = 0;
        /**
         * Horizontal gap of 5 scaled units between the percent and label texts.
         */
        float labelGap = 5*AppJumpUtil.density*AppJumpUtil.getScaleFactor();
        int color;
        boolean isPopped = false;

        public LineLabelStruct(float angle, TextStruct l1, TextStruct l2, TextStruct l3, int color, boolean isPopped) {
            this.angle = angle;
            this.labelText = l1;
            this.percentText = l2;
            this.valueText = l3;
            this.isPopped = isPopped;
            this.color = color;
            //  百分比 + 间距 + 标签的尺寸
            double radian = angle * 0.017453292F;
            // Start and end begin at the same point on the ring; layout moves only endY, and
            // startX and startY stay on the ring.
            startX = outsideRadius * (float) Math.cos(radian);
            startY = outsideRadius * (float) Math.sin(radian);
            endX = outsideRadius * (float) Math.cos(radian);
            endY = outsideRadius * (float) Math.sin(radian);

            float labelWidth = 0;
            if (endY < 0) {
                side = -1;
            } else {
                side = 1;
            }

            // Box width is percent width plus gap plus label width, height the taller of the two;
            // with isPopped the value line's height is added and its width compared. E.g. percent
            // 40, gap 10 and label 60 give 110.
            if (l2 != null) {
                labelWidth = l2.width;
                labelHeight = l2.height;
            }
            if (l1 != null) {
                labelWidth += labelGap + l1.width;
                labelHeight = Math.max(l1.height,labelHeight);
            }
            if (l3 != null && isPopped) {
                labelWidth = Math.max(l3.width,labelWidth);
                labelHeight += l3.height ;
            }
            // Raises the outer view's shared maximum, which drawLabels and draw use as a common
            // label width.
            maxLabelWidth = Math.max(maxLabelWidth, labelWidth);

        }
        public void computeBounds(){
            if(side==-1){
                top = endY;
                bottom = endY + labelHeight ;
            }else if(side ==1){
                top =  endY - labelHeight;
                bottom = endY;
            }else {
                top = endY - labelHeight /2 ;
                bottom = endY+labelHeight /2 ;
            }
        }

        public void draw(Canvas canvas, Paint linePaint, float maxLabelWidth) {
            linePaint.setColor(color);
            // Elbow limits use the view-wide widest label.
            float maxLabelWidth_2 = PieChatRoundView.this.maxLabelWidth ;
            if (side == 0) {
                if (endX > 0) {
                    // Centered label on the right: text ends at the padded right edge, percent
                    // before label, and a straight line runs from the ring to the text's left end.
                    float posX = getWidth() / 2 - getPaddingRight() - (percentText.width + 2 * labelGap + labelText.width);
                    canvas.drawLine(startX, startY, posX, endY, linePaint);
                    float percentTextY = endY + percentText.height / 2;
                    percentText.draw(canvas, percentText.width / 2 + posX + labelGap, percentTextY);
                    labelText.draw(canvas, posX + (percentText.width + labelGap) + labelText.width / 2 + labelGap, percentTextY);
                } else {
                    // Left mirror: label starts at the padded left edge, percent follows nearer
                    // the center, and the line ends where the text ends.
                    float posX = (getWidth() / 2 - getPaddingLeft()) * -1 ;
                    canvas.drawLine(startX, startY, percentText.width + posX + 2 * labelGap + labelText.width, endY, linePaint);
                    float percentTextY = endY + percentText.height / 2;
                    // 标签在左，百分比在右（离中线近）
                    labelText.draw(canvas, labelText.width / 2 + posX, percentTextY);
                    percentText.draw(canvas, posX + (labelText.width + labelGap) + percentText.width / 2, percentTextY);
                }
            } else {
                float labelY;
                float paddingXPos;
                if (endX > 0) {
                    paddingXPos = getWidth() / 2 - getPaddingRight();
                } else {
                    paddingXPos = (getWidth() / 2 - getPaddingLeft()) * -1 ;
                }
                // The elbow x is where a circle of radius outsideRadius times labelRadiusRatio
                // crosses y = endY; e.g. 100 * 1.2 = 120 and endY -50 give sqrt(14400 - 2500),
                // about 109. When |endY| exceeds that radius the root is NaN.
                float radius = getOutsideRadius(PieChatRoundView.this) * getLabelRadiusRatio(PieChatRoundView.this); // 乘以倍数参数
                float radiusLabel = (float) Math.sqrt(Math.pow(radius, 2) - Math.pow(Math.abs(endY), 2));
                float endX_ = endX > 0 ? radiusLabel : -radiusLabel;

                // 当计算出的x坐标小于线段的起始点时，进行修正
                if (Math.abs(endX_) < Math.abs(startX) || Float.isNaN(endX_)) {
                    // Elbow inside the start point or NaN: isPopped labels use the label column,
                    // falling back to 1.1 times startX if that is still inside; others use 1.2
                    // times startX.
                    if (isPopped) {
                        endX_ = paddingXPos - maxLabelWidth_2 * (endX > 0 ? 1 : -1);
                        if (Math.abs(endX_) < Math.abs(startX)) {
                            endX_ = startX * 1.1f;
                        }
                    } else {
                        endX_ = startX * 1.2f; // 未点击的线长一点
                    }

                }
                // The elbow is also kept inside the label column, which is the padded edge minus
                // the widest label.
                if (Math.abs(endX_) > Math.abs(paddingXPos - maxLabelWidth_2 * (endX > 0 ? 1 : -1))) {
                    endX_ = paddingXPos - maxLabelWidth_2 * (endX > 0 ? 1 : -1); //构造的线条太长了，超过了transAreaX
                }
                if(endX > 0){
                    // Horizontal run from the elbow to the padded edge, then the diagonal from the
                    // ring to the elbow.
                    canvas.drawLine(endX_, endY, paddingXPos, endY, linePaint);
                    canvas.drawLine(startX, startY, endX_, endY, linePaint);
                    //top
                    if (side == 1) {
                        // Lower-half labels put their baseline linePadding above the line, one
                        // value line higher when isPopped; upper-half labels put it the text
                        // height plus linePadding below, matching computeBounds.
                        labelY = endY - PieChatRoundView.this.linePadding;
                        if (isPopped && valueText != null) {
                            labelY -= (valueText.height + PieChatRoundView.this.linePadding);
                        }
                    } else {
                        labelY = endY + percentText.height + PieChatRoundView.this.linePadding;
                    }
                    float textRightPos = paddingXPos - (percentText.width + labelGap + labelText.width);
                    // Labels below the center shift 2 more scaled units to the left.
                    float posX = labelY > 0 ? textRightPos - AppJumpUtil.density * 2 * AppJumpUtil.getScaleFactor():textRightPos;
                    percentText.draw(canvas, percentText.width / 2 + posX, labelY );
                    labelText.draw(canvas, posX + (percentText.width + labelGap) + labelText.width / 2 , labelY );

                }else {
                    canvas.drawLine(paddingXPos, endY, endX_, endY, linePaint);
                    canvas.drawLine(startX, startY, endX_, endY, linePaint);

                    //top
                    if (side == 1) {
                        labelY = endY - PieChatRoundView.this.linePadding;
                        if (isPopped && valueText != null) {
                            labelY -= (valueText.height + PieChatRoundView.this.linePadding);
                        }
                    } else {
                        labelY = endY + percentText.height + PieChatRoundView.this.linePadding;
                    }

                    // Left side starts the text at the padded edge, label first and percent nearer
                    // the center.
                    float posX = paddingXPos;
                    // 标签在左，百分比在右（离中线近）
                    labelText.draw(canvas, labelText.width / 2 + posX, labelY );
                    percentText.draw(canvas, labelText.width+labelGap + posX + percentText.width / 2, labelY );
                }
                // valueText
                if (isPopped && valueText != null) {
                    // The value line goes linePadding plus its own height below labelY,
                    // right-aligned on the right side and left-aligned on the left.
                    float x = 0;
                    if (endX > 0) {
                        x = paddingXPos - valueText.width;
                    } else {
                        x = paddingXPos;
                    }
                    float y = labelY + PieChatRoundView.this.linePadding + valueText.height;
                    valueText.draw(canvas, x + valueText.width / 2, y);
                }
            }
        }

        @Override
        public String toString() {
            return "LineLabelStruct{" +
                    "angle=" + angle + ", startY=" + startY +
                    "  endX=" + endX +
                    ", endY=" + endY +
                    ", percentTextStruct=" + percentText +
                    ", labelTextStruct=" + labelText +
                    '}';
        }
    }

    /**
     * Text measured once at construction with the paint's current size; draw sets the paint's
     * color every time because several TextStructs share one Paint, and x is the text center while
     * the paint aligns center.
     */
    class TextStruct {
        String text;
        Paint paint;
        int color;
        float width, height;

        public TextStruct(String text, Paint paint, int color) {
            this.text = text;
            this.paint = paint;
            this.color = color;
            Rect r = new Rect();
            paint.getTextBounds(text, 0, text.length(), r);
            width = r.width();
            height = r.height();
        }

        public void draw(Canvas canvas, float startX, float startY) {
            paint.setColor(color);
            canvas.drawText(text, startX, startY, paint);
        }

        @Override
        public String toString() {
            return "TextStruct{" +
                    "text='" + text + '\'' +
                    '}';
        }
    }

    /**
     * Orders labels by endY from top to bottom; the raw Comparator casts, so the lists must hold
     * only LineLabelStruct.
     */
    Comparator ascendingComparator = new Comparator() {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareByEndY((LineLabelStruct) lhs, (LineLabelStruct) rhs);
        }

        public int compareByEndY(LineLabelStruct lhs, LineLabelStruct rhs) {
            float age = lhs.endY;
            float age2 = rhs.endY;
            float diff = age - age2;
            if (diff > 0) {
                return 1;
            } else if (diff < 0) {
                return -1;
            }
            return 0;
        }
    };

    /**
     * Reverse order: larger endY first, i.e. from the bottom up.
     */
    Comparator descendingComparator = new Comparator() {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareByEndY((LineLabelStruct) lhs, (LineLabelStruct) rhs);
        }

        public int compareByEndY(LineLabelStruct lhs, LineLabelStruct rhs) {
            float age2 = lhs.endY;
            float age = rhs.endY;
            float diff = age - age2;
            if (diff > 0) {
                return 1;
            } else if (diff < 0) {
                return -1;
            }
            return 0;
        }
    };
}
