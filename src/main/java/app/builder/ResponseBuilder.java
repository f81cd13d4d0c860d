/*
 * A Ktor StringValuesBuilder that can also produce a ProductInfo through build.
 */
package app.builder;

import io.ktor.util.StringValuesBuilder;

public interface ResponseBuilder extends StringValuesBuilder {

    public ProductInfo build();
}
