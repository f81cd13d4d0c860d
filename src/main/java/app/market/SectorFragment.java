/*
 * Lists the securities of one type (ETF, REIT or LIP, as given to newInstance), sorted on field
 * 235 by a single request of up to 500 rows. For every type but REIT, a single-line tag bar and a
 * filter popup share tagList, and any tag change rebuilds extraFilter from the matching codes and
 * calls sendRequest again, which first releases the live sort request. structList loads the tags
 * and may preselect one from StockDataFiller.selectedEntry or the "us" menu parameter.
 * applyQuoteStruct fills each row's struct, using fillPeYield for REIT and fillYieldPe for the
 * other types.
 */
package app.market;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.components.FlowLayout;
import com.talrotia.library.components.FlowLayoutAdapter;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.mq.basefragments.BaseSortFragment;
import com.talrotia.library.mq.basefragments.TabbedFragment;
import com.talrotia.library.mq.dashboard.ItemDividerDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import app.adapters.PortfolioAdapter;
import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.ViewIds;
import quote.fields.QuoteSnapshot;

/**
 * HK REIT/LIP/ETF fragment.
 */
public class SectorFragment extends BaseSortFragment {
    FlowLayoutAdapter tagAdapter;
    FlowLayout flowLayout;
    View tagView;
    EtfFilterPopupWindow tagPopup;
    private String type;
    private String tagCode;
    private View rootView;
    /**
     * Fields requested for every listed security.
     */
    private String[] fieldCodes2 = new String[]{"49", "1", "2", "3", "4", "9", "10", "11", "12", "34", "41", "42", "40", "36", "37", "38", "43", "55", "289","223","286","422","217","546"};
    Set selectedTags = new HashSet();
    ArrayList tagList = new ArrayList();
    /**
     * Extra filter used only in ETF requests.
     */
    private String etfFilter = "(16=TRT)";
    /**
     * Filter built from the selected tags, with "|" in place of commas; empty means no tag filter.
     */
    private String extraFilter = "";
    /**
     * Top of the tag bar in pixels, read once the bar is laid out; it is 0 until then.
     */
    int tagViewTop = 0;

    /**
     * The type travels in the arguments and onCreate reads it back; types other than "ETF", "REIT"
     * and "LIP" leave tagCode unset in initRequestParams.
     */
    public static final SectorFragment newInstance(final String type) {
        final SectorFragment hkReits1 = new SectorFragment();
        final Bundle bundle = new Bundle();
        bundle.putString("type", type);
        hkReits1.setArguments(bundle);
        return hkReits1;
    }

    @Override
    public void _refreshUI(final Message msg) {
        super._refreshUI(msg);

        // Message 2 redraws the list; on UIREADY the third tab label is hidden if present and the
        // sort spinner is shown.
        if (msg.what == 2) {
            itemAdapter.notifyDataSetChanged();
        } else if (msg.what == UIREADY){
            if(TabbedFragment.thirdLabel != null){
                TabbedFragment.thirdLabel.setVisibility(View.GONE);
            }
            TabbedFragment.sortSpinner.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void handleUI(final HashMap hashMap) {
        itemAdapter.notifyDataSetChanged();
        setLoadingVisibility(false);
    }

    /**
     * All three types sort on field 235 with order "D" and differ only in tag code; any other type
     * leaves tagCode, sortCode and sortOrder as they were.
     */
    private void initRequestParams() {
        if(type.equals("ETF")){
            tagCode = "4";
            sortCode="235";
            sortOrder="D";
        }else if(type.equals("REIT")){
            tagCode = "15";
            sortCode="235";
            sortOrder="D";
        }else if(type.equals("LIP")){
            tagCode = "16";
            sortCode="235";
            sortOrder="D";
        }
        typeParam = RequestCommand.groupIdParam + "=rt";
    }

    private void initList(View view) {
        if (!"REIT".equals(type)) {
            setupTags(view);
        }
        viewIds = new int[]{ViewIds.code, app.res.ViewIds.name, ViewIds.nominal, ViewIds.change, app.res.ViewIds.changePer};
        // REIT sorts on 43 before 55 and has no 289; the adapter's sort type below is 0 for REIT
        // and 4 for the others.
        if (!"REIT".equals(type)) {
            sortFields = new String[]{"1", "2", "34", "40", "36", "37", "38", "55", "289"};
        } else {
            sortFields = new String[]{"1", "2", "34", "40", "36", "37", "38", "43", "55"};
        }
        bindSortViews(view);
        recyclerView = (RecyclerView) view.findViewById(ViewIds.recyclerView);
        final LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        // The adapter reads the inherited codes list and resultMap directly.
        itemAdapter = new PortfolioAdapter(codes, resultMap, iconDrawables);
        recyclerView.addItemDecoration(new ItemDividerDecoration(getContext(), 1, AttrRes.com_talrotia_list_separator_bg));
        if ("REIT".equals(type)) {
            itemAdapter.setSortType(0);
        } else {
            itemAdapter.setSortType(4);
        }
        recyclerView.setAdapter(itemAdapter);
        initPullToRefresh(view);
        recyclerView.addOnScrollListener(scrollListener);
        fieldList = QuoteHelper.toList(this.fieldCodes2);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle arguments = this.getArguments();
        if (arguments != null) {
            this.type = arguments.getString("type");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        // The view is built once and kept in rootView, so a recreated view reuses the list and
        // tags. code108 and the request parameters are set before initList reads them.
        if (this.rootView == null) {
            this.rootView = layoutInflater.inflate(LayoutRes.com_talrotia_market_etf_main, null);
            if ("ETF".equals(this.type)) {
                this.code108 = new String[]{"94"};
            }
            if ("LIP".equals(this.type)) {
                this.code108 = new String[]{"95"};
            }
            this.initRequestParams();
            this.initList(this.rootView);
            // rootView now holds the wrapper from createView, which every later call returns.
            this.rootView = this.createView(this.rootView);
        }
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses the popup so it does not stay on screen after the view is gone.
        if (this.tagPopup != null) {
            this.tagPopup.dismiss();
        }
    }

    @Override
    public void removeRequest() {
        // Releases the sort request with the current sortCode, marks it gone with -1, then
        // releases and empties the last requested quote list.
        RequestCommand.sendQuoteIndex("6", requestId, sortCode);
        requestId = -1;
        RequestCommand.sendQuoteLists(lastRequestedCodes, fieldList);
        lastRequestedCodes.clear();
    }

    @Override
    public void sendRequest() {
        // A live request is released with prevSortCode before a new one replaces it.
        if (requestId != -1) {
            RequestCommand.sendQuoteIndex("6", requestId, prevSortCode);
        }
        if ("REIT".equals(type)) {
            requestQuote("6", tagCode, sortCode, sortOrder, 0, 500, "", "", "");
        } else {
            // ETF adds "(16=TRT)" and LIP an empty filter, each followed by the tag filter; REIT
            // above sends no filters.
            requestQuote("6", tagCode, sortCode, sortOrder, 0, 500, "", "ETF".equals(type) ? etfFilter : "", extraFilter);
        }
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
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
    public void structList() {
        // Loads tagList from the "hotEtf" or "hotLip" entries, then picks an initial tag. A
        // pending StockDataFiller.selectedEntry is taken once and cleared, and the "us" menu
        // parameter, also cleared once read, overrides it with a parsed header entry. The chosen
        // entry sets extraFilter, and the tag bar and popup receive the list and selection on the
        // main handler.
        if (!"REIT".equals(type)) {
            StockDataFiller.fillFromMap(type.equals("ETF")?"hotEtf":"hotLip", tagList);
            final QuoteSnapshot selectedQuote = StockDataFiller.selectedEntry;
            QuoteSnapshot entry = null;
            if (selectedQuote != null) {
                StockDataFiller.selectedEntry = null;
                entry = selectedQuote;
                extraFilter = StockDataFiller.getMatchingCodes(type, selectedQuote).replace(",", "|");
            }

            // Check for special menu parameter
            if ("us".equals(AppJumpUtil.menuParam)) {
                AppJumpUtil.menuParam = null;
                final QuoteSnapshot initialEntry = StockDataFiller.parseHeaderEntry("3|美國股票|美国股票|United States Securities");
                entry = initialEntry;
                extraFilter = StockDataFiller.getMatchingCodes(type, initialEntry).replace(",", "|");
            }

            final QuoteSnapshot initialEntry = entry;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    tagAdapter.setItems(tagList);
                    tagPopup.setItems(tagList);
                    tagAdapter.setSelectedItem(initialEntry);
                    tagPopup.selectItem(initialEntry);
                }
            });
        }
    }

    @Override
    public void applyQuoteStruct(String code, PorDataStruct struct, Map fields) {
        // Common quote fields first, then REIT uses fillPeYield and the other types fillYieldPe.
        StockDataFiller.fillQuoteData(code, struct, fields);
        if ("REIT".equals(type)) {
            StockDataFiller.fillPeYield(code, struct, fields);
        } else {
            StockDataFiller.fillYieldPe(code, struct, fields);
        }
    }

    private void setupTags(final View view) {
        (tagView = view.findViewById(ViewIds.tag_view)).setVisibility(View.VISIBLE);
        // The top is read in a posted runnable because it is only known after layout.
        tagView.post(new Runnable() {
            @Override
            public void run() {
                tagViewTop = tagView.getTop();
            }
        });
        selectedTags.clear();
        flowLayout = (FlowLayout) view.findViewById(ViewIds.flowLayout);
        flowLayout.setSingleLine(true);
        flowLayout.setVisibility(View.VISIBLE);

        tagAdapter = new FlowLayoutAdapter(getContext(), tagList);
        tagPopup = new EtfFilterPopupWindow(type, tagList);
        // The popup and the tag bar mirror each other: clearing or adding in the popup updates the
        // bar's selection, and a new code string from the popup becomes extraFilter and starts a
        // new request.
        tagPopup.setListener(new EtfFilterPopupWindow.FilterListener() {
            @Override
            public void onClear() {
                tagAdapter.clearSelection();
            }

            @Override
            public void onItemAdded(QuoteSnapshot item) {
                tagAdapter.setSelectedItem(item);
            }

            @Override
            public void onSelectionChanged(String code) {
                extraFilter = code.replace(",", "|");
                sendRequest();
            }

            @Override
            public void onStateChanged(boolean enabled) {
                flowLayout.setHasSelectToChangeMoreBg(enabled);
            }
        });

        flowLayout.setMoreListener(new FlowLayout.OnMoreListener() {
            @Override
            public void onMoreToggled(boolean showOption) {
                tagPopup.showAsDropDown(view.findViewById(ViewIds.tagView));
                // The second value is tagViewTop plus screenWidth/44 minus 4 scaled units,
                // truncated: with tagViewTop 100, a 1080-pixel screen, scale 1 and density 3, 100
                // + 24.5 - 12 = 112.5 gives 112.
                tagPopup.update(-1, (int) (tagViewTop + AppJumpUtil.screenWidth / 44f - 4f * AppJumpUtil.getScaleFactor() * AppJumpUtil.density));
            }
        });
        flowLayout.setOnSelectListener(new FlowLayout.OnSelectListener() {
            @Override
            public void onSelectionChanged(final Set selectedSet) {
                final StringBuilder builder = new StringBuilder();
                if (selectedSet.size() > 0) {
                    for (Iterator iterator = selectedSet.iterator(); iterator.hasNext(); ) {
                        final int intValue = (Integer) iterator.next();
                        QuoteSnapshot item = (QuoteSnapshot) tagList.get(intValue);
                        String param = StockDataFiller.getMatchingCodes(type, item);
                        builder.append(param);
                        tagPopup.selectItem(item);
                    }
                } else {
                    tagPopup.clearSelection();
                }
                extraFilter = builder.toString().replace(",", "|");
                sendRequest();
            }
        });
        flowLayout.setAdapter(tagAdapter);
    }
}
