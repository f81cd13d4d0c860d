package session;

import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.RequestUtils;
import com.talrotia.library.external.RefreshContentFragment;

/** The state of the streaming session of one channel (0 quotes, 1 charts). */
public class SessionManager {
    public static final int CONNECTED = 1;
    public static final int DISCONNECTED = 2;

    private static final SessionManager[] sessions = {new SessionManager(0), new SessionManager(1)};

    private final int channel;
    private volatile int state = DISCONNECTED;

    private SessionManager(int channel) {
        this.channel = channel;
    }

    public static SessionManager getInstance(int channel) {
        return sessions[channel == 1 ? 1 : 0];
    }

    public void onConnected() {
        state = CONNECTED;
    }

    public void setState(int state) {
        this.state = state;
    }

    /** The socket is gone, and with it what it had subscribed: the pending request counts go. */
    public void reset() {
        RequestUtils.clearCache(channel);
    }

    /** After a reconnect the page on screen requests its data again, which subscribes its codes anew. */
    public void refresh() {
        RefreshContentFragment page = AppGlobals.getRefreshFragment();
        if (page != null) {
            page.refresh();
        }
    }
}
