/*
 * Shows a web page of one stock's holding by one participant and keeps a native header with the
 * stock code and name and the participant code and holding name in step with it. Picks from two
 * keypad dialogs are staged in pending fields. loadWebPage commits them, refreshes the header,
 * builds the page URL and loads it on the handler. When the participant list for the stock is
 * known, a pick outside it sends message 103, which drops the pending values and shows a reminder
 * popup instead of loading. Page-finished sends 102 to end loading and pull-to-refresh, and a
 * LiveDataBus observer reloads the page when the data-adjust mode changes.
 */
package app.velbenix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.mq.SearchKeypadDialog;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AdUtil;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LiveDataBus;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyWebView;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.RenderSafeWebViewClient;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.contants.LiveDataBusKeys;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.dashboard.DashBoardMianFM;
import com.talrotia.library.market.quote.QuoteMainFragment;
import com.talrotia.library.market.quote.QuoteMainFragment2;
import com.talrotia.library.market.quote.RevampCommonActivity;
import com.talrotia.library.market.quote.RevampUtils;
import com.talrotia.library.market.quote.SwipeBackActivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import quote.fields.LocalizedName;
import app.marketdata.MarketDataCache;
import app.res.LayoutRes;
import app.res.ViewIds;
import app.res.StringRes2;

/**
 * Detail page for one stock's VELBENIX holding by one participant, shown in a WebView under a header
 * with stock and participant pickers. "VELBENIXStockSummaryPID" as the participant id switches it to
 * the stock summary, and "-1" to the southbound view.
 */
public class VelbenixHoldingFragment2 extends RefreshContentFragment
{
    /**
     * Starts as whatever AppJumpUtil.getStockCode() returns when the fragment is constructed. It
     * is replaced by setStockParams or by a committed pending stock code.
     */
    private String stockCode = AppJumpUtil.getStockCode(); //股票代码
    /**
     * Besides ordinary participant ids, the values "-1" and "VELBENIXStockSummaryPID" are tested
     * throughout to pick header texts, arrow visibility and whether a participant check runs.
     */
    private String participantId = "433"; //机构id
    private String stockName; //股票名称
    private MyWebView webView;
    private TextView nameUsView, remarkView;
    private TransTextView codeView, participantView;
    private LinearLayout emptyView;
    /**
     * Sent as the dataadjust query value. initViews overwrites it from preferences, and the bus
     * observer changes it afterwards.
     */
    private boolean dataMode = false;
    private TextView holdingView;
    private ImageView arrowView;
    /**
     * Holds the first CSV field of each line of the participant servlet reply. It is created empty
     * in initViews. While it is empty, picks are not validated and every load goes ahead.
     */
    private List stockCodes; // 机构(股票)代码集合
    SearchKeypadDialog searchDialog;
    private PopupWindow popupWindow;
    /**
     * servletName is read from a string resource in initViews and used by both participant-list
     * requests. webUrl keeps the last built page URL, which the posted loader reads when it runs.
     */
    private String servletName = "", webUrl;
    private View rootView;
    /**
     * Fallback header texts used when the market-data cache has no usable name for the
     * participant. setStockParams resets both to empty on every call.
     */
    private String defaultParticipant = "", defaultHolding = "";
    /**
     * Selections waiting to be applied, where blank means none. loadWebPage moves them into
     * participantId and stockCode. Message 103 clears them so a rejected pick never takes effect.
     */
    private String pendingStockCode = "", pendingParticipantId = "";
    public View bannerAdParent;
    private FrameLayout adContainer;
    public AdManagerAdView adView;

    /**
     * Reloads only when the new value differs from dataMode, so receiving the current value again
     * just logs the click event.
     */
    private Observer dataModeObserver = new Observer<Boolean>()
    {
        @Override
        public void onChanged(Boolean b)
        {
            if (b != dataMode)
            {
                dataMode = b;
                performRequest();
            }

            if (b)
                AppJumpUtil.logEvent("Click", "VELBENIX_DetailedHoldingPage_DataAdjustment_ON");
            else
                AppJumpUtil.logEvent("Click", "VELBENIX_DetailedHoldingPage_DataAdjustment_OFF");
        }
    };

    /**
     * The fallback texts are taken only when at least two extra params are given and both of the
     * first two are non-null, and anything after the second is ignored. For example, ("A","B")
     * sets both fallbacks, while a single "A", or ("A", null), leaves both empty.
     */
    public void setStockParams(String stockCode, String participantId, String stockName, String... params)
    {
        this.stockCode = stockCode;
        this.participantId = participantId;
        this.stockName = stockName;
        defaultParticipant = "";
        defaultHolding = "";
        if (params != null && params.length > 1)
        {
            String defaultParticipant = params[0];
            String defaultHolding = params[1];
            if (defaultParticipant != null && defaultHolding != null)
            {
                this.defaultParticipant = defaultParticipant;
                this.defaultHolding = defaultHolding;
            }
        }
    }

    /**
     * The stock row and the participant row are built from the same item layout. Each hides its
     * name field and shows name_us as the second text. Nothing is bound if rootView is still null,
     * and both rows' views are looked up without null checks after that.
     */
    private void bindHeaderViews()
    {
        if (rootView != null)
        {
            remarkView = (TextView) rootView.findViewById(ViewIds.remark_view);
            AppJumpUtil.setScaledTextSize(remarkView, 11f);

            View stockView = rootView.findViewById(ViewIds.stock_view);
            stockView.findViewById(ViewIds.name).setVisibility(View.GONE);
            codeView = stockView.findViewById(ViewIds.code);
            nameUsView = stockView.findViewById(ViewIds.name_us);
            nameUsView.setVisibility(View.VISIBLE);
            stockView.findViewById(ViewIds.arrow).setVisibility(View.VISIBLE);
            AppJumpUtil.setScaledTextSize(nameUsView, 18f);
            AppJumpUtil.setViewSize(codeView, 80, 25);
            // Tapping the code text opens the stock keypad, whose pick becomes pendingStockCode.
            codeView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    AppJumpUtil.logEvent("Click", "CodeSearchIcon");
                    showKeyboard(true);
                }
            });

            // Tapping the stock row opens the security base view for the current code, and does
            // nothing without a menu callback or a code. When isFlagS() is true it hides the
            // current base view first, then shows it with false. Otherwise it shows it with true.
            stockView.findViewById(ViewIds.code_linearlayout).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (AppJumpUtil.getMenuCallback() != null && !TextUtils.isEmpty(stockCode))
                    {
                        if (AppJumpUtil.isFlagS())
                        {
                            AppJumpUtil.getMenuCallback().hideSecBase(false);
                            AppJumpUtil.getMenuCallback().showSecBase(stockCode, false);
                        }
                        else
                        {
                            AppJumpUtil.getMenuCallback().showSecBase(stockCode, true);
                        }
                    }
                }
            });

            View velbenixView = rootView.findViewById(ViewIds.velbenix_view);
            velbenixView.setBackgroundColor(Color.TRANSPARENT);
            arrowView = (ImageView) velbenixView.findViewById(ViewIds.arrow);
            // Set from participantId as it is when the header is bound. updateHoldingView sets it
            // again whenever the participant changes.
            arrowView.setVisibility("VELBENIXStockSummaryPID".equalsIgnoreCase(participantId) ? View.GONE : View.VISIBLE);
            velbenixView.findViewById(ViewIds.name).setVisibility(View.GONE);
            participantView = velbenixView.findViewById(ViewIds.code);
            holdingView = velbenixView.findViewById(ViewIds.name_us);
            holdingView.setVisibility(View.VISIBLE);
            holdingView.setMaxLines(2);
            holdingView.setEllipsize(TextUtils.TruncateAt.END);
            AppJumpUtil.setScaledTextSize(holdingView, 18f);
            AppJumpUtil.setViewSize(participantView, 80, 25);
            // Tapping the participant code opens the participant keypad, whose pick becomes
            // pendingParticipantId.
            participantView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    showSearchDialog(true);
                }
            });
            // The row click does nothing in summary mode, which matches the arrow being hidden in
            // that mode.
            velbenixView.findViewById(ViewIds.code_linearlayout).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (!"VELBENIXStockSummaryPID".equalsIgnoreCase(participantId))
                    {
                        // This compares string contents, so only a different id resets the search
                        // keyword to "-2".
                        if (!TextUtils.equals(VelbenixUiHelper.defaultFlagOff, participantId))
                        {
                            VelbenixUiHelper.defaultFlagOff = participantId;
                            VelbenixUiHelper.searchKeyword = "-2";
                        }
                        // There are three routes back to the participant list. From a swipe-back
                        // activity it starts the main activity at child 1. Inside
                        // VelbenixMainFragment it switches in place. From a quote screen it closes
                        // this panel, then moves the menu to 55/1.
                        if (AppJumpUtil.currentActivity instanceof SwipeBackActivity)
                        {
                            Bundle bundle = new Bundle();
                            bundle.putInt("childIndex", 1);
                            RevampUtils.startMainActivity(55, bundle);
                        }
                        else if (AppJumpUtil.currentFragment != null)
                        {
                            if (AppJumpUtil.currentFragment instanceof VelbenixMainFragment)
                            {
                                VelbenixMainFragment mainFragment = (VelbenixMainFragment) AppJumpUtil.currentFragment;
                                mainFragment.showParticipantHolding(VelbenixUiHelper.defaultFlagOff);
                            }
                            else
                            {
                                if (AppJumpUtil.currentFragment instanceof QuoteMainFragment)
                                {
                                    QuoteMainFragment quoteMainFragment = (QuoteMainFragment) AppJumpUtil.currentFragment;
                                    quoteMainFragment.backFromHolding();
                                }
                                else if (AppJumpUtil.currentFragment instanceof QuoteMainFragment2)
                                {
                                    QuoteMainFragment2 quoteMainFragment2 = (QuoteMainFragment2) AppJumpUtil.currentFragment;
                                    quoteMainFragment2.hideVelbenixFragment();
                                }
                                if (AppJumpUtil.getMenuCallback() != null && AppJumpUtil.isFlagS())
                                {
                                    AppJumpUtil.getMenuCallback().hideSecBase(false);
                                }
                                ModuleManager.changeMainMenuByChild(55, 1);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * QuoteHelper.stripMarketPrefix is applied, so the market prefix is not shown in front of the
     * code.
     */
    private void setCodeText(String code)
    {
        if (codeView != null)
        {
            codeView.setText(QuoteHelper.stripMarketPrefix(code));
        }
    }

    private void setNameText()
    {
        if (nameUsView != null)
        {
            nameUsView.setText(stockName);
        }
    }

    /**
     * Keeps the text after the first "|" in the fetched name, so "A|B" shows "B". A name without
     * "|" gives indexOf -1, and the whole name is shown. Any exception, such as a null name,
     * blanks the field instead.
     */
    private void setNameFromList(List list)
    {
        try
        {
            String name = RequestCommand.retrieveName(list);
            if (nameUsView != null)
            {
                nameUsView.setText(name.substring(name.indexOf("|") + 1));
            }
        }
        catch (Exception e)
        {
            if (nameUsView != null)
            {
                nameUsView.setText("");
            }
            e.printStackTrace();
        }
    }

    private void updateHoldingInfo()
    {
        updateHoldingView(participantId);
    }

    /**
     * With a cached entry, the participant label is the generic participant text for "-1", for
     * summary mode or for a blank code, and otherwise the cached code. The holding shows the
     * summary title, the localized name, or defaultHolding when that name is blank. Without an
     * entry, the label is the generic text or defaultParticipant, and the holding shows the
     * southbound title for "-1", the summary title, or defaultHolding.
     */
    private void updateHoldingView(String participantId)
    {
        try
        {
            LocalizedName localizedName = MarketDataCache.getSourceInfo(participantId);
            if (remarkView != null)
            {
                // The remark line is shown only in the southbound ("-1") view.
                remarkView.setVisibility("-1".equals(participantId) ? View.VISIBLE : View.GONE);
            }
            if (participantView != null && holdingView != null)
            {
                if (localizedName != null)
                {
                    String code = localizedName.getCode();
                    String participantTxt = "-1".equals(participantId) || "VELBENIXStockSummaryPID".equals(participantId) || TextUtils.isEmpty(code) ? AppJumpUtil.getResString(StringRes2.com_talrotia_velbenix_detail_participant_holding_participant) : code;
                    participantView.setText(participantTxt);
                    // Resetting to 18 first means a shrink to 14 from a previous long name does
                    // not carry over to a short one.
                    AppJumpUtil.setScaledTextSize(holdingView, 18f);
                    holdingView.setText("VELBENIXStockSummaryPID".equals(participantId) ? AppJumpUtil.getResString(StringRes2.com_talrotia_velbenix_participants_popup_total_holding_title) : StringUtil.isBlank(localizedName.getLocalizedName()) ? defaultHolding : localizedName.getLocalizedName());
                    // Posted so the line count is read after the new text has been laid out. A
                    // name wrapping to two lines (maxLines is 2) is then drawn at 14.
                    holdingView.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (holdingView.getLineCount() > 1)
                            {
                                AppJumpUtil.setScaledTextSize(holdingView, 14f);
                            }
                        }
                    });
                }
                else
                {
                    String participantTxt = "-1".equals(participantId) || "VELBENIXStockSummaryPID".equals(participantId) ? AppJumpUtil.getResString(StringRes2.com_talrotia_velbenix_detail_participant_holding_participant) : defaultParticipant;
                    participantView.setText(participantTxt);
                    holdingView.setText("-1".equals(participantId) ? AppJumpUtil.getResString(StringRes2.com_talrotia_velbenix_stock_holding_header_Southbound_title) : "VELBENIXStockSummaryPID".equals(participantId) ? AppJumpUtil.getResString(StringRes2.com_talrotia_velbenix_participants_popup_total_holding_title) : defaultHolding);
                }

                if (arrowView != null)
                    arrowView.setVisibility(!"VELBENIXStockSummaryPID".equalsIgnoreCase(participantId) ? View.VISIBLE : View.GONE);
            }
        }
        catch (Exception e)
        {
            // Any failure while reading the cache falls back to the same texts as the no-entry
            // branch.
            String participantTxt = "-1".equals(participantId) || "VELBENIXStockSummaryPID".equals(participantId) ? AppJumpUtil.getResString(StringRes2.com_talrotia_velbenix_detail_participant_holding_participant) : defaultParticipant;
            participantView.setText(participantTxt);
            holdingView.setText("-1".equals(participantId) ? AppJumpUtil.getResString(StringRes2.com_talrotia_velbenix_stock_holding_header_Southbound_title) : "VELBENIXStockSummaryPID".equals(participantId) ? AppJumpUtil.getResString(StringRes2.com_talrotia_velbenix_participants_popup_total_holding_title) : defaultHolding);
        }
    }

    /**
     * The code is posted to the handler at once. The name is either the known stockName or fetched
     * asynchronously. Exceptions are swallowed, so the header may keep its old name on failure.
     */
    private void updateStockInfo(String stockCode)
    {
        try
        {
            mHandler.post(() -> setCodeText(stockCode));

            if (!TextUtils.isEmpty(stockName))
            {
                mHandler.post(() -> setNameText());
            }
            else
            {
                // Reached after a pending stock code is committed, because loadWebPage clears
                // stockName so the name of the new stock is fetched.
                RequestCommand.getNameData(list -> setNameFromList(list), stockCode);
            }
        }
        catch (Exception e)
        {
        }
    }

    //加载网页
    private void loadWebPage()
    {
        try
        {
            // The participant is committed before the stock. Clearing stockName with a new code
            // forces updateStockInfo to look up the new name rather than show the old one.
            if (!StringUtil.isBlank(pendingParticipantId))
            {
                participantId = pendingParticipantId;
                pendingParticipantId = "";
            }

            if (!StringUtil.isBlank(pendingStockCode))
            {
                stockCode = pendingStockCode;
                stockName = null;
                pendingStockCode = "";
            }

            // The header is refreshed even when the load stops at the blank check below, so it
            // always shows the committed pair.
            updateStockInfo(stockCode);
            mHandler.post(() -> updateHoldingInfo());

            // No URL is built unless both a stock code and a participant id are present.
            if (StringUtil.isBlank(stockCode) || StringUtil.isBlank(participantId))
                return;

            // The theme follows AppJumpUtil.isConnected: true gives "dark" and false gives
            // "light".
            String colorTheme = AppJumpUtil.isConnected ? "dark" : "light";
            // The base resource is followed directly by "frame=true", so it has to end with its
            // own query separator. Only the token is URL-encoded. For example, code C, pid -1 and
            // dataMode true give
            // "...frame=true&code=C&pid=-1&theme=...&dataadjust=true&token=...&user=...".
            webUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_velbenix_detais_participant_web)
                    + "frame=true&code=" + stockCode + "&pid=" + participantId + "&theme=" + colorTheme + "&lang=" + SettingHelper.getLang()
                    + "&dataadjust=" + dataMode + "&token=" + URLEncoder.encode(AppJumpUtil.getCurrentUserId()) + "&user=" + AppJumpUtil.getUserId();
            // The runnable reads webUrl when it runs, not when it is posted. Two quick loads
            // therefore both open the newest URL, and nothing loads once onDestroyView has set
            // webView to null.
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (webView != null)
                    {
                        if (!StringUtil.isBlank(webUrl))
                        {
                            webView.loadUrl(webUrl);
                        }
                    }
                }
            });
        }
        catch (Exception e)
        {

        }
    }

    //显示机构代码查询
    private void showSearchDialog(boolean bool)
    {
        // The dialog is built once and reused, and later openings call refreshSearch. Each opening
        // passes in the current stockCodes so it can list the participants known for the stock.
        // Passing false only dismisses it, and all errors are printed and ignored.
        try
        {
            if (bool)
            {
                if (searchDialog == null)
                {

                    searchDialog = new SearchKeypadDialog.Builder()
                            .setCallback(new SearchKeypadDialog.SearchCallback()
                            {
                                @Override
                                public void onCodeSelected(String code)
                                {
                                    // For example, if stockCodes is [A, B] and C is picked,
                                    // message 103 discards C and shows the reminder, and the page
                                    // keeps its participant. With an empty list the pick is loaded
                                    // unchecked.
                                    if (!StringUtil.isBlank(code))
                                    {
                                        pendingParticipantId = code;
                                        setLoadingVisibility(true);
                                        if (stockCodes != null && stockCodes.size() > 0)
                                        {
                                            if (!stockCodes.contains(pendingParticipantId))
                                            {
                                                mHandler.sendEmptyMessage(103);
                                            }
                                            else
                                            {
                                                loadWebPage();
                                            }
                                        }
                                        else
                                        {
                                            loadWebPage();
                                        }
                                    }
                                }

                                @Override
                                public void onDismiss()
                                {
                                    // The dismiss callback goes through the hide path, so closing
                                    // by gesture and closing in code end the same way.
                                    showSearchDialog(false);
                                }
                            })
                            .setVelbenixMode(true)
                            .setAdEnabled(false)
                            .setDefaultPageEnabled(false)
                            .setTabsVisible(false)
                            .setHoldingsSearch(true)
                            .build();
                    searchDialog.setHintText(AppJumpUtil.getResString(StringRes2.com_talrotia_velbenix_detail_participant_holding_search_title));
                }
                else
                {
                    searchDialog.refreshSearch();
                }

                if (searchDialog != null)
                {
                    searchDialog.showFromAnchor(getView(), Gravity.BOTTOM, 0, 0);
                    searchDialog.setBrokerItems(stockCodes);
                }
            }
            else
            {
                if (searchDialog != null)
                {
                    searchDialog.dismiss();
                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same lazy build-and-reuse pattern as showSearchDialog, for picking a stock. setHkOnly(true)
     * is set on the builder, and the pick becomes pendingStockCode.
     */
    private void showKeyboard(boolean visible)
    {
        try
        {
            if (visible)
            {
                if (keyboard == null)
                {
                    keyboard = new SearchKeypadDialog.Builder()
                            .setCallback(new SearchKeypadDialog.SearchCallback()
                            {
                                @Override
                                public void onCodeSelected(String code)
                                {
                                    if (!StringUtil.isBlank(code))
                                    {
                                        pendingStockCode = code;
                                        setLoadingVisibility(true);
                                        // In summary mode there is no participant to check, so the
                                        // new stock loads straight away. Otherwise the participant
                                        // list of the new stock is fetched first, to check that
                                        // the current participant appears in it.
                                        if ("VELBENIXStockSummaryPID".equalsIgnoreCase(participantId))
                                        {
                                            loadWebPage();
                                        }
                                        else
                                        {
                                            requestStockHolding(pendingStockCode);
                                        }
                                    }
                                }

                                @Override
                                public void onDismiss()
                                {
                                    showKeyboard(false);
                                }
                            })
                            .setHkOnly(true)
                            .setTabsVisible(false)
                            .setShortcutEnabled(false)
                            .setShortcutResultsEnabled(false)
                            .setHotNewsEnabled(false)
                            .build();
                    keyboard.setHintText(AppJumpUtil.getResString(StringRes2.com_talrotia_keyboard_stock_trans_hint));
                }
                else
                {
                    // Refresh
                    keyboard.refreshSearch();
                }

                if (keyboard != null)
                {
                    keyboard.showFromAnchor(getView(), Gravity.BOTTOM, 0, 0);
                }
            }
            else
            {
                if (keyboard != null)
                {
                    keyboard.dismiss();
                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //通过code请求股票(机构)列表
    private void requestStockHolding(final String stockCode)
    {
        RequestCommand.send4StringData(new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                parseStockCodeList(response);
                if (stockCodes != null && stockCodes.size() > 0)
                {
                    if (!stockCodes.contains(participantId))
                    {
                        mHandler.sendEmptyMessage(103);
                    }
                    else
                    {
                        loadWebPage();
                    }
                }
                else
                {
                    loadWebPage();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                loadWebPage();
            }
        }, servletName, new StringBuilder().append("&needSc=Y&stockcode=").append(stockCode)//参数
                .append(!MainHelper.isLoginOn() ? "&isDelay=Y" : "").append(AppJumpUtil.getAuthQuery()).toString());
    }

    //获取股票(机构)列表
    private void parseStockCodeList(String response)
    {
        String[] lines;
        if (!StringUtil.isBlank(response))
        {
            try
            {
                if (stockCodes != null)
                {
                    stockCodes.clear();
                }
                lines = response.split("\\n");
                for (String line : lines)
                {
                    String[] items = StringUtil.splitCsv(line);
                    if (items.length < 1)
                        continue;
                    String code = items[0];
                    if (stockCodes != null && !StringUtil.isBlank(code))
                    {
                        stockCodes.add(code);
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Must run after rootView is inflated, since every lookup here reads it. It also has to run
     * before any load, because it creates stockCodes and reads servletName and the data mode used
     * in the URL.
     */
    private void initViews()
    {
        servletName = AppJumpUtil.getResString(StringRes2.com_talrotia_velbenix_participant_servlet);
        stockCodes = new ArrayList();
        emptyView = rootView.findViewById(ViewIds.empty_tv);
        webView = (MyWebView) rootView.findViewById(ViewIds.webview);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setBackgroundColor(Color.TRANSPARENT);
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBlockNetworkImage(true); // This method allows the WebView to block all network images from loading
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // This later call is the one in effect, so the wide viewport is on together with overview
        // mode.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // 配置wap加载的webview
        webView.setWebViewClient(new RenderSafeWebViewClient()
        {
            //链接跳转都会走这个方法
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                //在本WebView中加载http(s)链接
                if (url.startsWith("http://") || url.startsWith("https://"))
                {
                    // http and https links open inside this same WebView. Any other scheme returns
                    // false and is left to the WebView's default handling.
                    view.loadUrl(url);
                    return true;
                }
                return false;
            }

            // 此方法会在页面加载完成后调用
            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                // Message 102 hides the loading view and, after a pull, finishes the refresh
                // animation.
                mHandler.sendEmptyMessage(102);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
            {
                // The handler is cancelled before super runs, so a page with any certificate error
                // is not loaded.
                handler.cancel();
                super.onReceivedSslError(view, handler, error);
            }
        });

        // Defaults to true when the preference has never been saved. The observer is tied to the
        // view lifecycle and is also removed explicitly in onDestroyView.
        dataMode = AppJumpUtil.getGeneralPreferences().getBoolean("pref_velbenix_detail_participant_data_mode", true);
        LiveDataBus.getInstance().with(LiveDataBusKeys.velbenixDataModeKey).observe(getViewLifecycleOwner(), dataModeObserver);

        bindHeaderViews();

        swipe = (PullToRefreshLayout) rootView.findViewById(ViewIds.refresh_layout);
        // isRefreshing is set before performRequest so that message 102 from the finished page
        // knows to end the pull animation.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                MainHelper.delayRequestFullAd("", "D");
                isRefreshing = true;
                performRequest();
            }
        });
        // The pull gesture is off, so this listener is not reached by pulling while the layout
        // stays disabled.
        swipe.setEnabled(false);

        // The banner is shown only when the chart mode is 2, appsFlyerEnabled is false, and the
        // host is QuoteMainFragment2, DashBoardMianFM or a RevampCommonActivity.
        if (LoginState.getChartMode() == 2 && !AppJumpUtil.appsFlyerEnabled)
        {
            if ((AppJumpUtil.currentFragment instanceof QuoteMainFragment2) ||
                    (AppJumpUtil.currentFragment instanceof DashBoardMianFM) ||
                    (AppJumpUtil.currentActivity != null && AppJumpUtil.currentActivity instanceof RevampCommonActivity))
            {
                bannerAdParent = rootView.findViewById(ViewIds.banner_ad_parent);
                if (bannerAdParent != null)
                    bannerAdParent.setVisibility(View.VISIBLE);
                adContainer = rootView.findViewById(ViewIds.advertising_ly);
                loadBanner("velbenix");
            }
        }
    }

    /**
     * Does nothing unless both the container and its parent were found. Old banners are removed
     * first, so repeated calls leave one banner. If the created banner carries an Integer tag,
     * that value becomes the container height.
     */
    public void loadBanner(String channel, String... params)
    {
        if (adContainer != null && bannerAdParent != null)
        {
            adContainer.removeAllViews();
            adView = AdUtil.createCategoryBanner(AdUtil.financeChannel, "stocks", channel, new AdListener()
            {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError)
                {
                    super.onAdFailedToLoad(loadAdError);
                }
            }, params);
            Object tagObj = adView.getTag();
            if (tagObj != null && tagObj instanceof Integer)
            {
                int height = (int) tagObj;
                adContainer.getLayoutParams().height = height;
            }
            bannerAdParent.setVisibility(View.VISIBLE);
            adContainer.addView(adView);
        }
    }

    /**
     * Handler messages: 102 follows a finished page and 103 follows a rejected pick. Other message
     * codes fall through and change nothing.
     */
    @Override
    public void _refreshUI(Message msg)
    {
        switch (msg.what)
        {
            case 102:
                setLoadingVisibility(false);
                if (isRefreshing)
                {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                break;
            case 103:
                // Clearing both pending values means the next loadWebPage keeps the pair that is
                // already shown.
                pendingParticipantId = "";
                pendingStockCode = "";
                setLoadingVisibility(false);
                // The returned popup is kept so the next 103 can pass it back in and onDestroyView
                // can dismiss it.
                popupWindow = VelbenixUiHelper.showDepositInfoPopup(rootView, popupWindow,
                        AppJumpUtil.getResString(StringRes2.com_talrotia_velbenix_pop_reminder),
                        AppJumpUtil.getResString(StringRes2.com_talrotia_velbenix_promopt_message));
                break;
        }
    }

    /**
     * Each host is checked in turn, and the first whose childFM is a VelbenixHoldingFragment2
     * closes it and consumes the press. The check is on the class, not on this instance. If no
     * host matches, the default back handling runs.
     */
    @Override
    public boolean onBackPressed()
    {
        if (AppJumpUtil.currentFragment != null)
        {
            if (AppJumpUtil.currentFragment instanceof VelbenixMainFragment)
            {
                VelbenixMainFragment mainFragment = (VelbenixMainFragment) AppJumpUtil.currentFragment;
                if (mainFragment.childFM != null && mainFragment.childFM instanceof VelbenixHoldingFragment2)
                {
                    mainFragment.closeHoldingFragment();
                    return true;
                }
            }
            if (AppJumpUtil.currentFragment instanceof QuoteMainFragment2)
            {
                QuoteMainFragment2 mainFragment = (QuoteMainFragment2) AppJumpUtil.currentFragment;
                if (mainFragment.childFM != null && mainFragment.childFM instanceof VelbenixHoldingFragment2)
                {
                    mainFragment.hideVelbenixFragment();
                    return true;
                }
            }
            if (AppJumpUtil.currentFragment instanceof QuoteMainFragment)
            {
                QuoteMainFragment mainFragment = (QuoteMainFragment) AppJumpUtil.currentFragment;
                if (mainFragment.childFM != null && mainFragment.childFM instanceof VelbenixHoldingFragment2)
                {
                    mainFragment.backFromHolding();
                    return true;
                }
            }
            if (AppJumpUtil.currentFragment instanceof DashBoardMianFM)
            {
                DashBoardMianFM mainFragment = (DashBoardMianFM) AppJumpUtil.currentFragment;
                if (mainFragment.childFM != null && mainFragment.childFM instanceof VelbenixHoldingFragment2)
                {
                    mainFragment.closeVelbenixDetail();
                    return true;
                }
            }
        }
        return super.onBackPressed();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        code108 = new String[]{
                "velbenix_participant_codes"
        };
        // Inflated with a null parent and stored in rootView before initViews, which reads it.
        rootView = inflater.inflate(LayoutRes.com_talrotia_velbenix_detail_participant_holding_layout, null);
        initViews();
        return super.createView(rootView);
    }

    @Override
    public void onDestroyView()
    {
        // Closes both dialogs and the popup, destroys the WebView and the banner, and removes the
        // observer, which stops further reloads and posted loads for this view.
        super.onDestroyView();
        showKeyboard(false);
        showSearchDialog(false);

        if (popupWindow != null && popupWindow.isShowing())
        {
            popupWindow.dismiss();
            popupWindow = null;
        }

        if (webView != null)
        {
            webView.clearHistory();
            webView.destroy();
            webView = null;
        }

        if (keyboard != null && keyboard.isShowing())
        {
            keyboard.dismiss();
            keyboard = null;
        }

        if (searchDialog != null && searchDialog.isShowing())
        {
            searchDialog.dismiss();
            searchDialog = null;
        }

        if (adView != null)
        {
            adView.destroy();
            adView = null;
        }

        LiveDataBus.getInstance().with(LiveDataBusKeys.velbenixDataModeKey).removeObserver(dataModeObserver);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Hides the soft keyboard of whichever dialogs exist when the fragment pauses. This uses
        // AppJumpUtil.currentActivity for the input service.
        InputMethodManager imm = (InputMethodManager) AppJumpUtil.currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
        {
            if (searchDialog != null)
            {
                imm.hideSoftInputFromWindow(searchDialog.getEditText().getWindowToken(), 0);
            }
            if (keyboard != null)
            {
                imm.hideSoftInputFromWindow(keyboard.getEditText().getWindowToken(), 0);
            }
        }
    }

    @Override
    public void sendRequest()
    {
        // The page loads first. The participant list is fetched afterwards, only while it is still
        // empty and a stock code is known, with no error listener. Until the reply arrives, picks
        // are loaded without validation.
        loadWebPage();
        if (!StringUtil.isBlank(stockCode) && stockCodes != null && stockCodes.size() == 0)
        {
            RequestCommand.send4StringData(new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    parseStockCodeList(response);
                }
            }, null, servletName, new StringBuilder().append("&needSc=Y&stockcode=").append(stockCode)//参数
                    .append(!MainHelper.isLoginOn() ? "&isDelay=Y" : "").append(AppJumpUtil.getAuthQuery()).toString());
        }
    }
}
