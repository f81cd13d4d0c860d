/*
 * Turns four quantities into a PriceMetrics of shares: how two pair totals split the grand total,
 * and how each pair's members split their own pair total. parseItem reads the four values from a
 * '|'-separated string and also stores the two pair totals. computeRatios does the same arithmetic
 * from doubles but pairs the arguments differently and sets no totals.
 */
package app.quote.parse;

import java.util.List;

import app.model.PriceMetrics;

public class QuadRatioParser extends BaseParser {

    private static QuadRatioParser _instance;

    private QuadRatioParser() {
    }

    public static QuadRatioParser getInstance() {
        if (_instance == null) {
            _instance = new QuadRatioParser();
        }
        return _instance;
    }

    @Override
    public Object parseList(List list) {
        return null;
    }

    @Override
    public Object parseItem(String result) {
        String vals[] = result.split("\\|");
        PriceMetrics object = new PriceMetrics();
        // Input without exactly four fields returns an empty PriceMetrics, and a non-numeric field
        // throws into BaseParser.parse.
        if (vals.length == 4) {
            double openBuy = Double.parseDouble(vals[0]);
            double closeBuy = Double.parseDouble(vals[1]);
            double openSell = Double.parseDouble(vals[2]);
            double closeSell = Double.parseDouble(vals[3]);

            // Fields 0 and 2 form buyTotal, and fields 1 and 3 form sellTotal. For example,
            // "10|20|30|40" gives total 100, sellTotal 60 and buyTotal 40. The results are range
            // low 0.6, range high 0.4, close price 20/60, prev close 40/60, volume ratio 10/40 and
            // open price 30/40.
            double total = closeBuy + openBuy + closeSell + openSell;
            double sellTotal = closeBuy + closeSell;
            double buyTotal = openBuy + openSell;
            object.setMidPrice(buyTotal);
            object.setSpread(sellTotal);
            double highPercent = 0D;
            double lowPercent = 0D;
            double openPrice = 0D;
            double priorClose = 0D;
            double openAmount = 0D;

            double openSubMin = 0D;
            // Each ratio pair is guarded on its own, so a zero denominator leaves only its own
            // ratios at 0.
            if (total != 0) {
                highPercent = sellTotal / total;
                lowPercent = buyTotal / total;
            }
            if (sellTotal != 0) {
                openPrice = closeBuy / sellTotal;
                priorClose = closeSell / sellTotal;
            }
            if (buyTotal != 0) {
                openAmount = openBuy / buyTotal;
                openSubMin = openSell / buyTotal;
            }

            object.setRangeLow(highPercent);
            object.setRangeHigh(lowPercent);
            object.setClosePrice(openPrice);
            object.setVolumeRatio(openAmount);
            object.setPrevClose(priorClose);
            object.setOpenPrice(openSubMin);
        }
        return object;
    }

    public PriceMetrics computeRatios(double openBuy, double closeBuy, double openSell, double closeSell) {
        PriceMetrics object = new PriceMetrics();
        // Here the first two arguments form sellTotal and the last two form buyTotal. With 10, 20,
        // 30, 40 the results are range low 30/100, close price 10/30, prev close 20/30, volume
        // ratio 30/70 and open price 40/70.
        double total = openBuy + openSell + closeBuy + closeSell;
        double sellTotal = openBuy + closeBuy;
        double buyTotal = openSell + closeSell;

        double highPercent = 0D;
        double lowPercent = 0D;
        double openPrice = 0D;
        double priorClose = 0D;
        double openAmount = 0D;

        double openSubMin = 0D;
        if (total != 0) {
            highPercent = sellTotal / total;
            lowPercent = buyTotal / total;
        }
        if (sellTotal != 0) {
            openPrice = openBuy / sellTotal;
            priorClose = closeBuy / sellTotal;
        }
        if (buyTotal != 0) {
            openAmount = openSell / buyTotal;
            openSubMin = closeSell / buyTotal;
        }

        object.setRangeLow(highPercent);
        object.setRangeHigh(lowPercent);
        object.setClosePrice(openPrice);
        object.setVolumeRatio(openAmount);
        object.setPrevClose(priorClose);
        object.setOpenPrice(openSubMin);
        return object;
    }

}
