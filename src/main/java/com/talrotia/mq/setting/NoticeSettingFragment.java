/*
 * Settings screen of checkbox rows that switch push-notice categories on and off. Each row click
 * passes its type code and current state to toggleNotice, which flips the box and saves the choice
 * through SettingHelper. The ex-date and pay-date types instead register or unregister with the
 * push service and settle the box in an asynchronous callback. The dividend row acts as a master
 * switch over those two. onResume redraws every box from SettingHelper's static flags, which are
 * the state shared with the rest of the app. While notices are disabled overall, a click runs a
 * notification-permission check instead.
 */
package com.talrotia.mq.setting;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.talrotia.android.iq.R;
import com.talrotia.library.android.interfaces.GCMRegistOrUnRegistInterface;
import com.talrotia.library.android.util.PushNotificationHelper;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.contants.APIConstants;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.external.utils.Target33Util;

public class NoticeSettingFragment extends RefreshContentFragment {

    /**
     * Type codes used as case labels in toggleNotice. They must stay compile-time constants and
     * distinct from each other for the switch to compile.
     */
    private final int mktType = 0;
    private final int ipoType = 1;
    private final int newsType = 2;
    private final int forexType = 3;
    private final int dividendType = 4;
    private final int exdateType = 5;
    private final int paydateType = 6;
    private final int shortSellType = 7;
    private final int usNewsType = 8;
    /**
     * Set in onCreateView before initViews runs, because every lookup in initViews goes through
     * it.
     */
    private View rootView;
    private ScrollView mainScrollView;
    private FrameLayout subContent;
    private CheckBox mktBtn, usBtn, shortSellBtn, ipoBtn, newsBtn, forexBtn, dividendBtn, exdateBtn, paydateBtn;
    private LinearLayout paydateLayout, exdateLayout;
    /**
     * Child fragment shown in subContent. hideSubFragment removes it from the child fragment
     * manager.
     */
    private RefreshContentFragment subFragment2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainHelper.initFreeUserId();
        rootView = inflater.inflate(R.layout.com_talrotia_setting_notice, null);
        initViews();
        return rootView;
    }

    /**
     * Removes the child fragment and swaps the main list back in. onBackPressed treats a GONE main
     * list as the sign that this sub page is open.
     */
    private void hideSubFragment() {
        getChildFragmentManager().beginTransaction().remove(subFragment2).commit();
        mainScrollView.setVisibility(View.VISIBLE);
        subContent.setVisibility(View.GONE);
    }

    /**
     * INVISIBLE rather than GONE keeps the rows' layout space, so the rows do not shift when the
     * boxes disappear.
     */
    private void hideDateNoticeButtons() {
        exdateBtn.setVisibility(View.INVISIBLE);
        paydateBtn.setVisibility(View.INVISIBLE);
    }

    /**
     * Visibility follows the saved flags, not the boxes' checked state.
     */
    private void updateDateNoticeVisibility() {
        if (SettingHelper.exdate_notice) exdateBtn.setVisibility(View.VISIBLE);
        else exdateBtn.setVisibility(View.INVISIBLE);
        if (SettingHelper.paydate_notice) paydateBtn.setVisibility(View.VISIBLE);
        else paydateBtn.setVisibility(View.INVISIBLE);
    }

    private void initViews() {
        mainScrollView = (ScrollView) rootView.findViewById(R.id.setting_notice_main_ll);
        subContent = (FrameLayout) rootView.findViewById(R.id.sub_content);
        LinearLayout mktLayout = (LinearLayout) rootView.findViewById(R.id.mkt_layout);
        LinearLayout usLayout = (LinearLayout) rootView.findViewById(R.id.us_layout);
        LinearLayout shortSellLayout = (LinearLayout) rootView.findViewById(R.id.short_sell_layout);
        LinearLayout ipoLayout = (LinearLayout) rootView.findViewById(R.id.ipo_layout);
        LinearLayout newsLayout = (LinearLayout) rootView.findViewById(R.id.news_layout);
        LinearLayout forexLayout = (LinearLayout) rootView.findViewById(R.id.forex_layout);
        LinearLayout dividendLayout = (LinearLayout) rootView.findViewById(R.id.dividend_alerts_layout);
        exdateLayout = (LinearLayout) rootView.findViewById(R.id.exdate_layout);
        paydateLayout = (LinearLayout) rootView.findViewById(R.id.paydate_layout);
        mktBtn = (CheckBox) rootView.findViewById(R.id.mkt_btn);
        usBtn = (CheckBox) rootView.findViewById(R.id.us_btn);
        shortSellBtn = (CheckBox) rootView.findViewById(R.id.short_sell_btn);
        ipoBtn = (CheckBox) rootView.findViewById(R.id.ipo_btn);
        newsBtn = (CheckBox) rootView.findViewById(R.id.news_btn);
        forexBtn = (CheckBox) rootView.findViewById(R.id.forex_btn);
        dividendBtn = (CheckBox) rootView.findViewById(R.id.dividend_alerts_btn);
        exdateBtn = (CheckBox) rootView.findViewById(R.id.exdate_btn);
        paydateBtn = (CheckBox) rootView.findViewById(R.id.paydate_btn);

        rootView.findViewById(R.id.com_talrotia_watchlist_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainHelper.jumpToWatchlistPage();
            }
        });
        // When the user is not eligible, the market row is hidden and gets no listener.
        // toggleNotice repeats this check for mktType.
        if(!PushNotificationHelper.marketNoticeEligible){
            mktLayout.setVisibility(View.GONE);
        }else {
            mktLayout.setVisibility(View.VISIBLE);
            mktLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The box's current state is passed in and toggleNotice inverts it, so an
                    // unchecked box (false) becomes checked and is saved as on.
                    toggleNotice(mktType, mktBtn.isChecked());
                }
            });
        }

        usLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleNotice(usNewsType, usBtn.isChecked());
            }
        });
        shortSellLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleNotice(shortSellType, shortSellBtn.isChecked());
            }
        });
        ipoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleNotice(ipoType, ipoBtn.isChecked());
            }
        });
        newsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleNotice(newsType, newsBtn.isChecked());
            }
        });
        forexLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleNotice(forexType, forexBtn.isChecked());
            }
        });
        dividendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This GA call runs after toggleNotice has flipped the box, so it reports the new
                // state.
                toggleNotice(dividendType, dividendBtn.isChecked());
                SettingHelper.changeDividendNoticeFromSettingGA(dividendBtn.isChecked());
            }
        });
        exdateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the saved flag rather than the box. In toggleNotice that flag changes
                // only inside the register or unregister callback.
                toggleNotice(exdateType, SettingHelper.exdate_notice);
                SettingHelper.changeDividendNoticeFromSettingGA(!SettingHelper.exdate_notice);
            }
        });
        paydateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleNotice(paydateType, SettingHelper.paydate_notice);
                SettingHelper.changeDividendNoticeFromSettingGA(!SettingHelper.paydate_notice);
            }
        });
    }

    /**
     * isChecked is the state before the click, and each branch sets the box to its opposite. The
     * opposite state is persisted directly or through the push-service callbacks. When
     * enable_notice is false, nothing is toggled and a permission check runs with the request code
     * shown.
     */
    public void toggleNotice(int type, boolean isChecked) {
        if (SettingHelper.enable_notice) {
            switch (type) {
                case mktType:
                    // Guards callers other than the market row, which is only clickable when
                    // eligible.
                    if(!PushNotificationHelper.marketNoticeEligible){
                        return;
                    }
                    mktBtn.setChecked(!isChecked);
                    SettingHelper.changeMktNoticeFromSetting(mktBtn.isChecked());
                    break;
                case ipoType:
                    ipoBtn.setChecked(!isChecked);
                    SettingHelper.changeIpoNoticeFromSetting(ipoBtn.isChecked());
                    break;
                case newsType:
                    newsBtn.setChecked(!isChecked);
                    SettingHelper.changeNewsNoticeFromSetting(newsBtn.isChecked());
                    break;
                case forexType:
                    forexBtn.setChecked(!isChecked);
                    SettingHelper.changeForexNoticeFromSetting(forexBtn.isChecked());
                    break;
                // Turning dividend off (isChecked true) hides both date boxes and unregisters each
                // one whose flag is on. Turning it on shows boxes per their flags and registers
                // each one whose flag is off. Example: exdate on, paydate off, dividend checked; a
                // click calls toggleNotice(exdateType, true) only, so exdate is unregistered and
                // paydate is left alone.
                case dividendType:
                    dividendBtn.setChecked(!isChecked);
                    if (isChecked) {
                        hideDateNoticeButtons();
                        if (SettingHelper.exdate_notice) toggleNotice(exdateType, true);
                        if (SettingHelper.paydate_notice) toggleNotice(paydateType, true);
                    } else {
                        updateDateNoticeVisibility();
                        if (!SettingHelper.exdate_notice) toggleNotice(exdateType, false);
                        if (!SettingHelper.paydate_notice) toggleNotice(paydateType, false);
                    }
                    break;
                case exdateType:
                    // The box is flipped before the server answers, and the callback reverts it on
                    // failure.
                    exdateBtn.setChecked(!isChecked);
                    if (isChecked) {
                        // Hidden at once while unregistration is in flight, and shown again only
                        // if it fails.
                        exdateBtn.setVisibility(View.INVISIBLE);
                        // Unregister receives the registration id, the language and the code
                        // string; register receives only the id and the code. The ex-date pair
                        // uses "103" and the pay-date pair uses "104".
                        MainHelper.unregister(new GCMRegistOrUnRegistInterface() {
                            @Override
                            public void registOrUnRegistResult(boolean isSuccess) {
                                if (isSuccess) {
                                    // On success the stored preference is cleared and the flag is
                                    // turned off. onResume and the row click both read that flag.
                                    MainHelper.clearAlertPref(APIConstants.PREF_EX_DATE_SUCCESS);
                                    AuxiliaryUtil.showMessage(AuxiliaryUtil.getString(R.string.com_talrotia_setting_notice_unregister_ex_date_successs), false);
                                    SettingHelper.changeExdateNotice(false);
                                } else {
                                    AuxiliaryUtil.showMessage(AuxiliaryUtil.getString(R.string.com_talrotia_setting_notice_unregister_ex_date_faild),
                                            false);
                                    // On failure the box and its visibility are restored to match
                                    // the unchanged flag.
                                    exdateBtn.setChecked(true);
                                    exdateBtn.setVisibility(View.VISIBLE);
                                }
                                // Every date callback recomputes the dividend box as the OR of
                                // both date boxes, gated by enable_notice, so it stays right
                                // whichever request finishes last. Example: exdate unregisters
                                // while paydate stays checked, so dividend stays checked.
                                dividendBtn.setChecked(SettingHelper.enable_notice && (exdateBtn.isChecked() || paydateBtn.isChecked()));
                            }
                        }, MainHelper.getRegId(), SettingHelper.getLang(), "103");
                    } else {
                        // Registration mirrors unregistration: the box is shown at once and hidden
                        // again only if registration fails.
                        exdateBtn.setVisibility(View.VISIBLE);
                        MainHelper.register(new GCMRegistOrUnRegistInterface() {
                            @Override
                            public void registOrUnRegistResult(boolean isSuccess) {
                                if (isSuccess) {
                                    // Success saves the preference and turns the flag on, the
                                    // reverse of the unregister branch.
                                    MainHelper.saveFreeAlertPref(APIConstants.PREF_EX_DATE_SUCCESS);
                                    AuxiliaryUtil.showMessage(AuxiliaryUtil.getString(R.string.com_talrotia_setting_notice_register_ex_date_successs), false);
                                    SettingHelper.changeExdateNotice(true);
                                } else {
                                    AuxiliaryUtil.showMessage(AuxiliaryUtil.getString(R.string.com_talrotia_setting_notice_register_ex_date_faild),
                                            false);
                                    exdateBtn.setChecked(false);
                                    exdateBtn.setVisibility(View.INVISIBLE);
                                }
                                dividendBtn.setChecked(SettingHelper.enable_notice && (exdateBtn.isChecked() || paydateBtn.isChecked()));
                            }
                        }, MainHelper.getRegId(), "103");
                    }
                    break;
                case paydateType:
                    // Same optimistic pattern as ex-date, using PREF_PAYABLE_DATE_SUCCESS and the
                    // "104" code.
                    paydateBtn.setChecked(!isChecked);
                    if (isChecked) {
                        paydateBtn.setVisibility(View.INVISIBLE);
                        MainHelper.unregister(new GCMRegistOrUnRegistInterface() {
                            @Override
                            public void registOrUnRegistResult(boolean isSuccess) {
                                if (isSuccess) {
                                    MainHelper.clearAlertPref(APIConstants.PREF_PAYABLE_DATE_SUCCESS);
                                    AuxiliaryUtil.showMessage(AuxiliaryUtil.getString(R.string.com_talrotia_setting_notice_unregister_payable_date_successs)
                                            , false);
                                    SettingHelper.changePaydateNotice(false);
                                } else {
                                    AuxiliaryUtil.showMessage(AuxiliaryUtil.getString(R.string.com_talrotia_setting_notice_unregister_payable_date_faild),
                                            false);
                                    paydateBtn.setChecked(true);
                                    paydateBtn.setVisibility(View.VISIBLE);
                                }
                                dividendBtn.setChecked(SettingHelper.enable_notice && (exdateBtn.isChecked() || paydateBtn.isChecked()));
                            }
                        }, MainHelper.getRegId(), SettingHelper.getLang(), "104");
                    } else {
                        paydateBtn.setVisibility(View.VISIBLE);
                        MainHelper.register(new GCMRegistOrUnRegistInterface() {
                            @Override
                            public void registOrUnRegistResult(boolean isSuccess) {
                                if (isSuccess) {
                                    MainHelper.saveFreeAlertPref(APIConstants.PREF_PAYABLE_DATE_SUCCESS);
                                    AuxiliaryUtil.showMessage(AuxiliaryUtil.getString(R.string.com_talrotia_setting_notice_register_payable_date_successs),
                                            false);
                                    SettingHelper.changePaydateNotice(true);
                                } else {
                                    AuxiliaryUtil.showMessage(AuxiliaryUtil.getString(R.string.com_talrotia_setting_notice_register_payable_date_faild),
                                            false);
                                    // A failed registration leaves the flag off, so the box goes
                                    // back to unchecked and hidden.
                                    paydateBtn.setChecked(false);
                                    paydateBtn.setVisibility(View.INVISIBLE);
                                }
                                dividendBtn.setChecked(SettingHelper.enable_notice && (exdateBtn.isChecked() || paydateBtn.isChecked()));
                            }
                        }, MainHelper.getRegId(), "104");
                    }
                    break;
                case shortSellType:
                    shortSellBtn.setChecked(!isChecked);
                    SettingHelper.changeShortSellNoticeFromSetting(shortSellBtn.isChecked());
                    break;
                case usNewsType:
                    usBtn.setChecked(!isChecked);
                    SettingHelper.changeUSNewsNoticeFromSetting(usBtn.isChecked());
                    break;
            }

        } else {
            // Runs when the overall switch is off, so no category can be changed until notices are
            // enabled.
            Target33Util.checkNotificationPermissionOnClick(AuxiliaryUtil.getCurActivity(),123);

        }
    }


    @Override
    public boolean onBackPressed() {
        boolean ret;
        // A GONE main list means the sub page is showing, so back closes it; otherwise the
        // settings back button is clicked. Both paths return true.
        if(mainScrollView.getVisibility() == View.GONE){
            hideSubFragment();
            ret = true;
        }else{
            SettingFragment.getInstance().backButton.performClick();
            ret = true;
        }
        return ret;
    }

    @Override
    public void _refreshUI(Message msg) {
        // Only code 0 is handled, showing a save-failed message; any other code is ignored.
        switch (msg.what) {
            case 0:
                AuxiliaryUtil.showMessage(AuxiliaryUtil.getString(R.string.com_talrotia_save_failed), false);
                break;
        }
    }

    /**
     * Nothing is fetched here; all state comes from SettingHelper's flags.
     */
    @Override
    public void sendRequest() {

    }

    @Override
    public void onResume() {
        // Redraws from the flags on every resume, so changes made elsewhere appear here. Each box
        // is unchecked whenever enable_notice is false, whatever its own flag says. The market box
        // is left untouched when its row is hidden.
        super.onResume();
        if(PushNotificationHelper.marketNoticeEligible){
            mktBtn.setChecked(SettingHelper.enable_notice && SettingHelper.mkt_notice);
        }
        usBtn.setChecked(SettingHelper.enable_notice && SettingHelper.us_news_notice);
        shortSellBtn.setChecked(SettingHelper.enable_notice && SettingHelper.short_sell_notice);
        ipoBtn.setChecked(SettingHelper.enable_notice && SettingHelper.ipo_notice);
        newsBtn.setChecked(SettingHelper.enable_notice && SettingHelper.news_notice);
        forexBtn.setChecked(SettingHelper.enable_notice && SettingHelper.forex_notice);
        dividendBtn.setChecked(SettingHelper.enable_notice && (SettingHelper.exdate_notice || SettingHelper.paydate_notice));
        exdateBtn.setChecked(SettingHelper.enable_notice && SettingHelper.exdate_notice);
        paydateBtn.setChecked(SettingHelper.enable_notice && SettingHelper.paydate_notice);

        // Visibility depends only on the date flags, not on enable_notice. With notices disabled,
        // a date box can therefore be visible but unchecked.
        if (SettingHelper.exdate_notice) exdateBtn.setVisibility(View.VISIBLE);
        else exdateBtn.setVisibility(View.INVISIBLE);

        if (SettingHelper.paydate_notice) paydateBtn.setVisibility(View.VISIBLE);
        else paydateBtn.setVisibility(View.INVISIBLE);

    }
}
