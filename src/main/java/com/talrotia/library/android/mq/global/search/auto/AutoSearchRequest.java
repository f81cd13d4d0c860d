/*
 * Runs an autocomplete query. requestSearch builds the URL and sends it through RequestCommand.
 * handleResponse parses the reply with parseSearchResults, swaps codes, and gives the results and
 * the original query to the ResultCallback, so the caller can tell which query they answer.
 */
package com.talrotia.library.android.mq.global.search.auto;

import android.text.TextUtils;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppGlobals;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.res.StringRes2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Vector;

public abstract class AutoSearchRequest {
    public static void requestSearch(String queryStr, String exchange, ResultCallback resultCallback, Response.ErrorListener errorListener) {
        String url = AppGlobals.getResString(StringRes2.com_talrotia_autoCompleteV2);
        String encodedQuery;
        try {
            // If UTF-8 encoding fails, the null left here is concatenated as the text null in the
            // q parameter.
            encodedQuery = URLEncoder.encode(queryStr, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            encodedQuery = null;
        }

        url += "?jsonCallback=updateResult&uscode=IB&displayRelatedCounter=N&limit=10&enableUSChiSearch=Y&product=mq";
        url += "&lang=" + "TC";
        url += "&q=" + encodedQuery;
        url += "&exchange=" + exchange;

        RequestCommand.send4StringData(response -> handleResponse(resultCallback, queryStr, response), errorListener, url, "");
    }

    private static void handleResponse(ResultCallback resultCallback, String queryStr, String str) {
        // Starts empty so the callback still gets a Vector on failure: a null list makes new
        // Vector<>(null) throw, the catch swallows it, and an empty Vector is delivered.
        Vector vector = new Vector();
        try {
            List results = parseSearchResults(str);
            vector = new Vector<>(results);
            for (Object aVector : vector) {
                AutoSeachStruct stockStruct = (AutoSeachStruct) aVector;
                if (stockStruct != null) {
                    String mscode = stockStruct.getMscode();
                    // With mscode present, the row's code becomes mscode and the parsed code is
                    // kept as ibcode; otherwise both stay as parsed.
                    if (!TextUtils.isEmpty(mscode)) {
                        String code = stockStruct.getCode();
                        stockStruct.setCode(mscode);
                        stockStruct.setIbcode(code);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (resultCallback != null) {
            resultCallback.onResults(vector, queryStr);
        }
    }

    public static List parseSearchResults(String result) {
        if (!TextUtils.isEmpty(result)) {
            // Keeps the text from the first [ to the last ], e.g. updateResult([{...}]); becomes
            // [{...}]; without a [ the substring throws outside the try, so the exception reaches
            // the caller.
            result = result.substring(result.indexOf("["));
            result = result.substring(0, result.lastIndexOf("]") + 1);
            try {
                Gson gson = new Gson();
                List list = gson.fromJson(result, new TypeToken<List<AutoSeachStruct>>() {
                }.getType());
                return list;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public interface ResultCallback {
        void onResults(Vector results, String queryStr);
    }
}
