/*
 * Lets a subclass sort its list by tapping header views or by picking a field in a
 * SortByFieldPopupWindow, keeping the choice in currentField, currentOrder ("A" or "D") and
 * currentSortId. The subclass fills sortViewIds and optionally sortNames, sortNameLabels and
 * sortTitleResIds, may call setDefaultSort, and then calls initSortViews once the header views
 * exist. initSortViews reads theme arrows and colors, binds one SortClickListener per header view
 * and builds the popup. A header tap and a popup choice both update the arrows and title, call
 * performRequest(), and then start a refresh or ad request chosen by the type of
 * AppJumpUtil.currentFragment.
 */
package com.talrotia.library.mq.basefragments;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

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

import java.util.HashMap;
import java.util.Map;

import app.res.AttrRes;
import app.res.DrawableRes;
import app.res.StringRes2;
import app.res.ViewIds;

/**
 * Base Fragment for sort by field
 */
public abstract class SortableFragment extends QuoteListFragment {
    /**
     * arrows
     */
    private Drawable ascArrow, descArrow, normalArrow;
    /**
     * field colors
     */
    private int normalColor, selectedColor;
    /**
     * Sort Popup
     */
    public SortByFieldPopupWindow sortPopup;
    /**
     * Showed at the sort popup
     */
    public String[] sortNames = new String[]{};

    /**
     * order with field
     */
    protected String[] sortFieldCodes = new String[]{"1", "2", "34", "40", "36"};
    /**
     * order, field and view for each sort view id
     */
    private SparseArray
            orderByViewId = new SparseArray(),
            fieldByViewId = new SparseArray(),
            viewsById = new SparseArray();
    /**
     * map between field and view id
     */
    protected Map
            viewIdByField = new HashMap();
    /**
     * codes for ascending/descending order
     */
    protected final String
            ascOrder = "A",
            descOrder = "D";

    /**
     * current sort order and field
     */
    public String currentOrder = "D", currentField = "1";
    /**
     * Header view ids, index-aligned with sortFieldCodes. Set this before initSortViews, and keep
     * it no longer than sortFieldCodes, because entry i reads sortFieldCodes[i].
     */
    public int[] sortViewIds;
    /**
     * previous sorting id
     */
    protected int previousSortIndex;
    /**
     * Id of the highlighted header view, or a marker. It is -1 when nothing is chosen or the popup
     * picked "myOrder", -2 after setDefaultSort, and 0 when the popup picked a field that has no
     * header view. Any negative value gives the descending title icon in updateSortTitle.
     */
    protected int currentSortId = -1;
    /**
     * titles for layout
     */
    public String[] sortNameLabels = null;
    /**
     * Parallel to sortNameLabels. updateSortTitle writes only slot 1, so whenever sortNameLabels
     * is set this array must hold at least two entries too.
     */
    public int[] sortTitleResIds = null;

    /**
     * Change sort icon when click
     *
     * @param newId  current id
     * @param oldIds previous id
     */
    public void updateArrows(int newId, int oldIds) {
        // Either id may have no view (a marker such as -1), and that half is then skipped. The old
        // view is reset before the new one is highlighted, so when both ids are equal the view
        // ends up highlighted.
        TitleArrowTextView nowArrow = (TitleArrowTextView) viewsById.get(newId), preArrow = (TitleArrowTextView) viewsById.get(oldIds);
        if (preArrow != null) {
            preArrow.setArrow(normalArrow, "right");
            preArrow.setTextColor(normalColor);
        }
        if (nowArrow != null) {
            // Passing true makes getArrow pick the ascending or descending arrow from currentOrder
            // instead of the neutral one.
            nowArrow.setArrow(getArrow(currentOrder, true), "right");
            nowArrow.setTextColor(selectedColor);
        }
    }

    /**
     * method for updating sort title
     */
    public void updateSortTitle() {
        if (sortNameLabels != null) {
            // Slot 1 becomes the localized sort label, a colon and the popup's current name. This
            // needs sortPopup, which initSortViews creates before its own call here.
            sortNameLabels[1] = AppJumpUtil.getResString(StringRes2.com_talrotia_more_sort) + ":" + sortPopup.getNameString();
            if (currentSortId < 0) {
                sortTitleResIds[1] = DrawableRes.com_talrotia_desc;
            } else {
                // An order other than "A" or "D" leaves the previous icon in slot 1 unchanged.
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
     * @param view where named sort views
     */
    public void initSortViews(View view) {
        //get icon as well as color
        TypedArray a = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_asc, AttrRes.com_talrotia_desc, AttrRes.com_talrotia_sorting_normal, AttrRes.com_talrotia_field_header_txt, AttrRes.com_talrotia_field_header_hl});
        // Indices follow the attribute array above. Both colors fall back to opaque white when the
        // theme does not define them.
        ascArrow = a.getDrawable(0);
        descArrow = a.getDrawable(1);
        normalArrow = a.getDrawable(2);
        normalColor = a.getColor(3, 0xFFFFFFFF);
        selectedColor = a.getColor(4, 0xFFFFFFFF);
        a.recycle();
        Drawable mDefaultPositionDrawable;

        mDefaultPositionDrawable = AppJumpUtil.currentActivity.getResources().getDrawable(DrawableRes.com_talrotia_sorting_normal_position);
        // Alpha 0 gives an invisible arrow that still fills the arrow slot of the high_low header,
        // so its text lines up with the other headers.
        mDefaultPositionDrawable.setAlpha(0);

        View highLowView = view.findViewById(ViewIds.high_low);
        if(highLowView instanceof  TitleArrowTextView)
        if(highLowView != null)
            ((TitleArrowTextView) highLowView).setArrow(mDefaultPositionDrawable, "right");


        // A "2" in slot 1 is replaced by a language-dependent code: "2" for TC, "3" for SC, "4"
        // otherwise. Once replaced, a later call leaves the slot alone unless it still holds "2".
        if (sortFieldCodes.length > 1 && "2".equals(sortFieldCodes[1])) {
            if (SettingHelper.checkLan(SettingHelper.TC)) {
                sortFieldCodes[1] = "2";
            } else if (SettingHelper.checkLan(SettingHelper.SC)) {
                sortFieldCodes[1] = "3";
            } else {
                sortFieldCodes[1] = "4";
            }
        }
        // Keeps the popup's slot 1 in step with the code just chosen. This is skipped while
        // sortNames is still empty.
        if (sortNames.length > 1 && sortNames[1].equals("2")) {
            sortNames[1] = sortFieldCodes[1];
        }

        for (int i = 0, len = sortViewIds.length; i < len; i++) {
            final int id = sortViewIds[i];
            // Each id must resolve to a TitleArrowTextView in the given view; otherwise the cast
            // or setOnClickListener throws.
            TitleArrowTextView sortView = (TitleArrowTextView) view.findViewById(id);
            sortView.setOnClickListener(new SortClickListener(id));
            viewsById.put(id, sortView);
            viewIdByField.put(sortFieldCodes[i], id);
            // The view matching currentSortId keeps the current field and order. Every other view
            // starts with its own field code and "D", which its first tap will use.
            if (id == currentSortId) {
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
        sortPopup = new SortByFieldPopupWindow(sortNames, true);
        // Only -1 switches to field "37" descending. The -2 left by setDefaultSort keeps the field
        // and order passed there.
        if (currentSortId == -1) {
            currentField = "37";
            currentOrder = "D";
        }
        sortPopup.setSortFieldOrder(currentField, currentOrder);
        sortPopup.setmCallback(new SortByFieldPopupWindow.OnSortFieldChangeListener() {
            @Override
            public void changeSortField(String field, String order) {
                // An empty field leaves all sort state untouched.
                if (TextUtils.isEmpty(field)) {
                    return;
                }
                previousSortIndex = currentSortId;
                // "myOrder" clears the header highlight but keeps currentField and currentOrder as
                // they were.
                if (field.equals("myOrder")) {
                    currentSortId = -1;
                } else {
                    if (viewIdByField.containsKey(field)) {
                        currentSortId = (Integer) viewIdByField.get(field);
                    } else {
                        // A field with no header view yields id 0, for which updateArrows finds no
                        // view, so no header is highlighted. orderByViewId is not updated here, so
                        // a later tap on a header still uses that header's stored order.
                        currentSortId = 0;
                    }
                    currentField = field;
                    currentOrder = order;
                }
                updateArrows(currentSortId, previousSortIndex);
                updateSortTitle();
                performRequest();
                // Runs after the request, on whatever fragment AppJumpUtil reports as current at
                // that moment.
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

    class SortClickListener implements View.OnClickListener {
        private int sortId;

        public SortClickListener(int sortId) {
            this.sortId = sortId;
        }

        @Override
        public void onClick(View v) {
            // Tapping a different header loads the field and order stored for it; tapping the
            // highlighted one again flips the order and stores it. For example, a first tap gives
            // that header's code with "D" and a second tap gives "A". After moving to another
            // header and back, the header resumes with "A".
            previousSortIndex = currentSortId;
            currentSortId = sortId;
            if (currentSortId != previousSortIndex) {
                currentField = (String) fieldByViewId.get(currentSortId);
                currentOrder = (String) orderByViewId.get(currentSortId);
            } else {
                currentOrder = currentOrder.equals(ascOrder) ? descOrder : ascOrder;
                orderByViewId.put(currentSortId, currentOrder);
            }
            updateArrows(currentSortId, previousSortIndex);
            if (sortPopup != null) {
                // Keeps the popup's selection in step with the header choice.
                sortPopup.setSortFieldOrder(currentField, currentOrder);
            }
            performRequest();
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
     * choose arrow by the sortType
     *
     * @param sortType order of sort, "A" or "D"
     * @param isAsc    whether the sorted arrow is used instead of the normal one
     * @return the arrow drawable
     */
    private Drawable getArrow(String sortType, boolean isAsc) {
        // When isAsc is true this returns ascArrow for "A" and descArrow for any other value; when
        // it is false it returns normalArrow.
        return "A".equals(sortType) ? (isAsc ? ascArrow : normalArrow) : (isAsc ? descArrow : normalArrow);
    }

    /**
     * reset the arrows at the name row
     */
    public void resetArrows() {
        // Clears only the look of the headers; currentSortId, currentField and currentOrder keep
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

    /**
     * choose default sort
     *
     * @param field sort by field
     * @param order order
     */
    public void setDefaultSort(String field, String order) {
        currentField = field;
        currentOrder = order;
        // Call this before initSortViews. The -2 marker makes initSortViews keep this field and
        // order instead of applying its own "37" descending default.
        currentSortId = -2;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses a popup that is still showing after the base class tears down the view, so it
        // does not stay on screen without its fragment.
        if (sortPopup != null && sortPopup.isShowing()) {
            sortPopup.dismiss();
        }
    }
}
