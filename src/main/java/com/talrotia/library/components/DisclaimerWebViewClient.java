package com.talrotia.library.components;

import android.webkit.WebViewClient;

/**
 * The web view client of the disclaimer pages: links open inside the disclaimer's own web view.
 */
public class DisclaimerWebViewClient extends WebViewClient {
}
