package indices;

import java.util.ArrayList;
import java.util.List;

import app.marketdata.MarketDataCache;
import app.symbol.IndexJsonStruct;
import app.symbol.StockInfo;

/**
 * The indices of the index list (index_json2, kept per market in MarketDataCache.commodityInfo),
 * for the search keypad's chart lists.
 */
public class IndexHelper {

    /** Every index of every market, each followed by its sub-indices. */
    public static List getIndexList() {
        List list = new ArrayList();
        for (Object value : MarketDataCache.commodityInfo.values()) {
            if (value instanceof IndexJsonStruct && ((IndexJsonStruct) value).getItems() != null) {
                addAll(list, ((IndexJsonStruct) value).getItems());
            }
        }
        return list;
    }

    private static void addAll(List list, List items) {
        for (Object item : items) {
            list.add(item);
            if (item instanceof StockInfo && ((StockInfo) item).getChildren() != null) {
                addAll(list, ((StockInfo) item).getChildren());
            }
        }
    }

    /** An index whose detail page (with its chart) can be opened. */
    public static boolean isChartIndex(StockInfo stockInfo) {
        return stockInfo != null && stockInfo.getHasDetail() == 1;
    }
}
