/*
 * Turns an incoming push message into a SortResult and queues it on ChartRefresher.pendingSorts.
 * The message goes to parseHeader, and its second element, when there is more than one, goes to
 * parseRecords. Under AppJumpUtil.lock, when useUserId, debugMode and isLoaded are all false, the
 * queue is copied and cleared. The copy is then sent with what -1 to the current
 * SwipeBackActivity's handler, or otherwise the current fragment's. In every other case results
 * stay queued for later.
 */
package quote.push;

import android.os.Handler;
import android.os.Message;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.market.quote.SwipeBackActivity;

import java.util.ArrayList;
import java.util.Vector;

import receiver.BaseReceiver;
import chart.ChartRefresher;
import quote.SortResult;

@SuppressWarnings("unchecked")
public class QuoteDataReceiver extends BaseReceiver {

    @Override
    public void onMessage(Vector msg) {
        parseHeader(msg);

        // A one-element message carries no record string, so the result gets an empty list.
        Vector records = (msg.size() == 1) ? new Vector() : parseRecords((String) msg.get(1));
        SortResult obj = new SortResult();
        obj.setItems(records);
        // Integer.parseInt throws NumberFormatException if either value is not a decimal integer.
        obj.setRequestId(Integer.parseInt(requestId));
        obj.setType(Integer.parseInt(requestType));
        synchronized(AppJumpUtil.lock){
            ChartRefresher.pendingSorts.add(obj);
            if (!AppJumpUtil.useUserId && !AppJumpUtil.debugMode && !AppJumpUtil.isLoaded) {
                // The handler receives a copy, so clearing pendingSorts right after does not empty
                // the list it gets.
                ArrayList<SortResult> tmp = new ArrayList<SortResult>(ChartRefresher.pendingSorts);
                ChartRefresher.pendingSorts.clear();
                if (AppJumpUtil.currentActivity instanceof SwipeBackActivity) {
                    SwipeBackActivity activity = (SwipeBackActivity) AppJumpUtil.currentActivity;
                    Handler handler = activity.handler;
                    Message m = handler.obtainMessage(-1, tmp);
                    handler.sendMessage(m);
                } else {
                    Handler handler = AppJumpUtil.currentFragment.uiHandler;
                    Message m = handler.obtainMessage(-1, tmp);
                    handler.sendMessage(m);
                }
            }
        }
    }
}
