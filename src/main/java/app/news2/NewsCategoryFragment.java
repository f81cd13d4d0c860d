/*
 * Shows a news list for one category, with a bar of user-chosen category tags and a "+" dialog for
 * editing that set. The chosen filter is stored in shared preferences under "filterNews", and the
 * tag set under "category". loadFilterSettings maps the filter to language, pseudocategory and
 * categoryKey. sendRequest or the load-more callback then turns these into requestParams for
 * fetchNews. Each response is parsed on a worker thread and merged into newsIds, newsContents and
 * topNews. Copies of that data go to the adapter on the main handler, and message 0 tells the list
 * to redraw.
 */
package app.news2;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.CustomToast;
import com.talrotia.library.components.NewsFlowLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.FlowLayoutAdapter;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapters.NewsFavouriteAdapter;
import app.adapters.NewsImageAdapter;
import app.guide.GuideManager;
import app.news.NewsJsonParser;
import app.res.ArrayIds;
import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;
import app.text.AdRefreshCallback;
import quote.fields.QuoteSnapshot;

@SuppressLint({"ValidFragment", "SimpleDateFormat"})
public class NewsCategoryFragment extends RefreshContentFragment {
    // Gets merged rows through setData, which is posted to the main handler from fetchNews.
    // _refreshUI then redraws it.
    private NewsImageAdapter newsAdapter;
    private View rootView;
    private LayoutInflater inflater;
    // -1 stands for the all-news tag. The value is saved under "filterNews" and passed to each
    // response listener, so a reply for a filter the user has since left is dropped.
    public int filterType = -1;           //categories type
    private String categoryKey;
    // fetchNews sends requestUrl + requestParams. sendRequest and the load-more callback rebuild
    // them. An empty pseudoCategory leaves the pseudocategory parameter out of the query.
    private String requestUrl, requestParams, language = "TC", pseudoCategory = "";
    private PinnedHeaderListView listView;
    // Holds category values read from NewsHelper.getCategories, in saved order. -1 is the all-news
    // entry. Several methods replace it with a fresh read.
    private List<Integer> selectedFilters;  // filter checked state list store the item place
    private NewsFlowLayout tagLayout;
    private NewsFavouriteAdapter categoryAdapter;
    private AlertDialog categoryDialog;
    private AlertDialog.Builder dialogBuilder;
    private ImageView addTabButton;
    private FlowLayoutAdapter tagAdapter;
    // Holds one QuoteSnapshot per tag, whose subtitle is the category value as text. Tag-click
    // positions index into this list, so it must match the adapter the tag layout currently uses.
    private ArrayList filterItems;
    private Drawable selectedIcon, unselectedIcon;
    private final int firstIndex = 0, secondIndex = 1;
    LinearLayout tabContainer;
    // Paging cursor taken from the last response that carried it. Load-more sends it as
    // newsdate_newsid_to to ask for older rows.
    private String newsDate = "", newsId = "";
    // Maps a group id to its ArrayList of rows. newsIds keeps the group order and topNews is a
    // flat row list. All three are final and are cleared in place, so the fetch worker always
    // merges into the same objects.
    final Map newsContents = new HashMap();
    final ArrayList topNews = new ArrayList();
    final List newsIds = new ArrayList();
    // When true, the next sendRequest clears and refetches. When false, it only hides the loading
    // view. Visibility changes, errors, resets and scroll-to-top set it.
    private boolean needsReload = true;
    // Counts responses processed since the last clear. fetchNews uses it to stop offering the
    // load-more footer after ten pages.
    private int pageNumber = 0;
    // Full names feed the category dialog. shortCategoryNames gives the tag labels and the dialog
    // sizing.
    private List categoryNames = new ArrayList();
    private List shortCategoryNames = new ArrayList();

    // Re-reads filterType from preferences instead of taking the argument. Callers must therefore
    // save "filterNews" first. Then it drops all rows and forces a fresh request.
    private void resetAndReload(int filter) {
        loadFilterSettings();
        clearNewsData();
        needsReload = true;
        performRequest();
    }

    // Resets paging and empties the shared collections. The adapter notify and the loading-view
    // reset are posted, so they run on the main thread. Any exception here is swallowed.
    private void clearNewsData() {
        try {
            if (listView != null) {
                listView.setFooterVisibility(false);
            }
            pageNumber = 0;
            if (newsIds != null) newsIds.clear();
            if (newsContents != null) newsContents.clear();
            if (topNews != null) topNews.clear();

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (newsAdapter != null) {
                        newsAdapter.notifyDataSetChanged();
                    }
                    if (listView != null) {
                        listView.setLoadingView(false);
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    //get data to tablayout item
    private ArrayList buildFilterItems(List nameList) {
        // Builds one tag per saved category value, in saved order. -1 gets fixed labels. Any other
        // value v uses nameList.get(v), so nameList needs an entry for every category value, and
        // all three language names get the same text. If something throws, the list built so far
        // is returned.
        try {
            filterItems = new ArrayList<>();
            filterItems.clear();
            selectedFilters = NewsHelper.getCategories();
            for (int i = 0; i < selectedFilters.size(); i++) {
                final int itemValue = selectedFilters.get(i);
                QuoteSnapshot item = new QuoteSnapshot();
                if (selectedFilters.get(i) == -1) {
                    item.setNameSc("所有");
                    item.setNameEn("所有");
                    item.setNameTc("All News");
                    item.setSubtitle("-1");
                    filterItems.add(item);
                } else {
                    item.setNameSc((String) nameList.get(itemValue));
                    item.setNameEn((String) nameList.get(itemValue));
                    item.setNameTc((String) nameList.get(itemValue));
                    item.setSubtitle(itemValue + "");
                    filterItems.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filterItems;
    }

    //fetch news url
    private void fetchNews() {
        // The current filterType goes to the listener. On response it is compared with
        // requestCode, and when they differ the body is skipped.
        RequestCommand.send4StringData(new BaseResponseListener(filterType) {
            public void handleResponse(final String jsonString) {
                if (filterType == requestCode) {
                    // Parsing and merging run on a new thread. The finally block always sends
                    // message 0, so the loading views are cleared even when parsing throws.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            try {
                                List newIds = new ArrayList();
                                Map oldMap = new HashMap();
                                ArrayList topNewsList = new ArrayList();
                                // The parser fills newIds with group ids in order, oldMap with
                                // each group's rows, and topNewsList with flat rows. It returns a
                                // map that may hold the next paging cursor.
                                HashMap parsedData = NewsJsonParser.parseNewsRowsGrouped(jsonString, newIds, oldMap, topNewsList);


                                // The cursor is updated only when the keys are present. Otherwise
                                // the next load-more reuses the previous cursor.
                                if (parsedData.containsKey("newsdate2")) {
                                    newsDate = "" + parsedData.get("newsdate2");
                                }

                                if (parsedData.containsKey("newsid")) {
                                    newsId = "" + parsedData.get("newsid");
                                }
                                // Merges groups across pages. Example: page one gives [A,B] and
                                // page two gives [B,C]. newsIds becomes [A,B,C], and B's list
                                // holds page-one rows followed by page-two rows.
                                for (int i = 0; i < newIds.size(); i++) {
                                    if (!newsIds.contains(newIds.get(i))) {
                                        newsIds.add((String) newIds.get(i));
                                        newsContents.put((String) newIds.get(i), (ArrayList) oldMap.get(newIds.get(i)));

                                    } else {
                                        ((ArrayList) newsContents.get(newIds.get(i))).addAll((Collection) oldMap.get(newIds.get(i)));
                                        newsContents.put((String) newIds.get(i), ((ArrayList) newsContents.get(newIds.get(i))));
                                    }
                                }
                                topNews.addAll(topNewsList);
                                // The id order and map are copied before ads are added, and the
                                // group lists inside them are the same objects. Ads are inserted
                                // only when appsFlyerEnabled is false.
                                final ArrayList newsIdsList2 = new ArrayList(newsIds);
                                final HashMap contentMap2 = new HashMap(newsContents);
                                if (!AppJumpUtil.appsFlyerEnabled) {
                                    NewsHelper.insertAdMapsIntoGroups(newsIdsList2, contentMap2);
                                }
                                // The list may lay out at any time on the main thread: its adapter takes the new rows
                                // there, just before message 0 tells it of them.
                                final ArrayList topNews2 = new ArrayList(topNews);
                                mHandler.post(() -> newsAdapter.setData(newsIdsList2, contentMap2, topNews2));
                                // The footer stays on only while at most nine pages have loaded
                                // and this page brought at least 100 top rows. Example: a full
                                // 100-row page as the third page keeps it shown. The tenth
                                // response hides it whatever its size.
                                pageNumber++;
                                if (pageNumber <= 9  && topNewsList.size() >= 100) {
                                    listView.setFooterVisibility(true);
                                } else {
                                    listView.setFooterVisibility(false);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            } finally {
                                mHandler.sendEmptyMessage(0);
                            }
                        }
                    }.start();
                }
            }

            @Override
            public void onResponse(Object o) {
                this.handleResponse((String) o);
            }
        }, new RefreshOnErrorListener(), requestUrl + requestParams, "");
    }

    //get language of news
    private String getLanguageCode() {
        // SC is checked before ENG, and anything else falls back to TC.
        return SettingHelper.checkNewsLan(SettingHelper.SC) ? "SC" :
                SettingHelper.checkNewsLan(SettingHelper.ENG) ? "EN" : "TC";
    }

    //set language and category parameters for the current filter
    private void loadFilterSettings() {

        // A set NewsHelper.paused flag forces filter 1, persists it and clears the flag, so only
        // the next load is affected. Otherwise the saved filter is read, with the current field as
        // fallback (-1 on a fresh fragment).
        if (NewsHelper.paused) {
            filterType = 1;
            NewsHelper.getFavouritePrefs().edit().putInt("filterNews", filterType).apply();
            NewsHelper.paused = false;
        } else {
            filterType = NewsHelper.getFavouritePrefs().getInt("filterNews", filterType);

        }

        // Maps the filter value to request language, pseudocategory and the categoryKey used for
        // screen logging and news-detail tags. Values outside -1..15 match no case and keep the
        // previous settings.
        switch (filterType) {
            case -1:
                pseudoCategory = "";
                language = getLanguageCode();
                categoryKey = "latest";
                break;
            // Offers only SC or TC here, never EN. sendRequest also switches the section to
            // EC_PUSH for this filter.
            case 0:
                pseudoCategory = "";
                language = SettingHelper.checkNewsLan(SettingHelper.SC) ? "SC" : "TC";
                categoryKey = "editorchoice";
                break;
            case 1:
                language = getLanguageCode();
                // Unlike the others, the pseudocategory depends on the news language, with TC
                // checked first, then SC, else EN.
                pseudoCategory = SettingHelper.checkNewsLan(SettingHelper.TC) ? "_Z5TC_" :
                        SettingHelper.checkNewsLan(SettingHelper.SC) ? "_Z5SC_" : "_Z5EN_";
                categoryKey = "blocktrade";
                break;
            case 2:
                language = getLanguageCode();
                pseudoCategory = "_Z4_";
                categoryKey = "china";
                break;
            case 3:
                language = getLanguageCode();
                pseudoCategory = "_Z2_";
                categoryKey = "market";
                break;
            case 4:
                language = getLanguageCode();
                pseudoCategory = "_Z7_";
                categoryKey = "brokerreport";
                break;
            case 5:
                language = getLanguageCode();
                pseudoCategory = "_Z8_";
                categoryKey = "macro";
                break;
            case 6:
                language = getLanguageCode();
                pseudoCategory = "_Z3_";
                categoryKey = "economy";
                break;
            case 7:
                language = getLanguageCode();
                pseudoCategory = "_Z9_";
                categoryKey = "company";
                break;
            case 8:
                language = getLanguageCode();
                pseudoCategory = "_Z6_";
                categoryKey = "result";
                break;
            case 9:
                language = getLanguageCode();
                pseudoCategory = "_Z10_";
                categoryKey = "property";
                break;
            case 10:
                pseudoCategory = "_Z12_";
                language = getLanguageCode();
                categoryKey = "ipo";
                break;
            case 11:
                language = getLanguageCode();
                pseudoCategory = "_Z15_";
                categoryKey = "forexmetals";
                break;
            case 12:
                language = getLanguageCode();
                pseudoCategory = "_Z14_";
                categoryKey = "warrant";
                break;
            case 13:
                language = getLanguageCode();
                pseudoCategory = "_Z18_";
                categoryKey = "dailyrecommend";
                break;
            case 14:
                language = getLanguageCode();
                pseudoCategory = "_Z19_";
                categoryKey = "RMB";
                break;
            case 15:
                // Like case 0, only SC or TC is offered for this category.
                language = SettingHelper.checkNewsLan(SettingHelper.SC) ? "SC" : "TC";
                pseudoCategory = "_Z17_";
                categoryKey = "ashare";
                break;
        }

    }

    //load older news after the last received date and id
    private void setupListRefresh() {
        // Load-more repeats sendRequest's parameters and adds the cursor. newsDate is URL-encoded,
        // newsId is not, and the two are joined by "_". fetchNews merges rather than clears, so
        // older rows are appended below the current ones.
        listView.setLoadMoreFooter();
        listView.setLoadMoreCallback(new AdRefreshCallback() {
            @Override
            public void onLoadMore() {
                requestUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_news_url);
                StringBuilder paramsBuilder = new StringBuilder();
                paramsBuilder.append("?lang=").append(language).append("&section=")
                        .append(filterType == 0 ? "EC_PUSH" : "REALTIME")
                        .append("&packagecd=IQ")
                        .append(StringUtil.isBlank(pseudoCategory) ? "" : "&pseudocategory=" + pseudoCategory)
                        .append("&isrestricted=").append(AppJumpUtil.getCategory())
                        .append("&newsdate_newsid_to=").append(NewsHelper.urlEncode(newsDate)).append("_").append(newsId)
                        .append("&newsver=").append("3");

                requestParams = paramsBuilder.toString();

                fetchNews();
                MainHelper.delayRequestFullAd("");
            }
        });
    }

    //update tag and checked state
    private void updateFilterTags() {
        // Reads the saved filter and swaps the "+" icon to the unselected look only for all news.
        // indexOf gives -1 when the filter is not among the tags, and that -1 is passed to
        // setSelecPos.
        try {
            int currentFilter = NewsHelper.getFavouritePrefs().getInt("filterNews", filterType);
            addTabButton.setImageDrawable(currentFilter == -1 ? unselectedIcon : selectedIcon);
            selectedFilters = NewsHelper.getCategories();
            int index = selectedFilters.indexOf(currentFilter);
            tagLayout.setSelecPos(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //+ icon
    private void showCategoryDialog() {
        // Inflates the category picker, shows it on the current activity, and sizes it from the
        // short names list.
        View dialogView = inflater.inflate(LayoutRes.com_talrotia_news_talrotia_news_favourite_pop, null);
        final ListView dialogList = dialogView.findViewById(ViewIds.lv_dialogList);
        ((TransTextView) dialogView.findViewById(ViewIds.title)).setText(AppJumpUtil.getResString(StringRes2.com_talrotia_news_talrotia_category));

        dialogBuilder = new AlertDialog.Builder(AppJumpUtil.currentActivity).setView(dialogView);
        categoryDialog = dialogBuilder.show();
        AppJumpUtil.resizeDialog(shortCategoryNames, 16, .85, .7, categoryDialog);
        dialogList.setAdapter(categoryAdapter);

        categoryDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Closing the dialog also closes guide 15 if it is still showing.
                if (GuideManager.isShowingGuide(15)) {
                    GuideManager.setGuideCancelable(false);
                    GuideManager.dismissCurrentGuide(mHandler);
                }
                try {
                    // Compares the saved tag set and filter against the "temp" copies. Only on a
                    // change does it rebuild the tag layout and reload. It then stores the current
                    // values as the new baseline, so the next dismiss compares against them.
                    if (AppJumpUtil.currentFragment instanceof NewsMainFragment) {
                        String currentCategory = NewsHelper.getFavouritePrefs().getString("category", "");
                        String savedCategory = NewsHelper.getFavouritePrefs().getString("tempCategory", "");
                        int currentFilter = NewsHelper.getFavouritePrefs().getInt("filterNews", 0);
                        int savedFilter = NewsHelper.getFavouritePrefs().getInt("tempFilterNews", 0);
                        if (!currentCategory.equals(savedCategory) || currentFilter != savedFilter) {
                            // buildFilterItems also reassigns filterItems, so tag-click positions
                            // match the rebuilt adapter.
                            tagLayout.setAdapter(new FlowLayoutAdapter(AppJumpUtil.currentActivity, buildFilterItems(shortCategoryNames)));
                            updateFilterTags();
                            resetAndReload(0);
                            NewsHelper.getFavouritePrefs().edit().putString("tempCategory", currentCategory).apply();
                            NewsHelper.getFavouritePrefs().edit().putInt("tempFilterNews", currentFilter).apply();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MainHelper.delayRequestFullAd("");
            }
        });

        //after dialog show
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                final int[] position = new int[2];
                ImageView iconMark = dialogList.getChildAt(0).findViewById(ViewIds.icon_mark);
                iconMark.getLocationOnScreen(position);
            }
        });
    }

    //dismissCategoryDialog
    public void dismissCategoryDialog() {
        // Guards against a dialog that was never shown or is already closed.
        if (categoryDialog != null && categoryDialog.isShowing()) {
            categoryDialog.dismiss();
        }
    }

    //set all view and events
    private void initViews() {
        // Reads the selected and unselected "+" icons from the theme. The TypedArray is recycled
        // right after both drawables are taken.
        TypedArray tacts = inflater.getContext().obtainStyledAttributes(new int[]{AttrRes.com_talrotia_flowmore_select, AttrRes.com_talrotia_flowmore_unselect});
        selectedIcon = tacts.getDrawable(0);
        unselectedIcon = tacts.getDrawable(1);
        tacts.recycle();

        tabContainer = rootView.findViewById(ViewIds.ll);
        addTabButton = rootView.findViewById(ViewIds.add_tab);
        tagLayout = rootView.findViewById(ViewIds.taglayout);
        AppJumpUtil.setViewSize(addTabButton, 25, 25);

        listView = (PinnedHeaderListView) rootView.findViewById(ViewIds.news_talrotia_list);

        categoryNames = Arrays.asList(AppJumpUtil.appResources.getStringArray(ArrayIds.com_talrotia_news_talrotia_news_array));
        shortCategoryNames = Arrays.asList(AppJumpUtil.appResources.getStringArray(ArrayIds.com_talrotia_news_talrotia_news_array_short));
        // filterItems must be built before the adapter wraps it, and tag clicks index into the
        // same list.
        filterItems = buildFilterItems(shortCategoryNames);
        tagAdapter = new FlowLayoutAdapter(AppJumpUtil.currentActivity, filterItems);


        updateFilterTags();
        tagLayout.setAdapter(tagAdapter);
        tagLayout.setTagClickListener(new NewsFlowLayout.OnTagClickListener() {
            @Override
            public void onTagClick(int position, int nextIndex) {
                // A position of -1 is ignored.
                if (position == -1) {
                    return;
                }
                try {
                    if (filterItems != null && filterItems.size() > position) {
                        // The tag's subtitle holds the category value. Both "filterNews" and
                        // "tempFilterNews" are written, so a later dialog dismiss does not count
                        // this tap as a change. Only NumberFormatException is caught here.
                        int subTitleInt = StringUtil.parseIntSafe(((QuoteSnapshot) filterItems.get(position)).getSubtitle());
                        NewsHelper.getFavouritePrefs().edit().putInt("filterNews", subTitleInt).apply();
                        NewsHelper.getFavouritePrefs().edit().putInt("tempFilterNews", subTitleInt).apply();
                        filterType = subTitleInt;
                        resetAndReload(subTitleInt);
                        updateFilterTags();
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                MainHelper.delayRequestFullAd("");
            }
        });


        // Dialog row positions are used directly as category values, so categoryNames must be
        // ordered by value.
        categoryAdapter = new NewsFavouriteAdapter(AuxiliaryUtil.getCurActivity(), categoryNames);

        //+ icon click
        addTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showCategoryDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        categoryAdapter.setListener(new NewsFavouriteAdapter.OnItemActionListener() {
            @Override
            public void onIconClick(View view, String data, final int position) {
                try {
                    NewsHelper.getFavouritePrefs().edit().putInt("filterNews", position).apply();
                    filterType = position;
                    updateFilterTags();
                    if (categoryDialog != null) {
                        categoryDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTextClick(View view, String data, int position) {
                // Toggles a category in the saved tag set. Removal drops the first matching entry.
                // Adding is refused with a toast once four entries exist: a list of 3 may grow to
                // 4, a list of 4 may not.
                try {
                    selectedFilters = NewsHelper.getCategories();
                    if (selectedFilters == null) {
                        return;
                    }
                    if (selectedFilters.contains(position)) {
                        for (int i = 0; i < selectedFilters.size(); i++) {
                            if (selectedFilters.get(i).equals(position)) {
                                selectedFilters.remove(i);
                                break;
                            }
                        }
                    } else {
                        if (selectedFilters.size() > 3) {
                            CustomToast.makeText(inflater.getContext(), AppJumpUtil.getResString(StringRes2.com_talrotia_news_talrotia_category_stint), 0L).show();
                            return;
                        }
                        selectedFilters.add(position);
                    }
                    // The list is sorted ascending, so -1 (all news) comes first, then saved as a
                    // comma-joined string. The tag layout itself is rebuilt only on dismiss.
                    Collections.sort(selectedFilters);
                    NewsHelper.getFavouritePrefs().edit().putString("category", NewsHelper.joinList(selectedFilters, ",")).apply();
                    categoryAdapter.notifyDataSetChanged();
                    updateFilterTags();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        setupListRefresh();
        newsAdapter = new NewsImageAdapter();
        newsAdapter.setShowTopic(true);
        listView.setAdapter(newsAdapter);
        listView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapterView, View view, int section, int position, long id) {
                // Rows with id -1 are ignored. isNeedAd ends up true only when chart mode is
                // nonzero and appsFlyerEnabled is false, the same case in which fetchNews inserts
                // ads.
                if (id == -1) return;
                boolean isNeedAd = LoginState.getChartMode() == 0 || AppJumpUtil.appsFlyerEnabled;
                isNeedAd = !isNeedAd;

                // Ad rows do not open a news detail.
                if (isNeedAd && NewsHelper.isAdPosition(id)) {
                    return;
                }

                if (AppJumpUtil.currentFragment instanceof NewsMainFragment) {
                    NewsMainFragment instance = (NewsMainFragment) AppJumpUtil.currentFragment;
                    // id is used as an index into the adapter's allData. categoryKey tags the
                    // detail screen.
                    instance.showNewsDetail(newsAdapter.allData, (int) id, isNeedAd, "News_NewsContent_" + categoryKey);
                }
            }

            @Override
            public void onSectionClick(AdapterView adapterView, View view, int i, long l) {

            }

        });

    }


    @Override
    public void _refreshUI(Message msg) {
        // Message 0 is sent after every fetch attempt and clears both loading indicators. Message
        // 1 only redraws the rows.
        switch (msg.what) {
            case 0:
                setLoadingVisibility(false);
                listView.setLoadingView(false);
                newsAdapter.notifyDataSetChanged();
                break;
            case 1:
                newsAdapter.notifyDataSetChanged();
                break;
            default:
                break;

        }
    }

    //measure the tab container's position on screen
    public void adjustScrollPosition() {
        // A set refreshing flag is consumed once, and the measurement is skipped for that call.
        if (!NewsHelper.refreshing) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    int[] location = new int[2];
                    tabContainer.getLocationOnScreen(location);
                    int targetY = location[1] + (tabContainer.getHeight() / 2);

                }
            });
        } else {
            NewsHelper.refreshing = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GuideManager.dismissCurrentGuide(mHandler);
        // The inflater is kept for the dialog and the toast later.
        this.inflater = inflater;
        rootView = inflater.inflate(LayoutRes.com_talrotia_news_talrotia_news, null);

        // Filter settings are loaded before initViews so the request fields and tag state start
        // from the saved filter.
        loadFilterSettings();
        initViews();
        return createView(rootView);
    }

    public void onDestroy() {
        super.onDestroy();
        // Resets to all news, which loadFilterSettings falls back to when nothing is saved.
        filterType = -1;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes and drops the dialog so it does not outlive the fragment's views.
        dismissCategoryDialog();
        categoryDialog = null;
    }

    @Override
    public boolean refreshChildAndScrollTop() {

        // Returns false when there is no list or it is already at the top. Otherwise it jumps to
        // the top, forces a reload and returns true.
        if (listView == null || listView.getScroll() == 0) {

            return false;
        }
        listView.setSelection(0);
        needsReload = true;
        performRequest();
        return true;
    }

    //send request to backend to  request News
    public void sendRequest() {
        // Logs the screen only once a filter has set categoryKey.
        if (categoryKey != null) {
            AppJumpUtil.logScreen("News_Categorized_" + categoryKey);
        }
        requestUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_news_url);
        StringBuilder paramsBuilder = new StringBuilder();
        // Example: filter 3 in TC gives
        // "?lang=TC&section=REALTIME&packagecd=IQ&pseudocategory=_Z2_&isrestricted=" +
        // getCategory() + "&newsver=3".
        paramsBuilder.append("?lang=").append(language)
                .append("&section=").append(filterType == 0 ? "EC_PUSH" : "REALTIME")
                .append("&packagecd=IQ").append(StringUtil.isBlank(pseudoCategory) ? "" : "&pseudocategory=" + pseudoCategory)
                .append("&isrestricted=").append(AppJumpUtil.getCategory()).append("&newsver=").append("3");
        requestParams = paramsBuilder.toString();
        // Only a pending reload clears rows, fetches the first page and requests ads, then clears
        // the flag. Otherwise only the loading view is hidden.
        if (needsReload) {
            clearNewsData();
            fetchNews();
            NewsHelper.loadNewsAds(mHandler, newsAdapter, "News");
            needsReload = false;
        } else {
            setLoadingVisibility(false);
        }
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Becoming visible marks a reload as pending, and hiding cancels it. When shown, the tab
        // container is measured.
        NewsCategoryFragment.this.needsReload = isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            adjustScrollPosition();
        }
    }

    // After the base error handling, flags a reload so the next request starts from scratch.
    private class RefreshOnErrorListener extends AppJumpUtil.RefreshErrorListener {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            super.onErrorResponse(volleyError);
            needsReload = true;
        }
    }

    // Android recreates fragments through a public no-argument constructor.
    public NewsCategoryFragment() {
    }

}
