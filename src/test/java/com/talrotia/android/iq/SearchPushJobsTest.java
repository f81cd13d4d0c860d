package com.talrotia.android.iq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.talrotia.library.android.mq.SearchKeypadDialog;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.PushNotificationHelper;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.market.quote.QuoteRevampActivity;
import com.talrotia.library.mq.MenuIconManager;
import com.talrotia.library.mq.MenuNavigation;
import com.talrotia.library.mq.market.etf.MarketETFWebviewCommonFrag;

import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.GraphicsMode;

/** The search keypad (50) and push (61), from the start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)   // a login holds for the class's JVM: the signed-in test sorts last
public class SearchPushJobsTest {

    @Test
    public void keypadFinds700AndOpensItsQuote() throws Exception {
        MainActivity a = AppRun.start();
        MenuNavigation.setSearchPopupVisible(true);   // the menu's search
        AppRun.loop(1000);
        View pad = MenuNavigation.menuDialog.getWindow().getDecorView();
        pad.findViewById(R.id.keyboard_7).performClick();
        pad.findViewById(R.id.keyboard_00).performClick();
        RecyclerView results = pad.findViewById(R.id.popup_listview);
        assertTrue(AppRun.until(() -> results.getChildCount() > 0 && results.getHeight() > 0, 10_000));
        assertEquals("00700", NewsJobsTest.texts(results, R.id.keypad_code).get(0));
        AppRun.loop(1100);   // the quote page opens once a second at most
        results.getChildAt(0).performClick();
        Intent next = null, n;
        while ((n = shadowOf(a).getNextStartedActivity()) != null) if (n.getComponent() != null) next = n;
        assertEquals("com.talrotia.library.market.quote.QuoteRevampActivity", next.getComponent().getClassName());
        assertEquals("700", AppGlobals.currentStockCode);
    }

    /** The keypad's Cancel reads on its bar and, found by its word and touched where it shows, closes it; typed 2822 reads in the field, and the search key, touched, opens 2822's own quote, not its RMB counter 82822; the ABC tab, touched where it shows, opens the letters, and AAPL typed lands in the field. */
    @Test
    public void keypadOpensTheTypedCodeNotItsRmbCounter() throws Exception {
        MainActivity a = AppRun.start();
        View cancel = SignIn.text(keypad(a), "Cancel");
        TextColourTest.assertReads(cancel);
        ShellMenuJobsTest.touch(cancel);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        View pad = keypad(a);
        for (int key : new int[]{R.id.keyboard_2, R.id.keyboard_8, R.id.keyboard_2, R.id.keyboard_2}) ShellMenuJobsTest.touch(pad.findViewById(key));
        RecyclerView results = pad.findViewById(R.id.popup_listview);
        assertTrue(AppRun.until(() -> results.getChildCount() > 0, 10_000));
        EditText field = pad.findViewById(R.id.popup_edit);
        assertEquals("2822", field.getText().toString());
        assertTrue("its line fits the field", field.getHeight() - field.getTotalPaddingTop() - field.getTotalPaddingBottom() >= field.getLineHeight());
        ShellMenuJobsTest.touch(pad.findViewById(R.id.keyboard_search));
        QuoteRun.shown(a);
        assertEquals("2822", AppGlobals.currentStockCode);
        View letters = keypad(a);
        View abc = SignIn.text(letters, "ABC");
        TextColourTest.assertReads(abc);   // the unchosen tab reads
        ShellMenuJobsTest.touch(abc);
        assertTrue(shadowOf(a.getSystemService(InputMethodManager.class)).isSoftInputVisible());
        EditText field2 = letters.findViewById(R.id.popup_edit);
        field2.onCreateInputConnection(new EditorInfo()).commitText("AAPL", 1);   // as the letter keyboard types
        assertEquals("AAPL", field2.getText().toString());
    }

    /** The dashboard title's search icon opens the keypad (by touch); its More page goes back; a shortcut opens its page. */
    @Test
    public void keypadShortcutsShowSideBySideAndOpenTheirPage() throws Exception {
        MainActivity a = AppRun.start();
        ShellMenuJobsTest.touch(a.findViewById(R.id.main_content).findViewById(R.id.search));
        AppRun.loop(1000);
        Dialog pad = ShadowDialog.getLatestDialog();
        assertTrue(pad instanceof SearchKeypadDialog && pad.isShowing());
        ViewGroup row = pad.getWindow().getDecorView().findViewById(R.id.shortcut_ly);
        assertTrue(row.getChildCount() > 1);
        for (int i = 0; i < row.getChildCount(); i++) {
            View cell = row.getChildAt(i);
            assertTrue(cell.getWidth() > 0 && cell.getHeight() > 0 && JobViews.texts(cell).length() > 1);
        }
        View popular = pad.getWindow().getDecorView().findViewById(R.id.popular_stocks_ly), hot[] = new View[1];
        assertTrue(AppRun.until(() -> (hot[0] = Rows.rowWith(popular, R.id.nominal, ".*\\d.*")) != null, 10_000));
        AppRun.loop(500);
        Rows.sideBySide((View) hot[0].getParent(), hot[0], R.id.number, R.id.code, R.id.nominal, R.id.change_per, R.id.ly_add);
        View more = pad.getWindow().getDecorView().findViewById(R.id.shortcut_more_page_view);
        ShellMenuJobsTest.touch(row.getChildAt(row.getChildCount() - 1));   // More
        AppRun.loop(1000);
        assertTrue(more.isShown());
        ShellMenuJobsTest.touch(more.findViewById(R.id.back));
        assertFalse(more.isShown());
        assertTrue(pad.getWindow().getDecorView().findViewById(R.id.keyboard_view).isShown());
        ShellMenuJobsTest.touch(row.getChildAt(0));   // the first shortcut: ETFs
        AppRun.loop(2000);
        assertFalse(pad.isShowing());
        assertTrue(JobViews.fragment(a, MarketETFWebviewCommonFrag.class) != null);
    }

    @Test
    public void pushTokenAtStartAndATappedNewsPushOpensItsArticle() throws Exception {
        MainActivity a = AppRun.start();
        assertTrue(PushNotificationHelper.deviceToken.length() > 0);
        assertTrue(MenuIconManager.getTotalMenuMap().containsKey(95));   // price alerts need the token
        FirebaseMessaging.getInstance().send(new RemoteMessage.Builder("app").addData("typeId", "205")
                .addData("message", "Tencent quarterly revenue grows").addData("title", "News")
                .addData("refId", "90001").addData("lang", "EN").build());
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(AppRun.until(() -> shadowOf(nm).getAllNotifications().size() == 1, 5_000));
        List<Notification> all = shadowOf(nm).getAllNotifications();
        all.get(0).contentIntent.send();
        AppRun.loop(300);
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        android.app.Activity trampoline = Robolectric.buildActivity(
                Class.forName(tap.getComponent().getClassName()).asSubclass(android.app.Activity.class), tap).setup().get();
        Intent launch = shadowOf(trampoline).getNextStartedActivity();
        Welcome welcome = Robolectric.buildActivity(Welcome.class, launch).setup().get();
        Intent main = null;
        for (int i = 0; i < 100 && main == null; i++) {
            AppRun.loop(100);
            Intent x;
            while ((x = shadowOf(welcome).getNextStartedActivity()) != null)
                if (x.getComponent() != null && x.getComponent().getClassName().endsWith("MainActivity")) main = x;
        }
        MainActivity b = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertTrue(AppRun.until(() -> NewsJobsTest.texts(b.findViewById(R.id.main_content), R.id.headline).stream()
                .anyMatch(t -> t.contains("Tencent quarterly revenue grows")), 15_000));
    }

    /** Jobs 50, 14: a signed-in A-share user sees the popular list's prices (a US row's name beside its price), opens a popular A share by touch, types 600519 (its SH tag at the code's size); its row, touched, opens the SH share's quote with its name. */
    @Test
    public void signedInAShareUserOpensItsQuoteFromTheKeypadByTouch() throws Exception {
        MainActivity a = SignIn.login(AppRun.start(), SignIn.grant("QUOTE", "ASHARE"));
        View pad = keypad(a), popular = pad.findViewById(R.id.popular_stocks_ly);
        assertTrue(AppRun.until(() -> Rows.rowWith(popular, R.id.nominal, ".*\\d.*") != null, 10_000));   // the shown page's prices (US while its market is open)
        ViewPager hot = popular.findViewById(R.id.viewPager);
        hot.setCurrentItem(hot.getAdapter().getCount() - 2, false);   // the US page: a row's name beside its price
        View us[] = new View[1];
        assertTrue(AppRun.until(() -> (us[0] = Rows.rowWith(popular, R.id.code, "[A-Z]+")) != null
                && ((android.widget.TextView) us[0].findViewById(R.id.nominal)).getText().toString().matches(".*\\d.*"), 10_000));
        AppRun.loop(500);
        Rows.sideBySide((View) us[0].getParent(), us[0], R.id.name, R.id.nominal);
        hot.setCurrentItem(hot.getAdapter().getCount() - 3, false);   // the A-share page: a row ("SH."/"SZ." and six digits), touched, opens its quote
        View ashare[] = new View[1];
        assertTrue(AppRun.until(() -> (ashare[0] = Rows.rowWith(popular, R.id.code, "\\d{6}")) != null, 10_000));
        AppRun.loop(500);
        String code = ((android.widget.TextView) ashare[0].findViewById(R.id.code)).getText().toString();
        ShellMenuJobsTest.touch(ashare[0]);
        assertTrue(QuoteRun.started(a) != null);
        assertTrue(AppGlobals.currentStockCode, AppGlobals.currentStockCode.matches("S[HZ]\\." + code));
        View pad2 = keypad(a);
        for (int key : new int[]{R.id.keyboard_6, R.id.keyboard_0, R.id.keyboard_0, R.id.keyboard_5, R.id.keyboard_1, R.id.keyboard_9})
            pad2.findViewById(key).performClick();
        RecyclerView results = pad2.findViewById(R.id.popup_listview);
        assertTrue(AppRun.until(() -> results.getChildCount() > 0 && JobViews.texts(results.getChildAt(0)).contains("600519"), 10_000));
        View row = results.getChildAt(0);
        assertEquals(((android.widget.TextView) row.findViewById(R.id.keypad_code)).getTextSize(), ((TransTextView) row.findViewById(R.id.code_tag)).getTextSize(), 1f);
        ShellMenuJobsTest.touch(row);
        QuoteRevampActivity quote = QuoteRun.shown(a);
        assertEquals("SH.600519", AppGlobals.currentStockCode);
        assertTrue(JobViews.texts(quote.getWindow().getDecorView()).contains("KWEICHOW MOUTAI"));
    }

    /** The keypad, opened by a touch on the dashboard title's search icon (a second after any quote page opened, as the app allows). */
    static View keypad(MainActivity a) throws Exception {
        AppRun.loop(1200);   // the quote page opens once a second at most
        ShellMenuJobsTest.touch(a.findViewById(R.id.main_content).findViewById(R.id.search));
        AppRun.loop(1000);
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }
}
