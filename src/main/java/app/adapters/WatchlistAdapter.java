/*
 * ListView adapter for a list of StockInfo entries, each row showing a code, a name and an add
 * button that reports the code to an AddListener. Views are reused through a WatchlistViewHolder
 * kept in the row's tag, and the add button is hidden when the code is already held by
 * WatchlistStore.getWatchListHistoryUs().
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.marketdata.watchlist.WatchlistCallbacks;
import com.talrotia.library.marketdata.watchlist.WatchlistStore;

import java.util.List;
import java.util.Vector;

import app.model.StockInfo;
import app.res.LayoutRes;
import app.res.ViewIds;

public class WatchlistAdapter extends BaseAdapter {

    /**
     * Replaced by a fresh copy in setItems; getItems hands out this live Vector.
     */
    private Vector items = new Vector();
    private WatchlistCallbacks.AddListener listener;

    public WatchlistAdapter(WatchlistCallbacks.AddListener listener) {
        this.listener = listener;
    }

    public List getItems() {
        return items;
    }

    public void setItems(Vector items) {
        // Copies into a new Vector, so later changes to the caller's Vector do not reach the list.
        this.items = new Vector();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions return null rather than throwing.
        return items != null && items.size() > position ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        WatchlistViewHolder holder = null;
        if (view == null) {
            holder = new WatchlistViewHolder();
            view = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_us_keyboard_listitem, viewGroup, false);
            ViewGroup.LayoutParams vlp = view.getLayoutParams();
            // Row height is set once at inflation from display height, density and scale factor;
            // reused rows keep it.
            vlp.height = (int) (AppJumpUtil.displayHeight * AppJumpUtil.density * AppJumpUtil.getScaleFactor());
            view.setLayoutParams(vlp);
            view.requestLayout();
            holder.codeView = view.findViewById(ViewIds.broker_list_code);
            holder.nameView = view.findViewById(ViewIds.broker_list_name);
            holder.addIconView = view.findViewById(ViewIds.add_icon);
            AppJumpUtil.setViewSize(holder.addIconView, 0, 35);
            AppJumpUtil.setScaledTextSize(holder.codeView, 14f);
            AppJumpUtil.setScaledTextSize(holder.nameView, 14f);
            view.setTag(holder);
        } else {
            holder = (WatchlistViewHolder) view.getTag();
        }
        // A position past the end returns the row unbound, still showing whatever it showed
        // before.
        if (items != null && items.size() <= position) {
            return view;
        }
        StockInfo item = items != null ? (StockInfo) items.get(position) : null;
        if (item != null) {
            // Numeric codes are zero-padded to width five; other codes show the item's extra text
            // instead.
            if (StringUtil.isNumeric(item.getCode())) {
                holder.codeView.setText(StringUtil.padLeftZeros(item.getCode(), 5));
            } else {
                holder.codeView.setText(item.getExtra());
            }
            holder.nameView.setText(item.getName());

            // INVISIBLE keeps the icon's space in the layout, unlike GONE.
            holder.addIconView.setVisibility(isInWatchlist(item.getCode()) ? View.INVISIBLE : View.VISIBLE);
            // A new listener is set on every bind, so a recycled row reports the item it now
            // shows, not the one it was created for.
            holder.addIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onAddClick(item.getCode(), true);
                    }
                }
            });
        }

        return view;
    }

    private boolean isInWatchlist(String code) {
        return WatchlistStore.getWatchListHistoryUs().contains(code);
    }

    class WatchlistViewHolder {
        TextView codeView, nameView;
        ImageView addIconView;
    }
}
