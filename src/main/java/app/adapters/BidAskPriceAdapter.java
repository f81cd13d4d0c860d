/*
 * Supplies bid/ask rows with formatted volumes and prices to a ListView, with the row count fixed
 * when the adapter is constructed. setQuotes or clear replaces the map of quotes keyed by row
 * position and redraws the list. getView looks up each position and formats two volumes and two
 * prices. It then flashes the left or right half once per flagged change, clearing the flag so the
 * flash is not repeated.
 */
package app.adapters;

import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.model.StockQuote;
import com.talrotia.android.iq.R;
import app.text.VolumeFormatter;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.marketdata.watchlist.WatchlistStore;

import java.util.HashMap;
import java.util.Map;

/**
 * Adapter to show Bid/Ask quotes with volume and price.
 * The number of rows is passed into the constructor as 'count'.
 */
public class BidAskPriceAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private int itemHeight;
    /**
     * Fixed at construction and returned by getCount regardless of how many quotes the map holds.
     */
    private int count;
    private int highlightColor;
    
    /**
     * Keys are boxed Integer row positions, matched by the autoboxed int in getItem and getView.
     */
    private Map quotes = new HashMap();
    private ListView listView;
    

    public BidAskPriceAdapter(LayoutInflater inflater, int itemHeight, int count) {
        this.inflater = inflater;
        this.itemHeight = itemHeight;
        this.count = count;

        // The colour comes from the theme of AppJumpUtil.currentActivity, which must be current
        // here. It falls back to 0, fully transparent, if the attribute is undefined.
        TypedArray typedAttributes = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_queue_bidaskbar_highlight});
        highlightColor = typedAttributes.getColor(0, 0);
        typedAttributes.recycle();
    }

    public void clear() {
        quotes.clear();
        notifyDataSetChanged();
    }

    public void setQuotes(Map quotes) {
        // The copy is shallow: the StockQuote values stay shared with the caller, so resetting
        // their change flags in getView is visible outside this adapter.
        this.quotes = new HashMap(quotes);
        notifyDataSetChanged();
    }

    public void setListView(ListView listView){
        this.listView = listView;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int i) {
        return quotes.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = inflater.inflate(R.layout.com_talrotia_askbid_listitem2, parent, false);
            if (listView!=null){
                // Applied only when a row is inflated. The divisor stays 5 whatever count is, so
                // with count 10 and a 400 px list each row is 80 px and half the rows are visible
                // at once.
                convertView.getLayoutParams().height = (int) (listView.getHeight() / 5f);
            } else {
                convertView.getLayoutParams().height = itemHeight;
            }
            viewHolder.leftLayout = (LinearLayout) convertView.findViewById(R.id.left_ll);
            viewHolder.rightLayout = (LinearLayout) convertView.findViewById(R.id.right_ll);
            
            viewHolder.bidText = (TransTextView) convertView.findViewById(R.id.bid);
            viewHolder.bidPriceText = (TransTextView) convertView.findViewById(R.id.bid_price);
            viewHolder.askText = (TransTextView) convertView.findViewById(R.id.ask);
            viewHolder.askPriceText = (TransTextView) convertView.findViewById(R.id.ask_price);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        StockQuote quote = quotes.containsKey(position) ? (StockQuote) quotes.get(position) : null;

        // The highlight threshold is fixed at position 5 and does not scale with count.
        convertView.setBackgroundColor(position >= 5 ? highlightColor : AppJumpUtil.getColorCompat(R.color.com_talrotia_transparent));

        if (quote != null) {
            // Volumes go through VolumeFormatter and prices are fixed to three decimals.
            // bidPriceText shows getAskPrice and askPriceText shows getHigh.
            if (quote.getLow() != null)
                viewHolder.bidText.setText(VolumeFormatter.formatAmountString(quote.getLow()) );
            if (quote.getAskPrice() != null)
                viewHolder.bidPriceText.setText(StringUtil.formatFixed(quote.getAskPrice(), 3));
            if (quote.getOpen() != null)
                viewHolder.askText.setText(VolumeFormatter.formatAmountString(quote.getOpen()));
            if (quote.getHigh() != null)
                viewHolder.askPriceText.setText(StringUtil.formatFixed(quote.getHigh(), 3));

            // flash on book change
            if (quote.isBookChanged()) {
                WatchlistStore.flashBackground(viewHolder.leftLayout);
                // Reset after flashing so the next rebind of this row does not flash again.
                quote.setBookChanged(false);
            }

            // flash on quote change
            if (quote.isPriceChanged()) {
                WatchlistStore.flashBackground(viewHolder.rightLayout);
                quote.setPriceChanged(false);
            }
        } else {
            // Clears recycled text when the position has no quote.
            viewHolder.bidText.setText("");
            viewHolder.bidPriceText.setText("");
            viewHolder.askText.setText("");
            viewHolder.askPriceText.setText("");
        }

        return convertView;
    }

    class ViewHolder {
        TransTextView bidText;
        TransTextView bidPriceText;
        TransTextView askText;
        TransTextView askPriceText;

        LinearLayout leftLayout;
        LinearLayout rightLayout;
    }
}
