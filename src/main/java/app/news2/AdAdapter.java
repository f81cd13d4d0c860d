/*
 * Abstract list adapter that keeps three optional ad views, top, mid and bottom, plus matching
 * containers. Each setter stores its view and calls notifyDataSetChanged so the list rebuilds its
 * rows with the new ad. The containers are public fields with no setter.
 */
package app.news2;

import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.google.android.gms.ads.admanager.AdManagerAdView;

public abstract class AdAdapter extends BaseAdapter {

    public AdManagerAdView topAdView;
    public AdManagerAdView midAdView;
    public AdManagerAdView bottomAdView;
    public LinearLayout topAdContainer;
    public LinearLayout midAdContainer;
    public LinearLayout bottomAdContainer;

    public void setTopAdView(AdManagerAdView topAdView) {
        this.topAdView = topAdView;
        notifyDataSetChanged();
    }
    public void setMidAdView(AdManagerAdView midAdView) {
        this.midAdView = midAdView;
        notifyDataSetChanged();
    }
    public void setBottomAdView(AdManagerAdView bottomAdView) {
        this.bottomAdView = bottomAdView;
        notifyDataSetChanged();
    }
}
