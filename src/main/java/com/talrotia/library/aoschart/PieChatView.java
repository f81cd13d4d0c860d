/*
 * Draws a ring chart from an ordered map of label to value, with text in the hole and, optionally,
 * percentage and value labels joined to their slices by leader lines. setDataMap sums the values,
 * sizes the per-slice arrays and calls computeSlices to turn each value into a sweep angle and a
 * percentage string. onMeasure picks the outer and inner radii from the measure spec, the padding
 * and the space reserved for labels. onDraw moves the canvas origin to the center and calls
 * drawSlices, which either writes percentages inside the ring or builds LineLabelStruct objects
 * that drawLineLabels stacks along the sides. The center text is drawn last. sweepAngles,
 * percentVals, isPop and the color lists are all indexed by the map's iteration order, so
 * setDataMap must run before a draw with new data.
 */
package com.talrotia.library.aoschart;

import com.talrotia.library.android.util.QuoteHelper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.res.AttrRes;
import app.res.StyleableIds;

import app.chart5.ChartUtils;

/**
 * All drawing happens with the canvas origin moved to the chart center, so every coordinate in
 * this class is relative to that center, with y growing downward.
 */
public class PieChatView extends View {
	/**
	 * Multiplies each slice's start offset and sweep in drawSlices; percent labels and line labels
	 * are drawn only while it equals 1.
	 */
	private float animScale = 1;
	/**
	 * Sweep of each slice in degrees. setDataMap replaces these 10-slot arrays with arrays of
	 * exactly the map's size.
	 */
	private float[] sweepAngles = new float[10];
	/**
	 * Holds the running total of sweeps through slice i, so sweeps of 90, 90 and 180 give 90, 180
	 * and 360; drawSlices reads sweepAngles instead.
	 */
	private float[] startAngles = new float[10];
	/**
	 * Percentage strings, one decimal when line labels are on and whole numbers otherwise;
	 * fixPercentRounding makes the whole-number set add up to 100.
	 */
	private String[] percentVals = new String[10];
	/**
	 * A true entry draws that slice shifted outward by popLength along its mid-angle; drawSlices
	 * reads one entry per slice.
	 */
	boolean[] isPop = new boolean[10];
	private float insideRatio = 0.525f; // inner radius / outer radius
	/**
	 * onMeasure recomputes this as outsideRadius times insideRatio.
	 */
	private float insideRadius = 100; // radius of the inner circle
	private float outsideRadius = 100;
	/**
	 * Percentage threshold: in-ring percent labels whose parsed value is below it are not drawn.
	 */
	private int minPercentShowData = 8;
	/**
	 * Divisor for sweeps and percentages, set by setDataMap.
	 */
	private Double total = 0.0;
	/**
	 * Android angles run clockwise from 3 o'clock, so 270 puts the first slice's start at 12
	 * o'clock.
	 */
	float startAngle = 270f;// starting angle of the pie chart
	private int dataCount = 10;
	/**
	 * Filled alongside dataColors: each entry is the slice color when needLineLabel is true,
	 * otherwise the fixed lineBackgroundColor.
	 */
	private ArrayList<Integer> lineColors = new ArrayList<Integer>(); // percent label color for each pie item
	/**
	 * Color of each line label's value text; an index past the end of the list falls back to the
	 * slice color.
	 */
	private ArrayList<Integer> valueColors = new ArrayList<Integer>(); // value label color
	private ArrayList<Integer> dataColors = new ArrayList<Integer>(); // Pie chart color
	/**
	 * Fill of the empty ring drawn when there is no data.
	 */
	private int backgroundColor = Color.rgb(242, 242, 242); // background color
	private int lineBackgroundColor = Color.rgb(255, 255, 255);
	private int labelColor;
	private int percentColor;
	/**
	 * Gap in pixels between slices, turned into degrees in drawSlices; computeSlices sets it to 0.
	 */
	private float sliceSpace = 0f;
	private int textSize = 9;
	private int textValueSize = 9;
	private String centerText2;
	private String centerText;
	private String centerText3;
	private String centerText4;
	private String defaultCenterText4;
	private String defaultCenterText2;
	private int centerTextColor;
	private int centerTextColor2;
	private int centerTextColor3;
	private int centerTextColor4;
	private int centerTextSize = 11;
	private int centerTextSize2 = 11;
	private int centerTextSize3 = 11;
	private int centerTextSize4 = 11;
	/**
	 * Outward shift of popped slices; it stays 0 unless setOnClickInterface gets a non-null
	 * argument.
	 */
	private float popLength = 0f;
	private Paint slicePaint;
	private Paint labelPaint;
	private Paint centerPaint;
	/**
	 * Shared by every TextStruct, which is why TextStruct.draw sets the color before each draw.
	 */
	private Paint textPaint;//获取文字高度
	/**
	 * Paint for the leader lines; LineLabelStruct.draw sets it to the slice color each time.
	 */
	private Paint linePaint;
	/**
	 * Keys are read as String and values as Double by sumValues and computeSlices.
	 */
	private Map dataMap = new LinkedHashMap();
	private float centerX;
	private float centerY;

	/**
	 * The smallest positive float; drawSlices uses it to tell a sweep of exactly 360 from a
	 * partial arc.
	 */
	public static final float ANGLE_EPSILON = Float.intBitsToFloat(1);
	/**
	 * These bounds objects are reused for every slice so drawing does not allocate a rectangle per
	 * arc.
	 */
	RectF arcBounds = new RectF();
	RectF innerArcBounds = new RectF();
	RectF lineInnerBounds = new RectF();
	RectF lineOuterBounds = new RectF();

	/**
	 * Snapshot of dataMap refilled at the start of each drawSlices, which iterates over the
	 * snapshot.
	 */
	Map drawnData = new LinkedHashMap();
	private boolean animateOnce = false;
	/**
	 * setDataMap sets this true unless animateOnce is set and data was already present.
	 */
	private boolean needAnimate = true;
	/**
	 * Leader lines bend on a circle of outsideRadius times this factor, 1.2 by default.
	 */
	private float lineScale = 1.2f;
	/**
	 * Set by computeSlices to at least 1; computeLabeledHeight multiplies it by the height of one
	 * stacked label.
	 */
	private int maxLineCount = 0; // 左右各有几条
	/**
	 * Selects the four-line center text; setShowTurnoverPercent also widens the hole.
	 */
	private boolean showTurnoverPercent = false;
	/**
	 * Handed to each LineLabelStruct as showValue, which adds a value line under the label; it
	 * also sets the spacing factor in setPading_line.
	 */
	private boolean showTurnover = false;
	/**
	 * Gap between a leader line and its text, 2 units scaled to pixels.
	 */
	private float linePadding = AppGlobals.density * 2 * AppGlobals.getScaleFactor();
	/**
	 * Vertical gap between stacked labels, 4 units scaled to pixels.
	 */
	private float lineSpacing = AppGlobals.density * 4 * AppGlobals.getScaleFactor();
	/**
	 * True draws outside labels with leader lines; false draws percentages inside the ring.
	 */
	private boolean needLineLabel = true;
	/**
	 * In in-ring mode, true writes the key above its percentage.
	 */
	private boolean needLabel = false;
	/**
	 * Measured from a sample label in the constructor and setTextSize; onMeasure reserves this
	 * width on each side for labels.
	 */
	private float maxTextWidth = 0;
	private float textHeight = 0;//文字高度
	/**
	 * Widest label built so far; only LineLabelStruct's constructor changes it, and only by
	 * raising it.
	 */
	private float maxLabelWidth = 0;
	private float labelScale = 1.0f; // 文字的宽度比饼图大的倍数

	public PieChatView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Reads the base text size from the layout attributes and the label colors from the current
	 * activity's theme, then builds the paints and scales every size to pixels.
	 */
	public PieChatView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// attributes
		TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.PieChatView);
		//基准大小
		int baseTextSize = a.getInteger(StyleableIds.PieChatView_pieChatViewTextSize, 9);
		// Every text size comes from the one base value; the center sizes are 2 larger, so a base
		// of 9 gives 11.
		textSize = baseTextSize;
		textValueSize = baseTextSize;

		centerTextSize = baseTextSize + 2;
		centerTextSize2 = baseTextSize + 2;
		centerTextSize3 = baseTextSize + 2;
		centerTextSize4 = baseTextSize + 2;


		// The first TypedArray is released before the theme attributes are read.
		a.recycle();
		int[] arr = QuoteHelper.getPieColors10();
		// The theme of AppGlobals.currentActivity, not the constructor's context, supplies these
		// colors. getColor indexes follow the order of this array.
		TypedArray a2 = AppGlobals.currentActivity.obtainStyledAttributes(
				new int[]{AttrRes.com_talrotia_txt01,
						AttrRes.com_talrotia_piechart_labeltxt,
						AttrRes.com_talrotia_piechart_labelpercent});
		centerTextColor = a2.getColor(0, Color.WHITE);
		// Both of the first two center lines take the same theme color; centerTextColor3 and
		// centerTextColor4 stay 0 until their setters run.
		centerTextColor2 = a2.getColor(0, Color.WHITE);
		labelColor = a2.getColor(1, Color.WHITE);
		percentColor = a2.getColor(2, Color.WHITE);

		// The palette's length caps the number of slices, because drawSlices calls dataColors.get
		// with the slice index.
		for (int color : arr) {
			dataColors.add(color);
			lineColors.add(needLineLabel ? color : lineBackgroundColor);
		}
		a2.recycle();
		// initialize paints
		slicePaint = new Paint();
		labelPaint = new Paint();
		centerPaint = new Paint();
		textPaint = new Paint();
		slicePaint.setAntiAlias(true);
		slicePaint.setStyle(Paint.Style.FILL);

		labelPaint.setAntiAlias(true);
		labelPaint.setStyle(Paint.Style.FILL);
		labelPaint.setTextAlign(Paint.Align.CENTER);

		textPaint.setAntiAlias(true);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(Color.GRAY);

		centerPaint.setAntiAlias(true);
		centerPaint.setStyle(Paint.Style.FILL);
		centerPaint.setTextAlign(Paint.Align.CENTER);
		linePaint = ChartUtils.createTextPaint(Color.RED, true, 1.0f);
		// Sizes are in units times density times the scale factor; at density 2 and scale 1, a
		// size of 9 becomes 18 pixels.
		textSize = (int) (textSize * AppGlobals.density * AppGlobals.getScaleFactor());
		textValueSize = (int) (textValueSize * AppGlobals.density * AppGlobals.getScaleFactor());
		centerTextSize = (int) (centerTextSize * AppGlobals.density * AppGlobals.getScaleFactor());
		centerTextSize2 = (int) (centerTextSize2 * AppGlobals.density * AppGlobals.getScaleFactor());
		centerTextSize3 = (int) (centerTextSize3 * AppGlobals.density * AppGlobals.getScaleFactor());
		centerTextSize4 = (int) (centerTextSize4 * AppGlobals.density * AppGlobals.getScaleFactor());
		// Default radius of 100 units, for example 200 pixels at density 2.
		outsideRadius = 100 * AppGlobals.density * AppGlobals.getScaleFactor();
		insideRadius = outsideRadius / 2;

		textPaint.setTextSize(textSize);
		// Measured after the paint gets its pixel size, so the width and height are in pixels.
		maxTextWidth = ChartUtils.getTextWidth(textPaint, "特大户 89%");
		textHeight = ChartUtils.getTextHeight(textPaint, "特大户 89%");
	}

	/**
	 * Resets outsideRadius to its default first, so computeMinWidth and computeMinHeight start
	 * from that default rather than from the radius chosen by the last pass.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		outsideRadius = (float) (100) * AppGlobals.density
				* AppGlobals.getScaleFactor();
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		float diameterW;
		float diameterH;
		// An EXACTLY spec is taken as is; otherwise the minimum size is used, clipped to the limit
		// when the mode is AT_MOST.
		if (widthMode == MeasureSpec.EXACTLY) {
			diameterW = widthSize;
		} else {
			diameterW = computeMinWidth();
			if (widthMode == MeasureSpec.AT_MOST) {
				diameterW = Math.min(diameterW, widthSize);
			}
		}

		if (heightMode == MeasureSpec.EXACTLY) {
			diameterH = heightSize;
		} else {
			diameterH = computeMinHeight();
			if (heightMode == MeasureSpec.AT_MOST) {
				diameterH = Math.min(diameterH, heightSize);
			}
		}

		// With no data, the ring fits inside the padded box and is capped at the default radius.
		if (dataMap.size() == 0) {//空数据
			outsideRadius = (int) (Math
					.min(diameterW - getPaddingLeft()
									- getPaddingRight() - popLength * 2,
							diameterH - getPaddingTop()
									- getPaddingBottom() - popLength * 2)
							* 1.0f / 2);
			outsideRadius = Math.min(outsideRadius, 100
					* AppGlobals.density * AppGlobals.getScaleFactor());
			insideRadius = outsideRadius * insideRatio;
		} else {
			if (isNeedLineLabel()) {
				// The vertical budget is the larger of the label stack height and the available
				// height.
				float size = Math.max(computeLabeledHeight(),
						diameterH);
				outsideRadius = (diameterW
						- getPaddingLeft()
						- getPaddingRight() - popLength * 2 - maxTextWidth * 2) * 1.0f / 2 / labelScale;
				// Side label width is reserved on both sides, and four text heights vertically.
				// Example: width 600, no padding or pop, maxTextWidth 100, size 500, textHeight
				// 20, labelScale 1 gives min(400, 420) / 2 = 200, and the inner radius becomes
				// 105.
				outsideRadius = (int) (Math
						.min(diameterW
										- getPaddingLeft()
										- getPaddingRight() - popLength * 2 - maxTextWidth * 2,
								size - getPaddingTop()
										- getPaddingBottom() - popLength * 2 - textHeight * 2 * 2) * 1.0f / 2 / labelScale);
				insideRadius = outsideRadius * insideRatio;
			} else {
				// Without labels, the ring just fills the smaller padded dimension.
				outsideRadius = (int) ((Math.min(diameterW
								- getPaddingLeft()
								- getPaddingRight() - popLength * 2,
						diameterH - getPaddingTop()
								- getPaddingBottom() - popLength * 2)) * 1.0f / 2);

				insideRadius = outsideRadius * insideRatio;
			}
		}

		// The measured height ignores the height spec; it is the larger of the label stack height
		// and the minimum chart height, both computed with the radius chosen above.
		setMeasuredDimension((int) diameterW, (int) Math.max(computeLabeledHeight(), computeMinHeight()));
	}

	/**
	 * 最小高度
	 *
	 * @return
	 */
	private float computeMinHeight() {
		// With labels: two text heights plus the scaled diameter, so textHeight 20 and radius 200
		// give 440. Without labels: diameter plus padding and pop room.
		float size;
		if (isNeedLineLabel()) {
			size = textHeight * 2 + outsideRadius * labelScale * 2;
			return size;
		} else {
			size = outsideRadius * 2.0f + getPaddingTop() + getPaddingBottom()
					+ popLength * 2;
			return size;
		}
	}

	/**
	 * 上下相邻label的间距
	 *
	 * @param lineCount
	 * @return
	 */
	private float computeLineSpacing(int lineCount) {
		// Returns the fixed lineSpacing whatever the count is.
		return lineSpacing;
	}

	/**
	 * 如果有label,高度比较不同
	 *
	 * @return
	 */
	private float computeLabeledHeight() {
		// With labels this is maxLineCount times (textHeight plus lineSpacing); 3 labels of height
		// 20 with spacing 8 give 84.
		if (isNeedLineLabel()) {
			return ((textHeight * maxLineCount)
					+ maxLineCount
					* lineSpacing);
		} else {
			return outsideRadius * 2.0f + getPaddingTop() + getPaddingBottom()
					+ popLength * 2;
		}
	}

	/**
	 * 最小宽度
	 *
	 * @return
	 */
	private float computeMinWidth() {
		float size;
		if (isNeedLineLabel()) {
			// With labels, the side label width is reserved on both sides of the scaled diameter.
			size = maxTextWidth * 2 + outsideRadius * labelScale * 2;
			return size;
		} else {
			size = outsideRadius * 2.0f
					+ getPaddingLeft()
					+ getPaddingRight() + popLength * 2;
			return size;
		}
	}

	/**
	 * 靠近水平中线且不显示数值的label, 改为横向放置
	 *
	 * @param label
	 * @return
	 */
	private boolean isLabelVisible(LineLabelStruct label) {
		// Decides whether the label is laid out horizontally. It does so only for a non-null label
		// without value text that lies within 20% of the half-height from the midline. For a
		// height of 600 and an endY of -50, 50/300 is about 0.17, so the answer is true.
		if (label == null) {
			return false;
		}
		if (label.showValue) {
			return false;
		} else {
			return !(Math.abs(label.endY) / (getHeight() / 2) >= 0.2f);
		}
	}

	private void drawCenterTextLines(Canvas c) {
		// This layout needs all four strings; if any is blank, nothing is drawn.
		if (StringUtil.isBlank(centerText) || StringUtil.isBlank(centerText2) || StringUtil.isBlank(centerText3) || StringUtil.isBlank(centerText4)) {
			return;
		}
		// The top pair is centered on the upper half of the hole.
		float initPadding = outsideRadius * 0.03f * AppGlobals.getScaleFactor() * AppGlobals.density;

		float topBase = -insideRadius / 2;
		float fs = centerTextSize;
		// Shrinks the font one pixel at a time until the text fits across the hole less a margin.
		// The first size tried is already one below centerTextSize, and the loop stops once the
		// size would reach 0.
		do {
			fs--;
			if (fs <= 0) {
				break;
			}
			centerPaint.setTextSize(fs);
		} while (ChartUtils.getTextWidth(centerPaint, centerText) > insideRadius * 2 - outsideRadius * 0.02f * AppGlobals.getScaleFactor() * AppGlobals.density);

		centerPaint.setColor(centerTextColor);
		// The height of "Q" includes a descender and serves as the line height for spacing the
		// pair.
		float height = measureTextHeight(centerPaint, "Q");
		// x is 0 because the paint centers text and the origin is the chart center.
		c.drawText(centerText, 0, topBase - height / 2 + initPadding, centerPaint);

		centerPaint.setColor(centerTextColor2);
		float fs1 = centerTextSize2;
		do {
			fs1--;
			if (fs1 <= 0) {
				break;
			}
			centerPaint.setTextSize(fs1);
		} while (ChartUtils.getTextWidth(centerPaint, centerText2) > insideRadius * 2 - 6.0f * AppGlobals.getScaleFactor() * AppGlobals.density);

		// Only the second and fourth lines are bold; the typeface is reset so the next user of
		// centerPaint starts plain.
		centerPaint.setTypeface(Typeface.DEFAULT_BOLD);
		c.drawText(centerText2, 0, topBase + height / 2 + initPadding * 2, centerPaint);
		centerPaint.setTypeface(Typeface.DEFAULT);


		// The bottom pair is centered on the lower half of the hole.
		float bottomBase = insideRadius / 2;
		float fs2 = centerTextSize3;
		do {
			fs2--;
			if (fs2 <= 0) {
				break;
			}
			centerPaint.setTextSize(fs2);
		} while (ChartUtils.getTextWidth(centerPaint, centerText3) > insideRadius * 2 - outsideRadius * 0.02f * AppGlobals.getScaleFactor() * AppGlobals.density);

		centerPaint.setColor(centerTextColor3);
		float height3 = measureTextHeight(centerPaint, "Q");
		c.drawText(centerText3, 0, bottomBase - height3 / 2 - initPadding, centerPaint);

		centerPaint.setColor(centerTextColor4);
		float fs3 = centerTextSize4;
		do {
			fs3--;
			if (fs3 <= 0) {
				break;
			}
			centerPaint.setTextSize(fs3);
		} while (ChartUtils.getTextWidth(centerPaint, centerText4) > insideRadius * 2 - outsideRadius * 0.02f * AppGlobals.getScaleFactor() * AppGlobals.density);

		centerPaint.setTypeface(Typeface.DEFAULT_BOLD);
		c.drawText(centerText4, 0, bottomBase + height3 / 2, centerPaint);
		centerPaint.setTypeface(Typeface.DEFAULT);
	}

	/**
	 * Returns the integer height of the text's tight bounds, or 0 for an empty string.
	 */
	public static int measureTextHeight(Paint paint, String text) {
		Rect bounds = new Rect();
		bounds.set(0, 0, 0, 0);
		paint.getTextBounds(text, 0, text.length(), bounds);
		return bounds.height();
	}

	/**
	 * Orders labels by endY, smallest first, that is, highest on screen first. The raw comparator
	 * casts, so sorted lists must hold only LineLabelStruct.
	 */
	Comparator ascendingComparator = new Comparator() {
		public int compareByYAscending(LineLabelStruct s1, LineLabelStruct s2) {
			float s1y, s2y;
			s1y = (s1.endY);
			s2y = (s2.endY);
			if (s1y - s2y > 0) {
				return 1;
			} else if (s1y - s2y < 0) {
				return -1;
			} else {
				return 0;
			}
		}

		@Override
		public int compare(Object s1, Object s2) {
			return compareByYAscending((LineLabelStruct) s1, (LineLabelStruct) s2);
		}
	};
	/**
	 * Orders labels by endY, largest first, that is, lowest on screen first.
	 */
	Comparator descendingComparator = new Comparator() {
		public int compareByYDescending(LineLabelStruct s1, LineLabelStruct s2) {
			float s1y, s2y;
			s1y = (s1.endY);
			s2y = (s2.endY);
			if (s2y - s1y > 0) {
				return 1;
			} else if (s2y - s1y < 0) {
				return -1;
			} else {
				return 0;
			}
		}

		@Override
		public int compare(Object s1, Object s2) {
			return compareByYDescending((LineLabelStruct) s1, (LineLabelStruct) s2);
		}
	};

	/**
	 * drawLineLabels calls this with the bottom edge as startY and a list sorted bottom first, so
	 * labels stack upward. Each endY sits lineSpacing above the previous top. Example: startY 300,
	 * linePadding 2, labelHeight 40, spacing 8 gives endY 299 and top 259, then endY 251 and top
	 * 211. It returns the last top.
	 */
	private float drawLabelsFromCenterUp(Canvas c, List list, float startY, float bottomY) {
		float lineSpacing = computeLineSpacing(
				list.size());
		for (int i = 0; i < list.size(); i++) {
			LineLabelStruct struct = (LineLabelStruct) list.get(i);
			if (i == 0) {
				struct.endY = startY
						- linePadding / 2;
			} else {
				struct.endY = startY - lineSpacing;
			}
			struct.computeBounds();
			struct.draw(c, linePaint, bottomY);
			startY = struct.top;
		}
		return startY;
	}

	/**
	 * 画横向放置的label, 与上下已画的label保持间距
	 *
	 * @param c
	 */
	private void drawLineLabel(Canvas c, LineLabelStruct struct, float topY, float bottomY, float baseY) {
		// Only horizontal labels (position 0) are drawn here. One that comes within linePadding of
		// the stack above moves just below it; one whose bottom runs more than linePadding past
		// bottomY moves up above that value.
		if (struct != null && struct.position == 0) {
			struct.computeBounds();
			if (struct.top - topY < linePadding) {
				struct.endY = topY
						+ lineSpacing
						+ struct.labelHeight / 2;
				struct.computeBounds();
			} else if (struct.bottom - bottomY > linePadding) {
				struct.endY = bottomY
						- lineSpacing
						- struct.labelHeight / 2;
				struct.computeBounds();
			}
			struct.draw(c, linePaint, baseY);
		}
	}

	/**
	 * Mirror of drawLabelsFromCenterUp: it starts at the top edge with a list sorted top first,
	 * places each endY lineSpacing below the previous bottom, and returns the last bottom.
	 */
	private float drawLabelsFromCenterDown(Canvas c, List list, float startY, float bottomY) {
		float lineSpacing = computeLineSpacing(list.size());
		for (int i = 0; i < list.size(); i++) {
			LineLabelStruct struct = (LineLabelStruct) list.get(i);
			if (i == 0) {
				struct.endY = startY
						+ linePadding / 2;
			} else {
				struct.endY = startY + lineSpacing;
			}
			struct.computeBounds();
			struct.draw(c, linePaint, bottomY);
			startY = struct.bottom;
		}
		return startY;
	}

	/**
	 * Draws one line centered in the hole, or a main line just above the center with a bold sub
	 * line one text height below it.
	 */
	private void drawCenterTextSingle(Canvas c) {
		if (StringUtil.isBlank(centerText))
			return;
		if (StringUtil.isBlank(centerText2)) {//一行字时
			float fs = centerTextSize;
			centerPaint.setTextSize(centerTextSize);
			do {
				fs--;
				if (fs <= 0)
					break;
				centerPaint.setTextSize(fs);
			} while (ChartUtils.getTextWidth(centerPaint, centerText)
					> (insideRadius * 2 - 4.0f * AppGlobals.getScaleFactor() * AppGlobals.density));
			float height = measureTextHeight(centerPaint, "Q");
			centerPaint.setColor(centerTextColor);
			// Putting the baseline half a text height below the center makes the glyphs straddle
			// the center.
			c.drawText(centerText, 0, height / 2, centerPaint);
		} else {//两行字时
			float fs = centerTextSize;
			do {
				fs--;
				if (fs <= 0)
					break;
				centerPaint.setTextSize(fs);
			} while (ChartUtils.getTextWidth(centerPaint, centerText) > insideRadius * 2 - outsideRadius * 0.02f * AppGlobals.getScaleFactor() * AppGlobals.density);
			centerPaint.setColor(centerTextColor);
			c.drawText(centerText, 0, -outsideRadius * 0.02f * AppGlobals.getScaleFactor() * AppGlobals.density, centerPaint);//main text
			float height = measureTextHeight(centerPaint, "Q");
			centerPaint.setColor(centerTextColor2);
			float fs1 = centerTextSize2;
			do {
				fs1--;
				if (fs1 <= 0)
					break;
				centerPaint.setTextSize(fs1);
			} while (ChartUtils.getTextWidth(centerPaint, centerText2) > insideRadius * 2 - 6.0f * AppGlobals.getScaleFactor() * AppGlobals.density);
			centerPaint.setTypeface(Typeface.DEFAULT_BOLD);
			// The sub line's baseline is placed using the height of the main line's font.
			c.drawText(centerText2, 0, height, centerPaint);//sub text
			centerPaint.setTypeface(Typeface.DEFAULT);
		}
	}

	/**
	 * 画饼图的百分比
	 *
	 * @param c
	 * @param startAngle
	 * @param text
	 * @param text2
	 * @param sweep
	 * @param ilPop
	 */
	private void drawPercentLabel(Canvas c, float startAngle, String text, String text2, float sweep, boolean ilPop) {
		// Places the text at the ring's middle radius along the given angle: with insideRatio
		// 0.525 the factor is 0.7625, so 152.5 pixels out for a radius of 200. With needLabel the
		// key sits there and the percentage one margin lower; otherwise only the percentage is
		// drawn, half a margin lower.
		labelPaint.setTextSize(textSize);
		labelPaint.setTextAlign(Paint.Align.CENTER);
		float margin = measureTextHeight(labelPaint, "Q") + 4 * AppGlobals.getScaleFactor() * AppGlobals.density;//pie label与数字的垂直距离
		float rotate = insideRatio + (1 - insideRatio) / 2;
		// 0.017453292 converts degrees to radians.
		float offset = (float) Math.cos(startAngle * 0.017453292f);
		float offset2 = (float) Math.sin(startAngle * 0.017453292f);
		float rightOfSet;
		if (ilPop) {
			rightOfSet = this.outsideRadius * rotate + this.popLength;
		} else {
			rightOfSet = this.outsideRadius * rotate;
		}
		float off1 = offset * rightOfSet;
		float off2 = rightOfSet * offset2;

		if (needLabel) {
			c.drawText(text, off1, off2, labelPaint);
			labelPaint.setTextSize(textValueSize);
			c.drawText(text2, off1, off2 + margin, labelPaint);
		} else {
			c.drawText(text2, off1, off2 + (margin / 2), labelPaint);
		}
	}

	/**
	 * Takes the last label of each list. After sorting, that is the label nearest the horizontal
	 * midline, and the method returns whichever is nearer. A tie goes to the second list; an empty
	 * or null list yields the other list's label, and both empty yield null.
	 */
	private LineLabelStruct pickClosestLabel(List up, List Down) {
		LineLabelStruct upLabel = null, downLabel = null;
		if (up != null && up.size() > 0) {
			upLabel = (LineLabelStruct) up.get(up.size() - 1);
		}
		if (Down != null && Down.size() > 0) {
			downLabel = (LineLabelStruct) Down.get(Down.size() - 1);
		}
		if (upLabel != null && downLabel != null) {
			if (Math.abs(upLabel.endY) < Math.abs(downLabel.endY)) {
				return upLabel;
			} else {
				return downLabel;
			}
		} else {
			if (upLabel == null) {
				return downLabel;
			} else {
				return upLabel;
			}
		}
	}

	/**
	 * Adds every value; on an empty map the result is 0.0.
	 */
	private Double sumValues(Map data) {
		Iterator iterator = data.keySet().iterator();
		Double total = 0.0;
		while (iterator.hasNext()) {
			String next = (String) iterator.next();
			Double aDouble = (Double) data.get(next);
			total += aDouble;
		}
		return total;
	}

	/**
	 * Works out the sweeps and percentages in map order, and counts how many slices end before or
	 * after the 180-degree mark to size the taller label column.
	 */
	private void computeSlices(LinkedHashMap data) {
		maxLineCount = 0;
		int leftPieLabelCount = 0; // 在饼图的右边
		int rightPieLabelCount = 0;

		int count = 0; // 非零项个数
		int index = 0;
		float totalSize = 0;
		for (Iterator iterator = data.keySet().iterator(); iterator.hasNext(); ) {
			String next = (String) iterator.next();
			Double aDouble = (Double) data.get(next);
			if (aDouble != 0) {
				count++;
			}
			// The last slice takes whatever angle is left so the sweeps close the circle: values
			// 1, 1, 1 give 120, 120 and 360 − 240 = 120.
			if (index == data.size() - 1 && aDouble != 0) {
				sweepAngles[index] = 360f - totalSize;
			} else {
				sweepAngles[index] = (float) (aDouble / total * 360.0);
			}
			this.percentVals[index] = StringUtil.formatNumber(aDouble / total * 100.0, isNeedLineLabel() ? 1 : 0, false);
			if (index == 0) {
				startAngles[index] = sweepAngles[index];
			} else {
				startAngles[index] = startAngles[index - 1] + sweepAngles[index];
			}
			totalSize += sweepAngles[index];

			// Counts use the running end angle: shares of 30, 30 and 40% end at 108, 216 and 360,
			// giving counts of 1 and 2, so maxLineCount is 2.
			if (totalSize < 180) {
				leftPieLabelCount++;
			} else {
				rightPieLabelCount++;
			}
			index++;
		}
		maxLineCount = Math.max(leftPieLabelCount, rightPieLabelCount);
		if (maxLineCount == 0) {
			maxLineCount = 1;
		}
		if (count <= 1) {
			sliceSpace = 0;
		} else {
			sliceSpace = 0;
		}
		// Whole-number percentages are adjusted to sum to 100 only for in-ring labels.
		if (!this.isNeedLineLabel()) {
			fixPercentRounding();
		}
	}

	/**
	 * Finds the last entry whose percentage, read by parseIntSafe, is non-zero, sums all earlier
	 * entries and gives that last entry the remainder to 100. An entry that pushes the sum to 100
	 * or more is clipped to what is left. Example: 33, 33, 33 becomes 33, 33, 34.
	 */
	private void fixPercentRounding() {
		int lastNonZeroIndex = percentVals.length - 1;
		while (StringUtil.parseIntSafe(percentVals[lastNonZeroIndex]) == 0) {
			lastNonZeroIndex--;
		}
		int sum = 0;
		for (int i = 0; i < lastNonZeroIndex; i++) {
			int numVal = StringUtil.parseIntSafe(percentVals[i]);
			sum += numVal;
			if (sum >= 100) {
				percentVals[i] = StringUtil.formatNumber(100 - (sum - numVal), 0, false);
				sum = 100;
			}
		}
		percentVals[lastNonZeroIndex] = StringUtil.formatNumber(100 - sum, 0, false);
	}

	/**
	 * Returns the list itself, so a caller's changes affect later draws.
	 */
	public ArrayList<Integer> getDataColors() {
		return dataColors;
	}

	public int getMinPercentShowData() {
		return minPercentShowData;
	}

	/**
	 * Returns the array itself, which setDataMap replaces whenever new data is accepted.
	 */
	public String[] getPercentVals() {
		return percentVals;
	}

	public float getPopLenght() {
		return popLength;
	}

	public float getSliceSpace() {
		return sliceSpace;
	}

	/**
	 * @return the outsideRadius of the pie-chart
	 */
	public float getmOutsideRadius() {
		return outsideRadius;
	}

	public void resetCenterText() {
		dataMap.clear();
		centerText2 = defaultCenterText2;
		centerText4 = defaultCenterText4;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Integer division truncates the center to a whole pixel; a width of 601 with no padding
		// gives 300.
		centerX = ((getWidth() +  getPaddingLeft() - getPaddingRight()) / 2);
		centerY = ((getHeight() +  getPaddingTop() - getPaddingBottom()) / 2);
		canvas.translate(centerX, centerY);
		// Slices and line labels are drawn before the center text, so the text sits on top.
		drawSlices(canvas);
		if (showTurnoverPercent) {
			drawCenterTextLines(canvas);
		} else {
			drawCenterTextSingle(canvas);
		}
	}

	protected void drawSlices(Canvas c) {
		float startAngle = this.startAngle;
		float[] sweepAngles = this.sweepAngles;
		float outerRadius = this.outsideRadius;
		float innerRadius = this.insideRadius;
		float mCurrentAngle = 0;
		Path mPathBuffer = new Path();
		drawnData.clear();
		drawnData.putAll(dataMap);
		Iterator iterator = drawnData.entrySet().iterator();
		int circleCount = 0;

		// Tracks each slice's mid-angle for the pop direction and the percent label position;
		// animScale does not affect it.
		float originalAngle = startAngle % 360.0f;
		float[] arcStart;
		if(dataMap.size()==0){//空圆
			// Outer and inner circles wound in opposite directions leave the hole unfilled under
			// the default fill rule.
			mPathBuffer.addCircle(0.0F, 0.0F, this.outsideRadius, Path.Direction.CW);
			mPathBuffer.addCircle(0.0F, 0.0F, this.insideRadius, Path.Direction.CCW);
			mPathBuffer.close();
			slicePaint.setColor(backgroundColor);
			c.drawPath(mPathBuffer, slicePaint);
			return ;
		}
		// Arc length is radius times angle in radians, so the pixel gap divided by radius times
		// radians-per-degree gives the gap in degrees at that radius.
		float internalAngleOffsetRadian = sliceSpace / (0.017453292F * outerRadius);
		float externalAngleOffsetRadian = sliceSpace / (0.017453292F * innerRadius);
		List<LineLabelStruct> labelStructs = new ArrayList<LineLabelStruct>();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry)iterator.next();
			String k = (String)entry.getKey();
			float sweepAngle = sweepAngles[circleCount];
			// Zero slices draw nothing, but the index still advances so colors and arrays stay
			// aligned with the map order.
			if(sweepAngle == 0f){
				circleCount++;
				continue;
			}
			// Mid-angle in 0 to 360; a start of 270 with a sweep of 120 gives 330.
			float accumulatedSweep2 = (sweepAngle / (float)2 + originalAngle) % 360f;

			this.slicePaint.setColor(this.dataColors.get(circleCount).intValue());
			// outer arc
			float startAngle1 = (mCurrentAngle + internalAngleOffsetRadian / 2f) * animScale + this.startAngle;
			float sweepAngle1 = (sweepAngle - internalAngleOffsetRadian) * animScale;
			// A gap wider than the slice would give a negative sweep, so it is clamped to 0.
			sweepAngle1 = sweepAngle1 < 0.0F ? 0.0F : sweepAngle1;
			// The leader line for this slice leaves the ring at this angle.
			float midAngle1 = startAngle1 + sweepAngle1 / 2.0F;

			// inner arc
			float startAngle2 = this.startAngle + (mCurrentAngle + externalAngleOffsetRadian / 2f) * animScale;
			float sweepAngle2 = (sweepAngle - externalAngleOffsetRadian) * animScale;
			sweepAngle2 = sweepAngle2 < 0.0F ? 0.0F : sweepAngle2;
			float endAngle2 = startAngle2 + sweepAngle2;

			mPathBuffer.reset();
			// A popped slice is built around a center moved popLength along its mid-angle.
			if (isPop[circleCount]) {//pop
				float hCos = this.popLength * (float) Math.cos(0.017453292f * accumulatedSweep2);
				float hSin = this.popLength * (float) Math.sin(0.017453292f * accumulatedSweep2);
				arcBounds.set(hCos - outsideRadius, hSin - outsideRadius, hCos + outsideRadius, hSin + outsideRadius);

				arcStart = new float[]{(float) Math.cos(0.017453292f * startAngle1) * outerRadius + hCos, (float) Math.sin(0.017453292f * startAngle1) * outerRadius + hSin};

				// A slice covering the whole circle is drawn as two full circles of opposite
				// winding instead of an arc path.
				if(sweepAngle1<360||sweepAngle1%360>ANGLE_EPSILON){
					mPathBuffer.moveTo(arcStart[0], arcStart[1]);
					mPathBuffer.arcTo(arcBounds, startAngle1, sweepAngle1);
				}else {
					mPathBuffer.addCircle(hCos,hSin,outerRadius, Path.Direction.CW);
				}

				innerArcBounds.set(hCos - innerRadius, hSin - innerRadius, hCos + innerRadius, hSin + innerRadius);

				if(sweepAngle1<360||sweepAngle1%360>ANGLE_EPSILON){
					// The path runs from the end of the outer arc to the inner radius, then back
					// along the inner arc with a negative sweep, outlining one ring segment.
					mPathBuffer.lineTo(hCos + (float) Math.cos(0.017453292f * endAngle2) * innerRadius, hSin + (float) Math.sin(0.017453292f * endAngle2) * innerRadius);
					mPathBuffer.arcTo(innerArcBounds, endAngle2, -sweepAngle2);
				}else {
					mPathBuffer.addCircle(hCos,hSin,innerRadius, Path.Direction.CCW);
				}
			} else {//no pop
				lineOuterBounds.set(-outsideRadius, -outsideRadius, outsideRadius, outsideRadius);

				arcStart = new float[]{(float) Math.cos(0.017453292f * startAngle1) * outerRadius,
						(float) Math.sin(0.017453292f * startAngle1) * outerRadius};

				if(sweepAngle1<360||sweepAngle1%360>ANGLE_EPSILON){
					mPathBuffer.moveTo(arcStart[0], arcStart[1]);
					mPathBuffer.arcTo(lineOuterBounds, startAngle1, sweepAngle1);
				}else {
					mPathBuffer.addCircle(0,0,outerRadius, Path.Direction.CW);
				}

				lineInnerBounds.set(-innerRadius, -innerRadius, innerRadius, innerRadius);
				if(sweepAngle1<360||sweepAngle1%360>ANGLE_EPSILON){
					mPathBuffer.lineTo((float) Math.cos(0.017453292f * endAngle2) * innerRadius, (float) Math.sin(0.017453292f * endAngle2) * innerRadius);
					mPathBuffer.arcTo(lineInnerBounds, endAngle2, -sweepAngle2);
				}else {
					mPathBuffer.addCircle(0,0,innerRadius, Path.Direction.CCW);
				}

			}
			// Closing the path joins the end of the inner arc back to the outer start.
			mPathBuffer.close();
			c.drawPath(mPathBuffer, slicePaint);
			// In-ring percentages appear only at full scale, with line labels off, and when the
			// value is at least minPercentShowData; with a threshold of 8, "7" is skipped.
			if (animScale == 1 && StringUtil.parseFloatSafe(percentVals[circleCount]) >= minPercentShowData && !needLineLabel) {
				labelPaint.setColor(this.lineColors.get(circleCount));
				drawPercentLabel(c, accumulatedSweep2, k, percentVals[circleCount] + "%", accumulatedSweep2, isPop[circleCount]);
			}
			//计算所有label的文字高度等信息 - 百分比
			if (animScale == 1 && isNeedLineLabel()) {
				TextStruct percentTxtStruct = new TextStruct(percentVals[circleCount] + "%", textPaint, percentColor);
				TextStruct labelTxtStruct = new TextStruct(k, textPaint, labelColor);
				// The raw value is formatted with 2 decimals.
				TextStruct valuePercentStruct = new TextStruct(StringUtil.formatByLanguage((Number) entry.getValue(), 2), textPaint, (valueColors.size() > circleCount) ? (valueColors.get(circleCount)) : (slicePaint.getColor()));
				labelStructs.add(new LineLabelStruct(midAngle1, labelTxtStruct, percentTxtStruct, valuePercentStruct, slicePaint.getColor(), showTurnover));
			}
			mCurrentAngle += sweepAngle;
			originalAngle += sweepAngle;
			circleCount++;
		}

		// Labels are drawn after every slice so the leader lines lie on top of the ring.
		if (isNeedLineLabel()) {
			drawLineLabels(labelStructs, c);
		}
	}

	/**
	 * Sorts labels into four groups by side and by half, pulls out at most one label per side to
	 * lay horizontally near the midline, stacks the rest down from the top edge and up from the
	 * bottom edge, then fits the horizontal labels between those stacks.
	 */
	private void drawLineLabels(List labelStructs, Canvas c) {
		List leftup = new ArrayList(labelStructs.size());
		List leftdown = new ArrayList(labelStructs.size());
		List rightup = new ArrayList(labelStructs.size());
		List rightdown = new ArrayList(labelStructs.size());

		float leftMaxLabelWidth = 0;
		float rightMaxLabelWidth = 0;

		for (int j = 0; j < labelStructs.size(); j++) {
			LineLabelStruct item = (LineLabelStruct) labelStructs.get(j);
			// Positive x is the right half of the canvas; those labels go into the lists named
			// left.
			if (item.endX > 0) {
				leftMaxLabelWidth = Math.max(leftMaxLabelWidth,
						maxLabelWidth);
				if (item.endY >= 0) {
					leftdown.add(item);
				} else {
					leftup.add(item);
				}
			} else {
				rightMaxLabelWidth = Math.max(rightMaxLabelWidth,
						maxLabelWidth);
				if (item.endY >= 0) {
					rightdown.add(item);
				} else {
					rightup.add(item);
				}
			}
		}
		// Upper groups are sorted top first and lower groups bottom first, matching the direction
		// each stack is drawn in.
		Collections.sort(rightup, ascendingComparator);
		Collections.sort(leftup, ascendingComparator);
		Collections.sort(leftdown, descendingComparator);
		Collections.sort(rightdown, descendingComparator);

		LineLabelStruct leftHoriLabel = pickClosestLabel(rightdown, rightup);
		if (isLabelVisible(leftHoriLabel)) {
			// The label belongs to only one of the two lists, so removing it from both is
			// harmless.
			rightup.remove(leftHoriLabel);
			rightdown.remove(leftHoriLabel);
			leftHoriLabel.position = 0;
		}

		LineLabelStruct rightHoriLabel = pickClosestLabel(leftdown, leftup);
		if (isLabelVisible(rightHoriLabel)) {
			leftdown.remove(rightHoriLabel);
			leftup.remove(rightHoriLabel);
			rightHoriLabel.position = 0;
		}

		// The returned edges bound where each side's horizontal label may go.
		float leftdownMaxBottom = drawLabelsFromCenterDown(c, leftup,
				-getHeight() / 2, leftMaxLabelWidth);
		float leftupMaxTop = drawLabelsFromCenterUp(c, leftdown,
				getHeight() / 2, leftMaxLabelWidth);
		float rightdownMaxBottom = drawLabelsFromCenterDown(c, rightup,
				-getHeight() / 2, rightMaxLabelWidth);
		float rightupMaxTop = drawLabelsFromCenterUp(c, rightdown,
				getHeight() / 2, rightMaxLabelWidth);
		drawLineLabel(c, rightHoriLabel, leftdownMaxBottom, leftupMaxTop,
				leftMaxLabelWidth);
		drawLineLabel(c, leftHoriLabel, rightdownMaxBottom, rightupMaxTop,
				leftMaxLabelWidth);
	}

	public boolean isNeedLineLabel() {
		return needLineLabel;
	}

	public void setAnimateOnce(boolean animateOnce) {
		this.animateOnce = animateOnce;
	}

	public void setCenterText(String c) {
		centerText = c;
	}

	/**
	 * Finds the first signed number in the text; if its magnitude is at least 1000, it is replaced
	 * by StringUtil.formatFixed with 0 decimals. Smaller numbers are left as they are.
	 */
	public void setCenterText2(String c) {
		Pattern p = Pattern.compile("[-]?\\d+\\.?\\d*");

		Matcher m = p.matcher(c);
		if (m.find()) {
			String s = m.group();
			double buy = StringUtil.parseDoubleSafe(s);
			if (Math.abs(buy) >= 1000) {
				c = c.replaceAll(s, StringUtil.formatFixed(buy, 0));
			}
		}
		centerText2 = c;
	}

	public void setCenterText3(String c) {
		centerText3 = c;
	}

	public void setCenterText4(String c) {
		centerText4 = c;
	}

	public void setCenterTextColor(int c) {
		centerTextColor = c;
	}

	public void setCenterTextColor2(int c) {
		centerTextColor2 = c;
	}

	public void setCenterTextColor3(int c) {
		centerTextColor3 = c;
	}

	public void setCenterTextColor4(int c) {
		centerTextColor4 = c;
	}

	/**
	 * Sizes are given in units and scaled to pixels the same way as in the constructor.
	 */
	public void setCenterTextSize(int s) {
		centerTextSize = (int) ((float) s * AppGlobals.density * AppGlobals.getScaleFactor());
	}

	public void setCenterTextSize2(int s) {
		centerTextSize2 = (int) ((float) s * AppGlobals.density * AppGlobals.getScaleFactor());
	}

	public void setCenterTextSize3(int s) {
		centerTextSize3 = (int) ((float) s * AppGlobals.density * AppGlobals.getScaleFactor());
	}

	public void setCenterTextSize4(int s) {
		centerTextSize4 = (int) ((float) s * AppGlobals.density * AppGlobals.getScaleFactor());
	}

	/**
	 * Maps whose values sum to zero or less are not stored, and the previous map and arrays stay
	 * in place. The accepted map is kept by reference, and nothing here redraws or re-measures the
	 * view.
	 */
	public void setDataMap(LinkedHashMap<String, Double> dataMap) {
		needAnimate = !animateOnce || this.dataMap.size() == 0;
		total = sumValues(dataMap);
		if (total > 0.0) {
			this.dataMap = dataMap;
			this.dataCount = dataMap.size();
			sweepAngles = new float[dataCount];
			startAngles = new float[dataCount];
			percentVals = new String[dataCount];
			isPop = new boolean[dataMap.size()];
			for (int i = 0; i < dataMap.size(); i++) {
				isPop[i] = false;
			}
			computeSlices(dataMap);
		}
	}

	public void setDefaultCenterText2(String defaultCenterText2) {
		this.defaultCenterText2 = defaultCenterText2;

	}

	public void setDefaultCenterText4(String defaultCenterText4) {
		this.defaultCenterText4 = defaultCenterText4;
	}

	/**
	 * The array is kept by reference; drawSlices reads one entry for each slice of the current
	 * data.
	 */
	public void setIsPop(boolean[] is) {
		this.isPop = is;
		invalidate();
	}

	public void setMinPercentShowData(int minPercentShowData) {
		this.minPercentShowData = minPercentShowData;
	}

	public void setNeedLabel(boolean needLabel) {
		this.needLabel = needLabel;
	}

	public void setNeedLineLabel(boolean b) {
		needLineLabel = b;
		invalidate();
	}

	/**
	 * A non-null argument sets an 8-unit pop distance; null leaves popLength unchanged.
	 */
	public void setOnClickInterface(OnClickInterface mOnClickInterface) {
		if (mOnClickInterface != null) {
			popLength = 8 * AppGlobals.density * AppGlobals.getScaleFactor();
		}
	}

	/**
	 * lineSpacing is 5 times linePadding when showTurnover is already set and 3 times otherwise. A
	 * value of 2 at density 2 gives a padding of 4 and a spacing of 20 or 12.
	 */
	public void setPading_line(float LinePading) {
		this.linePadding = LinePading * AppGlobals.density * AppGlobals.getScaleFactor();
		lineSpacing = linePadding * (showTurnover ? 5 : 3);
	}

	public void setPopLenght(float lenght) {
	}

	public void setShowTurnover(boolean showTurnover) {
		this.showTurnover = showTurnover;
	}

	/**
	 * The hole ratio becomes 0.7 whichever flag is passed; onMeasure applies it on the next pass.
	 */
	public void setShowTurnoverPercent(boolean showTurnoverPercent) {
		this.showTurnoverPercent = showTurnoverPercent;
		insideRatio = 0.7f;
	}

	/**
	 * The center sizes become 3 larger when showTurnoverPercent is already set and 2 larger
	 * otherwise; sizes 3 and 4 are left alone. The label space is measured again with a wider
	 * sample string.
	 */
	public void setTextSize(int textSize) {
		this.textSize = (int) ((float) textSize * AppGlobals.density * AppGlobals.getScaleFactor());
		this.textValueSize = (int) ((float) textSize * AppGlobals.density * AppGlobals.getScaleFactor());

		this.centerTextSize = (int) ((float) (textSize + (showTurnoverPercent ? 3 : 2)) * AppGlobals.density * AppGlobals.getScaleFactor());
		this.centerTextSize2 = (int) ((float) (textSize + (showTurnoverPercent ? 3 : 2)) * AppGlobals.density * AppGlobals.getScaleFactor());

		textPaint.setTextSize(this.textSize);
		centerPaint.setTextSize(centerTextSize);
		maxTextWidth = ChartUtils.getTextWidth(textPaint, "特大户 99.9%");
		textHeight = ChartUtils.getTextHeight(textPaint, "特大户 99.9%");
	}

	public void setTextValueSize(int textSize) {
		this.textValueSize = (int) ((float) textSize * AppGlobals.density * AppGlobals.getScaleFactor());
	}

	/**
	 * Takes a ratio, not pixels; onMeasure later rebuilds insideRadius from it.
	 */
	public void setmInsideRadius(float radius) {
		insideRadius = outsideRadius * radius;
		insideRatio = radius;
	}

	/**
	 * onMeasure resets outsideRadius to its default and recomputes it, so this value holds only
	 * until the next measure pass.
	 */
	public void setmOutsideRadius(int radius) {
		outsideRadius = (float) radius * AppGlobals.density * AppGlobals.getScaleFactor();
	}

	/**
	 * Only the first array of valueCol is used.
	 */
	public void setDataColors(int[] dataCol, int[]... valueCol) {
		dataColors.clear();
		lineColors.clear();
		valueColors.clear();
		for (int color : dataCol) {
			dataColors.add(color);
			lineColors.add(needLineLabel ? color : lineBackgroundColor);
		}
		if (valueCol != null && valueCol.length > 0) {
			for (int c : valueCol[0]) {
				valueColors.add(c);
			}
		}
	}

	/**
	 * Only a non-null instance matters, in setOnClickInterface.
	 */
	public static interface OnClickInterface {
	}

	/**
	 * The argument does not affect anything; requesting layout makes the next measure pass
	 * recompute the radii.
	 */
	public void refreshLayout(int pie) {
		if (dataMap != null && dataColors != null) {
			requestLayout();
		}
	}

	/**
	 * Object used to keep track of one slice's angle and label.
	 */
	class LineLabelStruct {
		/**
		 * Start and end points both begin on the outer circle at the slice's mid-angle; the
		 * stacking methods later overwrite endY. Upper-half labels get position -1 and lower-half
		 * labels 1. The width is percent plus padding plus label, for example 40 + 10 + 60 = 110,
		 * and this total raises the view's maxLabelWidth.
		 */
		public LineLabelStruct(float angle, TextStruct labelTxtStruct, TextStruct percentTxtStruct, TextStruct valuePercentStruct, int color, boolean isLine) {
			id = hashCode();
			this.angle = angle;
			this.labelText = labelTxtStruct;
			percentText = percentTxtStruct;
			valueText = valuePercentStruct;
			showValue = isLine;
			this.color = color;
			startX = (outsideRadius * (float) Math
					.cos(angle * 0.017453292f));
			startY = (outsideRadius * (float) Math
					.sin(angle * 0.017453292f));
			endX = (outsideRadius * (float) Math.cos(angle * 0.017453292f));
			endY = (outsideRadius * (float) Math.sin(angle * 0.017453292f));
			if (endY < 0) {
				position = -1;
			} else {
				position = 1;
			}
			float labelTextWidth = 0;
			if (percentTxtStruct != null) {
				labelTextWidth = percentTxtStruct.width;
				labelHeight = percentTxtStruct.height;
			}
			if (labelTxtStruct != null) {
				labelTextWidth += padding + labelTxtStruct.width;
				labelHeight = Math.max(labelTxtStruct.height, labelHeight);
			}
			if (valuePercentStruct != null && isLine) {
				labelTextWidth = Math.max(valuePercentStruct.width, labelTextWidth);
				labelHeight += valuePercentStruct.height;
			}
			maxLabelWidth = Math.max(maxLabelWidth, labelTextWidth);
		}

		/**
		 * With position -1 the label hangs below endY, with 1 it sits above, and with 0 it is
		 * centered on it.
		 */
		public void computeBounds() {
			if (position == -1) {
				top = endY;
				bottom = endY + labelHeight;
			} else if (position == 1) {
				top = endY - labelHeight;
				bottom = endY;
			} else {
				top = endY - labelHeight / 2;
				bottom = endY + labelHeight / 2;
			}
		}

		/**
		 * A horizontal label gets one straight line to its text at the edge. Any other label gets
		 * a slanted segment out to bendX and a horizontal run to the edge, with the text placed
		 * over or under that run.
		 */
		public void draw(Canvas c, Paint linePaint, float maxLabelWidth) {
			linePaint.setColor(color);
			float outRadi = outsideRadius;
			float assLabelsMaxWid = PieChatView.this.maxLabelWidth;
			if (position == 0) {
				if (endX > 0) {//right
					// Starting x that right-aligns percent plus label against the right padding.
					float right = getWidth() / 2 - getPaddingRight() - ((percentText.width + padding * 2 + labelText.width));
					c.drawLine(startX, startY, right, endY, linePaint);
					float height = endY + percentText.height / 2;
					percentText.draw(c, right + percentText.width / 2 + padding, height);
					labelText.draw(c, right + (percentText.width + padding) + labelText.width / 2 + padding, height);
				} else {//left
					float left = (getWidth() / 2 - getPaddingLeft()) * (-1);
					c.drawLine(startX, startY, left + percentText.width + padding * 2 + labelText.width, endY, linePaint);
					float height = endY + percentText.height / 2;
					labelText.draw(c, left + labelText.width / 2, height);
					percentText.draw(c, left + (labelText.width + padding) + percentText.width / 2, height);
				}

			} else {
				float right;
				float drawableWidth;
				right = endX>0?(getWidth() / 2) - getPaddingRight():(getWidth() / 2 - getPaddingLeft()) * (-1);
				// x on a circle of radius outsideRadius times lineScale at height endY; radius 240
				// and endY -144 give √(57600 − 20736) = 192. The result is NaN when |endY| exceeds
				// that radius.
				float hCircle = (float) Math.sqrt(
						Math.pow(outRadi * lineScale, 2) - Math.pow(Math.abs(endY), 2));
				float sign = endX > 0 ? 1 : -1;
				// x where the slanted line turns horizontal
				float bendX = hCircle * sign;
				// When the bend would fall inside the start point, or is NaN, it moves to the
				// label column for labels with values and to 1.2 times startX otherwise.
				if (Math.abs(bendX) < Math.abs(startX) || Float.isNaN(bendX)) {
					if (showValue) {
						bendX = right - assLabelsMaxWid * sign;
						if (Math.abs(bendX) < Math.abs(startX)) {
							bendX = 1.1f * startX;
						}
					} else {
						bendX = 1.2f * startX;
					}
				}
				// Keeps the bend from reaching into the column reserved for the widest label.
				if (Math.abs(bendX) > Math.abs(right - assLabelsMaxWid * sign)) {
					bendX = right - assLabelsMaxWid * sign;
				}
				float newY;
				if (endX > 0) {//right
					c.drawLine(bendX, endY, right, endY, linePaint);
					c.drawLine(startX, startY, bendX, endY, linePaint);
					// Lower-half labels write their text above the line, moved up further for the
					// value line; upper-half labels write it below.
					if (position == 1) {
						newY = endY - linePadding;
						if (showValue && valueText != null) {
							newY -= valueText.height + linePadding;
						}
					} else {
						newY = endY + percentText.height + linePadding;
					}
					drawableWidth = (right)
							- (percentText.width + padding + labelText.width);
					// Text below the midline moves 2 units inward.
					if (newY > 0) {
						drawableWidth -= 2F * AppGlobals.density * AppGlobals.getScaleFactor();
					}
					percentText.draw(c, drawableWidth + percentText.width / 2, newY);
					labelText.draw(c, drawableWidth + (percentText.width + padding) + labelText.width / 2, newY);
				} else {//left
					c.drawLine(right, endY, bendX, endY, linePaint);
					c.drawLine(startX, startY, bendX, endY, linePaint);

					if (position == 1) {
						newY = endY - linePadding;
						if (showValue && valueText != null) {
							newY -= valueText.height + linePadding;
						}
					} else {
						newY = endY + percentText.height + linePadding;
					}
					labelText.draw(c, right + labelText.width / 2, newY);
					percentText.draw(c, right + (labelText.width + padding) + percentText.width / 2, newY);
				}
				// The value line sits under the label text, right-aligned on the right side and
				// left-aligned on the left.
				if (showValue && valueText != null) {
					float valueX = endX > 0 ? right - valueText.width : right;
					float valueY = newY + linePadding + valueText.height;
					valueText.draw(c, valueX + valueText.width / 2, valueY);
				}
			}
		}

		@Override
		public String toString() {
			return "LineLabelStruct{" +
					"angle=" + angle +
					", startY=" + startY +
					"  endX=" + endX +
					", endY=" + endY +
					", percentTextStruct=" + percentText +
					", labelTextStruct=" + labelText +
					'}';
		}

		boolean showValue = false; // 是否在label下显示数值
		float angle; // 极坐标角度
		float labelHeight = 0; // label高度
		float startX; // 直角坐标x - start
		float startY; // 直角坐标y - start
		float endX; // 直角坐标x - end
		float endY; // 直角坐标y - end
		float top;
		float bottom;
		/**
		 * 5 units scaled to pixels.
		 */
		float padding = 5 * AppGlobals.density * AppGlobals.getScaleFactor();// padding of label and percent
		int id;
		TextStruct labelText;
		TextStruct percentText;
		TextStruct valueText;
		int color;
		int position = 0; // 0 - 横向label  -1 - label在直线下边 1 - label在直线上边
	}

	/**
	 * Width and height are measured once, with the paint's text size at construction; later size
	 * changes on the shared paint do not update them.
	 */
	class TextStruct {
		public TextStruct(String text, Paint paint, int color) {
			this.text = text;
			this.paint = paint;
			this.color = color;
			Rect r = new Rect();
			paint.getTextBounds(text, 0, text.length(), r);
			width = r.width();
			height = r.height();
		}

		/**
		 * The paint is shared, so its color is set on every draw.
		 */
		public void draw(Canvas c, float x, float y) {
			paint.setColor(color);
			c.drawText(text, x, y, paint);
		}

		@Override
		public String toString() {
			return "TextStruct{" +
					"text='" + text + '\'' +
					'}';
		}

		String text;
		Paint paint;
		int color;
		float width;
		float height;
	}
}
