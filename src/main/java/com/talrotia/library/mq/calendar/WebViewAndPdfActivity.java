/*
 * Same shell as a plain web page activity, but it hosts a WebviewAndPdfFrag given the intent's
 * data URL. Both the back title and the hardware back key go first to the fragment's
 * onBackPressed. The activity finishes, or falls back to default key handling, only when the
 * fragment does not consume the press.
 */
package com.talrotia.library.mq.calendar;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.components.IconTextView;
import com.talrotia.library.external.WebviewAndPdfFrag;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.status.BaseActivity;

import app.res.ViewIds;
import app.res.LayoutRes;

public class WebViewAndPdfActivity extends BaseActivity {
    /**
     * Kept as a field so the back title and onKeyDown can offer each back press to the fragment
     * first.
     */
    WebviewAndPdfFrag frag;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppJumpUtil.applyActivityTheme(this);
        AuxiliaryUtil.setTheme(this,false);

        setContentView(LayoutRes.com_talrotia_activity_web_view);

        IconTextView backTitle = findViewById(ViewIds.back_title);
        backTitle.setOnClickListener(this::onBackClicked);
        String url = getIntent() != null ? getIntent().getData().toString() : null;
        frag = new WebviewAndPdfFrag();
        frag.setUrl(url);
        AppJumpUtil.replaceFragment(this, ViewIds.content, frag);
    }

    /**
     * A true result from the fragment means it handled back itself, so the activity stays open;
     * otherwise it finishes.
     */
    private void onBackClicked(View v){
        if (frag != null && frag.onBackPressed()) {
            return;
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // When the fragment consumes the press, super.onKeyDown is skipped, so the activity's
            // default back handling is not started for this key-down.
            if (frag != null && frag.onBackPressed()) {
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
