/*
 * Shows an HK Connect page and an SH/SZ Connect page in a ViewPager, with two text tabs styled
 * from theme attributes. Tab clicks go through selectTab, and swipes go through
 * TabPageChangeListener; both write the shared index, pick the child page and restyle the tabs.
 * Quote lists pushed into _refresh are passed on to the child, visibility hints are forwarded to
 * it, and requestChildData starts the child's own fetch. sendRequest does nothing here.
 */
package app.raldelia;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import app.res.AttrRes;
import app.res.ViewIds;
import app.res.LayoutRes;
import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts two tabs, HK Connect at index 0 and SH/SZ Connect at index 1, in a ViewPager. The selected
 * tab index lives in SouthboundUtils.intervalTabIndex, so it outlives this instance, and the
 * page at that index is held as child.
 */
public class RaldeLiaTabFragment extends RefreshContentFragment {
    /**
     * The list order sets the page indexes: HKConnectFragment is 0 and SHSZConnectFragment is 1,
     * matching the numbers used by onTabClick and applyTabStyle.
     */
    private List fragments = new ArrayList();
    private MyFragmentPageAdapter pageAdapter;
    private ViewPager viewPager;

    private TransTextView hkConnectTab,shSzConnectTab;
    private int unselectedColor,selectedColor;
    private Drawable selectedBackground;
    private View rootView;
    private int buyColor,sellColor;
    public RaldeLiaTabFragment() {
    }

    /**
     * The position of each attribute in the array is the index read below, and any attribute that
     * is not resolved falls back to black. The TypedArray is recycled only after every value has
     * been read.
     */
    private void loadTabStyles() {
        TypedArray ta = AuxiliaryUtil.getCurActivity().obtainStyledAttributes(new int[]{AttrRes.com_talrotia_quote_trans_tab_txt_unselected, AttrRes.com_talrotia_quote_trans_tab_txt_selected, AttrRes.com_talrotia_quote_trans_tab_bg_selected,
                AttrRes.com_talrotia_broker_buy_text,AttrRes.com_talrotia_broker_sell_text});
        unselectedColor=ta.getColor(0, Color.BLACK);
        selectedColor=ta.getColor(1, Color.BLACK);
        selectedBackground=ta.getDrawable(2);
        buyColor=ta.getColor(3,Color.BLACK);
        sellColor=ta.getColor(4,Color.BLACK);
        ta.recycle();
    }

    private void initViews(View currentViewLayout) {
        // Any exception during setup is caught and dropped, so the views after the failing step
        // stay unbound.
        try {
            fragments = new ArrayList();
            fragments.add(new HKConnectFragment());
            fragments.add(new SHSZConnectFragment());
            loadTabStyles();

            hkConnectTab = currentViewLayout.findViewById(ViewIds.tab_hk_connect);
            shSzConnectTab = currentViewLayout.findViewById(ViewIds.tab_sh_sz_connect);

            hkConnectTab.setOnClickListener(tabClickListener);
            shSzConnectTab.setOnClickListener(tabClickListener);

            viewPager = currentViewLayout.findViewById(ViewIds.viewpager);
            pageAdapter = new MyFragmentPageAdapter(this, getChildFragmentManager(), fragments);
            viewPager.setAdapter(pageAdapter);
            viewPager.addOnPageChangeListener(new TabPageChangeListener());

            // Returning false leaves touch handling to the pager, so swiping still changes pages.
            viewPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            // Runs after the adapter is set, so setCurrentItem has pages to move to. It reopens
            // the index stored by an earlier instance or an earlier selectTab call.
            selectTab(SouthboundUtils.intervalTabIndex);
        } catch (Exception ignored) {
        }
    }

    private void onTabClick(View view) {
        if(view.getId() == ViewIds.tab_hk_connect) {
            selectTab(0);
        } else if(view.getId() == ViewIds.tab_sh_sz_connect) {
            selectTab(1);
        }
    }

    private class TabPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {

            // selectTab writes the index before setCurrentItem, so a click-driven change finds the
            // index already equal and skips this block; only swipes update the child and the
            // styles here.
            if (SouthboundUtils.intervalTabIndex != position) {
                SouthboundUtils.intervalTabIndex = position;
                if (fragments != null && SouthboundUtils.intervalTabIndex < fragments.size())
                    child = (RefreshContentFragment) fragments.get(SouthboundUtils.intervalTabIndex);
                applyTabStyle(SouthboundUtils.intervalTabIndex);
            }
            // The full-ad request runs on every page selection, even when the index is unchanged.
            MainHelper.delayRequestFullAd("RaldeLia");
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    private void applyTabStyle(int index) {
        try {
            // An index other than 0 or 1 changes nothing. The null background clears the highlight
            // from the tab that is not selected.
            if(index == 0) {
                hkConnectTab.setTextColor(selectedColor);
                shSzConnectTab.setTextColor(unselectedColor);
                AppJumpUtil.setBackgroundSafe(hkConnectTab,selectedBackground);
                AppJumpUtil.setBackgroundSafe(shSzConnectTab,null);
            } else if(index == 1) {
                shSzConnectTab.setTextColor(selectedColor);
                hkConnectTab.setTextColor(unselectedColor);
                AppJumpUtil.setBackgroundSafe(shSzConnectTab,selectedBackground);
                AppJumpUtil.setBackgroundSafe(hkConnectTab,null);
            }
        } catch (Exception ignored) {
        }
    }

    private final View.OnClickListener tabClickListener=v->onTabClick(v);
    @Override
    public void _refreshUI(Message message) {
    }

    @Override
    public void _refresh(List quoteList) {
        super._refresh(quoteList );
        // Only non-empty lists reach the child; the list must not be null because size() is called
        // on it.
        if(quoteList .size() != 0) {
            if(child != null)
                child._refresh( quoteList );
        }
    }

    @Override
    public void sendRequest() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.com_talrotia_dashboard_raldelia_revamp, null);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The refresh control's visibility is set to the negation of the appsFlyerEnabled flag
            // each time the fragment becomes visible.
            boolean viewMode = !(AppJumpUtil.appsFlyerEnabled);
            AppJumpUtil.updateRefreshVisibility(viewMode);
        }
        if (child != null) {
            child.setUserVisibleHint(isVisibleToUser);
        }
    }

    public  void requestChildData () {
        if(child != null){
            // Each child type has its own fetch method: refreshData for HK and performRequest for
            // SH/SZ.
            if(child instanceof HKConnectFragment) {
                ((HKConnectFragment) this.child).refreshData();
            }
            if(child instanceof SHSZConnectFragment) {
                ((SHSZConnectFragment) this.child).performRequest();
            }

        }
    }
    public void selectTab(int position) {
        try {
            // The index is stored even when the pager does not exist yet. For example,
            // selectTab(1) before onCreateView stores 1, and initViews then opens tab 1.
            SouthboundUtils.intervalTabIndex = position;
            if (viewPager != null && SouthboundUtils.intervalTabIndex < fragments.size()) {
                viewPager.setCurrentItem(SouthboundUtils.intervalTabIndex);
                applyTabStyle(position);

                if (fragments != null) {
                    child = (RefreshContentFragment) fragments.get(SouthboundUtils.intervalTabIndex);
                }
            }
        } catch (Exception ignored) {
        }
    }
}
