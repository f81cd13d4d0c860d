/*
 * Robolectric tests that start the app, open the AI stock list page and its detail page, and act
 * on them through clicks and touches, polling on the looped clock until views fill. The tests that
 * open the list by index wait for AiStockHelper's stock codes first. They then trigger navigation
 * and call open, which builds the page from the intent the previous activity started. Shared
 * arrays let polling lambdas hand out the views they find. names turns the list's rows into names,
 * either in shown order or sorted by change, so the sort test can compare the two.
 */
package com.talrotia.android.iq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.market.quote.RevampBaseMainActivity;
import com.talrotia.library.marketdata.watchlist.WatchlistStore;
import com.talrotia.library.mq.ai.AiStockHelper;
import com.talrotia.library.mq.watchlist.ConnectFragment;

import analysis.ui.FutureQuote;
import app.syrimex.SyriMexHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Job 49: the AI list (202) shows the stand-in's analysis per category; a row opens its detail (201). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AiAnalysisJobTest {

    @Test
    public void listShowsTheAnalysisAndARowOpensItsDetail() throws Exception {
        MainActivity a = AppRun.start();
        AppRun.until(() -> AiStockHelper.getStockCodes() != null && !AiStockHelper.getStockCodes().isEmpty(), 10_000);
        AiStockHelper.openStockListTab("HSIS.HSI");   // what the AI entry points call
        FragmentActivity list = open(a);
        ViewPager pages = list.findViewById(R.id.viewpage);
        // One-element array so the polling lambda below can store the list it finds; a lambda
        // cannot assign a local variable.
        RecyclerView[] rows = new RecyclerView[1];
        AppRun.until(() -> {
            rows[0] = pages.getChildAt(0).findViewById(R.id.list);
            // At least two children are needed because child 1 is the row read and clicked below.
            return rows[0].getChildCount() > 1;
        }, 10_000);
        AppRun.loop(500);
        TextView name = rows[0].getChildAt(1).findViewById(R.id.name);
        TextView headline = rows[0].getChildAt(1).findViewById(R.id.headline);
        // For a row named "TENCENT" the headline must begin with "TENCENT " (the name and a
        // space).
        assertTrue(headline.getText().toString().startsWith(name.getText() + " "));   // the stand-in's headline

        rows[0].getChildAt(1).performClick();
        FragmentActivity detail = open(list);
        AppRun.loop(2000);
        // name still holds the list row's TextView, so the detail page must show the same name as
        // the row that was clicked.
        assertEquals(name.getText().toString(), ((TransTextView) detail.findViewById(R.id.name)).getText());
        assertNotNull(detail.findViewById(R.id.pager));
        // "Next" reads on the stock bar and, touched, brings the next stock.
        TextColourTest.assertReads(detail.findViewById(R.id.right_btn));
        ShellMenuJobsTest.touch(detail.findViewById(R.id.right_btn));
        // The list row's name does not change, so the wait ends once the detail page's name
        // differs from it, that is, once another stock is shown.
        assertTrue(AppRun.until(() -> !name.getText().toString().equals(((TransTextView) detail.findViewById(R.id.name)).getText()), 10_000));
    }

    /** The HK watchlist's AI bar, tapped where it shows, opens "My watchlist" with the watchlist's stocks. */
    @Test
    public void theWatchlistsAiBarListsItsStocks() throws Exception {
        MainActivity a = AppRun.start();
        // Both flags are switched off before the watchlist is opened, so the list stays on the HK
        // market.
        SyriMexHelper.realtimeEnabled = SyriMexHelper.autoRefreshEnabled = false;   // the settings that turn the watchlist to the US in its session, off
        AppRun.until(() -> AiStockHelper.getStockCodes() != null && !AiStockHelper.getStockCodes().isEmpty(), 10_000);
        WatchlistStore.addWatchList("700");
        WatchlistStore.addWatchList("5");
        ModuleManager.changeMainMenuByChild(ModuleManager.WATCHLIST, 1);
        AppRun.loop(2000);
        ((ViewGroup) JobViews.fragment(a, ConnectFragment.class).tabStrip.getChildAt(0)).getChildAt(1).performClick();   // the watchlist tab
        View[] bar = new View[1];
        // The decor view is searched for an AI bar that is actually shown; the assignment inside
        // the condition keeps the match for the touch below.
        assertTrue(AppRun.until(() -> (bar[0] = SignIn.find(a.getWindow().getDecorView(), v -> v.getId() == R.id.ai_bar_layout && v.isShown())) != null, 10_000));
        ShellMenuJobsTest.touch(bar[0]);
        View list = open(a).findViewById(R.id.viewpage);
        // Both added stocks, "700" and "5", must appear by name before a row is picked.
        assertTrue(AppRun.until(() -> Rows.rowWith(list, R.id.name, "TENCENT") != null && Rows.rowWith(list, R.id.name, "HSBC HOLDINGS") != null, 10_000));
        View row = Rows.rowWith(list, R.id.name, "TENCENT");
        // Name, code and change must lie side by side within the row's parent list.
        Rows.sideBySide((View) row.getParent(), row, R.id.name, R.id.code, R.id.chg_per);
    }

    /** The title's refresh, info and sort icons stand in a row; by finger: refresh refills the list, info shows the disclaimer, a sort choice reorders the list. */
    @Test
    public void titleIconsRefreshInformAndSort() throws Exception {
        MainActivity a = AppRun.start();
        AppRun.until(() -> AiStockHelper.getStockCodes() != null && !AiStockHelper.getStockCodes().isEmpty(), 10_000);
        AiStockHelper.openStockListTab("HSIS.HSI");
        FragmentActivity page = open(a);
        RecyclerView list = ((ViewPager) page.findViewById(R.id.viewpage)).getChildAt(0).findViewById(R.id.list);
        assertTrue(AppRun.until(() -> names(list, false).size() > 1, 10_000));
        View refresh = page.findViewById(R.id.refresh);
        Rows.sideBySide(refresh.getRootView(), (View) refresh.getParent(), R.id.refresh, R.id.info, R.id.sort_icon);

        int[] fills = new int[1];
        // Counts whole data-set changes from this point on; the refresh check below passes once at
        // least one arrives.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() { @Override public void onChanged() { fills[0]++; } });
        ShellMenuJobsTest.touch(refresh);
        assertTrue("refresh refills the list", AppRun.until(() -> fills[0] > 0, 10_000));

        ShellMenuJobsTest.touch(page.findViewById(R.id.info));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof FutureQuote && sheet.isShowing());
        assertEquals("AI analysis disclaimer", ((TransTextView) sheet.findViewById(R.id.title)).getText());
        sheet.dismiss();

        // The expected order is captured before sorting: the rows now shown, ordered by change,
        // highest first.
        List<String> byChange = names(list, true);
        ShellMenuJobsTest.touch(page.findViewById(R.id.sort_icon));
        // The sort choices live in the latest popup window; its child 1 is the "Change % (high to
        // low)" choice.
        ViewGroup choices = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("Change % (high to low)", ((TransTextView) choices.getChildAt(1).findViewById(R.id.name)).getText());
        // Each choice shows on a solid ground, its label beside its bullet.
        assertTrue(AppRun.until(() -> choices.getChildAt(1).getHeight() > 0, 5_000));
        // Alpha 255 means the choice's background colour is fully opaque.
        assertEquals(255, ((ColorDrawable) choices.getChildAt(1).getBackground()).getAlpha());
        Rows.sideBySide(choices, choices.getChildAt(1), R.id.name, R.id.radioButton);
        ShellMenuJobsTest.touch(choices.getChildAt(1));
        // On failure the message shows the expected order beside the shown one.
        assertTrue(byChange + " shown as " + names(list, false), AppRun.until(() -> names(list, false).equals(byChange), 10_000));
    }

    /** The names of the list's stock rows as shown, or ordered by their change, the highest first. */
    private static List<String> names(RecyclerView list, boolean byChange) {
        List<View> rows = new ArrayList<>();
        // Only children holding a change view count as stock rows; all other children are left
        // out.
        for (int i = 0; i < list.getChildCount(); i++) if (list.getChildAt(i).findViewById(R.id.chg_per) != null) rows.add(list.getChildAt(i));
        // Negating the change puts the highest first: changes of 2.5, -1.0 and 0.3 come out in the
        // order 2.5, 0.3, -1.0.
        if (byChange) rows.sort(Comparator.comparingDouble(r -> -Double.parseDouble(((TextView) r.findViewById(R.id.chg_per)).getText().toString())));
        return rows.stream().map(r -> ((TextView) r.findViewById(R.id.name)).getText().toString()).collect(Collectors.toList());
    }

    private static FragmentActivity open(FragmentActivity from) throws Exception {
        Intent page = null;
        // Drains every started intent and keeps the last one aimed at RevampBaseMainActivity, so
        // intents from earlier steps are used up and cannot match a later call.
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && RevampBaseMainActivity.class.getName().equals(i.getComponent().getClassName())) page = i;
        assertNotNull("no AI page started", page);
        // setup takes the activity through create, start and resume; the loop after it lets the
        // page's first data arrive before the test reads it.
        FragmentActivity b = Robolectric.buildActivity(RevampBaseMainActivity.class, page).setup().get();
        AppRun.loop(1000);
        return b;
    }
}
