/*
 * Keeps running totals of this app's sent and received bytes in the setup SharedPreferences, split
 * into Wi-Fi and mobile buckets. A baseline of the per-uid TrafficStats counters is saved when the
 * class loads. Each save adds the growth since that baseline to the bucket for the given network
 * type and then moves the baseline up to the current counters. calculateTrafficData repeats that
 * save on a timer, getTrafficDataFromFile reads the buckets back, and resetTrafficData zeroes
 * them. The static save, reset and usage methods are synchronized on the class, so their
 * read-modify-write of the preferences does not interleave.
 */
package com.talrotia.library.external;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import androidx.annotation.Keep;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.external.utils.LogUtil;
import com.talrotia.library.external.utils.SettingHelper;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class TrafficStatsService extends Service {

	/**
	 * get App uid
	 *
	 * @return
	 */
	private static int getAppUid(Context context) {
		// If the package cannot be found the uid is -1, and that value is then passed to every
		// TrafficStats call below.
		String myPackageName = context.getPackageName(); // get App package name
		PackageManager pm = context.getPackageManager();
		try {
			return pm.getApplicationInfo(myPackageName, PackageManager.GET_ACTIVITIES).uid;

		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}

	private static ConnectivityManager connectivityManager = (ConnectivityManager) AppJumpUtil.appContext.
			getSystemService(Context.CONNECTIVITY_SERVICE);
	private static int uid = getAppUid(AppJumpUtil.appContext);
	private static int networkType;

	private static SharedPreferences prefs = SettingHelper.getSetupPref();


	@Keep
	public class MyTrafficBinder extends Binder {
		public TrafficStatsService getService() {
			return TrafficStatsService.this;
		}


	}

	/**
	 * Returned by onBind, so a bound client can call getService to reach this running instance.
	 */
	private MyTrafficBinder binder = new MyTrafficBinder();

	private Timer trafficTimer;


	public static synchronized void saveTrafficData(int type) {
		networkType = type;
		if (prefs == null) {
			prefs = SettingHelper.getSetupPref();
		}
		SharedPreferences.Editor prefsEditor = prefs.edit();
		// total sended data usage
		long historySendData = prefs.getLong("historyTotalSendData", 0);
		long currentSendData = TrafficStats.getUidTxBytes(uid);
		// The baseline only moves forward. For example, a stored history of 1000 sent bytes and a
		// counter of 1500 give newSendData 500; history becomes 1500, and on Wi-Fi wifiSendData
		// grows by 500.
		long newSendData = currentSendData - historySendData;
		prefsEditor.putLong("historyTotalSendData", historySendData + newSendData);
		// total received data usage
		long historyReceivedData = prefs.getLong("historyTotalReceivedData", 0);
		long currentReceivedData = TrafficStats.getUidRxBytes(uid);
		long newReceivedData = currentReceivedData - historyReceivedData;
		prefsEditor.putLong("historyTotalReceivedData", historyReceivedData + newReceivedData);
		// Types other than Wi-Fi and mobile, including the initial -1, still move the baseline.
		// Their bytes are therefore dropped rather than counted later.
		switch (networkType) {
			case ConnectivityManager.TYPE_WIFI:
				long totalWifiSendData = prefs.getLong("wifiSendData", 0);
				prefsEditor.putLong("wifiSendData", totalWifiSendData + newSendData);
				long totalWifiReceivedData = prefs.getLong("wifiReceivedData", 0);
				prefsEditor.putLong("wifiReceivedData", totalWifiReceivedData + newReceivedData);
				break;
			case ConnectivityManager.TYPE_MOBILE:
				long totalMobileSendData = prefs.getLong("mobileSendData", 0);
				prefsEditor.putLong("mobileSendData", totalMobileSendData + newSendData);
				long totalMobileReceivedData = prefs.getLong("mobileReceivedData", 0);
				prefsEditor.putLong("mobileReceivedData", totalMobileReceivedData + newReceivedData);
				break;
		}
		prefsEditor.commit();
	}

	/**
	 *
	 * @return data usage (bytes) HashMap
	 */
	@Keep
	public static HashMap<String, Long> getTrafficDataFromFile(){
		HashMap<String , Long> trafficDataHashMap = new HashMap<String, Long>();
		if (prefs == null) {
			prefs = SettingHelper.getSetupPref();
		}
		trafficDataHashMap.put("wifiSendData",prefs.getLong("wifiSendData", 0));
		trafficDataHashMap.put("wifiReceivedData",prefs.getLong("wifiReceivedData", 0));
		trafficDataHashMap.put("mobileSendData",prefs.getLong("mobileSendData", 0));
		trafficDataHashMap.put("mobileReceivedData",prefs.getLong("mobileReceivedData", 0));
		// resetTime reads as -1 until resetTrafficData has run at least once.
		trafficDataHashMap.put("resetTime",prefs.getLong("resetTime", -1));
		return trafficDataHashMap;
	}

	@Keep
	public static synchronized void handleDataUsage(){
		// Uses the network type of the last save, or -1 before any save; with -1 only the baseline
		// moves.
		saveTrafficData(networkType);
	}

	@Keep
	public static synchronized void resetTrafficData(){
		if (prefs == null) {
			prefs = SettingHelper.getSetupPref();
		}
		SharedPreferences.Editor trafficDataEditor = prefs.edit();
		trafficDataEditor.putLong("wifiSendData", 0);
		trafficDataEditor.putLong("wifiReceivedData", 0);
		trafficDataEditor.putLong("mobileSendData", 0);
		trafficDataEditor.putLong("mobileReceivedData", 0);
		// Setting the baseline to the current counters makes the next save count only traffic that
		// happens after this reset.
		long historySendData = TrafficStats.getUidTxBytes(uid);
		long historyReceivedData = TrafficStats.getUidRxBytes(uid);
		trafficDataEditor.putLong("historyTotalSendData", historySendData);
		trafficDataEditor.putLong("historyTotalReceivedData", historyReceivedData);
		trafficDataEditor.putLong("resetTime", System.currentTimeMillis());
		trafficDataEditor.commit();
	}

	/**
	 *  Saves the data usage of the active network every 5 mins. <br />
	 */
	@Keep
	public void calculateTrafficData() {
		trafficTimer = new Timer();
		// The first run is immediate, then one every 300000 ms, which is five minutes.
		trafficTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					// getActiveNetworkInfo gives null when there is no connection. The exception
					// is caught, the baseline stays where it was, and those bytes are counted on
					// the next tick.
					saveTrafficData(connectivityManager.getActiveNetworkInfo().getType());
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.d("TrafficStatsService", "no network");
				}
			}
		}, 0, 300000L);

	}

	@Override
	public IBinder onBind(Intent intent) {
		return this.binder;
	}


	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		trafficTimer.cancel();
		trafficTimer = null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	Handler messageHandler = new Handler(){
		public void handleMessage(Message msg) {

		};
	};

	/* Prepares the traffic counter baseline and resets the network type. */
	static {
		// Static initializers run in textual order, so prefs and uid are already set when this
		// block runs.
		SharedPreferences.Editor prefsEditor = prefs.edit();
		long historySended = TrafficStats.getUidTxBytes(uid);
		long historyReceived = TrafficStats.getUidRxBytes(uid);
		prefsEditor.putLong("historyTotalSendData",historySended);
		prefsEditor.putLong("historyTotalReceivedData",historyReceived);
		prefsEditor.commit();
		networkType = -1;
	}
}
