package com.talrotia.android.iq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.components.TransTextView;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
        View[] gold = new View[1];   // the gold row, in whichever list of the page holds it
        assertTrue(AppRun.until(() -> (gold[0] = Rows.rowWith(page, R.id.name, "GOLD/USD")) != null
                && gold[0].findViewById(R.id.bid) instanceof TransTextView bid && !bid.getText().isEmpty(), 30_000));
        AppRun.loop(1000);
        gold[0] = Rows.rowWith(page, R.id.name, "GOLD/USD");
        assertEquals(0, ((ListView) gold[0].getParent()).indexOfChild(gold[0]));
        Rows.sideBySide((View) gold[0].getParent(), gold[0], R.id.icon, R.id.name, R.id.bid, R.id.ask, R.id.high, R.id.low);
        captioned(page, gold[0]);
        double bid = Double.parseDouble(((TransTextView) gold[0].findViewById(R.id.bid)).getText());
        assertTrue(bid > 0 && bid <= Double.parseDouble(((TransTextView) gold[0].findViewById(R.id.ask)).getText()));
        RecyclerView coins = page.findViewById(R.id.cryptocurrency_content).findViewById(R.id.recycler_view);
        assertEquals("BITCOIN", ((TransTextView) coins.getChildAt(0).findViewById(R.id.name)).getText());
        TextView remark = (TextView) coins.getChildAt(coins.getChildCount() - 1);
        assertTrue(remark.getText().toString().contains(a.getString(R.string.com_talrotia_forex_cryptocurrency_remark1)));
    }

    /** The forex quotes (97/2): the USD pairs show in rows with height, the columnists in cards side by side, and pulling the list down refreshes it. */
    @Test
    public void forexQuotesListIsPulledToRefresh() throws Exception {
        MainActivity a = AppRun.start();
        ModuleManager.changeMainMenuByChild(97, 2);
        View page = a.findViewById(R.id.main_content);
        ListView[] list = new ListView[1];
        assertTrue(AppRun.until(() -> {
            list[0] = SignIn.find(page, v -> v.getId() == R.id.list && v.isShown()) instanceof ListView l ? l : null;
            View row = list[0] == null || list[0].getChildCount() == 0 ? null : list[0].getChildAt(0);
            return row != null && list[0].getHeight() > 0 && row.getHeight() > 0
                    && JobViews.texts(row).matches("(?s).*EUR/USD\\|.*\\d+\\.\\d{4}\\|.*");
        }, 15_000));
        captioned(page, list[0].getChildAt(0));
        // The quotes' time, which the stand-in sends in GMT, shows in Hong Kong time: the forex market's now (a weekend: Friday's close).
        ZonedDateTime hk = ZonedDateTime.now(ZoneOffset.ofHours(8));
        while (hk.getDayOfWeek().getValue() > 5) hk = hk.truncatedTo(ChronoUnit.DAYS).minusMinutes(1);
        View[] time = new View[1];
        assertTrue(AppRun.until(() -> (time[0] = SignIn.find(page, v -> v.getId() == R.id.time && v.isShown() && v.getHeight() > 0
                && JobViews.texts(v).matches(".*\\d\\d:\\d\\d\\|"))) != null, 10_000));
        shownAt(time[0], hk);
        // Under it the columnists' cards: a column's picture beside its name, side by side.
        assertTrue(AppRun.until(() -> Rows.rowWith(page, R.id.topic, ".+") != null, 10_000));
        View card = Rows.rowWith(page, R.id.topic, ".+");
        Rows.sideBySide((View) card.getParent(), card, R.id.author, R.id.topic);
        assertTrue(card.getWidth() <= ((View) card.getParent()).getWidth() / 2 + 8);
        // A finger pulls the list down from its first row.
        View root = a.getWindow().getDecorView();
        int[] at = new int[2];
        list[0].getLocationInWindow(at);
        float x = at[0] + list[0].getWidth() / 2f, y = at[1] + 10;
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++)
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y + 30 * i, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, x, y + 300, 0));
        assertTrue("the refresh spinner shows", SignIn.find(page, v -> v instanceof SwipeRefreshLayout && ((SwipeRefreshLayout) v).isRefreshing()) != null);
    }

    /** The view shows a time (dd/MM/yyyy HH:mm) up to 3 minutes before the Hong Kong time hk. */
    static void shownAt(View v, ZonedDateTime hk) {
        Matcher shown = Pattern.compile("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d").matcher(JobViews.texts(v));
        assertTrue(JobViews.texts(v), shown.find());
        long late = Duration.between(LocalDateTime.parse(shown.group(), DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")), hk.toLocalDateTime()).toMinutes();
        assertTrue(shown.group() + " shown at " + hk, late >= 0 && late <= 3);
    }

    /** Over each figure of the row its caption (bid, ask, high, low), shown with a size, above the row and in the figure's column. */
    private static void captioned(View page, View row) {
        int[] ids = {R.id.bid, R.id.ask, R.id.high, R.id.low};
        String[] captions = {"Bid|", "Ask|", "High|", "Low|"};
        for (int i = 0; i < ids.length; i++) {
            int[] f = new int[2], c = new int[2];
            View figure = row.findViewById(ids[i]);
            figure.getLocationOnScreen(f);
            String caption = captions[i];
            assertTrue(caption + " over its column", SignIn.find(page, v -> {
                v.getLocationOnScreen(c);
                return v instanceof TransTextView && v.isShown() && v.getHeight() > 0 && JobViews.texts(v).equals(caption)
                        && c[1] + v.getHeight() <= f[1] && Math.abs(c[0] - f[0]) + Math.abs(v.getWidth() - figure.getWidth()) < figure.getWidth() / 4;
            }) != null);
        }
    }
}
