/*
 * Hosts the trade screen. It puts an index bar and the bank list into child containers and wires
 * the refresh and search buttons, sending refresh to the bank list fragment and showing the popup
 * bar on search. Each resume logs the screen name "Trade".
 */
package app.thirdparty;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.IndexBarBmpFM;

import java.util.List;

import app.res.LayoutRes;
import app.res.ViewIds;

public class TradeFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(LayoutRes.com_talrotia_third_party_tradeing_base, null);

        IndexBarBmpFM indexBarFragment = new IndexBarBmpFM();
        indexbar = indexBarFragment;
        AppJumpUtil.replaceChildFragment(this, ViewIds.indexbar_content, indexBarFragment);

        BankListFragment bankListFragment = new BankListFragment();
        // childFM is assigned before the refresh listener is set, because that listener calls
        // childFM.sendRequest, which re-sorts the bank list.
        childFM = bankListFragment;
        AppJumpUtil.replaceChildFragment(this, ViewIds.main_content, bankListFragment);


        refresh = view.findViewById(ViewIds.refresh);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                childFM.sendRequest();
            }

        });

        search = view.findViewById(ViewIds.search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupBar(true);
            }
        });

        return view;
    }

    @Override
    public void _refresh(List batchList) {

    }

    @Override
    public void _refreshUI(Message msg) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, not only on the first creation.
        AppJumpUtil.logScreen("Trade");
    }
}
