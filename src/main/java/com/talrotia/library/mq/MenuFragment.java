/*
 * Builds a menu bar of radio-style shortcut tabs, a navigation icon that toggles the full menu,
 * and optional login and settled-trade buttons. Views and styles live in static fields, so
 * onAttach must store the context and resources before onCreateView runs initViews, and
 * changeMenuWhenChanged needs initViews to have run. initViews loads theme styles, sizes the rows
 * and calls rebuildMenuItems, which makes one tab per MenuIconManager.menuBar entry and uses its
 * menu id as the view id. Checking a tab goes through switchMenu, which records the current and
 * previous ids in ModuleManager and asks the menu callback to change the main content.
 */
package com.talrotia.library.mq;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.components.MyRadioGroup;
import com.talrotia.library.components.NavIconDrawable;
import com.talrotia.library.components.TabRadioButton;
import com.talrotia.library.components.MenuItemDrawable;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.utils.LogUtil;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.market.quote.RevampUtils;
import com.talrotia.library.utilities.MenuStruct;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import app.res.AttrRes;
import app.res.DrawableRes;
import app.res.ViewIds;
import app.res.LayoutRes;
import app.res.StringRes2;

import app.guide.GuideManager;
import app.guide.GuideDialog;

import com.talrotia.mq.setting.ClearDataDialog;

public class MenuFragment extends Fragment {
    /**
     * Shared with other classes. Its checked id is a menu id because rebuildMenuItems gives each
     * tab its menu id as its view id.
     */
    @Keep
    public static MyRadioGroup mRadiogroup;

    /**
     * Computed once at class load from AppJumpUtil.baseSize, so later changes to that value do not
     * resize the bar, and the spacings below derive from it. For example, a baseSize of 1100 gives
     * 100, so SMALL is 12 (100 / 8 truncated), HALF is 50 and FIFTH is 20.
     */
    @Keep
    public static final float MENU_HEIGHT = (float) (AppJumpUtil.baseSize / 11);
    public static final int MENU_SPACING_SMALL = (int) (MENU_HEIGHT / 8);
    public static final int MENU_SPACING_HALF = (int) (MENU_HEIGHT / 10 * 5);
    public static final int MENU_SPACING_FIFTH = (int) (MENU_HEIGHT / 10 * 2);
    /**
     * Height used for every row of the bar; with MENU_HEIGHT at 100 it is 95.
     */
    @Keep
    public static final int SHORTCUT_HEIGHT = (int) (MENU_HEIGHT * 19 / 20);
    /**
     * Not final: updateShortcutLayout recomputes it from the screen width and icon count before
     * each rebuild.
     */
    public static int shortcutWidth = AppJumpUtil.screenValue / 5;
    /**
     * Static so the static methods can reach these views; they stay null until initViews assigns
     * them.
     */
    private static View rootView;
    private static Context appContext;
    private static Resources resources;
    private static LinearLayout settledShortcutView;
    private static View menuContentView;
    private static View navView;
    private static ImageView navigationIcon;
    private static int navBgColor;
    private static Drawable navSelDrawable;
    private static Drawable navUnselDrawable;
    private static LinearLayout loginView;

    /**
     * Reads three theme attributes in array order, so index 0 is the background color and indexes
     * 1 and 2 are the selected and unselected navigation backgrounds. An unset color falls back to
     * opaque white and an unset drawable comes back null. recycle comes last because the
     * TypedArray cannot be read after it.
     */
    private static void loadNavStyles() {
        TypedArray a = appContext.obtainStyledAttributes(new int[]{
                AttrRes.com_talrotia_nav_bg,
                AttrRes.com_talrotia_menu_navi_sel_bg,
                AttrRes.com_talrotia_menu_navi_unsel_bg
        });
        navBgColor = a.getColor(0, 0xFFFFFFFF);
        navSelDrawable = a.getDrawable(1);
        navUnselDrawable = a.getDrawable(2);
        a.recycle();
    }

    /**
     * Touch handler for the tab with id 40 only. It acts only on the finger lift and only while
     * swipe-back is on. Returning true consumes that event, so the tab's own click and check
     * handling does not run and the quote screen opens instead of the tab being selected. Clearing
     * isCompact and setting guideShown first matches the checked-change listener.
     */
    private static boolean handleNavTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() != MotionEvent.ACTION_UP || !RevampUtils.swipeBackEnabled) {
            return false;
        }

        if (AppJumpUtil.isCompact) {
            AppJumpUtil.isCompact = false;
            AppJumpUtil.guideShown = true;
        }
        RevampUtils.startQuoteActivity();
        return true;
    }

    /**
     * Maps a menu id to a Shortcut analytics event; ids without a case log nothing. For example, a
     * tap on id 30 logs Shortcut_watchlist.
     */
    private static void trackShortcutClick(int menuId) {
        switch (menuId) {
            case 20:
                AppJumpUtil.logEvent("Shortcut", "Shortcut_dashboard");
                break;
            case 25:
                AppJumpUtil.logEvent("Shortcut", "Shortcut_trade");
                break;
            case 30:
                AppJumpUtil.logEvent("Shortcut", "Shortcut_watchlist");
                break;
            case 40:
                AppJumpUtil.logEvent("Shortcut", "Shortcut_quote");
                break;
            case 60:
                AppJumpUtil.logEvent("Shortcut", "Shortcut_futures");
                break;
            case 70:
                AppJumpUtil.logEvent("Shortcut", "Shortcut_news");
                break;
            case 71:
                AppJumpUtil.logEvent("Shortcut", "Shortcut_tv");
                break;
            case 80:
                AppJumpUtil.logEvent("Shortcut", "Shortcut_market");
                break;
            case 85:
                AppJumpUtil.logEvent("Shortcut", "Shortcut_stockscreener");
                break;
            case 90:
                AppJumpUtil.logEvent("Shortcut", "Shortcut_calendar");
                break;
            case 91:
                AppJumpUtil.logEvent("Shortcut", "Shortcut_SHSZHKConnect");
                break;
            case 92:
                AppJumpUtil.logEvent("Shortcut", "Shortcut_ashare");
                break;
            case 93:
                AppJumpUtil.logEvent("Shortcut", "Shortcut_syrimex");
                break;
            case 95:
                AppJumpUtil.logEvent("Shortcut", "Shortcut_alert");
                break;
            case 97:
                AppJumpUtil.logEvent("Shortcut", "Shortcut_forex");
                break;
            case 101:
                AppJumpUtil.logEvent("Shortcut", "Shortcut_crypto");
                break;
        }
    }

    /**
     * Re-applies theme styles to a menu that is already built. Styles are reloaded first so that
     * rebuildMenuItems and the colors below use the new values. It dereferences views that
     * initViews stores, so calling it before the fragment's view exists throws a
     * NullPointerException.
     */
    @Keep
    public static void changeMenuWhenChanged() {
        loadNavStyles();
        rebuildMenuItems();
        menuContentView.setBackgroundColor(navBgColor);
        navView.setBackgroundColor(navBgColor);
        navigationIcon.setImageDrawable(new MenuItemDrawable(appContext, DrawableRes.com_talrotia_menu_icon, resources.getString(StringRes2.com_talrotia_menu), 0xFFFFFFFF));
        updateNavigationIcon();
    }

    /**
     * Wires up the freshly inflated layout. It needs rootView from onCreateView and appContext and
     * resources from onAttach.
     */
    private void initViews() {
        LogUtil.d("Morgan", "MenuFragment initViews");
        
        loadNavStyles();
        menuContentView = rootView.findViewById(ViewIds.menu_content);
        // Layout params are edited in place without setLayoutParams, which takes effect because
        // the view has not been laid out yet. The casts assume LinearLayout parents; a mismatch
        // throws, and onCreateView catches that.
        LinearLayout.LayoutParams imageParms = (LinearLayout.LayoutParams) menuContentView.getLayoutParams();
        imageParms.height = SHORTCUT_HEIGHT;
        imageParms.topMargin = 0;
        mRadiogroup = rootView.findViewById(ViewIds.menu_radiogroup);
        View menuNavi = rootView.findViewById(ViewIds.menuNavi);
        imageParms = (LinearLayout.LayoutParams) menuNavi.getLayoutParams();
        imageParms.height = SHORTCUT_HEIGHT;
        navView = rootView.findViewById(ViewIds.nav);
        ViewGroup.LayoutParams navParams = navView.getLayoutParams();
        navParams.height = SHORTCUT_HEIGHT;

        navigationIcon = rootView.findViewById(ViewIds.navigation);
        navigationIcon.setImageDrawable(new MenuItemDrawable(appContext, DrawableRes.com_talrotia_menu_icon, resources.getString(StringRes2.com_talrotia_menu), 0xFFFFFFFF));
        updateNavigationIcon();
        navigationIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles the full navigation menu. The selected background is applied only when
                // opening; the closing path does not reset it here.
                AppJumpUtil.getMenuCallback().navIconClick();
                if (MenuNavigation.isShowing()) {
                    MenuNavigation.dismissNavigation();
                } else {
                    AppJumpUtil.setBackgroundSafe(getNavigationIcon(), getNavSelDrawable());
                    MenuNavigation.showNavigation(getMenuContentView());
                }
                AppJumpUtil.logEvent("Shortcut", "Shortcut_menu");
            }
        });

        // Must run before rebuildMenuItems, which reads MenuIconManager.menuBar, and before any
        // tab click, which looks fragments up through ModuleManager.
        MenuIconManager.initMenus();
        ModuleManager.initMenuMap();

        loginView = (LinearLayout) rootView.findViewById(ViewIds.login);
        loginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppJumpUtil.getWindowHandler().showLoginOrLogoutPop(AppJumpUtil.currentActivity);
            }
        });
        // The login button and the settled shortcut open the same login-or-logout popup for the
        // current activity.
        settledShortcutView = (LinearLayout) rootView.findViewById(ViewIds.settled_shortcut);
        settledShortcutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppJumpUtil.getWindowHandler().showLoginOrLogoutPop(AppJumpUtil.currentActivity);
            }
        });

        // Rebuilding also sizes the login and settled views and shows or hides them, so it has to
        // follow their lookups above.
        rebuildMenuItems();
        menuContentView.setBackgroundColor(navBgColor);
        navView.setBackgroundColor(navBgColor);

        mRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                try {
                    // Checking id 40 while swipe-back is on opens the quote screen instead of
                    // switching the menu. It then re-checks the current menu id, or 20 if the
                    // current id is already 40, so the bar does not stay on 40. For example, with
                    // 30 current, checking 40 launches the screen and checks 30 again.
                    if (checkedId == 40 && RevampUtils.swipeBackEnabled) {
                        if (AppJumpUtil.isCompact) {
                            AppJumpUtil.isCompact = false;
                            AppJumpUtil.guideShown = true;
                        }
                        RevampUtils.startQuoteActivity();
                        if (mRadiogroup != null) {
                            if (ModuleManager.curMenuId != 40)
                                mRadiogroup.check(ModuleManager.curMenuId);
                            else
                                mRadiogroup.check(20);
                        }
                    } else {
                        // Any other id, including -1 for a cleared selection, goes through
                        // switchMenu and then points the guides at the new id.
                        switchMenu(checkedId);
                        GuideManager.dismissOtherGuide(checkedId);
                        GuideDialog.replaceGuide(checkedId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Package-level accessors for the static views and drawable, which the navigation icon's click
     * listener reads.
     */
    static View getMenuContentView() {
        return menuContentView;
    }

    static ImageView getNavigationIcon() {
        return navigationIcon;
    }

    static Drawable getNavSelDrawable() {
        return navSelDrawable;
    }

    /**
     * Called after every tab click; it only records the analytics event.
     */
    static void onMenuItemClicked(int menuId) {
        trackShortcutClick(menuId);
    }

    /**
     * Highlights the navigation icon when the current page is not one of the bar's shortcuts. If
     * the shortcut list contains ModuleManager.curMenuId, the unselected background is used;
     * otherwise, including when the list is null, the selected one is. For example, with shortcuts
     * [20, 30, 40] and curMenuId 95, the icon shows as selected.
     */
    public static void updateNavigationIcon() {
        ArrayList<Integer> sc = SettingHelper.shortCutMenuIdList;
        if (sc != null && sc.contains(ModuleManager.curMenuId)) {
            AppJumpUtil.setBackgroundSafe(navigationIcon, navUnselDrawable);
        } else {
            AppJumpUtil.setBackgroundSafe(navigationIcon, navSelDrawable);
        }
    }

    /**
     * Clears the bar's selection unless ModuleManager.curMenuId is already -1, and records the
     * shown fragment as the detail fragment.
     */
    public static void resetMenuSelection() {
        if (mRadiogroup != null && ModuleManager.curMenuId != -1) {
            mRadiogroup.check(-1);
            AppJumpUtil.detailFragment = AppJumpUtil.currentFragment;
        }
    }

    /**
     * Splits the screen width evenly over menuIconCount plus one slot, or plus two when the login
     * button is shown and QuoteHelper.isNeedRtMenu is off. With screenValue 1080 and menuIconCount
     * 4, that gives 1080 / 6 = 180 or 1080 / 5 = 216, truncated by integer division.
     */
    private static void updateShortcutLayout() {
        if (SettingHelper.isShowMenuLogin() && !QuoteHelper.isNeedRtMenu)
            shortcutWidth = AppJumpUtil.screenValue / (SettingHelper.menuIconCount + 2);
        else
            shortcutWidth = AppJumpUtil.screenValue / (SettingHelper.menuIconCount + 1);

        // The settled shortcut appears only when appsFlyerEnabled is off and settledTrade is on,
        // and it takes one slot's width.
        if (!(AppJumpUtil.appsFlyerEnabled) && SettingHelper.settledTrade) {
            settledShortcutView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(shortcutWidth, SHORTCUT_HEIGHT);
            settledShortcutView.setLayoutParams(layoutParams);
        } else {
            settledShortcutView.setVisibility(View.GONE);
        }
        if (SettingHelper.hasLoginShortCut && SettingHelper.isShowMenuLogin()) {
            loginView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = new RadioGroup.LayoutParams(shortcutWidth, SHORTCUT_HEIGHT);
            params.topMargin = 0;
            loginView.setLayoutParams(params);

            // The same flag picks the exit label over the login label, and the last constructor
            // argument changes with it.
            if (AppJumpUtil.appsFlyerEnabled) {
                AppJumpUtil.setBackgroundSafe(loginView, new NavIconDrawable(AppJumpUtil.appContext, DrawableRes.com_talrotia_menu_login, AppJumpUtil.getResString(StringRes2.com_talrotia_exit), false, 6));
            } else {
                AppJumpUtil.setBackgroundSafe(loginView, new NavIconDrawable(AppJumpUtil.appContext, DrawableRes.com_talrotia_menu_login, AppJumpUtil.getResString(StringRes2.com_talrotia_login), false, 2));
            }
        } else {
            loginView.setVisibility(View.GONE);
        }
    }

    /**
     * Recreates every tab from MenuIconManager.menuBar in list order. Each tab's view id is its
     * menu id, which is how the radio group's checked id becomes the value switchMenu stores. Tabs
     * are one slot wide and fill the bar's height, since -1 is MATCH_PARENT. If mRadiogroup is
     * null, the tabs are built but never attached.
     */
    private static void rebuildMenuItems() {
        updateShortcutLayout();

        if (mRadiogroup != null) {
            // Old tabs are removed first so that repeated rebuilds do not add duplicate ids.
            mRadiogroup.removeAllViews();
        }

        RadioGroup.LayoutParams radioGroupParams = new RadioGroup.LayoutParams(shortcutWidth, -1);
        radioGroupParams.gravity = Gravity.CENTER;

        for (int i = 0; i < MenuIconManager.menuBar.size(); i++) {
            TabRadioButton tabRadioButton = new TabRadioButton(appContext);
            MenuStruct ms = (MenuStruct) MenuIconManager.menuBar.get(i);
            int menuId = ms.getMenuId();
            tabRadioButton.setId(menuId);
            tabRadioButton.setButtonIcons(resources.getString(ms.getNameRes()), ms.getIcon(), 2, 0xb);
            tabRadioButton.setGravity(Gravity.CENTER);
            tabRadioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With isFlagS set, the secondary base is hidden. Otherwise, tapping the tab
                    // whose fragment is already shown refreshes that fragment and scrolls it to
                    // the top. The actual page switch is left to the checked-change listener.
                    if (AppJumpUtil.isFlagS()) {
                        AppJumpUtil.getMenuCallback().hideSecBase(false);
                    } else {
                        BaseFragment fragment = ModuleManager.getFragment(menuId);
                        BaseFragment currentFragment = AppJumpUtil.currentFragment;
                        if (fragment == currentFragment) {
                            currentFragment.refreshBaseAndScrollTop();
                        }
                    }
                    onMenuItemClicked(menuId);
                }
            });

            // Only id 40 gets the touch handler that can open the quote screen on lift.
            if (menuId == 40) {
                tabRadioButton.setOnTouchListener((View view, MotionEvent event) -> handleNavTouch(view, event));
            }

            if (mRadiogroup != null) {
                mRadiogroup.addView(tabRadioButton, i, radioGroupParams);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored statically before onCreateView, because initViews and the other static methods
        // read them.
        appContext = activity;
        resources = activity.getResources();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.com_talrotia_menu, container, false);
        rootView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Any exception while loading shortcut settings or wiring views is logged, and the app is
        // restarted through ClearDataDialog.
        try {
            SettingHelper.initShortCutBySP();
            initViews();
        } catch (Exception e) {
            LogUtil.e("MenuFragment", "MenuFragment initView occur Exception and relaunch app");
            ClearDataDialog.restartApp();
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redoes the whole view setup when the shortcut list is missing or empty.
        if (SettingHelper.shortCutMenuIdList == null || SettingHelper.shortCutMenuIdList.size() == 0) {
            //抽取載入設定檔
            SettingHelper.initShortCutBySP();
            initViews();
        }
    }

    public void switchMenu(int checkedId) {
        // a pending flag swallows one -1 selection without touching the menu ids
        if (AppJumpUtil.ignoreNextUncheck && checkedId == -1)
            AppJumpUtil.ignoreNextUncheck = false;
        else {
            ModuleManager.lastMenuId = ModuleManager.curMenuId;
            ModuleManager.curMenuId = checkedId;
        }
        updateNavigationIcon();

        if (AppJumpUtil.getMenuCallback() != null) {
            AppJumpUtil.getMenuCallback().hideSecBase(false);
        }
        // -1 means the selection was cleared, so the ids and icon are updated but no page change
        // follows.
        if (checkedId == -1) return;
        // shutdownNow interrupts running tasks and drops queued ones, and a fresh single-thread
        // pool replaces the executor before the callback loads the new page.
        AppJumpUtil.executor.shutdownNow();
        AppJumpUtil.executor = Executors.newFixedThreadPool(1);
        AppJumpUtil.getMenuCallback().changeMainMenu(checkedId);

        LogUtil.d("MenuFragment", "\u8df3\u8f6ccheckedId=" + checkedId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (mRadiogroup != null) {
                mRadiogroup.invalidate();
            }
        }
    }
}
