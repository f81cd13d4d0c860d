/*
 * Inflates a queue advertisement layout and wires its update button, which starts an in-app
 * subscription when IAPUtil reports support and otherwise opens a product URL taken from a string
 * resource. onCreateView inflates the view and then sets up the button, in that order, because
 * setupUpdateButton reads adView. sendRequest fetches nothing and only hides the loading state. A
 * screen-view log fires each time the fragment becomes visible to the user.
 */
package com.talrotia.library.market.quote;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.IAPUtil;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;

import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

public class QueueAdFragment extends RefreshContentFragment {

    private View adView;
    private TextView updateTextView;

    /**
     * Must run after adView is inflated, since the button is looked up inside it; onCreateView
     * calls it right after inflating.
     */
    private void setupUpdateButton() {
        updateTextView = adView.findViewById(ViewIds.queue_ad_update);

        // Text is drawn at 15 when SettingHelper.checkLan(ENG) is true and at 18 otherwise.
        AppJumpUtil.setScaledTextSize(updateTextView, SettingHelper.checkLan(SettingHelper.ENG) ? 15.0f : 18.0f);
        updateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Subscription and the product URL are exclusive: the URL is opened only when
                // in-app purchase is not supported.
                if (IAPUtil.isIapSupported()) {
                    IAPUtil.subscribe(AppJumpUtil.appContext);
                } else {
                    QuoteHelper.openUrl(AppJumpUtil.getResString(StringRes2.com_talrotia_levy_product_url));
                }
            }
        });
    }

    @Override
    public void _refreshUI(Message msg) {
        // Not used
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout root's own layout parameters are not applied
        // here; createView wraps the bare view.
        adView = inflater.inflate(LayoutRes.com_talrotia_quote_queue_ad, null);
        setupUpdateButton();

        return createView(adView);
    }

    @Override
    public void sendRequest() {
        // Nothing is loaded for this screen, so a refresh just clears the loading indicator.
        setLoadingVisibility(false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The logged name is "Quote_Queue" alone unless swipe back is enabled, in which case
            // versionTag is put in front of it.
            AppJumpUtil.logScreen((RevampUtils.swipeBackEnabled ? RevampUtils.versionTag : "") + "Quote_Queue");
        }
    }

}
