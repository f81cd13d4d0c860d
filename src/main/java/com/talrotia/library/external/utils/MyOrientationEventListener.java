/*
 * Watches device tilt and, when the phone is turned to landscape while the app is in the
 * foreground, opens a landscape screen chosen from the current main fragment and its child, then
 * stops listening. It shares state with AppJumpUtil: isLandscape and isBackKeyReturn gate the
 * switch, currentActivity is the launch origin, and getMainFragment picks the branch.
 * SettingHelper.smartChartRotate can allow the switch even when system auto-rotate is off. Warrant
 * screens go to LandActvity with their saved state, and the other screens go through
 * AppJumpUtil.openChart with a quote code. After a handled landscape turn the listener is
 * disabled, so it reacts again only once enable() is called.
 */
package com.talrotia.library.external.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.OrientationEventListener;

import androidx.fragment.app.Fragment;

import com.talrotia.library.android.mq.ChartActivity;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.ChartFlags;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.mq.MenuNavigation;
import com.talrotia.library.marketquote.forex.ForexComparisonFragment;
import com.talrotia.library.marketquote.forex.ForexMainFragment;
import com.talrotia.library.mq.market.warrant.LandActvity;
import com.talrotia.library.market.quote.QuoteMainFragment;
import com.talrotia.library.market.quote.QuoteContainerFragment;
import com.talrotia.library.market.quote.QuoteMainFragment2;
import com.talrotia.library.market.quote.QuoteMainFragment3;
import com.talrotia.library.market.quote.QuoteRevampActivity;
import com.talrotia.library.market.quote.QuoteTabFragment;

import app.login.LoginDialog;

import app.futures.watchlist.FuturesMainFragment;
import app.futures.watchlist.FuturesMainFragment2;

import app.market.IntervalGainerFragment;
import app.market.MarketFragment;
import app.market.MarketMainFragment;

import app.warrant.cbbc.WarrantCbbcFragment;
import app.warrant.cbbc.WarrantCbbcFragment2;

public class MyOrientationEventListener extends OrientationEventListener {
    /**
     * Kept only to reach the content resolver for the system auto-rotate setting.
     */
    private Context context;

    public MyOrientationEventListener(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Starts LandActvity with activity type 1 from the fragment itself, so the result comes back
     * to that fragment under request code 10102.
     */
    void launchLandActivity(Fragment fragment){
        Intent landIntent = new Intent(AppJumpUtil.currentActivity, LandActvity.class);
        landIntent.putExtra(LandActvity.ACTIVITY_TYPE_KEY, 1);
        fragment.startActivityForResult(landIntent, 10102);
    }

    /**
     * Passes the fragment's save case and underlying flag in a nested bundle, plus the quote code
     * when the current activity is QuoteRevampActivity. WarrantCbbcFragment gets activity type 0,
     * and any other fragment, such as WarrantCbbcFragment2, gets 2; the request code is 10101.
     */
    void launchLandActivityWithState(Fragment fragment, int saveCase, boolean showUnderly){
        Intent intent = new Intent(AppJumpUtil.currentActivity, LandActvity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("saveCase", saveCase);
        bundle.putBoolean("showUnderly", showUnderly);
        if(AppJumpUtil.currentActivity instanceof QuoteRevampActivity){
            bundle.putString("key_quote_code", ((QuoteRevampActivity) AppJumpUtil.currentActivity).quoteCode);
        }
        intent.putExtra("bundle", bundle);
        int activityType = fragment instanceof WarrantCbbcFragment ? 0 : 2;
        intent.putExtra(LandActvity.ACTIVITY_TYPE_KEY, activityType);
        fragment.startActivityForResult(intent, 10101);
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // Stays -1 if the setting is missing, and since -1 is not 0, a missing setting lets
        // rotation through as if auto-rotate were on.
        int accelerometerRotation = -1;
        try {
            accelerometerRotation = Settings.System.getInt(context.getContentResolver(),Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        // When auto-rotate is off (0), the code still proceeds if smartChartRotate is set; several
        // branches below then return on 0, so in that mode only some screens switch.
        if(SettingHelper.smartChartRotate || accelerometerRotation != 0){
        if (orientation != -1) {//手机平放时，检测不到有效的角度
            // Early returns for the menu, the login dialog, a floating window or an active chart
            // lock leave the listener enabled, so it tries again on the next reading.
            if(AppJumpUtil.getAppStatus().isAppOnForeground()) {
                if (MenuNavigation.isShowing()) {
                    return;
                }
                if(LoginDialog.loginDialog != null && LoginDialog.loginDialog.isShowing()){
                    return;
                }
                if((AppJumpUtil.getWindowHandler() != null && AppJumpUtil.getWindowHandler().isWindowShowing()) || (ChartFlags.lockRequested && ChartFlags.lockActive)){
                    return;
                }
                // Past this check, readings count as portrait when strictly within 15 degrees of 0
                // or 180 and as landscape when strictly within 15 degrees of 90 or 270, on a
                // device whose natural orientation is not landscape; the roles swap when
                // isNaturalLandscape() is true. For example, 92 on a phone is landscape, while 40
                // matches neither band and changes nothing.
                if(AppJumpUtil.isLandscape){
                    //已经是横柜，不需要再重复监听切换
                    return;
                }
                //只检测是否有四个角度的改变
                if ((!AppJumpUtil.isNaturalLandscape()
                        && (orientation > 345
                        || orientation < 15
                        || (orientation > 165 && orientation < 195)))
                        || (AppJumpUtil.isNaturalLandscape()
                        && ((orientation > 75 && orientation < 105) || (orientation > 255
                        && orientation < 285)))){//竖屏
                    //改变角度是竖屏
                    AppJumpUtil.isLandscape = false;
                    // Reaching portrait clears the back-key flag, so the next landscape turn may
                    // launch a landscape screen again.
                    if(AppJumpUtil.isBackKeyReturn){
                        //竖的返回键不需要检测
                        AppJumpUtil.isBackKeyReturn = false;
                    }
                } else if (((AppJumpUtil.isNaturalLandscape()
                        && (orientation > 345
                        || orientation < 15
                        || (orientation > 165 && orientation < 195)))
                        || (!AppJumpUtil.isNaturalLandscape()
                        && ((orientation > 75 && orientation < 105) || (orientation > 255
                        && orientation < 285))))){//横屏
                    //改变角度是横屏
                    //以下进行横屏处理
                    if(!AppJumpUtil.isBackKeyReturn){//只有在不是返回键的情况下，才去启动横屏界面
                        // Quote screens: only a QuoteTabFragment child is handled. A warrant child
                        // opens LandActvity unless system auto-rotate is off, and any other child
                        // opens the chart for the current stock code.
                        if(AppJumpUtil.getMainFragment() instanceof QuoteMainFragment2
                                || AppJumpUtil.getMainFragment() instanceof QuoteMainFragment) {
                            RefreshContentFragment fragment = AppJumpUtil.getMainFragment().childFM;
                            if(fragment!=null&&fragment instanceof QuoteTabFragment){
                                RefreshContentFragment f = ((QuoteTabFragment)fragment).child;
                                if(f!=null&&f instanceof WarrantCbbcFragment) {
                                    if (accelerometerRotation == 0) {
                                        return;
                                    }
                                    WarrantCbbcFragment warrantCbbcFragment = (WarrantCbbcFragment) f;
                                    launchLandActivityWithState(warrantCbbcFragment, warrantCbbcFragment.getCaseType(), warrantCbbcFragment.isShowUnderly());
                                }else {
                                    String quoteCode = AppJumpUtil.getStockCode();
                                    // The source becomes I5A for codes starting with SH. or SZ.,
                                    // for example SH.600000, and stays I5 otherwise, including for
                                    // a null code.
                                    String source = "I5";
                                    if(quoteCode != null
                                            && (quoteCode.startsWith("SH.") || quoteCode.startsWith("SZ.")))
                                        source = "I5A";
                                    AppJumpUtil.openChart(AppJumpUtil.currentActivity, quoteCode, source, true);
                                }
                            }
                        } else if(AppJumpUtil.getMainFragment() instanceof QuoteMainFragment3 ){
                            RefreshContentFragment fragment = AppJumpUtil.getMainFragment().childFM;
                            if(fragment != null && fragment instanceof QuoteContainerFragment){
                                // An open guide dialog on the container blocks the switch and
                                // leaves the listener enabled.
                                Dialog relatedDialog = ((QuoteContainerFragment)fragment).guideDialog;
                                if(relatedDialog != null && relatedDialog.isShowing()){
                                    return;
                                }

                                RefreshContentFragment f = ((QuoteContainerFragment)fragment).child;
                                if(f!=null&&f instanceof WarrantCbbcFragment2) {
                                    if (accelerometerRotation == 0) {
                                        return;
                                    }
                                    WarrantCbbcFragment2 warrantCbbcFragment = (WarrantCbbcFragment2) f;
                                    launchLandActivityWithState(warrantCbbcFragment, warrantCbbcFragment.getSaveCase(), warrantCbbcFragment.isShowUnderly());
                                }else {
                                    // The code comes only from a QuoteRevampActivity; otherwise
                                    // null is passed to openChart with source I5.
                                    String currentQuoteCode = null;
                                    if(AppJumpUtil.currentActivity instanceof QuoteRevampActivity){
                                        currentQuoteCode = ((QuoteRevampActivity) AppJumpUtil.currentActivity).quoteCode;
                                    }
                                    String source = "I5";
                                    if(currentQuoteCode != null
                                            && (currentQuoteCode.startsWith("SH.") || currentQuoteCode.startsWith("SZ.")))
                                        source = "I5A";
                                    AppJumpUtil.openChart(AppJumpUtil.currentActivity, currentQuoteCode, source, true);
                                }
                            }
                        } else if(AppJumpUtil.getMainFragment() instanceof FuturesMainFragment2
                                ||  AppJumpUtil.getMainFragment() instanceof FuturesMainFragment){
                            // Futures screens chart AppJumpUtil.futuresCode with source I5,
                            // whatever the auto-rotate setting.
                            AppJumpUtil.openChart(AppJumpUtil.currentActivity, AppJumpUtil.futuresCode, "I5", true);
                        }else if(AppJumpUtil.getMainFragment() instanceof MarketFragment
                                ||  AppJumpUtil.getMainFragment() instanceof MarketMainFragment){
                            // Market screens switch only with system auto-rotate on;
                            // smartChartRotate alone is not enough here.
                            if(accelerometerRotation == 0) {
                                return;
                            }
                            RefreshContentFragment f = AppJumpUtil.getMainFragment().childFM;
                            if (f instanceof WarrantCbbcFragment) {
                                WarrantCbbcFragment warrantCbbcFragment = (WarrantCbbcFragment) f;
                                launchLandActivityWithState(warrantCbbcFragment, warrantCbbcFragment.getCaseType(), warrantCbbcFragment.isShowUnderly());
                            }
                            // The child is read again and tested on its own, so an
                            // IntervalGainerFragment child goes through launchLandActivity without
                            // saved state.
                            RefreshContentFragment current = AppJumpUtil.getMainFragment().childFM;
                            if(current instanceof IntervalGainerFragment){
                                launchLandActivity(current);
                            }
                        } else if(AppJumpUtil.getMainFragment() instanceof ForexMainFragment){
                            RefreshContentFragment f = AppJumpUtil.getMainFragment().childFM;
                            if(f!=null&&f instanceof ForexComparisonFragment){
                                // The chart code is built from the selected currency, so USD gives
                                // FOREX.USD/HKD.
                                String selectedCode = "FOREX."+((ForexComparisonFragment) f).getCurrencyCode()+"/HKD";
                                AppJumpUtil.openChart(AppJumpUtil.currentActivity, selectedCode, "I5", true);
                            }
                        }
                        // This runs after any branch above, so a ChartActivity already on top is
                        // started again in HORIZONTAL mode.
                        if(AppJumpUtil.currentActivity instanceof ChartActivity){
                            //改为初始模式
                            SettingHelper.changeChartMode(SettingHelper.HORIZONTAL);
                            final Intent i = new Intent(AppJumpUtil.currentActivity, ChartActivity.class);
                            AppJumpUtil.currentActivity.startActivity(i);
                        }
                        // Disabling happens for every landscape reading that gets this far, even
                        // when no branch matched the main fragment; the early returns inside
                        // branches skip it.
                        disable();
                    }
                }
            }
        }
        }
    }
}
