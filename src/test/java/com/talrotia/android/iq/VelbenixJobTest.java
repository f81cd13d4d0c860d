package com.talrotia.android.iq;

import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.talrotia.library.android.mq.ModuleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 22: VELBENIX by participant (menu 55) lists the stand-in's holding changes of the participant. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VelbenixJobTest {
    @Test
    public void participantChangesListRows() throws Exception {
        MainActivity main = AppRun.start();
        ModuleManager.changeMainMenuByChild(55, 1);
        assertTrue(AppRun.until(() -> {
            RecyclerView list = main.findViewById(R.id.broker_recycler);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        }, 15_000));
    }
}
