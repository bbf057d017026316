/*
 * Plain Dialog subclass; its constructor only forwards the context to the platform Dialog.
 */
package com.obrivia.app.models.wishlist;

import android.app.Dialog;
import android.content.Context;

public class WishListOnBoardingDialog extends Dialog {

    public WishListOnBoardingDialog(Context context) {
        super(context);
    }
}
