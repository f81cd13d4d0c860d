package request;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * A GET whose whole body is delivered as one string.
 */
public class SimpleStringRequest extends StringRequest {
    public SimpleStringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }
}
