/*
 * A full-width popup that slides an event-type list down from the top when shown and slides it
 * back up before dismissing. The constructor inflates the layout and passes it, together with this
 * popup, to QuoteEventTypeOverlayStruct. It also wires the top and bottom areas so that touching
 * either one starts the slide-out. setEventData forwards event data straight to the overlay, and
 * setTopHeight sizes the top area below the status bar.
 */
package com.talrotia.library.market.quote;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.talrotia.library.android.util.AppJumpUtil;

import java.util.Map;

import app.res.LayoutRes;
import app.res.StyleIds;
import app.res.ViewIds;

/**
 * Pop up window of Event Type
 */
public class QuoteEventTypePopup extends PopupWindow {

    private QuoteEventTypeOverlayStruct overlay;
    private View topView;
    private View listView;

    public QuoteEventTypePopup(Context context) {
        super(context);
        // The layout is inflated from AppJumpUtil.currentActivity, not from the context argument;
        // that argument is passed only to PopupWindow.
        View popupView = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_quote_event_type_ly, null);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        setHeight(AppJumpUtil.baseSize);

        // A non-null background together with outside-touchable lets PopupWindow dismiss on
        // touches outside its window, and focusable lets it take key and input focus.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setFocusable(true);

        setOutsideTouchable(true);

        setContentView(popupView);

        topView = popupView.findViewById(ViewIds.top);
        this.overlay = new QuoteEventTypeOverlayStruct(popupView, this);

        popupView.findViewById(ViewIds.top).setOnTouchListener(touchListener);
        popupView.findViewById(ViewIds.bottom).setOnTouchListener(touchListener);
        listView = popupView.findViewById(ViewIds.listview);

        setAnimationStyle(StyleIds.Animation_AppCompat_Dialog);
    }

    private void slideOutAndDismiss() {
        // Moves the list up by its own height over 200 ms; for example, a 600 px list ends at
        // -600, fully above its top edge. Dismissal waits for the animation to end or be
        // cancelled, so the list is seen leaving.
        ObjectAnimator animator = ObjectAnimator.ofFloat(listView, "translationY", 0, -listView.getHeight());
        animator.setDuration(200);
        animator.start();
        // The listener is attached after start(); it still receives end or cancel, because those
        // callbacks come later on the animation loop.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                dismiss();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                dismiss();
            }
        });
    }

    private View.OnTouchListener touchListener = (View v, MotionEvent event) -> {
        slideOutAndDismiss();
        // Returning false leaves the touch unconsumed, so the touched view's own handling still
        // runs.
        return false;
    };

    /**
     * Set the height of the top view
     * @param totalHeight height in pixels, from which the status bar height is subtracted
     */
    public void setTopHeight(int totalHeight) {
        ViewGroup.LayoutParams params = topView.getLayoutParams();
        // For example, totalHeight 300 with a 60 px status bar gives a top area 240 px high.
        params.height = totalHeight - AppJumpUtil.getStatusBarHeight();
    }

    /**
     * Pass the event data to the overlay
     * @param criteria event data map
     */
    public void setEventData(Map criteria) {
        if (overlay != null)
            overlay.updateEvents(criteria);
    }

    @Override
    public void showAsDropDown(View anchor) {
        // Above Android N the normal anchored drop-down is used; on N and below the popup is
        // instead placed centred in the anchor's window.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            super.showAsDropDown(anchor);
        } else {
            showAtLocation(anchor, Gravity.CENTER, 0, 0);
        }
        // Starts the list one height above its place so that it enters from the top. The animation
        // is posted so that it runs after the list has been laid out and getHeight() reports its
        // size.
        listView.setTranslationY(-listView.getHeight());
        listView.post(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator animator = ObjectAnimator.ofFloat(listView, "translationY", -listView.getHeight(), 0);
                animator.setDuration(200);
                animator.start();
            }
        });
    }
}
