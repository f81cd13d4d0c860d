/*
 * A popup window that shows one news item's date, title and HTML body in a WebView. The
 * constructor cleans up the inputs and inflates the layout, then calls loadContent. loadContent
 * finds the close button and the WebView, configures them, wraps the body in a styled HTML page
 * and loads it. After that the constructor sets the popup's size and touch behavior. loadContent
 * reads contentView, so it has to run after the inflate. Tapping the close button or touching
 * outside the popup dismisses it.
 */
package app.news2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import app.res.LayoutRes;
import app.res.ViewIds;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.components.RenderSafeWebViewClient;

public class NewsContentPopup extends PopupWindow {

    /**
     * These default to empty so that the page builder always passes a non-null string to
     * TextUtils.htmlEncode, even when the caller passes null or "".
     */
    private String newsDate = "";
    private String newsTitle = "";
    private String newsContent = "";
    private View contentView;
    private ImageView closeButton;
    private WebView webView;
    private String html;

    public NewsContentPopup(Context context, String newsDate, String newsTitle, String newsContent) {
        super();
        if (!TextUtils.isEmpty(newsDate)) {
            this.newsDate = newsDate;
        }
        if (!TextUtils.isEmpty(newsTitle)) {
            this.newsTitle = newsTitle;
        }
        // newsContent must not be null. The wrapper tags are removed so the fragment can sit
        // inside the page's own body. None of their characters are regex metacharacters, so
        // replaceAll matches them literally.
        this.newsContent = newsContent.replaceAll("<html><body>", "");
        this.newsContent = this.newsContent.replaceAll("</body></html>", "");
        // Inflating with a null root ignores the layout's root layout params. The popup's size is
        // set explicitly below instead.
        contentView = LayoutInflater.from(context).inflate(LayoutRes.com_talrotia_news_content_format_popup, null);
        loadContent();
        this.setContentView(contentView);
        // The multiply happens before the integer division. For example, a screenValue of 1080
        // gives 1080 * 4 / 5 = 864. The height uses baseSize in the same way.
        this.setWidth(AppJumpUtil.screenValue * 4 / 5);
        this.setHeight(AppJumpUtil.baseSize * 4 / 5);
        // A non-null background is what lets a PopupWindow respond to outside touches and the back
        // key on older platform versions.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setOutsideTouchable(true);
        // When the popup is focusable it takes key input, so the back key dismisses it.
        this.setFocusable(true);
    }

    private void loadContent() {
        closeButton = (ImageView) contentView.findViewById(ViewIds.close);
        webView = (WebView) contentView.findViewById(ViewIds.content_webview);
        // Overlay scrollbars are drawn on top of the content, so they take no width from the page.
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        // 200 is a percentage, so the page starts at double scale. The same value is applied again
        // after a delay below.
        webView.setInitialScale(200);
        webView.setWebViewClient(new RenderSafeWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // Returning true tells the WebView the app handled the navigation, so the loaded page
            // stays in place.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // links inside the popup are not followed
                return true;
            }


        });

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Only the date and title are HTML-encoded. newsContent is inserted as-is, so its markup
        // renders inside the NewsContent div. The CSS caps images at the page width.
        html = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/><meta name=\"viewport\" content=\"666, initial-scale=1.1, maximum-scale=2\"/><style type=\"text/css\">img{max-width: 100%;height:auto;}"
                + "*,body{padding: 0;margin: 0}*,body,form{margin:0}h1,h2,h3,h4{text-align:left}h1{font-size:17px;font-weight:400}h1 a:visited{color: #999!important}h2{font-size:20px;font-weight:700}"
                + ".date,h3 {font-weight:400}h2 span.More{width:16px;height:12px;background-position:right -469px;vertical-align:top;margin-top:4px}h3{font-size:22px;line-height:120%;padding-bottom:10px}"
                + "h4{font-size:15px}.date,h2 span.More {display:inline-block}.date,h3{font-weight:400}.date{color:#666;font-size:11px !important;line-height:100% !important}body{width:100%;height:100%;"
                + "border-right:2px solid #c91316;-webkit-text-size-adjust: 100%;-webkit-font-smoothing: antialiased;"
                + "font-family:Helvetica,Arial,'微軟正黑體','Microsoft JhengHei',sans-serif;"
                + "scrollbar-face-color:rgba(255, 255, 255, 0);font-size:16px;line-height:130%}"
                + ".Content{width:calc(100% - 15px);margin:0 10px 0 5px;padding:0 4px}"
                + ".Content p img,figure{display:block;padding:10px 0;"
                + "width:100%;text-align:center}"
                + ".Content p{margin:16px 0}.Content p.FuncList span{margin-top:1px}.Content p a{color:#369}"
                + ".Content p a:visited{color:#999}.Content p img{height:auto}figure img{width:100%}"
                + ".Content.Diva{width:100%;padding:0}.PopArticle{line-height:130%;"
                + "padding:20px 10px;font-size:15px;font-weight:400}.PopArticle div{margin:0;width:100%}"
                + ".PopArticle h3{width:100%;margin:10px 0 0}.PopArticle div a,.PopArticle div a:visited{color:#008FD7}</style> </head>"
                + "<body style=\"border: 0px !important;\"><div style=\"overflow-y:hidden; height:auto; margin:0px; padding:0px 0px 10px 0px;\"><div class=\"Content\">"
                + "<article class=\"PopArticle\" style=\"padding-top:10px; margin-top:15px;\">"
                + "<div class=\"date\">" + TextUtils.htmlEncode(newsDate) + "</div><h3>" + TextUtils.htmlEncode(newsTitle) + "</h3>"
                + "<div id=\"NewsContent\">" + newsContent + "</div> </article></div></div></body></html>";
        // Relative links and image paths in the content are resolved against this base URL.
        // Because the history URL is null, no history entry is recorded for the data.
        webView.loadDataWithBaseURL("http://www.newsportal.example", html, "text/html", "utf-8", null);

        // new Handler() binds to the calling thread's Looper, so the popup must be built on a
        // thread that has one, normally the UI thread. The scale is set again 300 ms later, after
        // loading has begun.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.setInitialScale(200);
            }
        }, 300);

    }

}
