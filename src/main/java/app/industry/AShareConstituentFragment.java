/*
 * Shows a sortable quote list of one index's constituent stocks, with the index code arriving in
 * the "type" argument. initViews binds the sort header and the list. It also sets the type
 * parameter and request code, 14 or 16, that sendRequest uses, chosen by whether the code is one
 * of three CSI codes. Handler messages drive the UI: what 2 redraws the list, UIREADY shows the
 * parent's shared header controls and redraws the sort arrows, and 201 sends a new request. Both
 * removeRequest and sendRequest call RequestCommand.sendQuoteIndex with "6" for a held request id.
 */
package app.industry;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.BaseSortFragment;
import com.talrotia.library.mq.basefragments.TabbedFragment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import app.adapters.StockListAdapter;
import app.res.LayoutRes;
import app.res.ViewIds;

public class AShareConstituentFragment extends BaseSortFragment {

    private String indexCode = "";
    private View rootView;
    private String requestCode;

    public static AShareConstituentFragment newInstance(String indexCode) {
        AShareConstituentFragment fragment = new AShareConstituentFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", indexCode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle args = getArguments();
        if (args != null) {
            indexCode = args.getString("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.com_talrotia_market_constituent, null);
        initViews();
        // fieldIds is an instance field initializer, so it is already filled here even though it
        // is declared lower down; removeRequest later passes fieldList together with the visible
        // codes.
        fieldList.addAll(Arrays.asList(fieldIds));
        return createView(rootView);
    }

    private void initViews() {
        super.viewIds = new int[]{ViewIds.code, ViewIds.name, ViewIds.nominal, ViewIds.change, ViewIds.changePer};
        // Eight sort field ids serve five header views, and every id here also appears in
        // fieldIds.
        super.sortFields = new String[]{"1", "2", "34", "40", "36", "37", "38", "43"};
        bindSortViews(rootView);
        // Any code that is not one of the three CSI codes, the empty default included, takes the
        // szstock branch with request code 16.
        if (isShanghaiIndex()) {
            typeParam = "&type=csistock" + RequestCommand.groupIdParam + "=rt";
            requestCode = "14";
        } else {
            typeParam = "&type=szstock" + RequestCommand.groupIdParam + "=rt";
            requestCode = "16";
        }
        listView = (MyListViewItemNoMove) rootView.findViewById(ViewIds.list);
        initPullToRefresh(rootView);
        // The list gets the swipe layout only when that layout can be pulled.
        if (swipe.getPullable()) {
            listView.setSwipe(swipe);
        }
        StockListAdapter adapter = new StockListAdapter(codes, resultMap, iconDrawables);
        summaryAdapter = adapter;
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
    }

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            case 2:
                summaryAdapter.notifyDataSetChanged();
                break;
            case UIREADY:
                if (TabbedFragment.firstLayout != null) {
                    TabbedFragment.firstLayout.setVisibility(View.GONE);
                }
                // These are static TabbedFragment header views shared with the hosting tab
                // fragment, so this changes the parent's header directly.
                TabbedFragment.refreshButton.setVisibility(View.VISIBLE);
                TabbedFragment.sortSpinner.setVisibility(View.VISIBLE);
                // Unless updates are set to HAND, the parent's refresh control is hidden.
                if (SettingHelper.updateType != SettingHelper.HAND) {
                    BaseFragment parent = (BaseFragment) getParentFragment();
                    if (parent != null) {
                        parent.refresh.setVisibility(View.GONE);
                    }
                }
                resetArrows();
                refreshArrows(sortIndex, prevSortIndex);
                break;
            case 201:
                sendRequest();
                break;
        }
    }

    private boolean isShanghaiIndex() {
        return indexCode.equals("CSI.000010") || indexCode.equals("CSI.000009") || indexCode.equals("CSI.000002");
    }

    private final int requestTimeout = 2000;

    @Override
    public void removeRequest() {
        // After the base removal, the held id is sent with sortCode and reset to -1, which keeps
        // sendRequest from sending it again. The visible codes then go out with fieldList, and the
        // set is emptied.
        super.removeRequest();
        RequestCommand.sendQuoteIndex("6", requestId, sortCode);
        requestId = -1;
        RequestCommand.sendQuoteLists(visibleCodes, fieldList);
        visibleCodes.clear();
    }

    private String[] fieldIds = new String[]{"1", "2", "3", "4", "34", "40", "36", "37", "38", "43", "41", "42", "319", "18", "9", "10", "11", "12", "315", "327", "286", "422", "438"
    };

    @Override
    public void handleUI(HashMap msg) {
        summaryAdapter.notifyDataSetChanged();
    }

    @Override
    public void applyQuoteStruct(String symbol, PorDataStruct item, Map quoteMap) {
        EventQuoteHelper.fillAShareQuote(symbol, item, quoteMap);
    }

    @Override
    public void sendRequest() {
        // A held id is sent again with prevSortCode before the new request, which uses the current
        // sort code and order, starts at 0 and passes requestTimeout.
        if (requestId != -1) {
            RequestCommand.sendQuoteIndex("6", requestId, prevSortCode);
        }
        requestQuote(requestCode, indexCode, sortCode, sortOrder, 0, requestTimeout, "", "", "");

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Logging is posted to the handler and names a screen only for the six listed codes; any
        // other code logs nothing.
        if (isVisibleToUser) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (indexCode.equals("CSI.000010")) {//SH180
                        AppJumpUtil.logScreen("AShare_Index_SH180");
                    }
                    if (indexCode.equals("CSI.000009")) {//SH380
                        AppJumpUtil.logScreen("AShare_Index_SH380");
                    }
                    if (indexCode.equals("CSI.000002")) {//SHA
                        AppJumpUtil.logScreen("AShare_Index_SHA");
                    }
                    if (indexCode.equals("SZSE.399004")) {//SZ100
                        AppJumpUtil.logScreen("AShare_Index_SZ100");
                    }
                    if (indexCode.equals("SZSE.399001")) {//SZComp
                        AppJumpUtil.logScreen("AShare_Index_SZComp");
                    }
                    if (indexCode.equals("SZSE.399015")) {//SZSCI
                        AppJumpUtil.logScreen("AShare_Index_SZSCI");
                    }
                }
            });
        }
    }
}
