/*
 * Shows quota history in a RecyclerView with pinned headers, as a 31-day section and a 12-month
 * section. setData copies the two incoming lists and rebuilds one flat row list: the Integer
 * marker 0, the primary rows, the Integer marker 1, then the secondary rows. An empty section
 * becomes a single null. getItemViewType reads that flat list to choose a header, 31-day row,
 * 12-month row, ad row or no-data row, and onCreateViewHolder and onBindViewHolder dispatch on
 * that type. The southbound flag set by setQuotaType picks every layout and which values are
 * computed, so it must be set before holders are created. Theme colors live in adapter fields that
 * the item holder constructors fill in.
 */
package app.adapters;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.talrotia.android.iq.R;
import app.raldelia.SouthboundUtils;

import com.talrotia.library.android.util.AdUtil;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.recyclerview.PinnedHeaderAdapter;
import com.talrotia.library.external.utils.SettingHelper;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Extends PinnedHeaderAdapter, which asks isPinnedPosition which rows stay pinned. The row list,
 * the direction flag and the theme colors are all adapter state shared by every holder.
 */
public class CornerstoneDetail extends PinnedHeaderAdapter {
    /**
     * The flat row list whose index is the adapter position. It mixes Integer markers 0 and 1, Map
     * rows and null placeholders, and getItemViewType depends on exactly this mix.
     */
    private List items = new ArrayList();
    /**
     * True for quota modes 0 and 1, false otherwise, and false until setQuotaType is called. It is
     * read both at inflation and at bind time.
     */
    private boolean southbound;
    /**
     * The banner placed into the ad row. While it is null the ad row's container is left empty.
     */
    private AdManagerAdView adView;
    /**
     * Quota modes 0 and 1 mean southbound. In the north branch, mode 2 takes tt as the first share
     * of the split and any other mode takes tt2.
     */
    private int quotaMode = 0;
    /**
     * Holds the last non-empty primary list given to setData. A null or empty argument leaves the
     * previous rows in place.
     */
    private List primaryList = new ArrayList();
    /**
     * Holds the last non-empty secondary list given to setData. Its size also locates the start of
     * the 12-month rows in getItemViewType, so it must match what was appended to items.
     */
    private List secondaryList = new ArrayList();
    private LayoutInflater inflater;
    /**
     * Filled from the theme by an item holder constructor. Until one runs it stays 0, which
     * setBackgroundColor treats as fully transparent.
     */
    private int listBgColor;
    /**
     * Neutral color for flow values that are zero or shown as "--". It is overwritten from the
     * theme when an item holder is built.
     */
    private int textColor = Color.BLACK;
    /**
     * Colors for positive and negative flows. Both stay 0 (transparent) until the first item
     * holder constructor reads the theme.
     */
    private int increaseColor;
    private int decreaseColor;

    @Override
    public boolean isPinnedPosition(int position) {
        // Both header types are pinned, so each section header sticks at the top while its rows
        // scroll beneath it.
        return getItemViewType(position) == 0 || getItemViewType(position) == 1;
    }

    /**
     * Adds a section's rows to items. A null or empty list adds one null instead, and
     * getItemViewType maps that null to the no-data row, so the section still shows something
     * under its header.
     */
    private void appendItems(List list) {
        try {
            if (list != null && list.size() != 0) {
                if (items != null) {
                    items.addAll(list);
                }
            } else {
                if (items != null) {
                    items.add(null);
                }
            }
        } catch (Exception e) {
            // On any exception a null placeholder is still appended, so the section ends with a
            // no-data row and the header stays followed by a row.
            if (items != null) {
                items.add(null);
            }
            e.printStackTrace();
        }
    }

    /**
     * Does not notify the list. Holders that already exist keep the layouts inflated for the
     * earlier direction, so this should be called before setData causes holders to be created.
     */
    public void setQuotaType(int i) {
        quotaMode = i;
        southbound = (quotaMode == 0 || quotaMode == 1);
    }

    /**
     * Every row and header layout is inflated through this inflater.
     */
    public CornerstoneDetail(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    @Override
    public int getItemCount() {
        // Counts markers, data rows and null placeholders alike, since each occupies one position.
        return items == null ? 0 : items.size();
    }

    // 0/1: headers, 2: 31-day item, 3: 12-month item, 4: ad, 5: no data
    @Override
    public int getItemViewType(int position) {
        try {
            // An out-of-range position throws here and is caught below, which yields the no-data
            // type.
            Object obj = items.get(position);
            if (obj == null) {
                return 5;
            } else if (obj instanceof Integer) {
                // Only the Integer values 0 and 1 are headers. Any other Integer falls through to
                // the no-data type.
                if ((Integer) obj == 0) {
                    return 0;
                } else if ((Integer) obj == 1) {
                    return 1;
                } else {
                    return 5;
                }
            } else {
                // When appsFlyerEnabled is false and chart mode is 2, position 6 is forced to be
                // an ad row whatever object sits there. The map at that position is then not bound
                // as data.
                if (!AppJumpUtil.appsFlyerEnabled &&
                        (LoginState.getChartMode() == 2 && position == 6)) {
                    return 4;
                }
                // items is [0, p primary rows, 1, s secondary rows], so count - s - 1 equals p +
                // 1, the index of marker 1. For example, with 31 and 12 rows the count is 45 and
                // 45 - 12 - 1 = 32, so positions 33 to 44 are 12-month rows and the rest are
                // 31-day rows.
                if (secondaryList != null && (getItemCount() - secondaryList.size() - 1) < position) {
                    return 3;
                }
                return 2;
            }
        } catch (Exception e) {
            return 5;
        }
    }

    /**
     * Each stored list is replaced only when its argument is non-empty, so passing an empty list
     * re-appends the old rows rather than clearing the section. A null placeholder appears only
     * for a list that has never held data. Any exception is swallowed, and notifyDataSetChanged is
     * then skipped.
     */
    public void setData(List primaryList, List secondaryList) {
        try {
            if (this.primaryList != null && primaryList != null && primaryList.size() > 0) {
                this.primaryList.clear();
                this.primaryList.addAll(primaryList);
            }
            if (this.secondaryList != null && secondaryList != null && secondaryList.size() > 0) {
                this.secondaryList.clear();
                this.secondaryList.addAll(secondaryList);
            }
            if (items != null) {
                items.clear();
                // The marker is autoboxed to Integer, and getItemViewType recognises that type as
                // a header. Marker 1 must come after all primary rows because the 12-month
                // boundary is computed from the end of the list.
                items.add(0);
                appendItems(this.primaryList);
                items.add(1);
                appendItems(this.secondaryList);
            }
            // The whole list is rebound, because the row count and the position of every row may
            // have changed.
            notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    public void setAdView(AdManagerAdView adView) {
        this.adView = adView;
        // Rebinds everything so that the ad row, if present, picks up the new banner.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header types need no binding because their layouts carry no data. The no-data cast sits
        // in a try, so if the holder is of another type the row is simply left as it is.
        switch (getItemViewType(position)) {
            case 2:
                bindQuota31Item(holder, position);
                break;
            case 3:
                bindQuota12mItem(holder, position);
                break;
            case 4:
                bindAdHolder((AdHolder) holder);
                break;
            case 0:
            case 1:
                break;
            case 5:
                try {
                    ((CornerstoneDetail.NoDataHolder) holder).nodataText.setText(AppJumpUtil.getResString(R.string.com_talrotia_nodata));
                } catch (Exception e) {
                }
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An unknown view type returns null, because none of the cases match.
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            case 0:
                // Each type picks its south or north layout from southbound at the time the holder
                // is created, not at bind time.
                if (southbound) {
                    view = inflater.inflate(R.layout.com_talrotia_raldelia_quota_history_31list_south_header, parent, false);
                } else {
                    view = inflater.inflate(R.layout.com_talrotia_raldelia_quota_history_31list_north_header, parent, false);
                }
                holder = new CornerstoneDetail.Quota31HeaderHolder(view);
                break;
            case 1:
                if (southbound) {
                    view = inflater.inflate(R.layout.com_talrotia_raldelia_quota_history_12m_south_header, parent, false);
                } else {
                    view = inflater.inflate(R.layout.com_talrotia_raldelia_quota_history_12m_north_header, parent, false);
                    TransTextView tt_of_total_tv = view.findViewById(R.id.tt_of_total_tv);
                    // Only the north 12-month header hides this view, and only when
                    // SettingHelper.checkLan reports the ENG language. The south header always
                    // keeps it.
                    if (SettingHelper.checkLan(SettingHelper.ENG) && tt_of_total_tv != null) {
                        tt_of_total_tv.setVisibility(View.GONE);
                    }
                }
                holder = new CornerstoneDetail.Quota12mHeaderHolder(view);
                break;
            case 2:
                if (southbound) {
                    view = inflater.inflate(R.layout.com_talrotia_raldelia_history_31list_south_item, parent, false);
                } else {
                    view = inflater.inflate(R.layout.com_talrotia_raldelia_history_31list_north_item, parent, false);
                }
                holder = new CornerstoneDetail.Quota31ItemHolder(view);
                break;
            case 3:
                if (southbound) {
                    view = inflater.inflate(R.layout.com_talrotia_ashare_quota_history_12m_list_item, parent, false);
                } else {
                    view = inflater.inflate(R.layout.com_talrotia_ashare_quota_history_12m_north_item, parent, false);
                }
                holder = new CornerstoneDetail.Quota12mItemHolder(view);
                break;
            case 4:
                // The root of the ad layout must be a LinearLayout, because the cast here and
                // AdHolder.container both require it.
                LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.com_talrotia_ad_layout, parent, false);
                holder = new CornerstoneDetail.AdHolder(linearLayout);
                break;
            case 5:
                view = inflater.inflate(R.layout.com_talrotia_velbenix_no_data, parent, false);
                holder = new CornerstoneDetail.NoDataHolder(view);
                break;
            default:
                break;
        }
        return holder;
    }

    /**
     * Clears the container before adding, so rebinding the ad row does not stack a second copy of
     * the banner. The banner layout is applied even when adView is null.
     */
    private void bindAdHolder(CornerstoneDetail.AdHolder holder) {
        if (holder.container != null) {
            holder.container.removeAllViews();
        }
        AdUtil.applyBannerLayout(holder.container, adView);
        if (adView != null) {
            holder.container.addView(adView);
        }
    }

    /**
     * Binds one 31-day row. Recycling is switched off for the holder, so the visibility changes
     * made below never carry over into another row.
     */
    private void bindQuota31Item(RecyclerView.ViewHolder holder, int position) {
        CornerstoneDetail.Quota31ItemHolder quotaItemHolder;
        try {
            quotaItemHolder = (CornerstoneDetail.Quota31ItemHolder) holder;
            if (quotaItemHolder == null) {
                return;
            }

            quotaItemHolder.setIsRecyclable(false);
            // Parity counts from adapter position 0, which is the header marker. The first data
            // row at position 1 is therefore transparent and position 2 gets listBgColor.
            if (position % 2 == 0) {
                quotaItemHolder.itemView.setBackgroundColor(listBgColor);
            } else {
                // transparent white
                quotaItemHolder.itemView.setBackgroundColor(0x00FFFFFF);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // This try swallows every exception in the binding, so a failure leaves the views that
        // were already set and skips the rest.
        try {
            Map mapHkStock = null;
            if (items != null && items.size() > position) {
                mapHkStock = (Map) items.get(position);
            }
            // The map is read by the keys date, tt, dq, dl, bt, bt2, st, st2, tt2 and trv, with
            // each value cast to String.
            if (mapHkStock != null) {
                quotaItemHolder.dateText.setText((String) mapHkStock.get("date"));
                String strAll = (String) mapHkStock.get("tt");
                double dAll = StringUtil.parseDoubleSafe(strAll);
                // A tt that parses to zero or less shows only the no-trade message, worded for the
                // current direction, and none of the figures below are bound.
                if (dAll <= 0) {
                    quotaItemHolder.noQuotaText.setVisibility(View.VISIBLE);
                    if (southbound) {
                        quotaItemHolder.noQuotaText.setText(AppJumpUtil.getResString(R.string.com_talrotia_connect_quota_no_south_tr));
                    } else {
                        quotaItemHolder.noQuotaText.setText(AppJumpUtil.getResString(R.string.com_talrotia_connect_quota_no_north_tr));
                    }
                } else {
                    // Starts from a shown dq layout and a hidden available text. The checks at the
                    // end can swap these two back.
                    quotaItemHolder.noQuotaText.setVisibility(View.GONE);
                    quotaItemHolder.dqLayout.setVisibility(View.VISIBLE);
                    quotaItemHolder.availableText.setVisibility(View.GONE);
                    // Every figure passes through SouthboundUtils.filterNegative before it is
                    // parsed. The -1 check at the end of the method reads the raw dq instead.
                    String strDQ = SouthboundUtils.filterNegative((String) mapHkStock.get("dq"));
                    String strDL = SouthboundUtils.filterNegative((String) mapHkStock.get("dl"));
                    String strBT = SouthboundUtils.filterNegative((String) mapHkStock.get("bt"));
                    String strBT2 = SouthboundUtils.filterNegative((String) mapHkStock.get("bt2"));
                    String strST = SouthboundUtils.filterNegative((String) mapHkStock.get("st"));
                    String strST2 = SouthboundUtils.filterNegative((String) mapHkStock.get("st2"));
                    String strTT = SouthboundUtils.filterNegative((String) mapHkStock.get("tt"));
                    String strTT2 = SouthboundUtils.filterNegative((String) mapHkStock.get("tt2"));
                    String strTRV = SouthboundUtils.filterNegative((String) mapHkStock.get("trv"));
                    // Net flow is bt - st, and the combined value adds bt2 - st2 to it. For
                    // example, bt 120.5 and st 100.25 give 20.25, shown in increaseColor. With bt2
                    // 10 and st2 30 the combined value is 20.25 - 20 = 0.25, which is also
                    // positive and is wrapped in parentheses.
                    if (southbound) {
                        double cap_flow = 0;
                        if (StringUtil.toDoubleOrNull(strBT) ==null) {
                            quotaItemHolder.buyText.setText("--");
                        }else{
                            if (quotaItemHolder.buyText != null) {
                                quotaItemHolder.buyText.setText(StringUtil.formatByLanguagePlain(StringUtil.parseDoubleWithDefault(strBT, 0D), 2));
                            }
                        }

                        if(quotaItemHolder.sellText != null){
                            if(StringUtil.toDoubleOrNull(strST) ==null){
                                quotaItemHolder.sellText.setText("--");
                            }else{
                                quotaItemHolder.sellText.setText(StringUtil.formatByLanguagePlain(StringUtil.parseDoubleWithDefault(strST, 0D), 2));
                            }
                        }
                        // If bt or st does not parse, both the net and combined texts show "--" in
                        // the neutral color, because the combined value builds on the net flow.
                        if (StringUtil.toDoubleOrNull(strBT) ==null || StringUtil.toDoubleOrNull(strST) ==null) {
                            if (quotaItemHolder.capFlowText != null) {
                                quotaItemHolder.capFlowText.setText("--");
                                quotaItemHolder.capFlowText.setTextColor(textColor);
                            }
                            if (quotaItemHolder.combinedText != null) {
                                quotaItemHolder.combinedText.setText("--");
                                quotaItemHolder.combinedText.setTextColor(textColor);
                            }
                        } else {
                            double btAmount = StringUtil.parseDoubleWithDefault(strBT, 0D);
                            double stAmount = StringUtil.parseDoubleWithDefault(strST, 0D);
                            cap_flow = btAmount - stAmount;
                            String capFlow = StringUtil.formatByLanguage(cap_flow, 2, true);
                            String combinedStr = "";
                            if (quotaItemHolder.capFlowText != null) {
                                quotaItemHolder.capFlowText.setText(capFlow);
                                quotaItemHolder.capFlowText.setTextColor(cap_flow == 0 ? textColor : (cap_flow > 0 ? increaseColor : decreaseColor));
                            }

                            // The combined value needs all four of bt, st, bt2 and st2 to parse.
                            // Otherwise only the net flow is shown.
                            if (StringUtil.toDoubleOrNull(strBT2) ==null || StringUtil.toDoubleOrNull(strST2) ==null) {
                                if (quotaItemHolder.combinedText != null) {
                                    quotaItemHolder.combinedText.setText("--");
                                    quotaItemHolder.combinedText.setTextColor(textColor);
                                }
                            } else {
                                double bt2Amount = StringUtil.parseDoubleWithDefault(strBT2, 0D);
                                double st2Amount = StringUtil.parseDoubleWithDefault(strST2, 0D);
                                double combined = (cap_flow + (bt2Amount - st2Amount));
                                combinedStr = "(" + StringUtil.formatByLanguage(combined, 2, true) + ")";
                                if (quotaItemHolder.combinedText != null) {
                                    quotaItemHolder.combinedText.setText(combinedStr);
                                }
                                quotaItemHolder.combinedText.setTextColor(combined == 0 ? textColor
                                        : (combined > 0 ? increaseColor : decreaseColor));
                            }
                        }
                    } else {
                        // Splits the total as labels and bars. szAll is always tt + tt2, and shAll
                        // is tt in mode 2 or tt2 in other modes. For example, in mode 2 with tt 30
                        // and tt2 70, szAll is 100, the ratios are 0.3 and 0.7, and the labels
                        // read 30 and 70 before formatting.
                        double shAll = 0;
                        double szAll = 0;
                        if (quotaMode == 2) {
                            shAll = StringUtil.parseDoubleWithDefault(strTT, 0D) ;
                        } else {
                            shAll = StringUtil.parseDoubleWithDefault(strTT2, 0D);
                        }
                        szAll = StringUtil.parseDoubleWithDefault(strTT, 0D) + StringUtil.parseDoubleWithDefault(strTT2, 0D);
                        double ratioSh = 0;
                        double ratioSz = 0;
                        // If either total does not parse, or they sum to zero, both labels and
                        // both bars are hidden, which also avoids dividing by zero.
                        if (StringUtil.toDoubleOrNull(strTT) ==null || StringUtil.toDoubleOrNull(strTT2) ==null || szAll == 0) {
                            if (quotaItemHolder.shRatioText != null) {
                                quotaItemHolder.shRatioText.setVisibility(View.GONE);
                            }
                            if (quotaItemHolder.szRatioText != null) {
                                quotaItemHolder.szRatioText.setVisibility(View.GONE);
                            }
                            if (quotaItemHolder.shRatioBar != null) {
                                quotaItemHolder.shRatioBar.setVisibility(View.GONE);
                            }
                            if (quotaItemHolder.szRatioBar != null) {
                                quotaItemHolder.szRatioBar.setVisibility(View.GONE);
                            }
                        } else {
                            // Unlike the guarded calls below, these lines need both bars to exist
                            // inside a LinearLayout. An exception here goes to the outer catch,
                            // and dq and tt are then left unbound.
                            LinearLayout.LayoutParams shLayoutParams = (LinearLayout.LayoutParams) quotaItemHolder.shRatioBar.getLayoutParams();
                            LinearLayout.LayoutParams szLayoutParams = (LinearLayout.LayoutParams) quotaItemHolder.szRatioBar.getLayoutParams();
                            // The bar height is 8 times density times the scale factor. For
                            // example, density 2 and factor 1 give 16 px.
                            shLayoutParams.height = (int) (8 * AppJumpUtil.density * AppJumpUtil.getScaleFactor());
                            szLayoutParams.height = (int) (8 * AppJumpUtil.density * AppJumpUtil.getScaleFactor());
                            ratioSh = shAll / szAll;
                            // Derived as the complement, so the two weights always add up to 1
                            // before the minimum width is applied.
                            ratioSz = 1f - shAll / szAll;
                            if (quotaItemHolder.shRatioText != null) {
                                quotaItemHolder.shRatioText.setText(StringUtil.formatWithOptions(ratioSh * 100f, 2, false, false, true));
                            }
                            if (quotaItemHolder.szRatioText != null) {
                                quotaItemHolder.szRatioText.setText(StringUtil.formatWithOptions(ratioSz * 100f, 2, false, false, true));
                            }
                            shLayoutParams.weight = (float) ratioSh;
                            szLayoutParams.weight = (float) ratioSz;
                            // A share between 0 and 0.02 is raised to 0.02 so that a thin bar
                            // stays visible, while its label keeps the true value. For example, tt
                            // 1 and tt2 99 in mode 2 give 0.01, which is drawn as 0.02. A zero
                            // share stays 0.
                            if (shLayoutParams.weight < 0.02 && shLayoutParams.weight > 0) {
                                shLayoutParams.weight = 0.02f;
                            }
                            if (szLayoutParams.weight < 0.02 && szLayoutParams.weight > 0) {
                                szLayoutParams.weight = 0.02f;
                            }
                            if (quotaItemHolder.shRatioBar != null) {
                                quotaItemHolder.shRatioBar.setLayoutParams(shLayoutParams);
                            }
                            if (quotaItemHolder.szRatioBar != null) {
                                quotaItemHolder.szRatioBar.setLayoutParams(szLayoutParams);
                            }
                        }
                    }

                    // An unparsable dq is formatted as 0 here and then replaced by "--" further
                    // down.
                    String dqStr = StringUtil.formatByLanguagePlain(StringUtil.parseDoubleWithDefault(strDQ, 0D), 2);
                    final String quotaValue = dqStr;
                    String ofTotalStr ="";
                    // Of-total is dq / dl * 100, placed in parentheses with a percent sign. For
                    // example, dq 30 and dl 120 give 25. It shows "--" when dq does not parse or
                    // dl is 0 or unparsable.
                    if (StringUtil.toDoubleOrNull(strDQ) ==null|| 0D == StringUtil.parseDoubleWithDefault(strDL, 0D)) {
                        quotaItemHolder.ofTotalText.setText("--");
                    } else {
                        ofTotalStr = "(" + StringUtil.formatFixed((StringUtil.parseDoubleWithDefault(strDQ, 0D) / StringUtil.parseDoubleWithDefault(strDL, 0D)) * 100,2 ) + "%)";
                        quotaItemHolder.ofTotalText.setText(ofTotalStr);
                    }

                    String ttStr =StringUtil.formatByLanguagePlain(StringUtil.parseDoubleWithDefault(strTT,0D),2);
                    quotaItemHolder.dqText.setText(quotaValue);
                    quotaItemHolder.ttText.setText(ttStr);

                    // Of-market is tt / trv * 100. For example, tt 50 and trv 400 give 12.5. It
                    // shows "--" when tt does not parse or trv is 0 or unparsable.
                    if ( StringUtil.toDoubleOrNull(strTT) ==null|| StringUtil.parseDoubleWithDefault(strTRV,0D)==0) {
                        quotaItemHolder.ofMarketText.setText("--");
                    } else {
                        ofTotalStr = "(" + StringUtil.formatFixed((StringUtil.parseDoubleWithDefault(strTT,0D) / StringUtil.parseDoubleWithDefault(strTRV,0D)) * 100,2) + "%)";
                        quotaItemHolder.ofMarketText.setText(ofTotalStr);
                    }

                    // This must run before the check below, which reads the text of dqText rather
                    // than the parsed value.
                    if(StringUtil.toDoubleOrNull(strDQ) ==null){
                        quotaItemHolder.dqText.setText("--");
                    }

                    if( StringUtil.toDoubleOrNull(strTT) ==null){
                        quotaItemHolder.ttText.setText("--");
                    }

                    // An unparsable dq sets both texts to "--", so in that case the whole dq
                    // layout is replaced by a single "--".
                    if ("--".equals(quotaItemHolder.dqText.getText().toString().trim()) && "--".equals(quotaItemHolder.ofTotalText.getText().toString().trim())) {
                        quotaItemHolder.availableText.setVisibility(View.VISIBLE);
                        quotaItemHolder.dqLayout.setVisibility(View.GONE);
                        quotaItemHolder.availableText.setText("--");
                    }

                    // A raw dq of exactly -1 replaces the dq layout with the available-balance
                    // message. It runs last, so it overrides the "--" case above.
                    if (-1d == StringUtil.parseDoubleWithDefault((String) mapHkStock.get("dq"), 0D)) {
                        quotaItemHolder.availableText.setVisibility(View.VISIBLE);
                        quotaItemHolder.dqLayout.setVisibility(View.GONE);
                        quotaItemHolder.availableText.setText(AppJumpUtil.getResString(R.string.com_talrotia_connect_quota_balance_southbound_available));
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Binds one 12-month row with the same non-recyclable setup and even/odd backgrounds as the
     * 31-day rows. The holder cast is outside any try.
     */
    private void bindQuota12mItem(RecyclerView.ViewHolder holder, int position) {
        CornerstoneDetail.Quota12mItemHolder quotaItemHolder = (CornerstoneDetail.Quota12mItemHolder) holder;
        if (quotaItemHolder == null) {
            return;
        }
        quotaItemHolder.setIsRecyclable(false);
        if (position % 2 == 0) {
            quotaItemHolder.itemView.setBackgroundColor(listBgColor);
        } else {
            // transparent white
            quotaItemHolder.itemView.setBackgroundColor(0x00FFFFFF);
        }
        Map mapHkStock = null;
        if (items != null && items.size() > position) {
            mapHkStock = (Map) items.get(position);
        }
        // The keys are date, tt, tt2, bt, st, bt2, st2, abt, ast, att and turnover. Turnover here
        // is read from "turnover", not from the "trv" key used by the 31-day rows.
        if (mapHkStock != null) {
            if (quotaItemHolder.monthText != null) {
                quotaItemHolder.monthText.setText((String) mapHkStock.get("date"));
            }
            String strAll = (String) mapHkStock.get("tt");
            double dAll = StringUtil.parseDoubleSafe(strAll);
            // A tt that parses to zero or less shows only the no-trade message. Every view is
            // null-checked because the holder looks up different views for each direction.
            if (dAll <= 0) {
                if (quotaItemHolder.noQuotaText != null) {
                    quotaItemHolder.noQuotaText.setVisibility(View.VISIBLE);
                }
                if (southbound) {
                    if (quotaItemHolder.noQuotaText != null) {
                        quotaItemHolder.noQuotaText.setText(AppJumpUtil.getResString(R.string.com_talrotia_connect_quota_no_south_tr));
                    }
                } else {
                    if (quotaItemHolder.noQuotaText != null) {
                        quotaItemHolder.noQuotaText.setText(AppJumpUtil.getResString(R.string.com_talrotia_connect_quota_no_north_tr));
                    }
                }
            } else {
                // This try swallows any exception, so the fields after a failure are left unbound.
                try {
                    String strBT = SouthboundUtils.filterNegative((String) mapHkStock.get("bt"));
                    String strST = SouthboundUtils.filterNegative((String) mapHkStock.get("st"));
                    String strBT2 = SouthboundUtils.filterNegative((String) mapHkStock.get("bt2"));
                    String strST2 = SouthboundUtils.filterNegative((String) mapHkStock.get("st2"));
                    String strTT = SouthboundUtils.filterNegative((String) mapHkStock.get("tt"));
                    String strTT2 = SouthboundUtils.filterNegative((String) mapHkStock.get("tt2"));
                    String strABT = SouthboundUtils.filterNegative((String) mapHkStock.get("abt"));
                    String strAST = SouthboundUtils.filterNegative((String) mapHkStock.get("ast"));
                    String strATT = SouthboundUtils.filterNegative((String) mapHkStock.get("att"));
                    String strTRV = SouthboundUtils.filterNegative((String) mapHkStock.get("turnover"));
                    if (quotaItemHolder.noQuotaText != null) {
                        quotaItemHolder.noQuotaText.setVisibility(View.GONE);
                    }
                    // The sum flow reuses cap_flow, so it and its color come from (bt - st) + (bt2
                    // - st2). For example, bt 50, st 20, bt2 5 and st2 40 give a net flow of 30
                    // and a sum of -5, so the sum shows in decreaseColor.
                    if (southbound) {
                        if (StringUtil.toDoubleOrNull(strBT) ==null || StringUtil.toDoubleOrNull(strST) ==null) {
                            if (quotaItemHolder.capFlowText != null) {
                                quotaItemHolder.capFlowText.setText("--");
                                quotaItemHolder.capFlowText.setTextColor(textColor);
                            }
                        } else {
                            double btAmount = StringUtil.parseDoubleWithDefault(strBT,0D);
                            double stAmount = StringUtil.parseDoubleWithDefault(strST,0D);
                            double cap_flow = btAmount - stAmount;
                            String capFlow = StringUtil.formatByLanguage(cap_flow, 2, true);
                            if (quotaItemHolder.capFlowText != null) {
                                quotaItemHolder.capFlowText.setText(capFlow);
                                quotaItemHolder.capFlowText.setTextColor(cap_flow == 0 ? textColor
                                        : (cap_flow > 0 ? increaseColor : decreaseColor));
                            }

                            if (StringUtil.toDoubleOrNull(strBT2) ==null || StringUtil.toDoubleOrNull(strST2) ==null) {
                                if (quotaItemHolder.sumFlowText != null) {
                                    quotaItemHolder.sumFlowText.setText("--");
                                    quotaItemHolder.sumFlowText.setTextColor(textColor);
                                }
                            } else {
                                double bt2Amount = StringUtil.parseDoubleWithDefault(strBT2, 0D);
                                double st2Amount = StringUtil.parseDoubleWithDefault(strST2, 0D);
                                cap_flow = cap_flow + (bt2Amount - st2Amount);
                                String sumFlow = StringUtil.formatByLanguage(cap_flow, 2, true);
                                if (quotaItemHolder.sumFlowText != null) {
                                    quotaItemHolder.sumFlowText.setText("(" + sumFlow + ")");
                                    quotaItemHolder.sumFlowText.setTextColor(cap_flow == 0 ? textColor : (cap_flow > 0 ? increaseColor : decreaseColor));
                                }
                            }
                        }
                    } else {
                        // Uses the same split as the 31-day rows, with szAll = tt + tt2. Here
                        // shAll is chosen only after the validity check, and the result is the
                        // same.
                        double shAll = 0;
                        double szAll = (StringUtil.parseDoubleWithDefault(strTT,0D)) + (StringUtil.parseDoubleWithDefault(strTT2,0D));
                        double ratioSh = 0;
                        double ratioSz = 0;
                        if (StringUtil.toDoubleOrNull(strTT) ==null || StringUtil.toDoubleOrNull(strTT2) ==null || szAll == 0) {
                            if (quotaItemHolder.shRatioText != null) {
                                quotaItemHolder.shRatioText.setVisibility(View.GONE);
                            }
                            if (quotaItemHolder.szRatioText != null) {
                                quotaItemHolder.szRatioText.setVisibility(View.GONE);
                            }
                            if (quotaItemHolder.shRatioBar != null) {
                                quotaItemHolder.shRatioBar.setVisibility(View.GONE);
                            }
                            if (quotaItemHolder.szRatioBar != null) {
                                quotaItemHolder.szRatioBar.setVisibility(View.GONE);
                            }
                        } else {
                            // Both bars are dereferenced without null checks. A missing bar ends
                            // the binding through the catch below.
                            LinearLayout.LayoutParams shLayoutParams = (LinearLayout.LayoutParams) quotaItemHolder.shRatioBar.getLayoutParams();
                            LinearLayout.LayoutParams szLayoutParams = (LinearLayout.LayoutParams) quotaItemHolder.szRatioBar.getLayoutParams();
                            shLayoutParams.height = (int) (8 * AppJumpUtil.density * AppJumpUtil.getScaleFactor());
                            szLayoutParams.height = (int) (8 * AppJumpUtil.density * AppJumpUtil.getScaleFactor());

                            if (quotaMode == 2) {
                                shAll = (StringUtil.parseDoubleWithDefault(strTT,0D));
                            } else {
                                shAll = (StringUtil.parseDoubleWithDefault(strTT2,0D));
                            }

                            ratioSh = shAll / szAll;
                            ratioSz = 1f - shAll / szAll;
                            if (quotaItemHolder.shRatioText != null) {
                                quotaItemHolder.shRatioText.setText(StringUtil.formatWithOptions(ratioSh * 100f, 2, false, false, true));
                            }
                            if (quotaItemHolder.szRatioText != null) {
                                quotaItemHolder.szRatioText.setText(StringUtil.formatWithOptions(ratioSz * 100f, 2, false, false, true));
                            }
                            shLayoutParams.weight = (float) ratioSh;
                            szLayoutParams.weight = (float) ratioSz;
                            // The same 0.02 minimum as the 31-day bars, so a small but non-zero
                            // share is still drawn.
                            if (shLayoutParams.weight < 0.02 && shLayoutParams.weight > 0) {
                                shLayoutParams.weight = 0.02f;
                            }
                            if (szLayoutParams.weight < 0.02 && szLayoutParams.weight > 0) {
                                szLayoutParams.weight = 0.02f;
                            }
                            if (quotaItemHolder.shRatioBar != null) {
                                quotaItemHolder.shRatioBar.setLayoutParams(shLayoutParams);
                            }
                            if (quotaItemHolder.szRatioBar != null) {
                                quotaItemHolder.szRatioBar.setLayoutParams(szLayoutParams);
                            }
                        }

                        // The sum is tt as a percent of turnover. An unparsable turnover becomes
                        // -1, which gives a negative percentage rather than a division by zero. A
                        // zero turnover shows "--".
                        if (StringUtil.toDoubleOrNull(strTT) ==null || StringUtil.toDoubleOrNull(strTRV) ==null || StringUtil.parseDoubleWithDefault(strTRV,0D)==0) {
                            if (quotaItemHolder.sumText != null) {
                                quotaItemHolder.sumText.setText("--");
                            }
                        } else {
                            double ttAmount = StringUtil.parseDoubleWithDefault(strTT,0D);
                            double trvAmount = StringUtil.parseDoubleWithDefault(strTRV,-1D);
                            double sum = (ttAmount / trvAmount) * 100d;
                            if (quotaItemHolder.sumText != null) {
                                quotaItemHolder.sumText.setText(StringUtil.formatWithOptions(sum, 2, false, false, true));
                            }
                        }
                    }

                    // These texts are written in both directions. The north holder never looks up
                    // buyText, sellText, avgBuyText or avgSellText, so the null checks skip them
                    // there.
                    if (StringUtil.toDoubleOrNull(strBT) ==null) {
                        if (quotaItemHolder.buyText != null) {
                            quotaItemHolder.buyText.setText("--");
                        }
                    } else {
                        if (quotaItemHolder.buyText != null) {
                            quotaItemHolder.buyText.setText(StringUtil.formatByLanguagePlain(StringUtil.parseDoubleWithDefault(strBT,0D), 2));
                        }
                    }

                    if (StringUtil.toDoubleOrNull(strST) ==null) {
                        if (quotaItemHolder.sellText != null) {
                            quotaItemHolder.sellText.setText("--");
                        }
                    } else {
                        if (quotaItemHolder.sellText != null) {
                            quotaItemHolder.sellText.setText(StringUtil.formatByLanguagePlain(StringUtil.parseDoubleWithDefault(strST, 0D), 2));
                        }
                    }

                    if (StringUtil.toDoubleOrNull(strTT) ==null) {
                        if (quotaItemHolder.totalText != null) {
                            quotaItemHolder.totalText.setText("--");
                        }
                    } else {
                        if (quotaItemHolder.totalText != null) {
                            quotaItemHolder.totalText.setText(StringUtil.formatByLanguagePlain(StringUtil.parseDoubleWithDefault(strTT, 0D), 2));
                        }
                    }

                    // The average values are formatted with two digits and wrapped in parentheses,
                    // which sets them apart from the totals above them.
                    if (StringUtil.toDoubleOrNull(strABT) ==null) {
                        if (quotaItemHolder.avgBuyText != null) {
                            quotaItemHolder.avgBuyText.setText("--");
                        }
                    } else {
                        if (quotaItemHolder.avgBuyText != null) {
                            quotaItemHolder.avgBuyText.setText("(" + StringUtil.formatByLanguagePlain(StringUtil.parseDoubleWithDefault(strABT, 0D), 2) + ")");
                        }
                    }

                    if (StringUtil.toDoubleOrNull(strAST) ==null) {
                        if (quotaItemHolder.avgSellText != null) {
                            quotaItemHolder.avgSellText.setText("--");
                        }
                    } else {
                        if (quotaItemHolder.avgSellText != null) {
                            quotaItemHolder.avgSellText.setText("(" + StringUtil.formatByLanguagePlain(StringUtil.parseDoubleWithDefault(strAST,0D), 2) + ")");
                        }
                    }

                    if (StringUtil.toDoubleOrNull(strATT) ==null) {
                        if (quotaItemHolder.avgTotalText != null) {
                            quotaItemHolder.avgTotalText.setText("--");
                        }
                    } else {
                        if (quotaItemHolder.avgTotalText != null) {
                            quotaItemHolder.avgTotalText.setText("(" + StringUtil.formatByLanguagePlain(StringUtil.parseDoubleWithDefault(strATT,0D), 2) + ")");
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Holds the views of a 31-day row, looked up by id. An id missing from the inflated layout
     * leaves its field null, and the bind code guards only some of those fields.
     */
    class Quota31ItemHolder extends RecyclerView.ViewHolder {
        TransTextView dateText, dqText, ofTotalText, capFlowText, buyText, sellText, combinedText, ttText,
                ofMarketText, noQuotaText,availableText,shRatioText,szRatioText;

        View shRatioBar,szRatioBar;
        LinearLayout dqLayout;

        public Quota31ItemHolder(View view) {
            super(view);
            try {
                dateText = view.findViewById(R.id.quota_date);
                dqText = view.findViewById(R.id.quota_dq);
                ofTotalText = view.findViewById(R.id.quota_of_total);
                capFlowText = view.findViewById(R.id.quota_cap_flow);
                buyText = view.findViewById(R.id.quota_buy);
                sellText = view.findViewById(R.id.quota_sell);
                combinedText = view.findViewById(R.id.quota_combined);
                ttText = view.findViewById(R.id.quota_tt);
                ofMarketText = view.findViewById(R.id.quota_of_market);
                noQuotaText = view.findViewById(R.id.no_quota_tv);
                availableText = view.findViewById(R.id.tv_available);
                shRatioText = view.findViewById(R.id.sh_ratio);
                szRatioText = view.findViewById(R.id.sz_ratio);
                shRatioBar = view.findViewById(R.id.sh_ratio_bar);
                szRatioBar = view.findViewById(R.id.sz_ratio_bar);
                dqLayout = view.findViewById(R.id.ll_dq);
                // Every time an item holder is created, the four theme colors are read from
                // AppJumpUtil.currentActivity into the adapter's shared fields. The fallbacks are
                // gray for the background and black for the text colors.
                TypedArray typedArray = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{
                        R.attr.com_talrotia_list_bg, //0
                        R.attr.com_talrotia_txt01, //1
                        R.attr.com_talrotia_dashboard_hkconnect_ranking_capital_flow_increase_txt, //2
                        R.attr.com_talrotia_dashboard_hkconnect_ranking_capital_flow_decrease_txt //3
                });
                listBgColor = typedArray.getColor(0, Color.GRAY);
                textColor = typedArray.getColor(1, Color.BLACK);
                increaseColor = typedArray.getColor(2, Color.BLACK);
                decreaseColor = typedArray.getColor(3, Color.BLACK);
                // The TypedArray must be recycled once the colors have been read. If an exception
                // is thrown first, the catch below skips this and leaves the remaining fields
                // unset.
                typedArray.recycle();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Holds the views of a 12-month row. Which views it looks up depends on southbound at creation
     * time, which matches the layout inflated for view type 3.
     */
    class Quota12mItemHolder extends RecyclerView.ViewHolder {
        TransTextView monthText, capFlowText, sumFlowText, buyText, sellText, totalText, avgBuyText, avgSellText,
                avgTotalText, noQuotaText,sumText,shRatioText,szRatioText;
        View shRatioBar,szRatioBar;

        public Quota12mItemHolder(View view) {
            super(view);
            try {
                // The south set covers the flows, buy, sell and averages. The north set covers the
                // totals, the sum percentage and the split bars.
                if (southbound) {
                    monthText = view.findViewById(R.id.quota_month);
                    capFlowText = view.findViewById(R.id.quota_cap_flow);
                    sumFlowText = view.findViewById(R.id.sum_flow);
                    buyText = view.findViewById(R.id.quota_bt);
                    sellText = view.findViewById(R.id.quota_st);
                    totalText = view.findViewById(R.id.quota_tt);
                    avgBuyText = view.findViewById(R.id.quota_abt);
                    avgSellText = view.findViewById(R.id.quota_ast);
                    avgTotalText = view.findViewById(R.id.quota_att);
                    noQuotaText = view.findViewById(R.id.no_quota_tv);
                } else {
                    monthText = view.findViewById(R.id.quota_month);
                    noQuotaText = view.findViewById(R.id.no_quota_tv);
                    totalText = view.findViewById(R.id.quota_tt);
                    avgTotalText = view.findViewById(R.id.quota_att);
                    sumText = view.findViewById(R.id.quota_sum);
                    shRatioText = view.findViewById(R.id.sh_ratio);
                    szRatioText = view.findViewById(R.id.sz_ratio);
                    shRatioBar = view.findViewById(R.id.sh_ratio_bar);
                    szRatioBar = view.findViewById(R.id.sz_ratio_bar);
                }
                // Reads the same four theme colors into the shared adapter fields as the 31-day
                // holder does, using the same fallbacks.
                TypedArray typedArray = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{
                        R.attr.com_talrotia_list_bg, //0
                        R.attr.com_talrotia_txt01, //1
                        R.attr.com_talrotia_dashboard_hkconnect_ranking_capital_flow_increase_txt, //2
                        R.attr.com_talrotia_dashboard_hkconnect_ranking_capital_flow_decrease_txt //3
                });
                listBgColor = typedArray.getColor(0, Color.GRAY);
                textColor = typedArray.getColor(1, Color.BLACK);
                increaseColor = typedArray.getColor(2, Color.BLACK);
                decreaseColor = typedArray.getColor(3, Color.BLACK);
                typedArray.recycle();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Wraps the inflated LinearLayout in which bindAdHolder places the banner.
     */
    class AdHolder extends RecyclerView.ViewHolder {
        LinearLayout container;

        public AdHolder(LinearLayout container) {
            super(container);
            this.container = container;
        }
    }

    /**
     * Its text is set at bind time from a string resource, not from the layout.
     */
    class NoDataHolder extends RecyclerView.ViewHolder {
        private TransTextView nodataText;

        public NoDataHolder(View view) {
            super(view);
            try {
                nodataText = view.findViewById(R.id.nodata);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Carries no view fields, because the header layouts hold only static content.
     */
    class Quota31HeaderHolder extends RecyclerView.ViewHolder {
        public Quota31HeaderHolder(View view) {
            super(view);
        }
    }

    class Quota12mHeaderHolder extends RecyclerView.ViewHolder {

        /**
         * Like the 31-day header, nothing in it is bound, and the layout differs only by
         * direction.
         */
        public Quota12mHeaderHolder(View view) {
            super(view);
        }
    }
}
