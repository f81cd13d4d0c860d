/*
 * Handles some ad app events through AdUtil and forwards every event except "landing" to an
 * optional wrapped listener.
 */
package com.talrotia.library.android.util;

import com.google.android.gms.ads.admanager.AppEventListener;

public class AppEventRelay implements AppEventListener {
	private AppEventListener listener;

	public AppEventRelay(AppEventListener listener) {
		this.listener = listener;
	}

	@Override
	public void onAppEvent(String name, String info) {
		// Returns early, so the wrapped listener never receives "landing"; name must be non-null.
		if (name.equals("landing")) {
			AdUtil.openPageDirect(info);
			return;
		}

		if (name.equals("code")) {
			AdUtil.popupPending = true;
			AdUtil.openPage(info);
		}

		if (name.equals("clickcnt_url")) {
			AdUtil.pingUrl(info);
		}

		if (listener != null)
			listener.onAppEvent(name, info);
	}
}
