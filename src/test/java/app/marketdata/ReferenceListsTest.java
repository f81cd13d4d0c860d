/*
 * Each test feeds text payloads to the parser registered for a list type and reads back the static
 * caches of ReferenceLists. The tests that load payloads call init first. Records split at '|' and
 * fields at ','. The asserts pin how short, empty and malformed records are kept or dropped.
 */
package app.marketdata;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.quote.parse.Parser;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReferenceListsTest {

    private static void load(String type, String payload) {
        ((Parser) ReferenceLists.getHandlers().get(type)).parse(type, "108", payload);
    }

    @Test
    public void referencePayloadsFillTheirCaches() {
        new ReferenceLists().init();
        load("17", "20240110,20240111,20240112");
        // The HSIL record has empty time fields, which come back as null; "bad" has a single field
        // and yields no group.
        load("18", "MDF,DEFAULT,930,1200,1230,1300,1600|HSIL,AHA,,,,,|bad");
        load("4", "939,601939|1398,601398|5");
        load("41", "700,騰訊控股,腾讯控股,TENCENT|5,滙豐");
        // Codes in the second field are space-separated, and the double space gives no empty code;
        // "EMPTY", with no codes, still gets an empty list, not null.
        load("43", "HSI,700 5  939|EMPTY");
        load("29", "瑞銀,瑞银,UBS|法興,法兴,SG");
        // Only the last code carries names; getValueByType(0, "939", 2) reads its third name,
        // "Coal".
        load("77", "700|5|939,煤炭,煤炭,Coal");

        assertEquals(Arrays.asList("20240110", "20240111", "20240112"), ReferenceLists.getQuoteVector());
        Map<String, Map<String, ChartConfig>> sessions = ReferenceLists.getGroupMap();
        assertEquals("930", sessions.get("MDF").get("DEFAULT").getOpenTime());
        assertEquals("1600", sessions.get("MDF").get("DEFAULT").getCloseTime());
        assertNull(sessions.get("HSIL").get("AHA").getOpenTime());
        assertNull(sessions.get("bad"));
        assertEquals("601939", ReferenceLists.codeToName.get("939"));
        assertEquals("", ReferenceLists.codeToName.get("5"));
        assertArrayEquals(new String[]{"騰訊控股", "腾讯控股", "TENCENT"}, ReferenceLists.nameMap.get("700"));
        assertArrayEquals(new String[]{"滙豐", "", ""}, ReferenceLists.nameMap.get("5"));
        assertEquals(Arrays.asList("700", "5", "939"), ReferenceLists.listsByCategory.get("HSI"));
        assertEquals(Arrays.asList(), ReferenceLists.listsByCategory.get("EMPTY"));
        assertEquals(Arrays.asList("700", "5", "939"), ReferenceLists.getListByType(0));
        assertEquals("Coal", ReferenceLists.getValueByType(0, "939", 2));
        assertEquals(Arrays.asList("UBS", "SG"), ReferenceLists.getVectorA(2));

        // getParticipant orders the names Tc, Sc, En, unlike the JSON keys; participantsSc pairs
        // the id with its Sc name.
        load("velbenix_participant_codes", "[{\"id\":\"C00001\",\"nameEn\":\"HSBC\",\"nameTc\":\"匯豐\",\"nameSc\":\"汇丰\"}]");
        assertEquals("C00001", ReferenceLists.participantCodeMap.get("C00001"));
        assertArrayEquals(new String[]{"匯豐", "汇丰", "HSBC"}, ReferenceLists.getParticipant("C00001"));
        assertArrayEquals(new String[]{"C00001", "汇丰"}, (String[]) ReferenceLists.participantsSc.get(0));
        // an unreadable list reports failure, so the loader asks for it again; the old one stays
        assertEquals(Boolean.FALSE, ((Parser) ReferenceLists.getHandlers().get("velbenix_participant_codes"))
                .parse("velbenix_participant_codes", "108", "not json"));
        assertEquals(1, ReferenceLists.pairsY.size());

        // A code with a market prefix is shown without it and maps back by reverse key; "700" has
        // no prefix and no reverse key.
        load("MS_IB", "[{\"code\":\"US.AAPL\"},{\"code\":\"700\"}]");
        assertEquals("AAPL", ReferenceLists.getDisplayName("US.AAPL"));
        assertEquals("US.AAPL", ReferenceLists.getReverseKey("AAPL"));
        assertNull(ReferenceLists.getReverseKey("700"));

        ReferenceLists.reset(false);
        assertEquals(0, ReferenceLists.codeToName.size());
        assertEquals(0, ReferenceLists.codeList.size());
    }

    @Test
    public void securityKindsBrokerFirmsAndMechanismsAreReadByCode() {
        new ReferenceLists().init();
        // Raw kinds map to type codes: 0 to 0, 3 and 7 to 1, 6 to 2, and an unlisted code to -1.
        // Only kind 7 is a warrant here, and the third field, where present, is the code's text.
        load("8", "700,0|12345,3,700|56789,6,HSIS.HSI|88888,7,5");
        assertEquals(0, ReferenceLists.getTypeCode("700"));
        assertEquals(1, ReferenceLists.getTypeCode("12345"));
        assertEquals(2, ReferenceLists.getTypeCode("56789"));
        assertEquals(1, ReferenceLists.getTypeCode("88888"));
        assertEquals(-1, ReferenceLists.getTypeCode("999"));
        assertTrue(ReferenceLists.isWarrant("88888"));
        assertFalse(ReferenceLists.isWarrant("12345"));
        assertEquals("700", ReferenceLists.getTextForCode("12345"));
        assertNull(ReferenceLists.getTextForCode("700"));

        // Brokers 1940 and 1941 share the name HSBC, so the lookup by 1941 returns both ids; an
        // unknown id gives null.
        load("5", "1940,HSBC,匯豐,汇丰,HSBC|1941,HSBC,匯豐,汇丰,HSBC|2000,UBS,瑞銀,瑞银,UBS");
        assertArrayEquals(new String[]{"1940", "1941"}, ReferenceLists.getStockInfo("1941", false).getBrokers());
        assertEquals("UBS", ReferenceLists.getStockInfo("UBS", true).getEngName());
        assertNull(ReferenceLists.getStockInfo("9999", false));

        load("100", "SH,600000 600519|SZ,000001");
        assertTrue(ReferenceLists.isRtsCode("600519"));
        assertTrue(ReferenceLists.isSzCode("000001"));
        assertFalse(ReferenceLists.isSzCode("600000"));

        // No POS record is sent, so supportsPos is false for 700 even though 700 is in both other
        // lists.
        load("92", "VCM,700 5|CAS,700");
        assertTrue(ReferenceLists.supportsVcm("5"));
        assertFalse(ReferenceLists.supportsPos("700"));
        assertTrue(ReferenceLists.supportsCas("700"));
    }

    @Test
    public void tickSizeFollowsTheSpreadBandAPriceFallsIn() {
        // No init is needed. 0.25 takes a 0.001 step but 0.255 takes 0.005, and 10 takes 0.01
        // while 10.02 takes 0.02, so each band includes its upper bound; "null" and null give
        // null.
        assertEquals(0.001, ReferenceLists.getTickSize("700", "0.25"), 0);
        assertEquals(0.005, ReferenceLists.getTickSize("700", "0.255"), 0);
        assertEquals(0.01, ReferenceLists.getTickSize("700", "10"), 0);
        assertEquals(0.02, ReferenceLists.getTickSize("700", "10.02"), 0);
        assertEquals(0.2, ReferenceLists.getTickSize("700", "388.4"), 0);
        assertEquals(5.0, ReferenceLists.getTickSize("700", "9995"), 0);
        assertNull(ReferenceLists.getTickSize("700", "null"));
        assertNull(ReferenceLists.getTickSize("700", null));
    }
}
