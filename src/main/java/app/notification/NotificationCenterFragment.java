/*
 * Runs a notification centre screen: a tab pager of notification lists, and an article pane that
 * slides over it. onCreateView inflates the layout and resets per-view state. initViews then wires
 * the header buttons and builds the pager through setupPager, and setupLiveVideoEntry decides
 * whether the live video banner is eligible; onResume later requests that banner. childFM names
 * the fragment that receives _refresh data: the selected tab, or newsFragment while an article is
 * open. showNewsContent and showList swap the two panes through animateToPage. currentChildIndex
 * is shared by the pager listener, changeMenu and showList, so closing an article returns to the
 * same tab.
 */
package app.notification;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AdUtil;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.PushNotificationHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.IconTextView;
import com.talrotia.library.components.ShadowHelper;
import com.talrotia.library.components.ShadowProperty;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.mq.pricealert.AlertedListFragment;
import com.talrotia.library.mq.pricealert.PriceAlertHelper;
import com.android.volley.Response;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.admanager.AppEventListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import app.res.AnimRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import app.news2.FontSizePopup;
import w3.NewsContentFragment;

public class NotificationCenterFragment extends BaseFragment {
    private ImageView alertView;
    private ImageView editView;
    /**
     * One-shot guard for the pager listener, re-armed in onCreateView and cleared the first time
     * it overrides a page selection.
     */
    private boolean skipPageSelect = true;
    private MyFragmentPageAdapter pagerAdapter;
    /**
     * Time of the last onCreateView in milliseconds; onPageSelected only applies its guard within
     * 50 ms of it.
     */
    private long createdTime;
    private TabPagerStrip tabStrip;
    private ViewPager viewPager;
    private RelativeLayout normalTitleBar;
    private RelativeLayout contentTitleBar;
    private IconTextView backTitleView;
    private FontSizePopup filterPopup;
    /**
     * Page fragments in tab order, so an index into this list is also a pager page index and a tab
     * strip index.
     */
    private List childFragments;
    private View mainContentView;
    private FrameLayout newsContentView;
    public NewsContentFragment newsFragment;
    /**
     * Set by setupLiveVideoEntry and checked again when a banner request is made and when a banner
     * finishes loading.
     */
    private boolean liveVideoAdEnabled = false;
    private AdManagerAdView adView8;
    /**
     * Static, and reassigned each time initViews runs for a new view.
     */
    public static ImageView zoomInView;
    public static ImageView zoomOutView;
    private LinearLayout liveVideoAdLayout;

    /**
     * Page 0 is the news list and shows neither icon; every other page shows the alert icon, and
     * the edit icon stays hidden in both cases.
     */
    private void updateHeaderIcons(int pageIndex) {
        if (pageIndex == 0) {
            alertView.setVisibility(View.GONE);
            editView.setVisibility(View.GONE);
        } else {
            alertView.setVisibility(View.VISIBLE);
            editView.setVisibility(View.GONE);
        }
    }

    private void setupLiveVideoEntry() {
        // The banner is eligible only in chart mode 2 and when appsFlyerEnabled is false.
        boolean adEligible = LoginState.getChartMode() == 2 && !AppJumpUtil.appsFlyerEnabled;
        liveVideoAdEnabled = adEligible;
        // When not eligible, liveVideoAdLayout is never looked up, and requestLiveVideoAd returns
        // before touching it.
        if (!adEligible) return;

        liveVideoAdLayout = (LinearLayout) view.findViewById(ViewIds.liveVideoAdll);
        if (newsFragment != null) {
            // Whenever the news fragment fires its update event, the banner area is hidden.
            newsFragment.setUpdateListener(new AdUtil.AdEventCallback() {
                @Override
                public void onEvent() {
                    if (liveVideoAdLayout != null) {
                        liveVideoAdLayout.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    private void requestLiveVideoAd() {
        // Both this screen's eligibility and the global AdUtil.adsEnabled flag must hold; the
        // close app event further down clears the global flag.
        if (!liveVideoAdEnabled || !AdUtil.adsEnabled) return;

        // The shadow is applied to the banner container before any ad is requested, so it is in
        // place when the layout becomes visible.
        ShadowProperty s = new ShadowProperty()
                .setShadowColor(0x88000000)
                .setShadowDy(5)
                .setShadowRadius(10);
        ShadowHelper.applyShadow(s, liveVideoAdLayout, 0x88000000);

        // Asks the server whether the live video entry point is switched on; the request URL comes
        // from a string resource, and no error listener is passed.
        RequestCommand.send4StringCommon(new Response.Listener() {
            public void handleResponse(String response) {
                JSONObject jsonObject = null;
                // A malformed response leaves jsonObject null and the method returns, leaving the
                // layout's visibility as it was.
                try {
                    jsonObject = new JSONObject(response);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                if (jsonObject == null)
                    return;
                String status = jsonObject.optString("entry_points_status");
                // Only the exact value "ON" creates a banner; a blank or missing status, or any
                // other value, hides the layout instead.
                if (!StringUtil.isBlank(status) && status.equals("ON")) {
                    // onResume can run this request repeatedly, so the previous banner is
                    // destroyed before a new one replaces it.
                    if (adView8 != null)
                        adView8.destroy();
                    adView8 = AdUtil.createLiveVideoBanner(AdUtil.financeChannel, "stocks", "Notification", new AdListener() {
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            if (liveVideoAdLayout == null)
                                return;
                            liveVideoAdLayout.setVisibility(View.INVISIBLE);
                        }

                        public void onAdLoaded() {
                            super.onAdLoaded();
                            // The flags are checked again because they may have changed between
                            // the request and the load.
                            if (!liveVideoAdEnabled || !AdUtil.adsEnabled)
                                return;
                            if (liveVideoAdLayout == null)
                                return;
                            liveVideoAdLayout.setVisibility(View.VISIBLE);
                            // Sizing and attaching are deferred with post; removing all views
                            // first leaves the banner at a fixed height of 50 as the container's
                            // single child.
                            liveVideoAdLayout.post(new Runnable() {
                                public void run() {
                                    AdUtil.applyBannerLayoutWithHeight(liveVideoAdLayout, adView8, 50);
                                    if (liveVideoAdLayout != null) {
                                        liveVideoAdLayout.removeAllViews();
                                        if (adView8 != null)
                                            liveVideoAdLayout.addView(adView8);
                                    }
                                }
                            });
                        }
                    }, new AppEventListener() {
                        public void onAppEvent(String name, String data) {
                            // When the ad sends this event with data "Y", the static adsEnabled
                            // flag is cleared, so later calls to requestLiveVideoAd return early.
                            if (name.equals("close_live_video_entry_point") && data.equals("Y")) {
                                AdUtil.adsEnabled = false;
                                liveVideoAdLayout.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                } else {
                    if (liveVideoAdLayout == null)
                        return;
                    liveVideoAdLayout.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onResponse(Object response) {
                // The listener receives an untyped response and casts it to String for
                // handleResponse.
                handleResponse((String) response);
            }
        }, null, AuxiliaryUtil.getString(StringRes2.com_talrotia_check_video_ad), "");
    }

    /**
     * Does nothing if the view has not been inflated; otherwise a fresh NewsContentFragment is
     * created for every new view.
     */
    private void initViews() {
        if (view != null) {
            newsFragment = new NewsContentFragment();
            mainContentView = view.findViewById(ViewIds.main_content);
            newsContentView = (FrameLayout) view.findViewById(ViewIds.news_content);
            tabStrip = view.findViewById(app.res.ViewIds.id_tab);
            viewPager = view.findViewById(app.res.ViewIds.viewpage);

            alertView = (ImageView) view.findViewById(app.res.ViewIds.alert);
            AppJumpUtil.setViewSize(alertView, 28, 28);
            editView = (ImageView) view.findViewById(app.res.ViewIds.edit);
            AppJumpUtil.setViewSize(editView, 28, 28);
            backTitleView = (IconTextView) view.findViewById(app.res.ViewIds.back_title);
            headerIcon = (ImageView) view.findViewById(app.res.ViewIds.bookmark);
            zoomInView = (ImageView) view.findViewById(app.res.ViewIds.zoomin);
            zoomOutView = (ImageView) view.findViewById(app.res.ViewIds.zoomout);
            // The indicators are passed in this order: bookmark icon, zoom-out, zoom-in.
            newsFragment.setIndicators(new ImageView[]{headerIcon, zoomOutView, zoomInView});
            AppJumpUtil.setViewSize(headerIcon, 28, 28);
            AppJumpUtil.setViewSize(zoomInView, 28, 28);
            AppJumpUtil.setViewSize(zoomOutView, 28, 28);

            normalTitleBar = (RelativeLayout) view.findViewById(app.res.ViewIds.normal_title);
            contentTitleBar = (RelativeLayout) view.findViewById(app.res.ViewIds.content_title);

            backTitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showList();
                }
            });
            // The zoom-in button opens the font size popup.
            zoomInView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFilterPopup();
                }
            });
            // The zoom-out button asks the article fragment to share, with mode 1.
            zoomOutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (newsFragment != null) {
                        newsFragment.shareArticle(zoomOutView, 1);
                    }
                }
            });
            alertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppJumpUtil.hasNewsSync = true;
                    // The alert icon is hidden on tab 0, so the index is shifted down by one; for
                    // example, tab 2 passes 1.
                    ModuleManager.changeMainMenuByChild(95, currentChildIndex - 1);
                }
            });

            setupPager();
        }
    }

    /**
     * Slides back to the list, detaches the article fragment and points childFM at the current tab
     * again, so refresh data goes back to the list.
     */
    public void showList() {
        animateToPage(0);
        AppJumpUtil.removeChildFragment(this, newsFragment);
        childFM = (RefreshContentFragment) childFragments.get(currentChildIndex);
    }

    /**
     * Builds one of three layouts. Without a device token there is a single news tab and the
     * titles stay null. With a token and appsFlyerEnabled false there are three tabs. With a token
     * and it true there are four, with an extra AlertedListFragment(0) at index 1. The titles and
     * the fragments are kept in the same order.
     */
    public void setupPager() {
        String[] tabTitles = null;
        childFragments = new ArrayList();
        if (!StringUtil.isBlank(PushNotificationHelper.deviceToken)) {
            if (!AppJumpUtil.appsFlyerEnabled) {
                tabTitles = new String[]{
                        AppJumpUtil.appResources.getString(StringRes2.com_talrotia_notification_news),
                        AppJumpUtil.appResources.getString(StringRes2.com_talrotia_stock_tracking),
                        AppJumpUtil.appResources.getString(StringRes2.com_talrotia_notification_alerted_forex)
                };
                childFragments.add(new NotificationNewsFragment());
                childFragments.add(AlertedListFragment.newInstance(2));
                childFragments.add(AlertedListFragment.newInstance(1));
            } else {
                tabTitles = new String[]{
                        AppJumpUtil.appResources.getString(StringRes2.com_talrotia_notification_news),
                        AppJumpUtil.appResources.getString(StringRes2.com_talrotia_notification_alerted_stock),
                        AppJumpUtil.appResources.getString(StringRes2.com_talrotia_stock_tracking),
                        AppJumpUtil.appResources.getString(StringRes2.com_talrotia_notification_alerted_forex)
                };
                childFragments.add(new NotificationNewsFragment());
                childFragments.add(AlertedListFragment.newInstance(0));
                childFragments.add(AlertedListFragment.newInstance(2));
                childFragments.add(AlertedListFragment.newInstance(1));
            }
        } else {
            childFragments.add(new NotificationNewsFragment());
        }

        // Every rebuild starts on the first tab, the news list, and childFM follows it.
        currentChildIndex = 0;
        pagerAdapter = new MyFragmentPageAdapter(this, getChildFragmentManager(), childFragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new PageChangeListener());
        childFM = (RefreshContentFragment) childFragments.get(currentChildIndex);
        tabStrip.setTitles(viewPager, tabTitles);
        tabStrip.setCurrentItem(currentChildIndex);
        updateHeaderIcons(currentChildIndex);
    }

    /**
     * The popup is created once per view and reused, but its listener is set again on every open;
     * gravity 17 is Gravity.CENTER.
     */
    public void showFilterPopup() {
        if (filterPopup == null) {
            filterPopup = new FontSizePopup(AppJumpUtil.appContext);
        }
        filterPopup.setListener(new FontSizePopup.FontSizeListener() {
            @Override
            public void onFontSizeChanged(int newSize, int oldSize) {
                newsFragment.refreshTextSizes(newSize, oldSize);
            }
        });
        filterPopup.showAtLocation(view, 17, 0, 0);
    }

    /**
     * Does nothing when newsFragment is null, as it is after onDestroyView. An extras value of 7
     * hides the bookmark icon; the news list passes 7 for in-app news and 6 or 9 for its other
     * article types.
     */
    public void showNewsContent(ArrayList items, int sourcePageTag, boolean animate, int... extras) {
        if (newsFragment != null) {
            newsFragment.showNewsList(items, sourcePageTag, animate, "News_NewsContent_latest", extras);
            if (extras != null && extras.length > 0 && extras[0] == 7) {
                headerIcon.setVisibility(View.GONE);
            } else {
                headerIcon.setVisibility(View.VISIBLE);
            }
            zoomInView.setVisibility(View.VISIBLE);
            zoomOutView.setVisibility(View.VISIBLE);
            // The article fragment is placed in the news_content container, and childFM is
            // switched to it, so refreshes reach the article while it is shown.
            AppJumpUtil.replaceChildFragment(this, app.res.ViewIds.news_content, newsFragment);
            childFM = newsFragment;
            animateToPage(1);
        }
    }

    /**
     * 1 slides the article pane in from the right and swaps in the content title bar; 0 reverses
     * this; any other value does nothing.
     */
    public void animateToPage(int direction) {
        if (direction != 0) {
            if (direction == 1) {
                normalTitleBar.setVisibility(View.GONE);
                contentTitleBar.setVisibility(View.VISIBLE);
                mainContentView.startAnimation(AnimationUtils.loadAnimation(AppJumpUtil.appContext, AnimRes.push_left_out));
                mainContentView.setVisibility(View.GONE);
                newsContentView.startAnimation(AnimationUtils.loadAnimation(AppJumpUtil.appContext, AnimRes.push_left_in));
                newsContentView.setVisibility(View.VISIBLE);
            }
        } else {
            contentTitleBar.setVisibility(View.GONE);
            normalTitleBar.setVisibility(View.VISIBLE);
            newsContentView.startAnimation(AnimationUtils.loadAnimation(AppJumpUtil.appContext, AnimRes.push_right_out));
            newsContentView.setVisibility(View.GONE);
            mainContentView.startAnimation(AnimationUtils.loadAnimation(AppJumpUtil.appContext, AnimRes.push_right_in));
            mainContentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refresh data goes to whichever fragment childFM names, and also to the trade popup unless
     * isFlagO is set.
     */
    @Override
    public void _refresh(List contentList) {
        if (childFM != null) {
            childFM._refresh(contentList);
        }
        if (!AppJumpUtil.isFlagO()) {
            AppJumpUtil.getOpenTradePop().refreshPop(contentList);
        }
    }

    @Override
    public void _refreshUI(Message msg) {
    }

    /**
     * Used for navigation from outside the pager; pageIndex must be a valid index into
     * childFragments, and with no device token only 0 is.
     */
    @Override
    public void changeMenu(int pageIndex) {
        super.changeMenu(pageIndex);
        childFM = (RefreshContentFragment) childFragments.get(pageIndex);
        tabStrip.setCurrentItem(pageIndex);
        updateHeaderIcons(pageIndex);
    }

    @Override
    public boolean onBackPressed() {
        // Back always returns to the last main menu and reports the event as handled.
        ModuleManager.changeMainMenu(ModuleManager.lastMenuId);
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PushNotificationHelper.registerDevice();
        AppJumpUtil.logScreen("Notification Centre");
        // Both price alert name caches are emptied each time the view is created.
        PriceAlertHelper.fxNameCache.clear();
        PriceAlertHelper.stockNameCache.clear();
        view = inflater.inflate(LayoutRes.com_talrotia_notification_center_main, null, false);
        // The standard base banner is added only when appsFlyerEnabled is false.
        if (!AppJumpUtil.appsFlyerEnabled) {
            super.addAd(view);
        }
        // The popup is dropped so that a new one is created for this view.
        filterPopup = null;
        // The guard and the timestamp are set before initViews attaches the pager listener that
        // reads them.
        skipPageSelect = true;
        createdTime = System.currentTimeMillis();
        initViews();
        setupLiveVideoEntry();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // showList runs first so that the article fragment is detached and childFM points at a tab
        // again; after that, clearing newsFragment makes showNewsContent a no-op until the view is
        // recreated.
        showList();
        newsFragment = null;
        if (adView8 != null) {
            adView8.destroy();
            adView8 = null;
        }
        if (filterPopup != null && filterPopup.isShowing()) {
            filterPopup.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh banner request is made on every resume.
        requestLiveVideoAd();
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        public void onPageScrollStateChanged(int state) {
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * Example: the view is created at time t on tab 0, and the pager reports page 2 at t+20
         * ms. The position is forced back to 0 and the guard is cleared, so later selections pass
         * through unchanged. A full-screen ad is also scheduled on every selection.
         */
        public void onPageSelected(int position) {
            // A different page reported right after creation is ignored once, keeping the current tab
            if (NotificationCenterFragment.this.skipPageSelect && System.currentTimeMillis() - NotificationCenterFragment.this.createdTime < 50L) {
                if (position != NotificationCenterFragment.this.currentChildIndex) {
                    NotificationCenterFragment.this.skipPageSelect = false;
                    position = NotificationCenterFragment.this.currentChildIndex;
                }
            }
            NotificationCenterFragment.this.currentChildIndex = position;
            NotificationCenterFragment.this.childFM = (RefreshContentFragment) NotificationCenterFragment.this.childFragments.get(position);
            NotificationCenterFragment.this.tabStrip.setCurrentItem(NotificationCenterFragment.this.currentChildIndex);
            NotificationCenterFragment.this.updateHeaderIcons(NotificationCenterFragment.this.currentChildIndex);
            MainHelper.delayRequestFullAd("");
        }
    }
}
