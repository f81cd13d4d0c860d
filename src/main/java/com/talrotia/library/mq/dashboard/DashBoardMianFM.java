/*
 * Runs a market dashboard: five tab pages in a ViewPager under an index bar and a promotion bar,
 * plus sub-pages that are placed in otherContent while mainLayout is hidden. The show methods
 * point the inherited childFM at the opened sub-page. switchMode and closeVelbenixDetail remove
 * that sub-page and point childFM back at the tab at currentMenuIndex, so _refresh, refresh, the
 * header refresh icon and back handling act on the page on screen. A one-shot checkStatus argument
 * lets the start tab follow the trade status, and a news-sync flag can hold the pager on another
 * tab. The header also drives a search keypad, a gift page bridge, a survey icon and a live-video
 * banner checked again on each resume.
 */
package com.talrotia.library.mq.dashboard;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.talrotia.library.android.adapter.CustomSpinnerTwoAdapter;
import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.mq.SearchKeypadDialog;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AdUtil;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LiveDataBus;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.IconTextView;
import com.talrotia.library.components.MyWebView;
import com.talrotia.library.components.ShadowHelper;
import com.talrotia.library.components.ShadowProperty;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.IndexBarBmpFM;
import com.talrotia.library.external.IndexBarSsFM;
import com.talrotia.library.external.PromotionBarFM;
import com.talrotia.library.external.PromotionDialog;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.android.volley.Response;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.admanager.AppEventListener;

import app.syrimex.SyriMexHelper;
import app.news2.FontSizePopup;
import w3.NewsContentFragment;
import app.velbenix.VelbenixHoldingFragment2;
import app.velbenix.VelbenixUiHelper;
import app.raldelia.RaldeLiaFragment;
import app.raldelia.RaldeLiaTabFragment;
import app.guide.GuideManager;
import app.industry.EventQuoteHelper;
import app.remoteconfig.RemoteConfig;
import app.survey.SurveyPopupManager;
import app.res.AnimRes;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Dashboard host fragment with five market tabs in a ViewPager. Connect, history, VELBENIX, article
 * and "more" sub-pages swap into otherContent over the tabs. childFM always tracks the page that
 * receives data and refresh calls.
 */
public class DashBoardMianFM extends BaseFragment {
    /**
     * Mode values passed to switchMode and showSubPage. MODE_HOME has no initializer, so it starts
     * at 0. With MODE_DEFAULT at 1, showSubPage(MODE_HOME) opens quoteFM and
     * showSubPage(MODE_DEFAULT) opens moreFM, while switchMode(MODE_HOME) and switchMode with any
     * value other than 0, 2 or 3 close them again. The fields are static and not final, so every
     * check compares against their current values.
     */
    public static int MODE_DEFAULT = 1;
    public static int MODE_HOME;
    public static int MODE_CONNECT = 2;
    public static int MODE_HISTORY = 3;
    /**
     * These header widgets are held in static fields, so each onCreateView of any instance
     * overwrites them. The Connect and history branches of switchMode hide timeLayout,
     * filterSpinner and modeSpinner through these references.
     */
    public static TransTextView timeText;
    public static LinearLayout timeLayout,ashareHintLayout,ashareSzHintLayout;
    private LinearLayout liveVideoAdLayout;
    public static CustomSpinner filterSpinner,modeSpinner;

    public static TransTextView ashareHintText;
    private CustomSpinner typeSpinner;
    private TransTextView titleText;
    public ImageView backIcon;
    private ImageView quickQuoteIcon,infoIcon,refreshIcon;
    private IconTextView itvBackTitle,backTitle;
    private ImageView zoomInIcon,zoomOutIcon;
    private ImageView likeIcon,dislikeIcon,surveyIcon;
    private View mainLayout;
    private RelativeLayout contentTitle,sponsorContentTitle,surveyLayout;
    private FrameLayout indexBarContent,promotionBarContent,otherContent,surveyFrame;
    private ImageView searchIcon;
    private LinearLayout normalTitle;
    private PopupWindow popupWindow;
    private MyWebView giftWebView;
    private PromotionBarFM promotionBar;
    public TabPagerStrip tabStrip;
    private ViewPager viewPager;
    private String[] tabTitles;
    private MyFragmentPageAdapter pagerAdapter;
    /**
     * Passed to tabStrip.setRedPoints; initPages sets it to null before building the tabs.
     */
    protected boolean[] redPoints;
    private PromotionDialog promotionDialog;
    /**
     * The sub-page fragments are single instances created in initViews and reused: every show call
     * reconfigures the same object and places it in otherContent, and the close paths remove it
     * again. refreshBaseAndScrollTop and the modeSpinner click compare childFM against these
     * references by identity.
     */
    public VelbenixHoldingFragment2 velbenixFM;
    public ConnectTabFragment raldeLiaFM;
    private RaldeLiaFragment historyFM;
    public NewsContentFragment quoteFM;
    private HkMenuFragment moreFM;
    private FontSizePopup zoomPopup;
    private AdManagerAdView adView5;
    /**
     * Index of the selected tab, and of the page in fragments that childFM returns to when a
     * sub-page closes. The refresh handlers switch on it and expect 0 to 4, in the order initPages
     * adds the pages.
     */
    public int currentMenuIndex = 0;
    /**
     * Raw list of the tab pages in tab order; initPages replaces this initial empty list each time
     * the view is built.
     */
    private ArrayList fragments = new ArrayList();
    /**
     * Set in initLiveVideoAd; checkLiveVideoAd and the banner's onAdLoaded both stop early while
     * it is false.
     */
    private boolean liveVideoAdEnabled = false;
    /**
     * One-shot request to pick the start tab from the trade status. It comes from the
     * checkStatusFlag argument. A news sync at build time clears it, as does any page scroll state
     * change, and so does _refreshUI once it has acted on a status.
     */
    private boolean checkStatus = false;

    /**
     * Icons for modeSpinner, indexed by EventQuoteHelper.downColor, so that value must be 0 or 1:
     * 0 picks the list-view icon and 1 the graph-view icon.
     */
    protected final int[] viewModeIcons = {
            DrawableRes.com_talrotia_icon_list_view, DrawableRes.com_talrotia_icon_graph_view};

    /**
     * True when the current child is one of the three stock-connect page types: the Connect tab,
     * the Connect sub-page or the history sub-page. requestFullAd uses it to tag full ads.
     */
    private boolean isConnectChild() {
        return childFM != null && (childFM instanceof RaldeLiaTabFragment
                || childFM instanceof ConnectTabFragment
                || childFM instanceof RaldeLiaFragment);
    }
    /**
     * Decides per view whether the live-video banner is used: chart mode 2 with appsFlyerEnabled
     * false. The layout is looked up only in that case, so without an earlier lookup
     * liveVideoAdLayout stays null, and each ad callback checks for null before touching it. The
     * request itself is made by checkLiveVideoAd from onResume.
     */
    private void initLiveVideoAd() {
        liveVideoAdEnabled = LoginState.getChartMode() == 2 &&
                !AppJumpUtil.appsFlyerEnabled ;

        if (!liveVideoAdEnabled )
            return;

        liveVideoAdLayout = (LinearLayout) view.findViewById(ViewIds.liveVideoAdll);
    }
    /**
     * Builds the two-item type switch for the Connect sub-page header; item 0 and item 1 are the
     * two connect inner-page titles. Picking an item reopens the Connect page through showRaldeLia
     * with that item as childIndex, page 0, and the flag set so the tabs are rebuilt. The spinner
     * starts hidden, and showRaldeLia makes it visible.
     */
    private void initTypeSpinner(){
        typeSpinner.setVisibility(View.GONE);

        String[] traTypes = {
                AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_raldelia_hk_connect_inner_page_title),
                AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_raldelia_szsh_connect_inner_page_title)};

        typeSpinner.setAdapter(new CustomSpinnerTwoAdapter(AppJumpUtil.currentActivity, traTypes));
        typeSpinner.setPopupWidth(AppJumpUtil.screenValue);

        typeSpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
            @Override
            public void onItemClick(int selectedPosition) {
                showRaldeLia(selectedPosition, 0, true);
            }
        });
    }

    /**
     * Looks up and wires the header, sub-page and survey widgets, creates the sub-page fragments,
     * and installs the index bar and the promotion bar as child fragments. Every lookup goes
     * through view, so this must run after onCreateView has inflated it.
     */
    private void initViews(){

        quickQuoteIcon = (ImageView) view.findViewById(ViewIds.quickQuote);
        AppJumpUtil.setViewSize(quickQuoteIcon, 50, 50);
        // The floating quick-quote button shows only while the floatingIcon setting is on; it
        // opens the same search keypad as the header search icon.
        if (SettingHelper.floatingIcon)
            quickQuoteIcon.setVisibility(View.VISIBLE);
        else
            quickQuoteIcon.setVisibility(View.GONE);

        giftWebView = (MyWebView) view.findViewById(ViewIds.icon_gift);
        AppJumpUtil.setViewSize(giftWebView, 50, 50);
        // The gift web view is used only when login is on and remote config enables promotions. It
        // loads a local asset page, dark or classic by AppJumpUtil.isConnected, with JavaScript
        // enabled and a transparent background behind the page.
        if (MainHelper.isLoginOn() && RemoteConfig.isPromotionOn()) {
            giftWebView.setVisibility(View.VISIBLE);

            String url = AppJumpUtil.isConnected ? "file:///android_asset/entry/gift_icon_dark.html" : "file:///android_asset/entry/gift_icon_classic.html";
            WebSettings webSettings = giftWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setUseWideViewPort(false);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

            giftWebView.setBackgroundColor(Color.TRANSPARENT);
            giftWebView.loadUrl(url);
            // The page calls showPop through the "talrotia" JavaScript name. The interface method
            // needs @JavascriptInterface and @Keep to stay callable.
            giftWebView.addJavascriptInterface(new JsCallJavaObj() {
                @JavascriptInterface
                @Keep
                @Override
                public void showPop() {
                    // Bridge calls arrive off the UI thread, so the dialog is built and shown in a post.
                    giftWebView.post(() -> {
                        // A second bridge call while the dialog is up is ignored, so this icon
                        // shows at most one promotion dialog at a time.
                        if (promotionDialog !=null && promotionDialog.isShowing())
                            return;
                        promotionDialog = new PromotionDialog(AppJumpUtil.currentActivity);
                        promotionDialog.show();
                    });
                }
            }, "talrotia");
        } else
            giftWebView.setVisibility(View.GONE);

        indexBarContent = (FrameLayout) view.findViewById(ViewIds.indexbar_content);
        promotionBarContent = (FrameLayout) view.findViewById(ViewIds.promotion_bar_content);
        mainLayout = view.findViewById(ViewIds.main_layout);
        // refresh, search, headerIcon and, further down, indexbar are inherited fields; they are
        // assigned here because the click handlers below and switchMode use them.
        refresh = (ImageView) view.findViewById(ViewIds.refresh);
        search = (ImageView) view.findViewById(ViewIds.search);
        headerIcon = (ImageView) view.findViewById(ViewIds.bookmark);
        // The sub-page fragments are created each time the view is built; only the show methods
        // put them on screen.
        quoteFM = new NewsContentFragment();
        velbenixFM = new VelbenixHoldingFragment2();

        raldeLiaFM = new ConnectTabFragment();
        historyFM = new RaldeLiaFragment();

        moreFM = new HkMenuFragment();
        otherContent = (FrameLayout) view.findViewById(ViewIds.other_content);
        titleText = (TransTextView) view.findViewById(ViewIds.title);
        typeSpinner = (CustomSpinner) view.findViewById(ViewIds.type);
        backIcon = (ImageView) view.findViewById(ViewIds.back);
        // The header back icon closes whichever sub-page is open. Connect and history have their
        // own modes, and anything else goes through MODE_DEFAULT, which removes moreFM.
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DashBoardMianFM fm=DashBoardMianFM.this;
                if (childFM != null && childFM instanceof ConnectTabFragment) {
                    fm.switchMode(MODE_CONNECT);
                }else if(childFM != null && childFM instanceof RaldeLiaFragment) {
                    fm.switchMode(MODE_HISTORY);
                }else {
                    fm.switchMode(MODE_DEFAULT);
                }

            }
        });

        backTitle = (IconTextView) view.findViewById(ViewIds.back_title);
        zoomInIcon = (ImageView) view.findViewById(ViewIds.zoomin);
        zoomOutIcon = (ImageView) view.findViewById(ViewIds.zoomout);
        contentTitle = (RelativeLayout) view.findViewById(ViewIds.content_title);

        // The article page gets the bookmark icon, zoomOutIcon and zoomInIcon, in that order.
        quoteFM.setIndicators(new ImageView[]{headerIcon, zoomOutIcon, zoomInIcon});
        normalTitle = (LinearLayout) view.findViewById(ViewIds.normal_title);

        sponsorContentTitle  = (RelativeLayout) view.findViewById(ViewIds.sponsor_content_title);

        refreshIcon = (ImageView) view.findViewById(ViewIds.iv_refresh);

        infoIcon = (ImageView) view.findViewById(ViewIds.iv_info);
        infoIcon.setVisibility(View.VISIBLE);
        searchIcon = (ImageView) view.findViewById(ViewIds.iv_search);
        itvBackTitle = (IconTextView) view.findViewById(ViewIds.itv_back_title);
        timeLayout = (LinearLayout) view.findViewById(ViewIds.time_ll);
        timeText = (TransTextView) view.findViewById(ViewIds.time);
        ashareHintLayout = (LinearLayout) view.findViewById(ViewIds.ashare_hint);
        ashareHintText = (TransTextView) view.findViewById(ViewIds.ashare_hint_tv);
        ashareSzHintLayout = (LinearLayout) view.findViewById(ViewIds.ashare_sz_hint);

        modeSpinner = (CustomSpinner) view.findViewById(ViewIds.mode);
        // The icon index comes from EventQuoteHelper.downColor, not from the current view mode of
        // the Connect page.
        modeSpinner.setSpinnerIcon(viewModeIcons[EventQuoteHelper.downColor]);
        modeSpinner.setTextViewVisibility(false);
        // Acts only while the Connect sub-page is current, checked by identity with raldeLiaFM. It
        // resets the icon from viewModeIcons and asks the page to toggle its view mode.
        modeSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DashBoardMianFM fm=DashBoardMianFM.this;
                if (childFM != raldeLiaFM) {
                    return;
                }
                modeSpinner.setSpinnerIcon(fm.viewModeIcons[EventQuoteHelper.downColor]);
                raldeLiaFM.toggleViewMode();
            }
        });

        // The filter spinner is 28 wide and matches its parent's height, and its popup is
        // AppJumpUtil.screenValue wide. showRaldeLia shows it and switchMode hides it.
        filterSpinner = (CustomSpinner) view.findViewById(ViewIds.filter);
        AppJumpUtil.setViewSize(filterSpinner, 28, ViewGroup.LayoutParams.MATCH_PARENT);
        filterSpinner.setSpinnerIcon(DrawableRes.com_talrotia_icon_more);
        filterSpinner.setTextViewVisibility(false);
        filterSpinner.setPopupWidth(AppJumpUtil.screenValue);

        // The header icons start at 28 by 28. showRaldeLia and showRaldeLiaHistory shrink backIcon
        // to 22, and switchMode sets it back to 28.
        AppJumpUtil.setViewSize(backIcon, 28, 28);
        AppJumpUtil.setViewSize(headerIcon, 28, 28);
        AppJumpUtil.setViewSize(zoomInIcon, 28, 28);
        AppJumpUtil.setViewSize(zoomOutIcon, 28, 28);
        AppJumpUtil.setViewSize(search, 28, 28);
        AppJumpUtil.setViewSize(refresh, 28, 28);

        // The index bar type depends on LoginState.isStatusThree, the same check that switchMode's
        // default branch uses to hide the refresh icon.
        if(LoginState.isStatusThree())
        {
            indexbar = new IndexBarSsFM();
        } else {
            indexbar = new IndexBarBmpFM();
        }
        AppJumpUtil.replaceChildFragment(this, ViewIds.indexbar_content, indexbar);
        promotionBar = new PromotionBarFM();
        AppJumpUtil.replaceChildFragment(this, ViewIds.promotion_bar_content, promotionBar);

        // The back title in the VELBENIX header closes the detail only when that fragment is the
        // current child.
        itvBackTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (childFM != null && childFM instanceof VelbenixHoldingFragment2) {
                    closeVelbenixDetail();
                }
            }
        });
        infoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The helper receives the previous popup and returns the one to keep, so the field
                // holds the latest window for onDestroyView to dismiss.
                popupWindow = VelbenixUiHelper.showParticipantHoldingPopup(DashBoardMianFM.this.view, popupWindow);
                AppJumpUtil.logEvent("Click", "VELBENIX_DetailedHoldingPage_DataAdjustment_Info");
            }
        });
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupBar(true);
            }
        });
        refreshIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads the VELBENIX detail, queues a delayed "D" full ad and tracks the screen.
                // The icon does nothing on other children.
                if (childFM != null && childFM instanceof VelbenixHoldingFragment2) {
                    childFM.performRequest();
                    MainHelper.delayRequestFullAd("velbenix", "D", new Bundle[0]);
                    AppJumpUtil.logScreen("velbenix");
                }
            }
        });
        // backTitle belongs to the article header; it closes quoteFM through MODE_HOME.
        backTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchMode(MODE_HOME);
            }
        });
        zoomInIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showZoomPopup();
            }
        });
        // Clicking zoomOutIcon calls quoteFM.shareArticle with the icon and 1.
        zoomOutIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                quoteFM.shareArticle(zoomOutIcon, 1);
            }
        });
        // The header refresh reloads the current page. Connect and history sub-pages reload their
        // own current page and queue a RaldeLia full ad. For a tab, the handler dispatches on
        // currentMenuIndex but calls the page only when its type matches the one expected at that
        // index; it then re-requests the promotion bar and queues an untagged full ad. With
        // childFM null the click does nothing.
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (childFM != null) {

                    if (childFM instanceof ConnectTabFragment) {
                        ((ConnectTabFragment) childFM).requestCurrentPage();
                        MainHelper.delayRequestFullAd("RaldeLia");
                    } else if (childFM instanceof RaldeLiaFragment) {
                        ((RaldeLiaFragment) childFM).performCurrentRequest();
                        MainHelper.delayRequestFullAd("RaldeLia");
                    } else {
                        // For example, with currentMenuIndex 3 and a USStockDashboardFragment
                        // current, refreshAll runs. If the child at index 3 were of another type,
                        // nothing is reloaded, but the promotion bar request and the ad request
                        // still follow.
                        switch (currentMenuIndex) {
                            case 0:
                                if (childFM instanceof HkStockDashboardFragment) {
                                    ((HkStockDashboardFragment) childFM).requestData();
                                }
                                break;
                            case 1:
                                if (childFM instanceof RaldeLiaTabFragment) {
                                    ((RaldeLiaTabFragment) childFM).requestChildData();
                                }
                                break;
                            case 2:
                                if (childFM instanceof DashboardAShareFragment) {
                                    ((DashboardAShareFragment) childFM).refreshData();
                                }
                                break;
                            case 3:
                                if(childFM instanceof USStockDashboardFragment) {
                                    ((USStockDashboardFragment)childFM).refreshAll();
                                }
                                break;
                            case 4:
                                if(childFM instanceof GlobalDashboardFragment) {
                                    ((GlobalDashboardFragment)childFM).reloadData();
                                }
                                break;
                        }

                        DashBoardMianFM.this.refreshPromotionBar();
                        MainHelper.delayRequestFullAd("");
                    }
                }
            }
        });
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppJumpUtil.logEvent("Click", "HeaderSearchIcon");
                showPopupBar(true);
            }
        });
        quickQuoteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppJumpUtil.logEvent("Click", "FloatingSearchIcon");
                showPopupBar(true);
            }
        });

        // The like and dislike icons get fixed sizes of 23 by 20 and 17 by 14, and the survey icon
        // fills its 46 by 46 layout.
        likeIcon = (ImageView) view.findViewById(ViewIds.iv_like);
        dislikeIcon = (ImageView) view.findViewById(ViewIds.iv_dislike);
        surveyIcon = (ImageView) view.findViewById(ViewIds.webp_survey);

        surveyLayout = (RelativeLayout) view.findViewById(ViewIds.rv_survey);
        surveyFrame = (FrameLayout) view.findViewById(ViewIds.fl_survey);

        AppJumpUtil.setViewSize(likeIcon, 23, 20);
        AppJumpUtil.setViewSize(dislikeIcon, 17, 14);
        AppJumpUtil.setViewSize(surveyLayout, 46, 46);
        AppJumpUtil.setViewSize(surveyIcon, 46, 46);

        // Both animations are loaded once per view and only likeIcon is started here; the
        // listeners below keep the cycle going, and onDestroyView clears both icons' animations.
        Animation likeAnim = AnimationUtils.loadAnimation(AppJumpUtil.currentActivity, AnimRes.rotate_like);
        Animation dislikeAnim = AnimationUtils.loadAnimation(AppJumpUtil.currentActivity, AnimRes.rotate_dislike);
        likeIcon.startAnimation(likeAnim);
        // the like and dislike icons take turns rotating
        likeAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (dislikeIcon != null)
                    dislikeIcon.startAnimation(dislikeAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        dislikeAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (likeIcon != null)
                    likeIcon.startAnimation(likeAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // One listener serves both the survey layout and its icon, so a tap on either reports a
        // home-button click to SurveyPopupManager.
        surveyLayout.setOnClickListener(surveyCloseListener);
        surveyIcon.setOnClickListener(surveyCloseListener);

        initTypeSpinner();
    }
    /**
     * Assigned in a field initializer, so it already exists when onCreateView reaches initViews
     * and wires it above.
     */
    private View.OnClickListener surveyCloseListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SurveyPopupManager.onHomeButtonClick();
        }
    };
    /**
     * Builds the five tab pages and picks the start tab. The start index is currentMenuIndex; a
     * pending news sync replaces it with currentChildIndex, and a known trade status replaces it
     * with 0 or 3 while checkStatus is set. childFM is set to that page before the strip is built.
     * If checkStatus is still set afterwards, a fresh trade status is requested with uiHandler as
     * the reply target.
     */
    private void initPages() {

        redPoints = null;
        tabStrip = (TabPagerStrip) view.findViewById(ViewIds.id_tab);
        viewPager = (ViewPager) view.findViewById(ViewIds.viewpage);

        fragments = new ArrayList();

        tabTitles = new String[]{AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_hk),
                AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_sh_sz_connect),
                AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_sh_sz),AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_us),
                AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_global)};

        // The list order defines the tab indexes used elsewhere: 0 HkStockDashboardFragment, 1
        // RaldeLiaTabFragment, 2 DashboardAShareFragment, 3 USStockDashboardFragment, 4
        // GlobalDashboardFragment. tabTitles follows the same order.
        fragments.add(new HkStockDashboardFragment());
        fragments.add(new RaldeLiaTabFragment());
        fragments.add(new DashboardAShareFragment());
        fragments.add(new USStockDashboardFragment());
        fragments.add(new GlobalDashboardFragment());

        pagerAdapter = new MyFragmentPageAdapter(this, getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Any scroll clears a pending news sync, so the redirect in onPageSelected applies
                // only to a selection that arrives before a scroll callback.
                if(AppJumpUtil.hasNewsSync) {
                    AppJumpUtil.hasNewsSync=false;
                }
            }

            @Override
            public void onPageSelected(int i) {
                // Indexes past the list are ignored, so this listener never passes them to
                // changeMenu.
                if (i >= fragments.size()) {
                    return;
                }

                // While a news sync is pending, the selection is not adopted. The strip moves to
                // currentChildIndex, lastChildIndex takes that index, and currentChildIndex takes
                // the current menu index; currentMenuIndex and childFM stay as they were. For
                // example, with menu 2 and child 0, selecting page 4 sets the strip to 0,
                // lastChildIndex to 0 and currentChildIndex to 2.
                if(AppJumpUtil.hasNewsSync) {
                    int temp=currentMenuIndex;
                    tabStrip.setCurrentItem(currentChildIndex);
                    lastChildIndex=currentChildIndex;
                    currentChildIndex=temp;
                }else{
                    // Otherwise the selected tab becomes current through changeMenu, which also
                    // moves childFM to the new page.
                    currentMenuIndex = i;
                    changeMenu(i);
                    if (childFM != null) {
                        if(childFM instanceof RaldeLiaTabFragment){
                            // The Connect page was built beside the HK tab and its quota reply went
                            // to that tab; it asks again now that it is current, as refresh does.
                            ((RaldeLiaTabFragment) childFM).requestChildData();
                            MainHelper.delayRequestFullAd("RaldeLia");
                        }else {
                            MainHelper.delayRequestFullAd("");
                        }
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // Any scroll state change drops a pending automatic tab choice from checkStatus,
                // so a later trade-status reply does not move the pager.
                if(checkStatus){
                    checkStatus = false;
                }
            }
        });

        // A pending news sync wins over the trade-status choice: the start tab becomes
        // currentChildIndex and checkStatus is cleared.
        if(AppJumpUtil.hasNewsSync){
            currentMenuIndex=currentChildIndex;
            if (checkStatus) {
                checkStatus = false;
            }
        }
        // With a known trade status, pre-market or post-market starts on tab 0 and any other
        // status starts on tab 3. For example, when isPreMarket is true, currentMenuIndex becomes
        // 0 and childFM the HkStockDashboardFragment.
        if(checkStatus && !TextUtils.isEmpty(SyriMexHelper.tradeStatus)) {
            if (SyriMexHelper.isPostMarket() || SyriMexHelper.isPreMarket()) {
                currentMenuIndex = 0;
            } else {
                currentMenuIndex = 3;
            }
        }
        childFM = (RefreshContentFragment) fragments.get(currentMenuIndex);
        // When checkLan(ENG) is true only four tabs fit in the strip; otherwise all five are fixed.
        if(SettingHelper.checkLan(SettingHelper.ENG) && fragments.size() >4){
            tabStrip.setFixCount(4);
        }else{
            tabStrip.setFixCount(5);
        }
        tabStrip.setRedPoints(redPoints);
        tabStrip.setTitles(viewPager, tabTitles);
        tabStrip.setCurrentItem(currentMenuIndex);
        // checkStatus still holds here even when a status was already known above, so a new status
        // is requested, and _refreshUI can switch the tab when the reply arrives.
        if(checkStatus)
            SyriMexHelper.requestTradeStatus(uiHandler);
    }

    /**
     * True only when the promotion bar fragment is added, not detached or being removed, visible,
     * and has a view. Every promotion bar call in this class checks it first, so the bar is never
     * driven before its view exists.
     */
    private boolean isPromotionBarReady() {
        return promotionBar != null
                && promotionBar.isAdded()
                && !promotionBar.isDetached()
                && !promotionBar.isRemoving()
                && promotionBar.isVisible()
                && promotionBar.getView()!=null;
    }
    /**
     * Places the anchor for guide 59 just past the search icon's bottom-right corner. The offsets
     * are scaled by the app scale factor and by density, and the compound assignment truncates
     * them to int. With the icon at x 100, width 84, scale factor 1 and density 3, x becomes 100 +
     * 84 + 18 = 202.
     */
    private void showSearchHint() {
        int[] position = new int[2];
        search.getLocationInWindow(position);
        position[0] += search.getWidth() + 6.0F * AppJumpUtil.getScaleFactor() * AppJumpUtil.density;
        position[1] += search.getHeight() + 5.0F * AppJumpUtil.getScaleFactor() * AppJumpUtil.density;
        GuideManager.showGuideForIds(59, position);
    }

    /**
     * Loads the survey icon into surveyIcon with Glide. A failed load shows surveyFrame and hides
     * the icon, and a successful one does the opposite. Both callbacks return false, so Glide
     * still updates the target itself. An exception thrown while starting the request is printed,
     * and the survey views stay as they were.
     */
    private void loadSurveyImage(String iconUrl) {
        try {
            Glide.with(AppJumpUtil.appContext).load(StringUtil.isBlank(iconUrl) ? "" : iconUrl)
                    .listener(new RequestListener() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                            if (surveyFrame != null)
                                surveyFrame.setVisibility(View.VISIBLE);
                            if (surveyIcon != null)
                                surveyIcon.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                            // The cast to Drawable relies on the request loading drawables, which
                            // is what Glide's with().load(String) produces.
                            return onResourceShown((Drawable) resource, model, target, dataSource, isFirstResource);
                        }

                        public boolean onResourceShown(Drawable resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                            if (surveyFrame != null)
                                surveyFrame.setVisibility(View.GONE);
                            if (surveyIcon != null)
                                surveyIcon.setVisibility(View.VISIBLE);
                            return false;
                        }
                    }).into(surveyIcon);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on every resume while the banner is enabled and ads are on. It applies the shadow to
     * the banner holder, then asks the server for the entry-point status. A reply that cannot be
     * parsed is printed and ignored. For status ON, any previous banner is destroyed and a new one
     * is created; any other status hides the holder.
     */
    private void checkLiveVideoAd() {
        if (!liveVideoAdEnabled || !AdUtil.adsEnabled)
            return;

        ShadowHelper.applyShadow(new ShadowProperty()
                        .setShadowColor(0x88000000)
                        .setShadowDy(5).setShadowRadius(10),
                liveVideoAdLayout, 0x88000000);

        RequestCommand.send4StringCommon(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject obj = null;
                try {
                    obj = new JSONObject(response);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (obj == null)
                    return;

                String status = obj.optString("entry_points_status");
                if (!StringUtil.isBlank(status) && status.equals("ON")) {
                    if (adView5 != null) {
                        adView5.destroy();
                    }
                    // The new banner replaces adView5 at once but joins the layout only after it
                    // loads; onDestroyView destroys whichever banner the field holds.
                    adView5 = AdUtil.createLiveVideoBanner(AdUtil.financeChannel, "stocks",
                            "Dashboard", new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            if (liveVideoAdLayout == null)
                                return;
                            liveVideoAdLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();

                            // adsEnabled can turn off while the banner loads, for example through
                            // the close app event below; in that case a late load is not shown.
                            if (!liveVideoAdEnabled || !AdUtil.adsEnabled)
                                return;

                            if (liveVideoAdLayout == null) return;
                            liveVideoAdLayout.setVisibility(View.VISIBLE);

                            // Attaching is posted to the layout's queue. The banner is first
                            // detached from any earlier parent, because a view cannot be added to
                            // a second parent, and the holder is emptied so only this banner
                            // remains. Exceptions inside are printed and skipped.
                            liveVideoAdLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        AdUtil.applyBannerLayoutWithHeight(liveVideoAdLayout, adView5, 50);
                                        if (liveVideoAdLayout != null) {
                                            liveVideoAdLayout.removeAllViews();
                                            if (adView5 != null) {
                                                if (adView5.getParent() != null) {
                                                    ((ViewGroup) adView5.getParent()).removeView(adView5);
                                                }
                                                liveVideoAdLayout.addView(adView5);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }, new AppEventListener() {
                        @Override
                        public void onAppEvent(String name, String info) {
                            // The ad can close itself: event close_live_video_entry_point with
                            // info Y turns off the shared AdUtil.adsEnabled flag and hides the
                            // holder, and later checkLiveVideoAd calls then return early.
                            if (name.equals("close_live_video_entry_point") && info.equals("Y")) {
                                AdUtil.adsEnabled = false;
                                if (liveVideoAdLayout == null)
                                    return;
                                liveVideoAdLayout.setVisibility(View.GONE);
                            }
                        }
                    });
                } else {
                    if (liveVideoAdLayout == null)
                        return;
                    liveVideoAdLayout.setVisibility(View.GONE);
                }
            }
        }, null, AuxiliaryUtil.getString(StringRes2.com_talrotia_check_video_ad), "");
    }

    public void showSearchHintIfNeeded() {
        // Acts only while guide 59 is unseen. Posting to the search icon moves the size and
        // position reads into a later message on its queue instead of running them inline.
        if (search != null && GuideManager.isGuideUnseen(59)) {
            search.post(() -> showSearchHint());
        }
    }

    /**
     * Closes the VELBENIX detail and brings the dashboard chrome back with the push-right
     * animation. Any exception thrown inside is caught and ignored.
     */
    public void closeVelbenixDetail() {

        try {
            // Only acts while the VELBENIX detail is the current child; in any other state the call
            // does nothing.
            if (childFM != null && childFM == velbenixFM) {
                otherContent.setVisibility(View.GONE);
                sponsorContentTitle.setVisibility(View.GONE);

                indexBarContent.setVisibility(View.VISIBLE);
                promotionBarContent.setVisibility(View.VISIBLE);
                normalTitle.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
                typeSpinner.setVisibility(View.GONE);
                contentTitle.setVisibility(View.GONE);

                // Reverses the setUserVisibleHint(true) made in showVelbenixDetail before the
                // fragment is removed.
                velbenixFM.setUserVisibleHint(false);
                mainLayout.setVisibility(View.VISIBLE);
                mainLayout.startAnimation(AnimationUtils.loadAnimation(AppJumpUtil.appContext, AnimRes.push_right_in));
                AppJumpUtil.removeChildFragment(this, velbenixFM);

                // Guards the list lookup; when the index is out of range childFM keeps pointing at
                // the removed VELBENIX fragment.
                if (currentMenuIndex < fragments.size()) {
                    childFM = (RefreshContentFragment) fragments.get(currentMenuIndex);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Returns from a sub-page to the tabbed dashboard. The mode says which sub-page is closing:
     * MODE_HOME removes quoteFM, MODE_CONNECT removes raldeLiaFM, MODE_HISTORY removes
     * historyFM, and any other value removes moreFM.
     */
    public void switchMode(int mode) {
        // Steps common to every mode: hide otherContent, show the normal title and the main layout
        // with the push-right animation, and set backIcon back to 28 after the 22 used by the
        // Connect and history pages.
        otherContent.setVisibility(View.GONE);
        normalTitle.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        typeSpinner.setVisibility(View.GONE);
        contentTitle.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        mainLayout.startAnimation(AnimationUtils.loadAnimation(AppJumpUtil.appContext, AnimRes.push_right_in));
        AppJumpUtil.setViewSize(backIcon, 28, 28);

        // MODE_HOME closes the article page. zoomInIcon loses its ALIGN_PARENT_RIGHT rule, and the
        // promotion bar, which showSubPage had hidden, takes its visibility from
        // AppJumpUtil.isFirstLaunch.
        if (mode == MODE_HOME) {
            if (zoomInIcon != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) zoomInIcon.getLayoutParams();
                params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                zoomInIcon.setLayoutParams(params);
            }
            AppJumpUtil.removeChildFragment(this, quoteFM);
            if (isPromotionBarReady())
                promotionBar.setBarVisibility(AppJumpUtil.isFirstLaunch);

        } else if (mode == MODE_CONNECT) {

            promotionBarContent.setVisibility(View.VISIBLE);
            sponsorContentTitle.setVisibility(View.GONE);
            backIcon.setVisibility(View.GONE);
            filterSpinner.setVisibility(View.GONE);
            modeSpinner.setVisibility(View.GONE);
            timeLayout.setVisibility(View.GONE);

            // The refresh icon shows when appsFlyerEnabled is false or the update type is HAND,
            // and is hidden otherwise. For example, appsFlyerEnabled true with updateType HAND
            // still shows it.
            refresh.setVisibility((!AppJumpUtil.appsFlyerEnabled || SettingHelper.updateType == SettingHelper.HAND) ? View.VISIBLE : View.GONE);

            if (raldeLiaFM != null)
                raldeLiaFM.setUserVisibleHint(false);
            titleText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_menu_dashboard));

            AppJumpUtil.removeChildFragment(this, raldeLiaFM);

        }  else if (mode == MODE_HISTORY) {

            // Closing history also sets the shared tradeModeEnabled flag to the inverse of
            // appsFlyerEnabled; the Connect branch leaves that flag alone.
            AppJumpUtil.tradeModeEnabled = !AppJumpUtil.appsFlyerEnabled;
            promotionBarContent.setVisibility(View.VISIBLE);
            sponsorContentTitle.setVisibility(View.GONE);
            backIcon.setVisibility(View.GONE);
            filterSpinner.setVisibility(View.GONE);
            modeSpinner.setVisibility(View.GONE);
            timeLayout.setVisibility(View.GONE);
            refresh.setVisibility((!AppJumpUtil.appsFlyerEnabled || SettingHelper.updateType == SettingHelper.HAND) ? View.VISIBLE : View.GONE);
            if (historyFM != null)
                historyFM.setUserVisibleHint(false);
            titleText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_menu_dashboard));

            AppJumpUtil.removeChildFragment(this, historyFM);

        } else {
            // Closing the more page shows refresh unless LoginState.isStatusThree holds, the same
            // check that chose IndexBarSsFM in initViews.
            refresh.setVisibility(LoginState.isStatusThree() ? View.GONE : View.VISIBLE);
            backIcon.setVisibility(View.GONE);
            titleText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_menu_dashboard));

            AppJumpUtil.removeChildFragment(this, moreFM);
        }

        // The tab page at currentMenuIndex becomes childFM again, so data and refresh calls go
        // back to the tab. An out-of-range index leaves childFM unchanged.
        if (currentMenuIndex < fragments.size()) {
            childFM = (RefreshContentFragment) fragments.get(currentMenuIndex);
        }
    }

    @Override
    public void _refresh(List list) {
        // An empty list is dropped before either receiver sees it. Otherwise the index bar gets
        // the data first, then the current child, whether that is a tab page or a sub-page.
        if (list.size() == 0)
            return;
        if (indexbar != null)
            indexbar._refresh(list);
        if (childFM != null) {
            childFM._refresh(list);
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        // Acts on message 11113 only while checkStatus holds, the pager and strip exist, and the
        // trade status is not empty. checkStatus is cleared first, so later messages do not switch
        // the tab again. Pre-market or post-market selects tab 0 and any other status selects tab
        // 3; changeMenu is skipped when that tab is already current.
        if (msg.what == 11113) {
            if(!TextUtils.isEmpty(SyriMexHelper.tradeStatus)
                    && viewPager !=null && tabStrip != null && checkStatus){
                checkStatus = false;
                if(SyriMexHelper.isPostMarket() || SyriMexHelper.isPreMarket()){
                    if(currentMenuIndex != 0){
                        changeMenu(0);
                    }
                }else{
                    if(currentMenuIndex != 3){
                        changeMenu(3);
                    }
                }
            }
        }
    }

    /**
     * Switches tabs. Indexes above the list size are rejected and a pending news sync is cleared.
     * childFM is then read from fragments at currentMenuIndex as super.changeMenu leaves it, and
     * the strip moves to menuItem.
     */
    @Override
    public void changeMenu(int menuItem) {
        if (menuItem > fragments.size()) {
            return;
        }
        super.changeMenu(menuItem);
        if(AppJumpUtil.hasNewsSync) {
            AppJumpUtil.hasNewsSync=false;
        }
        childFM = (RefreshContentFragment) fragments.get(currentMenuIndex);

        tabStrip.setCurrentItem(menuItem);
    }

    public void refreshPromotionBar() {
        // Asks the promotion bar for fresh content, but only while isPromotionBarReady holds.
        if(isPromotionBarReady())
            promotionBar.sendRequest();
    }

    /**
     * Opens the holding detail for one issue and participant. The single velbenixFM gets the new
     * codes before it is placed in otherContent, and a D full ad request and a screen log follow.
     * A null velbenixFM makes the call return at once; an exception is caught after whatever steps
     * already ran.
     */
    public void showVelbenixDetail(String issueCode, String issueName, String participantId) {
        try {
            if (velbenixFM == null) {
                return;
            }

            otherContent.setVisibility(View.VISIBLE);
            sponsorContentTitle.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.GONE);
            indexBarContent.setVisibility(View.GONE);
            promotionBarContent.setVisibility(View.GONE);
            normalTitle.setVisibility(View.GONE);
            // Hides the dashboard chrome (main layout, index bar, promotion bar, normal title) so
            // only the VELBENIX detail in otherContent is visible; closeVelbenixDetail restores each of
            // these.
            contentTitle.setVisibility(View.GONE);

            otherContent.startAnimation(AnimationUtils.loadAnimation(AppJumpUtil.appContext, AnimRes.push_left_in));

            itvBackTitle.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_velbenix_detail_participant_holding_title));
            velbenixFM.setUserVisibleHint(true);
            velbenixFM.setStockParams(issueCode, issueName, participantId);
            // childFM must point at velbenixFM before anything else reads it: closeVelbenixDetail, the
            // refresh icon and refreshBaseAndScrollTop only act when childFM is the VELBENIX
            // fragment.
            childFM = velbenixFM;
            AppJumpUtil.replaceChildFragment(this, ViewIds.other_content, velbenixFM);
            MainHelper.delayRequestFullAd("", "D", new Bundle[]{});
            AppJumpUtil.logScreen("VELBENIX_DetailedHoldingPage");
        } catch (Exception e) {
        }
    }

    /**
     * The font-size popup is built once per view, since onCreateView resets it to null, and is
     * shown centred over the root view. Its two positions go straight to quoteFM.refreshTextSizes.
     */
    public void showZoomPopup() {
        if (zoomPopup == null) {
            zoomPopup = new FontSizePopup(AppJumpUtil.appContext);
            zoomPopup.setListener(new FontSizePopup.FontSizeListener() {
                @Override
                public void onFontSizeChanged(int position, int position2) {
                    quoteFM.refreshTextSizes(position, position2);
                }
            });
        }
        zoomPopup.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * Opens the Connect history page at the given page index. The header spinners and the
     * promotion bar are hidden, backIcon shrinks to 22, refresh shows, and historyFM becomes
     * childFM before it is placed in otherContent. switchMode(MODE_HISTORY) reverses this.
     * Exceptions are caught and ignored.
     */
    public void showRaldeLiaHistory(int index) {
        try {
            if (historyFM == null) {
                return;
            }

            filterSpinner.setVisibility(View.GONE);
            modeSpinner.setVisibility(View.GONE);
            sponsorContentTitle.setVisibility(View.GONE);
            normalTitle.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
            typeSpinner.setVisibility(View.GONE);
            contentTitle.setVisibility(View.GONE);
            promotionBarContent.setVisibility(View.GONE);

            backIcon.setVisibility(View.VISIBLE);
            AppJumpUtil.setViewSize(backIcon, 22, 22);
            mainLayout.setVisibility(View.GONE);
            timeLayout.setVisibility(View.GONE);
            refresh.setVisibility(View.VISIBLE);
            otherContent.setVisibility(View.VISIBLE);
            otherContent.startAnimation(AnimationUtils.loadAnimation(AppJumpUtil.appContext, AnimRes.push_left_in));

            historyFM.setUserVisibleHint(true);
            historyFM.setCurrentPage(index);
            childFM = historyFM;


            titleText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_raldelia_inner_page_historical_data_title));
            AppJumpUtil.replaceChildFragment(this, ViewIds.other_content, historyFM);
        } catch (Exception e) {

        }
    }

    /**
     * Opens the article page (MODE_HOME) or the more menu (MODE_DEFAULT) in otherContent. The
     * article branch swaps the normal title for the content title and hides the promotion bar; the
     * more branch shows the back icon and the more title and hides refresh.
     */
    public void showSubPage(int positon, String... params) {
        otherContent.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
        otherContent.startAnimation(AnimationUtils.loadAnimation(AppJumpUtil.appContext, AnimRes.push_left_in));

        if (positon == MODE_HOME) {
            normalTitle.setVisibility(View.GONE);
            contentTitle.setVisibility(View.VISIBLE);
            childFM = quoteFM;
            if (isPromotionBarReady())
                promotionBar.setBarVisibility(false);
        } else if (positon == MODE_DEFAULT) {
            refresh.setVisibility(View.GONE);
            backIcon.setVisibility(View.VISIBLE);
            normalTitle.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
            typeSpinner.setVisibility(View.GONE);
            contentTitle.setVisibility(View.GONE);
            titleText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_hk_more));
            childFM = moreFM;
        }
        AppJumpUtil.replaceChildFragment(this, ViewIds.other_content, childFM);
    }

    /**
     * Opens the Connect sub-page. childIndex picks the connect type and currentIndex the page
     * within it; both go to applyConnectMode. Only the first flag is read, and true also rebuilds
     * the tabs for childIndex, as the type spinner requests. The spinner selection then mirrors
     * childIndex: 0 selects item 0 and any other value selects item 1, so childIndex 2 shows item
     * 1.
     */
    public void showRaldeLia(int childIndex, int currentIndex, boolean... flag) {

        try {
            if (raldeLiaFM == null) {
                return;
            }

            filterSpinner.setVisibility(View.VISIBLE);
            modeSpinner.setVisibility(View.VISIBLE);
            sponsorContentTitle.setVisibility(View.GONE);
            normalTitle.setVisibility(View.VISIBLE);
            typeSpinner.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.GONE);
            contentTitle.setVisibility(View.GONE);
            promotionBarContent.setVisibility(View.GONE);

            backIcon.setVisibility(View.VISIBLE);
            AppJumpUtil.setViewSize(backIcon, 22, 22);

            mainLayout.setVisibility(View.GONE);
            otherContent.setVisibility(View.VISIBLE);
            otherContent.startAnimation(AnimationUtils.loadAnimation(AppJumpUtil.appContext, AnimRes.push_left_in));

            raldeLiaFM.applyConnectMode(childIndex, currentIndex);
            if (flag != null && flag.length > 0 && flag[0]) {
                raldeLiaFM.refreshTabs(childIndex);
            }

            raldeLiaFM.setUserVisibleHint(true);
            childFM = raldeLiaFM;
            AppJumpUtil.replaceChildFragment(this, ViewIds.other_content, raldeLiaFM);
            if(childIndex == 0){
                typeSpinner.setSelection(0);
            }else{
                typeSpinner.setSelection(1);
            }
            MainHelper.delayRequestFullAd("RaldeLia");

        } catch (Exception e) {

        }
    }

    /**
     * Performs the same steps as the MODE_HOME branch of showSubPage: quoteFM goes into
     * otherContent under the content title with the promotion bar hidden, and
     * switchMode(MODE_HOME) closes it.
     */
    public void showHistoryPage() {
        otherContent.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
        otherContent.startAnimation(AnimationUtils.loadAnimation(AppJumpUtil.appContext, AnimRes.push_left_in));

        normalTitle.setVisibility(View.GONE);
        contentTitle.setVisibility(View.VISIBLE);
        childFM = quoteFM;
        if (isPromotionBarReady())
            promotionBar.setBarVisibility(false);
        AppJumpUtil.replaceChildFragment(this, ViewIds.other_content, childFM);
    }

    @Override
    public boolean onBackPressed() {
        // Back closes the Connect or history sub-page first. Otherwise a tab other than 0 returns
        // to tab 0, and the base handler is asked only on tab 0. For example, on tab 3 the first
        // press selects tab 0 and the second reaches super.onBackPressed.
        if (childFM != null && childFM instanceof ConnectTabFragment) {
            switchMode(MODE_CONNECT);
            return true;
        }else if(childFM != null && childFM instanceof RaldeLiaFragment) {
            switchMode(MODE_HISTORY);
            return true;
        }
        if (currentMenuIndex != 0) {
            changeMenu(0);
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated without a parent, and popups from an earlier view are dropped so
        // they are rebuilt for this one.
        view = inflater.inflate(LayoutRes.com_talrotia_dashboard_base, null);
        zoomPopup = null;
        popupWindow = null;

        Bundle bundle = getArguments();
        if(bundle != null) {
            // checkStatusFlag is read once: it is removed and the arguments are stored again, so a
            // later view built from the same arguments does not repeat the automatic tab choice.
            if (bundle.containsKey("checkStatusFlag")) {
                checkStatus = bundle.getBoolean("checkStatusFlag");
                bundle.remove("checkStatusFlag");
                setArguments(bundle);
            }
        }
        // initViews, initPages and initLiveVideoAd each look up their widgets through the view
        // inflated above.
        initViews();
        initPages();
        initLiveVideoAd();
        // Survey float icon updates arrive as Booleans on the survey_notify_float_icon channel,
        // scoped to the view lifecycle, and are applied on uiHandler. true with an icon URL loads
        // that icon; true without one hides the icon and shows surveyFrame; false hides both.
        LiveDataBus.getInstance().with("survey_notify_float_icon", Boolean.class).observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isShowSurveyImage) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isShowSurveyImage) {
                            if (SurveyPopupManager.currentSurvey != null && !StringUtil.isBlank(SurveyPopupManager.currentSurvey.getIconUrl())) {
                                if (surveyIcon != null)
                                    loadSurveyImage(SurveyPopupManager.currentSurvey.getIconUrl());
                            } else {
                                if (surveyIcon != null)
                                    surveyIcon.setVisibility(View.GONE);
                                if (surveyFrame != null && surveyFrame.getVisibility() == View.GONE)
                                    surveyFrame.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (surveyFrame != null && surveyFrame.getVisibility() == View.VISIBLE)
                                surveyFrame.setVisibility(View.GONE);
                            if (surveyIcon != null && surveyIcon.getVisibility() == View.VISIBLE)
                                surveyIcon.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        // Releases what this view created: the banner is destroyed and cleared, open popups are
        // dismissed, and both like and dislike animations are cleared. zoomPopup keeps its
        // reference, but onCreateView resets it.
        super.onDestroyView();
        if (adView5 != null) {
            adView5.destroy();
            adView5 = null;
        }
        if(popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
            popupWindow = null;
        }
        if(zoomPopup != null && zoomPopup.isShowing()){
            zoomPopup.dismiss();
        }
        if(likeIcon != null && dislikeIcon != null){
            likeIcon.clearAnimation();
            dislikeIcon.clearAnimation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume checks the live-video banner again and updates the survey float icon.
        checkLiveVideoAd();

        SurveyPopupManager.updateFloatIcon();

        // A pending visibility for the refresh icon in AppJumpUtil.newsTabIndex is applied once
        // and then cleared, so a later resume leaves the icon alone.
        if (refresh != null && AppJumpUtil.newsTabIndex != null) {
            refresh.setVisibility(AppJumpUtil.newsTabIndex);
            AppJumpUtil.newsTabIndex = null;
        }


    }

    @Override
    public void refresh() {
        // Reports the pending retry as finished. With a child present, the handler then reloads
        // the tab page that matches currentMenuIndex, re-requests the promotion bar, and queues a
        // full ad tagged RaldeLia when the current child is the Connect tab. With childFM null,
        // only the retry callback runs.
        if(AppJumpUtil.getRetryCallback() != null)
            AppJumpUtil.getRetryCallback().retryFinish();
        if (childFM != null) {
            switch (currentMenuIndex) {
                case 0:
                    if(childFM instanceof HkStockDashboardFragment)
                        ((HkStockDashboardFragment)childFM).requestData();
                    break;
                case 1:
                    if(childFM instanceof RaldeLiaTabFragment)
                        ((RaldeLiaTabFragment)childFM).requestChildData();
                    break;
                case 2:
                    if(childFM instanceof DashboardAShareFragment)
                        ((DashboardAShareFragment)childFM).refreshData();
                    break;
                case 3:
                    if(childFM instanceof USStockDashboardFragment) {
                        ((USStockDashboardFragment)childFM).refreshAll();
                    }
                    break;
                case 4:
                    if(childFM instanceof GlobalDashboardFragment) {
                        ((GlobalDashboardFragment)childFM).reloadData();
                    }
                    break;
            }
            refreshPromotionBar();
            MainHelper.delayRequestFullAd(childFM instanceof RaldeLiaTabFragment ? "RaldeLia" : "");
        }
    }

    @Override
    public void refreshBaseAndScrollTop() {
        // Closes whichever sub-page is current before the base scroll-to-top. childFM equals at
        // most one of these instances, and each close either points it at a tab page or leaves it
        // on that same instance, so at most one branch runs.
        if (childFM == quoteFM)
            switchMode(MODE_HOME);
        if (childFM == moreFM)
            switchMode(MODE_DEFAULT);
        if (childFM == raldeLiaFM)
            switchMode(MODE_CONNECT);
        if (childFM == historyFM)
            switchMode(MODE_HISTORY);
        if (childFM == velbenixFM)
            closeVelbenixDetail();

        super.refreshBaseAndScrollTop();
    }

    @Override
    public void requestFullAd(String eventName) {
        // Full ads for the stock-connect screens are tagged with the RaldeLia section; every
        // other child uses the base behaviour.
        if (isConnectChild()) {
            // The RaldeLia tag travels in the Bundle under AdUtil.backgroundTargetKey.
            Bundle bundle = new Bundle();
            bundle.putString(AdUtil.backgroundTargetKey, "RaldeLia");
            MainHelper.delayRequestFullAd(eventName, bundle);
        } else {
            super.requestFullAd(eventName);
        }
    }

    @Override
    public void showPopupBar(boolean isShow) {
        // The search keypad is built on first use with this fragment as its callback; later
        // openings reuse it after refreshing its search. It is shown at the bottom of the root
        // view, and false dismisses it if it exists.
        if (isShow) {
            if (keyboard == null) {
                keyboard = new SearchKeypadDialog.Builder().setCallback(this).build();
            } else {
                keyboard.refreshSearch();

            }
            keyboard.showFromAnchor(getView(), Gravity.BOTTOM, 0, 0);
        } else {
            if (keyboard != null) {
                keyboard.dismiss();
            }
        }
    }

    @Override
    protected boolean canShowFullAd() {
        // A needAD argument overrides the base decision once: it is removed and the arguments are
        // stored again, so the next call falls back to super.canShowFullAd.
        boolean flag = super.canShowFullAd();
        Bundle bundle = getArguments();
        if(bundle != null){
            if(bundle.containsKey("needAD")){
                flag = bundle.getBoolean("needAD");
                bundle.remove("needAD");
                setArguments(bundle);
            }
        }
        return flag;
    }

    /**
     * Single-method contract implemented anonymously in initViews and registered on giftWebView
     * under the talrotia name.
     */
    @Keep
    private interface JsCallJavaObj {
        void showPop();
    }

}
