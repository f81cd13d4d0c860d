/*
 * Shows a grid of shortcut entries on the Hong Kong stock "more" screen and logs the screen view
 * when it is created. The grid is filled once from AppJumpUtil's shortcut list through
 * ShortCutGridAdapter. The fragment requests no data, so sendRequest and _refreshUI do nothing.
 */
package com.talrotia.library.mq.dashboard;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrotia.library.android.mq.global.search.shortcut.ShortCutEmu;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.components.MyGridView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;

import java.util.List;

import app.res.LayoutRes;
import app.res.ViewIds;

public class HkMenuFragment extends RefreshContentFragment {
    View rootView;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.com_talrotia_dashboard_hk_menu, null);
        AppJumpUtil.logScreen("Dashboard_HKStock_More");
        initGrid();
        return rootView;
    }

    private void initGrid() {
        MyGridView grid = (MyGridView) rootView.findViewById(ViewIds.gridview);
        // The adapter copies this list, so later changes to it do not reach the grid.
        List<ShortCutEmu> shortCutList = AppJumpUtil.getShortCutList();
        ShortCutGridAdapter adapter = new ShortCutGridAdapter(AppJumpUtil.currentActivity, shortCutList);
        grid.setAdapter(adapter);
    }

    @Override
    public void sendRequest() {
    }

    @Override
    public boolean onBackPressed() {
        BaseFragment fragment = AppJumpUtil.currentFragment;
        // When the dashboard fragment is current, back switches it to mode 1 and the press is
        // consumed. Otherwise the base handling runs.
        if (fragment instanceof DashBoardMianFM) {
            ((DashBoardMianFM) fragment).switchMode(1);
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void _refreshUI(Message msg) {
    }
}
