/*
 * Renders one card per IPO listing in a RecyclerView and holds the small nested adapter that draws
 * each card's fee table. bindDataHolder stores the row's position and formatted code on an
 * IpoListingViewHolder and calls bind, which fills the texts, the four-date timeline, the fee
 * table and the news link, then calls updateStatus to choose between a status badge and action
 * buttons. Click listeners are set once per holder and read the holder's position and code at
 * click time. All holders share one lazily built LoginPopup and the expandedCodes set, and a
 * fee-table toggle redraws every row through notifyDataSetChanged.
 */
package com.talrotia.library.mq.calendar;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrotia.library.android.dynamic.bank.ListingIPOBean;
import com.talrotia.library.android.dynamic.bank.ListingIPONewsBean;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.BankRepository;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.LoginPopup;
import com.talrotia.library.components.StepView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.dashboard.ItemDividerDecoration;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.adapters.AdAwareAdapter;
import app.news.NewsJsonParser;
import w3.NewsContentFragment;
import com.talrotia.android.iq.R;

/**
 * Row count and the items list come from AdAwareAdapter; this class only builds and binds the data
 * rows.
 */
public class IpoListingAdapter extends AdAwareAdapter {
    private Fragment fragment;
    LoginPopup loginPopup;
    /**
     * Both flags are worked out once in the constructor and then read in every updateStatus call,
     * so a later change to their inputs only shows in a newly built adapter.
     */
    boolean appCallEnabled;
    boolean openAcctEnabled;
    /**
     * Read once from the current activity's theme so binds never query the theme for these icons.
     */
    private Drawable feeTableOnIcon, feeTableOffIcon;

    public IpoListingAdapter(View emptyView, Fragment fragment) {
        super(emptyView);
        this.fragment = fragment;
        // The app-call button can only appear when type-3 quotes exist and
        // AppJumpUtil.appsFlyerEnabled is false; the account-opening button follows the same rule
        // using IpoUtils' linkable quotes.
        appCallEnabled = !BankRepository.getQuotesByType(3).isEmpty() && !AppJumpUtil.appsFlyerEnabled;
        openAcctEnabled = !IpoUtils.getLinkableQuotes(3).isEmpty() && !AppJumpUtil.appsFlyerEnabled;
        setEmptyStateEnabled(true);

        int[] attrs = new int[]{
                R.attr.com_talrotia_ipolisting_subscription_fee_table_off,
                R.attr.com_talrotia_ipolisting_subscription_fee_table_on,
        };
        // Index 0 of the array maps to attrs[0] (the "off" icon) and index 1 to attrs[1]; recycle
        // must come after both reads.
        TypedArray ta = AppJumpUtil.currentActivity.obtainStyledAttributes(attrs);
        feeTableOffIcon = ta.getDrawable(0);
        feeTableOnIcon = ta.getDrawable(1);
        ta.recycle();
    }

    /**
     * Holds the adapter positions (autoboxed Integers) of rows whose fee table is expanded, so the
     * state outlives holder recycling; entries stay until toggled off.
     */
    private Set expandedCodes = new HashSet();

    @Override
    public int getDataCount() {
        return getCountWithAd(2);
    }

    /**
     * Views are looked up and listeners attached once in the constructor; bind and updateStatus
     * must reset every visibility they touch, because a recycled holder keeps the last row's
     * state.
     */
    public class IpoListingViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set by bindDataHolder before bind runs; the fee-toggle listener uses it as the key into
         * expandedCodes.
         */
        private int position;
        private TransTextView codeText;
        private TextView nameText;
        private TextView industryText;
        private TransTextView statusText;
        private TransTextView appCallAppNameText;
        private View appCallLayout;
        private View openAcctLayout;
        private TransTextView priceNameText;
        private TransTextView priceText;
        private TransTextView oversubscriptionRateText;
        private TransTextView guaranteedText;
        private TransTextView admissionText;
        private TransTextView onelotSuccessRateText;
        private View oversubscriptionRateLayout;
        private View guaranteedLayout;
        private View onelotSuccessRateLayout;
        private ImageView admissionIcon;
        private ImageView appCallIcon;
        private ImageView redirectIcon;
        private View admissionClickLayout;
        private StepView timeLineView;
        private RecyclerView subscriptionFeeRecycler;
        private SubscriptionFeeAdapter subscriptionFeeAdapter;
        private TextView newsTitleText;
        private TextView newsDateText;
        private View newsLayout;
        /**
         * Last news item shown on this holder; the news click listener reads it to build the
         * payload for the news screen.
         */
        private ListingIPONewsBean relatedNews;
        /**
         * Reset to null on each bind, then filled with the formatted stock code; the login popups
         * and the detail jump pass it on.
         */
        private String code;

        public IpoListingViewHolder(View itemView) {
            super(itemView);
            onelotSuccessRateLayout = itemView.findViewById(R.id.onelotsuccessrate_ly);
            guaranteedLayout = itemView.findViewById(R.id.guaranteed_ly);
            oversubscriptionRateLayout = itemView.findViewById(R.id.oversubscribtionrate_ly);
            codeText = itemView.findViewById(R.id.code);
            nameText = itemView.findViewById(R.id.name);
            industryText = itemView.findViewById(R.id.industry);
            statusText = itemView.findViewById(R.id.status);
            appCallAppNameText = itemView.findViewById(R.id.app_call_app_name);
            appCallLayout = itemView.findViewById(R.id.app_call_app_ly);
            appCallLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The popup is created on first use and shared across all rows; a tap while it
                    // is already showing is ignored so it is not shown twice.
                    if (loginPopup == null) {
                        loginPopup = new LoginPopup(fragment);
                    }
                    if (loginPopup.isShowing()) {
                        return;
                    }
                    AppJumpUtil.logEvent("Click", "IPO_Listing_ClickeIPO");
                    loginPopup.showFor("IPO_Listing", "preIPOLogin", code, "", "");
                    loginPopup.show();
                }
            });
            openAcctLayout = itemView.findViewById(R.id.open_acct_ly);
            openAcctLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (loginPopup == null) {
                        loginPopup = new LoginPopup(fragment);
                    }
                    if (loginPopup.isShowing()) {
                        return;
                    }
                    AppJumpUtil.logEvent("Click", "IPO_Listing_ClickOpenAcct");
                    loginPopup.showFor("IPO_Listing_OpenAcct", "SEC_OPEN_ACC", code, "", "");
                    loginPopup.show();
                }
            });
            priceNameText = itemView.findViewById(R.id.price_name);
            priceText = itemView.findViewById(R.id.price);
            oversubscriptionRateText = itemView.findViewById(R.id.oversubscribtionrate);
            guaranteedText = itemView.findViewById(R.id.guaranteed);
            admissionText = itemView.findViewById(R.id.admission);
            onelotSuccessRateText = itemView.findViewById(R.id.onelotsuccessrate);

            // In English a zero width plus weight 1 makes the admission field and each value text
            // split the row's free space evenly.
            if (SettingHelper.checkLan(SettingHelper.ENG)) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) itemView.findViewById(R.id.admission_field).getLayoutParams();
                layoutParams.width = 0;
                layoutParams.weight = 1;
                ((LinearLayout.LayoutParams) priceText.getLayoutParams()).weight = 1;
                ((LinearLayout.LayoutParams) oversubscriptionRateText.getLayoutParams()).weight = 1;
                ((LinearLayout.LayoutParams) guaranteedText.getLayoutParams()).weight = 1;
                ((LinearLayout.LayoutParams) admissionText.getLayoutParams()).weight = 1;
                ((LinearLayout.LayoutParams) onelotSuccessRateText.getLayoutParams()).weight = 1;
            }
            admissionIcon = itemView.findViewById(R.id.admissionIcon);
            redirectIcon = itemView.findViewById(R.id.redirectIcon);
            AppJumpUtil.setViewSize(redirectIcon, 15, 30);
            appCallIcon = itemView.findViewById(R.id.app_call_app_icon);

            admissionClickLayout = itemView.findViewById(R.id.admission_click_ly);
            // Toggles this row's position in expandedCodes and redraws every row, so bind can show
            // or hide the fee table and swap the arrow icon.
            admissionClickLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (expandedCodes.contains(position)) {
                        expandedCodes.remove(position);
                    } else {
                        expandedCodes.add(position);
                    }
                    notifyDataSetChanged();
                }
            });

            View redirectLL = itemView.findViewById(R.id.redirect_view);
            redirectLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // No jump happens without a menu callback or when code is null or empty, which
                    // is the case for a row whose bean was null.
                    if (AppJumpUtil.getMenuCallback() == null || TextUtils.isEmpty(code)) {
                        return;
                    }
                    AppJumpUtil.logEvent("Click", "IPO_Listing_ClickIPODetails");
                    // With the S flag set, the secondary base is hidden and then shown again with
                    // false; otherwise it is shown directly with true.
                    if (AppJumpUtil.isFlagS()) {
                        AppJumpUtil.getMenuCallback().hideSecBase(false);
                        AppJumpUtil.getMenuCallback().showSecBase(code, false);
                    } else {
                        AppJumpUtil.getMenuCallback().showSecBase(code, true);
                    }
                }
            });

            timeLineView = itemView.findViewById(R.id.timeLineView);
            IpoUtils.setupStepLabels(timeLineView);

            subscriptionFeeRecycler = itemView.findViewById(R.id.subscriptionfeeRecyclerView);
            subscriptionFeeRecycler.setLayoutManager(new LinearLayoutManager(AppJumpUtil.appContext));
            subscriptionFeeRecycler.addItemDecoration(new ItemDividerDecoration(AppJumpUtil.currentActivity, DividerItemDecoration.VERTICAL, R.attr.com_talrotia_ipolisting_subscriptionfee_border_color));

            newsLayout = itemView.findViewById(R.id.newsLL);
            newsTitleText = itemView.findViewById(R.id.newstitle);
            newsDateText = itemView.findViewById(R.id.newsdate);
            AppJumpUtil.setScaledTextSize(newsTitleText, 14);
            AppJumpUtil.setScaledTextSize(newsDateText, 14);
            newsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (relatedNews != null) {
                        // Packs the news bean into the map keys the news screen reads and wraps it
                        // in a one-item list, so index 0 opens this item.
                        Map<String, Object> map = new HashMap<>();
                        map.put("topic", relatedNews.getTopic());
                        map.put("headline", relatedNews.getHeadline());
                        map.put("refid", relatedNews.getRefID());
                        map.put("language", relatedNews.getLanguage());
                        map.put("newsdate", NewsJsonParser.formatMinuteTime(relatedNews.getNewsDate()));
                        ArrayList<Map<String, Object>> allBeans = new ArrayList<>();
                        allBeans.add(map);
                        // Relies on the static IpoCalendarFragment instance; with no instance the
                        // tap does nothing, and showChart still runs when only the news fragment
                        // is missing.
                        IpoCalendarFragment instance = IpoCalendarFragment.instance;

                        if (instance != null) {
                            NewsContentFragment newsContentFragment = instance.newsContentFragment;
                            if (newsContentFragment != null) {
                                // The third argument is true only when
                                // AppJumpUtil.appsFlyerEnabled is false and the chart mode is 2.
                                newsContentFragment.showNewsList(allBeans, 0, !AppJumpUtil.appsFlyerEnabled && LoginState.getChartMode() == 2, "Calendar_IPO_NewsContent");
                            }
                            IpoCalendarFragment.instance.showChart();
                        }
                    }
                }
            });
        }

        /**
         * A null bean leaves every view as the previous row left it; bindDataHolder only calls
         * this with a non-null bean.
         */
        public void bind(ListingIPOBean ipoBean) {
            if (ipoBean != null) {
                codeText.setText(StringUtil.nullToDash(ipoBean.getCode()));
                nameText.setText(StringUtil.nullToDash(SettingHelper.checkLan(SettingHelper.ENG)
                        ? ipoBean.getNameeng() : ipoBean.getNamechi()));
                industryText.setText(ipoBean.getIndustry());
                // A listing price takes priority and relabels the field; without it the offer
                // price is shown under the offer-price label, or a dash when that is missing.
                if (!TextUtils.isEmpty(ipoBean.getListprice())) {
                    priceText.setText(ipoBean.getListprice());
                    priceNameText.setText(AppJumpUtil.getResString(R.string.com_talrotia_ipo_listing_price));
                } else {
                    priceText.setText(StringUtil.nullToDash(ipoBean.getOfferpv2()));
                    priceNameText.setText(AppJumpUtil.getResString(R.string.com_talrotia_ipo_offer_price));
                }

                admissionText.setText(StringUtil.nullToDash(ipoBean.getAdmissionfee()));
                // The three stat rows show or hide together: they are hidden only when all three
                // values are empty, so one value present shows all three, with dashes for the
                // rest.
                if (TextUtils.isEmpty(ipoBean.getOversubscribtionrate()) &&
                        TextUtils.isEmpty(ipoBean.getOnelotsuccessrate()) &&
                        TextUtils.isEmpty(ipoBean.getGuaranteeonelotsize())) {
                    onelotSuccessRateLayout.setVisibility(View.GONE);
                    guaranteedLayout.setVisibility(View.GONE);
                    oversubscriptionRateLayout.setVisibility(View.GONE);
                } else {
                    onelotSuccessRateLayout.setVisibility(View.VISIBLE);
                    guaranteedLayout.setVisibility(View.VISIBLE);
                    oversubscriptionRateLayout.setVisibility(View.VISIBLE);
                }

                oversubscriptionRateText.setText(StringUtil.nullToDash(ipoBean.getOversubscribtionrate()));
                // Removes any percent signs before appending one, so "45.5" and "45.5%" both
                // become "45.5%"; a blank value shows "--".
                onelotSuccessRateText.setText(!StringUtil.isBlank(ipoBean.getOnelotsuccessrate()) ? ipoBean.getOnelotsuccessrate().replace("%", "") + "%" : "--");
                guaranteedText.setText(StringUtil.nullToDash(ipoBean.getGuaranteeonelotsize()));

                // The server timestamp is the "now" used for both the status and the timeline, so
                // the phone's own clock plays no part.
                Date nowDate = IpoUtils.parseDateTime(ipoBean.getServerTimestamp());
                Date appStartDate = IpoUtils.parseDate(ipoBean.getAppstart());
                Date appEndDate = IpoUtils.parseDate(ipoBean.getAppend());
                updateStatus(ipoBean, nowDate, appStartDate, appEndDate);

                // Timeline order is application start, application end, result date, listing date;
                // setDates receives them in that order.
                List<Date> timeLine = new ArrayList();
                timeLine.add(appStartDate);
                timeLine.add(appEndDate);
                timeLine.add(IpoUtils.parseDate(ipoBean.getResdate()));
                timeLine.add(IpoUtils.parseDate(ipoBean.getListdate()));
                Date currentDate;
                // Cancelled, suspended and by-introduction listings pass null as the current date
                // instead of the server time.
                if (IpoUtils.isCancelled(ipoBean.getListstatus()) || IpoUtils.isSuspended(ipoBean.getListstatus())
                        || IpoUtils.isByIntroduction(ipoBean.getListstatus())) {
                    currentDate = null;
                } else {
                    currentDate = nowDate;
                }
                timeLineView.setDates(timeLine, currentDate);

                // The fee adapter is created once per holder; when a bean has no fee data, the
                // adapter's table is cleared.
                if (ipoBean.getSubscriptionfee() != null) {
                    if (subscriptionFeeAdapter == null) {
                        subscriptionFeeAdapter = new SubscriptionFeeAdapter();
                        subscriptionFeeRecycler.setAdapter(subscriptionFeeAdapter);
                    }
                    subscriptionFeeAdapter.setFeeData(ipoBean.getSubscriptionfee());
                } else if (subscriptionFeeAdapter != null) {
                    subscriptionFeeAdapter.setFeeData(null);
                }

                // The toggle and icon show only when the table has at least one row; a fee map
                // whose every entry has an empty key or value yields zero rows and hides them.
                if (subscriptionFeeAdapter != null && subscriptionFeeAdapter.getItemCount() > 0) {
                    admissionClickLayout.setVisibility(View.VISIBLE);
                    admissionIcon.setVisibility(View.VISIBLE);
                } else {
                    admissionClickLayout.setVisibility(View.GONE);
                    admissionIcon.setVisibility(View.GONE);
                }

                // Expanded rows show the table with the "off" icon and collapsed rows hide it with
                // the "on" icon.
                if (expandedCodes.contains(position)) {
                    subscriptionFeeRecycler.setVisibility(View.VISIBLE);
                    admissionIcon.setImageDrawable(feeTableOffIcon);
                } else {
                    subscriptionFeeRecycler.setVisibility(View.GONE);
                    admissionIcon.setImageDrawable(feeTableOnIcon);
                }

                // Only the first related news item is shown; an empty or null list hides the news
                // block.
                if (ipoBean.getRelatednews() != null && ipoBean.getRelatednews().size() > 0) {
                    newsLayout.setVisibility(View.VISIBLE);
                    ListingIPONewsBean listingIPONewsBean = ipoBean.getRelatednews().get(0);
                    if (listingIPONewsBean != null) {
                        relatedNews = listingIPONewsBean;
                        newsTitleText.setText(listingIPONewsBean.getTopic() + " " + listingIPONewsBean.getHeadline());
                        newsDateText.setText(NewsJsonParser.formatMinuteTime(listingIPONewsBean.getNewsDate()));
                    }
                } else {
                    newsLayout.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Chooses what sits next to the name: the account-opening button, the app-call button or a
         * coloured status badge. It then narrows or widens the name to match.
         */
        private void updateStatus(ListingIPOBean ipoBean, Date nowDate, Date appStartDate, Date appEndDate) {
            if (ipoBean == null) {
                return;
            }
            String listStatus = ipoBean.getListstatus();
            // All three start hidden so a recycled holder never keeps the previous row's button or
            // badge.
            appCallLayout.setVisibility(View.GONE);
            statusText.setVisibility(View.GONE);
            openAcctLayout.setVisibility(View.GONE);

            boolean acceptClose = false;
            // A listing counts as by introduction when listmethod is "2" or ipotype is "spac" in
            // any letter case.
            boolean isIntroduction = "2".equals(ipoBean.getListmethod()) || (ipoBean.getIpotype() != null && "spac".equalsIgnoreCase(ipoBean.getIpotype()));
            // True only when all three dates exist and the server time falls within the
            // application window, both ends included.
            boolean isOpenAcct = nowDate != null && appStartDate != null && appEndDate != null
                    && nowDate.getTime() >= appStartDate.getTime()
                    && nowDate.getTime() <= appEndDate.getTime();

            // When account opening is disabled the button stays hidden from the reset above;
            // otherwise it shows inside the window or for introductions.
            if (openAcctEnabled) {
                if (isOpenAcct) {
                    openAcctLayout.setVisibility(View.VISIBLE);
                } else if (isIntroduction) {
                    openAcctLayout.setVisibility(View.VISIBLE);
                } else {
                    openAcctLayout.setVisibility(View.GONE);
                }
            }

            int appCallAppBgAttr = 0, appCallAppTxtAttr = 0;
            // With no status text the row can show the app-call button during the window, or a
            // grey "closed" badge once the window has ended. The window check needs now <= end and
            // the closed check needs now > end, so both can never apply; with end at 1000 ms, now
            // at 1001 ms gives the closed badge.
            if (TextUtils.isEmpty(listStatus)) {
                if (appCallEnabled && isOpenAcct && !isIntroduction) {
                    appCallLayout.setVisibility(View.VISIBLE);
                    statusText.setVisibility(View.GONE);
                    appCallAppBgAttr = R.attr.com_talrotia_ipolisting_status_appcallapp_bg;
                    appCallAppTxtAttr = R.attr.com_talrotia_ipolisting_status_appcallapp_txt;
                    TypedArray appCallTa = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{appCallAppBgAttr, appCallAppTxtAttr});
                    AppJumpUtil.setBackgroundSafe(appCallLayout, appCallTa.getDrawable(0));
                    int appCallTextColor = appCallTa.getColor(1, Color.BLACK);
                    appCallAppNameText.setTextColor(appCallTextColor);
                    appCallAppNameText.setText(AppJumpUtil.getResString(R.string.com_talrotia_ipo_app_call_app));
                    appCallTa.recycle();
                    appCallIcon.setImageTintList(ColorStateList.valueOf(appCallTextColor));
                }
                if (nowDate != null && appEndDate != null
                        && nowDate.getTime() > appEndDate.getTime()) { // 预设申请结束
                    acceptClose = true;
                    appCallAppBgAttr = R.attr.com_talrotia_ipolisting_status_gray_bg;
                    appCallAppTxtAttr = R.attr.com_talrotia_ipolisting_status_gray_txt;
                    listStatus = AppJumpUtil.getResString(R.string.com_talrotia_ipo_closed);
                }
            } else { // 有状态
                // Any non-empty status gets a badge: red for cancelled or suspended and green for
                // by introduction, both keeping the server's text. Any other status is shown in
                // blue as the generic default string.
                acceptClose = true;
                if (IpoUtils.isCancelled(listStatus) || IpoUtils.isSuspended(listStatus)) {
                    appCallAppBgAttr = R.attr.com_talrotia_ipolisting_status_red_bg;
                    appCallAppTxtAttr = R.attr.com_talrotia_ipolisting_status_red_txt;
                } else if (IpoUtils.isByIntroduction(listStatus)) {
                    appCallAppBgAttr = R.attr.com_talrotia_ipolisting_status_green_bg;
                    appCallAppTxtAttr = R.attr.com_talrotia_ipolisting_status_green_txt;
                } else{
                    appCallAppBgAttr = R.attr.com_talrotia_ipolisting_status_blue_bg;
                    appCallAppTxtAttr = R.attr.com_talrotia_ipolisting_status_blue_txt;
                    listStatus = AppJumpUtil.getResString(R.string.com_talrotia_ipo_default);
                }
            }

            // The first theme attribute (red if unset) fills and outlines the badge, and the
            // second (black if unset) colours its text. The badge always replaces the app-call
            // button.
            if (acceptClose) {
                TypedArray ta = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{appCallAppBgAttr, appCallAppTxtAttr});
                int textColor = ta.getColor(0, Color.RED);
                int bgColor = ta.getColor(1, Color.BLACK);
                ta.recycle();

                statusText.setText(listStatus);
                statusText.setTextColor(bgColor);

                // A new rounded drawable is built on every bind, so badges never share mutable
                // drawable state between rows.
                GradientDrawable shape = new GradientDrawable();
                shape.setColor(textColor);
                shape.setStroke(1, textColor);
                shape.setCornerRadius(8f);
                AppJumpUtil.setBackgroundSafe(statusText, shape);

                appCallLayout.setVisibility(View.GONE);
                statusText.setVisibility(View.VISIBLE);
            }

            // The name may use 5 ems in English and 6 otherwise, doubled to 10 or 12 when no
            // button or badge is visible beside it.
            int emsNum = SettingHelper.checkLan(SettingHelper.ENG) ? 5 : 6;
            if (appCallLayout.getVisibility() == View.GONE && openAcctLayout.getVisibility() == View.GONE && statusText.getVisibility() == View.GONE) {
                emsNum *= 2;
            }
            nameText.setMaxEms(emsNum);
        }
    }

    @Override
    public void bindDataHolder(RecyclerView.ViewHolder holder, int position) {
        // Non-data holders fall through untouched, since only IpoListingViewHolder rows are bound
        // here.
        if (holder instanceof IpoListingViewHolder) {
            IpoListingViewHolder ipoListingViewHolder = ((IpoListingViewHolder) holder);
            // Position is stored even when no bean is found, and code is cleared first so a stale
            // code never carries over to a row without data.
            ipoListingViewHolder.position = position;
            ipoListingViewHolder.code = null;
            // Guards against a position beyond the current items list; such a row keeps whatever
            // it last showed.
            if (items != null && items.size() > position) {
                ListingIPOBean ipoBean = (ListingIPOBean) items.get(position);
                if (ipoBean != null) {
                    ipoListingViewHolder.code = StringUtil.formatStockCode(ipoBean.getCode(), 5) + "";
                    ipoListingViewHolder.bind(ipoBean);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder createDataHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself; the parent is
        // passed only for its layout parameters.
        View v = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(R.layout.com_talrotia_calendar_ipo_listing_item_ly, parent, false);
        return new IpoListingViewHolder(v);
    }

    static class SubscriptionFeeViewHolder extends RecyclerView.ViewHolder {
        private TransTextView name1Text;
        private TransTextView value1Text;
        private TransTextView name2Text;
        private TransTextView value2Text;

        public SubscriptionFeeViewHolder(View itemView) {
            super(itemView);
            name1Text = itemView.findViewById(R.id.name1);
            value1Text = itemView.findViewById(R.id.value1);
            name2Text = itemView.findViewById(R.id.name2);
            value2Text = itemView.findViewById(R.id.value2);
        }
    }

    /**
     * Lays fee entries out two per row, with the left column taking the first half of the keys and
     * the right column the rest.
     */
    static class SubscriptionFeeAdapter extends RecyclerView.Adapter<SubscriptionFeeViewHolder> {
        private LinkedHashMap<String, String> feeMap = new LinkedHashMap<>();
        private List<String> feeKeys = new ArrayList();

        /**
         * Rebuilds both collections from scratch, keeping only entries with a non-empty key and
         * value, in the source map's iteration order. Null clears the table.
         */
        public void setFeeData(Map<String, String> feeData) {
            feeMap.clear();
            feeKeys.clear();
            if (feeData != null) {
                for (Map.Entry<String, String> entry : feeData.entrySet()) {
                    if (entry != null && !TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                        feeMap.put(entry.getKey(), entry.getValue());
                        feeKeys.add(entry.getKey());
                    }
                }
            }
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public SubscriptionFeeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(R.layout.com_talrotia_calendar_ipo_listing_subscriptionfee_item, parent, false);
            return new SubscriptionFeeViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull SubscriptionFeeViewHolder holder, int position) {
            bindFeeRow(holder, position);
        }

        @Override
        public int getItemCount() {
            // One row per pair of keys, rounded up: 5 keys give 3 rows and 0 keys give 0 rows.
            return feeKeys == null ? 0 : (int) Math.ceil((float) feeKeys.size() / 2);
        }

        /**
         * Since position is below ceil(n/2), the size check always passes for positions the
         * adapter hands out.
         */
        public void bindFeeRow(SubscriptionFeeViewHolder holder, int position) {
            if (feeKeys != null && feeKeys.size() > position) {
                // Left column takes keys from the first half, right column from the second half.
                String title1 = feeKeys.get(position);
                // For 5 keys the offset is 3, so row 0 shows keys 0 and 3, row 1 keys 1 and 4, and
                // row 2 key 2 with null on the right; looking up null in the map also gives null.
                int offset = (feeKeys.size() + 1) / 2;
                String title2 = position + offset < feeKeys.size() ? feeKeys.get(position + offset) : null;
                holder.name1Text.setText(title1);
                holder.value1Text.setText(feeMap.get(title1));
                holder.name2Text.setText(title2);
                holder.value2Text.setText(feeMap.get(title2));
            }
        }
    }
}
