package shortcut;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import com.talrotia.library.android.mq.global.search.shortcut.ShortCutEmu;
import com.talrotia.library.android.util.AppJumpUtil;

import app.res.ViewIds;

/**
 * The search keypad's "more" page: every shortcut this user may open, in a grid, and a back button
 * that returns to the keypad.
 */
public class ShortcutMoreController {

    public ShortcutMoreController(View pageView, ShortcutListener listener) {
        pageView.findViewById(ViewIds.back).setOnClickListener(v -> {
            if (listener != null) {
                listener.onBack();
            }
        });
        GridLayout grid = (GridLayout) pageView.findViewById(ViewIds.gridview);
        for (Object emu : AppJumpUtil.getShortCutList()) {
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, 1f),
                    GridLayout.spec(GridLayout.UNDEFINED, 1f));
            params.width = 0;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            ShortcutBar.addItem(grid, (ShortCutEmu) emu, listener, params);
        }
    }
}
