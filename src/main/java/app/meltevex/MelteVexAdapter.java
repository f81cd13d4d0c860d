/*
 * Shows up to five popular-stock rows from a MelteVexData, each with its rank, code, name, price,
 * change and a button that adds the stock to the matching watchlist. setData copies the code list
 * and takes the code-to-quote map, then bindViewHolder looks up each row's quote by its code. Each
 * view holder keeps the code of the row it currently shows, and both the add button and the row
 * click act on that code. updateAddIcon hides the add button when WatchlistStore already holds the
 * code. The hot and normal rank colours are read once from the current activity's theme.
 */
package app.meltevex;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.res.AttrRes;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import com.talrotia.chart.library.main.layer_chart.chart_view.LayerChartView;
import com.talrotia.library.android.mq.global.search.SearchSelectListener;
import com.talrotia.library.android.mq.global.search.meltevex.MelteVexType;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.components.ToastPopup;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.marketdata.watchlist.WatchlistStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MelteVexAdapter extends RecyclerView.Adapter {
    /**
     * Codes in display order; setData clears and refills this same list instead of replacing it.
     */
    private List items = new ArrayList();
    /**
     * Maps a code to its PorDataStruct quote; setData replaces it with the data object's own map.
     */
    private Map itemMap = new HashMap();
    private SearchSelectListener callback;
    private int hotColor;
    private int normalColor;

    /**
     * Market type of the last data set; HK_STOCK changes how the displayed price is chosen.
     */
    private MelteVexType type;

    public MelteVexAdapter(SearchSelectListener callback) {
        this.callback =callback;
        // Reads from AppJumpUtil.currentActivity, so an activity must be current before the
        // adapter is built; a missing attribute falls back to black, and the TypedArray is
        // recycled once both colours are read.
        TypedArray typedArray=AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_global_search_popular_number_hot_color, AttrRes.com_talrotia_global_search_popular_number_normal_color});
        hotColor=typedArray.getColor(0,Color.BLACK);
        normalColor=typedArray.getColor(1,Color.BLACK);
        typedArray.recycle();
    }

    public class MelteVexViewHolder extends RecyclerView.ViewHolder {
        public View root;
        TransTextView numberText;
        TextView codeText;
        TextView nameText;
        TextView nominalText;
        TextView changeText;
        ImageView addIcon;
        View addLayout;
        ProgressBar progressBar;
        LayerChartView chartView;
        /**
         * Set on every bind, so after recycling, the add button and the row click use the row now
         * shown, not the one the holder was created for.
         */
        String code;
        private String watchlistTitle;
        private String watchlistName;

        public MelteVexViewHolder(@NonNull View itemView) {
            super(itemView);
            root=itemView;
            numberText=itemView.findViewById(ViewIds.number);
            codeText=itemView.findViewById(ViewIds.code);
            nameText=itemView.findViewById(ViewIds.name);
            nominalText=itemView.findViewById(ViewIds.nominal);
            changeText=itemView.findViewById(ViewIds.change_per);
            addIcon=itemView.findViewById(ViewIds.add_icon);
            AppJumpUtil.setViewSize(addIcon, 0,35);
            AppJumpUtil.setScaledTextSize(nameText,14);
            AppJumpUtil.setScaledTextSize(codeText,14);
            AppJumpUtil.setScaledTextSize(nominalText,16);
            AppJumpUtil.setScaledTextSize(changeText,14);
            addLayout=itemView.findViewById(ViewIds.ly_add);
            // The icon is hidden only when the add succeeds; a full list or an unsupported code
            // leaves it visible.
            addLayout.setOnClickListener((View view)->{
                boolean flag=addToWatchlist(code);
                if(flag) {
                    addIcon.setVisibility(View.INVISIBLE);
                }
            });
            itemView.setOnClickListener(this::onItemClick);
            progressBar=itemView.findViewById(ViewIds.progressBar1);
            chartView=itemView.findViewById(ViewIds.chart);


        }

        /**
         * Picks the target list, its size limit and the toast title from the stock type, then adds
         * the code if the list is below the limit. A-share codes get a market prefix first, so
         * type 2 with "000001" is stored as "SZ.000001". If the Shenzhen list already holds 20
         * entries, a "full" toast shows and false is returned. The prefix changes only the
         * parameter, not the holder's code field.
         */
        private boolean addToWatchlist(String code){
            List wl=new ArrayList();
            int stockType=AppJumpUtil.getStockType(code);
            int maxSize=0;
            boolean flag=false;
            switch(stockType){
                case 0:
                    watchlistTitle= AppJumpUtil.getResString(StringRes2.com_talrotia_hk_watchlist);
                    watchlistName="";
                    wl= WatchlistStore.getWatchListHistoryHk();
                    maxSize=50;
                    break;
                case 2:
                    watchlistTitle= AppJumpUtil.getResString(StringRes2.com_talrotia_title_watchlsit);
                    watchlistName=AppJumpUtil.getResString(StringRes2.com_talrotia_sz_watchlist);
                    wl= WatchlistStore.getWatchListHistoryAShareSz();
                    maxSize=20;
                    if(!code.startsWith("SZ.")){
                        code="SZ."+code;
                    }
                    break;
                case 1:
                    watchlistTitle= AppJumpUtil.getResString(StringRes2.com_talrotia_title_watchlsit);
                    watchlistName=AppJumpUtil.getResString(StringRes2.com_talrotia_sh_watchlist);
                    wl= WatchlistStore.getWatchListHistoryAShare();
                    maxSize=20;
                    if(!code.startsWith("SH.")){
                        code="SH."+code;
                    }
                    break;
                case 3:
                    watchlistTitle= AppJumpUtil.getResString(StringRes2.com_talrotia_us_watchlist);
                    watchlistName="";
                    wl= WatchlistStore.getWatchListHistoryUs();
                    maxSize=20;
                    break;
                // An unsupported code shows an error toast and returns false without touching any
                // list or the sync flag.
                case -1:
                    new ToastPopup(AppJumpUtil.getResString(StringRes2.com_talrotia_keyboard_can_not_add_code),AppJumpUtil.getDrawableSafe(DrawableRes.com_talrotia_error_sign)).show();
                    return flag;
                default:
                    // other types have no room, so the list counts as full
                    break;
            }

            // In the default case maxSize stays 0, so any list size, even 0, takes the "full"
            // branch.
            if(wl.size()>=maxSize){
                ToastPopup toastPopup=new ToastPopup(watchlistTitle+watchlistName+AppJumpUtil.getResString(StringRes2.com_talrotia_portfolio_full),AppJumpUtil.getDrawableSafe(DrawableRes.com_talrotia_error_sign));
                toastPopup.show();
            }else{
                // The stored and subscribed code is the prefixed one, which matches how
                // isInWatchlist looks codes up.
                WatchlistStore.addWatchList(code);
                WatchlistStore.subscribeCode(code);
                ToastPopup toastPopup=new ToastPopup(AppJumpUtil.getResString(StringRes2.com_talrotia_suc2,watchlistTitle+watchlistName),AppJumpUtil.getDrawableSafe(DrawableRes.com_talrotia_success_sign));
                toastPopup.show();
                flag=true;
            }
            if(flag){
                // The sync flag is raised only after a successful add.
                WatchlistStore.isSyncing=true;
            }
            return flag;
        }

        /**
         * Reports the row's current code with a fixed source tag; with no listener the click does
         * nothing.
         */
        private void onItemClick(View view){
            if(callback!=null){
                callback.onSelect("Search_Option_PopularStocks",code);
            }
        }

        void updateAddIcon(){
            if(isInWatchlist(code)){
                addIcon.setVisibility(View.INVISIBLE);
            }else{
                addIcon.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Applies the same prefixing as addToWatchlist, so "600000" of type 1 is looked up as
         * "SH.600000". Types with no case here, including -1, return false.
         */
        public boolean isInWatchlist(String code){
            boolean isInWatchlist=false;
            int stockType=AppJumpUtil.getStockType(code);
            switch(stockType){
                case 0:
                    isInWatchlist=WatchlistStore.getWatchListHistoryHk().contains(code);
                    break;
                case 2:
                    if(!code.startsWith("SZ.")){
                        code="SZ."+code;
                    }
                    isInWatchlist=WatchlistStore.getWatchListHistoryAShareSz().contains(code);
                    break;
                case 1:
                    if(!code.startsWith("SH.")){
                        code="SH."+code;
                    }
                    isInWatchlist=WatchlistStore.getWatchListHistoryAShare().contains(code);
                    break;
                case 3:
                    isInWatchlist=WatchlistStore.getWatchListHistoryUs().contains(code);
                    break;
            }

            return isInWatchlist;
        }
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((MelteVexViewHolder) holder,position);
    }

    /**
     * Positions at or beyond the list size are skipped. When the code has no quote in the map, the
     * rank is still set, but code, name, price and change keep whatever the recycled holder showed
     * before.
     */
    public void bindViewHolder(MelteVexViewHolder holder,int position){
        if(items!=null&&items.size()>position) {
            String code = (String) items.get(position);
            holder.code=code;
            holder.updateAddIcon();
            PorDataStruct porDataStruct = null;
            if (itemMap != null) {
                porDataStruct = (PorDataStruct) itemMap.get(code);
            }

            // Rank is one-based: position 0 shows 1.
            holder.numberText.setText(position+1);
            // Positions 0, 1 and 2 use the hot colour; all later ranks use the normal colour.
            if(position<3){
                holder.numberText.setTextColor(hotColor);
            }else{
                holder.numberText.setTextColor(normalColor);
            }
            if (porDataStruct != null) {
                holder.codeText.setText(QuoteHelper.stripMarketPrefix(porDataStruct.getCode()));
                // For HK_STOCK an empty nominal falls back to the previous close. Every other type
                // shows the nominal as given.
                String nominal = type != MelteVexType.HK_STOCK ? porDataStruct.getNominal() : QuoteHelper.defaultIfEmpty(porDataStruct.getNominal(), porDataStruct.getPrvClose());
                holder.nameText.setText(porDataStruct.getName());

                holder.nominalText.setText(nominal);
                holder.changeText.setText(porDataStruct.getChgPercent());
                // The first element of the returned array colours both price and change; a null
                // result leaves the earlier colours in place.
                Object[] objs = AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.appContext, porDataStruct.getChg());
                if(objs!=null) {
                    holder.nominalText.setTextColor((Integer) objs[0]);
                    holder.changeText.setTextColor((Integer) objs[0]);
                }

            }
        }
    }

    @NonNull
    @Override
    public MelteVexViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates against the parent for layout params without attaching it, then fixes each
        // row's height at 50 through AppJumpUtil.
        View convertView=LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_global_search_popular_stocks_recycleview_item_ly, parent, false);
        AppJumpUtil.setViewSize(convertView,ViewGroup.LayoutParams.MATCH_PARENT,50);
        return new MelteVexViewHolder(convertView);
    }


    /**
     * Null data is ignored, so the previous rows stay. A null item list leaves the adapter empty
     * while the type and map still update.
     */
    public void setData(MelteVexData melteVexData){
        if(melteVexData!=null) {
            type=melteVexData.getType();
            items.clear();
            if(melteVexData.getItems()!=null) {
                items.addAll(melteVexData.getItems());
            }
            itemMap=melteVexData.getItemMap();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // Caps the list at five rows however many codes arrive.
        return Math.min(5,items.size());
    }
}
