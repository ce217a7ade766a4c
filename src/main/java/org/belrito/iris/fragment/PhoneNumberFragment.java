/*
 * A dialog that collects a phone number in a phone-type input field and, when Save is tapped,
 * writes it to PreferenceStore as the user's own number.
 */
package org.belrito.iris.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.TDS.UC.mob.android.Prod.R;

import org.belrito.iris.chat.BaseDialogFragment;
import org.belrito.iris.util.PreferenceStore;

/** Asks for the user's own phone number (none stored yet) and stores it. */
public class PhoneNumberFragment extends BaseDialogFragment {

    private EditText number;

    public PhoneNumberFragment() {
        super(R.string.frag_phone_number);
    }

    @Override
    protected View createContent() {
        // The Save listener reads this field, so createContent must have run before Save can be
        // tapped.
        number = new EditText(getActivity());
        number.setInputType(InputType.TYPE_CLASS_PHONE);
        return number;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = (AlertDialog) super.onCreateDialog(savedInstanceState);
        // The text is stored exactly as typed, including an empty string; nothing here trims or
        // checks it.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.save),
                (d, which) -> PreferenceStore.setOwnPhoneNumber(number.getText().toString()));
        return dialog;
    }
}
