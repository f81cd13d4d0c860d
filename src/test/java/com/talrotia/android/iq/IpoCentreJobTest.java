package com.talrotia.android.iq;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.mq.calendar.IpoCalendarFragment;
import com.talrotia.library.mq.calendar.IpoCornerstoneFragment;
import com.talrotia.library.mq.calendar.IpoGreyMarketAdapter;
import com.talrotia.library.mq.calendar.IpoGreyMarketFragment;
import com.talrotia.library.mq.calendar.IpoNewsFragment;
import com.talrotia.library.mq.calendar.IpoUnderwriterFragment2;
import com.talrotia.library.mq.calendar.UpcomingIpoFragment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 35: the IPO centre opens on its grey market, whose rows show the IPO that trades there and
 * its price, its best bid and ask side by side; the Listing tab lists the other IPOs ahead; the menu turns to the dividends' pages
 * and back. Its Listed and Sponsors tabs show their rows (a Listed row's prices and allotment figures under their
 * captions, a sponsor's best and worst first-day figures readable in their frames), and a sponsor opens its IPOs. The
 * Underwriters tab, slid to from the Sponsors, lists the underwriters, and the IPO news tab the
 * stories. The Listing and Cornerstone rows name each IPO's industry; a Cornerstone row shows its lock-up
 * figures under the column heads and a touch on it opens the IPO's cornerstone investors; after a failed reload its
 * other tab still opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IpoCentreJobTest {
    /** The pager's shown list of this id, laid out, shows texts that match. */
    static boolean shows(MainActivity a, int list, String regex) throws InterruptedException {
        return AppRun.until(() -> {
            View l = SignIn.find(a.findViewById(R.id.viewpage), v -> v.getId() == list && v.isShown() && v.getHeight() > 0);
            return l != null && JobViews.texts(l).matches(regex);
        }, 30_000);
    }

    @Test
    public void greyMarketAndListingShowTheIposAheadThenDividendsAndBack() throws Exception {
        MainActivity a = AppRun.start();
        String grey = "(?s).*02503\\|HARVEST FOODS\\|.*2\\.40.*\\|Bright Smart\\|\\d+\\.\\d{3}\\|.*";   // with the first dealer's price
        ModuleManager.changeMainMenuByChild(ModuleManager.MARKET_CALENDAR, 0);
        assertTrue(shows(a, R.id.recyclerView, grey));
        // The first dealer's price, change and volume in its data panel, the dealers side by side.
        View vendor = a.findViewById(R.id.bsVendor);
        Rows.sideBySide(a.findViewById(R.id.recyclerView), (View) vendor.getParent(), R.id.bsVendor, R.id.futuVendor, R.id.philipVendor);
        assertTrue(JobViews.texts(vendor.findViewById(R.id.vendor_data)).matches("\\d+\\.\\d+\\|[-+]\\S+ \\(\\S+%\\)\\|Volume: .*\\|")
                && vendor.findViewById(R.id.vol).getBottom() <= vendor.findViewById(R.id.vendor_data).getHeight());
        // Each panel names its dealer beside its logo.
        String[] dealers = {"Bright Smart", "Futu", "Phillip"};
        int[] panels = {R.id.bsVendor, R.id.futuVendor, R.id.philipVendor};
        for (int i = 0; i < panels.length; i++) {
            View panel = ((View) vendor.getParent()).findViewById(panels[i]), name = panel.findViewById(R.id.vendor);
            assertTrue(dealers[i], JobViews.texts(name).equals(dealers[i] + "|") && name.getWidth() > 0
                    && panel.findViewById(R.id.logo).getRight() <= name.getLeft() && panel.findViewById(R.id.logo).getWidth() > 1);
        }
        // The best bid and ask: the first of the five depth rows, each a fifth of its list.
        ViewGroup depth = a.findViewById(R.id.bidask_listview);
        Rows.sideBySide(depth, depth.getChildAt(0), R.id.bidvolume, R.id.bid_price, R.id.bidnumb, R.id.askvolume, R.id.ask_price, R.id.asknumb);
        assertTrue(JobViews.texts(depth.getChildAt(0)).matches("0\\|\\d+\\.\\d{3}\\|\\(0\\)\\|0\\|\\d+\\.\\d{3}\\|\\(0\\)\\|") && depth.getChildAt(4).getBottom() <= depth.getHeight());
        // The row's trade bar says so, readable on its colour.
        TextView trade = a.findViewById(R.id.trade_text);
        assertTrue(trade.isShown() && "Trade".contentEquals(trade.getText()));
        trade.requestRectangleOnScreen(new android.graphics.Rect(0, 0, trade.getWidth(), trade.getHeight()), true);   // scrolled into sight
        AppRun.loop(300);
        TextColourTest.assertReads(trade);
        // Phillip picked for the row before its feed answers (only Bright Smart has quoted it): no Bright Smart bid or ask
        // under Phillip; once a tap on Phillip has brought its feed, its own.
        IpoGreyMarketAdapter.selectedVendors.put("2503", 1);
        a.<RecyclerView>findViewById(R.id.recyclerView).getAdapter().notifyDataSetChanged();
        AppRun.loop(300);
        BooleanSupplier priced = () -> JobViews.texts(a.<ViewGroup>findViewById(R.id.bidask_listview).getChildAt(0)).contains(".");
        assertTrue(!priced.getAsBoolean());
        ShellMenuJobsTest.touch(((View) vendor.getParent()).findViewById(R.id.philipVendor));
        assertTrue(AppRun.until(priced, 10_000));
        // A touch on the trade bar opens the chosen dealer's disclaimer: Phillip's once picked, then Bright Smart's.
        for (int[] dealer : new int[][]{{R.id.philipVendor, 2}, {R.id.bsVendor, 0}}) {
            ShellMenuJobsTest.touch(((View) vendor.getParent()).findViewById(dealer[0]));
            ShellMenuJobsTest.touch(a.findViewById(R.id.trade_ll));
            Dialog disclaimer = ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(R.id.disclaimer_title) != null)
                    .findFirst().orElse(null);
            assertTrue("disclaimer opened", disclaimer != null && disclaimer.<TextView>findViewById(R.id.disclaimer_title).getHeight() > 0
                    && shadowOf((WebView) disclaimer.findViewById(R.id.disclaimer_web)).getLastLoadDataWithBaseURL().data
                    .contains("You are leaving this app for " + dealers[dealer[1]] + " Securities."));
            ShellMenuJobsTest.touch(disclaimer.findViewById(R.id.cancel));
        }
        ((ViewGroup) ((ViewGroup) a.findViewById(R.id.id_tab)).getChildAt(0)).getChildAt(0).performClick();   // Listing
        assertTrue(shows(a, R.id.list, "(?s)2501\\|MORNINGSTAR TECH\\|.*8\\.80\\|.*2502\\|HARBOUR LOGISTICS\\|((?!2503).)*"));
        ModuleManager.changeMainMenuByChild(ModuleManager.MARKET_CALENDAR, 1);
        assertTrue(shows(a, R.id.list, "(?s).*\\|700\\|TENCENT\\|Dividend\\|HKD 3\\.40\\|.*"));
        ModuleManager.changeMainMenuByChild(ModuleManager.MARKET_CALENDAR, 0);
        assertTrue(shows(a, R.id.recyclerView, grey));
        // A new code list, as a refresh brings it (again if the page's own refresh lands first): the row of an IPO
        // that no dealer quoted yet names that IPO, not the stock that its view showed before.
        RecyclerView rows = JobViews.fragment(a, IpoGreyMarketFragment.class).getView().findViewById(R.id.recyclerView);
        IpoGreyMarketAdapter adapter = (IpoGreyMarketAdapter) rows.getAdapter();
        assertTrue(AppRun.until(() -> {
            if (!adapter.items.contains("2502")) adapter.setItems(Arrays.asList("2502", "2503"));
            return JobViews.texts(rows).startsWith("02502|HARBOUR LOGISTICS|");
        }, 30_000));
    }

    @Test
    public void listingAndCornerstoneRowsNameTheIndustryAndCornerstoneOpensItsInvestors() throws Exception {
        MainActivity a = AppRun.start();
        ModuleManager.changeMainMenuByChild(ModuleManager.MARKET_CALENDAR, 0);
        assertTrue(AppRun.until(() -> JobViews.fragment(a, IpoCalendarFragment.class) != null, 20_000));
        AppRun.loop(2000);
        ViewPager pager = JobViews.fragment(a, IpoCalendarFragment.class).getView().findViewById(R.id.viewpage);
        pager.setCurrentItem(0, false);   // Listing: the industry by its name, in the app's language
        assertTrue(shows(a, R.id.list, "(?s)2501\\|MORNINGSTAR TECH\\|Information Technology\\|.*"));
        pager.setCurrentItem(4, false);   // Cornerstone: under each IPO's name its business, not its Chinese name
        assertTrue(AppRun.until(() -> JobViews.texts(pager).contains("|2501 MORNINGSTAR TECH|Information Technology|"), 30_000));
        // Each IPO's row: its name, then its lock-up figures side by side under the page's column heads.
        View page = JobViews.fragment(a, IpoCornerstoneFragment.class).getView();
        View list = page.findViewById(R.id.headerList);
        assertTrue(AppRun.until(() -> Rows.rowWith(list, R.id.tv_code, "2501 MORNINGSTAR TECH").getHeight() > 0, 5000));
        View ipo = Rows.rowWith(list, R.id.tv_code, "2501 MORNINGSTAR TECH");
        Rows.sideBySide(list, ipo, R.id.code_ll, R.id.tv_daysToFree, R.id.tv_freeDate);
        assertTrue(DashboardJobsTest.captionOver(page.findViewById(R.id.tv_days_to_free), ipo.findViewById(R.id.tv_daysToFree), "Days to lock-up end")
                && DashboardJobsTest.captionOver(page.findViewById(R.id.tv_freeDate), ipo.findViewById(R.id.tv_freeDate), "Lock-up end date"));
        // Under the IPO's header its cornerstone: name and lock-up figures side by side, in the heads' columns.
        View stone = Rows.rowWith(list, R.id.tv_name, "Example Fund");
        assertTrue(stone != null && ((ViewGroup) list).indexOfChild(stone) == ((ViewGroup) list).indexOfChild(ipo) + 1);
        Rows.sideBySide(list, stone, R.id.tv_name, R.id.tv_daysToFree, R.id.tv_freeDate);
        assertTrue(DashboardJobsTest.captionOver(page.findViewById(R.id.tv_freeDate), stone.findViewById(R.id.tv_freeDate), "Lock-up end date"));
        // A touch on the IPO opens its cornerstone investors, each row's figures side by side under their heads.
        ShellMenuJobsTest.touch(ipo.findViewById(R.id.code_ll));
        assertTrue(AppRun.until(() -> Rows.rowWith(a.findViewById(R.id.news_content), R.id.investor, "Example Fund") != null, 10_000));
        View investors = a.findViewById(R.id.news_content).findViewById(R.id.list);
        View investor = Rows.rowWith(investors, R.id.investor, "Example Fund");
        int[] ids = {R.id.investor, R.id.subscribedAmt, R.id.mktShare, R.id.subscribedVol, R.id.isc};
        Rows.sideBySide(investors, investor, ids);
        String[] heads = {"Investor", "Amount", "Market value", "Shares", "% of offer / all shares"};
        for (int i = 0; i < ids.length; i++) {
            assertTrue(heads[i], DashboardJobsTest.captionOver(SignIn.text(a.findViewById(R.id.news_content), heads[i]), investor.findViewById(ids[i]), heads[i]));
        }
    }

    @Test
    public void cornerstoneRecentTabOpensAfterAFailedReload() throws Exception {
        MainActivity a = AppRun.start();
        ModuleManager.changeMainMenuByChild(ModuleManager.MARKET_CALENDAR, 0);
        assertTrue(AppRun.until(() -> JobViews.fragment(a, IpoCalendarFragment.class) != null, 20_000));
        AppRun.loop(2000);
        ViewPager pager = JobViews.fragment(a, IpoCalendarFragment.class).getView().findViewById(R.id.viewpage);
        pager.setCurrentItem(4, false);
        assertTrue(AppRun.until(() -> JobViews.texts(pager).contains("|2501 MORNINGSTAR TECH|"), 30_000));
        // A reload that the server answers with an error: its path names nothing there.
        IpoCornerstoneFragment page = JobViews.fragment(a, IpoCornerstoneFragment.class);
        Field suffix = IpoCornerstoneFragment.class.getDeclaredField("requestSuffix");
        suffix.setAccessible(true);
        suffix.set(page, "x" + suffix.get(page));
        page.performRequest();
        // A touch on Recent (taken once the error is in) lists the IPOs whose lock-up has ended.
        assertTrue(AppRun.until(() -> {
            page.getView().findViewById(R.id.ashare_ll).performClick();
            return JobViews.texts(page.getView()).contains("|2466 VOYAGE AUTO|");
        }, 30_000));
    }

    @Test
    public void listedAndSponsorsTabsShowTheirRows() throws Exception {
        MainActivity a = AppRun.start();
        ModuleManager.changeMainMenuByChild(ModuleManager.MARKET_CALENDAR, 0);
        assertTrue(AppRun.until(() -> JobViews.fragment(a, IpoCalendarFragment.class) != null, 20_000));
        AppRun.loop(2000);
        ViewPager pager = JobViews.fragment(a, IpoCalendarFragment.class).getView().findViewById(R.id.viewpage);
        pager.setCurrentItem(2, false);   // Listed (no slide: under Robolectric a slide never settles)
        assertTrue(AppRun.until(() -> {
            View row = SignIn.find(pager, v -> v.getId() == R.id.code && v.getHeight() > 0 && JobViews.texts(v).equals("02488|"));
            return row != null && JobViews.texts((View) row.getParent()).contains("GREENSOURCE ENERGY");
        }, 30_000));
        // The row's prices and allotment figures each under its caption, three side by side a line.
        View list = SignIn.find(pager, v -> v.getId() == R.id.list && v.isShown() && SignIn.find(v, w -> w.getId() == R.id.code) != null);
        View listed = Rows.rowWith(list, R.id.code, "02488");
        Rows.sideBySide(list, listed, R.id.open_price, R.id.mktprice, R.id.nominal);
        Rows.sideBySide(list, listed, R.id.change, R.id.preChg, R.id.updown);
        Rows.sideBySide(list, listed, R.id.oversubscribtionrate, R.id.onelotsuccessrate, R.id.guaranteed);
        for (int id : new int[]{R.id.open_price, R.id.mktprice, R.id.nominal, R.id.change, R.id.preChg, R.id.updown,
                R.id.oversubscribtionrate, R.id.onelotsuccessrate, R.id.guaranteed}) {
            View figure = listed.findViewById(id);
            assertTrue(JobViews.texts((View) figure.getParent()).matches("(First day|Listing price|Nominal|Change|Change %|Since listing"
                    + "|Oversubscribed|One-lot success|Lots guaranteed)\\|[^|]+\\|")
                    && ((ViewGroup) figure.getParent()).getChildAt(0).getBottom() <= figure.getTop());
        }
        pager.setCurrentItem(3, false);   // Upcoming: an IPO's name, posting dates, board and status side by side under the heads
        View upcomingPage = JobViews.fragment(a, UpcomingIpoFragment.class).getView();
        assertTrue(AppRun.until(() -> Rows.rowWith(upcomingPage, R.id.companyname, "HARBOUR LOGISTICS") != null, 30_000));
        View upcoming = Rows.rowWith(upcomingPage, R.id.companyname, "HARBOUR LOGISTICS");
        Rows.sideBySide((View) upcoming.getParent(), upcoming, R.id.companyname, R.id.firstpostingdate, R.id.board, R.id.latestpostingdate, R.id.liststatus);
        assertTrue(DashboardJobsTest.captionOver(upcomingPage.findViewById(R.id.firstpostingdate), upcoming.findViewById(R.id.firstpostingdate), "First posting")
                && DashboardJobsTest.captionOver(upcomingPage.findViewById(R.id.latestpostingdate), upcoming.findViewById(R.id.latestpostingdate), "Latest posting"));
        TextColourTest.assertReads(upcomingPage.findViewById(R.id.latestpostingdate));   // the sorted head reads
        pager.setCurrentItem(5, false);   // Sponsors
        assertTrue(AppRun.until(() -> SignIn.find(pager, v -> v.getId() == R.id.header && v instanceof TextView && v.getHeight() > 0
                && "Example Capital".contentEquals(((TextView) v).getText())) != null, 30_000));
        // Each sponsor's row holds its figures with their captions, and the next sponsor shows below it.
        assertTrue(AppRun.until(() -> SignIn.find(pager, v -> v.getId() == R.id.header && v instanceof TextView && v.getHeight() > 0
                && "Sample Securities".contentEquals(((TextView) v).getText())) != null, 10_000));
        View average = SignIn.find(pager, v -> v.getId() == R.id.tv_avgchg && v.getHeight() > 0);
        assertTrue(JobViews.texts((View) average.getParent()).matches("Average first-day change\\|[+-]\\d+\\.\\d{2}%\\|"));
        // The best and worst first-day figures in their frames, each readable on its ground.
        for (int id : new int[]{R.id.tv_best_FirstDay, R.id.tv_worst_firstDay}) {
            TextColourTest.assertReads((TransTextView) SignIn.find(pager, v -> v.getId() == id && v.isShown()));
        }
        SignIn.find(pager, v -> v.getId() == R.id.header && v instanceof TextView && v.isShown()
                && "Example Capital".contentEquals(((TextView) v).getText())).performClick();
        // The sponsor's page lists its IPOs, each with its sponsors.
        assertTrue(AppRun.until(() -> a.findViewById(R.id.news_content).findViewById(R.id.list) != null, 10_000));
        ((ListView) a.findViewById(R.id.news_content).findViewById(R.id.list)).setSelection(2);
        assertTrue(AppRun.until(() -> {
            View sponsors = SignIn.find(a.findViewById(R.id.news_content), v -> v.getId() == R.id.lv_sponsor && v.getHeight() > 0);
            return sponsors != null && JobViews.texts(sponsors).equals("Example Capital|");
        }, 10_000));
        // Each IPO's name, first-day change and listing date side by side, its sponsors beside its underwriters.
        View ipos = a.findViewById(R.id.news_content).findViewById(R.id.list);
        View ipo = Rows.rowWith(ipos, R.id.tv_name, "2488 GREENSOURCE ENERGY");
        Rows.sideBySide(ipos, ipo, R.id.tv_name, R.id.tv_onListDay, R.id.tv_ListDate);
        Rows.sideBySide(ipos, ipo, R.id.lv_sponsor, R.id.lv_underwriter);
        // Every one of its underwriters shows, each line inside the list, which is inside the row.
        ViewGroup underwriters = ipo.findViewById(R.id.lv_underwriter);
        assertTrue(JobViews.texts(underwriters).equals("Example Capital|Harbour Brokers|")
                && underwriters.getChildAt(1).getHeight() > 0 && underwriters.getChildAt(1).getBottom() <= underwriters.getHeight());
    }

    @Test
    public void underwritersTabSlidToFromSponsorsListsThem() throws Exception {
        MainActivity a = AppRun.start();
        ModuleManager.changeMainMenuByChild(ModuleManager.MARKET_CALENDAR, 0);
        assertTrue(AppRun.until(() -> JobViews.fragment(a, IpoCalendarFragment.class) != null, 20_000));
        ViewPager pager = JobViews.fragment(a, IpoCalendarFragment.class).getView().findViewById(R.id.viewpage);
        pager.setCurrentItem(5, false);   // Sponsors; the Underwriters page beside it is laid out
        AppRun.loop(2000);
        pager.scrollBy(pager.getWidth() / 2, 0);   // half way through the slide: the Underwriters page shows
        AppRun.loop(300);
        pager.setCurrentItem(6, false);
        View page = JobViews.fragment(a, IpoUnderwriterFragment2.class).getView();
        assertTrue(AppRun.until(() -> {
            View row = SignIn.find(page, v -> v.getId() == R.id.tv_avgchg && v.getHeight() > 0);
            return row != null && JobViews.texts(page).contains("Top 10 underwriters|")
                    && JobViews.texts((View) row.getParent().getParent()).contains("Example Capital|");   // the sponsor row: name, then its figures
        }, 30_000));
    }

    @Test
    public void ipoNewsTabListsTheStories() throws Exception {
        MainActivity a = AppRun.start();
        ModuleManager.changeMainMenuByChild(ModuleManager.MARKET_CALENDAR, 0);
        assertTrue(AppRun.until(() -> JobViews.fragment(a, IpoCalendarFragment.class) != null, 20_000));
        ViewPager pager = JobViews.fragment(a, IpoCalendarFragment.class).getView().findViewById(R.id.viewpage);
        pager.setCurrentItem(6, false);   // Underwriters, beside the IPO news
        AppRun.loop(2000);
        pager.setCurrentItem(7, false);
        View page = JobViews.fragment(a, IpoNewsFragment.class).getView();
        assertTrue(AppRun.until(() -> SignIn.find(page, v -> v.getId() == R.id.header && v.getHeight() > 0
                && JobViews.texts(v).equals("Tencent quarterly revenue grows|")) != null, 30_000));
    }
}
