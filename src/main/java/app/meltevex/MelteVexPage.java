/*
 * Builds one pager page: a themed rounded background, a title bar, a fixed-size list of popular
 * stocks and an info icon. bind hands the data to the adapter, stores it, and picks the title and
 * flag icon by market type. A click on the info icon builds remark text from the stored data and
 * shows it in a dialog that is created on first use and then reused.
 */
package app.meltevex;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.syrimex.SyriMexHelper;

import app.res.AttrRes;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import com.talrotia.library.android.mq.global.search.SearchSelectListener;
import com.talrotia.library.android.mq.global.search.meltevex.MelteVexType;
import com.talrotia.library.android.mq.global.search.meltevex.RemarkInfoDialog;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.components.TransTextView;

public class MelteVexPage {
    private View root;
    MelteVexAdapter adapter;
    RecyclerView recyclerView;
    TransTextView titleText;
    ImageView iconView;
    ImageView infoIcon;
    RemarkInfoDialog remarkDialog;
    MelteVexData currentData;

    public MelteVexPage(View rootView, SearchSelectListener callback) {
        root = rootView;
        // Reads the background colour from the current activity's theme, with black as the
        // fallback.
        TypedArray typedArray=AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_global_search_popular_page_bg_color});
        int bgColor=typedArray.getColor(0,Color.BLACK);
        typedArray.recycle();
        rootView.setBackground(createBackground(bgColor));
        View titleLy =rootView.findViewById(ViewIds.title_ly);
        AppJumpUtil.setViewSize(titleLy, ViewGroup.LayoutParams.MATCH_PARENT,40);

        recyclerView =rootView.findViewById(ViewIds.popular_recycler_view);
        // Fixed height of 400 with fixed size and no nested scrolling; at most five rows of 50
        // fill it.
        AppJumpUtil.setViewSize(recyclerView, ViewGroup.LayoutParams.MATCH_PARENT,400);
        adapter=new MelteVexAdapter(callback);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager=new LinearLayoutManager(AppJumpUtil.appContext);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        titleText=rootView.findViewById(ViewIds.title);
        iconView=rootView.findViewById(ViewIds.icon);
        infoIcon=rootView.findViewById(ViewIds.info_icon);
        infoIcon.setOnClickListener(this::onInfoClick);

    }

    private GradientDrawable createBackground(int bgColor){
        GradientDrawable gradientDrawable=new GradientDrawable();
        // Radius is 10 scaled by the app scale factor and screen density, so a scale of 1 at
        // density 2 gives 20 pixels.
        gradientDrawable.setCornerRadius(10*AppJumpUtil.getScaleFactor()*AppJumpUtil.density);
        gradientDrawable.setColor(bgColor);
        return gradientDrawable;
    }

    /**
     * A-share data gets its remark plus the code that QuoteHelper picks from getCodes for "SZ". US
     * data gets its remark and a newline, plus a time line when codes has at least two entries.
     * Any other type returns null.
     */
    private String buildRemark(MelteVexData data){
        String msg =null;
        if(data.getType()== MelteVexType.ASHARE_STOCK){
            msg=AppJumpUtil.getResString(StringRes2.com_talrotia_global_search_popular_ashare_remark)
                    +QuoteHelper.pickMarketCode(data.getCodes(), "SZ");
        }
        else if(data.getType()==MelteVexType.US_STOCK){
            msg=AppJumpUtil.getResString(StringRes2.com_talrotia_global_search_popular_us_remark)+"\n";
            if(data.getCodes()!=null&&data.getCodes().length>1){
                // Split on spaces, a string of three or more parts gives its third part as the
                // time zone; a shorter string gives an empty zone.
                String timeStr=data.getCodes()[1];
                // the time zone is the third space-separated part of the time string
                String[] split=timeStr.split(" ");
                String timeZone="";
                if(split.length>2){
                    timeZone=split[2];
                }
                // The trading status comes from the shared SyriMexHelper.tradeStatus, not from
                // this page's data.
                msg+=AppJumpUtil.getResString(StringRes2.com_talrotia_tip_us_time)+": "+SyriMexHelper.formatDateTime(timeStr)+" "+timeZone+SyriMexHelper.getTradeStatusText(SyriMexHelper.tradeStatus);
            }
        }
        return msg;
    }

    /**
     * Before any data is bound, a click does nothing.
     */
    private void onInfoClick(View view){
        if(currentData!=null) {
            String msg=buildRemark(currentData);
            showRemark(msg);
        }
    }
    private void showRemark(String msg){
        // Created with the activity that is current on the first click and reused after that.
        if(remarkDialog==null){
            remarkDialog=new RemarkInfoDialog(AppJumpUtil.currentActivity, LayoutRes.com_talrotia_global_search_popular_info_dialog);
        }
        remarkDialog.setRemark(msg);
        remarkDialog.show();
    }

    /**
     * The adapter is updated before the null check, but it ignores null. A null bind still clears
     * currentData, which disables the info click, and leaves the title and icon unchanged.
     */
    public void bind(MelteVexData melteVexData, int position){
        adapter.setData(melteVexData);
        currentData=melteVexData;
        if(melteVexData!=null){
            if(melteVexData.getType()==MelteVexType.ASHARE_STOCK){
                titleText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_keyboard_hot_a));
                iconView.setImageResource(DrawableRes.com_talrotia_populoar_china);
            } else if(melteVexData.getType()==MelteVexType.US_STOCK) {
                titleText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_keyboard_hot_us));
                iconView.setImageResource(DrawableRes.com_talrotia_populoar_us);
            }
            else {
                // Any type other than A-share and US, including HK, gets the HK title and icon.
                titleText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_keyboard_hot_hk));
                iconView.setImageResource(DrawableRes.com_talrotia_populoar_hk);
            }
            // GONE also drops the icon's space in the title bar.
            infoIcon.setVisibility(melteVexData.isShowInfo()?View.VISIBLE:View.GONE);
        }
    }
}
