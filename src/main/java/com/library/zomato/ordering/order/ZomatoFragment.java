/*
 * Base fragment whose two hooks return false by default. Unless a subclass overrides them, the
 * host activity falls back to its own back handling and treats action bundles as unused.
 */
package com.library.zomato.ordering.order;

import android.app.Fragment;
import android.os.Bundle;

/**
 * Base of the library's fragments. The host activity asks it first on back press, and hands it
 * new arguments (a bundle of an action) when the fragment is already shown.
 */
public abstract class ZomatoFragment extends Fragment {

    /**
     * @return true when the fragment handled the back press itself
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * @return true when the fragment used the bundle
     */
    public boolean onNewArguments(Bundle arguments) {
        return false;
    }
}
