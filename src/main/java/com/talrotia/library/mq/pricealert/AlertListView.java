/*
 * Contract for a price-alert list screen: showing sectioned data, tab and alert-type changes,
 * refresh, loading state and a quote data callback.
 */
package com.talrotia.library.mq.pricealert;

import com.talrotia.library.external.RefreshContentFragment;

import java.util.List;
import java.util.Map;

public interface AlertListView {
    public void showData(Map dataMap, List sectionKeys);

    public void onTabSelected(int i);

    public void onRefresh();

    public void onAlertTypeChanged(int alertType);

    public void setLoading(boolean isLoading);

    public RefreshContentFragment.QuoteDataCallBack getQuoteDataCallBack();
}
