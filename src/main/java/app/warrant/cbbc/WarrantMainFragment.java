/*
 * Inflates a horizontal layout and places one child fragment in it, chosen by the activity type in
 * the fragment's arguments and given those same arguments. The view and childFM fields are
 * inherited from BaseFragment. _refresh forwards non-empty result lists to the chosen child.
 */
package app.warrant.cbbc;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.mq.market.warrant.LandActvity;

import java.util.List;

import app.market.IntervalGainerFragment;
import app.res.LayoutRes;
import app.res.ViewIds;

public class WarrantMainFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(LayoutRes.com_talrotia_warrant_horizontal_main, null);

		// Runs after inflation, so view is already set when the child is added.
		addChildFragment();
		return view;
	}

	// The activity type from the arguments selects the child fragment to show
	private void addChildFragment() {
		Bundle bundle = getArguments();
		// Arguments must be set before onCreateView. Bundle.getInt returns 0 for a missing key,
		// which picks WarrantCbbcFragment.
		int activityType = bundle.getInt(LandActvity.ACTIVITY_TYPE_KEY);
		// Only 0, 1 and 2 assign a new child, and any other value leaves childFM as it was.
		switch (activityType) {
			case 0:
				WarrantCbbcFragment cbbcFragment = new WarrantCbbcFragment();
				childFM = cbbcFragment;
				cbbcFragment.setPortrait(false);
				break;
			case 1:
				childFM = IntervalGainerFragment.newInstance(true);
				break;
			case 2:
				WarrantCbbcFragment2 cbbcFragment2 = new WarrantCbbcFragment2();
				childFM = cbbcFragment2;
				cbbcFragment2.setPortrait(false);
				break;
		}
		// The child receives the same Bundle object, activity type key included.
		childFM.setArguments(bundle);
		AppJumpUtil.replaceChildFragment(this, ViewIds.content_ly, childFM);
	}

	@Override
	public void _refreshUI(Message msg) {

	}

	@Override
	public void _refresh(List resultList) {
		// Empty lists, and calls made before a child exists, are dropped.
		if (resultList.size() != 0 && childFM != null) {
			childFM._refresh(resultList);
		}
	}
}
