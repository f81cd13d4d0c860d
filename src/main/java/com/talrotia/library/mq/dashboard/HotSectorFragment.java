/*
 * Shows cached sector names in a colored tag view. onCreateView inflates the layout, calls
 * prepareForReWait108, and sets code108 to "81" after removing "81" from the shared active-code
 * set. Each structList rebuilds the shared item list from MarketDataCache and posts the redraw to
 * the view.
 */
package com.talrotia.library.mq.dashboard;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.components.HotSectorColorsTagView;
import com.talrotia.library.external.RefreshContentFragment;

import java.util.ArrayList;
import java.util.List;

import app.marketdata.MarketDataCache;
import app.marketdata.SectorItem;
import app.res.LayoutRes;
import app.res.ViewIds;

public class HotSectorFragment extends RefreshContentFragment {

  private View rootView;
  private HotSectorColorsTagView sectorView;
  /**
   * Holds TextLengthItem entries; it is cleared and refilled on every structList call, and the
   * view reads this same list.
   */
  private List sectorList = new ArrayList<TextLengthItem>();

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(LayoutRes.com_talrotia_dashboard_hotsector_new_ly, null);
    prepareForReWait108();
    if (AppJumpUtil.activeCodeSet.contains("81")) {
      AppJumpUtil.activeCodeSet.remove("81");
    }
    code108 = new String[]{"81"};
    sectorView = rootView.findViewById(ViewIds.hotsector_colors_view);
    return rootView;
  }

  private void refreshSectorColors() {
    sectorView.setSectorColorsInfoList(sectorList);
  }

  @Override
  public void structList() {
    super.structList();
    List list = MarketDataCache.getDepthList();
    sectorList.clear();
    if (null != list) {
      for (int i = 0; i < list.size(); i++) {
        SectorItem sectorItem = (SectorItem) list.get(i);
        if (null != sectorItem) {
          // The index is the position in the source list, so a null entry leaves a gap: if entry 1
          // is null, the items carry 0 and 2.
          TextLengthItem item = new TextLengthItem(sectorItem.getName(), i);
          sectorList.add(item);
        }
      }
    }
    // structList can run before onCreateView has assigned the view, so the redraw is skipped until
    // then.
    if (null != sectorView) {
      // View.post runs the redraw on the UI thread, after the list has been filled.
      sectorView.post(this::refreshSectorColors);
    }
  }

  @Override
  public void sendRequest() {
  }

  @Override
  public void _refreshUI(Message msg) {
  }
}
