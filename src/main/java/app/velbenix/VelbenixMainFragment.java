/*
 * Runs a screen with two menus, stock and participant, each filling a pager with two child pages.
 * It also runs a detail layer, either the holding detail or the explanation page, that takes the
 * place of the tab pages until closed. The header shows a code and a name. On the stock menu these
 * come from VelbenixUiHelper.defaultFlagOn, with the name fetched through RequestCommand. On the
 * participant menu they come from VelbenixUiHelper.defaultFlagOff, looked up in MarketDataCache.
 * The two search dialogs write these static values and then reload the matching pages. childFM
 * tracks the page that receives refresh and back-title actions, and showPage swaps the detail
 * layer with the tab pages.
 */
package app.velbenix;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.marketdata.MarketDataCache;
import quote.fields.LocalizedName;
import app.res.AnimRes;
import app.res.ArrayIds;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import com.talrotia.library.android.adapter.CustomSpinnerTwoAdapter;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.mq.SearchKeypadDialog;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.DataPreloader;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.IconTextView;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.IndexBarBmpFM;
import com.talrotia.library.external.IndexBarSsFM;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.TabbedFragment;
import com.talrotia.library.mq.velbenix.VELBENIXExplainPopWebFrag;
import com.talrotia.library.market.quote.SwipeBackActivity;
import com.android.volley.Response;

import java.util.List;

public class VelbenixMainFragment extends TabbedFragment {
    /**
     * Set in onCreateView only when the current activity is not a SwipeBackActivity, and never
     * cleared in this class, so it keeps the last such instance.
     */
    public static VelbenixMainFragment instance;
    /**
     * Created once per view in initViews and reused each time the detail opens; other methods
     * check it by identity against childFM to tell whether the detail layer is current.
     */
    public VelbenixHoldingFragment2 holdingFragment;
    /**
     * Also created in initViews and matched against childFM by identity; showDataInfo attaches it
     * and closeExplainFragment removes it.
     */
    public VELBENIXExplainPopWebFrag explainFragment;
    /**
     * mainContent holds the tab pages and newsContent holds the detail layer; showPage shows one
     * of them and hides the other, and updateGreyoutMessage may hide both.
     */
    public View mainContent, newsContent;
    /**
     * normalTitle is shown with the tab pages and sponsorContentTitle with the detail layer;
     * showPage switches between the two.
     */
    private RelativeLayout normalTitle, contentTitle, sponsorContentTitle;
    public View indexbarContent;
    private IconTextView backTitle;
    /**
     * Returned by VelbenixUiHelper.showParticipantHoldingPopup and passed back to it on the next
     * tap; it is reset to null for each new view and dismissed in onDestroyView.
     */
    private PopupWindow adjustPopup;
    private TransTextView codeView;
    private TextView nameUsView;
    private ImageView arrowView;
    private PopupWindow secondPopup;
    private ImageView explainImg, infoImg, refreshImg, searchImg;
    private LinearLayout greyoutLayout;
    /**
     * Built lazily on first use and kept for later shows; onDestroy dismisses it and sets it to
     * null so a later show builds a new dialog.
     */
    SearchKeypadDialog participantSearchPopup;
    SearchKeypadDialog codeSearchPopup;
    private final int stockMenuIndex = 0;//股票
    private final int participantMenuIndex = 1;//参与者
    /**
     * Updated only in reloadPages; the click handlers, tab listener, selectPage and
     * showHoldingDetail read it to decide which menu's behaviour applies.
     */
    private int menuIndex = stockMenuIndex;
    /**
     * Registered in changeMenu for the participant codes data; when that data changes, the header
     * is repainted only if the participant menu is showing, using the id stored in defaultFlagOff.
     */
    private DataPreloader.DataObserver dataChangedListener = new DataPreloader.DataObserver() {
        @Override
        public void onChanged(Object value) {
            if (menuIndex == participantMenuIndex) {
                updateParticipantTitle(VelbenixUiHelper.defaultFlagOff);
            }
        }
    };

    /**
     * Android re-creates fragments through a public no-argument constructor, so this one has to
     * stay.
     */
    public VelbenixMainFragment() {
    }

    /**
     * Shows the stock code at once, padded by StringUtil.padLeftZeros to five places, and then
     * fills the name when the asynchronous name request returns.
     */
    private void loadStockName() {
        try {
            if (codeView != null)
                codeView.setText(StringUtil.padLeftZeros(VelbenixUiHelper.defaultFlagOn, 5));
            RequestCommand.getNameData(new Response.Listener<List>() {
                @Override
                public void onResponse(List list) {
                    try {
                        // Only the text after the first "|" is shown: "A|B" gives "B". With no
                        // "|", indexOf returns -1 and substring(0) keeps the whole name. A null
                        // name throws, and the catch below clears the view.
                        String name = RequestCommand.retrieveName(list);
                        if (nameUsView != null)
                            nameUsView.setText(name.substring(name.indexOf("|") + 1));
                    } catch (Exception e) {
                        if (nameUsView != null)
                            nameUsView.setText("");
                        e.printStackTrace();
                    }
                }
            }, VelbenixUiHelper.defaultFlagOn);
        } catch (Exception e) {
        }
    }

    /**
     * Swaps the header's plain name view for name_us, which allows two lines with an end ellipsis.
     * The whole block sits in one try, so a missing view leaves the later fields null; the null
     * checks elsewhere cover that case.
     */
    private void initSearchViews() {
        try {
            codeView = (TransTextView) view.findViewById(ViewIds.code);
            view.findViewById(ViewIds.name).setVisibility(View.GONE);
            nameUsView = (TextView) view.findViewById(ViewIds.name_us);
            nameUsView.setVisibility(View.VISIBLE);
            nameUsView.setMaxLines(2);
            nameUsView.setEllipsize(TextUtils.TruncateAt.END);
            AppJumpUtil.setScaledTextSize(nameUsView, 18f);
            AppJumpUtil.setViewSize(codeView, 80, 25);
            arrowView = (ImageView) view.findViewById(ViewIds.arrow);
            AppJumpUtil.setViewSize(arrowView, ViewGroup.LayoutParams.WRAP_CONTENT, 18);
            // Sets the arrow for the menu shown at bind time; changeMenu updates it again whenever
            // the menu switches.
            arrowView.setVisibility(menuIndex == stockMenuIndex ? View.VISIBLE : View.GONE);
            // A tap on the code area opens the menu callback's security base for the current
            // stock, but only on the stock menu; on the participant menu it does nothing.
            view.findViewById(ViewIds.code_linearlayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuIndex == stockMenuIndex && AppJumpUtil.getMenuCallback() != null) {
                        AppJumpUtil.getMenuCallback().showSecBase(VelbenixUiHelper.defaultFlagOn, true);
                    }
                }
            });
            // The code text opens a search that depends on the menu: the stock search, with a
            // logged event, on the stock menu, or the participant search otherwise.
            codeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuIndex == stockMenuIndex) {
                        AppJumpUtil.logEvent("Click", "CodeSearchIcon");
                        showCodeSearchPopup(true);
                    } else {
                        showParticipantSearchPopup(true);
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    private void initMenuSpinner() {
        // The item order must match stockMenuIndex 0 and participantMenuIndex 1, because the
        // spinner position is passed straight to changeMenu.
        String[] items = new String[]{
                AppJumpUtil.getResString(StringRes2.com_talrotia_menu_velbenix_stock),
                AppJumpUtil.getResString(StringRes2.com_talrotia_menu_velbenix_participant),
        };
        if (typeSpinner != null) {
            typeSpinner.setAdapter(new CustomSpinnerTwoAdapter(AppJumpUtil.currentActivity, items));
        }
        if (typeSpinner != null) {
            typeSpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
                @Override
                public void onItemClick(int position) {
                    changeMenu(position);
                    secondLabel.setVisibility(View.GONE);
                }
            });
        }
        // Loads the initial menu. changeMenu returns early only when lastChildIndex is not -1, the
        // index is unchanged and AppJumpUtil.ipoType is -1, so a first call with lastChildIndex at
        // -1 always builds the pages.
        changeMenu(currentChildIndex);
    }

    /**
     * Display stage 0 shows the normal content and hides the grey-out panel. Any other stage hides
     * both content areas and shows the grey-out message title, plus the note when it is not blank.
     */
    private void updateGreyoutMessage() {
        try {
            if (VelbenixUiHelper.getDisplayStage() == 0) {
                // Records where the explanation icon sits, passing 43 to
                // VelbenixUiHelper.saveViewLocation, only while the normal content is shown.
                VelbenixUiHelper.saveViewLocation(explainImg, 43);
                if (mainContent != null) {
                    mainContent.setVisibility(View.VISIBLE);
                }
                if (greyoutLayout != null) {
                    greyoutLayout.setVisibility(View.GONE);
                }
            } else {
                if (mainContent != null) {
                    mainContent.setVisibility(View.GONE);
                }
                if (newsContent != null) {
                    newsContent.setVisibility(View.GONE);
                }

                if (greyoutLayout != null) {
                    greyoutLayout.setVisibility(View.VISIBLE);
                }
                // These views are looked up on every call. If one is missing, setText throws and
                // the outer catch ends the update, leaving the panel visible but without text.
                TextView title = (TextView) view.findViewById(ViewIds.greyout_message_title);
                TextView content = (TextView) view.findViewById(ViewIds.greyout_message_content);
                title.setText(VelbenixUiHelper.getGreyoutMessage());
                // A blank note hides the content line, so the panel shows just the title;
                // otherwise the note is set and shown.
                if (!StringUtil.isBlank(VelbenixUiHelper.getGreyoutNote())) {
                    content.setText(VelbenixUiHelper.getGreyoutNote());
                    content.setVisibility(View.VISIBLE);
                } else {
                    content.setVisibility(View.GONE);
                }
                AppJumpUtil.setScaledTextSize(title, 18f);
                AppJumpUtil.setScaledTextSize(content, 15f);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void initViews() {
        // The base class runs first; the bindings below then find views in the inflated layout
        // stored in view.
        super.initViews();
        try {
            bindBackButton(view);
            backTitle = (IconTextView) view.findViewById(ViewIds.itv_back_title);
            backTitle.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_velbenix_detail_participant_holding_title));

            search = (ImageView) view.findViewById(ViewIds.search);
            explainImg = (ImageView) view.findViewById(ViewIds.velbenixExplainImg);
            refreshImg = (ImageView) view.findViewById(ViewIds.iv_refresh);

            infoImg = (ImageView) view.findViewById(ViewIds.iv_info);
            infoImg.setVisibility(View.VISIBLE);

            searchImg = (ImageView) view.findViewById(ViewIds.iv_search);

            indexbarContent = view.findViewById(ViewIds.indexbar_content);
            secondLabel = (TransTextView) view.findViewById(ViewIds.time2);
            View tipsHkex = view.findViewById(ViewIds.tips_hkex);

            normalTitle = (RelativeLayout) view.findViewById(ViewIds.normal_title);
            contentTitle = (RelativeLayout) view.findViewById(ViewIds.content_title);
            sponsorContentTitle = (RelativeLayout) view.findViewById(ViewIds.sponsor_content_title);

            mainContent = view.findViewById(ViewIds.main_content);
            newsContent = view.findViewById(ViewIds.news_content);

            greyoutLayout = (LinearLayout) view.findViewById(ViewIds.greyout_message_layout);
            // The tips view is shown unless AppJumpUtil.isTipsHidden() is true.
            if (!AppJumpUtil.isTipsHidden()) {
                tipsHkex.setVisibility(View.VISIBLE);
            } else {
                tipsHkex.setVisibility(View.GONE);
            }

            // Uses the IndexBarSsFM bar only when AppJumpUtil.appsFlyerEnabled is set and
            // LoginState.isStatusThree() is true; in every other case IndexBarBmpFM is placed in
            // indexbar_content.
            if (AppJumpUtil.appsFlyerEnabled && LoginState.isStatusThree()) {
                indexbar = new IndexBarSsFM();
            } else {
                indexbar = new IndexBarBmpFM();
            }
            AppJumpUtil.replaceChildFragment(this, ViewIds.indexbar_content, indexbar);
            holdingFragment = new VelbenixHoldingFragment2();
            explainFragment = new VELBENIXExplainPopWebFrag();
            AppJumpUtil.setViewSize(search, 28, 28);

            // Closes whichever detail fragment is current. When childFM is a tab page, neither
            // close method acts.
            backTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (childFM != null) {
                        if (childFM instanceof VelbenixHoldingFragment2) {
                            closeHoldingFragment();
                        }

                        if (childFM instanceof VELBENIXExplainPopWebFrag) {
                            closeExplainFragment();
                        }
                    }
                }
            });
            search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupBar(true);
                }
            });
            // Requests the delayed full ad, checks access, then reloads whatever childFM holds,
            // the detail layer or a tab page, through performRequest.
            refreshImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainHelper.delayRequestFullAd("", "D");
                    checkVelbenixAccess();
                    if (childFM == null) return;

                    if (childFM instanceof VelbenixHoldingFragment2) {
                    }
                    childFM.performRequest();
                }
            });
            searchImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupBar(true);
                }
            });

            infoImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The returned popup is stored so the next tap passes the same instance back.
                    adjustPopup = VelbenixUiHelper.showParticipantHoldingPopup(view, adjustPopup);
                    AppJumpUtil.logEvent("Click", "VELBENIX_DetailedHoldingPage_DataAdjustment_Info");
                }
            });
            explainImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDataInfo();
                    AppJumpUtil.logEvent("Click", "VELBENIX_DataInfo");
                }
            });
        } catch (Exception e) {

        }

        // These run outside the try, so they still run if a binding above threw. Search views come
        // first so that changeMenu, called from initMenuSpinner, can fill codeView and nameUsView.
        // The grey-out update comes last so its visibility choice wins.
        initSearchViews();
        initMenuSpinner();
        updateGreyoutMessage();
    }

    @Override
    public boolean onBackPressed() {
        // While this fragment is current and VelbenixUiHelper.pendingRefresh is set, back goes to
        // main menu ModuleManager.lastMenuId, or to menu 20 when lastMenuId is -1, and the event
        // counts as handled.
        if (AppJumpUtil.currentFragment instanceof VelbenixMainFragment && VelbenixUiHelper.pendingRefresh) {
            if (ModuleManager.lastMenuId == -1) {
                ModuleManager.changeMainMenu(20);
            } else {
                ModuleManager.changeMainMenu(ModuleManager.lastMenuId);
            }

            return true;
        }

        return super.onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The static instance is registered only outside SwipeBackActivity hosts.
        if (!(AppJumpUtil.currentActivity instanceof SwipeBackActivity)) {
            instance = this;
        }
        // The popup from an earlier view is dropped so the info button starts fresh on the new
        // view.
        adjustPopup = null;
        view = inflater.inflate(LayoutRes.com_talrotia_velbenix_main, null);
        // initViews reads view, so view must be assigned above before this call.
        initViews();
        super.addAd(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // changeMenu skips reloading only when lastChildIndex is not -1, so resetting it makes the
        // next changeMenu rebuild the pages. Clearing pendingRefresh stops onBackPressed from
        // redirecting.
        lastChildIndex = -1;
        VelbenixUiHelper.pendingRefresh = false;

        showCodeSearchPopup(false);
        showParticipantSearchPopup(false);
        // Setting the dialogs to null makes the next show build a new one with fresh callbacks,
        // instead of reusing one built for a destroyed fragment.
        if (codeSearchPopup != null) {
            codeSearchPopup.dismiss();
            codeSearchPopup = null;
        }
        if (participantSearchPopup != null) {
            participantSearchPopup.dismiss();
            participantSearchPopup = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Both popups are dismissed only if they are showing, and are then dropped.
            if (adjustPopup != null && adjustPopup.isShowing()) {
                adjustPopup.dismiss();
                adjustPopup = null;
            }

            if (secondPopup != null && secondPopup.isShowing()) {
                secondPopup.dismiss();
                secondPopup = null;
            }

            // Closing an open detail layer here points childFM back at a tab page before the view
            // goes away.
            if (childFM != null) {
                if (childFM == holdingFragment) {
                    closeHoldingFragment();
                }

                if (childFM == explainFragment) {
                    closeExplainFragment();
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Hides the soft keyboard for either search dialog's text field, so it does not stay
            // up once the screen is paused.
            InputMethodManager imm = (InputMethodManager) AppJumpUtil.currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                if (participantSearchPopup != null)
                    imm.hideSoftInputFromWindow(participantSearchPopup.getEditText().getWindowToken(), 0);
                if (codeSearchPopup != null)
                    imm.hideSoftInputFromWindow(codeSearchPopup.getEditText().getWindowToken(), 0);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void refresh() {
        // Resets the shared search keyword to "-2" before the reload, the same value the
        // participant search sets on a new selection.
        VelbenixUiHelper.searchKeyword = "-2";
        if (AppJumpUtil.getRetryCallback() != null) {
            AppJumpUtil.getRetryCallback().retryFinish();
        }
        if (indexbar != null) {
            boolean appsFlyerEnabled = AppJumpUtil.appsFlyerEnabled;
            // Reduces to !appsFlyerEnabled || updateType != 1: the index bar is skipped only when
            // the flag is set and SettingHelper.updateType is 1.
            if (!appsFlyerEnabled || (appsFlyerEnabled && SettingHelper.updateType != 1)) {
                indexbar.performRequest();
            }
        }
        if (childFM == null) return;
        if (childFM != null) {
            checkVelbenixAccess();
            // Each tab page type has its own reload method. Any other childFM, including the two
            // detail fragments, falls back to performRequest and a delayed ad request.
            if (childFM instanceof VelbenixHoldingFragment) {
                ((VelbenixHoldingFragment) childFM).resetAndReload();
            } else if (childFM instanceof VelbenixHoldingFragment3) {
                ((VelbenixHoldingFragment3) childFM).refreshAll();
            } else if (childFM instanceof VelbenixHoldingFragment4) {
                ((VelbenixHoldingFragment4) childFM).reloadFromTop();
            } else if (childFM instanceof ParticipantChangeFragment) {
                ((ParticipantChangeFragment) childFM).refresh4();
            } else {
                childFM.performRequest();
                MainHelper.delayRequestFullAd("", "D");
            }
        }
    }

    /**
     * Closes any open detail layer so that the base class's refresh and scroll act on the tab
     * pages.
     */
    @Override
    public void refreshBaseAndScrollTop() {
        try {
            if (childFM != null) {
                if (childFM == holdingFragment) {
                    closeHoldingFragment();
                }

                if (childFM == explainFragment) {
                    closeExplainFragment();
                }
            }
        } catch (Exception e) {
        }

        super.refreshBaseAndScrollTop();
    }

    @Override
    public void _refresh(List list) {
        // After the base refresh, the same list is forwarded to the open trade popup when tips are
        // not hidden and that popup exists.
        super._refresh(list);
        if (!AppJumpUtil.isTipsHidden() && AppJumpUtil.getOpenTradePop() != null) {
            AppJumpUtil.getOpenTradePop().refreshPop(list);
        }
    }

    /**
     * Requests the "velbenix" full ad only when AppJumpUtil.appsFlyerEnabled is off and
     * LoginState.getChartMode() returns 2.
     */
    public void checkVelbenixAccess() {
        if (!AppJumpUtil.appsFlyerEnabled && LoginState.getChartMode() == 2) {
            requestFullAd("velbenix");
        }
    }

    @Override
    public void changeMenu(final int index) {
        // These resets and the detail close run even when the early return below is taken, so
        // picking the same menu still returns to the tab pages with the refresh icons shown.
        if (refresh != null) {
            refresh.setVisibility(View.VISIBLE);
        }
        if (sponsorContentTitle != null) {
            sponsorContentTitle.findViewById(ViewIds.iv_refresh).setVisibility(View.VISIBLE);
        }
        if (arrowView != null) {
            arrowView.setVisibility(index == stockMenuIndex ? View.VISIBLE : View.GONE);
        }
        if (childFM != null) {
            if (childFM == holdingFragment) {
                closeHoldingFragment();
            }

            if (childFM == explainFragment) {
                closeExplainFragment();
            }
        }

        // Skips the rebuild when pages already exist, the menu is unchanged and
        // AppJumpUtil.ipoType is -1. For example, a second tap on the stock item with ipoType -1
        // stops here.
        if (lastChildIndex != -1 && currentChildIndex == index && AppJumpUtil.ipoType == -1) return;
        // The base switch runs first, then reloadPages rebuilds the pages, then the spinner is
        // synced so its selection matches when the change came from code.
        super.changeMenu(index);
        reloadPages(index);
        if (typeSpinner != null) {
            typeSpinner.setSelection(index);
        }
        if (index == stockMenuIndex) {
            loadStockName();
        } else {
            // "-1" and "VELBENIXStockSummaryPID" are placeholder participant ids and have no code of
            // their own. For these, fixed label strings are shown in place of a code and name.
            if ("-1".equals(VelbenixUiHelper.defaultFlagOff) || "VELBENIXStockSummaryPID".equals(VelbenixUiHelper.defaultFlagOff)) {
                if (codeView != null) {
                    String code = "";
                    code = AppJumpUtil.getResString(StringRes2.com_talrotia_velbenix_detail_participant_holding_participant);
                    codeView.setText(code);
                }
                if (nameUsView != null) {
                    nameUsView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_velbenix_stock_holding_header_Southbound_title));
                }
                if (nameUsView != null) {
                    String name_us = "";
                    // For "-1" the Southbound title is shown, and for the summary id the
                    // total-holding title; other ids are not reached in this branch.
                    name_us = "-1".equals(VelbenixUiHelper.defaultFlagOff) ? AppJumpUtil.getResString(StringRes2.com_talrotia_velbenix_stock_holding_header_Southbound_title) : "VELBENIXStockSummaryPID".equals(VelbenixUiHelper.defaultFlagOff) ? AppJumpUtil.getResString(StringRes2.com_talrotia_velbenix_participants_popup_total_holding_title) : "";
                    nameUsView.setText(name_us);
                }
            }
            try {
                // Registers dataChangedListener for the participant codes key. For a real
                // participant id, the header is filled by the listener or by
                // showParticipantHolding rather than here.
                DataPreloader.loadAndObserve(this,
                        new String[]{"velbenix_participant_codes"},
                        dataChangedListener);
            } catch (Exception e) {
                // Any exception from loadAndObserve is rethrown unchecked to whoever called
                // changeMenu.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Acts only while the holding detail is current. It returns to the tab pages, clears the
     * visibility hint, removes the fragment, and points childFM back at the tab at currentIndex
     * when that index is in range.
     */
    public void closeHoldingFragment() {
        try {
            if (childFM != null && childFM == holdingFragment) {
                showPage(1);
                holdingFragment.setUserVisibleHint(false);
                AppJumpUtil.removeChildFragment(this, holdingFragment);
                if (currentIndex < fragments.size()) {
                    childFM = (RefreshContentFragment) fragments.get(currentIndex);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Acts only while the explanation page is current. Besides leaving the detail layer, it
     * re-shows the refresh and search icons that showDataInfo hid.
     */
    public void closeExplainFragment() {
        try {
            if (childFM != null && childFM == explainFragment) {
                showPage(1);
                refreshImg.setVisibility(View.VISIBLE);
                searchImg.setVisibility(View.VISIBLE);
                explainFragment.setUserVisibleHint(false);
                AppJumpUtil.removeChildFragment(this, explainFragment);
                if (currentIndex < fragments.size()) {
                    childFM = (RefreshContentFragment) fragments.get(currentIndex);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void reloadPages(int menuIndex) {
        try {
            fragments.clear();
            populateFragments(menuIndex);
            // The adapter is set after the list is filled, so the pager builds its pages from the
            // new fragments.
            viewPager.setAdapter(pageAdapter);
            // Stored only here, so menuIndex always names the menu whose pages are loaded.
            this.menuIndex = menuIndex;
            if (menuIndex == stockMenuIndex) {
                currentIndex = VelbenixUiHelper.pageStart;
            } else {
                currentIndex = VelbenixUiHelper.pageCount;
            }
            // With two pages per menu, a remembered index of 0 or 1 selects a page. An index of 2
            // or more leaves childFM and the tab strip unchanged. For example, pageCount 1 on the
            // participant menu makes the VelbenixHoldingFragment3 page childFM.
            if (currentIndex < fragments.size()) {
                childFM = (RefreshContentFragment) fragments.get(currentIndex);
                tabStrip.setRedPoints(tabRedPoints);
                tabStrip.setTitles(viewPager, tabTitles, tabTitleFlags);
                tabStrip.setCurrentItem(currentIndex);
                tabStrip.setTabSelectedListener(new TabPagerStrip.TabSelectedListener() {
                    @Override
                    public void onTabSelected(int tabIndex) {
                        // remembers the tab of the menu that is shown when the tab is picked
                        if (VelbenixMainFragment.this.menuIndex == stockMenuIndex) {
                            // Reads the outer menuIndex at tap time rather than at creation, so
                            // the tab is saved for the menu shown when the tab is picked.
                            VelbenixUiHelper.pageStart = tabIndex;
                        } else {
                            VelbenixUiHelper.pageCount = tabIndex;
                        }
                    }

                    @Override
                    public void onTabReselected(int tabIndex) {
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void selectPage(int index) {
        // Saves the page for the current menu before the base switch, so a later reloadPages
        // restores the same tab.
        if (menuIndex == stockMenuIndex) {
            VelbenixUiHelper.pageStart = index;
        } else {
            VelbenixUiHelper.pageCount = index;
        }
        super.selectPage(index);
        // Hides the second label on every page change, the same as a menu pick from the spinner
        // does.
        secondLabel.setVisibility(View.GONE);

        if (refresh != null) {
            refresh.setVisibility(View.VISIBLE);
        }
        if (sponsorContentTitle != null) {
            sponsorContentTitle.findViewById(ViewIds.iv_refresh).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void populateFragments(int index) {
        // Clears red points; the tab strip receives this null value in reloadPages.
        tabRedPoints = null;
        try {
            switch (index) {
                // The tab title array must list its titles in the order the fragments are added.
                // An index other than 0 or 1 adds no pages and leaves tabTitles unchanged.
                case 0:
                    tabTitles = AppJumpUtil.appResources.getStringArray(ArrayIds.com_talrotia_velbenix_stock_array);
                    fragments.add(new VelbenixHoldingFragment4());
                    fragments.add(new VelbenixHoldingFragment());

                    break;
                case 1:
                    tabTitles = AppJumpUtil.appResources.getStringArray(ArrayIds.com_talrotia_velbenix_participant_array);
                    fragments.add(new ParticipantChangeFragment());
                    fragments.add(new VelbenixHoldingFragment3());
                    break;
            }
        } catch (Exception e) {
        }
    }

    public void showHoldingDetail(String code, String type, String title, String... extras) {
        try {
            // Shows the detail layer first, then attaches the holding fragment to news_content and
            // makes it childFM so that refresh and back reach it.
            showPage(0);
            backTitle.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_velbenix_detail_participant_holding_title));
            // on the stock menu an empty title falls back to the shown stock name
            String detailTitle = menuIndex == stockMenuIndex && StringUtil.isBlank(title) && !StringUtil.isBlank(nameUsView.getText().toString())
                    ? nameUsView.getText().toString()
                    : title;
            holdingFragment.setUserVisibleHint(true);
            holdingFragment.setStockParams(code, type, detailTitle, extras);
            AppJumpUtil.replaceChildFragment(this, ViewIds.news_content, holdingFragment);
            MainHelper.delayRequestFullAd("", "D");
            checkVelbenixAccess();
            AppJumpUtil.logScreen("VELBENIX_DetailedHoldingPage");
            VelbenixHoldingFragment2 fragment = holdingFragment;
            childFM = fragment;
            VelbenixUiHelper.showIfSameFragment(fragment, fragment, infoImg);
        } catch (Exception e) {
        }
    }

    public void showDataInfo() {
        try {
            showPage(0);
            // Must follow showPage(0), which makes infoImg visible; the three icons are hidden for
            // the explanation page, and closeExplainFragment later restores refresh and search.
            infoImg.setVisibility(View.GONE);
            refreshImg.setVisibility(View.GONE);
            searchImg.setVisibility(View.GONE);
            backTitle.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_velbenix_main_popup_title));
            explainFragment.setUserVisibleHint(true);
            AppJumpUtil.replaceChildFragment(this, ViewIds.news_content, explainFragment);
            childFM = explainFragment;
        } catch (Exception e) {
        }
    }

    @Override
    public void dismissAllLoading() {
        // Only the current childFM's loading indicator is hidden; other pages keep theirs.
        if (childFM != null) {
            childFM.setLoadingVisibility(false);
        }
    }

    //参与者持股事件处理
    public void showParticipantHolding(String participantId) {
        // Switches to the participant menu, which may take changeMenu's early return, then
        // repaints the header for the given id and reloads the current page in the way its type
        // needs.
        changeMenu(participantMenuIndex);
        updateParticipantTitle(participantId);
        if (childFM == null) return;
        if (childFM instanceof ParticipantChangeFragment) {
            ((ParticipantChangeFragment) childFM).refresh4();
        } else if (childFM instanceof VelbenixHoldingFragment3) {
            ((VelbenixHoldingFragment3) childFM).refreshAll();
        } else {
            childFM.performRequest();
        }
    }

    /**
     * Shows or hides the stock search dialog. It is built once, limited by setHkOnly, with tabs,
     * shortcuts and hot news off; later shows call refreshSearch on the same dialog. The dialog is
     * anchored at the bottom of this fragment's root view.
     */
    private void showCodeSearchPopup(boolean visibility) {
        try {
            if (visibility) {
                if (codeSearchPopup == null) {
                    codeSearchPopup = new SearchKeypadDialog.Builder()
                            .setCallback(new SearchKeypadDialog.SearchCallback() {
                                @Override
                                public void onCodeSelected(String code) {
                                    // A blank selection keeps the old stock code, but the name
                                    // still reloads and the pages below still run.
                                    if (!StringUtil.isBlank(code)) {
                                        VelbenixUiHelper.defaultFlagOn = code;
                                    }
                                    loadStockName();
                                    // Reloads every stock page in the list, not only the visible
                                    // one, so each tab shows the new code.
                                    if (childFM == null) return;
                                    for (Fragment f : (List<Fragment>) fragments) {
                                        if (f instanceof VelbenixHoldingFragment) {
                                            ((VelbenixHoldingFragment) f).resetAndReload();
                                        } else if (f instanceof VelbenixHoldingFragment4) {
                                            ((VelbenixHoldingFragment4) f).reloadFromTop();
                                        }
                                    }
                                }

                                @Override
                                public void onDismiss() {
                                    // Dismissal goes through the hide branch, which only calls
                                    // dismiss on the existing dialog.
                                    showCodeSearchPopup(false);
                                }
                            })
                            .setHkOnly(true)
                            .setTabsVisible(false)
                            .setShortcutEnabled(false)
                            .setShortcutResultsEnabled(false)
                            .setHotNewsEnabled(false)
                            .build();
                    codeSearchPopup.setHintText(AppJumpUtil.getResString(StringRes2.com_talrotia_keyboard_stock_trans_hint));
                } else {
                    codeSearchPopup.refreshSearch();
                }
                codeSearchPopup.showFromAnchor(getView(), Gravity.BOTTOM, 0, 0);
            } else {
                if (codeSearchPopup != null) {
                    codeSearchPopup.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows or hides the participant search dialog, built once with velbenix mode and holdings
     * search on and with ads, the default page and tabs off; later shows call refreshSearch.
     */
    private void showParticipantSearchPopup(boolean visibility) {
        try {
            if (visibility) {
                if (participantSearchPopup == null) {
                    participantSearchPopup = new SearchKeypadDialog.Builder()
                            .setCallback(new SearchKeypadDialog.SearchCallback() {
                                @Override
                                public void onCodeSelected(String code) {
                                    // A non-blank pick resets the search keyword, stores the id in
                                    // defaultFlagOff and repaints the header; a blank pick still
                                    // reloads the pages with the old id.
                                    if (!StringUtil.isBlank(code)) {
                                        VelbenixUiHelper.searchKeyword = "-2";
                                        VelbenixUiHelper.defaultFlagOff = code;
                                        updateParticipantTitle(code);
                                    }
                                    if (childFM == null) return;
                                    // Reloads both participant page types found in the list, so
                                    // both tabs reflect the new participant.
                                    for (Fragment f : (List<Fragment>) fragments) {
                                        if (f instanceof VelbenixHoldingFragment3) {
                                            ((VelbenixHoldingFragment3) f).refreshAll();
                                        } else if (f instanceof ParticipantChangeFragment) {
                                            ((ParticipantChangeFragment) f).refresh4();
                                        }
                                    }
                                }

                                @Override
                                public void onDismiss() {
                                    showParticipantSearchPopup(false);
                                }
                            })
                            .setVelbenixMode(true)
                            .setAdEnabled(false)
                            .setDefaultPageEnabled(false)
                            .setTabsVisible(false)
                            .setHoldingsSearch(true)
                            .build();
                    participantSearchPopup.setHintText(AppJumpUtil.getResString(StringRes2.com_talrotia_velbenix_detail_participant_holding_search_title));
                } else {
                    participantSearchPopup.refreshSearch();
                }
                participantSearchPopup.showFromAnchor(getView(), Gravity.BOTTOM, 0, 0);
            } else {
                if (participantSearchPopup != null) {
                    participantSearchPopup.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the header for a participant id. With cached info, the code is the label text for
     * "-1", for the summary id or for an empty code, and otherwise the cached code. The name is
     * the total-holding title for the summary id, and otherwise the localized name.
     */
    private void updateParticipantTitle(String participantID) {
        try {
            LocalizedName source = MarketDataCache.getSourceInfo(participantID);
            if (source != null) {
                if (codeView != null) {
                    String code = "";
                    if (("-1".equals(participantID) || "VELBENIXStockSummaryPID".equals(participantID) || TextUtils.isEmpty(source.getCode()))) {
                        code = AppJumpUtil.getResString(StringRes2.com_talrotia_velbenix_detail_participant_holding_participant);
                    } else {
                        code = source.getCode();
                    }
                    codeView.setText(code);
                }
                // Resets the size to 18 first, so that a 14 shrink from an earlier long name does
                // not carry over to a short one.
                AppJumpUtil.setScaledTextSize(nameUsView, 18f);
                if (nameUsView != null) {
                    String name_us = "";
                    name_us = "VELBENIXStockSummaryPID".equals(participantID) ? AppJumpUtil.getResString(StringRes2.com_talrotia_velbenix_participants_popup_total_holding_title) : source.getLocalizedName();
                    nameUsView.setText(name_us);
                }
                if (nameUsView != null) {

                    // getLineCount is only valid after layout, so the check runs in a posted task.
                    // A name that wraps past one line is shrunk to 14.
                    nameUsView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (nameUsView.getLineCount() > 1) {
                                AppJumpUtil.setScaledTextSize(nameUsView, 14f);
                            }

                        }
                    });
                }
            } else {
                // Without cached info, only the two placeholder ids get label text; any other id
                // clears both the code and the name.
                if (codeView != null) {
                    String code = "";
                    code = ("-1".equals(participantID) || "VELBENIXStockSummaryPID".equals(participantID)) ? AppJumpUtil.getResString(StringRes2.com_talrotia_velbenix_detail_participant_holding_participant) : "";
                    codeView.setText(code);
                }
                if (nameUsView != null) {
                    String name_us = "";
                    name_us = "-1".equals(participantID) ? AppJumpUtil.getResString(StringRes2.com_talrotia_velbenix_stock_holding_header_Southbound_title) : "VELBENIXStockSummaryPID".equals(participantID) ? AppJumpUtil.getResString(StringRes2.com_talrotia_velbenix_participants_popup_total_holding_title) : "";
                    nameUsView.setText(name_us);
                }
            }
        } catch (Exception e) {
        }
    }

    // 0 shows the detail content page, 1 returns to the main tab page
    public void showPage(int index) {
        // Only Resources.NotFoundException is caught here, the error loadAnimation raises for a
        // missing animation resource.
        try {
            switch (index) {
                case 0:
                    indexbarContent.setVisibility(View.GONE);
                    normalTitle.setVisibility(View.GONE);
                    sponsorContentTitle.setVisibility(View.VISIBLE);
                    // The slide-in animation is started just before newsContent becomes visible,
                    // so the detail layer enters from the side.
                    newsContent.startAnimation(AnimationUtils.loadAnimation(AppJumpUtil.appContext, AnimRes.push_left_in));
                    newsContent.setVisibility(View.VISIBLE);
                    mainContent.setVisibility(View.GONE);

                    // Page 0 always shows the info icon; callers that do not want it, such as
                    // showDataInfo, hide it after this call.
                    infoImg.setVisibility(View.VISIBLE);
                    if (greyoutLayout != null) {
                        greyoutLayout.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    indexbarContent.setVisibility(View.VISIBLE);
                    normalTitle.setVisibility(View.VISIBLE);
                    sponsorContentTitle.setVisibility(View.GONE);
                    mainContent.startAnimation(AnimationUtils.loadAnimation(AppJumpUtil.appContext, AnimRes.push_right_in));
                    mainContent.setVisibility(View.VISIBLE);
                    newsContent.setVisibility(View.GONE);

                    refreshImg.setVisibility(View.VISIBLE);
                    searchImg.setVisibility(View.VISIBLE);

                    // Runs last, so a non-zero display stage can hide the mainContent that was
                    // just made visible.
                    updateGreyoutMessage();
                    break;
            }
        } catch (Resources.NotFoundException e) {
        }

    }
}
