/*
 * Re-establishes a dropped connection for the type given in the "tcpType" extra, keeping this
 * screen up until it succeeds or the user logs out. onCreate tears the old connection down, then
 * onStart begins a chain of 5-second timers: an optional IAP user-ID poll, then a login retry,
 * then a server-address fetch. Each stage cancels the timer that fed it and checks its own flag,
 * so a late duplicate callback cannot start the next stage twice. The last stage starts a thread
 * that polls RequestUtils.isConnected and, once it is connected, posts to the main-looper handler,
 * which finishes the activity. stopReconnect, called from onStop and both dialogs, cancels every
 * timer and interrupts that thread.
 */
package com.talrotia.library.android.mq;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.talrotia.iap.Exceptions;
import com.talrotia.iap.IAPManager;
import com.talrotia.iap.UserID;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AccessCodes;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.IAPUtil;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.android.util.RequestUtils;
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

import app.res.LayoutRes;
import app.res.StringRes2;

public class Reconnect extends Activity {
	/**
	 * Per-stage guards: each is cleared when that stage's timer is started and set once its stage
	 * has advanced, so only the first successful callback moves the chain on.
	 */
	private boolean iapConnecting = false;
	private boolean loginConnecting = false;
	private boolean startReconnect = false;
	Intent intent;
	private Timer reconnectTimer;
	private Timer loginTimer;
	private Timer iapTimer;
	/**
	 * 1 selects the company-code address lookup and clears AppJumpUtil.dashboardEnabled on exit;
	 * any other value, including the default 0, uses the host:port lookup and clears
	 * AppJumpUtil.isDemoMode.
	 */
	private int tcpType = 0;
	/**
	 * show error message dialog
	 */
	public AlertDialog dialog;

	/**
	 * Runs on the main looper so that the reconnect thread can finish the activity or show a
	 * dialog. What 1 finishes the screen and clears the per-type flag, the same way stopReconnect
	 * does; what 0 shows the failure dialog.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showReconnectFailDialog();
				break;

			case 1:
				Reconnect.this.finish();

				if (tcpType == 1)
					AppJumpUtil.dashboardEnabled = false;
				else
					AppJumpUtil.isDemoMode = false;
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Timers are created only in onStart and in callbacks, so any of them may still be null here,
	 * as in onCreate.
	 */
	private void cancelTimer(Timer timer) {
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * The startReconnect guard keeps repeated address responses from spawning a second polling
	 * thread; reconnectTimer is cancelled because a single fetched address is enough.
	 */
	private void startReconnectThread() {
		if (startReconnect)
			return;

		cancelTimer(reconnectTimer);

		startReconnect = true;
		reconnectThread = new Thread() {
			@Override
			public void run() {
				// The loop ends when the connection is up, the app is exiting, or the thread is
				// interrupted between sleeps; all three paths post What 1.
				while (!AppJumpUtil.isExitApp) {
					if (isInterrupted()) {
						break;
					}

					if (!RequestUtils.isConnected(tcpType)) {
						try {
							// An interrupt during this sleep throws, and the thread returns
							// without posting What 1, so stopReconnect normally ends it silently.
							sleep(5000);
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}
					} else {
						break;
					}
				}

				handler.sendEmptyMessage(1);
			}
		};

		reconnectThread.start();
	}

	Thread reconnectThread;

	private void stopReconnect() {
		cancelTimer(iapTimer);
		cancelTimer(loginTimer);
		cancelTimer(reconnectTimer);

		if (reconnectThread != null) {
			reconnectThread.interrupt();
		}

		if (tcpType == 1)
			AppJumpUtil.dashboardEnabled = false;
		else
			AppJumpUtil.isDemoMode = false;
	}

	/**
	 * An implementation of Response.ErrorListener to listen back errors from
	 * Volley. Currently we only log this for debugging.
	 */
	private Response.ErrorListener errorListener = e -> logVolleyError(e);

	private static void logVolleyError(VolleyError error) {
		error.printStackTrace();
	}

	/**
	 * Called every 5 s by reconnectTimer. It stores the address the server returns and hands over
	 * to startReconnectThread.
	 */
	private void fetchServerAddress() {
		if (AppJumpUtil.isExitApp) {
			stopReconnect();
			finish();
		}

		if (tcpType == 1) {
			String url = AppJumpUtil.getResString(StringRes2.com_talrotia_ssip_us_url);
			RequestCommand.send4StringCommon(new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					LoginManager.setCompanyCode(response);
					startReconnectThread();
				}
			}, errorListener, url, "");
		} else {
			// Server-group mode asks for the group's IP by name; otherwise the request carries the
			// auth query.
			String param = AppJumpUtil.isServerGroupMode() ? "serverGroup=" + LoginManager.loginServer + "&format=ip"
					: AppJumpUtil.getAuthQuery();
			String url = AppJumpUtil.isServerGroupMode() ? AppJumpUtil.getResString(StringRes2.com_talrotia_ssip)
					: AppJumpUtil.getResString(StringRes2.com_talrotia_ssip_url);
			RequestCommand.send4StringCommon(new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					// Responses of 100 characters or more are ignored, and the next timer tick
					// retries.
					if (response.length() < 100) {
						if (AppJumpUtil.isServerGroupMode() && response.indexOf(":") < 0) {
							LoginManager.setUserAlias(response);
							// In server-group mode the response is the host alone, and the port is
							// fixed at 443, unless it names one ("host:port", split below).
							LoginManager.setUserToken("443");
						} else {
							// For example "gw:8443" gives alias "gw" and token "8443"; a
							// server-group reply of plain "gw" gets "443" from the branch above.
							if (response.indexOf(":") >= 0) {
								LoginManager.setUserAlias(response.substring(0, response.indexOf(":")));
								LoginManager.setUserToken(response.substring(response.indexOf(":") + 1));
							} else {
								// Without a port nothing is stored and no thread starts, so the
								// fetch repeats 5 s later.
								return;
							}
						}

						startReconnectThread();
					}
				}
			}, errorListener, url, param);
		}
	}

	/**
	 * Makes one login attempt. With an IAP UserID it posts the encoded id and expects a JSON
	 * token; with null it posts the stored name and password, sending null values as empty
	 * strings. The first success starts reconnectTimer.
	 */
	private void loginWithUserId(UserID id) {
		if (AppJumpUtil.isExitApp) {
			stopReconnect();
			finish();
		}

		if (id != null) {
			String url = "https://login.example/HttpServer/mq/jsp/mq_iap_login.jsp?";
			String param = "data=" + id.getEncodedUserId();
			RequestCommand.send4StringCommon(new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						String token = (String) jsonObject.get("token");
						if (!TextUtils.isEmpty(token)) {
							IAPUtil.saveSelectedKeys(id.getUserInfo());
							AppJumpUtil.customUserId = id.getUserId();
							AppJumpUtil.setUserId(token);

							// The credentials above are stored on every success, but only the
							// first success cancels loginTimer and starts the address stage.
							if (loginConnecting)
								return;
							cancelTimer(loginTimer);
							loginConnecting = true;
							startReconnect = false;
							reconnectTimer = new Timer();
							reconnectTimer.scheduleAtFixedRate(new TimerTask() {

								@Override
								public void run() {
									fetchServerAddress();
								}
							}, 0, 5000);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, errorListener, url, param);
		} else {
			String userName = LoginManager.getLoginId();
			String password = LoginManager.getLoginPassword();

			String url = AppJumpUtil.getResString(StringRes2.com_talrotia_login_mobile_login);
			String param = "prodName=MQ&loginName=" + URLEncoder.encode(userName == null ? "" : userName)
					+ "&password=" + URLEncoder.encode(password == null ? "" : password)
					+ "&compCode=talrotia&apiVer=3";
			RequestCommand.send4StringCommon(new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						JSONObject jObj = new JSONObject(response);

						// Any value other than "Y" does nothing, leaving loginTimer to retry; a
						// missing key throws and is caught below.
						String valid = (String) jObj.get("valid");

						if ("Y".equals(valid)) {

							String token = (String) jObj.get("token");
							String uID = (String) jObj.get("uid");

							if (jObj.has("allowChgPwd"))
								AppJumpUtil.lastSymbol = (String) jObj.get("allowChgPwd");

							JSONArray modules = (JSONArray) jObj.get("modules");

							int count = modules.length();
							List<String> accessFlags = new ArrayList<String>();
							for (int i = 0; i < count; i++) {
								JSONObject modulesObj = modules.getJSONObject(i);

								String module = (String) modulesObj.get("module");
								accessFlags.add(module);
							}

							// Module names are collected from every entry, but they are applied
							// only when the required set is present.
							if (AccessCodes.hasRequiredModules(accessFlags)) {
								LoginManager.applyAccessFlags(accessFlags);
							}

							AppJumpUtil.customUserId = uID;
							AppJumpUtil.setUserId(token);

							if (loginConnecting)
								return;
							cancelTimer(loginTimer);
							loginConnecting = true;
							startReconnect = false;
							reconnectTimer = new Timer();
							reconnectTimer.scheduleAtFixedRate(new TimerTask() {

								@Override
								public void run() {
									fetchServerAddress();
								}
							}, 0, 5000);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, errorListener, url, param);
		}
	}

	private void checkIapLogin() {
		if (AppJumpUtil.isExitApp) {
			stopReconnect();
			finish();
		}

		// A null user ID, or an error, leaves iapTimer running so the lookup repeats on the next
		// tick.
		IAPManager.getInstance().getUserID(new IAPManager.IAPCallbacks.IAPCallback() {
			@Override
			public void onResult(Object result) {
				UserID id = (UserID) result;
				if (id == null)
					return;

				if (iapConnecting)
					return;
				cancelTimer(iapTimer);
				iapConnecting = true;
				loginConnecting = false;
				loginTimer = new Timer();
				loginTimer.scheduleAtFixedRate(new TimerTask() {
					@Override
					public void run() {
						loginWithUserId(id);
					}
				}, 0, 5000);
			}

			@Override
			public void onError(Exceptions.IAPException error) {

			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.com_talrotia_reconnect);
		setFinishOnTouchOutside(false);

		// get intent
		intent = getIntent();
		// Without the extra, tcpType stays 0.
		if (intent != null) {
			tcpType = intent.getIntExtra("tcpType", 0);
		}

		// The join makes onCreate wait until disconnect has returned, so resetConnection never
		// overlaps it.
		Thread thread = new Thread() {
			@Override
			public void run() {
				RequestUtils.disconnect(tcpType);
			}
		};

		thread.start();
		try {
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		RequestUtils.resetConnection(tcpType);

		cancelTimer(iapTimer);
		cancelTimer(loginTimer);
		cancelTimer(reconnectTimer);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed, so leaving this screen goes through the logout confirmation.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			showLogoutDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (AppJumpUtil.isExitApp) {
			stopReconnect();
			finish();
		}

		// With IAP auto-login the chain starts at the user-ID poll; otherwise it goes straight to
		// password login with a null id.
		if (IAPUtil.isIapSupported() && IAPUtil.isIapAutoLogin()) {
			iapConnecting = false;
			iapTimer = new Timer();
			iapTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					checkIapLogin();
				}
			}, 0, 5000);
		} else {
			loginConnecting = false;
			loginTimer = new Timer();
			loginTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					loginWithUserId(null);
				}
			}, 0, 5000);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen stops the whole chain; onStart rebuilds it from the first stage when
		// the screen returns.
		stopReconnect();
	}

	/**
	 * show logout dialog
	 */
	public void showLogoutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getText(StringRes2.com_talrotia_message))
				.setMessage(getResources().getText(StringRes2.com_talrotia_logout_req)).setCancelable(false)
				.setPositiveButton(getResources().getText(StringRes2.com_talrotia_confirm),
						new DialogInterface.OnClickListener() {
							// Reconnecting is stopped before the logout so that no timer or poll
							// thread keeps retrying afterwards.
							public void onClick(DialogInterface dialog, int id) {
								stopReconnect();
								Reconnect.this.finish();
								LoginManager.logout();
							}
						})
				.setNegativeButton(getResources().getText(StringRes2.com_talrotia_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// cancel the dialog
							}
						});
		builder.create().show();
	}

	/**
	 * show reconnect failed dialog
	 */
	public void showReconnectFailDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(StringRes2.com_talrotia_reconnect_fail)).setCancelable(false)
				.setNegativeButton(getResources().getString(StringRes2.com_talrotia_confirm_border),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// The dialog is kept in a field so this listener can hide it. The
								// launching intent is returned with RESULT_CANCELED.
								Reconnect.this.dialog.hide();
								stopReconnect();
								Reconnect.this.setResult(Activity.RESULT_CANCELED, intent);
								Reconnect.this.finish();
							}
						});
		dialog = builder.create();
		dialog.show();
	}
}
