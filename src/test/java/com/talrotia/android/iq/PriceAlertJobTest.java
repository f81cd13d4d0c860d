package com.talrotia.android.iq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.mq.SearchKeypadDialog;
import com.talrotia.library.android.util.BankRepository;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.components.TransTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Job 42: a stock price alert (menu 95, as the menu opens it) is added, listed, edited and deleted on the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PriceAlertJobTest {

    @Test
    public void alertIsAddedListedEditedAndDeleted() throws Exception {
        MainActivity a = addAlertOn700("400");
        RecyclerView monitor = a.findViewById(R.id.listView1);
        AppRun.until(() -> monitor.getChildCount() == 1, 10_000);
        View row = monitor.getChildAt(0);
        assertEquals("00700", text(row, R.id.code));
        assertEquals("400.000", text(row, R.id.alerted_val));

        row.performClick();   // opens the row's editor
        AppRun.loop(1000);
        row = monitor.getChildAt(0);
        ((EditText) row.findViewById(R.id.value)).setText("410");
        row.findViewById(R.id.add).performClick();
        AppRun.until(() -> "410.000".equals(text(monitor.getChildAt(0), R.id.alerted_val)), 10_000);
        assertEquals("410.000", text(monitor.getChildAt(0), R.id.alerted_val));

        monitor.getChildAt(0).findViewById(R.id.delete).performClick();
        AppRun.loop(500);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.delete).performClick();
        AppRun.until(() -> monitor.getAdapter().getItemCount() == 0, 10_000);
        assertEquals(0, monitor.getAdapter().getItemCount());
    }

    /** An alert that holds at once (above 1) is listed under Triggered: its fields side by side in a row. */
    @Test
    public void triggeredAlertReadsOnOneLine() throws Exception {
        MainActivity a = addAlertOn700("1");
        AppRun.loop(1000);
        ((View) SignIn.find(a.findViewById(R.id.main_content), v -> v instanceof TextView && v.isShown() && "Triggered".contentEquals(((TextView) v).getText())).getParent()).performClick();   // its tab
        RecyclerView triggered = a.findViewById(R.id.pinnedHeaderListView1);
        View[] hit = new View[1];
        assertTrue(AppRun.until(() -> (hit[0] = Rows.rowWith(triggered, R.id.code, "00700")) != null, 10_000));
        Rows.sideBySide(triggered, hit[0], R.id.code, R.id.name, R.id.trigger_type, R.id.value, R.id.hour, R.id.re_add);
    }

    /** Opens the stock alerts (menu 95, as the menu opens it) and adds an alert on 700 at the value. */
    private static MainActivity addAlertOn700(String value) throws Exception {
        MainActivity a = AppRun.start();
        ModuleManager.changeMainMenuByChild(95, 0);
        AppRun.loop(3000);
        View setting = a.findViewById(R.id.stock_setting_main);
        ((EditText) a.findViewById(R.id.code)).setText("700");
        ((EditText) setting.findViewById(R.id.value)).setText(value);
        setting.findViewById(R.id.add).performClick();
        return a;
    }

    /** A guest's title bar: the search mark shows and opens the search keypad; the refresh mark shows and asks again. */
    @Test
    public void searchAndRefreshMarksShowAndWork() throws Exception {
        MainActivity a = AppRun.start();
        ModuleManager.changeMainMenuByChild(95, 0);
        AppRun.loop(3000);
        ShellMenuJobsTest.touchIcon(a.findViewById(R.id.main_content).findViewById(R.id.search));
        assertTrue(ShadowDialog.getLatestDialog() instanceof SearchKeypadDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        ShellMenuJobsTest.touchIconReloads(a.findViewById(R.id.main_content).findViewById(R.id.refresh));
    }

    @Test
    public void forexAlertHintsTheBestRateOfTheCurrencyItShows() throws Exception {
        MainActivity a = AppRun.start();
        BankRepository.fetchMainList();   // the bank files, as AppStatusService fetches them
        AppRun.until(() -> BankRepository.getEligibleCurrencies().stream().anyMatch(c -> c.getBanklist() != null), 20_000);
        // As a user goes: Stock tracking, the dashboard, then Forex alerts, which opens on its own tab.
        ShellMenuJobsTest.tapMenuItem(a, R.string.com_talrotia_stock_tracking);
        ShellMenuJobsTest.tapMenuItem(a, R.string.com_talrotia_menu_dashboard);
        ShellMenuJobsTest.tapMenuItem(a, R.string.com_talrotia_menu_Forex_Alert);
        AppRun.until(() -> a.findViewById(R.id.addedit) != null && ((EditText) a.findViewById(R.id.addedit)).getHint() != null
                && ((EditText) a.findViewById(R.id.addedit)).getHint().length() > 0, 20_000);
        EditText price = a.findViewById(R.id.addedit);
        TabPagerStrip strip = a.findViewById(R.id.main_content).findViewById(R.id.id_tab);
        TextView forexTab = (TextView) SignIn.find(strip, v -> v instanceof TextView && "Forex alerts".contentEquals(((TextView) v).getText()));
        assertTrue("Forex alerts chosen and shown", forexTab.getCurrentTextColor() == strip.getTextSelectColor() && price.getGlobalVisibleRect(new Rect()));
        assertEquals("GBP", ((TransTextView) a.findViewById(R.id.currency)).getText());   // the page's default currency
        assertTrue(Double.parseDouble(price.getHint().toString()) > 8.5);   // HKD per GBP (about 9.9), not per USD (7.8)
        // The two sides read "You sell" and "You buy" side by side; selling hints the banks' best bid, below their offer.
        TextView sell = a.findViewById(R.id.sellTrans), buy = a.findViewById(R.id.buyTrans);
        assertTrue("You sell".contentEquals(sell.getText()) && "You buy".contentEquals(buy.getText()) && sell.getHeight() > 0
                && DashboardJobsTest.besideOnALine(sell, buy));
        double offer = Double.parseDouble(price.getHint().toString());
        a.findViewById(R.id.ll_user_sell).performClick();
        AppRun.until(() -> price.getHint().length() > 0, 10_000);
        assertTrue(Double.parseDouble(price.getHint().toString()) < offer);
        // The bank choice is titled as one.
        a.findViewById(R.id.bankSpinner).performClick();
        AppRun.loop(500);
        TransTextView title = ShadowDialog.getLatestDialog().findViewById(R.id.title);
        assertTrue(title.isShown() && title.getHeight() > 0 && "Choose a bank".equals(title.getText()));
        ShadowDialog.getLatestDialog().dismiss();
        // A selling alert is listed as such.
        price.setText("9");
        a.findViewById(R.id.add).performClick();
        assertTrue(AppRun.until(() -> JobViews.texts(a.findViewById(R.id.main_content)).contains("|You sell|"), 10_000));
    }

    private static String text(View row, int id) {
        return ((TransTextView) row.findViewById(id)).getText();
    }
}
