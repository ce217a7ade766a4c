package org.belrito.iris.chat;

import android.os.Bundle;
import android.view.View;

import com.TDS.UC.mob.android.Prod.R;

import org.belrito.iris.activity.HomeScreenActivity;
import org.belrito.iris.datamodel.db.ContactBean;
import org.belrito.iris.managers.ContactStore;
import org.belrito.iris.util.AppUtils;

import java.util.List;

/** The directory: the known contacts, filtered by the toolbar search; a row opens the profile. */
public class DetailFragment extends SearchListFragment<ContactBean> {

    public static final String TAG = "DetailFragment";

    public DetailFragment() {
        super(R.string.menu_title_directory);
    }

    @Override
    List<ContactBean> load() {
        return ContactStore.getInstance().getContacts();
    }

    @Override
    String label(ContactBean contact) {
        return AppUtils.displayName(contact);
    }

    @Override
    void open(ContactBean contact) {
        Bundle bundle = new Bundle();
        bundle.putString("contactId", contact.getJid());
        ((HomeScreenActivity) getActivity()).routeBundle(bundle);
    }

    /** Each change of the search text shows the filtered list from its top. */
    public void onSearchTextChanged(String text) {
        if (listView != null) {
            listView.setSelection(0);
        }
    }

    /** The title gives its room to the list while the search has the focus. */
    public void setSearchFocused(boolean focused) {
        if (getView() != null) {
            getView().findViewById(R.id.fragment_title).setVisibility(focused ? View.GONE : View.VISIBLE);
        }
    }
}
