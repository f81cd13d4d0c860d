/*
 * Binds a list of futures quote rows to a RecyclerView, where each row is a ViewPager holding one
 * or two depth panels: the first for the code in items and an optional second for the code in
 * headers at the same position. The constructor measures a detached panel to fix the collapsed and
 * expanded row heights, and reads the theme's day/night, active/inactive palette once.
 * onBindViewHolder decides which pages a row shows, fills each panel through bindQuote and
 * bindVcmInfo, and sizes the pager from the shared selectedIndex. A page swipe records the page in
 * viewTypeMap and lastPushTag and recolours the row through setIndicatorColors, so a later rebind
 * returns to the same page.
 */
package app.futures.watchlist;

import android.annotation.SuppressLint;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.FutureClickView;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.SettingHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.model.IntervalSeries;
import app.model.KeyedItems;
import app.model.PriceInterval;
import app.model.TextRecord;

import app.res.AttrRes;
import app.res.ColorRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import app.pager.CircleIndicator2;
import app.pager.PageSelectListener;
import app.pager.ViewListPagerAdapter;

import chart.popup.CodeValidator;

/**
 * Rows are looked up by the same position in items and headers. items needs an entry for every
 * row, since getItemCount uses its size, while headers may be shorter or hold empty strings for
 * rows with a single page.
 */
public class FutureWatchlistAdapter extends ChartRecyclerAdapter {

    private PullToRefreshLayout pullToRefreshLayout;
    /**
     * Row pager heights in pixels, measured once in the constructor: collapsed with the expand
     * section gone, expanded with it shown, and selectedItemHeight adding heightOverride to the
     * expanded height.
     */
    private int collapsedHeight;
    private int expandedHeight;
    private int selectedItemHeight;

    /**
     * Theme colours for the row background (Bg) and panel body (MainBg), split by selected versus
     * not and by day versus night page. Each falls back to black when the attribute is missing.
     */
    private int activeDayBg;
    private int activeDayMainBg;
    private int monthTextColor;
    private int inactiveDayBg;
    private int inactiveDayMainBg;
    private int inactiveDayTextColor;
    private int activeNightBg;
    private int activeNightMainBg;
    private int inactiveNightBg;
    private int inactiveNightMainBg;
    private int inactiveNightTextColor;

    public FutureWatchlistAdapter(List items, List headers, Map holderMap, ItemSelectListener selectListener, PullToRefreshLayout pullToRefreshLayout) {
        this.items.clear();
        this.headers.clear();
        this.items.addAll(items);
        this.headers.addAll(headers);
        this.holderMap = holderMap;
        this.pullToRefreshLayout = pullToRefreshLayout;
        this.selectListener = selectListener;
        // The inflater comes from the current activity, so inflated views pick up its theme. It is
        // reused by onCreateViewHolder and by each row holder to build its panels.
        inflater = LayoutInflater.from(AppJumpUtil.currentActivity);
        // Inflates a throwaway depth panel with no parent only to measure it. measure(0, 0) passes
        // an UNSPECIFIED spec, so the panel reports its natural height.
        @SuppressLint("InflateParams") View view = inflater.inflate(LayoutRes.com_talrotia_future_depth_item, null);
        View expandView = view.findViewById(ViewIds.expand_view);
        // Measuring twice, first with the expand section gone and then visible, gives the two
        // heights. The order matters because each getMeasuredHeight reads the most recent measure.
        expandView.setVisibility(View.GONE);
        view.measure(0, 0);
        collapsedHeight = view.getMeasuredHeight();
        expandView.setVisibility(View.VISIBLE);
        view.measure(0, 0);
        expandedHeight = view.getMeasuredHeight();
        // The selected row gets an extra third of baseSize on top of the expanded height. For
        // example, a baseSize of 900 gives heightOverride 300, so selectedItemHeight is 300 plus
        // expandedHeight.
        heightOverride = (int) (AppJumpUtil.baseSize / 3f);
        selectedItemHeight = heightOverride + expandedHeight;

        TypedArray array = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{
                AttrRes.com_talrotia_futures_active_day_bg,
                AttrRes.com_talrotia_futures_active_day_main_bg,
                AttrRes.com_talrotia_futures_mth_txt,
                AttrRes.com_talrotia_futures_inactive_day_bg,
                AttrRes.com_talrotia_futures_inactive_day_main_bg,
                AttrRes.com_talrotia_futures_inactive_day_txt,
                AttrRes.com_talrotia_futures_active_night_bg,
                AttrRes.com_talrotia_futures_active_night_main_bg,
                AttrRes.com_talrotia_futures_inactive_night_bg,
                AttrRes.com_talrotia_futures_inactive_night_main_bg,
                AttrRes.com_talrotia_futures_inactive_night_txt
        });
        // obtainStyledAttributes returns one slot per requested attribute, so indices is simply 0
        // to 10. Each getColor below must stay in the same order as the attribute list.
        final int[] indices = new int[array.length()];
        for (int i = 0; i < indices.length; i++)
            indices[i] = i;
        activeDayBg = array.getColor(indices[0], Color.BLACK);
        activeDayMainBg = array.getColor(indices[1], Color.BLACK);
        monthTextColor = array.getColor(indices[2], Color.BLACK);
        inactiveDayBg = array.getColor(indices[3], Color.BLACK);
        inactiveDayMainBg = array.getColor(indices[4], Color.BLACK);
        inactiveDayTextColor = array.getColor(indices[5], Color.BLACK);
        activeNightBg = array.getColor(indices[6], Color.BLACK);
        activeNightMainBg = array.getColor(indices[7], Color.BLACK);
        inactiveNightBg = array.getColor(indices[8], Color.BLACK);
        inactiveNightMainBg = array.getColor(indices[9], Color.BLACK);
        inactiveNightTextColor = array.getColor(indices[10], Color.BLACK);
        // The TypedArray is recycled only after all eleven colours have been read from it.
        array.recycle();
    }

    @Override
    public int getItemCount() {
        // Row count follows items alone; headers is bounds-checked where its presence decides the
        // second page.
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so an id changes when rows shift and does not follow a particular
        // quote.
        return position;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final WatchlistViewHolder viewHolder = (WatchlistViewHolder) holder;
        // The position is stored before setIndicatorColors because that method compares it with
        // selectedIndex to choose the active or inactive palette.
        viewHolder.position = position;
        // Colours the row for the page currently shown, before the page set is adjusted below.
        // Here the page index, not the row, chooses day (page 0) or night colours.
        setIndicatorColors(viewHolder, viewHolder.picturePager.getCurrentItem());
        // the second page is only shown when a second code exists for this row
        if (headers != null && headers.size() > position && !TextUtils.isEmpty((CharSequence) headers.get(position))) {
            // depthViewB is added back only if it was removed for an earlier row. A new adapter is
            // set because ViewListPagerAdapter is built from the list of views.
            if (!viewHolder.depthViews.contains(viewHolder.depthViewB)) {
                viewHolder.depthViews.add(viewHolder.depthViewB);
                viewHolder.pagerAdapter = new ViewListPagerAdapter(viewHolder.depthViews);
                viewHolder.picturePager.setAdapter(viewHolder.pagerAdapter);
                viewHolder.circlesLayout.setVisibility(View.VISIBLE);
            }
        } else if (viewHolder.depthViews.contains(viewHolder.depthViewB)) {
            // Moves to page 0 before dropping the second panel, so the pager is not left on a page
            // that is about to go. The circles become INVISIBLE rather than GONE, so the row keeps
            // its layout space.
            viewHolder.picturePager.setCurrentItem(0, false);
            viewHolder.pagerAdapter.notifyDataSetChanged();
            viewHolder.depthViews.remove(viewHolder.depthViewB);
            viewHolder.pagerAdapter = new ViewListPagerAdapter(viewHolder.depthViews);
            viewHolder.picturePager.setAdapter(viewHolder.pagerAdapter);
            viewHolder.circlesLayout.setVisibility(View.INVISIBLE);
        }
        DepthViewHolder viewHolderA = (DepthViewHolder) viewHolder.primaryPanel;
        DepthViewHolder viewHolderB = (DepthViewHolder) viewHolder.secondaryPanel;
        FutureQuote item1 = findItem(items, position);
        bindQuote(position, item1, (DepthViewHolder) viewHolder.primaryPanel);
        FutureQuote item2 = findItem(headers, position);
        bindQuote(position, item2, (DepthViewHolder) viewHolder.secondaryPanel);

        int height;
        // Unselected rows use collapsedHeight. The selected row opens both panels' expand sections
        // and grows to selectedItemHeight.
        height = collapsedHeight;
        if (selectedIndex == position) {
            viewHolderA.expandView.setVisibility(View.VISIBLE);
            viewHolderB.expandView.setVisibility(View.VISIBLE);
            height = selectedItemHeight;
            // When the first quote's getPosition() exceeds 1, the row uses expandedHeight without
            // the extra heightOverride, and the orientation listener is turned off.
            if (item1 != null && item1.getPosition() > 1) {
                height = expandedHeight;
                AppJumpUtil.getOrientationEventListener().disable();
            } else {
                // Otherwise the listener stays enabled only while the code on the visible page
                // passes CodeValidator, and a valid code also becomes lastPushTag. For an invalid
                // code, the disable in the else branch overrides this enable.
                AppJumpUtil.getOrientationEventListener().enable();
                String tag;
                // Page 0 shows the items code and page 1 the headers code. Page 1 exists only when
                // headers had a non-empty entry for this row.
                if (viewHolder.picturePager.getCurrentItem() == 0) {
                    tag = (String) items.get(position);
                } else {
                    tag = (String) headers.get(position);
                }
                if (CodeValidator.isValidCode(tag)) {
                    AppJumpUtil.lastPushTag = tag;
                    AppJumpUtil.getOrientationEventListener().enable();
                } else {
                    AppJumpUtil.getOrientationEventListener().disable();
                }
            }
        } else {
            viewHolderA.expandView.setVisibility(View.GONE);
            viewHolderB.expandView.setVisibility(View.GONE);
        }
        // The height is applied to the ViewPager, not the row, so the row grows or shrinks with
        // the pager.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        viewHolder.picturePager.setLayoutParams(lp);

        bindChartHolder(viewHolder, item1, item2, position);

        // Panel A is always clickable. Panel B gets a listener only when a second quote exists,
        // and is cleared otherwise so a recycled view does not keep an older row's listener.
        viewHolder.depthViewA.setOnClickListener(new ItemClickListener(position, item1, item2, viewHolder));
        if (item2 != null) {
            viewHolder.depthViewB.setOnClickListener(new ItemClickListener(position, item1, item2, viewHolder));
        } else {
            viewHolder.depthViewB.setOnClickListener(null);
        }
        // Restores the page this row last showed, as recorded by the page listener in viewTypeMap.
        // Passing false jumps to the page without animation.
        if (viewTypeMap != null && viewTypeMap.get(position) >= 0) {
            viewHolder.picturePager.setCurrentItem(viewTypeMap.get(position), false);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Each row is inflated against the RecyclerView without being attached; the holder then
        // builds its own two depth panels.
        return new WatchlistViewHolder(inflater.inflate(LayoutRes.com_talrotia_future_quote_watchlist_item, viewGroup, false));
    }

    /**
     * Here position is the pager page, not the row: page 0 uses the day colours and any other page
     * the night colours, for both the row background and the bottom view.
     */
    private void setIndicatorColors(WatchlistViewHolder holder, int position) {
        if (holder.position == selectedIndex) {
            holder.itemView.setBackgroundColor(position == 0 ? activeDayBg : activeNightBg);
            holder.bottomView.setBackgroundColor(position == 0 ? activeDayMainBg : activeNightMainBg);
        } else {
            holder.itemView.setBackgroundColor(position == 0 ? inactiveDayBg : inactiveNightBg);
            holder.bottomView.setBackgroundColor(position == 0 ? inactiveDayMainBg : inactiveNightMainBg);
        }
    }

    /**
     * Fills one panel from a quote. A null quote skips everything, so that panel keeps whatever it
     * showed before.
     */
    private void bindQuote(int position, FutureQuote item, DepthViewHolder holder) {
        if (item != null) {
            String code = item.getCode();
            holder.nominalText.setText(item.getNominal());
            // Change and percent are joined by two spaces in a single text view.
            holder.changeText.setText(item.getChange() + "  " + item.getChangePercent());
            // The returned array is read by index as colour, arrow drawable and visibility. The
            // colour is applied to both the price and the change text.
            Object[] objs = AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.appContext, item.getChange());// color , drawable, visibility
            holder.nominalText.setTextColor((int) objs[0]);
            holder.changeText.setTextColor((int) objs[0]);
            holder.arrowImage.setImageDrawable((Drawable) objs[1]);
            holder.arrowImage.setVisibility((int) objs[2]);

            // The default text colour is read from the theme on every bind. It is used when the
            // premium is zero or empty.
            final TypedArray array = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[] {
                    AttrRes.com_talrotia_txt01,
            });
            int txtColor = array.getColor(0, Color.BLACK);
            array.recycle();

            // premText is first set to the raw value, and the branches below may replace it.
            holder.premNameText.setText(item.getWaterState());
            holder.premText.setText(item.getWater());
            if (!TextUtils.isEmpty(item.getWater())) {
                holder.premNameText.setVisibility(View.VISIBLE);
                // English keeps the sign. Other languages strip it, and replace removes every '+'
                // or '-' in the string, not only the leading one.
                if ("eng".equals(SettingHelper.getLang())) {
                    holder.premText.setText(item.getWater());
                } else {
                    if (item.getWater().startsWith("-")) {
                        holder.premText.setText(item.getWater().replace("-", ""));
                    }
                    if (item.getWater().startsWith("+")) {
                        holder.premText.setText(item.getWater().replace("+", ""));
                    }

                }
                // Colour follows the parsed sign. For example, "+1.5" gives the up colour and
                // "-0.3" the down colour, while 0 falls back to txtColor.
                if (StringUtil.parseDoubleSafe(item.getWater()) > 0) {
                    holder.premNameText.setTextColor(AppJumpUtil.getUpDownColor(true));
                    holder.premText.setTextColor(AppJumpUtil.getUpDownColor(true));
                } else if (StringUtil.parseDoubleSafe(item.getWater()) < 0) {
                    holder.premNameText.setTextColor(AppJumpUtil.getUpDownColor(false));
                    holder.premText.setTextColor(AppJumpUtil.getUpDownColor(false));
                } else {
                    holder.premNameText.setTextColor(txtColor);
                    holder.premText.setTextColor(txtColor);
                }
            } else {
                // With no premium only the label is hidden; premText still holds the empty value
                // set above.
                holder.premNameText.setVisibility(View.GONE);
                holder.premNameText.setTextColor(txtColor);
                holder.premText.setTextColor(txtColor);
            }

            holder.prvVolText.setText(item.getOpenInterest());
            holder.golText.setText(item.getTotalVolume());
            holder.nolText.setText(item.getOpenVolume());
            holder.highText.setText(item.getHigh());
            holder.lowText.setText(item.getLow());
            holder.openText.setText(item.getPreviousClose());
            holder.closeText.setText(item.getLastPrice());
            holder.volText.setText(item.getTurnover());
            holder.tickText.setText(item.getDivisor());
            holder.volTickText.setText(item.getRatio());

            // Depth levels 0 to 9 use keys "0A" to "9A" for asks and "0B" to "9B" for bids. A null
            // depth clears all ten levels.
            KeyedItems depth = item.getDepth();
            if(depth == null){
                for (int i = 0; i < holder.askTexts.length; i++) {
                    holder.askTexts[i].setText("");
                    holder.bidTexts[i].setText("");
                    holder.askQtyTexts[i].setText("");
                    holder.bidQtyTexts[i].setText("");
                }
            }else{
                Map<String, TextRecord> map = depth.getItemsByKey();
                if (map != null && map.size() > 0) {

                    for (int i = 0; i < holder.askTexts.length; i++) {
                        // Asks read getUnit for the price and getTag for the quantity, bids read
                        // getValue and getLabel, and both prices are formatted against the quote
                        // code. A level whose key is absent keeps its current text, and an empty
                        // map changes no level.
                        String askKey = i + "A";
                        String bidKey = i +"B";

                        if (map != null && map.containsKey(askKey) && map.get(askKey) != null) {
                            holder.askTexts[i].setText(FutureUtil.formatValue(map.get(askKey).getUnit(), map.get(askKey).getTag(), code));
                            // An empty quantity sets null text; otherwise it is wrapped in
                            // parentheses, so "15" becomes "(15)".
                            holder.askQtyTexts[i].setText("".equals(map.get(askKey).getTag()) ? null : "(" + map.get(askKey).getTag() + ")");
                        }
                        if (map != null && map.containsKey(bidKey) && map.get(bidKey) != null) {
                            holder.bidTexts[i].setText(FutureUtil.formatValue(map.get(bidKey).getValue(), map.get(bidKey).getLabel(), code));
                            holder.bidQtyTexts[i].setText("".equals(map.get(bidKey).getLabel()) ? null : "(" + map.get(bidKey).getLabel() + ")");
                        }
                    }
                }
            }

            // The code must end in two month digits after a dot. For "ABC.2406", the year part is
            // "24" plus the year suffix and the month part is "06". With no dot, indexOf gives -1,
            // so the slice starts at 0. A code shorter than two characters makes substring throw.
            final String year = code.substring(code.indexOf(".") + 1, code.length() - 2) + AppJumpUtil.getResString(StringRes2.com_talrotia_future_year);
            String month;
            if ("eng".equals(SettingHelper.getLang())) {
                // English turns the numeric month (for example 6) into a name, and throws if the
                // last two characters are not digits. Other languages show the digits plus a month
                // suffix.
                month = FutureUtil.getMonthName(Integer.valueOf(code.substring(code.length() - 2)));
            } else {
                month = code.substring(code.length() - 2) + AppJumpUtil.getResString(StringRes2.com_talrotia_future_mth);
            }
            String session;
            if (item.isDayMode()) {
                session = AppJumpUtil.getResString(StringRes2.com_talrotia_future_t);
            } else {
                session = AppJumpUtil.getResString(StringRes2.com_talrotia_future_t_1);
            }
            holder.monthText.setText(year + " " + month + "(" + session + ")");

            // The selected row hides the chart remark and drops the year from the label when the
            // detail series has an indicated interval flagged as indicator. Its colours come from
            // the active palette for the quote's session.
            if (selectedIndex == position) {
                if (item.getDetail() != null && item.getDetail().findIndicated() != null &&item.getDetail().findIndicated().isIndicator()) {
                    holder.monthText.setText(month + "(" + session + ")");
                }
                holder.chartRemark.setVisibility(View.GONE);
                if(item.isDayMode()){
                    holder.mainBg.setBackgroundColor(activeDayMainBg);
                    holder.monthText.setBackgroundColor(activeDayBg);
                    holder.monthText.setTextColor(monthTextColor);
                }else{
                    holder.mainBg.setBackgroundColor(activeNightMainBg);
                    holder.monthText.setBackgroundColor(activeNightBg);
                    holder.monthText.setTextColor(monthTextColor);
                }
            } else {
                holder.chartRemark.setVisibility(View.VISIBLE);
                if(item.isDayMode()){
                    holder.mainBg.setBackgroundColor(inactiveDayMainBg);
                    holder.monthText.setBackgroundColor(inactiveDayBg);
                    holder.monthText.setTextColor(inactiveDayTextColor);
                }else{
                    holder.mainBg.setBackgroundColor(inactiveNightMainBg);
                    holder.monthText.setBackgroundColor(inactiveNightBg);
                    holder.monthText.setTextColor(inactiveNightTextColor);
                }
            }

            // The interval block is bound last and always resets its own views first.
            bindVcmInfo(item.getDetail(), item.getPrecision(), holder, position);
        }
    }

    /**
     * @param series :K Series
     * @param digit  : decimal digit
     **/
    private void bindVcmInfo(IntervalSeries series, int digit, DepthViewHolder holder, int position) {
        // Both interval views are hidden first, so a recycled panel shows nothing from a previous
        // row when there is no series or no indicated interval.
        holder.vcmLayout.setVisibility(View.GONE);
        holder.vcmText.setVisibility(View.GONE);
        if (series == null) {
            return;
        }
        PriceInterval indicated = series.findIndicated();
        if (indicated != null) {
            if (selectedIndex == position) {
                holder.vcmLayout.setVisibility(View.VISIBLE);
                // The last three characters of the start time are dropped, so "10:15:30" shows as
                // "10:15". The limits are given low first, then upper, each fixed to digit
                // decimals.
                holder.vcmTime.setText(indicated.getStartTime().substring(0, indicated.getStartTime().length() - 3));
                holder.vcmUpDownLimit.setText(AppJumpUtil.formatPairText(StringUtil.formatFixed(indicated.getLowPrice(), digit), StringUtil.formatFixed(indicated.getUpperPrice(), digit)));
            } else {
                // Unselected rows show only the compact label instead of the full block.
                AppJumpUtil.setVcmLabel(holder.vcmText, true, true);
            }
        }
    }

    /**
     * Each row holder owns two detached depth panels and a ViewPager. Both panels start in the
     * pager, and onBindViewHolder removes the second one for rows without a second code.
     */
    class WatchlistViewHolder extends ChartViewHolder {
        View itemView;
        public RelativeLayout bottomView;
        ViewPager picturePager;
        /**
         * Row index from the last bind; the page listener uses it to find the code and the
         * viewTypeMap entry.
         */
        int position;
        ViewListPagerAdapter pagerAdapter;
        View depthViewA;
        View depthViewB;
        List depthViews;
        LinearLayout circlesLayout;
        CircleIndicator2 pageIndicator;

        public WatchlistViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            bottomView = itemView.findViewById(ViewIds.bottom_view);
            picturePager = (ViewPager) this.itemView.findViewById(ViewIds.picture_pager);
            depthViews = new ArrayList();
            depthViewA = inflater.inflate(LayoutRes.com_talrotia_future_depth_item, null);
            depthViewB = inflater.inflate(LayoutRes.com_talrotia_future_depth_item, null);
            depthViews.add(depthViewA);
            depthViews.add(depthViewB);
            circlesLayout = (LinearLayout) this.itemView.findViewById(ViewIds.circles);
            // The indicator is created for two pages and is also installed as the pager's page
            // change listener.
            pageIndicator = new CircleIndicator2(2, new PageSelectListener() {
                @Override
                public void onPageSelected(int position) {
                    // On a swipe, the code on the new page becomes lastPushTag, and the page is
                    // remembered per row in viewTypeMap for later binds. The row is then
                    // recoloured for day or night.
                    String code;
                    if (position == 0) {
                        code = (String) getOuter().items.get(WatchlistViewHolder.this.position);
                    } else {
                        code = (String) getOuter().headers.get(WatchlistViewHolder.this.position);
                    }
                    AppJumpUtil.lastPushTag = code;
                    viewTypeMap.put(WatchlistViewHolder.this.position, position);
                    updatePageIndicator(getOuter(), WatchlistViewHolder.this, position);
                }
            }, circlesLayout, null);
            picturePager.setOnPageChangeListener(pageIndicator);
            pagerAdapter = new ViewListPagerAdapter(depthViews);
            picturePager.setAdapter(pagerAdapter);
            // primaryPanel and secondaryPanel wrap the panels that onBindViewHolder fills from
            // items and headers respectively.
            primaryPanel = new DepthViewHolder(depthViewA, this.itemView);
            secondaryPanel = new DepthViewHolder(depthViewB, this.itemView);
        }

        /**
         * Gives the anonymous page listener access to the enclosing adapter's lists.
         */
        FutureWatchlistAdapter getOuter() {
            return FutureWatchlistAdapter.this;
        }
    }

    /**
     * Holds the views of one depth panel, looked up once in the constructor and then reused on
     * every bind.
     */
    class DepthViewHolder extends ChartPanel {
        TransTextView nameText, monthText, nominalText, changeText, premNameText, premText, highText, lowText, closeText, openText, volText, tickText, volTickText, prvVolText, golText, nolText;
        FutureClickView chartRemark;
        View expandView;
        /**
         * Ten slots per array match the ten depth lines found in the constructor, indexed by
         * level.
         */
        TransTextView[] bidTexts = new TransTextView[10], askTexts = new TransTextView[10], bidQtyTexts = new TransTextView[10], askQtyTexts = new TransTextView[10];
        View vcmLayout; //VCM
        TransTextView vcmText, vcmTime, vcmUpDownLimit;
        ImageView arrowImage;
        View mainBg, topBg;

        public DepthViewHolder(View parentView, View itemView) {
            super();
            this.parentView = parentView;
            vcmLayout = parentView.findViewById(ViewIds.vcm_ly);
            vcmText = parentView.findViewById(ViewIds.vcm_txt);
            vcmTime = parentView.findViewById(ViewIds.vcm_time);
            vcmUpDownLimit = parentView.findViewById(ViewIds.vcm_up_down_limit);
            vcmText = parentView.findViewById(ViewIds.vcm_txt);
            nameText = (TransTextView) parentView.findViewById(ViewIds.name);
            // The name label is always hidden in this list.
            nameText.setVisibility(View.GONE);
            monthText = (TransTextView) parentView.findViewById(ViewIds.month);
            expandView = parentView.findViewById(ViewIds.expand_view);
            chartRemark = (FutureClickView) parentView.findViewById(ViewIds.chart_remark);
            chartRemark.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_future_remark_show_depth));
            nominalText = (TransTextView) parentView.findViewById(ViewIds.nominal);
            changeText = (TransTextView) parentView.findViewById(ViewIds.chg);
            premNameText = (TransTextView) parentView.findViewById(ViewIds.prem_name);
            premText = (TransTextView) parentView.findViewById(ViewIds.prem);
            highText = (TransTextView) parentView.findViewById(ViewIds.high);
            lowText = (TransTextView) parentView.findViewById(ViewIds.low);
            openText = (TransTextView) parentView.findViewById(ViewIds.open);
            closeText = (TransTextView) parentView.findViewById(ViewIds.close);
            volText = (TransTextView) parentView.findViewById(ViewIds.vol);
            tickText = (TransTextView) parentView.findViewById(ViewIds.tick);
            volTickText = (TransTextView) parentView.findViewById(ViewIds.vol_tick);
            arrowImage = (ImageView) parentView.findViewById(ViewIds.arrow);
            AppJumpUtil.setViewSize(arrowImage, 17, 17);
            prvVolText = (TransTextView) parentView.findViewById(ViewIds.prv_vol);
            golText = (TransTextView) parentView.findViewById(ViewIds.gol);
            nolText = (TransTextView) parentView.findViewById(ViewIds.nol);
            int[] lines = {
                    ViewIds.line0,
                    ViewIds.line1,
                    ViewIds.line2,
                    ViewIds.line3,
                    ViewIds.line4,
                    ViewIds.line5,
                    ViewIds.line6,
                    ViewIds.line7,
                    ViewIds.line8,
                    ViewIds.line9
            };
            // Each depth line is a sub-layout with the same child ids, so the bid, ask and
            // quantity views are found inside that line's parent rather than in the whole panel.
            for (int i = 0; i < lines.length; i++) {
                View parent = parentView.findViewById(lines[i]);
                bidTexts[i] = (TransTextView) parent.findViewById(ViewIds.bid);
                bidQtyTexts[i] = (TransTextView) parent.findViewById(ViewIds.qty_bid);
                askTexts[i] = (TransTextView) parent.findViewById(ViewIds.ask);
                askQtyTexts[i] = (TransTextView) parent.findViewById(ViewIds.qty_ask);

            }
            // Only the top level (index 0) gets the bid and ask colours; deeper levels keep the
            // layout's colours.
            bidTexts[0].setTextColor(AppJumpUtil.getColorCompat(ColorRes.com_talrotia_bid));
            bidQtyTexts[0].setTextColor(AppJumpUtil.getColorCompat(ColorRes.com_talrotia_bid));

            askTexts[0].setTextColor(AppJumpUtil.getColorCompat(ColorRes.com_talrotia_ask));
            askQtyTexts[0].setTextColor(AppJumpUtil.getColorCompat(ColorRes.com_talrotia_ask));

            topBg = parentView.findViewById(ViewIds.top_bg);
            mainBg = parentView.findViewById(ViewIds.main_bg);
        }
    }

    /**
     * Static bridge the page listener uses to recolour a row for the newly selected page.
     */
    static void updatePageIndicator(FutureWatchlistAdapter adapter, WatchlistViewHolder holder, int position) {
        adapter.setIndicatorColors(holder, position);
    }

}
