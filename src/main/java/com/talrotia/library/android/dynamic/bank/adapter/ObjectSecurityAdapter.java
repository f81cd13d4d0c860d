/*
 * Deserializes JSON objects only and returns null for any other value, so the field is left empty
 * instead of the parse failing.
 */
package com.talrotia.library.android.dynamic.bank.adapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.List;

public class ObjectSecurityAdapter implements JsonDeserializer {
    @Override
    public Object deserialize(JsonElement je, Type type, JsonDeserializationContext jdc)
            throws JsonParseException {
        if(je.isJsonObject()){
            // The Gson built here sends List and its subtypes through ArraySecurityAdapter, so
            // list fields in this object become empty lists when their JSON value is not an array.
            Gson gson = new GsonBuilder().registerTypeHierarchyAdapter(List.class, new ArraySecurityAdapter()).create();
            return  gson.fromJson(je, type);
        }
        return null;
    }
}
