/*
 * Shows the dividend history of one stock code and lets the user switch codes through a search
 * keypad. The user picks a code with onCodeSelected or the list is refreshed; sendRequest then
 * builds a URL from stockCode and marketType and fetches it on a worker thread. The response
 * parser sets stockName and data, then posts message 0 so _refreshUI can fill the name, the list
 * and the empty-state text on the handler's thread. stockCode and marketType are shared by every
 * step, so they must be set together before a request. An optional banner ad is created with each
 * request and handed to the list adapter once it loads.
 */
package com.talrotia.library.mq.calendar;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.library.android.mq.SearchKeypadDialog;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AdUtil;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.market.quote.QuoteMainFragment;
import com.talrotia.library.market.quote.QuoteMainFragment2;
import com.android.volley.Response;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.marketdata.MarketDataCache;
import app.news.ListJsonParser;
import com.talrotia.android.iq.R;

public class DividendCalendarFragment extends RefreshContentFragment implements SearchKeypadDialog.SearchCallback {
    /**
     * Static reference set in onCreateView, so it points at the most recently created instance.
     */
    public static DividendCalendarFragment currentInstance;

    private LayoutInflater inflater;
    private MyListViewItemNoMove listView;
    private TransTextView noDataText;
    private LinearLayout codeLayout;
    private TransTextView codeText;
    private TransTextView nameText;
    private TextView nameUsText;
    private DividendListAdapter adapter;
    private View rootView;
    private String stockName;
    /**
     * Reassigned by the network callback and read in _refreshUI. Once a response parses, it is the
     * same list object that was passed to the adapter.
     */
    private ArrayList data = new ArrayList();
    /**
     * Public and also set by changeCode and onCodeSelected. Each write must be followed by a
     * matching marketType update.
     */
    public String stockCode = "1";
    /**
     * Computed in onCreateView and only read by loadAd.
     */
    private boolean adEnabled = false;

    /**
     * Also selects the request URL in sendRequest, the row fields in the adapter and the keypad
     * start tab.
     */
    private int marketType = 0;// 1, 2: A-share; 3: US

    private AdManagerAdView adView;

    @Override
    public void onStop() {
        super.onStop();
        // Clears a static keypad flag every time this fragment stops.
        SearchKeypadDialog.voiceAvailable = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Publishes this instance before the views exist, so readers may see null view fields.
        currentInstance = this;
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.com_talrotia_dividend_personal_content, null, false);
        initViews();
        // Evaluated after initViews, so it has no effect on the first layout; it only gates later
        // loadAd calls.
        adEnabled = !AppJumpUtil.appsFlyerEnabled && LoginState.getChartMode() == 2;
        return createView(rootView);
    }

    private void initViews() {
        noDataText = rootView.findViewById(R.id.nodata);
        codeLayout = rootView.findViewById(R.id.code_linearlayout);
        codeText = rootView.findViewById(R.id.code);
        // The code box is 80 x 25 dp multiplied by the app scale factor. For example, a scale of
        // 1.0 at density 3.0 gives 240 x 75 px.
        ViewGroup.LayoutParams layoutParams = codeText.getLayoutParams();
        layoutParams.width = (int) (AppJumpUtil.getScaleFactor() * 80.0F * AppJumpUtil.density);
        layoutParams.height = (int) (AppJumpUtil.getScaleFactor() * 25.0F * AppJumpUtil.density);
        codeText.setLayoutParams(layoutParams);
        // marketType is derived from the initial stockCode here. It must be set before any request
        // is sent.
        marketType = AppJumpUtil.getStockType(stockCode);
        if (marketType == 3) {
            codeText.setText(MarketDataCache.getDisplayName(stockCode));
        } else {
            // Numeric codes are shown through padLeftZeros with width 5. Other codes are shown
            // with their market prefix removed by stripMarketPrefix.
            if (StringUtil.isNumeric(stockCode)) {
                codeText.setText(StringUtil.padLeftZeros(stockCode, 5));
            } else {
                codeText.setText(QuoteHelper.stripMarketPrefix(stockCode));
            }
        }
        nameText = rootView.findViewById(R.id.name);
        nameUsText = rootView.findViewById(R.id.name_us);

        codeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host fragment is looked up at click time, not at creation time, so the
                // forward goes to whatever fragment is current when the user taps.
                BaseFragment baseFragment = AppJumpUtil.currentFragment;
                if (baseFragment == null) {
                    return;
                }
                if (baseFragment instanceof QuoteMainFragment2) {
                    baseFragment.onCodeSelected(stockCode);
                }
                // These checks are independent rather than else-if, and they re-read
                // currentFragment instead of the captured local.
                if (AppJumpUtil.currentFragment instanceof QuoteMainFragment) {
                    AppJumpUtil.currentFragment.onCodeSelected(stockCode);
                }
                // For the IPO calendar host, the code opens the security page through the menu
                // callback, and nothing happens when no callback is registered.
                if (AppJumpUtil.currentFragment instanceof IpoCalendarFragment) {
                    if (AppJumpUtil.getMenuCallback() != null) {
                        AppJumpUtil.getMenuCallback().showSecBase(stockCode, true);
                    }
                }
            }
        });
        ImageView arrow = rootView.findViewById(R.id.arrow);
        AppJumpUtil.setViewSize(arrow, ViewGroup.LayoutParams.WRAP_CONTENT, 18);
        arrow.setVisibility(View.VISIBLE);
        listView = rootView.findViewById(R.id.list);
        adapter = new DividendListAdapter();
        listView.setAdapter(adapter);
        // swipe is an inherited field. Its listener sets isRefreshing so that _refreshUI knows to
        // call refreshFinish.
        swipe = rootView.findViewById(R.id.refresh_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                MainHelper.delayRequestFullAd("");
                isRefreshing = true;
                performRequest();
            }
        });
        listView.setSwipe(swipe);
        // Tapping the code text logs an event and opens the search keypad to choose another code.
        codeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppJumpUtil.logEvent("Click", "CodeSearchIcon");
                showPopupBar(true);
            }
        });
    }

    private void loadAd() {
        // When ads are disabled, nothing is created and the adapter keeps whatever ad view it
        // already has.
        if (adEnabled) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (adView != null) {
                        // The old banner is detached from the adapter before it is destroyed, so
                        // the list never holds a destroyed view.
                        adapter.setAdView(null);
                        adView.destroy();
                    }
                    adView = AdUtil.createMultiSizeBanner(AdUtil.financeChannel, "stocks", "", "MarketCal", new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            // A failed load clears the ad row. The adapter receives the banner
                            // only from onAdLoaded.
                            adapter.setAdView(null);
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            adapter.setAdView(adView);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void _refresh(List updateList) {

    }

    @Override
    public void sendRequest() {
        // Clearing before the worker starts means that a response with fewer than three parsed
        // entries leaves an empty list and a blank name, which shows the no-data text.
        data.clear();
        stockName = "";
        new Thread() {
            @Override
            public void run() {
                super.run();
                String url = "";
                if (marketType == 0) {
                    // All three URLs append the app language in upper case. The US URL also
                    // appends the stock language.
                    url = AppJumpUtil.getResString(R.string.com_talrotia_dividend_personal) + stockCode + "&lang=" + SettingHelper.getLang().toUpperCase();
                } else if (marketType == 3) {
                    // US codes are sent by display name with spaces replaced, so "ABC DEF" becomes
                    // "ABC%20DEF".
                    url = AppJumpUtil.getResString(R.string.com_talrotia_dividend_us_personal) + MarketDataCache.getDisplayName(stockCode).replaceAll(" ", "%20") + "&lang=" + SettingHelper.getLang().toUpperCase() + "&stockLang=" + SettingHelper.getUSLang().toUpperCase();
                } else {
                    // A-share codes lose their exchange prefix, so "SZ.000001" is sent as
                    // "000001".
                    url = AppJumpUtil.getResString(R.string.com_talrotia_dividend_ashare_personal) + stockCode.replace("SZ.", "").replace("SH.", "") + "&lang=" + SettingHelper.getLang().toUpperCase();
                }
                RequestCommand.send4StringData(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String xmlString) {
                        ListJsonParser factory = new ListJsonParser();
                        ArrayList tmp;
                        // marketType is read again when the response arrives, which picks the
                        // localized parser or the code-name parser.
                        if (marketType == 0) {
                            tmp = factory.parseLocalizedResult(xmlString);
                        } else {
                            tmp = factory.parseCodeNameResult(xmlString);
                        }
                        // Index 1 of the parsed result is taken as the stock name and index 2 as
                        // the row list. Shorter results leave both as they were cleared.
                        if (tmp.size() >= 3) {
                            stockName = (String) tmp.get(1);
                            data = (ArrayList) tmp.get(2);
                        }
                        // Message 0 is posted whether or not parsing found rows. Request errors go
                        // to RefreshErrorListener instead and do not post it.
                        mHandler.sendEmptyMessage(0);
                    }
                }, new AppJumpUtil.RefreshErrorListener(), url, "");
            }
        }.start();
        // The ad request starts at once, alongside the data request, and does not wait for it.
        loadAd();
    }

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            case 0:
                setLoadingVisibility(false);
                // The pull-to-refresh spinner is stopped only when the request came from a swipe.
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                // US stocks use their own name view, and the other view is hidden so only one name
                // shows.
                if (marketType == 3) {
                    nameUsText.setVisibility(View.VISIBLE);
                    nameText.setVisibility(View.GONE);
                    nameUsText.setText(stockName);
                } else {
                    nameText.setVisibility(View.VISIBLE);
                    nameUsText.setVisibility(View.GONE);
                    nameText.setText(stockName);
                }
                // data can become null when index 2 of the parsed result is null. In that case the
                // list and the empty text keep their previous state.
                if (data == null) {
                    break;
                }
                noDataText.setVisibility((data.size() == 0) ? View.VISIBLE : View.GONE);
                listView.setVisibility((data.size() == 0) ? View.GONE : View.VISIBLE);
                adapter.setItems(data);
                break;
            case UIREADY:
                // UIREADY makes the IPO calendar's refresh view visible, but only when that
                // fragment and its view exist.
                if (IpoCalendarFragment.instance != null && IpoCalendarFragment.instance.refresh != null) {
                    IpoCalendarFragment.instance.refresh.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void onCodeSelected(String code) {
        MainHelper.delayRequestFullAd("");
        // Blank codes are ignored, and no request is sent for them.
        if (!StringUtil.isBlank(code)) {
            // US codes set marketType to 3 directly, without going through getStockType.
            if (MarketDataCache.isUsStock(code)) {
                marketType = 3;
                stockCode = code;
                codeText.setText(MarketDataCache.getDisplayName(code));
            } else {
                if (StringUtil.isNumeric(code)) {
                    // Numeric codes are stored as the text of parseIntWithDefault with a fallback
                    // of 1. This normalizes the stored form, while the display pads it again to 5
                    // digits.
                    stockCode = StringUtil.parseIntWithDefault(code, 1) + "";
                    codeText.setText(StringUtil.padLeftZeros(stockCode, 5));
                } else {
                    stockCode = code;
                    codeText.setText(QuoteHelper.stripMarketPrefix(stockCode));
                }
                // This runs after stockCode is updated because getStockType reads the new code.
                marketType = AppJumpUtil.getStockType(stockCode);
            }
            // The request is sent only after stockCode, marketType and the displayed code all
            // agree.
            performRequest();
            listView.setAdapter(adapter);
            AppJumpUtil.logEvent("Quote", "Calender_Dividend_ChgCode");
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed by closing the calendar in the quote host fragment. Other hosts fall
        // through to the default handling.
        if (AppJumpUtil.currentFragment != null && AppJumpUtil.currentFragment instanceof QuoteMainFragment2) {
            ((QuoteMainFragment2) AppJumpUtil.currentFragment).hideCalendarFragment();
            return true;
        }
        if (AppJumpUtil.currentFragment != null && AppJumpUtil.currentFragment instanceof QuoteMainFragment) {
            ((QuoteMainFragment) AppJumpUtil.currentFragment).backFromCalendar();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // Returns false without a request before the views exist or while the list is still
        // loading.
        if (listView != null && !listView.isLoading()) {
            listView.setSelection(0);
			performRequest();
            return true;
        }
        return false;
    }

    public void showPopupBar(boolean shown) {
        if (shown) {
            // Maps marketType to the keypad start tab: 0 to tab 0, 1 or 2 to tab 1, 3 to tab 2,
            // and any other value to tab 0.
            int filter = 0;
            if (marketType == 0) {
                filter = 0;
            } else if (marketType == 1 || marketType == 2) {
                filter = 1;
            } else if (marketType == 3) {
                filter = 2;
            }
            if (keyboard == null) {
                // The keypad is built once with this fragment as its callback and its shortcut,
                // hot-news and tab features turned off. The start tab is applied only at build
                // time, and later opens just refresh the search.
                keyboard = new SearchKeypadDialog.Builder().setCallback(this).setStartTab(filter).setShortcutEnabled(false).setShortcutResultsEnabled(false).setHotNewsEnabled(false).setTabsVisible(false).build();
            } else {
                keyboard.refreshSearch();
            }
            // The hint is set again on every open, and the keypad is anchored at the bottom of
            // this fragment's view.
            keyboard.setHintText(AppJumpUtil.getResString(R.string.com_talrotia_keyboard_dividend_hint));
            keyboard.showFromAnchor(getView(), Gravity.BOTTOM, 0, 0);
        } else {
            if (keyboard != null) {
                keyboard.dismiss();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses the keypad so it does not outlive the views. Nulling the banner stops loadAd
        // from destroying it a second time.
        showPopupBar(false);
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    @Override
    public void onDismiss() {
        // The keypad's dismiss callback also routes through showPopupBar so the same dismiss path
        // is used.
        showPopupBar(false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The screen is logged each time the fragment becomes visible to the user.
        if (isVisibleToUser) {
            AppJumpUtil.logScreen("Calendar_Dividend_Stock");
        }
    }

    /**
     * Unlike onCodeSelected, this only updates the code and its display, and it sends no request.
     * marketType always comes from getStockType here. Before the views exist the whole call is
     * ignored, and stockCode is left unchanged.
     */
    public void changeCode(String code) {
        if (!TextUtils.isEmpty(code) && codeText != null) {
            stockCode = code;
            marketType = AppJumpUtil.getStockType(code);
            if (marketType == 3) {
                codeText.setText(MarketDataCache.getDisplayName(stockCode));
            } else {
                if (StringUtil.isNumeric(stockCode)) {
                    codeText.setText(StringUtil.padLeftZeros(stockCode, 5));
                } else {
                    codeText.setText(QuoteHelper.stripMarketPrefix(stockCode));
                }
            }
        }
    }

    /**
     * Renders one dividend record per row. adPosition, toDataIndex, items and createAdContainer
     * come from CalendarPagerAdapter.
     */
    class DividendListAdapter extends CalendarPagerAdapter {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The ad row sits at adPosition, and every other list position is mapped through
            // toDataIndex to its index in the data list.
            if (adPosition == position) {
                return createAdContainer(parent);
            }
            int pos = this.toDataIndex(position);
            ViewHolder holder;
            // A recycled view is reused only when it carries a ViewHolder tag. Otherwise a new row
            // is inflated and tagged.
            if ((convertView == null) || (convertView.getTag() == null)) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.com_talrotia_dividend_listitem, null);
                holder.particulars = convertView.findViewById(R.id.particulars);
                holder.annDate = convertView.findViewById(R.id.anndate);
                holder.exDate = convertView.findViewById(R.id.exdate);
                holder.payDate = convertView.findViewById(R.id.paydate);
                holder.bookCloseDate = convertView.findViewById(R.id.bclsdate);
                holder.finYear = convertView.findViewById(R.id.finyear);
                holder.finYearText = convertView.findViewById(R.id.finyear_txt);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // US rows have no financial year. INVISIBLE keeps the row's spacing, unlike GONE.
            if (marketType == 3) {
                holder.finYearText.setVisibility(View.INVISIBLE);
                holder.finYear.setVisibility(View.INVISIBLE);
            } else {
                holder.finYearText.setVisibility(View.VISIBLE);
                holder.finYear.setVisibility(View.VISIBLE);
            }
            // A missing record or a failed cast is printed and swallowed. The row is then returned
            // with whatever text its recycled views already held.
            try {
                HashMap info = (HashMap) items.get(pos);
                // Each market reads different keys. Type 0 fills the book-close field from
                // bkclsfrm and bkclsto; if either key is missing, string joining shows it as
                // "null". The other markets put recorddate in that field.
                if (marketType == 0) {
                    holder.annDate.setText((String) info.get("releasedate"));
                    String bkclsfrm = (String) info.get("bkclsfrm");
                    String bkclsto = (String) info.get("bkclsto");
                    holder.bookCloseDate.setText(bkclsfrm + " - " + bkclsto);
                    holder.payDate.setText((String) info.get("payabledate"));
                    holder.finYear.setText((String) info.get("finyear"));
                } else if (marketType == 3) {
                    holder.annDate.setText((String) info.get("anndate"));
                    holder.bookCloseDate.setText((String) info.get("recorddate"));
                    holder.payDate.setText((String) info.get("paydate"));
                } else {
                    holder.annDate.setText((String) info.get("anndate"));
                    holder.bookCloseDate.setText((String) info.get("recorddate"));
                    holder.payDate.setText((String) info.get("paydate"));
                    holder.finYear.setText((String) info.get("financialyear"));
                }
                holder.particulars.setText((String) info.get("particulars"));
                holder.exDate.setText((String) info.get("exdate"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Caches the row's views in the convertView tag so recycled rows skip findViewById.
         */
        private class ViewHolder {
            TransTextView particulars;
            TransTextView annDate;
            TransTextView exDate;
            TransTextView payDate;
            TransTextView bookCloseDate;
            TransTextView finYear;
            TransTextView finYearText;
        }
    }
}
