/*
 * Drives the stock-selection part of a price-alert screen: the user enters a stock code, the code
 * is checked and normalized, and the fragment shows that stock's name, price and change while
 * passing the code to the alert editor. Input comes from a popup number keyboard. Losing focus, or
 * the editor calling its validator, runs validateCode, and a valid new code replaces the old quote
 * request with a new one. handleQuoteStruct formats incoming fields into a map keyed by code, and
 * handleUI later copies them into the text views. onCreateView must run first, because initViews
 * builds the editor, keyboard popup and views that the other methods use.
 */
package com.talrotia.library.mq.pricealert;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;

import app.guide.GuideManager;

import alert.AlertRecord;

import quote.QuoteBatch;
import quote.QuoteItem;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.CustomToast;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.market.quote.QuoteMainFragment;
import com.talrotia.library.market.quote.QuoteMainFragment2;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

/**
 * The selected code lives in stockCode. The validator and onStockSelected call removeRequest
 * before they overwrite it, because removeRequest unsubscribes by the current stockCode and must
 * still see the old code.
 */
public class AlertSettingFragment extends PriceAlertFragment2 {
   private String stockCode = null;
   private EditText codeEdit;
   private TransTextView middleField;
   private TransTextView nameText;
   private TransTextView nominalText;
   private TransTextView chgText;
   private ImageView arrowImage;
   /**
    * Set in onCreateView from the login status. True sends quote requests through the TCP
    * streaming call. False sends them as a URL request.
    */
   protected boolean useStreaming = false;
   private View rootView;
   private TransTextView leftField;
   private TransTextView rightField;
   /**
    * Quote field keys asked for each stock. onCreateView turns them into subscribedCodes, which
    * the streaming subscribe and unsubscribe calls receive.
    */
   private String[] requestFields = {"1", "34", "40", "36"};
   private List subscribedCodes;
   /**
    * The editor calls this validator. It returns true only when validateCode reports no error. If
    * the valid code equals stockCode, it returns true and sends no new request.
    */
   private PriceAlertEditor.Validator codeSelectListener = new PriceAlertEditor.Validator() {
      @Override
      public boolean isValid() {
         String[] result = validateCode(codeEdit.getText().toString());
         if (result != null && result.length > 1) {
            String code = result[0];
            String error = result[1];
            if (error == null) {
               if (!code.equals(stockCode)) {
                  removeRequest();
                  stockCode = code;
                  requestQuote(stockCode);
                  loadStockName(code);
                  if (controller != null) {
                     ((PriceAlertEditor) controller).setStockCode(code);
                  }
               }
               return true;
            } else {
               // A rejected code is still stored in stockCode after its request is cancelled. The
               // display is cleared and the error message is shown as a toast.
               removeRequest();
               stockCode = code;
               clearDisplay();
               CustomToast.makeText(AppJumpUtil.appContext, error, 0L).show();
            }
         }
         return false;
      }
   };
   /**
    * Handles quotes for the stocks in the alert lists. Only the name fields are read, and they go
    * into the shared name cache that the list rows use.
    */
   private RefreshContentFragment.QuoteDataCallBack quoteDataCallBack = new RefreshContentFragment.QuoteDataCallBack() {
      @Override
      public void onQuoteStart() {
      }

      @Override
      public void onCodesReceived(String[] codes) {
      }

      @Override
      public void onQuoteReceived(QuoteBatch quoteBatch) {
         boolean needsRefresh = false;
         if (quoteBatch.getCount() > 0) {
            for (QuoteItem quoteItem : quoteBatch.getItems()) {
               String code = quoteItem.getCode();
               Map<String, String> fields = quoteItem.getFieldMap();
               // A name may come in any of fields "2", "3" or "4". pickLocalizedText picks one of
               // them, and the item counts as new data.
               if (fields.containsKey("2") || fields.containsKey("3") || fields.containsKey("4")) {
                  String name = AppJumpUtil.pickLocalizedText(fields.get("2"), fields.get("3"), fields.get("4"));
                  PriceAlertHelper.stockNameCache.put(code, name);
                  needsRefresh = true;
               }
            }
         }
         if (needsRefresh) {
            // Posted once per batch, not once per item, and only the adapter of the visible tab is
            // notified.
            mHandler.post(new Runnable() {
               @Override
               public void run() {
                  if (currentTab == 0 && monitorAdapter != null) {
                     monitorAdapter.notifyDataSetChanged();
                  }
                  if (currentTab == 1 && alertedAdapter != null) {
                     alertedAdapter.notifyDataSetChanged();
                  }
               }
            });
         }
      }
   };

   /**
    * Alert type 2 shows the left and middle fields. Every other type shows the middle and right
    * fields.
    */
   private void updateFieldVisibility() {
      if (alertType == 2) {
         leftField.setVisibility(View.VISIBLE);
         middleField.setVisibility(View.VISIBLE);
         rightField.setVisibility(View.GONE);
      } else {
         leftField.setVisibility(View.GONE);
         middleField.setVisibility(View.VISIBLE);
         rightField.setVisibility(View.VISIBLE);
      }
   }

   private void clearDisplay() {
      nameText.setText("");
      nominalText.setText("");
      chgText.setText("");
      arrowImage.setVisibility(View.GONE);
   }

   /**
    * A cached, non-empty name is shown at once. Otherwise the name is fetched by request, and
    * nameText updates when the response arrives.
    */
   private void loadStockName(String code) {
      // Use the cached name if there is one
      if (PriceAlertHelper.stockNameCache != null && !TextUtils.isEmpty(PriceAlertHelper.stockNameCache.get(code))) {
         String name = PriceAlertHelper.stockNameCache.get(code);
         nameText.setText(name);
      } else {
         // Otherwise request it
         Response.Listener listener = new Response.Listener() {
            @Override
            public void onResponse(Object response) {
               handleNameList((List) response);
            }

            public void handleNameList(List response) {
               String name = RequestCommand.retrieveName(response);
               if (!TextUtils.isEmpty(name)) {
                  // The retrieved name must have exactly two parts split by "|", and the second
                  // part is shown. For example, "a|b" shows "b". Any other shape leaves nameText
                  // as it is.
                  String[] arr = name.split("\\|");
                  if (arr.length == 2) {
                     nameText.setText(arr[1]);
                  }
               }
            }
         };
         RequestCommand.getNameData(listener, code);
      }
   }

   @Override
   public RefreshContentFragment.QuoteDataCallBack getQuoteDataCallBack() {
      return quoteDataCallBack;
   }

   @Override
   AlertAdapter.ReAddListener createItemListener() {
      // Picking a record in an alert list selects its stock and binds the record into the editor.
      return alertRecord -> onStockSelected(alertRecord);
   }

   @Override
   void initAddButton(View view) {
      super.initAddButton(view);
      leftField = view.findViewById(ViewIds.field4);
      middleField = view.findViewById(ViewIds.field5);
      rightField = view.findViewById(ViewIds.field6);
   }

   private void onStockSelected(AlertRecord alertRecord) {
      // Records without a code are ignored. So is any pick made before initViews has created the
      // controller.
      if (alertRecord == null || TextUtils.isEmpty(alertRecord.getCode()) || controller == null) {
         return;
      }
      String selectedCode = alertRecord.getCode();
      // Picking a record for the code already shown keeps the current quote and name. Only the
      // editor is rebound.
      if (!selectedCode.equals(stockCode)) {
         clearDisplay();
         removeRequest();
         stockCode = selectedCode;
         setCodeText(stockCode);
         loadStockName(stockCode);
         requestQuote(stockCode);
      }
      controller.bindItem(alertRecord);
   }

   /**
    * The arguments are read once by readArguments during onCreate.
    */
   public static AlertSettingFragment newInstance(int type, String code) {
      Bundle args = new Bundle();
      args.putInt("alertType", type);
      args.putString("code", code);
      AlertSettingFragment fragment = new AlertSettingFragment();
      fragment.setArguments(args);
      return fragment;
   }

   @Override
   public void onTabChanged(int tabIndex) {
      if (tabIndex == 0) {
         GuideManager.showGuideById(10);
         GuideManager.showGuideById(12);
      } else {
         GuideManager.showGuideById(11);
         GuideManager.showGuideById(13);
      }
   }

   @Override
   public void handleQuoteStruct(QuoteItem quoteItem, HashMap quoteMap) {
      Map<String, String> map = quoteItem.getFieldMap();
      String code = quoteItem.getCode();
      // Only items for the selected code are formatted. Its entry in quoteMap is created on the
      // first quote. Price field "34" uses 3 decimals, "40" uses 3 decimals with a sign flag, and
      // "36" is a percent with 2 decimals.
      if (!TextUtils.isEmpty(code) && code.equals(stockCode)) {
         Map<String, String> dataMap = (Map<String, String>) quoteMap.get(stockCode);
         if (dataMap == null) {
            dataMap = new HashMap<>();
            quoteMap.put(stockCode, dataMap);
         }
         if (map.containsKey("2") || map.containsKey("3") || map.containsKey("4")) {
            dataMap.put("name", AppJumpUtil.pickLocalizedText(map.get("2"), map.get("3"), map.get("4")));
         }
         if (map.containsKey("34")) {
            dataMap.put("34", StringUtil.formatPrice(map.get("34"), 3));
         }
         if (map.containsKey("40")) {
            dataMap.put("40", StringUtil.formatNumber(map.get("40"), 3, true));
         }
         if (map.containsKey("36")) {
            dataMap.put("36", StringUtil.formatPercent(map.get("36"), 2, true));
         }
      }
      // The refresh flag is set whenever quoteMap holds an entry for the selected code, even when
      // this item was for another code.
      if (quoteMap.containsKey(stockCode)) {
         this.isNeedRefresh = true;
      }
   }

   @Override
   public void handleUI(HashMap quoteMap) {
      // Each view is updated only for keys present in the entry, so a partial quote leaves the
      // other values as they were.
      if (quoteMap.containsKey(stockCode)) {
         Map<String, String> map = (Map<String, String>) quoteMap.get(stockCode);
         if (map != null) {
            if (map.containsKey("name")) {
               nameText.setText(map.get("name"));
            }
            if (map.containsKey("34")) {
               nominalText.setText(map.get("34"));
            }
            if (map.containsKey("40")) {
               String diffValue = map.get("40");
               // The percent from "36" is appended only when it has already arrived.
               chgText.setText(diffValue + " " + (map.get("36") != null ? map.get("36") : ""));
               // The style comes from the change value. Index 0 is the text colour, shared by
               // price and change; index 1 is the arrow drawable; index 2 is the arrow visibility.
               Object[] diffObj = AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.appContext, diffValue);
               nominalText.setTextColor((Integer) diffObj[0]);
               chgText.setTextColor((Integer) diffObj[0]);
               arrowImage.setImageDrawable((Drawable) diffObj[1]);
               arrowImage.setVisibility((Integer) diffObj[2]);

            }
            if (map.containsKey("36")) {

            }
         }
      }
   }


   /**
    * Called only from onCreateView, right after a fresh inflate, because the ViewStub can be
    * inflated just once. With no root view nothing is built.
    */
   private void initViews(LayoutInflater inflater) {
      if (rootView != null) {
         ((ViewStub) rootView.findViewById(ViewIds.quote_setting_part)).inflate();
         codeEdit = rootView.findViewById(ViewIds.code);
         AppJumpUtil.hideSoftKeyboardInput(codeEdit);
         AppJumpUtil.setScaledTextSize(codeEdit, 16.0F);
         arrowImage = rootView.findViewById(ViewIds.arrow);
         AppJumpUtil.setViewSize(arrowImage, 13, 13);
         nameText = rootView.findViewById(ViewIds.name);
         nominalText = rootView.findViewById(ViewIds.nominal);
         chgText = rootView.findViewById(ViewIds.chg);
         // Creates the keyboard popup and the editor. Other methods cast controller to
         // PriceAlertEditor, which depends on this assignment.
         popupController = new NumberKeyboardPopup(alertType);
         controller = new PriceAlertEditor(alertType, stockCode, rootView.findViewById(ViewIds.stock_setting_main), popupController);
         // When checkLan(ENG) holds, the hint uses 13 instead of 14.
         int hintTextSize = !SettingHelper.checkLan(SettingHelper.ENG) ? 14 : 13;
         SpannableString ss = new SpannableString(AppJumpUtil.getResString(StringRes2.com_talrotia_alert_add_stock));
         AbsoluteSizeSpan ass = new AbsoluteSizeSpan((int) (AppJumpUtil.pxToSp(AppJumpUtil.appContext, AppJumpUtil.dipToPixels(AppJumpUtil.appContext, hintTextSize)) * AppJumpUtil.getScaleFactor()), true);
         ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
         codeEdit.setHint(new SpannedString(ss));
         ((PriceAlertEditor) controller).setValidator(codeSelectListener);
         // The code length limit is 5 for alert type 2, or when isSecuredBasic holds. Otherwise it
         // is 6.
         int maxStockLen = alertType != 2 && !LoginState.isSecuredBasic() ? 6 : 5;
         codeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxStockLen)});
         codeEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
               // A press clears the field and opens the number keyboard unless it is already
               // showing. Returning false lets normal touch handling, such as focus and cursor
               // placement, go on.
               if (event.getAction() == MotionEvent.ACTION_DOWN && popupController != null) {
                  codeEdit.requestFocus();
                  setCodeText("");
                  if (!popupController.isShowing()) {
                     popupController.setInput(codeEdit, 0, 0);
                     popupController.showPopup((View) rootView.getParent(), ((PriceAlertEditor) controller).getInputListener());
                  }
               }
               return false;
            }
         });
         codeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
               // On focus loss, non-empty text is validated. Empty text restores the current code
               // without its market prefix.
               if (!hasFocus) {
                  if (codeSelectListener != null && !TextUtils.isEmpty(codeEdit.getText())) {
                     codeSelectListener.isValid();
                  } else {
                     codeEdit.setText(QuoteHelper.stripMarketPrefix(stockCode));
                  }
               }
            }
         });
         // A preset code is shown and its name loaded. With no code, the field is made focusable
         // so the user can type one.
         if (!TextUtils.isEmpty(stockCode)) {
            setCodeText(stockCode);
            loadStockName(stockCode);
         } else {
            codeEdit.setCursorVisible(true);
            codeEdit.setFocusable(true);
         }
         setupViews(inflater, rootView);
         // When the screen opens with a code, rows in the alerted list can't be clicked.
         if (!TextUtils.isEmpty(stockCode)) {
            alertedAdapter.setClickable(false);
         }
         updateFieldVisibility();
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Restored values can still be overwritten by readArguments, which runs next and reads any
      // arguments still attached.
      if (savedInstanceState != null) {
         alertType = savedInstanceState.getInt("alertType", alertType);
         stockCode = savedInstanceState.getString("code", stockCode);
      }
      readArguments();
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      outState.putInt("alertType", alertType);
      outState.putString("code", stockCode);
   }

   public void setAlertType(int newType) {
      // Setting the current type again does nothing. A real change rebuilds the title, fields,
      // editor type, adapters and the current tab's data.
      if (newType == alertType) {
         return;
      }
      alertType = newType;
      updateTitleText();
      updateFieldVisibility();
      if (controller != null) {
         setCodeText(stockCode);
         ((PriceAlertEditor) controller).changeType(newType);
      }
      setupAdapters();
      refreshTabData(currentTab);
   }

   private void requestQuote(String code) {
      // The code is shown without its prefix through mHandler before the request goes out by
      // streaming or by URL.
      mHandler.post(new Runnable() {
         @Override
         public void run() {
            setCodeText(code);
         }
      });
      if (useStreaming) {
         RequestCommand.sendQuoteTcp(code, subscribedCodes, commandType);
      } else {
         String url = AppJumpUtil.getResString(StringRes2.com_talrotia_quote_underly_url, RequestCommand.contentKey);
         RequestCommand.requestTimeCallback(null, url, code, null);
      }
   }

   @Override
   public void refresh() {
      super.refresh();
      // The same as !useStreaming || updateType == HAND. Only streaming with another update type
      // skips the new request and just rewrites the code text.
      if (!useStreaming || (useStreaming && SettingHelper.updateType == SettingHelper.HAND)) {
         requestQuote(stockCode);
      } else {
         mHandler.post(new Runnable() {
            @Override
            public void run() {
               setCodeText(stockCode);
            }
         });
      }

   }

   @Override
   public void removeRequest() {
      super.removeRequest();
      // In streaming mode this unsubscribes stockCode, so callers must run it before they change
      // stockCode.
      if (useStreaming) {
         RequestCommand.sendQuoteCodes(stockCode, subscribedCodes);
      }
   }

   @Override
   public void onResume() {
      super.onResume();
      if (isVisible) {
         onTabChanged(currentTab);
      }
   }

   /**
    * Clearing the arguments after reading means they are applied only once.
    */
   protected void readArguments() {
      Bundle arguments = getArguments();
      if (arguments != null) {
         alertType = arguments.getInt("alertType");
         stockCode = arguments.getString("code");
         setArguments(null);
      }
   }

   /**
    * Returns {code, error}, where error is null when the code is valid. Empty or blank input
    * returns the raw input with an "empty" message. For example, "00700" is not six characters, so
    * it is rebuilt from its parsed number as "700" before the stock type is looked up.
    */
   public String[] validateCode(String inputCode) {
      String text = null;
      if (inputCode != null) {
         text = inputCode.trim();
      }
      if (text == null || text.length() == 0) {
         return new String[]{inputCode, AppJumpUtil.getResString(StringRes2.com_talrotia_code_empty)};
      }
      if (text.length() != 6) {
         String tempCode = "" + StringUtil.parseIntSafe(text);
         text = tempCode;
      }
      int stockType = AppJumpUtil.getStockType(text);
      String error = null;
      // For alert types other than 2, the allowed stock types depend on two login flags. Type -1
      // is rejected in all three flag cases. With neither flag set, only type 0 passes. Type 2
      // alerts accept only type 0.
      if (alertType != 2) {
         if (LoginState.isGroupTwo() && LoginState.isTradeTwo()) {
            if (stockType == -1) {
               error = AppJumpUtil.getResString(StringRes2.com_talrotia_price_volid_hk_ashare);
            }
         } else if (LoginState.isTradeTwo()) {
            if (stockType == -1 || stockType == 1) {
               error = AppJumpUtil.getResString(StringRes2.com_talrotia_price_valid_hk_sz);
            }
         } else if (LoginState.isGroupTwo()) {
            if (stockType == -1 || stockType == 2) {
               error = AppJumpUtil.getResString(StringRes2.com_talrotia_price_valid_hk_sh);
            }
         } else if (stockType != 0) {
            error = AppJumpUtil.getResString(StringRes2.com_talrotia_price_valid);
         }
         // The market prefix is added even when an error was set. Type 1 gets "SH." and type 2
         // gets "SZ.", unless the code already has it.
         if (stockType == 1) {
            if (!text.startsWith("SH.")) {
               text = "SH." + text;
            }
         } else if (stockType == 2) {
            if (!text.startsWith("SZ.")) {
               text = "SZ." + text;
            }
         }
      } else {
         if (stockType != 0) {
            error = AppJumpUtil.getResString(StringRes2.com_talrotia_price_valid);
         }
      }
      return new String[]{text, error};
   }

   @Override
   public void sendRequest() {
      requestQuote(stockCode);
   }

   @Override
   public void setUserVisibleHint(boolean isVisibleToUser) {
      super.setUserVisibleHint(isVisibleToUser);
      if (isVisibleToUser) {
         onTabChanged(currentTab);
         if (controller != null) {
            ((PriceAlertEditor) controller).clearSelection();
         }
      }
   }

   @Override
   public void startMyTimer() {
      // With status three the timer runs. Otherwise one request is sent. The current tab's data is
      // refreshed in both cases.
      if (LoginState.isStatusThree()) {
         super.startMyTimer();
      } else {
         sendRequest();
      }
      refreshTabData(currentTab);
   }

   private void setCodeText(String code) {
      // The cursor is moved to the end so more typing appends to the code.
      codeEdit.setText(QuoteHelper.stripMarketPrefix(code));
      codeEdit.setSelection(codeEdit.getText().length());
   }

   @Override
   public boolean onBackPressed() {
      // Back is first passed to the current quote fragment, if one is open. Only otherwise does
      // the default handling run.
      BaseFragment currFrag = AppJumpUtil.currentFragment;
      if (currFrag == null) {
         return super.onBackPressed();
      }
      if (currFrag instanceof QuoteMainFragment2) {
         ((QuoteMainFragment2) currFrag).restoreContent();
         return true;
      }
      if (currFrag instanceof QuoteMainFragment) {
         ((QuoteMainFragment) currFrag).onBackPressed();
         return true;
      }
      return super.onBackPressed();
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // The name cache is emptied each time the view is built, so list names are fetched again.
      PriceAlertHelper.stockNameCache.clear();
      rootView = inflater.inflate(LayoutRes.com_talrotia_quote_alert_menu_ly, null, false);
      // Streaming mode and the subscription list are set before initViews, because the requests it
      // starts depend on both.
      useStreaming = LoginState.isStatusThree();
      subscribedCodes = QuoteHelper.toList(requestFields);
      initViews(inflater);
      return rootView;
   }


}
