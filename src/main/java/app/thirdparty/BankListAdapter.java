/*
 * Shows a list of trading banks where each row has a name, an icon, "new" labels, a favorite
 * marker and a grid of trade links that can be expanded or collapsed. sortBanks reads the favorite
 * id from preferences and normalizes the two alternate bank ids. It then builds sortedBanks with
 * the favorite first and seeds expandedState, a map from bank id to an expanded flag. getView
 * binds rows from sortedBanks and expandedState. Row clicks toggle a flag and redraw. Marker
 * clicks change and persist favoriteBankId, but rows are only reordered on the next sortBanks
 * call. The nested LinkListAdapter renders each bank's links, and a click opens either a detail
 * dialog or a disclaimer dialog whose tracking values depend on the link type.
 */
package app.thirdparty;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

import com.bumptech.glide.RequestBuilder;
import com.talrotia.library.android.dynamic.bank.BankBean;
import com.talrotia.library.android.dynamic.bank.LinkBean;
import com.talrotia.library.android.dynamic.bank.QuoteBean;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.BankRepository;
import com.talrotia.library.components.BankDetailDialog;
import com.talrotia.library.components.BankDisclaimerDialog;
import com.talrotia.library.components.MyGridView;
import com.talrotia.library.components.TransTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.res.AttrRes;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.ViewIds;

public class BankListAdapter extends BaseAdapter {
    /**
     * Caches the subviews of one bank row so a recycled row skips the findViewById lookups.
     */
    class BankViewHolder {
        MyGridView gridView;
        TextView name;
        TransTextView newBankLabel;
        TransTextView newFunctionLabel;
        ImageView radioButton;
        ImageView bankIcon;
        ImageView externalIcon;
        ImageView arrowIcon;
        LinearLayout clickLayout;
        LinearLayout markLayout;
    }

    /**
     * A fresh instance is created for every bank row bound in getView, and its items are the
     * LinkBean entries of that row's quote.
     */
    class LinkListAdapter extends BaseAdapter {

        private List linkBeans;
        private QuoteBean bank;

        /**
         * The quote's link list is read at once, so the quote passed in must not be null.
         */
        public LinkListAdapter(QuoteBean bank) {
            linkBeans = bank.getLinkBeanList();
            this.bank = bank;
        }

        @Override
        public int getCount() {
            return linkBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return linkBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LinkViewHolder holder;
            if (convertView == null) {
                // Inflates against the grid as parent without attaching, so the cell gets layout
                // params suited to that parent.
                convertView = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_third_party_trading_item_griditem, parent, false);
                holder = new LinkViewHolder();
                holder.titleText = convertView.findViewById(ViewIds.menu_title);
                //add auto size attributes
                TextViewCompat.setAutoSizeTextTypeWithDefaults(holder.titleText, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                // Titles auto-size uniformly between 10 and 16 dip in 1-dip steps to fit the cell,
                // and the floats are cast to int as the API requires.
                float size_maxTextSize = 16.0f;
                float size_minTextSize = 10.0f;
                float size_granularity = 1.0f;
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(holder.titleText, (int) size_minTextSize,
                        (int) size_maxTextSize, (int) size_granularity,
                        TypedValue.COMPLEX_UNIT_DIP);
                AppJumpUtil.setViewSize(convertView, 0, 40);
                convertView.setTag(holder);
            } else {
                holder = (LinkViewHolder) convertView.getTag();
            }
            // Only a status of exactly "new" tints the title, using favoriteColor taken from the
            // theme in the outer constructor.
            final LinkBean linkBean = (LinkBean) linkBeans.get(position);
            if (linkBean != null) {
                holder.titleText.setText(linkBean.getText());
                if ("new".equals(linkBean.getStatus())) {
                    holder.titleText.setTextColor(favoriteColor);
                }
            }
            // The bank is resolved once per bind and captured by the listener, so a null quote or
            // an id the repository does not know makes the click do nothing.
            final BankBean bankBean = (bank == null) ? null : BankRepository.getBank(bank.getBankID());
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bankBean == null)
                        return;
                    // Banks matched by isBochkBank open their detail dialog instead of the
                    // disclaimer flow.
                    if (BankRepository.isBochkBank(bankBean))
                        new BankDetailDialog(bankBean).show();
                    else
                        showTradePopup(linkBean, bankBean);
                }
            });
            return convertView;
        }

        class LinkViewHolder {
            AppCompatTextView titleText;
        }

        /**
         * Maps the link type to tracking values. "forex" gives "FX" and "custom" gives the link's
         * landing value. Any other type gives "SEC" and is also passed as the market, so a type
         * "HK" tracks "SEC" with market "HK".
         */
        private void showTradePopup(LinkBean linkBean, BankBean bankBean) {
            if (bankBean == null || linkBean == null)
                return;
            String type = linkBean.getType();
            BankDisclaimerDialog bankDisclaimerDialog = new BankDisclaimerDialog(0);
            if (bankDisclaimerDialog.isShowing()) {
                return;
            }
            bankDisclaimerDialog.setBank(bankBean);
            if ("forex".equals(type)) {
                bankDisclaimerDialog.setTrackingParams("Trade", "FX", "", "", "");
            } else if ("custom".equals(type)) {
                bankDisclaimerDialog.setTrackingParams("Trade", linkBean.landing, "", "", "");
            } else {
                bankDisclaimerDialog.setTrackingParams("Trade", "SEC", "", "", "");
                bankDisclaimerDialog.setMarket(type);
            }
            bankDisclaimerDialog.show();
        }
    }

    /**
     * banks keeps the input order, while sortedBanks holds the display order built by sortBanks.
     * expandedState outlives each sort, so a bank keeps its expanded flag across refreshes.
     */
    List banks = new ArrayList<>();
    public ArrayList sortedBanks =  new ArrayList();
    private  HashMap expandedState = new HashMap<>();
    Drawable likeIcon;
    Drawable unlikeIcon;
    int favoriteColor;
    private String favoriteBankId = "";

    public BankListAdapter(List quoteBeans) {
        setBanks(quoteBeans);
        // The attribute order fixes the indices: 0 is the new-function text color (0 if unset), 1
        // the like icon and 2 the unlike icon.
        TypedArray array = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_third_party_trading_newfuction_txtcolor,AttrRes.com_talrotia_like,AttrRes.com_talrotia_unlike});
        favoriteColor = array.getColor(0,0);
        likeIcon = array.getDrawable(1);
        unlikeIcon= array.getDrawable(2);
        // Releases the TypedArray once the three values are read.
        array.recycle();
    }

    @Override
    public String getItem(int position) {
        return position + "";
    }

    /**
     * Rebuilds sortedBanks from banks, skipping null entries and moving any bean whose id equals
     * the stored favorite to the front. With banks [A, B, C] and favorite "B", the result is [B,
     * A, C]. It changes the beans' ids in place.
     */
    public void sortBanks() {
        favoriteBankId = AppJumpUtil.getGeneralPreferences().getString("trade_favorite_bank", "");
        List<QuoteBean> list = new ArrayList<>();
        sortedBanks = new ArrayList<>();
        for (QuoteBean bank : (List<QuoteBean>) banks) {
            if(bank == null) {
                continue;
            }
            // switch between the two alternate ids of the same bank depending on which one is available
            if (BankRepository.bankIdBochk1.equals(bank.getBankID()) && BankRepository.bochk2Available && BankRepository.getBank(BankRepository.bankIdBochk2) != null) {
                bank.setBankID(BankRepository.bankIdBochk2);
            }
            if (BankRepository.bankIdBochk2.equals(bank.getBankID()) && !BankRepository.bochk2Available && BankRepository.bochk1Available &&BankRepository.getBank(BankRepository.bankIdBochk1) != null) {
                bank.setBankID(BankRepository.bankIdBochk1);
            }
            // A null id never matches the favorite and goes to the rest. Several beans with the
            // favorite id would all lead, in input order.
            if (bank.getBankID() != null && bank.getBankID().equals(favoriteBankId))
                sortedBanks.add(bank);
            else
                list.add(bank);
        }
        sortedBanks.addAll(list);
        //whether is expand
        for (int i = 0; i < sortedBanks.size(); i++) {
            QuoteBean bank = (QuoteBean) sortedBanks.get(i);
            if (bank == null) {
                continue;
            }
            // A lone bank is always forced open. With more banks, an id not seen before starts
            // collapsed and a known id keeps its stored flag.
            if (sortedBanks.size() == 1) {
                expandedState.put(bank.getBankID(), true);
            } else {
                if (expandedState.get(bank.getBankID()) == null) {
                    expandedState.put(bank.getBankID(), false);
                } else {
                    expandedState.put(bank.getBankID(), (Boolean) expandedState.get(bank.getBankID()));
                }
            }
        }
        // Redraws the list with the new order and flags.
        notifyDataSetChanged();
    }

    /**
     * Copies the given beans into a new list and treats null as empty, then re-sorts at once.
     */
    public void setBanks(List quoteBeans) {
        banks = new ArrayList<>();
        if (quoteBeans != null) {
            banks.addAll(quoteBeans);
        }
        if (banks != null) {
            sortBanks();
        }
    }

    @Override
    public int getCount() {
        return banks.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        BankViewHolder holder;
        if (convertView == null) {
            holder = new BankViewHolder();
            // Inflated without a parent, so the row's root layout params are not taken from the
            // list.
            convertView = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_third_party_trading_item_grid, null);
            holder.gridView =convertView.findViewById(ViewIds.gridView);
            holder.name = convertView.findViewById(ViewIds.name);
            holder.newBankLabel = convertView.findViewById(ViewIds.new_bank);
            holder.newFunctionLabel = convertView.findViewById(ViewIds.new_fuction);
            holder.radioButton = convertView.findViewById(ViewIds.radioButton);
            holder.bankIcon = convertView.findViewById(ViewIds.icon_bank);
            holder.externalIcon = convertView.findViewById(ViewIds.icon_external);
            holder.arrowIcon = convertView.findViewById(ViewIds.arrow);
            holder.clickLayout =convertView.findViewById(ViewIds.ll);
            holder.markLayout = convertView.findViewById(ViewIds.mark_ll);
            AppJumpUtil.setViewSize(holder.bankIcon, 30,30);
            AppJumpUtil.setViewSize(holder.radioButton, 15,15);
            AppJumpUtil.setViewSize(holder.arrowIcon, 15,15);
            convertView.setTag(holder);
        } else {
            holder = (BankViewHolder) convertView.getTag();
        }

        // Binding always reads the sorted order, not banks.
        final QuoteBean quoteBean = (QuoteBean) sortedBanks.get(position);
        final String id = quoteBean == null ? null : quoteBean.getBankID();
        final BankBean bank = BankRepository.getBank(id);
        // The listener is set again on every bind so that it captures this row's id; it flips the
        // stored flag and redraws.
        holder.clickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandedState.put(id, !(Boolean) expandedState.get(id));
                notifyDataSetChanged();
            }

        });

        // Relies on sortBanks having stored a flag for this id. The grid shows when the flag is
        // set, and the arrow shows the collapse image then and the expand image otherwise.
        if ((Boolean) expandedState.get((id))) {
            holder.gridView.setVisibility(View.VISIBLE);
            holder.arrowIcon.setImageDrawable(AppJumpUtil.getDrawableSafe(DrawableRes.trade_listcollaspe));
        } else {
            holder.gridView.setVisibility(View.GONE);
            holder.arrowIcon.setImageDrawable(AppJumpUtil.getDrawableSafe(DrawableRes.trade_listexpand));
        }

        if (bank != null) {
            holder.name.setText(bank.getName());
            ((RequestBuilder) com.bumptech.glide.Glide.with(AppJumpUtil.appContext).asBitmap().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)).load(bank.getListIcon()).into(holder.bankIcon);
            holder.newBankLabel.setVisibility(quoteBean.isNewBank() ? View.VISIBLE : View.GONE);
            boolean isNewStatus = false;
            // The new-function label shows only for a bank that is not new and has at least one
            // link with status "new". Statuses [null, "new"] on a bank that is not new show the
            // label.
            for (LinkBean linkBean : quoteBean.getLinkBeanList())
                if ("new".equals(linkBean.getStatus()))
                    isNewStatus = true;
            holder.newFunctionLabel.setVisibility((quoteBean.isNewBank() || !isNewStatus) ? View.GONE : View.VISIBLE);
        }

        // The like icon marks the current favorite and every other row shows the unlike icon.
        if (quoteBean != null && quoteBean.getBankID().equals(favoriteBankId)) {
            holder.radioButton.setImageDrawable(likeIcon);
        } else {
            holder.radioButton.setImageDrawable(unlikeIcon);
        }
        // Tapping the current favorite clears it to "" and tapping any other bank replaces it, so
        // at most one favorite is stored. The preference is written with apply, and the list is
        // redrawn but not reordered.
        holder.markLayout.setOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {
                                                     if (favoriteBankId != null && favoriteBankId.equals(quoteBean.getBankID())) {
                                                         favoriteBankId = "";
                                                     }else {
                                                         favoriteBankId = quoteBean.getBankID();
                                                     }
                                                     AppJumpUtil.getGeneralPreferences().edit().putString("trade_favorite_bank", favoriteBankId).apply();

                                                     notifyDataSetChanged();
                                                 }
                                             }
        );

       // A new link adapter is made on each bind, so the grid always reflects this row's quote.
       LinkListAdapter linkListAdapter = new LinkListAdapter(quoteBean);
        holder.gridView.setAdapter(linkListAdapter);

        // Unlike the link path, the external icon always tracks "SEC" and sets no market for banks
        // that are not matched by isBochkBank.
        holder.externalIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bank == null) {
                    return;
                }
                if (BankRepository.isBochkBank(bank)) {
                    new BankDetailDialog(bank).show();
                } else {
                    BankDisclaimerDialog disclaimerDialog = new BankDisclaimerDialog(0);
                    disclaimerDialog.setBank(bank);
                    disclaimerDialog.setTrackingParams("Trade", "SEC", "", "", "");
                    disclaimerDialog.show();
                }
            }
        });

        return convertView;
    }
}
