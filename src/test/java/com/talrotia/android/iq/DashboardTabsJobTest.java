package com.talrotia.android.iq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.viewpager.widget.ViewPager;

import app.industry.AShareRankAdFragment;

import com.talrotia.library.mq.dashboard.DashBoardMianFM;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The dashboard's A-share tab (job 7): it shows and its Shanghai ranking lists Shanghai stocks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardTabsJobTest {

    @Test
    public void job7_aShareTabShowsShanghaiRankings() throws Exception {
        MainActivity a = AppRun.start();
        // The Shanghai stocks that rose on the stand-in's last trading day (field 36, change %).
        String host = RuntimeEnvironment.getApplication().getString(R.string.com_talrotia_server_host);
        Set<String> rose = new TreeSet<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                new URL("http://" + host + "/com_talrotia_ashare_stock_url/x").openStream(), StandardCharsets.UTF_8))) {
            List<String> lines = in.lines().collect(Collectors.toList());
            List<String> ids = Arrays.asList(lines.get(2).split(","));
            for (String row : lines.subList(3, lines.size())) {
                String[] f = row.split(",");
                if (f[ids.indexOf("1")].startsWith("SH.") && Double.parseDouble(f[ids.indexOf("36")]) > 0) rose.add(f[ids.indexOf("1")]);
            }
        }
        DashBoardMianFM dash = DashboardJobsTest.find(a.getSupportFragmentManager(), DashBoardMianFM.class);
        ((ViewPager) dash.getView().findViewById(R.id.viewpage)).setCurrentItem(2);
        AppRun.loop(1000);
        AShareRankAdFragment sh = DashboardJobsTest.find(a.getSupportFragmentManager(), AShareRankAdFragment.class);
        // The Shanghai gainers prepare a row per code the stand-in ranked: the Shanghai stocks that rose.
        if (rose.isEmpty()) AppRun.loop(8000);
        else AppRun.until(() -> sh.getResultMap().keySet().equals(rose), 30_000);
        assertEquals(rose, new TreeSet<>(sh.getResultMap().keySet()));
        assertTrue(a.findViewById(R.id.main_content).isShown());
    }
}
