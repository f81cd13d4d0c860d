/*
 * Binds IPO sponsor rows into a list with pinned section headers. Sections come from two shared
 * collections: sectionKeys, whose index is the section number, and sectionItems, which maps each
 * key to an ArrayList of row maps. Every count, lookup and bind reads both collections, and each
 * returns zero, null or leaves the view unbound when either collection is empty or the index is
 * out of range. setSponsors fills them with a single section keyed "ipoShow". Each row map
 * supplies a code, a name, an on-list-day change, a list date and two string lists, which feed
 * nested sponsor and underwriter ListViews through createSponsorAdapter.
 */
package app.adapters;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.SectionedBaseAdapter;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SponsorListAdapter extends SectionedBaseAdapter {

    /**
     * Public, so callers may fill it directly; setSponsors clears it before adding its one key.
     */
    public List sectionKeys;
    /**
     * Values are cast to ArrayList when read, so each value must be an ArrayList of HashMap rows.
     */
    public Map sectionItems;
    private int headerColor;

    public SponsorListAdapter(){
        sectionKeys = new ArrayList();
        sectionItems = new HashMap();
        // The header background comes from the current activity's theme. getColor falls back to
        // white when the attribute is unset, and the TypedArray is recycled once it has been read.
        TypedArray ta = AuxiliaryUtil.getCurActivity().obtainStyledAttributes(new int[]{AttrRes.com_talrotia_ipo_sponsor_pinned_bg_txt});
        headerColor = ta.getColor(0, Color.WHITE);
        ta.recycle();
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Views are inflated and looked up once per new header; the holder stored as the tag
            // lets recycled headers skip findViewById.
            HeaderViewHolder holder = new HeaderViewHolder();
            LayoutInflater mInflater = LayoutInflater.from(AppJumpUtil.currentActivity);
            convertView = mInflater.inflate(LayoutRes.com_talrotia_ipo_sponsor_item_header, null);

            holder.headerText = (TransTextView) convertView.findViewById(ViewIds.header);
            holder.lineView = convertView.findViewById(ViewIds.lineView);

            convertView.setTag(holder);
        }

        HeaderViewHolder holder = (HeaderViewHolder) convertView.getTag();
        // Every in-range section gets the same header string and the key itself is not shown. An
        // out-of-range index leaves the recycled text in place.
        if (sectionKeys != null && section < sectionKeys.size()) {
            holder.headerText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_IPO_perform));
        }
        // Size, text size, background and the hidden divider are reapplied on every call, so a
        // recycled header ends up with the same look as a new one.
        AppJumpUtil.setViewSize(holder.headerText, ViewGroup.LayoutParams.MATCH_PARENT, 44);
        AppJumpUtil.setScaledTextSize(holder.headerText, 16);

        holder.headerText.setBackgroundColor(headerColor);
        holder.lineView.setVisibility(View.GONE);

        return convertView;
    }

    @Override
    public int getCountForSection(int group) {
        // Counts the rows under the section's key. For example, keys ["ipoShow"] with a 7-row list
        // give 7 for group 0 and 0 for group 1. A null list, an empty map or a failing cast also
        // yields 0; the exception is only printed.
        int size = 0;
        try{
            if (sectionItems != null && sectionItems.size() > 0 && sectionKeys != null && sectionKeys.size() > group){
                ArrayList items = (ArrayList) sectionItems.get(sectionKeys.get(group));
                if (items == null){
                    return size;
                }
                size = items.size();
            }
        }catch (Exception e){ e.printStackTrace(); }
        return size;
    }

    @Override
    public Object getItem(int section, int row) {
        // Returns the row map at [section][row], or null when the section is out of range, its
        // list is missing, or row is past the list's end.
        if (sectionItems != null && sectionItems.size() > 0 && sectionKeys != null && sectionKeys.size() > section){
            String key = (String) sectionKeys.get(section);
            return sectionItems.get(key) != null && ((ArrayList<HashMap<String, Object>>) sectionItems.get(key)).size() > row ? ((ArrayList<HashMap<String, Object>>) sectionItems.get(key)).get(row)
                    : null;
        }
        return null;
    }

    @Override
    public long getItemId(int section, int row) {
        // Id is the row's flat position over all sections, e.g. sections of 3 and 2 rows make
        // section 1, row 1 id 4. A null list in an earlier section counts as zero rows.
        long count = 0;
        try{
            // With an empty map every id stays 0.
            if (sectionItems != null && sectionItems.size() > 0){
                // Earlier sections are summed only up to the last existing key, so a section index
                // past the end still counts every real row before row is added.
                for (int group = 0; group < section && group < sectionKeys.size(); group++){
                    count = count + getCountForSection(group);
                }
                count = count + row;
            }
        }catch (Exception e){ e.printStackTrace(); }

        return count;
    }

    @Override
    public View getItemView(final int section, final int row, View convertView, ViewGroup parent) {
        final DetailViewHolder holder;
        // A recycled view without a holder tag is treated as new and is inflated again.
        if (convertView == null || convertView.getTag() == null) {
            holder = new DetailViewHolder();
            LayoutInflater mInflater = LayoutInflater.from(AppJumpUtil.currentActivity);
            // Inflated against parent without attaching, so the parent's layout parameters apply
            // to the row root.
            convertView = mInflater.inflate(LayoutRes.com_talrotia_ipo_sponsor_details_item, parent, false);

            holder.name = (TextView) convertView.findViewById(ViewIds.tv_name);
            holder.onListDay = (TextView) convertView.findViewById(ViewIds.tv_onListDay);
            holder.listDate = (TextView) convertView.findViewById(ViewIds.tv_ListDate);
            holder.sponsorList = (ListView) convertView.findViewById(ViewIds.lv_sponsor);
            holder.underwriterList = (ListView) convertView.findViewById(ViewIds.lv_underwriter);
            convertView.setTag(holder);
        } else {
            holder = (DetailViewHolder) convertView.getTag();
        }
        try{
            if (sectionItems != null && sectionItems.size() > 0 && sectionKeys != null && sectionKeys.size() > section){
                String key = (String) sectionKeys.get(section);
                if (sectionItems.get(key) != null && ((ArrayList<HashMap<String, Object>>) sectionItems.get(key)).size() > row){
                    HashMap<String, Object> value = ((ArrayList<HashMap<String, Object>>) sectionItems.get(key)).get(row);
                    if (value != null && value.size() > 0){
	                    // String.valueOf turns a missing key into the text "null" rather than a
	                    // Java null, so the later blank and dash checks see that text.
	                    final String code = String.valueOf(value.get("code"));
                        String name = String.valueOf(value.get("name"));
                        String onListDay = String.valueOf(value.get("percentchgonlistday"));
                        String listDate = String.valueOf(value.get("listdate"));
                        // Shown as the code, a space, then the name; for example, code "123" with
                        // name "Alpha" gives "123 Alpha".
                        String brokersName = code + " " + name;
                        holder.name.setText(StringUtil.nullToDash(brokersName));
                        // A blank value shows "--". Otherwise any "%" is stripped before
                        // formatting to two decimals and one "%" is appended, so "5.678%" is
                        // formatted from "5.678".
                        holder.onListDay.setText(StringUtil.isBlank(onListDay) ? "--":StringUtil.formatDecimal(onListDay.replace("%",""), 2, true) + "%");
	                    holder.listDate.setText(StringUtil.nullToDash("" + listDate));
                        
	                    try{
	                    	 
	                    	// A missing list throws here; the catch below keeps the rest of the
	                    	// row bound, and the nested lists are emptied first so no earlier row shows.
	                    	holder.sponsorList.setAdapter(null);
	                    	holder.underwriterList.setAdapter(null);
	                    	final ArrayList<String> sponsorsArray = (ArrayList<String>)value.get("sponsors");
		                    
		                    //初始化sponsors列表
		                    String[] s_sponsor= sponsorsArray.toArray(new String[]{});
					    	// The true flag styles sponsor names bold at size 14, while
					    	// underwriters below pass false and stay normal at size 12.
					    	ArrayAdapter<String> adapter_sponsor=createSponsorAdapter(s_sponsor,true);
					    	holder.sponsorList.setAdapter(adapter_sponsor);
					    	
					    	//初始化underwriter列表
					    	final ArrayList<String> underwritersArray = (ArrayList<String>)value.get("underwriters");
					    	String[] s_underwriter = underwritersArray.toArray(new String[]{});
					    	ArrayAdapter<String> adapter_underwriter=createSponsorAdapter(s_underwriter,false);
	                    	holder.underwriterList.setAdapter(adapter_underwriter);
	                    }
	                    catch(Exception ex)
	                    {
	                    	ex.printStackTrace();
	                    }
	                    
                        // The colour is looked up from the raw on-list-day text with its "%" still
                        // attached. The first element of the returned array must be an Integer
                        // colour.
                        Object[] changeStyle = AppJumpUtil.getChangeStyle(AppJumpUtil.appContext, onListDay);
                        if(changeStyle!=null && changeStyle.length>0) {
                        	holder.onListDay.setTextColor(((Integer)changeStyle[0]).intValue());
                        }


                        // A new listener is set on each bind and captures this row's code, so a
                        // recycled view opens the current row's security. It acts only when the
                        // code is non-blank, parseIntSafe does not return -1, and a menu callback
                        // is registered.
                        holder.name.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view)
                            {
                                if (!StringUtil.isBlank(code))
                                {
                                    int c = StringUtil.parseIntSafe(code);                                    
                                    if ((AppJumpUtil.getMenuCallback() != null) && (c != -1))
                                    {
										AppJumpUtil.getMenuCallback().showSecBase(code, true);
                                    }
                                }
                            }
                        });
                    }
                }
            }
        }catch (Exception e){ e.printStackTrace(); }

        return convertView;
    }
    
    /*
     * 创建Sponsor和UnderWriter列表的Adapter，isBolded时使用粗体和较大字号
     */
    private ArrayAdapter<String> createSponsorAdapter(String[] obj,final boolean isBolded)
    {

    	// Uses the sponsors item layout, whose root must be a TextView for the cast in getView.
    	// Each view is first reset to normal weight and size 12 before the bold case applies, so
    	// the final style does not depend on the recycled view's earlier state.
    	ArrayAdapter<String> adapter=new ArrayAdapter<String>(AuxiliaryUtil.getCurActivity(),LayoutRes.com_talrotia_sponsors_item,obj){
	    	@Override
	    	public View getView(int position, View convertView, ViewGroup parent) {
	    		TextView v=(TextView)super.getView(position, convertView, parent);
	    		try
	    		{
		    		v.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		    		AppJumpUtil.setScaledTextSize(v,12);

		    		if(isBolded){
			    		v.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			    		AppJumpUtil.setScaledTextSize(v,14);
		    		}

	    		}
	    		catch(Exception ex)
	    		{
	    			ex.printStackTrace();
	    		}
	    		
	    		return v;
	    	}
	    };
	    return adapter;
    }

    @Override
    public int getSectionCount() {
        // The count is the number of keys; a null or empty key list gives 0 whether or not
        // sectionItems holds rows.
        if (sectionKeys == null || sectionKeys.size() == 0)
            return 0;
        else
            return sectionKeys.size();
    }

    private class HeaderViewHolder {
        TransTextView headerText;
        View lineView;
    }

    private class DetailViewHolder {
        TextView name;
        TextView onListDay;
        TextView listDate;
        ListView sponsorList;
        ListView underwriterList;
    }

    /**
     * Replaces both collections with one "ipoShow" section that points at the given list, which is
     * stored without copying. A null or empty list leaves the current data untouched, and no
     * change notification is sent from here.
     */
    public void setSponsors(ArrayList sponsorsArray) {
        if (sponsorsArray != null && sponsorsArray.size() > 0 && sectionKeys != null && sectionItems != null) {
            sectionKeys.clear();
            sectionItems.clear();
            sectionKeys.add("ipoShow");
            sectionItems.put("ipoShow", sponsorsArray);
        }
    }
}
