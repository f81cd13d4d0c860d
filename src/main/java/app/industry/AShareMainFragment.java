/*
 * Hosts the A-share section. A type spinner chooses one of six menus, and each choice rebuilds the
 * tab pages through populateFragments. initViews binds static header views of TabbedFragment (time
 * row, hint rows, labels) that child fragments then show, hide or fill from their own handlers, so
 * it must run before any child sends UI messages. The sort spinner and a tab reselect both flip
 * EventQuoteHelper.downColor between 0 and 1. That value picks the tab icon and the request
 * variant used by children such as AShareConstituentFragment2. refresh and changeMenu pass the
 * work to the current child fragment, childFM.
 */
package app.industry;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrotia.library.android.adapter.CustomSpinnerTwoAdapter;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.external.IndexBarSsFM;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.StockListFragment;
import com.talrotia.library.mq.basefragments.TabbedFragment;

import app.res.ArrayIds;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import app.market.MarketIndexFragment;
import app.market.MarketSectorFragment;
import app.market.MarketWebFragment;
import app.market.SectorListFragment;

public class AShareMainFragment extends TabbedFragment {

    @Override
    public void dismissAllLoading() {
        if (childFM != null)
            childFM.setLoadingVisibility(false);
    }

    @Override
    protected void initViews() {
        // The base views must exist first; afterwards the shared static header views are looked up
        // from this screen's layout.
        super.initViews();
        bindBackButton(view);
        sortSpinner = view.findViewById(ViewIds.mode);
        refreshButton = view.findViewById(ViewIds.sort);
        firstLayout = view.findViewById(ViewIds.time_ll);
        // The time row starts hidden, and a child's ready or time message makes it visible again.
        firstLayout.setVisibility(View.GONE);
        firstLabel = view.findViewById(ViewIds.time);
        secondLayout = view.findViewById(ViewIds.ashare_hint);
        priceLabel = view.findViewById(ViewIds.ashare_hint_tv);
        thirdLayout = view.findViewById(ViewIds.ashare_sz_hint);
        filterSpinner = view.findViewById(ViewIds.filter);
        thirdLabel = view.findViewById(ViewIds.tips_exchange);
        refreshButton.setOnClickListener(clickListener);
        // A fresh index bar fills the indexbar_content container each time the views are built.
        indexbar = new IndexBarSsFM();
        AppJumpUtil.replaceChildFragment(this, ViewIds.indexbar_content, indexbar);
        // The filter spinner is fixed at 28 wide, shows only its icon, and its popup uses the
        // screen value as its width.
        AppJumpUtil.setViewSize(filterSpinner, 28, ViewGroup.LayoutParams.MATCH_PARENT);
        filterSpinner.setSpinnerIcon(DrawableRes.com_talrotia_icon_more);
        filterSpinner.setTextViewVisibility(false);
        filterSpinner.setPopupWidth(AppJumpUtil.screenValue);
        // Reselecting the current tab toggles the view mode; selecting a tab redraws the icon at
        // currentIndex with the current downColor.
        tabStrip.setTabSelectedListener(new TabPagerStrip.TabSelectedListener() {
            @Override
            public void onTabReselected(int position) {
                toggleViewMode();
                tabStrip.setTabIcon(position, tabIcons[EventQuoteHelper.downColor]);
            }

            @Override
            public void onTabSelected(int position) {
                tabStrip.setTabIcon(currentIndex, tabIcons[EventQuoteHelper.downColor]);
            }
        });
        // Must run last, because initSpinner calls changeMenu, which needs every view bound above.
        initSpinner();
    }

    @Override
    public void changeMenu(int id) {
        // Choosing the menu already shown, once a child exists, only refreshes that child and
        // scrolls it to the top instead of rebuilding the pages.
        if (lastChildIndex != -1 && currentChildIndex == id) {
            if (childFM != null) childFM.refreshChildAndScrollTop();
            return;
        }
        super.changeMenu(id);
        // Rebuilds the pages for id, then keeps the spinner's selection in step, including when
        // changeMenu is called from code.
        reloadPages(id);
        typeSpinner.setSelection(id);
    }

    @Override
    public void refresh() {
        // Any pending retry callback is completed before the new request is sent.
        if (AppJumpUtil.getRetryCallback() != null)
            AppJumpUtil.getRetryCallback().retryFinish();
        if (childFM != null) {
            // IndustryUpDownFragment reloads through requestSortLists; every other child uses
            // performRequest.
            if (childFM instanceof IndustryUpDownFragment) {
                ((IndustryUpDownFragment) childFM).requestSortLists();
            } else {
                childFM.performRequest();
            }
        }
    }

    private void toggleViewMode() {
        // Flips 0 to 1 and 1 to 0; any other value stays as it is, but it still indexes tabIcons.
        if (EventQuoteHelper.downColor == 0) {
            EventQuoteHelper.downColor = 1;
        } else if (EventQuoteHelper.downColor == 1) {
            EventQuoteHelper.downColor = 0;
        }
        sortSpinner.setSpinnerIcon(tabIcons[EventQuoteHelper.downColor]);
        if (childFM != null) {
            resetFlags(EventQuoteHelper.downColor);
            // For list children, switching to mode 0 first cancels the refresh task; message 2
            // then re-renders the list before the new request.
            if (childFM instanceof StockListFragment) {
                if (EventQuoteHelper.downColor == 0) {
                    ((StockListFragment) childFM).cancelRefreshTask();
                }
                childFM.mHandler.sendEmptyMessage(2);
            }
            childFM.performRequest();
            childFM.setLoadingVisibility(false);
        }
        // SettingHelper is told of the change after the child has been updated.
        SettingHelper.changeAshareViewMode();
    }

    private void initSpinner() {
        // The order of these six titles matches the case numbers 0 to 5 in populateFragments.
        String[] types = new String[]{
                AppJumpUtil.getResString(StringRes2.com_talrotia_menu_ashare_top_20),
                AppJumpUtil.getResString(StringRes2.com_talrotia_menu_ashare_index),
                AppJumpUtil.getResString(StringRes2.com_talrotia_menu_ashare_industry),
                AppJumpUtil.getResString(StringRes2.com_talrotia_menu_ashare_ah),
                AppJumpUtil.getResString(StringRes2.com_talrotia_menu_ashare_riskalert),
                AppJumpUtil.getResString(StringRes2.com_talrotia_menu_ashare_education)
        };
        typeSpinner.setAdapter(new CustomSpinnerTwoAdapter(AppJumpUtil.currentActivity, types));
        typeSpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
            @Override
            public void onItemClick(int position) {
                changeMenu(position);
            }
        });
        sortSpinner.setSpinnerIcon(tabIcons[EventQuoteHelper.downColor]);
        sortSpinner.setTextViewVisibility(false);
        sortSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleViewMode();
                tabStrip.setTabIcon(currentIndex, tabIcons[EventQuoteHelper.downColor]);
            }
        });

        // Builds the first section from currentChildIndex; lastChildIndex decides in changeMenu
        // whether this counts as a reselect.
        changeMenu(currentChildIndex);
    }

    @Override
    protected void populateFragments(int index) {
        // Every section starts with the optional controls hidden and the time text cleared, and
        // each case turns on only what it uses.
        filterSpinner.setVisibility(View.GONE);
        refreshButton.setVisibility(View.GONE);
        sortSpinner.setVisibility(View.GONE);
        firstLabel.setText("");
        // The refresh control stays visible only when the update type is HAND.
        if (SettingHelper.updateType != SettingHelper.HAND) {
            refresh.setVisibility(View.GONE);
        }
        if (thirdLabel != null) {
            thirdLabel.setVisibility(View.GONE);
        }
        // Each case with flags adds exactly as many fragments as it has flags: 2 for menu 0,
        // 1+3+3=7 for menu 1, 3 for menu 2 and 2 for menu 4. Menus 3 and 5 use null flags.
        switch (index) {
            case 0: //T20
                sortSpinner.setVisibility(View.VISIBLE);
                tabTitleFlags = new boolean[]{true, true};
                tabTitles = new String[]{AppJumpUtil.getResString(StringRes2.com_talrotia_sh), AppJumpUtil.getResString(StringRes2.com_talrotia_sz)};

                // In each two-exchange menu, isGroupTwo chooses the first page's variant and
                // isTradeTwo the second's.
                if (LoginState.isGroupTwo()) {
                    fragments.add(AShareRankFragment.newInstance(0));
                } else {
                    fragments.add(AShareRankAdFragment.newInstance(0));
                }
                if (LoginState.isTradeTwo()) {
                    fragments.add(AShareRankFragment.newInstance(1));
                } else {
                    fragments.add(AShareRankAdFragment.newInstance(1));
                }
                break;
            case 1: //指数
                // The first of the seven pages, the index overview, has flag false and the six
                // constituent pages have true; the web or native overview depends on
                // isIndexWebMode.
                tabTitleFlags = new boolean[]{false, true, true, true, true, true, true};
                tabTitles = AppJumpUtil.getStringArray(ArrayIds.com_talrotia_ashare_constituent_array);
                if (AppJumpUtil.isIndexWebMode()) {
                    fragments.add(MarketWebFragment.newInstance(1));
                } else {
                    fragments.add(MarketIndexFragment.newInstance("ChinaIndex"));
                }

                if (LoginState.isGroupTwo()) {
                    fragments.add(AShareConstituentFragment.newInstance("CSI.000010"));
                    fragments.add(AShareConstituentFragment.newInstance("CSI.000009"));
                    fragments.add(AShareConstituentFragment.newInstance("CSI.000002"));
                } else {
                    fragments.add(IndexConstituentAdFragment.newInstance("CSI.000010"));
                    fragments.add(IndexConstituentAdFragment.newInstance("CSI.000009"));
                    fragments.add(IndexConstituentAdFragment.newInstance("CSI.000002"));
                }
                if (LoginState.isTradeTwo()) {
                    fragments.add(AShareConstituentFragment.newInstance("SZSE.399001"));
                    fragments.add(AShareConstituentFragment.newInstance("SZSE.399004"));
                    fragments.add(AShareConstituentFragment.newInstance("SZSE.399015"));
                } else {
                    fragments.add(IndexConstituentAdFragment.newInstance("SZSE.399001"));
                    fragments.add(IndexConstituentAdFragment.newInstance("SZSE.399004"));
                    fragments.add(IndexConstituentAdFragment.newInstance("SZSE.399015"));
                }


                break;
            case 2: //行业
                tabTitleFlags = new boolean[]{false, true, true};
                tabTitles = AppJumpUtil.getStringArray(ArrayIds.com_talrotia_ashare_industry_array);
                // The up-down page is used when either check passes; the later pages follow the
                // per-exchange checks as in the other menus.
                if (LoginState.isGroupTwo() || LoginState.isTradeTwo()) {
                    fragments.add(new IndustryUpDownFragment());
                } else {
                    fragments.add(new AShareIndustryFragment());

                }

                if (LoginState.isGroupTwo()) {
                    fragments.add(IndustryQuoteFragment.newInstance(0));
                } else {
                    fragments.add(IndustryOverviewFragment.newInstance(0));
                }
                if (LoginState.isTradeTwo()) {
                    fragments.add(IndustryQuoteFragment.newInstance(1));
                } else {
                    fragments.add(IndustryOverviewFragment.newInstance(1));
                }
                break;
            case 3://AH
                refreshButton.setVisibility(View.VISIBLE);
                // A single page with empty titles; the refresh button is always shown here.
                tabTitleFlags = null;
                tabTitles = new String[]{};
                // The sector page is used only when all three login checks pass; otherwise the
                // list page is used and the refresh control is shown.
                if (LoginState.isStatusThree() && LoginState.isGroupTwo() && LoginState.isTradeTwo()) {
                    fragments.add(MarketSectorFragment.newInstance("AH"));
                } else {
                    refresh.setVisibility(View.VISIBLE);
                    fragments.add(SectorListFragment.newInstance("AH"));
                }

                break;
            case 4://riskAlert
                // Risk-alert pages are the only ones besides menu 0 that show the sort spinner, so
                // the downColor toggle reaches AShareConstituentFragment2 here.
                sortSpinner.setVisibility(View.VISIBLE);
                tabTitleFlags = new boolean[]{true, true};
                tabTitles = AppJumpUtil.getStringArray(ArrayIds.com_talrotia_ashare_risk_array);
                if (LoginState.isGroupTwo()) {
                    fragments.add(RealtimeConstituentFragment.newInstance(0));
                } else {
                    fragments.add(AShareConstituentFragment2.newInstance(0));
                }

                if (LoginState.isTradeTwo()) {
                    fragments.add(RealtimeConstituentFragment.newInstance(1));
                } else {
                    fragments.add(AShareConstituentFragment2.newInstance(1));
                }
                break;
            case 5:
                // The education pages hide both the refresh control and the time row.
                refresh.setVisibility(View.GONE);
                firstLayout.setVisibility(View.GONE);
                tabTitleFlags = null;
                tabTitles = AppJumpUtil.getStringArray(ArrayIds.com_talrotia_ashare_education_array);

                fragments.add(MarketWebFragment.newInstance(3));
                fragments.add(MarketWebFragment.newInstance(4));
                break;

            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(LayoutRes.com_talrotia_ashare_n_raldelia_main, null);
        // Flags are reset for the stored downColor before initViews sets up the tabs and the first
        // menu.
        resetFlags(EventQuoteHelper.downColor);
        initViews();
        return view;
    }

}
