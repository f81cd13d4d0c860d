/*
 * Shows a list of news entries in a RecyclerView, where each entry is a HashMap read for a date, a
 * headline, an optional topic and an image URL. setNewsList replaces the list with a copy and
 * rebinds everything. bindNewsItem fills each holder and loads the image with Glide. Tapping a row
 * logs an event and opens the detail screen with the whole list and the tapped position. Every
 * cell gets a width set from the screen width when its holder is created, and its image area keeps
 * a fixed aspect ratio.
 */
package com.talrotia.library.android.mq;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.news2.NewsHelper;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.ViewIds;

import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.QuoteHelper;

import java.util.ArrayList;
import java.util.HashMap;

import com.bumptech.glide.request.RequestOptions;

public class NewsSearchAdapter extends RecyclerView.Adapter {

    /**
     * Starts empty, so getItemCount is 0 before any list is set. Each element is expected to be a
     * HashMap.
     */
    private ArrayList newsList = new ArrayList();
    /**
     * Built once and reused for every image load; it rounds only the top corners, with a radius of
     * 10.
     */
    private RequestOptions cornerOptions = RequestOptions.bitmapTransform(new RoundedCornersTransformation(10, RoundedCornersTransformation.CornerType.TOP));
    public void bindNewsItem(NewsViewHolder holder, int index) {

        // The bounds check skips any index beyond the list. Any exception while binding, such as a
        // ClassCastException from an element that is not a HashMap, is printed, and the recycled
        // holder keeps whatever it showed before.
        if(newsList != null && index < newsList.size()) {
            try {
                HashMap map = (HashMap)newsList.get(index);
                if(map != null) {
                    holder.layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppGlobals.logEvent("Click", "NewSearch_News_NewsContent_editorchoice");
                            // Hands the detail screen the full list plus the holder's current
                            // position, rather than a single item.
                            KeyboardUtil.openNewsDetail(newsList,holder.getBindingAdapterPosition());
                        }
                    });
                    String date = QuoteHelper.getMapValue(map, "newsdate");
                    date = NewsHelper.normalizeDate(date);
                    holder.time.setText(date);
                    String title = QuoteHelper.getMapValue(map, "headline");
                    // The topic is prefixed to the headline with no separator; for example,
                    // "[Asia]" and "Stocks rise" become "[Asia]Stocks rise".
                    if(map.containsKey("topic"))
                        title = QuoteHelper.getMapValue(map, "topic")+title;
                    holder.title.setText(title);

                    // Only spaces are percent-encoded, so "a b.jpg" becomes "a%20b.jpg". Glide is
                    // given the application context, so the request is not tied to an activity's
                    // lifecycle. A loading drawable shows meanwhile and an error drawable on
                    // failure, and DiskCacheStrategy.ALL caches both the source and the
                    // transformed image.
                    String image = QuoteHelper.getMapValue(map, "images").replaceAll(" ", "%20");
                    com.bumptech.glide.Glide.with(AppGlobals.appContext).load(image)
                            .placeholder(DrawableRes.com_talrotia_loading)
                            .apply(cornerOptions)
                            .error(DrawableRes.com_talrotia_placeholder).diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.image);

                }
            }catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    @NonNull
    @Override
    public NewsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated from the current activity with no parent, so the root gets no layout params
        // from the RecyclerView. The view type passed on is always 1.
        View view = LayoutInflater.from(AppGlobals.currentActivity).inflate(LayoutRes.com_talrotia_global_search_choice_item, null);
        return new NewsViewHolder(view, viewType);
    }

    public void setNewsList(ArrayList list) {
        // Copies the argument so later edits by the caller do not affect the displayed rows; a
        // null argument throws.
        newsList = new ArrayList(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if(newsList != null && newsList.size()> 0) {
            return newsList.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindNewsItem((NewsViewHolder)holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so one constant type is enough.
        return 1;
    }

    class NewsViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;
        TextView time;
        RelativeLayout layout;
        RelativeLayout itemLayout;
        public NewsViewHolder(@NonNull View itemView, int viewType) {
            super(itemView);
            image = (ImageView) itemView.findViewById(ViewIds.news_img);

            title = (TextView) itemView.findViewById(ViewIds.news_title);
            time = (TextView) itemView.findViewById(ViewIds.news_time);
            layout = (RelativeLayout) itemView.findViewById(ViewIds.news_layout);
            itemLayout = (RelativeLayout) itemView.findViewById(ViewIds.news_item_ll);

            AppGlobals.setScaledTextSize(title, 14);
            AppGlobals.setScaledTextSize(time, 12);

            // Example with a screenValue of 1080: width = (int)(1080 × 0.42) = 453, and the image
            // height = (int)(453 × 975/1600) = 276. With a density of 3 and a scale factor of 1,
            // the outer layout is 600 high.
            double percent = 0.42;
            int width = (int)(AppGlobals.screenValue*percent);
            int height = (int)(width * (975/1600f));// keep the 1600:975 aspect ratio
            int itemHeight = (int)(200 * AppGlobals.density*AppGlobals.getScaleFactor());
            layout.getLayoutParams().width = width ;
            layout.getLayoutParams().height = itemHeight;
            itemLayout.getLayoutParams().width = width;
            itemLayout.getLayoutParams().height = height;
        }
    }
}
