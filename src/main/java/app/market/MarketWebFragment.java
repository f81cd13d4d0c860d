/*
 * Shows one web page in an embedded web view, picked by an integer type that newInstance stores in
 * the argument bundle. onCreate maps the type to a URL: from string resources, or from the passed
 * url for type 8. For types 1 and 2 it also appends theme and arrow-colour query parameters and
 * marks the background transparent. onCreate must run before onCreateView, since initWebView reads
 * type and transparentBg; sendRequest then loads the URL through the handler. Type 7 also attaches
 * a chrome client that moves HTML5 fullscreen video into a black landscape container on the
 * activity's decor view, and back presses leave that fullscreen first.
 */
package app.market;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.components.MyWebView;
import com.talrotia.library.components.RenderSafeWebViewClient;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.TabbedFragment;

import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

public class MarketWebFragment extends RefreshContentFragment {
    private int type;
    private BaseFragment hostFragment;

    /**
     * Only the first vararg url is stored, and only type 8 reads it back in onCreate; with no url
     * given, type 8 ends up with a null url and nothing is loaded.
     */
    public static final MarketWebFragment newInstance(int type, String... url) {
        MarketWebFragment f = new MarketWebFragment();
        Bundle b = new Bundle();
        b.putInt("type", type);
        if (url != null && url.length > 0) {
            b.putString("url", url[0]);
        }
        f.setArguments(b);
        return f;
    }

    public int getCaseType() {
        return type;
    }

    private MyWebView web;
    private View height_control;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // hostFragment stays null when this fragment is not nested inside a BaseFragment.
        if ((getParentFragment() instanceof BaseFragment)) {
            hostFragment = (BaseFragment) getParentFragment();
        }
        Bundle b = getArguments();
        if (b != null) {
            type = b.getInt("type");
            // A type outside 0 to 8, or a missing argument bundle, leaves url null, so sendRequest
            // skips loading.
            switch (type) {
                case 0:
                    url = AppJumpUtil.getResString(StringRes2.com_talrotia_market_short_sell_url);
                    break;
                case 1:
                    // The theme suffix starts with '&' and is joined straight onto the resource
                    // string, with no '?' added here.
                    url = AppJumpUtil.getResString(StringRes2.com_talrotia_market_chinaindex_web_url) + buildThemeQuery();
                    transparentBg = true;
                    break;
                case 2:
                    url = AppJumpUtil.getResString(StringRes2.com_talrotia_market_globalindex_web_url) + buildThemeQuery();
                    transparentBg = true;
                    break;
                case 3:
                    url = AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_education_connect_url);
                    break;
                case 4:
                    url = AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_education_ashare_url);
                    break;
                case 5:
                    url = AppJumpUtil.getResString(StringRes2.com_talrotia_us_education_url);
                    break;
                case 6:
                    url = AppJumpUtil.getResString(StringRes2.com_talrotia_market_inline_warrant_guide_url, SettingHelper.getLang());
                    break;
                case 7:
                    url = AppJumpUtil.getResString(StringRes2.com_talrotia_youtube_tv);
                    break;
                case 8:
                    url = b.getString("url");
                    break;
            }
        }
    }

    private String url;
    private boolean transparentBg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated with no parent and the web view is configured before the base
        // class's createView receives it.
        View view = inflater.inflate(LayoutRes.com_talrotia_market_short_sell, null);
        initWebView(view);
        return createView(view);
    }

    @Override
    public void sendRequest() {
        // Loading is posted to mHandler rather than run inline, so it happens after the current
        // handler work; a null url is skipped.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (url != null) {
                    web.loadUrl(url);
                }

            }
        });
    }

    @Override
    public void _refreshUI(Message msg) {
        // Only message UIREADY is handled, and only when SettingHelper.updateType is not HAND; every
        // other message returns early.
        if (msg.what == UIREADY) {
            if (SettingHelper.updateType == SettingHelper.HAND)
                return;
        } else {
            return;
        }

        // Only the index pages, types 1 and 2, make the parent fragment's refresh view visible,
        // and only when that view exists.
        if (type == 1 || type == 2) {
            BaseFragment bf = (BaseFragment) getParentFragment();
            if (bf != null && bf.refresh != null) {
                bf.refresh.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The work is posted, then the screen name is logged by type. Types 1 and 2 also hide
            // the shared static TabbedFragment controls: both controls for type 1, only the sort
            // spinner for type 2. Types 7 and 8 log nothing.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    switch (type) {
                        case 0:
                            AppJumpUtil.logScreen("HKStock_CapFlow_ShortSell");
                            break;
                        case 1:
                            AppJumpUtil.logScreen("HKStock_Index_China");
                            if (TabbedFragment.firstLayout != null) {
                                TabbedFragment.firstLayout.setVisibility(View.GONE);
                            }
                            if (TabbedFragment.sortSpinner != null) {
                                TabbedFragment.sortSpinner.setVisibility(View.GONE);
                            }
                            break;
                        case 2:
                            AppJumpUtil.logScreen("HKStock_Index_Global");
                            if (TabbedFragment.sortSpinner != null) {
                                TabbedFragment.sortSpinner.setVisibility(View.GONE);
                            }
                            break;
                        case 3:
                        case 4:
                            AppJumpUtil.logScreen("AShare_Education");
                            break;
                        case 5:
                            AppJumpUtil.logScreen("USStock_Education");
                            break;
                        case 6:
                            AppJumpUtil.logScreen("HKStock_WarrCBBC_InWarrGuide");
                            break;
                    }
                }
            });
        }
    }

    /**
     * Builds two query parameters from global settings. For example, light background with
     * non-red-up colours gives "&theme=light&arrowup=green", and dark with RED_UP gives
     * "&theme=dark&arrowup=red".
     */
    private String buildThemeQuery() {
        String query = "";
        if (SettingHelper.bgColor == SettingHelper.DARK /* NIGHT MODE */) {
            query = query + "&theme=dark";
        } else {
            query = query + "&theme=light";
        }
        if (SettingHelper.upDownColor == SettingHelper.RED_UP) {
            query += "&arrowup=red";
        } else {
            query += "&arrowup=green";
        }
        return query;
    }

    // ----------start----------
    // WebView HTML5, watch for full screen video
    private RelativeLayout fullscreenContainer;
    /**
     * Held only while fullscreen video is shown; hideCustomView invokes it and clears it. A
     * non-null fullscreenContainer is the sole marker that fullscreen is active, checked by show,
     * hide and onBackPressed.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * Attached only for type 7 in initWebView; it forwards the web view's fullscreen show and hide
     * events to the methods below.
     */
    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            showCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            hideCustomView();
        }
    };

    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // if a view already exists then immediately terminate the new one
        if (fullscreenContainer != null) {
            callback.onCustomViewHidden();
            return;
        }
        // The container is built with the application context and gets a black background so the
        // area around the video is filled.
        fullscreenContainer = new RelativeLayout(AppJumpUtil.appContext);
        fullscreenContainer.setBackgroundColor(Color.BLACK);
        fullscreenContainer.addView(view);

        // After addView, the RelativeLayout has given the view layout params of its own type,
        // which is why this cast is made.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // Sizes the video at 16:9 from the available height. For example, a screenValue of 1080
        // minus a 63 status bar gives height 1017 and width 1017*16/9 = 1808 with integer
        // division. The video is centred horizontally and pinned to the bottom.
        int height = AppJumpUtil.screenValue - AppJumpUtil.getStatusBarHeight();
        lp.width = height * 16 / 9;
        lp.height = height;
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        view.setLayoutParams(lp);

        customViewCallback = callback;
        FrameLayout decor = (FrameLayout) AppJumpUtil.currentActivity.getWindow().getDecorView();
        // Landscape is requested before the container is added to the decor view, which is cast to
        // FrameLayout.
        AppJumpUtil.currentActivity.setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        decor.addView(fullscreenContainer);
    }

    private void hideCustomView() {
        // Returns when nothing is shown, so repeated hide calls do nothing.
        if (fullscreenContainer == null) {
            return;
        }

        FrameLayout decor = (FrameLayout) AppJumpUtil.currentActivity.getWindow().getDecorView();
        // Portrait is set regardless of the orientation before fullscreen. The web view's callback
        // is told last, after the container is gone, and then cleared.
        AppJumpUtil.currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        fullscreenContainer.removeAllViews();
        decor.removeView(fullscreenContainer);
        fullscreenContainer = null;

        customViewCallback.onCustomViewHidden();
        customViewCallback = null;
    }
    // ------------end------------
    // WebView HTML5, watch for full screen video
    // ----------------------------

    private void initWebView(View v) {
        web = (MyWebView) v.findViewById(ViewIds.mywebview);
        web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Zoom controls and wide viewport are off and text zoom is fixed at 100 percent, so page
        // text is not scaled by system settings.
        web.getSettings().setBuiltInZoomControls(false);
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setUseWideViewPort(false);
        web.getSettings().setTextZoom(100);

        // For type 7 only: shows the height_control spacer, attaches the fullscreen chrome client,
        // and turns forced dark off where the feature is supported.
        if (type == 7) {// youtube
            height_control = v.findViewById(ViewIds.height_control);
            height_control.setVisibility(View.VISIBLE);
            web.setWebChromeClient(chromeClient);
            if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                WebSettingsCompat.setForceDark(web.getSettings(), WebSettingsCompat.FORCE_DARK_OFF);
            }
        }
        if (transparentBg) {
            // Fully transparent, so for types 1 and 2 whatever lies behind the web view shows
            // through.
            web.setBackgroundColor(0x00000000);
        }
        web.setWebViewClient(new RenderSafeWebViewClient() {

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);// 使用当前WebView处理跳转
                return true;// 返回true表示处理完成
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // Hides the loading indicator once each page finishes; the superclass method is not
            // called here.
            public void onPageFinished(WebView view, String url) {
                MarketWebFragment.this.setLoadingVisibility(false);
            }
        });
    }

    /**
     * Does nothing until initWebView has found height_control for type 7, or when it has no layout
     * params. A relayout is requested only when the height actually changes.
     */
    public void setControlHeight(int arg) {
        if (height_control != null) {
            ViewGroup.LayoutParams lp = height_control.getLayoutParams();
            if (lp != null) {
                if (lp.height != arg) {
                    lp.height = arg;
                    height_control.requestLayout();
                }
            }
        }
    }

    public int getType() {
        return type;
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        if (web.getScrollY() == 0) {
            return false;
        } else {
            web.scrollTo(0, 0);
            performRequest();
            return true;
        }
    }

    @Override
    public boolean onBackPressed() {
        // For type 7, back first leaves fullscreen video and then steps back through web history.
        // Any other case falls through to the base class.
        if (type == 7) {
            if (fullscreenContainer != null) {
                hideCustomView();
                return true;
            } else {
                if (web != null) {
                    if (web.canGoBack()) {
                        web.goBack();
                        return true;
                    }
                }
            }
        }
        return super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        // For type 7 only, the inherited hasSend flag is set on every pause.
        if (type == 7) {// youtube
            hasSend = true;
        }
    }
}
