/*
 * Lets the user type feedback, posts it as JSON to a configured endpoint, and then shows a success
 * or failure panel in place of the form. A text watcher enables the submit button only while there
 * is input. Submitting shows a non-cancelable loading dialog and runs submitFeedback on a new
 * thread, which builds the body with buildPayload. The outcome is sent to messageHandler as
 * MSG_SUCCESS or MSG_FAIL, so dismissing the dialog, setting submitted and calling showResult all
 * happen on the thread that owns the handler. After a result, actionButton either closes the
 * screen or submits the same text again, depending on submitted.
 */
package com.talrotia.mq.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talrotia.android.iq.R;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.components.IconTextView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.status.BaseActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingFeedbackActivity extends BaseActivity {

    private LinearLayout rootLayout;//root
    private LinearLayout bottomLayout;//bottom layout
    private LinearLayout resultLayout;//result layout
    private LinearLayout whatsAppLayout;//WhatsApp layout
    private EditText contentEdit;//feedback
    private TextView wordsNumText;//word count
    private TextView submitButton;//submit button
    private TextView actionButton;//result action button
    private IconTextView backButton;// back text button
    private ScrollView surveyScroll;//scrollview
    private ImageView resultIcon;
    private TransTextView resultText;
    private TransTextView resultInfoText;
    private TransTextView feedbackTipText;
    private ImageView whatsAppIcon;

    private Dialog loadingDialog;
    /**
     * Written only by messageHandler. It is true after a successful submit and makes actionButton
     * finish the activity; while false, actionButton resubmits.
     */
    private boolean submitted = false;

    private final int MSG_SUCCESS=0;
    private final int MSG_FAIL=1;
    /**
     * A Handler built with no arguments uses the looper of the thread that creates it, here the
     * activity's thread, so results from the worker thread are applied to views there.
     */
    private Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_SUCCESS:
                    // Both cases dismiss the loading dialog before showing the result, so the
                    // dialog closes after a failure as well as after a success.
                    submitted = true;
                    if(loadingDialog!=null&&loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    showResult(true);
                    break;
                case MSG_FAIL:
                    submitted = false;
                    if(loadingDialog!=null&&loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    showResult(false);
                    break;
            }
        }
    };

    /**
     * Submit user feedback to remote endpoint.
     * <ul>
     *   <li>Build the POST URL from <code>com_talrotia_setting_feedback_url</code>.</li>
     *   <li>Set <code>Content-Type: application/json;charset=UTF-8</code>.</li>
     *   <li>Set <code>Auth</code> header from {@link AppJumpUtil#buildAuthToken()}.</li>
     *   <li>Write payload built by {@link #buildPayload(String, String)} with UTF-8 encoding.</li>
     *   <li>Success (<code>200</code> + <code>message=="success"</code>) sends {@link #MSG_SUCCESS}.</li>
     *   <li>Network/parsing failure or rejected message sends {@link #MSG_FAIL}.</li>
     * </ul>
     */
    private void submitFeedback() {
        // Trimmed, so text that is only surrounding spaces is sent without them.
        String content = contentEdit.getText().toString().trim();
        HttpURLConnection conn = null;
        try {
            URL url = new URL(AuxiliaryUtil.getString(R.string.com_talrotia_setting_feedback_url));
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            conn.setRequestProperty("Auth", AppJumpUtil.buildAuthToken());
            // Connect and read each time out after 8 seconds. A timeout throws, lands in the catch
            // below and is reported as MSG_FAIL.
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.connect();

            // The body is written after connect(); this relies on setDoOutput(true) being set
            // earlier.
            String payload = buildPayload(content,AppJumpUtil.getUserId());
            OutputStream os = conn.getOutputStream();
            os.write(payload.getBytes(StandardCharsets.UTF_8));
            os.flush();
            os.close();

            // A non-200 status fails without reading the body.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = conn.getInputStream();
                StringBuilder sb = new StringBuilder();
                int i;
                // The body is read one byte at a time until read() returns -1, and each byte is
                // appended as one char.
                while ((i = in.read()) != -1) {
                    sb.append((char) i);
                }
                String responseStr = sb.toString();
                in.close();
                // A body that is not a JSON object throws JSONException, which is also turned into
                // MSG_FAIL.
                JSONObject response = new JSONObject(responseStr);
                String message = response.optString("message");
                // A missing "message" field makes optString return "", which counts as failure.
                // "Success" in any letter case counts as success.
                if ("success".equalsIgnoreCase(message)) {
                    messageHandler.sendEmptyMessage(MSG_SUCCESS);
                } else {
                    messageHandler.sendEmptyMessage(MSG_FAIL);
                }
            } else {
                messageHandler.sendEmptyMessage(MSG_FAIL);
            }
            conn.disconnect();
        } catch (Exception e){
            messageHandler.sendEmptyMessage(MSG_FAIL);
            e.printStackTrace();
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }

    /**
     * Build survey feedback payload expected by the backend.
     */
    private String buildPayload(String content, String userID){
        // The resulting shape is {..., "userId": id, "data": [{"questionNo": "1", "answer":
        // [content]}]}, a single answer under question "1".
        try {
            JSONObject payload = new JSONObject();
            payload.put("company", "examplecorp");
            payload.put("product", "MQ");
            payload.put("dataType", "bugsReport");
            payload.put("surveyId", "MQ-B1");
            // The platform value looks like "MQ/<appVersion> <manufacturer> <model> (Android 13)",
            // built from LoginManager and android.os.Build.
            String deviceInfo = LoginManager.getAppVersion()+" "+ Build.MANUFACTURER +" "+ Build.MODEL +" (Android "+Build.VERSION.RELEASE+")";
            payload.put("platform", "MQ/"+deviceInfo);
            payload.put("userId", userID);

            JSONObject answerItem = new JSONObject();
            answerItem.put("questionNo", "1");
            JSONArray answer = new JSONArray();
            answer.put(0,content);
            answerItem.put("answer", answer);

            JSONArray data = new JSONArray();
            data.put(0,answerItem);
            payload.put("data", data);
            return payload.toString();
        }catch (JSONException e){
            e.printStackTrace();
        }
        // Reached only if a JSONException occurs. submitFeedback then sends the empty string as
        // the body.
        return "";
    }

    private void initViews() {
        rootLayout = findViewById(R.id.ll_view);
        surveyScroll = findViewById(R.id.sv_survey_content);
        bottomLayout = findViewById(R.id.ll_bottom);
        resultLayout = findViewById(R.id.ll_survey_result);
        whatsAppIcon = findViewById(R.id.iv_whatsApp);
        whatsAppLayout = findViewById(R.id.ll_whatsApp);
        resultIcon = findViewById(R.id.iv_submit_result_icon);
        contentEdit = findViewById(R.id.et_content);
        resultText = findViewById(R.id.tv_result);
        resultInfoText = findViewById(R.id.tv_result_info);
        feedbackTipText = findViewById(R.id.tv_feedback_tip);
        wordsNumText = findViewById(R.id.tv_words_num);
        backButton = findViewById(R.id.btn_back);
        submitButton = findViewById(R.id.btn_submit);
        actionButton = findViewById(R.id.btn_action);
        AppJumpUtil.setViewSize(whatsAppIcon,30,30);
        AppJumpUtil.setViewSize(submitButton,ViewGroup.LayoutParams.MATCH_PARENT,40);
        AppJumpUtil.setViewSize(actionButton,140,40);
        //button click
        submitButton.setEnabled(false);
        backButton.setOnClickListener(this::onBackClicked);
        rootLayout.setOnClickListener(this::onRootClicked);
        // Asks the parent not to intercept touches so the scroll view keeps them. It hides the
        // keyboard when the finger lifts and returns false so normal scrolling still happens.
        surveyScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                surveyScroll.getParent().requestDisallowInterceptTouchEvent(true);
                if(event.getAction()==MotionEvent.ACTION_UP){
                    hideKeyboard();
                }
                return false;
            }
        });
        // The result panel's button. After a success it closes the screen; after a failure it
        // repeats the submit path, reading contentEdit again.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(submitted){
                    finish();
                }else{
                    //submit and upload
                    MainHelper.setGAevent("Click","Feedback_Submit");
                    hideKeyboard();
                    // The dialog is stored in loadingDialog before the thread starts, so the
                    // handler can dismiss it when the result arrives.
                    loadingDialog = showLoadingDialog(AppJumpUtil.currentActivity,"");
                    new Thread(){
                        @Override
                        public void run() {
                            submitFeedback();
                        }
                    }.start();
                }
            }
        });

        // The theme attributes are resolved in this array order: index 0 is the enabled
        // background, 1 the disabled background, 2 the enabled text color and 3 the disabled text
        // color. A missing color falls back to -1.
        int[] attrs = new int[]{R.attr.com_talrotia_setting_feedback_submit_btn,R.attr.com_talrotia_setting_feedback_submit_btn_disable,
                R.attr.com_talrotia_setting_feedback_submit_btn_text,R.attr.com_talrotia_setting_feedback_submit_btn_text_disable};
        TypedArray array = AppJumpUtil.currentActivity.obtainStyledAttributes(attrs);
        Drawable darkSrcBg = array.getDrawable(0);
        Drawable darkDisableBg = array.getDrawable(1);
        int darkSrc = array.getColor(2, -1);
        int darkDisable = array.getColor(3, -1);
        // The array is recycled after reading. The watcher below keeps using the drawables and
        // colors already extracted.
        array.recycle();
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String input = s.toString();
                // Shows the current character count against 5000, for example "12/5000"; this
                // watcher does not enforce the limit.
                wordsNumText.setText(s.length()+"/5000");
                // Enabled state and styling follow AuxiliaryUtil.isEmpty on the untrimmed text,
                // switching between the enabled and disabled theme values.
                if(!AuxiliaryUtil.isEmpty(input)){
                    submitButton.setEnabled(true);
                    submitButton.setBackground(darkSrcBg);
                    submitButton.setTextColor(darkSrc);
                }else{
                    submitButton.setEnabled(false);
                    submitButton.setBackground(darkDisableBg);
                    submitButton.setTextColor(darkDisable);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
        });
        // Same submit sequence as actionButton's failure branch: analytics event, hide keyboard,
        // loading dialog, then submitFeedback on a new thread.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //submit and upload
                MainHelper.setGAevent("Click","Feedback_Submit");//GA::Feedback_Submit
                hideKeyboard();
                loadingDialog = showLoadingDialog(AppJumpUtil.currentActivity,"");
                new Thread(){
                    @Override
                    public void run() {
                        submitFeedback();
                    }
                }.start();
            }
        });

        whatsAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainHelper.setGAevent("Click","Feedback_ClickWhatsApp");
                // The WhatsApp target URI comes from a string resource and is opened with
                // ACTION_VIEW from AppJumpUtil.currentActivity.
                Uri uri = Uri.parse(AuxiliaryUtil.getString(R.string.com_talrotia_whatapp));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                AppJumpUtil.currentActivity.startActivity(intent);
            }

        });
    }

    private void onBackClicked(View v) {
        finish();
    }
    private void onRootClicked(View v) {
        hideKeyboard();
    }

    void showResult(boolean success){
        // The form is swapped for the result panel only if all three views exist; the texts and
        // icon below are set in either case.
        if(surveyScroll!=null&&bottomLayout!=null&&resultLayout!=null) {
            surveyScroll.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
        }
        // The button label matches what actionButton will do, given how the handler has just set
        // submitted: "done" closes the screen and "retry" submits again.
        if(success) {
            actionButton.setText(AuxiliaryUtil.getString(R.string.com_talrotia_setting_done));
            resultText.setText(AuxiliaryUtil.getString(R.string.com_talrotia_setting_submit_done));
            resultInfoText.setText(AuxiliaryUtil.getString(R.string.com_talrotia_setting_submit_done_msg));
            resultIcon.setImageDrawable(AuxiliaryUtil.getDrawable(R.drawable.com_talrotia_feedback_submit_success));
        }else{
            actionButton.setText(AuxiliaryUtil.getString(R.string.com_talrotia_setting_submit_retry));
            resultText.setText(AuxiliaryUtil.getString(R.string.com_talrotia_setting_submit_fail));
            resultInfoText.setText(AuxiliaryUtil.getString(R.string.com_talrotia_setting_submit_fail_msg));
            resultIcon.setImageDrawable(AuxiliaryUtil.getDrawable(R.drawable.com_talrotia_feedback_submit_fail));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so that inflation and the attribute lookups
        // in initViews resolve against it.
        AppJumpUtil.applyActivityTheme(this);
        AuxiliaryUtil.setTheme(this, false);
        setContentView(R.layout.com_talrotia_setting_feedback);
        // Must follow setContentView, because initViews finds every view in that layout.
        initViews();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any result messages still queued so they are not applied to this activity after it
        // is destroyed.
        if(messageHandler!=null)
            messageHandler.removeCallbacksAndMessages(null);

    }

    @Override
    public void onResume() {
        super.onResume();
        MainHelper.setGAScreen("Feedback");
    }
    /**
     * Shows a non-cancelable loading dialog with the given tip text.
     */
    public Dialog showLoadingDialog(Context context, String msg) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.com_talrotia_feedback_loading, null);// 得到加载view
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_loading_view);// 加载布局
        TextView tipTextView = (TextView) v.findViewById(R.id.dialog_loading_tipTextView);// 提示文字
        tipTextView.setText(msg);// 设置加载信息
        Dialog dialog = new android.app.Dialog(context);
        // Neither back nor an outside touch closes the dialog, so it stays up until messageHandler
        // dismisses it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(layout, new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

        Window win = dialog.getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        // Dims the content behind the centered dialog by half.
        lp.dimAmount = 0.5f;
        win.setGravity(Gravity.CENTER);
        win.setAttributes(lp);
        dialog.show();// 使用show方法使dialog生效

        return dialog;
    }

    void hideKeyboard(){
        InputMethodManager inputMethodManager = (InputMethodManager) AppJumpUtil.currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard through contentEdit's window token, and only when the input method
        // manager exists and reports itself active.
        if (inputMethodManager != null && inputMethodManager.isActive())
            inputMethodManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
    }


}
