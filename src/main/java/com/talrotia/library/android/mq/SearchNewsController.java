/*
 * Coordinates the news search panel: recent-search history, hot keywords, editor's-choice news, a
 * SearchHelper for results, and a banner ad. Keyword taps and replaceKeyword put the newest
 * keyword into a one-slot queue. A background thread started by initView takes each keyword,
 * signals the handler to switch between the default sections and the result view, and then saves
 * any non-blank keyword through searchHelper. initView must run before showAdvertising, which
 * reads rootView. The ad container is found only by showAdvertising, so an ad loaded earlier is
 * not attached.
 */
package com.talrotia.library.android.mq;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import app.res.HotListController;
import app.res.NewsChoiceController;
import app.res.NewsHistoryController;
import app.res.ViewIds;

import com.talrotia.library.android.mq.global.search.KeypadInterface;
import com.talrotia.library.android.mq.global.search.ObservableNestedScrollView;
import com.talrotia.library.android.util.AdUtil;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.marketdata.watchlist.WatchlistStore;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class SearchNewsController {
   private NewsHistoryController recentSearch;
    private HotListController keynewsSearch;
    private NewsChoiceController hotSearch;
    private SearchHelper searchHelper;
    private LinearLayout defaultLayout;
    public LinearLayout adLayout;
    public LinearLayout advertisingLayout;
    private View rootView;
    private View defaultView;

    private Context context;
    private SearchPanelListener newsAdapter;
    private AdManagerAdView adView;

    private String keyword;
    /**
     * Capacity one: replaceKeyword clears the queue before adding, so only the latest pending
     * keyword waits, and earlier ones the thread has not taken yet are dropped.
     */
    private BlockingQueue keywordQueue;

    /**
     * A Handler built with no arguments is bound to the looper of the thread that creates this
     * controller. Constructing the controller on the main thread is what lets handleMessage and
     * loadAd's runnable touch views.
     */
    private Handler handler;

    public ObservableNestedScrollView scrollView;
    /**
     * The only message id handled; the queue thread sends it once for each keyword it takes.
     */
    private final int MESSAGE_CALLBACK = 0;

    public interface SearchPanelListener{
        void setSearchKeyword(String keyword);
        void onLoadingChanged(boolean isLoading);
        KeypadInterface getKeypadInterface();
    }

    public SearchNewsController(Context context) {
        keyword = "";
        keywordQueue = new ArrayBlockingQueue<>(1);
        handler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message message) {
                switch (message.what) {
                    case MESSAGE_CALLBACK:
                        // A blank keyword shows the default sections, hides the result view and
                        // refreshes the helper; any other keyword does the reverse. defaultLayout
                        // is set in initView before the thread that sends this message starts.
                        if (StringUtil.isBlank(keyword)) {
                            defaultLayout.setVisibility(View.VISIBLE);
                            if (defaultView != null) {
                                defaultView.setVisibility(View.GONE);
                            }

                            if (searchHelper != null) {
                                searchHelper.refresh();
                            }
                        } else {
                            defaultLayout.setVisibility(View.GONE);
                            if (defaultView != null) {
                                defaultView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                }
            }
        };

        this.context = context;

        recentSearch = new NewsHistoryController(context);
        keynewsSearch = new HotListController(context);
        hotSearch = new NewsChoiceController(context);
        searchHelper = new SearchHelper(context);

    }

    /**
     * Clears whatever ad or placeholder is currently in the container; does nothing if
     * showAdvertising has not found the container yet.
     */
    private void removeAdViews() {
        if(advertisingLayout != null)
            advertisingLayout.removeAllViews();
    }

    /**
     * Moves the tapped history entry to the top, shows the keyword in the panel through the
     * listener, and queues it for a search.
     */
    private void onRecentSearchClick(int position,  String keyword) {
        AppGlobals.logEvent("Click","NewSearch_News_recentSearchShortcut");
        if (recentSearch != null && recentSearch.adapter != null) {
            recentSearch.moveToTop(position);
        }

        if (newsAdapter != null) {
            newsAdapter.setSearchKeyword(keyword);
        }
        replaceKeyword(keyword);
    }

    /**
     * Same flow as a recent-search tap, except the history order is left alone.
     */
    private void onKeynewsClick(int position, String keyword) {
        AppGlobals.logEvent("Click","NewSearch_News_Keynews");
        if (newsAdapter != null) {
            newsAdapter.setSearchKeyword(keyword);
        }
        replaceKeyword(keyword);
    }

    private void attachAdView(AdManagerAdView adView, LinearLayout adLayout) {
        if(adView == null)
            return;
        // A view can have only one parent, so the ad is first detached from any other container;
        // if it already sits in the target, nothing changes.
        if(adView.getParent() != null) {
            ViewGroup child = (ViewGroup) adView.getParent();
            if (child == adLayout) {
                return;
            }else
                child.removeView(adView);
        }
        if(adLayout != null) {
            adLayout.removeAllViews();
            adLayout.setVisibility(View.VISIBLE);
            // Adds 10 pixels of padding above and below the banner.
            adLayout.setPadding(0,10,0,10);
            AdUtil.applyBannerLayout(adLayout, adView);
            adLayout.addView(adView);
        }
    }

    /**
     * The keypad interface reaches the scroll view only if initView has already run; a null
     * listener throws once scrollView is set.
     */
    public void setNewsAdapter(SearchPanelListener listener) {
        this.newsAdapter = listener;
        if(scrollView != null)
            scrollView.setKeypadInterface(listener.getKeypadInterface());
    }

    public void addRecentKeyword(String keyword) {
        if (recentSearch != null) {
            recentSearch.addHistory(keyword);
        }
    }

    /**
     * Needs rootView from initView. It reserves a full-width container 50 high before any ad
     * loads, and it is also what sets advertisingLayout for the ad callbacks.
     */
    public void showAdvertising(boolean isShow){
        adLayout = (LinearLayout)rootView.findViewById(ViewIds.news_advertising_ly);
        advertisingLayout = (LinearLayout)rootView.findViewById(ViewIds.advertising_ly);
        AppGlobals.setViewSize(advertisingLayout, ViewGroup.LayoutParams.MATCH_PARENT, 50);
        rootView.findViewById(ViewIds.ad_top_line).setVisibility(View.GONE);
        if(adLayout != null)
            adLayout.setVisibility(isShow?View.VISIBLE:View.GONE);

    }

    /**
     * Binds the three sections and the helper to the view before looking up child views and wiring
     * listeners, so the adapters read below already exist.
     */
    public void initView(View view) {
        rootView = view;
        recentSearch.bindView(view);
        keynewsSearch.bindView(view);
        hotSearch.bindView(view);
        searchHelper.attachView(view);

        scrollView = (ObservableNestedScrollView) view.findViewById(ViewIds.news_scorllView);
        defaultLayout = (LinearLayout) view.findViewById(ViewIds.news_default_ll);

        // The helper's result view, shown whenever the keyword is non-blank and hidden otherwise.
        defaultView = searchHelper.emptyView;

        if (recentSearch != null && recentSearch.adapter != null) {
            recentSearch.adapter.setOnKeywordClickListener((index, keyword)-> onRecentSearchClick(index,  keyword));
        }

        if (keynewsSearch != null && keynewsSearch.adapter != null) {
            keynewsSearch.adapter.setOnKeywordClickListener((index, keyword)-> onKeynewsClick(index, keyword));
        }

        searchHelper.setSearchListener(new SearchHelper.SearchListener() {

            @Override
            public void onLoadingChanged(boolean isLoading) {
                if (newsAdapter != null) {
                    newsAdapter.onLoadingChanged(isLoading);
                }
            }

            @Override
            public void onKeywordChanged(String keyword, boolean requestNews) {
                // add the keyword to the recent search history
                if (!StringUtil.isBlank(keyword))
                    addRecentKeyword(keyword);
            }
        });
        // Loops until interrupted. take() blocks until a keyword arrives, and any exception, an
        // interrupt included, is printed and ends the thread. Each call to initView starts another
        // thread that reads the same queue.
        new Thread() {
            @Override
            public void run() {
                while(!isInterrupted()) {
                    try {
                        // Stored in the field before the message is sent, because the handler
                        // reads the keyword from this field.
                        keyword = (String) keywordQueue.take();
                        handler.sendEmptyMessage(MESSAGE_CALLBACK);
                        if(!StringUtil.isBlank(keyword)) {
                            if (searchHelper != null) {
                                searchHelper.saveKeyword(keyword);
                            }
                        }
                    }catch (Exception ex) {
                        ex.printStackTrace();
                        break;
                    }
                }
            }
        }.start();

        refreshSearchData();
    }



    /**
     * Acts only when the list is expanded. It passes expanded, which is true in this branch, so
     * the list is capped at four rows before toggleExpand runs.
     */
    public void refreshRecentSearch() {
        if (recentSearch != null && recentSearch.expanded && recentSearch.adapter != null) {
            recentSearch.adapter.setLimited(recentSearch.expanded);
            recentSearch.toggleExpand();
        }
    }

    /**
     * The posted runnable runs on the handler's thread. The targeting value is the first entry of
     * the watchlist search history, or an empty string when there is none.
     */
    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String ric ="";
                if(WatchlistStore.searchHistoryAll != null && WatchlistStore.searchHistoryAll.size() >0) {
                    ric = WatchlistStore.searchHistoryAll.get(0);
                }
                adView = AdUtil.createSearchBanner(AdUtil.financeChannel,"search", ric, new AdListener() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // On failure the container is emptied but kept 50 high; on success it is
                        // emptied and then the banner is attached.
                        removeAdViews();
                        AppGlobals.setViewSize(advertisingLayout, ViewGroup.LayoutParams.MATCH_PARENT, 50);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        removeAdViews();
                        attachAdView(adView, advertisingLayout);
                    }
                });
            }
        });
    }

    public void showLoading() {
        if (searchHelper != null) {
            searchHelper.showLoading();
        }
    }

    public void scrollToTop() {
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
    }

    /**
     * add throws on a full bounded queue, so it is cleared first. For example, if "a" and then "b"
     * are queued before the thread takes "a", only "b" is processed.
     */
    public void replaceKeyword(String keyword) {
        keywordQueue.clear();
        keywordQueue.add(keyword);
    }

    /**
     * Reloads the hot keyword list and the editor's-choice news; initView calls it once after its
     * setup.
     */
    public void refreshSearchData(){
        if(keynewsSearch != null) {
            keynewsSearch.loadHotList();;
        }
        if(hotSearch != null)
            hotSearch.loadNews();
    }
}
