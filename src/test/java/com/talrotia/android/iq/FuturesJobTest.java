package com.talrotia.android.iq;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.components.TransTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 23: the own futures list shows its contracts with prices; its editor names each contract by
 * the stand-in's contract month and adds one to the list; the records page lists 15-minute rows; the
 * quote page shows the HSI header (nominal, change %) over its contracts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FuturesJobTest {
    @Test
    public void ownFuturesListIsEditedAndRecordsShowRows() throws Exception {
        MainActivity a = AppRun.start();
        ModuleManager.changeMainMenuByChild(ModuleManager.FUTURE, 1);
        assertTrue(AppRun.until(() -> {
            View list = a.findViewById(R.id.future_listview);
            return list != null && list.getHeight() > 0
                    && JobViews.texts(list).matches("(?s)HSI FUTURES\\|[^|]*\\|\\d+\\.\\d{2}\\|.*");   // HSI's, not MHI's name
        }, 30_000));
        // Each figure of the contract row under its caption, the figures side by side.
        View row = SignIn.find(a.findViewById(R.id.future_listview), v -> v.getId() == R.id.data_layout && v.isShown());
        assertCaptioned(row, row, new int[]{R.id.high, R.id.low, R.id.open, R.id.close, R.id.vol}, "High", "Low", "Open", "Prev close", "Volume");
        // On the default screen the price, change and premium show whole, at the month's text size (none shrunk or pushed off).
        float size = ((TransTextView) row.findViewById(R.id.month)).getTextSize();
        for (int id : new int[]{R.id.nominal, R.id.chg, R.id.chg_per, R.id.prem}) {
            TransTextView figure = row.findViewById(id);
            assertTrue(figure.getText(), DashboardTabsJobTest.visibleWhole(figure) && figure.getTextSize() == size);
        }
        a.findViewById(R.id.edit).performClick();
        assertTrue(AppRun.until(() -> JobViews.texts(a.findViewById(R.id.drag_list)).matches("HSI FUTURES \\(\\d{4} [A-Z]{3}\\)\\|.*"), 10_000));
        a.findViewById(R.id.add_future).performClick();
        AppRun.loop(500);
        ListView months = a.findViewById(R.id.future_list);
        months.setSelection(months.getCount() - 1);   // the mini HSI contracts, not in the list yet
        AppRun.loop(500);
        View add = SignIn.find(months, v -> v.getId() == R.id.add && v.isClickable());
        add.performClick();
        a.findViewById(R.id.back_title).performClick();   // the add list, then the list editor
        AppRun.loop(500);
        a.findViewById(R.id.back_title).performClick();
        assertTrue(AppRun.until(() -> JobViews.texts(a.findViewById(R.id.future_listview)).contains("MINI HSI FUTURES|"), 30_000));

        ModuleManager.changeMainMenuByChild(ModuleManager.FUTURE, 2);
        assertTrue(AppRun.until(() -> a.findViewById(R.id.future_spinner) != null && JobViews.texts(a.findViewById(R.id.list))
                .matches("(?s).*\\|\\d{2}:\\d{2}\\|\\d+\\.\\d{2}\\|[+-]\\d+\\.\\d{2}\\|.*"), 30_000));
        // The column heads over a 15-minute row's columns, in the order the adapter writes them.
        View record = ((android.view.ViewGroup) a.findViewById(R.id.list)).getChildAt(2);
        assertCaptioned(a.findViewById(R.id.future_content), record, new int[]{R.id.time, R.id.last, R.id.prem, R.id.high, R.id.low, R.id.vol, R.id.chg},
                "Time", "Price", "Premium", "High", "Low", "Volume", "Change");
    }

    /** Each figure (by id, in row) under its caption (found under root), each left of the next on one line. */
    private static void assertCaptioned(View root, View row, int[] ids, String... words) {
        for (int i = 0; i < ids.length; i++) {
            String word = words[i];
            View figure = row.findViewById(ids[i]);
            assertTrue(word, DashboardJobsTest.captionOver(SignIn.find(root, v -> v instanceof TransTextView && v.isShown()
                    && word.equals(((TransTextView) v).getText())), figure, word));
            assertTrue(word, i == 0 || DashboardJobsTest.besideOnALine(row.findViewById(ids[i - 1]), figure));
        }
    }

    @Test
    public void quotePageShowsTheHsiHeaderOverItsContracts() throws Exception {
        MainActivity a = AppRun.start();
        ModuleManager.changeMainMenuByChild(ModuleManager.FUTURE, 0);
        assertTrue(AppRun.until(() -> {
            View list = a.findViewById(R.id.future_listview), nominal = a.findViewById(R.id.nominal);
            return list != null && list.getHeight() > 0 && nominal != null && nominal.getWidth() > 0
                    && JobViews.texts(nominal).matches("\\d+\\.\\d{2}\\|")
                    && JobViews.texts(a.findViewById(R.id.perchange)).matches("\\([+-]?\\d+\\.\\d{2}%\\)\\|");
        }, 30_000));
        // Scrolled past the picked contract, the next one's month reads.
        ViewGroup list = a.findViewById(R.id.future_listview);
        list.scrollBy(0, list.getHeight());
        AppRun.loop(500);
        TextColourTest.assertReads(list.getChildAt(list.getChildCount() - 1).findViewById(R.id.month));
    }

    /** Job 23 signed in: the quote page's contracts show the prices that the stream's updates bring; the quote and depth
     *  pages list their contracts (the list inside its pull-to-refresh layout) in rows with height. One login a class. */
    @Test
    public void signedInQuoteAndDepthPagesListTheStreamedContracts() throws Exception {
        MainActivity a = SignIn.login(AppRun.start(), SignIn.grant("QUOTE", "LEVEL2"));
        ModuleManager.changeMainMenuByChild(ModuleManager.FUTURE, 0);
        assertTrue(AppRun.until(() -> {
            View list = a.findViewById(R.id.future_listview);
            return list != null && list.getHeight() > 0
                    && JobViews.texts(list).matches("(?s)\\d{4} [A-Z]{3} \\(Day\\)\\|\\d+\\.\\d{2}\\|[+-]\\d+\\.\\d{2}\\|.*");
        }, 30_000));
        for (int page : new int[]{0, 2}) {   // the quote page, the depth page
            ModuleManager.changeMainMenuByChild(ModuleManager.FUTURE, page);
            assertTrue("page " + page, AppRun.until(() -> {
                View list = a.findViewById(R.id.future_listview);
                return list != null && list.getHeight() > 0 && SignIn.find(list, v -> v.getId() == R.id.month && v.getHeight() > 0
                        && JobViews.texts(v).matches("\\d{4} [A-Z]{3}.*\\|")) != null;
            }, 30_000));
        }
        // The depth page's contract reads its change and change % (the fields its subscription asks).
        assertTrue(AppRun.until(() -> {
            View chg = SignIn.find(a.findViewById(R.id.future_listview), v -> v.getId() == R.id.chg && v.isShown());
            return chg != null && JobViews.texts(chg).matches("[+-]\\d+\\.\\d{2}  \\([+-]\\d+\\.\\d{2}%\\)\\|");
        }, 30_000));
        // Its first depth line reads the best bid and ask, each with its contracts (field 120).
        assertTrue(AppRun.until(() -> {
            View line = SignIn.find(a.findViewById(R.id.future_listview), v -> v.getId() == R.id.line0 && v.isShown() && v.getHeight() > 0);
            return line != null && JobViews.texts(line).matches("(\\d+\\.\\d{2}\\|\\(\\d+\\)\\|){2}");
        }, 10_000));
        // Its figures under their captions, side by side, as on the own list.
        View row = SignIn.find(a.findViewById(R.id.future_listview), v -> v.getId() == R.id.main_bg && v.isShown());
        assertCaptioned(row, row, new int[]{R.id.high, R.id.low, R.id.open, R.id.close, R.id.vol}, "High", "Low", "Open", "Prev close", "Volume");
    }

    /** Job 23 on a device in another zone: the 15-minute records show the times of the Hong Kong session. */
    @Test
    public void recordsShowHongKongTimesOnADeviceInAnotherZone() throws Exception {
        TimeZone device = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            MainActivity a = AppRun.start();
            ModuleManager.changeMainMenuByChild(ModuleManager.FUTURE, 2);
            List<String> times = new ArrayList<>();
            assertTrue(AppRun.until(() -> {
                times.clear();
                Matcher m = Pattern.compile("\\|(\\d{2}:\\d{2})\\|\\d+\\.\\d{2}\\|").matcher(JobViews.texts(a.findViewById(R.id.list)));
                while (m.find()) times.add(m.group(1));
                return !times.isEmpty();
            }, 30_000));
            for (String t : times) assertTrue(times.toString(), t.compareTo("09:15") >= 0 && t.compareTo("16:30") <= 0);
        } finally {
            TimeZone.setDefault(device);
        }
    }
}
