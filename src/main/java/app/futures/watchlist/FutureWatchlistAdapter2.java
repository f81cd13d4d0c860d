/*
 * Feeds a RecyclerView of futures quote rows in which each row holds a two-page ViewPager: page 0
 * binds the quote found in items and page 1 the quote found in headers at the same data position,
 * and page 1 exists only while that header entry is non-empty. The constructor measures one page
 * layout to fix the row height and reads fifteen theme colours. onBindViewHolder maps each adapter
 * row to a data position through getDataPosition, adds or removes the second page, binds both
 * panels, sizes the pager and colours it by selection and by page (day for page 0, night for page
 * 1). getItemCount recomputes adPosition through getAdjustedCount, so counts, view types and data
 * positions all depend on that field, and an optional footer row is appended after everything
 * else.
 */
package app.futures.watchlist;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.talrotia.library.android.util.AdUtil;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.FutureClickView;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import app.model.IntervalSeries;
import app.model.PriceInterval;

import app.pager.CircleIndicator2;
import app.pager.PageSelectListener;
import app.pager.ViewListPagerAdapter;

import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import chart.popup.CodeValidator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FutureWatchlistAdapter2 extends ChartRecyclerAdapter {
    /**
     * labelMap maps a code's part before the first dot, or the whole code, to the name shown in
     * nameText. It is consulted only when showExtra is true.
     */
    Map labelMap;private boolean showFooter = false;
    private String footerText = null;

    private boolean showExtra = false;
    private RefreshContentFragment fragment;
    private String title;
    private PullToRefreshLayout pullToRefreshLayout;
    /**
     * Keyed by data position, not adapter row. When null, the time text of a rebound row is left
     * as it was.
     */
    private SparseArray remarks;
    /** rows show their time label (the remarks) */
    private boolean showTimeLabel = false;

    private boolean useDarkTheme = !AppGlobals.appsFlyerEnabled && (LoginState.getChartMode() == 2);
    /**
     * Integer.MAX_VALUE means there is no ad row, so no row matches it in getItemViewType and
     * getDataPosition returns rows unchanged. It is rewritten on every getItemCount call.
     */
    protected int adPosition = Integer.MAX_VALUE;
    private LinearLayout adContainer;
    private AdManagerAdView adView;
    private boolean adEnabled = true;

    /**
     * Measured page height plus 12. It is set in the constructor before any holder is created,
     * because QuoteHolder copies it into each page's data layout.
     */
    private int itemHeight;

    /**
     * The fields from here to inactiveNightMainBgColor are filled from the colorAttrs array in the
     * constructor, matched by index.
     */
    private int activeDayBgColor;
    private int inactiveDayBgColor;
    private int activeNightBgColor;
    private int inactiveNightBgColor;
    private int monthTextColor;
    private int inactiveDayTextColor;
    private int inactiveNightTextColor;
    private int swlActiveDayBgColor;
    private int swlInactiveDayBgColor;
    private int swlActiveNightBgColor;
    private int swlInactiveNightBgColor;
    private int activeDayMainBgColor;
    private int activeNightMainBgColor;
    private int inactiveDayMainBgColor;
    private int inactiveNightMainBgColor;



    public FutureWatchlistAdapter2(Map comboClLists, List items, List headers, String title,
                                   RefreshContentFragment fragment, PullToRefreshLayout refreshLayout) {
        // items, headers, holderMap, selectListener, inflater and heightOverride are not declared
        // in this class. The fragment must implement ItemSelectListener, because the cast is done
        // without a check.
        super();
        this.title = title;
        holderMap = comboClLists;
        this.items.addAll(items);
        this.headers.addAll(headers);
        this.fragment = fragment;
        selectListener = (ItemSelectListener) fragment;
        pullToRefreshLayout = refreshLayout;
        inflater = LayoutInflater.from(AppGlobals.currentActivity);
        //compute height
        View v = inflater.inflate(LayoutRes.com_talrotia_future_quote_watchlist_viewpager_item, null);
        View nameView = v.findViewById(ViewIds.name);
        // The name view's visibility is set before measuring, so the row height includes the name
        // line only for the two watchlist fragment types.
        if(fragment!=null && (fragment instanceof FutureWatchlistFragment ||fragment instanceof FutureWatchlistFragment2 )) {
            nameView.setVisibility(View.VISIBLE);
        } else {
            nameView.setVisibility(View.GONE);
        }
        // Passing 0 for both specs means unspecified size, so the page reports its natural height.
        // For example, a measured 88 gives an itemHeight of 100 and a heightOverride of 200.
        v.measure(0, 0);
        itemHeight = v.getMeasuredHeight() + 12;
        heightOverride = itemHeight * 2;

        // The order here fixes the index used with each getColor call below. Adding or moving an
        // attribute means shifting every index after it.
        int[] colorAttrs = {AttrRes.com_talrotia_futures_active_day_bg, AttrRes.com_talrotia_futures_inactive_day_bg
                , AttrRes.com_talrotia_futures_active_night_bg, AttrRes.com_talrotia_futures_inactive_night_bg
                , AttrRes.com_talrotia_futures_mth_txt, AttrRes.com_talrotia_futures_inactive_day_txt, AttrRes.com_talrotia_futures_inactive_night_txt
                , AttrRes.com_talrotia_futureswl_active_day_bg, AttrRes.com_talrotia_futureswl_inactive_day_bg
                , AttrRes.com_talrotia_futureswl_active_night_bg,AttrRes.com_talrotia_futureswl_inactive_night_bg
                , AttrRes.com_talrotia_futures_active_day_main_bg, AttrRes.com_talrotia_futures_active_night_main_bg
                , AttrRes.com_talrotia_futures_inactive_day_main_bg, AttrRes.com_talrotia_futures_inactive_night_main_bg};
        TypedArray ta = AppGlobals.currentActivity.obtainStyledAttributes(colorAttrs);
        // Any attribute that the current theme does not define falls back to black.
        activeDayBgColor = ta.getColor(0, Color.BLACK);
        inactiveDayBgColor = ta.getColor(1, Color.BLACK);
        activeNightBgColor = ta.getColor(2, Color.BLACK);
        inactiveNightBgColor = ta.getColor(3, Color.BLACK);
        monthTextColor = ta.getColor(4, Color.BLACK);
        inactiveDayTextColor = ta.getColor(5, Color.BLACK);
        inactiveNightTextColor = ta.getColor(6, Color.BLACK);
        swlActiveDayBgColor = ta.getColor(7,Color.BLACK);
        swlInactiveDayBgColor = ta.getColor(8,Color.BLACK);
        swlActiveNightBgColor = ta.getColor(9,Color.BLACK);
        swlInactiveNightBgColor = ta.getColor(10,Color.BLACK);
        activeDayMainBgColor = ta.getColor(11,Color.BLACK);
        activeNightMainBgColor = ta.getColor(12,Color.BLACK);
        inactiveDayMainBgColor  = ta.getColor(13,Color.BLACK);
        inactiveNightMainBgColor = ta.getColor(14,Color.BLACK);

        // The TypedArray is recycled only after all fifteen colours have been read, since reading
        // after recycle is not allowed.
        ta.recycle();
    }


    /**
     * The boolean f decides whether the name is shown and looked up in labelMap. i is the data
     * position, compared with selectedIndex to choose a short label. A null quote only sets the
     * name's visibility and leaves monthText untouched.
     */
    private void bindFutureTitle(FutureQuote futureQuote, QuoteHolder holder, boolean f, int i) {
        if(f) {
            holder.nameText.setVisibility(View.VISIBLE);
        } else {
            holder.nameText.setVisibility(View.GONE);
        }
        if (futureQuote != null) {
            String code = (futureQuote).getCode();
            if (!TextUtils.isEmpty(code)) {
                if(f && labelMap !=null) {
                    holder.nameText.setText((String)labelMap.get(code.contains(".")?code.substring(0,code.indexOf(".")):code));
                }
                try {
                    // The year is everything between the first dot and the last two characters,
                    // and the month is the last two characters. For example, "ABC.2403" gives year
                    // "24" and month "03". With no dot, indexOf returns -1, so "2403" gives the
                    // same split.
                    String year = code.substring(code.indexOf(".") + 1, code.length() - 2);
                    String mth = code.substring(code.length() - 2);
                    // In English the numeric month is turned into a month name. In other languages
                    // the month-suffix string is appended instead, so "03" becomes "03" plus that
                    // suffix.
                    if ("eng".equals(SettingHelper.getLang())) {
                        mth = FutureUtil.getMonthName(Integer.parseInt(mth));
                    } else {
                        mth += AppGlobals.getResString(StringRes2.com_talrotia_future_mth);
                    }
                    String t = futureQuote.isDayMode() ? AppGlobals.getResString(StringRes2.com_talrotia_future_t) : AppGlobals.getResString(StringRes2.com_talrotia_future_t_1);

                    String txt = year + AppGlobals.getResString(StringRes2.com_talrotia_future_year) + " " + mth + " (" + t + ")";
                    // On the selected row, when the quote's detail has an indicated interval that
                    // is an indicator, the year is dropped, leaving only the month and the session
                    // in brackets.
                    if (i ==  selectedIndex &&
                            futureQuote.getDetail() != null && futureQuote.getDetail() != null &&
                            futureQuote.getDetail().findIndicated() != null && futureQuote.getDetail().findIndicated().isIndicator()) {
                        txt = mth + " (" + t + ")";
                    }
                    holder.monthText.setText(txt);

                } catch (Exception e) {
                    // A code too short to split, or a month that is not a number, lands here.
                    // monthText then keeps whatever text the recycled view last held.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Both VCM views are hidden first, so a recycled row never keeps the state of its previous
     * quote. The selected row shows the indicated interval's time and price range. Other rows show
     * only a VCM label, and only under a non-null fragment that is not the BMP fragment.
     */
    private void bindVcmInfo(IntervalSeries IntervalSeries, int precision, QuoteHolder holder, int i) {
        holder.vcmLayout.setVisibility(View.GONE);
        holder.vcmText.setVisibility(View.GONE);
        if (IntervalSeries == null) {
            return;
        }
        if (selectedIndex == i) {
            PriceInterval PriceInterval = IntervalSeries.findIndicated();
            if (PriceInterval != null) {
                holder.vcmLayout.setVisibility(View.VISIBLE);
                // The last three characters of the start time are cut off. For example, "09:30:00"
                // is shown as "09:30".
                holder.vcmTimeText.setText(PriceInterval.getStartTime().substring(0, PriceInterval.getStartTime().length() - 3));
                // The lower and upper prices are each formatted to the quote's precision before
                // being joined as a pair.
                holder.vcmUpDownLimitText.setText(AppGlobals.formatPairText(
                        StringUtil.formatFixed(PriceInterval.getLowPrice(), precision),
                        StringUtil.formatFixed(PriceInterval.getUpperPrice(), precision)));
            }
        } else if (fragment  !=null && !(fragment instanceof FutureQuoteBmpFragment)){
            if (IntervalSeries.hasIndicator()) {
                AppGlobals.setVcmLabel(holder.vcmText, true, true);
            }
        }
    }

    // Colors the row for the selected/unselected state and the day (0) or night page
    private void applyPageColors(PagerItemHolder holder, int page) {
        if (holder.position == selectedIndex) {
            holder.container.setBackgroundColor(page == 0 ? activeDayBgColor : activeNightBgColor);
            holder.picturePager.setBackgroundColor(page == 0 ? activeDayMainBgColor : activeNightMainBgColor);
            holder.bottomView.setBackgroundColor(page == 0 ? activeDayMainBgColor : activeNightMainBgColor);
        } else {
            holder.container.setBackgroundColor(page == 0 ? inactiveDayBgColor : inactiveNightBgColor);
            holder.picturePager.setBackgroundColor(page == 0 ? inactiveDayMainBgColor : inactiveNightMainBgColor);
            holder.bottomView.setBackgroundColor(page == 0 ? inactiveDayMainBgColor : inactiveNightMainBgColor);
        }
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        // Besides counting, this call sets adPosition as a side effect, which getItemViewType and
        // getDataPosition then read. With 5 items and an ad, c is 6, and a footer makes the total
        // 7.
        int c = getAdjustedCount(1);
        return showFooter?c+1:c;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int postion) {
        // The type is 1 for the ad row and -2 for the footer, which is always the last row. The ad
        // test comes first, so if the ad row were also last it would stay an ad. Calling
        // getItemCount here also refreshes adPosition.
        return adPosition == postion ? 1 : (showFooter && postion==getItemCount()-1)?-2:0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder vh, int i, @NonNull List payloads) {
        // A footer row gets its text only when footerText is non-empty. Ad rows and empty footers
        // are not bound here at all.
        if(!TextUtils.isEmpty(footerText)&&getItemViewType(i)==-2) {
            TextView tv = (TextView)vh.itemView;
            AppGlobals.setScaledTextSize(tv, 13.0F);
            tv.setText(footerText);
        } else if (getItemViewType(i) == 0) {
            // The data position, not the row index, is used from here on for items, headers,
            // remarks, selection and viewTypeMap.
            int position = getDataPosition(i);
            final PagerItemHolder holder = (PagerItemHolder) vh;
            holder.position = position;
            // The colours follow whatever page the recycled pager is showing now. A page index
            // restored at the end of this method is recoloured by the indicator's listener.
            applyPageColors(holder, holder.picturePager.getCurrentItem());
            if (headers == null || headers.size() <= position || TextUtils.isEmpty((CharSequence) headers.get(position))) {
                // Without a header quote the second page is dropped. The pager is first moved to
                // page 0 and the old adapter notified, then a new adapter over the one remaining
                // view is set, and the page dots are hidden.
                if (holder.pageViews.contains(holder.secondPageView)) {
                    holder.picturePager.setCurrentItem(0, false);
                    holder.pagerAdapter.notifyDataSetChanged();
                    holder.pageViews.remove(holder.secondPageView);
                    holder.pagerAdapter = new ViewListPagerAdapter(holder.pageViews);
                    holder.picturePager.setAdapter(holder.pagerAdapter);
                    holder.circlesLayout.setVisibility(View.INVISIBLE);
                }
            } else {
                // When a header exists, the second page is added back only if it is missing. This
                // way the adapter is not rebuilt on every bind.
                if (!holder.pageViews.contains(holder.secondPageView)) {
                    holder.pageViews.add(holder.secondPageView);
                    holder.pagerAdapter = new ViewListPagerAdapter(holder.pageViews);
                    holder.picturePager.setAdapter(holder.pagerAdapter);
                    holder.circlesLayout.setVisibility(View.VISIBLE);
                }
            }
            FutureQuote futureQuote = findItem(items, position);
            QuoteHolder fholder = (QuoteHolder) holder.primaryPanel;
            QuoteHolder sholder = (QuoteHolder) holder.secondaryPanel;
            if (futureQuote != null) {
                fholder.quoteBinder.bind(futureQuote);
                // Bid and ask prices are shown only under a non-null fragment that is neither the
                // BMP fragment nor FutureWatchlistFragment. Every other case hides them, including
                // a null fragment.
                if (fragment !=null && !(fragment instanceof FutureQuoteBmpFragment) && !(fragment instanceof FutureWatchlistFragment)) {
                    fholder.bidText.setText(futureQuote.getBidPrice());
                    fholder.askText.setText(futureQuote.getAskPrice());
                    fholder.bidAskLayout.setVisibility(View.VISIBLE);
                    fholder.askBidLine.setVisibility(View.VISIBLE);
                } else {
                    fholder.bidAskLayout.setVisibility(View.GONE);
                    fholder.askBidLine.setVisibility(View.GONE);
                }

                // The chart remark is hidden for quotes whose getPosition() is above 1 under a
                // non-BMP fragment. It is shown in every other case, including a null fragment.
                if((fragment !=null && !(fragment instanceof FutureQuoteBmpFragment )&&futureQuote.getPosition() > 1)){
                    fholder.chartRemark.setVisibility(View.GONE);
                } else {
                    fholder.chartRemark.setVisibility(View.VISIBLE);
                }
                FutureQuote futureQuote2 = findItem(headers, position);
                if (futureQuote2 != null) {
                    sholder.quoteBinder.bind(futureQuote2);
                    if (fragment !=null && !(fragment instanceof FutureQuoteBmpFragment) && !(fragment instanceof FutureWatchlistFragment)) {
                        sholder.bidText.setText(futureQuote2.getBidPrice());
                        sholder.askText.setText(futureQuote2.getAskPrice());
                        sholder.bidAskLayout.setVisibility(View.VISIBLE);
                        sholder.askBidLine.setVisibility(View.VISIBLE);
                    } else {
                        sholder.bidAskLayout.setVisibility(View.GONE);
                        sholder.askBidLine.setVisibility(View.GONE);
                    }
                    if((fragment !=null && !(fragment instanceof FutureQuoteBmpFragment )&&futureQuote2.getPosition() > 1)){
                        sholder.chartRemark.setVisibility(View.GONE);
                    } else {
                        sholder.chartRemark.setVisibility(View.VISIBLE);
                    }
                }
                // Unselected rows get one itemHeight and the selected row gets three, for example
                // 300 when itemHeight is 100. A selected quote whose getPosition() is above 1
                // stays at one height and turns the orientation listener off.
                int size = itemHeight;
                if (selectedIndex == position) {
                    size *= 3;
                    fholder.chartRemark.setVisibility(View.GONE);
                    sholder.chartRemark.setVisibility(View.GONE);
                    if(futureQuote.getPosition() > 1) {
                        size = itemHeight;
                        AppGlobals.getOrientationEventListener().disable();
                    } else {
                        // The raw code for the visible page is read from items or headers. Only a
                        // code that passes CodeValidator becomes lastPushTag and turns the
                        // orientation listener on.
                        String now = holder.picturePager.getCurrentItem() == 0 ? (String) items.get(position) : (String) headers.get(position);
                        if (CodeValidator.isValidCode(now)) {
                            AppGlobals.lastPushTag = now;
                            AppGlobals.getOrientationEventListener().enable();
                        } else {
                            AppGlobals.getOrientationEventListener().disable();
                        }
                    }
                }
                // The pager's height is set on every bind, so a row that was selected earlier
                // shrinks back when it is reused.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size);
                holder.picturePager.setLayoutParams(layoutParams);
                bindChartHolder(holder, futureQuote, futureQuote2, position);
                bindVcmInfo(futureQuote.getDetail(), futureQuote.getPrecision(), fholder, position);
                if (futureQuote2 != null) {
                    bindVcmInfo(futureQuote2.getDetail(), futureQuote2.getPrecision(), sholder, position);
                }
                // Both titles are bound even when futureQuote2 is null, because bindFutureTitle
                // still sets the name's visibility before returning.
                bindFutureTitle(futureQuote, fholder, showExtra, position);
                bindFutureTitle(futureQuote2, sholder, showExtra, position);

                holder.timeView.setVisibility(showTimeLabel ? View.VISIBLE : View.GONE);
                if (remarks != null) {
                    holder.timeView.setText((String) remarks.get(position));
                }

                // The label colours depend on the enabled state, which is not declared in this
                // class. The first panel uses day colours and the second uses night colours.
                // monthText switches to the watchlist variants while showExtra is true.
                if (enabled) {
                    if (position == selectedIndex) {
                        fholder.nameText.setTextColor(monthTextColor);
                        fholder.monthText.setTextColor(monthTextColor);
                        fholder.nameText.setBackgroundColor(activeDayBgColor);
                        fholder.monthText.setBackgroundColor(showExtra?swlActiveDayBgColor:activeDayBgColor);
                        if (futureQuote2 != null) {
                            sholder.nameText.setTextColor(monthTextColor);
                            sholder.monthText.setTextColor(monthTextColor);
                            sholder.nameText.setBackgroundColor(activeNightBgColor);
                            sholder.monthText.setBackgroundColor(showExtra?swlActiveNightBgColor:activeNightBgColor);
                        }
                    } else {
                        fholder.nameText.setTextColor(inactiveDayTextColor);
                        fholder.monthText.setTextColor(inactiveDayTextColor);
                        fholder.nameText.setBackgroundColor(inactiveDayBgColor);
                        fholder.monthText.setBackgroundColor(showExtra?swlInactiveDayBgColor:inactiveDayBgColor);
                        if (futureQuote2 != null) {
                            sholder.nameText.setTextColor(inactiveNightTextColor);
                            sholder.monthText.setTextColor(inactiveNightTextColor);
                            sholder.nameText.setBackgroundColor(inactiveNightBgColor);
                            sholder.monthText.setBackgroundColor(showExtra?swlInactiveNightBgColor:inactiveNightBgColor);
                        }
                    }
                }
                // Each bind makes a new listener that holds this row's position and quotes. The
                // second page's listener is cleared when there is no header quote, so it cannot
                // act on stale data.
                holder.firstPageView.setOnClickListener(new ItemClickListener(position, futureQuote, futureQuote2, holder));
                if (futureQuote2 != null) {
                    holder.secondPageView.setOnClickListener(new ItemClickListener(position, futureQuote, futureQuote2, holder));
                } else {
                    holder.secondPageView.setOnClickListener(null);
                }

                // A stored page index of zero or more is restored without animation. viewTypeMap
                // is written by the page indicator whenever the user changes page.
                if (viewTypeMap != null && viewTypeMap.get(position) >= 0) {
                    holder.picturePager.setCurrentItem(viewTypeMap.get(position), false);
                }
            }
        }
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        // Type 1 gets the shared ad container, type -2 gets the footer layout, and any other type
        // gets a new pager row.
        return type==1?new FooterHolder(getAdLayout(viewGroup)):type==-2?new FooterHolder(inflater.inflate(LayoutRes.com_talrotia_future_footer_view, viewGroup, false)):new PagerItemHolder(inflater.inflate(LayoutRes.com_talrotia_future_quote_watchlist_item, viewGroup, false));
    }

    /**
     * The container is inflated and given its banner layout only on the first call. Every later
     * call returns that same view, so there is only ever one ad row view.
     */
    protected View getAdLayout(ViewGroup viewGroup) {
        if(adContainer == null) {
            adContainer = (LinearLayout) LayoutInflater.from(AppGlobals.currentActivity).inflate(LayoutRes.com_talrotia_ad_layout, viewGroup, false);
            AdUtil.applyBannerLayout(adContainer, adView);
            if(adView != null) {
                adContainer.addView(adView);
            }
        }
        return adContainer;
    }

    /**
     * Counts the data rows plus an ad row at pos when ads are enabled and the list has at least
     * pos items. Only in that case is adPosition moved from Integer.MAX_VALUE to pos. For example,
     * 5 items and pos 1 give 6 rows with the ad at row 1. With 0 items no ad row is added.
     * Otherwise adPosition is reset to Integer.MAX_VALUE.
     */
    protected int getAdjustedCount(int pos) {
        int size = items.size();
        if(!adEnabled) return size;
        // Besides the javadoc's conditions, the ad row also needs appsFlyerEnabled to be false and
        // chart mode 2.
        if(size >= pos && !AppGlobals.appsFlyerEnabled && LoginState.getChartMode() == 2 ) {
            adPosition = pos;
            size++;
        } else {
            adPosition = Integer.MAX_VALUE;
        }
        return size;
    }

    // Rows after the ad row map back to the previous data index
    public int getDataPosition(int pos) {
        return pos<=adPosition?pos:pos-1;
    }

    /**
     * Used only when the footer row is shown through setShowFooter.
     */
    public void setFooterText(String footerText) {
        this.footerText = footerText;
    }

    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    /**
     * showExtra turns on names and the watchlist month colours, and map becomes labelMap for the
     * name lookups.
     */
    public void setDisplayOptions(boolean showExtra, Map map) {
        this.showExtra = showExtra;
        this.labelMap = map;
    }

    /** The watchlist's look: names shown and the watchlist colours of the month labels. */
    public void setWatchlistMode(boolean watchlistMode) {
        this.showExtra = watchlistMode;
    }

    public void setShowTimeLabel(boolean showTimeLabel) {
        this.showTimeLabel = showTimeLabel;
    }

    public void setRemarks(SparseArray remarks) {
        this.remarks = remarks;
    }

    /**
     * When the container already exists, its old children are removed and the new view is laid out
     * and added. Otherwise the view is only stored and is attached later by getAdLayout. A null
     * view simply leaves the container empty.
     */
    public void setAdView(AdManagerAdView adView) {
        this.adView = adView;
        ViewGroup group = adContainer;
        if (group != null) {
            group.removeAllViews();
            AdUtil.applyBannerLayout(adContainer, adView);
            if (adView != null) {
                adContainer.addView(adView);
            }
        }
    }

    /**
     * Holds both footer and ad rows, which need no view lookups.
     */
    private class FooterHolder extends RecyclerView.ViewHolder {
        public FooterHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Its position field is reassigned on each bind, so the page listener always reads the data
     * position the row currently shows.
     */
    class PagerItemHolder extends ChartViewHolder {
        View container;
        public RelativeLayout bottomView;
        TransTextView timeView;
        int position;
        ViewPager picturePager;
        LinearLayout circlesLayout;
        View firstPageView;
        View secondPageView;
        List pageViews;
        ViewListPagerAdapter pagerAdapter;
        CircleIndicator2 pageIndicator;

        public PagerItemHolder(View view) {
            super(view);
            container = view;
            bottomView = (RelativeLayout) container.findViewById(ViewIds.bottom_view);
            timeView = (TransTextView) container.findViewById(ViewIds.time);
            picturePager = (ViewPager) container.findViewById(ViewIds.picture_pager);
            pageViews = new ArrayList();
            // Both pages are inflated from the same layout that the constructor measured, so their
            // heights agree with itemHeight.
            firstPageView = inflater.inflate(LayoutRes.com_talrotia_future_quote_watchlist_viewpager_item, null);
            secondPageView = inflater.inflate(LayoutRes.com_talrotia_future_quote_watchlist_viewpager_item, null);
            pageViews.add(firstPageView);
            pageViews.add(secondPageView);
            circlesLayout = (LinearLayout) container.findViewById(ViewIds.circles);

            pageIndicator = new CircleIndicator2(2, new PageSelectListener() {
                @Override
                public void onPageSelected(int index) {
                    // Selecting a page makes that page's raw code the lastPushTag, records the
                    // page in viewTypeMap for later binds, and recolours the row for the new page.
                    String s = index == 0 ? (String) items.get(position) : (String) headers.get(position);
                    AppGlobals.lastPushTag = s;
                    viewTypeMap.put(position, index);
                    applyPageColors(PagerItemHolder.this, index);
                }
            }, circlesLayout, null);
            // The indicator also acts as the pager's page-change listener, so swiping both moves
            // the dots and runs the callback above.
            picturePager.setOnPageChangeListener(pageIndicator);
            pagerAdapter = new ViewListPagerAdapter(pageViews);
            picturePager.setAdapter(pagerAdapter);
            primaryPanel = new QuoteHolder(firstPageView);
            secondaryPanel = new QuoteHolder(secondPageView);
        }
    }

    class QuoteHolder extends ChartPanel {
        DepthRowHolder quoteBinder;
        TransTextView bidText, askText;
        View bidAskLayout,askBidLine;
        TransTextView nameText;
        TransTextView monthText;
        FutureClickView chartRemark;
        View vcmLayout;
        TransTextView vcmText;
        TransTextView vcmTimeText;
        TransTextView vcmUpDownLimitText;
        View dataLayout;

        /**
         * parentView belongs to ChartPanel. quoteBinder fills in the shared quote views, and the
         * rest of the lookups are the views this adapter sets itself.
         */
        public QuoteHolder(View v) {
            parentView = v;
            quoteBinder = new DepthRowHolder();
            quoteBinder.bindViews(v);
            bidText = (TransTextView) v.findViewById(ViewIds.bid);
            askText = (TransTextView) v.findViewById(ViewIds.ask);
            bidAskLayout = v.findViewById(ViewIds.bid_ask_ly);
            askBidLine = v.findViewById(ViewIds.ask_bid_line);
            nameText = (TransTextView) v.findViewById(ViewIds.name);
            monthText = (TransTextView) v.findViewById(ViewIds.month);
            chartRemark = (FutureClickView) v.findViewById(ViewIds.chart_remark);
            // Every panel's chart remark shows the title passed to the adapter's constructor.
            chartRemark.setText(title);
            vcmLayout = v.findViewById(ViewIds.vcm_ly);
            vcmText = (TransTextView) v.findViewById(ViewIds.vcm_txt);
            vcmTimeText = (TransTextView) v.findViewById(ViewIds.vcm_time);
            vcmUpDownLimitText = (TransTextView) v.findViewById(ViewIds.vcm_up_down_limit);
            dataLayout = v.findViewById(ViewIds.data_layout);
            // The data area's height is set to itemHeight, so one page's data fills exactly an
            // unselected row.
            dataLayout.getLayoutParams().height = itemHeight;
        }
    }
}
