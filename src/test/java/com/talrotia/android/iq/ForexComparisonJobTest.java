package com.talrotia.android.iq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.BankRepository;
import com.talrotia.library.components.BankSelectDialog;
import com.talrotia.library.components.TransTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Job 44: the forex comparison (97/0) lists each bank's T/T and notes rates, best T/T offer first, direct or indirect; the bank page (97/1). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForexComparisonJobTest {

    @Test
    public void comparisonListsTheBanksRatesBestOfferFirst() throws Exception {
        MainActivity a = AppRun.start();
        TextColourTest.dark(a);   // the theme the user picked: the keypad keeps its own light ground
        // A new user's: no bank files yet (another test's fetch stays in the static list and the static preferences).
        AppGlobals.getGeneralPreferences().edit().remove("EligibleCurrency.json").remove("main2-EligibleCurrency.json").commit();
        BankRepository.getEligibleCurrencies().clear();
        // Before the bank files arrive, the bundled list's long "British Pound": the mark beside it, touched where it shows, opens the picker.
        ModuleManager.changeMainMenuByChild(97, 0);
        assertTrue(AppRun.until(() -> a.findViewById(R.id.mSpinner) != null && JobViews.texts(a.findViewById(R.id.mSpinner)).equals("British Pound|"), 10_000));
        ShellMenuJobsTest.touchIcon(a.findViewById(R.id.mSpinner).findViewById(R.id.icon));
        android.app.Dialog opened = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof androidx.appcompat.app.AlertDialog).findFirst().orElse(null);
        assertTrue(opened != null && opened.isShowing());   // over the start's guides
        opened.dismiss();
        ModuleManager.changeMainMenuByChild(97, 1);   // away, and back once the bank files arrived
        BankRepository.fetchMainList();
        AppRun.until(() -> BankRepository.getForexComparisonQuotes().stream().anyMatch(q -> "BK01".equals(q.getBankID())), 10_000);
        ModuleManager.changeMainMenuByChild(97, 0);
        AppRun.until(() -> {
            ListView rows = a.findViewById(R.id.listView);
            return rows != null && rows.getAdapter().getCount() == 4 && rows.getChildCount() > 2;   // header, 2 banks, footer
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
        TextColourTest.assertReads(second.findViewById(R.id.tv_backName));   // a bank's name and its rates that are not the best read on the page
        TextColourTest.assertReads(second.findViewById(R.id.tv_tbb));
        TextColourTest.assertReads(second.findViewById(R.id.tv_tbs));
        View[] footer = new View[1];   // the rates' time, in Hong Kong time
        assertTrue(AppRun.until(() -> (footer[0] = SignIn.find(list, v -> v.getId() == R.id.footer && JobViews.texts(v).matches(".*\\d:\\d\\d.*"))) != null, 10_000));
        ForexCommoditiesJobTest.shownAt(footer[0], java.time.ZonedDateTime.now(java.time.ZoneOffset.ofHours(8)));

        a.findViewById(R.id.iv_currencyChoice).performClick();   // the indirect quote: US dollars per Hong Kong dollar
        AppRun.until(() -> Double.parseDouble(text(list.getChildAt(1), R.id.tv_tbb)) < 1, 10_000);
        double ibid = Double.parseDouble(text(list.getChildAt(1), R.id.tv_tbb)), ioffer = Double.parseDouble(text(list.getChildAt(1), R.id.tv_tbs));
        assertTrue(ibid < ioffer && Math.abs(ibid * offer - 1) < 0.01);
        // The amount keypad's key that takes back a digit says so, reads on the keypad in the dark theme and works.
        a.findViewById(R.id.et_input).performClick();
        AppRun.loop(500);
        View keypad = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        View delete = keypad.findViewById(R.id.keyboard_back);
        assertTrue(delete.isShown() && delete.getWidth() > 0 && JobViews.texts(delete).equals("Delete|"));
        TextColourTest.assertReads(((android.view.ViewGroup) delete).getChildAt(0));
        String before = ((android.widget.TextView) a.findViewById(R.id.et_input)).getText().toString();
        ShellMenuJobsTest.touch(keypad.findViewById(R.id.keyboard_7));
        ShellMenuJobsTest.touch(delete);   // touched where it shows, it takes the digit back
        assertEquals(before, ((android.widget.TextView) a.findViewById(R.id.et_input)).getText().toString());
        // The currency picker, titled as such: its chosen row's icon, name and tick side by side.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        ShellMenuJobsTest.touchIcon(a.findViewById(R.id.mSpinner).findViewById(R.id.icon));   // the currency's drop-down mark
        View[] tick = new View[1];   // the picker's chosen row, once its list is laid out
        assertTrue(AppRun.until(() -> ShadowDialog.getLatestDialog() != null
                && (tick[0] = Rows.rowWith(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.iv_tick, "")) != null, 10_000));
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView(), chosen = tick[0];
        assertEquals("Choose a currency|", JobViews.texts(picker.findViewById(R.id.title)));
        Rows.sideBySide((View) chosen.getParent(), chosen, R.id.icon, R.id.tv_currencyName, R.id.iv_tick);
    }

    @Test
    public void bankPageListsTheBanksRatesAndItsPickerOpens() throws Exception {
        MainActivity a = AppRun.start();
        BankRepository.fetchMainList();
        AppRun.until(() -> BankRepository.getSortedForexQuotes().stream().anyMatch(q -> "BK01".equals(q.getBankID())), 10_000);
        ModuleManager.changeMainMenuByChild(97, 1);
        assertTrue(AppRun.until(() -> {
            ListView rates = (ListView) SignIn.find(a.findViewById(R.id.main_content), v -> v.getId() == R.id.recycler_view && v instanceof ListView);
            return rates != null && rates.getAdapter().getCount() > 0 && rates.getHeight() > 0;
        }, 10_000));
        ListView rates = (ListView) SignIn.find(a.findViewById(R.id.main_content), v -> v.getId() == R.id.recycler_view && v instanceof ListView);
        Rows.inRefresh(rates);
        Rows.sideBySide(rates, rates.getChildAt(0), R.id.title, R.id.sell, R.id.buy);
        // The bank's remark tells the time of its rates.
        assertTrue(AppRun.until(() -> ((TextView) a.findViewById(R.id.update_time)).getText().toString()
                .matches("Rates of Example Bank, updated \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d") && a.findViewById(R.id.update_time).getHeight() > 0, 10_000));
        View picker = a.findViewById(R.id.bank_ll);
        assertTrue(picker.getHeight() > 0 && JobViews.texts(picker).contains("Example Bank"));
        picker.performClick();
        AppRun.loop(500);
        assertTrue(ShadowDialog.getLatestDialog() instanceof BankSelectDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    private static String text(View row, int id) {
        return ((TransTextView) row.findViewById(id)).getText().toString();
    }
}
