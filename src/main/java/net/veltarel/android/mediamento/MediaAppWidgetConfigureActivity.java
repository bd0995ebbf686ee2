/*
 * Lets the user pick which stored media a newly placed App Widget will show, choosing from every
 * stored media listed alphabetically. onCreate reads the media list once through SQLiteDataSource
 * and builds a parallel list of labels from it. The list is kept in a final local so the click
 * listener can map the clicked position back to the same Media. A click stores the media id under
 * a per-widget preferences key, draws the widget at once, and returns RESULT_OK with the widget
 * id. Until then the result stays RESULT_CANCELED.
 */
package net.veltarel.android.mediamento;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.veltarel.android.mediamento.data.Media;
import net.veltarel.android.mediamento.data.SQLiteDataSource;

/**
 * Configuration of a new App Widget: the picked media is the one that the widget shows
 */
public class MediaAppWidgetConfigureActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Backing out leaves the widget unplaced
        setResult(RESULT_CANCELED);
        setContentView(R.layout.activity_appwidget_configure);

        Toolbar toolbar = findViewById(R.id.toolbarAppWidget);
        setSupportActionBar(toolbar);

        // The id of the widget being configured, as put in the launching intent;
        // INVALID_APPWIDGET_ID when the extra is absent.
        final int appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        SQLiteDataSource dataSource = new SQLiteDataSource(this);
        // The connection is open only for this one read and closed before the list is built; the
        // returned Media objects are plain holders and stay usable afterwards.
        dataSource.open();
        final List<Media> medias = dataSource.getAll(SQLiteDataSource.SORT_ALPHABETIC_ASC, SQLiteDataSource.FILTER_ALL_MEDIAS);
        dataSource.close();

        List<String> names = new ArrayList<>();
        for (Media media : medias) {
            // Each label is the title, then the category name in parentheses: a serie titled Lost
            // gives "Lost (Series)". Labels keep the order of medias, so one position indexes both
            // lists.
            names.add(media.getTitle() + " (" + Utils.getCategoryName(this, media.getCategory()) + ")");
        }

        ListView listViewMedias = findViewById(R.id.listViewMedias);
        listViewMedias.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listViewMedias.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes names, which was built from medias in the same order, so it
                // picks the matching Media.
                Media media = medias.get(position);
                // Same key as MediaAppWidgetProvider.onUpdate reads
                getSharedPreferences("appwidgets", Context.MODE_PRIVATE).edit()
                        .putLong("appwidget_" + appWidgetId + "_key", media.getId()).apply();

                // Draws the widget right away, so it shows the picked media as soon as it is
                // placed.
                AppWidgetManager.getInstance(MediaAppWidgetConfigureActivity.this)
                        .updateAppWidget(appWidgetId, Utils.createAppWidgetViews(MediaAppWidgetConfigureActivity.this, appWidgetId, media));

                // The result intent carries the widget id back to the host with RESULT_OK, which
                // replaces the RESULT_CANCELED set in onCreate.
                setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
                finish();
            }
        });
    }
}
