/*
 * Renders ranked rows of either stocks or industries. Each row shows its rank, its name, and two
 * complementary holding percentages drawn as two weighted bars side by side. The mode field, set
 * by setMode and defaulting to 0, decides which map keys getView reads and what a tap does. In
 * mode 1 a tap opens a stock detail screen; in any other mode a tap sets a shared refresh flag and
 * navigates by industry code. Rows are replaced through setItems, and colors are read once from
 * the current activity's theme at construction.
 */
package app.raldelia;

import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.dashboard.DashBoardMianFM;
import com.talrotia.library.market.quote.RevampUtils;

import app.velbenix.VelbenixUiHelper;

import java.util.ArrayList;
import java.util.Map;

import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.ViewIds;

public class HoldingsAdapter extends BaseAdapter {
    /**
     * Holds the row maps. setItems refills it in place and never replaces it with the caller's
     * list.
     */
    private ArrayList items = new ArrayList<>();

    private int defaultTextColor;
    private int increaseTextColor;
    private int defaultBgRes;
    private int increaseBgRes;

    private int sbBarColor;
    private int othersBarColor;

    /**
     * Read again on every bind and inside each click listener, so calling setMode after binding
     * changes what an existing row's tap does.
     */
    private int mode;

    public HoldingsAdapter() {
        // The index passed to each getColor or getResourceId matches the position of its attribute
        // in this array, and -1 is the fallback. The array must be recycled afterwards.
        TypedArray a = AuxiliaryUtil.getCurActivity().obtainStyledAttributes(new int[] {
                AttrRes.com_talrotia_velbenix_list_number_default_text,
                AttrRes.com_talrotia_velbenix_list_number_increase_text,
                AttrRes.com_talrotia_velbenix_list_number_default_bg,
                AttrRes.com_talrotia_velbenix_list_number_serial_increase_bg,
                AttrRes.com_talrotia_dashboard_hkconnect_ranking_hold_by_sb_bg,
                AttrRes.com_talrotia_dashboard_hkconnect_ranking_hold_by_others_bg});
        defaultTextColor = a.getColor(0, -1);
        increaseTextColor = a.getColor(1, -1);
        defaultBgRes = a.getResourceId(2, -1);
        increaseBgRes = a.getResourceId(3, -1);
        sbBarColor = a.getColor(4, -1);
        othersBarColor = a.getColor(5, -1);
        a.recycle();
    }


    public void setItems(ArrayList items) {
        try {
            // A null or empty list keeps the previous rows, but the redraw below still runs.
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
     * 1 - stock
     * any other value - industry
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return this.items != null && this.items.size() > position ? this.items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HoldingsViewHolder viewHolder;
        View view;

        if (convertView == null) {
            // A new row is inflated from the current activity and its child views are cached in
            // the view's tag; a recycled row reuses the cached holder.
            view = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_dashboard_raldelia_ranking_industry_holdings_listitem, parent, false);
            viewHolder = new HoldingsViewHolder();
            viewHolder.codeText = view.findViewById(ViewIds.code);
            viewHolder.nameText = view.findViewById(ViewIds.name);
            viewHolder.serialText = view.findViewById(ViewIds.num_serial);
            viewHolder.sbPercentText = view.findViewById(ViewIds.tv_hold_by_sb);
            viewHolder.othersPercentText = view.findViewById(ViewIds.tv_hold_by_others);
            viewHolder.sbBar = view.findViewById(ViewIds.bar_hold_by_sb);
            viewHolder.othersBar = view.findViewById(ViewIds.bar_hold_by_others);
            view.setTag(viewHolder);
        } else {
            viewHolder = (HoldingsViewHolder) convertView.getTag();
            view = convertView;
        }

        AppJumpUtil.setScaledTextSize(viewHolder.serialText, 16);
        AppJumpUtil.setScaledTextSize(viewHolder.nameText, 13);

        try {
            // Returns the view without binding when the position is out of range or the item is
            // null.
            if (this.items == null || this.items.size() <= position)
                return view;

            LinearLayout.LayoutParams param1 = (LinearLayout.LayoutParams) viewHolder.sbBar.getLayoutParams();
            LinearLayout.LayoutParams param2 = (LinearLayout.LayoutParams) viewHolder.othersBar.getLayoutParams();
            // Bars are 10 dp multiplied by the app's scale factor. For example, at density 2 and
            // scale 1 they are 20 px tall.
            param1.height = (int) (10 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
            param2.height = (int) (10 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);

            final Map item = (Map) this.items.get(position);
            if (item == null)
                return view;
            double sbPer;
            double othersPer;
            final String name;

            // The code view is only set visible here; in industry mode it keeps whatever
            // visibility the layout or a recycled row left it with.
            if (mode == 1) {
                viewHolder.codeText.setVisibility(View.VISIBLE);
                viewHolder.codeText.setText(StringUtil.isBlank((String) item.get("stockCode")) ? "--" : QuoteHelper.stripMarketPrefix((String) item.get("stockCode")));
                name = (String) (SettingHelper.checkLan(SettingHelper.ENG) ? item.get("stockNameEng") : item.get("stockNameChi"));
                // In stock mode the percentage is divided by 100 and the other share is its
                // complement. For example, "35.5" gives 0.355 and 0.645, which display as 35.5 and
                // 64.5.
                sbPer = StringUtil.parseDoubleWithDefault((String) item.get("ISC_PCT"), 0) / 100;
                othersPer = 1 - sbPer;
            } else {
                name = SouthboundUtils.localizeText((String) item.get("industryCode"));
                // In industry mode both values are used directly as fractions and are not forced
                // to add up to 1. For example, 0.42 displays as 42.
                sbPer = StringUtil.parseDoubleWithDefault((String) item.get("SCHoldingPercentage"), 0);
                othersPer = StringUtil.parseDoubleWithDefault((String) item.get("otherHoldingPercentage"), 0);
            }
            viewHolder.nameText.setText(name);
            // Ranks start at 1, so position 0 shows "1".
            viewHolder.serialText.setText((position + 1) + "");
            viewHolder.sbBar.setBackgroundColor(sbBarColor);
            viewHolder.othersBar.setBackgroundColor(othersBarColor);
            // the first five ranks are highlighted
            viewHolder.serialText.setBackgroundResource(position < 5 ? increaseBgRes : defaultBgRes);
            viewHolder.serialText.setTextColor(position < 5 ? increaseTextColor : defaultTextColor);

            viewHolder.sbPercentText.setText(StringUtil.formatWithOptions(sbPer * 100, 2, false, false, true));
            viewHolder.othersPercentText.setText(StringUtil.formatWithOptions(othersPer * 100, 2, false, false, true));

            viewHolder.sbPercentText.setTextColor(sbBarColor);
            viewHolder.othersPercentText.setTextColor(othersBarColor);

            // The bar weights are the two fractions, so the bars split the row in proportion to
            // the two shares.
            param1.weight = (float) sbPer;
            param2.weight = (float) othersPer;
            // keep very small non-zero bars visible
            if (param1.weight < 0.02 && param1.weight > 0) {
                param1.weight = (float) 0.02;
            }
            if (param2.weight < 0.02 && param2.weight > 0) {
                param2.weight = (float) 0.02;
            }

            viewHolder.sbBar.setLayoutParams(param1);
            viewHolder.othersBar.setLayoutParams(param2);

            // The listener captures this row's map, but it reads mode and the language setting at
            // the moment of the tap.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mode == 1) {
                        // The name is read again at tap time, so it follows the current language
                        // setting rather than the one in force at bind time.
                        String name = (String) (SettingHelper.checkLan(SettingHelper.ENG) ? item.get("stockNameEng") : item.get("stockNameChi"));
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

                        // The event is logged whenever a current fragment exists, even if no
                        // navigation happened.
                        if (AppJumpUtil.currentFragment != null) {
                            if (AppJumpUtil.currentFragment instanceof DashBoardMianFM) {
                                AppJumpUtil.logEvent("Click", "Dashboard_SHSZHKConnect_HKConnect_StockHoldings_Clickcode");
                            } else {
                                AppJumpUtil.logEvent("Click", "SHSZHKConnect_HKConnect_StockHoldings_Clickcode");
                            }
                        }
                    } else {
                        // A blank industry code stops the tap before the flag is set, before
                        // navigation and before any event is logged.
                        if (StringUtil.isBlank((String) item.get("industryCode"))) {
                            return;
                        }

                        // The shared flag is set before navigation starts, so it is already set
                        // when navigateToMainMenu runs.
                        VelbenixUiHelper.pendingRefresh = true;

                        SouthboundUtils.navigateToMainMenu((String) item.get("industryCode"), 1, 1);

                        if (AppJumpUtil.currentFragment != null) {
                            if (AppJumpUtil.currentFragment instanceof DashBoardMianFM) {
                                AppJumpUtil.logEvent("Click", "Dashboard_SHSZHKConnect_HKConnect_IndustryHoldings_Clickindustry");
                            } else {
                                AppJumpUtil.logEvent("Click", "SHSZHKConnect_HKConnect_IndustryHoldings_Clickindustry");
                            }
                        }
                    }

                }
            });

        } catch (Exception e) {
        }
        return view;
    }

    /**
     * Caches the child views of a row for reuse when a recycled view is rebound.
     */
    class HoldingsViewHolder {
        private TransTextView codeText;
        private AppCompatTextView nameText;
        private TextView serialText;
        private TransTextView sbPercentText;
        private TransTextView othersPercentText;
        private View sbBar;
        private View othersBar;
    }
}
