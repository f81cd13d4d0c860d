/*
 * Each LoginFormatter parser is called on a small literal input and its output compared. Text that
 * is not JSON must give an empty map.
 */
package com.talrotia.library.external.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;

/** The login answers: an object, the first object of an array, URL-encoded JSON, encoded text. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoginFormatterTest {

    @Test
    public void readsLoginAnswers() {
        HashMap<String, String> result = LoginFormatter.formatLoginResult("{\"status\":\"1\",\"token\":\"abc\"}");
        assertEquals("1", result.get("status"));
        assertEquals("abc", result.get("token"));

        // For an array only the first object counts, so status is 2, not 3.
        assertEquals("2", LoginFormatter.formatLoginResult2("[{\"status\":\"2\"},{\"status\":\"3\"}]").get("status"));
        // The percent-encoded JSON is decoded before parsing, so %20 becomes the space in "x y".
        assertEquals("x y", LoginFormatter.getJSONData("%7B%22name%22%3A%22x%20y%22%7D").get("name"));
        // %5C decodes to a backslash, and the backslash-n pair then becomes a real newline.
        assertEquals("a\nb", LoginFormatter.turnUnicode("a%5Cnb"));

        // Parsing failure gives an empty map rather than an exception.
        assertTrue(LoginFormatter.formatLoginResult("not json").isEmpty());
    }
}
