package net.veltarel.android.mediamento;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.codetroopers.betterpickers.hmspicker.HmsPickerBuilder;
import com.codetroopers.betterpickers.hmspicker.HmsPickerDialogFragment;

import java.sql.Timestamp;
import java.util.Date;

import net.veltarel.android.mediamento.data.Media;
import net.veltarel.android.mediamento.data.SQLiteDataSource;

/**
 * Creation/edition of a Media object
 */
public class MediaActivity extends AppCompatActivity implements HmsPickerDialogFragment.HmsPickerDialogHandlerV2 {

    /** An EditText for displaying the media timing (resuming point) */
    private EditText editTextTiming;
    /** An EditText for displaying the media duration */
    private EditText editTextDuration;
    /** A TextInputLayout for displaying the media title. */
    private TextInputLayout textInputLayoutTitle;
    /** A TextInputLayout for displaying the book page. */
    private TextInputLayout textInputLayoutPage;
    /** A TextInputLayout for displaying the book total pages. */
    private TextInputLayout textInputLayoutPages;
    /** A TextInputLayout for displaying the serie episode. */
    private TextInputLayout textInputLayoutEpisode;
    /** A TextInputLayout for displaying the serie season. */
    private TextInputLayout textInputLayoutSeason;
    /** A TextInputLayout for displaying the media timing. */
    private TextInputLayout textInputLayoutTiming;
    /** A TextInputLayout for displaying the media duration. */
    private TextInputLayout textInputLayoutDuration;
    /** A TextInputLayout for displaying media remarks. */
    private TextInputLayout textInputLayoutRemarks;
    /** A Spinner for selecting media type (book, single video, serie video). */
    private Spinner spinnerMediaType;
    /** A SQLiteDataSource for accessing media database. */
    private SQLiteDataSource dataSource;

    /** Timing of a video Media, in seconds. */
    private int timing;
    /** Duration of a video Media, in seconds. */
    private int duration;
    /** The media to create or edit */
    private Media media;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media);

        Toolbar toolbar = findViewById(R.id.toolbarProgress);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        View container = findViewById(R.id.contentProgress);

        editTextTiming = container.findViewById(R.id.editTextTiming);
        editTextDuration = container.findViewById(R.id.editTextDuration);

        textInputLayoutTitle = container.findViewById(R.id.textInputLayoutTitle);
        textInputLayoutPage = container.findViewById(R.id.textInputLayoutPage);
        textInputLayoutPages = container.findViewById(R.id.textInputLayoutPages);
        textInputLayoutEpisode = container.findViewById(R.id.textInputLayoutEpisode);
        textInputLayoutSeason = container.findViewById(R.id.textInputLayoutSeason);
        textInputLayoutTiming = container.findViewById(R.id.textInputLayoutTiming);
        textInputLayoutDuration = container.findViewById(R.id.textInputLayoutDuration);
        textInputLayoutRemarks = container.findViewById(R.id.textInputLayoutRemarks);

        editTextTiming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reference 0 routes the picked time to timing in onDialogHmsSet. The picker opens
                // on the current value in seconds, which is 0 for a new media.
                HmsPickerBuilder hpb = new HmsPickerBuilder()
                        .setTimeInSeconds(timing)
                        .setReference(0)
                        .setFragmentManager(getSupportFragmentManager())
                        .setStyleResId(R.style.BetterPickersDialogFragment);
                hpb.show();
            }
        });

        editTextDuration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reference 1 routes the picked time to duration. Any reference other than 0 ends
                // up there.
                HmsPickerBuilder hpb = new HmsPickerBuilder()
                        .setTimeInSeconds(duration)
                        .setReference(1)
                        .setFragmentManager(getSupportFragmentManager())
                        .setStyleResId(R.style.BetterPickersDialogFragment);
                hpb.show();
            }
        });

        spinnerMediaType = container.findViewById(R.id.spinnerMediaType);
        spinnerMediaType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Every type-specific field is hidden first, so after a switch only the fields of
                // the newly selected type remain visible.
                textInputLayoutPage.setVisibility(View.GONE);
                textInputLayoutPages.setVisibility(View.GONE);
                textInputLayoutEpisode.setVisibility(View.GONE);
                textInputLayoutSeason.setVisibility(View.GONE);
                textInputLayoutTiming.setVisibility(View.GONE);
                textInputLayoutDuration.setVisibility(View.GONE);

                if (position == 0) {
                    textInputLayoutPage.setVisibility(View.VISIBLE);
                    textInputLayoutPages.setVisibility(View.VISIBLE);
                } else if (position == 1) {
                    textInputLayoutTiming.setVisibility(View.VISIBLE);
                    textInputLayoutDuration.setVisibility(View.VISIBLE);
                    // Timing is shared by video and serie, so its hint changes. It is required for
                    // a single video and optional for a serie, matching the checks in save().
                    textInputLayoutTiming.setHint(getText(R.string.timing));
                } else if (position == 2) {
                    textInputLayoutEpisode.setVisibility(View.VISIBLE);
                    textInputLayoutSeason.setVisibility(View.VISIBLE);
                    textInputLayoutTiming.setVisibility(View.VISIBLE);
                    textInputLayoutDuration.setVisibility(View.VISIBLE);
                    textInputLayoutTiming.setHint(getText(R.string.timing_optional));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { /* NOTHING TO DO */ }
        });

        dataSource = new SQLiteDataSource(this);
        // An id of -1 marks a new media and leaves media null. Any other id loads that media, and
        // save() then updates it instead of inserting.
        long id = getIntent().getLongExtra("id", -1);
        if (id != -1) {
            // Get media with the given id
            dataSource.open();
            media = dataSource.get(id);
            dataSource.close();
            // displayData() selects the stored category in the spinner, and the spinner's listener
            // then shows the matching fields.
            displayData();
        }
    }

    /**
     * Listen for Done being pressed after selecting a time.
     * This is called when the dialog fragment is active and the user is done
     * setting the time, has clicked on the Done button.
     * Performed check of reference id and set the correct EditText
     * @param reference ID of the EditText for setting the result
     * @param isNegative Set to true if user hit negative button
     * @param hours Hours
     * @param minutes Minutes
     * @param seconds Seconds
     */
    @Override
    public void onDialogHmsSet(
            int reference,
            boolean isNegative,
            int hours,
            int minutes,
            int seconds) {
        if (reference == 0) {
            // Time is kept in whole seconds, e.g. 1 h 2 min 3 s gives 3600 + 120 + 3 = 3723.
            timing = hours * 3600 + minutes * 60 + seconds;
            editTextTiming.setText(Utils.secondsToString(timing));
        }
        else {
            duration = hours * 3600 + minutes * 60 + seconds;
            editTextDuration.setText(Utils.secondsToString(duration));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The picked seconds are kept only in these fields, so they must outlive a rotation.
        outState.putInt("timing", timing);
        outState.putInt("duration", duration);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        timing = savedInstanceState.getInt("timing");
        duration = savedInstanceState.getInt("duration");
    }

    /**
     * Display media data
     */
    private void displayData() {
        // Without a media, the form keeps its empty defaults and timing and duration stay 0.
        if (media == null) return;

        // Set media type
        spinnerMediaType.setEnabled(false); // Disallow change of media type on update an existing media
        // The category is used directly as a spinner position, so categories 0, 1 and 2 must keep
        // the spinner order of book, single video and serie.
        spinnerMediaType.setSelection(media.getCategory());

        // Set media title
        textInputLayoutTitle.getEditText().setText(media.getTitle());

        // Set media remarks
        textInputLayoutRemarks.getEditText().setText(media.getRemarks());

        // Set media additional information
        if (media.getCategory() == 0) {
            textInputLayoutPage.getEditText().setText(Integer.toString(media.getBookPage()));
            // A total of 0 pages means unknown, so the field stays blank instead of showing 0.
            if (media.getBookPages() > 0) {
                textInputLayoutPages.getEditText().setText(Integer.toString(media.getBookPages()));
            }
        }
        else if (media.getCategory() == 1) {
            // save() reads these fields rather than the EditText text, so they must be loaded here
            // as well.
            timing = media.getVideoTime();
            duration = media.getVideoDuration();

            // A single video saved by save() always has a timing above 0, so it is shown
            // unconditionally. A duration of 0 means unknown and stays blank.
            textInputLayoutTiming.getEditText().setText(Utils.secondsToString(timing));
            if (duration > 0) {
                textInputLayoutDuration.getEditText().setText(Utils.secondsToString(duration));
            }
        }
        else {
            // Serie timing is optional, and a value of 0 leaves the field blank.
            timing = media.getVideoTime();
            duration = media.getVideoDuration();

            if (timing > 0)
                textInputLayoutTiming.getEditText().setText(Utils.secondsToString(timing));
            if (duration > 0)
                textInputLayoutDuration.getEditText().setText(Utils.secondsToString(duration));

            textInputLayoutSeason.getEditText().setText(Integer.toString(media.getSerieSeason()));
            textInputLayoutEpisode.getEditText().setText(Integer.toString(media.getSerieEpisode()));
        }
    }

    /**
     * Save the input data
     * Collect media information if valid, else display notification
     */
    private void save() {
        // Title
        if (textInputLayoutTitle.getEditText().getText().toString().equals("")) {
            // Only an exactly empty title is rejected; a title of spaces passes.
            textInputLayoutTitle.getEditText().requestFocus();
            Toast.makeText(this, R.string.no_title_message, Toast.LENGTH_SHORT).show();
            return;
        }
        // Remarks is optional
        String title = textInputLayoutTitle.getEditText().getText().toString();
        String remarks = textInputLayoutRemarks.getEditText().getText().toString();

        // Values not used by the selected type are saved as 0, which elsewhere means unknown or
        // not set.
        int bookPage = 0;
        int bookPages = 0;
        int videoTime = 0;
        int videoDuration = 0;
        int serieSeason = 0;
        int serieEpisode = 0;

        // Book Media
        if (spinnerMediaType.getSelectedItemPosition() == 0) {
            // Page
            if (textInputLayoutPage.getEditText().getText().toString().equals("")) {
                textInputLayoutPage.getEditText().requestFocus();
                Toast.makeText(this, R.string.no_page_message, Toast.LENGTH_SHORT).show();
                return;
            }
            // Pages (Optional)
            bookPage = Integer.valueOf(textInputLayoutPage.getEditText().getText().toString());
            // An empty total stays 0, meaning unknown, and this disables the page-versus-total
            // check below.
            if (!textInputLayoutPages.getEditText().getText().toString().equals("")) {
                bookPages = Integer.valueOf(textInputLayoutPages.getEditText().getText().toString());
            }
            // The page must be at least 1 and, when a total is given, must not exceed it, e.g.
            // page 120 of 100 is refused.
            if (bookPage <= 0) {
                textInputLayoutPage.getEditText().requestFocus();
                Toast.makeText(this, R.string.page_invalid_message, Toast.LENGTH_SHORT).show();
                return;
            }
            else if ((bookPages != 0) && (bookPage > bookPages)) {
                textInputLayoutPage.getEditText().requestFocus();
                Toast.makeText(this, R.string.page_greater_than_pages_message, Toast.LENGTH_LONG).show();
                return;
            }
        }

        // Video Media
        else if (spinnerMediaType.getSelectedItemPosition() == 1) {
            // Timing
            videoTime = timing;
            // The value comes from the timing field set by the picker. A single video needs a
            // resuming point of at least 1 second.
            if (videoTime <= 0) {
                Toast.makeText(this, R.string.no_timing_message, Toast.LENGTH_SHORT).show();
                return;
            }
            // Duration
            videoDuration = duration;
            // A duration of 0 means unknown and skips this check. A timing of 3723 against a
            // duration of 3600 is refused.
            if ((videoDuration != 0) && (videoTime > videoDuration)) {
                Toast.makeText(this, R.string.timing_greater_than_duration_message, Toast.LENGTH_LONG).show();
                return;
            }
        }
        // Serie Media
        else {
            // Timing (Optional)
            videoTime = timing;
            // Duration (Optional)
            videoDuration = duration;
            // This is the same rule as for a single video, but here a timing of 0 is accepted.
            if ((videoDuration != 0) && (videoTime > videoDuration)) {
                Toast.makeText(this, R.string.timing_greater_than_duration_message, Toast.LENGTH_LONG).show();
                return;
            }
            // Season
            if (textInputLayoutSeason.getEditText().getText().toString().equals("")) {
                textInputLayoutSeason.getEditText().requestFocus();
                Toast.makeText(this, R.string.no_season_message, Toast.LENGTH_SHORT).show();
                return;
            }
            // Season is parsed before the episode is checked, and its range check runs last, so an
            // empty episode is reported before a season of 0.
            serieSeason = Integer.valueOf(textInputLayoutSeason.getEditText().getText().toString());
            // Episode
            if (textInputLayoutEpisode.getEditText().getText().toString().equals("")) {
                textInputLayoutEpisode.getEditText().requestFocus();
                Toast.makeText(this, R.string.no_episode_message, Toast.LENGTH_SHORT).show();
                return;
            }
            serieEpisode = Integer.valueOf(textInputLayoutEpisode.getEditText().getText().toString());
            if (serieEpisode <= 0) {
                textInputLayoutEpisode.getEditText().requestFocus();
                Toast.makeText(this, R.string.episode_invalid_message, Toast.LENGTH_SHORT).show();
                return;
            }
            if (serieSeason <= 0) {
                textInputLayoutSeason.getEditText().requestFocus();
                Toast.makeText(this, R.string.season_invalid_message, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // media is null only for a new entry, and that decides between insert and update.
        boolean isNewMedia = false;

        // Create a Media object if it doesn't exists
        if (media == null) {
            media = new Media();
            isNewMedia = true;
        }

        // Collect data into a Media object
        media.setTitle(title);
        media.setRemarks(remarks);
        // Each save stamps the current time as the last update.
        media.setUpdate(new Timestamp(new Date().getTime()));

        // Collect data depending on Media type
        if (spinnerMediaType.getSelectedItemPosition() == 0) {
            // The category is written from the spinner position, the same mapping displayData()
            // reads back. For an existing media the spinner is disabled, so the category stays
            // unchanged.
            media.setCategory(0);
            media.setBookPage(bookPage);
            media.setBookPages(bookPages);
        }
        else if (spinnerMediaType.getSelectedItemPosition() == 1) {
            media.setCategory(1);
            media.setVideoTime(videoTime);
            media.setVideoDuration(videoDuration);
        }
        else {
            // Any position other than 0 or 1 is saved as a serie.
            media.setCategory(2);
            media.setVideoTime(videoTime);
            media.setVideoDuration(videoDuration);
            media.setSerieEpisode(serieEpisode);
            media.setSerieSeason(serieSeason);
        }

        // Update/insert the Media into database
        dataSource.open();
        if (isNewMedia) {
            dataSource.insert(media);
        } else {
            dataSource.update(media);
        }
        // Widgets are refreshed only when an existing media changed; inserting a new one leaves
        // them untouched.
        dataSource.close();

        // Update all App Widgets when update an existing media
        if (! isNewMedia) Utils.updateAppWidgets(this);

        Toast.makeText(this, getString(R.string.save_message), Toast.LENGTH_SHORT).show();
        // The screen is left only after a successful write. Every validation failure returned
        // earlier and keeps the form open.
        NavUtils.navigateUpFromSameTask(this);
    }

    /**
     * Delete input data
     * Only for existing media, perform nothing in case of a new one.
     */
    private void delete() {
        // A new media was never stored, so for it only the navigation happens.
        if (media != null) {
            dataSource.open();
            dataSource.delete(media);
            dataSource.close();
            // Update all App Widgets when delete an existing media
            Utils.updateAppWidgets(this);
        }
        NavUtils.navigateUpFromSameTask(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_media, menu);
        // Returning true shows the menu with its save and delete actions.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_save) {
            save();
            return true;
        }
        else if (id == R.id.action_delete) {
            // Deletion runs only from the positive button. The negative button just dismisses the
            // dialog.
            AlertDialog.Builder dialog = new AlertDialog.Builder(MediaActivity.this);
            dialog.setTitle(R.string.action_delete);
            dialog.setMessage(R.string.delete_message);
            dialog.setIcon(android.R.drawable.ic_menu_delete);
            dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    delete();
                }
            });
            dialog.setNegativeButton(R.string.no, null);
            dialog.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
