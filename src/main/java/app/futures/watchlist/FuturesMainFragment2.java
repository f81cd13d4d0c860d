/*
 * Hosts a futures screen whose title-bar spinner switches a content container among child pages:
 * quote, watchlist, an optional depth page and record, plus an index bar that appears only with
 * the watchlist. onCreateView inflates the layout and calls initViews, which binds the title-bar
 * buttons and then setupSpinner, which fills the spinner and immediately shows the current child
 * through changeMenu. The edit button swaps a CornerstoneDetail page into the same container and
 * shows the edit title bar. Reselecting the current spinner item, or refreshBaseAndScrollTop while
 * editing, puts the normal child back. Quote code lists pushed through _refresh are forwarded to
 * the current child and the index bar.
 */
package app.futures.watchlist;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import com.talrotia.library.android.adapter.CustomSpinnerTwoAdapter;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.IconTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.IndexBarSsFM;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;

import java.util.List;

public class FuturesMainFragment2 extends BaseFragment {
    public IconTextView backButton2;
    protected CustomSpinner typeSpinner;
    /**
     * Page shown in edit mode; created on the first edit tap, then reused until onCreateView
     * clears it for a new view.
     */
    private RefreshContentFragment childFragment;
    private View indexBarContainer;
    private RelativeLayout normalTitleBar;
    private RelativeLayout editTitleBar;
    private ImageView editButton;
    /**
     * Set by onCreateView so that the next onResume re-applies the spinner selection once and then
     * clears it.
     */
    public boolean pendingSelection = false;

    protected void initViews() {
        bindBackButton(view);
        typeSpinner = view.findViewById(ViewIds.type);
        refresh = view.findViewById(ViewIds.refresh);
        search = view.findViewById(ViewIds.search);
        AppJumpUtil.setViewSize(search, 28, 28);
        AppJumpUtil.setViewSize(refresh, 28, 28);
        search.setOnClickListener(clickListener);
        refresh.setOnClickListener(clickListener);

        indexBarContainer = view.findViewById(ViewIds.indexbar_content);
        normalTitleBar = view.findViewById(ViewIds.normal_title);
        editTitleBar = view.findViewById(ViewIds.edit_title);
        editButton = view.findViewById(ViewIds.edit);
        backButton2 = view.findViewById(ViewIds.back_title);

        // At startup the refresh button shows only in HAND update mode; changeMenu may change this
        // later.
        if (SettingHelper.updateType != SettingHelper.HAND) {
            refresh.setVisibility(View.GONE);
        } else {
            refresh.setVisibility(View.VISIBLE);
        }
        AppJumpUtil.setViewSize(editButton, 28, 28);
        editButton.setOnClickListener(clickListener);
        setupSpinner();
    }


    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == ViewIds.search) {
                showPopupBar(true);
            } else if (id == ViewIds.refresh) {
                // In HAND mode the button runs a full refresh(). Otherwise only a RecordFragment
                // child re-requests, or, on a supported device, an OrderRatioData child runs its
                // pull refresh; any other child ignores the tap.
                if (SettingHelper.updateType == SettingHelper.HAND) {
                    refresh();
                } else {
                    if (childFM instanceof RecordFragment) childFM.performRequest();
                    else if (LoginManager.isSupportedDevice()
                            && childFM instanceof OrderRatioData)
                        ((OrderRatioData) childFM).onPullRefresh();
                }
            } else if (id == ViewIds.edit) {
                if (childFragment == null)
                    childFragment = new CornerstoneDetail();
                // Edit mode swaps the title bars before the edit page replaces childFM in the
                // container; childFM itself is kept so changeMenu can restore it.
                setEditMode(true);
                AppJumpUtil.replaceChildFragment(FuturesMainFragment2.this, ViewIds.future_content, childFragment);
            }
        }
    };

    private void setupSpinner() {
        String[] data;
        // Level-2 access gives four entries. Without it the depth entry is left out, so spinner
        // indices 0..2 must be remapped in changeMenu.
        if (LoginManager.isLevel2Access()) {
            data = new String[]{AppJumpUtil.getResString(StringRes2.com_talrotia_future_quote_title),
                    AppJumpUtil.getResString(StringRes2.com_talrotia_future_watchlist_title),
                    AppJumpUtil.getResString(StringRes2.com_talrotia_future_depth_title),
                    AppJumpUtil.getResString(StringRes2.com_talrotia_future_record)};
        } else {
            data = new String[]{AppJumpUtil.getResString(StringRes2.com_talrotia_future_quote_title),
                    AppJumpUtil.getResString(StringRes2.com_talrotia_future_watchlist_title),
                    AppJumpUtil.getResString(StringRes2.com_talrotia_future_record)};
        }

        typeSpinner.setAdapter(new CustomSpinnerTwoAdapter(AppJumpUtil.currentActivity, data));
        typeSpinner.setPopupWidth(AppJumpUtil.popupWidth);
        typeSpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
            @Override
            public void onItemClick(int index) {
                changeMenu(index);
            }
        });
        // Shows a child as soon as the views exist, using whatever index the base class currently
        // holds.
        changeMenu(currentChildIndex);
    }

    /**
     * true shows only the edit bar and false only the normal bar, so exactly one of the two is
     * visible after each call.
     */
    public void setEditMode(boolean hide) {
        normalTitleBar.setVisibility(hide ? View.GONE : View.VISIBLE);
        editTitleBar.setVisibility(hide ? View.VISIBLE : View.GONE);
    }

    @Override
    public void _refreshUI(Message msg) {

    }

    @Override
    public void _refresh(List codes) {
        // An empty list is dropped and not forwarded to the child or the index bar.
        if (codes.size() == 0) {
            return;
        }
        if (childFM != null)
            childFM._refresh(codes);
        if (indexbar != null)
            indexbar._refresh(codes);
    }

    @Override
    public void changeMenu(int position) {
        // Reselecting the item already shown, once a first selection exists, does not rebuild the
        // child. If edit mode is open it closes it and puts the existing childFM back, then asks
        // the child to scroll to the top.
        if (lastChildIndex != -1&& currentChildIndex == position) {
            if (editTitleBar.getVisibility() == View.VISIBLE) {
                setEditMode(false);
                childFM.prepareForReWait108();
                AppJumpUtil.replaceChildFragment(this, ViewIds.future_content, childFM);
            }
            if (childFM != null) {
                childFM.refreshChildAndScrollTop();
            }
            return;
        }
        // Outside HAND mode the refresh button depends on device support; in HAND mode it keeps
        // the state set in initViews.
        if (SettingHelper.updateType != SettingHelper.HAND) {
            if (LoginManager.isSupportedDevice()) {
                refresh.setVisibility(View.VISIBLE);
            } else {
                refresh.setVisibility(View.GONE);
            }
        }
        setEditMode(false);
        // The base class and the spinner receive the raw spinner index; the remapping below only
        // chooses which child class to build.
        super.changeMenu(position);
        typeSpinner.setSelection(position);

        // Without level-2 access the depth entry is absent, so the third item maps to the record page
        if (!LoginManager.isLevel2Access() && position == 2) {
            position = position + 1;
        }
        // Each switch builds a new child instance. An index outside 0..3 leaves the previous
        // childFM in place, and it is replaced into the container again.
        switch (position) {
            case 0:
                editButton.setVisibility(View.GONE);
                childFM = new FutureQuoteSsFragment();
                break;
            case 1:
                editButton.setVisibility(View.VISIBLE);
                childFM = new FutureWatchlistFragment2();
                break;
            case 2:
                editButton.setVisibility(View.GONE);
                childFM = new FuturesDepthFragment();
                break;
            case 3:
                editButton.setVisibility(View.GONE);
                // The record page forces the refresh button visible whatever the update mode, and
                // it turns off orientation tracking.
                refresh.setVisibility(View.VISIBLE);
                childFM = new RecordFragment();
                AppJumpUtil.getOrientationEventListener().disable();
                break;
        }

        AppJumpUtil.replaceChildFragment(this, ViewIds.future_content, childFM);
        // The index bar is dropped on every switch and rebuilt only for the watchlist, so _refresh
        // stops feeding a bar that is no longer shown.
        indexbar = null;
        if (childFM instanceof FutureWatchlistFragment2) {
            indexbar = new IndexBarSsFM();
            AppJumpUtil.replaceChildFragment(this, ViewIds.indexbar_content, indexbar);
            indexBarContainer.setVisibility(View.VISIBLE);
        } else if (childFM instanceof FuturesDepthFragment) {
            indexBarContainer.setVisibility(View.GONE);
        } else {
            indexBarContainer.setVisibility(View.GONE);
        }


    }

    @Override
    public void dismissAllLoading() {
        if (childFM != null) {
            childFM.setLoadingVisibility(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pendingSelection = true;
        childFragment = null;
        view = inflater.inflate(LayoutRes.com_talrotia_future_main_bmp, null);
        initViews();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches both children when the view goes away; a new view builds fresh ones through
        // setupSpinner.
        if (indexbar != null) {
            AppJumpUtil.removeChildFragment(this, indexbar);
        }
        if (childFM != null) {
            AppJumpUtil.removeChildFragment(this, childFM);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Orientation tracking is turned off whenever the screen pauses, not only when the record
        // page is shown.
        AppJumpUtil.getOrientationEventListener().disable();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The selection is re-applied after a fresh view or when AppJumpUtil.pendingIndex holds an
        // index other than -1.
        if (pendingSelection || AppJumpUtil.pendingIndex != -1) {
            pendingSelection = false;
            typeSpinner.setSelection(currentChildIndex);
        }
    }

    @Override
    public void refreshBaseAndScrollTop() {
        // While editing, this goes through changeMenu with the current index; that takes the
        // reselect branch, which leaves edit mode and restores the child.
        if (editTitleBar.getVisibility() == View.VISIBLE) {
            changeMenu(currentChildIndex);
        } else {
            super.refreshBaseAndScrollTop();
        }
    }
}
