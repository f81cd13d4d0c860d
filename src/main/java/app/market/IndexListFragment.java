/*
 * Shows a list of market indexes whose set is chosen by the "type" argument: "LocalIndex",
 * "ChinaIndex", "GlobalIndex" or "MSCIIndex". structList rebuilds codes from MarketDataCache and
 * keeps a WatchlistItem per code in entryMap, which MarketIndexAdapter receives. handleQuoteStruct
 * writes formatted quote values into those entries and raises isNeedRefresh. sendRequest chooses
 * realtime or not, starts a RefreshThread for the visible codes and always posts message 2 so the
 * adapter redraws. On UIREADY, _refreshUI adjusts views held in TabbedFragment's static fields
 * and, for the global list, may swap the list for a popup with an external link.
 */
package app.market;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.StockListFragment;
import com.talrotia.library.mq.basefragments.TabbedFragment;

import app.adapters.MarketIndexAdapter;
import app.marketdata.MarketDataCache;
import app.model.CountTotals;
import quote.QuoteItem;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;
import app.symbol.StockInfo;
import quote.fields.WatchlistItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Overall index list for local, china, global and MSCI.
 */
public class IndexListFragment extends StockListFragment {

	/**
	 * Maps each code to its WatchlistItem. buildCodes fills it, handleQuoteStruct updates it, and
	 * MarketIndexAdapter is given the same map. Entries are never removed here, so codes later
	 * dropped from codes keep theirs.
	 */
	private HashMap entryMap = new HashMap();
	private String indexType = "";
	private TransTextView timeView, time2View;
	private LinearLayout timeLayout;
	private View headerView;
	private View popupLayout;
	private View popupView;
	/**
	 * Source StockInfo list for the current type. It starts empty and is replaced only for China,
	 * Global and MSCI.
	 */
	List dataList = new ArrayList();

    @Override
    public void structList() {
        super.structList();

        // "LocalIndex" matches no branch, so dataList keeps its previous value, which is the empty
        // list on first use.
        if ("ChinaIndex".equals(indexType)) {
            dataList = MarketDataCache.getCodeItems(MarketDataCache.marketChina);
        } else {
            if ("GlobalIndex".equals(indexType)) {
                dataList = MarketDataCache.getCodeItems(MarketDataCache.marketGlobal);
            } else if (indexType.equals("MSCIIndex")) {
                //msci
                dataList = MarketDataCache.getCodeItems(MarketDataCache.marketMsci);
            }
        }
        if (null == dataList) {
            dataList = new ArrayList();
        }
        // codes is cleared before buildCodes runs, so buildCodes' copy starts empty and the result
        // holds only this pass's codes, in list order.
        codes.clear();
        codes.addAll(buildCodes(dataList));

        // Accounts at level 0 lose the codes in StockDataFiller.globalIndexCodes. removeAll drops
        // every occurrence, while their entries stay in entryMap.
        if ("GlobalIndex".equals(indexType) && LoginState.getAccountLevel() == 0) {
            codes.removeAll(Arrays.asList(StockDataFiller.globalIndexCodes));
        }

    }

	/**
	 * Appends each non-blank code not yet present to a copy of codes and creates its entry, with
	 * setPrevClose given the code and setName the short name. For codes "A", " ", "A", "B" on an
	 * empty codes list, the result is ["A", "B"]: the blank is skipped and only the first "A" gets
	 * an entry. A null or empty input returns the plain copy.
	 */
	private List buildCodes(List list) {
		List codeList = new ArrayList(codes);
		if (list != null && list.size() > 0) {
			for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
				StockInfo codeItem = (StockInfo) iterator.next();
				String code = codeItem.getCode();
				if (code != null && !code.trim().equals("")) {
					if (!codeList.contains(code)) {
						WatchlistItem entry = new WatchlistItem();
						entry.setPrevClose(code);
						entry.setName(codeItem.getShortName());
						codeList.add(code);
						entryMap.put(code, entry);
					}
				}
			}
		}
		return codeList;
	}

    /**
     * Does nothing; quote values reach the rows through handleQuoteStruct and entryMap instead.
     */
    @Override
    public void applyQuoteStruct(String code, PorDataStruct item, Map field2Values) {
    }

    @Override
	public void handleQuoteStruct(QuoteItem quoteItem, HashMap refreshMap) {
		String code = quoteItem.getCode();
		Map data = quoteItem.getFieldMap();
		// Quotes with a null or empty code, or a code without an entry, are ignored. A match fills
		// the entry and sets isNeedRefresh for the base class.
		if (code != null && !"".equals(code) && entryMap.containsKey(code)) {
			WatchlistItem entry = (WatchlistItem) entryMap.get(code);
			if (entry != null) {
                fillEntry(entry, data);
				isNeedRefresh = true;
			}

		}

    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);

        switch (msg.what) {
            case 2:
                summaryAdapter.notifyDataSetChanged();
                break;
            case UIREADY:
                // A hidden tab returns here, so it leaves the static TabbedFragment views alone.
                if (!isVisible) return;
                View firstLayout = TabbedFragment.firstLayout;
                if (firstLayout != null)
                    firstLayout.setVisibility(View.GONE);
                TabbedFragment.refreshButton.setVisibility(View.GONE);
                // Only the global list is trade-restricted. "LocalIndex" skips both
                // setTradeRestricted and hiding sortSpinner.
                if (indexType.equals("ChinaIndex")) {
                    setTradeRestricted(false);
                    TabbedFragment.sortSpinner.setVisibility(View.GONE);
                } else if (indexType.equals("GlobalIndex")) {
                    setTradeRestricted(true);
                    TabbedFragment.sortSpinner.setVisibility(View.GONE);
                } else if (indexType.equals("MSCIIndex")){
                    setTradeRestricted(false);
                    TabbedFragment.sortSpinner.setVisibility(View.GONE);
                }

                summaryAdapter.setItems(codes);
                // When updates are not manual (SettingHelper.HAND), the parent fragment's refresh
                // button is hidden as well.
                if (SettingHelper.updateType != SettingHelper.HAND) {
                    BaseFragment parentFragment = (BaseFragment) getParentFragment();
                    if (parentFragment != null) {
                        ImageView refreshButton = parentFragment.refresh;
                        if (refreshButton != null) {
                            refreshButton.setVisibility(View.GONE);  //hide refresh button item if realtime type setting
                        }
                    }
                }

                if (timeLayout != null) {
                    // For the global list with isFlagO, the time row is shown with the global tip.
                    // Without the flag only its text changes, and setTradeRestricted(true) has
                    // already hidden the row in that case. Other types hide the row.
                    if(indexType.equals("GlobalIndex")){
                    	if(AppJumpUtil.isFlagO()){
							timeLayout.setVisibility(View.VISIBLE);
							timeView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_tip_market_indexes_global));
						}else{
							timeView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_tip_market_indexes_global_trade));
						}
                    }else {
                        timeLayout.setVisibility(View.GONE);
                    }
                }
                if(time2View != null){
                    // The second time line appears only for the global list with isFlagO.
                    if(indexType.equals("GlobalIndex") && AppJumpUtil.isFlagO()){
                        time2View.setVisibility(View.VISIBLE);
                        time2View.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_tip_market_indexes_nasdaq));
                    }else{
                        time2View.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    /**
     * With isRestricted true and isFlagO false, the list, header and time row are hidden, the
     * popup shown and pulling disabled. Any other call shows the list and header and hides the
     * popup. bindViews must have run first, since headerView, popupLayout and timeLayout are
     * dereferenced.
     */
    private void setTradeRestricted(boolean isRestricted) {
        if (isRestricted && !AppJumpUtil.isFlagO()) {
            listView.setVisibility(View.GONE);
            headerView.setVisibility(View.GONE);
            popupLayout.setVisibility(View.VISIBLE);
            timeLayout.setVisibility(View.GONE);
            swipe.setPullable(false);
        } else {
            listView.setVisibility(View.VISIBLE);
            headerView.setVisibility(View.VISIBLE);
            popupLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            indexType = bundle.getString("type");
        }
    }

    /**
     * Eight field codes turned into fieldList in onCreateView; fillEntry reads the same eight keys
     * from incoming quote maps.
     */
    private String[] fieldCodes = {"40", "36", "34", "92", "41", "42", "37", "49"};

    @Override
    public void sendRequest() {
        // Only "LocalIndex" turns realtime on and the other three known types turn it off; any
        // other value leaves realtimeEnabled as it was.
        if (indexType.equals("LocalIndex")) {
            realtimeEnabled = true;
        }else if(indexType.equals("ChinaIndex")){
            realtimeEnabled = false;
        }else if(indexType.equals("GlobalIndex")){
            realtimeEnabled = false;
        }else if(indexType.equals("MSCIIndex")){
            realtimeEnabled = false;
        }

        // With no codes, loading is hidden and no thread starts. Otherwise only the visible slice
        // of codes goes to a RefreshThread.
        if(codes.size() == 0){
            setLoadingVisibility(false);
        }else{
            visibleCodes.clear();
            visibleCodes = QuoteHelper.sliceVisibleItems(listView, codes);
            new RefreshThread().start();
        }
        // Sent in both cases, so the message-2 branch of _refreshUI redraws the adapter.
        mHandler.sendEmptyMessage(2);
    }

    @Override
    public void removeRequest() {
        // After the base removal, the quote list for lastRequestedCodes is sent with fieldList and
        // the codes are cleared, so the next request starts from an empty set.
        super.removeRequest();
        RequestCommand.sendQuoteLists(lastRequestedCodes, fieldList);
        lastRequestedCodes.clear();
    }

	@Override
	public View onCreateView(LayoutInflater inflater,
		ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(
            LayoutRes.com_talrotia_market_index_main, null);
        code108 = new String[]{"index_json2"};
        bindViews(view);
		typeParam = RequestCommand.groupIdParam + "=rt&type=" + "index";
		fieldList = QuoteHelper.toList(fieldCodes);
		return createView(view);
	}
    
    private void bindViews(View mainView) {
    	timeLayout = (LinearLayout)mainView.findViewById(ViewIds.time_ll);
        timeView = (TransTextView)mainView.findViewById(ViewIds.time);
        time2View=(TransTextView)mainView.findViewById(ViewIds.time2);
        View tips_hkex = mainView.findViewById(ViewIds.tips_hkex);
        tips_hkex.setVisibility(AppJumpUtil.isFlagO() ? View.GONE : View.VISIBLE);
        listView = (MyListViewItemNoMove) mainView.findViewById(ViewIds.list);
        // indexType, set in onCreate before onCreateView, is fixed into the adapter here. entryMap
        // is the same map fillEntry writes into, so quote updates reach the adapter without
        // copying.
        MarketIndexAdapter adapter = new MarketIndexAdapter(indexType, iconDrawables, entryMap);
        summaryAdapter = adapter;
        listView.setAdapter(adapter);

        initPullToRefresh(mainView);
        if (swipe.getPullable()) {
            listView.setSwipe(swipe);
        }

        listView.setOnScrollListener(this);

        headerView = mainView.findViewById(ViewIds.list_header);
        popupLayout = mainView.findViewById(ViewIds.global_popup_layout);
        popupView = mainView.findViewById(ViewIds.global_popup_textview);
        // Tapping the popup text opens a dialog. OK opens the global index link with ACTION_VIEW;
        // the cancel listener is empty, so Cancel only closes the dialog.
        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(StringRes2.com_talrotia_global_popup_msg);
                builder
                        .setPositiveButton(
                                StringRes2.com_talrotia_ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(StringRes2.com_talrotia_global_index_link))));
                                    }
                                });
                builder.setNegativeButton(StringRes2.com_talrotia_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.create().show();
            }
        });
    }

	/**
	 * Each key overwrites its field only when present, so a partial quote keeps values set by
	 * earlier ones. Keys "34", "41", "42", "37" and "49" with a null value become "". "37" must
	 * hold a Long and "92" a CountTotals, or the cast throws ClassCastException.
	 */
	private void fillEntry(WatchlistItem entry, Map data) {
        if(data.containsKey("40"))
		    entry.setLastPrice(StringUtil.formatNumber(data.get("40"), 2, true));

        if(data.containsKey("36"))
		    entry.setTime(StringUtil.formatPercent(data.get("36"), 2, true));

        if(data.containsKey("92"))
            entry.setDetail((CountTotals)data.get("92"));

		if(data.containsKey("34"))
            entry.setHigh(data.get("34") == null ? "" : StringUtil.formatDecimal(data.get("34"), 2, false));

        if(data.containsKey("41"))
            entry.setVolumeText(data.get("41") == null ? "" : StringUtil.formatDecimal(data.get("41"), 2, false));

        if(data.containsKey("42"))
            entry.setAmount(data.get("42") == null ? "" : StringUtil.formatDecimal(data.get("42"), 2, false));

        if(data.containsKey("37"))
            entry.setChange(data.get("37") == null ? "" : StringUtil.formatByLanguage((Long)data.get("37"), 2));

		if(data.containsKey("49"))
            entry.setChangeRate(data.get("49") == null ? "" : StringUtil.formatDecimal(data.get("49"), 2, false));

	}

    public static final IndexListFragment newInstance(String indexType) {
        IndexListFragment fragment = new IndexListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", indexType);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Each quote batch resets the adapter's items to the current codes.
     */
    @Override
    public void handleUI(HashMap refreshMap) {
        summaryAdapter.setItems(codes);
    }

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// When the tab becomes hidden after its layout exists, the static sortSpinner is hidden. A
		// visible tab logs a screen name for the four known types only.
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if ("LocalIndex".equals(indexType)) {
						AppJumpUtil.logScreen("HKStock_Index_Local");
					} else if ("ChinaIndex".equals(indexType)) {
						AppJumpUtil.logScreen("AShare_Index_China");
					} else if ("GlobalIndex".equals(indexType)) {
						AppJumpUtil.logScreen("HKStock_Index_Global");
					} else if ("MSCIIndex".equals(indexType)) {
						AppJumpUtil.logScreen("HKStock_Index_MSCI");
					}
				}
			});
		} else {
			if (hadInitializeLayout)
				TabbedFragment.sortSpinner.setVisibility(View.GONE);
		}
	}

}
