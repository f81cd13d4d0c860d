/*
 * Shows a ranked quote list for the type passed to `newInstance`: 0 for all stocks, 1 for
 * warrants, 2 for CBBCs. `onCreate` reads the type and the rank titles before `onCreateView`
 * builds the list, the spinner and the header texts. Picking a rank option runs `applyRankOption`
 * to set the sort key, direction and filter, then cancels the old request and starts a new one.
 * `sendRequest` chooses the field codes by type and option, and `applyQuoteStruct` fills each row
 * with the matching extra columns. The option index 4 for type 0 switches both the requested
 * fields and the filled columns, so the two methods must stay in step.
 */
package app.market;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.adapters.StockListAdapter;

import app.res.ArrayIds;
import app.res.LayoutRes;
import app.res.ViewIds;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.Top20SortPopupWindow;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.mq.basefragments.StockListFragment;
import com.talrotia.library.mq.basefragments.TabbedFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarketRankFragment extends StockListFragment {
    private View rootView;
	private int type;
    private List rankTitles = new ArrayList();
    private TransTextView capField, rankField;
	private Top20SortPopupWindow sortPopup;
    private String[] capTitles;
    /**
     * `capIndex` stays 0 in this class, so the market cap label always shows the first title.
     */
    private int capIndex = 0,rankIndex = 0;
    private CustomSpinner rankSpinner;
	private final int typeAll = 0;
    private final int typeWarrant = 1;
    private final int typeCbbc = 2;
    private final int typeSpare1 = 3;
    private final int typeSpare2 = 4;
    private final int typeSpare3 = 5;
    private final int typeSpare4 = 6;
    /**
     * Sort direction codes sent with the request: `sortUp` is ascending and `sortDown` is
     * descending.
     */
    private final String sortUp ="A";
    private final String sortDown ="D";
    public String sortField = sortDown;
    public String sortKey = "235";
    private String rankType = "1";
	private String rankFilter="";
	/**
	 * `sendRequest` always asks for these field codes, and adds one of the smaller arrays below
	 * depending on the type and option.
	 */
	private String[] allCodes={"49","1","2","3","4","9","10","11","12","546","34","41","42","40","36","37","38", "223", "286", "422", "217"};
	private String[] capCodes={"43", "55"};
	private String[] warrantCodes={"20", "64", "495", "494"};
	private String[] cbbcCodes={"20", "202"};
	private String[] spareCodes={"78", "43"};
	
	/**
	 * The type travels in the arguments bundle so it survives fragment re-creation, and `onCreate`
	 * reads it back.
	 */
	public static final MarketRankFragment newInstance(int type) {
        MarketRankFragment performanceTable = new MarketRankFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        performanceTable.setArguments(bundle);
        return performanceTable;
    }
	private void initViews(){
        initPullToRefresh(rootView);
        listView = (MyListViewItemNoMove) rootView.findViewById(ViewIds.list);
        summaryAdapter = new StockListAdapter(codes, resultMap, iconDrawables);
        // The remark footer is added only when remarks are not hidden, and its time line is
        // hidden.
        if(!AppJumpUtil.isRemarkHidden()) {
            View footer = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_support_remark, null);
            footer.findViewById(ViewIds.time).setVisibility(View.GONE);
            listView.addFooterView(footer);
        }
        listView.setAdapter(summaryAdapter);
        // The list joins the pull-to-refresh gesture only when the swipe container allows pulling.
        if(swipe.getPullable()){
            listView.setSwipe(swipe);
        }
        listView.setOnScrollListener(this);
        rankSpinner = (CustomSpinner) rootView.findViewById(ViewIds.spinner);		
		
		rankSpinner.setBaseDropDownMenu(false);

		rankSpinner.setPopupWidth(AppJumpUtil.screenValue);
        rankSpinner.setAdapter(new CustomSpinner.StringSpinnerAdapter(rankTitles));
        rankSpinner.setListViewPadding2(CustomSpinner.listPadding,CustomSpinner.listPadding,CustomSpinner.listPadding,CustomSpinner.listPadding);


        // a pending jump from another page preselects the rank option once
        if(type == typeAll) {
            // Another page may leave a row index of 0 to 6, which becomes the starting option. Any
            // other value keeps the current index. Both flags are reset afterwards, so the jump
            // applies to one view only.
            if (StockDataFiller.netflowReady) {
                if (StockDataFiller.rowCount == 0) {
                    rankIndex = 0;
                } else if (StockDataFiller.rowCount == 1) {
                    rankIndex = 1;
                } else if (StockDataFiller.rowCount == 2) {
                    rankIndex = 2;
                } else if (StockDataFiller.rowCount == 3) {
                    rankIndex = 3;
                } else if (StockDataFiller.rowCount == 4) {
                    rankIndex = 4;
                } else if (StockDataFiller.rowCount == 5) {
                    rankIndex = 5;
                } else if (StockDataFiller.rowCount == 6) {
                    rankIndex = 6;
                }
				
                StockDataFiller.rowCount = 0;
                StockDataFiller.netflowReady = false;
            }
        }
        // The sort parameters must match the shown option before the first request goes out.
        rankSpinner.setSelection(rankIndex);
        applyRankOption(rankIndex);
        rankSpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
            @Override
            public void onItemClick(int i) {
                rankIndex = i;
                rankField.setText((String) rankTitles.get(i));
                // The old request is removed while `sortKey` still holds the previous option's
                // key. Only then is the new option applied and requested, and the list scrolls
                // back to the top.
                removeRequest();
                applyRankOption(rankIndex);
                performRequest();
                listView.setSelection(0);
            }
        });
        capTitles = AppJumpUtil.getStringArray(ArrayIds.com_talrotia_market_rank_makcap_title_array);
        capField = (TransTextView) rootView.findViewById(ViewIds.cap_filed);
        rankField = (TransTextView) rootView.findViewById(ViewIds.rank_filed);
        capField.setText(capTitles[capIndex]);
        // `rankTitles` has to be loaded in `onCreate` before this runs, and `rankIndex` must fall
        // inside it.
        rankField.setText((String)rankTitles.get(rankIndex));
        rootView.findViewById(ViewIds.rank_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rankSpinner.performClick();   // the hidden spinner's own list of rankings
            }
        });

        }
	
	
	/**
	 * Sets the request parameters for an option. Options 0 and 1 both sort on field 36: option 0
	 * sorts descending and keeps rows with 36>0, and option 1 sorts ascending and keeps rows with
	 * 36<0. Options 2 to 6 sort descending on their own key with no filter. An unknown index keeps
	 * the previous key and direction but clears the filter.
	 */
	private void applyRankOption(int rankIndex){
        typeParam = RequestCommand.groupIdParam+"=rt";
        rankFilter="";
        switch (rankIndex){
            case 0: {
                sortKey = "36";
                sortField = sortDown;
                rankFilter="36>0";
                break;
            }

            case 1: {
                sortKey = "36";
                sortField = sortUp;
                rankFilter="36<0";
                break;
            }

            case 2:{
                sortKey = "235";
                sortField = sortDown;
                break;
            }

            case 3:{
                sortKey = "38";
                sortField = sortDown;
                break;
            }
            case 4: {
                sortKey = "78";
                sortField = sortDown;

                break;
            }

            case 5:{
                sortKey = "95";
                sortField = sortDown;
                break;
            }
            case 6:{
                sortKey = "96";
                sortField = sortDown;
                break;
            }

            default:
                break;
        }
    }
	@Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        // Runs after the base handling; message 2 redraws the rows.
        switch (msg.what){
            // UIREADY is a custom message code that reshows the shared sort spinner.
            case 2: {
                summaryAdapter.notifyDataSetChanged();
                break;
            }
            case UIREADY:{
                TabbedFragment.sortSpinner.setVisibility(View.VISIBLE);
                break;
            }
        }
    }
    @Override
    public void handleUI(HashMap result) {
        summaryAdapter.notifyDataSetChanged();
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type");
            // All stocks get the full title list. Warrants and CBBCs get only its first four
            // titles and their own rank type.
            rankTitles = Arrays.asList(AppJumpUtil.appResources.getStringArray(ArrayIds.com_talrotia_market_rank_title_array));
            switch (type){
                case typeAll: {
                    rankType = "1";
                    break;
                }
                case typeWarrant: {
                    rankTitles = rankTitles.subList(0, 4);
                    rankType = "3";
                    break;
                }
                case typeCbbc: {
                    rankTitles = rankTitles.subList(0, 4);
                    rankType = "2";
                    break;
                }
            }
    }
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // `createView` wraps the inflated layout, so its result is what the fragment shows.
        rootView = inflater.inflate(LayoutRes.com_talrotia_market_rank, null);
        initViews();
        return createView(rootView);
    }
    @Override
    public void removeRequest() {
        // Sends the current rank request's id and sort key, then the codes last requested with the
        // current field list, and resets both. The next `sendRequest` then starts from nothing.
        RequestCommand.sendQuoteIndex("6", requestId, sortKey);
        requestId = -1;
        RequestCommand.sendQuoteLists(lastRequestedCodes, fieldList);
        lastRequestedCodes.clear();
    }

    @Override
    public void sendRequest() {
        // The field list is rebuilt on every call, so fields never pile up. For all stocks with
        // option 2, it holds the 21 base codes plus the 2 cap codes, 23 in all.
        fieldList = QuoteHelper.toList(allCodes);
        ((StockListAdapter) summaryAdapter).setListType(type);
        switch (type) {
            case typeAll:
                if(rankIndex != 4) {
					fieldList.addAll(QuoteHelper.toList(capCodes)); 
				} else {
					(( StockListAdapter ) summaryAdapter ).setListType( 3 );
					fieldList.addAll(QuoteHelper.toList(spareCodes));
				}
                break;
            case typeWarrant:
                fieldList.addAll(QuoteHelper.toList(warrantCodes));
                break;
            case typeCbbc:
                fieldList.addAll(QuoteHelper.toList(cbbcCodes));
                break;
        }
        // Requests with command 6, the rank type and the current sort key, direction and filter,
        // using 0 and 20 as the range arguments.
        requestQuote("6", rankType, sortKey, sortField, 0, 20, "", rankFilter, "");
    }
	@Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Posting defers the screen log until the handler runs. Each of the three types logs
            // its own screen name, and other types log nothing.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (type == typeAll) {
                        AppJumpUtil.logScreen("HKStock_Ranking_Stock");
                    } else if (type == typeWarrant) {
                        AppJumpUtil.logScreen("HKStock_Ranking_Warrant");
                    } else if (type == typeCbbc) {
                        AppJumpUtil.logScreen("HKStock_Ranking_CBBC");
                    }
                }
            });
        }

    }

    @Override
    public void applyQuoteStruct(String code, PorDataStruct porDataStruct, Map resultMap) {
		// Common quote fields are filled for every row. The branch below adds columns for the same
		// type and option choice that `sendRequest` made.
		StockDataFiller.fillQuoteData(code, porDataStruct, resultMap);
		switch (type) {
            case typeAll:
                if(rankIndex != 4) {
                    StockDataFiller.fillPeYield(code, porDataStruct, resultMap);
                } else {
                    StockDataFiller.fillShortSellPe(code, porDataStruct, resultMap);
                }
                break;
            case typeWarrant:
                StockDataFiller.fillIepIv(code, porDataStruct, resultMap);
                break;
            case typeCbbc:
                StockDataFiller.fillIepIev(code, porDataStruct, resultMap);
                break;
        }
	}
}
