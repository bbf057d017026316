/*
 * Shows a full-screen, transparent, untitled dialog with the location rationale layout as soon as
 * it is constructed; its "got it" button sets a static flag and closes it.
 */
package com.obrivia.app.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.obrivia.app.R;

public class DialogRationaleLocation extends Dialog {
    Context context;
    /**
     * Set to true only by the "got it" button and never reset in this class, so once true it stays
     * true for every caller.
     */
    public static boolean needProceed = false;

    public DialogRationaleLocation(Context context) {
        super(context);
        this.context = context;
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window pickerView = getWindow();
        WindowManager.LayoutParams params = pickerView.getAttributes();
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.dialog_rationale_location);
        findViewById(R.id.got_it).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                needProceed = true;
                dismiss();
            }
        });
        // Showing from the constructor means creating an instance is enough to display it.
        show();
    }

}
