/*
 * Shows broker activity for one stock code (BrokerUtils.defaultType) in a pinned-header list with
 * up to three sections, filled from CSV text responses. sendRequest queues a footer rebuild and a
 * reset on the handler and fetches the display name. For period 0 it then fires three requests
 * that feed sections 0, 1 and 2; for any other period it sends one participant request that feeds
 * sections 1 and 2. Each response clears its lists, parses lines into string maps and hands the
 * list to refreshList, which pushes it to BrokerListAdapter. The buy and sell responses also add
 * absolute flow values into the shared buyTotal and sellTotal, and every response ends by queuing
 * the footer message. Period tags, the code keypad, pull-to-refresh and row clicks change static
 * BrokerUtils state and then reload or navigate.
 */
package com.talrotia.library.mq.broker;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.broker.BrokerMainFragment;
import app.broker.BrokerUtils;
import app.broker.FlowLabelAdapter;
import app.guide.GuideManager;
import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import com.talrotia.library.android.mq.SearchKeypadDialog;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.recyclerview.PinnedHeaderItemDecoration;
import com.talrotia.library.components.pinnedheader.recyclerview.PinnedHeaderRecyclerView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The handler (mHandler), swipe layout, isRefreshing flag, keyboard and code108 used below are not
 * declared here, so they come from RefreshContentFragment. List state lives in this instance,
 * while the chosen code, period and clicked row live in static BrokerUtils fields that other
 * screens read.
 */
public class BrokerStockFragment2 extends RefreshContentFragment {
   /**
    * Handler message 10000 resets the dates, totals and sections.
    */
   private final int refreshMsg = 10000;
   /**
    * Handler message 10001 rebuilds the list footer and the period tags. Request callbacks send
    * it once they finish.
    */
   private final int footerMsg = 10001;
   /**
    * Rows for section 2. In period 0 they come from request "15"; in other periods they are the
    * participant rows whose part is not "0". Clicks on sections 2 and 4 read this list.
    */
   private ArrayList flowList;
   /**
    * Greatest cdate, by String.compareTo, among the rows of request "14". It is cleared back to
    * empty only by the reset message.
    */
   private String maxDate;
   /**
    * Holds the greatest cdate, by String.compareTo, among the rows of request "15", because the
    * update keeps any larger value. The footer compares it with the other two dates.
    */
   private String minDate;
   /**
    * Date field of the last participant row that was parsed. The footer shows it for every period
    * other than 0.
    */
   private String lastDate;
   /**
    * Running sum of absolute buy-side flows, passed to the adapter by refreshList. Only the reset
    * message sets it back to zero, so each response adds on top of it.
    */
   private BigDecimal buyTotal;
   /**
    * Running sum of absolute sell-side flows. It is kept the same way as buyTotal and is reset
    * only by the reset message.
    */
   private BigDecimal sellTotal;
   /**
    * Absolute per-row flows from request "14", passed with sellVolumes to adapter.setMaxFlow. Only
    * that response clears them.
    */
   private List buyVolumes;
   private List sellVolumes;
   /**
    * Shows the current code and opens the search keypad when tapped.
    */
   private TransTextView codeView;
   private TransTextView nameView;
   private PinnedHeaderRecyclerView recyclerView;
   /**
    * Built once in initViews over allLists; every section update goes through it.
    */
   private BrokerListAdapter adapter;
   /**
    * Theme resource ids read in initViews. Each is -1 when the theme lacks the attribute.
    */
   private int buyIconRes;
   private int sellIconRes;
   private int levyBgRes;
   /**
    * Kept from onCreateView so initViews can hand it to the adapter.
    */
   private LayoutInflater inflater;
   private BrokerStockFlowLayout tagLayout;
   private FlowLabelAdapter tagAdapter;
   private LinearLayout regionLayout;
   private View levyAdView;
   /**
    * Rows for section 0, from request "2". At most ten rows are kept.
    */
   private ArrayList turnoverList = new ArrayList<>();
   /**
    * Rows for section 1. In period 0 they come from request "14"; otherwise they are the
    * participant rows whose part is "0". Clicks on sections 1 and 3 read this list.
    */
   private ArrayList buyList = new ArrayList<>();
   /**
    * The adapter's list of sections. After the reset message it holds turnoverList, buyList and
    * flowList at indexes 0, 1 and 2, and refreshList replaces entries by index.
    */
   private List allLists = new ArrayList<>();
   /**
    * Greatest cdate, by String.compareTo, among the rows of request "2".
    */
   private String latestDate;
   private View rootView;

   /**
    * Starts with empty dates and zero totals, so the first compareTo and add calls in the response
    * handlers have non-null values to work on.
    */
   public BrokerStockFragment2() {
      this.maxDate = this.minDate = this.lastDate = "";
      this.flowList = new ArrayList<>();
      this.sellTotal = this.buyTotal = BigDecimal.ZERO;
      this.buyVolumes = new ArrayList<>();
      this.sellVolumes = new ArrayList<>();
      this.latestDate = "";
   }

   /**
    * Shows or dismisses the code-search keypad. The dialog is built once and then reused; a later
    * show only calls refreshSearch before anchoring again. Any exception is printed and swallowed.
    */
   private void showPopupBar(boolean show) {
      try {
         if (show) {
            if (this.keyboard == null) {
               this.keyboard = (new SearchKeypadDialog.Builder()).setCallback(new SearchKeypadDialog.SearchCallback() {
                  @Override
                  public void onCodeSelected(String code) {
                     if (!StringUtil.isBlank(code)) {
                        BrokerUtils.defaultType = code;
                     }

                     if (BrokerStockFragment2.this.isContainCode(BrokerStockFragment2.this.code108)) {
                        BrokerStockFragment2.this.performRequest();
                     }

                  }

                  @Override
                  public void onDismiss() {
                     BrokerStockFragment2.this.showPopupBar(false);
                  }
               }).setHkOnly(true).setTabsVisible(false).setShortcutEnabled(false).setShortcutResultsEnabled(false).setHotNewsEnabled(false).build();
               this.keyboard.setHintText(AppJumpUtil.getResString(StringRes2.com_talrotia_keyboard_stock_trans_hint));
            } else {
               this.keyboard.refreshSearch();
            }

            // The dialog is anchored to the fragment's current root view on every show.
            this.keyboard.showFromAnchor(this.getView(), 80, 0, 0);
         } else if (this.keyboard != null) {
            this.keyboard.dismiss();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Binds views from rootView and wires the listeners. It needs rootView and inflater set first,
    * which onCreateView does before calling it.
    */
   private void initViews() {
      // The getResourceId indexes 0, 1 and 2 follow the order of attributes in this array.
      TypedArray attrs = AuxiliaryUtil.getCurActivity().obtainStyledAttributes(new int[]{AttrRes.com_talrotia_borker_country_icon_buy, AttrRes.com_talrotia_borker_country_icon_sell, AttrRes.com_talrotia_broker_levy_ad_stock_bg});
      this.buyIconRes = attrs.getResourceId(0, -1);
      this.sellIconRes = attrs.getResourceId(1, -1);
      this.levyBgRes = attrs.getResourceId(2, -1);
      // The ids are already copied into fields, so the TypedArray can be released here.
      attrs.recycle();
      ImageView arrow = (ImageView)this.rootView.findViewById(ViewIds.arrow);
      AppJumpUtil.setViewSize(arrow, ViewGroup.LayoutParams.WRAP_CONTENT, 18);
      arrow.setVisibility(View.VISIBLE);
      this.codeView = (TransTextView)this.rootView.findViewById(ViewIds.code);
      this.nameView = (TransTextView)this.rootView.findViewById(ViewIds.name);
      this.nameView.setVisibility(View.VISIBLE);
      this.rootView.findViewById(ViewIds.name_us).setVisibility(View.GONE);
      this.recyclerView = (PinnedHeaderRecyclerView)this.rootView.findViewById(ViewIds.broker_recycler);
      this.regionLayout = (LinearLayout)this.rootView.findViewById(ViewIds.lv_region);
      LinearLayout region = this.regionLayout;
      int regionVisibility;
      // 0 is View.VISIBLE and 4 is View.INVISIBLE. The region is shown only for period 0, and when
      // hidden it keeps its space in the layout.
      if (BrokerUtils.periodIndex == 0) {
         regionVisibility = 0;
      } else {
         regionVisibility = 4;
      }

      region.setVisibility(regionVisibility);
      this.recyclerView.setLayoutManager(new LinearLayoutManager(AppJumpUtil.appContext));
      this.recyclerView.addItemDecoration(new PinnedHeaderItemDecoration());
      this.swipe = (PullToRefreshLayout)this.rootView.findViewById(ViewIds.refresh_layout);
      // The levy banner is looked up only for this flag combination; otherwise levyAdView stays
      // null.
      if (AppJumpUtil.isFlagO() && !AppJumpUtil.appsFlyerEnabled) {
         this.levyAdView = this.rootView.findViewById(ViewIds.broker_levy_ad_main);
         this.levyAdView.setBackgroundResource(this.levyBgRes);
      }

      this.tagLayout = (BrokerStockFlowLayout)this.rootView.findViewById(ViewIds.taglayout);
      this.tagLayout.setVisibility(View.VISIBLE);
      this.tagLayout.setTagClickListener(new BrokerStockFlowLayout.TagClickListener() {
         @Override
         public void onSelectionChanged(int position, int previous) {
            // -1 means no tag is selected, so there is nothing to load.
            if (position == -1) {
               return;
            }

            // Re-selecting the current period does nothing. The chosen period goes to
            // BrokerUtils.periodIndex, which sendRequest reads.
            if (BrokerUtils.periodIndex != position) {
               BrokerUtils.periodIndex = position;
               AppJumpUtil.logEvent("Click", "VELBENIX_ClickRange");
               LinearLayout region = BrokerStockFragment2.this.regionLayout;
               int regionVisibility;
               if (position == 0) {
                  regionVisibility = 0;
               } else {
                  regionVisibility = 4;
               }

               region.setVisibility(regionVisibility);
               // Shows the loading state before the request. Each response or error listener hides
               // it again.
               BrokerStockFragment2.this.setLoadingVisibility(true);
               BrokerStockFragment2.this.sendRequest();
               MainHelper.delayRequestFullAd("", "D");
            }

         }
      });
      // The code box is 80 by 25 units, scaled by the app scale factor and density and then
      // truncated to int. With factor 1.0 and density 2.0 this gives 160 by 50 pixels.
      LinearLayout.LayoutParams codeParams = (LinearLayout.LayoutParams)this.codeView.getLayoutParams();
      codeParams.width = (int)(AppJumpUtil.getScaleFactor() * 80.0F * AppJumpUtil.density);
      codeParams.height = (int)(AppJumpUtil.getScaleFactor() * 25.0F * AppJumpUtil.density);
      this.codeView.setLayoutParams(codeParams);
      this.codeView.setText(StringUtil.padLeftZeros(BrokerUtils.defaultType, 5));
      this.rootView.findViewById(ViewIds.code_linearlayout).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // Without a menu callback a tap on the code row does nothing.
            if (AppJumpUtil.getMenuCallback() != null) {
               AppJumpUtil.getMenuCallback().showSecBase(BrokerUtils.defaultType, true);
            }

         }
      });
      // Sets isRefreshing, so the first response that succeeds clears it and calls
      // refreshFinish(0). Failures call refreshFinish(1) directly.
      this.swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
         @Override
         public void onRefresh() {
            BrokerStockFragment2.this.isRefreshing = true;
            BrokerStockFragment2.this.performRequest();
            MainHelper.delayRequestFullAd("", "D");
         }
      });
      // The adapter gets the shared allLists object, so index changes made by the reset and by
      // refreshList reach it once setData is called.
      this.adapter = new BrokerListAdapter(this.allLists, this.inflater);
      // The footer shows the no-data text until a footer message replaces it.
      this.adapter.setFooter(true, AppJumpUtil.getResString(StringRes2.com_talrotia_nodata));
      this.adapter.setMode(0);
      this.recyclerView.setAdapter(this.adapter);
      this.adapter.setListener(new BrokerListAdapter.OnItemClickListener() {
         @Override
         public void onItemClick(int section, int position) {
            try {
               switch(section) {
               case 0:
                  if (BrokerStockFragment2.this.turnoverList != null && BrokerStockFragment2.this.turnoverList.size() > position && BrokerStockFragment2.this.turnoverList.get(position) != null) {
                     // Participant rows are stored with an empty "code", so a click on them in
                     // sections 1 or 2 sets defaultCode to an empty string.
                     BrokerUtils.defaultCode = (String)((Map)BrokerStockFragment2.this.turnoverList.get(position)).get("code");
                  }
                  break;
               case 1:
                  if (BrokerStockFragment2.this.buyList != null && BrokerStockFragment2.this.buyList.size() > position && BrokerStockFragment2.this.buyList.get(position) != null) {
                     BrokerUtils.defaultCode = (String)((Map)BrokerStockFragment2.this.buyList.get(position)).get("code");
                  }
                  break;
               case 2:
                  if (BrokerStockFragment2.this.flowList != null && BrokerStockFragment2.this.flowList.size() > position && BrokerStockFragment2.this.flowList.get(position) != null) {
                     BrokerUtils.defaultCode = (String)((Map)BrokerStockFragment2.this.flowList.get(position)).get("code");
                  }
                  break;
               case 3:
                  if (BrokerStockFragment2.this.buyList != null && BrokerStockFragment2.this.buyList.size() > position && BrokerStockFragment2.this.buyList.get(position) != null) {
                     BrokerUtils.stockCode = (String)((Map)BrokerStockFragment2.this.buyList.get(position)).get("pid");
                     // The Chinese name is passed as the first two arguments and the English name
                     // as the third.
                     BrokerUtils.participantId = AppJumpUtil.pickLocalizedText(((Map)BrokerStockFragment2.this.buyList.get(position)).get("participantNameChi"), ((Map)BrokerStockFragment2.this.buyList.get(position)).get("participantNameChi"), ((Map)BrokerStockFragment2.this.buyList.get(position)).get("participantNameEng"));
                  }
                  break;
               case 4:
                  if (BrokerStockFragment2.this.flowList != null && BrokerStockFragment2.this.flowList.size() > position && BrokerStockFragment2.this.flowList.get(position) != null) {
                     BrokerUtils.stockCode = (String)((Map)BrokerStockFragment2.this.flowList.get(position)).get("pid");
                     BrokerUtils.participantId = AppJumpUtil.pickLocalizedText(((Map)BrokerStockFragment2.this.flowList.get(position)).get("participantNameChi"), ((Map)BrokerStockFragment2.this.flowList.get(position)).get("participantNameChi"), ((Map)BrokerStockFragment2.this.flowList.get(position)).get("participantNameEng"));
                  }
               }
            } catch (Exception e) {
               // Any exception during the lookups, for example a row that is not a Map, sets
               // defaultCode to "1940". Navigation below still runs.
               BrokerUtils.defaultCode = "1940";
               e.printStackTrace();
            }

            BaseFragment current = AppJumpUtil.currentFragment;
            // Switches to menu 1 only when hosted inside BrokerMainFragment; a holder (sections 3
            // and 4) opens its VELBENIX page there instead.
            if (current != null && current instanceof BrokerMainFragment) {
               if (section > 2) ((BrokerMainFragment) current).showVelbenix(); else
               current.changeMenu(1);
            }

         }
      });
      this.codeView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            AppJumpUtil.logEvent("Click", "CodeSearchIcon");
            BrokerStockFragment2.this.showPopupBar(true);
         }
      });
      // Applies the buy and sell icons resolved from the theme above; either may be -1.
      BrokerUtils.initIcons(this.rootView, this.buyIconRes, this.sellIconRes);
   }

   /**
    * Loader for every period except 0: one request fills section 1 with rows whose part is "0" and
    * section 2 with all other rows. At most 20 rows are kept across both sections. Rows with fewer
    * than ten fields are skipped and do not count.
    */
   private void loadParticipants(int period) {
      String url = BrokerUtils.getVelbenixUrl(period, BrokerUtils.defaultType);
      RequestCommand.send4StringData(new Response.Listener<String>() {
         @Override
         public void onResponse(String response) {
            try {
               // Both lists are cleared first, so rows from an earlier period or code do not stay
               // in the sections.
               if (BrokerStockFragment2.this.buyList != null) {
                  BrokerStockFragment2.this.buyList.clear();
               }

               if (BrokerStockFragment2.this.flowList != null) {
                  BrokerStockFragment2.this.flowList.clear();
               }

               // An empty string shows the cleared sections at once and parsing then continues. A
               // null response throws at split and goes to the catch block.
               if (TextUtils.isEmpty(response)) {
                  BrokerStockFragment2.this.refreshList(BrokerStockFragment2.this.buyList, 1);
                  BrokerStockFragment2.this.refreshList(BrokerStockFragment2.this.flowList, 2);
               }

               String[] lines = response.split("\\n");
               int length = lines.length;
               int count = 0;

               for(int index = 0; index < length; ++index) {
                  String line = lines[index];
                  // count rises only for accepted rows, so this stops after the twentieth one.
                  if (count > 19) {
                     break;
                  }

                  String[] fields = StringUtil.splitCsv(line);
                  // A short line is skipped.
                  if (fields.length < 10) {
                     continue;
                  }

                  HashMap row = new HashMap();
                  row.put("code", "");
                  row.put("part", fields[0]);
                  row.put("date", fields[1]);
                  row.put("pid", fields[2]);
                  row.put("velbenixId", fields[3]);
                  row.put("nDayChg", fields[4]);
                  row.put("nDayPctChg", fields[5]);
                  row.put("iSCPct", fields[6]);
                  row.put("nDayISCPct", fields[7]);
                  row.put("participantNameEng", fields[8]);
                  row.put("participantNameChi", fields[9]);
                  // lastDate ends up as the date of the last accepted row, whichever side that row
                  // went to.
                  BrokerStockFragment2.this.lastDate = fields[1];
                  // part "0" rows go to the buy side, all others to the sell side
                  if (!fields[0].equalsIgnoreCase("0")) {
                     BrokerStockFragment2.this.flowList.add(row);
                     // Adds the absolute value of nDayChg: it is parsed as a double, turned into
                     // text with Double.toString and then into a BigDecimal. Rows with 150 and -50
                     // add 200 to sellTotal.
                     if (!StringUtil.isBlank((String)row.get("nDayChg")) && BrokerStockFragment2.this.sellTotal != null) {
                        BrokerStockFragment2 fragment = BrokerStockFragment2.this;
                        fragment.sellTotal = fragment.sellTotal.add(new BigDecimal(Double.toString(Math.abs(StringUtil.parseDoubleWithDefault(((String)row.get("nDayChg")).trim(), 0.0D)))));
                     }
                  } else {
                     if (BrokerStockFragment2.this.buyList != null) {
                        BrokerStockFragment2.this.buyList.add(row);
                     }

                     if (!StringUtil.isBlank((String)row.get("nDayChg")) && BrokerStockFragment2.this.buyTotal != null) {
                        BrokerStockFragment2 fragment = BrokerStockFragment2.this;
                        fragment.buyTotal = fragment.buyTotal.add(new BigDecimal(Double.toString(Math.abs(StringUtil.parseDoubleWithDefault(((String)row.get("nDayChg")).trim(), 0.0D)))));
                     }
                  }

                  ++count;
               }

               BrokerStockFragment2.this.refreshList(BrokerStockFragment2.this.buyList, 1);
               BrokerStockFragment2.this.refreshList(BrokerStockFragment2.this.flowList, 2);
               // The flag is cleared on success, so a later response does not finish the refresh a
               // second time.
               if (BrokerStockFragment2.this.isRefreshing) {
                  BrokerStockFragment2.this.isRefreshing = false;
                  BrokerStockFragment2.this.swipe.refreshFinish(0);
               }

               BrokerStockFragment2.this.setLoadingVisibility(false);
            } catch (Exception e) {
               e.printStackTrace();
               // Every failure path reports result 1 to the pull-to-refresh layout and hides the
               // loading state.
               BrokerStockFragment2.this.swipe.refreshFinish(1);
               BrokerStockFragment2.this.setLoadingVisibility(false);
            }

            // The footer message is queued after both success and failure, so the footer and tags
            // are always rebuilt.
            BrokerStockFragment2.this.mHandler.sendEmptyMessage(footerMsg);
         }
      }, new AppJumpUtil.RefreshErrorListener() {
         @Override
         public void onErrorResponse(VolleyError error) {
            BrokerStockFragment2.this.setLoadingVisibility(false);
            BrokerStockFragment2.this.swipe.refreshFinish(1);
         }
      }, url, "");
   }

   /**
    * Loader for period 0. It sends three independent requests for the current code: "2" fills
    * section 0 with turnover rows, "14" fills section 1 with buy flows and "15" fills section 2
    * with sell flows. Nothing here orders their responses. Each one refreshes only its own section
    * and queues the footer message, and the first to succeed ends a pull-to-refresh.
    */
   private void loadBrokerData() {
      String url = BrokerUtils.getTransUrl(false, "2", BrokerUtils.defaultType);
      RequestCommand.send4StringData(new Response.Listener<String>() {
         @Override
         public void onResponse(String response) {
            try {
               if (BrokerStockFragment2.this.turnoverList != null) {
                  BrokerStockFragment2.this.turnoverList.clear();
               }

               // An empty string shows the cleared section. A null response throws at split and
               // goes to the catch block.
               if (TextUtils.isEmpty(response)) {
                  BrokerStockFragment2.this.refreshList(BrokerStockFragment2.this.turnoverList, 0);
               }

               String[] lines = response.split("\\n");
               int length = lines.length;
               int count = 0;

               for(int index = 0; index < length; ++index) {
                  String line = lines[index];
                  if (count > 9) {
                     break;
                  }

                  String[] fields = StringUtil.splitCsv(line);
                  if (fields.length < 11) {
                     continue;
                  }

                  // Rows whose second field is blank or contains "-" are dropped without counting,
                  // so up to ten usable rows are kept even when lines are skipped.
                  if (!StringUtil.isBlank(fields[1]) && !fields[1].contains("-")) {
                     HashMap row = new HashMap();
                     row.put("code", fields[0]);
                     row.put("turnover", fields[1]);
                     row.put("trandedShares", fields[2]);
                     String shares;
                     // A sell or buy share field that contains "-" is stored as "0".
                     if (fields[3].contains("-")) {
                        shares = "0";
                     } else {
                        shares = fields[3];
                     }

                     row.put("sellShares", shares);
                     if (fields[4].contains("-")) {
                        shares = "0";
                     } else {
                        shares = fields[4];
                     }

                     row.put("buyShares", shares);
                     row.put("sellTurnover", fields[5]);
                     row.put("buyTurnover", fields[6]);
                     row.put("differTurnover", fields[7]);
                     row.put("differShare", fields[8]);
                     row.put("average", fields[9]);
                     row.put("cdate", fields[10]);
                     // Keeps the greatest cdate by String.compareTo. Because it starts empty after
                     // a reset, the first non-blank cdate always replaces it.
                     if (!StringUtil.isBlank((String)row.get("cdate")) && ((String)row.get("cdate")).compareTo(BrokerStockFragment2.this.latestDate) > 0) {
                        BrokerStockFragment2.this.latestDate = (String)row.get("cdate");
                     }

                     if (BrokerStockFragment2.this.turnoverList != null) {
                        BrokerStockFragment2.this.turnoverList.add(row);
                     }

                     ++count;
                  }
               }

               BrokerStockFragment2.this.refreshList(BrokerStockFragment2.this.turnoverList, 0);
               if (BrokerStockFragment2.this.isRefreshing) {
                  BrokerStockFragment2.this.isRefreshing = false;
                  BrokerStockFragment2.this.swipe.refreshFinish(0);
               }

               BrokerStockFragment2.this.setLoadingVisibility(false);
            } catch (Exception e) {
               e.printStackTrace();
               BrokerStockFragment2.this.setLoadingVisibility(false);
               BrokerStockFragment2.this.swipe.refreshFinish(1);
            }

            BrokerStockFragment2.this.mHandler.sendEmptyMessage(footerMsg);
         }
      }, new AppJumpUtil.RefreshErrorListener() {
         @Override
         public void onErrorResponse(VolleyError error) {
            // Only this error listener also runs the RefreshErrorListener handling through super
            // before hiding the loading state.
            super.onErrorResponse(error);
            BrokerStockFragment2.this.setLoadingVisibility(false);
            BrokerStockFragment2.this.swipe.refreshFinish(1);
         }
      }, url, "");
      url = BrokerUtils.getTransUrl(false, "14", BrokerUtils.defaultType);
      RequestCommand.send4StringData(new Response.Listener<String>() {
         @Override
         public void onResponse(String response) {
            try {
               if (BrokerStockFragment2.this.buyList != null) {
                  BrokerStockFragment2.this.buyList.clear();
               }

               // Only the volumes are cleared here. buyTotal keeps growing until the next reset
               // message, so a reload with no reset in between adds the same flows again.
               if (BrokerStockFragment2.this.buyVolumes != null) {
                  BrokerStockFragment2.this.buyVolumes.clear();
               }

               if (TextUtils.isEmpty(response)) {
                  BrokerStockFragment2.this.refreshList(BrokerStockFragment2.this.buyList, 1);
               }

               String[] lines = response.split("\\n");
               int length = lines.length;
               int count = 0;

               for(int index = 0; index < length; ++index) {
                  String line = lines[index];
                  if (count > 9) {
                     break;
                  }

                  String[] fields = StringUtil.splitCsv(line);
                  if (fields.length < 9) {
                     continue;
                  }

                  // Uses the same filter as request "2": blank or "-" flows are dropped and not
                  // counted, and at most ten rows are kept.
                  if (!StringUtil.isBlank(fields[1]) && !fields[1].contains("-")) {
                     HashMap row = new HashMap();
                     String flow = fields[1];
                     row.put("code", fields[0]);
                     row.put("flow", flow);
                     row.put("turnover", fields[2]);
                     row.put("tradedShares", fields[3]);
                     row.put("average", fields[4]);
                     row.put("shareRate", fields[5]);
                     row.put("turnRate", fields[6]);
                     row.put("cdate", fields[7]);
                     row.put("differShare", fields[8]);
                     // maxDate keeps the greatest cdate of this response, compared as strings.
                     if (!StringUtil.isBlank((String)row.get("cdate")) && ((String)row.get("cdate")).compareTo(BrokerStockFragment2.this.maxDate) > 0) {
                        BrokerStockFragment2.this.maxDate = (String)row.get("cdate");
                     }

                     // The flow has already passed the "-" filter, so this check repeats it. An
                     // exception while adding totals is ignored and the row is still listed. Flows
                     // "1200.5" and "300" add 1500.5 to buyTotal and give buyVolumes [1200.5,
                     // 300.0].
                     try {
                        if (!StringUtil.isBlank(flow) && !flow.contains("-")) {
                           if (BrokerStockFragment2.this.buyTotal != null) {
                              BrokerStockFragment2 fragment = BrokerStockFragment2.this;
                              fragment.buyTotal = fragment.buyTotal.add(new BigDecimal(Double.toString(Math.abs(StringUtil.parseDoubleWithDefault(flow.trim(), 0.0D)))));
                           }

                           if (BrokerStockFragment2.this.buyVolumes != null) {
                              BrokerStockFragment2.this.buyVolumes.add(Float.valueOf(Math.abs(StringUtil.parseFloatWithDefault(flow.trim(), 0.0F))));
                           }
                        }
                     } catch (Exception ignored) {
                     }

                     BrokerStockFragment2.this.buyList.add(row);
                     ++count;
                  }
               }

               BrokerStockFragment2.this.refreshList(BrokerStockFragment2.this.buyList, 1);
               if (BrokerStockFragment2.this.isRefreshing) {
                  BrokerStockFragment2.this.isRefreshing = false;
                  BrokerStockFragment2.this.swipe.refreshFinish(0);
               }

               BrokerStockFragment2.this.setLoadingVisibility(false);
            } catch (Exception e) {
               e.printStackTrace();
               BrokerStockFragment2.this.swipe.refreshFinish(1);
               BrokerStockFragment2.this.setLoadingVisibility(false);
            }

            BrokerStockFragment2.this.mHandler.sendEmptyMessage(footerMsg);
         }
      }, new AppJumpUtil.RefreshErrorListener() {
         @Override
         public void onErrorResponse(VolleyError error) {
            BrokerStockFragment2.this.setLoadingVisibility(false);
            BrokerStockFragment2.this.swipe.refreshFinish(1);
         }
      }, url, "");
      // The sell request mirrors the buy request above. It has no inner try, so an exception while
      // adding a total abandons the whole parse and goes to the catch block.
      url = BrokerUtils.getTransUrl(false, "15", BrokerUtils.defaultType);
      RequestCommand.send4StringData(new Response.Listener<String>() {
         @Override
         public void onResponse(String response) {
            try {
               if (BrokerStockFragment2.this.flowList != null) {
                  BrokerStockFragment2.this.flowList.clear();
               }

               if (BrokerStockFragment2.this.sellVolumes != null) {
                  BrokerStockFragment2.this.sellVolumes.clear();
               }

               if (TextUtils.isEmpty(response)) {
                  BrokerStockFragment2.this.refreshList(BrokerStockFragment2.this.flowList, 2);
               }

               String[] lines = response.split("\\n");
               int length = lines.length;
               int count = 0;

               for(int index = 0; index < length; ++index) {
                  String line = lines[index];
                  if (count > 9) {
                     break;
                  }

                  String[] fields = StringUtil.splitCsv(line);
                  if (fields.length < 9) {
                     continue;
                  }

                  if (!StringUtil.isBlank(fields[1]) && !fields[1].contains("-")) {
                     HashMap row = new HashMap();
                     String flow = fields[1];
                     row.put("code", fields[0]);
                     row.put("flow", flow);
                     row.put("turnover", fields[2]);
                     row.put("tradedShares", fields[3]);
                     row.put("average", fields[4]);
                     row.put("shareRate", fields[5]);
                     row.put("turnRate", fields[6]);
                     row.put("cdate", fields[7]);
                     row.put("differShare", fields[8]);
                     // minDate takes any larger cdate from this response, so it ends as the
                     // greatest one.
                     if (!StringUtil.isBlank((String)row.get("cdate")) && ((String)row.get("cdate")).compareTo(BrokerStockFragment2.this.minDate) > 0) {
                        BrokerStockFragment2.this.minDate = (String)row.get("cdate");
                     }

                     if (!StringUtil.isBlank(flow) && !flow.contains("-")) {
                        if (BrokerStockFragment2.this.sellTotal != null) {
                           BrokerStockFragment2 fragment = BrokerStockFragment2.this;
                           fragment.sellTotal = fragment.sellTotal.add(new BigDecimal(Double.toString(Math.abs(StringUtil.parseDoubleWithDefault(flow.trim(), 0.0D)))));
                        }

                        if (BrokerStockFragment2.this.sellVolumes != null) {
                           BrokerStockFragment2.this.sellVolumes.add(Float.valueOf(Math.abs(StringUtil.parseFloatWithDefault(flow.trim(), 0.0F))));
                        }
                     }

                     BrokerStockFragment2.this.flowList.add(row);
                     ++count;
                  }
               }

               BrokerStockFragment2.this.refreshList(BrokerStockFragment2.this.flowList, 2);
               if (BrokerStockFragment2.this.isRefreshing) {
                  BrokerStockFragment2.this.isRefreshing = false;
                  BrokerStockFragment2.this.swipe.refreshFinish(0);
               }

               BrokerStockFragment2.this.setLoadingVisibility(false);
            } catch (Exception e) {
               e.printStackTrace();
               BrokerStockFragment2.this.swipe.refreshFinish(1);
               BrokerStockFragment2.this.setLoadingVisibility(false);
            }

            BrokerStockFragment2.this.mHandler.sendEmptyMessage(footerMsg);
         }
      }, new AppJumpUtil.RefreshErrorListener() {
         @Override
         public void onErrorResponse(VolleyError error) {
            BrokerStockFragment2.this.setLoadingVisibility(false);
            BrokerStockFragment2.this.swipe.refreshFinish(1);
         }
      }, url, "");
   }

   /**
    * Shows guide 28 at the list's screen position, only for periods other than 0 and when both
    * flags allow it. The listener waits for a layout pass in which the list is VISIBLE (0), then
    * reads the position, shows the guide and unregisters itself. While the list is hidden the
    * listener stays registered for later passes. Each qualifying call adds a new listener.
    */
   public void alignCaptureLocation() {
      if (this.recyclerView != null && AppJumpUtil.isFlagO() && AppJumpUtil.appsFlyerEnabled && BrokerUtils.periodIndex != 0) {
         this.recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
               if (BrokerStockFragment2.this.recyclerView.getVisibility() == 0) {
                  try {
                     int[] location = new int[2];
                     BrokerStockFragment2.this.recyclerView.getLocationOnScreen(location);
                     GuideManager.showGuideForIds(28, location);
                     BrokerStockFragment2.this.recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }

            }
         });
      }

   }

   /**
    * Handles the two message codes on the handler; any other what value does nothing.
    */
   @Override
   public void _refreshUI(Message message) {
      int what = message.what;
      if (what != refreshMsg) {
         if (what == footerMsg) {
            try {
               if (this.adapter != null) {
                  // Picks the largest of latestDate, maxDate and minDate by String.compareTo. With
                  // "b", "a" and "c" in that order, text first becomes "b" and then "c"; a tie
                  // with minDate picks minDate, which is the same text.
                  String latest = this.latestDate;
                  StringBuilder footer;
                  String text;
                  if (latest.compareTo(this.maxDate) > 0) {
                     text = this.latestDate;
                  } else {
                     text = this.maxDate;
                  }

                  if (text.compareTo(this.minDate) <= 0) {
                     text = this.minDate;
                  }

                  String dateText;
                  // Period 0 formats the chosen cdate with date and time. Other periods show only
                  // the date of lastDate.
                  if (BrokerUtils.periodIndex == 0) {
                     dateText = BrokerUtils.formatDateTime(text);
                  } else {
                     dateText = BrokerUtils.formatDate(this.lastDate);
                  }

                  BrokerListAdapter listAdapter = this.adapter;
                  footer = new StringBuilder();
                  // The footer is a period-specific label, then the time label, then the date
                  // text, or nothing if formatting gave an empty string.
                  if (BrokerUtils.periodIndex == 0) {
                     text = AppJumpUtil.getResString(StringRes2.com_talrotia_broker_list_footer);
                  } else {
                     text = AppJumpUtil.getResString(StringRes2.com_talrotia_broker_list_footer2);
                  }

                  footer.append(text);
                  footer.append(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_list_footer_time));
                  if (!TextUtils.isEmpty(dateText)) {
                     text = dateText;
                  } else {
                     text = "";
                  }

                  footer.append(text);
                  listAdapter.setFooter(true, footer.toString());
               }

               // The tag strip gets a new adapter on every footer message, with the current
               // periodIndex selected. This keeps the highlight right after period changes made
               // elsewhere. Exceptions in this branch are ignored.
               this.tagAdapter = new FlowLabelAdapter(AppJumpUtil.currentActivity, BrokerUtils.getPeriods());
               this.tagLayout.setSelecPos(BrokerUtils.periodIndex);
               this.tagLayout.setAdapter(this.tagAdapter);
            } catch (Exception ignored) {
            }
         }
      } else {
         // Reset: clears every date and total and redraws the code. It also rebuilds allLists with
         // the three cleared lists at indexes 0 to 2, which the set calls in refreshList rely on.
         try {
            this.minDate = "";
            this.latestDate = "";
            this.lastDate = "";
            this.maxDate = "";
            if (this.buyTotal != null) {
               this.buyTotal = BigDecimal.ZERO;
            }

            if (this.sellTotal != null) {
               this.sellTotal = BigDecimal.ZERO;
            }

            this.codeView.setText(StringUtil.padLeftZeros(BrokerUtils.defaultType, 5));
            // Before the adapter exists the lists and allLists are left as they are.
            if (this.adapter != null) {
               if (this.turnoverList != null) {
                  this.turnoverList.clear();
               }

               if (this.buyList != null) {
                  this.buyList.clear();
               }

               if (this.flowList != null) {
                  this.flowList.clear();
               }

               // Clearing first and then adding at indexes 0, 1 and 2 leaves exactly three
               // entries, whatever allLists held before.
               if (this.allLists != null) {
                  this.allLists.clear();
               }

               if (this.allLists != null) {
                  this.allLists.add(0, this.turnoverList);
               }

               if (this.allLists != null) {
                  this.allLists.add(1, this.buyList);
               }

               if (this.allLists != null) {
                  this.allLists.add(2, this.flowList);
               }

               this.adapter.setData(this.allLists);
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }

   /**
    * Pushes the current totals and volumes to the adapter, puts the list into allLists at its
    * section index and sets the data again. allLists must already hold an entry at that index;
    * otherwise set throws IndexOutOfBoundsException. Any exception is rethrown unchecked, and
    * inside the response handlers their catch blocks take it.
    */
   private void refreshList(ArrayList list, int section) {
      try {
         this.adapter.setTotals(this.buyTotal, this.sellTotal);
         this.adapter.setMaxFlow(this.buyVolumes, this.sellVolumes);
         this.allLists.set(section, list);
         this.adapter.setData(this.allLists);
         // once both buy and sell sections have rows, the guide can be positioned
         if (this.allLists != null && this.allLists.size() > 2 && this.allLists.get(1) != null && ((List)this.allLists.get(1)).size() > 0 && this.allLists.get(2) != null && ((List)this.allLists.get(2)).size() > 0) {
            this.alignCaptureLocation();
         }

      } catch (Exception e) {
         throw new RuntimeException(e);
      }
   }

   /**
    * Keeps the inflater and sets code108 before initViews runs, then inflates the layout with no
    * parent and passes the root to createView.
    */
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      this.inflater = inflater;
      this.code108 = new String[]{"5"};
      this.rootView = inflater.inflate(LayoutRes.com_talrotia_broker_stock, null);
      this.initViews();
      return this.createView(this.rootView);
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // Dismisses the keypad so the dialog does not stay shown after the view is gone.
      this.showPopupBar(false);
   }

   @Override
   public boolean refreshChildAndScrollTop() {
      if (this.recyclerView != null && this.recyclerView.computeVerticalScrollOffset() != 0) {
         this.recyclerView.scrollToPosition(0);
         this.performRequest();
         return true;
      } else {
         return false;
      }
   }

   @Override
   public void sendRequest() {
      this.mHandler.sendEmptyMessage(footerMsg);
      this.mHandler.sendEmptyMessage(refreshMsg);
      RequestCommand.getNameData(new Response.Listener<List>() {
         @Override
         public void onResponse(List response) {
            try {
               String name = RequestCommand.retrieveName(response);
               // Keeps the text after the first "|": "X|Name" gives "Name". With no "|", indexOf
               // gives -1, so the whole name stays. A null name throws and the view is cleared.
               BrokerStockFragment2.this.nameView.setText(name.substring(name.indexOf("|") + 1));
            } catch (Exception e) {
               BrokerStockFragment2.this.nameView.setText("");
               e.printStackTrace();
            }

         }
      }, BrokerUtils.defaultType);
      // Reads periodIndex as it is now; tag clicks update it before calling sendRequest.
      int period = BrokerUtils.periodIndex;
      if (period == 0) {
         this.loadBrokerData();
      } else {
         this.loadParticipants(period);
      }

   }

   @Override
   public void setUserVisibleHint(boolean isVisibleToUser) {
      // Logs the screen and requests the delayed ad only when the fragment becomes visible, not
      // when it is hidden.
      super.setUserVisibleHint(isVisibleToUser);
      if (isVisibleToUser) {
         AppJumpUtil.logScreen("Broker_Stock");
         MainHelper.delayRequestFullAd("", "D");
      }

   }
}
