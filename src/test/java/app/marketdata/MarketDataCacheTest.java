package app.marketdata;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.quote.parse.Parser;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MarketDataCacheTest {

    private static void load(String type, String payload) {
        ((Parser) MarketDataCache.getHandlers().get(type)).parse(type, "108", payload);
    }

    @Test
    public void referencePayloadsFillTheirCaches() {
        new MarketDataCache().init();
        load("17", "20240110,20240111,20240112");
        load("18", "MDF,DEFAULT,930,1200,1230,1300,1600|HSIL,AHA,,,,,|bad");
        load("4", "939,601939|1398,601398|5");
        load("41", "700,騰訊控股,腾讯控股,TENCENT|5,滙豐");
        load("43", "HSI,700 5  939|EMPTY");
        load("29", "瑞銀,瑞银,UBS|法興,法兴,SG");
        load("77", "700|5|939,煤炭,煤炭,Coal");

        assertEquals(Arrays.asList("20240110", "20240111", "20240112"), MarketDataCache.getQuoteVector());
        Map<String, Map<String, ChartConfig>> sessions = MarketDataCache.getGroupMap();
        assertEquals("930", sessions.get("MDF").get("DEFAULT").getOpenTime());
        assertEquals("1600", sessions.get("MDF").get("DEFAULT").getCloseTime());
        assertNull(sessions.get("HSIL").get("AHA").getOpenTime());
        assertNull(sessions.get("bad"));
        assertEquals("601939", MarketDataCache.codeToName.get("939"));
        assertEquals("", MarketDataCache.codeToName.get("5"));
        assertArrayEquals(new String[]{"騰訊控股", "腾讯控股", "TENCENT"}, MarketDataCache.nameMap.get("700"));
        assertArrayEquals(new String[]{"滙豐", "", ""}, MarketDataCache.nameMap.get("5"));
        assertEquals(Arrays.asList("700", "5", "939"), MarketDataCache.listsByCategory.get("HSI"));
        assertEquals(Arrays.asList(), MarketDataCache.listsByCategory.get("EMPTY"));
        assertEquals(Arrays.asList("700", "5", "939"), MarketDataCache.getListByType(0));
        assertEquals("Coal", MarketDataCache.getValueByType(0, "939", 2));
        assertEquals(Arrays.asList("UBS", "SG"), MarketDataCache.getVectorA(2));

        load("velbenix_participant_codes", "[{\"id\":\"C00001\",\"nameEn\":\"HSBC\",\"nameTc\":\"匯豐\",\"nameSc\":\"汇丰\"}]");
        assertEquals("C00001", MarketDataCache.participantCodeMap.get("C00001"));
        assertArrayEquals(new String[]{"匯豐", "汇丰", "HSBC"}, MarketDataCache.getParticipant("C00001"));
        assertArrayEquals(new String[]{"C00001", "汇丰"}, (String[]) MarketDataCache.participantsSc.get(0));
        // an unreadable list reports failure, so the loader asks for it again; the old one stays
        assertEquals(Boolean.FALSE, ((Parser) MarketDataCache.getHandlers().get("velbenix_participant_codes"))
                .parse("velbenix_participant_codes", "108", "not json"));
        assertEquals(1, MarketDataCache.pairsY.size());

        load("MS_IB", "[{\"code\":\"US.AAPL\"},{\"code\":\"700\"}]");
        assertEquals("AAPL", MarketDataCache.getDisplayName("US.AAPL"));
        assertEquals("US.AAPL", MarketDataCache.getReverseKey("AAPL"));
        assertNull(MarketDataCache.getReverseKey("700"));

        MarketDataCache.reset(false);
        assertEquals(0, MarketDataCache.codeToName.size());
        assertEquals(0, MarketDataCache.codeList.size());
    }

    @Test
    public void tickSizeFollowsTheSpreadBandAPriceFallsIn() {
        assertEquals(0.001, MarketDataCache.getTickSize("700", "0.25"), 0);
        assertEquals(0.005, MarketDataCache.getTickSize("700", "0.255"), 0);
        assertEquals(0.01, MarketDataCache.getTickSize("700", "10"), 0);
        assertEquals(0.02, MarketDataCache.getTickSize("700", "10.02"), 0);
        assertEquals(0.2, MarketDataCache.getTickSize("700", "388.4"), 0);
        assertEquals(5.0, MarketDataCache.getTickSize("700", "9995"), 0);
        assertNull(MarketDataCache.getTickSize("700", "null"));
        assertNull(MarketDataCache.getTickSize("700", null));
    }
}
