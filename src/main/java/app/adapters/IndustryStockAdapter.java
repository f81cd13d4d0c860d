/*
 * Lists stock codes in a ListView, filling each row's name and percent text from a code-keyed
 * PorDataStruct map. getView reuses row views through a tag holder and sets text, colour and a
 * click listener for the row. A tap gets the fragment from ModuleManager.getFragment(92) and,
 * based on useFirstPage, the fragment's type and a LoginState check, picks a child fragment at
 * index 1 or 2. It passes the child the tapped code and a sort on "36" ("D" when isDescending,
 * otherwise "A") before calling selectPage on that index.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.industry.AShareConnectFragment;
import app.industry.AShareMainFragment;
import app.industry.IndustryOverviewFragment;
import app.industry.IndustryQuoteFragment;
import app.res.LayoutRes;
import app.res.ViewIds;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.struct.PorDataStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndustryStockAdapter extends BaseAdapter {
    private boolean useFirstPage, isDescending;
    private List<String> stockCodes = new ArrayList<>();
    private Map<String, PorDataStruct> porDataMap = new HashMap<>();

    /**
     * The caller's list and map are stored as given, not copied, so the adapter reads whatever
     * they hold at the next getView; the field initializers above are replaced here.
     */
    public IndustryStockAdapter(List<String> stockCodes, Map porDataMap, boolean useFirstPage, boolean isDescending) {
        this.stockCodes = stockCodes;
        this.porDataMap = porDataMap;
        this.useFirstPage = useFirstPage;
        this.isDescending = isDescending;
    }

    @Override
    public int getCount() {
        // A null code list counts as empty.
        return stockCodes == null ? 0 : stockCodes.size();
    }

    @Override
    public Object getItem(int position) {
        return stockCodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IndustryStockHolder holder;
        // A row view is inflated and its holder built only on first use; later calls reuse the
        // view and take the holder back from its tag, so the text size of 16 is set once per view.
        if (convertView == null) {
            convertView = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_ashare_industry_listitem, parent, false);
            holder = new IndustryStockHolder();
            holder.stockNameView = convertView.findViewById(ViewIds.stock_name);
            holder.percentView = convertView.findViewById(ViewIds.stock_percent);
            AppJumpUtil.setScaledTextSize(holder.stockNameView, 16);
            convertView.setTag(holder);
        } else holder = (IndustryStockHolder) convertView.getTag();

        String stockCode = stockCodes.get(position);
        // Codes missing from the map show blank text, and no click listener is set in that branch.
        PorDataStruct data = porDataMap.get(stockCode);
        if (data == null) {
            holder.stockNameView.setText("");
            holder.percentView.setText("");
        } else {
            holder.stockNameView.setText(data.getIep());
            holder.percentView.setText(data.getIev());
            // The percent colour is the first element of the array getPriceDisplayStyle returns
            // for the same percent text.
            Object[] objs = AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.currentActivity, data.getIev());
            holder.percentView.setTextColor((int) objs[0]);
            // Each bind sets a new listener that captures this row's stockCode, so a tap uses the
            // code bound last.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the industry page (first or second) of the A-share module for this stock
                    BaseFragment fragment = ModuleManager.getFragment(92);
                    // useFirstPage picks child 1 and page 1, otherwise child 2 and page 2;
                    // the fragment built (AShareMainFragment or AShareConnectFragment) is the cast type.
                    if (useFirstPage) {
                        if (fragment instanceof AShareMainFragment) {
                            // On the AShareMainFragment path the login check chooses the quote fragment
                            // over the overview fragment; the first page checks isGroupTwo, the
                            // second isTradeTwo.
                            if (LoginState.isGroupTwo()) {
                                IndustryQuoteFragment quoteFragment = (IndustryQuoteFragment) ((AShareMainFragment) fragment).fragments.get(1);
                                quoteFragment.setSelectedCode(stockCode);
                                if (isDescending) quoteFragment.setCurrentSort("36", "D");
                                else quoteFragment.setCurrentSort("36", "A");
                            } else {
                                IndustryOverviewFragment overviewFragment = (IndustryOverviewFragment) ((AShareMainFragment) fragment).fragments.get(1);
                                overviewFragment.setSelectedCode(stockCode);
                                if (isDescending) overviewFragment.setDefaultSort("36", "D");
                                else overviewFragment.setDefaultSort("36", "A");
                            }
                            ((AShareMainFragment) fragment).selectPage(1);
                        } else {
                            // A fragment that is not an AShareMainFragment is cast to
                            // AShareConnectFragment, and this path skips the login check and
                            // always uses the overview child at index 1.
                            IndustryOverviewFragment overviewFragment = (IndustryOverviewFragment) ((AShareConnectFragment) fragment).fragments.get(1);
                            overviewFragment.setSelectedCode(stockCode);
                            if (isDescending) overviewFragment.setDefaultSort("36", "D");
                            else overviewFragment.setDefaultSort("36", "A");
                            ((AShareConnectFragment) fragment).selectPage(1);
                        }
                    } else {
                        // Mirrors the first-page branch with index 2 for the child fragment and
                        // the page.
                        if (fragment instanceof AShareMainFragment) {
                            if (LoginState.isTradeTwo()) {
                                IndustryQuoteFragment quoteFragment = (IndustryQuoteFragment) ((AShareMainFragment) fragment).fragments.get(2);
                                quoteFragment.setSelectedCode(stockCode);
                                if (isDescending) quoteFragment.setCurrentSort("36", "D");
                                else quoteFragment.setCurrentSort("36", "A");
                            } else {
                                IndustryOverviewFragment overviewFragment = (IndustryOverviewFragment) ((AShareMainFragment) fragment).fragments.get(2);
                                overviewFragment.setSelectedCode(stockCode);
                                if (isDescending) overviewFragment.setDefaultSort("36", "D");
                                else overviewFragment.setDefaultSort("36", "A");
                            }
                            ((AShareMainFragment) fragment).selectPage(2);
                        } else {
                            IndustryOverviewFragment overviewFragment = (IndustryOverviewFragment) ((AShareConnectFragment) fragment).fragments.get(2);
                            // The code and sort are set on the child before selectPage switches to
                            // it, as in every branch.
                            overviewFragment.setSelectedCode(stockCode);
                            if (isDescending) overviewFragment.setDefaultSort("36", "D");
                            else overviewFragment.setDefaultSort("36", "A");
                            ((AShareConnectFragment) fragment).selectPage(2);
                        }
                    }
                }
            });
        }
        return convertView;
    }


    /**
     * Cached in each row view's tag so getView skips repeated findViewById lookups on reuse.
     */
    class IndustryStockHolder {
        TextView stockNameView;
        TransTextView percentView;
    }
}
