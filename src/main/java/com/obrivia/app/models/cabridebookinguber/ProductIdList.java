package com.obrivia.app.models.cabridebookinguber;

/**
 * Body of the base-fare request: the product ids.
 */
public class ProductIdList {
}
