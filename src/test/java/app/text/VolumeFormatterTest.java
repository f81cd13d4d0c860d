/*
 * Checks formatVolume's short forms: whole numbers under 1000, half-up rounding to hundreds (H) or
 * thousands (K), ">9K" past 99K, and an empty string for zero.
 */
package app.text;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VolumeFormatterTest {

    @Test
    public void volumesRoundHalfUpIntoHundredsAndThousands() {
        assertEquals("999", VolumeFormatter.formatVolume(999));
        assertEquals("12H", VolumeFormatter.formatVolume(1249));
        assertEquals("13H", VolumeFormatter.formatVolume(1250));
        assertEquals("10K", VolumeFormatter.formatVolume(9950));
        assertEquals("99K", VolumeFormatter.formatVolume(99499));
        assertEquals(">9K", VolumeFormatter.formatVolume(99500));
        assertEquals("", VolumeFormatter.formatVolume(0));
    }
}
