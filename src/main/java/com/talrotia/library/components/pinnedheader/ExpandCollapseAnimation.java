/*
 * Animates a view's height between zero and the height it measures to on its own. The constructor
 * measures the view once and keeps that height. For an opening (type 0) it also sets the height to
 * 0 and makes the view visible, so the first frame starts from nothing. Each frame sets the layout
 * height to a share of the kept height and requests layout. The last frame hands the height back
 * to WRAP_CONTENT and sets the view's final visibility.
 */
package com.talrotia.library.components.pinnedheader;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Grows or shrinks a view's height. The type tells the state the view is in: 0 (collapsed) opens
 * it to its full height, 1 (expanded) closes it and leaves it GONE.
 */
public class ExpandCollapseAnimation extends Animation {

    private final View view;
    private final int type;
    private final int fullHeight;

    public ExpandCollapseAnimation(View view, int type) {
        this.view = view;
        this.type = type;
        // The width is 0 when the parent is not a View or has not been laid out yet. The view is
        // then measured with an unspecified width, so wrapping content may come out shorter than
        // it will really be. For a parent 720 pixels wide, the spec is exactly 720.
        int parentWidth = view.getParent() instanceof View ? ((View) view.getParent()).getWidth() : 0;
        view.measure(parentWidth > 0 ? View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // fullHeight is fixed here; content that changes while the animation runs does not change
        // the target height.
        fullHeight = view.getMeasuredHeight();
        if (type == 0) {
            // Only type 0 starts from zero. Any other value leaves the view as it is, and
            // applyTransformation treats it as closing.
            view.getLayoutParams().height = 0;
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (interpolatedTime < 1.0f) {
            // For example, with fullHeight 300 and interpolatedTime 0.25, opening gives 75 and
            // closing gives 225; the int cast drops fractions.
            float shown = type == 0 ? interpolatedTime : 1.0f - interpolatedTime;
            lp.height = (int) (fullHeight * shown);
        } else {
            // The last frame does not keep the measured pixel height. It restores WRAP_CONTENT so
            // the view can resize to later content, and a closed view is set GONE so the restored
            // height never shows.
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            view.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        }
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        // Returning true tells the animation system that the view's bounds change on every frame.
        return true;
    }
}
