/*
 * Hosts the futures screen, in which a spinner switches between three sections: quotes, watchlist
 * and records. onCreateView inflates the layout, and initViews wires the buttons and the spinner;
 * setupSpinner then calls changeMenu, which attaches the first section's fragment. changeMenu
 * places each section's fragment as childFM in the content area, shows the index bar and edit
 * button only for the watchlist, and exits edit mode. The edit button puts an editor fragment in
 * the content area and swaps the title bar; choosing the current section again, or refreshing,
 * puts childFM back. Refresh and ad requests are forwarded to childFM and the index bar.
 */
package app.futures.watchlist;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talrotia.library.android.adapter.CustomSpinnerTwoAdapter;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.IconTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.IndexBarBmpFM;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.MainHelper;

import java.util.List;

import app.guide.GuideManager;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

public class FuturesMainFragment extends BaseFragment {
    protected CustomSpinner typeSpinner ;
    private RelativeLayout normalTitle, editTitle;
    private ImageView editButton;
    private View indexbarContent;
    private RefreshContentFragment childFragment;
    public IconTextView backTitle;
    public boolean reselectOnResume = false;

    /**
     * On the first section, a FutureListFragment child is refreshed with an empty code; any other
     * section requests a full ad after a delay.
     */
    @Override
    public void refresh() {
        super.refresh();
        if(currentChildIndex!=0) {
            MainHelper.delayRequestFullAd("");
        } else {
            if (childFM != null && childFM instanceof FutureListFragment) {
                ((FutureListFragment) childFM).onCodeChanged("");
            }
        }
    }

    /**
     * An empty code list is ignored; otherwise it goes to the child fragment and the index bar,
     * whichever exist.
     */
    @Override
    public void _refresh(List inputCodes) {
        if(inputCodes.size()!=0) {
            if (childFM != null) {
                childFM._refresh(inputCodes);
            }
            if (indexbar != null) {
                indexbar._refresh(inputCodes);
            }
        }
    }

    /**
     * Must run after view has been inflated. It ends by setting up the spinner, which attaches the
     * current section's child fragment.
     */
    protected void initViews() {
        bindBackButton(view);
        indexbarContent = view.findViewById(ViewIds.indexbar_content);
        normalTitle = view.findViewById(ViewIds.normal_title);
        editTitle = view.findViewById(ViewIds.edit_title);
        editButton = view.findViewById(ViewIds.edit);
        backTitle = view.findViewById(ViewIds.back_title);
        typeSpinner = view.findViewById(ViewIds.type);
        refresh = view.findViewById(ViewIds.refresh);
        search = view.findViewById(ViewIds.search);

        AppJumpUtil.setViewSize(search, 28, 28);
        AppJumpUtil.setViewSize(refresh, 28, 28);

        search.setOnClickListener(menuClickListener);
        refresh.setOnClickListener(menuClickListener);

        AppJumpUtil.setViewSize(editButton, 28, 28);

        editButton.setOnClickListener(menuClickListener);

        setupSpinner();
        reportSpinnerLocation();
    }

    /**
     * The menu order must match the section indices 0, 1 and 2 in changeMenu. The final changeMenu
     * call attaches the child for currentChildIndex without waiting for a tap.
     */
    private void setupSpinner() {
        String[] menu = new String[]{
                AppJumpUtil.getResString(StringRes2.com_talrotia_future_quote_title),
                AppJumpUtil.getResString(StringRes2.com_talrotia_future_watchlist_title),
                AppJumpUtil.getResString(StringRes2.com_talrotia_future_record),
        };

        CustomSpinnerTwoAdapter customSpinnerAdapter = new CustomSpinnerTwoAdapter(AppJumpUtil.currentActivity,menu);
        typeSpinner.setAdapter(customSpinnerAdapter);
        typeSpinner.setPopupWidth(AppJumpUtil.screenValue);
        typeSpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
            @Override
            public void onItemClick(int position) {
                changeMenu(position);
                if(currentChildIndex!=0) {
                    MainHelper.delayRequestFullAd("");
                }
            }
        });
        changeMenu(currentChildIndex);
    }

    /**
     * The normal and edit title bars are always shown in opposite states.
     */
    public void setEditMode(boolean enableEditMode ) {
        normalTitle.setVisibility(enableEditMode ? View.GONE : View.VISIBLE);
        editTitle.setVisibility(enableEditMode ? View.VISIBLE: View.GONE);
    }

    /**
     * Setting reselectOnResume makes onResume reapply the spinner selection. Clearing
     * childFragment means the next edit tap creates a new editor for the new view. Inflating with
     * a null root means the layout's root parameters are not resolved against the container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        reselectOnResume = true;
        childFragment = null;

        view = inflater.inflate(LayoutRes.com_talrotia_future_main_bmp, null);
        super.addAd(view);
        initViews();
        return view;
    }

    /**
     * Reselects when the view is new or AppJumpUtil.pendingIndex is set; clearing the flag makes
     * plain resumes skip this.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(reselectOnResume || AppJumpUtil.pendingIndex!=-1){
            reselectOnResume = false;
            typeSpinner.setSelection(currentChildIndex);
        }
    }

    /**
     * Detaches the index bar and section fragments added by changeMenu.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (indexbar != null) {
            AppJumpUtil.removeChildFragment(this,indexbar);
        }

        if (childFM != null) {
            AppJumpUtil.removeChildFragment(this,childFM);
        }
    }

    /**
     * Runs only while guide 6 is unseen. The post delays the measurement until the spinner is laid
     * out, so its window position and width are real. x moves right by 20% of the width, e.g.
     * width 200 → +40, and the result is truncated to int by the compound assignment.
     */
    public void reportSpinnerLocation() {
        if (typeSpinner != null && GuideManager.isGuideUnseen(6)) {
            typeSpinner.post(new Runnable() {
                @Override
                public void run() {
                    int[] location = new int[2];
                    typeSpinner.getLocationInWindow(location);
                    location[0] += typeSpinner.getWidth() * 0.2;
                    GuideManager.showGuideForIds(6, location);
                }
            });
        }
    }

    /**
     * The edit branch creates the editor fragment only once per view. It leaves childFM unchanged,
     * so changeMenu can put the section fragment back later.
     */
    View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == ViewIds.search) {
                showPopupBar(true);
            } else if (id == ViewIds.refresh) {
                refresh();
            } else if (id == ViewIds.edit) {
                if (childFragment == null) {
                    childFragment = new CornerstoneDetail();
                }
                setEditMode(true);
                AppJumpUtil.replaceChildFragment(FuturesMainFragment.this, ViewIds.future_content, childFragment);
            }
        }
    };

    /**
     * Sections other than the first request a full ad after a delay.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        super.onCreate(savedInstanceState);

        if(currentChildIndex!=0) {
            MainHelper.delayRequestFullAd("");
        }
    }

    /**
     * Runs in two ways. Choosing the current section again (once lastChildIndex is set) leaves
     * edit mode if it is active, restores childFM, then refreshes it and scrolls to the top. Any
     * other choice hides the banner, leaves edit mode and builds a new child for the section.
     */
    @Override
    public void changeMenu(int numIndex) {
        // This condition is the negation of the reselect test below, so the banner is hidden only
        // on a real switch; case 2 shows it again.
        if (bannerAdParent != null && !(lastChildIndex != -1 && currentChildIndex == numIndex)) {
            bannerAdParent.setVisibility(View.GONE);
        }
        if (lastChildIndex != -1 && currentChildIndex == numIndex) {
            if (editTitle.getVisibility() == View.VISIBLE) {
                setEditMode(false);
                childFM.prepareForReWait108();
                AppJumpUtil.replaceChildFragment(FuturesMainFragment.this, ViewIds.future_content, childFM);
            }
            if (childFM != null) {
                childFM.refreshChildAndScrollTop();
            }
            return;
        } else {
            setEditMode(false);
            super.changeMenu(numIndex);
            switch (numIndex) {
                case 0:
                    childFM = new FutureQuoteBmpFragment();
                    editButton.setVisibility(View.GONE);
                    break;
                case 1:
                    childFM = new FutureWatchlistFragment();
                    editButton.setVisibility(View.VISIBLE);
                    break;
                // An index outside 0 to 2 leaves childFM as it was and attaches it again.
                case 2:
                    if (bannerAdParent != null) {
                        bannerAdParent.setVisibility(View.VISIBLE);
                        loadBannerAd("Futures");
                    }
                    childFM = new RecordFragment();
                    editButton.setVisibility(View.GONE);
                    AppJumpUtil.getOrientationEventListener().disable();
                    break;
            }
            // Each visit to the watchlist creates a new index bar fragment, and other sections
            // drop the reference to it.
            if(childFM instanceof FutureWatchlistFragment){
                indexbar = new IndexBarBmpFM();
                AppJumpUtil.replaceChildFragment(this,ViewIds.indexbar_content, indexbar);
                indexbarContent.setVisibility(View.VISIBLE);
            } else {
                indexbar = null;
                indexbarContent.setVisibility(View.GONE);
            }
            FuturesMainFragment is = FuturesMainFragment.this;
            AppJumpUtil.replaceChildFragment(is, ViewIds.future_content, childFM);
            typeSpinner.setSelection(numIndex);
        }
    }

    /**
     * In edit mode this goes through changeMenu with the current index, which takes the reselect
     * path and restores the section fragment.
     */
    @Override
    public void refreshBaseAndScrollTop() {
        if (editTitle.getVisibility() == View.VISIBLE) {
            changeMenu(currentChildIndex);
        } else {
            super.refreshBaseAndScrollTop();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        AppJumpUtil.getOrientationEventListener().disable();
    }

    @Override
    public void _refreshUI(Message msg) {
    }

    @Override
    public void dismissAllLoading() {
        if (childFM != null) {
            childFM.setLoadingVisibility(false);
        }
    }

    /**
     * When the quote section is showing, the code goes to its onCodeChanged instead of starting an
     * ad request.
     */
    @Override
    public void requestFullAd(String code) {
        if (childFM != null && childFM instanceof FutureQuoteBmpFragment) {
            ((FutureListFragment) childFM).onCodeChanged(code);
        } else {
            super.requestFullAd(code);
        }
    }
}
