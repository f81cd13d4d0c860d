/*
 * Gson type token capturing List<? extends RecordItem>, which keeps the element type for
 * deserialization.
 */
package app.net;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import app.data.RecordItem;

public final class OrderListTypeToken extends TypeToken<List<? extends RecordItem>> {}
