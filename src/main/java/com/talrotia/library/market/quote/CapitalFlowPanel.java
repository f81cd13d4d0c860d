/*
 * Fills a capital-flow panel inside a given view from two sources: a turnover summary request
 * covering the month before the quote date, and a live quote subscription for the selected code
 * plus HSIS.AOI. requestData starts both. The summary response goes to updateSummary. Quote items
 * pass through copyAoiTurnover and collectTurnover into a map that is posted through handler to
 * updateUI. turnoverData, drvDayValue, codeTurnover, aoiTurnover and netFlowRatio are shared by
 * these paths, so the vs-drv-day figure is filled by whichever of updateSummary and updateUI runs
 * after the other's value exists. reset clears texts, chart and shared values before a new
 * request.
 */
package com.talrotia.library.market.quote;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.aoschart.PieChatView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.guide.GuideRelativeLayout;
import com.android.volley.Response;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;

import app.guide.GuideManager;
import app.marketdata.MarketDataCache;
import app.model.MarketSnapshot;
import quote.QuoteBatch;
import quote.QuoteItem;
import app.res.AttrRes;
import app.res.StringRes2;
import app.res.ViewIds;

/**
 * Owns no layout of its own: it looks up views under trans_analyis_ll in the given parent and is
 * driven by its fragment through requestData, reset and dismissPopup.
 */
class CapitalFlowPanel {
	private View view,rootView;
	private View[] barViews;
	private TextView analysisBarDes,analysisDescription;
	private TransTextView[] ratioViews;
	private PopupWindow popupWindow;
	private RelativeLayout levyVwapLayout,levyDrvDayLayout,levyDay5Layout,capitalBuySellLayout,analysisDescriptionLayout;
	private TransTextView capitalBuyRatio,capitalSellRatio,vwapText,vsDrvDayText,day5NetflowText,capitalAnalysisText;
	private PieChatView pieChart;
	private Fragment parentFragment;
	private ImageView transAnalysisArrow,explainIcon,descriptionIcon;
	/**
	 * Accumulates every "540" snapshot through mergeFrom. reset sets it to null and
	 * collectTurnover rebuilds it, so each reader checks for null first.
	 */
	private MarketSnapshot turnoverData=new MarketSnapshot();
	private double netFlowValue=0.0;
	/**
	 * Set only from a nonzero second summary value. updateUI subtracts it from turnover minus low,
	 * so that figure shows "- -" until the summary has arrived.
	 */
	private Double drvDayValue=null;
	private Long codeTurnover=null,aoiTurnover=null;
	private Drawable vwapBg,drvDayBg,buySellBg,day5Bg,descriptionBg;
	private int[] barColors;
	private LinearLayout progressChartLayout,explainLayout;
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the panel, so updateUI
	 * runs on that thread.
	 */
	private Handler handler=new Handler();
	/**
	 * Selects between the code passed in and QuoteTabFragment.stockCode for every request and item
	 * match.
	 */
	private boolean hasCode=false;
	private String code;
	private int dataColor,dataTextColor,progressDefaultColor;
	private Double netFlowRatio;
	public ImageView analysisGuide;
	private GuideRelativeLayout pieChatLayout;

	public CapitalFlowPanel(View parent, Fragment parentFragment){
		this.view=parent;
		this.parentFragment=parentFragment;
		init(parent);
	}

	/**
	 * Marks the panel as bound to a fixed code; the other constructor leaves hasCode false and
	 * follows QuoteTabFragment.stockCode.
	 */
	public CapitalFlowPanel(String code,View parent, Fragment parentFragment){
		this.code=code;
		this.hasCode=true;
		this.view=parent;
		this.parentFragment=parentFragment;
		init(parent);
	}

	private void init(View view) {
		// getColor indices follow the order of this attribute array, so adding an attribute means
		// shifting the indices below.
		TypedArray ta = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{
				AttrRes.com_talrotia_quote_data_text,
				AttrRes.com_talrotia_quote_data,
				AttrRes.com_talrotia_quote_analysis_progress_default_color,
		});
		dataTextColor = ta.getColor(0, Color.BLACK);
		dataColor = ta.getColor(1, Color.BLACK);
		progressDefaultColor = ta.getColor(2, Color.BLACK);
		ta.recycle();
		rootView=view.findViewById(ViewIds.trans_analyis_ll);
		initViews();
		initBars();
	}

	private void initViews() {
		TypedArray ta = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{
				AttrRes.com_talrotia_quote_vwap_bg,
				AttrRes.com_talrotia_quote_analysis_des_bg
		});
		int bgColor = ta.getColor(0, Color.WHITE);
		descriptionBg = ta.getDrawable(1);
		ta.recycle();
		// The four boxes share one fill colour and differ only in which slot of the array holds
		// 10, so each box gets its own corner shape.
		vwapBg = QuoteHelper.makeCornerDrawable(bgColor, new int[]{10, 0, 0, 0}, true,1);
		drvDayBg = QuoteHelper.makeCornerDrawable(bgColor, new int[]{0, 0, 0, 10}, true,1);
		buySellBg = QuoteHelper.makeCornerDrawable(bgColor, new int[]{0, 10, 0, 0}, true,1);
		day5Bg = QuoteHelper.makeCornerDrawable(bgColor, new int[]{0, 0, 10, 0}, true,1);

		TransTextView capitalAbsorbText1 = ((TransTextView) rootView.findViewById(ViewIds.capital_title_1));
		TransTextView capitalAbsorbText2 = ((TransTextView) rootView.findViewById(ViewIds.capital_title_2));
		// When checkLan(ENG) is false the first title is hidden and the second widens to weight 1.75
		// to take its place.
		if (!SettingHelper.checkLan(SettingHelper.ENG)){
			capitalAbsorbText1.setVisibility(View.GONE);
			LinearLayout.LayoutParams llp=(LinearLayout.LayoutParams)capitalAbsorbText2.getLayoutParams();
			llp.weight=1.75f;
			capitalAbsorbText2.alignRightVCenter();
		}

		capitalAnalysisText=((TransTextView) rootView.findViewById(ViewIds.capital_analysis));
		// Appends " #" to the title only when appsFlyerEnabled is false.
		capitalAnalysisText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_quote_capital_analysis) + (AppJumpUtil.appsFlyerEnabled ? "" : " #"));
		transAnalysisArrow=(ImageView) rootView.findViewById(ViewIds.trans_analyis_arrow);
		AppJumpUtil.setViewSize(transAnalysisArrow,ViewGroup.LayoutParams.WRAP_CONTENT,18);

		explainIcon=(ImageView) rootView.findViewById(ViewIds.explain);
		AppJumpUtil.setViewSize(explainIcon, ViewGroup.LayoutParams.WRAP_CONTENT,18);

		explainLayout=(LinearLayout)rootView.findViewById(ViewIds.explain_layout);
		explainLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Keeps the returned window so dismissPopup can close it later.
				popupWindow = QuoteHelper.toggleLevyPopup(view, popupWindow);
			}
		});
		pieChart = (PieChatView) rootView.findViewById(ViewIds.pieChart);
		pieChart.setShowTurnoverPercent(false);
		pieChart.setTextSize(14);
		pieChart.setCenterText2("- -");
		pieChart.setCenterText(AppJumpUtil.getResString(StringRes2.com_talrotia_quote_trans_capflow));
		pieChart.setDefaultCenterText2("- -");
		pieChart.setCenterTextColor2(dataColor);
		pieChart.setCenterTextColor(dataColor);
		// Width is half of screen width minus 20, height is half of screen width; a 1080 screen
		// gives 530 by 540. reset applies the same size.
		AppJumpUtil.setViewSize(pieChart, (AuxiliaryUtil.getScreenWidth() - 20) / 2, AuxiliaryUtil.getScreenWidth() / 2);
		rootView.setOnClickListener(clickListener);
		levyVwapLayout = ((RelativeLayout) rootView.findViewById(ViewIds.levy_vwap_ll));
		AppJumpUtil.setBackgroundSafe(levyVwapLayout,vwapBg);
		levyDrvDayLayout =(RelativeLayout) rootView.findViewById(ViewIds.levy_drv_day_ll);
		AppJumpUtil.setBackgroundSafe(levyDrvDayLayout,drvDayBg);
		levyDay5Layout = (RelativeLayout)rootView.findViewById(ViewIds.levy_day5_ll);
		AppJumpUtil.setBackgroundSafe(levyDay5Layout,day5Bg);
		capitalBuySellLayout = (RelativeLayout)rootView.findViewById(ViewIds.capital_buy_sell_ll);
		AppJumpUtil.setBackgroundSafe(capitalBuySellLayout,buySellBg);
		capitalBuyRatio = ((TransTextView) rootView.findViewById(ViewIds.capital_buy_ratio));
		capitalSellRatio = (TransTextView) rootView.findViewById(ViewIds.capital_sell_ratio);
		vwapText = ((TransTextView) rootView.findViewById(ViewIds.vwap));
		vsDrvDayText =(TransTextView) rootView.findViewById(ViewIds.vs_drv_day);
		day5NetflowText =(TransTextView) rootView.findViewById(ViewIds.day5_netflow);

		ratioViews=new TransTextView[]{capitalBuyRatio,capitalSellRatio};

		analysisDescriptionLayout=(RelativeLayout)rootView.findViewById(ViewIds.analysis_description_layout);
		descriptionIcon=(ImageView)rootView.findViewById(ViewIds.analysis_description_iv);
		analysisDescription=(TextView) rootView.findViewById(ViewIds.analysis_description);
		AppJumpUtil.setBackgroundSafe(analysisDescriptionLayout,descriptionBg);

		AppJumpUtil.setScaledTextSize(analysisDescription,14);
		analysisGuide=(ImageView)rootView.findViewById(ViewIds.analysis_guide);

		pieChatLayout=(GuideRelativeLayout)rootView.findViewById(ViewIds.pie_chat_layout);
		// Touches on the pie area are intercepted while the guide image is visible; the first
		// intercepted touch records guide 30 as seen and hides the image.
		pieChatLayout.setCallBack(new GuideRelativeLayout.TouchCallback() {
			@Override
			public boolean shouldIntercept() {
				return analysisGuide != null && analysisGuide.getVisibility() == View.VISIBLE;
			}
			@Override
			public void onIntercepted() {
				if (analysisGuide != null && analysisGuide.getVisibility() == View.VISIBLE) {
					GuideManager.markGuideSeen(30);
					analysisGuide.setVisibility(View.GONE);
				}
			}
		});
	}

	private void initBars(){
		progressChartLayout=(LinearLayout) rootView.findViewById(ViewIds.progress_chart_layout);
		analysisBarDes=(TextView) rootView.findViewById(ViewIds.analysis_bar_des);
		// Both text size and weight switch on the ENG check: 12 and 1.8 when it holds, 14 and 1.4
		// otherwise.
		AppJumpUtil.setScaledTextSize(analysisBarDes,SettingHelper.checkLan(SettingHelper.ENG)?12:14);
		LinearLayout.LayoutParams llp=(LinearLayout.LayoutParams)analysisBarDes.getLayoutParams();
		llp.weight=SettingHelper.checkLan(SettingHelper.ENG)?1.8f:1.4f;
		analysisBarDes.setLayoutParams(llp);

		barViews = new View[]{
				rootView.findViewById(ViewIds.analysis_bar_color_1),
				rootView.findViewById(ViewIds.analysis_bar_color_2),
				rootView.findViewById(ViewIds.analysis_bar_color_3),
				rootView.findViewById(ViewIds.analysis_bar_color_4),
				rootView.findViewById(ViewIds.analysis_bar_color_5)
		};
		barColors=QuoteHelper.getPieColors10();
		// Only the two end bars, indices 0 and 4, get shaped drawables; the three inner bars get a
		// plain colour. All start in progressDefaultColor until updateVolumeBar recolours them.
		for (int i = 0; i < barViews.length; i++) {
			if (i == 0 || i == 4){
				int[] color = i == 0?new int[]{10, 0, 0, 10} : new int[]{0, 10, 10, 0};
				barViews[i].setBackground(QuoteHelper.makeCornerDrawable(progressDefaultColor,color,true,1));
			}else
				barViews[i].setBackgroundColor(progressDefaultColor);
		}
	}

	private View.OnClickListener clickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both branches log the click. The first opens sub tab 2 in a QuoteContainerFragment,
			// passing 2 when the code is a favourite and 0 otherwise. The second selects tab type
			// 2 in a QuoteTabFragment. Nothing happens if the grandparent fragment is of the other
			// type.
			if (RevampUtils.swipeBackEnabled) {
				AppJumpUtil.logEvent("Quote", RevampUtils.versionTag + "Quote_Quote_ClickCapFlow");
				if (parentFragment != null && parentFragment.getParentFragment() instanceof QuoteContainerFragment) {
					QuoteContainerFragment container=(QuoteContainerFragment) parentFragment.getParentFragment();
					Objects.requireNonNull(container).openSubTab(2,MarketDataCache.isFavourite(code)? 2:0);
				}
			} else {
				AppJumpUtil.logEvent("Quote", "Quote_Quote_ClickCapFlow");
				if (parentFragment != null && parentFragment.getParentFragment() instanceof QuoteTabFragment) {
					QuoteTabFragment parent =(QuoteTabFragment)parentFragment.getParentFragment();
					Objects.requireNonNull(parent).selectTabForType(2,0);
				}
			}
		}
	};

	private void requestSummary() {
		DateFormat df = new SimpleDateFormat("yyyyMMdd");
		DateFormat sdf = StringUtil.getSimpleDateFormat("yyyy-MM-dd");
		Vector<String> quoteVector = MarketDataCache.getQuoteVector();
		// Index 4 of the quote vector holds the date, so fewer than five entries means no summary
		// request.
		if (quoteVector != null && quoteVector.size() >= 5) {
			try {
				Date date = df.parse(quoteVector.get(4));
				String nowDate = sdf.format(date);
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				// Calendar.add clamps the day, so day 31 becomes the last day of a shorter
				// previous month.
				cal.add(Calendar.MONTH, -1);
				String fromDate = sdf.format(cal.getTime());
				// Both dates are reformatted from yyyyMMdd to yyyy-MM-dd before going into the
				// query.
				String query = "&from_date=" + fromDate + "&date=" + nowDate + "&dataType=sec" + AppJumpUtil.getAuthQuery();
				RequestCommand.requestWithData((Response.Listener<List<String>>) response -> updateSummary(response), null,
						AppJumpUtil.getResString(StringRes2.com_talrotia_market_full_turnover_summary_servlet_url) + (hasCode?code:QuoteTabFragment.stockCode), query);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Orders CSV rows by their second field with the largest first. The two long values are
	 * compared directly, so any gap between them keeps its sign.
	 */
	private static int compareTurnover(String o1, String o2) {
		int reverse = 0;
		try {
			String[] specs1 = StringUtil.splitCsv(o1);
			String[] specs2 = StringUtil.splitCsv(o2);
			if (specs1.length > 1 && specs2.length > 1) {
				long t1 = StringUtil.parseLongSafe(specs1[1]);
				long t2 = StringUtil.parseLongSafe(specs2[1]);
				reverse = Long.compare(t2, t1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reverse;
	}

	private void updateSummary(List strings) {
		if (strings == null || strings.size() <= 0) return;
		// Sorts the response list in place, largest second field first, before calcCapitalFlow
		// reads it. Rows with fewer than two fields compare as equal.
		Collections.sort(strings, (o1, o2) -> compareTurnover((String)o1, (String)o2));
		Double[] value = QuoteHelper.calcCapitalFlow(strings);
		// Only a two-element result is used: slot 0 feeds the day-5 net flow, slot 1 feeds
		// drvDayValue. A null or zero slot shows "- -" in dataColor.
		if(value!=null&&value.length==2){
			Double netFlow;
			if (value[0]!=null&&value[0]!=0.0) {
				// Stores the value in netFlowValue while formatting it, and colours it by sign.
				day5NetflowText.setText(StringUtil.formatByLanguage((netFlowValue = value[0]), 2, true));
				day5NetflowText.setTextColor(QuoteHelper.getPriceColorByValue(netFlowValue));
			}
			else{
				day5NetflowText.setText("- -");
				day5NetflowText.setTextColor(dataColor);
			}
			if (value[1]!= null&&value[1]!=0.0) {
				drvDayValue = value[1];
				// Requires a selected entry in the merged snapshot whose turnover plus low is
				// positive. It then shows turnover minus low minus drvDayValue; with turnover 500,
				// low 200 and drvDayValue 100 the result is 200.
				if(turnoverData!=null&&  turnoverData.getSelected() !=null&& turnoverData.getSelected().getTurnover() +  turnoverData.getSelected().getLow() >0.0){
					netFlow =  turnoverData.getSelected().getTurnover() -  turnoverData.getSelected().getLow() -drvDayValue;
					vsDrvDayText.setText(StringUtil.formatByLanguage(netFlow, 2, true));
					vsDrvDayText.setTextColor(QuoteHelper.getPriceColorByValue(netFlow));
				}else{
					vsDrvDayText.setText("- -");
					vsDrvDayText.setTextColor(dataColor);
				}
			}else {
				vsDrvDayText.setText("- -");
				vsDrvDayText.setTextColor(dataColor);
			}

		}
	}

	/**
	 * Converts the value to Long or null before storing it. updateUI later parses it again with
	 * parseLongSafe.
	 */
	private void copyAoiTurnover(Map Map, Map<String, Object> result) {
		if (Map.containsKey("37"))
			result.put("aoiturnover", StringUtil.toLongOrNull(Map.get("37")));
	}

	private void updateVisibility(){
		// The volume bar waits until updateRatioText has written the buy ratio. Because reset
		// blanks that text, the bar stays as it is until a new "540" snapshot arrives.
		if(capitalBuyRatio==null||TextUtils.isEmpty(capitalBuyRatio.getText())){
			return;
		}
		QuoteHelper.updateVolumeBar(analysisDescriptionLayout,descriptionIcon,analysisDescription,progressChartLayout,analysisBarDes,barViews,barColors,progressDefaultColor,codeTurnover,aoiTurnover,netFlowRatio);
	}

	public void reset(){
		try {
			for(TransTextView textView : new TransTextView[]{capitalSellRatio,capitalBuyRatio}){
				if(textView!=null) textView.setText("");
			}
			for(TransTextView textView:new TransTextView[]{vwapText,day5NetflowText, vsDrvDayText}){
				if(textView!=null) {
					textView.setText("- -");
					textView.setTextColor(dataColor);
				}
			}
			// collectTurnover builds a fresh snapshot on the next quote, so no merge carries over
			// from the previous code.
			turnoverData=null;
			pieChart.resetCenterText();
			AppJumpUtil.setViewSize(pieChart, (AuxiliaryUtil.getScreenWidth() - 20) / 2, AuxiliaryUtil.getScreenWidth() / 2);
			pieChart.setCenterText(AppJumpUtil.getResString(StringRes2.com_talrotia_quote_trans_capflow));
			pieChart.setCenterText2("- -");
			pieChart.setCenterTextColor(dataColor);
			pieChart.setCenterTextColor2(dataColor);
			pieChart.invalidate();
			netFlowValue=0;
			drvDayValue=null;
			// Clearing these keeps updateVisibility and updateUI from combining old values with
			// new ones.
			codeTurnover=aoiTurnover=null;
			netFlowRatio=null;
			analysisDescription.setText("");
			analysisDescriptionLayout.setVisibility(View.GONE);
			descriptionIcon.setVisibility(View.GONE);
			analysisDescription.setVisibility(View.GONE);
			progressChartLayout.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void requestData(){
		requestSummary();
		// The summary request is always sent. The live quote subscription is only made when
		// appsFlyerEnabled is false.
		if(!AppJumpUtil.appsFlyerEnabled){
			RequestCommand.requestQuoteCallback(new RefreshContentFragment.QuoteDataCallBack() {
				@Override
				public void onQuoteStart() {

				}

				@Override
				public void onCodesReceived(String[] codesArray) {

				}

				@Override
				public void onQuoteReceived(QuoteBatch qg) {
					if (qg.getCount() > 0) {
						List<QuoteItem> list = qg.getItems();
						final HashMap<String, Object> result = new HashMap<String, Object>();
						for (QuoteItem qi : list) {
							String code = qi.getCode();
							if (!TextUtils.isEmpty(code)) {
								Map qiMap = qi.getFieldMap();
								// This is not else-if: when the selected code is itself HSIS.AOI,
								// both copies run for the same item. The local code shadows the
								// field, hence CapitalFlowPanel.this.code.
								if(code.equals("HSIS.AOI"))
									copyAoiTurnover(qiMap,result);
								if (code.equals(hasCode? CapitalFlowPanel.this.code:QuoteTabFragment.stockCode)) {
									collectTurnover(qiMap, result);
								}
							}
						}
						// An empty result posts nothing, so the UI keeps its previous values.
						if (result.size() > 0) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									updateUI(result);
								}
							});
						}
					}
				}
			},AppJumpUtil.getResString(StringRes2.com_talrotia_quote_capital_flow_today, RequestCommand.contentDlKey),
					(hasCode?code:QuoteTabFragment.stockCode)+",HSIS.AOI" ,null);
		}
	}

	public void dismissPopup(){
		// Safe to call before any popup was created.
		if(popupWindow!=null&&popupWindow.isShowing()){
			popupWindow.dismiss();
		}
	}

	public void collectTurnover(Map qiMap, Map result) {
		try {
			// Stores the raw value; updateUI parses it to a long.
			if (qiMap.containsKey("37"))
				result.put("codeturnover", qiMap.get("37"));
			if (qiMap.containsKey("540")&&qiMap.get("540")!=null&&qiMap.get("540") instanceof MarketSnapshot) {
				MarketSnapshot msnapshot =(MarketSnapshot) qiMap.get("540");
				if (this.turnoverData == null) {
					this.turnoverData = new MarketSnapshot();
				}
				// The merged turnoverData feeds the pie chart and the ratios. The raw snapshot
				// stored under "540" feeds only the turnover-minus-low figure.
				this.turnoverData.mergeFrom(msnapshot);
				result.put("540", msnapshot);
			}
			if (qiMap.containsKey("284"))
				result.put("284", qiMap.get("284"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateUI(HashMap<String, Object> result) {
		try {
			// Each key is handled independently, so a partial result updates only its own fields.
			if (result.containsKey("540")) {
				Double netFlow=null;
				MarketSnapshot msnapshot=null;
				if(result.get("540")!=null&&result.get("540") instanceof MarketSnapshot)
					msnapshot= (MarketSnapshot) result.get("540");
				if(msnapshot!=null&& msnapshot.getSelected() !=null)
					netFlow =  msnapshot.getSelected().getTurnover() -  msnapshot.getSelected().getLow();
				// With turnover minus low at 300 and drvDayValue at 100, the text shows 200,
				// coloured as positive.
				if (netFlow!=null&&drvDayValue != null){
					double diff = netFlow -drvDayValue;
					vsDrvDayText.setText(StringUtil.formatByLanguage(diff, 2, true));
					vsDrvDayText.setTextColor(QuoteHelper.getPriceColorByValue(diff));
				}else{
					vsDrvDayText.setText("- -");
					vsDrvDayText.setTextColor(dataColor);
				}
				// Skipped when no snapshot has been merged since reset, so the pie chart and
				// ratios keep their reset state.
				if (turnoverData != null) {
					QuoteHelper.setupSizePie(pieChart,turnoverData,netFlow);
					netFlowRatio=QuoteHelper.updateRatioText(ratioViews,turnoverData);
				}
				// When appsFlyerEnabled is set, updateVisibility runs after each key. Otherwise it
				// runs once at the end.
				if (AppJumpUtil.appsFlyerEnabled) updateVisibility();
			}

			if (result.containsKey("284"))
				vwapText.setText(StringUtil.valueOrDash(StringUtil.formatFixed(result.get("284"), 3)));

			if (result.containsKey("codeturnover")) {
				codeTurnover = StringUtil.parseLongSafe(QuoteHelper.getMapValue(result, "codeturnover"));
				if (AppJumpUtil.appsFlyerEnabled) updateVisibility();
			}

			if (result.containsKey("aoiturnover")) {
				aoiTurnover = StringUtil.parseLongSafe(QuoteHelper.getMapValue(result, "aoiturnover"));
				if (AppJumpUtil.appsFlyerEnabled) updateVisibility();
			}
			if(!AppJumpUtil.appsFlyerEnabled) updateVisibility();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
