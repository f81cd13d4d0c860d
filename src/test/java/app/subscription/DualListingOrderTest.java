/*
 * Robolectric test that fills ReferenceLists' pair table through the parser registered under key
 * "4". It then checks lookups in both directions and the orders SubscriptionManager gives to rows
 * sorted by a getter and to codes subscribed with "A".
 */
package app.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.marketdata.ReferenceLists;
import app.quote.parse.Parser;
import com.talrotia.library.external.struct.PorDataStruct;

/** The AH/ADR/DTDC/DCM lists: pair lookups of the 108 pairs and the order of a sort column. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DualListingOrderTest {

    @Test
    public void pairsLookUpBothWaysAndRowsFollowTheSortColumn() {
        new ReferenceLists().init();
        ((Parser) ReferenceLists.getHandlers().get("4")).parse("4", "108", "939,A.601939|1398,A.601398");
        assertEquals("A.601939", ReferenceLists.getCodeName("939"));
        assertEquals("1398", ReferenceLists.getCodeName("A.601398"));
        assertNull(ReferenceLists.getCodeName("700"));

        PorDataStruct up = new PorDataStruct("939");
        PorDataStruct down = new PorDataStruct("1398");
        PorDataStruct none = new PorDataStruct("2628");
        up.setS_Premium("+12.50%");
        down.setS_Premium("-3.20%");
        none.setS_Premium("");
        List rows = new ArrayList(Arrays.asList(none, down, up));
        // Sorting by the getter named "getS_Premium" with "D" puts +12.50% before -3.20%, and the
        // row with an empty premium goes last.
        SubscriptionManager.getInstance().refresh(rows, "getS_Premium", "D");
        assertEquals(Arrays.asList(up, down, none), rows);

        List codes = new ArrayList(Arrays.asList("2628", "939", "1398"));
        // The codes list is reordered in place.
        SubscriptionManager.getInstance().subscribe(codes, "A");
        assertEquals(Arrays.asList("939", "1398", "2628"), codes);
    }
}
