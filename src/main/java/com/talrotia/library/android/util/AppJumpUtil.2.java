package com.talrotia.library.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import com.talrotia.library.android.interfaces.RetryInterface;
import com.talrotia.library.android.interfaces.WindowHandleInterface;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.components.CustomToast;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.marketquote.forex.ForexCommoditiesCryptocurrencyFragment;
import com.talrotia.library.marketquote.forex.ForexCryptocurrencyFragment;
import app.market.CryptoCurrencyFragment;
import app.res.AttrRes;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.MiscResIds;
import app.res.ViewIds;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AppJumpUtil {

    public static int displayMode = 1;
    /**
     * A shared pool of 20 threads for parallel work, while executor below has a single thread, so
     * tasks given to it run one at a time in order.
     */
    public static ExecutorService threadPool = Executors.newFixedThreadPool(20);
    public static ExecutorService executor = Executors.newFixedThreadPool(1);
    public static String overseasFlag = "";
    private static int currentPage = 0;
    private static String tempKey = "";
    /**
     * A suffix added to keys to mark values shown with zero decimal places.
     */
    public static String zeroDpSuffix = "|zeroDP";

    private static List indexCodes;
    private static List localQuoteDataList;
    private static List keyCodes;
    public static int ipoType = -1;

    public static boolean isGuest = false;
    public static boolean pointColorBgFlag = false;
    public static boolean refreshFlag = false;

    public static String menuParam = null;
    public static String selectedValue;
    private static SharedPreferences chartParameterPrefs;
    private static PopupWindow dropDownPopup;
    private static int cachedIndexValue = 0;
    private static Map dataMap;

    private static OrientationEventListener orientationEventListener;
    private static String emptyPlaceholder = "--";
    public static String lastPage = null;
    static String bmpTokenKey;

    public static BaseFragment currentFragment;
    public static FragmentActivity currentActivity;
    public static Context appContext;
    public static Resources appResources;
    public static int guideAnimationFirst = MiscResIds.com_talrotia_guide_feature_new_quote_animation_01;
    public static int guideAnimationSecond = MiscResIds.com_talrotia_guide_feature_new_quote_animation_02;

    public static void showToastWithIcon(String message, Drawable icon) {
        CustomToast toast = new CustomToast(currentActivity);
        View view = LayoutInflater.from(currentActivity).inflate(LayoutRes.com_talrotia_toast_popup, null);
        TransTextView text = (TransTextView) view.findViewById(ViewIds.text);
        ImageView info = (ImageView) view.findViewById(ViewIds.info);
        toast.setView(view);
        // The duration is set as a long of 0 through CustomToast's setDuration(long).
        toast.setDuration(0L);
        text.setTextSize(18);
        info.setVisibility(View.VISIBLE);
        text.setText(message);
        info.setImageDrawable(icon);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
    private static RetryInterface retryCallback;

    public static RetryInterface getRetryCallback() {
        return retryCallback;
    }

    private static WindowHandleInterface windowHandler = null;

    public static WindowHandleInterface getWindowHandler() {
        return windowHandler;
    }

    public static OrientationEventListener getOrientationEventListener() {
        return orientationEventListener;
    }

    /**
     * Divides by scaledDensity, so 36 px at a scaled density of 3.0 gives 12 sp.
     */
    public static float pxToSp(Context context, float pxValue) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return pxValue / scaledDensity;
    }

    public static void showMessageById(int message, boolean showItem) {
        showToastOnThread(getResString(message), showItem);
    }

    // Picks the value matching the current language setting; empty strings count as missing
    public static String getLocalizedText(Object langTwoValue, Object langThreeValue, Object defaultValue) {
        String result = "";
        if ("".equals(langTwoValue)) {
            langTwoValue = null;
        }
        if ("".equals(langThreeValue)) {
            langThreeValue = null;
        }
        if ("".equals(defaultValue)) {
            defaultValue = null;
        }
        // Language 3 never falls back to langTwoValue, and language 2 never falls back to
        // langThreeValue.
        if (SettingHelper.checkUSLan("3")) {
            if (langThreeValue != null) {
                result = "" + langThreeValue;
            } else if (defaultValue != null) {
                result = "" + defaultValue;
            }
        } else if (SettingHelper.checkUSLan("2")) {
            if (langTwoValue != null) {
                result = "" + langTwoValue;
            } else if (defaultValue != null) {
                result = "" + defaultValue;
            }
        } else if (defaultValue != null) {
            result = "" + defaultValue;
        } else if (langTwoValue != null) {
            result = "" + langTwoValue;
        }
        return result;
    }


    public static int getCurrentState() {
        return cachedIndexValue;
    }
    /**
     * The price_up and price_down colours swap depending on isRawValue and
     * SettingHelper.upDownColor. An upDownColor other than 0 or 1 returns 0.
     */
    public static int getUpDownColor(boolean isRawValue) {
        TypedArray array = currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_price_up, AttrRes.com_talrotia_price_down, AttrRes.com_talrotia_unchange});
        int color = 0;
        int priceUpColor = array.getColor(0, -1);
        int priceDownColor = array.getColor(1, -1);
        array.recycle();
        if (isRawValue) {
            switch (SettingHelper.upDownColor) {
                case 0:
                    color = priceDownColor;
                    break;
                case 1:
                    color = priceUpColor;
                    break;
            }
        } else {
            switch (SettingHelper.upDownColor) {
                case 0:
                    color = priceUpColor;
                    break;
                case 1:
                    color = priceDownColor;
                    break;
            }
        }
        return color;
    }

    /**
     * Returns six drawable resource ids: left bar, right bar, default bar, two extend bars and the
     * flat bar. With upDownColor 0 the red set comes first and with 1 the green set does; any
     * other value leaves all six slots null.
     */
    public static Object[] getUpDownResources() {
        TypedArray a = currentActivity.obtainStyledAttributes(new int[]{
                AttrRes.com_talrotia_ipo_sponsor_item_default_bar,
                AttrRes.com_talrotia_ipo_sponsor_item_left_red_bar,
                AttrRes.com_talrotia_ipo_sponsor_item_left_green_bar,
                AttrRes.com_talrotia_ipo_sponsor_item_right_red_bar,
                AttrRes.com_talrotia_ipo_sponsor_item_right_green_bar,
                AttrRes.com_talrotia_ipo_sponsor_item_extend_red_bar,
                AttrRes.com_talrotia_ipo_sponsor_item_extend_green_bar,
                AttrRes.com_talrotia_ipo_sponsor_item_default_flat_bar
        });
        int defaultD = a.getResourceId(0, -1);
        int leftRedD = a.getResourceId(1, -1);
        int leftGreenD = a.getResourceId(2, -1);
        int rightRedD = a.getResourceId(3, -1);
        int rightGreenD = a.getResourceId(4, -1);
        int extendRed = a.getResourceId(5, -1);
        int extendGreen = a.getResourceId(6, -1);
        int flatDefault = a.getResourceId(7, -1);
        a.recycle();
        Object[] obj = new Object[6];
        switch (SettingHelper.upDownColor) {
            case 0:
                obj[0] = leftRedD;
                obj[1] = rightRedD;
                obj[2] = defaultD;
                obj[3] = extendRed;
                obj[4] = extendGreen;
                obj[5] = flatDefault;
                break;
            case 1:
                obj[0] = leftGreenD;
                obj[1] = rightGreenD;
                obj[2] = defaultD;
                obj[3] = extendGreen;
                obj[4] = extendRed;
                obj[5] = flatDefault;
        }
        return obj;
    }


    /**
     * Positive sizes are scaled by getScaleFactor() and density, so 100 at scale 1 and density 2
     * becomes 200 px. Negative values such as MATCH_PARENT (-1) pass through unchanged, and 0
     * leaves that dimension as it is.
     */
    public static void setViewSize(View view, int width, int height) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            return;
        }
        int realWidth;
        int realHeight;
        if (width <= 0) {
            realWidth = width;
        } else {
            // The cast truncates, so 33 at scale 1 and density 1.5 gives 49, not 49.5.
            realWidth = (int) (width * getScaleFactor() * density);
        }
        if (height <= 0) {
            realHeight = height;
        } else {
            realHeight = (int) (height * getScaleFactor() * density);
        }
        if (realWidth != 0) {
            params.width = realWidth;
        }
        if (realHeight != 0) {
            params.height = realHeight;
        }
        view.setLayoutParams(params);
    }

    public static void showToast(String msg) {
        CustomToast.makeText(appContext, msg, 0L).show();
    }

    /**
     * Returns four slots: text colour, arrow drawable, arrow visibility and grid background
     * drawable id. The optional flatColor replaces the unchanged colour, and only its first entry
     * is read.
     */
    public static Object[] getPriceDisplayStyle(Context context, String text, int... flatColor) {

        TypedArray attArray = currentActivity.obtainStyledAttributes(new int[]{
                AttrRes.com_talrotia_quote_arrow_down_green,
                AttrRes.com_talrotia_quote_arrow_down_red,
                AttrRes.com_talrotia_quote_arrow_up_green,
                AttrRes.com_talrotia_quote_arrow_up_red,
                AttrRes.com_talrotia_txt01
        });
        Drawable priceDownArrowGreen = attArray.getDrawable(0);
        Drawable priceDownArrowRed = attArray.getDrawable(1);
        Drawable priceUpArrowGreen = attArray.getDrawable(2);
        Drawable priceUpArrowRed = attArray.getDrawable(3);
        int txt01Color = attArray.getColor(4, -1);
        attArray.recycle();

        // Text rejected by StringUtil.L returns early with the flat colour, a hidden arrow and the
        // normal grid background, without reading the up/down colour attributes.
        if (StringUtil.L(text)) {
            Object[] result = new Object[4];
            if (flatColor != null && flatColor.length > 0) {
                result[0] = getColorCompat(flatColor[0]);
            } else {
                result[0] = txt01Color;
            }
            result[1] = priceDownArrowGreen;
            // Slot 2 holds a View visibility value: 4 is View.INVISIBLE and 0 is View.VISIBLE.
            result[2] = 4;//invisible
            if (SettingHelper.bgColor == 2) {
                result[3] = DrawableRes.com_talrotia_gridview_dark_normal;
            } else {
                result[3] = DrawableRes.com_talrotia_gridview_normal;
            }
            return result;
        }
        TypedArray a = currentActivity.obtainStyledAttributes(new int[]{
                AttrRes.com_talrotia_price_up,
                AttrRes.com_talrotia_price_down,
                AttrRes.com_talrotia_unchange
        });
        int priceUpColor = a.getColor(0, -1);
        int priceDownColor = a.getColor(1, -1);
        int unchangeColor = a.getColor(2, -1);
        a.recycle();
        Object[] obj = new Object[4];
        if (flatColor != null && flatColor.length > 0) {
            unchangeColor = getColorCompat(flatColor[0]);
        }
        // Strips plus signs, spaces, percent signs, commas and parentheses, so "(+1,234.5%)"
        // becomes "1234.5" before parsing.
        text = text.replaceAll("[+ % , ( )]", "");
        double data = 0;
        // The numeric check runs on a copy with dots, signs and percent also removed, so "-0.35"
        // is tested as "035"; text that fails keeps data at 0 and gets the unchanged style.
        if (text != null && !TextUtils.isEmpty(text) && StringUtil.N(text.replace(",", "").replace(".", "").replace("+", "").replace("-", "").replace("%", ""))) {
            // A minus sign survives this step, so "-0.35" parses to -0.35 and takes the falling
            // branch.
            data = StringUtil.P(text.replace(",", "").replace("%", ""));
        }

        // A bgColor outside 0 to 2 matches no case and returns an array of four nulls.
        switch (SettingHelper.bgColor) {
            case 0:
                // When upDownColor is 0, a rise takes the price_down colour with the red up arrow
                // and a fall takes the price_up colour with the green down arrow; any other value
                // keeps the plain mapping.
                switch (SettingHelper.upDownColor) {
                    case 0:
                        if (data > 0) {
                            obj[0] = priceDownColor;
                            obj[1] = priceUpArrowRed;
                            obj[2] = 0;//visible
                            obj[3] = DrawableRes.com_talrotia_gridview_down;
                        } else if (data < 0) {
                            obj[0] = priceUpColor;
                            obj[1] = priceDownArrowGreen;
                            obj[2] = 0;//visible
                            obj[3] = DrawableRes.com_talrotia_gridview_up;
                        } else {
                            obj[0] = unchangeColor;
                            obj[1] = priceDownArrowGreen;
                            obj[2] = 4;//invisible
                            obj[3] = DrawableRes.com_talrotia_gridview_normal;
                        }
                        break;
                    default:
                        if (data > 0) {
                            obj[0] = priceUpColor;
                            obj[1] = priceUpArrowGreen;
                            obj[2] = 0;//visible
                            obj[3] = DrawableRes.com_talrotia_gridview_up;
                        } else if (data < 0) {
                            obj[0] = priceDownColor;
                            obj[1] = priceDownArrowRed;
                            obj[2] = 0;//visible
                            obj[3] = DrawableRes.com_talrotia_gridview_down;
                        } else {
                            obj[0] = unchangeColor;
                            obj[1] = priceDownArrowRed;
                            obj[2] = 4;//invisible
                            obj[3] = DrawableRes.com_talrotia_gridview_normal;
                        }
                        break;
                }
                break;
            // Case 1 gives the same results as case 0; only case 2 switches to the dark grid
            // backgrounds.
            case 1:
                switch (SettingHelper.upDownColor) {
                    case 0:
                        if (data > 0) {
                            obj[0] = priceDownColor;
                            obj[1] = priceUpArrowRed;
                            obj[2] = 0;//visible
                            obj[3] = DrawableRes.com_talrotia_gridview_down;
                        } else if (data < 0) {
                            obj[0] = priceUpColor;
                            obj[1] = priceDownArrowGreen;
                            obj[2] = 0;//visible
                            obj[3] = DrawableRes.com_talrotia_gridview_up;
                        } else {
                            obj[0] = unchangeColor;
                            obj[1] = priceDownArrowGreen;
                            obj[2] = 4;//invisible
                            obj[3] = DrawableRes.com_talrotia_gridview_normal;
                        }
                        break;
                    default:
                        if (data > 0) {
                            obj[0] = priceUpColor;
                            obj[1] = priceUpArrowGreen;
                            obj[2] = 0;//visible
                            obj[3] = DrawableRes.com_talrotia_gridview_up;
                        } else if (data < 0) {
                            obj[0] = priceDownColor;
                            obj[1] = priceDownArrowRed;
                            obj[2] = 0;//visible
                            obj[3] = DrawableRes.com_talrotia_gridview_down;
                        } else {
                            obj[0] = unchangeColor;
                            obj[1] = priceDownArrowRed;
                            obj[2] = 4;//invisible
                            obj[3] = DrawableRes.com_talrotia_gridview_normal;
                        }
                        break;
                }
                break;
            case 2:
                switch (SettingHelper.upDownColor) {
                    case 0:
                        if (data > 0) {
                            obj[0] = priceDownColor;
                            obj[1] = priceUpArrowRed;
                            obj[2] = 0;//visible
                            obj[3] = DrawableRes.com_talrotia_gridview_dark_down;
                        } else if (data < 0) {
                            obj[0] = priceUpColor;
                            obj[1] = priceDownArrowGreen;
                            obj[2] = 0;//visible
                            obj[3] = DrawableRes.com_talrotia_gridview_dark_up;
                        } else {
                            obj[0] = unchangeColor;
                            obj[1] = priceDownArrowGreen;
                            obj[2] = 4;//invisible
                            obj[3] = DrawableRes.com_talrotia_gridview_dark_normal;
                        }
                        break;
                    default:
                        if (data > 0) {
                            obj[0] = priceUpColor;
                            obj[1] = priceUpArrowGreen;
                            obj[2] = 0;//visible
                            obj[3] = DrawableRes.com_talrotia_gridview_dark_up;
                        } else if (data < 0) {
                            obj[0] = priceDownColor;
                            obj[1] = priceDownArrowRed;
                            obj[2] = 0;//visible
                            obj[3] = DrawableRes.com_talrotia_gridview_dark_down;
                        } else {
                            obj[0] = unchangeColor;
                            obj[1] = priceDownArrowRed;
                            obj[2] = 4;//invisible
                            obj[3] = DrawableRes.com_talrotia_gridview_dark_normal;
                        }
                        break;
                }
                break;
        }


        return obj;
    }

    /**
     * Same output layout and branches as getPriceDisplayStyle, but the colours come from the
     * "_new" price attributes.
     */
    public static Object[] getPriceDisplayStyleNew(Context context, String text, int... flatColor) {

        TypedArray attArray = currentActivity.obtainStyledAttributes(new int[]{
                AttrRes.com_talrotia_quote_arrow_down_green,
                AttrRes.com_talrotia_quote_arrow_down_red,
                AttrRes.com_talrotia_quote_arrow_up_green,
                AttrRes.com_talrotia_quote_arrow_up_red,
                AttrRes.com_talrotia_txt01
        });
        Drawable priceDownArrowGreen = attArray.getDrawable(0);
        Drawable priceDownArrowRed = attArray.getDrawable(1);
        Drawable priceUpArrowGreen = attArray.getDrawable(2);
        Drawable priceUpArrowRed = attArray.getDrawable(3);
        int txt01Color = attArray.getColor(4, -1);
        attArray.recycle();

        if (StringUtil.L(text)) {
            Object[] result = new Object[4];
            if (flatColor != null && flatColor.length > 0) {
                result[0] = getColorCompat(flatColor[0]);
            } else {
                result[0] = txt01Color;
            }
            result[1] = priceDownArrowGreen;
            result[2] = 4;//invisible
            if (SettingHelper.bgColor == 2) {
                result[3] = DrawableRes.com_talrotia_gridview_dark_normal;
            } else {
                result[3] = DrawableRes.com_talrotia_gridview_normal;
            }
            return result;
        }
        TypedArray a = currentActivity.obtainStyledAttributes(new int[]{
                AttrRes.com_talrotia_price_up_new,
                AttrRes.com_talrotia_price_down_new,
                AttrRes.com_talrotia_unchange_new
        });
        int priceUpColor = a.getColor(0, -1);
        int priceDownColor = a.getColor(1, -1);
        int unchangeColor = a.getColor(2, -1);
        a.recycle();
        Object[] obj = new Object[4];
        if (flatColor != null && flatColor.length > 0) {
            unchangeColor = getColorCompat(flatColor[0]);
        }
        // Same cleaning as in getPriceDisplayStyle: "(+1,234.5%)" becomes "1234.5".
        text = text.replaceAll("[+ % , ( )]", "");
        double data = 0;
        if (text != null && !TextUtils.isEmpty(text) && StringUtil.N(text.replace(",", "").replace(".", "").replace("+", "").replace("-", "").replace("%", ""))) {
            data = StringUtil.P(text.replace(",", "").replace("%", ""));
        }


        switch (SettingHelper.bgColor) {
            case 0:
                switch (SettingHelper.upDownColor) {
                    case 0:
                        if (data > 0) {
                            obj[0] = priceDownColor;
                            obj[1] = priceUpArrowRed;
                            obj[2] = 0;//visible
                            obj[3] = DrawableRes.com_talrotia_gridview_down;
                        } else if (data < 0) {
                            obj[0] = priceUpColor;
                            obj[1] = priceDownArrowGreen;
                            obj[2] = 0;//visible
                            obj[3] = DrawableRes.com_talrotia_gridview_up;
                        } else {
                            obj[0] = unchangeColor;
                            obj[1] = priceDownArrowGreen;
                            obj[2] = 4;//invisible
                            obj[3] = DrawableRes.com_talrotia_gridview_normal;
                        }
                        break;
                    default:
                        if (data > 0) {
                            obj[0] = priceUpColor;
                            obj[1] = priceUpArrowGreen;
                            obj[2] = 0;//visible
                            obj[3] = DrawableRes.com_talrotia_gridview_up;
                        } else if (data < 0) {
                            obj[0] = priceDownColor;
                            obj[1] = priceDownArrowRed;
                            obj[2] = 0;//visible
                            obj[3] = DrawableRes.com_talrotia_gridview_down;
                        } else {
                            obj[0] = unchangeColor;
                            obj[1] = priceDownArrowRed;
                            obj[2] = 4;//invisible
                            obj[3] = DrawableRes.com_talrotia_gridview_normal;
                        }
                        break;
                }
                break;
            case 1:
                switch (SettingHelper.upDownColor) {
                    case 0:
                        if (data > 0) {
                            obj[0] = priceDownColor;
                            obj[1] = priceUpArrowRed;
                            obj[2] = 0;//visible
                            obj[3] = DrawableRes.com_talrotia_gridview_down;
                        } else if (data < 0) {
                            obj[0] = priceUpColor;
                            obj[1] = priceDownArrowGreen;
                            obj[2] = 0;//visible
                            obj[3] = DrawableRes.com_talrotia_gridview_up;
                        } else {
                            obj[0] = unchangeColor;
                            obj[1] = priceDownArrowGreen;
                            obj[2] = 4;//invisible
                            obj[3] = DrawableRes.com_talrotia_gridview_normal;
                        }
                        break;
                    default:
                        if (data > 0) {
                            obj[0] = priceUpColor;
                            obj[1] = priceUpArrowGreen;
                            obj[2] = 0;//visible
                            obj[3] = DrawableRes.com_talrotia_gridview_up;
                        } else if (data < 0) {
                            obj[0] = priceDownColor;
                            obj[1] = priceDownArrowRed;
                            obj[2] = 0;//visible
                            obj[3] = DrawableRes.com_talrotia_gridview_down;
                        } else {
                            obj[0] = unchangeColor;
                            obj[1] = priceDownArrowRed;
                            obj[2] = 4;//invisible
                            obj[3] = DrawableRes.com_talrotia_gridview_normal;
                        }
                        break;
                }
                break;
            case 2:
                switch (SettingHelper.upDownColor) {
                    case 0:
                        if (data > 0) {
                            obj[0] = priceDownColor;
                            obj[1] = priceUpArrowRed;
                            obj[2] = 0;//visible
                            obj[3] = DrawableRes.com_talrotia_gridview_dark_down;
                        } else if (data < 0) {
                            obj[0] = priceUpColor;
                            obj[1] = priceDownArrowGreen;
                            obj[2] = 0;//visible
                            obj[3] = DrawableRes.com_talrotia_gridview_dark_up;
                        } else {
                            obj[0] = unchangeColor;
                            obj[1] = priceDownArrowGreen;
                            obj[2] = 4;//invisible
                            obj[3] = DrawableRes.com_talrotia_gridview_dark_normal;
                        }
                        break;
                    default:
                        if (data > 0) {
                            obj[0] = priceUpColor;
                            obj[1] = priceUpArrowGreen;
                            obj[2] = 0;//visible
                            obj[3] = DrawableRes.com_talrotia_gridview_dark_up;
                        } else if (data < 0) {
                            obj[0] = priceDownColor;
                            obj[1] = priceDownArrowRed;
                            obj[2] = 0;//visible
                            obj[3] = DrawableRes.com_talrotia_gridview_dark_down;
                        } else {
                            obj[0] = unchangeColor;
                            obj[1] = priceDownArrowRed;
                            obj[2] = 4;//invisible
                            obj[3] = DrawableRes.com_talrotia_gridview_dark_normal;
                        }
                        break;
                }
                break;
        }


        return obj;
    }



    /**
     * Reads from the "jsonSaveData" preferences file and returns null when the key is absent.
     */
    public static String getSavedJson(String key) {
        SharedPreferences sp = appContext.getSharedPreferences("jsonSaveData", Context.MODE_PRIVATE);
        if (sp != null) {
            return sp.getString(key, null);
        }
        return null;
    }

    private static final MutableLiveData liveData = new MutableLiveData<>();

    public static MutableLiveData getLiveData() {
        return liveData;
    }
    /**
     * When toast is true the message is posted to the main looper, so callers on a background
     * thread use true; false shows it on the calling thread.
     */
    public static void showToastOnThread(final String msg, boolean toast) {
        if (toast) {
            Handler mainHandler = new Handler(appContext.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showToast(msg);
                }
            });
        } else {
            showToast(msg);
        }
    }

    /**
     * Only routes beginning "finance|forex|crypto" are handled, for example
     * "finance|forex|crypto|MKT|T" sets menuParam to "MKT|T", and a route with only three parts
     * sets just the market.
     */
    public static void handleFinanceRoute(String route) {
        if (!TextUtils.isEmpty(route)) {
            if (route.startsWith("finance|forex|crypto")) {
                String[] strings = route.split("\\|");
                if (strings.length > 2) {

                    String market = strings[2];
                    String type = null;
                    if (strings.length > 3) {
                        type = strings[3];
                    }
                    menuParam = market;
                    // An empty fourth part adds nothing, so menuParam never ends with a bare "|".
                    if (!TextUtils.isEmpty(type)) {
                        menuParam += ("|"+type);
                    }
                    if (isFlagS()) {
                        getMenuCallback().hideSecBase(true);
                    }
                    // When the crypto screen is already showing its first child, the existing
                    // fragment reads menuParam itself; otherwise the main menu is changed to entry
                    // 101, child 0.
                    if (currentFragment != null && currentFragment instanceof CryptoCurrencyFragment && currentFragment.currentChildIndex == 0) {
                        ForexCommoditiesCryptocurrencyFragment commoditiesCryptocurrencyFragment = null;
                        if (currentFragment.childFM != null && currentFragment.childFM instanceof ForexCommoditiesCryptocurrencyFragment) {
                            commoditiesCryptocurrencyFragment = (ForexCommoditiesCryptocurrencyFragment) currentFragment.childFM;
                            if (commoditiesCryptocurrencyFragment != null) {
                                ((ForexCryptocurrencyFragment) commoditiesCryptocurrencyFragment.getCryptoFragment()).handlePushParams();
                            }
                        }
                    } else {
                        ModuleManager.changeMainMenuByChild(101, 0);
                    }
                }
            }
        }
    }



    public static float density;
    public static int baseSize;
    /**
     * The whole stream is read in one read() call sized by available(), and the bytes are decoded
     * with the platform default charset. A read returning -1 or an IOException gives "".
     */
    public static String readRawResource(int inputStream) {
        InputStream inputSteam = appResources.openRawResource(inputStream);
        try {
            byte[] buffer = new byte[inputSteam.available()];
            if (inputSteam.read(buffer) != -1) {
                String result = new String(buffer);
                return result;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * One PopupWindow is shared by every caller and its width is fixed on first creation. A call
     * while it is showing dismisses it instead of showing new content.
     */
    public static void showFinStatusPopup(final View view, final String content) {
        TypedArray array = currentActivity.obtainStyledAttributes(new int[]{
                AttrRes.com_talrotia_quote_finstatus_pop_bg, AttrRes.com_talrotia_quote_finstatus_pop_txt, AttrRes.com_talrotia_quote_finstatus_pop_border});
        int bg = array.getColor(0, -1);
        int txt = array.getColor(1, -1);
        int broder = array.getColor(2, -1);
        array.recycle();

        TextView textView = new TextView(AuxiliaryUtil.getCurActivity());
        //宽
        int width = (int) (140 * getScaleFactor() * density);
        int largePadding = (int) (getScaleFactor() * 5 * density);
        AuxiliaryUtil.setTextSize(textView, 12);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextColor(txt);
        textView.setPadding(largePadding, largePadding, largePadding, largePadding);
        final ImageView arrow = (ImageView) view.findViewById(ViewIds.fin_ic);
        if (dropDownPopup == null) {
            //初始化，并修改宽，高，设置自动可获得焦点
            dropDownPopup = new PopupWindow();
            dropDownPopup.setWidth(width);
            dropDownPopup.setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
            dropDownPopup.setFocusable(true);
        }
        textView.setText(content);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(5 * getScaleFactor() * density);
        drawable.setColor(bg);
        drawable.setStroke((int) (1 * getScaleFactor() * density), broder);
        dropDownPopup.setBackgroundDrawable(drawable);
        dropDownPopup.setContentView(textView);
        // The listener is set on every call so the arrow belonging to the current anchor turns
        // back on dismiss, matching the +180 rotation made when it was shown.
        dropDownPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (arrow != null) {
                    ViewCompat.animate(arrow).rotationBy(-180).setDuration(50).start();
                }
            }
        });
        if (dropDownPopup.isShowing()) {
            dropDownPopup.dismiss();
        } else {
            if (arrow != null) {
                ViewCompat.animate(arrow).rotationBy(180).setDuration(50).start();
            }
            // The popup is dropped 5 px below the anchor, with an offset of view width minus popup
            // width, which is negative when the popup is wider than the anchor.
            dropDownPopup.showAsDropDown(view, view.getWidth() - width, 5);
        }
    }



}
