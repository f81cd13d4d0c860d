package request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Map;

/**
 * A request whose body is delivered as one string, read in the charset that the response names
 * (UTF-8 if it names none). The params are sent as a form body. The callback, if any, gets the
 * server's time from the Date header.
 */
public class DataRequest extends Request<String> {
    private final Response.Listener<String> listener;
    private final Map<String, String> params;
    private final ResponseDataCallBack callBack;

    /** A POST with no body: the caller puts any data in the URL. */
    public DataRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener, ResponseDataCallBack callBack) {
        this(Method.POST, url, null, listener, errorListener, callBack);
    }

    public DataRequest(int method, String url, Map<String, String> params, Response.Listener<String> listener,
                       Response.ErrorListener errorListener, ResponseDataCallBack callBack) {
        super(method, url, errorListener);
        this.listener = listener;
        this.params = params == null ? Collections.<String, String>emptyMap() : params;
        this.callBack = callBack;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        DataRequest.sendServerDate(response, callBack);
        return Response.success(readBody(response), HttpHeaderParser.parseCacheHeaders(response));
    }

    /** Nothing is sent when the response has no Date header. */
    static void sendServerDate(NetworkResponse response, ResponseDataCallBack callBack) {
        String date = response.headers == null ? null : response.headers.get("Date");
        if (callBack != null && date != null) {
            callBack.getServerDate(HttpHeaderParser.parseDateAsEpoch(date));
        }
    }

    static String readBody(NetworkResponse response) {
        try {
            return new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return new String(response.data);
        }
    }

    @Override
    protected void deliverResponse(String response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
