/*
 * Shows broker search results in a RecyclerView whose row list mixes Integer markers and String[]
 * rows. getItemViewType turns each entry into a view type: 1 for the header, 2 for the no-data
 * status row, 0 for a broker row. onCreateViewHolder and onBindViewHolder then switch on that
 * type. updateData replaces the rows and the result list the header counts. setHoldings loads the
 * holdings codes and the badge colours, which the item holders read when they bind, and each
 * broker row sends its String[] to the AutoSearchListener when tapped.
 */
package app.adapters;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import com.talrotia.library.android.mq.global.search.auto.AutoSearchListener;
import com.talrotia.library.android.mq.global.search.auto.StatusViewHolder;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;

import java.util.ArrayList;
import java.util.List;

public class BrokerResultAdapter extends RecyclerView.Adapter {

    /**
     * Row list shared by all holders: Integer entries are view-type markers and every other entry
     * is cast to String[] in BrokerItemHolder.bind.
     */
    private List items = new ArrayList<>();
    /**
     * Kept apart from items: the header shows its size and getFirstBrokerResult reads its first
     * entry, so it can hold entries that are not rows.
     */
    public List brokerResults = new ArrayList<>();
    private boolean showBrokerName = true;
    /**
     * These stay 0 until setHoldings reads them from the theme; the badge only uses them when
     * hasHoldings is true, and only setHoldings sets that flag.
     */
    private int withHoldingsTextColor , withoutHoldingsTextColor ;
    private int withHoldingsBackground , withoutHoldingsBackground ;
    private List holdings = new ArrayList<>();
    private boolean hasHoldings = false;
    private AutoSearchListener listener;

    public BrokerResultAdapter(AutoSearchListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not an Integer, including null or a position past the end, falls back
        // to type 0, the broker row.
        int viewType = 0;
        // Entries that are Integer values mark non-broker rows (header, no data)
        if (items != null && items.size() > position) {
            Object object = items.get(position);
            if (null != object && object instanceof Integer) {
                viewType = (int) object;
            }
        }
        return viewType;
    }

    public String[] getFirstBrokerResult() {
        // Returns null when there are no results; otherwise the first entry, which must be a
        // String[] or the cast throws.
        String[] firstBroker = null;
        if (null != brokerResults && brokerResults.size() > 0)
            firstBroker = (String[]) brokerResults.get(0);
        return firstBroker;
    }

    public void setShowBrokerName(boolean show) {
        showBrokerName = show;
    }

    public void updateData(List brokerList, List brokerResultList) {
        // items is cleared and refilled in place, while brokerResults gets a new copy, so holding
        // on to the old brokerResults list does not track later updates.
        this.items.clear();
        if (null != brokerList) {
            this.items.addAll(brokerList);
        }
        this.brokerResults = new ArrayList<>(brokerResultList);
        notifyDataSetChanged();
    }

    /**
     * Replaces the existing holdings with the given codes, so only the latest call's codes are
     * kept.
     */
    public void setHoldings(List holdings, boolean hasHoldings) {
        if (null != this.holdings) {
            this.holdings.clear();
            this.holdings.addAll(holdings);
        }
        this.hasHoldings = hasHoldings;
        // The four attributes come back in array order, so indices 0 to 3 below match it; missing
        // colours fall back to white and missing backgrounds to -1, and recycle returns the
        // TypedArray once read.
        TypedArray customAttrs = AppJumpUtil.currentActivity.obtainStyledAttributes(
                new int[]{AttrRes.com_talrotia_keyboard_with_holdings_txt, AttrRes.com_talrotia_keyboard_with_out_holdings_txt,
                        AttrRes.com_talrotia_keyboard_with_holdings_bg, AttrRes.com_talrotia_keyboard_with_out_holdings_bg});
        withHoldingsTextColor = customAttrs.getColor(0, Color.WHITE);
        withoutHoldingsTextColor = customAttrs.getColor(1, Color.WHITE);
        withHoldingsBackground = customAttrs.getResourceId(2, -1);
        withoutHoldingsBackground = customAttrs.getResourceId(3, -1);
        customAttrs.recycle();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Type 2 rows get no bind call, so the status holder shows its layout as inflated.
        switch (holder.getItemViewType()) {
            case 1:
                BrokerHeaderHolder headerHolder = (BrokerHeaderHolder) holder;
                headerHolder.bindResult();
                break;
            case 0:
                BrokerItemHolder itemHolder = (BrokerItemHolder) holder;
                itemHolder.bind(position);
                break;
            default:
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 1:
                holder = new BrokerHeaderHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutRes.com_talrotia_global_search_broker_result_header_ly, parent, false));
                break;
            case 2:
                // The no-data row is built by the library's StatusViewHolder with the extra
                // argument 100 passed as is.
                holder = new StatusViewHolder(LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_global_search_no_data_ly, parent, false), 100);
                break;
            case 0:
                holder = new BrokerItemHolder(LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_broker_stock_listitem, parent, false));
                break;
            default:
                break;
        }
        return holder;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever rows move.
        return position;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    class BrokerHeaderHolder extends RecyclerView.ViewHolder {
        TransTextView resultView;

        public BrokerHeaderHolder(View itemView) {
            super(itemView);
            this.resultView = itemView.findViewById(ViewIds.resultStr);
        }

        public void bindResult() {
            String result = null;
            // Builds the first string, a space, the result count, a space and the second string,
            // so 7 results give "<first> 7 <second>"; with a null list the text is set to null.
            if (null != brokerResults) {
                result = AppJumpUtil.getResString(StringRes2.com_talrotia_first)
                        + " " + brokerResults.size() + " " + AppJumpUtil.getResString(StringRes2.com_talrotia_keyboard_result_top10);
            }
            this.resultView.setText(result);
        }
    }

    class BrokerItemHolder extends RecyclerView.ViewHolder {

        TransTextView brokerCodeView, holderView;
        TransTextView brokerNameView;
        String[] currentData;

        public BrokerItemHolder(View itemView) {
            super(itemView);
            this.brokerNameView = itemView.findViewById(ViewIds.broker_list_name);
            this.brokerCodeView = itemView.findViewById(ViewIds.broker_list_code);
            this.holderView = itemView.findViewById(ViewIds.tv_holder);

            AppJumpUtil.setScaledTextSize(brokerCodeView, 14);
            AppJumpUtil.setScaledTextSize(brokerNameView, 14);
            AppJumpUtil.setScaledTextSize(holderView, 12);
            // The listener reads currentData at tap time, so one listener per holder serves
            // whichever row was bound last, and it stays silent while currentData is null.
            itemView.setOnClickListener(v -> {
                if (null != listener && null != currentData) {
                    listener.onItemClick(currentData);
                }
            });
        }

        public void bind(int position) {
            // Cleared first so a holder rebound to a missing or null entry does not keep the
            // earlier row's data for clicks.
            currentData = null;
            if (null != items && items.size() > position) {
                String[] brokerStock = (String[]) items.get(position);
                if (null != brokerStock) {
                    currentData = brokerStock;
                }

                // Indexes 0 to 2 are read below, so a row needs at least three elements; for
                // {"A","B","C"} the code view shows "A" (when shown), the name view "B", and "C"
                // is looked up in holdings.
                if (null == currentData || currentData.length <= 2) return;
                if (showBrokerName) {
                    brokerCodeView.setVisibility(View.VISIBLE);
                    brokerCodeView.setText(brokerStock[0]);
                } else {
                    brokerCodeView.setVisibility(View.GONE);
                }

                // Blank fields become "", so a row with no code matches holdings only if holdings
                // contains "".
                String code = "";

                if (!StringUtil.isBlank(brokerStock[2])) {
                    code = brokerStock[2];
                }
                String name = "";

                if (!StringUtil.isBlank(brokerStock[1])) {
                    name = brokerStock[1];
                }

                brokerNameView.setText(name);

                // The badge is hidden unless hasHoldings is true and holdings is non-empty; then
                // its text, colour and background depend on whether this row's code is in
                // holdings.
                holderView.setVisibility(View.GONE);
                if (null != holdings && holdings.size() > 0 && hasHoldings) {
                    holderView.setVisibility(View.VISIBLE);
                    if (holdings.contains(code)) {
                        holderView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_keyboard_pop_velbenix_with_holdings));
                        holderView.setTextColor(withHoldingsTextColor);
                        holderView.setBackgroundResource(withHoldingsBackground);
                    } else {
                        holderView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_keyboard_pop_velbenix_with_out_holdings));
                        holderView.setTextColor(withoutHoldingsTextColor);
                        holderView.setBackgroundResource(withoutHoldingsBackground);
                    }
                }
            }
        }
    }
}
