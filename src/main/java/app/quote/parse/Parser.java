/*
 * Entry point that turns raw responses for a key and code into a parsed object.
 */
package app.quote.parse;

public interface Parser {
    Object parse(String key, String code, Object responses);
}
