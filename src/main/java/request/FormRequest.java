package request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A request whose body is delivered as its lines (an empty body gives an empty list). The params
 * are sent as a form body. The callback, if any, gets the server's time from the Date header.
 */
public class FormRequest extends Request<List<String>> {
    private final Response.Listener<List<String>> listener;
    private final Map<String, String> params;
    private final ResponseDataCallBack callBack;

    /** A GET: the caller puts any data in the URL. */
    public FormRequest(String url, Response.Listener<List<String>> listener, Response.ErrorListener errorListener, ResponseDataCallBack callBack) {
        this(Method.GET, url, null, listener, errorListener, callBack);
    }

    public FormRequest(int method, String url, Map<String, String> params, Response.Listener<List<String>> listener,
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
    protected Response<List<String>> parseNetworkResponse(NetworkResponse response) {
        DataRequest.sendServerDate(response, callBack);
        List<String> lines = new ArrayList<>();
        try {
            BufferedReader reader = new BufferedReader(new StringReader(DataRequest.readBody(response)));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                lines.add(line);
            }
        } catch (IOException e) {
            // A StringReader does not fail.
        }
        return Response.success(lines, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(List<String> response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
