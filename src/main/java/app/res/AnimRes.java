/*
 * Gives the animation resource ids the code reads names in this package, each constant copying one
 * R.anim field so callers import AnimRes rather than R.
 */
package app.res;

import com.talrotia.android.iq.R;

/** Animations (R.anim) the code reads. */
public final class AnimRes {

    /**
     * Private, so the class is never instantiated and only carries static ids.
     */
    private AnimRes() {
    }

    /**
     * Each value is an R.anim resource id, to be handed to an animation loader, not a duration or
     * count.
     */
    public static final int check_version_rotating = R.anim.check_version_rotating;
    public static final int com_talrotia_flip_ad_swipe = R.anim.com_talrotia_flip_ad_swipe;
    public static final int com_talrotia_forex_swipe = R.anim.com_talrotia_forex_swipe;
    public static final int com_talrotia_future_swipe_left = R.anim.com_talrotia_future_swipe_left;
    public static final int com_talrotia_future_swipe_right = R.anim.com_talrotia_future_swipe_right;
    public static final int push_left_in = R.anim.push_left_in;
    public static final int push_left_out = R.anim.push_left_out;
    public static final int push_right_in = R.anim.push_right_in;
    public static final int push_right_out = R.anim.push_right_out;
    public static final int rotate_dislike = R.anim.rotate_dislike;
    public static final int rotate_like = R.anim.rotate_like;
    public static final int rotating = R.anim.rotating;
}
