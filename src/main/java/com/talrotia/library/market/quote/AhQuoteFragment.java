/*
 * Shows the paired listing of the current quote: the counterpart of an SH/SZ code, or the SH/SZ
 * code paired with another code. It shows that listing's price and change, plus a premium
 * percentage that compares the two prices through a CNY rate. startMyTimer resolves the pair and
 * each side's feed mode from login and flag checks. It then either starts the base timer for
 * streamed feeds or requests time data over URLs. handleQuoteStruct routes incoming items by code:
 * both prices and the rate feed computePremium, and counterpart fields go into the setColor map
 * that handleUI renders.
 */
package com.talrotia.library.market.quote;

import com.talrotia.library.android.util.QuoteHelper;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import app.marketdata.MarketDataCache;
import quote.QuoteItem;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.mq.basefragments.TimedRefreshFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AhQuoteFragment extends TimedRefreshFragment {

    /**
     * quoteCode is the code being shown, copied from defaultCode in startMyTimer; counterpartCode
     * is its pair and stays empty when resolveCodes finds none.
     */
    private String quoteCode, counterpartCode;
    /**
     * The counterpart's field 49, formatted to 3 decimals; handleUI shows it in place of an empty
     * nominal when the quote is an SH/SZ code.
     */
    private String counterpartPrevClose;
    /**
     * Kept only so initViews can apply autosizing to each non-null label.
     */
    private TextView[] textViews;
    /**
     * Cached text pieces, so that either a nominal update or a change update can rebuild
     * changeView's combined line without the other.
     */
    private String nominalText, changeText, changePctText;
    /**
     * Each holds modeOne, modeTwo or modeThree: first is the quote's own market, second the
     * counterpart's. Only when they are equal is the premium row shown and the CNY rate requested.
     */
    private int firstMarketState, secondMarketState;
    private final List cnyCodes = new ArrayList();
    private final List cnyFieldIds = new ArrayList();
    /**
     * Fields requested for the counterpart; handleQuoteStruct uses 34 as the price, 40 and 36 as
     * change and percentage, and 49 as counterpartPrevClose.
     */
    private String[] fieldIds = new String[] {"34", "40", "36", "49"};
    /**
     * The only field read from the CNY item; its value is split at the first "|".
     */
    private final String[] cnyFieldIdsList = { "106"};

    private final int modeOne = 1; // streamed quotes
    private final int modeTwo = 2; // requested quotes
    private final int modeThree = 3; // requested delayed quotes
    /**
     * primaryPrice always holds the SH/SZ side's price and secondaryPrice the other side's,
     * whichever side is the quote (see updatePrice). A zero or negative value in any of the three
     * blanks the premium.
     */
    private double primaryPrice, secondaryPrice, exchangeRate;
    /**
     * isHShare is true when quoteCode does not start with SH or SZ; hasPair is set only once
     * resolveCodes finds a counterpart name, and it gates visibility and requests.
     */
    private boolean isHShare, hasPair;

    /**
     * Handled in _refreshUI; startMyTimer sends the clear before the refresh, so a new pair's
     * labels are drawn after the old values are wiped.
     */
    private final int msgClearPrices = 1001;
    private final int msgRefreshAh = 1002;

    /**
     * Read from the fragment arguments in onCreate; startMyTimer copies it into quoteCode whenever
     * the two differ.
     */
    private String defaultCode;

    private View rootView;
    private TextView premTypeView, premView, codeView, dlMarkView, nominalView, changeView;
    private ImageView arrowView;
    private LinearLayout premiumLayout;

    /**
     * Must run after rootView is inflated, since every lookup goes through it; it also fills the
     * request field lists used by sendRequest and removeRequest.
     */
    private void initViews() {
        codeView = rootView.findViewById(ViewIds.ah_code);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppGlobals.logEvent("Quote", RevampUtils.versionTag + "Quote_Quote_ClickUnderlying");
                // Type 1 is blocked for group-zero logins, type 2 for trade-zero logins, and -1 is
                // never opened; any other type opens without a check.
                int type = AppGlobals.getStockType(counterpartCode);
                boolean validStock = true;
                if (type == 1) {
                    validStock = !LoginState.isGroupZero();
                } else if (type == 2) {
                    validStock = !LoginState.isTradeZero();
                } else if (type == -1) {
                    validStock = false;
                }
                if (validStock) {
                    RevampUtils.openQuote(counterpartCode, true);
                }
            }
        });

        dlMarkView = rootView.findViewById(ViewIds.ah_dl_mark);
        nominalView = rootView.findViewById(ViewIds.ah_nominal);
        arrowView = rootView.findViewById(ViewIds.ah_img);
        changeView = rootView.findViewById(ViewIds.ah_chg);
        premiumLayout = rootView.findViewById(ViewIds.prem_ll);
        premTypeView = rootView.findViewById(ViewIds.prem_type);
        premView = rootView.findViewById(ViewIds.ah_prem);

        textViews = new TextView[] { codeView, dlMarkView, nominalView, changeView, premTypeView, premView };
        for (TextView textView : textViews) {
            if (textView != null) {
                TextViewCompat.setAutoSizeTextTypeWithDefaults(textView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                // Uniform autosize shrinks text between 1 and 16 dip in 1 dip steps, so long
                // labels fit their views.
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView, 1, 16, 1, TypedValue.COMPLEX_UNIT_DIP);
            }
        }

        // Each list is cleared first, so a second inflation does not append duplicate ids.
        fieldList.clear();
        Collections.addAll(fieldList, fieldIds);
        cnyCodes.clear();
        cnyCodes.add("CNY");
        this.cnyFieldIds.clear();
        Collections.addAll(this.cnyFieldIds, this.cnyFieldIdsList);

    }

    /**
     * Runs on a pair change; the premium row and delayed mark stay hidden until msgRefreshAh sets
     * them again.
     */
    private void clearViews() {
        View[] views = new View[] { arrowView, premiumLayout, dlMarkView };
        for (View v : views) {
            if (v != null) {
                v.setVisibility(View.GONE);
            }
        }

        TextView[] textViews = new TextView[] { codeView, nominalView, changeView, premView };
        for (TextView textView : textViews) {
            if (textView != null) {
                textView.setText("");
            }
        }
    }

    /**
     * All three values must be positive, so no figure shows until both prices and the rate have
     * arrived.
     */
    private void computePremium() {
        if (primaryPrice <= 0 || secondaryPrice <= 0 || exchangeRate <= 0)
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    premView.setText("");
                }
            });
        else {
            double premiumPct;

            // Example with isHShare, primary 8, secondary 11, rate 1.1: (11/1.1 − 8)/8·100 = 25,
            // shown as "+25.00%". Otherwise, primary 10, rate 0.9, secondary 8 gives (9 − 8)/8·100
            // = 12.5.
            if (isHShare)
                premiumPct = (secondaryPrice / exchangeRate - primaryPrice) / primaryPrice * 100;
            else
                premiumPct = (primaryPrice * exchangeRate - secondaryPrice) / secondaryPrice * 100;

            // Only positive values get an explicit "+"; zero and negatives are shown as
            // formatFixed returns them.
            final String premiumStr = premiumPct > 0 ? "+" + StringUtil.formatFixed(premiumPct, 2) + "%"
                    : StringUtil.formatFixed(premiumPct, 2) + "%";

            // Element 0 of the style array is the text color; handleUI also uses element 1 as the
            // arrow drawable and element 2 as its visibility.
            final Object[] styles = AppGlobals.getPriceDisplayStyle(AppGlobals.appContext, premiumStr);

            // The view is changed inside a runnable posted to mHandler rather than directly,
            // because computePremium is also reached from the quote callback.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    premView.setTextColor(((Integer) styles[0]).intValue());
                    premView.setText(premiumStr);
                }
            });
        }
    }

    /**
     * Resets prices, rate, texts and hasPair, then derives counterpartCode and both feed modes. On
     * an early return hasPair stays false and the mode fields keep their earlier values.
     */
    private void resolveCodes() {
        counterpartPrevClose = "";
        counterpartCode = "";
        changePctText = "";
        changeText = "";
        nominalText = "";
        exchangeRate = 0;
        secondaryPrice = 0;
        primaryPrice = 0;
        hasPair = false;
        if (quoteCode.startsWith("SH") || quoteCode.startsWith("SZ")) {
            isHShare = false;
            String aCode = quoteCode;
            // Drops everything up to the first "."; e.g. "SH.600000" gives "600000" and the lookup
            // key "A.600000". With no "." indexOf gives −1, so the whole code is kept.
            String aCodeNoPrefix = aCode.substring(aCode.indexOf(".") + 1);
            String hCode = "A." + aCodeNoPrefix;
            counterpartCode = MarketDataCache.getCodeName(hCode);
            // No name in the cache means no pair, and _refreshUI then hides the root view.
            if (TextUtils.isEmpty(counterpartCode))
                return;
            hasPair = true;
            // get first market open mode
            if (quoteCode.startsWith("SH")) {
                // SH uses modeOne for group two, else modeTwo with flag O, else modeThree; SZ has
                // no modeTwo branch.
                if (LoginState.isGroupTwo())
                    firstMarketState = modeOne;
                else if (AppGlobals.isFlagO())
                    firstMarketState = modeTwo;
                else
                    firstMarketState = modeThree;
            } else {
                if (LoginState.isTradeTwo())
                    firstMarketState = modeOne;
                else
                    firstMarketState = modeThree;
            }
            // get second market open mode
            if (LoginState.isStatusThree())
                secondMarketState = modeOne;
            else if (LoginState.isStatusTwo())
                secondMarketState = modeTwo;
            else
                secondMarketState = modeThree;
        } else {
            isHShare = true;
            String hCode = quoteCode;
            // Only codes the cache marks as AH stocks get a name; others return with no pair.
            String name = MarketDataCache.isAhStock(hCode) ? MarketDataCache.getCodeName(hCode) : null;
            if (TextUtils.isEmpty(name))
                return;
            hasPair = true;
            // get first market open mode
            if (LoginState.isStatusThree())
                firstMarketState = modeOne;
            else if (LoginState.isStatusTwo())
                firstMarketState = modeTwo;
            else
                firstMarketState = modeThree;
            // get A-share code
            String aCode = name.replace("A.", "");

            // get second market open mode
            int securityType = AppGlobals.getStockType(aCode);
            // Type 1 adds "SH." and type 2 adds "SZ." unless the prefix is already there; for any
            // other type counterpartCode stays empty while hasPair is already true.
            if (securityType == 1) {
                counterpartCode = (aCode.startsWith("SH.") ? "" : "SH.") + aCode;
                if (LoginState.isGroupTwo())
                    secondMarketState = modeOne;
                else
                    secondMarketState = AppGlobals.isFlagO() ? modeTwo : modeThree;
            } else if (securityType == 2) {
                counterpartCode = (aCode.startsWith("SZ.") ? "" : "SZ.") + aCode;
                if (LoginState.isTradeTwo())
                    secondMarketState = modeOne;
                else
                    secondMarketState = modeThree;
            }
        }
    }

    /**
     * XOR sends each price to the SH/SZ slot. For an SH/SZ quote, its own price goes to
     * primaryPrice; otherwise its own price goes to secondaryPrice and the counterpart's to
     * primaryPrice. Each update recomputes the premium.
     */
    private void updatePrice(boolean isPrimary, double price) {
        if (isPrimary ^ isHShare) {
            primaryPrice = price;
        } else {
            secondaryPrice = price;
        }
        computePremium();
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        switch (msg.what) {
            case msgClearPrices:
                clearViews();
                break;
            case msgRefreshAh:
                // The root view is hidden entirely without a pair; the labels name the counterpart
                // side, e.g. "A" when the quote isHShare.
                rootView.setVisibility(hasPair ? View.VISIBLE : View.GONE);
                if (hasPair) {
                    codeView.setText((isHShare ? "A" : "H") + AppGlobals.getResString(StringRes2.com_talrotia_fid_ah_share));
                    premTypeView.setText((isHShare ? "H/A" : "A/H") + AppGlobals.getResString(StringRes2.com_talrotia_fid_ah_prem));
                    // set delayed mark
                    if (firstMarketState != modeThree && secondMarketState == modeThree)
                        dlMarkView.setVisibility(View.VISIBLE);
                    else
                        dlMarkView.setVisibility(View.GONE);
                    // INVISIBLE rather than GONE keeps the row's space when the two feed modes
                    // differ.
                    premiumLayout.setVisibility(firstMarketState == secondMarketState ? View.VISIBLE : View.INVISIBLE);
                }
                break;
        }
    }

    @Override
    public void handleQuoteStruct(QuoteItem item, HashMap setColor) {
        try {
            String code = item.getCode();
            if (TextUtils.isEmpty(code))
                return;
            Map fData = item.getFieldMap();
            if (code.equals(quoteCode)) {
                // A null 34 is skipped, leaving the last price in place.
                if (fData.containsKey("34") && fData.get("34") != null) {
                    updatePrice(true, StringUtil.parseDoubleSafe(QuoteHelper.getMapValue(fData, "34")));
                }
            } else if (code.equals(counterpartCode)) {
                if (fData.containsKey("34")) {
                    // A null price still writes an empty a_nominal, so that handleUI can fall back
                    // to counterpartPrevClose.
                    setColor.put("a_nominal", fData.get("34") == null ? "" : StringUtil.formatPrice(QuoteHelper.getMapValue(fData, "34"), 3));
                    if (fData.get("34") != null)
                        updatePrice(false, StringUtil.parseDoubleSafe(QuoteHelper.getMapValue(fData, "34")));
                }
                if (fData.containsKey("49")) {
                    // Stored in a field rather than in setColor; handleUI reads it whenever an
                    // a_nominal entry comes in.
                    counterpartPrevClose = StringUtil.formatPrice(fData.get("49"), 3);
                }
                if (fData.containsKey("40")) {
                    setColor.put("a_chg", StringUtil.formatNumber(fData.get("40"), 3, true));
                }
                if (fData.containsKey("36")) {
                    setColor.put("a_chgpre", StringUtil.formatPercent(fData.get("36"), 2, true));
                }
                isNeedRefresh = true;
            }else if (code.equals("CNY")) {
                if (fData.containsKey("106")) {
                    Object gvo = fData.get("106");
                    // The value must contain "|"; e.g. "1.1|x" sets exchangeRate to 1.1, and the
                    // part after the bar is unused.
                    if (gvo != null && gvo.toString().contains("|")) {
                        String[] values = new String[] { gvo.toString().substring(0, gvo.toString().indexOf("|")), gvo.toString().substring(gvo.toString().indexOf("|") + 1) };
                        exchangeRate = StringUtil.parseDoubleSafe(values[0]);
                        computePremium();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleUI(HashMap setColor) {
        if (setColor.containsKey("a_nominal")) {
            nominalText = setColor.get("a_nominal").toString();
            // The counterpartPrevClose fallback applies only when the quote is an SH/SZ code.
            if (!isHShare) {
                nominalText = QuoteHelper.defaultIfEmpty(nominalText, counterpartPrevClose);
            }
            // Uses the change text cached from the last a_chg; the branch below rewrites the line
            // when both arrive together.
            changeView.setText(nominalText + "  " + changeText + changePctText);
        }

        if (setColor.containsKey("a_chg")) {
            changeText = setColor.get("a_chg").toString();
            // Expects a_chgpre to be present alongside a_chg.
            changePctText = setColor.get("a_chgpre").toString();
            changeView.setText(nominalText + "  " + changeText + changePctText);
            // Both texts and the arrow take the style of the change text's sign.
            Object[] styles = AppGlobals.getPriceDisplayStyle(AppGlobals.appContext, changeText);
            nominalView.setTextColor(((Integer) styles[0]).intValue());
            changeView.setTextColor(((Integer) styles[0]).intValue());
            AppGlobals.setViewSize(arrowView, 13, 11);
            arrowView.setImageDrawable((Drawable) styles[1]);
            arrowView.setVisibility(((Integer) styles[2]).intValue());
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        defaultCode = RevampUtils.getQuoteCodeArgument(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.com_talrotia_quote_ah, null);
        code108 = new String[] { "4" };
        initViews();
        return rootView;
    }

    @Override
    public void removeRequest() {
        // Uses the current mode fields, so startMyTimer calls it before resolveCodes overwrites
        // them for a new code; codes is emptied only on this path.
        if (secondMarketState == modeOne) {
            RequestCommand.sendQuoteLists(codes, fieldList);
            codes.clear();

            // CNY exchange rate quote
            if (firstMarketState == secondMarketState) {
                RequestCommand.sendQuoteLists(cnyCodes, cnyFieldIds);
            }
        }
    }

    @Override
    public void sendRequest() {
        // Any earlier code is removed first, so the list holds the new counterpart when it is
        // sent.
        if (codes.size() > 0)
            removeRequest();
        codes.add(counterpartCode);
        RequestCommand.sendQuoteListsTcp(codes, fieldList, commandType);

        // CNY exchange rate quote
        if (firstMarketState == secondMarketState) {
            RequestCommand.sendQuoteListsTcp(cnyCodes, cnyFieldIds, commandType);
        }
    }

    @Override
    public void startMyTimer() {
        // On the first call quoteCode is null, so equals is false and the pair is resolved, and
        // isEmpty(null) skips the clear. Later calls with the same code go straight to requests.
        if (!defaultCode.equals(quoteCode)) {
            if (!TextUtils.isEmpty(quoteCode)) {
                mHandler.sendEmptyMessage(msgClearPrices);
                removeRequest();
            }
            quoteCode = defaultCode;
            resolveCodes();
            mHandler.sendEmptyMessage(msgRefreshAh);
        }
        if (hasPair) {
            // Streamed counterparts use the base timer; other modes fetch time data on each call,
            // with contentKey for modeTwo and contentDlKey for modeThree.
            if (secondMarketState == modeOne)
                super.startMyTimer();
            else {
                RequestCommand.requestTimeData(AppGlobals.getResString(StringRes2.com_talrotia_quote_ah_url, (secondMarketState == modeTwo ? RequestCommand.contentKey : RequestCommand.contentDlKey)), counterpartCode, mHandler, "", true);
                if (firstMarketState == secondMarketState)
                    RequestCommand.requestTimeData(AppGlobals.getResString(StringRes2.com_talrotia_market_sector_exchange_url, (secondMarketState == modeTwo ? RequestCommand.contentKey : RequestCommand.contentDlKey)), "CNY", mHandler, "", true);
            }
        }
    }

}
