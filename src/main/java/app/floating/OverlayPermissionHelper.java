/*
 * Entry point for opening either overlay. On Android M and later, when the permission is missing,
 * it sends the user to the system overlay-permission screen for this package; otherwise it builds
 * the window chosen by requestCode.
 */
package app.floating;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.talrotia.library.android.util.AppJumpUtil;

public abstract class OverlayPermissionHelper {
    public static GaFloatingWindow floatingWindow;

    public static void requestPermission(final int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(AppJumpUtil.currentActivity)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + AppJumpUtil.currentActivity.getPackageName()));
                AppJumpUtil.currentActivity.startActivityForResult(intent, requestCode);
            } else {
                // 1001 opens the Ga window and keeps it in floatingWindow, 1002 opens the
                // footprint one, and any other code opens nothing.
                if (requestCode == 1001) {
                    floatingWindow = new GaFloatingWindow(AppJumpUtil.currentActivity);
                } else if (requestCode == 1002) {
                    new FootprintFloatingWindow(AppJumpUtil.currentActivity);
                }
            }
        }
    }
}
