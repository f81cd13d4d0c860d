/*
 * Base RecyclerView adapter for futures rows in which only the row at selectedIndex expands to
 * show charts. Each ChartViewHolder carries a primary ChartPanel for the quote and an optional
 * secondary one for its premium quote. bindChartHolder hides both panels on other rows; on the
 * selected row it inflates the panel lazily through initCharts, then runs bindData (number format
 * and code labels) and then bindTags (view tags and chart data). Taps on a chart area go through
 * clickListener to open that code's chart, while ItemClickListener reports taps on other rows to
 * selectListener. Subclasses supply the holders and the binding, since onBindViewHolder does
 * nothing here.
 */
package app.futures.watchlist;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.recyclerview.widget.RecyclerView;

import app.chart.layer.ChartDataAdapter;
import app.chart.layer.XRangeController;
import app.chart.layout.ChartLayoutConfig;
import app.chart4.ChartStyles;
import app.res.StringRes2;
import app.res.ViewIds;
import chart.popup.CodeValidator;
import com.talrotia.chart.library.main.layer_chart.chart_view.future.FutureLayerChartView;
import com.talrotia.chart.library.main.layer_chart.chart_view.future.FuturePremiumLayerChartView;
import com.talrotia.library.android.util.AppJumpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ChartRecyclerAdapter extends RecyclerView.Adapter {

    /**
     * Holds the row's position and quotes as they were when the listener was built. A tap on the
     * row that is already selected is ignored; any other tap is forwarded to selectListener, if
     * one is set.
     */
    class ItemClickListener implements View.OnClickListener {
        private int position;
        private FutureQuote item;
        private FutureQuote premiumItem;
        private ChartViewHolder holder;

        public ItemClickListener(int position,FutureQuote item, FutureQuote premiumItem, ChartViewHolder holder) {
            this.position = position;
            this.item = item;
            this.premiumItem = premiumItem;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            if (selectedIndex == position) {
                return;
            }

            if(selectListener != null){
                selectListener.onItemSelected(position, item, premiumItem);
            }
        }
    }

    interface ItemSelectListener{
        void onItemSelected(int position, FutureQuote item, FutureQuote premiumItem);
    }

    /**
     * May be null, in which case row taps do nothing.
     */
    protected ItemSelectListener selectListener;

    /**
     * Maps an entry of items to its FutureQuote; findItem depends on every selected entry having a
     * mapping here.
     */
    protected Map holderMap = new HashMap();
    /**
     * Filled by setData, which copies the caller's elements into this list instead of keeping the
     * caller's list.
     */
    protected List items = new ArrayList();
    protected List headers = new ArrayList();
    protected LayoutInflater inflater;

    /**
     * Applied to each panel's main chart: 12-point future labels, with the X axis left at the
     * builder default.
     */
    private ChartLayoutConfig primaryChartConfig = new ChartLayoutConfig.ChartLayoutConfigBuilder().
            setFutureLabelSize(12.0f).
            build();

    /**
     * Applied to each panel's premium chart, with the same label size but no X axis.
     */
    private ChartLayoutConfig secondaryChartConfig = new ChartLayoutConfig.ChartLayoutConfigBuilder().
            setFutureLabelSize(12.0f).
            setShowXAxis(false).build();

    /**
     * Shared by every panel's container and both of its charts, so a tap on any of them opens the
     * chart for the code stored in that view's tag.
     */
    protected View.OnClickListener clickListener = v -> onItemTagClick(v);

    protected SparseIntArray viewTypeMap = new SparseIntArray();

    /**
     * -1 keeps the layout's own height. Any other value is applied only when a panel container is
     * first inflated, so containers that already exist keep their old height.
     */
    int heightOverride = -1;
    /**
     * Defaults to 0, so the first row starts expanded; -1 expands no row.
     */
    protected int selectedIndex = 0;
    /**
     * Only written, through setEnabled; no code here reads it.
     */
    protected boolean enabled = false;

    /**
     * Cleared by bindChartHolder after bindData and set again through setFirstBind; no code here
     * reads it.
     */
    private boolean firstBind = true;

    /**
     * secondaryPanel may be null; bindChartHolder then uses only the primary panel.
     */
    abstract class ChartViewHolder extends RecyclerView.ViewHolder {
        ChartPanel primaryPanel;
        ChartPanel secondaryPanel;

        public ChartViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * All view fields stay null until initCharts runs, and bindData and bindTags use chartView
     * directly, so initCharts must come first. parentView has to be set before then, because the
     * views are looked up through it.
     */
    abstract class ChartPanel {
        View container;
        FutureLayerChartView chartView;
        FuturePremiumLayerChartView premiumChartView;
        XRangeController layerManager;

        View parentView;
        /**
         * The null check on container makes repeat calls do nothing, which matters because a
         * ViewStub can be inflated only once and is gone from the hierarchy afterwards.
         */
        public void initCharts() {
            // if already initialized
            if (container != null) {
                return;
            }

            // create chart container view (a view stub)
            // and init charts
            ViewStub chartStub = parentView.findViewById(ViewIds.chart);
            container = chartStub.inflate();
            container.setOnClickListener(clickListener);

            // apply the height override
            if (heightOverride != -1) {
                ViewGroup.LayoutParams lp = container.getLayoutParams();
                if (lp != null) {
                    lp.height = heightOverride;
                }
                container.setLayoutParams(lp);
            }
            // Both charts get this one data adapter and one XRangeController, so resetting the
            // adapter in bindTags clears the data of both charts.
            ChartDataAdapter dataAdapter = new ChartDataAdapter();
            chartView = parentView.findViewById(ViewIds.mfuture_chart);
            premiumChartView = parentView.findViewById(ViewIds.premium_chart);
            chartView.setDrawDefaultHorizontalGridLine(true);

            layerManager = new XRangeController();
            chartView.setChartLayoutConfig(primaryChartConfig);
            premiumChartView.setChartLayoutConfig(secondaryChartConfig);

            layerManager.setZoomState(ChartStyles.getFutureStyle());
            chartView.setChartLayoutManager(layerManager);
            premiumChartView.setChartLayoutManager(layerManager);

            chartView.setOnClickListener(clickListener);
            premiumChartView.setOnClickListener(clickListener);

            premiumChartView.setTitle(AppJumpUtil.getResString(StringRes2.com_talrotia_future_prem));
            chartView.setTitle(AppJumpUtil.getResString(StringRes2.com_talrotia_five_minute));

            // Both charts draw with software rendering instead of a hardware layer.
            chartView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            premiumChartView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            chartView.setChartDataAdapter(dataAdapter);
            premiumChartView.setChartDataAdapter(dataAdapter);
        }

        /**
         * Labels carry "F" plus the secondary code, with a "*" appended outside day mode. The
         * index label is the text after the first '.', e.g. "X.Y" gives "Y"; a code with no dot
         * gives indexOf -1 + 1 = 0, so the whole code is kept, and a null code gives a null label.
         */
        public void bindData(FutureQuote item) {
            if (item == null) {
                return;
            }
            String group = item.getGroup();
            chartView.setNumberFormat(group, false);

            premiumChartView.setNumberFormat(group, false);
            chartView.setCodeLabels(item.isDayMode() ? "F" + item.getSecondaryCode() : "F" + item.getSecondaryCode() + "*", item.getIndexCode() == null ? null : item.getIndexCode().substring(item.getIndexCode().indexOf(".") + 1));
        }

        /**
         * Tags every view with the quote code for onItemTagClick. The shared data adapter is then
         * reset and loaded again. If there are no baseline entries, the method returns after the
         * reset, so the charts stay empty and their visibility calls are skipped.
         */
        public void bindTags(FutureQuote item) {

            // if no data, return
            if (item == null) {
                return;
            }

            container.setTag(item.getCode());
            chartView.setTag(item.getCode());
            premiumChartView.setTag(item.getCode());

            // When bind data, set preclose first, then bind baseline, then bind chart
            ChartDataAdapter dataAdapter = chartView.getChartDataAdapter();
            dataAdapter.reset();
            List baseline = item.getEntries();

            dataAdapter.setPrevCloseEnabled(!item.isDayMode());
            if (!item.isDayMode()) {  // outside day mode, show the previous close
                dataAdapter.setPrevClose(item.getPrice(), false);
            }

            if (baseline == null || baseline.isEmpty()) {
                return;
            }

            dataAdapter.setDisplayTimes(baseline, false);
            dataAdapter.updateData(item.getChart(), true, true);

            chartView.setVisible(false, false);
            premiumChartView.setVisible(false, false);
        }

        /**
         * Does nothing until initCharts has inflated the container.
         */
        public void setPanelVisibility(int visibility) {
            if (container != null) {
                container.setVisibility(visibility);
            }
        }

    }

    /**
     * Looks up the key at selectedIndex in items and maps it through holderMap. Returns null when
     * the list or map is null, when the index is past the end (size 3, index 3 → null) or when the
     * key has no mapping.
     */
    protected FutureQuote findItem(List items, int selectedIndex) {
        if (items == null || items.size() <= selectedIndex
                || holderMap == null) {
            return null;
        }

        // return item
        return (FutureQuote) holderMap.get(items.get(selectedIndex));
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Does nothing without a holder or a primary panel.
     */
    protected void bindChartHolder(ChartViewHolder holder, FutureQuote item, FutureQuote premiumItem, int position){
        // check chart inflated
        if (holder == null || holder.primaryPanel == null) {
            return;
        }

        // if not selected or empty, remove
        if (selectedIndex != position || item == null || item.getPosition() > 1) {
            if (holder.primaryPanel != null) {
                holder.primaryPanel.setPanelVisibility(View.GONE);
            }
            if (holder.secondaryPanel != null) {
                holder.secondaryPanel.setPanelVisibility(View.GONE);
            }
            return;
        }

        // show charts
        boolean hasPExtra = premiumItem != null && holder.secondaryPanel != null;
        // Inflation must come before the visibility calls, because setPanelVisibility does nothing
        // while container is null.
        holder.primaryPanel.initCharts();

        if (hasPExtra) {
            holder.secondaryPanel.initCharts();
        }

        // always set visible
        holder.primaryPanel.setPanelVisibility(View.VISIBLE);
        if (hasPExtra) {
            holder.secondaryPanel.setPanelVisibility(View.VISIBLE);
        }

        // bind data
        holder.primaryPanel.bindData(item);
        if (hasPExtra) {
            holder.secondaryPanel.bindData(premiumItem);
        }

        firstBind = false;

        // bind tags and chart data
        holder.primaryPanel.bindTags(item);
        if (hasPExtra) {
            holder.secondaryPanel.bindTags(premiumItem);
        }
    }

    /**
     * A null argument leaves that list empty. Every row is redrawn afterwards.
     */
    public void setData(List items, List headers) {
        this.items.clear();
        this.headers.clear();

        if (items != null) {
            this.items.addAll(items);
        }

        if (headers != null) {
            this.headers.addAll(headers);
        }

        notifyDataSetChanged();
    }

    public void setEnabled(boolean isSortMode) {
        this.enabled = isSortMode;
    }

    public void setFirstBind(boolean isFirstBind) {
        this.firstBind = isFirstBind;
    }

    /**
     * Only stores the index; the caller must trigger a rebind. -1 also turns off the shared
     * orientation listener.
     */
    public void setSelectedIndex(int position) {
        this.selectedIndex = position;
        if (position == -1) {
            AppJumpUtil.getOrientationEventListener().disable();
        }
    }

    /**
     * Keeps the given array itself rather than a copy.
     */
    public void setViewTypeMap(SparseIntArray viewTypeMap) {
        this.viewTypeMap = viewTypeMap;
    }

    /**
     * Assumes a non-null tag is a String. The code is stored in AppJumpUtil.lastPushTag before it
     * is validated, so that field changes even when the code is rejected; the chart opens only for
     * a valid code.
     */
    private static void onItemTagClick(View v) {
        if(v.getTag() != null){
            String s = (String) v.getTag();
            if(CodeValidator.isValidCode((AppJumpUtil.lastPushTag = s))){
                AppJumpUtil.openChart(AppJumpUtil.currentActivity, AppJumpUtil.lastPushTag, "I5");
            }
        }
    }

    /**
     * Left empty; subclasses do the binding.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }
}
