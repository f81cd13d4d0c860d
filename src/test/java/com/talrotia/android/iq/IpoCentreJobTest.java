package com.talrotia.android.iq;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.mq.calendar.IpoCalendarFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 35: the IPO centre opens on its grey market, whose rows show the upcoming IPOs and their prices; its Listed and Sponsors tabs show their rows, and a sponsor opens its IPOs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IpoCentreJobTest {
    @Test
    public void greyMarketShowsUpcomingIpos() throws Exception {
        MainActivity a = AppRun.start();
        ModuleManager.changeMainMenuByChild(ModuleManager.MARKET_CALENDAR, 0);
        assertTrue(AppRun.until(() -> {
            View list = a.findViewById(R.id.recyclerView);
            return list != null && list.getWidth() > 0
                    && JobViews.texts(list).matches("(?s).*02501\\|MORNINGSTAR TECH\\|.*8\\.80.*");
        }, 30_000));
    }

    @Test
    public void listedAndSponsorsTabsShowTheirRows() throws Exception {
        MainActivity a = AppRun.start();
        ModuleManager.changeMainMenuByChild(ModuleManager.MARKET_CALENDAR, 0);
        assertTrue(AppRun.until(() -> JobViews.fragment(a, IpoCalendarFragment.class) != null, 20_000));
        AppRun.loop(2000);
        ViewPager pager = JobViews.fragment(a, IpoCalendarFragment.class).getView().findViewById(R.id.viewpage);
        pager.setCurrentItem(2);   // Listed
        assertTrue(AppRun.until(() -> {
            View row = SignIn.find(pager, v -> v.getId() == R.id.code && v.getHeight() > 0 && JobViews.texts(v).equals("02488|"));
            return row != null && JobViews.texts((View) row.getParent()).contains("GREENSOURCE ENERGY");
        }, 30_000));
        pager.setCurrentItem(5);   // Sponsors
        assertTrue(AppRun.until(() -> SignIn.find(pager, v -> v.getId() == R.id.header && v instanceof TextView && v.getHeight() > 0
                && "Example Capital".contentEquals(((TextView) v).getText())) != null, 30_000));
        SignIn.find(pager, v -> v.getId() == R.id.header && v instanceof TextView && v.isShown()
                && "Example Capital".contentEquals(((TextView) v).getText())).performClick();
        // The sponsor's page lists its IPOs, each with its sponsors.
        assertTrue(AppRun.until(() -> a.findViewById(R.id.news_content).findViewById(R.id.list) != null, 10_000));
        ((ListView) a.findViewById(R.id.news_content).findViewById(R.id.list)).setSelection(2);
        assertTrue(AppRun.until(() -> {
            View sponsors = SignIn.find(a.findViewById(R.id.news_content), v -> v.getId() == R.id.lv_sponsor && v.getHeight() > 0);
            return sponsors != null && JobViews.texts(sponsors).equals("Example Capital|");
        }, 10_000));
    }
}
