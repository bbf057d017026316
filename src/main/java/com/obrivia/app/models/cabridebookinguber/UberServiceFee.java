package com.obrivia.app.models.cabridebookinguber;

/**
 * One service fee in a price detail.
 */
public class UberServiceFee {
}
