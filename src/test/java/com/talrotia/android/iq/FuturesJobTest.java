package com.talrotia.android.iq;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.talrotia.library.android.mq.ModuleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 23: the own futures list shows its contracts with prices, in a list that takes height. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FuturesJobTest {
    @Test
    public void ownFuturesListShowsContracts() throws Exception {
        MainActivity a = AppRun.start();
        ModuleManager.changeMainMenuByChild(ModuleManager.FUTURE, 1);
        assertTrue(AppRun.until(() -> {
            View list = a.findViewById(R.id.future_listview);
            return list != null && list.getHeight() > 0
                    && JobViews.texts(list).matches("(?s).*HSI FUTURES\\|[^|]*\\|\\d+\\.\\d{2}\\|.*");
        }, 30_000));
    }
}
