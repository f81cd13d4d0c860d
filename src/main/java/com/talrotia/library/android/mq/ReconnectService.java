/*
 * Keeps a server connection coming back after the service is started, by running a chain of timed
 * steps. onStartCommand reads the connection type, closes the old connection on a background
 * thread, cancels any leftover timers, then starts either an in-app-purchase user ID timer or a
 * plain login timer, each ticking every 5 seconds. A non-null user ID starts the login timer, the
 * first successful login starts the token timer that fetches the server address, and a good
 * address reply starts a thread that polls the connection every 5 seconds. Once the connection is
 * back, the thread sends message 1 to the main-thread handler, which stops the service and opens a
 * transparent activity. Boolean fields shared by timer threads, request callbacks and the main
 * thread keep each stage from starting twice and keep requests from overlapping.
 */
package com.talrotia.library.android.mq;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.talrotia.iap.Exceptions.IAPException;
import com.talrotia.iap.IAPManager;
import com.talrotia.iap.UserID;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AccessCodes;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.IAPUtil;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.android.util.RequestUtils;
import com.talrotia.library.external.utils.LogUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.res.StringRes2;

public class ReconnectService extends Service {

	/**
	 * Set once a user ID has started the login timer, so later user ID results are ignored;
	 * cleared by each onStartCommand that takes the IAP path.
	 */
	private boolean iapConnecting = false;
	/**
	 * Set once a login reply has started the token timer; cleared whenever a new login timer is
	 * created.
	 */
	private boolean loginScheduled = false;
	/**
	 * Lets only one poll thread start per chain; cleared by the login reply that starts the token
	 * timer.
	 */
	private boolean reconnecting = false;
	
	/**
	 * Read from the "tcpType" extra, default 0; 1 selects the demo-mode flag and the company-code
	 * address request, and any other value selects the dashboard flag and the alias/token request.
	 */
	private int tcpType = 0;
	
	private Timer iapTimer, loginTimer, tokenTimer;
	Thread reconnectThread, disconnectThread;
	/**
	 * Bound to the main looper, so message 1 from the poll thread runs stopSelf and startActivity
	 * on the main thread; destroyed is checked because the message can arrive after onDestroy.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (destroyed)
					return;
				
				stopSelf();
				Intent intent = new Intent(ReconnectService.this, TransparentActivity.class);
				AppJumpUtil.currentActivity.startActivity(intent);
				
				if (tcpType == 1) {
					AppJumpUtil.isDemoMode = false;
				} else {
					AppJumpUtil.dashboardEnabled = false;
				}
				break;
			}
		}
	};
	
	private void cancelTimer(Timer timer) {
		if (timer != null)
			timer.cancel();
	}
	
	/**
	 * True while an address request is in flight, and token timer ticks skip while it is set;
	 * errors and bad replies clear it so the next tick retries, and a good reply leaves it set.
	 */
	private boolean ipRequestPending = false;
	private Response.ErrorListener ipErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			error.printStackTrace();
			ipRequestPending = false;
		}
	};
	/**
	 * True while a login request is in flight, and login timer ticks skip while it is set; errors
	 * and rejected replies clear it so the next tick retries.
	 */
	private boolean loginRequestPending = false;
	private Response.ErrorListener loginErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			error.printStackTrace();
			loginRequestPending = false;
		}
	};
	
	private void startReconnectThread() {
		if (reconnecting)
			return;
		// Cancelling the token timer here ends address fetching after the first good reply.
		cancelTimer(tokenTimer);
		reconnecting = true;
		if (destroyed)
			return;
		reconnectThread = new Thread() {
			@Override
			public void run() {
				// The disconnect of onStartCommand closes the old connection first, so the poll
				// opens no connection that the disconnect then closes.
				try {
					disconnectThread.join();
				} catch (InterruptedException e) {
					return;
				}
				// poll until the connection is back, then notify the main thread
				while (!destroyed && !AppJumpUtil.isExitApp) {
					if (isInterrupted())
						return;
					if (RequestUtils.isConnected(tcpType))
						break;
					try {
						Thread.sleep(5000L);
					} catch (Exception e) {
						e.printStackTrace();
						// An interrupt from resetConnection or a new start during sleep lands
						// here and returns without notifying the main thread.
						return;
					}
				}
				// Only a poll that found the connection back notifies: an exit or an interrupt
				// ends it without a reconnection.
				if (!AppJumpUtil.isExitApp && !isInterrupted())
					handler.sendEmptyMessage(1);
			}
		};
		reconnectThread.start();
	}
	
	/**
	 * Stops every timer and the poll thread and clears the flag for the current connection type;
	 * the pending flags are left as they are until the next onStartCommand.
	 */
	private void resetConnection() {
		cancelTimer(iapTimer);
		cancelTimer(loginTimer);
		cancelTimer(tokenTimer);

		if (reconnectThread != null)
			reconnectThread.interrupt();

		if (tcpType == 1) {
			AppJumpUtil.isDemoMode = false;
		} else {
			AppJumpUtil.dashboardEnabled = false;
		}
	}
	
	private void fetchServerAddress() {
		if (AppJumpUtil.isExitApp) {
			resetConnection();
			stopSelf();
		}
		
		if (destroyed)
			return;

		ipRequestPending = true;

		// For type 1 the whole reply is stored as the company code.
		if (tcpType == 1) {
			String url = AppJumpUtil.getResString(StringRes2.com_talrotia_ssip_us_url);
			RequestCommand.send4StringCommon(new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						LoginManager.setCompanyCode(response);
						startReconnectThread();
					} catch (Exception e) {
						e.printStackTrace();
						ipRequestPending = false;
					}
				}
			}, ipErrorListener, url, "");
		} else {
			// isFlagO() picks both the request body and the URL, so the two always come from the
			// same branch.
			String postData = AppJumpUtil.isFlagO()?"serverGroup=" + LoginManager.loginServer + "&format=ip":AppJumpUtil.getAuthQuery();
			String url = AppJumpUtil.isFlagO()?AppJumpUtil.getResString(StringRes2.com_talrotia_ssip):AppJumpUtil.getResString(StringRes2.com_talrotia_ssip_url);
			RequestCommand.send4StringCommon(new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						if (response.length() < 100) {
							if (AppJumpUtil.isFlagO() && response.indexOf(":") < 0) {
								LoginManager.setUserAlias(response);
								// In the isFlagO() branch a reply with no port is stored as the
								// alias, and the token is fixed to "443"; "host:port" is split below.
								LoginManager.setUserToken("443");
							} else {
								if (response.indexOf(":") >= 0) {
									int index = response.indexOf(":");
									LoginManager.setUserAlias(response.substring(0, index));
									LoginManager.setUserToken(response.substring(index + 1));
								}
							}
							
							startReconnectThread();
						} else {
							ipRequestPending = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
						ipRequestPending = false;
					}
				}
			}, ipErrorListener, url, postData);
		}
	}

	/**
	 * A null userDetail sends a password login built from the stored credentials; a non-null one
	 * sends its encoded user ID to the IAP login address.
	 */
	private void login(final UserID userDetail) {
		if (AppJumpUtil.isExitApp) {
			resetConnection();
			stopSelf();
		}
		
		if (destroyed)
			return;

		loginRequestPending = true;
		
		if (userDetail == null) {
			String mLoginId = LoginManager.getLoginId();
			String mPassword = LoginManager.getLoginPassword();
			String url = AppJumpUtil.getResString(StringRes2.com_talrotia_login_mobile_login);
			// Null credentials are sent as empty strings; the one-argument URLEncoder.encode uses
			// the platform default charset.
			String postData = "prodName=" 		+ "MQ" 
					+ "&loginName=" 			+ URLEncoder.encode(mLoginId == null?"" :mLoginId) 
					+ "&password=" 				+ URLEncoder.encode(mPassword== null?"" :mPassword)
					+ "&compCode="+ "talrotia" 
					+ "&apiVer="+ "3";
			
			RequestCommand.send4StringCommon(new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						JSONObject content = new JSONObject(response);
						// A missing key makes get throw JSONException, caught below, which clears
						// the pending flag so the next login tick retries.
						String valid = (String) content.get("valid");
						if ("Y".equals(valid)) {
							String token = (String) content.get("token");
	
							String uid   = (String) content.get("uid");
							if (content.has("allowChgPwd"))
							    AppJumpUtil.lastSymbol = (String) content.get("allowChgPwd");
	
							// Gathers the "module" name of each entry; access flags are applied
							// only when AccessCodes.hasRequiredModules accepts the list, but the
							// user ID is set either way.
							JSONArray modules = (JSONArray) content.get("modules");
							int len = modules.length();
							List<String> list = new ArrayList<String>();
							for (int j = 0; j < len; j++) {
								list.add((String) modules.getJSONObject(j).get("module"));
							}
							
							if (AccessCodes.hasRequiredModules(list))
								LoginManager.applyAccessFlags(list);
							
							AppJumpUtil.customUserId = uid;
							AppJumpUtil.setUserId(token);
							
							// The login timer can fire another request before the first reply
							// comes back. This guard makes sure only the first successful reply
							// starts the token timer; later replies just refresh the user ID. A
							// reply after onDestroy starts no timer, which nothing would cancel.
							if (loginScheduled || destroyed)
								return;

							cancelTimer(loginTimer);
							loginScheduled = true;
							reconnecting = false;
							
							// Starts at once (delay 0) and then every 5 seconds.
							tokenTimer = new Timer();
							tokenTimer.scheduleAtFixedRate(new TimerTask() {
								@Override
								public void run() {
									if (!ipRequestPending)
										fetchServerAddress();
								}
							}, 0, 5000L);
						} else {
							loginRequestPending = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
						loginRequestPending = false;
					}
				}
			}, loginErrorListener, url, postData);
		} else {
			String signature = "data=" + userDetail.getEncodedUserId();
			String url = "https://iap-login.example/HttpServer/mq/jsp/mq_iap_login.jsp?";
			RequestCommand.send4StringCommon(new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						JSONObject content = new JSONObject(response);
						String token = (String) content.get("token");
						// A null or empty token counts as a failed login and clears the pending
						// flag for a retry.
						if (!TextUtils.isEmpty(token)) {
							IAPUtil.saveSelectedKeys(userDetail.getUserInfo());
							AppJumpUtil.customUserId = userDetail.getUserId();
							AppJumpUtil.setUserId(token);

							if (loginScheduled || destroyed)
								return;
							
							cancelTimer(loginTimer);
							loginScheduled = true;
							reconnecting = false;

							tokenTimer = new Timer();
							tokenTimer.scheduleAtFixedRate(new TimerTask() {
								@Override
								public void run() {
									if (!ipRequestPending)
										fetchServerAddress();
								}
							}, 0, 5000L);
						} else {
							loginRequestPending = false;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						loginRequestPending = false;
					}
				}
			}, loginErrorListener, url, signature);
		}
	}

	/**
	 * Called on every iapTimer tick, so a request for the user ID goes out every 5 seconds until a
	 * non-null one arrives.
	 */
	private void reconnectIap() {
		if (AppJumpUtil.isExitApp) {
			resetConnection();
			stopSelf();
		}
		
		// A null result is ignored, so the next tick simply asks again.
		IAPManager.getInstance().getUserID(new IAPManager.IAPCallbacks.IAPCallback() {
			@Override
			public void onResult(final Object result) {
				handleUserId((UserID)result);
			}
			private void handleUserId(final UserID userId) {
				if (userId != null) {
					// requestUserId runs on every iapTimer tick, so results may keep arriving.
					// Only the first non-null one starts the login timer, and none after onDestroy.
					if (iapConnecting || destroyed)
						return;
					
					cancelTimer(iapTimer);
					iapConnecting = true;
					// Cleared so the first login reply of this new chain can start the token
					// timer.
					loginScheduled = false;

					loginTimer = new Timer();
					loginTimer.scheduleAtFixedRate(new TimerTask() {
						@Override
						public void run() {
							if (!loginRequestPending)
								login(userId);
						}
					}, 0, 5000L);
				}
			}
			// Errors are ignored; the IAP timer keeps asking on each tick.
			@Override
			public void onError(IAPException iape) {

			}
		});
	}
	
	/**
	 * Binding is not supported: returns null, so the service is used only through startService.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		LogUtil.i("reconnect", "TestService onBind");
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.i("reconnect", "TestService onCreate");
	}

	/**
	 * Set once in onDestroy and never cleared; each stage checks it so no timer or thread is
	 * started after destruction.
	 */
	private boolean destroyed = false;
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Set before the timers are cancelled so that callbacks checking it stop starting new
		// timers.
		destroyed = true;
		resetConnection();
		LogUtil.i("reconnect", "TestService onDestroy");

		if (tcpType == 1) {
			AppJumpUtil.isDemoMode = false;
		} else {
			AppJumpUtil.dashboardEnabled = false;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.i("reconnect", "TestService onStartCommand");
		
		try {
			// With no intent or no extra the previous tcpType is kept; any exception while reading
			// the extras is ignored.
			if (intent != null) {
				if (intent.hasExtra("tcpType")) {
					BaseBundle bundle = intent.getExtras();
					if (bundle != null)
						tcpType = bundle.getInt("tcpType", 0);
				}
			}
		} catch (Exception e) {
			
		}
		
		// disconnect runs on a separate thread, so a slow one does not hold up the main thread.
		// resetConnection runs on the main thread once the old connection is fully closed, and
		// the poll thread waits for the disconnect too.
		disconnectThread = new Thread() {
			@Override
			public void run() {
				RequestUtils.disconnect(tcpType);
				handler.post(new Runnable() {
					@Override
					public void run() {
						RequestUtils.resetConnection(tcpType);
					}
				});
			}
		};
		disconnectThread.start();
		
		// Timers and the poll thread left over from an earlier start are stopped so two login
		// chains never run at once.
		cancelTimer(iapTimer);
		cancelTimer(loginTimer);
		cancelTimer(tokenTimer);
		if (reconnectThread != null)
			reconnectThread.interrupt();

		if (AppJumpUtil.isExitApp) {
			resetConnection();
			stopSelf();
		}

		// Cleared so the new timers send at once, even if a request from the previous chain is
		// still in flight.
		loginRequestPending = false;
		ipRequestPending = false;
		
		// The IAP path runs only when IAP is supported and auto-login is on; otherwise the stored
		// credentials are used.
		if (IAPUtil.isIapSupported() && IAPUtil.isIapAutoLogin()) {
			iapConnecting = false;
			iapTimer = new Timer();
			iapTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					reconnectIap();
				}
			}, 0, 5000L);
		} else {
			loginScheduled = false;
			loginTimer = new Timer();
			loginTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					if (!loginRequestPending)
						login(null);
				}
			}, 0, 5000L);
		}

		// Returns the default start mode of the superclass.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public ComponentName startService(Intent service) {
		// Logs and then delegates unchanged to the superclass.
		LogUtil.i("reconnect", "TestService startService");
		return super.startService(service);
	}

}
