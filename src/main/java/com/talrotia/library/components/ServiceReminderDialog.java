/*
 * Shows a full-screen reminder whose content is chosen by caseType. -5 gives a general layout with
 * its own close button. Any other value gives a reconnect message, with a text set chosen by
 * whether caseType is -1, -2 or something else. Each button logs a click event and reports to an
 * optional ReminderListener, passing showClose as fromA2. showClose is true only for -1. Of the
 * three buttons, only closeButton dismisses the dialog itself. whatsappIcon opens a resource link
 * through AppJumpUtil.currentActivity.
 */
package com.talrotia.library.components;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingHelper;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

public class ServiceReminderDialog extends Dialog {
    private TextView headerText, messageText, whatsappText, whatsappGeneralText;
    private Button goButton, closeButton, closeGeneralButton;
    private boolean showClose = false;
    private View rootView;
    private LinearLayout closeGeneralLayout;
    private ScrollView messageScroll;
    private ImageView whatsappIcon;
    private int caseType;

    public interface ReminderListener {
        void onDismiss(boolean fromA2);

        void onReconnect(boolean fromA2);

        void onGeneralDismiss();
    }

    private ReminderListener listener;

    public ServiceReminderDialog(@NonNull final Context context, final int caseType) {
        super(context);
        this.caseType = caseType;
        // True only for caseType -1. It makes closeButton visible in the reminder layout and is
        // reported to the listener as fromA2.
        showClose = caseType == -1;
        rootView = LayoutInflater.from(context).inflate(LayoutRes.com_talrotia_hsbc_reminder_pop, null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(rootView);
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wl);
        getWindow().setBackgroundDrawable(new ColorDrawable());
        setCanceledOnTouchOutside(false);

        initViews();
        whatsappIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The logged event name separates the -5 case from the rest. The opened link is
                // the same in both cases.
                if(caseType == -5) {
                    AppJumpUtil.logEvent("Click", "ACA_GeneralReminderMessage_ClickWhatsapp");
                } else{
                    AppJumpUtil.logEvent("Click", "ACA_ReminderMessage_ClickWhatsapp");
                }
                Uri uri = Uri.parse(AuxiliaryUtil.getString(StringRes2.com_talrotia_whatapp));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                AppJumpUtil.currentActivity.startActivity(intent);
            }
        });
    }

    private void initViews() {
        headerText = (TextView) rootView.findViewById(ViewIds.tv_header);
        AppJumpUtil.setScaledTextSize(headerText, 25);
        messageText = (TextView) rootView.findViewById(ViewIds.tv_message);
        messageScroll = (ScrollView) rootView.findViewById(ViewIds.scrollView);
        whatsappText = (TextView) rootView.findViewById(ViewIds.tv_whatsapp);
        whatsappGeneralText = (TextView) rootView.findViewById(ViewIds.tv_whatsapp_general);
        goButton = (Button) rootView.findViewById(ViewIds.btn_go);
        closeButton = (Button) rootView.findViewById(ViewIds.btn_close);
        closeGeneralButton = (Button) rootView.findViewById(ViewIds.btn_close_general);
        closeGeneralLayout = (LinearLayout) rootView.findViewById(ViewIds.ll_close_general);
        whatsappIcon = (ImageView) rootView.findViewById(ViewIds.iv_whatsapp);
        AppJumpUtil.setViewSize(whatsappIcon, 35, 35);
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppJumpUtil.logEvent("Click", "ACA_ReminderMessage_ClickReconnect");
                if (listener != null) {
                    listener.onReconnect(showClose);
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppJumpUtil.logEvent("Click", "ACA_ReminderMessage_ClickDismiss");
                // Dismisses before notifying the listener. goButton does not dismiss, so its
                // listener must close the dialog if that is wanted.
                dismiss();
                if (listener != null) {
                    listener.onDismiss(showClose);
                }
            }
        });
        // Hidden with INVISIBLE rather than GONE, so the button keeps its space. The branches
        // below set it again for each case.
        closeButton.setVisibility(showClose ? View.VISIBLE : View.INVISIBLE);
        closeGeneralButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppJumpUtil.logEvent("Click", "ACA_GeneralReminderMessage_ClickDismiss");
                if (listener != null) {
                    listener.onGeneralDismiss();
                }
            }
        });
        // The -5 case hides the message, the reconnect button and the reminder close button, and
        // shows the general close layout and text instead.
        if (caseType == -5) {
            rootView.findViewById(ViewIds.v_space).setVisibility(View.VISIBLE);
            messageScroll.setVisibility(View.GONE);
            headerText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_hsbc_service_reminder));
            goButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);
            closeGeneralLayout.setVisibility(View.VISIBLE);
            whatsappText.setVisibility(View.GONE);
            whatsappGeneralText.setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(ViewIds.v_space).setVisibility(View.GONE);
            messageScroll.setVisibility(View.VISIBLE);
            headerText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_hsbc_reminder_header));
            goButton.setVisibility(View.VISIBLE);
            closeButton.setVisibility(showClose ? View.VISIBLE : View.INVISIBLE);
            closeGeneralLayout.setVisibility(View.GONE);
            whatsappText.setVisibility(View.VISIBLE);
            whatsappGeneralText.setVisibility(View.GONE);
            String msg1;
            String msg2;
            String msg3;
            // -1 uses the a texts, -2 the b texts, and any other value except -5 the cd texts.
            // msg3 also receives caseType as an extra argument.
            if (caseType == -1) {
                msg1 = AppJumpUtil.getResString(StringRes2.com_talrotia_hsbc_reminder_message_case_a1);
                msg2 = AppJumpUtil.getResString(StringRes2.com_talrotia_hsbc_reminder_message_case_a2);
                msg3 = AppJumpUtil.getResString(StringRes2.com_talrotia_hsbc_reminder_message_case_a3, caseType);
            } else if (caseType == -2) {
                msg1 = AppJumpUtil.getResString(StringRes2.com_talrotia_hsbc_reminder_message_case_b1);
                msg2 = AppJumpUtil.getResString(StringRes2.com_talrotia_hsbc_reminder_message_case_b2);
                msg3 = AppJumpUtil.getResString(StringRes2.com_talrotia_hsbc_reminder_message_case_b3, caseType);
            } else {
                msg1 = AppJumpUtil.getResString(StringRes2.com_talrotia_hsbc_reminder_message_case_cd1);
                msg2 = AppJumpUtil.getResString(StringRes2.com_talrotia_hsbc_reminder_message_case_cd2);
                msg3 = AppJumpUtil.getResString(StringRes2.com_talrotia_hsbc_reminder_message_case_cd3, caseType);
            }

            // The three texts are joined into one message with msg2 in bold.
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(msg1);
            // Bold covers exactly msg2. When checkLan(ENG) is true, the leading space added there is
            // included in the bold range.
            int index = builder.length();
            if (SettingHelper.checkLan(SettingHelper.ENG)) {
                builder.append(" " + msg2);
            } else {
                builder.append(msg2);
            }
            int endIndex = builder.length();
            builder.append(msg3);
            builder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), index, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            messageText.setText(builder);
        }
    }

    public void setListener(ReminderListener l) {
        listener = l;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is kept from the default Dialog handling, which would track the press and cancel
        // the dialog on release. Other keys go through as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
