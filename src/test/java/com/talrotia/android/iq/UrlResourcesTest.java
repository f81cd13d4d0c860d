package com.talrotia.android.iq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The URL string resources keep the stand-in's contract (README): "/X" plus its tail, or, where
 * callers load the value as it is, "http://host/X..." on the host of com_talrotia_server_host,
 * which the stand-in answers. Resources that once held label text where callers request them
 * must hold a URL.
 */
public class UrlResourcesTest {

    @Test
    public void urlResourcesNameTheirEndpointAndWholeUrlsAnswer() throws Exception {
        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/res/values/strings.xml")).getElementsByTagName("string");
        Map<String, String> values = new HashMap<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            Element e = (Element) nodes.item(i);
            values.put(e.getAttribute("name"), e.getTextContent());
        }
        String host = values.get("com_talrotia_server_host");
        StandInServer.ensureRunning(host);
        for (String name : Arrays.asList("verify_url", "broker_autocomplete_serach", "dash_ranking_capital_flow",
                "dash_ranking_stock_holdings", "quote_trans_dets_whole_day_trans", "forex_alertpop",
                "forex_comparison_bank_sort", "forex_deposit_bank_sort", "widget_4x2", "check_video_ad",
                "connect_top10_most_actively_traded_stocks")) {
            assertTrue(name, values.get("com_talrotia_" + name).startsWith("/com_talrotia_" + name));
        }
        for (Map.Entry<String, String> e : values.entrySet()) {
            String v = e.getValue();
            if (v.startsWith("http")) {
                assertTrue(e.getKey() + " = " + v, v.startsWith("http://" + host + "/" + e.getKey()));
                String url = v.replace("%1$s", "tc") + (v.endsWith("=") ? "700" : "");
                StandInServer.ensureRunning(host);   // another test JVM's stand-in on this port may stop meanwhile
                assertEquals(url, 200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
            } else if (v.matches("/[a-z_].*")) {   // a path; a label such as "/HKD" (after a currency) is text
                assertTrue(e.getKey() + " = " + v, v.startsWith("/" + e.getKey()));
            }
        }
    }
}
