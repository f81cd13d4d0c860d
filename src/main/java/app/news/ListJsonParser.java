/*
 * Flattens JSON responses into a positional ArrayList: two header strings followed by one list of
 * row maps. Each method reads two top-level strings, then copies every object of the "content"
 * array into a HashMap with its keys as sent. Callers read the results by index, so element order
 * is the contract. On a parse error the trace is printed and the partly filled list is returned.
 */
package app.news;

import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.utils.SettingHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public  class ListJsonParser{


    /**
     * The result is [pageno, noofpage, rows], with missing page fields returned as empty strings
     * by optString. Malformed JSON gives an empty list, and an error while reading rows leaves
     * only the two headers.
     */
    public ArrayList parsePagedResult(String json) {
        ArrayList newArrList = new ArrayList();
        ArrayList grpRowList = new ArrayList();
        try {
            JSONObject jsonObj = new JSONObject(json);
            newArrList.add(jsonObj.optString("pageno"));
            newArrList.add(jsonObj.optString("noofpage"));
            JSONArray jsonArr = jsonObj.optJSONArray("content");
            if(jsonArr != null) {
                for (int i = 0; i < jsonArr.length(); i++) {
                    HashMap rowMap = new HashMap();
                    JSONObject jo = jsonArr.getJSONObject(i);
                    Iterator itr = jo.keys();
                    while(itr.hasNext()) {
                        String key = (String)itr.next();
                        rowMap.put(key, jo.get(key));
                    }
                    grpRowList.add(rowMap);
                }
            }
            newArrList.add(grpRowList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newArrList;
    }

    /**
     * The result is [code, name, rows]. The name prefers the language set in SettingHelper and
     * falls back to the other name when that one is blank; for example, English mode with an empty
     * "nameeng" returns the "namechi" value.
     */
    public ArrayList parseLocalizedResult(String json) {
        ArrayList newArrList = new ArrayList();
        ArrayList grpRowList = new ArrayList();
        try {
            JSONObject jsonObj = new JSONObject(json);
            newArrList.add(jsonObj.optString("code"));
            if(SettingHelper.checkLan(SettingHelper.ENG)){
                newArrList.add(StringUtil.isBlank(jsonObj.optString("nameeng")) ? jsonObj.optString("namechi") : jsonObj.optString("nameeng"));
            }else{
                newArrList.add(StringUtil.isBlank(jsonObj.optString("namechi")) ? jsonObj.optString("nameeng") : jsonObj.optString("namechi"));
            }
            JSONArray jsonArr = jsonObj.optJSONArray("content");
            if(jsonArr != null) {
                for (int i = 0; i < jsonArr.length(); i++) {
                    HashMap rowMap = new HashMap();
                    JSONObject jo = jsonArr.getJSONObject(i);
                    Iterator itr = jo.keys();
                    while(itr.hasNext()) {
                        String key = (String)itr.next();
                        rowMap.put(key, jo.get(key));
                    }
                    grpRowList.add(rowMap);
                }
            }
            newArrList.add(grpRowList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newArrList;
    }

    /**
     * Same [code, name, rows] shape, but "name" is taken directly with no language choice.
     */
    public ArrayList parseCodeNameResult(String json) {
        ArrayList newArrList = new ArrayList();
        ArrayList grpRowList = new ArrayList();
        try {
            JSONObject jsonObj = new JSONObject(json);
            newArrList.add(jsonObj.optString("code"));
            newArrList.add(jsonObj.optString("name"));
            JSONArray jsonArr = jsonObj.optJSONArray("content");
            if(jsonArr != null) {
                for (int i = 0; i < jsonArr.length(); i++) {
                    HashMap rowMap = new HashMap();
                    JSONObject jo = jsonArr.getJSONObject(i);
                    Iterator itr = jo.keys();
                    while(itr.hasNext()) {
                        String key = (String)itr.next();
                        rowMap.put(key, jo.get(key));
                    }
                    grpRowList.add(rowMap);
                }
            }
            newArrList.add(grpRowList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newArrList;
    }
}
