/*
 * Shows a ranked list of holdings, one row per map of string fields, each with a 1-based serial
 * number, a display name, a percentage and a horizontal bar scaled against the largest percentage.
 * Callers feed it through setItems for the rows and setMaxValue for the bar scale; both trigger a
 * redraw, and getView reads whichever maxValue is current at bind time. Theme colours and
 * backgrounds are read once in the constructor and shared by every row. Tapping a row looks the
 * row up again at click time and opens its detail screen by one of two routes.
 */
package app.broker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.market.quote.QuoteMainFragment;
import com.talrotia.library.market.quote.QuoteMainFragment2;
import com.talrotia.library.market.quote.RevampUtils;

import app.velbenix.VelbenixUiHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.ViewIds;

public class HoldingAdapter extends BaseAdapter {

    /**
     * Theme values resolved once in the constructor; defaultTextColor falls back to black, the
     * rest to -1. defaultTextColorRes and increaseTextColor hold colours from getColor, and the
     * other three hold resource ids.
     */
    int defaultTextColor,
        referenceBgRes,
        leftBarBgRes,
        defaultTextColorRes,
        increaseTextColor,
        defaultBgRes,
        serialIncreaseBgRes;

    /**
     * maxValue is the largest percentage, used as the 100% mark for the bars; lastMaxValue is
     * copied from it on every bind.
     */
    private float maxValue = 0f , lastMaxValue = 0f;
    /**
     * Raw list whose elements getView casts to Map, with String values under keys such as "pid"
     * and "iSCPct".
     */
    private ArrayList items = new ArrayList();
    private String source;
    private Context mContext;

    /**
     * Caches a row's child views so that recycled rows skip findViewById; it is stored as the row
     * view's tag.
     */
    private class ViewHolder {
        private AppCompatTextView name;
        private TransTextView rateForward, rateLater,dayPctChg;
        private View rateOccupy, rate;
        private LinearLayout rightBar;
        private LinearLayout parentLayout;
        private ImageView rateArrow;
        private TextView numSerial;
        private View sectionSeparator;
    }

    public HoldingAdapter(String source, Context context) {
        this.source = source;
        this.mContext = context;
        // The array indices 0 to 6 below must match the order of these attributes. They are
        // resolved against the current activity's theme, not against the context that was passed
        // in.
        TypedArray ta = AuxiliaryUtil.getCurActivity().obtainStyledAttributes(new int[]{
                AttrRes.com_talrotia_broker_buy_text,
                AttrRes.com_talrotia_broker_buy_reference,
                AttrRes.com_talrotia_broker_left_bar_bg,
                AttrRes.com_talrotia_velbenix_list_number_default_text,
                AttrRes.com_talrotia_velbenix_list_number_increase_text,
                AttrRes.com_talrotia_velbenix_list_number_default_bg,
                AttrRes.com_talrotia_velbenix_list_number_serial_increase_bg
        });
        defaultTextColor = ta.getColor(0, Color.BLACK);
        referenceBgRes = ta.getResourceId(1, -1);
        leftBarBgRes = ta.getResourceId(2, -1);
        defaultTextColorRes = ta.getColor(3, -1);
        increaseTextColor = ta.getColor(4, -1);
        defaultBgRes = ta.getResourceId(5, -1);
        serialIncreaseBgRes = ta.getResourceId(6, -1);
        // The TypedArray must be recycled once the values have been copied out.
        ta.recycle();
    }

    /**
     * A null or empty list keeps the previous maximum but still redraws. Any exception thrown by
     * Collections.max is swallowed, which also leaves the old value.
     */
    public void setMaxValue(List<Float> result) {
        try {
            if (result != null && result.size() > 0) {
                maxValue = Collections.max(result);
            }
            notifyDataSetChanged();
        } catch (Exception e) {

        }
    }

    /**
     * Copies the given rows into the adapter's own list, so later changes to the caller's list are
     * not seen. A null or empty argument keeps the current rows and only redraws.
     */
    public void setItems(ArrayList result) {
        try {
            if (result != null && result.size() > 0) {
                if (null == items) {
                    items = new ArrayList();
                }
                if (null != items) {
                    items.clear();
                    items.addAll(result);
                }
            }
            notifyDataSetChanged();
        } catch (Exception e) {

        }
    }

    @Override
    public int getCount() {
        if (null != items) {
            return items.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // An index past the end returns null instead of throwing.
        if (null != items && items.size() > position) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are not stable across setItems calls.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // Inflates and caches views only for new rows; recycled rows reuse the holder from the
        // tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(LayoutRes.com_talrotia_velbenix_panel_holding_listitem, parent, false);
            viewHolder = new HoldingAdapter.ViewHolder();
            viewHolder.sectionSeparator = convertView.findViewById(ViewIds.section_separator);
            viewHolder.name = convertView.findViewById(ViewIds.name);
            viewHolder.rateForward = convertView.findViewById(ViewIds.holding_rate_forward);
            viewHolder.rateLater = convertView.findViewById(ViewIds.holding_rate_later);
            viewHolder.dayPctChg =convertView.findViewById(ViewIds.nDayPctChg);
            viewHolder.rate = convertView.findViewById(ViewIds.rate);
            viewHolder.rateOccupy = convertView.findViewById(ViewIds.rate_occupy);
            viewHolder.rightBar = convertView.findViewById(ViewIds.layout_rightBar);
            viewHolder.rateArrow = convertView.findViewById(ViewIds.rate_arrow);
            viewHolder.numSerial = convertView.findViewById(ViewIds.num_serial);
            viewHolder.parentLayout = convertView.findViewById(ViewIds.parentLL);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HoldingAdapter.ViewHolder) convertView.getTag();
        }

        // Scaled text sizes are applied on every bind, so recycled rows follow the current scale
        // factor.
        AppJumpUtil.setScaledTextSize(viewHolder.numSerial, 16);
        AppJumpUtil.setScaledTextSize(viewHolder.name, 13);
        try {
            if (null != items && items.size() > position) {
                LinearLayout.LayoutParams rateLP = (LinearLayout.LayoutParams) viewHolder.rate.getLayoutParams();
                LinearLayout.LayoutParams occupyLP = (LinearLayout.LayoutParams) viewHolder.rateOccupy.getLayoutParams();
                LinearLayout.LayoutParams rightBarLP = (LinearLayout.LayoutParams) viewHolder.rightBar.getLayoutParams();
                // Each bar is 3 dp tall after the app scale factor; with scale 1.0 and density 2.0
                // that is 6 px.
                rateLP.height = (int) (3 *AppJumpUtil.getScaleFactor()* AppJumpUtil.density);
                occupyLP.height = (int) (3 *AppJumpUtil.getScaleFactor()* AppJumpUtil.density);
                rightBarLP.height = (int) (3 *AppJumpUtil.getScaleFactor()* AppJumpUtil.density);

                Map map = (Map) items.get(position);
                if (null != map) {
                    String pid = (String) map.get("pid");
                    String iSCPct = (String) map.get("iSCPct");
                    String nameEng = (String) map.get("nameEng");
                    String nameChi = (String) map.get("nameChi");
                    String nDayISCPct = (String) map.get("nDayISCPct");
                    String nDayPctChg = (String) map.get("nDayPctChg");
                    viewHolder.name.setText(VelbenixUiHelper.resolveDisplayName(nameEng, nameChi, pid));
                    viewHolder.dayPctChg.setText(StringUtil.formatScaled(nDayPctChg, 4, true, false, true));
                    viewHolder.rateForward.setText(StringUtil.formatWithOptions(nDayISCPct, 2, false, false, true));
                    viewHolder.rateLater.setText(StringUtil.formatWithOptions(iSCPct, 2, false, false, true));
                    // Serial numbers are 1-based: position 0 shows "1".
                    viewHolder.numSerial.setText(""+(position+1));
                    try {
                        // Bar width is the holding percentage relative to the largest one, out of a total weight of 10
                        if (!StringUtil.isBlank(iSCPct)) {
                            viewHolder.rightBar.setVisibility(View.VISIBLE);
                            // The sign is dropped, and text that cannot be parsed becomes 0, which
                            // leaves an empty bar.
                            Float rateFloat = Math.abs(StringUtil.parseFloatWithDefault(iSCPct, 0f));
                            lastMaxValue = maxValue;
                            // A zero value or a zero maximum gives an empty bar, with all 10
                            // weight going to the spacer.
                            if (rateFloat == 0 || lastMaxValue == 0) {
                                rateLP.weight = 0;
                                occupyLP.weight = 10;
                            } else if (lastMaxValue == rateFloat && rateFloat > 0) {
                                rateLP.weight = 10;
                                occupyLP.weight = 0;
                            } else {
                                // With a maximum of 8 and iSCPct "2", the bar weight is 2 * 10 / 8
                                // = 2.5 and the spacer gets 7.5.
                                if(lastMaxValue!=0){
                                    rateLP.weight = rateFloat * 10 / lastMaxValue;
                                }
                                occupyLP.weight = 10 - rateLP.weight;
                                // Very small non-zero values are raised to 0.25 so they stay
                                // visible. The spacer weight was computed before this step: for
                                // 0.1 of 8, the bar goes from 0.125 to 0.25 while the spacer stays
                                // at 9.875.
                                if (rateLP.weight < 0.25 && rateLP.weight > 0) {
                                    rateLP.weight = 0.25f;
                                }
                            }
                        } else {
                            // A blank percentage hides the bar. Rows are recycled, so a row with a
                            // percentage sets the bar back to VISIBLE.
                            viewHolder.rightBar.setVisibility(View.INVISIBLE);
                        }
                    } catch (Exception e) {
                        // Any failure while sizing the bar hides the bar for this row.
                        viewHolder.rightBar.setVisibility(View.INVISIBLE);
                    }
                    // Of the three value texts, only rateLater (the iSCPct value) is shown.
                    viewHolder.dayPctChg.setVisibility(View.GONE);
                    viewHolder.rateForward.setVisibility(View.GONE);
                    viewHolder.rateArrow.setVisibility(View.GONE);
                    viewHolder.rateLater.setVisibility(View.VISIBLE);

                    // The LayoutParams changed above only take effect once they are set back on
                    // the views.
                    viewHolder.rate.setLayoutParams(rateLP);

                    viewHolder.rateOccupy.setLayoutParams(occupyLP);
                    viewHolder.rightBar.setLayoutParams(rightBarLP);
                    viewHolder.rate.setBackgroundResource(referenceBgRes);
                    // The first five rows (positions 0 to 4) get the highlight background and text
                    // colour; the rest get the defaults.
                    viewHolder.numSerial.setBackgroundResource(position<5 ? serialIncreaseBgRes : defaultBgRes);
                    viewHolder. numSerial.setTextColor(position<5 ? increaseTextColor :defaultTextColorRes);
                    // The listener captures position and reads items only when clicked, so it acts
                    // on whatever row sits at that index at that time.
                    viewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                String clickON = VelbenixUiHelper.defaultFlagOn;
                                if (null != items && items.size() > position) {
                                    // Rows with no pid cannot be opened, so the click is ignored.
                                    if (StringUtil.isBlank((String) ((Map) items.get(position)).get("pid"))) {
                                        return;
                                    }
                                    String pid = (String) ((Map) items.get(position)).get("pid");
                                    String ccassid = (String) ((Map) items.get(position)).get("velbenixId");
                                    String chiName = (String) ((Map) items.get(position)).get("nameChi");
                                    String engName = (String) ((Map) items.get(position)).get("nameEng");

                                    // With swipe-back enabled the detail opens through
                                    // RevampUtils; otherwise it is handed to the current quote
                                    // fragment.
                                    if (RevampUtils.swipeBackEnabled) {
                                        RevampUtils.openVelbenixDetail(source, pid, ccassid, engName, chiName);
                                    } else {
                                        // Only the two quote fragment types handle the click; any
                                        // other fragment, or none, ignores it.
                                        BaseFragment baseFragment = AppJumpUtil.currentFragment;
                                        if (null != baseFragment) {
                                            if (baseFragment instanceof QuoteMainFragment) {
                                                ((QuoteMainFragment) baseFragment).showVelbenixDetail(AppJumpUtil.getStockCode(), pid, ccassid, VelbenixUiHelper.resolveDisplayName(engName, chiName, pid));
                                            } else if (baseFragment instanceof QuoteMainFragment2) {
                                                ((QuoteMainFragment2) baseFragment).showVelbenixDetail(AppJumpUtil.getStockCode(), pid, ccassid, VelbenixUiHelper.resolveDisplayName(engName, chiName, pid));
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
        }
        return convertView;
    }
}
