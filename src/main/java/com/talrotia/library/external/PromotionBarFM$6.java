package com.talrotia.library.external;

import com.talrotia.library.volley.Response;
import com.talrotia.library.volley.VolleyError;

class PromotionBarFM$6 implements Response.ErrorListener {
	PromotionBarFM fm;
	@Override
	public void onErrorResponse(VolleyError error) {
		fm.openTokenUrl("");
	}
}
