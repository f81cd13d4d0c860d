/*
 * Binds a list of security codes to list rows. Each row's figures come from a map of PorDataStruct
 * keyed by code, and a position equal to adPosition gets an ad container instead. getView recycles
 * rows through a ViewHolder stored as the view tag, and the shared click listener reads that same
 * tag to find the row's current code. When built with showExtendedHours, each bind asks
 * SyriMexHelper for the current trade status and swaps in pre- or post-market price and percent. A
 * row whose code has no map entry is blanked.
 */
package app.syrimex;

import com.talrotia.library.android.util.QuoteHelper;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adapters.AdCapableAdapter;
import app.marketdata.MarketDataCache;
import app.res.AttrRes;
import app.res.ColorRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.struct.PorDataStruct;

import java.util.List;
import java.util.Map;

public class PortfolioListAdapter extends AdCapableAdapter {

    /**
     * Colour put back on the nominal price when a row is blanked. It is read once per adapter from
     * a colour resource in each constructor.
     */
    private int defaultTextColor;
    /**
     * Holds the last result of getPriceDisplayStyle and is overwritten on every bind that has
     * data. Only index 0 (an Integer colour), 1 (the arrow Drawable) and 2 (an int visibility) are
     * read.
     */
    private Object[] cachedColors = null;
    /**
     * Map from code to PorDataStruct, held by reference, so entries changed elsewhere show up the
     * next time getView binds that code.
     */
    private Map portDataMap;
    /**
     * Set only by the three-argument constructor. While false, the pre/post views are left alone
     * and the percent takes the same colour as the price.
     */
    private boolean showExtendedHours = false;

    /**
     * One listener serves every row. It reads the ViewHolder from the clicked view's tag, so it
     * relies on getView tagging each inflated row before the listener can fire.
     */
    private View.OnClickListener secBaseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PortfolioListAdapter.ViewHolder holder = (PortfolioListAdapter.ViewHolder) v.getTag();
            // Nothing happens when no menu callback is registered or the row's code is null or
            // empty.
            if (AppJumpUtil.getMenuCallback() != null && !TextUtils.isEmpty(holder.code)) {
                if(AppJumpUtil.isFlagS()) {
                    AppJumpUtil.getMenuCallback().hideSecBase(false);
                    AppJumpUtil.getMenuCallback().showSecBase(holder.code, false);
                } else {
                    AppJumpUtil.getMenuCallback().showSecBase(holder.code, true);
                }
            }
        }
    };

    /**
     * Clears the inherited items list and fills it from movers. Each item is later cast to String
     * in getView, so movers must hold codes.
     */
    public PortfolioListAdapter(final List movers, Map portDataMap) {
        items.clear();
        items.addAll(movers);
        this.portDataMap = portDataMap;
        defaultTextColor = AppJumpUtil.getColorCompat(ColorRes.com_talrotia_black);
    }

    /**
     * Same as the two-argument constructor, but also sets showExtendedHours before items is
     * filled.
     */
    public PortfolioListAdapter(final List movers, Map portDataMap, boolean showExtendedHours) {
        this.showExtendedHours = showExtendedHours;
        items.clear();
        items.addAll(movers);
        this.portDataMap = portDataMap;
        defaultTextColor = AppJumpUtil.getColorCompat(ColorRes.com_talrotia_black);
    }


    @Override
    public int getCount() {
        // Counts through the base class helper, which getView pairs with adPosition and
        // toDataIndex to map list positions onto items.
        return getCountWithAd();
    }


    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        // The ad position skips all holder work. Every other position is turned into an index into
        // items before binding.
        if (adPosition == position) {
            return createAdContainer(parent);
        }
        final int dataIndex = toDataIndex(position);

        final ViewHolder holder;
        // A recycled view is reused only when it carries a tag. A view without one is replaced by
        // a freshly inflated row.
        if (view != null && view.getTag() != null) {
            holder = (ViewHolder) view.getTag();
        } else {
            view = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_us_listitem_view, parent, false);
            holder = new ViewHolder();
            holder.codeText = (TransTextView) view.findViewById(ViewIds.code);
            holder.nameText = (TextView) view.findViewById(ViewIds.name);
            // The name size is scaled once at inflate time, not on each bind.
            AppJumpUtil.setScaledTextSize(holder.nameText, 14.0f);
            holder.nominalText = (TransTextView) view.findViewById(ViewIds.nominal);
            holder.changeText = (TransTextView) view.findViewById(ViewIds.change);
            holder.changePerText = (TransTextView) view.findViewById(ViewIds.change_per);
            holder.mthHighLowLayout = (LinearLayout) view.findViewById(ViewIds.mth_high_low);
            holder.changePerLayout = (LinearLayout) view.findViewById(ViewIds.ll_change_per);
            // Keeps the weight the layout file gave changePerLayout. The regular-session branch
            // uses it to undo the 0.8 weight set during pre/post market.
            holder.changePerWeight = ((LinearLayout.LayoutParams) holder.changePerLayout.getLayoutParams()).weight;
            holder.prePostMarketText = (TransTextView) view.findViewById(ViewIds.pre_post_market);
            holder.prePostPriceText = (TransTextView) view.findViewById(ViewIds.pre_post_price);
            holder.remindText = (TransTextView) view.findViewById(ViewIds.remind);
            holder.highLowText = (TransTextView) view.findViewById(ViewIds.high_low);
            holder.suspendText = (TransTextView) view.findViewById(ViewIds.suspend);
            holder.vcmText = (TransTextView) view.findViewById(ViewIds.vcm);
            holder.finStatusText = (TransTextView) view.findViewById(ViewIds.fin_status);

            // Reads the high/low text colour from the theme, with 0x00FF00 used only when the
            // attribute is not set. The TypedArray is recycled right after reading, as that class
            // requires.
            TypedArray t = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_list_hilo, AttrRes.com_talrotia_list_hilo});
            int paddingColour = t.getColor(0, 0x00FF00);
            t.recycle();
            holder.highLowText.setTextColor(paddingColour);

            holder.arrowImage = (ImageView) view.findViewById(ViewIds.arrow_img);

            // Listener and tag are attached once per inflated row. Rebinding only changes
            // holder.code, so a click always follows the code the row shows now.
            view.setOnClickListener(secBaseClickListener);
            view.setTag(holder);
        }

        // holder.code is set before the data lookup, so the click target matches this position
        // even when the row ends up blanked.
        String code = (String) items.get(dataIndex);
        holder.code = code;
        PorDataStruct portDataStruc = null;
        // A missing key and a null value both lead to the blank-row branch.
        if (portDataMap.get(code) != null) {
            portDataStruc = (PorDataStruct) portDataMap.get(code);
        }

        if (portDataStruc != null) {

            // The tag views (vcm, month high/low, suspend, reminder, fin status) are filled first.
            // hideOverlappingViews, at the end of this branch, then decides among their final
            // contents.
            AppJumpUtil.setVcmLabel(holder.vcmText, portDataStruc.getVcmIndicator(), false);

            AppJumpUtil.fillTags(portDataStruc, holder.mthHighLowLayout, false);

            AppJumpUtil.setSuspendTag(portDataStruc.getSuspend(), holder.suspendText);

            // The reminder text comes from resolveIpoDate, applied to the event field and the IPO
            // date field of the struct.
            AppJumpUtil.setTextTag(true, QuoteHelper.resolveIpoDate(portDataStruc.getEvent(), portDataStruc.getHk_ip_date()), holder.remindText, true);

            AppJumpUtil.setFinStatusView(holder.finStatusText, portDataStruc.getFin_status(), false);

            holder.codeText.setText(MarketDataCache.getDisplayName(portDataStruc.getCode()));
            holder.nameText.setText(portDataStruc.getName());
            // Nominal is passed to defaultIfEmpty with the previous close as the alternative
            // value.
            holder.nominalText.setText(QuoteHelper.defaultIfEmpty(portDataStruc.getNominal(), portDataStruc.getPrvClose()));
            AppJumpUtil.setViewSize(holder.arrowImage, 15, 14);
            // High/low is built by formatPairText with the low first. In extended hours during
            // pre/post market this view is hidden further down.
            holder.highLowText.setText(AppJumpUtil.formatPairText(portDataStruc.getLow(), portDataStruc.getHigh()));
            // Regular change and percent are written here. The pre/post branches overwrite them,
            // so only regular-session rows keep these values.
            holder.changeText.setText(portDataStruc.getChg());
            holder.changePerText.setText(portDataStruc.getChgPercent());

            // These settings are written only when showExtendedHours is on. In the regular-session
            // branch the high/low text and the inflated weight of changePerLayout are restored.
            if (showExtendedHours) {
                // show pre/post market data in place of the regular session figures
                if (SyriMexHelper.isPostMarket()) {
                    // Post market means trade status N, C or P, read from the shared
                    // SyriMexHelper.tradeStatus. The row therefore reflects whatever status the
                    // last requestTradeStatus response stored.
                    holder.prePostPriceText.setText(portDataStruc.getPostNominal());
                    // stripBrackets removes parentheses, so a value such as (+1.23%) is shown as
                    // +1.23%.
                    holder.changePerText.setText(SyriMexHelper.stripBrackets(portDataStruc.getPostChgPercent()));
                    holder.changeText.setText(SyriMexHelper.stripBrackets(portDataStruc.getChgPercent()));
                    holder.highLowText.setVisibility(View.GONE);
                    holder.prePostPriceText.setVisibility(View.VISIBLE);
                    // The same LayoutParams object is edited and set back. This narrows the
                    // percent column to weight 0.8 to make room for the pre/post price, and
                    // setLayoutParams requests a new layout.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.changePerLayout.getLayoutParams();
                    layoutParams.weight = 0.8f;
                    holder.changePerLayout.setLayoutParams(layoutParams);
                    AppJumpUtil.setPrePostText(holder.prePostMarketText, true, AppJumpUtil.getResString(StringRes2.com_talrotia_fid_post_market));
                } else if (SyriMexHelper.isPreMarket()) {
                    // Pre market means trade status R. This branch mirrors the post-market one,
                    // but uses the pre-market price, percent and label.
                    holder.prePostPriceText.setText(portDataStruc.getPreNominal());
                    holder.changePerText.setText(SyriMexHelper.stripBrackets(portDataStruc.getPreChgPercent()));
                    holder.changeText.setText(SyriMexHelper.stripBrackets(portDataStruc.getChgPercent()));
                    holder.highLowText.setVisibility(View.GONE);
                    holder.prePostPriceText.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.changePerLayout.getLayoutParams();
                    layoutParams.weight = 0.8f;
                    holder.changePerLayout.setLayoutParams(layoutParams);
                    AppJumpUtil.setPrePostText(holder.prePostMarketText, true, AppJumpUtil.getResString(StringRes2.com_talrotia_fid_pre_market));
                } else {
                    // Reached for status O, a blank status, or any code other than N, C, P and R.
                    holder.highLowText.setVisibility(View.VISIBLE);
                    holder.prePostPriceText.setVisibility(View.GONE);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.changePerLayout.getLayoutParams();
                    layoutParams.weight = holder.changePerWeight;
                    holder.changePerLayout.setLayoutParams(layoutParams);
                    AppJumpUtil.setPrePostText(holder.prePostMarketText, false, "");
                }
            }

            // Colours and arrow are chosen from the regular change string. A null result leaves a
            // recycled row with the colours and arrow of its previous binding.
            cachedColors = AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.appContext, portDataStruc.getChg());
            if (null != cachedColors) {
                holder.nominalText.setTextColor((Integer) cachedColors[0]);
                holder.changeText.setTextColor((Integer) cachedColors[0]);
                holder.arrowImage.setImageDrawable((Drawable) cachedColors[1]);
                holder.arrowImage.setVisibility((Integer) cachedColors[2]);
                if (showExtendedHours) {
                    // The theme colour is read on every extended-hours bind, with white as the
                    // fallback.
                    TypedArray t = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{
                            AttrRes.com_talrotia_watchlist_us_item
                    });
                    int usColor = t.getColor(0, Color.WHITE);
                    t.recycle();
                    // cachedColors come from getChg, the regular change, so they colour the
                    // percent only in the regular session. During pre/post the percent shows the
                    // session's own figure and takes the theme colour instead.
                    if (!SyriMexHelper.isPostMarket() && !SyriMexHelper.isPreMarket()) {
                        holder.changePerText.setTextColor((Integer) cachedColors[0]);
                    } else {
                        holder.changePerText.setTextColor(usColor);
                    }
                } else {
                    holder.changePerText.setTextColor((Integer) cachedColors[0]);
                }
            }

            // Runs last, after every tag view has been filled or cleared for this binding.
            AppJumpUtil.hideOverlappingViews(holder.suspendText, holder.mthHighLowLayout, null, holder.remindText, holder.vcmText, holder.finStatusText);
        } else {
            // Blanks the row when no data is cached.
            holder.codeText.setText("");
            holder.changeText.setText("");
            holder.changePerText.setText("");
            holder.vcmText.setText("");
            holder.finStatusText.setText("");
            holder.nameText.setText("");
            holder.nominalText.setText("");
            holder.highLowText.setText("");
            holder.remindText.setText("");
            holder.suspendText.setText("");
            // Tags added by fillTags are removed and the price colour goes back to
            // defaultTextColor. Without this, a recycled row would keep the previous code's tags
            // and up/down colour.
            holder.mthHighLowLayout.removeAllViews();
            holder.nominalText.setTextColor(defaultTextColor);
            holder.arrowImage.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Holds one row's views, its bound code and the layout's original percent weight. There is one
     * instance per inflated row, kept as that view's tag.
     */
    class ViewHolder {
        TransTextView codeText;
        TextView nameText;
        TransTextView nominalText;
        TransTextView changeText;
        TransTextView changePerText;
        TransTextView highLowText;
        TransTextView remindText;
        TransTextView suspendText;
        TransTextView vcmText;
        TransTextView finStatusText;
        TransTextView prePostMarketText;
        TransTextView prePostPriceText;
        ImageView arrowImage;
        String code;
        LinearLayout mthHighLowLayout;
        LinearLayout changePerLayout;
        float changePerWeight;
    }
}
