package com.talrotia.library.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import com.talrotia.library.android.interfaces.MenuChangeCallBack;
import com.talrotia.library.android.interfaces.OpenTradePop;
import com.talrotia.library.android.interfaces.RetryInterface;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.struct.RecentSearchStocks;
import com.talrotia.library.external.struct.RecentSearchStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.calendar.IpoCalendarFragment;
import com.talrotia.library.market.quote.RevampUtils;
import com.talrotia.library.market.quote.SwipeBackActivity;
import com.talrotia.library.marketdata.watchlist.WatchlistStore;
import com.talrotia.library.volley.Response;
import com.talrotia.library.volley.VolleyError;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;
import app.res.AttrRes;
import app.res.DrawableRes;
import res.RawRes;
import app.res.StringRes2;
import app.res.ViewIds;

import app.marketdata.MarketDataCache;

/**
 * Process-wide static state shared by every screen. Fields set here hold activities and fragments,
 * so they refer to whichever instance last assigned them.
 */
public abstract class AppGlobals {
	public static boolean isFirstLaunch = true;
	public static boolean isConnected = false;
	public static boolean isPhone;
	private static int cachedIndexValue = 0;

	public static int pageSize=15;
	public static BaseFragment currentFragment;
	public static BaseFragment detailFragment;
	public static FragmentActivity currentActivity;
	public static FragmentActivity mainActivity;
	private static RetryInterface retryCallback;
	public static Vector pendingItems;
	private static Map cacheMap;
	private static String cachedCountry;
	private static String cachedRegion;
	private static RecentSearchStocks recentSearchStocks;
	private static String cachedSessionId;
	private static String cachedLabel;
	public static String currentStockCode; // current stock code
	public static Context appContext;
	public static String currentLanguage;
	public static Resources appResources;
	private static BaseFragment listFragment;
	public static float density;
	private static GoogleAnalytics googleAnalytics;
	private static Tracker analyticsTracker;
	public static FirebaseAnalytics firebaseAnalytics;
	public static boolean appsFlyerEnabled;
	public static String customUserId;
	public static ArrayList fetchQueue = new ArrayList();
	public static boolean flag = false;
	public static String currentKey2 = "";
	public static int selectedIndex = -1;
	public static String currentPeriod = "0";
    public static String defaultType = "D";
    private static RefreshContentFragment refreshFragment;
    private final static MutableLiveData liveData = new MutableLiveData();
	private static boolean flagN = false;
	public static boolean flagA = false;
	public static boolean isTablet = false;
	public static boolean chartModeFlag = false;
    private static boolean flagO = false;
    private static MenuChangeCallBack menuChangeCallback = null;

    private static String launchActivityName = null;
	private static String currentKey = null;
	static float scaleFactor = 1;
	private static boolean landscapeLocked = false;
	private static String category = "";
	public static String overseasFlag = "";
	private static String lastKey = "";
	private static final List chinaNames = Arrays.asList("中国", "中國");

	public static int ipoType = -1;
    public static String menuParam = null;
    public static boolean hasLoaded = false;
    private static List indexCodes;
    private static List itemList;
    private static List keywordThirdColumn;
    public static Integer newsTabIndex=null;
    private static List forexCodes;
    public static String pendingJumpCode = null;
    private static List futuresCodes;
    private static List cnStockNames;
    private static List cnStockCodes;
    private static String emptyPlaceholder = "--";
    public static String lastPage = null;
    private static String analyticsPropertyId = "UA-00000000-0";
    private static OpenTradePop openTradePop = null;
	public static boolean isCompact = false;
	public static int errorResourceId = DrawableRes.com_talrotia_guide_feature_new_quote_animation_01_error;


	/**
	 * Returns the stock code for the current screen. When swipe-back is enabled and the top
	 * activity is a SwipeBackActivity, it returns that activity's own code early, so
	 * cachedIndexValue is not updated on that path.
	 */
	public static String getStockCode() {
     	if (RevampUtils.SwipeBackEnabled) {
            FragmentActivity activity = currentActivity;
            if (activity instanceof SwipeBackActivity) {
                return ((SwipeBackActivity) activity).stockCode;
            }
        }

		// Fills each candidate code lazily, once, on first use. After that a cached value is kept
		// until something assigns the field again.
		if (currentLanguage == null)
			currentLanguage = getSecQuoteCode();
		if (currentStockCode == null)
			currentStockCode = WatchlistStore.getSearchCode();
		// Caches the type of the chosen code before returning it. The same isFlagS() test picks
		// the code here and in the return, so the cached type always matches the returned code.
		cachedIndexValue = getStockType(isFlagS() ? currentLanguage : currentStockCode);
		return isFlagS() ? currentLanguage : currentStockCode;
	}

    /**
     * Reloads the search code and sets the market index from its prefix. For example, "SH600000"
     * gives 1, "SZ000001" gives 2, and anything else gives 0. startsWith needs a non-null code
     * from WatchlistStore.
     */
    public static void refreshStockMarket() {
        currentStockCode = WatchlistStore.getSearchCode();
        if (currentStockCode.startsWith("SH")) {
            cachedIndexValue = 1;
        } else if (currentStockCode.startsWith("SZ")) {
            cachedIndexValue = 2;
        } else {
            cachedIndexValue = 0;
        }
    }

	public static void setHidden(boolean b) {
		flagO = b;
	}

	/**
	 * Sets the view's text to the given string resource and its text color.
	 */
	public static void setTextWithColor(TransTextView tView, int flag, int color) {
		// A null view is ignored. Text is cleared first so the new resource string is always
		// applied as a fresh change.
		if (tView != null) {
			tView.setTextColor(color);
			tView.setText("");
			tView.setText(getResString(flag));
		}
	}

	/**
	 * Creates the recent-search store on first lookup, so callers never see a null store.
	 */
	public static RecentSearchStruct getRecentSearchStock(String stockCode) {
		if (recentSearchStocks == null)
			recentSearchStocks = new RecentSearchStocks();
		return recentSearchStocks.findByCode(stockCode);
	}

	/**
	 * Rebuilds both lists from the raw CN stock resource. Code values go to cnStockCodes and Name
	 * values go to cnStockNames in entry order. The lists stay index-aligned only if every entry
	 * has both keys.
	 */
	public static void loadChinaStockList(Context context) {
		cnStockCodes = new ArrayList();
		cnStockNames = new ArrayList();
		try {
			// The lists were just created empty, so these clears never run here.
			if (!cnStockCodes.isEmpty()) {
				cnStockCodes.clear();
			}
			if (!cnStockNames.isEmpty()) {
				cnStockNames.clear();
			}

			InputStream is_codes = context.getResources().openRawResource(RawRes.stocklistcn);
			// The buffer is sized from available(), and each pass of the loop parses the whole
			// buffer as one JSON array.
			byte[] buffer2 = new byte[is_codes.available()];
			while (is_codes.read(buffer2) != -1) {
				String jsonString = new String(buffer2);
				JSONArray jsonArray = new JSONArray(jsonString);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					Iterator<String> keys = jsonObject.keys();
					while (keys.hasNext()) {
						String obj = keys.next();
						if ("Code".equalsIgnoreCase(obj)) {
							cnStockCodes.add(jsonObject.get(obj).toString().trim());
						}
						if ("Name".equalsIgnoreCase(obj)) {
							cnStockNames.add(jsonObject.get(obj).toString().trim());
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception jsonEx) {
			jsonEx.printStackTrace();
		}

	}

    public static void setSelectedPage(String key) {
        currentKey = key;
    }

    /**
     * 1=SH, 2=SZ, -1=other market code or a stock code that is not six characters long.
     * Without a market code the type comes from the stock code.
     */
    public static int getMarketType(String stockCode, String marketCode) {
        int result = -1;
        if (!TextUtils.isEmpty(stockCode) && stockCode.length() == 6) {
            if (!TextUtils.isEmpty(marketCode)) {
                switch (marketCode) {
                    case "深股":
                    case "SZ":
                        result = 2;
                        break;
                    case "沪股":
                    case "滬股":
                    case "SH":
                        result = 1;
                        break;
                    default:
                        result = -1;
                        break;
                }
            } else {
                result = getStockType(stockCode);
            }
        }
        return result;
    }

    public static RefreshContentFragment getRefreshFragment() {
        return refreshFragment;
    }

    /**
     * Same format as the CN loader. Here the Code column goes to futuresCodes and the Name column
     * goes to forexCodes, and getHkStockCode depends on these two lists sharing indexes.
     */
    public static void loadHkStockList(Context context) {
        futuresCodes = new ArrayList();
        forexCodes = new ArrayList();
        try {
            if (!futuresCodes.isEmpty()) {
                futuresCodes.clear();
            }
            if (!forexCodes.isEmpty()) {
                forexCodes.clear();
            }

            InputStream is_codes = context.getResources().openRawResource(RawRes.stocklisthk);
            byte[] buffer2 = new byte[is_codes.available()];
            while (is_codes.read(buffer2) != -1) {
                String jsonString = new String(buffer2);
                JSONArray jsonArray = new JSONArray(jsonString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Iterator<String> keys = jsonObject.keys();
                    while (keys.hasNext()) {
                        String obj = keys.next();
                        if ("Code".equalsIgnoreCase(obj)) {
                            futuresCodes.add(jsonObject.get(obj).toString().trim());
                        }
                        if ("Name".equalsIgnoreCase(obj)) {
                            forexCodes.add(jsonObject.get(obj).toString().trim());
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception jsonEx) {
            jsonEx.printStackTrace();
        }
    }

	/**
	 * Stores the class name of the launching activity in the preferences.
	 */
    public static void saveLaunchActivityName(Activity activity) {
		if (activity==null) {
			return;
		}
		launchActivityName = activity.getClass().getName();
		activity.getSharedPreferences("prefName", 0).edit().putString("launchActivityName", launchActivityName).commit();

    }

    /**
     * The checks run in order and the first match wins. A code that is both an RTS code and a US
     * ETF returns 1. An IPO code returns 0 before the US-stock test is reached. 0 is also the
     * default for any known type code, and -1 only for an unknown one.
     */
    public static int getStockType(String code) {
        if (MarketDataCache.isRtsCode(code)) return 1;
        if (MarketDataCache.isUsEtf(code)) return 2;
        if (MarketDataCache.isIpo(code)) return 0;
        if (MarketDataCache.isUsStock(code)) return 3;
        if (MarketDataCache.getTypeCode(code)==-1) return -1;
        return 0;
    }

	/**
	 * A zh/CN locale settles the region locally with no network call. Any other locale asks a
	 * remote service and decides from its response.
	 */
	public static void detectUserRegion() {

		Locale current = SettingHelper.getCurrentLocale(appContext);
		if (current.toString().contains("zh") && current.toString().contains("CN")) {
			category = "N";
			overseasFlag = "N";
			resetWidgetColors();
		} else {
            String param = AppGlobals.getResString(StringRes2.com_talrotia_ip_taobao);
            RequestCommand.send4StringData(new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject data = jsonObject.getJSONObject("data");
                        String country = data.optString("country");
                        String region = data.optString("region");

                        // The domestic path is taken only for a China country name with a
                        // non-empty region that is not a special exchange. Otherwise the overseas
                        // flag is set to "Y".
                        if (isChinaRegion(country) && !TextUtils.isEmpty(region) && !isSpecialExchange(region)) {
                            setCurrentPath("N");
							overseasFlag = "N";
                        } else {
                            setCurrentPath("");
							overseasFlag = "Y";
                        }
						resetTabState();
                    } catch (Exception e) {
						resetMainState();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
					resetMainState();
                }
            }, param, null);

        }
	}

    /**
     * Rebuilds three index-aligned lists from the comma-separated keyword resource.
     */
    public static void loadKeywordList(Context context) {
        indexCodes = new ArrayList();
        itemList = new ArrayList();
        keywordThirdColumn = new ArrayList();
        InputStream inputStream = context.getResources().openRawResource(RawRes.keyword);
        InputStreamReader inputreader = null;
        try {
            // If the UTF-8 reader cannot be made, the reader stays null and is still wrapped
            // below.
            inputreader = new InputStreamReader(inputStream, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        BufferedReader buffreader = new BufferedReader(inputreader);
        String line;

        try {
            if (!indexCodes.isEmpty()) {
                indexCodes.clear();
            }
            if (!itemList.isEmpty()) {
                itemList.clear();
            }
            if (!keywordThirdColumn.isEmpty()) {
                keywordThirdColumn.clear();
            }
            while ((line = buffreader.readLine()) != null) {
                String[] splited = line.split("\\,");
                // Lines with fewer than three fields are skipped whole. This keeps the three lists
                // the same length. Fields beyond the third are ignored.
                if (splited != null && splited.length >= 3) {
                    indexCodes.add(splited[0].toString().trim());
                    itemList.add(splited[1].toString().trim());
                    keywordThirdColumn.add(splited[2].toString().trim());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void setMenuChangeCallback(MenuChangeCallBack callback) {
        menuChangeCallback = callback;
    }

    /**
     * Throws on a null tag because it is trimmed before lookup. It also needs currentActivity to
     * be set to read the theme colors. An empty tag text hides the view, but the colors are still
     * applied.
     */
    public static void setTagText(String tag, TransTextView tView, boolean isNormal, int... textSize) {
        if (null == tView) {
			return;
		}
		String txt = QuoteHelper.getTagText(tag.trim(), isNormal);
		if (!StringUtil.isEmpty(txt)) {
			tView.setText(txt);
			// The optional size uses only its first value and defaults to 9.
			if (null != textSize && textSize.length > 0) {
				tView.setTextSize(textSize[0]);
			} else {
				tView.setTextSize(9);
			}
			tView.setPadding(6, 3, 6, 3);
			tView.setVisibility(View.VISIBLE);
		} else {
			tView.setVisibility(View.GONE);
		}
		TypedArray typed = AppGlobals.currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_free_float_date_bg,
				AttrRes.com_talrotia_free_float_date_text});
		GradientDrawable gd = new GradientDrawable();
		// The radius scales with density. For example, 3 × scaleFactor 1 × density 2.0 gives 6 px.
		gd.setCornerRadius(3 * getScaleFactor() * AppGlobals.density);
		gd.setColor(typed.getColor(0, Color.WHITE));
		AppGlobals.setBackgroundSafe(tView, gd);
		tView.setTextColor(typed.getColor(1, Color.WHITE));
		typed.recycle();

	}

	public static float getScaleFactor() {
		return scaleFactor;
	}

	/**
	 * With the AppsFlyer flag set, the custom id is used even if it is null. Otherwise the
	 * device's ANDROID_ID is used.
	 */
	public static void setFirebaseUserProperty() {
		AppGlobals.firebaseAnalytics = FirebaseAnalytics.getInstance(appContext);
		String userID = null;
		if (appsFlyerEnabled) {
			userID = customUserId;
		} else {
			userID = Settings.Secure.getString(
					appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		if (firebaseAnalytics != null) {
			firebaseAnalytics.setUserProperty("app_identity", userID);
		}
	}

    /**
     * Clears the layout and adds one "not yet listed" tag. It needs a non-null layout and
     * currentActivity.
     */
    public static void showNotListedTag(LinearLayout tagLayout) {
        tagLayout.removeAllViews();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(5, 0, 0, 0);
        TransTextView statusBtn = new TransTextView(currentActivity, null);
        statusBtn.setLayoutParams(lp);
        statusBtn.setPadding(6, 6, 6, 6);
        statusBtn.setTextSize(9);
        statusBtn.setText(getResString(StringRes2.com_talrotia_reminder_not_yet_listed));
        tagLayout.addView(statusBtn);

        TypedArray typed = currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_ex_date_bg, AttrRes.com_talrotia_ex_date_text});
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(3 * getScaleFactor() * density);
        gd.setColor(typed.getColor(0, Color.WHITE));
        setBackgroundSafe(statusBtn, gd);
        statusBtn.setTextColor(typed.getColor(1, Color.WHITE));
        typed.recycle();

    }

	/**
	 * Only the four known rotations change the flag. Any other value leaves the previous state.
	 */
	public static void updateLandscapeState(FragmentActivity act) {
		if (act==null) {
			return;
		}
		int rotation = act.getWindowManager().getDefaultDisplay().getRotation();
		switch (rotation) {
			case Surface.ROTATION_0:
			case Surface.ROTATION_180:
				landscapeLocked = false;
				break;
			case Surface.ROTATION_90:
			case Surface.ROTATION_270:
				landscapeLocked = true;
				break;
		}
	}

	/**
	 * Same lazy fill as getStockCode, without the swipe-back path or the type cache.
	 */
	public static String getCurrentStockCode() {
		if (currentStockCode == null)
			currentStockCode = WatchlistStore.getSearchCode();
		return currentStockCode;
	}


	/**
	 * Runs its setup only on the first call, so the tracker id must be set through setTrackingId
	 * before this. Later changes to the id have no effect on the tracker.
	 */
	public static void initGoogleAnalytics() {
		if (googleAnalytics == null) {
			googleAnalytics = GoogleAnalytics.getInstance(appContext);
			googleAnalytics.setLocalDispatchPeriod(30);
			analyticsTracker = googleAnalytics.newTracker(analyticsPropertyId);

			analyticsTracker.enableAdvertisingIdCollection(true);

			analyticsTracker.enableAutoActivityTracking(false);
			analyticsTracker.setSampleRate(5.0);
			googleAnalytics.getLogger().setLogLevel(0);

			googleAnalytics.setDryRun(false);
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(appContext);

			// The listener is registered once with the first call. Only the "trackingPreference"
			// key switches opt-out, and a missing value reads as not opted out.
			preferences.registerOnSharedPreferenceChangeListener(new SharedPreferences.OnSharedPreferenceChangeListener() {
				@Override
				public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
													  String key) {
					if (key.equals("trackingPreference")) {
						GoogleAnalytics.getInstance(appContext).setAppOptOut(sharedPreferences.getBoolean(key, false));
					}
				}
			});
		}

	}

    /**
     * Despite the name, the text shown is the "not yet listed" string. An empty string hides the
     * view, but the colors are still applied.
     */
    public static void showExDateTag(TransTextView statusBtn) {
        String exDate = getResString(StringRes2.com_talrotia_reminder_not_yet_listed);
        if (!StringUtil.isEmpty(exDate)) {
            statusBtn.setText(exDate);
            statusBtn.setTextSize(9);
            statusBtn.setPadding(6, 3, 6, 3);
            statusBtn.setVisibility(View.VISIBLE);
        }else{
            statusBtn.setVisibility(View.GONE);
        }
        TypedArray typed = currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_ex_date_bg, AttrRes.com_talrotia_ex_date_text});
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(3 * getScaleFactor() * density);
        gd.setColor(typed.getColor(0, Color.WHITE));
        setBackgroundSafe(statusBtn, gd);
        statusBtn.setTextColor(typed.getColor(1, Color.WHITE));
        typed.recycle();
    }

	/**
	 * Returns the status text even when it is empty, so callers can tell whether the tag is shown.
	 * A view that is not a TransTextView must contain a fin_status child, which then gets its
	 * text.
	 */
	public static String setFinStatusView(final View finStatusBtn, Object subName, boolean isPopup, int... textSize) {
		TypedArray typed = currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_quote_finstatus_bg,
				AttrRes.com_talrotia_quote_finstatus_txt});
		int bgColor = typed.getColor(0, Color.WHITE);
		final int txtColor = typed.getColor(1, Color.WHITE);
		typed.recycle();
		final String value = getFinStatusText(subName);
		if (!TextUtils.isEmpty(value)) {
			finStatusBtn.setVisibility(View.VISIBLE);
			finStatusBtn.setPadding(6, 3, 6, 3);
			final TransTextView statusBtn;
			if (finStatusBtn instanceof TransTextView) {
				statusBtn = (TransTextView) finStatusBtn;
			} else {
				statusBtn = (TransTextView) finStatusBtn.findViewById(ViewIds.fin_status);
				setViewSize(finStatusBtn.findViewById(ViewIds.fin_ic), 6, 5);
			}
			if (null != textSize && textSize.length > 0) {
				statusBtn.setTextSize(textSize[0]);
			} else {
				statusBtn.setTextSize(9);
			}
			statusBtn.setText(getResString(StringRes2.com_talrotia_fid_fin_status));
			statusBtn.setTextColor(txtColor);
			// The popup handler is attached only when requested. The value captured in the handler
			// is the one computed on this call.
			if (isPopup) {
				View down_pop = finStatusBtn.findViewById(ViewIds.fin_ic);
				if (null != down_pop) {
					down_pop.setVisibility(View.VISIBLE);
				}
				finStatusBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						showFinStatusPopup(finStatusBtn, value);
					}
				});
			}
			GradientDrawable gd = new GradientDrawable();
			// This tag uses a 2-unit radius, smaller than the 3-unit radius of the other tags.
			gd.setCornerRadius(2 * getScaleFactor() * density);
			gd.setColor(bgColor);
			setBackgroundSafe(finStatusBtn, gd);
		} else {
			finStatusBtn.setVisibility(View.GONE);
		}
		return value;
	}

	/**
	 * get CN stock code by CN stock name or code
	 *
	 * @param code
	 * @return
	 */
	public static String getChinaStockCode(String code) {
		// get CN code by code
		if (cnStockCodes != null && cnStockCodes.contains(code)) {
			return code;
		}
		// get CN code by name
		if (cnStockNames != null && cnStockNames.contains(code)) {
			for (int i = 0; i < cnStockNames.size(); i++) {
				if (cnStockNames.get(i).equals(code)) {
					return (String) cnStockCodes.get(i);
				}
			}

		}
		return "";
	}

	/**
	 * True when the text contains either China name form. Null or empty text gives false.
	 */
	public static boolean isChinaRegion(String title) {
		if (!TextUtils.isEmpty(title)) {
			for (String word : (List<String>) chinaNames) {
				if (title.contains(word))
					return true;
			}
		}
		return false;
	}

    public static void setOpenTradePopup(OpenTradePop callBack) {
        openTradePop = callBack;
    }

    public static void hideFourViews(View toggle, View parent, View right1, View right2) {
        hideOverlappingViews(toggle, parent, null, right1, right2, null);
    }

    /**
     * get HK stock code by HK stock name or code
     *
     * @param code
     * @return
     */
    public static String getHkStockCode(String code) {
        // get HK code by code
        if (futuresCodes != null && futuresCodes.contains(code)) {
            return code;
        }
        // get HK code by name
        if (forexCodes != null && forexCodes.contains(code)) {
            for (int i = 0; i < forexCodes.size(); i++) {
                if (forexCodes.get(i).equals(code)) {
                    return (String) futuresCodes.get(i);
                }
            }

        }
        return "";
    }


	public static boolean isCalendarTabSelected() {
		// Needs IpoCalendarFragment.instance to be non-null whenever the current fragment is one.
		if (currentFragment instanceof IpoCalendarFragment && IpoCalendarFragment.instance.currentChildIndex == 0) {
			return true;
		}
		return false;
	}


	public static void setTrackingId(String trackingId) {
		analyticsPropertyId = trackingId;
	}

    public static void hideFiveViews(View toggle, View parent, View root1, View right1, View right2) {
        hideOverlappingViews(toggle, parent, root1, right1, right2, null);
    }



    /**
     * get Keyword by Code or Name
     *
     * @param code
     * @return
     */
    public static String getKeywordValue(String code) {
        if (keywordThirdColumn != null && keywordThirdColumn.contains(code)) {
            return code;
        }
        if (indexCodes != null && indexCodes.contains(code)) {
            for (int i = 0; i < indexCodes.size(); i++) {
                if (indexCodes.get(i).equals(code)) {
                    return (String) keywordThirdColumn.get(i);
                }
            }
        }
        if (itemList != null && itemList.contains(code)) {
            for (int i = 0; i < itemList.size(); i++) {
                if (itemList.get(i).equals(code)) {
                    return (String) keywordThirdColumn.get(i);
                }
            }
        }
        return "";
    }

    public static boolean isLandscapeLocked() {
        return landscapeLocked;
    }

    public static void setCachedCountry(String country) {
		cachedCountry = country;
    }

    public static BaseFragment getMainFragment() {
        return listFragment;
    }

    /**
     * Hides the other tags when toggle or right2 is shown; otherwise trims the row
     * held by parent once it would show more than three or four items.
     */
    public static void hideOverlappingViews(View toggle, View parent, View root1, View right1, View right2, View left, ImageView... img) {
        try {
            boolean tFlag = (toggle != null && toggle.getVisibility() == View.VISIBLE) ? true : false;
            boolean pFlag = (parent != null && parent.getVisibility() == View.VISIBLE) ? true : false;
            boolean rootFlag1 = (root1 != null && root1.getVisibility() == View.VISIBLE) ? true : false;
            boolean rightFlag1 = (right1 != null && right1.getVisibility() == View.VISIBLE) ? true : false;
            boolean rightFlag2 = (right2 != null && right2.getVisibility() == View.VISIBLE) ? true : false;
            boolean leftFlag = (left != null && left.getVisibility() == View.VISIBLE) ? true : false;
            boolean imgFlag = (img != null && img.length > 0 && img[0].getVisibility() == View.VISIBLE) ? true : false;
            // A visible toggle hides every other tag, including right2.
            if (tFlag) {
                if (rootFlag1) {
                    root1.setVisibility(View.GONE);
                }
                if (pFlag) {
                    parent.setVisibility(View.GONE);
                }
                if (rightFlag1) {
                    right1.setVisibility(View.GONE);
                }
                if (rightFlag2) {
                    right2.setVisibility(View.GONE);
                }
                if (leftFlag) {
                    left.setVisibility(View.GONE);
                }
                if (imgFlag) {
                    img[0].setVisibility(View.GONE);
                }
            } else if (rightFlag2) {
                if (rootFlag1) {
                    root1.setVisibility(View.GONE);
                }
                if (pFlag) {
                    parent.setVisibility(View.GONE);
                }
                if (rightFlag1) {
                    right1.setVisibility(View.GONE);
                }
                if (leftFlag) {
                    left.setVisibility(View.GONE);
                }
                if (imgFlag) {
                    img[0].setVisibility(View.GONE);
                }
            } else if (pFlag) {
                // Counts the row children plus each visible sibling. Example: 2 children + root1 +
                // left = 4, which is over 3, so the last child is removed and the count drops to
                // 3. A parent here must be a LinearLayout.
                int viewNum = ((LinearLayout) parent).getChildCount();
                if (rootFlag1) {
                    viewNum++;
                }
                if (rightFlag1) {
                    viewNum++;
                }
                if (leftFlag) {
                    viewNum++;
                }
                if (imgFlag) {
                    viewNum++;
                }

                if (viewNum > 3 && ((LinearLayout) parent).getChildCount() == 2) {
                    ((LinearLayout) parent).removeViewAt(((LinearLayout) parent).getChildCount() - 1);
                    viewNum--;
                }
                // With the image visible, a count of 5 or more hides both left and the image, and
                // a count of 4 hides only the image. Without the image, a count of 4 or more hides
                // left.
                if (imgFlag) {
                    if (viewNum > 4) {
                        if (leftFlag) {
                            left.setVisibility(View.GONE);
                        }
                        if (imgFlag) {
                            img[0].setVisibility(View.GONE);
                        }
                    } else if (viewNum > 3) {
                        if (imgFlag) {
                            img[0].setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (viewNum > 3) {
                        if (leftFlag) {
                            left.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
