package com.talrotia.android.iq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.warrant.cbbc.PriceSeries;
import app.warrant.cbbc.WarrantCbbcFragment;
import app.warrant.cbbc.WarrantDistributionFragment;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.market.quote.QuoteRevampActivity;

import androidx.core.graphics.ColorUtils;
import androidx.viewpager.widget.ViewPager;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Warrants and CBBC (80/7, job 33): the underlying's warrants from the stand-in, the filter popup, and the CBBC distribution,
 * of the index and of a stock searched from its page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WarrantJobsTest {

    @Test
    public void job33_cbbcsOfTheUnderlyingListAndTheFilterOpens() throws Exception {
        MainActivity a = AppRun.start();
        ModuleManager.changeMainMenuByChild(80, 7);
        AppRun.loop(2000);
        assertTrue(MarketJobsTest.shown(a.getWindow().getDecorView()).toString(),
                AppRun.until(() -> MarketJobsTest.showsAll(a, "HANG SENG INDEX", "HSI JP@EC2506C", "HSI UB@EP2506C"), 30_000));
        // The tabs name the list, distribution and guide pages; the filter buttons stand apart on one line; a row's price
        // and change sit under the Price and Change headings.
        assertTrue(JobViews.texts(a.findViewById(R.id.id_tab)).contains("Search|Distribution|Guide|"));
        int[] filters = {R.id.type, R.id.issuer, R.id.last_tr_day, R.id.more};
        View filterBar = a.findViewById(R.id.filter_header);
        for (int i = 1; i < filters.length; i++) assertTrue(DashboardJobsTest.besideOnALine(filterBar.findViewById(filters[i - 1]), filterBar.findViewById(filters[i])));
        View row = ((ViewGroup) a.findViewById(R.id.list)).getChildAt(0);
        Rows.inRefresh(a.findViewById(R.id.list));
        assertTrue(DashboardJobsTest.captionOver(a.findViewById(R.id.header2), row.findViewById(R.id.field4), "Price")
                && ((TransTextView) row.findViewById(R.id.field4)).getText().matches("\\d+\\.\\d+"));
        assertTrue(DashboardJobsTest.captionOver(a.findViewById(R.id.header3), row.findViewById(R.id.field2), "Change")
                && ((TransTextView) row.findViewById(R.id.field2)).getText().matches("[+-]?\\d+\\.\\d+"));   // unsigned when unchanged
        // The filter (by finger, on this small screen) shows its Confirm whole on each tab; the issuer JP confirmed, JP's warrant alone is listed.
        ShellMenuJobsTest.touch(a.findViewById(R.id.issuer));
        View pop = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), confirm = pop.findViewById(R.id.confirm);
        for (int tab : new int[]{R.id.type_ly, R.id.last_tr_day_ly, R.id.more_ly, R.id.issuer_ly}) {
            ShellMenuJobsTest.touch(pop.findViewById(tab));
            Rect seen = new Rect();
            assertTrue(confirm.getGlobalVisibleRect(seen) && seen.height() == confirm.getHeight() && seen.width() == confirm.getWidth());
        }
        // From the first time More opens, its empty min and max fields show apart from each other. A "-"
        // alone in Premium's max field, confirmed, is marked by a frame apart from the popup's ground and from a
        // normal field, and reads in it; a Delete takes it away.
        ShellMenuJobsTest.touch(pop.findViewById(R.id.more_ly));
        TextView premMin = pop.findViewById(R.id.prem_min), premMax = pop.findViewById(R.id.prem_max);
        ShellMenuJobsTest.touch(premMax);
        int[] min = new int[2], max = new int[2];
        premMin.getLocationInWindow(min);
        premMax.getLocationInWindow(max);
        int empty = TextColourTest.ground(premMin), popup = TextColourTest.ground(pop);
        assertTrue(Integer.toHexString(empty) + " on " + Integer.toHexString(popup), ColorUtils.calculateContrast(empty, popup) >= 1.3
                && DashboardJobsTest.besideOnALine(premMin, premMax) && max[0] - min[0] - premMin.getWidth() >= 4);
        ShellMenuJobsTest.touch(pop.findViewById(R.id.keyboard_negative));
        ShellMenuJobsTest.touch(confirm);
        int frame = TextColourTest.onScreen(premMax).getPixel(0, premMax.getHeight() / 2);
        assertTrue(Integer.toHexString(frame) + " on " + Integer.toHexString(popup), ColorUtils.calculateContrast(frame, popup) >= 3 && ColorUtils.calculateContrast(frame, empty) >= 2);
        TextColourTest.assertReads(premMax);
        ShellMenuJobsTest.touch(premMax);
        ShellMenuJobsTest.touch(pop.findViewById(R.id.keyboard_back));
        ShellMenuJobsTest.touch(pop.findViewById(R.id.issuer_ly));
        ShellMenuJobsTest.touch(SignIn.text(pop.findViewById(R.id.issuer_labels), "JP"));
        ShellMenuJobsTest.touch(confirm);
        assertTrue(AppRun.until(() -> MarketJobsTest.showsAll(a, "HSI JP@EC2506C") && !MarketJobsTest.showsAll(a, "HSI UB@EP2506C"), 20_000));
        // UB added to JP: its put warrant is listed too. The chosen issuers read in the chosen tab title's colour, "All" not;
        // Reset and Confirm read as large as the tab titles.
        ShellMenuJobsTest.touch(a.findViewById(R.id.issuer));
        ViewGroup issuers = pop.findViewById(R.id.issuer_labels);
        TextView all = (TextView) issuers.getChildAt(0), jp = (TextView) SignIn.text(issuers, "JP"), tab = pop.findViewById(R.id.issuer);
        ShellMenuJobsTest.touch(SignIn.text(issuers, "UB"));
        assertTrue(jp.getCurrentTextColor() == tab.getCurrentTextColor() && ((TextView) SignIn.text(issuers, "UB")).getCurrentTextColor() == tab.getCurrentTextColor()
                && all.getCurrentTextColor() != tab.getCurrentTextColor());
        for (int b : new int[]{R.id.reset, R.id.confirm}) assertEquals(tab.getTextSize(), ((TransTextView) pop.findViewById(b)).getTextSize(), 1f);
        ShellMenuJobsTest.touch(confirm);
        assertTrue(AppRun.until(() -> MarketJobsTest.showsAll(a, "HSI JP@EC2506C", "HSI UB@EP2506C"), 20_000));
        // Reset chooses "All warrants" and "All" alone again; confirmed, the bar's Issuer reads unmarked, as its Last trade.
        ShellMenuJobsTest.touch(a.findViewById(R.id.issuer));
        ShellMenuJobsTest.touch(pop.findViewById(R.id.reset));
        int chosen = ((TextView) pop.findViewById(R.id.type)).getCurrentTextColor();
        assertTrue(((TextView) pop.findViewById(R.id.warrant_all)).getCurrentTextColor() == chosen && ((TextView) pop.findViewById(R.id.warrant_call)).getCurrentTextColor() != chosen);
        ShellMenuJobsTest.touch(pop.findViewById(R.id.issuer_ly));
        assertTrue(all.getCurrentTextColor() == tab.getCurrentTextColor() && jp.getCurrentTextColor() != tab.getCurrentTextColor());
        ShellMenuJobsTest.touch(confirm);
        assertTrue(AppRun.until(() -> MarketJobsTest.showsAll(a, "HSI JP@EC2506C", "HSI UB@EP2506C"), 20_000));
        assertEquals(((TextView) a.findViewById(R.id.last_tr_day)).getCurrentTextColor(), ((TextView) a.findViewById(R.id.issuer)).getCurrentTextColor());
        // The distribution tab shows the bull and bear CBBCs' shares of the amount outstanding over the index.
        ((ViewPager) a.findViewById(R.id.viewpage)).setCurrentItem(1);
        assertTrue(MarketJobsTest.shown(a.getWindow().getDecorView()).toString(), AppRun.until(() -> ratios(a).size() == 2, 20_000));
        // Its bucket list shows the price ranges in rows with height, and the "No data" text stays hidden.
        View buckets = a.findViewById(R.id.listview);
        assertTrue(AppRun.until(() -> buckets.getHeight() > 0 && SignIn.find(buckets, v -> v.getId() == R.id.min && v.getHeight() > 0
                && JobViews.texts(v).matches("\\d{4,}\\|")) != null, 10_000));
        assertFalse(a.findViewById(R.id.nodata_txt).isShown());
        // A bucket row reads its range, from the minimum to the maximum, beside the amount outstanding.
        Rows.sideBySide(buckets, Rows.rowWith(buckets, R.id.min, "\\d{4,}"), R.id.min, R.id.max, R.id.outstanding_txt);
        // Between the bear and the bull ranges (the user scrolls there), the previous close reads beside its name.
        ListView list = (ListView) buckets;
        for (int i = 0; i < list.getCount(); i++) if (list.getItemAtPosition(i) instanceof PriceSeries && ((PriceSeries) list.getItemAtPosition(i)).getValues() == null) list.setSelection(i - 1);
        AppRun.loop(500);
        View prv = Rows.rowWith(buckets, R.id.prv_close, "\\d+\\.\\d+");
        // Near it the longest bars: each amount outstanding shows whole beside its bar.
        for (int i = 0; i < ((ViewGroup) buckets).getChildCount(); i++) {
            View amount = ((ViewGroup) buckets).getChildAt(i).findViewById(R.id.outstanding_txt);
            if (amount == null || !amount.isShown() || JobViews.texts(amount).equals("|")) continue;
            int shown = amount.getWidth();
            amount.measure(0, 0);
            assertTrue(JobViews.texts(amount) + " in " + shown + " of " + amount.getMeasuredWidth() + " px", shown >= amount.getMeasuredWidth());
        }
        Rows.sideBySide(buckets, prv, R.id.prv_close);
        View caption = SignIn.find(prv, v -> v instanceof TextView && "Previous close".contentEquals(((TextView) v).getText()));
        assertTrue("named Previous close", caption != null && DashboardJobsTest.besideOnALine(prv.findViewById(R.id.prv_close), caption));
        // The user searches the underlying 700 from the page's search bar: the bars then show its warrants' shares.
        List<String> index = ratios(a);
        DashboardJobsTest.find(a.getSupportFragmentManager(), WarrantDistributionFragment.class).getView().findViewById(R.id.search_ly).performClick();
        AppRun.loop(1000);
        EditText field = ShadowDialog.getLatestDialog().findViewById(R.id.popup_edit);
        field.setText("700");
        AppRun.loop(3000);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(MarketJobsTest.shown(a.getWindow().getDecorView()).toString(), AppRun.until(() -> MarketJobsTest.showsAll(a, "00700", "TENCENT")
                && ratios(a).size() == 2 && !ratios(a).equals(index), 20_000));
        // A tap on one of its buckets lists the CBBCs whose call levels lie in that range (level 2).
        View[] bucket = new View[1];
        assertTrue(AppRun.until(() -> (bucket[0] = Rows.rowWith(buckets, R.id.min, "\\d{3}(\\.\\d+)?")) != null, 10_000));   // 700's range
        list.performItemClick(bucket[0], list.getPositionForView(bucket[0]), 0);
        assertTrue(MarketJobsTest.shown(a.getWindow().getDecorView()).toString(), AppRun.until(() ->
                MarketJobsTest.showsAll(a, "TENCENT UB@EP2506D") || MarketJobsTest.showsAll(a, "TENCENT SG@EC2506C"), 20_000));
        // Its title reads Back where the page type was; a finger there closes the level-2 list.
        View market = DashboardJobsTest.find(a.getSupportFragmentManager(), WarrantDistributionFragment.class).getParentFragment().getView();
        View back = market.findViewById(R.id.back_title);
        assertTrue(JobViews.texts(back), JobViews.texts(back).equals("Back|"));
        ShellMenuJobsTest.touch(back);
        assertTrue(AppRun.until(() -> !market.findViewById(R.id.level2_content).isShown() && market.findViewById(R.id.type).isShown(), 5_000));
    }

    @Test
    public void job33_signedInTheStreamListsTheWarrantsAndTheCbbcs() throws Exception {
        MainActivity a = SignIn.login(AppRun.start(), SignIn.grant("QUOTE", "STREAMING"));
        ModuleManager.changeMainMenuByChild(80, 7);   // the lists come as stream sorts 4 (warrants) and 5 (CBBCs)
        AppRun.loop(2000);
        View list = a.findViewById(R.id.list);
        assertTrue(AppRun.until(() -> JobViews.texts(list).contains("|HSI JP@EC2506C|") && Rows.rowWith(list, R.id.field4, "\\d+\\.\\d+") != null, 30_000));
        Rows.sideBySide(list, Rows.rowWith(list, R.id.field4, "\\d+\\.\\d+"), R.id.field4, R.id.field2);
        // Swiped sideways, a warrant row shows its strike under "Strike" beside its implied volatility, and at the end
        // its days left beside its last trade date under "Last trade".
        View row = Rows.rowWith(list, R.id.field7, "\\d+\\.\\d{3}"), field7 = row.findViewById(R.id.field7), field26 = row.findViewById(R.id.field26);
        swipe(row.findViewById(R.id.scroll_field), field7.getLeft());
        View page = a.getWindow().getDecorView();   // the heading follows the swipe as it is drawn
        assertTrue(AppRun.untilDrawn(page, () -> DashboardJobsTest.captionOver(a.findViewById(R.id.header7), field7, "Strike"), 5_000));
        Rows.sideBySide(list, row, R.id.field7, R.id.field8);
        assertTrue(JobViews.texts(row), JobViews.texts(row).matches(".*\\|\\d+\\.\\d{3}\\|\\d+\\.\\d\\d%\\|.*\\|\\d+ Day\\|\\d\\d/\\d\\d/20\\d\\d\\|"));
        swipe(row.findViewById(R.id.scroll_field), 100_000);
        assertTrue(AppRun.untilDrawn(page, () -> DashboardJobsTest.captionOver(a.findViewById(R.id.header26), field26, "Last trade"), 5_000));
        Rows.sideBySide(list, row, R.id.field25, R.id.field26);
        swipe(row.findViewById(R.id.scroll_field), 0);
        a.findViewById(R.id.filter_header).findViewById(R.id.type).performClick();   // Type: all CBBCs
        AppRun.loop(1000);
        View pop = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        pop.findViewById(R.id.cbbc_all).performClick();
        pop.findViewById(R.id.confirm).performClick();
        assertTrue(AppRun.until(() -> JobViews.texts(list).contains("|HSI SG@EC2506B|") && !JobViews.texts(list).contains("JP@EC2506C")
                && Rows.rowWith(list, R.id.field11, "\\d+\\.\\d{3}") != null, 20_000));   // a CBBC's call price
        Rows.sideBySide(list, Rows.rowWith(list, R.id.field4, "\\d+\\.\\d+"), R.id.field4, R.id.field2);
        inlineWarrants(a);   // the inline warrants by the stream too
    }

    @Test
    public void job33_inlineWarrantsListNarrowAndOpenTheirQuote() throws Exception {
        MainActivity a = AppRun.start();
        ModuleManager.changeMainMenuByChild(80, 7);
        AppRun.loop(2000);
        assertTrue(AppRun.until(() -> MarketJobsTest.showsAll(a, "HANG SENG INDEX", "HSI JP@EC2506C"), 30_000));
        inlineWarrants(a);
    }

    /** The filter's Type "Inline warrant" lists the HSI's three inline warrants alone, each row's strikes, in or out of
     *  its range, way to it and potential return under their headings, as the index's price lies; the More section's
     *  To strike % label and a typed upper strike narrow the list; a row touched opens its quote with the inline panel. */
    static void inlineWarrants(MainActivity a) throws Exception {
        View list = a.findViewById(R.id.list), page = DashboardJobsTest.find(a.getSupportFragmentManager(), WarrantCbbcFragment.class).getView();
        ShellMenuJobsTest.touch(page.findViewById(R.id.filter_header).findViewById(R.id.type));
        View pop = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ShellMenuJobsTest.touch(pop.findViewById(R.id.inline_warrant));
        ShellMenuJobsTest.touch(pop.findViewById(R.id.confirm));
        assertTrue(JobViews.texts(list), AppRun.until(() -> names(list).equals(Set.of("HSI SG@IL2506A", "HSI JP@IL2506B", "HSI UB@IL2506C")), 20_000));
        double index = Double.parseDouble(((TransTextView) page.findViewById(R.id.whole_underly_ly).findViewById(R.id.nominal)).getText());
        int[] fields = {R.id.field17, R.id.field18, R.id.field19, R.id.field20, R.id.field21, R.id.field22},
                headers = {R.id.header17, R.id.header18, R.id.header19, R.id.header20, R.id.header21};
        String[] headings = {"Upper strike", "Lower strike", "In/out of range", "To strike %", "Potential return"};
        java.util.Map<String, Double> uppers = new java.util.TreeMap<>();
        List<Double> at = new java.util.ArrayList<>();
        for (String name : names(list)) {
            View row = Rows.rowWith(list, R.id.name, java.util.regex.Pattern.quote(name)), scroll = row.findViewById(R.id.scroll_field);
            for (int f = 0; f < headers.length; f++) {   // swiped to each inline column: its heading over it, the next column beside it
                View field = row.findViewById(fields[f]), heading = a.findViewById(headers[f]);
                String word = headings[f];
                swipe(scroll, field.getLeft());
                assertTrue(word, AppRun.untilDrawn(a.getWindow().getDecorView(), () -> DashboardJobsTest.captionOver(heading, field, word), 5_000));
                Rows.sideBySide(list, row, fields[f], fields[f + 1]);
            }
            swipe(scroll, 0);
        }
        // The upper and lower strikes (whole index points), in the range when the index lies between them, the way to it
        // in % of the index (0 inside, below it negative) and the return on the price. The index above is the page's
        // from its start, the rows the filter's (or the stream's), read here at one moment, and the stand-in's index
        // moves by the minute: each row out of the range gives the index that its way was taken at, one for all the
        // rows, near the one above.
        for (String name : names(list)) {
            View row = Rows.rowWith(list, R.id.name, java.util.regex.Pattern.quote(name));
            String[] t = JobViews.texts(row).split("\\|");   // code, name, price, change, %, volume, turnover, then fields 17-26
            assertTrue(JobViews.texts(row), t[7].matches("\\d+\\.000") && t[8].matches("\\d+\\.000") && t[11].matches("\\d+\\.\\d\\d%"));
            double upper = Double.parseDouble(t[7]), lower = Double.parseDouble(t[8]);
            boolean in = lower <= index && index <= upper;
            assertEquals(JobViews.texts(row), in ? "In range" : "Out of range", t[9]);
            double way = Double.parseDouble(t[10].replace("%", ""));
            assertTrue(JobViews.texts(row), in ? way == 0 : way > 0 == index > upper);
            if (!in) at.add((index > upper ? upper : lower) / (1 - way / 100));
            uppers.put(t[1], upper);
        }
        assertTrue(at + " for " + index, at.size() == 2 && Math.abs(at.get(0) - at.get(1)) < 3 && Math.abs(at.get(0) / index - 1) < 0.03);
        // More: To strike % "Below 1%" keeps the one whose range holds the index (those out of it lie farther).
        View more = page.findViewById(R.id.filter_header).findViewById(R.id.more);
        String inRange = ((TransTextView) Rows.rowWith(list, R.id.field19, "In range").findViewById(R.id.name)).getText();
        ShellMenuJobsTest.touch(more);
        ShellMenuJobsTest.touch(SignIn.text(pop.findViewById(R.id.strike_lables), "Below 1%"));
        ShellMenuJobsTest.touch(pop.findViewById(R.id.confirm));
        assertTrue(JobViews.texts(list), AppRun.until(() -> names(list).equals(Set.of(inRange)), 20_000));
        // To strike % "All" again and an upper strike from halfway between the two highest typed on the keypad: the
        // highest alone is listed. A touch on its row opens its quote, whose inline panel reads as the row.
        List<Double> u = uppers.values().stream().sorted().collect(Collectors.toList());
        String top = uppers.entrySet().stream().filter(e -> e.getValue().equals(u.get(2))).findFirst().get().getKey();
        ShellMenuJobsTest.touch(more);
        ShellMenuJobsTest.touch(((ViewGroup) pop.findViewById(R.id.strike_lables)).getChildAt(0));
        TextView upStrike = pop.findViewById(R.id.up_strike_min);
        ShellMenuJobsTest.touch(upStrike);
        // The empty field shows on the popup's ground, and so do the dark theme's, apart from the locked
        // call price fields; the typed strike reads on it. A marked field's frame stands apart from either
        // theme's popup and field, and the field's text reads in it.
        int empty = TextColourTest.ground(upStrike), popup = TextColourTest.ground(pop);
        assertTrue(Integer.toHexString(empty) + " on " + Integer.toHexString(popup), ColorUtils.calculateContrast(empty, popup) >= 1.3);
        for (int theme : new int[]{R.style.Theme_Classic, R.style.Theme_Dark}) {
            ContextThemeWrapper t = new ContextThemeWrapper(a, theme);
            int[] c = new int[3], attrs = {R.attr.com_talrotia_warrant_filter_edit_bg, R.attr.com_talrotia_page_bg, R.attr.com_talrotia_warrant_filter_edit_disable_bg};
            for (int i = 0; i < 3; i++) c[i] = t.obtainStyledAttributes(new int[]{attrs[i]}).getColor(0, 0);
            assertTrue(Arrays.toString(c), ColorUtils.calculateContrast(c[0], c[1]) >= 1.3 && ColorUtils.calculateContrast(c[0], c[2]) >= 1.3);
            Bitmap mark = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
            mark.eraseColor(c[1]);
            android.graphics.drawable.Drawable border = t.getDrawable(R.drawable.warrant_filter_border_error_bg);
            border.setBounds(0, 0, 80, 40);
            border.draw(new android.graphics.Canvas(mark));
            int edge = mark.getPixel(0, 20), middle = mark.getPixel(40, 20), text = ColorUtils.compositeColors(new EditText(t).getCurrentTextColor(), middle);
            assertTrue(Integer.toHexString(edge) + " " + Integer.toHexString(text) + " on " + Integer.toHexString(middle), ColorUtils.calculateContrast(edge, c[1]) >= 3
                    && ColorUtils.calculateContrast(edge, c[0]) >= 2 && ColorUtils.calculateContrast(text, middle) >= 4.5);
        }
        int[] keys = {R.id.keyboard_0, R.id.keyboard_1, R.id.keyboard_2, R.id.keyboard_3, R.id.keyboard_4, R.id.keyboard_5,
                R.id.keyboard_6, R.id.keyboard_7, R.id.keyboard_8, R.id.keyboard_9};
        for (char c : String.valueOf(Math.round((u.get(1) + u.get(2)) / 2)).toCharArray()) ShellMenuJobsTest.touch(pop.findViewById(keys[c - '0']));
        TextColourTest.assertReads(upStrike);
        ShellMenuJobsTest.touch(pop.findViewById(R.id.confirm));
        assertTrue(JobViews.texts(list), AppRun.until(() -> names(list).equals(Set.of(top)), 20_000));
        View row = Rows.rowWith(list, R.id.name, java.util.regex.Pattern.quote(top));
        String code = ((TransTextView) row.findViewById(R.id.code)).getText(), upper = ((TransTextView) row.findViewById(R.id.field17)).getText(),
                inOut = ((TransTextView) row.findViewById(R.id.field19)).getText();
        AppRun.loop(1000);   // a user's tap, not within the second that RevampUtils.isNotRapidClick drops
        ShellMenuJobsTest.touch(row);
        QuoteRevampActivity quote = QuotePageJobTest.moreFigures(QuoteRun.shown(a));
        assertEquals(code, JobViews.texts(quote.findViewById(R.id.title_code_layout)).split("\\|")[1]);
        TransTextView isRange = quote.findViewById(R.id.isrange), exp = quote.findViewById(R.id.exp);
        assertTrue(AppRun.until(() -> isRange.isShown() && inOut.equals(isRange.getText()) && exp.isShown() && upper.equals(exp.getText()), 10_000));
    }

    /** The names the list's rows show. */
    static Set<String> names(View list) {
        Set<String> out = new java.util.TreeSet<>();
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            View name = ((ViewGroup) list).getChildAt(i).findViewById(R.id.name);
            if (name != null && name.isShown()) out.add(((TransTextView) name).getText());
        }
        return out;
    }

    /** A finger drags the row's columns sideways to x: the header and the other rows follow. */
    static void swipe(View scroll, int x) throws InterruptedException {
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        scroll.scrollTo(x, 0);
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        AppRun.loop(500);
    }

    /** The distribution's shown bull and bear shares, "45.6% (49.4M)". */
    static List<String> ratios(MainActivity a) {
        return MarketJobsTest.shown(a.getWindow().getDecorView()).stream().map(String::trim)
                .filter(t -> t.matches("\\d+\\.\\d% \\(.+\\)")).collect(Collectors.toList());
    }
}
