/*
 * Hosts the historical-data screen: a tab strip over a ViewPager whose four pages are
 * HistoricalDataFragment instances for tabs 0 to 3. onCreateView inflates the layout, and
 * initViews wires the page listener and builds the pages through setupTabs. Each page selection
 * goes through selectPage, which records the position, switches currentFragment, moves the tab
 * strip and logs a screen name. currentFragment receives forwarded data and performCurrentRequest
 * calls. The host sends no request of its own.
 */
package app.raldelia;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import app.res.ArrayIds;
import app.res.LayoutRes;
import app.res.ViewIds;

import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.MainHelper;

import java.util.ArrayList;
import java.util.List;

public class RaldeLiaFragment extends RefreshContentFragment {
    /**
     * Time at which initViews ran. The page listener ignores one stray selection within 50 ms of
     * it.
     */
    private long initTime;
    protected String[] tabTitles = new String[0];
    protected TabPagerStrip tabStrip;
    public ViewPager viewPager;
    protected MyFragmentPageAdapter pagerAdapter;
    /**
     * Page list. Its index equals the tab number passed to newInstance.
     */
    public List fragments = new ArrayList();
    public RefreshContentFragment currentFragment;
    public View rootView;
    /**
     * Last chosen page. It can be set through setCurrentPage before the tabs exist.
     */
    protected int currentPosition;
    protected ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
        }


        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // right after setup, a page other than the stored one is ignored once
            if (guardInitialSelection && System.currentTimeMillis() - initTime < 50 && position != currentPosition) {
                guardInitialSelection = false;
                position = currentPosition;
            }
            selectPage(position);
            MainHelper.delayRequestFullAd("RaldeLia");
        }

    };

    private boolean guardInitialSelection = true;

    @Override
    public void _refresh(List data) {
        // Empty lists, and calls made before any page is current, are dropped.
        if (data.size() != 0 && currentFragment != null)
            currentFragment._refresh(data);
    }

    @Override
    public void _refreshUI(Message msg) {

    }

    protected void initViews() {
        tabStrip = rootView.findViewById(ViewIds.id_tab);
        viewPager = rootView.findViewById(ViewIds.viewpage);
        pagerAdapter = new MyFragmentPageAdapter(this, getChildFragmentManager(), fragments);
        if (viewPager != null)
            viewPager.addOnPageChangeListener(pageChangeListener);
        // The guard and timestamp are set before setupTabs, so any selection fired while the pager
        // adapter is attached falls inside the window.
        guardInitialSelection = true;
        initTime = System.currentTimeMillis();
        tabStrip.setTabSelectedListener(new TabPagerStrip.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
            }

            @Override
            public void onTabReselected(int position) {
            }
        });
        setupTabs();
    }

    @Override
    public void sendRequest() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.com_talrotia_raldelia_s_n_revamp, container, false);
        initViews();
        return rootView;
    }

    /**
     * The position is stored first, even when out of range; setupTabs later uses it only if it is
     * below the page count.
     */
    public void selectPage(int position) {
        currentPosition = position;
        if (currentPosition >= fragments.size())
            return;
        currentFragment = (RefreshContentFragment) fragments.get(currentPosition);
        tabStrip.setCurrentItem(currentPosition);

        // Positions 0 to 3 match the tabs built in setupTabs; other values log nothing.
        switch (position) {
            case 0:
                AppJumpUtil.logScreen("SHSZHKConnect_RaldeLia_HistoricalDataHK_SH");
                break;
            case 1:
                AppJumpUtil.logScreen("SHSZHKConnect_RaldeLia_HistoricalDataHK_SZ");
                break;
            case 2:
                AppJumpUtil.logScreen("SHSZHKConnect_RaldeLia_HistoricalDataSH");
                break;
            case 3:
                AppJumpUtil.logScreen("SHSZHKConnect_RaldeLia_HistoricalDataSZ");
                break;
            default:
                break;
        }
    }

    protected void setupTabs() {
        // Builds nothing unless the views, the list and the pager adapter all exist.
        if (fragments == null || viewPager == null || pagerAdapter == null || tabStrip == null)
            return;

        tabTitles = AppJumpUtil.getStringArray(ArrayIds.com_talrotia_connect_quota_array);

        // Clearing first means a repeated call replaces the four pages instead of adding more.
        fragments.clear();
        fragments.add(HistoricalDataFragment.newInstance(0));
        fragments.add(HistoricalDataFragment.newInstance(1));
        fragments.add(HistoricalDataFragment.newInstance(2));
        fragments.add(HistoricalDataFragment.newInstance(3));

        viewPager.setAdapter(pagerAdapter);
        // The titles and selected tab are set only when the stored position is a valid page.
        if (currentPosition < fragments.size()) {
            currentFragment = (RefreshContentFragment) fragments.get(currentPosition);
            tabStrip.setTitles(viewPager, tabTitles);
            tabStrip.setCurrentItem(currentPosition);
        }
    }

    public void performCurrentRequest() {
        if (currentFragment != null)
            currentFragment.performRequest();
    }

    /**
     * Unlike selectPage, this leaves currentFragment unchanged and logs a screen name only for
     * position 0.
     */
    public void setCurrentPage(int position) {
        currentPosition = position;
        if (tabStrip != null)
            tabStrip.setCurrentItem(position);
        switch (position) {
            case 0:
                AppJumpUtil.logScreen("SHSZHKConnect_RaldeLia_HistoricalDataHK_SH");
                break;
        }
    }
}
