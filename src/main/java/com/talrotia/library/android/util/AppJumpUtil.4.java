package com.talrotia.library.android.util;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talrotia.library.android.interfaces.AppStatus;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.mq.global.search.shortcut.ShortCutEmu;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.struct.RecentSearchStocks;
import com.talrotia.library.external.struct.RecentSearchStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import app.res.AttrRes;
import app.res.DrawableRes;
import app.res.StringRes2;
import app.velbenix.VelbenixUiHelper;
import app.futures.watchlist.FutureQuoteBmpFragment;
import app.futures.watchlist.FutureQuoteSsFragment;

public abstract class AppJumpUtil{
	public static Context appContext;
	private static SharedPreferences generalPreferences;
	public static float density;
	public static boolean appsFlyerEnabled;

	static String pageTag;

	public static ArrayList fetchQueue = new ArrayList();

	public static String currentLanguage;
	private static String launchActivityName = null;
	public static boolean isLoaded = false;
	public static FragmentActivity currentActivity;

	public static ExecutorService executor = Executors.newFixedThreadPool(1);

	private static int currentTab = 0;
	private static String pendingStockCode;

	private static String currentKey = null;

	public static int selectedPosition = -1;

	public static String refreshInterval = "120000";

	public static boolean isMenuVisible = false;

	public static boolean isBackground = false;

	private static String category = "";
	public static String overseasFlag = "";

	private static int pageIndex = 0;

	public static boolean hasNewsSync = false;
	public static boolean hasForexSync = false;


	public static BaseFragment currentFragment;

	public static void clearFragmentArguments(Fragment fragment) {
		try {
			// Fragment keeps its arguments in a private field with no public way to clear them, so
			// reflection is used; if the field name is absent the exception is only printed and
			// the arguments stay.
			Field field = Fragment.class.getDeclaredField("mArguments");
			field.setAccessible(true);
			field.set(fragment, null);

		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	public static void replaceFragment(FragmentActivity activity, int layoutId, Fragment fragment) {
		// Finish any pending retry before switching
		if (getRetryCallback() != null) {
			getRetryCallback().retryFinish();
		}
		FragmentManager fm = activity.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(layoutId,fragment);
		// Allowing state loss lets the swap happen even after the activity saved its state, at the
		// price that the change can be lost if the activity is recreated.
		ft.commitAllowingStateLoss();

	}

	public static void replaceChildFragment(Fragment fragment, int layoutId, Fragment replaceFragment) {
		try {
			// A detached fragment has no activity, so it is given the current one before its child
			// manager is used; any failure here is printed and the replace is skipped.
			if (fragment.getActivity() == null) {
				setFragmentActivity(fragment, currentActivity);
			}

			FragmentManager fm = fragment.getChildFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(layoutId, replaceFragment);
			ft.commitAllowingStateLoss();
		}catch (Exception exception){
			exception.printStackTrace();
		}
	}


	private static Map cacheMap;

	public static String getOverseasFlag() {
		return overseasFlag;
	}

	public static String getCategory() {
		return category;
	}

	private static String cachedRegion;

	public static List recentStockList = new ArrayList<>();

	public static boolean isDebugLogging = false;
	public static String webHost = "www.marketnews.example";
	/**
	 * Keys are ordered as integers, not strings: "9" sorts before "10". A null key compares equal
	 * to anything, and a key that is not a number throws NumberFormatException on insert.
	 */
	public static Map numericOrderMap = new TreeMap<>(new Comparator() {
		@Override
		public int compare(Object o1, Object o2) {
			if (o1 == null || o2 == null) {
				return 0;
			}
			// Subtraction can overflow when the two numbers are far apart, for example a large
			// positive minus a large negative, which would flip the order.
			return Integer.parseInt(String.valueOf(o1)) - Integer.parseInt(String.valueOf(o2));
		}
	});
	public static String currentMainTab;



	public static int ipoType = -1;
	public static String menuParam = null;

	public static Integer newsTabIndex = null;

	public static void handleProductDeepLink(String url) {
		// Expects "finance|future|product|<code>"; the code is the fourth segment, and nothing
		// happens if it is missing or empty.
		if (!TextUtils.isEmpty(url) && url.startsWith("finance|future|product|")) {
			String[] parts = url.split("\\|");
			if (parts.length > 3) {
				String productCode = parts[3];
				if (!TextUtils.isEmpty(productCode)) {
					menuParam = productCode;
					if (isFlagS()) {
						AppJumpUtil.getMenuCallback().hideSecBase(true);
					}
					// When a future quote page is already showing it reads the pending menuParam
					// itself; otherwise the menu switch opens the page, which then picks up
					// menuParam.
					if (currentFragment != null && currentFragment.childFM instanceof FutureQuoteBmpFragment) {
						((FutureQuoteBmpFragment) currentFragment.childFM).syncSelectionFromPending();
					} else if (currentFragment != null && currentFragment.childFM instanceof FutureQuoteSsFragment) {
						((FutureQuoteSsFragment) currentFragment.childFM).syncSelectionFromPending();
					} else {
						ModuleManager.changeMainMenuByChild(60, 0);
					}
				}
			}
		}
	}

	public static void handleIpoDeepLink(String url) {
		// Expects "finance|ipo|<page>[|<name>...]"; with fewer than three segments nothing
		// changes.
		if (!TextUtils.isEmpty(url) && url.startsWith("finance|ipo")) {
			String[] parts = url.split("\\|");
			if (parts.length > 2) {
				String pageType = parts[2];
				String name = parts.length > 3 ? parts[3] : null;
				// An unknown page type leaves ipoType as it was but still goes into menuParam.
				switch (pageType) {
					case "listing":
						ipoType = 0;
						break;
					case "listed":
						ipoType = 2;
						break;
					case "grey":
						ipoType = 1;
						break;
					case "prelisting":
						ipoType = 3;
						// The prelisting page takes no name, so any fourth segment is dropped.
						name = null;
						break;
					case "news":
						ipoType = 7;
						if (parts.length > 4) {
							// The news page keeps two segments joined back together, for example
							// "finance|ipo|news|a|b" gives menuParam "news|a|b".
							name = parts[3] +  "|" + parts[4];
						}
						break;
				}
				// menuParam becomes "<page>" or "<page>|<name>", read by the page opened under
				// menu 90.
				menuParam = pageType;
				if (!TextUtils.isEmpty(name)) {
					menuParam += "|" + name;
				}

				if (isFlagS()) {
					AppJumpUtil.getMenuCallback().hideSecBase(true);
				}
                ModuleManager.changeMainMenuByChild(90, 0);
			}
		}
	}
	/**
	 * Handle deep link for HK stock page.
	 * <p>
	 * 根据不同子类型设置选中的 tab，再切换到对应页面。
	 */
	public static void handleHkStockLink(String url) {
		// Child 5 is used only for "etf", for "lip", and for a bare "finance|hk_stock|"-style link
		// with a third segment; every other case falls to child 4.
		int childIndex = 5;
		if (!TextUtils.isEmpty(url) && url.startsWith("finance|hk_stock")) {
			String[] parts = url.split("\\|");
			if (parts.length > 2) {
				String tab = parts[2];
				// ipoType here picks a sub tab inside child 4, so the same field means something
				// different than under the IPO link.
				switch (tab) {
					case "etf":
						break;
					case "hotsector":
						ipoType = 5;
						childIndex = 4;
						break;
					case "reit":
						ipoType = 4;
						childIndex = 4;
						break;
					case "dcm":
						ipoType = 1;
						childIndex = 4;
						break;
					case "dtdc":
						ipoType = 2;
						childIndex = 4;
						break;
					case "adr":
						ipoType = 3;
						childIndex = 4;
						break;
					case "ah":
						ipoType = 0;
						childIndex = 4;
						break;
					case "lip":
						if (parts.length > 3) {
							"us".equals(parts[3]);
						}
						break;
					default:
						childIndex = 4;
						break;
				}
			} else {
				// A link with no tab segment, such as "finance|hk_stock", opens child 4 with
				// ipoType unchanged.
				childIndex = 4;
			}

			if(isFlagS()){
				AppJumpUtil.getMenuCallback().hideSecBase(true);
			}
			ModuleManager.changeMainMenuByChild(80,  childIndex);
		}
	}

	public static void setSearchKeyword(String keyword) {
		pendingStockCode = keyword;
	}

	public static ArrayList getRecentSearches() {
		return fetchQueue;
	}

	public static void saveSecQuoteCode() {
		// Nothing is saved before preferences are set up or while the language is empty.
		if (generalPreferences != null && !TextUtils.isEmpty(currentLanguage)) {
			SharedPreferences.Editor editor = generalPreferences.edit();
			editor.putString("secQuoteCode", currentLanguage);
			editor.apply();
		}
	}

	public static List getShortCutList() {
		List<ShortCutEmu> list = new ArrayList<>();
		ShortCutEmu[] emus = new ShortCutEmu[] {
				ShortCutEmu.CAPITAL_FLOW,
				ShortCutEmu.HOTSECTOR,
				ShortCutEmu.DIVIDEND,
				ShortCutEmu.IPO,
				ShortCutEmu.ETF,
				ShortCutEmu.CONSTITUENT,
				ShortCutEmu.INTERVAL_RANK,
				ShortCutEmu.VELBENIX,
				ShortCutEmu.WARRANT,
				ShortCutEmu.ADR,
				ShortCutEmu.FUTURE,
				ShortCutEmu.SCREENER,
				ShortCutEmu.DTDC,
				ShortCutEmu.AH,
				ShortCutEmu.RETS
		};
		// TRADE leads the list only when appsFlyerEnabled is false.
		if(!appsFlyerEnabled){
			list.add(ShortCutEmu.TRADE);
		}
		for (ShortCutEmu emu : emus) {
			// 只有CCASS需要控制，其他的都不需要控制
			if(ShortCutEmu.VELBENIX.getKey().equals(emu.getKey())){
				if(VelbenixUiHelper.getDisplayStage() == 0){
					list.add(emu);
				}
			}else{
				list.add(emu);
			}
		}
		return list;
	}

	public static String getLaunchClassName() {
		PackageManager pm = appContext.getPackageManager();
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		// Scans every installed package to find this one, so the call grows with the number of
		// installed apps. Returns "" if none matches; a package with no launch intent throws
		// NullPointerException.
		for (int i = 0; i < packages.size(); i++) {
			if (appContext.getPackageName().equals(packages.get(i).packageName))
				return pm.getLaunchIntentForPackage(packages.get(i).packageName).getComponent().getClassName();
		}
		return "";
	}

	public static void addRecentSearches(List it) {
		if (it == null) return;
		if (it.isEmpty()) return;
		for (Object e : it) {
			// Every element must be a RecentSearchStruct or the cast throws ClassCastException
			// part way, after earlier items were already added.
			RecentSearchStruct item = (RecentSearchStruct) e;
			addRecentSearch(item);
		}
	}

	public static void addRecentSearch(RecentSearchStruct item) {
		if (item == null) return;
		// The store is created on first use, so adding works before any other setup.
		if (recentSearchStocks == null) {
			recentSearchStocks = new RecentSearchStocks();
		}
		recentSearchStocks.addStock(item.getCode(),
				item.getName_tc(),
				item.getName_sc(),
				item.getName_eng(),
				item.getBoardLot(),
				item.getCurrency(),
				item.getSpreadType(),
				item.getQuoteType(),
				item.getSuspend());
	}

	private static RecentSearchStocks recentSearchStocks;

	private static AppStatus appStatus;

	public static void setAppStatus(AppStatus status) {
		AppJumpUtil.appStatus = status;
	}

    public static int placeholderResId = DrawableRes.com_talrotia_guide_feature_new_quote_animation_02_error;

    /**
     * 配置 StyledPlayerView 播放 raw 资源视频，失败时显示 fallback 图片。
     *
     * @param playerView  StyledPlayerView 控件
     * @param errorView   播放失败时显示的 ImageView
     * @param exoPlayer   ExoPlayer 实例
     * @param rawResId    raw 资源 ID
     * @param fallbackRes 失败时显示的图片
     */
    public static void setupRawVideoPlayer(StyledPlayerView playerView, ImageView errorView,
                                           ExoPlayer exoPlayer, int rawResId, int fallbackRes) {
        if (playerView == null || exoPlayer == null || errorView == null) return;
        try {
            // Opening the raw resource first makes a missing or bad resource throw here, before
            // the player is touched; the exception is only printed and the view is left as it was.
            RawResourceDataSource dataSource = new RawResourceDataSource(currentActivity);
            dataSource.open(new DataSpec(RawResourceDataSource.buildRawResourceUri(rawResId)));

            playerView.setUseController(false);
            playerView.setPlayer(exoPlayer);
            exoPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);
            exoPlayer.setMediaItem(MediaItem.fromUri(dataSource.getUri()));
            exoPlayer.prepare();

            // Errors during playback, after prepare, hide the player and show the fallback image
            // in its place.
            exoPlayer.addListener(new Player.Listener() {
                @Override
                public void onPlayerError(PlaybackException error) {
                    Player.Listener.super.onPlayerError(error);
                    playerView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                    errorView.setImageResource(fallbackRes);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static TransTextView createHighLowLabel(PorDataStruct porDataStruct, boolean... flag) {
		// The colours are read by index in the order of this array: text colours 0 to 3,
		// backgrounds 4 to 7; -1 is returned for an attribute the theme does not set.
		TypedArray typedArray = currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_52wh_text,
				AttrRes.com_talrotia_52wl_text, AttrRes.com_talrotia_1mh_text, AttrRes.com_talrotia_1ml_text,
				AttrRes.com_talrotia_52wh_bg, AttrRes.com_talrotia_52wl_bg, AttrRes.com_talrotia_1mh_bg,
				AttrRes.com_talrotia_1ml_bg});
		int he52wh_text = typedArray.getColor(0, -1);
		int he52wl_text = typedArray.getColor(1, -1);
		int he1mh_text = typedArray.getColor(2, -1);
		int he1ml_text = typedArray.getColor(3, -1);

		int he52wh_bg = typedArray.getColor(4, -1);
		int he52wl_bg = typedArray.getColor(5, -1);
		int he1mh_bg = typedArray.getColor(6, -1);
		int he1ml_bg = typedArray.getColor(7, -1);
		typedArray.recycle();
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setCornerRadius(3 * getScaleFactor() * density);
		TransTextView tvLabel = new TransTextView(currentActivity, null);
		// flag[0] picks the long one-month label and flag[1] the larger text size; both default to
		// false when not passed.
		if (flag != null && flag.length > 1 && flag[1]) {
			tvLabel.setTextSize(12);
		} else {
			tvLabel.setTextSize(9);
		}
		tvLabel.setPadding(6, 3, 6, 3);
		tvLabel.setVisibility(View.GONE);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.rightMargin = (int)(2 * getScaleFactor() * density);
		tvLabel.setLayoutParams(layoutParams);
		// A negative value from the parse means no trade, so the label stays hidden.
		double lastDone = StringUtil.parseDoubleSafe(porDataStruct.getHigh());
		if (lastDone < 0) {
			// 沒有成交不需要比較
			return tvLabel;
		}
		double monthHigh = StringUtil.parseDoubleSafe(porDataStruct.getMthHigh());
		double high52 = StringUtil.parseDoubleSafe(porDataStruct.getWkHigh52());
		// Both checks run in order, so when the price beats both highs the 52-week label and
		// colours overwrite the one-month ones.
		if (SettingHelper.upDownColor == 0) {
			// A negative stored high counts as missing and is not compared.
			if (monthHigh >= 0 && lastDone > monthHigh) {
				tvLabel.setTextColor(he1ml_text);
				gradientDrawable.setColor(he1ml_bg);
                setBackgroundSafe(tvLabel, gradientDrawable);
				tvLabel.setText((flag != null && flag.length > 0 && flag[0]) ? getResString(StringRes2.com_talrotia_fid_onemthhigh) : getResString(StringRes2.com_talrotia_fid_onemthhigh_short));
				tvLabel.setVisibility(View.VISIBLE);
			}
			if (high52 >= 0 && lastDone > high52) {
				tvLabel.setTextColor(he52wl_text);
				gradientDrawable.setColor(he52wl_bg);
                setBackgroundSafe(tvLabel, gradientDrawable);
				tvLabel.setText(getResString(StringRes2.com_talrotia_fid_nhigh_short));
				tvLabel.setVisibility(View.VISIBLE);
			}
		} else {
			if (monthHigh >= 0 && lastDone > monthHigh) {
				tvLabel.setTextColor(he1mh_text);
				gradientDrawable.setColor(he1mh_bg);
                setBackgroundSafe(tvLabel, gradientDrawable);
				tvLabel.setText((flag != null && flag.length > 0 && flag[0]) ? getResString(StringRes2.com_talrotia_fid_onemthhigh) : getResString(StringRes2.com_talrotia_fid_onemthhigh_short));
				tvLabel.setVisibility(View.VISIBLE);
			}
			if (high52 >= 0 && lastDone > high52) {
				tvLabel.setTextColor(he52wh_text);
				gradientDrawable.setColor(he52wh_bg);
                setBackgroundSafe(tvLabel, gradientDrawable);
				tvLabel.setText(getResString(StringRes2.com_talrotia_fid_nhigh_short));
				tvLabel.setVisibility(View.VISIBLE);
			}
		}
		return tvLabel;
	}

	public static void updateHighLowColors(TransTextView tvLabel, int defaultTextId, TransTextView target, String currentValue, String targetValue, String compareValue, int defaultTextColor, int defaultTargetColor) {
		if (tvLabel == null || target == null) {
			return;
		}
		// With no current value both views fall back to the default colours and the label text is
		// left unchanged.
		if (TextUtils.isEmpty(currentValue)) {
			tvLabel.setTextColor(defaultTextColor);
			target.setTextColor(defaultTargetColor);
			return;
		}
		// The 52-week check comes first so it wins when both highs are passed; compareValue acts
		// as the one-month high.
		if (StringUtil.compareValues(true, currentValue, targetValue)) {
			int color = getUpDownColor(true);
			target.setTextColor(color);
			setTextWithColor(tvLabel, StringRes2.com_talrotia_fid_nhigh_short, color);
		} else if (StringUtil.compareValues(true, currentValue, compareValue)) {
			int color = getUpDownColor(true);
			target.setTextColor(color);
			setTextWithColor(tvLabel, StringRes2.com_talrotia_fid_onemthhigh_short, color);
		} else {
			target.setTextColor(defaultTargetColor);
			setTextWithColor(tvLabel, defaultTextId, defaultTextColor);
		}
	}

	public static String getNameFromVector(Vector vector) {
		// Five or more elements give the name at index 4; a single element is taken as the name
		// itself; any other size gives null.
		if (vector != null && vector.size() >= 5) {
			return (String) vector.get(4);
		} else if (vector != null && vector.size() == 1) {
			return (String) vector.get(0);
		} else return null;
	}

	public static boolean applyHighLowColor(boolean isGreenRise, TransTextView tv, TransTextView stkName, String currentPrice, String high52Week, String mthHigh, int textColorId, int nameColorId) {
		if (tv == null || stkName == null) {
			return false;
		}
    	// Colours stay at the defaults unless the price beats the 52-week or the one-month high;
    	// true means a highlight colour was applied.
    	if (!StringUtil.compareValues(isGreenRise, currentPrice, high52Week) && !StringUtil.compareValues(isGreenRise, currentPrice, mthHigh)) {
    		tv.setTextColor(textColorId);
    		stkName.setTextColor(nameColorId);
    		return false;
    	}
    	tv.setTextColor(getUpDownColor(isGreenRise));
    	stkName.setTextColor(getUpDownColor(isGreenRise));
        return true;
	}

	private static String emptyPlaceholder = "--";

	public static void saveJsonData(String key, String _json) {
		SharedPreferences sp = appContext.getSharedPreferences("jsonSaveData", Context.MODE_PRIVATE);
		if (sp != null) {
			// commit writes synchronously, so this blocks the calling thread until the value is on
			// disk.
			sp.edit().putString(key, _json).commit();
		}
	}

	public static String[] toStringArray(List sTQCodeNames) {
		if (sTQCodeNames == null) {
			return null;
		}
		String[] result = new String[sTQCodeNames.size()];
		for (int i = 0; i < sTQCodeNames.size(); i++) {
			// Every element must be a String or the cast throws; null elements are copied as null.
			result[i] = (String) sTQCodeNames.get(i);
		}
		return result;
	}
}
