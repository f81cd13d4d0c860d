/*
 * Extends the sectioned news adapter with rows that add a thumbnail image. getItemView returns one
 * of the three inherited ad containers when the item's AD value is AD1, AD2 or AD3. Otherwise it
 * binds headline, date and thumbnail URL from the item map into a holder-backed row. Counting,
 * headers and data setup come from the parent through the inherited sections, itemsBySection,
 * showTopic and ad fields.
 */
package app.adapters;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrotia.library.android.util.AppJumpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.news2.NewsHelper;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.ViewIds;

/**
 *@Description: <带缩略图的新闻列表适配器>
 */ 
public class NewsImageAdapter extends NewsSectionAdapter {
	private class NewsImageHolder {
		TextView titleView, timeView;
		ImageView imageView;
	}
	@Override
	public View getItemView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
        NewsImageHolder holder = null;
        String str = "";
        // A missing section or child makes this lookup throw, leaving str empty so the row is
        // drawn as news. A map without an AD key gives the text "null", which also falls through.
        try {
            str = "" + ((HashMap) ((ArrayList) itemsBySection.get(sections.get(groupPosition))).get(childPosition)).get("AD");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if("AD1".equals(str)) {
            // An ad row builds a new container on each call, ignoring convertView, and the
            // inherited field is overwritten with the newest one.
            ad1Container = NewsHelper.inflateAdLayout(ad1, parent);
            return ad1Container;
        }

        if("AD2".equals(str)) {
            ad2Container = NewsHelper.inflateAdLayoutChecked(ad2, parent);
            return ad2Container;
        }

        if("AD3".equals(str)) {
            ad3Container = NewsHelper.inflateAdLayoutDefault(ad3, parent);
            return ad3Container;
        }

        // The tag check stops a recycled view that carries no holder from being cast and reused as
        // a news row.
        if (convertView == null || convertView.getTag() == null) {
            holder = new NewsImageHolder();
            convertView = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_common_news_img_item, parent, false);
            holder.titleView = (TextView) convertView.findViewById(ViewIds.header);
            holder.timeView = (TextView) convertView.findViewById(ViewIds.time);
            holder.imageView = (ImageView) convertView.findViewById(ViewIds.newsImg);
            AppJumpUtil.setScaledTextSize(holder.titleView, 16);
            AppJumpUtil.setScaledTextSize(holder.timeView, 14);

            convertView.setTag(holder);
        } else{
            holder = (NewsImageHolder) convertView.getTag();
        }

        Map section = null;
        try {
            section = (HashMap) ((ArrayList) itemsBySection.get(sections.get(groupPosition))).get(childPosition);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if(null != section){
            str = "";
            // With showTopic, topic and headline are joined with no separator, so "Markets" and
            // "Stocks rise" give "MarketsStocks rise". A missing key adds the text "null".
            if ( showTopic ) {
                str += section.get("topic") + "";
                str += section.get("headline") + "";
            } else {
                str += section.get("headline");
            }
            holder.titleView.setText(str.trim());
            holder.timeView.setText(String.valueOf(section.get("newsdate")));
            str = "" + section.get("thumbnailurl");
            // Row height 100 and image size 135 by 70 are applied on every bind, in whatever unit
            // AppJumpUtil.setViewSize uses.
            AppJumpUtil.setViewSize(convertView, ViewGroup.LayoutParams.MATCH_PARENT, 100);
            AppJumpUtil.setViewSize(holder.imageView, 135, 70);

                // DiskCacheStrategy.ALL keeps both the source and the transformed image on disk.
                // The error drawable covers a failed load, including a missing thumbnailurl that
                // left str as "null".
                com.bumptech.glide.Glide.with(AppJumpUtil.appContext).load(str)
                        .placeholder(DrawableRes.com_talrotia_loading)
                        .error(DrawableRes.com_talrotia_placeholder)
                        .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.imageView);
        }

        return convertView;
    }

}
