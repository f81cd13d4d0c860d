/*
 * Binds a menu tile's title and icon views and routes taps by the object stored as the item view's
 * tag. Only a ShortCutEmu tag acts on a tap. It logs a click event named "Dashboard_HKStock_" plus
 * its GA value, stores its jump position in AppJumpUtil.ipoType, then switches the main menu to
 * its menu ID and child index. A null tag or any other tag type does nothing.
 */
package com.talrotia.library.mq.dashboard;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.mq.global.search.shortcut.ShortCutEmu;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.components.TransTextView;

import app.res.ViewIds;

class MenuHolder extends RecyclerView.ViewHolder {
    TransTextView titleView;
    ImageView iconView;
    View rootView;

    public MenuHolder(View itemView) {
        super(itemView);
        this.rootView = itemView;
        titleView = itemView.findViewById(ViewIds.menu_title);
        iconView = itemView.findViewById(ViewIds.menu_icon);
        itemView.setOnClickListener(view -> {
            if (view.getTag() != null) {
                Object tag = view.getTag();
                if (tag instanceof ShortCutEmu) {
                    ShortCutEmu shortCutEmu = (ShortCutEmu) tag;
                    AppJumpUtil.logEvent("Click","Dashboard_HKStock_" + shortCutEmu.getGA());
                    AppJumpUtil.ipoType = shortCutEmu.getJumpPosition();
                    ModuleManager.changeMainMenuByChild(shortCutEmu.getMenuID(),shortCutEmu.getChildIndex());
                }
            }
        });
    }
}
