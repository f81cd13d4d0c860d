/*
 * Binds a list of ForexBankBean rows to list item views that show each bank's name and four
 * exchange rates, and turns taps on the rates or the open-account area into bank dialogs. The
 * constructor reads colours and a highlight background from the current activity's theme. getView
 * inflates or recycles a row, caches its views in a ViewHolder tag, formats each rate with
 * formatRate, then calls applyRateColors, which calls setRateGravity. Because rows are recycled, a
 * bind resets colours, gravity and backgrounds before applying the row's own state. The static
 * flags AppJumpUtil.appsFlyerEnabled and ForexComparisonFragment.listExpanded, and the currency
 * given to setCurrency, change what a row shows.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrotia.library.android.dynamic.bank.BankBean;
import com.talrotia.library.android.dynamic.bank.ForexBankBean;
import com.talrotia.library.android.dynamic.bank.LinkBean;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.BankRepository;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.BankDetailDialog;
import com.talrotia.library.components.BankDisclaimerDialog;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.marketquote.forex.ForexComparisonFragment;

import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.ViewIds;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class ForexComparisonAdapter extends BaseAdapter {
    /**
     * Raw list whose elements are cast to ForexBankBean wherever they are read; it may be null,
     * and getCount then reports zero rows.
     */
    private List bankList;
    private Context context;
    int bidRateColor;
    int offerRateColor;
    int defaultTextColor;
    int highlightTextColor;
    /**
     * Expected to hold exactly four Double values, in the order t-bid, t-offer, n-bid, n-offer;
     * applyRateColors ignores it for any other size, and an entry of -1.0 never highlights.
     */
    private List highlightRates;
    /**
     * Resource id taken from the theme, or -1 when the attribute is absent.
     */
    int highlightBackgroundRes;
    /**
     * Shared Paint used only to measure bank names in getView; its text size is set to 15 before
     * each measurement.
     */
    Paint p = new Paint();
    int nameColor;
    /**
     * Read by formatRate for the JPY five-decimal rule; stays null until setCurrency is called.
     */
    private String currency;

    public ForexComparisonAdapter(Context context, List bankList, List highlightRates) {
        this.context = context;
        this.bankList = bankList;
        this.highlightRates = highlightRates;

        // Theme attributes come from the activity AuxiliaryUtil reports as current, not from the
        // context passed in; that context is used only to inflate rows.
        Activity curActivity = AuxiliaryUtil.getCurActivity();
        int[] attr = new int[]{
                AttrRes.com_talrotia_forex_comparison_list_item_name,
                AttrRes.com_talrotia_forex_comparison_list_item_bidrate,
                AttrRes.com_talrotia_forex_comparison_list_item_offerrate,
                AttrRes.com_talrotia_forex_comparison_list_item,
                AttrRes.com_talrotia_forex_comparison_text_highlight,
                AttrRes.com_talrotia_forex_comparison_background_highlight};
        // The getColor and getResourceId indices below match the positions in the attr array, so
        // reordering that array changes which colour each field receives.
        TypedArray styledAttributes = curActivity.obtainStyledAttributes(attr);
        nameColor = styledAttributes.getColor(0, Color.BLACK);
        bidRateColor = styledAttributes.getColor(1, Color.BLUE);
        offerRateColor = styledAttributes.getColor(2, Color.RED);
        defaultTextColor = styledAttributes.getColor(3, Color.BLACK);
        highlightTextColor = styledAttributes.getColor(4, Color.BLACK);
        highlightBackgroundRes = styledAttributes.getResourceId(5, -1);
        // Recycling returns the TypedArray to the system pool; its values must all be read before
        // this call.
        styledAttributes.recycle();
    }

    /**
     * Sums the width of each character, rounding each one up before adding. For example, widths
     * 7.2, 7.2 and 6.1 become 8 + 8 + 7 = 23. A null or empty string gives 0, so getTextWidths is
     * only called on non-empty text.
     */
    public static int measureTextWidth(Paint paint, String text) {
        int iRet = 0;
        if (text != null && text.length() > 0) {
            int len = text.length();
            float[] widths = new float[len];
            paint.getTextWidths(text, widths);
            for (int j = 0; j < len; j++) {
                iRet += (int) Math.ceil(widths[j]);
            }
        }
        return iRet;
    }

    @Override
    public int getCount() {
        return bankList != null ? bankList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // A position at or past the end returns null rather than throwing.
        return bankList != null && bankList.size() > position ? bankList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled convertView already carries its ViewHolder as a tag, so findViewById runs
        // once per inflated row and not on every bind.
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Passing parent with attachToRoot false lets the row use the parent's layout params
            // while leaving it to the ListView to attach it.
            convertView = inflater.inflate(
                    LayoutRes.com_talrotia_forex_comparison_item, parent, false);
            holder = new ViewHolder();
            ViewHolder.setBuyIcon(holder, (ImageView) convertView.findViewById(ViewIds.iv_boc_buy));
            ViewHolder.setSellIcon(holder, (ImageView) convertView.findViewById(ViewIds.iv_boc_sell));
            ViewHolder.setNameView(holder, (TransTextView) convertView.findViewById(ViewIds.tv_backName));
            ViewHolder.setBidRateView(holder, (TransTextView) convertView.findViewById(ViewIds.tv_tbb));
            ViewHolder.setOfferRateView(holder, (TransTextView) convertView.findViewById(ViewIds.tv_tbs));
            ViewHolder.setNBidRateView(holder, (TransTextView) convertView.findViewById(ViewIds.tv_bbb));
            ViewHolder.setNOfferRateView(holder, (TransTextView) convertView.findViewById(ViewIds.tv_bbs));

            ViewHolder.setTbbLayout(holder, (LinearLayout) convertView.findViewById(ViewIds.rl_tbb));
            ViewHolder.setTbsLayout(holder, (LinearLayout) convertView.findViewById(ViewIds.rl_tbs));
            ViewHolder.setBbbLayout(holder, (LinearLayout) convertView.findViewById(ViewIds.rl_bbb));
            ViewHolder.setBbsLayout(holder, (LinearLayout) convertView.findViewById(ViewIds.rl_bbs));
            ViewHolder.setNestTbbLayout(holder, (LinearLayout) convertView.findViewById(ViewIds.ll_nest_tbb));
            ViewHolder.setNestTbsLayout(holder, (LinearLayout) convertView.findViewById(ViewIds.ll_nest_tbs));
            ViewHolder.setNestBbbLayout(holder, (LinearLayout) convertView.findViewById(ViewIds.ll_nest_bbb));
            ViewHolder.setNestBbsLayout(holder, (LinearLayout) convertView.findViewById(ViewIds.ll_nest_bbs));
            ViewHolder.setOpenAccLayout(holder, (LinearLayout) convertView.findViewById(ViewIds.openacc_ll));
            ViewHolder.setOpenAccText(holder, (TextView) convertView.findViewById(ViewIds.openacc));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Buy and sell icon visibility serves as the row's tradeable flag: the rate click
        // listeners below only act when the matching icon is VISIBLE. The text colours set here
        // are set again by applyRateColors later in this method.
        if (bankList != null && bankList.size() > position && ((ForexBankBean) bankList.get(position)).isLinkable() && !AppJumpUtil.appsFlyerEnabled) {
            ViewHolder.getBuyIcon(holder).setVisibility(View.VISIBLE);
            ViewHolder.getSellIcon(holder).setVisibility(View.VISIBLE);
            ViewHolder.getBidRateView(holder).setTextColor(bidRateColor);
            ViewHolder.getOfferRateView(holder).setTextColor(offerRateColor);

            ViewHolder.getNameView(holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } else {
            ViewHolder.getBuyIcon(holder).setVisibility(View.INVISIBLE);
            ViewHolder.getSellIcon(holder).setVisibility(View.INVISIBLE);
            ViewHolder.getBidRateView(holder).setTextColor(defaultTextColor);
            ViewHolder.getOfferRateView(holder).setTextColor(defaultTextColor);
        }

        // Out-of-range positions bind a new empty bean, so the code below always has a non-null
        // object to read.
        ForexBankBean bankBean;
        if (bankList != null && bankList.size() > position) {
            bankBean = (ForexBankBean) bankList.get(position);
        } else {
            bankBean = new ForexBankBean();
        }
        // The name colour is reset on each bind, because the view may come from a recycled row.
        ViewHolder.getNameView(holder).setTextColor(defaultTextColor);

        if (bankBean != null) {
            ViewHolder.getNameView(holder).setText(StringUtil.nullToDash(bankBean.getShortName()));
            // Texts must be set before applyRateColors runs: setRateGravity reads them back to
            // centre columns whose text is "-".
            ViewHolder.getBidRateView(holder).setText(formatRate(bankBean.gettBidRate(), ViewHolder.getBidRateView(holder)));
            ViewHolder.getOfferRateView(holder).setText(formatRate(bankBean.gettOfferRate(), ViewHolder.getOfferRateView(holder)));
            ViewHolder.getNBidRateView(holder).setText(formatRate(bankBean.getnBidRate(), ViewHolder.getNBidRateView(holder)));
            ViewHolder.getNOfferRateView(holder).setText(formatRate(bankBean.getnOfferRate(), ViewHolder.getNOfferRateView(holder)));

            applyRateColors(holder, bankBean);


            // When the list is not expanded, the n-rate columns show and the open-account area is
            // hidden; when it is expanded, the reverse applies. The no-link branch further down
            // hides the open-account area in either case.
            if (!ForexComparisonFragment.listExpanded) {
                ViewHolder.getBbbLayout(holder).setVisibility(View.VISIBLE);
                ViewHolder.getBbsLayout(holder).setVisibility(View.VISIBLE);
                ViewHolder.getOpenAccLayout(holder).setVisibility(View.GONE);
            } else {
                ViewHolder.getBbbLayout(holder).setVisibility(View.GONE);
                ViewHolder.getBbsLayout(holder).setVisibility(View.GONE);
                ViewHolder.getOpenAccLayout(holder).setVisibility(View.VISIBLE);
            }

            // Click bid rate to sell
            final ViewHolder holderRef = holder;
            final ForexBankBean bankRef = bankBean;
            ViewHolder.getTbbLayout(holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bank id comes from the bean captured at bind time, while the exchange
                    // code is read again from bankList when the click happens. A tap on the bid
                    // column opens a "sell" transaction and logs the ClickBuy event.
                    if (ViewHolder.getBuyIcon(holderRef).getVisibility() == View.VISIBLE && bankList != null && bankList.size() > position && bankRef.getBankID() != null && ((ForexBankBean) bankList.get(position)).getExchangecode() != null) {
                        AppJumpUtil.logEvent("Click", "Forex_Comparison_ClickBuy");
                        openTradeDialog("sell", bankRef.getBankID(), ((ForexBankBean) bankList.get(position)).getExchangecode());
                    }
                }
            });

            // Click offer rate to buy
            ViewHolder.getTbsLayout(holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same checks as the bid listener, gated on the sell icon instead; a tap on
                    // the offer column opens a "buy" transaction and logs the ClickSell event.
                    if (ViewHolder.getSellIcon(holderRef).getVisibility() == View.VISIBLE && bankList != null && bankList.size() > position && bankRef.getBankID() != null && ((ForexBankBean) bankList.get(position)).getExchangecode() != null) {
                        AppJumpUtil.logEvent("Click", "Forex_Comparison_ClickSell");
                        openTradeDialog("buy", bankRef.getBankID(), ((ForexBankBean) bankList.get(position)).getExchangecode());

                    }
                }
            });
            List<LinkBean> linkBeanList = bankBean.getLinkBeanList();
            // Only the first LinkBean is used, and only when AppJumpUtil.appsFlyerEnabled is false
            // and the list is non-empty.
            if (!AppJumpUtil.appsFlyerEnabled && (linkBeanList != null && linkBeanList.size() > 0)) {
                final LinkBean linkBean = linkBeanList.get(0);
                if (linkBean == null) {
                    return convertView;
                }
                // Paint.setTextSize takes pixels, so the 54 threshold is compared against the
                // name's width at 15 pixels.
                p.setTextSize(15);
                int iRet = measureTextWidth(p, bankBean.getShortName());
                // A name wider than 54, for example a total of 60, gets weight 1 and takes the
                // row's spare width. A narrower one, for example 40, gets weight 0 and wraps its
                // content.
                if (iRet > 54) {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ViewHolder.getNameView(holder).getLayoutParams();
                    lp.weight = 1f;
                } else {
                    ((LinearLayout.LayoutParams) ViewHolder.getNameView(holder).getLayoutParams()).weight = 0f;
                    ViewHolder.getNameView(holder).getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
                }

                ViewHolder.getOpenAccText(holder).setText(linkBean.getText());
                // This listener is set again on every bind that has a link, replacing the one left
                // by a previous bank in a recycled row.
                ViewHolder.getOpenAccLayout(holder).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (bankRef.getBankID() != null) {
                            // The repository bean is looked up again at click time; an unknown id
                            // does nothing.
                            BankBean bankBean = BankRepository.getBank(bankRef.getBankID());
                            if (bankBean == null) {
                                return;
                            }
                            // Banks that isBochkBank accepts open the detail dialog. Every other
                            // bank goes through the disclaimer dialog, with tracking chosen by the
                            // link type.
                            if (BankRepository.isBochkBank(bankBean)) {
                                new BankDetailDialog(bankBean).show();
                            } else {
                                showLinkDialog(linkBean, bankBean);
                            }
                        }
                    }
                });
            } else {
                // With no usable link, the name wraps its content and the open-account area is
                // hidden, whatever listExpanded says.
                ViewHolder.getOpenAccLayout(holder).setVisibility(View.GONE);
                ((LinearLayout.LayoutParams) ViewHolder.getNameView(holder).getLayoutParams()).weight = 0f;
                ViewHolder.getNameView(holder).getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
            }
        }


        return convertView;
    }

    /**
     * Opens a fresh disclaimer dialog for the bank, with tracking that depends on the link type.
     * "forex" sends FX, "custom" sends the link's landing value, and any other type, null
     * included, sends SEC and also passes the type to setMarket. A null link or bank does nothing.
     */
    private void showLinkDialog(LinkBean linkBean, BankBean bankBean) {
        if (linkBean == null || bankBean == null) {
            return;
        }
        String type = linkBean.getType();
        BankDisclaimerDialog dialog = new BankDisclaimerDialog(0);
        if (!dialog.isShowing()) {
            dialog.setBank(bankBean);
            if ("forex".equals(type)) {
                dialog.setTrackingParams("Forex_Comparison", "FX", "", "", "");
            } else if ("custom".equals(type)) {
                dialog.setTrackingParams("Forex_Comparison", linkBean.landing, "", "", "");
            } else { // sec (default)
                dialog.setTrackingParams("Forex_Comparison", "SEC", "", "", "");
                dialog.setMarket(type);
            }
            dialog.show();
        }
    }

    /**
     * Order matters for recycled rows. All four rate texts return to the default colour, then
     * linkable banks get the bid and offer colours, then gravity is set, then backgrounds are
     * cleared, and last the highlight colour and background override what came before. Any
     * exception, such as an entry that is not a Double, silently skips the remaining steps.
     */
    private void applyRateColors(ViewHolder holder, ForexBankBean bankBean) {
        if (holder == null || bankBean == null) {
            return;
        }
        try {
            ViewHolder.getBidRateView(holder).setTextColor(defaultTextColor);
            ViewHolder.getOfferRateView(holder).setTextColor(defaultTextColor);
            ViewHolder.getNBidRateView(holder).setTextColor(defaultTextColor);
            ViewHolder.getNOfferRateView(holder).setTextColor(defaultTextColor);
            if (bankBean.isLinkable() && !AppJumpUtil.appsFlyerEnabled) {
                ViewHolder.getBidRateView(holder).setTextColor(bidRateColor);
                ViewHolder.getOfferRateView(holder).setTextColor(offerRateColor);
            }

            setRateGravity(holder);

            // A background resource of 0 removes any highlight left over from the row this view
            // showed before.
            ViewHolder.getBidRateView(holder).setBackgroundResource(0);
            ViewHolder.getOfferRateView(holder).setBackgroundResource(0);
            ViewHolder.getNBidRateView(holder).setBackgroundResource(0);
            ViewHolder.getNOfferRateView(holder).setBackgroundResource(0);

            List rates = highlightRates;
            // Each highlight entry is compared with == against the matching rate of this bank, and
            // an entry of -1.0 is skipped even when the bank's rate is also -1.0.
            if (rates != null && rates.size() == 4) {
                if ((Double) rates.get(0) == bankBean.gettBidRate() && (Double) rates.get(0) != -1.0) {
                    ViewHolder.getBidRateView(holder).setBackgroundResource(highlightBackgroundRes);
                    ViewHolder.getBidRateView(holder).setTextColor(highlightTextColor);
                }
                if ((Double) rates.get(1) == bankBean.gettOfferRate() && (Double) rates.get(1) != -1.0) {
                    ViewHolder.getOfferRateView(holder).setBackgroundResource(highlightBackgroundRes);
                    ViewHolder.getOfferRateView(holder).setTextColor(highlightTextColor);
                }
                if ((Double) rates.get(2) == bankBean.getnBidRate() && (Double) rates.get(2) != -1.0) {
                    ViewHolder.getNBidRateView(holder).setBackgroundResource(highlightBackgroundRes);
                    ViewHolder.getNBidRateView(holder).setTextColor(highlightTextColor);
                }
                if ((Double) rates.get(3) == bankBean.getnOfferRate() && (Double) rates.get(3) != -1.0) {
                    ViewHolder.getNOfferRateView(holder).setBackgroundResource(highlightBackgroundRes);
                    ViewHolder.getNOfferRateView(holder).setTextColor(highlightTextColor);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Checks the bank id and exchange code, resolves the bank to show, then opens either a detail
     * or a disclaimer dialog. A blank id or code returns at once, and any other exception is
     * caught below and printed.
     */
    private void openTradeDialog(String transactionType, String bankID, String exchangeCode) {
        try{
        if (StringUtil.isBlank(bankID) || StringUtil.isBlank(exchangeCode)) {
            return;
        }
        BankDisclaimerDialog dialog = new BankDisclaimerDialog(0);
        BankBean bank = BankRepository.getBank(bankID);
        // Either of the two BOCHK ids resolves to the bank for id 1 when bochk1Available is set,
        // otherwise to the bank for id 2 when bochk2Available is set. If the repository has no
        // entry for the chosen id, the originally looked-up bank is kept.
        if (BankRepository.bankIdBochk1.equals(bankID) || BankRepository.bankIdBochk2.equals(bankID)) {
            if (BankRepository.bochk1Available) {
                BankBean otherBank = BankRepository.getBank(BankRepository.bankIdBochk1);
                if (otherBank != null) {
                    bank = otherBank;
                }
            } else if (BankRepository.bochk2Available) {
                BankBean otherBank = BankRepository.getBank(BankRepository.bankIdBochk2);
                if (otherBank != null) {
                    bank = otherBank;
                }
            }
        }
        // Covers both an id the repository does not know and a failed BOCHK substitution that left
        // bank null.
        if (bank == null) {
            return;
        }
        if (BankRepository.isBochkBank(bank)) {
            BankDetailDialog detailDialog = new BankDetailDialog(bank);
            detailDialog.show();
        } else {
            if (!dialog.isShowing()) {
                try {
                    dialog.setBank(bank);
                    // The exchange code is URL-encoded as UTF-8 before it becomes a tracking
                    // parameter; for example, "USD/HKD" becomes "USD%2FHKD".
                    dialog.setTrackingParams("Forex_Forex", "FX", "", transactionType, URLEncoder.encode(exchangeCode, "utf-8"));
                    dialog.show();
                } catch (UnsupportedEncodingException ignored) {

                }
            }
        }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every nest layout starts right-aligned, because a recycled row may still be centred. Any
     * column whose text is exactly "-" is then centred, which also covers a zero rate that
     * formatRate left as a right-aligned dash.
     */
    private void setRateGravity(ViewHolder holder) {
        // set right align in layout
        ViewHolder.getNestTbbLayout(holder).setGravity(Gravity.RIGHT);
        ViewHolder.getNestTbsLayout(holder).setGravity(Gravity.RIGHT);
        ViewHolder.getNestBbbLayout(holder).setGravity(Gravity.RIGHT);
        ViewHolder.getNestBbsLayout(holder).setGravity(Gravity.RIGHT);

        // set layout align center for dash
        if (ViewHolder.getBidRateView(holder).getText().toString().equals("-")) {
            ViewHolder.getNestTbbLayout(holder).setGravity(Gravity.CENTER);
        }
        if (ViewHolder.getOfferRateView(holder).getText().toString().equals("-")) {
            ViewHolder.getNestTbsLayout(holder).setGravity(Gravity.CENTER);
        }
        if (ViewHolder.getNBidRateView(holder).getText().toString().equals("-")) {
            ViewHolder.getNestBbbLayout(holder).setGravity(Gravity.CENTER);
        }
        if (ViewHolder.getNOfferRateView(holder).getText().toString().equals("-")) {
            ViewHolder.getNestBbsLayout(holder).setGravity(Gravity.CENTER);
        }
    }

    /**
     * Starts from "-" and right-aligned text. Null or -1.0 centres the view and keeps the dash.
     * Values above 10000 get no decimals, for example 12345.6 becomes 12346 before grouping.
     * Values from 100 to 10000 get two decimals, and above 1000 they are re-formatted through
     * formatWithDecimals. Values above 0 and below 100 get four decimals, or five when the
     * currency is JPY and the value is under 10, for example 7.123456 gives 7.12346. Zero and
     * negative values other than -1.0 stay "-".
     */
    private String formatRate(Double rateValue, TransTextView textView) {
        String rate = "-";
        try {
            textView.alignRightVCenter();
            if (rateValue != null && rateValue != -1.0) {
                if (rateValue > 10000) {
                    // above 10000: no decimals
                    rate = StringUtil.formatLong(StringUtil.parseLongSafe(StringUtil.formatDecimal(rateValue, 0, false)));
                } else if (rateValue >= 100) {
                    // 100 to 10000: two decimals
                    rate = StringUtil.formatDecimal(rateValue, 2, false);
                    if (rateValue > 1000) {
                        rate = StringUtil.formatWithDecimals(StringUtil.parseDoubleSafe(rate), 2);
                    }
                } else if (rateValue > 0) {
                    // below 100: four decimals
                    rate = StringUtil.formatDecimal(rateValue, 4, false);
                    if ("JPY".equals(currency) && rateValue < 10) {
                        // JPY below 10: five decimals
                        rate = StringUtil.formatDecimal(rateValue, 5, false);
                    }
                }
            } else {
                textView.alignCenter();
            }
        } catch (Exception e) {

        }
        return rate;
    }

    /**
     * Represents the ViewHolder
     */
    class ViewHolder {
        /**
         * Bank short name; getView resets its colour and its layout weight on every bind.
         */
        private TransTextView nameView;
        // TBB
        private TransTextView bidRateView;
        // TBS
        private TransTextView offerRateView;

        // BBB
        private TransTextView nBidRateView;
        // BBS
        private TransTextView nOfferRateView;
        /**
         * Icon visibility doubles as the flag checked by the rate click listeners.
         */
        private ImageView buyIcon;
        private ImageView sellIcon;
        /**
         * Outer layouts of the rate columns; the t layouts carry the trade click listeners, and
         * the b layouts are hidden when the list is expanded.
         */
        private LinearLayout tbbLayout;
        private LinearLayout bbbLayout;
        private LinearLayout tbsLayout;
        private LinearLayout bbsLayout;
        /**
         * Inner layouts whose gravity setRateGravity switches between right and centre.
         */
        private LinearLayout nestTbbLayout;
        private LinearLayout nestTbsLayout;
        private LinearLayout nestBbbLayout;
        private LinearLayout nestBbsLayout;
        /**
         * Open-account area and its label, filled from the first LinkBean.
         */
        private LinearLayout openAccLayout;
        private TextView openAccText;

        /**
         * Each accessor takes the holder as an argument and reads or writes one cached view;
         * getView fills all of them once, right after inflation.
         */
        static LinearLayout getBbbLayout(ViewHolder holder) {
            return holder.bbbLayout;
        }

        static LinearLayout getBbsLayout(ViewHolder holder) {
            return holder.bbsLayout;
        }

        static LinearLayout getOpenAccLayout(ViewHolder holder) {
            return holder.openAccLayout;
        }

        static void setOpenAccLayout(ViewHolder holder, LinearLayout openAccLayout) {
            holder.openAccLayout = openAccLayout;
        }

        static void setBbbLayout(ViewHolder holder, LinearLayout bbbLayout) {
            holder.bbbLayout = bbbLayout;
        }

        static void setBbsLayout(ViewHolder holder, LinearLayout bbsLayout) {
            holder.bbsLayout = bbsLayout;
        }

        static LinearLayout getTbbLayout(ViewHolder holder) {
            return holder.tbbLayout;
        }

        static LinearLayout getTbsLayout(ViewHolder holder) {
            return holder.tbsLayout;
        }

        static void setTbbLayout(ViewHolder holder, LinearLayout layout) {
            holder.tbbLayout = layout;
        }

        static void setTbsLayout(ViewHolder holder, LinearLayout layout) {
            holder.tbsLayout = layout;
        }

        static TextView getOpenAccText(ViewHolder holder) {
            return holder.openAccText;
        }

        static void setOpenAccText(ViewHolder holder, TextView openAccText) {
            holder.openAccText = openAccText;
        }

        static LinearLayout getNestBbbLayout(ViewHolder holder) {
            return holder.nestBbbLayout;
        }

        static LinearLayout getNestBbsLayout(ViewHolder holder) {
            return holder.nestBbsLayout;
        }

        static void setNestBbbLayout(ViewHolder holder, LinearLayout layout) {
            holder.nestBbbLayout = layout;
        }

        static void setNestBbsLayout(ViewHolder holder, LinearLayout layout) {
            holder.nestBbsLayout = layout;
        }

        static LinearLayout getNestTbbLayout(ViewHolder holder) {
            return holder.nestTbbLayout;
        }

        static void setNestTbbLayout(ViewHolder holder, LinearLayout layout) {
            holder.nestTbbLayout = layout;
        }

        static LinearLayout getNestTbsLayout(ViewHolder holder) {
            return holder.nestTbsLayout;
        }

        static void setNestTbsLayout(ViewHolder holder, LinearLayout layout) {
            holder.nestTbsLayout = layout;
        }

        static TransTextView getBidRateView(ViewHolder holder) {
            return holder.bidRateView;
        }

        static void setBidRateView(ViewHolder holderRef, TransTextView transTextView) {
            holderRef.bidRateView = transTextView;
        }

        static TransTextView getOfferRateView(ViewHolder holder) {
            return holder.offerRateView;
        }

        static void setOfferRateView(ViewHolder holder, TransTextView rate) {
            holder.offerRateView = rate;
        }

        static ImageView getBuyIcon(ViewHolder holder) {
            return holder.buyIcon;
        }

        static void setBuyIcon(ViewHolder holder, ImageView buyIcon) {
            holder.buyIcon = buyIcon;
        }

        static ImageView getSellIcon(ViewHolder holder) {
            return holder.sellIcon;
        }

        static void setSellIcon(ViewHolder holder, ImageView sellIcon) {
            holder.sellIcon = sellIcon;
        }

        static TransTextView getNameView(ViewHolder holder) {
            return holder.nameView;
        }

        static void setNameView(ViewHolder holder, TransTextView nameView) {
            holder.nameView = nameView;
        }

        static TransTextView getNBidRateView(ViewHolder holder) {
            return holder.nBidRateView;
        }

        static void setNBidRateView(ViewHolder holder, TransTextView nBidRateView) {
            holder.nBidRateView = nBidRateView;
        }

        static TransTextView getNOfferRateView(ViewHolder holder) {
            return holder.nOfferRateView;
        }

        static void setNOfferRateView(ViewHolder holder, TransTextView nOfferRateView) {
            holder.nOfferRateView = nOfferRateView;
        }
    }

    /**
     * The value is only read while rows are bound, so a change shows on the next getView; this
     * method does not refresh the list itself.
     */
    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
