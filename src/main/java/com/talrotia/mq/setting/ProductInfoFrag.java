/*
 * Shows a product-information web page inside a fragment and lets that page's script call back
 * into the app. newInstance stores a type in the arguments, onCreate reads it, and onCreateView
 * passes it into setupView, so the arguments must be set before the view is built. Type 1 shows
 * the title bar and returns through MainActivity; any other type hides the title bar and goes back
 * through SettingFragment's back button. setupView configures the WebView and posts the initial
 * load, with the page URL taken from a string resource plus a language query. The fragment is also
 * registered as the script object "App" for the annotated methods below.
 */
package com.talrotia.mq.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.Keep;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.R;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.components.IconTextView;
import com.talrotia.library.components.MyWebView;
import com.talrotia.library.components.RenderSafeWebViewClient;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;

public class ProductInfoFrag extends RefreshContentFragment {
    private View contentTitle;
    private IconTextView backTitle;
    /**
     * Copied from the "type" argument in onCreate and left at 0 when there are no arguments. Only
     * the value 1 is treated specially, both here and in onBackPressed.
     */
    private int type;
    private MyWebView webView;
    private void setupView(View v) {
        contentTitle = v.findViewById(R.id.content_title);
        contentTitle.setVisibility(type == 1
                ? View.VISIBLE : View.GONE);
        backTitle = v.findViewById(R.id.back_title);
        // The click is handled for every type but does nothing unless type is 1.
        backTitle.setOnClickListener(view -> {
            if (type == 1) {
                ((MainActivity) AppJumpUtil.mainActivity).restoreLastFragment();
            }
        });
        webView = v.findViewById(R.id.mywebview);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The loading indicator is turned on in shouldOverrideUrlLoading and in the initial load,
        // and turned off only when a page finishes.
        webView.setWebViewClient(new RenderSafeWebViewClient(){
            @Override
            public void onPageFinished(WebView webView, String s) {
                setLoadingVisibility(false);
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                setLoadingVisibility(true);
                if (url.startsWith("intent://")) {
                    Intent intent = null;
                    try {
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (intent != null) {
                        String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                        if (fallbackUrl != null && isWebUrl(fallbackUrl)) {
                            view.loadUrl(fallbackUrl);
                            return true;
                        }
                    }
                }
                // Below Android O the WebView loads every remaining URL itself and the method
                // reports the load as handled; from O on it returns false so the WebView continues
                // with the navigation.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    view.loadUrl(url);
                    return true;
                }
                return false;
            }
        });
        // The first load is posted to mHandler rather than run directly, so it happens after
        // setupView and view creation return.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // With English selected the suffix is "?lang=en"; otherwise the value from
                // SettingHelper.getLang() is used, for example "?lang=" plus that code.
                String url = AppJumpUtil.getResString(R.string.com_talrotia_login_product_info_url) +
                        getLangQuery();
                setLoadingVisibility(true);
                webView.loadUrl( url);
            }
        });

        // Page script can then call App.clickForm, App.externalBrowser, App.checkTab and
        // App.openWhatsApp.
        webView.addJavascriptInterface(this,"App");
    }

    private static boolean isWebUrl(String link) {
        String scheme = Uri.parse(link).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    private String getLangQuery() {
        return "?lang=" + (SettingHelper.checkLan(SettingHelper.ENG) ? "en" : SettingHelper.getLang());
    }

    public static final ProductInfoFrag newInstance(int type) {
        ProductInfoFrag fragment = new ProductInfoFrag();
        final Bundle bdl = new Bundle();
        bdl.putInt("type", type);
        fragment.setArguments(bdl);
        return fragment;
    }

    @Keep
    @JavascriptInterface
    public void clickForm(String name){
        // Only the exact, case-sensitive value "MQ" selects the MQ form event; any other value,
        // including null, records the generic form event.
        String eventName = "MQ".equals(name) ? "ProductDetails_ClickMQForm" : "ProductDetails_ClickForm";
        MainHelper.setGAevent("Click", eventName);
    }

    @Keep
    @JavascriptInterface
    public void externalBrowser(String link) {
        // A null link is ignored. Otherwise the link is opened with ACTION_VIEW in the BROWSABLE
        // category, with the component and selector cleared so the system picks the handler from
        // the URI alone.
        if (link != null) {
            MainHelper.setGAevent("Click", "ProductDetails_ClickMQSubscribe");
            Uri uri = Uri.parse(link);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            AuxiliaryUtil.getCurActivity().startActivity(intent);
        }
    }

    @Keep
    @JavascriptInterface
    public void checkTab(String name){
        // The screen name is built by concatenation, so name "Chart" is recorded as
        // "ProductDetails_Chart".
        MainHelper.setGAScreen("ProductDetails_"+name);
    }

    @JavascriptInterface
    @Keep
    public void openWhatsApp(){
        MainHelper.setGAevent("Login", "ProductDetails_ClickWhatsApp");
        Uri uri = Uri.parse(AuxiliaryUtil.getString(R.string.com_talrotia_whatapp));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        AuxiliaryUtil.getCurActivity().startActivity(intent);
    }

    @Override
    public boolean onBackPressed() {
        // The back press is always reported as consumed, whichever branch runs.
        if (type == 1) {
            ((MainActivity) AppJumpUtil.mainActivity).restoreLastFragment();
        } else {
            SettingFragment.getInstance().backButton.performClick();
        }
        return true;
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // Already at the top returns false so the caller can handle the tap itself; otherwise the
        // page scrolls to the top and a refresh is requested.
        if (webView.getScrollY() == 0) {
            return false;
        } else {
            webView.scrollTo(0, 0);
            performRequest();
            return true;
        }
    }

    @Override
    public void _refreshUI(Message msg) {

    }

    @Override
    public void sendRequest() {
        // No network call is made here; the content comes from the WebView, so a request only
        // clears the loading indicator.
        setLoadingVisibility(false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            MainHelper.setGAScreen("Product_Details");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without a parent and then passed to the base class's createView,
        // whose result becomes the fragment's view.
        final View v = inflater.inflate(R.layout.com_talrotia_product_info, null);

        setupView(v);

        return createView(v);
    }
}
