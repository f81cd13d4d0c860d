package com.talrotia.android.iq;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Job 18 with extra access: each side is the fuller quote panel (StockQuoteFragment2), its figures on the screen with their captions. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DualQuoteExtraAccessJobTest {
    @Test
    public void job18_extraAccessDualQuoteShowsItsFiguresOnTheScreen() throws Exception {
        DualQuoteJobTest.showsTwoStocks("QUOTE", "ASHARE");
    }
}
