/*
 * Keeps up to two static streaming connections, each a ConnectionManager paired with a
 * ConnectionListener and selected by pos: 1 means the secondary pair, any other value the primary.
 * start creates missing pairs, stop closes a pair and forgets it, and pause only closes it so the
 * objects remain.
 */
package app.format;

import app.connection.ConnectionManager;
import app.connection.ConnectionListener;

import com.talrotia.library.android.util.LoginState;

public abstract class StreamSessionManager {

	public static ConnectionManager primarySession;
	public static ConnectionManager secondarySession;
	public static ConnectionListener primaryConnection;
	public static ConnectionListener secondaryConnection;

	public static void stop(int pos) {
		if (pos == 1) {
			if (secondarySession != null)
				secondarySession.closeConnection();
			secondarySession = null;
			secondaryConnection = null;
		} else {
			if (primarySession != null)
				primarySession.closeConnection();
			primarySession = null;
			primaryConnection = null;
		}
	}

	public static void pause(int pos) {
		if (pos == 1) {
			if (secondarySession != null)
				secondarySession.closeConnection();
		} else {
			if (primarySession != null)
				primarySession.closeConnection();
		}
	}

	/**
	 * True only when both objects exist and connect() returns true.
	 */
	public static boolean isRunning(int pos) {
		if (pos == 1) {
			return secondarySession != null && secondaryConnection != null && secondarySession.connect();
		} else {
			return primarySession != null && primaryConnection != null && primarySession.connect();
		}
	}

	public static void start() {
		// A pair is built only when both its fields are null; the manager gets the listener before
		// the listener is bound to it and started. The secondary pair also needs
		// LoginState.isChartTwo().
		if (primaryConnection == null && primarySession == null) {
			primaryConnection = new ConnectionListener(0);
			primarySession = new ConnectionManager(0);
			primarySession.setListener(primaryConnection);
			primaryConnection.bindSession(primarySession);
			primaryConnection.start();
		}
		if (secondaryConnection == null && secondarySession == null && LoginState.isChartTwo()) {
			secondaryConnection = new ConnectionListener(1);
			secondarySession = new ConnectionManager(1);
			secondarySession.setListener(secondaryConnection);
			secondaryConnection.bindSession(secondarySession);
			secondaryConnection.start();
		}
	}

	/**
	 * Refreshes through the listener's current connection and does nothing if either is null.
	 */
	public static void refresh(int pos) {
		if(pos == 1){
			if(secondaryConnection != null && secondaryConnection.getConnection() != null)
				secondaryConnection.getConnection().refresh();
		}else{
			if(primaryConnection != null && primaryConnection.getConnection() != null)
				primaryConnection.getConnection().refresh();
		}
	}

}
