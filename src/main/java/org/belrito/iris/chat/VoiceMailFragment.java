package org.belrito.iris.chat;

import com.TDS.UC.mob.android.Prod.R;

import org.belrito.iris.core.AppController;

/** Visual voicemail: how many voice messages there are and how many are new. */
public class VoiceMailFragment extends BaseFragment {

    public static final String TAG = "VoiceMailFragment";

    public VoiceMailFragment() {
        super(R.string.menu_title_voicemail);
    }

    @Override
    protected CharSequence getDetail() {
        AppController controller = AppController.getInstance();
        return getString(R.string.frag_voicemail_count, controller.getVoiceMailCount(), controller.getUnreadVoiceMailCount());
    }

    public void refresh() {
        bind(getView());
    }
}
