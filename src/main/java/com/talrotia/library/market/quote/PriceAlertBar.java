/*
 * Shows a one-line price alert banner inside a quote screen, inflated from a ViewStub on the first
 * showAlert call that has a device token. showAlert picks this screen's row from a merged push map
 * by a user key. It hides the banner when the push is older than the chart's latest date or was
 * already dismissed, and otherwise fills it and can shimmer it. Dismissal is shared state in the
 * price alert preferences: close stores the shown alert id, and showAlert compares against that
 * store.
 */
package com.talrotia.library.market.quote;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import app.res.StringRes2;
import app.res.ViewIds;

import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.PushNotificationHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyShimmerLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.pricealert.PriceAlertHelper;

import chart.indicator.ChartTimeUtil;
import chart.ChartRefresher;

import java.util.Map;

public class PriceAlertBar {
    /**
     * Key for looking up the alert row; the single-argument constructor leaves it null, so
     * getUserKey then falls back to the stock code.
     */
    private String userKey;
    private View parentView;

    private ImageView closeIcon;
    private MyShimmerLayout shimmerLayout;
    private TransTextView alertTime;
    private TransTextView alertType;
    private TransTextView alertValuse;

    private View alertView;
    /**
     * Alert id of the row last shown, written to preferences when the banner is closed; null until
     * a row is shown.
     */
    private String lastAid;

    public PriceAlertBar(String userKey, View quoteViewGroup) {
        this.userKey = userKey;
        this.parentView = quoteViewGroup;
    }

    private String getUserKey() {
        // The stored key is used only when RevampUtils.swipeBackEnabled is set and the key is
        // non-empty; otherwise the app-wide stock code is used.
        if (RevampUtils.swipeBackEnabled && !TextUtils.isEmpty(userKey)) {
            return userKey;
        } else {
            return AppGlobals.getStockCode();
        }
    }

    public void showAlert(Map mapMergePush, boolean isAnim) {
        // Without a device token nothing happens, not even inflation, so a banner shown earlier
        // keeps its current visibility.
        if (TextUtils.isEmpty(PushNotificationHelper.deviceToken))
            return;

        // A ViewStub can be inflated only once, so the views and the close listener are set up
        // only while alertView is still null.
        if (alertView == null) {
            ViewStub viewStub = (ViewStub) parentView.findViewById(ViewIds.alert_stub);
            alertView = viewStub.inflate();
            shimmerLayout = alertView.findViewById(ViewIds.shimmer_ly);
            alertTime = alertView.findViewById(ViewIds.alert_time);
            alertType = alertView.findViewById(ViewIds.alert_type);
            alertValuse = alertView.findViewById(ViewIds.alert_value);
            closeIcon = alertView.findViewById(ViewIds.close);
            AuxiliaryUtil.reSizeView(closeIcon,12,12);

            closeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores lastAid under the current user key, so a later push with the same id
                    // can be matched and kept hidden.
                    AppGlobals.getPriceAlertPreferences().edit().putString(getUserKey(), lastAid).apply();
                    alertView.setVisibility(View.GONE);

                }
            });
        }
        if (mapMergePush != null) {
            if (!TextUtils.isEmpty(getUserKey())) {
                if (mapMergePush.get(getUserKey()) != null) {
                    PriceAlertHelper.AlertRow row = (PriceAlertHelper.AlertRow) mapMergePush.get(getUserKey());
                    String type = row.getType();
                    String time = row.getTime();
                    String value = row.getValue();

                    String latTime = ChartTimeUtil.getDatePatternFor(row.getCode());
                    String pushTime = row.getDate();
                    // Both dates are parsed as longs with 0 as the default, so a missing or
                    // unparsable push date counts as older than any positive latest date and hides
                    // the banner; an empty latest date skips this check.
                    if (!TextUtils.isEmpty(latTime) && StringUtil.parseLongWithDefault(pushTime, 0L) < StringUtil.parseLongWithDefault(latTime, 0L)) {
                        alertView.setVisibility(View.GONE);
                        return;
                    }

                    // The dismissed id is read under row.getCode(); when it equals this row's aid
                    // the banner stays hidden.
                    if (AppGlobals.getPriceAlertPreferences().getString(row.getCode(), "").equals(row.getAid())) {
                        alertView.setVisibility(View.GONE);
                        return;
                    }

                    lastAid = row.getAid();
                    // The stored entry is removed once a new id is shown, so the earlier dismissal
                    // for this code no longer applies.
                    AppGlobals.getPriceAlertPreferences().edit().remove(row.getCode()).apply();
                    View view = alertView;
                    view.setVisibility(View.VISIBLE);
                    alertTime.setText(time);
                    // A space separates the type from the label only in English.
                    alertType.setText(type + (SettingHelper.checkLan(SettingHelper.ENG) ? " " : "") + AppGlobals.getResString(StringRes2.com_talrotia_quote_alert));
                    alertValuse.setText(value);

                    if (isAnim) {
                        // AppGlobals.isLoaded stays true for the 1000 ms shimmer and is reset just
                        // before ChartRefresher.refresh runs.
                        AppGlobals.isLoaded = true;
                        shimmerLayout.startShimmer();
                        shimmerLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                shimmerLayout.stopShimmer();
                                AppGlobals.isLoaded = false;
                                ChartRefresher.refresh();
                            }
                        }, 1000);
                    }
                    return;
                }
            }
        }
        // Any path without a matching row hides the banner.
        alertView.setVisibility(View.GONE);
    }

    public PriceAlertBar(View quoteViewGroup) {
        this.parentView = quoteViewGroup;
    }
}
