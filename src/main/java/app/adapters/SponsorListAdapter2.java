/*
 * Feeds a pinned-header sectioned list of IPO sponsor or underwriter rankings, one row per
 * sponsor, from a list of section keys and a map from each key to an ArrayList of HashMap rows.
 * Callers pass data through setData and an optional ad view through setAdView, and the list then
 * asks for section counts, headers and item views. Each item view splits the sponsor's listed IPOs
 * into rise, drop and flat bars weighted by their counts, shows percentages and best and worst
 * first-day performers, and colours them from theme attributes read once in the constructor. Taps
 * on a row's name or icon hand the whole data set to the IPO calendar fragment's sponsor detail
 * view.
 */
package app.adapters;

import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.SectionedBaseAdapter;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.mq.calendar.IpoCalendarFragment;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.news2.NewsHelper;
import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

public class SponsorListAdapter2 extends SectionedBaseAdapter {
    /**
     * Section keys in display order; each key looks up its rows in childrenByGroup, so the two
     * must be set together.
     */
    public List groupKeys = new ArrayList();//组标题
    /**
     * Maps each section key to an ArrayList of HashMap rows; the code casts to those types, and a
     * value of another type makes the guarded readers fall back to zero or skip the row.
     */
    public Map childrenByGroup = new HashMap();
    /**
     * Chooses the header title: "S", compared ignoring case, shows the sponsor title, and any
     * other value shows the underwriter title.
     */
    private String sponsorType = "S";//主办方/承销商
    private String sourceName;
    /**
     * Last ad row built by getItemView, replaced each time an ad row is bound.
     */
    public LinearLayout adLayout;
    public AdManagerAdView adView;


    /**
     * Theme resources and colours read from the current activity's style in the constructor and
     * reused by every item view.
     */
    int greenWireframeRes, redWireframeRes, greenBgFrameRes, redBgFrameRes, itemDefaultBarRes, greenTextColor, redTextColor, pinnedBgColor;

    /**
     * Needs a current activity at construction time, since all theme values come from its style.
     */
    public SponsorListAdapter2() {
        TypedArray array = AuxiliaryUtil.getCurActivity().obtainStyledAttributes(new int[]{
                AttrRes.com_talrotia_ipo_sponsor_green_wireframe,
                AttrRes.com_talrotia_ipo_sponsor_red_wireframe,
                AttrRes.com_talrotia_ipo_sponsor_green_bg_frame,
                AttrRes.com_talrotia_ipo_sponsor_red_bg_frame,
                AttrRes.com_talrotia_ipo_sponsor_item_default_bar,
                AttrRes.com_talrotia_ipo_sponsor_green_txt,
                AttrRes.com_talrotia_ipo_sponsor_red_txt,
                AttrRes.com_talrotia_ipo_sponsor_pinned_bg_txt
        });
        // Indexes 0 to 7 follow the order of the attribute array above, so adding or reordering
        // attributes means changing both together; missing resources and colours fall back to -1.
        greenWireframeRes = array.getResourceId(0, -1);
        redWireframeRes = array.getResourceId(1, -1);
        greenBgFrameRes = array.getResourceId(2, -1);
        redBgFrameRes = array.getResourceId(3, -1);
        itemDefaultBarRes = array.getResourceId(4, -1);
        greenTextColor = array.getColor(5, -1);
        redTextColor = array.getColor(6, -1);
        pinnedBgColor = array.getColor(7, -1);
        // The TypedArray is released only after all eight reads, since reading after recycle is
        // not allowed.
        array.recycle();
    }

    public void setAdView(AdManagerAdView adView) {
        this.adView = adView;
        // Redraws so that ad rows are rebuilt around the new ad view.
        notifyDataSetChanged();
    }

    /**
     * Does not notify the list itself, so the new data appears on the next refresh of the list.
     */
    public void setData(List groupKeys, Map childrenByGroup, String sponsorType, String sourceName) {
        // Keys and rows are replaced only when both are non-empty; an empty or null update keeps
        // the previous data on screen.
        if (groupKeys != null && groupKeys.size() > 0 && childrenByGroup != null && childrenByGroup.size() > 0) {
            this.groupKeys = groupKeys;
            this.childrenByGroup = childrenByGroup;
        }
        // Type and source name are updated even when the data was kept, so headers and detail
        // clicks follow the latest call.
        this.sponsorType = sponsorType;
        this.sourceName = sourceName;
    }

    @Override
    public int getSectionCount() {
        // Null or empty keys give no sections.
        return (groupKeys == null || groupKeys.size() == 0) ? 0 : groupKeys.size();
    }

    @Override
    public int getCountForSection(int groupPosition) {
        try {
            // A position past the last key, or no data at all, counts as an empty section.
            if (childrenByGroup == null || childrenByGroup.size() <= 0 || groupKeys == null || groupKeys.size() <= groupPosition)
                return 0;
            // The key at this position selects the section's rows; a missing entry is treated as
            // empty.
            ArrayList childs = (ArrayList) childrenByGroup.get(groupKeys.get(groupPosition));
            if (childs == null) return 0;
            return childs.size();
        } catch (Exception e) {

        }
        // Any failure while reading, such as a value that is not an ArrayList, also counts as an
        // empty section.
        return 0;
    }

    @Override
    public Object getItem(int groupPosition, int childPosition) {
        // Returns null when there is no data or the section position is past the last key.
        if (childrenByGroup == null || childrenByGroup.size() <= 0 || groupKeys == null || groupKeys.size() <= groupPosition) {
            return null;
        }
        ArrayList childs = (ArrayList) childrenByGroup.get(groupKeys.get(groupPosition));
        // Returns null when the child position is past the end of the section's rows.
        if (childs.size() <= childPosition)
            return null;
        return ((ArrayList) childrenByGroup.get(groupKeys.get(groupPosition))).get(childPosition);
    }

    @Override
    public long getItemId(int groupPosition, int childPosition) {
        long id = 0;
        try {
            // With no data every id is 0.
            if (childrenByGroup == null || childrenByGroup.size() <= 0)
                return id;
            // The id is a running index over all groups, e.g. groups of 3 and 4 items give the
            // second group's first child id 3; a null child list counts as zero.
            for (int i = 0; i < groupPosition && i < groupKeys.size(); i++) {
                id += getCountForSection(i);
            }
            id += childPosition;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    @Override
    public View getSectionHeaderView(int groupPosition, View view, ViewGroup viewGroup) {
        // The header view is built once and reused through its tag holder.
        HeaderHolder holder = null;
        if (view == null) {
            holder = new HeaderHolder();
            view = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_ipo_sponsor_item_header, null);
            holder.header = (TransTextView) view.findViewById(ViewIds.header);
            holder.lineView = view.findViewById(ViewIds.lineView);
            view.setTag(holder);
        } else {
            holder = (HeaderHolder) view.getTag();
        }
        // The separator is always hidden, and height, text size and background are reapplied on
        // each bind so a reused view matches.
        holder.lineView.setVisibility(View.GONE);
        holder.header.setBackgroundColor(pinnedBgColor);
        AppJumpUtil.setViewSize(holder.header, ViewGroup.LayoutParams.MATCH_PARENT, 44);
        AppJumpUtil.setScaledTextSize(holder.header, 16f);
        // Every section shows the same title, chosen only by sponsorType; the section key itself
        // is not shown.
        if (groupKeys != null && groupKeys.size() > 0 && groupPosition < groupKeys.size()) {
            holder.header.setText("S".equalsIgnoreCase(sponsorType) ? AppJumpUtil.getResString(StringRes2.com_talrotia_IPO_sponsor_pinned_top10_sponsors) : AppJumpUtil.getResString(StringRes2.com_talrotia_IPO_sponsor_pinned_top10_underwriters));
        }


        return view;
    }

    @Override
    public View getItemView(int groupPosition, int childPosition, View view, ViewGroup viewGroup) {
        // Rows whose map has "AD" equal to "AD1" are drawn as ad rows; any other value, or a
        // missing row, falls through to a normal item.
        String adType = "";
        try {
            if (childrenByGroup != null && childrenByGroup.size() > 0 && groupKeys != null && groupKeys.size() > groupPosition && ((ArrayList) childrenByGroup.get(groupKeys.get(groupPosition))).size() > childPosition) {
                HashMap childData = (HashMap) ((ArrayList) childrenByGroup.get(groupKeys.get(groupPosition))).get(childPosition);
                adType = "" + childData.get("AD");
            }
            if ("AD1".equals(adType)) {
                // The ad row is returned at once and none of the item binding below runs for it.
                adLayout = NewsHelper.inflateAdLayout(this.adView, viewGroup);
                return adLayout;
            }
        } catch (Exception e) {
        }
        ItemHolder holder = null;
        // A reused view without a tag is inflated again rather than cast, so only views built here
        // with an ItemHolder are rebound.
        if (view == null || view.getTag() == null) {
            holder = new ItemHolder();
            // Inflating against the parent without attaching keeps the parent's layout params,
            // which the bar weights below rely on.
            view = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_ipo_sponsor_item, viewGroup, false);
            holder.nameText = (TextView) view.findViewById(ViewIds.header);
            holder.detailIcon = (ImageView) view.findViewById(ViewIds.iv_header);
            holder.avgChangeText = (TextView) view.findViewById(ViewIds.tv_avgchg);
            holder.extendBar = (LinearLayout) view.findViewById(ViewIds.extend_bar);
            holder.extendBarTitle = (RelativeLayout) view.findViewById(ViewIds.extend_barTitle);
            holder.raiseBar = (LinearLayout) view.findViewById(ViewIds.tv_leftBar);
            holder.dropBar = (LinearLayout) view.findViewById(ViewIds.tv_rightBar);
            holder.flatBar = (LinearLayout) view.findViewById(ViewIds.tv_flat);
            holder.raiseText = (TransTextView) view.findViewById(ViewIds.tv_raise);
            holder.dropText = (TransTextView) view.findViewById(ViewIds.tv_drop);
            holder.firstDayUpText = (TransTextView) view.findViewById(ViewIds.tv_firstDayUp);
            holder.firstDayDownText = (TransTextView) view.findViewById(ViewIds.tv_firstDayDown);
            holder.bestTitleText = ((TransTextView) view.findViewById(ViewIds.tv_bestOptimal));
            holder.bestCompanyText = (TransTextView) view.findViewById(ViewIds.tv_bestCompany);
            holder.bestFirstDayText = (TransTextView) view.findViewById(ViewIds.tv_best_FirstDay);
            holder.worstTitleText = ((TransTextView) view.findViewById(ViewIds.tv_worstOptimal));
            holder.worstCompanyText = (TransTextView) view.findViewById(ViewIds.tv_worstCompany);
            holder.worstFirstDayText = (TransTextView) view.findViewById(ViewIds.tv_worst_firstDay);
            holder.bestLayout = (LinearLayout) view.findViewById(ViewIds.ll_best);
            holder.worstLayout = (LinearLayout) view.findViewById(ViewIds.ll_worst);
            holder.dividingLine = view.findViewById(ViewIds.dividingLine);
            //字體大小
            AppJumpUtil.setScaledTextSize(holder.nameText, 16f);
            AppJumpUtil.setScaledTextSize(holder.avgChangeText, 18f);
            AppJumpUtil.setScaledTextSize(holder.firstDayUpText, 16f);
            AppJumpUtil.setScaledTextSize(holder.firstDayDownText, 16f);
            AppJumpUtil.setScaledTextSize(holder.raiseText, 16f);
            AppJumpUtil.setScaledTextSize(holder.dropText, 16f);
            AppJumpUtil.setScaledTextSize(holder.bestCompanyText, 14f);
            AppJumpUtil.setScaledTextSize(holder.bestFirstDayText, 16f);
            AppJumpUtil.setScaledTextSize(holder.worstCompanyText, 14f);
            AppJumpUtil.setScaledTextSize(holder.worstFirstDayText, 16f);
            // The bars get a fixed height of 20 and a width of 0, so their widths come only from
            // the layout weights set at bind time.
            AppJumpUtil.setViewSize(holder.extendBar, ViewGroup.LayoutParams.MATCH_PARENT, 20);
            AppJumpUtil.setViewSize(holder.raiseBar, 0, 20);
            AppJumpUtil.setViewSize(holder.dropBar, 0, 20);
            AppJumpUtil.setViewSize(holder.flatBar, 0, 20);
            AppJumpUtil.setViewSize(holder.extendBarTitle, ViewGroup.LayoutParams.MATCH_PARENT, 20);
            view.setTag(holder);
        } else {
            holder = (ItemHolder) view.getTag();
        }
        try {
            // Each step is checked before the cast, so a short or missing section leaves the
            // reused view with its old content instead of throwing.
            if (childrenByGroup != null && childrenByGroup.size() > 0 && groupKeys != null && groupKeys.size() > groupPosition && childrenByGroup.get(groupKeys.get(groupPosition)) != null && ((ArrayList) childrenByGroup.get(groupKeys.get(groupPosition))).size() > childPosition) {
                HashMap childData = (HashMap) ((ArrayList) childrenByGroup.get(groupKeys.get(groupPosition))).get(childPosition);
                if (childData != null && childData.size() > 0) {
                    // The codes are captured as final strings for the click listeners; a missing
                    // key becomes the text "null".
                    final String bestCode = String.valueOf(childData.get("beststockcode"));
                    final String worstCode = String.valueOf(childData.get("worststockcode"));
                    holder.nameText.setText(StringUtil.nullToDash(String.valueOf(childData.get("name"))));
                    holder.bestTitleText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_IPO_sponsor_best_perform));
                    holder.worstTitleText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_IPO_sponsor_worst_perform));
                    holder.bestCompanyText.setText(StringUtil.nullToDash(bestCode + " " + childData.get("beststockname")));
                    holder.bestFirstDayText.setText(StringUtil.nullToDash(String.valueOf(childData.get("bestpercentchgonlistday"))));
                    holder.worstCompanyText.setText(StringUtil.nullToDash(worstCode + " " + childData.get("worststockname")));
                    holder.worstFirstDayText.setText(StringUtil.nullToDash(String.valueOf(childData.get("worstpercentchgonlistday"))));
                    String totalipocnt = "" + childData.get("totalipocnt");
                    String totalipoinitraisecnt = "" + childData.get("totalipoinitraisecnt");
                    String totalipoinitdropcnt = "" + childData.get("totalipoinitdropcnt");
                    // Shows raised count over total, for example 6 and 10 give "6/10"; a blank or
                    // zero total gives "--".
                    String initUpDay = StringUtil.isBlank(totalipocnt) || StringUtil.isBlank(totalipoinitraisecnt) || totalipocnt.equalsIgnoreCase("0") ? "--" : totalipoinitraisecnt + "/" + totalipocnt;
                    String initDownDay = StringUtil.isBlank(totalipocnt) || StringUtil.isBlank(totalipoinitdropcnt) || totalipocnt.equalsIgnoreCase("0") ? "--" : totalipoinitdropcnt + "/" + totalipocnt;
                    holder.firstDayUpText.setText(initUpDay);
                    holder.firstDayDownText.setText(initDownDay);
                    // The bars are assumed to sit in a LinearLayout, since weights exist only on
                    // LinearLayout.LayoutParams.
                    LinearLayout.LayoutParams raiseLp = (LinearLayout.LayoutParams) holder.raiseBar.getLayoutParams();
                    LinearLayout.LayoutParams dropLp = (LinearLayout.LayoutParams) holder.dropBar.getLayoutParams();
                    LinearLayout.LayoutParams flatLp = (LinearLayout.LayoutParams) holder.flatBar.getLayoutParams();
                    String strHitRatio = String.valueOf(childData.get("totalipoinitavgchg"));
                    String strTotal = String.valueOf(childData.get("totalipocnt"));
                    String strRaise = String.valueOf(childData.get("totalipoinitraisecnt"));
                    String strDrop = String.valueOf(childData.get("totalipoinitdropcnt"));
                    // 解析数字字符串,转换为数字
                    float floatTotal = 0.0f;
                    float floatRaise = 0.0f;
                    float floatDrop = 0.0f;
                    float floatFlat = 0.0f;
                    try {
                        // Counts that fail to parse become 0, and negative counts are clamped to 0
                        // before the flat share is derived.
                        floatTotal = StringUtil.parseFloatWithDefault(strTotal, 0);
                        floatRaise = StringUtil.parseFloatWithDefault(strRaise, 0);
                        floatDrop = StringUtil.parseFloatWithDefault(strDrop, 0);
                        floatTotal = (floatTotal < 0) ? 0 : floatTotal;
                        floatRaise = (floatRaise < 0) ? 0 : floatRaise;
                        floatDrop = (floatDrop < 0) ? 0 : floatDrop;
                        // Flat is what is left of the total, for example total 10, raise 6 and
                        // drop 3 give flat 1, so the bars are weighted 6:3:1.
                        floatFlat = floatTotal - floatRaise - floatDrop;
                        //避免异常情况下数据异常,为负时置为0
                        floatFlat = (floatFlat < 0) ? 0 : floatFlat;
                        //设置权重
                        raiseLp.weight = floatRaise;
                        dropLp.weight = floatDrop;
                        flatLp.weight = floatFlat;
                    } catch (Exception e) {
                        // If anything in the block fails, both counts are reset to 0, which later
                        // picks the "no rise, no drop" background.
                        floatRaise = 0.0f;
                        floatDrop = 0.0f;
                    }
                    // 百分比显示
                    String strPercentageRaise = "";
                    String strPercentageDrop = "";
                    try {
                        DecimalFormat df = new DecimalFormat("0.00%");
                        // A zero count leaves its percentage blank, which shows "--" below.
                        if (floatRaise == 0) {
                            strPercentageRaise = "";
                        } else {
                            // The share of the total formatted with two decimals, for example 6 of
                            // 10 gives "60.00%".
                            strPercentageRaise = df.format(floatRaise / floatTotal);
                        }
                        if (floatDrop == 0) {
                            strPercentageDrop = "";
                        } else {
                            strPercentageDrop = df.format(floatDrop / floatTotal);
                        }
                    } catch (Exception e) {

                    }

                    // The average change has its percent sign stripped, is reformatted to 2
                    // decimals and gets the sign back; the rise and drop shares are reformatted
                    // the same way with 0 decimals.
                    holder.avgChangeText.setText(StringUtil.isBlank(strHitRatio) ? "--" : StringUtil.formatDecimal(strHitRatio.replace("%", ""), 2, true) + "%");
                    holder.raiseText.setText(StringUtil.isBlank(strPercentageRaise) ? "--" : StringUtil.formatDecimal(strPercentageRaise.replace("%", ""), 0, false) + "%");
                    holder.dropText.setText(StringUtil.isBlank(strPercentageDrop) ? "--" : StringUtil.formatDecimal(strPercentageDrop.replace("%", ""), 0, false) + "%");
                    // The changed weights take effect only when the params are set back on each
                    // bar.
                    holder.raiseBar.setLayoutParams(raiseLp);
                    holder.dropBar.setLayoutParams(dropLp);
                    holder.flatBar.setLayoutParams(flatLp);
                    // Each style array's first entry is used as a text colour for the value it was
                    // built from.
                    Object[] changeStyle = AppJumpUtil.getChangeStyle(AppJumpUtil.appContext, strHitRatio);
                    Object[] worstChangeStyle = AppJumpUtil.getChangeStyle(AppJumpUtil.appContext, String.valueOf(childData.get("worstpercentchgonlistday")));
                    Object[] bestChangeStyle = AppJumpUtil.getChangeStyle(AppJumpUtil.appContext, String.valueOf(childData.get("bestpercentchgonlistday")));
                    Object[] upMarketStyle = AppJumpUtil.getUpDownColors(true);
                    Object[] downMarketStyle = AppJumpUtil.getUpDownColors(false);
                    Object[] upDownResource = AppJumpUtil.getUpDownResources();
                    if (changeStyle != null && changeStyle.length > 0) {
                        holder.avgChangeText.setTextColor((int) changeStyle[0]);
                    }
                    if (worstChangeStyle != null && worstChangeStyle.length > 0) {
                        holder.worstFirstDayText.setTextColor((int) worstChangeStyle[0]);
                    }
                    if (bestChangeStyle != null && bestChangeStyle.length > 0) {
                        holder.bestFirstDayText.setTextColor((int) bestChangeStyle[0]);
                    }
                    // Needs at least six resources: 0, 1 and 5 are the rise, drop and flat bar
                    // backgrounds, and 2, 3 and 4 are the full-width backgrounds for the one-sided
                    // and empty cases.
                    if (upDownResource != null && upDownResource.length > 5) {
                        holder.raiseBar.setBackgroundResource((int) upDownResource[0]);
                        holder.dropBar.setBackgroundResource((int) upDownResource[1]);
                        holder.flatBar.setBackgroundResource((int) upDownResource[5]);
                        // Clearing the extend bar first stops a reused row from keeping the
                        // background of the row it showed before.
                        holder.extendBar.setBackgroundResource(0);
                        // With only rises, only drops or neither, the full-width bar takes one
                        // background and the rise and drop bars are cleared; when both counts are
                        // positive the three weighted bars keep their own backgrounds.
                        if (floatRaise > 0 && floatDrop == 0) {
                            holder.extendBar.setBackgroundResource((int) upDownResource[3]);
                            resetBackgrounds(holder.raiseBar, holder.dropBar);
                        } else if (floatRaise == 0 && floatDrop > 0) {
                            holder.extendBar.setBackgroundResource((int) upDownResource[4]);
                            resetBackgrounds(holder.raiseBar, holder.dropBar);
                        } else if ((floatRaise == 0 && floatDrop == 0) ||
                                (floatRaise < 0 || floatDrop < 0)) {
                            holder.extendBar.setBackgroundResource((int) upDownResource[2]);
                            resetBackgrounds(holder.raiseBar, holder.dropBar);
                        }
                    }
                    // Rise texts take the up colour; the best-performer box always uses the green
                    // theme values whenever the up colours are present.
                    if (upMarketStyle != null && upMarketStyle.length > 2) {
                        holder.raiseText.setTextColor((int) upMarketStyle[0]);
                        holder.firstDayUpText.setTextColor((int) upMarketStyle[0]);
                        holder.bestTitleText.setTextColor(greenTextColor);
                        holder.bestTitleText.setBackgroundResource(greenBgFrameRes);
                        holder.bestLayout.setBackgroundResource(greenWireframeRes);
                    }
                    // Drop texts take the down colour; the worst-performer box always uses the red
                    // theme values whenever the down colours are present.
                    if (downMarketStyle != null && downMarketStyle.length > 2) {
                        holder.dropText.setTextColor((int) downMarketStyle[0]);
                        holder.firstDayDownText.setTextColor((int) downMarketStyle[0]);
                        holder.worstTitleText.setTextColor(redTextColor);
                        holder.worstTitleText.setBackgroundResource(redBgFrameRes);
                        holder.worstLayout.setBackgroundResource(redWireframeRes);
                    }
                    // Made visible first so a reused row doesn't keep it hidden; it is hidden only
                    // for the second row of the first section when an AppJumpUtil flag is off and
                    // chart mode is 2.
                    holder.dividingLine.setVisibility(View.VISIBLE);
                    if (!AppJumpUtil.appsFlyerEnabled && LoginState.getChartMode() == 2 && groupPosition == 0 && 1 == childPosition) {
                        holder.dividingLine.setVisibility(View.GONE);
                    }

                    // Listeners are set again on every bind so a reused view acts on the row it
                    // now shows.
                    holder.bestCompanyText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the stock page only for a non-blank code whose parsed value is
                            // not -1, and only when a menu callback is registered.
                            if (!StringUtil.isBlank(bestCode)) {
                                int stockId = StringUtil.parseIntSafe(bestCode);
                                if (AppJumpUtil.getMenuCallback() != null && stockId != -1) {
                                    AppJumpUtil.getMenuCallback().showSecBase(bestCode, true);
                                }
                            }
                        }
                    });
                    holder.worstCompanyText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!StringUtil.isBlank(worstCode)) {
                                int stockId = StringUtil.parseIntSafe(worstCode);
                                if (AppJumpUtil.getMenuCallback() != null && stockId != -1) {
                                    AppJumpUtil.getMenuCallback().showSecBase(worstCode, true);
                                }
                            }
                        }
                    });
                    holder.nameText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Acts only while the current fragment is the IPO calendar; elsewhere
                            // a tap does nothing.
                            BaseFragment currentFragment = AppJumpUtil.currentFragment;
                            if (currentFragment != null && currentFragment instanceof IpoCalendarFragment) {
                                // Passes all sections and keys with this row's child position but
                                // not its section position, then switches to the detail view for
                                // the current type and schedules a full-screen ad.
                                if (childrenByGroup != null && childrenByGroup.size() > 0 && groupKeys != null) {
                                    ((IpoCalendarFragment) AppJumpUtil.currentFragment).sponsorFragment.setUnderwriterData(childrenByGroup, groupKeys, childPosition, getSponsorType(SponsorListAdapter2.this), getSourceName(SponsorListAdapter2.this));
                                    ((IpoCalendarFragment) AppJumpUtil.currentFragment).showSponsorDetails(getSponsorType(SponsorListAdapter2.this));
                                    MainHelper.delayRequestFullAd("");
                                }
                            }
                        }
                    });
                    holder.detailIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same hand-off as tapping the name, so the icon and the name open the
                            // same detail view.
                            BaseFragment currentFragment = AppJumpUtil.currentFragment;
                            if (currentFragment != null && currentFragment instanceof IpoCalendarFragment) {
                                if (childrenByGroup != null && childrenByGroup.size() > 0 && groupKeys != null) {
                                    ((IpoCalendarFragment) AppJumpUtil.currentFragment).sponsorFragment.setUnderwriterData(childrenByGroup, groupKeys, childPosition, getSponsorType(SponsorListAdapter2.this), getSourceName(SponsorListAdapter2.this));
                                    ((IpoCalendarFragment) AppJumpUtil.currentFragment).showSponsorDetails(getSponsorType(SponsorListAdapter2.this));
                                    MainHelper.delayRequestFullAd("");
                                }
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
        }


        return view;
    }

    /**
     * Views found once when an item is inflated and stored in its tag, so binding a reused row
     * needs no further lookups.
     */
    private class ItemHolder {
        TextView avgChangeText;
        TextView nameText;
        ImageView detailIcon;
        RelativeLayout extendBarTitle;
        LinearLayout raiseBar, dropBar, flatBar, extendBar, bestLayout, worstLayout;
        TransTextView firstDayUpText, firstDayDownText, raiseText, dropText, bestTitleText, bestCompanyText, bestFirstDayText, worstTitleText, worstCompanyText, worstFirstDayText;
        View dividingLine;//分割线

    }

    /**
     * Views of a section header, kept in the header's tag.
     */
    private class HeaderHolder {
        TransTextView header;
        View lineView;
    }

    /**
     * 重置涨跌涨幅列的背景...
     */
    private void resetBackgrounds(LinearLayout leftBar, LinearLayout rightBar) {
        // A resource id of 0 removes the background, leaving the full-width bar set by the caller
        // as the only visible fill.
        leftBar.setBackgroundResource(0);
        rightBar.setBackgroundResource(0);
    }

    /**
     * The click listeners call this when tapped, so they pass the type set by the latest setData
     * rather than the one in use when the row was bound.
     */
    static String getSponsorType(SponsorListAdapter2 adapter) {
        return adapter.sponsorType;
    }

    /**
     * Read at click time like the type, so a later setData changes the source name that is passed
     * to the detail view.
     */
    static String getSourceName(SponsorListAdapter2 adapter) {
        return adapter.sourceName;
    }
}
