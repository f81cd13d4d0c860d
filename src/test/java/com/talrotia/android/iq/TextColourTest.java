package com.talrotia.android.iq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.components.FlowLayoutLabelView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.market.quote.IndustryQuoteFragment;
import com.talrotia.library.market.quote.QuoteRevampActivity;
import com.talrotia.library.marketdata.watchlist.HkPortfolioFragment;
import com.talrotia.library.marketdata.watchlist.UsPortfolioWatchlistFragment;
import com.talrotia.library.marketdata.watchlist.WatchlistFlowLayout;
import com.talrotia.library.marketdata.watchlist.WatchlistStore;
import com.talrotia.library.mq.broker.BrokerStockFragment2;
import com.talrotia.library.mq.watchlist.ConnectFragment;

import app.syrimex.SyriMexHelper;
import app.syrimex.UsConstituentFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The forex quotes' rates (97/2) read on their ground, in the light theme and after the user picks the dark one; so do unchosen tags; job 14: so does a quote page's news date in the dark one; an unchanged quote's title, related headlines and watchlist tiles; the index bar's figures; a quote's Industry tab in the dark one, and US figures out of US hours; an inline warrant's price on its chart. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextColourTest {

    @Test
    public void ratesReadOnTheLightPage() throws Exception {
        assertRateReads(AppRun.start());
    }

    @Test
    public void ratesReadOnTheDarkPageOnceTheUserPicksIt() throws Exception {
        MainActivity a = AppRun.start();
        dark(a);
        assertRateReads(a);
    }

    /** An unchosen period tag of brokers by stock (50/0) reads on its ground, in both themes. */
    @Test
    public void unchosenTagsReadOnTheLightPage() throws Exception {
        assertUnchosenTagReads(AppRun.start());
    }

    @Test
    public void unchosenTagsReadOnTheDarkPage() throws Exception {
        MainActivity a = AppRun.start();
        dark(a);
        assertUnchosenTagReads(a);
    }

    /** Job 14: a quote page opened after the user picks the dark theme takes it: its news dates and tabs read on its ground; job 17: so does its Industry tab's list. */
    @Test
    public void quotePageTakesTheDarkTheme() throws Exception {
        MainActivity a = AppRun.start();
        dark(a);
        QuoteRevampActivity quote = QuoteRun.open(a, "5");
        View root = quote.getWindow().getDecorView();
        java.util.function.Supplier<View> date = () -> SignIn.find(root, v -> v.getId() == R.id.header && v instanceof TransTextView
                && v.isShown() && v.getWidth() > 0 && ((TransTextView) v).getText().matches("\\d{4}-\\d\\d-\\d\\d"));
        assertTrue("a news date shows", AppRun.until(() -> date.get() != null, 10_000));
        assertReads(date.get());
        assertReads(quote.findViewById(R.id.float_peek_news));   // its News tab, coloured from the application's context
        // Job 17: its Industry tab's list panel (the theme's com_talrotia_white) is dark: the header and a row's code and name read on it
        QuotePageJobTest.closeSheet(quote);
        quote.mainFragment.quoteFragment.tabPager.setCurrentItem(3, false);   // Industry
        View industry = DashboardJobsTest.find(quote.getSupportFragmentManager(), IndustryQuoteFragment.class).getView(), row[] = new View[1];
        assertTrue(AppRun.until(() -> (row[0] = Rows.rowWith(industry.findViewById(R.id.list), R.id.nominal, "\\d+\\.\\d+")) != null, 15_000));
        AppRun.loop(500);
        for (View text : new View[]{industry.findViewById(R.id.code), industry.findViewById(R.id.name), row[0].findViewById(R.id.code), row[0].findViewById(R.id.name)})
            assertReads(text);   // the header's first (above the list) and the row's
    }

    /** Job 14: a quote with no change (823, 0.00) has its title's price and change in white (the code's unchanged colour): they read on the title's ground, as its name does. */
    @Test
    public void unchangedQuoteTitleReads() throws Exception {
        View title = QuoteRun.open(AppRun.start(), "823").findViewById(R.id.title_layout);
        TransTextView price = title.findViewById(R.id.nominal);
        assertTrue("an unchanged price in white", AppRun.until(() -> price.getTextColor() == 0xFFFFFFFF, 10_000));
        AppRun.loop(300);
        for (int id : new int[]{R.id.nominal, R.id.change, R.id.name}) assertReads(title.findViewById(id));
    }

    /** Jobs 14, 40, 23, 11, 39: on the light theme a signed-in user's (QUOTE) index bar figures read on its ground, page by
     *  page as it turns: the moving indices' rise and fall colours and the unchanged HSCEI's white (0.00, the code's). */
    @Test
    public void indexBarFiguresReadOnTheLightTheme() throws Exception {
        View bar = QuoteRun.open(SignIn.login(AppRun.start(), SignIn.grant("QUOTE")), "5").findViewById(R.id.indexbar_content);
        int read = 0;
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; AppRun.loop(500))   // pages turn every 2 s
            for (int id : new int[]{R.id.change, R.id.index_cei_change, R.id.index_qizhi_change, R.id.index_hqi_change, R.id.sh_change}) {
                TransTextView figure = bar.findViewById(id);
                if (figure.isShown() && figure.getWidth() > 0 && figure.getText().length() > 0) {
                    assertReads(figure);
                    read++;
                }
            }
        assertTrue("figures read: " + read, read > 0);
    }

    /** Job 25: an article's "More related news" (the feed's other headlines, with their dates) read on the dark page. */
    @Test
    public void relatedNewsReadOnTheDarkPage() throws Exception {
        MainActivity a = AppRun.start();
        dark(a);
        ModuleManager.changeMainMenuByChild(70, 0);
        View main = a.findViewById(R.id.main_content);
        assertTrue(AppRun.until(() -> Rows.rowWith(main, R.id.header, "HSBC announces buyback") != null, 15_000));
        ShellMenuJobsTest.touch(Rows.rowWith(main, R.id.header, "HSBC announces buyback"));   // an article of the feed
        java.util.function.Supplier<View> row = () -> SignIn.find(main, v -> v.getParent() instanceof View
                && ((View) v.getParent()).getId() == R.id.related_news_ly && JobViews.texts(v).matches(".+\\|\\d{4}-\\d\\d-\\d\\d .*"));
        assertTrue("a related headline shows", AppRun.until(() -> row.get() != null, 15_000));
        AppRun.loop(2000);   // the article above it laid out
        View first = row.get(), scroll = first;
        while (!(scroll instanceof android.widget.ScrollView)) scroll = (View) scroll.getParent();
        int[] top = new int[2], at = new int[2];
        scroll.getLocationInWindow(top);
        first.getLocationInWindow(at);
        scroll.scrollBy(0, at[1] - top[1]);   // scrolled up to the page's top
        AppRun.loop(300);
        assertReads(((ViewGroup) first).getChildAt(0));   // its headline
        assertReads(((ViewGroup) first).getChildAt(1));   // its date
    }

    /** Job 11: a watchlist tile's price reads on the tile's rise or fall ground in the dark theme. */
    @Test
    public void watchlistTilePriceReadsOnTheDarkPage() throws Exception {
        MainActivity a = AppRun.start();
        dark(a);
        assertTileReads(a);
    }

    /** Job 11: on the light theme too, on the rise tile and the fall tile: Tencent's move takes one of them, and the
     *  other once the user picks the other up/down colours (red up or green up), whichever way it moved today. */
    @Test
    public void watchlistTilePricesReadOnTheLightPage() throws Exception {
        MainActivity a = AppRun.start();
        int upDown = SettingHelper.upDownColor;
        try {
            assertTileReads(a);
            ModuleManager.changeMainMenu(ModuleManager.SETTING);
            AppRun.until(() -> a.findViewById(R.id.setting_updown_color_layout) != null, 5_000);
            a.findViewById(R.id.setting_updown_color_layout).performClick();
            AppRun.loop(800);
            a.findViewById(upDown == 0 ? R.id.red_down_layout : R.id.red_up_layout).performClick();
            assertTileReads(a);
        } finally {
            SettingHelper.upDownColor = upDown;
        }
    }

    /** Jobs 41 and 11 out of US hours (the US status C, sent as the app's status reply sends it, at any hour): a Hot US
     *  stock's Change % (93/0) and a US watchlist row's post-market Change % and price in the list view take the theme's neutral US colour; they read on their rows,
     *  in the light theme and the dark one. */
    @Test
    public void usFiguresReadOutOfUsHoursInBothThemes() throws Exception {
        MainActivity a = AppRun.start();
        int usMode = WatchlistStore.usViewMode, market = WatchlistStore.marketType;   // the list view and tag it leaves
        String status = SyriMexHelper.tradeStatus;
        boolean autoRefresh = SyriMexHelper.autoRefreshEnabled;
        WatchlistStore.addWatchList("US.AAPL");
        WatchlistStore.usViewMode = 1;   // the US watchlist's list view
        SyriMexHelper.autoRefreshEnabled = false;   // as WatchlistJobTest: in the US session it would hold the watchlist to the US, so the tap below changes nothing
        try {
            for (boolean night : new boolean[]{false, true}) {
                if (night) dark(a);
                ModuleManager.changeMainMenuByChild(ModuleManager.US_MARKET, 0);
                assertTrue(AppRun.until(() -> JobViews.fragment(a, UsConstituentFragment.class) != null
                        && JobViews.texts(JobViews.fragment(a, UsConstituentFragment.class).getView()).contains("AAPL"), 30_000));
                UsConstituentFragment hot = JobViews.fragment(a, UsConstituentFragment.class);
                closed(hot);
                java.util.function.Supplier<View> post = () -> Rows.rowWith(hot.getView(), R.id.pre_post_market, "Post-market");
                assertTrue(AppRun.until(() -> post.get() != null && JobViews.texts(post.get().findViewById(R.id.change_per)).matches("[+-]?\\d+\\.\\d\\d%\\|"), 10_000));
                assertReads(post.get().findViewById(R.id.change_per));

                ModuleManager.changeMainMenuByChild(ModuleManager.WATCHLIST, 1);
                AppRun.loop(2000);
                ((ViewGroup) JobViews.fragment(a, ConnectFragment.class).tabStrip.getChildAt(0)).getChildAt(1).performClick();
                AppRun.loop(1000);
                ((View) ((WatchlistFlowLayout) a.findViewById(R.id.taglayout)).tagViews.get(2)).performClick();   // the US watchlist
                assertTrue(AppRun.until(() -> JobViews.fragment(a, UsPortfolioWatchlistFragment.class) != null
                        && JobViews.texts(JobViews.fragment(a, UsPortfolioWatchlistFragment.class).getView()).contains("AAPL"), 30_000));
                UsPortfolioWatchlistFragment us = JobViews.fragment(a, UsPortfolioWatchlistFragment.class);
                closed(us);
                assertTrue(AppRun.until(() -> Rows.rowWith(us.getView(), R.id.tv_pm_flag, "Post-market") != null
                        && JobViews.texts(Rows.rowWith(us.getView(), R.id.code, "AAPL").findViewById(R.id.change_per)).matches("[+-]?\\d+\\.\\d\\d%\\|"), 10_000));
                AppRun.loop(300);
                View row = Rows.rowWith(us.getView(), R.id.code, "AAPL");
                assertReads(row.findViewById(R.id.change_per));
                assertReads(row.findViewById(R.id.high_low));
            }
        } finally {
            WatchlistStore.usViewMode = usMode;
            WatchlistStore.marketType = market;
            SyriMexHelper.tradeStatus = status;
            SyriMexHelper.autoRefreshEnabled = autoRefresh;
        }
    }

    /** Job 14: an inline warrant's chart on its quote tab writes the underlying's price in white on a box
     *  coloured by where the HSI lies: inside 47001's range, 3 % below 47002's, 10 % above 47003's. On the light page the
     *  three boxes differ and the price reads on each; so it does on the dark theme's far colour (a theme attr; the other
     *  two are theme-less), which differs from the other two. */
    @Test
    public void inlineWarrantPriceReadsOnItsBoxes() throws Exception {
        MainActivity a = AppRun.start();
        List<Integer> boxes = new ArrayList<>();
        for (String code : new String[]{"47001", "47002", "47003"}) {
            QuoteRevampActivity quote = QuoteRun.open(a, code);
            QuotePageJobTest.closeSheet(quote);
            View chart = quote.findViewById(R.id.warrant_inline_chart);
            int[] box = new int[1];
            assertTrue(code + "'s price box shows", AppRun.until(() -> chart.isShown() && chart.getHeight() > 0
                    && chart.requestRectangleOnScreen(new Rect(0, 0, chart.getWidth(), chart.getHeight()), true) | (box[0] = box(chart)) != 0, 15_000));
            boxes.add(box[0]);
        }
        boxes.add(new ContextThemeWrapper(a, R.style.Theme_Dark).obtainStyledAttributes(new int[]{R.attr.com_talrotia_warrant_inline_strike_out_range}).getColor(0, 0));
        for (int box : boxes)
            assertTrue(Integer.toHexString(box) + ": white on it " + ColorUtils.calculateContrast(0xFFFFFFFF, box), ColorUtils.calculateContrast(0xFFFFFFFF, box) >= 4.5);
        String seen = "in, near, far (light), far (dark): " + boxes.stream().map(Integer::toHexString).toList();
        assertEquals(seen, 3, new HashSet<>(boxes.subList(0, 3)).size());
        assertEquals(seen, 3, new HashSet<>(Arrays.asList(boxes.get(0), boxes.get(1), boxes.get(3))).size());
    }

    /** An inline warrant chart's price box colour (QuotePageJobTest.priceBox), or 0 while none shows. */
    private static int box(View chart) {
        Bitmap shot = onScreen(chart);
        int[] box = QuotePageJobTest.priceBox(shot);
        return box == null ? 0 : shot.getPixel(box[0], box[1]);
    }

    /** The page, settled (its opening's status replies in), takes the US status C as from a status reply (message 11113). */
    private static void closed(com.talrotia.library.external.RefreshContentFragment page) throws Exception {
        AppRun.loop(2000);
        SyriMexHelper.tradeStatus = "C";
        page.mHandler.sendEmptyMessage(11113);
    }

    /** Tencent's price on its tile of the HK watchlist (the list's first mode) against the tile. */
    private static void assertTileReads(MainActivity a) throws Exception {
        SyriMexHelper.realtimeEnabled = SyriMexHelper.autoRefreshEnabled = false;   // as WatchlistJobTest: the HK list at any hour
        try {
            WatchlistStore.addWatchList("700");
            ModuleManager.changeMainMenuByChild(ModuleManager.WATCHLIST, 1);
            AppRun.loop(2000);
            ((ViewGroup) JobViews.fragment(a, ConnectFragment.class).tabStrip.getChildAt(0)).getChildAt(1).performClick();
            HkPortfolioFragment hk = JobViews.fragment(a, HkPortfolioFragment.class);
            assertTrue(AppRun.until(() -> JobViews.texts(hk.getView()).matches("(?s).*TENCENT\\|\\d+\\.\\d{3}\\|.*"), 30_000));
            AppRun.loop(300);
            assertReads(Rows.rowWith(hk.getView().findViewById(R.id.recycler_view), R.id.name, "TENCENT").findViewById(R.id.nominal));
        } finally {
            SyriMexHelper.realtimeEnabled = SyriMexHelper.autoRefreshEnabled = true;
        }
    }

    /** The user picks the dark theme in the settings. */
    static void dark(MainActivity a) throws Exception {
        ModuleManager.changeMainMenu(ModuleManager.SETTING);
        AppRun.until(() -> a.findViewById(R.id.setting_theme_color_layout) != null, 5_000);
        a.findViewById(R.id.setting_theme_color_layout).performClick();
        AppRun.loop(800);
        a.findViewById(R.id.setting_bg3_layout).performClick();
        AppRun.loop(1000);
        assertEquals(SettingHelper.DARK, SettingHelper.bgColor);
    }

    private static void assertUnchosenTagReads(MainActivity a) throws Exception {
        ModuleManager.changeMainMenuByChild(50, 0);
        assertTrue(AppRun.until(() -> unchosenTag(a) != null, 15_000));
        AppRun.loop(500);
        // found again: each data update rebuilds the tags, and a tag found before may no longer be in the window
        assertReads(unchosenTag(a));
    }

    private static View unchosenTag(MainActivity a) {
        BrokerStockFragment2 page = JobViews.fragment(a, BrokerStockFragment2.class);
        return page == null || page.getView() == null ? null : SignIn.find(page.getView().findViewById(R.id.taglayout),
                v -> v instanceof FlowLayoutLabelView && !((FlowLayoutLabelView) v).checked && v.isShown() && v.getWidth() > 0);
    }

    /** A rate's text colour against the colour most of its box is drawn in (its ground). */
    private static void assertRateReads(MainActivity a) throws Exception {
        ModuleManager.changeMainMenuByChild(97, 2);
        View page = a.findViewById(R.id.main_content);
        AppRun.until(() -> rate(page) != null, 10_000);
        AppRun.loop(500);
        TransTextView rate = rate(page);
        assertNotNull("a rate shows", rate);
        assertReads(rate);
    }

    /** A text's colour against the colour most of its box is drawn in: a contrast of 4.5 or more. */
    static void assertReads(View rate) {
        int ground = ground(rate);
        int colour = rate instanceof TextView ? ((TextView) rate).getCurrentTextColor() : ((TransTextView) rate).getTextColor();
        double contrast = ColorUtils.calculateContrast(ColorUtils.compositeColors(colour, ground | 0xFF000000), ground | 0xFF000000);
        assertTrue(JobViews.texts(rate) + " in " + Integer.toHexString(colour) + " on " + Integer.toHexString(ground)
                + ": contrast " + contrast, contrast >= 4.5);
    }

    /** The colour most of the view's box on the screen is drawn in (its ground). */
    static int ground(View v) {
        Bitmap box = onScreen(v);
        Map<Integer, Integer> counts = new HashMap<>();
        for (int x = 0; x < box.getWidth(); x++)
            for (int y = 0; y < box.getHeight(); y++)
                counts.merge(box.getPixel(x, y), 1, Integer::sum);
        return counts.entrySet().stream().max(Map.Entry.comparingByValue()).get().getKey();
    }

    /** The view's box as the screen shows it (its part on the screen). */
    static Bitmap onScreen(View v) {
        View decor = v.getRootView();
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(shot);
        android.view.WindowManager.LayoutParams w = (android.view.WindowManager.LayoutParams) decor.getLayoutParams();
        if ((w.flags & android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {   // a dialog over the dimmed page
            com.talrotia.library.android.util.AppJumpUtil.currentActivity.getWindow().getDecorView().draw(c);
            c.drawColor((int) (w.dimAmount * 255) << 24);
        }
        decor.draw(c);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        int left = Math.max(at[0], 0), top = Math.max(at[1], 0);
        return Bitmap.createBitmap(shot, left, top, Math.min(at[0] + v.getWidth(), shot.getWidth()) - left,
                Math.min(at[1] + v.getHeight(), shot.getHeight()) - top);
    }

    private static TransTextView rate(View v) {
        if (v instanceof TransTextView && v.isShown() && v.getWidth() > 0
                && ((TransTextView) v).getText().matches("\\d+\\.\\d{4}")) return (TransTextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TransTextView r = rate(((ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        return null;
    }
}
