/*
 * Plain holder for one ETF row: public String fields, set by unchecked setters or directly, and
 * read field by field by EtfListAdapter when it binds a row.
 */
package com.talrotia.library.market.quote;

public class EtfItem {
	public String name;
	public String code;
	public String market;
	public String assets;
	public String heldDate;
	public String secBaseCode;

	public void setHeldDate(String heldDate) {
		this.heldDate = heldDate;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setSecBaseCode(String code) {
		this.secBaseCode = code;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setMarket(String market) {
		this.market = market;
	}

	public void setAssets(String assets) {
		this.assets = assets;
	}
}
