/*
 * Draws a horizontal holdings chart as an Android Drawable, one row per label: the label text is
 * centred, negative values get a bar growing left, and all other values get a bar growing right,
 * each followed by its formatted number. setValues copies the numbers, formats them, and records
 * the widest formatted text and the largest magnitude. Each draw then recomputes the
 * pixels-per-unit scale from the current bounds in updateScale before drawBars lays out the rows.
 */
package app.chart5;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import app.res.AttrRes;

public class HoldBarChart extends Drawable {

	private int positiveColor;
	private int negativeColor;
	private int textColor;

	private Paint textPaint;
	private Paint positivePaint;
	private Paint negativePaint;

	/**
	 * start and end hold the inset left and right edges, value(0) the inset top and index(0) the
	 * inset bottom.
	 */
	private ChartUtils.ValueBuffer axis;
	private List values = new ArrayList();
	private List labels = new ArrayList();
	private String[] labelTexts;
	private String longestLabel = "";
	private boolean hasData;
	private int maxLabelWidth = 0;
	private Double maxAbsValue = 0d;
	/**
	 * Pixels per unit of absolute value; setValues resets it to 0 and updateScale sets it only
	 * when some value is non-zero.
	 */
	private double scale;
	//为了绘制整条bar时barWidth不宜过小，这里将bar的初始宽度设为2dp(minBarWidth)，barWidth的实际值应在80%的整条bar范围内取得
	private float minBarWidth = 2*AppJumpUtil.density*AppJumpUtil.getScaleFactor();
	/**
	 * Horizontal spacing unit of 5 scaled dp: two separate the centre label from a bar, one
	 * separates a bar from its number, and three are reserved when sizing bars.
	 */
	private int barGap = (int)(5*AppJumpUtil.getScaleFactor()*AppJumpUtil.density);


	public HoldBarChart(String[] labelTexts){
		this.labelTexts = labelTexts;
		// Keeps the first label of greatest length, which sizes the centre column.
		for(String s : this.labelTexts){
			if(s.length() > longestLabel.length()){
				longestLabel = s;
			}
		}

		TypedArray a = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{
				AttrRes.com_talrotia_southbound_hold_chart_buy_color,
				AttrRes.com_talrotia_southbound_hold_chart_sell_color,
				AttrRes.com_talrotia_txt01,
		});

		positiveColor = a.getColor(0, Color.BLACK);
		negativeColor = a.getColor(1, Color.BLACK);
		textColor = a.getColor(2, Color.BLACK);
		a.recycle();

		textPaint = ChartUtils.createTextPaint(textColor, true, 14*AppJumpUtil.getScaleFactor()*AppJumpUtil.density);
		positivePaint = ChartUtils.createTextPaint(positiveColor, true, 13*AppJumpUtil.getScaleFactor()*AppJumpUtil.density);
		negativePaint = ChartUtils.createTextPaint(negativeColor, true, 13*AppJumpUtil.getScaleFactor()*AppJumpUtil.density);
		axis = new ChartUtils.ValueBuffer(1);
	}


	private void updateScale() {
		try{
			Rect r = copyBounds();

			axis.setStart(r.left + 20);
			axis.setEnd(r.right - 20);
			axis.setValue(0, r.top + 20);
			axis.setIndex(0, r.bottom - 20);

			// One side's room is half the axis width minus half the centre label, the widest value
			// text and three gaps; e.g. bounds 1000 wide give 960, so 480 − 50 − 60 − 45 = 325 px
			// for a 100 px label, 60 px text and 15 px gap.
			int maxPixelWidth = Math.abs(axis.getEnd(0) - axis.getStart(0))/2 - ChartUtils.getTextWidth(textPaint, longestLabel)/2 - maxLabelWidth - barGap*3;
			if(maxAbsValue!=0 && !Double.isNaN(maxPixelWidth) && !Double.isNaN(maxAbsValue)){
				scale = StringUtil.divide2(maxPixelWidth,maxAbsValue); //像素与持仓绝对值的比例
			}
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	private void drawBars(Canvas canvas){

		int h = Math.abs(axis.getIndex(0) - axis.getValue(0));
		// Integer division of the height by the label count gives the row pitch; row i's baseline
		// sits (i+1) pitches below the top.
		float textGap = h / (labelTexts.length);
		float barWidth = 6 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density;
		if(barWidth > textGap) barWidth = (textGap / 3)*2;
		Double txtVal=0d;
		String txtLabel = "";
		String valStr = "";
		float rectW = 0;
		float txtY = 0;
		Rect rect;
		float temp = axis.getValue(0);
		int labelWidth = ChartUtils.getTextWidth(textPaint,longestLabel);
		// Rows follow values, so values.size() must not exceed labelTexts.length, or the lookup
		// throws and draw's catch ends the frame.
		for(int i = 0 ;i < values.size(); i++){
			temp += textGap;
			txtY = temp;
			float centerX =  axis.getStart(0) + Math.abs(axis.getEnd(0) - axis.getStart(0))/2;
			txtVal = (Double)values.get(i);
			txtLabel = labelTexts[i];
			valStr = (String)labels.get(i);
			canvas.drawText(txtLabel, centerX -  ChartUtils.getTextWidth(textPaint, txtLabel)/2, txtY , textPaint);
			rectW = 0;
			if(txtVal < 0){
				float access_x = centerX - barGap*2;
				if(!Double.isNaN(scale)&&!Double.isNaN(Math.abs(txtVal))){
					rectW = (float)StringUtil.multiply2(scale,Math.abs(txtVal)); //Math.abs(txtVal)转化为绝对宽度
				}
				if(rectW !=0){
					// Bars take 80% of the scaled width; with scale 0.325, a value of −400 gives
					// 130 px, then 104 px.
					rectW = rectW*0.8f;
				}
				rectW = Math.max(rectW, minBarWidth); // 绝对宽度绘制bar时的最小值为minBarWidth;
				rect = new Rect();
				// Negative bars end two gaps left of the centre column and grow leftwards, centred
				// vertically on the middle of the label text.
				rect.right =  (int)(access_x - labelWidth/2);
				rect.left = (int)(rect.right - rectW);
				rect.bottom = (int)(txtY - ChartUtils.getTextHeight(textPaint,txtLabel)/2 + barWidth/2);
				rect.top = (int)(rect.bottom - barWidth);
				canvas.drawRect(rect, negativePaint);
				canvas.drawText(valStr,rect.left - barGap - ChartUtils.getTextWidth(negativePaint,valStr), txtY - ChartUtils.getTextHeight(textPaint,txtLabel)/2 + ChartUtils.getTextHeight(negativePaint,valStr)/2, negativePaint);
			}else{
				// positivePaint is shared, so its colour is set on every row: black for an exact
				// zero, shown as 0.00, otherwise the theme colour.
				if("0".equals(valStr)){
					positivePaint.setColor(Color.BLACK);
					valStr = "0.00";
				} else positivePaint.setColor(positiveColor);
				if(Double.isNaN(txtVal)) valStr = "--";
				if(!Double.isNaN(scale)&& !Double.isNaN(Math.abs(txtVal))){
					rectW = (float)StringUtil.multiply2(scale,Math.abs(txtVal));//Math.abs(txtVal)转化为绝对宽度
				}else{
					rectW = 0;
				}
				// Zero and NaN values get no bar; all others get at least minBarWidth.
				if(txtVal !=0 && !Double.isNaN(txtVal)){
					rectW = rectW*0.8f;
					rectW = Math.max(rectW,minBarWidth);// 绝对宽度绘制bar时的最小值为minBarWidth;
				}else rectW = 0 ;

				float access_x = centerX + barGap*2 + labelWidth/2 ;
				rect = new Rect();
				rect.left = (int)access_x;
				rect.right = (int)(rect.left + rectW);
				rect.bottom = (int)(txtY - ChartUtils.getTextHeight(textPaint,txtLabel)/2 + barWidth/2);
				rect.top = (int)(rect.bottom - barWidth);
				canvas.drawRect(rect, positivePaint);
				canvas.drawText(valStr,rect.right + barGap, txtY - ChartUtils.getTextHeight(textPaint,txtLabel)/2 + ChartUtils.getTextHeight(positivePaint,valStr)/2, positivePaint);
			}
		}
	}

	public void setValues(List values){
		maxAbsValue = 0d;
		maxLabelWidth = 0;
		scale = 0;
		this.values.clear();
		labels.clear();
		if(values!=null){
			this.values.addAll(values);
		}
		String t = "";
		// Each element must be a Double; NaN is kept for display but left out of the maximum.
		for (Object d : this.values) {
			t = StringUtil.formatByLanguage((Double)d,2,true);
			labels.add(t);
			maxLabelWidth = Math.max(ChartUtils.getTextWidth(positivePaint, t), maxLabelWidth);
			if(!Double.isNaN((Double)d)){
				maxAbsValue = Math.max(Math.abs((Double)d),maxAbsValue);
			}
		}
		hasData = true;
	}

	@Override
	public void draw(Canvas canvas) {
		try{
			// The scale is recomputed every frame, so bound changes are picked up; any exception
			// is printed and the frame is left partly drawn.
			updateScale();
			drawBars(canvas);
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	@Override
	public void setAlpha(int alpha) {

	}

	@Override
	public void setColorFilter(ColorFilter cf) {

	}


	@Override
	public int getOpacity() {
		return 0;
	}


}
