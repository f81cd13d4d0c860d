/*
 * Shows the counterpart of an A/H share pair next to the current stock, and the premium between
 * the two prices. startMyTimer notices when the global stock code changes and calls resolveCodes,
 * which finds the counterpart code and two market states. It then posts MSG_CLEAR_VIEWS and
 * MSG_UPDATE_VIEWS, which _refreshUI handles. Incoming quotes reach handleQuoteStruct. The primary
 * price, the counterpart price and the CNY rate feed updatePrice and updatePremium, while the
 * counterpart's display text passes through the values map to handleUI. Quotes come from the
 * parent timer when the counterpart is in STATE_ONE, and from requestTimeData calls otherwise.
 */
package com.talrotia.library.market.quote;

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

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.mq.basefragments.TimedRefreshFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.marketdata.MarketDataCache;
import quote.QuoteItem;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

public class AhPremiumFragment extends TimedRefreshFragment {
    /**
     * Field "106" is requested for the "CNY" code, and handleQuoteStruct reads the exchange rate
     * from it.
     */
    private final String[] rateFieldIds = new String[]{"106"};
    private final List rateCodes = new ArrayList();
    private final List rateFields = new ArrayList();
    /**
     * Market state values: the delay mark depends on STATE_THREE, and equal states for both stocks
     * enable the premium row and the CNY request.
     */
    private final int STATE_ONE = 1;
    private final int STATE_TWO = 2;
    private final int STATE_THREE = 3;
    /**
     * Message codes posted through mHandler and handled in _refreshUI.
     */
    private final int MSG_CLEAR_VIEWS = 1001;
    private final int MSG_UPDATE_VIEWS = 1002;
    /**
     * Copied from AppJumpUtil.getStockCode() whenever that changes. aCode is the counterpart's
     * code whichever side is primary, and the other a* strings hold its display text.
     */
    private String stockCode;
    private String aCode;
    private String aPrevClose;
    private String aNominalText;
    private String aChange;
    private String aChangePercent;
    private View rootView;
    private TextView codeView;
    private TextView delayMarkView;
    private TextView nominalView;
    private ImageView arrowView;
    private TextView chgView;
    private LinearLayout premLayout;
    private TextView premTypeView;
    private TextView premView;
    private TextView[] textViews;
    private double hSharePrice;   // H股价格
    private double aSharePrice;   // A股价格
    private double exchangeRate;  // CNY 汇率
    private boolean isHPrimary;   // true: H为主股票
                                   // false: A为主股票
    private boolean isAvailable;
    private int aMarketState;     // 主股票 market_state
    private int hMarketState;     // 对应股票 market_state
    /**
     * Requested for both stocks. handleQuoteStruct uses "34" as the price, "40" as the change,
     * "36" as the change percent and "49" as the previous close.
     */
    private String[] quoteFields = new String[]{"34", "40", "36", "49"};

    private void initViews() {
        codeView = (TextView) rootView.findViewById(ViewIds.ah_code);
        // Tapping the row opens the counterpart through onCodeSelected. Type 1 needs isGroupZero()
        // false, type 2 needs isTradeZero() false, -1 is ignored, and any other type opens it.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppJumpUtil.logEvent("Quote", "Quote_Quote_ClickUnderlying");
                int type = AppJumpUtil.getStockType(getAStockCode(AhPremiumFragment.this));
                if (type == 1) {
                    if (!LoginState.isGroupZero()) {
                        AppJumpUtil.currentFragment.onCodeSelected(getAStockCode(AhPremiumFragment.this));
                    }
                } else if (type == 2) {
                    if (!LoginState.isTradeZero()) {
                        AppJumpUtil.currentFragment.onCodeSelected(getAStockCode(AhPremiumFragment.this));
                    }
                } else if (type != -1) {
                    AppJumpUtil.currentFragment.onCodeSelected(getAStockCode(AhPremiumFragment.this));
                }
            }

        });
        delayMarkView = (TextView) rootView.findViewById(ViewIds.ah_dl_mark);
        nominalView = (TextView) rootView.findViewById(ViewIds.ah_nominal);
        arrowView = (ImageView) rootView.findViewById(ViewIds.ah_img);
        chgView = (TextView) rootView.findViewById(ViewIds.ah_chg);
        premLayout = (LinearLayout) rootView.findViewById(ViewIds.prem_ll);
        premTypeView = (TextView) rootView.findViewById(ViewIds.prem_type);
        premView = (TextView) rootView.findViewById(ViewIds.ah_prem);
        // Each non-null text gets uniform autosizing from 1 to 16 dip in 1-dip steps.
        textViews = new TextView[]{codeView, delayMarkView, nominalView, chgView, premTypeView, premView};
        for (TextView textview : textViews) {
            if (textview != null) {
                TextViewCompat.setAutoSizeTextTypeWithDefaults(textview, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textview, 1, 16, 1, TypedValue.COMPLEX_UNIT_DIP);
            }
        }

        // Clearing first keeps a repeated call from appending duplicate entries to the request
        // lists.
        fieldList.clear();
        Collections.addAll(fieldList, quoteFields);
        rateCodes.clear();
        rateCodes.add("CNY");
        rateFields.clear();
        Collections.addAll(rateFields, rateFieldIds);
    }

    /**
     * Hides the arrow, premium row and delay mark and blanks the texts when the shown stock
     * changes. premTypeView keeps its label.
     */
    private void resetViews() {
        for (View view : new View[]{arrowView, premLayout, delayMarkView}) {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
        for (TextView textview : new TextView[]{codeView, nominalView, chgView, premView}) {
            if (textview != null) {
                textview.setText("");
            }
        }
    }

    /**
     * Computes the premium from the stored prices and rate and posts the result to premView
     * through mHandler. Example with H primary: H 11, rate 1.1 and A 8 give (11/1.1 − 8)/8 × 100 =
     * 25, shown as "+25.00%" in the colour from getPriceDisplayStyle.
     */
    private void updatePremium() {

        // Any zero or negative input, as before the first quote or after resolveCodes resets them,
        // blanks the premium and avoids dividing by zero.
        if (hSharePrice <= 0 || aSharePrice <= 0 || exchangeRate <= 0) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    premView.setText("");
                }
            });
            return;
        }

        double premium;
        if (isHPrimary) {
            // H/A 溢价 = (H股价格/汇率 - A股价格) / A股价格 * 100
            premium = ((hSharePrice / exchangeRate) - aSharePrice) / aSharePrice * 100;
        } else {
            // A/H 溢价 = (A股价格*汇率 - H股价格) / H股价格 * 100
            premium = (aSharePrice * exchangeRate - hSharePrice) / hSharePrice * 100;
        }


        String premText;
        // Only positive values get a "+". Zero and negative values are shown exactly as
        // formatFixed returns them.
        if (premium > 0) {
            premText = "+" + StringUtil.formatFixed(premium, 2) + "%";
        } else {
            premText = StringUtil.formatFixed(premium, 2) + "%";
        }
        final Object[] styles = AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.appContext, premText);
        final String textres = premText;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                premView.setTextColor((Integer) styles[0]);
                premView.setText(textres);
            }
        });

    }

    /**
     * Derives the counterpart code and both market states from stockCode. Every derived value is
     * reset first, so a failed lookup leaves isAvailable false and all prices at zero.
     */
    private void resolveCodes() {
        aPrevClose = "";
        aCode = "";
        aChangePercent = "";
        aChange = "";
        aNominalText = "";
        exchangeRate = 0;
        aSharePrice = 0;
        hSharePrice = 0;
        isAvailable = false;

        if (stockCode.startsWith("SH") || stockCode.startsWith("SZ")) {
            // A-share active: stockCode starts with SH or SZ
            isHPrimary = false;
            // Takes the text after the first ".", so "SH.600000" gives "600000", and looks up its
            // "A."-prefixed entry to get the counterpart code.
            String aStockName = stockCode.substring(stockCode.indexOf(".") + 1);
            aCode = MarketDataCache.getCodeName("A." + aStockName);
            if (TextUtils.isEmpty(aCode)) {
                return;
            }
            isAvailable = true;

            // Compute A-share (main stock) market state
            if (stockCode.startsWith("SH")) {
                // For SH, hasShRealtime() gives STATE_ONE, else hasShSnapshotRight() gives
                // STATE_TWO, else STATE_THREE. SZ only ever gets STATE_ONE or STATE_THREE.
                if (LoginState.hasShRealtime()) {
                    aMarketState = STATE_ONE;
                } else if (AppJumpUtil.hasShSnapshotRight()) {
                    aMarketState = STATE_TWO;
                } else {
                    aMarketState = STATE_THREE;
                }
            } else {
                if (LoginState.isTradeTwo()) {
                    aMarketState = STATE_ONE;
                } else {
                    aMarketState = STATE_THREE;
                }
            }

            // Compute H-share market state
            if (LoginState.isStatusThree()) {
                hMarketState = STATE_ONE;
            } else if (LoginState.isStatusTwo()) {
                hMarketState = STATE_TWO;
            } else {
                hMarketState = STATE_THREE;
            }

        } else {
            // H-share active
            isHPrimary = true;
            // In this branch aMarketState describes the H-share and hMarketState the A-share. The
            // two fields therefore mean primary and counterpart, not A and H.
            String aMappingCode = "";
            // Look up the A-share mapping
            if (MarketDataCache.isAhStock(stockCode)) {
                aMappingCode = MarketDataCache.getCodeName(stockCode);
            }
            if (TextUtils.isEmpty(aMappingCode)) {
                return;
            }
            isAvailable = true;

            // Compute H-share (main stock) market state
            if (LoginState.isStatusThree()) {
                aMarketState = STATE_ONE;
            } else if (LoginState.isStatusTwo()) {
                aMarketState = STATE_TWO;
            } else {
                aMarketState = STATE_THREE;
            }

            // Strip "A." prefix to get bare code for exchange detection
            String bareCode = aMappingCode.replace("A.", "");
            // For SH (type 1) and SZ (type 2) the exchange prefix is added unless already present.
            // For any other type aCode stays empty and hMarketState keeps its previous value.
            int type = AppJumpUtil.getStockType(bareCode);
            if (type == 1) {
                // SH exchange -> aCode uses "SH." prefix
                aCode = (bareCode.startsWith("SH.") ? "" : "SH.") + bareCode;
                // Set A-share market state
                if (LoginState.hasShRealtime()) {
                    hMarketState = STATE_ONE;
                } else if (AppJumpUtil.hasShSnapshotRight()) {
                    hMarketState = STATE_TWO;
                } else {
                    hMarketState = STATE_THREE;
                }
            } else if (type == 2) {
                // SZ exchange -> aCode uses "SZ." prefix
                aCode = (bareCode.startsWith("SZ.") ? "" : "SZ.") + bareCode;
                // Set A-share market state
                if (LoginState.isTradeTwo()) {
                    hMarketState = STATE_ONE;
                } else {
                    hMarketState = STATE_THREE;
                }
            }
        }
    }

    /**
     * isQuoteH is true for a quote of stockCode, the primary stock, and isHPrimary decides which
     * price slot it fills. Example: with A primary, a stockCode quote sets aSharePrice and an
     * aCode quote sets hSharePrice. Every update recomputes the premium.
     */
    private void updatePrice(boolean isQuoteH, double price) {
        if (isQuoteH) {
            if (isHPrimary) {
                hSharePrice = price;
            } else {
                aSharePrice = price;
            }
        } else {
            if (isHPrimary) {
                aSharePrice = price;
            } else {
                hSharePrice = price;
            }
        }
        updatePremium();
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        switch (msg.what) {
            case MSG_CLEAR_VIEWS:
                resetViews();
                break;
            case MSG_UPDATE_VIEWS:
                // The whole row is hidden when resolveCodes found no counterpart.
                rootView.setVisibility(isAvailable ? View.VISIBLE : View.GONE);
                if (isAvailable) {
                    // The labels name the counterpart side. An H primary shows "A" plus the share
                    // string and "H/A" plus the premium string.
                    String prefix = isHPrimary ? "A" : "H";
                    codeView.setText(prefix + AppJumpUtil.getResString(StringRes2.com_talrotia_fid_ah_share));
                    String premLabel = isHPrimary ? "H/A" : "A/H";
                    premTypeView.setText(premLabel + AppJumpUtil.getResString(StringRes2.com_talrotia_fid_ah_prem));

                    // 延时标记：对应股票在delay状态
                    if (aMarketState != STATE_THREE && hMarketState == STATE_THREE) {
                        delayMarkView.setVisibility(View.VISIBLE);
                    } else {
                        delayMarkView.setVisibility(View.GONE);
                    }
                    // INVISIBLE keeps the row's space when the states differ. The premium shows
                    // only when both stocks share a state, the same condition under which the CNY
                    // rate is requested.
                    premLayout.setVisibility(aMarketState == hMarketState ? View.VISIBLE : View.INVISIBLE);
                }
                break;
        }
    }

    @Override
    public void handleQuoteStruct(QuoteItem quoteItem, HashMap values) {
        try {
            String code = quoteItem.getCode();
            if (TextUtils.isEmpty(code)) return;
            Map mapField = quoteItem.getFields();

            if (code.equals(stockCode)) {
                // Main active stock price (H-share if isHPrimary, A-share if !isHPrimary)
                if (mapField.containsKey("34") && mapField.get("34") != null) {
                    updatePrice(true, StringUtil.parseDoubleSafe(QuoteHelper.getMapValue(mapField,"34")));
                }
            } else if (code.equals(aCode)) {
                // 对应股票
                if (mapField.containsKey("34")) {
                    // A null price still stores an empty "a_nominal", which lets handleUI fall
                    // back to the previous close, but it skips the premium update.
                    String aPrice = mapField.get("34") == null ? "" : StringUtil.formatPrice(QuoteHelper.getMapValue(mapField,"34"), 3);
                    values.put("a_nominal", aPrice);
                    if (mapField.get("34") != null) {
                        updatePrice(false, StringUtil.parseDoubleSafe(QuoteHelper.getMapValue(mapField,"34")));
                    }
                }
                if (mapField.containsKey("49")) {
                    // Kept in a field instead of values, because handleUI uses it only as the
                    // fallback for a blank nominal price.
                    aPrevClose = StringUtil.formatPrice(mapField.get("49"), 3);
                }
                if (mapField.containsKey("40")) {
                    values.put("a_chg", StringUtil.formatNumber(mapField.get("40"), 3, true));
                }
                if (mapField.containsKey("36")) {
                    values.put("a_chgpre", StringUtil.formatPercent(mapField.get("36"), 2, true));
                }
                // Set after every counterpart quote, whatever fields it carried.
                isNeedRefresh = true;
            } else if (code.equals("CNY")) {
                if (mapField.containsKey("106")) {
                    Object obj = mapField.get("106");
                    if (obj == null) return;
                    // Only the text before the first "|" becomes the rate, so "1.1|x" gives 1.1.
                    // Values without "|" are ignored.
                    if (!obj.toString().contains("|")) return;
                    String[] split = new String[2];
                    int index = obj.toString().indexOf("|");
                    split[0] = obj.toString().substring(0, index);
                    split[1] = obj.toString().substring(index + 1);
                    exchangeRate = StringUtil.parseDoubleSafe(split[0]);
                    updatePremium();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void handleUI(HashMap maps) {
        if (maps.containsKey("a_nominal")) {
            aNominalText = maps.get("a_nominal").toString();
            if (!isHPrimary) {
                // When A is primary the counterpart is the H-share, and a blank price falls back
                // to the last stored previous close.
                aNominalText = QuoteHelper.defaultIfEmpty(aNominalText, aPrevClose);
            }
            chgView.setText(aNominalText + "  " + aChange + aChangePercent);
        }
        if (maps.containsKey("a_chg")) {
            aChange = maps.get("a_chg").toString();
            aChangePercent = maps.get("a_chgpre").toString();
            chgView.setText(aNominalText + "  " + aChange + aChangePercent);
            // Index 0 is the colour, 1 the arrow drawable and 2 its visibility, all chosen from
            // the change text.
            Object[] styles = AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.appContext, aChange);
            nominalView.setTextColor((Integer) styles[0]);
            chgView.setTextColor((Integer) styles[0]);
            AppJumpUtil.setViewSize(arrowView, 13, 11);
            arrowView.setImageDrawable((Drawable) styles[1]);
            arrowView.setVisibility((Integer) styles[2]);
        }
    }

    /**
     * Lets the click listener read aCode at the moment of the click, not when the listener was
     * created.
     */
    static String getAStockCode(AhPremiumFragment fragment) {
        return fragment.aCode;
    }

    static TextView getPremView(AhPremiumFragment fragment) {
        return fragment.premView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must exist before initViews, which looks up every child view in it.
        rootView = inflater.inflate(LayoutRes.com_talrotia_quote_ah, null);
        code108 = new String[]{"4"};
        initViews();
        return rootView;
    }

    @Override
    public void removeRequest() {
        if (hMarketState == STATE_ONE) {
            RequestCommand.sendQuoteLists(codes, fieldList);
            codes.clear();
            if (aMarketState == hMarketState) {
                RequestCommand.sendQuoteLists(rateCodes, rateFields);
            }
        }
    }

    @Override
    public void sendRequest() {
        if (codes.size() > 0) {
            removeRequest();
        }
        codes.add(aCode);
        RequestCommand.sendQuoteListsTcp(codes, fieldList, commandType);
        if (aMarketState == hMarketState) {
            RequestCommand.sendQuoteListsTcp(rateCodes, rateFields, commandType);
        }
    }

    @Override
    public void startMyTimer() {
        if (!AppJumpUtil.getStockCode().equals(stockCode)) {
            // The empty check skips clearing on the first call, when no stock has been shown yet.
            if (!TextUtils.isEmpty(stockCode)) {
                mHandler.sendEmptyMessage(MSG_CLEAR_VIEWS);
                removeRequest();
            }
            // 更新数据
            stockCode = AppJumpUtil.getStockCode();
            resolveCodes();
            mHandler.sendEmptyMessage(MSG_UPDATE_VIEWS);
        }
        if (isAvailable) {
            if (hMarketState == STATE_ONE) {
                super.startMyTimer();
            } else {
                // 对应股票报价
                String hSharePriceUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_quote_ah_url,
                        hMarketState == STATE_TWO ? RequestCommand.contentKey : RequestCommand.contentDlKey);
                RequestCommand.requestTimeData(hSharePriceUrl, aCode, mHandler, "", true);
                // CNY汇率
                if (aMarketState == hMarketState) {
                    String cnyUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_market_sector_exchange_url,
                            hMarketState == STATE_TWO ? RequestCommand.contentKey : RequestCommand.contentDlKey);
                    RequestCommand.requestTimeData(cnyUrl, "CNY", mHandler, "", true);
                }
            }
        }
    }

}
