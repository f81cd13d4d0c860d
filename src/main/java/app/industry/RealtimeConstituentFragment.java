/*
 * Streams quotes for the filtered stock list of exchange index 0 or 1, taken from the "type"
 * argument. sendRequest opens a subscription through fetchIntResultSync and keeps the returned
 * requestId. removeRequest closes it with sendQuoteIndex and unsubscribes the visible codes.
 * Updates reach the list through applyQuoteStruct and handleUI, which only notify the adapter,
 * while message 201 re-sends the request. initParams sets the market code and type parameter and
 * adds fieldNames to fieldList before the views are built.
 */
package app.industry;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.TabbedFragment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import app.adapters.StockListAdapter;

import app.res.LayoutRes;
import app.res.ViewIds;

public class RealtimeConstituentFragment extends com.talrotia.library.mq.basefragments.StockListFragment {
    /**
     * "9" for index 0 and "11" for index 1, sent as the market argument of the subscription.
     */
    private String marketCode;
    private int exchangeIndex;
    private final String filterExpression = "(315=ST|315=*ST|315=S*ST|315=SST)";
    /**
     * Field identifiers added to fieldList by initParams; removeRequest passes the same list when
     * it unsubscribes the visible codes.
     */
    private String[] fieldNames = new String[]{
            "1", "2", "4", "3", "34", "40", "36", "37", "38", "43", "41", "42", "319",
            "18", "9", "10", "11", "12", "315", "327", "286", "422", "438"};

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            // Re-sends the subscription; the previous requestId is handed back in.
            case 201:
                sendRequest();
                break;

            case 2:
                summaryAdapter.notifyDataSetChanged();

                break;
            // Unlike AShareConstituentFragment2, this page hides the time row, and it hides the
            // parent's refresh control unless updates are manual.
            case UIREADY:
                if (TabbedFragment.firstLayout != null) {
                    TabbedFragment.firstLayout.setVisibility(View.GONE);
                }
                if (SettingHelper.updateType != SettingHelper.HAND) {
                    BaseFragment fragment = (BaseFragment) getParentFragment();
                    if (fragment != null) {
                        fragment.refresh.setVisibility(View.GONE);
                    }
                }
                break;

        }
    }

    @Override
    public void sendRequest() {
        // The returned id replaces requestId, and removeRequest uses it to end the subscription.
        requestId = RequestCommand.fetchIntResultSync("6", requestId, commandType, marketCode, "1", "A", 0, 1000, "", filterExpression, "");
    }

    @Override
    public void applyQuoteStruct(String code, PorDataStruct o, Map resultMap) {
        EventQuoteHelper.fillAShareQuote(code, o, resultMap);
    }

    @Override
    public void handleUI(HashMap map) {
        summaryAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.com_talrotia_market_constituent, null);
        initParams();
        initViews(view);
        return createView(view);
    }

    private void initParams() {
        // Both exchanges use the "=rt" group value; only the type name and market code differ.
        if (exchangeIndex == 0) {
            marketCode = "9";
            typeParam = "&type=csistock" + RequestCommand.groupIdParam + "=rt";
        } else if (exchangeIndex == 1) {
            marketCode = "11";
            typeParam = "&type=szstock" + RequestCommand.groupIdParam + "=rt";
        }
        fieldList.addAll(Arrays.asList(fieldNames));
    }

    private void initViews(View root) {
        listView = root.findViewById(ViewIds.list);
        summaryAdapter = new StockListAdapter(codes, resultMap, iconDrawables);
        ((StockListAdapter) summaryAdapter).setListType(0);
        listView.setAdapter(summaryAdapter);
        initPullToRefresh(root);
        // The swipe is attached to the list only when it reports itself as pullable.
        if (swipe.getPullable()) {
            listView.setSwipe(swipe);
        }
        listView.setOnScrollListener(this);
    }

    public static RealtimeConstituentFragment newInstance(int exchangeIndex) {
        RealtimeConstituentFragment fragment = new RealtimeConstituentFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", exchangeIndex);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            exchangeIndex = args.getInt("type");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (exchangeIndex == 0) {
                        AppJumpUtil.logScreen("AShare_RiskAlert_SH");
                    }
                    if (exchangeIndex == 1) {
                        AppJumpUtil.logScreen("AShare_RiskAlert_SZ");
                    }
                }
            });

        }
    }

    @Override
    public void removeRequest() {
        super.removeRequest();
        // -1 means no open subscription; resetting it makes a second call skip the cancel.
        if (requestId != -1) {
            String ones = "1";
            RequestCommand.sendQuoteIndex("6", requestId, ones);
            requestId = -1;
        }
        // Visible codes are unsubscribed with fieldList, and both code lists are cleared so that
        // the next scroll requests them again.
        if (visibleCodes.size() > 0) {
            RequestCommand.sendQuoteLists(visibleCodes, fieldList);
            visibleCodes.clear();
            lastRequestedCodes.clear();
        }
    }

}
