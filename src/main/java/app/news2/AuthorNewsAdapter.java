/*
 * Shows a list of author rows, each with the author's name as a title above a two-column grid of
 * that author's news items. `authors` gives the row order and count, and `authorTopics` supplies
 * each row's items by looking up the author's name. Each row builds its own inner
 * `AuthorGridAdapter`, and every grid reports clicks to the one listener passed in. `updateData`
 * swaps both collections together and redraws.
 */
package app.news2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.components.MyGridView;
import com.talrotia.library.components.TransTextView;

import java.util.List;
import java.util.Map;

import app.res.LayoutRes;
import app.res.ViewIds;

public class AuthorNewsAdapter extends BaseAdapter {

    /**
     * Keyed by the author names held in `authors`; each value is read as a List of NewsItem when
     * that author's row is built.
     */
    private Map authorTopics;
    /**
     * One listener is shared by every row's grid, so the listener cannot tell from the adapter
     * alone which author row was clicked.
     */
    private AdapterView.OnItemClickListener itemClickListener;
    /**
     * Author names as Strings, in display order; its size is the row count.
     */
    private List authors;


    public AuthorNewsAdapter(Map authorTopics, List authors, AdapterView.OnItemClickListener itemClickListener) {
        this.authorTopics = authorTopics;
        this.itemClickListener = itemClickListener;
        this.authors = authors;
    }

    /**
     * Replace both collections together: rows look up items in the map by name, so a map that
     * doesn't match the names leaves grids empty.
     */
    public void updateData(Map authorTopics, List authors) {
        this.authorTopics = authorTopics;
        this.authors = authors;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives zero rows instead of failing.
        return authors == null ? 0 : authors.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The incoming `convertView` is replaced, so each call inflates a new row with its own
        // grid adapter; the holder stored as tag is never read back in this class.
        AuthorHolder holder = new AuthorHolder();
        convertView = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_news_authors_title_item, null);
        holder.titleView = (TransTextView) convertView.findViewById(ViewIds.title);
        holder.gridView = (MyGridView)  convertView.findViewById(ViewIds.myGridView1);
        holder.gridView.setOnItemClickListener(itemClickListener);
        holder.gridAdapter = new AuthorGridAdapter();
        holder.gridView.setAdapter(holder.gridAdapter);
        convertView.setTag(holder);
        // A position past the end leaves the title and grid unfilled; a name with no entry in
        // `authorTopics` gives the grid a null list, so its count is 0.
        if (authors != null && authors.size() > position) {
            String name = (String) authors.get(position);
            holder.titleView.setText("  " + name);
            holder.gridAdapter.setItems((List) authorTopics.get(name));
            // Stores the outer row index, not an item index, in the grid adapter.
            holder.gridAdapter.setSelectedPosition(position);
        }

        return convertView;
    }

    class AuthorHolder {
        TransTextView titleView;
        MyGridView gridView;
        AuthorGridAdapter gridAdapter;
    }

    class AuthorGridAdapter extends BaseAdapter {

        TransTextView nameView;
        TransTextView topicView;
        private List items;
        /**
         * Stays -1 until `setSelectedPosition` is called; here it holds the author row index.
         */
        private int selectedPosition = -1;

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public void setItems(List items) {
            this.items = items;
            notifyDataSetChanged();
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        @Override
        public int getCount() {
            // The padded slot has no item: with 5 items the count is 6, and for position 5
            // `getItem` returns null and `getView` leaves both texts unset.
            int size = 0;
            if (items != null) {
                size = items.size();
                // pad to an even count so the two-column grid is always filled
                if (size%2 != 0) {
                    size++;
                }
            }
            return size;
        }

        @Override
        public Object getItem(int position) {
            if (items != null && items.size() > position) {
                return items.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_news_author_name_grid_item, null);
            // These fields are overwritten on every `getView`, so they only point at the most
            // recently built cell.
            nameView = (TransTextView) convertView.findViewById(ViewIds.name);
            topicView = (TransTextView) convertView.findViewById(ViewIds.topic);
            if (items != null && items.size() > position) {
                NewsItem item = (NewsItem) items.get(position);
                if (item != null) {
                    // The item title fills the name view and its source fills the topic view.
                    String name = item.getTitle();
                    nameView.setText(name);
                    String source = item.getSource();
                    topicView.setText(source);
                }
            }

            return convertView;
        }
    }
}
