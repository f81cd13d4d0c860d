/*
 * Orders stock items by code, then by name when codes are equal; if either item is null the pair
 * is treated as equal.
 */
package app.syrimex;

import app.model.StockInfo;

import java.util.Comparator;

public class CodeNameComparator implements Comparator<StockInfo> {
	@Override
	public int compare(StockInfo item1, StockInfo item2) {
		return compareItems(item1, item2);
	}

	public int compareItems(StockInfo item1, StockInfo item2) {
		if (item1 == null || item2 == null)
			return 0;
		if (item1.getCode().equals(item2.getCode())) {
			return item1.getName().compareTo(item2.getName());
		} else {
			return item1.getCode().compareTo(item2.getCode());
		}
	}
}
