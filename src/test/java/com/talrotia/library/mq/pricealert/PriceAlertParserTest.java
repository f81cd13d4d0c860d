/*
 * Checks the raw HashMap that parseAlertList builds from reply text. An OK reply yields totalCount
 * and the list of stock codes. A reply with resultCode "-1" keeps its code but no result. Text
 * that is not JSON, even an empty string, yields null.
 */
package com.talrotia.library.mq.pricealert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PriceAlertParserTest {

    @Test
    public void alertListKeepsTheCodesOfAnOkReplyOnly() {
        PriceAlertParser parser = new PriceAlertParser();
        // The empty stock is skipped, so three entries give two codes, while totalCount stays the
        // string "3" and is not recounted.
        HashMap ok = parser.parseAlertList("{\"resultCode\":\"0\",\"totalCount\":\"3\",\"result\":"
                + "[{\"stock\":\"00700\"},{\"stock\":\"\"},{\"stock\":\"FX_GBP/HKD_T/T_BO\"}]}");
        assertEquals("3", ok.get("totalCount"));
        assertEquals(Arrays.asList("00700", "FX_GBP/HKD_T/T_BO"), ok.get("result"));

        HashMap failed = parser.parseAlertList("{\"resultCode\":\"-1\",\"result\":[{\"stock\":\"00700\"}]}");
        assertEquals("-1", failed.get("resultCode"));
        assertFalse(failed.containsKey("result"));

        assertNull(parser.parseAlertList("not json"));
        assertNull(parser.parseAlertList(""));
    }
}
