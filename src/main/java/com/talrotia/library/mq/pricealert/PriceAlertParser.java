/*
 * Turns JSON response strings into HashMaps keyed by field name. Both methods return null for null
 * or empty input, and also when the JSON cannot be parsed, since the map is created only after
 * parsing succeeds. Missing fields come back as empty strings through optString.
 */
package com.talrotia.library.mq.pricealert;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PriceAlertParser {
	public HashMap parseResultCode(String data) {

		HashMap map = null;
		if (data == null || data.equals("")) {
			return null;
		}
		try{
			JSONObject jo = new JSONObject(data);
			map = new HashMap();
			map.put("resultCode", jo.optString("resultCode"));
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return map;
	}

	public HashMap parseAlertList(String data) {

		HashMap map = null;
		if (data == null || data.equals("")) {
			return null;
		}
		try{
			JSONObject jo = new JSONObject(data);
			map = new HashMap();
			map.put("resultCode", jo.optString("resultCode"));
			// Only resultCode "0" adds totalCount and the stock list. If "result" is missing,
			// getJSONArray throws and the map is returned without "result".
			if (!"0".equals(jo.optString("resultCode"))) {
				if (jo.optString("resultCode").equals("-1")) {
				}
			} else {
				map.put("totalCount", jo.optString("totalCount"));
				JSONArray ja = jo.getJSONArray("result");
				int len = ja.length();
				// fill up the data to hashMap
				try {
					ArrayList codeList = new ArrayList();
					for (int i = 0; i < len; i++) {
						jo = (JSONObject) ja.get(i);
						// Entries with an empty or missing "stock" are skipped, so the list can be
						// shorter than the array.
						if (!TextUtils.isEmpty(jo.optString("stock"))) {
							codeList.add(jo.optString("stock"));
						}
					}
					map.put("result", codeList);
				} catch (Exception ex) {
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return map;
	}
}
