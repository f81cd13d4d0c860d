/*
 * Full-screen survey dialog that cannot be cancelled by touch or back key and asks for gender and
 * an age bracket. isSurveyNeeded decides from stored survey preferences whether to ask.
 * showIfNeeded creates and shows a dialog only when no live instance is held through the weak
 * reference. Tapping a row checks its radio button, and the change listener then records the
 * gender or a random age inside the bracket. Submit is enabled only when both answers are set and
 * stores them; close counts a dismissal, and both close the dialog.
 */
package survey;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;

import com.talrotia.android.iq.R;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SURVEY_SP_HELPER;

import java.lang.ref.WeakReference;
import java.util.Random;

public class SurveyDialog extends Dialog {



    private RadioGroup genderGroup;
    private RadioGroup ageGroup;
    /**
     * -1 means no age chosen yet; updateSubmitState treats any value above -1 as answered.
     */
    private int age = -1;
    private TransTextView submitButton;
    /**
     * "U" marks the gender as unanswered; updateSubmitState tests for it here, and isSurveyNeeded
     * tests the stored value.
     */
    private String gender = "U";
    private RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener(){
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if(checkedId == R.id.radio_male){
                gender = "M";
            }else if (checkedId == R.id.radio_female){
                gender = "F";
            }else if (checkedId == R.id.radio_yr_15_24){
                // nextInt(9) returns 0 to 8, so this bracket yields an age from 15 to 23; each
                // bracket below follows the same pattern from its own lower bound.
                age = new Random().nextInt(9) + 15;
            }else if (checkedId == R.id.radio_yr_25_34){
                age = new Random().nextInt(9) + 25;
            }else if (checkedId == R.id.radio_yr_35_44){
                age = new Random().nextInt(9) + 35;
            }else if (checkedId == R.id.radio_yr_45_54){
                age = new Random().nextInt(9) + 45;
            }else if (checkedId == R.id.radio_yr_55_64){
                age = new Random().nextInt(9) + 55;
            }else if (checkedId == R.id.radio_yr_65_74){
                age = new Random().nextInt(9) + 65;
            }
            // Recomputed after every change, so the submit button follows the current pair of
            // answers.
            updateSubmitState();
        }
    };
    /**
     * Weak, so a dismissed dialog can be collected; once the referent is gone, showIfNeeded builds
     * a new dialog.
     */
    private static WeakReference instance;

    private View.OnClickListener clickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            // Each row view maps to a radio group and the radio id to check; an id not listed
            // leaves group null, so nothing is checked.
            int id = v.getId();
            RadioGroup group = null;
            int radioId = -1;
            if (id == R.id.gender_01) {
                group = genderGroup;
                radioId = R.id.radio_male;
            }else if(id == R.id.gender_02){
                group = genderGroup;
                radioId = R.id.radio_female;
            }else if(id == R.id.age__01){
                group = ageGroup;
                radioId = R.id.radio_yr_15_24;
            }else if(id == R.id.age__02){
                group = ageGroup;
                radioId = R.id.radio_yr_25_34;
            }else if(id == R.id.age__03){
                group = ageGroup;
                radioId = R.id.radio_yr_35_44;
            }else if(id == R.id.age__04){
                group = ageGroup;
                radioId = R.id.radio_yr_45_54;
            }else if(id == R.id.age__05){
                group = ageGroup;
                radioId = R.id.radio_yr_55_64;
            }else if(id == R.id.age__06){
                group = ageGroup;
                radioId = R.id.radio_yr_65_74;
            }

            if (group != null) {
                // Checking a radio from code fires checkedListener, which records the answer.
                group.check(radioId);

            }
        }
    };

    public static boolean isSurveyNeeded(Context context){
        if(context==null){
            return false;
        }
        // over 3 time , don't show again
        if(SURVEY_SP_HELPER.getSurveyDismissedCount(context) >= 3){
            return false;
        }
        // if user dismiss the survey , don't show in one week
        long lastDismiss = SURVEY_SP_HELPER.getLastDismissTime(context);
        // 7 * 24 * 60 * 60 * 1000 is 604,800,000 ms, one week, and fits in an int; a stored time
        // of 0 skips the wait.
        if((lastDismiss != 0) && (System.currentTimeMillis() - lastDismiss) < 7 * 24 * 60 * 60 * 1000){
            return false;
        }
        // Ask again while either answer is missing: the stored gender is still "U" or the stored
        // birth year is negative.
        return SURVEY_SP_HELPER.getGender(context).equals("U") || SURVEY_SP_HELPER.getBirthYear(context)<0;
    }

    private SurveyDialog(Context context, DialogInterface.OnDismissListener dismissListener){
        super(context);
        // requestWindowFeature has to be called before setContentView, which is why it runs first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        this.setOnDismissListener(dismissListener);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Zero decor padding, MATCH_PARENT in both directions and a transparent background let
            // the layout fill the whole window.
            window.getDecorView().setPadding(0, 0, 0, 0);
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
        setContentView(R.layout.survey_pop);
        initViews();
    }


    public static void showIfNeeded(Context context, DialogInterface.OnDismissListener dismissListener){
        // Double-checked: the first read takes no lock, and the second read under the class lock
        // keeps two threads from each creating a dialog.
        Dialog dialog = instance == null ? null : (SurveyDialog) instance.get();
        if(dialog == null) {
            synchronized (SurveyDialog.class) {
                dialog = instance == null ? null : (Dialog) instance.get();
                if (dialog == null) {
                    dialog = new SurveyDialog(context, dismissListener);
                    instance = new WeakReference(dialog);
                }
            }
            // Reached only when the first read found no live dialog; an existing dialog is not
            // shown again, and it keeps the dismiss listener it was built with.
            dialog.show();
        }
    }

    private void updateSubmitState() {
        // Enabled only when an age has been picked and the gender is not "U".
        if ((age > -1) && !"U".equals(gender)) {
            submitButton.setBackgroundResource(R.drawable.round_bg_c8252c_8rad);
            submitButton.setClickable(true);
        }else{
            submitButton.setBackgroundResource(R.drawable.round_bg_b4b4b4_8rad);
            submitButton.setClickable(false);
        }
    }

    private void initViews(){
        genderGroup = (RadioGroup) findViewById(R.id.radio_group_gender);
        ageGroup = (RadioGroup) findViewById(R.id.radio_group_age);
        genderGroup.setOnCheckedChangeListener(checkedListener);
        ageGroup.setOnCheckedChangeListener(checkedListener);
        findViewById(R.id.gender_01).setOnClickListener(clickListener);
        findViewById(R.id.gender_02).setOnClickListener(clickListener);
        findViewById(R.id.age__01).setOnClickListener(clickListener);
        findViewById(R.id.age__02).setOnClickListener(clickListener);
        findViewById(R.id.age__03).setOnClickListener(clickListener);
        findViewById(R.id.age__04).setOnClickListener(clickListener);
        findViewById(R.id.age__05).setOnClickListener(clickListener);
        findViewById(R.id.age__06).setOnClickListener(clickListener);

        submitButton = (TransTextView) findViewById(R.id.submit_button);
        submitButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // setOnClickListener makes a view clickable, so the state is recomputed here
                // before isClickable is used as the gate.
                updateSubmitState();
                if(submitButton.isClickable()) {
                    MainHelper.setGAevent("MKT", "Survey_Submit");
                    // The age goes to the helper that updates the stored birth year, and the
                    // gender is stored next, so a later isSurveyNeeded check sees both answers.
                    SURVEY_SP_HELPER.updateBirthYearByCurrentAge(getContext(), age);
                    SURVEY_SP_HELPER.updateGender(getContext(), gender);
                    dismiss();
                }
            }
        });

        findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                MainHelper.setGAevent("MKT", "Survey_Close");
                // Each close raises the dismiss count that isSurveyNeeded compares against 3.
                SURVEY_SP_HELPER.updateDismissCount(getContext());
                dismiss();
            }
        });

    }

}
