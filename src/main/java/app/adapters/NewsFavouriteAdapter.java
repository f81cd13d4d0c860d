/*
 * Lists string items as selectable rows, each with a text block and an icon. On every bind the row
 * is first reset to the normal colour, no background and the unhighlighted icon. Two values from
 * NewsHelper's favourite preferences are then applied. A comma-separated "category" string gives
 * the like icon to matching row indices, and an int "filterNews" highlights the row whose index
 * equals it. Taps on the text or icon go to an OnItemActionListener set through setListener, with
 * the item and its index.
 */
package app.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import java.util.Arrays;
import java.util.List;

import app.news2.NewsHelper;
import app.res.AttrRes;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.ViewIds;

public class NewsFavouriteAdapter extends BaseAdapter {

    private Context context;
    private List items;
    private int textNormalColor; // 文字颜色-正常
    private int textHighlightColor; // 文字颜色-高亮
    private int highlightBackgroundRes; // 背景-高亮
    private Drawable unHighlightIcon; // 图标-正常
    private OnItemActionListener listener;
    /**
     * The list is kept by reference, so changes the caller makes show once the adapter is
     * notified. Attribute indices 0 to 3 follow the order of the array below.
     */
    public NewsFavouriteAdapter(Context context, List list){
        this.context = context;
        this.items = list;

        TypedArray typedArray = context.obtainStyledAttributes(new int[]{
                AttrRes.com_talrotia_news_favourite_text_normal,
                AttrRes.com_talrotia_news_favourite_text_highlight,
                AttrRes.com_talrotia_news_favourite_background_highlight,
                AttrRes.com_talrotia_news_favourite_icon_unHLight
        });
        textNormalColor = typedArray.getColor(0, Color.BLACK);
        textHighlightColor = typedArray.getColor(1, Color.BLACK);
        highlightBackgroundRes = typedArray.getResourceId(2, Color.BLACK);
        unHighlightIcon = typedArray.getDrawable(3);
        typedArray.recycle();
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        if(items == null){
            return 0;
        }
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Out-of-range indices return null instead of throwing.
        if(items != null && items.size() > i){
            return items.get(i);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        NewsViewHolder holder;
        if(view == null){
            view = LayoutInflater.from(AuxiliaryUtil.getCurActivity()).inflate(LayoutRes.com_talrotia_news_talrotia_news_favourite_item_pop, viewGroup, false);
            holder = new NewsViewHolder();
            holder.textView = (TransTextView) view.findViewById(ViewIds.tv_tabName);
            holder.iconView = (ImageView)view.findViewById(ViewIds.icon_mark);
            view.setTag(holder);
        }else{
            holder = (NewsViewHolder)view.getTag();
        }
        holder.textView.setText((String)items.get(i));
        AppJumpUtil.setViewSize(holder.iconView,20,20);
        // Every visual property is reset before the preference checks, because rows are recycled
        // and a previous index may have been marked or highlighted.
        holder.iconView.setImageDrawable(unHighlightIcon);
        holder.textView.setTextColor(textNormalColor);
        holder.textView.setBackground(null);
        try {
            String category ="";
            // When the stored string is longer than two characters, its first two are dropped. The
            // rest is split on commas and compared with the row index as text; for example,
            // "ab1,3" gives ["1","3"], marking rows 1 and 3. Any exception while reading is
            // printed, and the row keeps the unhighlighted icon.
            category = NewsHelper.getFavouritePrefs().getString("category", "");
            if (!AuxiliaryUtil.isObjEmpty(category)){
                if (category.length() > 2)
                    category = category.substring(2, category.length());
                List<String> arr1 = Arrays.asList(category.split(","));
                if (arr1.contains(i + "")) {
                    holder.iconView.setImageResource(DrawableRes.com_talrotia_like);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
            try {
                // The default of -1 matches no row, so with no stored value nothing is
                // highlighted.
                int filterType=NewsHelper.getFavouritePrefs().getInt("filterNews",-1);
                if(filterType==i){
                    holder.textView.setTextColor(textHighlightColor);
                    holder.textView.setBackgroundResource(highlightBackgroundRes);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        // New listeners that capture this index are set on each bind. The size check skips the
        // callback if the list has shrunk since the row was bound.
        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null && items != null && items.size() > i){
                    listener.onIconClick(v,(String) items.get(i),i);
                }
            }
        });
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null && items != null && items.size() > i){
                    listener.onTextClick(v,(String) items.get(i),i);
                }
            }
        });
        return view;
    }

    class NewsViewHolder{
        private TransTextView textView;
        private ImageView iconView;
    }

    /**
     * Callbacks for taps in a row; each receives the tapped view, the row's string item and its
     * index.
     */
    public interface OnItemActionListener{
        /**
         * 文字块onClick事件
         * @param text 文字
         */
        void onTextClick(View view, String text, int index);

        /**
         * 文字块左侧小图标onClick
         * @param text 文字
         */
        void onIconClick(View view, String text, int index);
    }

}
