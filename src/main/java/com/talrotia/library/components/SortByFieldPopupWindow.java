/*
 * Shows a centred dialog that lists sort fields with radio-style bullets, plus ascending and
 * descending order rows, and reports the choice to a callback. The caller passes field keys, sets
 * the current field and order through setSortFieldOrder, registers an OnSortFieldChangeListener
 * and then calls show. Taps on list rows and order rows change only the pending selectedField and
 * selectedOrder and repaint the bullets. When a listener is set, the confirm view copies the
 * pending values into the public sortField and sortOrder and notifies it. labelMap turns each
 * field key into the text shown in the list and in getNameString.
 */
package com.talrotia.library.components;

import android.app.Dialog;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.Keep;

import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.marketdata.watchlist.WatchlistStore;

import java.util.HashMap;

import com.talrotia.android.iq.R;

public class SortByFieldPopupWindow extends Dialog{
    /**
     * Order codes handed to the listener and stored in sortOrder; getOrderText treats every value
     * other than ASC as descending.
     */
    @Keep
    public final static String ASC = "A";
    @Keep
    public final static String DESC = "D";

    /**
     * Field keys for the manual-order entry. MY_ORDER also makes show read the order from
     * WatchlistStore, and it can grey out the order bullets.
     */
    @Keep
    public final static String MY_ORDER = "myOrder";
    @Keep
    public final static String TRADE_MY_ORDER = "tradeMyOrder";

    /**
     * Trade list field keys. Only the full label set has entries for them, so with short labels
     * their rows get no text from labelMap.
     */
    @Keep
    public final static String MARKET_VAL ="market_val";
    @Keep
    public final static String STOCK_CODE ="stock_code";
    @Keep
    public final static String STOCK_NAME ="stock_name";
    @Keep
    public final static String PRICE ="price";
    @Keep
    public final static String AVG_PRICE ="avg_price";
    @Keep
    public final static String REF_NO ="ref_no";
    @Keep
    public final static String EXE_TIME ="exe_time";
    @Keep
    public final static String BUY_SELL ="buy_sell";
    @Keep
    public final static String ORDER_STUTAS ="order_status";
    @Keep
    public final static String GOOD_TIL ="good_til";
    @Keep
    public final static String STOCK_ON_HAND ="stock_on_hand";
    @Keep
    public final static String ORDER_TYPE ="order_type";
    @Keep
    public final static String ORDER_TIMR ="order_time";
    @Keep
    public final static String EXE_PRICE ="exe_price";

    @Keep
    public interface OnSortFieldChangeListener{
        void changeSortField(String fields, String order);
    }

    /**
     * Maps field keys to display strings. It is a raw HashMap, so values are cast to String where
     * they are read. It is filled at the end of setupContent by one of the two init methods, and
     * each of those clears it first.
     */
    private HashMap labelMap = new HashMap();
    private View rootView;
    private String[] sortFields;
    private View ascView;
    private View decView;
    private SortFieldAdapter adapter;

    private TransTextView ascTextView;
    private TransTextView descTextView;

    private ImageView ascRadio;
    private ImageView descRadio;

    private ListView sortListView;
    private TransTextView sureView;

    /**
     * Committed field and order. They are set by setSortFieldOrder and by the confirm click, and
     * read by show and getNameString.
     */
    public String sortField;
    public String sortOrder;

    /**
     * Pending choice edited by list and order taps. show resets it from sortField and sortOrder,
     * so an unconfirmed choice does not survive reopening the dialog.
     */
    private String selectedField;
    private String selectedOrder;

    /**
     * Defaults used when the theme lacks the sort colour attributes; loadColors replaces them
     * otherwise.
     */
    private int selectedColor=  Color.rgb(0, 0x84, 0xff);
    private int unselectedColor=  Color.rgb(0x64, 0x63, 0x63);

    /**
     * When false, choosing MY_ORDER greys out both order rows instead of marking ascending or
     * descending.
     */
    @Keep
    public Boolean myOrderNeedAD = true;

    /**
     * Selects the smaller label set in setupContent. It has to be set before setupContent runs,
     * which is why the second constructor assigns it before initWindow.
     */
    private boolean useShortLabels;

	/**
	 * Uses the default full label set. AppGlobals.currentActivity is the dialog's context, and the
	 * same activity is used later for inflating and for theme colours.
	 */
	@Keep
    public SortByFieldPopupWindow(String[] sortFields,boolean showAD) {
        super(AppGlobals.currentActivity);

        initWindow();
        setupContent(sortFields,showAD);
    }

    @Keep
    public SortByFieldPopupWindow(String[] sortFields,boolean showAD, boolean shortLabels) {
        super(AppGlobals.currentActivity);
        useShortLabels = shortLabels;
        initWindow();
        setupContent(sortFields,showAD);
    }

    /**
     * Inflates the layout and sizes the window. It must run before setupContent, which looks up
     * every child view in rootView. The width is four fifths of AppGlobals.screenValue, with
     * integer division first: 1082 becomes 1082/5 = 216, times 4 = 864. The height wraps the
     * content.
     */
    private void initWindow(){
        rootView = LayoutInflater.from(AppGlobals.currentActivity).inflate(R.layout.com_talrotia_sortbyfield_popup,null);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(rootView);

        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.width = (AppGlobals.screenValue/5) * 4;// 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        dialogWindow.setAttributes(lp);

        // A BitmapDrawable with no bitmap replaces the default dialog background, so only the
        // layout's own background shows. A tap outside the window cancels the dialog.
        this.getWindow().setBackgroundDrawable(new BitmapDrawable());
        this.setCanceledOnTouchOutside(true);
    }

    /**
     * Full label set covering the watchlist field ids and the trade field keys. Any key without an
     * entry returns null from labelMap.get.
     */
    private void initFullLabels(){
        labelMap.clear();

        labelMap.put(MY_ORDER, AppGlobals.getResString(R.string.com_talrotia_sort_myorder));
        labelMap.put("1", AppGlobals.getResString(R.string.com_talrotia_list_code));
        labelMap.put("4", AppGlobals.getResString(R.string.com_talrotia_list_name));
        labelMap.put("3", AppGlobals.getResString(R.string.com_talrotia_list_name));
        labelMap.put("2", AppGlobals.getResString(R.string.com_talrotia_list_name));
        labelMap.put("34", AppGlobals.getResString(R.string.com_talrotia_list_nominal));
        labelMap.put("40", AppGlobals.getResString(R.string.com_talrotia_fid_chg));
        labelMap.put("36", AppGlobals.getResString(R.string.com_talrotia_fid_chg_per));
        labelMap.put("37", AppGlobals.getResString(R.string.com_talrotia_fid_turnover));
        labelMap.put("38", AppGlobals.getResString(R.string.com_talrotia_fid_volume));
        labelMap.put("43", AppGlobals.getResString(R.string.com_talrotia_fid_peratio));
        labelMap.put("55", AppGlobals.getResString(R.string.com_talrotia_fid_yield));
        labelMap.put("289", AppGlobals.getResString(R.string.com_talrotia_fid_net));
        labelMap.put("hcode", AppGlobals.getResString(R.string.com_talrotia_list_hcode));
        labelMap.put("a_code", AppGlobals.getResString(R.string.com_talrotia_list_acode));
        labelMap.put("ahPrem", AppGlobals.getResString(R.string.com_talrotia_list_prem));
        labelMap.put("hkCode", AppGlobals.getResString(R.string.com_talrotia_list_hkcode));
        labelMap.put("adrPrem", AppGlobals.getResString(R.string.com_talrotia_list_adrprem));
        labelMap.put("hkdCode", AppGlobals.getResString(R.string.com_talrotia_list_hkdcode));
        labelMap.put("cnyCode", AppGlobals.getResString(R.string.com_talrotia_list_cnycode));
        labelMap.put("cnyPrem", AppGlobals.getResString(R.string.com_talrotia_list_cnyprem));
        labelMap.put("PL", AppGlobals.getResString(R.string.com_talrotia_fid_pl));

        labelMap.put(TRADE_MY_ORDER, AppGlobals.getResString(R.string.com_talrotia_sort_myorder));
        labelMap.put(MARKET_VAL, AppGlobals.getResString(R.string.com_talrotia_trade_sort_marketval));
        labelMap.put(STOCK_CODE, AppGlobals.getResString(R.string.com_talrotia_trade_sort_stockcode));
        labelMap.put(STOCK_NAME, AppGlobals.getResString(R.string.com_talrotia_trade_sort_stockname));
        labelMap.put(PRICE, AppGlobals.getResString(R.string.com_talrotia_trade_sort_price));
        labelMap.put(AVG_PRICE, AppGlobals.getResString(R.string.com_talrotia_trade_sort_avgprice));
        labelMap.put(REF_NO, AppGlobals.getResString(R.string.com_talrotia_trade_sort_refno));
        labelMap.put(EXE_TIME, AppGlobals.getResString(R.string.com_talrotia_trade_sort_exetime));
        labelMap.put(BUY_SELL, AppGlobals.getResString(R.string.com_talrotia_trade_sort_buysell));
        labelMap.put(ORDER_STUTAS, AppGlobals.getResString(R.string.com_talrotia_trade_sort_order_status));
        labelMap.put(GOOD_TIL, AppGlobals.getResString(R.string.com_talrotia_trade_sort_goodtil));
        labelMap.put(STOCK_ON_HAND, AppGlobals.getResString(R.string.com_talrotia_trade_sort_stock_onhand));
        labelMap.put(ORDER_TYPE, AppGlobals.getResString(R.string.com_talrotia_trade_sort_order_type));
        labelMap.put(ORDER_TIMR, AppGlobals.getResString(R.string.com_talrotia_trade_sort_order_time));
        labelMap.put(EXE_PRICE, AppGlobals.getResString(R.string.com_talrotia_trade_sort_exe_price));

    }

    /**
     * Reduced set with fewer watchlist ids, a different string for key 34, and no trade keys.
     */
    private void initShortLabels(){
        labelMap.clear();

        labelMap.put(MY_ORDER, AppGlobals.getResString(R.string.com_talrotia_sort_myorder));
        labelMap.put("1", AppGlobals.getResString(R.string.com_talrotia_list_code));
        labelMap.put("4", AppGlobals.getResString(R.string.com_talrotia_list_name));
        labelMap.put("34", AppGlobals.getResString(R.string.com_talrotia_list_us_nominal));
        labelMap.put("40", AppGlobals.getResString(R.string.com_talrotia_fid_chg));
        labelMap.put("36", AppGlobals.getResString(R.string.com_talrotia_fid_chg_per));
        labelMap.put("37", AppGlobals.getResString(R.string.com_talrotia_fid_turnover));
        labelMap.put("38", AppGlobals.getResString(R.string.com_talrotia_fid_volume));
        labelMap.put("43", AppGlobals.getResString(R.string.com_talrotia_fid_peratio));
        labelMap.put("55", AppGlobals.getResString(R.string.com_talrotia_fid_yield));
        labelMap.put("cnyCode", AppGlobals.getResString(R.string.com_talrotia_list_cnycode));
        labelMap.put("cnyPrem", AppGlobals.getResString(R.string.com_talrotia_list_cnyprem));
        labelMap.put("PL", AppGlobals.getResString(R.string.com_talrotia_fid_pl));

    }


    /**
     * Builds the label followed by the localised order in parentheses, using the committed
     * sortField and sortOrder. For example, a field labelled Price with order A gives Price plus
     * the ascending text in parentheses. A field absent from labelMap is concatenated as the text
     * null.
     */
    @Keep
    public String getNameString(){
        return (String) labelMap.get(sortField) +"("+ getOrderText(sortOrder)+")";
    }

    private String getOrderText(String sortOrder) {
        if(ASC.equals(sortOrder)){
            return AppGlobals.getResString(R.string.com_talrotia_sort_asc);
        }else {
            return AppGlobals.getResString(R.string.com_talrotia_sort_desc);
        }
    }

    /**
     * Binds the views and click handlers, then fills labelMap last, after the adapter is attached.
     * Rows read labelMap only when getView runs.
     */
    public void setupContent(final String[] fields, boolean showAD){
        sortFields = fields;

        loadColors();

        decView = rootView.findViewById(R.id.dec_view);
        ascView = rootView.findViewById(R.id.asc_view);

        // The asc and desc rows share one item layout, so the same ids are looked up inside each
        // row rather than in rootView.
        ascTextView = (TransTextView) ascView.findViewById(R.id.name);
        descTextView = (TransTextView) decView.findViewById(R.id.name);

        ascRadio = (ImageView) ascView.findViewById(R.id.radioButton);
        descRadio = (ImageView) decView.findViewById(R.id.radioButton);

        sureView = (TransTextView) rootView.findViewById(R.id.sure);

        ascTextView.setText(AppGlobals.getResString(R.string.com_talrotia_sort_asc));
        descTextView.setText(AppGlobals.getResString(R.string.com_talrotia_sort_desc));

        decView.setOnClickListener(clickListener);
        ascView.setOnClickListener(clickListener);
        sureView.setOnClickListener(clickListener);

        sortListView = (ListView) rootView.findViewById(R.id.sort_list);
        adapter=new SortFieldAdapter();
        sortListView.setAdapter(adapter);
        // A row tap changes only the pending field and keeps the pending order.
        // notifyDataSetChanged redraws every row so the active bullet moves to the tapped row.
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedField = fields[position];
                updateBullets(selectedField,selectedOrder);
                adapter.notifyDataSetChanged();
            }
        });
        if(useShortLabels){
            initShortLabels();
        }else{
            initFullLabels();
        }

    }

    /**
     * Reads the two theme colour attributes from the current activity and keeps the defaults when
     * an attribute is absent. recycle releases the TypedArray, so it has to come after both reads.
     */
    private void loadColors(){
        TypedArray theme = AppGlobals.currentActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_sort_selected_color,R.attr.com_talrotia_sort_unSelected_color});

        selectedColor = theme.getColor(0, selectedColor);
        unselectedColor = theme.getColor(1, unselectedColor);

        theme.recycle();
    }


    /**
     * Registers the callback that the confirm view calls with the pending field and order.
     */
    @Keep
    public void setmCallback(OnSortFieldChangeListener listener) {
        this.listener = listener;
    }

    OnSortFieldChangeListener listener;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.sure) {
                // The committed values change only inside this check, so without a listener they
                // stay as they were. The dialog is dismissed either way.
                if(listener!=null){
                    sortField=selectedField;
                    sortOrder=selectedOrder;
                    listener.changeSortField(selectedField, selectedOrder);
                }
                SortByFieldPopupWindow.this.dismiss();
            } else if (id == R.id.asc_view) {
                selectedOrder = ASC;
                updateBullets(selectedField,selectedOrder);
            } else if (id == R.id.dec_view) {
                selectedOrder = DESC;
                updateBullets(selectedField, selectedOrder);
            }
        }
    };

    /**
     * Repaints the two order rows from the given field and order. With MY_ORDER and myOrderNeedAD
     * false, both rows go inactive; otherwise the matching row turns active. An order other than
     * ASC or DESC, such as null, changes nothing and leaves the previous look.
     */
    private void updateBullets(String selectedField, String selectedOrder) {
        if(MY_ORDER.equals(selectedField) && myOrderNeedAD ==false){
            ascTextView.setTextColor(unselectedColor);
            descTextView.setTextColor(unselectedColor);

            descRadio.setImageResource(R.drawable.com_talrotia_bullet_inactive);
            ascRadio.setImageResource(R.drawable.com_talrotia_bullet_inactive);
        }else {
            if (ASC.equals(selectedOrder)) {
                ascRadio.setImageResource(R.drawable.com_talrotia_bullet_active);
                ascTextView.setTextColor(selectedColor);

                descRadio.setImageResource(R.drawable.com_talrotia_bullet_inactive);
                descTextView.setTextColor(unselectedColor);
            } else if (DESC.equals(selectedOrder)) {
                ascRadio.setImageResource(R.drawable.com_talrotia_bullet_inactive);
                ascTextView.setTextColor(unselectedColor);

                descRadio.setImageResource(R.drawable.com_talrotia_bullet_active);
                descTextView.setTextColor(selectedColor);
            }
        }
    }

    /**
     * Sets both the committed and the pending values and repaints the order rows. The field list
     * adapter is not notified here.
     */
    @Keep
    public void setSortFieldOrder(final String sortField, final String sortOrder) {
        this.sortField = sortField;
        this.sortOrder = sortOrder;

        this.selectedField = sortField;
        this.selectedOrder = sortOrder;
        updateBullets(this.selectedField,this.selectedOrder);
    }

    /**
     * Resyncs the pending choice from the committed one before showing. For MY_ORDER the order
     * comes from WatchlistStore.sortOrder instead of sortOrder, and setSortFieldOrder then
     * overwrites sortOrder with it as well.
     */
    @Override
    public void show() {
        if(MY_ORDER.equals(sortField)){
            setSortFieldOrder(sortField,WatchlistStore.sortOrder);
        }else {
            setSortFieldOrder(sortField,sortOrder);
        }
        super.show();
    }

    /**
     * Lists sortFields in order. Each row shows its labelMap text, and gets an active bullet when
     * its key equals the pending selectedField rather than the committed one.
     */
    class SortFieldAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return sortFields.length;
        }

        @Override
        public Object getItem(int position) {
            return sortFields[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Reuses recycled row views through the ViewHolder tag, inflating and tagging a new
            // view only when none is passed in.
            if(convertView==null){
                convertView = LayoutInflater.from(AppGlobals.currentActivity).inflate(R.layout.com_talrotia_sort_listitem,parent,false);
                holder = new ViewHolder();
                holder.textView = (TransTextView) convertView.findViewById(R.id.name);
                holder.radioView = (ImageView) convertView.findViewById(R.id.radioButton);
                convertView.setTag(holder);
            }else {
                holder =(ViewHolder) convertView.getTag();
            }
            String currentField = sortFields[position];
            holder.textView.setText((String)labelMap.get(currentField));

            // Both branches set the bullet and the colour, so a recycled row never keeps the
            // previous row's highlight.
            if(currentField.equals(selectedField)){
                holder.radioView.setImageResource(R.drawable.com_talrotia_bullet_active);
                holder.textView.setTextColor(selectedColor);
            }else {
                holder.radioView.setImageResource(R.drawable.com_talrotia_bullet_inactive);
                holder.textView.setTextColor(unselectedColor);
            }

            return convertView;
        }

        class ViewHolder{
            TransTextView textView;
            ImageView radioView;
        }
    }
}
