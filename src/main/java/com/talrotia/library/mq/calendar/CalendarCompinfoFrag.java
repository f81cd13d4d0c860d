/*
 * Shows a calendar web page in a WebView, choosing the URL from type and subTabIndex taken from
 * the fragment arguments. onCreate copies the arguments into fields, and onCreateView inflates the
 * layout and calls initWebView, which configures the WebView and posts the URL load onto mHandler.
 * The page calls back through postMessage on the "mq3" JavaScript bridge. The third pipe-separated
 * field of the message is passed to openStockQuote, which normalises the code and opens a quote
 * screen on the UI thread. sendRequest reloads the current page, and setUserVisibleHint logs a
 * screen name chosen from the same two fields.
 */
package com.talrotia.library.mq.calendar;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.Keep;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyWebView;
import com.talrotia.library.components.RenderSafeWebViewClient;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.market.quote.RevampUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

import app.res.ViewIds;
import app.res.LayoutRes;
import app.res.StringRes2;

public class CalendarCompinfoFrag extends RefreshContentFragment {
    /**
     * 1：股息分派權益重組 2：供股
     */
    public int type;
    /**
     * Selects one of two pages for each type: 0 loads the bare resource URL, and any other value
     * adds a query flag. It also selects the screen name logged in setUserVisibleHint.
     */
    public int subTabIndex;


    /**
     * Null until onCreateView runs initWebView, which is why sendRequest and onBackPressed check
     * it before use.
     */
    private MyWebView webView;

    /**
     * Static accessor used by the runnable posted from initWebView to reach the WebView of the
     * fragment that posted it.
     */
    static MyWebView getWebView(CalendarCompinfoFrag frag) {
        return frag.webView;
    }

    /**
     * Both values go into the argument bundle, which survives fragment re-creation, and onCreate
     * reads them back into the fields.
     */
    public static final CalendarCompinfoFrag newInstance( int type, int subTabIndex){
        CalendarCompinfoFrag frag = new CalendarCompinfoFrag();
        Bundle param = new Bundle();
        param.putInt("type", type);
        param.putInt("subTabIndex", subTabIndex);
        frag.setArguments(param);
        return frag;
    }

    @Override
    public void sendRequest() {
        // Hides the loading indicator, then posts the reload so it runs on mHandler later; if the
        // view was never created, nothing is reloaded.
        setLoadingVisibility(false);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(webView!=null)
                    webView.reload();
            }
        });
    }

    /**
     * Full-string match, so "00700" gives true and "SH.600000" gives false; a null argument would
     * throw, which openStockQuote avoids by checking TextUtils.isEmpty first.
     */
    private boolean isAllDigits(String hsiQuote) {
        return hsiQuote.matches("\\d+");

    }

    //界面刷新
    @Override
    public void _refreshUI(Message msg) {

    }


    /**
     * Navigates back in the page history when possible, but returns true on both branches, so the
     * back press is always reported as handled by this fragment.
     */
    @Override
    public boolean onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return true;
        }
    }

    /**
     * With no argument bundle, type and subTabIndex stay 0; type 0 is not 1, so initWebView then
     * loads the rights URL without a flag.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type");
            subTabIndex = bundle.getInt("subTabIndex");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent; the view returned by createView becomes the fragment's
        // view.
        View lay = inflater.inflate(LayoutRes.com_talrotia_calendar_web_content, null);
        initWebView(lay);
        return createView(lay);
    }

    private void initWebView(View view) {
        webView = (MyWebView) view.findViewById(ViewIds.mywebview);
        webView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setBlockNetworkImage(false);// 显示图片
        webView.getSettings().setBuiltInZoomControls(false); // 隐藏缩放按钮
        webView.getSettings().setJavaScriptEnabled(true);// 启用js
        //默认将加载的内容全部放大铺满屏幕
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setTextZoom(100);
        // LOAD_NO_CACHE makes every load and reload fetch the page from the network rather than a
        // cached copy.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new RenderSafeWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {// 页面加载完成
                // Clears the loading indicator that the posted load turned on just before calling
                // loadUrl.
                setLoadingVisibility(false);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // 在WebView中而不是默认浏览器中显示页面
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView itself follow every link, including links
                // inside the page.
                return false;
            }
        });
        // Posted rather than run inline, so the load starts only after initWebView returns, by
        // which point addJavascriptInterface below has already registered the bridge.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String licenseUrl;
               // Worked cases: type 1 with subTabIndex 0 loads the consplit resource as is, and
               // type 1 with subTabIndex 1 appends "?iscomingevent=y". Any other type uses the
               // rights resource, adding "?iscumrights=y" when subTabIndex is not 0. Both
               // resources are resolved in the language from SettingHelper.getLang().
               licenseUrl = type==1?( subTabIndex==0?AppJumpUtil.getResString(StringRes2.com_talrotia_ci_div_consplit, SettingHelper.getLang()):AppJumpUtil.getResString(StringRes2.com_talrotia_ci_div_consplit, SettingHelper.getLang())+"?iscomingevent=y"): (subTabIndex==0?AppJumpUtil.getResString(StringRes2.com_talrotia_ci_div_rights, SettingHelper.getLang()):AppJumpUtil.getResString(StringRes2.com_talrotia_ci_div_rights, SettingHelper.getLang())+"?iscumrights=y");
               setLoadingVisibility(true);
               getWebView(CalendarCompinfoFrag.this).loadUrl(licenseUrl);
            }
        });
        // Exposes the @JavascriptInterface methods of this fragment, here postMessage, to page
        // scripts as the window object mq3.
        webView.addJavascriptInterface(this, "mq3");
    }

    private void openStockQuote(String code){
        if(TextUtils.isEmpty(code)){
            return;
        }
        // All-digit codes under six characters are reparsed as integers to drop leading zeros, so
        // "00700" becomes "700" before its type is checked.
        if(isAllDigits(code)&&code.length()<6){
            code = StringUtil.parseIntSafe(code)+"";
        }
        // The returned type picks the form: 0 reparses the code as an integer, and 1, 2 and 3 add
        // an "SH.", "SZ." or "US." prefix unless it is already there. Other values leave the code
        // unchanged.
        int stockType = AppJumpUtil.getStockType(code);
        if(stockType ==0){
            code = StringUtil.parseIntSafe(code)+"";
        }else if(stockType ==1){
            code = code.startsWith("SH.")?code:("SH."+code);
        }else if(stockType ==2){
            code = code.startsWith("SZ.")?code:("SZ."+code);
        }else if(stockType ==3){
            code = code.startsWith("US.")?code:("US."+code);
        }

        // Checked again after normalisation, so only a code whose final form still gets type -1
        // shows the invalid-code toast and stops.
        if(AppJumpUtil.getStockType(code)==-1){
            AppJumpUtil.showToast(AppJumpUtil.getResString(StringRes2.com_talrotia_Invalid_stockcode));
            return;
        }

        final String finalCode = code;
        // postMessage is invoked by the WebView on a background bridge thread, so the navigation
        // below is moved to the UI thread of the current activity.
        AppJumpUtil.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With swipe-back enabled, the code opens a quote activity directly and sets
                // DividendFragment.revampOpened. Otherwise it sets ipoType to 1, hands the code to
                // the primary fragment if that is an IpoCalendarFragment, and switches the main
                // menu.
                if (RevampUtils.swipeBackEnabled) {
                    DividendFragment.revampOpened = true;
                    RevampUtils.startQuoteActivity(finalCode);
                } else {
                    AppJumpUtil.ipoType = 1;
                    if (AppJumpUtil.isFlagS()) {
                        AppJumpUtil.getMenuCallback().hideSecBase(true);
                    }
                    BaseFragment fragment = AppJumpUtil.getPrimaryFragment();
                    if (fragment != null && fragment instanceof IpoCalendarFragment) {
                        ((IpoCalendarFragment) fragment).quoteCode = finalCode;
                    }
                    ModuleManager.changeMainMenuByChild(90, 1);
                }
            }
        });
    }
    /**
     * Expects JSON such as {"value":"a|b|700"}: the value is split on "|" and its third field,
     * "700", goes to openStockQuote, while a value with fewer than three fields is ignored.
     * Malformed JSON, a missing "value" key that leaves a null to split, or any other exception is
     * caught and printed, so none of them reach the page.
     */
    @JavascriptInterface
    @Keep
    public void postMessage(String body) {
        try{
            Map<String,String> bodyMap = new Gson().fromJson(body,new TypeToken<Map<String,String>>(){}.getType());
            String valueStr = bodyMap.get("value");
            String[] valueArray = valueStr.split("\\|");
            if(valueArray.length>2) {
                openStockQuote(valueArray[2]);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only when becoming visible does the shared refresh view of IpoCalendarFragment.instance
        // get shown, if one exists. The screen log is posted, and a type other than 1 or 2 logs
        // nothing.
        if(isVisibleToUser) {
            if(IpoCalendarFragment.instance!=null && IpoCalendarFragment.instance.refresh!=null) {
                IpoCalendarFragment.instance.refresh.setVisibility(View.VISIBLE);
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(type== 1){
                        if(subTabIndex== 0) {
                            AppJumpUtil.logScreen("Calendar_ConsolSplit_PostEvents");
                        }else{
                            AppJumpUtil.logScreen("Calendar_ConsolSplit_ComingEvents");
                        }
                    }else if(type== 2){
                        if(subTabIndex== 0) {
                            AppJumpUtil.logScreen("Calendar_RightsIssue_ExRights");
                        }else{
                            AppJumpUtil.logScreen("Calendar_RightsIssue_CumRights");
                        }
                    }
                }
            });
        }
    }
}
