/*
 * Parses a Volley string response as JSON and passes its "code" field to openTokenUrl on fm, or an
 * empty code if parsing throws.
 */
package com.talrotia.library.external;

import com.android.volley.Response;

import org.json.JSONObject;

class PromotionBarFM$5 implements Response.Listener<String> {
	PromotionBarFM fm;
	@Override
	public void onResponse(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			String token = jsonObject.optString("code");
			fm.openTokenUrl(token);
		} catch (Exception e) {
			e.printStackTrace();
			fm.openTokenUrl("");
		}
	}
}
