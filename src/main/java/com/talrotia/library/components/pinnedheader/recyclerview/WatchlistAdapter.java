/*
 * Adapts a watchlist of quote codes, grouped into sections, to a RecyclerView that shows either
 * grid tiles (view mode 0) or list rows (modes 1 and 2), with an optional column header, pinned
 * section titles and an optional footer. setItems flattens the per-section lists into one item
 * list, and recalculateItemCount records the adapter position of each section title so that
 * toDataPosition can turn any adapter position back into an item index. onBindViewHolder picks a
 * binder by view type, and each binder reads the code's PorDataStruct from the shared data map.
 * Listeners built in the constructor drive edit mode, multi-selection of codes, sorting and
 * navigation. attachRecyclerView must run before setViewMode, and setMarket must run before view
 * holders are created, because holders read the market once when they are built.
 */
package com.talrotia.library.components.pinnedheader.recyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.industry.EventQuoteHelper;
import app.marketdata.MarketDataCache;
import app.res.AppActivity;
import app.res.AttrRes;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.TimingResIds;
import app.res.ViewIds;
import app.syrimex.SyriMexHelper;

import com.talrotia.library.android.dynamic.bank.ListingIPOBean;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.LoginPopup;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.ai.AiStockHelper;
import com.talrotia.library.marketdata.watchlist.WatchlistStore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Extends PinnedHeaderAdapter: isPinnedPosition below reports section-title positions, and
 * attachRecyclerView installs a PinnedHeaderItemDecoration on the list.
 */
public class WatchlistAdapter extends PinnedHeaderAdapter {

    /**
     * Outer list as passed to the constructor or setItems, with one inner list of codes per
     * section in display order. An empty inner list gets no title row.
     */
    private List sections;
    /**
     * Every code of every section flattened in order. This is the index space that toDataPosition
     * returns and that the selection logic compares sizes against.
     */
    private List items;
    /**
     * Maps a code to its PorDataStruct and is read on every bind. A code with no entry binds as a
     * cleared list row or a hidden tile.
     */
    private Map dataMap;
    /**
     * Maps a code to the chart Drawable shown in mode 2 rows. Codes without an entry show the
     * progress bar instead.
     */
    private Map iconMap;
    private Fragment fragment;
    private Context context;
    /**
     * Stays 0, the fully transparent ARGB value. It is used as the list-mode background and as the
     * text color of cleared tiles.
     */
    private int emptyColor;
    private LayoutInflater inflater;
    private int appBgColor;
    /**
     * Holds the last style array from getPriceDisplayStyle in the grid binder. Index 0 is the text
     * color, 1 the arrow drawable, 2 the arrow visibility and 3 a background drawable resource.
     * onCreateViewHolder resets it to null for each new tile.
     */
    private Object[] colorInfo = null;
    /**
     * Four labels written into every list row's expand-panel name views. They are in the same
     * order as the expandValueViews that bindExpandItem fills with turnover, volume, month high
     * and month low.
     */
    private String[] headerTitles;
    /**
     * Indexed by the PorDataStruct section number for title rows. Index 2 is also the footer text,
     * so when showRemark is on the array needs at least three entries.
     */
    private String[] sectionLabels;
    /**
     * Indexed like sectionLabels. A null array leaves the title times untouched.
     */
    private String[] sectionTimes;

    private View.OnClickListener itemClickListener;
    private View.OnClickListener tagClickListener;
    private View.OnClickListener deleteClickListener;
    private View.OnLongClickListener longClickListener;
    private View.OnClickListener checkClickListener;
    private View.OnClickListener aiClickListener;

    /**
     * Receives delete requests from a row's delete button. With no listener set, the delete button
     * does nothing.
     */
    private WatchlistStore.PortfolioDeleteListener selectionListener;

    /**
     * Section and item index of the row that was long-pressed into edit mode. Rows compare their
     * own rowIndex and columnIndex with these to decide which one shows the delete button.
     */
    public int pressedRow;
    public int pressedColumn;
    /**
     * Created lazily by setupBocButtons the first time buy/sell buttons are wired, and then shared
     * by every row.
     */
    LoginPopup orderPopup;

    /**
     * 0 shows grid tiles with the span count taken from SettingHelper.blockType. 1 shows list rows
     * with long-press delete. 2 shows list rows with the chart and expand panel. setViewMode turns
     * mode 2 into 1 for market 2.
     */
    private int viewMode = 0;
    private boolean editing = false;
    private boolean showBoc = false;
    private boolean showSortIcons = true;
    /**
     * When true, position 0 is the column header row (TYPE_HEADER). setShowFooter(false) also sets
     * headerCount to 0.
     */
    private boolean showFooter = true;
    /**
     * When true, the last position is the footer row (TYPE_FOOTER).
     */
    private boolean showRemark = false;
    /**
     * Only read by recalculateItemCount. When false, no section-title rows are counted and
     * sectionOffsets stays empty.
     */
    private boolean grouped = true;
    private boolean readOnly = false;
    private boolean showAi = false;
    /**
     * Number of positions before the first section title. recalculateItemCount bakes it into
     * sectionOffsets, so a change only takes effect after the next setItems.
     */
    public int headerCount = 1;
    /**
     * Count of code rows plus, when grouped, one title row per non-empty section. The header and
     * footer are not included.
     */
    private int itemCount = 0;
    /**
     * Picks the text-size offset used by bindBocFields. It is refreshed from
     * WatchlistStore.pageCount on every list-row bind.
     */
    public int textSizeMode = WatchlistStore.pageCount;
    /**
     * Maps a section index to the adapter position of that section's title. Keys skip empty
     * sections, so they can be sparse.
     */
    SparseIntArray sectionOffsets = new SparseIntArray();

    /**
     * items is a list of per-section code lists. The first optional boolean turns on the AI badge.
     * Theme attributes and strings are read through AppJumpUtil.currentActivity, so that activity
     * must already be set when the adapter is built.
     */
    public WatchlistAdapter(Fragment fragment, List items, Map dataMap, Map iconMap, LayoutInflater inflater, int viewMode, boolean... args) {
        this.fragment = fragment;
        this.viewMode = viewMode;
        // The outer list is copied into a new ArrayList, so later changes to the caller's outer
        // list do not reach the adapter; the inner lists are the caller's own.
        this.sections = new ArrayList(items);
        this.items = new ArrayList();
        for (List section : (List<List>) items) {
            this.items.addAll(section);
        }
        // Runs with the defaults grouped = true and headerCount = 1. setGrouped and setShowFooter
        // therefore only change positions after the next setItems.
        recalculateItemCount();
        this.dataMap = dataMap;
        this.iconMap = iconMap;
        this.context = AppJumpUtil.currentActivity;
        emptyColor = 0;
        this.inflater = inflater;
        if (args != null && args.length > 0) {
            showAi = args[0];
        }
        // Five theme colors are read once, in this order: two section backgrounds, the unselected
        // and selected tints of the selection toggle, and the grid background. Each getColor falls
        // back to the given default when the attribute is not defined.
        TypedArray a = context.obtainStyledAttributes(new int[]{
                AttrRes.com_talrotia_watchlist_rt_bg,
                AttrRes.com_talrotia_watchlist_dl_bg,
                AttrRes.com_talrotia_watchlist_boc_item_closed_bg,
                AttrRes.com_talrotia_watchlist_boc_item_expand_bg,
                AttrRes.com_talrotia_app_bg,
        });
        risingColor = a.getColor(0, Color.WHITE);
        fallingColor = a.getColor(1, Color.WHITE);
        closedColor = a.getColor(2, Color.GRAY);
        expandedColor = a.getColor(3, Color.GRAY);
        appBgColor = a.getColor(4, Color.GRAY);
        a.recycle();

        headerTitles = new String[]{
                AppJumpUtil.getResString(StringRes2.com_talrotia_fid_turnover_short),
                AppJumpUtil.getResString(StringRes2.com_talrotia_fid_volume_short),
                AppJumpUtil.getResString(StringRes2.com_talrotia_fid_onemthhigh_short),
                AppJumpUtil.getResString(StringRes2.com_talrotia_fid_onemthlow_short),
        };

        // Shared by grid tiles and list rows; the view's tag tells which holder type was tapped.
        // On a list row that is showing its delete button, the tap only leaves edit mode for that
        // row instead of opening the code.
        this.itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() instanceof ExpandViewHolder) {
                    ExpandViewHolder item = (ExpandViewHolder) v.getTag();
                    if (item != null) {
                        // Edit mode is left locally without notifyDataSetChanged. Other rows
                        // already show their change layout, because the bind rules hide the delete
                        // button everywhere except the pressed row.
                        if (item.deleteLayout.getVisibility() == View.VISIBLE) {
                            item.deleteLayout.setVisibility(View.GONE);
                            item.changeLayout.setVisibility(View.VISIBLE);
                            editing = false;
                        } else {
                            // Detail opens only when the holder has a code and a menu callback is
                            // registered. Otherwise the tap is ignored.
                            if (!TextUtils.isEmpty(item.stockCode) && AppJumpUtil.getMenuCallback() != null) {
                                AppJumpUtil.getMenuCallback().showSecBase(item.stockCode, true);
                            }
                        }
                    }
                } else {
                    // Any tag that is not an ExpandViewHolder is cast to GridViewHolder, so only
                    // the two holder types may use this listener.
                    GridViewHolder item = (GridViewHolder) v.getTag();
                    if (!TextUtils.isEmpty(item.stockCode) && AppJumpUtil.getMenuCallback() != null) {
                        AppJumpUtil.getMenuCallback().showSecBase(item.stockCode, true);
                    }
                }
            }
        };

        // Set on the chart image, whose tag bindListItem sets to the row's code. It opens the
        // chart activity for that code and passes every watchlist code as one comma-joined string.
        tagClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String stockCode = (String) v.getTag();
                AppJumpUtil.startChartActivity(AppJumpUtil.currentActivity, stockCode, QuoteHelper.joinWithComma(WatchlistAdapter.this.items), "I5");
            }
        };

        // Asks the listener to delete the row's code and drops the code from the selection. It
        // then recomputes allSelected against the current items and publishes that to
        // WatchlistStore. Edit mode ends even when the holder has no code.
        deleteClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExpandViewHolder holder = (ExpandViewHolder) v.getTag();
                if (selectionListener != null && holder != null) {
                    if (!TextUtils.isEmpty(holder.stockCode)) {
                        selectionListener.delete(holder.stockCode);
                        selectedCodes.remove(holder.stockCode);
                        allSelected = isAllSelected();
                        WatchlistStore.setQuockTradeStatus(allSelected);
                    }
                    exitEditMode();
                }
            }
        };

        // Attached only in view mode 1 (see bindListItem). It enters edit mode for one row and
        // records that row's section and index, so later binds keep the delete button on that row
        // alone. Returning true consumes the press, so no click follows it.
        longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ExpandViewHolder item = (ExpandViewHolder) v.getTag();
                if (item != null) {
                    editing = true;
                    pressedRow = item.rowIndex;
                    pressedColumn = item.columnIndex;
                    item.deleteLayout.setVisibility(View.VISIBLE);
                    item.changeLayout.setVisibility(View.GONE);
                }
                return true;
            }
        };

        // Toggles the row's code in selectedCodes. The selection counts as complete when its size
        // equals the item count: with 5 codes, selecting the fifth sets allSelected to true and
        // deselecting any one sets it back to false. The full refresh redraws every row's toggle
        // tint and buy/sell bar.
        checkClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExpandViewHolder holder = (ExpandViewHolder) v.getTag();
                if (holder != null) {
                    if (selectedCodes.contains(holder.stockCode)) {
                        selectedCodes.remove(holder.stockCode);
                    } else {
                        selectedCodes.add(holder.stockCode);
                    }
                    if (selectedCodes.size() == WatchlistAdapter.this.items.size()) {
                        WatchlistStore.setQuockTradeStatus(true);
                        allSelected = true;
                    } else {
                        WatchlistStore.setQuockTradeStatus(false);
                        allSelected = false;
                    }
                    notifyDataSetChanged();
                }
            }
        };

        // Reads the code from whichever holder type is tagged on the AI badge. The event is
        // logged, and the AI view opens only for a non-blank code; it gets the whole item list
        // with the tapped code.
        aiClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String stockCode = null;
                if (v.getTag() instanceof ExpandViewHolder) {
                    ExpandViewHolder holder = (ExpandViewHolder) v.getTag();
                    if (holder != null) {
                        stockCode = holder.stockCode;
                    }
                } else if (v.getTag() instanceof GridViewHolder) {
                    GridViewHolder holder = (GridViewHolder) v.getTag();
                    if (holder != null) {
                        stockCode = holder.stockCode;
                    }
                }
                if (!StringUtil.isBlank(stockCode)) {
                    AppJumpUtil.logEvent("Click", "Portfolio_AI_DrStock_ClickDetail");
                    AiStockHelper.openWatchlistSelection(WatchlistAdapter.this.items, stockCode);
                }
            }
        };
    }

    /**
     * The column header row is inflated against the parent without attaching it, so the
     * RecyclerView adds it itself.
     */
    private View createFieldNameView(ViewGroup parent) {
        return inflater.inflate(LayoutRes.com_talrotia_watchlist_listview_field_name_copy, parent, false);
    }

    /**
     * isFlagO chooses the layout, and FooterViewHolder chooses its text view id with the same
     * test, so the id it looks up belongs to the inflated layout. The second layout is inflated
     * with no parent, so its root layout params are not taken from the RecyclerView.
     */
    private View createFooterView(ViewGroup parent) {
        return AppJumpUtil.isFlagO() ? inflater.inflate(LayoutRes.com_talrotia_watchlist_list_footer, parent, false) :
                inflater.inflate(LayoutRes.com_talrotia_remark_tip_hkex, null);
    }

    /**
     * Fills the holding panel of a list row. The profit/loss amount comes from
     * WatchlistStore.calcProfit, the cost is shares held times average price, and calcPlPercent
     * combines the two. The row shows amount(percent%) only when both lpl and lplPre are
     * non-empty. bindExpandItem calls this only when getShrHld is non-empty, because that text is
     * parsed as a double here.
     */
    private void bindExpandValues(ExpandViewHolder holder, PorDataStruct item) {
        String lpl = item.getLpl();
        // The lpl value's own sign decides the text color, independently of the day's change
        // coloring on the rest of the row.
        Object[] style = AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.appContext, lpl);
        if (style != null) {
            holder.expandValue5View.setTextColor((Integer) style[0]);
        }
        // Formatting is skipped for empty text, because Double.valueOf would throw
        // NumberFormatException on an empty string.
        lpl = TextUtils.isEmpty(lpl) ? lpl : StringUtil.formatEnUnits(Double.valueOf(lpl), 2, true);
        String shrHld = StringUtil.formatEnUnits(Double.valueOf(item.getShrHld()), 2);
        double lp = WatchlistStore.calcProfit(item);
        double multNumber = WatchlistStore.multiply(item.getShrHld(), item.getPriceAvg());
        double plPercent = WatchlistStore.calcPlPercent(lp, multNumber);
        String formatDecimal = StringUtil.formatDecimal(plPercent, 2, true);
        formatDecimal = formatDecimal + "%";
        // Average price is always shown with three decimals.
        String priceAvg = StringUtil.formatFixed(item.getPriceAvg(), 3);
        // Product of the nominal and the shares held, computed through
        // WatchlistStore.multiplyNonZero and then formatted with two decimals in English units.
        String expandValue7View = StringUtil.formatEnUnits(
                WatchlistStore.multiplyNonZero(item.getNominal(), item.getShrHld()), 2);
        if (TextUtils.isEmpty(item.getLpl()) || TextUtils.isEmpty(item.getLplPre())) {
            holder.expandValue5View.setText("");
        } else {
            holder.expandValue5View.setText(lpl + "(" + formatDecimal + ")");
        }
        holder.expandValue6View.setText(priceAvg);
        holder.expandValue7View.setText(expandValue7View);
        holder.expandValue8View.setText(shrHld);
        // The holding panel is visible only when WatchlistStore.watchlistMode is 2 and showBoc is
        // on.
        holder.expandView1.setVisibility((WatchlistStore.watchlistMode == 2) && showBoc ? View.VISIBLE : View.GONE);
    }

    /**
     * Adds one offset to every base size so the whole row scales together. For example, offset 2
     * gives code and name 16, nominal 20, high/low and change 15, tags 11, the arrow 17 by 16 and
     * the selection toggle 28 by 36.
     */
    private void applyTextSizes(ExpandViewHolder holder, PorDataStruct item, int offset) {
        holder.codeView.setTextSize(14 + offset);
        holder.nameView.setTextSize(14 + offset);
        AppJumpUtil.setScaledTextSize(holder.nameUsView, 14 + offset);
        holder.nominalView.setTextSize(18 + offset);
        holder.highLowView.setTextSize(13 + offset);
        holder.changeViews[0].setTextSize(13 + offset);
        holder.changeViews[1].setTextSize(13 + offset);
        holder.deleteButton.setTextSize(14 + offset);
        AppJumpUtil.setViewSize(holder.arrowImageView, 15 + offset, 14 + offset);
        AppJumpUtil.setViewSize(holder.ivBocShow, 26 + offset, 34 + offset);
        holder.suspendView.setTextSize(9 + offset);
        holder.vcmView.setTextSize(9 + offset);
        holder.cornerstoneView.setTextSize(9 + offset);
        holder.remindView.setTextSize(9 + offset);
        holder.finStatusView.setTextSize(9 + offset);
        AppJumpUtil.setBolTagWithTextSizeDelayed(item, holder.mthHighLowLayout, 9 + offset, false);
    }

    /**
     * Decides whether a list row may show prices while AppJumpUtil.appsFlyerEnabled is on. Stock
     * type 1 needs LoginState.isGroupTwo and type 2 needs isTradeTwo. Type 0 always passes, and
     * with showBoc off every code passes. Any other type fails when showBoc is on.
     */
    private boolean matchesFilter(String code) {
        int stockType = AppJumpUtil.getStockType(code);
        boolean result = (stockType == 1) && LoginState.isGroupTwo()
                || (stockType == 2) && LoginState.isTradeTwo();
        if (stockType == 0) {
            result = true;
        }
        if (showBoc == false) {
            result = true;
        }
        return result;
    }

    /**
     * Binds one tile. It resolves the item index, sets up grid-sized buy/sell buttons, and shows
     * them only when every code is selected and neither readOnly nor appsFlyerEnabled is set. A
     * code without data hides the tile's content layout instead of binding blanks.
     */
    private void bindGridItem(RecyclerView.ViewHolder holder, int position) {
        GridViewHolder gridItem = (GridViewHolder) holder;
        int dataPosition = toDataPosition(position);
        // The header, footer or a position past the data maps outside the item range, and such
        // positions are left unbound.
        if (dataPosition < 0 || dataPosition >= items.size() || items.size() < 1) {
            return;
        }
        String code = (String) items.get(dataPosition);
        PorDataStruct res = null;
        if (code != null && dataMap.get(code) != null) {
            res = (PorDataStruct) dataMap.get(code);
            // A recycled holder that now shows a different code hides the flash marker, so an
            // earlier code's change flash does not appear on this tile.
            if (!res.getCode().equals(gridItem.stockCode)) {
                gridItem.tagView.setVisibility(View.GONE);
            }
            gridItem.stockCode = code;
            setupBocButtons(gridItem.bocLayout, code, 1);
            if (!AppJumpUtil.appsFlyerEnabled && !readOnly) {
                gridItem.bocLayout.setVisibility(allSelected ? View.VISIBLE : View.GONE);
            } else {
                gridItem.bocLayout.setVisibility(View.GONE);
            }
            bindGridItemData(gridItem, res);
        }
        if (res == null) {
            gridItem.gridItemLayout.setVisibility(View.GONE);
        } else {
            gridItem.gridItemLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds a list row in modes 1 and 2. It first restores the price views, then applies the mode:
     * mode 2 shows the chart or a progress bar. The row is cleared before every bind so a recycled
     * holder never keeps another code's text, and codes failing matchesFilter keep their code text
     * but hide price views.
     */
    private void bindListItem(RecyclerView.ViewHolder holder, int position) {
        ExpandViewHolder expandItem = (ExpandViewHolder) holder;
        int dataPosition = toDataPosition(position);
        if (dataPosition < 0 || dataPosition >= items.size()) {
            return;
        }
        // Long-press delete is offered only in mode 1. Clearing the listener in other modes
        // matters because holders are recycled across mode changes.
        if (viewMode == 1) {
            expandItem.nomalLayout.setOnLongClickListener(longClickListener);
        } else {
            expandItem.nomalLayout.setOnLongClickListener(null);
        }
        // setExpandVisibility(true) also makes expandView visible, so the next line must come
        // after it to apply the mode's choice.
        setExpandVisibility(true, expandItem);
        expandItem.expandView.setVisibility(viewMode == 2 ? View.VISIBLE : View.GONE);
        expandItem.expandView1.setVisibility(View.GONE);
        expandItem.arrowImageView.setVisibility(View.GONE);
        if (items.size() >= 1) {
            String code = (String) items.get(dataPosition);
            // The chart is used only when the expand panel is showing. A code with no cached icon
            // shows the progress bar, but only while AppActivity.isEnabled is true.
            if (expandItem.expandView.getVisibility() == View.VISIBLE) {
                if (iconMap.containsKey(code)) {
                    expandItem.chartView.setVisibility(View.VISIBLE);
                    expandItem.progressBar.setVisibility(View.GONE);
                    expandItem.chartView.setImageDrawable((Drawable) iconMap.get(code));
                } else {
                    if (AppActivity.isEnabled()) {
                        expandItem.progressBar.setVisibility(View.VISIBLE);
                    }
                    expandItem.chartView.setVisibility(View.GONE);
                    expandItem.chartView.setImageDrawable(null);
                }
            }
            PorDataStruct res = (PorDataStruct) dataMap.get(code);
            // Both branches clear the row first. With no data the row stays blank except for the
            // selection toggle and the edit state applied below.
            if (res == null || res.getCode() == null) {
                clearExpandViews(expandItem);
            } else {
                clearExpandViews(expandItem);
                // Hides the flash marker when the holder is reused for a different code, as in the
                // grid binder.
                if (!res.getCode().equals(expandItem.stockCode)) {
                    expandItem.viewTagView.setVisibility(View.GONE);
                }
                expandItem.stockCode = res.getCode();
                expandItem.chartView.setTag(res.getCode());
                // rowIndex is the data's section and columnIndex the flattened item index.
                // Together they identify the row against pressedRow and pressedColumn while
                // editing.
                expandItem.rowIndex = res.getSection();
                expandItem.columnIndex = dataPosition;
                setupBocButtons(expandItem.bocLayout, expandItem.stockCode);
                expandItem.codeView.setText(QuoteHelper.stripMarketPrefix(res.getCode()));
                if (AppJumpUtil.appsFlyerEnabled && !matchesFilter(res.getCode())) {
                    setExpandVisibility(false, expandItem);
                } else {
                    bindExpandItem(expandItem, res);
                }
            }
            // Outside edit mode every row shows its change layout. Inside edit mode,
            // bindExpandItem has already chosen which row shows delete.
            if (!editing) {
                expandItem.deleteLayout.setVisibility(View.GONE);
                expandItem.changeLayout.setVisibility(View.VISIBLE);
            }
            textSizeMode = WatchlistStore.pageCount;
            // The toggle is tinted with the selected or unselected theme color and the buy/sell
            // bar opens per selected code. Both are hidden in read-only mode or when
            // appsFlyerEnabled is on.
            if (!AppJumpUtil.appsFlyerEnabled && !readOnly) {
                expandItem.ivBocShow.setVisibility(View.VISIBLE);
                expandItem.ivBocShow.setColorFilter(selectedCodes.contains(code) ? expandedColor : closedColor);
                expandItem.bocLayout.setVisibility(selectedCodes.contains(code) ? View.VISIBLE : View.GONE);
            } else {
                expandItem.bocLayout.setVisibility(View.GONE);
                expandItem.ivBocShow.setVisibility(View.GONE);
            }
            textSizeMode = WatchlistStore.pageCount;
            // Applies the text sizes for the current textSizeMode after all content is bound, so
            // the sizes hold for every view the row uses.
            bindBocFields(expandItem, res);
        }
    }

    /**
     * A title's text depends on the section of the first code below it, which is position + 1. For
     * example, with headerCount 1 and a first section of 3 codes, the title at position 5 reads
     * item 3. Missing data falls back to section 0. Market 2 joins label and time into one text
     * with a newline; other markets use separate views.
     */
    private void bindSectionTitle(RecyclerView.ViewHolder holder, int position) {
        RemarkViewHolder titleRemark = (RemarkViewHolder) holder;
        int dataPosition = toDataPosition(position + 1);
        if (dataPosition < 0 || dataPosition >= items.size()) {
            return;
        }
        String code = (String) items.get(dataPosition);
        int section = 0;
        if (code != null && dataMap.get(code) != null) {
            PorDataStruct res = (PorDataStruct) dataMap.get(code);
            section = res.getSection();
        }
        if (market == 2) {
            String remark = sectionLabels != null ? sectionLabels[section] : "";
            // The time line is added only when the array covers this section and its entry is not
            // empty.
            if (sectionTimes != null && sectionTimes.length > section && !TextUtils.isEmpty(sectionTimes[section])) {
                remark = remark + "\n" + AppJumpUtil.getResString(StringRes2.com_talrotia_tip_us_time) + ":" + sectionTimes[section];
            }
            titleRemark.remarkText.setText(remark);
        } else {
            if (sectionTimes != null) {
                titleRemark.timeText.setText(sectionTimes[section]);
            }
            if (sectionLabels != null) {
                titleRemark.remarkText.setText(sectionLabels[section]);
            }
        }
    }

    /**
     * Resets every sortable column to the neutral icon and normal color, then highlights the
     * column for the current sortKey with the ascending or descending icon. Icons are squares of
     * titleSize × scale factor × density pixels; a title size of 12 at scale 1.0 and density 3.0
     * gives 36 px. sortIndex is set to the highlighted column's view id, so a later click there
     * toggles the order instead of switching column.
     */
    private void bindHeader(HeaderViewHolder holder) {
        TypedArray typedArray = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{
                AttrRes.com_talrotia_asc,
                AttrRes.com_talrotia_desc,
                AttrRes.com_talrotia_sorting_normal,
                AttrRes.com_talrotia_field_header_txt,
                AttrRes.com_talrotia_field_header_hl,
        });
        Drawable asc = typedArray.getDrawable(0);
        Drawable desc = typedArray.getDrawable(1);
        Drawable sorting_normal = typedArray.getDrawable(2);
        int header_txt_color = typedArray.getColor(3, Color.WHITE);
        int header_hl_color = typedArray.getColor(4, Color.WHITE);
        typedArray.recycle();

        int titleSize = AppJumpUtil.appResources.getInteger(TimingResIds.com_talrotia_listview_title);

        holder.highLowView.setTextColor(header_txt_color);
        AppJumpUtil.setScaledTextSize(holder.highLowView, titleSize);

        for (int i = 0; i < holder.columnIds.length; i++) {
            if (showSortIcons) {
                // One sorting_normal Drawable instance is shared by every column, so every
                // column's icon uses the same bounds.
                if (sorting_normal != null) {
                    sorting_normal.setBounds(0, 0, (int) (titleSize * AppJumpUtil.getScaleFactor() * AppJumpUtil.density),
                            (int) (titleSize * AppJumpUtil.getScaleFactor() * AppJumpUtil.density));
                }
                holder.columnViews[i].setCompoundDrawables(null, null, sorting_normal, null);
            } else {
                holder.columnViews[i].setCompoundDrawables(null, null, null, null);
            }
            holder.columnViews[i].setTextColor(header_txt_color);
            // headerClickListener stays null until setSortListener runs, so header clicks do
            // nothing before then.
            holder.columnViews[i].setOnClickListener(headerClickListener);
            AppJumpUtil.setScaledTextSize(holder.columnViews[i], 14);
        }

        // Given the same square bounds but alpha 0, this icon takes up a sort icon's space on
        // non-sortable labels without being visible.
        Drawable sortingPosDrawable = AppJumpUtil.currentActivity.getResources().getDrawable(DrawableRes.com_talrotia_sorting_normal_position);
        if (sortingPosDrawable != null) {
            sortingPosDrawable.setBounds(0, 0, (int) (titleSize * AppJumpUtil.getScaleFactor() * AppJumpUtil.density)
                    , (int) (titleSize * AppJumpUtil.getScaleFactor() * AppJumpUtil.density));
            sortingPosDrawable.setAlpha(0);
        }
        // Market 2 relabels columns by session. In pre or post market, the change-percent header
        // loses its click listener, so that column cannot be sorted then.
        if (market == 2) {
            if (SyriMexHelper.isPostMarket() || SyriMexHelper.isPreMarket()) {
                holder.nominalView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_list_us_nominal));
                holder.highLowView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_list_us_nominal));
                holder.changeView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_list_changePer));
                holder.changePerView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_list_changePer));
                holder.changePerView.setOnClickListener(null);
                if (showSortIcons) {
                    holder.highLowView.setCompoundDrawables(null, null, sortingPosDrawable, null);
                    holder.changePerView.setCompoundDrawables(null, null, sortingPosDrawable, null);
                }
            } else {
                holder.nominalView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_list_us_nominal));
                holder.highLowView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_list_high_low));
                holder.changeView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_list_change));
                holder.changePerView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_list_changePer));
                if (showSortIcons) {
                    holder.highLowView.setCompoundDrawables(null, null, sortingPosDrawable, null);
                }
            }
        } else if (showSortIcons) {
            holder.highLowView.setCompoundDrawables(null, null, sortingPosDrawable, null);
        }

        if (showSortIcons) {

            // Any order other than "D", including the initial empty string, shows the ascending
            // icon.
            Drawable upDraw = "D".equals(sortOrder) ? desc : asc;
            TextView showFlagView = null;
            // Outside market 2, each sort key maps to a fixed column index. The list "2", "3", "4"
            // shares index 1, and a key with no case leaves no column highlighted.
            if (market != 2) {
                switch (sortKey) {
                    case "1":
                        showFlagView = holder.columnViews[0];
                        sortIndex = holder.columnIds[0];
                        break;
                    case "2":
                    case "3":
                    case "4":
                        showFlagView = holder.columnViews[1];
                        sortIndex = holder.columnIds[1];
                        break;
                    case "34":
                        showFlagView = holder.columnViews[2];
                        sortIndex = holder.columnIds[2];
                        break;
                    case "36":
                        showFlagView = holder.columnViews[4];
                        sortIndex = holder.columnIds[4];
                        break;
                    case "40":
                        showFlagView = holder.columnViews[3];
                        sortIndex = holder.columnIds[3];
                        break;
                }
            }
            // Market 2 uses the same mapping for the first keys, but key "36" moves to column 3 in
            // pre and post market and to column 4 in the regular session. Key "40" highlights
            // column 3 only in the regular session.
            if (market == 2) {
                switch (sortKey) {
                    case "1":
                        showFlagView = holder.columnViews[0];
                        sortIndex = holder.columnIds[0];
                        break;
                    case "2":
                    case "3":
                    case "4":
                        showFlagView = holder.columnViews[1];
                        sortIndex = holder.columnIds[1];
                        break;
                    case "34":
                        showFlagView = holder.columnViews[2];
                        sortIndex = holder.columnIds[2];
                        break;
                }
                if (SyriMexHelper.isPostMarket()) {
                    if ("36".equals(sortKey)) {
                        showFlagView = holder.columnViews[3];
                        sortIndex = holder.columnIds[3];
                    }
                } else if (SyriMexHelper.isPreMarket()) {
                    if ("36".equals(sortKey)) {
                        showFlagView = holder.columnViews[3];
                        sortIndex = holder.columnIds[3];
                    }
                } else {
                    if ("40".equals(sortKey)) {
                        showFlagView = holder.columnViews[3];
                        sortIndex = holder.columnIds[3];
                    }
                    if ("36".equals(sortKey)) {
                        showFlagView = holder.columnViews[4];
                        sortIndex = holder.columnIds[4];
                    }
                }
            }

            if (showFlagView != null) {
                // Setting intrinsic bounds first and then explicit bounds makes the final icon the
                // same scaled square as the neutral icons.
                showFlagView.setCompoundDrawablesWithIntrinsicBounds(null, null, upDraw, null);
                if (upDraw != null) {
                    upDraw.setBounds(0, 0, (int) (titleSize * AppJumpUtil.getScaleFactor() * AppJumpUtil.density)
                            , (int) (titleSize * AppJumpUtil.getScaleFactor() * AppJumpUtil.density));
                    showFlagView.setCompoundDrawables(null, null, upDraw, null);
                }
                showFlagView.setTextColor(header_hl_color);
            }
        }
    }

    /**
     * Fills a list row's quote fields, status tags, names, prices and colors, then applies the
     * market-2 session override, the change flash, the edit state and the holding panel. Called
     * only with non-null data whose code is set.
     */
    private void bindExpandItem(ExpandViewHolder holder, PorDataStruct res) {
        // Only sections 0 and 1 set a background color; rows in any other section keep the
        // background they already had.
        applySectionBackground(res, holder.rowContainer);
        AppJumpUtil.setVcmLabel(holder.vcmView, res.getVcmIndicator(), false);
        AppJumpUtil.setBolTagWithTextSizeDelayed(res, holder.mthHighLowLayout, 9, false);
        AppJumpUtil.setSuspendTag(res.getSuspend(), holder.suspendView);
        AppJumpUtil.setTagText(res.getCornerstone(), holder.cornerstoneView, true);
        AppJumpUtil.setFinStatusView(holder.finStatusView, res.getFin_status(), false);
        // Market 1 tags the row from getAshareEvent. Other markets derive the reminder text from
        // the event and the IPO date through QuoteHelper.resolveIpoDate.
        if (market == 1) {
            AppJumpUtil.setTextTag(false, res.getAshareEvent(), holder.remindView, true);
        } else {
            String hkRemainText = QuoteHelper.resolveIpoDate(res.getEvent(), res.getHk_ip_date());
            AppJumpUtil.setTextTag(true, hkRemainText, holder.remindView, true);
        }
        if (showAi && market == 0) {
            AiStockHelper.showIfAiStock(res.getCode(), holder.aiView);
        }
        // Passes all tag views, the AI badge included, to hideOverlappingViews once every tag has
        // its content.
        AppJumpUtil.hideOverlappingViews(holder.suspendView, holder.mthHighLowLayout, holder.cornerstoneView, holder.remindView, holder.vcmView, holder.finStatusView, holder.aiView);
        holder.codeView.setText(market == 2 ? MarketDataCache.getDisplayName(res.getCode()) : QuoteHelper.stripMarketPrefix(res.getCode()));
        String name;
        // The event prefix is joined to the name directly, except in English with a non-empty
        // prefix, where a space separates them.
        if (!SettingHelper.checkLan(SettingHelper.ENG) || TextUtils.isEmpty(res.getAshareEvent())) {
            name = res.getAshareEvent() + res.getName();
        } else {
            name = res.getAshareEvent() + " " + res.getName();
        }
        // A code with no name that MarketDataCache knows as an IPO takes the English or Chinese
        // IPO name for the current language. If no IPO record is found, the joined name is kept.
        if (TextUtils.isEmpty(res.getName()) && MarketDataCache.isIpo(res.getCode())) {
            ListingIPOBean data = MarketDataCache.findIpo(res.getCode());
            if (data != null) {
                if (SettingHelper.checkLan(SettingHelper.ENG)) {
                    name = data.getNameeng();
                } else {
                    name = data.getNamechi();
                }
            }
        }
        // Markets 1 and 2 show the nominal as given. Market 0 falls back to the previous close
        // when the nominal is empty.
        String nominal = market == 1 || market == 2 ? res.getNominal() : QuoteHelper.defaultIfEmpty(res.getNominal(), res.getPrvClose());
        holder.nameView.setText(name);
        holder.nameUsView.setText(name);
        holder.nominalView.setText(nominal);
        holder.highLowView.setText(AppJumpUtil.formatPairText(res.getLow(), res.getHigh()));
        holder.changeViews[0].setText(res.getChg());
        holder.changeViews[1].setText(res.getChgPercent());

        holder.expandValueViews[0].setText(res.getTurnover());
        holder.expandValueViews[1].setText(res.getVolume());
        holder.expandValueViews[2].setText(res.getMthHigh());
        holder.expandValueViews[3].setText(res.getMthLow());

        // In market 2 pre or post market, the high/low column shows the session nominal, the
        // change column shows the day's change percent, and the change-percent column shows the
        // session percent. The change-percent cell's layout weight is set to 0.6.
        if (market == 2) {
            if (SyriMexHelper.isPostMarket()) {
                holder.highLowView.setText(res.getPostNominal());
                String chgPercent = res.getChgPercent();
                chgPercent = SyriMexHelper.stripBrackets(chgPercent);
                holder.changeViews[0].setText(chgPercent);
                String chgPer = res.getPostChgPercent();
                chgPer = SyriMexHelper.stripBrackets(chgPer);
                holder.changeViews[1].setText(chgPer);
                LinearLayout.LayoutParams params_holder = (LinearLayout.LayoutParams) holder.changePerLayout.getLayoutParams();
                params_holder.weight = 0.6f;
                holder.changePerLayout.setLayoutParams(params_holder);
                AppJumpUtil.setPrePostText(holder.preMarketFlagView, true, AppJumpUtil.getResString(StringRes2.com_talrotia_fid_post_market));
            } else if (SyriMexHelper.isPreMarket()) {
                holder.highLowView.setText(res.getPreNominal());
                String chgPercent = res.getChgPercent();
                chgPercent = SyriMexHelper.stripBrackets(chgPercent);
                holder.changeViews[0].setText(chgPercent);
                String chgPer = res.getPreChgPercent();
                chgPer = SyriMexHelper.stripBrackets(chgPer);
                holder.changeViews[1].setText(chgPer);
                LinearLayout.LayoutParams params_holder = (LinearLayout.LayoutParams) holder.changePerLayout.getLayoutParams();
                params_holder.weight = 0.6f;
                holder.changePerLayout.setLayoutParams(params_holder);
                AppJumpUtil.setPrePostText(holder.preMarketFlagView, true, AppJumpUtil.getResString(StringRes2.com_talrotia_fid_pre_market));
            } else {
                // In the regular session, the weight read when the holder was created is restored,
                // since a recycled holder may still carry 0.6 from a pre- or post-market bind.
                holder.changeViews[0].setText(res.getChg());
                holder.changeViews[1].setText(res.getChgPercent());
                LinearLayout.LayoutParams params_holder = (LinearLayout.LayoutParams) holder.changePerLayout.getLayoutParams();
                params_holder.weight = holder.changePerWeight;
                holder.changePerLayout.setLayoutParams(params_holder);
                AppJumpUtil.setPrePostText(holder.preMarketFlagView, false, "");
            }
        }
        // The day's change sets the text color of nominal and change, the arrow image, and the
        // arrow visibility.
        Object[] style = AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.appContext, res.getChg());
        if (style != null) {
            holder.nominalView.setTextColor((Integer) style[0]);
            holder.changeViews[0].setTextColor((Integer) style[0]);
            if (market == 2) {
                TypedArray typedArray = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{
                        AttrRes.com_talrotia_watchlist_us_item,
                        AttrRes.com_talrotia_list_hilo,
                });
                int us_txt_color = typedArray.getColor(0, Color.WHITE);
                int hilo_txt_color = typedArray.getColor(1, Color.WHITE);
                typedArray.recycle();
                // In market 2, trade statuses N, C, P and R show change percent and high/low in
                // the plain item color. Any other status colors the percentage by the change and
                // gives high/low the hilo color.
                if (!SyriMexHelper.tradeStatus.equals("N") && !SyriMexHelper.tradeStatus.equals("C")
                        && !SyriMexHelper.tradeStatus.equals("P") && !SyriMexHelper.tradeStatus.equals("R")) {
                    holder.changeViews[1].setTextColor((Integer) style[0]);
                    holder.highLowView.setTextColor(hilo_txt_color);
                } else {
                    holder.changeViews[1].setTextColor(us_txt_color);
                    holder.highLowView.setTextColor(us_txt_color);
                }
            } else {
                holder.changeViews[1].setTextColor((Integer) style[0]);
            }
            holder.arrowImageView.setImageDrawable(((Drawable) style[1]));
            holder.arrowImageView.setVisibility((int) style[2]);
            AppJumpUtil.setViewSize(holder.arrowImageView, 15, 14);
        }

        // Called after the style arrow has been applied, so whatever it sets on the arrow is not
        // overwritten later in this method.
        EventQuoteHelper.loadUpDownIcon(res.getLimitState(), holder.arrowImageView);

        // The changed flag is cleared as the flash starts, so a rebind without new data does not
        // flash again.
        if (res.isChanged() && AppJumpUtil.isIndexEnabled(res.getCode())) {
            res.setChange(false);
            WatchlistStore.flashBackground(holder.viewTagView);
            holder.viewTagView.setVisibility(View.VISIBLE);
        }

        // Only the row whose section and index match the long-pressed one shows its delete button
        // while editing.
        if (editing && pressedRow == holder.rowIndex && pressedColumn == holder.columnIndex) {
            holder.deleteLayout.setVisibility(View.VISIBLE);
            holder.changeLayout.setVisibility(View.GONE);
        } else {
            holder.deleteLayout.setVisibility(View.GONE);
            holder.changeLayout.setVisibility(View.VISIBLE);
        }

        // The holding panel is filled only for codes with shares held. Other rows hide it.
        if (!TextUtils.isEmpty(res.getShrHld())) {
            bindExpandValues(holder, res);
        } else {
            holder.expandView1.setVisibility(View.GONE);
        }
    }

    /**
     * Fills a tile from its data or, for null data, clears it. The layout switches between a
     * two-block and a three-block change area according to SettingHelper.blockType.
     */
    private void bindGridItemData(GridViewHolder itemHolder, PorDataStruct res) {
        if (res != null) {
            // The two-block layout uses weight sum 3 on the image row; every other block type uses
            // 1 with the alternative change layout.
            if (SettingHelper.blockType == SettingHelper.TWO_BLOCK) {
                itemHolder.changePer3Layout.setVisibility(View.GONE);
                itemHolder.changePer2Layout.setVisibility(View.VISIBLE);
                itemHolder.imageLayout.setWeightSum(3);
            } else {
                itemHolder.changePer3Layout.setVisibility(View.VISIBLE);
                itemHolder.changePer2Layout.setVisibility(View.GONE);
                itemHolder.imageLayout.setWeightSum(1);
            }
            itemHolder.codeView.setText(market == 2 ? MarketDataCache.getDisplayName(res.getCode()) : QuoteHelper.stripMarketPrefix(res.getCode()));
            String name;
            if (!SettingHelper.checkLan(SettingHelper.ENG) || TextUtils.isEmpty(res.getAshareEvent())) {
                name = res.getAshareEvent() + res.getName();
            } else {
                name = res.getAshareEvent() + " " + res.getName();
            }
            if (TextUtils.isEmpty(res.getName()) && MarketDataCache.isIpo(res.getCode())) {
                ListingIPOBean data = MarketDataCache.findIpo(res.getCode());
                if (data != null) {
                    if (SettingHelper.checkLan(SettingHelper.ENG)) {
                        name = data.getNameeng();
                    } else {
                        name = data.getNamechi();
                    }
                }
            }
            // Unlike list rows, only market 0 falls back to the previous close, and only when the
            // nominal is empty.
            String nominal = res.getNominal();
            if (TextUtils.isEmpty(nominal) && market == 0) {
                nominal = res.getPrvClose();
            }
            itemHolder.nameView.setText(name);
            itemHolder.nameUsView.setText(name);
            itemHolder.nominalView.setText(nominal);
            itemHolder.changeView.setText(res.getChg());
            itemHolder.changePerView.setText(res.getChgPercent());
            AppJumpUtil.setViewSize(itemHolder.arrowImageView, 15, 14);
            // The style is kept in the shared colorInfo field, so it is read again below for the
            // tile background.
            colorInfo = AppJumpUtil.getPriceDisplayStyle(context, res.getChg());
            if (colorInfo != null) {
                itemHolder.nominalView.setTextColor((Integer) colorInfo[0]);
                itemHolder.arrowImageView.setImageDrawable((Drawable) colorInfo[1]);
                itemHolder.arrowImageView.setVisibility((Integer) colorInfo[2]);
            }

            EventQuoteHelper.loadUpDownIcon(res.getLimitState(), itemHolder.arrowImageView);

            // The changed flag is cleared so the tile flashes once per data change.
            if (res.isChanged() && AppJumpUtil.isIndexEnabled(res.getCode())) {
                res.setChange(false);
                WatchlistStore.flashBackground(itemHolder.tagView);
                itemHolder.tagView.setVisibility(View.VISIBLE);
            }
            // A fourth style element, when present, is a drawable resource id used as the tile
            // background.
            if (colorInfo != null && colorInfo[3] != null) {
                AppJumpUtil.setBackgroundSafe(itemHolder.gridItemLayout, AppJumpUtil.getDrawableSafe((int) colorInfo[3]));
            }
            itemHolder.change3View.setText(res.getChg());
            itemHolder.changePer3View.setText(res.getChgPercent());
            // The number of tags that fillTags placed is later passed to updateBlockViewVisibility
            // to decide which tag views stay visible.
            int count = AppJumpUtil.fillTags(res, itemHolder.mthHighLowLayout, false);
            AppJumpUtil.setVcmLabel(itemHolder.vcmView, res.getVcmIndicator(), false);
            AppJumpUtil.setSuspendTag(res.getSuspend(), itemHolder.suspendView);
            AppJumpUtil.setTagText(res.getCornerstone(), itemHolder.cornerstoneView, true);
            AppJumpUtil.setFinStatusView(itemHolder.finStatusView, res.getFin_status(), false);
            if (market == 1) {
                AppJumpUtil.setTextTag(false, res.getAshareEvent(), itemHolder.remindView, true);
            } else {
                String hkRemainText = QuoteHelper.resolveIpoDate(res.getEvent(), res.getHk_ip_date());
                AppJumpUtil.setTextTag(true, hkRemainText, itemHolder.remindView, true);
            }
            // Only market 2 shows the pre/post-market strip, with the session nominal and the
            // bracket-stripped session percent. The regular session and other markets hide it.
            if (market == 2) {
                if (SyriMexHelper.isPostMarket()) {
                    itemHolder.preMarketNominalView.setText(res.getPostNominal());
                    String chgPer = res.getPostChgPercent();
                    chgPer = SyriMexHelper.stripBrackets(chgPer);
                    itemHolder.preMarketChangePerView.setText(chgPer);
                    itemHolder.preMarketLayout.setVisibility(View.VISIBLE);
                    AppJumpUtil.setPrePostText(itemHolder.preMarketFlagView, true, AppJumpUtil.getResString(StringRes2.com_talrotia_fid_post_market));
                } else if (SyriMexHelper.isPreMarket()) {
                    itemHolder.preMarketNominalView.setText(res.getPreNominal());
                    String chgPer = res.getPreChgPercent();
                    chgPer = SyriMexHelper.stripBrackets(chgPer);
                    itemHolder.preMarketChangePerView.setText(chgPer);
                    itemHolder.preMarketLayout.setVisibility(View.VISIBLE);
                    AppJumpUtil.setPrePostText(itemHolder.preMarketFlagView, true, AppJumpUtil.getResString(StringRes2.com_talrotia_fid_pre_market));
                } else {
                    itemHolder.preMarketLayout.setVisibility(View.GONE);
                    AppJumpUtil.setPrePostText(itemHolder.preMarketFlagView, false, "");
                }
            } else {
                itemHolder.preMarketLayout.setVisibility(View.GONE);
            }
            if (showAi && market == 0) {
                AiStockHelper.showIfAiStock(res.getCode(), itemHolder.aiView);
            }
            WatchlistStore.updateBlockViewVisibility(count, itemHolder.suspendView, itemHolder.vcmView, itemHolder.cornerstoneView, itemHolder.mthHighLowLayout, itemHolder.remindView, itemHolder.finStatusView, itemHolder.aiView);
        } else {
            itemHolder.codeView.setText("");
            itemHolder.nameView.setText("");
            itemHolder.nameUsView.setText("");
            itemHolder.nominalView.setText("");
            itemHolder.changeView.setText("");
            itemHolder.changePerView.setText("");
            itemHolder.nominalView.setTextColor(emptyColor);
            itemHolder.changeView.setTextColor(emptyColor);
            itemHolder.changePerView.setTextColor(emptyColor);
            itemHolder.arrowImageView.setVisibility(View.GONE);
            itemHolder.gridItemLayout.setBackgroundResource(DrawableRes.com_talrotia_gridview_normal);
            itemHolder.change3View.setText("");
            itemHolder.changePer3View.setText("");
        }
    }

    /**
     * Shows or hides, as one group, the price, change, expand panel and tag views of a list row.
     */
    private void setExpandVisibility(boolean show, ExpandViewHolder holder) {
        int visibility = show ? View.VISIBLE : View.GONE;
        holder.nominalView.setVisibility(visibility);
        holder.highLowView.setVisibility(visibility);
        holder.changeViews[0].setVisibility(visibility);
        holder.changeViews[1].setVisibility(visibility);
        holder.expandView.setVisibility(visibility);
        holder.cornerstoneView.setVisibility(visibility);
        holder.remindView.setVisibility(visibility);
        holder.mthHighLowLayout.setVisibility(visibility);
        holder.suspendView.setVisibility(visibility);
    }

    private void applySectionBackground(PorDataStruct res, LinearLayout layout) {
        if (res.getSection() == 0) {
            layout.setBackgroundColor(risingColor);
        }
        if (res.getSection() == 1) {
            layout.setBackgroundColor(fallingColor);
        }
    }

    // Counts the rows to show and, when grouped, records the adapter position of each section title.
    private void recalculateItemCount() {
        itemCount = 0;
        sectionOffsets.clear();
        if (grouped) {
            for (int i = 0; i < sections.size(); i++) {
                if (((List) sections.get(i)).size() > 0) {
                    // Example with headerCount 1 and section sizes 3, 0 and 2. Section 0 adds 4
                    // and its title is at 1. Section 1 is skipped. Section 2 brings itemCount to 7
                    // and its title is at 1 + 7 − 2 − 1 = 5, so positions 6 and 7 hold its codes.
                    itemCount++;
                    itemCount += ((List) sections.get(i)).size();
                    if (i == 0) {
                        sectionOffsets.put(0, headerCount);
                    } else {
                        // A title position is headerCount plus the rows counted before this
                        // section's title and items.
                        sectionOffsets.put(i, headerCount + itemCount - ((List) sections.get(i)).size() - 1);
                    }
                }
            }
        } else {
            // Ungrouped lists count codes only and record no title positions.
            for (int i = 0; i < sections.size(); i++) {
                if (((List) sections.get(i)).size() > 0) {
                    itemCount += ((List) sections.get(i)).size();
                }
            }
        }
    }

    /**
     * Blanks every text, tag and arrow on a list row so a recycled holder shows nothing from the
     * code it held before.
     */
    private void clearExpandViews(ExpandViewHolder holder) {
        holder.codeView.setText("");
        holder.nameView.setText("");
        holder.nameUsView.setText("");
        holder.nominalView.setText("");
        holder.highLowView.setText("");
        holder.remindView.setText("");
        holder.cornerstoneView.setText("");
        holder.mthHighLowLayout.removeAllViews();
        holder.arrowImageView.setVisibility(View.GONE);
        holder.arrowImageView.setImageDrawable(null);
        TransTextView[] views = holder.changeViews;
        int length = views.length;

        int index;
        TransTextView view;
        for (index = 0; index < length; ++index) {
            view = views[index];
            view.setText("");
        }

        views = holder.expandValueViews;
        length = views.length;

        for (index = 0; index < length; ++index) {
            view = views[index];
            view.setText("");
        }

        holder.arrowImageView.setVisibility(View.GONE);
        holder.expandValue5View.setText("");
        holder.expandValue6View.setText("");
        holder.expandValue7View.setText("");
        holder.expandValue8View.setText("");
    }

    /**
     * Called from the GridViewHolder constructor. It finds the tile views, sizes the nominal and
     * AI badge, and attaches the shared listeners. Market 2 shows the single-line name view; other
     * markets show the normal name view.
     */
    private void findGridViews(GridViewHolder holder, View convertView) {
        holder.codeView = (TransTextView) convertView.findViewById(ViewIds.code);
        holder.nameView = (TransTextView) convertView.findViewById(ViewIds.name);
        holder.nameUsView = (TextView) convertView.findViewById(ViewIds.name_us);
        holder.nominalView = (TransTextView) convertView.findViewById(ViewIds.nominal);
        AppJumpUtil.setViewSize(holder.nominalView, 0, 20);
        holder.tagView = convertView.findViewById(ViewIds.tag_view);
        holder.changeView = (TransTextView) convertView.findViewById(ViewIds.change);
        holder.changePerView = (TransTextView) convertView.findViewById(ViewIds.change_per);
        holder.mthHighLowLayout = (LinearLayout) convertView.findViewById(ViewIds.mth_high_low);
        holder.remindView = (TransTextView) convertView.findViewById(ViewIds.remind);
        holder.suspendView = (TransTextView) convertView.findViewById(ViewIds.suspend);
        holder.cornerstoneView = (TransTextView) convertView.findViewById(ViewIds.cornerstone);
        holder.vcmView = (TransTextView) convertView.findViewById(ViewIds.vcm);
        holder.finStatusView = (TransTextView) convertView.findViewById(ViewIds.fin_status);
        holder.aiView = (ImageView) convertView.findViewById(ViewIds.ai);
        AppJumpUtil.setViewSize(holder.aiView, 16, 16);
        holder.arrowImageView = (ImageView) convertView.findViewById(ViewIds.arrow_img);
        holder.gridItemLayout = (LinearLayout) convertView.findViewById(ViewIds.gridview_item_layout);
        holder.changePer2Layout = (LinearLayout) convertView.findViewById(ViewIds.chg_chgPer2_ly);
        holder.changePer3Layout = (LinearLayout) convertView.findViewById(ViewIds.chg_chgPer3_ly);
        holder.change3View = (TransTextView) convertView.findViewById(ViewIds.change3);
        holder.changePer3View = (TransTextView) convertView.findViewById(ViewIds.change_per3);
        holder.imageLayout = (LinearLayout) convertView.findViewById(ViewIds.img_layout);
        holder.bocLayout = (LinearLayout) convertView.findViewById(ViewIds.boc_ly);
        holder.preMarketLayout = (LinearLayout) convertView.findViewById(ViewIds.pre_post_market_ly);
        holder.preMarketNominalView = (TransTextView) convertView.findViewById(ViewIds.tv_pm_nominal);
        holder.preMarketChangePerView = (TransTextView) convertView.findViewById(ViewIds.tv_pm_change_per);
        holder.preMarketFlagView = (TransTextView) convertView.findViewById(ViewIds.tv_pm_flag);
        if (market == 2) {
            holder.nameView.setVisibility(View.GONE);
            holder.nameUsView.setVisibility(View.VISIBLE);
        } else {
            holder.nameUsView.setVisibility(View.GONE);
            holder.nameView.setVisibility(View.VISIBLE);
        }
        // The listeners read the holder back from each view's tag, so the tag must be the holder
        // itself.
        holder.aiView.setTag(holder);
        holder.aiView.setOnClickListener(aiClickListener);
        convertView.setOnClickListener(itemClickListener);
        convertView.setTag(holder);
        convertView.setVisibility(View.VISIBLE);
        // Tag views start INVISIBLE rather than GONE, so they keep their space until the binder
        // decides their visibility.
        holder.mthHighLowLayout.setVisibility(View.INVISIBLE);
        holder.remindView.setVisibility(View.INVISIBLE);
        holder.suspendView.setVisibility(View.INVISIBLE);
        holder.cornerstoneView.setVisibility(View.INVISIBLE);
        holder.bocLayout.setVisibility(View.GONE);
    }

    // Maps an adapter position to an index in the flattened item list.
    public int toDataPosition(int position) {
        int offset = position - headerCount;
        // Each title at a lower position moves the index back by one. With titles at 1 and 5 and
        // headerCount 1, position 6 gives 6 − 1 − 2 = 3, the first code of the second section. A
        // title's own position maps to the first code after it. With no titles the result is
        // position − headerCount, which is −1 for the header.
        for (int i = 0; i < sectionOffsets.size(); i++) {
            if (position > sectionOffsets.valueAt(i)) {
                offset--;
            }
        }
        return offset;
    }

    public int getViewMode() {
        return viewMode;
    }

    /**
     * Wires a row's buy/sell bar only when isFlagO is set and appsFlyerEnabled is off. Grid tiles
     * pass any extra argument to select the grid sizes. Theme backgrounds are read on every call.
     */
    public void setupBocButtons(View rootViews, final String code, int... isGridType) {
        if (AppJumpUtil.isFlagO() && !AppJumpUtil.appsFlyerEnabled) {
            if (orderPopup == null) {
                orderPopup = new LoginPopup(fragment);
            }
            Drawable bid_draw, ask_draw, bid_rt_draw, ask_rt_draw;
            TypedArray a = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{
                    AttrRes.com_talrotia_boc_buy_bg,
                    AttrRes.com_talrotia_boc_sell_bg,
                    AttrRes.com_talrotia_boc_buy_right_bg,
                    AttrRes.com_talrotia_boc_sell_right_bg
            });
            bid_draw = a.getDrawable(0);
            ask_draw = a.getDrawable(1);
            bid_rt_draw = a.getDrawable(2);
            ask_rt_draw = a.getDrawable(3);
            a.recycle();
            ViewGroup bidLayout = (ViewGroup) rootViews.findViewById(ViewIds.bid_ll);
            ViewGroup askLayout = (ViewGroup) rootViews.findViewById(ViewIds.ask_ll);
            ViewGroup bidRtLayout = (ViewGroup) rootViews.findViewById(ViewIds.bid_right_ll);
            ViewGroup askRtLayout = (ViewGroup) rootViews.findViewById(ViewIds.ask_right_ll);
            int ht, textSize;
            // Grid tiles use height 30 with text 14 in the two-block layout, and 25 with text 12
            // otherwise. List rows use height 40 with text 14.
            if (isGridType.length > 0) {
                if (SettingHelper.blockType == SettingHelper.TWO_BLOCK) {
                    ht = 30;
                    textSize = 14;
                } else {
                    ht = 25;
                    textSize = 12;
                }
            } else {
                ht = 40;
                textSize = 14;
            }
            AppJumpUtil.setViewSize(rootViews, 0, ht);
            AppJumpUtil.setViewSize(rootViews.findViewById(ViewIds.bid_arrow), 10, 10);
            AppJumpUtil.setViewSize(rootViews.findViewById(ViewIds.ask_arrow), 10, 10);
            ((TransTextView) rootViews.findViewById(ViewIds.bid_rt)).setTextSize(textSize);
            ((TransTextView) rootViews.findViewById(ViewIds.ask_rt)).setTextSize(textSize);

            AppJumpUtil.setBackgroundSafe(bidLayout, bid_draw);
            AppJumpUtil.setBackgroundSafe(askLayout, ask_draw);
            // The right-hand layouts are optional and get backgrounds only when both exist.
            if (bidRtLayout != null && askRtLayout != null) {
                AppJumpUtil.setBackgroundSafe(bidRtLayout, bid_rt_draw);
                AppJumpUtil.setBackgroundSafe(askRtLayout, ask_rt_draw);
            }

            // Each bind attaches new listeners that capture this row's code. A tap does nothing
            // while the shared popup is already showing.
            bidLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!orderPopup.isShowing()) {
                        orderPopup.selectTab(0);
                        orderPopup.showFor("Portfolio_Watchlist", "SEC", code, "buy", "");
                        orderPopup.show();
                    }
                }
            });
            askLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!orderPopup.isShowing()) {
                        orderPopup.selectTab(0);
                        orderPopup.showFor("Portfolio_Watchlist", "SEC", code, "sell", "");
                        orderPopup.show();
                    }
                }
            });
        }
    }

    /**
     * Selection is complete when the set and the item list have the same size; false when either
     * is null.
     */
    public boolean isAllSelected() {
        return selectedCodes != null && items != null && selectedCodes.size() == items.size();
    }

    public boolean isEditing() {
        return editing;
    }

    /**
     * Leaving edit mode needs a full refresh so the row showing delete goes back to its change
     * layout.
     */
    public void exitEditMode() {
        editing = false;
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's set itself, so later selection clicks change that same set.
     */
    public void setSelectedCodes(Set codes) {
        selectedCodes = codes;
        allSelected = isAllSelected();
    }

    /**
     * Clears the current set and, when selecting all, fills it with every code. It does not
     * refresh the list, so the caller must call notifyDataSetChanged.
     */
    public void setAllSelected(boolean allSelected) {
        this.allSelected = allSelected;
        Set codes = selectedCodes;
        if (codes != null) {
            codes.clear();
            if (allSelected) {
                List allItems = items;
                if (allItems != null) {
                    selectedCodes.addAll(allItems);
                }
            }
        }
    }

    /**
     * keys and values are keyed by header view id and give each column's sort key and stored
     * order. The click listener built here is attached to header columns on their next bind.
     */
    public void setSortListener(final SortChangeListener listener, SparseArray keys, SparseArray values) {
        sortListener = listener;
        sortKeys = keys;
        sortValues = values;
        headerClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainHelper.delayRequestFullAd("");
                int lastSortIndex = sortIndex;
                sortIndex = v.getId();
                // A new column takes its stored order. Clicking the same column again flips the
                // order and stores it back, so the column remembers it; for example a stored "D"
                // becomes "A" on the second click.
                if (sortIndex != lastSortIndex) {
                    sortKey = (String) sortKeys.get(sortIndex);
                    sortOrder = (String) sortValues.get(sortIndex);
                } else {
                    sortKey = (String) sortKeys.get(sortIndex);
                    sortOrder = sortOrder.equals("A") ? "D" : "A";
                    sortValues.put(sortIndex, sortOrder);
                }
                if (sortListener != null) {
                    sortListener.onSortChanged(sortKey, sortOrder);
                }
                notifyDataSetChanged();
            }
        };
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void setShowBoc(boolean showBoc) {
        this.showBoc = showBoc;
    }

    /**
     * Must run before setViewMode, which uses the layout manager and recycler view kept here. The
     * pool holds up to 18 tiles (type 3) and 15 list rows (type 4). Grid mode uses
     * SettingHelper.blockType columns; the list modes use one.
     */
    public void attachRecyclerView(Context context, RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        RecyclerView.RecycledViewPool pool = new RecyclerView.RecycledViewPool();
        pool.setMaxRecycledViews(3, 18);
        pool.setMaxRecycledViews(4, 15);
        this.recyclerView.setRecycledViewPool(pool);
        final GridLayoutManager manager = new GridLayoutManager(context, viewMode == 0 ? SettingHelper.blockType : 1);
        this.layoutManager = manager;
        recyclerView.addItemDecoration(new PinnedHeaderItemDecoration());
        recyclerView.setLayoutManager(manager);
        // Header, footer and section titles span the whole row; each code row takes one cell.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int pos) {
                if (getItemViewType(pos) == TYPE_HEADER || getItemViewType(pos) == TYPE_FOOTER
                        || getItemViewType(pos) == TYPE_SECTION_TITLE) {
                    return manager.getSpanCount();
                } else {
                    return 1;
                }
            }
        });
    }

    /**
     * Rebuilds sections and the flattened items in place, recounts rows and title positions with
     * the current grouped and headerCount, then refreshes the list.
     */
    public void setItems(List items) {
        this.sections = new ArrayList(items);
        this.items.clear();
        for (List section : (List<List>) items) {
            this.items.addAll(section);
        }
        recalculateItemCount();
        notifyDataSetChanged();
    }

    /**
     * Market 2 has no mode 2, so that request becomes mode 1. The span count and background follow
     * the mode: grid uses blockType and the app background, the list modes use one span and a
     * transparent background.
     */
    public void setViewMode(int mode) {
        viewMode = mode;
        if (market == 2 && viewMode == 2) {
            viewMode = 1;
        }
        layoutManager.setSpanCount(viewMode == 0 ? SettingHelper.blockType : 1);
        recyclerView.setBackgroundColor(viewMode == 0 ? appBgColor : emptyColor);
        notifyDataSetChanged();
    }

    public void setShowRemark(boolean showRemark) {
        this.showRemark = showRemark;
    }

    /**
     * Turning this off also drops headerCount to 0 so codes start at position 0. Turning it back
     * on does not restore headerCount. Neither case refreshes the list.
     */
    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
        if (!showFooter) {
            headerCount = 0;
        }
    }

    public void setGrouped(boolean grouped) {
        this.grouped = grouped;
    }

    /**
     * Section title rows are the positions kept pinned.
     */
    @Override
    public boolean isPinnedPosition(int position) {
        return getItemViewType(position) == TYPE_SECTION_TITLE;
    }

    public void setShowAi(boolean showAi) {
        this.showAi = showAi;
    }

    public void setSectionLabels(String[] sectionLabels) {
        this.sectionLabels = sectionLabels;
    }

    /**
     * Refreshes only when the key or the order actually changes.
     */
    public void setSortState(String key, String order) {
        if (!sortKey.equals(key) || !sortOrder.equals(order)) {
            sortKey = key;
            sortOrder = order;
            notifyDataSetChanged();
        }
    }

    /**
     * Text-size mode 0 uses the base sizes, 1 adds 2, and every other value adds 4.
     */
    public void bindBocFields(ExpandViewHolder holder, PorDataStruct item) {
        switch (textSizeMode) {
            case 0:
                applyTextSizes(holder, item, 0);
                break;
            case 1:
                applyTextSizes(holder, item, 2);
                break;
            default:
                applyTextSizes(holder, item, 4);
                break;
        }
    }

    /**
     * Unlike setSectionLabels, this refreshes the list right away.
     */
    public void setSectionTimes(String[] sectionTimes) {
        this.sectionTimes = sectionTimes;
        notifyDataSetChanged();
    }

    /**
     * Read by binders and by holder constructors. Holders created before this call keep the name
     * view chosen at their creation.
     */
    public void setMarket(int market) {
        this.market = market;
    }


    /**
     * Backgrounds of rows in sections 0 and 1, from the first two theme attributes read in the
     * constructor.
     */
    private int risingColor;
    private int fallingColor;
    private int closedColor;
    private int expandedColor;
    private SortChangeListener sortListener;
    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    /**
     * Market selector: 1 uses the event tag, 2 adds pre/post-market handling and the display-name
     * lookup, and 0 falls back to the previous close.
     */
    private int market = 0;
    /**
     * SparseArrays keyed by header column view id: the sort key and the stored order, "A" or "D",
     * for each column.
     */
    private SparseArray sortKeys;
    private SparseArray sortValues;
    private String sortKey = "";
    private String sortOrder = "";
    /**
     * Set from selection changes. Grid tiles show their buy/sell bar only when it is true.
     */
    public boolean allSelected = false;
    /**
     * Codes whose buy/sell bar is open in list rows. setSelectedCodes can replace it with the
     * caller's set.
     */
    public Set selectedCodes = new HashSet();
    private View.OnClickListener headerClickListener;
    /**
     * View id of the header column currently sorted on. bindHeader and header clicks both write
     * it.
     */
    private int sortIndex;
    /**
     * View types; the ids 3 and 4 are the ones capped in the recycled view pool in
     * attachRecyclerView.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_SECTION_TITLE = 2;
    private static final int TYPE_ROW = 3;
    private static final int TYPE_EXPANDABLE = 4;

    @Override
    public int getItemCount() {
        // Example: itemCount 7 with both flags on gives 9 positions, header at 0 and footer at 8.
        int total = itemCount;
        if (showFooter) total++;       // header
        if (showRemark) total++;       // footer
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        if (showFooter) {
            if (position == 0) return TYPE_HEADER;
            if (showRemark && position == getItemCount() - 1) return TYPE_FOOTER;
            // indexOfValue searches the recorded title positions, so only positions that
            // recalculateItemCount stored count as titles.
            if (sectionOffsets.indexOfValue(position) != -1) return TYPE_SECTION_TITLE;
            return viewMode == 0 ? TYPE_ROW : TYPE_EXPANDABLE;
        } else {
            if (showRemark && position == getItemCount() - 1) return TYPE_FOOTER;
            if (sectionOffsets.indexOfValue(position) != -1) return TYPE_SECTION_TITLE;
            return viewMode == 0 ? TYPE_ROW : TYPE_EXPANDABLE;
        }
    }

    public void setSelectionListener(WatchlistStore.PortfolioDeleteListener listener) {
        this.selectionListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            case TYPE_HEADER:
                view = createFieldNameView(parent);
                holder = new HeaderViewHolder(view);
                break;
            case TYPE_FOOTER:
                view = createFooterView(parent);
                holder = new FooterViewHolder(view);
                break;
            case TYPE_SECTION_TITLE:
                view = inflater.inflate(LayoutRes.com_talrotia_watchlist_title_remark, parent, false);
                holder = new RemarkViewHolder(view);
                break;

            case TYPE_ROW:
                // New tiles start without a leftover style array from an earlier bind.
                colorInfo = null;
                view = LayoutInflater.from(context).inflate(LayoutRes.com_talrotia_watchlist_griditem, parent, false);
                holder = new GridViewHolder(view);
                break;
            case TYPE_EXPANDABLE:
                view = inflater.inflate(LayoutRes.com_talrotia_watchlist_expandadapter_item, parent, false);
                holder = new ExpandViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case TYPE_HEADER:
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                bindHeader(headerViewHolder);
                break;
            case TYPE_FOOTER:
                FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
                // The footer always shows the third section label.
                footerViewHolder.footerText.setText(sectionLabels[2]);
                break;
            case TYPE_SECTION_TITLE:
                bindSectionTitle(holder, position);
                break;
            case TYPE_ROW:
                bindGridItem(holder, position);
                break;
            case TYPE_EXPANDABLE:
                bindListItem(holder, position);
                break;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Receives the sort key and order ("A" or "D") after each header click.
     */
    public interface SortChangeListener {
        void onSortChanged(String sortKey, String sortOrder);
    }

    /**
     * columnIds serve both to find the column views and as the ids that sortKeys, sortValues and
     * sortIndex use. The nominal, change and change-percent views are also kept separately for
     * relabeling.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView nominalView;
        TextView highLowView;
        TextView changeView;
        TextView changePerView;

        int[] columnIds = {
                ViewIds.code,
                ViewIds.name,
                ViewIds.nominal,
                ViewIds.change,
                ViewIds.changePer,
        };
        TextView[] columnViews = new TextView[columnIds.length];

        public HeaderViewHolder(View itemView) {
            super(itemView);
            nominalView = (TextView) itemView.findViewById(ViewIds.nominal);
            highLowView = (TextView) itemView.findViewById(ViewIds.high_low);
            changeView = (TextView) itemView.findViewById(ViewIds.change);
            changePerView = (TextView) itemView.findViewById(ViewIds.changePer);
            for (int i = 0; i < columnIds.length; i++) {
                columnViews[i] = (TextView) itemView.findViewById(columnIds[i]);
            }
        }
    }

    /**
     * Uses the same isFlagO test as createFooterView, so it looks up the text view id that exists
     * in the inflated layout.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView footerText;

        public FooterViewHolder(View itemView) {
            super(itemView);
            if (AppJumpUtil.isFlagO()) {
                footerText = (TextView) itemView.findViewById(ViewIds.footer);
            } else {
                footerText = (TextView) itemView.findViewById(ViewIds.tips_hkex);
            }
            AppJumpUtil.setScaledTextSize(footerText, 13);
        }
    }

    /**
     * Holds the text views of a section title row, both set to a scaled size of 15.
     */
    class RemarkViewHolder extends RecyclerView.ViewHolder {
        TextView remarkText;
        TransTextView timeText;

        public RemarkViewHolder(View itemView) {
            super(itemView);
            remarkText = (TextView) itemView.findViewById(ViewIds.remark);
            timeText = (TransTextView) itemView.findViewById(ViewIds.time);
            AppJumpUtil.setScaledTextSize(remarkText, 15);
            AppJumpUtil.setScaledTextSize(timeText, 15);
        }
    }

    /**
     * Tile holder; stockCode holds the code last bound, which the binders compare against to hide
     * the flash marker and which the click listeners open.
     */
    class GridViewHolder extends RecyclerView.ViewHolder {
        TransTextView codeView;
        TransTextView nameView;
        TextView nameUsView;
        TransTextView nominalView;
        View tagView;
        TransTextView changeView;
        TransTextView changePerView;
        TransTextView remindView;
        TransTextView suspendView;
        TransTextView cornerstoneView;
        TransTextView vcmView;
        TransTextView finStatusView;
        ImageView arrowImageView;
        ImageView aiView;
        LinearLayout gridItemLayout;
        LinearLayout imageLayout;
        LinearLayout changePer2Layout;
        LinearLayout changePer3Layout;
        LinearLayout mthHighLowLayout;
        LinearLayout bocLayout, preMarketLayout;
        TransTextView change3View;
        TransTextView changePer3View;
        TransTextView preMarketNominalView;
        TransTextView preMarketChangePerView;
        TransTextView preMarketFlagView;
        String stockCode;

        public GridViewHolder(View itemView) {
            super(itemView);
            findGridViews(this, itemView);
        }
    }

    /**
     * List-row holder; rowIndex and columnIndex are set on bind and matched against pressedRow and
     * pressedColumn in edit mode.
     */
    class ExpandViewHolder extends RecyclerView.ViewHolder {
        TransTextView codeView;
        ProgressBar progressBar;
        TransTextView nameView;
        TextView nameUsView;
        TransTextView nominalView;
        TransTextView highLowView;
        TransTextView remindView;
        TransTextView suspendView;
        TransTextView cornerstoneView;
        View viewTagView;
        TransTextView vcmView;
        TransTextView finStatusView;
        ImageView arrowImageView;
        ImageView aiView;
        LinearLayout mthHighLowLayout;
        TransTextView[] changeViews;
        View expandView;
        View expandView1;
        TransTextView[] expandNameViews;
        TransTextView[] expandValueViews;
        TransTextView expandValue5View;
        TransTextView expandValue6View;
        TransTextView expandValue7View;
        TransTextView expandValue8View;
        ImageView chartView;
        LinearLayout deleteLayout;
        Button deleteButton;
        LinearLayout changeLayout;
        LinearLayout bocLayout, changePerLayout;
        LinearLayout rowContainer;
        View nomalLayout;
        TransTextView preMarketFlagView;
        ImageView ivBocShow;
        float changePerWeight;

        String stockCode;
        private int rowIndex;
        private int columnIndex;

        public ExpandViewHolder(View itemView) {
            super(itemView);
            rowContainer = (LinearLayout) itemView.findViewById(ViewIds.linearLayout);
            expandView = itemView.findViewById(ViewIds.expand_view);
            progressBar = (ProgressBar) itemView.findViewById(ViewIds.progressBar1);
            chartView = (ImageView) itemView.findViewById(ViewIds.chart);
            codeView = (TransTextView) itemView.findViewById(ViewIds.code);
            nameView = (TransTextView) itemView.findViewById(ViewIds.name);
            nameUsView = (TextView) itemView.findViewById(ViewIds.name_us);
            nominalView = (TransTextView) itemView.findViewById(ViewIds.nominal);
            viewTagView = itemView.findViewById(ViewIds.view_Tag);
            changeViews = new TransTextView[]{
                    (TransTextView) itemView.findViewById(ViewIds.change),
                    (TransTextView) itemView.findViewById(ViewIds.change_per),
            };
            mthHighLowLayout = (LinearLayout) itemView.findViewById(ViewIds.mth_high_low);
            remindView = (TransTextView) itemView.findViewById(ViewIds.remind);
            suspendView = (TransTextView) itemView.findViewById(ViewIds.suspend);
            cornerstoneView = (TransTextView) itemView.findViewById(ViewIds.cornerstone);
            highLowView = (TransTextView) itemView.findViewById(ViewIds.high_low);
            vcmView = (TransTextView) itemView.findViewById(ViewIds.vcm);
            finStatusView = (TransTextView) itemView.findViewById(ViewIds.fin_status);
            arrowImageView = (ImageView) itemView.findViewById(ViewIds.arrow_img);
            ivBocShow = (ImageView) itemView.findViewById(ViewIds.iv_boc_show);
            AppJumpUtil.setViewSize(ivBocShow, 26, 34);
            bocLayout = (LinearLayout) itemView.findViewById(ViewIds.boc_ly);
            nomalLayout = itemView.findViewById(ViewIds.nomal_ly);
            changePerLayout = (LinearLayout) itemView.findViewById(ViewIds.ll_change_per);
            // The layout weight from the XML is saved so a regular-session bind can restore it
            // after a pre- or post-market bind changed it.
            changePerWeight = ((LinearLayout.LayoutParams) changePerLayout.getLayoutParams()).weight;
            preMarketFlagView = (TransTextView) itemView.findViewById(ViewIds.tv_pm_flag);
            expandNameViews = new TransTextView[]{
                    (TransTextView) itemView.findViewById(ViewIds.expand_name1),
                    (TransTextView) itemView.findViewById(ViewIds.expand_name2),
                    (TransTextView) itemView.findViewById(ViewIds.expand_name3),
                    (TransTextView) itemView.findViewById(ViewIds.expand_name4),
            };
            expandValueViews = new TransTextView[]{
                    (TransTextView) itemView.findViewById(ViewIds.expand_value1),
                    (TransTextView) itemView.findViewById(ViewIds.expand_value2),
                    (TransTextView) itemView.findViewById(ViewIds.expand_value3),
                    (TransTextView) itemView.findViewById(ViewIds.expand_value4),
            };
            // Requires headerTitles to be filled first, which the constructor does before any
            // holder can exist.
            for (int i = 0, m = expandNameViews.length; i < m; i++) {
                expandNameViews[i].setText(headerTitles[i]);
            }
            deleteLayout = (LinearLayout) itemView.findViewById(ViewIds.ly_del);
            deleteButton = (Button) itemView.findViewById(ViewIds.btn_del);
            changeLayout = (LinearLayout) itemView.findViewById(ViewIds.ly_chg);
            chartView.setOnClickListener(tagClickListener);
            nomalLayout.setOnClickListener(itemClickListener);
            expandView.setOnClickListener(itemClickListener);
            deleteButton.setOnClickListener(deleteClickListener);
            ivBocShow.setOnClickListener(checkClickListener);
            // Every clickable view carries this holder as its tag, because the shared listeners
            // read the holder from the tapped view.
            nomalLayout.setTag(this);
            expandView.setTag(this);
            deleteButton.setTag(this);
            ivBocShow.setTag(this);
            itemView.setTag(this);

            // The market is read once here, so the name view choice stays fixed for this holder's
            // lifetime.
            if (market == 2) {
                nameUsView.setVisibility(View.VISIBLE);
                nameView.setVisibility(View.GONE);
            } else {
                nameView.setVisibility(View.VISIBLE);
                nameUsView.setVisibility(View.GONE);
            }
            expandView1 = itemView.findViewById(ViewIds.expand_view1);
            expandValue5View = (TransTextView) itemView.findViewById(ViewIds.expand_value5);
            expandValue6View = (TransTextView) itemView.findViewById(ViewIds.expand_value6);
            expandValue7View = (TransTextView) itemView.findViewById(ViewIds.expand_value7);
            expandValue8View = (TransTextView) itemView.findViewById(ViewIds.expand_value8);
            AppJumpUtil.setViewSize(aiView = (ImageView) itemView.findViewById(ViewIds.ai), 15, 15);
            aiView.setTag(this);
            aiView.setOnClickListener(aiClickListener);
        }
    }
}
