package request;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Makes the one request queue that RequestUtils shares (HTTP stack and disk cache from Volley).
 */
public final class RequestQueueFactory {
    private RequestQueueFactory() {
    }

    public static RequestQueue create(Context context) {
        return Volley.newRequestQueue(context);
    }
}
