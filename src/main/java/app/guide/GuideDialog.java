/*
 * Shows a full-screen, title-less dialog from one inflated layout that closes on the first touch,
 * held as one static instance tied to the activity that was current when it was built. getInstance
 * builds it lazily, show refuses a finishing activity, and dismissal clears the instance so the
 * next getInstance builds a fresh one. replaceGuide swaps out a showing guide and flags the old
 * one in the "guide_pref" preferences so it can appear again.
 */
package app.guide;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import app.res.LayoutRes;
import app.res.StyleIds;

import com.talrotia.library.android.util.AppGlobals;

import java.util.HashSet;
import java.util.Set;

public class GuideDialog extends Dialog {

    private int guideId;

    private Set pendingIds = new HashSet();

    private View guideView;

    private boolean dismissing = false;

    private static Activity guideActivity;

    private static GuideDialog instance;

    public GuideDialog(Context context) {
        super(context);

        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        guideView = layoutInflater.inflate(LayoutRes.com_talrotia_guide_quote, null);
        if (guideView != null) {
            // Window features must be requested before setContentView, hence this order.
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            guideView.setBackgroundColor(Color.parseColor("#11000000"));
            setContentView(guideView);

            // Any ACTION_DOWN on the layout dismisses the dialog; returning false leaves the event
            // unconsumed.
            guideView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        closeGuide();
                    }
                    return false;
                }
            });
        }

        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();


        // MATCH_PARENT on both axes lets the window fill the screen, so touches anywhere reach the
        // layout.
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);

        getWindow().setWindowAnimations(StyleIds.dialog_fade_in_out);
        // An empty ColorDrawable takes the place of the default dialog background.
        getWindow().setBackgroundDrawable(new ColorDrawable());
        setCanceledOnTouchOutside(false);

        setOnDismissListener(dialog -> onGuideDismissed(dialog));

    }

    /**
     * Does nothing when no guide is showing or the showing one already has this id; otherwise it
     * dismisses it and writes true for its key, which GuideManager reads as unseen. Ids with an
     * empty key skip the write, and exceptions are printed and swallowed.
     */
    public static void replaceGuide(int guideId) {
        if (instance != null && instance.isShowing()) {
            if (instance.getGuideId() == guideId) return;

            try {
                instance.dismiss();
                SharedPreferences prefs = AppGlobals.appContext.getSharedPreferences("guide_pref", Context.MODE_PRIVATE);
                String keyID = GuideManager.getGuidePrefKey(instance.getGuideId());
                if (TextUtils.isEmpty(keyID)) return;

                prefs.edit().putBoolean(keyID, true).apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void closeGuide() {
        dismiss();
    }

    /**
     * AppGlobals.currentActivity must be a FragmentActivity, or the cast throws.
     */
    public static GuideDialog getInstance() {
        if (instance == null || guideActivity == null) {
            guideActivity = AppGlobals.currentActivity;
            instance = new GuideDialog((FragmentActivity) guideActivity);
        }
        return instance;

    }

    /**
     * Clearing instance makes the next getInstance build a new dialog instead of reusing a
     * dismissed one.
     */
    private void onGuideDismissed(DialogInterface dialog) {
        pendingIds.clear();
        instance = null;
    }

    public int getGuideId() {
        return guideId;
    }

    public void setGuideId(int guideId) {
        this.guideId = guideId;
    }

    @Override
    public void show() {
        // A finishing activity cannot host the window, so the call is dropped and guideActivity
        // cleared, which makes getInstance rebuild on its next call.
        if(guideActivity!=null && !guideActivity.isFinishing()){
            super.show();
        }else{
            guideActivity=null;
        }
    }
}
