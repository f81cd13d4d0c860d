/*
 * Keeps an Activity's content clear of the system bars and the display cutout, can paint its own
 * status and navigation bar backgrounds, and picks light or dark bar icons from a color's
 * brightness. setupSystemBarInsets installs an insets listener on the content view. On each insets
 * dispatch, applyWindowInsets pads that view. When the shared static displayMode equals 2, it also
 * places colored Views in the decor view through drawBarBackground and sets the icon appearance.
 * setNavigationBar is a separate path: it colors the platform navigation bar, sets the standard
 * light flag, then tries each vendor-specific hook by reflection, and each hook swallows its own
 * failures. The two generated view ids and displayMode are process-wide static state shared by
 * every Activity.
 */
package com.talrotia.library.external.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import androidx.core.graphics.Insets;
import androidx.core.view.DisplayCutoutCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class SystemBarUtil {

    // 缓存视图ID，避免重复生成
    private static final int statusBarViewId = View.generateViewId();
    private static final int navigationBarViewId = View.generateViewId();
    // 为2时自行绘制状态栏和导航栏背景
    public static int displayMode = 1;

    // 根据颜色亮度判断是否为浅色
    private static boolean isLightColor(int color) {
        // 使用ITU-R BT.601系数计算亮度
        double luminance = (0.299 * Color.red(color) +
                0.587 * Color.green(color) +
                0.114 * Color.blue(color)) / 255;

        // Alpha is ignored; pure white gives 1.0 and counts as light, while grey 0x808080 gives
        // 128/255 ≈ 0.502 (light) and 0x7F7F7F gives ≈ 0.498 (dark).
        return luminance > 0.5;
    }

    /**
     * 应用Window Insets的核心逻辑
     */
    private static WindowInsetsCompat applyWindowInsets(ViewGroup decorView, int statusBarColor, Activity activity, int navigationBarColor, View v, WindowInsetsCompat insets) {
        // 获取系统栏Insets（状态栏+导航栏）
        Insets systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());

        // 获取系统栏各边的Insets
        int bottomInset = systemBarsInsets.bottom;
        // The bottom, left and right insets are kept separately because they decide which edge the
        // navigation bar background is drawn on further down.
        int leftInset = systemBarsInsets.left;
        int rightInset = systemBarsInsets.right;

        // API 28+: 处理挖孔屏DisplayCutout
        int cutoutLeft = 0, cutoutTop = 0, cutoutRight = 0, cutoutBottom = 0;
        // Cutout safe insets stay 0 below API 28 or when no cutout is reported. Each side of the
        // padding takes the larger of the bar inset and the cutout inset, e.g. an 80 px status bar
        // and a 96 px top cutout give 96 px top padding. The padding replaces whatever padding the
        // content view had and is applied whatever displayMode is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DisplayCutoutCompat cutout = insets.getDisplayCutout();
            if (cutout != null) {
                cutoutLeft = cutout.getSafeInsetLeft();
                cutoutTop = cutout.getSafeInsetTop();
                cutoutRight = cutout.getSafeInsetRight();
                cutoutBottom = cutout.getSafeInsetBottom();
            }
        }


        // 内容避让系统栏和挖孔区域
        v.setPadding(
                Math.max(systemBarsInsets.left, cutoutLeft),
                Math.max(systemBarsInsets.top, cutoutTop),
                Math.max(systemBarsInsets.right, cutoutRight),
                Math.max(systemBarsInsets.bottom, cutoutBottom)
        );

        // displayMode is read on every insets dispatch, so a change takes effect on the next
        // dispatch. For any value other than 2, only the padding above is applied, and bar views
        // added on earlier passes are left as they are.
        if (displayMode == 2) {

            // 绘制状态栏背景
            int statusBarWidth = decorView.getWidth() - systemBarsInsets.left - systemBarsInsets.right;
            // The status bar view starts at the left inset and is narrowed by both side insets, so
            // with a 1080 px wide decor view and a 126 px right inset it is 954 px wide.
            drawBarBackground(
                    decorView,
                    statusBarViewId,
                    statusBarColor,
                    systemBarsInsets.left, 0,
                    systemBarsInsets.left + statusBarWidth,
                    systemBarsInsets.top
            );

            // Status bar icon appearance is changed only on API 30+, inside setStatusBarIconColor.
            setStatusBarIconColor(activity, statusBarColor);
            if (displayMode == 2) {
                // The platform navigation bar is made transparent and, on API 29+, its contrast
                // enforcement is turned off, so the view drawn below is what appears behind the
                // bar.
                activity.getWindow().setNavigationBarColor(Color.TRANSPARENT); // 确保全透明
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    activity.getWindow().setNavigationBarContrastEnforced(false);
                }
                //绘制导航栏背景
                if (bottomInset > 0) {
                    // Exactly one edge is chosen: bottom first, then left, then right. E.g. in a
                    // 1080×2400 decor view with a 63 px bottom inset, the bar spans y 2337 to 2400
                    // across the full width. When all three insets are 0, no call is made, so a
                    // view drawn on an earlier pass keeps its old bounds.
                    drawBarBackground(
                            decorView,
                            navigationBarViewId,
                            navigationBarColor,
                            0, decorView.getHeight() - bottomInset,
                            decorView.getWidth(),
                            decorView.getHeight()
                    );
                } else if (leftInset > 0) {
                    // Left-edge bar: full decor height, leftInset pixels wide, starting at the
                    // origin.
                    drawBarBackground(
                            decorView,
                            navigationBarViewId,
                            navigationBarColor,
                            0, 0,
                            leftInset,
                            decorView.getHeight()
                    );
                } else if (rightInset > 0) {
                    // Right-edge bar: starts rightInset pixels before the decor view's right edge
                    // and spans its full height.
                    drawBarBackground(
                            decorView,
                            navigationBarViewId,
                            navigationBarColor,
                            decorView.getWidth() - rightInset, 0,
                            decorView.getWidth(),
                            decorView.getHeight()
                    );
                }
                setNavigationBarIconColor(activity, navigationBarColor);
            }

        }

        // The insets are returned unconsumed, so the content view's children still receive them.
        return insets;
    }


    // 设置浅色导航栏（适配Android 8.0+）
    private static void setLightNavigationBar(Window window, boolean isLight) {
        int sdkVersion = Build.VERSION.SDK_INT;
        // On API 30+ the mask limits the change to the light-navigation-bar bit, leaving other
        // appearance bits untouched; a null controller leaves everything unchanged.
        if (sdkVersion >= Build.VERSION_CODES.R) {
            WindowInsetsController controller = window.getInsetsController();
            if (controller != null) {
                int flags = isLight ? WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS : 0;
                controller.setSystemBarsAppearance(
                        flags,
                        WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
                );
            }
        } else if (sdkVersion >= Build.VERSION_CODES.O) {
            // On API 26–29 the system UI visibility flags are read, the one bit is set or cleared,
            // and the result is written back so the other flags survive; below API 26 nothing is
            // done.
            View decorView = window.getDecorView();
            int flags = decorView.getSystemUiVisibility();
            if (isLight) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }
            decorView.setSystemUiVisibility(flags);
        }
    }

    // 华为ROM导航栏适配
    private static void setHuaweiNavigationBarMode(Window window, boolean isLight) {
        try {
            final int NAVIGATION_BAR_COLOR_LIGHT = 1; // 浅色模式
            final int NAVIGATION_BAR_COLOR_DARK = 0;  // 深色模式

            Class<?> viewExCls = Class.forName("com.huawei.android.view.ViewEx");
            Method setMode = viewExCls.getMethod("setNavigationBarColorMode", Window.class, int.class);
            // The method is invoked with a null receiver, i.e. as a static method. A light
            // background passes 1 and a dark one 0. A missing class or method throws inside the
            // try and is ignored.
            setMode.invoke(null, window, isLight ? NAVIGATION_BAR_COLOR_LIGHT : NAVIGATION_BAR_COLOR_DARK);
        } catch (Exception ignored) {
            // 忽略异常，兼容不支持的设备
        }
    }

    // 小米ROM导航栏适配
    private static void setMiuiNavigationBarDarkMode(Window window, boolean isLightColor) {
        try {
            // 获取 MIUI 专用的 LayoutParams 常量
            final int NAVIGATION_BAR_DARK_MODE = getMiuiNavigationBarDarkModeFlag();

            // 使用反射调用 setExtraFlags 方法
            Class<?> windowClass = window.getClass();
            // getMethod finds setExtraFlags only if the runtime Window class declares or inherits
            // it as public; otherwise the catch makes this a no-op.
            Method setExtraFlags = windowClass.getMethod(
                    "setExtraFlags",
                    int.class,
                    int.class
            );

            // 根据背景亮度设置标志位
            int flags = isLightColor ? NAVIGATION_BAR_DARK_MODE : 0;
            // The flag is set for a light background and cleared otherwise, and passing it as the
            // mask confines the change to that one bit.
            int mask = NAVIGATION_BAR_DARK_MODE;

            setExtraFlags.invoke(window, flags, mask);
        } catch (Exception ignored) {
            // 忽略异常，兼容不支持的设备
        }

    }

    private static int getMiuiNavigationBarDarkModeFlag() throws Exception {
        // Throws when the layout-params class or its field is absent; the caller's catch turns
        // that into a no-op.
        Class<?> lpClass = Class.forName("android.view.MiuiWindowManager$LayoutParams");
        Field field = lpClass.getField("EXTRA_FLAG_DARK_MODE_NAVIGATION_BAR");
        return field.getInt(null);
    }


    // OPPO ColorOS导航栏适配
    private static void setOppoNavigationBarDarkMode(Window window, boolean isLight) {
        try {
            // 通过反射获取 WindowManager.LayoutParams 的隐藏字段
            WindowManager.LayoutParams params = window.getAttributes();
            // getDeclaredField looks only at the exact runtime class of the attributes object, not
            // its superclasses, and setAccessible is needed to write a non-public field.
            Field field = params.getClass().getDeclaredField("oppoNavigationBarIconColor");
            field.setAccessible(true);

            // 设置状态：1=黑色图标（浅色背景），0=白色图标（深色背景）
            field.setInt(params, isLight ? 1 : 0);
            // The modified attributes object is written back through setAttributes so the window
            // applies the new value.
            window.setAttributes(params);
        } catch (Exception ignored) {
            // 忽略异常，兼容不支持的设备
        }
    }

    /**
     * 绘制系统栏背景
     */
    private static void drawBarBackground(View decorView, int barViewId, int color, int left, int top, int right, int bottom) {
        // The view is looked up by its fixed id, so repeated insets passes reuse one view per bar
        // instead of adding a new one each time.
        View barView = decorView.findViewById(barViewId);
        if (barView == null) {
            barView = new View(decorView.getContext());
            barView.setId(barViewId);
            // The initial MATCH_PARENT size is overwritten with the exact bounds below. The
            // addView cast requires decorView to be a ViewGroup.
            barView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));
            ((ViewGroup) decorView).addView(barView);
        }

        barView.setBackgroundColor(color);
        barView.setX(left);
        barView.setY(top);

        // Size comes from the bounds and position from setX/setY; e.g. left 0, top 2337, right
        // 1080, bottom 2400 gives a 1080×63 view placed at (0, 2337).
        barView.getLayoutParams().width = right - left;
        barView.getLayoutParams().height = bottom - top;
        // Negative Z sorts this view behind the decor view's other children at Z 0, so it paints
        // beneath the app's content rather than over it.
        barView.setTranslationZ(-1);
        // requestLayout is needed because the new width and height take effect only in the next
        // layout pass.
        barView.requestLayout();
    }


    // 设置导航栏颜色
    public static void setNavigationBar(Activity activity, int color) {
        int sdkVersion = Build.VERSION.SDK_INT;

        // Brightness is computed once and passed to every appearance hook, so all of them agree on
        // light or dark icons.
        boolean isLightColor = isLightColor(color);
        Window window = activity.getWindow();

        // The vendor hooks catch their own exceptions, so this catch only logs failures from the
        // platform calls and setLightNavigationBar. Such a failure skips every step after it.
        try {


            // 通用API
            window.setNavigationBarColor(color);

            // 启用Android 10+的导航栏对比度增强
            if (sdkVersion >= Build.VERSION_CODES.Q) {
                // Here contrast enforcement is turned on for API 29+, whereas the displayMode 2
                // path in applyWindowInsets turns it off.
                window.setNavigationBarContrastEnforced(true);
            }

            // 设置图标颜色模式
            setLightNavigationBar(window, isLightColor);

            // 特定ROM适配
            setMiuiNavigationBarDarkMode(window, isLightColor);
            setHuaweiNavigationBarMode(window, isLightColor);
            setOppoNavigationBarDarkMode(window, isLightColor);
        }catch (Exception e){
            Log.e("NavigationBar", "设置失败", e);
        }

    }

    /**
     * 设置导航栏图标颜色（无颜色覆盖）
     */
    public static void setNavigationBarIconColor(Activity activity, int backgroundColor) {
        // Does nothing below API 30 or when the controller is null; unlike setLightNavigationBar,
        // it has no API 26–29 fallback.
        Window window = activity.getWindow();

        // Android 11+处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController controller = window.getInsetsController();
            if (controller != null) {
                boolean isLight = isLightColor(backgroundColor);
                int flags = isLight ? WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS : 0;
                controller.setSystemBarsAppearance(
                        flags,
                        WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
                );
            }
        }
    }



    /**
     * 根据背景色设置状态栏图标颜色
     */
    public static void setStatusBarIconColor(Activity activity, int color) {
        // Only acts on API 30+ with a non-null controller; otherwise the status bar icons keep
        // their current appearance.
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController controller = window.getInsetsController();
            if (controller != null) {
                boolean isLight = isLightColor(color);
                int flags = isLight ? WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS : 0;
                controller.setSystemBarsAppearance(
                        flags,
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                );
            }
        }
    }


    /**
     * 统一系统栏处理方法
     *
     * @param activity     目标Activity
     * @param statusColor  状态栏颜色
     * @param navColor     导航栏颜色
     */
    public static void setupSystemBarInsets(Activity activity, int statusColor, int navColor) {

        // Returns without any effect for a null activity.
        if (activity == null) {
            return;
        }
        // 获取根视图（DecorView）
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        // 获取内容视图容器
        ViewGroup contentView = decorView.findViewById(android.R.id.content);
        // 设置Window Insets监听器
        ViewCompat.setOnApplyWindowInsetsListener(contentView, (v, insets) ->{
             // The lambda captures the activity and both colors; calling setupSystemBarInsets
             // again replaces the content view's listener, so the latest colors are used. The
             // requestApplyInsets call that follows triggers a fresh dispatch, so the padding and
             // bars are set without waiting for a system change.
             return applyWindowInsets(decorView,statusColor,activity,navColor,v,insets);});
        // 强制应用Insets
        ViewCompat.requestApplyInsets(contentView);
    }
}
