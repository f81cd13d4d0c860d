/*
 * Full-screen dialog with a tinted backdrop that lists links. Each tappable row reads a URL from a
 * string resource and passes it to openUrl, which launches a view intent from the current
 * activity. Tapping the backdrop outside the rows dismisses the dialog, while opening a link
 * leaves it open.
 */
package com.talrotia.mq.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.talrotia.android.iq.R;
import com.talrotia.library.android.util.AppJumpUtil;

public class FollowUsDialog extends Dialog {
    private View contentView;

    FollowUsDialog(Context context) {
        super(context);

        contentView = LayoutInflater.from(context).inflate(R.layout.com_talrotia_settting_followus_pop, null);

        // The no-title feature has to be requested before setContentView, because Android rejects
        // feature requests once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentView);
        // Semi-transparent black backdrop drawn by the content view itself, since the window
        // background is cleared below.
        contentView.setBackgroundColor(Color.parseColor("#88000000"));

        Window w = getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        // Matching the parent in both dimensions stretches the window so the backdrop covers the
        // whole screen.
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        w.setAttributes(lp);
        // A ColorDrawable with no color set is transparent, so it replaces the default dialog
        // frame.
        getWindow().setBackgroundDrawable(new ColorDrawable());
        // Touching outside cannot cancel the dialog; the backdrop's click listener does the
        // dismissing instead.
        setCanceledOnTouchOutside(false);

        contentView.findViewById(R.id.fb_talrotia_ll).setOnClickListener(this::openFacebookMain);
        contentView.findViewById(R.id.fb_diva_ll).setOnClickListener(this::openFacebookLifestyle);
        contentView.findViewById(R.id.ig_talrotia_ll).setOnClickListener(this::openInstagramMain);
        contentView.findViewById(R.id.ig_diva_ll).setOnClickListener(this::openInstagramLifestyle);
        contentView.findViewById(R.id.ytb_talrotia_ll).setOnClickListener(this::openYoutubeMain);
        contentView.findViewById(R.id.ytb_25degrees_ll).setOnClickListener(this::openYoutubeLifestyle);
        contentView.findViewById(R.id.ytb_goodhealthy_ll).setOnClickListener(this::openYoutubeHealth);
        contentView.findViewById(R.id.iv_x_icon).setOnClickListener(this::openX);
        // Rows consume clicks in their own listeners, so only taps on the content view that no row
        // handles reach onOutsideClick and close the dialog.
        contentView.setOnClickListener(this::onOutsideClick);
    }

    private void openFacebookMain(View view) {
        String url = AppJumpUtil.getResString(R.string.com_talrotia_setting_followus_fb_talrotia);
        openUrl(url);
    }

    private void openFacebookLifestyle(View view) {
        String url = AppJumpUtil.getResString(R.string.com_talrotia_setting_followus_fb_diva);
        openUrl(url);
    }

    private void openInstagramMain(View view) {
        String url = AppJumpUtil.getResString(R.string.com_talrotia_setting_followus_ig_talrotia);
        openUrl(url);
    }

    private void openInstagramLifestyle(View view) {
        String url = AppJumpUtil.getResString(R.string.com_talrotia_setting_followus_ig_diva);
        openUrl(url);
    }

    private void openYoutubeMain(View view) {
        String url = AppJumpUtil.getResString(R.string.com_talrotia_setting_followus_ytb_talrotia);
        openUrl(url);
    }

    private void openYoutubeLifestyle(View view) {
        String url = AppJumpUtil.getResString(R.string.com_talrotia_setting_followus_ytb_25degreeslifestyle);
        openUrl(url);
    }

    private void openYoutubeHealth(View view) {
        String url = AppJumpUtil.getResString(R.string.com_talrotia_setting_followus_ytb_goodhealthylife);
        openUrl(url);
    }

    private void openX(View view) {
        String url = AppJumpUtil.getResString(R.string.com_talrotia_setting_followus_x_talrotia);
        openUrl(url);
    }

    private void onOutsideClick(View view) {
        dismiss();
    }

    /**
     * Builds an ACTION_VIEW intent for the parsed URL and starts it with FLAG_ACTIVITY_NEW_TASK
     * from AppJumpUtil's current activity. Any exception, for example when no installed app can
     * handle the link, is printed and swallowed, so a failed tap shows nothing.
     */
    private void openUrl(String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppJumpUtil.currentActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
