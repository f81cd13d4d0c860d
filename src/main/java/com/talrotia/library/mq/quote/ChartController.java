/*
 * Runs a two-slot quote comparison screen: each slot has a header row (code, name, market label,
 * connect icons) above a child quote fragment, and the two slots' codes live in the static
 * firstCode and secondCode. onCreateView inflates the layout, then initViews wires the rows and
 * pull-to-refresh, setupFragments picks a child per slot (DualQuoteFragment for codes starting SH
 * or SZ, a TimedRefreshFragment detail pane for codes of at most five characters), and
 * requestIpoList fills or reuses the IPO cache. Tapping a code row records the slot in
 * selectedIndex and opens a search keypad; picking a code rebuilds that slot's pane and saves the
 * code to preferences. Quote data enters through updateRow, which fills a header from a
 * QuoteDetail, and updateQuoteData, which copies keyed response values into a QuoteDetail and
 * merges order-book entries into a caller's map. A pull refresh sets isRefreshing, fans out to
 * every non-null child, and is cleared when updateQuoteData posts message 102.
 */
package com.talrotia.library.market.quote;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.mq.SearchKeypadDialog;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LiveDataBus;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.TimedRefreshFragment;
import com.android.volley.Response;

import app.marketdata.MarketDataCache;
import app.model.HighLowRange;
import app.model.IndexedQuotes;
import app.model.IntervalSeries;
import app.model.LabelPair;
import app.model.PriceBar;
import app.model.PriceMetrics;
import app.model.QuoteHistory;
import app.model.RatioCalculator;
import app.model.StockQuote;
import app.model.TickRecord;
import app.raldelia.SouthboundUtils;
import app.res.DrawableRes;
import app.res.StringRes2;
import app.res.ViewIds;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Uses the swipe, isRefreshing, mHandler and keyboard fields without declaring them; they come
 * from RefreshContentFragment, and swipe must be assigned in initViews before any child is
 * attached, because attachFragment hands it to the children.
 */
public class ChartController extends RefreshContentFragment {
    /**
     * View references for one header row. initViews fills one holder per dual layout, looking up
     * the same view ids in each layout.
     */
    public class CodeHolder {
        LinearLayout codeLayout, nameBar;
        TransTextView codeText;
        ImageView codeTypeIcon, type1Icon;
        TransTextView nameText, marketText;
        public ImageView arrowView;
        public TransTextView changeView, changePerView, labelView;
    }

    /**
     * Static, so the codes outlive this instance and are read again by setupFragments on the next
     * onCreateView. "1" and "5" are the fallbacks restored when the user lacks access to an SH or
     * SZ code.
     */
    public static String firstCode = "1";
    public static String secondCode = "5";
    /**
     * Index 0 is the first slot and index 1 the second. The array stays null until initViews runs,
     * so updateRow and bindCodeRow must not be called before onCreateView.
     */
    public CodeHolder[] quoteRows;
    /**
     * Shown or hidden only by updateTipsVisibility, according to rowCount.
     */
    public TransTextView preTips;
    /**
     * Slot one maps to main_content_1 and slot two to main_content_2. A slot is meant to hold
     * either a DualQuoteFragment, for an SH/SZ code, or a detail pane, for an HK code, so
     * refreshAll and _refresh null-check all four fields.
     */
    public DualQuoteFragment firstSubFragment;
    public DualQuoteFragment secondSubFragment;
    public TimedRefreshFragment firstDetailFragment;
    public TimedRefreshFragment secondDetailFragment;
    public FrameLayout mainContentFrame;

    private LinearLayout firstDualLayout, secondDualLayout;
    public String[] pendingCodes;

    /**
     * selectedIndex stays -1 until a code row is tapped, and the keypad callback ignores any value
     * other than 0 or 1. rowCount is only read here, by updateTipsVisibility.
     */
    public int selectedIndex = -1, rowCount = 0;
    /**
     * Written by setRowState from bindCodeRow and read at click time by the codeTypeIcon listener,
     * which passes the sub mode and mode as switchMenu's type and subType.
     */
    private int firstCodeMode, secondCodeMode,
            firstCodeSubMode, secondCodeSubMode;
    private View rootView;
    /**
     * Static reference to the most recently created view, assigned in onCreateView before any
     * child fragment exists.
     */
    public static ChartController instance;
    /**
     * Field-id lists, one per kind of security. Many of these ids come back as map keys handled by
     * bindQuote, updateQuoteData and bindExtraQuote.
     */
    public String[] quoteFieldIdsAll = {"217", "227", "2", "3", "4",
            "34", "40", "36", "41", "42", "37",
            "54", "49", "38", "39", "86",
            "43", "9", "10", "84", "85",
            "55", "44", "78", "53", "52", "241", "223",
            "319", "11", "12", "286", "87", "422", "546", "319", "437", "419", "420", "435", "525"
    };
    public String[] quoteFieldIdsStocks = {"227", "2", "3", "4",
            "34", "40", "36", "41", "42", "37",
            "54", "49", "38", "39", "86",
            "84", "85", "289",
            "9", "10", "421", "56", "78",
            "11", "12", "53", "52",
            "241", "223",
            "319", "286", "87", "422", "546", "319", "437", "436", "419", "420"
    };
    public String[] quoteFieldIdsIndex = {"2", "3", "4",
            "34", "40", "36", "41", "42", "37",
            "54", "49", "38", "39", "86",
            "84", "85",
            "20", "200", "79", "75",
            "64", "66", "68", "76",
            "22", "80", "70",
            "9", "10", "11", "12",
            "53", "52", "241", "223",
            "319", "286", "87", "422", "546", "319", "437"
    };
    public String[] quoteFieldIdsFund = {"2", "3", "4",
            "34", "40", "36", "41", "42", "37",
            "54", "49", "38", "39", "86",
            "84", "85",
            "20", "203", "79", "75",
            "28", "202", "67", "76",
            "22", "80", "70",
            "9", "10", "11", "12",
            "53", "52", "241", "223",
            "319", "234", "286", "87", "422", "546", "319", "437"
    };
    public String[] quoteFieldIdsWarrant = {"85", "2", "3",
            "4", "34", "40",
            "36", "41", "42",
            "37", "54", "49",
            "38", "325", "59",
            "9", "10", "326",
            "18", "11", "12",
            "53", "52", "318",
            "315", "319", "286",
            "422", "319", "438",
            "435", "525"
    };
    /**
     * Three ids, all of them keys that bindQuote formats (34 as change, 40 as open price, 36 as
     * market).
     */
    public String[] quoteFieldIdsSmall = {"34", "36", "40"};

    /**
     * Called from onResume, so every return to this screen re-applies the host toolbar state. It
     * acts only when the current fragment is a QuoteMainFragment: the refresh icon is shown only
     * in manual (HAND) update mode, and the other four icons are hidden.
     */
    private void hideRefreshViews() {
        BaseFragment current = AppJumpUtil.currentFragment;
        if (current instanceof QuoteMainFragment) {
            QuoteMainFragment main = (QuoteMainFragment) current;

            main.addIcon.setVisibility(View.GONE);

            main.refresh.setVisibility(SettingHelper.updateType == SettingHelper.HAND ? View.VISIBLE : View.GONE);
            main.search.setVisibility(View.GONE);
            main.alertIcon.setVisibility(View.GONE);
            main.highlightIcon.setVisibility(View.GONE);
        }
    }

    /**
     * bindCodeRow calls this with (0,1) for type 1 codes, (0,0) for type 0 and (1,1) for type 2.
     * Indexes other than 0 and 1 change nothing. For example, a type 2 code in row 1 later makes a
     * codeTypeIcon tap call switchMenu(1, 1).
     */
    private void setRowState(int index, int subMode, int mode) {
        if (index == 0) {
            firstCodeSubMode = subMode;
            firstCodeMode = mode;
        }
        if (index == 1) {
            secondCodeSubMode = subMode;
            secondCodeMode = mode;
        }
    }

    /**
     * Must run after rootView is inflated and before setupFragments, since attachFragment reads
     * the swipe field assigned here.
     */
    private void initViews() {

        // The tips_hkex notice is made visible only when the app is not in real-time mode. Nothing
        // here hides it again.
        if (!AppJumpUtil.isRealTime()) {
            rootView.findViewById(app.res.ViewIds.tips_hkex).setVisibility(View.VISIBLE);
        }


        swipe = rootView.findViewById(app.res.ViewIds.refresh_layout);
        // Pulling is enabled only in manual update mode, and the refresh listener is registered
        // only then, so in automatic mode a pull gesture triggers nothing.
        if (SettingHelper.updateType == SettingHelper.HAND) {
            swipe.setPullable(true);
        } else {
            swipe.setPullable(false);
        }
        if (swipe.getPullable()) {
            swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Set before refreshAll so that refreshFragment flags each child as refreshing
                    // instead of showing its loading overlay. It is cleared when _refreshUI
                    // handles message 102.
                    isRefreshing = true;
                    refreshAll();
                }
            });
        }


        preTips = rootView.findViewById(app.res.ViewIds.tips_pre);

        mainContentFrame = rootView.findViewById(app.res.ViewIds.main_content_1);

        firstDualLayout = rootView.findViewById(app.res.ViewIds.dual_quote_main_content_1);
        secondDualLayout = rootView.findViewById(app.res.ViewIds.dual_quote_main_content_2);
        // Both row layouts reuse the same child view ids, so one loop binds both holders by
        // position.
        LinearLayout[] rows = {firstDualLayout, secondDualLayout};
        quoteRows = new CodeHolder[]{new CodeHolder(), new CodeHolder()};
        for (int i = 0; i < rows.length; i++) {
            View current = rows[i];
            quoteRows[i].codeLayout = current.findViewById(app.res.ViewIds.code_ll);
            quoteRows[i].codeText = current.findViewById(app.res.ViewIds.code);
            quoteRows[i].marketText = current.findViewById(app.res.ViewIds.a_type);
            quoteRows[i].nameText = current.findViewById(app.res.ViewIds.name);
            quoteRows[i].codeTypeIcon = current.findViewById(app.res.ViewIds.codetype);
            quoteRows[i].type1Icon = current.findViewById(app.res.ViewIds.type1);
            quoteRows[i].arrowView = current.findViewById(app.res.ViewIds.arrow);
            quoteRows[i].changeView = current.findViewById(app.res.ViewIds.change);
            quoteRows[i].changePerView = current.findViewById(app.res.ViewIds.change_per);
            quoteRows[i].labelView = current.findViewById(app.res.ViewIds.nominal);
            // Final copy of the loop index, captured by the click listeners to tell the rows
            // apart.
            final int index = i;
            // The modes are read when the click happens, not when the listener is created, so the
            // tap reflects the most recent bindCodeRow for that row.
            quoteRows[i].codeTypeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (index == 0) {
                        switchMenu(firstCodeSubMode, firstCodeMode);
                    } else {
                        switchMenu(secondCodeSubMode, secondCodeMode);
                    }
                }
            });
            // The second icon opens the same menu for either row, with type 1 and subType 0.
            quoteRows[i].type1Icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switchMenu(1, 0);
                }
            });

            AppJumpUtil.setViewSize(quoteRows[i].type1Icon, 0, 20);
            AppJumpUtil.setViewSize(quoteRows[i].codeTypeIcon, 0, 20);

            quoteRows[i].nameBar = current.findViewById(app.res.ViewIds.code_name_bar);
            AppJumpUtil.setViewSize(quoteRows[i].nameBar, ViewGroup.LayoutParams.MATCH_PARENT, 32);
            AppJumpUtil.setScaledTextSize(quoteRows[i].nameText, 16f);

            // selectedIndex must be set before the keypad opens, because onCodeSelected uses it to
            // decide which row and slot to change.
            quoteRows[i].codeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppJumpUtil.logEvent("Click", "Quote_CodeSearchIcon");
                    AppJumpUtil.logEvent("Click",  (RevampUtils.swipeBackEnabled?RevampUtils.versionTag:"") + "Quote_DualQuote_CodeSearchIcon");

                    selectedIndex = index;
                    showPopupBar(true);
                }
            });
        }
    }

    /**
     * Returns early without navigating when subType is 0 and isGroupZero holds, or when subType is
     * nonzero and isTradeZero holds. In the revamp path, with a SwipeBackActivity current, it
     * defers to RevampUtils. Otherwise it writes the two SouthboundUtils statics before switching
     * the main menu to 91 with the given type.
     */
    private void switchMenu(final int type, final int subType) {
        if ((subType == 0 && LoginState.isGroupZero()) || (subType != 0 && LoginState.isTradeZero())) return;
        if (RevampUtils.swipeBackEnabled && AppJumpUtil.currentActivity instanceof SwipeBackActivity){
            RevampUtils.openRaldeLiaRevamp(type,subType);
        }else{
            // Hides the secondary base first, but only when the current menu id is already 91.
            if (ModuleManager.curMenuId == 91){
                AppJumpUtil.getMenuCallback().hideSecBase(false);
            }
            SouthboundUtils.noSelection = subType;
            SouthboundUtils.holdingsTabIndex = type;
            ModuleManager.changeMainMenuByChild(91, type);
        }

    }


    /**
     * The two SH/SZ tags get a market prefix, with two spaces between only when checkLan(ENG) is
     * true, or else a single leading space. Other tags show the bare name.
     */
    private void setCodeName(String line, String codeName, int currentPosition, String marketType) {
        // updateRow passes its own codeName argument here as line and the item's last-price text
        // as codeName. For the code1/code2 tags with a market string M, English shows "M  name"
        // and other languages "Mname"; with no market string the result is " name".
        if ("code1".equals(line) || "code2".equals(line)) {
            if (!TextUtils.isEmpty(marketType)) {
                quoteRows[currentPosition].nameText.setText(marketType + (SettingHelper.checkLan(SettingHelper.ENG) ? "  " : "") + codeName);
            } else {
                quoteRows[currentPosition].nameText.setText(" " + codeName);
            }
        } else {
            quoteRows[currentPosition].nameText.setText(codeName);
        }
    }

    private void setupFragments() {
        // && binds tighter than ||, so this reads (SH and no group-two access) or (SZ and no
        // trade-two access). Either case resets the slot to its default code before any pane is
        // chosen.
        if (((firstCode.startsWith("SH") && !LoginState.isGroupTwo()) || firstCode.startsWith("SZ") && !LoginState.isTradeTwo())) {
            firstCode = "1";
        }

        if (((secondCode.startsWith("SH") && !LoginState.isGroupTwo()) || secondCode.startsWith("SZ") && !LoginState.isTradeTwo())) {
            secondCode = "5";
        }

        // Four combinations are covered: SH/SZ + SH/SZ, HK + HK (length at most 5), SH/SZ + HK,
        // and HK + SH/SZ. A code that neither starts with SH/SZ nor fits in five characters
        // matches no branch, and then neither slot gets a pane. For example, "SZ000001" with "700"
        // takes the third branch.
        if ((firstCode.startsWith("SH") || firstCode.startsWith("SZ")) && (secondCode.startsWith("SH") || secondCode.startsWith("SZ"))) {// both codes are SH/SZ
            // The tags code1/code2 mark SH/SZ panes and code3/code4 mark HK panes for slots one
            // and two. attachFragment must run before replaceChildFragment, because fragment
            // arguments cannot be set once the fragment is added and its state saved.
            attachFragment(firstSubFragment = new DualQuoteFragment(), "code1");
            AppJumpUtil.replaceChildFragment(ChartController.this, app.res.ViewIds.main_content_1, firstSubFragment);
            attachFragment(secondSubFragment = new DualQuoteFragment(), "code2");
            AppJumpUtil.replaceChildFragment(ChartController.this, app.res.ViewIds.main_content_2, secondSubFragment);
        } else if (firstCode.length() <= 5 && secondCode.length() <= 5) {// both codes are HK

            // Users with extra access get StockQuoteFragment2, everyone else DualQuoteFragment2;
            // both are held as TimedRefreshFragment. The same choice is repeated wherever an HK
            // pane is built.
            if (LoginManager.isExtraAccess())
                firstDetailFragment = new StockQuoteFragment2();
            else
                firstDetailFragment = new DualQuoteFragment2();
            attachFragment(firstDetailFragment, "code3");
            AppJumpUtil.replaceChildFragment(ChartController.this, app.res.ViewIds.main_content_1, firstDetailFragment);

            if (LoginManager.isExtraAccess())
                secondDetailFragment = new StockQuoteFragment2();
            else
                secondDetailFragment = new DualQuoteFragment2();
            attachFragment(secondDetailFragment, "code4");
            AppJumpUtil.replaceChildFragment(ChartController.this, app.res.ViewIds.main_content_2, secondDetailFragment);
        } else if ((firstCode.startsWith("SH") || firstCode.startsWith("SZ")) && secondCode.length() <= 5) {// SH/SZ first code and HK second code
            attachFragment(firstSubFragment = new DualQuoteFragment(), "code1");
            AppJumpUtil.replaceChildFragment(ChartController.this, app.res.ViewIds.main_content_1, firstSubFragment);

            if (LoginManager.isExtraAccess())
                secondDetailFragment = new StockQuoteFragment2();
            else
                secondDetailFragment = new DualQuoteFragment2();
            attachFragment(secondDetailFragment, "code4");
            AppJumpUtil.replaceChildFragment(ChartController.this, app.res.ViewIds.main_content_2, secondDetailFragment);
        } else if ((secondCode.startsWith("SH") || secondCode.startsWith("SZ")) && firstCode.length() <= 5) {// HK first code and SH/SZ second code
            if (LoginManager.isExtraAccess())
                firstDetailFragment = new StockQuoteFragment2();
            else
                firstDetailFragment = new DualQuoteFragment2();
            attachFragment(firstDetailFragment, "code3");
            AppJumpUtil.replaceChildFragment(ChartController.this, app.res.ViewIds.main_content_1, firstDetailFragment);

            attachFragment(secondSubFragment = new DualQuoteFragment(), "code2");
            AppJumpUtil.replaceChildFragment(ChartController.this, app.res.ViewIds.main_content_2, secondSubFragment);
        }
    }

    /**
     * Picks the row layout from AppJumpUtil.getStockType: type 1 shows the sh_short label with the
     * code zero-padded to 6, type 0 hides the label and pads to 5, and type 2 shows the sz_short
     * label and pads to 6. For example, a type 0 code "700" is shown as "00700". Any other type
     * leaves the code text and modes untouched.
     */
    private void bindCodeRow(int index, String code, QuoteDetail item) {
        String regionType = null, postMarket, preMarket;
        if (AppJumpUtil.getStockType(code) == 1) {
            quoteRows[index].codeText.setTextSize(16);
            // getNav holds the raw value of key 319 stored by bindQuote. Only "C" and "E" change
            // the icon; any other value leaves it in whatever state the keypad callback last set,
            // which is hidden.
            regionType = item.getNav();
            setRowState(index, 0, 1);
            if (!TextUtils.isEmpty(regionType)) {
                if ("C".equals(regionType)) {
                    quoteRows[index].codeTypeIcon.setVisibility(View.VISIBLE);
                    quoteRows[index].codeTypeIcon.setImageResource(app.res.DrawableRes.com_talrotia_connect_hk_sh);
                } else if ("E".equals(regionType)) {
                    quoteRows[index].codeTypeIcon.setVisibility(View.VISIBLE);
                    quoteRows[index].codeTypeIcon.setImageResource(app.res.DrawableRes.com_talrotia_connect_sh_hk_grey);
                }
            }
            quoteRows[index].marketText.setVisibility(View.VISIBLE);
            quoteRows[index].marketText.setText(AppJumpUtil.getResString(app.res.StringRes2.com_talrotia_sh_short));
            quoteRows[index].codeText.setText(StringUtil.padLeftZeros(code, 6));
        } else if (AppJumpUtil.getStockType(code) == 0) {
            quoteRows[index].codeText.setTextSize(18);
            regionType = item.getNav();
            setRowState(index, 0, 0);
            if (!TextUtils.isEmpty(regionType)) {
                if ("C".equals(regionType)) {
                    quoteRows[index].codeTypeIcon.setVisibility(View.VISIBLE);
                    quoteRows[index].codeTypeIcon.setImageDrawable(AppJumpUtil.getDrawableSafe(app.res.DrawableRes.com_talrotia_connect_hk_sh));
                } else if ("E".equals(regionType)) {
                    quoteRows[index].codeTypeIcon.setVisibility(View.VISIBLE);
                    quoteRows[index].codeTypeIcon.setImageDrawable(AppJumpUtil.getDrawableSafe(app.res.DrawableRes.com_talrotia_connect_hk_sh_grey));
                }
            }
            quoteRows[index].marketText.setVisibility(View.GONE);
            quoteRows[index].codeText.setText(StringUtil.padLeftZeros(code, 5));
        } else if (AppJumpUtil.getStockType(code) == 2) {
            quoteRows[index].codeText.setTextSize(16);
            postMarket = item.getPostMarket();
            regionType = item.getNav();
            setRowState(index, 1, 1);
            if (!TextUtils.isEmpty(regionType)) {
                if ("C".equals(regionType)) {
                    quoteRows[index].codeTypeIcon.setVisibility(View.VISIBLE);
                    // In the C case, a post-market value of exactly "P" swaps in the pro variant
                    // of the icon.
                    if (!TextUtils.isEmpty(postMarket) && "P".equals(postMarket))
                        quoteRows[index].codeTypeIcon.setImageResource(app.res.DrawableRes.com_talrotia_connect_sz_pro);
                    else
                        quoteRows[index].codeTypeIcon.setImageResource(app.res.DrawableRes.com_talrotia_connect_hk_sz);
                } else if ("E".equals(regionType)) {
                    quoteRows[index].codeTypeIcon.setVisibility(View.VISIBLE);
                    quoteRows[index].codeTypeIcon.setImageDrawable(AppJumpUtil.getDrawableSafe(app.res.DrawableRes.com_talrotia_connect_sz_hk_grey));
                }
            }
            quoteRows[index].marketText.setVisibility(View.VISIBLE);
            quoteRows[index].marketText.setText(AppJumpUtil.getResString(app.res.StringRes2.com_talrotia_sz_short));
            quoteRows[index].codeText.setText(StringUtil.padLeftZeros(code, 6));
        }

        // getDateRaw is set from key 437, which updateQuoteData reads only for index 1. This
        // method only ever shows type1Icon; hiding it is left to the keypad callback.
        preMarket = item.getDateRaw();
        if (!TextUtils.isEmpty(preMarket)) {
            if ("C".equals(preMarket)) {
                quoteRows[index].type1Icon.setVisibility(View.VISIBLE);
                quoteRows[index].type1Icon.setImageDrawable(AppJumpUtil.getDrawableSafe(app.res.DrawableRes.com_talrotia_connect_hk_sz));
            } else if ("E".equals(preMarket)) {
                quoteRows[index].type1Icon.setVisibility(View.VISIBLE);
                quoteRows[index].type1Icon.setImageDrawable(AppJumpUtil.getDrawableSafe(app.res.DrawableRes.com_talrotia_connect_hk_sz_grey));
            }
        }
    }

    /**
     * When the IPO map is null or empty, this fetches the list from a URL taken from a string
     * resource plus the language, stores the parsed map and then posts new_hk_ipo_refresh. When
     * the map already has entries, it posts at once. On a request error the error listener runs
     * and nothing is posted.
     */
    private void requestIpoList() {
        if (MarketDataCache.syncMap == null || MarketDataCache.syncMap.isEmpty()) {
            String line = AppJumpUtil.getResString(app.res.StringRes2.com_talrotia_listipo_rt) + "&lang=" + SettingHelper.getLang();
            RequestCommand.send4StringData(new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    MarketDataCache.setSyncMap(QuoteHelper.parseIpoMap(response));
                    LiveDataBus.getInstance().with("new_hk_ipo_refresh").setValue(true);
                }
            }, new AppJumpUtil.RefreshErrorListener(), line, "");
        } else {
            LiveDataBus.getInstance().with("new_hk_ipo_refresh").setValue(true);
        }
    }

    /**
     * Pull-to-refresh entry point. For each existing pane it first sets the refreshing or loading
     * state, then asks that pane to send its own request.
     */
    public void refreshAll() {
        if (firstDetailFragment != null) {
            refreshFragment(firstDetailFragment);
            firstDetailFragment.sendRequest();
        }
        if (secondDetailFragment != null) {
            refreshFragment(secondDetailFragment);
            secondDetailFragment.sendRequest();
        }
        if (firstSubFragment != null) {
            refreshFragment(firstSubFragment);
            firstSubFragment.sendRequest();
        }
        if (secondSubFragment != null) {
            refreshFragment(secondSubFragment);
            secondSubFragment.sendRequest();
        }
    }


    /**
     * Hands the same response list to every non-null child; each child is expected to pick out its
     * own data.
     */
    @Override
    public void _refresh(List response) {
        if (firstSubFragment != null) {
            firstSubFragment._refresh(response);
        }
        if (firstDetailFragment != null) {
            firstDetailFragment._refresh(response);
        }
        if (secondSubFragment != null) {
            secondSubFragment._refresh(response);
        }
        if (secondDetailFragment != null) {
            secondDetailFragment._refresh(response);
        }
    }

    /**
     * Message 102 ends a pull refresh (posted by updateQuoteData). 666 and 777 throw away and
     * rebuild the HK pane of slot one or slot two, with its loading indicator shown.
     */
    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            case 102:
                if (isRefreshing)
                    isRefreshing = false;
                break;
            case 666:
                firstDetailFragment = null;
                if (LoginManager.isExtraAccess())
                    firstDetailFragment = new StockQuoteFragment2();
                else
                    firstDetailFragment = new DualQuoteFragment2();
                firstDetailFragment.setLoadingVisibility(true);
                attachFragment(firstDetailFragment, "code3");
                AppJumpUtil.replaceChildFragment(ChartController.this, app.res.ViewIds.main_content_1, firstDetailFragment);
                break;
            case 777:
                secondDetailFragment = null;
                if (LoginManager.isExtraAccess())
                    secondDetailFragment = new StockQuoteFragment2();
                else
                    secondDetailFragment = new DualQuoteFragment2();
                secondDetailFragment.setLoadingVisibility(true);
                attachFragment(secondDetailFragment, "code4");
                AppJumpUtil.replaceChildFragment(ChartController.this, app.res.ViewIds.main_content_2, secondDetailFragment);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated root is kept in rootView because initViews looks up every view through it.
        rootView = inflater.inflate(app.res.LayoutRes.com_talrotia_dualquote_frag, null);

        instance = this;

        // The order is required: initViews creates swipe and quoteRows, setupFragments hands swipe
        // to the new children, and the IPO request runs last.
        initViews();
        setupFragments();
        requestIpoList();
        return createView(rootView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses any open search keypad so it does not outlive the view it is anchored to.
        showPopupBar(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        hideRefreshViews();
        AppJumpUtil.logScreen((RevampUtils.swipeBackEnabled ? RevampUtils.versionTag : "") + "Quote_DualQuote");
    }

    /**
     * Only calls the empty setLoadingVisibility override, so this container makes no request of
     * its own; the data requests come from the children through refreshAll.
     */
    @Override
    public void sendRequest() {
        setLoadingVisibility(false);
    }

    public void removeFragment(TimedRefreshFragment fragment) {
        getChildFragmentManager().beginTransaction().remove(fragment);
    }

    /**
     * Stores the slot tag under the "hkSsFrag" argument and gives DualQuoteFragment and
     * DualQuoteFragment2 children this screen's swipe layout, so they can drive the shared pull
     * state.
     */
    public void attachFragment(TimedRefreshFragment fragment, String tag) {
        Bundle bundle = new Bundle();
        bundle.putString("hkSsFrag", tag);
        fragment.setArguments(bundle);
        if (fragment instanceof DualQuoteFragment2) {
            ((DualQuoteFragment2) fragment).setSwipe(swipe);
        }
        if (fragment instanceof DualQuoteFragment) {
            ((DualQuoteFragment) fragment).setSwipe(swipe);
        }
    }

    /**
     * During a pull refresh the child is only flagged as refreshing, so the swipe spinner is the
     * one indicator. Otherwise the child shows its own loading overlay.
     */
    private void refreshFragment(RefreshContentFragment fragment) {
        if (isRefreshing) fragment.isRefreshing = true;
        else fragment.setLoadingVisibility(true);
    }

    /**
     * The keypad is built once, on first use, and later openings only refresh its search state. It
     * is anchored to the bottom of this fragment's view. Passing false dismisses it if it exists,
     * and the dialog's own onDismiss routes back here with false.
     */
    protected void showPopupBar(boolean show) {
        if (show) {
            if (keyboard == null) {
                keyboard = new SearchKeypadDialog.Builder()
                        .setCallback(new SearchKeypadDialog.SearchCallback() {

                            @Override
                            public void onDismiss() {
                                showPopupBar(false);
                            }

                            @Override
                            public void onCodeSelected(String code) {
                                AppJumpUtil.logEvent("Quote",  (RevampUtils.swipeBackEnabled ? RevampUtils.versionTag : "") + "DualQuote_ChgCode");
                                // Only rows 0 and 1 are handled. With selectedIndex still -1 a
                                // chosen code is dropped, and nothing is saved.
                                if (selectedIndex == 0) {
                                    // Both connect icons are hidden first, because bindCodeRow
                                    // only ever makes them visible and would otherwise leave the
                                    // previous code's icons showing.
                                    quoteRows[selectedIndex].codeTypeIcon.setVisibility(View.GONE);
                                    quoteRows[selectedIndex].type1Icon.setVisibility(View.GONE);
                                    // The shared static changes before the pane is rebuilt, and is
                                    // saved to preferences at the end of this branch.
                                    firstCode = code;

                                    // An SH/SZ code always gets a DualQuoteFragment in
                                    // main_content_1, whether it replaces an earlier SH/SZ pane or
                                    // an HK pane. If neither field is set, nothing is rebuilt.
                                    if (firstCode.startsWith("SH") || firstCode.startsWith("SZ")) {
                                        if (firstSubFragment != null) {
                                            removeFragment(firstSubFragment);
                                            firstSubFragment = null;

                                            firstSubFragment = new DualQuoteFragment();
                                            firstSubFragment.setLoadingVisibility(true);
                                            attachFragment(firstSubFragment, "code1");
                                            AppJumpUtil.replaceChildFragment(ChartController.this, app.res.ViewIds.main_content_1, firstSubFragment);
                                        }
                                        if (firstDetailFragment != null) {
                                            removeFragment(firstDetailFragment);
                                            firstDetailFragment = null;

                                            firstSubFragment = new DualQuoteFragment();
                                            firstSubFragment.setLoadingVisibility(true);
                                            attachFragment(firstSubFragment, "code1");
                                            AppJumpUtil.replaceChildFragment(ChartController.this, app.res.ViewIds.main_content_1, firstSubFragment);
                                        }
                                    } else {
                                        // HK codes
                                        if (firstCode.length() <= 5) {
                                            // Only codes of at most five characters rebuild the
                                            // slot as an HK pane. A longer code without the SH/SZ
                                            // prefix still updates firstCode and is saved, but
                                            // leaves the current pane in place.
                                            if (firstSubFragment != null) {
                                                removeFragment(firstSubFragment);
                                                firstSubFragment = null;

                                                if (LoginManager.isExtraAccess())
                                                    firstDetailFragment = new StockQuoteFragment2();
                                                else
                                                    firstDetailFragment = new DualQuoteFragment2();
                                                firstDetailFragment.setLoadingVisibility(true);
                                                attachFragment(firstDetailFragment, "code3");
                                                AppJumpUtil.replaceChildFragment(ChartController.this, app.res.ViewIds.main_content_1, firstDetailFragment);
                                            }
                                            if (firstDetailFragment != null) {
                                                removeFragment(firstDetailFragment);
                                                firstDetailFragment = null;

                                                if (LoginManager.isExtraAccess())
                                                    firstDetailFragment = new StockQuoteFragment2();
                                                else
                                                    firstDetailFragment = new DualQuoteFragment2();
                                                firstDetailFragment.setLoadingVisibility(true);
                                                attachFragment(firstDetailFragment, "code3");
                                                AppJumpUtil.replaceChildFragment(ChartController.this, app.res.ViewIds.main_content_1, firstDetailFragment);
                                            }
                                        }
                                    }
                                    // Saved under searchCode1 with a synchronous commit, through
                                    // saveSearchCode.
                                    saveSearchCode("searchCode1", firstCode);
                                } else if (selectedIndex == 1) {
                                    quoteRows[selectedIndex].codeTypeIcon.setVisibility(View.GONE);
                                    quoteRows[selectedIndex].type1Icon.setVisibility(View.GONE);
                                    secondCode = code;

                                    // Mirrors the slot-one logic for row 1, using the code2/code4
                                    // tags and main_content_2.
                                    if (secondCode.startsWith("SH") || secondCode.startsWith("SZ")) {
                                        if (secondSubFragment != null) {
                                            removeFragment(secondSubFragment);
                                            secondSubFragment = null;

                                            secondSubFragment = new DualQuoteFragment();
                                            secondSubFragment.setLoadingVisibility(true);
                                            attachFragment(secondSubFragment, "code2");
                                            AppJumpUtil.replaceChildFragment(ChartController.this, app.res.ViewIds.main_content_2, secondSubFragment);
                                        }
                                        if (secondDetailFragment != null) {
                                            removeFragment(secondDetailFragment);
                                            secondDetailFragment = null;

                                            secondSubFragment = new DualQuoteFragment();
                                            secondSubFragment.setLoadingVisibility(true);
                                            attachFragment(secondSubFragment, "code2");
                                            AppJumpUtil.replaceChildFragment(ChartController.this, app.res.ViewIds.main_content_2, secondSubFragment);
                                        }
                                    } else {
                                        // HK codes
                                        if (secondCode.length() <= 5) {
                                            if (secondSubFragment != null) {
                                                removeFragment(secondSubFragment);
                                                secondSubFragment = null;

                                                if (LoginManager.isExtraAccess())
                                                    secondDetailFragment = new StockQuoteFragment2();
                                                else
                                                    secondDetailFragment = new DualQuoteFragment2();
                                                secondDetailFragment.setLoadingVisibility(true);
                                                attachFragment(secondDetailFragment, "code4");
                                                AppJumpUtil.replaceChildFragment(ChartController.this, app.res.ViewIds.main_content_2, secondDetailFragment);
                                            }
                                            if (secondDetailFragment != null) {
                                                removeFragment(secondDetailFragment);
                                                secondDetailFragment = null;

                                                if (LoginManager.isExtraAccess())
                                                    secondDetailFragment = new StockQuoteFragment2();
                                                else
                                                    secondDetailFragment = new DualQuoteFragment2();
                                                secondDetailFragment.setLoadingVisibility(true);
                                                attachFragment(secondDetailFragment, "code4");
                                                AppJumpUtil.replaceChildFragment(ChartController.this, app.res.ViewIds.main_content_2, secondDetailFragment);
                                            }
                                        }
                                    }
                                    // Saved under searchCode2, the key for the second slot.
                                    saveSearchCode("searchCode2", secondCode);
                                }
                            }

                        })
                        .setKeypadLockable(true)
                        .setUsRestricted(true)
                        .build();
            } else {
                // Reusing the dialog keeps the callback built above, which reads selectedIndex
                // when a code is chosen rather than when the dialog was built.
                keyboard.refreshSearch();
            }
            keyboard.showFromAnchor(getView(), Gravity.BOTTOM, 0, 0);
        } else {
            if (keyboard != null) {
                keyboard.dismiss();
            }
        }
    }


    /**
     * Saves the selected search code in the general preferences.
     **/
    public void saveSearchCode(String key, String val) {
        // commit writes the preference synchronously on the calling thread, unlike apply.
        AppJumpUtil.getGeneralPreferences().edit()
                .putString(key, val).commit();
    }

    /**
     * Makes the row visible, lets bindCodeRow set the code text, icons and modes, and then sets
     * the name. The market string comes from getHigh52w, which updateQuoteData sets from key 315
     * for index 0 and key 223 for index 1. The name is left unchanged while the last-price text is
     * empty.
     */
    public void updateRow(String code, int index, QuoteDetail item, String codeName) {
        quoteRows[index].codeLayout.setVisibility(View.VISIBLE);

        if (index == 0) {
            bindCodeRow(0, code, item);
        }
        if (index == 1) {
            bindCodeRow(1, code, item);
        }

        String marketType = item.getHigh52w();
        if (!TextUtils.isEmpty(item.getLastPrice())) {
            setCodeName(codeName, item.getLastPrice(), index, marketType);
        }
    }

    /**
     * Changes visibility only when it disagrees with rowCount: visible when rowCount is positive,
     * gone when it is zero or negative. Does nothing before initViews has set preTips.
     */
    public void updateTipsVisibility() {
        if (preTips != null) {
            if (rowCount > 0 && preTips.getVisibility() == View.GONE) {
                preTips.setVisibility(View.VISIBLE);
            }
            if (rowCount <= 0 && preTips.getVisibility() == View.VISIBLE) {
                preTips.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Left empty, so this container never shows a loading indicator of its own; each child pane
     * handles loading itself.
     */
    @Override
    public void setLoadingVisibility(boolean show) {

    }

    /**
     * Message 102 is posted before the empty check, so a pull spinner stops even when the response
     * has no data. The shared keys go through bindQuote with precision 3, then the index decides
     * which other keys apply, and for index 1 so does stockType. Any exception is printed and ends
     * processing; values already written stay on the QuoteDetail.
     */
    public void updateQuoteData(Map result, int index, QuoteDetail item, String codeName, int stockType, Map notations, ConcurrentHashMap newQuotes) {
        try {
            if (swipe.getPullable() && isRefreshing) {
                mHandler.sendEmptyMessage(102);
            }
            if (result == null || result.size() <= 0) {
                return;
            }
            QuoteDetail quoteDetail;
            if (index == 0) {
                quoteDetail = bindQuote(result, item, 3, notations);
            } else {
                quoteDetail = bindQuote(result, item, 3, notations);
            }
            if (result.containsKey("87")) {
                // Every instanceof check here stores null when the value has the wrong type,
                // rather than throwing.
                quoteDetail.setChart(result.get("87") == null || !(result.get("87") instanceof HighLowRange) ? null : ((HighLowRange) result.get("87")));
            }

            if (result.containsKey("88")) {
                quoteDetail.setNews(result.get("88") == null || !(result.get("88") instanceof PriceMetrics) ? null : ((PriceMetrics) result.get("88")));
            }

            if (result.containsKey("535")) {
                quoteDetail.mergeRatingInfo(result.get("535") == null || !(result.get("535") instanceof LabelPair) ? null : ((LabelPair) result.get("535")));
            }

            // Index 0 and index 1 read separate key sets. Any other index gets only the bindQuote
            // keys and keys 87, 88 and 535.
            if (index == 0) {
                if (result.containsKey("438")) {
                    quoteDetail.setPostMarket(QuoteHelper.getMapValue(result, "438"));
                }
                // When both keys are present, the chart from key 158 replaces the one set from key
                // 87 above.
                if (result.containsKey("158")) {
                    quoteDetail.setChart(result.get("158") == null || !(result.get("158") instanceof HighLowRange) ? null : ((HighLowRange) result.get("158")));
                }

                if (result.containsKey("325")) {
                    quoteDetail.setBidSize(result.get("325") == null ? "" : StringUtil.formatFixed(result.get("325"), 3));
                }
                if (result.containsKey("59")) {
                    quoteDetail.setQuoteType(result.get("59") == null ? "" : StringUtil.formatFixed(result.get("59"), 3));
                }
                if (result.containsKey("324S1")) {
                    if (result.get("324S1") == null || !(result.get("324S1") instanceof PriceBar)) {
                        quoteDetail.setTradeTime(null);
                    } else {
                        PriceBar q = (PriceBar) result.get("324S1");
                        String outstr = null;
                        if (null == q) {
                            outstr = null;
                        } else {
                            // The close is scaled by 100 before it is formatted to three places
                            // and given a percent sign; for example, a close of 0.0125 is
                            // formatted from 1.25.
                            outstr = StringUtil.formatFixed(q.getClose() * 100.0, 3) + "%";
                            // An empty formatted string is stored as null rather than "".
                            if (TextUtils.isEmpty(outstr)) outstr = null;
                        }
                        quoteDetail.setTradeTime(outstr);
                    }
                }
                if (result.containsKey("326")) {
                    quoteDetail.setAskSize(result.get("326") == null ? "" : StringUtil.formatFixed(result.get("326"), 3));
                }
                if (result.containsKey("OrderRatioAH")) {
                    quoteDetail.setSummary(result.get("OrderRatioAH") == null || !(result.get("OrderRatioAH") instanceof RatioCalculator) ? null : StringUtil.formatDecimal(((RatioCalculator) result.get("OrderRatioAH")).getRatio(), 3, true));
                }
                if (result.containsKey("18")) {
                    quoteDetail.setPrevClose(result.get("18") == null ? null : StringUtil.formatEnUnits(StringUtil.toLongOrNull(result.get("18")), 2));
                }
                if (result.containsKey("315")) {
                    quoteDetail.setHigh52w(QuoteHelper.getTrimmedValue(result));
                }
                // Only positions 0 to 9 are checked, each merged into newQuotes under an Integer
                // key. setLoaded(true) runs even when none of the ten positions is present.
                if (result.containsKey("318") && (result.get("318") != null) && (result.get("318") instanceof IndexedQuotes)) {
                    IndexedQuotes detailRT318 = (IndexedQuotes) result.get("318");
                    for (int i = 0; i < 10; i++) {
                        if (detailRT318.containsQuote(i)) {
                            mergeOrderBook(newQuotes, i, detailRT318.getQuote(i));
                        }
                    }
                    quoteDetail.setLoaded(true);
                }

            } else if (index == 1) {
                if (result.containsKey("217")) {
                    quoteDetail.setYieldText(QuoteHelper.getMapValue(result, "217"));
                }
                if (result.containsKey("437")) {
                    quoteDetail.setDateRaw(QuoteHelper.getMapValue(result, "437"));
                }

                if (result.containsKey("39")) {
                    quoteDetail.setLow52w(result.get("39") == null ? "" : result.get("39").toString());
                }

                // "|" is turned into "/", and the two parts are swapped and formatted. For
                // example, "100|250" becomes formatFixed(250,3) + "/" + formatFixed(100,3), and a
                // lone "100" becomes "/" + formatFixed(100,3). Three or more parts keep the
                // slash-joined raw string. A non-String value throws at the cast, and the outer
                // catch then skips every key after this one.
                if (result.containsKey("86")) {
                    String volume = "";
                    if (result.get("86") != null) {
                        volume = (String) result.get("86");
                        volume = volume.replace("|", "/");
                        String[] volumeArr = volume.split("/");
                        if (volumeArr.length == 2) {
                            volume = StringUtil.formatFixed(volumeArr[1], 3) + "/" + StringUtil.formatFixed(volumeArr[0], 3);
                        } else if (volumeArr.length == 1)
                            volume = "/" + StringUtil.formatFixed(volumeArr[0], 3);
                    }
                    quoteDetail.setVolume(volume);
                }

                if (result.containsKey("84")) {
                    quoteDetail.setTurnover(result.get("84") == null ? "" : result.get("84").toString());
                }
                if (result.containsKey("85")) {
                    quoteDetail.setMarketCap(QuoteHelper.getMapString(result, "85"));
                }

                // Looks the code name up in the IPO cache that requestIpoList fills. This never
                // resets the flag to false.
                if (MarketDataCache.isIpo(quoteDetail.getCodeName())) {
                    quoteDetail.setHasDetail(true);
                }

                // Depends on getYieldText, which key 217 sets earlier in this same block, so key
                // 217 must be handled before this one.
                if (result.containsKey("223")) {
                    quoteDetail.setHigh52w(QuoteHelper.resolveIpoDate(QuoteHelper.getMapValue(result, "223"), quoteDetail.getYieldText()));
                }
                if (result.containsKey("241") && (result.get("241") != null) && (result.get("241") instanceof IndexedQuotes)) {
                    IndexedQuotes detailRT241 = (IndexedQuotes) result.get("241");
                    for (int i = 0; i < 10; i++) {
                        if (detailRT241.containsQuote(i)) {
                            mergeOrderBook(newQuotes, i, detailRT241.getQuote(i));
                        }
                    }
                    quoteDetail.setLoaded(true);
                }
                // Only stock types 0 to 3 add further fields; other values stop after the shared
                // index-1 keys.
                if (stockType == 0) {
                    if (result.containsKey("43")) {
                        quoteDetail.setPeRatio(result.get("43") == null ? "" : StringUtil.formatFixed(result.get("43"), 2));
                    }
                    if (result.containsKey("55")) {
                        quoteDetail.setEps(result.get("55") == null ? "" : StringUtil.formatFixed(result.get("55"), 2) + "%");
                    }
                    if (result.containsKey("44")) {
                        quoteDetail.setDividendYield(result.get("44") == null ? "" : StringUtil.formatFixed(result.get("44"), 3));
                    }
                    if (result.containsKey("78")) {
                        // The (Long) cast throws for a value of any other type; the outer catch
                        // then drops the rest of the keys. Key 78 is stored twice here, formatted
                        // with units and as raw text.
                        quoteDetail.setSector(result.get("78") == null ? "" : StringUtil.formatEnUnits((Long) result.get("78"), 2));
                        quoteDetail.setHighText(result.get("78") == null ? "" : result.get("78").toString());
                    }
                    if (result.containsKey("227")) {
                        quoteDetail.setIndustry(result.get("227") == null ? "" : QuoteHelper.formatTimeSuffix(result.get("227").toString()));
                    }

                    if (result.containsKey("420")) {
                        quoteDetail.setLowRaw(result.get("420") == null ? "" : result.get("420").toString());
                    }
                    if (result.containsKey("419")) {
                        quoteDetail.setDividendText(result.get("419") == null ? "" : result.get("419").toString());
                    }

                } else if (stockType == 1) {
                    if (result.containsKey("289")) {
                        quoteDetail.setExchange(result.get("289") == null ? "" : StringUtil.formatPrice(result.get("289"), 3));
                    }

                    if (result.containsKey("421")) {
                        quoteDetail.setCurrency(result.get("421") == null ? "" : StringUtil.formatDecimal(result.get("421"), 2, true) + "%");
                    }

                    if (result.containsKey("436")) {
                        quoteDetail.setName(result.get("436") == null ? "" : StringUtil.formatFixed(result.get("436"), 2));
                    }

                    if (result.containsKey("78")) {
                        quoteDetail.setSector(result.get("78") == null ? "" : StringUtil.formatEnUnits((Long) result.get("78"), 2));
                    }
                    if (result.containsKey("227")) {
                        quoteDetail.setIndustry(result.get("227") == null ? "" : QuoteHelper.formatTimeSuffix(result.get("227").toString()));
                    }

                    if (result.containsKey("420")) {
                        if (result.get("420") != null) {
                            result.get("420").toString();
                        }
                        // For type 1, key 420 is formatted with units, where type 0 stores its raw
                        // text. The (Long) cast has the same abort-on-mismatch effect as with key
                        // 78.
                        quoteDetail.setLowRaw(result.get("420") == null ? "" : StringUtil.formatEnUnits((Long) result.get("420"), 2));
                    }
                    if (result.containsKey("419")) {
                        if (result.get("419") != null) {
                            result.get("419").toString();
                        }
                        quoteDetail.setDividendText(result.get("419") == null ? "" : StringUtil.formatFixed(result.get("419"), 2) + "%");
                    }

                } else if (stockType == 2) {
                    // Types 2 and 3 share the keys handled by bindExtraQuote. That method has its
                    // own try, so a failure there does not stop the type-specific keys below.
                    bindExtraQuote(result, quoteDetail);
                    if (result.containsKey("200")) {
                        quoteDetail.setSymbol(result.get("200") == null ? "" : StringUtil.formatDecimal(result.get("200"), 2, true) + "%");
                    }

                    if (result.containsKey("64")) {
                        quoteDetail.setLotSize(result.get("64") == null ? "" : StringUtil.formatFixed(result.get("64"), 2) + "%");
                    }
                    if (result.containsKey("66")) {
                        quoteDetail.setBid(result.get("66") == null ? "" : StringUtil.formatDecimal(result.get("66"), 2, true));
                    }
                    if (result.containsKey("68")) {
                        quoteDetail.setAsk(result.get("68") == null ? "" : StringUtil.formatFixed(result.get("68"), 3));
                    }
                } else if (stockType == 3) {
                    bindExtraQuote(result, quoteDetail);
                    if (result.containsKey("234")) {
                        quoteDetail.setDayHigh(QuoteHelper.getMapValue(result, "234"));
                    }
                    if (result.containsKey("203")) {
                        quoteDetail.setDayLow(result.get("203") == null ? "" : StringUtil.formatFixed(result.get("203"), 3));
                    }
                    if (result.containsKey("28")) {
                        quoteDetail.setAvgVolume(result.get("28") == null ? "" : StringUtil.formatFixed(result.get("28"), 3));
                    }
                    if (result.containsKey("202")) {
                        quoteDetail.setAvgPrice(result.get("202") == null ? "" : StringUtil.formatDecimal(result.get("202"), 2, true) + "%");
                    }
                    if (result.containsKey("67")) {
                        quoteDetail.setBeta(result.get("67") == null ? "" : StringUtil.formatFixed(result.get("67"), 3));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the fields that types 2 and 3 share. Exceptions are caught here, so a bad value ends
     * only this method and the caller keeps going.
     */
    private void bindExtraQuote(Map result, QuoteDetail quoteDetail) {
        try {
            if (result.containsKey("20")) {
                quoteDetail.setTimeStamp(result.get("20") == null ? "" : StringUtil.formatFixed(result.get("20"), 3));
            }
            if (result.containsKey("79")) {
                quoteDetail.setUpdateTime(result.get("79") == null ? "" : StringUtil.formatDecimal(result.get("79"), 2, true) + "%");
            }
            if (result.containsKey("75")) {
                // A value of key 75 that is not a Long throws at the cast, which skips keys 76,
                // 22, 80 and 70.
                quoteDetail.setChangeText(result.get("75") == null ? "" : StringUtil.formatEnUnits((Long) result.get("75"), 2));
            }
            if (result.containsKey("76")) {
                quoteDetail.setDateText(result.get("76") == null ? "" : (StringUtil.formatFixed(result.get("76"), 2) + "%"));
            }
            if (result.containsKey("22")) {
                quoteDetail.setStatusText(result.get("22") == null ? "" : StringUtil.formatFixed(result.get("22"), 0));
            }
            if (result.containsKey("80")) {
                // Appends a localized day word after a space to the raw value, for example "30 "
                // plus that word.
                quoteDetail.setCloseText(result.get("80") == null ? "" : (result.get("80") + " " + AppJumpUtil.getResString(app.res.StringRes2.com_talrotia_day)));
            }
            // Re-formats a two-digit-year date as a four-digit year with the same formatter;
            // applyPattern is called only after a successful parse. If parsing fails, the original
            // string is stored unchanged; a null value is stored as "".
            if (result.containsKey("70")) {
                String date = result.get("70") == null ? "" : result.get("70").toString();
                SimpleDateFormat sdf = StringUtil.getSimpleDateFormat("dd/MM/yy");
                Date d;
                try {
                    d = sdf.parse(date);
                    sdf.applyPattern("dd/MM/yyyy");
                    date = sdf.format(d);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                quoteDetail.setChangeRate(date);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the passed QuoteDetail in place and returns that same object, partly filled if an
     * exception was caught. The formatted values for keys 41, 42, 9, 10, 11 and 12 are also
     * written into notations for the caller. Missing keys leave earlier values alone, while a
     * present key with a null value generally stores "".
     */
    private QuoteDetail bindQuote(Map result, QuoteDetail quote, int precision, Map notations) {
        try {
            if (result.containsKey("422") && (result.get("422") != null) && (result.get("422") instanceof IntervalSeries)) {
                IntervalSeries q = (IntervalSeries) result.get("422");
                // Stores the text "1" or "0", not a boolean, depending on hasIndicator.
                if (q.hasIndicator()) {
                    quote.setLocaleText("1");
                } else {
                    quote.setLocaleText("0");
                }
            }
            if (result.containsKey("2") || result.containsKey("3") || result.containsKey("4")) {
                // Whenever any of keys 2, 3 or 4 is present, all three values, present or null,
                // are passed to pickLocalizedText.
                quote.setLastPrice(AppJumpUtil.pickLocalizedText(result.get("2"), result.get("3"), result.get("4")));
            }
            if (result.containsKey("286")) {
                quote.setPreMarket(QuoteHelper.getMapValue(result, "286"));
            }

            if (result.containsKey("546")) {
                quote.setStatus(QuoteHelper.getMapValue(result, "546"));
            }

            if (result.containsKey("53")) {
                quote.setShares(result.get("53") == null ? "" : StringUtil.formatFixed(result.get("53"), precision));
            }
            if (result.containsKey("52")) {
                quote.setPbRatio(result.get("52") == null ? "" : StringUtil.formatFixed(result.get("52"), precision));
            }
            if (result.containsKey("34")) {
                quote.setChange(StringUtil.formatPrice(result.get("34"), precision));
            }
            if (result.containsKey("40")) {
                quote.setOpenPrice(StringUtil.formatNumber(result.get("40"), precision, true));
            }
            if (result.containsKey("36")) {
                quote.setMarket(StringUtil.formatPercent(result.get("36"), 2, true));
            }
            if (result.containsKey("41")) {
                String value = result.get("41") == null ? "" : StringUtil.formatPrice(result.get("41"), precision);
                quote.setFullName(value);
                notations.put("41", value);
            }
            if (result.containsKey("42")) {
                String value = result.get("42") == null ? "" : StringUtil.formatPrice(result.get("42"), precision);
                quote.setRawPrice(value);
                notations.put("42", value);
            }
            if (result.containsKey("9")) {
                String ticker = result.get("9") == null ? "" : StringUtil.formatFixed(result.get("9"), precision);
                quote.setTicker(ticker);
                notations.put("9", ticker);
            }
            if (result.containsKey("10")) {
                String region = result.get("10") == null ? "" : StringUtil.formatFixed(result.get("10"), precision);
                notations.put("10", region);
                quote.setRegion(region);
            }
            if (result.containsKey("11")) {
                String value = result.get("11") == null ? "" : StringUtil.formatFixed(result.get("11"), precision);
                quote.setRating(value);
                notations.put("11", value);
            }
            if (result.containsKey("12")) {
                String value = result.get("12") == null ? "" : StringUtil.formatFixed(result.get("12"), precision);
                quote.setTarget(value);
                notations.put("12", value);
            }
            if (result.containsKey("37")) {
                quote.setLow(result.get("37") == null ? "" : StringUtil.formatEnUnits(StringUtil.toLongOrNull(result.get("37")), 2));
            }
            if (result.containsKey("54")) {
                quote.setHigh(result.get("54") == null ? "" : StringUtil.formatPrice(result.get("54"), precision));
            }
            if (result.containsKey("49")) {
                quote.setDueDate(result.get("49") == null ? "" : StringUtil.formatPrice(result.get("49"), precision));
            }
            if (result.containsKey("38")) {
                quote.setDividend(result.get("38") == null ? "" : StringUtil.formatEnUnits(StringUtil.toLongOrNull(result.get("38")), 2));
            }
            if (result.containsKey("319")) {
                quote.setNav(result.get("319") == null ? "" : result.get("319").toString());
            }
            // The instanceof check already rules out null, so the inner null checks never fail for
            // the history object itself.
            if (result.containsKey("82S1") && (result.get("82S1") != null) && (result.get("82S1") instanceof QuoteHistory)) {
                QuoteHistory his = (QuoteHistory) result.get("82S1");
                if (his != null && his.getItems() != null) {
                    List<TickRecord> tickList = new ArrayList<TickRecord>();
                    Vector<?> items = his.getItems();
                    if (items != null) {
                        int n = items.size();
                        int num = 0;
                        // newest entries first, up to the access-dependent limit
                        for (int i = n - 1; i >= 0; i--) {
                            tickList.add((TickRecord) items.get(i));
                            num++;
                            // The limit is 20 entries with extra access and 10 otherwise. For
                            // example, with 25 items and no extra access, indexes 24 down to 15
                            // are taken, newest first. An empty vector leaves the earlier item
                            // list in place.
                            int limit = LoginManager.isExtraAccess() ? 20 : 10;
                            if (num == limit)
                                break;
                        }
                        if (tickList.size() > 0) quote.setItems(tickList);
                    }
                }
            }
            if (result.containsKey("525")) {
                // Only the String "1" counts as set, because equals also compares types; a numeric
                // 1 or any other value stores "0". Key 435 below follows the same rule.
                if ("1".equals(result.get("525"))) {
                    quote.setNavText("1");
                } else {
                    quote.setNavText("0");
                }
            }
            if (result.containsKey("435")) {
                if ("1".equals(result.get("435"))) {
                    quote.setNetAssetText("1");
                } else {
                    quote.setNetAssetText("0");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return quote;
    }

    /**
     * Patches an existing entry in place, copying only the non-null fields of the patch. For
     * example, an existing last 10 and bid 9 with a patch of last 11 and bid null become last 11
     * and bid 9. When no entry exists, the patch object itself is stored, or an empty StockQuote
     * when the patch is null.
     */
    private void mergeOrderBook(Map dest, int position, StockQuote patch) {
        StockQuote attr = (StockQuote) dest.get(position);
        if (attr != null) {
            if (patch.getLast() != null) {
                attr.setLast(patch.getLast());
            }
            if (patch.getBidPrice() != null) {
                attr.setBidPrice(patch.getBidPrice());
            }
            if (patch.getHigh() != null) {
                attr.setHigh(patch.getHigh());
            }
            if (patch.getAskPrice() != null) {
                attr.setAskPrice(patch.getAskPrice());
            }
            if (patch.getOpen() != null) {
                attr.setOpen(patch.getOpen());
            }
            if (patch.getLow() != null) {
                attr.setLow(patch.getLow());
            }
        } else {
            // The null fallback matters because dest is a ConcurrentHashMap in updateQuoteData,
            // and that map rejects null values.
            dest.put(position, patch == null ? new StockQuote() : patch);
        }
    }
}
