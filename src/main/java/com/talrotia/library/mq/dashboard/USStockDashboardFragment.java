/*
 * Builds the US-stock dashboard, placing seven child fragments created in the constructor into
 * fixed containers. Shortcut and header buttons log a click event and then switch the main menu
 * through ModuleManager. A pull on the refresh layout sets refreshing and calls refreshAll, which
 * reloads the banner and asks every child to perform its request. The next non-empty _refresh
 * sends message 102, and _refreshUI then ends the pull animation. Visibility hints and _refresh
 * calls are forwarded to every child, and the banner is only used when adEnabled holds.
 */
package com.talrotia.library.mq.dashboard;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.res.LayoutRes;
import app.res.ViewIds;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AdUtil;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.ArrayList;
import java.util.List;

public class USStockDashboardFragment extends RefreshContentFragment {
	/**
	 * Position matters: 0 is the industry child, 1 to 5 are the rank children for indexes 0 to 4,
	 * and 6 is the selected-stocks child; setupViews and resetSelectedFragment read these
	 * positions.
	 */
	private ArrayList fragments = new ArrayList();
	public ViewPagerScrollView scrollView;
	public PullToRefreshLayout refreshLayout;
	private ImageView indexBtn;
	private ImageView selectedBtn;
	private ImageView analysisBtn;
	private ImageView industryBtn;
	/**
	 * Set when a pull starts, and cleared when message 102 is handled, which ends the pull
	 * animation.
	 */
	public boolean refreshing = false;
	private AdManagerAdView adView;
	private LinearLayout adContainer;
	/**
	 * Decided once in setupAdContainer. When it is false, adContainer is never looked up and
	 * loadAd returns at once.
	 */
	private boolean adEnabled = false;

	View rootView;

	/**
	 * Children are created eagerly, so each dashboard instance owns its own seven fragments.
	 */
	public USStockDashboardFragment() {
		fragments.clear();
		fragments.add(new DashBoardUsIndustryFragment());
		fragments.add(UsRankFragment.newInstance(0));
		fragments.add(UsRankFragment.newInstance(1));
		fragments.add(UsRankFragment.newInstance(2));
		fragments.add(UsRankFragment.newInstance(3));
		fragments.add(UsRankFragment.newInstance(4));
		fragments.add(new UsSelectedFragment());
	}

	private static void onAnalysisClick(View v) {
	}

	/**
	 * Logs the click and switches the main menu to child 4 of menu 93.
	 */
	private static void onIndustryClick(View v) {
		AppJumpUtil.logEvent("Click", "Dashboard_USStock_ClickIndstry");
		ModuleManager.changeMainMenuByChild(93, 4);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		// setupAdContainer runs first so that adEnabled is set before any refresh can call loadAd.
		rootView = inflater.inflate(LayoutRes.com_talrotia_dashboard_us, null);

		setupAdContainer();
		setupShortcuts();
		setupViews();
		return rootView;
	}

	private void setupAdContainer() {
		// Ads are enabled only when chart mode is 2 and appsFlyerEnabled is false.
		adEnabled = LoginState.getChartMode()==2 && !AppJumpUtil.appsFlyerEnabled;
		if (!adEnabled) return;
		adContainer = rootView.findViewById(ViewIds.advertising_ly);
		adContainer.setVisibility(View.VISIBLE);

	}

	/**
	 * Each shortcut logs its own event and switches the main menu; the global index shortcut also
	 * sets ipoType to 2 first, as the index button does. Every shortcut gets 8/10 padding, and
	 * every icon is sized 35 by 35.
	 */
	private void setupShortcuts() {
		LinearLayout etfUS = rootView.findViewById(ViewIds.etfUS);
		LinearLayout globalIndex = rootView.findViewById(ViewIds.global_index);
		LinearLayout indexConstituent = rootView.findViewById(ViewIds.indexConstituentLL);
		LinearLayout adr = rootView.findViewById(ViewIds.adrLL);
		LinearLayout education = rootView.findViewById(ViewIds.educationsLL);

		etfUS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppJumpUtil.logEvent("Click",  "Dashboard_USStock_Shortcut_ClickETF");
				ModuleManager.changeMainMenuByChild(93,6);
			}
		});
		globalIndex.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppJumpUtil.logEvent("Click",  "Dashboard_USStock_Shortcut_ClickGlobalIndex");
				AppJumpUtil.ipoType = 2;
				ModuleManager.changeMainMenuByChild(80, 0);
			}
		});
		indexConstituent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppJumpUtil.logEvent("Click",  "Dashboard_USStock_Shortcut_ClickConstituent");
				ModuleManager.changeMainMenuByChild(93,3);
			}
		});
		adr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppJumpUtil.logEvent("Click",  "Dashboard_USStock_Shortcut_ClickADR");
				ModuleManager.changeMainMenuByChild(93,7);
			}
		});
		education.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppJumpUtil.logEvent("Click",  "Dashboard_USStock_Shortcut_ClickEducation");
				ModuleManager.changeMainMenuByChild(93,8);
			}
		});
		indexConstituent.setPadding(8, 10, 8, 10);
		adr.setPadding(8, 10, 8, 10);
		education.setPadding(8, 10, 8, 10);
		etfUS.setPadding(8, 10, 8, 10);
		globalIndex.setPadding(8, 10, 8, 10);
		AppJumpUtil.setViewSize(rootView.findViewById(ViewIds.icon_etfUS), 35, 35);
		AppJumpUtil.setViewSize(rootView.findViewById(ViewIds.icon_global_index), 35, 35);
		AppJumpUtil.setViewSize(rootView.findViewById(ViewIds.icon_index_constituent), 35, 35);
		AppJumpUtil.setViewSize(rootView.findViewById(ViewIds.icon_adr), 35, 35);
		AppJumpUtil.setViewSize(rootView.findViewById(ViewIds.icon_Educations), 35, 35);
	}

	private void setupViews() {
		indexBtn = (ImageView) rootView.findViewById(ViewIds.index_btn);
		AppJumpUtil.setViewSize(indexBtn, 17, 17);
		indexBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppJumpUtil.logEvent("Click",  "Dashboard_USStock_ClickUSIndex");
				AppJumpUtil.ipoType=2;
				ModuleManager.changeMainMenuByChild(80, 0);
			}
		});

		refreshLayout = (PullToRefreshLayout) rootView.findViewById(ViewIds.refresh_layout);
		scrollView = (ViewPagerScrollView) rootView.findViewById(ViewIds.ScrollView);
		// Pulling is disabled when isChartTwo() holds and updateType is non-zero; otherwise a pull
		// marks refreshing and refreshes everything.
		if (LoginState.isChartTwo() && SettingHelper.updateType != 0) {
			refreshLayout.setPullable(false);
		} else {
			refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					refreshing = true;
					refreshAll();
					// The promotion bar is refreshed only when the current fragment is a
					// DashBoardMianFM.
					if(AppJumpUtil.currentFragment!=null && AppJumpUtil.currentFragment instanceof DashBoardMianFM){
						((DashBoardMianFM)AppJumpUtil.currentFragment).refreshPromotionBar();
					}
					MainHelper.delayRequestFullAd("");
				}
			});

		}
		// The scroll view is linked to the refresh layout only when pulling is enabled.
		if (refreshLayout.getPullable()) {
			scrollView.setSwipe(refreshLayout);
		}
		selectedBtn = (ImageView) rootView.findViewById(ViewIds.selected_btn);
		AppJumpUtil.setViewSize(selectedBtn, 17, 17);
		selectedBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppJumpUtil.logEvent("Click",  "Dashboard_USStock_ClickHotUSStocks");
				ModuleManager.changeMainMenuByChild(93,0);
			}
		});

		analysisBtn = (ImageView) rootView.findViewById(ViewIds.analysis_btn);
		AppJumpUtil.setViewSize(analysisBtn, 17, 17);
		analysisBtn.setOnClickListener((View v)-> onAnalysisClick(v));

		industryBtn = (ImageView) rootView.findViewById(ViewIds.industry_btn);
		AppJumpUtil.setViewSize(industryBtn, 17, 17);
		industryBtn.setOnClickListener((View v)-> onIndustryClick(v));

		AppJumpUtil.setViewSize(rootView.findViewById(ViewIds.index_content), 0, 100);
		// The guard ensures indexes 0 to 6 exist before each child is placed into its container.
		if (fragments.size() > 6) {
			AppJumpUtil.replaceChildFragment(this, ViewIds.industry_framelayout, (Fragment) fragments.get(0));
			AppJumpUtil.replaceChildFragment(this, ViewIds.rank_ALL, (Fragment) fragments.get(1));
			AppJumpUtil.replaceChildFragment(this, ViewIds.rank_NASDAQ, (Fragment) fragments.get(2));
			AppJumpUtil.replaceChildFragment(this, ViewIds.rank_NYSE, (Fragment) fragments.get(3));
			AppJumpUtil.replaceChildFragment(this, ViewIds.rank_NYSEMKT, (Fragment) fragments.get(4));
			AppJumpUtil.replaceChildFragment(this, ViewIds.rank_NYSEARCA, (Fragment) fragments.get(5));
			AppJumpUtil.replaceChildFragment(this, ViewIds.selected_framelayout, (Fragment) fragments.get(6));
		}
	}

	/**
	 * Reloads the banner, then asks each non-null child to perform its request; the cast requires
	 * every element to be a RefreshContentFragment.
	 */
	public void refreshAll() {
		loadAd();
		for (RefreshContentFragment each : (ArrayList<RefreshContentFragment>) fragments) {
			if (each!= null)
				each.performRequest();
		}
	}


	@Override
	public void _refresh(List newServiceOrder) {
		// An empty service order is ignored entirely, so it neither ends the pull animation nor
		// reaches the children.
		if (newServiceOrder.size() == 0) {
			return;
		}
		if (refreshing) {
			mHandler.sendEmptyMessage(102);
		}
		for (RefreshContentFragment each : (ArrayList<RefreshContentFragment>) fragments) {
			if (each != null) each._refresh(newServiceOrder);
		}

	}

	@Override
	public void _refreshUI(Message msg) {
		// Acts only while refreshing is set and clears it, so repeated 102 messages finish the
		// animation just once.
		if (msg.what == 102 && refreshing) {
			refreshing = false;
			refreshLayout.refreshFinish(0);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * Runs on mHandler. Any earlier banner is destroyed before a new one is created with noMulti
	 * set. A failed load clears the container, and a successful load replaces its views with the
	 * new banner.
	 */
	private void loadAd() {
		if(!adEnabled) return;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Bundle bundle = new Bundle();
				bundle.putBoolean("noMulti", true);
				if (adView != null) adView.destroy();
				adView = AdUtil.createMultiSizeBanner(
						AdUtil.financeChannel,
						"stocks",
						"",
						"Dashboard",
						new AdListener() {
							@Override
							public void onAdFailedToLoad(LoadAdError loadAdError) {
								super.onAdFailedToLoad(loadAdError);
								AdUtil.applyBannerLayout(adContainer, null);
								if(adContainer!=null)adContainer.removeAllViews();
							}
							@Override
							public void onAdLoaded() {
								super.onAdLoaded();
								AdUtil.applyBannerLayout(adContainer, adView);
								if( adContainer !=null){
									adContainer.removeAllViews();
									if(adView!=null)adContainer.addView(adView);
								}
							}
						}, bundle);
			}
		});
	}




	@Override
	public void sendRequest() {
		loadAd();
	}




	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			AppJumpUtil.logScreen("Dashboard_USStock");
			AppJumpUtil.updateRefreshVisibility(!LoginState.isChartTwo());
		}
		if(isVisibleToUser){
			resetSelectedFragment();
		}
		for (RefreshContentFragment each : (ArrayList<RefreshContentFragment>) fragments) {
			if (each != null) each.setUserVisibleHint(isVisibleToUser);
		}
	}

	public void resetSelectedFragment() {
		// Clears codesSorted only when index 6 exists and holds a UsSelectedFragment.
		if(fragments!=null && fragments.size()>=7 && fragments.get(6) instanceof UsSelectedFragment){
			((UsSelectedFragment) fragments.get(6)).codesSorted =false;
		}
	}
}
