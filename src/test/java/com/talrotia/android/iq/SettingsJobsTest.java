/*
 * Runs settings and login flows on a started app under Robolectric and checks what a user would
 * see. Most tests go through openSettings, which switches the main menu to SETTING and waits for
 * the settings root. They then tap a row, let the looper run through AppRun.loop or poll with
 * AppRun.until, and inspect the sub page, the latest dialog, a started intent or a SettingHelper
 * static. Sub pages live in SettingFragment's child manager and are read back through subPage.
 * Waits are bounded in milliseconds, so a slow reply fails the assertion instead of hanging.
 */
package com.talrotia.android.iq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.login.LoginDialog;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.MsgDialog;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.components.MyWebView;
import com.talrotia.mq.setting.DataUsageFragment;
import com.talrotia.mq.setting.ProductInfoFrag;
import com.talrotia.mq.setting.SettingFeedbackActivity;
import com.talrotia.mq.setting.SettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 52, 54, 56-58 and 60: login, settings and its sub pages, from the start against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsJobsTest {

    private static MainActivity openSettings() throws Exception {
        MainActivity a = AppRun.start();
        ModuleManager.changeMainMenu(ModuleManager.SETTING);
        // Polls for up to 5 000 ms until setting_main exists and is shown.
        AppRun.until(() -> a.findViewById(R.id.setting_main) != null && a.findViewById(R.id.setting_main).isShown(), 5_000);
        return a;
    }

    private static Fragment subPage(MainActivity a) {
        // Reads whatever the settings screen's child manager holds in main_content, or null if
        // nothing has been placed there yet.
        return SettingFragment.getInstance().getChildFragmentManager().findFragmentById(R.id.main_content);
    }

    @Test
    public void job52_wrongPasswordIsRefusedWithItsMessageAndTheUserGoesOn() throws Exception {
        MainActivity a = AppRun.start();
        LoginDialog.showLogin(a);
        AppRun.loop(500);
        View login = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) login.findViewById(R.id.username)).setText("testuser");
        ((EditText) login.findViewById(R.id.password)).setText("not-the-password");
        login.findViewById(R.id.login).performClick();
        // The login dialog is still open, so the wait requires the latest dialog to be a MsgDialog
        // that also carries the error view.
        assertTrue(AppRun.until(() -> ShadowDialog.getLatestDialog() instanceof MsgDialog
                && ShadowDialog.getLatestDialog().findViewById(R.id.error) != null, 10_000));
        AppRun.loop(500);
        Dialog error = ShadowDialog.getLatestDialog();
        TextView message = error.findViewById(R.id.error);
        assertEquals(a.getString(R.string.com_talrotia_user_info_error), message.getText().toString());
        View close = error.findViewById(R.id.close);
        // A width above zero shows that the close view was laid out, not merely inflated.
        assertTrue("the error box's close shows", close.getWidth() > 0);
        close.performClick();
        assertFalse(error.isShowing());
    }

    @Test
    public void job54_settingsRowsOpenTheirPageAndAChoiceTakesEffect() throws Exception {
        MainActivity a = openSettings();
        a.findViewById(R.id.setting_updown_color_layout).performClick();
        AppRun.loop(800);
        assertTrue("the sub page has height", a.findViewById(R.id.red_down_layout).getHeight() > 0);
        int before = SettingHelper.upDownColor;
        // Taps the option opposite the current setting, so the click must change it: with
        // upDownColor 0, red_down_layout is tapped and 1 is expected; otherwise red_up_layout is
        // tapped and 0 is expected.
        a.findViewById(before == 0 ? R.id.red_down_layout : R.id.red_up_layout).performClick();
        assertEquals(before == 0 ? 1 : 0, SettingHelper.upDownColor);
        a.findViewById(R.id.setting_back).performClick();
        AppRun.loop(500);
        assertTrue(a.findViewById(R.id.setting_main).isShown());
        // The theme page's shown rows name the light and the dark theme.
        a.findViewById(R.id.setting_theme_color_layout).performClick();
        AppRun.loop(800);
        // The texts of the two rows are joined and must match exactly, so an extra or reordered
        // label fails.
        assertEquals("Light|Dark|", JobViews.texts(a.findViewById(R.id.setting_bg1_layout)) + JobViews.texts(a.findViewById(R.id.setting_bg3_layout)));
    }

    @Test
    public void job55_noticeRowsShowTheirLabelAndSwitch() throws Exception {
        MainActivity a = openSettings();
        a.findViewById(R.id.setting_notice_layout).performClick();
        // Each row must exist, have height and hold more than one character of text. The lambda
        // may capture id because each pass of the enhanced for gives a fresh, effectively final
        // variable.
        for (int id : new int[]{R.id.us_layout, R.id.news_layout, R.id.forex_layout, R.id.ipo_layout, R.id.dividend_alerts_layout})
            assertTrue(AppRun.until(() -> a.findViewById(id) != null && a.findViewById(id).getHeight() > 0 && JobViews.texts(a.findViewById(id)).length() > 1, 5_000));
        CheckBox news = a.findViewById(R.id.news_btn);
        boolean before = news.isChecked();
        a.findViewById(R.id.news_layout).performClick();
        // One tap on the row flips both the checkbox and SettingHelper.news_notice.
        assertEquals(!before, news.isChecked());
        assertEquals(!before, SettingHelper.news_notice);
    }

    @Test
    public void job57_followUsListsEachNetworkAndATapOpensIt() throws Exception {
        MainActivity a = openSettings();
        a.findViewById(R.id.setting_followus_layout).performClick();
        AppRun.loop(500);
        Dialog follow = ShadowDialog.getLatestDialog();
        // Eight views are checked: seven network rows and the X icon. Each must be laid out and
        // hold text.
        for (int id : new int[]{R.id.fb_talrotia_ll, R.id.fb_diva_ll, R.id.ig_talrotia_ll, R.id.ig_diva_ll, R.id.ytb_talrotia_ll,
                R.id.ytb_25degrees_ll, R.id.ytb_goodhealthy_ll, R.id.iv_x_icon}) {
            View row = follow.findViewById(id);
            assertTrue(row.getHeight() > 0 && JobViews.texts(row).length() > 1);
        }
        follow.findViewById(R.id.ig_talrotia_ll).performClick();
        // Waits up to 2 000 ms for a started intent whose action is ACTION_VIEW. Its data must
        // equal the resource's address exactly.
        Intent link = AppRun.started(a, i -> Intent.ACTION_VIEW.equals(i.getAction()), 2_000);
        assertEquals(a.getString(R.string.com_talrotia_setting_followus_ig_talrotia), String.valueOf(link.getData()));
    }

    @Test
    public void job56_dataUsagePageShowsTheCountersAndResets() throws Exception {
        MainActivity a = openSettings();
        a.findViewById(R.id.setting_data_usage_layout).performClick();
        AppRun.loop(800);
        assertTrue(subPage(a) instanceof DataUsageFragment);
        TransTextView wifi = a.findViewById(R.id.wifi_send);
        // A text ending in "B" shows the counter has been filled with a formatted byte amount, not
        // left empty.
        assertTrue(AppRun.until(() -> wifi.getHeight() > 0 && wifi.getText().toString().endsWith("B"), 5_000));
        a.findViewById(R.id.reset_usage_btn).performClick();
        AppRun.loop(300);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Only the presence of a dialog after the reset tap is required.
        assertNotNull(confirm);
    }

    @Test
    public void job57_feedbackIsSentToTheServer() throws Exception {
        AppRun.start();
        // The app is started first; the feedback activity is then built directly rather than
        // reached through the menu.
        SettingFeedbackActivity f = Robolectric.buildActivity(SettingFeedbackActivity.class).setup().get();
        ((EditText) f.findViewById(R.id.et_content)).setText("The chart is slow");
        f.findViewById(R.id.btn_submit).performClick();
        TransTextView result = f.findViewById(R.id.tv_result);
        // Submission goes to the server, so the result view is polled for up to 10 000 ms before
        // its text is compared.
        assertTrue(AppRun.until(() -> result.isShown(), 10_000));
        assertEquals(f.getString(R.string.com_talrotia_setting_submit_done), result.getText().toString());
    }

    @Test
    public void job58_productInfoLoadsItsPageInTheSettings() throws Exception {
        MainActivity a = openSettings();
        a.findViewById(R.id.setting_product_info_layout_old).performClick();
        AppRun.loop(1000);
        assertTrue(subPage(a) instanceof ProductInfoFrag);
        MyWebView web = subPage(a).getView().findViewById(R.id.mywebview);
        // (Robolectric's WebView draws nothing and measures 0 px: the page asked is what can be checked)
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(a.getString(R.string.com_talrotia_login_product_info_url)));
    }

    @Test
    public void job60_versionCheckSaysThereIsNoNewVersion() throws Exception {
        MainActivity a = openSettings();
        View check = a.findViewById(R.id.check_version);
        // The check icon must be laid out with a width before it is clicked.
        assertTrue("the check icon shows", AppRun.until(() -> check.getWidth() > 0, 5_000));
        check.performClick();
        // Any dialog that shows within 10 000 ms is taken; its info text must then be the
        // no-new-version string.
        assertTrue(AppRun.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10_000));
        TextView info = ShadowDialog.getLatestDialog().findViewById(R.id.info);
        assertEquals(a.getString(R.string.com_talrotia_no_newversion), info.getText().toString());
    }
}
