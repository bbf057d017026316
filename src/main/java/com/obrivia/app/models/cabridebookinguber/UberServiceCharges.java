package com.obrivia.app.models.cabridebookinguber;

/**
 * One service charge in a price list.
 */
public class UberServiceCharges {
}
