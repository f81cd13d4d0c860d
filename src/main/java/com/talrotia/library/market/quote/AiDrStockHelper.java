/*
 * Loads an AI-generated headline for one stock code over HTTP and shows it in a row inside a
 * caller-supplied view, either on a quote page (mode 1) or in search results (mode 2). requestData
 * builds the query. Its listener parses the JSON into the headline, subtitle and publish date
 * fields, then posts message 1 to the handler, which writes the text, sets visibility and informs
 * the callback. In mode 2, binding the views fires the request at once; in mode 1 the caller must
 * call requestData. On the quote page the handler, scroll callbacks and adjustPosition work
 * together to place guide 50 on the row once the row sits in the middle band of the screen.
 */
package com.talrotia.library.market.quote;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.broker.BrokerUtils;
import app.guide.GuideManager;
import app.news2.BaseResponseListener;
import app.res.StringRes2;
import app.res.ViewIds;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.ai.AiStockHelper;
import com.android.volley.VolleyError;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AiDrStockHelper {
    private ImageView aiIcon;
    private ImageView aiImage;
    private View aiLayout;
    private TextView aiHeadline;
    private ImageView aiMoreIcon;
    private TextView aiTitle;
    public View rootView;
    public String code;
    private TextCallback listener;
    /**
     * Timestamp of the latest request; parseResponse compares against it and drops responses from
     * older requests.
     */
    private String requestTag;
    private String headline = "";
    private String publishDate = "";
    private String[] fieldIds = new String[]{"2","3"};//get title code(获取AI讲股标题code)
    private List customFields = Collections.synchronizedList(new ArrayList());
    private int mode=1;//1: quote page, 2: search
    private View thinLine;
    private View thickLine;
    /**
     * Screen position of the row recorded by the last adjustPosition pass that got past all guide
     * checks; isPositionStable compares against it, and it stays 0,0 until then.
     */
    private int[] location = new int[2];
    /**
     * Bound to the looper of the thread that builds this helper; message 1 is the only one
     * handled, and it is sent after a parsed response, a parse failure or a network error.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==1){
                // With subtitle "A" and headline "B" the row reads "A：B"; a blank subtitle shows
                // the headline alone.
                if(!StringUtil.isBlank(subtitle)){
                    aiHeadline.setText(subtitle+"："+headline);
                }else{
                    aiHeadline.setText(headline);
                }
                if(listener!=null){
                    listener.onResult(headline);
                }
                // Only in search mode is the whole root hidden, so a stock without a headline
                // leaves no empty block in the results.
                if(mode==2) {
                    rootView.setVisibility(StringUtil.isBlank(headline) ? View.GONE : View.VISIBLE);
                }
                aiLayout.setVisibility(StringUtil.isBlank(headline) ? View.GONE : View.VISIBLE);
                if(aiImage!=null) {
                    aiImage.setVisibility(StringUtil.isBlank(headline) ? View.GONE : View.VISIBLE);
                }
                // Guide placement is deferred by 50 ms on the same handler, so it runs after this
                // message has finished changing visibility.
                if(mode==1 && GuideManager.isGuideUnseen(50)){
                    this.postDelayed(() -> postAdjust(),50l);
                }
            }
        }

        private void postAdjust() {
            adjustPosition();
        }
    };

    /**
     * Quote-page constructor: mode stays 1 and the callback receives each headline.
     */
    public AiDrStockHelper(final String code, final View rootView, final TextCallback listener){
        this.code = code;
        this.rootView = rootView;
        this.listener = listener;
        bindViews();
    }

    /**
     * position becomes the mode and must be set before bindViews, which branches on it; no
     * callback is kept, so listener stays null.
     */
    public AiDrStockHelper(final String code, final View rootView, int position){
        this.code=code;
        this.rootView = rootView;
        mode=position;
        bindViews();
    }

    public void bindViews(){
        aiLayout = rootView.findViewById(ViewIds.ai_layout);
        aiIcon = (ImageView) rootView.findViewById(ViewIds.ai_icon);
        aiMoreIcon = (ImageView) rootView.findViewById(ViewIds.ai_more);
        aiTitle = (TextView) rootView.findViewById(ViewIds.ai_title);
        aiHeadline = (TextView) rootView.findViewById(ViewIds.ai_headline);
        // Only mode 1 binds the divider lines and the small AI image; in mode 2 they stay null,
        // and the methods that touch them check for that.
        if(mode==1){
            thinLine = rootView.findViewById(ViewIds.ai_thin_line);
            thickLine = rootView.findViewById(ViewIds.ai_thick_line);
            aiImage = (ImageView) rootView.findViewById(ViewIds.ai);
            AppJumpUtil.setViewSize(aiImage,13,13);
        }
        // Row height passed to setViewSize is 40 in search mode and 50 on the quote page.
        AppJumpUtil.setViewSize(aiLayout,ViewGroup.LayoutParams.MATCH_PARENT,mode==2?40:50);
        AppJumpUtil.setViewSize(aiIcon,20,20);

        aiLayout.setOnClickListener(v->openDetail(v));

        if(mode==2){
            requestData();
        }
    }

    /**
     * Passing true shows the thin line and hides the thick one, and false does the reverse; does
     * nothing unless both lines were bound in mode 1.
     */
    public void setLineState(boolean display){
        if(thinLine==null || thickLine==null){
            return;
        }
        thinLine.setVisibility(display?View.VISIBLE:View.GONE);
        thickLine.setVisibility(display?View.GONE:View.VISIBLE);
    }

    /**
     * Re-checks guide placement on every scroll while guide 50 is still unseen, since scrolling
     * moves the row on screen.
     */
    public void onScrollChanged(){
        if(GuideManager.isGuideUnseen(50)){
            adjustPosition();
        }
    }

    /**
     * Guide 50 shows only when the layout is visible and fully on screen, no quote guide is
     * flagged on the quote container, the bottom sheet is collapsed, guides 54 and 55/56 are already seen, and no
     * other guide is showing.
     */
    public void adjustPosition(){
        if(aiLayout!=null && aiLayout.getVisibility()!= View.GONE) {
            if(BrokerUtils.isViewFullyVisible(AppJumpUtil.currentActivity,aiLayout)){
                if(AppJumpUtil.currentFragment instanceof QuoteMainFragment3){
                    QuoteContainerFragment parentQuoteFragment = ((QuoteMainFragment3)AppJumpUtil.currentFragment).quoteFragment;
                    if (parentQuoteFragment != null && !parentQuoteFragment.guideShowing) {
                        BottomSheetBehavior behavior = parentQuoteFragment.bottomSheetBehavior;
                        if(behavior!=null && behavior.getState() == BottomSheetBehavior.STATE_COLLAPSED
                                && !GuideManager.isGuideUnseen(54)
                                && !GuideManager.isGuideUnseen(AppJumpUtil.appsFlyerEnabled?56:55)
                                && (GuideManager.currentGuide==null || !GuideManager.currentGuide.isShowing())
                                && GuideManager.isGuideUnseen(50)){
                            try {
                                int[] clone = new int[2];
                                aiLayout.getLocationOnScreen(clone);
                                // location keeps the raw, unshifted position before the band
                                // check, so it updates even when the guide is not shown.
                                location[0] = clone[0];
                                location[1] = clone[1];
                                // show the guide only while the layout lies inside the middle band of the screen
                                if (clone[1] > (AppJumpUtil.baseSize/11.5*3.5)
                                        && clone[1] < (AppJumpUtil.baseSize/11.5*(AppJumpUtil.appsFlyerEnabled?10.5:10))) {
                                    // Band example: with baseSize 2300, 2300/11.5 = 200, so y must
                                    // lie strictly between 700 and 2000 (2100 when
                                    // appsFlyerEnabled). The anchor handed to the guide is then
                                    // raised by half the row height.
                                    clone[1] = clone[1] - aiLayout.getHeight()/2;
                                    GuideManager.showGuideForIds(50, clone);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * True only when the row is visible and its current screen y equals the y recorded by the last
     * full adjustPosition pass; x is not compared.
     */
    public boolean isPositionStable(){
        if(aiLayout!=null && aiLayout.getVisibility() == View.VISIBLE) {
            int[] clone = new int[2];
            aiLayout.getLocationOnScreen(clone);
            if(location[1]==clone[1]){
                return true;
            }
        }
        return false;
    }

    /**
     * Clears the shown data and the code and hides the row; requestData builds its URL from code,
     * so set code again before the next request.
     */
    public void reset(){
        headline = "";
        code = null;
        subtitle = "";
        if(mode==2){
            if(rootView!=null) {
                rootView.setVisibility(View.GONE);
            }
        }
        if(aiLayout!=null) {
            aiLayout.setVisibility(View.GONE);
        }
        if(aiImage!=null) {
            aiImage.setVisibility(View.GONE);
        }
    }

    /**
     * Opens screen 201 with a one-element code list at position 0 and the publish date from the
     * last response, which is still empty before any response arrives.
     */
    private void openDetail(View v) {
        AppJumpUtil.logEvent("Click",mode==1?"NewQuote_Quote_AI_DrStock_ClickDetail":"Search_AI_DrStock_ClickDetail");
        ArrayList codeList = new ArrayList();
        codeList.add(code);
        Bundle bundle = new Bundle();
        bundle.putBoolean("key_base_no_need_code", true);
        bundle.putSerializable("key_cur_position", 0);
        bundle.putSerializable("key_code_list", codeList);
        bundle.putSerializable("key_publish_date", publishDate);
        bundle.putSerializable("key_type", 1);
        RevampUtils.startMainActivity(201, bundle);
    }

    public String subtitle = "";
    public void requestData(){
        // A fresh timestamp tag makes any response still in flight from an earlier call fail the
        // tag check in parseResponse.
        requestTag = "" + System.currentTimeMillis();
        String category = AppJumpUtil.getResString(StringRes2.com_talrotia_ai_stock_analysis_code_list);
        String url = "category=customCodes&market=hk&language="+(SettingHelper.checkLan(SettingHelper.SC)?"sc":"tc")+"&customCodes="+code;
        // Only search mode asks for the extra fields "2" and "3" that supply the subtitle.
        if(mode == 2) {
            customFields.addAll(QuoteHelper.toList(fieldIds));
            url += "&customFields="+QuoteHelper.joinWithComma(customFields);
        }
        RequestCommand.send4StringData(new BaseResponseListener(requestTag) {
            @Override
            public void onResponse(Object response) {
                parseResponse((String)response);
            }

            public void parseResponse(String response) {
                // this.requestTag belongs to BaseResponseListener and holds the requestTag given
                // when this request was sent.
                if (!AiDrStockHelper.this.requestTag.equals(this.requestTag)) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(response);
                    // publishDateFrom is kept for openDetail and handed to
                    // AiStockHelper.refreshIfChanged.
                    if(json.has("publishDateFrom")) {
                        publishDate = json.getString("publishDateFrom");
                        AiStockHelper.refreshIfChanged(publishDate);
                    }
                    if(json.has("codeList")) {
                        JSONObject childJson = json.getJSONObject("codeList");
                        if(childJson.has("customCodes")) {
                            JSONArray childArray = childJson.getJSONArray("customCodes");
                            // Only the first entry of customCodes is read; a missing headline key
                            // leaves the previous headline in place.
                            if(childArray.length()>0){
                                JSONObject itemJson = childArray.getJSONObject(0);
                                String code = null;
                                if (itemJson.has("code")) {
                                    code = itemJson.getString("code");
                                }
                                if(itemJson.has("headline")){
                                    headline = itemJson.getString("headline");
                                }
                                // getString throws JSONException when only one of the two keys is
                                // present, which lands in the catch below and blanks both texts.
                                if(itemJson.has("2") || itemJson.has("3")) {
                                    String textEN = itemJson.getString("2");
                                    String textTC = itemJson.getString("3");
                                    // checkLan(SC) selects key "3"; any other language uses key
                                    // "2", the same test that chose "sc" or "tc" in the URL.
                                    subtitle = SettingHelper.checkLan(SettingHelper.SC)?textTC:textEN;
                                }
                            }
                        }
                        // The UI message is sent only when codeList exists; a response without it
                        // leaves the row as it was.
                        handler.sendEmptyMessage(1);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    subtitle = "";
                    headline = "";
                    handler.sendEmptyMessage(1);
                }
            }
        }, error -> onRequestError(error), category, url);
    }

    /**
     * A network error blanks both texts, so the handler hides the row as it would for an empty
     * headline.
     */
    private void onRequestError(VolleyError error) {
        subtitle = "";
        headline = "";
        handler.sendEmptyMessage(1);
    }

    /**
     * Receives the headline, possibly empty, each time the handler applies a response.
     */
    interface TextCallback{
        void onResult(String text);
    }
}
