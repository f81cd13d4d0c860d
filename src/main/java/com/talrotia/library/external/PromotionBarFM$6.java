/*
 * Volley error listener that still calls openTokenUrl on fm, passing an empty code, when the
 * request fails.
 */
package com.talrotia.library.external;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class PromotionBarFM$6 implements Response.ErrorListener {
	PromotionBarFM fm;
	@Override
	public void onErrorResponse(VolleyError error) {
		fm.openTokenUrl("");
	}
}
