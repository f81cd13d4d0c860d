/*
 * Activity that hosts a single fragment chosen from the intent's menu id, shown with a slide-in
 * transition and swipe-back support. onCreate reads the quote code, menu id and child index from
 * the intent extras and gets the matching fragment from RevampUtils. It hands the fragment the
 * extras and child index, then places it in the content container. Data arriving through _refresh
 * is forwarded to that fragment, and onResume publishes the menu id in RevampUtils.currentMenuId.
 */
package com.talrotia.library.market.quote;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.BaseFragment;

import java.util.List;

import app.res.AnimRes;
import app.res.LayoutRes;
import app.res.ViewIds;

public class RevampBaseMainActivity extends SwipeBackActivity {

    // 标识菜单index 要跳转到的
    private int menuId;
    // 标识Fragment 的 childIndex
    private int childIndex;
    // 标识code
    private boolean pendingFlag;

    /**
     * Created from menuId in onCreate; stays null when there is no intent or getFragment returns
     * null, and refreshes are then dropped.
     */
    private BaseFragment currentFragment;

    public RevampBaseMainActivity() {
        super();
        // -1 marks menuId and childIndex as not supplied.
        menuId = -1;
        childIndex = -1;
        quoteCode = null;
        pendingFlag = false;
    }

    @Override
    public void _refresh(List bs) {
        if (currentFragment != null)
            currentFragment._refresh(bs);
    }

    @Override
    public void _refreshUI(Message msg) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View alertContainer = getLayoutInflater().inflate(LayoutRes.com_talrotia_quote_basemain_revamp_activity, null, false);
        setContentView(alertContainer);
        overridePendingTransition(AnimRes.push_left_in, AnimRes.push_left_out);
        setupViews();

        Bundle extras = null;
        boolean needNoCode = false;
        if (getIntent() != null) {
            needNoCode = getIntent().getBooleanExtra("key_base_no_need_code", false);
            quoteCode = getIntent().getStringExtra("key_quote_code");
            marketType = RevampUtils.getMarketType(quoteCode);
            extras = getIntent().getExtras();
            menuId = extras.getInt("key_menu_id", -1);
            childIndex = extras.getInt("childIndex", -1);
            quoteCode = extras.getString("key_quote_code", null);
            currentFragment = RevampUtils.getFragment(menuId);
        }
        if (currentFragment != null) {
            // The extras become the fragment's arguments only when the quote code is non-blank or
            // the intent says no code is needed; otherwise the fragment gets no arguments.
            if (needNoCode || !StringUtil.isBlank(quoteCode))
                currentFragment.setArguments(extras);
            // -1 means no child index was supplied, so setCurrentChildIndex is skipped.
            if (childIndex != -1)
                currentFragment.setCurrentChildIndex(childIndex);
            currentFragment.setBackVisible(true);
            currentFragment.setUserVisibleHint(true);
            getSupportFragmentManager().beginTransaction().replace(ViewIds.revamp_base_content,
                    currentFragment).commit();
        }
        setupSwipeBack(alertContainer);
    }

    private void setupViews() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume, so after returning to this activity the shared menu id again names
        // this one.
        RevampUtils.currentMenuId = menuId;
    }
}
