/*
 * Draws a compact bar chart of signed flow values, one bar per date, colored by sign, with an
 * optional filled series on a second axis, date labels under the plot, a touch crosshair and a
 * popup tooltip. setData copies the input lists under a lock, reverses them for chart type 1 and
 * runs computeData, which builds the index list, the values with NaN for nulls, the min and max
 * labels and the per-bar label widths, then marks the data as changed. draw rebuilds the layout
 * when the bounds or the data changed. Under the same lock it then fits the value axis to the
 * visible values with zero included, and paints the series, fill, date labels and crosshair. The
 * touch controller set up in the constructor stores the crosshair position and the selected index,
 * refreshes the tooltip and invalidates, so the next draw highlights that bar. setBounds has to
 * run before the first draw, because draw reads the bounds that initLayout caches.
 */
package app.chart5;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;
import chart.indicator.ChartTimeUtil;

public class NetFlowChartDrawable extends Drawable {
	/**
	 * When true, initLayout sets the secondary axis's pixel range to match the value axis. When
	 * false, draw pins that range between the zero line and the top of the value range on every
	 * frame.
	 */
	private boolean autoScale = true;
	/**
	 * Holds the positions 0..n-1, one per date, built by computeData. The touch controller uses it
	 * as its level list and the bars use it for their x position.
	 */
	private final Vector indexes = new Vector();

	/**
	 * Holds one Double per raw value, with null turned into NaN, so drawing and the tooltip can
	 * test NaN instead of null.
	 */
	private final Vector valueList = new Vector();

	/**
	 * Holds the secondary series. setData replaces it with a fresh Vector rather than refilling
	 * it, so holders of the old reference keep the old values.
	 */
	private Vector nominalValues = new Vector();

	private final Vector dateList = new Vector();
	/**
	 * Holds a copy of the caller's value list. computeData reads it to build valueList.
	 */
	private final Vector rawValues = new Vector();
	/**
	 * Sized to sampleCount in the constructor and never resized. Only bar indexes below its length
	 * get a width, and only those get a bar drawn.
	 */
	private int labelWidths[] = null;
	/**
	 * Used as the bar-slot count when draw derives barWidth; setPeriodType can change it later.
	 */
	private int sampleCount = 21;
	private int maxLabelWidth = 0;
	private String maxLabelText = "";
	/**
	 * Sets how many evenly spaced date labels drawDateLabels tries to place; duplicates are
	 * collapsed.
	 */
	private int labelCount = 3;
	/**
	 * When true, initLayout reserves a legend strip at the bottom, the date axis sits above it,
	 * and draw paints the legend.
	 */
	private boolean nominalVisible = false;
	private String minLabel = "";
	private String maxLabel = "";
	private String longestLabel = "";
	/**
	 * Index of the bar under the crosshair, or -1 when nothing is selected. drawSeries paints that
	 * bar in the selected colors.
	 */
	private int selectedIndex = -1;
	private final int leftPadding = (int) (3 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
	private final int topPadding = (int) (5 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
	private final int rightPadding = (int) (0 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
	private final int bottomPadding = (int) (5 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
	/**
	 * Pixel width of one index slot. draw resets it to plot width divided by the value count, and
	 * bar and crosshair x positions add half of it to land on the slot center.
	 */
	private float stepWidth = (int) (10 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
	/**
	 * Full bar width in pixels, recomputed in draw whenever the data changes; it starts equal to
	 * stepWidth.
	 */
	private float barWidth = stepWidth;
	private final int nominalGap = (int) (10 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
	private int spacing = (int) (2 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
	private final int legendGap = (int) (5 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
	private final int crossGap = (int) (10 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
	private boolean showAxisLabels = false;
	private boolean showGrid = false;
	private int chartType = 1;
	private int decimalPlaces = 2;
	/**
	 * Last x offset the tooltip was shown at, or -1 when it is hidden. showTooltip only re-shows
	 * the popup when this changes.
	 */
	private float popupX = -1;
	/**
	 * Set by setBounds when the new bounds differ from the copy cached by initLayout, which makes
	 * draw rebuild the layout.
	 */
	private boolean boundsChanged;
	private boolean dataChanged;


	/**
	 * Crosshair position in index units, as passed by the touch controller. It stays NaN until the
	 * first touch, and drawCrossInfo skips drawing while it is NaN.
	 */
	Double crossPosition = Double.NaN;
	/**
	 * Crosshair y in pixels. updateRange turns it back into a value through valueAxis.inverse.
	 */
	Double crossY = Double.NaN;
	private String crossDateText, crossValueText;
	private String periodType = "";
	/**
	 * Shared by setData and draw, so a frame never paints lists that are only half refilled.
	 */
	private Object lock = new Object();
	private boolean nominalEnabled;
	private PopupWindow tooltipWindow;
	private View tooltipView;
	private TransTextView tooltipDateText;
	private TransTextView tooltipNetFlowText;
	private TransTextView tooltipFieldNameText;
	private TransTextView tooltipNominalNameText;
	private TransTextView tooltipNominalValueText;
	private Rect xAxisRect;
	private Rect rightAxisRect;
	private int buyColor, sellColor;
	private int selectedBuyColor, selectedSellColor;
	private int axisTextColor;
	private int dateTextColor;
	private int nominalColor;
	private Rect bounds;
	private Rect topInfoRect;
	private int quoteTextHeight, dateTextHeight;
	private final Paint labelPaint;
	private final Paint quoteTextPaint;
	private final Paint gridPaint;
	private final Paint nominalTextPaint;
	private final Paint buyPaint, sellPaint;
	private final Paint zeroLinePaint;
	private final Paint nominalPaint;
	private GradientDrawable nominalGradient;
	private final String[] nominalLabels;
	private final int[] nominalLabelWidths;
	private final int[] nominalLabelHeights;
	private final DecimalFormat valueFormat;
	private final Paint buyTextPaint;
	private final Paint sellTextPaint;
	private int labelHeight;
	private int dateLabelWidth;
	private int quoteTextBoundsHeight;
	/**
	 * Describes the plot rectangle for slot 0: start and end are left and right, the value is the
	 * top and the index is the bottom, as set in initLayout.
	 */
	private final ChartUtils.ValueBuffer xScale;
	private final ChartUtils.LinearScale indexAxis;
	private final ChartUtils.LinearScale valueAxis;
	private ChartUtils.LinearScale nominalAxis;
	private View anchorView;
	private int gradientStartColor;
	private int gradientEndColor;
	private double minValue;
	private double maxValue;
	private int crossLineColor, crossRectColor, crossTextColor;
	/**
	 * The themed colors are resolved from the current activity, so one must be live when this
	 * runs. A null view means no touch handling is attached.
	 */
	public NetFlowChartDrawable(int chartType, View v, boolean nominal) {
		anchorView = v;
		nominalEnabled = nominal;
		this.chartType = chartType;
		int[] res;
		// Type 0 turns on the right-side labels and the grid, uses 31 slots and 2 decimals. Every
		// other type uses 21 slots and 3 decimals. Both attribute arrays are read by the same
		// positions 0 to 14 below.
		if (chartType == 0) {
			showAxisLabels = true;
			showGrid = true;
			sampleCount = 31;
			decimalPlaces = 2;
			res = new int[]{
					AttrRes.com_talrotia_stock_conn_axixs_grid,//0
					AttrRes.com_talrotia_stock_conn_axixs_txt,//1
					AttrRes.com_talrotia_stock_conn_quota_pn_selected_bg,//2
					AttrRes.com_talrotia_southbound_hold_chart_buy_color,//3
					AttrRes.com_talrotia_southbound_hold_chart_sell_color,//4
					AttrRes.com_talrotia_trend_chart_daily_selected_buy,//5
					AttrRes.com_talrotia_trend_chart_daily_selected_sell,//6
					AttrRes.com_talrotia_trend_chart_cross_line,//7
					AttrRes.com_talrotia_trend_chart_cross_rect_bg,//8
					AttrRes.com_talrotia_trend_chart_cross_rect_txt,//9
					AttrRes.com_talrotia_txt01,//10
					AttrRes.com_talrotia_trend_chart_pop_date_txt,//11
					AttrRes.com_talrotia_southbound_chart_nominal_area_start,//12
					AttrRes.com_talrotia_southbound_chart_nominal_area_start,//13
					AttrRes.com_talrotia_southbound_chart_nominal_area_end//14
					,};
		} else {
			sampleCount = 21;
			decimalPlaces = 3;
			res = new int[]{
					AttrRes.com_talrotia_stock_conn_axixs_grid,//0
					AttrRes.com_talrotia_stock_conn_axixs_txt,//1
					AttrRes.com_talrotia_stock_conn_quota_pn_selected_bg,//2
					AttrRes.com_talrotia_southbound_hold_chart_buy_color,//3
					AttrRes.com_talrotia_southbound_hold_chart_sell_color,//4
					AttrRes.com_talrotia_trend_chart_daily_selected_buy,//5
					AttrRes.com_talrotia_trend_chart_daily_selected_sell,//6
					AttrRes.com_talrotia_trend_chart_cross_line,//7
					AttrRes.com_talrotia_trend_chart_cross_rect_bg,//8
					AttrRes.com_talrotia_trend_chart_cross_rect_txt,//9
					AttrRes.com_talrotia_txt01,//10
					AttrRes.com_talrotia_trend_chart_pop_date_txt,//11
					AttrRes.com_talrotia_trend_chart_nominal_border,//12
					AttrRes.com_talrotia_trend_chart_nominal_area_start,//13
					AttrRes.com_talrotia_trend_chart_nominal_area_end//14
			};
		}

		// Sized from the sampleCount chosen above; later changes to sampleCount do not resize it.
		labelWidths = new int[sampleCount];
		// Colors are read by array position, so the order of res must match the index comments. A
		// missing attribute yields -1, which is opaque white as a color int.
		TypedArray ta = AppJumpUtil.currentActivity.obtainStyledAttributes(res);
		int gridColor = ta.getColor(0, -1);
		int labelColor = ta.getColor(1, -1);
		int zeroLineColor = ta.getColor(2, -1);
		buyColor = ta.getColor(3, -1);
		sellColor = ta.getColor(4, -1);
		selectedBuyColor = ta.getColor(5, -1);
		selectedSellColor = ta.getColor(6, -1);
		crossLineColor = ta.getColor(7, -1);
		crossRectColor = ta.getColor(8, -1);
		crossTextColor = ta.getColor(9, -1);
		axisTextColor = ta.getColor(10, -1);
		dateTextColor = ta.getColor(11, -1);
		// For type 0, positions 12 and 13 name the same attribute, so the border and the gradient
		// start share one color.
		nominalColor = ta.getColor(12, -1);
		gradientStartColor = ta.getColor(13, -1);
		gradientEndColor = ta.getColor(14, -1);
		ta.recycle();

		// One slot is enough because the chart has a single plot area. initLayout fills in its
		// edges.
		xScale = new ChartUtils.ValueBuffer(1);
		xScale.setSize(1);

		indexAxis = new ChartUtils.LinearScale();
		valueAxis = new ChartUtils.LinearScale();
		nominalAxis = new ChartUtils.LinearScale();

		labelPaint = ChartUtils.createTextPaint(labelColor, true, 12 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
		quoteTextPaint = ChartUtils.createTextPaint(labelColor, true, 12 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
		gridPaint = ChartUtils.createStrokePaint(gridColor, true, null, true);
		nominalTextPaint = ChartUtils.createTextPaint(labelColor, true, 13 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);

		buyPaint = ChartUtils.createColorPaint(buyColor, true);
		sellPaint = ChartUtils.createColorPaint(sellColor, true);
		zeroLinePaint = ChartUtils.createColorPaint(zeroLineColor, true);
		buyTextPaint = ChartUtils.createTextPaint(buyColor, true, 13 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
		sellTextPaint = ChartUtils.createTextPaint(sellColor, true, 13 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
		// Measures a short sample date string so the date rows can be sized before any data
		// arrives.
		dateTextHeight = ChartUtils.getTextHeight(labelPaint, "10/19");

		nominalPaint = ChartUtils.createStrokePaint(nominalColor, true, null, true);
		// The gradient fills the area under the secondary series. An alpha of 100 of 255 keeps the
		// bars visible through it.
		nominalGradient = ChartUtils.createGradient(new int[]{gradientStartColor, gradientEndColor});
		nominalGradient.setAlpha(100);

		nominalLabels = new String[]{
				AppJumpUtil.getResString(StringRes2.com_talrotia_connect_quota_capital_inflow),
				AppJumpUtil.getResString(StringRes2.com_talrotia_connect_quota_capital_outflow)
		};
		nominalLabelWidths = new int[2];
		nominalLabelHeights = new int[2];
		// Uses US symbols so the formatted text always has a dot decimal that can be parsed back;
		// updateTooltip relies on this to round values.
		valueFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

		if(v!=null) {
			ChartTouchListener touchListener = new ChartTouchListener(new ChartTouchListener.ChartController() {

				@Override
				public List getLevels() {
					return indexes;
				}

				@Override
				public void setActive(boolean active) {
				}

				@Override
				public void updateRange(double v1, double v2, int i, int levelCount) {
					crossPosition = v1;
					crossY = v2;

					if (i != -1 && dateList != null) {
						String date = (String) dateList.get(i);
						crossDateText = formatDateLabel(date);
					}


					if (!Double.isNaN(v2) && levelCount != -1) {
						crossValueText = "" + StringUtil.formatByLanguagePlain
								(valueAxis.inverse(crossY.floatValue()),
										decimalPlaces);
					}
					selectedIndex = i;
					showTooltip(i, v1);
					invalidateSelf();
				}

				@Override
				public int hitTest(int x, int y) {
					if (x > xScale.getStart(0) && x < xScale.getEnd(0)
							&& y > xScale.getValue(0) && y < xScale.getIndex(0)) {
						return 0;
					}
					return -1;
				}

				@Override
				public int getLevelCount() {
					return indexes.size() - 1;
				}

				@Override
				public void prepare() {

				}

				@Override
				public boolean isDiscrete() {
					return false;
				}
			}, indexAxis);
			touchListener.setPressDelay(20);
			v.setOnTouchListener(touchListener);
		}
	}

	/**
	 * The legend strip sits at the bottom, above the bottom padding. Its height is the measured
	 * legend text height plus legendGap.
	 */
	private void computeTopInfoRect() {
		Rect nominalBounds = measureText(nominalTextPaint, maxLabelText);
		topInfoRect = new Rect(
				bounds.left + leftPadding,
				bounds.bottom - bottomPadding
						- nominalBounds.height() - legendGap,
				bounds.right - rightPadding,
				bounds.bottom - bottomPadding);
	}

	/**
	 * With the legend shown, the date row is a band nominalGap tall directly above the legend.
	 * Without it, the row runs from two date-text heights above the bottom to the bottom padding.
	 */
	private void computeXAxisRect() {
		int left = bounds.left;
		int top;
		int bottom;
		// topInfoRect must already exist here, which is why initLayout computes it first.
		if (nominalVisible) {
			bottom = topInfoRect.top;
			top = bottom - nominalGap;
		} else {
			bottom = bounds.bottom - bottomPadding;
			top = bounds.bottom - dateTextHeight * 2;
		}
		int right = xScale.getEnd(0);
		xAxisRect = new Rect(left, top, right, bottom);
	}

	/**
	 * Column to the right of the plot, where drawTextAtY places the max and min labels.
	 */
	private void computeRightAxisRect() {
		int left = xScale.getEnd(0) + leftPadding;
		int right = bounds.right;
		int top = bounds.top + topPadding;
		int bottom = bounds.bottom - bottomPadding;
		rightAxisRect = new Rect(left, top, right, bottom);
	}

	/**
	 * Called from draw when the bounds or the data change. It caches the bounds, measures the
	 * texts and sets the plot edges and the pixel ranges of the three axes.
	 */
	private void initLayout() {
		bounds = copyBounds();
		quoteTextBoundsHeight = measureText(quoteTextPaint, longestLabel).height();
		quoteTextHeight = ChartUtils.getTextHeight(quoteTextPaint, longestLabel);
		dateLabelWidth = ChartUtils.getTextWidth(labelPaint, "00-00");
		labelHeight = ChartUtils.getTextHeight(labelPaint, "00-00");

		for (int i = 0; i < nominalLabels.length; i++) {
			nominalLabelWidths[i] = ChartUtils.getTextWidth(nominalTextPaint, nominalLabels[i]);
			nominalLabelHeights[i] = ChartUtils.getTextHeight(nominalTextPaint, nominalLabels[i]);
			// maxLabelWidth and maxLabelText track the tallest legend label, which
			// computeTopInfoRect uses for the strip height. Because maxLabelWidth is never reset,
			// it only grows across calls.
			if (nominalLabelHeights[i] > maxLabelWidth) {
				maxLabelWidth = nominalLabelHeights[i];
				maxLabelText = nominalLabels[i];
			}
		}
		if (nominalVisible) {
			computeTopInfoRect();
		}
		computeRightAxisRect();
		computeXAxisRect();
		xScale.setSize(1);
		xScale.setStart(bounds.left);
		xScale.setValue(0, bounds.top + topPadding);
		// With axis labels on, the width of a fixed sample string is cut off the right so the max
		// and min labels fit beside the plot.
		xScale.setEnd(showAxisLabels ? bounds.right
				- ChartUtils.getTextWidth(labelPaint, " 0-1815.05萬") : bounds.right);
		xScale.setIndex(0, xAxisRect.top);
		// A 20px inset on each side keeps the first and last bars off the plot edges.
		indexAxis.setRange(xScale.getStart(0) + 20, xScale.getEnd(0) - 20);
		// The range runs from the plot bottom up to the top, so larger values map to smaller y.
		// crossGap leaves room at both ends, and the top also leaves one label height for the max
		// label.
		valueAxis.setRange(xScale.getIndex(0) - crossGap, xScale.getValue(0)
				+ quoteTextBoundsHeight + crossGap);
		if (autoScale) {
			nominalAxis.setRange(xScale.getIndex(0) - crossGap, xScale.getValue(0)
					+ quoteTextBoundsHeight + crossGap);
		}
	}

	/**
	 * Fills the tooltip for one bar. The date becomes month/year for the isIndex102 period type,
	 * otherwise day/month/year, by fixed character positions, so it expects a dash-separated
	 * year-month-day string.
	 */
	private void updateTooltip(int index) {
		String dateText = (dateList != null && dateList.size() > index) ? (String) dateList.get(index) : "";

		if(!TextUtils.isEmpty(dateText)) {
			if (ChartTimeUtil.isIndex102(periodType)) {
				dateText = dateText.substring(5, 7) + "/" + dateText.substring(0, 4);
			}else {
				dateText = dateText.substring(8)+"/"+dateText.substring(5, 7)+"/"+dateText.substring(0, 4);
			}
		}

		tooltipDateText.setText(dateText);


		if (tooltipNetFlowText != null) {
			if (valueList != null && valueList.size() > index) {
				if (valueList.get(index) == null || Double.isNaN((Double) valueList.get(index))) {
					tooltipNetFlowText.setText("--");
					tooltipNetFlowText.setTextColor(axisTextColor);
					tooltipFieldNameText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_quote_trans_capflow));
				} else {
					// Formatting with "0.00" and parsing back rounds the value to two places
					// before the sign check. For example, 0.004 becomes "0.00", then 0, so it gets
					// the neutral color and the inflow caption.
					Double v = StringUtil.parseDoubleWithDefault(valueFormat.format(valueList.get(index)), Double.NaN);
					if (Double.isNaN(v)) {
						tooltipNetFlowText.setText("--");
						tooltipNetFlowText.setTextColor(axisTextColor);
						tooltipFieldNameText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_quote_trans_capflow));

					} else {
						tooltipNetFlowText.setText(StringUtil.formatByLanguagePlain(v, decimalPlaces));
						if (v > 0f) {
							tooltipNetFlowText.setTextColor(buyColor);
							tooltipFieldNameText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_quote_trans_capflow));
						} else if (v < 0f) {
							tooltipNetFlowText.setTextColor(sellColor);
							tooltipFieldNameText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_quote_trans_capflow_out));
						} else {
							tooltipNetFlowText.setTextColor(axisTextColor);
							tooltipFieldNameText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_quote_trans_capflow));

						}
					}
				}
			} else {
				tooltipNetFlowText.setText("");
				tooltipNetFlowText.setTextColor(axisTextColor);
				tooltipFieldNameText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_quote_trans_capflow));
			}
		}
		// Type 0 shows the secondary value fixed to 2 places; other types use 3 places through the
		// language-aware formatter.
		if (nominalEnabled && nominalValues != null && nominalValues.size() > index) {
			Number n = (Number) nominalValues.get(index);
			if (n == null || Double.isNaN(n.doubleValue()))
				tooltipNominalValueText.setText("--");
			else {
				String value = chartType == 0 ? StringUtil.formatFixed(nominalValues
						.get(index), 2) : StringUtil.formatByLanguage((Number) nominalValues.get(index), 3);
				tooltipNominalValueText.setText(value);
			}
		} else {
			tooltipNominalValueText.setText("");
		}
	}

	/**
	 * An index of -1 hides the popup and clears popupX. Otherwise the popup is created on first
	 * use, refilled and placed on one side.
	 */
	private void showTooltip(int index, double x) {
		if (index == -1) {
			if(tooltipWindow!=null)
				if (tooltipWindow.isShowing())
					tooltipWindow.dismiss();
			popupX = -1;
			return;
		} else if (tooltipWindow == null)
			createTooltip();
		updateTooltip(index);
		// pos is the touched pixel x. If it is left of half the plot's end coordinate, the popup
		// goes to the right edge; otherwise it goes to the plot start.
		float pos = indexAxis.scaleValue(x);
		int xScaleEnd = xScale.getEnd(0);
		// showAsDropDown places the popup below the anchor. This negative offset lifts it by the
		// drawable's bottom, less one date-text height.
		int offset = -bounds.bottom + dateTextHeight;
		float popX = xScale.getStart(0);
		// keep the tooltip on the side away from the touched bar
		if (pos < xScaleEnd / 2.0f)
			popX = xScaleEnd - tooltipWindow.getWidth();
		if (!tooltipWindow.isShowing()) {
			popupX = popX;
			tooltipWindow.showAsDropDown(anchorView, (int)popupX, offset);
		} else {
			// The window is only dismissed and re-shown when it switches sides, so moving the
			// finger within one half does not re-create it.
			if (popupX != popX) {
				popupX = popX;
				tooltipWindow.dismiss();
				tooltipWindow.showAsDropDown(anchorView, (int)popupX, offset);
			}
		}
	}

	/**
	 * Fits the scale's domain to the values between bound[0] and bound[1] and always includes
	 * zero. For example, a min and max of -3 and 5 give -3..5, while 2 and 7 give 0..7. All-zero
	 * data falls back to -1..1 so the scale never has an empty domain.
	 */
	private void updateValueAxis(int[] bound, List<Double> list, ChartUtils.LinearScale scale) {
		double[] range = ChartUtils.computeRange(bound[0], bound[1], list, null);
		double top = Math.min(0, range[0]);
		double bottom = Math.max(0, range[1]);
		if(top == 0 && bottom ==0) {
			scale.setDomain(-1, 1);
		}else {
			scale.setDomain(Math.min(0, range[0]), Math.max(0, range[1]));
		}
	}

	/**
	 * The range starts as NaN and is only filled when the secondary series is enabled.
	 * ensureMinRange is then applied before it becomes the domain.
	 */
	private void updateNominalAxis(int[] bound) {
		double[] range = new double[]{
				Double.NaN,
				Double.NaN
		};

		if (nominalValues != null && nominalEnabled) {
			ChartUtils.computeRange(bound[0], bound[1], nominalValues, range);
		}
		ChartUtils.ensureMinRange(range);
		nominalAxis.setDomain(range[0], range[1]);
	}

	/**
	 * The layout is chosen by chart type. The nominal row is hidden unless the secondary series is
	 * enabled, and the width is a scaled 100 units.
	 */
	private void createTooltip() {
		tooltipWindow = new PopupWindow();
		int layoutId = chartType == 1 ? LayoutRes.com_talrotia_smallchart_pn_tip_layout : LayoutRes.com_talrotia_smallchart_southbound_netflow_daily_layout;
		tooltipView = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(layoutId, null);
		tooltipDateText = (TransTextView) tooltipView.findViewById(ViewIds.tv_date);
		tooltipDateText.setTextColor(dateTextColor);
		tooltipNetFlowText = (TransTextView) tooltipView.findViewById(ViewIds.tv_net_flow);
		tooltipFieldNameText = (TransTextView) tooltipView.findViewById(ViewIds.fieldName);
		tooltipView.findViewById(ViewIds.nominal_ly).setVisibility(nominalEnabled ? View.VISIBLE : View.GONE);
		tooltipNominalNameText = (TransTextView) tooltipView.findViewById(ViewIds.nominal_name);
		tooltipNominalValueText = (TransTextView) tooltipView.findViewById(ViewIds.nominal_value);
		tooltipWindow.setContentView(tooltipView);
		tooltipWindow.setWidth((int) (AppJumpUtil.getScaleFactor() * AppJumpUtil.density * 100));
		tooltipWindow.setHeight(LayoutParams.WRAP_CONTENT);
		// A background drawable is set together with outside-touchable so touches outside the
		// popup can dismiss it.
		tooltipWindow.setBackgroundDrawable(new BitmapDrawable());
		tooltipWindow.setOutsideTouchable(true);
	}


	/**
	 * Clears and refills all series under the lock, then recomputes the derived data. Null lists
	 * leave the matching series empty, and with no dates nothing is rebuilt.
	 */
	public void setData(List rawValueList, List nominalValueList, List dateLabelList) {
		synchronized (lock) {
			indexes.clear();
			valueList.clear();
			indexAxis.setDomain(0, 1);
			rawValues.clear();
			if (rawValueList != null) {
				rawValues.addAll(rawValueList);
			}
			dateList.clear();
			if (dateLabelList != null) {
				dateList.addAll(dateLabelList);
			}
			nominalValues.clear();
			if (nominalValueList != null) {
				nominalValues = new Vector(nominalValueList);
			}
			// Type 1 reverses the values, dates and secondary series together, so all three stay
			// aligned by index.
			if (chartType == 1) {
				Collections.reverse(rawValues);
				Collections.reverse(dateList);
				Collections.reverse(nominalValues);
			}
			// The min starts at the largest double so the first real value replaces it.
			minValue = Double.MAX_VALUE;
			// Starts at the most negative double so any value, negative ones included, sets it.
			maxValue = -Double.MAX_VALUE;
			minLabel = "";
			maxLabel = "";
			longestLabel = "";
			dataChanged = true;
			computeData();
		}
	}

	/**
	 * Needs at least one date. The index count comes from the dates, not from the values, so extra
	 * values get no index and drawSeries skips them.
	 */
	private void computeData() {
		if (dateList == null || dateList.size() <= 0) {
			return;
		}

		indexAxis.setDomain(0, dateList.size());
		for (int i = 0; i < dateList.size(); i++)
			indexes.add(i);
		for (int i = 0; i < rawValues.size(); i++) {
			Double dataSet = null;
			dataSet = (Double) rawValues.get(i);
			double v;
			if(dataSet==null){
				v = Double.NaN;
			}else{
				v = dataSet.doubleValue();
			}
			Double value = Double.valueOf(v);
			valueList.add(value);
			if (!Double.isNaN(value)) {
				String label = StringUtil.formatByLanguage(value, 2);
				maxValue = Math.max(value, maxValue);
				minValue = Math.min(value, minValue);
				// On a tie, the label is reassigned to the same text, so ties do not change the
				// result.
				if (minValue == value) {
					minLabel = label;
				}
				if (maxValue == value) {
					maxLabel = label;
				}
				// longestLabel is the longer of the two texts. initLayout measures it to reserve
				// room at the top of the value range.
				if (minLabel.length() > maxLabel.length()) {
					longestLabel = minLabel;
				} else {
					longestLabel = maxLabel;
				}
				// Widths are measured on the absolute value, so a minus sign does not widen the
				// label.
				if (v < 0) {
					label = StringUtil.formatByLanguage(-v, 2);
				}
				if (i < labelWidths.length)
					labelWidths[i] = ChartUtils.getTextWidth(labelPaint, label);
			}
		}

		// If the popup is open on the last bar, it is refreshed so new data at the end shows up
		// right away.
		if (tooltipWindow != null && tooltipWindow.isShowing()
				&& dateList.size() - 1 == selectedIndex) {
			updateTooltip(selectedIndex);
		}
	}

	/**
	 * Only changes the slot and label counts; the new values take effect on the next layout and
	 * draw.
	 */
	public void setPeriodType(String periodType) {
		this.periodType = periodType;
		if (ChartTimeUtil.isIndex100(periodType)) {
			sampleCount = 31;
			labelCount = 6;
		} else if (ChartTimeUtil.isIndex101(periodType)) {
			sampleCount = 26;
			labelCount = 5;
		} else {
			sampleCount = 12;
			labelCount = 4;
		}


	}


	/**
	 * Spreads labelCount positions evenly between the first and last index and rounds each to the
	 * nearest index. For example, 12 dates and 4 labels give indexes 0, 4, 7 and 11. Indexes that
	 * repeat after rounding are dropped.
	 */
	private void drawDateLabels(Canvas canvas) {

		if (indexes == null || indexes.size() == 0)
			return;
		float indexWidth = Math.abs((indexAxis.scaleValue(Integer.valueOf(0)) - indexAxis.scaleValue(Integer.valueOf(indexes.size() - 1))) / (labelCount - 1) * 1.0f);
		List<Object> mList = new ArrayList<Object>();
		for (int i = 0; i < labelCount; i++) {
			float pos = indexAxis.scaleValue(0) + i * indexWidth;
			int fromIndex = Math.min(Math.max(0, (int) Math.round(indexAxis.inverse(pos).doubleValue())), indexes.size() - 1);
			if (!mList.contains(fromIndex)) {
				mList.add(fromIndex);
			}
		}
		for (int i = 0; i < mList.size(); i++) {
			int index = (Integer) mList.get(i);
			float x = (indexAxis.scaleValue(index) + (stepWidth / 2));//整個小圖表每格的中間的值

			// Each label box is centered on its slot and clamped at x=0. The last label is instead
			// right-aligned against the plot end, 10px in.
			Rect rect = new Rect(Math.max(0, (int) (x - dateLabelWidth / 2)), xAxisRect.top, (int) (x + dateLabelWidth / 2), xAxisRect.bottom);
			if (i == labelCount - 1) {
				rect = new Rect(xScale.getEnd(0) - dateLabelWidth - 10, xAxisRect.top, (int) x, xAxisRect.bottom);
			}
			// draw dates
			String date = dateList.size() > index ? (String) dateList.get(index) : "";
			date = formatDateLabel(date);
			drawTextInRect(canvas, labelPaint, rect, date);
		}


	}

	/**
	 * Each bar starts at the zero line and runs for the pixel distance to its value. Nonzero bars
	 * under 2px are raised to 2px so they stay visible.
	 */
	private void drawSeries(Canvas canvas) {

		// grid
		if (showGrid) {
			canvas.drawRect(xScale.getStart(0), xScale.getValue(0), xScale.getEnd
					(0), xScale.getIndex(0), gridPaint);
		}

		if (valueList.size() > 0) {
			for (int i = 0; i < valueList.size(); i++) {
				if (indexes.size() <= i) continue;
				float x = indexAxis.scaleValue((Number) indexes.get(i)) + stepWidth / 2;
				float y = valueAxis.scaleValue(0);
				float height = valueAxis.scaleValue((Number) valueList.get(i)) - y;
				int value = (int) Math.abs(height);

				if ((height != 0) && value < 2) {
					value = 2;
				}
				boolean selected = i == selectedIndex;
				if (i < labelWidths.length)
					drawBar(canvas, (int) x, (int) y, value,
							(Double) valueList.get(i), labelWidths[i], selected);
			}
			//zero line
			canvas.drawLine(xScale.getStart(0), valueAxis.scaleValue(0), xScale.getEnd(0),
					valueAxis.scaleValue(0), gridPaint);

			if (showAxisLabels) {
				float[] range = valueAxis.getRange();
				canvas.drawLine(xScale.getEnd(0), range[0], xScale.getEnd(0), range[1], gridPaint);

				int textHeight = ChartUtils.getTextHeight(quoteTextPaint, "0");
				// The max label goes near the plot top and the min label near the bottom, both
				// offset by half a digit height.
				drawTextAtY(canvas, quoteTextPaint, maxLabel, xScale.getValue
						(0) + textHeight / 2);
				drawTextAtY(canvas, quoteTextPaint, minLabel, xScale.getIndex
						(0) - textHeight / 2);
			}
		}
	}

	/**
	 * value is the bar length in pixels and dataValue decides the side. Zero counts as positive. A
	 * 1px gap is left on each side of the zero line.
	 */
	private void drawBar(Canvas canvas, int x, int y, int value, double dataValue,
						 int textWidth, boolean selected) {
		if (Double.isNaN(dataValue) || value < 0) {
			return;
		}
		boolean isPositive = (dataValue >= 0);
		// draw buy/sell bars
		float halfBarWidth = barWidth;
		int top = isPositive ? y - value - 1 : y + 1;
		int bottom = isPositive ? y - 1 : y + value + 1;
		Rect rect = new Rect(x - (int)(halfBarWidth / 2), top, x + (int)(halfBarWidth / 2),
				bottom);

		// The shared paints are recolored on every bar, so the selected colors do not carry over
		// to the next bar.
		if (selected) {
			buyPaint.setColor(selectedBuyColor);
			sellPaint.setColor(selectedSellColor);
		} else {
			buyPaint.setColor(buyColor);
			sellPaint.setColor(sellColor);
		}
		canvas.drawRect(rect, isPositive ? buyPaint : sellPaint);
	}

	/**
	 * Draws a vertical line at the crosshair and a date box below the plot. Both Paints are
	 * created on every call.
	 */
	private void drawCrossInfo(Canvas canvas) {
		if (Double.isNaN(crossPosition) || Double.isNaN(crossY)) {
			return;
		}




			int c = crossLineColor;
			int crossTxtColor = crossTextColor;
			int crossBGColor = crossRectColor;
			Paint crossLinePaint = ChartUtils.createTextPaint(Color.BLACK, true, AppJumpUtil
					.getScaleFactor() * 12 * AppJumpUtil.density);
			Paint crossRectPaint = ChartUtils.createStrokePaint(crossBGColor, true, null, true);
			float x = indexAxis.scaleValue(crossPosition) + (stepWidth / 2);
			float y = crossY.floatValue();

			Rect dateBounds = new Rect();
			crossLinePaint.getTextBounds(crossDateText, 0, crossDateText.length(), dateBounds);

			float dateBoundsHeight = dateBounds.height();
			float dateBoundsWidth = dateBounds.width();

			float scaleEnd = xScale.getEnd(0);

			// shift the date box so that it stays inside the chart
			float direction = 0;
			// The box half-width is 0.65 of the date text width. It is pushed inward, with a 5px
			// margin, when it would cross an edge. For example, with the start at 0, x=10 and a
			// text width of 40, the half-width is 26, the shift is 21, and the box left edge lands
			// at 5.
			dateBoundsWidth *= 0.65f;
			if (x - dateBoundsWidth <= xScale.getStart(0)) {
				direction = xScale.getStart(0) - (x - dateBoundsWidth) + 5;
			} else if (x + dateBoundsWidth >= scaleEnd) {
				direction = (scaleEnd) - (x + dateBoundsWidth) - 5;
			}
			float rectLeft = x - dateBoundsWidth + direction;
			float rectTop = xScale.getIndex(0);
			float rectRight = x + dateBoundsWidth + direction;
			float rectBottom = (dateBoundsHeight * 2) + xScale.getIndex(0);
			Rect dateBgRect = new Rect((int)rectLeft, (int)rectTop, (int)rectRight, (int)rectBottom);
			Path path = new Path();
			path.moveTo(rectLeft, rectTop);
			path.lineTo(rectRight, rectTop);
			path.lineTo(rectRight, rectBottom);
			path.lineTo(rectLeft, rectBottom);
			path.close();
			crossLinePaint.setColor(c);
			crossLinePaint.setAlpha(255);
			// The line is only drawn when x is strictly inside the plot. The box is drawn either
			// way.
			if (xScale.getStart(0) < x && xScale.getEnd(0) > x)
				for (int i = 0; i < xScale.getSize(); i++) {
					canvas.drawLine(x, xScale.getValue(i), x, xScale.getIndex(i), crossLinePaint);
				}
			crossLinePaint.setColor(crossBGColor);
			crossLinePaint.setAlpha(255);
			canvas.drawRect(dateBgRect, crossLinePaint);
			canvas.drawPath(path, crossRectPaint);
			crossLinePaint.setColor(crossTxtColor);
			drawCenteredText(canvas, crossLinePaint, dateBgRect, crossDateText);

	}

	/**
	 * The baseline is the pixel y of zero on the secondary axis. Passing half a step lines the
	 * points up with the bar centers.
	 */
	private void drawNominalFill(Canvas canvas, int range[]) {
		if (nominalValues != null) {
			int y = (int) (nominalAxis.scaleValue(0));
			nominalGradient.setBounds(xScale.getStart(0), xScale.getValue(0), xScale.getEnd(0),
					xScale.getIndex(0));
			ChartUtils.drawFillSkippingNulls(canvas, indexAxis, indexes, nominalAxis, nominalValues,
					range, nominalPaint, nominalGradient,
					y,
					stepWidth / 2f
			);

		}
	}

	/**
	 * Lays out a dot, label, gap, dot and label in a row centered in the legend strip. If the row
	 * is wider than the strip, it starts at the left edge. Each dot is pointHeight*2 wide, which
	 * is why totalWidth counts pointHeight four times.
	 */
	private void drawNominalLegend(Canvas canvas) {
		int pointSize = (int) (5 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
		int pointGap = (int) (10 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
		int pointHeight = nominalLabelHeights[0] / 2 - (int) (3 * AppJumpUtil.getScaleFactor
				() * AppJumpUtil.density);

		int totalWidth = pointHeight * 4 + pointSize * 2 + nominalLabelWidths[0]
				+ pointGap + nominalLabelWidths[1];
		int start = Math.max(topInfoRect.left
				, topInfoRect.left + (topInfoRect.width() - totalWidth) / 2);

		Rect bounds = new Rect(start, topInfoRect.top, start + totalWidth,
				topInfoRect.bottom);
		int centerY = bounds.height() / 2;
		Rect limitRect = new Rect(bounds.left, bounds.top + centerY - pointHeight, start + pointHeight * 2,
				bounds.bottom - centerY + pointHeight);
		Rect buyRect = new Rect(limitRect.right + pointSize, topInfoRect.top,
				limitRect.right + pointSize + nominalLabelWidths[0],
				(nominalLabelHeights[0] + bounds.height()) / 2 + topInfoRect.top);

		Rect sellLimitRect = new Rect(buyRect.right + pointGap,
				bounds.top + centerY - pointHeight, buyRect.right + pointGap + pointHeight * 2,
				bounds.bottom - centerY + pointHeight);
		Rect sellRect = new Rect(sellLimitRect.right + pointSize, topInfoRect.top,
				sellLimitRect.right + pointSize + nominalLabelWidths[1],
				(nominalLabelHeights[1] + bounds.height()) / 2 + topInfoRect.top);

		drawDot(canvas, buyPaint, limitRect);
		drawTextInRect(canvas, nominalTextPaint, buyRect, nominalLabels[0]);

		drawDot(canvas, sellPaint, sellLimitRect);
		drawTextInRect(canvas, nominalTextPaint, sellRect, nominalLabels[1]);

	}


	/**
	 * The radius comes from the width only, so the dot is drawn round even if the box is not
	 * square.
	 */
	private void drawDot(Canvas canvas, Paint paint, Rect bounds) {
		int radius = bounds.width() / 2;
		int x = bounds.left + radius;
		int y = bounds.top + radius;
		canvas.drawCircle(x, y, radius, paint);
	}

	private void drawCenteredText(Canvas canvas, Paint paint, Rect bounds,
								  String text) {
		int x = bounds.left + (bounds.right - bounds.left) / 2
				- ChartUtils.getTextWidth(paint, text) / 2;
		int y = bounds.top + (bounds.bottom - bounds.top) / 2
				+ ChartUtils.getTextHeight(paint, text) / 2;
		canvas.drawText(text, x, y, paint);
	}

	/**
	 * Text starts at the box's left edge. The baseline (bottom + top - fm.bottom - fm.top)/2
	 * centers the font box vertically. For example, with top 100, bottom 140, fm.top -15 and
	 * fm.bottom 4, the baseline is 125.
	 */
	private void drawTextInRect(Canvas canvas, Paint paint, Rect bounds, String
			text) {

		Paint.FontMetricsInt fontPaint = paint.getFontMetricsInt();
		int y = (bounds.bottom + bounds.top - fontPaint.bottom - fontPaint.top) / 2;

		canvas.drawText(text, bounds.left, y, paint);
	}

	/**
	 * Builds a box at the right axis column, centered on y, then delegates to drawTextInRect.
	 */
	private void drawTextAtY(Canvas canvas, Paint paint, String text, float y) {
		Rect rect = new Rect();
		paint.getTextBounds(text, 0, text.length(), rect);
		rect = new Rect(rightAxisRect.left, (int) (y - rect.height() / 2), rightAxisRect.left + rect.width(), (int) (y + rect.height() / 2));
		drawTextInRect(canvas, paint, rect, text);
	}

	/**
	 * An empty or null date is returned unchanged. Otherwise it returns month/year for the
	 * isIndex102 period type, and characters 8 to 9 and 5 to 6 joined by a slash for other types.
	 */
	private String formatDateLabel(String date) {
		if (TextUtils.isEmpty(date)) {
			return date;
		}
		return ChartTimeUtil.isIndex102(periodType) ? date.substring(5, 7) + "/" + date.substring(0, 4)
				: date.substring(8, 10) + "/" + date.substring(5, 7);
	}

	/**
	 * The glyph bounds' bottom is replaced by the centered-baseline formula. For example, with a
	 * top of -12, a bottom of 3, fm.top -15 and fm.bottom 4, the bottom becomes 1 and the height
	 * 13.
	 */
	private static Rect measureText(Paint paint, String text) {
		Rect rect = new Rect();
		Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
		paint.getTextBounds(text, 0, text.length(), rect);
		rect.bottom = (rect.bottom + rect.top - fontMetrics.bottom - fontMetrics.top) / 2;
		return rect;
	}


	/**
	 * Alpha and color filters are ignored; the paints keep their themed colors.
	 */
	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public int getOpacity() {
		return PixelFormat.UNKNOWN;
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);
		// On the first call the cached bounds are null, so equals returns false and a layout is
		// forced.
		boundsChanged = !getBounds().equals(bounds);
	}

	@Override
	public void draw(Canvas canvas) {
		if (boundsChanged) {
			initLayout();
		}
		if (bounds.width() <= 0 || bounds.height() <= 0)
			return;
		if (dataChanged) {
			dataChanged = false;
			// Splits the plot into sampleCount slots and uses two thirds of one. For example, a
			// plot 600px wide with 21 slots gives 600/21 = 28 in integer math, then 28/3*2 ≈
			// 18.67px.
			barWidth = Math.max(1,
					(xScale.getEnd(0) - xScale.getStart(0)) / sampleCount / 3f * 2);
			initLayout();
		}
		synchronized (lock) {
			double domain[] = indexAxis.getDomain();
			int range[] = new int[]{
					(int) (domain[0] - 1),
					(int) (domain[1] + 1.5f)
			};
				// The visible range is the full value list, then clamped to the rounded index
				// domain. For example, 21 values with a domain of 0..21 give the range 0..20.
				if (valueList != null) {
					range[0] = 0;
					range[1] = valueList.size() - 1;
				}
			int range2[] = new int[]{
					Math.max(range[0], (int) Math.round(domain[0])),
					Math.min(range[1], (int) Math.round(domain[1]))
			};
			updateValueAxis(range2, valueList, valueAxis);
			if (valueList != null && valueList.size() > 0) {
				// Integer division, so 600px over 31 values gives a step of 19px.
				stepWidth = ((xScale.getEnd(0) - xScale.getStart(0)) / valueList.size());
			}

			drawDateLabels(canvas);
			int quoteRange[] = null;
			if (nominalEnabled) {
				// With autoScale off, the secondary axis spans from the zero line to the top of
				// the value range. If those are within 10px of each other, the top is moved 10px
				// above zero.
				if (!autoScale) {
					float value = valueAxis.scaleValue(0);
					float maxY = valueAxis.range[1];
					if (Math.abs(value - maxY) < 10) {
						maxY = valueAxis.scaleValue(Integer.valueOf(0))
								- 10;
					}
					nominalAxis.setRange(value, maxY);
				}
				quoteRange = new int[]{
						(int) (domain[0] - 1),
						(int) (domain[1] + 1.5f)
				};
					if (nominalValues != null) {
						quoteRange[0] = 0;
						quoteRange[1] = nominalValues.size() - 1;
					}
				int[] nominalBound = {
						Math.max(quoteRange[0], (int) Math.round(domain[0])),
						Math.min(quoteRange[1], (int) Math.round(domain[1]))
				};
				updateNominalAxis(nominalBound);
			}
			// Type 0 paints the fill over the bars; other types paint the bars over the fill.
			if (chartType == 0) {
				drawSeries(canvas);
				if (nominalEnabled) {
					drawNominalFill(canvas, quoteRange);
				}
			} else {
				if (nominalEnabled) {
					drawNominalFill(canvas, quoteRange);
				}
				drawSeries(canvas);
			}
			drawCrossInfo(canvas);

			if (nominalVisible) {
				drawNominalLegend(canvas);
			}

		}
	}

}
