package com.obrivia.app.models.couponsbyiddunia;

/**
 * Coupons of a category (old API).
 */
public class CouponsByIdData {
}
