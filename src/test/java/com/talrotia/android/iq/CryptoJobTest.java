/*
 * Starts the app, opens the first child page of main menu 101, and waits for its coin list to lay
 * out with a price filled in. It then checks that the first row shows the code XBT, the name
 * BITCOIN and a positive price.
 */
package com.talrotia.android.iq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.components.TransTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 48: the cryptocurrency page (menu 101) lists the stand-in's coin with its price. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CryptoJobTest {

    @Test
    public void cryptoPageListsTheCoin() throws Exception {
        MainActivity a = AppRun.start();
        ModuleManager.changeMainMenuByChild(101, 0);
        // The wait's result is not asserted. If the 10 s pass, the checks below still run on
        // whatever rows are laid out.
        AppRun.until(() -> {
            View coins = a.findViewById(R.id.cryptocurrency_content);
            // Both a missing content view, before the page attaches, and fewer than two laid-out
            // rows count as not ready yet.
            if (coins == null || ((RecyclerView) coins.findViewById(R.id.recycler_view)).getChildCount() < 2) return false;
            View first = ((RecyclerView) coins.findViewById(R.id.recycler_view)).getChildAt(0);
            return !((TransTextView) first.findViewById(R.id.nominal)).getText().isEmpty();   // its quote has come
        }, 10_000);
        AppRun.loop(500);

        RecyclerView coins = a.findViewById(R.id.cryptocurrency_content).findViewById(R.id.recycler_view);
        View row = coins.getChildAt(0);
        assertEquals("XBT", ((TransTextView) row.findViewById(R.id.code)).getText());
        assertEquals("BITCOIN", ((TransTextView) row.findViewById(R.id.name)).getText());
        // The price may carry thousands separators: "1,234.5" becomes "1234.5" before it is
        // parsed.
        assertTrue(Double.parseDouble(((TransTextView) row.findViewById(R.id.nominal)).getText().replace(",", "")) > 0);
    }
}
