package com.talrotia.android.iq;

import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrotia.library.mq.dashboard.EtfLipFragment;
import com.talrotia.library.mq.dashboard.HkMarketAnalysisFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The dashboard from the start: the HK tab's ETF/L&I and advance/decline blocks (job 6); the index bar's turnover in 繁體. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardJobsTest {

    static <T extends Fragment> T find(FragmentManager fm, Class<T> cls) {
        for (Fragment f : fm.getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
            T in = f.isAdded() ? find(f.getChildFragmentManager(), cls) : null;
            if (in != null) return in;
        }
        return null;
    }

    @Test
    public void job6_etfBlockShowsItsRowsAndTheAdvanceDeclineChartHasHeight() throws Exception {
        MainActivity a = AppRun.start();
        EtfLipFragment etf = find(a.getSupportFragmentManager(), EtfLipFragment.class);
        RecyclerView rows = etf.getView().findViewById(R.id.rank_list);
        assertTrue(AppRun.until(() -> rows.getAdapter().getItemCount() >= 2 && rows.getHeight() > 0
                && rows.getChildCount() >= 2, 15_000));
        HkMarketAnalysisFragment analysis = find(a.getSupportFragmentManager(), HkMarketAnalysisFragment.class);
        assertTrue(analysis.getView().findViewById(R.id.aduiView).getHeight() > 0);
    }

    @Test
    @Config(qualifiers = "zh-rTW")   // a device in 繁體: the first start takes TC
    public void indexBarTurnoverCarriesItsChineseUnitInTraditionalChinese() throws Exception {
        MainActivity a = AppRun.start();
        assertTrue(AppRun.until(() -> {
            View turnover = a.findViewById(R.id.sh_turnover);
            return turnover != null && turnover.getWidth() > 0 && JobViews.texts(turnover).matches("\\d+\\.\\d{2}[億萬]\\|");
        }, 20_000));
    }
}
