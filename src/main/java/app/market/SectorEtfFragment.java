/*
 * Lists a sector of securities, ETF, REIT or LIP, chosen by the "type" argument that newInstance
 * stores and onCreate reads before onCreateView runs initParams. For types other than REIT, a
 * single-line tag row and an EtfFilterPopupWindow share tagItems. Picking tags builds filterValue
 * and re-runs requestList. REIT lists come through requestSortedList on mHandler. Other types use
 * requestSortedCodes, whose callback posts the codes as message 8575494. _refreshUI turns that
 * message into codes and a reset resultMap, starts quotes for the visible rows, then sends message
 * 2 to rebind the adapter.
 */
package app.market;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AdUtil;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.components.FlowLayout;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.FlowLayoutAdapter;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.mq.basefragments.QuoteListFragment;
import com.talrotia.library.mq.basefragments.SortableFragment;
import com.talrotia.library.mq.basefragments.TabbedFragment;
import com.talrotia.library.mq.dashboard.ItemDividerDecoration;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import app.adapters.PortfolioAdapter;
import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;
import quote.fields.QuoteSnapshot;

public class SectorEtfFragment extends SortableFragment {
    /**
     * Set by initParams from type and sent as the category of every list request.
     */
    private String categoryCode;
    private String sortUrl;
    private String type;
    private View rootView;
    private PortfolioAdapter adapter;
    private AdManagerAdView adView;
    private boolean showAd;
    /**
     * Passed to requestSortedCodes only when type is "ETF".
     */
    private String defaultFilter = "(16%3DTRT)";
    FlowLayout tagLayout;//标签布局
    FlowLayoutAdapter tagAdapter;//标签adpater
    View tagView;//标签父级布局
    EtfFilterPopupWindow tagPopup;
    Set selectedTags = new HashSet();
    /**
     * Shared by tagAdapter and tagPopup; the FlowLayout reports selections as Integer positions
     * into this list.
     */
    ArrayList tagItems = new ArrayList();
    /**
     * Code filter built from the selected tags; empty means no tag filter.
     */
    private String filterValue = "";
    /**
     * Top of the tag bar, measured after layout and used to place the filter popup.
     */
    int scrollOffset = 0;

    /**
     * Receives sorted codes from requestSortedCodes: getSortKey forwards the value to mHandler as
     * message 8575494 and returns null; onSortComplete does nothing.
     */
    private class SortCodesHandler implements RefreshContentFragment.SortCodesCallBack {
        @Override
        public void onSortComplete() {
        }

        @Override
        public String getSortKey(String sortValue) {
            mHandler.sendMessage(Message.obtain(mHandler, 8575494, sortValue));
            return null;
        }
    }

    public void requestList() {
        // REIT lists ask for up to 500 rows of category code through the handler. Other types pass
        // filterValue and, for ETF only, defaultFilter to the codes request.
        if ("REIT".equals(type)) {
            requestCode = AppJumpUtil.getResString(StringRes2.com_talrotia_market_hkstock_url, RequestCommand.contentDlKey);
            RequestCommand.requestSortedList(mHandler, sortUrl, "6", categoryCode, currentField, currentOrder, 0, 500, "", "");
        } else {
            requestCode = AppJumpUtil.getResString(StringRes2.com_talrotia_market_sector_etf_url);
            RequestCommand.requestSortedCodes(new SortCodesHandler(), sortUrl, "6", categoryCode, currentField, currentOrder, 0, 500, filterValue, "ETF".equals(type) ? defaultFilter : "", true);
        }
    }

    private void initParams() {
        sortUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_sort_url, RequestCommand.contentDlKey);
        // Maps each type to its category code and builds the shared sort URL; requestSuffix is set
        // for the base fragment.
        if (type.equals("ETF")) {
            categoryCode = "4";
        } else if (type.equals("REIT")) {
            categoryCode = "15";
        } else if (type.equals("LIP")) {
            categoryCode = "16";
        }
        requestSuffix = RequestCommand.groupIdParam + "=dl";
    }

    private void setupList(final View rootView) {
        // Tags are set up before initSortViews; REIT has no tag row.
        if (!"REIT".equals(type)) {
            setupTags(rootView);

        }
        sortViewIds = new int[]{ViewIds.code, ViewIds.name, ViewIds.nominal, ViewIds.change, ViewIds.changePer};
        if ("REIT".equals(type)) {
            sortNames = new String[]{"1", "2", "34", "40", "36", "37", "38", "43", "55"};
        } else {
            // The two sort-name arrays differ only in their last two entries. The adapter sort
            // type below is likewise 0 for REIT and 4 for the others.
            sortNames = new String[]{"1", "2", "34", "40", "36", "37", "38", "55", "289"};
        }
        initSortViews(rootView);

        // view
        recyclerView = (RecyclerView) rootView.findViewById(ViewIds.recyclerView);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(llm);
        adapter = new PortfolioAdapter(codes, resultMap, bitmapCache);
        recyclerView.addItemDecoration(new ItemDividerDecoration(getContext(), RecyclerView.VERTICAL, AttrRes.com_talrotia_list_separator_bg));
        if ("REIT".equals(type)) {
            adapter.setSortType(0);
        } else {
            adapter.setSortType(4);
        }
        recyclerView.setAdapter(adapter);
        swipe = (PullToRefreshLayout) rootView.findViewById(ViewIds.refresh_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                performRequest();
                MainHelper.delayRequestFullAd("");
            }
        });
        // Scroll events go to the base fragment's recyclerScrollListener.
        recyclerView.addOnScrollListener(recyclerScrollListener);
    }


    private void setupTags(final View parent) {
        tagView = parent.findViewById(ViewIds.tag_view);
        tagView.setVisibility(View.VISIBLE);
        // Posted so getTop is read after the tag bar has been laid out, when its position is
        // known.
        tagView.post(new Runnable() {
            @Override
            public void run() {
                scrollOffset = tagView.getTop();
            }
        });
        selectedTags.clear();
        tagLayout = (FlowLayout) parent.findViewById(ViewIds.flowLayout);
        tagLayout.setSingleLine(true);
        tagLayout.setVisibility(View.VISIBLE);
        tagAdapter = new FlowLayoutAdapter(getContext(), tagItems);
        tagPopup = new EtfFilterPopupWindow(this.type, tagItems);
        // Keeps the popup and the tag row in step. Popup picks mark the tag, clears clear it, and
        // the popup's own selection sets filterValue directly and reloads.
        tagPopup.setListener(new EtfFilterPopupWindow.FilterListener() {

            @Override
            public void onStateChanged(boolean toggled) {
                tagLayout.setHasSelectToChangeMoreBg(toggled);
            }

            @Override
            public void onItemAdded(QuoteSnapshot entry) {
                tagAdapter.setSelectedItem(entry);
            }

            @Override
            public void onSelectionChanged(String code) {
                filterValue = code;
                requestList();
            }

            @Override
            public void onClear() {
                tagAdapter.clearSelection();
            }
        });
        tagLayout.setMoreListener(new FlowLayout.OnMoreListener() {//查看更多点击事件
            @Override
            public void onMoreToggled(boolean active) {
                tagPopup.showAsDropDown(parent.findViewById(ViewIds.tagView));
                // Example: scrollOffset 200, screenWidth 1080, scale factor 1 and density 3 give
                // 200 + 24.55 - 12 = 212.55, cast to 212.
                tagPopup.update(-1, (int) (scrollOffset + AppJumpUtil.screenWidth / 44F - AppJumpUtil.getScaleFactor() * 4 * AppJumpUtil.density));
            }
        });

        tagLayout.setOnSelectListener(new FlowLayout.OnSelectListener() {//点击事件监听

            @Override
            public void onSelectionChanged(Set selects) {

                // Each selected position is mapped to its tag, and that tag's matching codes are
                // appended in iteration order; the popup is marked to match. An empty selection
                // clears the popup and leaves filterValue empty, so the list reloads with no tag
                // filter.
                StringBuilder temp = new StringBuilder();
                if (selects.size() > 0) {
                    for (Iterator i = selects.iterator(); i.hasNext(); ) {
                        Integer select = (Integer) i.next();
                        QuoteSnapshot data = (QuoteSnapshot) tagItems.get(select);
                        temp.append(StockDataFiller.getMatchingCodes(type, data));
                        tagPopup.selectItem((QuoteSnapshot) tagItems.get(select));
                    }
                } else {
                    tagPopup.clearSelection();
                }

                filterValue = temp.toString();

                requestList();
                MainHelper.delayRequestFullAd("");

            }
        });
        tagLayout.setAdapter(tagAdapter);
    }

    /**
     * The type goes through the arguments Bundle so onCreate can read it back into type.
     */
    public static final SectorEtfFragment newInstance(String param) {
        SectorEtfFragment f = new SectorEtfFragment();

        Bundle bundle = new Bundle();
        bundle.putString("type", param);

        f.setArguments(bundle);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            type = args.getString("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired only once; later calls return the cached view without
        // rebuilding it.
        if (rootView == null) {
            rootView = inflater.inflate(LayoutRes.com_talrotia_market_etf_main, null);
            showAd = !AppJumpUtil.appsFlyerEnabled && LoginState.getChartMode() == 2;
            if ("ETF".equals(type)) {
                // Only ETF and LIP replace code108; REIT keeps the base value.
                code108 = new String[]{"etf_json", "94"};
            }
            if ("LIP".equals(type)) {
                code108 = new String[]{"etf_json", "95"};
            }
            initParams();
            setupList(rootView);
            rootView = createView(rootView);


        }
        return rootView;
    }

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            case 8575494:
                String response = (String) msg.obj;
                // Unlike other paths, there is no empty check here: the quote thread starts for
                // the visible slice and message 2 is sent at once to rebind the list.
                codes.clear();
                codes.addAll(QuoteHelper.splitToList(response, ","));
                initResultMap(codes);
                new QuoteListFragment.QuoteRequestThread(QuoteHelper.sliceVisibleItems(recyclerView, codes)).start();
                mHandler.sendEmptyMessage(2);
                break;
            case 7859631:
                TabbedFragment.firstLayout.setVisibility(View.VISIBLE);
                String country[] = (String[]) msg.obj;
                TabbedFragment.firstLabel.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_tip_dl15) + QuoteHelper.pickMarketCode(country, "HK"));
                break;

            case 2:

                // Ends loading and any pull-to-refresh, then rebinds the adapter and notifies it
                // of the change.
                setLoadingVisibility(false);
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }

                adapter.setItems(codes);

                adapter.notifyDataSetChanged();

                break;
            case UIREADY:
                // thirdLabel is checked for null before it is hidden; sortSpinner is shown without
                // a check.
                if (TabbedFragment.thirdLabel != null) {
                    TabbedFragment.thirdLabel.setVisibility(View.GONE);
                }

                TabbedFragment.sortSpinner.setVisibility(View.VISIBLE);
                break;
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses the filter popup along with the view so it is not left on screen.
        if (null != tagPopup)
            tagPopup.dismiss();
    }

    @Override
    public void sendRequest() {
        requestList();
        if (showAd) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The old banner is removed from the adapter and destroyed first. The load
                    // listener reads the adView field when it fires, so the adapter gets whichever
                    // banner the field holds at that moment.
                    if (adView != null) {
                        adapter.setAdView(null);
                        adView.destroy();
                    }
                    adView = AdUtil.createMultiSizeBanner(AdUtil.financeChannel, "stocks", "", "Market", new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            adapter.setAdView(null);
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            adapter.setAdView(adView);
                        }
                    });

                }
            });
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if ("ETF".equals(type)) {
                AppJumpUtil.logScreen("HKStock_Sector_ETF");
            } else if ("REIT".equals(type)) {
                AppJumpUtil.logScreen("HKStock_Sector_Reits");
            } else if ("LIP".equals(type)) {
                AppJumpUtil.logScreen("HKStock_Sector_LIP");
            }
        }
    }

    @Override
    public void updateQuote(String code, PorDataStruct porStruct, Map dataMap) {
        StockDataFiller.fillQuoteData(code, porStruct, dataMap);
        // REIT rows get the PE-then-yield filler and the other types the yield-then-PE filler,
        // after the common quote fields.
        if ("REIT".equals(type)) {
            StockDataFiller.fillPeYield(code, porStruct, dataMap);
        } else {
            StockDataFiller.fillYieldPe(code, porStruct, dataMap);
        }
    }

    @Override
    public void structList() {
        // For ETF and LIP, tagItems is filled from the "hotEtf" or "hotLip" map.
        // StockDataFiller.selectedEntry is consumed once: it is cleared and turned into
        // filterValue. A "us" menuParam is consumed next and overrides it with a fixed header
        // entry. The tag row and popup are then refilled and marked on mHandler; when no entry was
        // pending, selectedItem is null and is passed on as is.
        if (!"REIT".equals(type)) {
            StockDataFiller.fillFromMap(type.equals("ETF") ? "hotEtf" : "hotLip", tagItems);
            final QuoteSnapshot selectedItem = null != StockDataFiller.selectedEntry ? StockDataFiller.selectedEntry : null;
            if (null != selectedItem) {
                StockDataFiller.selectedEntry = null;
                filterValue = StockDataFiller.getMatchingCodes(type, selectedItem);
            }
            if ("us".equals(AppJumpUtil.menuParam)) {
                AppJumpUtil.menuParam = null;
                QuoteSnapshot entry = StockDataFiller.parseHeaderEntry("3|美國股票|美国股票|United States Securities");
                filterValue = StockDataFiller.getMatchingCodes(type, entry);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        tagAdapter.setItems(tagItems);
                        tagPopup.setItems(tagItems);
                        tagAdapter.setSelectedItem(entry);
                        tagPopup.selectItem(entry);
                    }
                });
            } else {

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        tagAdapter.setItems(tagItems);
                        tagPopup.setItems(tagItems);
                        tagAdapter.setSelectedItem(selectedItem);
                        tagPopup.selectItem(selectedItem);
                    }
                });
            }
        }
    }
}
