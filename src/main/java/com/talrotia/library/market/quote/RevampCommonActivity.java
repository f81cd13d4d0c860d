/*
 * Hosts one of several screens in a single swipe-back activity, picked by the "key_childFM_id" int
 * extra, which defaults to -1. onCreate reads the intent first, then inflates the layout and calls
 * initTitleLayouts, which shows one of three title bars and binds its icons into fields. The
 * per-id switch then builds and configures the inherited childFM fragment using those icon fields,
 * adds an index-bar fragment for some ids, and finally commits childFM into the content container.
 * Title-bar clicks route through two shared listeners to the child fragment, a search keypad
 * popup, a font-size popup or a holding info popup; finish dismisses whichever popups exist.
 */
package com.talrotia.library.market.quote;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrotia.library.android.mq.SearchKeypadDialog;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.IconTextView;
import com.talrotia.library.external.IndexBarBmpFM;
import com.talrotia.library.external.IndexBarSsFM;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.external.utils.Target33Util;
import com.talrotia.library.mq.news.NewsContentStruct;
import app.velbenix.VelbenixHoldingFragment2;
import app.velbenix.VelbenixUiHelper;
import app.news2.FontSizePopup;
import w3.NewsContentFragment;
import app.res.AnimRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;
import app.raldelia.RaldeLiaFragment;

import java.util.List;

public class RevampCommonActivity extends SwipeBackActivity {

    /**
     * Added only when isIndexBarMode is true; _refresh forwards data to it, and onDestroy removes
     * it and clears the field.
     */
    public RefreshContentFragment indexBarFragment;
    /**
     * Built lazily on the first toggleSearchPopup(true), reused after that, and set back to null
     * in finish so a later show builds a new one.
     */
    public SearchKeypadDialog searchPopup;

    private RelativeLayout commonTitleLayout;
    private RelativeLayout topicsTitleLayout;
    private RelativeLayout contentTitleLayout;

    private IconTextView commonBackIcon;
    private ImageView refreshIcon;
    private ImageView searchIcon;

    private IconTextView topicsBackIcon;
    private IconTextView backTitleIcon;
    public ImageView topicsSearchIcon;
    public ImageView topicsRefreshIcon;
    public ImageView topicsInfoIcon;
    /**
     * Holds the popup returned by the holding helper, so later calls and finish work on the same
     * instance.
     */
    private PopupWindow titlePopup;
    /**
     * Created lazily by showZoomPopup; reset to null when the content title bar is set up.
     */
    private FontSizePopup zoomPopup;
    public ImageView bookmarkIcon;
    public ImageView zoomInIcon;
    public ImageView zoomOutIcon;

    private TextView nameTitle;
    private TextView topicsTitle;
    /**
     * Stays -1 when there is no intent or the extra is absent; no switch case matches -1, and -1
     * selects the common title bar.
     */
    private int childFragmentId = -1;

    /**
     * Set only for id 1 when a news struct arrives; both content-title click handlers return early
     * while it is null.
     */
    NewsContentFragment newsFragment;

    /**
     * Handler for the common title bar: back closes the activity and refresh calls
     * childFM.refresh(), unlike the topics listener, which calls performRequest().
     */
    private View.OnClickListener commonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == ViewIds.common_back) {
                finish();
            } else if (v.getId() == ViewIds.refresh) {
                if (childFM != null) {
                    childFM.refresh();
                }
            }
        }
    };

    /**
     * Shared by the topics, content and common title bars; one handler serves each pair of ids for
     * search, back and refresh.
     */
    protected View.OnClickListener topicsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == ViewIds.search || id == ViewIds.topics_search) {
                AppJumpUtil.logEvent("Click", "HeaderSearchIcon");
                toggleSearchPopup(true);
            } else if (id == ViewIds.topics_back || id == ViewIds.back_title) {
                // When RevampUtils reports the first launch after start, back goes to menu 20
                // rather than closing, so the user does not leave the app with no screen behind.
                if (RevampUtils.isFirstLaunchAfterStart()) {
                    RevampUtils.switchToMenu(20);
                } else {
                    finish();
                }
            } else if (id == ViewIds.refresh || id == ViewIds.topics_refresh) {
                if (childFM != null) {
                    childFM.performRequest();
                    // RaldeLiaFragment needs performCurrentRequest() in addition to
                    // performRequest(), and a refresh there also schedules a delayed full-screen
                    // ad.
                    if (childFM instanceof RaldeLiaFragment) {
                        ((RaldeLiaFragment) childFM).performCurrentRequest();
                        MainHelper.delayRequestFullAd("RaldeLia");
                    }
                }
            } else if (id == ViewIds.topics_info) {
                // The helper gets the previous popup and returns the one to keep, so repeated taps
                // reuse one instance and finish can dismiss it.
                titlePopup = VelbenixUiHelper.showParticipantHoldingPopup(topicsInfoIcon, titlePopup);
            }
        }
    };

    /**
     * Must run after the onCreate switch, because isIndexBarMode reads childFragmentId, and the
     * fragment it adds then gets data through _refresh.
     */
    private void setupIndexBar() {
        if (isIndexBarMode()) {
            findViewById(ViewIds.indexbar_content).setVisibility(View.VISIBLE);
            // The SS index bar is used only when AppsFlyer is enabled and the login state is
            // status three; otherwise the BMP variant is used.
            if (AppJumpUtil.appsFlyerEnabled && LoginState.isStatusThree())
                indexBarFragment = new IndexBarSsFM();
            else
                indexBarFragment = new IndexBarBmpFM();
            // commitAllowingStateLoss avoids an IllegalStateException if the state has already
            // been saved when this runs.
            getSupportFragmentManager().beginTransaction().replace(ViewIds.indexbar_content, indexBarFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Three layouts share the title area; each branch shows one, hides the other two and binds
     * only that bar's icons, so icon fields for the other bars stay null, which is why onCreate
     * null-checks them.
     */
    private void setupTitleViews() {
        // Id 1 uses the content bar with bookmark, zoom-in and zoom-out icons.
        if (childFragmentId == 1) {
            contentTitleLayout.setVisibility(View.VISIBLE);
            topicsTitleLayout.setVisibility(View.GONE);
            commonTitleLayout.setVisibility(View.GONE);
            zoomPopup = null;
            backTitleIcon = findViewById(ViewIds.back_title);
            bookmarkIcon = findViewById(ViewIds.bookmark);
            zoomInIcon = findViewById(ViewIds.zoomin);
            zoomOutIcon = findViewById(ViewIds.zoomout);
            AppJumpUtil.setViewSize(bookmarkIcon, 28, 28);
            AppJumpUtil.setViewSize(zoomInIcon, 28, 28);
            AppJumpUtil.setViewSize(zoomOutIcon, 28, 28);

            // The zoom-in icon opens the font-size popup and does not change the text size
            // directly.
            zoomInIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showZoomPopup();
                }
            });

            // The zoom-out icon starts sharing the article, anchored on itself, through the news
            // fragment.
            zoomOutIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (newsFragment == null) {
                        return;
                    }
                    newsFragment.shareArticle(zoomOutIcon, childFragmentId == 2 ? 7 : 1);
                }
            });
            backTitleIcon.setOnClickListener(topicsClickListener);
        } else if (childFragmentId == 3 || childFragmentId == 7 || childFragmentId == 2 || childFragmentId == 10001) {
            topicsTitleLayout.setVisibility(View.VISIBLE);
            contentTitleLayout.setVisibility(View.GONE);
            commonTitleLayout.setVisibility(View.GONE);
            titlePopup = null;
            topicsBackIcon = findViewById(ViewIds.topics_back);
            // Default back label; cases 3 and 10001 in onCreate replace it with a page title.
            topicsBackIcon.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_back));
            topicsSearchIcon = findViewById(ViewIds.topics_search);
            topicsRefreshIcon = findViewById(ViewIds.topics_refresh);
            topicsInfoIcon = findViewById(ViewIds.topics_info);
            topicsTitle = findViewById(ViewIds.tv_title);
            AppJumpUtil.setViewSize(topicsRefreshIcon, 28, 28);
            AppJumpUtil.setViewSize(topicsInfoIcon, 28, 28);
            AppJumpUtil.setViewSize(topicsSearchIcon, 28, 28);
            topicsBackIcon.setOnClickListener(topicsClickListener);
            topicsSearchIcon.setOnClickListener(topicsClickListener);
            topicsRefreshIcon.setOnClickListener(topicsClickListener);
            topicsInfoIcon.setOnClickListener(topicsClickListener);
        } else {
            commonTitleLayout.setVisibility(View.VISIBLE);
            topicsTitleLayout.setVisibility(View.GONE);
            contentTitleLayout.setVisibility(View.GONE);
            commonBackIcon = findViewById(ViewIds.common_back);
            nameTitle = findViewById(ViewIds.name_title);
            refreshIcon = findViewById(ViewIds.refresh);
            searchIcon = findViewById(ViewIds.search);
            AppJumpUtil.setScaledTextSize(nameTitle, 17.0f);

            // The common bar's views are null-checked before listeners are set, because the layout
            // may not contain them.
            if (commonBackIcon != null) {
                commonBackIcon.setOnClickListener(commonClickListener);
            }
            if (refreshIcon != null) {
                refreshIcon.setOnClickListener(commonClickListener);
            }
            if (searchIcon != null) {
                // Search uses topicsClickListener because only that listener handles the search
                // id.
                searchIcon.setOnClickListener(topicsClickListener);
            }
        }
    }

    /**
     * Must run after setContentView, since findViewById needs the inflated layout, and before the
     * onCreate switch, which uses the bound icons.
     */
    private void initTitleLayouts() {
        commonTitleLayout = findViewById(ViewIds.common_title);
        topicsTitleLayout = findViewById(ViewIds.topics_title);
        contentTitleLayout = findViewById(ViewIds.content_title);
        setupTitleViews();
    }

    /**
     * Ids that get an index bar: 1, 2, 6, 7 and 10001. Ids 3, 4, 8 and 9 do not.
     */
    private boolean isIndexBarMode() {
        return childFragmentId == 1 || childFragmentId == 2 ||
                childFragmentId == 6 || childFragmentId == 10001 ||
                childFragmentId == 7;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // marketType comes from the quote code and later picks the search keypad's start tab.
            quoteCode = intent.getStringExtra("key_quote_code");
            marketType = RevampUtils.getMarketType(quoteCode);
            childFragmentId = intent.getIntExtra("key_childFM_id", -1);
        }

        LayoutInflater inflater = getLayoutInflater();
        View root = inflater.inflate(LayoutRes.com_talrotia_quote_common_revamp_activity, null, false);
        setContentView(root);
        // Called right after setContentView so the screen opens with the push-left animation.
        overridePendingTransition(AnimRes.push_left_in, AnimRes.push_left_out);
        initTitleLayouts();

        setupSwipeBack(root);

        // Each case builds childFM for its id and adjusts title icons bound by initTitleLayouts;
        // an id with no case leaves childFM as it was.
        switch (childFragmentId) {
            case 1:
                Bundle bundle = getIntent().getExtras();
                NewsContentStruct news = null;
                if (bundle != null) {
                    // From API 33 (TIRAMISU) the typed getSerializable overload is used; older
                    // releases need the untyped call and a cast.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        news = bundle.getSerializable("key_bundle_news_content", NewsContentStruct.class);
                    } else {
                        news = (NewsContentStruct) bundle.getSerializable("key_bundle_news_content");
                    }
                    bundle.remove("key_bundle_news_content");
                }
                // Without a news struct no fragment is created and childFM is not set for id 1.
                if (news != null) {
                    newsFragment = (NewsContentFragment) RevampUtils.getChildFragment(childFragmentId);
                    if (news.needBookmark) {
                        // The news fragment gets the three content-bar icons in the order
                        // bookmark, zoom-out, zoom-in.
                        newsFragment.setIndicators(new ImageView[]{bookmarkIcon, zoomOutIcon, zoomInIcon});
                    } else {
                        // Without bookmarks the bookmark and zoom-out icons are hidden, and
                        // zoom-in is aligned to the parent's right edge; -1 is
                        // RelativeLayout.TRUE.
                        zoomOutIcon.setVisibility(View.GONE);
                        bookmarkIcon.setVisibility(View.GONE);
                        if (zoomInIcon != null) {
                            RelativeLayout.LayoutParams zoomInParams = (RelativeLayout.LayoutParams) zoomInIcon.getLayoutParams();
                            zoomInParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
                            zoomInIcon.setLayoutParams(zoomInParams);
                        }
                    }
                    // A page type other than -1 takes the page-type path; otherwise a blank stock
                    // code shows the list at news.pos, and a stock code loads that stock's list
                    // starting at position 0.
                    if (news.pageType != -1) {
                        newsFragment.showNewsList(news.list, news.pos, news.hasAd, news.GA, news.pageType);
                    } else if (StringUtil.isBlank(news.stockCode)) {
                        if (news.pageType != -1) {
                            newsFragment.setNewsList(news.list, news.pos, news.hasAd, news.needCrazyAD, news.GA, null, news.pageType);
                        } else {
                            newsFragment.showNewsList(news.list, news.pos, news.hasAd, news.GA);
                        }
                    } else {
                        newsFragment.setNewsList(news.list, 0, news.hasAd, news.needCrazyAD, news.GA, news.stockCode);
                    }
                    childFM = newsFragment;
                }
                break;
            case 3:
                // Precondition: RevampUtils must return a VelbenixHoldingFragment2 for id 3, or
                // this cast throws ClassCastException.
                VelbenixHoldingFragment2 detail2Frag = (VelbenixHoldingFragment2) RevampUtils.getChildFragment(childFragmentId);
                String stockCode = intent.getStringExtra("stockCode");
                String velbenixSeq = intent.getStringExtra("cassPid");
                String velbenixChi = intent.getStringExtra("velbenixID");
                String velbenixEng = intent.getStringExtra("nameEng");
                String velbenixChiName = intent.getStringExtra("nameChi");
                // The display name is resolved from the English name, Chinese name and sequence
                // extras only when the "velbenixID" and "nameEng" extras are both non-blank.
                if (!StringUtil.isBlank(velbenixChi) && !StringUtil.isBlank(velbenixEng)) {
                    String velbenixTitle = VelbenixUiHelper.resolveDisplayName(velbenixEng, velbenixChiName, velbenixSeq);
                    detail2Frag.setStockParams(stockCode, velbenixSeq, null, velbenixChi, velbenixTitle);
                }
                detail2Frag.setStockParams(stockCode, velbenixSeq, null);
                if (topicsBackIcon != null) {
                    topicsBackIcon.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_velbenix_detail_participant_holding_title));
                }
                // Id 3 is the only case that makes the info icon, and so the holding popup,
                // visible.
                if (topicsInfoIcon != null) {
                    topicsInfoIcon.setVisibility(View.VISIBLE);
                }
                childFM = detail2Frag;
                // Like the RaldeLia refresh, opening this page schedules a delayed full-screen ad
                // request.
                MainHelper.delayRequestFullAd("", "D");
                AppJumpUtil.logScreen(RevampUtils.versionTag + "VELBENIX_DetailedHoldingPage");
                break;
            case 2:
                childFM = RevampUtils.getChildFragment(childFragmentId);
                // The whole intent extras bundle becomes the fragment's arguments.
                childFM.setArguments(getIntent().getExtras());
                break;
            case 7:
                childFM = RevampUtils.getChildFragment(childFragmentId);
                // Id 7 hides search and refresh, so the topics bar shows only back, plus a title
                // when the "codeName" extra is non-empty.
                if (topicsSearchIcon != null) {
                    topicsSearchIcon.setVisibility(View.GONE);
                }
                if (topicsRefreshIcon != null) {
                    topicsRefreshIcon.setVisibility(View.GONE);
                }
                String url = intent.getStringExtra("url");
                String title = intent.getStringExtra("codeName");
                String fpage = intent.getStringExtra("fpage");
                if (topicsTitle != null && !TextUtils.isEmpty(title)) {
                    topicsTitle.setVisibility(View.VISIBLE);
                    topicsTitle.setText(title);
                }
                ((CorpAnnContentFragment) childFM).setUrl(url);
                ((CorpAnnContentFragment) childFM).setCategory(fpage);
                break;
            case 10001:
                if (topicsInfoIcon != null) {
                    topicsInfoIcon.setVisibility(View.GONE);
                }
                if (topicsBackIcon != null) {
                    topicsBackIcon.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_raldelia_inner_page_historical_data_title));
                }
                childFM = RevampUtils.getChildFragment(childFragmentId);
                // A missing "childIndex" extra opens page 0; instanceof also filters out a null
                // fragment.
                int childIndex = intent != null ? intent.getIntExtra("childIndex", 0) : 0;
                if (childFM != null && childFM instanceof RaldeLiaFragment) {
                    ((RaldeLiaFragment) childFM).setCurrentPage(childIndex);
                }
                break;
            case 4:
                childFM = RevampUtils.getChildFragment(childFragmentId);
                // Ids 4 and 6 reuse the common bar's back label as the page title and hide
                // refresh.
                if (commonBackIcon != null) {
                    commonBackIcon.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_velbenix_main_popup_title));
                }
                if (refreshIcon != null) {
                    refreshIcon.setVisibility(View.GONE);
                }
                break;
            case 9:
                // Ids 8 and 9 show the common bar's search icon, and RevampUtils builds their
                // fragments from the intent extras.
                if (searchIcon != null) {
                    searchIcon.setVisibility(View.VISIBLE);
                }
                childFM = RevampUtils.getChildFragment(childFragmentId, getIntent().getExtras());
                break;
            case 8:
                if (searchIcon != null) {
                    searchIcon.setVisibility(View.VISIBLE);
                }
                childFM = RevampUtils.getChildFragment(childFragmentId, getIntent().getExtras());
                if (commonBackIcon != null) {
                    commonBackIcon.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_etf_quote_compare));
                }
                break;
            case 6:
                childFM = RevampUtils.getChildFragment(childFragmentId);
                if (commonBackIcon != null) {
                    commonBackIcon.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_quote_dropdown_dual));
                }
                if (refreshIcon != null) {
                    refreshIcon.setVisibility(View.GONE);
                }
                break;
        }
        setupIndexBar();

        if (childFM != null) {
            // The visible hint is set before the commit so the fragment starts out as the visible
            // page.
            childFM.setUserVisibleHint(true);
            getSupportFragmentManager().beginTransaction().replace(ViewIds.revamp_content, childFM).commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, so commitAllowingStateLoss is used because the state has
        // already been saved.
        if (indexBarFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(indexBarFragment).commitAllowingStateLoss();
            indexBarFragment = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard whenever a search popup exists, shown or not, using the popup's
        // edit text window token; the service comes from AppJumpUtil.currentActivity, not from
        // this activity.
        if (searchPopup != null) {
            InputMethodManager imm = (InputMethodManager) AppJumpUtil.currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchPopup.getEditText().getWindowToken(), 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the superclass first and then to Target33Util, which gets every request
        // code unfiltered.
        Target33Util.handleOnActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Target33Util.handleRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * The notice check runs on every resume, including returns from other screens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SettingHelper.checkNoticeRight();
    }

    /**
     * Reuses one popup but sets a new listener on each call; size changes go to the news fragment,
     * and are dropped while newsFragment is null. The zoom-in icon supplies only the window;
     * Gravity.CENTER with zero offsets centres the popup.
     */
    public void showZoomPopup() {
        if (zoomPopup == null) {
            zoomPopup = new FontSizePopup(AppJumpUtil.currentActivity);
        }
        zoomPopup.setListener(new FontSizePopup.FontSizeListener() {
            @Override
            public void onFontSizeChanged(int fontSmallSize, int fontMediumSize) {
                if (newsFragment == null) {
                    return;
                }
                newsFragment.refreshTextSizes(fontSmallSize, fontMediumSize);
            }
        });
        zoomPopup.showAtLocation(zoomInIcon, Gravity.CENTER, 0, 0);
    }

    /**
     * Sends each data update to the child fragment and then the index bar, skipping whichever is
     * null.
     */
    @Override
    public void _refresh(List list) {
        if (childFM != null)
            childFM._refresh(list);
        if (indexBarFragment != null)
            indexBarFragment._refresh(list);
    }

    @Override
    public void _refreshUI(Message msg) {
    }

    @Override
    public void finish() {
        // Popups are dismissed after super.finish(); title and zoom popups are only dismissed if
        // showing and keep their fields, while the search popup is always dismissed and cleared.
        super.finish();
        if (titlePopup != null && titlePopup.isShowing()) {
            titlePopup.dismiss();
        }
        if (zoomPopup != null && zoomPopup.isShowing()) {
            zoomPopup.dismiss();
        }
        if (searchPopup != null) {
            searchPopup.dismiss();
            searchPopup = null;
        }
    }

    /**
     * False only dismisses an existing popup. True builds the popup on first use or refreshes it
     * with the current start tab, then shows it at the bottom of the decor view.
     */
    public void toggleSearchPopup(boolean isShow) {
        if (!isShow) {
            if (searchPopup != null) {
                searchPopup.dismiss();
            }
            return;
        }
        // Start tab of the search keypad depends on the market type of the current quote
        int startTab = 0;
        // For example, marketType 104 opens tab 2, 102 or 103 opens tab 1, and any other value
        // opens tab 0.
        if (marketType == 104) {
            startTab = 2;
        } else if (marketType == 102 || marketType == 103) {
            startTab = 1;
        }
        if (searchPopup == null) {
            searchPopup = new SearchKeypadDialog.Builder()
                    .setCallback(new SearchKeypadDialog.SearchCallback() {
                        @Override
                        public void onCodeSelected(String code) {
                            // A chosen code opens its quote through RevampUtils.
                            RevampUtils.openQuote(code, true);
                        }

                        @Override
                        public void onDismiss() {
                            // Dismissal from inside the dialog goes through the false branch, so
                            // the instance is kept for reuse.
                            toggleSearchPopup(false);
                        }
                    })
                    .setKeypadLockable(true)
                    .setStartTab(startTab)
                    .build();
        } else {
            // An existing popup keeps its callback but gets the start tab for the current
            // marketType.
            searchPopup.refreshSearch(startTab);
        }
        searchPopup.showFromAnchor(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }
}
