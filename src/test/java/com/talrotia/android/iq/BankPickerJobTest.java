package com.talrotia.android.iq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talrotia.library.android.util.BankRepository;
import com.talrotia.library.components.LoginPopup;
import com.talrotia.library.components.TransTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 10: the bank picker that quote, article, IPO and watchlist pages open for a stock (as
 * NewsContentFragment's buy button does: a LoginPopup of the page, showFor, show) lists the
 * stand-in's banks, its odd-lot tab the banks whose odd-lot list holds the stock, and a bank's
 * "proceed" opens that bank for the stock.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BankPickerJobTest {

    @Test
    public void pickerListsTheBanksAndOpensTheChosenOneForTheStock() throws Exception {
        MainActivity a = AppRun.start();
        BankRepository.fetchMainList();
        AppRun.until(() -> BankRepository.getQuotesByType(0).stream().anyMatch(q -> "BK01".equals(q.getBankID())), 10_000);
        Fragment page = a.getSupportFragmentManager().findFragmentById(R.id.main_content);
        LoginPopup picker = new LoginPopup(page);
        picker.showFor("News", "SEC", "700", "buy", "");   // loads the odd-lot lists
        AppRun.loop(2000);
        picker.showFor("News", "SEC", "700", "buy", "");
        picker.show();
        AppRun.loop(1000);

        ListView banks = picker.findViewById(R.id.sort_list);
        assertEquals(2, banks.getAdapter().getCount());
        picker.findViewById(R.id.odd_lot_tab).performClick();
        assertEquals(2, picker.<ListView>findViewById(R.id.lot_list).getAdapter().getCount());
        picker.findViewById(R.id.per_lot_tab).performClick();
        AppRun.loop(500);
        assertEquals("Example Bank", ((TextView) banks.getChildAt(0).findViewById(R.id.name)).getText().toString());
        banks.getChildAt(0).performClick();
        Intent view = proceed(a);
        Uri bank = view.getData();
        assertEquals("bk01.example", bank.getHost());
        assertEquals("00700", bank.getQueryParameter("code"));
        assertEquals("HK", bank.getQueryParameter("market"));
    }

    /** Confirms the bank's disclaimer that a tap opened; the page that proceeding opens. */
    static Intent proceed(Activity a) throws Exception {
        AppRun.loop(500);
        // The disclaimer names itself, reads the bank's disclaimer from the bank file and labels its two buttons, each readable on the panel.
        Dialog disclaimer = ShadowDialog.getLatestDialog();
        TextView title = disclaimer.findViewById(R.id.disclaimer_title);
        assertTrue(title.getHeight() > 0 && "Disclaimer".equals(title.getText().toString()));
        TextColourTest.assertReads(title);
        assertTrue(shadowOf((WebView) disclaimer.findViewById(R.id.disclaimer_web)).getLastLoadDataWithBaseURL().data.contains("You are leaving this app for"));
        for (int[] button : new int[][]{{R.id.cancel, 0}, {R.id.confirm, 1}}) {
            TransTextView b = disclaimer.findViewById(button[0]);
            assertEquals(button[1] == 0 ? "Cancel" : "Confirm", b.getText());
            assertTrue(b.isShown() && b.getHeight() > 0);
            TextColourTest.assertReads(b);
        }
        ShellMenuJobsTest.touch(disclaimer.findViewById(R.id.confirm));
        Intent view = AppRun.started(a, i -> Intent.ACTION_VIEW.equals(i.getAction()), 10_000);
        assertNotNull("proceed opened nothing", view);
        return view;
    }
}
