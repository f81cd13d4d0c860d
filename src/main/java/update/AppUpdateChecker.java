/*
 * Builds a version query from the installed version name and a device id, sends it through
 * RequestCommand and reads the reply's errorCode with CheckVersionFomatter. Only the not-supported
 * code with an activity on screen leads to a dialog; any other code, a failed request or no
 * activity ends the check. The dialog's button, canUpdate and startUpdate share one store intent.
 */
package update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.android.volley.Response;
import com.talrotia.android.iq.R;
import com.talrotia.library.android.formatter.CheckVersionFomatter;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.external.contants.APIConstants;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.Target33Util;

import java.util.UUID;

/**
 * The app's version check. On return to the foreground the app asks the version server as the
 * settings page does; a version the server no longer supports (RTN00005) gets a dialog that
 * cannot be dismissed and leads to the store. Updating opens the app's page in the store.
 */
public final class AppUpdateChecker {

    private AppUpdateChecker() {
    }

    public static void checkUpdate() {
        Context context = AuxiliaryUtil.getGlobalContext();
        // Fallbacks: if the package lookup throws, both keep these values, and deviceId also stays
        // "TAB" on a device whose phone type is NONE.
        String versionName = "3.3.19";
        String deviceId = "TAB";
        try {
            versionName = Target33Util.getPackageInfoCompat(context.getPackageManager(), context.getPackageName(), 0).versionName;
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
                // A new random id is made on each call, so the value differs from one check to the
                // next.
                deviceId = UUID.randomUUID().toString();
            }
        } catch (Exception e) {
        }
        // The query is "IQ|ANP|" plus version and device id, for example "IQ|ANP|3.4.0|TAB" on a
        // device with no phone; the error listener does nothing, so a failed request shows
        // nothing.
        RequestCommand.send4StringCommon(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String errorCode = new CheckVersionFomatter().formatVersion(response).get("errorCode");
                final Activity activity = AuxiliaryUtil.getCurActivity();
                if (!APIConstants.RTN_CLIENT_VERSION_NOT_SUPPORTED.equals(errorCode) || activity == null) {
                    return;
                }
                new AlertDialog.Builder(activity)
                        .setMessage(AuxiliaryUtil.getString(R.string.com_talrotia_has_newversion))
                        .setCancelable(false)
                        .setPositiveButton(AuxiliaryUtil.getString(R.string.com_talrotia_update), (dialog, which) -> {
                            // This is checked when the button is tapped: with no store app to
                            // resolve the intent, startActivity would throw, so a message is shown
                            // instead.
                            if (canUpdate(activity)) {
                                startUpdate(activity);
                            } else {
                                AuxiliaryUtil.showMessage(AuxiliaryUtil.getString(R.string.com_talrotia_updateversion_F), false);
                            }
                        })
                        .show();
            }
        }, error -> { }, AuxiliaryUtil.getString(R.string.com_talrotia_check_version), "IQ|ANP|" + versionName + "|" + deviceId);
    }

    /** True when a store app can open this app's page. */
    public static boolean canUpdate(Activity activity) {
        // A null activity gives false before any intent is built.
        return activity != null && storeIntent(activity).resolveActivity(activity.getPackageManager()) != null;
    }

    public static void startUpdate(Activity activity) {
        activity.startActivity(storeIntent(activity));
    }

    private static Intent storeIntent(Activity activity) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
