package com.obrivia.app.models.couponduniyasearch;

/**
 * Coupon search result (old API).
 */
public class CouponSearchData {
}
