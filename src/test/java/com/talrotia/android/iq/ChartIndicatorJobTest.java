package com.talrotia.android.iq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.talrotia.chart.library.data.OriginalChartValues;
import com.talrotia.chart.library.main.layer_chart.chart_view.FutureQuote;
import com.talrotia.chart.library.main.layer_chart.chart_view.LayerChartView;
import com.talrotia.library.android.mq.ChartActivity;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LiveDataBus;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.contants.LiveDataBusKeys;
import com.talrotia.library.mq.chart.FullChartFragment;

import chart.data.ChartDataContainer;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

import app.chart.view.DotChartView;
import app.chart4.ChartStyleStore;
import app.chart.view.VolumeChartView;
import app.ixdelix.IxdeLix;
import app.ixdelix.IxdeLixData;
import chart.rsi.RsiRenderer;
import chart.sma.SmaLayer;
import indicator.BBState;
import indicator.HashableState;
import indicator.MACDState;
import indicator.ParamState;
import indicator.RSIState;
import indicator.SMAState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Job 19: the chart draws the indicators the indicator settings hold, and those turned on there, on the main chart and below it,
 * with lines computed from its bars; a US stock's chart draws the session picked in its session menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartIndicatorJobTest {
    @Test
    public void chartDrawsChosenIndicators() throws Exception {
        MainActivity main = AppRun.start();
        AppGlobals.startChartActivity(main, "700", "700", "I5");
        Intent chart = shadowOf(main).getNextStartedActivity();
        ChartActivity activity = Robolectric.buildActivity(ChartActivity.class, chart).setup().get();
        AppRun.loop(3000);
        FullChartFragment fragment = (FullChartFragment) activity.getSupportFragmentManager().getFragments().get(0);
        LayerChartView view = activity.findViewById(R.id.layer_chart);
        assertTrue("the bars come", AppRun.until(() -> {   // a loaded machine may answer after the 3 s
            ChartDataContainer data = view.getChartDataAdapter().getViewState().getDataContainer();
            return data != null && data.getDefaultDataPair() != null && data.getDefaultDataPair().getDisplayChartData() != null
                    && !data.getDefaultDataPair().getDisplayChartData().getChartDataMap().isEmpty();
        }, 20_000));
        assertTrue(view.getStates().toString().contains("SMAState(isActive=true"));
        // The SMA line of the main chart ends at the mean of the last closes of the bars on show.
        VolumeChartView sma = (VolumeChartView) SignIn.find(view, v -> v instanceof VolumeChartView);
        List<OriginalChartValues> bars = new ArrayList<>(view.getChartDataAdapter().getViewState().getDataContainer()
                .getDefaultDataPair().getDisplayChartData().getChartDataMap().values());
        int period = sma.getState().getTimePeriod1();
        double mean = bars.subList(bars.size() - period, bars.size()).stream().mapToDouble(OriginalChartValues::getClose).average().getAsDouble();
        assertTrue(AppRun.until(() -> ((SmaLayer) sma.getDrawer()).getData().getLine1() != null, 5000));
        List<IxdeLixData> line = ((SmaLayer) sma.getDrawer()).getData().getLine1().getDataList();
        assertTrue(bars.size() > period && line.size() == bars.size() && Math.abs(line.get(line.size() - 1).getValue() - mean) < 1e-6);
        // What the indicator popup reports when Bollinger bands are turned on in it.
        List<HashableState> options = new ArrayList<>(fragment.getTiOptions().getFirst());
        options.replaceAll(s -> s instanceof BBState ? BBState.Factory.create(true) : s);
        fragment.onMainChartOptionsSelected(options);
        assertTrue(view.getStates().stream().anyMatch(s -> s instanceof BBState));
        // ... and MACD turned on among the sub-chart indicators: a sub-chart below the main chart draws it.
        List<ParamState> subs = new ArrayList<>(fragment.getTiOptions().getSecond());
        subs.replaceAll(s -> s instanceof MACDState ? MACDState.Factory.create(true) : s instanceof RSIState ? RSIState.Companion.create(true) : s);
        fragment.onSubChartOptionsSelected(subs);
        AppRun.loop(500);
        ViewGroup page = (ViewGroup) view.getParent();
        View sub = page.getChildAt(page.indexOfChild(view) + 1);
        assertTrue(sub instanceof FutureQuote && ((FutureQuote) sub).getState() instanceof MACDState && sub.getHeight() > 0);
        // ... and the RSI sub-chart holds an RSI of the bars, from 0 to 100.
        DotChartView rsi = (DotChartView) SignIn.find(page, v -> v instanceof DotChartView);
        assertTrue(AppRun.until(() -> ((RsiRenderer) rsi.getDrawer()).get().getRsiLine() != null, 5000));
        IxdeLix rsiLine = ((RsiRenderer) rsi.getDrawer()).get().getRsiLine();
        double last = rsiLine.getDataList().get(rsiLine.lastValidIndex()).getValue();
        assertTrue(rsiLine.getDataList().size() == bars.size() && last > 0 && last < 100);
    }

    @Test
    public void aUsStocksPostMarketChartDrawsItsPostMarketBars() throws Exception {
        MainActivity main = AppRun.start();
        AppGlobals.startChartActivity(main, "US.AAPL", "US.AAPL", "I5");
        ChartActivity activity = Robolectric.buildActivity(ChartActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        AppRun.loop(3000);
        activity.findViewById(R.id.chart_trade_period_btn).performClick();   // the session menu: Post-market
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.optHighLow).performClick();
        LayerChartView view = activity.findViewById(R.id.layer_chart);
        // The bars the chart draws (and its time axis reads) fall in the post-market session, 16:00 to 20:00 New York time.
        assertTrue(AppRun.until(() -> {
            ChartDataContainer data = view.getChartDataAdapter().getViewState().getDataContainer();
            if (data == null || data.getDefaultDataPair() == null || data.getDefaultDataPair().getChartData().getChartDataMap().isEmpty()) return false;
            return data.getDefaultDataPair().getChartData().getChartDataMap().keySet().stream().allMatch(t -> {
                ZonedDateTime at = Instant.ofEpochMilli(t).atZone(ZoneId.of("America/New_York"));
                return at.getHour() >= 16 && at.getHour() < 20;
            });
        }, 15_000));
    }

    @Test
    public void aChartOpenedSignedInShowsTheNetworkBar() throws Exception {
        MainActivity main = AppRun.start();
        AppJumpUtil.appsFlyerEnabled = false;   // not signed in yet: the chart's start brings the login state
        new ChartStyleStore(key -> null).saveChartStyle(main, "Dark");   // the dark chart style, saved before
        AppGlobals.startChartActivity(main, "700", "700", "I5");
        Intent chart = shadowOf(main).getNextStartedActivity().putExtra("loginState", true);   // as LoginDialog's relaunch gives it
        ChartActivity activity = Robolectric.buildActivity(ChartActivity.class, chart).setup().get();
        LiveDataBus.getInstance().with(LiveDataBusKeys.heartBeatStatus).setValue(1);   // the heartbeat: a weak connection
        View bar = activity.findViewById(R.id.network_status_ly);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(main.getString(R.string.com_talrotia_network_signal_state01), ((TransTextView) bar.findViewById(R.id.retry)).getText());
        assertEquals(main.getColor(R.color.palette_dark_text), ((TransTextView) bar.findViewById(R.id.retry)).getTextColor());   // in the dark theme
        LiveDataBus.getInstance().with(LiveDataBusKeys.heartBeatStatus).setValue(0);
        AppJumpUtil.appsFlyerEnabled = false;
    }
}
