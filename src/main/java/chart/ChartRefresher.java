package chart;

import android.os.Handler;
import android.os.Message;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.market.quote.SwipeBackActivity;

import java.util.ArrayList;
import java.util.List;

import quote.SortResult;

/**
 * Holds the pushed sort results that arrive while a list is touched, scrolled or loading, and
 * hands them to the current screen once it is idle again.
 */
public class ChartRefresher {

    public static final List<SortResult> pendingSorts = new ArrayList<SortResult>();

    /** Delivers the held results, as QuoteDataReceiver does, when nothing holds them back. */
    public static void refresh() {
        synchronized (AppJumpUtil.lock) {
            if (pendingSorts.isEmpty() || AppJumpUtil.useUserId || AppJumpUtil.debugMode || AppJumpUtil.isLoaded) {
                return;
            }
            ArrayList<SortResult> tmp = new ArrayList<SortResult>(pendingSorts);
            pendingSorts.clear();
            Handler handler = null;
            if (AppJumpUtil.currentActivity instanceof SwipeBackActivity) {
                handler = ((SwipeBackActivity) AppJumpUtil.currentActivity).handler;
            } else if (AppJumpUtil.currentFragment != null) {
                handler = AppJumpUtil.currentFragment.uiHandler;
            }
            if (handler != null) {
                Message m = handler.obtainMessage(-1, tmp);
                handler.sendMessage(m);
            }
        }
    }
}
