/*
 * Builds and loads Google Ad Manager banners and full-screen ads for the app's pages, and holds
 * the shared state that decides when a full-screen ad may appear. Each banner factory fills a
 * Bundle with targeting (channel, version, section, optional debug flag and survey answers). It
 * copies the Bundle into an AdManagerAdRequest through addCustomTargeting, picks a unit with
 * setAdUnit and a set of sizes, then starts the load. Interstitials go from requestInterstitial to
 * loadInterstitialAd, which checks remote-config switches, a show limit, foreground state and the
 * nested AppOpenAdManager's state before showing. The static flags fullScreenAdShowing,
 * fullScreenAdShown and adShowCount are shared by the interstitial and app-open paths. The class
 * also fires background GET pings and routes a code to the page that opens it.
 */
package com.talrotia.library.android.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talrotia.library.components.CustomToast;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.utils.LogUtil;
import com.talrotia.library.external.utils.SURVEY_SP_HELPER;
import com.talrotia.library.market.quote.QuoteMainFragment2;
import com.talrotia.library.market.quote.QuoteMainFragment3;
import com.talrotia.library.marketdata.watchlist.WatchlistFragment4;
import com.talrotia.library.marketquote.forex.ForexMainFragment;
import com.talrotia.library.mq.MenuNavigation;
import com.talrotia.library.mq.ai.StockAnalysisDetailMainFM;
import com.talrotia.library.mq.ai.listpage.StockAnalysisListPageMainFM;
import com.talrotia.library.mq.calendar.IpoCalendarFragment;
import com.talrotia.library.mq.dashboard.DashBoardMianFM;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.admanager.AppEventListener;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import org.json.JSONArray;

import app.floating.GaFloatingWindow;
import app.news2.NewsMainFragment;
import app.raldelia.RaldeLiaFragment2;
import app.raldelia.RaldeLiaMainFragment;
import app.remoteconfig.RemoteConfig;
import app.survey.SurveyPopupManager;
import app.futures.watchlist.FuturesMainFragment;
import app.market.CryptoCurrencyFragment;
import app.market.MarketFragment;
import app.market.TvFragment;
import app.industry.AShareConnectFragment;
import app.syrimex.SyriMexFragment;
import app.notification.NotificationCenterFragment;
import app.broker.BrokerMainFragment;
import app.velbenix.VelbenixMainFragment;

/**
 * Holds only static members and nested types, so it is used without creating an instance.
 */
public abstract class AdUtil {
	/**
	 * Only matters when AppJumpUtil.isDebugLogging is also on; then each request carries the
	 * targeting pair debug_log=1.
	 */
	public static boolean debugLogEnabled = true;
	public static boolean adsEnabled = true;
	/**
	 * Set true once an interstitial is shown and cleared on dismiss, on failure to show, on load
	 * failure or when a loaded ad is not shown; loadInterstitialAd does nothing while it is true.
	 */
	public static boolean fullScreenAdShowing;
	/**
	 * Raised by every interstitial shown in loadInterstitialAd and every app-open ad shown, so
	 * both kinds count toward the limit checked in checkAdLimit.
	 */
	public static int adShowCount;
	/**
	 * While true, a freshly loaded interstitial is not shown; only the interstitial's dismiss or
	 * show-failure callback clears it.
	 */
	public static boolean fullScreenAdShown;
	public static boolean launchAdShown;
	public static boolean crazyAdShown;
	/** Targets a link or push leaves for the page it opens (forex bank id, forex currency code), each taken once. */
	public static String lastSection = "";
	public static String lastCode;
	/** The news page was opened from a pushed article. */
	public static boolean newsFromPush;

	/**
	 * The last interstitial handed to show(); it is replaced each time a new one passes the show
	 * checks.
	 */
	private static AdManagerInterstitialAd interstitialAd;

	/**
	 * Unit names below are appended to the network prefix by setAdUnit, with "Test_" inserted in
	 * debug builds.
	 */
	private static String quoteBannerUnit="MQ_AndroidPhone_Quote_Banner";
	private static String newsBannerUnit="MQ_AndroidPhone_News_Banner";
	private static String newsRectUnit="MQ_AndroidPhone_News_Rect";
	private static String newsBannerCUnit="MQ_AndroidPhone_News_Banner_C";
	private static String newsFlipBannerUnit="MQ_AndroidPhone_News_Flip_Banner";
    private static String superBannerUnit="MQ_AndroidPhone_Super_B";
    private static String newsBannerDefaultUnit ="MQ_AndroidPhone_News_Banner";
	private static String loginBannerUnit="MQ_AndroidPhone_Login_Banner";
	private static String forexBannerUnit="MQ_AndroidPhone_Forex_Banner";
	private static String hkEtfBannerUnit="MQ_AndroidPhone_HK_ETF_Banner";
	private static String usEtfBannerUnit="MQ_AndroidPhone_US_ETF_Banner";
	private static String liveVideoUnit="MQ_AndroidPhone_Live_Video";
	private static String quoteLiveVideoUnit="MQ_AndroidPhone_Quote_Live_Video";
	private static String doubleBannerQuoteUnit="MQ_AndroidPhone_Double_Banner_Quote";
	/**
	 * Base banner size in dp (320 x 50) that createStockBanner and createCategoryBanner scale
	 * against.
	 */
	private static int baseWidth=320;
	private static int baseHeight=50;
	private static int minHeight=50;
	/**
	 * When false, applyBannerLayoutWithHeight leaves the banner's scale as it was.
	 */
	private static boolean scaleToFit=true;
	/**
	 * Run by showAdWithCallback at once when no app-open ad is ready, and again when a
	 * later-loaded ad is dismissed or fails to show, so one call may trigger it twice.
	 */
	public static interface ShowCompleteCallback {
		void onComplete();
	}
	public interface AdEventCallback {
		void onEvent();
	}

	/**
	 * Banner for the search page, with the unit name taken from RemoteConfig and two standard
	 * sizes offered; unlike the stock banner it is not rescaled.
	 */
	public static AdManagerAdView createSearchBanner(String channel, String section, String code, AdListener adListener){
		Bundle params=new Bundle();
		params.putString("channel", channel);
		params.putString("version", LoginManager.getAppVersion());
		if(!TextUtils.isEmpty(section))
			params.putString("section",section);
		params.putString("section","search");
		if(!TextUtils.isEmpty(code))
			params.putString("code",code);

		if(AppJumpUtil.isDebugLogging&&debugLogEnabled)
			params.putString("debug_log","1");

		// Survey keys must be in the Bundle before addCustomTargeting copies it into the builder;
		// anything put afterwards would not reach the request.
		addSurveyTargeting(params);

		AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
		addCustomTargeting(builder, params);
		AdManagerAdRequest adRequest = builder.build();

		AdManagerAdView banner = new AdManagerAdView(AppJumpUtil.appContext);
		// The unit ID is set before loadAd, as the SDK needs it in place when the request starts.
		setAdUnit(banner,RemoteConfig.getGlobalSearchBannerAdUnit());
		banner.setAdSizes(AdSize.BANNER,AdSize.LARGE_BANNER);

		banner.setAdListener(new AdListenerAdapter(adListener));
		banner.setAppEventListener(new AppEventRelay(null));
		banner.loadAd(adRequest);
		return banner;
	}
	/**
	 * Banner for a quote page, sized as a standard banner and then scaled to the screen width.
	 */
	public static AdManagerAdView createStockBanner(String channel, String code, String section, AdListener adListener, String sectionCustom){
		Bundle params=new Bundle();
		params.putString("channel", channel);
		if(code != null) {
			// Keeps only the part after the last dot, e.g. "ABC.XYZ" becomes "XYZ"; a code with no
			// dot is kept whole and a null code stays null and is later dropped by
			// addCustomTargeting.
			int idx = code.lastIndexOf(".");
			if(idx>-1) code = code.substring(idx+1);
		}
		params.putString("code", code);
		params.putString("version", LoginManager.getAppVersion());

		if(AppJumpUtil.isDebugLogging&&debugLogEnabled)
			params.putString("debug_log","1");


		if(!TextUtils.isEmpty(section))
			params.putString("section",section);

		// sectionCustom is a CSV list of "key|value" pairs, e.g. "pos|top,slot|2" adds pos=top and
		// slot=2. Entries without a '|' are ignored, and a key that matches one put earlier
		// replaces it. Any parse error is printed and the banner is still built.
		if(!TextUtils.isEmpty(sectionCustom)) {
			try {
				String[] customs = StringUtil.splitCsv(sectionCustom);
				for(String c : customs) {
					String[] s = c.split("\\|");
					if(s.length > 1) {
						params.putString(s[0], s[1]);
					}
				}
			} catch (Exception e) {e.printStackTrace();}
		}

		addSurveyTargeting(params);

		AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
		addCustomTargeting(builder, params);
		AdManagerAdRequest adRequest = builder.build();

		AdManagerAdView banner = new AdManagerAdView(AppJumpUtil.appContext);
		setAdUnit(banner,quoteBannerUnit);
		banner.setAdSizes(AdSize.BANNER);
		banner.setAppEventListener(new AppEventRelay(null));
		banner.setAdListener(new AdListenerAdapter(adListener));
		banner.loadAd(adRequest);
		// -100 means "no container width", so the scale is taken against the full screen width for
		// a 320 x 50 banner.
		float s = computeBannerScale(banner, baseWidth, minHeight, -100);
		banner.setScaleX(s);
		banner.setScaleY(s);
		return banner;
	}

	/**
	 * Returns the view scale that makes a width x height (dp) ad fill the target width, unless
	 * that would make it taller than AppJumpUtil.baseSize; in that case it fits that height
	 * instead. Example: screen 1080 px, density 3, 320 x 50 ad, baseSize 200. Then 200/1080 =
	 * 0.185 >= 50/320 = 0.156, so the scale is 1080/3/320 = 1.125 and the height is
	 * (int)(1080/320*50 + 0.5) = 169. The height is also stored as the view's minimum height and
	 * as an Integer tag for layout code to read.
	 */
	private static float computeBannerScale(AdManagerAdView banner, int width, int height, int bannerWidth) {
		int w = AppJumpUtil.screenValue;
		// A bannerWidth of zero or less, or one at least as wide as the screen, falls back to the
		// screen width.
		if(!(bannerWidth <= 0 || bannerWidth >= w)) w = bannerWidth;
		int minHeight = AppJumpUtil.baseSize;
		float rX = 1.0f;
		int h;
		// Comparing height/width ratios tells whether a width-fitted ad would exceed baseSize;
		// equal ratios take the width branch.
		if((float)minHeight / (float)w >= (float)height / (float)width) {
			rX = (float)w / AppJumpUtil.density / (float)width;
			h = (int) ((float)w / (float)width * (float)height + 0.5f);
		} else {
			rX = (float)minHeight / AppJumpUtil.density / (float)height;
			h = minHeight;
		}
		banner.setMinimumHeight(h);
		banner.setTag(h);
		return rX;
	}

	/**
	 * With no ad view, the container falls back to a fixed 100 dp height.
	 */
	public static void applyBannerLayout(LinearLayout layout, AdManagerAdView view) { applyBannerLayoutWithHeight(layout,view,100); }

	/**
	 * A null layout or one not yet given layout params is left untouched. With a view, the
	 * container wraps its content and the ad is rescaled to the layout's inner width. If the
	 * layout has not been measured yet, that width is 0 and computeBannerScale uses the screen
	 * width instead. Without a view, the height is fixed in pixels, e.g. defaultHeight 100 at
	 * density 3 gives 300. setLayoutParams is called at the end so the changed height takes
	 * effect.
	 */
	public static void applyBannerLayoutWithHeight(LinearLayout layout, AdManagerAdView view, int defaultHeight) {
		if(layout == null) return;

		ViewGroup.LayoutParams params = layout.getLayoutParams();
		if(params == null) return;

		if(view != null) {
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			if(scaleToFit) {
				AdSize s = view.getAdSize();
				int w = layout.getWidth() - layout.getPaddingRight() - layout.getPaddingLeft();
				float scale = computeBannerScale(view, s.getWidth(), s.getHeight(), w);
				view.setScaleX(scale);
				view.setScaleY(scale);
			}
		} else {
			params.height = (int)(AppJumpUtil.density * defaultHeight);
		}
		layout.setLayoutParams(params);
	}

	/**
	 * Builds the full unit path from the name; in debug builds it uses the Test_ unit and adds a
	 * timestamped entry at the top of the floating debug window's list when that window's adapter
	 * exists.
	 */
	private static void setAdUnit(AdManagerAdView view, String name) {
		if(view == null) return;
		if(AppJumpUtil.isDebugLogging) {
			view.setAdUnitId("/AD_NETWORK_CODE/Test_" + name);
			if(GaFloatingWindow.adAdapter != null) {
				GaFloatingWindow.adItems.add(0, GaFloatingWindow.getCurrentTime() + "Test_" + name);
				GaFloatingWindow.adAdapter.setItems(GaFloatingWindow.adItems);
			}
		} else view.setAdUnitId("/AD_NETWORK_CODE/" + name);
	}


	/**
	 * The channel sent with foreground interstitial requests; financeBackgroundChannel replaces it
	 * when the section is backgroundSection.
	 */
	public static String financeChannel = "finance";
	// Extra key whose value gives the section of a background interstitial request
	public static String backgroundTargetKey = "ad_bg_special_target_key_from_3339";
	public static String financeBackgroundChannel = "financeBackground";
	public static String backgroundSection = "Background";
	public static String adShowingKey = "ad_showing";
	/** Source of a full-screen ad asked for on return to the app, and of one held back while another showed. */
	public static final String FULL_SCREEN_AD_APP_WAKE_UP = "app_wake_up";
	public static final String FULL_SCREEN_AD_UI_SHOW_DEFERRED = "ui_show_deferred";

	/**
	 * Single shared instance; loadInterstitialAd reads its adState, isShowing and launch timeout
	 * so interstitials stay out of the app-open ad's way.
	 */
	public static AppOpenAdManager appOpenAdManager = new AppOpenAdManager();
	public static int pendingCount = 0;
	/**
	 * Cleared by openPage once a code has been passed to the current fragment.
	 */
	public static boolean popupPending = false;
	public static String lastAdUnit = "";
	public static String lastAdSection = "";

	/**
	 * Package-level accessors, used by the interstitial load callback to store and show the loaded
	 * ad.
	 */
	static AdManagerInterstitialAd getInterstitialAd() { return interstitialAd; }
	static void setInterstitialAd(AdManagerInterstitialAd ad) { interstitialAd = ad; }
	static boolean isAppInForeground() { return checkAppOnForeground(); }
	static boolean isAdLimitReached() { return checkAdLimit(); }

	/**
	 * Sends a GET to the URL on a new thread and does not wait for it; only the status code is
	 * fetched, which forces the request to complete, and the body is never read. Errors are
	 * printed, and the connection is closed in finally.
	 */
	public static void pingUrl(final String url) {
		 new Thread(){
			@Override
			public void run() {
				super.run();
				HttpURLConnection urlConnection = null;
				try {
					// Sets the process-wide default agent as well as the explicit header below, so
					// both carry the app version, OS release, maker and model.
					System.setProperty("http.agent", "MQ/" + LoginManager.getAppVersion() + " (Android " + Build.VERSION.RELEASE + ") " + Build.MANUFACTURER + " " + Build.MODEL);
					URL url1 = new URL(url);
					urlConnection = (HttpURLConnection) url1.openConnection();
					urlConnection.setRequestMethod("GET");
					// Gives up after 5 s to connect and 10 s waiting for data.
					urlConnection.setConnectTimeout(5000);
					urlConnection.setReadTimeout(10000);
					urlConnection.setRequestProperty("Accept-Encoding", "gzip,deflate");
					urlConnection.setDoInput(true);
					urlConnection.setDoOutput(false);
					// 设置不缓存
					urlConnection.setUseCaches(false);
					urlConnection.setAllowUserInteraction(false);
					urlConnection.setRequestProperty("User-Agent", "MQ/" + LoginManager.getAppVersion() + " (Android " + Build.VERSION.RELEASE + ") " + Build.MANUFACTURER + " " + Build.MODEL);
					urlConnection.connect();
					// Calling this is what actually sends the request and waits for the server's
					// reply.
					urlConnection.getResponseCode();
				} catch (Exception e) {
					e.printStackTrace();
				}finally {
					if (urlConnection != null)
						urlConnection.disconnect();
				}
			}
		}.start();
	}

	/**
	 * Only acts when a current fragment exists; otherwise nothing changes, popupPending included.
	 * The login/logout popup is dismissed unless an error or progress dialog is showing, so those
	 * dialogs stay in front. The navigation menu is then closed before the fragment handles the
	 * code.
	 */
	public static void openPage(final String code) {
		if (AppJumpUtil.currentFragment != null) {
			if (AppJumpUtil.getWindowHandler() != null && !(LoginManager.errorDialog != null && LoginManager.errorDialog.isShowing()) && !(LoginManager.progressDialog != null && LoginManager.progressDialog.isShowing())) {
				AppJumpUtil.getWindowHandler().dismissLoginOrLogoutPop();
			}
			MenuNavigation.dismissNavigation();
			AppJumpUtil.currentFragment.onCodeSelected(code);
			popupPending = false;
		}
	}

	/**
	 * Same dismissal steps as openPage, but the code goes to AppJumpUtil.dispatchSubMenu without
	 * needing a current fragment, and popupPending is left as it is.
	 */
	public static void openPageDirect(final String code) {
		if (AppJumpUtil.getWindowHandler() != null && !(LoginManager.errorDialog != null && LoginManager.errorDialog.isShowing()) && !(LoginManager.progressDialog != null && LoginManager.progressDialog.isShowing())) {
			AppJumpUtil.getWindowHandler().dismissLoginOrLogoutPop();
		}
		MenuNavigation.dismissNavigation();
		AppJumpUtil.dispatchSubMenu(code);
	}

	/**
	 * Copies every String entry into the request as custom targeting. Bundle.getString returns
	 * null for missing keys and non-String values, so null strings and values such as the boolean
	 * noMulti are not sent. A null builder or Bundle does nothing.
	 */
	public static void addCustomTargeting(AdManagerAdRequest.Builder builder, Bundle analysisIdAndTargeting) {
		if(analysisIdAndTargeting == null || builder == null) return;
		for (String key : analysisIdAndTargeting.keySet()) {
			final String value = analysisIdAndTargeting.getString(key);
			if (value != null) builder.addCustomTargeting(key, value);
		}
	}
	/**
	 * Adds targetGender and targetBirth from the stored survey answers. A gender other than "U" is
	 * sent in upper case, e.g. "m" becomes "M". An unanswered field is sent as "Skip" plus the
	 * survey's dismissed count, e.g. "Skip2", or left out when that count is 0. A birth year of 0
	 * or less counts as unanswered.
	 */
	private static void addSurveyTargeting(Bundle params){
		if(params==null) return;
		String gender=SURVEY_SP_HELPER.getGender(AppJumpUtil.appContext);
		if (!gender.equalsIgnoreCase("U")) {
			params.putString("targetGender", gender.toUpperCase());
		} else {
			int skipNo = SURVEY_SP_HELPER.getSurveyDismissedCount(AppJumpUtil.appContext);
			if (skipNo > 0) {
				params.putString("targetGender", "Skip" + skipNo);
			}
		}
		int birth = SURVEY_SP_HELPER.getBirthYear(AppJumpUtil.appContext);
		if (birth > 0) {
			params.putString("targetBirth", String.valueOf(birth));
		} else {
			int skipNo = SURVEY_SP_HELPER.getSurveyDismissedCount(AppJumpUtil.appContext);
			if (skipNo > 0) {
				params.putString("targetBirth", "Skip" + skipNo);
			}
		}
	}

	/**
	 * Maps the current page's fragment class to the section label used in targeting. Checks run
	 * top to bottom and the first match wins. A null fragment or any class not listed gives "".
	 */
	public static String getSectionName(BaseFragment currentFragment) {
		if (currentFragment instanceof DashBoardMianFM){return "Dashboard";}
		else if (currentFragment instanceof WatchlistFragment4){return "Portfolio";}
		else if (currentFragment instanceof QuoteMainFragment2 || currentFragment instanceof QuoteMainFragment3){return "Quote";}
		else if (currentFragment instanceof FuturesMainFragment){return "Futures";}
		else if (currentFragment instanceof NewsMainFragment){return "News";}
		else if (currentFragment instanceof TvFragment){return "tv";}
		else if (currentFragment instanceof MarketFragment){return "Market";}
		else if (currentFragment instanceof IpoCalendarFragment){return "MarketCal";}
		else if (currentFragment instanceof RaldeLiaFragment2 ||currentFragment instanceof RaldeLiaMainFragment){return "RaldeLia";}
		else if (currentFragment instanceof AShareConnectFragment){return "Ashares";}
		else if (currentFragment instanceof SyriMexFragment){return "usshares";}
		else if (currentFragment instanceof ForexMainFragment){return "Forex";}
		else if (currentFragment instanceof NotificationCenterFragment){return "Notification";}
		else if (currentFragment instanceof CryptoCurrencyFragment){return "cryptocurrency";}
		else if (currentFragment instanceof BrokerMainFragment){return "Broker";}
		else if (currentFragment instanceof VelbenixMainFragment) {return "velbenix";}
		else if (currentFragment instanceof StockAnalysisDetailMainFM || currentFragment instanceof StockAnalysisListPageMainFM) {return "AI";}
		else return "";
	}

	/**
	 * Reports background when the app status object is not available.
	 */
	private static boolean checkAppOnForeground() {
		if(AppJumpUtil.getAppStatus() != null)
			return AppJumpUtil.getAppStatus().isAppOnForeground();
		else return false;
	}



	/**
	 * A remote limit of 0 means no limit. Otherwise, e.g. with a limit of 3, it becomes true once
	 * three full-screen ads (interstitial or app-open) have been shown.
	 */
	private static boolean checkAdLimit() {
		return RemoteConfig.getCrazyAdLimit() != 0 && adShowCount >= RemoteConfig.getCrazyAdLimit();
	}

	/**
	 * Banner whose unit depends only on the first category, compared ignoring case. "Forex
	 * Comparison" and "Commodities" use the forex unit, "HK_ETF" and "US_ETF" their ETF units, and
	 * anything else or no category uses the default news unit. It is scaled against 320 x 50 like
	 * the stock banner.
	 */
	public static AdManagerAdView createCategoryBanner(String channel, String code, String section, AdListener adListener, String... category){
		Bundle params=new Bundle();
		params.putString("channel", channel);
		params.putString("version", LoginManager.getAppVersion());
		if(AppJumpUtil.isDebugLogging&&debugLogEnabled)
			params.putString("debug_log","1");

		if(!TextUtils.isEmpty(section))
			params.putString("section",section);

		addSurveyTargeting(params);

		AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
		addCustomTargeting(builder, params);
		AdManagerAdRequest adRequest = builder.build();

		AdManagerAdView banner = new AdManagerAdView(AppJumpUtil.appContext);

		String unitName = newsBannerDefaultUnit;
		if(category != null && category.length > 0) {
			if ("Forex Comparison".equalsIgnoreCase(category[0]) || "Commodities".equalsIgnoreCase(category[0]))
				unitName = forexBannerUnit;
			else if ("HK_ETF".equalsIgnoreCase(category[0]))
				unitName = hkEtfBannerUnit;
			else if ("US_ETF".equalsIgnoreCase(category[0]))
				unitName = usEtfBannerUnit;
		}

		setAdUnit(banner,unitName);
		banner.setAdSizes(AdSize.BANNER);
		banner.setAdListener(new AdListenerAdapter(adListener));
		banner.setAppEventListener(new AppEventRelay(null));
		banner.loadAd(adRequest);
		float s = computeBannerScale(banner, baseWidth, baseHeight, -100);
		banner.setScaleX(s);
		banner.setScaleY(s);
		return banner;
	}

	/**
	 * Large banner for a forex bank page; a null bank is dropped from targeting by
	 * addCustomTargeting.
	 */
	public static AdManagerAdView createForexBankBanner(String channel, String code, String section, AdListener adListener, String bank){
		Bundle params=new Bundle();
		params.putString("channel", channel);
		params.putString("version", LoginManager.getAppVersion());
		if(!TextUtils.isEmpty(section))
			params.putString("section",section);
		if(AppJumpUtil.isDebugLogging&&debugLogEnabled)
			params.putString("debug_log","1");
		params.putString("section","forex");
		params.putString("bank",bank);

		addSurveyTargeting(params);

		AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
		addCustomTargeting(builder, params);
		AdManagerAdRequest adRequest = builder.build();

		AdManagerAdView banner = new AdManagerAdView(AppJumpUtil.appContext);
		setAdUnit(banner,newsBannerDefaultUnit);
		banner.setAdSizes(AdSize.LARGE_BANNER);
		banner.setAdListener(new AdListenerAdapter(adListener));
		banner.setAppEventListener(new AppEventRelay(null));
		banner.loadAd(adRequest);
		return banner;
	}

	/**
	 * Requests one full-screen ad of the given type ("A", "B", "C" or "D") and shows it as soon as
	 * it loads, if the checks then still allow it. The checks run in two rounds: the guards below
	 * before any request is made, and a second set in onAdLoaded because the state can change
	 * while the ad loads.
	 */
	public static void loadInterstitialAd(final String adTypeName, String section, final Bundle... params) {
		// Holds off while the launch app-open ad may still appear: inside its display window and
		// in state 0 (idle) or 3 (show requested). Before any app-open load, requestTime is 0, so
		// the window counts as expired and this guard passes.
		if(!appOpenAdManager.isLaunchTimedOut() && (appOpenAdManager.adState==0 || appOpenAdManager.adState==3)) return;
		if(appOpenAdManager.isShowing) return;
		if(LoginState.getChartMode() == 0) return;
		// Types C, B and D each have their own remote switch; any other type, such as A, has none
		// here.
		if(adTypeName.equalsIgnoreCase("C") && !RemoteConfig.isCrazyAdSuperCOn()) return;
		if(adTypeName.equalsIgnoreCase("B") && !RemoteConfig.isCrazyAdSuperBOn()) return;
		if(adTypeName.equalsIgnoreCase("D") && !RemoteConfig.isQuoteInstantQuotePageChangingCrazyAdsSwitch()) return;

		if(fullScreenAdShowing)
			return;

		Bundle targeting=new Bundle();
		targeting.putString("version", LoginManager.getAppVersion());
		String adPageUnitName;
		// Unit per type: C, D and the default come from RemoteConfig, while B uses the fixed
		// super-banner unit.
		if(adTypeName.equalsIgnoreCase("C"))
			adPageUnitName = RemoteConfig.getCrazyAdSuperCAdUnit();
		else if(adTypeName.equalsIgnoreCase("B"))
			adPageUnitName = superBannerUnit;
		else if(adTypeName.equalsIgnoreCase("D"))
			adPageUnitName = RemoteConfig.getCrazyAdSuperQuoteAdUnit();
		else
			adPageUnitName = RemoteConfig.getCrazyAdSuperAdUnit();

		final String adUnitNameSection;
		if(AppJumpUtil.isDebugLogging) {
			adUnitNameSection = "/AD_NETWORK_CODE/Test_"+adPageUnitName;
			if(GaFloatingWindow.adAdapter!=null) {
				GaFloatingWindow.adItems.add(0, GaFloatingWindow.getCurrentTime() + "Test_" + adPageUnitName);
				GaFloatingWindow.adAdapter.setItems(GaFloatingWindow.adItems);
			}
			if(debugLogEnabled) targeting.putString("debug_log","1");
		} else adUnitNameSection = "/AD_NETWORK_CODE/" + adPageUnitName;
		final String sectionFinal ;
		// For a background request the channel changes, and the section comes from the caller's
		// first Bundle under backgroundTargetKey. When that value is empty, the first Bundle is
		// null or empty, no Bundle is passed, or reading it throws, the current page's section
		// name is used instead. A non-empty Bundle without the key leaves the section as
		// "Background".
		if(section.equalsIgnoreCase(backgroundSection)){
			targeting.putString("channel", financeBackgroundChannel);
			try{
				if(params!=null && params.length > 0){
					Bundle customParam = params[0];
					if(customParam!=null && customParam.size() > 0){
						if (customParam.containsKey(backgroundTargetKey)) {
							section = customParam.getString(backgroundTargetKey);
							if(TextUtils.isEmpty(section)) section = getSectionName(AppJumpUtil.currentFragment);
						}
					}else{
						section = getSectionName(AppJumpUtil.currentFragment);
					}
				}else{
					section = getSectionName(AppJumpUtil.currentFragment);
				}


			}catch (Exception e){
				section = getSectionName(AppJumpUtil.currentFragment);
			}

		} else targeting.putString("channel", financeChannel);
		sectionFinal = section;
		targeting.putString("section",sectionFinal);
		addSurveyTargeting(targeting);

		// The current child code becomes the category, but the calendar tab overrides it with
		// "ipo".
		final String code=AppJumpUtil.getCurrentChildCode();
		if(!TextUtils.isEmpty(code)) {
			targeting.putString("category", code);
		}

		if(AppJumpUtil.isCalendarTabSelected()) targeting.putString("category", "ipo");

		// Caller extras are merged last, so they can replace any key set above. The background key
		// is removed so it is not sent as targeting. article_tags is split on single spaces into
		// tag1 to tag10, e.g. "gold oil fx" gives tag1=gold, tag2=oil, tag3=fx, and words past the
		// tenth are dropped. An exception here is printed and the request goes ahead without the
		// rest.
		try {
			if(params != null && params.length > 0 ) {
				targeting.putAll(params[0]);
				if (targeting.containsKey(backgroundTargetKey)) {
					targeting.remove(backgroundTargetKey);
				}
				if(targeting.containsKey("article_tags")) {
					String tags=targeting.getString("article_tags");
					if(!TextUtils.isEmpty(tags)) {
						String[] sp = tags.split(" ");
						for (int j = 0; j < sp.length; j++) {
							if (j > 9) break;
							targeting.putString("tag" + (j + 1), sp[j]);
						}
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
		addCustomTargeting(builder, targeting);
		AdManagerAdRequest adRequest = builder.build();

		// Clearing both flags on dismiss or show failure is what lets the next loaded interstitial
		// be shown.
		final FullScreenContentCallback callback = new FullScreenContentCallback() {
			@Override
			public void onAdClicked() { super.onAdClicked(); }

			@Override
			public void onAdDismissedFullScreenContent() {
				super.onAdDismissedFullScreenContent();
				fullScreenAdShowing = false;
				fullScreenAdShown=false;
			}

			@Override
			public void onAdFailedToShowFullScreenContent(AdError aE) {
				super.onAdFailedToShowFullScreenContent(aE);
				fullScreenAdShowing = false;
				fullScreenAdShown=false;
			}

			@Override
			public void onAdImpression() { super.onAdImpression(); }

			@Override
			public void onAdShowedFullScreenContent() { super.onAdShowedFullScreenContent(); }
		};

		// The load finishes asynchronously. The ad is shown on the current activity only if, at
		// that moment, the app is in the foreground, appsFlyerEnabled and sessionActive are off,
		// and no interstitial has been shown since the last dismiss. The limit, chart flag, survey
		// flag and app-open ad must also allow it.
		AdManagerInterstitialAd.load(AppJumpUtil.appContext, adUnitNameSection, adRequest, new AdManagerInterstitialAdLoadCallback() {
			@Override
			public void onAdLoaded(AdManagerInterstitialAd adManagerInterstitialAd) {
				if (isAppInForeground() && !AppJumpUtil.appsFlyerEnabled && !LoginManager.sessionActive&&!fullScreenAdShown) {
					if(isAdLimitReached()) return;
					if(ChartFlags.isActive) return;
					if(SurveyPopupManager.surveyEnabled) return;
					if(appOpenAdManager.isShowing) return;
					setInterstitialAd(adManagerInterstitialAd);
					getInterstitialAd().setImmersiveMode(false);
					getInterstitialAd().setAppEventListener(new AppEventRelay(null));
					getInterstitialAd().setFullScreenContentCallback(callback);
					getInterstitialAd().show(AppJumpUtil.currentActivity);
					// Counted right after show() so the next checkAdLimit sees this ad.
					adShowCount++;
					fullScreenAdShowing = true;
					fullScreenAdShown=true;
				} else {
					fullScreenAdShowing = false;

				}
			}

			@Override
			public void onAdFailedToLoad(LoadAdError adError) {
				// In debug builds the load error is also shown as a toast.
				if(AppJumpUtil.isDebugLogging) CustomToast.makeText(AppJumpUtil.appContext, adError.getMessage(), 1L).show();
				LogUtil.e("AdUtil","Crazy Ad ErrorReason = " + adError.getMessage());
				fullScreenAdShowing = false;

			}
		});
	}

	/**
	 * Does nothing when the section is empty, the show limit is reached or appsFlyerEnabled is
	 * set. A given type loads just that type. Otherwise compact-quote mode asks for C, and other
	 * modes ask for A and B at once. The first of those two to load and pass the checks is shown,
	 * and fullScreenAdShown then makes the other one skip.
	 */
	public static void requestInterstitial(String section, String type, Bundle... params) {
		if(!TextUtils.isEmpty(section)  && !checkAdLimit() && !AppJumpUtil.appsFlyerEnabled) {
			if(!TextUtils.isEmpty(type)) { //only one type
				loadInterstitialAd(type, section, params);
			} else { //as default
				if(QuoteHelper.isCompactQuote()) loadInterstitialAd("C", section, params);
				else {
					loadInterstitialAd("A", section, params);
					loadInterstitialAd("B", section, params);
				}
			}
		}
	}

	/**
	 * Small fixed 240 x 40 slot for live video, using the same article_tags splitting into tag1 to
	 * tag10 as loadInterstitialAd; the caller's AppEventListener receives the banner's app events
	 * through AppEventRelay.
	 */
	public static AdManagerAdView createLiveVideoBanner(String channel, String code,String section, AdListener adListener, AppEventListener appEventListener, Bundle... params){
		Bundle targeting = new Bundle();
		targeting.putString("channel", channel);
		targeting.putString("version", LoginManager.getAppVersion());
		if(!TextUtils.isEmpty(section))
			targeting.putString("section",section);
		if(AppJumpUtil.isDebugLogging&&debugLogEnabled)
			targeting.putString("debug_log","1");

		addSurveyTargeting(targeting);

		try {
			if(params != null && params.length > 0 ) {
				targeting.putAll(params[0]);
				if(targeting.containsKey("article_tags")) {
					String tags=targeting.getString("article_tags");
					if(!TextUtils.isEmpty(tags)) {
						String[] sp = tags.split(" ");
						for (int i = 0; i < sp.length; i++) {
							if (i > 9) break;
							targeting.putString("tag" + (i + 1), sp[i]);
						}
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}

		AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
		addCustomTargeting(builder, targeting);
		AdManagerAdRequest adRequest = builder.build();

		AdManagerAdView banner = new AdManagerAdView(AppJumpUtil.appContext);
		setAdUnit(banner,liveVideoUnit);
		banner.setAdSizes(new AdSize(240,40));
		banner.setAdListener(new AdListenerAdapter(adListener));
		banner.setAppEventListener(new AppEventRelay(appEventListener));
		banner.loadAd(adRequest);

		return banner;
	}

	/**
	 * Same as createLiveVideoBanner but with the quote live-video unit and a 184 x 40 size.
	 */
	public static AdManagerAdView createQuoteLiveVideoBanner(String channel, String code,String section, AdListener adListener, AppEventListener appEventListener, Bundle... params){
		Bundle targeting = new Bundle();
		targeting.putString("channel", channel);
		targeting.putString("version", LoginManager.getAppVersion());
		if(!TextUtils.isEmpty(section))
			targeting.putString("section",section);
		if(AppJumpUtil.isDebugLogging&&debugLogEnabled)
			targeting.putString("debug_log","1");

		addSurveyTargeting(targeting);

		try {
			if(params != null && params.length > 0 ) {
				targeting.putAll(params[0]);
				if(targeting.containsKey("article_tags")) {
					String tags=targeting.getString("article_tags");
					if(!TextUtils.isEmpty(tags)) {
						String[] sp = tags.split(" ");
						for (int i = 0; i < sp.length; i++) {
							if (i > 9) break;
							targeting.putString("tag" + (i + 1), sp[i]);
						}
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}

		AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
		addCustomTargeting(builder, targeting);
		AdManagerAdRequest adRequest = builder.build();

		AdManagerAdView banner = new AdManagerAdView(AppJumpUtil.appContext);
		setAdUnit(banner,quoteLiveVideoUnit);
		banner.setAdSizes(new AdSize(184,40));
		banner.setAdListener(new AdListenerAdapter(adListener));
		banner.setAppEventListener(new AppEventRelay(appEventListener));
		banner.loadAd(adRequest);

		return banner;
	}

	/**
	 * The caller's Bundle is merged before the request is built, so its String entries are sent
	 * too. A boolean noMulti set to true limits the ad to LARGE_BANNER; otherwise four sizes up to
	 * 336 x 280 are offered.
	 */
	public static AdManagerAdView createMultiSizeBanner(String channel, String code, String category, String section, AdListener adListener, Bundle... params){
		Bundle targeting = new Bundle();
		targeting.putString("channel", channel);
		targeting.putString("version", LoginManager.getAppVersion());
		if(!TextUtils.isEmpty(category))
			targeting.putString("category",category);
		if(!TextUtils.isEmpty(section))
			targeting.putString("section",section);
		if(AppJumpUtil.isDebugLogging&&debugLogEnabled)
			targeting.putString("debug_log","1");

		addSurveyTargeting(targeting);

		AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();

		AdManagerAdView banner = new AdManagerAdView(AppJumpUtil.appContext);
		setAdUnit(banner,newsBannerDefaultUnit);

		try {
			if(params != null && params.length > 0 ) {
				targeting.putAll(params[0]);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}

		addCustomTargeting(builder, targeting);
		AdManagerAdRequest adRequest = builder.build();
		if (targeting.containsKey("noMulti") && targeting.getBoolean("noMulti")) {
			banner.setAdSizes(AdSize.LARGE_BANNER);
		} else {
			AdSize as1 = new AdSize(320, 260);
			AdSize as2 = new AdSize(336, 280);
			banner.setAdSizes(AdSize.LARGE_BANNER, AdSize.MEDIUM_RECTANGLE, as1, as2);
		}
		banner.setAdListener(new AdListenerAdapter(adListener));
		banner.setAppEventListener(new AppEventRelay(null));
		banner.loadAd(adRequest);

		return banner;
	}

	/**
	 * params are positional: 0 and 2 both set category, so a non-empty entry 2 replaces entry 0; 1
	 * sets artid and 3 sets isArticleDetail. Empty entries are skipped, e.g. ("x", "123", "y")
	 * sends category=y and artid=123.
	 */
	public static AdManagerAdView createNewsArticleBanner(String channel, AdListener adListener, String section, String... params){
		Bundle targeting = new Bundle();
		targeting.putString("channel",channel);
		targeting.putString("version",LoginManager.getAppVersion());
		targeting.putString("section",section);
		if(params != null && params.length > 0) {
			if(!TextUtils.isEmpty(params[0])) targeting.putString("category",params[0]);
			if(params.length > 1) if(!TextUtils.isEmpty(params[1])) targeting.putString("artid",params[1]);
			if(params.length > 2) if(!TextUtils.isEmpty(params[2])) targeting.putString("category",params[2]);
			if(params.length > 3) if(!TextUtils.isEmpty(params[3])) targeting.putString("isArticleDetail", params[3]);
		}
		if(AppJumpUtil.isDebugLogging&&debugLogEnabled)
			targeting.putString("debug_log","1");

		addSurveyTargeting(targeting);

		AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
		addCustomTargeting(builder, targeting);
		AdManagerAdRequest adRequest = builder.build();
		AdManagerAdView banner = new AdManagerAdView(AppJumpUtil.appContext);
		setAdUnit(banner,newsBannerCUnit);
		AdSize as1 = new AdSize(320, 260);
		AdSize as2 = new AdSize(336, 280);
		banner.setAdSizes(AdSize.MEDIUM_RECTANGLE, AdSize.LARGE_BANNER, as1, as2);
		banner.setAdListener(new AdListenerAdapter(adListener));
		banner.setAppEventListener(new AppEventRelay(null));
		banner.loadAd(adRequest);
		return banner;
	}

	/**
	 * Sizes come from jsonSize, a JSON array whose items are read as strings. Brackets and braces,
	 * including the full-width ones in the pattern, are stripped and the rest is split on commas.
	 * For example [[300,250],[320,50]] gives sizes 300 x 250 and 320 x 50. If the JSON or a number
	 * fails to parse, the error is printed, setAdSizes is not reached and the load still goes
	 * ahead.
	 */
	public static AdManagerAdView createJsonSizeBanner(String channel, AdListener adListener, String section, String jsonSize){
		Bundle targeting = new Bundle();
		targeting.putString("channel",channel);
		targeting.putString("version",LoginManager.getAppVersion());
		if(!TextUtils.isEmpty(section))
			targeting.putString("section",section);
		if(AppJumpUtil.isDebugLogging&&debugLogEnabled)
			targeting.putString("debug_log","1");

		addSurveyTargeting(targeting);

		AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
		addCustomTargeting(builder, targeting);
		AdManagerAdRequest adRequest = builder.build();
		AdManagerAdView banner = new AdManagerAdView(AppJumpUtil.appContext);
		// The unit name suffix comes from RemoteConfig.
		setAdUnit(banner,"MQ_AndroidPhone_"+ RemoteConfig.getNewsContentAdUnit());

		try{
			JSONArray jArray = new JSONArray(jsonSize);
			AdSize as[]=new AdSize[jArray.length()];
			for (int i=0;i<jArray.length();i++) {
				String str=jArray.optString(i);
				str=str.replaceAll("[\\[{【《》】}\\]]","");
				String[] size=str.split(",");
				if(size.length>1)
					as[i]=new AdSize(Integer.parseInt(size[0]),Integer.parseInt(size[1]));
			}
			banner.setAdSizes(as);
		}catch (Exception e){
			e.printStackTrace();
		}

		banner.setAdListener(new AdListenerAdapter(adListener));
		banner.setAppEventListener(new AppEventRelay(null));
		banner.loadAd(adRequest);
		return banner;
	}

	/**
	 * Same positional params as createNewsArticleBanner, plus entry 4 and entry 6. Entry 4 is sent
	 * whole as article_tags and also split on spaces into tag1 to tag10. Entry 6 is sent as
	 * related_stocks.
	 */
	public static AdManagerAdView createNewsArticleTagBanner(String channel, AdListener adListener, String section, String... params){
		Bundle targeting = new Bundle();
		targeting.putString("channel",channel);
		targeting.putString("version",LoginManager.getAppVersion());
		targeting.putString("section",section);
		if(params != null && params.length > 0) {
			if(!TextUtils.isEmpty(params[0])) targeting.putString("category",params[0]);
			if(params.length > 1) if(!TextUtils.isEmpty(params[1])) targeting.putString("artid",params[1]);
			if(params.length > 2) if(!TextUtils.isEmpty(params[2])) targeting.putString("category",params[2]);
			if(params.length > 3) if(!TextUtils.isEmpty(params[3])) targeting.putString("isArticleDetail", params[3]);
			if(params.length > 4) if(!TextUtils.isEmpty(params[4])) {
				targeting.putString("article_tags", params[4]);
				try {
					String[] sp = params[4].split(" ");
					for (int j = 0; j < sp.length; j++) {
						if (j > 9) break;
						targeting.putString("tag" + (j + 1), sp[j]);
					}
				} catch (Exception e) {e.printStackTrace();}
			}
			if(params.length > 6) if(!TextUtils.isEmpty(params[6])) targeting.putString("related_stocks", params[6]);
		}
		if(AppJumpUtil.isDebugLogging&&debugLogEnabled)
			targeting.putString("debug_log","1");

		addSurveyTargeting(targeting);

		AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
		addCustomTargeting(builder, targeting);
		AdManagerAdRequest adRequest = builder.build();
		AdManagerAdView banner = new AdManagerAdView(AppJumpUtil.appContext);
		setAdUnit(banner,newsBannerUnit);
		AdSize as1 = new AdSize(320, 260);
		AdSize as2 = new AdSize(336, 280);
		banner.setAdSizes(AdSize.LARGE_BANNER, AdSize.MEDIUM_RECTANGLE, as1, as2);
		banner.setAdListener(new AdListenerAdapter(adListener));
		banner.setAppEventListener(new AppEventRelay(null));
		banner.loadAd(adRequest);
		return banner;
	}

	/**
	 * Tall formats for the flip view: 300 x 250, 320 x 480 and 300 x 600. A null section is put as
	 * null and then dropped by addCustomTargeting.
	 */
	public static AdManagerAdView createFlipBanner(String channel, AdListener adListener, String section){
		Bundle targeting = new Bundle();
		targeting.putString("channel",channel);
		targeting.putString("version",LoginManager.getAppVersion());
		targeting.putString("section",section);

		if(AppJumpUtil.isDebugLogging&&debugLogEnabled)
			targeting.putString("debug_log","1");

		addSurveyTargeting(targeting);

		AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
		addCustomTargeting(builder, targeting);
		AdManagerAdRequest adRequest = builder.build();
		AdManagerAdView banner = new AdManagerAdView(AppJumpUtil.appContext);
		setAdUnit(banner,newsFlipBannerUnit);
		AdSize as1 = new AdSize(320, 480);
		AdSize as2 = new AdSize(300, 600);
		banner.setAdSizes(AdSize.MEDIUM_RECTANGLE, as1, as2);
		banner.setAdListener(new AdListenerAdapter(adListener));
		banner.setAppEventListener(new AppEventRelay(null));
		banner.loadAd(adRequest);
		return banner;
	}

	/**
	 * Same positional params as createNewsArticleBanner, on the news rectangle unit.
	 */
	public static AdManagerAdView createNewsRectBanner(String channel, AdListener adListener, String section, String... params){
		Bundle targeting = new Bundle();
		targeting.putString("channel",channel);
		targeting.putString("version", LoginManager.getAppVersion());
		targeting.putString("section",section);
		if(params != null && params.length > 0) {
			if(!TextUtils.isEmpty(params[0])) targeting.putString("category",params[0]);
			if(params.length > 1) if(!TextUtils.isEmpty(params[1])) targeting.putString("artid",params[1]);
			if(params.length > 2) if(!TextUtils.isEmpty(params[2])) targeting.putString("category",params[2]);
			if(params.length > 3) if(!TextUtils.isEmpty(params[3])) targeting.putString("isArticleDetail", params[3]);
		}

		if(AppJumpUtil.isDebugLogging&&debugLogEnabled)
			targeting.putString("debug_log","1");

		addSurveyTargeting(targeting);

		AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
		addCustomTargeting(builder, targeting);
		AdManagerAdRequest adRequest = builder.build();
		AdManagerAdView banner = new AdManagerAdView(AppJumpUtil.appContext);
		setAdUnit(banner,newsRectUnit);
		AdSize as1 = new AdSize(320, 260);
		AdSize as2 = new AdSize(336, 280);
		banner.setAdSizes(AdSize.MEDIUM_RECTANGLE, AdSize.LARGE_BANNER, as1, as2);
		banner.setAdListener(new AdListenerAdapter(adListener));
		banner.setAppEventListener(new AppEventRelay(null));
		banner.loadAd(adRequest);
		return banner;
	}

	/**
	 * Large banner for the login page; the code parameter is not sent.
	 */
	public static AdManagerAdView createLoginBanner(String channel, String code, String section, AdListener adListener){
		Bundle params=new Bundle();
		params.putString("channel", channel);
		params.putString("version", LoginManager.getAppVersion());
		if(!TextUtils.isEmpty(section))
			params.putString("section",section);

		if(AppJumpUtil.isDebugLogging&&debugLogEnabled)
			params.putString("debug_log","1");

		addSurveyTargeting(params);

		AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
		addCustomTargeting(builder, params);
		AdManagerAdRequest adRequest = builder.build();

		AdManagerAdView banner = new AdManagerAdView(AppJumpUtil.appContext);
		setAdUnit(banner,loginBannerUnit);

		banner.setAdSizes(AdSize.LARGE_BANNER);
		banner.setAdListener(new AdListenerAdapter(adListener));
		banner.setAppEventListener(new AppEventRelay(null));
		banner.loadAd(adRequest);
		return banner;
	}

	/**
	 * Trims the code and reads "key|value" custom pairs exactly like createStockBanner, but offers
	 * BANNER and LARGE_BANNER on the double-banner unit and is not rescaled.
	 */
	public static AdManagerAdView createDoubleQuoteBanner(String channel, String code, String section, AdListener adListener, String sectionCustom){
		Bundle params=new Bundle();
		params.putString("channel", channel);
		if(code != null) {
			int idx = code.lastIndexOf(".");
			if(idx>-1) code = code.substring(idx+1);
		}
		params.putString("code", code);
		params.putString("version", LoginManager.getAppVersion());

		if(AppJumpUtil.isDebugLogging&&debugLogEnabled)
			params.putString("debug_log","1");

		if(!TextUtils.isEmpty(section))
			params.putString("section",section);

		if(!TextUtils.isEmpty(sectionCustom)) {
			try {
				String[] customs = StringUtil.splitCsv(sectionCustom);
				for(String c : customs) {
					String[] s = c.split("\\|");
					if(s.length > 1) {
						params.putString(s[0], s[1]);
					}
				}
			} catch (Exception e) {e.printStackTrace();}
		}

		addSurveyTargeting(params);

		AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
		addCustomTargeting(builder, params);
		AdManagerAdRequest adRequest = builder.build();

		AdManagerAdView banner = new AdManagerAdView(AppJumpUtil.appContext);
		setAdUnit(banner,doubleBannerQuoteUnit);
		banner.setAdSizes(AdSize.BANNER, AdSize.LARGE_BANNER);
		banner.setAppEventListener(new AppEventRelay(null));
		banner.setAdListener(new AdListenerAdapter(adListener));
		banner.loadAd(adRequest);
		return banner;
	}

	/**
	 * Loads and shows one app-open ad at a time. adState and isShowing are read outside this class
	 * to keep interstitials from clashing with it. A load shows the ad right away through
	 * showOpenAd if all its checks pass.
	 */
	public static class AppOpenAdManager {
		private AppOpenAd appOpenAd = null;
		/**
		 * Stops a second load from starting while one is in flight.
		 */
		private boolean isLoading = false;
		public boolean isShowing = false;
		/**
		 * Time of the last load request; the launch display window in isLaunchTimedOut is measured
		 * from it, and 0 means no load yet.
		 */
		private long requestTime = 0;
		public boolean launchShown = false;
		//0: idle
		//1: ad was shown
		//2: loading or showing failed
		//3: showing was requested
		public int adState = 0;
		/**
		 * Time the current ad finished loading, used by isAdFresh.
		 */
		private long loadedTime = 0;

		/**
		 * Same prefix and debug logging as setAdUnit, with the unit name from RemoteConfig.
		 */
		private String buildAdUnitId() {
			String adPageUnitName = RemoteConfig.getCrazyAdSuperOpenAdUnit();
			String adUnitNameSection = "";
			if(AppJumpUtil.isDebugLogging) {
				adUnitNameSection = "/AD_NETWORK_CODE/Test_" + adPageUnitName;
				if(GaFloatingWindow.adAdapter != null) {
					GaFloatingWindow.adItems.add(0, GaFloatingWindow.getCurrentTime() + "Test_" + adPageUnitName);
					GaFloatingWindow.adAdapter.setItems(GaFloatingWindow.adItems);
				}
			} else {
				adUnitNameSection = "/AD_NETWORK_CODE/" + adPageUnitName;
			}
			return adUnitNameSection;
		}

		/**
		 * An ad counts as available only if it is loaded and is less than 4 hours old.
		 */
		private boolean isAdAvailable() { return appOpenAd != null && isAdFresh(4); }

		/**
		 * On success the given callback is attached and showOpenAd is tried at once. On failure
		 * adState becomes 2, which makes needShowLaunchAd true and lets interstitials past the
		 * launch guard.
		 */
		private void loadAd(final Context context, final FullScreenContentCallback callback) {
			LogUtil.i("AppOpenAdManager", "loadAd.");
			// Do not load ad if there is an unused ad or one is already loading.
			if (isLoading || isAdAvailable()) {
				return;
			}

			isLoading = true;
			requestTime = System.currentTimeMillis();
			AdRequest request = new AdRequest.Builder().build();
			AppOpenAd.load(
					context, buildAdUnitId(), request,
					new AppOpenAd.AppOpenAdLoadCallback() {
						@Override
						public void onAdLoaded(AppOpenAd ad) {
							// Called when an app open ad has loaded.
							appOpenAd = ad;
							isLoading = false;
							loadedTime = (new Date()).getTime();
							if(callback!=null) appOpenAd.setFullScreenContentCallback(callback);
							showOpenAd();
							LogUtil.d("AppOpenAdManager", "onAdLoaded.1111111111111");
						}

						@Override
						public void onAdFailedToLoad(LoadAdError loadAdError) {
							// Called when an app open ad has failed to load.
							isLoading = false;
							adState = 2;
							LogUtil.d("AppOpenAdManager", "onAdFailedToLoad: 111" + loadAdError.getMessage() + "  " + loadAdError.getCode());
						}
					});
		}

		/** Whether the loaded ad is younger than the given number of hours. */
		private boolean isAdFresh(long numHours) {
			// E.g. an ad loaded 5 hours ago gives 18,000,000 ms, not below 4 x 3,600,000 =
			// 14,400,000, so it is stale.
			long dateDifference = (new Date()).getTime() - loadedTime;
			long numMilliSecondsPerHour = 3600000;
			return (dateDifference < numHours * numMilliSecondsPerHour);
		}

		/**
		 * True once more than the remote interval (in seconds) has passed since the last load
		 * request, e.g. interval 5 means after 5000 ms. With no request yet, requestTime is 0 and
		 * this is true.
		 */
		public boolean isLaunchTimedOut() {
			LogUtil.i("AppOpenAdManager", "超时： " + (System.currentTimeMillis() - requestTime) + "  " + ((System.currentTimeMillis() - requestTime) > (RemoteConfig.getOpenAdDisplayInterval() * 1000L)) + "  " + RemoteConfig.getOpenAdDisplayInterval());
			return System.currentTimeMillis() - requestTime > (RemoteConfig.getOpenAdDisplayInterval() * 1000L);
		}

		public boolean needShowLaunchAd() {
			LogUtil.e("AppOpenAdManager", "发启动crazy ad之前  needShowLaunchCrazyAD  " + adState + "  " + isLaunchTimedOut() + "  " + (adState == 2 || isLaunchTimedOut()));
			//adState==2 ad failed to load, show ad without waiting for ad to load
			return adState == 2 || isLaunchTimedOut();
		}

		/**
		 * Shows the ad if one isn't already showing.
		 */
		public void showAdIfAvailable(final Activity activity) {
			LogUtil.i("AppOpenAdManager", "showAdIfAvailable  " + activity);
			showAdWithCallback(
					activity,
					new ShowCompleteCallback() {
						@Override
						public void onComplete() {
							LogUtil.i("AppOpenAdManager", "onShowAdComplete");
						}
					});
		}

		/**
		 * Shows the ad if one isn't already showing.
		 */
		public void showAdWithCallback(final Activity activity, final ShowCompleteCallback onShowAdComplete) {
			// If the app open ad is already showing, do not show the ad again.
			if (isShowing) {
				LogUtil.d("AppOpenAdManager", "The app open ad is already showing.");
				return;
			}

			// If the app open ad is not available yet, invoke the callback then load the ad.
			if (!isAdAvailable()) {
				LogUtil.d("AppOpenAdManager", "The app open ad is not ready yet.");
				onShowAdComplete.onComplete();
				loadAd(
						activity,
						new FullScreenContentCallback() {
							@Override
							public void onAdDismissedFullScreenContent() {
								// Called when fullscreen content is dismissed.
								appOpenAd = null;
								isShowing = false;

								LogUtil.d("AppOpenAdManager", "onAdDismissedFullScreenContent.");
								onShowAdComplete.onComplete();
							}

							@Override
							public void onAdFailedToShowFullScreenContent(AdError adError) {
								// Called when fullscreen content failed to show.
								adState = 2;
								appOpenAd = null;
								isShowing = false;

								LogUtil.d("AppOpenAdManager", "onAdFailedToShowFullScreenContent: " + adError.getMessage());
								onShowAdComplete.onComplete();
							}

							@Override
							public void onAdShowedFullScreenContent() {
								// Called when fullscreen content is shown.
								isShowing = true;
								// Shares the counter with interstitials, so an app-open ad counts
								// toward the interstitial limit.
								adShowCount++;
								adState = 1;
								LogUtil.d("AppOpenAdManager", "onAdShowedFullScreenContent.   " + AppJumpUtil.currentActivity);
							}
						});
				return;
			}

			LogUtil.d("AppOpenAdManager", "Will show ad.");
			// A ready ad still goes through every check in showOpenAd.
			showOpenAd();
		}

		/**
		 * Shows the ad.
		 */
		public void showOpenAd() {
			LogUtil.i("AppOpenAdManager", "showOpenAD  " + appOpenAd + "  " + AppJumpUtil.currentActivity + "  " + AppJumpUtil.getLaunchClassName() + "  " + (AppJumpUtil.currentActivity != null ? AppJumpUtil.currentActivity.getLocalClassName() : null));
			if (appOpenAd != null && AppJumpUtil.currentActivity != null && !AppJumpUtil.getLaunchClassName().contains(AppJumpUtil.currentActivity.getLocalClassName())&&AppJumpUtil.mainActivity!=null&&!isLaunchTimedOut()&&adState == 0&&!AppJumpUtil.appsFlyerEnabled&&LoginState.getChartMode()!=0) {
				if(ChartFlags.isActive) return;
				if(SurveyPopupManager.surveyEnabled) return;
				// Moving to state 3 before show() means a repeat call will not show again. It also
				// keeps loadInterstitialAd waiting while the launch window is open. An exception
				// from show() is printed and the state stays 3.
				adState=3;
				try{
					appOpenAd.setImmersiveMode(false);
					appOpenAd.show(AppJumpUtil.mainActivity);
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}
	}
}
