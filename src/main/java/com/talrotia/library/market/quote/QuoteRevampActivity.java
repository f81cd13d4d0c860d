/*
 * Opens a QuoteMainFragment3 with the intent's extras and the code resolved from them, and passes
 * each _refresh list on to that fragment. The activity keeps quoteCode and marketType in step,
 * both here and in setQuoteCode.
 */
package com.talrotia.library.market.quote;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import java.util.List;

import com.talrotia.library.android.util.AppJumpUtil;

import app.res.AnimRes;
import app.res.LayoutRes;
import app.res.ViewIds;

/**
 * The revamp quote screen: hosts QuoteMainFragment3 for the code that the intent carries
 * (key_quote_code, else the current stock), and keeps the code that the page switches to.
 */
public class QuoteRevampActivity extends SwipeBackActivity {

    public QuoteMainFragment3 mainFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = getLayoutInflater().inflate(LayoutRes.com_talrotia_quote_basemain_revamp_activity, null, false);
        setContentView(root);
        overridePendingTransition(AnimRes.push_left_in, AnimRes.push_left_out);
        // Missing extras become an empty Bundle, so the lookup below always has a bundle to read.
        Bundle extras = getIntent() != null ? getIntent().getExtras() : null;
        if (extras == null) {
            extras = new Bundle();
        }
        quoteCode = extras.getString("key_quote_code", AppJumpUtil.getCurrentStockCode());
        // The resolved code is written back so that the fragment finds it even when the intent
        // carried no key_quote_code.
        extras.putString("key_quote_code", quoteCode);
        marketType = RevampUtils.getMarketType(quoteCode);
        mainFragment = new QuoteMainFragment3();
        mainFragment.setArguments(extras);
        mainFragment.setUserVisibleHint(true);
        // savedInstanceState is not checked here, so on re-creation a new fragment replaces
        // whatever the manager restored.
        getSupportFragmentManager().beginTransaction().replace(ViewIds.revamp_base_content, mainFragment).commit();
        setupSwipeBack(root);
    }

    /**
     * This changes only the activity's fields; the fragment's arguments keep the code from
     * onCreate.
     */
    public void setQuoteCode(String code) {
        quoteCode = code;
        marketType = RevampUtils.getMarketType(code);
    }

    @Override
    public void _refresh(List list) {
        // Lists are forwarded only once onCreate has set mainFragment.
        if (mainFragment != null)
            mainFragment._refresh(list);
    }

    @Override
    public void _refreshUI(Message msg) {
    }
}
