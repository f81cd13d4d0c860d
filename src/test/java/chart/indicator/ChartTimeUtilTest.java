package chart.indicator;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ChartTimeUtilTest {

    @Test
    public void forexCodesSplitIntoCurrenciesMetalsAndCoins() {
        assertTrue(ChartTimeUtil.isCommodityCode("FOREX.XAUUSD"));
        assertFalse(ChartTimeUtil.isCommodityCode("FOREX.USDHKD"));
        assertTrue(ChartTimeUtil.isCryptoCode("FOREX.BTCUSD"));
        assertFalse(ChartTimeUtil.isCryptoCode("FOREX.USDHKD"));
        assertFalse(ChartTimeUtil.isCryptoCode("FOREX.XAUUSD"));
        assertFalse(ChartTimeUtil.isCryptoCode("HK.700"));
    }
}
