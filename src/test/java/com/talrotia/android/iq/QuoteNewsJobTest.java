/*
 * Opens the quote for 700 and follows three paths into RevampCommonActivity: a related-topic card,
 * a news row and an announcement row. Each path waits for a started intent naming that activity
 * and checks its key_childFM_id extra: 1 for the article reader and 7 for an announcement. tapRow
 * finds a row through row, which searches the tab's views depth-first for a shown text ending in
 * HEADLINE and returns that text's parent. The news row's intent is also launched as an activity,
 * to check that the reader shows the headline exactly.
 */
package com.talrotia.android.iq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talrotia.library.market.quote.QuoteRevampActivity;
import com.talrotia.library.market.quote.RevampCommonActivity;
import com.talrotia.library.market.quote.QuoteContainerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 16: from the quote of 700, a news row and a related-topic card open the article reader and an announcement row opens the announcement's page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuoteNewsJobTest {
    /**
     * Rows are matched with endsWith, so a row text with something before the headline still
     * counts; the reader's headline must equal it exactly.
     */
    private static final String HEADLINE = "Tencent quarterly revenue grows";

    @Test
    public void newsAndAnnouncementRowsOpenTheirPages() throws Exception {
        QuoteRevampActivity quote = QuoteRun.open(AppRun.start(), "700");
        QuoteContainerFragment page = quote.mainFragment.quoteFragment;

        // The news peek opens first so the related-topics list and the news tab are on screen.
        quote.findViewById(R.id.float_peek_news_layout).performClick();
        // A related-topic card above the rows, touched on its story's words, opens that story in the reader.
        View root = quote.getWindow().getDecorView(), words[] = new View[1];
        assertTrue(AppRun.until(() -> { View list = SignIn.find(root, v -> v.getId() == R.id.related_topics_list && v.isShown());
            return list != null && (words[0] = SignIn.find(list, v -> v.getId() == R.id.news_title && v.isShown())) != null; }, 10_000));
        // A dispatched down/up at the title's centre reaches whichever view handles touches there,
        // unlike performClick on the title itself.
        QuotePageJobTest.touch(root, words[0]);
        Intent story = AppRun.started(quote, i -> i.getComponent() != null
                && RevampCommonActivity.class.getName().equals(i.getComponent().getClassName()), 5_000);
        assertTrue("the card's words opened nothing", story != null && story.getIntExtra("key_childFM_id", 0) == 1);
        // As used here, peekFragments index 0 is the news tab and index 1 the announcements tab,
        // each opened by its peek click first.
        Intent reader = tapRow(quote, (Fragment) page.peekFragments.get(0));
        assertEquals(1, reader.getIntExtra("key_childFM_id", 0));
        // The reader is built from the row's own intent, so it shows exactly what the tap asked
        // for.
        RevampCommonActivity article = Robolectric.buildActivity(RevampCommonActivity.class, reader).setup().get();
        AppRun.loop(1000);
        assertEquals(HEADLINE, ((TextView) article.findViewById(R.id.headline)).getText().toString());   // no code glued on

        quote.findViewById(R.id.float_peek_crop_layout).performClick();
        Intent announcement = tapRow(quote, (Fragment) page.peekFragments.get(1));
        assertEquals(7, announcement.getIntExtra("key_childFM_id", 0));
        // The announcement's page is checked by its url extra's ending alone.
        assertTrue(announcement.getStringExtra("url").endsWith("/90001.htm"));
    }

    /** Taps the stand-in's news row of the tab and returns the page it starts. */
    private static Intent tapRow(QuoteRevampActivity quote, Fragment tab) throws Exception {
        View[] row = new View[1];
        // until's result is dropped here; the assertNotNull below gives the failure its message.
        AppRun.until(() -> (row[0] = row(tab.getView())) != null, 15_000);
        assertNotNull("no row with the stand-in's headline", row[0]);
        AppRun.loop(1100);   // a tap within 1 s of the last (NewsHelper.isDoubleClick) is dropped as a rapid click
        // The row is looked up again after the wait so the tap lands on the view shown now.
        row(tab.getView()).performClick();
        Intent next = AppRun.started(quote, i -> i.getComponent() != null
                && RevampCommonActivity.class.getName().equals(i.getComponent().getClassName()), 10_000);
        assertNotNull("the row opened nothing", next);
        return next;
    }

    /**
     * A null view, such as a tab whose view is not created yet, fails both instanceof checks and
     * returns null, so the caller keeps polling.
     */
    private static View row(View v) {
        if (v instanceof TextView && ((TextView) v).getText().toString().endsWith(HEADLINE) && v.isShown())
            return (View) v.getParent();
        // Children are searched in index order, and the first match found deepest-first along that
        // order wins.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = row(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }
}
