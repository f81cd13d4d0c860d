package app.price;

/**
 * One indicator value at one time, as TechnicalIndicator stores it by time label.
 */
public class PriceEntry {
	private Double value;

	public Double getValue() { return value; }
	public void setValue(Double value) { this.value = value; }
}
