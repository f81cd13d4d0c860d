/*
 * A refresh fragment that sends no request and ignores all UI messages; tabType defaults to "1".
 */
package com.talrotia.library.market.quote;

import android.os.Message;

import com.talrotia.library.external.RefreshContentFragment;

public class PlaceholderFragment extends RefreshContentFragment {
	public String tabType = "1";

	@Override
	public void sendRequest() {

	}

	@Override
	public void _refreshUI(Message msg) {

	}
}
