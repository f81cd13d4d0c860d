/*
 * Shows two ranked lists of rows, a buy side and a sell side, as one RecyclerView of paired rows
 * with proportional bars, followed by a summary bar and a "see more" footer. setData copies the
 * outer list and builds displayItems: an Integer header marker, then one element per entry of the
 * longer inner list, then Integer markers for the summary and the footer. getItemViewType turns
 * that list into view types: 0 header, 2 row, 6 summary, 1 footer, and 5 when there is nothing to
 * show. Row bars are scaled against maxBarValue from setMaxValues, and the summary reads the
 * totals from setTotals, so both should be set for the bars and amounts to be right. The static
 * BrokerUtils.marketIndex decides throughout whether rows are read as flow data with a stock code
 * (index 0) or as participant data, which fields are shown and where clicks navigate.
 */
package com.talrotia.library.mq.broker;

import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.recyclerview.PinnedHeaderAdapter;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.market.quote.QuoteMainFragment;
import com.talrotia.library.market.quote.QuoteTabFragment;
import com.talrotia.library.market.quote.QuoteMainFragment2;
import com.talrotia.library.market.quote.RevampUtils;

import app.broker.BrokerUtils;
import app.velbenix.VelbenixUiHelper;
import app.marketdata.MarketDataCache;
import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Adapter for displaying broker transaction data in a RecyclerView.
 * Manages trending indicators between buy and sell listings with visual bar graphs.
 */
class BrokerTransAdapter extends PinnedHeaderAdapter {

    /** Broker transaction data lists [buyList, sellList] */
    private List dataLists;
    /**
     * Flat list that drives positions. Integer elements mark the header (first), the summary
     * (second to last) and the footer (last); every other element is a row taken from one inner
     * list. getItemViewType tells them apart only by the instanceof Integer check and by position,
     * so the marker values themselves are never read.
     */
    private List displayItems = new ArrayList();
    
    /** Optional code used instead of the current quote code when opening detail pages */
    private String title;
    /** Whether such a code was passed in */
    private boolean hasTitle = false;

    /** Maximum bar value for normalizing bar widths */
    private float maxBarValue = 0;

    /** Aggregate buy/sell totals */
    private float baseValue = 0f;
    /**
     * Totals shown in the summary. setTotals replaces null with zero, and bindSummary sets a total
     * back to zero when its side's list is empty.
     */
    private BigDecimal buyTotal = BigDecimal.ZERO;
    private BigDecimal sellTotal = BigDecimal.ZERO;

    /** Scaling factor for normalizing bar widths */
    private float barScale;

    /** Color and resource attributes for styling broker items */
    private int buyTextColor;
    /**
     * Text colours from the theme; the buy and sell colours are also reused for the summary text
     * depending on which side is larger.
     */
    private int sellTextColor;
    private int headTitleColor;

    /**
     * Background resource ids from the theme, or -1 when the attribute is missing.
     */
    private int buyBgRes;
    private int sellBgRes;
    private int barBgRes;
    private int leftBarBgRes;
    private int rightBarBgRes;
    /**
     * Read with a default of -1, which as an ARGB colour int is opaque white.
     */
    private int seeMoreTextColor;
    private int seeMoreBgColor;
    private int summaryBarBgRes;
    /**
     * Colour of the summary line when the absolute buy and sell totals are equal.
     */
    private int unchangeColor;

    /**
     * Constructor for BrokerTransAdapter.
     * @param dataLists List of two lists: [buyList, sellList]
     * @param titles Optional code used instead of the current quote code
     */
    public BrokerTransAdapter(List dataLists, String... titles) {
        // Stored as given, without a copy; setData later replaces it with a new list built from
        // its argument.
        this.dataLists = dataLists;
        // Only the first vararg is used. When it is present, every navigation below passes it as
        // the code instead of QuoteTabFragment.stockCode.
        if (titles != null && titles.length > 0) {
            title = titles[0];
            hasTitle = true;
        }
        // Needs AuxiliaryUtil's current activity at construction time, because the theme
        // attributes are resolved from that activity.
        loadStyleAttributes();
    }

    /**
     * Loads style attributes from the current activity theme.
     * Provides fallback default colors if attributes are missing.
     */
    private void loadStyleAttributes() {
        // Positions in this array are the indices passed to getColor and getResourceId below, so
        // reordering or inserting entries means updating those indices. Only the first twelve
        // entries, 0 to 11, are read.
        int[] attrs = {
                AttrRes.com_talrotia_broker_buy_text, //0
                AttrRes.com_talrotia_broker_sell_text, //1
                AttrRes.com_talrotia_broker_head_title, //2
                AttrRes.com_talrotia_broker_buy_reference, //3
                AttrRes.com_talrotia_broker_sell_reference, //4
                AttrRes.com_talrotia_broker_bar_bg, //5
                AttrRes.com_talrotia_broker_left_bar_bg, //6
                AttrRes.com_talrotia_broker_right_bar_bg, //7
                AttrRes.com_talrotia_broker_see_more_remark_text, //8
                AttrRes.com_talrotia_broker_see_more_remark_bg, //9
                AttrRes.com_talrotia_broker_summary_bar_bg, //10
                AttrRes.com_talrotia_unchange, //11
                AttrRes.com_talrotia_quote_trans_tab_txt_unselected, //12
                AttrRes.com_talrotia_quote_trans_tab_txt_selected, //13
                AttrRes.com_talrotia_quote_trans_tab_bg_selected //14
        };
        TypedArray ta = AuxiliaryUtil.getCurActivity().obtainStyledAttributes(attrs);

        // Text colours fall back to opaque black when the theme does not define the attribute.
        buyTextColor        = ta.getColor(0, 0xFF000000);
        sellTextColor       = ta.getColor(1, 0xFF000000);
        headTitleColor      = ta.getColor(2, 0xFF000000);
        // Resource ids fall back to -1 when the theme does not define the attribute.
        buyBgRes            = ta.getResourceId(3, -1);
        sellBgRes           = ta.getResourceId(4, -1);
        barBgRes            = ta.getResourceId(5, -1);
        leftBarBgRes        = ta.getResourceId(6, -1);
        rightBarBgRes       = ta.getResourceId(7, -1);
        seeMoreTextColor    = ta.getColor(8, -1);
        seeMoreBgColor      = ta.getColor(9, -1);
        summaryBarBgRes     = ta.getResourceId(10, -1);
        unchangeColor       = ta.getColor(11, -1);

        // The TypedArray must be recycled once read; every value has already been copied into the
        // int fields.
        ta.recycle();
    }

    /**
     * Binder for flow row (buy/sell listing pair at same rank).
     * Displays bar widths proportional to data values and broker names/codes.
     */
    private void bindFlowRow(final RecyclerView.ViewHolder holder, int position) {
        // The outer catch swallows any exception, so a failure part-way leaves the row partly
        // bound, with no error shown.
        try {
                // Skip the header row
                if (position > 0) {
                    // Display position 1 is the first row, because index 0 of displayItems is the
                    // header marker. After the decrement, position indexes both inner lists:
                    // display position 3 reads entry 2 of the buy list and entry 2 of the sell
                    // list.
                    position--;
                }
                final Top5GridHolder gridHolder = (Top5GridHolder) holder;
                if (null == gridHolder) return;
                // Returns without binding when the buy bar or buy value view is missing, or when
                // both sell views are missing.
                if (gridHolder.getBuyRateBar() == null || gridHolder.getBuyFlow() == null
                        || (gridHolder.getSellRateBar() == null && gridHolder.getSellFlow() == null)) {
                    return;
                }

                // RecyclerView will not put this holder's view back in its pool, so the layout
                // params changed here are not reused for another position.
                gridHolder.setIsRecyclable(false);

                // These are the views' own LayoutParams objects; they are edited in place and then
                // reapplied with setLayoutParams.
                LinearLayout.LayoutParams paramsLeft = (LinearLayout.LayoutParams) gridHolder.getBuyRateBar().getLayoutParams();
                LinearLayout.LayoutParams textLeftParamas = (LinearLayout.LayoutParams) gridHolder.getBuyFlow().getLayoutParams();
                LinearLayout.LayoutParams paramsRight = (LinearLayout.LayoutParams) gridHolder.getSellRateBar().getLayoutParams();
                LinearLayout.LayoutParams textRightParamas = (LinearLayout.LayoutParams) gridHolder.getSellFlow().getLayoutParams();

                // Bar height in pixels is scale factor × 6.5 × density, truncated to int; for
                // example, factor 1 and density 2 give 13 px.
                paramsLeft.height = (int) (AppJumpUtil.getScaleFactor() * 6.5 * AppJumpUtil.density);
                paramsRight.height = (int) (AppJumpUtil.getScaleFactor() * 6.5 * AppJumpUtil.density);

                // Both sides start at zero width with hidden text, so a side that has no entry at
                // this index stays blank.
                paramsLeft.weight = 0;
                paramsLeft.width = 0;
                paramsRight.weight = 0;
                paramsRight.width = 0;

                gridHolder.getBuyRateBar().setLayoutParams(paramsLeft);
                gridHolder.getBuyName().setVisibility(View.INVISIBLE);
                gridHolder.getBuyFlow().setVisibility(View.INVISIBLE);
                gridHolder.getSellRateBar().setLayoutParams(paramsRight);
                gridHolder.getSellName().setVisibility(View.INVISIBLE);
                gridHolder.getSellFlow().setVisibility(View.INVISIBLE);
                gridHolder.getDivider().setVisibility(View.GONE);

                if (null == dataLists) return;
                float value = 0;
                // The buy side renders only when list 0 has an entry at this index; otherwise the
                // else branch clears its bar container's background.
                if (dataLists.size() > 0 && dataLists.get(0) != null && ((List) dataLists.get(0)).size() > 0 &&
                        ((List) dataLists.get(0)).size() > position) {
                    // Declared final so the click listener below reads the same row map when it
                    // fires.
                    final Map<String, Object> row = (Map<String, Object>) ((List) dataLists.get(0)).get(position);
                    if (row != null && !row.isEmpty() && row.size() > 0) {
                        String flow = null;
                        Double num = null;
                        // Market index 0: real-time trading data
                        if (BrokerUtils.marketIndex == 0) {
                            flow = (String) row.get("flow");
                            // A parse result of -1 is mapped to null before formatting, so
                            // formatByLanguage receives null in that case.
                            num = StringUtil.parseDoubleSafe(flow) == -1 ? null : StringUtil.parseDoubleSafe(flow);
                            String result = StringUtil.formatByLanguage(num, 2, true);
                            gridHolder.getBuyName().setText(BrokerUtils.getLocalizedName(MarketDataCache.getStockInfo((String) row.get("code"), true)));
                            gridHolder.getBuyFlow().setText(result);
                            // Zero, or text that does not parse and so defaults to 0, shows as
                            // "+0.00" in place of the formatted text.
                            if (StringUtil.parseDoubleWithDefault(flow, 0) == 0) {
                                gridHolder.getBuyFlow().setText("+0.00");
                            }
                      // Otherwise: participant data
                        } else {
                            flow = (String) row.get("nDayChg");
                            String brokerName = (String) row.get("participantNameEng");
                            String brokerNameChi = (String) row.get("participantNameChi");
                            gridHolder.getBuyName().setText(BrokerUtils.getLocalized(brokerName, brokerNameChi));
                            num = StringUtil.parseDoubleSafe(flow) == -1 ? null : StringUtil.parseDoubleSafe(flow);
                            String result = StringUtil.formatByLanguage(num, 2, true);
                            gridHolder.getBuyFlow().setText(result);
                            if (StringUtil.parseDoubleWithDefault(flow, 0) == 0) {
                                gridHolder.getBuyFlow().setText("+0.00");
                            }
                        }

                        // Calculate bar value proportional to max value in dataset
                        try {
                            // Copies the maximum set by setMaxValues. Both sides use this same
                            // scale, so the left and right bar lengths can be compared.
                            barScale = maxBarValue;
                            if (BrokerUtils.marketIndex == 0) {
                                // The sign is dropped, so a bar's length follows the magnitude;
                                // text that does not parse gives 0.
                                value = Math.abs(StringUtil.parseFloatWithDefault(flow, 0));
                            } else {
                                value = Math.abs(StringUtil.parseFloatWithDefault(flow, 0));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            value = 0f;
                        }

                        // Scale weight based on bar value (max weight = 10f)
                        if (position == 0 && barScale == value) {
                            paramsLeft.weight = 10f;
                            textLeftParamas.weight = 5f;
                        } else {
                            if (barScale != 0) paramsLeft.weight = 10f * value / barScale;
                        }

                        // Weights below 0.2, and any zero value, are raised to 0.2 so a short stub
                        // stays visible. For example, max 50 and value 0.5 give 0.1, which is
                        // raised to 0.2.
                        if ((paramsLeft.weight < 0.2 && paramsLeft.weight >= 0) || value == 0f) {
                            paramsLeft.weight = 0.2f;
                        }
                        // The bar and the value text share 16 weight units in the row, and the
                        // text takes the remainder: a bar of 4 leaves 12, and a bar of 10 leaves
                        // 6.
                        textLeftParamas.weight = 16f - paramsLeft.weight;
                        gridHolder.getBuyRateBar().setLayoutParams(paramsLeft);
                        gridHolder.getBuyFlow().setLayoutParams(textLeftParamas);
                        gridHolder.getBuyFlow().setTextColor(buyTextColor);
                        gridHolder.getBuyRateBar().setBackgroundResource(buyBgRes);

                        gridHolder.getBuyName().setVisibility(View.VISIBLE);
                        gridHolder.getBuyFlow().setVisibility(View.VISIBLE);


                        // Text sizes are scaled through AppJumpUtil: 14 for values and 13 for
                        // names. The sell views are sized here too, even when the sell side has no
                        // entry.
                        AppJumpUtil.setScaledTextSize(gridHolder.getBuyFlow(), 14);
                        AppJumpUtil.setScaledTextSize(gridHolder.getSellFlow(), 14);
                        AppJumpUtil.setScaledTextSize(gridHolder.getBuyName(), 13);
                        AppJumpUtil.setScaledTextSize(gridHolder.getSellName(), 13);

                        // Hide bars for negative values (only applies to market index 0)
                        if (BrokerUtils.marketIndex == 0) {
                            if (!TextUtils.isEmpty(flow) && flow.contains("-")) {
                                gridHolder.getBuyName().setVisibility(View.INVISIBLE);
                                gridHolder.getBuyFlow().setVisibility(View.INVISIBLE);
                                paramsLeft.weight = 0;
                                paramsLeft.width = 0;
                                gridHolder.getBuyRateBar().setLayoutParams(paramsLeft);
                            }
                        }

                        // Clicking opens a detail page for this entry, using title when it was
                        // given and QuoteTabFragment.stockCode otherwise. Nothing happens while
                        // AppJumpUtil.currentFragment is null.
                        gridHolder.getBuyLayout().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (null != AppJumpUtil.currentFragment) {
                                    try {
                                        // Handle click for real-time trading data
                                        if (BrokerUtils.marketIndex == 0) {
                                            // Flow is read again from the captured row at click
                                            // time. Blank or negative flows do not navigate, which
                                            // matches the rows hidden above.
                                            String flow = (String) row.get("flow");
                                            if (StringUtil.isBlank(flow) || flow.contains("-"))
                                                return;
                                            // RevampUtils.swipeBackEnabled chooses between the
                                            // RevampUtils child page and QuoteHelper's broker
                                            // page; both receive the tab argument 1 and the row's
                                            // code.
                                            if (RevampUtils.swipeBackEnabled) {
                                                RevampUtils.openChildPage(hasTitle ? title : QuoteTabFragment.stockCode, 1, (String) row.get("code"));
                                            } else {
                                                QuoteHelper.openBrokerPage(hasTitle ? title : QuoteTabFragment.stockCode, 1, (String) row.get("code"));
                                            }
                                            // Handle click for participant data
                                        } else {
                                            // Participant rows without a pid do nothing when
                                            // clicked.
                                            if (StringUtil.isBlank((String) row.get("pid"))) return;
                                            String pid = (String) row.get("pid");
                                            String cId = (String) row.get("velbenixId");
                                            String clickChiName = (String) row.get("participantNameChi");
                                            String clickEngName = (String) row.get("participantNameEng");
                                            // Without swipe-back, the detail opens only when the
                                            // current fragment is a QuoteMainFragment or a
                                            // QuoteMainFragment2, and other fragment types get no
                                            // navigation. The display name comes from
                                            // VelbenixUiHelper.resolveDisplayName, which also
                                            // receives the pid.
                                            if (RevampUtils.swipeBackEnabled) {
                                                RevampUtils.openVelbenixDetail(hasTitle ? title : QuoteTabFragment.stockCode, pid, cId, clickEngName, clickChiName);
                                            } else if (AppJumpUtil.currentFragment instanceof QuoteMainFragment) {
                                                QuoteMainFragment corpNewsFragment = (QuoteMainFragment) AppJumpUtil.currentFragment;
                                                corpNewsFragment.showVelbenixDetail(hasTitle ? title : QuoteTabFragment.stockCode, pid, cId, VelbenixUiHelper.resolveDisplayName(clickEngName, clickChiName, pid));
                                            } else if (AppJumpUtil.currentFragment instanceof QuoteMainFragment2) {
                                                QuoteMainFragment2 relatedNewsFragment = (QuoteMainFragment2) AppJumpUtil.currentFragment;
                                                relatedNewsFragment.showVelbenixDetail(hasTitle ? title : QuoteTabFragment.stockCode, pid, cId, VelbenixUiHelper.resolveDisplayName(clickEngName, clickChiName, pid));
                                            }
                                        }
                                    } catch (Exception e) {
                                        // Navigation errors are printed and the click is dropped.
                                        e.printStackTrace();
                                    }
                                }

                            }
                        });
                    }
                } else {
                    // There is no buy entry at this index, so the left bar container's background
                    // is cleared and the buy views stay hidden from the reset above.
                    gridHolder.getLeftBar().setBackgroundResource(0);
                }

                // === RIGHT BAR (SELL DATA) ===
                // Render sell-side (right) bar similar to buy bar
                if (dataLists.size() > 1 && dataLists.get(1) != null && ((List) dataLists.get(1)).size() > 0 &&
                        ((List) dataLists.get(1)).size() > position) {
                    final Map<String, Object> row = (Map<String, Object>) ((List) dataLists.get(1)).get(position);
                    if (row != null && !row.isEmpty() && row.size() > 0) {
                        String flow = null;
                        Double num = null;
                        // Market index 0: real-time trading data
                        if (BrokerUtils.marketIndex == 0) {
                            flow = (String) row.get("flow");
                            // Strip the sign from the sell flow
                            flow = flow.replace("-", "");
                            num = StringUtil.parseDoubleSafe(flow) == -1 ? null : StringUtil.parseDoubleSafe(flow);
                            String result = StringUtil.formatByLanguage(num, 2);
                            gridHolder.getSellName().setText(BrokerUtils.getLocalizedName(MarketDataCache.getStockInfo((String) row.get("code"), true)));
                            gridHolder.getSellFlow().setText(StringUtil.isBlank(result) ? "" : "-" + result);
                            if (StringUtil.parseDoubleWithDefault(flow, 0) == 0) {
                                // Zero, or text that does not parse, shows as "-0.00".
                                gridHolder.getSellFlow().setText("-0.00");
                            }
                        } else {
                            flow = (String) row.get("nDayChg");
                            String brokerName = (String) row.get("participantNameEng");
                            String brokerNameChi = (String) row.get("participantNameChi");
                            gridHolder.getSellName().setText(BrokerUtils.getLocalized(brokerName, brokerNameChi));
                            num = (StringUtil.parseDoubleSafe(flow) == -1 ? null : StringUtil.parseDoubleSafe(flow));
                            // Participant sell values are formatted exactly like buy values and
                            // keep their own sign.
                            String result = StringUtil.formatByLanguage(num, 2, true);
                            gridHolder.getSellFlow().setText(result);
                            if (StringUtil.parseDoubleWithDefault(flow, 0) == 0) {
                                gridHolder.getSellFlow().setText("-0.00");
                            }
                        }
                        // Calculate sell bar value
                        try {
                            // The scale is the same shared maximum that the buy side uses.
                            barScale = maxBarValue;
                            if (BrokerUtils.marketIndex == 0) {
                                value = Math.abs(StringUtil.parseFloatWithDefault(flow, 0));
                            } else {
                                value = Math.abs(StringUtil.parseFloatWithDefault(flow, 0));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            value = 0f;
                        }

                        // Scale weight based on bar value (max weight = 10f)
                        if (position == 0 && barScale == value) {
                            paramsRight.weight = 10f;
                            textRightParamas.weight = 5f;
                        } else {
                            if (barScale != 0) paramsRight.weight = 10f * value / barScale;
                        }

                        // This is the same 0.2 floor as the buy side, applied to tiny weights and
                        // zero values.
                        if ((paramsRight.weight < 0.2 && paramsRight.weight >= 0) || value == 0f) {
                            paramsRight.weight = 0.2f;
                        }
                        // The sell value text takes what remains of the 16 weight units after the
                        // bar.
                        textRightParamas.weight = 16f - paramsRight.weight;
                        gridHolder.getSellRateBar().setLayoutParams(paramsRight);
                        gridHolder.getSellFlow().setLayoutParams(textRightParamas);
                        gridHolder.getSellFlow().setTextColor(sellTextColor);
                        gridHolder.getSellRateBar().setBackgroundResource(sellBgRes);
                        gridHolder.getSellName().setVisibility(View.VISIBLE);
                        gridHolder.getSellFlow().setVisibility(View.VISIBLE);

                        if (BrokerUtils.marketIndex == 0) {
                            if (!TextUtils.isEmpty(flow) && flow.contains("-")) {
                                gridHolder.getSellName().setVisibility(View.INVISIBLE);
                                gridHolder.getSellFlow().setVisibility(View.INVISIBLE);
                                paramsRight.weight = 0;
                                paramsRight.width = 0;
                                gridHolder.getSellRateBar().setLayoutParams(paramsRight);
                            }
                        }
                    }

                    // The sell-side click follows the same routing as the buy side: code-based
                    // pages for index 0 and participant detail otherwise.
                    gridHolder.getSellLayout().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (null != AppJumpUtil.currentFragment) {
                                try {
                                    if (BrokerUtils.marketIndex == 0) {
                                        String flow = (String) row.get("flow");
                                        if (!StringUtil.isBlank(flow) && flow.contains("-"))
                                            return;
                                        if (RevampUtils.swipeBackEnabled) {
                                            RevampUtils.openChildPage(hasTitle ? title : QuoteTabFragment.stockCode, 1, (String) row.get("code"));
                                        } else {
                                            QuoteHelper.openBrokerPage(hasTitle ? title : QuoteTabFragment.stockCode, 1, (String) row.get("code"));
                                        }
                                    } else {
                                        if (StringUtil.isBlank((String) row.get("pid"))) return;
                                        String pid = (String) row.get("pid");
                                        String cId = (String) row.get("velbenixId");
                                        String clickChiName = (String) row.get("participantNameChi");
                                        String clickEngName = (String) row.get("participantNameEng");
                                        if (RevampUtils.swipeBackEnabled) {
                                            RevampUtils.openVelbenixDetail(hasTitle ? title : QuoteTabFragment.stockCode, pid, cId, clickEngName, clickChiName);
                                        } else if (AppJumpUtil.currentFragment instanceof QuoteMainFragment) {
                                            QuoteMainFragment corpNewsFragment = (QuoteMainFragment) AppJumpUtil.currentFragment;
                                            corpNewsFragment.showVelbenixDetail(hasTitle ? title : QuoteTabFragment.stockCode, pid, cId, VelbenixUiHelper.resolveDisplayName(clickEngName, clickChiName, pid));
                                        } else if (AppJumpUtil.currentFragment instanceof QuoteMainFragment2) {
                                            QuoteMainFragment2 relatedNewsFragment = (QuoteMainFragment2) AppJumpUtil.currentFragment;
                                            relatedNewsFragment.showVelbenixDetail(hasTitle ? title : QuoteTabFragment.stockCode, pid, cId, VelbenixUiHelper.resolveDisplayName(clickEngName, clickChiName, pid));
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    });
                } else {
                    // There is no sell entry at this index, so the right bar container's
                    // background is cleared and the sell views stay hidden.
                    gridHolder.getRightBar().setBackgroundResource(0);
                }
        } catch (Exception e) {
        }
    }

    /**
     * Binder for section headers (e.g., "Net Buy", "Net Reduce").
     */
    private void bindHeader(RecyclerView.ViewHolder holder, int position) {
        try {
            // The header's item view is set to GONE on every bind, so it takes no space, even
            // though its titles are still set for the current market index.
            SectionHeaderHolder headerHolder = (SectionHeaderHolder) holder;
            headerHolder.itemView.setVisibility(View.GONE);
            // Index 0 uses the real-time net buy and net sell titles; other indices use the net
            // add and net reduce summaries.
            headerHolder.getBuyTitle().setText(BrokerUtils.marketIndex == 0 ? AppJumpUtil.getResString(StringRes2.com_talrotia_broker_net_buy_title_rt) : AppJumpUtil.getResString(StringRes2.com_talrotia_broker_net_add_summary));
            headerHolder.getSellTitle().setText(BrokerUtils.marketIndex == 0 ? AppJumpUtil.getResString(StringRes2.com_talrotia_broker_net_sell_title_rt) : AppJumpUtil.getResString(StringRes2.com_talrotia_broker_net_reduce_summary));
        } catch (Exception e) {
        }
    }

    /**
     * Binder for "See More" button.
     */
    private void bindSeeMore(RecyclerView.ViewHolder holder) {
        SeeMoreHolder seeMoreHolder = (SeeMoreHolder) holder;
        seeMoreHolder.seeMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For index 0, a "Quote" event is logged, prefixed with RevampUtils.versionTag
                // only when swipe-back is on, and the broker page opens on tab 0.
                if (BrokerUtils.marketIndex == 0) {
                    AppJumpUtil.logEvent("Quote", (RevampUtils.swipeBackEnabled ? RevampUtils.versionTag : "") + "Quote_Quote_ClickBrokerTrans");
                    if (RevampUtils.swipeBackEnabled) {
                        RevampUtils.openChildPage(hasTitle ? title : QuoteTabFragment.stockCode, 0);
                    } else {
                        QuoteHelper.openBrokerPage(hasTitle ? title : QuoteTabFragment.stockCode, 0);
                    }
                } else {
                    // Before the participant list opens, VelbenixUiHelper.pageStart is reset to 0
                    // and BrokerUtils.sortOrder is passed on as the initial tab.
                    VelbenixUiHelper.pageStart = 0;
                    if (RevampUtils.swipeBackEnabled) {
                        RevampUtils.openChildPageWithTab(hasTitle ? title : QuoteTabFragment.stockCode, 0, BrokerUtils.sortOrder);
                    } else {
                        QuoteHelper.openVelbenixPage(hasTitle ? title : QuoteTabFragment.stockCode, 0, BrokerUtils.sortOrder);
                    }
                }
            }
        });
    }

    /**
     * Binder for summary bar showing net buy/sell totals.
     * Displays proportional bars and percentages for buy vs. sell.
     */
    private void bindSummary(final RecyclerView.ViewHolder holder) {
        SummaryHolder summaryHolder = (SummaryHolder) holder;
        try {
            // Magnitudes drive the bar weights and percentages; the signs only matter in the
            // amount texts below.
            float buyBarVal = buyTotal.abs().floatValue();
            float sellBarVal = sellTotal.abs().floatValue();

            // Track weights/percentages for bar widths
            float buyWeight = 0.0f, sellWeight = 0.0f;
            int buyPer = 0, sellPer = 0;
            // Hidden first, and shown only after the data check passes. It stays hidden when
            // dataLists is not exactly two lists, or when both lists are null or empty.
            summaryHolder.getTop5Layout().setVisibility(View.GONE);
            if (null == dataLists || dataLists.size() != 2 || (dataLists.get(0) == null || ((List) dataLists.get(0)).size() == 0) && (dataLists.get(1) == null || ((List) dataLists.get(1)).size() == 0))
                return;

            summaryHolder.getTop5Layout().setVisibility(View.VISIBLE);
            summaryHolder.getNetBuyText().setVisibility(View.VISIBLE);
            summaryHolder.getBuyBarText().setVisibility(View.VISIBLE);
            summaryHolder.getBuyRateText().setVisibility(View.VISIBLE);
            summaryHolder.getNetSellText().setVisibility(View.VISIBLE);
            summaryHolder.getSellBarText().setVisibility(View.VISIBLE);
            summaryHolder.getSellRateText().setVisibility(View.VISIBLE);

            // Handle empty buy list - show only sell summary
            if (dataLists.get(0) == null || ((List) dataLists.get(0)).size() == 0) {
                summaryHolder.getNetBuyText().setVisibility(View.INVISIBLE);
                summaryHolder.getBuyRateText().setVisibility(View.INVISIBLE);
                buyTotal = BigDecimal.ZERO;
                buyBarVal = 0.0f;
                buyWeight = 10;
                sellWeight = 10;
            } else {
                // A non-empty buy list starts at the full weight of 10, and the sell branch below
                // may rebalance it.
                buyWeight = 10;
            }

            // Handle empty sell list - show only buy summary
            if (dataLists.get(1) == null || ((List) dataLists.get(1)).size() == 0) {
                summaryHolder.getNetSellText().setVisibility(View.INVISIBLE);
                summaryHolder.getSellRateText().setVisibility(View.INVISIBLE);
                sellTotal = BigDecimal.ZERO;
                sellBarVal = 0.0f;
                sellWeight = 0.0f;
            } else {
                try {
                    // Calculate proportional weight if buy is larger
                    if ((buyBarVal > sellBarVal) && (buyBarVal != 0) && !Double.isNaN(buyBarVal) && !Double.isNaN(sellBarVal)) {
                        sellWeight = (float) (StringUtil.divide2(sellBarVal, (buyBarVal + sellBarVal)) * 10);
                        buyWeight = 10 - sellWeight;
                    } else // Calculate proportional weight if sell is larger
                        if ((buyBarVal < sellBarVal) && (sellBarVal != 0) && !Double.isNaN(buyBarVal) && !Double.isNaN(sellBarVal)) {
                            buyWeight = (float) (StringUtil.divide2(buyBarVal, (buyBarVal + sellBarVal)) * 10);
                            sellWeight = 10 - buyWeight;
                            // Calculate weight for both if both are non-zero and equal
                        } else if (buyBarVal == sellBarVal && buyBarVal != 0f && sellBarVal != 0f) {
                            buyWeight = 5f;
                            sellWeight = 5f;
                            // Handle when only buy is zero
                        } else if (buyBarVal == 0f && sellBarVal != 0f) {
                            sellWeight = 10f;
                            buyWeight = 0f;
                            // Handle when only sell is zero
                        } else if (buyBarVal != 0f && sellBarVal == 0f) {
                            sellWeight = 0f;
                        } else {
                            sellWeight = 0f;
                            buyWeight = 0f;
                        }
                } catch (Exception e) {
                    e.printStackTrace();
                    buyWeight = 0f;
                }
            }

            // Ensure minimum bar width of 0.2 weight units for visibility
            if (buyWeight < 0.2 && buyWeight > 0) {
                buyWeight = 0.2f;
                sellWeight = 10 - buyWeight;
            }


            if (sellWeight < 0.2 && sellWeight > 0) {
                sellWeight = 0.2f;
                buyWeight = 10 - sellWeight;
            }

            // Calculate buy/sell percentages
            if (!(buyBarVal == 0 && sellBarVal == 0)) {
                buyPer = (int) ((100 * buyBarVal / (buyBarVal + sellBarVal)) + 0.5);
            }
            sellPer = 100 - buyPer;
            if (buyBarVal == 0 && sellBarVal == 0) {
                sellPer = 0;
                buyPer = 0;
            }

            summaryHolder.getBrokerName().setText(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_top5_summary));
            summaryHolder.getNetBuyText().setText(StringUtil.formatByLanguage(buyTotal, 2, true));
            // The sell total is shown negated, so a stored 20 is formatted as -20.
            summaryHolder.getNetSellText().setText(StringUtil.formatByLanguage(sellTotal.negate(), 2));

            // The difference of the magnitudes, |buy| − |sell|, is computed at DECIMAL32 precision
            // (7 significant digits) and formatted with 2 decimals. The unit string is appended
            // only when the magnitudes are equal.
            String netAmount = StringUtil.formatByLanguagePlain(buyTotal.abs().subtract(sellTotal.abs(), MathContext.DECIMAL32), 2);
            netAmount += (buyTotal.abs().compareTo(sellTotal.abs()) == 0 ? AppJumpUtil.getResString(StringRes2.com_talrotia_broker_net_buy_unit_m) : "");
            String sellSummary;
            sellSummary = BrokerUtils.marketIndex == 0 ? AppJumpUtil.getResString(StringRes2.com_talrotia_broker_net_sell_summary) : AppJumpUtil.getResString(StringRes2.com_talrotia_broker_net_reduce_simple_summary);
            String buySummary = BrokerUtils.marketIndex == 0 ? AppJumpUtil.getResString(StringRes2.com_talrotia_broker_net_buy_summary) : AppJumpUtil.getResString(StringRes2.com_talrotia_broker_net_add_simple_summary);
            String headContent = "";

            // A tie uses the buy summary text. The colour below uses unchangeColor for a tie, the
            // sell colour when sell is larger, and the buy colour otherwise.
            if (buyTotal.abs().compareTo(sellTotal.abs()) >= 0)
                headContent = buySummary;
            else {
                headContent = sellSummary;
            }
            summaryHolder.getSummaryText().setText(headContent + " " + netAmount);
            summaryHolder.getSummaryText().setTextColor(buyTotal.abs().compareTo(sellTotal.abs()) == 0 ? unchangeColor : (buyTotal.abs().compareTo(sellTotal.abs()) < 0) ? sellTextColor : buyTextColor);

            summaryHolder.getNetBuyText().setTextColor(buyTextColor);
            summaryHolder.getNetSellText().setTextColor(sellTextColor);
            summaryHolder.getBuyRateText().setText(buyPer + "%");
            summaryHolder.getSellRateText().setText(sellPer + "%");
            summaryHolder.getBuyRateText().setTextColor(buyTextColor);
            summaryHolder.getSellRateText().setTextColor(sellTextColor);
            // The bar TextViews take the theme's buy and sell backgrounds, and the whole summary
            // block takes summaryBarBgRes.
            summaryHolder.getBuyBarText().setBackgroundResource(buyBgRes);
            summaryHolder.getSellBarText().setBackgroundResource(sellBgRes);
            summaryHolder.getTop5Layout().setBackgroundResource(summaryBarBgRes);

            AppJumpUtil.setScaledTextSize(summaryHolder.getNetBuyText(), 13);
            AppJumpUtil.setScaledTextSize(summaryHolder.getNetSellText(), 13);

            // Apply weight-based positioning to summary bars using ConstraintSet
            ConstraintSet constraintSet = new ConstraintSet();
            ConstraintLayout top5_guide = summaryHolder.getContainer();
            constraintSet.clone(top5_guide);
            // buyBar and sellBar are linked to each other and to the parent's left and right,
            // forming a horizontal chain. setHorizontalWeight then divides the width by buyWeight
            // to sellWeight for match-constraint widths: 7.5 and 2.5 give three quarters and one
            // quarter.
            constraintSet.connect(ViewIds.buyBar, ConstraintSet.LEFT, 0, ConstraintSet.LEFT);
            constraintSet.connect(ViewIds.buyBar, ConstraintSet.TOP, ViewIds.tv_buyRate, ConstraintSet.BOTTOM);
            constraintSet.connect(ViewIds.buyBar, ConstraintSet.BOTTOM, ViewIds.tv_netBuy, ConstraintSet.TOP);
            constraintSet.connect(ViewIds.buyBar, ConstraintSet.RIGHT, ViewIds.sellBar, ConstraintSet.LEFT);
            constraintSet.setHorizontalWeight(ViewIds.buyBar, buyWeight);
           
            constraintSet.connect(ViewIds.sellBar, ConstraintSet.LEFT, ViewIds.buyBar, ConstraintSet.RIGHT);
            constraintSet.connect(ViewIds.sellBar, ConstraintSet.RIGHT, 0, ConstraintSet.RIGHT);
            constraintSet.connect(ViewIds.sellBar, ConstraintSet.TOP, ViewIds.tv_sellRate, ConstraintSet.BOTTOM);
            constraintSet.connect(ViewIds.sellBar, ConstraintSet.BOTTOM, ViewIds.tv_netSell, ConstraintSet.TOP);
            constraintSet.setHorizontalWeight(ViewIds.sellBar, sellWeight);

            // Each percentage label sits above its bar, 2 units up, aligned to the bar's outer
            // edge; the amount labels below sit under their bars.
            constraintSet.connect(ViewIds.tv_buyRate, ConstraintSet.LEFT, ViewIds.buyBar, ConstraintSet.LEFT);
            constraintSet.connect(ViewIds.tv_buyRate, ConstraintSet.BOTTOM, ViewIds.buyBar, ConstraintSet.TOP,2);
            constraintSet.connect(ViewIds.tv_buyRate, ConstraintSet.TOP, 0, ConstraintSet.TOP);
            
            constraintSet.connect(ViewIds.tv_sellRate, ConstraintSet.RIGHT, ViewIds.sellBar, ConstraintSet.RIGHT);
            constraintSet.connect(ViewIds.tv_sellRate, ConstraintSet.BOTTOM, ViewIds.sellBar, ConstraintSet.TOP,2);
            constraintSet.connect(ViewIds.tv_sellRate, ConstraintSet.TOP, 0, ConstraintSet.TOP);

            constraintSet.connect(ViewIds.tv_netBuy, ConstraintSet.LEFT, ViewIds.buyBar, ConstraintSet.LEFT);
            constraintSet.connect(ViewIds.tv_netBuy, ConstraintSet.TOP, ViewIds.buyBar, ConstraintSet.BOTTOM);
          
            constraintSet.connect(ViewIds.tv_netSell, ConstraintSet.RIGHT, ViewIds.sellBar, ConstraintSet.RIGHT);
            constraintSet.connect(ViewIds.tv_netSell, ConstraintSet.TOP, ViewIds.sellBar, ConstraintSet.BOTTOM);
            // The bar chain and label positions take effect here.
            constraintSet.applyTo(top5_guide);
          
            // When both weights are zero, the labels are unhooked from the bars and pinned 15
            // units in from the parent's left and right edges, then the constraints are applied
            // again; the bar chain is left as set above.
            if (buyWeight == 0.0f && sellWeight == 0.0f) {
                constraintSet.clear(ViewIds.tv_buyRate, ConstraintSet.LEFT);
                constraintSet.clear(ViewIds.tv_netBuy, ConstraintSet.LEFT);
                constraintSet.connect(ViewIds.tv_buyRate, ConstraintSet.LEFT, 0, ConstraintSet.LEFT, 15);
                constraintSet.connect(ViewIds.tv_netBuy, ConstraintSet.LEFT, 0, ConstraintSet.LEFT, 15);
           
                constraintSet.clear(ViewIds.tv_sellRate, ConstraintSet.RIGHT);
                constraintSet.clear(ViewIds.tv_netSell, ConstraintSet.RIGHT);
                constraintSet.connect(ViewIds.tv_sellRate, ConstraintSet.RIGHT, 0, ConstraintSet.RIGHT, 15);
                constraintSet.connect(ViewIds.tv_netSell, ConstraintSet.RIGHT, 0, ConstraintSet.RIGHT, 15);
                constraintSet.applyTo(top5_guide);
            }
          
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only the header type is pinned.
     */
    @Override
    public boolean isPinnedPosition(int position) {
        return getItemViewType(position) == 0;
    }

    /**
     * The argument is only checked for null or empty; the rows themselves come from the dataLists
     * field, so that field must already be assigned. setData passes the field itself.
     */
    private void buildDisplayList(List data) {
        if (null == data || data.size() == 0) return;
        try {
            if (null == displayItems) return;
            // The header marker goes in first. When a return below leaves only this marker,
            // getItemViewType's checks on dataLists report type 5, so a single no-data row is
            // shown.
            displayItems.add(0); // header marker
            if (dataLists.size() != 2) return;
            if (dataLists.get(0) == null && dataLists.get(1) == null) return;
            else if (dataLists.get(0) != null && ((List) dataLists.get(0)).size() == 0 && dataLists.get(1) != null && ((List) dataLists.get(1)).size() == 0)
                return;
            else if ((dataLists.get(0) == null || ((List) dataLists.get(0)).size() == 0) && dataLists.get(1) != null && ((List) dataLists.get(1)).size() > 0) {
                displayItems.addAll((List) dataLists.get(1));
            } else if ((dataLists.get(1) == null || ((List) dataLists.get(1)).size() == 0) && dataLists.get(0) != null && ((List) dataLists.get(0)).size() > 0) {
                displayItems.addAll((List) dataLists.get(0));
            } else if (dataLists.get(0) != null && dataLists.get(1) != null) {
                List longList = ((List) dataLists.get(0)).size() > ((List) dataLists.get(1)).size() ? ((List) dataLists.get(0)) : ((List) dataLists.get(1));
                displayItems.addAll(longList);
            }
            // The summary and footer markers are always the last two elements whenever the method
            // gets this far.
            displayItems.add(1); // summary marker (second to last)
            displayItems.add(2); // see-more footer marker (last)
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // This counts markers as well as rows.
        return displayItems == null ? 0 : displayItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        try {
            // Type 5 (no data) is returned when dataLists is not exactly two lists, when both
            // lists are null or both are empty, when the position is past the end, or when an
            // exception occurs.
            if (null == dataLists || dataLists.size() != 2) return 5;
            if (dataLists.get(0) == null && dataLists.get(1) == null) return 5;
            else if (dataLists.get(0) != null && ((List) dataLists.get(0)).size() == 0 && dataLists.get(1) != null && ((List) dataLists.get(1)).size() == 0)
                return 5;
            if (null == displayItems || displayItems.size() <= position) return 5;
            Object obj = displayItems.get(position);
            // For Integer elements, the last one is the footer (1), the second to last is the
            // summary (6), and any other, meaning the header at index 0, is 0. Every non-Integer
            // element is a row (2). With markers only, [0, 1, 2] maps to types 0, 6 and 1.
            if (obj != null && obj instanceof Integer) {
                if (position == getItemCount() - 1) return 1;
                else if (position == getItemCount() - 2) return 6;
                else return 0;

            }
            return 2;
        } catch (Exception e) {
            e.printStackTrace();
            return 5;
        }
    }

    /**
     * Null totals are stored as zero. The change takes effect through the full refresh.
     */
    public void setTotals(BigDecimal buy, BigDecimal sell) {
        this.buyTotal = buy == null ? BigDecimal.ZERO : buy;
        this.sellTotal = sell == null ? BigDecimal.ZERO : sell;
        notifyDataSetChanged();
    }

    public void setData(List list) {
        // The new ArrayList copies only the outer list, so the inner lists and row maps are still
        // shared with the caller. displayItems is cleared before it is rebuilt, so repeated calls
        // do not pile up rows.
        dataLists = new ArrayList(list);
        if (null == displayItems) {
            displayItems = new ArrayList();
        }
        if (null != displayItems) displayItems.clear();
        buildDisplayList(dataLists);
        notifyDataSetChanged();
    }

    /**
     * Both lists are expected to hold Float values. Each list's largest value is found with
     * Collections.max, and the larger of the two becomes the shared bar scale: a buy max of 50 and
     * a sell max of 80 give 80, so a buy value of 40 draws a weight of 5. A null or empty list
     * counts as 0.
     */
    public void setMaxValues(List buyList, List sellList) {
        float maxLeft = 0;
        float maxRight = 0;
        try {
            if (buyList != null && buyList.size() > 0) maxLeft = (Float) Collections.max(buyList);
            if (sellList != null && sellList.size() > 0) maxRight = (Float) Collections.max(sellList);
            maxBarValue = maxLeft > maxRight ? maxLeft : maxRight;
            notifyDataSetChanged();
        } catch (Exception ex) {
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                bindHeader(holder, position);
                break;
            case 1:
                bindSeeMore(holder);
                break;
            case 5:
                // The no-data row is sized to match_parent width and height 55 through
                // AppJumpUtil.setViewSize and shows the no-data string.
                NoDataHolder noDataHolder = (NoDataHolder) holder;
                AppJumpUtil.setViewSize(noDataHolder.getNoDataText(), ViewGroup.LayoutParams.MATCH_PARENT, 55);
                noDataHolder.getNoDataText().setText(AppJumpUtil.getResString(StringRes2.com_talrotia_nodata));
                break;
            case 6:
                bindSummary(holder);
                break;
            case 2:
                bindFlowRow(holder, position);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The layouts inflated here must contain the view ids that the holders look up.
        switch (viewType) {
            case 0:
                View sectionView = inflater.inflate(LayoutRes.com_talrotia_broker_list_panel_sectionheader, parent, false);
                return new SectionHeaderHolder(sectionView);
            case 1:
                View seeMoreView = inflater.inflate(LayoutRes.com_talrotia_broker_footer_see_more, parent, false);
                return new SeeMoreHolder(seeMoreView);
            case 5:
                View noDataView = inflater.inflate(LayoutRes.com_talrotia_broker_no_data, parent, false);
                return new NoDataHolder(noDataView);
            case 6:
                View summaryView = inflater.inflate(LayoutRes.com_talrotia_broker_summary, parent, false);
                return new SummaryHolder(summaryView);
            case 2:
                View gridView = inflater.inflate(LayoutRes.com_talrotia_broker_top5_griditem, parent, false);
                return new Top5GridHolder(gridView);
        }
        // Reached only for type codes other than 0, 1, 2, 5 and 6, which getItemViewType never
        // returns.
        return null;
    }

    /**
     * ViewHolder for the "See More" button.
     */
    class SeeMoreHolder extends RecyclerView.ViewHolder {

        RelativeLayout seeMoreLayout;
        public SeeMoreHolder(View itemView) {
            super(itemView);
            // The see-more click listener is attached to this layout in bindSeeMore.
            seeMoreLayout = (RelativeLayout) itemView.findViewById(ViewIds.seeMore);
        }
    }

    /**
     * ViewHolder for the buy/sell section header titles.
     */
    class SectionHeaderHolder extends RecyclerView.ViewHolder {
        private TransTextView buyTitle;   // Net buy title
        private TransTextView sellTitle;  // Net sell title
        public SectionHeaderHolder(View itemView) {
            super(itemView);
            buyTitle = (TransTextView) itemView.findViewById(ViewIds.broker_panel_title_buy);
            sellTitle = (TransTextView) itemView.findViewById(ViewIds.broker_panel_title_sell);

        }
        public TransTextView getBuyTitle() {
            return buyTitle;
        }

        public TransTextView getSellTitle() {
            return sellTitle;
        }
    }

    /**
     * Row holder for one buy/sell pair. Child views are looked up once here; exceptions during
     * lookup are swallowed, leaving fields null, and bindFlowRow checks the bar and value views
     * before using them.
     */
    class Top5GridHolder extends RecyclerView.ViewHolder {
        private LinearLayout leftBar, rightBar, buyLayout, sellLayout;  // Containers for buy/sell rows and bars
        private TransTextView noDataText;                              // "No data" message
        private TransTextView buyName;     // Left (buy) broker name
        private TransTextView sellName;    // Right (sell) broker name
        private TransTextView buyFlow;     // Left (buy) value
        private TransTextView sellFlow;    // Right (sell) value
        private View buyRateBar, sellRateBar, divider; // Visual bars for proportional/relative magnitude, and the row divider

        public Top5GridHolder(View itemView) {
            super(itemView);
            try {
                // Load all child views for this grid item
                noDataText = (TransTextView) itemView.findViewById(ViewIds.nodata);
                buyName = (TransTextView) itemView.findViewById(ViewIds.name_buy);
                sellName = (TransTextView) itemView.findViewById(ViewIds.name_sell);
                buyFlow = (TransTextView) itemView.findViewById(ViewIds.fundflow_buy);
                sellFlow = (TransTextView) itemView.findViewById(ViewIds.fundflow_sell);
                buyRateBar = itemView.findViewById(ViewIds.rate_buy);
                sellRateBar = itemView.findViewById(ViewIds.rate_sell);
                leftBar = (LinearLayout) itemView.findViewById(ViewIds.layout_leftBar);
                rightBar = (LinearLayout) itemView.findViewById(ViewIds.layout_rightBar);
                buyLayout = (LinearLayout) itemView.findViewById(ViewIds.ll_buy);
                sellLayout = (LinearLayout) itemView.findViewById(ViewIds.ll_sell);
                divider = itemView.findViewById(ViewIds.divider);
            } catch (Exception e) {
            }
        }

        public LinearLayout getBuyLayout() {
            return buyLayout;
        }

        public View getDivider() {
            return divider;
        }

        public TransTextView getBuyFlow() {
            return buyFlow;
        }

        public TransTextView getSellFlow() {
            return sellFlow;
        }

        public LinearLayout getLeftBar() {
            return leftBar;
        }

        public TransTextView getBuyName() {
            return buyName;
        }

        public TransTextView getSellName() {
            return sellName;
        }

        public View getBuyRateBar() {
            return buyRateBar;
        }

        public View getSellRateBar() {
            return sellRateBar;
        }

        public LinearLayout getRightBar() {
            return rightBar;
        }

        public LinearLayout getSellLayout() {
            return sellLayout;
        }
    }

    /**
     * ViewHolder for the summary section (net buy/sell/difference).
     */
    class SummaryHolder extends RecyclerView.ViewHolder {
        private LinearLayout top5Layout;  // Container for summary bars
        private TransTextView summaryText; // Summary text (e.g., "Net Buy $XXX ")
        private ConstraintLayout container; // Main constraint layout
        /**
         * These TextViews serve as the coloured bars. Their ids are the ones whose horizontal
         * weights bindSummary sets through ConstraintSet.
         */
        private TextView buyBarText, sellBarText;  // Buy and sell bar visual elements
        private TextView netBuyText, netSellText;  // Buy and sell amount text
        private TextView buyRateText, sellRateText; // Buy and sell percentage text
        private TransTextView brokerName;          // Summary section title

        public SummaryHolder(View itemView) {
            super(itemView);
            try {
                // Load all nested summary view references
                summaryText = (TransTextView) itemView.findViewById(ViewIds.tv_summary);
                // The ConstraintLayout whose constraints bindSummary clones and rewrites on every
                // bind.
                container = (ConstraintLayout) itemView.findViewById(ViewIds.conL);
                netBuyText = (TextView) itemView.findViewById(ViewIds.tv_netBuy);
                buyBarText = (TextView) itemView.findViewById(ViewIds.buyBar);
                sellBarText = (TextView) itemView.findViewById(ViewIds.sellBar);
                netSellText = (TextView) itemView.findViewById(ViewIds.tv_netSell);
                buyRateText = (TextView) itemView.findViewById(ViewIds.tv_buyRate);
                sellRateText = (TextView) itemView.findViewById(ViewIds.tv_sellRate);
                top5Layout = (LinearLayout) itemView.findViewById(ViewIds.top5_Summary);
                brokerName = (TransTextView) itemView.findViewById(ViewIds.tv_broker_name);

            } catch (Exception e) {
            }
        }

        public TransTextView getBrokerName() {
            return brokerName;
        }

        public TextView getBuyBarText() {
            return buyBarText;
        }

        public TextView getBuyRateText() {
            return buyRateText;
        }

        public ConstraintLayout getContainer() {
            return container;
        }

        public TextView getNetBuyText() {
            return netBuyText;
        }

        public TextView getNetSellText() {
            return netSellText;
        }

        public TextView getSellBarText() {
            return sellBarText;
        }

        public TextView getSellRateText() {
            return sellRateText;
        }

        public TransTextView getSummaryText() {
            return summaryText;
        }

        public LinearLayout getTop5Layout() {
            return top5Layout;
        }
    }

    /**
     * ViewHolder for display when no data available.
     */
    class NoDataHolder extends RecyclerView.ViewHolder {
        /**
         * Filled with the no-data string in onBindViewHolder for type 5.
         */
        private TransTextView noDataText;  // "No Data" message display

        public NoDataHolder(View itemView) {
            super(itemView);
            noDataText = (TransTextView) itemView.findViewById(ViewIds.nodata);
        }

        public TransTextView getNoDataText() {
            return noDataText;
        }
    }

}
