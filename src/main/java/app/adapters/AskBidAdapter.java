/*
 * Supplies a fixed ten-row ask/bid ladder to a ListView from a map of quotes keyed by row
 * position. setQuotes or clear swaps the data and triggers a redraw. getView then looks up each
 * row's quote, fills four text views and flashes the left or right half when the quote's change
 * flags are set. Call setListView before rows are first inflated if row heights should follow the
 * list's height.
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

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.marketdata.watchlist.WatchlistStore;

import java.util.HashMap;
import java.util.Map;

/**
 * Simple adapter for showing Ask/Bid style quotes.
 */
public class AskBidAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private int itemHeight;
    private int highlightColor;
    /**
     * Keys are boxed Integer positions; getItem and getView pass an int that autoboxes to the same
     * key.
     */
    private Map quotes = new HashMap();
    private ListView listView;


    public AskBidAdapter(LayoutInflater inflater, int itemHeight) {
        this.inflater = inflater;
        this.itemHeight = itemHeight;

        // Reads the colour from the theme of AppJumpUtil.currentActivity, so an activity must be
        // current at construction. A missing attribute gives 0, a transparent colour.
        TypedArray typedAttributes = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_queue_bidaskbar_highlight});
        highlightColor = typedAttributes.getColor(0, 0);
        typedAttributes.recycle();
    }

    public void clear() {
        quotes.clear();
        notifyDataSetChanged();
    }

    public void setQuotes(Map quotes) {
        // A shallow copy: later edits to the caller's map do not change rows, but the StockQuote
        // objects are shared, so the flag resets in getView reach the caller's quotes.
        this.quotes = new HashMap(quotes);
        notifyDataSetChanged();
    }

    public void setListView(ListView listView){
        this.listView = listView;
    }

    @Override
    public int getCount() {
        // Always ten rows, whatever the map holds; positions with no entry render blank.
        return 10;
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

            convertView = inflater.inflate(R.layout.com_talrotia_askbid_listitem1, parent, false);
            if (listView!=null){
                // Height is set only at inflation, so recycled rows keep it. For example, a 500 px
                // list gives 100 px rows, five to a screen.
                convertView.getLayoutParams().height = (int) (listView.getHeight() / 5f);
            } else {
                convertView.getLayoutParams().height = itemHeight;
            }
            viewHolder.leftLayout = (LinearLayout) convertView.findViewById(R.id.left_ll);
            viewHolder.rightLayout = (LinearLayout) convertView.findViewById(R.id.right_ll);
            viewHolder.bidText = (TransTextView) convertView.findViewById(R.id.bid);
            viewHolder.bidNumText = (TransTextView) convertView.findViewById(R.id.bid_num);
            viewHolder.askText = (TransTextView) convertView.findViewById(R.id.ask);
            viewHolder.askNumText = (TransTextView) convertView.findViewById(R.id.ask_num);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        StockQuote quote = quotes.containsKey(position) ? (StockQuote) quotes.get(position) : null;

        // Positions 5 to 9 are highlighted and 0 to 4 are transparent. This is reset on every bind
        // because a recycled view can move between the halves.
        convertView.setBackgroundColor(position >= 5 ? highlightColor : AppJumpUtil.getColorCompat(R.color.com_talrotia_transparent));

        if (quote != null) {
            if (quote.getLow() != null) viewHolder.bidText.setText(quote.getLow());
            if (quote.getBidPrice() != null) viewHolder.bidNumText.setText(quote.getBidPrice());
            if (quote.getOpen() != null) viewHolder.askText.setText(quote.getOpen());
            if (quote.getLast() != null) viewHolder.askNumText.setText(quote.getLast());

            // flash on book change
            if (quote.isBookChanged()) {
                WatchlistStore.flashBackground(viewHolder.leftLayout);
                // Clearing the flag after the flash means rebinding the same row, for example on
                // scroll, does not flash again for the same change.
                quote.setBookChanged(false);
            }

            // flash on quote change
            if (quote.isPriceChanged()) {
                WatchlistStore.flashBackground(viewHolder.rightLayout);
                quote.setPriceChanged(false);
            }
        } else {
            // Blanking matters because a recycled view would otherwise keep another row's numbers.
            viewHolder.bidText.setText("");
            viewHolder.bidNumText.setText("");
            viewHolder.askText.setText("");
            viewHolder.askNumText.setText("");
        }

        return convertView;
    }

    class ViewHolder {
        TransTextView bidText;
        TransTextView bidNumText;
        TransTextView askText;
        TransTextView askNumText;

        LinearLayout leftLayout;
        LinearLayout rightLayout;
    }
}
