package com.talrotia.library.mq.survey;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;

import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.components.MyWebView;
import com.talrotia.library.components.RenderSafeWebViewClient;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.status.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import app.survey.SurveyPopupManager;

/**
 * Screen that shows one survey page in a web view; the page calls back into the activity through
 * the "talrotia" JavaScript bridge.
 */
public class SurveyActivity extends BaseActivity {
    private View a;
    private MyWebView b;
    private ImageView c;
    private LinearLayout d;
    private SurveyStruct f;
    private RelativeLayout j;
    private TransTextView o;
    private Handler e = new Handler();

    /** 是否以popup方式打开，否则为从主页按钮进入 */
    private boolean g = false;
    private String h = null;
    private boolean i = false;
    /**
     * Builds the query string appended to the survey URL. Variable values are URL encoded, so
     * spaces in deviceInfo (e.g. "MQ/5.1 Samsung SM-G991B (Android 13)") go in as %20.
     */
    private String m() {
        String lang = "EN";
        // Language code follows the app setting: index 0 gives TC, index 1 gives SC, anything else
        // falls back to EN.
        if(SettingHelper.checkLan(0)) {
            lang = "TC";
        } else if(SettingHelper.checkLan(1)) {
            lang = "SC";
        }

        String userId = AppGlobals.getUserId();
        String company = "talrotia";
        String product = "MQ";
        String headerLess = "1";
        String isOS = "AOS";
        String surveyId = f.surveyId;
        String checkPeriodSetting = "1";
        // Theme follows AppGlobals.isConnected, the same flag SurveyHeader uses to choose its dark
        // or light colours.
        String theme =  AppGlobals.isConnected ? "dark" :"light";

        String deviceInfo = "MQ/"+ LoginManager.getAppVersion() + " " +Build.MANUFACTURER + " " + Build.MODEL + " (Android " + Build.VERSION.RELEASE + ")";
        String productVer = MainHelper.getVersionName();
        return "?company=" + company + "&product=" + product + "&headerless=" + headerLess + "&OS=" + isOS + "&surveyID=" + Uri.encode(surveyId) +
                "&checkPeriodSetting=" + checkPeriodSetting + "&userID=" + Uri.encode(userId) + "&theme=" + theme + "&lang=" + lang +
                "&productVer=" + Uri.encode(productVer) + "&deviceInfo=" + Uri.encode(deviceInfo);
    }
    /**
     * Applies the header colours and title text. Color.parseColor throws IllegalArgumentException
     * on a malformed colour string, and the getters only substitute defaults for blank values.
     */
    private void n() {
        if(f !=null) {
            SurveyHeader header = f.header;
            if(header!=null) {
                j.setBackgroundColor(Color.parseColor(header.getBackgroundColor()));
                o.setText(header.getContent());
                o.setTextColor(Color.parseColor(header.getTitleColor()));
                c.setColorFilter(Color.parseColor(header.getCloseBtnColor()));
            }
        }
    }
    private void o() {
        j = (RelativeLayout) a.findViewById(ViewIds.normal_title);
        o = (TransTextView) a.findViewById(ViewIds.title);
        d = (LinearLayout) a.findViewById(ViewIds.close_btn_layout);
        c = (ImageView)a.findViewById(ViewIds.close_btn);
        AppGlobals.setViewSize(c,18,18);
        d.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Must run after the header views above are found, since n() writes to j, o and c.
        n();
        b = (MyWebView) a.findViewById(ViewIds.survey_web);
        b.setBackgroundResource(AppGlobals.isConnected ? DrawableRes.com_talrotia_setting_feedback_bg_dark : DrawableRes.com_talrotia_setting_feedback_bg_classic);
        b.setBackgroundColor(0);
        b.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings settings = b.getSettings();
        settings.setBlockNetworkImage(false);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setBuiltInZoomControls(false);
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        b.setWebViewClient(new RenderSafeWebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads of survey.html stay inside the web view; any other link is handed to an
                // external viewer through ACTION_VIEW.
                if(url==null|| url.contains("survey.html")){
                    return false;
                }else{
                    Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // Starts through AppGlobals.currentActivity rather than this activity.
                    AppGlobals.currentActivity.startActivity(it);
                    return true;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });
        // The bridge name has to match the name the page's JavaScript uses to call survey().
        b.addJavascriptInterface(this, "talrotia"); // js调用本地方法 相关名称需一致
    }

    private void p() {
        // Posted to the handler so loadUrl runs on a later pass of the main thread, after onCreate
        // has finished.
        e.post(new Runnable() {
            @Override
            public void run() {
                String url = AppGlobals.getResString(StringRes2.com_talrotia_survey_url) + m();
                b.loadUrl(url);
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // g is true when the screen was opened as a popup, so the close event is logged under the
        // popup or home button name.
        if(g) {
            AppGlobals.logEvent("Click", "Survey_Close_PopUp");
        } else {
            AppGlobals.logEvent("Click", "Survey_Close_HomeButton");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppGlobals.applyActivityTheme(this);
        AuxiliaryUtil.setTheme(this, false);
        a = this.getLayoutInflater().inflate(LayoutRes.com_talrotia_survey_activity, null);
        setContentView(a);
        // Assumes the extras bundle is present; a launch intent without extras would throw a
        // NullPointerException at getSerializable.
        if(getIntent()!=null) {
            Bundle b = getIntent().getExtras();
            f = (SurveyStruct) b.getSerializable("surveyStruct");
            g = b.getBoolean("needSave");
            if(b.containsKey("survey_ga_name")) {
                h = b.getString("survey_ga_name",null);
                // The analytics extras are removed after reading. Whether this reaches the
                // intent's own extras depends on getExtras returning a copy or not.
                b.remove("survey_ga_name");
            }
            if(b.containsKey("survey_is_ga_event")) {
                i = b.getBoolean("survey_is_ga_event",false);
                b.remove("survey_is_ga_event");
            }
        }
        o();
        // The page is only loaded, and the popup only marked as shown, when a survey id exists;
        // otherwise the screen stays blank.
        if(f!=null && !TextUtils.isEmpty(f.surveyId)) {
            p();
            if(g) {
                SurveyPopupManager.markPopupShown(f.surveyId, h, i);
            }
            // Stays true while this screen is alive and is cleared again in onDestroy.
            SurveyPopupManager.surveyEnabled = true;
        }
        if(g) {
            AppGlobals.logEvent("Click", "Survey_Open_Popup");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SurveyPopupManager.surveyEnabled = false;
    }

    /**
     * Called from page JavaScript on a WebView background thread, not the main thread. It expects
     * JSON such as {"action":"close"} or {"action":"completed"}.
     */
    @JavascriptInterface
    @Keep
    public void survey(final String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return ;
        }
        try {
            JSONObject object = new JSONObject(jsonStr);
            if(object.has("action") && !TextUtils.isEmpty(object.getString("action"))) {
                String action = object.getString("action");
                // Any action other than close or completed is ignored.
                switch(action) {
                    case "close":
                        finish();
                        break;
                    case "completed":
                        SurveyPopupManager.markSurveyCompleted(f.surveyId);
                        if(g) {
                            AppGlobals.logEvent("Click", "Survey_Submit_Popup");
                        } else {
                            AppGlobals.logEvent("Click", "Survey_Submit_HomeButton");
                        }
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
