/*
 * RecyclerView adapter that shows shortcut entries as icon-and-title tiles, each sized to a
 * fraction of a width set from outside. Binding casts each item to ShortCutEmu and stores it in
 * the tile's tag.
 */
package com.talrotia.library.mq.dashboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talrotia.library.android.mq.global.search.shortcut.ShortCutEmu;
import com.talrotia.library.android.util.AppJumpUtil;

import java.util.ArrayList;
import java.util.List;

import app.res.LayoutRes;

public class ShortcutMenuAdapter  extends RecyclerView.Adapter {
    private Context context;
    private List items = new ArrayList();
    private int itemWidth;
    /**
     * Divisor for the tile width: each tile gets itemWidth divided by 5.5, so for example 1100
     * gives 200 px.
     */
    private final float columnRatio = 5.5F;

    public ShortcutMenuAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }


    /**
     * For a position past the list, no views change and the tag is set to null; otherwise the
     * icon, title, size and padding come from the item.
     */
    public void bindItem(MenuHolder holder, int position) {
        ShortCutEmu item = null;
        if (items != null && items.size() > position) {
            item = (ShortCutEmu) items.get(position);
            holder.iconView.setImageDrawable(item.getIcon());
            holder.titleView.setText(item.getName());
            AppJumpUtil.setViewSize(holder.iconView,35,35);
            // The cast truncates; until setItemWidth is called, itemWidth is 0, so tiles get width
            // 0.
            int sizeMin = (int) (itemWidth / columnRatio);
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            params.width = sizeMin;
            holder.itemView.setLayoutParams(params);
            holder.itemView.setPadding(8,10,8,10);
        }
        holder.itemView.setTag(item);
    }

    @Override
    public MenuHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_market_hk_menu, parent, false);
        return new MenuHolder(view);
    }

    /**
     * Read only during binding, so tiles already bound keep their width until rebound.
     */
    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }
    
    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((MenuHolder) holder, position);
    }

}
