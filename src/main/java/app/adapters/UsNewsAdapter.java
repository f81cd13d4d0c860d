/*
 * Shows dated news sections in a pinned-header list. Each header is a string from items, and its
 * rows are the BrokerNews entries that sectionItems holds under that string. The constructor reads
 * three theme colours for the headers and the dotted divider. setData swaps both collections by
 * reference, and the count, item and view methods look rows up through items and then sectionItems
 * on each call. Item views fill a time, a title and a detail line from the entry, then post a task
 * that sizes a vertical divider to the detail block's measured height.
 */
package app.adapters;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.news2.DividerView;
import app.news2.BrokerNews;
import app.news2.NewsHelper;
import app.res.AttrRes;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.SectionedBaseAdapter;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each entry of items is a section key, shown as the header date. sectionItems maps that key to
 * the list of BrokerNews rows in the section.
 */
public class UsNewsAdapter extends SectionedBaseAdapter {
    /**
     * Public and also replaced by setData; its order sets the order of the sections.
     */
    public List items = new ArrayList<>();
    public Map sectionItems = new HashMap<>();
    private int dateColor;
    private int dottedLineColor;
    private int headerBgColor;

    /**
     * Reads the colours from the current activity's theme, so AppJumpUtil.currentActivity must be
     * set before construction; a missing attribute gives -1.
     */
    public UsNewsAdapter() {
        int[] attrs = new int[]{AttrRes.com_talrotia_news_us_node_date,
                AttrRes.com_talrotia_news_us_node_dotted_line,
                AttrRes.com_talrotia_news_us_pinned_header_bg};
        TypedArray ta = AppJumpUtil.currentActivity.obtainStyledAttributes(attrs);
        dateColor = ta.getColor(0, -1);
        dottedLineColor = ta.getColor(1, -1);
        headerBgColor = ta.getColor(2, -1);
        // The TypedArray is recycled only after all three colours have been read from it.
        ta.recycle();
    }

    @Override
    public int getSectionCount() {
        if (items != null && items.size() != 0) {
            return items.size();
        }
        return 0;
    }


    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        // Headers are reused by tag. The date text is set only when section falls within items, so
        // an out-of-range header keeps its old text.
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_ipo_sponsor_item_header, null);
            holder.headerView = (TransTextView) convertView.findViewById(ViewIds.header);
            holder.lineView = convertView.findViewById(ViewIds.lineView);
            holder.headerLayout = (LinearLayout) convertView.findViewById(ViewIds.head_view);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        if (items != null && items.size() > 0 && items.size() > section) {
            String date = (String) items.get(section);
            // A blank section key shows as a dash.
            holder.headerView.setText(StringUtil.isBlank(date) ? "-" : date);
        }
        holder.headerView.setTextColor(dateColor);
        holder.headerLayout.setBackgroundColor(headerBgColor);
        // The line view is always hidden, and the text size and height are forced to 16 and 36 on
        // every bind.
        holder.lineView.setVisibility(View.GONE);

        AppJumpUtil.setScaledTextSize(holder.headerView, 16);
        AppJumpUtil.setViewSize(holder.headerView, LinearLayout.LayoutParams.MATCH_PARENT, 36);
        return convertView;
    }


    @Override
    public int getCountForSection(int section) {
        // A section past the end of items, or one with no list in sectionItems, counts as empty.
        if ((sectionItems == null && items == null) || items.size() <= section){
            return 0;
        }
        //Map 的内容不存在的情况下 空呈现
        List list =  (List) sectionItems.get(items.get(section));
        if(list == null){
            return 0;
        }
        return list.size();
    }

    @Override
    public Object getItem(int section, int position) {
        if (sectionItems != null && sectionItems.size() > 0) {
            // Returns null when the section or position is out of range or the map is empty.
            if (items != null && items.size() > section && ((List) sectionItems.get(items.get(section))).size() > position) {
                return ((List) sectionItems.get(items.get(section))).get(position);
            }
        }
        return null;
    }

    @Override
    public long getItemId(int section, int position) {
        // Flattens (section, position) into a running index: the sizes of all earlier sections
        // plus position. With section sizes 3 and 5, section 2 at position 1 gives 3 + 5 + 1 = 9.
        // An empty map gives 0, and an exception is logged and the partial sum returned.
        long ret = 0;
        try {
            if (sectionItems != null && sectionItems.size() > 0) {
                for (int i = 0; i < section && i < items.size(); i++) {
                    ret += sectionItems.get(items.get(i)) == null ? 0 : ((List) sectionItems.get(items.get(i))).size();
                }
                ret += position ;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public View getItemView(final int section, final int position, View convertView, ViewGroup parent) {
        final NewsViewHolder holder;
        if (convertView == null) {
            holder = new NewsViewHolder();
            convertView = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_us_news_item, null);
            holder.nameView = (TextView) convertView.findViewById(ViewIds.tv_name);
            holder.timeView = (TextView) convertView.findViewById(ViewIds.tv_time);
            holder.detailsView = (TextView) convertView.findViewById(ViewIds.tv_details);
            holder.lineLayout = (RelativeLayout) convertView.findViewById(ViewIds.lineLayout);
            holder.detailsLayout = (LinearLayout) convertView.findViewById(ViewIds.ll_details);

            holder.nodeIcon = (ImageView) convertView.findViewById(ViewIds.iv_node);

            AppJumpUtil.setScaledTextSize(holder.nameView, 16);
            AppJumpUtil.setScaledTextSize(holder.detailsView, 14);
            convertView.setTag(holder);

        } else {
            holder = (NewsViewHolder) convertView.getTag();
        }
        // Sizes are applied again on every bind, not only on inflation, so recycled rows also get
        // the current scaled size.
        AppJumpUtil.setScaledTextSize(holder.nameView, 16);
        AppJumpUtil.setScaledTextSize(holder.timeView, 14);
        AppJumpUtil.setScaledTextSize(holder.detailsView, 14);
        AppJumpUtil.setViewSize(holder.nodeIcon, 11, 11);

        try {
            if (sectionItems != null && sectionItems.size() > 0) {
                // Checks every index and null first, so an out-of-range row binds nothing and
                // keeps its recycled contents.
                if (items != null && items.size() > 0  && items.size() > section && sectionItems.get(items.get(section)) != null && ((List) sectionItems.get(items.get(section))).size() > position) {
                    final BrokerNews newsEntry = (BrokerNews) ((List) sectionItems.get(items.get(section))).get(position);
                    // Details start empty and hidden; only the branches below make them visible.
                    holder.detailsView.setText("");
                    holder.detailsView.setVisibility(View.GONE);
                    if (newsEntry != null) {
                        String time = NewsHelper.toTimestampString(newsEntry.getTopic());
                        holder.timeView.setText(time);
                        // A blank firm name falls back to the no-data string.
                        holder.detailsView.setText(StringUtil.isBlank(newsEntry.getFirmName()) ? AppJumpUtil.getResString(StringRes2.com_talrotia_nodata) : newsEntry.getFirmName());

                        // With a headline, the title comes from a fixed code: 700, 701 and 702 map
                        // to titles in simplified Chinese, English or traditional Chinese by news
                        // language. Any other value leaves the name untouched.
                        if (!StringUtil.isBlank(newsEntry.getHeadline())) {
                            holder.detailsView.setVisibility(View.VISIBLE);
                            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                            if (newsEntry.getHeadline().equals("700")) {
                                String name = SettingHelper.checkNewsLan(SettingHelper.SC) ? "美股开市" : SettingHelper.checkNewsLan(SettingHelper.ENG) ? "US Market Open" : "美股開市";
                                holder.nameView.setText(name);
                            } else if (newsEntry.getHeadline().equals("701")) {
                                String name = SettingHelper.checkNewsLan(SettingHelper.SC) ? "精选美股" : SettingHelper.checkNewsLan(SettingHelper.ENG) ? "Hot US Stock" : "精選美股";
                                holder.nameView.setText(name);
                            } else if(newsEntry.getHeadline().equals("702")) {
                                String name = SettingHelper.checkNewsLan(SettingHelper.SC) ? "精选中概股" : SettingHelper.checkNewsLan(SettingHelper.ENG) ? "Hot China Concepts Stock" : "精選中概股";
                                holder.nameView.setText(name);
                            }
                        } else {
                            // Without a headline, a rating becomes the title and the target price
                            // the detail; without a rating, the target price is the title and the
                            // details stay hidden. Both cases add a right arrow drawable.
                            if(!StringUtil.isBlank(newsEntry.getRating())){
                                holder.nameView.setText(newsEntry.getRating());
                                holder.detailsView.setText(newsEntry.getTargetPrice());
                                holder.detailsView.setVisibility(View.VISIBLE);
                            }else {
                                holder.nameView.setText(newsEntry.getTargetPrice());
                                holder.detailsView.setVisibility(View.GONE);
                            }
                            Drawable drawable = ContextCompat.getDrawable(AppJumpUtil.currentActivity, DrawableRes.com_talrotia_ipo_sponsor_arrow_right);
                            drawable.setBounds(8, 0, 10, 0);
                            //设置在控件哪个地方显示
                            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                            holder.nameView.setCompoundDrawablePadding(10);
                        }

                        // A new divider is made on every bind and replaces whatever lineLayout
                        // held.
                        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(10, 200);
                        final DividerView divider = new DividerView(AuxiliaryUtil.getCurActivity(), dottedLineColor);
                        // Posted so it runs after layout, when detailsLayout has a measured
                        // height; the divider is then given that height and a width of 4.
                        holder.detailsLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                int height = holder.detailsLayout.getHeight();
                                layoutParams.height = height;
                                layoutParams.width = 4;
                                divider.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                                divider.setLayoutParams(layoutParams);

                                holder.lineLayout.removeAllViews();
                                holder.lineLayout.addView(divider);
                            }
                        });

                    }
                }

            }
        }catch (Exception exception){
            exception.printStackTrace();
        }
        return convertView;
    }



    private class NewsViewHolder {
        ImageView nodeIcon;
        TextView timeView, nameView, detailsView;
        RelativeLayout lineLayout;
        LinearLayout detailsLayout;
    }

    private class HeaderViewHolder {
        TransTextView headerView;
        View lineView;
        LinearLayout headerLayout;
    }

    /**
     * Replaces both references without copying them; no change notification is sent from here.
     */
    public void setData(List items, Map sectionItems) {
        this.items = items;
        this.sectionItems = sectionItems;
    }


}
