/*
 * Pairs a product_id string with its price_details object when Gson reads one fare list entry;
 * either field is null if its key is absent.
 */
package com.obrivia.app.models.cabridebookinguber;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UberProductFareList {
	@Expose
	@SerializedName("product_id")
	private String productId;
	/**
	 * Read as a ProductPriceList, so the price_details JSON must fit that type's fields.
	 */
	@Expose
	@SerializedName("price_details")
	private ProductPriceList productPriceList;

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public ProductPriceList getProductPriceList() {
		return productPriceList;
	}

	public void setProductPriceList(ProductPriceList productPriceList) {
		this.productPriceList = productPriceList;
	}
}
