/*
 * Gives a ViewPager one page per entry in pageTypes, with each page's data taken from dataMap by
 * its type. instantiateItem inflates a view, wraps it in a MelteVexPage, records the page by
 * position and binds it. refreshPage later rebinds a recorded page when its data changes. The page
 * view itself is the key object the pager tracks.
 */
package app.meltevex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import app.res.LayoutRes;
import app.res.ViewIds;

import com.talrotia.library.android.mq.global.search.SearchSelectListener;
import com.talrotia.library.android.mq.global.search.meltevex.MelteVexType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pager that creates one MelteVexPage per market type. Page order and count follow pageTypes.
 */
public class MelteVexPagerAdapter extends PagerAdapter {
    private Context context;
    private List pageTypes;
    private Map dataMap;
    /**
     * Sized once from pageTypes at construction, so the page count is fixed from then on.
     */
    private MelteVexPage[] pages;
    private SearchSelectListener listener;

    public MelteVexPagerAdapter(Context context,List pageTypes,Map dataMap,SearchSelectListener listener) {
        new HashMap<>();
        this.context = context;
        this.pageTypes=pageTypes;
        this.dataMap=dataMap;
        this.listener=listener;
        pages=new MelteVexPage[pageTypes.size()];
    }

    /**
     * Skips positions with no page created yet. A type missing from dataMap binds null, which
     * leaves the rows, title and icon as they were but turns off the info click.
     */
    public void refreshPage(int position){
        MelteVexType type=(MelteVexType)pageTypes.get(position);
        MelteVexData ps=(MelteVexData) dataMap.get(type);
        if(pages!=null&&pages.length>position){
            MelteVexPage page=pages[position];
            if(page!=null){
                page.bind(ps,position);
            }
        }

    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Only the view is removed; the page stays in pages, so refreshPage still rebinds it.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return pageTypes.size();
    }
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View pageView = LayoutInflater.from(context).inflate(LayoutRes.com_talrotia_global_search_popular_stocks_viewpager_item_ly, container, false);
        // Tags the view with its pager position.
        pageView.setTag(ViewIds.tag_key_data,position);
        MelteVexPage page=new MelteVexPage(pageView,listener);
        pages[position]=page;
        refreshPage(position);
        container.addView(pageView);
        return pageView;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // instantiateItem returns the view itself as the key, so identity comparison is enough.
        return view==o;
    }
}
