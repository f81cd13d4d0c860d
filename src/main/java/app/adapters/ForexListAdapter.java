/*
 * Binds forex rows in a list that may also hold an ad slot, handled through AdCapableAdapter. Each
 * non-ad position is turned into a data index, and the item key at that index selects a
 * PorDataStruct from structMap for the name, bid, ask, high and low. The record's code then
 * selects a ForexCommodityBean from beanMap, whose image URL Glide loads into the row icon. The
 * row count comes from getCountWithAd, and setBeanMap rebinds all rows when icon data arrives.
 */
package app.adapters;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talrotia.library.android.dynamic.bank.ForexCommodityBean;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.struct.PorDataStruct;

import java.util.HashMap;
import java.util.Map;

import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

public class ForexListAdapter extends AdCapableAdapter {

    /**
     * Public and held by reference, so getView reads the caller's own map on each bind.
     */
    public Map<String, PorDataStruct> structMap = new HashMap<>();
    private Map<String, ForexCommodityBean> beanMap = new HashMap<>();

    private String usdLabel;

    private int headerPosition = -1;

    public ForexListAdapter(Map<String, PorDataStruct> structMap, Map<String, ForexCommodityBean> beanMap, int headerPosition) {
        this.structMap = structMap;
        this.beanMap = beanMap;
        this.headerPosition = headerPosition;
        this.usdLabel = AppJumpUtil.getResString(StringRes2.com_talrotia_usd);
    }

    /**
     * With this constructor beanMap stays an empty map, so every icon shows the loading drawable
     * until setBeanMap is called.
     */
    public ForexListAdapter(Map<String, PorDataStruct> structMap) {
        this.structMap = structMap;
        this.usdLabel = AppJumpUtil.getResString(StringRes2.com_talrotia_usd);
    }

    @Override
    public int getCount() {
        return getCountWithAd();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // AD 位
        if (adPosition == position) {
            // The ad position returns its own container and never reaches the row binding below,
            // so convertView is not reused for it.
            return createAdContainer(parent);
        }

        // 列表正常数据
        int index = toDataIndex(position);
        // From here on, items is read with the index from toDataIndex, not with position.
        ForexViewHolder store = null;
        // A view without a holder tag is inflated anew instead of being cast, so only rows built
        // here are reused.
        if (convertView == null || (convertView != null && convertView.getTag() == null)) {
            convertView = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_forex_listitem, parent, false);
            ViewGroup.LayoutParams params = convertView.getLayoutParams();
            // The row height is 45 scaled by the app scale factor and the screen density,
            // truncated to int; for example, a factor of 1.0 and a density of 3.0 give 135 pixels.
            params.height = (int) (45 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
            store = new ForexViewHolder();
            store.nameView = (TransTextView) convertView.findViewById(ViewIds.name);
            store.highView = (TransTextView) convertView.findViewById(ViewIds.high);
            store.lowView = (TransTextView) convertView.findViewById(ViewIds.low);
            store.bidView = (TransTextView) convertView.findViewById(ViewIds.bid);
            store.askView = (TransTextView) convertView.findViewById(ViewIds.ask);
            store.iconView = (ImageView) convertView.findViewById(ViewIds.icon);
            AppJumpUtil.setViewSize(store.iconView, 24, 24);
            convertView.setTag(store);
        } else {
            store = (ForexViewHolder) convertView.getTag();
        }
        String code = "";
        PorDataStruct struct = null;
        // A null map or list, or an index past the end of items, leaves struct null, so nothing
        // below is set.
        if (structMap != null && items != null && items.size() > index) {
            struct = structMap.get(items.get(index));
        }
        if (struct != null) {
            code = struct.getCode();
            String name = struct.getName();
            if (name != null) {
                store.nameView.setText(name);
            } else {
                store.nameView.setText("");
            }
            store.bidView.setText(struct.getBid());
            store.askView.setText(struct.getAsk());
            store.highView.setText(struct.getHigh());
            store.lowView.setText(struct.getLow());
            ForexCommodityBean bean = null;
            if (beanMap != null) {
                bean = beanMap.get(code);
            }
            // While the image loads, on failure, and when the URL is null, Glide shows the loading
            // drawable. Without a usable image, the view's pending Glide request is cleared before
            // the loading drawable is set, so a late image cannot land in a recycled row.
            if (bean != null && !StringUtil.isBlank(bean.getImage())) {
                String url = bean.getImage();
                com.bumptech.glide.Glide.with(AppJumpUtil.appContext)
                        .load(url).centerCrop()
                        .fallback(DrawableRes.com_talrotia_loading)
                        .error(DrawableRes.com_talrotia_loading)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .placeholder(DrawableRes.com_talrotia_loading)
                        .into(store.iconView);
            } else {
                com.bumptech.glide.Glide.with(AppJumpUtil.appContext).clear(store.iconView);
                store.iconView.setImageResource(DrawableRes.com_talrotia_loading);
            }
        }
        return convertView;
    }

    /**
     * Replaces the map by reference and rebinds all rows so the icons are looked up again.
     */
    public void setBeanMap(Map<String, ForexCommodityBean> beanMap) {
        this.beanMap = beanMap;
        notifyDataSetChanged();
    }

    public void setHeaderPosition(int headerPosition) {
        this.headerPosition = headerPosition;
        notifyDataSetChanged();
    }

    class ForexViewHolder {
        TransTextView nameView;
        TransTextView highView;
        TransTextView lowView;
        TransTextView bidView;
        TransTextView askView;
        ImageView iconView;
    }

}
