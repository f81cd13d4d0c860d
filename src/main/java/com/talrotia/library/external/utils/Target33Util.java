/*
 * Runs the notification permission flow on Android 13 and on older releases, and wraps several
 * framework calls whose signatures changed at API 33. Permission requests and the settings screen
 * are started with fixed request codes: the caller's code on click (results are handled only for
 * 123 or 124), 321 at startup, and 1122 for settings. The hosting Activity must forward
 * onRequestPermissionsResult and onActivityResult to handleRequestPermissionsResult and
 * handleOnActivityResult for the flow to finish. A grant, or a return from settings, ends in
 * refreshNoticeSetting. A click-path refusal treated as permanent, or notifications being off
 * below API 33, leads to a non-cancelable dialog that can open the app's notification settings.
 */
package com.talrotia.library.external.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.webkit.WebSettings;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.LiveDataBus;
import com.talrotia.library.external.contants.LiveDataBusKeys;

import java.io.Serializable;
import java.lang.reflect.Method;

import app.res.StringRes2;

/**
 * target 33 适配的工具类
 */
public class Target33Util {
    /**
     * The value posted is SettingHelper.enable_notice as read after checkNoticeRight and
     * resetNoticeDefaultValue have run; observers of newsNotifyKey receive it.
     */
    private static void refreshNoticeSetting() {
        LogUtil.i("target33", "checkNotice ,检查 notice的default值");
        SettingHelper.checkNoticeRight();
        SettingHelper.resetNoticeDefaultValue(AppGlobals.appContext);
        LiveDataBus.getInstance().with(LiveDataBusKeys.newsNotifyKey).postValue(SettingHelper.enable_notice);
    }

    /**
     * 用户点击 新闻通知 开关
     */
    public static void checkNotificationPermissionOnClick(Activity act, int req) {
        // On API 33+ a runtime request is made only while the permission is denied, and its answer
        // reaches handleRequestPermissionsResult under req; if the permission is already granted,
        // nothing happens. Below 33 there is no runtime permission, so the app-level notification
        // setting is checked and the dialog is shown directly when notifications are off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(act, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(act, new String[]{Manifest.permission.POST_NOTIFICATIONS}, req);
            }
        } else {
            if (!SettingHelper.isNotificationEnabled(act)) {
                showNotificationDialog(act, req);
            }
        }
    }


    /**
     * 每次启动 app 判断一下
     * 检查通知权限
     */
    public static void checkNotificationPermissionOnStartApp(Activity act) {
        try {
            LogUtil.i("target33", "checkNotificationPermissionOnStartApp 开始");
            // Startup asks only on API 33+ and uses code 321, whose denial is just logged; older
            // releases are not checked here. Any exception is printed and logged, so startup
            // continues.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(act, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED) {
                    LogUtil.e("target33", "requestPermissions");
                    ActivityCompat.requestPermissions(act, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 321);
                }
            }
            LogUtil.i("target33", "checkNotificationPermissionOnStartApp 结束");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.i("target33", "error了  " + e);
        }
    }

    //打开通知设置面板
    private static void openNotificationSettings(Activity act) {
        // Both attempts use code 1122, so handleOnActivityResult refreshes whichever screen
        // returns. If launching the notification settings screen throws, the catch opens the app
        // details screen instead; an exception from that second launch is not caught.
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, act.getPackageName());
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, act.getApplicationInfo().uid);
            intent.putExtra("app_package", act.getPackageName());
            intent.putExtra("app_uid", act.getApplicationInfo().uid);
            act.startActivityForResult(intent, 1122);
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", act.getPackageName(), null));
            act.startActivityForResult(intent, 1122);
        }
    }

    /**
     * Nothing beyond the dialog's own dismissal happens, and no screen is opened.
     */
    private static void onCancelClick(DialogInterface dialog, int which) {
        //不跳转了
    }

    private static void onOpenSettingsClick(Activity act, DialogInterface dialog, int which) {
        openNotificationSettings(act);
    }

    /**
     * 从设置页返回后调用,刷新一次 notice
     */
    public static void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        // Only code 1122 is handled; resultCode and data are ignored, so the refresh runs however
        // the user left settings.
        if (requestCode == 1122) {
            LogUtil.i("target33", "onActivityResult   " + SettingHelper.isNotificationEnabled(AppGlobals.appContext));
            refreshNoticeSetting();
        }
    }

    public static void handleRequestPermissionsResult(Activity act, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty results array, as delivered when a request is interrupted, is ignored; this
        // also guards the grantResults[0] reads below.
        if (null == grantResults || 0 >= grantResults.length) {
            return;
        }
        // Only the first result is read, since every request here asks for the single notification
        // permission.
        if (requestCode == 123 || requestCode == 124) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                LogUtil.i("target33", "click check 授权成功了");
                refreshNoticeSetting();
            } else {
                // 用户拒绝了通知权限
                if (ActivityCompat.shouldShowRequestPermissionRationale(act, Manifest.permission.POST_NOTIFICATIONS)) {
                    LogUtil.i("target33", "click check 本次拒绝");
                } else {
                    // After a denial, a false from shouldShowRequestPermissionRationale is taken
                    // as a permanent refusal. The settings dialog is then shown with the same
                    // request code, which picks its wording.
                    LogUtil.i("target33", "click check 永久拒绝了");
                    showNotificationDialog(act, requestCode);
                }
            }
        } else if (requestCode == 321) {
            LogUtil.e("target33", "start app 的handleRequestPermissionsResult ");
            // A denial under the startup code 321 is only logged and shows no dialog; a grant
            // refreshes the setting as on the click path.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                LogUtil.i("target33", "start app 授权成功 ");
                refreshNoticeSetting();
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(act, Manifest.permission.POST_NOTIFICATIONS)) {
                    LogUtil.i("target33", "start app 本次拒绝");
                } else {
                    LogUtil.i("target33", "start app 永久拒绝了");
                }
            }
        }
    }

    /**
     * API 33 以下时，通过反射调用 WebSettings.setAppCachePath()
     */
    public static void handleWebSettings_setAppCachePath(WebSettings webSettings, String appCachePath) {
        if (null == webSettings) {
            return;
        }
        // A null settings object, a null or empty path, or API 33+ each return before any
        // reflection is attempted.
        if (null == appCachePath || appCachePath.isEmpty()) {
            return;
        }
        // Android 13 或者更高,不再调用这个方法.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return;
        }
        //反射调用
        try {
            // The method is found on the WebSettings class and invoked on the given instance, so
            // the runtime subclass's override runs. Throwable is caught, so a missing method or a
            // linkage error is only printed.
            @SuppressLint("SoonBlockedPrivateApi") Method method = Class.forName("android.webkit.WebSettings").getDeclaredMethod("setAppCachePath", String.class);
            method.setAccessible(true);
            method.invoke(webSettings, appCachePath);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private static void showNotificationDialog(Activity act, int req) {
        // Code 124 selects the notification dialog text; every other code, including 123, gets the
        // other title and tip.
        if (req == 124) {
            showPermissionDialog(act, AppGlobals.getResString(StringRes2.com_talrotia_notification_dialog_title), AppGlobals.getResString(StringRes2.com_talrotia_notification_dialog_content));
        } else {
            showPermissionDialog(act, AppGlobals.getResString(StringRes2.com_talrotia_checkversion_title), AppGlobals.getResString(StringRes2.com_talrotia_setting_notice_disenable_tip1));
        }
    }

    /**
     * 兼容 33 的 packageManager.getPackageInfo
     *
     * @throws PackageManager.NameNotFoundException
     */
    public static PackageInfo getPackageInfoCompat(PackageManager packageManager, String packageName, int minVersion) throws PackageManager.NameNotFoundException {
        // minVersion is passed as the flags argument: on API 33+ it is wrapped with
        // PackageInfoFlags.of, otherwise the int overload is used. NameNotFoundException
        // propagates from either branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(minVersion));
        } else {
            return packageManager.getPackageInfo(packageName, minVersion);
        }
    }

    /**
     * 获取 parcelable类 从Bundle中
     */
    public static <T extends Parcelable> T getParcelableCompat(Bundle bundle, String key, Class<T> photoClass) {
        T t;
        // Only the API 33+ branch checks the stored value against the given class; below it, the
        // untyped getter's result is returned unchecked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            t = bundle.getParcelable(key, photoClass);
        } else {
            t = bundle.getParcelable(key);
        }
        return t;
    }

    /**
     * 获取 parcelable类 从intent中
     */
    public static <T extends Parcelable> T getParcelableExtraCompat(Intent intent, String key, Class<T> photoClass) {
        T t;
        // Same version split as getParcelableCompat, applied to an Intent extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            t = intent.getParcelableExtra(key, photoClass);
        } else {
            t = intent.getParcelableExtra(key);
        }
        return t;
    }

    /**
     * 获取serializable类 从Bundle 中
     */
    public static <T extends Serializable> T getSerializableCompat(Bundle bundle, String key, Class<T> serializableClass) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return bundle.getSerializable(key, serializableClass);
        } else {
            // Below API 33 the cast is unchecked, so a value of another type surfaces as a
            // ClassCastException only where the caller uses it as T.
            return (T) bundle.getSerializable(key);
        }
    }

    public static <T extends Serializable> T getSerializableExtraCompat(Intent intent, String key, Class<T> serializableClass) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Same version split and unchecked older-release cast as getSerializableCompat,
            // applied to an Intent extra.
            return intent.getSerializableExtra(key, serializableClass);
        } else {
            return (T) intent.getSerializableExtra(key);
        }
    }

    private static void showPermissionDialog(Activity act, String title, String content) {

        // setCancelable(false) means back presses and outside taps can't dismiss the dialog. The
        // negative button only closes it; the positive one opens notification settings under code
        // 1122.
        new AlertDialog.Builder(act).setTitle(title).setMessage(content).setCancelable(false).setNegativeButton(AuxiliaryUtil.getString(StringRes2.com_talrotia_cancel), Target33Util::onCancelClick).setPositiveButton(AuxiliaryUtil.getString(StringRes2.com_talrotia_quote_screencap_dialog_btn_setting), (dialog, which) -> onOpenSettingsClick(act, dialog, which)).show();
    }
}
