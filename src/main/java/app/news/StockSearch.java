/*
 * Runs an autocomplete stock search over HTTP and reports matches through a callback. search
 * builds the query URL from a base string resource, a market code and a language chosen from
 * settings, then sends it with RequestCommand. On a response it refills the shared static results
 * vector with StockInfo objects and hands that same vector to the callback. Because the vector is
 * shared and cleared on every response, a caller that keeps it will see it change when a later
 * search returns.
 */
package app.news;

import android.text.TextUtils;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.external.utils.SettingHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Vector;

import app.model.StockInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import app.res.StringRes2;

public abstract class StockSearch {
	/**
	 * One vector is reused by every search and every callback.
	 */
	protected static Vector results = new Vector();

	public static void search(final String strSearch,int marketType, final SearchCallback callback){
		StringBuilder urlBuilder = new StringBuilder();

		urlBuilder.append(AppJumpUtil.getResString(StringRes2.com_talrotia_broker_autocomplete_serach));
		String market = null;
		// Market type 1 maps to AS2, 2 to US, and any other value to HK.
		if(marketType == 1){
			market = "AS2";
		}else if(marketType==2){
			market = "US";
		}else{
			market = "HK";
		}
		String lang = "EN";
		// US searches use the US language setting, upper-cased, unless it is "eng"; other markets
		// use EN, SC or TC from the app language.
		if (marketType == 2) {
			if(!SettingHelper.getUSLang().equalsIgnoreCase("eng")){
				lang = SettingHelper.getUSLang().toUpperCase();
			}
		} else {
			if (!SettingHelper.checkLan(SettingHelper.ENG)) {
				if (SettingHelper.checkLan(SettingHelper.SC)) {
					lang = "SC";
				} else {
					lang = "TC";
				}
			}
		}
		urlBuilder.append("?lang=").append(lang).append("&exchange=").append(market).append("&limit=100");
		// Only US searches add the uscode and Chinese-search flags.
		if(marketType == 2) {
			urlBuilder.append("&uscode=IB").append("&enableUSChiSearch=Y");
		}
		urlBuilder.append("&q=");
		String query;
		try {
			// The search text is URL-encoded as UTF-8 so that spaces and non-ASCII characters fit
			// in the q parameter.
			query = URLEncoder.encode(strSearch, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			query = null;
		}
		urlBuilder.append(query);
		RequestCommand.<String>send4StringData(new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				results.clear();
                if (!TextUtils.isEmpty(response)) {
					// The payload is cut from the first "[" to the last "]" inclusive, so any
					// wrapper text around the array is ignored. Without such a pair nothing is
					// added, but the callback still fires with the emptied vector.
					int i = response.indexOf("[");
					int j = response.lastIndexOf("]") + 1;
					if (j>i && i>=0) {
						String content = response.substring(i, j);
						try {
							JSONArray array = new JSONArray(content);
							for (int k = 0; k < array.length(); k++) {
								JSONObject obj = (JSONObject) array.get(k);
								String stockCode, nameEn, nameCn,msCode = "";
								// code, namech and nameen are required; a missing one throws,
								// which ends the loop and keeps the entries already added.
								stockCode = obj.getString("code");
								nameCn = obj.getString("namech");
								nameEn = obj.getString("nameen");
								if (obj.has("mscode")) {
									msCode = obj.getString("mscode");
								}
								StockInfo vo = null;
								// US results pass mscode, empty when absent, as the first
								// constructor argument and the plain code last; other markets pass
								// only the code and names.
								if (marketType == 2) {
									vo = new StockInfo(msCode, nameCn, nameEn, stockCode);//對USA股票专用
								}else{
									vo = new StockInfo(stockCode, nameCn, nameEn);
								}
								if (obj.has("market")) {
									vo.setRemark(obj.getString("market"));
								}
								results.add(vo);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
				if (callback != null)
					callback.onResults(results, strSearch);
			}
		}, new Response.ErrorListener() {
			// A request error leaves the results untouched and doesn't invoke the callback.
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		}, urlBuilder.toString(), "");
	}

	/**
	 * Receives the shared results vector together with the search text that produced it, so a
	 * caller can match each reply to its query.
	 */
	public interface SearchCallback{
		void onResults(Vector results, String strSearch);
	}
}
