/*
 * Reads small status envelopes from JSON text. Three methods copy named top-level fields into a
 * HashMap of strings, with a list of row maps in parseResultList, and return null for null or
 * empty input. parseResultCode returns the code as an int, using -1 as its failure value. Fields
 * read with optString show up as empty strings when absent instead of failing the parse.
 */
package app.news;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResultParser {

    /**
     * Returns null for empty input and also for text that isn't valid JSON, because the map is
     * only created after parsing succeeds.
     */
    public HashMap parseCountResult(String json) {
        HashMap newMap = null;
        if(json != null && !json.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                newMap = new HashMap();
                newMap.put("resultCode", jsonObject.optString("resultCode"));
                newMap.put("totalCount", jsonObject.optString("totalCount"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return newMap;
    }

    public int parseResultCode(String json) {
        int resultCode = -1;
        if(json != null && !json.equals("")) {
            try {
                JSONObject jsonObj = new JSONObject(json);
                // optString yields empty text for a missing code, which Integer.valueOf rejects,
                // so a missing or non-numeric code leaves -1; "200" gives 200.
                resultCode = Integer.valueOf(jsonObj.optString("resultCode"));
            } catch(NumberFormatException ex) {
                ex.printStackTrace();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        return resultCode;
    }

    public HashMap parseResultTime(String json) {
        HashMap newMap = null;
        if(json != null && !json.equals("")) {
            try {
                JSONObject jsonObj = new JSONObject(json);
                newMap = new HashMap();
                newMap.put("resultCode", jsonObj.optString("resultCode"));
                newMap.put("result", jsonObj.optString("result"));
                newMap.put("time", jsonObj.optString("time"));
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return newMap;
    }

    /**
     * "result" must be an array. If it is missing, getJSONArray throws after the map exists, so
     * the caller gets resultCode with no "list" entry. Each row map is added to the list before it
     * is filled, so a failure mid-row leaves a partial row.
     */
    public HashMap parseResultList(String json) {
        HashMap newMap = null;
        if(!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObj = new JSONObject(json);
                newMap = new HashMap();
                newMap.put("resultCode", jsonObj.optString("resultCode"));
                JSONArray jsonResArr = jsonObj.getJSONArray("result");
                ArrayList grpRowList = new ArrayList();
                newMap.put("list", grpRowList);
                for (int i = 0; i < jsonResArr.length(); i++) {
                    JSONObject jo = jsonResArr.getJSONObject(i);
                    Iterator itr = jsonResArr.getJSONObject(i).keys();
                    HashMap rowMap = new HashMap();
                    grpRowList.add(rowMap);
                    while (itr.hasNext()) {
                        String key = (String) itr.next();
                        rowMap.put(key, jo.get(key));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return newMap;
    }
}
