/*
 * Shows one survey in a web view and reports what happens to it. onCreate reads the SurveyStruct
 * and flags from the launching intent's extras, initViews styles the header and sets up the web
 * view, and loadSurveyPage posts a load of the configured survey URL plus the parameters from
 * buildSurveyQuery. The page talks back through survey(), exposed as "talrotia": "close" ends the
 * screen and "completed" records completion with SurveyPopupManager.
 * SurveyPopupManager.surveyEnabled is set true in onCreate when a survey id is present and cleared
 * in onDestroy.
 */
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
    private View rootView;
    private MyWebView webView;
    private ImageView closeButton;
    private LinearLayout closeButtonLayout;
    private SurveyStruct surveyStruct;
    private RelativeLayout titleBar;
    private TransTextView titleView;
    /**
     * Created with the activity on the main thread and used to run the page load as a later
     * message.
     */
    private Handler handler = new Handler();

    /** 是否以popup方式打开，否则为从主页按钮进入 */
    private boolean openedAsPopup = false;
    /**
     * Optional tracking name from the "survey_ga_name" extra, passed to
     * SurveyPopupManager.markPopupShown; stays null when the extra is absent.
     */
    private String gaEventName = null;
    /**
     * From the "survey_is_ga_event" extra, default false, passed along with gaEventName.
     */
    private boolean isGaEvent = false;
    /**
     * Builds the query string appended to the survey URL. Variable values are URL encoded, so
     * spaces in deviceInfo (e.g. "MQ/5.1 Samsung SM-G991B (Android 13)") go in as %20.
     */
    private String buildSurveyQuery() {
        // The language code follows the app setting: TC is checked first, then SC, otherwise EN.
        String lang = "EN";
        if(SettingHelper.checkLan(SettingHelper.TC)) {
            lang = "TC";
        } else if(SettingHelper.checkLan(SettingHelper.SC)) {
            lang = "SC";
        }

        String userId = AppGlobals.getUserId();
        String company = "talrotia";
        String product = "MQ";
        String headerLess = "1";
        String isOS = "AOS";
        String surveyId = surveyStruct.surveyId;
        String checkPeriodSetting = "1";
        // "dark" when AppGlobals.isConnected is true, else "light"; SurveyHeader uses the same
        // flag to pick header colors.
        String theme =  AppGlobals.isConnected ? "dark" :"light";

        String deviceInfo = "MQ/"+ LoginManager.getAppVersion() + " " +Build.MANUFACTURER + " " + Build.MODEL + " (Android " + Build.VERSION.RELEASE + ")";
        String productVer = MainHelper.getVersionName();
        // The fixed values go in as they are; only surveyID, userID, productVer and deviceInfo
        // pass through Uri.encode.
        return "?company=" + company + "&product=" + product + "&headerless=" + headerLess + "&OS=" + isOS + "&surveyID=" + Uri.encode(surveyId) +
                "&checkPeriodSetting=" + checkPeriodSetting + "&userID=" + Uri.encode(userId) + "&theme=" + theme + "&lang=" + lang +
                "&productVer=" + Uri.encode(productVer) + "&deviceInfo=" + Uri.encode(deviceInfo);
    }
    private void applyHeaderStyle() {
        // Each color goes through Color.parseColor, which throws IllegalArgumentException on a
        // string it cannot parse; the SurveyHeader getters replace only blank values with
        // defaults.
        if(surveyStruct !=null) {
            SurveyHeader header = surveyStruct.header;
            if(header!=null) {
                titleBar.setBackgroundColor(Color.parseColor(header.getBackgroundColor()));
                titleView.setText(header.getContent());
                titleView.setTextColor(Color.parseColor(header.getTitleColor()));
                closeButton.setColorFilter(Color.parseColor(header.getCloseBtnColor()));
            }
        }
    }
    private void initViews() {
        titleBar = (RelativeLayout) rootView.findViewById(ViewIds.normal_title);
        titleView = (TransTextView) rootView.findViewById(ViewIds.title);
        closeButtonLayout = (LinearLayout) rootView.findViewById(ViewIds.close_btn_layout);
        closeButton = (ImageView)rootView.findViewById(ViewIds.close_btn);
        AppGlobals.setViewSize(closeButton,18,18);
        // Tapping the close area calls the overridden finish(), so a close event is logged.
        closeButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Must run after the header views above are found, since applyHeaderStyle() writes to titleBar, titleView and closeButton.
        applyHeaderStyle();
        webView = (MyWebView) rootView.findViewById(ViewIds.survey_web);
        webView.setBackgroundResource(AppGlobals.isConnected ? DrawableRes.com_talrotia_setting_feedback_bg_dark : DrawableRes.com_talrotia_setting_feedback_bg_classic);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings settings = webView.getSettings();
        settings.setBlockNetworkImage(false);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setBuiltInZoomControls(false);
        // JavaScript must be on for the page to reach the "talrotia" bridge registered below.
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setWebViewClient(new RenderSafeWebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A null URL or one containing "survey.html" stays in the web view; any other link
                // goes to an ACTION_VIEW intent started from AppGlobals.currentActivity, and
                // returning true stops the web view from loading it.
                if(url==null|| url.contains("survey.html")){
                    return false;
                }else{
                    Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    AppGlobals.currentActivity.startActivity(it);
                    return true;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });
        // Only methods marked @JavascriptInterface, here survey(), are reachable from the page
        // under this name.
        webView.addJavascriptInterface(this, "talrotia"); // js调用本地方法 相关名称需一致
    }

    private void loadSurveyPage() {
        // Posting runs the load after onCreate returns; buildSurveyQuery reads surveyStruct, so
        // the extras must already be read when this runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                String url = AppGlobals.getResString(StringRes2.com_talrotia_survey_url) + buildSurveyQuery();
                webView.loadUrl(url);
            }
        });
    }

    @Override
    public void finish() {
        // Both the close button and the bridge's "close" action come through here, so each of them
        // logs one close event after super.finish().
        super.finish();
        // openedAsPopup is true when the screen was opened as a popup, so the close event is logged under the
        // popup or home button name.
        if(openedAsPopup) {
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
        rootView = this.getLayoutInflater().inflate(LayoutRes.com_talrotia_survey_activity, null);
        setContentView(rootView);
        // Extras are read before initViews because applyHeaderStyle, called there, needs
        // surveyStruct.
        if(getIntent()!=null) {
            Bundle extras = getIntent().getExtras();
            surveyStruct = (SurveyStruct) extras.getSerializable("surveyStruct");
            // The "needSave" extra decides openedAsPopup, which picks the event names for open,
            // close and submit.
            openedAsPopup = extras.getBoolean("needSave");
            if(extras.containsKey("survey_ga_name")) {
                gaEventName = extras.getString("survey_ga_name",null);
                extras.remove("survey_ga_name");
            }
            if(extras.containsKey("survey_is_ga_event")) {
                isGaEvent = extras.getBoolean("survey_is_ga_event",false);
                extras.remove("survey_is_ga_event");
            }
        }
        initViews();
        // The page load, the popup-shown record and surveyEnabled all need a non-empty survey id;
        // without one the web view stays empty.
        if(surveyStruct!=null && !TextUtils.isEmpty(surveyStruct.surveyId)) {
            loadSurveyPage();
            if(openedAsPopup) {
                SurveyPopupManager.markPopupShown(surveyStruct.surveyId, gaEventName, isGaEvent);
            }
            SurveyPopupManager.surveyEnabled = true;
        }
        // The open event is logged for popups even when no survey id was given.
        if(openedAsPopup) {
            AppGlobals.logEvent("Click", "Survey_Open_Popup");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the flag that onCreate set when a survey was loaded.
        SurveyPopupManager.surveyEnabled = false;
    }

    @JavascriptInterface
    @Keep
    public void survey(final String jsonStr) {
        // Null or empty payloads are ignored; malformed JSON is caught and only printed.
        if (TextUtils.isEmpty(jsonStr)) {
            return ;
        }
        try {
            JSONObject object = new JSONObject(jsonStr);
            // A payload looks like {"action":"completed"}; an action other than "close" or
            // "completed" matches no case and does nothing.
            if(object.has("action") && !TextUtils.isEmpty(object.getString("action"))) {
                String action = object.getString("action");
                switch(action) {
                    case "close":
                        finish();
                        break;
                    case "completed":
                        // Completion is recorded by survey id, then a submit event is logged under
                        // the popup or home button name.
                        SurveyPopupManager.markSurveyCompleted(surveyStruct.surveyId);
                        if(openedAsPopup) {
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
