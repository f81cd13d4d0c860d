/*
 * Tests ChartDataUtil's merge of pushed ticks into 5-minute bars held in a ChartDataContainer, and
 * the base time that decides which ticks apply. The LinkedHashMap given to ChartData is read back
 * after the merge, so the checks rely on the merge writing into that same map.
 */
package chart.util;

import static org.junit.Assert.assertEquals;

import com.talrotia.chart.library.data.OriginalChartValues;
import com.talrotia.chart.library.data.config.Interval;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import chart.data.ChartData;
import chart.data.ChartDataContainer;
import chart.time.TimeZoneType;

public class ChartDataUtilTest {
    /**
     * t() turns "yyyyMMddHHmm" keys into epoch millis in the DEFAULT zone, the form the bars are
     * keyed by.
     */
    private final SimpleDateFormat format = TimeZoneType.DEFAULT.createDateFormat("yyyyMMddHHmm");

    private long t(String time) throws Exception {
        return format.parse(time).getTime();
    }

    /** One pushed tick as MinuteDataProcessor gives it: bar key -> price|volume|flag|side|"bar|tick"|seq. */
    private Map tick(String bar, String tickTime, String price, String volume) {
        Map item = new HashMap();
        item.put(bar, new String[]{price, volume, "", "", bar + "|" + tickTime, "1"});
        return item;
    }

    @Test
    public void pushedTicksUpdateTheirBarOrOpenANewOneAndOldTicksAreSkippedAgainstTheBaseTime() throws Exception {
        LinkedHashMap<Long, OriginalChartValues> bars = new LinkedHashMap<>();
        bars.put(t("202401161000"), new OriginalChartValues(t("202401161000"), 10, 11, 9, 10.5, 100));
        bars.put(t("202401161005"), new OriginalChartValues(t("202401161005"), 10.5, 10.8, 10.2, 10.6, 50));
        ChartData data = new ChartData(bars);
        data.setAnchorTime(t("202401161003"));
        ChartDataContainer container = new ChartDataContainer("HK.700", Interval.MIN_5, TimeZoneType.DEFAULT);
        container.putDataPair("default", data);

        long base = ChartDataUtil.getBaseTime(container, "default");
        assertEquals(t("202401161003"), base);

        List ticks = new ArrayList(Arrays.asList(
                tick("202401161005", "202401161002", "99", "7"),    // before the base time: skipped
                tick("202401161005", "202401161004", "11.2", "20"), // raises the bar's high and close
                tick("202401161010", "202401161006", "10.1", "5"),  // opens the next bar
                tick("202401160955", "202401161007", "1", "1")));   // a missing bar behind the last: not added
        Map fields = new HashMap();
        fields.put("I5", ticks);
        ChartDataUtil.mergeUpdate(container, "default", "HK.700", "I5", fields, true, base);

        OriginalChartValues bar = bars.get(t("202401161005"));
        // Worked case: the 10:05 bar had high 10.8, low 10.2, close 10.6 and volume 50. The 11.2
        // tick sets the close and the high, leaves the low, and adds its 20 to make 70. Had the
        // 10:02 tick not been skipped, the high would read 99.
        assertEquals(11.2, bar.getClose(), 0);
        assertEquals(11.2, bar.getHigh(), 0);
        assertEquals(10.2, bar.getLow(), 0);
        assertEquals(70, bar.getVolume());
        OriginalChartValues next = bars.get(t("202401161010"));
        assertEquals(10.1, next.getOpen(), 0);
        assertEquals(5, next.getVolume());
        // The 09:55 tick names a bar behind the last one, so only the 10:10 bar was added.
        assertEquals(3, bars.size());
        // The base time moves to 10:06, the latest tick that changed a bar. The later 10:07 tick,
        // whose bar was not added, does not move it.
        assertEquals(t("202401161006"), ChartDataUtil.getBaseTime(container, "default"));
    }
}
