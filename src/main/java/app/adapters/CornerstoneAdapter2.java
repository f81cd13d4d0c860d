/*
 * Fills list rows from the maps in the inherited items list and places one ad row among them.
 * getCount and getView rely on the inherited computeCount, adPosition, createAdContainer and
 * toDataIndex to reserve that slot and turn list positions into item indices. Each data row keeps
 * its five text views in a CornerstoneHolder stored as the row's tag. Each bind copies name,
 * subscribed volume, amount, market share and offering percentages from the map into those views.
 */
package app.adapters;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import app.res.LayoutRes;
import app.res.ViewIds;

public class CornerstoneAdapter2 extends AdCapableAdapter {

	private class CornerstoneHolder {
		AppCompatTextView investorText;
		AppCompatTextView subscribedAmtText;
		AppCompatTextView mktShareText;
		AppCompatTextView subscribedVolText;
		AppCompatTextView iscText;
	}
	@Override
	public int getCount() {
		// The 2 is passed to computeCount for where the ad slot goes.
		return computeCount(2);
	}
	@Override
	public View getView(int idx, View convertView, ViewGroup parent) {
		// The ad slot comes before any index mapping, so idx refers to items only after
		// toDataIndex.
		if ( adPosition == idx )
			return createAdContainer(parent);
		else
			idx = toDataIndex(idx);

		CornerstoneHolder holder = null;
		// A recycled view without a tag is not reused, and a fresh layout is inflated instead,
		// because the else branch reads the holder from the tag.
		if ( convertView == null || convertView.getTag() == null ) {
			convertView = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_calendar_cornerstone_item, parent, false);
			holder = new CornerstoneHolder();
			holder.investorText = convertView.findViewById(ViewIds.investor);
			holder.subscribedAmtText = convertView.findViewById(ViewIds.subscribedAmt);
			holder.mktShareText = convertView.findViewById(ViewIds.mktShare);
			holder.subscribedVolText = convertView.findViewById(ViewIds.subscribedVol);
			holder.iscText = convertView.findViewById(ViewIds.isc);

			// investorText keeps its layout text size, and only the four figure columns shrink to
			// fit.
			applyAutoSize(holder.subscribedAmtText);
			applyAutoSize(holder.mktShareText);
			applyAutoSize(holder.subscribedVolText);
			applyAutoSize(holder.iscText);
			convertView.setTag(holder);
		}else{
			holder = (CornerstoneHolder) convertView.getTag();
		}


		try{
			Map n = null;
			// An index past the end of items leaves n null, so the row keeps whatever text its
			// recycled views already show.
			if ( items.size() > idx )
				n = (HashMap) items.get(idx);

			if ( n != null && n instanceof Map ) {
				String s = "";
				// String.valueOf turns a missing key into the text "null". Commas are then
				// stripped, so "1,234.5" becomes "1234.5" before parsing.
				s = String.valueOf(n.get("subscribed"));
				if(!StringUtil.isBlank(s)){
					s = s.replaceAll(",","");
				}
				String v = null;
				// A -1 result from parseDoubleSafe is read as unparseable and null is formatted
				// instead, so a real value of -1 is also shown as null. Otherwise a value such as
				// 1234.5 goes to formatByLanguagePlain with 2.
				v = StringUtil.formatByLanguagePlain(StringUtil.parseDoubleSafe(s)==-1?null:StringUtil.parseDoubleSafe(s), 2);
				holder.subscribedVolText.setText(StringUtil.nullToDash(v));
				v = null;
				holder.investorText.setText(StringUtil.nullToDash(n.get("name")+""));
				// The dash appears only when currency and amount are both blank. Otherwise they
				// are joined with a space, so USD and 5000000 give "USD 5000000".
				holder.subscribedAmtText.setText(StringUtil.isBlank(n.get("currency")+"")&&StringUtil.isBlank(n.get("investmentamt")+"")?"--": n.get("currency") + " " + n.get("investmentamt"));
				holder.mktShareText.setText(StringUtil.isBlank(n.get("mktshare")+"")&&StringUtil.isBlank(n.get("mktsharecurrency")+"")?"--":n.get("mktsharecurrency") + " " + n.get("mktshare"));
				holder.iscText.setText(StringUtil.isBlank(n.get("percentofglobaloffering")+"")&&StringUtil.isBlank(n.get("percentofcompleteglobaloffering")+"")?"--":n.get("percentofglobaloffering") + " / " + n.get("percentofcompleteglobaloffering"));
				n = null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}


	    return  convertView;
	}

	/**
	 * Enables uniform auto-sizing first, then replaces its default range with 1 to 14 dp in 1 dp
	 * steps.
	 */
	private void applyAutoSize(AppCompatTextView tv) {
		TextViewCompat.setAutoSizeTextTypeWithDefaults(tv, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
		int minDp = 1;
		TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tv, minDp, 14, 1, TypedValue.COMPLEX_UNIT_DIP);
	}
}
