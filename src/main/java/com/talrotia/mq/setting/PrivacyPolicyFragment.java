/*
 * Loads either the security tips page or the privacy policy page into a web view, depending on an
 * integer type passed through the fragment arguments. onCreate turns the type into a URL.
 * onCreateView configures the web view, and sendRequest later loads that URL. Links stay inside
 * the same web view, and Back walks the web history before it falls back to the settings screen.
 */
package com.talrotia.mq.setting;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.talrotia.android.iq.R;
import com.talrotia.library.components.MyWebView;
import com.talrotia.library.components.RenderSafeWebViewClient;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;

/**
 * Fragment showing the security tips or the privacy policy page in a web view.
 */
public class PrivacyPolicyFragment extends RefreshContentFragment{
	private MyWebView webView;
	private Activity activity;
	/**
	 * Defaults to 0, the security tips page, when no arguments were supplied.
	 */
	private int type =0;
	private String url;
	/**
	 * The type is kept in the arguments Bundle rather than a field, so the framework restores it
	 * if the fragment is recreated.
	 */
	public static final PrivacyPolicyFragment newInstance(int type){
		PrivacyPolicyFragment fragment = new PrivacyPolicyFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle!=null)
			type = bundle.getInt("type");
		// Type 0 selects the security tips URL and type 1 the privacy policy URL. Any other value
		// leaves url null, so sendRequest loads nothing.
		switch (type) {
		case 0:
			url = AuxiliaryUtil.getString(R.string.com_talrotia_setting_securitytips_api);
			break;
		case 1:
			// activity is non-null here only when setActivity was called before onCreate; in that
			// case a different privacy policy string resource is used.
			if(activity!=null){
				url = activity.getResources().getString(R.string.com_talrotia_setting_privacy_policy_api_sc);
			}else{
				url = AuxiliaryUtil.getString(R.string.com_talrotia_setting_privacy_policy_api);
			}
			break;

		default:
			break;
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.com_talrotia_market_short_sell, null);
		initWebView(rootView);
		// Without an activity the view goes through the inherited createView; with one, the
		// inflated view is returned as is.
		return (activity==null)?createView(rootView):rootView;
	}

	private void initWebView(View rootView) {
		webView = (MyWebView) rootView.findViewById(R.id.mywebview);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(false);
	    
	    // Each link the user follows is loaded into this same web view, which returns true, so the
	    // history used by onBackPressed builds up.
	    webView.setWebViewClient(new RenderSafeWebViewClient(){
	    	
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
            };
            @Override
            public void onPageFinished(WebView view, String url) {
            	// The loading indicator is hidden only when a page finishes; nothing here shows it
            	// again for later pages.
            	setLoadingVisibility(false);
            };
	    });
	}
	
	/**
	 * Goes back in the web history if possible, otherwise returns to the settings page.
	 */
	@Override
	public boolean onBackPressed() {
		if(webView != null && webView.canGoBack()){
			webView.goBack();
			return true;
		}
		SettingFragment.getInstance().backButton.performClick();
		return true;
	}
	

	@Override
	public void _refreshUI(Message msg) {
		
	}

	@Override
	public void sendRequest() {
		// The load is posted to mHandler, so it runs later on that handler's thread even when
		// sendRequest is called from elsewhere.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if(url != null)
					webView.loadUrl(url);
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		MainHelper.setGAScreen("Privacy");
	}
	
	public void setActivity(Activity a){
		activity=a;
	}
}
