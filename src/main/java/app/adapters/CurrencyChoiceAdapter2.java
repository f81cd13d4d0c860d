/*
 * Feeds a popup list of currency names, one row per element of the list given to the constructor,
 * and marks one row as chosen with a tick. Each row is inflated once, and its three child views
 * are cached in a CurrencyViewHolder stored as the row's tag, so recycled rows skip the view
 * lookups. getView reads selectedIndex on every bind, so after setSelectedIndex the caller has to
 * trigger a redraw, such as notifyDataSetChanged, before the tick moves.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talrotia.library.components.TransTextView;

import app.res.LayoutRes;
import app.res.ViewIds;

import java.util.List;

/**
 * Adapter for the currency choice popup list; the selected row shows a tick.
 */

public class CurrencyChoiceAdapter2 extends BaseAdapter {
    private Context context;
    /**
     * Raw list whose elements are cast to String when shown; a null list counts as empty.
     */
    private List items;
    /**
     * Starts at 0, so the first row shows the tick until another index is set; an index outside
     * the list leaves every tick hidden.
     */
    private int selectedIndex;

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public CurrencyChoiceAdapter2(Context context, List items){
        this.context = context;
        this.items = items;
    }

    @Override public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override public Object getItem(int position) {
        // Positions at or past the end, or any position while the list is null, give null instead
        // of reaching the list.
        return items == null || items.size() <= position ? null : items.get(position);
    }

    @Override public long getItemId(int position) {
        // Row ids are the positions themselves, so an id follows the position, not the currency,
        // when the list changes.
        return position;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        CurrencyViewHolder holder;
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(LayoutRes.com_talrotia_forex_comparison_currency_choice_item_pop, parent, false);
            holder = new CurrencyViewHolder();
            // The static setters write straight into the holder's private fields.
            CurrencyViewHolder.setNameView(holder, (TransTextView) convertView.findViewById(ViewIds.tv_currencyName));
            CurrencyViewHolder.setIconView(holder, (ImageView) convertView.findViewById(ViewIds.icon));
            CurrencyViewHolder.setTickView(holder, (ImageView) convertView.findViewById(ViewIds.iv_tick));
            convertView.setTag(holder);
        } else {
            holder = (CurrencyViewHolder)convertView.getTag();
        }
        if(items != null && items.size() > position){
            CurrencyViewHolder.getNameView(holder).setText((String)items.get(position));
            // The icon is hidden on every bind, so only the name and the tick are ever visible.
            CurrencyViewHolder.getIconView(holder).setVisibility(View.GONE);
            // Only the row equal to selectedIndex shows the tick; every other bind resets it to
            // GONE, so a recycled row never keeps a stale tick.
            if(position == getSelectedIndex()){
                CurrencyViewHolder.getTickView(holder).setVisibility(View.VISIBLE);
            } else {
                CurrencyViewHolder.getTickView(holder).setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Caches the name, icon and tick views of one inflated row.
     */
    class CurrencyViewHolder{
        static TransTextView getNameView(CurrencyViewHolder holder) {
            return holder.nameView;
        }

        static ImageView getIconView(CurrencyViewHolder holder) {
            return holder.iconView;
        }

        static ImageView getTickView(CurrencyViewHolder holder) {
            return holder.tickView;
        }

        static void setNameView(CurrencyViewHolder holder, TransTextView nameView) {
            holder.nameView = nameView;
        }

        static void setIconView(CurrencyViewHolder holder, ImageView iconView) {
            holder.iconView = iconView;
        }

        static void setTickView(CurrencyViewHolder holder, ImageView tickView) {
            holder.tickView = tickView;
        }

        private TransTextView nameView;
        private ImageView iconView;
        private ImageView tickView;

    }

}
