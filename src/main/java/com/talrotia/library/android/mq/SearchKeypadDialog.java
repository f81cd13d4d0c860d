/*
 * Runs a full-screen dialog for searching stock codes, with its own number pad, the system
 * keyboard and, in chart mode, seven tabs that include lists of indexes, futures, forex, crypto
 * and commodities. Each text change replaces the single pending query in searchQueue. A background
 * thread takes that query and either calls AutoSearchRequest for quote suggestions or filters the
 * cached broker and participant lists, then posts message 0 or 6 to the main-thread handler, which
 * fills the result adapter. A chosen code passes through validateCode and submitSearch to the
 * SearchCallback, while picks from the chart lists go to the ChartUpdateListener. Builder flags
 * decide which panels exist; keypadMode and the static keypadLocked flag decide what is visible.
 */
package com.talrotia.library.android.mq;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.talrotia.library.android.dynamic.bank.ForexCommodityBean;
import com.talrotia.library.android.dynamic.bank.ForexCryptoCurrencyBean;
import com.talrotia.library.android.mq.global.search.KeypadInterface;
import com.talrotia.library.android.mq.global.search.ObservableNestedScrollView;
import com.talrotia.library.android.mq.global.search.SearchSelectListener;
import com.talrotia.library.android.mq.global.search.auto.AutoSeachStruct;
import com.talrotia.library.android.mq.global.search.auto.AutoSearchListener;
import com.talrotia.library.android.mq.global.search.auto.AutoSearchRequest;
import com.talrotia.library.android.mq.global.search.auto.SearchResultAdapter;
import com.talrotia.library.android.mq.global.search.shortcut.ShortCutEmu;
import com.talrotia.library.android.util.AdUtil;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.CustomToast;
import com.talrotia.library.components.DetectsSoftKeypadLinearLayout;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.viewpager.NoSwipeViewPager;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.ai.AiStockHelper;
import com.talrotia.library.mq.chart.ChartCommand;
import com.talrotia.library.mq.chart.ChartUpdateListener;
import com.talrotia.library.mq.dashboard.ItemDividerDecoration;
import com.talrotia.library.market.quote.AiDrStockHelper;
import com.talrotia.library.market.quote.RevampUtils;
import com.talrotia.library.marketdata.watchlist.WatchlistFragment4;
import com.talrotia.library.marketdata.watchlist.WatchlistRevampFM;
import com.talrotia.library.marketdata.watchlist.WatchlistStore;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import app.adapters.BrokerResultAdapter;
import records.BrokerSearchStruct;
import chart.indicator.ChartTimeUtil;
import chart.popup.CodeValidator;
import quote.fields.LocalizedName;
import quote.fields.ProductNameInfo;
import app.guide.GuideManager;
import history.StockHistoryCard;
import indices.IndexHelper;
import app.marketdata.MarketDataCache;
import app.pager.ViewListPagerAdapter;
import app.meltevex.MelteVexView;
import app.remoteconfig.RemoteConfig;
import app.res.AttrRes;
import app.res.HotListController;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;
import shortcut.ShortcutBar;
import shortcut.ShortcutListener;
import shortcut.ShortcutMoreController;
import app.symbol.ContractCode;
import app.symbol.StockInfo;
import app.text.ChineseStrokeCounter;
import app.text.CollatingSorter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Instances are made only through Builder, because the constructor is private. The constructor
 * builds every view at once through buildKeyboard, so AppJumpUtil.currentActivity must already be
 * set when build() is called. The dialog is reused: dismiss resets the text, the keypad mode and
 * the pages, and show reapplies the tab choice. The public update*List methods fill the chart
 * lists after construction, and refreshSearch reloads cards and adapters before the dialog is
 * shown again.
 */
public class SearchKeypadDialog extends Dialog implements View.OnClickListener, DetectsSoftKeypadLinearLayout.SoftKeypadListener {
  /**
   * Set true by startVoiceRecognition once a matching recognizer activity is found, and reset by
   * dismiss. Because it is static, every instance reads the same value.
   */
  public static boolean voiceAvailable;
  private static boolean voiceSearching;
  /**
   * Static, so the lock state is shared by every instance and carries over from one dialog to the
   * next; dismiss does not reset it. The lock image's click handler toggles it, and isKeypadShown
   * reads it together with the lock image's visibility.
   */
  private static boolean keypadLocked;
  private View adTopLine;
  private AdManagerAdView adView;
  /**
   * Gate for refreshKeypadTab. switchMode, restoreTabState and show set it, and
   * onSoftKeypadChanged clears it after one restyle, so tab styling changes only once per
   * requested mode change.
   */
  private boolean tabRefreshPending;
  private ImageView lockImage;
  private LinearLayout lockLayout;
  private Drawable lockDrawable;
  private Drawable unlockDrawable;
  private NoSwipeViewPager viewPager;
  private View tabLineView;
  private TabPagerStrip tabStrip;
  private View keyboardView;
  private View shortcutMoreView;
  private SearchNewsController newsPanel;
  private ListView brokerListView;
  private RecyclerView quoteRecycler;
  private RecyclerView brokerRecycler;
  private LinearLayout listLayout;
  private HotListController hotListController;
  private LinearLayout shadeLayout;
  private SearchResultAdapter stockAutoAdapter;
  private BrokerResultAdapter keywordAdapter;
  ObservableNestedScrollView scrollView;
  private BrokerAdapter brokerListAdapter;
  private InputMethodManager inputMethodManager;
  private EditText searchEdit;
  ImageView clearButton;
  /**
   * The seven chart-mode tabs. The array index equals the keypadMode value each tab selects: 0
   * number pad, 1 keyboard, 2 index, 3 future, 4 forex, 5 crypto, 6 commodities. The array is
   * created only in chart mode by initIndexList.
   */
  private TransTextView[] keyboardButtons;
  private ShortcutListener shortcutListener;
  private HorizontalScrollView indexScroll;
  private View tagView;
  private View chartListLayout;
  private LinearLayout keypadLayout;
  private IndexAdapter indexAdapter;
  private LinearLayout numberPadLayout;
  private int tabSelectedBgColor;
  private int tabUnselectedBgColor;
  private TransTextView hsiIndexView;
  private int tabUnselectedTextColor;
  private int tabSelectedTextColor;
  private int subtabColor;
  private int subtabActiveColor;
  private TransTextView hsceiIndexView;
  private int holdingsTextColor;
  private String selectedCode;
  private LinearLayout indexButtonsLayout;
  private int noHoldingsTextColor;
  private ChartCommand.ReqTypeOfChart chartTypeRef;
  private int holdingsBgRes;
  private ViewGroup defaultPageLayout;
  private int noHoldingsBgRes;
  private LinearLayout quotePanel;
  private int generalBgColor;
  private View keyboardRoot;
  private TransTextView numTab;
  private TransTextView kbTab;
  private TransTextView indexTab;
  private LinearLayout advertisingParent;
  private LinearLayout advertisingLayout;
  private boolean indexTabEnabled;
  private boolean chartMode;
  private boolean tabsVisible;
  private boolean adEnabled;
  private boolean shortcutResultsEnabled;
  private boolean defaultPageEnabled;
  private boolean shortcutEnabled;
  private boolean hotNewsEnabled;
  private int defaultTab;
  private boolean adAllowed;
  /**
   * Capacity one. onTextChanged clears the queue before adding, so at most the latest text waits
   * for the worker thread, and older keystrokes are dropped rather than searched.
   */
  private BlockingQueue<String> searchQueue;
  /**
   * Written by the worker thread and by the response callback in deliver, and read by the handler
   * for message 0. Vector is used because both sides touch the same list.
   */
  private Vector searchResults;
  /**
   * Replaced as a whole by the worker thread in broker or participant mode and read by the handler
   * for message 6. volatile makes the new list reference visible to the main thread.
   */
  private volatile List autoResults;
  /**
   * The worker thread and the handler use the literal values 0, 1 and 6, which are the values
   * stored here in msgQuoteResult, msgQuoteDone and msgFilterDone.
   */
  private final int msgQuoteResult;
  private final int msgQuoteDone;
  private final int msgNewsResult;
  private final int msgNewsDone;
  private final int msgUpdateLists;
  private final int msgNewsSelect;
  private final int msgFilterDone;
  private final int msgClear;
  private final int msgBrokerRefresh;
  private final int msgEmpty;
  private final int msgMax;
  private KeypadInterface keypadInterface;
  private int lastSelected;
  private boolean hkOnly;
  private boolean usRestricted;
  private boolean sortedLists;
  private int lastSearchState;
  /**
   * 0 number pad, 1 system keyboard, 2 index list, 3 futures, 4 forex, 5 crypto, 6 commodities.
   * Values 3 to 6 are set only through the chart tabs and updateChartTab. Outside chart mode only
   * 0 to 2 occur.
   */
  private int keypadMode;
  /**
   * True while the search box is empty. afterTextChanged uses it to switch panels only on the
   * change between empty and non-empty, not on every keystroke.
   */
  private boolean textWasEmpty;
  private List pageViews;
  /**
   * Current pager page: 0 is quote search and 1 is the news page. Several handlers branch on it,
   * and switchMode does nothing while it is 1.
   */
  private int searchTab;
  /**
   * Cleared by scheduleTab and set by keypadInterface.onTouchDown. A touch during the scheduled
   * delay stops markTabHintShown from switching tabs.
   */
  private boolean keypadTouched;
  private AiDrStockHelper aiCard;
  private StockHistoryCard historyCard;
  private MelteVexView popularCard;
  private ShortcutBar shortcutBar;
  /**
   * True while the text watcher scrolls the result panel back to the top. It stops that scroll
   * from hiding tagView, and onScrollStopped clears it.
   */
  private boolean scrollingToTop;
  private Handler handler;
  private TextWatcher textWatcher;
  private boolean dismissed;
  /**
   * Holder codes passed in through setBrokerItems. The same list object is handed to both broker
   * adapters, so it is cleared and refilled in place rather than replaced.
   */
  private List brokerItems;
  /**
   * Chart-tab lists of SearchItem, filled by loadIndexList, loadFutureList and the public
   * update*List methods. The update methods fill a list only while it is empty, so each list is
   * loaded once per dialog.
   */
  List indexList;
  List futureList;
  List forexList;
  List commodityList;
  List cryptoList;
  private String chartTypeTag;
  /**
   * Set in applyKeyboardStyle from the activity's requested orientation, not from the current
   * display. It sizes the keypad, the tabs and the title bar.
   */
  private boolean landscape;
  private SearchCallback callback;
  private boolean keypadLockable;
  private boolean velbenixMode;
  private boolean holdingsSearch;
  /**
   * Tab requested by the caller. The value 2 makes restoreTabState start on the system keyboard,
   * and it keeps dismiss from switching back to the number pad.
   */
  private int startTab;
  private ChartUpdateListener chartListener;

  private boolean isLandscapeMode() {
    return landscape;
  }

  /**
   * Second half of openMenuChild, run after the main activity has been brought to the front. It
   * stores the jump position before switching the menu, in the same order as the direct path in
   * openMenuChild.
   */
  private static void applyMainMenu(int jumpPosition, int menuId, int childIndex) {
    AppJumpUtil.ipoType = jumpPosition;
    ModuleManager.changeMainMenuByChild(menuId, childIndex);
  }

  /**
   * Runs after the delay posted by scheduleTab. It acts only if the user has not touched the
   * keypad since then and the same page is still selected. It then stores the preference key, so
   * later calls to scheduleTab for this tab show it at once.
   */
  private void markTabHintShown(int tab, String key) {
    if (!keypadTouched && searchTab == tab) {
      AppJumpUtil.getGeneralPreferences().edit().putBoolean(key, true).apply();
      showTab(tab);
    }
  }

  /**
   * SHOW_FORCED asks for the keyboard even though the window's soft input mode is set to stay
   * hidden.
   */
  private void showSoftKeyboard() {
    inputMethodManager.showSoftInput(searchEdit, InputMethodManager.SHOW_FORCED);
  }

  /**
   * Handles a tap on a hot news keyword. The text is set first, which fires the text watcher, and
   * the cursor moves to the end. The pager then moves to page 1, the news page, even when the
   * keyword is blank.
   */
  private void selectNewsKeyword(int position, String keyword) {
    AppJumpUtil.logEvent("Click", "NewSearch_Keynews");
    if (!StringUtil.isBlank(keyword)) {
      if (searchEdit != null) {
        searchEdit.setText(keyword);
        searchEdit.setSelection(searchEdit.getText().length());
      }
    }
    viewPager.setCurrentItem(1);
  }

  /**
   * Retry target for showKeyboardDelayed. The isShowing check stops it from raising the keyboard
   * after the dialog has been dismissed during the delay.
   */
  private void showKeyboardIfShowing() {
    if (isShowing()) {
      inputMethodManager.showSoftInput(searchEdit, InputMethodManager.SHOW_FORCED);
    }
  }

  /**
   * Only shows the lock button; nothing here hides it. It applies only in chart mode with a
   * lockable keypad.
   */
  private void showLockLayout(int tabIndex) {
    if (chartMode && keypadLockable) {
      lockLayout.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Tells the caller the search is finished, but only when the keypad counts as shown, so a
   * locked, visible lock suppresses onDismiss. The dialog itself stays open, and any toast on
   * screen is cleared.
   */
  private void finishSearch() {
    if (isKeypadShown()) {
      callback.onDismiss();
    }
    CustomToast.clear();
  }

  /**
   * Styles all seven chart tabs with exactly one selected. If the index is outside the array, or
   * the array was never built, no tab is restyled, but the lock layout is still offered.
   */
  private void highlightTab(int tabIndex) {
    if (keyboardButtons != null && keyboardButtons.length > tabIndex) {
      for (int i = 0; i < keyboardButtons.length; i++) {
        styleTab(keyboardButtons[i], i == tabIndex);
      }
    }
    showLockLayout(tabIndex);
  }

  /**
   * Reloads the history card, the popular stocks card and the hot list. It runs at build time,
   * when the keypad is unlocked and from refreshSearch. Each card is null when its panel is
   * disabled, hence the checks.
   */
  private void releaseCards() {
    if (historyCard != null) {
      historyCard.reload();
    }
    if (popularCard != null) {
      popularCard.requestData();
    }
    if (hotListController != null) {
      hotListController.loadHotList();
    }
  }

  /**
   * Does nothing on the news page. From one pad mode to another, for example 0 to 2, neither side
   * is the keyboard, so the tabs restyle at once. When mode 1 is involved, as in 0 to 1 or 1 to 0,
   * only the keyboard is shown or hidden. The restyle then waits for onSoftKeypadChanged, which
   * sees tabRefreshPending set here, so the tabs change when the keyboard has actually moved.
   */
  private void switchMode(int target) {
    if (searchTab == 1) {
      return;
    }
    tabRefreshPending = true;
    keypadLayout.setVisibility(View.VISIBLE);
    showLockGuide();
    if (target != 1 && keypadMode != 1) {
      keypadMode = target;
      refreshKeypadTab();
    } else {
      keypadMode = target;
      if (target == 1) {
        showKeyboardDelayed();
      } else {
        hideKeyboard();
      }
    }
    updateKeypadState();
  }

  /**
   * With swipe-back enabled, the main activity is first brought to the top with CLEAR_TOP and
   * SINGLE_TOP, which clears the screens above it. The menu change is posted 300 ms later so it
   * reaches that activity after the switch. Otherwise the menu changes at once.
   */
  private void openMenuChild(final int menuID, final int childIndex, final int jumpPosition) {
    if (RevampUtils.swipeBackEnabled) {
      Intent intent = new Intent(AppJumpUtil.currentActivity, AuxiliaryUtil.getMainActivity().getClass());
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      AppJumpUtil.currentActivity.startActivity(intent);
      handler.postDelayed(() -> applyMainMenu(jumpPosition, menuID, childIndex), 300L);
    } else {
      AppJumpUtil.ipoType = jumpPosition;
      ModuleManager.changeMainMenuByChild(menuID, childIndex);
    }
  }

  private void clearAdContainer() {
    if (advertisingLayout != null) {
      advertisingLayout.removeAllViews();
    }
  }

  /**
   * Tab 1 (news) uses only the system keyboard, so the custom keypad is hidden. On the quote tab
   * the keyboard is hidden unless keyboard mode is active, and switchMode reapplies the current
   * mode to restore the pad and tab styling.
   */
  private void showTab(int tabIndex) {
    if (tabIndex == 1) {
      showKeyboardDelayed();
      keypadLayout.setVisibility(View.GONE);
    } else {
      if (keypadMode != 1) {
        hideKeyboard();
      }
      keypadLayout.setVisibility(View.VISIBLE);
      switchMode(keypadMode);
    }
  }

  /**
   * The assignment in the condition refreshes adAllowed on every call. On the quote page the
   * banner is built later on the handler; its listener empties the container on both outcomes. A
   * failed load keeps a 50-unit high empty slot, and a loaded ad is moved into the slot. The news
   * page delegates to newsPanel. With no eligibility or the remote flag off, nothing is requested.
   */
  private void loadAds() {
    if ((adAllowed = checkAdEligible()) && isAdSettingTrue()) {
      if (searchTab == 0) {
        if (adEnabled || !landscape) {
          handler.post(new Runnable() {
            @Override
            public void run() {
              // The first watchlist symbol that hkOnly allows is passed to the banner request. It
              // can be null when the watchlist has no such symbol.
              String queryText = firstWatchlistSymbol();
              adView = AdUtil.createSearchBanner(AdUtil.financeChannel, "search", queryText, new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                  super.onAdFailedToLoad(loadAdError);
                  clearAdContainer();
                  AppJumpUtil.setViewSize(advertisingLayout, ViewGroup.LayoutParams.MATCH_PARENT, 50);
                }

                @Override
                public void onAdLoaded() {
                  super.onAdLoaded();
                  clearAdContainer();
                  placeAdView(adView, advertisingLayout);
                }
              });
            }
          });
        }
      } else {
        if (newsPanel != null) {
          newsPanel.loadAd();
        }
      }
    }
  }

  /**
   * The view tag holds a corner type: 0 for the first tab, 1 for the last, 2 for the rest; an
   * untagged view counts as 2. Landscape forces 2, and so does type 1 on a lockable keypad.
   * Example: a tag of 1 in portrait without a lock gives corner type 1; with a lock it gives 2.
   * Unselected tabs get a transparent background and the normal text color.
   */
  private void styleTab(TransTextView view, boolean selected) {
    if (selected) {
      Object tag = view.getTag();
      int tabType;
      if (tag != null) {
        tabType = (Integer) view.getTag();
      } else {
        tabType = 2;
      }
      int cornerType = !landscape && (tabType != 1 || !keypadLockable) ? tabType : 2;
      AppJumpUtil.setBackgroundSafe(view, createTabBackground(tabSelectedBgColor, cornerType));
      view.setFakeBoldText(true);
      view.setTextColor(tabSelectedTextColor);
    } else {
      view.setBackgroundColor(Color.TRANSPARENT);
      view.setFakeBoldText(false);
      view.setTextColor(tabUnselectedTextColor);
    }
  }

  /**
   * Changes only an existing LayoutParams. A view that has not been given params yet keeps its
   * width.
   */
  private void setViewWidth(TransTextView view, int width) {
    if (view == null) {
      return;
    }
    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
    if (layoutParams != null) {
      layoutParams.width = width;
      view.setLayoutParams(layoutParams);
    }
  }

  /**
   * Applies the visible state for keypadMode only while tabRefreshPending is set. Outside chart
   * mode the three pad tabs are styled directly. In chart mode highlightTab styles the seven-tab
   * row instead, and the shared list view is filled with the list for the mode.
   */
  private void refreshKeypadTab() {
    if (!tabRefreshPending) {
      return;
    }
    switch (keypadMode) {
      case 0:
        numberPadLayout.setVisibility(View.VISIBLE);
        if (chartMode) {
          highlightTab(keypadMode);
          chartListLayout.setVisibility(View.GONE);
          break;
        }
        styleTab(numTab, true);
        styleTab(kbTab, false);
        if (indexTabEnabled) {
          styleTab(indexTab, false);
          indexButtonsLayout.setVisibility(View.GONE);
        }
        break;
      case 1:
        numberPadLayout.setVisibility(View.GONE);
        if (chartMode) {
          highlightTab(keypadMode);
          chartListLayout.setVisibility(View.GONE);
          break;
        }
        styleTab(numTab, false);
        styleTab(kbTab, true);
        if (indexTabEnabled) {
          styleTab(indexTab, false);
          indexButtonsLayout.setVisibility(View.GONE);
        }
        break;
      case 2:
        // In chart mode the index tab shows the list view; outside it, only the two HSI and CEI
        // buttons of indexButtonsLayout are shown.
        if (chartMode) {
          numberPadLayout.setVisibility(View.GONE);
          chartListLayout.setVisibility(View.VISIBLE);
          highlightTab(keypadMode);
          indexAdapter.setSelectedCode(selectedCode);
          indexAdapter.setItems(indexList, ChartCommand.ReqTypeOfChart.Index);
          break;
        }
        if (indexTabEnabled) {
          indexButtonsLayout.setVisibility(View.VISIBLE);
          styleTab(indexTab, true);
        }
        numberPadLayout.setVisibility(View.GONE);
        styleTab(kbTab, false);
        styleTab(numTab, false);
        break;
      // Modes 3 to 6 exist only in chart mode, where initIndexList has created chartListLayout and
      // indexAdapter.
      case 3:
        numberPadLayout.setVisibility(View.GONE);
        chartListLayout.setVisibility(View.VISIBLE);
        highlightTab(keypadMode);
        // The selected code is mapped to its contract code first, so the tick matches a futures
        // row even when the chart was opened with another code of the same contract.
        indexAdapter.setSelectedCode(resolveIndexCode(selectedCode));
        indexAdapter.setItems(futureList, ChartCommand.ReqTypeOfChart.Future);
        break;
      case 4:
        numberPadLayout.setVisibility(View.GONE);
        chartListLayout.setVisibility(View.VISIBLE);
        highlightTab(keypadMode);
        indexAdapter.setSelectedCode(selectedCode);
        indexAdapter.setItems(forexList, ChartCommand.ReqTypeOfChart.Stock);
        break;
      case 5:
        numberPadLayout.setVisibility(View.GONE);
        chartListLayout.setVisibility(View.VISIBLE);
        highlightTab(keypadMode);
        chartListLayout.setVisibility(View.VISIBLE);
        indexAdapter.setSelectedCode(selectedCode);
        indexAdapter.setItems(cryptoList, ChartCommand.ReqTypeOfChart.Stock);
        break;
      case 6:
        numberPadLayout.setVisibility(View.GONE);
        chartListLayout.setVisibility(View.VISIBLE);
        highlightTab(keypadMode);
        chartListLayout.setVisibility(View.VISIBLE);
        indexAdapter.setSelectedCode(selectedCode);
        indexAdapter.setItems(commodityList, ChartCommand.ReqTypeOfChart.Stock);
        break;
      default:
        break;
    }
  }

  /**
   * Centers the tab in the horizontal scroller. Example: a tab at left 400 with width 100 in a
   * 600-wide scroller scrolls to 400 - (300 - 50) = 150. smoothScrollTo clamps values beyond the
   * scroll range.
   */
  private void scrollToView(View v) {
    int width = v.getWidth();
    int scrollWidth = indexScroll.getWidth();
    indexScroll.smoothScrollTo(v.getLeft() - (scrollWidth / 2 - width / 2), 0);
  }

  // Shows the one-time guide that points at the keypad lock button
  private void showLockGuide() {
    // Waits for a layout pass so that lockLayout has a real window position. The guideline is set
    // to its y value, and the listener removes itself so the work runs once for each call. The
    // touch handler returns false, so the first touch still reaches the views below while it hides
    // the guide and records guide 58 as seen.
    if (keypadLockable && !landscape && lockLayout != null && GuideManager.isGuideUnseen(58)) {
      keypadLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
          View guideView = keyboardRoot.findViewById(ViewIds.guide_ly);
          guideView.setVisibility(View.VISIBLE);
          guideView.setOnTouchListener((v, event) -> {
            guideView.setVisibility(View.GONE);
            GuideManager.markGuideSeen(58);
            return false;
          });
          int[] location = new int[2];
          lockLayout.getLocationInWindow(location);
          ((Guideline) keyboardRoot.findViewById(ViewIds.guideline)).setGuidelineBegin(location[1]);
          keypadLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
      });
    }
  }

  /**
   * Matches the query as a substring of each broker code key, for example "12" matches both "1234"
   * and "5120". Codes are sorted as strings, not as numbers. Each row is {code, localized name,
   * mapped value}. Every mapped value must have an entry in brokerInfoMap, because its name
   * getters are called without a null check.
   */
  private List searchBrokerCodes(String query) {
    List results = new ArrayList<>();
    List codes = new ArrayList<>();
    Map names = new HashMap<>();
    for (Object item : MarketDataCache.brokerCodeMap.entrySet()) {
      Map.Entry entry = (Map.Entry) item;
      String key = (String) entry.getKey();
      String value = (String) entry.getValue();
      if (key.contains(query)) {
        codes.add(key);
        BrokerSearchStruct brokerSearchStruct = (BrokerSearchStruct) MarketDataCache.brokerInfoMap.get(value);
        names.put(key, AppJumpUtil.getLocalizedText(brokerSearchStruct.getTcName(), brokerSearchStruct.getScName(), brokerSearchStruct.getEngName()));
      }
    }
    Collections.sort(codes);
    for (Object item : codes) {
      String code = (String) item;
      results.add(new String[]{code, (String) names.get(code), (String) MarketDataCache.brokerCodeMap.get(code)});
    }
    return results;
  }

  /**
   * True when the keypad is unlocked, or when the lock image is hidden, which is the case for a
   * dialog that is not lockable. The static lock flag therefore counts only when the lock is on
   * screen.
   */
  private boolean isKeypadShown() {
    return !keypadLocked || lockImage.getVisibility() == View.GONE;
  }

  /**
   * A name matches if it contains the query, ignoring case, in any of the three language lists, so
   * a name typed in one language finds the broker in all. The rows are then built from the list
   * for the current language, because it supplies the names shown. Codes that share a name are
   * joined with "|", the names are sorted with CollatingSorter, and each name is split back into
   * one row per code. Example: codes 1 and 2 both named "ABC" give two rows, {1, ABC, 1} and {2,
   * ABC, 2}.
   */
  private List searchBrokerNames(String query) {
    Map map = new HashMap<>();
    List results = new ArrayList<>();
    String upperQuery = query.toUpperCase();
    List matchedCodes = new ArrayList<>();
    List sortList = new ArrayList<>();
    List[] lists = {MarketDataCache.brokersTc, MarketDataCache.brokersSc, MarketDataCache.brokersEn};
    for (int i = 0; i < 3; i++) {
      for (Object item : lists[i]) {
        String[] array = (String[]) item;
        String name = array[1];
        if (name != null && name.toUpperCase().contains(upperQuery)) {
          matchedCodes.add(array[0]);
        }
      }
    }
    List codeList = SettingHelper.checkLan(SettingHelper.TC) ? MarketDataCache.brokersTc
            : SettingHelper.checkLan(SettingHelper.SC) ? MarketDataCache.brokersSc : MarketDataCache.brokersEn;
    for (Object item : codeList) {
      String[] array = (String[]) item;
      String code = array[0];
      if (code != null && matchedCodes.contains(code)) {
        String name = array[1];
        if (!TextUtils.isEmpty(name)) {
          if (map.containsKey(name)) {
            map.put(name, (String) map.get(name) + "|" + code);
            continue;
          }
          map.put(name, code);
          sortList.add(name);
        }
      }
    }
    for (Object item : AppJumpUtil.arrayToList(new CollatingSorter(SettingHelper.globalLan)
            .sortStrings(AppJumpUtil.toStringArray(sortList)))) {
      String name = (String) item;
      String codes = (String) map.get(name);
      if (!TextUtils.isEmpty(codes) && codes.contains("|")) {
        String[] split = codes.split("\\|");
        if (split != null) {
          for (String code : split) {
            results.add(new String[]{code, name, code});
          }
        }
        continue;
      }
      String code = (String) map.get(name);
      results.add(new String[]{code, name, code});
    }
    return results;
  }

  /**
   * Eligible only when LoginState.getChartMode() is 2, the AppJumpUtil flag checked here is off,
   * and the screen is not landscape. It also writes adAllowed, so every call updates the stored
   * state.
   */
  private boolean checkAdEligible() {
    boolean eligible;
    if (LoginState.getChartMode() == 2 && !AppJumpUtil.appsFlyerEnabled && !landscape) {
      eligible = true;
    } else {
      eligible = false;
    }
    adAllowed = eligible;
    return eligible;
  }

  /**
   * Same substring match and string sort as searchBrokerCodes, but over participant codes. A
   * participant that getParticipant cannot find still yields a row, with a null name.
   */
  private List searchParticipantCodes(String query) {
    List results = new ArrayList<>();
    List codes = new ArrayList<>();
    Map names = new HashMap<>();
    for (Object item : MarketDataCache.participantCodeMap.entrySet()) {
      Map.Entry entry = (Map.Entry) item;
      String key = (String) entry.getKey();
      String value = (String) entry.getValue();
      if (key.contains(query)) {
        codes.add(key);
        String[] localizedName = MarketDataCache.getParticipant(value);
        if (localizedName != null) {
          names.put(key, AppJumpUtil.getLocalizedText(localizedName[0], localizedName[1], localizedName[2]));
        }
      }
    }
    Collections.sort(codes);
    for (Object item : codes) {
      String code = (String) item;
      results.add(new String[]{code, (String) names.get(code), (String) MarketDataCache.participantCodeMap.get(code)});
    }
    return results;
  }

  /**
   * Prepended to the analytics event names passed to submitSearch.
   */
  private String getSearchPrefix() {
    return RevampUtils.versionTag;
  }

  /**
   * Same algorithm as searchBrokerNames over the participant lists. The first pass only collects
   * matching codes, so the order of the three lists does not change the result. Rows come from the
   * list for the current language.
   */
  private List searchParticipantNames(String query) {
    Map map = new HashMap<>();
    List results = new ArrayList<>();
    String upperQuery = query.toUpperCase();
    List matchedCodes = new ArrayList<>();
    List sortList = new ArrayList<>();
    List[] lists = {MarketDataCache.participantsEn, MarketDataCache.participantsTc, MarketDataCache.participantsSc};
    for (int i = 0; i < 3; i++) {
      for (Object item : lists[i]) {
        String[] array = (String[]) item;
        String name = array[1];
        if (name != null && name.toUpperCase().contains(upperQuery)) {
          matchedCodes.add(array[0]);
        }
      }
    }
    List codeList = SettingHelper.checkLan(SettingHelper.TC) ? MarketDataCache.participantsTc
            : SettingHelper.checkLan(SettingHelper.SC) ? MarketDataCache.participantsSc : MarketDataCache.participantsEn;
    for (Object item : codeList) {
      String[] array = (String[]) item;
      String code = array[0];
      if (code != null && matchedCodes.contains(code)) {
        String name = array[1];
        if (!TextUtils.isEmpty(name)) {
          if (map.containsKey(name)) {
            map.put(name, (String) map.get(name) + "|" + code);
            continue;
          }
          map.put(name, code);
          sortList.add(name);
        }
      }
    }
    for (Object item : AppJumpUtil.arrayToList(new CollatingSorter(SettingHelper.globalLan)
            .sortStrings(AppJumpUtil.toStringArray(sortList)))) {
      String name = (String) item;
      String codes = (String) map.get(name);
      if (!TextUtils.isEmpty(codes) && codes.contains("|")) {
        String[] split = codes.split("\\|");
        if (split != null) {
          for (String code : split) {
            results.add(new String[]{code, name, code});
          }
        }
        continue;
      }
      String code = (String) map.get(name);
      results.add(new String[]{code, name, code});
    }
    return results;
  }

  // Rounded top corners; type 0 keeps only the right corner, type 1 only the left one
  private Drawable createTabBackground(int color, int cornerType) {
    // Example: scale factor 1 and density 3 give a radius of 24 px. The array holds x and y radii
    // for top-left, top-right, bottom-right and bottom-left, so the bottom corners are square in
    // every case.
    float radius = AppJumpUtil.getScaleFactor() * 8.0f * AppJumpUtil.density;
    float[] radii = {radius, radius, radius, radius, 0.0f, 0.0f, 0.0f, 0.0f};
    if (cornerType == 0) {
      radii = new float[]{0.0f, 0.0f, radius, radius, 0.0f, 0.0f, 0.0f, 0.0f};
    } else if (cornerType == 1) {
      radii = new float[]{radius, radius, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f};
    }
    GradientDrawable drawable = new GradientDrawable();
    drawable.setCornerRadii(radii);
    drawable.setColor(color);
    return drawable;
  }

  /**
   * Returns early when the ad is already in the target layout, so repeated load callbacks do not
   * re-add it. Otherwise the ad is detached from any other parent, because a view may have only
   * one parent. When layout is null, the ad is only detached.
   */
  private void placeAdView(AdManagerAdView view, LinearLayout layout) {
    if (view == null) {
      return;
    }
    if (view.getParent() != null) {
      ViewGroup parent = (ViewGroup) view.getParent();
      if (parent == layout) {
        return;
      }
      parent.removeView(view);
    }
    if (layout != null) {
      layout.removeAllViews();
      layout.setVisibility(View.VISIBLE);
      layout.setPadding(0, 10, 0, 10);
      AdUtil.applyBannerLayout(layout, view);
      layout.addView(view);
    }
  }

  /**
   * One preference key per tab. Once the delayed path has run, later calls show the tab at once.
   * Until then the tab is shown after the delay, and only if the keypad is left untouched. show()
   * uses 600 ms and a page change uses 350 ms.
   */
  private void scheduleTab(final int tab, long delay) {
    keypadTouched = false;
    final String key = "global_search_keypad_delay_tab_" + tab;
    if (AppJumpUtil.getGeneralPreferences().getBoolean(key, false)) {
      showTab(tab);
    } else {
      handler.postDelayed(() -> markTabHintShown(tab, key), delay);
    }
  }

  // Whether the code is one of the list's items (the commodity and crypto tabs' lists)
  private boolean listHasCode(List list, String code) {
    // A null list counts as empty. Each item must be a SearchItem with a non-null code, because
    // equals is called on the item's code.
    for (Object item : list == null ? new ArrayList() : list) {
      if (((SearchItem) item).getCode().equals(code)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Chooses the chart tab for selectedCode. An explicit chartTypeRef wins over the type derived
   * from the code. Stock codes are checked in order: keyboard code (1), commodity list (6), crypto
   * list (5), forex (4), and 0 otherwise. So a code in the commodity list gets tab 6 even if
   * isForex would accept it. Index gives 2, and every other type gives 3. With an empty code the
   * previous mode stays. The keyboard and the scroll are delayed 200 and 300 ms so they run after
   * the dialog's layout.
   */
  private void updateChartTab() {
    if (chartListener != null) {
      if (!TextUtils.isEmpty(selectedCode)) {
        ChartCommand.ReqTypeOfChart type = chartTypeRef;
        if (type == null) {
          type = ChartCommand.getChartType(selectedCode);
        }
        if (type == ChartCommand.ReqTypeOfChart.Stock) {
          if (ChartTimeUtil.isKeyboardCode(selectedCode)) {
            keypadMode = 1;
          } else if (listHasCode(commodityList, selectedCode)) {
            keypadMode = 6;
          } else if (listHasCode(cryptoList, selectedCode)) {
            keypadMode = 5;
          } else if (ChartTimeUtil.isForex(selectedCode)) {
            keypadMode = 4;
          } else {
            keypadMode = 0;
          }
        } else if (type == ChartCommand.ReqTypeOfChart.Index) {
          keypadMode = 2;
        } else {
          keypadMode = 3;
        }
      }
      highlightTab(keypadMode);
      if (keypadMode == 1) {
        if (searchEdit != null) {
          searchEdit.postDelayed(() -> showSoftKeyboard(), 200L);
        }
      }
      keyboardRoot.postDelayed(new Runnable() {
        @Override
        public void run() {
          scrollToView(keyboardButtons[keypadMode]);
        }
      }, 300L);
    }
  }

  /**
   * With hkOnly set, codes containing "." are skipped. Returns null when no watchlist code
   * qualifies.
   */
  private String firstWatchlistSymbol() {
    for (Object item : WatchlistStore.codeList) {
      String symbol = (String) item;
      if (!hkOnly || !symbol.contains(".")) {
        return symbol;
      }
    }
    return null;
  }

  /**
   * Skipped after dismiss, so a page change while closing is not reported.
   */
  private void reportSearchSource(int tab) {
    if (dismissed) {
      return;
    }
    AppJumpUtil.logScreen(tab == 0 ? "Search_Quote" : "Search_News");
  }

  /**
   * Example: portrait with screen width 1080 gives 360; landscape with screen height 1080 gives
   * (int)(1080 / 2.3) = 469.
   */
  private int getKeypadHeight() {
    return landscape ? (int) (AppJumpUtil.screenHeight / 2.3f) : AppJumpUtil.screenWidth / 3;
  }

  /**
   * Landscape only. The portrait sizes set elsewhere stay in place.
   */
  private void applyTabTextSize() {
    if (!isLandscapeMode()) {
      return;
    }
    if (numTab != null) {
      numTab.setTextSize(16.0f);
    }
    if (kbTab != null) {
      kbTab.setTextSize(16.0f);
    }
    if (indexTab != null) {
      indexTab.setTextSize(16.0f);
    }
  }

  /**
   * For a code starting with "US.", the ib code is stored in WatchlistStore before submitting. The
   * result's market is passed along, so validateCode can tell apart six-digit codes.
   */
  private void onAutoSelected(AutoSeachStruct autoStruct) {
    if (autoStruct == null) {
      return;
    }
    String code = autoStruct.getCode();
    if (code.startsWith("US.")) {
      WatchlistStore.saveIbCode(code, autoStruct.getIbcode());
    }
    submitSearchWithMarket(code, autoStruct.getMarket());
  }

  /**
   * Does nothing when the default page is disabled. Showing it also requires a non-chart dialog, a
   * keypad counted as shown and an empty box; otherwise it is hidden.
   */
  private void setDefaultPageVisible(boolean visible) {
    if (!defaultPageEnabled) {
      return;
    }
    if (visible) {
      if (!chartMode && isKeypadShown() && TextUtils.isEmpty(searchEdit.getText())) {
        defaultPageLayout.setVisibility(View.VISIBLE);
      } else {
        defaultPageLayout.setVisibility(View.GONE);
      }
    } else {
      defaultPageLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Clearing the text afterwards fires the text watcher, which queues an empty query and resets
   * the result panel.
   */
  private void submitKeyword(String code) {
    submitSearch(getSearchPrefix() + "Search_Option_keyword", code);
    if (searchEdit != null) {
      searchEdit.setText("");
    }
  }

  /**
   * showSoftInput returns false when the request is not accepted, for example before the box is
   * attached and focused. One retry is posted 500 ms later, and it runs only while the dialog is
   * still showing.
   */
  private void showKeyboardDelayed() {
    if (!inputMethodManager.showSoftInput(searchEdit, InputMethodManager.SHOW_FORCED)) {
      if (searchEdit != null) {
        searchEdit.postDelayed(() -> showKeyboardIfShowing(), 500L);
      }
    }
  }

  /**
   * Passes the code on without validateCode and closes the dialog. It is used by the HSI and CEI
   * buttons and by taps in the broker list. Nothing happens without a callback.
   */
  private void onResultSelected(String code) {
    if (callback == null) {
      return;
    }
    callback.onCodeSelected(code);
    dismiss();
  }

  /**
   * Accepts only a recognizer activity whose class name contains both substrings checked here.
   * SettingHelper.voiceInputLan 0 picks "zh_HK", 1 picks "zh_CN", 2 picks "en_US", and any other
   * value sets no language. The intent is started from the current fragment's activity with
   * request code 1234, so the result goes to that activity, not to this dialog. When no activity
   * matches, or on any exception, the same toast appears.
   */
  private void startVoiceRecognition() {
    try {
      List<ResolveInfo> resolveInfoList = AppJumpUtil.currentActivity.getPackageManager()
              .queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
      if (resolveInfoList.size() != 0) {
        for (ResolveInfo info : resolveInfoList) {
          if (info != null) {
            ActivityInfo activityInfo = info.activityInfo;
            if (activityInfo != null && activityInfo.name.contains("google")
                    && info.activityInfo.name.contains("voicesearch")) {
              voiceAvailable = true;
              Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
              intent.putExtra(RecognizerIntent.EXTRA_PROMPT, AppJumpUtil.getResString(StringRes2.com_talrotia_recognition_lanage));
              int voiceInputLan = SettingHelper.voiceInputLan;
              if (voiceInputLan != 0) {
                if (voiceInputLan != 1) {
                  if (voiceInputLan == 2) {
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en_US");
                  }
                } else {
                  intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh_CN");
                }
              } else {
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh_HK");
              }
              AppJumpUtil.currentFragment.getActivity().startActivityForResult(intent, 1234);
              return;
            }
          }
        }
      }
      CustomToast.makeText(AppJumpUtil.appContext,
              AppJumpUtil.getResString(StringRes2.com_talrotia_recognition_cannotUse), 1L).show();
    } catch (Exception e) {
      e.printStackTrace();
      CustomToast.makeText(AppJumpUtil.appContext,
              AppJumpUtil.getResString(StringRes2.com_talrotia_recognition_cannotUse), 1L).show();
    }
  }

  /**
   * In velbenix mode the code goes through unvalidated. Otherwise an invalid code ends the search
   * after validateCode has shown its error.
   */
  private void submitSearch(String eventName, String code, String... markets) {
    if (callback == null) {
      return;
    }
    // Six-digit codes get a market prefix: "600000" with market 1 becomes "SH.600000", and with
    // market 2 "SZ.600000". Other markets and other lengths pass through unchanged.
    if (!velbenixMode) {
      int market = validateCode(code, markets);
      if (market == -1) {
        if (isKeypadShown()) {
          callback.onDismiss();
        }
        return;
      }
      if (code.length() == 6) {
        if (market == 1) {
          code = "SH." + code;
        } else if (market == 2) {
          code = "SZ." + code;
        }
      }
    }
    // Analytics are skipped in chart mode. The adapter is emptied before finishSearch, so an old
    // suggestion list is not shown the next time the dialog opens.
    if (!chartMode) {
      AppJumpUtil.logEvent("Quote", eventName);
    }
    callback.onCodeSelected(code);
    if (stockAutoAdapter != null) {
      stockAutoAdapter.setResults(new Vector(), null);
    }
    finishSearch();
  }

  /**
   * Codes that are empty, start with "HSIS.", count as special, or have no "." are returned
   * unchanged. Others are replaced by the code of their contract when CodeValidator finds one.
   */
  private String resolveIndexCode(String code) {
    if (!TextUtils.isEmpty(code) && !code.startsWith("HSIS.") && !StringUtil.isSpecialCode(code) && code.contains(".")) {
      ContractCode contractCode = CodeValidator.findContract(code);
      if (contractCode != null) {
        code = contractCode.getCode();
      }
    }
    return code;
  }

  // Returns the market of the code (0 HK, 1 SH, 2 SZ, 3 US) or -1 after showing an error
  private int validateCode(String code, String... markets) {
    // Any code starting with "US" is rejected by hkOnly or usRestricted; otherwise it returns 3
    // without further checks.
    if (code.startsWith("US")) {
      if (hkOnly) {
        AppJumpUtil.showMessageById(StringRes2.com_talrotia_hk_code_error, true);
        return -1;
      }
      if (usRestricted) {
        AppJumpUtil.showToast(AppJumpUtil.getResString(StringRes2.com_talrotia_not_support_feature));
        return -1;
      }
      return 3;
    }
    int market;
    // Only six-digit codes use the market hint, because such a code can belong to more than one
    // market. For other lengths, isCodeTypeIgnored returns 0 at once, so the hkOnly and rights
    // checks below are skipped for that case.
    if (code.length() == 6) {
      if (markets != null && markets.length > 0) {
        market = AppJumpUtil.getMarketType(code, markets[0]);
      } else {
        market = AppJumpUtil.getStockType(code);
      }
    } else {
      market = AppJumpUtil.getStockType(code);
      if (MarketDataCache.isCodeTypeIgnored()) {
        return 0;
      }
    }
    // hkOnly rejects codes longer than five characters and codes of unknown market.
    if (hkOnly && (code.length() > 5 || market == -1)) {
      AppJumpUtil.showMessageById(StringRes2.com_talrotia_hk_code_error, true);
      return -1;
    }
    if (market == -1) {
      AppJumpUtil.showToast(AppJumpUtil.getResString(StringRes2.com_talrotia_invalidCodeInformation));
      return -1;
    }
    // When usRestricted is set, SH and SZ codes also need streaming rights. A user with neither
    // right is rejected for both markets; otherwise each market checks its own right.
    if (usRestricted) {
      if (!LoginState.hasShRight() && !LoginState.hasSzRight()) {
        if (market == 1 || market == 2) {
          AppJumpUtil.showToast(AppJumpUtil.getResString(StringRes2.com_talrotia_dualquote_have_no_streamingright));
          return -1;
        }
      } else if (market == 1) {
        if (!LoginState.hasShRight()) {
          AppJumpUtil.showToast(AppJumpUtil.getResString(StringRes2.com_talrotia_dualquote_have_no_SH_streamingright));
          return -1;
        }
      } else if (market == 2 && !LoginState.hasSzRight()) {
        AppJumpUtil.showToast(AppJumpUtil.getResString(StringRes2.com_talrotia_dualquote_have_no_SZ_streamingright));
        return -1;
      }
    }
    return market;
  }

  /**
   * Same as submitKeyword but passes the market, so validateCode can resolve six-digit codes.
   */
  private void submitSearchWithMarket(String code, String market) {
    submitSearch(getSearchPrefix() + "Search_Option_keyword", code, market);
    if (searchEdit != null) {
      searchEdit.setText("");
    }
  }

  /**
   * Also hides the keyboard when another view opened it, because the box's window token is shared
   * by the whole dialog window.
   */
  private void hideKeyboard() {
    inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
  }

  /**
   * The dialog fills the window with no dim and an empty background, so the activity stays visible
   * through the transparent parts. It cannot be cancelled by touch or by the default back
   * handling. The key listener acts on back's ACTION_UP: it closes the shortcut "more" page first,
   * and dismisses only when that page is not showing. initAdLayout must run after
   * applyKeyboardStyle, because pageViews is filled inside initSearchPager.
   */
  private void buildKeyboard() {
    keyboardRoot = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_keyboard_popup, null);
    setContentView(keyboardRoot);
    Window window = getWindow();
    WindowManager.LayoutParams lp = window.getAttributes();
    window.setGravity(Gravity.CENTER);
    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
    lp.height = WindowManager.LayoutParams.MATCH_PARENT;
    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    window.setDimAmount(0f);
    window.setAttributes(lp);
    getWindow().setBackgroundDrawable(new ColorDrawable());
    setCancelable(false);
    setCanceledOnTouchOutside(false);
    setOnKeyListener(new DialogInterface.OnKeyListener() {
      @Override
      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
          if (shortcutMoreView != null && shortcutMoreView.getVisibility() == View.VISIBLE) {
            shortcutMoreView.setVisibility(View.GONE);
            keyboardView.setVisibility(View.VISIBLE);
          } else {
            SearchKeypadDialog.this.dismiss();
          }
          return true;
        }
        return false;
      }
    });
    inputMethodManager = (InputMethodManager) AppJumpUtil.currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
    applyKeyboardStyle();
    initAdLayout((View) pageViews.get(0));
  }

  /**
   * Needs the remote switch and a non-blank random code. Otherwise aiCard keeps its current value.
   */
  private void initStockAi(View view) {
    if (RemoteConfig.isSearchAiOn()) {
      String aiCode = AiStockHelper.getRandomStockCode();
      if (!StringUtil.isBlank(aiCode)) {
        aiCard = new AiDrStockHelper(aiCode, view.findViewById(ViewIds.stock_ai_ly), 2);
      }
    }
  }

  /**
   * The 50-unit slot is reserved before any ad loads, so the layout does not jump. The parent
   * starts visible only if the keypad is shown, ads are allowed, the builder enabled them and the
   * remote flag is "true". The top divider is hidden when the hot news panel is present.
   */
  private void initAdLayout(View view) {
    if (!(adAllowed = checkAdEligible())) {
      return;
    }
    if ((advertisingParent = (LinearLayout) view.findViewById(ViewIds.advertising_parent_ly)) != null) {
      advertisingLayout = (LinearLayout) view.findViewById(ViewIds.advertising_ly);
      AppJumpUtil.setViewSize(advertisingLayout, ViewGroup.LayoutParams.MATCH_PARENT, 50);
      advertisingParent.setVisibility(isKeypadShown() && adAllowed && adEnabled && isAdSettingTrue() ? View.VISIBLE : View.GONE);
      adTopLine = view.findViewById(ViewIds.ad_top_line);
      if (hotNewsEnabled) {
        adTopLine.setVisibility(View.GONE);
      }
    }
    if (newsPanel != null) {
      newsPanel.showAdvertising(isAdSettingTrue());
    }
    loadAds();
  }

  /**
   * Called only in chart mode, after lockLayout is set, because its width is used here. Example: a
   * portrait short side of 1080 with a 150 px lock gives (1080 - 150) / 3.5 = 265 px per tab. In
   * landscape, a long side of 2340 gives 2190 / 7 = 312, and the last tab takes 2190 - 312 * 6 =
   * 318 to absorb rounding. Tags mark the first tab 0, the last 1 and the rest 2 for styleTab.
   */
  private void initIndexList(View view) {
    if (view == null) {
      return;
    }
    indexScroll = (HorizontalScrollView) view.findViewById(ViewIds.myscrollview);
    chartListLayout = view.findViewById(ViewIds.chart_listview_ly);
    ListView indexListview = (ListView) view.findViewById(ViewIds.index_listview);
    indexListview.getLayoutParams().height = getKeypadHeight();
    loadChartLists(chartTypeTag);
    indexAdapter = new IndexAdapter(indexList);
    indexListview.setAdapter(indexAdapter);
    indexListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView parent, View v, int position, long id) {
        String code = (String) indexAdapter.getItem(position);
        SearchKeypadDialog.this.setSelectedCode(code);
        indexAdapter.setSelectedCode(code);
        indexAdapter.notifyDataSetChanged();
        if (chartListener != null) {
          chartListener.onChartUpdate(code, indexAdapter.chartType);
          finishSearch();
        }
      }
    });
    int[] ids = {ViewIds.keyboard_num, ViewIds.keyboard_kb, ViewIds.index_btn, ViewIds.future_btn, ViewIds.forex_btn,
            ViewIds.forex_crytpto_btn, ViewIds.commodities_btn};
    keyboardButtons = new TransTextView[7];
    DisplayMetrics dm = new DisplayMetrics();
    AppJumpUtil.currentActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
    int min = Math.min(dm.heightPixels, dm.widthPixels);
    int max = Math.max(dm.heightPixels, dm.widthPixels);
    int lockWidth = (int) (AppJumpUtil.getScaleFactor() * 50.0f * AppJumpUtil.density);
    boolean isLandscape = this.landscape;
    float width = (isLandscape ? max : min) - lockWidth;
    int tabWidth = (int) (width / (isLandscape ? 7.0f : 3.5f));
    ViewGroup.LayoutParams par = lockLayout.getLayoutParams();
    par.width = lockWidth;
    lockLayout.setLayoutParams(par);
    for (int i = 0; i < 7; i++) {
      TransTextView tv = (TransTextView) view.findViewById(ids[i]);
      tv.setTextSize(isLandscapeMode() ? 16.0f : 18.0f);
      keyboardButtons[i] = tv;
      tv.setTag(i == 0 ? Integer.valueOf(0) : Integer.valueOf(i == 6 ? 1 : 2));
      tv.setOnClickListener(new TabClickListener(i));
      if (this.landscape && i == 6) {
        setViewWidth(tv, (int) (width - tabWidth * 6));
      } else {
        setViewWidth(tv, tabWidth);
      }
    }
    highlightTab(keypadMode);
  }

  /**
   * The scroll listener hides tagView on user scrolls but not during the text watcher's scroll to
   * the top. With the default page disabled, the method returns before the cards and shortcuts are
   * created, so historyCard, popularCard, hotListController and shortcutBar stay null. Card picks
   * go through submitSearch, so they are validated like typed codes.
   */
  private void initQuotePanel(View view) {
    quotePanel = (LinearLayout) view.findViewById(ViewIds.quote_parent_ly);
    scrollView = (ObservableNestedScrollView) view.findViewById(ViewIds.scorllView);
    scrollView.setKeypadInterface(keypadInterface);
    scrollView.setOnScrollStateListener(new ObservableNestedScrollView.OnScrollStateListener() {
      @Override
      public void onScrollStopped() {
        scrollingToTop = false;
      }

      @Override
      public void onScrollStarted() {
      }

      @Override
      public void onScrolled(int scrollY) {
        if (scrollingToTop) {
          return;
        }
        if (tagView != null) {
          tagView.setVisibility(View.GONE);
        }
      }
    });
    defaultPageLayout = (ViewGroup) view.findViewById(ViewIds.default_page_ly);
    if (!defaultPageEnabled) {
      quotePanel.setBackgroundColor(Color.TRANSPARENT);
      defaultPageLayout.setVisibility(View.GONE);
      return;
    }
    tagView = view.findViewById(ViewIds.tagView);
    SearchSelectListener listener = new SearchSelectListener() {
      @Override
      public void onSelect(String eventName, String code) {
        submitSearch(getSearchPrefix() + eventName, code);
      }
    };
    if (!velbenixMode) {
      initStockAi(view);
    }
    historyCard = new StockHistoryCard(view.findViewById(ViewIds.stock_history_ly), hkOnly, listener);
    popularCard = new MelteVexView(view.findViewById(ViewIds.popular_stocks_ly), hkOnly, listener);
    if (hotNewsEnabled) {
      hotListController = new HotListController(AppJumpUtil.currentActivity);
      hotListController.bindView(view);
      HotListController controller = hotListController;
      if (controller != null) {
        HotKeywordAdapter keywordListAdapter = controller.adapter;
        if (keywordListAdapter != null) {
          keywordListAdapter.setOnKeywordClickListener((position, keyword) -> selectNewsKeyword(position, keyword));
        }
      }
    }
    if (shortcutEnabled) {
      shortcutListener = new ShortcutListener() {
        @Override
        public void onBack() {
          if (shortcutMoreView != null) {
            shortcutMoreView.setVisibility(View.GONE);
            keyboardView.setVisibility(View.VISIBLE);
          }
        }

        @Override
        public void onShortcutClick(ShortCutEmu shortCutEmu) {
          if (shortCutEmu == null) {
            return;
          }
          // MORE swaps the keypad view for the shortcut page. Back, via onBack or the back key,
          // swaps them back. Other shortcuts navigate and close the dialog.
          if (shortCutEmu == ShortCutEmu.MORE) {
            AppJumpUtil.logScreen("Search_More");
            keyboardView.setVisibility(View.GONE);
            shortcutMoreView.setVisibility(View.VISIBLE);
          } else {
            openMenuChild(shortCutEmu.getMenuID(), shortCutEmu.getChildIndex(), shortCutEmu.getJumpPosition());
            SearchKeypadDialog.this.dismiss();
          }
        }
      };
      new ShortcutMoreController(shortcutMoreView, shortcutListener);
      shortcutBar = new ShortcutBar(view.findViewById(ViewIds.shortcut_ly), shortcutListener);
    }
  }

  private void loadChartLists(String tag) {
    loadIndexList(tag);
    loadFutureList(tag);
  }

  /**
   * Items are added only when the tag is "Chart", so any other tag leaves the list empty after
   * clearing.
   */
  private void loadFutureList(String tag) {
    futureList.clear();
    List list = MarketDataCache.getFutureProducts();
    if (list != null) {
      for (Object item : list) {
        ProductNameInfo productNameInfo = (ProductNameInfo) item;
        if ("Chart".equals(tag)) {
          String code = productNameInfo.getCode();
          String name = productNameInfo.getLocalizedName();
          futureList.add(new SearchItem(code, name));
        }
      }
    }
  }

  /**
   * The display name drops the "HSIS." prefix from the code: "HSIS.HSI" with full name N shows as
   * "HSI - N". Only indexes that isChartIndex accepts are added, and only for the "Chart" tag.
   */
  private void loadIndexList(String tag) {
    indexList.clear();
    List list = IndexHelper.getIndexList();
    if (list != null) {
      for (int i = 0; i < list.size(); i++) {
        StockInfo stockInfo = (StockInfo) list.get(i);
        if (IndexHelper.isChartIndex(stockInfo) && "Chart".equals(tag)) {
          String code = stockInfo.getCode();
          String name = code.replace("HSIS.", "") + " - " + stockInfo.getFullName();
          indexList.add(new SearchItem(code, name));
        }
      }
    }
  }

  /**
   * Nested scrolling is off because the lists sit inside the outer scroll view, which does the
   * scrolling.
   */
  private void setupRecyclerView(RecyclerView view) {
    if (view == null) {
      return;
    }
    view.setLayoutManager(new LinearLayoutManager(AppJumpUtil.appContext));
    view.setHasFixedSize(true);
    view.setNestedScrollingEnabled(false);
    view.addItemDecoration(new ItemDividerDecoration(AppJumpUtil.currentActivity, 1, AttrRes.com_talrotia_global_search_ad_line));
  }

  /**
   * Outside chart mode, startTab 2 starts on the system keyboard (mode 1) and anything else on the
   * number pad (0). In chart mode the mode stays as updateChartTab sets it.
   */
  private void restoreTabState() {
    tabRefreshPending = true;
    if (!chartMode) {
      keypadMode = startTab != 2 ? 0 : 1;
    }
  }

  /**
   * Exactly one of the two recyclers is used. Broker mode gets BrokerResultAdapter and leaves
   * stockAutoAdapter null; the other mode gets SearchResultAdapter. In the shared listener, a
   * quote result submits with its market, and a String[] broker row submits its third element.
   */
  private void initTabViews(View view) {
    initQuotePanel(view);
    listLayout = (LinearLayout) view.findViewById(ViewIds.listview_layout);
    setupRecyclerView(quoteRecycler = (RecyclerView) view.findViewById(ViewIds.popup_listview));
    setupRecyclerView(brokerRecycler = (RecyclerView) view.findViewById(ViewIds.popup_listview1));
    AutoSearchListener autoSearchListener = new AutoSearchListener() {
      @Override
      public void onItemClick(Object item) {
        if (item == null) {
          return;
        }
        if (item instanceof AutoSeachStruct) {
          onAutoSelected((AutoSeachStruct) item);
        } else if (item instanceof String[]) {
          String[] parts = (String[]) item;
          if (parts.length >= 3) {
            submitKeyword(parts[2]);
          }
        }
      }

      @Override
      public void onLinkClick(int menuID, int childIndex, int jumpPosition) {
        openMenuChild(menuID, childIndex, jumpPosition);
        SearchKeypadDialog.this.dismiss();
      }
    };
    if (velbenixMode) {
      quoteRecycler.setVisibility(View.GONE);
      brokerRecycler.setVisibility(View.VISIBLE);
      keywordAdapter = new BrokerResultAdapter(autoSearchListener);
      brokerRecycler.setAdapter(keywordAdapter);
    } else {
      quoteRecycler.setVisibility(View.VISIBLE);
      brokerRecycler.setVisibility(View.GONE);
      stockAutoAdapter = new SearchResultAdapter(autoSearchListener, shortcutResultsEnabled);
      quoteRecycler.setAdapter(stockAutoAdapter);
    }
    // The header title changes for participant-holding search. The full sorted list is shown while
    // the box is empty, as updateKeypadState controls.
    if (velbenixMode) {
      brokerListView = (ListView) view.findViewById(ViewIds.lv_broker);
      View header = LayoutInflater.from(AppJumpUtil.currentActivity)
              .inflate(LayoutRes.com_talrotia_keyboard_middle_broker_list_header, null);
      if (holdingsSearch) {
        ((TransTextView) header.findViewById(ViewIds.tv_broker_title))
                .setText(AppJumpUtil.getResString(StringRes2.com_talrotia_velbenix_detail_participant_holding_search_title));
      }
      brokerListAdapter = new BrokerAdapter();
      brokerListView.addHeaderView(header);
      brokerListView.setAdapter(brokerListAdapter);
    }
  }

  /**
   * Builds the main keypad UI and wires every control. The attribute indices follow the order of
   * the array, and the defaults apply when the theme lacks an attribute. The orientation must be
   * read before initSearchPager and the size calls below, because they depend on it. Near its end
   * it starts the search worker thread and, in broker mode, the list-sorting thread.
   */
  private void applyKeyboardStyle() {
    TypedArray ta = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_keyboard_lock,
            AttrRes.com_talrotia_keyboard_unlock, AttrRes.com_talrotia_keypad_subtab, AttrRes.com_talrotia_keypad_subtab_active,
            AttrRes.com_talrotia_global_search_tab_selected_bg_color, AttrRes.com_talrotia_global_search_tab_unselected_bg_color,
            AttrRes.com_talrotia_global_search_tab_selected_txt_color,
            AttrRes.com_talrotia_global_search_tab_unselected_txt_color, AttrRes.com_talrotia_keyboard_with_holdings_txt,
            AttrRes.com_talrotia_keyboard_with_out_holdings_txt, AttrRes.com_talrotia_keyboard_with_holdings_bg,
            AttrRes.com_talrotia_keyboard_with_out_holdings_bg, AttrRes.com_talrotia_general_bg});
    lockDrawable = ta.getDrawable(0);
    unlockDrawable = ta.getDrawable(1);
    subtabColor = ta.getColor(2, Color.BLACK);
    subtabActiveColor = ta.getColor(3, Color.BLACK);
    tabSelectedBgColor = ta.getColor(4, Color.BLACK);
    tabUnselectedBgColor = ta.getColor(5, Color.BLACK);
    tabSelectedTextColor = ta.getColor(6, Color.WHITE);
    tabUnselectedTextColor = ta.getColor(7, Color.WHITE);
    holdingsTextColor = ta.getColor(8, Color.WHITE);
    noHoldingsTextColor = ta.getColor(9, Color.WHITE);
    holdingsBgRes = ta.getResourceId(10, -1);
    noHoldingsBgRes = ta.getResourceId(11, -1);
    generalBgColor = ta.getColor(12, Color.WHITE);
    ta.recycle();
    Activity activity = AppJumpUtil.currentActivity;
    if (activity != null) {
      landscape = activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    }
    keyboardView = keyboardRoot.findViewById(ViewIds.keyboard_view);
    shortcutMoreView = keyboardRoot.findViewById(ViewIds.shortcut_more_page_view);
    initSearchPager(keyboardRoot, tabsVisible);
    Context context = AppJumpUtil.appContext;
    // Converts one dip to sp and applies the scale factor. The number pad's text sizes multiply by
    // this value, so digits follow the display settings.
    float orgDensity = AppJumpUtil.pxToSp(context, AppJumpUtil.dipToPixels(context, 1.0f)) * AppJumpUtil.getScaleFactor();
    ((DetectsSoftKeypadLinearLayout) keyboardRoot.findViewById(ViewIds.main)).setListener(this);
    LinearLayout popupBar = (LinearLayout) keyboardRoot.findViewById(ViewIds.popup_bar);
    searchEdit = (EditText) keyboardRoot.findViewById(ViewIds.popup_edit);
    View cancelTxt = (TransTextView) keyboardRoot.findViewById(ViewIds.popup_cancel);
    ImageView voiceTxt = (ImageView) keyboardRoot.findViewById(ViewIds.popup_voice);
    voiceTxt.setVisibility(AppJumpUtil.voiceSearchEnabled ? View.VISIBLE : View.GONE);
    AppJumpUtil.setViewSize(popupBar, ViewGroup.LayoutParams.MATCH_PARENT, isLandscapeMode() ? 38 : chartMode ? 43 : 50);
    AppJumpUtil.setScaledTextSize(searchEdit, 16.0f);
    AppJumpUtil.setViewSize(searchEdit, ViewGroup.LayoutParams.MATCH_PARENT, isLandscapeMode() ? 25 : 30);
    AppJumpUtil.setViewSize(voiceTxt, 35, 30);
    AppJumpUtil.setViewSize(cancelTxt, 35, 30);
    AppJumpUtil.setViewSize(clearButton = (ImageView) keyboardRoot.findViewById(ViewIds.edit_delete), 20, 20);
    clearButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        searchEdit.setText("");
      }
    });
    shadeLayout = (LinearLayout) keyboardRoot.findViewById(ViewIds.popup_shade_other);
    View kbTitle;
    // Only one of the two title stubs is inflated. The other stays an empty stub.
    if (chartMode) {
      kbTitle = ((ViewStub) keyboardRoot.findViewById(ViewIds.keyboard_title_chart)).inflate();
    } else {
      kbTitle = ((ViewStub) keyboardRoot.findViewById(ViewIds.keyboard_title_normal)).inflate();
    }
    if (landscape) {
      int padding = (int) ((chartMode ? 50 : 100) * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
      kbTitle.setPadding(padding, (int) (AppJumpUtil.getScaleFactor() * 2.0f * AppJumpUtil.density), padding, 0);
    }
    lockImage = (ImageView) keyboardRoot.findViewById(ViewIds.keyboard_lock);
    lockLayout = (LinearLayout) keyboardRoot.findViewById(ViewIds.keyboard_lock_layout);
    AppJumpUtil.setViewSize(lockImage, 30, 30);
    refreshKeypadLock();
    if (!keypadLockable) {
      lockImage.setVisibility(View.GONE);
      lockLayout.setVisibility(View.GONE);
      kbTitle.setBackgroundColor(tabUnselectedBgColor);
    }
    // Toggling the lock refreshes the lock icon and the tab and ad visibility, then the panels.
    // Unlocking also reloads the cards, because they are hidden while the dialog is locked.
    lockImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        keypadLocked = !keypadLocked;
        SearchKeypadDialog.this.refreshKeypadLock();
        SearchKeypadDialog.this.updateKeypadState();
        if (!keypadLocked) {
          releaseCards();
        }
      }
    });
    numTab = (TransTextView) keyboardRoot.findViewById(ViewIds.keyboard_num);
    kbTab = (TransTextView) keyboardRoot.findViewById(ViewIds.keyboard_kb);
    AppJumpUtil.setViewSize(kbTitle, ViewGroup.LayoutParams.MATCH_PARENT, isLandscapeMode() ? 27 : 40);
    initIndexButtons(keyboardRoot);
    // Tags for styleTab corners: numTab is first (0), and whichever pad tab is last gets 1.
    numTab.setTag(0);
    if (indexTabEnabled) {
      indexTab.setTag(1);
    } else {
      kbTab.setTag(1);
    }
    applyTabTextSize();
    if (chartMode) {
      initIndexList(keyboardRoot);
    }
    keypadLayout = (LinearLayout) keyboardRoot.findViewById(ViewIds.keyboard);
    if (landscape) {
      numberPadLayout = (LinearLayout) ((ViewStub) keyboardRoot.findViewById(ViewIds.keypad_landscape)).inflate();
    } else {
      numberPadLayout = (LinearLayout) ((ViewStub) keyboardRoot.findViewById(ViewIds.keypad_port)).inflate();
    }
    numberPadLayout.getLayoutParams().height = (int) ((landscape ? 0.7f : 1.0f) * getKeypadHeight());
    Button numb1Num = (Button) keyboardRoot.findViewById(ViewIds.keyboard_1);
    Button numb2Num = (Button) keyboardRoot.findViewById(ViewIds.keyboard_2);
    Button numb3Num = (Button) keyboardRoot.findViewById(ViewIds.keyboard_3);
    Button numb4Num = (Button) keyboardRoot.findViewById(ViewIds.keyboard_4);
    Button numb5Num = (Button) keyboardRoot.findViewById(ViewIds.keyboard_5);
    Button numb6Num = (Button) keyboardRoot.findViewById(ViewIds.keyboard_6);
    Button numb7Num = (Button) keyboardRoot.findViewById(ViewIds.keyboard_7);
    Button numb8Num = (Button) keyboardRoot.findViewById(ViewIds.keyboard_8);
    Button numb9Num = (Button) keyboardRoot.findViewById(ViewIds.keyboard_9);
    Button button0 = (Button) keyboardRoot.findViewById(ViewIds.keyboard_0);
    Button button00 = (Button) keyboardRoot.findViewById(ViewIds.keyboard_00);
    float numTextSize = 18.0f * orgDensity;
    numb1Num.setTextSize(numTextSize);
    numb2Num.setTextSize(numTextSize);
    numb3Num.setTextSize(numTextSize);
    numb4Num.setTextSize(numTextSize);
    numb5Num.setTextSize(numTextSize);
    numb6Num.setTextSize(numTextSize);
    numb7Num.setTextSize(numTextSize);
    numb8Num.setTextSize(numTextSize);
    numb9Num.setTextSize(numTextSize);
    button0.setTextSize(numTextSize);
    button00.setTextSize(numTextSize);
    LinearLayout layout = (LinearLayout) keyboardRoot.findViewById(ViewIds.keyboard_back);
    Button searchNum = (Button) keyboardRoot.findViewById(ViewIds.keyboard_search);
    searchNum.setTextSize(orgDensity * 20.0f);
    View backChild = layout.getChildAt(0);
    AppJumpUtil.setViewSize(backChild, 31, 21);
    if (searchTab == 1) {
      setHintText(AppJumpUtil.getResString(StringRes2.com_talrotia_keyboard_edit_placeholder_news));
    }
    searchEdit.setOnClickListener(this);
    voiceTxt.setOnClickListener(this);
    cancelTxt.setOnClickListener(this);
    shadeLayout.setOnClickListener(this);
    // In chart mode the two pad tabs get TabClickListener from initIndexList instead.
    if (!chartMode) {
      numTab.setOnClickListener(this);
      kbTab.setOnClickListener(this);
    }
    searchEdit.addTextChangedListener(textWatcher);
    // Replaces the dialog-wide listener set on the box above. On the news page a tap shows the
    // keyboard. On the quote page it follows the current mode and brings the keypad back if it was
    // hidden.
    searchEdit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (searchTab == 1) {
          showTab(1);
        } else {
          if (keypadMode == 1) {
            inputMethodManager.showSoftInput(searchEdit, InputMethodManager.SHOW_FORCED);
          } else {
            inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
          }
          if (keypadLayout.getVisibility() == View.GONE) {
            switchMode(keypadMode);
          }
        }
      }
    });
    // On the IME search key, broker mode submits the first broker row and the quote page submits
    // the first suggestion. The news page passes the text to the news panel. The action is
    // consumed even when nothing is submitted.
    searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          if (velbenixMode) {
            if (keywordAdapter != null) {
              String[] strs = keywordAdapter.getFirstBrokerResult();
              if (strs != null && strs.length >= 3) {
                submitKeyword(strs[2]);
              }
            }
          } else if (searchTab == 0) {
            if (stockAutoAdapter.getItemCount() > 0) {
              AutoSeachStruct autoStruct = stockAutoAdapter.getFirstExtra();
              if (autoStruct != null) {
                onAutoSelected(autoStruct);
              }
            }
          } else if (newsPanel != null) {
            String keyword = searchEdit.getText().toString();
            newsPanel.replaceKeyword(keyword);
          }
          return true;
        }
        return false;
      }
    });
    // The index in this array is the digit the button types. Input stops at 5 digits when hkOnly
    // is set, and at 6 otherwise.
    Button[] numButton = {button0, numb1Num, numb2Num, numb3Num, numb4Num, numb5Num, numb6Num, numb7Num, numb8Num, numb9Num};
    for (int j = 0; j < 10; j++) {
      final int value = j;
      numButton[j].setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (hkOnly) {
            if (searchEdit.getText().length() >= 5) {
              return;
            }
          } else if (searchEdit.getText().length() >= 6) {
            return;
          }
          searchEdit.append(String.valueOf(value));
        }
      });
    }
    // The limits are one lower than for single digits, so "00" never passes the maximum. Example:
    // with hkOnly, "123" becomes "12300", but "1234" is refused.
    button00.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (hkOnly) {
          if (searchEdit.getText().length() >= 4) {
            return;
          }
        } else if (searchEdit.getText().length() >= 5) {
          return;
        }
        searchEdit.append("00");
      }
    });
    // With a plain cursor, deletes the character before it; at position 0 it does nothing. With a
    // selection, deletes the selection in either direction.
    layout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        int selectionStart = searchEdit.getSelectionStart();
        int selectionEnd = searchEdit.getSelectionEnd();
        if (selectionStart == selectionEnd) {
          if (selectionStart > 0) {
            Editable text = searchEdit.getText();
            selectionStart--;
            text.delete(selectionStart, selectionEnd);
          }
        } else {
          searchEdit.getText().delete(Math.min(selectionStart, selectionEnd), Math.max(selectionStart, selectionEnd));
        }
      }
    });
    // An empty box shows a toast. Otherwise the first broker row or first suggestion is submitted,
    // and only without suggestions is the typed text used as a code. parseLongSafe returning -1
    // marks input as invalid. Codes not six long are re-parsed as int, which drops leading zeros:
    // "00005" becomes "5".
    searchNum.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (searchEdit == null) {
          return;
        }
        if (searchEdit.length() <= 0) {
          CustomToast.makeText(AppJumpUtil.appContext,
                  AppJumpUtil.getResString(StringRes2.com_talrotia_keyboard_emptycode), 0L).show();
          return;
        }
        if (velbenixMode) {
          if (keywordAdapter != null) {
            String[] strs = keywordAdapter.getFirstBrokerResult();
            if (strs != null && strs.length >= 3) {
              submitKeyword(strs[2]);
            }
          }
        } else if (stockAutoAdapter.getItemCount() > 0) {
          AutoSeachStruct autoStruct = stockAutoAdapter.getFirstExtra();
          if (autoStruct != null) {
            onAutoSelected(autoStruct);
          }
        } else {
          String code = searchEdit.getText().toString();
          // Clearing before submitting makes the text watcher queue an empty query, so suggestions
          // for the old text are dropped.
          boolean isValidCode = StringUtil.parseLongSafe(code) != -1L;
          if (searchEdit != null) {
            searchEdit.setText("");
          }
          if (code.length() != 6) {
            try {
              code = String.valueOf(StringUtil.parseIntWithDefault(code, 0));
            } catch (NumberFormatException e) {
              e.printStackTrace();
            }
          }
          if (isValidCode && !TextUtils.isEmpty(code)) {
            submitSearch(getSearchPrefix() + "Search_Option_code", code);
            searchEdit.setText("");
          } else {
            AppJumpUtil.showToast(AppJumpUtil.getResString(StringRes2.com_talrotia_invalidCodeInformation));
          }
        }
      }
    });
    new Thread() {
      // Drops responses whose query no longer matches the box, so a slow reply cannot replace
      // results for newer text. A message with no obj makes the handler add its footer marker.
      private void deliver(Vector symbols, String query) {
        if (query != null && query.equals(searchEdit.getText().toString())) {
          searchResults.clear();
          if (symbols != null) {
            searchResults.addAll(symbols);
          }
          stockAutoAdapter.setHighlightStr(query);
          handler.sendEmptyMessage(0);
        }
      }

      @Override
      public void run() {
        // Loops until interrupted. take() blocks, so the thread sleeps while the text is
        // unchanged.
        while (!isInterrupted()) {
          try {
            String query = searchQueue.take();
            // Broker mode filters local lists. An empty query sends message 6 with FALSE and an
            // empty list, so no header is shown. The class-level lock matches the sorting thread,
            // so a search never runs while the shared lists are being sorted. Keyboard mode
            // searches names, and the number pad searches codes.
            if (velbenixMode) {
              autoResults = new ArrayList<>();
              if (query.equals("")) {
                Message msg = new Message();
                msg.what = 6;
                msg.obj = Boolean.FALSE;
                handler.sendMessage(msg);
                continue;
              }
              synchronized (SearchKeypadDialog.class) {
                if (keypadMode == 1) {
                  autoResults = holdingsSearch ? searchParticipantNames(query) : searchBrokerNames(query);
                } else {
                  autoResults = holdingsSearch ? searchParticipantCodes(query) : searchBrokerCodes(query);
                }
              }
              handler.sendEmptyMessage(6);
              continue;
            }
            searchResults.clear();
            // An empty query clears the quote results with no footer, without a network request.
            if (query.equals("")) {
              stockAutoAdapter.setHighlightStr(query);
              Message msg = new Message();
              msg.what = 0;
              msg.obj = Boolean.FALSE;
              handler.sendMessage(msg);
              continue;
            }
            // hkOnly limits the request to "HK".
            String markets = hkOnly ? "HK" : "HK,AS,US";
            AutoSearchRequest.requestSearch(query, markets, (symbols, text) -> deliver(symbols, text),
                    new Response.ErrorListener() {
                      @Override
                      public void onErrorResponse(VolleyError volleyError) {
                        // On a network error, a single Integer 4 marker replaces the results,
                        // which the adapter shows in place of rows.
                        Vector results = new Vector<>();
                        results.add(Integer.valueOf(4));
                        stockAutoAdapter.setResults(results, new Vector<>());
                      }
                    });
            continue;
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
          break;
        }
      }
    }.start();
    // Sorts the shared static broker or participant lists in place, by stroke order. sortedLists
    // is set only after all three lists exist, so a partial cache is left alone.
    if (velbenixMode && !sortedLists) {
      new Thread() {
        @Override
        public void run() {
          StrokeComparator comparator = new StrokeComparator();
          synchronized (SearchKeypadDialog.class) {
            if (holdingsSearch) {
              if (MarketDataCache.participantsTc != null && MarketDataCache.participantsSc != null && MarketDataCache.participantsEn != null) {
                Collections.sort(MarketDataCache.participantsTc, comparator);
                Collections.sort(MarketDataCache.participantsSc, comparator);
                Collections.sort(MarketDataCache.participantsEn, comparator);
                sortedLists = true;
              }
            } else if (MarketDataCache.brokersTc != null && MarketDataCache.brokersSc != null && MarketDataCache.brokersEn != null) {
              Collections.sort(MarketDataCache.brokersTc, comparator);
              Collections.sort(MarketDataCache.brokersSc, comparator);
              Collections.sort(MarketDataCache.brokersEn, comparator);
              sortedLists = true;
            }
          }
        }
      }.start();
    }
    // Finishing steps: load the cards, choose the start mode, hide the keyboard, then set the
    // panel visibility for that mode.
    releaseCards();
    restoreTabState();
    AppJumpUtil.hideSoftKeyboardInput(searchEdit);
    updateKeypadState();
  }

  /**
   * Page 0 is always the quote page. Page 1, the news page, exists only when showNewsTab is true,
   * and the strip and its line are hidden otherwise. Each page view is added to pageViews in page
   * order, which initAdLayout and refreshSearch rely on when they read index 0.
   */
  private void initSearchPager(View root, boolean showNewsTab) {
    viewPager = (NoSwipeViewPager) root.findViewById(ViewIds.viewpage);
    tabStrip = (TabPagerStrip) root.findViewById(ViewIds.id_tab);
    tabStrip.setShortIndicatorLine(true);
    tabStrip.setmHeight(35);
    tabLineView = root.findViewById(ViewIds.tab_line_view);
    String[] titles;
    if (showNewsTab) {
      titles = new String[]{AppJumpUtil.getResString(StringRes2.com_talrotia_global_search_quote_tab_title),
              AppJumpUtil.getResString(StringRes2.com_talrotia_global_search_news_tab_title)};
      tabStrip.setVisibility(View.VISIBLE);
      tabLineView.setVisibility(View.VISIBLE);
    } else {
      titles = new String[]{AppJumpUtil.getResString(StringRes2.com_talrotia_global_search_quote_tab_title)};
      tabStrip.setVisibility(View.GONE);
      tabLineView.setVisibility(View.GONE);
    }
    for (int i = 0; i < titles.length; i++) {
      View subView;
      if (i == 0) {
        subView = View.inflate(AppJumpUtil.currentActivity, LayoutRes.com_talrotia_global_search_quote_search_ly, null);
        initTabViews(subView);
      } else {
        subView = View.inflate(AppJumpUtil.currentActivity, LayoutRes.com_talrotia_global_search_news_tab_main, null);
        newsPanel = new SearchNewsController(AppJumpUtil.currentActivity);
        newsPanel.initView(subView);
        newsPanel.setNewsAdapter(new SearchNewsController.SearchPanelListener() {
          // While news loads, the keypad and keyboard are hidden, and both return when loading
          // ends.
          @Override
          public void onLoadingChanged(boolean isLoading) {
            if (isLoading) {
              keypadLayout.setVisibility(View.GONE);
              hideKeyboard();
            } else {
              keypadLayout.setVisibility(View.VISIBLE);
              inputMethodManager.showSoftInput(searchEdit, InputMethodManager.SHOW_FORCED);
            }
          }

          @Override
          public KeypadInterface getKeypadInterface() {
            return keypadInterface;
          }

          @Override
          public void setSearchKeyword(String keyword) {
            if (!StringUtil.isBlank(keyword) && searchEdit != null) {
              searchEdit.setText(keyword);
              searchEdit.setSelection(searchEdit.getText().length());
            }
          }
        });
      }
      pageViews.add(subView);
    }
    viewPager.setAdapter(new ViewListPagerAdapter(pageViews));
    tabStrip.setTitles(viewPager, titles);
    tabStrip.setCurrentItem(searchTab);
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      boolean pageChanging = false;

      @Override
      public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE && pageChanging) {
          pageChanging = false;
          if (searchEdit != null && TextUtils.isEmpty(searchEdit.getText())) {
            scheduleTab(searchTab, 350L);
          }
        }
      }

      @Override
      public void onPageSelected(int position) {
        // Skips the callback for the page that is already current.
        if (position == searchTab) {
          return;
        }
        reportSearchSource(position);
        pageChanging = true;
        // searchTab is updated before the hint, ads and text watcher run, because each of them
        // reads it. Replaying the text watcher gives the new page the current text. onTextChanged
        // queues a quote search only for page 0.
        if (keypadInterface != null) {
          keypadInterface.onHide();
        }
        searchTab = position;
        String text = AppJumpUtil.getResString(searchTab == 0
                ? StringRes2.com_talrotia_keyboard_edit_placeholder : StringRes2.com_talrotia_keyboard_edit_placeholder_news);
        SearchKeypadDialog.this.setHintText(text);
        tabStrip.setCurrentItem(position);
        loadAds();
        if (textWatcher != null) {
          textWatcher.onTextChanged(searchEdit.getText(), 0, 0, searchEdit.getText().length());
          textWatcher.afterTextChanged(searchEdit.getText());
        }
        if (searchTab == 1 && newsPanel != null && searchEdit != null) {
          newsPanel.replaceKeyword(searchEdit.getText().toString());
        }
      }

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }
    });
  }

  /**
   * Index tab outside chart mode. Its two buttons select "HSIS.HSI" or "HSIS.CEI" directly through
   * onResultSelected, without validateCode.
   */
  private void initIndexButtons(View view) {
    if (indexTabEnabled) {
      indexTab = (TransTextView) view.findViewById(ViewIds.keyboard_index);
      indexTab.setVisibility(View.VISIBLE);
      indexTab.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          switchMode(2);
        }
      });
      indexButtonsLayout = (LinearLayout) view.findViewById(ViewIds.ll_keyboard_index);
      indexButtonsLayout.getLayoutParams().height = (int) ((landscape ? 0.7f : 1.0f) * getKeypadHeight());
      hsiIndexView = (TransTextView) view.findViewById(ViewIds.hsi_index);
      hsceiIndexView = (TransTextView) view.findViewById(ViewIds.hscei_index);
      hsiIndexView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onResultSelected("HSIS.HSI");
        }
      });
      hsceiIndexView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onResultSelected("HSIS.CEI");
        }
      });
    }
  }

  /**
   * Compares the remote flag with "true", ignoring case. A null flag compares false, so ads stay
   * off.
   */
  private boolean isAdSettingTrue() {
    return "true".equalsIgnoreCase(RemoteConfig.getGlobalSearchBannerAdsControlFlag());
  }

  /**
   * An optional first argument becomes startTab and resets the keypad mode. Without one, only the
   * panel visibility is refreshed. When not in broker mode and the keypad is shown, the cards and
   * news data reload. In broker mode a new BrokerAdapter rebuilds the list from the current
   * language's data.
   */
  public void refreshSearch(int... params) {
    loadAds();
    if (params != null && params.length > 0) {
      startTab = params[0];
      restoreTabState();
    } else {
      updateKeypadState();
    }
    if (!velbenixMode && isKeypadShown()) {
      if (popularCard != null) {
        popularCard.requestData();
      }
      releaseCards();
      if (tabsVisible) {
        if (newsPanel != null) {
          newsPanel.refreshSearchData();
        }
      }
    }
    if (!velbenixMode) {
      if (pageViews != null && pageViews.size() > 0) {
        initStockAi((View) pageViews.get(0));
      }
    }
    if (keypadLockable) {
      refreshKeypadLock();
    }
    if (stockAutoAdapter != null) {
      stockAutoAdapter.setResults(new Vector(), null);
    }
    if (velbenixMode && brokerListView != null) {
      brokerListAdapter = new BrokerAdapter();
      brokerListView.setAdapter(brokerListAdapter);
    }
    if (newsPanel != null) {
      newsPanel.refreshRecentSearch();
    }
  }

  /**
   * Read by updateChartTab and refreshKeypadTab the next time the dialog is shown or the tab
   * changes.
   */
  public void setSelectedCode(String code) {
    this.selectedCode = code;
  }

  /**
   * When set, it overrides the type derived from the code in updateChartTab.
   */
  public void setChartType(ChartCommand.ReqTypeOfChart chartType) {
    this.chartTypeRef = chartType;
  }

  /**
   * Also becomes the page that dismiss returns to.
   */
  public void selectTab(int tabIndex) {
    defaultTab = tabIndex;
    if (tabStrip != null) {
      tabStrip.setCurrentItem(tabIndex);
    }
  }

  public EditText getEditText() {
    return searchEdit;
  }

  public boolean isKeypadLockedNow() {
    return keypadLocked;
  }

  public void setHintText(String text) {
    searchEdit.setHint(text);
  }

  public boolean isKeypadLockable() {
    return keypadLockable;
  }

  /**
   * Shows the dialog full-screen through show(); the anchor, gravity and offsets do not affect
   * placement.
   */
  public void showFromAnchor(View anchor, int gravity, int x, int y) {
    show();
  }

  @Override
  public void onSoftKeypadChanged(boolean visible) {
    // Restyles only when the keyboard's new state fits the mode: shown with mode 1, or hidden with
    // any other mode. Example: switching from 1 to 0 hides the keyboard, and the hidden event with
    // mode 0 applies the number pad styling. Clearing the flag stops later keyboard events from
    // restyling again.
    if (visible && keypadMode == 1 || !visible && keypadMode != 1) {
      refreshKeypadTab();
      tabRefreshPending = false;
    }
  }

  public void setBrokerItems(List items) {
    // Accepted only in holdings search with a non-empty list. The items are copied into
    // brokerItems, which both broker adapters then read.
    if (items != null && items.size() > 0 && holdingsSearch) {
      if (brokerItems != null) {
        brokerItems.clear();
        brokerItems.addAll(items);
      }
      if (brokerListAdapter != null) {
        brokerListAdapter.addHolderCodes(brokerItems);
      }
      if (keywordAdapter != null) {
        keywordAdapter.setHoldings(brokerItems, holdingsSearch);
      }
    }
  }

  @Override
  public void dismiss() {
    super.dismiss();
    voiceAvailable = false;
    voiceSearching = false;
    dismissed = true;
    if (keypadInterface != null) {
      keypadInterface.onHide();
    }
    if (searchEdit != null) {
      searchEdit.setText("");
    }
    if (clearButton != null) {
      clearButton.setVisibility(View.GONE);
    }
    if (startTab != 2 && keypadMode != 0) {
      switchMode(0);
    }
    if (WatchlistStore.needRefresh) {
      BaseFragment fragment = AppJumpUtil.currentFragment;
      if (fragment instanceof WatchlistFragment4) {
        WatchlistFragment4.instance.refresh();
      } else if (fragment instanceof WatchlistRevampFM) {
        WatchlistRevampFM.instance.refresh();
      }
    }
    if (newsPanel != null) {
      newsPanel.replaceKeyword("");
    }
    keyboardView.setVisibility(View.VISIBLE);
    shortcutMoreView.setVisibility(View.GONE);
    tabStrip.setCurrentItem(defaultTab);
    if (shortcutBar != null) {
      shortcutBar.reset();
    }
    if (aiCard != null) {
      aiCard.reset();
    }
  }

  /**
   * Loads only while the list is empty. The adapter is updated only when the futures tab is the
   * one on screen.
   */
  public void updateFutureList(String tag) {
    if (!futureList.isEmpty()) {
      return;
    }
    loadFutureList(tag);
    if (keypadMode == 3) {
      indexAdapter.setItems(futureList, ChartCommand.ReqTypeOfChart.Future);
    }
  }

  /**
   * Sets the visibility of the default page, the broker list and the shade's background for the
   * current mode and box content. In plain quote mode the shade takes the general background in
   * portrait and is transparent in landscape. In the non-chart, non-broker case when the keypad is
   * not counted as shown, the shade's background is cleared.
   */
  public void updateKeypadState() {
    if (!chartMode && !velbenixMode && keypadMode <= 2 && isKeypadShown()) {
      // The default page shows only for plain quote search in the first three keypad modes. velbenix
      // mode darkens the shade instead and shows the broker list only while the box is empty.
      setDefaultPageVisible(true);
      shadeLayout.setBackgroundColor(!landscape ? generalBgColor : Color.TRANSPARENT);
    } else if (velbenixMode) {
      setDefaultPageVisible(false);
      if (TextUtils.isEmpty(searchEdit.getText())) {
        brokerListView.setVisibility(View.VISIBLE);
      } else {
        brokerListView.setVisibility(View.GONE);
      }
      AppJumpUtil.setBackgroundSafe(shadeLayout, new ColorDrawable(0xCC000000));
    } else {
      setDefaultPageVisible(false);
      if (brokerListView != null) {
        brokerListView.setVisibility(View.GONE);
      }
      AppJumpUtil.setBackgroundSafe(shadeLayout, null);
    }
  }

  /**
   * Same rule as updateFutureList for the index tab (mode 2).
   */
  public void updateIndexList(String tag) {
    if (!indexList.isEmpty()) {
      return;
    }
    loadIndexList(tag);
    if (keypadMode == 2) {
      indexAdapter.setItems(indexList, ChartCommand.ReqTypeOfChart.Index);
    }
  }

  /**
   * Filled once, from a non-empty list. Each bean's fx code becomes the item code.
   */
  public void updateCommodityList(List beans) {
    if (!commodityList.isEmpty()) {
      return;
    }
    if (beans != null && !beans.isEmpty()) {
      for (Object item : beans) {
        ForexCommodityBean bean = (ForexCommodityBean) item;
        commodityList.add(new SearchItem(bean.getFxcode(), bean.getName()));
      }
      if (keypadMode == 6) {
        indexAdapter.setItems(commodityList, ChartCommand.ReqTypeOfChart.Stock);
      }
    }
  }

  /**
   * Map keys become the item codes. The LinkedHashMap keeps the caller's insertion order in the
   * list.
   */
  public void updateCryptoList(LinkedHashMap map) {
    if (!cryptoList.isEmpty()) {
      return;
    }
    if (map != null && !map.isEmpty()) {
      for (Object item : map.entrySet()) {
        Map.Entry entry = (Map.Entry) item;
        cryptoList.add(new SearchItem((String) entry.getKey(), ((ForexCryptoCurrencyBean) entry.getValue()).getName()));
      }
      if (keypadMode == 5) {
        indexAdapter.setItems(cryptoList, ChartCommand.ReqTypeOfChart.Stock);
      }
    }
  }

  /**
   * Same rule as updateCommodityList, for the forex tab (mode 4).
   */
  public void updateForexList(List beans) {
    if (!forexList.isEmpty()) {
      return;
    }
    if (beans != null && !beans.isEmpty()) {
      for (Object item : beans) {
        ForexCommodityBean bean = (ForexCommodityBean) item;
        forexList.add(new SearchItem(bean.getFxcode(), bean.getName()));
      }
      if (keypadMode == 4) {
        indexAdapter.setItems(forexList, ChartCommand.ReqTypeOfChart.Stock);
      }
    }
  }

  @Override
  public void onClick(View v) {
    // Taps on the search box are handled by its own listener, so they are skipped here.
    if (v.getId() == ViewIds.popup_shade_other) {
      dismiss();
    } else if (v.getId() != ViewIds.popup_edit) {
      if (v.getId() == ViewIds.keyboard_num) {
        switchMode(0);
      } else if (v.getId() == ViewIds.keyboard_kb) {
        switchMode(1);
      } else if (v.getId() == ViewIds.popup_cancel) {
        dismiss();
      } else if (v.getId() == ViewIds.popup_voice) {
        startVoiceRecognition();
      }
    }
  }

  /**
   * Locked: shows the lock icon, stops swiping and hides the tab strip. If ads are eligible, it
   * shows the top line and hides the banner while the box is empty. Unlocked: the tabs return when
   * tabsVisible is set, and the banner returns while the box is empty if the builder enabled ads.
   */
  public void refreshKeypadLock() {
    if (keypadLocked && keypadLockable) {
      lockImage.setImageDrawable(lockDrawable);
      viewPager.setSwipeEnabled(false);
      tabStrip.setVisibility(View.GONE);
      tabLineView.setVisibility(View.GONE);
      if (checkAdEligible() && isAdSettingTrue()) {
        if (adTopLine != null) {
          adTopLine.setVisibility(View.VISIBLE);
        }
        if (searchEdit != null && TextUtils.isEmpty(searchEdit.getText())) {
          if (advertisingParent != null) {
            advertisingParent.setVisibility(View.GONE);
          }
        }
      }
    } else {
      lockImage.setImageDrawable(unlockDrawable);
      viewPager.setSwipeEnabled(true);
      if (tabsVisible) {
        tabStrip.setVisibility(View.VISIBLE);
        tabLineView.setVisibility(View.VISIBLE);
        if (adTopLine != null) {
          adTopLine.setVisibility(View.GONE);
        }
      }
      if (checkAdEligible() && isAdSettingTrue() && adEnabled) {
        if (searchEdit != null && TextUtils.isEmpty(searchEdit.getText())) {
          if (advertisingParent != null) {
            advertisingParent.setVisibility(View.VISIBLE);
          }
        }
      }
    }
  }

  @Override
  public void show() {
    dismissed = false;
    if (searchEdit != null) {
      searchEdit.requestFocus();
    }
    super.show();
    if (chartMode) {
      updateChartTab();
    } else if (keypadMode == 1) {
      tabRefreshPending = true;
      refreshKeypadTab();
    }
    // With the default page showing, the tab switch is delayed 600 ms so the page settles first.
    // Otherwise the tab is applied at once.
    if (defaultPageEnabled && isKeypadShown()) {
      scheduleTab(searchTab, 600L);
    } else {
      showTab(searchTab);
    }
    reportSearchSource(searchTab);
  }

  /**
   * Every field used by buildKeyboard is set before it runs: the handler, the text watcher, the
   * lists and the builder values. The no-argument Handler uses the calling thread's Looper, so the
   * dialog must be built on the main thread. hkOnly is also forced on by LoginState.
   */
  private SearchKeypadDialog(Builder builder) {
    super(AppJumpUtil.currentActivity);
    indexTabEnabled = false;
    chartMode = false;
    tabsVisible = true;
    adEnabled = true;
    shortcutResultsEnabled = true;
    defaultPageEnabled = true;
    shortcutEnabled = true;
    hotNewsEnabled = true;
    defaultTab = 0;
    adAllowed = false;
    searchQueue = new ArrayBlockingQueue<>(1);
    searchResults = new Vector<>();
    autoResults = new ArrayList<>();
    msgQuoteResult = 0;
    msgQuoteDone = 1;
    msgNewsResult = 2;
    msgNewsDone = 3;
    msgUpdateLists = 4;
    msgNewsSelect = 5;
    msgFilterDone = 6;
    msgClear = 7;
    msgBrokerRefresh = 8;
    msgEmpty = 9;
    msgMax = 10;
    keypadInterface = new KeypadInterface() {
      @Override
      public void onTouchDown() {
        keypadTouched = true;
        if (searchTab == 1) {
          onHide();
        } else if (searchEdit != null && TextUtils.isEmpty(searchEdit.getText())) {
          if (isKeypadShown() && (velbenixMode || defaultPageEnabled)) {
            onHide();
          } else {
            SearchKeypadDialog.this.dismiss();
          }
        } else if (isKeypadShown()) {
          onHide();
        }
      }

      @Override
      public void onHide() {
        // Hides both the custom keypad and the system keyboard. The dialog stays open.
        if (keypadLayout.getVisibility() == View.VISIBLE) {
          keypadLayout.setVisibility(View.GONE);
        }
        hideKeyboard();
      }
    };
    lastSelected = -1;
    hkOnly = true;
    usRestricted = false;
    sortedLists = false;
    lastSearchState = 0;
    keypadMode = 0;
    textWasEmpty = true;
    pageViews = new ArrayList<>();
    searchTab = 0;
    keypadTouched = false;
    aiCard = null;
    historyCard = null;
    popularCard = null;
    shortcutBar = null;
    scrollingToTop = false;
    handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        int what = msg.what;
        // Message 0 builds the quote list. A null obj means a footer is wanted: an empty search
        // gives the single marker 3, and otherwise the results are followed by marker 1. FALSE
        // passes the results with no marker, used for the empty query.
        if (what == 0) {
          Object obj = msg.obj;
          boolean withFooter = obj != null ? ((Boolean) obj).booleanValue() : true;
          Vector quoteResults = new Vector<>();
          if (withFooter) {
            if (searchResults.isEmpty()) {
              quoteResults.add(Integer.valueOf(3));
            } else {
              quoteResults.addAll(searchResults);
              quoteResults.add(Integer.valueOf(1));
            }
          } else {
            quoteResults.addAll(searchResults);
          }
          stockAutoAdapter.setResults(quoteResults, searchResults);
        } else if (what == 1) {
          if (!textWasEmpty) {
            if (velbenixMode) {
              autoResults.size();
            } else {
              searchResults.size();
            }
            AppJumpUtil.getResString(StringRes2.com_talrotia_first);
            AppJumpUtil.getResString(StringRes2.com_talrotia_keyboard_result_top10);
          }
        } else if (what == 6) {
          // Message 6 needs the broker adapter. Names are shown with codes only on the number pad.
          // With a header, an empty list gives marker 2, and otherwise marker 1 precedes the rows.
          // Holdings are applied again after the data changes.
          if (keywordAdapter == null) {
            return;
          }
          keywordAdapter.setShowBrokerName(keypadMode == 0);
          Object obj = msg.obj;
          boolean withHeader = obj != null ? ((Boolean) obj).booleanValue() : true;
          List results = new ArrayList<>();
          List brokerResults = autoResults;
          if (withHeader) {
            if (brokerResults.isEmpty()) {
              results.add(Integer.valueOf(2));
            } else {
              results.add(Integer.valueOf(1));
              results.addAll(brokerResults);
            }
          } else {
            results.addAll(brokerResults);
          }
          keywordAdapter.updateData(results, brokerResults);
          keywordAdapter.setHoldings(brokerItems, holdingsSearch);
        }
        super.handleMessage(msg);
      }
    };
    textWatcher = new TextWatcher() {
      @Override
      public void afterTextChanged(Editable editable) {
        // On the quote page the panels switch only between empty and non-empty text. Example:
        // typing "7" switches to the result list, and "70" returns early because the box was
        // already non-empty. Pasting "700" into an empty box still switches.
        if (searchTab == 0) {
          if (searchEdit.getText().toString().equals("")) {
            if (adAllowed && isAdSettingTrue() && advertisingParent != null) {
              advertisingParent.setVisibility(adEnabled && isKeypadShown() ? View.VISIBLE : View.GONE);
            }
            listLayout.setVisibility(View.GONE);
            clearButton.setVisibility(View.GONE);
            quotePanel.setBackgroundColor(Color.TRANSPARENT);
            if (popularCard != null) {
              popularCard.setAttached(true);
            }
            textWasEmpty = true;
          } else {
            if (searchEdit.getText().toString().length() > 1 && !textWasEmpty) {
              return;
            }
            if (scrollView != null) {
              scrollingToTop = true;
              scrollView.scrollTo(0, 0);
            }
            if (adAllowed && isAdSettingTrue() && advertisingParent != null) {
              advertisingParent.setVisibility(!landscape ? View.VISIBLE : View.GONE);
            }
            listLayout.setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.VISIBLE);
            quotePanel.setBackgroundColor(generalBgColor);
            if (!velbenixMode && popularCard != null) {
              popularCard.setAttached(false);
            }
            textWasEmpty = false;
          }
          SearchKeypadDialog.this.updateKeypadState();
        } else if (searchTab == 1 && newsPanel != null) {
          if (searchEdit.getText().toString().equals("")) {
            clearButton.setVisibility(View.GONE);
            if (newsPanel != null) {
              newsPanel.replaceKeyword("");
            }
          } else {
            // On the news page, non-empty text only shows loading. The news search runs on the IME
            // search key or a page change.
            newsPanel.showLoading();
            clearButton.setVisibility(View.VISIBLE);
          }
        }
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs before afterTextChanged. Only the quote page feeds the worker thread.
        if (searchTab == 0) {
          searchQueue.clear();
          searchQueue.add(s.toString());
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }
    };
    dismissed = false;
    brokerItems = new ArrayList<>();
    indexList = new ArrayList<>();
    futureList = new ArrayList<>();
    forexList = new ArrayList<>();
    commodityList = new ArrayList<>();
    cryptoList = new ArrayList<>();
    chartTypeTag = "Chart";
    landscape = false;
    this.callback = builder.callback;
    this.usRestricted = builder.usRestricted;
    this.keypadLockable = builder.keypadLockable;
    this.velbenixMode = builder.velbenixMode;
    this.holdingsSearch = builder.holdingsSearch;
    this.hkOnly = builder.hkOnly || LoginState.isHkOnly();
    this.startTab = builder.startTab;
    this.indexTabEnabled = builder.indexTabEnabled;
    this.chartMode = builder.chartMode;
    this.tabsVisible = builder.tabsVisible;
    this.adEnabled = builder.adEnabled;
    this.shortcutResultsEnabled = builder.shortcutResultsEnabled;
    this.defaultPageEnabled = builder.defaultPageEnabled;
    this.hotNewsEnabled = builder.hotNewsEnabled;
    this.shortcutEnabled = builder.shortcutEnabled;
    this.chartListener = builder.chartListener;
    searchTab = defaultTab = builder.initialTab;
    buildKeyboard();
  }

  /**
   * The full broker or participant list shown in broker mode while the box is empty. It is built
   * from the current language's list, with names that have several codes split into one row per
   * code, in the same way as searchBrokerNames. Each row is {code, name, code}. A tap passes the
   * third element to onResultSelected.
   */
  private class BrokerAdapter extends BaseAdapter {
    Map nameCodeMap = new HashMap<>();
    List sortList = new ArrayList<>();
    List data = new ArrayList<>();
    List holderCodes = new ArrayList<>();
    final View.OnClickListener onClickListener;

    BrokerAdapter() {
      List source = holdingsSearch
              ? SettingHelper.checkLan(SettingHelper.TC) ? MarketDataCache.participantsTc : SettingHelper.checkLan(SettingHelper.SC) ? MarketDataCache.participantsSc : MarketDataCache.participantsEn
              : SettingHelper.checkLan(SettingHelper.TC) ? MarketDataCache.brokersTc : SettingHelper.checkLan(SettingHelper.SC) ? MarketDataCache.brokersSc : MarketDataCache.brokersEn;
      for (Object item : source) {
        String[] array = (String[]) item;
        String code = array[0];
        String name = array[1];
        if (!TextUtils.isEmpty(name)) {
          if (nameCodeMap.containsKey(name)) {
            String codes = (String) nameCodeMap.get(name) + "|" + code;
            nameCodeMap.put(name, codes);
            continue;
          }
          nameCodeMap.put(name, code);
          sortList.add(name);
        }
      }
      CollatingSorter sorter = new CollatingSorter(SettingHelper.globalLan);
      List names = sortList;
      if (names != null) {
        for (String name : sorter.sortStrings(AppJumpUtil.toStringArray(names))) {
          String codes = (String) nameCodeMap.get(name);
          if (!TextUtils.isEmpty(codes) && codes.contains("|")) {
            String[] split = codes.split("\\|");
            if (split != null) {
              for (String code : split) {
                data.add(new String[]{code, name, code});
              }
            }
          } else {
            String code = (String) nameCodeMap.get(name);
            data.add(new String[]{code, name, code});
          }
        }
      }
      onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          BrokerRowHolder holder = (BrokerRowHolder) v.getTag();
          if (holder == null) {
            return;
          }
          try {
            String[] item = (String[]) BrokerAdapter.this.getItem(holder.position);
            if (item != null && item.length >= 3) {
              onResultSelected(item[2]);
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      };
    }

    /**
     * holderCodes is never null in practice, so the list is replaced and the rows redraw with the
     * badges.
     */
    public void addHolderCodes(List codes) {
      if (holderCodes != null) {
        holderCodes.clear();
        holderCodes.addAll(codes);
      }
      notifyDataSetChanged();
    }

    @Override
    public int getCount() {
      return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
      if (data != null && data.size() > position) {
        return data.get(position);
      }
      return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // Rows are reused. The holder's position is updated on each bind, and the shared click
      // listener reads the row from it.
      if (convertView == null) {
        BrokerRowHolder holder = new BrokerRowHolder();
        View row = LayoutInflater.from(AppJumpUtil.currentActivity)
                .inflate(LayoutRes.com_talrotia_broker_kb_select_list_item, parent, false);
        holder.nameView = (TransTextView) row.findViewById(ViewIds.tv);
        holder.holderView = (TransTextView) row.findViewById(ViewIds.tv_holder);
        AppJumpUtil.setScaledTextSize(holder.nameView, 14.0f);
        AppJumpUtil.setScaledTextSize(holder.holderView, 14.0f);
        row.setOnClickListener(onClickListener);
        row.setTag(holder);
        convertView = row;
      }
      BrokerRowHolder holder = (BrokerRowHolder) convertView.getTag();
      holder.position = position;
      try {
        String brokerName = "";
        String code;
        String[] item;
        if (data != null && data.size() > position && position >= 0 && (item = (String[]) data.get(position)) != null && item.length > 2) {
          String name = item[1];
          if (name == null) {
            name = "";
          }
          String itemCode = item[2];
          if (itemCode != null) {
            brokerName = itemCode;
          }
          code = brokerName;
          brokerName = name;
        } else {
          code = "";
        }
        holder.code = brokerName;
        holder.nameView.setText(brokerName);
        holder.holderView.setVisibility(View.GONE);
        // The badge appears only in holdings search once holder codes exist. It compares the row's
        // code with the holder codes and picks the text and colors for holding or not holding.
        if (holderCodes != null && holderCodes.size() > 0 && holdingsSearch) {
          holder.holderView.setVisibility(View.VISIBLE);
          if (holderCodes.contains(code)) {
            holder.holderView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_keyboard_pop_velbenix_with_holdings));
            holder.holderView.setTextColor(holdingsTextColor);
            holder.holderView.setBackgroundResource(holdingsBgRes);
          } else {
            holder.holderView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_keyboard_pop_velbenix_with_out_holdings));
            holder.holderView.setTextColor(noHoldingsTextColor);
            holder.holderView.setBackgroundResource(noHoldingsBgRes);
          }
        }
      } catch (Exception e) {
      }
      return convertView;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    class BrokerRowHolder {
      TransTextView nameView;
      TransTextView holderView;
      String code;
      int position;
    }
  }

  /**
   * Defaults: quote search with tabs, ads, default page, shortcuts and hot news enabled; no lock;
   * chart mode off; both start tab and initial tab 0. initialTab selects the pager page; startTab
   * affects only the keypad mode.
   */
  public static class Builder {
    private SearchCallback callback;
    private ChartUpdateListener chartListener;
    private boolean keypadLockable = false;
    private boolean usRestricted = false;
    private boolean hkOnly = false;
    private boolean velbenixMode = false;
    private boolean holdingsSearch = false;
    private boolean indexTabEnabled = false;
    private boolean chartMode = false;
    private boolean tabsVisible = true;
    private boolean adEnabled = true;
    private boolean shortcutResultsEnabled = true;
    private boolean defaultPageEnabled = true;
    private boolean shortcutEnabled = true;
    private boolean hotNewsEnabled = true;
    private int startTab = 0;
    private int initialTab = 0;

    public Builder setAdEnabled(boolean adEnabled) {
      this.adEnabled = adEnabled;
      return this;
    }

    public Builder setChartListener(ChartUpdateListener chartListener) {
      this.chartListener = chartListener;
      return this;
    }

    public Builder setInitialTab(int tabIndex) {
      this.initialTab = tabIndex;
      return this;
    }

    public Builder setDefaultPageEnabled(boolean defaultPageEnabled) {
      this.defaultPageEnabled = defaultPageEnabled;
      return this;
    }

    public Builder setShortcutResultsEnabled(boolean shortcutResultsEnabled) {
      this.shortcutResultsEnabled = shortcutResultsEnabled;
      return this;
    }

    public Builder setHotNewsEnabled(boolean hotNewsEnabled) {
      this.hotNewsEnabled = hotNewsEnabled;
      return this;
    }

    public Builder setTabsVisible(boolean tabsVisible) {
      this.tabsVisible = tabsVisible;
      return this;
    }

    public Builder setShortcutEnabled(boolean shortcutEnabled) {
      this.shortcutEnabled = shortcutEnabled;
      return this;
    }

    public Builder setStartTab(int startTab) {
      this.startTab = startTab;
      return this;
    }

    /**
     * Builds every view at once, so the current activity must be set and this must run on the main
     * thread.
     */
    public SearchKeypadDialog build() {
      return new SearchKeypadDialog(this);
    }

    public Builder setCallback(SearchCallback callback) {
      this.callback = callback;
      return this;
    }

    public Builder setVelbenixMode(boolean velbenixMode) {
      this.velbenixMode = velbenixMode;
      return this;
    }

    public Builder setHoldingsSearch(boolean holdingsSearch) {
      this.holdingsSearch = holdingsSearch;
      return this;
    }

    public Builder setChartMode(boolean chartMode) {
      this.chartMode = chartMode;
      return this;
    }

    public Builder setUsRestricted(boolean usRestricted) {
      this.usRestricted = usRestricted;
      return this;
    }

    public Builder setHkOnly(boolean hkOnly) {
      this.hkOnly = hkOnly;
      return this;
    }

    public Builder setKeypadLockable(boolean lockable) {
      this.keypadLockable = lockable;
      return this;
    }

    public Builder setIndexTabEnabled(boolean indexTabEnabled) {
      this.indexTabEnabled = indexTabEnabled;
      return this;
    }
  }

  /**
   * onCodeSelected receives the validated code, which may carry a "SH." or "SZ." prefix, or a raw
   * code from the index buttons and the broker list. onDismiss is called from finishSearch and
   * when validation fails, and only while the keypad counts as shown.
   */
  public interface SearchCallback {
    void onCodeSelected(String code);

    void onDismiss();
  }

  /**
   * One list view is shared by all chart tabs. setItems swaps in one of the dialog's own lists
   * together with the chart type reported on click, so list entries added later appear after the
   * next notify.
   */
  class IndexAdapter extends BaseAdapter {
    private ChartCommand.ReqTypeOfChart chartType;
    String selectedCode;
    List items;

    public IndexAdapter(List items) {
      new ArrayList<>();
      selectedCode = null;
      this.items = items;
    }

    public void setSelectedCode(String code) {
      selectedCode = code;
    }

    public void setItems(List items, ChartCommand.ReqTypeOfChart chartType) {
      this.items = items;
      this.chartType = chartType;
      notifyDataSetChanged();
    }

    @Override
    public int getCount() {
      return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
      // Returns the code, not the SearchItem. This is what the list click hands to setSelectedCode
      // and the chart listener.
      return items.get(position) == null ? null : ((SearchItem) items.get(position)).getCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      IndexViewHolder vh;
      if (convertView == null) {
        convertView = LayoutInflater.from(AppJumpUtil.currentActivity)
                .inflate(LayoutRes.com_talrotia_chart_keyouard_index_future_item, parent, false);
        vh = new IndexViewHolder();
        vh.text = (TransTextView) convertView.findViewById(ViewIds.text_view);
        AppJumpUtil.setViewSize(vh.tick = (ImageView) convertView.findViewById(ViewIds.tick), 15, 15);
        convertView.setTag(vh);
      } else {
        vh = (IndexViewHolder) convertView.getTag();
      }
      // Items without a code keep whatever the reused row last showed.
      if (items != null && items.size() > position) {
        SearchItem item = (SearchItem) items.get(position);
        if (item != null && !TextUtils.isEmpty(item.getCode())) {
          vh.text.setText(item.getName());
          if (item.getCode().equals(selectedCode)) {
            vh.tick.setVisibility(View.VISIBLE);
          } else {
            vh.tick.setVisibility(View.GONE);
          }
        }
      }
      return convertView;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    class IndexViewHolder {
      TransTextView text;
      ImageView tick;
    }
  }

  class TabClickListener implements View.OnClickListener {
    private int tabIndex;

    public TabClickListener(int tabIndex) {
      this.tabIndex = tabIndex;
    }

    /**
     * Centers the tapped tab, then switches to the mode equal to its index.
     */
    @Override
    public void onClick(View v) {
      scrollToView(v);
      switchMode(tabIndex);
    }
  }

  class SearchItem {
    String code;
    String name;

    public SearchItem(String code, String name) {
      this.code = code;
      this.name = name;
    }

    public String getCode() {
      return code;
    }

    public String getName() {
      return name;
    }
  }

  private abstract class BaseSearchAdapter extends BaseAdapter {
  }

  // Orders names character by character, by stroke count where both characters have one
  private class StrokeComparator implements Comparator {
    /**
     * Walks both names by char index. At the first difference, if either character has no stroke
     * count (a negative result), the code points are compared. Otherwise the stroke counts are
     * compared, so two different characters with equal counts compare as equal. When one name is a
     * prefix of the other, the shorter comes first: "AB" against "ABC" gives 2 - 3 = -1.
     */
    public int compareNames(String[] first, String[] second) {
      String firstName = first[1].toString();
      String secondName = second[1].toString();
      int i = 0;
      int left;
      int right;
      while (true) {
        if (i >= firstName.length() || i >= secondName.length()) {
          left = firstName.length();
          right = secondName.length();
          break;
        }
        int firstCodePoint = firstName.codePointAt(i);
        int secondCodePoint = secondName.codePointAt(i);
        if (firstCodePoint != secondCodePoint) {
          if (ChineseStrokeCounter.getStrokeCount(firstCodePoint) < 0 || ChineseStrokeCounter.getStrokeCount(secondCodePoint) < 0) {
            return firstCodePoint - secondCodePoint;
          }
          if (firstCodePoint != secondCodePoint) {
            left = ChineseStrokeCounter.getStrokeCount(firstCodePoint);
            right = ChineseStrokeCounter.getStrokeCount(secondCodePoint);
            break;
          }
        }
        i++;
      }
      return left - right;
    }

    @Override
    public int compare(Object first, Object second) {
      // Items must be String[] rows whose second element is the name.
      return compareNames((String[]) first, (String[]) second);
    }
  }
}
