/*
 * Hosts four content fragments (CapFlowFragment, DetailTabFragment, TransactionChartFragment and
 * TurnoverFragment). They are created once in onCreate and swapped into trans_content by
 * selectTab, which also recolours the tab titles. The inherited child field points at the active
 * fragment. Refreshed content, visibility hints and handler messages 101 and 106 are forwarded to
 * it. On UIREADY, an index left in QuoteHelper.pieMaxIndex2 is applied once and then reset to -1.
 */
package com.talrotia.library.market.quote;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;

import java.util.List;

import app.res.LayoutRes;
import app.res.ViewIds;

public class TransTabFragment extends RefreshContentFragment {
    private TransTextView[] tabTitles;
    private View rootView;
    private int selectedColor,unselectedColor;
    private Drawable selectedBg;
    private int selectedIndex;
    private RefreshContentFragment firstTab, secondTab,thirdTab,fourthTab;
    private boolean pendingSelect;

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what){
            case UIREADY:
                if (QuoteHelper.pieMaxIndex2 != -1){
                    selectTab(QuoteHelper.pieMaxIndex2);
                    QuoteHelper.pieMaxIndex2 = -1;
                }
                break;
            case 101:
                // Passes the same message to the active child's handler; nothing is sent when no
                // child is selected.
                if (child!=null)child.mHandler.sendEmptyMessage(101);
            break;
            case 106:
                // Calls showFullAd only when appsFlyerEnabled is false, before forwarding the
                // message.
                if(!AppJumpUtil.appsFlyerEnabled)
                    QuoteTabFragment.showFullAd("", "D");
                if (child!=null)child.mHandler.sendEmptyMessage(106);
                break;
        }
    }

    @Override
    public void sendRequest() {

    }

    @Override
    public void _refresh(List content) {
        if (child!=null)child._refresh(content);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same four instances are reused on every selection, so each keeps its state between
        // tab switches.
        firstTab = new CapFlowFragment();
        secondTab =  new DetailTabFragment();
        thirdTab = new TransactionChartFragment();
        fourthTab = new TurnoverFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.com_talrotia_quote_trans_frag, null);
        return rootView;
    }

    private void selectTab(int index){
        // When pendingSelect is set, the index is applied again even if it is unchanged, and the
        // flag is cleared. Otherwise a repeated index returns early.
        if (pendingSelect) pendingSelect = false;
        else if (selectedIndex == index) return;
        selectedIndex = index;
        // An index outside 0 to 3 leaves child null, so the titles are recoloured but no fragment
        // is swapped in.
        child=null;
        if (selectedIndex == 0) child = firstTab;
        else if (selectedIndex == 1) child = secondTab;
        else if (selectedIndex == 2) child = thirdTab;
        else if (selectedIndex == 3) child = fourthTab;
        for (int i = 0; tabTitles != null && i < tabTitles.length; i++) {
            tabTitles[i].setTextColor( i == index ? selectedColor : unselectedColor);
            AppJumpUtil.setBackgroundSafe(tabTitles[i],  i == index ? selectedBg : null);
        }
        if(child !=null) {
            // The new child gets the current visibility before it is attached.
            child.setUserVisibleHint(isVisible);
            AppJumpUtil.replaceChildFragment(this, ViewIds.trans_content,child );
        }
    }

    public void refreshTrans() {
        if (AppJumpUtil.appsFlyerEnabled) return;
        if(child instanceof CapFlowFragment && ((CapFlowFragment) child).chartPresenter!=null){
            // Delays the request by 200 ms and checks the child again inside the runnable, because
            // the tab may change in the meantime.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(child instanceof CapFlowFragment && ((CapFlowFragment) child).chartPresenter!=null)
                        ((CapFlowFragment) child).sendRequest();
                }
            },200);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The child is told before this fragment's own hint is updated.
        if(child!=null)child.setUserVisibleHint(isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
    }
}
