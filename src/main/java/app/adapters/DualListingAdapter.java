/*
 * Builds dual-listing rows for one market mode (DTDC, DCM, AH or ADR), pairing each item's primary
 * quote with a partner quote. Both quotes are found in the struct map given to setStructs. items
 * holds the list of codes and structs holds the quote data; neither setter calls
 * notifyDataSetChanged. Tapping a tagged area passes its stored code to the menu callback's
 * showSecBase. In ADR mode the whole row is tappable, and in every other mode the left and right
 * halves are tappable separately.
 */
package app.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.marketdata.MarketDataCache;
import com.talrotia.android.iq.R;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.struct.PorDataStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter for dual listing items
 */
public class DualListingAdapter extends AdCapableAdapter {
	
	/**
	 * Quote structs keyed by code string, holding primary and partner quotes together.
	 */
	private HashMap structs=new HashMap();
	/**
	 * Compared by equals against the mode strings on each bind. Any other value shows only the
	 * name and primary price fields.
	 */
	private String market="";
	
	private View.OnClickListener clickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The tag is the code stored on the tapped layout in getView. A null or empty tag,
			// such as an AH partner with no recognised exchange, is ignored.
			String code=(String)v.getTag();
			if(TextUtils.isEmpty(code))return;
			if(AppJumpUtil.getMenuCallback()!=null&&!TextUtils.isEmpty(code))
				AppJumpUtil.getMenuCallback().showSecBase(code,true);
		}
	};
	
	public DualListingAdapter(String market){
		this.market=market;
	}
	
	@Override
	public void setItems(List o) {
		this.items=new ArrayList(o);
	}
	
	@Override
	public int getCount() {
		// Five base rows for ADR and two for any other market, passed to computeCount.
		int ct= "ADR".equals(market)?5:2;
		return computeCount(ct);
	}
	

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		// The ad slot returns its own container. Other positions are mapped by toDataIndex to an
		// index into items.
		if(adPosition==i){
			return createAdContainer(viewGroup);
		}
		
		i = toDataIndex(i);
		
		View v;
		ViewHolder holder;
		
		// A recycled view without a holder tag is not reused and is replaced by a fresh inflation.
		if (view == null||(view!=null&&view.getTag()==null)) {
			v = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(R.layout.com_talrotia_market_dtdc_listitem, viewGroup, false);
			holder = new ViewHolder();
			holder.itemLayout=v.findViewById(R.id.item_ly);
			holder.code=(TransTextView) v.findViewById(R.id.code);
			holder.name=(TransTextView) v.findViewById(R.id.name);
			holder.premium=(TransTextView) v.findViewById(R.id.prem);
			holder.leftLayout=(LinearLayout) v.findViewById(R.id.left_hk);
			holder.rightLayout=(LinearLayout) v.findViewById(R.id.right_dtdc);
			holder.hkNominal=(TransTextView) v.findViewById(R.id.hk_nominal);
			holder.dtdcNominal=(TransTextView) v.findViewById(R.id.dtdc_nominal);
			holder.hkChange=(TransTextView) v.findViewById(R.id.hk_chg);
			holder.dtdcChange=(TransTextView) v.findViewById(R.id.dtdc_chg);
			// The click target is chosen once at inflation: the whole row for ADR, each half
			// otherwise.
			if(market.equals("ADR")){
				holder.itemLayout.setOnClickListener(clickListener);
			}else{
				holder.leftLayout.setOnClickListener(clickListener);
				holder.rightLayout.setOnClickListener(clickListener);
			}
			v.setTag(holder);
		} else {
			v = view;
			holder = (ViewHolder) view.getTag();
		}
		PorDataStruct data=(PorDataStruct)items.get(i);
		// items supplies only the code; the displayed values come from the struct found under that
		// code. If none is found, the row is returned without being filled.
		PorDataStruct struct=(PorDataStruct)structs.get(data.getCode());
		if(struct!=null){
			holder.name.setText(struct.getName());
			if(market.equals("AH")||market.equals("ADR")){
				// Element 0 of the returned style array is the Integer colour used for text.
				final Object[] objects= AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.appContext,struct.getS_Premium());
				holder.premium.setText(struct.getS_Premium());
				holder.premium.setTextColor((Integer)objects[0]);
			}
			// Shows the nominal price, or the previous close when the nominal price is empty.
			holder.hkNominal.setText(QuoteHelper.defaultIfEmpty(struct.getNominal(),struct.getPrvClose()));
			holder.hkChange.setText(struct.getChgPercent());
			final Object[] objects= AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.appContext,struct.getChg());
			holder.hkNominal.setTextColor((Integer)objects[0]);
			holder.hkChange.setTextColor((Integer)objects[0]);
			if(market.equals("DTDC")){
				// The partner quote's key is derived from the primary code. The code label becomes
				// the primary code padded to five digits plus the partner code, for example
				// "00005, X".
				PorDataStruct dtdc=(PorDataStruct)structs.get(MarketDataCache.getProsticksCode(data.getCode()));
				if(dtdc!=null){
					holder.code.setText(StringUtil.padLeftZeros(struct.getCode(),5)+", "+dtdc.getCode());
					holder.premium.setText(dtdc.getS_Premium());
					final Object[] objects1= AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.appContext,dtdc.getS_Premium());
					holder.premium.setTextColor((Integer)objects1[0]);
					holder.dtdcNominal.setText(QuoteHelper.defaultIfEmpty(dtdc.getNominal(),dtdc.getPrvClose()));
					holder.dtdcChange.setText(dtdc.getChgPercent());
					
					final Object[] objects2= AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.appContext,dtdc.getChg());
					holder.dtdcNominal.setTextColor((Integer)objects2[0]);
					holder.dtdcChange.setTextColor((Integer)objects2[0]);
					
					holder.leftLayout.setTag(struct.getCode());
					holder.rightLayout.setTag(dtdc.getCode());
				}
			}else if(market.equals("DCM")){
				// Same as DTDC, except the partner key comes from getSourceName.
				PorDataStruct dtdc=(PorDataStruct)structs.get(MarketDataCache.getSourceName(data.getCode()));
				if(dtdc!=null){
					holder.code.setText(StringUtil.padLeftZeros(struct.getCode(),5)+", "+dtdc.getCode());
					holder.premium.setText(dtdc.getS_Premium());
					final Object[] objects1= AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.appContext,dtdc.getS_Premium());
					holder.premium.setTextColor((Integer)objects1[0]);
					holder.dtdcNominal.setText(QuoteHelper.defaultIfEmpty(dtdc.getNominal(),dtdc.getPrvClose()));
					holder.dtdcChange.setText(dtdc.getChgPercent());
					
					final Object[] objects2= AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.appContext,dtdc.getChg());
					holder.dtdcNominal.setTextColor((Integer)objects2[0]);
					holder.dtdcChange.setTextColor((Integer)objects2[0]);

					holder.leftLayout.setTag(struct.getCode());
					holder.rightLayout.setTag(dtdc.getCode());
				}
					
			}else if(market.equals("AH")){
				// The partner key starts as getCodeName of the primary code. beg is the number of
				// leading characters later stripped from the partner's code for display.
				String cd=MarketDataCache.getCodeName(data.getCode());
				int beg=2;
				// Used only when the key is missing and starts with "A.". All "A." text is
				// removed, then SH. or SZ. is prefixed according to stock type 1 or 2. Because
				// that prefix is three characters long, beg becomes 3.
				if(!structs.containsKey(cd)&&cd.startsWith("A.")){
					cd=cd.replace("A.","");
					int mkt=AppJumpUtil.getStockType(cd);
					if(mkt==1){
						beg=3;
						if(!cd.startsWith("SH."))
							cd="SH."+cd;
					}else if(mkt==2){
						beg=3;
						if(!cd.startsWith("SZ."))
							cd="SZ."+cd;
					}
				}
				PorDataStruct dtdc=(PorDataStruct)structs.get(cd);
				if(dtdc!=null){
					// falls back to the lookup key when the code is too short to strip its prefix
					String server=cd;
					if(!TextUtils.isEmpty(dtdc.getCode())&&dtdc.getCode().length()>beg){
						// Example: with beg 3, the code "SH.600000" becomes "600000" before the
						// localised short exchange name is prepended.
						server=dtdc.getCode().substring(beg);
						int mkt=AppJumpUtil.getStockType(server);
						if(mkt==1){
							server=AppJumpUtil.getResString(R.string.com_talrotia_sh_short)+server;
						}else if(mkt==2){
							server=AppJumpUtil.getResString(R.string.com_talrotia_sz_short)+server;
						}
					}
					holder.code.setText(StringUtil.padLeftZeros(struct.getCode(),5)+", "+server);
					holder.dtdcNominal.setText(dtdc.getNominal());
					holder.dtdcChange.setText(dtdc.getChgPercent());

					final Object[] objects1= AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.appContext,dtdc.getChg());
					holder.dtdcNominal.setTextColor((Integer)objects1[0]);
					holder.dtdcChange.setTextColor((Integer)objects1[0]);
					
					holder.leftLayout.setTag(struct.getCode());
					// Builds the code used for tapping: "A." is removed, and SH. or SZ. is added
					// by stock type if neither prefix is present. An unrecognised type leaves the
					// tag null, so tapping does nothing.
					String codestr=dtdc.getCode().replace("A.","");
					if(!codestr.startsWith("SH.")&&!codestr.startsWith("SZ.")){
						int mkt=AppJumpUtil.getStockType(codestr);
						if(mkt==1){
							codestr="SH."+codestr;
						}else if(mkt==2){
							codestr="SZ."+codestr;
						}else{
							codestr=null;
						}
					}
					holder.rightLayout.setTag(codestr);
				}
			}else if(market.equals("ADR")){
				holder.code.setText(StringUtil.padLeftZeros(struct.getCode(),5));
				holder.hkChange.setText(struct.getChgPercent());
				// Here both the primary colour and the earlier colour are recomputed from the
				// change percent rather than the absolute change.
				final Object[] objects2= AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.appContext,struct.getChgPercent());
				holder.hkNominal.setTextColor((Integer)objects2[0]);
				holder.hkChange.setTextColor((Integer)objects2[0]);
				// In ADR mode the right-hand fields show the ADR's previous close and change
				// percent from the same struct.
				holder.dtdcNominal.setText(struct.getAdrPrvClose());
				String str = struct.getAdrChgPercent();

				holder.dtdcChange.setText(str);
				final Object[] objects1= AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.appContext,struct.getAdrChgPercent());
				holder.dtdcNominal.setTextColor((Integer)objects1[0]);
				holder.dtdcChange.setTextColor((Integer)objects1[0]);
				holder.itemLayout.setTag(struct.getCode());
			}
		}
		return v;
	}
	
	private class ViewHolder{
		View itemLayout;
		com.talrotia.library.components.TransTextView code,name,premium,hkNominal,dtdcNominal,hkChange,dtdcChange;
		LinearLayout leftLayout,rightLayout;
	}
	
	public void setStructs(Map structs) {
		// A copy of the caller's map; rows refresh only when the list redraws.
		this.structs = new HashMap(structs);
	}
}
