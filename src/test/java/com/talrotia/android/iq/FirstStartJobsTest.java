package com.talrotia.android.iq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import app.guide.UserGuideDialog;

import com.talrotia.library.components.IpoTodayDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 68 and 36: the first-start guides can be passed, then the IPO-today popup lists the IPOs open today, each figure under its caption. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FirstStartJobsTest {

    static Dialog shown() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    @Test
    public void guidesPassThenTodaysIposPopUp() throws Exception {
        AppRun.start();
        assertTrue("guide 33", AppRun.until(() -> shown() instanceof UserGuideDialog && shown().findViewById(R.id.close) != null
                && shown().findViewById(R.id.tryNow) != null && shown().findViewById(R.id.tryNow).getRootView().getWidth() > 0
                && shown().findViewById(R.id.tryNow).getHeight() > 0, 5000));
        assertTrue(((android.widget.ImageView) shown().findViewById(R.id.close)).getDrawable() != null);   // the user sees where to close it
        TextColourTest.assertReads(shown().findViewById(R.id.tryNow));   // the ETF guide's words, on its see-through window
        shown().findViewById(R.id.close).performClick();
        assertTrue("guide 26", AppRun.until(() -> shown() instanceof UserGuideDialog && shown().findViewById(R.id.tv_later) != null && shown().findViewById(R.id.tv_later).isLaidOut(), 5000));
        TextView later = shown().findViewById(R.id.tv_later);
        assertEquals("Later", later.getText().toString());
        TextColourTest.assertReads(later);   // the guide's words, over the dimmed page through its see-through window
        TextColourTest.assertReads(shown().findViewById(R.id.tryNow));
        later.performClick();

        assertTrue("IPO popup", AppRun.until(() -> shown() instanceof IpoTodayDialog, 10_000));
        ListView list = shown().findViewById(R.id.lv_ipoList);
        assertEquals(2, list.getAdapter().getCount());   // 2501 and 2502 take applications today; 2488 is listed
        AppRun.loop(500);
        String code = String.valueOf(((com.talrotia.library.components.TransTextView) list.getChildAt(0).findViewById(R.id.tv_code)).getText());
        assertEquals("2501", code);
        // Each figure of a row under its caption.
        android.view.View row = list.getChildAt(0);
        int[] ids = {R.id.tv_name, R.id.tv_offerp, R.id.tv_code, R.id.tv_appperiod};
        String[] words = {"Name", "Offer price", "Code", "Application period"};
        for (int i = 0; i < ids.length; i++) {
            android.view.View figure = row.findViewById(ids[i]);
            assertTrue(words[i], DashboardJobsTest.captionOver(((android.view.ViewGroup) figure.getParent()).getChildAt(0), figure, words[i]));
        }
        // The figures and their captions read on the popup's own ground, not on the dashboard behind it.
        TextColourTest.assertReads(row.findViewById(R.id.tv_offerp));
        TextColourTest.assertReads(row.findViewById(R.id.tv_code));
        TextColourTest.assertReads(((android.view.ViewGroup) row.findViewById(R.id.tv_appperiod).getParent()).getChildAt(0));   // "Application period"
    }
}
