/*
 * Fragment that shows a one-line notice bar for the current language and login level. It shows a
 * single fetched title, or rotates through several titles every five seconds. requestNotices
 * clears the rotation and the list, then sends the request. The response listener fills promotions
 * with entries that have a title and posts refreshMsg, so _refreshUI calls refreshPromotions on
 * the handler. When no items arrive or the request fails, updateBarForLogin shows a remote-config
 * banner to logged-out users and hides the bar for logged-in ones. Tapping the detail view opens
 * the banner URL, a NoticePop dialog rendering the current item as HTML in the shared webView
 * field, or the item's weblink.
 */
package com.talrotia.library.external;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyWebView;
import com.talrotia.library.components.RenderSafeWebViewClient;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.calendar.WebViewAndPdfActivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import app.remoteconfig.RemoteConfig;

public class PromotionBarFM extends RefreshContentFragment {

    private LinearLayout promotionBar;
    private TextView titleView;
    private ImageView closeIcon;
    private TransTextView detailView;
    private View contentView;
    private ImageView warningIcon;
    private MyWebView webView;
    /**
     * The what value posted to mHandler once notices have been parsed; _refreshUI reacts only to
     * this value.
     */
    private final int refreshMsg = 10012;
    /**
     * Position in promotions of the next item the rotation runnable shows; reset to 0 on each new
     * request and on each rotation restart, and wrapped modulo the list size after each show.
     */
    private int index = 0;
    /**
     * Raw list of HashMaps holding "title", "content" and "weblink" strings; only items whose
     * title is not blank are added.
     */
    private List promotions = new ArrayList();
    /**
     * Copy of the item currently shown in the bar, read by handleClick; it is refilled in place
     * rather than replaced, so the same map instance stays in use.
     */
    private HashMap currentPromotion = new HashMap();
    /**
     * Drives the rotation; onDestroy sets it to null so a runnable that is still running stops
     * re-posting itself.
     */
    private Handler rotateHandler = new Handler();
    /**
     * Created lazily in refreshPromotions the first time a list of several items arrives, then
     * reused across later refreshes.
     */
    private Runnable rotateRunnable;
    private NoticePop noticePop;

    /**
     * The close icon hides the bar and clears AppJumpUtil.isFirstLaunch, which makes later
     * sendRequest and refreshPromotions calls leave the bar hidden; the detail view routes to
     * handleClick.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == ViewIds.close_promotion_icon) {
                AppJumpUtil.isFirstLaunch = false;
                if (promotionBar != null) {
                    promotionBar.setVisibility(View.GONE);
                }
            } else if(id == ViewIds.tv_detail) {

                handleClick();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(LayoutRes.com_talrotia_promotion_bar, container, false);
        initViews();
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending rotation is removed before the handler is nulled; any exception thrown during
        // this teardown is swallowed.
        try {
            if (rotateHandler != null && rotateRunnable != null) {
                rotateHandler.removeCallbacks(rotateRunnable);
                rotateHandler = null;
                rotateRunnable = null;
            }
            if(noticePop != null && noticePop.isShowing()) {
                noticePop.dismiss();
            }
            // The web view is detached from its parent before destroy, then nulled so the dialog's
            // delayed layout runnable, which checks for null, skips it.
            if(webView != null) {
                ViewGroup parent = (ViewGroup) webView.getParent();
                parent.removeView(webView);
                webView.stopLoading();
                webView.removeAllViews();
                webView.destroy();
                webView = null;
            }
        } catch (Exception e) {}
    }

    /**
     * If the bar shows the remote-config banner text for the current language (compared
     * case-insensitively), a tap opens the configured banner URL; otherwise the tap acts on
     * currentPromotion.
     */
    private void handleClick() {
        try {
            String clickUrl = "";
            // If none of TC, SC or ENG matches, clickUrl stays empty and the comparison only
            // matches an empty title.
            if (SettingHelper.checkLan(SettingHelper.TC)) {
                clickUrl = RemoteConfig.getBannerTextTc();
            } else if (SettingHelper.checkLan(SettingHelper.SC))
                clickUrl = RemoteConfig.getBannerTextSc();
            else if (SettingHelper.checkLan(SettingHelper.ENG))
                clickUrl = RemoteConfig.getBannerTextEng();

            if(titleView != null && clickUrl.equalsIgnoreCase(titleView.getText().toString())) {
                AppJumpUtil.logEvent("Click", "MobileLevy_Dashboard_ClickUpgrade");
                String url = RemoteConfig.getBannerTextUrl();
                if(!StringUtil.isBlank(url)) {
                    try {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        AppJumpUtil.currentActivity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if(currentPromotion == null) {
                    return;
                }
                String title = (String) currentPromotion.get("title");
                String content = (String) currentPromotion.get("content");
                String weblink = (String) currentPromotion.get("weblink");
                // A title is required, and content takes precedence over weblink. A title alone
                // opens the notice with no content, and a title with content opens it with that
                // content. A title with only a weblink opens the link in an external viewer.
                if(!StringUtil.isBlank(title)) {
                    if(StringUtil.isBlank(content) && StringUtil.isBlank(weblink)) {
                        showNotice(title, null);
                    } else if(!StringUtil.isBlank(content)) {
                        showNotice(title, content);
                    }else if(!StringUtil.isBlank(weblink)) {
                        try {
                            AppJumpUtil.logEvent("Click", "MobileLevy_Dashboard_ClickUpgrade");
                            Uri uri = Uri.parse(weblink);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            AppJumpUtil.currentActivity.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the level-one URL template with extra access and the level-two template otherwise,
     * then replaces {{user_token}} with code and opens the result with ACTION_VIEW. For example,
     * "...?t={{user_token}}" with code "abc" becomes "...?t=abc". An empty code simply removes the
     * placeholder, and a blank template does nothing.
     */
    void openTokenUrl(String code) {
        String url  = "";
        if(LoginManager.isExtraAccess()) {
            url = RemoteConfig.getBannerTextUrlLv1();
        } else {
            url = RemoteConfig.getBannerTextUrlLv2();
        }

        if(StringUtil.isBlank(url)) {
            return;
        }
        url = url.replace("{{user_token}}", code);
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppJumpUtil.currentActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Limit the layout height to 2/3 of screen height
     */
    private void limitLayoutHeightOf(LinearLayout linearLayout) {
        if(linearLayout == null) {
            return;
        }
        Display display = AppJumpUtil.currentActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        // The cap is 0.66 of the display height: on a 1920-pixel screen, a layout taller than
        // 1267.2 pixels gets a fixed height of 1267. Shorter layouts keep their size, and the
        // layout is made visible either way, revealing content that setupContent hid while it
        // loaded.
        if(linearLayout.getHeight() > (metrics.heightPixels*0.66)) {
            ViewGroup.LayoutParams params = linearLayout.getLayoutParams();
            params.height = (int)(metrics.heightPixels*0.66);
            linearLayout.setLayoutParams(params);
        }
        linearLayout.setVisibility(View.VISIBLE);
    }

    public void requestNotices() {

        try {
            // Resets index, cancels any pending rotation and clears promotions before building the
            // request, so each fetch starts from an empty list.
            index = 0;
            if(rotateHandler != null && rotateRunnable != null) {
                rotateHandler.removeCallbacks(rotateRunnable);
            }

            if(promotions != null) {
                promotions.clear();
            }

        } catch (Exception e) {}
        String langId;
        // Maps the app language to the API's lang value: "eng" becomes "en", "sc" stays "sc", and
        // anything else becomes "tc".
        if(SettingHelper.getLang().equals("eng")) {
            langId = "en";
        } else if (SettingHelper.getLang().equals("sc")) {
            langId = "sc";
        } else {
            langId = "tc";
        }

        String productType;
        // Product tier is mqlevel0 when not logged in, mqlevel1 with extra access and mqlevel2
        // otherwise. For example, a logged-in user without extra access using English sends
        // ?lang=en&product=mqlevel2.
        if(!MainHelper.isLoginOn()) {
            productType = "mqlevel0";
        } else if (LoginManager.isExtraAccess()) {
            productType = "mqlevel1";
        } else {
            productType = "mqlevel2";
        }
        String url = AppJumpUtil.getResString(StringRes2.com_talrotia_dash_noticebar_api) +"?lang="+langId+"&product="+ productType;

        RequestCommand.send4StringData(new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Drops the response if the fragment is no longer attached, since the refresh that
                // follows touches its views.
                if(!isAdded() || isDetached()) {
                    return;
                }
                if(!StringUtil.isBlank(s)) {
                    try {
                        JSONObject json = new JSONObject(s);
                        // Expects reponseResult.content to be an array of objects; a body that
                        // does not fit throws and leaves promotions holding whatever was added
                        // before the failure.
                        JSONObject responseResult = json.getJSONObject("reponseResult");
                        int total = responseResult.getInt("total");
                        JSONArray array = responseResult.getJSONArray("content");
                        for(int i = 0; i < array.length(); i++) {
                            JSONObject promotion = array.getJSONObject(i);
                            String title = promotion.optString("title", "");
                            String content = promotion.optString("content", "");
                            String weblink = promotion.optString("weblink", "");
                            HashMap map = new HashMap();
                            map.put("title", title);
                            map.put("content", content);
                            map.put("weblink", weblink);
                            // Items with blank titles are discarded, so promotions can end up
                            // shorter than the array.
                            if(!StringUtil.isBlank(title)) {
                                promotions.add(map);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Posted even for blank or unparsable responses, so refreshPromotions then falls
                // back to updateBarForLogin because the list is empty.
                mHandler.sendEmptyMessage(refreshMsg);
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On failure the list stays cleared and the bar goes straight to the login
                        // fallback.
                        updateBarForLogin();
                    }
                }, url, "");

    }

    public void refreshPromotions() {
        try {
            // Once the bar has been closed (isFirstLaunch false) it stays hidden for the rest of
            // the session.
            if(!AppJumpUtil.isFirstLaunch || titleView == null) {
                promotionBar.setVisibility(View.GONE);
                return;
            }
            if(promotions == null || promotions.size() == 0) {
                updateBarForLogin();
                return;
            } else {
                final HashMap promotion = new HashMap();
                // A single item is shown statically, with no rotation and no delayed posts.
                if(promotions.size() == 1) {
                    promotion.putAll(promotions.get(0)!= null? (Map) promotions.get(0) : new HashMap());
                    if(currentPromotion != null) {
                        currentPromotion.clear();
                        currentPromotion.putAll(promotion);
                    }
                    String title = (String) promotion.get("title");
                    if(!StringUtil.isBlank(title)) {
                        showBar(title);
                    } else {
                        updateBarForLogin();
                    }
                } else {
                    if(promotions == null || promotions.size() <= index) {
                        updateBarForLogin();
                        return;
                    }
                    // The runnable captures the final promotion map and reuses it. Each run copies
                    // promotions[index] into it and into currentPromotion, shows its title,
                    // advances index and re-posts itself after 5000 ms. With three items it shows
                    // 0, 1, 2 and then wraps to 0.
                    if(rotateRunnable == null) {
                        rotateRunnable = new Runnable() {
                            public void run() {
                                try {
                                    // Stops rotating when the fragment has lost its activity or
                                    // view, or when the list was emptied, as requestNotices does
                                    // before each new fetch.
                                    if (isDetached()||getActivity()==null||getView()==null||promotions == null || promotions.isEmpty()) {
                                        updateBarForLogin();
                                        return;
                                    }
                                    // Index falls back to 0 if the list shrank since the last run.
                                    if (index < 0 || index >= promotions.size()) {
                                        index = 0;
                                    }
                                    promotion.clear();
                                    promotion.putAll(promotions.get(index)!=null? (Map) promotions.get(index) : new HashMap());
                                    if(currentPromotion != null) {
                                        currentPromotion.clear();
                                        currentPromotion.putAll(promotion);
                                    }
                                    if (promotion != null) {
                                        String title = (String) promotion.get("title");
                                        if (!StringUtil.isBlank(title)) {
                                            showBar(title);
                                        } else {
                                            updateBarForLogin();
                                        }
                                    } else {
                                        updateBarForLogin();
                                    }
                                    if (promotions != null && !promotions.isEmpty()) {
                                        index = (index + 1) % promotions.size();
                                    } else {
                                        index = 0;
                                    }
                                    // A null handler, as left by onDestroy, ends the cycle.
                                    if (rotateHandler != null)
                                        rotateHandler.postDelayed(this, 5000);
                                } catch (Exception e) {
                                    updateBarForLogin();
                                }
                            }
                        };
                    }
                    // restartRotation resets index to 0, removes any pending post and posts the
                    // runnable at once, so only one rotation cycle stays queued.
                    restartRotation();
                }
            }
        }  catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts as a toggle: a showing dialog is dismissed and no new one opens. Otherwise a new
     * NoticePop is created, and it takes over the shared web view.
     */
    private void showNotice(String title, String content){
        AppJumpUtil.logEvent("Click", "ClickHoliday");
        if (noticePop != null && noticePop.isShowing()) {
            noticePop.dismiss();
        } else {
            noticePop = new NoticePop(AppJumpUtil.currentActivity, title, content);
            noticePop.show();
        }
    }

    /**
     * Makes every part of the bar visible and sets the title; handleClick later compares this
     * title with the banner text to choose its action.
     */
    private void showBar(String text) {
        detailView.setVisibility(View.VISIBLE);
        warningIcon.setVisibility(View.VISIBLE);
        promotionBar.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(text);
    }

    /**
     * Logged-out users see the remote-config banner text for their language, which handleClick
     * treats as a link to the banner URL; logged-in users get no bar at all.
     */
    private void updateBarForLogin() {
        if (!MainHelper.isLoginOn()) {
            String title = "";
            if (SettingHelper.checkLan(SettingHelper.TC)) {
                title = RemoteConfig.getBannerTextTc();
            } else if (SettingHelper.checkLan(SettingHelper.SC))
                title = RemoteConfig.getBannerTextSc();
            else if (SettingHelper.checkLan(SettingHelper.ENG))
                title = RemoteConfig.getBannerTextEng();
            showBar(title);
        } else {
            promotionBar.setVisibility(View.GONE);
        }
    }

    public void setBarVisibility(boolean isVisible) {
        if(promotionBar != null) {
            promotionBar.setVisibility(isVisible? View.VISIBLE : View.GONE);
        }
    }

    private void restartRotation() {
        if (rotateHandler != null && rotateRunnable != null) {
            try {
                index = 0;
                rotateHandler.removeCallbacks(rotateRunnable);
                rotateHandler.post(rotateRunnable);
            } catch (Exception e) {}
        }
    }

    private void initViews() {
        promotionBar = (LinearLayout) contentView.findViewById(ViewIds.ll_promotion_bar);
        titleView = (TextView) contentView.findViewById(ViewIds.tv_promotion_title);
        detailView = (TransTextView) contentView.findViewById(ViewIds.tv_detail);
        closeIcon = (ImageView) contentView.findViewById(ViewIds.close_promotion_icon);
        warningIcon = (ImageView) contentView.findViewById(ViewIds.iv_warning);
        // The bar starts hidden until refreshPromotions or updateBarForLogin decides what to show.
        promotionBar.setVisibility(View.GONE);
        AppJumpUtil.setViewSize(promotionBar, 0, 30);
        AppJumpUtil.setScaledTextSize(titleView, 14f);
        AppJumpUtil.setViewSize(closeIcon, 18, 18);
        AppJumpUtil.setViewSize(warningIcon, 16, 16);
        closeIcon.setOnClickListener(clickListener);
        detailView.setOnClickListener(clickListener);
    }

    @Override
    public void _refreshUI(Message msg) {
        // Other message values are ignored here.
        if(msg.what == refreshMsg) {
            refreshPromotions();
        }
    }

    @Override
    public void sendRequest() {
        // Notices are fetched only while isFirstLaunch is set, and closing the bar clears that
        // flag.
        if(AppJumpUtil.isFirstLaunch) {
            requestNotices();
        }
    }

    /**
     * Non-cancelable dialog that renders the title and content as HTML in a WebView from its
     * layout and stores that view in the fragment's webView field. It closes through its OK button
     * or a second showNotice call, not through back or outside taps.
     */
    private class NoticePop extends Dialog {
        private View dialogView;
        private String title;
        private String content;
        private LinearLayout contentLayout;

        public NoticePop(Context context, String title, String content) {
            super(context);
            this.title = title;
            this.content = content;
            dialogView = LayoutInflater.from(context).inflate(LayoutRes.com_talrotia_holiday_notice_dialog, null);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.setContentView(dialogView);
            Window dialogWindow = getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
            Display display = AppJumpUtil.currentActivity.getWindowManager().getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            // Width is 82% of the display; on a 1080-pixel-wide screen that is 885 pixels.
            lp.width = (int)(metrics.widthPixels*0.82);
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(lp);
            getWindow().setBackgroundDrawable(new ColorDrawable());
            setCanceledOnTouchOutside(false);
            setCancelable(false);

            setupContent();
        }

        private void setupContent() {
            contentLayout = (LinearLayout) dialogView.findViewById(ViewIds.ll_pop_content);
            // Content stays invisible until the page finishes loading and limitLayoutHeightOf
            // reveals it.
            contentLayout.setVisibility(View.INVISIBLE);
            // Any web view left from an earlier dialog is detached and destroyed before this
            // dialog's own web view takes over the shared field.
            if (webView != null) {
                ViewGroup oldParent = (ViewGroup) webView.getParent();
                if (oldParent != null) {
                    oldParent.removeView(webView);
                }
                webView.stopLoading();
                webView.removeAllViews();
                webView.destroy();
            }
            webView = (MyWebView) dialogView.findViewById(ViewIds.mywebview);

            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setUseWideViewPort(false);
            webView.setBackgroundColor(Color.TRANSPARENT);

            webView.setWebViewClient(new RenderSafeWebViewClient() {
                // After loading finishes it waits 20 ms and switches the web view to wrap its
                // content. A further post on the web view then measures the container and caps its
                // height.
                public void onPageFinished(WebView view, String url) {
                    setLoadingVisibility(false);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(webView != null) {
                                ViewGroup.LayoutParams params = webView.getLayoutParams();
                                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                webView.setLayoutParams(params);
                                webView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                       limitLayoutHeightOf(contentLayout);
                                    }
                                });
                            }
                        }
                    }, 20);

                }

                public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                    super.onPageStarted(webView, url, bitmap);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every link tapped in the page leaves the dialog. Spreadsheet links (.xls or
                    // .xlsx, in any case) go to an external ACTION_VIEW handler, and all others
                    // open in WebViewAndPdfActivity. Returning true keeps the page itself from
                    // navigating.
                    String pdfUrl = url.trim();
                    if (pdfUrl.toUpperCase().endsWith(".XLS") || pdfUrl.toUpperCase().endsWith(".XLSX")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        AppJumpUtil.currentActivity.startActivity(intent);
                    } else {
                        Intent intent = new Intent(AppJumpUtil.appContext, WebViewAndPdfActivity.class);
                        intent.setData(Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        AppJumpUtil.appContext.startActivity(intent);
                    }
                    return true;
                }
            });
            TextView okBtn = (TextView)dialogView.findViewById(ViewIds.tv_ok);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            // Right after construction the dialog is not yet showing, so the page load is posted
            // and runs after showNotice calls show().
            if (this.isShowing()) {
                this.dismiss();
            } else {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        setLoadingVisibility(true);
                        String style;

                        // Dark body colors are used when AppJumpUtil.isConnected is set and light
                        // ones otherwise; the remote-config CSS is appended after them, so its
                        // rules come later in the stylesheet.
                        if (AppJumpUtil.isConnected) {
                            style = "body { background-color: #383838; color: white; word-wrap: break-word; }";
                        } else {
                            style = "body { background-color: white; color: black; word-wrap: break-word; }";
                        }

                        style += RemoteConfig.getNoticeBarCss();

                        String prefix = "<html><head>";
                        String css = "<style>%s</style>";
                        String subfix = "</head><body><div class=\"notice_headline\">%s</div><div class=\"notice_content\">%s</div></body></html>";
                        String html;
                        // The title is HTML-escaped, while content is inserted as markup so it can
                        // carry its own formatting; blank content leaves the content div empty.
                        String headline = title == null ? "" : TextUtils.htmlEncode(title);
                        if(StringUtil.isBlank(content)) {
                            html = String.format(prefix + css + subfix, style, headline, "");
                        } else {
                            html = String.format(prefix + css + subfix, style, headline, content);
                        }
                        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
                    }
                });
            }

        }
    }

}
