/*
 * An empty DialogFragment that adds nothing to its base class.
 */
package com.obrivia.app.features.videocalling;

import android.support.v4.app.DialogFragment;

public class DialogUserDetail extends DialogFragment {
}
