/*
 * Hosts one full-screen fragment on a black background, chosen by the int extra under
 * ACTIVITY_TYPE_KEY: for types 0, 1 and 2 it is a WarrantMainFragment that receives the caller's
 * "bundle" extra plus the type. The activity registers itself with MainHelper as the retry handler
 * and shows or hides a retry bar through runnables posted on that bar. When
 * AppGlobals.appsFlyerEnabled is set, it also watches the heartbeat status on LiveDataBus to show
 * a network banner. An orientation listener, enabled in onResume and disabled in onPause, finishes
 * the screen when the device turns away from landscape, and the shared flag AppGlobals.isTablet is
 * set in onCreate and cleared on back press or destroy.
 */
package com.talrotia.library.mq.market.warrant;

import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.talrotia.library.android.interfaces.RetryInterface;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.LiveDataBus;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.contants.LiveDataBusKeys;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.status.BaseActivity;

import app.res.ColorRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import app.warrant.cbbc.WarrantMainFragment;

public class LandActvity extends BaseActivity implements RetryInterface {
	private OrientationEventListener orientationListener;
	/**
	 * Read once in onCreate from the intent, with 0 when the extra is absent, and passed on to the
	 * fragment's arguments.
	 */
	private Integer activityType;
	/**
	 * Used both as the intent extra key and as the fragment argument key.
	 */
	public static String ACTIVITY_TYPE_KEY = "activity_type";
	private Fragment fragment;
	public LinearLayout retryLayout;

	/** Last heartbeat status received; -1 until the first one arrives */
	private int networkStatus = -1;
	private View networkStatusLayout;
	private TransTextView retryButton;

	/**
	 * The banner view is looked up even when the banner is turned off, but the observer is only
	 * registered when appsFlyerEnabled is true.
	 */
	private void initNetworkStatus() {
		networkStatusLayout = findViewById(ViewIds.network_status_ly);
		if(!AppGlobals.appsFlyerEnabled) {
			return;
		}
		TransTextView retryView = networkStatusLayout.findViewById(ViewIds.retry);
		LiveDataBus.getInstance().with(LiveDataBusKeys.heartBeatStatus).observe(this, new Observer() {
			@Override
			public void onChanged(Object o) {
				if(o == null || !(o instanceof Integer)){
					return;
				}
				// A repeated status is ignored, so the banner text and visibility change only when
				// the status changes.
				if((int)o == networkStatus){
					return;
				}
				networkStatus = (int) o;
				// Status 0 hides the banner, and 1 or 2 shows it with the matching message; any
				// other value is stored but leaves the banner unchanged.
				switch (networkStatus){
					case 0:
						networkStatusLayout.setVisibility(View.GONE);
						break;
					case 1:
						retryView.setText(AuxiliaryUtil.getString(StringRes2.com_talrotia_network_signal_state01));
						networkStatusLayout.setVisibility(View.VISIBLE);
						break;
					case 2:
						retryView.setText(AuxiliaryUtil.getString(StringRes2.com_talrotia_network_signal_state02));
						networkStatusLayout.setVisibility(View.VISIBLE);
						break;
				}
			}
		});
		// Setting the bus's current value again makes LiveData notify active observers with it; if
		// nothing has arrived yet the value is null and the observer returns early.
		LiveDataBus.getInstance().with(LiveDataBusKeys.heartBeatStatus).setValue(LiveDataBus.getInstance().with(LiveDataBusKeys.heartBeatStatus).getValue());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both theme calls come before setContentView, so the inflated layout uses the chosen
		// theme.
		AppGlobals.applyActivityTheme(this);
		AuxiliaryUtil.setTheme(this, false);
		super.onCreate(savedInstanceState);
		activityType = getIntent().getIntExtra(ACTIVITY_TYPE_KEY, 0);
		setContentView(LayoutRes.com_talrotia_common_activity);
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			findViewById(ViewIds.land_rootview).setFitsSystemWindows(true);
		}
		getWindow().getDecorView().setBackgroundResource(ColorRes.black);
		// setupContent looks up views, so it must run after setContentView.
		setupContent();
		AppGlobals.isTablet = true;
		// Orientation arrives in degrees from 0 to 359, or -1 when the device is flat and no angle
		// can be read; the listener only reacts while the app is in the foreground and isTablet is
		// true.
		orientationListener = new OrientationEventListener(this) {
			@Override
			public void onOrientationChanged(int orientation) {
				int gravity = 0;
				try {
					// The auto-rotate setting is 0 when rotation is locked, and the listener then
					// does nothing; a missing setting becomes -1 and is treated as unlocked.
					gravity = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
				} catch (Settings.SettingNotFoundException e) {
					e.printStackTrace();
					gravity = -1;
				}
				if (gravity == 0) {
					return;
				}
				if (orientation == -1)
					return;
				if (AppGlobals.getAppStatus().isAppOnForeground()) {
					if (AppGlobals.isTablet) {
						// The ranges are exclusive bands of 15 degrees around 0, 90, 180 and 270.
						// Example: with no landscape lock and orientation 10, the first branch
						// matches and the screen finishes unless chartModeFlag is set; with the
						// lock, 80 matches instead, and exactly 15 matches neither branch.
						if ((!AppGlobals.isLandscapeLocked() && (orientation < 15 || orientation > 345 || (orientation > 165 && orientation < 195)))
								|| AppGlobals.isLandscapeLocked() && ((orientation > 75 && orientation < 105)
								|| (orientation > 255 && orientation < 285))) {
							if (!AppGlobals.chartModeFlag) {
								AppGlobals.isTablet = false;
								finish();
							}
						} else if ((AppGlobals.isLandscapeLocked() && (orientation < 15 || orientation > 345 || (orientation > 165 && orientation < 195)))
								|| (!AppGlobals.isLandscapeLocked() && ((orientation > 75 && orientation < 105)
								|| (orientation > 255 && orientation < 285)))) {
							// Turning back to the other band keeps the screen active and clears
							// chartModeFlag, so the next rotation away can finish it.
							AppGlobals.isTablet = true;
							if (AppGlobals.chartModeFlag) {
								AppGlobals.chartModeFlag = false;
							}
						}
					}
				}
			}
		};
	}

	private void setupContent() {
		// Lets MainHelper call retry, retryFinish and setMargin on this activity.
		MainHelper.setRetryInterface(this);
		initNetworkStatus();
		retryLayout = findViewById(ViewIds.retry_Layout);
		retryButton = retryLayout.findViewById(ViewIds.retry);
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainHelper.getCurrentMainFragment().refresh();
			}
		});
		// Types 0, 1 and 2 all use the same fragment, which tells them apart through the
		// ACTIVITY_TYPE_KEY argument.
		if(activityType==0||activityType==1||activityType==2) {
			fragment = new WarrantMainFragment();
			// The caller's bundle is reused if present, so its entries reach the fragment along
			// with the type.
			Bundle bundle = getIntent().getBundleExtra("bundle");
			if(bundle==null){
				bundle = new Bundle();
			}
			bundle.putInt(ACTIVITY_TYPE_KEY,activityType);
			fragment.setArguments(bundle);
		}
		AppGlobals.replaceFragment(this, ViewIds.news_content, fragment);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppGlobals.isTablet = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back key event, with repeat count 0, switches the global flags to phone
		// mode before the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			AppGlobals.isPhone = true;
			AppGlobals.isTablet = false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Without an orientation sensor the listener is never enabled or disabled.
		if (orientationListener.canDetectOrientation())
			orientationListener.disable();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (orientationListener.canDetectOrientation())
			orientationListener.enable();
	}

	@Override
	public void retry() {
		// Posting to the view runs the update on the UI thread whatever thread calls retry. The
		// bar is shown only if it is not already visible and the banner is not showing status 2.
		retryLayout.post(new Runnable() {
			@Override
			public void run() {
				MainHelper.getCurrentMainFragment().dismissAllLoading();
				if(retryLayout.getVisibility() != View.VISIBLE && networkStatus != 2) {
					retryButton.setText(AuxiliaryUtil.getString(StringRes2.com_talrotia_retry));
					retryLayout.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	@Override
	public void retryFinish() {
		retryLayout.post(new Runnable() {
			@Override
			public void run() {
				if(retryLayout.getVisibility() != View.GONE) {
					retryLayout.setVisibility(View.GONE);
				}
			}
		});
	}
	@Override
	public void setMargin(int bottom) {
		// The cast requires retryLayout's parent to be a RelativeLayout.
		ViewGroup.LayoutParams lp = retryLayout.getLayoutParams();
		((RelativeLayout.LayoutParams)lp).bottomMargin = bottom;
	}
}
