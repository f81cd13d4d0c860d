package com.talrotia.android.iq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import com.talrotia.library.components.TransTextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.talrotia.library.external.utils.SURVEY_SP_HELPER;

import java.lang.reflect.Method;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import survey.SurveyDialog;

/** Job 67: with the survey on, the splash shows the labelled survey; answering it saves the answers and goes on to the app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SurveyJobTest {

    @Test
    public void surveyShowsAtStartAndItsAnswersAreKept() throws Exception {
        // The method is looked up among declared members and made accessible, and it is invoked
        // with a null target, which works only because it is static.
        Method ready = app.remoteconfig.RemoteConfig.class.getDeclaredMethod("setReady", boolean.class);
        ready.setAccessible(true);
        ready.invoke(null, true);   // a fetched config that turns the survey on
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("is_survey_on", 1));
        StandInServer.ensureRunning(RuntimeEnvironment.getApplication().getString(R.string.com_talrotia_server_host));
        ShadowChoreographer.setPaused(true);
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        assertTrue(AppRun.until(() -> ShadowDialog.getLatestDialog() instanceof SurveyDialog, 60_000));
        Dialog survey = ShadowDialog.getLatestDialog();
        TransTextView male = survey.findViewById(R.id.gender_01);
        TransTextView age = survey.findViewById(R.id.age__02);
        assertEquals("Male", male.getText());
        assertEquals("25-34", age.getText());
        male.performClick();
        age.performClick();
        survey.findViewById(R.id.submit_button).performClick();
        AppRun.loop(500);

        assertEquals("M", SURVEY_SP_HELPER.getGender(welcome));
        // The tapped age is a range, so only a positive saved year is checked, not an exact one.
        assertTrue(SURVEY_SP_HELPER.getBirthYear(welcome) > 0);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
