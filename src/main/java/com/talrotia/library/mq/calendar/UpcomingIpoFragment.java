/*
 * Shows upcoming IPO pre-listings in a sortable list with an optional banner ad row and
 * pull-to-refresh. sendRequest fetches a JSON string and Gson parses it into a PreListingResponse.
 * The listing items then replace the contents of items, and message 0 goes to mHandler. _refreshUI
 * handles that message by hiding the loading state, ending a pull refresh and calling sortItems,
 * which sorts items and posts the list to UpcomingIpoAdapter. loadAd runs after every request when
 * ads are enabled, and it gives the adapter the new banner only once it has loaded.
 */
package com.talrotia.library.mq.calendar;

import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.AdCapableAdapter;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AdUtil;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.SortableListFragment;
import com.talrotia.library.mq.basefragments.TabbedFragment;
import com.android.volley.Response;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import com.talrotia.android.iq.R;

public class UpcomingIpoFragment extends SortableListFragment {

    /**
     * Inflated in onCreateView before initViews, which looks up every view through it.
     */
    private View rootView;
    private MyListViewItemNoMove listView2;
    /**
     * Shared by the network callback, which clears and refills it, and by sortItems. initViews
     * replaces it with a new list.
     */
    private ArrayList items = new ArrayList();
    private UpcomingIpoAdapter adapter;

    /**
     * Computed in onCreateView. While false, loadAd does nothing.
     */
    private boolean adEnabled = false;
    private AdManagerAdView adView;

    /**
     * Runs on mHandler. Any previous banner is detached from the adapter and destroyed before a
     * new one is built. The adapter receives the new banner only in onAdLoaded, and a failed load
     * clears the ad row.
     */
    private void loadAd() {
        if (!adEnabled) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adView != null) {
                    if (adapter != null)
                        adapter.setAdView(null);
                    adView.destroy();
                }
                adView = AdUtil.createMultiSizeBanner(AdUtil.financeChannel, "stocks", "ipo", "MarketCal", new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        if (adapter != null)
                            adapter.setAdView(null);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        if (adapter != null)
                            adapter.setAdView(adView);
                    }
                });
            }
        });
    }

    /**
     * Any field other than "200" sorts by first posting date. The sort runs on the calling thread,
     * and only the adapter update is posted to mHandler.
     */
    private void sortItems() {
        PostingDateComparator comp = new PostingDateComparator("100", currentOrder);
        switch (currentField) {
            case "100":
                comp = new PostingDateComparator("100", currentOrder);
                break;
            case "200":
                comp = new PostingDateComparator("200", currentOrder);
                break;
        }
        Collections.sort(items, comp);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adapter != null)
                    adapter.setItems(items);
            }
        });
    }

    @Override
    public void onQuoteUpdate(String action, PorDataStruct currentProcess, Map dataMap) {
    }

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            // UIREADY hides the tab bar's second label, which this screen does not use.
            case UIREADY:
                TabbedFragment.secondLabel.setVisibility(View.GONE);
                break;
            // Message 0 is sent after every response, including an unparsable one, so loading
            // always ends.
            case 0:
                setLoadingVisibility(false);
                // isRefreshing is set only by the pull-to-refresh listener, so refreshFinish is
                // called only when a pull started the request.
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                sortItems();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_calendar_upcomingipo, null);
        initViews();
        // Ads are enabled only when appsFlyerEnabled is false and the chart mode is 2.
        adEnabled = !AppJumpUtil.appsFlyerEnabled && LoginState.getChartMode() == 2;
        return createView(rootView);
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // Does nothing while the list is loading. Otherwise it scrolls to the top, starts a
        // request and returns true to report that it handled the refresh.
        if (listView2 != null && !listView2.isLoading()) {
            listView2.setSelection(0);
            performRequest();
            return true;
        }
        return false;
    }

    @Override
    public void sendRequest() {
        // The request URL is the prelisting resource string with the current language appended as
        // a lang parameter.
        String url = AppJumpUtil.getResString(R.string.com_talrotia_prelisting) + "&lang=" + SettingHelper.getLang();
        RequestCommand.send4StringData(new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    // The list is cleared before parsing, so a reply with no listings leaves it
                    // empty; on a JSON syntax error it is left empty and message 0 is still sent.
                    items.clear();
                    Gson gson = new GsonBuilder().create();
                    PreListingResponse response = gson.fromJson(s, PreListingResponse.class);
                    if (response != null && response.getPreListings() != null) {
                        items.addAll(response.getPreListings());
                    }
                    mHandler.sendEmptyMessage(0);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(0);
                }
            }
        }, new AppJumpUtil.RefreshErrorListener(), url, "");
        // Runs as soon as the request is queued, without waiting for the reply, so each request
        // also reloads the banner.
        loadAd();
    }

    @Override
    public void handleUI(HashMap updateContent) {
    }

    private void initViews() {
        swipe = rootView.findViewById(R.id.refresh_layout);
        // A pull sets isRefreshing so that the reply's _refreshUI call ends the spinner.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                MainHelper.delayRequestFullAd("");
                isRefreshing = true;
                performRequest();
            }
        });

        // These two arrays are parallel. The first posting date header maps to field "100" and the
        // latest posting date header to "200".
        sortViewIds = new int[]{R.id.firstpostingdate, R.id.latestpostingdate};
        sortFieldCodes = new String[]{"100", "200"};
        // Starts with field "200". Its order "D" is treated as descending, because the comparator
        // treats any order other than "A" that way.
        initNominalSortViews(rootView, "200", false, "D");
        updateArrows(currentIds, previousIds);

        listView2 = rootView.findViewById(R.id.list);
        items = new ArrayList();
        adapter = new UpcomingIpoAdapter();
        // The remark footer is added before setAdapter, so it sits below all rows.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.com_talrotia_remark_prelisting, null);
        listView2.addFooterView(v);
        listView2.setAdapter(adapter);
        listView2.setSwipe(swipe);
    }

    @Override
    public void startMyTimer() {
        sendRequest();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            AppJumpUtil.logScreen("Calendar_IPO_Upcoming");
        }
    }

    /**
     * Orders listing items by first ("100") or latest ("200") posting date. Equal dates are
     * ordered by name in the current language, and sign flips the direction.
     */
    class PostingDateComparator implements Comparator {
        public int sign;
        String sortMode = "";
        /**
         * Dates must match the pattern year/month/day with slashes, such as 2020/01/31. Each
         * comparator has its own formatter instance.
         */
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

        boolean ascending = false;

        /**
         * Only "A" gives ascending order. Any other value, including null, gives descending.
         */
        public PostingDateComparator(String field, String order) {
            this.sortMode = field;
            if ("A".equals(order)) {
                setAscending(true);
            } else {
                setAscending(false);
            }
        }

        public int compareItems(PreListingResponse.ListingItem a, PreListingResponse.ListingItem b) {
            // Appending "" turns a null name into the text "null", so the tie-break never compares
            // against null.
            String upper1 = (SettingHelper.checkLan(SettingHelper.ENG) ? a.getEnglishName() : a.getChineseName()) + "";
            String upper2 = (SettingHelper.checkLan(SettingHelper.ENG) ? b.getEnglishName() : b.getChineseName()) + "";
            if (a == null || b == null) {
                return 0;
            }
            switch (sortMode) {
                case "100":
                    try {
                        return compareDates( parseDate(a.getFirstPostingDate()),  parseDate(b.getFirstPostingDate()), upper1, upper2);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // an unparsable first posting date falls back to the latest posting date
                case "200":
                    try {
                        return compareDates( parseDate(a.getLatestPostingDate()),  parseDate(b.getLatestPostingDate()), upper1, upper2);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
            }
            // Reached when sortMode is neither code or when the latest posting date cannot be
            // parsed, so such pairs count as equal.
            return 0;
        }

        /**
         * With sign 1 (descending), a later date a gives diff > 0 and returns -1, so a comes
         * first. With sign -1 (ascending), the same pair returns 1. An item with a date always
         * comes before one without, whatever the sign, and two null dates compare equal without
         * using the names.
         */
        public int compareDates(Long a, Long b, String upper1, String upper2) {
            if (a != null && b != null) {
                final long diff = a - b;
                if (diff > 0L) {
                    return -(1 * sign);
                } else if (diff < 0L) {
                    return (1 * sign);
                } else {
                    // Equal dates fall back to the name. In descending order (sign 1) names run A
                    // to Z, and in ascending order (sign -1) they run Z to A.
                    return upper1.compareTo(upper2) * sign;
                }
            } else {
                if (a != null) {
                    return -1;
                } else if (b != null) {
                    return 1;
                }
            }
            return 0;
        }

        public Long parseDate(String date) throws ParseException {
            // A null date string gives null. A string that does not match the pattern
            // throws ParseException, which compareItems catches.
            if (date == null) {
                return null;
            }
            // Turns the date into epoch milliseconds, so compareDates can subtract two dates.
            return dateFormat.parse(date).getTime();
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return this.compareItems((PreListingResponse.ListingItem) lhs, (PreListingResponse.ListingItem) rhs);
        }

        /**
         * Ascending maps to sign -1 and descending to sign 1, since compareDates returns a
         * negative value for the later date before applying sign.
         */
        public void setAscending(boolean ascend) {
            this.ascending = ascend;
            if (this.ascending) {
                sign = -1;
            } else {
                sign = 1;
            }
        }
    }

    /**
     * Draws the listing rows and an ad row whose position comes from AdCapableAdapter. It reads
     * the fragment's items list directly through setItems.
     */
    class UpcomingIpoAdapter extends AdCapableAdapter {
        @Override
        public int getCount() {
            return computeCount(2);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The ad row replaces one list position, and toDataIndex maps the other positions back
            // to indexes in items.
            if (adPosition == position) {
                return createAdContainer(parent);
            }
            int index = toDataIndex(position);
            UpcomingIpoViewHolder holder = null;
            // A recycled view with no holder tag is inflated again, so only views built here are
            // reused.
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(R.layout.com_talrotia_calendar_upcoming_item, parent, false);
                holder = new UpcomingIpoViewHolder();
                holder.companyName = convertView.findViewById(R.id.companyname);
                holder.firstPostingDate = convertView.findViewById(R.id.firstpostingdate);
                holder.board = convertView.findViewById(R.id.board);
                holder.latestPostingDate = convertView.findViewById(R.id.latestpostingdate);
                holder.listStatus = convertView.findViewById(R.id.liststatus);
                TextViewCompat.setAutoSizeTextTypeWithDefaults(holder.listStatus, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                // The status text shrinks to fit, from 15 dip down to 1 dip in 1 dip steps.
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(holder.listStatus, 1, 15, 1, TypedValue.COMPLEX_UNIT_DIP);
                convertView.setTag(holder);
            } else {
                holder = (UpcomingIpoViewHolder) convertView.getTag();
            }
            PreListingResponse.ListingItem item = null;
            // If the index is past the end of items, item stays null and none of the row's texts
            // are set.
            if (items.size() > index)
                item = (PreListingResponse.ListingItem) items.get(index);

            if (item != null) {
                // Appending "" shows a null field as the text "null" instead of throwing.
                holder.companyName.setText(((SettingHelper.checkLan(SettingHelper.ENG) ? item.getEnglishName() : item.getChineseName()) + ""));
                holder.firstPostingDate.setText(item.getFirstPostingDate() + "");
                holder.board.setText(item.getBoard() + "");
                holder.latestPostingDate.setText(item.getLatestPostingDate() + "");
                holder.listStatus.setText(item.getListStatus() + "");
            }
            return convertView;
        }

        private class UpcomingIpoViewHolder {
            AppCompatTextView companyName;
            AppCompatTextView firstPostingDate;
            AppCompatTextView board;
            AppCompatTextView latestPostingDate;
            AppCompatTextView listStatus;
        }
    }

}
