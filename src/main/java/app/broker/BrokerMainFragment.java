/*
 * Builds the broker screen: a tab strip over a two-page ViewPager, an index bar above it, and a
 * VELBENIX page that takes the place of the tab content in the same layout. childFM tracks
 * whichever fragment is in front. The refresh button, back title, ad request and menu switching
 * all branch on whether that fragment is the VELBENIX one. showVelbenix and returnToMain swap the
 * visible container and keep childFM in step, and changeMenu closes VELBENIX before any tab
 * switch. onDestroy resets lastChildIndex and BrokerUtils.brokerPageShown, which changeMenu and
 * onBackPressed read.
 */
package app.broker;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AdUtil;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.components.IconTextView;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.IndexBarBmpFM;
import com.talrotia.library.external.IndexBarSsFM;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.broker.BrokerVelbenixFragment;
import com.talrotia.library.mq.broker.BrokerStockFragment;
import com.talrotia.library.mq.broker.BrokerStockFragment2;
import com.talrotia.library.market.quote.RevampUtils;

import java.util.ArrayList;
import java.util.List;

import com.talrotia.android.iq.R;

/**
 * Broker screen with two tabs plus a VELBENIX child page that slides over the main content.
 */
public class BrokerMainFragment extends BaseFragment {
    /**
     * Tab fragments in tab order, matching the titles array: index 0 is BrokerStockFragment2 and
     * index 1 is BrokerStockFragment. currentChildIndex indexes into this list.
     */
    private ArrayList fragments;
    /**
     * Passing this to showPage shows the VELBENIX container; childPosition shows the tab content
     * instead.
     */
    private final int mainPosition = 0;
    private final int childPosition = 1;
    private IconTextView backTitle;
    public View mainContent;
    private View childContent;
    /**
     * Created once in initViews and reused by every showVelbenix and returnToMain call; onDestroy
     * sets it to null.
     */
    public BrokerVelbenixFragment velbenixFragment;
    private boolean destroyed;
    private TabPagerStrip tabStrip;
    /**
     * Left null, so the tab strip is given no red-dot flags.
     */
    private boolean[] redPoints;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. The inherited view field must be set before initViews, which
        // looks up every child view through it.
        view = inflater.inflate(R.layout.com_talrotia_borker_main, null);
        addAd(view);
        initViews();
        return view;
    }

    protected void initViews() {
        bindBackButton(view);
        tabStrip = (TabPagerStrip) view.findViewById(R.id.id_tab);
        ViewPager vp = (ViewPager) view.findViewById(R.id.viewpage);
        refresh = (ImageView) view.findViewById(R.id.refresh);
        search = (ImageView) view.findViewById(R.id.search);

        backTitle = (IconTextView) view.findViewById(R.id.itv_back_title);
        backTitle.setIconVisible(false);
        mainContent = view.findViewById(R.id.main_content);
        childContent = view.findViewById(R.id.child_content);

        velbenixFragment = new BrokerVelbenixFragment();
        AppJumpUtil.setViewSize(refresh, 28, 28);
        AppJumpUtil.setViewSize(search, 28, 28);
        search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopupBar(true);
            }
        });
        refresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears the VELBENIX fragment's pending scroll before reloading, so a manual
                // refresh does not apply it.
                velbenixFragment.pendingScroll = false;
                refresh();
                // When appsFlyerEnabled is set, the index bar reloads only if
                // SettingHelper.updateType is not 1; when it is not set, the index bar always
                // reloads.
                if (indexbar != null && (AppJumpUtil.appsFlyerEnabled && SettingHelper.updateType != 1
                        || !AppJumpUtil.appsFlyerEnabled)) {
                    indexbar.performRequest();
                }
                // The full-screen ad request is tagged "velbenix" only while the VELBENIX page is
                // in front.
                if (childFM != null && childFM instanceof BrokerVelbenixFragment) {
                    MainHelper.delayRequestFullAd("velbenix", "D");
                } else {
                    MainHelper.delayRequestFullAd("", "D");
                }
            }
        });

        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // While hasNewsSync is set, a page selection does not switch menus: the strip is
                // pointed back at currentChildIndex and lastChildIndex is synced to it.
                // onPageScrolled clears the flag, so the next real swipe goes through changeMenu.
                if (AppJumpUtil.hasNewsSync) {
                    if(tabStrip != null) {
                        tabStrip.setCurrentItem(currentChildIndex);
                    }
                    lastChildIndex = currentChildIndex;
                } else {
                    changeMenu(position);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (AppJumpUtil.hasNewsSync) {
                    AppJumpUtil.hasNewsSync = false;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // IndexBarSsFM is used only when appsFlyerEnabled and LoginState.isStatusThree() both
        // hold; every other case gets IndexBarBmpFM.
        if (AppJumpUtil.appsFlyerEnabled) {
            if (LoginState.isStatusThree()) {
                indexbar = new IndexBarSsFM();
            } else {
                indexbar = new IndexBarBmpFM();
            }
        } else {
            indexbar = new IndexBarBmpFM();
        }
        AppJumpUtil.replaceChildFragment(this, R.id.indexbar_content, indexbar);

        String[] titles;
        redPoints = null;
        titles = AppJumpUtil.getStringArray(R.array.com_talrotia_broker_array);
        fragments = new ArrayList<>();
        fragments.add(new BrokerStockFragment2());
        fragments.add(new BrokerStockFragment());
        // The adapter must be set before setTitles, which binds the strip to this ViewPager.
        vp.setAdapter(new MyFragmentPageAdapter(this, getChildFragmentManager(), fragments));
        tabStrip.setRedPoints(redPoints);
        tabStrip.setTitles(vp, titles);

        // childFM starts as the tab at currentChildIndex, so the back, refresh and ad logic all
        // begin in tab mode.
        childFM = (RefreshContentFragment) fragments.get(currentChildIndex);
        tabStrip.setCurrentItem(currentChildIndex);

        backTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From the VELBENIX page, back returns to the tabs; otherwise it closes the activity
                // only when swipe-back is enabled.
                if (childFM != null) {
                    if (childFM instanceof BrokerVelbenixFragment) {
                        returnToMain();
                    } else {
                        if (RevampUtils.swipeBackEnabled){
                            AppJumpUtil.currentActivity.finish();
                        }
                    }
                }
            }
        });
    }


    /**
     * Leaves the VELBENIX page: shows the tab content, detaches the VELBENIX fragment and restores
     * childFM to the current tab.
     */
    public void returnToMain() {
        // childPosition brings the tab content back with the right-in animation and the title
        // without its icon.
        showPage(childPosition);
        velbenixFragment.setUserVisibleHint(false);
        AppJumpUtil.removeChildFragment(BrokerMainFragment.this, velbenixFragment);
        // The bound check keeps an out-of-range index from throwing; childFM then keeps the VELBENIX
        // fragment.
        if (currentChildIndex < fragments.size()) {
            childFM = (RefreshContentFragment) fragments.get(currentChildIndex);
        }
        if (childFM != null) {
            // Only BrokerStockFragment2 gets alignCaptureLocation once the tab content is visible
            // again.
            if (childFM instanceof BrokerStockFragment2) {
                ((BrokerStockFragment2) childFM).alignCaptureLocation();
            }
        }
    }

    /**
     * Opens the VELBENIX page of the holder that BrokerUtils.stockCode and participantId name, the
     * counterpart of returnToMain.
     */
    public void showVelbenix() {
        showPage(mainPosition);
        velbenixFragment.setUserVisibleHint(true);
        // showPage runs first, so the child container is already visible when the fragment is
        // placed into it.
        AppJumpUtil.replaceChildFragment(this, R.id.child_content, velbenixFragment);
        // From here on, childFM being a BrokerVelbenixFragment is what marks the VELBENIX page as
        // open; returnToMain undoes this.
        childFM = velbenixFragment;
    }

    /**
     * mainPosition shows the VELBENIX child view; childPosition shows the tab content. Any other
     * index does nothing.
     */
    public void showPage(int pageIndex) {
        switch (pageIndex) {
            case mainPosition:
                backTitle.setIconVisible(true);
                backTitle.setText(AppJumpUtil.getResString(R.string.com_talrotia_menu_broker_velbenix_holdings));
                backTitle.setTextColor(AppJumpUtil.getColorCompat(R.color.com_talrotia_white));
                // 从右向左释入的动画效果
                childContent.startAnimation(AnimationUtils.loadAnimation(AppJumpUtil.appContext, R.anim.push_left_in));
                childContent.setVisibility(View.VISIBLE);
                mainContent.setVisibility(View.GONE);
                break;
            case childPosition:
                backTitle.setText(AppJumpUtil.getResString(R.string.com_talrotia_menu_broker_trans));
                backTitle.setIconVisible(false);
                // 从左向右释入的动画效果
                mainContent.startAnimation(AnimationUtils.loadAnimation(AppJumpUtil.appContext, R.anim.push_right_in));
                mainContent.setVisibility(View.VISIBLE);
                childContent.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void changeMenu(final int currentIndex) {
        try {
            // Clearing hasNewsSync here lets the next onPageSelected be handled normally.
            if (AppJumpUtil.hasNewsSync) {
                AppJumpUtil.hasNewsSync = false;
            }
            // The VELBENIX page is closed first so the switch applies to the tab content.
            if (childFM != null && childFM instanceof BrokerVelbenixFragment) {
                returnToMain();
            }
            // Reselecting the current tab does not switch. The tab fragment reloads only if
            // refreshChildAndScrollTop returns true, and then the method returns. A lastChildIndex
            // of -1, set in onDestroy, skips this shortcut, so the first selection always reaches
            // super.changeMenu. Example: with tab 1 showing and VELBENIX open, tapping tab 1 first
            // closes VELBENIX, which puts childFM back to tab 1, and then only refreshes tab 1.
            if (lastChildIndex != -1 && currentChildIndex == currentIndex) {
                if (childFM != null) {
                    if (childFM.refreshChildAndScrollTop()) {
                        childFM.performRequest();
                    }
                }
                return;
            }
            // super.changeMenu runs before childFM and the strip are updated. For an index outside
            // 0..1, fragments.get throws and the catch below discards the exception, leaving
            // childFM unchanged.
            super.changeMenu(currentIndex);
            childFM = (RefreshContentFragment) fragments.get(currentIndex);
            if (tabStrip != null) {
                tabStrip.setCurrentItem(currentIndex);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void _refresh(List stList) {
        // Only the index bar receives pushed list updates; the tab fragments are not fed from
        // here.
        if (indexbar != null) {
            indexbar._refresh(stList);
        }
    }

    @Override
    public void _refreshUI(Message msg) {
    }

    /**
     * Only the VELBENIX page adds a background target to the full-screen ad request.
     */
    @Override
    public void requestFullAd(String forTesting){
        if(childFM != null && childFM instanceof BrokerVelbenixFragment){
            Bundle b = new Bundle();
            b.putString(AdUtil.backgroundTargetKey, "velbenix");
            MainHelper.delayRequestFullAd(forTesting, "D", b);
        }else{
            MainHelper.delayRequestFullAd(forTesting,"D");
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed only while this fragment is current and brokerPageShown is set. It then
        // switches the main menu to ModuleManager.lastMenuId, or to menu 20 when no menu is
        // recorded (-1), and returns true. In every other case the base class handles it.
        if (AppJumpUtil.currentFragment != null && AppJumpUtil.currentFragment instanceof BrokerMainFragment &&
                BrokerUtils.brokerPageShown) {
            if (ModuleManager.lastMenuId == -1) {
                ModuleManager.changeMainMenu(20);
            } else {
                ModuleManager.changeMainMenu(ModuleManager.lastMenuId);
            }
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resetting lastChildIndex to -1 makes the next changeMenu skip the reselect shortcut.
        // Clearing brokerPageShown stops onBackPressed from intercepting back once this screen is
        // gone.
        lastChildIndex = -1;
        destroyed = true;
        velbenixFragment = null;
        BrokerUtils.brokerPageShown = false;
    }

    @Override
    public void dismissAllLoading() {
        // Only the fragment in front, whether a tab or VELBENIX, has its loading indicator hidden.
        if (childFM != null) {
            childFM.setLoadingVisibility(false);
        }
    }
}
