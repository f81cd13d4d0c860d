/*
 * Collects values in Ktor's builder with case-insensitive names and a given initial size, then
 * wraps them in a ProductInfoImpl on build.
 */
package app.builder;

import io.ktor.util.StringValuesBuilderImpl;

public final class ResponseBuilderImpl extends StringValuesBuilderImpl implements ResponseBuilder {

    public ResponseBuilderImpl(int size) {
        super(true, size);
    }

    @Override
    public ProductInfo build() {
        return new ProductInfoImpl(getValues());
    }
}
