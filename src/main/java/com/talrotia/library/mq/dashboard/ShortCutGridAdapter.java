/*
 * Supplies grid cells for shortcut entries, each showing an icon and a title. The constructor
 * copies the given list, and a null list leaves it empty. Cells are recycled through a holder
 * stored as the view tag, and getView rebinds the holder's shortcut on every call. A click reads
 * that shortcut to log an event, set the shared ipoType and switch the main menu.
 */
package com.talrotia.library.mq.dashboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.mq.global.search.shortcut.ShortCutEmu;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.components.TransTextView;

import java.util.ArrayList;
import java.util.List;

import app.res.LayoutRes;
import app.res.ViewIds;

public class ShortCutGridAdapter extends BaseAdapter {
    private Context context;
    private List<ShortCutEmu> items = new ArrayList<ShortCutEmu>();



    public ShortCutGridAdapter(Context context, List<ShortCutEmu> list) {
        this.context = context;
        if (null != list)
            items = new ArrayList<ShortCutEmu>(list);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }


    private  static  void  onItemClick(final MenuItemHolder holder,View v)
    {
        ShortCutEmu shortCut=holder.shortCut;
        // A holder bound to a null item ignores clicks.
        if(shortCut!=null)
        {
            AppJumpUtil.logEvent("Click", "Dashboard_HKStock_"+shortCut.getGA());
            // Stored in the shared static ipoType before the menu switch.
            AppJumpUtil.ipoType= shortCut.getJumpPosition();
            ModuleManager.changeMainMenuByChild(shortCut.getMenuID(), shortCut.getChildIndex());
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShortCutEmu item = (ShortCutEmu) getItem(position);
        MenuItemHolder holder = null;

        if (convertView == null) {
            holder = new MenuItemHolder();
            convertView = LayoutInflater.from(context).inflate(LayoutRes.com_talrotia_market_hk_menu, parent, false);

            holder.titleView = (TransTextView) convertView.findViewById(ViewIds.menu_title);
            holder.iconView = (ImageView) convertView.findViewById(ViewIds.menu_icon);
            // The icon is sized once, to 35 by 35, when the cell is created.
            AppJumpUtil.setViewSize(holder.iconView,35,35);
            final MenuItemHolder hh=holder;
            // The listener is attached only when the cell is created. Because it reads hh.shortCut
            // at click time, a recycled cell opens whichever shortcut was bound to it last.
            convertView.setOnClickListener(v -> onItemClick(hh,v));
            convertView.setTag(holder);
        } else {
            holder = (MenuItemHolder) convertView.getTag();
        }
        holder.shortCut = item;
        // A null item keeps the old icon and title, but the holder's shortcut is still set to
        // null.
        if (item != null) {
            holder.iconView.setImageDrawable(item.getIcon());
            holder.titleView.setText(item.getName());
        }
        return convertView;
    }

    class MenuItemHolder {
        ImageView iconView;
        TransTextView titleView;
        ShortCutEmu shortCut;
    }
}
