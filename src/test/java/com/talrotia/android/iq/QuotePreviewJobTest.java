/*
 * Drives the quote page of code 939 until its figures load, clicks its Share, builds the preview
 * activity from the captured intent, and checks that the preview repeats the page's captioned
 * figures and nominal price. It then clicks the preview's Share, unwraps the chooser intent and
 * checks the shared Uri's authority and the cached file's PNG header.
 */
package com.talrotia.android.iq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.talrotia.library.market.quote.QuotePreviewActivity;
import com.talrotia.library.market.quote.QuoteRevampActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import app.news2.NewsHelper;

import com.talrotia.library.components.TransTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 20: the quote's Share opens the snapshot preview, whose Share hands out the snapshot as a PNG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuotePreviewJobTest {
    @Test
    public void snapshotIsShared() throws Exception {
        MainActivity main = AppRun.start();
        QuoteRevampActivity quote = QuoteRun.open(main, "939");
        // The figures are read off the quote page's own container, so they can later be compared
        // with the preview's copies.
        View figures = (View) quote.findViewById(R.id.bid_ask_ll).getParent();
        // Waits for a decimal High so the preview is not built from a page still showing blanks.
        AppRun.until(() -> ((TransTextView) figures.findViewById(R.id.high)).getText().matches("\\d+\\.\\d+"), 10_000);
        quote.findViewById(R.id.peek_share).performClick();
        Intent preview = shadowOf(quote).getNextStartedActivity();
        assertEquals(QuotePreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview is built from the captured intent, not started by the app, and is made
        // visible so its views get laid out.
        QuotePreviewActivity activity = Robolectric.buildActivity(QuotePreviewActivity.class, preview).setup().visible().get();
        AppRun.loop(500);
        // The snapshot shows the quote's figures each after its caption, on the quote's own values.
        int[] ids = {R.id.high, R.id.low, R.id.open, R.id.close, R.id.bid, R.id.ask};
        String[] words = {"High", "Low", "Open", "Close", "Bid", "Ask"};
        for (int i = 0; i < ids.length; i++) {
            assertTrue(words[i], QuotePageJobTest.captioned(activity.findViewById(ids[i]), words[i]));
            String shown = ((TransTextView) activity.findViewById(ids[i])).getText();
            // Both sides must be decimals, so two equal blanks cannot pass.
            assertTrue(words[i], shown.matches("\\d+\\.\\d+") && shown.equals(((TransTextView) figures.findViewById(ids[i])).getText()));
        }
        assertEquals(quote.mainFragment.quoteFragment.priceText.getText().toString(), ((TransTextView) activity.findViewById(R.id.nominal)).getText());
        activity.findViewById(R.id.quote_preview_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The authority must be the package name plus ".fileprovider".
        assertEquals(activity.getPackageName() + ".fileprovider", image.getAuthority());
        File png = new File(NewsHelper.getCacheFile(activity, "screenshot"), "screen.png");
        try (InputStream in = new FileInputStream(png)) {
            byte[] head = new byte[4];
            // A short or empty file fails here before the signature check.
            assertEquals(4, in.read(head));
            // Bytes 1 to 3 of a PNG signature are the letters P, N, G.
            assertTrue(head[1] == 'P' && head[2] == 'N' && head[3] == 'G');
        }
    }
}
