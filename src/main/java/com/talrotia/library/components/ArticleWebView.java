/*
 * Shows article HTML in a WebView after rewriting it: bracketed stock codes become clickable
 * spans, and the content is either placed in a template with lazy images and asset scripts or, for
 * app language 7, wrapped in style blocks with over-wide widths capped. Script in the page calls
 * back into the nested JavaScriptInterface under the name talrotia, which normalizes codes, sends
 * stock clicks to the StockClickListener on the main thread and hands page JSON to the
 * ParamJsonListener. The WebViewClient keeps the WebView from navigating itself: it turns mailto
 * links into email intents and, in the request-based callback, other links into view intents. The
 * WebChromeClient shows full-screen video in a landscape dialog, and touch handling lets a
 * scrolling ancestor take over once the page has over-scrolled. Set the listeners before calling
 * loadContent, because codes are only rewritten when a StockClickListener exists.
 */
package com.talrotia.library.components;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.MailTo;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.viewpager.widget.ViewPager;

import app.news2.NewsHelper;
import app.marketdata.MarketDataCache;
import app.res.StringRes2;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.utils.LogUtil;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.external.utils.Target33Util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * WebView for displaying HTML article content. It rewrites the content's HTML
 * (stock codes become clickable elements, images are lazy loaded) and reports
 * clicks in the page through callbacks.
 */
public class ArticleWebView  extends WebView {

	/**
	 * Receives the JSON that page script passes to toJson; it is also given the stored paramJson
	 * when a page finishes or when the listener is set.
	 */
	private ParamJsonListener paramJsonListener;

	/**
	 * Created on the first request to show a custom view, reused after that, and cleared in
	 * destroy.
	 */
	private FullScreenDialog fullScreenDialog;

	private WebViewLoadingListener loadingListener;

	/**
	 * Also acts as a switch: loadContent rewrites stock codes only when this is non-null.
	 */
	private StockClickListener stockClickListener;

    /**
     * Only "EN", in any case, changes behavior: it adds bare six-digit codes to the search in
     * replaceStockCodes.
     */
    private String lang = "TC";
    private String html = "";
    /**
     * Last JSON the page passed to toJson, kept so that a listener attached later still receives
     * it.
     */
    private String paramJson;

	/**
	 * Load state kept by the clients: progress comes from the chrome client, stopped is set by
	 * stopLoading, hasError by a load error, and pageFinished by a finished page; onPageStarted
	 * resets all three flags.
	 */
	private int progress = 0;
	private boolean stopped = false;
	private boolean hasError = false;
	/**
	 * Guards onPause and onResume so that each one forwards to the WebView only on a real change
	 * of state.
	 */
	private boolean paused = false;
	private boolean pageFinished = false;
	/**
	 * Weak so the view does not keep its context alive; handleMailto and refreshTextZoom check it
	 * for null before use.
	 */
	private WeakReference contextRef;
	private int textSize = 20;
	/**
	 * Set from onOverScrolled when scrolling was clamped at an edge, and reset on each
	 * ACTION_DOWN; onTouchEvent uses it to hand the gesture to the parent.
	 */
	private boolean overScrolled = false;
	public ArticleWebView(final Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.webViewStyle);
		initWebView(context);
	}

	/**
	 * Initialize the web view
	 */
	private void initWebView(Context context) {
		contextRef = new WeakReference<Context>(context);
		textSize = 22;
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		setupChromeClient();
		setupWebClient(context);
		setupWebSettings(context);
		// The name talrotia must match the onclick handlers written by buildStockLinkHtml and the
		// scripts the page calls.
		addJavascriptInterface(new JavaScriptInterface(context), "talrotia");
		setBackgroundColor(Color.WHITE);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	private void setupWebClient(final Context context) {
		setWebViewClient(new RenderSafeWebViewClient() {
			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
				LogUtil.d(ArticleWebView.class.getSimpleName(), url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Text zoom is reapplied on both start and finish, so a content size changed since
				// the last load takes effect.
				pageFinished = true;
				refreshTextZoom();
				if (loadingListener != null) {
					loadingListener.onPageFinished2(view, url);
				}
				if (view != null) {
					// Copied to a local so the check and the call use the same listener; paramJson
					// may still be null here and is passed on as it is.
					final ParamJsonListener paramJsonListener = ArticleWebView.this.paramJsonListener;
					if (paramJsonListener != null)
					    paramJsonListener.onParamJsonFound(paramJson);
				}
				// All settings are applied again after each page, so a cache mode set through
				// setEnableCache lasts only until the next page finishes.
				setupWebSettings(context);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				hasError = false;
				pageFinished = false;
				stopped = false;
				refreshTextZoom();
				if (loadingListener != null) {
					loadingListener.onPageStarted2(view, url);
				}
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);

				// This callback also fires for failing sub-resources, so one broken image marks
				// the whole load as failed.
				hasError = true;
				if (loadingListener != null)
					loadingListener.onReceivedError2(view);
			}

			// Returning true means the WebView never loads the URL itself; in this overload only
			// mailto links lead to any action.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {
					handleMailto(url);
				} catch (Exception e) {

				}
				return true;
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				try {
					if (request != null && request.getUrl() != null) {
						// Non-mailto URLs go to whatever app handles ACTION_VIEW. A failure, such
						// as no matching activity, is caught, and true is still returned.
						if (!handleMailto(request.getUrl().toString())) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(request.getUrl().toString()));
							context.startActivity(intent);
						}
					}
				} catch (Exception e) {
				}
				return true;
			}

		});
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebSettings(Context context) {
		// Uses super.getSettings() directly and not the overridden getSettings that is annotated
		// @Nullable.
		WebSettings settings = super.getSettings();
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		// The cache mode is set twice; LOAD_CACHE_ELSE_NETWORK, set last, is the one in effect
		// when this method returns.
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		Target33Util.handleWebSettings_setAppCachePath(settings, context.getCacheDir().getPath());
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setBlockNetworkImage(false);
		settings.setBlockNetworkLoads(false);
		// File URLs may not read other files or other origins, while JavaScript stays on for the
		// injected asset scripts.
		settings.setAllowUniversalAccessFromFileURLs(false);
		settings.setAllowFileAccessFromFileURLs(false);
		settings.setJavaScriptEnabled(true);
	}

	/**
	 * Build the email intent for handling mailto
	 */
	public static Intent buildEmailIntent(Context context, String emailTo, String subject, String emailText, String emailCC) {
		// EXTRA_EMAIL and EXTRA_CC take string arrays, so single addresses are wrapped; a null CC
		// stores a null extra instead of an array. The message/rfc822 type offers the intent to
		// apps that handle email content.
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailTo});
		emailIntent.putExtra(Intent.EXTRA_TEXT, emailText);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(Intent.EXTRA_CC, emailCC == null ? null : new String[]{emailCC});
		emailIntent.setType("message/rfc822");
		return emailIntent;
	}

	/**
	 * Replace stock code in the html to the clickable element
	 */
	private String replaceStockCodes(String value) {
		// The LinkedHashMap drops duplicate matches but keeps the order in which they were found,
		// so each distinct piece of code text is replaced once across the whole document.
		Map<String, String> codeMap = new LinkedHashMap<>();
		// Five digits inside ASCII or full-width brackets, such as (00700) or （00700）, are taken
		// without a validity check. Line breaks are removed only from the searched copy; the
		// replacements at the end run on the original value.
		List<String> matchList = findAllMatches(value.replace("\n", "").replace("\r", ""), "[\\(（][0-9]{5}[）\\)]");
		// Six-digit codes with a 深, 滬 or 沪 prefix and one of the listed separators are kept only
		// if filterValidCodes accepts them.
		String patten = "[\\(（][深滬沪][:：\ufe55][0-9]{6}[）\\)]";
        matchList.addAll(filterValidCodes(findAllMatches(value.replace("\n", "").replace("\r", ""), patten)));
		// Bare bracketed six-digit codes are searched only when lang is EN, and again only the
		// accepted ones are kept.
		if (lang.equalsIgnoreCase("EN")) {
			patten = "[\\(（][0-9]{6}[）\\)]";
            matchList.addAll(filterValidCodes(findAllMatches(value.replace("\n", "").replace("\r", ""), patten)));
		}
		for (String stockCode : matchList) {
			// The regex captures the whole match as $1 and the inner digits as $2 for the template
			// from buildStockLinkHtml. For example, (00700) becomes a span that shows (00700) and
			// whose click calls clickedOnStockSpinClicked('00700').
			codeMap.put(stockCode, stockCode.replaceAll("(.*[^0-9]+([0-9]{5,6})[^0-9]+.*)",buildStockLinkHtml()));
		}
		for (Map.Entry<String, String> entry : codeMap.entrySet()) {
			// String.replace changes every literal occurrence, so repeated mentions of a code all
			// become links.
			value = value.replace(entry.getKey(), entry.getValue());
		}
		return value;
	}

	/**
	 * Returns a replacement template for replaceAll, not finished HTML: the caller's regex fills
	 * $1 and $2.
	 */
	private String buildStockLinkHtml() {
		final String sell;
		final String buy;
		// Takes the menu language when ModuleManager.curMenuId is 70 and the global setting
		// otherwise; 0 and 1 pick the two Chinese label sets and any other value picks English.
		final int appLanguage =  ModuleManager.curMenuId == 70 ? AppGlobals.menuLanguage : SettingHelper.globalLan;
		if (appLanguage == 0) {
			sell = "賣出";
			buy = " 買入";
		} else if (appLanguage == 1) {
			sell = "卖出";
			buy = " 买入";
		} else {
			sell = "Sell";
			buy = " Buy";
		}
		// One icon instance serves both links. Arguments are evaluated left to right, so the buy
		// icon renders in #3397CA before setColor switches the instance to #D01A6F for the sell
		// icon.
		final ExternalLinkIcon externalLinkIcon = new ExternalLinkIcon();
		if(AppGlobals.isTradeEnabled() && !AppGlobals.appsFlyerEnabled) {
			// String.format turns %% into a single %, and each %s receives an icon's SVG after the
			// buy and sell labels. The buy and sell spans appear only when trading is enabled and
			// appsFlyerEnabled is false; otherwise only the clickable code remains.
			return String.format(
					"<span style=\"background:#007AFF14;\" ><span style=\"color:#0079FF;  font-size:95%%;\" onclick=\"talrotia.clickedOnStockSpinClicked('$2');\">$1</span><span style=\"color:#3397CA;  font-size:85%%;\" onclick=\"talrotia.clickedOnStockBuyClicked('$2');  \">" + buy + "%s</span><span>   </span><span style=\"color:#D01A6F; font-size:85%%;\" onclick=\"talrotia.clickedOnStockSellClicked('$2'); \">" + sell + "%s</span> </span>",
					externalLinkIcon.setColor("#3397CA").toHtml(),
					externalLinkIcon.setColor("#D01A6F").toHtml());
		}
		else {
			return "<span style=\"color:#0079FF;  font-size:95%;\" onclick=\"talrotia.clickedOnStockSpinClicked('$2');\">$1</span>";
		}
	}

	/**
	 * Keeps a match only when its first six-digit run passes MarketDataCache.isRtsCode or
	 * isSzCode. A match with no six-digit run is kept unchanged, and one whose check throws is
	 * dropped after the stack trace is printed.
	 */
	private List<String> filterValidCodes(List<String> matchList) {
		List<String> validMatches = new ArrayList<>();
		// The lookahead lets find() locate the digits at any position inside the bracketed text,
		// for example 600000 in (滬:600000).
		Pattern pattern = Pattern.compile("(?=(" + "[0-9]{6}" + "))");
		for (String match : matchList) {
			Matcher matcher = pattern.matcher(match);
			if (matcher.find()) {
				try {
					String quote = matcher.group(1);
					if (MarketDataCache.isRtsCode(quote) || MarketDataCache.isSzCode(quote)) {
						validMatches.add(match);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				validMatches.add(match);
			}
		}
		return validMatches;
	}

	/**
	 * Collect all (possibly overlapping) matches of the given regex
	 */
	private List<String> findAllMatches(String value, String regex) {
		// Wrapping the regex in a lookahead makes each match zero-width, so find() tries every
		// start position, and group(1) returns the text, including matches that overlap. Empty
		// input gives an empty list.
		List<String> matchList = new ArrayList<>();
		Matcher matcher = Pattern.compile("(?=(" + regex + "))").matcher(value);
		while (matcher.find()) {
			try {
				matchList.add(matcher.group(1));
			} catch (Exception ignore) {

			}
		}
		return matchList;
	}

	/**
	 * Replace all images to html lazy load scheme to allow lazy loading of the
	 * images
	 */
	private String lazyLoadImages(String value) {
		// The pattern matches a whole img tag with a quoted src. groupCount() is 1, so the loop
		// only looks at group 0, the full tag text.
		final Pattern IMG_TAG_PATTERN = Pattern.compile("<img[^>]+(src)\\s*=\\s*['\"][^'\"]+['\"][^>]*>");
		Matcher contentImageUrlsMatcher = IMG_TAG_PATTERN.matcher(value);
		while (contentImageUrlsMatcher.find()) {
			for (int i = 0; i < contentImageUrlsMatcher.groupCount(); i++) {
				String backup = contentImageUrlsMatcher.group(i);
				if (backup != null && backup.contains("src")) {
					// Example: <img src="a.jpg"> becomes <img  src="data:…" class="b-lazy"
					// data-src="a.jpg">. The inline data URI becomes the shown source and the real
					// address moves to data-src. String.replace rewrites each "src" substring in
					// the tag text.
					String newValue = backup.replace("src", " src=\"data:image/gif;base64,R0lGODlhAQABAAAAACH5BAEKAAEALAAAAAABAAEAAAICTAEAOw==\" class=\"b-lazy\" data-src");
					value = value.replace(backup, newValue);
				}
			}
		}
		return value;
	}

	private void setupChromeClient() {
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onHideCustomView() {
				// Dismissing fires the dismiss listener set in onShowCustomView, which tells the
				// WebView that the custom view is hidden.
				if (fullScreenDialog != null)
					fullScreenDialog.dismiss();
				super.onHideCustomView();
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				progress = newProgress;
			}

			@Override
			public void onShowCustomView(final View view, final CustomViewCallback callback) {
				// The dialog is reused across shows, but both listeners are set again each time so
				// that they capture this call's view and callback.
				super.onShowCustomView(view, callback);
				if (view != null) {
					Context appContext = getContext();
					if (appContext != null) {
						if (fullScreenDialog == null)
							fullScreenDialog = new FullScreenDialog(appContext);
						fullScreenDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								callback.onCustomViewHidden();
							}
						});
						fullScreenDialog.setOnShowListener(new DialogInterface.OnShowListener() {
							@Override
							public void onShow(DialogInterface dialog) {
								if (fullScreenDialog != null) {
									// The view is added only once the dialog is showing, into the
									// dialog's black full-screen container.
									fullScreenDialog.setContentView(view);
								}
							}
						});
						// show also forces landscape orientation when the dialog's context is an
						// Activity.
						fullScreenDialog.show();
					}
				}
			}
		});
	}

	/**
	 * Each distinct "width: Npx" string is converted from dp to pixels. When the result exceeds
	 * AppGlobals.screenValue, every occurrence becomes width: 100% !important. For example, 800 dp
	 * at density 2 gives 1600 px, which is replaced if screenValue is 1080.
	 */
	private String limitWidths(String value) {
		List<String> matchList = findAllMatches(value.replace("\n", "").replace("\r", ""), "width: (0|1|2|3|4|5|6|7|8|9|){3,10}px");
		Map<String, String> codeMap = new LinkedHashMap<>();
		for (String stockCode : matchList) {
			codeMap.put(stockCode, stockCode);
		}
		for (Map.Entry<String, String> entry : codeMap.entrySet()) {
			String code = entry.getKey().replace("width: ", "").replace("px", "");
			int widthPx = (int) AppGlobals.dipToPixels(AppGlobals.appContext, StringUtil.parseFloatSafe(code));
			if (widthPx > AppGlobals.screenValue) {
				// replaceAll reads the key as a regex; the matched text holds only letters,
				// digits, a colon and a space, so it matches itself literally.
				value = value.replaceAll(entry.getKey(), "width: 100% !important");
			}
		}
		return value;
	}

	/**
	 * Order matters: the dialog is dismissed and the chrome client is detached before the view
	 * leaves its parent, and super.destroy runs last because the WebView must not be used after
	 * it.
	 */
	@Override
	public void destroy() {
		if (fullScreenDialog != null) {
			if (fullScreenDialog.isShowing())
				fullScreenDialog.dismiss();
			fullScreenDialog = null;
		}
		stopLoading();
		setWebChromeClient(null);
		ViewParent parent = getParent();
		if (parent instanceof ViewGroup) {
			ViewGroup parentViewGroup = (ViewGroup) parent;
			parentViewGroup.removeView(ArticleWebView.this);
		}
		removeAllViews();
		clearHistory();
		freeMemory();
		// With true, the disk cache files are deleted too, and that cache is shared by every
		// WebView in the app.
		clearCache(true);
		super.destroy();
	}

	/**
	 * Other members call super.getSettings() instead, so overriding this does not change their
	 * behavior.
	 */
	@Override
	@Nullable
	@Deprecated
	public WebSettings getSettings() {
		return super.getSettings();
	}

	/**
	 * Returns true only after it launches an email intent for a mailto: URL while the weak context
	 * is still alive. Any other URL, a collected context, or a failure while parsing or launching
	 * returns false. The request-based override then opens that URL with ACTION_VIEW.
	 */
	protected boolean handleMailto(String url) {
		try {
			if (contextRef != null) {
				Context context = (Context) contextRef.get();
				if (context != null && url.startsWith("mailto:")) {
					MailTo mailTo = MailTo.parse(url);
					// Only the application context goes into building the intent; the launch
					// itself uses the stored context.
					Intent i = buildEmailIntent(context.getApplicationContext(), mailTo.getTo(), mailTo.getSubject(), mailTo.getBody(), mailTo.getCc());
					context.startActivity(i);
					return true;
				}
			}
		} catch (Exception ignore) {

		}
		return false;
	}

	/**
	 * Inject the javascript to the content html
	 */
	public String injectScripts(String value) {
		// Relies on literal <body> and </body> tags; without them nothing is added. Three scripts
		// go before the opening tag and talrotia.js after the closing tag, so talrotia.js loads
		// after the body has been parsed.
		return value.replace("<body>", "<script src=\"file:///android_asset/html/jquery.js\" type=\"text/javascript\"></script><script src=\"file:///android_asset/html/blazy.js\" type=\"text/javascript\"></script><script src=\"file:///android_asset/html/album_js_aos.js\" type=\"text/javascript\"></script>" + "<body>")
				.replace("</body>", "</body><script src=\"file:///android_asset/html/talrotia.js\" type=\"text/javascript\"></script>");
	}

	/**
	 * Measures the height against a very large AT_MOST limit instead of the parent's spec, so the
	 * view takes the full height of its content. The shift by 2 keeps the size inside the 30 bits
	 * that MeasureSpec holds for it.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));

	}

	@Override
	public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
		super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
	}

	/**
	 * clampedX or clampedY means the content could not scroll any further in that direction.
	 */
	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		overScrolled = clampedX || clampedY;
	}

	/**
	 * Repeated calls are ignored until onResume, so the WebView is paused at most once per cycle.
	 */
	@Override
	public void onPause() {
		if (!paused) {
			paused = true;
			super.onPause();
		}
	}

	@Override
	public void onResume() {
		if (paused) {
			super.onResume();
			paused = false;
		}
	}

	/**
	 * Walks up the ancestors and returns the first ViewPager, list, scroll view, horizontal scroll
	 * view or grid. It stops at the first parent that is not a View, such as the root, and returns
	 * null when the view is detached.
	 */
	private ViewParent findNonScrollParent(View view) {
		ViewParent viewParent = view.getParent();
		if (viewParent == null
				|| viewParent instanceof ViewPager
				|| viewParent instanceof AbsListView
				|| viewParent instanceof ScrollView
				|| viewParent instanceof HorizontalScrollView
				|| viewParent instanceof GridView
				|| !(viewParent instanceof View)
		) {

			return viewParent;
		}
		return findNonScrollParent((View) viewParent);
	}

	/**
	 * On ACTION_DOWN the scrolling ancestor may not intercept, so the page gets the gesture.
	 * During ACTION_MOVE it stays blocked until onOverScrolled reports an edge, and then the
	 * ancestor can take over. Any other action, such as UP or CANCEL, releases it, and WebView
	 * always handles the event afterwards.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		ViewParent parent = findNonScrollParent(ArticleWebView.this);
		switch (ev.getAction()) {

		case MotionEvent.ACTION_DOWN:
			overScrolled = false;
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			break;

		// Placing default before ACTION_MOVE changes nothing: each case breaks, so default still
		// covers only the actions not listed.
		default:
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(false);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(!overScrolled);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
	}

	/**
	 * Clearing the cache first makes the reload fetch from the network and not from the
	 * LOAD_CACHE_ELSE_NETWORK cache.
	 */
	@Override
	public void reload() {
		clearCache(true);
		super.reload();
	}

	/**
	 * Load the content into the web view
	 */
	public void loadContent(Context context, String value,int appLanguage) {
		// A null value loads as empty content. Stock codes are rewritten before either kind of
		// wrapping.
		if (value == null) {
			value = "";
		}
		if (stockClickListener != null) {
			value = replaceStockCodes(value);
		}
		// Language 7 skips the template: style blocks from string resources surround the content,
		// over-wide widths are capped, and paragraphs get a transparent, wrapping style. No asset
		// scripts are injected in this path.
		if (appLanguage == 7) {
			String head = "<style>" + AppGlobals.getResString(StringRes2.com_talrotia_content_webstyle_iframe) + AppGlobals.getResString(StringRes2.com_talrotia_content_webstyle_video) + "</style>";
			String body = "<style>" + AppGlobals.getResString(StringRes2.com_talrotia_content_webimgstyle) + "</style>";
			value = limitWidths(value);
			html = head + value + body;
			html = html.replace("<p>", "<p style=\"background-color:transparent;word-wrap:break-word;\">");
			loadDataWithBaseURL("https://example.com", html, "text/html", "UTF-8", null);
		} else {
			// Other languages fill the [body-content] placeholder of the htmlHeader template.
			// injectScripts has to run before the body style is added, because it looks for the
			// bare <body> tag that the later replacement changes.
			html = context.getString(StringRes2.htmlHeader);
			html = html.replace("[body-content]", value);
			html = lazyLoadImages(html);
			html = injectScripts(html);
			html = html.replace("<iframe", "<iframe allowfullscreen");
			html = html.replace("<body>", "<body style=\"background-color:transparent;word-wrap:break-word;\">");
			loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
		}
	}

	@Override
	public void setBackgroundColor(int color) {
		super.setBackgroundColor(color);
	}

	/**
	 * Set whether to enable cache
	 */
	public void setEnableCache(boolean value) {
		// Lasts until the next page finishes, because onPageFinished calls setupWebSettings, which
		// sets LOAD_CACHE_ELSE_NETWORK again.
		super.getSettings().setCacheMode(value ? WebSettings.LOAD_CACHE_ELSE_NETWORK : WebSettings.LOAD_NO_CACHE);
	}

	/**
	 * Set the language for the contents
	 * 
	 * @param value <code>String</code> for the language
	 */
	public void setLang(String value) {
		lang = value;
	}

	/**
	 * If the page has already delivered JSON, the new listener receives it at once.
	 */
	public void setOnGetParamJsonJSInterfaceFoundListener(ParamJsonListener paramJsonListener) {
		this.paramJsonListener = paramJsonListener;
        if (paramJson != null)
            paramJsonListener.onParamJsonFound(paramJson);
	}

	public void setOnStockClickableElementClickedListener(StockClickListener stockClickListener) {
		this.stockClickListener = stockClickListener;
	}

	public void setOnWebViewLoadingListener(WebViewLoadingListener loadingListener) {
		this.loadingListener = loadingListener;
	}

	@Override
	public void stopLoading() {
		super.stopLoading();
		stopped = true;
	}

	/**
	 * Applies the zoom only while the weak context is still alive.
	 */
	public void refreshTextZoom() {
		if (contextRef != null) {
			if (((Context) contextRef.get() != null)) {
				applyTextZoom();
			}
		}
	}

	/**
	 * Maps the user's content size to a percentage: the size is truncated to int, 4 is added, and
	 * 22 is the 100% base. Size 18 gives 22 and 100%; size 20 gives 24, and 2400/22 = 109.09
	 * rounds to 109.
	 */
	public void applyTextZoom(){
		float textZoomFloat = NewsHelper.getContentTextSize();
		textSize = (int) (textZoomFloat);
		textZoomFloat = textSize + 4;
		int textZoom;
		textZoom = (int)(Math.round(textZoomFloat * 1d * 100 / 22d));
		super.getSettings().setTextZoom(textZoom);
		// Zoom changes the content height, so the view is asked to measure again.
		requestLayout();
	}

	/**
	 * Reports this view as a text editor.
	 */
	@Override
	public boolean onCheckIsTextEditor() {
		return true;
	}

	public class JavaScriptInterface {

		/**
		 * The index in this list equals the digit's value, which normalizeDigits relies on.
		 */
		private final List<String> fullWidthDigits = Arrays.asList("０", "１", "２", "３", "４", "５", "６", "７", "８", "９");

		private WeakReference contextRef;

		JavaScriptInterface(Context context) {
			contextRef = new WeakReference<Context>(context);
		}

		/**
		 * Converts full-width digits to ASCII by using the list index as the value, so ００７００
		 * becomes 00700. Each replace converts all copies of one digit at once.
		 */
		private String normalizeDigits(String str) {
			int length = str.length();
			for (int i = 0; i < length; i++) {
				if (str.length() > i) {
					String digit = String.valueOf(str.charAt(i));
					int indexOf = fullWidthDigits.indexOf(digit);
					if (indexOf >= 0) {
						str = str.replace(fullWidthDigits.get(indexOf), String.valueOf(indexOf));
					}
				}
			}
			return str;
		}


		/**
		 * Opens the URL in a Custom Tab. A collected context does nothing, and a bad URL or a
		 * missing browser is ignored.
		 */
		@JavascriptInterface
		public void clickedOnLink(String url) {
			if (contextRef != null) {
				Context context = (Context) contextRef.get();
				if (context != null) {
					try {
						new CustomTabsIntent.Builder()
								.build()
								.launchUrl(context, Uri.parse(url));
					} catch (Exception ignore) {

					}
				}
			}
		}

		@Keep
		@JavascriptInterface
		public void clickedOnStockBuyClicked(final String code) {
			// Bridge calls can arrive off the main thread, so the listener call is posted to this
			// view's UI thread, or runs at once when already on the main looper. The listener is
			// read when the runnable runs, not when the click arrives.
			final String finalCode = normalizeDigits(code);
			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					if (stockClickListener != null)
						stockClickListener.onStockBuyClicked(finalCode);
				}
			};
			if (Looper.myLooper() != Looper.getMainLooper()) {
				post(runnable);
			} else {
				runnable.run();
			}
		}

		@Keep
		@JavascriptInterface
		public void clickedOnStockSellClicked(final String code) {
			// Same threading as the buy handler: normalized code, then a listener call on the main
			// thread.
			final String finalCode = normalizeDigits(code);
			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					if (stockClickListener != null)
						stockClickListener.onStockSellClicked(finalCode);
				}
			};
			if (Looper.myLooper() != Looper.getMainLooper()) {
				post(runnable);
			} else {
				runnable.run();
			}
		}

		@Keep
		@JavascriptInterface
		public void clickedOnStockSpinClicked(final String code) {
			// Reached from the code text span, which is the only span produced when trading links
			// are off.
			final String finalCode = normalizeDigits(code);
			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					if (stockClickListener != null)
						stockClickListener.onStockSpinClicked(finalCode);
				}
			};
			if (Looper.myLooper() != Looper.getMainLooper()) {
				post(runnable);
			} else {
				runnable.run();
			}
		}

		/**
		 * Stores the JSON even when it is empty or no listener is set, but notifies only for
		 * non-empty text. The listener is called on the calling thread, not posted.
		 */
		@JavascriptInterface
		public void toJson(String json) {
            paramJson = json;
			if (!TextUtils.isEmpty(json) && paramJsonListener != null) {
                paramJsonListener.onParamJsonFound(json);
			}
		}

	}

	public interface ParamJsonListener {
		void onParamJsonFound(String json);
	}

	/**
	 * Each method receives the code with full-width digits already converted, for example 00700.
	 */
	public interface StockClickListener {
		void onStockSpinClicked(String code);

		void onStockBuyClicked(String code);

		void onStockSellClicked(String code);
	}

	/**
	 * Relayed from the WebViewClient on page start, page finish and any resource error.
	 */
	public interface WebViewLoadingListener {
		void onPageFinished2(WebView view, String url);

		void onPageStarted2(WebView view, String url);

		void onReceivedError2(WebView view);
	}

	/**
	 * Hosts a WebView custom view in a black full-screen container. If its context is an Activity,
	 * it forces landscape while shown and portrait when dismissed.
	 */
	private class FullScreenDialog extends Dialog {
		private WeakReference contextRef;
		private FrameLayout container;

		private FullScreenDialog(Context context) {
			super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			contextRef = new WeakReference<Context>(context);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			container = new FrameLayout(context);
			container.setBackgroundColor(Color.BLACK);
			// super.setContentView makes the container the dialog content; the overridden
			// setContentView adds later views into this container instead.
			super.setContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		}

		@Override
		public void dismiss() {
			// Only a dialog that is showing changes orientation, so a second dismiss does nothing.
			if (isShowing()) {
				if (contextRef != null) {
					Context context = (Context) contextRef.get();
					if (context instanceof Activity) {
						Activity activity = (Activity) context;
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
				}
				super.dismiss();
			}
		}

		@Override
		public void setContentView(View view) {
			if (container != null) {
				view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				container.addView(view);

			}
		}

		@Override
		public void show() {
			// The layout is applied before super.show so that the window opens full-screen.
			if (!isShowing()) {
				applyFullscreenLayout();
				if (contextRef != null) {
					Context context = (Context) contextRef.get();
					if (context instanceof Activity) {
						Activity activity = (Activity) context;
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
				}

				super.show();
			}
		}

		private void applyFullscreenLayout() {
			WindowManager.LayoutParams params = 	new WindowManager.LayoutParams();
			Window window = getWindow();
			if (window != null) {
				window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				params.copyFrom(window.getAttributes());
				params.height = WindowManager.LayoutParams.MATCH_PARENT;
				params.width = WindowManager.LayoutParams.MATCH_PARENT;
				params.horizontalMargin = 0.0f;
				params.verticalMargin = 0.0f;
				params.gravity = Gravity.CENTER;
				// Clears dim-behind so that nothing darkens the area behind the window.
				params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
				window.setAttributes(params);
				window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

			}
		}
	}

	/**
	 * Renders an inline SVG whose fill color comes from setColor and defaults to #FFFFFF.
	 */
	class ExternalLinkIcon {

	    private String color = "#FFFFFF";

	    ExternalLinkIcon() {

        }

        String toHtml() {

            // The fill's %s is the only format specifier, so any literal % added to this markup
            // must be written %% or String.format fails.
            String svg = "<svg width='10px' viewBox='0 0 10 9' style='vertical-align:super'>" +
                            "<defs>" +
                                "<polygon id='path-1' points='0.0980227273 0.196674058 5.68181818 0.196674058 5.68181818 5.6443459 0.0980227273 5.6443459'></polygon>" +
                                "<polygon id='path-3' points='0 0.123880266 7.37288636 0.123880266 7.37288636 7.31700665 0 7.31700665'></polygon>" +
                            "</defs>" +
                            "<g id='Page-1' stroke='none' stroke-width='1' fill='%s' fill-rule='evenodd'>" +
                                "<g id='icon' transform='translate(-90.000000, -63.000000)'>" +
                                            "<g id='ic_external_white' transform='translate(90.000000, 63.000000)'> " +
                                                    "<g id='ic_external'>" +
                                                        "<g id='Group-3' transform='translate(3.409091, 0.025055)'>" +
                                                        "<mask id='mask-2' fill='white'>" +
                                                            "<use xlink:href='#path-1'></use>" +
                                                        "</mask>" +
                                                        "<g id='Clip-2'></g>" +
                                                        "<path d='M5.26188636,0.196674058 L2.60006818,0.196674058 C2.36825,0.196674058 2.18006818,0.380044346 2.18006818,0.606430155 C2.18006818,0.832594235 2.36825,1.01596452 2.60006818,1.01596452 L4.24802273,1.01596452 L0.22075,4.94501109 C0.0571136364,5.10509978 0.0571136364,5.36430155 0.22075,5.52439024 C0.302795455,5.60443459 0.410295455,5.6443459 0.517795455,5.6443459 C0.625295455,5.6443459 0.732795455,5.60443459 0.814840909,5.52439024 L4.84165909,1.59556541 L4.84165909,3.20310421 C4.84165909,3.42949002 5.02984091,3.61286031 5.26188636,3.61286031 C5.49393182,3.61286031 5.68188636,3.42949002 5.68188636,3.20310421 L5.68188636,0.606430155 C5.68188636,0.380044346 5.49393182,0.196674058 5.26188636,0.196674058' id='Fill-1'  mask='url(#mask-2)'></path>" +
                                                        "</g>" +
                                                        "<g id='Group-6' transform='translate(0.000000, 1.577162)'>" +
                                                            "<mask id='mask-4' fill='white'>" +
                                                                "<use xlink:href='#path-3'></use>" +
                                                            "</mask>" +
                                                            "<g id='Clip-5'></g>" +
                                                            "<path d='M6.95288636,2.06068736 C6.72084091,2.06068736 6.53288636,2.24405765 6.53288636,2.47044346 L6.53288636,6.49749446 L0.839931818,6.49749446 L0.839931818,0.943392461 L5.21584091,0.943392461 C5.44788636,0.943392461 5.63584091,0.759800443 5.63584091,0.533636364 C5.63584091,0.307250554 5.44788636,0.123880266 5.21584091,0.123880266 L0.419931818,0.123880266 C0.187886364,0.123880266 -6.81818182e-05,0.307250554 -6.81818182e-05,0.533636364 L-6.81818182e-05,6.90702882 C-6.81818182e-05,7.13341463 0.187886364,7.31700665 0.419931818,7.31700665 L6.95288636,7.31700665 C7.18493182,7.31700665 7.37288636,7.13341463 7.37288636,6.90702882 L7.37288636,2.47044346 C7.37288636,2.24405765 7.18493182,2.06068736 6.95288636,2.06068736' id='Fill-4'  mask='url(#mask-4)'></path>" +
                                                        "</g>" +
                                                    "</g>" +
                                            "</g>" +
                                "</g>" +
                            "</g>" +
                        "</svg>";

            return String.format(svg, color);
        }
        /**
         * Returns this for chaining; the color stays set for later toHtml calls.
         */
        ExternalLinkIcon setColor(String color) {
	        this.color = color;
	        return this;
        }
    }
}
