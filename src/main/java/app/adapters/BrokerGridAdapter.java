/*
 * Shows broker entries as fixed-width cells in a RecyclerView, each cell being one TransTextView.
 * Entries are strings supplied through setItems. An entry whose text after the last '|' is
 * "titleTag" becomes a title cell coloured by the buy or sell theme. Any other entry shows only
 * its first four characters, highlighted when that code is in the set given to setSelectedCodes.
 * Colours are read once from theme attributes in the constructor, and at most 40 cells are shown.
 */
package app.adapters;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.components.TransTextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.res.AttrRes;
import app.res.ColorRes;
import app.res.LayoutRes;
import app.res.ViewIds;

public class BrokerGridAdapter extends RecyclerView.Adapter {
    private int textColor;

    private int highlightColor; //背景色-Text选中
    private int transparentColor; // 背景色 - Text默认

    private int buyBackgroundColor; // 背景色 - 买 - Text
    private int sellBackgroundColor; // 背景色 - 卖 - Text

    private int bidColor; // Text color - bid
    private int askColor; // Text color - ask

    /**  buy  /  sell   参数  */
    private int theme;
    /** 显示最多自定义个数 */
    private final  int maxItemCount = 40;

    private List items;
    private Set selectedCodes;
    private int itemWidth;
    /**
     * A theme of 1 selects the bid text colour and buy background for title cells; any other value
     * selects ask and sell.
     */
    public BrokerGridAdapter(int theme){
        this.theme = theme;
        items = new ArrayList();
        selectedCodes = new HashSet();

        TypedArray typedArray = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{
                AttrRes.com_talrotia_txt01,
                AttrRes.com_talrotia_quote_broker_highlight,
                AttrRes.com_talrotia_buy_bg_levy,
                AttrRes.com_talrotia_sell_bg_levy,
                AttrRes.com_talrotia_bid_color,
                AttrRes.com_talrotia_ask_color,
        });
        // Indices 0 to 5 follow the order of the attribute array above, and each missing attribute
        // falls back to white. The array is recycled once all six values have been read.
        textColor = typedArray.getColor(0 , Color.WHITE);
        highlightColor = typedArray.getColor(1 , Color.WHITE);

        transparentColor = AppJumpUtil.getColorCompat(ColorRes.com_talrotia_transparent);

        buyBackgroundColor = typedArray.getColor(2, Color.WHITE);
        sellBackgroundColor = typedArray.getColor(3, Color.WHITE);

        bidColor = typedArray.getColor(4, Color.WHITE);
        askColor = typedArray.getColor(5, Color.WHITE);
        typedArray.recycle();

        int totalLength = AppJumpUtil.screenValue;
        // Eight cells share the screen width less 4, using integer division; for example, a
        // screenValue of 1084 gives cells 135 wide.
        itemWidth = (totalLength - 4) / 8;
    }

    public void bindItem(BrokerViewHolder viewHolder, int position){
        String text = (items.get(position) != null) ? (String) items.get(position) : "";
        // Reset first because cells are recycled, and a previous binding may have left a title or
        // highlight background.
        viewHolder.textView.setBackgroundColor(transparentColor);
        // title
        if((text.lastIndexOf("|") >= 0) && text.substring(text.lastIndexOf("|") + 1).equals("titleTag")){
            AppJumpUtil.setScaledTextSize(viewHolder.textView,12);
            String itemText = text.substring(0, text.lastIndexOf("|"));
            if(!TextUtils.isEmpty(itemText)){
                int wholeType = itemText.indexOf("s");
                String bothbrkfm = itemText.substring(0, wholeType + 1);
                itemText = bothbrkfm;
            }else{
                itemText = "";
            }

            // title bidAskBkrQuoteTitle Property
            viewHolder.textView.setTextColor(theme == 1 ? bidColor : askColor);
            viewHolder.textView.setBackgroundColor(theme == 1 ? buyBackgroundColor : sellBackgroundColor);
            viewHolder.textView.setText(itemText.trim());
        }else{
            // others  Property
            AppJumpUtil.setScaledTextSize(viewHolder.textView,15);
            viewHolder.textView.setTextColor(textColor);
            viewHolder.textView.setBackgroundColor(Color.TRANSPARENT);
            // 处理 selectedCodes 高亮
            String code = text.length() >= 4 ? text.substring(0, 4) : "";
            if(selectedCodes != null && selectedCodes.contains(code) ){
                viewHolder.textView.setBackgroundColor(highlightColor);
            }
            viewHolder.textView.setText(code);
        }
    }

    class BrokerViewHolder extends RecyclerView.ViewHolder{
        private TransTextView textView;

        public BrokerViewHolder(View itemView) {
            super(itemView);
            // Relies on the item view already having layout params, which inflating with the
            // parent in onCreateViewHolder supplies. The width is then forced to itemWidth.
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            lp.width = itemWidth;
            itemView.setLayoutParams(lp);
            itemView.requestLayout();

            textView = (TransTextView) itemView.findViewById(ViewIds.code);
            textView.setTextColor(textColor);
            AppJumpUtil.setScaledTextSize(textView,13);
        }
    }

    @Override
    public BrokerViewHolder onCreateViewHolder(ViewGroup viewGroup, int type){
        View view = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_quote_broker_grid_item, viewGroup, false);
        return new BrokerViewHolder(view);
    }

    /**
     * The given codes are copied into the adapter's own set, replacing any earlier ones, and then
     * every cell is rebound.
     */
    public void setSelectedCodes(Set codes){
        this.selectedCodes.clear();
        this.selectedCodes.addAll(codes);
        notifyDataSetChanged();
    }

    /**
     * Copies the values into the adapter's own list and rebinds; the caller's list itself is not
     * kept.
     */
    public void setItems(List values){
        this.items.clear();
        this.items.addAll(values);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if(items == null){
            return 0;
        }
        return (items.size()  <= maxItemCount) ? items.size() : maxItemCount;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItem((BrokerViewHolder) viewHolder,i);
    }

}
