/*
 * Builds a two-level tabbed screen: a type spinner picks one of two connect menus (selection 0 or
 * 1), and each menu fills the pager with two child list fragments. onCreateView inflates the
 * layout and calls initViews, which binds the views, installs an index bar, wires the listeners
 * and ends with changeMenu, which runs reloadPages and then populateFragments. A two-value view
 * mode kept in EventQuoteHelper.downColor is shared with the rest of the app; tapping the mode
 * spinner or reselecting a tab flips it, swaps the tab icon and asks the current child to request
 * again. The open tab index is kept in SouthboundUtils.holdingsTabIndex.
 */
package app.raldelia;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.industry.EventQuoteHelper;
import app.res.ArrayIds;
import app.res.StringRes2;
import app.res.ViewIds;
import app.res.DrawableRes;
import app.res.LayoutRes;
import com.talrotia.library.android.adapter.CustomSpinnerTwoAdapter;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.IndexBarBmpFM;
import com.talrotia.library.external.IndexBarSsFM;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.TabbedFragment;
import com.talrotia.library.market.quote.RevampUtils;

public class RaldeLiaMainFragment extends TabbedFragment {
	/**
	 * The selection last passed to reloadPages (0 or 1); selectPage and reloadPages read it to
	 * choose the logged screen name.
	 */
	private int connectType;
	protected CustomSpinner typeSpinner2;

	// Switches between the two view modes and reloads the current page
	private void toggleViewMode() {
		// Flips the mode between 0 and 1; any other value is left as it is.
		if (EventQuoteHelper.downColor == 0) {
			EventQuoteHelper.downColor = 1;
		} else if (EventQuoteHelper.downColor == 1) {
			EventQuoteHelper.downColor = 0;
		}

		// The new mode feeds resetFlags and indexes tabIcons, so going from 0 to 1 shows
		// tabIcons[1].
		resetFlags(EventQuoteHelper.downColor);
		sortSpinner.setSpinnerIcon(tabIcons[EventQuoteHelper.downColor]);

		// childFM is null until reloadPages assigns a page.
		if (childFM != null) {
			childFM.performRequest();
		}

		SettingHelper.changeAshareViewMode();
		MainHelper.delayRequestFullAd("RaldeLia");
	}

	private void setupSpinners() {
		// Title order matches the selection numbers: position 0 leads to populateFragments case 0,
		// position 1 to case 1.
		String[] title = new String[]{
				AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_raldelia_hk_connect_inner_page_title),
				AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_raldelia_szsh_connect_inner_page_title)
		};

		typeSpinner2.setAdapter(new CustomSpinnerTwoAdapter(AppJumpUtil.currentActivity, title));
		typeSpinner2.setPopupWidth(AppJumpUtil.screenValue);
		typeSpinner2.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
			@Override
			public void onItemClick(int position) {
				// Zeroing the stored tab index before changeMenu makes reloadPages open the first
				// tab of the newly picked menu.
				SouthboundUtils.holdingsTabIndex = 0;
				changeMenu(position);
			}
		});

		sortSpinner.setSpinnerIcon(tabIcons[EventQuoteHelper.downColor]);
		sortSpinner.setTextViewVisibility(false);
		sortSpinner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleViewMode();
				// Only the current tab's icon changes after the toggle.
				tabStrip.setTabIcon(currentIndex, tabIcons[EventQuoteHelper.downColor]);
			}
		});

	}

	@Override
	public void selectPage(int position) {
		super.selectPage(position);
		MainHelper.delayRequestFullAd("RaldeLia");
		// Logs only when the active child is one of the two list fragment types; the name depends
		// on connectType and on whether position is 0. For example, connectType 1 with position 1
		// logs the SZ name.
		if (childFM != null
				&& (childFM instanceof NorthboundFragment
						|| childFM instanceof AshareConnectFragment)) {
			if (connectType == 0) // HK Connect
			{
				if (position == 0)
					AppJumpUtil.logScreen("SHSZHKConnect_RaldeLia_ListHK_SH");
				else
					AppJumpUtil.logScreen("SHSZHKConnect_RaldeLia_ListHK_SZ");
			} else if (connectType == 1) // SH SZ Connect
			{
				if (position == 0)
					AppJumpUtil.logScreen("SHSZHKConnect_RaldeLia_ListSH");
				else
					AppJumpUtil.logScreen("SHSZHKConnect_RaldeLia_ListSZ");
			}
		}

	}

	@Override
	protected void populateFragments(int selection) {
		// populateFragments only appends, so reloadPages clears the list before calling it. Each
		// known selection adds two pages with two true title flags; any other selection adds
		// nothing and leaves tabTitles as it was.
		refreshButton.setVisibility(View.GONE);
		firstLayout.setVisibility(View.GONE);
		filterSpinner.setVisibility(View.VISIBLE);
		sortSpinner.setVisibility(View.VISIBLE);
		switch (selection) {
			case 0:
				tabTitleFlags = new boolean[]{true, true};
				tabTitles = AppJumpUtil
						.getStringArray(ArrayIds.com_talrotia_connect_tab_title_hk_connect_array);

				// Both checks call the same method, so both tabs in this menu use the same
				// fragment class; only the arguments 3 and 4 differ.
				if (LoginState.isStatusThree()) {
					fragments.add(AshareConnectFragment.newInstance(3));
				} else {
					fragments.add(NorthboundFragment.newInstance(3));
				}

				if (LoginState.isStatusThree()) {
					fragments.add(AshareConnectFragment.newInstance(4));
				} else {
					fragments.add(NorthboundFragment.newInstance(4));
				}

				break;
			case 1:
				tabTitleFlags = new boolean[]{true, true};
				tabTitles = AppJumpUtil
						.getStringArray(ArrayIds.com_talrotia_connect_tab_title_sh_sz_connect_array);

				// The two tabs here use different login checks, so one tab can be
				// AshareConnectFragment while the other is NorthboundFragment.
				if (LoginState.isGroupTwo()) {
					fragments.add(AshareConnectFragment.newInstance(1));
				} else {
					fragments.add(NorthboundFragment.newInstance(1));
				}

				if (LoginState.isTradeTwo()) {
					fragments.add(AshareConnectFragment.newInstance(2));
				} else {
					fragments.add(NorthboundFragment.newInstance(2));
				}
				break;
		}

	}

	@Override
	protected void reloadPages(int selection) {
		// Clearing first makes a menu switch replace the pages rather than add to them; the
		// adapter is then set again so the pager picks up the new list.
		fragments.clear();
		connectType = selection;
		populateFragments(selection);
		viewPager.setAdapter(pageAdapter);
		currentIndex = SouthboundUtils.holdingsTabIndex;
		// With two pages, a stored index of 2 or more skips this block, leaving childFM and the
		// tab strip as they were.
		if (currentIndex < fragments.size()) {
			childFM = (RefreshContentFragment) fragments.get(currentIndex);
			tabStrip.setRedPoints(tabRedPoints);
			tabStrip.setTitles(viewPager, tabTitles, tabTitleFlags);

			if (tabTitles == null)
				tabStrip.setVisibility(View.GONE);
			else
				tabStrip.setVisibility(View.VISIBLE);
			tabStrip.setCurrentItem(currentIndex);
		}
		// log screen

		if (connectType == 0) {// HK Connect
			// Only the first tab is logged here; the other tabs are logged when selectPage runs.
			if (currentIndex == 0)
				AppJumpUtil.logScreen("SHSZHKConnect_RaldeLia_ListHK_SH");
		} else if (connectType == 1) { // SH SZ Connect
			if (currentIndex == 0)
				AppJumpUtil.logScreen("SHSZHKConnect_RaldeLia_ListSH");
		}
	}


	@Override
	public void _refreshUI(Message msg) {
		super._refreshUI(msg);
	}

	@Override
	public void changeMenu(int selection) {
		// Rebuilds the pages after the base class handles the change, then syncs the spinner
		// display to the chosen selection.
		super.changeMenu(selection);
		reloadPages(selection);
		typeSpinner2.setSelection(selection);
	}

	@Override
	public void dismissAllLoading() {
		if (childFM != null) {
			childFM.setLoadingVisibility(false);
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		setBackVisible(false);

		// Chooses the index bar with the same login check that populateFragments uses in case 0.
		if (LoginState.isStatusThree())
			indexbar = new IndexBarSsFM();
		else
			indexbar = new IndexBarBmpFM();
		AppJumpUtil.replaceChildFragment(this, ViewIds.indexbar_content, indexbar);

		typeSpinner2 = (CustomSpinner) view.findViewById(ViewIds.type);
		sortSpinner = (CustomSpinner) view.findViewById(ViewIds.mode);
		refreshButton = (ImageView) view.findViewById(ViewIds.sort);
		firstLayout = (LinearLayout) view.findViewById(ViewIds.time_ll);
		firstLabel = (TransTextView) view.findViewById(ViewIds.time);
		secondLayout = (LinearLayout) view.findViewById(ViewIds.ashare_hint);
		priceLabel = (TransTextView) view.findViewById(ViewIds.ashare_hint_tv);
		thirdLayout = (LinearLayout) view.findViewById(ViewIds.ashare_sz_hint);
		filterSpinner = (CustomSpinner) view.findViewById(ViewIds.filter);
		refresh = (ImageView) view.findViewById(ViewIds.refresh);
		refresh.setVisibility(View.GONE);
		LinearLayout back = (LinearLayout) view.findViewById(ViewIds.back);
		back.setVisibility(View.VISIBLE);

		ImageView iv_back = (ImageView) view.findViewById(ViewIds.back_icon);

		AppJumpUtil.setViewSize(refreshButton, 28, 28);
		AppJumpUtil.setViewSize(filterSpinner, 28, ViewGroup.LayoutParams.MATCH_PARENT);
		AppJumpUtil.setViewSize(iv_back, 22, 22);


		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back icon does nothing unless revampEnabled is set; otherwise it goes to
				// menu 20 when there is a previous page, or closes the activity.
				if (RevampUtils.revampEnabled) {
					if(RevampUtils.hasPreviousPage()){
						RevampUtils.switchToMenu(20);
					}else{
						AppJumpUtil.currentActivity.finish();
					}

				}
			}
		});

		refreshButton.setOnClickListener(clickListener);

		filterSpinner.setSpinnerIcon(DrawableRes.com_talrotia_icon_more);
		filterSpinner.setTextViewVisibility(false);
		filterSpinner.setPopupWidth(AppJumpUtil.screenValue);

		tabStrip.setTabSelectedListener(new TabPagerStrip.TabSelectedListener() {
			@Override
			public void onTabSelected(int position) {
				// Restores the icon of the tab stored as currentIndex when another tab is
				// selected.
				tabStrip.setTabIcon(currentIndex,tabIcons[EventQuoteHelper.downColor]);
			}

			@Override
			public void onTabReselected(int position) {
				// Reselecting the open tab toggles the view mode, the same as tapping the mode
				// spinner.
				toggleViewMode();
				tabStrip.setTabIcon(position,tabIcons[EventQuoteHelper.downColor]);
			}
		});

		setupSpinners();

		// Must stay last: it relies on the spinners, the tab strip listener and the index bar all
		// being set up above.
		changeMenu(getCurrentChildIndex());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(LayoutRes.com_talrotia_ashare_n_raldelia_main, container, false);
		// The flags are reset from the stored mode before initViews builds the tabs and icons.
		resetFlags(EventQuoteHelper.downColor);
		initViews();
		return view;
	}

}
