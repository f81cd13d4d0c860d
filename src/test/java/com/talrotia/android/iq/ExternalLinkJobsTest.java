/*
 * Checks that a browsable VIEW intent with the custom scheme resolves to Welcome. It then launches
 * Welcome with that intent and verifies that the link's query parameters end up in ChartFlags.
 */
package com.talrotia.android.iq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.talrotia.library.android.util.ChartFlags;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 3: another app's a2a login link reaches Welcome, which keeps the link's login for the start. */
@RunWith(RobolectricTestRunner.class)
public class ExternalLinkJobsTest {

    @Test
    public void a2aLinkOpensWelcomeWithItsLogin() throws Exception {
        // The local server for the configured host is started first, before Welcome is set up.
        StandInServer.ensureRunning(RuntimeEnvironment.getApplication().getString(R.string.com_talrotia_server_host));
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("etnetmq://a2a?bappId=hsbc&token=t123"));
        link.addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving through the package manager exercises the manifest's intent filter, not just
        // whether Welcome can be built.
        ResolveInfo to = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertNotNull("no activity takes the link", to);
        assertEquals(Welcome.class.getName(), to.activityInfo.name);

        // The explicit class makes the launched intent target the activity that resolution picked.
        link.setClassName(RuntimeEnvironment.getApplication(), to.activityInfo.name);
        Robolectric.buildActivity(Welcome.class, link).setup();
        assertEquals("hsbc", ChartFlags.bappId);
        assertEquals("t123", ChartFlags.loginToken);
    }
}
