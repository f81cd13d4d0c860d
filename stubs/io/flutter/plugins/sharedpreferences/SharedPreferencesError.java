// Stand-in for the error class of the Flutter shared_preferences plugin (not served): only what the app calls.
package io.flutter.plugins.sharedpreferences;

public class SharedPreferencesError extends Throwable {
    private final String code;
    private final Object details;

    public SharedPreferencesError(String code, String message, Object details) {
        super(message);
        this.code = code;
        this.details = details;
    }

    public String getCode() { return code; }

    public Object getDetails() { return details; }
}
