package app.errors;

import android.util.Log;

import kotlin.collections.CollectionsKt;

import io.flutter.plugins.sharedpreferences.SharedPreferencesError;

import java.util.List;

/**
 * Converts a Throwable to a list of error details, using the fields of a [SharedPreferencesError] if it is one.
 */
public abstract class ErrorDetails {

    public static final List toDetails(Throwable e) {
        return buildDetails(e);
    }

    private static final List buildDetails(Throwable throwable) {
        List details;
        // Both branches return three elements: a code or class name, a message, and details.
        if (throwable instanceof SharedPreferencesError) {
            SharedPreferencesError error = (SharedPreferencesError) throwable;
            details = CollectionsKt.listOf(error.getCode(), throwable.getMessage(), error.getDetails());
        } else {
            // For any other throwable, the third element combines the cause with the full stack
            // trace text.
            details = CollectionsKt.listOf(throwable.getClass().getSimpleName(), throwable.toString(), "Cause: " + throwable.getCause() + ", Stacktrace: " + Log.getStackTraceString(throwable));
        }

        return details;
    }
}
