package app.survey;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.LiveDataBus;
import com.talrotia.library.mq.survey.SurveyActivity;
import com.talrotia.library.mq.survey.SurveyGA;
import com.talrotia.library.mq.survey.SurveyStruct;

import java.util.ArrayList;
import java.util.List;

import app.res.StringRes2;

/**
 * The surveys of the survey server: period surveys pop up on a timer, GA surveys on one of their
 * GA events or after their period's interval of views of one of their GA screens; either pops only
 * while it is not completed and has been shown fewer than its period's display times. The survey of the dashboard's survey button is
 * currentSurvey.
 */
public class SurveyPopupManager {

    /** True while a survey screen is open; ads and guides wait meanwhile. */
    public static boolean surveyEnabled;
    /** True once the survey list was requested in this run of the main screen. */
    public static boolean installedToday;
    public static List<SurveyStruct> periodSurveys = new ArrayList<>();
    public static List<SurveyStruct> gaSurveys = new ArrayList<>();
    public static SurveyStruct currentSurvey;

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Runnable periodPopup = SurveyPopupManager::popPeriodSurvey;

    public static void initSurveyState() {
        installedToday = true;
        RequestCommand.send4StringData(response -> {
            new SurveyParser(false).parseSurveys(response);
            currentSurvey = !periodSurveys.isEmpty() ? periodSurveys.get(0) : !gaSurveys.isEmpty() ? gaSurveys.get(0) : null;
            updateFloatIcon();
            resumePendingPopups();
        }, error -> installedToday = false, AppGlobals.getResString(StringRes2.com_talrotia_survey_list_url), "");
    }

    /** Each tag becomes a GA entry of the survey, with the count saved for it earlier. */
    public static void loadGaCounters(SurveyStruct survey, List<String> tags) {
        for (String tag : tags) {
            survey.GAList.add(new SurveyGA(tag, prefs().getInt(counterKey(survey.surveyId, tag), 0)));
        }
    }

    /** A GA screen view: counts it for every GA survey that names it. */
    public static void countGaEvent(String screenName) {
        popGaSurvey(screenName, false);
    }

    /** A GA event: pops the first GA survey that names it. */
    public static void popGaSurveyNow(String eventAndLabel) {
        popGaSurvey(eventAndLabel, true);
    }

    private static void popGaSurvey(String gaName, boolean isGaEvent) {
        if (gaName == null) return;
        SurveyStruct toShow = null;
        for (SurveyStruct survey : gaSurveys) {
            for (SurveyGA ga : survey.GAList) {
                if (!gaName.equals(ga.GAName)) continue;
                ga.counter++;
                prefs().edit().putInt(counterKey(survey.surveyId, ga.GAName), ga.counter).apply();
                boolean due = isGaEvent || survey.canGAScreenPop && ga.counter >= survey.periodSetting.interval;
                if (toShow == null && due && canPop(survey)) toShow = survey;
            }
        }
        if (toShow != null) openSurvey(toShow, true, gaName, isGaEvent);
    }

    /** The period timer: the first period survey that may pop opens after its interval (minutes). */
    public static void resumePendingPopups() {
        handler.removeCallbacks(periodPopup);
        for (SurveyStruct survey : periodSurveys) {
            if (survey.canAutoPop && canPop(survey)) {
                handler.postDelayed(periodPopup, survey.periodSetting.interval * 60_000L);
                return;
            }
        }
    }

    public static void cancelPeriodTimer() {
        handler.removeCallbacks(periodPopup);
    }

    private static void popPeriodSurvey() {
        for (SurveyStruct survey : periodSurveys) {
            if (survey.canAutoPop && canPop(survey)) {
                openSurvey(survey, true, null, false);
                return;
            }
        }
    }

    /** Counts a popup of the survey; a popup for a GA screen starts that screen's count again. */
    public static void markPopupShown(String surveyId, String gaName, boolean isGaEvent) {
        SharedPreferences.Editor editor = prefs().edit().putInt(shownKey(surveyId), prefs().getInt(shownKey(surveyId), 0) + 1);
        if (gaName != null && !isGaEvent) {
            editor.putInt(counterKey(surveyId, gaName), 0);
            for (SurveyStruct survey : gaSurveys) {
                if (!surveyId.equals(survey.surveyId)) continue;
                for (SurveyGA ga : survey.GAList) if (gaName.equals(ga.GAName)) ga.counter = 0;
            }
        }
        editor.apply();
    }

    public static void markSurveyCompleted(String surveyId) {
        prefs().edit().putBoolean(completedKey(surveyId), true).apply();
    }

    /** The dashboard's survey button opens currentSurvey, outside the popup count. */
    public static void onHomeButtonClick() {
        if (currentSurvey != null) openSurvey(currentSurvey, false, null, false);
    }

    /** Tells the dashboard whether its survey button shows. */
    public static void updateFloatIcon() {
        LiveDataBus.getInstance().with("survey_notify_float_icon", Boolean.class).postValue(currentSurvey != null);
    }

    private static boolean canPop(SurveyStruct survey) {
        return !surveyEnabled && !prefs().getBoolean(completedKey(survey.surveyId), false)
                && prefs().getInt(shownKey(survey.surveyId), 0) < survey.periodSetting.displayTimes;
    }

    private static void openSurvey(SurveyStruct survey, boolean needSave, String gaName, boolean isGaEvent) {
        if (AppGlobals.currentActivity == null) return;
        Intent intent = new Intent(AppGlobals.currentActivity, SurveyActivity.class);
        intent.putExtra("surveyStruct", survey);
        intent.putExtra("needSave", needSave);
        if (gaName != null) intent.putExtra("survey_ga_name", gaName);
        intent.putExtra("survey_is_ga_event", isGaEvent);
        AppGlobals.currentActivity.startActivity(intent);
    }

    private static SharedPreferences prefs() {
        return AppGlobals.getGeneralPreferences();
    }

    private static String counterKey(String surveyId, String gaName) {
        return "survey_ga_" + surveyId + "_" + gaName;
    }

    private static String shownKey(String surveyId) {
        return "survey_shown_" + surveyId;
    }

    private static String completedKey(String surveyId) {
        return "survey_completed_" + surveyId;
    }
}
