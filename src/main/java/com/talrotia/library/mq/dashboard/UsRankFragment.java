/*
 * Shows US stock rankings for one market, chosen by the type argument, as four tabbed pages in a
 * ViewPager. Each page is a RecyclerView with its own loading overlay. onCreate maps the type to a
 * market code, title and log event, and onCreateView builds the pages and the pager. sendRequest
 * picks the sort field, order and filter from pageIndex and asks for sorted codes.
 * SortCodesListener fills the shared codes list, hands it to the current page's adapter and
 * requests quotes and trade status. pageIndex links tab selection, requests, callbacks and overlay
 * handling.
 */
package com.talrotia.library.mq.dashboard;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.mq.basefragments.SortableListFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.pager.ViewListPagerAdapter;
import app.res.ArrayIds;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;
import app.syrimex.SyriMexHelper;

public class UsRankFragment extends SortableListFragment {
  /**
   * 0 means all US markets and 1 to 4 single exchanges. It selects request type "6" or "22" and
   * whether the filter is sent, and the rank button copies it into AppJumpUtil.ipoType.
   */
  public int rankType = 0;

  private static String ARG_TYPE = "TYPE";
  private String title;
  private String rankCode;
  public String sortField;
  private String listUrl;
  public int pageIndex;
  public String sortOrder;
  private String requestUrl;
  /**
   * Only a default: sendRequest replaces it for each page, and it is not sent when rankType is 0.
   */
  private String filterExpression = "(451=NYSE|451=NASDAQ|451=ARCA|451=NYSE-M|451=BZX|451=IEX)";
  private String marketCode = "";
  private String clickEvent;
  /**
   * Sort order codes sent with the request: "A" for ascending, "D" for descending.
   */
  private final String ascOrder2 = "A";
  private final String descOrder2 = "D";

  private List pageViews;
  private ViewPager viewPager;
  private TabPagerStrip tabStrip;
  private LayoutInflater inflater;
  private TransTextView titleView;
  private ImageView rankButton;
  private TransTextView remarkView2, remarkView;
  private View rootView;

  /**
   * One holder per tab; the size 4 matches the page loop in initViews and the four cases in
   * sendRequest.
   */
  private RankPageHolder[] holders = new RankPageHolder[4];
  /**
   * Tags each delayed fallback hide so that only the most recently posted one acts.
   */
  private int loadingSeq = 0;

  /**
   * Defaults are descending on field "37" at page 0; sendRequest overwrites field and order for
   * each page.
   */
  public UsRankFragment() {
    sortOrder = descOrder2;
    sortField = "37";
    requestUrl = "";
    listUrl = "";
    pageIndex = 0;
  }

  /**
   * The type goes into the fragment arguments, so onCreate can read it again when the fragment is
   * recreated.
   */
  public static UsRankFragment newInstance(int type) {
    UsRankFragment myFragment = new UsRankFragment();

    Bundle args = new Bundle();
    args.putInt(ARG_TYPE, type);
    myFragment.setArguments(args);

    return myFragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    if (args != null) {
      rankType = args.getInt(ARG_TYPE);
      // A type outside 0 to 4 leaves clickEvent and title null and marketCode empty.
      switch (rankType) {
        case 0:
          clickEvent = "ClickAllRanking";
          marketCode = "16";
          title = AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_us_ALL);
          break;
        case 1:
          clickEvent = "ClickNASDAQRanking";
          marketCode = "US.NASDAQ";
          title = AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_us_NASDAQ);
          break;
        case 2:
          clickEvent = "ClickNYSCRanking";
          marketCode = "US.NYSE";
          title = AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_us_NYSE);
          break;
        case 3:
          clickEvent = "ClickNYSERanking";
          marketCode = "US.NYSE-M";
          title = AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_us_NYSE_MKT);
          break;
        case 4:
          clickEvent = "ClickARACRanking";
          marketCode = "US.ARCA";
          title = AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_us_NYSE_ARCA);
          break;
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(LayoutRes.com_talrotia_dashboard_us_rankfrag, null);
    this.inflater = inflater;
    initViews();
    return rootView;
  }

  private void initViews() {
    titleView = rootView.findViewById(ViewIds.rank_title);
    titleView.setText(title);
    rankButton = rootView.findViewById(ViewIds.rank_btn);
    AppJumpUtil.setViewSize(rankButton, 17, 17);
    // Logs the market's click event, sets the SyriMexHelper quote flags from the current page,
    // records rankType and switches the main menu.
    rankButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        AppJumpUtil.logEvent("Click", "Dashboard_USStock_" + clickEvent);
        SyriMexHelper.quoteEnabled = true;
        SyriMexHelper.quoteRefreshCount = pageIndex;
        AppJumpUtil.ipoType = rankType;
        ModuleManager.changeMainMenuByChild(93, 2);
      }
    });
    remarkView2 = rootView.findViewById(ViewIds.dl_remark2);
    // The second remark appears unless isForHuaWei is set; its text depends on
    // LoginState.isChartOne.
    if (!MainHelper.isForHuaWei) {
      remarkView2.setVisibility(View.VISIBLE);
      remarkView2.setText(AppJumpUtil.getResString(LoginState.isChartOne() ? StringRes2.com_talrotia_realtime : StringRes2.com_talrotia_us_remark));
    } else
      remarkView2.setVisibility(View.GONE);
    // Stays hidden until _refreshUI handles message 11113.
    remarkView = rootView.findViewById(ViewIds.dl_remark);
    remarkView.setText("");
    remarkView.setVisibility(View.GONE);
    tabStrip = rootView.findViewById(ViewIds.id_tab);
    viewPager = rootView.findViewById(ViewIds.ranking_list_viewpager);
    AppJumpUtil.setViewSize(viewPager, ViewGroup.LayoutParams.MATCH_PARENT, 250);
    tabStrip.setmHeight(35);
    tabStrip.setFixCount(4);
    pageViews = new ArrayList<>();
    // Each page is a FrameLayout with the list below and the progress overlay stacked on top.
    for (int i = 0; i < 4; i++) {
      View view = inflater.inflate(LayoutRes.com_talrotia_dashboard_rank_listview, null);
      holders[i] = new RankPageHolder();
      FrameLayout mLayout = new FrameLayout(AppJumpUtil.currentActivity); // add progress bar
      mLayout.addView(view);
      holders[i].progressBar = (RelativeLayout) inflater.inflate(LayoutRes.com_talrotia_full_screen_progressbar, null);
      // Returning true makes the overlay consume every touch, so the list under it cannot be used
      // while loading.
      holders[i].progressBar.setOnTouchListener(new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
          return true;
        }
      });
      holders[i].progressBar.setVisibility(View.GONE);
      mLayout.addView(holders[i].progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
      //deal with listView
      holders[i].recyclerView = view.findViewById(ViewIds.rank_list);
      //set line
      ItemDividerDecoration decoration = new ItemDividerDecoration(AppJumpUtil.currentActivity, 1);
      holders[i].recyclerView.addItemDecoration(decoration);
      LinearLayoutManager layoutManager = new LinearLayoutManager(AppJumpUtil.currentActivity, LinearLayoutManager.VERTICAL, false);
      holders[i].recyclerView.setLayoutManager(layoutManager);
      // Nested scrolling is off because the pager has a fixed height of 250, set above.
      holders[i].recyclerView.setNestedScrollingEnabled(false);
      // Every page has its own adapter, each built with TYPE_HK.
      holders[i].adapter = new RankAdapter(RankAdapter.TYPE_HK);
      holders[i].recyclerView.setAdapter(holders[i].adapter);
      pageViews.add(mLayout);
    }
    setupPager();
  }

  @Override
  public void onQuoteUpdate(String key, PorDataStruct porData, Map eDataMap) {
    SyriMexHelper.populatePorData(key, porData, eDataMap);
  }

  /**
   * Must run after initViews has filled pageViews, because the adapter takes that list.
   */
  public void setupPager() {
    String[] titles = AppJumpUtil.getStringArray(ArrayIds.com_talrotia_dashboard_us_rank_title_array);
    ViewListPagerAdapter adapter = new ViewListPagerAdapter(pageViews);
    viewPager.setAdapter(adapter);
    viewPager.addOnPageChangeListener(new PageChangeListener());
    tabStrip.setTitles(viewPager, titles);
    tabStrip.setCurrentItem(pageIndex);
  }

  @Override
  public void _refreshUI(Message msg) {
    super._refreshUI(msg);
    // 7859631 hides the overlay and then clears isRefreshing, 8575495 only hides it, and 11113
    // fills the remark with update time and trade status.
    switch (msg.what) {
      case 7859631:
        setLoadingVisibility(false);
        isRefreshing = false;
        break;
      case 8575495:
        setLoadingVisibility(false);
        break;
      case 11113:
        // The message can arrive before the view exists.
        if (remarkView == null) return;
        remarkView.setVisibility(View.VISIBLE);
        if (MainHelper.isForHuaWei) {
          String text = SyriMexHelper.getTradeStatusText(SyriMexHelper.tradeStatus);
          remarkView.setText(text);
        } else {
          // Built as the localized tip label, a colon, the US update time, then the trade status
          // text.
          String usTime = AppJumpUtil.getResString(StringRes2.com_talrotia_tip_us_time) + ":";
          String timeText = usTime + SyriMexHelper.usUpdateTime + SyriMexHelper.getTradeStatusText(SyriMexHelper.tradeStatus);
          remarkView.setText(timeText);
        }
        break;
    }
  }

  @Override
  public void handleUI(HashMap params) {
    try {
      // Only the current page's adapter is refreshed; the checks guard a pageIndex past the four
      // holders, and any exception is swallowed.
      if (holders != null && holders.length > pageIndex) {
        if (holders[pageIndex] != null && holders[pageIndex].adapter != null) {
          holders[pageIndex].adapter.notifyDataSetChanged();
        }
      }
    } catch (Exception e) { }
  }

  @Override
  public void setLoadingVisibility(final boolean visible) {
    try {
      // Nothing happens while isRefreshing is true or when pageIndex has no holder. Changes are
      // posted to mHandler rather than applied directly.
      if (holders != null && holders.length > pageIndex && pageIndex >= 0 && holders[pageIndex] != null && holders[pageIndex].progressBar != null && !isRefreshing) {
        final RelativeLayout progressBar = holders[pageIndex].progressBar;
        mHandler.post(new Runnable() {
          @Override
          public void run() {
            // Pull-to-refresh is toggled only when visibility actually changes, so repeated show
            // or hide calls have no further effect.
            if (visible) {
              if (progressBar.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
                AppJumpUtil.currentFragment.setRefreshEnabled(false);
              }
            } else {
              if (progressBar.getVisibility() != View.GONE) {
                progressBar.setVisibility(View.GONE);
                AppJumpUtil.currentFragment.setRefreshEnabled(true);
              }
            }
          }
        });
        // A fallback hide after 20 s, so a lost response cannot leave the overlay and touch lock
        // in place. Only the latest fallback acts.
        if (isVisible) {
          // Both show and hide calls post a fallback. For example, after calls tagged 3 and 4, the
          // runnable holding 3 finds loadingSeq is 4 and does nothing.
          final int seq = ++loadingSeq;
          mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
              if (seq == loadingSeq && progressBar.getVisibility() != View.GONE) {
                progressBar.setVisibility(View.GONE);
                AppJumpUtil.currentFragment.setRefreshEnabled(true);
              }
            }
          }, 20000);
        }
      }
    } catch (Exception e) { }
  }

  @Override
  public void startMyTimer() {
    // With chart two the inherited timer drives requests; otherwise one request is sent
    // immediately.
    if (LoginState.isChartTwo()) {
      super.startMyTimer();
    } else
      sendRequest();
  }

  @Override
  public void sendRequest() {
    // rankCode is filled into both the sort URL here and the list URL in SortCodesListener.
    if (LoginState.isChartOne())
      rankCode = RequestCommand.contentKey;
    else
      rankCode = RequestCommand.contentDlKey;
    // Page 0 sorts field 36 descending and keeps values above 0. Page 1 sorts it ascending and
    // keeps values below 0. Page 2 sorts 37 and page 3 sorts 38, both descending with only the
    // exchange filter. Any other index keeps the previous values.
    switch (pageIndex) {
      case 0:
        this.sortField = "36";
        this.sortOrder = descOrder2;
        this.filterExpression = SyriMexHelper.buildExchangeFilter("36>0");
        break;
      case 1:
        this.sortField = "36";
        this.sortOrder = ascOrder2;
        this.filterExpression = SyriMexHelper.buildExchangeFilter("36<0");
        break;
      case 2:
        this.sortField = "37";
        this.sortOrder = descOrder2;
        this.filterExpression = SyriMexHelper.buildExchangeFilter();
        break;
      case 3:
        this.sortField = "38";
        this.sortOrder = descOrder2;
        this.filterExpression = SyriMexHelper.buildExchangeFilter();
        break;
    }
    requestUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_sort_us_url, rankCode);
    // The listener records the page this request was made for, so a reply can be checked against
    // the page showing when it arrives.
    RequestCommand.requestSortedCodes(new SortCodesListener(pageIndex), requestUrl, rankType == 0 ? "6" : "22",
            marketCode, this.sortField, sortOrder, 0, 5, "", rankType == 0 ? "" : filterExpression, true);

  }

  private class PageChangeListener implements ViewPager.OnPageChangeListener {

    @Override
    public void onPageScrollStateChanged(int state) {
      // Requests are sent only once scrolling settles, so a swipe causes one request using the
      // pageIndex set in onPageSelected.
      if (state == ViewPager.SCROLL_STATE_IDLE)
        performRequest();
    }

    @Override
    public void onPageSelected(int position) {
      tabStrip.setCurrentItem(position);
      pageIndex = position;
      MainHelper.delayRequestFullAd("");
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
  }

  private class RankPageHolder {
    RecyclerView recyclerView;
    RelativeLayout progressBar;
    RankAdapter adapter;
  }

  private class SortCodesListener implements RefreshContentFragment.SortCodesCallBack {
    /**
     * The page this request was made for; it shadows the outer pageIndex.
     */
    private int pageIndex;

    public SortCodesListener(int pageIndex) {
      this.pageIndex = pageIndex;
    }

    @Override
    public void onSortComplete() {
      // Hides the overlay whichever page the reply was for.
      setLoadingVisibility(false);
    }

    @Override
    public String getSortKey(String codeStr) {
      // Drops replies for a page that is no longer shown, for example a page 1 reply arriving
      // after the user moved to page 2.
      if (UsRankFragment.this.pageIndex == pageIndex) {
        if (codes != null) codes.clear();
        // An empty result leaves codes cleared and hides the overlay without requesting quotes.
        if (codeStr.isEmpty()) {
          setLoadingVisibility(false);
        } else {
          if (codes != null) {
            // The comma-separated reply is split, so "A,B" adds two codes.
            codes.addAll(QuoteHelper.splitToList(codeStr, ","));
          }

          listUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_us_list_url, rankCode);
          updateCodes(codes, new ArrayList());
          int current = UsRankFragment.this.pageIndex;
          if (holders != null && holders.length > current && holders[current] != null && holders[current].adapter != null)
            holders[current].adapter.setData(codes, resultMap);
          // Quotes are requested for the same codes joined by commas, and then the trade status is
          // requested with mHandler.
          RequestCommand.requestTimeCallback(null, listUrl, QuoteHelper.joinWithComma(codes), "");
          SyriMexHelper.requestTradeStatus(mHandler);
        }
      }
      // Always returns null, on every path.
      return null;
    }
  }
}
