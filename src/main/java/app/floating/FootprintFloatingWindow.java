/*
 * Shows a draggable overlay window, drawn above other apps, that hosts a cached Flutter engine's
 * UI inside an inflated layout. The constructor builds and adds the window at once, provided the
 * overlay permission is granted. The window manager and root view are kept in static fields, so
 * the static closeWindow can remove the window without an instance. A touch listener moves the
 * window by updating its layout params. The close button tears the window down, clears a settings
 * flag and posts false to a LiveDataBus channel.
 */
package app.floating;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LiveDataBus;
import com.talrotia.library.external.utils.SettingHelper;

import io.flutter.embedding.android.FlutterView;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

import java.lang.ref.WeakReference;

import app.flutter.footprint.FlutterPluginBridge;
import app.res.ColorRes;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.ViewIds;

public class FootprintFloatingWindow {

    Context context;

    /**
     * Creating an instance is what shows the window, because the window is built here and there is
     * no separate show call.
     */
    public FootprintFloatingWindow(Context context) {
        this.context = context;
        initWindow();
    }

    /**
     * Static so closeWindow can reach it; a new instance built with permission overwrites it,
     * together with footprintView and flutterView.
     */
    private static WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    public static View footprintView;
    private TextView tvFootprint;

    private TextView[] tabViews = new TextView[3];
    private static FlutterView flutterView;
    private static WeakReference windowRef;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == ViewIds.btn_footprint) {
                updateTabColors(0);
            } else if (viewId == ViewIds.btn_clear) {
            } else if (viewId == ViewIds.btn_close) {
                // Removes the window first, then clears the stored flag and posts false on the
                // floating_footprint_window_on channel so observers learn the overlay is gone.
                closeWindow();
                SettingHelper.footprintWindow = false;
                LiveDataBus.getInstance().with("floating_footprint_window_on").setValue(false);
            }
        }
    };

    /**
     * Gives the tab at pos white text and the selected background, and every other tab grey text
     * and the unselected one; with the one-element array from initWindow, pos 0 selects the only
     * tab.
     */
    private void updateTabColors(int pos) {
        if (tabViews != null) {
            for (int i = 0; i < tabViews.length; i++) {
                if (pos == i) {
                    tabViews[i].setTextColor(AppJumpUtil.currentActivity.getResources().getColor(ColorRes.com_talrotia_white));
                    tabViews[i].setBackground(AppJumpUtil.currentActivity.getDrawable(DrawableRes.com_talrotia_float_button_bg));
                } else {
                    tabViews[i].setTextColor(AppJumpUtil.currentActivity.getResources().getColor(ColorRes.com_talrotia_grey));
                    tabViews[i].setBackground(AppJumpUtil.currentActivity.getDrawable(DrawableRes.com_talrotia_float_button_bg_unselect));
                }
            }
        }
    }

    /**
     * Does nothing below Android M or without overlay permission. An exception while building is
     * printed and swallowed, so the caller gets no signal that no window appeared.
     */
    private void initWindow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                if (Settings.canDrawOverlays(AppJumpUtil.currentActivity)) {
                    windowManager = (WindowManager) AppJumpUtil.currentActivity.getSystemService(Context.WINDOW_SERVICE);
                    layoutParams = new WindowManager.LayoutParams();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                    } else {
                        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                    }
                    layoutParams.format = PixelFormat.RGBA_8888;
                    layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                    // No-limits lets the window extend past the screen edge, not-touch-modal
                    // passes touches outside it to windows behind, and not-focusable leaves key
                    // input with the app underneath.
                    layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                    DisplayMetrics dm = context.getResources().getDisplayMetrics();
                    int windowWidth = dm.widthPixels;
                    int windowHeight = dm.heightPixels;
                    // Size and offset are fractions of the screen: on a 1080x2340 display the
                    // window is 972x1170 at x=108, y=772, measured from the top-left because of
                    // the gravity set above.
                    layoutParams.width = (int) (windowWidth * 0.9);
                    layoutParams.height = (int) (windowHeight * 0.5);
                    layoutParams.x = (int) (windowWidth * 0.1);
                    layoutParams.y = (int) (windowHeight * 0.33);
                    footprintView = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_footprint_float_window, null);
                    tvFootprint = footprintView.findViewById(ViewIds.btn_footprint);
                    tabViews = new TextView[]{tvFootprint};

                    View btnClear = footprintView.findViewById(ViewIds.btn_clear);
                    ImageView btnClose = footprintView.findViewById(ViewIds.btn_close);
                    tvFootprint.setOnClickListener(clickListener);
                    btnClear.setOnClickListener(clickListener);
                    btnClose.setOnClickListener(clickListener);

                    // Cached Flutter engine shown inside the floating window
                    FlutterEngine flutterEngine = FlutterEngineCache.getInstance().get(FlutterPluginBridge.INSTANCE.getEngineId());
                    // Marks the engine as resumed so it renders frames into the view attached
                    // below; if the cache holds nothing under that id, get returns null, this call
                    // throws, and the catch leaves the window unadded.
                    flutterEngine.getLifecycleChannel().appIsResumed();

                    flutterView = new FlutterView(context);
                    flutterView.attachToFlutterEngine(flutterEngine);
                    LinearLayout container = footprintView.findViewById(ViewIds.container);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT
                    );
                    // The Flutter view fills the container before the root view is handed to the
                    // window manager, which is what makes the overlay visible.
                    container.addView(flutterView, params);
                    windowManager.addView(footprintView, layoutParams);
                    FootprintDragListener floatingListenerOnTouch = new FootprintDragListener();
                    footprintView.setOnTouchListener(floatingListenerOnTouch);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Detaches Flutter, removes the view only while it is attached, then drops the static
     * references so a later window can be created; any exception is printed and swallowed.
     */
    public static void closeWindow() {
        try {
            // Detaches the Flutter view from its engine before the window is removed.
            if (flutterView != null) flutterView.detachFromFlutterEngine();
            if (windowManager != null && footprintView.getWindowToken() != null) {
                windowManager.removeView(footprintView);
            }
            windowManager = null;
            footprintView = null;
        } catch (Exception e) {
            windowRef = null;
            e.printStackTrace();
        }
    }

    private class FootprintDragListener implements View.OnTouchListener {
        private int lastRawX;
        private int lastRawY;

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastRawX = (int) motionEvent.getRawX();
                    lastRawY = (int) motionEvent.getRawY();
                    // Taking the down event keeps the following move events coming to this
                    // listener.
                    return true;
                case MotionEvent.ACTION_MOVE:
                    int rawX = (int) motionEvent.getRawX();
                    int rawY = (int) motionEvent.getRawY();

                    int dx = rawX - lastRawX;
                    int dy = rawY - lastRawY;
                    lastRawX = rawX;
                    lastRawY = rawY;

                    // Example: down at (500, 800), move to (520, 790) gives dx=20, dy=-10, so a
                    // window at (108, 772) moves to (128, 762).
                    layoutParams.x = layoutParams.x + dx;
                    layoutParams.y = layoutParams.y + dy;
                    windowManager.updateViewLayout(footprintView, layoutParams);
                    break;
            }
            return false;
        }
    }
}
