/*
 * Declares one accessor, getResultBuilder, which returns a ResponseBuilder for callers to fill.
 */
package app.builder;

public interface Provider {

    public ResponseBuilder getResultBuilder();
}
