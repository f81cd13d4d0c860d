/*
 * Turns JSON text about IPO listings into loose maps, lists and beans for display code.
 * parseListingContent walks a "content" array. It copies each entry's keys, lowercased, into an
 * ordered map, fills an IpoPostingRecord and appends that record to the caller's list; the map it
 * returns is keyed by each record's final code. parseIpoResult binds the text to beans with Gson
 * and stamps each bean with the envelope timestamp, parseListing keeps raw rows, and parseTop10
 * adds a "top10" block to caller-supplied containers. Every method catches parse failures and
 * prints the stack trace instead of throwing.
 */
package app.news;

import com.talrotia.library.android.dynamic.bank.ListingIPOBean;
import com.talrotia.library.android.dynamic.bank.ListingIpoResultBean;
import com.talrotia.library.android.dynamic.bank.adapter.ObjectSecurityAdapter;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.mq.calendar.IpoPostingRecord;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class IpoParser {
    /**
     * listCod is an output parameter: each content entry appends one record to it in array order,
     * and the returned map holds the same entries keyed by code. A failure partway keeps the
     * entries already added to both. If two entries end with the same code, the later one replaces
     * the earlier in the map while both stay in the list.
     */
    public static Map parseListingContent(String data, List listCod) {
        Map map = new HashMap();


        try {
            JSONObject jsonObj = new JSONObject(data);
            JSONArray contentArr = jsonObj.optJSONArray("content");
            if(contentArr != null) {
                for (int i = 0; i < contentArr.length(); i++) {
                    LinkedHashMap newMap = new LinkedHashMap();
                    IpoPostingRecord posting = new IpoPostingRecord();
                    JSONObject jo = contentArr.getJSONObject(i);
                    // Keys are visited in the JSON object's iteration order. That order decides
                    // whether "code" is read before "cornerstones" and so becomes the prefix built
                    // below, or is read after it and overwrites the combined code with the plain
                    // one.
                    Iterator itr = jo.keys();
                    while(itr.hasNext()) {
                        String key = (String)itr.next();
                        if("cornerstones".equalsIgnoreCase(key)) {
                            JSONArray cornerstones = jo.optJSONArray(key);
                            List listCornerstones = new ArrayList();
                            String betweendate ="",freefloatDate="";
                            StringBuffer id = new StringBuffer();
                            // The prefix is the code already read plus a bar, or nothing when no
                            // code is set yet for this entry.
                            id.append(StringUtil.isBlank(posting.getCode())?"":posting.getCode()+"|");
                            if(cornerstones != null) {
                                for (int j = 0; j < cornerstones.length(); j++) {
                                    HashMap cornerstone = new HashMap();
                                    JSONObject jsonObject = cornerstones.getJSONObject(j);
                                    Iterator cornersItr = jsonObject.keys();
                                    while (cornersItr.hasNext()) {
                                        String cornerKey = (String) cornersItr.next();
                                        // Every cornerstone value is stored as text by
                                        // concatenating it with an empty string, under a
                                        // lowercased key.
                                        String cornerValue = jsonObject.get(cornerKey) + "";
                                        cornerstone.put(cornerKey.toLowerCase(),cornerValue);
                                        // Each non-blank id is appended with a trailing bar; code
                                        // 1234 with ids A and B gives "1234|A|B|" before the date
                                        // is added.
                                        if("id".equalsIgnoreCase(cornerKey) && !StringUtil.isBlank(cornerValue)){
                                            id.append(cornerValue);
                                            id.append("|");
                                        }
                                        // Only the first cornerstone supplies the posting date and
                                        // listing status; later cornerstones keep their dates in
                                        // their own maps but don't touch the record.
                                        if(j == 0 && !StringUtil.isBlank(cornerValue)){
                                            if("betweenDate".equalsIgnoreCase(cornerKey)) {
                                                betweendate = cornerValue;
                                                posting.setPostingDate(betweendate);
                                            }
                                            if("freeFloatDate".equalsIgnoreCase(cornerKey)) {
                                                freefloatDate = cornerValue;
                                                posting.setListingStatus(freefloatDate);
                                            }
                                        }
                                    }
                                    listCornerstones.add(cornerstone);
                                }
                            }
                            // code becomes "code|id|id|...|betweenDate"
                            id.append(betweendate);
                            // With an empty or absent cornerstones array, the code ends up as the
                            // prefix followed by an empty date; code 1234 becomes "1234|".
                            posting.setCode(id.toString());
                            newMap.put(key.toLowerCase(), listCornerstones);
                        } else {
                            Object value = jo.get(key);
                            String value_ = String.valueOf(value);
                            if("code".equalsIgnoreCase(key)) posting.setCode(value_);
                            if("name".equalsIgnoreCase(key)) posting.setNameEn(value_);
                            if("industrycode".equalsIgnoreCase(key)) posting.setBoard(value_);
                            if("nature".equalsIgnoreCase(key)) posting.setNameZh(value_);
                            // The remark is reset to empty for each non-cornerstone key, so every
                            // record finishes with an empty remark.
                            posting.setRemark("");
                            // Non-cornerstone values keep their original JSON objects in the map,
                            // while the record setters receive their string form.
                            newMap.put(key.toLowerCase(), jo.get(key));
                        }
                    }
                    listCod.add(posting);
                    map.put(posting.getCode(),newMap);
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return map;
    }

    /**
     * Returns the bean's listing list as it is, possibly null, or null when the text yields no
     * bean or Gson throws. The adapter is registered for ListingIPOBean and its subtypes, and
     * lenient mode accepts JSON that strict parsing would reject.
     */
    public static List parseIpoResult(String data) {
        Gson gson = new GsonBuilder()
                .registerTypeHierarchyAdapter(ListingIPOBean.class, new ObjectSecurityAdapter())
                .setLenient().create();
        try {
            ListingIpoResultBean result  = gson.fromJson(data,ListingIpoResultBean.class);
            if(result != null) {
                List<ListingIPOBean> ipoList = result.getListing();
                if(ipoList != null) {
                    for (ListingIPOBean list : ipoList) {
                        // Every non-null bean receives the envelope timestamp; null entries are
                        // skipped but stay in the list.
                        if(list != null) list.setServerTimestamp(result.getTimestamp());
                    }
                }
                return ipoList;
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }


    /**
     * Each "listing" row becomes a HashMap with keys as sent, plus a "timestamp" entry copied from
     * the top level, which overwrites any row key of that name. A parse failure returns the rows
     * collected so far, never null.
     */
    public static ArrayList parseListing(String json) {
        ArrayList newArrList = new ArrayList();
        try {
            JSONObject jsonObj = new JSONObject(json);
            String timestamp = jsonObj.optString("timestamp");
            JSONArray listing = jsonObj.optJSONArray("listing");
            if(listing != null) {
                for (int i = 0; i < listing.length(); i++) {
                    HashMap rowMap = new HashMap();
                    JSONObject jo = listing.getJSONObject(i);
                    Iterator itr = jo.keys();
                    while(itr.hasNext()) {
                        String key = (String)itr.next();
                        rowMap.put(key, jo.get(key));
                    }
                    rowMap.put("timestamp", timestamp);
                    newArrList.add(rowMap);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newArrList;
    }

    /**
     * Does nothing when data is blank or either container is null. On success it appends "top10"
     * to listCod and stores the rows in map under listCod's first element, which is "top10" only
     * if listCod was empty beforehand.
     */
    public static void parseTop10(String data, Map map, List listCod) {
        if (StringUtil.isBlank(data) || map == null || listCod == null) return;

        try {
            JSONObject jsonObj = new JSONObject(data);
            // "content" and "top10" are required; if either is missing the call throws into the
            // catch, leaving map and listCod unchanged.
            JSONObject content = jsonObj.getJSONObject("content");
            String top10Key = "top10";
            Object top10Obj = content.get(top10Key);
            ArrayList newVec = new ArrayList();
            if (top10Obj != null) {
                JSONArray top10Arr = (JSONArray)top10Obj;
                for (int j = 0; j<top10Arr.length(); j++) {
                    LinkedHashMap newMap = new LinkedHashMap();
                    JSONObject obj = (JSONObject)top10Arr.get(j);
                    Iterator itr = obj.keys();
                    while(itr.hasNext()) {
                        String key = ((String)itr.next());
                        // Row keys are lowercased, and the LinkedHashMap keeps them in iteration
                        // order.
                        newMap.put(key.toLowerCase(), obj.get(key));
                    }
                    newVec.add(newMap);
                }
                listCod.add(top10Key);
                map.put((String) listCod.get(0), newVec);
            }

        } catch(Exception ex) {
            ex.printStackTrace();
        }

    }
}
