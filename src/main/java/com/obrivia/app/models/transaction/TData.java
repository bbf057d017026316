package com.obrivia.app.models.transaction;

import java.io.Serializable;

/**
 * This class defines the tData object
 * The tData is the description of the {@link Transaction} object.
 * Specific types extend it, e.g {@link com.obrivia.app.models.transaction.transactioncategory.TransactionDineout}
 */
public class TData implements Serializable {

}
