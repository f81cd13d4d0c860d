/*
 * Renders a ranked list of stocks. Each row shows the stock's code, its localized name, a signed
 * change value and a horizontal bar whose length is scaled against the largest change. Callers
 * supply row maps through setItems and the scaling maximum through updateMaxValue. Both methods
 * request a redraw, and getView reads both fields each time it binds a row. The row's "part" field
 * decides whether the bar is drawn on the increase side or the decrease side. Tapping a row opens
 * a detail screen for its stock code and logs a click event whose name depends on the hosting
 * fragment.
 */
package app.raldelia;

import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.dashboard.DashBoardMianFM;
import com.talrotia.library.market.quote.RevampUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.ViewIds;

public class CapitalFlowAdapter extends BaseAdapter {
    /**
     * Holds the row maps. setItems only refills it in place, so the adapter keeps its own list
     * rather than the caller's.
     */
    private ArrayList items = new ArrayList<>();

    /**
     * The largest change the caller supplied. Each bar's length is this row's absolute change
     * divided by this value. It stays zero until updateMaxValue gets a non-empty list, and while
     * it is zero no bars are drawn.
     */
    private double maxValue = 0;

    private int increaseTextColor;
    private int decreaseTextColor;
    private int increaseBgRes;
    private int decreaseBgRes;

    public CapitalFlowAdapter() {
        // The theme is read from whichever activity is current at construction, so the adapter
        // must be built while an activity is available. Each getColor or getResourceId index
        // matches the position of its attribute in this array, and -1 is the fallback when an
        // attribute is missing.
        TypedArray a = AuxiliaryUtil.getCurActivity().obtainStyledAttributes(new int[] {
                AttrRes.com_talrotia_dashboard_hkconnect_ranking_capital_flow_increase_txt,
                AttrRes.com_talrotia_dashboard_hkconnect_ranking_capital_flow_decrease_txt,
                AttrRes.com_talrotia_dashboard_hkconnect_ranking_capital_flow_increase_bg,
                AttrRes.com_talrotia_dashboard_hkconnect_ranking_capital_flow_decrease_bg});
        increaseTextColor = a.getColor(0, -1);
        decreaseTextColor = a.getColor(1, -1);
        increaseBgRes = a.getResourceId(2, -1);
        decreaseBgRes = a.getResourceId(3, -1);
        // The TypedArray must be recycled after the four values have been copied into fields.
        a.recycle();
    }


    public void setItems(ArrayList items) {
        try {
            // A null or empty list leaves the previous rows in place, but the redraw below still
            // runs.
            if (items != null && items.size() > 0) {
                if (this.items == null)
                    this.items = new ArrayList();
                if (this.items != null) {
                    this.items.clear();
                    this.items.addAll(items);
                }
            }
            notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    /**
     * Expects the values to be Doubles. Any other type makes the cast throw, and the exception is
     * swallowed, which leaves maxValue unchanged and skips the redraw.
     */
    public void updateMaxValue(List values) {
        try {
            if (values != null && values.size() > 0) {
                maxValue = (Double) Collections.max(values);
            }
            notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    @Override
    public int getCount() {
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a position at or past the end instead of throwing.
        return this.items != null && this.items.size() > position ? this.items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CapitalFlowViewHolder viewHolder;
        View view;

        // Standard holder pattern: a new row is inflated from the current activity and its child
        // views are cached in the tag, while a recycled row reuses the cached holder.
        if (convertView == null) {
            view = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_dashboard_raldelia_ranking_capital_flow_listitem, parent, false);
            viewHolder = new CapitalFlowViewHolder();
            viewHolder.codeText = view.findViewById(ViewIds.code);
            viewHolder.nameText = view.findViewById(ViewIds.name);
            viewHolder.increaseText = view.findViewById(ViewIds.tv_increase);
            viewHolder.decreaseText = view.findViewById(ViewIds.tv_decrease);
            viewHolder.increaseBar = view.findViewById(ViewIds.bar_increase);
            viewHolder.decreaseBar = view.findViewById(ViewIds.bar_decrease);
            viewHolder.occupyBar = view.findViewById(ViewIds.bar_occupy);
            viewHolder.occupyBar2 = view.findViewById(ViewIds.bar_occupy2);
            view.setTag(viewHolder);
        } else {
            viewHolder = (CapitalFlowViewHolder) convertView.getTag();
            view = convertView;
        }
        // Text size and bar height are reapplied on every bind, so the display scale factor is
        // read at bind time.
        AppJumpUtil.setScaledTextSize(viewHolder.nameText, 13);
        try {
            if (this.items != null && this.items.size() > position) {
                LinearLayout.LayoutParams param1 = (LinearLayout.LayoutParams) viewHolder.increaseBar.getLayoutParams();
                LinearLayout.LayoutParams param2 = (LinearLayout.LayoutParams) viewHolder.decreaseBar.getLayoutParams();
                LinearLayout.LayoutParams param3 = (LinearLayout.LayoutParams) viewHolder.occupyBar.getLayoutParams();
                LinearLayout.LayoutParams param4 = (LinearLayout.LayoutParams) viewHolder.occupyBar2.getLayoutParams();

                // Bar thickness is 6 dp multiplied by the app's scale factor. For example, at
                // density 2 and scale 1 each bar is 12 px tall.
                param1.height = (int) (6 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
                param2.height = (int) (6 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
                param3.height = (int) (6 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
                param4.height = (int) (6 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
                // Each row is a Map whose values are Strings. A value of another type makes a cast
                // throw, and the swallowed exception leaves that row partly bound.
                final Map item = (Map) this.items.get(position);

                if (item != null) {
                    viewHolder.codeText.setText(StringUtil.isBlank((String) item.get("stockCode")) ? "--" : QuoteHelper.stripMarketPrefix((String) item.get("stockCode")));
                    // The name key is chosen by the language setting in force when the row is
                    // bound, and the click listener below reuses that same name.
                    final String name = (String) item.get(SettingHelper.checkLan(SettingHelper.ENG) ? "stockNameEng" : "stockNameChi");
                    // The bar length uses the absolute change, while the text keeps the sign. A
                    // missing or unparsable value counts as 0.
                    double dayChange = Math.abs(StringUtil.parseDoubleWithDefault((String) item.get("nDayChange"), 0));
                    String value = StringUtil.formatByLanguage(StringUtil.parseDoubleWithDefault((String) item.get("nDayChange"), 0), 2, true);
                    viewHolder.nameText.setText(name);
                    viewHolder.increaseBar.setBackgroundResource(increaseBgRes);
                    viewHolder.decreaseBar.setBackgroundResource(decreaseBgRes);
                    viewHolder.increaseText.setText(value);
                    viewHolder.decreaseText.setText(value);

                    viewHolder.increaseText.setTextColor(increaseTextColor);
                    viewHolder.decreaseText.setTextColor(decreaseTextColor);

                    // The row may be recycled, so all four indicators are hidden first and only
                    // the side that applies is shown again below.
                    viewHolder.increaseText.setVisibility(View.INVISIBLE);
                    viewHolder.decreaseText.setVisibility(View.INVISIBLE);
                    viewHolder.increaseBar.setVisibility(View.INVISIBLE);
                    viewHolder.decreaseBar.setVisibility(View.INVISIBLE);
                    // When maxValue is zero nothing further is set, so both texts and both bars
                    // stay invisible. Otherwise a "part" of "0" draws the increase side, and any
                    // other value, including a missing one, draws the decrease side.
                    if (maxValue == 0) {

                    } else {
                        // bar weight is out of 10, scaled against the largest change; the rest goes to the filler bar
                        if ("0".equalsIgnoreCase((String) item.get("part"))) {
                            // A row equal to the maximum gets exactly 10. For example, with
                            // maxValue 50, a change of 5 gives 10 × 0.1 = 1 and a filler of 9,
                            // while a change of 0.5 gives 0.1, which is raised to 0.2 and leaves a
                            // filler of 9.8.
                            if (maxValue == dayChange) {
                                param1.weight = 10;
                            } else {
                                param1.weight = (float) (10 * (dayChange / maxValue));
                            }
                            // keep very small non-zero bars visible
                            if (param1.weight < 0.2 && param1.weight > 0) {
                                param1.weight = (float) 0.2;
                            }
                            // The filler takes the remaining weight so the bar and the filler
                            // always total 10, which keeps every row on the same scale.
                            param3.weight = 10 - param1.weight;
                            viewHolder.increaseBar.setLayoutParams(param1);
                            viewHolder.occupyBar.setLayoutParams(param3);

                            viewHolder.increaseText.setVisibility(View.VISIBLE);
                            viewHolder.increaseBar.setVisibility(View.VISIBLE);
                        } else {
                            // Mirrors the increase branch, using the decrease bar and the second
                            // filler.
                            if (maxValue == dayChange) {
                                param2.weight = 10;
                            } else {
                                param2.weight = (float) (10 * (dayChange / maxValue));
                            }
                            if (param2.weight < 0.2 && param2.weight > 0) {
                                param2.weight = (float) 0.2;
                            }
                            param4.weight = 10 - param2.weight;
                            viewHolder.decreaseBar.setLayoutParams(param2);
                            viewHolder.occupyBar2.setLayoutParams(param4);

                            viewHolder.decreaseText.setVisibility(View.VISIBLE);
                            viewHolder.decreaseBar.setVisibility(View.VISIBLE);
                        }
                    }

                    // The listener captures this row's map and name, so a recycled view gets a
                    // fresh listener every time it is bound.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Navigation happens only when both the code and the name are
                            // non-blank. swipeBackEnabled selects the static detail route;
                            // otherwise the request goes to the current fragment, but only if it
                            // is one of the two known fragment types.
                            if (!StringUtil.isBlank((String) item.get("stockCode"))
                                    && !StringUtil.isBlank(name)) {
                                if (RevampUtils.swipeBackEnabled) {
                                    RevampUtils.openVelbenixDetail((String) item.get("stockCode"), "-1");
                                } else {
                                    if (AppJumpUtil.currentFragment != null) {
                                        if (AppJumpUtil.currentFragment instanceof DashBoardMianFM)
                                            ((DashBoardMianFM) AppJumpUtil.currentFragment).showVelbenixDetail((String) item.get("stockCode"), "-1", name);
                                        else if (AppJumpUtil.currentFragment instanceof RaldeLiaFragment2)
                                            ((RaldeLiaFragment2) AppJumpUtil.currentFragment).showVelbenixDetail((String) item.get("stockCode"), "-1", name);
                                    }
                                }
                            }

                            // The event is logged whenever a current fragment exists, even if the
                            // code or name was blank and no navigation happened.
                            if (AppJumpUtil.currentFragment != null) {
                                if (AppJumpUtil.currentFragment instanceof DashBoardMianFM) {
                                    AppJumpUtil.logEvent("Click", "Dashboard_SHSZHKConnect_HKConnect_Capflow_Clickcode");
                                } else {
                                    AppJumpUtil.logEvent("Click", "SHSZHKConnect_HKConnect_Capflow_Clickcode");
                                }
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
        }
        return view;
    }

    /**
     * Caches the child views of a row so rebinding does not have to search for them again.
     */
    class CapitalFlowViewHolder {
        private TransTextView codeText;
        private AppCompatTextView nameText;
        private TransTextView increaseText;
        private TransTextView decreaseText;
        private View increaseBar;
        private View decreaseBar;
        private View occupyBar;
        private View occupyBar2;
    }
}
