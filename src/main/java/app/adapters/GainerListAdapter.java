/*
 * Binds the rows of a horizontally scrollable stock list: each row shows a stock's code, name and
 * nominal price in a fixed column, plus a scrolling strip of columns filled from the PorDataStruct
 * that dataMap holds for the row's stock code. Every row's MyHScrollView reports to the shared
 * scrollObserver, and a new row jumps to the observer's offset once it is laid out, so all rows
 * scroll together. One column shows the change over the interval chosen with setInterval, which
 * also relabels the header; bindHeader has to run first because it assigns that header. Tapping a
 * row either returns its code to a LandActvity or asks the menu callback to show that stock.
 */
package app.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyHScrollView;
import com.talrotia.library.components.TitleArrowTextView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.market.warrant.LandActvity;

import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import java.util.Map;

/** List adapter showing stocks' price changes over a selectable time interval. */
public class GainerListAdapter extends ScrollHeaderBase {
  /**
   * Header column relabelled by setInterval; it stays null until bindHeader runs.
   */
  private TitleArrowTextView header;

  /**
   * Gets a view that displays the data at the specified position in the data set. You can either
   * create a View manually or inflate it from an XML layout file. When the View is inflated, the
   * parent View (GridView, ListView...) will apply layout parameters defined in the layout file.
   *
   * @param position the position of the item within the adapter's data set of the item whose view
   *   we want.
   * @param convertView the old view to reuse, if possible. Note: You should check that this view is
   *   non-null and of an appropriate type before using. If it is not possible to convert this view
   *   to display the correct data, this method can create a new view.
   * @param parent the parent that this view will eventually be attached to
   * @return a View corresponding to the data at the specified position.
   */
  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    final GainerViewHolder finalHolder;
    if (convertView == null) {
      convertView =
          LayoutInflater.from(AuxiliaryUtil.getCurActivity())
              .inflate(LayoutRes.com_talrotia_interval_gainer_item_layout, parent, false);
      finalHolder = new GainerViewHolder();
      finalHolder.arrowImage = (ImageView) convertView.findViewById(ViewIds.arrow_img);
      // Arrow size comes from the shared page sizes in AppJumpUtil, and it is applied again on
      // every bind below.
      AppJumpUtil.setViewSize(finalHolder.arrowImage, AppJumpUtil.pageSize, AppJumpUtil.defaultPageSize);
      // The fixed code and name column gets the inherited fixedWidth, with 0 passed as the second
      // size.
      AppJumpUtil.setViewSize(convertView.findViewById(ViewIds.stock_ll), fixedWidth, 0);
      finalHolder.code = (TransTextView) convertView.findViewById(ViewIds.code);
      finalHolder.name = (TransTextView) convertView.findViewById(ViewIds.name);
      finalHolder.mthHighLowLayout = (LinearLayout) convertView.findViewById(ViewIds.mth_high_low);
      finalHolder.remind = (TransTextView) convertView.findViewById(ViewIds.remind);
      finalHolder.suspend = (TransTextView) convertView.findViewById(ViewIds.suspend);
      finalHolder.vcm = (TransTextView) convertView.findViewById(ViewIds.vcm);
      finalHolder.cornerstone = (TransTextView) convertView.findViewById(ViewIds.cornerstone);
      finalHolder.scrollField = (MyHScrollView) convertView.findViewById(ViewIds.scroll_field);
      // Registering with the shared observer is what lets a scroll in one row move the others.
      finalHolder.scrollField.setScrollViewObserver(scrollObserver);
      // A freshly inflated row has no size yet, so its scroll has to wait for the first global
      // layout; the listener then jumps to the observer's current offset, for example 240 px if
      // the list was already scrolled that far, and removes itself.
      finalHolder
          .scrollField
          .getViewTreeObserver()
          .addOnGlobalLayoutListener(
              new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                  // scrollSet makes this jump happen once per holder, so later layouts never reset
                  // a row the user has scrolled.
                  if (!finalHolder.getScrollSet()) {
                    finalHolder.setScrollSet(true);
                    finalHolder.scrollField.scrollTo(scrollObserver.getPosition(), 0);
                    finalHolder
                        .scrollField
                        .getViewTreeObserver()
                        .removeOnGlobalLayoutListener(this);
                  }
                }
              });
      finalHolder.nominal = (TransTextView) convertView.findViewById(ViewIds.field2);
      finalHolder.intervalChange = (TransTextView) convertView.findViewById(ViewIds.field3);
      finalHolder.chg = (TransTextView) convertView.findViewById(ViewIds.field4);
      finalHolder.chgPercent = (TransTextView) convertView.findViewById(ViewIds.field5);
      finalHolder.marketCap = (TransTextView) convertView.findViewById(ViewIds.field6);
      finalHolder.peRatio = (TransTextView) convertView.findViewById(ViewIds.field7);
      finalHolder.change5min = (TransTextView) convertView.findViewById(ViewIds.field8);
      finalHolder.change15min = (TransTextView) convertView.findViewById(ViewIds.field9);
      finalHolder.change30min = (TransTextView) convertView.findViewById(ViewIds.field10);
      finalHolder.change1hr = (TransTextView) convertView.findViewById(ViewIds.field11);
      finalHolder.volume = (TransTextView) convertView.findViewById(ViewIds.field12);
      finalHolder.turnover = (TransTextView) convertView.findViewById(ViewIds.field13);
      finalHolder.vwap = (TransTextView) convertView.findViewById(ViewIds.field14);
      finalHolder.fluctuation = (TransTextView) convertView.findViewById(ViewIds.field15);
      finalHolder.volumeRatio = (TransTextView) convertView.findViewById(ViewIds.field16);
      finalHolder.specialOrder = (TransTextView) convertView.findViewById(ViewIds.field17);

      // A positive rightPadding is added on the right of the strip's first child; zero or less
      // leaves the padding as inflated.
      if (rightPadding > 0)
        finalHolder.scrollField.getChildAt(0).setPadding(0, 0, rightPadding, 0);
      // Column widths are applied once per inflated row, and recycled rows keep them.
      applyColumnWidths(finalHolder.scrollField);

      // The click listener reads the holder back from this tag, so setTag must stay on the row
      // view itself.
      convertView.setOnClickListener(itemClickListener);
      convertView.setTag(finalHolder);
    } else finalHolder = (GainerViewHolder) convertView.getTag();
    // The code is rewritten on every bind, so a recycled row's click uses the stock now shown, not
    // the one it showed before.
    finalHolder.stockCode = (String) items.get(position);
    PorDataStruct data = null;
    // Only codes that have a PorDataStruct in dataMap get their fields written below.
    if (dataMap.get(finalHolder.stockCode) != null)
      data = (PorDataStruct) dataMap.get(finalHolder.stockCode);
    if (data != null) {
      // The five tag views are each filled from the data before hideFiveViews is handed all of
      // them, and that order is kept.
      AppJumpUtil.setVcmLabel(finalHolder.vcm, data.getVcmIndicator(), false);
      AppJumpUtil.fillTags(data, finalHolder.mthHighLowLayout, false);
      AppJumpUtil.setSuspendTag(data.getSuspend(), finalHolder.suspend);
      AppJumpUtil.setTextTag(
          true, QuoteHelper.resolveIpoDate(data.getEvent(), data.getHk_ip_date()), finalHolder.remind, true);
      AppJumpUtil.setTagText(data.getCornerstone(), finalHolder.cornerstone, true);
      AppJumpUtil.hideFiveViews(
          finalHolder.suspend,
          finalHolder.mthHighLowLayout,
          finalHolder.cornerstone,
          finalHolder.remind,
          finalHolder.vcm);
      finalHolder.code.setText(QuoteHelper.stripMarketPrefix(data.getCode()));
      finalHolder.name.setText(data.getName());
      // The nominal column gets defaultIfEmpty of the nominal and the previous close.
      finalHolder.nominal.setText(QuoteHelper.defaultIfEmpty(data.getNominal(), data.getPrvClose()));

      AppJumpUtil.setViewSize(finalHolder.arrowImage, AppJumpUtil.pageSize, AppJumpUtil.defaultPageSize);

      // rowData is inherited; as the casts below show, index 0 is a colour int for nominal, chg
      // and chgPercent, index 1 the arrow drawable, and index 2 the arrow's visibility. When the
      // result is null these views are not restyled.
      rowData = AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.appContext, data.getChg());
      if (rowData != null) {
        finalHolder.nominal.setTextColor((int) rowData[0]);
        finalHolder.chg.setTextColor((int) rowData[0]);
        finalHolder.chgPercent.setTextColor((int) rowData[0]);
        finalHolder.arrowImage.setImageDrawable((Drawable) rowData[1]);
        finalHolder.arrowImage.setVisibility((int) rowData[2]);
      }

      // Same mapping as setInterval: 1 is 15 minutes, 2 is 30, 3 is one hour, and any other value
      // is 5 minutes.
      if (intervalType == 1) {
        finalHolder.intervalChange.setText(data.getChangewithin15min());
      } else if (intervalType == 2) {
        finalHolder.intervalChange.setText(data.getChangewithin30min());
      } else if (intervalType == 3) {
        finalHolder.intervalChange.setText(data.getChangewithin1hr());
      } else { // otherwise 5 min
        finalHolder.intervalChange.setText(data.getChangewithin5min());
      }
      // The colour follows the sign of the text just shown, so it tracks whichever interval was
      // picked.
      finalHolder.intervalChange.setTextColor(signColor(finalHolder.intervalChange.getText()));

      finalHolder.chg.setText(data.getChg());
      finalHolder.chgPercent.setText(data.getChgPercent());
      // These four columns always show every interval, whatever intervalType is, each coloured by
      // its own sign.
      finalHolder.change5min.setText(data.getChangewithin5min());
      finalHolder.change5min.setTextColor(signColor(data.getChangewithin5min()));
      finalHolder.change15min.setText(data.getChangewithin15min());
      finalHolder.change15min.setTextColor(signColor(data.getChangewithin15min()));
      finalHolder.change30min.setText(data.getChangewithin30min());
      finalHolder.change30min.setTextColor(signColor(data.getChangewithin30min()));
      finalHolder.change1hr.setText(data.getChangewithin1hr());
      finalHolder.change1hr.setTextColor(signColor(data.getChangewithin1hr()));
      finalHolder.volume.setText(data.getVolume());
      finalHolder.turnover.setText(data.getTurnover());
      finalHolder.vwap.setText(data.getVwap());
      finalHolder.peRatio.setText(data.getPeRatio());
      finalHolder.fluctuation.setText(data.getFluc());
      finalHolder.marketCap.setText(data.getMktCap());
      finalHolder.volumeRatio.setText(data.getVolume_ratio());
      finalHolder.specialOrder.setText(data.getSpcl_order());
    }
    return convertView;
  }

  /**
   * Strips any percent sign, parses the rest with 0 as the fallback, and maps the number to a
   * price colour; "-1.25%" becomes -1.25, while unparsable text counts as 0. A null string is
   * passed on unchanged.
   */
  private int signColor(String chg) {
    return QuoteHelper.getPriceColorByValue(StringUtil.parseDoubleWithDefault(chg != null ? chg.replace("%", "") : chg, 0));
  }

  /**
   * Binds the header view of the list Adapter.
   *
   * @param header This parameter represents the view of the header layout.
   */
  @Override
  public void bindHeader(View header, int... widths) {
    // The base binding runs first with the given widths; then header3 is kept so setInterval can
    // relabel it.
    super.bindHeader(header, widths);
    this.header = header.findViewById(ViewIds.header3);
  }

  /** Notifies the attached observers that the underlying data has been changed and any View reflecting the data set should refresh itself. */
  @Override
  public void notifyDataSetChanged() {
    super.notifyDataSetChanged();
    // After the base refresh, every row is resynced to the shared scroll offset; the sync is
    // skipped while scrollObserver is null.
    if (scrollObserver != null) scrollObserver.syncAll();
  }

  /**
   * Defaults to 0, which getView and setInterval both treat as the 5-minute interval.
   */
  private int intervalType;

  /** Refreshes the type. */
  public void setInterval(int type) {
    this.intervalType = type;
    if (type == 1) {
      header.setText(AuxiliaryUtil.getString(StringRes2.com_talrotia_list_15min_gl));
    } else if (type == 2) {
      header.setText(AuxiliaryUtil.getString(StringRes2.com_talrotia_list_30min_gl));
    } else if (type == 3) {
      header.setText(AuxiliaryUtil.getString(StringRes2.com_talrotia_list_1hr_gl));
    } else { // otherwise 5 min
      header.setText(AuxiliaryUtil.getString(StringRes2.com_talrotia_list_5min_gl));
    }
    // The refresh rebinds every row, so the interval column picks up the new type straight away.
    notifyDataSetChanged();
  }

  class GainerViewHolder {
    TransTextView code;
    TransTextView name;
    TransTextView nominal;
    TransTextView remind;
    TransTextView suspend;
    TransTextView vcm;
    TransTextView cornerstone; // 基石
    TransTextView intervalChange;
    TransTextView chg;
    TransTextView chgPercent;
    TransTextView change5min;
    TransTextView change15min;
    TransTextView change30min;
    TransTextView change1hr;
    TransTextView volume;
    TransTextView turnover;
    TransTextView vwap;
    TransTextView peRatio;
    TransTextView fluctuation;
    TransTextView marketCap;
    TransTextView volumeRatio;
    TransTextView specialOrder;

    ImageView arrowImage;
    String stockCode;
    LinearLayout mthHighLowLayout;
    MyHScrollView scrollField;
    private boolean scrollSet;

    public boolean getScrollSet() {
      return scrollSet;
    }

    public void setScrollSet(boolean scrollSet) {
      this.scrollSet = scrollSet;
    }
  }

  /**
   * One listener is shared by all rows; it finds the tapped row's stock code through the holder
   * kept in the view's tag.
   */
  private View.OnClickListener itemClickListener =
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          GainerViewHolder holder = (GainerViewHolder) v.getTag();
          // Inside a LandActvity, the code goes back as the "code" extra with RESULT_OK, the
          // activity finishes, and isPhone is set to true.
          if (AppJumpUtil.currentActivity instanceof LandActvity) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("code", holder.stockCode);
            AppJumpUtil.currentActivity.setResult(Activity.RESULT_OK, returnIntent);
            AppJumpUtil.currentActivity.finish();
            AppJumpUtil.isPhone = true;
          } else {
            // Without a menu callback or with an empty code, nothing happens; with isFlagS, the
            // base view is hidden first and then shown with false, otherwise it is shown with
            // true.
            if (AppJumpUtil.getMenuCallback() != null) {
              if (!TextUtils.isEmpty(holder.stockCode)) {
                if (AppJumpUtil.isFlagS()) {
                  AppJumpUtil.getMenuCallback().hideSecBase(false);
                  AppJumpUtil.getMenuCallback().showSecBase(holder.stockCode, false);
                } else {
                  AppJumpUtil.getMenuCallback().showSecBase(holder.stockCode, true);
                }
              }
            }
          }
        }
      };

  /**
   * dataMap is handed to the base class, and getView looks up each row's data in it by stock code.
   */
  public GainerListAdapter(Map dataMap) {
    super(dataMap);
  }
}
