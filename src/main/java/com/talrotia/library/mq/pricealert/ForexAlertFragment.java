/*
 * Forex version of the price alert screen. onCreate reads an optional currency code from the
 * arguments and then clears them. onCreateView inflates the layout, clears
 * PriceAlertHelper.fxNameCache, and builds the forex setting panel from a view stub before running
 * the shared view setup. onDestroyView copies the panel's currency code and bank id back into
 * fields, so a recreated view starts from them, and closes the panel's dialogs. Back presses go to
 * ForexMainFragment when it is the current fragment.
 */
package com.talrotia.library.mq.pricealert;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.marketquote.forex.ForexMainFragment;

public class ForexAlertFragment extends PriceAlertFragment2 {
    private View view;

    private String currencyCode = null;
    private String savedBank = null;

    /**
     * Does nothing if the root view is not inflated yet. popupController and controller are
     * created before setupViews because setupViews hands popupController to a newly built monitor
     * adapter.
     */
    private void initForexSetup(LayoutInflater layoutInflater) {
        if (view != null) {
            View v = ((ViewStub) view.findViewById(ViewIds.forex_setting_part)).inflate();
            popupController = new NumberKeyboardPopup(alertType);
            controller = new ForexAlertPopup(v, popupController, currencyCode, savedBank);
            setupViews(layoutInflater, view);
            // alerted items are not clickable when a currency code was passed in
            if (!TextUtils.isEmpty(currencyCode)) {
                alertedAdapter.setClickable(false);
            }
        }
    }

    /**
     * The code is stored under "localCurCode", the key that readCurrencyArgument reads back.
     */
    public static ForexAlertFragment newInstance(String currencyCode) {
        Bundle args = new Bundle();
        args.putString("localCurCode", currencyCode);
        ForexAlertFragment fragment = new ForexAlertFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    AlertAdapter.ReAddListener createItemListener() {
        // Re-adding an alerted item loads that record into the forex panel for editing. A null
        // record, or a panel that does not exist yet, is ignored.
        return new AlertAdapter.ReAddListener() {
            @Override
            public void onReAdd(alert.AlertRecord alertRecord) {
                if (alertRecord != null && controller != null) {
                    AlertController c = controller;
                    c.bindItem(alertRecord);
                }
            }
        };
    }


    @Override
    void initAddButton(View container) {
        super.initAddButton(container);
        // Header labels for the alerted page: currency, bank and TT type, paired with the field
        // ids by position.
        int[] fieldIds = {ViewIds.field1, ViewIds.field2, ViewIds.field3};
        int[] labelIds = {
                StringRes2.com_talrotia_forex_alert_currency,
                StringRes2.com_talrotia_forex_alert_bank,
                StringRes2.com_talrotia_forex_alert_tt_type};
        for (int i = 0; i < 3; i++) {
            TransTextView fieldText = container.findViewById(fieldIds[i]);
            fieldText.setText(AppJumpUtil.getResString(labelIds[i]));
        }
    }

    @Override
    void setupExtraViews(View addedContainer) {
        super.setupExtraViews(addedContainer);
        // Sets the same three labels on the monitor page's header row.
        int[] fieldTextIds = {ViewIds.field1, ViewIds.field2, ViewIds.field3};
        int[] labelIds = {StringRes2.com_talrotia_forex_alert_currency, StringRes2.com_talrotia_forex_alert_bank, StringRes2.com_talrotia_forex_alert_tt_type};
        for (int i = 0; i < 3; i++) {
            TransTextView fieldText = addedContainer.findViewById(fieldTextIds[i]);
            fieldText.setText(AppJumpUtil.getResString(labelIds[i]));
        }
    }

    protected void readCurrencyArgument() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            currencyCode = bundle.getString("localCurCode");
            // The arguments are cleared once they are read. A later call then finds no bundle and
            // keeps the currencyCode that onDestroyView may have saved.
            setArguments(null);
        }
    }

    @Override
    public boolean onBackPressed() {
        BaseFragment fragment = AppJumpUtil.currentFragment;
        // When the current fragment is a ForexMainFragment, back returns it to its main view and
        // the event counts as handled. Otherwise the base class handles it.
        boolean isMainFragment = fragment != null && fragment instanceof ForexMainFragment;
        if (isMainFragment) {
            ((ForexMainFragment) fragment).backToMainView();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readCurrencyArgument();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(LayoutRes.com_talrotia_quote_alert_menu_ly, null, false);
        // Clears the shared forex name cache each time the view is built.
        PriceAlertHelper.fxNameCache.clear();
        initForexSetup(inflater);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (controller != null) {
            // These casts rely on controller being the ForexAlertPopup created in initForexSetup.
            currencyCode = ((ForexAlertPopup) controller).getCurrencyCodeValue();
            savedBank = ((ForexAlertPopup) controller).getBankId();
            ((ForexAlertPopup) controller).dismissDialogs();
        }

    }

    @Override
    public void startMyTimer() {
        super.startMyTimer();
        // Each timer start also reloads the data for the current tab.
        refreshTabData(currentTab);
    }
}
