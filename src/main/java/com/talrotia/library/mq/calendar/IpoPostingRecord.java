/*
 * Plain holder for one IPO posting record. All of its string fields are set through setters and
 * start as null. Every field except board has a getter.
 */
package com.talrotia.library.mq.calendar;

/**
 * This class represents an entity for IPO posting records
 *
 */
public class IpoPostingRecord {

    /**
     * Fields are package-private, so classes in this package can read and write them directly as
     * well as through the accessors.
     */
    String code;
    String nameEn;
    String nameZh;
    String listingStatus;
    String board;
    String remark;
    String postingDate;

    public String getRemark() {
        return remark;
    }

    public String getPostingDate() {
        return postingDate;
    }

    public String getCode() {
        return code;
    }

    public String getListingStatus() {
        return listingStatus;
    }

    public String getNameEn() {
        return nameEn;
    }

    public String getNameZh() {
        return nameZh;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setPostingDate(String postingDate) {
        this.postingDate = postingDate;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setListingStatus(String listingStatus) {
        this.listingStatus = listingStatus;
    }

    public void setBoard(String board) {
        this.board = board;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public void setNameZh(String nameZh) {
        this.nameZh = nameZh;
    }
}
