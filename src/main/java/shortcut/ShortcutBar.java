package shortcut;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrotia.library.android.mq.global.search.shortcut.ShortCutEmu;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.components.TransTextView;

import java.util.List;

import app.remoteconfig.RemoteConfig;
import app.res.LayoutRes;
import app.res.ViewIds;

/**
 * The search keypad's row of shortcuts: the keys listed by remote config (of those this user may
 * open, see AppJumpUtil.getShortCutList), then MORE, which opens the page of all shortcuts.
 */
public class ShortcutBar {

    private final LinearLayout container;
    private final ShortcutListener listener;

    public ShortcutBar(View container, ShortcutListener listener) {
        this.container = (LinearLayout) container;
        this.listener = listener;
        reset();
    }

    /** Builds the row again from the current remote config list. */
    public void reset() {
        container.removeAllViews();
        List available = AppJumpUtil.getShortCutList();
        for (String key : RemoteConfig.getGlobalSearchShortcutList().split(",")) {
            ShortCutEmu emu = ShortCutEmu.getShortcutEmu(key.trim());
            if (emu != null && emu != ShortCutEmu.MORE && available.contains(emu)) {
                addItem(container, emu, listener, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
        }
        addItem(container, ShortCutEmu.MORE, listener, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    /** Adds one shortcut cell (icon and name) to parent; a tap reports it to the listener. */
    static void addItem(ViewGroup parent, ShortCutEmu emu, ShortcutListener listener, ViewGroup.LayoutParams params) {
        View item = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.com_talrotia_market_hk_menu, parent, false);
        ImageView icon = (ImageView) item.findViewById(ViewIds.menu_icon);
        icon.setImageDrawable(emu.getIcon());
        AppJumpUtil.setViewSize(icon, 35, 35);
        ((TransTextView) item.findViewById(ViewIds.menu_title)).setText(emu.getName());
        item.setOnClickListener(v -> {
            if (listener != null) {
                listener.onShortcutClick(emu);
            }
        });
        parent.addView(item, params);
    }
}
