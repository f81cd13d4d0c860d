/*
 * Shows the forex deposit offers for one currency, chosen by the currencyType argument, and lets
 * the user filter them by money type (new or existing), by bank type (traditional or virtual) or
 * by one chosen bank, sort them by a maturity term, toggle details and enter an amount. Each
 * currency's choices live in static fields, read and written through paired switch-on-currencyType
 * getters and setters, so they outlast the fragment's views. sendRequest parses the response into
 * allDeposits. reloadDeposits then filters it into filteredDeposits and displayDeposits, computes
 * the per-term maxima and posts message 7859631. _refreshUI handles that message by sorting
 * displayDeposits in place and handing it to DepositAdapter. The bank popup is built from
 * allDeposits, so its entries depend on a response having arrived.
 */
package com.talrotia.library.marketquote.forex;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.DepositAdapter;
import app.guide.GuideManager;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import com.talrotia.library.android.dynamic.bank.ForexDepositBean;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.FlowLayout;
import com.talrotia.library.components.FlowLayoutAdapter;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.dashboard.ItemDividerDecoration;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.appbar.AppBarLayout;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import quote.fields.QuoteSnapshot;

import static app.res.StringRes2.com_talrotia_forex_deposit_bank_bank;

public class ForexDepositFragment extends RefreshContentFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * cbAll is the "all" box, cb1 and cb1Old the new-money and existing-money boxes, cb2 and cb3
     * the traditional and virtual bank boxes, and cb4 the selected-bank box, which also opens the
     * bank popup; cb5 is the detail switch.
     */
    private CheckBox cbAll, cb1, cb1Old, cb2, cb3, cb4,cb5;
    private HorizontalScrollView scrollView_h;
    private PopupWindow popupWindow_banklist;
    private FlowLayout fLayout;
    private FlowLayoutAdapter adapter;

    private View convertView;
    private LayoutInflater mInflater;
    private RecyclerView listview;
    private DepositAdapter adapter_deposit;
    private EditText et_input;
    private TextView tv_money;
    private ImageView iv_clean;
    /**
     * rb1 to rb5 stand for sort terms 0 to 4 in getTermRadioId, which getRateOfTerm reads as
     * seven-day, one-month, three-month, six-month and one-year rates.
     */
    private RadioButton rb1, rb2, rb3, rb4, rb5;

    private RadioGroup rGroup;
    private LinearLayout empty_tv;
    /**
     * Built in sendRequest from the sort resource string and currencySuffix, then used as the
     * request key.
     */
    private String sortKey;
    private KeyboardPopup amountPopup;
    /**
     * Static and shared by every currency's fragment, unlike the per-currency amount fields below;
     * onClick and onSearch overwrite it.
     */
    public static String amountInput = "10000";

    //每種貨幣的點選狀態
    public static int sortTypeHkd = 2;
    /**
     * Sort type 2 maps to rb_3, the three-month term, and a true switch starts with details shown.
     */
    public static boolean switchHkd = true;
    public static String amountHkd = "10000";
    public static int sortTypeRmb = 2;
    public static boolean switchRmb = true;
    public static String amountRmb = "10000";
    public static int sortTypeUsd = 2;
    public static boolean switchUsd = true;
    public static String amountUsd = "10000";
    public static int sortTypeGbp = 2;
    public static boolean switchGbp = true;
    public static String amountGbp = "10000";

    /**
     * -1 means no bank is chosen; any other value is a position in bankList as buildBankList
     * orders it.
     */
    public static int selectedBankHkd = -1;
    public static int selectedBankRmb = -1;
    public static int selectedBankUsd = -1;
    public static int selectedBankGbp = -1;

	/**
	 * These start as the default bank label, resolved once when the class is first loaded.
	 * setBankName and setBankCode fall back to that label for blank input, and many checks compare
	 * against it to mean "no bank selected".
	 */
	public static String bankNameHkd = AppJumpUtil.getResString(com_talrotia_forex_deposit_bank_bank);
	public static String bankNameRmb = AppJumpUtil.getResString(com_talrotia_forex_deposit_bank_bank);
	public static String bankNameUsd = AppJumpUtil.getResString(com_talrotia_forex_deposit_bank_bank);
	public static String bankNameGbp = AppJumpUtil.getResString(com_talrotia_forex_deposit_bank_bank);

	/**
	 * Despite the name, this holds the Traditional Chinese bank name (see setBankCode calls).
	 * getBankName reads it when checkLan(ENG) is true.
	 */
	public static String bankCodeHkd = AppJumpUtil.getResString(com_talrotia_forex_deposit_bank_bank);
	public static String bankCodeRmb = AppJumpUtil.getResString(com_talrotia_forex_deposit_bank_bank);
	public static String bankCodeUsd = AppJumpUtil.getResString(com_talrotia_forex_deposit_bank_bank);
	public static String bankCodeGbp = AppJumpUtil.getResString(com_talrotia_forex_deposit_bank_bank);

    /**
     * Holds flagAll, flagTraditionBank, flagVirtualBank or flagSelectedBank for each currency.
     */
    public static int bankTypeFilterHkd = -1;
    public static int bankTypeFilterRmb = -1;
    public static int bankTypeFilterUsd = -1;
    public static int bankTypeFilterGbp = -1;

    /**
     * Holds flagAll, flagNewMoney or flagOldMoney for each currency; it is kept apart from the
     * bank-type filter, so both can be active at once.
     */
    public static int newMoneyFilterHkd = -1;
    public static int newMoneyFilterRmb = -1;
    public static int newMoneyFilterUsd = -1;
    public static int newMoneyFilterGbp = -1;

    /**
     * 0 is HKD, 1 RMB, 2 USD and 3 GBP, as currencySuffixOf and the screen logging show; for other
     * values the getters fall back to the HKD fields.
     */
    private int currencyType = 0;
	private String currencySuffix = "";
    /**
     * filteredDeposits is the last filter result, kept so setSortType can restore the unsorted
     * filter order. displayDeposits is the list handed to DepositAdapter, and it is sorted in
     * place.
     */
    private List allDeposits = new ArrayList<>();// 請求回來的全部存款
    private List displayDeposits = new ArrayList<>();// 顯示中的列表
    private List filteredDeposits = new ArrayList<>();// 過濾後的列表
    /**
     * Entries for the bank popup; showBankPopup rebuilds the list only while it is empty.
     */
    private ArrayList<QuoteSnapshot> bankList = new ArrayList<>();

    //flagFilerWithoutBank = -1  所有
    //flagFilerWithoutBank = 1  新資金
    //flagFilerWithoutBank = 5  現有資金
    //flagFilerWithoutBank = 2  傳統網上銀行
    //flagFilerWithoutBank = 3  虛擬銀行
    //flagFilerWithoutBank = 4  選定銀行
    private final int flagAll = -1, flagNewMoney = 1, flagOldMoney = 5;
    /**
     * setCategoryFilter sends flags 1 and 5 to the new-money filter and all others to the
     * bank-type filter.
     */
    private final int flagTraditionBank = 2, flagVirtualBank = 3, flagSelectedBank = 4;
    /**
     * Five formatted maxima in term order 0 to 4, passed to the adapter as highlight values.
     */
    private List maxRates = new ArrayList<>();
    /**
     * Set true just before cb4 is checked in code, so that the cb_4 branch of onCheckedChanged
     * also clears cb2 and cb3; that branch resets it after each change.
     */
    private boolean isSelectedBank = false;
    /**
     * True only while the app bar is fully expanded; the list scroll listener combines it with the
     * list being at its top.
     */
    boolean canRefresh = false;

    /**
     * The currency travels in the arguments bundle, so onCreate can read it back after the system
     * re-creates the fragment.
     */
    public static final ForexDepositFragment newInstance(int currencyType) {
        ForexDepositFragment frag = new ForexDepositFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("currencyType", currencyType);
        frag.setArguments(bundle);
        return frag;
    }

	/** Scrolls to selected bank. */
    private void scrollToSelectedBank(){
		try {
			// Posted so that cb4 has been laid out and measured before its position is read.
			scrollView_h.post(new Runnable() {
				@Override
                public void run() {
					int[] iLoc= new int[2];
					cb4.getLocationOnScreen(iLoc);
					// The target is cb4's right edge on screen, clamped at 0. For example, a left
					// edge at 200 px and a width of 120 px scroll to 320.
					int x_right = iLoc[0]+cb4.getMeasuredWidth();//位置右=位置左+寬度
					if (x_right<0) x_right=0;
					scrollView_h.smoothScrollTo(x_right,0);//移動寬度
				}
			});
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/** Maps any language's default bank label to the current localized label. */
	private String localizeBankName(String bankName) {
		// All three language variants of the default label map to the current one, so a label
		// stored under another language still counts as "no bank" in later comparisons.
		if (bankName.equalsIgnoreCase("銀行") || bankName.equalsIgnoreCase("银行")||bankName.equalsIgnoreCase("Bank")) {
			bankName = AppJumpUtil.getResString(com_talrotia_forex_deposit_bank_bank);
        }
        return bankName;
    }

	/** Returns the selected bank name for the active currency, taken from the field matching the current language. */
	private String getBankName() {
        String name;
        switch (currencyType) {
			case 0:
				// English and Chinese names are kept apart. checkLan(ENG) selects the Chinese copy,
				// which is the one matched against deposit names in addIfMatches.
				name = SettingHelper.checkLan(SettingHelper.ENG) ? bankCodeHkd : bankNameHkd;
				break;
			case 1:
				name = SettingHelper.checkLan(SettingHelper.ENG) ? bankCodeRmb : bankNameRmb;
				break;
			case 2:
				name = SettingHelper.checkLan(SettingHelper.ENG) ? bankCodeUsd : bankNameUsd;
				break;
			case 3:
				name = SettingHelper.checkLan(SettingHelper.ENG) ? bankCodeGbp : bankNameGbp;
				break;
			default:
				name = SettingHelper.checkLan(SettingHelper.ENG) ? bankCodeHkd : bankNameHkd;
				break;
        }
		return localizeBankName(name);
	}

	/** Updates bank type filter by currency. */
	private void setBankTypeFilter(int flag) {
		switch (currencyType) {
			case 0:
				bankTypeFilterHkd = flag;
				break;
			case 1:
				bankTypeFilterRmb = flag;
				break;
			case 2:
				bankTypeFilterUsd = flag;
				break;
			case 3:
				bankTypeFilterGbp = flag;
				break;
			default:
				bankTypeFilterHkd = flag;
				break;
        }
    }

	/** Gets bank type filter by currency. */
	private int getBankTypeFilter() {
		switch (currencyType) {
			case 0:
				return bankTypeFilterHkd;
			case 1:
				return bankTypeFilterRmb;
			case 2:
				return bankTypeFilterUsd;
			case 3:
				return bankTypeFilterGbp;
        }
		return bankTypeFilterHkd;
    }

	/** Updates new-money filter by currency. */
	private void setNewMoneyFilter(int flag) {
		switch (currencyType) {
			case 0:
				newMoneyFilterHkd = flag;
				break;
			case 1:
				newMoneyFilterRmb = flag;
				break;
			case 2:
				newMoneyFilterUsd = flag;
				break;
			case 3:
				newMoneyFilterGbp = flag;
				break;
			default:
				newMoneyFilterHkd = flag;
				break;
        }
    }

	/** Gets new-money filter by currency. */
	private int getNewMoneyFilter() {
		switch (currencyType) {
			case 0:
				return newMoneyFilterHkd;
			case 1:
				return newMoneyFilterRmb;
			case 2:
				return newMoneyFilterUsd;
			case 3:
				return newMoneyFilterGbp;
        }
		return newMoneyFilterHkd;
    }

	/** Stores the selected bank order index by currency. */
	private void setSelectedBankIndex(int index) {
		// Clearing the index also resets both stored names to the default label, which is what
		// resetCategoryFilter and onCheckedChanged test for.
		if (index == -1) {
			setBankName(null);
			setBankCode(null);
        }
		switch (currencyType) {
			case 0:
				selectedBankHkd = index;
				break;
			case 1:
				selectedBankRmb = index;
				break;
			case 2:
				selectedBankUsd = index;
				break;
			case 3:
				selectedBankGbp = index;
				break;
        }
    }

	/** Returns the selected bank order index by currency. */
	private int getSelectedBank() {
		switch (currencyType) {
			case 0:
				return selectedBankHkd;
			case 1:
				return selectedBankRmb;
			case 2:
				return selectedBankUsd;
			case 3:
				return selectedBankGbp;
        }
		return selectedBankHkd;
    }

	/** Stores the selected bank display name by currency. */
	private void setBankName(String name) {
		if (StringUtil.isBlank(name)) {
			name = AppJumpUtil.getResString(com_talrotia_forex_deposit_bank_bank);
        }
		switch (currencyType) {
			case 0:
				bankNameHkd = name;
				break;
			case 1:
				bankNameRmb = name;
				break;
			case 2:
				bankNameUsd = name;
				break;
			case 3:
				bankNameGbp = name;
				break;
        }
    }

	/** Stores the selected bank code by currency. */
	private void setBankCode(String code) {
		if (StringUtil.isBlank(code)) {
			code = AppJumpUtil.getResString(com_talrotia_forex_deposit_bank_bank);
        }
		switch (currencyType) {
			case 0:
				bankCodeHkd = code;
				break;
			case 1:
				bankCodeRmb = code;
				break;
			case 2:
				bankCodeUsd = code;
				break;
			case 3:
				bankCodeGbp = code;
				break;
        }
    }

	/** Returns the request key suffix for the active currency. */
	private String currencySuffixOf() {
        // RMB gets an empty suffix; the value is passed with the sort resource to
        // AuxiliaryUtil.getString in sendRequest.
        switch (currencyType) {
            case 0:
                return "_hkd";
            case 1:
                return "";
            case 2:
                return "_usd";
            case 3:
                return "_gbp";
            default:
                return "_hkd";
        }
    }

	/** Shows bank popup. */
	private PopupWindow showBankPopup(View parent, PopupWindow popupWindow_banklist) {
		try {
			// The popup and its listeners are built on first use, or again whenever bankList is
			// empty (for example when opened before any data arrived); otherwise the cached window
			// is reused.
			if (popupWindow_banklist == null || bankList.size()==0){
				popupWindow_banklist = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				View popupWindow_view = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_forex_deposit_banklist_popup, null);
				ImageView closeBankList = (ImageView) popupWindow_view.findViewById(ViewIds.explain_close);
				View mLayout=popupWindow_view.findViewById(ViewIds.main_linearlayout);
				// Width 300 with wrap-content height; the checkLan(ENG) language uses a fixed 350
				// height instead.
				AppJumpUtil.setViewSize(mLayout, 300, ViewGroup.LayoutParams.WRAP_CONTENT);
				if (SettingHelper.checkLan(SettingHelper.ENG)){
					AppJumpUtil.setViewSize(mLayout, 300, 350);
				}
				AppJumpUtil.setViewSize(closeBankList, 16, 16);
				popupWindow_banklist.setContentView(popupWindow_view);
				popupWindow_banklist.setBackgroundDrawable(new BitmapDrawable());
				popupWindow_banklist.setFocusable(true);
				this.fLayout=(FlowLayout)popupWindow_view.findViewById(ViewIds.flowLayout);
				//銀行列表
				bankList = buildBankList();
				//銀行標籤適配器
				adapter = new FlowLayoutAdapter(AuxiliaryUtil.getCurActivity(), bankList);
				// 先把上次選取去掉
				adapter.clearSelection();
				// The previous choice is restored only if its index still falls inside the freshly
				// built list.
				if (getSelectedBank() != -1 && getSelectedBank() < bankList.size()) { // 保存上次銀行選取
					HashSet<Integer> preSelectedIndex = new HashSet<>();
					preSelectedIndex.add(getSelectedBank());
					adapter.setSelectedPositions(preSelectedIndex);
                }
				fLayout.setAdapter(adapter);
				// Final copy so the anonymous listeners can capture this window.
				final PopupWindow finalPopupWindow_banklist1 = popupWindow_banklist;
				//監聽關閉銀行列表按鈕
				closeBankList.setOnClickListener(new View.OnClickListener() {
					@Override
                    public void onClick(View v) {
						if (finalPopupWindow_banklist1.isShowing()) {
							finalPopupWindow_banklist1.dismiss();
							// 如按內POPUP關閉鍵，復原按鈕無選取狀態
							if (getBankName().equalsIgnoreCase(AppJumpUtil.getResString(com_talrotia_forex_deposit_bank_bank))) {
								cb4.setText(AppJumpUtil.getResString(com_talrotia_forex_deposit_bank_bank));
								cb4.setChecked(false);
                            }
                        }
                    }
                });
				fLayout.setOnTagClickListener(new FlowLayout.OnTagClickListener() {
					@Override
                    public void onTagClick(View view, int position, FlowLayout parent) {
						// Guards against a tap position beyond the current list.
						if (bankList != null && bankList.size() > position) {
							String btnName = bankList.get(position).getNameLocalized();

							if (!StringUtil.isBlank(btnName)) {
								//改選其它的銀行?
								if (!btnName.equalsIgnoreCase(cb4.getText().toString()) && !btnName.equalsIgnoreCase(AppJumpUtil.getResString(com_talrotia_forex_deposit_bank_bank))) {
                                    // The index is set before the names because a -1 index would
                                    // reset them; a real position leaves them alone.
                                    setSelectedBankIndex(position);
									setCategoryFilter(flagSelectedBank);

									// 改選其它的銀行
									String bankEn = bankList.get(position).getNameEn();
									String bankTc = bankList.get(position).getNameTc();
                                    // The English-slot name goes to the bank-name field and the
                                    // Traditional-Chinese-slot name to the bank-code field;
                                    // getBankName picks one by language, and addIfMatches compares
                                    // it with each deposit's getName.
                                    setBankName(bankEn);
                                    setBankCode(bankTc);
                                    // Set before setChecked so that the cb_4 listener clears the
                                    // traditional and virtual boxes.
                                    isSelectedBank = true;

									cb4.setText(btnName);
									cb4.setChecked(true);
									reloadDeposits();
								} else { // 取消選定的銀行
                                    // Both filters are cleared first; resetCategoryFilter then
                                    // runs against the already unchecked cb4 and the reset names.
                                    setBankTypeFilter(flagAll);
                                    setSelectedBankIndex(-1);

									cb4.setText(AppJumpUtil.getResString(com_talrotia_forex_deposit_bank_bank));
									cb4.setChecked(false);
									resetCategoryFilter(flagSelectedBank);
									//有勾選[新錢][現有資金]刷新。
									if (getNewMoneyFilter() != -1) {
										reloadDeposits();
                                    }
                                }
								scrollToSelectedBank();
							}
                        }
						// The popup closes after every tag tap, whether or not a bank changed.
						if (finalPopupWindow_banklist1.isShowing()) {
							finalPopupWindow_banklist1.dismiss();
                        }
                    }
				});
            }
			// A second call while the popup is showing closes it, so cb4 toggles the popup.
			if (popupWindow_banklist.isShowing()) {
				popupWindow_banklist.dismiss();
				return popupWindow_banklist;
            } else {
				if (null != bankList) {
					// Clears a stale highlight left from a bank that has since been deselected.
					if (getSelectedBank() == -1) {
						adapter.clearSelection();
                    }
					popupWindow_banklist.showAtLocation(parent, Gravity.CENTER, 0, 0);
                }
            }
        } catch (Exception e) {
			e.printStackTrace();
        }
		// Returns the possibly new window so that onClick can store it in the field.
		return popupWindow_banklist;
    }

	/** Shows the guide anchored below the existing-money check box. */
	private void positionBankPopup() {
		if (cb1Old != null)
			cb1Old.post(new Runnable() {
				@Override
                public void run() {
					int[] iLoc = new int[2];
					cb1Old.getLocationOnScreen(iLoc);
					// The anchor is the horizontal centre of cb1Old's bottom edge. For example, a
					// left edge of 100, width 80, top 300 and height 40 give (140, 340).
					iLoc[0] +=cb1Old.getWidth() / 2;
					iLoc[1] += cb1Old.getHeight();
					GuideManager.showGuideForIds(47, iLoc);
                }
            });
    }

	/** Sorts by the selected maturity rate. */
	private void sortByRate(final int term) {
		try {
			// An empty list returns before the loading indicator is turned on.
			if (displayDeposits == null || displayDeposits.size() == 0) return;
			// _refreshUI turns the indicator off after sorting.
			this.setLoadingVisibility(true);
			// Descending order: for rates 2.5 and 1.8 the comparator returns -1, so 2.5 comes
			// first. Collections.sort is stable, so equal rates keep their filter order.
			Collections.sort(displayDeposits, new Comparator<ForexDepositBean>() {
				@Override
                public int compare(ForexDepositBean lhs, ForexDepositBean rhs) {
					float fL, fR;
					try {
						fL = StringUtil.parseFloatWithDefault(getRateOfTerm(lhs, term), 0.0F);
						fR = StringUtil.parseFloatWithDefault(getRateOfTerm(rhs, term), 0.0F);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return 0;
                    } //值異常時
                    if (fL > fR) return -1;
                    else if (fL < fR) return 1;
                    return 0;
                }
            });
        } catch (Exception e) {
			e.printStackTrace();
        }
    }

	/** Gets the rate string for the selected term. */
	private String getRateOfTerm(ForexDepositBean lhs, int term) {
		// A blank rate or an unknown term gives an empty string, and the comparator then applies
		// its 0.0 default.
		switch (term) {
			case 0: return StringUtil.isBlank(lhs.getSevenday()) ? "" : lhs.getSevenday();
			case 1: return StringUtil.isBlank(lhs.getOnemonth()) ? "" : lhs.getOnemonth();
			case 2: return StringUtil.isBlank(lhs.getThreemonth()) ? "" : lhs.getThreemonth();
			case 3: return StringUtil.isBlank(lhs.getSixmonth()) ? "" : lhs.getSixmonth();
			case 4: return StringUtil.isBlank(lhs.getOneyear()) ? "" : lhs.getOneyear();
			default:return "";

        }
    }

	/** Restores the check box states from the saved filters. */
	private void updateCheckStates(int newMoneyFilter, int bankTypeFilter, String bankName) {
		// Only "on" states are restored. Because the listeners are already registered, each
		// setChecked(true) here runs onCheckedChanged, which updates the filters and reloads; for
		// example, restoring cb1 calls setCategoryFilter(flagNewMoney) and reloadDeposits.
		if (bankTypeFilter == flagAll && newMoneyFilter == flagAll) { // 所有
            cbAll.setChecked(true);
            // cbAll is locked while it is the only active state, so the user can't uncheck it into
            // an empty selection; setCategoryFilter unlocks it.
            cbAll.setClickable(false);
        } else {
			//新鈔
			if (newMoneyFilter == flagNewMoney) {
				cb1.setChecked(true);
			} else if (newMoneyFilter == flagOldMoney) {
				cb1Old.setChecked(true);
			} else {
				cb1.setChecked(false);
				cb1Old.setChecked(false);
            }
			if (bankTypeFilter != flagAll) {
				// 選定銀行
				if (bankTypeFilter == flagSelectedBank) {
					markBankSelected(bankName);
                }
				// 其它
				if (bankTypeFilter == flagTraditionBank) {
					cb2.setChecked(true);
                }
				if (bankTypeFilter == flagVirtualBank) {
					cb3.setChecked(true);
                }
            } else {
				cb2.setChecked(false);
				cb3.setChecked(false);
				cb4.setChecked(false);
            }
        }
    }

	/** Marks a selected bank name and scrolls the filter bar. */
	private void markBankSelected(String bankNameEn) {
		// A blank name or the default label leaves cb4 untouched.
		if (!StringUtil.isBlank(bankNameEn) && !bankNameEn.equalsIgnoreCase(AppJumpUtil.getResString(com_talrotia_forex_deposit_bank_bank))) {
            isSelectedBank = true;
			cb4.setChecked(true);
            cb4.setText(bankNameEn);
			// The bar is scrolled to the bank only when neither money box is checked.
			if (!cb1.isChecked() && !cb1Old.isChecked()) {
				scrollToSelectedBank();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Missing arguments or a missing key leave the default 0, which is HKD.
            currencyType = args.getInt("currencyType", 0);
        }
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        convertView = inflater.inflate(LayoutRes.com_talrotia_forex_deposit, null);
        mInflater = inflater;
        // initViews reads convertView and mInflater, so both must be set first.
        initViews();
        return createView(convertView);
    }

	/** Initializes the Android forex deposit view, including filters, RecyclerView, and input keypad. */
	protected void initViews() {
        this.cbAll = (CheckBox) this.convertView.findViewById(ViewIds.cb_0);
        this.cb1 = (CheckBox) this.convertView.findViewById(ViewIds.cb_1);
        this.cb1Old = (CheckBox) this.convertView.findViewById(ViewIds.cb_1_old);
        this.cb2 = (CheckBox) this.convertView.findViewById(ViewIds.cb_2);
        this.cb3 = (CheckBox) this.convertView.findViewById(ViewIds.cb_3);
        this.cb4 = (CheckBox) this.convertView.findViewById(ViewIds.cb_4);
        this.cb5 = (CheckBox) this.convertView.findViewById(ViewIds.cb_5);
        this.rb1 = (RadioButton) this.convertView.findViewById(ViewIds.rb_1);
        this.rb2 = (RadioButton) this.convertView.findViewById(ViewIds.rb_2);
        this.rb3 = (RadioButton) this.convertView.findViewById(ViewIds.rb_3);
        this.rb4 = (RadioButton) this.convertView.findViewById(ViewIds.rb_4);
        this.rb5 = (RadioButton) this.convertView.findViewById(ViewIds.rb_5);
		this.scrollView_h = (HorizontalScrollView) this.convertView.findViewById(ViewIds.scrollViewH);
        this.rGroup = (RadioGroup) this.convertView.findViewById(ViewIds.rGroup);
        // The listeners are attached before refreshViews runs at the end of initViews, so
        // restoring the saved states runs the same handlers a user tap would.
        this.cbAll.setOnCheckedChangeListener(this);
        this.cb1.setOnCheckedChangeListener(this);
        this.cb1Old.setOnCheckedChangeListener(this);
        this.cb2.setOnCheckedChangeListener(this);
        this.cb3.setOnCheckedChangeListener(this);
        this.cb4.setOnCheckedChangeListener(this);
        // cb4 also gets a click listener. A click toggles its checked state (running
        // onCheckedChanged) before onClick runs, and onClick then sets the state from the label.
        this.cb4.setOnClickListener(this);
        this.cb5.setOnCheckedChangeListener(this);
        this.rb1.setOnCheckedChangeListener(this);
        this.rb2.setOnCheckedChangeListener(this);
        this.rb3.setOnCheckedChangeListener(this);
        this.rb4.setOnCheckedChangeListener(this);
        this.rb5.setOnCheckedChangeListener(this);
        this.swipe = (PullToRefreshLayout) convertView.findViewById(ViewIds.refresh_layout);
        this.swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
				MainHelper.delayRequestFullAd("");
                // Marks the refresh so that _refreshUI ends the pull animation once data or an
                // error arrives.
                isRefreshing = true;
                performRequest();
            }
        });
		this.swipe.setProgressViewOffset(false, -40, 100);

		AppBarLayout abl = (AppBarLayout) convertView.findViewById(ViewIds.appBar);
		abl.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
			@Override
			public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
				try {
					// An offset of 0 means the app bar is fully expanded.
					canRefresh = verticalOffset >= 0;
					swipe.setEnabled(canRefresh);
				} catch (Exception ignored) {}
			}
		});

        this.listview = (RecyclerView) convertView.findViewById(ViewIds.deposit_listview);

        listview.setLayoutManager(new LinearLayoutManager(AppJumpUtil.appContext));
        ItemDividerDecoration divider = new ItemDividerDecoration(AppJumpUtil.currentActivity, 1);
        listview.addItemDecoration(divider);
        listview.setHasFixedSize(true);

        adapter_deposit = new DepositAdapter(AuxiliaryUtil.getCurActivity(), displayDeposits, currencyType);
        this.listview.setAdapter(adapter_deposit);
		this.listview.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				try {
					LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
					int pos = layoutManager.findFirstCompletelyVisibleItemPosition();
					// An empty list counts as being at the top, so pull-to-refresh still works
					// when nothing is shown.
					pos = recyclerView.getChildCount() == 0 ? 0 : pos;
					// Refresh is enabled only when the bar is expanded and the first item is fully
					// visible.
					swipe.setEnabled(canRefresh && pos == 0);
				} catch (Exception ignored) {
				}
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			}
		});

        this.empty_tv = (LinearLayout) this.convertView.findViewById(ViewIds.empty_tv);

        ((TextView) ((LinearLayout) mInflater.inflate(LayoutRes.com_talrotia_forex_list_footer, null)).findViewById(ViewIds.footer))
                .setText(AppJumpUtil.getResString(StringRes2.com_talrotia_forex_deposit_remark));
        this.iv_clean = (ImageView) this.convertView.findViewById(ViewIds.iv_clean);
        this.et_input = (EditText) this.convertView.findViewById(ViewIds.et_input);
        this.tv_money = (TextView) this.convertView.findViewById(ViewIds.tv_money);
		AppJumpUtil.setScaledTextSize(this.et_input,14.0F);
		this.iv_clean.setOnClickListener(this);
        this.et_input.setOnClickListener(this);
        // The cursor stays hidden until the field is tapped; input comes from the KeyboardPopup
        // keypad.
        this.et_input.setCursorVisible(false);
		this.amountPopup = new KeyboardPopup(this, et_input, ForexHelper.fourthTab, new KeyboardPopup.KeyboardCallback() {
		});
		this.amountPopup.inputField.requestFocus();
		this.amountPopup.setOutsideTouchable(true);
		this.amountPopup.setTouchable(true);
		this.amountPopup.setListener(new KeyboardPopup.OnSearchListener() {
            @Override
            public void onSearch(String keyword) {
                et_input.setCursorVisible(false);
                // The amount is trimmed, normalized, shown, stored for this currency and passed to
                // the adapter. No new request is sent.
                amountInput = (keyword.trim());
				amountInput = normalizeAmount(amountInput);
				et_input.setText(amountInput);
				setAmount(amountInput);// 保存當前貨幣錄入金額
				adapter_deposit.setAmount(amountInput);
				dismissPopup();
				//刷新廣告
				MainHelper.delayRequestFullAd("");

            }

        });
        // Runs last, because it touches the views and adapter created above.
        refreshViews();
    }

	@Override
    public void onResume() {
        super.onResume();
    }

	/** Sends request. */
    @Override
	public void sendRequest() {
		// The guide is shown again on each request.
		positionBankPopup();
		if (allDeposits == null) allDeposits = new ArrayList<>();
		if (displayDeposits == null) displayDeposits = new ArrayList<>();

		// The key depends on currencySuffix, which refreshViews sets during initViews.
		sortKey = AuxiliaryUtil.getString(StringRes2.com_talrotia_forex_deposit_bank_sort, currencySuffix);
		String str = "";
		RequestCommand.send4StringData(new Response.Listener<String>() {

			@Override
			public void onResponse(String arListJsonStr) {
				try {
					// Both lists are emptied before parsing. displayDeposits is filled with
					// everything, then reloadDeposits replaces it with the filtered list and posts
					// the refresh.
					allDeposits.clear();
					displayDeposits.clear();
					allDeposits.addAll(ForexHelper.parseDepositList(arListJsonStr));
					if (allDeposits != null) {
						displayDeposits.addAll(allDeposits);
						//根據點選項目顯示列表
						reloadDeposits();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure both lists are emptied, and the refresh message then shows the empty
				// view.
				allDeposits.clear();
				displayDeposits.clear();
				mHandler.sendEmptyMessage(7859631);
			}
		}, sortKey, str);
	}

	/** Restores the selected currency state from shared global fields. */
	private void refreshViews() {
		currencySuffix = currencySuffixOf();
		String amount;
		switch (currencyType) {
			case 0:
				amount = amountHkd;
				break;
			case 1:
				amount = amountRmb;
				break;
			case 2:
				amount = amountUsd;
				break;
			case 3:
				amount = amountGbp;
				break;
			default:
				amount = amountHkd;
				break;
		}
		this.et_input.setText(amount);
		// ¥ for RMB, £ for GBP, $ for HKD and USD.
		this.tv_money.setText(currencyType == 1 ? "\u00a5" : (currencyType == 3 ? "£" : "$"));
		this.adapter_deposit.setAmount(amount);
		// The check-state restore fires the filter handlers, which may reload the list.
		updateCheckStates(getNewMoneyFilter(), getBankTypeFilter(), getBankName());
		((RadioButton) this.rGroup.findViewById(getTermRadioId(getSortType()))).setChecked(true);
		// If the state changes, setSwitchState is called with the same value it came from.
		this.cb5.setChecked(getSwitchState());
		this.adapter_deposit.setShowDetails(cb5.isChecked());
	}

	/** Stores the detail switch state by currency. */
	private void setSwitchState(boolean checked) {
		switch (currencyType) {
			case 0:
				switchHkd = checked;
				break;
			case 1:
				switchRmb = checked;
				break;
			case 2:
				switchUsd = checked;
				break;
			case 3:
				switchGbp = checked;
				break;
		}
	}

	/** Returns the detail switch state for the active currency. */
	private boolean getSwitchState() {
		switch (currencyType) {
		case 0:
			return switchHkd;
		case 1:
			return switchRmb;
		case 2:
			return switchUsd;
		case 3:
			return switchGbp;
		}
		return switchHkd;
	}

	/** Returns the sort term for the active currency. */
	private int getSortType() {
		switch (currencyType) {
			case 0:
				return sortTypeHkd;
			case 1:
				return sortTypeRmb;
			case 2:
				return sortTypeUsd;
			case 3:
				return sortTypeGbp;
        }
		return sortTypeHkd;
    }

	/** Maps a sort term to its radio button id. */
	private int getTermRadioId(int type) {
		switch (type) {
			case 0:
				return ViewIds.rb_1;
			case 1:
				return ViewIds.rb_2;
			case 2:
				return ViewIds.rb_3;
			case 3:
				return ViewIds.rb_4;
			case 4:
				return ViewIds.rb_5;
			default:
				return ViewIds.rb_3;
		}
    }

	/** Dismisses the amount input popup. */
	private void dismissPopup() {
		if (amountPopup.isShowing()) amountPopup.dismiss();

	}

	/** Restores the filtered list and stores the sort term for the active currency. */
	private void setSortType(int type) {
		// The unsorted filter order is copied back so that the next in-place sort starts from it;
		// an empty filter result leaves displayDeposits untouched.
		if (filteredDeposits != null && filteredDeposits.size() > 0) {
			if (displayDeposits != null) {
				displayDeposits.clear();
				displayDeposits.addAll(filteredDeposits);
			}
		}
		switch (currencyType) {
		case 0:
			sortTypeHkd = type;
			break;
		case 1:
			sortTypeRmb = type;
			break;
		case 2:
			sortTypeUsd = type;
			break;
		case 3:
			sortTypeGbp = type;
			break;
		}
	}

	/** Returns the saved deposit search amount for the active currency. */
	private String getAmountText() {
		switch (currencyType) {
			case 0:
				return amountHkd;
			case 1:
				return amountRmb;
			case 2:
				return amountUsd;
			case 3:
				return amountGbp;
		}
		return amountHkd;
	}

	/** Stores the deposit search amount for the active currency. */
	private void setAmount(String amount) {
		switch (currencyType) {
			case 0:
				amountHkd = amount;
				break;
			case 1:
				amountRmb = amount;
				break;
			case 2:
				amountUsd = amount;
				break;
			case 3:
				amountGbp = amount;
				break;
        }
    }

	/** Normalizes the deposit search amount before storing it. */
	private String normalizeAmount(String amount) {
		// Blank input and values that parse to zero become "1". A trailing point is cut ("100." →
		// "100"). When a point remains, trailing zeros and then a bare point are dropped ("12.500"
		// → "12.5", "12.0" → "12"). Commas are removed only for the zero test and stay in the
		// returned text ("1,000.50" → "1,000.5"); "100" with no point keeps its zeros.
		if (StringUtil.isBlank(amount)) return "1";
		try {
			double value = StringUtil.parseDoubleWithDefault(amount.replace(",", ""), 0.0);
			if (value == 0) return "1";
			if (amount.endsWith(".")) {
				amount = amount.substring(0, amount.indexOf("."));
			}
			if (amount.indexOf(".") > 0) {
				amount = amount.replaceAll("0+?$", "");//去掉多餘的0
				amount = amount.replaceAll("[.]$", "");//如最後一位是.則去掉
				amount = amount.replaceAll("$", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return amount;
	}

	/** Updates category filter for all, new money, existing money, traditional, virtual, or selected bank. */
	private void setCategoryFilter(int flag) {
        // Any category change unlocks cbAll; only the "all" case may lock it again.
        cbAll.setClickable(true);
        if (flag == 1) {
			setNewMoneyFilter(flagNewMoney);
        } else if (flag == 5) {
			setNewMoneyFilter(flagOldMoney);

        } else {
			// "All" clears both filters and the chosen bank, and resets cb4's label.
			if (flag == flagAll) { // 所有按鈕點取消所有選項
				if (cbAll.isChecked()) {
                    cbAll.setClickable(false);
                }
				setNewMoneyFilter((flagAll));
				setBankTypeFilter((flagAll));
				setSelectedBankIndex(-1);
				cb4.setText(AppJumpUtil.getResString(com_talrotia_forex_deposit_bank_bank));
				cb4.setChecked(false);
            } else {
				setBankTypeFilter(flag);
				// Traditional and virtual share the bank-type filter with the chosen bank, so
				// picking one clears the bank choice.
				if (flag != flagSelectedBank) { // 其它選項不能有選定按鈕
					cb4.setText(AppJumpUtil.getResString(com_talrotia_forex_deposit_bank_bank));
					cb4.setChecked(false);
					setSelectedBankIndex(-1);
                }
            }

        }
    }

	/** Handles the amount input, clear button and bank selector clicks. */
	@Override
    public void onClick(View view) {
		int i=view.getId();
		if (i == ViewIds.et_input) {
			// Resets amountInput to this currency's saved amount before the keypad opens.
			amountInput = getAmountText();
			this.et_input.setCursorVisible(true);
			this.amountPopup.show(getView());
        } else if (i == ViewIds.iv_clean) {
			amountInput = getAmountText();
			// Only the field is cleared; the stored amount changes only when onSearch confirms a
			// new one.
			this.et_input.setText("");
			this.et_input.setCursorVisible(true);
			this.amountPopup.show(getView());
        } else if (i == ViewIds.cb_4) { //選定哪間銀行
			if (bankList==null)return;
			// The returned window is stored so that later calls reuse or toggle the same popup.
			popupWindow_banklist =  showBankPopup(convertView, popupWindow_banklist);
			// The toggle has already fired onCheckedChanged, so cb4's checked state is now set
			// from its label, with the flag false so that cb2 and cb3 are left alone.
			isSelectedBank = false;
			if (cb4.getText().toString().equalsIgnoreCase(AppJumpUtil.getResString(com_talrotia_forex_deposit_bank_bank))) {
				cb4.setChecked(false);
			} else {
				cb4.setChecked(true);
            }

        }
    }

	/** Updates the filters, detail switch and sort term when a check box or radio button changes. */
	@Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int i=buttonView.getId();
		//判斷cb是否一個都沒選
		if (!cb1.isChecked() && !cb1Old.isChecked() && !cb2.isChecked() && !cb3.isChecked() && !cb4.isChecked() && getBankName().equalsIgnoreCase(AppJumpUtil.getResString(StringRes2.com_talrotia_forex_deposit_bank_bank))) {
			cbAll.setChecked(true);
        }
		if (i == ViewIds.cb_0) {// 所有
			if (!isChecked) return;
			// The other boxes are unchecked in code, so their branches only reset the filters and
			// return early because they were not pressed; a single reload follows below.
			cb1.setChecked(false);
			cb1Old.setChecked(false);
			cb2.setChecked(false);
			cb3.setChecked(false);
			cb4.setChecked(false);
			setCategoryFilter(flagAll);
			reloadDeposits();
        } else if (i == ViewIds.cb_1) {// 新資金
			if (isChecked) {
				// New and existing money exclude each other.
				cbAll.setChecked(false);
				cb1Old.setChecked(false);
				setCategoryFilter(flagNewMoney);
            } else {
				resetCategoryFilter(flagNewMoney);
				if (!buttonView.isPressed()) return;// 只處理使用者點擊
				// If the check at the top has just checked cbAll, its branch has already reloaded.
				if (cbAll.isChecked()) return;
            }
			reloadDeposits();
        } else if (i == ViewIds.cb_1_old) {// 原資金
			if (isChecked) {
				cbAll.setChecked(false);
				cb1.setChecked(false);
				setCategoryFilter(flagOldMoney);
            } else {
				resetCategoryFilter(flagOldMoney);
				if (!buttonView.isPressed()) return;
				if (cbAll.isChecked()) return;
            }
			reloadDeposits();

        } else if (i == ViewIds.cb_2) {// 傳統網上銀行
			// Traditional excludes virtual and the chosen bank; setCategoryFilter also clears the
			// stored bank index.
			if (isChecked) {
				cbAll.setChecked(false);
				cb3.setChecked(false);
				cb4.setChecked(false);
				setCategoryFilter(flagTraditionBank);
            } else {
				resetCategoryFilter(flagTraditionBank);
				if (!buttonView.isPressed()) return;
				if (cbAll.isChecked()) return;
            }
			reloadDeposits();

        } else if (i == ViewIds.cb_3) {// 虛擬銀行
			if (isChecked) {
				cbAll.setChecked(false);
				cb2.setChecked(false);
				cb4.setChecked(false);
				setCategoryFilter(flagVirtualBank);
            } else {
				resetCategoryFilter(flagVirtualBank);
				if (!buttonView.isPressed()) return;
				if (cbAll.isChecked()) return;
            }
			reloadDeposits();

        } else if (i == ViewIds.cb_4) {// 選定哪間銀行
			if (isChecked) {
				// Only a selection made in code (from the popup or a restore) clears the other
				// bank-type boxes.
				if (isSelectedBank) {
					cbAll.setChecked(false);
					cb2.setChecked(false);
					cb3.setChecked(false);
				}
            }
			isSelectedBank = false;
        } else if (i == ViewIds.cb_5) {
			// The detail switch is stored per currency and applied directly; the list is not
			// refiltered.
			setSwitchState(isChecked);
            this.adapter_deposit.setShowDetails(isChecked);
        } else if (i == ViewIds.rb_1) {
			// Radio buttons also report the button being unchecked, so only the newly checked one
			// acts. The message re-sorts without refiltering.
			if (!isChecked) return;
            setSortType(0);
            this.mHandler.sendEmptyMessage(7859631);
        } else if (i == ViewIds.rb_2) {
			if (!isChecked) return;
            setSortType(1);
            this.mHandler.sendEmptyMessage(7859631);
        } else if (i == ViewIds.rb_3) {
			if (!isChecked) return;
            setSortType(2);
            this.mHandler.sendEmptyMessage(7859631);
        } else if (i == ViewIds.rb_4) {
			if (!isChecked) return;
            setSortType(3);
            this.mHandler.sendEmptyMessage(7859631);
        } else if (i == ViewIds.rb_5) {
			if (!isChecked) return;
            setSortType(4);
            this.mHandler.sendEmptyMessage(7859631);
        }
    }

	/** Dismisses the popups when the view is destroyed. */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (amountPopup != null) {
			if (amountPopup.isShowing()) amountPopup.dismiss();
		}
		if (popupWindow_banklist != null) {
			if (popupWindow_banklist.isShowing()) popupWindow_banklist.dismiss();
        }
		if (popupWindow_banklist != null) {
			if (popupWindow_banklist.isShowing()) popupWindow_banklist.dismiss();
        }
		if (adapter_deposit != null) {
			// Also dismisses the adapter's own popup.
			adapter_deposit.dismissPopup();

        }
    }

	/** Closes an open popup before handling back. */
	@Override
	public boolean onBackPressed() {
		// Each back press closes at most one popup and is consumed; with none open, the base class
		// handles it.
		if (amountPopup != null) {
			if (amountPopup.isShowing()) {
				amountPopup.dismiss();
				return true;
			}
		}
		if (popupWindow_banklist != null) {
			if (popupWindow_banklist.isShowing()) {
				popupWindow_banklist.dismiss();
				return true;
			}
		}

		return super.onBackPressed();
	}

	/** Builds the bank popup list from the deposits, sorted by English name and de-duplicated by bank name. */
	private ArrayList<QuoteSnapshot> buildBankList() {
		if (bankList == null) bankList = new ArrayList<>();
		try {
			// Use Collator to sort names in English alphabetical order
			final Collator sCollator = Collator.getInstance(Locale.ENGLISH);
			// allDeposits itself is sorted in place by upper-cased English name, so reloadDeposits
			// later filters in this order too. A deposit whose name throws is treated as equal to
			// the other.
			Collections.sort(allDeposits, new Comparator<ForexDepositBean>() {
				@Override
				public int compare(ForexDepositBean lhs, ForexDepositBean rhs) {
					try {
						String upperLeft = lhs.getNameeng().toUpperCase();
						String upperRight = rhs.getNameeng().toUpperCase();
						if (sCollator.compare(upperLeft, upperRight) > 0) return 1;
						else if (sCollator.compare(upperLeft, upperRight) < 0) return -1;
					} catch (Exception e) {
						e.printStackTrace();
					}
					return 0;
				}
			});
			bankList.clear();
			// The first deposit for each distinct getName value, in sorted order, becomes one
			// entry; the contains check is linear, so the work grows with the square of the
			// deposit count.
			List<String> prevNames = new ArrayList<>();
			String n, cn;
			if (allDeposits != null && allDeposits.size() > 0) {
				for (int i = 0; i < allDeposits.size(); i++) {
					ForexDepositBean lhs = (ForexDepositBean) allDeposits.get(i);

					if (lhs == null || StringUtil.isBlank(lhs.getName())) continue;
					String name = lhs.getName();
					if (!StringUtil.isBlank(name) && !prevNames.contains(name)) {
						prevNames.add(name);
						QuoteSnapshot rec = new QuoteSnapshot();
						// n prefers the Chinese name and falls back to English; cn prefers English
						// and falls back to Chinese. n fills the SC and EN slots and cn the TC
						// slot, which the tag listener reads back as the bank name and bank code.
						n = StringUtil.isBlank(lhs.getNamechi()) ? lhs.getNameeng() : lhs.getNamechi();
						cn = StringUtil.isBlank(lhs.getNameeng()) ? lhs.getNamechi() : lhs.getNameeng();
						rec.setNameSc(n);
						rec.setNameTc(cn);
						rec.setNameEn(n);
						bankList.add(rec);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bankList;
	}

	/** Resets category filter for new money, traditional bank, and virtual bank filters. */
	private void resetCategoryFilter(int flag) {
		// The money filter clears only when both money boxes are unchecked.
		if (flag == flagNewMoney || flag == flagOldMoney) {//1或5
			if (!cb1.isChecked() && !cb1Old.isChecked()) {
				setNewMoneyFilter(flagAll);
			}
		} else {// cb2、cb3、cb4任一勾選，都不能去掉bankTypeFilter
			// The bank-type filter clears only when none of cb2, cb3 and cb4 is checked and no
			// bank is stored.
			if (!cb2.isChecked() && !cb3.isChecked() && !cb4.isChecked() && getBankName().equalsIgnoreCase(AppJumpUtil.getResString(com_talrotia_forex_deposit_bank_bank))) {
				setBankTypeFilter(flagAll);
			}
		}
    }

	/** Filters the deposits by the current filters and reloads the list. */
	private void reloadDeposits() {
		// _refreshUI turns the loading indicator off.
		this.setLoadingVisibility(true);

		if (filteredDeposits == null) filteredDeposits = new ArrayList<>();

		filteredDeposits.clear();

		if (allDeposits != null && allDeposits.size() > 0) {
			// With both filters on "all", everything is copied without a loop.
			if (this.getNewMoneyFilter() == flagAll && this.getBankTypeFilter() == flagAll) {
				filteredDeposits.addAll(allDeposits);
            } else {
				for (int i = 0; i < allDeposits.size(); i++) {
					ForexDepositBean lhs = (ForexDepositBean) allDeposits.get(i);
					if (lhs == null) continue;
					if (this.getNewMoneyFilter() == flagNewMoney || this.getNewMoneyFilter() == flagOldMoney) {  // 1|5  新鈔/原資金
						// Only "Y" (any case) counts as new money; blank or other values count as
						// existing money. For example, newmoney "y" passes filter 1 and fails
						// filter 5.
						boolean isNewMoneyByte = (!StringUtil.isBlank(lhs.getNewmoney())) && "Y".equalsIgnoreCase(lhs.getNewmoney()); // 新鈔
                        //新鈔
						if (this.getNewMoneyFilter() == flagNewMoney && isNewMoneyByte) {
							if (this.getBankTypeFilter() == flagAll) {
								filteredDeposits.add(lhs);
                            } else {
								addIfMatches(lhs, filteredDeposits);
                            }
                        }
                        //原資金
						if (this.getNewMoneyFilter() == flagOldMoney && !isNewMoneyByte) {
							if (this.getBankTypeFilter() == flagAll) {
								filteredDeposits.add(lhs);
                            } else {
								addIfMatches( lhs, filteredDeposits);
                            }
                        }
                    } else { // 未選新資金/現有資金
						// With no money filter, only the bank-type test applies.
						if (this.getBankTypeFilter() != flagAll) {
							addIfMatches( lhs, filteredDeposits);

                        }
                    }
                }
            }
        }

        displayDeposits.clear();
		displayDeposits.addAll(filteredDeposits);

		// The maxima are taken over the shown list, so the highlights follow the filter; an empty
		// list leaves the adapter's previous highlights in place.
		calculateMaxRates(displayDeposits);

		mHandler.sendEmptyMessage(7859631);

    }

	/** Adds the deposit to the result when it matches the current bank type filter. */
	private void addIfMatches(ForexDepositBean lhs, List destList) {
		if (this.getBankTypeFilter() == flagTraditionBank) {
			// Bank types are matched case-insensitively against "tradition" and "virtual".
			if (!StringUtil.isBlank(lhs.getBanktype()) && "tradition".equalsIgnoreCase(lhs.getBanktype())) {
				destList.add(lhs);
            }
		} else if (this.getBankTypeFilter() == flagVirtualBank) {
			if (!StringUtil.isBlank(lhs.getBanktype()) && "virtual".equalsIgnoreCase(lhs.getBanktype())) {
				destList.add(lhs);
            }
		} else if (this.getBankTypeFilter() == flagSelectedBank) {
			if(!StringUtil.isBlank(lhs.getName()) && this.getBankName() != AppJumpUtil.getResString(com_talrotia_forex_deposit_bank_bank)){
				// The chosen bank matches by case-insensitive comparison of the deposit's getName
				// with getBankName.
				if (lhs.getName().equalsIgnoreCase(this.getBankName())) {
					destList.add(lhs);
				}
            }
        }
    }

	/** Calculates max rates. */
    private void calculateMaxRates(List lstData) {
        // An empty or null list returns early and keeps the earlier maxRates.
        if(lstData == null|| lstData.size() == 0 || lstData.isEmpty()) {
            return;
        }
        try {
			List<Float> maxList7Day = new ArrayList<>();
			List<Float> maxList1M = new ArrayList<>();
			List<Float> maxList3M = new ArrayList<>();
			List<Float> maxList6M = new ArrayList<>();
			List<Float> maxList1Y = new ArrayList<>();

			int size = lstData.size();
			for(int i=0;i<size;i++) {
                if(lstData.get(i)==null) {
                    continue;
                }
				ForexDepositBean bean = (ForexDepositBean) lstData.get(i);
				// Each term collects only the non-blank rates.
				if (!StringUtil.isBlank(bean.getSevenday())) maxList7Day.add(StringUtil.parseFloatSafe(bean.getSevenday()));
				if (!StringUtil.isBlank(bean.getOnemonth())) maxList1M.add(StringUtil.parseFloatSafe(bean.getOnemonth()));
				if (!StringUtil.isBlank(bean.getThreemonth())) maxList3M.add(StringUtil.parseFloatSafe(bean.getThreemonth()));
				if (!StringUtil.isBlank(bean.getSixmonth())) maxList6M.add(StringUtil.parseFloatSafe(bean.getSixmonth()));
				if (!StringUtil.isBlank(bean.getOneyear())) maxList1Y.add(StringUtil.parseFloatSafe(bean.getOneyear()));
            }
			maxRates = new ArrayList<>();
			// The positions match term indices 0 to 4 as used by getRateOfTerm and the radios.
			maxRates.add(0, formatMaxRate(maxList7Day));
			maxRates.add(1, formatMaxRate(maxList1M));
			maxRates.add(2, formatMaxRate(maxList3M));
			maxRates.add(3, formatMaxRate(maxList6M));
			maxRates.add(4, formatMaxRate(maxList1Y));
			adapter_deposit.setHighlightValues(maxRates);
        }catch(Exception ex) {
			ex.printStackTrace();
        }
    }

	/** Formats max rate. */
	private String formatMaxRate(List<Float> rates) {
		// A term with no rates gives an empty highlight.
		if (rates == null || rates.size() == 0) return "";
		String temp = null;
		try {
			// The largest float is turned into text and formatted to two decimals; for example,
			// [2.1, 3.25] gives "3.25".
			temp = Collections.max(rates).toString();
        } catch (Exception e) {
			e.printStackTrace();
        }
		return StringUtil.isBlank(temp) ? "" : StringUtil.formatDecimal(temp.replace("%", ""), 2, false);
    }

	/** Runs UI actions for the requested message type. */
	@Override
    public void _refreshUI(Message msg) {
        // Only this message code is handled here. It is posted by reloadDeposits, by the
        // sendRequest error path and by the sort radios.
        if (msg.what == 7859631) {
			try{
				// Ends the pull-to-refresh animation started in onRefresh.
				if (isRefreshing) {
					compeleteRefresh();
				}
				if (adapter_deposit==null ) return;
				if(displayDeposits != null) {
					if (displayDeposits.size() > 0) {
						this.empty_tv.setVisibility(View.GONE);
						this.listview.setVisibility(View.VISIBLE);
						// Sorting runs on every refresh, in place on the list the adapter shares,
						// before setData.
						this.sortByRate(getSortType());
						adapter_deposit.setData(displayDeposits);
                    } else {
						this.empty_tv.setVisibility(View.VISIBLE);
						this.listview.setVisibility(View.GONE);
                    }
                } else {
					this.empty_tv.setVisibility(View.VISIBLE);
					this.listview.setVisibility(View.GONE);
                }

				this.setLoadingVisibility(false);
				adapter_deposit.notifyDataSetChanged();
			} catch (Exception e){
				e.printStackTrace();
			}
        }
    }

	@Override
    public void _refresh(List something) {
		super._refresh(something);
    }

    @Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Logs one screen name per currency; other currency values log nothing.
		if (isVisibleToUser) {
			switch (currencyType) {

				case 0:
					AppJumpUtil.logScreen("Forex_Deposit_HKD");
					break;
				case 1:
					AppJumpUtil.logScreen("Forex_Deposit_RMB");
					break;
				case 2:
					AppJumpUtil.logScreen("Forex_Deposit_USD");
					break;
				case 3:
					AppJumpUtil.logScreen("Forex_Deposit_GBP");
					break;
			}
        }
    }


}
