/*
 * Draws a warrant gauge as an Android Drawable: a vertical and a horizontal axis, a price line
 * that steps up from level 0.25 to level 1 between the low and high positions, and a marker for
 * the current price with a coloured box holding the price and its distance. layoutAxes turns the
 * bounds into the axis box and four scales; draw then sets priceScale's domain from low and high
 * and calls drawChart. Until price, high and low are set (and percent, when autoPercent is off),
 * only the axes and price line appear. Colours come from the current activity's theme in
 * loadStyles.
 */
package app.chart5;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.utils.SettingHelper;

import app.res.AttrRes;
import app.res.ColorRes;
import app.res.StringRes2;

public class InlineWarrantChart extends Drawable {
	public static int DEFAULT_HEIGHT = 120;

	private int labelTextSize = 12;
	private int valueTextSize = 9;
	private Double high = Double.NaN;
	private Double low = Double.NaN;
	private Double price = Double.NaN;
	private Double percent = Double.NaN;
	Rect bounds;
	private int textColor;
	private int axisColor;
	private int dashColor;
	private int inStrikeColor;
	private int nearStrikeColor;
	private int farStrikeColor;
	private boolean atTheMoney;
	private boolean autoPercent = true;
	private int decimalPlaces = 2;
	/**
	 * Not cleared anywhere here, so layoutAxes runs on every draw.
	 */
	private boolean needsLayout = true;
	int rightPadding = 50; //右侧不绘制的宽度
	private Paint linePaint;
	private Paint labelPaint;
	private Paint fillPaint;

	/**
	 * start and end hold the left and right edges, value(0) the top and index(0) the bottom.
	 */
	public ChartUtils.ValueBuffer axis = new ChartUtils.ValueBuffer(1);
	public ChartUtils.LinearScale negativeScale = new ChartUtils.LinearScale();
	public ChartUtils.LinearScale priceScale = new ChartUtils.LinearScale();
	public ChartUtils.LinearScale positiveScale = new ChartUtils.LinearScale();
	public ChartUtils.LinearScale verticalScale = new ChartUtils.LinearScale();
	/**
	 * A quarter of the usable width; the span splits into a negative zone, two ticks for the
	 * low–high range, and a positive zone.
	 */
	int tickSpacing;

	public InlineWarrantChart() {
		axis.setSize(1);
		loadStyles();
	}

	private void drawChart(Canvas canvas) {

		int cr_x = axis.getStart(0);//cr为起始点
		int cr_y = axis.getValue(0);
		int b_x = axis.getEnd(0);  //b点为终点
		int b_y = axis.getIndex(0);
		int f_x = 0;//f为中间点，等于verticalScale.scaleValue(0d)，中间点是正负百分对称点

		Path p;
		float y, ax, ay;

		//设置轴的颜色
		fillPaint.setColor(axisColor);
		//绘制纵轴及其箭头
		p = new Path();
		ax = cr_x;
		p.moveTo(ax, verticalScale.scaleValue(0d));   //moveTo至中间点
		y = cr_y + 5;
		p.lineTo(ax, y);
		p.lineTo(ax - 5, y);
		p.lineTo(ax, cr_y);
		p.lineTo(ax + 5, y);
		p.lineTo(ax, y);
		p.close();
		canvas.drawPath(p, fillPaint);

		//绘制一条横跨时间轴的中线,与上面的中间点进行链接
		p = new Path();
		f_x = (int)verticalScale.scaleValue(0d);
		ax = cr_x;
		p.moveTo(ax, f_x);
		ax = b_x - 5;
		p.lineTo(ax, f_x);
		y = f_x - 5;
		p.lineTo(ax, y);
		p.lineTo(b_x, f_x);
		y = f_x + 5;
		p.lineTo(ax, y);
		p.lineTo(ax, f_x);
		p.close();
		canvas.drawPath(p, fillPaint);

		p = new Path();
		f_x = (int)verticalScale.scaleValue(0d);
		// The price line runs at level 0.25 outside the low–high span and at level 1 between the
		// low and high positions, ending rightPadding short of the right edge.
		float a20_f_y = verticalScale.scaleValue(0.25);
		float a100_f_y = verticalScale.scaleValue(1);
		float line_end = priceScale.getRange()[0];
		float line_end_b =  priceScale.getRange()[1];
		p.moveTo(cr_x, a20_f_y);
		p.lineTo(line_end, a20_f_y);
		p.lineTo(line_end, a100_f_y);
		p.lineTo(line_end_b, a100_f_y);
		p.lineTo(line_end_b, a20_f_y);
		p.lineTo(b_x - rightPadding, a20_f_y);
		canvas.drawPath(p, linePaint);
		// Restores the text colour, since the previous draw left labelPaint white.
		labelPaint.setColor(textColor);
		canvas.drawText("0.25",cr_x - ChartUtils.getTextWidth(labelPaint,"0.25 ")-4,a20_f_y + ChartUtils.getTextHeight(labelPaint,"0.25")/2,labelPaint);
		canvas.drawText("1",cr_x - ChartUtils.getTextWidth(labelPaint,"5 ")-4,a100_f_y+ChartUtils.getTextHeight(labelPaint,"1")/2,labelPaint);

		// The axes and price line are drawn even without data; the marker needs price, high and
		// low, plus percent when it is not computed.
		if(Double.isNaN(price)
				|| Double.isNaN(high)
				|| Double.isNaN(low)
				|| (!autoPercent && Double.isNaN(percent))) return;
		//如果是自动计算需计算平价百分比以及平价和区间的百分比
		if (autoPercent) {
			// Percent is 0 inside [low, high], otherwise the distance past the nearer bound
			// relative to price: low 10, high 12 and price 9 give (9 − 10) / 9 × 100 ≈ −11.11,
			// while price 12.3 gives ≈ 2.44.
			percent = 0.0d;
			if (price < low) {
				percent = (price-low) / price * 100;
			} else if (price > high) {
				percent = (price-high) / price * 100;
			}
		}

		atTheMoney = (percent == 0.0d);
		//绘制平价转平数和平价转现数的值
		String lowText = StringUtil.formatFixed(low, decimalPlaces);
		ax = line_end - ChartUtils.getTextWidth(labelPaint, lowText) / 2;
		ay = b_y - 6;
		canvas.drawText(lowText, ax, ay, labelPaint);
		String highText = StringUtil.formatFixed(high, decimalPlaces);
		canvas.drawText(highText, line_end_b - ChartUtils.getTextWidth(labelPaint, highText) / 2, ay, labelPaint);

		//如果绝对值小于等于5则nearBuffer为true，否则为false
		boolean nearBuffer = (Math.abs(percent) <= 5);
		int alertColor ;
		// With the numbers above, 2.44 takes the near-strike colour and −11.11 the far-strike
		// colour.
		if (atTheMoney) {
			alertColor = inStrikeColor;
		} else if (nearBuffer) {
			alertColor = nearStrikeColor;
		} else {
			alertColor = farStrikeColor;
		}

		fillPaint.setColor(alertColor);

		float price_x = priceScale.scaleValue(price);     //现价的横坐标

		if (!atTheMoney) {

			// Outside the range the marker moves into a side zone: below, |percent| is capped at 5
			// on negativeScale, whose domain runs 6→0 left to right, so larger distances sit
			// further left; above, values over 5 jump to 6.2, beyond the zone's domain end of 6.
			if (percent < 0) {
				price_x = negativeScale.scaleValue(Math.min(Math.abs(percent), 5d)); //如果百分比小于5，则按百分比比例绘制
			} else if (percent > 0) {
				price_x = positiveScale.scaleValue(Math.abs((percent > 5)? 6.2d : percent));//如果百分比大于5，则按照6.2的百分比比例绘制
			}
		}
		//现价与平价或平数之间的虚线绘制
		if (!nearBuffer && !Double.isNaN(price) && !Double.isNaN(percent)) {
			Paint strokePaint = ChartUtils.createStrokePaint(dashColor, false, new DashPathEffect(new float[]{6,8},1), true);
			int gap = tickSpacing / 4;
			ax = cr_x;
			if (percent < 0) {
				ax += tickSpacing / 2;
			} else if (percent > 0) {
				ax += (tickSpacing * 3) + (tickSpacing / 2);
			}
			ay = a20_f_y;
			p = new Path();
			p.moveTo(ax - gap / 2, ay);
			p.lineTo(ax + gap / 2, ay);
			canvas.drawPath(p, strokePaint);
		}
		//绘制三角形
		p = new Path();
		// Downward triangle with its tip on the midline at the marker.
		p.moveTo(price_x - 5, f_x - 5);
		p.lineTo(price_x + 5, f_x - 5);
		p.lineTo(price_x, f_x);
		p.close();
		canvas.drawPath(p, fillPaint);
		//绘制虚线
		p.reset();
		// The dashed drop line rises from the midline to level 1.25, which is the base of the
		// label box.
		y = verticalScale.scaleValue(1.25);
		Paint strokePaint  = ChartUtils.createStrokePaint(alertColor, false, new DashPathEffect(new float[]{4,4},1), true);
		p.moveTo(price_x, f_x);
		p.lineTo(price_x, y);
		canvas.drawPath(p,strokePaint);
		String distance;
		labelPaint.setTextSize(valueTextSize);
		if (!atTheMoney) {
			String strikeDistance = AppJumpUtil.getResString(StringRes2.com_talrotia_warrant_chart_strike_distance);
			// English puts the percentage before the localised text; other languages put it after.
			if(SettingHelper.checkLan(SettingHelper.ENG)){
				distance = StringUtil.formatFixed(percent, 2) + "%" + strikeDistance;
			}else
				distance = strikeDistance + StringUtil.formatFixed(percent, 2) + "%";
		} else {
			distance = AppJumpUtil.getResString(StringRes2.com_talrotia_warrant_chart_itr);
		}

		int distanceLabelWidth = ChartUtils.getTextWidth(labelPaint, distance);
		int distanceLabelHeight = ChartUtils.getTextHeight(labelPaint, distance);
		labelPaint.setTextSize(labelTextSize);
		labelPaint.setStrokeWidth(2.0f * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
		int priceLabelWidth = ChartUtils.getTextWidth(labelPaint, StringUtil.formatFixed(price, decimalPlaces));
		int priceHeight = ChartUtils.getTextHeight(labelPaint, price+"");
		// The box fits both text lines, with 25 px of vertical and 30 px of horizontal padding
		// around the wider one.
		int rectH = 25 + distanceLabelHeight + priceHeight;
		int rectW = 30 + Math.max(priceLabelWidth, distanceLabelWidth);


		// Clamping keeps the box 5 px inside both axis ends; the right check runs last, so it wins
		// when the box is wider than the axis.
		if (price_x - rectW / 2.0f < cr_x + 5) { //超出左边界时移至起点右侧5px处
			price_x = cr_x + 5 + rectW / 2.0f;
		}
		if (price_x + rectW / 2.0f > b_x- 5) {
			price_x = b_x - 5 - rectW / 2;
		}

		Rect r = new Rect();
		r.left = (int)(price_x - rectW / 2.0f);
		r.right = (int)(price_x + rectW / 2.0f);
		r.top = (int)(y - rectH);
		r.bottom = (int)y;
		if(r.left != r.right){
			canvas.drawRect(r, fillPaint);
		}

		labelPaint.setColor(Color.WHITE);
		canvas.drawText(StringUtil.formatFixed(price, decimalPlaces), price_x - (priceLabelWidth/2f), y - distanceLabelHeight - 15, labelPaint);
		labelPaint.setTextSize(valueTextSize);
		labelPaint.setStrokeWidth(1.0f * AppJumpUtil.getScaleFactor()* AppJumpUtil.density);
		canvas.drawText(distance, price_x - distanceLabelWidth / 2f, y-10, labelPaint);
		// Leaves labelPaint at label size for the next frame.
		labelPaint.setTextSize(labelTextSize);
	}

	private void layoutAxes(Canvas canvas) {
		bounds = copyBounds();
		axis.setSize(1);
		axis.setStart(bounds.left + ChartUtils.getTextWidth(labelPaint, "0.2 5") + 4);   // room for the "0.25" label, drawn 4px left of its width
		axis.setEnd(bounds.right - 4);
		axis.setValue(0, bounds.top + 4);
		axis.setIndex(0, bounds.bottom);

		// The vertical domain 0..2 maps level 0 to a line two text heights plus 6 px above the
		// bottom, leaving room for the low/high labels, and level 2 to the top.
		verticalScale.setRange(axis.getIndex(0) - (ChartUtils.getTextHeight(labelPaint, "12")) * 2 - 6, axis.getValue(0));
		verticalScale.setDomain(0d, 2d);

		// E.g. start 50, end 450 and rightPadding 50 give |50 − 400| / 4 = 87.5, truncated to 87:
		// priceScale spans 137–311, negativeScale 50–137 and positiveScale 311–398.
		tickSpacing = (int)(Math.abs((axis.getStart(0) - (axis.getEnd(0) - rightPadding)) / 4.0f));
		priceScale.setRange(axis.getStart(0) + tickSpacing, axis.getStart(0) + (tickSpacing * 3));
		negativeScale.setRange(axis.getStart(0), axis.getStart(0) + (tickSpacing));
		negativeScale.setDomain(6d, 0d);
		positiveScale.setRange(axis.getStart(0) + (tickSpacing * 3), axis.getStart(0) + (tickSpacing * 4));
		positiveScale.setDomain(0d, 6d);
	}

	public void reset() {
		this.high = Double.NaN;
		this.low = Double.NaN;
		this.price = Double.NaN;
		this.percent = Double.NaN;
		this.atTheMoney = false;
		// Returns to auto-computed percent with no data, so the next draw shows only the axes and
		// price line.
		this.autoPercent = true;
	}


	/**
	 * Must run before draw, since it creates the paints; the constructor calls it, and
	 * AppJumpUtil.currentActivity must be set.
	 */
	public void loadStyles() {
		TypedArray a = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[] {
				AttrRes.com_talrotia_warrant_inline_text,
				AttrRes.com_talrotia_warrant_inline_axis_line,
				AttrRes.com_talrotia_warrant_inline_chart_line,
				AttrRes.com_talrotia_white,
				AttrRes.com_talrotia_warrant_inline_strike_out_range
		});
		textColor = a.getColor(0, Color.BLACK);
		axisColor = a.getColor(1, Color.GRAY);
		int priceLineColor = a.getColor(2, Color.GREEN);
		// The fourth attribute, the theme white, colours the far-case dashed stroke.
		dashColor = a.getColor(3, Color.BLACK);
		farStrikeColor = a.getColor(4, Color.BLACK);
		a.recycle();
		inStrikeColor = AppJumpUtil.getColorCompat(ColorRes.com_talrotia_inlinewarrant_strike_in);
		nearStrikeColor = AppJumpUtil.getColorCompat(ColorRes.com_talrotia_inlinewarrant_strike_out);
		// Sizes are 12 and 9 scaled dp, truncated to whole pixels; drawChart switches labelPaint
		// between them.
		labelTextSize =  (int)(12*AppJumpUtil.getScaleFactor()*AppJumpUtil.density);
		valueTextSize =  (int)(9*AppJumpUtil.getScaleFactor()*AppJumpUtil.density);
		linePaint = ChartUtils.createStrokePaint(priceLineColor, true, null, true);
		labelPaint = ChartUtils.createTextPaint(textColor, true,labelTextSize);
		fillPaint = ChartUtils.createColorPaint(axisColor, true);
	}

	@Override
	public void draw(Canvas canvas) {
		if(needsLayout)
			layoutAxes(canvas);
		// Empty bounds draw nothing.
		if (bounds.width() <= 0 || bounds.height() <= 0) return;

		// The domain is refreshed each frame, so setter changes reach the marker position.
		priceScale.setDomain(low, high);
		drawChart(canvas);
	}

	@Override
	public int getOpacity() {
		return 0;
	}

	public void setHigh(Double high){this.high = high;}
	public void setLow(Double low){this.low = low;}
	public void setPrice(Double price){this.price = price;}
	public void setPercent(Double percent){this.percent = percent;}
	public void setAutoPercent(boolean autoPercent){this.autoPercent = autoPercent;}
	public void setDecimalPlaces(int decimalPlaces){this.decimalPlaces = decimalPlaces;}


	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}
}
