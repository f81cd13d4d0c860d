package com.talrotia.android.iq;

import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.talrotia.library.android.mq.ModuleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 21: brokers by stock (menu 50) lists the stand-in's broker rows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrokerJobTest {
    @Test
    public void brokersByStockListRows() throws Exception {
        MainActivity main = AppRun.start();
        ModuleManager.changeMainMenuByChild(50, 0);
        assertTrue(AppRun.until(() -> {
            RecyclerView list = main.findViewById(R.id.broker_recycler);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        }, 15_000));
    }
}
