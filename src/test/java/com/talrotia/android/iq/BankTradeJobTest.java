package com.talrotia.android.iq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.BankRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 9: menu 25 lists the stand-in's banks with their links; a link's "proceed" opens the bank (in the dark theme the user picked: its disclaimer reads there). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BankTradeJobTest {

    @Test
    public void tradeListsTheBanksAndProceedOpensTheBankPage() throws Exception {
        MainActivity a = AppRun.start();
        TextColourTest.dark(a);
        BankRepository.fetchMainList();   // what AppStatusService does when the app comes to the foreground
        AppRun.until(() -> BankRepository.getTradeQuotes().stream().anyMatch(q -> "BK01".equals(q.getBankID())), 10_000);
        ModuleManager.changeMainMenuByChild(25, 0);
        AppRun.loop(3000);

        ListView list = a.findViewById(R.id.listview);
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        assertEquals("Example Bank", ((TextView) row.findViewById(R.id.name)).getText().toString());
        list.getChildAt(1).findViewById(R.id.mark_ll).performClick();   // the second bank's heart makes it the favourite
        AppRun.loop(500);
        assertTrue(heart(list.getChildAt(1)) != heart(list.getChildAt(0)));
        row = (ViewGroup) list.getChildAt(0);
        row.findViewById(R.id.ll).performClick();   // opens the bank's links
        AppRun.loop(500);
        ViewGroup links = list.getChildAt(0).findViewById(R.id.gridView);
        assertEquals(4, links.getChildCount());     // HK, A-share, US stocks and forex of the data set
        links.getChildAt(0).performClick();
        Intent view = BankPickerJobTest.proceed(a);
        Uri page = view.getData();
        assertEquals("bk01.example", page.getHost());
        assertEquals("BK01", page.getQueryParameter("bappID"));
        assertEquals("HK", page.getQueryParameter("market"));
    }

    private static int heart(View row) {
        View h = row.findViewById(R.id.radioButton);   // shown inside the tap target
        assertTrue(h.getWidth() > 0 && h.getParent() == row.findViewById(R.id.mark_ll));
        return ((ColorDrawable) ((ImageView) h).getDrawable()).getColor();
    }
}
