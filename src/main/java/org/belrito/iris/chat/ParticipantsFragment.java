/*
 * A dialog that lists the nicknames of a room's participants, one plain text row each, in the
 * order ModuleRouter returns them.
 */
package org.belrito.iris.chat;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.TDS.UC.mob.android.Prod.R;
import com.belrito.android.umslibrary.model.MUCParticipant;

import org.belrito.iris.manager.ModuleRouter;

import java.util.ArrayList;
import java.util.List;

/** The participants of the room ("roomId") by nickname. */
public class ParticipantsFragment extends BaseDialogFragment {

    public static final String TAG = "ParticipantsFragment";

    public ParticipantsFragment() {
        super(R.string.frag_participants);
    }

    @Override
    protected View createContent() {
        // This needs a "roomId" argument. The nicknames are copied into a fresh list so the
        // adapter shows plain strings, and a room with no participants gives an empty list.
        List<String> names = new ArrayList<>();
        for (MUCParticipant participant : ModuleRouter.getInstance().getRoomParticipants(getArguments().getString("roomId"))) {
            names.add(participant.getNickname());
        }
        ListView list = new ListView(getActivity());
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
        return list;
    }
}
