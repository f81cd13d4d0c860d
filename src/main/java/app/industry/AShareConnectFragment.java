/*
 * Hosts the A-share section: a type spinner picks one of six menus, and populateFragments fills
 * the tab pages and header controls for that menu. changeMenu either refreshes the current child
 * or rebuilds the pages through the base class, and the spinner selection then follows. A
 * two-state view mode in EventQuoteHelper.downColor is flipped from the mode spinner or by
 * reselecting a tab. Each flip repaints the tab icon and makes the current child request again.
 * The header views bound in initViews are static TabbedFragment fields that the child fragments
 * also change directly.
 */
package app.industry;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrotia.library.android.adapter.CustomSpinnerTwoAdapter;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.IndexBarBmpFM;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.TabbedFragment;

import app.market.MarketWebFragment;
import app.market.SectorListFragment;
import app.res.ArrayIds;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

public class AShareConnectFragment extends TabbedFragment {
    /**
     * Bound to the filter view and shown as a 28-wide icon-only spinner whose popup is
     * AppJumpUtil.screenValue wide; populateFragments hides it for every menu.
     */
    public CustomSpinner filterSpinner2;

    /**
     * Flips the mode 0 to 1 or 1 to 0 and leaves any other value as it is; since the value indexes
     * tabIcons, it must stay inside that array. For example, 0 becomes 1, the flags are reset for
     * mode 1 and tabIcons[1] is shown. The current child then requests again so its data follows
     * the new mode, and SettingHelper is told last.
     */
    private void toggleViewMode() {
        if (EventQuoteHelper.downColor == 0) {
            EventQuoteHelper.downColor = 1;
        } else if (EventQuoteHelper.downColor == 1) {
            EventQuoteHelper.downColor = 0;
        }
        resetFlags(EventQuoteHelper.downColor);
        sortSpinner.setSpinnerIcon(tabIcons[EventQuoteHelper.downColor]);
        if (childFM != null) {
            childFM.performRequest();
        }
        SettingHelper.changeAshareViewMode();
    }
    private void initSpinners() {
        // Positions 0 to 5 are the menu indexes that changeMenu and populateFragments switch on,
        // so this order and those cases must change together.
        String[] items = {AppJumpUtil.getResString(StringRes2.com_talrotia_menu_ashare_top_20), AppJumpUtil.getResString(StringRes2.com_talrotia_menu_ashare_index),
                AppJumpUtil.getResString(StringRes2.com_talrotia_menu_ashare_industry), AppJumpUtil.getResString(StringRes2.com_talrotia_menu_ashare_ah)
                , AppJumpUtil.getResString(StringRes2.com_talrotia_menu_ashare_riskalert), AppJumpUtil.getResString(StringRes2.com_talrotia_menu_ashare_education)};
        CustomSpinnerTwoAdapter fundAdapter = new CustomSpinnerTwoAdapter(AppJumpUtil.currentActivity, items);
        typeSpinner.setAdapter(fundAdapter);
        typeSpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
            @Override
            public void onItemClick(int position) {
                changeMenu(position);
                MainHelper.delayRequestFullAd("");
            }
        });
        // The mode spinner is icon-only and shows the icon for the current mode; a click flips the
        // mode and repaints the current tab's icon with that same index.
        sortSpinner.setSpinnerIcon(tabIcons[EventQuoteHelper.downColor]);
        sortSpinner.setTextViewVisibility(false);
        sortSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleViewMode();
                tabStrip.setTabIcon(currentIndex, tabIcons[EventQuoteHelper.downColor]);
                MainHelper.delayRequestFullAd("");
            }
        });
        // Loads the menu held in currentChildIndex once the listeners exist; while lastChildIndex
        // is -1, changeMenu rebuilds even though the index already matches.
        changeMenu(currentChildIndex);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the flags are reset for the stored mode and the ad is added
        // before initViews binds the views and loads the first menu.
        view = inflater.inflate(LayoutRes.com_talrotia_ashare_n_raldelia_main, null);
        resetFlags(EventQuoteHelper.downColor);
        super.addAd(view);
        initViews();
        return view;
    }

    @Override
    public void selectPage(int index) {
        super.selectPage(index);
        MainHelper.delayRequestFullAd("");
    }

    @Override
    protected void initViews() {
        super.initViews();
        bindBackButton(view);
        // The field names do not follow the view ids: sortSpinner is the mode view and
        // refreshButton is the sort view, and the child fragments use these fields by name.
        sortSpinner = (CustomSpinner) view.findViewById(ViewIds.mode);
        refreshButton = (ImageView) view.findViewById(ViewIds.sort);
        firstLayout = (LinearLayout) view.findViewById(ViewIds.time_ll);
        firstLabel = (TransTextView) view.findViewById(ViewIds.time);
        secondLayout = (LinearLayout) view.findViewById(ViewIds.ashare_hint);
        priceLabel = (TransTextView) view.findViewById(ViewIds.ashare_hint_tv);
        thirdLayout = (LinearLayout) view.findViewById(ViewIds.ashare_sz_hint);
        secondLabel = (TransTextView) view.findViewById(ViewIds.time2);
        filterSpinner2 = (CustomSpinner) view.findViewById(ViewIds.filter);
        thirdLabel = (TransTextView) view.findViewById(ViewIds.tips_exchange);
        refreshButton.setOnClickListener(clickListener);

        IndexBarBmpFM indexBarFragment = new IndexBarBmpFM();
        indexbar = indexBarFragment;
        AppJumpUtil.replaceChildFragment(this, ViewIds.indexbar_content, indexBarFragment);
        AppJumpUtil.setViewSize(refreshButton, 28, 28);
        AppJumpUtil.setViewSize(filterSpinner2, 28, ViewGroup.LayoutParams.MATCH_PARENT);

        filterSpinner2.setSpinnerIcon(DrawableRes.com_talrotia_icon_more);
        filterSpinner2.setTextViewVisibility(false);
        filterSpinner2.setPopupWidth(AppJumpUtil.screenValue);
        // In menu 1 only, tab 0 is the MarketWebFragment page, so the time row is hidden there;
        // tabs 1 to 6 are index lists, which fill that row.
        tabStrip.setTabSelectedListener(new TabPagerStrip.TabSelectedListener() {
            @Override
            public void onTabSelected(int index) {
                tabStrip.setTabIcon(currentIndex, tabIcons[EventQuoteHelper.downColor]);
                if (currentChildIndex == 1) {
                    if (firstLayout != null) {
                        if (index == 0) {
                            firstLayout.setVisibility(View.GONE);
                        } else {
                            firstLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onTabReselected(int index) {
                // Reselecting the open tab does the same as the mode spinner: it flips the mode,
                // repaints this tab's icon and asks for the delayed full ad.
                toggleViewMode();
                tabStrip.setTabIcon(index, tabIcons[EventQuoteHelper.downColor]);
                MainHelper.delayRequestFullAd("");
            }
        });
        initSpinners();
    }

    @Override
    public void changeMenu(int index) {
        // If a menu has loaded before and the same index comes again, the child is only refreshed
        // and scrolled to the top, and the method returns before setSelection. Otherwise the base
        // class switches menus, reloadPages rebuilds the tabs and the spinner is set to match. For
        // example, choosing 2 while 2 is shown only refreshes, while choosing 3 rebuilds and
        // selects 3.
        if (lastChildIndex != -1 && currentChildIndex == index) {
            if (childFM != null) {
                childFM.refreshChildAndScrollTop();
            }
            return;
        } else {
            super.changeMenu(index);
            reloadPages(index);
        }
        typeSpinner.setSelection(index);
    }

    @Override
    public void dismissAllLoading() {
        if (childFM != null) {
            childFM.setLoadingVisibility(false);
        }
    }

    @Override
    protected void populateFragments(int index) {
        // Every header control is hidden first and the time text is cleared, and each case shows
        // only what its menu uses, so nothing carries over from the previous menu. Each case adds
        // its pages to fragments in tab order; where flags are set, their count equals the pages
        // added: 2, 7, 3 or 2.
        refresh.setVisibility(View.VISIBLE);
        filterSpinner2.setVisibility(View.GONE);
        refreshButton.setVisibility(View.GONE);
        firstLayout.setVisibility(View.GONE);
        secondLabel.setVisibility(View.GONE);
        sortSpinner.setVisibility(View.GONE);
        firstLabel.setText("");
        if (thirdLabel != null)
            thirdLabel.setVisibility(View.GONE);
        if (bannerAdParent != null) {
            bannerAdParent.setVisibility(View.GONE);
        }
        switch (index) {

            case 0:
                sortSpinner.setVisibility(View.VISIBLE);
                tabTitleFlags = new boolean[]{true, true};
                tabTitles = new String[]{AppJumpUtil.getResString(StringRes2.com_talrotia_sh), AppJumpUtil.getResString(StringRes2.com_talrotia_sz)};
                /** top 20
                 * sh
                 * sz
                 */
                fragments.add(AShareRankAdFragment.newInstance(0));
                fragments.add(AShareRankAdFragment.newInstance(1));
                break;
            case 1:
                // Tab 0 is a web page and has flag false; the three CSI codes and three SZSE codes
                // that follow are split into Shanghai and Shenzhen handling by
                // IndexConstituentAdFragment. The titles line up with these seven pages by
                // position.
                tabTitleFlags = new boolean[]{false, true, true, true, true, true, true};
                tabTitles = AppJumpUtil.getStringArray(ArrayIds.com_talrotia_ashare_constituent_array);
                fragments.add(MarketWebFragment.newInstance(1));
                fragments.add(IndexConstituentAdFragment.newInstance("CSI.000010"));
                fragments.add(IndexConstituentAdFragment.newInstance("CSI.000009"));
                fragments.add(IndexConstituentAdFragment.newInstance("CSI.000002"));
                fragments.add(IndexConstituentAdFragment.newInstance("SZSE.399001"));
                fragments.add(IndexConstituentAdFragment.newInstance("SZSE.399004"));
                fragments.add(IndexConstituentAdFragment.newInstance("SZSE.399015"));
                break;
            case 2:
                tabTitleFlags = new boolean[]{false, true, true};
                tabTitles = AppJumpUtil.getStringArray(ArrayIds.com_talrotia_ashare_industry_array);
                fragments.add(new AShareIndustryFragment());
                fragments.add(IndustryOverviewFragment.newInstance(0));
                fragments.add(IndustryOverviewFragment.newInstance(1));
                break;

            case 3:
                // One page with no tab titles and null flags; among the menus, only this one shows
                // the refresh button.
                refreshButton.setVisibility(View.VISIBLE);
                tabTitleFlags = null;
                tabTitles = new String[]{};
                SectorListFragment sectorListFragment = SectorListFragment.newInstance("AH");
                sectorListFragment.setMarket("Ashares");
                fragments.add(sectorListFragment);

                break;
            case 4:
                sortSpinner.setVisibility(View.VISIBLE);
                tabTitleFlags = new boolean[]{true, true};
                tabTitles = AppJumpUtil.getStringArray(ArrayIds.com_talrotia_ashare_risk_array);
                fragments.add(AShareConstituentFragment2.newInstance(0));
                fragments.add(AShareConstituentFragment2.newInstance(1));
                break;
            case 5:
                // The banner is shown and loaded only when a banner parent exists; this menu also
                // hides the refresh control.
                if (bannerAdParent != null) {
                    bannerAdParent.setVisibility(View.VISIBLE);
                    loadBannerAd("AShares");
                }
                refresh.setVisibility(View.GONE);
                tabTitleFlags = null;
                tabTitles = AppJumpUtil.getStringArray(ArrayIds.com_talrotia_ashare_education_array);
                fragments.add(MarketWebFragment.newInstance(3));
                fragments.add(MarketWebFragment.newInstance(4));
        }
    }

}
