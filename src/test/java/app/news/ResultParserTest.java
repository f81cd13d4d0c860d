/*
 * Checks ResultParser on JSON replies: parseResultList returns a map holding resultCode and, under
 * "list", one map per row of "result". parseResultCode returns the numeric code, or -1 for a
 * non-numeric code or text that is not JSON. An empty reply gives a null map.
 */
package app.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The result-code and result-list rules the price-alert requests read their replies by. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResultParserTest {

    @Test
    public void readsCodeAndRowsAndRejectsBadReplies() {
        ResultParser parser = new ResultParser();
        HashMap map = parser.parseResultList(
                "{\"resultCode\":\"0\",\"result\":[{\"code\":\"00700\",\"price\":\"380.2\"},{\"code\":\"00005\"}]}");
        assertEquals("0", map.get("resultCode"));
        List rows = (List) map.get("list");
        assertEquals(2, rows.size());
        assertEquals("00700", ((HashMap) rows.get(0)).get("code"));
        // Row values stay the strings sent, so "380.2" is text.
        assertEquals("380.2", ((HashMap) rows.get(0)).get("price"));

        assertEquals(3, parser.parseResultCode("{\"resultCode\":\"3\"}"));
        assertEquals(-1, parser.parseResultCode("{\"resultCode\":\"x\"}"));
        assertEquals(-1, parser.parseResultCode("not json"));
        assertNull(parser.parseResultList(""));
    }
}
