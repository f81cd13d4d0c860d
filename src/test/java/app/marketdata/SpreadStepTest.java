package app.marketdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The queue ladder's price titles: prices some spread steps away across a band boundary. */
public class SpreadStepTest {

    @Test
    public void stepsTakeTheTickOfTheBandTheyMoveInto() {
        assertEquals(10.00, ReferenceLists.applyRatio("01", 9.99, 1), 1e-9);
        assertEquals(10.02, ReferenceLists.applyRatio("01", 9.99, 2), 1e-9);
        assertEquals(9.99, ReferenceLists.applyRatio("01", 10.00, -1), 1e-9);
        assertEquals(19.98, ReferenceLists.applyRatio("01", 20.00, -1), 1e-9);
        assertNull(ReferenceLists.applyRatio("01", 0.001, -1));
        assertNull(ReferenceLists.applyRatio("01", null, 1));
    }
}
