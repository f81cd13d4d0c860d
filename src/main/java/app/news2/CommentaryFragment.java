/*
 * Shows commentary news in two modes. Mode 0 is a sectioned list of the latest commentary. Mode 2
 * is a flat list of one author topic, with that topic's avatar, name and source in a header. A
 * popup lists authors by group; tapping an author, or an avatar in the sectioned list, calls
 * showTopic, which switches the mode, fills the header and requests that topic's rows. Static
 * pending fields carry a chosen topic, row or news id across fragment instances, and sendRequest
 * consumes them. Avatars are looked up first in a memory LRU, then in a disk LRU, then fetched
 * from the network.
 */
package app.news2;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LiveDataBus;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.RequestUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.contants.LiveDataBusKeys;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.jakewharton.disklrucache.DiskLruCache;

import app.adapters.NewsSectionAdapter;
import app.news.NewsJsonParser;

import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 評論
 */
public class CommentaryFragment extends RefreshContentFragment {
    /**
     * 評論列表頁
     */
    private PinnedHeaderListView headerListView;
    /**
     * Base URL for the grouped latest-commentary request (mode 0) and for the topic lookup in
     * requestTopicNews; it is read from resources in initViews.
     */
    String newsUrl;
    /**
     * Although it is read like a label, loadContent in mode 2 uses this string as the base URL of
     * the per-topic request.
     */
    String commentListLabel;
    private TransTextView latestTitleView;
    private TransTextView listTitleView;
    /**
     * 作者列表頁下方文字
     */
    private TransTextView lineupView;
    /**
     * Header avatar in mode 2. Its tag holds the image key, and showAvatar and loadAvatar check
     * the tag before setting a bitmap, so a late load for an older topic is not shown.
     */
    private ImageView authorImage;
    /**
     * Fallback bitmap shown while an avatar loads, when no image URL is known, or when a download
     * fails; it is cleared in onDestroyView and set again by initViews.
     */
    private Bitmap defaultAvatar;
    /**
     * 評論頁
     */
    private View listLayout, contentLayout;
    private TransTextView topicText, nameText;
    private View rootView;
    private TextView switchButton;
    private AuthorPopup authorPopup;
    /**
     * Memory cache keyed by the same string used as a view tag (an image URL, or a topic string in
     * the sectioned list). Its size is counted in bytes through sizeOf.
     */
    private LruCache imageCache;
    /**
     * Opened in initCaches, flushed in onPause and closed in onDestroy. It stays null if opening
     * failed, and loadAvatar then downloads images without writing them to disk.
     */
    private DiskLruCache diskCache;
    private AuthorListAdapter headerAdapter;
    private LatestAdapter latestAdapter;
    /**
     * Id of the author request whose response may still update the list
     */
    private int requestType;
    /**
     * Fires on the author-info bus key. Updates are skipped while the fragment is hidden, so a
     * hidden tab does not redraw its lists.
     */
    private Observer authorInfoObserver = new Observer<Object>() {
        @Override
        public void onChanged(Object o) {
            if (!visibleToUser) {
                return;
            }
            refreshAdapters();
        }
    };
    /**
     * Kept in step by setUserVisibleHint and read by authorInfoObserver.
     */
    private boolean visibleToUser = false;
    /**
     * 記錄第二頁面最新列表的item
     */
    public ArrayList latestNews = new ArrayList();
    /**
     * 0: 最新評論 2: Author News
     */
    public int mode = 0;
    /**
     * Request language
     */
    private String language = "TC";
    /**
     * URL-encoded source of the shown topic, sent as the topicprefix query parameter in mode 2. It
     * is null until showTopic runs with an item.
     */
    private String topicPrefix = null;
    /**
     * Topic that the next sendRequest opens instead of the default list. It is static, so it
     * survives a new fragment instance, and it is set back to null once shown.
     */
    private static NewsItem pendingTopic;
    /**
     * One-shot flag: sendRequest uses it to restore a saved news id or popup row, then clears it
     * on every path.
     */
    private static boolean pendingAutoOpen;
    /**
     * Last topic passed to showTopic, so initViews can rebuild the header when the view is
     * recreated while mode is 2.
     */
    private static NewsItem lastTopic;
    /**
     * Group index into NewsHelper's key list and row index within that group, as recorded from the
     * popup; -1 means nothing is selected.
     */
    private static int selectedGroup = -1;
    private static int selectedChild = -1;
    /**
     * News id whose topic requestTopicNews looks up on the server. It is set after an avatar tap
     * in the sectioned list.
     */
    private static String pendingNewsId;

    /**
     * Takes effect only at the next sendRequest, which resets it to false.
     */
    public static void setAutoOpen(boolean autoOpen) {
        pendingAutoOpen = autoOpen;
    }

    /**
     * Consumed by the next sendRequest if NewsHelper's key list is not empty.
     */
    public static void setPendingTopic(NewsItem item) {
        pendingTopic = item;
    }

    /**
     * Clears all three saved selections, so a later auto-open restores only the newest choice.
     */
    private void resetSelection() {
        selectedGroup = -1;
        selectedChild = -1;
        pendingNewsId = null;
    }

    /**
     * Author picker shown from switchButton. Its header row returns to mode 0, and taps in the
     * inner grid switch to a topic through showTopic.
     */
    class AuthorPopup extends PopupWindow {
        private ListView listView;
        private View popupView;
        private View headerView;
        private AuthorNewsAdapter adapter;

        AuthorPopup() {
            setupContent();
            setContentView(popupView);
            setWidth(AppJumpUtil.screenValue);
            int h = AppJumpUtil.screenWidth;
            setHeight(h);
            setFocusable(true);
            // ARGB colour with alpha 0xB0 (176 of 255, about 69%) over black, which dims the
            // content behind the popup.
            ColorDrawable cd = new ColorDrawable(0xB0000000);
            setBackgroundDrawable(cd);
        }

        /**
         * The header is added before setAdapter because older ListView versions reject
         * addHeaderView after an adapter is set.
         */
        private void setupContent() {
            popupView = View.inflate(AppJumpUtil.appContext, LayoutRes.com_talrotia_news_authors_pop, null);
            listView = (ListView) popupView.findViewById(ViewIds.listView1);
            headerView = View.inflate(AppJumpUtil.appContext, LayoutRes.com_talrotia_news_authors_list_header, null);
            listView.addHeaderView(headerView);
            listView.setDivider(null);
            listView.setDividerHeight(0);
            adapter = new AuthorNewsAdapter(NewsHelper.getTypeMap(), NewsHelper.getKeyList(),
                    new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView parent, View v, int position, long id) {
                            // Any exception, such as a failed cast of the grid adapter, is caught
                            // so that a bad row cannot crash the tap handler.
                            try {
                                NewsItem item = (NewsItem) parent.getItemAtPosition(position);
                                if (parent.getAdapter() != null) {
                                    // Records group and row after clearing older choices, so
                                    // sendRequest can rebuild the same topic from NewsHelper's
                                    // type map when auto-open is set.
                                    resetSelection();
                                    selectedGroup = ((AuthorNewsAdapter.AuthorGridAdapter) parent.getAdapter()).getSelectedPosition();
                                    selectedChild = position;
                                }
                                if (item != null) {
                                    // Each tap takes a new request id, and a topic
                                    // response is applied only while its id still matches this
                                    // value. Two quick taps on different rows therefore let only
                                    // the later request fill the list.
                                    requestType++;
                                    authorImage.setTag(item.getImageUrl());
                                    showAvatar(authorImage, item.getImageUrl(), item.getDate());
                                    showTopic(item);
                                    // Runs after showTopic because decodeTopic reads the
                                    // topicPrefix that showTopic has just encoded.
                                    AppJumpUtil.logScreen("News_Commentary_" + decodeTopic(topicPrefix));
                                } else {
                                    // A tap on an empty cell blanks the header and empties the
                                    // topic list without sending a request.
                                    nameText.setText(null);
                                    topicText.setText(null);
                                    authorImage.setImageDrawable(null);
                                    latestAdapter.items.clear();
                                    latestAdapter.notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // When the appsFlyerEnabled flag is false, each tap also asks for a
                            // delayed full-screen ad.
                            if (false == AppJumpUtil.appsFlyerEnabled) {
                                MainHelper.delayRequestFullAd("");
                            }
                        }

                    });
            listView.setAdapter(adapter);
            // These fragment fields come from the popup header, so they stay null until the first
            // popup is built; switchButton's handler builds the popup before calling setTabLabels.
            latestTitleView = (TransTextView) headerView.findViewById(ViewIds.title);
            listTitleView = (TransTextView) headerView.findViewById(ViewIds.lasted);
            lineupView = (TransTextView) popupView.findViewById(ViewIds.lineup);
            // Resource labels set here are overwritten by setTabLabels each time the popup is
            // shown.
            latestTitleView.setText("  " + AppJumpUtil.getResString(StringRes2.com_talrotia_news_lasted_commentary_title));
            listTitleView.setText("  " + AppJumpUtil.getResString(StringRes2.com_talrotia_news_lasted_commentary_list));
            listTitleView.setOnClickListener(clickListener);
            ((ImageView) popupView.findViewById(ViewIds.close)).setOnClickListener(clickListener);
        }

        public void refreshAuthors() {
            if (adapter != null) {
                adapter.updateData(NewsHelper.getTypeMap(), NewsHelper.getKeyList());
            }
        }

        /**
         * Anchored to the fragment's root view, so the popup can only be shown while that view
         * exists.
         */
        public void showPopup() {
            showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
        }

        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The header row leaves topic mode: it dismisses the popup, switches to mode 0
                    // and reloads the sectioned list.
                    if (v.getId() == ViewIds.lasted) {
                        AuthorPopup.this.dismiss();
                        mode = 0;
                        switchMode(mode);
                        loadContent();
                        AppJumpUtil.logScreen("News_Commentary_latest");
                        MainHelper.delayRequestFullAd("");
                    } else if (v.getId() == ViewIds.close) {
                        AuthorPopup.this.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Caches are set up before the views because initViews may call showTopicHeader, which
        // reads both caches when mode is still 2.
        rootView = inflater.inflate(LayoutRes.com_talrotia_news_commentary, null);
        initCaches();
        initViews();
        // Bound to this fragment's lifecycle, so the observer stops when the fragment is
        // destroyed.
        LiveDataBus.getInstance().with(LiveDataBusKeys.notifyAuthorInfoKey).observe(this, authorInfoObserver);
        return createView(rootView);
    }

    private void initViews() {
        if(rootView == null) return;
        commentListLabel = AppJumpUtil.getResString(StringRes2.com_talrotia_news_comment_list);
        newsUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_news_url);
        contentLayout = rootView.findViewById(ViewIds.content_ly);
        // Assumes the default avatar resource decodes to a BitmapDrawable; any other drawable type
        // would fail the cast.
        defaultAvatar = ((BitmapDrawable) AppJumpUtil.getDrawableSafe(DrawableRes.com_talrotia_commentary_avator)).getBitmap();
        switchButton = (TextView) rootView.findViewById(ViewIds.button1);
        // The lists are built first because switchMode and showTopicHeader below use
        // headerListView, listLayout, authorImage and the text views they assign.
        initHeaderList();
        initLatestList();
        AppJumpUtil.setScaledTextSize(switchButton, 18f);
        // The popup is built lazily on the first tap and reused until onDestroyView drops it.
        switchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (authorPopup == null) {
                    authorPopup = new AuthorPopup();
                }
                setTabLabels(latestTitleView, listTitleView, lineupView);
                authorPopup.showPopup();
            }
        });
        // Mode is kept across view recreation, so visibility is restored here, and in mode 2 the
        // header is refilled from the static lastTopic.
        switchMode(mode);
        if (mode == 2) {
            showTopicHeader(lastTopic);
        }

    }

    private void initCaches() {
        // The (int) cast applies to maxMemory before the division. For example, a 256 MB heap
        // gives 268435456 / 8 = 33554432 bytes (32 MB) for avatars.
        final int cacheSize = (int) Runtime.getRuntime().maxMemory() / 8;
        // Each call replaces the memory cache, so bitmaps cached by an earlier view are dropped.
        imageCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in bytes rather than
                // number of items.
                return bitmap.getByteCount();
            }
        };
        // An open disk cache is kept across view recreation; it is reopened only after onDestroy
        // closed it or an earlier open failed.
        if (diskCache != null && !diskCache.isClosed()) {
            return;
        }
        try {
            File diskCacheFile = NewsHelper.getCacheFile(AppJumpUtil.appContext, "author");
            if (!diskCacheFile.exists()) {
                diskCacheFile.mkdirs();
            }
            // One value per entry and a 10 * 1024 * 1024 = 10485760-byte cap. Passing the app
            // version code makes DiskLruCache discard entries written under a different version.
            diskCache = DiskLruCache.open(diskCacheFile,
                    NewsHelper.getVersionCode(AppJumpUtil.appContext), 1, 10 * 1024 * 1024);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 最新列表
     */
    private void initLatestList() {
        listLayout = rootView.findViewById(ViewIds.article_view);
        ListView list = (ListView) rootView.findViewById(ViewIds.listView1);
        list.setAdapter(latestAdapter = new LatestAdapter());
        list.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                // latestNews is the row copy taken in loadContent before ads are inserted, and the
                // row position is passed as the id.
                openNewsItem(latestNews, id, !AppJumpUtil.appsFlyerEnabled);
            }
        });
        authorImage = (ImageView) rootView.findViewById(ViewIds.imageView1);
        topicText = (TransTextView) rootView.findViewById(ViewIds.topic);
        nameText = (TransTextView) rootView.findViewById(ViewIds.name);
    }

    private void initHeaderList() {
        // The adapter is given empty containers. Mode 0 of loadContent later clears and refills
        // these same lists in place, so the adapter never needs new references.
        headerListView = (PinnedHeaderListView) rootView.findViewById(ViewIds.pinnedHeaderListView1);
        ArrayList sections = new ArrayList();
        HashMap itemsBySection = new HashMap();
        ArrayList allItems = new ArrayList();
        headerAdapter = new AuthorListAdapter();
        headerAdapter.setData(sections, itemsBySection, allItems);
        headerListView.setAdapter(headerAdapter);
        headerListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                openNewsItem(headerAdapter.allData, id, !AppJumpUtil.appsFlyerEnabled);
            }
        });
        // Default request language from the global setting; showTopic may later replace it with
        // the topic's own tag.
        language = currentLanguage();
    }

    /**
     * isFull ends up true only when the chart mode is nonzero and the caller passed true. For
     * example, with chart mode 0 it is false whatever was passed, and ad positions are then not
     * skipped.
     */
    private void openNewsItem(ArrayList news, long id, boolean isFull) {
        if (LoginState.getChartMode() != 0 && isFull) {
            isFull = true;
        } else {
            isFull = false;
        }
        if (isFull) {
            boolean adItem = NewsHelper.isAdPosition(id);
            if(adItem)return;
        }
        BaseFragment fg = AppJumpUtil.currentFragment;
        // The detail screen opens only when the current fragment is the news main fragment;
        // otherwise the tap does nothing.
        if (fg != null && fg instanceof NewsMainFragment) {
            if (news == null) return;
            ((NewsMainFragment) fg).showNewsDetail(news, (int) id, isFull, null, 2);
        }
    }

    /**
     * Sectioned list of the latest commentary. Each row is a parsed HashMap keyed by headline,
     * newsid, newsdate, topic and, for ads, AD.
     */
    public class AuthorListAdapter extends NewsSectionAdapter {
        @Override
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
            HeaderViewHolder vh = null;
            if (convertView == null) {
                vh = new HeaderViewHolder();
                convertView = LayoutInflater.from(AppJumpUtil.appContext).inflate(
                        LayoutRes.com_talrotia_common_news_item_header, null);
                vh.header = (TransTextView) convertView.findViewById(ViewIds.header);
                convertView.setTag(vh);
            } else {
                vh = (HeaderViewHolder) convertView.getTag();
            }
            // Returns null for a section index beyond the loaded data, which can happen while the
            // lists are being refilled.
            if (sections == null || sections.size() == 0 || sections.size() <= section)
                return null;
            vh.header.setText((String) sections.get(section));
            return convertView;
        }

        @Override
        public View getItemView(int section, int position, View convertView, ViewGroup parent) {
            ChildViewHolder vh = null;
            // adType stays "" if the lookup throws. A row without an AD key gives the string
            // "null", because "" + null concatenates to "null", so it falls through to a normal
            // row.
            String adType = "";
            try {
                HashMap itemData = (HashMap) ((ArrayList) itemsBySection.get(sections.get(section))).get(position);
                adType = "" + itemData.get("AD");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Ad rows get a fresh container on every call instead of a recycled one, and the
            // latest container is stored in the adapter's ad field.
            if ("AD1".equals(adType)) {
                ad1Container = NewsHelper.inflateAdLayout(ad1, parent);
                return ad1Container;
            }else if ("AD2".equals(adType)) {
                ad2Container = NewsHelper.inflateAdLayoutChecked(ad2, parent);
                return ad2Container;
            }else if ("AD3".equals(adType)) {
                ad3Container = NewsHelper.inflateAdLayoutDefault(ad3, parent);
                return ad3Container;
            }
            // A recycled view without a holder tag is replaced by a fresh inflation instead of
            // being cast.
            if (convertView == null || convertView.getTag() == null) {
                vh = new ChildViewHolder();
                convertView = LayoutInflater.from(AppJumpUtil.appContext).inflate(
                        LayoutRes.com_talrotia_news_commentary_lasted_item, null);
                vh.header = (TextView) convertView.findViewById(ViewIds.header);
                vh.topic = (TextView) convertView.findViewById(ViewIds.topic);
                vh.time = (TransTextView) convertView.findViewById(ViewIds.time);
                vh.author = (ImageView) convertView.findViewById(ViewIds.author);
                convertView.setTag(vh);
            } else {
                vh = (ChildViewHolder) convertView.getTag();
            }
            // Text and avatar sizes are applied on every bind, so recycled views pick up the
            // current scaled sizes.
            AppJumpUtil.setScaledTextSize(vh.topic, 16);
            AppJumpUtil.setScaledTextSize(vh.header, 16);
            AppJumpUtil.setViewSize(vh.author, 0, 75);
            if (itemsBySection.size() != 0 && sections != null && sections.size() > section
                    && ((ArrayList) itemsBySection.get(sections.get(section))).size() > position) {
                HashMap itemData = (HashMap) ((ArrayList) itemsBySection.get(sections.get(section))).get(position);
                vh.header.setText(StringUtil.toFullWidth(itemData.get("headline") + ""));
                String id = itemData.get("newsid") + "";
                vh.time.setText(itemData.get("newsdate") + "");
                vh.topic.setVisibility(View.VISIBLE);
                // The topic loses its 《 and 》 brackets before being used as a map key and a tag.
                // It is then split on NewsHelper.separator, which String.split treats as a regex.
                // For example, parts "X" and "Y" give topic_time "Y  X".
                String topic = (itemData.get("topic") + "").replaceAll("《", "").replaceAll("》", "");
                String[] times = null;
                if (!TextUtils.isEmpty(topic)) {
                    times = topic.split(NewsHelper.separator);
                }
                String topic_time = null;
                if (times != null && times.length > 1) {
                    topic_time = times[1] + "  " + times[0];
                }
                vh.topic.setText(topic_time);
                // The default avatar is set first, so a recycled row does not keep showing the
                // previous author while a new image loads. The tag makes late loads for an old
                // topic be ignored.
                vh.author.setImageBitmap(defaultAvatar);
                // If the topic is unknown, a NewsItem is built from the split parts. With fewer
                // than two parts, item stays null, and tapping the avatar then shows an empty
                // topic header.
                NewsItem item = (NewsItem) NewsHelper.getAllNewsMap().get(topic);
                vh.author.setTag(topic);
                String today = null;
                if (item == null) {
                    // With no known item the image URL is null, so unless the topic key is already
                    // cached, loadAvatar sets the default avatar.
                    showAvatar(vh.author, topic, null);
                    if (times != null && times.length > 1) {
                        item = new NewsItem(times[1], times[0], null, null, topic, "");
                    }
                } else {
                    today = item.getDate();
                    showAvatar(vh.author, topic, today);
                }
                final NewsItem toEnsure2 = item;
                final String author = topic_time;
                final String newsId = id;
                // Tapping the avatar opens that topic. pendingNewsId is set after resetSelection,
                // so a later auto-open can find the same topic again through requestTopicNews.
                vh.author.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resetSelection();
                        CommentaryFragment.this.showTopic(toEnsure2);
                        AppJumpUtil.logScreen("News_Commentary_" + decodeTopic(author));
                        MainHelper.delayRequestFullAd("");
                        pendingNewsId = newsId;
                    }
                });

            }

            return convertView;
        }

        private class HeaderViewHolder {
            TransTextView header;
        }

        private class ChildViewHolder {
            TextView header;
            TextView topic;
            TransTextView time;
            ImageView author;
        }
    }

    /**
     * Flat list for mode 2. items holds the parsed rows plus any inserted ad maps, and each row's
     * position is used as its id.
     */
    class LatestAdapter extends AdAdapter {
        public ArrayList items = new ArrayList();

        @Override
        public int getCount() {
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions return null instead of throwing.
            if (items == null || items.size() <= position) {
                return null;
            }
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder = null;
            String adType = "";
            try {
                HashMap itemData = (HashMap) items.get(position);
                adType = "" + itemData.get("AD");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if ("AD1".equals(adType)) {
                topAdContainer = NewsHelper.inflateAdLayout(topAdView, parent);
                return topAdContainer;
            }else if ("AD2".equals(adType)) {
                midAdContainer = NewsHelper.inflateAdLayoutChecked(midAdView, parent);
                return midAdContainer;
            }else if("AD3".equals(adType)){
                bottomAdContainer = NewsHelper.inflateAdLayoutDefault(bottomAdView,parent);
                return bottomAdContainer;
            }
            if (rootView == null || rootView.getTag() == null) {
                holder = new ItemViewHolder();
                convertView = LayoutInflater.from(AppJumpUtil.appContext).inflate(
                        LayoutRes.com_talrotia_common_news_item, null);
                holder.header = (TextView) convertView.findViewById(ViewIds.header);
                holder.time = (TextView) convertView.findViewById(ViewIds.time);
                AppJumpUtil.setScaledTextSize(holder.header, 18);
                AppJumpUtil.setScaledTextSize(holder.time, 14);
                convertView.setTag(holder);
            }
            holder = (ItemViewHolder) convertView.getTag();
            // The headline is trimmed, and both fields use string concatenation, so a missing key
            // shows as "null".
            if (items != null && items.size() > position) {
                String headline = ((HashMap) items.get(position)).get("headline") + "";
                holder.header.setText(headline.trim());
                holder.time.setText(((HashMap) items.get(position)).get("newsdate") + "");
            }
            return convertView;
        }
    }

    private class ItemViewHolder {
        TextView header;
        TextView time;
    }

    /**
     * Handler messages routed here are ignored. Lists are redrawn from the request callbacks and
     * from Runnables posted to mHandler.
     */
    @Override
    public void _refreshUI(Message msg) {

    }

    /**
     * Closing here makes isClosed true, so the next initCaches opens a fresh disk cache.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (diskCache != null && !diskCache.isClosed()) {
            try {
                diskCache.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (authorPopup != null && authorPopup.isShowing()) {
            authorPopup.dismiss();
            authorPopup = null;
        }
        // Dropping the bitmap lets it be freed with the old view; initViews loads it again for the
        // next view.
        defaultAvatar = null;
    }

    /**
     * Flushing writes the cache journal, so entries committed so far are still found after the
     * process is killed.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (diskCache != null && !diskCache.isClosed()) {
            try {
                diskCache.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returns true only when the sectioned list was scrolled. It then jumps to the top and
     * refreshes; otherwise the caller handles the request.
     */
    @Override
    public boolean refreshChildAndScrollTop() {
        if (headerListView != null && headerListView.getScroll() != 0) {
            headerListView.setSelection(0);
            performRequest();
            return true;
        }
        return false;
    }

    /**
     * Decides what to load. With a non-empty key list, auto-open with a saved news id goes to
     * requestTopicNews. Otherwise, auto-open with a saved popup row rebuilds pendingTopic, and any
     * pendingTopic is shown. If none of these starts a request, loadContent reloads the current
     * mode.
     */
    @Override
    public void sendRequest() {
        setLoadingVisibility(true);
        boolean hasTopic = true;
        if (NewsHelper.getKeyList() != null && NewsHelper.getKeyList().size() > 0) {
            if (pendingAutoOpen && !TextUtils.isEmpty(pendingNewsId)) {
                hasTopic = false;
                requestTopicNews();
            } else {
                // Both indexes are checked before use. For example, group 1 needs a key list of at
                // least two entries, and child 3 needs that group's list to hold at least four
                // items.
                if (pendingAutoOpen && selectedGroup != -1 && selectedChild != -1
                        && NewsHelper.getKeyList().size() > selectedGroup) {
                    String topic = (String) NewsHelper.getKeyList().get(selectedGroup);
                    List l = (List) NewsHelper.getTypeMap().get(topic);
                    if (l != null && l.size() > selectedChild) {
                        pendingTopic = (NewsItem) l.get(selectedChild);
                    }
                }
                if (pendingTopic != null) {
                    showTopic(pendingTopic);
                    pendingTopic = null;
                    hasTopic = false;
                }
            }
        }
        pendingAutoOpen = false;
        if (hasTopic) {
            loadContent();
        }

    }

    /**
     * Fetches the latest grouped list only to find the row whose newsid equals pendingNewsId. It
     * derives that row's topic the same way getItemView does, then shows the topic, or falls back
     * to loadContent when no row matches.
     */
    private void requestTopicNews() {
        String param = "?lang=" + language + "&section=COM_LATEST" + "&packagecd=" + "IQ" + "&isrestricted="
                + AppJumpUtil.getCategory() + "&newsver=3";
        RequestCommand.send4StringData(new Response.Listener() {
            public void handleResult(final String response) {
                ArrayList sections = new ArrayList();
                HashMap itemsBySection = new HashMap();
                ArrayList allItems = new ArrayList();
                try {
                    NewsJsonParser.parseNewsRowsGrouped(response, sections, itemsBySection, allItems);
                    for (Object obj : allItems) {
                        HashMap map = (HashMap) obj;
                        if (map != null) {
                            String newsId = map.get("newsid") + "";
                            // Every row is scanned without stopping, so if the id appears more
                            // than once the last match decides the topic.
                            if (pendingNewsId.equals(newsId)) {
                                String topic = (map.get("topic") + "").replaceAll("《", "").replaceAll("》", "");
                                pendingTopic = (NewsItem) NewsHelper.getAllNewsMap().get(topic);
                                if (pendingTopic == null) {
                                    String[] times = topic.split(NewsHelper.separator);
                                    if (times != null && times.length > 1) {
                                        pendingTopic = new NewsItem(times[1], times[0], null, null, topic, "");
                                    }
                                }
                            }
                        }
                    }
                    if (pendingTopic != null) {
                        showTopic(pendingTopic);
                        pendingTopic = null;
                    } else {
                        loadContent();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onResponse(Object response) {
                handleResult((String) response);
            }
        }, new AppJumpUtil.RefreshErrorListener(), newsUrl + param, null);
    }

    /**
     * The sectioned list is redrawn only in mode 0, while the popup's author data is refreshed
     * whenever the popup exists.
     */
    public void refreshAdapters() {
        if (headerAdapter != null && mode == 0) {
            headerAdapter.notifyDataSetChanged();
        }
        if (authorPopup != null) {
            authorPopup.refreshAuthors();
        }
    }

    /**
     * Order matters: the mode and header change first, then the source is URL-encoded into
     * topicPrefix and the language is chosen, and only then is the request sent with both values.
     * URLEncoder turns spaces into "+", so "A B" becomes "A+B".
     */
    public void showTopic(final NewsItem item) {
        lastTopic = item;
        mode = 2;
        switchMode(mode);
        showTopicHeader(item);
        topicPrefix = item == null ? null : item.getSource();
        if (!TextUtils.isEmpty(topicPrefix)) {
            try {
                topicPrefix = URLEncoder.encode(topicPrefix, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // A topic's own tag overrides the global language for its request; without a tag the
        // global setting is used.
        if (item != null && !TextUtils.isEmpty(item.getTag())) {
            language = item.getTag();
        } else {
            language = currentLanguage();
        }
        loadContent();
    }

    /**
     * Mode 2 shows the topic list and hides the sections; mode 0 does the reverse. Any other value
     * changes nothing. Both cases dismiss the popup.
     */
    private void switchMode(int mode) {
        switch (mode) {
            case 2:
                headerListView.setVisibility(View.GONE);
                listLayout.setVisibility(View.VISIBLE);
                if (authorPopup != null) {
                    authorPopup.dismiss();
                }
                break;
            case 0:
                headerListView.setVisibility(View.VISIBLE);
                listLayout.setVisibility(View.GONE);
                // The resource label is always overwritten by one of the three language branches
                // below.
                switchButton.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_news_lasted_commentary_title));
                if (SettingHelper.checkNewsLan(SettingHelper.SC)) {
                    switchButton.setText("\u6700\u65b0\u8bc4\u8bba");
                }else if(SettingHelper.checkNewsLan(SettingHelper.ENG)){
                    switchButton.setText("Latest Comments");
                }else{
                    switchButton.setText("\u6700\u65b0\u8a55\u8ad6");
                }
                if (authorPopup != null) {
                    authorPopup.dismiss();
                }
                break;
        }
    }

    /**
     * Labels are chosen from the news language on each popup show. The ENG branch uses the same
     * lineup string as the default branch.
     */
    private void setTabLabels(TransTextView latestTitleView, TransTextView listTitleView, TransTextView lineupView) {
        if (SettingHelper.checkNewsLan(SettingHelper.SC)) {
            latestTitleView.setText("  \u6700\u65b0\u8bc4\u8bba");
            listTitleView.setText("  \u6700\u65b0\u8bc4\u8bba\u4e00\u89c8");
            lineupView.setText("\u4e13\u5bb6\u9635\u5bb9");
        } else if (SettingHelper.checkNewsLan(SettingHelper.ENG)) {
            latestTitleView.setText("  Latest Comments");
            listTitleView.setText("  All Commentary");
            lineupView.setText("\u5c08\u5bb6\u9663\u5bb9");
        } else {
            latestTitleView.setText("  \u6700\u65b0\u8a55\u8ad6");
            listTitleView.setText("  \u6700\u65b0\u8a55\u8ad6\u4e00\u89bd");
            lineupView.setText("\u5c08\u5bb6\u9663\u5bb9");
        }

    }

    /**
     * A null item leaves both texts empty and shows the default avatar. switchButton takes the
     * topic's source as its label.
     */
    private void showTopicHeader(NewsItem item) {
        String title = null;
        String source = null;
        if (item != null) {
            title = item.getTitle();
            source = item.getSource();
            authorImage.setTag(item.getImageUrl());
            showAvatar(authorImage, item.getImageUrl(), item.getDate());
        } else {
            authorImage.setImageBitmap(defaultAvatar);
        }
        nameText.setText(title);
        topicText.setText(source);
        switchButton.setText(source);
    }

    /**
     * Looks in memory, then on disk under the MD5 of the key, and moves a disk hit into memory.
     * Only a miss in both goes to loadAvatar, and a found bitmap is set only if the view's tag
     * still equals the key.
     */
    private void showAvatar(ImageView container, String imageUrl, String today) {
        Bitmap bitmap = getCachedBitmap(imageUrl);
        if (bitmap == null) {
            String key = NewsHelper.md5(imageUrl);
            bitmap = NewsHelper.readBitmapFromCache(diskCache, key);
            if (bitmap != null) {
                cacheBitmap(imageUrl, bitmap);
            }
        }
        if (bitmap == null) {
            loadAvatar(diskCache, imageUrl, today, container);
        } else {
            if (imageUrl.equals(container.getTag())) {
                container.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * The first bitmap stored for a key is kept; later ones for the same key are ignored.
     */
    public void cacheBitmap(String imageUrl, Bitmap bitmap) {
        if (getCachedBitmap(imageUrl) != null) {
            return;
        }
        if (imageCache != null) {
            imageCache.put(imageUrl, bitmap);
        }
    }

    public Bitmap getCachedBitmap(String imageUrl) {
        return imageCache != null ? (Bitmap) imageCache.get(imageUrl) : null;
    }

    /**
     * Sends the request for the current mode. Mode 2 fills latestAdapter and latestNews for one
     * topic, and mode 0 refills the sectioned lists. Rows are cleared when the response arrives,
     * not when the request is sent, so the old list stays visible meanwhile.
     */
    private void loadContent() {
        switch (mode) {
            case 2:
                NewsHelper.loadCommentaryAds(mHandler, latestAdapter, "News");
                String param = "?lang=" + language + "&section=COM_LATEST" + "&packagecd=" + "IQ" + "&topicprefix="
                        + topicPrefix + "&restricted=" + AppJumpUtil.getCategory() + "&newsver=3";
                // The listener captures requestType when the request is sent. For example, if it
                // is sent as 4 and a popup tap raises requestType to 5, the reply carrying 4 is
                // dropped.
                RequestCommand.send4StringData(new BaseResponseListener(requestType) {
                    public void handleResult(final String response) {
                        if (requestType == requestCode) {
                            try {
                                latestAdapter.items.clear();
                                ArrayList secondList = new ArrayList();
                                HashMap itemsBySection = new HashMap();
                                // Only the third list is kept. The section list and map are filled
                                // and then discarded, because mode 2 shows a flat list.
                                NewsJsonParser.parseNewsRowsGrouped(response, secondList, itemsBySection,
                                        latestAdapter.items);
                                // latestNews is copied before ads are inserted, so it holds only
                                // news rows.
                                latestNews.clear();
                                latestNews.addAll(latestAdapter.items);
                                if (false == AppJumpUtil.appsFlyerEnabled) {
                                    NewsHelper.insertAdsIntoList(latestAdapter.items);
                                }
                                // Clearing and refilling happen in the callback, but the loading
                                // indicator and the redraw are posted to mHandler.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setLoadingVisibility(false);
                                        latestAdapter.notifyDataSetChanged();
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    public void onResponse(Object response) {
                        handleResult((String) response);
                    }
                }, new AppJumpUtil.RefreshErrorListener(), commentListLabel + param, null);
                break;
            case 0:
                // The language is read again so that mode 0 follows the global setting even after
                // a topic set it from its tag.
                language = currentLanguage();
                NewsHelper.loadNewsAds(mHandler, headerAdapter, "News");
                String param2 = "?lang=" + language + "&section=COM_LATEST" + "&packagecd=" + "IQ" + "&isrestricted="
                        + AppJumpUtil.getCategory() + "&newsver=3";
                RequestCommand.send4StringData(new Response.Listener() {
                    public void handleResult(final String response) {
                        try {
                            // The adapter's own lists are cleared and refilled in place, keeping
                            // the references set in initHeaderList.
                            headerAdapter.sections.clear();
                            headerAdapter.itemsBySection.clear();
                            headerAdapter.allData.clear();
                            NewsJsonParser.parseNewsRowsGrouped(response, headerAdapter.sections,
                                    headerAdapter.itemsBySection, headerAdapter.allData);
                            if (false == AppJumpUtil.appsFlyerEnabled) {
                                NewsHelper.insertAdMapsIntoGroups(headerAdapter.sections,headerAdapter.itemsBySection);
                            }

                            setLoadingVisibility(false);
                            headerAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    public void onResponse(Object response) {
                        handleResult((String) response);
                    }
                }, new AppJumpUtil.RefreshErrorListener(), newsUrl + param2, null);
                break;
        }
    }

    /**
     * Only SC maps to "SC"; every other setting, English included, requests "TC".
     */
    private String currentLanguage() {
        return SettingHelper.globalLan == SettingHelper.SC ? "SC" : "TC";
    }

    /**
     * key is the cache key and the tag to match; todayImage is the URL that is actually
     * downloaded. Nothing happens if the view now shows a different key. An empty URL gives the
     * default avatar.
     */
    private void loadAvatar(final DiskLruCache diskCache, final String key, final String todayImage,
                            final ImageView imageView) {
        if (key == null || !key.equals(imageView.getTag())) {
            return;
        }
        if (TextUtils.isEmpty(todayImage)) {
            imageView.setImageBitmap(defaultAvatar);
        } else {
            if (diskCache == null) {
                // Without a disk cache, the image is fetched at the view's current size and kept
                // only in memory; a failure shows the default avatar.
                RequestUtils.loadImageWithListener(todayImage, new Response.Listener() {
                    public void handleBitmap(final Bitmap response) {
                        if (response != null) {
                            cacheBitmap(key, response);
                        }
                        if (key.equals(imageView.getTag())) {
                            imageView.setImageBitmap(response);
                        }
                    }

                    public void onResponse(Object response) {
                        handleBitmap((Bitmap) response);
                    }
                }, imageView.getWidth(), imageView.getHeight(), new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        imageView.setImageBitmap(defaultAvatar);
                    }
                });
            } else {
                final String fileName = NewsHelper.md5(key);
                try {
                    // DiskLruCache.edit returns null while another edit of the same entry is open,
                    // and in that case no download starts.
                    final DiskLruCache.Editor editor = diskCache.edit(fileName);
                    if (editor != null) {
                        RequestCommand.requestString(todayImage, new Response.Listener() {
                            public void handleBytes(final byte[] response) {
                                try {
                                    // Bytes go to value index 0, the only value per entry. After
                                    // commit they are decoded back from disk, so memory holds the
                                    // same bitmap a later disk hit would give.
                                    OutputStream outputStream = editor.newOutputStream(0);
                                    NewsHelper.writeBytes(response, outputStream);
                                    editor.commit();
                                    Bitmap bitmap = NewsHelper.readBitmapFromCache(diskCache, fileName);
                                    if (bitmap != null) {
                                        cacheBitmap(key, bitmap);
                                    }
                                    if (key.equals(imageView.getTag())) {
                                        imageView.setImageBitmap(bitmap);
                                    }
                                } catch (Exception e) {
                                    // A failed write aborts the edit, so no half-written entry is
                                    // kept; the abort's own errors are ignored.
                                    e.printStackTrace();
                                    try {
                                        editor.abort();
                                    } catch (Exception ignored) {
                                    }
                                }
                            }

                            public void onResponse(Object response) {
                                handleBytes((byte[]) response);
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                try {
                                    editor.abort();
                                    imageView.setImageBitmap(defaultAvatar);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Returns the decoded current topic prefix, or null when the given text is empty.
     */
    private String decodeTopic(String encodedTopic) {
        if (TextUtils.isEmpty(encodedTopic)) {
            return null;
        }
        String decodeTopic = null;
        try {
            // URLDecoder undoes the encoding done in showTopic, turning "+" back into spaces.
            decodeTopic = URLDecoder.decode(topicPrefix, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return decodeTopic;
    }

    /**
     * Records visibility for authorInfoObserver. When shown, it logs the latest-list screen in
     * mode 0, or the decoded topic in mode 2, posted to mHandler.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.visibleToUser = isVisibleToUser;
        if (isVisibleToUser) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mode == 0) {
                        AppJumpUtil.logScreen("News_Commentary_latest");
                    } else {
                        if (mode == 2) {
                            AppJumpUtil.logScreen("News_Commentary_" + decodeTopic(topicPrefix));
                        }

                    }
                }
            });
        }
    }
}
