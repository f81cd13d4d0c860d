package com.talrotia.android.iq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.BankRepository;
import com.talrotia.library.components.TransTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 44: the forex comparison (97/0) lists each bank's T/T and notes rates, best T/T offer first. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForexComparisonJobTest {

    @Test
    public void comparisonListsTheBanksRatesBestOfferFirst() throws Exception {
        MainActivity a = AppRun.start();
        BankRepository.fetchMainList();
        AppRun.until(() -> BankRepository.getForexComparisonQuotes().stream().anyMatch(q -> "BK01".equals(q.getBankID())), 10_000);
        ModuleManager.changeMainMenuByChild(97, 0);
        AppRun.until(() -> {
            ListView rows = a.findViewById(R.id.listView);
            return rows != null && rows.getAdapter().getCount() == 4;   // header, 2 banks, footer
        }, 10_000);
        AppRun.loop(500);
        ListView list = a.findViewById(R.id.listView);

        View first = list.getChildAt(1), second = list.getChildAt(2);
        assertEquals("Example Bank", text(first, R.id.tv_backName));
        assertEquals("Sample Securities", text(second, R.id.tv_backName));
        double bid = Double.parseDouble(text(first, R.id.tv_tbb)), offer = Double.parseDouble(text(first, R.id.tv_tbs));
        assertTrue(bid > 0 && bid < offer);
        assertTrue(offer < Double.parseDouble(text(second, R.id.tv_tbs)));
        assertTrue(Double.parseDouble(text(first, R.id.tv_bbb)) < bid);   // notes buy below T/T buy
    }

    private static String text(View row, int id) {
        return ((TransTextView) row.findViewById(id)).getText().toString();
    }
}
