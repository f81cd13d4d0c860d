/*
 * Tracks which column header a stock list is sorted by and in which order, and keeps the header
 * arrows and text colours, a sort-field popup and the static label and icon slot 1 in step.
 * bindSortViews must run after viewIds and sortFields are set. It fills three SparseArrays keyed
 * by view id and wires header clicks and the popup callback. Both input paths update sortIndex,
 * sortCode and sortOrder, then call cancelRefreshTask and performRequest. sortIndex holds a view
 * id rather than a position: -1 means no column is chosen and -2 is set by setCurrentSort.
 */
package com.talrotia.library.mq.basefragments;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.components.SortByFieldPopupWindow;
import com.talrotia.library.components.TitleArrowTextView;
import com.talrotia.library.external.utils.SettingHelper;

import java.util.HashMap;
import java.util.Map;

import app.res.AttrRes;
import app.res.DrawableRes;
import app.res.StringRes2;
import app.res.ViewIds;

public abstract class BaseSortFragment extends StockListFragment{

	protected final String ascCode = "A" , descCode = "D";
	public int[] viewIds;
	public String sortOrder = descCode,sortCode = "1",prevSortCode = "1";
	public String[] sortFields = {};
	protected String[] fieldCodes = {"1","2","34","40","36"};/* these codes indicate the sort field of the header view at index 0,1,2...*/
	public static int[] sortIcons;
	protected int sortIndex=-1,prevSortIndex=-1;
	/*these items are use to record the state of each item */
	private SparseArray sortOrderById = new SparseArray(),sortCodeById = new SparseArray(),arrowViewById = new SparseArray();
	protected  Map fieldIdByCode = new HashMap();
	public SortByFieldPopupWindow sortPopup;
	public static String[] sortLabels;
	private Drawable ascArrow,descArrow,normalArrow;
	private int normalTextColor,highlightTextColor;

	/**
	 * Clicking a different header takes that header's remembered code and order and dims the old
	 * one. Clicking the same header again flips the order, for example "D" to "A", and stores it
	 * so the column keeps it.
	 */
	class SortClickListener implements View.OnClickListener{
		private int viewId;
		public SortClickListener(int viewId){this.viewId=viewId;}
		@Override
		public void onClick(View v) {
			// The previous values are saved before sortIndex changes, so the old header can still
			// be found and dimmed.
			prevSortIndex = sortIndex;
			sortIndex = viewId;
			prevSortCode = sortCode;
			if(sortIndex != prevSortIndex){
				sortCode = (String)sortCodeById.get(sortIndex);
				sortOrder = (String)sortOrderById.get(sortIndex);
				TitleArrowTextView ttv = (TitleArrowTextView)arrowViewById.get(prevSortIndex);
				if(ttv!=null){
					ttv.setArrow(normalArrow , "right" );
					ttv.setTextColor(normalTextColor);
				}
			}else{
				sortOrder = sortOrder.equals(ascCode)?descCode:ascCode;
				sortOrderById.put(sortIndex, sortOrder);
			}
			TitleArrowTextView ttv = (TitleArrowTextView)arrowViewById.get(sortIndex);
			if(ttv!=null){
				ttv.setArrow(arrowFor(sortOrder,true), "right" );
				ttv.setTextColor(highlightTextColor);
			}
			if (sortPopup != null) {
				sortPopup.setSortFieldOrder(sortCode, sortOrder);
			}
			cancelRefreshTask();
			performRequest();
			updateSortLabel();
		}
	}
	
	/**
	 * Any order other than "A", null included, gives the descending arrow.
	 */
	private Drawable arrowFor(String order ,boolean selected){
		if(ascCode.equals(order)){
			return selected? ascArrow:normalArrow;
		}else{
			return selected? descArrow:normalArrow;
		}
	}
	
	/**
	 * The previous header is dimmed before the current one is highlighted, so a header that is
	 * both ends up highlighted.
	 */
	public void refreshArrows(int sortIndex, int prevSortIndex){
		TitleArrowTextView ttv = (TitleArrowTextView)arrowViewById.get(sortIndex);
		TitleArrowTextView ttv_prev = (TitleArrowTextView)arrowViewById.get(prevSortIndex);
		if(ttv_prev!=null){
			ttv_prev.setArrow(normalArrow, "right");
			ttv_prev.setTextColor(normalTextColor);
		}
		if(ttv!=null){
			ttv.setArrow(arrowFor(sortOrder , true), "right");
			ttv.setTextColor(highlightTextColor);
		}
	}
	
	/**
	 * When no column is chosen (sortIndex below 0), the descending icon is shown whatever
	 * sortOrder holds.
	 */
	public void updateSortLabel(){
		if (sortLabels != null) {
			sortLabels[1] = AppJumpUtil.getResString(StringRes2.com_talrotia_more_sort) + ":" + sortPopup.getNameString();
			if(sortIndex<0){
				sortIcons[1] = DrawableRes.com_talrotia_desc;
			}else{
				if (sortOrder.equals(ascCode))
					sortIcons[1] = DrawableRes.com_talrotia_asc;
				else if (sortOrder.equals(descCode))
					sortIcons[1] = DrawableRes.com_talrotia_desc;
			}
		}
	}
	
	public void bindSortViews(View parent) {
		// The high_low column gets an arrow drawable with alpha 0, so the drawable is set but
		// nothing shows.
		Drawable drawble = AppJumpUtil.currentActivity.getResources().getDrawable(DrawableRes.com_talrotia_sorting_normal_position);
		drawble.setAlpha(0);
		View column = parent.findViewById(ViewIds.high_low);
		if(column instanceof TitleArrowTextView){
			TitleArrowTextView ttv = (TitleArrowTextView)column;
			if(ttv!=null){
				ttv.setArrow(drawble, "right");
			}
		}
		// The attribute order fixes the indexes read below; a missing colour falls back to -1.
		TypedArray ta = AppJumpUtil.currentActivity.obtainStyledAttributes(
				new int[] { AttrRes.com_talrotia_asc,AttrRes.com_talrotia_desc,AttrRes.com_talrotia_sorting_normal,AttrRes.com_talrotia_field_header_txt,AttrRes.com_talrotia_field_header_hl});
		ascArrow = ta.getDrawable(0);
		descArrow = ta.getDrawable(1);
		normalArrow = ta.getDrawable(2);
		normalTextColor = ta.getColor(3, -1);
		highlightTextColor = ta.getColor(4, -1);
		ta.recycle();
		// The code for the second column depends on the language setting, e.g. "3" when
		// checkLan(SC) holds; the popup's default "2" entry is swapped to match.
		fieldCodes[1] = SettingHelper.checkLan(SettingHelper.TC)?"2":SettingHelper.checkLan(SettingHelper.SC)?"3":"4";
		// Only a popup field at index 1 equal to "2" is replaced with the language-dependent code.
		if(sortFields.length>1&&sortFields[1].equals("2"))sortFields[1] = fieldCodes[1];
		TitleArrowTextView ttv;
		// viewIds may not be longer than fieldCodes (five entries), and every id must be a
		// TitleArrowTextView inside parent.
		for (int i = 0, len = viewIds.length; i < len; i++) {
			int id = viewIds[i];
			ttv = (TitleArrowTextView) parent.findViewById(id);
			ttv.setOnClickListener(new SortClickListener(id));
			arrowViewById.put(id, ttv);
			fieldIdByCode.put(fieldCodes[i], id);
			// A header matching the restored sortIndex keeps the current code and order; every
			// other header starts at "D" with its own field code.
			if(id==sortIndex){
				sortOrderById.put(id, sortOrder);
				sortCodeById.put(id, sortCode);
				ttv.setArrow(arrowFor(sortOrder, true), "right");
				ttv.setTextColor(highlightTextColor);
			}else{
				sortOrderById.put(id, descCode);
				sortCodeById.put(id, fieldCodes[i]);
				ttv.setArrow(normalArrow, "right");
				ttv.setTextColor(normalTextColor);
			}
		}
		sortPopup = new SortByFieldPopupWindow(sortFields,true);
		// With no column chosen, the popup starts on code "37", descending.
		if(sortIndex==-1){
			sortCode = "37";
			sortOrder = "D";
		}
		sortPopup.setSortFieldOrder(sortCode, sortOrder);
		sortPopup.setmCallback(new SortByFieldPopupWindow.OnSortFieldChangeListener() {
			@Override
			public void changeSortField(String name, String order) {
				// An empty selection from the popup is ignored.
				if(TextUtils.isEmpty(name)){
					return;
				}
				prevSortIndex = sortIndex;
				
				//set MY order
				if(name.equals("myOrder")){
					// "myOrder" clears the column choice but leaves sortCode and sortOrder as they
					// were.
					sortIndex = -1;
				}else{
					if(fieldIdByCode.containsKey(name)){
						sortIndex = (Integer) fieldIdByCode.get(name);
					}else{
						// A code with no header maps to index 0, which highlights a header only if
						// one has view id 0.
						sortIndex = 0;
					}
					prevSortCode = BaseSortFragment.this.sortCode;
					BaseSortFragment.this.sortCode = name;
					BaseSortFragment.this.sortOrder = order;
				}
				
				refreshArrows(sortIndex, prevSortIndex);
				updateSortLabel();
				cancelRefreshTask();
				performRequest();
			}
		});
		updateSortLabel();
	}
	
	/**
	 * Dims every bound header without changing the stored sort state.
	 */
	public void resetArrows() {
		TitleArrowTextView ttv;
		for (int i = 0, len = viewIds.length; i < len; i++) {
			int id = viewIds[i];
			ttv = (TitleArrowTextView) arrowViewById.get(id);
			if (null != ttv){
				ttv.setArrow(normalArrow, "right");
				ttv.setTextColor(normalTextColor);
			}
		}
	}

	public void setCurrentSort(String currentSortCode,String currentSortOrder){
		sortCode = currentSortCode;
		sortOrder = currentSortOrder;
		// -2 is not the -1 default, so bindSortViews will not force code "37".
		sortIndex = -2;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A popup that is still showing is dismissed when the fragment's view is destroyed.
		if(sortPopup!=null && sortPopup.isShowing())
			sortPopup.dismiss();
	}
}
