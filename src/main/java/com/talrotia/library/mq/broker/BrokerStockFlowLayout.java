/*
 * Builds a row of checkable labels from a FlowLabelAdapter and keeps at most one of them checked.
 * setAdapter removes and recreates every label. It registers itself with the adapter so that a
 * change in the adapter rebuilds the row. A tap checks the tapped label, unchecks the others and
 * reports the position through TagClickListener.
 */
package com.talrotia.library.mq.broker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.components.FlowLayoutLabelView;

import java.util.ArrayList;

import app.broker.FlowLabelAdapter;

public class BrokerStockFlowLayout extends LinearLayout {
	ArrayList flowViews;
	FlowLabelAdapter adapter;
	TagClickListener tagClickListener;
	/**
	 * -1 means no label is selected.
	 */
	private int selectedPos = -1;
	
	public interface TagClickListener {
		void onSelectionChanged(int position, int extra);
	}
	
	public int getSelecPos(){
		return selectedPos;
	}
	
	public BrokerStockFlowLayout(Context context,
			@Nullable AttributeSet attrs) {
		super(context, attrs);
		flowViews = new ArrayList();
	}

	public void setAdapter(FlowLabelAdapter adapter) {
		this.adapter = adapter;
		try {
			// The labels are made again from the adapter when it tells of a change (notifyDataChanged).
			adapter.setListener(() -> setAdapter(adapter));
			// Padding of 5 density-scaled units, also multiplied by the app's scale factor.
			int padding = (int) (5 * AppJumpUtil.density * AppJumpUtil
					.getScaleFactor());
			removeAllViews();
			flowViews.clear();
			ArrayList viewspan = new ArrayList();
			for (int i = 0; i < adapter.getCount(); i++) {
				FlowLayoutLabelView view = (FlowLayoutLabelView) adapter
						.createView(null, i, adapter.getItem(i));
				flowViews.add(view);
				// measure(0, 0) passes UNSPECIFIED specs, so each label reports its natural width.
				view.measure(0, 0);
				int width = view.getMeasuredWidth();
				if(i>8){
					viewspan.add(0);
				}else{
					viewspan.add(width);
				}
			}
			// only the first nine labels are shown
			for (int i = 0; i < flowViews.size()&&i<=8; i++) {
				FlowLayoutLabelView view = (FlowLayoutLabelView) flowViews
						.get(i);

				int measuredWidth = (int)viewspan.get(i);
				view.setClickable(true);
				if(selectedPos==i)
					view.setCheck(true);
				final int position = i;
				final FlowLayoutLabelView label = view;
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						selectedPos = position;
						// The listener fires with extra -1 whether or not the label was already
						// checked.
						for (int i = 0; i < flowViews.size(); i++) {
							if(position!=i){
								FlowLayoutLabelView tagview = (FlowLayoutLabelView) flowViews
										.get(i);
								tagview.setCheck(false);
							}else{
								if(label.checked){
									if(tagClickListener!=null)
										tagClickListener.onSelectionChanged(position, -1);
								}else{
									label.setCheck(true);
									if(tagClickListener!=null)
										tagClickListener.onSelectionChanged(position, -1);
								}
							}
						}
					}
				});
				// Each label's width is its natural width plus padding on both sides, for example
				// 100 + 2×10 = 120, with 9-pixel side margins.
				android.widget.LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(measuredWidth + padding*2, LinearLayout.LayoutParams.WRAP_CONTENT);
				param.setMargins(9, padding, 9, padding);
				addView(view, i, param);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setSelecPos(int postion){
		// This only stores the position; it shows as checked the next time setAdapter runs.
		if(selectedPos!=postion){
			selectedPos = postion;
		}
	}
	public void setTagClickListener(TagClickListener _TagClickListener) {
		tagClickListener = _TagClickListener;
	}

}
