package com.talrotia.library.mq.chart;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talrotia.chart.library.data.config.Interval;
import com.talrotia.chart.library.data.config.Shape;
import com.talrotia.chart.library.main.layer_chart.chart_view.FutureQuote;
import com.talrotia.chart.library.main.layer_chart.chart_view.LayerChartView;
import com.talrotia.library.android.mq.ChartActivity;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.LiveDataBus;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.contants.LiveDataBusKeys;
import com.talrotia.library.external.struct.DataStruct;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.chart.layer.ChartDataAdapter;
import app.chart.layer.XRangeController;
import app.chart.popup.TechnicalIndicatorPopup;
import app.chart4.ChartStyles;
import app.chart4.ChartViewModel;
import app.chart4.TiOptionsStore;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;
import chart.data.ChartDataContainer;
import chart.indicator.ChartTimeUtil;
import chart.popup.ChartShapeMenu;
import chart.popup.TradePeriodMenu;
import chart.util.ChartDataUtil;
import indicator.HashableState;
import indicator.IndicatorState;
import indicator.ParamState;
import kotlin.Pair;
import quote.QuoteBatch;
import quote.QuoteItem;

/**
 * The full-screen chart of ChartActivity: the code's bars for the chosen period, with the price
 * shape and (US stocks) the trade session to pick. The chart loads once the reference data it
 * needs is in (ChartLoaderThread), and pushed bars of the code are merged in as they come.
 * Arguments: "code", "type" (ChartCommand.ReqTypeOfChart) and "interval" (e.g. "I5").
 */
public class FullChartFragment extends BaseFragment implements TechnicalIndicatorPopup.TechnicalIndicatorListener {
    /** The 108 data the chart's times and codes rest on: sessions, index and futures lists. */
    private static final String[] REQUIRED_DATA_KEYS = {"18", "index_json2", "future_json2"};
    private static final int[] INTERVAL_NAMES = {StringRes2.com_talrotia_chart_interval_min_1,
            StringRes2.com_talrotia_chart_interval_min_3, StringRes2.com_talrotia_chart_interval_min_5,
            StringRes2.com_talrotia_chart_interval_min_15, StringRes2.com_talrotia_chart_interval_min_30,
            StringRes2.com_talrotia_chart_interval_min_60, StringRes2.com_talrotia_chart_interval_day,
            StringRes2.com_talrotia_chart_interval_week, StringRes2.com_talrotia_chart_interval_month};

    private ChartViewModel viewModel;
    private final ChartDataAdapter dataAdapter = new ChartDataAdapter();
    private ChartDataContainer container;
    private LayerChartView chartView;
    private TextView codeText;
    private TextView tradePeriodButton;
    private LinearLayout periodBar;
    private Shape shape;
    private volatile boolean paused;
    /** The technical indicators chosen in the indicator popup, kept across charts. */
    private final TiOptionsStore tiOptionsStore = TiOptionsStore.Factory.create();

    /** Tells the chart screen that a request failed, so that it offers a retry. */
    class ChartErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            LiveDataBus.getInstance().with(LiveDataBusKeys.httpRetry).postValue(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(ChartViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.com_talrotia_full_chart, container, false);
        codeText = view.findViewById(ViewIds.code_name);
        periodBar = view.findViewById(ViewIds.chart_period_bar);
        tradePeriodButton = view.findViewById(ViewIds.chart_trade_period_btn);
        chartView = view.findViewById(ViewIds.layer_chart);
        chartView.setChartDataAdapter(dataAdapter);
        // Drawn in the chart style that ChartActivity picked with its theme.
        chartView.setChartLayoutManager(new XRangeController(((ChartActivity) getActivity()).chartStyle));
        final TextView shapeButton = view.findViewById(ViewIds.chart_shape_btn);
        // The shape last picked in the shape menu, which saves it.
        shape = Shape.getShape(AppGlobals.getGeneralPreferences().getString("whichChartMainTypeSelect", null));
        if (shape == null) shape = Shape.CANDLE_STICK;
        chartView.setShape(shape);
        shapeButton.setText(shape.getTextString(getContext()));
        shapeButton.setOnClickListener(v -> new ChartShapeMenu(getContext(), shape, this).showAsDropDown(v));
        chartView.setStates(activeOf(tiOptionsStore.getMainTiOptions(getContext())));
        showSubCharts(tiOptionsStore.getSubTiOptions(getContext()));
        view.findViewById(ViewIds.chart_ti_btn).setOnClickListener(v ->
                new TechnicalIndicatorPopup.TechnicalIndicatorPopupBuilder(getContext(),
                        ChartStyles.getColorScheme(((ChartActivity) getActivity()).chartStyle.getName()))
                        .setMainOptions(tiOptionsStore.getMainTiOptions(getContext()))
                        .setSubOptions(tiOptionsStore.getSubTiOptions(getContext()))
                        .setListener(this)
                        .build()
                        .showAtCenter(v));
        tradePeriodButton.setOnClickListener(v ->
                new TradePeriodMenu(getContext(), viewModel.getTradePeriodLiveData().getValue(), this).showAsDropDown(v));
        for (final Interval interval : Interval.values()) {
            TextView item = new TextView(getContext());
            item.setText(AppGlobals.getResString(INTERVAL_NAMES[interval.ordinal()]));
            item.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            item.setOnClickListener(v -> {
                viewModel.getIntervalLiveData().setValue(interval);
                // A contract month or night session has no day, week or month bars.
                viewModel.adjustFutureInterval();
                loadChart();
            });
            periodBar.addView(item);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final TextView shapeButton = view.findViewById(ViewIds.chart_shape_btn);
        viewModel.getErrorMessageLiveData().observe(getViewLifecycleOwner(), data -> {
            // The view model posts the loaded container here (null while a load runs).
            container = (ChartDataContainer) data;
            List times = viewModel.getDisplayTimesLiveData().getValue();
            if (times != null && !times.isEmpty()) dataAdapter.setDisplayTimes(times, false);
            dataAdapter.updateData(container, true, true);
            calculateTi();
        });
        // The container again, once the indicators' lines are worked out from its bars.
        viewModel.getChartDataLiveData().observe(getViewLifecycleOwner(), data -> {
            if (data == container) dataAdapter.updateData(container, true, false);
        });
        viewModel.getPricesLiveData().observe(getViewLifecycleOwner(), value -> {
            if (value instanceof Shape) {
                shape = (Shape) value;
                chartView.setShape(shape);
                shapeButton.setText(shape.getTextString(getContext()));
            }
        });
        viewModel.getTradePeriodLiveData().observe(getViewLifecycleOwner(), period -> {
            // A new session is loaded anew (the view model also sets CORE itself and stops when a
            // US day, week or month chart is asked for another session).
            if (period != null) {
                tradePeriodButton.setText(AppGlobals.getResString(period.getStringRes()));
                loadChart();
            }
        });
        viewModel.getIntervalLiveData().observe(getViewLifecycleOwner(), interval -> {
            for (int i = 0; i < periodBar.getChildCount(); i++) {
                periodBar.getChildAt(i).setSelected(interval != null && interval.ordinal() == i);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        performRequest();
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        viewModel.subscribeRealtime();
    }

    /** Waits (off the UI thread) for the data the chart needs, then loads the chart. */
    public void performRequest() {
        new ChartLoaderThread(this, getArguments()).start();
    }

    private void loadChart() {
        String code = viewModel.getCodeLiveData().getValue();
        if (TextUtils.isEmpty(code) || getContext() == null) return;
        container = null;
        viewModel.loadChart(getContext(), code);
    }

    static String[] getRequiredDataKeys(FullChartFragment fragment) {
        return REQUIRED_DATA_KEYS;
    }

    static boolean isDataLoaded(FullChartFragment fragment) {
        for (String key : REQUIRED_DATA_KEYS) {
            if (!AppGlobals.activeCodeSet.contains(key)) return false;
        }
        return !TextUtils.isEmpty(ChartTimeUtil.datePatternDefault) && !TextUtils.isEmpty(ChartTimeUtil.datePatternA)
                && !TextUtils.isEmpty(ChartTimeUtil.datePatternB) && !TextUtils.isEmpty(ChartTimeUtil.datePatternUs);
    }

    static boolean isPausedFlag(FullChartFragment fragment) {
        return fragment.paused;
    }

    static Handler getUiHandler(FullChartFragment fragment) {
        return fragment.uiHandler;
    }

    /** Takes the code, its chart type and the period from the arguments. */
    static void restoreFromBundle(FullChartFragment fragment, Bundle bundle) {
        if (bundle == null) return;
        ChartViewModel model = fragment.viewModel;
        String code = bundle.getString("code");
        model.getCodeLiveData().setValue(code);
        Object type = bundle.getSerializable("type");
        model.setReqType(type instanceof ChartCommand.ReqTypeOfChart ? (ChartCommand.ReqTypeOfChart) type
                : ChartCommand.getChartType(code));
        if (model.getIntervalLiveData().getValue() == null) {
            Interval interval = Interval.getInterval(bundle.getString("interval"));
            model.getIntervalLiveData().setValue(interval == null ? Interval.MIN_5 : interval);
        }
        if (fragment.codeText != null) fragment.codeText.setText(code);
        if (fragment.tradePeriodButton != null) {
            fragment.tradePeriodButton.setVisibility(ChartTimeUtil.isUsStock(code) ? View.VISIBLE : View.GONE);
        }
    }

    /** Loads the chart of the restored code and period. */
    static void restoreSnapshot(FullChartFragment fragment) {
        if (fragment.paused) return;
        fragment.viewModel.adjustFutureInterval();
        fragment.loadChart();
    }

    /** The main-chart indicators the user turned on, which the chart view draws. */
    private static List<HashableState> activeOf(List<HashableState> states) {
        List<HashableState> active = new ArrayList<>();
        for (HashableState state : states) {
            if (state.isActive()) active.add(state);
        }
        return active;
    }

    @Override
    public void onMainChartTiChanged(HashableState mainTiOption) {
        tiOptionsStore.saveMainTiSelection(getContext(), mainTiOption);
    }

    @Override
    public void onMainChartOptionsChanged(List<? extends HashableState> mainTiOptions) {
        onMainChartOptionsSelected(mainTiOptions);
    }

    @Override
    public void onMainChartOptionsSelected(List<? extends HashableState> selectedMainTiOptions) {
        List<HashableState> options = new ArrayList<>(selectedMainTiOptions);
        tiOptionsStore.saveMainTiOptions(getContext(), options);
        chartView.setStates(activeOf(options));
        calculateTi();
    }

    @Override
    public void onSubChartTiChanged(ParamState subTiOption) {
        tiOptionsStore.saveSubTiSelection(getContext(), subTiOption);
    }

    @Override
    public void onSubChartOptionsChanged(List<? extends ParamState> subTiOptions) {
        tiOptionsStore.saveSubTiOptions(getContext(), new ArrayList<>(subTiOptions));
        showSubCharts(subTiOptions);
        calculateTi();
    }

    /** Works out the lines of the indicators on show, on the main chart and below it, from the loaded bars. */
    private void calculateTi() {
        List<IndicatorState> states = new ArrayList<>(chartView.getStates());
        for (ParamState state : tiOptionsStore.getSubTiOptions(getContext())) {
            if (state.isActive()) states.add(state);
        }
        viewModel.calculateTiData(container, states);
    }

    /** Below the main chart, a sub-chart for each sub-chart indicator turned on, on the main chart's bars and range. */
    private void showSubCharts(List<? extends ParamState> options) {
        ViewGroup root = (ViewGroup) chartView.getParent();
        int first = root.indexOfChild(chartView) + 1;
        root.removeViews(first, root.getChildCount() - first);
        for (ParamState state : options) {
            if (!state.isActive()) continue;
            FutureQuote sub = new FutureQuote(getContext());
            sub.setChartLayoutManager(chartView.getChartLayoutManager());
            sub.setChartDataAdapter(dataAdapter);
            sub.setState(state);
            root.addView(sub, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (100 * getResources().getDisplayMetrics().density)));
        }
    }

    @Override
    public void onSubChartOptionsSelected(List<? extends ParamState> selectedSubTiOptions) {
        onSubChartOptionsChanged(selectedSubTiOptions);
    }

    @Override
    public Pair<List<HashableState>, List<ParamState>> getTiOptions() {
        return new Pair<>(tiOptionsStore.getMainTiOptions(getContext()), tiOptionsStore.getSubTiOptions(getContext()));
    }

    @Override
    public void _refreshUI(Message msg) {
    }

    /** Pushed bars of the code: buffered while a load runs, else merged into the chart. */
    @Override
    public void _refresh(List<DataStruct> data) {
        String code = viewModel.getCodeLiveData().getValue();
        Interval interval = viewModel.getIntervalLiveData().getValue();
        if (data == null || code == null || interval == null) return;
        String field = ChartTimeUtil.getIntervalCode(code, interval);
        for (DataStruct struct : data) {
            if (!(struct instanceof QuoteBatch)) continue;
            for (QuoteItem item : ((QuoteBatch) struct).getItems()) {
                Map fields = item.getFields();
                if (!code.equals(item.getCode()) || fields == null || !fields.containsKey(field)) continue;
                if (container == null) {
                    viewModel.addFieldMap(fields);
                } else {
                    container = ChartDataUtil.mergeUpdate(container, "default", code, field, fields, false);
                    dataAdapter.updateData(container, true, true);
                    calculateTi();
                }
            }
        }
    }
}
