/*
 * Shows a centered, title-less dialog listing the banks that have forex quotes, and reports the
 * tapped bank to a listener. The constructor builds the window, then the list and adapter, then
 * loads data, and each step depends on the one before it. loadBanks maps each quote to its bank,
 * refreshList copies the result into filteredBanks and sizes the list, and BankAdapter renders
 * filteredBanks row by row. A tap passes the bank to OnBankSelectedListener, stores its id as the
 * last forex selection in general preferences, and closes the dialog.
 */
package com.talrotia.library.components;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.talrotia.library.android.dynamic.bank.BankBean;
import com.talrotia.library.android.dynamic.bank.QuoteBean;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.BankRepository;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

public class BankSelectDialog extends Dialog{

    private View contentView;
    private TransTextView titleView,disclaimerButton;
    private int index = 0;
    private ListView listView;
    private BankAdapter adapter;

    /**
     * Holds the quotes from the repository, rebuilt on every load; banks is derived from it in the
     * same order.
     */
    List quoteList =new ArrayList();
    /**
     * The ListView, the adapter and the click handler all read this list, so a row position
     * indexes straight into it; refreshList replaces it with a fresh copy of banks.
     */
    public ArrayList filteredBanks =  new ArrayList<BankBean>();
    public ArrayList banks = new ArrayList<BankBean>();
    private String searchText = "";
    OnBankSelectedListener listener;

    /**
     * The order matters: setupViews needs contentView from setupWindow, and loadBanks ends in
     * refreshList, which needs the listView and adapter that setupViews creates.
     */
    public BankSelectDialog() {
        super(AuxiliaryUtil.getCurActivity());
        setupWindow();
        setupViews();
        loadBanks();
    }

    private void setupWindow() {
        contentView = LayoutInflater.from(AuxiliaryUtil.getCurActivity()).inflate(LayoutRes.com_talrotia_bank_popup, null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentView);

        disclaimerButton = (TransTextView) contentView.findViewById(ViewIds.disclaimer_btn);
        disclaimerButton.setVisibility(View.GONE);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // The dialog takes 90% of the screen width, so a 1080 px screen gives 972 px; the height
        // follows the content.
        lp.width = (int) ((AuxiliaryUtil.getScreenWidth() * 0.9));
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        // An empty ColorDrawable replaces the default dialog frame, so only the inflated layout
        // shows.
        getWindow().setBackgroundDrawable(new ColorDrawable());
        // Taps outside the dialog do not close it, but the dialog stays cancelable by the back
        // key.
        setCanceledOnTouchOutside(false);
    }
    private void refreshList() {
    // The copy leaves banks untouched, so the adapter's list can be replaced without changing the
    // source list.
    filteredBanks = new ArrayList<>(banks);

    // more than 8 rows: fix the height to show 8.5 rows
    if (filteredBanks.size() > 8 ) {
        // The 45 matches the row height set in getView, so exactly 8.5 rows fit; for example,
        // density 2 and scale 1 give 45 × 2 × 1 × 8.5 = 765 px.
        listView.getLayoutParams().height = (int)(45 * AppGlobals.density * AppGlobals.getScaleFactor() * 8.5);
    } else {
        listView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }
    adapter.notifyDataSetChanged();
    }
    private void loadBanks(){
        // A null result from the repository leaves quoteList empty, so the dialog shows no rows.
        List quote = BankRepository.getForexQuotes();
        banks = new ArrayList<>();
        quoteList = new ArrayList();
        if(quote != null){
            quoteList.addAll(quote);
        }
        if(quoteList != null){
            for(Object o :quoteList){
                // Every element must be a QuoteBean; null entries are skipped.
                QuoteBean bean = (QuoteBean)o;
                if(bean != null) {
                    BankBean b = BankRepository.getBank(bean.getBankID());
                    // Quotes whose bank id has no bank in the repository are left out of the list.
                    if(b != null) {
                        // Copies the quote's new flag onto the bank bean so that the adapter can
                        // show the new badge.
                        b.setNew(bean.isNewBank());
                        banks.add(b);
                    }
                }
            }
            refreshList();
        }
    }

    public void setupViews() {
        titleView = (TransTextView) contentView.findViewById(ViewIds.pop_title);
        titleView.setText(AppGlobals.getResString(StringRes2.pop_bank_title_forex));

        listView = (ListView) contentView.findViewById(ViewIds.sort_list);
        adapter = new BankAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores positions past the end of filteredBanks, such as footer rows or a list
                // that changed under the view.
                if (position >= filteredBanks.size()) return;

                // With no listener set, a tap does nothing: no preference is written and the
                // dialog stays open.
                if (listener != null) {
                    listener.onBankSelected((BankBean) filteredBanks.get(position));
                    // Stores the bank id under the key "forex_lastselect_bank"; apply() writes it
                    // in the background.
                    AppGlobals.getGeneralPreferences().edit().putString("forex_lastselect_bank", ((BankBean) filteredBanks.get(position)).getBankID()).apply();
                    dismiss();
                }
            }
        });
    }

    public interface OnBankSelectedListener {
        void onBankSelected(BankBean bank);
    }

    public void setOnBankSelectedListener(OnBankSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
    }

    // adapter
    class BankAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Reads the outer field on every call, so the count follows each list that refreshList
            // swaps in.
            return BankSelectDialog.this.filteredBanks.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BankViewHolder holder;

            // New rows are inflated and their child views cached in a holder on the tag; recycled
            // rows reuse the holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(AppGlobals.currentActivity).inflate(LayoutRes.com_talrotia_bankpop_listitem, parent, false);
                holder = new BankViewHolder();
                // The cast truncates before the multiplication by 4: density 2.625 and scale 1
                // give (int) 13.125 = 13, so 52 px on each side.
                int padding = (int) (5 * AppGlobals.density * AppGlobals.getScaleFactor()) * 4;
                convertView.setPadding(padding, 0, padding, 0);

                holder.nameView = (TextView) convertView.findViewById(ViewIds.name);
                holder.newBankView = (TransTextView) convertView.findViewById(ViewIds.new_bank);
                holder.radioView = (ImageView) convertView.findViewById(ViewIds.radioButton);
                holder.iconView = (ImageView) convertView.findViewById(ViewIds.icon_bank);

                AppGlobals.setViewSize(holder.iconView, 30, 30);
                AppGlobals.setViewSize(holder.radioView, 25, 25);
                // A row height of 45 is the value refreshList assumes when it fixes the list
                // height.
                AppGlobals.setViewSize(convertView, 0, 45);
                convertView.setTag(holder);
            } else {
                holder = (BankViewHolder) convertView.getTag();
            }

            if (position < filteredBanks.size()) {
                BankBean bank = (BankBean) filteredBanks.get(position);
                holder.nameView.setText(bank.getName());
                ((RequestBuilder) Glide.with(AppGlobals.appContext).asBitmap().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)).load(bank.getListIcon()).into(holder.iconView);
                // The radio button is always hidden in this dialog; only the new badge depends on
                // the bank.
                holder.radioView.setVisibility(View.GONE);
                holder.newBankView.setVisibility(bank.isNew()? View.VISIBLE : View.GONE);
            }

            return convertView;
        }


        class BankViewHolder {
            ImageView iconView, radioView;
            TextView nameView;
            TransTextView newBankView;
        }
    }
}
