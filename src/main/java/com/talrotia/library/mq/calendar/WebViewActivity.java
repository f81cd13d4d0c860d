/*
 * Hosts a MarketWebFragment in the content container for the URL carried as the data of the
 * launching intent, under a back title that closes the activity. The theme is applied before
 * setContentView so the inflated layout uses it.
 */
package com.talrotia.library.mq.calendar;

import android.os.Bundle;
import android.view.View;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.components.IconTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.status.BaseActivity;

import app.market.MarketWebFragment;
import app.res.ViewIds;
import app.res.LayoutRes;

public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppJumpUtil.applyActivityTheme(this);
        AuxiliaryUtil.setTheme(this,false);

        setContentView(LayoutRes.com_talrotia_activity_web_view);

        IconTextView backTitle = findViewById(ViewIds.back_title);
        backTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes directly, without stepping back through the fragment's page history
                // first.
                finish();
            }
        });
        // The fragment gets the mode value 8 and the intent's data URI as a string.
        MarketWebFragment fragment = MarketWebFragment.newInstance(8, getIntent()!=null?getIntent().getData().toString():null);
        AppJumpUtil.replaceFragment(this, ViewIds.content, fragment);
    }
}
