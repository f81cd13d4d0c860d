/*
 * Shows a list of education videos that can be filtered by category tags. onCreateView picks a
 * language and builds the views; the list starts with a single "all" tag and then sends one
 * request. The response is parsed on mHandler, which then sends message 0. _refreshUI handles that
 * message by hiding the loading view and rebuilding the tags and the flat list of videos from the
 * parsed groups. Choosing a tag refills the adapter with the matching videos, and tapping a row
 * opens the "yue" video in YoutubePlayerActivity.
 */
package com.talrotia.mq.setting;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.talrotia.android.iq.R;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.news.YoutubePlayerActivity;
import com.talrotia.library.marketdata.watchlist.FlowTagAdapter;
import com.talrotia.library.marketdata.watchlist.SortPair;
import com.talrotia.library.marketdata.watchlist.WatchlistFlowLayout;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class EducationCentreFragment extends RefreshContentFragment {

    private View rootView;
    /**
     * Holds SortPair tags whose first value is the filter key. Index 0 is always "category_all";
     * every other entry uses the group's localized title as both its key and its label.
     */
    private ArrayList categories;
    private FlowTagAdapter filterAdapter;
    private WatchlistFlowLayout filterLayout;
    private ListView videoList;
    private VideoAdapter videoAdapter;
    /**
     * Holds the most recent parsed response and stays null until the first parse; the category
     * filter searches its groups.
     */
    private VideoJsonParser.VideoResponse videoData;
    private String language;
    private boolean requestPending;
    private final int baseIndex = 0;
    /**
     * Index into categories of the highlighted tag; it is kept across rebuilds and reset to 0 when
     * the tag list becomes shorter.
     */
    private int selectedPos;
    /**
     * Holds the videos of every group whose video list is not null, in group order; this list
     * backs the "all" tag.
     */
    private List allVideos;
    private VideoJsonParser parser;

    public EducationCentreFragment() {
        this.parser = new VideoJsonParser();
        this.selectedPos = 0;
        this.allVideos = Collections.synchronizedList(new ArrayList());
        this.language = "tc";
        this.requestPending = true;
    }

    /**
     * Tries the current language first, then "tc", "sc" and "en", and returns the first value that
     * is not empty. For example, with language "en" and the map {tc:"A", en:""}, the empty "en"
     * value is skipped and "A" is returned. A null map, or one with no usable value, gives "".
     */
    private String pickLocalizedText(HashMap map) {
        if (map != null) {
            if (map.containsKey(this.language) && !TextUtils.isEmpty((CharSequence) map.get(this.language))) {
                return (String) map.get(this.language);
            }
            if (map.containsKey("tc") && !TextUtils.isEmpty((CharSequence) map.get("tc"))) {
                return (String) map.get("tc");
            }
            if (map.containsKey("sc") && !TextUtils.isEmpty((CharSequence) map.get("sc"))) {
                return (String) map.get("sc");
            }
            if (map.containsKey("en") && !TextUtils.isEmpty((CharSequence) map.get("en"))) {
                return (String) map.get("en");
            }
        }
        return "";
    }

    private void loadVideos() {
        // The loading view shown here is hidden only in _refreshUI, once message 0 arrives after a
        // successful parse.
        setLoadingVisibility(true);
        RequestCommand.send4StringData(new Response.Listener() {

            public void handleResponse(final String response) {
                if (TextUtils.isEmpty(response)) {
                    requestPending = true;
                    return;
                }
                // Parsing and the refresh message are posted to mHandler so videoData is written
                // on the handler's thread, the same one that reads it in _refreshUI. An empty
                // response, like a failed request, lets the next refresh ask again.
                mHandler.post(new Runnable() {

                    public void run() {
                        videoData = parser.parseVideoResponse(response);
                        mHandler.sendEmptyMessage(0);
                    }
                });
            }

            public void onResponse(Object obj) {
                handleResponse((String) obj);
            }
        }, new AppGlobals.RefreshErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The flag is reset before the base listener handles the error, so the next
                // sendRequest tries the load again.
                requestPending = true;
                super.onErrorResponse(error);
            }
        }, AppGlobals.getResString(R.string.com_talrotia_education_video), null);
    }

    private void setupCategoryFilter() {
        // Until data arrives the filter holds only the "all" tag; updateCategories later replaces
        // the items of the same adapter.
        if (this.categories == null) {
            this.categories = new ArrayList();
        } else {
            this.categories.clear();
        }
        this.categories.add(new SortPair("category_all", AppGlobals.getResString(R.string.education_centre_category_all)));
        this.filterLayout = (WatchlistFlowLayout) this.rootView.findViewById(R.id.edu_filter_layout);
        this.filterAdapter = new FlowTagAdapter(AppGlobals.currentActivity, this.categories);
        this.filterLayout.setSelecPos(this.selectedPos);
        this.filterLayout.setAdapter(this.filterAdapter);
        this.filterLayout.setTagClickListener(new WatchlistFlowLayout.TagClickListener() {

            @Override
            public void onTagClick(final int i, int j) {
                // The click is handled on mHandler, and the bounds check guards against categories
                // having been rebuilt between the tap and the run.
                mHandler.post(new Runnable() {

                    public void run() {
                        if (categories != null && i < categories.size() && categories.get(i) != null) {
                            selectedPos = i;
                            filterVideosByCategory(((SortPair) categories.get(selectedPos)).getFirst());
                        }
                    }
                });
            }
        });
    }

    private void initViews() {
        setupCategoryFilter();
        videoList = (ListView) rootView.findViewById(R.id.edu_video_list);
        videoAdapter = new VideoAdapter();
        videoList.setAdapter(videoAdapter);
        sendRequest();
    }

    /**
     * An empty key returns early and leaves the list as it is; this includes a tag whose group
     * title resolved to "".
     */
    private void filterVideosByCategory(String category) {
        if (TextUtils.isEmpty(category)) {
            return;
        }
        List list = Collections.synchronizedList(new ArrayList());
        if ("category_all".equals(category)) {
            list.addAll(allVideos);
        } else if (videoData != null && videoData.videoGroups != null) {
            Iterator iterator = videoData.videoGroups.iterator();
            while (iterator.hasNext()) {
                VideoJsonParser.VideoGroup vv = (VideoJsonParser.VideoGroup) iterator.next();
                if (vv.titles != null && category.equals(pickLocalizedText(vv.titles))) {
                    list.addAll(vv.videos);
                }
            }
        }
        videoAdapter.setVideos(list);
    }

    /**
     * Runs only after a parse. It clears allVideos and the tags, adds "all", and then adds one tag
     * and its videos for each group whose video list is not null; a group with null titles gets
     * the label "".
     */
    private void updateCategories() {
        if (videoData == null || videoData.videoGroups == null) {
            return;
        }
        allVideos.clear();
        if (categories != null) {
            categories.clear();
        } else {
            categories = new ArrayList();
        }
        categories.add(new SortPair("category_all", AppGlobals.getResString(R.string.education_centre_category_all)));
        Iterator iterator = videoData.videoGroups.iterator();
        while (iterator.hasNext()) {
            VideoJsonParser.VideoGroup vv = (VideoJsonParser.VideoGroup) iterator.next();
            if (vv != null && vv.videos != null) {
                categories.add(new SortPair(pickLocalizedText(vv.titles), pickLocalizedText(vv.titles)));
                allVideos.addAll(vv.videos);
            }
        }
        // The filter views exist once initViews has run. For example, if selectedPos was 4 and
        // only 3 tags remain, it falls back to 0, and that tag's videos are then shown.
        if (filterAdapter != null && filterLayout != null) {
            filterAdapter.setItems(categories);
            filterLayout.setAdapter(filterAdapter);
            if (selectedPos >= categories.size()) {
                selectedPos = 0;
            }
            filterLayout.setSelecPos(selectedPos);
            filterVideosByCategory(((SortPair) categories.get(selectedPos)).getFirst());
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        // Only message 0 is handled; it is the message sent after a response has been parsed.
        if (msg.what == 0) {
            setLoadingVisibility(false);
            updateCategories();
        }
    }

    @Override
    public boolean onBackPressed() {
        SettingFragment.getInstance().backButton.performClick();
        return true;
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        MainHelper.delayRequestFullAd("");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.com_talrotia_setting_education_centre, null);
        // The language must be set before initViews, because the first request and every later
        // title lookup use it as the first key tried.
        if (SettingHelper.checkLan(SettingHelper.SC)) {
            this.language = "sc";
        } else if (SettingHelper.checkLan(SettingHelper.ENG)) {
            this.language = "en";
        } else {
            this.language = "tc";
        }
        initViews();
        return this.rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        MainHelper.setGAScreen("EduCetre_VideoEdu");
    }

    @Override
    public void sendRequest() {
        // The flag starts true and is cleared before loading, so only the first call per fragment
        // instance sends the request, and later refreshes only retry a load that failed.
        if (requestPending) {
            requestPending = false;
            loadVideos();
        }
    }

    /**
     * The adapter keeps its own synchronized list. setVideos copies the given items into it and
     * refreshes the list, and a null list is ignored.
     */
    class VideoAdapter extends BaseAdapter {

        private List videos;

        public VideoAdapter() {
            this.videos = Collections.synchronizedList(new ArrayList());
        }

        public void setVideos(List list) {
            if (list != null && this.videos != null) {
                this.videos.clear();
                this.videos.addAll(list);
                this.notifyDataSetChanged();
            }
        }

        public int getCount() {
            if (this.videos != null) {
                return this.videos.size();
            } else {
                return 0;
            }
        }

        public Object getItem(int index) {
            if (this.videos != null && index < this.videos.size()) {
                return this.videos.get(index);
            } else {
                return null;
            }
        }

        /**
         * The row id is simply the row's position.
         */
        public long getItemId(int index) {
            return (long) index;
        }

        public View getView(int index, View view, ViewGroup viewGroup) {
            final ViewHolder viewHolder;
            // A new row is inflated only when there is no view to recycle. Its sizes and text
            // sizes are set once, through AppGlobals helpers, and the holder is stored as the
            // view's tag so recycled rows skip the findViewById calls.
            if (view == null) {
                view = LayoutInflater.from(AppGlobals.currentActivity).inflate(R.layout.com_talrotia_education_item, viewGroup, false);
                viewHolder = new ViewHolder();
                viewHolder.itemLayout = (RelativeLayout) view.findViewById(R.id.item_layout);
                viewHolder.imageLayout = (RelativeLayout) view.findViewById(R.id.image_layout);
                viewHolder.thumbnail = (ImageView) view.findViewById(R.id.video_img);
                viewHolder.playIcon = (ImageView) view.findViewById(R.id.video_player);
                viewHolder.titleView = (TextView) view.findViewById(R.id.video_title);
                viewHolder.timeView = (TextView) view.findViewById(R.id.video_time);
                AppGlobals.setViewSize(viewHolder.itemLayout, ViewGroup.LayoutParams.MATCH_PARENT, 100);
                AppGlobals.setScaledTextSize(viewHolder.titleView, 15.0f);
                AppGlobals.setScaledTextSize(viewHolder.timeView, 11.0f);
                AppGlobals.setViewSize(viewHolder.imageLayout, 135, 80);
                AppGlobals.setViewSize(viewHolder.thumbnail, 135, 80);
                AppGlobals.setViewSize(viewHolder.playIcon, 36, 36);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // If the index is out of range or the item is null, a recycled row keeps the title,
            // image and click listener of the item it last showed.
            if (this.videos != null && index < this.videos.size() && this.videos.get(index) != null) {
                final VideoJsonParser.VideoItem item = (VideoJsonParser.VideoItem) this.videos.get(index);
                viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VideoJsonParser.VideoDetail videoDetail;
                        // A tap opens the player only when a "yue" detail with non-null content
                        // exists. The content is sent as "videoId", and videoStartSec is sent as
                        // "video_start_sec" even when it is null.
                        if (item.videoDetails != null && item.videoDetails.containsKey("yue")) {
                            videoDetail = (VideoJsonParser.VideoDetail) item.videoDetails.get("yue");
                            if (videoDetail != null && videoDetail.content != null) {
                                Intent intent = new Intent(AppGlobals.appContext, YoutubePlayerActivity.class);
                                String videoId = videoDetail.content;
                                String startSec = videoDetail.videoStartSec;

                                intent.putExtra("videoId", videoId);
                                intent.putExtra("video_start_sec", startSec);
                                AppGlobals.currentActivity.startActivity(intent);
                            }
                        }
                    }
                });
                viewHolder.titleView.setText(item.titles == null ? "" : pickLocalizedText(item.titles));
                // Without a "yue" detail, the row shows " - - " as the duration and loads an empty
                // URL. The thumbnail is preferred over thumbnailMd.
                String videoDuration = " - - ";
                String videoThumbnail = "";
                if (item.videoDetails != null && item.videoDetails.containsKey("yue")) {
                    VideoJsonParser.VideoDetail videoDetail = (VideoJsonParser.VideoDetail) item.videoDetails.get("yue");
                    if (videoDetail != null) {
                        if (videoDetail.runtime != null) {
                            videoDuration = videoDetail.runtime;
                        }

                        if (videoDetail.thumbnail != null) {
                            videoThumbnail = videoDetail.thumbnail;
                        } else if (videoDetail.thumbnailMd != null) {
                            videoThumbnail = videoDetail.thumbnailMd;
                        }
                    }
                }
                // Spaces are encoded so a URL such as "a b.jpg" is requested as "a%20b.jpg".
                String imageUrl = videoThumbnail.replaceAll(" ", "%20");
                Context context = AppGlobals.appContext;

                // Glide shows the loading drawable while it fetches and the placeholder drawable
                // if the fetch fails, and it caches the images on disk. Loading into a recycled
                // ImageView replaces the earlier request for that view.
                RequestBuilder
                        requestBuilder = ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(context)
                        .load(imageUrl)
                        .placeholder(R.drawable.com_talrotia_loading))
                        .error(R.drawable.com_talrotia_placeholder))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                );
                requestBuilder.into(viewHolder.thumbnail);
                viewHolder.timeView.setText(videoDuration);
            }
            return view;
        }
    }

    /**
     * Holds the views found once per inflated row and is reused through the view's tag.
     */
    class ViewHolder {
        ImageView thumbnail;
        RelativeLayout itemLayout;
        ImageView playIcon;
        RelativeLayout imageLayout;
        TextView titleView;
        TextView timeView;
    }

}
