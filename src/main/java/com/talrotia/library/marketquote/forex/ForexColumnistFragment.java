/*
 * Shows a horizontal strip of commentary items fetched from a news endpoint and lets a tap open
 * them in the forex chart screen. onCreateView inflates the layout and calls initRecyclerView.
 * That method builds the adapter over the fragment's newsList and picks the language and pseudo
 * category from the global language setting. sendRequest then builds the query from those fields,
 * refills that same list in place and notifies the adapter. The list is cleared and refilled
 * rather than replaced because the adapter keeps a reference to it, and the view must exist before
 * a response arrives.
 */
package com.talrotia.library.marketquote.forex;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.android.volley.Response;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import java.util.ArrayList;
import java.util.HashMap;

import com.bumptech.glide.request.RequestOptions;

import app.news.NewsJsonParser;
import app.news2.NewsItem;
import app.news2.NewsHelper;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

public class ForexColumnistFragment extends RefreshContentFragment {
    private View rootView;
    /**
     * Default used until initRecyclerView sets language and pseudoCategory from the global
     * language; the two are set as a pair, e.g. TC with _Z20TC_.
     */
    private String language="TC";
    private String pseudoCategory ="_Z20TC_";
    /**
     * Shared with the adapter by reference: the response handler clears and refills this instance
     * and getItemCount reads it directly, so assigning a new list here would leave the adapter
     * showing stale rows.
     */
    private ArrayList newsList = new ArrayList<>();
    private CommentaryAdapter adapter;
    private int itemType;
    private void sendNewsRequest() {
        // The URL is the comment-list resource string plus this query; with language SC it reads
        // ?lang=SC&section=COM_EACH&packagecd=IQ&pseudocategory=_Z20SC_&isrestricted=...&newsver=3,
        // where isrestricted comes from AppJumpUtil.getCategory().
        String query = "?lang="+language+"&section=COM_EACH&packagecd=IQ&pseudocategory="+pseudoCategory
                +"&isrestricted="+AppJumpUtil.getCategory()+"&newsver=3";
        RequestCommand.send4StringData(new Response.Listener<String>() {
            public void onResponse(String result) {
                newsList.clear();
                // Only the grouped rows written into newsList are kept; the fresh ArrayList and
                // HashMap passed alongside are discarded after the call.
                NewsJsonParser.parseNewsRowsGrouped(result, new ArrayList(), new HashMap(), newsList);
                setLoadingVisibility(false);
                // adapter is created in initRecyclerView, so this step relies on onCreateView
                // having run before the response arrives.
                adapter.notifyDataSetChanged();
            }
        }, new AppJumpUtil.RefreshErrorListener(), AppJumpUtil.getResString(StringRes2.com_talrotia_news_comment_list) + query, null);
    }
    private void initRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(ViewIds.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CommentaryAdapter(newsList);
        recyclerView.setAdapter(adapter);
        // This choice also decides which feed the next request asks for. ENG uses the traditional
        // Chinese feed, the same as TC, and a value matching no case keeps whatever the fields
        // held before.
        switch (SettingHelper.globalLan){
            case SettingHelper.TC:
                this.language = "TC";
                this.pseudoCategory="_Z20TC_";
                break;
            case SettingHelper.SC:
                this.language = "SC";
                this.pseudoCategory="_Z20SC_";
                break;
            case SettingHelper.ENG:
                this.language = "TC";
                this.pseudoCategory="_Z20TC_";
                break;

        }
    }

    /**
     * Only type goes into the arguments bundle; the varargs args are not stored.
     */
    public static final ForexColumnistFragment newInstance(int type, int... args) {
        ForexColumnistFragment frag = new ForexColumnistFragment();
        Bundle b = new Bundle();
        b.putInt("type", type);
        frag.setArguments(b);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, itemType keeps its default of 0.
        Bundle b = this.getArguments();
        if (b != null) {
            this.itemType = b.getInt("type");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.com_talrotia_forex_columnist,container,false);
        initRecyclerView();
        return this.createView(rootView);
    }

    @Override
    public void _refreshUI(Message msg) {

    }

    @Override
    public void sendRequest() {
        sendNewsRequest();
    }



    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Rows are bound by position from items, which is the fragment's newsList instance, while
     * getItemCount reads newsList directly; the two agree because the constructor is given
     * newsList.
     */
    class CommentaryAdapter extends RecyclerView.Adapter {
        private ArrayList items;
        /**
         * Loaded once per adapter and reused as the placeholder, the error image and the image for
         * rows with no known author.
         */
        Drawable placeholderDrawable = AppJumpUtil.getDrawableSafe(DrawableRes.com_talrotia_commentary_avator);
        public CommentaryAdapter(ArrayList items) {
            super();
            this.items = items;
        }
        public void bindItem(CommentaryViewHolder viewHolder, final int position) {
            // Returns without binding when the list is null or the position is past its end,
            // leaving the holder's previous content in place.
            if(items==null ||items.size()<=position)return;
            // Each row is a HashMap; a missing headline shows as the text null after full-width
            // conversion.
            viewHolder.headerView.setText(StringUtil.toFullWidth("" + ((HashMap) items.get(position)).get("headline")));
            viewHolder.topicView.setVisibility(View.VISIBLE);
            // Concatenating with "" turns a missing topic into the text "null", so the empty check
            // never skips it; a topic without the separator is shown as it is.
            String topic = "" + ((HashMap) items.get(position)).get("topic");
            if(!TextUtils.isEmpty(topic)) {
                // The angle quotes 《 》 are stripped first. A topic made of X, NewsHelper.separator
                // and Y then shows as Y, two spaces and X, and only the first two parts are used.
                topic = topic.replaceAll("《","").replaceAll("》","");
                String st[] = topic.split(NewsHelper.separator);
                viewHolder.topicView.setText(st.length > 1 ? st[1]+"  "+st[0] : topic);
            }
            // Authors are looked up by the topic with its brackets removed; with no match, no
            // avatar is loaded and the placeholder is shown instead. An author row holds its
            // image where NewsJsonParser.parseAuthorArticles puts it, in the date slot.
            NewsItem author = (NewsItem) NewsHelper.getAuthorsByLanguage(SettingHelper.globalLan).get(topic);
            if(author!=null){
                ((RequestBuilder) ((RequestBuilder) Glide.with(AppJumpUtil.appContext).asBitmap().apply(RequestOptions.bitmapTransform(new CircleCrop()))
                        .error(placeholderDrawable)).placeholder(placeholderDrawable))
                        .load(author.getDate())
                        .into(viewHolder.authorImage);
            } else {
                // Clearing cancels any Glide load still pending for this recycled holder, so a
                // previous row's avatar cannot arrive after the placeholder is set.
                Glide.with(AppJumpUtil.appContext).clear(viewHolder.authorImage);
                viewHolder.authorImage.setImageDrawable(placeholderDrawable);
            }
            // A new listener is set on every bind and captures this position. A tap acts only
            // while the current fragment is a ForexMainFragment: it passes the whole item list and
            // the tapped index to that fragment's chart fragment, then closes its alert view.
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppJumpUtil.currentFragment != null && AppJumpUtil.currentFragment instanceof ForexMainFragment) {
                        ForexMainFragment fragment = (ForexMainFragment) AppJumpUtil.currentFragment;
                        fragment.chartFragment.showNewsList(items,position,false,null,2);
                        ((ForexMainFragment) AppJumpUtil.currentFragment).closeAlertView();
                    }
                }
            });
        }

        public CommentaryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            LayoutInflater layoutInflater = LayoutInflater.from(AppJumpUtil.currentActivity);
            // The view type i is passed on to the holder, which does not use it.
            View itemView = layoutInflater.inflate(LayoutRes.com_talrotia_dashboard_forex_commentary_item, null);
            return new CommentaryViewHolder(itemView,i);
        }

        public int getItemCount() {
            return newsList.size();
        }

        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

            bindItem((CommentaryViewHolder) viewHolder, position);
        }
    }

    class CommentaryViewHolder extends RecyclerView.ViewHolder {
        ImageView authorImage;
        TextView headerView, topicView;
        LinearLayout itemLayout;

        /**
         * Sizes are set once per holder: text at scaled 16 and 12, the item at half of
         * AppJumpUtil.screenValue wide and 100 times density times the scale factor high. For
         * example, screenValue 1080, density 3 and scale 1 give 540 by 300 pixels.
         */
        public CommentaryViewHolder(View itemView,int viewType) {
            super(itemView);
            authorImage = itemView.findViewById(ViewIds.author);
            headerView = itemView.findViewById(ViewIds.header);
            topicView = itemView.findViewById(ViewIds.topic);
            itemLayout = itemView.findViewById(ViewIds.itemLL);
            AppJumpUtil.setScaledTextSize(headerView,16);
            AppJumpUtil.setScaledTextSize(topicView,12);
            itemLayout.getLayoutParams().width = (int)(AppJumpUtil.screenValue*0.5);
            itemLayout.getLayoutParams().height = (int)(AppJumpUtil.density*100*AppJumpUtil.getScaleFactor());
        }
    }
}
