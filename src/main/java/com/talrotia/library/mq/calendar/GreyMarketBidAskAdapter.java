/*
 * Fills a fixed number of bid/ask rows in a list from a map of StockQuote objects keyed by row
 * index. setBidAskData swaps in a copy of the caller's map and asks the list to redraw. getView
 * then reads the quote for each row and writes its values into the row's text views. Each row's
 * height is set to an equal share of the ListView height. Rows at index 5 and above get the theme
 * highlight colour. A quote's change flags make a row half flash once, and each flag is then
 * cleared.
 */
package com.talrotia.library.mq.calendar;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.model.StockQuote;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.marketdata.watchlist.WatchlistStore;

import java.util.HashMap;
import java.util.Map;
import com.talrotia.android.iq.R;

/**
 * This class is an adapter for this list of grey market bid ask data.
 *
 */
public class GreyMarketBidAskAdapter extends BaseAdapter {

    /**
     * Holds the quotes by Integer row index (the int index autoboxes on lookup). Rows with no
     * entry are drawn as empty.
     */
    private Map bidAskMap = new HashMap();
    private ListView listView;
    /**
     * The number of rows shown, fixed at construction whatever the map holds. getView divides by
     * it when sizing rows.
     */
    private int itemCount;
    /**
     * When true, rows with no quote show blank text instead of "0" and "(0)".
     */
    private boolean emptyAsBlank = false;
    private int highlightColor;

    /**
     * Reads the highlight colour from the current activity's theme. It falls back to 0 if the
     * attribute is not set, and recycles the TypedArray as the API requires.
     */
    public GreyMarketBidAskAdapter(ListView list, int count) {
        this.listView = list;
        this.itemCount = count;
        TypedArray a = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_queue_bidaskbar_highlight});
        highlightColor = a.getColor(0, 0);
        a.recycle();
    }

    public void setEmptyAsBlank(boolean emptyAsBlank) {
        this.emptyAsBlank = emptyAsBlank;
    }

    /**
     * Null clears the rows. Otherwise the map is copied shallowly, so later puts or removes on the
     * caller's map do not change the rows until this is called again.
     */
    public void setBidAskData(Map data) {
        if (null == data) {
            bidAskMap = new HashMap();
        } else {
            bidAskMap = new HashMap(data);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.itemCount;
    }

    @Override
    public Object getItem(int index) {
        // Returns the StockQuote for that row, or null if none is stored.
        return bidAskMap.get(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(final int index, View view, final ViewGroup parent) {
        GreyMarketViewHolder holder;
        if (view == null) {
            holder = new GreyMarketViewHolder();
            Context context = AppJumpUtil.currentActivity;
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.com_talrotia_calendar_ipo_greymarket_bidaskitem, parent, false);
            holder.leftLayout = (LinearLayout) view.findViewById(R.id.left_ll);
            holder.rightLayout = (LinearLayout) view.findViewById(R.id.right_ll);
            holder.bidVolume = (TransTextView) view.findViewById(R.id.bidvolume);
            holder.bidPrice = (TransTextView) view.findViewById(R.id.bid_price);
            holder.bidNumber = (TransTextView) view.findViewById(R.id.bidnumb);
            holder.askVolume = (TransTextView) view.findViewById(R.id.askvolume);
            holder.askPrice = (TransTextView) view.findViewById(R.id.ask_price);
            holder.askNumber = (TransTextView) view.findViewById(R.id.asknumb);
            view.setTag(holder);

        } else {
            holder = (GreyMarketViewHolder) view.getTag();
        }

        // Splits the list height evenly between rows. For example, a 500 px list with 10 rows
        // gives each row 50 px.
        if (null != listView) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = listView.getHeight() / getCount();
            view.setLayoutParams(params);
        }

        StockQuote quote = null;
        if (bidAskMap.containsKey(index)) {
            quote = (StockQuote) bidAskMap.get(index);
        }

        // Rows 0 to 4 are transparent and rows 5 and up use highlightColor. With 10 rows, the last
        // five are highlighted.
        int color = index < 5 ? AppJumpUtil.getColorCompat(R.color.com_talrotia_transparent) : highlightColor;
        view.setBackgroundColor(color);

        if(quote != null) {
            // The bid side takes the quote's low, ask price (three decimals) and bid price. The
            // ask side takes open, high (three decimals) and last. An empty volume or count shows
            // as 0.
            holder.bidVolume.setText(TextUtils.isEmpty(quote.getLow()) ? "0" : quote.getLow());
            holder.bidPrice.setText(StringUtil.formatFixed(quote.getAskPrice(), 3));
            holder.bidNumber.setText("(" + (TextUtils.isEmpty(quote.getBidPrice()) ? 0 : quote.getBidPrice().trim()) + ")");
            holder.askVolume.setText(TextUtils.isEmpty(quote.getOpen()) ? "0" : quote.getOpen());
            holder.askPrice.setText(StringUtil.formatFixed(quote.getHigh(), 3));
            holder.askNumber.setText("(" + (TextUtils.isEmpty(quote.getLast()) ? 0 : quote.getLast().trim()) + ")");
            // Each flag is reset after flashing, so one change flashes once even though getView
            // runs again on scroll and redraw.
            if (quote.isBookChanged()) {
                WatchlistStore.flashBackground(holder.leftLayout);
                quote.setBookChanged(false);
            }
            if (quote.isPriceChanged()) {
                WatchlistStore.flashBackground(holder.rightLayout);
                quote.setPriceChanged(false);
            }
        }else{
            holder.bidVolume.setText(emptyAsBlank ? "" : "0");
            holder.bidPrice.setText("");
            holder.bidNumber.setText(emptyAsBlank ? "" : "(0)");

            holder.askVolume.setText(emptyAsBlank ? "" : "0");
            holder.askPrice.setText("");
            holder.askNumber.setText(emptyAsBlank ? "" : "(0)");
        }

        return view;
    }

    /**
     * Holds the views of one bid/ask row.
     *
     */
    class GreyMarketViewHolder {

        TransTextView bidVolume;
        TransTextView bidPrice;
        TransTextView bidNumber;
        TransTextView askVolume;
        TransTextView askPrice;
        TransTextView askNumber;
        LinearLayout leftLayout;
        LinearLayout rightLayout;
    }

}
