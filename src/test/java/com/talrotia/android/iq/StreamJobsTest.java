package com.talrotia.android.iq;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.components.TransTextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 29 as a user with a granted module sees it: top-20 asks only the stream. The stand-in helpers
 * here serve the streamed jobs 14 (QuoteStreamJobTest) and 18 (DualQuoteJobTest), each in a class
 * of its own (a second login in one JVM finds the first session).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StreamJobsTest {
    /** The stand-in's reply lines to a path of its own host. */
    static String[] standIn(String path) throws Exception {
        String host = RuntimeEnvironment.getApplication().getString(R.string.com_talrotia_server_host);
        try (InputStream in = new URL("http://" + host + "/" + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n");
        }
    }

    /** The stand-in's fields of a code right now, by field id. */
    static List<String> quote(String code, String... ids) throws Exception {
        String[] lines = standIn("com_talrotia_watchlist_hk_url?code=" + code);
        List<String> head = Arrays.asList(lines[2].split(",")), row = Arrays.asList(lines[3].split(",")), out = new ArrayList<>();
        for (String id : ids) out.add(row.get(head.indexOf(id)));
        return out;
    }

    /** The text of the view with this id under root, outside the rows of its lists (which reuse ids). */
    static String text(View root, int id) {
        if (root.getId() == id && root instanceof TransTextView) return ((TransTextView) root).getText();
        for (int i = 0; root instanceof ViewGroup && !(root instanceof AdapterView) && i < ((ViewGroup) root).getChildCount(); i++) {
            String t = text(((ViewGroup) root).getChildAt(i), id);
            if (t != null) return t;
        }
        return null;
    }

    /** The pane shows the code's last price (34), bid (53) and ask (52) as the stand-in has them now (in the app's decimals). */
    static boolean showsQuote(View pane, String code) {
        try {
            List<String> want = quote(code, "34", "53", "52"), shown = Arrays.asList(text(pane, R.id.nominal), text(pane, R.id.bid), text(pane, R.id.ask));
            for (int i = 0; i < 3; i++) {
                if (shown.get(i) == null || !shown.get(i).matches("[\\d.]+") || Double.parseDouble(shown.get(i)) != Double.parseDouble(want.get(i))) return false;
            }
            return true;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The codes of the rows shown under v, in order. */
    static void collect(View v, List<String> codes) {
        if (v == null) return;
        if (v.getId() == R.id.code && v instanceof TransTextView) codes.add(((TransTextView) v).getText());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), codes);
    }

    @Test
    public void job29_topGainersListTheStreamedRanking() throws Exception {
        MainActivity main = SignIn.login(AppRun.start(), SignIn.grant("QUOTE"));
        assertNotNull(main);
        ModuleManager.changeMainMenuByChild(80, 1);
        List<String> shown = new ArrayList<>(), expected = new ArrayList<>();
        boolean listed = AppRun.until(() -> {
            try {
                expected.clear();
                for (String c : standIn("com_talrotia_sort_url?category=1&sortFieldID=36&sort=D&from=0&size=20&filters=36%3E0")[2].split(","))
                    expected.add(String.format("%05d", Integer.parseInt(c)));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            shown.clear();
            View list = SignIn.find(main.findViewById(R.id.main_content), v -> v.getId() == R.id.list && v.isShown());
            collect(list, shown);
            // the rows that fit on the screen, in the stand-in's order (none on a day on which no stock has risen)
            return list != null && shown.size() <= expected.size() && shown.isEmpty() == expected.isEmpty()
                    && shown.equals(expected.subList(0, shown.size()));
        }, 20_000);
        assertTrue(shown + " " + expected, listed);
    }
}
