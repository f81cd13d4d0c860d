/*
 * Shows a non-cancellable consent dialog that is 90% of the activity's display width. Its body
 * text comes from a string resource with two clickable ranges. Each range passes a fixed tag to
 * PolicyListener.onLinkClick, and the two buttons call onAgree or onDisagree and then dismiss.
 * Everything is built in the constructor. The listener is read from policyListener at click time
 * and may be null, in which case the buttons only dismiss.
 */
package com.talrotia.library.external;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.talrotia.library.external.utils.AuxiliaryUtil;

import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

public class PolicyPop extends Dialog {
    private Activity activity;
    private View rootView;
    private TextView titleView, contentView, okButton, noButton;
    /**
     * Package-private and read on each click, so replacing it after construction changes which
     * listener is called.
     */
    PolicyListener policyListener;

    public interface PolicyListener {
        public void onAgree();
        public void onDisagree();
        void onLinkClick(String content);
    }

    public PolicyPop(Activity activity, PolicyListener policyListener) {
        super(activity);
        this.activity = activity;
        this.policyListener = policyListener;
        rootView = LayoutInflater.from(activity).inflate(LayoutRes.com_talrotia_policy_pop, null);

        // The feature must be requested before setContentView adds content, otherwise the window
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(rootView);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        // The width is 90% of the display width, truncated: 1080 pixels gives 972.
        lp.width = (int) (displayMetrics.widthPixels * 0.9);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        // A ColorDrawable with no colour is transparent, so it replaces the default dialog
        // background and only the inflated layout is drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable());
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        setupViews();
    }


    private void setupViews() {
        // content
        titleView = rootView.findViewById(ViewIds.policy_title);
        contentView = rootView.findViewById(ViewIds.policy_content);
        contentView.setLinksClickable(true);
        // The span offsets are fixed character positions in this resource's text. The text must be
        // at least 148 characters long in every locale or setSpan throws, and any edit to the text
        // shifts which characters are clickable.
        SpannableString spannableString = new SpannableString(activity.getResources().getString(StringRes2.com_talrotia_policy_pop_content));
        spannableString.setSpan(new ClickableSpan() {
                                    @Override
                                    public void onClick(View widget) {
                                        if (policyListener != null) {
                                            policyListener.onLinkClick("DISCLYMER");
                                        }
                                    }
                                    // Setting only the colour without calling super skips
                                    // ClickableSpan's default styling, so the link is coloured but
                                    // not underlined.
                                    public void updateDrawState(TextPaint ds) {
                                        ds.setColor(Color.parseColor("#1289FF"));
                                    }
                                },
                135, 141, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
                                    @Override
                                    public void onClick(View widget) {
                                        if (policyListener != null) {
                                            policyListener.onLinkClick("PRIVSCY_OPLICY");
                                        }
                                    }
                                    public void updateDrawState(TextPaint ds) {
                                        ds.setColor(Color.parseColor("#1289FF"));
                                    }
                                },
                142, 148, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView does not dispatch taps to the ClickableSpans, so
        // the links would not respond.
        contentView.setMovementMethod(new LinkMovementMethod());
        contentView.setText(spannableString);
        AuxiliaryUtil.setTextSize(contentView, 18);
        AuxiliaryUtil.setTextSize(titleView, 18);

        okButton = rootView.findViewById(ViewIds.ok);
        noButton = rootView.findViewById(ViewIds.no);
        AuxiliaryUtil.setTextSize(okButton, 16);
        AuxiliaryUtil.setTextSize(noButton, 16);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (policyListener != null) {
                    policyListener.onAgree();
                }
                // The dialog closes after the callback whether or not a listener is set.
                dismiss();
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (policyListener != null) {
                    policyListener.onDisagree();
                }
                dismiss();
            }
        });

    }

}
