package com.talrotia.android.iq;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrotia.library.components.TransTextView;
import com.talrotia.library.mq.dashboard.EtfLipFragment;
import com.talrotia.library.mq.dashboard.HkMarketAnalysisFragment;
import com.talrotia.library.mq.dashboard.RankingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The dashboard from the start: the HK tab's ETF/L&I, ranking and advance/decline blocks (job 6); the index bar's turnover in 繁體. */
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

    /** Whether every laid-out row of a list shows each of these views with text, inside the row's height. */
    static boolean rowsShow(RecyclerView rows, int... ids) {
        if (rows.getChildCount() == 0) return false;
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            int[] r = new int[2], v = new int[2];
            row.getLocationInWindow(r);
            for (int id : ids) {
                View f = row.findViewById(id);
                f.getLocationInWindow(v);
                String t = f instanceof TransTextView ? ((TransTextView) f).getText() : ((TextView) f).getText().toString();
                if (!f.isShown() || f.getHeight() == 0 || t == null || t.isEmpty() || v[1] + f.getHeight() > r[1] + row.getHeight()) return false;
            }
        }
        return true;
    }

    @Test
    public void job6_etfAndRankRowsShowTheirFiguresAndTheAdvanceDeclineChartHasHeight() throws Exception {
        MainActivity a = AppRun.start();
        EtfLipFragment etf = find(a.getSupportFragmentManager(), EtfLipFragment.class);
        RecyclerView rows = etf.getView().findViewById(R.id.rank_list);
        // Each of the ETF block's funds shows its name and price.
        assertTrue(AppRun.until(() -> rows.getAdapter().getItemCount() == 6 && rows.getHeight() > 0
                && rows.getChildCount() >= 2 && rowsShow(rows, R.id.name, R.id.nominal), 15_000));
        // The HK ranking's rows show code, name, price, range, change and % within one row.
        RecyclerView rank = find(a.getSupportFragmentManager(), RankingFragment.class).getView().findViewById(R.id.rank_list);
        assertTrue(AppRun.until(() -> rowsShow(rank, R.id.code, R.id.name, R.id.nominal, R.id.high_low, R.id.change, R.id.change_per), 15_000));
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
