/*
 * Shows a full-screen dialog that lists the banks and brokers a user can pick for a trade or IPO
 * action on one stock, with a favourite mark and a remembered last choice per market. The
 * constructor inflates the views through createDialogView and then initSortList, which calls
 * initTabs, and it closes the popup and its child dialogs when the owning fragment is destroyed.
 * showFor stores the side, market, category and a prefixed stock code, logs a click event and
 * calls refreshBanks. refreshBanks picks the preference keys, title and quote type from the
 * category or code prefix, then fills the shared BankListAdapter rows. Tapping a row opens either
 * a BankDetailDialog or the shared disclaimer dialog and saves that bank as the last selection.
 */
package com.talrotia.library.components;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import android.app.Dialog;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.bumptech.glide.Glide;
import com.talrotia.library.android.dynamic.bank.BankBean;
import com.talrotia.library.android.dynamic.bank.QuoteBean;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.BankRepository;
import com.talrotia.library.android.util.LiveDataBus;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.contants.LiveDataBusKeys;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.market.quote.RevampUtils;

import java.util.ArrayList;
import java.util.List;

import app.remoteconfig.RemoteConfig;
import app.res.AttrRes;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

/**
 * Dialog whose window is stretched to match the parent, while the visible panel inside is sized to
 * 90% of the screen width; tapping outside the panel dismisses it.
 */
public class LoginPopup extends Dialog {
    private View rootView;
    private TransTextView titleView;
    private View tabLayout;
    private View lotLayout;
    private View noDataView;
    private BankListAdapter lotAdapter;
    private TextView[] tabs;
    private Drawable tabBackground;
    private int selectedColor;
    private int unselectedColor;
    private ArrayList pendingItems = new ArrayList();
    private int currentIndex = 0;
    /**
     * Raw QuoteBean list from the latest refreshBanks; row clicks search it with findQuote to read
     * the open-account landing value.
     */
    List quotes = new ArrayList();
    /**
     * Rebuilt on each refreshBanks rather than cleared, so the sort adapter and this field hold
     * separate lists after a refresh.
     */
    public ArrayList<BankBean> bankList = new ArrayList();
    public ArrayList<BankBean> sortList = new ArrayList();
    private ListView sortListView;
    private ListView lotListView;
    private BankListAdapter sortAdapter;
    private BankDetailDialog bankDetailDialog;
    private BankDisclaimerDialog disclaimerDialog;
    private TransTextView disclaimerButton;
    /**
     * Field initializers run after the super call but before the constructor body, so this is set
     * before createDialogView inflates with it; it uses the same activity choice as the super
     * call.
     */
    private FragmentActivity activity = RevampUtils.isRestarting ? AuxiliaryUtil.getMainActivity() : AuxiliaryUtil.getCurActivity();
    /**
     * Default preference keys for the HK list; refreshBanks overwrites both for each category or
     * code prefix before handing them to sortAdapter.setData.
     */
    private String favoriteKey = "hk_favorite_bank";
    private String lastSelectKey = "hk_lastselect_bank";
    private String sortText = "";
    private String tabText = "";

    public LoginPopup(Fragment ownerFragment) {
        // Uses the main activity while a restart is in progress, otherwise the current one, as the
        // dialog context.
        super(RevampUtils.isRestarting ? AuxiliaryUtil.getMainActivity() : AuxiliaryUtil.getCurActivity());

        // On the owner's ON_DESTROY, posts the fragment on BankPopKey; the listener below ignores
        // the value and only dismisses, so any popup observing this key reacts to it.
        ownerFragment.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    LiveDataBus.getInstance()
                            .with(LiveDataBusKeys.BankPopKey)
                            .setValue(ownerFragment);
                }
            }
        });

        // Close this popup and its child dialogs when the owning fragment is destroyed
        LiveDataBus.getInstance()
                .with(LiveDataBusKeys.BankPopKey)
                .observe(ownerFragment, new Observer() {
                    @Override
                    public void onChanged(Object o) {
                        if (isShowing()) {
                            dismiss();
                        }
                        // The child dialog fields can be null here because bankDetailDialog is
                        // only assigned when a bank is opened.
                        if(disclaimerDialog != null && disclaimerDialog.isShowing()){
                            disclaimerDialog.dismiss();
                        }
                        if(bankDetailDialog != null && bankDetailDialog.isShowing()){
                            bankDetailDialog.dismiss();
                        }
                    }
                });

        // createDialogView must run first: initSortList and initTabs look up their views in the
        // rootView that it inflates.
        createDialogView();
        initSortList();
    }

    /**
     * Declared after the constructor but still initialized before its body runs; these defaults
     * stay in use until showFor replaces them.
     */
    private String side = "buy";
    private String stockCode = "";
    private String market = "SEC";
    private String extra = "";
    private String category = "";
    /**
     * Written by checkBanksAvailable; the all-odd-lot tab reads it before opening the selected
     * bank.
     */
    private boolean banksAvailable = false;

    /**
     * Picks keys, title and quote type for the current category or stock code, sets up the odd-lot
     * tabs for the default branch, then rebuilds the main list from BankRepository quotes of that
     * type.
     */
    private void refreshBanks() {
        // Quote type passed to getQuotesByType: 3 for both IPO listing categories, 4 for pre-IPO,
        // 2 for US, 1 for SH and SZ, 0 otherwise; the odd-lot list uses 5.
        int bankCate = 0;
        boolean oddQuotation = false;
        // Move the legacy A-share keys to separate SH and SZ keys
        if (AppJumpUtil.getGeneralPreferences().contains("as_favorite_bank") ) {
            String selectedBank = AppJumpUtil.getGeneralPreferences().getString("as_favorite_bank", "");
            AppJumpUtil.getGeneralPreferences().edit()
                    .putString("sh_favorite_bank", selectedBank)
                    .putString("sz_favorite_bank", selectedBank)
                    .remove("as_favorite_bank")
                    .apply();
        }
        // Removing the old key after copying makes each migration run once; for example a stored
        // as_lastselect_bank value becomes both sh_lastselect_bank and sz_lastselect_bank.
        if (AppJumpUtil.getGeneralPreferences().contains("as_lastselect_bank")) {
            String lastSelect = AppJumpUtil.getGeneralPreferences().getString("as_lastselect_bank", "");
            AppJumpUtil.getGeneralPreferences().edit()
                    .putString("sh_lastselect_bank", lastSelect)
                    .putString("sz_lastselect_bank", lastSelect)
                    .remove("as_lastselect_bank")
                    .apply();
        }
        // Category is tested before the code prefix, so an IPO category wins even for a code such
        // as "US.X".
        if ("IPO_Listing".equals(category)) {
            favoriteKey = "ipolisting_favorite_bank";
            lastSelectKey = "iposubscription_lastselect_bank";
            titleView.setText(AppJumpUtil.getResString(StringRes2.pop_bank_title_ipo));
            bankCate = 3;
        } else if ("IPO_Listing_OpenAcct".equals(category)) {
            favoriteKey = "ipolisting_open_acct_favorite_bank";
            lastSelectKey = "iposubscription__open_acct_lastselect_bank";
            titleView.setText(AppJumpUtil.getResString(StringRes2.pop_bank_title_open_acct));
            bankCate = 3;
        } else if ("IPO_PreIPO".equals(category)) {
            favoriteKey = "ipogreymarket_favorite_bank";
            lastSelectKey = "ipogreymarket_lastselect_bank";
            titleView.setText(AppJumpUtil.getResString(StringRes2.pop_bank_title_preipo));
            bankCate = 4;
        } else if (stockCode.startsWith("US.")) {
            favoriteKey = "us_favorite_bank";
            lastSelectKey = "us_lastselect_bank";
            titleView.setText(AppJumpUtil.getResString(StringRes2.pop_bank_title_us));
            bankCate = 2;
        } else if (stockCode.startsWith("SH.")) {
            favoriteKey = "sh_favorite_bank";
            lastSelectKey = "sh_lastselect_bank";
            titleView.setText(AppJumpUtil.getResString(StringRes2.pop_bank_title_sh));
            bankCate = 1;
        } else if (stockCode.startsWith("SZ.")) {
            favoriteKey = "sz_favorite_bank";
            lastSelectKey = "sz_lastselect_bank";
            titleView.setText(AppJumpUtil.getResString(StringRes2.pop_bank_title_sz));
            bankCate = 1;
        } else {
            favoriteKey = "hk_favorite_bank";
            lastSelectKey = "hk_lastselect_bank";
            titleView.setText(AppJumpUtil.getResString(StringRes2.pop_bank_title_hk));
            bankCate = 0;
            oddQuotation = true;
        }
        if (oddQuotation) {
            BankRepository.ensureOddLotLoaded();
            tabLayout.setVisibility(View.VISIBLE);
            // Remote config decides which odd-lot tab is shown: tab 1 with its own list, or tab 2,
            // which opens one bank directly.
            updateTabVisibility(RemoteConfig.isAllOddLotEnabled());
            if (!RemoteConfig.isAllOddLotEnabled()) {
                // Odd-lot rows use their own preference keys, so favourites and last choices there
                // do not mix with the main HK list.
                List<QuoteBean> oddQuotes = BankRepository.getQuotesByType(5);
                ArrayList<BankBean> oddBankList = toBankBeans(oddQuotes);
                if (oddBankList != null && !oddBankList.isEmpty()) {
                    noDataView.setVisibility(View.GONE);
                    lotListView.setVisibility(View.VISIBLE);
                    lotAdapter.setData(oddBankList, "hk_odd_lot_favorite_bank", "hk_odd_lot_lastselect_bank");
                } else {
                    noDataView.setVisibility(View.VISIBLE);
                    lotListView.setVisibility(View.GONE);
                }
            } else {
                // In all-odd-lot mode no list is filled; if tab 2 is already selected the bank
                // opens at once, otherwise the empty view is shown.
                banksAvailable = checkBanksAvailable();
                if (banksAvailable) {
                    if (tabIndex == 2) {
                        showSelectedBank();
                    }
                } else {
                    noDataView.setVisibility(View.VISIBLE);
                    lotListView.setVisibility(View.GONE);
                }
            }
        } else {
            // Non-HK lists hide the tabs and lot layout, but tabIndex and market keep their last
            // values.
            tabLayout.setVisibility(View.GONE);
            sortListView.setVisibility(View.VISIBLE);
            lotLayout.setVisibility(View.GONE);
        }
        List<QuoteBean> quotesByType = BankRepository.getQuotesByType(bankCate);
        bankList = new ArrayList<BankBean>();
        quotes = new ArrayList();
        if (quotesByType != null) quotes.addAll(quotesByType);
        if (quotes != null) {
            for (int i = 0; i < quotes.size(); i++) {
                QuoteBean quote = (QuoteBean) quotes.get(i);
                // Skips bank "ccba1" for codes starting with "SZ", for example "SZ.000001".
                if (quote.getBankID().equals("ccba1") && stockCode.startsWith("SZ")) continue;
                BankBean bank = BankRepository.getBank(quote.getBankID());
                if (bank != null) {
                    bank.setNew(quote.isNewBank());
                    // For the open-account category only quotes marked linkable are listed; other
                    // categories keep every bank found.
                    if("IPO_Listing_OpenAcct".equals(category)){
                        if (quote.isLinkable()) bankList.add(bank);
                    } else
                        bankList.add(bank);
                }
            }
            // Caps the list height before the adapter gets its rows; see updateListHeight.
            updateListHeight(bankList, sortListView);
            sortAdapter.setData(bankList, favoriteKey, lastSelectKey);
        }
    }

    /**
     * Maps quotes to known banks, dropping unknown IDs; on the buy side a bank is kept only if it
     * has an odd-lot code for the stock, while any other side keeps every bank.
     */
    private ArrayList toBankBeans(List<QuoteBean> quotes) {
        ArrayList list = new ArrayList();
        for (QuoteBean quote : quotes) {
            BankBean bank = BankRepository.getBank(quote.getBankID());
            if (bank != null) {
                bank.setNew(quote.isNewBank());
                if ("buy".equals(side)) {
                    if (BankRepository.containsOddLotCode(stockCode, bank.getBankID())) {
                        list.add(bank);
                    }
                } else {
                    list.add(bank);
                }
            }
        }
        return list;
    }

    private int tabIndex = 0;

    /**
     * Styles the chosen tab and swaps lists; tabs 1 and 2 both show the lot layout and set market
     * to SEC_ODD, which later goes into the tracking parameters.
     */
    private void applyTab(int selected) {
        tabIndex = selected;
        for (int i = 0; i < tabs.length; i++) {
            if (i == selected) {
                tabs[i].setTextColor(selectedColor);
                tabs[i].setBackground(tabBackground);
            } else {
                tabs[i].setTextColor(unselectedColor);
                tabs[i].setBackground(null);
            }
        }
        if (tabIndex == 0) {
            sortListView.setVisibility(View.VISIBLE);
            lotLayout.setVisibility(View.GONE);
            market = "SEC";
        } else if (tabIndex == 1) {
            sortListView.setVisibility(View.GONE);
            lotLayout.setVisibility(View.VISIBLE);
            market = "SEC_ODD";
        } else {
            sortListView.setVisibility(View.GONE);
            lotLayout.setVisibility(View.VISIBLE);
            market = "SEC_ODD";
        }
    }

    private void createDialogView() {
        rootView = LayoutInflater.from(activity).inflate(LayoutRes.com_talrotia_bank_popup, null);
        View view = rootView.findViewById(ViewIds.popView);
        // The panel takes 90% of the screen width, for example 972 px on a 1080 px screen.
        view.getLayoutParams().width = (int) (AuxiliaryUtil.getScreenWidth() * 0.9);
        view.getLayoutParams().height = WindowManager.LayoutParams.WRAP_CONTENT;
        // An empty listener consumes taps on the panel so they do not reach rootView, whose
        // listener dismisses the dialog.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Must come before setContentView; Android rejects window feature requests after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(rootView);
        disclaimerButton = rootView.findViewById(ViewIds.disclaimer_btn);
        disclaimerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap builds a new disclaimer dialog of type 1, separate from the shared
                // disclaimerDialog used for bank rows.
                new BankDisclaimerDialog(1).show();
            }
        });
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        // A ColorDrawable with no color is transparent, so only the inflated panel is visible over
        // the screen.
        getWindow().setBackgroundDrawable(new ColorDrawable());
        setCanceledOnTouchOutside(true);
    }

    /**
     * Linear search returning the first quote whose bank ID matches, or null when none does.
     */
    private QuoteBean findQuote(List<QuoteBean> quotes, BankBean bank) {
        for (QuoteBean quote : quotes) {
            if (bank.getBankID().equals(quote.getBankID())) {
                return quote;
            }
        }
        return null;
    }

    /**
     * Used twice, as sortAdapter and lotAdapter; each instance keeps its own preference keys and
     * favourite ID set by setData.
     */
    class BankListAdapter extends BaseAdapter {

        /**
         * BankBean rows in display order; positionList holds the row indices that show a divider
         * below them.
         */
        public ArrayList items = new ArrayList();
        private ArrayList positionList = new ArrayList();
        private String favoriteBankId;
        private String favoriteKey;
        private String lastSelectKey;
        /**
         * One shared listener for all rows; it finds the row through the holder's position, which
         * getView rewrites on every bind.
         */
        private View.OnClickListener itemClick = new View.OnClickListener() {
            public void onClick(View view) {
                if (view.getTag() == null) return;
                if (view.getTag() instanceof BankItemHolder) {
                    int position = ((BankItemHolder) view.getTag()).position;
                    if (items == null || position >= items.size()) return;
                    try {
                        BankBean bank = (BankBean) items.get(position);
                        if (bank == null) return;
                        // Bochk banks go to a detail dialog; other banks use the shared disclaimer
                        // dialog, and only when it is not already showing, so a quick second tap
                        // does not reopen it.
                        if (BankRepository.isBochkBank(bank)) {
                            bankDetailDialog = new BankDetailDialog(bank);
                            bankDetailDialog.setOwner(LoginPopup.this);
                            bankDetailDialog.show();
                            AppJumpUtil.getGeneralPreferences().edit().putString(lastSelectKey, bank.getBankID()).apply();
                            return;
                        }
                        if (!disclaimerDialog.isShowing()) {
                            disclaimerDialog.setWaitDialog(LoginPopup.this);
                            disclaimerDialog.setBank(bank);
                            String trackMarket = market;
                            // For open-account IPOs the tracked market is replaced by the landing
                            // value of the quote's first link, when there is one.
                            if("IPO_Listing_OpenAcct".equals(category)){
                                QuoteBean quote = findQuote(quotes, bank);
                                if(quote.getLinkBeanList()!=null && quote.getLinkBeanList().size()>0 &&
                                        quote.getLinkBeanList().get(0)!=null){
                                    trackMarket = quote.getLinkBeanList().get(0).getLanding();
                                }
                            }
                            disclaimerDialog.setTrackingParams(category, trackMarket, stockCode, side, extra);
                            disclaimerDialog.show();
                            AppJumpUtil.getGeneralPreferences().edit().putString(lastSelectKey, bank.getBankID()).apply();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        };
        /**
         * Orders rows as favourite, last selected, other non-broker banks, then brokers, with
         * dividers after the groups. Example: A favourite, B last, C a bank, D and E brokers gives
         * A,B,C,D,E with dividers [1, 2]; with no brokers the list is A,B,C and divider 2 is
         * dropped, leaving [1].
         */
        public void setData(ArrayList<BankBean> bankList, String key,String key1) {
            favoriteKey = key;
            lastSelectKey = key1;
            favoriteBankId = AppJumpUtil.getGeneralPreferences().getString(key, "");
            String lastSelectId = AppJumpUtil.getGeneralPreferences().getString(key1, "");
            ArrayList startList = new ArrayList();
            ArrayList likeList = new ArrayList();
            ArrayList othBankList = new ArrayList();

            ArrayList brokerList = new ArrayList();
            ArrayList highList = new ArrayList();
            ArrayList posList = new ArrayList();
            ArrayList temList = new ArrayList();
            for (BankBean bank : bankList) {
                // Swaps between the two Bochk entries by their availability flags before grouping,
                // so grouping uses the swapped bank's ID.
                if (bank.getBankID().equals(BankRepository.bankIdBochk1) && BankRepository.bochk2Available) {
                    BankBean bk2 = BankRepository.getBank(BankRepository.bankIdBochk2);
                    if (bk2 != null) bank = bk2;
                }
                if (bank.getBankID().equals(BankRepository.bankIdBochk2) && !BankRepository.bochk2Available && BankRepository.bochk1Available) {
                    BankBean bk1 = BankRepository.getBank(BankRepository.bankIdBochk1);
                    if (bk1 != null) bank = bk1;
                }
                if (bank.getBankID().equals(favoriteBankId)) {
                    startList.add(bank);
                } else if (bank.getBankID().equals(lastSelectId)) {
                    likeList.add(bank);
                } else if (!bank.isBroker()) {
                    othBankList.add(bank);
                } else {
                    brokerList.add(bank);
                }
            }
            highList.addAll(startList);
            highList.addAll(likeList);
            if (highList.size() > 0) {
                temList.addAll(highList);
                posList.add(temList.size() - 1);
            }
            if (othBankList.size() > 0) {
                temList.addAll(othBankList);
                posList.add(temList.size() - 1);
            }
            if (brokerList.size() > 0) {
                temList.addAll(brokerList);
            }
            // No divider after the last item
            if (posList.contains(temList.size() - 1)) {
                // The Integer cast calls remove(Object) to drop the value; a plain int would
                // remove by index instead.
                posList.remove((Integer) (temList.size() - 1));
            }
            updateItems(temList, posList);
        }

         private void updateItems(ArrayList itemList, ArrayList divPos) {
            items.clear();
            if (itemList != null) items.addAll(itemList);
            positionList.clear();
            if (divPos != null) {
                positionList.addAll(divPos);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the bean; the code reads items directly when it needs a
            // bank.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BankItemHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(LayoutRes.com_talrotia_bankpop_listitem, parent, false);
                holder = new BankItemHolder();
                // The scaled value is truncated before multiplying by 4; with density 3 and scale
                // 1 this gives 15 * 4 = 60 px on each side.
                int leftPadding = (int) (AppJumpUtil.density * 5.0F * AppJumpUtil.getScaleFactor()) * 4;
                convertView.setPadding(leftPadding, 0, leftPadding, 0);
                holder.name = convertView.findViewById(ViewIds.name);
                holder.divider = convertView.findViewById(ViewIds.div_down);
                holder.newBank = convertView.findViewById(ViewIds.new_bank);
                holder.radio = convertView.findViewById(ViewIds.radioButton);
                holder.icon = convertView.findViewById(ViewIds.icon_bank);
                AppJumpUtil.setViewSize(holder.icon, 30, 30);
                AppJumpUtil.setViewSize(holder.radio, 25, 25);
                AppJumpUtil.setViewSize(convertView, 0, 45);
                convertView.setOnClickListener(itemClick);
                convertView.setTag(holder);
            } else {
                holder = (BankItemHolder) convertView.getTag();
            }
            // Rewritten on each bind because recycled views carry an old holder, and itemClick
            // depends on it.
            holder.position = position;
            if (items == null || position >= items.size()) return convertView;
            BankBean bank = (BankBean) items.get(position);
            holder.name.setText(bank.getName());
            holder.divider.setVisibility(positionList.contains(position) ? View.VISIBLE : View.GONE);
            Glide.with(AppJumpUtil.appContext).asBitmap().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).load(bank.getListIcon()).into(holder.icon);
            if (bank.getBankID().equals(favoriteBankId)) {
                holder.radio.setImageResource(DrawableRes.com_talrotia_like);
            } else {
                holder.radio.setImageResource(DrawableRes.com_talrotia_unlike);
            }
            holder.newBank.setVisibility(bank.isNew() ? View.VISIBLE : View.GONE);
            // Rebound on each call so the listener holds this row's bank; a tap toggles the
            // favourite, saves it under the adapter's key and redraws the icons without reordering
            // rows until the next setData.
            holder.radio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (favoriteBankId.equals(bank.getBankID())) {
                        favoriteBankId = "";
                    } else {
                        favoriteBankId = bank.getBankID();
                    }
                    AppJumpUtil.getGeneralPreferences().edit().putString(favoriteKey, favoriteBankId).apply();
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        class BankItemHolder {
            int position;
            ImageView icon;
            ImageView radio;
            TextView name;
            TransTextView newBank;
            View divider;
        }
    }

    /**
     * Reads tab background and colours from the theme in the same order as attrs, with white as
     * the fallback colour, then wires the lot list and the three tabs.
     */
    private void initTabs(View view) {
        int[] attrs = {AttrRes.com_talrotia_bank_tab_bg, AttrRes.com_talrotia_bank_tab_text, AttrRes.com_talrotia_bank_tab_text_unselected};
        TypedArray typedArray = activity.obtainStyledAttributes(attrs);
        tabBackground = typedArray.getDrawable(0);
        selectedColor = typedArray.getColor(1, 0xFFFFFFFF);
        unselectedColor = typedArray.getColor(2, 0xFFFFFFFF);
        typedArray.recycle();
        lotLayout = view.findViewById(ViewIds.lot_layout);
        noDataView = view.findViewById(ViewIds.no_data);
        lotListView = view.findViewById(ViewIds.lot_list);
        lotAdapter = new BankListAdapter();
        lotListView.setAdapter(lotAdapter);
        tabLayout = view.findViewById(ViewIds.tab_ly);
        // Array order sets the tab indices that applyTab and updateTabVisibility use.
        TextView[] tvs = {
                view.findViewById(ViewIds.per_lot_tab),
                view.findViewById(ViewIds.odd_lot_tab),
                view.findViewById(ViewIds.alot_tab)
        };
        tabs = tvs;
        for (int i = 0; i < tabs.length; i++) {
            final int tab = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the tab already selected does nothing.
                    if (tabIndex == tab) return;
                    applyTab(tab);
                    if (tab == 2 && banksAvailable) {
                        showSelectedBank();
                    }
                }
            });
        }
        updateTabVisibility(RemoteConfig.isAllOddLotEnabled());
        // Runs after the tabs are wired; it needs sortListView, which initSortList sets before
        // calling this method.
        applyTab(tabIndex);
    }

    private void updateTabVisibility(boolean allOddLotOption) {
        // Needs at least three tabs; tabs 1 and 2 are never shown together.
        if (tabs == null || tabs.length <= 2) return;
        if (allOddLotOption) {
            tabs[1].setVisibility(View.GONE);
            tabs[2].setVisibility(View.VISIBLE);
        } else {
            tabs[1].setVisibility(View.VISIBLE);
            tabs[2].setVisibility(View.GONE);
        }
    }

    private void updateListHeight(ArrayList<BankBean> listData, ListView listView) {
        // More than 8 rows caps the height at 8.5 rows of 45 scaled units, for example 2 * 45 *
        // 8.5 = 765 px at density 2 and scale 1; up to 8 rows wrap their content.
        if (listData.size() > 8) {
            listView.getLayoutParams().height = (int) (AppJumpUtil.density * 45.0F * AppJumpUtil.getScaleFactor() * 8.5);
        } else {
            listView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    /**
     * Prefers the second Bochk bank and falls back to the first when the second is missing, or
     * unavailable while the first is available; after showing the disclaimer from tab 2 it
     * switches back to tab 0.
     */
    public void showSelectedBank() {
        BankBean bankBean = BankRepository.getBank(BankRepository.bankIdBochk2);
        if (bankBean == null || (!BankRepository.bochk2Available && BankRepository.bochk1Available)) {
            BankBean bankBean1 = BankRepository.getBank(BankRepository.bankIdBochk1);
            if (bankBean1 != null) bankBean = bankBean1;
        }
        if (bankBean == null) return;
        if (BankRepository.isBochkBank(bankBean)) {
            BankDetailDialog detail = new BankDetailDialog(bankBean);
            bankDetailDialog = detail;
            detail.setOwner(this);
            detail.show();
        } else {
            if(!disclaimerDialog.isShowing()){
                disclaimerDialog.setWaitDialog(this);
                disclaimerDialog.setBank(bankBean);
                disclaimerDialog.setTrackingParams(category, market, stockCode, side, extra);
                disclaimerDialog.show();
                if(tabIndex == 2 )selectTab(0);
            }
        }
    }

    /**
     * Also stores the result in banksAvailable; the buy side needs an odd-lot code for either
     * Bochk bank, while any other side counts as available.
     */
    public boolean checkBanksAvailable() {
        banksAvailable = false;
        if ("buy".equals(side)) {
            if (BankRepository.containsOddLotCode(stockCode,BankRepository.bankIdBochk1) || BankRepository.containsOddLotCode(stockCode,BankRepository.bankIdBochk2)) {
                banksAvailable = true;
            }
        } else {
            banksAvailable = true;
        }
        return banksAvailable;
    }

    public void initSortList() {
        rootView.findViewById(ViewIds.pop_remark).setVisibility(View.VISIBLE);
        titleView = rootView.findViewById(ViewIds.pop_title);
        sortListView = (ListView) rootView.findViewById(ViewIds.sort_list);
        sortAdapter = new BankListAdapter();
        sortListView.setAdapter(sortAdapter);
        // Created here, so row clicks and showSelectedBank can call it without a null check.
        disclaimerDialog = new BankDisclaimerDialog(0);
        initTabs(rootView);
    }

    public boolean isBanksAvailable() {
        return banksAvailable;
    }

    /**
     * Omitting trackEvent means tracking is on. Code normalising: a 6-digit numeric code of stock
     * type 1 becomes "SH." plus the code and type 2 becomes "SZ."; other numeric codes stay as
     * they are and end in the HK branch; a code for which parseIntSafe gives -1 gets "US.".
     */
    public void showFor(String category, String market, String stockCode, String side, String extra, boolean... trackEvent) {
        this.side = side;
        this.market = market;
        this.category = category;
        // Add the market prefix to codes given without one
        if (!stockCode.startsWith("US.") && !stockCode.startsWith("SZ.") && !stockCode.startsWith("SH.")) {
            if (StringUtil.parseIntSafe(stockCode) != -1) {
                if (stockCode.length() == 6) {
                    int stockType = AppJumpUtil.getStockType(stockCode);
                    if (stockType == 1) {
                        stockCode = "SH."+stockCode;
                    } else if (stockType == 2) {
                        stockCode = "SZ."+stockCode;
                    }
                }
            }else {
                stockCode = "US."+stockCode;
            }
        }
        this.stockCode = stockCode;
        this.extra = extra;
        boolean shouldTrack = true;
        if (trackEvent != null && trackEvent.length > 0) {
            shouldTrack = trackEvent[0];
        }
        if (shouldTrack) {
            // News logs Buy/Sell events, the IPO categories log nothing, and all others log
            // Bid/Ask, with the version tag prefixed for the two quote categories when swipe-back
            // is on.
            if ("News".equals(category)) {
                if (side.equals("buy")) {
                    AppJumpUtil.logEvent("Click", category + "_ClickBuy");
                } else {
                    AppJumpUtil.logEvent("Click", category + "_ClickSell");
                }
            } else if ("IPO_Listing".equals(category)||"IPO_Listing_OpenAcct".equals(category)||"IPO_PreIPO".equals(category)) {

            } else {
                String eventCate = category;
                if (RevampUtils.swipeBackEnabled &&
                        ("Quote_Quote".equals(category) || "Quote_Queue".equals(category))) {
                    eventCate = RevampUtils.versionTag + eventCate;
                }
                if (side.equals("buy")) {
                    AppJumpUtil.logEvent("Click", eventCate + "_ClickBid");
                } else {
                    AppJumpUtil.logEvent("Click", eventCate + "_ClickAsk");
                }
            }
        }
        // Runs last because it reads the side, category and normalised code stored above.
        refreshBanks();
    }

    /**
     * Unlike a direct applyTab call, this skips the work when the tab is already selected.
     */
    public void selectTab(int index) {
        if (tabIndex == index) return;
        applyTab(index);
    }
}
