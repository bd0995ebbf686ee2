package net.veltarel.android.mediamento;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import net.veltarel.android.mediamento.data.Media;
import net.veltarel.android.mediamento.data.SQLiteDataSource;

/**
 * App Widget Provider for Mediamento
 */
public class MediaAppWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        int N = appWidgetIds.length;

        SQLiteDataSource dataSource = new SQLiteDataSource(context);
        SharedPreferences sharedPreferences = context.getSharedPreferences("appwidgets", Context.MODE_PRIVATE);

        dataSource.open();
        // Emptiness is checked once for all widgets; with an empty list each widget is built with
        // a null media.
        boolean isEmpty = dataSource.isEmpty();
        try {
            // Perform this loop procedure for each App Widget that belongs to this provider
            for (int i = 0; i < N; i++) {

                // The appWidgetId to update and the related media_id if available
                int appWidgetId = appWidgetIds[i];
                Media media = null;

                // Collect current Media if media list not empty
                if (! isEmpty) {
                    // The key format must match the one removed in onDeleted. A widget without a
                    // stored mapping falls back to media id 1.
                    long id = sharedPreferences.getLong("appwidget_" + appWidgetId + "_key", 1);
                    media = dataSource.get(id);
                }

                RemoteViews remoteViews = Utils.createAppWidgetViews(context, appWidgetId, media);

                // Tell the AppWidgetManager to perform an update on the current app widget
                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            }
        }
        finally {
            // The data source is closed even if building or pushing a widget view throws.
            dataSource.close();
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        int N = appWidgetIds.length;

        SharedPreferences sharedPreferences = context.getSharedPreferences("appwidgets", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Remove the stored media reference of each deleted App Widget
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];
            // This drops the widget's stored media id under the same key format that onUpdate
            // reads.
            editor.remove("appwidget_" + appWidgetId + "_key");
        }

        // apply() writes all removals as one batch, asynchronously.
        editor.apply();
    }
}
