/*
 * Shows capital-flow charts for a market index, narrowed by a row of filter tags fetched from a
 * server, where one tag opens an industry-picker dialog. sendRequest fetches the tag list until a
 * non-empty list has loaded, then starts the chart presenter's requests. Pushed quotes go through
 * handleQuoteStruct into the presenter and are drawn in handleUI. The tag row, the dialog and
 * IndustryAdapter share the selection fields selectedCode, selectedPosition, selectedTag and
 * scrollPosition. onCreateView must run first because it builds the views, the filter adapter and
 * the presenter that later calls rely on.
 */
package app.market;

import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import app.marketdata.MarketDataCache;
import app.quote.parse.NameListJsonParser;
import quote.QuoteItem;
import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.StyleIds;
import app.res.ViewIds;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.components.MyHScrollView;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.TimedRefreshFragment;
import com.talrotia.library.marketdata.watchlist.FlowTagAdapter;
import com.talrotia.library.marketdata.watchlist.SortPair;
import com.talrotia.library.marketdata.watchlist.WatchlistFlowLayout;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class CapitalFlowFragment extends TimedRefreshFragment {
    /**
     * Index code passed to the presenter's first page in onCreateView; onDestroy puts the same
     * value back.
     */
    private String indexCode = "HSIS.AOI";
    private String requestUrl;
    private LayoutInflater inflater;
    private String[] defaultCodes = {"538"};
    /**
     * Holds SortPair tags and is the same list object given to FlowTagAdapter, so refilling it in
     * requestIndustries changes what the adapter shows; it is synchronized because the network
     * callback and the handler both reach it.
     */
    private List industries = Collections.synchronizedList(new ArrayList());
    private FlowTagAdapter filterAdapter;
    private WatchlistFlowLayout filterLayout;
    private MyHScrollView headerScroll;
    private AlertDialog.Builder dialogBuilder;
    private AlertDialog industryDialog;
    private View popupView;
    private ListView industryList;
    private IndustryAdapter industryAdapter;
    /**
     * Set only after a non-empty tag list is parsed while filterAdapter exists; while it stays
     * false, every sendRequest fetches the tags again.
     */
    private boolean hasLoaded = false;
    /**
     * First value of the chosen tag, compared in onFilterTagClick to ignore repeat taps; an
     * industry pick from the dialog empties it so the next tag tap always counts as a change.
     */
    private String selectedCode = "";
    private int selectedPosition = 0;
    /**
     * Strings filled by StockDataFiller.fillSortedCodes when the dialog is first built; each one
     * is both a MarketDataCache key for the row label and the value stored in selectedTag.
     */
    private List industryNames = new ArrayList();
    private String selectedTag = "";
    /**
     * -1 means no saved scroll; showIndustryDialog restores it only when it is above 0.
     */
    private int scrollPosition = -1;
    public CapitalFlowView chartPresenter;
    private View rootView;
    private View donutChartLayout;

    public CapitalFlowFragment() {
    }

    // Accessors used by the inner classes
    static WatchlistFlowLayout getFilterLayout(CapitalFlowFragment fragment) {
        return fragment.filterLayout;
    }

    static List getIndustries(CapitalFlowFragment fragment) {
        return fragment.industries;
    }

    static List getIndustryNames(CapitalFlowFragment fragment) {
        return fragment.industryNames;
    }

    static void setSelectedCode(CapitalFlowFragment fragment, String selectedCode) {
        fragment.selectedCode = selectedCode;
    }

    static void setSelectedPosition(CapitalFlowFragment fragment, int selectedPosition) {
        fragment.selectedPosition = selectedPosition;
    }

    static void setSelectedTag(CapitalFlowFragment fragment, String selectedTag) {
        fragment.selectedTag = selectedTag;
    }

    static void setScrollPosition(CapitalFlowFragment fragment, int scrollPosition) {
        fragment.scrollPosition = scrollPosition;
    }

    static void setHasLoaded(CapitalFlowFragment fragment, boolean hasLoaded) {
        fragment.hasLoaded = hasLoaded;
    }

    static String getSelectedTag(CapitalFlowFragment fragment) {
        return fragment.selectedTag;
    }

    static AlertDialog getIndustryDialog(CapitalFlowFragment fragment) {
        return fragment.industryDialog;
    }

    static ListView getIndustryList(CapitalFlowFragment fragment) {
        return fragment.industryList;
    }

    static FlowTagAdapter getFilterAdapter(CapitalFlowFragment fragment) {
        return fragment.filterAdapter;
    }

    @Override
    public void handleQuoteStruct(QuoteItem msg, HashMap hashMap) {
        if (this.chartPresenter != null) {
            this.chartPresenter.collectResponse(msg, hashMap);
        }
        this.isNeedRefresh = hashMap.size() > 0;
    }

    @Override
    public void handleUI(HashMap hashMap) {
        if (this.chartPresenter != null) {
            this.chartPresenter.updateData(hashMap);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // Inflated without a parent, so the returned root is passed through createView rather than
        // attached here.
        this.rootView = this.inflater.inflate(LayoutRes.com_talrotia_market_capital_flow_layout, null);
        this.code108 = new String[]{"17", "65", "75", "77"};
        this.initViews();
        // Built after initViews because it needs donutChartLayout, which initViews looks up.
        this.chartPresenter = new CapitalFlowView(this.inflater, this.donutChartLayout);
        // When the presenter reports it has finished, the loading indicator is hidden and the
        // pull-to-refresh state ends.
        this.chartPresenter.setCallback(()-> CapitalFlowFragment.this.onRefreshComplete());
        if (this.chartPresenter != null) {
            this.chartPresenter.setMarketType(2);
            this.chartPresenter.selectPage(0, this.indexCode);
        }

        return this.createView(this.rootView);
    }

    @Override
    public void onDestroy() {
        // The presenter's handler gets message 1001, then the fields go back to their starting
        // values: hasLoaded false makes the next sendRequest fetch tags again, and nulling
        // popupView and industryList makes showIndustryDialog rebuild the dialog.
        super.onDestroy();
        if (this.chartPresenter != null) {
            this.chartPresenter.uiHandler.sendEmptyMessage(1001);
        }

        if (this.industries != null) {
            this.industries.clear();
        }

        if (this.filterAdapter != null) {
            this.filterAdapter = null;
        }

        this.hasLoaded = false;
        this.indexCode = "HSIS.AOI";
        this.selectedCode = "";
        this.selectedTag = "";
        this.scrollPosition = -1;
        this.popupView = null;
        this.industryList = null;
    }

    @Override
    public void removeRequest() {
        // Only in login status three are the current codes and fields sent with sendQuoteLists and
        // the presenter's requests stopped; in any other state this does nothing.
        if (LoginState.isStatusThree()) {
            RequestCommand.sendQuoteLists(this.codes, this.fieldList);
            if (this.chartPresenter != null) {
                this.chartPresenter.stopRequests();
            }
        }
    }

    @Override
    public void sendRequest() {
        // Retried on each call until one response yields a non-empty tag list.
        if (!this.hasLoaded) {
            this.requestIndustries();
        }

        if (this.chartPresenter != null) {
            this.chartPresenter.startRequests(this.commandType);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page becomes visible the screen is logged; in status three the main fragment's
        // refresh control is shown only when updateType is HAND and hidden otherwise.
        if (isVisibleToUser) {
            AppJumpUtil.logScreen("HKStock_CapFlow_CapFlow");
            if (LoginState.isStatusThree()) {
                if (MarketMainFragment.instance.refresh != null) {
                    if (SettingHelper.updateType != SettingHelper.HAND) {
                        MarketMainFragment.instance.refresh.setVisibility(View.GONE);
                    } else {
                        MarketMainFragment.instance.refresh.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public void startMyTimer() {
        // The repeating timer runs only in status three; otherwise the data is requested once.
        if (LoginState.isStatusThree()) {
            super.startMyTimer();
        } else {
            this.sendRequest();
        }
    }

    private void requestIndustries() {
        // Hidden again in the response callback; if the response is empty nothing else happens and
        // hasLoaded stays false, so a later sendRequest retries.
        this.setLoadingVisibility(true);
        RequestCommand.send4StringData(new Response.Listener() {
            public void onStringResponse(String response) {
                CapitalFlowFragment.this.setLoadingVisibility(false);
                if (!TextUtils.isEmpty(response)) {
                    // The list is cleared, refilled and bound to the tag row inside a Runnable
                    // posted to the fragment's handler.
                    CapitalFlowFragment.this.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CapitalFlowFragment.getIndustries(CapitalFlowFragment.this).clear();
                            CapitalFlowFragment.getIndustries(CapitalFlowFragment.this).addAll(NameListJsonParser.parseNameList(response));
                            // filterAdapter is non-null only after setupFilter has run. Tag 0
                            // becomes the default selection and its code is stored in
                            // selectedCode, so a later tap on tag 0 returns early in
                            // onFilterTagClick.
                            if (CapitalFlowFragment.getIndustries(CapitalFlowFragment.this).size() > 0 && CapitalFlowFragment.getFilterAdapter(CapitalFlowFragment.this) != null) {
                                CapitalFlowFragment.setHasLoaded(CapitalFlowFragment.this, true);
                                CapitalFlowFragment.getFilterAdapter(CapitalFlowFragment.this).setItems(CapitalFlowFragment.getIndustries(CapitalFlowFragment.this));
                                CapitalFlowFragment.setSelectedPosition(CapitalFlowFragment.this, 0);
                                CapitalFlowFragment.setSelectedCode(CapitalFlowFragment.this, ((SortPair) CapitalFlowFragment.getIndustries(CapitalFlowFragment.this).get(0)).getFirst());
                                CapitalFlowFragment.getFilterLayout(CapitalFlowFragment.this).setSelecPos(0);
                                CapitalFlowFragment.getFilterLayout(CapitalFlowFragment.this).setAdapter(CapitalFlowFragment.getFilterAdapter(CapitalFlowFragment.this));
                            }

                            // The presenter's tutorial is shown only while the fragment is
                            // visible.
                            if (CapitalFlowFragment.this.isVisible) {
                                CapitalFlowFragment.this.chartPresenter.showTutorial();
                            }

                        }
                    });
                }
            }

            @Override
            public void onResponse(Object o) {
                // Every response is cast to String before it is handled.
                this.onStringResponse((String) o);
            }
        }, null, AppJumpUtil.getResString(StringRes2.com_talrotia_market_capflow_filterlist_url), null);
    }

    private void setupFilter() {
        // The adapter wraps the live list, which is empty just after clear, so the size check
        // skips binding here; requestIndustries binds it once tags arrive.
        this.industries.clear();
        this.filterLayout = (WatchlistFlowLayout) this.rootView.findViewById(ViewIds.filter_layout);
        this.filterAdapter = new FlowTagAdapter(AppJumpUtil.currentActivity, this.industries);
        if (this.industries.size() > 0) {
            this.filterLayout.setSelecPos(0);
            this.filterLayout.setAdapter(this.filterAdapter);
        }

        this.filterLayout.setTagClickListener((tagIndex, position) -> CapitalFlowFragment.this.onFilterTagClick(tagIndex, position));
    }

    /**
     * A tag whose first value is "industry" (any case) opens the dialog and leaves the selection
     * as it is. Any other tag that differs from selectedCode becomes the selection and is sent to
     * the presenter with type 2 at position 0 or type 3 after it. For example, tapping position 2
     * with code X calls setStockCode(X, 3). Dialog picks use type 4 instead.
     */
    private void onFilterTagClick(int position, int tagIndex) {
        if (this.industries.size() > 0 && position < this.industries.size()) {
            // Centering needs a laid-out child, so it is skipped when the row has fewer children
            // than the position.
            if (position < this.filterLayout.getChildCount()) {
                this.centerHeaderOn(this.filterLayout.getChildAt(position));
            }

            String filter = ((SortPair) this.industries.get(position)).getFirst();
            if ("industry".equalsIgnoreCase(filter)) {
                this.showIndustryDialog();
            } else {
                if (this.selectedCode.equals(filter)) {
                    return;
                }

                this.selectedPosition = position;
                this.selectedCode = filter;
                if (position > 0) {
                    if (this.chartPresenter != null) {
                        this.chartPresenter.setStockCode(filter, 3);
                    }
                } else if (position == 0) {
                    if (this.chartPresenter != null) {
                        this.chartPresenter.setStockCode(filter, 2);
                    }
                }
            }
        }
    }

    /**
     * Pull-to-refresh marks the fragment as refreshing and requests again; onRefreshComplete,
     * reached through the presenter callback, ends it.
     */
    private void onRefresh2() {
        this.isRefreshing = true;
        this.performRequest();
    }

    private void onRefreshComplete() {
        this.setLoadingVisibility(false);
        this.compeleteRefresh();
    }

    /**
     * Scrolls the header so the child's center lines up with the header's center. Example: header
     * 400 wide, child 100 wide at left 500: distance = 200 - 50 = 150, scrollX = 350, so the child
     * sits at 150..250 with its center at 200.
     */
    private void centerHeaderOn(View child) {
        int childWidth = child.getWidth();
        int headerWidth = this.headerScroll.getWidth();
        int distance = headerWidth / 2 - childWidth / 2;
        int scrollX = child.getLeft() - distance;
        this.headerScroll.scrollTo(scrollX, 0);
    }

    /**
     * The first call inflates the popup, shows the dialog, fills industryNames, sizes the dialog,
     * sets the adapter and adds the dismiss listener. Later calls reuse that dialog and show it
     * again. Any exception is printed and the dialog is not shown.
     */
    private void showIndustryDialog() {
        try {
            if (this.popupView != null && this.industryList != null && this.industryDialog != null) {
                if (this.scrollPosition > 0) {
                    this.industryList.setSelection(this.scrollPosition);
                }

                this.industryDialog.show();
            } else {
                this.popupView = this.inflater.inflate(LayoutRes.com_talrotia_market_capital_industry_pop, null);
                this.industryList = (ListView) this.popupView.findViewById(ViewIds.industry_list);
                this.dialogBuilder = (new AlertDialog.Builder(AuxiliaryUtil.getCurActivity(), StyleIds.Theme_AppCompat_Light_Dialog)).setView(this.popupView);
                this.industryDialog = this.dialogBuilder.show();
                StockDataFiller.fillSortedCodes(this.industryNames, 0);
                this.industryAdapter = new IndustryAdapter();
                AppJumpUtil.resizeDialog(this.industryNames, 16, 0.85, 0.7, this.industryDialog);
                this.industryList.setAdapter(this.industryAdapter);
                this.industryDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // A picked industry goes to the presenter with type 4, selectedCode is
                        // emptied and selectedPosition moves to the last tag index. selectedTag is
                        // never emptied in this class, so once anything has been picked, each
                        // later dismiss takes this branch and sends it again.
                        if (!TextUtils.isEmpty(CapitalFlowFragment.this.selectedTag)) {
                            if (CapitalFlowFragment.this.chartPresenter != null) {
                                CapitalFlowFragment.this.chartPresenter.setStockCode(CapitalFlowFragment.this.selectedTag, 4);
                            }

                            CapitalFlowFragment.setSelectedCode(CapitalFlowFragment.this, "");
                            CapitalFlowFragment.setSelectedPosition(CapitalFlowFragment.this, CapitalFlowFragment.getIndustries(CapitalFlowFragment.this).size() - 1);
                        } else {
                            // With no pick, rebinding the adapter restores the earlier highlighted
                            // tag; it is re-centered only when it lies in the first half of the
                            // row.
                            CapitalFlowFragment.getFilterLayout(CapitalFlowFragment.this).setSelecPos(CapitalFlowFragment.this.selectedPosition);
                            CapitalFlowFragment.getFilterLayout(CapitalFlowFragment.this).setAdapter(CapitalFlowFragment.getFilterAdapter(CapitalFlowFragment.this));
                            if (CapitalFlowFragment.this.selectedPosition < CapitalFlowFragment.getFilterLayout(CapitalFlowFragment.this).getChildCount() / 2) {
                                CapitalFlowFragment.this.centerHeaderOn(CapitalFlowFragment.getFilterLayout(CapitalFlowFragment.this).getChildAt(CapitalFlowFragment.this.selectedPosition));
                            }
                        }

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void initViews() {
        // Not-logged-in states (anything but status three) get "&isDelay=y" appended to the auth
        // query.
        this.requestUrl = AppJumpUtil.getAuthQuery();
        if (!LoginState.isStatusThree()) {
            this.requestUrl = this.requestUrl + "&isDelay=y";
        }

        this.swipe = (PullToRefreshLayout) this.rootView.findViewById(ViewIds.refresh_layout);//下拉刷新内容布局设置
        // In status three with a non-zero updateType, pulling is turned off; in every other case a
        // pull calls onRefresh2.
        if (LoginState.isStatusThree() && SettingHelper.updateType != 0) {
            this.swipe.setPullable(false);
        } else {
            this.swipe.setOnRefreshListener(() -> CapitalFlowFragment.this.onRefresh2());
        }
        this.headerScroll = (MyHScrollView) this.rootView.findViewById(ViewIds.scroll_header);
        // Needs rootView, so it runs after inflation; it also creates the filterAdapter that
        // requestIndustries checks for.
        this.setupFilter();
        this.donutChartLayout = this.rootView.findViewById(ViewIds.single_donut_chart_layout);


    }


    /**
     * Rows for industryNames; the row equal to selectedTag is highlighted using colors read from
     * the theme once, at construction.
     */
    private class IndustryAdapter extends BaseAdapter {
        private int textColorNormal;
        private int textColorHighlight;
        private int backgroundHighlight;

        public IndustryAdapter() {
            // Reads three theme attributes from the current activity; the TypedArray is recycled
            // once the values are copied.
            TypedArray arr =AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_news_favourite_text_normal, AttrRes.com_talrotia_news_favourite_text_highlight, AttrRes.com_talrotia_news_favourite_background_highlight});
            this.textColorNormal = arr.getColor(0, -16777216);
            this.textColorHighlight = arr.getColor(1, -16777216);
            // A resource id rather than a color, because it is applied with setBackgroundResource.
            this.backgroundHighlight = arr.getResourceId(2, -16777216);
            arr.recycle();
        }

        @Override
        public int getCount() {
            // A null list gives zero rows.
            return CapitalFlowFragment.getIndustryNames(CapitalFlowFragment.this) != null ? CapitalFlowFragment.getIndustryNames(CapitalFlowFragment.this).size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return CapitalFlowFragment.getIndustryNames(CapitalFlowFragment.this) != null && position < CapitalFlowFragment.getIndustryNames(CapitalFlowFragment.this).size() ? CapitalFlowFragment.getIndustryNames(CapitalFlowFragment.this).get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return CapitalFlowFragment.getIndustryNames(CapitalFlowFragment.this) != null ? (long) position : 0L;
        }

        /**
         * Rows are reused through the ViewHolder in the view tag. Text color and background are
         * reset on every bind so a reused row does not keep an old highlight.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View retView = convertView;
            CapitalFlowFragment.ViewHolder holder;
            if (convertView == null) {
                retView = LayoutInflater.from(AuxiliaryUtil.getCurActivity()).inflate(LayoutRes.com_talrotia_market_capital_industry_pop_item, parent, false);
                holder = new CapitalFlowFragment.ViewHolder();
                holder.nameView = (TransTextView) retView.findViewById(ViewIds.name);
                // Each new row is given match-parent width and a height of 30.
                AppJumpUtil.setViewSize(retView, ViewGroup.LayoutParams.MATCH_PARENT, 30);
                retView.setTag(holder);
            } else {
                holder = (CapitalFlowFragment.ViewHolder) retView.getTag();
            }

            holder.nameView.setTextColor(this.textColorNormal);
            holder.nameView.setBackground(null);
            if (CapitalFlowFragment.getIndustryNames(CapitalFlowFragment.this) != null && position < CapitalFlowFragment.getIndustryNames(CapitalFlowFragment.this).size()) {
                // The label is the MarketDataCache value for the name in the current
                // SettingHelper.globalLan.
                holder.nameView.setText("" + MarketDataCache.getValueByType(0, (String) CapitalFlowFragment.getIndustryNames(CapitalFlowFragment.this).get(position), SettingHelper.globalLan));
                String symbol = (String) CapitalFlowFragment.getIndustryNames(CapitalFlowFragment.this).get(position);
                if (symbol != null && symbol.equals(CapitalFlowFragment.getSelectedTag(CapitalFlowFragment.this))) {
                    holder.nameView.setTextColor(this.textColorHighlight);
                    holder.nameView.setBackgroundResource(this.backgroundHighlight);
                }
            }

            // The listener is set again on every bind so the position it holds matches the row's
            // current item.
            retView.setOnClickListener(view -> IndustryAdapter.this.onItemClick(position, view));
            return retView;
        }

        /**
         * Saves the first visible row so reopening the dialog scrolls back to it; the last item
         * saves its own index instead, for example 19 in a list of 20. Storing selectedTag and
         * redrawing moves the highlight, and dismissing the dialog fires onDismiss, which applies
         * the pick.
         */
        private void onItemClick(int pos, View view) {
            if (CapitalFlowFragment.getIndustryList(CapitalFlowFragment.this) != null) {
                CapitalFlowFragment.setScrollPosition(CapitalFlowFragment.this, CapitalFlowFragment.getIndustryList(CapitalFlowFragment.this).getFirstVisiblePosition());
                if (pos == CapitalFlowFragment.getIndustryNames(CapitalFlowFragment.this).size() - 1) {
                    CapitalFlowFragment.setScrollPosition(CapitalFlowFragment.this, pos);
                }
            }

            CapitalFlowFragment.setSelectedTag(CapitalFlowFragment.this, (String) CapitalFlowFragment.getIndustryNames(CapitalFlowFragment.this).get(pos));
            this.notifyDataSetChanged();
            if (CapitalFlowFragment.getIndustryDialog(CapitalFlowFragment.this) != null && CapitalFlowFragment.getIndustryDialog(CapitalFlowFragment.this).isShowing()) {
                CapitalFlowFragment.getIndustryDialog(CapitalFlowFragment.this).dismiss();
            }

        }
    }

    /**
     * Caches the row's name view so reused rows skip findViewById.
     */
    private class ViewHolder
    {
        TransTextView nameView;
    }
}
