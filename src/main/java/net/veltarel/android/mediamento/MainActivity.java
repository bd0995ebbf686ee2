package net.veltarel.android.mediamento;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import java.io.IOException;

import net.veltarel.android.mediamento.data.MediaAdapter;
import net.veltarel.android.mediamento.data.SQLiteDataSource;

/**
 * The list screen, the app's start: every stored media, sorted and filtered as chosen in the menu.
 */
public class MainActivity extends AppCompatActivity {

    /** Menu items of the sorts, at the index of their SORT_* value. */
    private static final int[] SORT_ITEMS = {R.id.sort_alphabetic_asc, R.id.sort_alphabetic_desc,
            R.id.sort_publication_older_to_recent, R.id.sort_publication_recent_to_older};
    /** Menu items of the filters, at the index of their FILTER_* value. */
    private static final int[] FILTER_ITEMS = {R.id.filter_all_medias, R.id.filter_only_books,
            R.id.filter_only_movies, R.id.filter_only_series};
    /** Request codes of the storage permission, naming the action that waits for it. */
    private static final int REQUEST_BACKUP = 0;
    private static final int REQUEST_RESTORE = 1;

    /** A RecyclerView for displaying the medias. */
    private RecyclerView recyclerViewMedias;
    /** A SQLiteDataSource for accessing media database. */
    private SQLiteDataSource dataSource;

    private int sort = SQLiteDataSource.SORT_ALPHABETIC_ASC;
    private int filter = SQLiteDataSource.FILTER_ALL_MEDIAS;
    /** The SQLiteDataSource.dataSetVersion that the shown list was loaded at, -1 before any load. */
    private long loadedVersion = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbarMain);
        setSupportActionBar(toolbar);

        recyclerViewMedias = findViewById(R.id.recyclerViewMedias);
        dataSource = new SQLiteDataSource(this);

        findViewById(R.id.fabAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No id: MediaActivity creates a new media
                startActivity(new Intent(MainActivity.this, MediaActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reload only when a media was written since the list was loaded
        if (loadedVersion != SQLiteDataSource.dataSetVersion) loadMedias();
    }

    /**
     * Load the medias with the current sort and filter into the list
     */
    private void loadMedias() {
        loadedVersion = SQLiteDataSource.dataSetVersion;
        dataSource.open();
        recyclerViewMedias.setAdapter(new MediaAdapter(dataSource.getAll(sort, filter), this));
        dataSource.close();
    }

    /**
     * Run a backup or a restore, once the storage permission is granted
     */
    private void backupOrRestore(int request) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request);
            return;
        }
        try {
            if (request == REQUEST_BACKUP) {
                Utils.backupDatabase(this);
            } else {
                Utils.restoreDatabase(this);
                // The restored rows replace the shown ones, in the list and in the widgets
                loadMedias();
                Utils.updateAppWidgets(this);
            }
        } catch (IOException e) {
            Toast.makeText(this, getString(R.string.error_io_message, e.getMessage()), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            backupOrRestore(requestCode);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        for (int i = 0; i < SORT_ITEMS.length; i++) {
            if (id == SORT_ITEMS[i] || id == FILTER_ITEMS[i]) {
                if (id == SORT_ITEMS[i]) sort = i;
                else filter = i;
                item.setChecked(true);
                loadMedias();
                return true;
            }
        }
        if (id == R.id.action_backup) {
            backupOrRestore(REQUEST_BACKUP);
            return true;
        }
        else if (id == R.id.action_restore) {
            backupOrRestore(REQUEST_RESTORE);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
