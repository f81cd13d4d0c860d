/*
 * Draws a horizontal row of steps: each label centred on top, a circle below it, a connecting line
 * to the next circle and an optional date under the circle. A step counts as complete when its
 * date is at or before checkDate, and that picks the complete or incomplete colours for its text,
 * circle and line. onMeasure computes startX, the first circle's centre, and stepWidth, half the
 * spacing between circle centres, and draw then uses both. Labels must therefore be set before
 * measuring for the spacing to fit them.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.talrotia.library.android.util.AppGlobals;

import app.chart5.ChartUtils;
import com.talrotia.android.iq.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StepView extends View {
    private int completeTextColor;// 完成文字色
    private int uncompleteTextColor;
    private int completeCircleColor;// 完成圆圈色
    private int uncompleteCircleColor;// 未完成圆圈色
    private int completeLineColor;// 完成线
    private int uncompleteLineColor;
    private float textSize;// 文字大小
    private float verticalGap;// 文字与圆之间的间距
    private float circleRadius;// 圆半径
    private Paint circlePaint;
    private Paint linePaint;
    private Paint textPaint;
    /**
     * Set by measureWidth to the x of the first circle centre: left padding plus half the wider of
     * the first label and the date pattern text.
     */
    private float startX;
    private String dateFormatPattern = "MM/dd";
    private SimpleDateFormat dateFormat;
    /**
     * Raw lists in which labelNames holds String entries and dates holds Date entries, cast where
     * they are read. Index i of each list belongs to step i.
     */
    private List labelNames = new ArrayList<>();
    private List dates = new ArrayList<>();
    /**
     * Half the distance between neighbouring circle centres. It is 80 only until the first measure
     * replaces it.
     */
    private int stepWidth = 80;
    /**
     * Result of the null checks in setDates. draw compares dates with checkDate only while this is
     * true.
     */
    private boolean datesValid = true;
    private Date checkDate = null;

    /**
     * Integer attributes for radius, stroke and gap are multiplied by the app scale factor and
     * density. textSize gets only the scale factor, since getDimension already returns pixels.
     */
    public StepView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StepView);
        textSize = a.getDimension(R.styleable.StepView_stepViewTextSize, 14);
        circleRadius = a.getInteger(R.styleable.StepView_stepViewCircleRadius, 5);
        float lineStrokeWidth = a.getInteger(R.styleable.StepView_stepViewLineStrokeWidth, 2);
        verticalGap = a.getInteger(R.styleable.StepView_stepViewLineStrokeWidth, 5);
        completeTextColor = a.getColor(R.styleable.StepView_stepViewCompleteTextColor, Color.rgb(48, 97, 127));
        completeCircleColor = a.getColor(R.styleable.StepView_stepViewCompleteCircleColor, Color.rgb(48, 97, 127));
        completeLineColor = a.getColor(R.styleable.StepView_stepViewCompleteLineColor, Color.rgb(167, 187, 201));

        uncompleteTextColor = a.getColor(R.styleable.StepView_stepViewUnCompleteTextColor, Color.rgb(118, 118, 118));
        uncompleteCircleColor = a.getColor(R.styleable.StepView_stepViewUnCompleteCircleColor, Color.rgb(231, 231, 231));
        uncompleteLineColor = a.getColor(R.styleable.StepView_stepViewUnCompleteLineColor, Color.rgb(231, 231, 231));
        a.recycle();
        dateFormat = new SimpleDateFormat(dateFormatPattern);

        textSize = textSize * AppGlobals.getScaleFactor();
        lineStrokeWidth = lineStrokeWidth * AppGlobals.getScaleFactor() * AppGlobals.density;
        circleRadius = circleRadius * AppGlobals.getScaleFactor() *AppGlobals.density;
        verticalGap = verticalGap * AppGlobals.getScaleFactor() *AppGlobals.density;

        textPaint = ChartUtils.createTextPaint(uncompleteTextColor, true, textSize);
        circlePaint = ChartUtils.createColorPaint(uncompleteCircleColor, true);
        linePaint = ChartUtils.createColorPaint(uncompleteLineColor, true);
        linePaint.setStrokeWidth(lineStrokeWidth);
    }

    /**
     * Height covers two text lines (label above, date below), the circle diameter, two gaps and
     * the vertical padding. With radius 5, text height 20, gap 6 and no padding, that is 10 + 40 +
     * 12 = 62.
     */
    private int measureHeight() {
        String sampleText = "我hgpl";
        int textHeight = ChartUtils.getTextHeight(textPaint, sampleText);
        return (int) (circleRadius * 2 + textHeight * 2 + getPaddingTop() + getPaddingBottom() + verticalGap * 2);
    }

    /**
     * 计算View的宽度
     *
     * @param measureSpec
     */
    private int measureWidth(int measureSpec) {
        // measureSpec here is already the plain width from MeasureSpec.getSize. Half of the first
        // and last label widths is reserved at each end, so centred text at both ends stays inside
        // the padding.
        int preferred = 0;
        int maxLabelWidth;
        int stepCount;
        if (labelNames != null&&!labelNames.isEmpty()) {
            int firstLabelWidth = ChartUtils.getTextWidth(textPaint, (String) labelNames.get(0));
            preferred = firstLabelWidth;
            int lastLabelWidth = ChartUtils.getTextWidth(textPaint, (String) labelNames.get(labelNames.size() - 1));
            maxLabelWidth = lastLabelWidth;
            stepCount = labelNames.size() - 1;
        } else {
            maxLabelWidth = 0;
            stepCount = 0;
        }
        if (dates != null&&!dates.isEmpty()) {// 如果有日期，相应的步长也要把上下日期加进去
            // A date's width is taken as the width of the pattern text itself. It widens either
            // end only if it is wider than the label there.
            int firstDateWidth = ChartUtils.getTextWidth(textPaint, dateFormatPattern);
            preferred = Math.max(preferred, firstDateWidth);
            int lastDateWidth = ChartUtils.getTextWidth(textPaint, dateFormatPattern);
            maxLabelWidth = Math.max(maxLabelWidth, lastDateWidth);
            stepCount = labelNames.size() - 1;
        }
        float firstHalf = preferred / 2.0F;
        startX = getPaddingLeft() + firstHalf;// 第一个标题的中心位置
        float free = measureSpec - startX;
        float lastHalf = maxLabelWidth / 2.0F;
        int step = (stepCount * 2);
        // Example with width 600, no padding, first label 40, last label 60 and four labels:
        // startX = 20, free = 580, lastHalf = 30, step = 6, so stepWidth = (580 - 30) / 6 = 91
        // after truncation.
        stepWidth = (int) ((free - lastHalf - getPaddingRight()) / step);
        // Sums the width actually used; with the numbers above this gives 20 + 30 + 3 * 91 * 2 =
        // 596 of the 600 available.
        int contentWidth = (int) (firstHalf + lastHalf + stepCount * stepWidth * 2.0F + getPaddingLeft() + getPaddingRight());
        return contentWidth;
    }

    /**
     * Any null date, or a null checkDate, turns off completion colours, so dated steps draw as
     * incomplete.
     */
    public void setDates(List dates, Date checkDate) {
        this.dates = dates;
        this.checkDate = checkDate;
        this.datesValid = true;
        if (checkDate == null || dates == null || dates.contains(null)) {
            datesValid = false;
        }
        // Only redraws; the measured spacing is not recomputed here.
        invalidate();
    }

    /**
     * Overrides draw rather than onDraw and paints after the view's own drawing. The paints are
     * recoloured at the start of each step, because one set of Paint objects is shared by all
     * steps.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (labelNames != null) {
            String labelSample = "我phgjl";// 随便找几个有升降部首的
            int labelHight = ChartUtils.getTextHeight(textPaint, labelSample);

            String dateSample = "28/11";
            int dateHeight = ChartUtils.getTextHeight(textPaint, dateSample);

            for (int count = 0; count < labelNames.size(); count++) {
                float startY = getPaddingTop();
                float currentX = startX + count * stepWidth * 2;
                // Long.MAX_VALUE means no comparison was made. It keeps the completed-step check
                // further down false for steps without a usable date.
                long value = Long.MAX_VALUE;
                Date date = null;
                if (dates == null || dates.size() <= count) {// 如果没有日期
                    textPaint.setColor(uncompleteTextColor);
                    circlePaint.setColor(uncompleteCircleColor);
                    linePaint.setColor(uncompleteLineColor);
                } else {// 如果有日期
                    date = (Date) dates.get(count);
                    if (date != null) {
                        // When datesValid is false the step draws as incomplete.
                        if (datesValid) {// 如果日期列表都是有效的全部比较，按照代码来
                            // Negative means the step's date is before checkDate, zero means the
                            // same instant, and positive means later. Complete steps get the
                            // complete text and circle colours. The line toward the next step is
                            // complete only when the date is strictly earlier, so a step dated
                            // exactly at checkDate shows as done with an incomplete line after it.
                            value = date.getTime() - checkDate.getTime();
                            if (value <= 0) {
                                textPaint.setColor(completeTextColor);
                                circlePaint.setColor(completeCircleColor);
                                if (value == 0) {
                                    linePaint.setColor(uncompleteLineColor);
                                } else {
                                    linePaint.setColor(completeLineColor);
                                }
                            } else {
                                textPaint.setColor(uncompleteTextColor);
                                circlePaint.setColor(uncompleteCircleColor);
                                linePaint.setColor(uncompleteLineColor);
                            }
                        } else {
                            textPaint.setColor(uncompleteTextColor);
                            circlePaint.setColor(uncompleteCircleColor);
                            linePaint.setColor(uncompleteLineColor);
                        }
                    } else {// 拿不到日期，即没有完成日期
                        textPaint.setColor(uncompleteTextColor);
                        circlePaint.setColor(uncompleteCircleColor);
                        linePaint.setColor(uncompleteLineColor);
                    }
                }
                String text = null;
                if (labelNames != null && labelNames.size() > count) {
                    text = (String) labelNames.get(count);
                }
                if (!TextUtils.isEmpty(text)) {// 画标题
                    // Shifts left by half the label width so the text centres on the circle, and
                    // moves y down one label height to the text baseline.
                    currentX = startX + count * stepWidth * 2 - ChartUtils.getTextWidth(textPaint, text) / 2;
                    startY += labelHight;
                    canvas.drawText(text, currentX, startY, textPaint);
                }
                // Moves down by the gap and the radius to the circle centre, where the connecting
                // line is also drawn.
                startY += verticalGap + circleRadius;// 下面的就是画进度点和线，y轴的线正好在circle的Height位置

                currentX = startX + count * stepWidth * 2;
                // The last step draws no line. The line to the next circle is split at its
                // midpoint: the first half keeps this step's colour, and the second half turns
                // incomplete when this step is strictly complete but the next date is after
                // checkDate. For example, with dates on day 1 and day 5 and checkDate on day 3,
                // the left half is complete and the right half incomplete.
                if (count != labelNames.size() - 1) {
                    canvas.drawLine(currentX, startY, currentX + stepWidth, startY, linePaint);
                    if (datesValid && value < 0) {// 当前步已完成
                        if (dates.size() > count + 1) {// 如果还有下一个节点
                            Date nextDate = (Date) dates.get(count + 1);
                            if (nextDate.getTime() - checkDate.getTime() > 0)// 下一步未完成
                                linePaint.setColor(uncompleteLineColor);
                        }
                    }
                    canvas.drawLine(currentX + stepWidth, startY, currentX + stepWidth * 2, startY, linePaint);
                }

                currentX = startX + count * stepWidth * 2;
                canvas.drawCircle(currentX, startY, circleRadius, circlePaint);

                // The date sits below the circle, one gap, one radius and one date height further
                // down, centred the same way as the label.
                if (date != null) {// 画日期
                    String dateText = dateFormat.format(date);
                    if (!TextUtils.isEmpty(dateText)) {
                        currentX -= ChartUtils.getTextWidth(textPaint, dateText) / 2;
                        startY += verticalGap;
                        startY += dateHeight;
                        startY += circleRadius;
                        canvas.drawText(dateText, currentX, startY, textPaint);
                    }
                }

            }
        }
    }

    /**
     * measureWidth also sets startX and stepWidth as a side effect, so draw relies on this having
     * run.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = measureWidth(MeasureSpec.getSize(widthMeasureSpec));
        int height = measureHeight();
        int measureWidth = resolveMeasuredSize(width, widthMeasureSpec);
        int measureHeight = resolveMeasuredSize(height, heightMeasureSpec);
        setMeasuredDimension(measureWidth, measureHeight);
    }

    /**
     * 测量宽/高用
     *
     * @param preferred
     * @param measureSpec
     */
    private int resolveMeasuredSize(int preferred, int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int measureResult;
        switch (specMode) {
            // EXACTLY uses the parent's size; AT_MOST uses the preferred size capped at the limit;
            // UNSPECIFIED uses the preferred size.
            case MeasureSpec.EXACTLY:
                measureResult = specSize;
                break;
            case MeasureSpec.AT_MOST:
                measureResult = Math.min(preferred, specSize);
                break;
            case MeasureSpec.UNSPECIFIED:
                measureResult = preferred;
                break;
            default:
                measureResult = 0;
                break;
        }
        return measureResult;
    }

    /**
     * Changes only the reference date; datesValid keeps the result of the last setDates call.
     */
    public void setCheckDate(Date date) {
        this.checkDate = date;
        invalidate();
    }

    /**
     * Stores the given list itself and does not trigger a measure or a redraw. The spacing follows
     * the new labels only after the next measure.
     */
    public void setLabelNames(List<String> labels) {
        this.labelNames = labels;
    }
}
