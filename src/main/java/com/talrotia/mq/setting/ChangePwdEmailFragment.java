/*
 * Shows a web page inside the app for changing the account email or password, loading a URL built
 * from a string resource plus a "?uid=" query with the current user id. A custom WebView client
 * keeps every link inside this WebView and clears the loading indicator when a page finishes. The
 * back key walks the WebView history first and then falls through to the settings screen's back
 * button.
 */
package com.talrotia.mq.setting;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.talrotia.android.iq.R;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.components.MyWebView;
import com.talrotia.library.components.RenderSafeWebViewClient;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;

public class ChangePwdEmailFragment extends RefreshContentFragment {
    private MyWebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent and passed to the base class's createView, whose
        // result is the view the fragment shows.
        View v = inflater.inflate(R.layout.com_talrotia_setting_pwd_email, null);

        initWebView(v);
        return createView(v);
    }

    private void initWebView(View v) {
        webView = (MyWebView) v.findViewById(R.id.mywebview);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        // The client pairs with the setLoadingVisibility(true) call before loadUrl, so the
        // indicator is shown for the initial load and cleared once the page finishes.
        webView.setWebViewClient(new RenderSafeWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                setLoadingVisibility(false);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL in this same view and returning true keeps every navigation
                // inside this WebView instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        // The first load is posted through mHandler rather than run inline, so it happens after
        // view creation has returned.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // For a customUserId of 42 the suffix is "?uid=42"; because it starts with "?",
                // the resource URL is expected to carry no query of its own.
                String userId = "?uid=" + AppJumpUtil.customUserId;
                String url = AuxiliaryUtil.getString(R.string.com_talrotia_setting_change_pwd_email) + userId;
                setLoadingVisibility(true);
                webView.loadUrl(url);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        MainHelper.setGAScreen("ChangePWEmail");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onBackPressed() {
        boolean ret = false;
        // Back steps through the page history first; once none is left it clicks the settings back
        // button. Both branches set ret to true, so this fragment always consumes the event.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            ret = true;
        }else{
            ret = true;
            SettingFragment.getInstance().backButton.performClick();
        }
        return ret;
    }


    @Override
    public void sendRequest() {
        // Only clears the indicator; the page itself is fetched by the WebView.
        setLoadingVisibility(false);
    }

    @Override
    public void _refreshUI(Message msg) {

    }


}
