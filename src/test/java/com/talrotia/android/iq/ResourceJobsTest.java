/*
 * Reads the server host from a string resource, starts StandInServer on it and builds the Welcome
 * splash, whose version text must be a word followed by spaces and a dotted number such as
 * "Version 3.1.0". It then forces the policy popup, clicks the link span over the word "Policy",
 * builds PolicyActivity from the started intent, and checks that its WebView loaded a URL on that
 * host which answers 200 with HTML.
 */
package com.talrotia.android.iq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import app.res.ViewIds;

import com.talrotia.library.android.util.InitUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.MainHelper;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start's resource values: the version on the splash, and the policy popup's links to a page the stand-in serves. */
@RunWith(RobolectricTestRunner.class)
public class ResourceJobsTest {

    @Test
    public void splashShowsTheVersionAndThePolicyLinkOpensThePrivacyPage() throws Exception {
        String host = RuntimeEnvironment.getApplication().getString(R.string.com_talrotia_server_host);
        StandInServer.ensureRunning(host);
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        String version = ((TransTextView) welcome.findViewById(R.id.version)).getText();
        assertTrue(version, version.matches("\\S.* +\\d+(\\.\\d+)+"));

        // The popup shows where the start's region check asks for it (MainHelper.needPopPolicy).
        MainHelper.setNeedPopPolicy(true);
        // Only shows the popup because the flag was set just before.
        InitUtil.showPolicyPop(welcome);
        Dialog pop = ShadowDialog.getLatestDialog();
        TextView content = pop.findViewById(ViewIds.policy_content);
        Spanned text = (Spanned) content.getText();
        // Takes the first clickable span overlapping characters 142 to 148; if none overlaps, [0]
        // throws, and if the popup wording shifts, the next line's text check fails.
        ClickableSpan policy = text.getSpans(142, 148, ClickableSpan.class)[0];
        assertEquals("Policy", text.subSequence(text.getSpanStart(policy), text.getSpanEnd(policy)).toString());
        // The click starts the policy page from welcome, which getNextStartedActivity then
        // returns.
        policy.onClick(content);

        Intent next = shadowOf(welcome).getNextStartedActivity();
        PolicyActivity page = Robolectric.buildActivity(PolicyActivity.class, next).setup().get();
        AppRun.loop(1000);
        String url = shadowOf(webViewIn(page.getWindow().getDecorView())).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://" + host + "/"));
        StandInServer.ensureRunning(host);   // another test JVM's stand-in on this port may have stopped meanwhile
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        assertTrue(c.getContentType().startsWith("text/html"));
    }

    /**
     * Depth-first search that returns the first WebView in pre-order, or null; for a view that is
     * not a ViewGroup the loop never runs.
     */
    private static WebView webViewIn(View v) {
        if (v instanceof WebView) return (WebView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = webViewIn(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }
}
