/*
 * An empty DialogFragment subtype that adds no behaviour of its own.
 */
package com.dornevia.falcon.controls.dialogs;

import androidx.fragment.app.DialogFragment;

public class HelpDialogFragment extends DialogFragment {
}
