/*
 * Builds a phone-number field and a call button in code and appends them to the plain titled view.
 * The arguments can prefill the number and, with "AUTO_DIAL", place the call as soon as the view
 * is built. refresh ties the button's enabled state to whether ConversationNavigator reports that
 * a call can be made.
 */
package org.belrito.iris.chat;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.TDS.UC.mob.android.Prod.R;

import org.belrito.iris.manager.ConversationNavigator;

/**
 * The dial pad: a number ("NUMBER_TO_DIAL" fills it; "AUTO_DIAL" calls it at once) and the
 * call button, enabled while calls can be made.
 */
public class DialPadFragment extends BaseFragment {

    public static final String TAG = "DialPadFragment";

    private EditText number;
    private Button call;

    public DialPadFragment() {
        super(R.string.frag_dial_pad);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views are added to the root of the plain layout, so getLayout must give a ViewGroup
        // root.
        number = new EditText(view.getContext());
        number.setInputType(InputType.TYPE_CLASS_PHONE);
        call = new Button(view.getContext());
        call.setText(R.string.call);
        call.setOnClickListener(v -> dial());
        ((ViewGroup) view).addView(number);
        ((ViewGroup) view).addView(call);
        Bundle args = getArguments();
        if (args != null) {
            number.setText(args.getString("NUMBER_TO_DIAL"));
            // Auto dial runs only when the arguments ask for it, after the number has been filled
            // in.
            if (args.getBoolean("AUTO_DIAL", false)) {
                dial();
            }
        }
        // Sets the button state at once instead of waiting for the home screen to call refresh.
        refresh();
    }

    private void dial() {
        ConversationNavigator.getInstance().callNumber(getActivity(), number.getText().toString(), 1);
    }

    public void refresh() {
        // Before the view exists call is null, so an early refresh does nothing.
        if (call != null) {
            call.setEnabled(ConversationNavigator.getInstance().canCall());
        }
    }
}
