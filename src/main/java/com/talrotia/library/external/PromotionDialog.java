/*
 * Shows a centred promotion dialog that cannot be cancelled by the user and is sized to 82% of the
 * current activity's screen width. Its banner image and body text depend on
 * LoginManager.isExtraAccess() and on the language reported by SettingHelper. When the user is
 * logged in and remote config has a URL for their access level, the detail button requests a code
 * for AppGlobals.customUserId. That code replaces the {{user_token}} placeholder in the URL, and
 * the result opens through an ACTION_VIEW intent. Parse and network failures substitute an empty
 * code, so the page still opens.
 */
package com.talrotia.library.external;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

import app.remoteconfig.RemoteConfig;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

/**
 * 推广广告对话框
 */
public class PromotionDialog extends Dialog {

    /**
     * Inflated once in the constructor; initViews finds every child view through it, so it must be
     * set before initViews runs.
     */
    private View dialogView;
    private TextView userText, contentText;
    private ImageView bannerView, closeView;
    private Button detailButton;

    public PromotionDialog(Context context) {
        super(context);
        dialogView = LayoutInflater.from(context).inflate(LayoutRes.com_talrotia_promotion_dialog, null);
        // Android requires requestWindowFeature before setContentView, otherwise it throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(dialogView);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);

        // Screen metrics come from AppGlobals.currentActivity, not the dialog's context, so that
        // static must be non-null when the dialog is built.
        Display d = AppGlobals.currentActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        d.getMetrics(dm);
        //设置宽度为屏幕宽度的0.82倍
        lp.width = (int) (dm.widthPixels * 0.82);
        // Height follows the content; the cast above truncates, e.g. a 1080 px wide screen gives
        // (int) 885.6 = 885 px.
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        // A ColorDrawable built with no colour is transparent, so no default dialog frame shows
        // around the inflated layout.
        this.getWindow().setBackgroundDrawable(new ColorDrawable());
        // With outside touches and the back key both disabled, the close image or an outside call
        // to dismissIfShowing are the ways to close it.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);

        initViews();
    }

    private void initViews() {
        userText = (TextView) dialogView.findViewById(ViewIds.tv_user);
        contentText = (TextView) dialogView.findViewById(ViewIds.tv_content);
        bannerView = (ImageView) dialogView.findViewById(ViewIds.iv_banner);
        closeView = (ImageView) dialogView.findViewById(ViewIds.iv_close);
        detailButton = (Button) dialogView.findViewById(ViewIds.btn_detail);

        // The user line is a formatted string resource with customUserId filled in.
        userText.setText(AppGlobals.getResString(StringRes2.com_talrotia_promotion_user_text, AppGlobals.customUserId));
        String content = AppGlobals.getResString(StringRes2.com_talrotia_promotion_content_lv1);
        // Language is checked ENG first, then TC, and anything else gets the SC banner; e.g. extra
        // access with TC selected shows promotion_banner_lv1_tc with lv1 content.
        if (LoginManager.isExtraAccess()) {
            bannerView.setBackgroundResource(SettingHelper.checkLan(SettingHelper.ENG)? DrawableRes.promotion_banner_lv1_en: (SettingHelper.checkLan(SettingHelper.TC)? DrawableRes.promotion_banner_lv1_tc : DrawableRes.promotion_banner_lv1_sc));
            content = AppGlobals.getResString(StringRes2.com_talrotia_promotion_content_lv1);
        } else {
            bannerView.setBackgroundResource(SettingHelper.checkLan(SettingHelper.ENG)? DrawableRes.promotion_banner_lv2_en: (SettingHelper.checkLan(SettingHelper.TC)? DrawableRes.promotion_banner_lv2_tc : DrawableRes.promotion_banner_lv2_sc));
            content = AppGlobals.getResString(StringRes2.com_talrotia_promotion_content_lv2);
        }

        contentText.setText(content);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissIfShowing();
            }
        });
        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click does nothing when the user is not logged in.
                if (MainHelper.isLoginOn() == false) {
                    return;
                }

                // This URL only decides whether to start the request; openDetailUrl reads it again
                // after the reply, so changes to access or config in between affect what opens.
                String url = LoginManager.isExtraAccess() ? RemoteConfig.getBannerTextUrlLv1() : RemoteConfig.getBannerTextUrlLv2();
                if (StringUtil.isBlank(url)) {
                    return;
                }
                runHashCodeRequest();
            }
        });
    }

    private void runHashCodeRequest() {
        String url = AppGlobals.getResString(StringRes2.com_talrotia_get_hashcode) + AppGlobals.customUserId;
        RequestCommand.send4StringCommon(new Response.Listener<String>() {
            @Override
            public void onResponse(String data) {
                try {
                    // optString returns an empty string when "code" is absent, so a reply without
                    // it still opens the page with an empty token.
                    JSONObject data__ = new JSONObject(data);
                    String  code = data__.optString("code");
                    handleTokenResult(code);
                } catch (Exception e) {
                    // A response that is not valid JSON is treated like a network error: the page
                    // still opens, with an empty code.
                    handleTokenResult("");
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleTokenResult("");
            }
        }, url, "");
    }

    private void handleTokenResult(String code) {
        openDetailUrl(code);
    }

    private void openDetailUrl(String code) {
        String tempUrl = "";
        if (LoginManager.isExtraAccess()) {
            tempUrl = RemoteConfig.getBannerTextUrlLv1();
        } else {
            tempUrl = RemoteConfig.getBannerTextUrlLv2();
        }
        if (StringUtil.isBlank(tempUrl)) {
            return;
        }
        // Every {{user_token}} is replaced; e.g. a template ending "t={{user_token}}" with code
        // abc becomes "t=abc", and a URL without the placeholder is left unchanged.
        String tempUrl2 = tempUrl.replace("{{user_token}}", code);
        // Exceptions such as no app handling the URI are printed and swallowed, so the tap then
        // has no visible effect.
        try {
            Uri useUrl = Uri.parse(tempUrl2);
            Intent intent = new Intent(Intent.ACTION_VIEW, useUrl);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppGlobals.currentActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The isShowing check makes repeated calls do nothing once the dialog is gone.
     */
    public void dismissIfShowing() {
        if (this.isShowing()) {
            dismiss();
        }
    }

}
