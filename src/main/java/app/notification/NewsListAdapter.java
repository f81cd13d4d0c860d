/*
 * Feeds a pinned-header list. sections holds the header values in display order, and
 * itemsBySection maps each one to its list of NewsItem rows. Row and header views are inflated
 * once and then reused through view holders stored in their tags. Each item row shows the item's
 * display text as its title and its news id in the time field. Flat item ids count the rows of all
 * earlier sections.
 */
package app.notification;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.res.LayoutRes;
import app.res.ViewIds;

import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.components.TransTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsListAdapter
extends com.talrotia.library.components.pinnedheader.SectionedBaseAdapter
{

    public List sections = new ArrayList();
    public Map itemsBySection = new HashMap();

    /**
     * Stores the given list and map themselves rather than copies, so later changes made through
     * the caller's references show up in the adapter.
     */
    public void setData(List sections, Map itemsBySection)
    {
        this.sections = sections;
        this.itemsBySection = itemsBySection;
    }

    @Override
    public int getSectionCount()
    {
        return sections.size();
    }

    @Override
    public int getCountForSection(int section)
    {
        // A section index past the end, or a section key with no list, counts as zero rows.
        if (sections == null || sections.size() <= section)
            return 0;
        List items = (List)itemsBySection.get(sections.get(section));
        if (items == null)
            return 0;
        return items.size();
    }

    @Override
    public Object getItem(int section, int position)
    {
        // Returns null for an unknown section or a missing list. position is not checked, so an
        // index past the list's end throws IndexOutOfBoundsException from List.get.
        if (sections == null || sections.size() <= section || itemsBySection.get(sections.get(section)) == null)
            return null;
        return ((List)itemsBySection.get(sections.get(section))).get(position);
    }

    @Override
    public long getItemId(int section, int position)
    {
        // Numbers rows across sections: with sections of 3 and 2 rows, row 1 of section 1 gets 1 +
        // 3 = 4. Sections without a list add nothing.
        long result = position;
        for (int i = 0; i < section; i++)
        {
            if (sections == null || sections.size() <= i || itemsBySection.get(sections.get(i)) == null)
                continue;
            result += ((List)itemsBySection.get(sections.get(i))).size();
        }
        return result;
    }

    @Override
    public View getItemView(int section, int position, View view, ViewGroup viewGroup)
    {
        ItemViewHolder holder;
        if (view == null)
        {
            holder = new ItemViewHolder();
            // Inflated from the current activity without a parent. The holder is stored in the tag
            // so that recycled views skip the findViewById lookups.
            view =  LayoutInflater.from(AppGlobals.currentActivity).inflate(LayoutRes.com_talrotia_notification_news_item, null);
            holder.titleText = (TextView)view.findViewById(ViewIds.header);
            holder.timeText = (TransTextView)view.findViewById(ViewIds.time);
            AppGlobals.setScaledTextSize(holder.titleText, 16f);
            view.setTag(holder);
        }
        else
        {
            holder = (ItemViewHolder)view.getTag();
            // A reused view is cleared first, so when no item exists at this position it shows
            // blank text rather than the previous row's text.
            holder.titleText.setText("");
            holder.timeText.setText("");
        }
        if (sections.size() > section && itemsBySection.get(sections.get(section)) != null && ((List)itemsBySection.get(sections.get(section))).size() > position)
        {
            NewsItem news = (NewsItem)((List)itemsBySection.get(sections.get(section))).get(position);
            if (news != null)
            {
                holder.titleText.setText(news.getDisplayText());
                holder.timeText.setText(news.getNewsId());
            }
        }
        return view;
    }
    @Override
    public View getSectionHeaderView(int section, View view, ViewGroup viewGroup)
    {
        HeaderViewHolder holder;
        if (view == null)
        {
            holder = new HeaderViewHolder();
            view = LayoutInflater.from(AppGlobals.currentActivity).inflate(LayoutRes.com_talrotia_common_news_item_header, null);
            holder.headerText = (TransTextView)view.findViewById(ViewIds.header);
            view.setTag(holder);
        }
        else
        {
            holder = (HeaderViewHolder)view.getTag();
        }
        if (sections.size() > section)
        {
            // Section entries are cast to String, so sections must hold strings.
            holder.headerText.setText((String)sections.get(section));
        }
        return view;
    }
    private class HeaderViewHolder
    {
        TransTextView headerText;
    }
    private class ItemViewHolder
    {
        TransTextView timeText;
        TextView titleText;
    }
}
