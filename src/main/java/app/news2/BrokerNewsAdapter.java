/*
 * Feeds a sectioned news list with broker research rows, using raw maps rather than BrokerNews
 * objects. setData supplies the header list and a map from each header to an ArrayList of row
 * maps. setCodeNames supplies display names looked up by stock code; both setters trigger a
 * redraw. For each row, getItemView either returns an advert view or binds the first entry of the
 * row's "relresreport" list. That binding covers the code and name, firm, padded code, target
 * price and a rating colour. getItemId turns a (section, row) pair into a running index across all
 * sections.
 */
package app.news2;

import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.SettingHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapters.NewsSectionAdapter;

import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.ViewIds;

public class BrokerNewsAdapter extends NewsSectionAdapter {

    /**
     * Theme colours read once in the constructor and applied to the price text and target price
     * background according to the rating value.
     */
    private int buyColor;
    private int sellColor;
    private int holdColor;

    /**
     * Section header strings, in display order. Each one is also the key into childrenByGroup.
     */
    public List groups = new ArrayList();
    /**
     * Maps each header to an ArrayList of HashMap rows with keys such as "headline", "topic",
     * "relresreport" and, for adverts, "AD".
     */
    public Map childrenByGroup = new HashMap();
    public ArrayList adItems = new ArrayList();

    /**
     * Display names keyed by the raw report code, before zero padding is applied.
     */
    public HashMap codeNames = new HashMap();


    BrokerNewsAdapter() {
        // Reads the three colours from the current activity's theme. The index passed to getColor
        // matches the attribute order in this array, and -1 is used when an attribute has no
        // colour.
        TypedArray a = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[] {AttrRes.com_talrotia_broker_buy, AttrRes.com_talrotia_broker_sell, AttrRes.com_talrotia_broker_hold});
        buyColor = a.getColor(0, -1);
        sellColor = a.getColor(1, -1);
        holdColor = a.getColor(2, -1);
        // The TypedArray must be recycled once the colours are copied out, because it is a shared
        // resource.
        a.recycle();
    }

    @Override
    public View getSectionHeaderView(int groupPosition, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        // Reuses the tagged holder of a recycled header view and inflates a new one only when
        // there is none.
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.com_talrotia_common_news_item_header, null);
            holder.headerText = (TransTextView) convertView.findViewById(ViewIds.header);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        // An out-of-range position leaves whatever text the recycled view already had.
        if (groups != null && groupPosition < groups.size()) {
            holder.headerText.setText((String) groups.get(groupPosition));
        }
        return convertView;
    }

    @Override
    public Object getItem(int groupPosition, int childPosition) {
        // Returns the row map for a valid position and null for any position outside the data.
        if (childrenByGroup != null && childrenByGroup.size() > 0 && groups != null && groups.size() > groupPosition) {
            if (((ArrayList)childrenByGroup.get(groups.get(groupPosition))).size() > childPosition) {
                return ((ArrayList)childrenByGroup.get(groups.get(groupPosition))).get(childPosition);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int groupPosition, int childPosition) {
        // Running index across sections: the row counts of all earlier sections plus
        // childPosition. With sections of 3 and 2 rows, section 1 row 1 gives 3 + 1 = 4. With no
        // data it stays 0.
        long childId = 0;
        try {
            if (childrenByGroup != null && childrenByGroup.size() > 0 && groups != null) {
                for (int i = 0; i < groupPosition && i < groups.size(); i++) {
                    childId += getCountForSection(i);
                }
                childId += childPosition;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return childId;
    }

    @Override
    public View getItemView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
        BrokerViewHolder holder;
        String idKey = "";
        try {
            // Concatenation turns a missing "AD" entry into the string "null". A failed lookup
            // leaves "", so both fall through to a normal broker row.
            idKey = ((HashMap) ((ArrayList) childrenByGroup.get(groups.get(groupPosition))).get(childPosition)).get("AD") + "";
        } catch (Exception e) {
            e.printStackTrace();
        }

        // advertisement rows are marked by their "AD" entry
        if ("AD1".equals(idKey)) {
            // Advert rows are rebuilt on every call from the inherited advert sources, and
            // convertView is ignored.
            ad1Container = NewsHelper.inflateAdLayout(ad1, parent);
            return ad1Container;
        } else if ("AD2".equals(idKey)) {
            ad2Container = NewsHelper.inflateAdLayoutChecked(ad2, parent);
            return ad2Container;
        } else if ("AD3".equals(idKey)) {
            ad3Container = NewsHelper.inflateAdLayoutDefault(ad3, parent);
            return ad3Container;
        } else {
            // Only a recycled view that carries a tag is reused. Untagged views are inflated
            // afresh, so the cast of the tag to BrokerViewHolder is only attempted on a tagged
            // view.
            if (convertView == null || convertView.getTag() == null) {
                holder = new BrokerViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.com_talrotia_news_brokernews_listitem, null);
                holder.brokerCode = (TextView) convertView.findViewById(ViewIds.tv_broker_code);
                holder.brokerNews = (TextView) convertView.findViewById(ViewIds.tv_broker_news);
                holder.brokers = (TextView) convertView.findViewById(ViewIds.tv_broker_brokers);
                holder.targetPriceLayout = (LinearLayout) convertView.findViewById(ViewIds.ll_target_price);
                holder.label =  (TransTextView) convertView.findViewById(ViewIds.tv_broker_label);
                holder.targetPrice = (TransTextView) convertView.findViewById(ViewIds.tv_targetPrice);
                holder.price = (TransTextView) convertView.findViewById(ViewIds.tv_broker_price);
                // Scaled text sizes are set once, at inflation, and kept while the view is
                // recycled.
                AppJumpUtil.setScaledTextSize(holder.brokerCode, 16.0F);
                AppJumpUtil.setScaledTextSize(holder.brokerNews, 16.0F);
                AppJumpUtil.setScaledTextSize(holder.brokers, 14.0F);
                convertView.setTag(holder);
            } else {
                holder = (BrokerViewHolder) convertView.getTag();
            }
            try {
                if (childrenByGroup != null && childrenByGroup.size() > 0 && groups != null && groups.size() > groupPosition) {
                    if (((ArrayList) childrenByGroup.get(groups.get(groupPosition))).size() > childPosition) {
                        HashMap<String, Object> cMap = (HashMap<String, Object>) ((ArrayList) childrenByGroup.get(groups.get(groupPosition))).get(childPosition);
                        if (cMap != null) {
                            String topic = (String) cMap.get("topic");
                            String headline = (String) cMap.get("headline");
                            // Only the first report is shown. A missing "relresreport" list leaves
                            // the broker fields blank.
                            ArrayList<HashMap<String, String>> relresreport = (ArrayList<HashMap<String, String>>) cMap.get("relresreport");

                            String firmName = "";
                            String targetPrice = "";
                            String rating = "";
                            String code = "";
                            String codeName = "";
                            int ratingValue = 0;
                            if (relresreport != null && relresreport.size() > 0) {
                                firmName = relresreport.get(0).get("resfirmname");
                                targetPrice = relresreport.get(0).get("targetprice");
                                rating = relresreport.get(0).get("rating");
                                code = relresreport.get(0).get("code");
                                // The name is looked up with the unpadded code, so this must run
                                // before the code is padded on the next line.
                                codeName = StringUtil.isBlank((String)codeNames.get(code)) ? "" : (String)codeNames.get(code);
                                // A blank code or "0" becomes "", which blanks the whole code
                                // line. Otherwise the code is left-padded with zeros to five
                                // characters, so "5" becomes "00005" and the line reads "00005 "
                                // followed by the name.
                                code = StringUtil.isBlank(code) || "0".equals(code) ? "" : StringUtil.padLeftZeros(code, 5);
                                ratingValue = StringUtil.parseIntSafe(relresreport.get(0).get("ratingval"));
                            }

                            holder.brokerCode.setText(StringUtil.isBlank(code) ? "" : code + " " + codeName);
                            holder.brokerNews.setText(headline);
                            holder.brokers.setText(firmName);
                            // Label text follows the news language setting: traditional Chinese,
                            // simplified Chinese, or English for any other setting.
                            holder.targetPrice.setText(SettingHelper.checkNewsLan(SettingHelper.TC) ? "目標價" : SettingHelper.checkNewsLan(SettingHelper.SC) ? "目标价" : "Target Price");
                            // A blank target price shows "--".
                            holder.price.setText(StringUtil.isBlank(targetPrice) ? "--" : targetPrice);
                            holder.label.setText(rating);
                            // ratings 1-2 use the buy colour, 4-5 the sell colour, all others the hold colour
                            switch (ratingValue) {
                                case 1:
                                    holder.price.setTextColor(buyColor);
                                    holder.targetPriceLayout.setBackgroundColor(buyColor);
                                    break;
                                case 2:
                                    holder.price.setTextColor(buyColor);
                                    holder.targetPriceLayout.setBackgroundColor(buyColor);
                                    break;
                                case 3:
                                    holder.price.setTextColor(holdColor);
                                    holder.targetPriceLayout.setBackgroundColor(holdColor);
                                    break;
                                case 4:
                                    holder.price.setTextColor(sellColor);
                                    holder.targetPriceLayout.setBackgroundColor(sellColor);
                                    break;
                                case 5:
                                    holder.price.setTextColor(sellColor);
                                    holder.targetPriceLayout.setBackgroundColor(sellColor);
                                    break;
                                default:
                                    holder.price.setTextColor(holdColor);
                                    holder.targetPriceLayout.setBackgroundColor(holdColor);
                                    break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    @Override
    public int getCountForSection(int groupPosition) {
        // A group with no list counts as zero rows, unlike getItem and getItemView, which would
        // throw.
        if (childrenByGroup != null && childrenByGroup.size() > 0 && groups != null && groups.size() > groupPosition) {
            ArrayList childList = (ArrayList) childrenByGroup.get(groups.get(groupPosition));
            return childList == null ? 0 : childList.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getSectionCount() {
        // Returns 0 for a null or empty header list, otherwise the number of headers.
        return groups == null || groups.size() == 0 ? 0 : groups.size();
    }


    @Override
    public void setData(List groups, Map childrenByGroup, ArrayList ad) {
        this.groups = groups;
        this.childrenByGroup = childrenByGroup;
        this.adItems = ad;
        notifyDataSetChanged();
    }

    /**
     * Redraws so that already visible rows pick up the new names.
     */
    public void setCodeNames(HashMap codeNames){
        this.codeNames = codeNames;
        notifyDataSetChanged();
    }

    /**
     * Caches the header text view on the header view's tag, so recycled headers skip the lookup.
     */
    private class HeaderViewHolder {
        TransTextView headerText;
    }

    /**
     * Caches the row's child views on the tag; its presence is what marks a view as reusable in
     * getItemView.
     */
    private class BrokerViewHolder {
        TextView brokerCode;
        TextView brokerNews;
        TextView brokers;
        TransTextView targetPrice;
        TransTextView price;
        TransTextView label;
        LinearLayout targetPriceLayout;
    }


}
