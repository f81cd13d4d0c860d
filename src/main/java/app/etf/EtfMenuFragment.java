/*
 * Shows a row of tags over a content area and swaps in one child web-view fragment per tag. The
 * menu key from the arguments picks the set of ETF menu entries. buildMenuItems fills the tag
 * labels and the fragments list in the same loop, so a tag's position is also its fragment's
 * index. The starting tag can come from the static StockDataFiller.lastSortIndex, which is read
 * once and then reset. Refresh calls and visibility hints go on to whichever child is showing.
 */
package app.etf;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.mq.market.etf.ETFMenuEnum;
import com.talrotia.library.mq.market.etf.MarketETFWebviewCommonFrag;
import com.talrotia.library.market.quote.QuoteContainerFragment;
import com.talrotia.library.marketdata.watchlist.WatchlistFlowLayout;
import com.talrotia.library.marketdata.watchlist.FlowTagAdapter;
import com.talrotia.library.marketdata.watchlist.SortPair;

import java.util.ArrayList;
import java.util.List;

import app.market.StockDataFiller;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

public class EtfMenuFragment extends RefreshContentFragment {
    protected View rootView;
    protected WatchlistFlowLayout tagLayout;
    /**
     * Holds the child fragments in tag order. buildMenuItems only appends, and onDestroyView
     * clears this list together with menuItems, so the two stay the same length.
     */
    protected List fragments;
    private ArrayList menuItems;
    protected String menuKey = null;
    protected int selectedPos = 0;
    /**
     * Put into related-page URLs as the code parameter. The one-argument newInstance leaves it
     * empty, which yields "&code=" with no value.
     */
    private String code = "";

    public EtfMenuFragment() {
        this.fragments = new ArrayList();
        this.menuItems = new ArrayList();
    }

    private void showFragment(int position) {
        // A position past the end, as with an unknown menu key that builds no fragments, shows
        // nothing and leaves child as it was.
        if (this.fragments != null && this.fragments.size() > position) {
            // Stores the shown fragment in the inherited child field, which refresh and
            // onTagClicked then use.
            child = (RefreshContentFragment) this.fragments.get(position);
            AppGlobals.replaceChildFragment(this, ViewIds.content, child);
        }
    }

    /**
     * Only the warrant, CBBC and theme keys get extra parameters. Any other key returns "", so
     * buildMenuItems falls back to the key-only fragment factory.
     */
    private String buildRelatedParams(String key) {
        String params = "";
        if (ETFMenuEnum.ETF_QUOTE_RELATED_CHILD_WARRANT.getKey().equals(key)) {
            // For example, with the ads flag off this gives
            // "product=mq&et_theme=...&et_color=...&category=warrant&code=" plus code, because
            // isAdsEnabled falls through to its default branch for this key.
            params = LinkRouter.buildQueryParams(LinkRouter.isAdsEnabled(ETFMenuEnum.ETF_QUOTE_RELATED_CHILD_WARRANT)) + "&category=warrant&code=" + code;
        } else if (ETFMenuEnum.ETF_QUOTE_RELATED_CHILD_CBBC.getKey().equals(key)) {
            params = LinkRouter.buildQueryParams(LinkRouter.isAdsEnabled(ETFMenuEnum.ETF_QUOTE_RELATED_CHILD_CBBC)) + "&category=cbbc&code=" + code;
        } else if (ETFMenuEnum.ETF_QUOTE_RELATED_CHILD_THEMES.getKey().equals(key)) {
            params = LinkRouter.buildQueryParams(LinkRouter.isAdsEnabled(ETFMenuEnum.ETF_QUOTE_RELATED_CHILD_THEMES)) + "&category=theme&code=" + code;
        }
        return params;
    }

    private void setupTags() {
        // The list is built only while empty, so a build already done by setUserVisibleHint is
        // reused and no second set of fragments is added.
        if (menuItems.isEmpty()) {
            menuItems = buildMenuItems(menuKey);
        }
        FlowTagAdapter adapter = new FlowTagAdapter(AppGlobals.currentActivity, this.menuItems);
        tagLayout.setAdapter(adapter);
        tagLayout.setTagClickListener((position, selId) -> onTagClicked(position, selId));
    }

    private void initViews(View view) {
        tagLayout = view.findViewById(ViewIds.taglayout);
        setupTags();
        tagLayout.setSelecPos(selectedPos);
        showFragment(selectedPos);
    }

    /**
     * Records the new position first, so later visibility hints in setUserVisibleHint reach the
     * fragment that is now showing.
     */
    private void onTagClicked(int pos, int selId) {
        selectedPos = pos;
        showFragment(selectedPos);
        if (child != null) {
            child.setUserVisibleHint(true);
        }
        // With the appsFlyerEnabled flag off and a quote container as parent, every tag click asks
        // that container for a full-screen ad.
        if (!AppGlobals.appsFlyerEnabled && getParentFragment() instanceof QuoteContainerFragment) {
            ((QuoteContainerFragment) getParentFragment()).requestFullAd();
        }
    }

    public static EtfMenuFragment newInstance(String key) {
        EtfMenuFragment fragment = new EtfMenuFragment();
        Bundle bundle = fragment.getArguments() != null ? fragment.getArguments() : new Bundle();
        bundle.putString("key", key);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static EtfMenuFragment newInstance(String key, String code) {
        EtfMenuFragment fragment = newInstance(key);
        // code goes straight into the field and not into the arguments bundle.
        fragment.code = code;
        return fragment;
    }

    private void readArguments() {
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            menuKey = bundle.getString("key");
            // A value other than -1 is a one-time starting tag set by LinkRouter for news links.
            // Resetting it means only the next fragment to read it takes that tag.
            if (-1 != StockDataFiller.lastSortIndex) {
                selectedPos = StockDataFiller.lastSortIndex;
                StockDataFiller.lastSortIndex = -1;
            }
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        // Only message 106 triggers a refresh; any other message is ignored.
        if (msg.what == 106) {
            refresh();
        }
    }

    @Override
    public void sendRequest() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.com_talrotia_market_etf_menu_ly, null);
        // The arguments must be read before initViews, because setupTags builds the menu from
        // menuKey and the initial selection uses selectedPos.
        readArguments();
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        fragments.clear();
        menuItems.clear();
    }

    @Override
    public void refresh() {
        super.refresh();
        if (child != null) {
            child.refresh();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can run before onCreateView, so the arguments are read and the menu is built here
        // when needed.
        if (menuItems.isEmpty()) {
            readArguments();
            menuItems = buildMenuItems(menuKey);
        }
        // The cast holds because buildMenuItems adds only MarketETFWebviewCommonFrag instances.
        if (this.fragments != null && this.fragments.size() > selectedPos && this.fragments.get(selectedPos) != null) {
            ((MarketETFWebviewCommonFrag) this.fragments.get(selectedPos)).setUserVisibleHint(isVisibleToUser);
        }
    }

    protected ArrayList buildMenuItems(String menuKey) {
        ArrayList list = new ArrayList();
        ETFMenuEnum[] etfItems = null;
        // Only the HK news key (two entries) and the quote-related key (three entries) build
        // anything. Other keys return an empty list and add no fragments.
        if (ETFMenuEnum.ETF_HK_NEWS.getKey().equals(menuKey)) {
            etfItems = new ETFMenuEnum[]{ETFMenuEnum.ETF_HK_NEWS_CHILD_LIST, ETFMenuEnum.ETF_HK_NEWS_CHILD_COMMENTARY};
        } else if (ETFMenuEnum.ETF_QUOTE_RELATED.getKey().equals(menuKey)) {
            etfItems = new ETFMenuEnum[]{ETFMenuEnum.ETF_QUOTE_RELATED_CHILD_WARRANT, ETFMenuEnum.ETF_QUOTE_RELATED_CHILD_CBBC, ETFMenuEnum.ETF_QUOTE_RELATED_CHILD_THEMES};
        }
        if (etfItems != null) {
            for (ETFMenuEnum item : etfItems) {
                String otherParams = buildRelatedParams(item.getKey());
                Log.i("robin", "otherParams: " + otherParams);
                if (!StringUtil.isBlank(otherParams)) {
                    // The URL is the framing resource formatted with the item's URL suffix,
                    // followed by the related parameters.
                    String url = AppGlobals.getResString(StringRes2.com_talrotia_etf_framing, item.getUrl_suffix()) + otherParams;
                    fragments.add(MarketETFWebviewCommonFrag.newInstanceWithUrl(item.getKey(), url));
                } else {
                    fragments.add(MarketETFWebviewCommonFrag.newInstance(item.getKey()));
                }
                // Added in the same iteration as the fragment, which keeps tag index and fragment
                // index aligned.
                list.add(new SortPair(item.getKey(), item.getName()));
            }
        }
        return list;
    }
}
