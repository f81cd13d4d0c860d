/*
 * Shows a sortable, filterable list of instruments tied to one underlying code, with a header that
 * shows that code's own quote. onCreate turns the arguments into a filter condition and list type,
 * and initViews builds the header columns, filter tabs and adapter. readBundleData then restores
 * any state saved in the static map under this caseType. sendRequest fetches the underlying quote
 * and the sorted code list, either through push subscriptions when usePullRefresh is on or through
 * one-shot requests whose results reach _refreshUI and QuoteCallback. Quote items are formatted by
 * fillUnderlyData and fillWarrantFields, and handleUI shows them. Filter popup results change
 * filterType, filterCondition and listType, and saveBundle keeps these whenever the fragment
 * pauses or is hidden.
 */
package app.warrant.cbbc;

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
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.QuoteHelper;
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
import com.talrotia.library.market.quote.QuoteTabFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapters.PortfolioCbbcAdapter;
import app.industry.EventQuoteHelper;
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

@SuppressWarnings("unchecked")
public class WarrantCbbcFragment extends SortableListFragment {
    /**
     * Static and shared by every instance, keyed by the boxed caseType, so each case (0, 1, 2, 3
     * or -1) keeps one FilterState. saveBundle writes it, readBundleData reads it and
     * clearSavedBundle removes it, and the state lasts as long as the process.
     */
    private static Map savedBundles = new HashMap();
    private View rootView;
    private LayoutInflater inflater;
    private boolean paused = false;
    private String warrantListUrl;
    private String cbbcListUrl;
    private String underlyUrl;
    private String sortUrl;

    private ViewGroup timeContainer;
    private TransTextView timeView;

    /**
     * Placeholder for null quote values in fillWarrantFields; some branches there write a literal
     * "-" instead, which gives the same text.
     */
    private final String emptyValue = "-";

    private TransTextView codeView;
    private TextView nameView;
    private TransTextView nominalView;
    private TransTextView changeView;
    private TransTextView changePreView;
    private ImageView arrowIcon;
    private View underlyLayout;
    private String closePrice;
    /**
     * onCreate always replaces this value, so the initializer only matters to code that runs
     * before onCreate.
     */
    private String underlyCode = "HSIS.HSI";
    private String underlyName;

    private TextView[] filterViews;
    private TitleArrowTextView filterHeader;
    private boolean[] filterStates;
    private View noDataView;
    private View filterBar;
    private TitleArrowTextView[] sortHeadersA;
    private TitleArrowTextView[] sortHeadersB;
    private TitleArrowTextView[] sortHeadersC;
    private TitleArrowTextView[] sortHeadersD;
    /**
     * Fields subscribed or requested for every list row in onCodesAdded and onCodesDropped;
     * loadStrings copies them into warrantFieldList.
     */
    private static String[] warrantFieldCodes = {"1", "2", "3", "4", "9", "10", "11", "12", "223", "286", "422",
            "217", "41", "42", "34", "36", "40", "38", "37", "546", "80", "70", "20", "76", "75", "79", "200", "64",
            "68", "28", "203", "202", "67", "22", "66", "503", "504", "16", "494", "495", "498"};

    /**
     * Fields requested for the underlying code; fillUnderlyData reads 2, 3 and 4 for the name, 34
     * for the nominal, 40 and 36 for the change and 49 for the close price.
     */
    private static String[] underlyFieldCodes = {"4", "3", "2", "34", "40", "36", "49"};

    /**
     * Chosen once, when the instance is built, from the login state; it joins the AND clauses of
     * the condition that onCreate builds from min and max.
     */
    private String separator = LoginState.isStatusThree() ? "&" : ",";
    private List warrantFieldList = new ArrayList();
    private List underlyFieldList = new ArrayList();
    /**
     * Sort fields shown in each column group (filterType 0, 2 and any other value); initViews
     * fills them and isFieldInList checks the current sort field against them.
     */
    private List warrantFields = new ArrayList();
    private List cbbcFields = new ArrayList();
    private List otherFields = new ArrayList();
    private String market = "HK";
    /**
     * "4" or "5" selects the list request type; the filter callback maps filterType 2 to "5" and
     * all other types to "4", and onCodesAdded picks the quote URL from it.
     */
    private String listType = "4";
    private String filterCondition = "(16=CALL|16=PUT)";
    /**
     * Index of the filter tab whose popup is open, or -1 when none is open; refreshFilterColors
     * uses it to draw that tab with the up icon.
     */
    private int selectedFilterIndex = -1;
    /**
     * 0, 2 or another value, each picking one column group in updateFilterVisibility.
     */
    private int filterType = 0;

    private String minValue;
    private String maxValue;
    private boolean isBull = false;
    /**
     * Defaults to 2 but becomes the "saveCase" argument, or -1 when that key is absent, whenever
     * arguments exist. Cases 0 and 1 follow AppJumpUtil.getStockCode, case 2 allows the code
     * search, and case 3 preloads min and max into the popup and closes the parent panel on back.
     */
    private Integer caseType = 2;
    /**
     * Static flags so the rotate hint runs once per process for a QuoteTabFragment parent
     * (underlyShown) and once for any other host (barShown).
     */
    private static boolean underlyShown = false;
    private static boolean barShown = false;
    private View divider;
    private boolean showUnderly = true;

    private int unselectedColor;
    private Drawable unselectedUpIcon;
    private Drawable unselectedDownIcon;
    private int selectedColor2;
    private Drawable selectedUpIcon;
    private Drawable selectedDownIcon;

    private WarrantFilterPopup filterPopup;
    private MyOrientationEventListener orientationListener;
    private LinearLayout underlyContainer;
    /**
     * Every list request asks for rows 0 to 10000 in one page, so the whole filtered list arrives
     * at once.
     */
    private int pageSize2 = 10000;
    private int requestedOrientation;

    /**
     * Set through setPortrait; initViews and initUnderlyView use it to choose layouts and click
     * targets, so it must be set before onCreateView.
     */
    private boolean isPortrait = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Example: min "20000", max "21000", isBull true and a "," separator give
        // "28>=20000,28<=21000,16=BULL", list type "5", filterType 2 and only the fourth filter
        // tab marked active. If min or max is empty, the defaults stay in place.
        Bundle bundle = getArguments();
        if (bundle != null) {
            minValue = bundle.getString("min");
            maxValue = bundle.getString("max");
            isBull = bundle.getBoolean("isBull");
            caseType = bundle.getInt("saveCase", -1);
            showUnderly = bundle.getBoolean("showUnderly", true);
            if (!TextUtils.isEmpty(minValue) && !TextUtils.isEmpty(maxValue)) {
                filterCondition = "28" + ">=" + minValue + separator + "28" + "<=" +
                        maxValue + separator + "16" + "=" + (isBull ? "BULL" : "BEAR");
                listType = "5";
                filterType = 2;
                if (filterStates == null) {
                    filterStates = new boolean[]{false, false, false, true};
                }
            }
        }
        // Cases 2 and 3 use the shared AppJumpUtil.defaultSymbol, which changeUnderlyCode also
        // writes; every other case, including -1, uses the current stock code.
        underlyCode = caseType != 3 && caseType != 2 ? AppJumpUtil.getStockCode() : AppJumpUtil.defaultSymbol;
        LogUtil.e("save", ("saveCase:" + caseType + "  " + underlyCode + "  " + AppJumpUtil.getStockCode() + "   isShowUnderly:" + showUnderly));
        // Push subscriptions and pull-to-refresh are used only in login state three; otherwise
        // every request goes through the one-shot request paths.
        setUsePullRefresh(LoginState.isStatusThree());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; createView in the superclass wraps the root it returns.
        rootView = inflater.inflate(LayoutRes.com_talrotia_warrant_cbbc_layout, null);
        this.inflater = inflater;
        initViews();
        return createView(rootView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sets the activity window back to full opacity and re-adds the dim-behind flag, the same
        // steps the popup's dismiss listener runs.
        WindowManager.LayoutParams lp = AppJumpUtil.currentActivity.getWindow()
                .getAttributes();
        lp.alpha = 1f;
        AppJumpUtil.currentActivity.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        AppJumpUtil.currentActivity.getWindow().setAttributes(lp);
    }

    /**
     * Removing the entry makes the next readBundleData for that case start from the defaults. The
     * int is boxed to Integer and so matches the keys saveBundle writes; the log that follows
     * therefore prints null.
     */
    public static void clearSavedBundle(int type) {
        FilterState bundle = (FilterState) savedBundles.remove(type);
        LogUtil.i("save", "clearBundle  " + type + "  " + savedBundles.get(type));
    }

    private void clearHeaderTexts() {
        codeView.setText("");
        nameView.setText("");
        nominalView.setText("");
        changeView.setText("");
        changePreView.setText("");
        arrowIcon.setImageDrawable(null);
    }

    /**
     * The lists are cleared before the static arrays are copied, so calling initViews again does
     * not duplicate fields. Each URL is read from resources with RequestCommand.contentKey.
     */
    private void loadStrings() {
        warrantFieldList.clear();
        warrantFieldList.addAll(QuoteHelper.toList(warrantFieldCodes));
        underlyFieldList.clear();
        underlyFieldList.addAll(QuoteHelper.toList(underlyFieldCodes));

        warrantListUrl = AuxiliaryUtil.getString(StringRes2.warr_list_quote, RequestCommand.contentKey);
        cbbcListUrl = AuxiliaryUtil.getString(StringRes2.cbbc_list_quote, RequestCommand.contentKey);
        underlyUrl = AuxiliaryUtil.getString(StringRes2.com_talrotia_quote_underly_url, RequestCommand.contentKey);
        sortUrl = AuxiliaryUtil.getString(StringRes2.com_talrotia_sort_url, RequestCommand.contentKey);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the adapter's scroll observer and disables orientation updates. saveBundle runs
        // before the keypad is hidden, so the saved state reflects the screen at the moment of
        // pausing.
        if (dataHandler != null)
            ((PortfolioCbbcAdapter) dataHandler).getScrollObserver().close();
        orientationListener.disable();
        paused = true;
        saveBundle();
        showPopupBar(false);
        // Posted to the handler, so the popup is dismissed after onPause returns; its dismiss
        // listener then resets the window alpha and the filter tab colors.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (filterPopup != null && filterPopup.isShowing())
                    filterPopup.dismiss();
            }
        });

        // Hides the soft keyboard using the window token of the keypad's edit text, but only if
        // the keypad was ever built.
        InputMethodManager imm = (InputMethodManager) AppJumpUtil.currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && keyboard != null)
            imm.hideSoftInputFromWindow(keyboard.getEditText().getWindowToken(), 0);
    }

    // shows the "rotate for more columns" hint once, then fades it out
    private void animateRotateHint(View root) {
        final View interactTip = root.findViewById(ViewIds.rotate_ly);
        // Hidden first and shown only after the delay. Text is 12sp in English and 16sp in other
        // languages, so the two titles fit the fixed 150 by 70 size.
        interactTip.setVisibility(View.GONE);
        AuxiliaryUtil.reSizeView(interactTip, 150, 70);
        TransTextView t1 = (TransTextView) root.findViewById(ViewIds.title1);
        TransTextView t2 = root.findViewById(ViewIds.title2);
        if (SettingHelper.checkLan(SettingHelper.ENG)) {
            t1.setTextSize(12);
            t2.setTextSize(12);
        } else {
            t1.setTextSize(16);
            t2.setTextSize(16);
        }
        final View img = root.findViewById(ViewIds.rotate_icon);
        // Timeline: at 1 s the tip appears and the icon turns to -90 degrees over 1 s; at 2 s the
        // tip fades to alpha 0 over 1 s. It stays VISIBLE but transparent afterwards.
        interactTip.postDelayed(new Runnable() {
            @Override
            public void run() {
                interactTip.setVisibility(View.VISIBLE);
                ValueAnimator valueAnimator = ObjectAnimator.ofFloat(img, "Rotation", -90);
                valueAnimator.setDuration(1000);
                valueAnimator.start();

                ValueAnimator animator = ObjectAnimator.ofFloat(interactTip, "alpha", 0f);
                animator.setDuration(1000);
                animator.setStartDelay(1000);
                animator.start();

            }
        }, 1000);
    }

    private void initUnderlyView() {
        underlyContainer = rootView.findViewById(ViewIds.whole_underly_ly);
        View underly = inflater.inflate(isPortrait ? LayoutRes.com_talrotia_warrant_underly : LayoutRes.com_talrotia_warrant_underly_land, null);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, so the header fills the
        // container's width.
        underlyContainer.addView(underly, -1, -2);

        codeView = rootView.findViewById(ViewIds.code);
        if (isPortrait) {
            AppJumpUtil.setViewSize(codeView, 80, 0);
        }
        nameView = rootView.findViewById(ViewIds.name);
        AppJumpUtil.setScaledTextSize(nameView, 15f);
        nominalView = rootView.findViewById(ViewIds.nominal);
        changeView = rootView.findViewById(ViewIds.change);
        changePreView = rootView.findViewById(ViewIds.changepre);
        arrowIcon = rootView.findViewById(ViewIds.arrow);
        AppJumpUtil.setViewSize(arrowIcon, 13, 11);
        ImageView searchIcon = rootView.findViewById(ViewIds.search_icon);
        AppJumpUtil.setViewSize(searchIcon, ViewGroup.LayoutParams.WRAP_CONTENT, 24);
        underlyLayout = rootView.findViewById(ViewIds.underly_ly);
        // Only case 2 shows the search icon, which matches toolbarClickListener, where portrait
        // code taps open the keypad only for case 2.
        if (caseType != 2)
            searchIcon.setVisibility(View.GONE);
        // In portrait, the code, name and whole header are the click targets; in landscape, a
        // search area, a refresh icon and a close icon are wired instead, each only if the layout
        // has it.
        if (isPortrait) {
            codeView.setOnClickListener(toolbarClickListener);
            nameView.setOnClickListener(toolbarClickListener);
            underlyLayout.setOnClickListener(toolbarClickListener);
        } else {
            rootView.findViewById(ViewIds.search_ly).setOnClickListener(toolbarClickListener);
            AppJumpUtil.setViewSize(rootView.findViewById(ViewIds.search_ly), 50, 40);
            refreshIcon = (ImageView) rootView.findViewById(ViewIds.refresh);
            if (refreshIcon != null) {
                AppJumpUtil.setViewSize(refreshIcon, 30, 30);
                refreshIcon.setOnClickListener(toolbarClickListener);
                // In pull mode the refresh icon is shown only for manual update (HAND) and
                // otherwise takes space while invisible; without pull mode it is always visible.
                if (usePullRefresh) {
                    refreshIcon.setVisibility(SettingHelper.updateType == SettingHelper.HAND ? View.VISIBLE : View.INVISIBLE);
                } else {
                    refreshIcon.setVisibility(View.VISIBLE);
                }
            }
            View ivClose = rootView.findViewById(ViewIds.close_icon);
            if (ivClose != null) {
                AppJumpUtil.setViewSize(ivClose, 25, 25);
                ivClose.setOnClickListener(toolbarClickListener);
            }
        }
    }

    /**
     * Assigned only in landscape, so it stays null in portrait; sendRequest checks for null before
     * changing it.
     */
    private ImageView refreshIcon;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        // Closes the adapter's scroll observer as soon as a finger drag starts; fling and idle
        // states leave it alone.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            if (dataHandler != null)
                ((PortfolioCbbcAdapter) dataHandler).getScrollObserver().close();
        }
    }

    /**
     * Tells whether the current sort column stays visible after switching to column group type.
     * Type 2 always answers false for "22", even though cbbcFields lists it, because that header
     * is disabled in that group. Example: sorting by "64" and switching to type 2 gives false, and
     * the filter callback then resets the sort to "38".
     */
    private boolean isFieldInList(int type) {
        List list = null;
        if (type == 0)
            list = warrantFields;
        else if (type == 2) {
            if ("22".equals(currentField))
                return false;
            else
                list = cbbcFields;
        } else
            list = otherFields;

        if (list != null)
            return list.contains(currentField);
        return false;
    }

    private void restoreFilterState() {
        // Index 4 pairs header4 with field "36". If "36" is the sort field and its header id is
        // missing from the restored id list, it is added and removed from previousIds, so one
        // header never shows both arrows.
        int viewId = sortViewIds[4];
        Integer boxedId = viewId;
        currentIds = (ArrayList) viewIdsByField.get(currentField);
        if (currentField.equals(sortFieldCodes[4]) && !currentIds.contains(boxedId)) {
            currentIds.add(boxedId);
            if (previousIds != null && previousIds.contains(boxedId))
                previousIds.remove(boxedId);
        }
        fieldByViewId.put(viewId, sortFieldCodes[4]);
        // Every header is reset to the plain right arrow and normal color before updateArrows
        // draws only the current and previous sort headers.
        for (int id : sortViewIds) {
            TitleArrowTextView textView = (TitleArrowTextView) viewsById.get(id);
            if (textView != null) {
                textView.setArrow(normalArrow, "right");
                textView.setTextColor(normalColor);
            }
        }
        updateArrows(currentIds, previousIds);
        updateSortTitle();
        // Order matters: the column group is applied first, the tab tags are restored next, and
        // refreshFilterColors then draws from those tags.
        updateFilterVisibility(filterType);
        restoreFilterStates(filterStates);
        LogUtil.i("save", "reset: " + (filterStates == null ? null : filterStates[0] + "  " + filterStates[1] + "  " + filterStates[2] + "  " + filterStates[3]));
        refreshFilterColors();
        // Hidden header: portrait removes the container from layout, while landscape keeps its
        // space and only makes it invisible.
        if (!showUnderly) {
            if (isPortrait)
                underlyContainer.setVisibility(View.GONE);
            else
                underlyLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void clearResults() {
        clearHeaderTexts();
        // An empty list clears the rows while a new underlying code is requested.
        dataHandler.setItems(new ArrayList<String>());
    }

    private void toggleFilterPopup(int index) {
        // A second tap on the open tab only turns that tab back to the unselected color and down
        // icon. Any other tap highlights the tab, records it, switches the popup to that tab's
        // page and shows the popup under the divider.
        if (selectedFilterIndex == index && filterPopup.isShowing()) {
            filterViews[index].setTextColor(unselectedColor);
            filterViews[index].setCompoundDrawables(null, null,
                    unselectedDownIcon, null);
        } else {
            filterViews[index].setTextColor(selectedColor2);
            filterViews[index].setCompoundDrawables(null, null, selectedUpIcon,
                    null);
            selectedFilterIndex = index;
            filterPopup.changeFilterState(index);
            filterPopup.showAsDropDown(divider);
        }
    }

    private void createFilterPopup() {
        // A popup restored from the saved state is reused, and a new one is built only when none
        // exists; case 3 passes min, max and the bull flag so the popup opens with that range.
        if (filterPopup == null) {
            if (caseType == 3)
                filterPopup = new WarrantFilterPopup(WarrantCbbcFragment.this, minValue, maxValue, isBull);
            else
                filterPopup = new WarrantFilterPopup(WarrantCbbcFragment.this);
        }
        // The callback and dismiss listener are attached every time, so a popup carried over from
        // an earlier instance reports to this fragment.
        filterPopup.setFilterCallback(filterListener);
        filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = AppJumpUtil.currentActivity.getWindow()
                        .getAttributes();
                lp.alpha = 1f;
                AppJumpUtil.currentActivity.getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                AppJumpUtil.currentActivity.getWindow().setAttributes(lp);
                // Dismissing clears the popup's unsaved selections and the open-tab index, then
                // recolors the tabs from their stored active tags.
                filterPopup.resetFilters();
                selectedFilterIndex = -1;
                refreshFilterColors();
            }
        });
    }

    private void refreshFilterColors() {
        // Each tab's tag holds a Boolean meaning "filter active"; a null tag counts as inactive.
        if (filterViews != null) {
            int size = filterViews.length;
            for (int i = 0; i < size; i++) {
                boolean enable = filterViews[i].getTag() != null ? (boolean) filterViews[i].getTag() : false;
                int color = 0;
                Drawable icon = null;
                // Inactive tabs use the unselected color and down icon unless their popup is open.
                // Active tabs always use the selected color, with the up icon if open and the down
                // icon if not. Example: tab 2 active and tab 3 open shows tab 2 selected with the
                // down icon and tab 3 selected with the up icon.
                if (!enable) {
                    if (selectedFilterIndex == i) {
                        color = selectedColor2;
                        icon = selectedUpIcon;
                    } else {
                        color = unselectedColor;
                        icon = unselectedDownIcon;
                    }
                } else {
                    color = selectedColor2;
                    icon = selectedFilterIndex == i ? selectedUpIcon : selectedDownIcon;
                }
                filterViews[i].setTextColor(color);
                filterViews[i].setCompoundDrawables(null, null, icon, null);
            }
        }
    }

    private void updateFilterVisibility(int type) {
        // Groups: D holds fields "20" and "79", A holds "64", "200", "66" and "68", B holds "28",
        // "203", "202" and "67", and C holds "495", "494", "504", "503" and "498". Type 0 shows D
        // and A, matching warrantFields; type 2 shows D and B, matching cbbcFields; any other type
        // shows only C, matching otherFields.
        if (type == 0) {
            PortfolioCbbcAdapter.setViewsVisibility(sortHeadersD, View.VISIBLE);
            PortfolioCbbcAdapter.setViewsVisibility(sortHeadersA, View.VISIBLE);
            PortfolioCbbcAdapter.setViewsVisibility(sortHeadersB, View.GONE);
            PortfolioCbbcAdapter.setViewsVisibility(sortHeadersC, View.GONE);
        } else if (type == 2) {
            PortfolioCbbcAdapter.setViewsVisibility(sortHeadersD, View.VISIBLE);
            PortfolioCbbcAdapter.setViewsVisibility(sortHeadersA, View.GONE);
            PortfolioCbbcAdapter.setViewsVisibility(sortHeadersB, View.VISIBLE);
            PortfolioCbbcAdapter.setViewsVisibility(sortHeadersC, View.GONE);
            // Type 2 also turns the "22" header into a plain label with no arrow and no click.
            setFilterHeaderEnabled(false);
        } else {
            PortfolioCbbcAdapter.setViewsVisibility(sortHeadersD, View.GONE);
            PortfolioCbbcAdapter.setViewsVisibility(sortHeadersA, View.GONE);
            PortfolioCbbcAdapter.setViewsVisibility(sortHeadersB, View.GONE);
            PortfolioCbbcAdapter.setViewsVisibility(sortHeadersC, View.VISIBLE);
        }
        // The adapter receives the same type, so the row cells match the visible headers.
        if (dataHandler != null) {
            ((PortfolioCbbcAdapter) dataHandler).setTabType(type);
        }
    }

    private void restoreFilterStates(boolean[] states) {
        if (filterViews != null && states != null) {
            for (int i = 0, length = filterViews.length; i < length; i++) {
                // A states array shorter than the tabs leaves the remaining tabs inactive, and
                // extra entries are ignored.
                boolean flag = states.length > i ? states[i] : false;
                filterViews[i].setTag(flag);
            }
        }
    }

    private WarrantFilterPopup.FilterCallback filterListener = new WarrantFilterPopup.FilterCallback() {
        @Override
        public void onFilterResult(String condition, int type) {
            // Column group 2 asks for list type "5"; every other group asks for "4".
            String requestType = type == 2 ? "5" : "4";
            boolean isSelected = false;
            // When the group changes, isSelected records whether the current sort column
            // disappears. Leaving group 2 makes the "22" header clickable again.
            if (filterType != type) {
                isSelected = !isFieldInList(type);
                if (filterType == 2 && type != 2)
                    setFilterHeaderEnabled(true);
                filterType = type;
                updateFilterVisibility(filterType);
            }
            // A request is sent only if the condition, the list type or the sort column changed;
            // reapplying the same filter does nothing.
            if (!condition.equals(filterCondition) || !requestType.equals(listType) || isSelected) {
                // Runs before listType and filterCondition are overwritten, so the cancelled
                // subscription uses the old list type.
                cancelPendingRequest(listType, currentField);
                if (isSelected) {
                    // When the old sort was "22" and the new group is 2, the "22" header is
                    // disabled again once the sort moves to "38".
                    int flag = "22".equals(currentField) && type == 2 ? 1 : 0;
                    previousIds = currentIds;
                    // The sort falls back to "38", reusing its header ids if they were bound and
                    // otherwise starting with an empty list. previousField is set to "38" too, so
                    // later cancellations use the new field.
                    if (viewIdsByField.containsKey("38"))
                        currentIds = (ArrayList) viewIdsByField.get("38");
                    else
                        currentIds = new ArrayList<Integer>();
                    currentField = "38";
                    previousField = "38";
                    updateArrows(currentIds, previousIds);
                    updateSortTitle();
                    if (flag == 1)
                        setFilterHeaderEnabled(false);
                }
                filterCondition = condition;
                listType = requestType;

                requestList(currentField);
                // Full-screen ads run only while appsFlyerEnabled is false. Cases 0 and 1 go
                // through QuoteTabFragment and other cases through a delayed request.
                if (!AppJumpUtil.appsFlyerEnabled) {
                    if (caseType != 0 && caseType != 1) {
                        MainHelper.delayRequestFullAd("");
                    } else
                        QuoteTabFragment.showFullAd();
                }
            }
        }

        @Override
        public void onTabStates(boolean[] flags) {
            restoreFilterStates(flags);
        }

        @Override
        public void onTabChanged(int index) {
            selectedFilterIndex = index;
            refreshFilterColors();
        }
    };

    private void requestList(String field) {
        // last trading date ("70") is requested as remaining trading days ("80")
        String swapped = "70".equals(field) ? "80" : field;
        // Pull mode subscribes through requestData. Otherwise a sorted-list request posts its
        // comma-separated codes to mHandler, where _refreshUI handles them.
        if (usePullRefresh)
            requestData(listType, underlyCode, swapped, currentOrder, 0, pageSize2, "", filterCondition, "");
        else
            RequestCommand.requestSortedList(mHandler, sortUrl, listType, underlyCode, swapped, currentOrder, 0, pageSize2, "", filterCondition);
    }

    @Override
    protected void refreshSort() {
        if (AppJumpUtil.getRetryCallback() != null) {
            AppJumpUtil.getRetryCallback().retryFinish();
        }
        setLoadingVisibility(true);
        cancelPendingRequest(listType, previousField);
        requestList(currentField);
    }

    private void cancelPendingRequest(String listType, String field) {
        // Only an active pull subscription (requestId not -1) is cancelled. The field goes through
        // the same "70" to "80" swap as the request, so the cancel matches it, and requestId is
        // reset so a second call does nothing.
        if (usePullRefresh && requestId != -1) {
            String swappedField = "70".equals(field) ? "80" : field;
            RequestCommand.sendQuoteIndex(listType, requestId, swappedField);
            requestId = -1;
        }
    }

    private void setFilterHeaderEnabled(boolean enabled) {
        // Disabling also removes the arrow but keeps the normal text color, so the header still
        // reads as a column title.
        if (enabled) {
            filterHeader.setClickable(true);
            filterHeader.setArrow(normalArrow, "right");
            filterHeader.setTextColor(normalColor);
        } else {
            filterHeader.setClickable(false);
            filterHeader.setArrow(null, "right");
            filterHeader.setTextColor(normalColor);
        }
    }

    private void showPopupBar(boolean show) {
        if (show) {
            SearchKeypadDialog dialog = this.keyboard;
            // The keypad is built on first use with HK-only search and the index tab on; its
            // default page is on only in portrait. A chosen code goes to changeUnderlyCode, and
            // closing the keypad comes back here with false.
            if (dialog == null) {
                this.keyboard = new SearchKeypadDialog.Builder()
                        .setCallback(new SearchKeypadDialog.SearchCallback() {
                            @Override
                            public void onCodeSelected(String code) {
                                changeUnderlyCode(code);
                            }

                            @Override
                            public void onDismiss() {
                                showPopupBar(false);
                            }
                        }).setIndexTabEnabled(true).setHkOnly(true).setTabsVisible(false).setShortcutEnabled(false)
                        .setDefaultPageEnabled(isPortrait).setShortcutResultsEnabled(false).setHotNewsEnabled(false).build();
            } else {
                dialog.refreshSearch();
            }
            // The keypad is built once and reused, with its input cleared on later opens. The
            // value 80 is passed straight to showFromAnchor.
            this.keyboard.showFromAnchor(getView(), 80, 0, 0);
        } else {
            SearchKeypadDialog dialog = this.keyboard;
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Posted, so it runs after the result is delivered. A non-numeric code switches the main
        // menu; a non-empty numeric code opens its detail page, hiding the current detail first
        // when isFlagS is on.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (data != null) {
                    String code = data.getStringExtra("code");
                    if (!StringUtil.isNumeric(code)) {
                        ModuleManager.changeMainMenuByChild(80, 0);
                    } else if (AppJumpUtil.getMenuCallback() != null && !TextUtils.isEmpty(code)) {
                        if (AppJumpUtil.isFlagS()) {
                            AppJumpUtil.getMenuCallback().hideSecBase(false);
                            AppJumpUtil.getMenuCallback().showSecBase(code, false);
                        } else
                            AppJumpUtil.getMenuCallback().showSecBase(code, true);
                    }
                }
            }
        });
    }

    private void changeUnderlyCode(String code) {
        // The code is first mapped through MarketDataCache when the cache has a non-blank entry
        // for it. An empty result changes nothing; otherwise pull subscriptions are dropped, the
        // header and rows are cleared, and both the shared defaultSymbol and this fragment's code
        // change before the list and quote are requested again.
        AppJumpUtil.logEvent("Click", "HKStock_WarrCBBC_ChgCode");
        if (!AppJumpUtil.appsFlyerEnabled)
            MainHelper.delayRequestFullAd("Market");
        if (!StringUtil.isBlank(MarketDataCache.getTextForCode(code))) {
            code = MarketDataCache.getTextForCode(code);
        }
        if (!TextUtils.isEmpty(code)) {
            if (usePullRefresh)
                removeRequest();
            clearResults();
            AppJumpUtil.defaultSymbol = code;
            underlyCode = code;
            sendRequest();
        }
    }

    private View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The four views map to indices 0 to 3 in the same order as filterViews.
            if (v.getId() == ViewIds.type)
                toggleFilterPopup(0);
            if (v.getId() == ViewIds.issuer)
                toggleFilterPopup(1);

            if (v.getId() == ViewIds.last_tr_day)
                toggleFilterPopup(2);
            if (v.getId() == ViewIds.more)
                toggleFilterPopup(3);
        }
    };

    @Override
    protected void readBundleData() {
        super.readBundleData();
        FilterState bundle = (FilterState) savedBundles.get(caseType);
        if (bundle != null) {
            currentIds = bundle.fieldList;
            previousIds = bundle.typeList;
            currentField = bundle.sortField;
            currentOrder = bundle.sortOrder;
            filterCondition = bundle.filter;
            filterStates = bundle.filterChanges;
            filterType = bundle.curType;
            if (caseType != 0 && caseType != 1)
                underlyCode = AppJumpUtil.defaultSymbol;
            else
                underlyCode = bundle.category;
            listType = bundle.reqId;
            filterPopup = bundle.listener;
        }
        LogUtil.e("save", "readBundleData  saveCase :" + caseType + "    " + bundle + "  " + filterPopup);

        // Posted so the view work runs after the base class finishes its bundle handling, with the
        // restored values already in place.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                restoreFilterState();
                createFilterPopup();
                // The rotate hint runs only in portrait and at most once per static flag:
                // underlyShown for a QuoteTabFragment parent and barShown for any other parent.
                if (isPortrait && rootView != null) {
                    if (getParentFragment() != null && getParentFragment() instanceof QuoteTabFragment) {
                        if (!underlyShown) {
                            animateRotateHint(rootView);
                            WarrantCbbcFragment.underlyShown = true;
                        }
                    } else if (!barShown) {
                        animateRotateHint(rootView);
                        WarrantCbbcFragment.barShown = true;
                    }
                }
            }
        });
    }

    private void saveBundle() {
        // Returns early before initViews has run, so a hidden fragment without views never
        // replaces a saved entry with empty state.
        if (filterViews == null)
            return;
        int length = filterViews.length;
        boolean[] filterChanges = new boolean[length];
        for (int i = 0; i < length; i++) {
            filterChanges[i] = filterViews[i].getTag() == null ? false : (boolean)filterViews[i].getTag();
        }
        // Stores the sort ids, sort field, order, condition, column group, underlying code, list
        // type, active tab flags and the popup under caseType, replacing any earlier entry.
        FilterState bundle = new FilterState(currentIds, previousIds, currentField, currentOrder, filterCondition, filterType, underlyCode, listType, filterChanges, filterPopup);
        savedBundles.put(caseType, bundle);
        LogUtil.i("save", "saveBundle:" + caseType + "   " + bundle);
    }

    @Override
    public boolean onBackPressed() {
        // Case 3 inside a parent fragment always consumes back and returns true; it closes the
        // parent's panel when the parent is a MarketFragment or MarketMainFragment.
        if (caseType == 3 && getParentFragment() != null) {
            if (getParentFragment() instanceof MarketFragment)
                ((MarketFragment) getParentFragment()).hideLevel2Panel();
            else if (getParentFragment() instanceof MarketMainFragment)
                ((MarketMainFragment) getParentFragment()).closeLevel2();
            return true;
        }
        return super.onBackPressed();
    }

    private View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Portrait opens the keypad only for case 2. Landscape opens it for any case except 0,
            // 1 and 3; those cases instead return the current code as RESULT_OK and finish, but
            // only inside LandActvity.
            if (v.getId() == ViewIds.search_ly || v.getId() == ViewIds.code) {
                if (isPortrait) {
                    if (caseType != 2)
                        return;
                    AppJumpUtil.logEvent("Click", "CodeSearchIcon");
                    showPopupBar(true);
                } else {
                    if (caseType != 0 && caseType != 1 && caseType != 3) {
                        AppJumpUtil.logEvent("Click", "CodeSearchIcon");
                        showPopupBar(true);
                    } else {
                        FragmentActivity activity = AppJumpUtil.currentActivity;
                        if (activity != null && activity instanceof LandActvity) {
                            Intent i = new Intent();
                            i.putExtra("code", underlyCode);
                            AppJumpUtil.currentActivity.setResult(Activity.RESULT_OK, i);
                            AppJumpUtil.currentActivity.finish();
                            AppJumpUtil.isPhone = true;
                        }
                    }
                }
            }
            // An empty code is ignored. A non-numeric code switches the main menu, and a numeric
            // code opens its detail page through the menu callback.
            if (v.getId() == ViewIds.underly_ly || v.getId() == ViewIds.name) {
                if (TextUtils.isEmpty(underlyCode))
                    return;
                if (!StringUtil.isNumeric(underlyCode)) {
                    ModuleManager.changeMainMenuByChild(80, 0);
                } else if (AppJumpUtil.getMenuCallback() != null && !TextUtils.isEmpty(underlyCode)) {
                    if (AppJumpUtil.isFlagS()) {
                        AppJumpUtil.getMenuCallback().hideSecBase(false);
                        AppJumpUtil.getMenuCallback().showSecBase(underlyCode, false);
                    } else
                        AppJumpUtil.getMenuCallback().showSecBase(underlyCode, true);
                }
            }
            // Refresh reloads only the underlying quote; close finishes the activity and sets
            // isPhone.
            if (v.getId() == ViewIds.refresh) {
                requestUnderly();
            } else if (v.getId() == ViewIds.close_icon) {
                AppJumpUtil.currentActivity.finish();
                AppJumpUtil.isPhone = true;
            }
        }
    };

    public boolean isShowUnderly() {
        return showUnderly;
    }

    private void initViews() {
        // Orientation 1 is the platform's portrait constant, used when there is no activity; it
        // later sets the adapter's column count to 2, and any other value sets 5.
        if (orientationListener == null)
            orientationListener = new MyOrientationEventListener(AppJumpUtil.appContext);
        loadStrings();
        requestedOrientation = getActivity() == null ? 1 : getActivity().getRequestedOrientation();
        // Theme colors fall back to white and blue. The drawables get explicit bounds because
        // setCompoundDrawables draws nothing for a drawable without bounds.
        TypedArray ta = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_warrant_filter_unselected_txt,
                AttrRes.com_talrotia_warrant_filter_selected_txt, AttrRes.com_talrotia_warrant_filter_selected_up_icon, AttrRes.com_talrotia_warrant_filter_selected_down_icon,
                AttrRes.com_talrotia_warrant_filter_unselected_up_icon, AttrRes.com_talrotia_warrant_filter_unselected_down_icon, AttrRes.com_talrotia_separator, AttrRes.com_talrotia_general_bg});
        unselectedColor = ta.getColor(0, Color.WHITE);
        selectedColor2 = ta.getColor(1, Color.BLUE);
        selectedUpIcon = ta.getDrawable(2);
        selectedDownIcon = ta.getDrawable(3);
        unselectedUpIcon = ta.getDrawable(4);
        unselectedDownIcon = ta.getDrawable(5);
        int separator = ta.getColor(6, Color.BLUE);
        int backgroundColor = ta.getColor(7, Color.BLUE);
        ta.recycle();
        selectedUpIcon.setBounds(0, 0, selectedUpIcon.getMinimumWidth(),
                selectedUpIcon.getMinimumHeight());
        selectedDownIcon.setBounds(0, 0, selectedDownIcon.getMinimumWidth(),
                selectedDownIcon.getMinimumHeight());
        unselectedUpIcon.setBounds(0, 0, unselectedUpIcon.getMinimumWidth(),
                unselectedUpIcon.getMinimumHeight());
        unselectedDownIcon.setBounds(0, 0,
                unselectedDownIcon.getMinimumWidth(),
                unselectedDownIcon.getMinimumHeight());

        initUnderlyView();
        divider = rootView.findViewById(ViewIds.divider);
        // The divider takes the page background color in portrait for cases 0 and 1, and the
        // separator color everywhere else.
        if (isPortrait && (caseType == 1 || caseType == 0)) {
            divider.setBackgroundColor(backgroundColor);
        } else
            divider.setBackgroundColor(separator);
        noDataView = rootView.findViewById(ViewIds.nodata);
        filterBar = rootView.findViewById(ViewIds.filter_header);
        TextView typeBtn = (TextView) rootView.findViewById(ViewIds.type);
        TextView issuerBtn = (TextView) rootView.findViewById(ViewIds.issuer);
        TextView lastBtn = (TextView) rootView.findViewById(ViewIds.last_tr_day);
        TextView moreBtn = (TextView) rootView.findViewById(ViewIds.more);
        // Case 3 hides the type tab and its neighbor view, but the tab stays at index 0 of
        // filterViews, so the indices stay aligned.
        if (caseType == 3) {
            typeBtn.setVisibility(View.GONE);
            rootView.findViewById(ViewIds.a).setVisibility(View.GONE);
        }

        filterViews = new TextView[]{typeBtn, issuerBtn, lastBtn, moreBtn};
        for (TextView textView : filterViews) {
            AuxiliaryUtil.setTextSize(textView, 14);
            textView.setOnClickListener(filterClickListener);
        }
        String nameField = null;
        // The name column field follows the app language: "2" for traditional Chinese, "3" for
        // simplified Chinese and "4" otherwise, the same set fillUnderlyData picks the underlying
        // name from.
        if (SettingHelper.checkLan(SettingHelper.TC))
            nameField = "2";
        else if (SettingHelper.checkLan(SettingHelper.SC))
            nameField = "3";
        else
            nameField = "4";

        // All three groups share the code, name, price, change, volume, turnover and last five
        // columns; only the middle fields differ.
        warrantFields = Arrays.asList(new String[]{"1", nameField, "34", "40", "36", "38", "37", "20", "64", "200",
                "66", "79", "68", "75", "76", "22", "80", "70"});

        cbbcFields = Arrays.asList(new String[]{"1", nameField, "34", "40", "36", "38", "37", "20", "28", "203",
                "202", "79", "67", "75", "76", "22", "80", "70"});

        otherFields = Arrays.asList(new String[]{"1", nameField, "34", "40", "36", "38", "37", "495", "494", "504",
                "503", "498", "75", "76", "22", "80", "70"});

        // sortFieldCodes and sortViewIds are parallel arrays of 27 entries: header i sorts by
        // field i. Example: index 24 is header24 with "22", which becomes filterHeader; index 4 is
        // header4 with "36".
        sortFieldCodes = new String[]{"1", nameField, "34", "40", "36", "38", "37", "20", "64", "200", "66", "28",
                "203", "202", "79", "68", "67", "495", "494", "504", "503", "498", "75", "76", "22", "80", "70"};
        sortViewIds = new int[]{ViewIds.header1, ViewIds.list_name, ViewIds.header2, ViewIds.header3,
                ViewIds.header4, ViewIds.header5, ViewIds.header6, ViewIds.header7, ViewIds.header8,
                ViewIds.header9, ViewIds.header10, ViewIds.header11, ViewIds.header12, ViewIds.header13,
                ViewIds.header14, ViewIds.header15, ViewIds.header16, ViewIds.header17, ViewIds.header18,
                ViewIds.header19, ViewIds.header20, ViewIds.header21, ViewIds.header22, ViewIds.header23,
                ViewIds.header24, ViewIds.header25, ViewIds.header26};
        filterHeader = (TitleArrowTextView) rootView.findViewById(sortViewIds[24]);
        String[] headerTextArray = {AuxiliaryUtil.getString(StringRes2.com_talrotia_list_code), AuxiliaryUtil.getString(StringRes2.com_talrotia_list_name),
                AuxiliaryUtil.getString(StringRes2.com_talrotia_list_nominal), AuxiliaryUtil.getString(StringRes2.com_talrotia_list_change), AuxiliaryUtil.getString(StringRes2.com_talrotia_list_changePer),
                AuxiliaryUtil.getString(StringRes2.com_talrotia_warrant_field_vol), AuxiliaryUtil.getString(StringRes2.com_talrotia_warrant_field_turnover),
                AuxiliaryUtil.getString(StringRes2.com_talrotia_warrant_field_exprice), AuxiliaryUtil.getString(StringRes2.com_talrotia_fid_exercseprice), AuxiliaryUtil.getString(StringRes2.com_talrotia_warrant_field_money),
                AuxiliaryUtil.getString(StringRes2.com_talrotia_fid_delta), AuxiliaryUtil.getString(StringRes2.com_talrotia_warrant_field_callprice), AuxiliaryUtil.getString(StringRes2.com_talrotia_warrant_field_chg_to_cp),
                AuxiliaryUtil.getString(StringRes2.com_talrotia_warrant_field_chg_to_cp_per), AuxiliaryUtil.getString(StringRes2.com_talrotia_warrant_field_prem), AuxiliaryUtil.getString(StringRes2.com_talrotia_warrant_field_egr),
                AuxiliaryUtil.getString(StringRes2.com_talrotia_warrant_cbbc_g_ratio), AuxiliaryUtil.getString(StringRes2.com_talrotia_fid_upstrike), AuxiliaryUtil.getString(StringRes2.com_talrotia_fid_lostrike), AuxiliaryUtil.getString(StringRes2.com_talrotia_fid_inoutstrike), AuxiliaryUtil.getString(StringRes2.com_talrotia_warrant_field_to_strike),
                AuxiliaryUtil.getString(StringRes2.com_talrotia_fid_potentialreturn), AuxiliaryUtil.getString(StringRes2.com_talrotia_warrant_field_oty), AuxiliaryUtil.getString(StringRes2.com_talrotia_warrant_field_oty_per),
                AuxiliaryUtil.getString(StringRes2.com_talrotia_fid_entitle), AuxiliaryUtil.getString(StringRes2.com_talrotia_fid_tr_days1), AuxiliaryUtil.getString(StringRes2.com_talrotia_fid_last_tr1)};

        sortHeadersD = new TitleArrowTextView[]{(TitleArrowTextView) rootView.findViewById(sortViewIds[7]), (TitleArrowTextView) rootView.findViewById(sortViewIds[14])};
        sortHeadersA = new TitleArrowTextView[]{(TitleArrowTextView) rootView.findViewById(sortViewIds[8]), (TitleArrowTextView) rootView.findViewById(sortViewIds[9]), (TitleArrowTextView) rootView.findViewById(sortViewIds[10]), (TitleArrowTextView) rootView.findViewById(sortViewIds[15])};
        sortHeadersB = new TitleArrowTextView[]{(TitleArrowTextView) rootView.findViewById(sortViewIds[11]), (TitleArrowTextView) rootView.findViewById(sortViewIds[12]), (TitleArrowTextView) rootView.findViewById(sortViewIds[13]), (TitleArrowTextView) rootView.findViewById(sortViewIds[16])};
        TitleArrowTextView titleArrow1 = (TitleArrowTextView) rootView.findViewById(sortViewIds[17]);
        TitleArrowTextView titleArrow2 = (TitleArrowTextView) rootView.findViewById(sortViewIds[18]);
        TitleArrowTextView titleArrow3 = (TitleArrowTextView) rootView.findViewById(sortViewIds[19]);
        TitleArrowTextView titleArrow4 = (TitleArrowTextView) rootView.findViewById(sortViewIds[20]);
        TitleArrowTextView titleArrow5 = (TitleArrowTextView) rootView.findViewById(sortViewIds[21]);
        sortHeadersC = new TitleArrowTextView[]{titleArrow1, titleArrow2, titleArrow3, titleArrow4, titleArrow5};

        // Starts at 1, so the code header at index 0 keeps its layout text while the other 26
        // headers get localized titles.
        for (int i = 1; i < 27; i++) {
            View view = rootView.findViewById(sortViewIds[i]);
            ((TitleArrowTextView) view).setText(headerTextArray[i]);
        }

        initPullToRefresh(rootView);
        listView = (MyListViewItemNoMove) rootView.findViewById(ViewIds.list);
        // The adapter shares the base class's resultMap, so quote values written there appear in
        // the rows when the list is notified.
        PortfolioCbbcAdapter adapter = new PortfolioCbbcAdapter(resultMap);
        dataHandler = adapter;
        listView.setAdapter(adapter);

        if (swipe.getPullable())
            setSwipeLayout(swipe);

        listView.setOnScrollListener(this);

        View v = rootView.findViewById(ViewIds.header);
        // "38" is handed to the base class as the default sort field when the headers are bound,
        // the same field the filter callback falls back to.
        bindSortViews(v, "38");
        AppJumpUtil.setViewSize(v, 0, 30);
        ((PortfolioCbbcAdapter) dataHandler).setDisplayMode(caseType);
        ((PortfolioCbbcAdapter) dataHandler).setColumnCount(requestedOrientation == 1 ? 2 : 5);
        ((PortfolioCbbcAdapter) dataHandler).bindHeader(v);
        timeContainer = rootView.findViewById(ViewIds.time_ll);
        timeView = timeContainer.findViewById(ViewIds.time);
    }

    public void requestUnderly() {
        // In pull mode, with a non-zero update type on a supported device, the underlying is
        // fetched with a single request; in every other case the base class's performRequest runs.
        if (usePullRefresh && SettingHelper.updateType != 0 && LoginManager.isSupportedDevice()) {
            RequestCommand.requestTimeCallbackSimple(null, AuxiliaryUtil.getString(StringRes2.com_talrotia_quote_underly_url, RequestCommand.contentKey), underlyCode, null);
        } else
            performRequest();
    }

    private void updateUnderlyView(HashMap datas) {
        // Non-numeric codes show the text after the first dot, and "CEI" is shown as "HSCEI"; a
        // code with no dot is shown whole. Numeric codes are padded to five digits. Examples:
        // "HSIS.HSI" shows "HSI" and "700" shows "00700".
        if (!TextUtils.isEmpty(underlyCode)) {
            String code = underlyCode;
            boolean numeric = underlyCode.matches("[0-9]+");
            if (!numeric) {
                code = underlyCode.substring(underlyCode.indexOf(".") + 1);
                code = "CEI".equals(code) ? "HSCEI" : code;
            } else {
                code = StringUtil.padLeftZeros(underlyCode, 5);
            }
            codeView.setText(code);
            if (datas.containsKey("unname"))
                nameView.setText(datas.get("unname").toString());
            if (datas.containsKey("unclose"))
                closePrice = datas.get("unclose").toString();
            // For numeric codes an empty nominal falls back to the stored close price, which
            // fillUnderlyData keeps in a field instead of the map.
            if (datas.containsKey("unnominal")) {
                String last = datas.get("unnominal").toString();
                nominalView.setText(numeric ? QuoteHelper.defaultIfEmpty(last, closePrice) : last);
            }
            if (datas.containsKey("unchgpre")) {
                String change = datas.get("unchg").toString();
                String changePre = datas.get("unchgpre").toString();
                changeView.setText(change + changePre);
                // Element 0 is the color for the price and change, element 1 the arrow drawable
                // and element 2 its visibility; landscape passes white as the base color.
                Object[] objs = isPortrait ? AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.appContext, change) :
                        AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.appContext, change, ColorRes.com_talrotia_white);
                nominalView.setTextColor((int) objs[0]);
                changeView.setTextColor((int) objs[0]);
                arrowIcon.setImageDrawable((Drawable) objs[1]);
                arrowIcon.setVisibility((int) objs[2]);
            }
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        // Messages with this what value carry the comma-separated codes from the sorted-list
        // request. An empty list shows the no-data view and stops the loader. Otherwise the result
        // map is reset, the visible rows are sliced into pendingCodes and a refresh thread loads
        // their quotes.
        if (msg.what == 8575494) {
            String codes = (String) msg.obj;
            this.codes.clear();
            this.codes.addAll(QuoteHelper.splitToList(codes, ","));
            dataHandler.setItems(this.codes);
            if (this.codes.size() == 0) {
                listView.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
                setLoadingVisibility(false);
            } else {
                listView.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.GONE);
                resetResultMap(this.codes);
                pendingCodes = QuoteHelper.sliceVisibleItems(listView, this.codes);
                (new PullRefreshListFragment.RefreshThread()).start();
            }
        }
    }

    public void fillUnderlyData(Map quotation, Map datas) {
        // Numeric codes pass 3 as the digit count and other codes pass 2. The change percent
        // always uses 2 digits.
        int digit = 2;
        if (StringUtil.isNumeric(underlyCode))
            digit = 3;
        // The name is stored only if the localized pick is non-empty; the assignment inside the
        // condition also updates underlyName.
        if ((quotation.containsKey("2") || quotation.containsKey("3") || quotation.containsKey("4"))
                && !TextUtils.isEmpty(underlyName = AppJumpUtil.pickLocalizedText(quotation.get("2"), quotation.get("3"), quotation.get("4"))))
            datas.put("unname", underlyName);
        if (quotation.containsKey("34"))
            datas.put("unnominal", quotation.get("34") == null ? "" : StringUtil.formatFixed(quotation.get("34"), digit));
        // The close price goes to a field, not the map, so a later update can use it as the
        // nominal fallback even when field 49 is absent from that batch.
        if (quotation.containsKey("49"))
            closePrice = quotation.get("49") != null ? StringUtil.formatFixed(quotation.get("49"), digit) : "";
        if (quotation.containsKey("40"))
            datas.put("unchg", StringUtil.formatNumber(quotation.get("40"), digit, true));
        if (quotation.containsKey("36"))
            datas.put("unchgpre", StringUtil.formatPercent(quotation.get("36"), 2, true));
    }

    @Override
    public void handleQuoteStruct(QuoteItem item, HashMap map) {
        super.handleQuoteStruct(item, map);
        // Only the quote for the current underlying code marks the map. The "underly" key holds
        // null on purpose: handleUI tests only for the key, which makes the whole map a header
        // update.
        if (item.getCode().equals(underlyCode)) {
            fillUnderlyData(item.getFields(), map);
            isNeedRefresh = true;
            map.put("underly", null);
        }
    }

    @Override
    public void handleUI(HashMap map) {
        // A map holding the underlying's quote updates only the header, so list rows from the same
        // batch wait for the next notify.
        if (map.containsKey("underly")) {
            updateUnderlyView(map);
        } else {
            dataHandler.notifyDataSetChanged();
        }
    }

    @Override
    public void initPullToRefresh(View view) {
        swipe = (PullToRefreshLayout) view.findViewById(ViewIds.refresh_layout);
        // Pull-to-refresh is switched off only in pull mode with a non-zero update type on an
        // unsupported device. Otherwise a pull shows the ad path for the case and reloads the
        // underlying quote.
        if (usePullRefresh && SettingHelper.updateType != 0 && !LoginManager.isSupportedDevice()) {
            swipe.setPullable(false);
        } else {
            swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    isRefreshing = true;
                    if (caseType != 0 && caseType != 1) {
                        MainHelper.delayRequestFullAd("");
                    } else {
                        QuoteTabFragment.showFullAd();
                    }
                    requestUnderly();
                }
            });
        }
    }

    @Override
    protected void pushCodes(List codes) {
        super.pushCodes(codes);
        // An empty list swaps the list for the no-data view, and a non-empty list swaps it back.
        if (codes.size() == 0) {
            noDataView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            noDataView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onQuoteUpdate(String code, PorDataStruct dstruct, Map map) {
        // Common quote fields are filled first, then the fields specific to this list.
        EventQuoteHelper.fillHkQuote(code, dstruct, map);
        fillWarrantFields(dstruct, map);
    }

    private void fillWarrantFields(PorDataStruct dstruct, Map map) {
        // Each field is written only if its key is present, and a present null becomes a
        // placeholder, so values missing from a partial update keep their old text.
        if (map.containsKey("36"))
            dstruct.setChgPercent(StringUtil.formatPercentWrapped(map.get("36"), 2, true, false));
        if (map.containsKey("16"))
            dstruct.setSec_type(map.get("16") == null ? "" : map.get("16").toString());
        // Example: "35" becomes "35" plus a space and the localized day word; an empty or null
        // value shows "-".
        if (map.containsKey("80")) {
            String days = map.get("80") == null ? "" : map.get("80").toString();
            dstruct.setAvailable_tr_days(!TextUtils.isEmpty(days) ? days + " " + AppJumpUtil.getResString(StringRes2.com_talrotia_day) : "-");
        }
        // Example: "28/06/24" is read as dd/MM/yy and shown as "28/06/2024". A four-digit year is
        // also taken literally by the two-letter pattern, and text that fails to parse, including
        // the "-" placeholder, is shown unchanged.
        if (map.containsKey("70")) {
            String lastTradeDate = map.get("70") == null ? emptyValue : map.get("70").toString();
            SimpleDateFormat format = StringUtil.getSimpleDateFormat("dd/MM/yy");
            try {
                Date date = format.parse(lastTradeDate);
                format.applyPattern("dd/MM/yyyy");
                lastTradeDate = format.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            dstruct.setLast_trade_date(lastTradeDate);
        }
        if (map.containsKey("20"))
            dstruct.setEx_price(map.get("20") == null ? "-" : StringUtil.formatFixed(map.get("20").toString(), 3));
        // The value is cast to Long, so field 75 must arrive as a Long.
        if (map.containsKey("75"))
            dstruct.setO_qty(map.get("75") == null ? emptyValue : StringUtil.formatEnUnits((Long) map.get("75"), 2));
        if (map.containsKey("76"))
            dstruct.setO_qty_pre(map.get("76") == null ? emptyValue : StringUtil.formatFixed(map.get("76"), 2) + "%");
        if (map.containsKey("79"))
            dstruct.setPremium(map.get("79") == null ? emptyValue : StringUtil.formatDecimal(map.get("79"), 2, true) + "%");
        if (map.containsKey("200"))
            dstruct.setMoneyness(map.get("200") == null ? "-" : StringUtil.formatDecimal(map.get("200"), 2, true) + "%");
        if (map.containsKey("64"))
            dstruct.setIV(map.get("64") == null ? emptyValue : StringUtil.formatFixed(map.get("64"), 2) + "%");
        if (map.containsKey("68"))
            dstruct.setGearing_r(map.get("68") == null ? emptyValue : StringUtil.formatFixed(map.get("68"), 3));
        if (map.containsKey("28"))
            dstruct.setCall_price(map.get("28") == null ? emptyValue : StringUtil.formatFixed(map.get("28"), 3));
        if (map.containsKey("203"))
            dstruct.setTo_call_pre(map.get("203") == null ? emptyValue : StringUtil.formatFixed(map.get("203"), 3));
        if (map.containsKey("202"))
            dstruct.setTo_call(map.get("202") == null ? emptyValue : StringUtil.formatDecimal(map.get("202"), 2, true) + "%");
        if (map.containsKey("67"))
            dstruct.setGearing_r_per(map.get("67") == null ? emptyValue : StringUtil.formatFixed(map.get("67"), 3));
        if (map.containsKey("22"))
            dstruct.setE_r(map.get("22") == null ? emptyValue : StringUtil.formatFixed(map.get("22"), 0));
        if (map.containsKey("66"))
            dstruct.setDelta(map.get("66") == null ? "-" : StringUtil.formatDecimal(map.get("66"), 3, true));
        if (map.containsKey("504"))
            dstruct.setItr_otr(map.get("504") == null ? emptyValue : map.get("504").toString());
        // A Double exactly 0 shows "0" instead of a formatted percentage; every other value goes
        // through formatPercentWrapped.
        if (map.containsKey("503"))
            dstruct.setTo_strike(map.get("503") instanceof Double && (Double) map.get("503") == 0 ? "0" : StringUtil.formatPercentWrapped(map.get("503"), 2, false, false));
        if (map.containsKey("495"))
            dstruct.setUp_distrike(map.get("495") == null ? emptyValue : StringUtil.formatFixed(map.get("495"), 3));
        if (map.containsKey("494"))
            dstruct.setLower_distrike(map.get("494") == null ? emptyValue : StringUtil.formatFixed(map.get("494"), 3));
        if (map.containsKey("498"))
            dstruct.setP_return(map.get("498") == null ? emptyValue : StringUtil.formatPercentWrapped(map.get("498"), 2, false, false));
    }


    /**
     * Receives the one-shot quote requests used when pull mode is off. showTip is true for list
     * quotes, which show the delayed-data line with a market code picked from the received codes.
     * It is false for the underlying request.
     */
    private class QuoteCallback implements RefreshContentFragment.QuoteDataCallBack {
        private boolean showTip;

        public QuoteCallback(boolean showTip) {
            super();
            this.showTip = showTip;
        }

        @Override
        public void onQuoteStart() {
        }

        @Override
        public void onCodesReceived(String[] codes) {
            if (showTip) {
                String tip = AppJumpUtil.getResString(StringRes2.com_talrotia_tip_dl15);
                timeContainer.setVisibility(View.VISIBLE);
                timeView.setText(tip + QuoteHelper.pickMarketCode(codes, market));
            }
        }

        @Override
        public void onQuoteReceived(QuoteBatch batch) {
            // Items are merged into a fresh map on the callback's thread. handleCallback is posted
            // to the main handler only when handleQuoteStruct has set isNeedRefresh; this callback
            // never clears that flag.
            if (batch.getSize() > 0) {
                final HashMap updates = new HashMap();
                List<QuoteItem> list = batch.getItems();
                for (QuoteItem q : list)
                    handleQuoteStruct(q, updates);
                if (isNeedRefresh)
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            WarrantCbbcFragment.this.handleCallback(updates);
                        }
                    });
            }
        }

    }

    /**
     * quoteCallback serves the list rows in onCodesAdded, and quoteCallbackAlt serves the
     * underlying request in sendRequest.
     */
    private RefreshContentFragment.QuoteDataCallBack quoteCallback = new QuoteCallback(true);
    private RefreshContentFragment.QuoteDataCallBack quoteCallbackAlt = new QuoteCallback(false);

    @Override
    public void removeRequest() {
        if (usePullRefresh) {
            // The underlying is unsubscribed only when the code is numeric or the device is
            // unsupported. Those are exactly the cases in which sendRequest subscribed it over TCP
            // instead of making a single request.
            RequestCommand.sendQuoteIndex(listType, requestId, previousField);
            if (StringUtil.isNumeric(underlyCode) || !LoginManager.isSupportedDevice())
                RequestCommand.sendQuoteCodes(underlyCode, underlyFieldList);
        }
        // The displayed codes are dropped and cleared in every mode, so a later onCodesAdded
        // starts from an empty set.
        onCodesDropped(displayedCodes);
        displayedCodes.clear();
    }

    public void setPortrait(boolean isPortrait) {
        this.isPortrait = isPortrait;
    }

    @Override
    public void startMyTimer() {
        // Login state three uses the base class's timer; any other state makes one direct
        // sendRequest.
        if (LoginState.isStatusThree()) {
            super.startMyTimer();
        } else {
            sendRequest();
        }
    }

    @Override
    public void sendRequest() {
        // Cases 0 and 1 reread the current stock code on every request, so they follow the outside
        // selection instead of a saved or searched code.
        if (caseType == 1 || caseType == 0)
            underlyCode = AppJumpUtil.getStockCode();
        String swappedField = "70".equals(currentField) ? "80" : currentField;
        if (usePullRefresh) {
            // A non-numeric code on a supported device is fetched once, with pull-to-refresh and
            // refresh icons shown. Otherwise it is subscribed over TCP, and those controls appear
            // only for manual update. The view changes are posted to the handler.
            if (!StringUtil.isNumeric(underlyCode) && LoginManager.isSupportedDevice()) {
                RequestCommand.requestTimeCallbackSimple(null, AuxiliaryUtil.getString(StringRes2.com_talrotia_quote_underly_url, RequestCommand.contentKey), underlyCode, null);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshIcon != null)
                            refreshIcon.setVisibility(View.VISIBLE);
                        if (swipe != null) {
                            swipe.setPullable(true);
                        }
                        BaseFragment f = AppJumpUtil.currentFragment;
                        if (f != null && f instanceof MarketMainFragment)
                            f.refresh.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                RequestCommand.sendQuoteTcp(underlyCode, underlyFieldList, commandType);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshIcon != null)
                            refreshIcon.setVisibility(SettingHelper.updateType == SettingHelper.HAND ? View.VISIBLE : View.INVISIBLE);
                        if (swipe != null)
                            swipe.setPullable(SettingHelper.updateType == SettingHelper.HAND);
                        BaseFragment f = AppJumpUtil.currentFragment;
                        if (f != null && f instanceof MarketMainFragment)
                            f.refresh.setVisibility(SettingHelper.updateType == SettingHelper.HAND ? View.VISIBLE : View.GONE);
                    }
                });
            }
            requestData(listType, underlyCode, swappedField, currentOrder, 0, pageSize2, "", filterCondition, "");
        } else {
            RequestCommand.requestQuoteCallback(quoteCallbackAlt, AuxiliaryUtil.getString(StringRes2.com_talrotia_quote_underly_url, RequestCommand.contentKey),
                    underlyCode, null);
            RequestCommand.requestSortedList(mHandler, sortUrl, listType, underlyCode, swappedField, currentOrder, 0, pageSize2, "", filterCondition);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Can run before initViews, so the listener is created here if needed. Hiding disables it
        // and saves state; showing enables it and logs a screen name for the case.
        if (orientationListener == null)
            orientationListener = new MyOrientationEventListener(AppJumpUtil.appContext);
        if (!isVisibleToUser) {
            orientationListener.disable();
            saveBundle();
        } else {
            orientationListener.enable();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (caseType == 0)
                        AppJumpUtil.logScreen("Quote_RelWarrCBBC");
                    else
                        AppJumpUtil.logScreen("HKStock_WarrCBBC_WarrCBBCList");
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Orientation updates resume only if the base class marks the fragment visible.
        if (isVisible)
            orientationListener.enable();
    }


    @Override
    public void onCodesDropped(List codes) {
        // Without pull mode there is no subscription to cancel, so dropped codes need no call.
        if (usePullRefresh)
            RequestCommand.sendQuoteLists(codes, warrantFieldList);
    }

    @Override
    public void onCodesAdded(List codes) {
        // Pull mode subscribes the new codes to the row fields. Otherwise a single request is sent
        // to the URL for list type "4" or to the other list URL, with the codes joined by commas.
        if (usePullRefresh)
            RequestCommand.sendQuoteListsTcp(codes, warrantFieldList, commandType);
        else {
            if ("4".equals(listType))
                RequestCommand.requestQuoteCallback(quoteCallback, warrantListUrl, QuoteHelper.joinWithComma(codes), null);
            else
                RequestCommand.requestQuoteCallback(quoteCallback, cbbcListUrl, QuoteHelper.joinWithComma(codes), null);
        }
    }


    public Integer getCaseType() {
        return caseType;
    }
}
