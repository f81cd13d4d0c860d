/*
 * Lets the user reorder, delete and add stock codes in one of three lists: search history (mode
 * 1), a watchlist (mode 2) or a portfolio group (mode 3). setupDragList loads codes from
 * WatchlistStore into mainList, or into shList and szList for A shares, gives each a resultMap
 * entry and requests its name. WatchlistAdapter draws rows from its own mData, built from those
 * lists, and after a drop regroupLists copies mData back into them. Deletions are saved at once,
 * while reorders only mark isChanged and are saved in onPause. When WatchlistStore.sortOrder is
 * "A", lists are reversed for display on load and reversed back before saving.
 */
package com.talrotia.library.marketdata.watchlist;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrotia.library.android.interfaces.PortfolioCallback;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.DragListView;
import com.talrotia.library.components.PortfolioInputPopup;
import com.talrotia.library.components.ToastPopup;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.dragsortlistview.DragListAdapter;
import com.talrotia.library.components.dragsortlistview.DragSortController;
import com.talrotia.library.components.dragsortlistview.DragSortListView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.mq.pricealert.PriceAlertHelper;
import com.android.volley.Response;
import app.marketdata.MarketDataCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

/**
 * Edit screen shown inside a parent watchlist fragment; onBackPressed switches that parent back to
 * its normal content.
 */
public class WatchlistEditFragment extends RefreshContentFragment {
    // 0 = HK and 3 = US keep one list; other markets split codes into SH and SZ sections
    public static int market;
    // 3 edits a portfolio; 1 hides the add bar and disables dragging
    public int mode;
    /**
     * Portfolio group whose code list and PorDataStruct map are read from WatchlistStore in mode
     * 3; also passed to editPopup.
     */
    public int groupId;
    /**
     * Set true once onCreateView has built the views, and false again in onDestroyView.
     */
    public boolean attached = false;
    private View rootView;
    private LayoutInflater inflater;

    /**
     * Codes of the single-list layout (listKind 1), used for HK, US and every portfolio. In memory
     * it is in display order, which is the reverse of stored order when sortOrder is "A".
     */
    private final ArrayList mainList = new ArrayList();
    /**
     * SH and SZ codes for the sectioned layout (listKind 2); the header labels show each section's
     * size out of 20.
     */
    private final ArrayList shList = new ArrayList();
    private final ArrayList szList = new ArrayList();
    /**
     * Snapshot of mainList taken before an optimistic portfolio delete or add, and restored when
     * the server reports failure.
     */
    private final ArrayList backupList = new ArrayList();
    /**
     * Header markers that setSections puts into the adapter data; getView identifies header rows
     * by comparing against them.
     */
    private final String shPrefix = "SH.";
    private final String szPrefix = "SZ.";

    private WatchlistAdapter adapter;
    private DragListView dragList;

    private LinearLayout topLayout;
    private TransTextView addStockText;

    private StockSearchPopup searchPopup;
    private PortfolioInputPopup editPopup;

    /**
     * 1 draws mainList as a flat list and 2 draws shList and szList as sections; chosen in
     * setupDragList.
     */
    private int listKind = 1;
    /**
     * Code of the row last removed, kept in a field so the delete callback can put it back on
     * failure.
     */
    private String selectedCode;
    /**
     * Login query used as the account for portfolio load and delete; set only in mode 3.
     */
    private String accountKey;

    /**
     * No request of its own: data comes from WatchlistStore and loadStockNames.
     */
    @Override
    public void sendRequest() {

    }

    @Override
    public void _refresh(List result) {

    }

    @Override
    public void _refreshUI(Message msg) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for getView, which inflates header and item rows.
        this.inflater = inflater;
        rootView = inflater.inflate(LayoutRes.com_talrotia_watchlist_edit, null, false);
        initViews();
        attached = true;
        return createView(rootView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dismissEditPopup();
        attached = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Every refreshData call sets isChanged, so an add, a delete or the initial load marks the
        // list dirty, not only a drag.
        if (adapter.isChanged) {
            // Portfolio: writes the new order into each holding's corderNO and pushes the whole
            // list to the store; failure rolls everything back.
            if (mode == 3) {
                // Copy of the stored code order, taken before mainList is reversed, used for the
                // rollback.
                ArrayList<String> bkList = new ArrayList(WatchlistStore.getPortfolioCodes(groupId));
                int mainListSize = mainList.size();
                // Undoes the display reversal so that indices follow stored order.
                if ("A".equals(WatchlistStore.sortOrder))
                    Collections.reverse(mainList);
                // The rank counts down: with codes X, Y, Z the loop sets corderNO to 2, 1, 0, so
                // the first code gets the highest number.
                for (int i = 0; i < mainListSize; i++) {
                    PorDataStruct porData = (PorDataStruct) WatchlistStore.getPortfolioByType(groupId).get(mainList.get(i));
                    if (porData != null) {
                        porData.setCorderNO(String.valueOf((mainListSize - 1 - i)));
                    }
                }
                // The store's code list is replaced in place before the server call answers.
                WatchlistStore.getPortfolioCodes(groupId).clear();
                WatchlistStore.getPortfolioCodes(groupId).addAll(mainList);
                WatchlistStore.deletePortfolioList(groupId, mainList, new PortfolioCallback() {
                    @Override
                    public void showMessage(int result) {
                        // On -1 the codes are restored from bkList with corderNO renumbered by
                        // index, and mainList is reversed again for display if needed.
                        if (result == -1) {
                            mainList.clear();
                            mainList.addAll(bkList);
                            for (int i = 0; i < mainList.size(); i++) {
                                PorDataStruct porData = (PorDataStruct) WatchlistStore.getPortfolioByType(groupId).get(mainList.get(i));
                                if (porData != null)
                                    porData.setCorderNO((i) + "");
                            }
                            WatchlistStore.getPortfolioCodes(groupId).clear();
                            WatchlistStore.getPortfolioCodes(groupId).addAll(bkList);
                            if ("A".equals(WatchlistStore.sortOrder))
                                Collections.reverse(mainList);
                            adapter.refreshData();
                        }
                    }
                });
            } else if (mode == 2) {
                // HK and US keep one list; A shares save SH under type 1 and SZ under type 2.
                if (market == 0 || market == 3) {
                    // The reversal is done in place on the fields, not on copies.
                    if ("A".equals(WatchlistStore.sortOrder))
                        Collections.reverse(mainList);
                    WatchlistStore.setWatchListHistory(mainList, market);
                } else {
                    if ("A".equals(WatchlistStore.sortOrder)) {
                        Collections.reverse(shList);
                        Collections.reverse(szList);
                    }
                    WatchlistStore.setWatchListHistory(shList, 1);
                    WatchlistStore.setWatchListHistory(szList, 2);
                }
            }
        }
    }

    /**
     * Stops the dragged row from floating above the first section header while the list is
     * scrolled to its top.
     */
    private class DragFloatController extends DragSortController {

        private final WatchlistAdapter adapter;
        final DragSortListView listView;

        DragFloatController(DragSortListView listView, WatchlistAdapter adapter) {
            super(listView, ViewIds.drag_handle, 0, 0);
            this.adapter = adapter;
            this.listView = listView;
        }

        @Override
        public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {
            // Applies only when a header exists and position 0, which is then the first header, is
            // on screen.
            if ((adapter.shHeaderPos != -1 || adapter.szHeaderPos != -1) && listView.getFirstVisiblePosition() == 0) {
                // Example: a header bottom of 90 px and a divider of 2 px give a border of 92, so
                // a float y of 40 is raised to 92.
                int border = listView.getChildAt(0).getBottom()
                        + listView.getDividerHeight();
                if (floatPoint.y < border)
                    floatPoint.y = border;
            }
        }
    }

    /**
     * Draws either the flat mainList or a sectioned list with SH and SZ header rows, and writes
     * changes back to the owning lists on remove and drop. mData holds the displayed sequence,
     * headers included.
     */
    private class WatchlistAdapter extends DragListAdapter implements DragSortListView.DropListener {

        private final int typeTitle = 0;
        private final int typeItem = 1;
        /**
         * Index of each header row in mData, or -1 when that section is empty or the list is flat;
         * set only by setSections.
         */
        private int shHeaderPos = -1;
        private int szHeaderPos = -1;

        /**
         * disabledrag hides the drag handle on every item row.
         */
        WatchlistAdapter(boolean disabledrag) {
            this.disabledrag = disabledrag;
        }

        @Override
        public void remove(int position) {
            if (position == -1) return;
            // Marks the store as changed; onBackPressed later checks this flag and clears it.
            WatchlistStore.isReloaded = true;
            selectedCode = (String) mData.get(position);
            // Portfolio: the row disappears at once and the server delete runs afterwards. On -1
            // the list, the holding and its code are put back and a failure toast is shown.
            if (mode == 3) {
                isHidden = false;
                if (selectedCode == null) return;

                backupList.clear();
                backupList.addAll(mainList);
                mainList.remove(selectedCode);
                PorDataStruct porData = (PorDataStruct) WatchlistStore.getPortfolioByType(groupId).get(selectedCode);
                WatchlistStore.getPortfolioByType(groupId).remove(selectedCode);
                WatchlistStore.getPortfolioCodes(groupId).remove(selectedCode);
                adapter.refreshData();
                WatchlistStore.deletePortfolio(groupId, accountKey, selectedCode, new PortfolioCallback() {
                    @Override
                    public void showMessage(int result) {
                        if (result == -1) {
                            new ToastPopup(AppJumpUtil.getResString(StringRes2.com_talrotia_save_failed),
                                    AppJumpUtil.getDrawableSafe(DrawableRes.com_talrotia_error_sign)).show();
                            mainList.clear();
                            mainList.addAll(backupList);
                            WatchlistStore.getPortfolioByType(groupId).put(selectedCode, porData);
                            // Reinserts the code at the adapter position it was removed from.
                            WatchlistStore.getPortfolioCodes(groupId).add(position, selectedCode);
                            adapter.refreshData();
                        }
                    }
                });
                return;
            }
            // Flat lists have no header rows, so the adapter position is also the index in
            // mainList and removal can go by index.
            if (market == 0 || market == 3) {
                mainList.remove(position);
                // Search history is saved through its own setter. For the watchlist, removing an
                // HK code also drops it from PriceAlertHelper's dividend list.
                if (mode == 1) {
                    WatchlistStore.setSearchHistory(mainList, market);
                } else {
                    if (market == 0) {
                        PriceAlertHelper.deleteDividendStock(selectedCode);
                    }
                    WatchlistStore.setWatchListHistory(mainList, market);
                }
                adapter.refreshData();
            } else {
                // Rows after the SZ header belong to SZ; every other row, including all rows when
                // there is no SZ section, belongs to SH. Removal goes by value because positions
                // count header rows.
                if (szHeaderPos != -1 && position > szHeaderPos) {
                    szList.remove(selectedCode);
                    if (mode == 1)
                        WatchlistStore.setSearchHistory(szList, 2);
                    else
                        WatchlistStore.setWatchListHistory(szList, 2);
                } else {
                    shList.remove(selectedCode);
                    if (mode == 1)
                        WatchlistStore.setSearchHistory(shList, 1);
                    else
                        WatchlistStore.setWatchListHistory(shList, 1);
                }
                adapter.refreshData();
            }
            // Clears the pending-delete row so that getView shows the check icon again.
            deletePos = -1;
            isHidden = false;
        }

        /**
         * Builds mData as an SH header followed by the SH codes, then an SZ header followed by the
         * SZ codes; an empty section gets no header. Example: SH [a, b] and SZ [c] give [SH., a,
         * b, SZ., c], with shHeaderPos 0 and szHeaderPos 3.
         */
        private void setSections(List shList, List szList) {
            mData.clear();
            shHeaderPos = -1;
            szHeaderPos = -1;
            if (shList != null && shList.size() > 0) {
                shHeaderPos = 0;
                mData.add(shPrefix);
                mData.addAll(shList);
            }

            if (szList != null && szList.size() > 0) {
                szHeaderPos = mData.size();
                mData.add(szPrefix);
                mData.addAll(szList);
            }
            notifyDataSetChanged();
        }

        /**
         * Keeps each move inside its own section: a drop that crosses the SZ header is pulled back
         * to the nearest slot on the source side. With the setSections example, dragging from 1 to
         * 4 becomes exChange(1, 2), and dragging from 4 to 0 becomes exChange(4, 4).
         */
        @Override
        public void drop(int from, int to) {

            if (from < szHeaderPos && to >= szHeaderPos) {
                exChange(from, szHeaderPos - 1);
            } else if (from > szHeaderPos && to <= szHeaderPos) {
                exChange(from, szHeaderPos + 1);
            } else if (shHeaderPos == -1 && szHeaderPos == -1) {
                exChange(from, to);
            } else {
                // Handles same-section and single-section drops. A target of 0 would land above
                // the first header, so it becomes 1. Flat lists are handled by the previous
                // branch, because both header positions are -1.
                exChange(from, to <= 0 ? 1 : to);
            }
            WatchlistStore.isReloaded = true;
            // The owning lists are rebuilt from mData so that onPause saves the dropped order.
            regroupLists();
            notifyDataSetChanged();
        }

        /**
         * Copies mData back into mainList, shList and szList, skipping header rows; this relies on
         * the first header always being at index 0.
         */
        void regroupLists() {
            mainList.clear();
            shList.clear();
            szList.clear();
            for (int i = 0; i < mData.size(); i++) {
                Object obj = mData.get(i);
                if (shHeaderPos != -1 && szHeaderPos != -1) {
                    if (i > 0 && i < szHeaderPos) {
                        shList.add(obj);
                    } else if (i > szHeaderPos) {
                        szList.add(obj);
                    }
                } else if (shHeaderPos == -1 && szHeaderPos != -1) {
                    if (i > 0) {
                        szList.add(obj);
                    }
                } else if (shHeaderPos != -1 && szHeaderPos == -1) {
                    if (i > 0) {
                        shList.add(obj);
                    }
                } else {
                    mainList.add(obj);
                }
            }
        }

        /**
         * Sets isChanged so that onPause knows to save, then redraws from the current lists.
         */
        public void refreshData() {
            isChanged = true;
            if (listKind == 1) {
                setList(mainList);
                // The add bar shows the count against a limit of 20 for US and 50 otherwise, so 7
                // HK codes read (7/50).
                addStockText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_new_code) + "(" + mainList.size() + "/" + (market == 3 ? 20 : 50) + ")");

            } else if (listKind == 2) {
                setSections(shList, szList);
            }
        }

        /**
         * Header and item rows use separate layouts, so a recycled convertView is only reused for
         * a row of the same type.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == shHeaderPos || position == szHeaderPos)
                return typeTitle;
            return typeItem;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final int type = getItemViewType(position);
            TitleHolder tHolder = null;
            ItemHolder lHolder = null;
            if (convertView == null) {
                if (type == typeTitle) {
                    convertView = inflater.inflate(LayoutRes.com_talrotia_drag_listtitle, parent, false);
                    // Heights are density times scale factor: 30 units for a header row and 50 for
                    // an item row.
                    convertView.getLayoutParams().height = (int) (AppJumpUtil.density * 30 * AppJumpUtil.getScaleFactor());
                    tHolder = new TitleHolder();
                    tHolder.titleView = (TransTextView) convertView.findViewById(ViewIds.draglist_title);
                    convertView.setTag(tHolder);
                } else if (type == typeItem) {
                    convertView = inflater.inflate(LayoutRes.com_talrotia_drag_listitem, parent, false);
                    convertView.getLayoutParams().height = (int) (AppJumpUtil.density * 50 * AppJumpUtil.getScaleFactor());
                    lHolder = new ItemHolder();
                    lHolder.check_del = (ImageView) convertView.findViewById(ViewIds.check_del);
                    AppJumpUtil.setViewSize(lHolder.check_del, 30, 30);
                    int len = (int) (5 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
                    lHolder.check_del.setPadding(len, len, len, len);
                    lHolder.codeNameLayout = (LinearLayout) convertView.findViewById(ViewIds.codename_ll);
                    lHolder.portfolioLayout = (LinearLayout) convertView.findViewById(ViewIds.porfolio_ll);
                    lHolder.tv = (TransTextView) convertView.findViewById(ViewIds.drag_list_item_text);
                    lHolder.nameView = (TransTextView) convertView.findViewById(ViewIds.drag_list_item_text1);
                    lHolder.avgLabel = (TransTextView) convertView.findViewById(ViewIds.avg_txt);
                    lHolder.sharesLabel = (TransTextView) convertView.findViewById(ViewIds.shares_txt);
                    lHolder.avgValue = (TransTextView) convertView.findViewById(ViewIds.avg);
                    lHolder.sharesValue = (TransTextView) convertView.findViewById(ViewIds.shares);
                    AppJumpUtil.setViewSize(lHolder.drag = (ImageView) convertView.findViewById(ViewIds.drag_handle), 48, 20);
                    lHolder.del = (TransTextView) convertView.findViewById(ViewIds.click_remove);
                    convertView.setTag(lHolder);
                }
            } else {
                if (type == typeTitle) {
                    tHolder = (TitleHolder) convertView.getTag();
                } else if (type == typeItem) {
                    lHolder = (ItemHolder) convertView.getTag();
                }
            }
            String code = (String) mData.get(position);
            if (type == typeTitle) {
                if (shPrefix.equals(code)) {
                    String txt = AppJumpUtil.getResString(StringRes2.com_talrotia_sh);
                    // Search history headers show only the section name; other modes append the
                    // section size out of 20.
                    if (mode != 1) txt += ("(" + shList.size() + "/" + 20 + ")");
                    tHolder.titleView.setText(txt);
                } else if (szPrefix.equals(code)) {
                    String txt = AppJumpUtil.getResString(StringRes2.com_talrotia_sz);
                    if (mode != 1) txt += ("(" + szList.size() + "/" + 20 + ")");
                    tHolder.titleView.setText(txt);
                }

            } else if (type == typeItem) {
                PorDataStruct porData = (PorDataStruct) resultMap.get(code);
                // US codes get their display form from MarketDataCache; other codes are formatted
                // by StringUtil with width 5.
                lHolder.tv.setText(market == 3 ? MarketDataCache.getDisplayName(code) : StringUtil.formatStockCode(code, 5));
                // Names come from resultMap, which registerCodes and loadStockNames fill; the name
                // stays blank until the lookup returns.
                if (porData != null)
                    lHolder.nameView.setText(porData.getName());
                else
                    lHolder.nameView.setText("");
                // Listeners are recreated on every bind because recycled rows change position.
                lHolder.check_del.setOnClickListener(new onClickListener(lHolder, position));
                lHolder.del.setOnClickListener(new onClickListener(lHolder, position));
                // Only the row at deletePos, while isHidden is set, shows the remove text in place
                // of the check icon.
                if (position == deletePos && isHidden) {
                    lHolder.check_del.setVisibility(View.INVISIBLE);
                    lHolder.del.setVisibility(View.VISIBLE);
                } else {
                    lHolder.check_del.setVisibility(View.VISIBLE);
                    lHolder.del.setVisibility(View.INVISIBLE);
                }

                lHolder.codeNameLayout.setVisibility(View.VISIBLE);
                // Holdings are shown only when the portfolio entry has a non-empty share count;
                // the average price is fixed to 3 decimals.
                if (mode == 3) {
                    try {
                        PorDataStruct temp = (PorDataStruct) WatchlistStore.getPortfolioByType(groupId).get(code);
                        if (temp != null && !TextUtils.isEmpty(temp.getShrHld())) {
                            lHolder.avgLabel.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_avg_price) + ":");
                            lHolder.sharesLabel.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_hld_shares) + ":");
                            lHolder.avgValue.setText(StringUtil.formatFixed(temp.getPriceAvg(), 3));
                            lHolder.sharesValue.setText(temp.getShrHld());
                            lHolder.portfolioLayout.setVisibility(View.VISIBLE);
                        } else {
                            lHolder.portfolioLayout.setVisibility(View.INVISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    lHolder.portfolioLayout.setVisibility(View.INVISIBLE);
                }
                lHolder.drag.setVisibility((disabledrag) ? View.INVISIBLE : View.VISIBLE);
            }
            return convertView;
        }

        class TitleHolder {
            TransTextView titleView;
        }

        class ItemHolder extends Holder {
            LinearLayout codeNameLayout;
            TransTextView nameView;
            TransTextView avgLabel;
            TransTextView sharesLabel;
            TransTextView avgValue;
            TransTextView sharesValue;
            LinearLayout portfolioLayout;
        }
    }

    private void initViews() {
        topLayout = (LinearLayout) rootView.findViewById(ViewIds.top_ll);
        AppJumpUtil.setViewSize(topLayout, ViewGroup.LayoutParams.MATCH_PARENT, 50);
        addStockText = (TransTextView) rootView.findViewById(ViewIds.add_stock);
        dragList = (DragListView) rootView.findViewById(ViewIds.draglist);
        ImageView addStockIcon = (ImageView) rootView.findViewById(ViewIds.add_stock_icon);
        AppJumpUtil.setViewSize(addStockIcon, 22, 22);

        // Opened from the add bar only for US (market 3).
        searchPopup = new StockSearchPopup(new StockSearchPopup.StockSelectListener() {
            @Override
            public void onStockSelected(String stockCode, boolean closePopup) {
                String msg;
                boolean success = false;
                // Fixed cap of 20, the same as the US limit in the add bar label.
                if (mainList.size() >= 20) {
                    msg = AppJumpUtil.getResString(StringRes2.com_talrotia_title_watchlsit) + "(" + AppJumpUtil.getResString(StringRes2.com_talrotia_menu_USWatchlist) + ")" +
                            AppJumpUtil.getResString(StringRes2.com_talrotia_portfolio_full);
                } else if (mainList.contains(stockCode)) {
                    msg = AppJumpUtil.getResString(StringRes2.com_talrotia_title_watchlsit) + AppJumpUtil.getResString(StringRes2.com_talrotia_code_exist);
                } else if (closePopup || MarketDataCache.isUsStock(stockCode)) {
                    WatchlistStore.addByOrder(mainList, stockCode);
                    WatchlistStore.addWatchList(stockCode);
                    loadStockNames(stockCode);
                    adapter.refreshData();
                    msg = AppJumpUtil.getResString(StringRes2.com_talrotia_suc2, AppJumpUtil.getResString(StringRes2.com_talrotia_us_watchlist));
                    success = true;
                    if (searchPopup != null) searchPopup.listAdapter.notifyDataSetChanged();
                } else {
                    msg = AppJumpUtil.getResString(StringRes2.com_talrotia_us_code_error);
                }
                new ToastPopup(msg, AppJumpUtil.getDrawableSafe(success ? DrawableRes.com_talrotia_success_sign : DrawableRes.com_talrotia_error_sign)).show();
            }
        });
        // The second argument tells the popup whether it is editing a portfolio.
        editPopup = new PortfolioInputPopup(this, mode == 3, new PortfolioInputPopup.OnCloseListener() {
            @Override
            public void close() {
                dismissEditPopup();
                // After a portfolio save, the entered name is copied into resultMap so the row
                // shows it without a new lookup.
                if (mode == 3 && !TextUtils.isEmpty(editPopup.stockName)) {
                    PorDataStruct porData = (PorDataStruct) resultMap.get(editPopup.stockCode);
                    if (porData == null) {
                        porData = new PorDataStruct(editPopup.stockCode);
                        resultMap.put(editPopup.stockCode, porData);
                    }
                    porData.setName(editPopup.stockName);
                    adapter.refreshData();
                }
            }
        });
        // The add bar opens the search popup for US and the code entry popup, with its code field
        // editable, for other markets. The list stays locked while either popup is open.
        topLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (market == 3) {
                    if (!searchPopup.isShowing()) {
                        dragList.setLock(true);
                        searchPopup.setOnDismissListener(() -> dragList.setLock(false));
                        searchPopup.showPopup(getView());
                    }
                } else {
                    if (!editPopup.isShowing()) {
                        dragList.setLock(true);
                        editPopup.setFieldEnabled(editPopup.codeEditText, true);
                        editPopup.showAtLocation2(getView());
                    }
                }

            }
        });

        if (mode == 3) {
            // Tapping a held code opens the popup filled with its holding, with the code field
            // locked; the name is taken from resultMap.
            dragList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    String str = (String) adapter.getItem(position);
                    PorDataStruct mPorData = (PorDataStruct) WatchlistStore.getPortfolioByType(groupId).get(str);
                    PorDataStruct mData = (PorDataStruct) resultMap.get(str);
                    if (mPorData != null) {
                        dragList.setLock(true);
                        editPopup.setFieldEnabled(editPopup.codeEditText, false);
                        editPopup.setPortfolio(groupId, false);
                        editPopup.setStock(mPorData.getCode(), mData.getName());
                        editPopup.codeEditText.setText(StringUtil.formatStockCode(mPorData.getCode(), 5));
                        editPopup.setCodeStatus(false, mData.getName());
                        editPopup.fillFields(mPorData.getShrHld(), mPorData.getPriceAvg(), mPorData.getHandingfee(), mPorData.getDate());
                        if (!editPopup.isShowing()) {
                            editPopup.showAtLocation2(getView());
                        }
                    }
                }
            });
            editPopup.setPortfolio(groupId, false);
            // Portfolio save events: onAdding snapshots mainList and adds the code, and onFailed
            // restores that snapshot.
            editPopup.setCallbacks(null, new WatchlistStore.PortfolioUpdateListener() {
                @Override
                public void onUpdated(String code, int typeId) {
                    // typeId below 6 names an HK portfolio by number; any other type is reported
                    // as the A-share portfolio.
                    String msg = typeId < 6
                            ? AppJumpUtil.getResString(StringRes2.com_talrotia_suc2, AppJumpUtil.getResString(StringRes2.com_talrotia_por_hk, typeId))
                            : AppJumpUtil.getResString(StringRes2.com_talrotia_suc2, AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_portfolio));
                    new ToastPopup(msg, AppJumpUtil.getDrawableSafe(DrawableRes.com_talrotia_success_sign)).show();
                }

                @Override
                public void onAdding(final String code, final int typeId) {
                    // Posted through mHandler, so the list is changed on that handler's thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            backupList.clear();
                            backupList.addAll(mainList);
                            WatchlistStore.addByOrder(mainList, code);
                            adapter.refreshData();
                        }
                    });
                }

                @Override
                public void onAdded(String code, int typeId) {
                    String msg = typeId < 6
                            ? AppJumpUtil.getResString(StringRes2.com_talrotia_suc2, AppJumpUtil.getResString(StringRes2.com_talrotia_por_hk, typeId))
                            : AppJumpUtil.getResString(StringRes2.com_talrotia_suc2, AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_portfolio));
                    new ToastPopup(msg, AppJumpUtil.getDrawableSafe(DrawableRes.com_talrotia_success_sign)).show();
                }

                @Override
                public void onUpdating(String code, int typeId) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.refreshData();
                        }
                    });
                }

                @Override
                public void onFailed(String code) {
                    new ToastPopup(AppJumpUtil.getResString(StringRes2.com_talrotia_save_failed), AppJumpUtil.getDrawableSafe(DrawableRes.com_talrotia_error_sign)).show();
                    mainList.clear();
                    mainList.addAll(backupList);
                    adapter.refreshData();
                }
            });
        } else {
            // Non-portfolio add: the code is checked first by the popup and then by the store. The
            // first non-null message is shown in the popup, and in that case nothing is added.
            editPopup.setCallbacks(new PortfolioInputPopup.OnSearchListener() {
                @Override
                public void onSearch() {
                    String tmsg = editPopup.validateCode(mode);
                    if (tmsg == null) {
                        tmsg = WatchlistStore.getAddErrorMessage(editPopup.stockCode, editPopup.marketType);
                    }
                    if (tmsg == null) {
                        editPopup.codeEditText.setText("");
                        editPopup.setCodeStatus(false, "");
                        String stockType;
                        // marketType picks the target list: 0 (HK) and 3 (US) go to mainList, 1
                        // goes to SH and any other value goes to SZ.
                        if (editPopup.marketType == 0) {
                            WatchlistStore.addByOrder(mainList, editPopup.stockCode);
                            stockType = AppJumpUtil.getResString(StringRes2.com_talrotia_hk_watchlist);
                        } else if (editPopup.marketType == 3) {
                            WatchlistStore.addByOrder(mainList, editPopup.stockCode);
                            stockType = AppJumpUtil.getResString(StringRes2.com_talrotia_us_watchlist);
                        } else {
                            if (editPopup.marketType == 1) {
                                WatchlistStore.addByOrder(shList, editPopup.stockCode);
                            } else {
                                WatchlistStore.addByOrder(szList, editPopup.stockCode);
                            }
                            stockType = AppJumpUtil.getResString(StringRes2.com_talrotia_menu_watchlist_a);
                        }
                        WatchlistStore.addWatchList(editPopup.stockCode);
                        new ToastPopup(AppJumpUtil.getResString(StringRes2.com_talrotia_suc2, stockType), AppJumpUtil.getDrawableSafe(DrawableRes.com_talrotia_success_sign)).show();
                        loadStockNames(editPopup.stockCode);
                        adapter.refreshData();
                    } else {
                        editPopup.setCodeStatus(true, tmsg);
                    }
                }
            }, null);
        }

        // The popup starts hidden with the list unlocked, and whenever the drag list reports an
        // unlock, the edit popup is closed.
        editPopup.configureCodeInput(true, dragList, mode);
        dismissEditPopup();
        setupDragList();
        dragList.setUnlockListener(new DragListView.UnlockListener() {
            @Override
            public void unlock() {
                dismissEditPopup();
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        if (editPopup != null && editPopup.isShowing()) {
            dismissEditPopup();
            return true;
        }
        if (AppJumpUtil.currentFragment instanceof WatchlistFragment4) {
            WatchlistFragment4 fragment = ((WatchlistFragment4) AppJumpUtil.currentFragment);
            AppJumpUtil.replaceChildFragment(fragment, ViewIds.main_content, fragment.watchlistFragment);
            fragment.normalTitleLayout.setVisibility(View.VISIBLE);
            fragment.editTitleLayout.setVisibility(View.GONE);
            // A pending change flag calls MainHelper.delayRequestFullAd once and is then cleared.
            if (WatchlistStore.isReloaded) {
                MainHelper.delayRequestFullAd("");
                WatchlistStore.isReloaded = false;
            }
        } else if (AppJumpUtil.currentFragment instanceof WatchlistRevampFM) {
            WatchlistRevampFM fragment = ((WatchlistRevampFM) AppJumpUtil.currentFragment);
            AppJumpUtil.replaceChildFragment(fragment, ViewIds.main_content, fragment.watchlistMenu);
            fragment.normalTitle.setVisibility(View.VISIBLE);
            fragment.editTitle.setVisibility(View.GONE);
        }
        return true;
    }

    /**
     * Unlocks the list even when the popup was not showing, so callers also use it as a plain
     * unlock.
     */
    private void dismissEditPopup() {
        if (editPopup.isShowing()) editPopup.dismiss();
        dragList.setLock(false);
    }

    /**
     * itemCodes is a single code or a comma-joined list; US markets use the US name request. Each
     * result of the form code|name, such as ABC|Name, sets the name on that code's resultMap entry
     * and creates the entry if needed. Results that do not split into exactly two parts are
     * skipped.
     */
    private void loadStockNames(String itemCodes) {
        Response.Listener listener = new Response.Listener() {
            public void onNamesLoaded(List inquireList) {
                String[] data;
                List resList = market == 3 ? RequestCommand.retrieveUSCodesName(inquireList) : RequestCommand.retrieveCodesName(inquireList);
                for (Object obj : resList) {
                    String code = (String) obj;
                    if (!TextUtils.isEmpty(code)) {
                        data = code.split("\\|");
                        if (data.length == 2) {
                            PorDataStruct resData = (PorDataStruct) resultMap.get(data[0]);
                            if (resData == null) {
                                resData = new PorDataStruct(data[0]);
                                resultMap.put(data[0], resData);
                            }
                            resData.setName(data[1]);
                        }
                    }
                }
                adapter.refreshData();
            }

            @Override
            public void onResponse(Object obj) {
                onNamesLoaded((List) obj);
            }
        };
        if (market == 3)
            RequestCommand.requestUsStockName(listener, itemCodes);
        else
            RequestCommand.getNameData(listener, itemCodes);
    }

    /**
     * Gives every code a resultMap entry before the names arrive, so that item clicks and getView
     * find one, then requests all the names in one call.
     */
    private void registerCodes(ArrayList codes) {
        for (Object obj : codes) {
            String code = (String) obj;
            PorDataStruct mData = (PorDataStruct) resultMap.get(code);
            if (mData == null) {
                mData = new PorDataStruct(code);
                resultMap.put(code, mData);
            }
        }
        loadStockNames(QuoteHelper.joinWithComma(codes));
    }

    /**
     * In search mode dragging is off and the handles are hidden. Portfolio codes load
     * asynchronously and fill mainList only when the load returns 0. Other modes read history
     * synchronously by market: into mainList for HK and US, otherwise into the SH and SZ lists.
     */
    private void setupDragList() {
        dragList.setDragEnabled(mode != 1);
        adapter = new WatchlistAdapter(mode == 1);
        dragList.setDropListener(adapter);
        dragList.setAdapter(adapter);
        DragFloatController dragFloatController = new DragFloatController(dragList, adapter);
        dragList.setFloatViewManager(dragFloatController);
        dragList.setOnTouchListener(dragFloatController);
        mainList.clear();
        if (mode == 3) {
            accountKey = AppJumpUtil.getAuthQuery();
            WatchlistStore.loadPortfolioIfNeeded(accountKey, groupId, new PortfolioCallback() {
                @Override
                public void showMessage(int result) {
                    if (result == 0) {
                        mainList.addAll(WatchlistStore.getPortfolioCodes(groupId));
                        if ("A".equals(WatchlistStore.sortOrder))
                            Collections.reverse(mainList);
                        registerCodes(mainList);
                        listKind = 1;
                        adapter.refreshData();
                    }
                }
            });
            // Portfolio setup ends here; its reversal, registration and refresh happen in the
            // callback.
            return;
        }
        if (mode == 1) {
            topLayout.setVisibility(View.GONE);
            if (market == 0) {
                listKind = 1;
                mainList.addAll(WatchlistStore.getSearchHistoryHk());
            } else if (market == 3) {
                listKind = 1;
                mainList.addAll(WatchlistStore.getSearchHistoryUs());
            } else {
                listKind = 2;
                shList.addAll(WatchlistStore.getSearchHistoryAShare());
                szList.addAll(WatchlistStore.getSearchHistoryAShareSz());
            }
        } else if (mode == 2) {
            if (market == 0) {
                listKind = 1;
                mainList.addAll(WatchlistStore.getWatchListHistoryHk());
            } else if (market == 3) {
                listKind = 1;
                mainList.addAll(WatchlistStore.getWatchListHistoryUs());
            } else {
                listKind = 2;
                shList.addAll(WatchlistStore.getWatchListHistoryAShare());
                szList.addAll(WatchlistStore.getWatchListHistoryAShareSz());
            }
        }
        // Stored order is reversed for display when sortOrder is "A", and onPause reverses it back
        // before saving.
        if (listKind == 1) {
            if ("A".equals(WatchlistStore.sortOrder))
                Collections.reverse(mainList);
            registerCodes(mainList);
        } else {
            if ("A".equals(WatchlistStore.sortOrder)) {
                Collections.reverse(shList);
                Collections.reverse(szList);
            }
            registerCodes(shList);
            registerCodes(szList);
        }
        adapter.refreshData();
    }

    /**
     * Only tells a pending retry callback that it has finished; no data is fetched.
     */
    @Override
    public void performRequest() {
        if (AppJumpUtil.getRetryCallback() != null)
            AppJumpUtil.getRetryCallback().retryFinish();
    }

}
