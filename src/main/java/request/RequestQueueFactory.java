package request;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * Makes the one request queue that RequestUtils shares: Volley's disk cache and its HttpURLConnection
 * stack, built here rather than through Volley.newRequestQueue, whose fallback to the Apache HTTP
 * client (gone from the platform) a JVM host can't load.
 */
public final class RequestQueueFactory {
    private RequestQueueFactory() {
    }

    public static RequestQueue create(Context context) {
        RequestQueue queue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
                new BasicNetwork(new HurlStack()));
        queue.start();
        return queue;
    }
}
