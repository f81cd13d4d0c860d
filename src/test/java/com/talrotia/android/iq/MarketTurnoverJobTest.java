package com.talrotia.android.iq;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Turnover analysis (80/6, job 32): the capital-flow tab shows the stand-in's whole market and HK industries to
 * filter on and its today/5-day panel, whose order-size rows show the amounts bought and sold (not "- -");
 * tapping an industry shows that industry's amounts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MarketTurnoverJobTest {

    static List<String> amounts(MainActivity a) {
        return MarketJobsTest.shown(a.findViewById(R.id.viewpage)).stream().filter(t -> t.matches("\\d{4,}\\.\\d\\d")).collect(Collectors.toList());
    }

    @Test
    public void job32_capitalFlowOfTheMarketAndOfAnIndustry() throws Exception {
        MainActivity a = MarketJobsTest.open(6, 0);
        assertTrue(MarketJobsTest.shown(a.getWindow().getDecorView()).toString(), AppRun.until(() ->
                MarketJobsTest.showsAll(a, "HS COMPOSITE", "Financials", "Information Technology", "Today", "5 days")
                && !amounts(a).isEmpty(), 20_000));
        List<String> market = amounts(a);
        ViewGroup tags = a.findViewById(R.id.filter_layout);
        for (int i = 0; i < tags.getChildCount(); i++) {
            View tag = tags.getChildAt(i);
            if (MarketJobsTest.shown(tag).contains("Financials")) tag.performClick();
        }
        assertTrue(market + " " + amounts(a), AppRun.until(() -> !amounts(a).isEmpty() && !amounts(a).equals(market), 20_000));
    }

    /** The filter's last tag, Industry, touched where it shows, opens the industry picker listing the HK industries. */
    @Test
    public void job32_theIndustryTagOpensTheIndustryPicker() throws Exception {
        MainActivity a = MarketJobsTest.open(6, 0);
        ViewGroup tags = a.findViewById(R.id.filter_layout);
        assertTrue(MarketJobsTest.shown(tags).toString(), AppRun.until(() -> MarketJobsTest.shown(tags).contains("Industry"), 20_000));
        ShellMenuJobsTest.touch(tags.getChildAt(tags.getChildCount() - 1));
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker != null && picker.isShowing());
        List<String> rows = MarketJobsTest.shown(picker.getWindow().getDecorView().findViewById(R.id.industry_list));
        assertTrue(rows.toString(), rows.containsAll(List.of("Financials", "Information Technology")));
    }
}
