package com.talrotia.android.iq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.components.TransTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 45: the commodities and crypto board (97/4) shows the stand-in's gold and coin rows and its remark footer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForexCommoditiesJobTest {

    @Test
    public void boardShowsGoldAndTheCoinWithTheRemark() throws Exception {
        MainActivity a = AppRun.start();
        ModuleManager.changeMainMenuByChild(97, 4);
        View page = a.findViewById(R.id.main_content);
        AppRun.until(() -> {
            ListView gold = page.findViewById(R.id.list);
            return gold != null && gold.getChildCount() > 0
                    && !((TransTextView) gold.getChildAt(0).findViewById(R.id.bid)).getText().isEmpty();
        }, 10_000);
        AppRun.loop(1000);

        View gold = ((ListView) page.findViewById(R.id.list)).getChildAt(0);
        assertEquals("GOLD/USD", ((TransTextView) gold.findViewById(R.id.name)).getText());
        Rows.sideBySide(page.findViewById(R.id.list), gold, R.id.icon, R.id.name, R.id.bid, R.id.ask, R.id.high, R.id.low);
        double bid = Double.parseDouble(((TransTextView) gold.findViewById(R.id.bid)).getText());
        assertTrue(bid > 0 && bid <= Double.parseDouble(((TransTextView) gold.findViewById(R.id.ask)).getText()));
        RecyclerView coins = page.findViewById(R.id.cryptocurrency_content).findViewById(R.id.recycler_view);
        assertEquals("BITCOIN", ((TransTextView) coins.getChildAt(0).findViewById(R.id.name)).getText());
        TextView remark = (TextView) coins.getChildAt(coins.getChildCount() - 1);
        assertTrue(remark.getText().toString().contains(a.getString(R.string.com_talrotia_forex_cryptocurrency_remark1)));
    }

    /** The forex quotes (97/2): the USD pairs' list, inside its pull-to-refresh layout, shows its rows with height. */
    @Test
    public void forexQuotesListThePairsInRowsWithHeight() throws Exception {
        MainActivity a = AppRun.start();
        ModuleManager.changeMainMenuByChild(97, 2);
        View page = a.findViewById(R.id.main_content);
        assertTrue(AppRun.until(() -> {
            ListView list = SignIn.find(page, v -> v.getId() == R.id.list && v.isShown()) instanceof ListView l ? l : null;
            View row = list == null || list.getChildCount() == 0 ? null : list.getChildAt(0);
            return row != null && list.getHeight() > 0 && row.getHeight() > 0
                    && JobViews.texts(row).matches("(?s).*EUR/USD\\|.*\\d+\\.\\d{4}\\|.*");
        }, 15_000));
    }
}
