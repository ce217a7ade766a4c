/*
 * Gives every placed copy of the widget one layout whose root, when tapped, opens
 * HomeScreenActivity with the action "widget_settings"; one RemoteViews and one PendingIntent
 * serve all widget ids of an update.
 */
package org.belrito.iris.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.TDS.UC.mob.android.Prod.R;

import org.belrito.iris.activity.HomeScreenActivity;

/** Home-screen widget: a tap opens the call control settings (intent action "widget_settings"). */
public class CallFeatureWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Intent intent = new Intent(context, HomeScreenActivity.class).setAction("widget_settings");
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent across updates
        // rather than adding new ones; Android 12 and later demand a mutability flag, and
        // FLAG_IMMUTABLE keeps the intent from being changed by whoever fires it.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_call_feature);
        views.setOnClickPendingIntent(R.id.widget_root, pendingIntent);
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }
}
