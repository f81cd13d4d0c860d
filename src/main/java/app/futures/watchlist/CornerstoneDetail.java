/*
 * Lets the user edit a futures watchlist in two panes: an editing pane (preLayout) with a
 * drag-sortable list of saved entries, and an adding pane (curLayout) that lists each month key's
 * contracts under pinned headers, each with an add button. Both panes read and change the shared
 * codes list, which loadCodes fills from FutureUtil.futureWatchlist in the constructor. An entry
 * is a month key plus a one-based digit that picks a contract from that key's list. The footer
 * opens the adding pane, and back or the parent's back control returns to editing or leaves edit
 * mode. codes is saved on leaving the adding pane and in onDestroyView.
 */
package app.futures.watchlist;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.CustomToast;
import com.talrotia.library.components.DragListView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.marketdata.watchlist.Holder;
import com.talrotia.library.components.dragsortlistview.DragListAdapter;
import com.talrotia.library.components.dragsortlistview.DragSortListView;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.components.pinnedheader.SectionedBaseAdapter;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

public class CornerstoneDetail extends RefreshContentFragment{
	/**
	 * Kept from onCreateView so that both adapters can inflate their rows with it.
	 */
	private LayoutInflater inflater;
	private View rootView;
	
	private LinearLayout preLayout;
	private LinearLayout curLayout;
	private CodeEditAdapter codeAdapter;
	private PinnedHeaderListView futureList;
	private PinnedSectionAdapter futureAdapter;
	//期货的月份
	private String [] monthNames;
	/**
	 * Section keys, parallel by index to monthNames: getMonthName and getSectionHeaderView read
	 * monthNames at a key's position.
	 */
	private List monthKeys = new ArrayList();
	/**
	 * Maps each month key to its list of contract strings; each row position in the adding pane
	 * indexes into the list for its section's key.
	 */
	private HashMap monthCodes = new HashMap();
	public CornerstoneDetail(){
		loadCodes();
	}
	/**
	 * Returns "" for a key that is not in monthKeys.
	 */
	private String getMonthName(String monthCode){
		int t = monthKeys.indexOf(monthCode);
		if(t != -1){
			return monthNames[t];
		}
		return "";
	}
	
	/**
	 * Splits a stored entry: the three characters before the last are the month key, and the last
	 * character is the contract digit. For "ABC2" the key is "ABC" and '2' picks the second
	 * contract, giving the month name followed by the formatted contract in parentheses, or only
	 * the name when there is no such contract. An entry shorter than four characters makes
	 * substring throw.
	 */
	private String getDisplayName(String code){
		int len = code.length();
		String monthCode = code.substring(len-4, len-1);
		String monthName = getMonthName(monthCode);
		char last = code.charAt(len-1);
		String displayCode = getContractCode(monthCode, last);
		if(!"".equals(displayCode)){
			monthName += " (" + formatMonthLabel(displayCode) + ")";
		} 
		return monthName;
	}
	/**
	 * Turns the one-based digit into a list index by subtracting one, and returns "" when the key
	 * has no list or the list is too short.
	 */
	private String getContractCode(String monthCode, char indexCh){
		int index = FutureUtil.digitValue(indexCh)-1;		
		final List tmp = (List) monthCodes.get(monthCode);
		if(tmp != null && tmp.size() > index){
			return (String) tmp.get(index);
		}
		return "";
	}
	
	/**
	 * Expects at least six characters: the first four are read as the year and the next two as the
	 * month number. With the English setting the year is joined to the month name from FutureUtil;
	 * otherwise localized year and month suffix strings are placed around the two-digit month.
	 */
	private String formatMonthLabel(String code){
		String year = code.substring(0, 4);
		String month = code.substring(4, 6);		
		if(SettingHelper.checkLan(SettingHelper.ENG)){
			return year + " " + FutureUtil.getMonthName(StringUtil.parseIntSafe(month));
		}else{
			return year + AppJumpUtil.getResString(StringRes2.com_talrotia_future_year)+" "+month+
					AppJumpUtil.getResString(StringRes2.com_talrotia_future_mth);
		}
	}
	
	/**
	 * Runs from the constructor, before any views exist. FutureUtil.getCodeNames is handed
	 * monthKeys, and the loop below then reads monthKeys to build monthCodes.
	 */
	private void loadCodes(){
		monthNames = FutureUtil.getCodeNames(monthKeys);
		
		//加载期货代码
		monthCodes.clear();
		// Every key gets a list, empty when the code map has none. This keeps the casts in
		// getCountForSection and getItem from ever meeting null.
		for(Object key:monthKeys){
			List contracts = new ArrayList();
			if(FutureUtil.getCodeMap() != null && FutureUtil.getCodeMap().containsKey(key))
				contracts.addAll((Collection<? extends String>) FutureUtil.getCodeMap().get(key));
			monthCodes.put(key, contracts);
		}
		
		//拷贝一份出来用于编辑
		codes.clear();
		codes.addAll(FutureUtil.futureWatchlist);
	}
	
	/**
	 * true shows the editing pane and reloads the drag adapter from codes. false shows the adding
	 * pane and sets futureAdapter on futureList again, so its rows are rebuilt and the add buttons
	 * match the current codes.
	 */
	private void setEditing(boolean editing){
		if(editing){
			preLayout.setVisibility(View.VISIBLE);
			curLayout.setVisibility(View.GONE);
			//更新状态
			codeAdapter.setList(codes);
		}else{
			preLayout.setVisibility(View.GONE);
			curLayout.setVisibility(View.VISIBLE);
			//更新状态
			futureList.setAdapter(futureAdapter);
		}
	}
	
	/**
	 * Needs rootView inflated first. setEditing(true) runs before futureList and futureAdapter are
	 * assigned, and it works only because the editing branch touches neither of them.
	 */
	private void initViews(){
		//左边展示和保存的两个按钮
		preLayout = (LinearLayout) rootView.findViewById(ViewIds.add_pre);
		curLayout= (LinearLayout) rootView.findViewById(ViewIds.add_cur);
		//拖动列表
		DragListView dragListView = (DragListView) rootView.findViewById(ViewIds.drag_list);
		codeAdapter = new CodeEditAdapter();
		dragListView.setDropListener(codeAdapter);
		dragListView.setAdapter(codeAdapter);
		setEditing(true);
		
		//底部添加正规合约的按钮
		TransTextView footer = (TransTextView) rootView.findViewById(ViewIds.add_future);
		//期货代码显示列表
		futureList= (PinnedHeaderListView) rootView.findViewById(ViewIds.future_list);
		futureAdapter = new PinnedSectionAdapter();
		//添加关闭icon的事件
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setEditing(false);
			}
		});
		// The back control belongs to whichever parent fragment is current, and both routes end in
		// exitEdit. Only the FuturesMainFragment route also calls MainHelper.delayRequestFullAd
		// when appsFlyerEnabled is false.
		if(AppJumpUtil.currentFragment instanceof FuturesMainFragment){
			FuturesMainFragment fm = (FuturesMainFragment) AppJumpUtil.currentFragment;
			if(fm.backTitle != null){
				fm.backTitle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (AppJumpUtil.appsFlyerEnabled == false) {
							MainHelper.delayRequestFullAd("");
						}
						exitEdit();
					}
				});
			}
		}else if( AppJumpUtil.currentFragment instanceof  FuturesMainFragment2){
			FuturesMainFragment2 fm2 = (FuturesMainFragment2) AppJumpUtil.currentFragment;
			if(fm2.backButton2 != null){
				fm2.backButton2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						exitEdit();
					}
				});
			}
		}
	}
	//编辑watchlist的adapter
	private class CodeEditAdapter extends DragListAdapter implements DragSortListView.DropListener{
		/**
		 * Overwrites codes with the adapter's mData, so the adapter's row order becomes the
		 * watchlist order.
		 */
		public void syncCodes(){
			codes.clear();
			codes.addAll(mData);
		}
		/**
		 * After exChange moves the row inside mData, codes is synced again so that a later save
		 * uses the new order.
		 */
		@Override
		public void drop(int from, int to) {
			exChange(from, to);
			syncCodes();	//将操作的结果同步到codes中
			notifyDataSetChanged();
		}
		/**
		 * Row height is 40 scaled by density and the app scale factor. Click listeners are rebuilt
		 * on every bind so that a recycled row acts on its current position. While isHidden is
		 * set, the row at deletePos shows the delete control in place of the check and drag icons.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if(convertView == null){
				convertView = inflater.inflate(LayoutRes.com_talrotia_future_edit_listitem, parent, false);
				convertView.getLayoutParams().height = (int)(AppJumpUtil.density * 40 * AppJumpUtil.getScaleFactor());
				holder = new Holder();
				
				holder.check_del = (ImageView)convertView.findViewById(ViewIds.check_del);
				AppJumpUtil.setViewSize(holder.check_del,30,30);
				int padding = (int) (5*AppJumpUtil.density*AppJumpUtil.getScaleFactor());
				holder.check_del.setPadding(padding,padding,padding,padding);
				holder.tv = (TransTextView)convertView.findViewById(ViewIds.drag_list_item_text);
				holder.drag = (ImageView)convertView.findViewById(ViewIds.drag_handle);
				AppJumpUtil.setViewSize(holder.drag, 48, 20);
				holder.del = (TransTextView)convertView.findViewById(ViewIds.click_remove);
				
				convertView.setTag(holder);
			}else{
				holder = (Holder)convertView.getTag();
			}
			 holder.tv.setText(getDisplayName((String)mData.get(position)));
			 holder.check_del.setOnClickListener(new onClickListener(holder, position));
			 holder.del.setOnClickListener(new onClickListener(holder, position));
			 if(position == deletePos && isHidden){
				 holder.check_del.setVisibility(View.INVISIBLE);
				 holder.del.setVisibility(View.VISIBLE);
				 holder.drag.setVisibility(View.INVISIBLE);
			 }else{
				 holder.check_del.setVisibility(View.VISIBLE);
				 holder.del.setVisibility(View.INVISIBLE);
				 holder.drag.setVisibility(View.VISIBLE);
			 }
			return convertView;
		}
		/**
		 * Removes from codes directly, clears the pending-delete state, then reloads the adapter
		 * from codes, so the list and codes stay in step.
		 */
		@Override
		protected void remove(int position) {
			codes.remove(position);
			deletePos = -1;
			isHidden = false;
			setList(codes);
		}	
	}
	
	
	/**
	 * One section per month key and one row per contract in that key's list; a row's position plus
	 * one is the digit stored in a watchlist entry.
	 */
	private class PinnedSectionAdapter extends SectionedBaseAdapter{
		class TitleHolder{
			private TransTextView titleView;
		}
		class ItemHolder{
			private TransTextView monthText;
			private Button addButton;
		}
		/**
		 * Header text is monthNames at the section index, which depends on monthNames lining up
		 * with monthKeys.
		 */
		@Override
		public View getSectionHeaderView(final int section, View convertView, ViewGroup parent) {
			final TitleHolder holder;
			if(convertView == null){
				convertView = inflater.inflate(LayoutRes.com_talrotia_future_edit_title_listitem, parent, false);
				convertView.getLayoutParams().height = (int)(AppJumpUtil.density * 35 * AppJumpUtil.getScaleFactor());
				holder = new TitleHolder();
				holder.titleView = (TransTextView) convertView.findViewById(ViewIds.title);	
				convertView.setTag(holder);				
			}else{
				holder = (TitleHolder) convertView.getTag();
			}
			holder.titleView.setText(monthNames[section]);		
			return convertView;
		}
		@Override
		public int getCountForSection(int section) {
			return ((List)monthCodes.get(monthKeys.get(section))).size();
		}
		@Override
		public Object getItem(int section, int position) {
			return ((List)monthCodes.get(monthKeys.get(section))).get(position);
		}
		@Override
		public long getItemId(int section, int position) {
			return 0L;
		}
		/**
		 * Builds the entry as month key plus the digit for position+1, so the third row under
		 * "ABC" is "ABC3". An entry already in codes gets the exists icon and is made unclickable.
		 * Otherwise a click inserts the entry at the front of codes, unless codes holds exactly 8
		 * entries, in which case a toast reports the limit and nothing is added.
		 */
		@Override
		public View getItemView(final int section, int position, View convertView, ViewGroup parent) {
			final ItemHolder itemHolder;
			if(convertView == null){
				convertView = inflater.inflate(LayoutRes.com_talrotia_future_edit_item_listitem, parent, false);
				convertView.getLayoutParams().height = (int)(AppJumpUtil.density * 45 * AppJumpUtil.getScaleFactor());
				itemHolder = new ItemHolder();
				itemHolder.monthText = (TransTextView) convertView.findViewById(ViewIds.month);
				itemHolder.addButton = (Button) convertView.findViewById(ViewIds.add);
				AppJumpUtil.setViewSize(itemHolder.addButton, 25,25);
				convertView.setTag(itemHolder);
			}else{
				itemHolder = (ItemHolder) convertView.getTag();
			}
			final String code = (String)monthKeys.get(section);
			final char digit = FutureUtil.toDigitChar(position+1);
			itemHolder.monthText.setText(formatMonthLabel(getItem(section, position).toString()));
			//判断当前状态,不同状态代表不同的意义,也不同的行为
			if(codes.contains( code + digit)){
				itemHolder.addButton.setBackgroundResource(DrawableRes.com_talrotia_icon_add_exist);
				itemHolder.addButton.setClickable(false);
			}else{
				itemHolder.addButton.setBackgroundResource(DrawableRes.com_talrotia_icon_add_notexist);
				itemHolder.addButton.setClickable(true);
				itemHolder.addButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//检查还能不能加
						if(codes.size() == 8){
							CustomToast.makeText(AppJumpUtil.appContext,
									AppJumpUtil.getResString(StringRes2.com_talrotia_future_index_limit),
									0L).show();
							return;
						}
						codes.add(0, code+digit);
						itemHolder.addButton.setBackgroundResource(DrawableRes.com_talrotia_icon_add_exist);
						itemHolder.addButton.setClickable(false);
					}
				});
			}	
			return convertView;
		}
		@Override
		public int getSectionCount() {
			return monthKeys.size();
		}
	}
	
	
	/**
	 * The root is inflated without a parent. initViews needs both inflater and rootView set before
	 * it runs.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		rootView = inflater.inflate(LayoutRes.com_talrotia_future_watchlist_edit, null);
		initViews();
		
		
		return rootView;
	}
	
 
	
	/**
	 * Saves codes every time the view is torn down, even when exitEdit has already saved it.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		//保存watch里面列表
		FutureUtil.saveFutureWatchlist(codes);
	}
	
	/**
	 * Always consumes the back press and hands it to exitEdit, so back from the adding pane
	 * returns to editing rather than leaving the screen.
	 */
	@Override
	public boolean onBackPressed() {
		if (AppJumpUtil.appsFlyerEnabled == false) {
			MainHelper.delayRequestFullAd("");
		}
		exitEdit();
		return true;
	}
	/**
	 * With the editing pane showing, this ends edit mode on the current parent and puts its
	 * childFM back into future_content after prepareForReWait108. With the adding pane showing, it
	 * returns to editing and saves codes. Nothing happens when the current fragment is neither
	 * parent type.
	 */
	private void exitEdit(){
		FuturesMainFragment fm = null;
		FuturesMainFragment2 fm2 = null;
		if(AppJumpUtil.currentFragment instanceof FuturesMainFragment){
			fm =  (FuturesMainFragment) AppJumpUtil.currentFragment;
			if(preLayout.getVisibility() ==View.VISIBLE){
				//左边有的话,右边移出来
				//回到正常状态
				fm.setEditMode(false);
				fm.childFM.prepareForReWait108();
				AppJumpUtil.replaceChildFragment(fm, ViewIds.future_content, fm.childFM);
			}else{
				//保存退出
				setEditing(true);
				FutureUtil.saveFutureWatchlist(codes);
			}
		}else if(AppJumpUtil.currentFragment instanceof FuturesMainFragment2){
			fm2 =  (FuturesMainFragment2) AppJumpUtil.currentFragment;
			if(preLayout.getVisibility() ==View.VISIBLE){
				//左边有的话,右边移出来
				//回到正常状态
				fm2.setEditMode(false);
				fm2.childFM.prepareForReWait108();
				AppJumpUtil.replaceChildFragment(fm2, ViewIds.future_content, fm2.childFM);
			}else{
				//保存退出
				setEditing(true);
				FutureUtil.saveFutureWatchlist(codes);
			}
		}
	}

	/**
	 * Both refresh hooks are empty, so this screen sends no requests through them.
	 */
	@Override
	public void sendRequest() {}
	@Override
	public void _refreshUI(Message msg) {}
	
}
