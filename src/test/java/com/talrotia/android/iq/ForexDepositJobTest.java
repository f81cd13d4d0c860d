/*
 * Opens the time-deposit page (menu 97, child 3) and waits until at least two bank rows are bound.
 * It then checks the rows' order and their 3-month rates: the bank with the higher 3-month rate
 * must come first.
 */
package com.talrotia.android.iq;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.components.TransTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 46: time deposits (97/3) list each bank's HKD rates per term, best 3-month rate first (stand-in data.DEPOSITS). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForexDepositJobTest {

    @Test
    public void depositsListTheBanksRatesBestFirst() throws Exception {
        MainActivity a = AppRun.start();
        ModuleManager.changeMainMenuByChild(97, 3);
        // Polls for up to 10 seconds until the second row has its bank-name view. The poll's
        // result is not asserted, so a timeout shows up as a failure of the assertions below.
        AppRun.until(() -> {
            RecyclerView list = a.findViewById(R.id.deposit_listview);
            return list != null && list.getChildCount() >= 2 && list.getChildAt(1).findViewById(R.id.tv_backName) != null;
        }, 10_000);
        AppRun.loop(500);

        RecyclerView list = a.findViewById(R.id.deposit_listview);   // the HKD page
        View best = list.getChildAt(0), next = list.getChildAt(1);
        assertEquals("Sample Securities", ((TextView) best.findViewById(R.id.tv_backName)).getText().toString());
        // 3.55% here against 3.30% in the next row shows the list is sorted by the 3-month rate,
        // highest first.
        assertEquals("3.55%", ((TransTextView) best.findViewById(R.id.tv_3M)).getText());   // base 3.10 + 0.45
        assertEquals("Example Bank", ((TextView) next.findViewById(R.id.tv_backName)).getText().toString());
        assertEquals("3.30%", ((TransTextView) next.findViewById(R.id.tv_3M)).getText());
        // Only the second row's rate is checked for legibility against its background.
        TextColourTest.assertReads(next.findViewById(R.id.tv_3M));   // a rate not the best reads
    }
}
