/*
 * Supplies a list of trade ticks to a ListView, one fixed-height row each. setItems copies the
 * list and redraws, and clear empties it. getView shows time and price, volume and reference price
 * for each row, colouring them by trade side. The price on row 0 is always red.
 */
package app.adapters;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.model.TickRecord;
import com.talrotia.android.iq.R;
import app.text.VolumeFormatter;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for showing a list of trades in the timeTextView and volume text views. Price will default to red if
 * it is for the latest trade, passed in as index 0 of the list.
 */
public class TradeListAdapter extends BaseAdapter {
    private int textColor;
    private int sellColor, buyColor;
    private int itemHeight;
    private LayoutInflater inflater;
    private List items = new ArrayList();

    public TradeListAdapter(LayoutInflater inflater, int itemHeight) {
        this.inflater = inflater;
        this.itemHeight = itemHeight;

        // The three theme colours are read in order: default text, buy, then sell. Each falls back
        // to white when undefined.
        TypedArray typedAttributes = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_txt01, R.attr.com_talrotia_quote_buy_text, R.attr.com_talrotia_quote_sell_text});
        textColor = typedAttributes.getColor(0, Color.WHITE);
        buyColor = typedAttributes.getColor(1, Color.WHITE);
        sellColor = typedAttributes.getColor(2, Color.WHITE);
        typedAttributes.recycle();
    }

    /**
     * Formats the time from format like 20:10:20 to 20:10
     */
    private String trimToPair(String time) {

       // Input without a colon splits into one element, so reading split[1] throws. The catch logs
       // the error and the method returns an empty string.
       String[] split = time.split(":");
       try {
           return split[0] + ":" + split[1];
       }catch (Exception  e){
           e.printStackTrace();
       }
       return "";

    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void setItems(List items) {
        this.items = new ArrayList(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Has no fixed minimum, unlike the ladder adapters; an empty list shows no rows.
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Out-of-range positions return null rather than throwing.
        if (items == null || items.size() <= i) {
            return null;
        }
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View rootView;

        if (convertView == null) {
            viewHolder = new ViewHolder();

            rootView = inflater.inflate(R.layout.com_talrotia_lasttrans_listitem2, parent, false);
            ViewGroup.LayoutParams params = rootView.getLayoutParams();
            // Every row gets the constructor's itemHeight, set once at inflation.
            params.height = itemHeight;
            rootView.setLayoutParams(params);

            viewHolder.timeText = (TransTextView) rootView.findViewById(R.id.time);
            viewHolder.volumeText = (TransTextView) rootView.findViewById(R.id.volume);
            viewHolder.priceText = (TransTextView) rootView.findViewById(R.id.price);
            rootView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            rootView = convertView;
        }

        TickRecord item = items != null && items.size() > position ? (TickRecord) this.items.get(position) : null;

        int timeColor = textColor;

        if (item != null) {

            String text = "";
            // The time text joins the trimmed sequence time with the low price, for example "20:10
            // 12.5". Either part is skipped when null.
            if (item.getSeqNo() != null) text += trimToPair(item.getSeqNo());
            if (item.getLowPrice() != null) text += " " + item.getLowPrice();
            viewHolder.timeText.setText(text);

            // Null or empty volume clears the view so recycled text is not shown.
            if (item.getCount() != null && !item.getCount().equals(""))
                viewHolder.volumeText.setText(VolumeFormatter.formatAmount(item.getCount()));
            else
                viewHolder.volumeText.setText("");

            if (item.getRefPrice() != null)
                viewHolder.priceText.setText(StringUtil.formatFixed(item.getRefPrice(), 3));
            else
                viewHolder.priceText.setText("");

            // The side code is read from getStartTime: "A" uses the buy colour, "B" the sell
            // colour, and anything else the default text colour.
            if ("A".equals(item.getStartTime())) {
                timeColor = buyColor;
            } else if ("B".equals(item.getStartTime())) {
                timeColor = sellColor;
            } else {
                timeColor = textColor;
            }

            viewHolder.timeText.setTextColor(timeColor);
            viewHolder.volumeText.setTextColor(timeColor);
        } else {
            viewHolder.timeText.setText("");
            viewHolder.volumeText.setText("");
            viewHolder.priceText.setText("");
        }

        // Runs for every row, including empty ones. Row 0 gets red, and other rows match the side
        // colour of their time and volume.
        viewHolder.priceText.setTextColor(position == 0 ? Color.RED : timeColor);
        return rootView;
    }

    class ViewHolder {
        TransTextView timeText;
        TransTextView volumeText;
        TransTextView priceText;
    }
}
