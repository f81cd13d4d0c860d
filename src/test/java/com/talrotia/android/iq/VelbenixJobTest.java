package com.talrotia.android.iq;

import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.talrotia.library.android.mq.ModuleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Job 22: VELBENIX by participant (menu 55) lists the stand-in's holding changes of the participant; its search lists the matching participants. */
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

    @Test
    public void participantSearchListsTheMatchingParticipants() throws Exception {
        MainActivity main = AppRun.start();
        ModuleManager.changeMainMenuByChild(55, 1);
        assertTrue(AppRun.until(() -> main.findViewById(R.id.code) != null && main.findViewById(R.id.code).isShown(), 15_000));
        main.findViewById(R.id.code).performClick();   // the participant's code opens the participant search
        AppRun.loop(1000);
        View pad = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        pad.findViewById(R.id.keyboard_0).performClick();
        pad.findViewById(R.id.keyboard_0).performClick();
        assertTrue(AppRun.until(() -> {
            View code = SignIn.find(pad, v -> v.getId() == R.id.broker_list_code && v.getHeight() > 0);
            return code != null && JobViews.texts(code).equals("A00003|")
                    && JobViews.texts(pad.findViewById(R.id.resultStr)).matches(".*\\b4\\b.*");
        }, 15_000));
    }
}
