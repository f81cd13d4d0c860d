package com.talrotia.library.external.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses login results and other JSON responses into maps.
 *
 */
public class LoginFormatter {

    /**
     * Parses a JSON object string into a HashMap.
     * @param str JSON string
     * @return Result HashMap, or empty map if is not a key-value json string
     */
    public static HashMap<String,String> formatLoginResult(String str){
        // Partial results stay: if a value fails getString midway, keys already copied remain in
        // the map and the rest are dropped.
        HashMap<String, String> loginResults = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(str);
            Iterator<?> keys = jsonObject.keys();

            while (keys.hasNext()) {
                String key = (String) keys.next();
                // getString throws on a JSON null value, which aborts the loop through the catch
                // below.
                loginResults.put(key, jsonObject.getString(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loginResults;
    }

    /**
     * <p>Parses a login result from a JSON string and returns it as a HashMap.</p>
     * <p>Be aware that {@link #formatLoginResult(String)} and {@link #formatLoginResult2(String)} expect
     * different input formats: this one reads the first object of a JSON array.</p>
     * @param str JSON string
     * @return Result HashMap, or empty map if is not a key-value json string
     */
    public static HashMap<String,String> formatLoginResult2(String str){
        HashMap<String, String> loginResults = new HashMap<>();
        try {
            JSONArray jsonArray = new JSONArray(str);    //[{}]
            // Only index 0 is read; any further objects in the array are ignored, and an empty
            // array yields an empty map.
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            Iterator<?> keys = jsonObject.keys();

            while(keys.hasNext()){
                String key = (String)keys.next();
                loginResults.put(key,jsonObject.getString(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loginResults;
    }

    /**
     * <p>Parses a JSON string and returns it as a HashMap.</p>
     * <p>This method is the same as {@link #formatLoginResult(String)}, but data is URL-encoded.</p>
     * @param str JSON string
     * @return Result HashMap, or empty map if is not a key-value json string
     */
    public static HashMap<String,String> getJSONData(String str){
        HashMap<String, String> jsonData = new HashMap<>();
        String data = str;
        // receive encoded data and decode it
        try {
            // On failure data keeps the raw input, so parsing still runs on the undecoded string;
            // a '+' in the input decodes to a space.
            data = URLDecoder.decode(str, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        try {
            JSONObject jsonObject = new JSONObject(data);
            Iterator<?> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                jsonData.put(key, jsonObject.getString(key));
            }
        } catch (Exception e) {
        }
        return jsonData;
    }

    /**
     * URL-decodes a string and turns escaped line breaks into real ones.
     * @param str encoded string
     * @return decoded string, or the input if decoding is not supported
     */
    public static String turnUnicode(String str){
        try{
            String returnStr = URLDecoder.decode (str,"utf-8");
            // turn escaped line breaks into real ones
            if (returnStr.contains("\\n")) {
                return returnStr.replace("\\n", "\n");
            }
            return returnStr;
        }catch(UnsupportedEncodingException e){
            e.printStackTrace();
        }
        return str;
    }
}
