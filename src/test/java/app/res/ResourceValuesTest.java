/*
 * Robolectric tests that check resources the code reaches by id. Ids held as int constants must
 * resolve to resources of the expected kind, and string resources must format into usable paths
 * and URLs. Both themes must resolve every attribute listed on AttrRes, and a properties file must
 * load from the classpath into a map of string arrays. Every test reads through the one
 * application Context, and none depends on another.
 */
package app.res;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.util.TypedValue;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.resources.WatermarkResources;
import app.text.PropertiesLoader;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourceValuesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void idsTheCodeHoldsAsNumbersFindTheirResources() throws Exception {
        Resources res = context.getResources();
        assertEquals(4, res.getStringArray(ArrayIds.com_talrotia_market_index_array).length);
        assertEquals(14, res.getInteger(TimingResIds.com_talrotia_listview_title));
        // Only the first byte is read, and try-with-resources closes the stream even when the
        // assertion fails.
        try (InputStream in = res.openRawResource(MiscResIds.stocklisthk)) {
            assertTrue(in.read() == '[');
        }
        assertEquals("drawable", res.getResourceTypeName(WatermarkResources.ic_talrotia_watermark_default));
    }

    @Test
    public void urlStringsCarryTheTailTheirCallersNeed() {
        assertEquals("/com_talrotia_quote_us_url/content", context.getString(StringRes2.com_talrotia_quote_us_url, "content"));
        // "&lang=tc" only becomes a query parameter if the string already holds a "?", so the two
        // checks below prove the string carries a query part.
        Uri upcoming = Uri.parse(context.getString(StringRes2.com_talrotia_upcomingipo) + "&lang=tc");
        assertEquals("/com_talrotia_upcomingipo", upcoming.getPath());
        assertEquals("tc", upcoming.getQueryParameter("lang"));
        assertEquals("/com_talrotia_main/Banks.json", context.getString(StringRes2.com_talrotia_main) + "Banks.json");
    }

    @Test
    public void bothThemesGiveEveryAttributeTheCodeReads() throws Exception {
        // Each style gets a fresh theme, so an attribute set by one style cannot satisfy the check
        // for the other.
        for (int style : new int[]{StyleIds.Theme_Classic, StyleIds.Theme_Dark}) {
            Resources.Theme theme = context.getResources().newTheme();
            theme.applyStyle(style, true);
            // Every public field of AttrRes is read as a static int and checked, and the field's
            // name becomes the failure message.
            for (Field f : AttrRes.class.getFields()) {
                TypedValue value = new TypedValue();
                assertTrue(f.getName(), theme.resolveAttribute(f.getInt(null), value, true));
            }
        }
    }

    @Test
    public void specialFieldConfigIsFoundOnTheClassPath() {
        Map fields = PropertiesLoader.toStringArrayMap(PropertiesLoader.loadProperties("specialfield.properties"));
        assertArrayEquals(new String[]{"41", "42"}, (String[]) fields.get("41"));
    }
}
