/*
 * Feeds a pinned-section list of market index rows: setItems supplies the sections of index codes,
 * setRemarks the header texts, and the constructor receives the quote and icon maps that rows are
 * looked up in. getItemView fills a recycled row from the quote found for each code and blanks the
 * row when none exists, while the code "AD" instead returns one cached banner container that
 * setAdView keeps filled. bindClickListener decides per code, based on indexType, whether a row
 * tap switches to an index page, and caches that decision. Chart thumbnails share one listener
 * that opens a chart for the code stored in their tag.
 */
package app.adapters;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AdUtil;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.SectionedBaseAdapter;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.TabbedFragment;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.market.StockDataFiller;
import quote.fields.WatchlistItem;
import app.res.AttrRes;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.ViewIds;

public class MarketIndexAdapter2 extends SectionedBaseAdapter {
    /**
     * Header texts indexed by section position; while null, headers are inflated without text.
     */
    private String[] remarks;
    /**
     * Each inner list holds the codes of one section, with "AD" marking the ad slot; setItems
     * refills this same outer list instead of replacing it.
     */
    private List<List<String>> sections = new ArrayList();
    /**
     * Keyed by index code, with values cast to WatchlistItem when a row is bound; the caller's map
     * reference is kept, so its later changes show on the next bind.
     */
    private HashMap quoteMap = new HashMap();
    /**
     * Keyed by the quote's getPrevClose value; a missing key, a null value and a drawable value
     * each produce a different chart state in getItemView.
     */
    private Map iconMap = new HashMap();
    /**
     * Read once from theme attributes in the constructor, with -1 as the fallback when an
     * attribute is absent.
     */
    private int upColor, downColor, flatColor, textColor;
    private LayoutInflater inflater;
    /**
     * Set to columnWidth just before each proportion-bar layout.
     */
    private float barWidth;
    /**
     * Array from getPriceDisplayStyle whose index 0 is a color int, index 1 a Drawable and index 2
     * a visibility constant; it is overwritten for every bound row.
     */
    Object[] lastIndicatorValues = null;
    /**
     * Created on the first "AD" row and then returned for every later "AD" row.
     */
    private LinearLayout adContainer;
    private AdManagerAdView adView;
    /**
     * Fixed when the adapter is built, e.g. a screenValue of 1080 gives about 308.6 as the total
     * width for the up, unchanged and down bars.
     */
    private float columnWidth = AppJumpUtil.screenValue / 3.5F;
    private String indexType = "";
    /**
     * Caches the page position per code, including -1 for codes that must stay unclickable.
     */
    private HashMap<String, Integer> indexIds = new HashMap<>();

    public MarketIndexAdapter2(String indexType, HashMap quoteMap, Map iconMap, LayoutInflater inflater) {
        this.indexType = indexType;
        this.iconMap = iconMap;
        this.quoteMap = quoteMap;
        this.inflater = inflater;

        // The color indices 0 to 3 read below follow the order of this attribute array, and
        // recycle must come only after all four reads.
        TypedArray a = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_txt01, AttrRes.com_talrotia_price_up, AttrRes.com_talrotia_price_down, AttrRes.com_talrotia_unchange});
        textColor = a.getColor(0, -1);
        upColor = a.getColor(1, -1);
        downColor = a.getColor(2, -1);
        flatColor = a.getColor(3, -1);
        a.recycle();
    }

    // Resolves (and caches) the page position opened for an index code; -1 leaves the row not clickable.
    private void bindClickListener(final String code, View view) {
        // Because -1 results are cached too, each code runs through the mapping chain only once.
        if (!indexIds.containsKey(code)) {
            int idx = -1;
            // LocalIndex codes map to positions 0 to 9, while the ChinaIndex and MSCIIndex
            // positions start at 1.
            if ("LocalIndex".equals(indexType)) {
                if ("HSIS.HSI".equals(code))
                    idx = 0;
                else if ("HSIS.CEI".equals(code))
                    idx = 1;
                else if ("HSIS.CCI".equals(code))
                    idx = 2;
                else if ("HSIS.TEH".equals(code))
                    idx = 3;
                else if ("HSIS.BIO".equals(code))
                    idx = 4;
                else if ("HSIS.AMI".equals(code))
                    idx = 5;
                else if ("HSIS.ART".equals(code))
                    idx = 6;
                else if ("HSIS.MLH".equals(code))
                    idx = 7;
                else if ("HSIS.ES5".equals(code))
                    idx = 8;
                else if ("HSIS.C15".equals(code))
                    idx = 9;
            } else if ("ChinaIndex".equals(indexType)) {
                if ("CSI.000010".equals(code)) {
                    idx = 1;
                } else if ("CSI.000009".equals(code)) {
                    idx = 2;
                } else if ("CSI.000002".equals(code)) {
                    idx = 3;
                } else if ("GLOBAL.SZPI".equals(code) || "SZSE.399001".equals(code)) {
                    idx = 4;
                } else if ("GLOBAL.SZ100".equals(code) || "SZSE.399004".equals(code)) {
                    idx = 5;
                } else if ("GLOBAL.SZSI".equals(code) || "SZSE.399015".equals(code)) {
                    idx = 6;
                }
            } else if ("MSCIIndex".equals(indexType)) {
                if ("HSIS.MCA".equals(code)) {
                    idx = 1;
                } else if ("HSIS.MTW".equals(code)) {
                    idx = 2;
                } else if ("HSIS.MEI".equals(code)) {
                    idx = 3;
                } else if ("HSIS.MWI".equals(code)) {
                    idx = 4;
                }
            }
            // The result is stored before lookup, so the unboxing on the next line cannot meet a
            // missing key.
            indexIds.put(code, idx);
        }
        // Copied into a final local so the anonymous listener can capture it.
        final int idx = indexIds.get(code);
        // Only the page-switching index types can produce a non-negative position.
        if (idx != -1) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The branch is chosen at click time from the indexType fixed in the
                    // constructor.
                    if ("LocalIndex".equals(indexType)) {
                        // The position is handed over through the static AppJumpUtil.ipoType
                        // before menu 2 is opened.
                        MainHelper.delayRequestFullAd("");
                        AppJumpUtil.ipoType = idx;
                        AppJumpUtil.currentFragment.changeMenu(2);
                    } else if ("ChinaIndex".equals(indexType)) {
                        // When AppJumpUtil.isRealTime() is false, a ChinaIndex tap does nothing.
                        if (AppJumpUtil.isRealTime()) {
                            // When menu 92 is already showing, the current fragment is cast to
                            // TabbedFragment and the page is selected directly; otherwise the
                            // position is passed through ipoType and the main menu switches to
                            // menu 92, child 1.
                            if (ModuleManager.curMenuId == 92) {
                                ((TabbedFragment) AppJumpUtil.currentFragment).selectPage(idx);
                            } else {
                                AppJumpUtil.ipoType = idx;
                                ModuleManager.changeMainMenuByChild(92, 1);
                            }
                        }
                    } else if ("MSCIIndex".equals(indexType)) {
                        // For MSCIIndex the position only decides whether the row is clickable;
                        // the tap opens a chart for the code itself.
                        AppJumpUtil.openChart(AppJumpUtil.currentActivity, code, "I5");
                    }
                }
            });
        } else {
            // Rows are recycled, so clearing the listener stops a previous code's navigation from
            // staying on this view.
            view.setOnClickListener(null);
        }
    }

    /**
     * One listener instance serves every chart thumbnail, and the code it opens is read from the
     * tapped view's tag.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A null or empty tag makes the tap a no-op.
            if (!TextUtils.isEmpty((String) view.getTag()))
                AppJumpUtil.openChart(AppJumpUtil.currentActivity, view.getTag().toString(), "I5");
        }
    };

    /**
     * A new header is inflated on every call and the passed view is not reused; when remarks is
     * set, it needs one entry per section.
     */
    @Override
    public View getSectionHeaderView(int i, View view, ViewGroup viewGroup) {
        HeaderHolder header = new HeaderHolder();
        View convertView = inflater.inflate(LayoutRes.com_talrotia_watchlist_title_remark, viewGroup, false);
        header.titleView = convertView.findViewById(ViewIds.remark);
        AppJumpUtil.setScaledTextSize(header.titleView, 15.0F);
        if (remarks != null)
            header.titleView.setText(remarks[i]);
        return convertView;
    }

    class HeaderHolder {
        TextView titleView;
    }

    @Override
    public int getCountForSection(int group) {
        // A group past the last section yields -1 instead of a count.
        if (group >= sections.size()) return -1;
        return sections.get(group).size();
    }

    @Override
    public Object getItem(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getItemId(int groupPosition, int childPosition) {
        // Ids count one slot per header plus each row of the earlier sections, e.g. section sizes
        // 3 and 2 give group 1, child 0 the id (1 + 3) + 0 = 4.
        long v = 0;
        for (int i = 0; i < groupPosition && i < sections.size(); ++i)
            v += 1 + sections.get(i).size();
        return v + childPosition;
    }

    @Override
    public View getItemView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {

        // The code is null when either position is out of range or the section list itself is
        // null.
        String code = sections != null && groupPosition < sections.size() && sections.get(groupPosition) != null &&
                childPosition < sections.get(groupPosition).size() ? sections.get(groupPosition).get(childPosition) : null;
        if ("AD".equals(code)) {
            // Until setAdView supplies a view, the container is returned empty.
            if (adContainer == null) {
                adContainer = (LinearLayout) LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_ad_layout, parent, false);
                AdUtil.applyBannerLayout(adContainer, adView);
                if (adView != null)
                    adContainer.addView(adView);
            }
            return adContainer;
        } else {
            ItemHolder holder = null;
            // The ad container carries no tag, so when it is passed back as convertView a fresh
            // row is inflated rather than reusing it.
            if (convertView == null || convertView.getTag() == null) {
                holder = new ItemHolder();
                convertView = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_market_index_item, parent, false);
                holder.name = (TextView) convertView.findViewById(ViewIds.name);
                holder.nominal = (TransTextView) convertView.findViewById(ViewIds.nominal);
                holder.change = (TransTextView) convertView.findViewById(ViewIds.change);
                holder.changePer = (TransTextView) convertView.findViewById(ViewIds.change_per);
                holder.turnover = (TransTextView) convertView.findViewById(ViewIds.turnover);
                holder.close = (TransTextView) convertView.findViewById(ViewIds.close);
                holder.arrow = (ImageView) convertView.findViewById(ViewIds.arrow_img);
                holder.upDownBarLayout = (LinearLayout) convertView.findViewById(ViewIds.updown_bar_ly);
                holder.expandLayout = (LinearLayout) convertView.findViewById(ViewIds.expend_ly);
                holder.highLow = (TransTextView) convertView.findViewById(ViewIds.high_low);

                holder.upText = (TransTextView) convertView.findViewById(ViewIds.up_tv);
                holder.noChangeText = (TransTextView) convertView.findViewById(ViewIds.nochg_tv);
                holder.downText = (TransTextView) convertView.findViewById(ViewIds.down_tv);
                holder.upBar = (TransTextView) convertView.findViewById(ViewIds.up_bg);
                holder.unchangedBar = (TransTextView) convertView.findViewById(ViewIds.invariant_bg);
                holder.downBar = (TransTextView) convertView.findViewById(ViewIds.down_bg);
                holder.chart = (ImageView) convertView.findViewById(ViewIds.chart);
                holder.progressBar = (ProgressBar) convertView.findViewById(ViewIds.progressBar1);
                holder.noChangeText.setTextColor(flatColor);
                // Under the RED_UP setting the up and down colors are swapped for the breadth
                // texts and bars; this is applied only when a row is inflated.
                if (SettingHelper.upDownColor == SettingHelper.RED_UP) {
                    holder.upText.setTextColor(downColor);
                    holder.upBar.setBackgroundColor(downColor);
                    holder.downText.setTextColor(upColor);
                    holder.downBar.setBackgroundColor(upColor);
                } else {
                    holder.upText.setTextColor(upColor);
                    holder.upBar.setBackgroundColor(upColor);
                    holder.downText.setTextColor(downColor);
                    holder.downBar.setBackgroundColor(downColor);
                }
                convertView.setTag(holder);
            }

            holder = (ItemHolder) convertView.getTag();
            AppJumpUtil.setScaledTextSize(holder.name, 14.0F);

            // A recycled row whose code has no quote is blanked in the else branch below.
            WatchlistItem quote = code != null ? (WatchlistItem) quoteMap.get(code) : null;
            if (quote != null) {

                holder.name.setText(quote.getName());
                String prevClose = quote.getPrevClose();
                // The right-arrow marker is shown for the same ten HSIS codes that
                // bindClickListener maps under LocalIndex; it is cleared otherwise because the
                // view may be recycled.
                if ("HSIS.HSI".equals(prevClose) || "HSIS.CEI".equals(prevClose) || "HSIS.CCI".equals(prevClose)
                        || "HSIS.TEH".equals(prevClose) || "HSIS.ES5".equals(prevClose) || "HSIS.C15".equals(prevClose) ||
                        "HSIS.BIO".equals(prevClose) || "HSIS.AMI".equals(prevClose) || "HSIS.ART".equals(prevClose) ||
                        "HSIS.MLH".equals(prevClose)) {
                    Drawable right = ContextCompat.getDrawable(AppJumpUtil.currentActivity, DrawableRes.com_talrotia_index_item_arrow_right);
                    holder.name.setCompoundDrawablesWithIntrinsicBounds(null, null, right, null);
                    holder.name.setCompoundDrawablePadding(7);
                } else {
                    holder.name.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
                holder.nominal.setText(quote.getHigh());
                holder.highLow.setVisibility(View.VISIBLE);
                holder.change.setVisibility(View.VISIBLE);
                holder.changePer.setVisibility(View.VISIBLE);
                holder.change.setText(quote.getLastPrice());
                holder.changePer.setText(quote.getTime());

                // Amount and volume are joined as "amount-volume" unless both are empty, so an
                // amount of "10" with an empty volume shows "10-".
                if (quote.getVolumeText().equals("") && quote.getAmount().equals("")) {
                    holder.highLow.setText("");
                } else {
                    holder.highLow.setText(quote.getAmount() + "-" + quote.getVolumeText());
                }

                // Price color and arrow are derived from the getLastPrice text; when the result is
                // null, these views keep what they already showed.
                lastIndicatorValues = AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.appContext, quote.getLastPrice());
                if (lastIndicatorValues != null) {
                    holder.nominal.setTextColor((int) lastIndicatorValues[0]);
                    holder.change.setTextColor((int) lastIndicatorValues[0]);
                    holder.changePer.setTextColor((int) lastIndicatorValues[0]);
                    holder.arrow.setImageDrawable((Drawable) lastIndicatorValues[1]);
                    holder.arrow.setVisibility((int) lastIndicatorValues[2]);
                    // The arrow is resized to 15 by 14 on every bind.
                    AppJumpUtil.setViewSize(holder.arrow, 15, 14);
                }

                // The expanded block with breadth bars and chart appears only on page index 1 for
                // LocalIndex, and is hidden there while index data is delayed and not real time.
                if (StockDataFiller.pageIndex == 1 && indexType.equals("LocalIndex")) {
                    if (!AppJumpUtil.isRealTime() && AppJumpUtil.isIndexDelayed()) {
                        holder.expandLayout.setVisibility(View.GONE);
                    } else {
                        holder.expandLayout.setVisibility(View.VISIBLE);
                        holder.turnover.setText(quote.getChange());
                        holder.close.setText(quote.getChangeRate());

                        // A missing key shows the progress spinner, a null value shows an empty
                        // chart without a click, and a drawable shows a clickable chart.
                        if (iconMap.containsKey(quote.getPrevClose())) {
                            holder.chart.setVisibility(View.VISIBLE);
                            holder.progressBar.setVisibility(View.GONE);
                            holder.chart.setImageDrawable((Drawable) iconMap.get(quote.getPrevClose()));
                            if (iconMap.get(quote.getPrevClose()) != null) {
                                // The tag gives the shared itemClickListener the code to open.
                                holder.chart.setTag(quote.getPrevClose());
                                holder.chart.setOnClickListener(itemClickListener);
                            } else {
                                holder.chart.setOnClickListener(null);
                            }
                        } else {
                            holder.progressBar.setVisibility(View.VISIBLE);
                            holder.chart.setVisibility(View.GONE);
                            holder.chart.setImageDrawable(null);
                            holder.chart.setOnClickListener(null);
                        }
                        // Bars are laid out only when breadth detail exists, splitting barWidth
                        // among the up, unchanged and down counts.
                        if (quote.getDetail() != null) {
                            barWidth = columnWidth;
                            long up = quote.getDetail().getUp();
                            long nochg = quote.getDetail().getNo();
                            long down = quote.getDetail().getDown();
                            AppJumpUtil.layoutProportionBars(holder.upBar, holder.unchangedBar, holder.downBar, up, nochg, down, barWidth);
                        }
                    }
                } else {
                    holder.expandLayout.setVisibility(View.GONE);
                }
                // Row navigation is keyed by getPrevClose, the same value used for the icon and
                // the arrow check.
                bindClickListener(quote.getPrevClose(), convertView);
            } else {
                // Every view state a previous bind may have set is reset, so a recycled row shows
                // nothing stale.
                holder.name.setText("");
                holder.name.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                holder.nominal.setText("");
                holder.change.setText("");
                holder.changePer.setText("");
                holder.highLow.setText("");
                holder.arrow.setImageDrawable(null);
                holder.expandLayout.setVisibility(View.GONE);
                holder.chart.setImageDrawable(null);
                holder.chart.setOnClickListener(null);
                convertView.setOnClickListener(null);
            }
            return convertView;
        }
    }

    /**
     * Stored as the row's tag so later binds skip the findViewById lookups.
     */
    public class ItemHolder {
        TextView name;
        TransTextView nominal;
        TransTextView change;
        TransTextView changePer;
        TransTextView highLow;
        TransTextView turnover;
        TransTextView close;
        TransTextView upText;
        TransTextView noChangeText;
        TransTextView downText;
        TransTextView upBar;
        TransTextView unchangedBar;
        TransTextView downBar;
        ImageView arrow;
        LinearLayout upDownBarLayout;
        LinearLayout expandLayout;
        ImageView chart;
        ProgressBar progressBar;
    }

    @Override
    public int getSectionCount() {
        // Each section's header and rows are driven by this count together with
        // getCountForSection.
        if (sections == null) return 0;
        return sections.size();
    }

    public void setRemarks(String[] remarks) {
        this.remarks = remarks;
    }

    /**
     * The outer list's entries are copied in, while the inner code lists stay shared with the
     * caller.
     */
    public void setItems(List<List<String>> sections) {
        this.sections.clear();
        this.sections.addAll(sections);
    }

    /**
     * When the container already exists, its old banner is replaced at once; otherwise the view is
     * attached when the first "AD" row is built.
     */
    public void setAdView(AdManagerAdView adView) {
        this.adView = adView;
        if (adContainer != null) {
            adContainer.removeAllViews();
            AdUtil.applyBannerLayout(adContainer, adView);
            if (adView != null)
                adContainer.addView(adView);
        }
    }
}
