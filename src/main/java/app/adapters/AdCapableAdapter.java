package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.talrotia.library.android.util.AdUtil;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import app.res.LayoutRes;

import java.util.List;
import java.util.Vector;

/**
 * Base adapter that can put one ad row into a list. adPosition stays at Integer.MAX_VALUE until
 * computeCount places the ad, so no position matches before then.
 */
public abstract class AdCapableAdapter extends BaseAdapter {

	public List items = new Vector();

	protected int adPosition = Integer.MAX_VALUE;
	private boolean adEnabled = true;
	private LinearLayout adContainer;
	private AdManagerAdView adView;

	/**
	 * One container is built once and reused for every ad row; the current adView, if any, is
	 * attached to it.
	 */
	protected View createAdContainer(ViewGroup parent) {
		if (adContainer == null) {
			adContainer = (LinearLayout) LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_ad_layout, parent, false);
			AdUtil.applyBannerLayout(adContainer, adView);
			if (adView != null) adContainer.addView(adView);
		}
		return adContainer;
	}

	protected int getCountWithAd() {
		return computeCount(5);
	}

	/**
	 * The ad is added only when enabled, when there are at least threshold items, when
	 * appsFlyerEnabled is off and when chart mode is 2. It then sits at index threshold and adds
	 * one to the count. Otherwise adPosition is reset to Integer.MAX_VALUE.
	 */
	protected int computeCount(int threshold) {
		int count = items.size();
		if (!adEnabled) return count;
		if (count >= threshold && !AppJumpUtil.appsFlyerEnabled && LoginState.getChartMode() == 2) {
			adPosition = threshold;
			count++;
		} else {
			adPosition = Integer.MAX_VALUE;
		}
		return count;
	}

	/**
	 * The ad position itself maps to the same index, but callers check isAdPosition first.
	 */
	public int toDataIndex(int pos) {
		// rows after the ad slot shift back by one
		if (pos <= adPosition) {
			return pos;
		} else {
			return pos - 1;
		}
	}

	public boolean isAdPosition(int pos) {
		return pos == adPosition;
	}

	public void setItems(List newItems) {
		items.clear();
		if (items != null) items.addAll(newItems);
		notifyDataSetChanged();
	}

	public void setAdEnabled(boolean enabled) {
		this.adEnabled = enabled;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.size() > position ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Replaces the ad inside an existing container so rows already shown pick up the new view.
	 */
	public void setAdView(AdManagerAdView adView) {
		this.adView = adView;
		if (adContainer != null) {
			adContainer.removeAllViews();
			AdUtil.applyBannerLayout(adContainer, adView);
			if (adView != null) adContainer.addView(adView);
		}
	}
}
