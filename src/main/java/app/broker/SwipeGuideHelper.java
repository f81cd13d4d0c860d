/*
 * Plays a swipe-right hint animation once, on the gesture image and hint text inside a given root
 * view. Whether it has been shown is stored as a boolean under "GUIDE_ANIM_SOUTHBOUND" in the
 * "guide_pref" preferences. The flag is written when the animation starts, so a hint that is
 * interrupted still counts as shown.
 */
package app.broker;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.components.TransTextView;

import app.res.AnimRes;
import app.res.ViewIds;

public abstract class SwipeGuideHelper {

    // Shows the swipe hint once; the shown flag is kept in preferences.
    public static void playSwipeGuide(final View rootView) {
        // A null root, an earlier showing or a missing gesture view each end the call before any
        // animation.
        if (rootView == null) {
            return;
        }

        final SharedPreferences prefs = AppJumpUtil.appContext.getSharedPreferences("guide_pref", Context.MODE_PRIVATE);
        if (prefs.getBoolean("GUIDE_ANIM_SOUTHBOUND", false)) {
            return;
        }

        final ImageView gesture = (ImageView) rootView.findViewById(ViewIds.gesture);
        final TransTextView swipeText = (TransTextView) rootView.findViewById(ViewIds.tv_text_swip);

        if(gesture==null){
            return;
        }

        // The gesture image is sized to 50 by 50 before animating.
        AppJumpUtil.setViewSize(gesture,50,50);
        AppJumpUtil.setScaledTextSize(swipeText, 16);
        Animation anim = AnimationUtils.loadAnimation(AppJumpUtil.appContext, AnimRes.com_talrotia_future_swipe_right);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Both views become visible only while the animation runs.
                gesture.setVisibility(View.VISIBLE);
                swipeText.setVisibility(View.VISIBLE);
                if (prefs != null) {
                    prefs.edit().putBoolean("GUIDE_ANIM_SOUTHBOUND", true).apply();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When the animation ends both views are removed from the layout.
                gesture.setVisibility(View.GONE);
                swipeText.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}


        });
        gesture.startAnimation(anim);
    }
}
