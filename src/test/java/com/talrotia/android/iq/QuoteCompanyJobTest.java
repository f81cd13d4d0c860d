/*
 * Opens quote pages and checks that the company and dividend pages load what their titles name.
 * The first test opens 939 and moves to tab 3, then tab 4, waiting after each switch. It then
 * finds QuoteCompanyInfoRevampFrag among the container's child fragments and reads its WebView's
 * last loaded URL before and after picking a menu entry. The second test opens an A share, touches
 * the dividend peek and waits for a shown particulars cell. It then passes that row's container to
 * QuotePageJobTest.assertCaptioned.
 */
package com.talrotia.android.iq;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.market.quote.QuoteCompanyInfoRevampFrag;
import com.talrotia.library.market.quote.QuoteRevampActivity;
import com.talrotia.library.mq.calendar.DividendFragment2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 15: the company tab opens the profile, and its last menu entry (short selling) the short-selling page; the dividend tab lists dividends. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuoteCompanyJobTest {
    @Test
    public void companyPagesMatchTheirTitles() throws Exception {
        MainActivity main = AppRun.start();
        QuoteRevampActivity quote = QuoteRun.open(main, "939");
        quote.mainFragment.quoteFragment.switchTab(3);
        AppRun.loop(2000);
        quote.mainFragment.quoteFragment.switchTab(4);
        AppRun.loop(3000);
        // findFirst().get() throws NoSuchElementException if the company fragment is not yet among
        // the children, which ends the test there.
        View company = quote.mainFragment.quoteFragment.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof QuoteCompanyInfoRevampFrag).findFirst().get().getView();
        WebView web = company.findViewById(R.id.mywebview);
        // The URL is matched by a substring, so only the page's key has to appear in it.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("company_profile_url"));
        CustomSpinner menu = company.findViewById(R.id.spinner);
        menu.setOnItemClick(10);   // the 11th title, "Short selling"
        AppRun.loop(1000);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("short_sell_url"));
    }

    /** The quote's Dividend tab, touched, opens the sheet on the stock's dividends: each figure of a row after its caption. */
    @Test
    public void dividendRowsReadAfterTheirCaptions() throws Exception {
        MainActivity main = AppRun.start();
        QuoteRevampActivity quote = QuoteRun.open(main, "SH.601939");
        ShellMenuJobsTest.touch(quote.findViewById(R.id.float_peek_dividend_layout));
        View page = DashboardJobsTest.find(quote.getSupportFragmentManager(), DividendFragment2.class).getView();
        View[] row = new View[1];
        // The one-slot array carries the found view out of the lambda, which may only capture
        // effectively final locals; until keeps polling while find returns null.
        assertTrue(AppRun.until(() -> (row[0] = SignIn.find(page, v -> v.getId() == R.id.particulars && v.isShown())) != null, 10_000));
        // Two getParent steps climb from the particulars cell to the container holding all six
        // ids; ids and captions pair by index, so both lists must keep the same order.
        QuotePageJobTest.assertCaptioned((View) row[0].getParent().getParent(), new int[]{R.id.particulars, R.id.finyear, R.id.anndate,
                R.id.exdate, R.id.bclsdate, R.id.paydate}, "Dividend", "Financial year", "Announced", "Ex-date", "Record date", "Pay date");
    }
}
