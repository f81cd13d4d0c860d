/*
 * Declares one method, getBuilder, through which implementers return a ProductInfo.
 */
package app.builder;

public interface Buildable {

    public ProductInfo getBuilder();
}
