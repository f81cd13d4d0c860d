/*
 * Pop-up menu for choosing the main chart shape from four options: candle stick, bar (the high-low
 * option), line and area. The constructor inflates the option layout, highlights the option that
 * matches the given shape and attaches one shared click listener to all four options. A click
 * posts the chosen shape to the prices LiveData of the ChartViewModel taken from the owner. It
 * also stores the shape's key in the general preferences, moves the highlight from the previous
 * option to the clicked one and closes the popup.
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

import com.talrotia.chart.library.data.config.Shape;
import com.talrotia.library.android.util.AppJumpUtil;

import app.chart4.ChartViewModel;

import app.res.ColorRes;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.ViewIds;

public class ChartShapeMenu extends PopupWindow {

    private ChartViewModel viewModel;
    /**
     * Both colors are resolved once per menu instance; the selected option uses the first, and an
     * option losing the highlight goes back to the second.
     */
    private int selectedTextColor = AppJumpUtil.getColorCompat(ColorRes.com_talrotia_chart_pulldown_selected_text);
    private int normalTextColor = AppJumpUtil.getColorCompat(ColorRes.com_talrotia_chart_pulldown_text);

    public ChartShapeMenu(Context context, final Shape selected, ViewModelStoreOwner owner){
        // ViewModelProvider returns the ChartViewModel held in the owner's store, so anything
        // observing through the same owner sees the shapes posted here.
        viewModel = new ViewModelProvider(owner).get(ChartViewModel.class);
        View contentView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutRes.com_talrotia_chart_mainshape_menu, null);
        ColorDrawable drawable = new ColorDrawable();
        setBackgroundDrawable(drawable);
        // Focusable makes the popup take focus, so touches outside it and the back key dismiss it.
        setFocusable(true);
        setContentView(contentView);
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Map the clicked option id to its shape; the four ids below are the only ones
                // given the listener.
                Shape shape = null;
                if(v.getId() == ViewIds.optCandle){
                    shape = Shape.CANDLE_STICK;
                }else if(v.getId() == ViewIds.optHighLow){
                    shape = Shape.BAR;
                }else if(v.getId() == ViewIds.optLine){
                    shape = Shape.LINE;
                }else if(v.getId() == ViewIds.optArea){
                    shape = Shape.AREA;
                }
                // postValue hands the shape to the main thread later, so observers see it after
                // this handler returns.
                viewModel.getPricesLiveData().postValue(shape);
                // commit writes the preference synchronously, so the saved shape key is stored
                // before the popup is dismissed.
                AppJumpUtil.getGeneralPreferences().edit().putString("whichChartMainTypeSelect", shape.getKey()).commit();
                // Reset the old highlight before styling the clicked view, so only one option
                // looks selected.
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
        };
        // The order fixes the indexes used below: 0 candle, 1 area, 2 line, 3 high-low (bar).
        int[] views = new int[] { ViewIds.optCandle, ViewIds.optArea, ViewIds.optLine, ViewIds.optHighLow};
        // candle stick is highlighted when no other shape matches
        int checkedViewId = views[0];
        // For example, selected == Shape.LINE picks views[2], the line option; a null or unlisted
        // shape keeps the candle default.
        if(selected == Shape.CANDLE_STICK){
            checkedViewId = views[0];
        }else if(selected == Shape.BAR){
            checkedViewId = views[3];
        }else if(selected == Shape.LINE){
            checkedViewId = views[2];
        }else if(selected == Shape.AREA){
            checkedViewId = views[1];
        }
        // Every option gets the shared listener; only the matching one also gets the selected look
        // and is stored in selectedView.
        for(int i = 0; i < views.length ; i++){
            if(views[i] == checkedViewId){
                selectedView = (TextView) contentView.findViewById(views[i]);
                selectedView.setOnClickListener(clickListener);
                selectedView.setBackgroundResource(DrawableRes.com_talrotia_chart_pulldown_selected_bg);
                selectedView.setTextColor(selectedTextColor);
                selectedView.getPaint().setFakeBoldText(true);
            }else{
                ((TextView) contentView.findViewById(views[i])).setOnClickListener(clickListener);
            }
        }

    }

    /**
     * The option currently shown as selected; the click listener reads it to clear its style and
     * then replaces it.
     */
    protected TextView selectedView;

}
