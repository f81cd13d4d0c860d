/*
 * Deserializes a JSON array with a plain Gson for the requested type, and turns any non-array
 * value into an empty list instead of failing.
 */
package com.talrotia.library.android.dynamic.bank.adapter;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

public class ArraySecurityAdapter implements JsonDeserializer<List> {
    @Override
    public List deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        // Nested lists inside the array's elements are parsed by the new plain Gson, so they do
        // not get this empty-list fallback.
        if(jsonElement.isJsonArray()){
            return  new Gson().fromJson(jsonElement, type);
        }
        return Collections.EMPTY_LIST;
    }
}
