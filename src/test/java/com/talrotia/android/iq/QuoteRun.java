package com.talrotia.android.iq;

import android.content.Intent;

import com.talrotia.library.market.quote.QuoteRevampActivity;
import com.talrotia.library.market.quote.RevampUtils;

import org.robolectric.Robolectric;

/** Opens a code's quote as the search and the quote links do (RevampUtils.startQuoteActivity). */
final class QuoteRun {
    private QuoteRun() { }

    static QuoteRevampActivity open(MainActivity main, String code) throws Exception {
        RevampUtils.startQuoteActivity(code);
        return shown(main);
    }

    /** The quote page that the app started from main, once its price shows. */
    /** The intent of the quote page that the app started, or null within 5 s. */
    static Intent started(MainActivity main) throws Exception {
        return AppRun.started(main, i -> i.getComponent() != null
                && QuoteRevampActivity.class.getName().equals(i.getComponent().getClassName()), 5_000);
    }

    static QuoteRevampActivity shown(MainActivity main) throws Exception {
        Intent quote = started(main);
        if (quote == null) throw new AssertionError("no quote page started");
        QuoteRevampActivity activity = Robolectric.buildActivity(QuoteRevampActivity.class, quote).setup().get();
        AppRun.until(() -> activity.mainFragment.quoteFragment != null && activity.mainFragment.quoteFragment.priceText != null
                && activity.mainFragment.quoteFragment.priceText.getText().length() > 0, 20_000);
        return activity;
    }
}
