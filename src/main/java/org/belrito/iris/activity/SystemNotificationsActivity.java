package org.belrito.iris.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.TDS.UC.mob.android.Prod.R;

import org.belrito.iris.manager.NotificationCenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the app's notifications (NotificationCenter). Picking one returns RESULT_OK with its id in
 * the int extra "id", so the home screen can open what it refers to.
 */
public class SystemNotificationsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.notifications);
        final List<NotificationCenter.NotificationEntry> entries = NotificationCenter.getInstance().getNotifications();
        List<String> texts = new ArrayList<>();
        for (NotificationCenter.NotificationEntry entry : entries) {
            texts.add(entry.getText());
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, texts));
        list.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent().putExtra("id", entries.get(position).getId()));
            finish();
        });
        setContentView(list);
    }
}
