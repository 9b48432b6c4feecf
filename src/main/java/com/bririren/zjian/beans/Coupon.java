package com.bririren.zjian.beans;

/**
 * A coupon the customer hands in, by its number.
 */
public class Coupon {

    private String couponNo;

    public String getCouponNo() {
        return couponNo;
    }

    public void setCouponNo(String couponNo) {
        this.couponNo = couponNo;
    }
}
