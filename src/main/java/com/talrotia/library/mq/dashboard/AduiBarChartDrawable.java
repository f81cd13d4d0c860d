/*
 * Renders a chart of eight per-column counts, a horizontal stacked bar of their four group totals,
 * and axis labels; when the counts do not sum above zero it shows a message instead. setData
 * stores the eight counts and flags a rebuild. The next draw runs updateData to build column
 * positions, column width and group totals, then runs layout to size the text and split the bounds
 * into a bar strip, a value area and a bottom label strip, which set the ranges of three linear
 * scales. Each draw then fits the y scale to the values, marks colliding value labels, and paints
 * the stacked bar, the columns and the labels in that order. Colours come from theme attributes
 * read once in the constructor and ordered by the up/down colour setting.
 */
package com.talrotia.library.mq.dashboard;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.external.utils.SettingHelper;

import app.chart5.ChartUtils;
import app.model.CountStats;
import app.res.AttrRes;
import app.res.StringRes2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Draws the ADUI chart (bar chart) into the bounds of the view.
 */
public class AduiBarChartDrawable extends Drawable {
	/**
	 * Four group totals built by updateData: columns 0–2, column 3, column 4 and columns 5–7. The
	 * list is left empty when the data is empty.
	 */
	private final List bucketSums = new ArrayList();
	/**
	 * Domain x of each column is i + 0.62 for the first four columns and i for the rest, so
	 * columns 3 and 4 sit only 0.38 apart.
	 */
	private final List xPositions = new ArrayList();
	/**
	 * Copy of inputValues made by updateData, with one entry per column that gives the column
	 * height.
	 */
	private final ArrayList values = new ArrayList();
	/**
	 * Column labels; columns 3 and 4 both draw the "0" at index 3 in the same spot.
	 */
	private final String[] rangeLabels = {
			"<-6", "-3~-6", "0~-3", "0", "0", "0~3", "3~6", ">6"
	};
	/**
	 * The eight counts in the order setData adds them.
	 */
	private final List inputValues = new ArrayList();

	/**
	 * Vertical span of the columns; its bottom and top form the y scale's range.
	 */
	private Rect axisRect;
	private Rect labelRect;
	private Rect barRect;
	private Rect contentRect;
	private Rect noDataRect;

	private int textHeight;
	private int[] textWidths = new int[8];
	private final int paddingLeft = (int) ((8 * AppJumpUtil.getScaleFactor()) * AppJumpUtil.density);
	private final int paddingTop = (int) ((8 * AppJumpUtil.getScaleFactor()) * AppJumpUtil.density);
	private final int paddingRight = (int) ((8 * AppJumpUtil.getScaleFactor()) * AppJumpUtil.density);
	private final int paddingBottom = (int) ((8 * AppJumpUtil.getScaleFactor()) * AppJumpUtil.density);
	/**
	 * Column width in pixels, recomputed by updateData as a third of one x-domain step.
	 */
	private float barSpacing = (int) ((10 * AppJumpUtil.getScaleFactor()) * AppJumpUtil.density);
	private final int labelGap = (int) ((5 * AppJumpUtil.getScaleFactor()) * AppJumpUtil.density);
	private final int innerGap = (int) ((4 * AppJumpUtil.getScaleFactor()) * AppJumpUtil.density);
	private final int bottomGap = (int) ((2 * AppJumpUtil.getScaleFactor()) * AppJumpUtil.density);
	/**
	 * Pixels reserved right of the stacked bar for the up total; leftLabelOffset does the same on
	 * the left for the down total.
	 */
	private int rightLabelOffset;
	/**
	 * When set, the next draw runs layout.
	 */
	private boolean boundsChanged;
	/**
	 * When set, the next draw rebuilds the data with updateData and lays out again.
	 */
	private boolean needsInit = true;
	private int leftLabelOffset;
	private View parent;
	/**
	 * Last column placed at i + 0.62; labels of columns 3 and 4 are right- and left-aligned around
	 * it.
	 */
	private static int midIndex = 3;

	/**
	 * Column gradient start colours; gradientEndColors holds the end colours and barColors holds
	 * one colour per stacked-bar segment.
	 */
	int[] gradientStartColors = new int[8];
	int[] gradientEndColors = new int[8];
	int[] barColors = new int[4];

	private final float cornerRadius = (1 * AppJumpUtil.getScaleFactor()) * AppJumpUtil.density;
	private final ChartUtils.LinearScale xScale;
	private final ChartUtils.LinearScale yScale;
	private final ChartUtils.LinearScale bucketScale;
	private final Paint barPaint;
	private final Paint gradientPaint;
	private final Paint valuePaint;
	private final Paint labelPaint;
	private final Paint upPaint, downPaint;
	private final Paint linePaint;
	private final Paint percentPaint;
	private final Paint noDataPaint;

	/**
	 * Column indices whose value label is raised one text line so it clears its left neighbour.
	 */
	Set overlapIndices = new HashSet();
	private final String[] bucketLabels;
	int maxTextSize = (int) ((13 * AppJumpUtil.getScaleFactor()) * AppJumpUtil.density);
	/**
	 * Label measured to fit the text size and to get line heights.
	 */
	private String longestLabel = "-3~-6";
	private final String noDataText;
	boolean isEmpty = true;
	/**
	 * Taken from the landscape flag: compact mode uses short segment names and a full-width
	 * stacked bar, and omits the percent tag and group totals.
	 */
	boolean isCompact;

	public AduiBarChartDrawable(View p, boolean isLandscape) {
		isCompact = isLandscape;
		parent = p;
		// Attributes 0–7 are column start colours, 8–15 column end colours, 16–19 segment colours,
		// and the last five are the axis line, text, percent background and no-data colours.
		TypedArray a = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[] { AttrRes.com_talrotia_aduichart_uphalf_bar1, AttrRes.com_talrotia_aduichart_uphalf_bar2, AttrRes.com_talrotia_aduichart_uphalf_bar3, AttrRes.com_talrotia_aduichart_uphalf_bar4, AttrRes.com_talrotia_aduichart_uphalf_bar5, AttrRes.com_talrotia_aduichart_uphalf_bar6, AttrRes.com_talrotia_aduichart_uphalf_bar7, AttrRes.com_talrotia_aduichart_uphalf_bar8, AttrRes.com_talrotia_aduichart_downhalf_bar1, AttrRes.com_talrotia_aduichart_downhalf_bar2, AttrRes.com_talrotia_aduichart_downhalf_bar3, AttrRes.com_talrotia_aduichart_downhalf_bar4, AttrRes.com_talrotia_aduichart_downhalf_bar5, AttrRes.com_talrotia_aduichart_downhalf_bar6, AttrRes.com_talrotia_aduichart_downhalf_bar7, AttrRes.com_talrotia_aduichart_downhalf_bar8, AttrRes.com_talrotia_aduichart_down, AttrRes.com_talrotia_aduichart_nochg, AttrRes.com_talrotia_aduichart_inactive, AttrRes.com_talrotia_aduichart_up, AttrRes.com_talrotia_aduichart_xaxis,
						AttrRes.com_talrotia_aduichart_x_txt,
						AttrRes.com_talrotia_aduichart_y_txt,
						AttrRes.com_talrotia_aduichart_percentbg,
						AttrRes.com_talrotia_aduichart_nodata });
		int i = 0;
		try {
			while (i < 20) {
				if (i < 8) {
					// Unless the setting is GREEN_UP, column colours are stored in reverse, so
					// attribute 0 lands in column 7.
					if (SettingHelper.upDownColor == SettingHelper.GREEN_UP) {
						gradientStartColors[i] = a.getColor(i, -1);
					} else {
						gradientStartColors[7 - i] = a.getColor(i, -1);
					}
				} else if (i < 16) {

					if (SettingHelper.upDownColor == SettingHelper.GREEN_UP) {
						gradientEndColors[i - 8] = a.getColor(i, -1);
					} else {
						gradientEndColors[15 - i] = a.getColor(i, -1);
					}
				} else {
					barColors[i - 16] = a.getColor(i, -1);
				}
				i++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Under RED_UP the two middle columns and the first and last segments also swap
			// colours, on top of the reversal above.
			if (SettingHelper.upDownColor == SettingHelper.RED_UP) {
				int temp = gradientStartColors[3];
				gradientStartColors[3] = gradientStartColors[4];
				gradientStartColors[4] = temp;

				int temp2 = gradientEndColors[3];
				gradientEndColors[3] = gradientEndColors[4];
				gradientEndColors[4] = temp2;

				int temp3 = barColors[0];
				barColors[0] = barColors[3];
				barColors[3] = temp3;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// After a full loop i is 20, so these five reads take the attributes that follow the
		// column and segment colours.
		int barColor = a.getColor(i++, -1);
		int valueBucketTextColor = a.getColor(i++, -1);
		int valueTextColor = a.getColor(i++, -1);
		int labelTextColor = a.getColor(i++, -1);
		int noDataColor = a.getColor(i++, -1);
		a.recycle();

		xScale = new ChartUtils.LinearScale();
		yScale = new ChartUtils.LinearScale();
		bucketScale = new ChartUtils.LinearScale();
		// Its colour is replaced for each segment in drawBucketBars, and fitTextSize resets the
		// text size of every paint.
		barPaint = ChartUtils.createTextPaint(valueTextColor, true, (13 * AppJumpUtil.getScaleFactor()) * AppJumpUtil.density);
		gradientPaint = ChartUtils.createPaint(true);
		valuePaint = ChartUtils.createTextPaint(valueTextColor, true, (13 * AppJumpUtil.getScaleFactor()) * AppJumpUtil.density);
		labelPaint = ChartUtils.createTextPaint(valueBucketTextColor, true, (13 * AppJumpUtil.getScaleFactor()) * AppJumpUtil.density);
		upPaint = ChartUtils.createTextPaint(valueBucketTextColor, true, (13 * AppJumpUtil.getScaleFactor()) * AppJumpUtil.density);
		downPaint = ChartUtils.createTextPaint(valueBucketTextColor, true, (13 * AppJumpUtil.getScaleFactor()) * AppJumpUtil.density);
		linePaint = ChartUtils.createTextPaint(barColor, true, (13 * AppJumpUtil.getScaleFactor()) * AppJumpUtil.density);
		percentPaint = ChartUtils.createColorPaint(labelTextColor, true);
		noDataPaint = ChartUtils.createTextPaint(noDataColor, true, (16 * AppJumpUtil.getScaleFactor()) * AppJumpUtil.density);

		if (isLandscape) {
			bucketLabels = new String[] {
					AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_down_short),
					AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_nochange_short),
					AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_notrv_short),
					AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_up_short) };
		} else {
			bucketLabels = new String[] {
					AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_adui_down),
					AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_adui_nochange),
					AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_adui_notrv),
					AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_adui_up) };
		}

		noDataText = AppJumpUtil.getResString(StringRes2.com_talrotia_adui_nodata);
	}

	/**
	 * Marks the value labels that overlap their left neighbour.
	 */
	private void markOverlappingLabels() {
		// Cleared so the marks reflect only the current values.
		overlapIndices.clear();
		for (int i = 0; i < values.size(); i++) {
			if (i > 0) {
				double d = ((Double) values.get(i)).doubleValue();
				double last = ((Double) values.get(i - 1)).doubleValue();
				double diff = d - last;
				// Only neighbours whose column tops differ by less than one text line can collide;
				// the gap is the pixel offset of |diff| from the start of the y range.
				if (Math.abs(yScale.scaleValue(Math.abs(diff)) - yScale.getRange()[0]) < textHeight) {
					int lastTextWidth = ChartUtils.getTextWidth(valuePaint, "" + ((Double) values.get(i - 1)).intValue());
					int currentTextWidth = ChartUtils.getTextWidth(valuePaint, "" + ((Double) values.get(i)).intValue());
					// Two centred labels each reach half their width toward each other, so they
					// need the average of both widths.
					float intervalValue = (currentTextWidth + lastTextWidth) / 2;
					// Column 3's label is right-aligned, so it reaches its full width toward
					// column 2.
					if (i == (midIndex)) {
						intervalValue = (lastTextWidth / 2) + currentTextWidth;
					}
					// Column 4 is never marked because its left-aligned label sits beside column
					// 3's right-aligned one.
					if (i == (midIndex + 1)) {
						continue;
					}
					// Column 5 follows column 4's left-aligned label, which extends its full width
					// to the right.
					if (i == (midIndex + 2)) {
						intervalValue = (currentTextWidth / 2) + lastTextWidth;
					}
					// Example: labels 20 and 30 px wide need 25 px, so columns 40 px apart are not
					// marked.
					if (intervalValue > xScale.scaleValue((Number) xPositions.get(i)) - xScale.scaleValue((Number) xPositions.get(i - 1))) {
						// A label is not raised when its left neighbour already is, so raised
						// labels alternate.
						if (!overlapIndices.contains(i - 1)) {
							overlapIndices.add(i);
						}
					}
				}
			}
		}
		Iterator itr = overlapIndices.iterator();
		while (itr.hasNext()) {
			int value = (Integer) itr.next();
		}
	}

	/**
	 * Updates the domain of the y scale to match the minimum and maximum values
	 * for the x-axis bounds.
	 */
	private void updateYRange(int[] bounds) {
		// Calculate range of bars
		double[] domain = ChartUtils.computeRange(bounds[0], bounds[1], values, null);

		// The domain always includes 0 so columns grow from the baseline. All-zero data gets -1..1
		// so the domain never has zero width.
		double min = Math.min(0.0f, domain[0]);
		double max = Math.max(0.0f, domain[1]);
		if (min == 0 && max == 0) {
			yScale.setDomain(-1, 1);
		} else {
			yScale.setDomain(Math.min(0.0f, domain[0]), Math.max(0.0f, domain[1]));
		}

	}

	private void drawValueBars(Canvas canvas) {
		int count = values.size();
		if (count > 0) {
			// draw Bars
			for (int i = 0; i < count; i++) {
				// Column centre is the scaled x plus barSpacing, the same offset drawAxisLabels
				// uses.
				float left = xScale.scaleValue((Number) xPositions.get(i)) + barSpacing;
				float top = yScale.scaleValue(0);
				float bottom = yScale.scaleValue((Number) values.get(i));
				// bottom becomes the signed pixel height from the baseline. Only its absolute
				// value is passed on, so columns are always drawn upward.
				bottom -= top;
				int height = (int) Math.abs(bottom);
				// Nonzero heights that truncate below one pixel are drawn as one pixel.
				if (bottom != 0 && height < 1)
					height = 1;
				drawValueBar(canvas, (int) left, (int) top, height, ((Double) values.get(i)), i);
			}

			// Axis line at the pixel y of value 0.
			canvas.drawLine(axisRect.left, yScale.scaleValue(0), axisRect.right, yScale.scaleValue(0), linePaint);

		}
	}

	private void drawLeftText(Canvas canvas, Paint textPaint, Rect ref, String text) {
		Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
		// Baseline that centres the font's top-to-bottom extent in ref. Example: ref 0..20 with
		// font top -15 and bottom 4 gives (20 + 15 - 4) / 2 = 15.
		int y = (ref.bottom + ref.top - fm.bottom - fm.top) / 2;
		canvas.drawText(text, ref.left, y, textPaint);
	}

	private void drawBucketBars(Canvas canvas) {
		if (bucketSums.size() == 0) {
			return;
		}
		int barHeight = barRect.bottom - barRect.top;
		int height = barHeight;
		// left tracks the right edge of the last segment drawn, starting at the scale origin.
		int left = (int) bucketScale.scaleValue(0);

		for (int i = 0; i < bucketSums.size(); i++) {
			double d = ((Double) bucketSums.get(i)).doubleValue();
			// Width is the bucket's share of the pixel span. With a sum of 100 and a 400 px range,
			// a bucket of 25 is 100 px wide.
			int width = (int) (bucketScale.scaleValue(d) - bucketScale.scaleValue(0));
			// The extra pixel leaves a one-pixel gap between neighbouring segments.
			left += width + 1;
			int right = left;
			barPaint.setColor(barColors[i]);
			// Segments fill the bottom third of barRect, and their names go in the space above.
			final RectF rectF = new RectF(left - width, barRect.bottom - (height / 3), right, barRect.bottom);

			Path path = new Path();
			if (i == 0) { // radius for down bar
				// Radius pairs run top-left, top-right, bottom-right, bottom-left, so the first
				// segment rounds its left corners and the last segment its right corners.
				path.addRoundRect(rectF, new float[] { cornerRadius, cornerRadius, 0, 0, 0, 0, cornerRadius, cornerRadius }, Path.Direction.CCW);
			} else if (i == bucketSums.size() - 1) { // radius for up bar
				path.addRoundRect(rectF, new float[] { 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0 }, Path.Direction.CCW);
			} else {
				path.addRoundRect(rectF, new float[] { 0, 0, 0, 0, 0, 0, 0, 0 }, Path.Direction.CCW);
			}
			canvas.drawPath(path, barPaint);
			Rect ref = new Rect(left - width, barRect.top, right, (barRect.bottom - (height / 3)) - labelGap);
			// draw label in between for down, nochg,notraded,up
			if (width > ChartUtils.getTextWidth(barPaint, bucketLabels[i])) {
				drawCenteredText(canvas, barPaint, ref, bucketLabels[i]);
			}
			// The totals beside the bar take the colours of the first and last segments.
			if (i == 0) {//set down color
				downPaint.setColor(barColors[i]);
			} else if (i == 3) {//set up color
				upPaint.setColor(barColors[i]);
			}
		}
		// In compact mode layout reserves no offsets, so the totals are drawn only in the other
		// mode.
		if (!isCompact) {

			Rect ref = new Rect(barRect.left, barRect.bottom - (height / 3), barRect.left + leftLabelOffset, barRect.bottom);
			drawLeftText(canvas, downPaint, ref, "" + ((Double) bucketSums.get(0)).intValue());
			Rect ref1 = new Rect(barRect.right - rightLabelOffset, barRect.bottom - (height / 3), barRect.right, barRect.bottom);
			drawRightText(canvas, upPaint, ref1, "" + ((Double) bucketSums.get(3)).intValue());
		}
	}

	private void drawNoData(Canvas canvas) {
		drawCenteredText(canvas, noDataPaint, noDataRect, noDataText);
	}

	private void drawPercentLabel(Canvas canvas) {
		int left = (int) xScale.scaleValue(0);
		// The tag starts at the x origin and is one and a half column widths wide.
		int right = left + (int) (barSpacing * 1.5);
		int top = labelRect.top;
		int bottom = labelRect.bottom;
		Rect ref = new Rect(left, top, right, bottom);
		canvas.drawRect(ref, percentPaint);
		drawCenteredText(canvas, labelPaint, ref, "%");
	}

	private void drawValueBar(Canvas canvas, int centerX, int top, int height, double value, int index) {
		// The column ends one pixel above the baseline pixel, so it does not cover the axis line.
		int bottom = top - 1;
		if (Double.isNaN(value) || height < 0)
			return;

		int left = centerX - (int) (barSpacing / 2.0f);
		int right = centerX + (int) (barSpacing / 2.0f);
		top -= height;
		// A value whose integer part is 0 gets no column but still gets a "0" label.
		if ((int) value != 0) {
			final RectF rectF = new RectF(left, top, right, bottom);
			gradientPaint.setColor(gradientStartColors[index]);
			// Gradient runs diagonally from the column's top-left to its bottom-right.
			final Shader shader = new LinearGradient(left, top, right, bottom, gradientStartColors[index], gradientEndColors[index], Shader.TileMode.MIRROR);
			gradientPaint.setShader(shader);
			Path path = new Path();
			path.addRoundRect(rectF, new float[] { cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0 }, Path.Direction.CCW);
			canvas.drawPath(path, gradientPaint);
		}
		Rect ref = new Rect(left, top - textHeight - innerGap, right, top - innerGap);
		if (overlapIndices.contains(index)) {
			// A marked label moves up by one text height.
			ref = new Rect(left, top - textHeight * 2 - innerGap, right, top - innerGap - textHeight);
		}
		// Columns 3 and 4 are 0.38 steps apart, so their labels are right- and left-aligned to sit
		// side by side.
		if (index == 3) {
			drawRightText(canvas, valuePaint, ref, "" + (int) value);
		} else if (index == 4) {
			drawLeftText(canvas, valuePaint, ref, "" + (int) value);
		} else {
			drawCenteredText(canvas, valuePaint, ref, "" + (int) value);
		}

	}

	private void drawRightText(Canvas canvas, Paint textPaint, Rect ref, String text) {
		int textWidth = ChartUtils.getTextWidth(textPaint, text);
		Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
		int y = (ref.bottom + ref.top - fm.bottom - fm.top) / 2;
		// The text ends at ref's right edge.
		canvas.drawText(text, ref.right - textWidth, y, textPaint);
	}

	private void drawCenteredText(Canvas canvas, Paint textPaint, Rect ref, String text) {
		Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
		int textWidth = ChartUtils.getTextWidth(textPaint, text);
		// Equals left + width/2 - textWidth/2; a 40 px rect and 20 px text start at left + 10.
		int x = ref.left - ((textWidth / 2) - ((ref.right - ref.left) / 2));
		int y = (ref.bottom + ref.top - fm.bottom - fm.top) / 2;
		canvas.drawText(text, x, y, textPaint);
	}

	private void drawAxisLabels(Canvas canvas) {
		int count = xPositions.size();
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				float position = xScale.scaleValue((Number) xPositions.get(i)) + barSpacing;
				Rect ref = new Rect((int) (position - (barSpacing / 2.0f)), labelRect.top, (int) (position + (barSpacing / 2.0f)), labelRect.bottom);
				if (!isCompact && i == 0) {
					drawPercentLabel(canvas);
				}
				if ((i == 3) || (i == 4)) {
					// Columns 3 and 4 both draw the single "0" in one column-wide rect that starts
					// at column 4's x.
					ref = new Rect((int) xScale.scaleValue((Number) xPositions.get(4)), labelRect.top, (int) ((int) xScale.scaleValue((Number) xPositions.get(4)) + barSpacing), labelRect.bottom);
					drawCenteredText(canvas, labelPaint, ref, rangeLabels[3]);
				} else if (i == 2) {
					drawLeftText(canvas, labelPaint, ref, rangeLabels[2]);
				} else {
					drawCenteredText(canvas, labelPaint, ref, rangeLabels[i]);
				}
			}
			// Line along the top of the label strip.
			canvas.drawLine(labelRect.left, labelRect.top, labelRect.right, labelRect.top, linePaint);
		}
	}

	private void fitTextSize() {
		// Integer division happens before the float conversion.
		float valueAreaWidth = (contentRect.right - contentRect.left) / 8; // value area width based on 8
																			// divisions

		int textSize = maxTextSize;
		if (textSize > 0) {
			labelPaint.setTextSize(textSize);
			// The size is decremented before the test, so the first size measured is maxTextSize -
			// 1, and it stops at 10 even if the label still overflows.
			while ((textSize -= 1) > 10) {
				labelPaint.setTextSize(textSize);
				int longestTextWidth = measureTextWidth(labelPaint, longestLabel);

				// Stop iterating when the longest label fits into its
				// value area
				if (!(longestTextWidth > valueAreaWidth))
					break;
			}
			;
			// Use the final text size for all remaining text
			valuePaint.setTextSize(textSize);
			labelPaint.setTextSize(textSize);
			upPaint.setTextSize(textSize);
			downPaint.setTextSize(textSize);
			linePaint.setTextSize(textSize);
			percentPaint.setTextSize(textSize);
			// Segment names are drawn two units larger than the rest of the text.
			barPaint.setTextSize(textSize + 2);
			// textHeight drives both the overlap test and how far labels are raised.
			textHeight = ChartUtils.getTextHeight(valuePaint, longestLabel);
		}
	}

	public static int measureTextWidth(Paint paint, String text) {
		int width = 0;
		if ((text != null) && (text.length() > 0)) {
			int length = text.length();
			float[] widths = new float[length];
			paint.getTextWidths(text, widths);
			for (int i = 0; i < length; i++) {
				// Each character width is rounded up before summing, so the total can exceed the
				// string's measured width; null or empty text gives 0.
				width += (int) Math.ceil(widths[i]);
			}
		}
		return width;
	}

	private void updateData() {
		isEmpty = true;
		xPositions.clear();
		values.clear();
		bucketSums.clear();
		// Eight domain units, one per column.
		xScale.setDomain(0, rangeLabels.length);
		for (int i = 0; i < rangeLabels.length; i++) {
			if (i > midIndex) {
				xPositions.add((double) i);
			} else {
				xPositions.add(i + 0.62);
			}
		}

		double sum = 0;
		for (int i = 0; i < inputValues.size(); i++) {
			double d = (Double) inputValues.get(i);
			values.add(Double.valueOf(d));
			String val = "";
			int valueWidth = 0;
			if (!Double.isNaN(d)) {
				if (d >= 0) {
					val = "" + d;
				} else {
					val = "" + d;
				}

				valueWidth = ChartUtils.getTextWidth(labelPaint, val);
				textWidths[i] = valueWidth;
			}
			sum += d;
		}
		// Uses xScale's pixel range from an earlier layout. With a 320 px strip one step is 40 px,
		// which gives a width of about 13.3.
		float barSpacingWidth = (xScale.scaleValue(((Double) xPositions.get(1)).doubleValue()) - xScale.scaleValue(((Double) xPositions.get(0)).doubleValue())) / 3;
		barSpacing = Math.max(1, barSpacingWidth);
		// A NaN count makes the sum NaN and fails this test, as does an all-zero or never-set
		// input, so the chart stays empty.
		if (sum > 0) {
			isEmpty = false;
			bucketSums.add(Double.valueOf(((Double) values.get(0)).doubleValue() + ((Double) values.get(1)).doubleValue() + ((Double) values.get(2)).doubleValue()));
			bucketSums.add((Double) values.get(3));
			bucketSums.add((Double) values.get(4));
			bucketSums.add(Double.valueOf(((Double) values.get(5)).doubleValue() + ((Double) values.get(6)).doubleValue() + ((Double) values.get(7)).doubleValue()));
			// Segment widths are proportional to the total of all eight counts.
			bucketScale.setDomain(0, sum);
			// Offsets are the text width of each total plus a gap.
			leftLabelOffset = ChartUtils.getTextWidth(labelPaint, "" + ((Double) bucketSums.get(0)).intValue()) + innerGap;
			rightLabelOffset = ChartUtils.getTextWidth(labelPaint, "" + ((Double) bucketSums.get(3)).intValue()) + innerGap;
		}

	}

	private void computeBarRect() {
		int top = contentRect.top;
		// The bar strip covers the top quarter of the content.
		int bottom = top + ((contentRect.bottom - top) / 4); // bar covers the top
																// quarter of
																// contentrect
		if (isCompact) {
			barRect = new Rect(contentRect.left, top, contentRect.right, bottom);
		} else {
			// Outside compact mode the bar is inset by twice the padding on each side.
			int left = contentRect.left + (paddingLeft * 2);
			int right = contentRect.right - (paddingRight * 2);
			barRect = new Rect(left, top, right, bottom);
		}
	}

	private void computeNoDataRect() {
		// Spans from the label strip top up to the content top. drawCenteredText uses the
		// midpoint, so the message is centred above the labels.
		noDataRect = new Rect(contentRect.left, labelRect.top, contentRect.right, contentRect.top);
	}

	private void computeLabelRect() {
		int height = ChartUtils.getTextHeight(labelPaint, longestLabel);
		int left = contentRect.left;
		int bottom = contentRect.bottom;
		// The strip height is one label line plus labelGap, at the bottom of the content.
		int top = bottom - height - labelGap;
		int right = contentRect.right;
		labelRect = new Rect(left, top, right, bottom);
	}

	private void computeAxisRect() {
		String longestValue = "1000";
		int height = ChartUtils.getTextHeight(valuePaint, longestValue);
		int left = contentRect.left;
		// Leaves room under the bar strip for two lines of value labels (height of "1000"), so
		// raised labels above the tallest column stay clear of the stacked bar.
		int top = barRect.bottom + height + innerGap + height + bottomGap;
		int right = left;
		int bottom = labelRect.top;
		axisRect = new Rect(left, top, right, bottom);
	}

	/** Calculates the drawing area for text, axes, bars and content. */
	private void layout() {
		Rect bounds = copyBounds();
		contentRect = new Rect(bounds.left + paddingLeft, bounds.top + paddingTop, bounds.right - paddingRight, bounds.bottom - paddingBottom);
		// Compute rectangles
		fitTextSize();
		// Empty data needs only the label strip and the message area; the x scale still spans the
		// strip so the labels can be placed.
		if (isEmpty) {
			computeLabelRect();
			computeNoDataRect();
			xScale.setRange(labelRect.left, labelRect.right);
		} else {
			computeBarRect();
			computeLabelRect();
			computeAxisRect();
			xScale.setRange(labelRect.left, labelRect.right);
			// The range runs bottom to top, so larger values map to smaller y.
			yScale.setRange(axisRect.bottom, axisRect.top);
			if (isCompact) {
				bucketScale.setRange(barRect.left, barRect.right);
			} else {
				// Outside compact mode the segments are narrowed to make room for the totals.
				bucketScale.setRange(barRect.left + leftLabelOffset, barRect.right - rightLabelOffset);
			}
		}
	}

	@Override
	public void draw(Canvas canvas) {
		// Update layout, if necessary.
		if (boundsChanged) {
			layout();
		}
		// Nothing is drawn while the content area has no size.
		if (contentRect.width() <= 0 || contentRect.height() <= 0) {
			return;
		}
		if (needsInit) {
			needsInit = false;
			// updateData reads xScale's pixel range, so it needs a prior layout. layout runs again
			// afterwards to use the new empty flag and label offsets.
			updateData();
			layout();
		}
		if (isEmpty) {
			drawNoData(canvas);
			drawAxisLabels(canvas);
		} else {
			double[] domainRange = xScale.getDomain();
			int[] domain = { (int) (domainRange[0] - 1), (int) (domainRange[1] + 1.5) };
			int[] bounds = domain;
			// The domain array is overwritten with the column index bounds 0..values.size()-1.
			bounds[0] = 0;
			bounds[1] = values.size() - 1;
			int[] domainValues = new int[2];
			// With domain 0..8 this gives [0, 7], which covers every column.
			domainValues[0] = Math.max(bounds[0], (int) Math.round(domainRange[0])); // current
																						// index
																						// of
																						// chart
			domainValues[1] = Math.min(bounds[1], (int) Math.round(domainRange[1]));

			// The y domain must be set before the overlap test, which converts value gaps to
			// pixels.
			updateYRange(domainValues);
			markOverlappingLabels();
			drawBucketBars(canvas);
			drawValueBars(canvas);
			drawAxisLabels(canvas);
		}
	}

	// ===============================================================
	// == Drawable overridden methods.
	// ===============================================================

	@Override
	public int getOpacity() {
		return PixelFormat.UNKNOWN;
	}

	@Override
	public void setAlpha(int alpha) {
		// Do nothing.
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		// Do nothing.
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);
		// Any bounds unequal to contentRect mark the layout as stale.
		boundsChanged = !getBounds().equals(contentRect);
	}

	/** Sets the data within the chart */
	public void setData(CountStats Count) {
		// Flags a rebuild at the next draw. A null argument still sets the flag but keeps the
		// previous counts.
		needsInit = true;
		this.data = Count;
		if (Count != null) {
			inputValues.clear();
			// The order fixes each count's column and group: columns 0–2 form the first group, 3
			// and 4 are single groups, and 5–7 form the last.
			inputValues.add(Double.valueOf(Count.getDownNext()));
			inputValues.add(Double.valueOf(Count.getNoNext()));
			inputValues.add(Double.valueOf(Count.getUpNext()));
			inputValues.add(Double.valueOf(Count.getNo()));
			inputValues.add(Double.valueOf(Count.getNoTrv()));
			inputValues.add(Double.valueOf(Count.getDownPrev()));
			inputValues.add(Double.valueOf(Count.getNoPrev()));
			inputValues.add(Double.valueOf(Count.getUpPrev()));
		}
	}

	CountStats data;
}
