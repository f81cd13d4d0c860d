package com.talrotia.android.iq;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.talrotia.library.android.mq.ModuleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 37: the dividend lists show the latest dividends by name, A shares under their own exchange,
 * US stocks by ticker; the dividend history opens on its default stock (code 1) with a row a year,
 * each figure after its caption.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DividendJobTest {
    @Test
    public void dividendListsShowEachMarketsDividends() throws Exception {
        MainActivity a = AppRun.start();
        ModuleManager.changeMainMenuByChild(ModuleManager.MARKET_CALENDAR, 1);
        assertTrue(AppRun.until(() -> a.findViewById(R.id.list) != null
                && JobViews.texts(a.findViewById(R.id.list)).contains("700|TENCENT|Dividend|HKD 3.40|"), 30_000));
        // A row of the latest list names its stock, then reads each figure after its caption, two to a line, inside the list.
        View latest = Rows.rowWith(a.findViewById(R.id.list), R.id.code, "700");
        Rows.sideBySide((View) latest.getParent(), latest, R.id.code, R.id.name);
        QuotePageJobTest.assertCaptioned(latest, new int[]{R.id.particulars, R.id.finyear, R.id.anndate, R.id.exdate, R.id.bclsdate, R.id.paydate},
                "Dividend", "Financial year", "Announced", "Ex-date", "Record date", "Pay date");
        // An HK row's book-close period runs from its first day to its last.
        assertTrue(JobViews.texts(latest.findViewById(R.id.bclsdate)).matches("\\d{4}-\\d{2}-\\d{2} - \\d{4}-\\d{2}-\\d{2}\\|"));
        a.findViewById(R.id.ashare_ll).performClick();
        String sh = a.getString(R.string.com_talrotia_sh_short);
        assertTrue(AppRun.until(() -> JobViews.texts(a.findViewById(R.id.list)).contains(sh + " 600000|SPD BANK|Dividend|CNY 0.40|"), 30_000));
        a.findViewById(R.id.us_ll).performClick();
        assertTrue(AppRun.until(() -> JobViews.texts(a.findViewById(R.id.list)).contains("AAPL|APPLE INC|Dividend|USD 0.96|"), 30_000));
        ((ViewGroup) ((ViewGroup) a.findViewById(R.id.id_tab)).getChildAt(0)).getChildAt(1).performClick();
        assertTrue(AppRun.until(() -> JobViews.texts(a.findViewById(R.id.viewpage)).matches(
                "(?s).*00001\\|CKH HOLDINGS\\|Dividend\\|HKD 2\\.30\\|.*Announced\\|\\d{2}/03/\\d{4}\\|.*"), 30_000));
        // A row of the history reads each figure after its caption, two to a line, inside the list.
        View row = Rows.rowWith(a.findViewById(R.id.viewpage), R.id.particulars, "HKD 2\\.30");
        Rows.sideBySide((View) row.getParent(), row, R.id.particulars, R.id.finyear);
        QuotePageJobTest.assertCaptioned(row, new int[]{R.id.particulars, R.id.finyear, R.id.anndate, R.id.exdate, R.id.bclsdate, R.id.paydate},
                "Dividend", "Financial year", "Announced", "Ex-date", "Record date", "Pay date");
    }
}
