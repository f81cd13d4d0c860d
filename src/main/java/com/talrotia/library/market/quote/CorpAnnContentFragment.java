/*
 * Shows one announcement link in one of three panes, only one visible at a time: a WebView for
 * HTML pages, a PDFView fed by a background HTTP download, or an error layout. setUrl sets
 * needsReload, and sendRequest clears that flag and then either starts a PDF download (chosen by
 * isPdfUrl) or loads the URL into the WebView. WebView errors, PDF load failures and loss of the
 * render process switch to the error pane and set needsReload again, so the next sendRequest
 * retries. onBackPressed steps back through web history or panes before asking the hosting quote
 * fragment to close this pane.
 */
package com.talrotia.library.market.quote;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyWebView;
import com.talrotia.library.components.RenderSafeWebViewClient;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import app.res.LayoutRes;
import app.res.ViewIds;

@SuppressLint("NewApi")
public class CorpAnnContentFragment extends RefreshContentFragment
{
	View rootView;
	private MyWebView webView;
	/**
	 * Most recent PDF download; it is cancelled when the WebView pane takes over, or when the view
	 * is destroyed while the PDF pane is showing.
	 */
	private FileLoadTask loadTask;
	private PDFView pdfView;
	private String url;
	private FrameLayout webViewLayout;
	/**
	 * Set from the "type" fragment argument in onCreate; it stays 0 when there are no arguments.
	 */
	private int contentType = 0;
	private LinearLayout errorLayout;
	/**
	 * When this equals "prospectus", isPdfUrl treats every URL as a PDF, whatever its extension.
	 */
	private String category;

	public void setUrl(String url)
	{
		// Setting needsReload makes the next sendRequest load this URL even if the same URL was
		// loaded before.
		this.needsReload = true;
		this.url = url;
	}

	public void setCategory(String category)
	{
		this.category = category;
	}

	private boolean isPdfUrl(String url)
	{
		// The suffix check ignores case, so "a/b.pdf" and "A/B.Pdf" both match, but "b.pdf?x=1"
		// does not.
		return (!TextUtils.isEmpty(url) && url.toUpperCase().endsWith(".PDF")) || ("prospectus".equals(category));
	}

	/**
	 * Called at each end of a PDF load: success, error callback or failed download. Either
	 * argument may be null, and errors while closing are only logged.
	 */
	private void closeStreams(InputStream is, HttpURLConnection connection)
	{
		try
		{
			// close connection and stream if they are not null
			if (is != null)
			{
				is.close();
			}
			if (connection != null)
			{
				connection.disconnect();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public boolean onBackPressed()
	{
		// Back is handled in this order. A swipe-back activity is finished. Otherwise, in a host
		// whose child is this fragment type, a blank or PDF URL closes the pane, as does a WebView
		// still on its starting URL. A visible WebView with history steps back. A PDF or error
		// pane returns to the WebView pane.
		setLoadingVisibility(false);
		final String curentUrl = url;
		// With swipe-back enabled and a SwipeBackActivity on top, the whole activity is finished
		// instead of only the pane.
		if (RevampUtils.swipeBackEnabled && AppJumpUtil.currentActivity instanceof SwipeBackActivity)
		{
			AppJumpUtil.currentActivity.finish();
			return true;
		}
		BaseFragment baseFragment = AppJumpUtil.currentFragment;
		if (baseFragment != null)
		{
			if (baseFragment instanceof QuoteMainFragment)
			{
				QuoteMainFragment corpFragment = (QuoteMainFragment) baseFragment;
				RefreshContentFragment child = corpFragment.childFM;
				if ((child != null) && (child instanceof CorpAnnContentFragment))
				{
					if (StringUtil.isBlank(curentUrl) || ((!StringUtil.isBlank(curentUrl)) && curentUrl.toUpperCase().endsWith(".PDF")))
					{
						corpFragment.backFromNews();
						return true;
					}
					// A null webView.getUrl() means nothing has loaded yet, and a value equal to
					// url means the user has not navigated away, so there is no inner page to go
					// back to.
					if (webViewLayout.getVisibility() == View.VISIBLE && webView != null && (webView.getUrl() == null || webView.getUrl().equalsIgnoreCase(url)))
					{
                        corpFragment.backFromNews();
                        return true;
                    }
					// Back is consumed even when there is no history, so the pane stays open on a
					// page the user navigated to.
					if (webViewLayout.getVisibility() == View.VISIBLE && webView != null && webView.getVisibility() == View.VISIBLE)
					{
                        if (webView.canGoBack())
                        {
                            webView.goBack();
                        }
                        return true;
                    }
					// Reached only when the WebView pane is hidden; returning to it cancels any
					// running PDF download in showWebViewLayout.
					if (pdfView.getVisibility() == View.VISIBLE || errorLayout.getVisibility() == View.VISIBLE)
					{
                        showWebViewLayout();
                        return true;
                    }
				}
			}
			
			// Same sequence as above for a host of type QuoteMainFragment2, which closes the pane
			// through hideNewsFragment().
			if (AppJumpUtil.currentFragment instanceof QuoteMainFragment2)
            {
				QuoteMainFragment2 corpFragment = (QuoteMainFragment2) AppJumpUtil.currentFragment;
				RefreshContentFragment child = corpFragment.childFM;
				if ((child != null) && (child instanceof CorpAnnContentFragment))
				{
					if (StringUtil.isBlank(url) || ((!StringUtil.isBlank(curentUrl)) && curentUrl.toUpperCase().endsWith(".PDF")))
					{
						corpFragment.hideNewsFragment();
						return true;
					}
					if (webViewLayout.getVisibility() == View.VISIBLE && webView != null && (webView.getUrl() == null || webView.getUrl().equalsIgnoreCase(url)))
                    {
                        corpFragment.hideNewsFragment();
                        return true;
                    }
					if (webViewLayout.getVisibility() == View.VISIBLE && webView != null && webView.getVisibility() == View.VISIBLE)
                    {
                        if (webView.canGoBack())
                        {
                            webView.goBack();
                        }
                        return true;
                    }
					if (pdfView.getVisibility() == View.VISIBLE || errorLayout.getVisibility() == View.VISIBLE)
                    {
                        showWebViewLayout();
                        return true;
                    }
				}
            }
		}
		// Other hosts, and hosts whose child is not this fragment type, fall through to the
		// default handling.
		return super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (getArguments() != null)
		{
			contentType = getArguments().getInt("type");
		}
	}

	private void initViews(View rootView)
	{
		pdfView = (PDFView) rootView.findViewById(ViewIds.pdfView);
		webViewLayout = (FrameLayout) rootView.findViewById(ViewIds.layoutWebView);
		errorLayout = (LinearLayout) rootView.findViewById(ViewIds.errorLayout);
		// The WebView is created in code and added to layoutWebView, so onDestroyView has to
		// remove and destroy it itself.
		webView = new MyWebView(AppJumpUtil.currentActivity);
		webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setVerticalScrollBarEnabled(false);
		WebSettings webSettings = webView.getSettings();
		webSettings.setUseWideViewPort(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setDisplayZoomControls(false);
		webSettings.setBuiltInZoomControls(true);
		// LOAD_CACHE_ELSE_NETWORK uses any cached copy, even an expired one, before going to the
		// network.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSettings.setAllowUniversalAccessFromFileURLs(false);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setAllowFileAccess(true);
		webSettings.setAllowFileAccessFromFileURLs(false);
		webViewLayout.addView(webView);
		webView.setWebViewClient(new RenderSafeWebViewClient()
		{
			@Override
			public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail)
			{
				// Every failure callback sets needsReload so that the next sendRequest retries
				// instead of leaving the error pane up; returning true reports the lost render
				// process as handled.
				needsReload = true;
				showErrorLayout();
				return true;
			}

			@Override
            public void onReceivedSslError (WebView view, SslErrorHandler handler, SslError error)
            {
			    super.onReceivedSslError(view, handler, error);
			    needsReload = true;
			    showErrorLayout();
            }

			@Override
			public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
			{
				super.onReceivedHttpError(view, request, errorResponse);
				// Only main-frame failures switch panes; subresource and favicon errors are
				// ignored, so a page with one missing image still shows.
				if (request.isForMainFrame() && !request.getUrl().getPath().endsWith("/favicon.ico"))
				{
					needsReload = true;
					showErrorLayout();
				}
			}

			@Override
			public void onPageStarted(final WebView view, String url, Bitmap favicon)
			{
				super.onPageStarted(view, url, favicon);
				setLoadingVisibility(true);
			}
			@Override
			public void onPageFinished(final WebView view, String url)
			{
				setLoadingVisibility(false);
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
			{
				super.onReceivedError(view, request, error);
				needsReload = true;
				showErrorLayout();
			}

			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Every navigation returns true, so the WebView never follows a link on its own.
				// Blank, non-HTTP or unsupported links show the error pane, PDFs go to the PDF
				// pane, Excel files open in another app, and HTML is loaded explicitly.
				try
				{
					if (!StringUtil.isBlank(url) && QuoteHelper.isHttpUrl(url))
					{
						// Only PDF, HTM, HTML, XLS and XLSX suffixes pass; for example, a link
						// ending in ".doc" or a path with no extension shows the error pane.
						if (!isPdfUrl(url) && !url.toUpperCase().endsWith(".HTM") && !url.toUpperCase().endsWith(".HTML") && !url.toUpperCase().endsWith(".XLS")
								&& !url.toUpperCase().endsWith(".XLSX"))
						{
							showErrorLayout();
							return true;
						}
						if (isPdfUrl(url))
						{
							loadFile(url);
						}
						else if (url.toUpperCase().endsWith(".XLS") || url.toUpperCase().endsWith(".XLSX"))
						{
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(url));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							AppJumpUtil.currentActivity.startActivity(intent);
						}
						else
						{
							view.loadUrl(url);
						}
					}
					else
					{
						showErrorLayout();
					}
				}
				catch (Exception e)
				{
					// A failure such as no app being able to open the spreadsheet is only logged,
					// and the current pane stays.
					e.printStackTrace();
				}
				return true;
			}
		});
	}

	private void loadFile(String url)
	{
		// The PDF pane is shown before the download starts because onPostExecute draws the stream
		// only while this pane is visible.
		showPdfView();
		loadTask = new FileLoadTask();
		loadTask.execute(url);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(LayoutRes.com_talrotia_news_corp_ann_web, null);
		initViews(rootView);
		return createView(rootView);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		setLoadingVisibility(false);
		try
		{
			if (webView != null)
			{
				// The WebView is stopped, cleared and destroyed, then detached and set to null;
				// the null check in sendRequest's runnable depends on this.
				webView.loadUrl("");
				webView.stopLoading();
				webView.getSettings().setJavaScriptEnabled(false);
				webView.clearHistory();
				webView.removeAllViews();
				webView.destroy();
				if (webViewLayout != null)
				{
					webViewLayout.removeView(webView);
				}
				webView = null;
			}
			// A download is cancelled only while the PDF pane is visible; onCancelled is called
			// directly so the connection is disconnected at once.
			if (pdfView.getVisibility() == View.VISIBLE && loadTask != null)
			{
				loadTask.onCancelled();
				loadTask.cancel(true);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
		setLoadingVisibility(false);
	}

	@Override
	public void sendRequest()
	{
		// Unless needsReload is set, this only hides the spinner, so repeated refreshes do not
		// reload the page. The flag is cleared before loading and set again by any failure.
		if(this.needsReload)
		{
			this.needsReload = false;
			if (!StringUtil.isBlank(url) && QuoteHelper.isHttpUrl(url))
			{
				// The runnable runs later through mHandler and reads url at that time, so a setUrl
				// in between changes what gets loaded.
				mHandler.post(new Runnable()
				{
					public void run()
					{
						try
						{
							String temp = url;
							if (url != null)
							{
								if (isPdfUrl(temp))
								{
									loadFile(url);
								}
								else
								{
									showWebViewLayout();
									if (webView != null)
									{
										webView.loadUrl(url);
									}
								}
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
							showErrorLayout();
						}
					}
				});
			}
			else
			{
				showErrorLayout();
			}
		}
		else
		{
			setLoadingVisibility(false);
		}

	}

	/**
	 * Each show method makes exactly one of the three panes visible.
	 */
	private void showErrorLayout()
	{
		setLoadingVisibility(false);
		errorLayout.setVisibility(View.VISIBLE);
		webViewLayout.setVisibility(View.GONE);
		pdfView.setVisibility(View.GONE);
	}

	private void showPdfView()
	{
		webViewLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.GONE);
		pdfView.setVisibility(View.VISIBLE);
	}

	private void showWebViewLayout()
	{
		// Cancels a PDF download still in progress before its pane is hidden.
		if (pdfView.getVisibility() == View.VISIBLE && loadTask != null)
		{
			loadTask.onCancelled();
			loadTask.cancel(true);
		}
		webViewLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		pdfView.setVisibility(View.GONE);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser)
        {
            String temp = "";
            // When swipe-back is enabled, the version tag is added in front of the logged screen
            // name.
            if(RevampUtils.swipeBackEnabled)
                temp = RevampUtils.versionTag;
            AppJumpUtil.logScreen(temp+"Quote_CorpNews_CorpAnn_FileContent");
        }
	}

	/**
	 * Downloads the PDF on a background thread and hands the open stream to PDFView on the main
	 * thread. The connection is kept in a field so the callbacks and onCancelled can disconnect
	 * it.
	 */
	private class FileLoadTask extends AsyncTask<String, Integer, InputStream>
	{
		HttpURLConnection connection;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			setLoadingVisibility(true);
		}

		@Override
		protected InputStream doInBackground(String... url)
		{
			return openStream(url);
		}

		protected InputStream openStream(String... url)
		{
			try
			{
				// Only the first URL is used. An empty argument, a bad URL, an I/O error or a
				// status code of 400 or more returns null; for example, a 404 gives null and a 200
				// gives the stream. Both timeouts are 10 000 ms.
				if (url != null && url.length != 0)
				{
					// open connection
					URL httpurl = new URL(url[0]);
					connection = (HttpURLConnection) httpurl.openConnection();
					connection.setRequestMethod("GET");
					connection.setDoInput(true);
					connection.setConnectTimeout(10 * 1000);
					connection.setReadTimeout(10 * 1000);
					connection.connect();
					if (connection.getResponseCode() >= 100 && connection.getResponseCode()<400)
					return connection.getInputStream();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(final InputStream is)
		{
			super.onPostExecute(is);
			// If the stream is null or the PDF pane is no longer visible, the else branch shows
			// the error pane, sets needsReload and closes the stream.
			if (is != null && pdfView != null && pdfView.getVisibility() == View.VISIBLE)
			{
				try
				{
					pdfView.fromStream(is).spacing(10).enableSwipe(true).swipeHorizontal(false).enableDoubletap(true).defaultPage(0)
						.onError(new OnErrorListener()
						{
							@Override
							public void onError(Throwable t)
							{
								// After cancellation, the error callback leaves the panes and the
								// stream untouched.
								if (!isCancelled())
								{
									showErrorLayout();
									needsReload = true;
									closeStreams(is, connection);
								}
							}
						})
						.onLoad(new OnLoadCompleteListener()
						{
							@Override
							public void loadComplete(int pagePosition)
							{
								// On completion the spinner is hidden and the stream closed even
								// when the task was cancelled; only the pane switch is skipped.
								setLoadingVisibility(false);
								if (!isCancelled())
								{
									showPdfView();
								}
								closeStreams(is, connection);
							}
						})
						.enableAnnotationRendering(true).enableAntialiasing(true).password(null).scrollHandle(null).load();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				showErrorLayout();
				needsReload = true;
				closeStreams(is, connection);
			}
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			try
			{
				setLoadingVisibility(false);
				if (connection != null)
				{
					connection.disconnect();
				}
				// Set to null so that later closeStreams calls skip the disconnect.
				connection = null;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}
	}

	@Override
	public void _refreshUI(Message msg)
	{

	}

	/**
	 * Starts true so that the first sendRequest always loads.
	 */
	public boolean needsReload = true;
}
