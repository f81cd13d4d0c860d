/*
 * Loads upcoming IPO listings and shows them two per page in a ViewPager with a dot indicator.
 * sendRequest fetches the list as a string, parses it and caches the full result in
 * MarketDataCache. If listings exist, it posts them to mHandler as message 3; an empty list hides
 * the whole section instead. _refreshUI then rebuilds the indicator and adapter, binds page 0 and
 * sizes the pager, and each later page selection rebinds through bindPage. Three page views are
 * built once and filled in place, using holder page % 3 for each page. Tapping a listing opens its
 * security through the menu callback, but only while the dashboard fragment is current.
 */
package com.talrotia.library.mq.dashboard;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.marketdata.MarketDataCache;
import app.news.IpoParser;
import app.pager.CircleIndicator2;
import app.pager.PageSelectListener;
import app.pager.ViewListPagerAdapter;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

public class IpoFragment extends RefreshContentFragment {
    private ViewListPagerAdapter pagerAdapter;
    private CircleIndicator2 pageChangeListener;
    private List<View> pageViews;
    private IpoItemHolder[] itemHolders;
    private LayoutInflater inflater;
    /**
     * holderCount is both the number of page views built and the modulus that picks the holder for
     * a page.
     */
    private final int holderCount = 3, itemsPerPage = 3;
    /**
     * Page height in dp. It is applied to each page layout and, scaled by density, to the pager
     * itself.
     */
    private final int itemHeightDp = 90;
    private ViewPager viewPager;
    private LinearLayout circleLayout;
    /**
     * Raw list of listing maps. It is replaced on each message 3 and read by bindPageItems.
     */
    ArrayList listData;
    private View rootView;
    /**
     * Set in _refreshUI to the number of two-listing pages.
     */
    private int pageCount;
    private View ipoLayout;

    /**
     * ipo page item
     */
    private class IpoItemHolder {
        /**
         * Views for one page's two slots. Fields without a suffix belong to the first listing and
         * those ending in 2 belong to the second.
         */
        TransTextView nameText, nameText2, listDateText, listDateText2, priceText, priceText2, priceLabel, priceLabel2;
        View firstItem;
        View secondItem;
        /**
         * Kept so the second slot's click can be restored after a one-item page removed it.
         */
        View.OnClickListener secondClickListener;
        /**
         * The second slot's original background, saved so it can be put back after a one-item page
         * clears it.
         */
        Drawable secondBackground;
        LinearLayout itemLayout;
        LinearLayout pageLayout;
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(LayoutRes.com_talrotia_dashboard_ipo_frag, null);
        initViews();
        return rootView;
    }

    private void initViews() {
        ipoLayout = rootView.findViewById(ViewIds.ipo_layout);
        // Stays hidden until a non-empty listing list arrives.
        ipoLayout.setVisibility(View.GONE);
        viewPager = (ViewPager) rootView.findViewById(ViewIds.ipo_vp);
        circleLayout = (LinearLayout) rootView.findViewById(ViewIds.ipo_circle);
        pageViews = new ArrayList<View>();
        listData = new ArrayList();
        createItemViews();
    }

    /**
     * Creates the three reusable page views.
     */
    private void createItemViews() {
        itemHolders = new IpoItemHolder[holderCount];
        for (int i = 0; i < holderCount; i++) {
            itemHolders[i] = new IpoItemHolder();
            // Each page view is inflated once here and reused for every page that maps to this
            // holder.
            View pageView = inflater.inflate(LayoutRes.com_talrotia_dashboard_ipo_vp_item, null, false);
            itemHolders[i].pageLayout = (LinearLayout) pageView.findViewById(ViewIds.vp_item);
            AppJumpUtil.setViewSize(itemHolders[i].pageLayout, ViewGroup.LayoutParams.MATCH_PARENT, itemHeightDp);
            itemHolders[i].firstItem = pageView.findViewById(ViewIds.vp_item1);
            itemHolders[i].secondItem = pageView.findViewById(ViewIds.vp_item2);
            itemHolders[i].secondBackground = itemHolders[i].secondItem.getBackground();

            itemHolders[i].nameText = (TransTextView) itemHolders[i].firstItem.findViewById(ViewIds.ipo_item_name);
            itemHolders[i].listDateText = (TransTextView) itemHolders[i].firstItem.findViewById(ViewIds.quote_number);
            itemHolders[i].priceText = (TransTextView) itemHolders[i].firstItem.findViewById(ViewIds.quote_per);
            itemHolders[i].priceLabel = (TransTextView) itemHolders[i].firstItem.findViewById(ViewIds.pricefiled);

            itemHolders[i].nameText2 = (TransTextView) itemHolders[i].secondItem.findViewById(ViewIds.ipo_item_name);
            itemHolders[i].listDateText2 = (TransTextView) itemHolders[i].secondItem.findViewById(ViewIds.quote_number);
            itemHolders[i].priceText2 = (TransTextView) itemHolders[i].secondItem.findViewById(ViewIds.quote_per);
            itemHolders[i].priceLabel2 = (TransTextView) itemHolders[i].secondItem.findViewById(ViewIds.pricefiled);
            itemHolders[i].itemLayout = (LinearLayout) itemHolders[i].secondItem.findViewById(ViewIds.ipo_item_ll);

            // The listeners read itemHolders[index] at click time, so each one acts on whatever
            // listing is currently bound to that holder.
            final int index = i;
            itemHolders[i].firstItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseFragment fragment = AppJumpUtil.currentFragment;
                    if (fragment instanceof DashBoardMianFM) {
                        // Names are built as code, three spaces, then name, so the first split
                        // part is the security code; for example, "1234   Some Co" yields "1234".
                        String item = itemHolders[index].nameText.getText().split("   ")[0];
                        // If there is no menu callback or the code is empty, the tap does nothing.
                        if (AppJumpUtil.getMenuCallback() == null || TextUtils.isEmpty(item)) {
                            return;
                        }
                        // With the flag set, the base is hidden first and then shown with false.
                        // Otherwise it is shown directly with true.
                        if (AppJumpUtil.isFlagS()) {
                            AppJumpUtil.getMenuCallback().hideSecBase(false);
                            AppJumpUtil.getMenuCallback().showSecBase(item, false);
                        } else {
                            AppJumpUtil.getMenuCallback().showSecBase(item, true);
                        }
                    }
                }
            });
            // Behaves like the first slot's listener but reads nameText2. It is stored in a field
            // rather than set inline.
            itemHolders[i].secondClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseFragment fragment = AppJumpUtil.currentFragment;
                    if (fragment instanceof DashBoardMianFM) {
                        String item = itemHolders[index].nameText2.getText().split("   ")[0];
                        if (AppJumpUtil.getMenuCallback() == null || TextUtils.isEmpty(item)) {
                            return;
                        }
                        if (AppJumpUtil.isFlagS()) {
                            AppJumpUtil.getMenuCallback().hideSecBase(false);
                            AppJumpUtil.getMenuCallback().showSecBase(item, false);
                        } else {
                            AppJumpUtil.getMenuCallback().showSecBase(item, true);
                        }
                    }
                }
            };
            itemHolders[i].secondItem.setOnClickListener(itemHolders[i].secondClickListener);

            pageViews.add(pageView);
        }

    }

    @Override
    public void sendRequest() {
        // The request URL is the upcoming-IPO string resource with the current language appended
        // as a lang parameter.
        RequestCommand.send4StringData(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleIpoResponse(response);
            }

            private void handleIpoResponse(String response) {
                // Clears the loading state and the refresh flag before parsing, so both clear even
                // when the list is empty.
                setLoadingVisibility(false);
                isRefreshing = false;
                // This local list shadows the field. The field is replaced only in _refreshUI,
                // from the message.
                ArrayList listData = IpoParser.parseListing(response);
                // The full parse result is cached even when no listings are found.
                MarketDataCache.setList(IpoParser.parseIpoResult(response));
                if (listData.size() == 0) {
                    getIpoLayout(IpoFragment.this).setVisibility(View.GONE);
                    return;
                }
                // Message 3 hands the list to the handler, and the views are updated in
                // _refreshUI.
                Message msg = Message.obtain();
                msg.what = 3;
                msg.obj = listData;
                mHandler.sendMessage(msg);
            }
        }, new AppJumpUtil.RefreshErrorListener(!AppJumpUtil.appsFlyerEnabled), AppJumpUtil.getResString(StringRes2.com_talrotia_upcomingipo) + "&lang=" + SettingHelper.getLang(), "");
    }

    @Override
    public void _refreshUI(final Message msg) {
        if (msg.what == 3) {
            ipoLayout.setVisibility(View.VISIBLE);
            // A null payload counts as an empty list. The page count below rounds up: 5 listings
            // give (5+1)/2 = 3 pages, and 4 listings give 2.
            listData = msg.obj == null ? new ArrayList() : (ArrayList) msg.obj;
            // two listings per page
            pageCount = (listData.size() + 1) / 2;

            // On each message the old indicator is detached and its bitmaps recycled before a new
            // one replaces it.
            viewPager.setOnPageChangeListener(null);
            if (pageChangeListener != null) {
                pageChangeListener.recycleBitmaps();
            }
            // One page or fewer passes 0 to the indicator, so a single page gets no dots.
            // Selecting a page binds its two listings.
            pageChangeListener = new CircleIndicator2(pageCount <= 1 ? 0 : pageCount, new PageSelectListener() {
                @Override
                public void onPageSelected(int position) {
                    bindPage(IpoFragment.this, position);
                }
            }, circleLayout, null);
            viewPager.setOnPageChangeListener(pageChangeListener);
            // A new adapter is set each time so the pager reflects the new page count.
            pagerAdapter = new ViewListPagerAdapter(pageViews, pageCount);
            viewPager.setAdapter(pagerAdapter);

            // Page 0 is bound directly because the listener only runs on a page selection.
            bindPageItems(0);
            // Posted to run after the pager has layout params. The height is scale × 90 × density;
            // for example, scale 1 and density 2 give 180 px.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getViewPager(IpoFragment.this).getLayoutParams();
                    params.height = (int) (AppJumpUtil.getScaleFactor() * itemHeightDp * AppJumpUtil.density);
                    getViewPager(IpoFragment.this).setLayoutParams(params);
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the indicator and frees its bitmaps when the view is destroyed.
        viewPager.setOnPageChangeListener(null);
        if (pageChangeListener != null) {
            pageChangeListener.recycleBitmaps();
        }
    }

    /**
     * Fills the recycled page view with the two listings of the given page.
     */
    @SuppressWarnings("deprecation")
    private void bindPageItems(int page) {
        try {
            // The holder is page % 3, so page 4 uses holder 1. The first listing sits at index
            // page*2 and the second at page*2+1; for page 2 these are 4 and 5.
            int frontIndex = page % holderCount;
            int index = page * 2 + 1;
            String name;
            String date;
            HashMap item = (HashMap) listData.get(index - 1);
            // A null or empty map leaves the first slot showing its previous text.
            if (item != null && item.size() != 0) {
                name = (String) item.get("code");
                name += "   ";
                if (SettingHelper.checkLan(SettingHelper.ENG))
                    name += item.get("nameeng") + "";
                else
                    name += item.get("namechi") + "";
                itemHolders[frontIndex].nameText.setText(name);
                itemHolders[frontIndex].listDateText.setText(item.get("listdate") == null ? "" : item.get("listdate").toString());
                String price = (String) item.get("listprice");
                String offer = (String) item.get("offerpv2");
                // A listing price takes priority over the offer price. If both are blank, the
                // price and label are cleared.
                if (!StringUtil.isBlank(price)) {
                    itemHolders[frontIndex].priceText.setText(price);
                    itemHolders[frontIndex].priceLabel.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_ipo_listing_price));
                } else if (!TextUtils.isEmpty(offer)) {
                    itemHolders[frontIndex].priceText.setText(offer);
                    itemHolders[frontIndex].priceLabel.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_Offer_Price));
                } else {
                    itemHolders[frontIndex].priceText.setText("");
                    itemHolders[frontIndex].priceLabel.setText("");
                }
            }

            index++;
            // An odd count leaves the last page with one item. The second slot is hidden, its
            // click is removed and its background cleared. Its visibility, click and background
            // are restored when a later page has two items.
            if (index > listData.size()) {
                itemHolders[frontIndex].itemLayout.setVisibility(View.GONE);
                itemHolders[frontIndex].secondItem.setOnClickListener(null);
                AppJumpUtil.setBackgroundSafe(itemHolders[frontIndex].secondItem,null);
                return;
            } else {
                itemHolders[frontIndex].itemLayout.setVisibility(View.VISIBLE);
                itemHolders[frontIndex].secondItem.setOnClickListener(itemHolders[frontIndex].secondClickListener);
                itemHolders[frontIndex].secondItem.setBackgroundDrawable(itemHolders[frontIndex].secondBackground);
            }
            // Reads the second listing at page*2+1, which the check above has confirmed is in
            // range.
            item = (HashMap) listData.get(index - 1);
            if (item != null && item.size() != 0) {
                name = (String) item.get("code");
                name += "   ";
                if (SettingHelper.checkLan(SettingHelper.ENG))
                    name += item.get("nameeng") + "";
                else
                    name += item.get("namechi") + "";
                itemHolders[frontIndex].nameText2.setText(name);
                itemHolders[frontIndex].listDateText2.setText(item.get("listdate") == null ? "" : item.get("listdate").toString());
                String price = (String) item.get("listprice");
                String offer = (String) item.get("offerpv2");
                // Applies the same price priority as the first slot.
                if (!StringUtil.isBlank(price)) {
                    itemHolders[frontIndex].priceText2.setText(price);
                    itemHolders[frontIndex].priceLabel2.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_ipo_listing_price));
                } else if (!TextUtils.isEmpty(offer)) {
                    itemHolders[frontIndex].priceText2.setText(offer);
                    itemHolders[frontIndex].priceLabel2.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_Offer_Price));
                } else {
                    itemHolders[frontIndex].priceText2.setText("");
                    itemHolders[frontIndex].priceLabel2.setText("");
                }
            }
        } catch (Exception e) {
            // An out-of-range index or a value of an unexpected type stops binding for this page,
            // and the exception is only printed.
            e.printStackTrace();
        }
    }

    /**
     * These static accessors let the anonymous listener, page listener and runnable reach private
     * members through an explicit instance.
     */
    static View getIpoLayout(IpoFragment f) {
        return f.ipoLayout;
    }

    static ViewPager getViewPager(IpoFragment f) {

        return f.viewPager;
    }

    static IpoItemHolder[] getItemHolders(IpoFragment f) {
        return f.itemHolders;
    }

    /**
     * Called from the indicator's page listener to rebind the selected page.
     */
    static void bindPage(IpoFragment f, int p) {
        f.bindPageItems(p);
    }
}
