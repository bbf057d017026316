// Stand-in for com.raizlabs.android.dbflow.structure.database.transaction.ITransaction (DBFlow 4.0.x).
package com.raizlabs.android.dbflow.structure.database.transaction;

import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/**
 * Work done against a database inside one transaction.
 */
public interface ITransaction {

    void execute(DatabaseWrapper databaseWrapper);
}
