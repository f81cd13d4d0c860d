/*
 * Shows a sortable list of warrants or CBBCs tied to one underlying code, with a header row for
 * that underlying's own quote and four filter tabs above the list. onCreate reads the launch
 * arguments, onCreateView builds the views, and readBundleData restores sort, filter and tab state
 * saved under the current mode in a static map. sendRequest asks for the underlying quote and the
 * sorted code list, either through the push channel (when usePullRefresh is on) or through
 * one-shot callbacks. Code lists come back through _refreshUI, and field values come back through
 * onQuoteUpdate or QuoteCallback/handleQuoteStruct, which fill a map that handleUI applies. The
 * filter popup's callback rewrites filterExpression and requestType, then re-requests; onPause and
 * hiding the fragment save the state again.
 */
package app.warrant.cbbc;

import com.talrotia.library.android.util.QuoteHelper;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.mq.SearchKeypadDialog;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.LiveDataBus;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TitleArrowTextView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.LogUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.MyOrientationEventListener;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.PullRefreshListFragment;
import com.talrotia.library.mq.basefragments.SortableListFragment;
import com.talrotia.library.mq.market.warrant.LandActvity;
import com.talrotia.library.market.quote.QuoteContainerFragment;
import com.talrotia.library.market.quote.RevampUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapters.PortfolioCbbcAdapter;
import app.marketdata.MarketDataCache;
import app.market.MarketFragment;
import app.market.MarketMainFragment;
import quote.QuoteBatch;
import quote.QuoteItem;
import app.res.AttrRes;
import app.res.ColorRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;
import app.market.StockDataFiller;

/**
 * Sort state such as currentField, previousField, currentOrder, currentIds, previousIds,
 * viewIdsByField, sortViewIds and sortFieldCodes is not declared in this class; it is shared with
 * SortableListFragment, and the methods here read and overwrite it directly.
 */
public class WarrantCbbcFragment2 extends SortableListFragment{
	//region Fields
	private static String[] listFieldIds;
	private static String[] underlyFieldIds;
	/**
	 * Filled from the static arrays by loadFieldConfig. onCodesAdded and onCodesDropped pass it
	 * when rows scroll into or out of view.
	 */
	private List fieldIds = new ArrayList();
	private List underlyFieldIdList = new ArrayList();
	/**
	 * Column field codes shown on tabs 0, 2 and the rest. initViews replaces these empty lists,
	 * and isCodeInTab checks them to decide whether the current sort field survives a tab switch.
	 */
	private List warrantTabCodes = new ArrayList();
	private List cbbcTabCodes = new ArrayList();
	private List moreTabCodes = new ArrayList();
	private ImageView refreshIcon;
	private LayoutInflater inflater;
	/**
	 * Keyed by mode and holding FilterState values. Because it is static, the state outlives each
	 * fragment instance until clearSavedBundle removes the entry.
	 */
	private static Map savedBundles = new HashMap();
	private LinearLayout underlyContainer;
	private int unselectedColor;
	private int selectedColor3;
	private Drawable unselectedDownIcon;
	private Drawable selectedUpIcon;
	private Drawable selectedDownIcon;
	private Drawable unselectedUpIcon;
	private TextView nameView;
	private TransTextView codeView;
	private TransTextView nominalView;
	private TransTextView changeView;
	private TransTextView changePreView;
	private ImageView arrowIcon;
	private View rootView;
	private View noDataView;
	private View filterHeaderView;
	private TextView[] filterViews;
	/**
	 * Passed to QuoteHelper.pickMarketCode when the list callback builds the time tip.
	 */
	private String market = "HK";
	private View divider;
	private String cbbcListUrl;
	private String warrantListUrl;
	private String minPrice;
	private String maxPrice;
	private String underlyUrl;
	private String underlyName;
	private String closePrice;
	private String defaultCode;
	private WarrantFilterPopup filterPopup;
	private ViewGroup timeLayout;
	private TransTextView timeView;
	private View underlyLayout;
	private boolean paused = false;
	private String sortUrl;
	/**
	 * "4" requests the tab-0 style list, and "5" is used when the filter callback reports tab 2 or
	 * when a price range is given in the arguments; onCodesAdded also picks warrantListUrl only
	 * for "4".
	 */
	private String requestType = "4";
	/**
	 * Sent with every list request. It is replaced by the filter popup's result, or built from
	 * min/max in onCreate.
	 */
	private String filterExpression = "(16=CALL|16=PUT)";
	private String underlyCode = "HSIS.HSI";
	/**
	 * Tab index shared with the filter popup: 0 and 2 have their own header groups, and any other
	 * value shows group D.
	 */
	private int currentTab = 0;
	private boolean isBull = false;
	/**
	 * One flag per filter view, in filterViews order, telling whether that filter is active;
	 * restoreFilterStates copies them into view tags.
	 */
	private boolean[] filterStates;
	private int orientation;
	/**
	 * Selects the layout variant and is the key into savedBundles. It stays 2 when the fragment
	 * has no arguments, and becomes -1 when the arguments lack "saveCase".
	 */
	private Integer mode = 2;
	private boolean showUnderly = true;
	/**
	 * Every list request asks for this many rows starting at offset 0, so the whole result arrives
	 * in one page.
	 */
	private int pageSize3 = 10000;
	private boolean isPortrait = true;
	/**
	 * Static, and only ever set to true here, so within a process the rotate hint plays once under
	 * a QuoteContainerFragment parent (first flag) and once under any other parent (second flag).
	 */
	private static boolean restoredPortrait = false;
	private static boolean restoredLandscape = false;
	/**
	 * Index of the filter tab whose popup is open; -1 when none is open. updateFilterColors uses
	 * it to show the up icon.
	 */
	private int selectedFilter = -1;
	/**
	 * The header24 view. Its sortFieldCodes entry (index 24) is "22", which is why tab 2 disables
	 * it and why isCodeInTab rejects "22" on that tab.
	 */
	private TitleArrowTextView sortHeader;
	/**
	 * Groups toggled by showTab. A is header7/header14 (fields 20 and 79), B is header8/9/10/15
	 * (64, 200, 66, 68), C is header11/12/13/16 (28, 203, 202, 67), and D is header17–21 (495,
	 * 494, 504, 503, 498). These match the per-tab column lists built in initViews.
	 */
	private TitleArrowTextView[] headerGroupA;
	private TitleArrowTextView[] headerGroupB;
	private TitleArrowTextView[] headerGroupC;
	private TitleArrowTextView[] headerGroupD;

	static {
		listFieldIds = new String[]{"1", "2", "3", "4", "9", "10", "11", "12", "223", "286", "422", "217", "41", "42",
				"34", "36", "40", "38", "37", "546", "80", "70", "20", "76", "75", "79", "200", "64", "68", "28", "203",
				"202", "67", "22", "66", "503", "504", "16", "494", "495", "498"};
		underlyFieldIds = new String[]{"4", "3", "2", "34", "40", "36", "49"};
	}

	/**
	 * The search/code branch and the underlying/name branch are separate ifs, so a click on
	 * ViewIds.code runs only the first one; refresh and close form a third, independent chain.
	 */
	private View.OnClickListener toolbarClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == ViewIds.search_ly || v.getId() == ViewIds.code) {
				// In portrait, the keypad opens only in mode 2, matching initUnderlyView, which
				// hides the search icon in other modes. In landscape, modes 0, 1 and 3 hand the
				// current code back to the launching activity instead of searching.
				if (isPortrait) {
					if (mode == 2) {
						showPopupBar(true);
					}
				} else {
					if (mode == 0 || mode == 1 || mode == 3) {
						FragmentActivity activity = AppGlobals.currentActivity;
						// Returns the code as "code" in the result intent; onActivityResult reads
						// that same extra.
						if (activity != null && activity instanceof LandActvity) {
							Intent intent = new Intent();
							intent.putExtra("code", underlyCode);
							activity.setResult(Activity.RESULT_OK, intent);
							activity.finish();
							AppGlobals.isPhone = true;
						}
					} else {
						showPopupBar(true);
					}
				}
			}

			if (v.getId() == ViewIds.underly_ly || v.getId() == ViewIds.name) {
				// Non-numeric underlying codes (the default is "HSIS.HSI") switch the main menu
				// through ModuleManager; numeric ones open a security page through the menu
				// callback.
				if(TextUtils.isEmpty(underlyCode))return;
				if (!StringUtil.isNumeric(underlyCode))
					ModuleManager.changeMainMenuByChild(80, 0);
				else if (AppGlobals.getMenuCallback() != null && !TextUtils.isEmpty(underlyCode)) {
					// When isFlagS is set, the existing page is hidden first and then shown with
					// the second argument false; otherwise it is shown directly with true.
					if (AppGlobals.isFlagS()) {
						AppGlobals.getMenuCallback().hideSecBase(false);
						AppGlobals.getMenuCallback().showSecBase(underlyCode, false);
					} else {
						AppGlobals.getMenuCallback().showSecBase(underlyCode, true);
					}
				}
			}
			// Refresh and close are checked even after an earlier branch has run; they only fire
			// for their own view ids.
			if (v.getId() == ViewIds.refresh)
				refreshData();
			else if (v.getId() == ViewIds.close_icon) {
				// Finishes whichever activity is current and resets AppGlobals.isPhone to true,
				// the same as the landscape hand-back above.
				AppGlobals.currentActivity.finish();
				AppGlobals.isPhone = true;
			}
		}
	};
	private MyOrientationEventListener orientationListener;

	/**
	 * Builds the search keypad once and reuses it, so options such as
	 * setDefaultPageEnabled(isPortrait) keep the values from the first build; later shows only
	 * call refreshSearch. A chosen code goes to changeUnderlyCode, and the dialog's own dismiss
	 * calls back here with false.
	 */
	private void showPopupBar(boolean show) {
		if (show) {
			if (keyboard == null) {
				keyboard = new SearchKeypadDialog.Builder().setCallback(new SearchKeypadDialog.SearchCallback() {
					@Override
					public void onCodeSelected(String code) {
						changeUnderlyCode(code);
					}

					@Override
					public void onDismiss() {
						showPopupBar(false);
					}
				}).setIndexTabEnabled(true).setHkOnly(true).setTabsVisible(false).setShortcutEnabled(false).setDefaultPageEnabled(isPortrait).setShortcutResultsEnabled(false).setHotNewsEnabled(false).build();
			} else {
				keyboard.refreshSearch();
			}
			keyboard.showFromAnchor(this.getView(), 80, 0, 0);
		} else {
			if (keyboard != null) {
				keyboard.dismiss();
			}
		}
	}

	/**
	 * Placeholder text for absent values; fillWarrantFields uses its own local "-" instead.
	 */
	private String emptyValue = "-";
	/**
	 * Receives results from WarrantFilterPopup. Type 2 maps to requestType "5", and every other
	 * type maps to "4".
	 */
	private WarrantFilterPopup.FilterCallback filterListener = new WarrantFilterPopup.FilterCallback() {
		@Override
		public void onFilterResult(String filter, int type) {
			String cbbcType = "4";
			if (type == 2)
				cbbcType = "5";
			boolean clear = false;
			// Switching tab checks whether the current sort column exists on the new tab. Example:
			// sorted by "64" on tab 0, then tab 2 is picked; "64" is not in cbbcTabCodes, so clear
			// becomes true and the sort resets to "38".
			if (currentTab != type) {
				clear = !isCodeInTab(type);
				// The "22" header is disabled by showTab(2), so it is re-enabled only when leaving
				// tab 2.
				if (currentTab == 2 && type != 2)
					setSortHeaderEnabled(true);
				currentTab = type;
				showTab(currentTab);
			}
			// Re-requests only when the filter text, the request type or the sort column actually
			// changes. Re-applying identical settings does nothing.
			if (!(filter.equals(filterExpression)) || !(cbbcType.equals(requestType)) || clear) {
				// Cancels with the old requestType and field before they are overwritten below, so
				// the live subscription that gets removed is the one that was opened.
				cancelQuote(requestType, currentField);
				if (clear) {
					// Evaluated before currentField becomes "38", so it reflects the old sort
					// field. It re-disables the "22" header after the arrow refresh below.
					boolean disable = "22".equals(currentField) && type == 2;
					previousIds = currentIds;
					// "38" is the default sort field given to bindSortViews in initViews; its view
					// ids replace the current arrows, and the old ones are passed as previousIds
					// so updateArrows can clear them.
					if (viewIdsByField.containsKey("38"))
						currentIds = (ArrayList) viewIdsByField.get("38");
					else
						currentIds = new ArrayList();

					currentField = "38";
					previousField = "38";
					updateArrows(currentIds, previousIds);
					updateSortTitle();
					if (disable) setSortHeaderEnabled(false);
				}
				filterExpression = filter;
				requestType = cbbcType;
				requestQuoteList(currentField);
				// When appsFlyerEnabled is off, modes 0 and 1 post defaultCode on the
				// "delay_request_quote_fullad" bus channel; the other modes call MainHelper
				// directly. initPullToRefresh's refresh listener does the same.
				if (!AppGlobals.appsFlyerEnabled) {
					if (mode != 0 && mode != 1) {
						MainHelper.delayRequestFullAd("");
					} else {
						LiveDataBus.getInstance().with("delay_request_quote_fullad").setValue(defaultCode);
					}
				}
			}
		}

		@Override
		public void onTabStates(boolean[] validResults) {
			restoreFilterStates(validResults);
		}

		@Override
		public void onTabChanged(int selectedTab) {
			selectedFilter = selectedTab;
			updateFilterColors();
		}
	};
	/**
	 * The four filter views map to popup indices 0–3 in the same order as filterViews and
	 * filterStates.
	 */
	private View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == ViewIds.type)
				showFilterPopup(0);
			if (v.getId() == ViewIds.issuer)
				showFilterPopup(1);
			if (v.getId() == ViewIds.last_tr_day)
				showFilterPopup(2);
			if (v.getId() == ViewIds.more)
				showFilterPopup(3);
		}
	};
	/**
	 * The list callback shows the delay/time tip; the underlying callback does not. Otherwise both
	 * feed handleQuoteStruct the same way.
	 */
	private RefreshContentFragment.QuoteDataCallBack listQuoteCallback = new QuoteCallback(true);
	private RefreshContentFragment.QuoteDataCallBack underlyQuoteCallback = new QuoteCallback(false);
	//endregion

	//region Data & API
	@Override
	protected void readBundleData() {
		super.readBundleData();
		FilterState bundleData = (FilterState) savedBundles.get(mode);
		if (bundleData != null) {
			currentIds = bundleData.fieldList;
			previousIds = bundleData.typeList;
			currentField = bundleData.sortField;
			currentOrder = bundleData.sortOrder;
			filterExpression = bundleData.filter;
			filterStates = bundleData.filterChanges;
			currentTab = bundleData.curType;
			if ((mode == 0 || mode == 1)) {
				underlyCode = bundleData.category;
			} else {
				underlyCode = AppGlobals.defaultSymbol;
			}
			requestType = bundleData.reqId;
			filterPopup = bundleData.listener;
		}
		LogUtil.e("save", "readBundleData  saveCase :" + mode + "    " + bundleData + "  " + filterPopup);
		// Posted to mHandler so the header, arrows and popup are set up after this call returns
		// rather than inside it.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				updateHeader();
				// Called after any restore, so a reused popup always gets this instance's
				// filterListener and dismiss listener.
				initFilterPopup();
				// The rotate hint plays only in portrait and only once per parent kind, guarded by
				// the static flags.
				if (isPortrait && rootView != null) {
					if (getParentFragment() != null && getParentFragment() instanceof QuoteContainerFragment) {
						if (!restoredPortrait) {
							startRotateHint(rootView);
							restoredPortrait = true;
						}
					} else {
						if (!restoredLandscape) {
							startRotateHint(rootView);
							restoredLandscape = true;
						}
					}
				}
			}
		});
	}

	@Override
	public void sendRequest() {
		// Modes 0 and 1 always reset the underlying to defaultCode before requesting, so a code
		// set by changeUnderlyCode does not persist in those modes.
		if (mode == 1 || mode == 0) underlyCode = defaultCode;
		String currentField = this.currentField;
		// A sort on "70" is sent as "80". requestQuoteList and cancelQuote apply the same mapping,
		// so the request and its cancellation use the same field.
		if ("70".equals(this.currentField))
			currentField = "80";
		if (usePullRefresh) {
			// On a supported device, a non-numeric underlying gets a one-shot quote with a null
			// callback and no push subscription, and the manual refresh controls are shown.
			// Otherwise the underlying is subscribed over TCP, and the controls show only in HAND
			// update mode. removeRequest unsubscribes using the mirror of this condition.
			if (!StringUtil.isNumeric(underlyCode) && (LoginManager.isSupportedDevice())) {
				RequestCommand.requestQuoteCallback(null, AuxiliaryUtil.getString(StringRes2.com_talrotia_quote_underly_url, RequestCommand.contentKey), underlyCode, null);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (refreshIcon != null) refreshIcon.setVisibility(View.VISIBLE);
						if (swipe != null) swipe.setPullable(true);
						BaseFragment currentFragment = AppGlobals.currentFragment;
						if (currentFragment != null && currentFragment instanceof MarketMainFragment)
							currentFragment.refresh.setVisibility(View.VISIBLE);

					}
				});
			} else {
				RequestCommand.sendQuoteTcp(underlyCode, underlyFieldIdList, commandType);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (refreshIcon != null) refreshIcon.setVisibility(SettingHelper.updateType == SettingHelper.HAND ? View.VISIBLE : View.INVISIBLE);
						if (swipe != null) swipe.setPullable(SettingHelper.updateType == SettingHelper.HAND);
						BaseFragment currentFragment = AppGlobals.currentFragment;
						if (currentFragment != null && currentFragment instanceof MarketMainFragment)
							currentFragment.refresh.setVisibility(SettingHelper.updateType != SettingHelper.HAND ? View.GONE : View.VISIBLE);

					}
				});
			}
			// The list request goes through requestData in push mode; the else branch uses
			// requestSortedList with mHandler, whose reply arrives in _refreshUI.
			requestData(requestType, underlyCode, currentField, currentOrder, 0, pageSize3, "", filterExpression, "");
		} else {
			RequestCommand.requestQuoteCallback(underlyQuoteCallback, AuxiliaryUtil.getString(StringRes2.com_talrotia_quote_underly_url, RequestCommand.contentKey), underlyCode, null);
			RequestCommand.requestSortedList(mHandler, sortUrl, requestType, underlyCode, currentField, currentOrder, 0, pageSize3, "", filterExpression);
		}
	}

	//endregion
	//region UI View
	private String separator = LoginState.isStatusThree() ? "&" : ",";

	/**
	 * Must run after rootView and inflater are set in onCreateView. loadFieldConfig runs first so
	 * the field lists and URLs exist before any request. initPullToRefresh runs before the swipe
	 * checks below.
	 */
	private void initViews() {
		RevampUtils.adjustQuoteBottomBlank(rootView, 8);
		if (orientationListener == null)
			orientationListener = new MyOrientationEventListener(AppGlobals.appContext);
		loadFieldConfig();
		// Defaults to 1 when there is no activity, which equals
		// ActivityInfo.SCREEN_ORIENTATION_PORTRAIT. It is later used only to pick 2 or 5 for the
		// adapter's column count.
		orientation = 1;
		if (getActivity() != null)
			orientation = getActivity().getRequestedOrientation();
		TypedArray a = AppGlobals.currentActivity.obtainStyledAttributes(new int[]{
				AttrRes.com_talrotia_warrant_filter_unselected_txt,
				AttrRes.com_talrotia_warrant_filter_selected_txt,
				AttrRes.com_talrotia_warrant_filter_selected_up_icon,
				AttrRes.com_talrotia_warrant_filter_selected_down_icon,
				AttrRes.com_talrotia_warrant_filter_unselected_up_icon,
				AttrRes.com_talrotia_warrant_filter_unselected_down_icon,
				AttrRes.com_talrotia_separator,
				AttrRes.com_talrotia_general_bg});
		unselectedColor = a.getColor(0, Color.WHITE);
		selectedColor3 = a.getColor(1, Color.BLUE);
		selectedUpIcon = a.getDrawable(2);
		selectedDownIcon = a.getDrawable(3);
		unselectedUpIcon = a.getDrawable(4);
		unselectedDownIcon = a.getDrawable(5);
		// Local names reuse the field name; sepThick actually holds the general background colour,
		// used for the divider in portrait modes 0 and 1.
		int separator = a.getColor(6, Color.BLUE);
		int sepThick = a.getColor(7, Color.BLUE);
		a.recycle();
		// setCompoundDrawables draws with the drawable's current bounds, so each icon needs bounds
		// set once here before updateFilterColors and showFilterPopup use it.
		selectedUpIcon.setBounds(0, 0, selectedUpIcon.getMinimumWidth(), selectedUpIcon.getMinimumHeight());
		selectedDownIcon.setBounds(0, 0, selectedDownIcon.getMinimumWidth(), selectedDownIcon.getMinimumHeight());
		unselectedUpIcon.setBounds(0, 0, unselectedUpIcon.getMinimumWidth(), unselectedUpIcon.getMinimumHeight());
		unselectedDownIcon.setBounds(0, 0, unselectedDownIcon.getMinimumWidth(), unselectedDownIcon.getMinimumHeight());
		// ----- underly area -----
		initUnderlyView();
		// ----- filter bar -----
		divider = rootView.findViewById(ViewIds.divider);
		if (isPortrait && (mode == 1 || mode == 0)) {
			divider.setBackgroundColor(sepThick);
		} else
			divider.setBackgroundColor(separator);
		noDataView = rootView.findViewById(ViewIds.nodata);
		this.filterHeaderView = rootView.findViewById(ViewIds.filter_header);
		final TextView type = (TextView) rootView.findViewById(ViewIds.type);
		final TextView issuer = (TextView) rootView.findViewById(ViewIds.issuer);
		final TextView tradeDay = (TextView) rootView.findViewById(ViewIds.last_tr_day);
		final TextView more = (TextView) rootView.findViewById(ViewIds.more);
		// Mode 3 hides the first filter and ViewIds.a, but the view stays in filterViews so the
		// indices still line up with popup types.
		if (mode == 3) {
			type.setVisibility(View.GONE);
			rootView.findViewById(ViewIds.a).setVisibility(View.GONE);
		}
		filterViews = new TextView[]{type, issuer, tradeDay, more};
		for (TextView f : filterViews) {
			AuxiliaryUtil.setTextSize(f, 14.0F);
			f.setOnClickListener(tabClickListener);
		}

		// ----- list -----
		String LF_SYMBOL = SettingHelper.checkLan(SettingHelper.TC) ? "2" : (SettingHelper.checkLan(SettingHelper.SC) ? "3" : "4");
		String[] colWarrB = {"1", LF_SYMBOL, "34", "40", "36", "38", "37", "20", "64", "200", "66", "79", "68", "75", "76", "22", "80", "70"};
		String[] colCbbc = {"1", LF_SYMBOL, "34", "40", "36", "38", "37", "20", "28", "203", "202", "79", "67", "75", "76", "22", "80", "70"};
		String[] colRelWarr = {"1", LF_SYMBOL, "34", "40", "36", "38", "37", "495", "494", "504", "503", "498", "75", "76", "22", "80", "70"};
		warrantTabCodes = Arrays.asList(colWarrB);
		cbbcTabCodes = Arrays.asList(colCbbc);
		moreTabCodes = Arrays.asList(colRelWarr);
		// Parallel to sortViewIds: entry i is the field sorted by the view at index i. Both have
		// 27 entries; header1 is 0, list_name is 1 and headerN is N, so header24 sorts "22" and
		// header4 sorts "36".
		sortFieldCodes = new String[]{"1", LF_SYMBOL, "34", "40", "36", "38", "37", "20", "64", "200", "66", "28",
				"203", "202", "79", "68", "67", "495", "494", "504", "503", "498", "75", "76", "22", "80", "70"};
		sortViewIds = new int[]{ViewIds.header1, ViewIds.list_name, ViewIds.header2, ViewIds.header3, ViewIds.header4, ViewIds.header5, ViewIds.header6, ViewIds.header7, ViewIds.header8,
				ViewIds.header9, ViewIds.header10, ViewIds.header11, ViewIds.header12, ViewIds.header13, ViewIds.header14, ViewIds.header15, ViewIds.header16,
				ViewIds.header17, ViewIds.header18, ViewIds.header19, ViewIds.header20, ViewIds.header21, ViewIds.header22, ViewIds.header23, ViewIds.header24, ViewIds.header25, ViewIds.header26};
		sortHeader = (TitleArrowTextView) rootView.findViewById(ViewIds.header24);

		String[] columnTitles = new String[]{AuxiliaryUtil.getString(StringRes2.com_talrotia_list_code), AuxiliaryUtil.getString(StringRes2.com_talrotia_list_name), AuxiliaryUtil.getString(StringRes2.com_talrotia_list_nominal),
				AuxiliaryUtil.getString(StringRes2.com_talrotia_list_change), AuxiliaryUtil.getString(StringRes2.com_talrotia_list_changePer), AuxiliaryUtil.getString(StringRes2.com_talrotia_warrant_field_vol),
				AuxiliaryUtil.getString(StringRes2.com_talrotia_warrant_field_turnover), AuxiliaryUtil.getString(StringRes2.com_talrotia_warrant_field_exprice),
				AuxiliaryUtil.getString(StringRes2.com_talrotia_fid_exercseprice), AuxiliaryUtil.getString(StringRes2.com_talrotia_warrant_field_money),
				AuxiliaryUtil.getString(StringRes2.com_talrotia_fid_delta),
				AuxiliaryUtil.getString(StringRes2.com_talrotia_warrant_field_callprice), AuxiliaryUtil.getString(StringRes2.com_talrotia_warrant_field_chg_to_cp),
				AuxiliaryUtil.getString(StringRes2.com_talrotia_warrant_field_chg_to_cp_per),
				AuxiliaryUtil.getString(StringRes2.com_talrotia_warrant_field_prem), AuxiliaryUtil.getString(StringRes2.com_talrotia_warrant_field_egr),
				AuxiliaryUtil.getString(StringRes2.com_talrotia_warrant_cbbc_g_ratio), AuxiliaryUtil.getString(StringRes2.com_talrotia_fid_upstrike), AuxiliaryUtil.getString(StringRes2.com_talrotia_fid_lostrike),
				AuxiliaryUtil.getString(StringRes2.com_talrotia_fid_inoutstrike),
				AuxiliaryUtil.getString(StringRes2.com_talrotia_warrant_field_to_strike), AuxiliaryUtil.getString(StringRes2.com_talrotia_fid_potentialreturn),
				AuxiliaryUtil.getString(StringRes2.com_talrotia_warrant_field_oty), AuxiliaryUtil.getString(StringRes2.com_talrotia_warrant_field_oty_per),
				AuxiliaryUtil.getString(StringRes2.com_talrotia_fid_entitle), AuxiliaryUtil.getString(StringRes2.com_talrotia_fid_tr_days1),
				AuxiliaryUtil.getString(StringRes2.com_talrotia_fid_last_tr1)};
		headerGroupA = new TitleArrowTextView[]{(TitleArrowTextView) rootView.findViewById(ViewIds.header7), (TitleArrowTextView) rootView.findViewById(ViewIds.header14)};
		headerGroupB = new TitleArrowTextView[]{(TitleArrowTextView) rootView.findViewById(ViewIds.header8), (TitleArrowTextView) rootView.findViewById(ViewIds.header9),
				(TitleArrowTextView) rootView.findViewById(ViewIds.header10), (TitleArrowTextView) rootView.findViewById(ViewIds.header15)};
		headerGroupC = new TitleArrowTextView[]{(TitleArrowTextView) rootView.findViewById(ViewIds.header11), (TitleArrowTextView) rootView.findViewById(ViewIds.header12),
				(TitleArrowTextView) rootView.findViewById(ViewIds.header13), (TitleArrowTextView) rootView.findViewById(ViewIds.header16)};
		TitleArrowTextView h17 = (TitleArrowTextView) rootView.findViewById(ViewIds.header17);
		TitleArrowTextView h18 = (TitleArrowTextView) rootView.findViewById(ViewIds.header18);
		TitleArrowTextView h19 = (TitleArrowTextView) rootView.findViewById(ViewIds.header19);
		TitleArrowTextView h20 = (TitleArrowTextView) rootView.findViewById(ViewIds.header20);
		TitleArrowTextView h21 = (TitleArrowTextView) rootView.findViewById(ViewIds.header21);
		headerGroupD = new TitleArrowTextView[]{h17, h18, h19, h20, h21};
		// Starts at 1, so header1 (the code column) keeps its layout text, and columnTitles[0] is
		// never applied.
		for (int i = 1; i < 27; i++) {
			TitleArrowTextView textView = (TitleArrowTextView) rootView.findViewById(sortViewIds[i]);
			textView.setText(columnTitles[i]);
		}


		initPullToRefresh(rootView);
		listView = (MyListViewItemNoMove) rootView.findViewById(ViewIds.list);
		// The adapter reads from resultMap, which _refreshUI resets for each new code list.
		dataHandler = new PortfolioCbbcAdapter(resultMap);
		listView.setAdapter(dataHandler);
		if (swipe.getPullable())
			setSwipeLayout(swipe);
		listView.setOnScrollListener(this);
		View listHeader = rootView.findViewById(ViewIds.header);
		// "38" is the initial sort field, and also the one the filter callback falls back to.
		bindSortViews(listHeader, "38");
		AppGlobals.setViewSize(listHeader, 0, 30);
		PortfolioCbbcAdapter adapter = (PortfolioCbbcAdapter) dataHandler;
		adapter.setDisplayMode(mode);
		adapter.setColumnCount(orientation == 1 ? 2 : 5);
		adapter.bindHeader(listHeader);
		timeLayout = (ViewGroup) rootView.findViewById(ViewIds.time_ll);
		timeView = (TransTextView) timeLayout.findViewById(ViewIds.time);
	}

	/**
	 * Tab 0 shows groups A+B, tab 2 shows A+C, and every other tab shows D. This matches colWarrB,
	 * colCbbc and colRelWarr. The adapter is told the tab so row cells follow the headers.
	 */
	private void showTab(int tab) {
		if (tab == 0) {
			PortfolioCbbcAdapter.setViewsVisibility(headerGroupA, View.VISIBLE);
			PortfolioCbbcAdapter.setViewsVisibility(headerGroupB, View.VISIBLE);
			PortfolioCbbcAdapter.setViewsVisibility(headerGroupC, View.GONE);
			PortfolioCbbcAdapter.setViewsVisibility(headerGroupD, View.GONE);
		} else if (tab == 2) {
			PortfolioCbbcAdapter.setViewsVisibility(headerGroupA, View.VISIBLE);
			PortfolioCbbcAdapter.setViewsVisibility(headerGroupB, View.GONE);
			PortfolioCbbcAdapter.setViewsVisibility(headerGroupC, View.VISIBLE);
			PortfolioCbbcAdapter.setViewsVisibility(headerGroupD, View.GONE);
			setSortHeaderEnabled(false);
		} else {
			PortfolioCbbcAdapter.setViewsVisibility(headerGroupA, View.GONE);
			PortfolioCbbcAdapter.setViewsVisibility(headerGroupB, View.GONE);
			PortfolioCbbcAdapter.setViewsVisibility(headerGroupC, View.GONE);
			PortfolioCbbcAdapter.setViewsVisibility(headerGroupD, View.VISIBLE);
		}
		if (dataHandler != null)
			((PortfolioCbbcAdapter) dataHandler).setTabType(tab);
	}

	// Re-applies sort arrows, tab columns and filter marks from the current (possibly restored) state.
	private void updateHeader() {
		// Index 4 is header4 / field "36". If that is the sort field, its view id is forced into
		// currentIds and out of previousIds, and the view is remapped to "36" before all arrows
		// are reset and redrawn.
		int viewId = sortViewIds[4];
		Integer key = viewId;
		currentIds = (ArrayList) viewIdsByField.get(currentField);
		if (currentField.equals(sortFieldCodes[4]) && !currentIds.contains(key)) {
			currentIds.add(key);
			ArrayList previous = previousIds;
			if (previous != null && previous.contains(key))
				previousIds.remove(key);
		}
		fieldByViewId.put(viewId, sortFieldCodes[4]);
		for (int id : sortViewIds) {
			TitleArrowTextView tv = (TitleArrowTextView) viewsById.get(id);
			if (tv != null) {
				tv.setArrow(normalArrow, "right");
				tv.setTextColor(normalColor);
			}
		}
		updateArrows(currentIds, previousIds);
		updateSortTitle();
		showTab(currentTab);
		restoreFilterStates(filterStates);
		LogUtil.i("save", "reset: " + (filterStates == null ? null : filterStates[0] + "  " + filterStates[1] + "  " + filterStates[2] + "  " + filterStates[3]));
		updateFilterColors();
		// When showUnderly is false, portrait removes the whole underlying block, while landscape
		// only makes the row invisible so the layout keeps its space.
		if (!showUnderly) {
			if (isPortrait) {
				underlyContainer.setVisibility(View.GONE);
			} else {
				underlyLayout.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * A view's Boolean tag marks an active filter. Inactive and not open gives the unselected
	 * colour with the down icon; inactive and open gives the selected colour with the up icon. An
	 * active filter always uses the selected colour, with the up icon only while its popup is
	 * open.
	 */
	private void updateFilterColors() {
		if (filterViews == null)
			return;
		for (int i = 0, n = filterViews.length; i < n; i++) {
			TextView tv = filterViews[i];
			boolean inactive = tv.getTag() == null || !((Boolean) tv.getTag());
			int color;
			Drawable icon;
			if (inactive) {
				if (selectedFilter == i) {
					color = selectedColor3;
					icon = selectedUpIcon;
				} else {
					color = unselectedColor;
					icon = unselectedDownIcon;
				}
			} else {
				color = selectedColor3;
				if (selectedFilter == i)
					icon = selectedUpIcon;
				else
					icon = selectedDownIcon;
			}
			tv.setTextColor(color);
			tv.setCompoundDrawables(null, null, icon, null);
		}
	}

	/**
	 * Empties the underlying texts and the list items; it does not cancel subscriptions, which
	 * changeUnderlyCode does first through removeRequest.
	 */
	private void clearData() {
		clearQuoteTexts();
		dataHandler.setItems(new ArrayList());
	}

	/**
	 * Drops the saved state for one mode, so the next readBundleData for that mode starts from
	 * defaults.
	 */
	public static void clearSavedBundle(int key) {
		FilterState removed = (FilterState) savedBundles.remove(key);
		LogUtil.i("save", "clearBundle  " + key + "  " + savedBundles.get(key));
	}

	private void clearQuoteTexts() {
		codeView.setText("");
		nameView.setText("");
		nominalView.setText("");
		changeView.setText("");
		changePreView.setText("");
		arrowIcon.setImageDrawable(null);
	}

	/**
	 * Clears before adding, so repeated calls do not duplicate field ids.
	 */
	private void loadFieldConfig() {
		fieldIds.clear();
		fieldIds.addAll(QuoteHelper.toList(listFieldIds));
		underlyFieldIdList.clear();
		underlyFieldIdList.addAll(QuoteHelper.toList(underlyFieldIds));

		warrantListUrl = AuxiliaryUtil.getString(StringRes2.warr_list_quote, RequestCommand.contentKey);
		cbbcListUrl = AuxiliaryUtil.getString(StringRes2.cbbc_list_quote, RequestCommand.contentKey);
		underlyUrl = AuxiliaryUtil.getString(StringRes2.com_talrotia_quote_underly_url, RequestCommand.contentKey);
		sortUrl = AuxiliaryUtil.getString(StringRes2.com_talrotia_sort_url, RequestCommand.contentKey);
	}

	/**
	 * Inflates the portrait or landscape underlying layout into whole_underly_ly and then looks up
	 * its views through rootView. That works only because the inflated view is added first.
	 */
	private void initUnderlyView() {
		underlyContainer = (LinearLayout) rootView.findViewById(ViewIds.whole_underly_ly);
		int layout = isPortrait ? LayoutRes.com_talrotia_warrant_underly : LayoutRes.com_talrotia_warrant_underly_land;
		underlyContainer.addView(inflater.inflate(layout, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		codeView = (TransTextView) rootView.findViewById(ViewIds.code);
		if (isPortrait)
			AppGlobals.setViewSize(codeView, 80, 0);
		nameView = (TextView) rootView.findViewById(ViewIds.name);
		AppGlobals.setScaledTextSize(nameView, 15f);
		nominalView = (TransTextView) rootView.findViewById(ViewIds.nominal);
		changeView = (TransTextView) rootView.findViewById(ViewIds.change);
		changePreView = (TransTextView) rootView.findViewById(ViewIds.changepre);
		arrowIcon = (ImageView) rootView.findViewById(ViewIds.arrow);
		AppGlobals.setViewSize(arrowIcon, 13, 11);
		ImageView searchIcon = (ImageView) rootView.findViewById(ViewIds.search_icon);
		AppGlobals.setViewSize(searchIcon, ViewGroup.LayoutParams.WRAP_CONTENT, 24);
		underlyLayout = rootView.findViewById(ViewIds.underly_ly);
		if (mode != 2)
			searchIcon.setVisibility(View.GONE);
		// Portrait makes code, name and the underlying row clickable; landscape wires search,
		// refresh and close instead. refreshIcon therefore stays null in portrait, which the null
		// checks in sendRequest allow for.
		if (isPortrait) {
			codeView.setOnClickListener(toolbarClickListener);
			nameView.setOnClickListener(toolbarClickListener);
			underlyLayout.setOnClickListener(toolbarClickListener);
		} else {
			rootView.findViewById(ViewIds.search_ly).setOnClickListener(toolbarClickListener);
			AppGlobals.setViewSize(rootView.findViewById(ViewIds.search_ly), 50, 40);
			refreshIcon = (ImageView) rootView.findViewById(ViewIds.refresh);
			if (refreshIcon != null) {
				AppGlobals.setViewSize(refreshIcon, 30, 30);
				refreshIcon.setOnClickListener(toolbarClickListener);
				if (usePullRefresh)
					refreshIcon.setVisibility(SettingHelper.updateType != SettingHelper.HAND ? View.INVISIBLE : View.VISIBLE);
				else
					refreshIcon.setVisibility(View.VISIBLE);
			}
			ImageView closeIcon = (ImageView) rootView.findViewById(ViewIds.close_icon);
			if(closeIcon!=null) {
				AppGlobals.setViewSize(closeIcon, 25, 25);
				closeIcon.setOnClickListener(toolbarClickListener);
			}
		}
	}

	/**
	 * Returns whether currentField is a column of the given tab. On tab 2, "22" always returns
	 * false even though colCbbc lists it, because that header is disabled there and the sort must
	 * move off it.
	 */
	private boolean isCodeInTab(int tab) {
		List list;
		if (tab == 0) {
			list = warrantTabCodes;
		} else if (tab == 2) {
			if ("22".equals(currentField))
				return false;
			list = cbbcTabCodes;
		} else {
			list = moreTabCodes;
		}
		return list != null && list.contains(currentField);
	}

	/**
	 * Mode 3 passes the price range and bull flag to the popup; other modes use the plain
	 * constructor. An existing popup, including one restored from savedBundles, is kept and only
	 * re-bound.
	 */
	private void initFilterPopup() {
		if (filterPopup == null)
			if (mode == 3)
				filterPopup = new WarrantFilterPopup(this, minPrice, maxPrice, isBull);
			else
				filterPopup = new WarrantFilterPopup(this);
		filterPopup.setFilterCallback(filterListener);
		filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			// 在dismiss中恢复透明度
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = AppGlobals.currentActivity.getWindow().getAttributes();
				lp.alpha = 1f;
				AppGlobals.currentActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				AppGlobals.currentActivity.getWindow().setAttributes(lp);
				// After the popup closes, its filter UI is reset, no tab is marked open, and the
				// bar is recoloured.
				filterPopup.resetFilters();
				selectedFilter = -1;
				updateFilterColors();
			}
		});
	}

	/**
	 * Tapping the open tab again only recolours it as unselected; the popup is not dismissed here.
	 * Any other tap marks the tab open, switches the popup to it and drops it below the divider.
	 */
	private void showFilterPopup(int type) {
		if (selectedFilter == type && filterPopup.isShowing()) {
			filterViews[type].setTextColor(unselectedColor);
			filterViews[type].setCompoundDrawables(null, null, unselectedDownIcon, null);
		} else {
			filterViews[type].setTextColor(selectedColor3);
			filterViews[type].setCompoundDrawables(null, null, selectedUpIcon, null);
			selectedFilter = type;
			filterPopup.changeFilterState(type);
			filterPopup.showAsDropDown(divider);
		}
	}

	/**
	 * The hint is hidden at once and becomes visible after 1000 ms. The icon then rotates to -90°
	 * over 1000 ms while the hint starts fading to alpha 0 after a further 1000 ms, taking 1000
	 * ms. English uses 12 sp titles, and other languages use 16 sp.
	 */
	private void startRotateHint(View rootView) {
		final View rotateHint = rootView.findViewById(ViewIds.rotate_ly);
		rotateHint.setVisibility(View.GONE);
		AuxiliaryUtil.reSizeView(rotateHint, 150, 70);
		TransTextView title1 = (TransTextView) rootView.findViewById(ViewIds.title1);
		TransTextView title2 = (TransTextView) rootView.findViewById(ViewIds.title2);
		if (SettingHelper.checkLan(SettingHelper.ENG)) {
			title1.setTextSize(12f);
			title2.setTextSize(12f);
		} else {
			title1.setTextSize(16f);
			title2.setTextSize(16f);
		}
		final View rotateImg = rootView.findViewById(ViewIds.rotate_icon);
		rotateHint.postDelayed(new Runnable() {
			@Override
			public void run() {
				rotateHint.setVisibility(View.VISIBLE);
				ValueAnimator animator = ObjectAnimator.ofFloat(rotateImg, "Rotation", new float[]{-90.0f});
				animator.setDuration(1000);
				animator.start();
				ValueAnimator animator2 = ObjectAnimator.ofFloat(rotateHint, "alpha", new float[]{0f});
				animator2.setDuration(1000);
				animator2.setStartDelay(1000);
				animator2.start();
			}
		}, 1000);
	}
	//endregion
	//region Behavior
	private void changeUnderlyCode(String code) {
		AppGlobals.logEvent("Click", "HKStock_WarrCBBC_ChgCode");
		if (!AppGlobals.appsFlyerEnabled) {
			MainHelper.delayRequestFullAd("Market");
		}
		if (!StringUtil.isBlank(MarketDataCache.getTextForCode(code))) {
			code = MarketDataCache.getTextForCode(code);
		}
		if (!TextUtils.isEmpty(code)) {
			if (usePullRefresh) {
				removeRequest();
			}
			clearData();
			AppGlobals.defaultSymbol = code;
			underlyCode = code;
			sendRequest();
		}
	}

	/**
	 * Copies flags into the filter views' tags; a shorter array leaves the remaining views marked
	 * false. A null array, or no views yet, leaves the tags unchanged.
	 */
	private void restoreFilterStates(boolean[] states) {
		if (filterViews == null || states == null)
			return;
		for (int i = 0; i < filterViews.length; i++) {
			boolean selected = states.length > i ? states[i] : false;
			filterViews[i].setTag(Boolean.valueOf(selected));
		}
	}

	/**
	 * Requests the list for the given sort key, using the same "70"→"80" mapping and the fixed
	 * page of 10000 rows as sendRequest.
	 */
	private void requestQuoteList(String sortKey) {
		if (usePullRefresh) {
			requestData(requestType, underlyCode,"70".equals(sortKey)?"80":sortKey, currentOrder, 0, pageSize3, "", filterExpression, "");
		} else {
			RequestCommand.requestSortedList(mHandler, sortUrl, requestType, underlyCode,  "70".equals(sortKey)?"80":sortKey, currentOrder, 0, pageSize3, "", filterExpression);
		}
	}

	/**
	 * requestId of -1 means there is no live list subscription; it is reset after cancelling so a
	 * second call sends nothing.
	 */
	private void cancelQuote(String oldType, String sortKey) {
		if (usePullRefresh && requestId != -1) {
			RequestCommand.sendQuoteIndex(oldType, requestId, "70".equals(sortKey)?"80":sortKey);
			requestId = -1;
		}
	}

	/**
	 * After the base class handles the codes, an empty list swaps the list view for the no-data
	 * view.
	 */
	@Override
	protected void pushCodes(List codes) {
		super.pushCodes(codes);
		if (codes.size() == 0) {
			noDataView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			noDataView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Cancels the subscription opened under previousField, the field of the running request, then
	 * requests the list sorted by currentField.
	 */
	@Override
	protected void refreshSort() {
		if (AppGlobals.getRetryCallback() != null) {
			AppGlobals.getRetryCallback().retryFinish();
		}
		setLoadingVisibility(true);
		cancelQuote(requestType, previousField);
		requestQuoteList(currentField);
	}

	/**
	 * Either way the text colour resets; disabling also removes the arrow and blocks clicks on the
	 * "22" header.
	 */
	private void setSortHeaderEnabled(boolean enabled) {
		if (enabled) {
			sortHeader.setClickable(true);
			sortHeader.setArrow(normalArrow,"right");
			sortHeader.setTextColor(normalColor);
		} else {
			sortHeader.setClickable(false);
			sortHeader.setArrow(null,"right");
			sortHeader.setTextColor(normalColor);
		}
	}

	public boolean isShowUnderly() {
		return showUnderly;
	}

	/**
	 * In push mode with automatic updates on a supported device, only a one-shot underlying quote
	 * is fetched, since the list is already pushed. In every other case the full request runs
	 * through performRequest.
	 */
	public void refreshData() {
		if (this.usePullRefresh && SettingHelper.updateType != SettingHelper.HAND
				&& LoginManager.isSupportedDevice()) {
			RequestCommand.requestQuoteCallback(null,
					AuxiliaryUtil.getString(StringRes2.com_talrotia_quote_underly_url, RequestCommand.contentKey),
					this.underlyCode, null);
			return;
		}
		performRequest();
	}

	public Integer getSaveCase() {
		return mode;
	}

	/**
	 * Handles the sorted-list reply from requestSortedList: a comma-separated string of codes. An
	 * empty list hides the list and the loading indicator; otherwise resultMap is rebuilt, only
	 * the visible slice becomes pendingCodes, and a refresh thread fetches their quotes.
	 */
	@Override
	public void _refreshUI(Message m) {
		super._refreshUI(m);
		if (m.what == 8575494) {
			String dataStr = (String) m.obj;
			codes.clear();
			codes.addAll(QuoteHelper.splitToList(dataStr, ","));
			dataHandler.setItems(codes);
			if (codes.size() == 0) {
				listView.setVisibility(View.GONE);
				noDataView.setVisibility(View.VISIBLE);
				setLoadingVisibility(false);
			} else {
				listView.setVisibility(View.VISIBLE);
				noDataView.setVisibility(View.GONE);
				resetResultMap(codes);
				pendingCodes = QuoteHelper.sliceVisibleItems(this.listView, codes);
				new PullRefreshListFragment.RefreshThread().start();
			}
		}
	}

	public void setPortrait(boolean isPor) {
		this.isPortrait = isPor;
	}

	/**
	 * Only in status-three sessions does the timer run; otherwise a single request is sent.
	 */
	@Override
	public void startMyTimer() {
		if (LoginState.isStatusThree())
			super.startMyTimer();
		else
			sendRequest();
	}

	@Override
	public void onCodesDropped(List codes) {
		if (usePullRefresh)
			RequestCommand.sendQuoteLists(codes, fieldIds);
	}

	@Override
	public void onCodesAdded(List codes) {
		// In push mode, visible codes are subscribed over TCP. Otherwise they are fetched in one
		// comma-joined call, using warrantListUrl for requestType "4" and cbbcListUrl for anything
		// else.
		if (usePullRefresh) {
			RequestCommand.sendQuoteListsTcp(codes, fieldIds, commandType);
		} else {
			if ("4".equals(requestType)) {
				RequestCommand.requestQuoteCallback(listQuoteCallback, warrantListUrl, QuoteHelper.joinWithComma(codes), null);
			} else {
				RequestCommand.requestQuoteCallback(listQuoteCallback, cbbcListUrl, QuoteHelper.joinWithComma(codes), null);
			}
		}
	}

	@Override
	public void onQuoteUpdate(String code, PorDataStruct struct, Map map) {
		// Common stock fields are filled first; the warrant-specific fields below may overwrite
		// any that share a key.
		StockDataFiller.fillQuoteData(code, struct, map);
		fillWarrantFields(struct, map);
	}

	/**
	 * Each field is set only when its key is present in the update, so a partial push leaves the
	 * other values in place. A present key with a null value mostly becomes "-".
	 */
	private void fillWarrantFields(PorDataStruct struct, Map map) {
		if (map.containsKey("36")) {
			struct.setChgPercent(StringUtil.formatPercentWrapped(map.get("36"), 2, true, false));
		}
		if (map.containsKey("16")) {
			struct.setSec_type(map.get("16") == null ? "" : map.get("16").toString());
		}
		String empty = "-";
		if (map.containsKey("80")) {
			// A non-empty value gets a space and the localised day word appended, for example "45"
			// becomes "45 <day>"; an empty or null value shows "-".
			String days = map.get("80") == null ? "" : map.get("80").toString();
			struct.setAvailable_tr_days(!TextUtils.isEmpty(days) ? days + " " + AppGlobals.getResString(StringRes2.com_talrotia_day) : "-");
		}
		if (map.containsKey("70")) {
			// Reformats a two-digit-year date, for example "05/03/24" becomes "05/03/2024". A
			// value that fails to parse, including the "-" used for null, is kept as it is. The
			// same SimpleDateFormat is re-patterned between parse and format.
			String date = map.get("70") == null ? "-" : map.get("70").toString();
			SimpleDateFormat format = StringUtil.getSimpleDateFormat("dd/MM/yy");
			try {
				Date parsed = format.parse(date);
				format.applyPattern("dd/MM/yyyy");
				date = format.format(parsed);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			struct.setLast_trade_date(date);
		}
		if (map.containsKey("20")) {
			struct.setEx_price(map.get("20") == null ? "-" : StringUtil.formatNumber(map.get("20").toString(), 3, false));
		}
		if (map.containsKey("75")) {
			// Expects a Long here, because the value is cast before formatting with English units
			// to 2 decimals.
			struct.setO_qty(map.get("75") == null ? "-" : StringUtil.formatEnUnits((Long) map.get("75"), 2));
		}
		if (map.containsKey("76")) {
			struct.setO_qty_pre(map.get("76") == null ? "-" : StringUtil.formatNumber(map.get("76"), 2, false) + "%");
		}
		if (map.containsKey("79")) {
			struct.setPremium(map.get("79") == null ? "-" : StringUtil.formatDecimal(map.get("79"), 2, true) + "%");
		}
		if (map.containsKey("200")) {
			struct.setMoneyness(map.get("200") == null ? "-" : StringUtil.formatDecimal(map.get("200"), 2, true) + "%");
		}
		if (map.containsKey("64")) {
			struct.setIV(map.get("64") == null ? "-" : StringUtil.formatNumber(map.get("64"), 2, false) + "%");
		}
		if (map.containsKey("68")) {
			struct.setGearing_r(map.get("68") == null ? "-" : StringUtil.formatNumber(map.get("68"), 3, false));
		}
		if (map.containsKey("28")) {
			struct.setCall_price(map.get("28") == null ? "-" : StringUtil.formatNumber(map.get("28"), 3, false));
		}
		if (map.containsKey("203")) {
			struct.setTo_call_pre(map.get("203") == null ? "-" : StringUtil.formatNumber(map.get("203"), 3, false));
		}
		if (map.containsKey("202")) {
			struct.setTo_call(map.get("202") == null ? "-" : StringUtil.formatDecimal(map.get("202"), 2, true) + "%");
		}
		if (map.containsKey("67")) {
			struct.setGearing_r_per(map.get("67") == null ? "-" : StringUtil.formatNumber(map.get("67"), 3, false));
		}
		if (map.containsKey("22")) {
			struct.setE_r(map.get("22") == null ? "-" : StringUtil.formatNumber(map.get("22"), 0, false));
		}
		if (map.containsKey("66")) {
			struct.setDelta(map.get("66") == null ? "-" : StringUtil.formatDecimal(map.get("66"), 3, true));
		}
		if (map.containsKey("504")) {
			struct.setItr_otr(map.get("504") == null ? "-" : map.get("504").toString());
		}
		if (map.containsKey("503")) {
			// An exact Double 0.0 is shown as "0"; any other value, including non-Double ones,
			// goes through formatPercentWrapped.
			struct.setTo_strike((map.get("503") instanceof Double ? ((Double) map.get("503")).doubleValue() : -1.0)
					== 0.0 ? "0" : StringUtil.formatPercentWrapped(map.get("503"), 2, false, false));
		}
		if (map.containsKey("495")) {
			struct.setUp_distrike(map.get("495") == null ? "-" : StringUtil.formatNumber(map.get("495"), 3, false));
		}
		if (map.containsKey("494")) {
			struct.setLower_distrike(map.get("494") == null ? "-" : StringUtil.formatNumber(map.get("494"), 3, false));
		}
		if (map.containsKey("498")) {
			struct.setP_return(map.get("498") != null ? StringUtil.formatPercentWrapped(map.get("498"), 2, false, false) : empty);
		}
	}

	@Override
	public void handleQuoteStruct(QuoteItem lq, HashMap dataMap) {
		super.handleQuoteStruct(lq, dataMap);
		if (lq.getCode().equals(underlyCode)) {
			fillUnderlyValues(lq.getFields(), dataMap);
			isNeedRefresh = true;
			dataMap.put("underly", null);
		}
	}

	/**
	 * Numeric underlying codes format prices with 3 decimals, and others with 2; change percent
	 * always uses 2. The localised name is also kept in underlyName, and field "49" goes to
	 * closePrice rather than into dataMap.
	 */
	public void fillUnderlyValues(Map source, Map dataMap) {
		int decimal = 2;
		if (StringUtil.isNumeric(this.underlyCode)) decimal = 3;
		if ((source.containsKey("2") || source.containsKey("3") || source.containsKey("4"))
				&& !TextUtils.isEmpty(underlyName = AppGlobals.pickLocalizedText(source.get("2"), source.get("3"), source.get("4")))) {
			dataMap.put("unname", underlyName);
		}
		if (source.containsKey("34"))
			dataMap.put("unnominal", source.get("34") == null ? "" : StringUtil.formatNumber(source.get("34"), decimal, false));
		if (source.containsKey("49"))
			closePrice = source.get("49") == null ? "" : StringUtil.formatNumber(source.get("49"), decimal, false);
		if (source.containsKey("40"))
			dataMap.put("unchg", StringUtil.formatDecimal(source.get("40"), decimal, true));
		if (source.containsKey("36"))
			dataMap.put("unchgpre", StringUtil.formatPercent(source.get("36"), 2, true));
	}

	@Override
	public void onPause() {
		// Pausing stops the adapter's scroll observer and the orientation listener, saves state
		// for this mode, closes the search keypad, dismisses the filter popup on the next handler
		// turn, and hides the soft keyboard from the keypad's text field.
		super.onPause();
		if(dataHandler!=null) {
			PortfolioCbbcAdapter adapter = (PortfolioCbbcAdapter) dataHandler;
			adapter.getScrollObserver().close();
		}
		orientationListener.disable();
		paused = true;
		saveBundle();
		showPopupBar(false);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (filterPopup != null && filterPopup.isShowing())
					filterPopup.dismiss();
			}
		});
		InputMethodManager imm = (InputMethodManager) AppGlobals.currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			if (keyboard != null)
				imm.hideSoftInputFromWindow(keyboard.getEditText().getWindowToken(), 0);
	}

	/**
	 * Snapshots sort, filter, tab, underlying code, request type and the popup instance into
	 * savedBundles under the current mode, overwriting any earlier entry. Filter view tags without
	 * a value count as false. Nothing is saved before the views exist.
	 */
	private void saveBundle() {
		if(filterViews==null)return;
		boolean[] filterChanges = new boolean[filterViews.length];
		for (int i = 0, n = filterViews.length; i < n; i++) {
			filterChanges[i] = filterViews[i].getTag() == null ? false : ((Boolean) filterViews[i].getTag()).booleanValue();
		}
		FilterState save = new FilterState(currentIds, previousIds, currentField, currentOrder, filterExpression, currentTab, underlyCode, requestType, filterChanges, filterPopup);
		savedBundles.put(mode, save);
		LogUtil.i("save", "saveBundle:" + mode + "   " + save);
	}

	@Override
	public boolean onBackPressed() {
		// In mode 3 with any parent, back is consumed; the level-2 panel is closed only for the
		// two known parent types.
		if (mode == 3) {
			if (getParentFragment() != null) {
				if (getParentFragment() instanceof MarketFragment) {
					((MarketFragment) getParentFragment()).hideLevel2Panel();
				} else if (getParentFragment() instanceof MarketMainFragment) {
					((MarketMainFragment)getParentFragment()).closeLevel2();
				}
				return true;
			}
		}
		return super.onBackPressed();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (data != null) {
					String code = data.getStringExtra("code");
					if (!StringUtil.isNumeric(code)) {
						ModuleManager.changeMainMenuByChild(80, 0);
					} else if (AppGlobals.getMenuCallback() != null && !TextUtils.isEmpty(code)) {
						if (AppGlobals.isFlagS()) {
							AppGlobals.getMenuCallback().hideSecBase(false);
							AppGlobals.getMenuCallback().showSecBase(code, false);
						} else {
							AppGlobals.getMenuCallback().showSecBase(code, true);
						}
					}
				}
			}
		});
	}

	@Override
	public void removeRequest() {
		if (usePullRefresh) {
			RequestCommand.sendQuoteIndex(requestType, requestId, previousField);
			if (StringUtil.isNumeric(this.underlyCode) || (!LoginManager.isSupportedDevice())) {
				RequestCommand.sendQuoteCodes(this.underlyCode, this.underlyFieldIdList);
			}
		}
		onCodesDropped(displayedCodes);
		displayedCodes.clear();
	}

	@Override
	public void handleUI(HashMap map) {
		if (map.containsKey("underly")) {
			updateUnderlyUi(map);
		} else {
			dataHandler.notifyDataSetChanged();
		}
	}

	/**
	 * Only digit-only codes are padded: "700" shows as "00700". Other codes show the part after
	 * the first dot, so "HSIS.HSI" shows "HSI", and a "CEI" suffix becomes "HSCEI".
	 */
	private void updateUnderlyUi(HashMap map) {
		if (!TextUtils.isEmpty(this.underlyCode)) {
			String code = this.underlyCode;
			boolean sh = code.matches("[0-9]+");
			if (!sh) {
				code = code.substring(code.indexOf(".") + 1);
				if ("CEI".equals(code))
					code = "HSCEI";
			} else {
				code = StringUtil.padLeftZeros(code, 5);
			}
			codeView.setText(code);
			if (map.containsKey("unname"))
				nameView.setText(map.get("unname").toString());
			if (map.containsKey("unclose"))
				closePrice = map.get("unclose").toString();
			if (map.containsKey("unnominal")) {
				String price = map.get("unnominal").toString();
				// For numeric codes, an empty nominal falls back to the stored close price.
				nominalView.setText(sh ? QuoteHelper.defaultIfEmpty(price, closePrice) : price);
			}
			if (map.containsKey("unchgpre")) {
				String change = map.get("unchg").toString();
				String changePer = map.get("unchgpre").toString();
				changeView.setText(change + changePer);
				// The style array gives the colour at index 0, the arrow drawable at 1 and its
				// visibility at 2. Landscape passes white as an extra colour argument.
				Object[] array = isPortrait ? AppGlobals.getPriceDisplayStyle(AppGlobals.appContext, change) : AppGlobals.getPriceDisplayStyle(AppGlobals.appContext, change, ColorRes.com_talrotia_white);
				nominalView.setTextColor(((Integer) array[0]));
				changeView.setTextColor((Integer) array[0]);
				arrowIcon.setImageDrawable((Drawable) array[1]);
				arrowIcon.setVisibility((Integer) array[2]);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			if(dataHandler!=null)
				((PortfolioCbbcAdapter) dataHandler).getScrollObserver().close();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			defaultCode = RevampUtils.getQuoteCodeArgument(this);
			minPrice = bundle.getString("min");
			maxPrice = bundle.getString("max");
			isBull = bundle.getBoolean("isBull");
			mode = bundle.getInt("saveCase", -1);
			showUnderly = bundle.getBoolean("showUnderly", true);
			if (!TextUtils.isEmpty(minPrice) && !TextUtils.isEmpty(maxPrice)) {
				filterExpression = "28>=" + minPrice + separator + "28" + "<=" + maxPrice + separator + "16" + "=" + (isBull ? "BULL" : "BEAR");
				requestType = "5";
				currentTab = 2;
				if (filterStates == null)
					filterStates = new boolean[]{false, false, false, true};
			}
		}
		underlyCode = (mode == 3 || mode == 2) ? AppGlobals.defaultSymbol : defaultCode;
		LogUtil.e("save", "saveCase:" + mode + "  " + underlyCode + "  " + defaultCode + "   isShowUnderly:" + showUnderly);
		// Push mode is used only for status-three sessions; this flag picks the request path
		// everywhere else.
		setUsePullRefresh(LoginState.isStatusThree());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(LayoutRes.com_talrotia_warrant_cbbc_revamp_layout, null);
		this.inflater = inflater;
		initViews();
		return createView(rootView);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		WindowManager.LayoutParams lp = AppGlobals.currentActivity.getWindow().getAttributes();
		lp.alpha = 1f;
		AppGlobals.currentActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		AppGlobals.currentActivity.getWindow().setAttributes(lp);
	}

	@Override
	public void onResume() {
		// The orientation listener is re-enabled only when the fragment is marked visible.
		super.onResume();
		if(isVisible)
			orientationListener.enable();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The listener is created here too, because this hint can arrive before onCreateView.
		// Hiding saves state the same way onPause does.
		if(orientationListener==null)
			orientationListener = new MyOrientationEventListener(AppGlobals.appContext);
		if (!isVisibleToUser) {
			orientationListener.disable();
			saveBundle();
		} else {
			orientationListener.enable();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Mode 0 logs one screen name, and every other mode logs the list screen name.
					if(mode==0) AppGlobals.logScreen(RevampUtils.versionTag + "Quote_RelWarrCBBC");
					else AppGlobals.logScreen(RevampUtils.versionTag + "HKStock_WarrCBBC_WarrCBBCList");
				}
			});
		}
	}

	@Override
	public void initPullToRefresh(final View root) {
		this.swipe = (PullToRefreshLayout) root.findViewById(ViewIds.refresh_layout);
		if (this.usePullRefresh && SettingHelper.updateType != SettingHelper.HAND
				&& !LoginManager.isSupportedDevice()) {
			this.swipe.setPullable(false);
			return;
		}
		this.swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				isRefreshing = true;
				if (mode != 0 && mode != 1) {
					MainHelper.delayRequestFullAd("");
				} else {
					LiveDataBus.getInstance().with("delay_request_quote_fullad").setValue(defaultCode);
				}
				refreshData();
			}
		});
	}
	//endregion

	// Receives quote snapshots; only the list callback shows the delay/time tip.
	private class QuoteCallback implements RefreshContentFragment.QuoteDataCallBack {
		/**
		 * True only for the list callback, which shows the delay tip built from the received codes
		 * and the "HK" market.
		 */
		private boolean showTime;

		public QuoteCallback(boolean showTime) {
			this.showTime = showTime;
		}

		@Override
		public void onQuoteStart() {
		}

		@Override
		public void onCodesReceived(String[] codes) {
			if (showTime) {
				String tip = AppGlobals.getResString(StringRes2.com_talrotia_tip_dl15);
				timeLayout.setVisibility(View.VISIBLE);
				timeView.setText(tip + QuoteHelper.pickMarketCode(codes, market));
			}
		}

		@Override
		public void onQuoteReceived(QuoteBatch data) {
			// Every item passes through handleQuoteStruct into one shared map. The UI update is
			// posted only when isNeedRefresh is set, and this callback never clears that flag.
			if (data.getCount() > 0) {
				final HashMap map = new HashMap();
				for (QuoteItem item : data.getItems())
					handleQuoteStruct(item, map);
				if (isNeedRefresh) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							handleCallback(map);
						}
					});
				}
			}
		}
	}
}
