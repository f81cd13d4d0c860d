/*
 * Holds price, quantity and order count as boxed values, null until set.
 */
package app.model;

public class QuoteLevel {
    private Double price;
    private Long quantity, orders;

    public void setQuantity(Long val) { quantity = val;}
    public void setOrders(Long val) { orders = val;}
    public void setPrice(Double val) { price = val;}
}
