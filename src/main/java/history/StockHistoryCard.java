package history;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrotia.library.android.mq.global.search.SearchSelectListener;
import com.talrotia.library.marketdata.watchlist.WatchlistStore;

import java.util.ArrayList;

import app.marketdata.MarketDataCache;
import app.res.LayoutRes;
import app.res.ViewIds;

/**
 * The search keypad's recent searches: one chip per stock searched before (HK stocks only when
 * hkOnly), newest first; a tap selects the stock again. Hidden while there is none.
 */
public class StockHistoryCard {

    private final ViewGroup container;
    private final boolean hkOnly;
    private final SearchSelectListener callback;

    public StockHistoryCard(View v, boolean hkOnly, SearchSelectListener callback) {
        this.container = (ViewGroup) v;
        this.hkOnly = hkOnly;
        this.callback = callback;
        reload();
    }

    /** Shows the history as it is now in WatchlistStore. */
    public void reload() {
        container.removeAllViews();
        ArrayList<String> codes = hkOnly ? WatchlistStore.getSearchHistoryHk() : WatchlistStore.searchHistoryAll;
        for (String code : codes) {
            View item = LayoutInflater.from(container.getContext())
                    .inflate(LayoutRes.com_talrotia_global_search_news_item_history, container, false);
            ((TextView) item.findViewById(ViewIds.tv_keyword)).setText(MarketDataCache.getDisplayName(code));
            item.setOnClickListener(view -> callback.onSelect("Search_Option_RecentSearch", code));
            container.addView(item);
        }
        container.setVisibility(codes.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
