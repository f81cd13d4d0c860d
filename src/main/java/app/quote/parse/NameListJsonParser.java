/*
 * Builds a list of SortPair entries from a JSON array of symbol objects. Any name_tc, name_sc,
 * name_en and code fields are copied into a SymbolNames, whose code is paired with its display
 * name.
 */
package app.quote.parse;

import android.text.TextUtils;

import app.market.SymbolNames;
import com.talrotia.library.marketdata.watchlist.SortPair;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class NameListJsonParser {

    public static ArrayList parseNameList(String json) {
        ArrayList result = new ArrayList<SortPair>();
        // Null or empty input gives an empty list, not null.
        if (TextUtils.isEmpty(json)) {
            return result;
        }
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                if (item != null) {
                    SymbolNames nameUpdated = new SymbolNames();
                    if (item.has("name_tc")) {
                        nameUpdated.nameTc = item.getString("name_tc");
                    }
                    if (item.has("name_sc")) {
                        nameUpdated.nameSc = item.getString("name_sc");
                    }
                    if (item.has("name_en")) {
                        nameUpdated.nameEn = item.getString("name_en");
                    }
                    if (item.has("code")) {
                        nameUpdated.code = item.getString("code");
                    }
                    // Each non-null object adds exactly one pair, even when its code field is
                    // absent.
                    SortPair sortPair = new SortPair(nameUpdated.code, nameUpdated.getDisplayName());
                    result.add(sortPair);
                }
            }
        } catch (JSONException e1) {
            // A malformed array or element stops parsing, and the pairs added before the failure
            // are returned.
            e1.printStackTrace();
        }
        return result;
    }

}
