/*
 * Base behaviour shared by the app's screen fragments: it turns messages on a shared handler into
 * subclass refresh calls, wires the header back and search controls, places and runs banner ads,
 * and records itself in global app state as the current fragment. Messages on uiHandler with a
 * positive `what` go to _refreshUI, and the rest carry a List<DataStruct> to _refresh. addAd must
 * run on the fragment's view before loadBannerAd can do anything, because it sets adContainer and
 * bannerAdParent; onResume then picks a page name per subclass and loads the banner. Lifecycle
 * callbacks pause, resume and destroy the ad view, remove the child fragment and dismiss the
 * search dialog. Back presses and code selection switch main menus through ModuleManager by
 * numeric menu id.
 */
package com.talrotia.library.external;

import com.talrotia.library.android.util.QuoteHelper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.syrimex.SyriMexFragment;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.mq.SearchKeypadDialog;
import com.talrotia.library.android.util.AdUtil;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.MarketStatus;
import com.talrotia.library.external.struct.DataStruct;
import com.talrotia.library.external.utils.LogUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.NewVersionUtil;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.marketdata.watchlist.WatchlistFragment4;
import com.talrotia.library.market.quote.QuoteMainFragment;
import com.talrotia.library.market.quote.QuoteMainFragment2;
import com.talrotia.library.market.quote.QuoteMainFragment3;
import com.talrotia.library.market.quote.QuoteTabFragment;
import com.talrotia.library.market.quote.RevampUtils;
import com.talrotia.library.marketquote.forex.ForexMainFragment;
import com.talrotia.library.mq.MenuIconManager;
import com.talrotia.library.mq.ai.StockAnalysisDetailMainFM;
import com.talrotia.library.mq.calendar.IpoCalendarFragment;
import com.talrotia.library.mq.chart.FullChartFragment;
import com.talrotia.library.mq.dashboard.DashBoardMianFM;
import com.talrotia.library.mq.market.ScreenerMainFM;
import com.talrotia.library.mq.pricealert.PriceAlertFragment;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.List;

import app.res.AttrRes;
import app.res.ViewIds;

import chart.ChartRefresher;
import app.futures.watchlist.FuturesMainFragment;
import app.futures.watchlist.FutureUtil;
import app.market.MarketFragment;
import app.market.TvFragment;
import w3.NewsContentFragment;
import app.news2.NewsMainFragment;
import app.velbenix.VelbenixMainFragment;
import app.broker.BrokerMainFragment;
import app.industry.AShareConnectFragment;
import app.thirdparty.TradeFragment;
import app.notification.NotificationCenterFragment;

/**
 * The search dialog reports a chosen code through onCodeSelected and its closing through
 * onDismiss, both implemented below for the SearchCallback interface.
 */
public abstract class BaseFragment extends Fragment implements SearchKeypadDialog.SearchCallback{
	@Keep
	public View view;
	@Keep
	public RefreshContentFragment childFM;
	public ImageView headerIcon;
	public View backButton;
	public boolean backVisible = false;
	@Keep
	public RefreshContentFragment indexbar;
	@Keep
	public ImageView search, refresh;
	@Keep
	public SearchKeypadDialog keyboard;
	/**
	 * A `what` of zero or below means `obj` must be a List<DataStruct>; the unchecked cast passes
	 * null through but fails at runtime for any other object type.
	 */
	public Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what > 0) {
				_refreshUI(msg);
			} else {
				@SuppressWarnings("unchecked")
				List<DataStruct> ds = (List<DataStruct>) msg.obj;
				_refresh(ds);
			}
		}
	};
	/**
	 * -1 means there is no previous child yet; changeMenu copies currentChildIndex here before
	 * overwriting it, and onCreate resets it.
	 */
	@Keep
	public int lastChildIndex = -1 ;
	@Keep
	public int currentChildIndex = 0;
	/**
	 * Volatile because the guide-polling thread started in onResume reads it from another thread
	 * to know when to stop.
	 */
	private volatile boolean paused = false ;
	private FrameLayout adContainer;
	public View bannerAdParent;
	public com.google.android.gms.ads.admanager.AdManagerAdView adView;
	private String pageTag = null;
	/**
	 * Millisecond timestamp from System.currentTimeMillis of the last category banner load, used
	 * by loadBannerAd to skip repeated loads.
	 */
	long lastAdLoadTime = 0;

	public void setRefreshEnabled(boolean enabled){
		if (refresh != null) {
			refresh.setEnabled(enabled);
		}
	}

	@Keep
	public abstract void _refreshUI(Message msg);

	@Keep
	public abstract void _refresh(List<DataStruct> data);

	public void setCurrentChildIndex(int currentChildIndex){
		this.currentChildIndex = currentChildIndex;
	}

	/**
	 * The flag is kept even when the button is not bound yet, so bindBackButton can apply it
	 * later.
	 */
	public void setBackVisible(boolean visible) {
		this.backVisible = visible;
		if (backButton != null)
			backButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Keep
	public void dismissAllLoading() {
		// do nothing here, override in subclass
	}

	@Override
	public void onDetach() {
		super.onDetach();
		LogUtil.d("BaseFragment", this + "   onDetach");
	}

	/**
	 * Runs once per inflated view; without it adContainer and bannerAdParent stay null and both
	 * banner loaders return at once.
	 */
	@Keep
	protected void addAd(View view) {
		if(AppGlobals.appsFlyerEnabled){
			return;
		}

		// The ad strip is set up only in chart mode 2, or on a view tagged "Home" while isFlagO
		// holds; for example chart mode 1 with tag "Home" and the flag set still continues.
		boolean isNormalStatus = MarketStatus.getChartMode() == 2;
		pageTag = view.getTag() == null ? null : view.getTag().toString();
		boolean isFlagOHome = pageTag != null && pageTag.equals("Home") && AppGlobals.isFlagO();

		if (!isNormalStatus && !isFlagOHome) { // 非正常状态下，不显示广告
			return;
		}

		bannerAdParent = view.findViewById(ViewIds.banner_ad_parent);
		if (bannerAdParent != null) {
			bannerAdParent.setVisibility(View.VISIBLE);
		}

		// May be null if the layout has no such id, which again makes loadBannerAd a no-op.
		adContainer = view.findViewById(ViewIds.advertising_ly);

		// 获取导航栏颜色属性
		TypedArray ta = getActivity().obtainStyledAttributes(
				new int[]{AttrRes.com_talrotia_nav_ad_line_normal, AttrRes.com_talrotia_nav_ad_line_active}
		);

		// White is the fallback when the theme does not define an attribute; the array is recycled
		// right after both reads.
		int normalColor = ta.getColor(0, Color.WHITE);
		int activeColor = ta.getColor(1, Color.WHITE);
		ta.recycle();

		// The divider gets height 3 and is hidden on the AI analysis screen; it uses the active
		// colour when the shortcut list is null or lacks the current menu id, and the normal
		// colour otherwise.
		View paddingView = view.findViewById(ViewIds.padding_view);
		if (paddingView != null) {
			AppGlobals.setViewSize(paddingView, ViewGroup.LayoutParams.MATCH_PARENT, 3);
			if(this instanceof StockAnalysisDetailMainFM){
				paddingView.setVisibility(View.GONE);
			} else if(SettingHelper.shortCutMenuIdList == null || !SettingHelper.shortCutMenuIdList.contains(ModuleManager.curMenuId)){
				paddingView.setBackgroundColor(activeColor);
			} else {
				paddingView.setBackgroundColor(normalColor);
			}
		}
	}

	/**
	 * A null view is ignored; the click handler is a static method reference, so it holds no
	 * reference to this fragment.
	 */
	public void bindBackButton(View view) {
		if (view == null)
			return;
		backButton = view.findViewById(ViewIds.back);
		if (backButton != null) {
			backButton.setVisibility(backVisible ? View.VISIBLE : View.GONE);
			backButton.setOnClickListener(BaseFragment::onBackButtonClick);
		}
	}

	/**
	 * Does nothing unless swipe-back is enabled; on the first launch after start it switches to
	 * menu 20 instead of finishing the current activity.
	 */
	private static void onBackButtonClick(View v) {
		if (!RevampUtils.swipeBackEnabled)
			return ;
		if (RevampUtils.isFirstLaunchAfterStart()) {
			RevampUtils.switchToMenu(20);
		} else
			AppGlobals.currentActivity.finish();
	}

	/**
	 * The order matters: the old index must be saved before setCurrentChildIndex replaces it, or
	 * lastChildIndex would equal the new index.
	 */
	@Keep
	public void changeMenu(int index) {
		lastChildIndex = currentChildIndex ;
		setCurrentChildIndex(index);
	}

	/**
	 * In swipe-back mode the quote opens directly with a version-tagged event; otherwise an open
	 * quote screen swaps the code in place, and anything else stores the code and switches to main
	 * menu 40, child 0.
	 */
	@Override
	public void onCodeSelected(String itemcode) {
		if (RevampUtils.swipeBackEnabled) {
			AppGlobals.logEvent("Quote", RevampUtils.versionTag + "Quote_ChgCode");
			RevampUtils.openQuote(itemcode, true);
			return ;
		}
		AppGlobals.logEvent("Quote", "Quote_ChgCode");
		if(AppGlobals.currentFragment instanceof QuoteMainFragment2) {
			AppGlobals.currentFragment.onCodeSelected(itemcode);
		}else if(AppGlobals.currentFragment instanceof QuoteMainFragment){
			AppGlobals.currentFragment.onCodeSelected(itemcode);
		}else {
			AppGlobals.setLayoutValue(itemcode);
			QuoteHelper.configNeedRt(MarketStatus.isStatusOne());
			ModuleManager.changeMainMenuByChild(40, 0);
		}
	}

	@Override
	public void onDismiss() {
		showPopupBar(false);
	}

	/**
	 * Returns true when it handled back by switching menus and false to let the caller do the
	 * default back action; the rules differ across flag-O mode, appsFlyer mode and the default
	 * mode.
	 */
	@Keep
	public boolean onBackPressed() {
		if(AppGlobals.isFlagO()) {
			if (!(this instanceof DashBoardMianFM)) {
				ModuleManager.changeMainMenu(20);
				return true;
			}
		}else if(AppGlobals.appsFlyerEnabled){
		    // If the menu map is null this test fails, so the else branch switches to defaultLimit
		    // unless that menu is already current.
		    if(MenuIconManager.getTotalMenuMap()!=null &&  !MenuIconManager.getTotalMenuMap().containsKey(AppGlobals.defaultLimit)){
		        ModuleManager.changeMainMenu(20);
		        return  true;
            }else{
		        if (ModuleManager.curMenuId != AppGlobals.defaultLimit ) {
                    ModuleManager.changeMainMenu(AppGlobals.defaultLimit);
                    return true;
                }
            }

        }else{
			// When a home menu exists, every screen except the one whose class matches menu 10's
			// fragment goes back to 10; without home, only non-dashboard screens go back to 20.
			if (SettingHelper.isExistHome()) {
				if (!this.getClass().equals(ModuleManager.getFragment(10).getClass())) {
					ModuleManager.changeMainMenu(10);
					return true;
				}
			} else {
				if (!(this instanceof DashBoardMianFM) && !(this instanceof DashBoardMianFM)) {
					ModuleManager.changeMainMenu(20);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Registration as quote fragment is posted to the handler, so it runs after onCreate returns
	 * on the handler's looper rather than inside this call.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lastChildIndex = -1;
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				AppGlobals.setQuoteFragment(BaseFragment.this);
			}
		});
		NewVersionUtil.currentFragment = this;
		LogUtil.d("BaseFragment", this + "   onCreate");
		NewVersionUtil.turnDownNewBase(BaseFragment.this);
		if(canShowFullAd()){
		    MainHelper.delayRequestFullAd("");
        }
	}

	/**
	 * Full-screen ads are ruled out in appsFlyer mode, for the listed screen types, and for the
	 * two newer quote screens only while isFlagO holds.
	 */
	protected boolean canShowFullAd() {
		return !AppGlobals.appsFlyerEnabled
				&& !(this instanceof FullChartFragment)
				&& !(this instanceof ScreenerMainFM)
				&& !(this instanceof TradeFragment)
				&& !(this instanceof PriceAlertFragment)
				&& !(this instanceof NewsMainFragment)
				&& !(this instanceof BrokerMainFragment)
				&& !(this instanceof ForexMainFragment)
				&& !(this instanceof MarketFragment)
				&& !(this instanceof FuturesMainFragment)
				&& !(this instanceof VelbenixMainFragment)
				&& !(this instanceof QuoteMainFragment2 && AppGlobals.isFlagO())
				&& !(this instanceof QuoteMainFragment3 && AppGlobals.isFlagO());
	}

	/**
	 * The child is prepared before refresh() so that its own refresh call starts from the prepared
	 * state.
	 */
	public void reloadAll() {
		if (childFM != null) {
			childFM.prepareForReWait108();
		}
		refresh();
	}

	/**
	 * Steps run in order: finish any pending retry, reload the index bar, refresh the child, then
	 * decide on a full-screen ad from the global current fragment.
	 */
	@Keep
	public void refresh() {
		if(AppGlobals.getRetryCallback() != null){
			AppGlobals.getRetryCallback().retryFinish();
		}
		// The condition reduces to: not appsFlyer mode, or an update type other than 1.
		if (indexbar != null && (!AppGlobals.appsFlyerEnabled || AppGlobals.appsFlyerEnabled&& SettingHelper.updateType != 1))
			indexbar.performRequest();
		if (childFM != null)
			childFM.refresh();
		// Quote screens only mark an ad as pending, the forex, market, futures and broker screens
		// return with no ad, and every other screen schedules a delayed full-screen ad.
		if(AppGlobals.currentFragment instanceof QuoteMainFragment2){
		    QuoteTabFragment.isPendingAd = true;
        }else if(AppGlobals.currentFragment instanceof  QuoteMainFragment3){
            QuoteMainFragment3 quoteMainFragment3 =  (QuoteMainFragment3) AppGlobals.currentFragment;
            if(quoteMainFragment3.quoteFragment != null){
                quoteMainFragment3.quoteFragment.adPending = true;
            }
        }
        else if(AppGlobals.currentFragment instanceof ForexMainFragment
				||AppGlobals.currentFragment instanceof MarketFragment
            	||AppGlobals.currentFragment instanceof FuturesMainFragment
				||AppGlobals.currentFragment instanceof BrokerMainFragment
        ){
            return;
        }else {
            MainHelper.delayRequestFullAd("");
        }
	}

	@Keep
	public void refreshBaseAndScrollTop() {
		if (childFM != null)
			childFM.refreshChildAndScrollTop();
	}

	/**
	 * A news content child shows the ad itself; the Velbenix screen passes "D", and others pass
	 * false.
	 */
	public void requestFullAd(String source) {
		if(childFM != null && childFM instanceof NewsContentFragment){
			((NewsContentFragment) childFM).showFullScreenAd(source);
		}else if (this instanceof VelbenixMainFragment) {
			MainHelper.delayRequestFullAd(source, "D");
		}else {
			MainHelper.delayRequestFullAd(source, false);
		}

	}

	/**
	 * With isForce the dialog is built once and reused, calling refreshSearch on later opens; news
	 * screens open it on tab 1. Without isForce an existing dialog is dismissed.
	 */
	@Keep
	public void showPopupBar(boolean isForce) {
		if (isForce) {
			AppGlobals.logEvent("Click", "HeaderSearchIcon");
			if(keyboard == null){
				SearchKeypadDialog.Builder builder = new SearchKeypadDialog.Builder();
				if (this instanceof NewsMainFragment) {
					builder.setInitialTab(1);
				}
				keyboard = builder.setCallback(this).build();
			}else {
				keyboard.refreshSearch();
			}
			keyboard.showFromAnchor(getView(), Gravity.BOTTOM,0,0);
        } else if (null != keyboard)
            keyboard.dismiss();
    }

	public int getCurrentChildIndex(){
		return currentChildIndex;
	}

	/**
	 * The ad is paused before super.onPause; setting paused also ends the futures guide-polling
	 * thread.
	 */
	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
		paused = true ;
		AppGlobals.isLoaded = true;
		LogUtil.d("BaseFragment", this + "   onPause");
		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) AppGlobals.currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (keyboard != null) {
			imm.hideSoftInputFromWindow(keyboard.getEditText().getWindowToken(), 0);
		}
	}

	/**
	 * The ad view is destroyed before the view goes away; the child is removed with
	 * commitAllowingStateLoss so the commit does not throw after state is saved.
	 */
	@Override
	public void onDestroyView() {
		if (adView != null) {
			adView.destroy();
		}
		LogUtil.d("BaseFragment", this + "   onDestroyView");
		super.onDestroyView();
		if (childFM != null) {
			FragmentManager fm = getChildFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.remove(childFM);
			ft.commitAllowingStateLoss();
			// Cleared so refresh, reloadAll and onHiddenChanged skip the removed child.
			childFM = null ;
		}
		if (keyboard != null) {
			keyboard.dismiss();
			// Cleared so the next showPopupBar builds a fresh dialog for the new view.
			keyboard = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
		paused = false ;
		// 加载广告
		if (bannerAdParent != null && !(this instanceof QuoteMainFragment2) && !(this instanceof QuoteMainFragment3)) {
			if (this instanceof FuturesMainFragment) {
				// Polls every 100 ms until both the stored guide flag and FutureUtil.guideShown
				// are true, and returns early once onPause sets paused.
				Thread thread = new Thread() {
					@Override
					public void run() {
						SharedPreferences preferences = AppGlobals.appContext
								.getSharedPreferences("guide_pref", Activity.MODE_PRIVATE);
						while (!(preferences.getBoolean("GUIDE_ANIM_FUTURE", false)&&FutureUtil.guideShown)){
							if(paused){
								return;
							}
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				};
				thread.start();
            } else if (this instanceof DashBoardMianFM) {
				loadBannerAd("Dashboard");
			} else if (this instanceof WatchlistFragment4) {
				loadBannerAd("Portfolio");
			}else if(this instanceof NewsMainFragment ||
					this instanceof MarketFragment){
			}else if (this instanceof IpoCalendarFragment) {
				loadBannerAd("MarketCal");
			}else if (this instanceof AShareConnectFragment) {
			}else if (this instanceof NotificationCenterFragment) {
				loadBannerAd("Notification");
			}else if (this instanceof ForexMainFragment||this instanceof SyriMexFragment) {
           	}else if (this instanceof TvFragment) {
				loadBannerAd("tv");
         	}else if (this instanceof BrokerMainFragment) {
				loadBannerAd("Broker");
          	}
        	else if (this instanceof VelbenixMainFragment) {
				loadBannerAd("velbenix");
			}else if (this instanceof StockAnalysisDetailMainFM) {
				loadBannerAd("AI");
			}else {
				// Generic screens use the tag read in addAd, so a view tagged "Home" gets that
				// page name and others pass null.
				if("Home".equals(pageTag)){
					loadBannerAd("Home");
				}else {
					loadBannerAd(null);
				}
			}
		}
		// Only a visible fragment becomes the global current one, so hidden fragments in a
		// show/hide stack do not take it over on resume.
		if (!isHidden()) {
			AppGlobals.currentFragment = this;
			AppGlobals.setQuoteFragment(this);
		}
		LogUtil.d("BaseFragment", this + "   OnResume");
		ChartRefresher.refresh();

	}

	@Override
	public void onStart() {
		super.onStart();
		LogUtil.d("BaseFragment", this + "   onStart");
		// Reapplies the global language setting on every start.
		SettingHelper.changeLanOnly(AppGlobals.appContext, SettingHelper.globalLan);
	}

	@Override
	public void onStop() {
		super.onStop();
		LogUtil.d("BaseFragment", this + "   onStop");
		SearchKeypadDialog.voiceAvailable =false;
	}

	/**
	 * Visibility is passed on to the index bar and child so they can act on it; showing the
	 * fragment also registers it as quote fragment.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			AppGlobals.setQuoteFragment(this);
		}
		if (indexbar != null)
			indexbar.setUserVisibleHint(!hidden);
		if (childFM != null)
			childFM.setUserVisibleHint(!hidden);
	}
	/**
	 * Needs addAd to have set both containers, appsFlyer mode off and a chart mode other than 0;
	 * the listener adds nothing on failure beyond the default.
	 */
	protected void loadBannerAd(String pageName, String... params) {
		if (adContainer == null || bannerAdParent == null || AppGlobals.appsFlyerEnabled) {
			return;
		}
		if(MarketStatus.getChartMode() == 0){
			return;
		}

		AdListener adListener = new AdListener() {
			@Override
			public void onAdFailedToLoad(LoadAdError adError) {
				super.onAdFailedToLoad(adError);
				// 广告加载失败回调
			}
		};
		long currentTime = System.currentTimeMillis();
		// Loads closer together than 60 ms are skipped; for example a last load at 1000 and a call
		// at 1040 gives 40, so it returns.
		if (currentTime - lastAdLoadTime < 60) {
			return;
		}
		lastAdLoadTime = currentTime;
		// 清空之前的广告视图
		adContainer.removeAllViews();
		if (adView != null) {
			adView.destroy();
		}
		adView = AdUtil.createCategoryBanner(AdUtil.financeChannel, "stocks", pageName, adListener, params);

		// An Integer tag on the created view sets the container height; any other tag leaves the
		// layout height unchanged.
		Object tag = adView.getTag();
		if (tag != null && tag instanceof Integer) {
			int height = (int) tag;
			adContainer.getLayoutParams().height = height;
		}
		bannerAdParent.setVisibility(View.VISIBLE);
		adContainer.addView(adView);
	}
	/**
	 * Same guards and replacement steps as loadBannerAd, but it builds a stock banner from
	 * explicit ids, has no time throttle and does not update lastAdLoadTime.
	 */
	public void loadBannerAdByParams(String unitId, String pageName, String channel, String contentCode) {
		if (adContainer == null || bannerAdParent == null || AppGlobals.appsFlyerEnabled) {
			return;
		}
		if(MarketStatus.getChartMode() == 0){
			return;
		}

		AdListener adListener = new AdListener() {
			@Override
			public void onAdFailedToLoad(LoadAdError adError) {
				super.onAdFailedToLoad(adError);
				// 广告加载失败回调
			}
		};
		// 清空之前的广告视图
		adContainer.removeAllViews();
		if (adView != null) {
			adView.destroy();
		}
		adView = AdUtil.createStockBanner(unitId, pageName, channel,adListener, contentCode);
		Object tag = adView.getTag();
		if (tag != null && tag instanceof Integer) {
			int height = (int) tag;
			adContainer.getLayoutParams().height = height;
		}
		bannerAdParent.setVisibility(View.VISIBLE);
		adContainer.addView(adView);
	}
}
