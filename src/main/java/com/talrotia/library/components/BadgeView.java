/*
 * Wraps a target view and a count label in a new FrameLayout that takes the target's slot and
 * layout params in its parent, then pins the label to one corner by gravity. The position
 * constants pick the corner and the margin insets it on all four sides. Both are read only when
 * show() runs, so set them before calling it. A badge that already has a parent skips the wrapping
 * and only has its corner and visibility updated.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A count drawn over a corner of another view (the unread pushes on the menu icon). show() puts the
 * target and the badge into one frame in the target's place.
 */
public class BadgeView extends TextView {

    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;

    private final View target;
    private int position = POSITION_TOP_RIGHT;
    private int margin;

    public BadgeView(Context context, View target) {
        super(context);
        this.target = target;
        setGravity(Gravity.CENTER);
        setVisibility(GONE);
    }

    public void setBadgePosition(int position) {
        this.position = position;
    }

    public void setBadgeMargin(int margin) {
        this.margin = margin;
    }

    public void show() {
        // Wraps only once, since later calls find the badge already inside the frame. A target
        // with no ViewGroup parent is not wrapped, yet the badge is still made visible below.
        if (getParent() == null && target.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) target.getParent();
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams targetParams = target.getLayoutParams();
            parent.removeView(target);
            FrameLayout frame = new FrameLayout(getContext());
            // The frame takes the target's index and layout params, so the surrounding layout sees
            // no change in size or order.
            parent.addView(frame, index, targetParams);
            frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            frame.addView(this);
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        boolean top = position == POSITION_TOP_LEFT || position == POSITION_TOP_RIGHT;
        boolean left = position == POSITION_TOP_LEFT || position == POSITION_BOTTOM_LEFT;
        // Any position other than the four constants ends at bottom right, because both tests are
        // false. For example, POSITION_BOTTOM_LEFT (3) gives top false and left true, so
        // BOTTOM|LEFT.
        lp.gravity = (top ? Gravity.TOP : Gravity.BOTTOM) | (left ? Gravity.LEFT : Gravity.RIGHT);
        lp.setMargins(margin, margin, margin, margin);
        setLayoutParams(lp);
        setVisibility(VISIBLE);
    }
}
