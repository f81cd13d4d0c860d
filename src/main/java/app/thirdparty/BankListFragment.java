/*
 * Shows the trade bank list inside a refreshable container, or a coming-soon view when the
 * repository returns no trade quotes. initViews picks the visible view, adds a footer and installs
 * a BankListAdapter over the quotes. sendRequest, which the parent's refresh button reaches,
 * re-sorts the adapter's existing list on the handler.
 */
package app.thirdparty;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.BankRepository;
import com.talrotia.library.external.RefreshContentFragment;

import java.util.List;

import app.res.LayoutRes;
import app.res.ViewIds;

public class BankListFragment extends RefreshContentFragment {

    View rootView, comingSoonView;
    ImageView comingSoonIcon;
    ListView listView;
    BankListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(LayoutRes.com_talrotia_third_party_tradeing, null);
        initViews();
        return rootView;
    }

    private void initViews() {
        comingSoonView = rootView.findViewById(ViewIds.comingsong);
        comingSoonIcon = rootView.findViewById(ViewIds.icon_comingsong);
        AppJumpUtil.setViewSize(comingSoonIcon, 80,80);
        listView = rootView.findViewById(ViewIds.listview);
        // The choice between the list and the coming-soon view is made once here, and later
        // refreshes do not change it.
        List banks = BankRepository.getTradeQuotes();
        if (banks.size() == 0) {
            comingSoonView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            comingSoonView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        View footerView = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_third_party_tradeing_footerview, null);
        // The footer is added before setAdapter, so it appears below the bank rows.
        listView.addFooterView(footerView);
        adapter = new BankListAdapter(banks);
        listView.setAdapter(adapter);
    }

    @Override
    public void _refreshUI(Message msg) {

    }

    @Override
    public void sendRequest() {
        // Posted to mHandler so that sorting and notifyDataSetChanged run there. It re-reads the
        // favorite preference and reorders the same quotes without fetching new ones.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                adapter.sortBanks();
            }
        });
    }
}
