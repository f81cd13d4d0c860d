/*
 * Shows a full-screen disclaimer before handing the user off to a bank's app or web page, then
 * performs that hand-off. A caller constructs it with a mode, then calls setBank (which needs the
 * views bound in the constructor) and setTrackingParams, and may call setMarket, setWaitDialog and
 * setJumpListener, all before the confirm tap. On confirm, a query string is built from category,
 * source, code and market and sent through RequestCommand to one of the bank's servers. The reply
 * is turned into a URI, and launchWithBank picks a plain VIEW intent, an intent aimed at the
 * bank's package, or that package's settings screen. The dialog closes itself after a launch, on
 * most failures, and when the current fragment is destroyed.
 */
package com.talrotia.library.components;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import app.marketdata.MarketDataCache;

import com.bumptech.glide.Glide;
import com.talrotia.library.android.dynamic.bank.BankBean;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.BankRepository;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.TradeMsgDialog;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.market.quote.RevampUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.net.URLEncoder;
import java.util.List;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

public class BankDisclaimerDialog extends Dialog {
    /**
     * These defaults hold only until setTrackingParams overwrites source, landing, code and
     * action; category keeps "" when the source matches none of the known values.
     */
    private String source = "";
    private String category = "";
    private String action = "buy";
    private String code = "";
    private String landing = "SEC";
    private String market;
	private BankBean bank;
    private View rootView;
    /**
     * Picked once with the same rule as the context passed to super, and used for the package
     * name, Play services checks and startActivity calls.
     */
    private FragmentActivity activity = RevampUtils.isRestarting ? AppJumpUtil.mainActivity : AppJumpUtil.currentActivity;
    private LoginPopup waitDialog;
    private String currencyPair = "";
    private int mode;

    /**
     * Loading indicator shown while a bank request is in flight and dismissed in every response
     * and error callback.
     */
    TradeMsgDialog tradeMsgDialog=new TradeMsgDialog(2);
    private JumpListener jumpListener;

    /**
     * The whole setup runs inside one try block, so an exception at any step skips every step
     * after it and is only printed.
     */
    public BankDisclaimerDialog(final int mode) {
        super(RevampUtils.isRestarting ? AppJumpUtil.mainActivity : AppJumpUtil.currentActivity);
		try {
			// Because this registration comes first, a failure here also skips the layout and view
			// binding below. On ON_DESTROY a showing dialog is dismissed, so it does not outlive
			// the fragment's screen.
			AppJumpUtil.currentFragment.getLifecycle().addObserver(new LifecycleEventObserver() {
				@Override
				public void onStateChanged(LifecycleOwner lifecycleOwner, Lifecycle.Event event) {
					if(event==Lifecycle.Event.ON_DESTROY&&BankDisclaimerDialog.this.isShowing()){
						BankDisclaimerDialog.this.dismiss();
					}
				}
			});
			this.mode = mode;
			rootView = LayoutInflater.from(AuxiliaryUtil.getCurActivity()).inflate(LayoutRes.com_talrotia_bank_disclaimer, null);
			View popView = rootView.findViewById(ViewIds.popView);
			// Integer math with the multiply first: a 1080 by 2400 screen gives a card of 972 by
			// 1600.
			popView.getLayoutParams().width = (int) (AuxiliaryUtil.getScreenWidth() * 0.9);
			popView.getLayoutParams().height = AuxiliaryUtil.getScreenHeight() * 2 / 3;
			// This empty listener consumes taps inside the card, so they never reach rootView's
			// dismiss listener.
			popView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			// rootView fills the whole window, so a tap anywhere outside the card closes the wait
			// dialog and then this one.
			rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (waitDialog != null && waitDialog.isShowing()) {
						waitDialog.dismiss();
					}
					dismiss();
				}
			});
			// Android requires window features to be requested before setContentView, so this
			// order must stay.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(rootView);
			Window w = getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			w.setGravity(Gravity.CENTER);
			// With a full-screen window and a no-argument ColorDrawable (color 0, transparent),
			// the dimmed root view itself serves as the outside-tap area.
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			w.setAttributes(lp);
			getWindow().setBackgroundDrawable(new ColorDrawable());
			setCanceledOnTouchOutside(true);
			// mode is assigned above, and bindViews must run after that because it reads mode.
			bindViews();
		}catch (Exception e){
			e.printStackTrace();
		}
	}
    /**
     * Returns true only when the recorded installer is the Play Store package; a null installer
     * gives false. launchWithBank calls this for the bank only after the package is known to be
     * installed.
     */
    private boolean isInstalledFromPlayStore(String packageName) {
        PackageManager manager = AppJumpUtil.appContext.getPackageManager();
        String forPackageName = manager.getInstallerPackageName(packageName);
        return forPackageName != null && forPackageName.equals("com.android.vending");
    }

    private boolean checkPlayServices() {
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        // SERVICE_UPDATING counts as available, so an update in progress does not push the launch
        // to the settings screen.
        return resultCode == ConnectionResult.SUCCESS || resultCode == ConnectionResult.SERVICE_UPDATING;
    }
    /**
     * Filled by bindViews; every click handler and setBank depend on them being set.
     */
    private TransTextView confirmButton, cancelButton;
    private ImageView talrotiaLogo, bankLogo;
    private View disclaimerContent;
    private TextView titleView;
    WebView webView;

    /**
     * Used for just one bank and landing pair: the reply is parsed straight into a URI and
     * launched with the bank, so launchWithBank's package checks still apply.
     */
    private void sendRequest(String tokenPamas) {
        if (bank == null) return;
        // Disabled until a reply or error arrives, which blocks a second request from a repeated
        // tap.
        confirmButton.setEnabled(false);
        tradeMsgDialog.Loading(AppJumpUtil.getResString(StringRes2.com_talrotia_jump));
        RequestCommand.send4StringData(new Response.Listener<String>() {
            public void onResponse(String response) {
                try {
                    confirmButton.setEnabled(true);
                    tradeMsgDialog.dismiss();
                    // A blank reply or one starting with "ERR:" counts as failure: a toast is
                    // shown and the dialog stays open for another try.
                    if (StringUtil.isBlank(response) || response.startsWith("ERR:")) {
                        AppJumpUtil.showToast(AppJumpUtil.getResString(StringRes2.connetct_error));
                        return;
                    }

                    Uri landingUri = Uri.parse(response);
                    launchWithBank(landingUri, bank);
                } catch (Exception err) {
                    // Any failure while parsing or launching closes the dialog as well as showing
                    // the toast.
                    err.printStackTrace();
                    dismiss();
                    AppJumpUtil.showToast(AppJumpUtil.getResString(StringRes2.connetct_error));
                }
            }



        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                confirmButton.setEnabled(true);
                tradeMsgDialog.dismiss();
                AppJumpUtil.showToast(AppJumpUtil.getResString(StringRes2.connetct_error));
            }
        }, bank.getOapiLogServer(), tokenPamas);
    }

    /**
     * The web view background is transparent, so the body color chosen in buildDisclaimerHtml
     * shows through.
     */
    private void bindViews() {
        titleView = rootView.findViewById(ViewIds.disclaimer_title);
        disclaimerContent = rootView.findViewById(ViewIds.disclaimer_content);
        webView=rootView.findViewById(ViewIds.disclaimer_web);
        webView.setWebViewClient(new DisclaimerWebViewClient() );
        webView.setBackgroundColor(Color.TRANSPARENT);
        talrotiaLogo = rootView.findViewById(ViewIds.talrotia_logo);
        bankLogo = rootView.findViewById(ViewIds.bank_logo);
        AuxiliaryUtil.setTextSize(titleView, 18f);
        AppJumpUtil.setViewSize(talrotiaLogo, 35, 35);
        View arrow=rootView.findViewById(ViewIds.arrow);
        AppJumpUtil.setViewSize(arrow, 15, 15);
        AppJumpUtil.setViewSize(bankLogo, 35, 35);

        confirmButton = rootView.findViewById(ViewIds.confirm);
        cancelButton = rootView.findViewById(ViewIds.cancel);
        // Mode 1 shows only the fixed disclaimer text: the web and logo rows and the confirm
        // button are hidden, and cancel is relabelled as back. Any other mode keeps the web
        // disclaimer and confirm.
        if (mode == 1) {
            disclaimerContent.setVisibility(View.VISIBLE);
            rootView.findViewById(ViewIds.web_ll).setVisibility(View.GONE);
            rootView.findViewById(ViewIds.logo_ll).setVisibility(View.GONE);
            titleView.setText(StringRes2.pop_bank_disclaimer);
            titleView.setGravity(Gravity.CENTER);
            cancelButton.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_back));
            confirmButton.setVisibility(View.GONE);
        }
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without setBank the tap does nothing, so setBank must come before the user can
                // confirm.
                if (bank == null) return;
                try {

                    String trackingValue;
                    trackingValue = source;
                    // Quote sources get RevampUtils.versionTag prefixed when swipe-back is on; a
                    // source of "News" logs "News_ClickExitToThirdPartyProceed".
                    if (RevampUtils.swipeBackEnabled && ("Quote_Quote".equals(source)
                            || "Quote_Queue".equals(source))) {
                        trackingValue = RevampUtils.versionTag + trackingValue;
                    }
                    AppJumpUtil.logEvent("Click", trackingValue + "_ClickExitToThirdPartyProceed");
                    String tokenParam = null;
                    // The Forex page sends the currency pair and action but no market or code.
                    if ("Forex".equals(category) && "Forex_Forex".equals(source)) {
                        tokenParam = "domain=" + bank.getOapiDomain() +
                                "&aid=" + activity.getPackageName() + "&serviceFrom=" + category + "&landing=" + landing + "&currencyPair=" + currencyPair
                                + "&action=" + action + "&lang=" + SettingHelper.getLang();
                    } else if ("IPO".equals(category)) {
                        // IPO always sends market=HK. URLEncoder writes a space as "+", so the
                        // replace turns "A B" into "A%20B".
                        tokenParam = "domain=" + bank.getOapiDomain() +
                                "&aid=" + activity.getPackageName() + "&serviceFrom=" + category + "&landing=" + landing + "&market=HK&code="
                                + URLEncoder.encode(code, "utf-8").replace("+", "%20") + "&lang=" + SettingHelper.getLang();
                    } else {
                        String marketParam = "US";
                        String codeParam = code;
                        // Trade and comparison pages take the market from setMarket; any other
                        // value than the three known markets sends an empty market. The check
                        // matches the "Forex_Comparison" source set in setTrackingParams.
                        if (("Trade".equals(category) && "Trade".equals(source)) || ("Forex".equals(category) && "Forex_Comparison".equals(source))) {
                            if ("hkstocks".equals(market))
                                marketParam = "HK";
                            else if ("ashares".equals(market))
                                marketParam = "AS";
                            else if (!"usstocks".equals(market))
                                marketParam = "";
                            // A bank whose ID contains "bochk" gets HK for the SEC_CORP_ACTION
                            // landing, whatever market setMarket gave.
                            if (!StringUtil.isBlank(bank.getBankID()) && bank.getBankID().contains("bochk") && "SEC_CORP_ACTION".equals(landing))
                                marketParam = "HK";
                        } else {
                            // Other categories take the market from the code's prefix: "SH.600000"
                            // sends market AS with code "600000".
                            if (code.startsWith("SH.") || code.startsWith("SZ.")) {
                                marketParam = "AS";
                                // Only a local copy is changed, so a second confirm tap on the
                                // same dialog sees the original code.
                                codeParam = code.replace("SH.", "").replace("SZ.", "");
                            } else if (code.startsWith("US.")) {
                                marketParam = "US";
                                // US codes are sent as the name MarketDataCache.getDisplayName
                                // returns, not as the raw code.
                                codeParam = MarketDataCache.getDisplayName(code);
                            } else {
                                // Codes with no known prefix are treated as HK and left-padded
                                // through StringUtil.padLeftZeros.
                                marketParam = "HK";
                                codeParam = StringUtil.padLeftZeros(code, 5);
                            }
                        }
                        tokenParam = "domain=" + bank.getOapiDomain() +
                                "&aid=" + activity.getPackageName() + "&serviceFrom=" + category + "&landing=" + landing + "&market=" + marketParam + "&code="
                                + URLEncoder.encode(codeParam, "utf-8").replace("+", "%20") + "&action=" + action + "&lang=" + SettingHelper.getLang();
                    }
                    // This bank and landing pair bypasses the method dispatch below and never gets
                    // bappID. Every other bank except "bochk1" has its ID appended as bappID.
                    if ("bocom1".equals(bank.getBankID()) && "SEC_OPEN_ACC".equals(landing)) {
                        sendRequest(tokenParam);
                        return;
                    } else if (!("bochk1".equals(bank.getBankID())))
                        tokenParam += "&bappID=" + bank.getBankID();
                    // The bank's method picks how the reply becomes a URI; an unknown method only
                    // shows a toast and leaves the dialog open.
                    if ("associationFile".equals(bank.getMethod())) {
                        try {
                            confirmButton.setEnabled(false);
                            tradeMsgDialog.Loading(AppJumpUtil.getResString(StringRes2.com_talrotia_jump));
                            // The encrypt server is used only when the association file exists and
                            // asks for encryption; otherwise the log server is used.
                            String logUrl = bank.getAssociationFile() != null && bank.getAssociationFile().getIsNeedEncrypt() ? bank.getOapiEncryptServer() : bank.getOapiLogServer();
                            RequestCommand.send4StringData(new Response.Listener<String>() {
                                public void onResponse(String response) {
                                    try {
                                        // usingScheme records whether the URI targets the bank
                                        // app. When false, null is passed as the bank, so
                                        // launchWithBank skips its package checks and sends a
                                        // plain VIEW intent.
                                        boolean usingScheme = true;
                                        confirmButton.setEnabled(true);
                                        tradeMsgDialog.dismiss();
                                        if (StringUtil.isBlank(response) || response.startsWith("ERR:")) {
                                            AppJumpUtil.showToast(AppJumpUtil.getResString(StringRes2.connetct_error));
                                            return;
                                        }
                                        // This bank falls back to its landing page when its app is missing
                                        if ("ocbcb1".equals(bank.getBankID()) && !BankRepository.isPackageInstalled(bank.getUrlScheme().getPackageName())) {
                                            launchWithBank(Uri.parse(bank.getUrlScheme().getLandingAndroid()), null);
                                            return;
                                        }
                                        Uri landingUri;
                                        if (response.contains("://")) {
                                            if (!response.contains("http://") && !response.contains("https://")) {
                                                if (BankRepository.canOpenUrl(response))
                                                    landingUri = Uri.parse(response);
                                                else {
                                                    landingUri = Uri.parse(bank.getUrlScheme().getLandingAndroid());
                                                    usingScheme = false;
                                                }
                                            } else {
                                                landingUri = Uri.parse(response);
                                                usingScheme = false;
                                            }

                                        } else {
                                            // A reply without "://" is treated as a suffix and
                                            // appended to the association file's target URL, and
                                            // it still counts as a scheme launch.
                                            landingUri = Uri.parse(bank.getAssociationFile().getTargetURL() + response);
                                        }
                                        launchWithBank(landingUri, usingScheme ? bank : null);
                                    } catch (Exception err) {
                                        err.printStackTrace();
                                        dismiss();
                                        AppJumpUtil.showToast(AppJumpUtil.getResString(StringRes2.connetct_error));
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    confirmButton.setEnabled(true);
                                    tradeMsgDialog.dismiss();
                                    AppJumpUtil.showToast(AppJumpUtil.getResString(StringRes2.connetct_error));
                                }
                            }, logUrl, tokenParam);
                        } catch (Exception err) {
                            err.printStackTrace();
                            dismiss();
                            AppJumpUtil.showToast(AppJumpUtil.getResString(StringRes2.connetct_error));
                        }


                    } else if ("urlScheme".equals(bank.getMethod())) {
                        confirmButton.setEnabled(false);
                        tradeMsgDialog.Loading(AppJumpUtil.getResString(StringRes2.com_talrotia_jump));
                        RequestCommand.send4StringData(new Response.Listener<String>() {
                            public void onResponse(String response) {
                                try {
                                    boolean usingScheme = true;
                                    confirmButton.setEnabled(true);
                                    tradeMsgDialog.dismiss();
                                    if (StringUtil.isBlank(response) || response.startsWith("ERR:")) {
                                        AppJumpUtil.showToast(AppJumpUtil.getResString(StringRes2.connetct_error));
                                        return;
                                    }
                                    Uri landingUri;
                                    if (response.contains("://")) {
                                        if (!response.contains("http://") && !response.contains("https://")) {
                                            if (BankRepository.canOpenUrl(response))
                                                landingUri = Uri.parse(response);
                                            else {
                                                landingUri = Uri.parse(bank.getUrlScheme().getLandingAndroid());
                                                usingScheme = false;
                                            }
                                        } else {
                                            landingUri = Uri.parse(response);
                                            usingScheme = false;
                                        }
                                    } else if (BankRepository.isPackageInstalled(bank.getUrlScheme().getPackageName())) {
                                        landingUri = !StringUtil.isBlank(bank.getUrlScheme().getAndroidScheme())
                                                ? Uri.parse(bank.getUrlScheme().getAndroidScheme()
                                                + "talrotiaAppCall?" + response)
                                                : Uri.parse(bank.getUrlScheme().getAndroidCustomScheme() + response);
                                    } else {
                                        landingUri = Uri.parse(bank.getUrlScheme().getLandingAndroid());
                                        usingScheme = false;
                                    }
                                    launchWithBank(landingUri, usingScheme ? bank : null);
                                    // Runs after launchWithBank and only for the bank whose ID
                                    // equals BankRepository.notifyingBankId.
                                    if(BankRepository.notifyingBankId.equals(bank.getBankID())&&jumpListener!=null){
                                        jumpListener.onLaunched();
                                    }
                                } catch (Exception err) {
                                    err.printStackTrace();
                                    dismiss();
                                    AppJumpUtil.showToast(AppJumpUtil.getResString(StringRes2.connetct_error));
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                confirmButton.setEnabled(true);
                                tradeMsgDialog.dismiss();
                                AppJumpUtil.showToast(AppJumpUtil.getResString(StringRes2.connetct_error));
                            }
                        }, bank.getUrlScheme() != null && bank.getUrlScheme().isIsNeedEncrypt() ? bank.getOapiEncryptServer() : bank.getOapiLogServer(), tokenParam);
                    } else {
                        AppJumpUtil.showToast(AppJumpUtil.getResString(StringRes2.connetct_error));
                    }
                } catch (Exception err) {
                    err.printStackTrace();
                    dismiss();
                    AppJumpUtil.showToast(AppJumpUtil.getResString(StringRes2.connetct_error));
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
    }

    // True when the bank has no scheme or package, or its scheme resolves to the bank's own package
    private boolean isSchemeResolvable(BankBean bank) {
        // The Android scheme is preferred over the custom scheme for the probe intent.
        if (bank != null && bank.getUrlScheme() != null) {
            String urlScheme = bank.getUrlScheme().getAndroidScheme();
            String customScheme = bank.getUrlScheme().getAndroidCustomScheme();
            Intent intent;
            if (!StringUtil.isBlank(urlScheme)) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlScheme));
            } else if (!StringUtil.isBlank(customScheme)) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(customScheme));
            } else {
                return true;
            }
            PackageManager pm = AppJumpUtil.appContext.getPackageManager();
            List<ResolveInfo> resolveInfos;
            // MATCH_ALL exists only from API 23, so older devices fall back to MATCH_DEFAULT_ONLY.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                resolveInfos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            } else {
                resolveInfos = pm.queryIntentActivities(intent, PackageManager.MATCH_ALL);
            }
            String schemeTargetPackageName = null;
            // Only the first resolver that carries activity, service or provider info is checked.
            // With no resolvers the target stays null, so the result is false unless the bank has
            // no package name.
            for (ResolveInfo info : resolveInfos) {
                if (info.activityInfo != null) {
                    schemeTargetPackageName = info.activityInfo.packageName;
                    break;
                } else if (info.serviceInfo != null) {
                    schemeTargetPackageName = info.serviceInfo.packageName;
                    break;
                } else if (info.providerInfo != null) {
                    schemeTargetPackageName = info.providerInfo.packageName;
                    break;
                }
            }

            String bankPackageName = bank.getUrlScheme().getPackageName();
            return TextUtils.isEmpty(bankPackageName) || bankPackageName.equals(schemeTargetPackageName);
        }
        return true;
    }

    /**
     * Opens the system app-details screen for the package; no VIEW intent is sent on this path.
     */
    private void openAppDetails(String packageName) {
        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", packageName, null);
        i.setData(uri);
        activity.startActivity(i);
    }

    /**
     * NEW_TASK is added so the target opens in its own task. A failed start, for example when
     * nothing handles the URI, only shows a toast, and launchWithBank still dismisses afterwards.
     */
    private void startViewIntent(Uri landingUri) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, landingUri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception err) {
            AppJumpUtil.showToast(AppJumpUtil.getResString(StringRes2.connetct_error));
            err.printStackTrace();
        }
    }

    // When the installed bank app does not own the scheme, target its package directly or open its app settings
    private void launchWithBank(Uri landingUri, BankBean bank) {
        // Checks run in order: a missing app or a scheme owned by the bank app gives a plain VIEW
        // intent, and so does app category "N". Next, with Play services available and both apps
        // installed from the Play Store, the intent is aimed at the bank's package, falling back
        // to its settings screen on error. In any other case only the settings screen opens.
        if (bank != null) {
            String bankPackageName = bank.getUrlScheme().getPackageName();
            if (!BankRepository.isPackageInstalled(bankPackageName) || isSchemeResolvable(bank)) {
                startViewIntent(landingUri);
            } else if ("N".equals(AppJumpUtil.getCategory())) {
                startViewIntent(landingUri);
            } else if (checkPlayServices() && isInstalledFromPlayStore(bankPackageName) && isInstalledFromPlayStore(AppJumpUtil.appContext.getPackageName())) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, landingUri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setPackage(bankPackageName);
                    activity.startActivity(intent);
                } catch (Exception err) {
                    err.printStackTrace();
                    openAppDetails(bankPackageName);
                }
            } else {
                openAppDetails(bankPackageName);
            }
        } else {
            startViewIntent(landingUri);
        }

        // Whichever path ran above, the wait dialog and this dialog are both closed.
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
        dismiss();
    }
    public void setWaitDialog(LoginPopup waitDialog) {
        this.waitDialog = waitDialog;
    }

    /**
     * Read only on confirm, and only for the Trade and Forex_Comparison sources; expected values
     * are "hkstocks", "ashares" and "usstocks".
     */
    public void setMarket(String market) {
        this.market = market;
    }
    /**
     * category follows source; an unmatched source leaves the previous category in place. code
     * must be non-null for the IPO and default branches on confirm, since it is prefix-checked and
     * URL-encoded.
     */
    public void setTrackingParams(String source, String landing, String code, String action, String currencyPair) {
		this.action = action;
		this.landing = landing;
        this.source = source;

        if ("Quote_Quote".equals(source) || "Quote_Queue".equals(source)) {
            category = "Quote";
        } else if ("News".equals(source)) {
            category = "News";
        }else if("Portfolio_Watchlist".equals(source)){
            category="Watchlist";
        }else if("Forex_Forex".equals(source)){
            category="Forex";
        }else if("Trade".equals(source)){
            category="Trade";
        }else if("Forex_Comparison".equals(source)){
            category="Forex";
        }else if("IPO_PreIPO".equals(source)){
            category="IPO";
        }else if("IPO_Listing".equals(source)||"IPO_Listing_OpenAcct".equals(source)){
            category="IPO";
        }
        this.code = code;
        this.currencyPair= currencyPair;
    }

    /**
     * Needs bankLogo and webView from bindViews, so it only works after the constructor has
     * finished cleanly. It loads the bank's icon as a bitmap and renders the bank's disclaimer.
     */
    public void setBank(BankBean bank) {
		this.bank=bank;

		((com.bumptech.glide.RequestBuilder) Glide.with(AppJumpUtil.appContext)
				.asBitmap()
				.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
				.load(bank.getGotoIcon())
				.into(bankLogo);

		// A null base URL is passed, and the disclaimer HTML is inserted into the body as is.
		webView.loadDataWithBaseURL(null, buildDisclaimerHtml(bank), "text/html", "utf-8",null);
    }

    /**
     * When AppJumpUtil.isConnected is true it uses a dark body (#252525 with #9B9B9B text),
     * otherwise a light one (#F3F3F3 with #7F7F7F). word-wrap keeps long words from widening the
     * page.
     */
    private String buildDisclaimerHtml(BankBean bankBean){
        return  AppJumpUtil.isConnected? "<body style=\"background-color:#252525;color:#9B9B9B;"
                + "word-wrap:break-word;\">" + "" +bankBean.getApp2appDisclaimer()+ "</body>":
                "<body style=\"background-color:#F3F3F3;color:#7F7F7F;"
                        + "word-wrap:break-word;\">" + "" + bankBean.getApp2appDisclaimer()+  "</body>" ;
    }

    public void setJumpListener(JumpListener jumpListener){
        this.jumpListener=jumpListener;
    }
    /**
     * Called only from the URL-scheme path, after a launch for the bank matching
     * BankRepository.notifyingBankId.
     */
    public interface JumpListener{
        void onLaunched();
    }

}
