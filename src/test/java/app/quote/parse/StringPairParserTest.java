package app.quote.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import app.model.ExtraInfo;

/** Field 119 ("bid|ask" info that futures prices are formatted with) is split at the first bar. */
public class StringPairParserTest {

    @Test
    public void splitsAtFirstBarAndLeavesBothUnsetWithoutOne() {
        ExtraInfo info = (ExtraInfo) StringPairParser.getInstance().parseItem("12|0|7");
        assertEquals("12", info.getFirst());
        assertEquals("0|7", info.getSecond());

        ExtraInfo none = (ExtraInfo) StringPairParser.getInstance().parseItem("12");
        assertNull(none.getFirst());
        assertNull(none.getSecond());
    }
}
