/*
 * Subclasses supply the items (load), each item's text (label) and the action for a tap (open).
 * The base keeps the items shown in step with the adapter's rows, so a tapped row maps back to its
 * item. Nothing is listed until the view exists, and setSearchQuery filters again at once.
 */
package org.belrito.iris.chat;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.TDS.UC.mob.android.Prod.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A screen listing items (fragment_list) that the toolbar search filters: an item stays when its
 * label contains the query, ignoring case. The list is read again on every start.
 */
abstract class SearchListFragment<T> extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * The items that pass the filter, in the same order as the adapter's labels. onItemClick
     * indexes this list by row position, so the list and the adapter must always be filled
     * together.
     */
    private final List<T> shown = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private String query;
    ListView listView;

    SearchListFragment(int titleRes) {
        super(titleRes);
    }

    abstract List<T> load();

    abstract String label(T item);

    abstract void open(T item);

    @Override
    protected int getLayout() {
        return R.layout.fragment_list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.fragment_list);
        listView.setEmptyView(view.findViewById(R.id.fragment_empty));
        adapter = new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        reload();
    }

    void reload() {
        // Before onViewCreated there is no adapter, so a query set early is only stored and is
        // applied at the next start.
        if (adapter == null) {
            return;
        }
        shown.clear();
        adapter.clear();
        for (T item : load()) {
            String label = label(item);
            // A null or empty query keeps every item, while a null label is dropped once a query
            // is set. Example: the query "Ann" keeps the label "joANNa", because both are
            // lowercased before the test.
            if (TextUtils.isEmpty(query) || (label != null
                    && label.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT)))) {
                shown.add(item);
                adapter.add(label);
            }
        }
    }

    public void setSearchQuery(String query) {
        this.query = query;
        reload();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        open(shown.get(position));
    }
}
