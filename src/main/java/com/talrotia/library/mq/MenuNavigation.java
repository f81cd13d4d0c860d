/*
 * Builds and runs a full-width popup navigation menu with three parts: a header with a greeting or
 * login prompt and a close icon, a scrolling list of level-1 sections that each sit beside a grid
 * of level-2 children, and a bottom bar with settings, notification and search icons.
 * showNavigation first reads theme attributes into the static color and drawable fields, then
 * createNavigationView builds the header, the list and the bottom bar in that order. Most clicks
 * hand off to ModuleManager, the menu callback or the search dialog and then call
 * dismissNavigation. All state is static: the popup, the search dialog, the current scroll view
 * and a per-section scroll offset map. Highlighting and scrolling follow ModuleManager.lastMenuId
 * while the settings or notification page is shown, and curMenuId otherwise.
 */
package com.talrotia.library.mq;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.mq.SearchKeypadDialog;
import com.talrotia.library.android.util.AdUtil;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.IAPUtil;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.PushNotificationHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.MyWebView;
import com.talrotia.library.components.TouchBlockingGridView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.utils.LogUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.NewVersionUtil;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.marketquote.forex.ForexHelper;
import com.talrotia.library.market.quote.QuoteMainFragment;
import com.talrotia.library.market.quote.QuoteMainFragment2;
import com.talrotia.library.market.quote.QuoteTabFragment;
import com.talrotia.library.market.quote.RevampUtils;
import com.talrotia.library.utilities.MenuStruct;

import app.guide.GuideManager;
import app.news2.NewsHelper;
import app.notification.NotificationCenterFragment;
import app.remoteconfig.RemoteConfig;
import app.res.AttrRes;
import app.res.ColorRes;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import static com.talrotia.library.android.util.AppGlobals.appContext;
import static com.talrotia.library.android.util.AppGlobals.appsFlyerEnabled;
import static com.talrotia.library.android.util.AppGlobals.currentActivity;
import static com.talrotia.library.android.util.AppGlobals.currentFragment;
import static com.talrotia.library.android.util.AppGlobals.density;
import static com.talrotia.library.android.util.AppGlobals.detailFragment;
import static com.talrotia.library.android.util.AppGlobals.screenWidth;
import static com.talrotia.library.android.util.AppGlobals.getColorCompat;
import static com.talrotia.library.android.util.AppGlobals.getCurrentStockCode;
import static com.talrotia.library.android.util.AppGlobals.getResString;
import static com.talrotia.library.android.util.AppGlobals.getScaleFactor;
import static com.talrotia.library.android.util.AppGlobals.isFlagO;
import static com.talrotia.library.android.util.AppGlobals.replaceFragment;
import static com.talrotia.library.android.util.AppGlobals.screenValue;
import static com.talrotia.library.android.util.AppGlobals.setBackgroundSafe;
import static com.talrotia.library.android.util.AppGlobals.setLayoutValue;
import static com.talrotia.library.android.util.AppGlobals.setViewSize;

/**
 * Holds code/utilities for menu navigation
 */
public class MenuNavigation {
    /**
     * Popup from the latest showNavigation call; it stays null until the menu is first shown, so
     * isShowing and dismissNavigation both check for null before using it.
     */
    @Keep
    public static PopupWindow navigationPop = null;
    /**
     * Search dialog, built lazily by setSearchPopupVisible; showNavigation sets it back to null,
     * so the first search after each menu opening builds a new dialog.
     */
    public static SearchKeypadDialog menuDialog;
    // Icons
    private static Drawable loginIcon, logoutIcon, logoutArrowIcon;
    /**
     * Background that SubMenuAdapter applies to the highlighted level-2 cell; read from theme
     * index 9 in loadStyleAttributes.
     */
    private static Drawable activePageBgDrawable;

    // Colors
    private static int menuBgColor;
    /**
     * Each color field is filled by loadStyleAttributes from the current activity's theme and
     * falls back to Color.WHITE when the theme does not define the attribute.
     */
    private static int sectionBgActiveColor;
    private static int sectionBgColor;
    private static int sectionIconActiveColor;
    private static int sectionIconColor;
    private static int pageBgColor;
    private static int pageTextColor;
    private static int pageTextActiveColor;
    private static int bottomIconUnselColor;
    private static int bottomViewBgColor;
    private static int unselectedHighlightColor;
    /**
     * Scroll view of the popup currently being built; createMenuList replaces it on every
     * showNavigation, and the posted scroll in showNavigation runs against this instance.
     */
    private static MyScrollView menuScrollView;

    // Menu White panel dimensions
    private static final int menuWidth = screenValue;
    /**
     * Despite its name, screenWidth is used as the vertical extent in this file.
     */
    private static int availableHeight = (int) (screenWidth - MenuFragment.MENU_HEIGHT);
    // Variables for calculating menu item height
    private static final float unitSize = density * 1 * getScaleFactor();
    /**
     * All sizes are multiples of unitSize (density times scale factor); with density 2 and scale
     * 1, unitSize is 2, so rowHeight is 96 px.
     */
    private static final int rowHeight = (int) (unitSize * 48);
    /**
     * Header is 1.2 rows tall; with unitSize 2 this is (int) 115.2 = 115 px. It is also the list's
     * top margin and the y used for the header guides.
     */
    private static final int headerHeight = (int) (unitSize * 48 * 1.2);
    /**
     * Height of the bottom icon row and the list's default bottom margin; with unitSize 2 this is
     * 88 px.
     */
    private static final int footerHeight = (int) (unitSize * 44);
    /**
     * Base label size in sp-like units; the header title uses 1.25 times it and the login/exit
     * line uses 1.1 times it.
     */
    private static float defaultTextSize = 14, textSize = defaultTextSize;
    /**
     * Maps a level-1 menu id to the top offset of its section inside the scrolling list. Entries
     * are written after layout and overwritten on each build. An id with no entry reads as 0,
     * which scrolls to the top.
     */
    private static SparseIntArray menuScrollOffsets = new SparseIntArray();

    /**
     * Opens Level 1 menu by navigating application to respective module.
     * Also dismisses navigation bar as it is a level 1 implementation
     */
    private static void openLevel1Menu(int menuId) {
        // Switches the app to the section's first child (index 0), then closes the popup so the
        // new page is visible.
        ModuleManager.changeMainMenuByChild(menuId, 0);

        dismissNavigation();
        LogUtil.d("MenuNavigation", "handleOneLevelClickEvent menuId=" + menuId);
    }

    /**
     * Tracking menu items by analytical events
     */
    private static void trackLevel1Click(int menuId) {
        // The name stays empty for ids without a case, and the event is still logged with that
        // empty name at the end; for example, id 40 logs "menu_lv1_Quote".
        String eventName = "";
        switch (menuId) {
            case 20:
                eventName = "menu_lv1_Dashboard";
                break;
            case 25:
                eventName = "menu_lv1_Trade";
                break;
            case 30:
                eventName = "menu_lv1_Portfolio";
                break;
            case 40:
                eventName = "menu_lv1_Quote";
                break;
            case 50:
                eventName = "menu_lv1_BrokerTrans";
                break;
            case 55:
                eventName = "menu_lv1_VELBENIX";
                break;
            case 60:
                eventName = "menu_lv1_Future";
                break;
            case 70:
                eventName = "menu_lv1_News";
                break;
            case 71:
                eventName = "menu_lv1_talrotiaTV";
                break;
            case 80:
                eventName = "menu_lv1_Market";
                break;
            case 85:
                eventName = "menu_lv1_StockScreener";
                break;
            case 90:
                eventName = "menu_lv1_Calendar";
                break;
            case 91:
                eventName = "menu_lv1_SHSZHKConnect";
                break;
            case 92:
                eventName = "menu_lv1_AShareInfo";
                break;
            case 93:
                eventName = "menu_lv1_Global";
                break;
            case 95:
                eventName = "Menu_lv1_Alert";
                break;
            case 97:
                eventName = "menu_lv1_Forex";
                break;
            case 101:
                eventName = "menu_lv1_Cryptocurrency";
                break;
            default:
                break;

        }
        AppGlobals.logEvent("Click", eventName);
    }

    /**
     * Array position defines the index used in the reads below, so a new attribute must be read at
     * the same index it is inserted at. Styles come from AppGlobals.currentActivity, so that
     * activity must be set; this runs at the start of every showNavigation, which picks up theme
     * changes.
     */
    private static void loadStyleAttributes() {
        int[] attrs = {
                AttrRes.com_talrotia_menu_login_icon,
                AttrRes.com_talrotia_menu_logout_icon,
                AttrRes.com_talrotia_menu_logout_icon_arrow,
                AttrRes.com_talrotia_menu_bg,
                AttrRes.com_talrotia_section_bg_active,
                AttrRes.com_talrotia_section_bg,
                AttrRes.com_talrotia_section_icon_active,
                AttrRes.com_talrotia_section_icon,
                AttrRes.com_talrotia_page_bg,
                AttrRes.com_talrotia_page_bg_active,
                AttrRes.com_talrotia_page_text,
                AttrRes.com_talrotia_page_text_active,
                AttrRes.com_talrotia_menu_bottom_icon_unsel,
                AttrRes.com_talrotia_menu_bottom_view_bg,
                AttrRes.com_talrotia_globel_unselected_highlight
        };
        // Resolves the attributes against the activity's current theme; drawables read from it
        // stay null when the attribute is undefined.
        TypedArray ta = AppGlobals.currentActivity.obtainStyledAttributes(attrs);
        loginIcon = ta.getDrawable(0);
        logoutIcon = ta.getDrawable(1);
        logoutArrowIcon = ta.getDrawable(2);
        menuBgColor = ta.getColor(3, Color.WHITE);
        sectionBgActiveColor = ta.getColor(4, Color.WHITE);
        sectionBgColor = ta.getColor(5, Color.WHITE);
        sectionIconActiveColor = ta.getColor(6, Color.WHITE);
        sectionIconColor = ta.getColor(7, Color.WHITE);
        pageBgColor = ta.getColor(8, Color.WHITE);
        activePageBgDrawable = ta.getDrawable(9);
        pageTextColor = ta.getColor(10, Color.WHITE);
        pageTextActiveColor = ta.getColor(11, Color.WHITE);
        bottomIconUnselColor = ta.getColor(12, Color.WHITE);
        bottomViewBgColor = ta.getColor(13, Color.WHITE);
        unselectedHighlightColor = ta.getColor(14, Color.WHITE);
        // Returns the TypedArray to the pool; it must not be read after this line, which is why
        // every value is copied into a field first.
        ta.recycle();
    }

    /**
     * Synchronized so two callers cannot build the popup and reassign the shared static fields at
     * the same time. Theme values must be loaded before any view is created because every builder
     * reads the static colors.
     */
    public static synchronized void showNavigation(View anchor) {
        loadStyleAttributes();
        // When the forex remote config is not ready yet, the menu list is rebuilt first so
        // displayMenuList is current before the views are built from it.
        if (!RemoteConfig.forexConfigReady)
            MenuIconManager.reloadMenus();

        // Popup height is screenWidth minus the shortcut strip; the class comment above
        // availableHeight explains that screenWidth serves as the vertical size here.
        int height = screenWidth - MenuFragment.SHORTCUT_HEIGHT;
        View navView = createNavigationView(appContext);
        // Drops the old search dialog so the next search builds one with a fresh callback.
        menuDialog = null;
        // Passing false makes the popup non-focusable, so it does not take key focus from the
        // activity.
        navigationPop = new PopupWindow(navView, menuWidth, height, false);
        // On dismiss, clears the badge anchor and badge view that createBottomBar registered, then
        // hides guide 41 or guide 40, matching the guide that createHeaderView shows for the
        // current appsFlyerEnabled value.
        navigationPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                PushNotificationHelper.anchorView = null;
                PushNotificationHelper.badgeView = null;
                if (appsFlyerEnabled) {
                    GuideManager.dismissGuideIfShowing(41);
                } else {
                    GuideManager.dismissGuideIfShowing(40);
                }
            }
        });
        navigationPop.showAtLocation(anchor, Gravity.TOP, 0, 0);

        // Posted so the scroll runs after the list is laid out; it is queued after the
        // offset-recording runnables that createMenuList posted on the same view, so the offsets
        // are already filled.
        menuScrollView.post(new Runnable() {
            @Override
            public void run() {
                // On the settings or notification page, lastMenuId is used for the scroll, so the
                // list opens at the section last visited; otherwise it uses curMenuId.
                if (isSettingsPageShown()) {
                    menuScrollView.scrollTo(0, menuScrollOffsets.get(ModuleManager.lastMenuId));
                } else {
                    menuScrollView.scrollTo(0, menuScrollOffsets.get(ModuleManager.curMenuId));
                }
            }
        });
    }

    /**
     * True when the current fragment has the same class as the callback's base for id 99 (the page
     * the settings icon opens with changeMainMenu(99)) or is a NotificationCenterFragment.
     * AppGlobals.currentFragment must be non-null. Callers use the result to decide whether
     * lastMenuId or curMenuId drives highlighting.
     */
    private static boolean isSettingsPageShown() {
        return AppGlobals.currentFragment.getClass().equals(AppGlobals.getMenuCallback().getBase(99).getClass()) || (AppGlobals.currentFragment instanceof NotificationCenterFragment);
    }

    private static void showLoginOrLogout() {
        // The login/logout popup is shown first and the menu is closed afterwards; both header
        // click paths and the exit/login text span end here.
        AppGlobals.getWindowHandler().showLoginOrLogoutPop(AppGlobals.currentActivity);
        MenuNavigation.dismissNavigation();
    }


    /**
     * With true, builds the dialog on first use or refreshes the existing one, then anchors it at
     * the bottom of the current fragment's view. With false, dismisses it. The only false call
     * shown is the dialog's own onDismiss, which runs after the dialog exists.
     */
    public static void setSearchPopupVisible(boolean isShow) {
        if (isShow) {
            if (menuDialog == null) {
                menuDialog = new SearchKeypadDialog.Builder()
                        .setCallback(new SearchKeypadDialog.SearchCallback() {
                            @Override
                            public void onCodeSelected(String input) {

                                // The chosen code is stored first, then passed to whichever quote
                                // fragment is showing; any other page switches to section 40,
                                // child 0, instead.
                                setLayoutValue(input);
                                BaseFragment currentFragment = AppGlobals.currentFragment;
                                if (currentFragment instanceof QuoteMainFragment2) {
                                    currentFragment.onCodeSelected(input);
                                } else if (currentFragment instanceof QuoteMainFragment) {
                                    currentFragment.onCodeSelected(input);
                                } else {
                                    ModuleManager.changeMainMenuByChild(40, 0);
                                }
                            }

                            @Override
                            public void onDismiss() {
                                // Clicking any visible dialog always goes through
                                // setSearchPopupVisible(false), which calls dismiss on the same
                                // dialog.
                                setSearchPopupVisible(false);
                            }
                        }).build();
            } else {
                // An existing dialog is reused and only refreshed, so it keeps the callback
                // created when it was built.
                menuDialog.refreshSearch();
            }
            menuDialog.showFromAnchor(currentFragment.getView(), Gravity.BOTTOM, 0, 0);
        } else {
            menuDialog.dismiss();
        }
    }

    @Keep
    public static boolean isShowing() {
        // Reads the static field once so the null check and isShowing use the same reference.
        PopupWindow pop = MenuNavigation.navigationPop;
        return pop != null && pop.isShowing();
    }

    /**
     * Each bottom icon is one third of the menu width and footerHeight tall, with 10 units of
     * vertical padding. With menuWidth 1080 each icon is 360 px wide, so the three icons fill the
     * row exactly.
     */
    private static ImageView createIconView(Context context, int res) {
        ImageView iconImageView = new ImageView(context);
        int padding = (int) (unitSize * 10);
        iconImageView.setPadding(0, padding, 0, padding);
        iconImageView.setLayoutParams(new ViewGroup.LayoutParams(menuWidth / 3, footerHeight));
        iconImageView.setImageResource(res);
        return iconImageView;
    }

    /**
     * Returns a vertical stack: optional web content, then the three-icon row, then a zero-height
     * indicator row. The list passed in has its bottom margin enlarged when the web content takes
     * space, so the list ends above the whole bar.
     */
    private static View createBottomBar(Context context, View list) {
        LinearLayout bottomLayout = new LinearLayout(context);
        RelativeLayout.LayoutParams bottomLayoutParams = new RelativeLayout.LayoutParams(menuWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        bottomLayout.setOrientation(LinearLayout.VERTICAL);
        bottomLayout.setLayoutParams(bottomLayoutParams);

        // The supplement flag comes from one of two remote config getters, chosen by
        // appsFlyerEnabled.
        boolean supplementMenuOn = false;
        if (appsFlyerEnabled) {
            supplementMenuOn = RemoteConfig.isSupplementMenuOnAf();
        } else {
            supplementMenuOn = RemoteConfig.isSupplementMenuOn();
        }

        if (supplementMenuOn) {
            // Inflated without a parent, so the root's layout attributes are not applied until it
            // is added to bottomLayout below.
            LinearLayout adLayout = (LinearLayout) LayoutInflater.from(currentActivity).inflate(LayoutRes.com_talrotia_ad_layout_for_menu, null);
            MyWebView webview = (MyWebView) adLayout.findViewById(ViewIds.webview);
            String url = getResString(StringRes2.com_talrotia_menu_ad_url);
            WebSettings webSettings = webview.getSettings();
            // JavaScript is enabled and the page is shown in overview mode with a single-column
            // layout; the white background is set before loading, so the area is not transparent
            // while the page loads.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setUseWideViewPort(false);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webview.setBackgroundColor(getColorCompat(ColorRes.com_talrotia_white));
            webview.loadUrl(url);
            // Once the web view has a nonzero height, the list's bottom margin is set to the full
            // height of the bottom bar, replacing the footerHeight margin from
            // createNavigationView. Without this, the web content would cover the end of the list.
            webview.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    int height = v.getHeight();
                    if (height > 0 && list != null) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) list.getLayoutParams();
                        params.bottomMargin = bottomLayout.getHeight();
                        list.setLayoutParams(params);
                    }
                }
            });
            bottomLayout.addView(adLayout);
        }
        LinearLayout menuLayout = new LinearLayout(context);
        menuLayout.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams menuParams = new RelativeLayout.LayoutParams(menuWidth, footerHeight);
        menuLayout.setLayoutParams(menuParams);
        menuLayout.setBackgroundColor(bottomViewBgColor);

        ImageView imgSetting = createIconView(context, DrawableRes.menu_setting);
        menuLayout.addView(imgSetting);
        ImageView imgNotification = createIconView(context, DrawableRes.menu_notification);
        menuLayout.addView(imgNotification);
        // Registers the icon as the badge anchor so badge updates can target it; the popup's
        // onDismiss clears it again.
        PushNotificationHelper.anchorView = imgNotification;
        // Shows the current unread count as a badge on the icon right away.
        PushNotificationHelper.showBadge(PushNotificationHelper.unreadCount, context, imgNotification);

        ImageView imgQuote = createIconView(context, DrawableRes.menu_search);
        menuLayout.addView(imgQuote);

        // Indicator row of height 0: it takes no vertical space. The left part spans screenValue
        // minus the shortcut width in the bar color, and the right part spans the shortcut width
        // and is transparent.
        LinearLayout ll = new LinearLayout(context);
        View leftIndicator = new View(context), rightIndicator = new View(context);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        leftIndicator.setBackgroundColor(bottomViewBgColor);
        leftIndicator.setLayoutParams(new LinearLayout.LayoutParams(screenValue - MenuFragment.shortcutWidth, 0));
        rightIndicator.setLayoutParams(new LinearLayout.LayoutParams(MenuFragment.shortcutWidth, 0));
        rightIndicator.setBackgroundColor(Color.TRANSPARENT);
        ll.addView(leftIndicator);
        ll.addView(rightIndicator);

        bottomLayout.addView(menuLayout);
        bottomLayout.addView(ll);

        // listeners
        imgSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current section is saved in ModuleManager.beforeSetting before switching to
                // page 99, and the menu selection is reset so no section stays marked while that
                // page is shown.
                dismissNavigation();
                ModuleManager.beforeSetting = ModuleManager.curMenuId;
                MenuFragment.resetMenuSelection();
                AppGlobals.getMenuCallback().changeMainMenu(99);
            }
        });
        imgNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening notifications sets the unread count to 0 and stores it under "GCM_NUM"
                // with apply, which writes asynchronously. It then replaces the main content with
                // fragment 100 directly instead of switching menus. Secondary base hiding happens
                // only when isFlagS is true.
                dismissNavigation();
                if (AppGlobals.isFlagS()) {
                    AppGlobals.getMenuCallback().hideSecBase(true);
                }
                PushNotificationHelper.unreadCount = 0;
                SettingHelper.getSetupPref().edit().putInt("GCM_NUM", PushNotificationHelper.unreadCount).apply();
                MenuFragment.resetMenuSelection();
                replaceFragment(currentActivity, ViewIds.main_content, ModuleManager.getFragment(100));
            }
        });
        imgQuote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before the search dialog is shown, so the dialog is
                // anchored to the page and not to the menu.
                AppGlobals.logEvent("Click", "menu_bottom_SearchIcon");
                dismissNavigation();
                setSearchPopupVisible(true);
            }
        });
        return bottomLayout;
    }

    /**
     * Grid to the right of the level-1 item, three quarters of the menu width and the height
     * computed in createMenuList. Items and rows are spaced by one unit. The six ids listed get
     * one column; every other section gets two.
     */
    private static View createChildGrid(Context mContext, MenuStruct struct, int height) {
        TouchBlockingGridView menuChildGrid = new TouchBlockingGridView(mContext);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(menuWidth / 4 * 3, height);
        menuChildGrid.setLayoutParams(params);
        menuChildGrid.setSelector(ColorRes.com_talrotia_transparent);
        int padding = (int) unitSize;
        menuChildGrid.setPadding(padding, 0, 0, 0);
        menuChildGrid.setVerticalSpacing(padding);
        menuChildGrid.setHorizontalSpacing(padding);
        if (struct.getMenuId() == 20
                || struct.getMenuId() == 25
                || struct.getMenuId() == 85
                || struct.getMenuId() == 71
                || struct.getMenuId() == 101
                || struct.getMenuId() == 91) {
            menuChildGrid.setNumColumns(1);
        } else {
            menuChildGrid.setNumColumns(2);
        }
        menuChildGrid.setVerticalScrollBarEnabled(false);
        // The adapter pads odd child counts to an even number, so a two-column grid always has
        // full rows.
        menuChildGrid.setAdapter(new SubMenuAdapter(mContext, struct));
        return menuChildGrid;
    }

    /**
     * Header row: logo on the left, a two-line text block, and a close icon pushed to the right.
     * With appsFlyerEnabled it shows the logout icon, a greeting and an exit link; otherwise it
     * shows the login icon, a title and a login link. Each branch also sets up a one-time guide.
     */
    private static View createHeaderView(Context mContext) {
        LinearLayout headerLayout = new LinearLayout(mContext);
        headerLayout.setVerticalGravity(Gravity.NO_GRAVITY);
        headerLayout.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
        headerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        headerLayout.setLayoutParams(headerParams);
        headerLayout.setBackgroundColor(menuBgColor);
        ImageView logoView = new ImageView(mContext);
        logoView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        logoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        logoView.setPadding((int) (unitSize * 10), 0, (int) (unitSize * 10), 0);
        // When appsFlyerEnabled is set, clicking the logo only logs the event and keeps the menu
        // open; otherwise it opens login/logout, which also closes the menu.
        logoView.setImageDrawable(appsFlyerEnabled ? logoutIcon : loginIcon);
        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppGlobals.logEvent("Click", "menu_LogoToDashboard");
                if (!appsFlyerEnabled) {
                    showLoginOrLogout();
                }
            }
        });
        // For example, 14 * 1.1 = 15.4; the exit text is cast to a 15 dip maximum, and the login
        // text also scales it by density.
        float adjustTextSize = textSize * 1.1f;
        final LinearLayout textLayout = new LinearLayout(mContext);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        textLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // One span object serves the exit text and the login text; it only routes clicks to
        // showLoginOrLogout and turns off the link underline.
        ClickableSpan loginClickSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showLoginOrLogout();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };

        // Title text is 14 * 1.25 = 17.5, drawn fake-bold in the page text color, and takes weight
        // 1 of the text block's height.
        TransTextView trTextView = new TransTextView(mContext, null);
        trTextView.alignLeftVCenter();
        trTextView.setTextSize(textSize * 1.25f);
        trTextView.setFakeBoldText(true);
        trTextView.setTextColor(pageTextColor);
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1f);
        textLayout.addView(trTextView, tvParams);
        if (appsFlyerEnabled) {
            // The name is the user id for IAP auto-login and the user name otherwise; when
            // QuoteHelper.isNeedRtMenu is true, a fixed resource string replaces either one.
            String userName = IAPUtil.isIapAutoLogin() ? MainHelper.getUid() : MainHelper.getUserName();
            trTextView.setText(getResString(StringRes2.com_talrotia_menu_hello2) + (QuoteHelper.isNeedRtMenu ? getResString(StringRes2.com_talrotia_menu_hsbc_user) : userName));


            String exit = getResString(StringRes2.com_talrotia_exit);
            SpannableStringBuilder spannableExit = new SpannableStringBuilder();
            spannableExit.append(exit);
            // In English the whole exit string is colored, bold and clickable; in other languages
            // only the first two characters are. The string must be at least two characters long
            // in that case, or setSpan throws.
            int colorLen = SettingHelper.checkLan(SettingHelper.ENG) ? exit.length() : 2;
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(pageTextActiveColor);
            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);

            // SPAN_EXCLUSIVE_INCLUSIVE lets text inserted at the end of the span join it; all
            // three spans cover the same range [0, colorLen).
            spannableExit.setSpan(colorSpan, 0, colorLen, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            spannableExit.setSpan(boldSpan, 0, colorLen, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            spannableExit.setSpan(loginClickSpan, 0, colorLen, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            final AppCompatTextView exitView = new AppCompatTextView(mContext);
            // Uniform auto-size from 10 dip up to (int) adjustTextSize dip in 1 dip steps, so a
            // long translation shrinks instead of wrapping.
            TextViewCompat.setAutoSizeTextTypeWithDefaults(exitView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(exitView, 10, (int) adjustTextSize, 1, TypedValue.COMPLEX_UNIT_DIP);
            exitView.setGravity(Gravity.CENTER_VERTICAL);
            exitView.setTextColor(pageTextColor);
            exitView.setText(spannableExit);
            // LinkMovementMethod is needed for the ClickableSpan to receive taps; the transparent
            // highlight hides the tint a link would show while pressed.
            exitView.setMovementMethod(LinkMovementMethod.getInstance());
            exitView.setHighlightColor(Color.TRANSPARENT);

            if (appsFlyerEnabled)
                exitView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int[] location = new int[2];
                        exitView.getLocationInWindow(location);
                        location[1] = headerHeight;
                        GuideManager.showGuideForIds(41, location);
                        exitView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });

            LinearLayout menu_exitLayout = new LinearLayout(mContext);
            menu_exitLayout.setOrientation(LinearLayout.HORIZONTAL);
            menu_exitLayout.setGravity(Gravity.CENTER_VERTICAL);
            // The whole exit row is clickable as well, so tapping the arrow or the uncolored part
            // of the text still opens login/logout.
            menu_exitLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoginOrLogout();
                }
            });
            // The exit row takes weight 0.8 against the title's 1, so the title gets 1/1.8 of the
            // text block's height.
            textLayout.addView(menu_exitLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0.8f));

            menu_exitLayout.addView(exitView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            ImageView logoutArrowView = new ImageView(mContext);
            logoutArrowView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            logoutArrowView.setImageDrawable(logoutArrowIcon);
            LinearLayout.LayoutParams arrowViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The 10 here is raw pixels; it is not scaled by unitSize like the other sizes.
            arrowViewParams.leftMargin = 10;
            menu_exitLayout.addView(logoutArrowView, arrowViewParams);

            AppGlobals.setViewSize(logoutArrowView, 24, 24);
        } else {
            // The login branch also sets the title to fake bold; it shows the first login string
            // as the title and the second as a link below it.
            String loginTitle = getResString(StringRes2.com_talrotia_menu_login1);
            trTextView.setFakeBoldText(true);
            trTextView.setText(loginTitle);

            SpannableStringBuilder spannableStr = new SpannableStringBuilder();
            spannableStr.append(getResString(StringRes2.com_talrotia_menu_login2));
            // In English the first 5 characters form the colored, clickable link; in other
            // languages the first 2 do. The login string must have at least that many characters.
            int colorLen = SettingHelper.checkLan(SettingHelper.ENG) ? 5 : 2;
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(pageTextActiveColor);
            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);

            spannableStr.setSpan(colorSpan, 0, colorLen, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            spannableStr.setSpan(boldSpan, 0, colorLen, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            spannableStr.setSpan(loginClickSpan, 0, colorLen, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            AppCompatTextView loginTextView = new AppCompatTextView(mContext);
            TextViewCompat.setAutoSizeTextTypeWithDefaults(loginTextView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            // Unlike the exit text, the maximum here is multiplied by density and scale factor;
            // with density 2 and scale 1 it is (int) (15.4 * 2) = 30 dip.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(loginTextView, 10, (int) (adjustTextSize * density * getScaleFactor()), 1, TypedValue.COMPLEX_UNIT_DIP);
            loginTextView.setGravity(Gravity.CENTER_VERTICAL);
            loginTextView.setTextColor(pageTextColor);
            textLayout.addView(loginTextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0.8f));
            loginTextView.setMovementMethod(LinkMovementMethod.getInstance());
            loginTextView.setHighlightColor(Color.TRANSPARENT);
            loginTextView.setText(spannableStr);

            if (!appsFlyerEnabled)
                logoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        GuideManager.showGuideForIds(40, new int[]{logoView.getWidth(), headerHeight});
                        logoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });

        }
        LinearLayout closeLayout = new LinearLayout(mContext);
        // The close container fills the rest of the row; gravity TOP|END places the icon in the
        // top right corner.
        closeLayout.setGravity(Gravity.TOP | Gravity.END);
        RelativeLayout.LayoutParams closeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        closeLayout.setLayoutParams(closeLayoutParams);

        ImageView closeIconView = new ImageView(mContext);
        logoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // 10 units of padding on every side enlarge the icon's touch area.
        closeIconView.setPadding((int) (unitSize * 10), (int) (unitSize * 10), (int) (unitSize * 10), (int) (unitSize * 10));
        closeIconView.setImageResource(DrawableRes.com_talrotia_menu_close_icon);
        RelativeLayout.LayoutParams closeIconParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        closeIconView.setLayoutParams(closeIconParams);
        closeIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppGlobals.logEvent("Click", "menu_Close");
                // Closing only dismisses the popup; it does not change the selected section.
                MenuNavigation.dismissNavigation();
            }
        });

        closeLayout.addView(closeIconView);
        // Adding order sets the left-to-right order in the horizontal header: logo, text, close.
        headerLayout.addView(logoView);
        headerLayout.addView(textLayout);
        headerLayout.addView(closeLayout);
        return headerLayout;
    }

    /**
     * Builds one row per level-1 section in MenuIconManager.displayMenuList order, each with a
     * quarter-width item and a three-quarter-width child grid, inside a new scroll view. Id 95 is
     * skipped when there is no device token, id 0 when appsFlyerEnabled is false, id 20 when
     * SettingHelper.isExistHome is true, and any section with no children.
     */
    private static View createMenuList(final Context mContext) {
        menuScrollView = new MyScrollView(mContext);
        menuScrollView.setBackgroundColor(menuBgColor);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(menuWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        menuScrollView.setLayoutParams(params);
        // The minimum height keeps the list filling the space under the header even when there are
        // few sections.
        menuScrollView.setMinimumHeight((int) (screenWidth - MenuFragment.MENU_HEIGHT - rowHeight));
        LinearLayout menuLayout = new LinearLayout(mContext);
        menuLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams menuRlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        menuLayout.setLayoutParams(menuRlParams);

        boolean isFirstItem = true;
        for (final MenuStruct menu : MenuIconManager.displayMenuList) {
            int menuId = menu.getMenuId();

            if (StringUtil.isBlank(PushNotificationHelper.deviceToken) && menuId == 95) {
                continue;
            }
            if (!appsFlyerEnabled && menuId == 0) {
                continue;
            }
            if (SettingHelper.isExistHome() && menuId == 20) {
                continue;
            }

            int[] childsRes = menu.getChildsRes();
            // Sections with a null or empty child array get no row, which also means they get no
            // scroll offset entry.
            if (childsRes == null || childsRes.length == 0) {
                continue;
            }

            // children are laid out two per row
            int rowCount = (childsRes.length + 1) / 2;
            // Height is rows times rowHeight plus one unit between rows. For example, 5 children
            // give rowCount 3; with unitSize 2 this is (96 + 2) * 3 - 2 = 292 px.
            int totalRowHeight = (int) ((rowHeight + unitSize) * rowCount - unitSize);

            // The level-1 item and the grid get the same height, so the section label column lines
            // up with its children.
            View lv1View = createLevel1Item(mContext, menu, totalRowHeight);
            View childView = createChildGrid(mContext, menu, totalRowHeight);

            final LinearLayout linearLayout = new LinearLayout(mContext);
            linearLayout.setLayoutParams(new RelativeLayout.LayoutParams(menuWidth, RelativeLayout.LayoutParams.WRAP_CONTENT));
            linearLayout.addView(lv1View);
            linearLayout.addView(childView);

            // Only the first section gets 5 units of extra top padding; every section gets 8 units
            // below it to separate the blocks.
            if (isFirstItem) {
                int py = (int) (unitSize * 5);
                linearLayout.setPadding(0, py, 0, (int) (unitSize * 8));
                isFirstItem = false;
            } else {
                linearLayout.setPadding(0, 0, 0, (int) (unitSize * 8));
            }

            // After layout, records each section's top inside the list under its menu id;
            // showNavigation reads these values to scroll to the active section.
            menuScrollView.post(new Runnable() {
                @Override
                public void run() {
                    menuScrollOffsets.put(menu.getMenuId(), linearLayout.getTop());
                }
            });
            menuLayout.addView(linearLayout);
        }
        menuScrollView.addView(menuLayout);
        return menuScrollView;
    }

    /**
     * Sets the icon height to 28 units by changing the existing layout params object in place,
     * which the view uses on its next layout. The icon is tinted with the inactive color;
     * createLevel1Item switches the tint when the section is active.
     */
    private static ImageView bindLevel1Icon(View mView, int icon) {
        ImageView lvImgView = (ImageView) mView.findViewById(ViewIds.lv1_item_iv);
        int iconHeight = (int) (unitSize * 28);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lvImgView.getLayoutParams();
        params.height = iconHeight;
        lvImgView.setImageResource(icon);

        lvImgView.setColorFilter(sectionIconColor);
        return lvImgView;
    }

    /**
     * Builds one quarter-width level-1 item with its label, click handling, active or inactive
     * colors and an optional new-version dot.
     */
    private static View createLevel1Item(Context mContext, MenuStruct menu, int totalRowHeight) {
        final int menuId = menu.getMenuId();

        View mView = LayoutInflater.from(mContext).inflate(LayoutRes.com_talrotia_main_menu_lv1_item, null);
        RelativeLayout.LayoutParams itemRlParams = new RelativeLayout.LayoutParams(menuWidth / 4, totalRowHeight);
        mView.setLayoutParams(itemRlParams);

        ImageView lvImgView = bindLevel1Icon(mView, menu.getIcon());
        AppCompatTextView lvTextView = (AppCompatTextView) mView.findViewById(ViewIds.lv1_item_tv);
        // The scaled size is set first; auto-size below then bounds the label between 10 dip and
        // (int) (textSize * density * scale) dip, for example 28 with density 2.
        AppGlobals.setScaledTextSize(lvTextView, textSize);
        lvTextView.setText(mContext.getResources().getString(menu.getNameRes()));
        TextViewCompat.setAutoSizeTextTypeWithDefaults(lvTextView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(lvTextView, 10, (int) (textSize * density * getScaleFactor()), 1, TypedValue.COMPLEX_UNIT_DIP);

        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Analytics for level-1 clicks are sent only when isFlagO returns true.
                if (isFlagO()) {
                    trackLevel1Click(menuId);
                }

                // Tapping the section that is already current does not navigate: the fragment goes
                // back to child 0, refreshes and scrolls to the top, then the popup closes. Any
                // other section goes through openLevel1Menu.
                if (ModuleManager.curMenuId == menuId) {
                    if (AppGlobals.isFlagS()) {
                        AppGlobals.getMenuCallback().hideSecBase(true);
                    }
                    currentFragment.changeMenu(0);
                    currentFragment.refreshBaseAndScrollTop();
                    dismissNavigation();
                } else {
                    openLevel1Menu(menuId);
                }
            }
        });

        // A section is drawn active when its id equals the reference id (lastMenuId here), or when
        // it is id 10 and the reference is 20 or 10. For example, with reference 20, both item 20
        // and item 10 are active; only active items get the active icon tint.
        if (isSettingsPageShown()) {
            if (menuId != ModuleManager.lastMenuId && (menuId != 10 || !(ModuleManager.lastMenuId == 20 || isGroupMenu(ModuleManager.lastMenuId)))) {
                mView.setBackgroundColor(sectionBgColor);
                lvTextView.setTextColor(sectionIconColor);
            } else {
                mView.setBackgroundColor(sectionBgActiveColor);
                lvImgView.setColorFilter(sectionIconActiveColor);
                lvTextView.setTextColor(sectionIconActiveColor);
            }
        } else {
            // Same rule as above, with curMenuId as the reference id.
            if (menuId != ModuleManager.curMenuId && (menuId != 10 || !(ModuleManager.curMenuId == 20 || isGroupMenu(ModuleManager.curMenuId)))) {
                mView.setBackgroundColor(sectionBgColor);
                lvTextView.setTextColor(sectionIconColor);
            } else {
                mView.setBackgroundColor(sectionBgActiveColor);
                lvImgView.setColorFilter(sectionIconActiveColor);
                lvTextView.setTextColor(sectionIconActiveColor);
            }
        }

        // Shows an 8 by 8 dot on sections that NewVersionUtil marks as new.
        if (NewVersionUtil.isNewBase(menuId)) {
            ImageView lvTip = (ImageView) mView.findViewById(ViewIds.lv1_item_tip);
            setViewSize(lvTip, 8, 8);
            lvTip.setVisibility(View.VISIBLE);
        }

        return mView;
    }

    /**
     * Only id 10 counts as a group; createLevel1Item and SubMenuAdapter use it to highlight
     * section 10 for references 10 and 20.
     */
    private static boolean isGroupMenu(int menuId) {
        return menuId == 10;
    }

    /**
     * The list is built before the bottom bar because createBottomBar needs the list to adjust its
     * bottom margin. The RelativeLayout is wrapped in a FrameLayout that becomes the popup's
     * content.
     */
    private static View createNavigationView(Context mContext) {

        RelativeLayout rootView = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(menuWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootView.setLayoutParams(rootParams);

        /* Setup header view */
        View header = createHeaderView(mContext);
        rootView.addView(header);

        /* Setup list view */
        View list = createMenuList(mContext);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The list sits between the header and the bar; its bottom margin starts at footerHeight
        // and may grow when the bottom bar has web content.
        params.topMargin = headerHeight;
        params.bottomMargin = footerHeight;
        list.setLayoutParams(params);
        rootView.addView(list);

        /* Setup bottom bar */
        View bottomBar = createBottomBar(mContext, list);
        RelativeLayout.LayoutParams bottomLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The bottom bar is pinned to the bottom of the root and overlaps the list's margin area,
        // not the list itself.
        bottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomBar.setLayoutParams(bottomLayoutParams);
        rootView.addView(bottomBar);

        ViewGroup container = new FrameLayout(mContext);
        container.addView(rootView);
        return container;
    }

    /**
     * Does nothing when the popup was never created or is already hidden. After dismissing, the
     * navigation icon is updated to match. Any exception is printed and swallowed, so callers in
     * click handlers continue normally.
     */
    public static void dismissNavigation() {
        try {
            if (MenuNavigation.navigationPop == null) {
                return;
            }
            if (MenuNavigation.navigationPop.isShowing()) {
                // dismiss also fires the OnDismissListener set in showNavigation, which clears the
                // badge references and the guides.
                MenuNavigation.navigationPop.dismiss();
                MenuFragment.updateNavigationIcon();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Grid adapter for one section's children. Each cell is a label that highlights the current
     * child and routes clicks by section id and position. Positions are indexes into the section's
     * child resource array.
     */
    private static class SubMenuAdapter extends BaseAdapter {
        private int[] childRes;
        private Context context;
        private int menuId;

        private SubMenuAdapter(Context mContext, MenuStruct menu) {
            context = mContext;
            menuId = menu.getMenuId();
            childRes = menu.getChildsRes();
            // A null child array becomes empty, so getCount returns 0 and no cells are drawn.
            if (childRes == null) {
                childRes = new int[0];
            }
        }

        @Override
        public int getCount() {
            // Odd counts are rounded up by one blank cell so two-column rows are full; for
            // example, 3 children give 4 cells, and position 3 is blank.
            if (childRes.length % 2 != 0)
                return childRes.length + 1;
            return childRes.length;
        }

        @Override
        public Object getItem(int position) {
            // Items carry no data of their own; the position itself serves as both item and id.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View contentView, ViewGroup parent) {

            ViewHolder holder;
            // Standard holder reuse: new cells are inflated with the grid as parent (without
            // attaching), sized to rowHeight, given auto-size text and padding of 8 by 4 units,
            // and tagged with the holder; recycled cells get the holder back from the tag.
            if (contentView == null) {
                holder = new ViewHolder();
                contentView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.com_talrotia_main_menu_lv2_item, parent, false);
                holder.itemView = contentView;
                AbsListView.LayoutParams params = (AbsListView.LayoutParams) contentView.getLayoutParams();
                params.height = rowHeight;
                holder.label = contentView.findViewById(ViewIds.lv2_item_tv);
                AppGlobals.setScaledTextSize(holder.label, textSize);

                TextViewCompat.setAutoSizeTextTypeWithDefaults(holder.label, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(holder.label, 10, (int) (textSize * density * getScaleFactor()), 1, TypedValue.COMPLEX_UNIT_DIP);

                holder.label.setMaxLines(1);
                holder.tipIcon = contentView.findViewById(ViewIds.lv2_item_tip);
                LinearLayout ll = contentView.findViewById(ViewIds.lv2_item);
                int paddingHorizontal = (int) (unitSize * 8);
                int paddingVertical = (int) (unitSize * 4);
                ll.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
                contentView.setTag(holder);
            } else
                holder = (ViewHolder) contentView.getTag();

            // Background and text color are reset on every bind because recycled cells may still
            // show a previous highlight; the checks below set the highlight again only for the
            // active cell.
            holder.itemView.setBackgroundColor(pageBgColor);
            // The padding cell gets an empty label, which the click handler uses to ignore it.
            if (childRes.length <= position)
                holder.label.setText("");
            else
                holder.label.setText(getResString(childRes[position]));
            holder.label.setId(position);
            holder.label.setTextColor(pageTextColor);
            // Only the forex section's fifth tab may wrap to two lines.
            if (this.menuId == 97 && position == ForexHelper.fifthTab) {
                holder.label.setMaxLines(2);
            }

            // Without isFlagO, section 10 highlights position 0 when the reference id is 10 and
            // position 1 when it is 20; the reference is lastMenuId on the settings page and
            // curMenuId otherwise.
            if (!isFlagO() && menuId == 10) {
                if(isSettingsPageShown()){
                    if ((isGroupMenu(ModuleManager.lastMenuId) && position == 0) || (20 == ModuleManager.lastMenuId && position == 1)) {
                        setBackgroundSafe(holder.itemView, activePageBgDrawable);
                        holder.label.setTextColor(pageTextActiveColor);
                    }
                }else {
                    if ((isGroupMenu(ModuleManager.curMenuId) && position == 0) || (ModuleManager.curMenuId == 20 && position == 1)) {
                        setBackgroundSafe(holder.itemView, activePageBgDrawable);
                        holder.label.setTextColor(pageTextActiveColor);
                    }
                }
            } else {
                // Other sections highlight the cell whose position equals the current child index
                // of the active section's fragment; on the settings page, detailFragment supplies
                // that index.
                if (isSettingsPageShown()) {
                    if (menuId == ModuleManager.lastMenuId && detailFragment.getCurrentChildIndex() == position) {
                        setBackgroundSafe(holder.itemView, activePageBgDrawable);
                        holder.label.setTextColor(pageTextActiveColor);
                    }
                } else {
                    if (menuId == ModuleManager.curMenuId && ModuleManager.getFragment(menuId).getCurrentChildIndex() == position) {
                        setBackgroundSafe(holder.itemView, activePageBgDrawable);
                        holder.label.setTextColor(pageTextActiveColor);
                    }
                }
            }

            // Final copy for the listener; the holder belongs to this cell, so the label read on
            // click is the one bound here.
            final ViewHolder clickHolder = holder;
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View act) {
                    // A blank padding cell does nothing, and the popup also stays open.
                    if (clickHolder.label.getText().equals("")) {
                        return;
                    }
                    if (isFlagO()) {
                        trackLevel2Click(menuId, position);
                    }

                    // With swipe-back enabled, section 40 opens activities instead of switching
                    // menus. With appsFlyerEnabled and status three, positions 0, 1 and 2 open the
                    // quote activity, common activity 6 and the chart; otherwise 0 opens the quote
                    // activity and 1 the chart. Other positions only close the menu.
                    if (RevampUtils.swipeBackEnabled && menuId == 40) {
                        if(appsFlyerEnabled && LoginState.isStatusThree()){
                            if (position == 0) {
                                RevampUtils.startQuoteActivity();
                            } else if (position == 1) {
                                RevampUtils.startCommonActivity(6);
                            } else if (position == 2) {
                                AppGlobals.openChart(currentActivity, getCurrentStockCode(), null);
                            }
                        }else {
                            if (position == 0) {
                                RevampUtils.startQuoteActivity();
                            } else if (position == 1) {
                                AppGlobals.openChart(currentActivity, getCurrentStockCode(), null);
                            }
                        }
                    } else {
                        // Choosing any child of sections 70, 30, 0 or 50 sets hasNewsSync.
                        if (menuId == 70 || menuId == 30 ||
                                menuId == 0 || menuId == 50) {
                            AppGlobals.hasNewsSync = true;
                        }
                        // Without isFlagO, the two children of section 10 switch to sections 10
                        // and 20; the switch is skipped when that section is already current.
                        if (!isFlagO() && menuId == 10) {
                            if (position == 0 && ModuleManager.curMenuId != 10) {
                                ModuleManager.changeMainMenu(10);
                            } else if (position == 1 && ModuleManager.curMenuId != 20) {
                                ModuleManager.changeMainMenu(20);
                            }
                        } else {
                            // When the radio group already has this section checked, the section
                            // is already on screen: the secondary base is shown and the fragment
                            // switches child in place.
                            RadioGroup mRadiogroup = MenuFragment.mRadiogroup;
                            if (mRadiogroup != null && mRadiogroup.getCheckedRadioButtonId() == menuId) {
                                if (AppGlobals.getMenuCallback() != null)
                                    AppGlobals.getMenuCallback().hideSecBase(false);
                                currentFragment.changeMenu(position);
                                // Without appsFlyerEnabled, staying inside the same section also
                                // resets the quote tab for section 40 or requests a delayed full
                                // ad, except for section 70, the forex second tab and sections 50
                                // and 55.
                                if (!appsFlyerEnabled) {
                                    if (menuId != 70 && (menuId != 97 || position != ForexHelper.secondTab)) {
                                        if (menuId == 40) {
                                            QuoteTabFragment.resetQuoteTab();
                                        } else if (menuId != 50 && menuId != 55) {
                                            MainHelper.delayRequestFullAd("");
                                        }
                                    }
                                }
                            } else {
                                // Before navigating to another section, the ad flags are set for
                                // the news event tab and the forex second tab.
                                if (menuId == 70 && position == NewsHelper.tabEvent) {
                                    AdUtil.launchAdShown = true;
                                }
                                if (menuId == 97 && position == ForexHelper.secondTab)
                                    AdUtil.crazyAdShown = true;
                                ModuleManager.changeMainMenuByChild(menuId, position);
                            }
                        }
                    }
                    // Every click on a non-blank cell ends here and closes the popup.
                    dismissNavigation();
                }
            });

            // The new-version dot is shown only when NewVersionUtil marks this child as new.
            if (NewVersionUtil.isNewChild(menuId, position)) {
                AppGlobals.setViewSize(holder.tipIcon, 8, 8);
                holder.tipIcon.setVisibility(View.VISIBLE);
            }

            return contentView;
        }


        /**
         * Views cached per cell so getView avoids repeated findViewById lookups on recycled cells.
         */
        private class ViewHolder {
            View itemView;
            AppCompatTextView label;
            ImageView tipIcon;
        }
    }

    /**
     * Event names depend on the section and, for most sections, on the position. Positions for
     * sections 70 and 97 are compared against tab constants from NewsHelper and ForexHelper in
     * order, so the first constant that matches wins. Unmatched combinations keep an empty name.
     */
    private static void trackLevel2Click(int menuId, int itemPosition) {
        String eventName = "";
        switch (menuId) {
            case 20:
                eventName = "menu_lv2_Dashboard";
                break;
            case 25:
                eventName = "menu_lv2_Trade";
                break;
            case 30:
                if (itemPosition == 0) {
                    eventName = "menu_lv2_PortfolioHK";
                } else if (itemPosition == 1) {
                    eventName = "menu_lv2_PortfolioA";
                } else if (itemPosition == 2) {
                    eventName = "menu_lv2_PortfolioUS";
                }
                break;
            case 40:
                if (itemPosition == 0) {
                    eventName = "menu_lv2_Quote";
                } else if (itemPosition == 1) {
                    // Position 1 of the quote section is dual quote when appsFlyerEnabled is set
                    // in status three and chart otherwise, matching the swipe-back routing.
                    if (appsFlyerEnabled && LoginState.isStatusThree()) {
                        eventName = "menu_lv2_DualQuote";
                    } else {
                        eventName = "menu_lv2_Chart";
                    }
                } else if (itemPosition == 2) {
                    eventName = "menu_lv2_Chart";
                }
                break;
            case 50:
                if (itemPosition == 0) {
                    eventName = "menu_lv2_Stock";
                } else if (itemPosition == 1) {
                    eventName = "menu_lv2_Broker";
                }
                break;
            case 55:
                if (itemPosition == 0) {
                    eventName = "menu_lv2_VELBENIXStock";
                } else if (itemPosition == 1) {
                    eventName = "menu_lv2_VELBENIXParticipant";

                }
                break;
            case 60:
                if (itemPosition == 0) {
                    eventName = "menu_lv2_FuturesQuote";
                } else if (itemPosition == 1) {
                    eventName = "menu_lv2_FutureWatchlist";
                } else if (itemPosition == 2) {
                    // Position 2 of section 60 is named by appsFlyerEnabled and level-2 access;
                    // without both it shares the name of position 3.
                    if (appsFlyerEnabled && LoginManager.isLevel2Access()) {
                        eventName = "menu_lv2_PriceDepth";
                    } else {
                        eventName = "menu_lv2_15MinsRecord";
                    }
                } else if (itemPosition == 3) {
                    eventName = "menu_lv2_15MinsRecord";

                }
                break;
            case 70:
                if (itemPosition == NewsHelper.tabAll) {
                    eventName = "menu_lv2_TalrotiaNews";
                } else if (itemPosition == NewsHelper.tabLatest) {
                    eventName = "menu_lv2_Commentary";
                } else if (itemPosition == NewsHelper.tabHot) {
                    eventName = "menu_lv2_Rumors";
                } else if (itemPosition == NewsHelper.tabEvent) {
                    eventName = "menu_lv2_Feature";
                } else if (itemPosition == NewsHelper.lastPageIndex) {
                    eventName = "menu_lv2_Bookmark";
                } else if (itemPosition == NewsHelper.tabIpo) {
                    eventName = "menu_lv2_USNews";
                } else if (itemPosition == NewsHelper.tabRecommend) {
                    eventName = "menu_lv2_BrokerReports";
                }
                break;
            case 71:
                eventName = "menu_lv2_talrotiaTV";
                break;
            case 80:
                switch (itemPosition) {
                    case 0:
                        eventName = "menu_lv2_Index";
                        break;
                    case 1:
                        eventName = "menu_lv2_Top20";
                        break;
                    case 2:
                        eventName = "menu_lv2_IndexConstituent";
                        break;
                    case 3:
                        eventName = "menu_lv2_Industry";
                        break;
                    case 4:
                        eventName = "menu_lv2_Sector";
                        break;
                    case 5:
                        eventName = "menu_lv2_ETF";
                        break;
                    case 6:
                        eventName = "menu_lv2_TurnoverAnalysis";
                        break;
                    case 7:
                        eventName = "menu_lv2_WarrCBBC";
                        break;
                    default:
                        break;
                }
                break;
            case 85:
                eventName = "menu_lv2_StockScreener";
                break;
            case 90:
                if (itemPosition == 0) {
                    eventName = "menu_lv2_IPO";
                } else if (itemPosition == 1) {
                    eventName = "menu_lv2_Dividend";
                } else if (itemPosition == 2) {
                    eventName = "menu_lv2_ConsolSplit";
                } else if (itemPosition == 3) {
                    eventName = "menu_lv2_RightsIssue";
                }
                break;
            case 91:
                if (itemPosition == 0) {
                    eventName = "menu_lv2_SHSZHKConnect";
                }
                break;
            case 92:
                if (itemPosition == 0) {
                    eventName = "menu_lv2_Top20A";
                } else if (itemPosition == 1) {
                    eventName = "menu_lv2_Constituent";
                } else if (itemPosition == 2) {
                    eventName = "menu_lv2_IndustryA";
                } else if (itemPosition == 3) {
                    eventName = "menu_lv2_AH";
                } else if (itemPosition == 4) {
                    eventName = "menu_lv2_RiskAlert";
                } else if (itemPosition == 5) {
                    eventName = "menu_lv2_Education";
                }
                break;
            case 93:
                switch (itemPosition) {
                    case 0:
                        eventName = "menu_lv2_HotUSStock";
                        break;
                    case 1:
                        eventName = "menu_lv2_ChinConceptStock";
                        break;
                    case 2:
                        eventName = "menu_lv2_RankingUS";
                        break;
                    case 3:
                        eventName = "menu_lv2_ConstituentUS";
                        break;
                    case 4:
                        eventName = "menu_lv2_IndustryUS";
                        break;
                    case 5:
                        eventName = "menu_lv2_SectorUS";
                        break;
                    case 6:
                        eventName = "menul_lv2_ETFUS";
                        break;
                    case 7:
                        eventName = "menul_lv2_ADRUS";
                        break;
                    case 8:
                        eventName = "menu_lv2_EducationUS";
                        break;
                    default:
                        break;
                }
                break;
            // With status three, an extra first item moves the price and forex alerts down by one
            // position, so the same position maps to a different name.
            case 95:
                if (!LoginState.isStatusThree()) {
                    if (itemPosition == 0) {
                        eventName = "Menu_lv2_PriceAlert";
                    } else if (itemPosition == 1) {
                        eventName = "Menu_lv2_ForexAlert";
                    }
                } else {
                    if (itemPosition == 0) {
                        eventName = "Menu_lv2_PriceAlertStreaming";
                    } else if (itemPosition == 1) {
                        eventName = "Menu_lv2_PriceAlert";
                    } else if (itemPosition == 2) {
                        eventName = "Menu_lv2_ForexAlert";
                    }
                }

                break;
            case 97:
                if (itemPosition == ForexHelper.firstTab) {
                    eventName = "menu_lv2_ForexComparison";
                } else if (itemPosition == ForexHelper.secondTab) {
                    eventName = "menu_lv2_ForexBank";
                } else if (itemPosition == ForexHelper.thirdTab) {
                    eventName = "menu_lv2_ForexQuote";
                } else if (itemPosition == ForexHelper.fourthTab) {
                    eventName = "menu_lv2_ForexDeposit";
                } else if (itemPosition == ForexHelper.fifthTab) {
                    eventName = "menu_lv2_ForexCommodities";
                } else if (itemPosition == ForexHelper.sixthTab) {
                    eventName = "menu_lv2_ForexNews";
                } else if (itemPosition == ForexHelper.seventhTab) {
                    eventName = "menu_lv2_ForexCommentary";
                }
                break;
            case 101:
                eventName = "menu_lv2_Cryptocurrency";
                break;
            default:
                break;
        }
        // Logged even when no case matched, in which case the event name is the empty string.
        AppGlobals.logEvent("Click", eventName);
    }

}
