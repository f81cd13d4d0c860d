/*
 * Binds the views of one depth row once and fills them from a FutureQuote on each bind call.
 * bindViews must run first with a non-null view, because bind and bindPremium write straight into
 * the fields it assigns. bind calls bindPremium first, then sets the nominal, change and percent
 * texts, colours all three and the arrow from a single style array derived from the change text,
 * and fills the remaining price, volume and interest fields as plain text.
 */
package app.futures.watchlist;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.SettingHelper;

import app.res.AttrRes;
import app.res.ViewIds;

/**
 * Holds the views of one depth row and fills them from a FutureQuote.
 */
public class DepthRowHolder {
    /**
     * Each field stays null until bindViews runs with a non-null view; bind has no null checks of
     * its own on them.
     */
    public TransTextView nominalView, changeView, changePercentView, premiumNameView, premiumView, highView, lowView, openView, closeView, volumeView, tickView, volumeTickView;
    /**
     * Package-private, unlike the fields above; bind fills them last, from open interest, total
     * volume and open volume.
     */
    TransTextView prevVolumeView, golView, nolView;
    public ImageView arrowView;

    /**
     * A null view returns at once and assigns nothing, so every view field keeps its previous
     * value, null on a fresh holder.
     */
    public void bindViews(View view) {
        if (view == null) {
            return;
        }
        nominalView = (TransTextView) view.findViewById(ViewIds.nominal);
        changeView = (TransTextView) view.findViewById(ViewIds.chg);
        changePercentView = (TransTextView) view.findViewById(ViewIds.chg_per);
        premiumNameView = (TransTextView) view.findViewById(ViewIds.prem_name);
        premiumView = (TransTextView) view.findViewById(ViewIds.prem);
        highView = (TransTextView) view.findViewById(ViewIds.high);
        lowView = (TransTextView) view.findViewById(ViewIds.low);
        openView = (TransTextView) view.findViewById(ViewIds.open);
        closeView = (TransTextView) view.findViewById(ViewIds.close);
        volumeView = (TransTextView) view.findViewById(ViewIds.vol);
        tickView = (TransTextView) view.findViewById(ViewIds.tick);
        volumeTickView = (TransTextView) view.findViewById(ViewIds.vol_tick);
        prevVolumeView = (TransTextView) view.findViewById(ViewIds.prv_vlo);
        golView = (TransTextView) view.findViewById(ViewIds.gol);
        nolView = (TransTextView) view.findViewById(ViewIds.nol);

        arrowView = (ImageView) view.findViewById(ViewIds.arrow);
        // The arrow is resized to 17 by 17 through AppJumpUtil.setViewSize each time the views are
        // bound.
        AppJumpUtil.setViewSize(arrowView, 17, 17);
    }

    /**
     * The theme color com_talrotia_txt01 (black if unset) is used when the premium is empty or zero.
     * The TypedArray is recycled straight after the color is read.
     */
    private void bindPremium(FutureQuote quoteItem) {
        // The theme is read from AppJumpUtil.currentActivity, so a current activity must be set
        // whenever a row is bound.
        TypedArray ta = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_txt01});
        int color = ta.getColor(0, Color.BLACK);
        ta.recycle();
        premiumNameView.setText(quoteItem.getWaterState());
        // The text is set before the empty check, so a recycled row with an empty premium still
        // has its old text replaced.
        premiumView.setText(quoteItem.getWater());
        if (TextUtils.isEmpty(quoteItem.getWater())) {
            // Only the name view is hidden; premiumView stays visible with empty text.
            premiumNameView.setVisibility(View.GONE);
            premiumNameView.setTextColor(color);
            premiumView.setTextColor(color);

        } else {
            premiumNameView.setVisibility(View.VISIBLE);
            // Only English shows the sign; other languages show the bare value
            if ("eng".equals(SettingHelper.getLang())) {
                premiumView.setText(quoteItem.getWater());
            } else {
                // replace removes every minus or plus sign, not only the leading one: "-12.5"
                // shows as "12.5" and "+3" as "3". A value with no sign keeps the text set above.
                if (quoteItem.getWater().startsWith("-")) {
                    premiumView.setText(quoteItem.getWater().replace("-", ""));
                }
                if (quoteItem.getWater().startsWith("+")) {
                    premiumView.setText(quoteItem.getWater().replace("+", ""));
                }
            }
            // The colour is taken from the original string, sign included, so "-12.5" is drawn in
            // the down colour even though it is displayed as "12.5". A value parsing to exactly 0
            // takes the theme colour.
            if (StringUtil.parseDoubleSafe(quoteItem.getWater()) > 0) {
                premiumNameView.setTextColor(AppJumpUtil.getUpDownColor(true));
                premiumView.setTextColor(AppJumpUtil.getUpDownColor(true));
            } else if (StringUtil.parseDoubleSafe(quoteItem.getWater()) < 0) {
                premiumNameView.setTextColor(AppJumpUtil.getUpDownColor(false));
                premiumView.setTextColor(AppJumpUtil.getUpDownColor(false));
            } else {
                premiumNameView.setTextColor(color);
                premiumView.setTextColor(color);
            }

        }
    }

    /**
     * A null quote returns before anything is touched, so the row keeps whatever it showed last.
     */
    public void bind(FutureQuote quoteItem) {
        if (quoteItem == null) {
            return;
        }
        bindPremium(quoteItem);
        nominalView.setText(quoteItem.getNominal());
        changeView.setText(quoteItem.getChange());
        changePercentView.setText(quoteItem.getChangePercent());

        // The casts below depend on the array layout: index 0 is an int colour, index 1 the arrow
        // Drawable, index 2 a View visibility constant.
        Object[] priceStyle = AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.appContext, quoteItem.getChange());
        nominalView.setTextColor((int) priceStyle[0]);
        changePercentView.setTextColor((int) priceStyle[0]);
        changeView.setTextColor((int) priceStyle[0]);
        arrowView.setImageDrawable((Drawable) priceStyle[1]);
        arrowView.setVisibility((int) priceStyle[2]);

        highView.setText(quoteItem.getHigh());
        lowView.setText(quoteItem.getLow());
        openView.setText(quoteItem.getPreviousClose());
        closeView.setText(quoteItem.getLastPrice());
        volumeView.setText(quoteItem.getTurnover());
        tickView.setText(quoteItem.getDivisor());
        volumeTickView.setText(quoteItem.getRatio());

        prevVolumeView.setText(quoteItem.getOpenInterest());
        golView.setText(quoteItem.getTotalVolume());

        nolView.setText(quoteItem.getOpenVolume());

    }
}
