/*
 * Pop-up menu for choosing a trade period, reusing the four option views of the chart shape
 * layout. Each option's label is replaced by the string of TradePeriod.getTradePeriod for that
 * option's array index. Each option also gets its own listener carrying that index. The option for
 * the given period is highlighted at construction. A click saves the chosen period's key to the
 * general preferences, sets the period on the trade period LiveData of the shared ChartViewModel,
 * moves the highlight and dismisses the popup.
 */
package chart.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.mq.chart.TradePeriod;

import app.chart4.ChartViewModel;

import app.res.ColorRes;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.ViewIds;

public class TradePeriodMenu extends PopupWindow {

    private ChartViewModel viewModel;
    private int selectedTextColor = AppJumpUtil.getColorCompat(ColorRes.com_talrotia_chart_pulldown_selected_text);
    private int normalTextColor = AppJumpUtil.getColorCompat(ColorRes.com_talrotia_chart_pulldown_text);

    public TradePeriodMenu(Context context, TradePeriod tradePeriod, ViewModelStoreOwner owner){
        viewModel = new ViewModelProvider(owner).get(ChartViewModel.class);
        View contentView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutRes.com_talrotia_chart_mainshape_menu, null);
        ColorDrawable drawable = new ColorDrawable();
        setBackgroundDrawable(drawable);
        setFocusable(true);
        setContentView(contentView);
        // The array index is the position passed to getTradePeriod, so views[0] shows and selects
        // the period at position 0, and so on up to 3.
        int[] views = new int[] { ViewIds.optCandle, ViewIds.optArea, ViewIds.optLine, ViewIds.optHighLow};
        // the first option is highlighted when no period is given
        int checkedViewId = views[0];
        if(tradePeriod != null){
            // The period's key indexes the array directly, so it has to be 0 to 3; for example,
            // key 2 highlights views[2], the optLine view.
            checkedViewId = views[tradePeriod.getKey()];
        }
        for(int i = 0 ; i < views.length ; i++){
            TextView optView = (TextView) contentView.findViewById(views[i]);
            // The label comes from the period at this index, so the view names only identify the
            // slots and do not describe their content.
            optView.setText(com.talrotia.library.mq.chart.TradePeriod.getTradePeriod(Integer.valueOf(i)).getStringRes());
            // Each option gets a separate listener that remembers its index, unlike the single
            // shared listener in ChartShapeMenu.
            optView.setOnClickListener(new PeriodClickListener(i));
            if(views[i] == checkedViewId){
                selectedView = optView;
                optView.setBackgroundResource(DrawableRes.com_talrotia_chart_pulldown_selected_bg);
                selectedView.setTextColor(selectedTextColor);
                selectedView.getPaint().setFakeBoldText(true);
            }
        }
    }

    protected TextView selectedView;

    /**
     * Click handler bound to one option index, which it turns back into a TradePeriod when the
     * option is clicked.
     */
    private class PeriodClickListener implements View.OnClickListener{

        private int position;

        public PeriodClickListener(int position){
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            TradePeriod tradePeriod = com.talrotia.library.mq.chart.TradePeriod.getTradePeriod(position);
            // commit writes the key synchronously before the LiveData is updated and the popup
            // closes.
            AppJumpUtil.getGeneralPreferences().edit().putInt("whichTradePeriodSelect", tradePeriod.getKey()).commit();

            // setValue updates observers immediately and must run on the main thread, where click
            // callbacks are delivered.
            viewModel.getTradePeriodLiveData().setValue(tradePeriod);

            // Reset the previously highlighted option so only the clicked one shows the selected
            // style.
            if(selectedView != null) {
                AppJumpUtil.setBackgroundSafe(selectedView, null);
                selectedView.setTextColor(normalTextColor);
                selectedView.getPaint().setFakeBoldText(false);
            }
            selectedView = (TextView) v;
            selectedView.setBackgroundResource(DrawableRes.com_talrotia_chart_pulldown_selected_bg);
            selectedView.setTextColor(selectedTextColor);
            selectedView.getPaint().setFakeBoldText(true);
            dismiss();
        }
    }
}
