package com.talrotia.android.iq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.talrotia.library.android.mq.SearchKeypadDialog;
import com.talrotia.library.components.LoginPopup;
import com.talrotia.library.components.QuoteADUIBar;
import com.talrotia.library.components.QuoteIndustryPopup;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.market.quote.AhQuoteFragment;
import com.talrotia.library.market.quote.QuoteCompanyInfoRevampFrag;
import com.talrotia.library.market.quote.QuoteContainerFragment;
import com.talrotia.library.market.quote.QuoteFragment;
import com.talrotia.library.market.quote.QuoteRevampActivity;
import com.talrotia.library.market.quote.RevampUtils;
import com.talrotia.library.marketdata.watchlist.WatchlistStore;
import com.talrotia.library.mq.dashboard.DashBoardMianFM;

import app.guide.UserGuideDialog;
import app.remoteconfig.ConfigNotifier;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.DoubleSummaryStatistics;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Job 14: a quote opens from the start with the stand-in's name and price, and its Add puts the code on the watchlist; its title icons and tabs show. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuotePageJobTest {
    /** Each test's app starts out of trade mode, as a new app does (a trade test's switch stays in the static field). */
    @Before
    public void quoteOnly() {
        com.talrotia.library.android.util.AppGlobals.tradeModeEnabled = false;
    }

    @Test
    public void quoteShowsPriceAndAddsToWatchlist() throws Exception {
        MainActivity main = AppRun.start();
        QuoteRevampActivity quote = QuoteRun.open(main, "939");
        QuoteContainerFragment page = quote.mainFragment.quoteFragment;
        assertEquals("CCB", page.nameText.getText().toString());
        assertTrue(page.priceText.getText().matches("\\d+\\.\\d+"));
        assertTrue(!WatchlistStore.getWatchListHistoryHk().contains("939"));
        quote.findViewById(R.id.peek_add).performClick();
        AppRun.loop(500);
        assertTrue(WatchlistStore.getWatchListHistoryHk().contains("939"));
        // Each figure of the quote reads with its caption just before it on its line; the announcements tab says so.
        assertCaptioned(quote, R.id.boardlot, "Lot");
        assertTrue(noTradeRow(quote.findViewById(R.id.boardlot)));   // Buy/Sell only in trade mode
        assertTrue(((TransTextView) quote.findViewById(R.id.float_peek_crop)).getText().equals("Notices"));
        // The tab strip shows whole below the index bar; the title's refresh shows and its search opens the keypad by touch.
        int[] bar = new int[2], tabs = new int[2];
        quote.findViewById(R.id.indexbar_content).getLocationInWindow(bar);
        quote.findViewById(R.id.id_tab).getLocationInWindow(tabs);
        assertTrue(tabs[1] + " under the index bar", tabs[1] >= bar[1] + quote.findViewById(R.id.indexbar_content).getHeight());
        View refresh = quote.findViewById(R.id.refresh);
        assertTrue(refresh.isShown() && refresh.getWidth() > 1 && ((android.widget.ImageView) refresh).getDrawable() != null);
        // The title's change percent shows whole, at the price's text size, left of the first icon.
        TransTextView pct = quote.findViewById(R.id.changepre);
        int[] at = new int[2], icon = new int[2];
        pct.getLocationInWindow(at);
        refresh.getLocationInWindow(icon);
        assertTrue(pct.getText().endsWith("%)") && DashboardTabsJobTest.visibleWhole(pct));
        assertTrue(at[0] + pct.getWidth() + " left of " + icon[0], at[0] + pct.getWidth() <= icon[0]);
        assertEquals(((TransTextView) quote.findViewById(R.id.nominal)).getTextSize(), pct.getTextSize(), 0.01f);
        // The capital-flow trend's Daily, tapped where it shows, turns the real-time chart and its legends for the daily chart.
        View flow = DashboardJobsTest.find(quote.getSupportFragmentManager(), QuoteFragment.class).getView(), daily = flow.findViewById(R.id.btn_daily);
        assertTrue("Daily".equals(((TransTextView) daily).getText()) && flow.findViewById(R.id.legend_ly0).isShown());
        touchScrolled(quote.getWindow().getDecorView(), daily);
        assertTrue(AppRun.until(() -> !flow.findViewById(R.id.legend_ly0).isShown() && !flow.findViewById(R.id.trend_rt_view_ly).isShown()
                && flow.findViewById(R.id.trend_daily_view_ly).isShown(), 5_000));
        // Above it the AI row's title, touched where it shows, opens the stock's AI analysis.
        View aiTitle = quote.findViewById(R.id.ai_title);
        assertTrue(AppRun.until(() -> aiTitle.isShown() && JobViews.texts(aiTitle).equals("AI analysis|"), 10_000));
        closeSheet(quote);   // once expanded by the page, the sheet's peek bar covers the scroll view's top, where the title is brought
        touchScrolled(quote.getWindow().getDecorView(), aiTitle);
        assertTrue(AppRun.started(quote, i -> i.getIntExtra("key_menu_id", 0) == 201, 5_000) != null);
        ShellMenuJobsTest.touch(quote.findViewById(R.id.search));
        AppRun.loop(1000);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SearchKeypadDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    /** Bid, ask, high, low, open, close, turnover, volume and the given last figure each read after their caption on their line. */
    static void assertCaptioned(QuoteRevampActivity quote, int lastId, String lastWord) throws Exception {
        assertCaptioned((View) quote.findViewById(R.id.bid_ask_ll).getParent(), new int[]{R.id.bid, R.id.ask, R.id.high, R.id.low,
                R.id.open, R.id.close, R.id.turnover, R.id.volume, lastId}, "Bid", "Ask", "High", "Low", "Open", "Close", "Turnover", "Volume", lastWord);
    }

    /** Each figure (by id, under figures) reads after its caption, the word, on its line. */
    static void assertCaptioned(View figures, int[] ids, String... words) throws Exception {
        for (int i = 0; i < ids.length; i++) {
            View figure = figures.findViewById(ids[i]);
            String word = words[i];
            assertTrue(word + " " + JobViews.texts((View) figure.getParent()), AppRun.until(() -> captioned(figure, word), 5_000));
        }
    }

    /** Whether the figure shows with its caption, the word, right before it on the same line, both with height, the figure's
     *  text drawn 4 dp or more past the caption's (no "Bid5.803"), and a text after it on the line starts 4 dp or more past
     *  the figure's edge (no "203.220Low"). */
    static boolean captioned(View figure, String word) {
        ViewGroup row = (ViewGroup) figure.getParent();
        View caption = row.getChildAt(row.indexOfChild(figure) - 1), next = row.getChildAt(row.indexOfChild(figure) + 1);
        int[] f = new int[2], n = new int[2];
        figure.getLocationInWindow(f);
        if (next != null) next.getLocationInWindow(n);
        return caption instanceof TransTextView && word.equals(((TransTextView) caption).getText()) && figure.getWidth() > 0
                && DashboardJobsTest.besideOnALine(caption, figure) && ink(figure)[0] - ink(caption)[1] >= 4 * figure.getResources().getDisplayMetrics().density
                && (!(next instanceof TransTextView) || JobViews.texts(next).isEmpty()
                || n[0] + next.getPaddingLeft() - (f[0] + figure.getWidth() - figure.getPaddingRight()) >= 4 * figure.getResources().getDisplayMetrics().density);
    }

    /** The window x of the first and last column where the view draws its text. */
    static int[] ink(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        int[] at = new int[2], x = {Integer.MAX_VALUE, Integer.MIN_VALUE};
        v.getLocationInWindow(at);
        for (int i = 0; i < b.getWidth(); i++) for (int j = 0; j < b.getHeight(); j++) {
            if (Color.alpha(b.getPixel(i, j)) > 0) { x[0] = Math.min(x[0], at[0] + i); x[1] = Math.max(x[1], at[0] + i); }
        }
        return x;
    }

    /** A tapped dashboard rank row makes its stock the current one, and the quote that opens shows it. */
    @Test
    public void rankRowOpensItsQuote() throws Exception {
        MainActivity main = AppRun.start();
        DashboardJobsTest.hkTab(main);
        View ranks = main.findViewById(R.id.ranking_list_framelayout);   // RankingFragment, or RankFragment once the stream is up
        ((ViewPager) ranks.findViewById(R.id.ranking_list_viewpager)).setCurrentItem(2);   // by turnover: rows on any day
        RecyclerView[] list = new RecyclerView[1];
        assertTrue(AppRun.until(() -> (list[0] = (RecyclerView) SignIn.find(ranks, v -> v.getId() == R.id.rank_list && v.isShown())) != null
                && list[0].getChildCount() > 0, 15_000));
        View row = list[0].getChildAt(0);
        String code = ((TransTextView) row.findViewById(R.id.code)).getText().toString();
        row.performClick();
        QuoteContainerFragment page = QuoteRun.shown(main).mainFragment.quoteFragment;
        assertEquals(code, page.codeText.getText().toString());
    }

    /** An A share's quote opens with its A+H panel, which shows the H share's price. */
    @Test
    public void aShareQuoteShowsItsAhPanel() throws Exception {
        MainActivity main = AppRun.start();
        QuoteRevampActivity quote = QuoteRun.open(main, "SH.601939");
        assertTrue(quote.mainFragment.quoteFragment.priceText.getText().toString().matches("\\d+\\.\\d+"));
        View panel = quote.findViewById(R.id.ah_ly);
        assertTrue(AppRun.until(() -> panel.getHeight() > 0 && JobViews.texts(panel).matches("(?s).*\\d+\\.\\d{3} .*"), 10_000));
        assertTrue(DashboardJobsTest.find(quote.getSupportFragmentManager(), AhQuoteFragment.class) != null);
        assertCaptioned(quote, R.id.spread, "Spread");   // the step its price moves in (as its bid and ask), below/above
        TransTextView spread = quote.findViewById(R.id.spread);
        assertTrue(AppRun.until(() -> "0.001/0.001".equals(spread.getText().toString()), 5_000));
        View volume = quote.findViewById(R.id.volume);   // Lot | Spread as high as the rows above
        assertTrue(spread.getHeight() + " px Spread", AppRun.until(() -> spread.getHeight() >= volume.getHeight() && volume.getHeight() > 0, 5_000));
        // Under them its other figures read after their captions, beside its intraday chart's height; no Buy/Sell out of trade mode.
        View figures = (View) quote.findViewById(R.id.mkcap).getParent().getParent();
        assertCaptioned(figures, new int[]{R.id.mth_high, R.id.mth_low, R.id.w52high, R.id.w52low, R.id.mkcap, R.id.peratio, R.id.sma_10,
                R.id.sma_20, R.id.sma_50, R.id.sma_250}, "1M high", "1M low", "52W high", "52W low", "Mkt cap", "P/E", "10-day SMA",
                "20-day SMA", "50-day SMA", "250-day SMA");
        View chart = ((View) figures.getParent()).findViewById(R.id.layer_chart);
        assertTrue(chart.getHeight() + " px chart", AppRun.until(() -> chart.isShown() && chart.getHeight() > 0, 5_000) && noTradeRow(figures));
    }

    /** A stock's odd-lot entry follows the remote config while its quote shows; a closed quote leaves no config observer behind. */
    @Test
    public void closedQuoteLeavesNoConfigObserver() throws Exception {
        MainActivity main = AppRun.start();
        int before = ConfigNotifier.getInstance().countObservers();
        RevampUtils.startQuoteActivity("939");
        ActivityController<QuoteRevampActivity> quote = Robolectric.buildActivity(QuoteRevampActivity.class, QuoteRun.started(main)).setup();
        assertTrue(AppRun.until(() -> quote.get().findViewById(R.id.boc_lot_text) instanceof TransTextView lot
                && "Odd lot".equals(lot.getText().toString()), 20_000));
        assertEquals(before + 1, ConfigNotifier.getInstance().countObservers());
        quote.pause().stop().destroy();
        assertEquals(before, ConfigNotifier.getInstance().countObservers());
    }

    /** A HK stock's other figures open by a touch on the arrow bar: each reads after its caption, the short-selling line
     *  with the time of its figures (the stand-in's last bar: the morning's, or a day's after 13:00; "High short selling"
     *  on a day the stock's short selling runs high); a touch on the short-selling % row opens the company tab's short-selling page. */
    @Test
    public void hkQuoteMoreFiguresOpenByTouch() throws Exception {
        QuoteRevampActivity quote = moreFigures("939");
        int[] ids = {R.id.mthhigh, R.id.mthlow, R.id.w52high, R.id.w52low, R.id.mkt_cap, R.id.peratio, R.id.yield, R.id.dps,
                R.id.day10_sma, R.id.day20_sma, R.id.day50_sma, R.id.day250_sma, R.id.days14_rsi, R.id.fluc, R.id.shortsell_ratio};
        assertCaptioned(quote.findViewById(R.id.other_field), ids, "1M high", "1M low", "52W high", "52W low", "Mkt cap", "P/E",
                "Yield", "DPS", "10-day SMA", "20-day SMA", "50-day SMA", "250-day SMA", "14-day RSI", "Amplitude", "Short selling %");
        for (int id : ids) assertTrue(((TransTextView) quote.findViewById(id)).getText().toString().matches("[A-Z]*\\d+\\.\\d+[B%]?"));
        // The southbound holdings' info mark, touched where it shows, opens its note: its words and OK read on its ground; OK closes it.
        touchScrolled(quote.getWindow().getDecorView(), quote.findViewById(R.id.iv_unadjusted_icon));
        AppRun.loop(500);
        Dialog note = ShadowDialog.getLatestDialog();
        View ok = note.findViewById(R.id.tv_ok);
        assertEquals(quote.getString(R.string.com_talrotia_southbound_chart_unadjusted) + "|OK|", JobViews.texts(note.getWindow().getDecorView()));
        TextColourTest.assertReads(note.findViewById(R.id.tv_content));
        TextColourTest.assertReads(ok);
        ShellMenuJobsTest.touch(ok);
        assertTrue(!note.isShowing());
        TransTextView shortSell = quote.findViewById(R.id.shortsell_txt);
        assertTrue(AppRun.until(() -> shortSell.getText().toString().matches("(High short selling:|Short selling) +\\((AM|\\d\\d/\\d\\d)\\)"), 5_000));
        View ratio = quote.findViewById(R.id.ss_ratio_ll);
        assertTrue(AppRun.until(() -> ratio.isShown() && ratio.getHeight() > 1, 10_000));
        ShellMenuJobsTest.touch(ratio);
        QuoteContainerFragment page = quote.mainFragment.quoteFragment;
        assertTrue(AppRun.until(() -> page.tabFragments.get(page.tabPager.getCurrentItem()) instanceof QuoteCompanyInfoRevampFrag c
                && c.getView() != null && String.valueOf(shadowOf((WebView) c.getView().findViewById(R.id.mywebview)).getLastLoadedUrl())
                .contains("short_sell_url"), 10_000));   // the company tab, on its short-selling page
    }

    /** A warrant's other figures, opened the same way: its expiry reads as a date, after its last trading day; each figure
     *  reads after its caption (the page writes the captions of the rows a warrant and a CBBC tell apart). */
    @Test
    public void warrantQuoteShowsItsExpiry() throws Exception {
        QuoteRevampActivity quote = moreFigures("12345");
        TransTextView expiry = quote.findViewById(R.id.expriy_day), last = quote.findViewById(R.id.last_tr);
        assertTrue(JobViews.texts(expiry), AppRun.until(() -> expiry.isShown() && expiry.getHeight() > 0
                && expiry.getText().toString().matches("\\d\\d/\\d\\d/20\\d\\d"), 10_000));
        SimpleDateFormat day = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        assertTrue(day.parse(expiry.getText().toString()).after(day.parse(last.getText().toString())));
        int[] ids = {R.id.exp, R.id.wc_r6, R.id.prem, R.id.wc_r8, R.id.entitle, R.id.last_tr, R.id.expriy_day, R.id.days9_rsi};
        assertCaptioned(quote.findViewById(R.id.other_field), ids, "Strike", "Implied volatility", "Premium", "Effective gearing",
                "Ent. ratio", "Last trading day", "Expiry", "9-day RSI");
        for (int id : ids) assertTrue(((TransTextView) quote.findViewById(id)).getText().toString().matches("[+-]?\\d[\\d./]*%?"));
    }

    /** An inline warrant's quote (47001, the HSI inside its strike range), opened the same way: its range's figures read
     *  after their captions, each as the HSI's price and the strikes make it; under them its chart shows and draws the
     *  HSI's price in a box over the middle half, where the chart lays the range. */
    @Test
    public void inlineWarrantQuoteShowsItsRange() throws Exception {
        QuoteRevampActivity quote = moreFigures("47001");
        int[] ids = {R.id.exp, R.id.wc_r6, R.id.wc_l7, R.id.wc_r7, R.id.prem, R.id.wc_r8, R.id.isrange, R.id.range, R.id.outqty,
                R.id.outqty2, R.id.entitle, R.id.tr_days, R.id.last_tr, R.id.expriy_day};
        assertCaptioned(quote.findViewById(R.id.other_field), ids, "Upper strike", "Lower strike", "To lower strike", "To upper strike",
                "To strike %", "Potential return", "In/out of range", "Range", "Outstanding qty", "Outstanding", "Ent. ratio",
                "Trading days left", "Last trading day", "Expiry");
        String[] all = new String[1];   // once the HSI's price and the range's figures have come
        boolean range = AppRun.until(() -> readsItsRange(quote, ids, all), 10_000);
        assertTrue(all[0], range);
        View chart = quote.findViewById(R.id.warrant_inline_chart);
        View scroll = chart;   // the page scrolled until the chart stands at its top, whole on the screen
        while (!(scroll instanceof ScrollView)) scroll = (View) scroll.getParent();
        int[] top = new int[2], at = new int[2];
        scroll.getLocationInWindow(top);
        chart.getLocationInWindow(at);
        scroll.scrollBy(0, at[1] - top[1]);
        assertTrue(chart.getHeight() + " px chart", AppRun.until(() -> chart.isShown() && chart.getHeight() > 50, 5_000));
        int[] box = priceBox(TextColourTest.onScreen(chart));
        assertTrue(Arrays.toString(box), box != null && box[4] > 0 && box[0] + box[2] > chart.getWidth() / 2 && box[0] + box[2] < chart.getWidth() * 3 / 2);
    }

    /** The chart's price box: the block drawn in one colour other than the ground, 40 px or more wide and 12 rows or more
     *  high (a line is a row or two), as {left, top, right, bottom, pixels of its text}; null if none. */
    static int[] priceBox(Bitmap b) {
        Map<Integer, Integer> counts = new HashMap<>();
        for (int x = 0; x < b.getWidth(); x++) for (int y = 0; y < b.getHeight(); y++) counts.merge(b.getPixel(x, y), 1, Integer::sum);
        int ground = counts.entrySet().stream().max(Map.Entry.comparingByValue()).get().getKey();
        Map<String, int[]> runs = new HashMap<>();   // colour,left,right -> first row, last row, rows
        for (int y = 0; y < b.getHeight(); y++)
            for (int x = 0, end; x < b.getWidth(); x = end) {
                int c = b.getPixel(x, y);
                for (end = x + 1; end < b.getWidth() && b.getPixel(end, y) == c; end++) { }
                if (c != ground && end - x >= 40) {
                    int[] r = runs.computeIfAbsent(c + "," + x + "," + end, k -> new int[]{Integer.MAX_VALUE, 0, 0});
                    r[0] = Math.min(r[0], y); r[1] = y; r[2]++;
                }
            }
        for (Map.Entry<String, int[]> e : runs.entrySet()) {
            if (e.getValue()[2] < 12) continue;
            String[] k = e.getKey().split(",");
            int colour = Integer.parseInt(k[0]), left = Integer.parseInt(k[1]), right = Integer.parseInt(k[2]), text = 0;
            for (int x = left; x < right; x++)
                for (int y = e.getValue()[0]; y <= e.getValue()[1]; y++) if (b.getPixel(x, y) != colour) text++;
            return new int[]{left, e.getValue()[0], right, e.getValue()[1], text};
        }
        return null;
    }

    /** Whether the inline warrant's figures (ids as inlineWarrantQuoteShowsItsRange's, joined into seen[0]) read as the HSI's
     *  price (the underlying's line) and the strikes make them: the HSI between them, the way to each in points (%), to strike
     *  0, in range, the range the strikes' difference. */
    static boolean readsItsRange(QuoteRevampActivity quote, int[] ids, String[] seen) {
        String[] f = Arrays.stream(ids).mapToObj(id -> ((TransTextView) quote.findViewById(id)).getText().toString()).toArray(String[]::new);
        String hsiText = ((android.widget.TextView) quote.findViewById(R.id.underly_nominal)).getText().toString();
        seen[0] = "HSI " + hsiText + ": " + String.join("|", f);
        if (!Arrays.stream(new String[]{hsiText, f[0], f[1]}).allMatch(t -> t.matches("\\d+\\.\\d+"))) return false;
        double hi = Double.parseDouble(f[0]), lo = Double.parseDouble(f[1]), hsi = Double.parseDouble(hsiText);
        return lo < hsi && hsi < hi && near(f[2], hsi - lo, (hsi - lo) / hsi * 100) && near(f[3], hi - hsi, (hi - hsi) / hsi * 100)
                && seen[0].matches(".*: ([^|]*\\|){4}0\\|\\d+\\.\\d\\d%\\|In range\\|" + String.format(Locale.US, "%.3f", hi - lo) + "\\|.*");
    }

    /** Whether the figure reads "points(percent%)", each within a cent of the given. */
    static boolean near(String figure, double points, double percent) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d+(?:\\.\\d+)?)\\((\\d+\\.\\d\\d)%\\)").matcher(figure);
        return m.matches() && Math.abs(Double.parseDouble(m.group(1)) - points) <= 0.011 && Math.abs(Double.parseDouble(m.group(2)) - percent) <= 0.011;
    }

    /** An ETF's other figures (2800), opened the same way, read after their captions. */
    @Test
    public void etfQuoteMoreFiguresReadAfterTheirCaptions() throws Exception {
        QuoteRevampActivity quote = moreFigures("2800");
        int[] ids = {R.id.nav, R.id.prem, R.id.dps_yield, R.id.days14_rsi, R.id.shortsell_ratio};
        assertCaptioned(quote.findViewById(R.id.other_field), ids, "NAV", "ETF premium", "DPS (year)", "14-day RSI", "Short selling %");
        for (int id : ids) assertTrue(((TransTextView) quote.findViewById(id)).getText().toString().matches("(HKD )?[+-]?\\d[\\d.]*%?"));
    }

    /** The code's quote, past the loading cover and the sheet, with its other figures unfolded by a touch on the arrow bar. */
    static QuoteRevampActivity moreFigures(String code) throws Exception {
        return moreFigures(QuoteRun.open(AppRun.start(), code));
    }

    static QuoteRevampActivity moreFigures(QuoteRevampActivity quote) throws Exception {
        AppRun.until(() -> SignIn.find(quote.getWindow().getDecorView(), v -> v instanceof ProgressBar && v.isShown()) == null, 10_000);
        closeSheet(quote);   // the loading cover and the sheet gone, the arrow bar shows where a finger reaches it
        View bar = quote.findViewById(R.id.expand_ll);
        android.graphics.Rect seen = new android.graphics.Rect();   // scrolled into sight once the page's loads stop moving it
        assertTrue(AppRun.until(() -> bar.requestRectangleOnScreen(new android.graphics.Rect(0, 0, bar.getWidth(), bar.getHeight()), true)
                | bar.getGlobalVisibleRect(seen) && seen.height() == bar.getHeight() && bar.getHeight() > 1, 10_000));
        ShellMenuJobsTest.touch(bar);
        return quote;
    }

    /** The quote tab (the pager's page that holds the view) shows no Buy/Sell row (out of trade mode a tap on it does nothing). */
    static boolean noTradeRow(View inPage) {
        while (!(inPage.getParent() instanceof ViewPager)) inPage = (View) inPage.getParent();
        return !inPage.findViewById(R.id.boc_external).isShown();
    }

    /** A US stock's quote turns to its third tab (Company) when it is tapped; the tab change asks its ads by the US industry. */
    @Test
    public void usQuoteTurnsToItsCompanyTab() throws Exception {
        MainActivity main = AppRun.start();
        QuoteRevampActivity quote = QuoteRun.open(main, "US.AAPL");
        QuoteContainerFragment page = quote.mainFragment.quoteFragment;
        assertCaptioned(quote, R.id.volume, "Volume");
        // The month's and 52 weeks' highs, currency and exchange read after their captions; a touch on the arrow bar
        // unfolds the stock's other figures, each after its caption.
        assertCaptioned(page.getView(), new int[]{R.id.mth_high, R.id.w52high, R.id.currency, R.id.exchange}, "1M high", "52W high", "Currency", "Exchange");
        // Its related ETFs list SPDR's fund, each row's name, assets and held date side by side.
        View[] etf = new View[1];
        assertTrue(AppRun.until(() -> (etf[0] = Rows.rowWith(page.getView(), R.id.item_code, "SPY")) != null, 10_000));
        Rows.sideBySide((View) etf[0].getParent(), etf[0], R.id.item_name, R.id.item_assets, R.id.item_held_date);
        closeSheet(quote);
        // Out of US hours (the remark's status, by the stand-in's clock) the pre/post panel reads its session's figures,
        // its price less its change the quote's price; in US hours its row, the info mark with it, is gone.
        View prePost = quote.findViewById(R.id.pre_post_layout);
        java.util.function.IntFunction<String> read = id -> JobViews.texts(quote.findViewById(id)).replace("|", "");
        assertTrue(AppRun.until(() -> read.apply(R.id.remark).contains("US time") && !read.apply(R.id.remark).contains("unknown"), 10_000));
        if (read.apply(R.id.remark).endsWith("(Open)")) assertTrue(!prePost.isShown() && !quote.findViewById(R.id.p_mark_info).isShown());
        else {
            int[] figures = {R.id.p_nominal, R.id.p_change, R.id.p_changepre, R.id.p_high, R.id.p_low, R.id.p_turnover, R.id.p_volume};
            assertTrue(AppRun.until(() -> Arrays.stream(figures).allMatch(id -> quote.findViewById(id).isShown() && !read.apply(id).isEmpty()), 10_000));
            assertTrue(read.apply(R.id.p_status_text).matches("After hours|Pre-market"));
            String session = read.apply(R.id.remark).replaceAll("(?s).*\\((.*)\\)$", "$1");   // a session the remark names is the panel's
            assertTrue(!session.matches("After hours|Pre-market") || session.equals(read.apply(R.id.p_status_text)));
            assertEquals(Double.parseDouble(JobViews.texts(((View) prePost.getParent()).findViewById(R.id.nominal)).replace("|", "")),
                    Double.parseDouble(read.apply(R.id.p_nominal)) - Double.parseDouble(read.apply(R.id.p_change)), 0.0005);
        }
        ShellMenuJobsTest.touch(quote.findViewById(R.id.expand_ll));
        assertCaptioned(quote.findViewById(R.id.other_field), new int[]{R.id.mth_low, R.id.w52low, R.id.mkcap, R.id.peratio, R.id.sma_10,
                R.id.sma_20, R.id.sma_50, R.id.yield, R.id.eps, R.id.eps_est, R.id.cash_flow, R.id.total_rev, R.id.operating_rev, R.id.book_vlaue},
                "1M low", "52W low", "Mkt cap", "P/E", "10-day SMA", "20-day SMA", "50-day SMA", "Yield", "EPS", "EPS (est.)",
                "Cash flow", "Total revenue", "Operating revenue", "Book value");
        assertEquals("6.40", ((TransTextView) quote.findViewById(R.id.eps)).getText());   // the stand-in's EPS of Apple
        for (int id : new int[]{R.id.eps_est, R.id.cash_flow, R.id.operating_rev, R.id.book_vlaue, R.id.total_rev})
            assertTrue(((TransTextView) quote.findViewById(id)).getText().toString().matches("\\d+\\.\\d\\d" + (id == R.id.total_rev ? "B" : "")));
        assertTrue(noTradeRow(quote.findViewById(R.id.eps)));
        ((ViewGroup) ((ViewGroup) page.getView().findViewById(R.id.id_tab)).getChildAt(0)).getChildAt(2).performClick();
        Fragment company = ((FragmentStatePagerAdapter) page.tabPager.getAdapter()).getItem(2);
        assertTrue(AppRun.until(() -> page.tabPager.getCurrentItem() == 2 && company.getView() != null
                && company.getView().isShown() && company.getView().getHeight() > 0, 10_000));
    }

    /** A US stock's Shareholders and Financials tabs show their four sub-tabs side by side in one row above the page;
     *  a sub-tab touched by its word loads its page; the four words at like sizes, the unchosen ones readable. */
    @Test
    public void usShareholdersAndFinancialsSubTabsLoadTheirPages() throws Exception {
        QuoteRevampActivity quote = QuoteRun.open(AppRun.start(), "US.AAPL");
        closeSheet(quote);
        subTabLoadsItsPage(quote, 4, R.id.title, "Funds", "ownership_fund_url", R.id.overview, R.id.insitution, R.id.fund, R.id.insider);
        subTabLoadsItsPage(quote, 3, R.id.financial_title, "Income", "financial_income_statem_url",
                R.id.financial_overview, R.id.financial_is, R.id.financial_pos, R.id.financial_cf);
    }

    private static void subTabLoadsItsPage(QuoteRevampActivity quote, int tab, int row, String word, String url, int... tabs) throws Exception {
        QuoteContainerFragment page = quote.mainFragment.quoteFragment;
        ((ViewGroup) ((ViewGroup) page.getView().findViewById(R.id.id_tab)).getChildAt(0)).getChildAt(tab).performClick();
        View view = ((FragmentStatePagerAdapter) page.tabPager.getAdapter()).getItem(tab).getView();
        assertTrue(AppRun.untilDrawn(quote.getWindow().getDecorView(), () -> page.tabPager.getScrollX() == view.getLeft()
                && view.findViewById(row).isShown() && view.findViewById(row).getHeight() > 0, 10_000));   // the pager settled on the tab
        Rows.sideBySide(view, view.findViewById(row), tabs);
        DoubleSummaryStatistics sizes = Arrays.stream(tabs).mapToDouble(id -> ((TransTextView) view.findViewById(id)).getTextSize()).summaryStatistics();
        assertTrue(sizes.toString(), sizes.getMin() > .75 * sizes.getMax());   // each word fits at about the others' size
        WebView web = view.findViewById(R.id.mywebview);
        ShellMenuJobsTest.touch(SignIn.find(view, v -> v instanceof TransTextView && v.isShown() && word.equals(((TransTextView) v).getText())));
        assertTrue(AppRun.until(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains(url), 5_000));
        TextColourTest.assertReads(view.findViewById(tabs[0]));   // an unchosen word
    }

    /** A US ETF's type icon shows with height beside the access icon, in the row that holds the event icons; a touch on it
     *  drops its events' list: each event's icon, then its name. */
    @Test
    public void usQuoteTypeIconListsItsEvents() throws Exception {
        View list = typeIconListsItsEvents("US.SPY", R.id.etf_iv, "ETF");
        Rows.sideBySide(list, Rows.rowWith(list, R.id.name, "US delayed"), R.id.icon, R.id.name);
    }

    /** The same on the HK page (QuoteFragment, its own layout and listener): an A+H stock's icon lists the A+H row. */
    @Test
    public void hkAhQuoteTypeIconListsItsEvents() throws Exception {
        typeIconListsItsEvents("939", R.id.ah_iv, "A\\+H shares");
    }

    private static View typeIconListsItsEvents(String code, int iconId, String row) throws Exception {
        QuoteRevampActivity quote = QuoteRun.open(AppRun.start(), code);
        closeSheet(quote);
        View icon = quote.findViewById(iconId);
        assertTrue(AppRun.until(() -> DashboardJobsTest.besideOnALine(quote.findViewById(R.id.access_iv), icon), 5_000));
        assertTrue(quote.findViewById(R.id.event_ly).getHeight() >= icon.getHeight());
        touch(quote.getWindow().getDecorView(), icon);
        AppRun.loop(500);
        View list = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
        assertTrue(AppRun.until(() -> Rows.rowWith(list, R.id.name, row) != null, 5_000));
        return list;
    }

    /** A HK stock's industry tab: past the first visit's guides and sheet, a tap on its up/down bar opens the popup, where
     *  the up and down shares of the bar's counts read under their captions, under their bars. */
    @Test
    public void industryBarOpensItsUpDownPopup() throws Exception {
        MainActivity main = AppRun.start();
        for (int close : new int[]{R.id.close, R.id.tv_later}) {   // the dashboard's first-use guides (33, then 26), where they show
            Dialog[] guide = new Dialog[1];
            if (!AppRun.until(() -> (guide[0] = ShadowDialog.getLatestDialog()) instanceof UserGuideDialog && guide[0].isShowing()
                    && guide[0].findViewById(close) != null && guide[0].findViewById(close).getHeight() > 0, 5_000)) break;
            touch(guide[0].getWindow().getDecorView(), guide[0].findViewById(close));
            assertTrue(AppRun.until(() -> !guide[0].isShowing(), 3_000));
        }
        QuoteRevampActivity quote = QuoteRun.open(main, "939");
        closeSheet(quote);
        quote.mainFragment.quoteFragment.tabPager.setCurrentItem(3, false);   // Industry (a tab's click scrolls smoothly, never settling here)
        QuoteADUIBar bar = quote.findViewById(R.id.bar_ll);
        assertTrue(AppRun.until(() -> bar.isShown() && bar.getHeight() > 0 && !JobViews.texts(bar).isEmpty(), 10_000));
        long[] n = new long[4];   // up, unchanged, down, untraded
        AppRun.untilDrawn(quote.getWindow().getDecorView(), () -> false, 1500);   // the page settled, as a finger finds it
        for (int i = 0; i < 4; i++) n[i] = Long.parseLong(((TransTextView) bar.getChildAt(i)).getText().toString());
        touch(quote.getWindow().getDecorView(), bar);
        AppRun.loop(1000);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof QuoteIndustryPopup && popup.isShowing());
        int[][] ids = {{R.id.up_per, R.id.up_bar, R.id.up_p, 0}, {R.id.down_per, R.id.down_bar, R.id.down_p, 2}};
        for (int[] col : ids) {
            View share = popup.findViewById(col[2]), caption = popup.findViewById(col[1]), shareBar = popup.findViewById(col[0]);
            assertEquals(String.format(Locale.US, "%.1f%%", n[col[3]] * 100.0 / (n[0] + n[1] + n[2] + n[3])), ((TransTextView) share).getText());
            assertTrue(DashboardJobsTest.captionOver(caption, share, col[3] == 0 ? "Up" : "Down"));
            assertTrue(n[col[3]] == 0 || shareBar.getHeight() > 0 && shareBar.getBottom() <= caption.getTop());
        }
    }

    /** In trade mode (which the dashboard's history page turns on) the quote's buy button opens the trade choice. */
    @Test
    public void buyButtonOpensTheTradeChoice() throws Exception {
        MainActivity main = AppRun.start();
        DashboardJobsTest.find(main.getSupportFragmentManager(), DashBoardMianFM.class).switchMode(DashBoardMianFM.MODE_HISTORY);
        QuoteRevampActivity quote = QuoteRun.open(main, "939");
        View buy = quote.findViewById(R.id.boc_external).findViewById(R.id.bid_ll);
        assertTrue(buy.isShown() && buy.getHeight() > 0);
        buy.performClick();
        AppRun.loop(500);
        Dialog choice = ShadowDialog.getLatestDialog();
        assertTrue(choice instanceof LoginPopup && choice.isShowing());
    }

    /** In trade mode an A share's and a US stock's quotes show Buy and Sell, and a touch on them opens the trade choice. */
    @Test
    public void aShareQuoteSellIsTouchedWhereItShows() throws Exception {
        touchTradeButton("SH.601939", R.id.ask_ll);
    }

    @Test
    public void usQuoteBuyIsTouchedWhereItShows() throws Exception {
        touchTradeButton("US.AAPL", R.id.bid_ll);
    }

    private static void touchTradeButton(String code, int button) throws Exception {
        MainActivity main = AppRun.start();
        DashboardJobsTest.find(main.getSupportFragmentManager(), DashBoardMianFM.class).switchMode(DashBoardMianFM.MODE_HISTORY);
        QuoteRevampActivity quote = QuoteRun.open(main, code);
        View root = quote.getWindow().getDecorView();
        AppRun.until(() -> SignIn.find(root, v -> v instanceof ProgressBar && v.isShown()) == null, 10_000);   // the loading cover is gone
        closeSheet(quote);
        touch(root, SignIn.find(root, v -> v.getId() == R.id.boc_external && v.isShown()).findViewById(button));
        AppRun.loop(500);
        Dialog choice = ShadowDialog.getLatestDialog();
        assertTrue(choice instanceof LoginPopup && choice.isShowing());
    }

    /** On a first visit the bottom sheet opens over the page by itself; the user closes it with the arrow on its bar. */
    static void closeSheet(QuoteRevampActivity quote) throws Exception {
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(quote.findViewById(R.id.behavior_contain));
        if (AppRun.until(() -> sheet.getState() == BottomSheetBehavior.STATE_EXPANDED, 10_000)) {   // 800 ms after its tabs are set up, later on a loaded machine
            touch(quote.getWindow().getDecorView(), quote.findViewById(R.id.float_peek_top_arrow));
            assertTrue(AppRun.until(() -> sheet.getState() == BottomSheetBehavior.STATE_COLLAPSED, 3_000));
        }
    }

    /** The page's scroll view scrolled until the view stands at its top, then a finger's tap on it. */
    static void touchScrolled(View root, View target) {
        View scroll = target;
        while (!(scroll instanceof ScrollView)) scroll = (View) scroll.getParent();
        int[] top = new int[2], at = new int[2];
        scroll.getLocationInWindow(top);
        target.getLocationInWindow(at);
        scroll.scrollBy(0, at[1] - top[1]);
        touch(root, target);
    }

    /** A finger's tap at the middle of the view, where it shows in the window. */
    static void touch(View root, View target) {
        int[] at = new int[2];
        target.getLocationInWindow(at);
        float x = at[0] + target.getWidth() / 2f, y = at[1] + target.getHeight() / 2f;
        assertTrue(target.getHeight() > 0 && x < root.getWidth() && y < root.getHeight());
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
