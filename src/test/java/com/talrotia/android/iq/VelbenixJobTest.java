package com.talrotia.android.iq;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.components.TransTextView;

import app.velbenix.ParticipantChangeFragment;
import app.velbenix.VelbenixHoldingFragment;
import app.velbenix.VelbenixMainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Job 22: VELBENIX by stock (menu 55) lists the stock's holders, by participant the participant's holding changes, in rows laid out in view; its search lists the matching participants. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VelbenixJobTest {
    /** Whether the page's list shows a row whose view id holds a text that matches. */
    static boolean shows(Fragment page, int id, String text) {
        if (page == null || page.getView() == null) return false;
        return SignIn.find(page.getView().findViewById(R.id.broker_recycler), v -> v.getId() == id && v.isShown() && v.getHeight() > 0
                && (v instanceof TextView ? ((TextView) v).getText() : ((TransTextView) v).getText()).toString().matches(text)) != null;
    }

    @Test
    public void stockHoldersAndParticipantChangesListRows() throws Exception {
        MainActivity main = AppRun.start();
        ModuleManager.changeMainMenuByChild(55, 0);
        AppRun.loop(1000);
        ((ViewPager) main.findViewById(R.id.viewpage)).setCurrentItem(1);   // the stock's holdings by participant
        assertTrue(AppRun.until(() -> shows(JobViews.fragment(main, VelbenixHoldingFragment.class), R.id.name, "[A-Z].+"), 15_000));
        ModuleManager.changeMainMenuByChild(55, 1);
        assertTrue(AppRun.until(() -> shows(JobViews.fragment(main, ParticipantChangeFragment.class), R.id.code, "\\d+"), 15_000));
        View list = JobViews.fragment(main, ParticipantChangeFragment.class).getView().findViewById(R.id.broker_recycler);
        View row = Rows.rowWith(list, R.id.code, "\\d+");
        Rows.sideBySide(list, row, R.id.num_serial, R.id.code, R.id.nDayPctChg, R.id.holding_rate_forward, R.id.holding_rate_later);
    }

    @Test
    public void participantSearchListsTheMatchingParticipants() throws Exception {
        MainActivity main = AppRun.start();
        ModuleManager.changeMainMenuByChild(55, 1);
        assertTrue(AppRun.until(() -> JobViews.fragment(main, VelbenixMainFragment.class) != null
                && JobViews.fragment(main, VelbenixMainFragment.class).getView() != null, 15_000));
        View participant = JobViews.fragment(main, VelbenixMainFragment.class).getView().findViewById(R.id.code);
        assertTrue(AppRun.until(participant::isShown, 15_000));
        AppRun.loop(2000);
        participant.performClick();   // the page's participant code (the list's rows hold codes too) opens the participant search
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
