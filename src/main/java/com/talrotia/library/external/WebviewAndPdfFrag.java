/*
 * Displays one URL inside a fragment. Ordinary pages open in a WebView built in code. A URL ending
 * in .pdf, in any letter case, is downloaded on an AsyncTask and rendered by PDFView. setUrl
 * stores the address and raises needReload, and sendRequest consumes that flag once and posts the
 * load to mHandler. showWebView, showPdfView and showError each make one of the three areas
 * visible and hide the other two. Back presses step through WebView history or leave the PDF or
 * error screen before deferring to the superclass, and onDestroyView tears down the WebView and
 * cancels a running download.
 */
package com.talrotia.library.external;

import com.talrotia.library.android.util.QuoteHelper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyWebView;
import com.talrotia.library.components.RenderSafeWebViewClient;
import com.talrotia.library.market.quote.RevampUtils;
import com.talrotia.library.market.quote.SwipeBackActivity;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;

import app.res.LayoutRes;
import app.res.ViewIds;

public class WebviewAndPdfFrag extends RefreshContentFragment {

    /**
     * Built in initViews rather than inflated, and set to null in onDestroyView, which is why
     * later callers check it for null.
     */
    private MyWebView webView;
    private FrameLayout webViewLayout;
    private PDFView pdfView;
    private LinearLayout errorLayout;
    private String url;
    /**
     * Taken from the "type" argument in onCreate; stays 0 when the fragment has no arguments.
     */
    private int type = 0;
    View rootView;
    /**
     * Holds only the latest download task; loadPdf replaces it on each call, and showWebView and
     * onDestroyView cancel whatever it holds.
     */
    private toOpenPDF pdfTask;


    /**
     * Must run before any show or load method, since they all dereference the views found here.
     */
    private void initViews(View view) {
        pdfView = view.findViewById(ViewIds.pdfView);
        webViewLayout = view.findViewById(ViewIds.layoutWebView);
        errorLayout = view.findViewById(ViewIds.errorLayout);

        // Uses AppGlobals.currentActivity as the WebView context, so that activity must be set
        // when the view is created.
        webView = new MyWebView(AppGlobals.currentActivity);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setVerticalScrollBarEnabled(false);
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setBuiltInZoomControls(true);
        // LOAD_CACHE_ELSE_NETWORK serves any cached copy even if it has expired, so a changed page
        // at the same URL can appear stale.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // file: URLs themselves may load, but pages loaded from files may not read other files or
        // reach other origins.
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webViewLayout.addView(webView);
        webView.setWebViewClient(new RenderSafeWebViewClient() {

            public void onPageFinished(WebView view, String url) {
                setLoadingVisibility(false);
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                setLoadingVisibility(true);
            }

            // PDF links open in the PDF viewer, spreadsheets in an external app, everything else in this WebView
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    if (StringUtil.isBlank(url)) {
                        // A blank link is swallowed: nothing loads and the current page stays.
                        return true;
                    }
                    if (url.toUpperCase().endsWith(".PDF")) {
                        loadPdf(url);
                    } else if (url.toUpperCase().endsWith(".XLS") || url.toUpperCase().endsWith(".XLSX")) {
                        // If no installed app handles the spreadsheet URI, startActivity throws
                        // ActivityNotFoundException, which the catch below logs.
                        Intent itt = new Intent(Intent.ACTION_VIEW);
                        itt.setData(Uri.parse(url));
                        itt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        AppGlobals.currentActivity.startActivity(itt);
                    } else {
                        view.loadUrl(url);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
    }

    private void loadPdf(String url) {
        // Shows the PDF area before starting the task, because onPostExecute renders only while
        // that area is visible.
        showPdfView();
        pdfTask = new toOpenPDF();
        pdfTask.execute(url);
    }

    private void showError() {
        setLoadingVisibility(false);
        errorLayout.setVisibility(View.VISIBLE);
        webViewLayout.setVisibility(View.GONE);
        pdfView.setVisibility(View.GONE);
    }

    private void showPdfView() {
        webViewLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        pdfView.setVisibility(View.VISIBLE);
    }

    private void showWebView() {
        // Cancels only while the PDF area is showing. onCancelled is called directly so the loader
        // hides and the connection drops at once. AsyncTask itself calls it again only after
        // doInBackground returns, and then skips onPostExecute.
        if (pdfView.getVisibility() == View.VISIBLE && pdfTask != null) {
            pdfTask.onCancelled();
            pdfTask.cancel(true);
        }
        webViewLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        pdfView.setVisibility(View.GONE);
    }

    /**
     * Either argument may be null; errors while closing are logged, not thrown.
     */
    private void closeStreamAndConnection(InputStream is, HttpURLConnection connection) {
        try {
            if (is != null) {
                is.close();
            }

            if (connection != null) {
                connection.disconnect();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setUrl(String url) {
        // Only marks the fragment for reload; the page loads on the next sendRequest.
        this.needReload = true;
        this.url = url;
    }

    @Override
    public void sendRequest() {
        // The flag is cleared before loading, so repeated calls do not reload; PDF failures set it
        // again so the next call retries. Because it starts as true, a call before any setUrl
        // finds url null and shows the error layout.
        if (needReload) {
            needReload = false;
            if (StringUtil.isBlank(url) || !QuoteHelper.isHttpUrl(url)) {
                showError();
            } else {
                // The URL is read when the runnable runs, not when it is posted, so a setUrl in
                // between changes what loads.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String currentUrl = url;
                            if (url != null) {
                                if (currentUrl.toUpperCase().endsWith(".PDF")) {
                                    loadPdf(
                                            currentUrl
                                    );
                                } else {
                                    showWebView();
                                    // webView is null once onDestroyView has run, so a runnable
                                    // posted before teardown loads nothing here.
                                    if (webView != null) {
                                        webView.loadUrl(url);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showError();
                        }
                    }
                });
            }
        } else {
            // With nothing new to load, only the loading indicator is hidden.
            setLoadingVisibility(false);
        }
    }

    /**
     * Public, so other code can also force a reload; setUrl and the PDF failure paths set it, and
     * sendRequest clears it.
     */
    public boolean needReload = true;

    @Override
    public boolean onBackPressed() {
        setLoadingVisibility(false);
        String fileUrl = url;
        // In swipe-back mode the whole activity closes, skipping all in-fragment navigation.
        if (RevampUtils.swipeBackEnabled && AppGlobals.currentActivity instanceof SwipeBackActivity) {
            AppGlobals.currentActivity.finish();
            return true;
        }
        if (StringUtil.isBlank(fileUrl) || (!StringUtil.isBlank(fileUrl) && fileUrl.toUpperCase().endsWith(".PDF")) || ((webViewLayout.getVisibility() == View.VISIBLE && webView != null && url.equalsIgnoreCase(webView.getUrl())))) {
            return super.onBackPressed();
        }
        if (webViewLayout.getVisibility() == View.VISIBLE && webView != null && webView.getVisibility() == View.VISIBLE) {
            // The press is consumed even with no history, so it does not leave the fragment.
            if (webView.canGoBack()) {
                webView.goBack();
            }
            return true;
        } else if (pdfView.getVisibility() == View.VISIBLE || errorLayout.getVisibility() == View.VISIBLE) {
            showWebView();
            return true;
        } else {
            return super.onBackPressed();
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
        // Inflated with no parent; views are found in this root before it is passed to createView.
        rootView = inflater.inflate(LayoutRes.com_talrotia_news_corp_ann_web, null);
        initViews(rootView);
        return createView(rootView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        setLoadingVisibility(false);
        try {
            if (webView != null) {
                // Loading an empty URL and stopping clears the page before the WebView is
                // destroyed and detached; nulling the field makes later posted loads skip it.
                webView.loadUrl("");
                webView.stopLoading();
                webView.getSettings().setJavaScriptEnabled(false);
                webView.clearHistory();
                webView.removeAllViews();
                webView.destroy();
                if (webViewLayout != null)
                    webViewLayout.removeView(webView);
                webView = null;
            }
            // A download is cancelled only while the PDF area is visible.
            if (pdfView.getVisibility() == View.VISIBLE && pdfTask != null) {
                pdfTask.onCancelled();
                pdfTask.cancel(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        setLoadingVisibility(false);
    }


    /**
     * Downloads the PDF off the main thread and renders it on completion. connection is shared
     * between the worker and the main-thread callbacks so that they can close it.
     */
    class toOpenPDF extends AsyncTask<String, Void, InputStream> {
        HttpURLConnection connection;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setLoadingVisibility(true);
        }

        @Override
        protected InputStream doInBackground(String... strings) {
            InputStream is = null;
            try {
                if (strings == null || strings.length == 0) {
                    // No URL yields a null stream, which onPostExecute turns into the error
                    // layout.
                    return is;
                }
                URL url = new URL(strings[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setDoInput(true);
                // Both connect and read are limited to 10000 ms; a timeout throws, is logged, and
                // leaves the stream null.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.connect();

                // Codes 100 to 399 count as success, so 4xx and 5xx leave the stream null.
                // HttpURLConnection follows redirects within one protocol by default, so a 3xx
                // seen here is one it did not follow, and its body is still passed on.
                if (connection.getResponseCode() >= 100 && connection.getResponseCode() < 400) {
                    // Read the response.
                    is = connection.getInputStream();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return is;
        }

        @Override
        protected void onPostExecute(final InputStream is) {
            super.onPostExecute(is);
            // Renders only if a stream arrived and the PDF area is still showing; otherwise the
            // error path runs and needReload is set so the next sendRequest retries.
            if (is != null && pdfView != null && pdfView.getVisibility() == View.VISIBLE) {
                try {
                    // The stream and connection are closed in the completion callbacks below
                    // rather than here.
                    pdfView.fromStream(is)
                            .spacing(10)
                            .enableSwipe(true)
                            .swipeHorizontal(false)
                            .enableDoubletap(true)
                            .defaultPage(0)
                            .onError(new OnErrorListener() {
                                @Override
                                public void onError(Throwable t) {
                                    // After cancellation the error layout is not shown, so a
                                    // return to the WebView is not overridden.
                                    if (!isCancelled()) {
                                        showError();
                                        needReload = true;
                                        closeStreamAndConnection(is, connection);
                                    }
                                }
                            })
                            .onLoad(new OnLoadCompleteListener() {
                                @Override
                                public void loadComplete(int page) {
                                    // The loader is hidden and the stream closed even if the task
                                    // was cancelled; only the switch to the PDF area is skipped.
                                    setLoadingVisibility(false);
                                    if (!isCancelled()) {
                                        showPdfView();
                                    }
                                    closeStreamAndConnection(is, connection);

                                }
                            })
                            .enableAnnotationRendering(true)
                            .enableAntialiasing(true)
                            .password(null)
                            .scrollHandle(null)
                            .load();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                showError();
                needReload = true;
                closeStreamAndConnection(is, connection);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            try {
                setLoadingVisibility(false);
                if (connection != null) {
                    connection.disconnect();
                    connection = null;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void _refreshUI(Message msg) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Logs the screen only when it becomes visible; with swipe-back on, RevampUtils.versionTag
        // is prefixed to the screen name.
        if (isVisibleToUser) {
            AppGlobals.logScreen((RevampUtils.swipeBackEnabled ? RevampUtils.versionTag : "") + "Quote_CorpNews_CorpAnn_FileContent");
        }
    }
}
