/*
 * Gson type token whose subclass captures List<? extends RecordItem> for generic deserialization.
 */
package app.net;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import app.data.RecordItem;

public final class HistoryListTypeToken extends TypeToken<List<? extends RecordItem>> {}
