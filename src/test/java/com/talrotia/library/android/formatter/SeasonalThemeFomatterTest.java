/*
 * Checks that SeasonalThemeFomatter turns a theme JSON string into a string map. The map holds the
 * top-level fields and, when there is an images object, entries under the formatter's image keys.
 */
package com.talrotia.library.android.formatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;

/** The seasonal theme answer: its period and icon, its images; without images only the top fields. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SeasonalThemeFomatterTest {

    @Test
    public void readsThemeInfo() {
        HashMap<String, String> theme = new SeasonalThemeFomatter().formatThemeInfo(
                "{\"themeVersion\":\"3\",\"startTime\":\"2026-12-20\",\"endTime\":\"2027-01-02\",\"appIcon\":\"xmas\","
                        + "\"images\":{\"launcher\":\"l.png\",\"login_page_logo\":\"p.png\"}}");
        assertEquals("2026-12-20", theme.get(SeasonalThemeFomatter.START_TIME));
        assertEquals("xmas", theme.get(SeasonalThemeFomatter.APP_ICON));
        assertEquals("l.png", theme.get(SeasonalThemeFomatter.LAUNCHER));
        // With this images object, LAUNCHER_LOGO comes back as an empty string, not null.
        assertEquals("", theme.get(SeasonalThemeFomatter.LAUNCHER_LOGO));

        HashMap<String, String> noImages = new SeasonalThemeFomatter().formatThemeInfo("{\"themeVersion\":\"3\"}");
        assertEquals("3", noImages.get("themeVersion"));
        // Without an images object the image keys are absent, not empty, while top-level fields
        // are still copied as strings.
        assertFalse(noImages.containsKey(SeasonalThemeFomatter.LAUNCHER));
        // Empty input gives an empty map instead of an exception.
        assertTrue(new SeasonalThemeFomatter().formatThemeInfo("").isEmpty());
    }
}
