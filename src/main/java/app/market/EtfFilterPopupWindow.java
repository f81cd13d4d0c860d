/*
 * A full-width filter popup with two tag flows: a hot list passed in by the caller, and a complete
 * asset list that `StockDataFiller.buildStockList` builds for the filter type. A selection in
 * either flow is mirrored into the other adapter. The selected items' matching codes are joined
 * with commas, and the `FilterListener` is told in a fixed order before the popup dismisses
 * itself. `initHotFlow` runs before `initAssetFlow` so each flow's listener and `refreshState`
 * find both adapters in place. The "has selection" state is always read from the asset adapter.
 */
package app.market;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.core.widget.NestedScrollView;

import app.res.LayoutRes;
import app.res.ViewIds;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.components.FlowLayout;
import com.talrotia.library.components.FlowLayoutAdapter;
import com.talrotia.library.external.utils.MainHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import quote.fields.QuoteSnapshot;

public class EtfFilterPopupWindow extends PopupWindow {
	/**
	 * The constructor overwrites this default. The value selects both the asset list and the code
	 * format.
	 */
	private String type = "ETF";
    /**
     * Holds the last position set reported by the hot flow; it is cleared each time the hot flow
     * is built.
     */
    Set hotSelected = new HashSet();
	/**
	 * For a non-empty selection, `onItemAdded` fires once per item; for an empty one, `onClear`
	 * fires. `onSelectionChanged` follows with the joined codes, which is empty when nothing is
	 * selected, and `onStateChanged` comes last through `refreshState`.
	 */
	interface FilterListener {
		void onStateChanged(boolean state);
		void onClear();
		void onSelectionChanged(String code);
		void onItemAdded(QuoteSnapshot item);
	}
	
	private View contentView;
	
	ArrayList hotItems;
	ArrayList assetList= new ArrayList();
	FilterListener listener;
	FlowLayout hotFlow;
	FlowLayoutAdapter hotAdapter;
	FlowLayout assetFlow;
	FlowLayoutAdapter assetAdapter;
	
	private NestedScrollView scrollView;
	
	public EtfFilterPopupWindow(String type, ArrayList hots) {
		this.type = type;
		this.hotItems = hots;
		
		final LayoutInflater inflater = LayoutInflater.from(AppJumpUtil.currentActivity);
		contentView = inflater.inflate(LayoutRes.com_talrotia_etflip_filetr_pop, null);
		scrollView = (NestedScrollView) contentView.findViewById(ViewIds.scorllView);
		AppJumpUtil.setScaledTextSize(contentView.findViewById(ViewIds.tag_txt), 13.0F);
		setContentView(contentView);

		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setInputMethodMode(INPUT_METHOD_NEEDED);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setAnimationStyle(0);
		setFocusable(true);
		// A transparent background together with focusable and outside-touchable lets a tap
		// outside the window dismiss it.
		setOutsideTouchable(true);
		setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT));
		initHotFlow(contentView);
		initAssetFlow();

		// No listener is set yet, so this first call only updates the hot flow's more-button
		// background.
		refreshState();
	}
	
	private void initAssetFlow(){
		assetFlow = (FlowLayout) contentView.findViewById(ViewIds.assetFlowLayout);
		assetList = StockDataFiller.buildStockList(type);
		assetAdapter = new FlowLayoutAdapter(AppJumpUtil.currentActivity, assetList);
		assetFlow.setAdapter(assetAdapter);
		assetFlow.setOnSelectListener(new FlowLayout.OnSelectListener() {
			@Override
			public void onSelectionChanged(Set selected) {
				// With no listener set, nothing is mirrored, nothing is reported and the popup
				// stays open. The ad request below runs either way.
				if (listener != null) {
					StringBuilder sb = new StringBuilder();
					// With asset positions 3 and 7 selected, the string becomes the codes of items
					// 3 and 7 joined by one comma, and both items are also marked in the hot
					// adapter.
					if(selected.size()>0){
						int index=0, count=0;
                        for (Object o : selected) {
                            // Set entries are adapter positions. The comma test compares the
                            // loop count with the set size, so no separator follows the last
                            // code.
                            index=(Integer) o;
                            QuoteSnapshot item = (QuoteSnapshot) assetList.get(index);
                            sb.append(StockDataFiller.getMatchingCodes(type , item));
                            if (++count!=selected.size())
                                sb.append(",");
                            hotAdapter.setSelectedItem(item);
                            listener.onItemAdded(item);
                        }
					}else{
						// An empty selection also clears the hot flow, so the two flows never
						// disagree.
						hotAdapter.clearSelection();
						listener.onClear();
					}
					listener.onSelectionChanged(sb.toString());
					refreshState();
					dismiss();
				}
				MainHelper.delayRequestFullAd("");
			}
		});
	}
	
	private void initHotFlow(View rootView) {
		hotSelected.clear();
		hotFlow = (FlowLayout) rootView.findViewById(ViewIds.hotFlowLayout);
		hotFlow.setVisibility(View.VISIBLE);
		hotAdapter = new FlowLayoutAdapter(AppJumpUtil.currentActivity, hotItems);
		// Expanding or collapsing the hot flow's more control closes the popup.
		hotFlow.setMoreListener(new FlowLayout.OnMoreListener() {
			@Override
			public void onMoreToggled(boolean expanded) {
				dismiss();
			}
		});
		hotFlow.setOnSelectListener(new FlowLayout.OnSelectListener() {
			@Override
			public void onSelectionChanged(Set selected) {
				// Mirrors the asset flow's handler, with the roles reversed: positions index
				// `hotItems` and selections are copied into the asset adapter.
				hotSelected = selected;
				if (listener != null) {
					StringBuilder sb = new StringBuilder();
					if(selected.size()>0){
						int index=0, count=0;
                        for (Object o : selected) {
                            index=(Integer) o;
                            QuoteSnapshot item = (QuoteSnapshot) hotItems.get(index);
                            sb.append(StockDataFiller.getMatchingCodes(type , item));
                            if (++count!=selected.size())
                                sb.append(",");
                            assetAdapter.setSelectedItem(item);
                            listener.onItemAdded(item);
                        }
					}else{
						assetAdapter.clearSelection();
						listener.onClear();
					}
					listener.onSelectionChanged(sb.toString());
					refreshState();
					dismiss();
				}
			}
		});
		// The adapter is attached after both listeners are installed.
		hotFlow.setAdapter(hotAdapter);
	}
	/**
	 * Replaces the hot items and rebuilds the asset list from the current type, so both flows show
	 * fresh data.
	 */
	public void setItems(ArrayList items) {
		this.hotItems = items;
		hotAdapter.setItems(items);
		assetList = StockDataFiller.buildStockList(type);
		assetAdapter.setItems(assetList);
	}

	public void setListener(FilterListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void showAsDropDown(View anchor) {
		
        int apiLevel = Build.VERSION.SDK_INT;
        // Only on API level N is the window placed by hand. The y position is the anchor's screen
        // top plus the anchor height plus `getHeight()`, which is the WRAP_CONTENT value (-2) set
        // in the constructor. For example, an anchor at y 300 that is 40 tall gives 338.
        if (apiLevel!=Build.VERSION_CODES.N) {//解决android 7.0 popwindow 弹窗位置的问题
            super.showAsDropDown(anchor);
        }else{
            int[] a = new int[2];
            anchor.getLocationOnScreen(a);
            showAtLocation(anchor, Gravity.NO_GRAVITY, 0, a[1] + getHeight() + anchor.getHeight());
        }
		// Posting waits for layout, so child positions are known. Each selected hot item is looked
		// up in the asset list and the scroll view jumps to that tag's top; with several
		// selections, the last one visited decides.
		scrollView.post(new Runnable() {
            @Override
            public void run() {

                HashSet hots = hotAdapter.getSelectedPositions();
				if(hots.size()>0){
					for(Object index: hots){
						scrollView.scrollTo(0,  assetFlow.getChildTop(assetAdapter.indexOfItem((QuoteSnapshot)hotItems.get((int) index))));
					}
				}
				
            }
        });
    }
	/**
	 * Marks the item in both flows without sending the per-item or code-string callbacks; only
	 * `onStateChanged` fires.
	 */
	public void selectItem(QuoteSnapshot item) {
		hotAdapter.setSelectedItem(item);
		assetAdapter.setSelectedItem(item);
		refreshState();
	}
	
	/**
	 * Both the more-button background and the listener state follow the asset adapter's selection
	 * alone.
	 */
	public void refreshState(){
		hotFlow.setHasSelectToChangeMoreBg(!assetAdapter.getSelectedPositions().isEmpty());
		if(listener!=null){
			 
			listener.onStateChanged(!assetAdapter.getSelectedPositions().isEmpty());
		}
	}
	
	public void clearSelection() {
		hotAdapter.clearSelection();
		assetAdapter.clearSelection();
		refreshState();
	}
}
