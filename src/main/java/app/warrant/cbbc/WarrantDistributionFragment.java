/*
 * Shows how outstanding bull and bear contracts for one underlying symbol spread across price
 * buckets, along with the underlying's quote and a bull/bear turnover ratio bar. Each refresh
 * sends two quote requests through quoteCallback: one for the underlying quote and one for the
 * distribution summary. onQuoteReceived gathers their fields into a map and posts it to
 * handleCallback on mHandler. The bucket widths depend on the underlying price, so the
 * distribution is redrawn when a summary arrives in handleUI after lastPrice is known, and also
 * when fillUnderlyingData gets a new price while a summary is held. A symbol change, from the
 * keypad or an activity result, clears the shown data and stores the new symbol in
 * AppJumpUtil.defaultSymbol, which readBundleData and the row click also read.
 */
package app.warrant.cbbc;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.mq.SearchKeypadDialog;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.DataPreloader;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.LogUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.mq.basefragments.TimedRefreshFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.marketdata.MarketDataCache;
import quote.QuoteBatch;
import quote.QuoteItem;
import app.model.TradeEntry;
import app.model.TradeSummary;
import app.adapters.DistributionAdapter;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;
import app.market.MarketFragment;
import app.market.MarketMainFragment;
import chart.indicator.ChartTimeUtil;

/**
 * mHandler, swipe, keyboard, isNeedRefresh and isRefreshing are not declared here and come from
 * TimedRefreshFragment.
 */
public class WarrantDistributionFragment extends TimedRefreshFragment {
    private CustomSpinner spinner;
    private CustomSpinner.StringSpinnerAdapter spinnerAdapter;
    private DistributionAdapter distributionAdapter;
    private LayoutInflater inflater;
    private MyListViewItemNoMove listView;
    RefreshContentFragment.QuoteDataCallBack quoteCallback;
    private DataPreloader.DataObserver dateChangeListener;
    private View.OnClickListener clickListener;
    private TransTextView barTitleText;

    private TransTextView codeText;
    private TextView nameText;
    private TransTextView nominalText;
    private TransTextView changeText;
    private TransTextView changePreText;
    private ImageView arrowImage;
    private String stockName;
    private String closePrice;

    private View percentLayout;
    private TransTextView bullRatioText;
    private TransTextView bearRatioText;
    private TransTextView bullRatioView;
    private TransTextView bearRatioView;
    private TransTextView timeText;
    private TransTextView todayText;
    private ViewGroup timeLayout;
    private TransTextView centerText;
    private TransTextView maxText;
    private TransTextView minText;
    private TransTextView axisText;

    private View listDataLayout;
    private View dataView;
    private View noDataView;
    private TransTextView noDataText;

    private View rootView;

    /**
     * Index into rangeOptions of the selected bucket width. A value of -1 means no choice yet, and
     * getRangeOptions then replaces it with the symbol's default: 1 for stocks, 0 for the two
     * index symbols.
     */
    private int rangeIndex = 0;
    /**
     * Bucket widths as strings, rebuilt by getRangeOptions from each new price. It stays null
     * until the first price arrives, which keeps updateDistribution and initSpinner from running
     * against it.
     */
    private String[] rangeOptions = null;
    /**
     * Gap between one bucket's upper bound and the next bucket's lower bound. getRangeOptions sets
     * it to 0.01 for stocks and 1 for the two index symbols.
     */
    private double tickSize = 1;

    private String market = "HK";
    private String underlyingUrl;
    private String outstandingUrl;
    private String indexOutstandingUrl;

    /**
     * Latest underlying price taken from field 34. It is null after a symbol change, and handleUI
     * draws the distribution only once it is set.
     */
    private Double lastPrice;
    private TradeSummary distributionData;
    private String code = "";
    /**
     * Read from the login state in onCreateView. It picks the request key used in all three URLs
     * and the tip text shown before the quote time.
     */
    private boolean useAlternateCommand = false;

    /**
     * Builds the listeners shared by the request path, the date label and the header clicks; they
     * reach views only through fields set in initViews.
     */
    public WarrantDistributionFragment() {
        this.quoteCallback = new RefreshContentFragment.QuoteDataCallBack() {

            @Override
            public void onQuoteStart() {
            }

            @Override
            public void onCodesReceived(String[] codes) {
                // The label prefix depends on useAlternateCommand, the same flag that chose the
                // request key. It is followed by the market code that QuoteHelper picks out of the
                // received codes for market.
                String refreshTime;
                if(WarrantDistributionFragment.this.useAlternateCommand) {
                    refreshTime = AppJumpUtil.getResString(StringRes2.com_talrotia_tip_realtime);
                } else {
                    refreshTime = AppJumpUtil.getResString(StringRes2.com_talrotia_tip_dl15);
                }

                timeLayout.setVisibility(View.VISIBLE);
                timeText.setText(refreshTime + QuoteHelper.pickMarketCode(codes, market));
            }

            @Override
            public void onQuoteReceived(final QuoteBatch batch) {
                setLoadingVisibility(false);
                if (batch.getSize() > 0) {
                    // Collects display fields only from items whose code matches the current
                    // symbol, so a late reply for a previous symbol is ignored.
                    final HashMap map = new HashMap();
                    for (QuoteItem item : batch.getItems()) {
                        if (item.getCode().equals(code)) {
                            Map data = item.getFields();
                            // Besides filling map, this also updates lastPrice, rangeOptions and
                            // closePrice on the fragment.
                            fillUnderlyingData(data, map);
                            if(!map.isEmpty()) {
                                isNeedRefresh = true;
                            }

                            if (data.containsKey("482")) {
                                map.put("bar", (TradeSummary) data.get("482"));
                                isNeedRefresh = true;
                            }

                            // Both keys carry a TradeSummary under "bar". If one item holds both,
                            // the value from 483 wins because it is put last.
                            if (data.containsKey("483")) {
                                map.put("bar", (TradeSummary) data.get("483"));
                                isNeedRefresh = true;
                            }
                        }
                    }

                    // isNeedRefresh is inherited state. The map is handed over through mHandler,
                    // so the view updates run on the handler's thread rather than inside the
                    // callback.
                    if (isNeedRefresh) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                handleCallback(map);
                            }
                        });
                    }
                }
            }
        };
        this.dateChangeListener = new DataPreloader.DataObserver() {
            @Override
            public void onChanged(Object o) {
                String dateCode = ChartTimeUtil.getCachedCode();
                // dateCode is yyyyMMdd, shown as dd/MM/yyyy
                if (WarrantDistributionFragment.this.todayText != null && !TextUtils.isEmpty(dateCode) && dateCode.length() >= 8) {
                    WarrantDistributionFragment.this.todayText.setText(dateCode.substring(6, 8) + "/" + dateCode.substring(4, 6) + "/" + dateCode.substring(0, 4));
                }
            }
        };
        this.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The search area and the code text both open the search keypad.
                if (v.getId() == ViewIds.search_ly || v.getId() == ViewIds.code) {
                    AppJumpUtil.logEvent("Click", "CodeSearchIcon");
                    showPopupBar(true);
                }

                // Tapping the underlying area or the name jumps to that symbol's detail view.
                // Numeric codes go through the menu callback with defaultSymbol; other codes
                // switch the main menu instead. Nothing happens without a symbol, a menu callback
                // or a defaultSymbol.
                if (v.getId() == ViewIds.underly_ly || v.getId() == ViewIds.name) {
                    if (TextUtils.isEmpty(code)) {
                        return;
                    }
                    if (StringUtil.isNumeric(code)) {
                        if (AppJumpUtil.getMenuCallback() == null || TextUtils.isEmpty(AppJumpUtil.defaultSymbol)) {
                            return;
                        } else if (AppJumpUtil.isFlagS()) {
                            AppJumpUtil.getMenuCallback().hideSecBase(false);
                            AppJumpUtil.getMenuCallback().showSecBase(AppJumpUtil.defaultSymbol, false);
                        } else {
                            AppJumpUtil.getMenuCallback().showSecBase(AppJumpUtil.defaultSymbol, true);
                        }
                    } else {
                        ModuleManager.changeMainMenuByChild(80, 0);
                    }
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This must be read before initViews, which picks the request key for every URL from this
        // flag.
        this.useAlternateCommand = LoginState.isStatusThree();
        this.getArguments();
        // The symbol comes from the shared defaultSymbol, so it follows whatever symbol another
        // screen last set.
        this.code = AppJumpUtil.defaultSymbol;
        this.inflater = inflater;
        this.rootView = inflater.inflate(LayoutRes.com_talrotia_warrant_distribution_layout, null);
        this.initViews();
        return createView(this.rootView);
    }

    @Override
    protected void readBundleData() {
        super.readBundleData();
        // When another screen has changed defaultSymbol, the old price and range choice are
        // dropped. The next price then builds fresh range options with the default index.
        if (!this.code.equals(AppJumpUtil.defaultSymbol)) {
            this.lastPrice = null;
            this.rangeIndex = -1;
            this.code = AppJumpUtil.defaultSymbol;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses the keypad so it does not stay open after the fragment pauses.
        this.showPopupBar(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String code = "";
        if (data != null) {
            code = data.getStringExtra("");
        }

        // A code known to MarketDataCache is replaced by its mapped text; otherwise the returned
        // code is used as it is.
        if (!StringUtil.isBlank(MarketDataCache.getTextForCode(code))) {
            code = MarketDataCache.getTextForCode(code);
        }

        // An empty result leaves the current symbol and data untouched. Unlike changeCode, this
        // path sends no request.
        if (!TextUtils.isEmpty(code)) {
            this.clearData();
            AppJumpUtil.defaultSymbol = code;
            this.code = code;
            this.updateEmptyState();
            this.updateAxisLabels();
        }
    }

    @Override
    public void setUserVisibleHint(final boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    AppJumpUtil.logScreen("HKStock_ WarrCBBC_CBBCOutDist");
                }
            });
        }
    }

    @Override
    public void sendRequest() {
        super.sendRequest();
        // Without a symbol there is nothing to request, so the loading state is ended and the
        // pull-to-refresh is completed through mHandler.
        if (TextUtils.isEmpty(this.code)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    setLoadingVisibility(false);
                    compeleteRefresh();
                }
            });
            return;
        }
        // Refreshes the date label from the cached chart date before each request.
        this.dateChangeListener.onChanged(Boolean.TRUE);
        RequestCommand.requestQuoteCallback(this.quoteCallback, this.underlyingUrl, this.code, null);
        // Numeric codes are stocks and use the stock distribution URL; any other code uses the
        // index distribution URL.
        RequestCommand.requestQuoteCallback(this.quoteCallback, StringUtil.isNumeric(this.code) ? this.outstandingUrl : this.indexOutstandingUrl, this.code, null);
    }

    @Override
    public void handleUI(HashMap data) {
        // Each map carries either a distribution summary under "bar" or underlying quote fields,
        // so the two are handled in separate branches.
        if (data.containsKey("bar")) {
            this.distributionData = (TradeSummary) data.get("bar");
            if (this.distributionData == null) {
                this.listDataLayout.setVisibility(View.GONE);
                this.noDataView.setVisibility(View.VISIBLE);
            } else {
                this.listDataLayout.setVisibility(View.VISIBLE);
                this.noDataView.setVisibility(View.GONE);
                updateRatioBars(this.distributionData, this.percentLayout, this.bullRatioText, this.bearRatioText, this.bullRatioView, this.bearRatioView);
                // Buckets depend on range options derived from the price. Without lastPrice the
                // summary is only stored, and the runnable posted by fillUnderlyingData draws it
                // once a price arrives.
                if (this.lastPrice != null) {
                    this.updateDistribution(this.distributionData);
                }
            }
        } else {
            // A new close text is pushed into the adapter, and the list is redrawn so its rows
            // pick up the text.
            if (data.containsKey("unclose") && this.distributionAdapter != null) {
                this.distributionAdapter.setPrvCloseText(this.closePrice);
                this.distributionAdapter.notifyDataSetChanged();
            }
            this.updateQuoteViews(data);
        }
    }

    private void initSpinner() {
        // The spinner is built once, on the first price, because rangeOptions is null before then.
        // Later calls only swap its items and reselect rangeIndex.
        if (this.spinner == null) {
            this.spinner = this.rootView.findViewById(ViewIds.news_talrotia_spinner);
            this.spinner.setBaseDropDownMenu(false);
            this.spinner.setTitleTextPrefix(AuxiliaryUtil.getString(StringRes2.com_talrotia_warrant_distribution_range_title) + " ");
            this.spinner.setSpinnerTextSize(15.0F);
            this.spinnerAdapter = new CustomSpinner.StringSpinnerAdapter(this.rangeOptions);
            this.spinner.setAdapter(this.spinnerAdapter);
            this.spinner.setSelection(this.rangeIndex);
            this.spinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
                @Override
                public void onItemClick(int position) {
                    // Choosing a new width redraws the held summary straight away, without sending
                    // a new request.
                    WarrantDistributionFragment.this.rangeIndex = position;
                    if (!AppJumpUtil.appsFlyerEnabled) {
                        MainHelper.delayRequestFullAd("");
                    }

                    WarrantDistributionFragment.this.updateDistribution(distributionData);
                    AppJumpUtil.logEvent("Click", "HKStock_WarrCBBC_CBBCOutDist_ClickEqyNo");
                }
            });
        } else {
            this.spinnerAdapter.setItems(this.rangeOptions);
            this.spinner.setSelection(this.rangeIndex);
        }
    }

    private void bindViews() {
        this.codeText = this.rootView.findViewById(ViewIds.code);
        AppJumpUtil.setViewSize(this.codeText, 80, 0);
        this.nameText = this.rootView.findViewById(ViewIds.name);
        AppJumpUtil.setScaledTextSize(this.nameText, 15.0F);
        this.nominalText = this.rootView.findViewById(ViewIds.nominal);
        this.changeText = this.rootView.findViewById(ViewIds.change);
        this.changePreText = this.rootView.findViewById(ViewIds.changepre);
        this.arrowImage = this.rootView.findViewById(ViewIds.arrow);
        AppJumpUtil.setViewSize(this.arrowImage, 13, 11);
        AppJumpUtil.setViewSize((ImageView) this.rootView.findViewById(ViewIds.search_icon), ViewGroup.LayoutParams.WRAP_CONTENT, 24);
        this.rootView.findViewById(ViewIds.search_ly).setOnClickListener(this.clickListener);
        codeText.setOnClickListener(this.clickListener);
        nameText.setOnClickListener(this.clickListener);
        this.rootView.findViewById(ViewIds.underly_ly).setOnClickListener(this.clickListener);
    }

    /**
     * Handles a symbol picked in the keypad. It maps the symbol through MarketDataCache, clears
     * the old symbol's data, stores the new symbol in defaultSymbol, resets the labels and sends
     * fresh requests. A blank result changes nothing.
     */
    private void changeCode(String code) {
        if (!AppJumpUtil.appsFlyerEnabled) {
            MainHelper.delayRequestFullAd("");
        }

        AppJumpUtil.logEvent("Click", "HKStock_WarrCBBC_ChgCode");
        if (!StringUtil.isBlank(MarketDataCache.getTextForCode(code))) {
            code = MarketDataCache.getTextForCode(code);
        }

        if (!TextUtils.isEmpty(code)) {
            this.clearData();
            AppJumpUtil.defaultSymbol = code;
            this.code = code;
            this.updateEmptyState();
            this.updateAxisLabels();
            this.sendRequest();
        }
    }

    private void showPopupBar(boolean show) {
        if (show) {
            // The keypad is built once and kept in the inherited keyboard field. Later opens only
            // refresh its search before showing it again.
            SearchKeypadDialog keyboard = this.keyboard;
            if (keyboard == null) {
                this.keyboard = new SearchKeypadDialog.Builder()
                        .setCallback(new SearchKeypadDialog.SearchCallback() {
                            @Override
                            public void onCodeSelected(String selectedCode) {
                                changeCode(selectedCode);
                            }

                            @Override
                            public void onDismiss() {
                                // Dismissal from the keypad goes through this same method, so it
                                // shares the close path used by onPause.
                                showPopupBar(false);
                            }
                        }).setIndexTabEnabled(true).setHkOnly(true).setTabsVisible(false)
                        .setShortcutEnabled(false).setShortcutResultsEnabled(false).setHotNewsEnabled(false).build();
            } else {
                keyboard.refreshSearch();
            }
            this.keyboard.showFromAnchor(getView(), 80, 0, 0);
        } else {
            SearchKeypadDialog keyboard = this.keyboard;
            if (keyboard != null) {
                keyboard.dismiss();
            }
        }
    }

    private void updateQuoteViews(HashMap data) {
        if (!TextUtils.isEmpty(this.code)) {
            // Example: "700" is shown as "00700". "HSIS.CEI" loses everything up to the first dot,
            // becomes "CEI" and is shown as "HSCEI". "HSIS.HSI" is shown as "HSI".
            boolean numeric = this.code.matches("[0-9]+");
            String title = this.code;
            if(!numeric) {
                title = title.substring(title.indexOf(".") +1);
                if("CEI".equals(title)) {
                    title = "HSCEI";
                }
            } else {
                title = StringUtil.padLeftZeros(title, 5);
            }

            this.codeText.setText(title);

            if (data.containsKey("unname")) {
                this.nameText.setText(data.get("unname").toString());
            }

            if (data.containsKey("unnominal")) {
                String nominal = data.get("unnominal").toString();
                if(this.distributionAdapter != null) {
                    // The adapter gets the parsed price, or 0.0 when the text does not parse.
                    this.distributionAdapter.setCurrentPrice(StringUtil.parseDoubleWithDefault(nominal, 0.0d));
                }

                // For stocks an empty price falls back to closePrice; index prices are shown as
                // received.
                this.nominalText.setText(numeric ? QuoteHelper.defaultIfEmpty(nominal, this.closePrice) : nominal);
            }

            if (data.containsKey("unchgpre")) {
                // The change and percent texts are joined into one label, and the style is chosen
                // from the change text alone.
                String change = data.get("unchg").toString();
                String changePre = data.get("unchgpre").toString();

                this.changeText.setText(change + changePre);
                // The style array holds, in order, the colour, the arrow drawable and the arrow
                // visibility chosen for this change.
                Object[] elements = AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.appContext, change);
                int color = (int) elements[0];
                Drawable arrowDrawable = (Drawable) elements[1];
                int visibility = (int) elements[2];

                this.nominalText.setTextColor(color);
                this.changeText.setTextColor(color);
                this.arrowImage.setImageDrawable(arrowDrawable);
                this.arrowImage.setVisibility(visibility);
            }
        }
    }

    private void initViews() {
        // Each URL is filled with contentKey when useAlternateCommand is set, and with
        // contentDlKey otherwise.
        this.underlyingUrl = AuxiliaryUtil.getString(StringRes2.com_talrotia_quote_underly_url, this.useAlternateCommand ? RequestCommand.contentKey : RequestCommand.contentDlKey);
        this.outstandingUrl = AuxiliaryUtil.getString(StringRes2.outstanding_distribution, this.useAlternateCommand ? RequestCommand.contentKey : RequestCommand.contentDlKey);
        this.indexOutstandingUrl = AuxiliaryUtil.getString(StringRes2.index_outstanding_distribution, this.useAlternateCommand ? RequestCommand.contentKey : RequestCommand.contentDlKey);
        this.bindViews();
        this.initPullToRefresh(this.rootView);
        this.swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Sets isRefreshing before calling performRequest.
                WarrantDistributionFragment.this.isRefreshing = true;
                WarrantDistributionFragment.this.performRequest();
                if (!AppJumpUtil.appsFlyerEnabled) {
                    MainHelper.delayRequestFullAd("");
                }

            }
        });
        View bullPercentView = this.rootView.findViewById(ViewIds.bull_view);
        View bearPercentView = this.rootView.findViewById(ViewIds.bear_view);
        AppJumpUtil.setViewSize(bullPercentView, 13, 13);
        AppJumpUtil.setViewSize(bearPercentView, 13, 13);
        this.percentLayout = this.rootView.findViewById(ViewIds.ln_percent);
        this.bullRatioText = this.rootView.findViewById(ViewIds.bull_ratie_txt);
        this.bearRatioText = this.rootView.findViewById(ViewIds.bear_ratie_txt);
        this.bullRatioView = this.rootView.findViewById(ViewIds.bull_ratie_view);
        this.bearRatioView = this.rootView.findViewById(ViewIds.bear_ratie_view);
        this.axisText = this.rootView.findViewById(ViewIds.axis_txt);
        this.barTitleText = this.rootView.findViewById(ViewIds.bar_title);
        // The legend squares and the ratio bars share the up and down colours, with bull taking
        // the up colour.
        int bullColor = AppJumpUtil.getUpDownColor(true);
        int bearColor = AppJumpUtil.getUpDownColor(false);
        bullPercentView.setBackgroundColor(bullColor);
        bearPercentView.setBackgroundColor(bearColor);
        this.bullRatioView.setBackgroundColor(bullColor);
        this.bearRatioView.setBackgroundColor(bearColor);
        this.listView = this.rootView.findViewById(ViewIds.listview);
        this.timeLayout = this.rootView.findViewById(ViewIds.time_ll);
        this.timeText = this.timeLayout.findViewById(ViewIds.time);
        this.todayText = this.rootView.findViewById(ViewIds.today);
        // The date observer is registered here and is also called directly on every sendRequest.
        DataPreloader.loadAndObserve(this, new String[]{"17"}, this.dateChangeListener);
        this.noDataView = this.rootView.findViewById(ViewIds.nodata);
        this.dataView = this.rootView.findViewById(ViewIds.data);
        this.noDataText = this.rootView.findViewById(ViewIds.nodata_txt);
        this.listDataLayout = this.rootView.findViewById(ViewIds.list_data_layout);
        this.listView = this.rootView.findViewById(ViewIds.listview);
        this.distributionAdapter = new DistributionAdapter();
        this.listView.setAdapter(this.distributionAdapter);
        // Lets the list work together with the pull-to-refresh layout.
        this.listView.setSwipe(this.swipe);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only rows tagged with a DistributionAdapter holder open the detail view. The
                // bucket's min and max are read from that row's own text views.
                if (view.getTag() != null) {
                    DistributionAdapter.DistributionItemHolder holder = (DistributionAdapter.DistributionItemHolder) view.getTag();
                    if (holder != null) {
                        PriceSeries series = (PriceSeries) WarrantDistributionFragment.this.distributionAdapter.getItem(position);
                        AppJumpUtil.defaultSymbol = WarrantDistributionFragment.this.code;
                        Bundle bundle = new Bundle();
                        bundle.putString("code", WarrantDistributionFragment.this.code);
                        bundle.putInt("saveCase", 3);
                        bundle.putString("min", holder.minText.getText());
                        bundle.putString("max", holder.maxText.getText());
                        bundle.putBoolean("isBull", series.isEnabled());
                        // The detail opens in whichever of the two known parent fragment types
                        // hosts this one; any other parent does nothing.
                        if (WarrantDistributionFragment.this.getParentFragment() != null) {
                            if (WarrantDistributionFragment.this.getParentFragment() instanceof MarketFragment) {
                                ((MarketFragment) WarrantDistributionFragment.this.getParentFragment()).showLevel2Content(bundle);
                                MainHelper.delayRequestFullAd("");
                            } else if (WarrantDistributionFragment.this.getParentFragment() instanceof MarketMainFragment) {
                                ((MarketMainFragment) WarrantDistributionFragment.this.getParentFragment()).showLevel2Fragment(bundle);
                            }
                        }
                    }
                }
            }
        });
        View footerLayout = this.inflater.inflate(LayoutRes.com_talrotia_warrant_distribution_list_footer_layout, null);
        View rateBar = footerLayout.findViewById(ViewIds.rate_bar);
        ViewGroup.LayoutParams params = rateBar.getLayoutParams();
        // The footer rate bar takes just over half the screen width: a 1080 px screen gives 1080 ×
        // 0.5 × 1.03 = 556 px. When the screen width is not known, the layout's own width is kept.
        int width = (int) (AuxiliaryUtil.getScreenWidth() * 0.5d * 1.03d);
        if (width <= 0) {
            width = params.width;
        }

        rateBar.setLayoutParams(new LinearLayout.LayoutParams(width, params.height));
        this.centerText = footerLayout.findViewById(ViewIds.center);
        this.maxText = footerLayout.findViewById(ViewIds.max);
        this.minText = footerLayout.findViewById(ViewIds.min);
        this.listView.addFooterView(footerLayout);
        // Sets the empty-state text and the axis labels for the symbol read in onCreateView.
        this.updateEmptyState();
        this.updateAxisLabels();
    }

    /**
     * With no symbol, the no-data view asks the user to search. With a symbol, the data view is
     * shown and the no-data text is set for an empty result.
     */
    private void updateEmptyState() {
        if (TextUtils.isEmpty(this.code)) {
            this.noDataText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_warrant_distribution_search));
            this.noDataView.setVisibility(View.VISIBLE);
            this.dataView.setVisibility(View.GONE);
        } else {
            this.noDataText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_nodata));
            this.noDataView.setVisibility(View.GONE);
            this.dataView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Returns the screen to its state before any data for a symbol. Setting rangeIndex to -1 lets
     * getRangeOptions choose the default width for the next symbol.
     */
    private void clearData() {
        this.distributionData = null;
        this.lastPrice = null;
        this.rangeIndex = -1;
        this.clearPriceViews();
        this.clearRatioViews();
        if (this.spinnerAdapter != null) {
            this.spinnerAdapter.setItems(new String[0]);
            this.spinner.setSelection(0);
        }

        this.distributionAdapter.setVolumes(0.0d, 0.0d);
        this.distributionAdapter.setPrvCloseText(null);
        this.distributionAdapter.setCurrentPrice(null);
        this.distributionAdapter.setItems(new ArrayList());
        this.listDataLayout.setVisibility(View.GONE);
    }

    private void clearPriceViews() {
        this.codeText.setText("");
        this.nameText.setText("");
        this.nominalText.setText("");
        this.changeText.setText("");
        this.changePreText.setText("");
        this.arrowImage.setImageDrawable(null);
    }

    private void clearRatioViews() {
        this.bullRatioView.setVisibility(View.GONE);
        this.bearRatioView.setVisibility(View.GONE);
        this.bullRatioText.setText("");
        this.bearRatioText.setText("");
    }

    /**
     * Stocks and indexes get different axis and ratio-header texts; with no symbol, the labels are
     * left as they are.
     */
    private void updateAxisLabels() {
        if (!TextUtils.isEmpty(this.code)) {
            if (StringUtil.isNumeric(this.code)) {
                this.axisText.setText(AuxiliaryUtil.getString(StringRes2.com_talrotia_warrant_distribution_axis2));
                this.barTitleText.setText(AuxiliaryUtil.getString(StringRes2.com_talrotia_warrant_distribution_ratio_header2));
            } else {
                this.axisText.setText(AuxiliaryUtil.getString(StringRes2.com_talrotia_warrant_distribution_axis1));
                this.barTitleText.setText(AuxiliaryUtil.getString(StringRes2.com_talrotia_warrant_distribution_ratio_header1));
            }
        }
    }

    /**
     * Turns the summary into list rows. Each side's price span is cut into buckets of the selected
     * width, and the volumes are summed per bucket. Up to 10 buckets per side are kept for numeric
     * codes and 15 for other codes. Rows run bear entries, then a separator, then bull entries,
     * and the footer axis is scaled to the larger peak.
     */
    private void updateDistribution(TradeSummary summary) {
        try {
            List<PriceSeries> series = new ArrayList<>();
            // Needs a summary and range options. By this point rangeIndex has normally been
            // replaced by getRangeOptions, so it is no longer -1.
            if (summary != null && this.rangeOptions != null && this.rangeOptions.length > this.rangeIndex) {
                String rangeStr = this.rangeOptions[this.rangeIndex];
                // A width that does not parse becomes 0.
                double range = StringUtil.parseDoubleWithDefault(rangeStr, 0.0d);
                int entryCount = (StringUtil.isNumeric(this.code)) ? 10 : 15;
                List bullPrices = this.buildPriceRange(summary.getBullHigh(), summary.getBullLow(), range, this.tickSize);
                List bullBars = this.buildBucketCounts(bullPrices, summary.getBullTrades(), range);
                List bearPrices = this.buildPriceRange(summary.getBearHigh(), summary.getBearLow(), range, this.tickSize);
                List bearBars = this.buildBucketCounts(bearPrices, summary.getBearTrades(), range);
                List bullEntries = this.selectEntries(bullPrices, bullBars, true, entryCount);
                List bearEntries = this.selectEntries(bearPrices, bearBars, false, entryCount);
                boolean hasData = true;
                // When neither side has a non-zero bucket, the no-data view replaces the list and
                // no separator is added. The adapter still receives the empty series below.
                if (bullEntries.isEmpty() && bearEntries.isEmpty()) {
                    this.listDataLayout.setVisibility(View.GONE);
                    this.noDataView.setVisibility(View.VISIBLE);
                    hasData = false;
                }

                series.addAll(bearEntries);
                if (hasData) {
                    // separator row between bear and bull entries
                    series.add(new PriceSeries(null, null, false));
                }

                series.addAll(bullEntries);
                // Peaks are taken from the two side lists only, so the separator row never affects
                // the scaling.
                Double bullPeak = this.findPeakPrice(bullEntries);
                Double bearPeak = this.findPeakPrice(bearEntries);
                if (this.distributionAdapter != null) {
                    this.distributionAdapter.setVolumes(bullPeak, bearPeak);
                    this.distributionAdapter.setItems(series);
                    // Example: a bull peak of 1000 with no bear entries gives maxValue floor(1030)
                    // = 1030 and centerValue 515, so the footer reads 0, 515 and 1030.
                    double upperValue = Math.max(bullPeak == null ? 0.0d : bullPeak, bearPeak == null ? 0.0d : bearPeak);
                    double maxValue = Math.floor(upperValue * 1.03d);
                    double centerValue = Math.floor(maxValue / 2.0d);
                    this.minText.setText("0");
                    this.maxText.setText(StringUtil.formatFixed(maxValue, 0));
                    this.centerText.setText(StringUtil.formatFixed(centerValue, 0));
                }
            }
        } catch (Exception error) {
            // Any failure while building rows is printed, and the steps after it are skipped.
            error.printStackTrace();
        }
    }

    // Keeps up to limit buckets, starting from the first bucket with a non-zero volume
    private List selectEntries(List bounds, List bars, boolean descending, int limit) {
        // Both input lists are ordered from highest price to lowest, with matching indexes.
        List selected = new ArrayList();
        if (bounds != null && !bounds.isEmpty() && bars != null && !bars.isEmpty()) {
            int startIndex = -1;
            // The bull side walks from the highest bucket downward. It starts at the highest
            // non-zero bucket and keeps up to limit buckets from there, including zero or null
            // buckets after it.
            if (descending) {
                int i = 0;
                while (i < bars.size()) {
                    if (bars.get(i) != null && (double) bars.get(i) != 0.0d) {
                        startIndex = i;
                    }
                    if (startIndex != -1 && selected.size() < limit) {
                        Double[] bound = (Double[]) bounds.get(i);
                        Double volume = (Double) bars.get(i);
                        selected.add(new PriceSeries(bound, volume, true));
                    }
                    i += 1;
                }
            } else {
                int i = bars.size() - 1;
                while (i >= 0) {
                    if (bars.get(i) != null && (double) bars.get(i) != 0.0d) {
                        startIndex = i;
                    }
                    if (startIndex != -1 && selected.size() < limit) {
                        Double[] bound = (Double[]) bounds.get(i);
                        Double volume = (Double) bars.get(i);
                        selected.add(0, new PriceSeries(bound, volume, false));
                    }
                    i -= 1;
                }
            }
        }
        return selected;
    }

    // Builds [lower, upper] price buckets of the given width, from start down to end
    private List buildPriceRange(Double start, Double end, double interval, double tick) {
        List ranges = new ArrayList();
        if (start != null && end != null) {
            try {
                // The top bucket is aligned to a multiple of interval. With start 12.34, end 11.5,
                // interval 0.5 and tick 0.01, upper is ceil(24.68) = 25 and anchor is 12.49, so
                // the first bucket is [12.0, 12.49]. The loop then adds [11.5, 11.99] and stops.
                double upper = Math.ceil(StringUtil.divide2(start, interval));
                double anchor = StringUtil.subtract2(StringUtil.multiply2(upper, interval), tick);
                double currentLower = this.roundPrice(anchor, interval, tick);
                double currentUpper = anchor;
                // When start is itself a multiple of interval, such as 12.5, it lies above anchor
                // 12.49. The top bucket then moves up to [12.5, 12.99] so that it contains start.
                if (start > anchor) {
                    currentUpper = StringUtil.add2(anchor, interval);
                    currentLower = this.roundPrice(currentUpper, interval, tick);
                }

                ranges.add(new Double[]{currentLower, currentUpper});
                // Buckets are added downward until one reaches end. An end equal to a lower bound
                // stops the loop, since the test is strictly less-than.
                while (end < currentLower) {
                    currentUpper = StringUtil.subtract2(currentUpper, interval);
                    currentLower = this.roundPrice(currentUpper, interval, tick);
                    ranges.add(new Double[]{currentLower, currentUpper});
                }

                LogUtil.e("chart", "maxCallPrice:" + start + "   minCallPrice:" + end + "  range:" + interval + "   N:" + tick);

                for (int i = 0; i < ranges.size(); ++i) {
                    LogUtil.i("chart", i + "  min:" + ((Double[]) ranges.get(i))[0] + "  max:" + ((Double[]) ranges.get(i))[1]);
                }
            } catch (Exception error) {
                error.printStackTrace();
            }
        }

        return ranges;
    }

    // Sums the volume of each trade entry into the bucket containing its price
    private List buildBucketCounts(List ranges, List volumes, double interval) {
        if (volumes != null && !volumes.isEmpty() && ranges != null && !ranges.isEmpty()) {
            // Arrays.asList over a new array gives a fixed-size list of nulls, matched to ranges.
            // Buckets that no entry falls into stay null, and selectEntries treats them as empty.
            List counts = Arrays.asList(new Double[ranges.size()]);
            for (int i = 0; i < volumes.size(); i++) {
                double price = ((TradeEntry) volumes.get(i)).getPrice();
                // The amount added for each entry is the value returned by getLowPrice, while
                // getPrice picks the bucket.
                double volume = ((TradeEntry) volumes.get(i)).getLowPrice();
                int bucket = this.findBucketIndex(ranges, interval, price);
                if (bucket != -1 && bucket < ranges.size()) {
                    Double[] bound = (Double[]) ranges.get(bucket);
                    // findBucketIndex only estimates the index from the offset, so the price is
                    // checked against that bucket's bounds. A price in the tick gap, such as
                    // 11.995 with buckets [12.0, 12.49] and [11.5, 11.99], maps to index 1 and is
                    // dropped.
                    if (price >= bound[0] && price <= bound[1]) {
                        Double current = (Double) counts.get(bucket);
                        if (current != null) {
                            volume += current;
                        }
                        counts.set(bucket, volume);
                    }
                }
            }

            return counts;
        } else {
            // Empty volumes or ranges give an empty list, which selectEntries turns into no rows.
            return new ArrayList();
        }
    }

    // Buckets are ordered from highest to lowest price
    private int findBucketIndex(List boundList, double interval, double price) {
        // Counts whole intervals up from the lowest bound and turns that count into an index from
        // the top. With buckets [12.0, 12.49] and [11.5, 11.99] and interval 0.5, price 12.2 gives
        // offset (int)(0.7 / 0.5) = 1 and index 2 - 1 - 1 = 0. Prices outside the lowest and
        // highest bounds give -1.
        if (boundList != null && !boundList.isEmpty()) {
            double minValue = ((Double[]) boundList.get(boundList.size() - 1))[0];
            double maxValue = ((Double[]) boundList.get(0))[1];
            if (price >= minValue && price <= maxValue) {
                int offset = (int) StringUtil.divide2(StringUtil.subtract2(price, minValue), interval);
                return boundList.size() - offset - 1;
            } else {
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * Returns the largest getThreshold among the rows by sorting a copy in descending order, which
     * leaves the caller's list untouched. With no rows it returns null, which the axis scaling
     * treats as 0.
     */
    private Double findPeakPrice(List points) {
        if (points == null || points.isEmpty()) {
            return null;
        }
        List sorted = new ArrayList(points);

        Collections.sort(sorted, new Comparator<PriceSeries>() {
            @Override
            public int compare(PriceSeries a, PriceSeries b) {
                double left = a.getThreshold();
                double right = b.getThreshold();
                if (left > right) {
                    return -1;
                }

                return left < right ? 1 : 0;
            }
        });


        return ((PriceSeries) sorted.get(0)).getThreshold();
    }

    /**
     * Gives the lower bound of the bucket whose upper bound is value, as value + tick - interval;
     * for example 12.49 + 0.01 - 0.5 = 12.0.
     */
    private double roundPrice(double value, double interval, double tick) {
        return StringUtil.subtract2(StringUtil.add2(value, tick), interval);
    }

    /**
     * Chooses the bucket widths from the underlying price, sets tickSize, and replaces a
     * rangeIndex of -1 with the default. Example: a stock at 12.0 gets "0.5", "1" and "2" with
     * index 1, so its buckets are 1 wide.
     */
    private String[] getRangeOptions(String code, double price) {
        // Only the two index symbols get point widths and a tick of 1. Every other code is priced
        // in 0.01 steps.
        if (!"HSIS.HSI".equals(code) && !"HSIS.CEI".equals(code)) {
            if (this.rangeIndex == -1) {
                this.rangeIndex = 1;
            }

            this.tickSize = 0.01D;
            if (price <= 0.3D) {
                return new String[]{"0.01", "0.05", "0.1"};
            } else if (price <= 0.5D) {
                return new String[]{"0.05", "0.15", "0.2"};
            } else if (price <= 10.0D) {
                return new String[]{"0.1", "0.2", "0.5"};
            } else if (price <= 50.0D) {
                return new String[]{"0.5", "1", "2"};
            } else {
                // Prices up to 100 get four choices and prices above 100 get three. A kept
                // rangeIndex of 3 therefore no longer fits after a move above 100, so the
                // caller moves it to the last choice.
                return price <= 100.0D ? new String[]{"1", "2", "5", "10"} : new String[]{"2", "5", "10"};
            }
        } else {
            if (this.rangeIndex == -1) {
                this.rangeIndex = 0;
            }

            this.tickSize = 1.0D;
            return new String[]{"100", "200", "300", "500"};
        }
    }

    /**
     * Copies underlying quote fields into targetMap under display keys. When a price arrives, it
     * also refreshes lastPrice, rangeOptions and the spinner. Numeric codes are formatted with 3
     * decimals and other codes with 2.
     */
    public void fillUnderlyingData(Map quoteMap, Map targetMap) {
        int decimals = StringUtil.isNumeric(this.code) ? 3 : 2;
        if (quoteMap.containsKey("2") || quoteMap.containsKey("3") || quoteMap.containsKey("4")) {
            // Three fields are passed to pickLocalizedText, and an empty result puts nothing into
            // the map.
            this.stockName = AppJumpUtil.pickLocalizedText(quoteMap.get("2"), quoteMap.get("3"), quoteMap.get("4"));
            if (!TextUtils.isEmpty(this.stockName)) {
                targetMap.put("unname", this.stockName);
            }
        }

        if (quoteMap.containsKey("34")) {
            targetMap.put("unnominal", quoteMap.get("34") == null ? "" : StringUtil.formatFixed(quoteMap.get("34"), decimals));
            // A null price becomes 0.0 instead of leaving lastPrice null, so handleUI will still
            // draw the distribution.
            this.lastPrice = quoteMap.get("34") == null ? 0.0D : (double) quoteMap.get("34");
            if (this.distributionAdapter != null) {
                this.distributionAdapter.setCurrentPrice(this.lastPrice);
            }

            this.rangeOptions = this.getRangeOptions(this.code, this.lastPrice);
            if (this.rangeIndex >= this.rangeOptions.length) {
                this.rangeIndex = this.rangeOptions.length - 1;
            }
            // The spinner setup and the redraw are posted to mHandler, so they run after this
            // callback and see the new rangeOptions and rangeIndex.
            this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    WarrantDistributionFragment.this.initSpinner();
                    if (WarrantDistributionFragment.this.distributionData != null) {
                        WarrantDistributionFragment.this.updateDistribution(WarrantDistributionFragment.this.distributionData);
                    }

                }
            });
        }

        if (quoteMap.containsKey("49")) {
            this.closePrice = quoteMap.get("49") == null ? "" : StringUtil.formatFixed(quoteMap.get("49"), decimals);
            // closePrice is kept on the fragment as well, for the nominal fallback in
            // updateQuoteViews.
            targetMap.put("unclose", closePrice);
        }

        if (quoteMap.containsKey("40")) {
            targetMap.put("unchg", StringUtil.formatNumber(quoteMap.get("40"), decimals, true));
        }

        if (quoteMap.containsKey("36")) {
            targetMap.put("unchgpre", StringUtil.formatPercent(quoteMap.get("36"), 2, true));
        }
    }

    /**
     * Splits bull and bear turnover into percentages and sizes the two bars within parentView's
     * width. Example: bull 300 and bear 100 on an 800 px layout give 75.0% and 25.0%, with bars of
     * 600 and 200 px. Null turnover counts as 0. A zero total, or a layout not yet measured, hides
     * both bars and clears the texts.
     */
    public static void updateRatioBars(TradeSummary summary, View parentView, TransTextView bullText, TransTextView bearText, TransTextView bullView, TransTextView bearView) {
        if (summary != null) {
            Double bullValue = summary.getBullTurnover();
            Double bearValue = summary.getBearTurnover();
            if (bullValue == null) {
                bullValue = 0.0D;
            }

            if (bearValue == null) {
                bearValue = 0.0D;
            }

            double total = bullValue + bearValue;
            double maxWidth = (double) parentView.getWidth();
            if (maxWidth > 0.0D && total > 0.0D) {
                bullView.setVisibility(View.VISIBLE);
                bearView.setVisibility(View.VISIBLE);
                double bullRatio = bullValue / total * 100.0D;
                double bearRatio = bearValue / total * 100.0D;
                String bullRatioText = StringUtil.formatPercentWrapped(bullRatio, 1, false, false);
                String bearRatioText = StringUtil.formatPercentWrapped(bearRatio, 1, false, false);
                String bullSummary = " (" + StringUtil.formatUnitsTruncated(bullValue) + ")";
                String bearSummary = " (" + StringUtil.formatUnitsTruncated(bearValue) + ")";
                // The bull label is padded on its left and the bear label on its right.
                bullText.setText(" " + bullRatioText + bullSummary);
                bearText.setText(bearRatioText + bearSummary + " ");
                bullView.resizeOrHide((int) (maxWidth * bullRatio / 100.0D), bullText.getHeight());
                bearView.resizeOrHide((int) (maxWidth * bearRatio / 100.0D), bearText.getHeight());
            } else {
                bullView.setVisibility(View.GONE);
                bearView.setVisibility(View.GONE);
                bullText.setText("");
                bearText.setText("");
            }
        }
    }

    /**
     * Quote items are handled in quoteCallback, so this override does nothing.
     */
    @Override
    public void handleQuoteStruct(QuoteItem quoteItem, HashMap map) {
    }
}
