/*
 * Displays related topic news as horizontal cards, with an optional trailing "more" card, and
 * routes taps to a listener or to the quote screens. The host fills the adapter through
 * setNewsList, clearNews and setHasMore. getItemCount and getItemViewType decide which position is
 * the "more" card. bindItem fills news cards from each map's string fields and attaches click
 * handlers. A click goes to the TopicNewsListener when one was given; otherwise it goes to the
 * current SwipeBackActivity or the current quote fragment found through AppJumpUtil.
 */
package app.adapters;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.ViewIds;
import app.news2.NewsHelper;

import com.bumptech.glide.Glide;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.mq.news.NewsContentStruct;
import com.talrotia.library.mq.news.YoutubePlayerActivity;
import com.talrotia.library.market.quote.QuoteMainFragment;
import com.talrotia.library.market.quote.QuoteMainFragment2;
import com.talrotia.library.market.quote.QuoteTabFragment;
import com.talrotia.library.market.quote.RevampUtils;
import com.talrotia.library.market.quote.SwipeBackActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class RelatedTopicNewsAdapter extends RecyclerView.Adapter {

    Drawable avatar;
    /**
     * Only used when the "more" card is tapped with no listener set, where it is passed under
     * "key_quote_code" to the common activity.
     */
    public String quoteCode;
    /**
     * Each element is read as a HashMap of string fields such as "title", "id", "type" and
     * "real_publish_up".
     */
    private ArrayList newsList = new ArrayList();
    /**
     * Starts true, so a non-empty list shows the "more" card until setHasMore(false) is called.
     */
    private boolean hasMore = true;

    /**
     * Null when the no-argument constructor is used, which sends every click to the activity or
     * fragment routes instead.
     */
    private TopicNewsListener listener;

    public RelatedTopicNewsAdapter() {
        this.avatar = AppJumpUtil.getDrawableSafe(DrawableRes.com_talrotia_commentary_avator);
    }

    public RelatedTopicNewsAdapter(TopicNewsListener listener) {
        this.listener = listener;
        this.avatar = AppJumpUtil.getDrawableSafe(DrawableRes.com_talrotia_commentary_avator);
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list reach
     * the adapter directly.
     */
    public void setNewsList(ArrayList newsList) {
        this.newsList = newsList;
        notifyDataSetChanged();
    }

    /**
     * Clears the same list object passed to setNewsList, so the caller's list is emptied as well.
     */
    public void clearNews() {
        if (newsList != null) {
            newsList.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Does not call notifyDataSetChanged, so the change appears only on the next refresh, for
     * example by calling this before setNewsList.
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    @Override
    public int getItemCount() {
        // A null or empty list counts as zero, and then no "more" card is shown even when hasMore
        // is true.
        int size = (newsList != null && newsList.size() > 0) ? newsList.size() : 0;
        if (size > 0) {
            // One extra slot for the "more" card, e.g. 5 news items with hasMore gives 6, and
            // position 5 gets view type -1.
            return hasMore ? size + 1 : size;
        }
        return size;
    }

    @Override
    public int getItemViewType(int position) {
        // -1 marks the trailing "more" item
        if (newsList != null && newsList.size() > 0 && position == getItemCount() - 1 && hasMore) {
            return -1;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates NewsViewHolder instances.
        bindItem((NewsViewHolder) holder, position);
    }

    public void bindItem(NewsViewHolder holder, final int position) {
        final int viewType = getItemViewType(position);
        if (viewType == 0) {
            // Guards against positions beyond the list when the count and the data are out of
            // step.
            if (newsList == null || position >= newsList.size()) {
                return;
            }
            try {
                // The map is captured as final so the click handlers created below read the fields
                // of this item when tapped.
                final HashMap item = (HashMap) newsList.get(position);
                if (item != null) {
                    String type = QuoteHelper.getMapValue(item, "type");
                    if ("video".equals(type)) {
                        holder.videoPlayIcon.setVisibility(View.VISIBLE);
                        holder.topicNewsLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The listener is only notified here; playback starts whether or
                                // not a listener is set.
                                if (listener != null) {
                                    listener.onVideoClick();
                                }
                                // The item's "id" is used as the video id, and the start second is
                                // passed on as a string extra.
                                Intent toVideoPlayerIntent = new Intent(AppJumpUtil.appContext, YoutubePlayerActivity.class);
                                String videoId = QuoteHelper.getMapValue(item, "id");
                                String videoStartSec = QuoteHelper.getMapValue(item, "video_start_sec");
                                toVideoPlayerIntent.putExtra("videoId", videoId);
                                toVideoPlayerIntent.putExtra("video_start_sec", videoStartSec);
                                AppJumpUtil.currentActivity.startActivity(toVideoPlayerIntent);
                                QuoteTabFragment.showFullAd();
                            }
                        });
                    } else {
                        holder.videoPlayIcon.setVisibility(View.GONE);
                        holder.topicNewsLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Builds a one-element list holding the news fields renamed to
                                // "hl", "newsid", "timestamp" and "catalias", which the listener
                                // and the news screens receive at index 0.
                                ArrayList<HashMap<String, String>> list = new ArrayList<>();
                                HashMap<String, String> likeObj = new HashMap<String, String>();
                                likeObj.put("hl", QuoteHelper.getMapValue(item, "title"));
                                likeObj.put("newsid", QuoteHelper.getMapValue(item, "id"));
                                likeObj.put("timestamp", QuoteHelper.getMapValue(item, "real_publish_up"));
                                likeObj.put("catalias", QuoteHelper.getMapValue(item, "catalias"));
                                list.add(likeObj);
                                // A listener takes precedence; the activity route and the fragment
                                // route are used only when it is null.
                                if (listener != null) {
                                    listener.onNewsClick(list);
                                } else if (AppJumpUtil.currentActivity instanceof SwipeBackActivity) {
                                    // Only this route adds RevampUtils.versionTag to the name; the
                                    // fragment routes below pass it without the prefix.
                                    NewsContentStruct struct = new NewsContentStruct((ArrayList) list, 0, false, RevampUtils.versionTag + "Quote_CorpNews_RelNews_TopicNewsContent", 7);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("key_bundle_news_content", struct);
                                    RevampUtils.startCommonActivity(1, bundle);
                                } else {
                                    BaseFragment baseFragment = AppJumpUtil.currentFragment;
                                    if (baseFragment instanceof QuoteMainFragment2) {
                                        QuoteMainFragment2 fragment = (QuoteMainFragment2) baseFragment;
                                        fragment.chartFragment.showNewsList(list, 0, false, "Quote_CorpNews_RelNews_TopicNewsContent", 7);
                                        fragment.showChartFragment(true);
                                    } else if (baseFragment instanceof QuoteMainFragment) {
                                        QuoteMainFragment fragment = (QuoteMainFragment) baseFragment;
                                        fragment.chartFragment.showNewsList(list, 0, false, "Quote_CorpNews_RelNews_TopicNewsContent", 7);
                                        fragment.showChart(true);
                                    }
                                }

                            }
                        });
                    }
                    String title = QuoteHelper.getMapValue(item, "title");
                    String time = NewsHelper.normalizeDate(QuoteHelper.getMapValue(item, "real_publish_up"));
                    String header = QuoteHelper.getMapValue(item, "catname");
                    holder.newsTitle.setText(title);
                    holder.newsTime.setText(time);
                    // Video items always show a fixed label instead of their category name.
                    holder.newsHeader.setText("video".equals(type) ? "talrotiaTV" : header);
                    String image = QuoteHelper.getMapValue(item, "images_m");
                    // Prefers the "images_m" URL and falls back to "images" when it is empty.
                    String temImg = TextUtils.isEmpty(image) ? QuoteHelper.getMapValue(item, "images") : image;
                    // Encodes spaces so the URL loads, e.g. "a b.jpg" becomes "a%20b.jpg".
                    temImg = temImg.replaceAll(" ", "%20");
                    Glide.with(AppJumpUtil.appContext).load(temImg).placeholder(DrawableRes.com_talrotia_loading).error(DrawableRes.com_talrotia_placeholder).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.newsImage);
                }

            } catch (Exception e) {
                // Any failure while binding, such as a bad cast or a missing view, is printed and
                // the card is left partly bound.
                e.printStackTrace();
            }

        } else {
            // The "more" card follows the same order as news clicks: listener first, then
            // SwipeBackActivity, then the quote fragments.
            holder.moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMoreClick();
                    } else if (AppJumpUtil.currentActivity instanceof SwipeBackActivity) {
                        Bundle bundle = new Bundle();
                        bundle.putString("key_quote_code", quoteCode);
                        RevampUtils.startCommonActivity(2, bundle);
                    } else {
                        BaseFragment baseFragment = AppJumpUtil.currentFragment;
                        if (baseFragment instanceof QuoteMainFragment2) {
                            QuoteMainFragment2 quoteMainFragment = ((QuoteMainFragment2) baseFragment);
                            quoteMainFragment.showTopicsFragment();
                        } else if (baseFragment instanceof QuoteMainFragment) {
                            QuoteMainFragment fragment = (QuoteMainFragment) baseFragment;
                            fragment.showTopics();
                        }
                    }
                }
            });
        }

    }

    @Override
    public NewsViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Inflated without a parent, and the same layout serves both view types; the holder shows
        // or hides its parts by viewType.
        View view = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_quote_related_topic_news_item, null);
        return new NewsViewHolder(view, viewType);
    }

    /**
     * Sizes every card from the screen, so news cards and the "more" card are the same size.
     */
    class NewsViewHolder extends RecyclerView.ViewHolder {

        ImageView newsImage;
        ImageView videoPlayIcon;
        TextView newsHeader;
        TextView newsTitle;
        TextView subTitle;
        TextView newsTime;

        RelativeLayout topicNewsLayout;
        RelativeLayout topicNewsItemLayout;
        LinearLayout moreLayout;

        public NewsViewHolder(View itemView, int viewType) {
            super(itemView);

            newsImage = (ImageView) itemView.findViewById(ViewIds.news_img);
            videoPlayIcon = (ImageView) itemView.findViewById(ViewIds.video_player);
            newsHeader = (TextView) itemView.findViewById(ViewIds.news_header);
            newsTime = (TextView) itemView.findViewById(ViewIds.news_time);
            newsTitle = (TextView) itemView.findViewById(ViewIds.news_title);
            topicNewsLayout = (RelativeLayout) itemView.findViewById(ViewIds.topic_news_layout);
            topicNewsItemLayout = (RelativeLayout) itemView.findViewById(ViewIds.topic_news_item_ll);


            moreLayout = (LinearLayout) itemView.findViewById(ViewIds.more_layout);


            AppJumpUtil.setScaledTextSize(newsHeader, 12.0f);
            AppJumpUtil.setScaledTextSize(newsTime, 12.0f);
            AppJumpUtil.setScaledTextSize(newsTitle, 14.0f);
            AppJumpUtil.setViewSize(videoPlayIcon, 36, 36);
            // Card width is 40% of AppJumpUtil.screenValue, e.g. 1080 gives 432.
            int width = (int) (AppJumpUtil.screenValue * 0.4);
            // Height is 180 scaled by density and the app's scale factor, e.g. density 3 and
            // factor 1 give 540.
            int height = (int) (AppJumpUtil.density * 180.0f * AppJumpUtil.getScaleFactor());
            topicNewsLayout.getLayoutParams().width = width;
            topicNewsLayout.getLayoutParams().height = height;
            moreLayout.getLayoutParams().width = width;
            moreLayout.getLayoutParams().height = height;

            topicNewsItemLayout.getLayoutParams().width = width;
            // Keeps a 1200:628 aspect ratio, e.g. a width of 432 gives a height of 226.
            topicNewsItemLayout.getLayoutParams().height = (int) (width * 628f / 1200f);


            // Matches getItemViewType: 0 shows the news layout, while any other value, in practice
            // -1, shows the "more" layout.
            if (viewType == 0) {
                this.subTitle = null;
                moreLayout.setVisibility(View.GONE);
                topicNewsLayout.setVisibility(View.VISIBLE);

            } else {
                // subTitle points at the same TextView as newsTitle, so text set on one appears on
                // the other.
                this.subTitle = (TextView) itemView.findViewById(ViewIds.news_title);//reuse news_title view for subTitle
                moreLayout.setVisibility(View.VISIBLE);
                topicNewsLayout.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Lets the host handle clicks itself instead of using the built-in navigation.
     */
    public interface TopicNewsListener {

        /**
         * Receives the one-element list built in bindItem for the tapped news item.
         */
        public void onNewsClick(ArrayList newsList);

        public void onMoreClick();

        public void onVideoClick();

    }
}
