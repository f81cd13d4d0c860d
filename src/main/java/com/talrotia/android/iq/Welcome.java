/*
 * A launch activity that first reads a VIEW intent's URI for several link kinds: it forwards a
 * bank request to a log or decrypt server, records an a2a login, or pulls id and pwd from an
 * encoded query and saves them as user info. When it is not the task root, it only acts on the
 * login (app restart or in-place auto-login) and finishes. Otherwise it builds the splash UI and
 * registers itself with MainHelper as retry and progress handler. MainHelper then reports
 * readiness bitmasks to handleMessage, which fills the progress bar and, once every needed bit is
 * set, optionally shows a survey and then starts MainActivity.
 */
package com.talrotia.android.iq;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.talrotia.library.android.dynamic.bank.BankBean;
import com.talrotia.library.android.interfaces.HandlerInterface;
import com.talrotia.library.android.interfaces.RetryInterface;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.AuthorNewsItem;
import com.talrotia.library.android.util.ChartFlags;
import com.talrotia.library.android.util.InitUtil;
import com.talrotia.library.android.util.SeasonalThemeHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.PolicyPop;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.MyContextWrapper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.status.MyAppStatusManager;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talrotia.mq.setting.ClearDataDialog;
import app.velbenix.VelbenixUiHelper;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import survey.SurveyDialog;

public class Welcome extends FragmentActivity implements RetryInterface, HandlerInterface {
    /**
     * Static, so it outlives this instance; onLinkClick sets it and onNewIntent reads it to reopen
     * the same policy page.
     */
    public static String policyType;
    private ProgressBar progressBar;
    
    private LinearLayout retryLayout;
    private ImageView backgroundView;

    // 用于处理a2a链接的辅助方法
    private boolean isA2aUrl(String query) {
    	// Expects an already lower-cased string, since callers lower-case the URI first. Null or
    	// empty gives false; otherwise any of the three scheme prefixes matches, whatever follows
    	// them.
    	return !TextUtils.isEmpty(query) ? query.startsWith("etnetmq://a2a") || query.startsWith("etnetmquat://a2a") || query.startsWith("etnetmqprd://a2a") : false;
    }
    
    /**
     * Logo height keeps a 442:1011 ratio over the screen width minus a width/18 right margin. For
     * example, width 1080 gives (1080-60)*442/1011 ≈ 445.9, cast to 445.
     */
    private void initLogoAndVersion() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        ImageView logo = (ImageView) findViewById(R.id.logo);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        params.height = (int) ((dm.widthPixels - dm.widthPixels / 18) * 442.0F / 1011.0F);
        logo.setLayoutParams(params);
        // These margins change the same params object after the first setLayoutParams, which is
        // why it is applied again on the next line. Integer division runs before *3: height 1920
        // with a 60px status bar gives 1860/17=109, so the bottom margin is 327.
        params.setMargins(0, 0, dm.widthPixels / 18, (dm.heightPixels - AuxiliaryUtil.getStatusBarHeight(Welcome.this)) / 17 * 3);
        logo.setLayoutParams(params);

        String logoUrl = SeasonalThemeHelper.getImageUrl(SeasonalThemeHelper.getPrefs().getString("key_seasonal_launcher_logo", ""));
        Drawable defaultLogo = getResources().getDrawable(R.drawable.com_talrotia_welcome_logo);

        // The bundled logo is the placeholder only when no seasonal URL is stored. If loading
        // fails, error() falls back to it. The application context keeps the request off this
        // activity's lifecycle.
        Glide.with(AppGlobals.appContext).load(logoUrl).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).placeholder( StringUtil.isBlank(logoUrl) ? defaultLogo : null).error(R.drawable.com_talrotia_welcome_logo).into(logo);

        TransTextView version = (TransTextView) findViewById(R.id.version);
        try {
            // If the package lookup throws, the version text is left as the layout sets it.
            String versionString = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            version.setText(AuxiliaryUtil.getString(R.string.version) + "  " + versionString);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The bank id is read from "bappID", then from "bappid", then set to a fixed id when the host
     * matches; failing all three, no request is sent. For that fixed id, the forwarded query is
     * replaced by only token=<encoded token>. Otherwise the whole original query goes as is.
     */
    private void handleOapiUri(android.net.Uri data) {
        // 处理oapi_mq链接的辅助方法
        String bankRequestParam = data.getQuery();
        String bappID = data.getQueryParameter("bappID");
        String bappIdAlt = data.getQueryParameter("bappid");
        String serviceFrom = data.getQueryParameter("serviceFrom");
        // Stored before any early return, so it is recorded even when no request follows.
        MainHelper.setServiceForm(serviceFrom);

        String bappid = bappID;
        if (AuxiliaryUtil.isEmpty(bappid)) {
            if (!AuxiliaryUtil.isEmpty(bappIdAlt)) {
                bappid = bappIdAlt;
            } else if ("api1.example".equals(data.getHost())) {
                bappid = "bochk1";
            } else {
                return;
            }
        }

        if (AuxiliaryUtil.isEmpty(bappid)) return;
        if (TextUtils.equals(bappid, "bochk1")) {
            String token = data.getQueryParameter("token");
            // A token "a b" becomes "token=a%20b"; a missing token gives "token=".
            bankRequestParam = String.format("token=%s", token == null ? "" : Uri.encode(token));
        }

        BankBean bankBean = MainHelper.getBankBean(bappid);
        if (bankBean == null) return;

        // "associationFile" goes to the decrypt server when the association file needs encryption,
        // otherwise to the log server. "urlScheme" always goes to the log server, and any other
        // method sends nothing. The callbacks do nothing, so only sending the request matters
        // here.
        if ("associationFile".equals(bankBean.getMethod())) {
            RequestCommand.send4StringData(new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }, bankBean.getAssociationFile() != null && bankBean.getAssociationFile().getIsNeedEncrypt() ? bankBean.getOapiDecryptServer() : bankBean.getOapiLogServer(), bankRequestParam);
        } else if ("urlScheme".equals(bankBean.getMethod())) {
            RequestCommand.send4StringData(new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                }
            }, null, bankBean.getOapiLogServer(), bankRequestParam);
        }
    }

    private void initViews() {
        backgroundView = (ImageView) findViewById(R.id.bg);

        // Same seasonal-image pattern as the logo: the bundled background shows only when no URL
        // is stored or when loading fails.
        String bgUrl = SeasonalThemeHelper.getImageUrl(
                SeasonalThemeHelper.getPrefs().getString("key_seasonal_launcher", ""));
        Drawable bgDefault = getResources().getDrawable(R.drawable.com_talrotia_welcome);
        Glide.with(AppGlobals.appContext).load(bgUrl).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).placeholder( StringUtil.isBlank(bgUrl) ? bgDefault : null).error(R.drawable.com_talrotia_welcome).into(backgroundView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        // Progress starts at 0; the bar's max from the layout sets how many readiness bits
        // handleMessage needs.
        progressBar.setProgress(0);
        retryLayout = (LinearLayout) findViewById(R.id.retry_Layout);
        TransTextView retryBtn = (TransTextView) findViewById(R.id.retry);
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainHelper.onWelcomeRetryClick(Welcome.this);
            }
        });
    }

    private void startMainActivity() {
        // The app status is set to 1 before the launch. With a "restart" extra, all original
        // extras are copied after the two flags, so they can override "start" and
        // "check_permission".
        MyAppStatusManager.getInstance().setAppStatus(1);
        Intent intent = new Intent(Welcome.this, MainActivity.class);
        intent.putExtra("start", true);
        intent.putExtra("check_permission", true);
        if(getIntent() != null && getIntent().getBooleanExtra("restart", false))
            intent.putExtras(getIntent().getExtras());
        startActivity(intent);
        // Finishing removes the splash from the back stack, so Back from MainActivity does not
        // return here.
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the saved locale so this activity's resources resolve in the
        // chosen language.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, SettingHelper.getCurLocale()));
    }
    @Override
    public void handleMessage(int readyChecker) {
        // Posted to the UI thread because it touches the progress bar. Only the low max bits of
        // readyChecker count, and higher bits are ignored. For example, max 3 and readyChecker
        // 0b0101 set bits 0 and 2, so progress is 2/3 and nothing starts yet.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int max = progressBar.getMax();
                int count = 0;
                int k = 1;
                // 统计readyChecker中前max位已置位的个数
                for (int i = 0; i < max; i++,k <<= 1) if ((readyChecker&k) > 0) count++;

                if (count<0||count>max) return;
                progressBar.setProgress(count);
                if (count==max) {
                    MainHelper.beforeStartMainActivity(Welcome.this);

                    // 检查调查系统
                    if (MainHelper.isSurveyOn() && SurveyDialog.isSurveyNeeded(Welcome.this)) {
                        // When the survey is shown, MainActivity starts only after the dialog is
                        // dismissed.
                        SurveyDialog.showIfNeeded(Welcome.this, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                startMainActivity();
                            }
                        });
                    } else {
                        startMainActivity();
                    }
                }
            }
        });
    }

    /**
     * Back exits the whole app through the application object instead of only closing this screen.
     */
    @Override
    public void onBackPressed() {
        ((MyApplication) getApplication()).exitApp();
    }

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean hasExternalLogin = false;
        String externalUserId = null;
        String externalPassword = null;
        
        // 首先处理外部链接和登录信息
        Intent intent = getIntent();
        if (intent != null) {
            // Non-VIEW intents that are not restarts pass their extras to the FCM bundle handler.
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                android.net.Uri data = intent.getData();

                // 处理oapi_mq外部链接
                if (data != null && (data.toString().toLowerCase().startsWith("https://api1.example/oapi/oapi_mq.php") ||
                        data.toString().toLowerCase().startsWith("https://api2.example/oapi/oapi_mq.php"))) {
                    handleOapiUri(data);
                    // A current activity already registered via onResume means the app is running,
                    // so the splash closes after forwarding the bank request.
                    if (AuxiliaryUtil.getCurActivity() != null) {
                        finish();
                        return;
                    }
                }

                // Matching uses the lower-cased string, but query parameters are read from the
                // original URI, so their values keep their case.
                if (data != null && isA2aUrl(data.toString().toLowerCase())) {
                    String bappId = data.getQueryParameter("bappId");
                    String token = data.getQueryParameter("token");
                    // Both bappId and token must be present. One specific bappId saves the token
                    // and sets it as the current id, and any other clears the login flags. Either
                    // way, hasExternalLogin becomes true.
                    if (!TextUtils.isEmpty(bappId) && !TextUtils.isEmpty(token)) {
                        // 处理外部a2a登录
                        if ("hsbc".equalsIgnoreCase(bappId)) {
                            ChartFlags.saveHsbcLogin(bappId, token);
                            ChartFlags.setBappId(bappId);
                        } else
                            ChartFlags.clearLoginFlags();
                        hasExternalLogin = true;
                    }
                }
                if (data != null && data.toString().toLowerCase().startsWith("etnetmq://qrcode/login")) {
                    String query = data.getQuery();
                    if (!TextUtils.isEmpty(query)) {
                        // The whole query is decoded, then parsed behind a dummy URI prefix so Uri
                        // can split its key=value pairs into id and pwd.
                        String decoded = new AuthorNewsItem().decodeQuery(query);
                        if (!TextUtils.isEmpty(decoded)) {
                            Uri parsed = Uri.parse("x://x/x?" + decoded);
                            externalUserId = parsed.getQueryParameter("id");
                            externalPassword = parsed.getQueryParameter("pwd");
                        }
                    }
                }
                // 处理IQ6外部链接
                if (data != null && (data.toString().toLowerCase().startsWith("https://app-pilot.example") ||
                                    data.toString().toLowerCase().startsWith("https://app.example"))) {
                    // Here only the "login" parameter is decoded, then parsed the same way as the
                    // QR-code link.
                    String encoded = data.getQueryParameter("login");
                    if (!TextUtils.isEmpty(encoded)) {
                        String decoded = new AuthorNewsItem().decodeQuery(encoded);
                        if (!TextUtils.isEmpty(decoded)) {
                            // 用 Uri.parse 解析 id 和 pwd
                            Uri parsed = Uri.parse("x://x/x?" + decoded);
                            externalUserId = parsed.getQueryParameter("id");
                            externalPassword = parsed.getQueryParameter("pwd");
                        }
                    }
                }
            } else if (!intent.getBooleanExtra("restart", false))
                MainHelper.handleFCMBundle(intent.getExtras());
        }

        // 如果有外部登录信息，保存用户信息
        if (!TextUtils.isEmpty(externalUserId) && !TextUtils.isEmpty(externalPassword)) {
            // Saved only when both id and pwd are non-empty.
            MainHelper.saveUserInfo(externalUserId, externalPassword, true, true, true);
            MainHelper.writeExternalLogin(true);
        }

        // 非任务根Activity时的处理
        if (!isTaskRoot()) {
            // Not the task root means the app is already running beneath. An a2a login restarts
            // it; a credential link restarts it when login is on, else triggers auto-login in
            // place. Every path here finishes without showing the splash.
            if (hasExternalLogin) {
                ClearDataDialog.restartApp();
            } else if (!TextUtils.isEmpty(externalUserId) && !TextUtils.isEmpty(externalPassword)) {
                // 处理外部登录
                if (MainHelper.isLoginOn()) {
                    ClearDataDialog.restartApp();
                } else {
                    MainHelper.needHandleAutoLoginByExternalLogin();
                    MainHelper.autoLoginForExternal();
                }
            }
            finish();
            return;
        }

        // 设置外部登录标志
        MainHelper.needHandleAutoLoginByExternalLogin();

        // 初始化界面
        setContentView(R.layout.welcome);
        // Must follow setContentView, since initViews looks views up by id.
        initViews();
        initLogoAndVersion();
        MainHelper.setGAPropertyId("UA-XXXXXXXX-X");
        MainHelper.setRetryInterface(this);
        // After these two calls, MainHelper can call retry, retryFinish, setMargin and
        // handleMessage on this activity.
        MainHelper.setHandlerInterface(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Agreeing stores a flag and signals base readiness to InitUtil; disagreeing finishes,
        // then kills the process and exits.
        PolicyPop.PolicyListener listener = new PolicyPop.PolicyListener() {
            @Override
            public void onLinkClick(String type){
                policyType = type;
                Intent intent = new Intent(Welcome.this, PolicyActivity.class);
                intent.putExtra("type", type);
                startActivity(intent);
            }

            @Override
            public void onAgree(){
                // Persists agreement under "hasShowPolicyPop" in the "PolicyPop" preferences file.
                getSharedPreferences("PolicyPop", Context.MODE_PRIVATE)
                        .edit().putBoolean("hasShowPolicyPop", true).apply();
                InitUtil.notifyBaseReady();
            }

            @Override
            public void onDisagree(){
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        };
        MainHelper.setNeedPopPolicy(false);
        MainHelper.setPolicyListener(listener);
        MainHelper.verifyPackageName(this, BlankActivity.class);
        VelbenixUiHelper.reloadGreyoutMessages();
        MainHelper.updateAIStockAnalysisList();
        MainHelper.checkAndRequestOpenAD(Welcome.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the background drawable so the view no longer holds the loaded image after
        // destroy.
        if(backgroundView != null) backgroundView.setImageDrawable(null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reopens the last clicked policy page whenever this activity receives a new intent and a
        // type was stored.
        if(!AuxiliaryUtil.isEmpty(policyType)){
            Intent i = new Intent(Welcome.this, PolicyActivity.class);
            i.putExtra("type", policyType);
            startActivity(i);
        }
    }

	@Override
	protected void onPause() {
		 
		super.onPause();
	}

	@Override
	protected void onResume() {
		 
		super.onResume();
        // Registering here is what the current-activity check in a later onCreate relies on.
        MainHelper.setCurActivity(this);
	}

    @Override
    public void retry() {
        // Posting to the layout runs the visibility change on the UI thread whatever thread
        // MainHelper calls from; retryFinish hides it the same way.
        retryLayout.post(new Runnable() {
            @Override
            public void run() {
                retryLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void retryFinish() {
        retryLayout.post(new Runnable() {
            @Override
            public void run() {
                retryLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void setMargin(final int margin) {
        // The bottom margin, in pixels as given, is written into the retry layout's existing
        // RelativeLayout params on the UI thread.
        retryLayout.post(new Runnable() {
            @Override
            public void run() {
                ((RelativeLayout.LayoutParams)retryLayout.getLayoutParams()).bottomMargin = margin;
            }
        });
    }
}
