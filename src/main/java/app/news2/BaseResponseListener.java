/*
 * Abstract Volley listener base that stores either an integer request code or a string tag,
 * whichever its constructor received.
 */
package app.news2;

import com.android.volley.Response;

public abstract class BaseResponseListener implements Response.Listener {
    public int requestCode;
    public String requestTag;

    public BaseResponseListener(int requestCode) {
        this.requestCode = requestCode;
    }

    public BaseResponseListener(String requestTag) {
        this.requestTag = requestTag;
    }
}
