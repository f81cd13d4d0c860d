/*
 * Full-screen dialog that loads a terms-of-use page for the current language into a web view, with
 * an accept button below it. Links tapped on the page open in an external viewer, and any load or
 * SSL error sets pageError for the rest of the dialog's life. When the web view reports that its
 * bottom has been reached and no error has occurred, the button gets its enabled look. Tapping the
 * button closes the dialog and then calls OnAcceptListener.
 */
package com.talrotia.library.components;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.external.utils.SettingHelper;

import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

/**
 * Terms-of-use disclaimer dialog; the accept button is enabled once the page
 * has been scrolled to the bottom without load errors.
 */
public class DisclaimerDialog extends Dialog {
    private View contentView;
    private DisclaimerWebView webView;
    private ProgressBar progressBar;
    private Button acceptButton;
    private OnAcceptListener acceptListener;
    private boolean pageError = false;

    public DisclaimerDialog(Context context) {
        super(context);

        contentView = LayoutInflater.from(context).inflate(LayoutRes.com_talrotia_hsbc_disclaimer_pop, null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentView);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Width and height both match the parent, so the dialog fills the screen.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        getWindow().setBackgroundDrawable(new ColorDrawable());
        // Outside taps never close it; together with onKeyDown, acceptance is the intended way
        // out.
        setCanceledOnTouchOutside(false);

        setupContent();
    }

    private void setupContent() {
        // Enabled/Disabled style
        TypedArray styleAttributes = AppGlobals.currentActivity.obtainStyledAttributes(new int[]{
                AttrRes.com_talrotia_hsbc_disclaimer_accept_btn,
                AttrRes.com_talrotia_hsbc_disclaimer_accept_btn_disable,
                AttrRes.com_talrotia_hsbc_disclaimer_accept_btn_text,
                AttrRes.com_talrotia_hsbc_disclaimer_accept_btn_text_disable
        });

        // Only the enabled drawable and text color are kept, for onScrolledToBottom; the text
        // color falls back to white when the theme lacks it.
        Drawable btnEnableDrawable = styleAttributes.getDrawable(0);
        styleAttributes.getDrawable(1);
        int textEnableColor = styleAttributes.getColor(2, Color.WHITE);
        styleAttributes.getColor(3, Color.WHITE);
        styleAttributes.recycle();

        progressBar = contentView.findViewById(ViewIds.myprogressbar);
        webView= contentView.findViewById(ViewIds.mywebview);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(false);
        // With no cache, the page is fetched fresh each time the dialog opens.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setWebViewClient(new DisclaimerWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                setProgressVisible(false);
            }

            @Override
            public void onPageStarted(WebView view, String s, Bitmap favicon) {
                super.onPageStarted(view, s, favicon);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // pageError is never reset, so one failed request, including a subresource
                // reported through this callback, keeps the accept button from being enabled.
                pageError = true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                // A certificate problem counts the same as a load failure for enabling accept.
                pageError = true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null) {
                    // Every non-null URL is handed to another activity through ACTION_VIEW;
                    // returning true keeps the web view on the terms page.
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    AppGlobals.currentActivity.startActivity(intent);
                    return true;
                }

                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // This is the older form of the error callback; both forms set the same flag, so
                // errors are caught on any API level.
                super.onReceivedError(view, errorCode, description, failingUrl);
                pageError = true;
            }
        });

        // The URL comes from a string resource formatted with the current language setting.
        String url = AppGlobals.getResString(StringRes2.com_talrotia_hsbc_terms_of_use_url,
                SettingHelper.getLang());
        webView.loadUrl(url);

        webView.setOnScrollChangeListener(new DisclaimerWebView.OnScrollChangeListener() {
            @Override
            public void onScrolledToBottom(int l, int t, int old1, int old2) {
                // acceptButton is only looked up after this listener is registered, so the null
                // check covers a scroll event that arrives first; an earlier error also blocks
                // enabling.
                if (acceptButton != null && !pageError) {
                    acceptButton.setEnabled(true);
                    acceptButton.setBackground(btnEnableDrawable);
                    acceptButton.setTextColor(textEnableColor);
                }
            }

            @Override
            public void onScrollStopped(int l, int t, int old1, int old2) {

            }

            @Override
            public void onScrolled(int l, int t, int oldl, int oldt) {

            }
        });

        acceptButton = contentView.findViewById(ViewIds.btn_accept);
        acceptButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (acceptListener != null) {
                    // The dialog closes before onAccept runs; with no listener set, a tap is
                    // ignored and the dialog stays open.
                    dismiss();
                    acceptListener.onAccept();
                }

            }
        });

    }

    public void setProgressVisible(boolean isVisible) {
        if (progressBar == null)
            return;

        // A missing progress bar is tolerated.
        progressBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public interface OnAcceptListener {
        void onAccept();
    }

    public void setAcceptListener(OnAcceptListener listener) {
        this.acceptListener = listener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is not handled here
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning false bypasses Dialog's own back handling, which starts the key tracking
            // that onKeyUp needs before it cancels, so the back key does not close the disclaimer.
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

}
