/*
 * Static helpers shared by the forex screens. They parse crypto-currency, deposit and rank JSON
 * arrays with Gson and play a swipe-guide animation remembered in shared preferences. They also
 * set tab indexes from a remote-config flag, copy quote fields from a map keyed by numeric strings
 * into a PorDataStruct, and build a deposit-information popup. The tab indexes are public static
 * fields that start in the bank-forex layout and match the remote flag only after initTabIndexes
 * has run.
 */
package com.talrotia.library.marketquote.forex;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.talrotia.library.android.dynamic.bank.ForexCryptoCurrencyBean;
import com.talrotia.library.android.dynamic.bank.ForexDepositBean;
import com.talrotia.library.android.dynamic.bank.ForexRankBean;
import com.talrotia.library.android.dynamic.bank.adapter.ArraySecurityAdapter;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.CustomToast;
import com.talrotia.library.components.IToast;
import com.talrotia.library.external.struct.PorDataStruct;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.res.AnimRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import app.remoteconfig.RemoteConfig;

public abstract class ForexHelper {
    /**
     * firstTab is 0 in both layouts; initTabIndexes shows how the other indexes shift.
     */
    public static int firstTab = 0;
    //有银行汇率时的栏目索引，由 initTabIndexes() 重新设定
    public static int secondTab = 1;
    public static int thirdTab = 2;
    public static int fourthTab = 3;
    public static int fifthTab = 4;
    public static int sixthTab = 5;
    public static int seventhTab = 6;
    public static int[] columnIds = null;
    public static List cachedList = new ArrayList();

    /** 将数值经 {@link BigDecimal} 规范化后转为字串，null 或非数值时回传空字串。 */
    private static String toPlainNumber(Object value) {
        if (value == null) return "";
        try {
            // toPlainString removes exponent notation but keeps the scale: 1.2E+3 becomes 1200,
            // 1.50 stays 1.50, and a Double 1.0E-5 becomes 0.000010.
            return new BigDecimal(value.toString()).toPlainString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Null or empty input returns an empty list, and on malformed JSON the exception is printed
     * and the empty list is returned. Every List-typed value, the top-level result included, goes
     * through ArraySecurityAdapter.
     */
    public static List parseCryptoCurrencyList(String str) {
        List list = new ArrayList();
        if (!TextUtils.isEmpty(str)) {
            try {
                Gson gson = new GsonBuilder().registerTypeHierarchyAdapter(List.class,
                        new ArraySecurityAdapter()).create();
                list = gson.fromJson(str, new TypeToken<List<ForexCryptoCurrencyBean>>() {}.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Same handling as parseCryptoCurrencyList, with ForexDepositBean elements.
     */
    public static List parseDepositList(String str) {
        List list = new ArrayList();
        if (!TextUtils.isEmpty(str)) {
            try {
                Gson gson = new GsonBuilder().registerTypeHierarchyAdapter(List.class,
                        new ArraySecurityAdapter()).create();
                list = gson.fromJson(str, new TypeToken<List<ForexDepositBean>>() {}.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public static List parseRankList(String str) {
        // Unlike the other two parsers, the result starts as null, so empty input or a parse
        // failure returns null and callers must check for it.
        List list = null;
        if (!TextUtils.isEmpty(str)) {
            try {
                Gson gson = new GsonBuilder().registerTypeHierarchyAdapter(List.class,
                        new ArraySecurityAdapter()).create();
                list = gson.fromJson(str, new TypeToken<List<ForexRankBean>>() {}.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * 显示滑动提示（只显示一次）
     */
    public static void showSwipeGuide(View rootView) {
        if (rootView == null) {
            return;
        }

        // The flag GUIDE_ANIM_FOREX in the private guide_pref file records that the guide was
        // shown; once it is true the method returns at once.
        final SharedPreferences settings = AppJumpUtil.appContext.getSharedPreferences("guide_pref", Context.MODE_PRIVATE);
        boolean hasDisplayedGuideAnimation = settings.getBoolean("GUIDE_ANIM_FOREX", false);

        if (hasDisplayedGuideAnimation) {
            return;
        }

        // If the layout has no gesture view nothing happens and the flag stays unset, so the guide
        // is tried again on the next call.
        final ImageView gesture = rootView.findViewById(ViewIds.gesture);
        if (gesture != null) {
            // The cast requires the gesture view's parent to be a LinearLayout. The right margin
            // is 70 scaled by the scale factor and density, e.g. density 3 and scale 1 give 210
            // pixels.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) gesture.getLayoutParams();
            lp.setMargins(0, 0, (int) (AppJumpUtil.getScaleFactor() * 70 * AppJumpUtil.density), 0);
            AppJumpUtil.setViewSize(gesture, 50, 50);
            final int tips = StringRes2.com_talrotia_forex_comparison_animation;
            final Animation animation = AnimationUtils.loadAnimation(AppJumpUtil.appContext, AnimRes.com_talrotia_forex_swipe);

            final String toastText = AppJumpUtil.getResString(tips);
            animation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    gesture.setVisibility(View.VISIBLE);
                    IToast toast = CustomToast.makeText(AppJumpUtil.appContext, toastText, Toast.LENGTH_SHORT);

                    TextView toastTV = null;
                    // The toast's first child is taken to be its text view; if the view is missing
                    // or laid out differently, the exception is printed and the toast still shows
                    // at its own text size.
                    try {
                        View toastLayout = toast.getView();
                        toastTV = (TextView) ((ViewGroup) toastLayout).getChildAt(0);
                        AppJumpUtil.setScaledTextSize(toastTV, 16);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    // The flag is written when the animation starts, not when it ends, so a guide
                    // interrupted midway still counts as shown; apply saves it without blocking.
                    if (settings != null) {
                        settings.edit().putBoolean("GUIDE_ANIM_FOREX", true).apply();
                    }
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    gesture.setVisibility(View.GONE);
                }
            });
            gesture.startAnimation(animation);
        }
    }

    /**
     * With bank forex on, the tabs are numbered 0 to 6. With it off, secondTab shares index 0 with
     * firstTab and every later tab moves down one, e.g. thirdTab goes from 2 to 1.
     */
    public static void initTabIndexes() {
        if (RemoteConfig.isBankForexOn()) {
            firstTab = 0;
            secondTab = 1;
            thirdTab = 2;
            fourthTab = 3;
            fifthTab = 4;
            sixthTab = 5;
            seventhTab = 6;
        } else {
            firstTab = 0;
            secondTab = 0;
            thirdTab = 1;
            fourthTab = 2;
            fifthTab = 3;
            sixthTab = 4;
            seventhTab = 5;
        }
    }

    /**
     * 填充PorData
     */
    public static void fillPorData(String instCode, PorDataStruct porDataStruct, Map map) {
        // The map must not be null. Only keys present in it overwrite fields, so fields for absent
        // keys keep earlier values. A key present with a null or non-numeric value sets an empty
        // string through toPlainNumber.
        porDataStruct.setCode(instCode);

        if (map.containsKey("34")) {
            porDataStruct.setNominal(toPlainNumber(map.get("34")));
        }
        if (map.containsKey("41")) {
            porDataStruct.setHigh(toPlainNumber(map.get("41")));
        }
        if (map.containsKey("42")) {
            porDataStruct.setLow(toPlainNumber(map.get("42")));
        }

        if (map.containsKey("40")) {
            porDataStruct.setChg(toPlainNumber(map.get("40")));
        }
        if (map.containsKey("36")) {
            // Key 36 is formatted by StringUtil.formatPercent with 2 decimals rather than by
            // toPlainNumber.
            porDataStruct.setChgPercent(StringUtil.formatPercent(map.get("36"), 2, true));
        }

    }

    /**
     * 显示相应的汇率的汇入相关的存款信息
     *
     * @param parentView      弹窗所依附的视图，为 null 时不显示
     * @param typeDepositInfo 之前的弹窗，正在显示时先关闭
     * @param depositInfo     存款信息文字，空白时显示 "--"
     */
    public static PopupWindow showDepositInfoPopup(View parentView, PopupWindow typeDepositInfo, String depositInfo) {
        try {
            // Callers pass back the popup returned last time, so it is dismissed before a new one
            // takes its place.
            if (typeDepositInfo != null && typeDepositInfo.isShowing()) {
                typeDepositInfo.dismiss();
            }
            typeDepositInfo = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            LayoutInflater layoutInflater = LayoutInflater.from(AppJumpUtil.currentActivity);
            View contentView = layoutInflater.inflate(LayoutRes.com_talrotia_forex_deposit_info_pop, null);
            Button butOk = contentView.findViewById(ViewIds.but_ok);
            TextView content = contentView.findViewById(ViewIds.content);
            content.setText(StringUtil.isBlank(depositInfo) ? "--" : depositInfo);
            View main_linearlayout = contentView.findViewById(ViewIds.main_linearlayout);
            AppJumpUtil.setViewSize(main_linearlayout, 300,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            typeDepositInfo.setContentView(contentView);
            // The empty background, together with focusable and outside-touchable, lets touches
            // outside the content and the back key close the popup.
            typeDepositInfo.setBackgroundDrawable(new BitmapDrawable());
            typeDepositInfo.setFocusable(true);
            typeDepositInfo.setOutsideTouchable(true);

            // A final copy is needed because the parameter is reassigned above and the click
            // listener must capture a fixed reference.
            final PopupWindow popupRef = typeDepositInfo;
            butOk.setOnClickListener(new View.OnClickListener() {
                public void onClick(View optView) {
                    if (popupRef != null) {
                        if (popupRef.isShowing()) {
                            popupRef.dismiss();
                        }
                    }
                }
            });
            // With a null parentView the popup is built and returned but never shown.
            if (parentView != null) {
                typeDepositInfo.showAtLocation(parentView, Gravity.CENTER, 0, 0);
            }
            return typeDepositInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return typeDepositInfo;
    }

}
