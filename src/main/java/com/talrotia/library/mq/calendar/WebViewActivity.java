package com.talrotia.library.mq.calendar;

import android.os.Bundle;
import android.view.View;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.components.IconTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.status.BaseActivity;

import app.market.MarketWebFragment;
import com.talrotia.library.mq.calendar.IdIds;
import com.talrotia.library.mq.calendar.LayoutIds;

public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppJumpUtil.applyActivityTheme(this);
        AuxiliaryUtil.setTheme(this,false);

        setContentView(LayoutIds.com_talrotia_activity_web_view);

        IconTextView backTitle = findViewById(IdIds.back_title);
        backTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Type 8 is passed to MarketWebFragment with the intent's data URI. An intent without data
        // would throw here.
        MarketWebFragment fragment = MarketWebFragment.newInstance(8, getIntent()!=null?getIntent().getData().toString():null);
        AppJumpUtil.replaceFragment(this, IdIds.content, fragment);
    }
}
