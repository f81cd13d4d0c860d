package app.connection;

import android.content.Intent;
import android.os.Handler;

import com.talrotia.library.android.mq.Reconnect;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.external.struct.DataStruct;
import com.talrotia.library.market.quote.SwipeBackActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;

import app.text.MarketDataLoader;
import parser.QuoteBatchParser;
import quote.QuoteBatch;
import quote.QuoteItem;
import quote.push.QuoteDataReceiver;
import session.SessionManager;

/**
 * Takes the data of one channel to where it is used. Quote lines ("1,1,1", field ids, rows), from
 * an HTTP reply or a pushed packet, become a QuoteBatch for the page on screen; rows that carry
 * a 108 payload are reference data for the data handler. Pushed packets are queued by the
 * receive thread and handled on this thread: the login reply (type 8) marks the connection up,
 * quote pushes (type 1) go to the page, and the rest (sort results) to QuoteDataReceiver.
 */
public class ConnectionListener extends Thread {
    private static final String LOGIN_REPLY = "8";
    private static final String QUOTE_PUSH = "1";

    private final int channel;
    private final LinkedBlockingQueue<Vector> packets = new LinkedBlockingQueue<>();
    private ConnectionManager connection;
    private MarketDataLoader dataHandler;

    public ConnectionListener(int channel) {
        this.channel = channel;
        setName("Connection listener " + channel);
        setDaemon(true);
    }

    public void bindSession(ConnectionManager connection) {
        this.connection = connection;
    }

    public SessionManager getSession() {
        return SessionManager.getInstance(channel);
    }

    public SessionManager getConnection() {
        return getSession();
    }

    public void setDataHandler(MarketDataLoader dataHandler) {
        this.dataHandler = dataHandler;
    }

    public void cacheData(String type, String data, boolean prepareChart) {
        if (dataHandler != null) {
            dataHandler.cacheData(type, data, prepareChart);
        }
    }

    public List[] getMissingCodes() {
        return dataHandler != null ? dataHandler.getMissingCodes() : new List[]{new ArrayList(), new ArrayList()};
    }

    /** Called by the receive thread with one packet: its header line, then its body lines. */
    public void handleMessage(Vector packet) {
        packets.add(new Vector(packet));
    }

    @Override
    public void run() {
        while (true) {
            try {
                dispatch(packets.take());
            } catch (InterruptedException e) {
                return;
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    private void dispatch(Vector packet) {
        String[] header = ((String) packet.get(0)).trim().split(",");
        String type = header.length > 1 ? header[1].trim() : "";
        if (LOGIN_REPLY.equals(type)) {
            if (connection != null) {
                synchronized (connection) {
                    connection.setConnected(true);
                    connection.notifyAll();
                }
            }
        } else if (QUOTE_PUSH.equals(type)) {
            processData(packet);
        } else {
            new QuoteDataReceiver().onMessage(packet);
        }
    }

    /**
     * Parses quote lines; the line before the field ids is a packet header and is not read. Rows
     * with a 108 payload are handed to the data handler, other rows go to the page on screen.
     */
    public void processData(List lines) {
        QuoteBatch batch = new QuoteBatchParser().parse(new Vector<String>(lines));
        List<QuoteItem> quotes = new ArrayList<>();
        for (QuoteItem item : batch.getItems()) {
            Map<String, String> fields = item.getFields();
            if (fields.containsKey("108")) {
                if (dataHandler != null) {
                    dataHandler.processData(item.getCode(), fields.get("108"), true, true);
                }
            } else {
                quotes.add(item);
            }
        }
        if (!quotes.isEmpty()) {
            deliver(new QuoteBatch(quotes));
        }
    }

    /** Hands data to the screen on show, as QuoteDataReceiver does: a message with what -1. */
    private static void deliver(DataStruct data) {
        Handler handler = null;
        if (AppGlobals.currentActivity instanceof SwipeBackActivity) {
            handler = ((SwipeBackActivity) AppGlobals.currentActivity).handler;
        } else if (AppGlobals.currentFragment != null) {
            handler = AppGlobals.currentFragment.uiHandler;
        }
        if (handler != null) {
            List<DataStruct> list = new ArrayList<>();
            list.add(data);
            handler.sendMessage(handler.obtainMessage(-1, list));
        }
    }

    /** A send found no connection. */
    public static void onDisconnected(int reason) {
        reportError(reason, 0);
    }

    public static void notifyNotConnected(int reason, int channel) {
        reportError(reason, channel);
    }

    /** The network changed under the channel. */
    public static void notifyChange(int reason, int channel) {
        reportError(reason, channel);
    }

    /**
     * A channel of a streaming user failed: the reconnect screen takes over, once at a time. Its
     * flag (dashboardEnabled for channel 1, isDemoMode for channel 0) is cleared by Reconnect
     * when it ends. Users without a stream have nothing to reconnect.
     */
    public static synchronized void reportError(int reason, int channel) {
        if (!LoginState.isStatusThree() || AppGlobals.appContext == null) {
            return;
        }
        if (channel == 1) {
            if (AppGlobals.dashboardEnabled) return;
            AppGlobals.dashboardEnabled = true;
        } else {
            if (AppGlobals.isDemoMode) return;
            AppGlobals.isDemoMode = true;
        }
        Intent intent = new Intent(AppGlobals.appContext, Reconnect.class);
        intent.putExtra("tcpType", channel);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppGlobals.appContext.startActivity(intent);
    }
}
