/*
 * Uses the same header-and-popup sort scheme as SortableFragment, but for a pull-to-refresh list
 * where several header views may share one field code. Because of that, the selection is a list of
 * view ids (currentIds) taken from viewIdsByField rather than a single id. Subclasses set
 * sortViewIds and sortFieldCodes and may call setDefaultSort. They then call initNominalSortViews
 * or initSortViewsWithTitles, which set nominal mode and header texts before delegating, or call
 * bindSortViews directly. Every sort change, from a header tap or from the popup, updates the
 * arrows and title, runs refreshSort, and then starts the refresh or ad request chosen by
 * AppJumpUtil.currentFragment. sortNameLabels and sortTitleResIds are static, so all instances
 * share the title state.
 */
package com.talrotia.library.mq.basefragments;

import android.content.res.TypedArray;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import app.syrimex.SyriMexHelper;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.components.SortByFieldPopupWindow;
import com.talrotia.library.components.TitleArrowTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.market.quote.QuoteContainerFragment;
import com.talrotia.library.market.quote.QuoteMainFragment2;
import com.talrotia.library.market.quote.QuoteMainFragment3;
import com.talrotia.library.market.quote.QuoteTabFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.res.AttrRes;
import app.res.DrawableRes;
import app.res.StringRes2;
import app.res.ViewIds;

/**
 * base class of sortable list fragments
 */
public abstract class SortableListFragment extends PullRefreshListFragment {

    /**
     * Icons for sort buttons
     */
    private Drawable ascArrow, descArrow;
    /**
     * Neutral arrow for idle headers. bindSortViews tints it with normalColor.
     */
    protected Drawable normalArrow;
    /**
     * Sort Popup
     */
    public SortByFieldPopupWindow sortPopup;

    /**
     * Showed at the sort popup
     */
    public String[] sortNames = new String[]{};

    /**
     * if use nominal mode
     */
    private boolean nominalMode;
    /**
     * colors for text
     */
    protected int normalColor;
    private int selectedColor;
    /**
     * order with field
     */
    protected String[] sortFieldCodes = new String[]{"1", "2", "34", "40", "36"};
    /**
     * order, field and view for each sort view id
     */
    private SparseArray orderByViewId = new SparseArray();
    /**
     * Field code per header view id, read when a header is tapped.
     */
    protected SparseArray
            fieldByViewId = new SparseArray();
    protected SparseArray
            viewsById = new SparseArray();
    /**
     * map between field and view ids
     */
    protected Map
            viewIdsByField = new HashMap();
    /**
     * codes for ascending/descending order
     */
    protected final String
            ascOrder = "A",
            descOrder = "D";

    /**
     * current order, current field and previous field
     */
    public String currentOrder = "D", currentField = "1", previousField = "1";
    /**
     * Header view ids, index-aligned with sortFieldCodes. Each entry i reads sortFieldCodes[i], so
     * this must not be longer than that array.
     */
    public int[] sortViewIds;
    /**
     * Ids of the highlighted headers. For a header field this is the very list stored in
     * viewIdsByField, so taps can compare by reference. It is an empty list for a field without a
     * header or after setDefaultSort, and null when nothing is chosen or the popup picked
     * "myOrder".
     */
    protected ArrayList currentIds;
    protected ArrayList previousIds;
    /**
     * Static, so updateSortTitle writes slot 1 of the array shared by every instance.
     */
    public static int[] sortTitleResIds = null;
    public static String[] sortNameLabels = null;

    /**
     * Change sort icon when click
     *
     * @param arraySorts new array of sort ids
     * @param previous   original one
     */
    public void updateArrows(List arraySorts, List previous) {
        TitleArrowTextView current;
        // The previous ids are reset first and the current ones highlighted second, so an id
        // present in both lists ends up highlighted. A null list is skipped.
        if (previous != null) {
            for (Integer i : (List<Integer>) previous) {
                current = (TitleArrowTextView) viewsById.get(i);
                if (current != null) {
                    current.setArrow(normalArrow, "right");
                    current.setTextColor(normalColor);
                }
            }
        }
        if (arraySorts != null) {
            for (Integer i : (List<Integer>) arraySorts) {
                current = (TitleArrowTextView) viewsById.get(i);
                if (current != null) {
                    current.setArrow(getArrow(currentOrder, true), "right");
                    current.setTextColor(selectedColor);
                }
            }
        }
    }

    /**
     * method for updating sort title
     */
    public void updateSortTitle() {
        if (sortNameLabels != null) {
            sortNameLabels[1] = AppJumpUtil.getResString(StringRes2.com_talrotia_more_sort) + ":" + sortPopup.getNameString();
            // Null gives the descending icon. An empty list, like a filled one, takes the icon
            // from currentOrder.
            if (currentIds == null) {
                sortTitleResIds[1] = DrawableRes.com_talrotia_desc;
            } else {
                if (currentOrder.equals("A")) {
                    sortTitleResIds[1] = DrawableRes.com_talrotia_asc;
                } else if (currentOrder.equals("D")) {
                    sortTitleResIds[1] = DrawableRes.com_talrotia_desc;
                }
            }
        }
    }

    /**
     * init sort's titles
     *
     * @param view   where named sort views
     * @param group1 field of sort by sort id
     * @param group2 order of sort
     */
    public void initNominalSortViews(View view, String group1, boolean isUSNomialPrice, String... group2) {
        // Stored before bindSortViews, because bindSortViews builds the popup with this flag.
        this.nominalMode = isUSNomialPrice;

        TitleArrowTextView sortViewName = (TitleArrowTextView) view.findViewById(ViewIds.nominal);
        if (sortViewName != null)
            sortViewName.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_list_us_nominal));

        Drawable mDefaultPositionDrawable;

        mDefaultPositionDrawable = AppJumpUtil.currentActivity.getResources().getDrawable(DrawableRes.com_talrotia_sorting_normal_position);
        // Alpha 0 keeps an invisible arrow in the high_low header's arrow slot.
        mDefaultPositionDrawable.setAlpha(0);

        View sortView = view.findViewById(ViewIds.high_low);
        if(sortView instanceof  TitleArrowTextView)
        if (sortView != null)
            ((TitleArrowTextView)sortView).setArrow(mDefaultPositionDrawable, "right");

        bindSortViews(view, group1, group2);
    }

    /**
     * init sort's titles
     *
     * @param view   where named sort views
     * @param group1 field of sort by sort id
     * @param group2 order of sort
     */
    public void bindSortViews(View view, String group1, String... group2) {
        TypedArray a = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_asc, AttrRes.com_talrotia_desc, AttrRes.com_talrotia_sorting_normal, AttrRes.com_talrotia_field_header_txt, AttrRes.com_talrotia_field_header_hl});
        ascArrow = a.getDrawable(0);
        descArrow = a.getDrawable(1);
        normalArrow = a.getDrawable(2);
        normalColor = a.getColor(3, 0xFFFFFFFF);
        selectedColor = a.getColor(4, 0xFFFFFFFF);
        a.recycle();
        // Multiplies the neutral arrow's color channels by normalColor and adds nothing, tinting
        // the arrow to the idle header text color.
        normalArrow.setColorFilter(new LightingColorFilter(normalColor, 0));

        if (sortFieldCodes.length > 1) {
            // A "2" in slot 1 becomes "2" for TC, "3" for SC and "4" otherwise, before the code is
            // used as a map key below.
            if ("2".equals(sortFieldCodes[1])) {
                if (SettingHelper.checkLan(SettingHelper.TC)) {
                    sortFieldCodes[1] = "2";
                } else if (SettingHelper.checkLan(SettingHelper.SC)) {
                    sortFieldCodes[1] = "3";
                } else {
                    sortFieldCodes[1] = "4";
                }
            }
        }
        if (sortNames.length > 1 && "2".equals(sortNames[1])) {
            sortNames[1] = sortFieldCodes[1];
        }

        for (int i = 0, len = sortViewIds.length; i < len; i++) {
            final int id = sortViewIds[i];
            TitleArrowTextView sortView = (TitleArrowTextView) view.findViewById(id);
            sortView.setOnClickListener(new SortClickListener(id));
            viewsById.put(id, sortView);
            // Builds one id list per field code. For example, if ids 10 and 11 both use code "1",
            // the map holds "1" -> [10, 11].
            if (viewIdsByField.get(sortFieldCodes[i]) == null)
                viewIdsByField.put(sortFieldCodes[i], new ArrayList());
            ((ArrayList) viewIdsByField.get(sortFieldCodes[i])).add(id);
            // A selection kept from an earlier bind or from setDefaultSort decides which headers
            // keep the highlighted look.
            if (currentIds != null && currentIds.contains(id)) {
                orderByViewId.put(id, currentOrder);
                fieldByViewId.put(id, currentField);
                sortView.setArrow(getArrow(currentOrder, true), "right");
                sortView.setTextColor(selectedColor);
            } else {
                orderByViewId.put(id, "D");
                fieldByViewId.put(id, sortFieldCodes[i]);
                sortView.setArrow(normalArrow, "right");
                sortView.setTextColor(normalColor);
            }
        }
        sortPopup = new SortByFieldPopupWindow(sortNames, true, nominalMode);
        // With no prior selection, group1 becomes the field and group2[0] (or "D") the order, and
        // every header for that field is highlighted. If no header has that field, currentIds
        // stays null.
        if (currentIds == null) {
            currentField = group1;
            if (group2 != null && group2.length > 0)
                currentOrder = group2[0];
            else
                currentOrder = "D";
            currentIds = (ArrayList) viewIdsByField.get(currentField);
            updateArrows(currentIds, null);
        }
        sortPopup.setSortFieldOrder(currentField, currentOrder);
        sortPopup.setmCallback(new SortByFieldPopupWindow.OnSortFieldChangeListener() {
            @Override
            public void changeSortField(String field, String order) {
                if (TextUtils.isEmpty(field)) {
                    return;
                }
                previousIds = currentIds;
                // "myOrder" clears the selection but keeps the field and order as they were.
                if (field.equals("myOrder")) {
                    currentIds = null;
                } else {
                    if (viewIdsByField.containsKey(field)) {
                        currentIds = (ArrayList) viewIdsByField.get(field);
                    } else {
                        // A field with no header gets a fresh empty list, so nothing is
                        // highlighted. Because the list is a new object, the next header tap
                        // counts as a change.
                        currentIds = new ArrayList();
                    }
                    // previousField is recorded only when the popup picks a real field.
                    previousField = currentField;
                    currentField = field;
                    currentOrder = order;
                }
                updateArrows(currentIds, previousIds);
                updateSortTitle();
                // Runs after the title update, so the title already shows the new choice when the
                // request starts.
                refreshSort();
                BaseFragment currentFragment = AppJumpUtil.currentFragment;
                if (currentFragment instanceof QuoteMainFragment2) {
                    QuoteTabFragment.refreshData();
                } else if (currentFragment instanceof QuoteMainFragment3) {
                    RefreshContentFragment childFM = currentFragment.childFM;
                    if (childFM instanceof QuoteContainerFragment) {
                        QuoteContainerFragment headLineFragment = (QuoteContainerFragment) childFM;
                        headLineFragment.requestFullAd();
                    }
                } else {
                    MainHelper.delayRequestFullAd("");
                }
            }
        });
        updateSortTitle();
    }

    /**
     * init sort
     *
     * @param view   sortview
     * @param group1 id
     * @param group2 sort
     */
    public void initSortViewsWithTitles(View view, String group1, boolean isUSNomialPrice, String... group2) {
        // Stored before bindSortViews, because bindSortViews builds the popup with this flag.
        this.nominalMode = isUSNomialPrice;
        Drawable mDefaultPositionDrawable;

        mDefaultPositionDrawable = AppJumpUtil.currentActivity.getResources().getDrawable(DrawableRes.com_talrotia_sorting_normal_position);
        mDefaultPositionDrawable.setAlpha(0);


        // In nominal mode all four header views are used without null checks, so they must exist.
        // When SyriMexHelper reports pre- or post-market, each column pair shows the same text and
        // the second view of each pair gets the invisible arrow. Otherwise the four headers get
        // distinct texts and only high_low's arrow is hidden.
        if (nominalMode) {
            TitleArrowTextView sortViewName = (TitleArrowTextView) view.findViewById(ViewIds.nominal);
            TitleArrowTextView sortViewVol = (TitleArrowTextView) view.findViewById(ViewIds.high_low);
            TitleArrowTextView sortViewChange = (TitleArrowTextView) view.findViewById(ViewIds.change);
            TitleArrowTextView sortViewChangePer = (TitleArrowTextView) view.findViewById(ViewIds.changePer);

            if (SyriMexHelper.isPostMarket() || SyriMexHelper.isPreMarket()) {
                sortViewName.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_list_us_nominal));
                sortViewVol.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_list_us_nominal));
                sortViewChange.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_list_changePer));
                sortViewChangePer.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_list_changePer));
                sortViewVol.setArrow(mDefaultPositionDrawable, "right");
                sortViewChangePer.setArrow(mDefaultPositionDrawable, "right");
            } else {
                sortViewName.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_list_us_nominal));
                sortViewVol.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_list_high_low));
                sortViewChange.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_list_change));
                sortViewChangePer.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_list_changePer));
                sortViewVol.setArrow(mDefaultPositionDrawable, "right");
            }
        }
        bindSortViews(view, group1, group2);
    }

    /**
     * refresh data after changing sort field / order
     */
    protected void refreshSort() {
        // Header taps and popup choices both fetch through this method, so a subclass can override
        // it to change how a new sort is loaded.
        cancelRefreshTask();
        performRequest();
    }

    class SortClickListener implements View.OnClickListener {
        private int sortId;

        public SortClickListener(int sortId) {
            this.sortId = sortId;
        }

        @Override
        public void onClick(View v) {
            // The lookup returns the shared list for this view's field, and the reference
            // comparison treats every header of that field as one selection. With ids 10 and 11
            // both on "1", tapping 10 and then 11 flips the order instead of reloading. If 10 was
            // flipped and another field picked in between, tapping 11 loads 11's own stored order
            // "D", because a flip is stored only under the tapped view.
            previousIds = currentIds;
            currentIds = (ArrayList) viewIdsByField.get(fieldByViewId.get(sortId));
            // Updated on every tap, including taps that only flip the order.
            previousField = currentField;
            if (currentIds != previousIds) {
                currentField = (String) fieldByViewId.get(sortId);
                currentOrder = (String) orderByViewId.get(sortId);
            } else {
                currentOrder = currentOrder.equals(ascOrder) ? descOrder : ascOrder;
                orderByViewId.put(sortId, currentOrder);
            }
            // Both lists may be the same object after a flip; the reset-then-highlight order of
            // updateArrows keeps those headers highlighted with the new arrow.
            updateArrows(currentIds, previousIds);
            if (sortPopup != null) {
                sortPopup.setSortFieldOrder(currentField, currentOrder);
            }
            refreshSort();
            updateSortTitle();
            BaseFragment currentFragment = AppJumpUtil.currentFragment;
            if (currentFragment instanceof QuoteMainFragment2) {
                QuoteTabFragment.refreshData();
            } else if (currentFragment instanceof QuoteMainFragment3) {
                RefreshContentFragment childFM = currentFragment.childFM;
                if (childFM instanceof QuoteContainerFragment) {
                    QuoteContainerFragment headLineFragment = (QuoteContainerFragment) childFM;
                    headLineFragment.requestFullAd();
                }
            } else {
                MainHelper.delayRequestFullAd("");
            }
        }
    }

    /**
     * 排序小箭頭
     *
     * @param order     順序
     * @param isCurrent 是否當前排序欄位
     * @return Drawable
     */
    private Drawable getArrow(String order, boolean isCurrent) {
        if ("A".equals(order))
            return isCurrent ? ascArrow : normalArrow;
        else
            return isCurrent ? descArrow : normalArrow;
    }

    /**
     * reset the arrows at the name row
     */
    public void resetArrows() {
        // Clears only the look of the headers; currentIds, currentField and currentOrder keep
        // their values.
        for (int i = 0, len = sortViewIds.length; i < len; i++) {
            final int id = sortViewIds[i];
            TitleArrowTextView current = (TitleArrowTextView) viewsById.get(id);
            if (current != null) {
                current.setArrow(normalArrow, "right");
                current.setTextColor(normalColor);
            }
        }
    }

    public void setDefaultSort(String field, String order) {
        currentField = field;
        currentOrder = order;
        // An empty list rather than null makes bindSortViews keep this field and order instead of
        // group1 and group2. Since the list holds no ids, no header starts highlighted, and
        // updateSortTitle takes the icon from the order.
        currentIds = new ArrayList<>();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses a popup that is still showing once the base class has torn down the view, so
        // it does not stay on screen without its fragment.
        if (sortPopup != null && sortPopup.isShowing()) {
            sortPopup.dismiss();
        }
    }
}
