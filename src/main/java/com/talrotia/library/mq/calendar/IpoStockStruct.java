/*
 * Adds IPO values such as lot size, price range, oversubscription, allotment rate and closing date
 * to the PorDataStruct base record. Code, name and nominal go through to the base class. The date
 * is kept in this class's own field instead of the base class's.
 */
package com.talrotia.library.mq.calendar;

import com.talrotia.library.external.struct.PorDataStruct;

/**
 * This class represents an entity for IPO stock data
 *
 */
public class IpoStockStruct extends PorDataStruct {

    /**
     * These fields start as empty strings, so their getters return "" until set.
     */
    public String lotSize = "";
    public String date = "";
    public String offerPrice = "";
	public String maxPrice = "";
	public String oversubscription = "";
	public String minPrice = "";
	public String allotmentRate = "";
	public String listingPrice = "";
	public String closingDate = "";

	/**
	 * Unlike the other fields, sector starts as null.
	 */
	public String sector;

	public String getMinPrice() {
		return minPrice;
	}

	public String getListingPrice() {
		return listingPrice;
	}

	public String getLotSize() {
		return lotSize;
	}

	public String getAllotmentRate() {
		return allotmentRate;
	}

	public String getOversubscription() {
		return oversubscription;
	}

	public String getOfferPrice() {
		return offerPrice;
	}

	public String getMaxPrice() {
		return maxPrice;
	}

	public String getSector() {
		return sector;
	}

	@Override
	public String getCode() {
		return super.getCode();
	}

	/**
	 * Reads this class's own date field, not the base class value, so a date stored through the
	 * base class is not returned here.
	 */
	@Override
	public String getDate() {
		return date;
	}

	@Override
	public String getName() {
		return super.getName();
	}

	@Override
	public String getNominal() {
		return super.getNominal();
	}

	public void setMinPrice(String minPrice) {
		this.minPrice = minPrice;
	}

	public void setListingPrice(String listingPrice) {
		this.listingPrice = listingPrice;
	}

	public void setLotSize(String lotSize) {
		this.lotSize = lotSize;
	}

	public void setAllotmentRate(String allotmentRate) {
		this.allotmentRate = allotmentRate;
	}

	public void setOversubscription(String oversubscription) {
		this.oversubscription = oversubscription;
	}

	public void setOfferPrice(String offerPrice) {
		this.offerPrice = offerPrice;
	}

	public void setMaxPrice(String maxPrice) {
		this.maxPrice = maxPrice;
	}

	public void setSector(String sector) {
		this.sector = sector;
	}

	@Override
	public void setCode(String code) {
		super.setCode(code);
	}

	/**
	 * Writes only the local date field, to pair with getDate.
	 */
	@Override
	public void setDate(String date) {
		this.date = date;
	}

	@Override
	public void setName(String name) {
		super.setName(name);
	}

	@Override
	public void setNominal(String nominal) {
		super.setNominal(nominal);
	}

}
