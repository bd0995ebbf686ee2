/*
 * Robolectric tests that drive the app through its screens the way a user would. They launch
 * MainActivity from the launcher intent, click rows, the add button and menu items, fill
 * MediaActivity's form, and read back what the list shows. Rows are stored beforehand through
 * TestData.store, and each check turns the visible rows into strings of title, info line and
 * percent. Starting an activity only records its intent, so each helper builds MediaActivity from
 * the next started intent. The main controller is resumed afterwards so the list reloads from the
 * changed data.
 */
package net.veltarel.android.mediamento;

import static net.veltarel.android.mediamento.TestData.book;
import static net.veltarel.android.mediamento.TestData.serie;
import static net.veltarel.android.mediamento.TestData.store;
import static net.veltarel.android.mediamento.TestData.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void listShowsEachMediaAndARowOpensIt() {
        // Stored in this order, the medias get ids 1 to 3. The list is alphabetic by default, so
        // Dune, id 2, is the second row.
        store(book("Dune", 37, 120), video("Alien", 3723, 0), serie("Lost", 2, 5, 61, 2440));
        MainActivity main = start().get();

        // Percents are rounded down. Dune at page 37 of 120 shows 30%, since 37/120 is 0.308.
        // Alien at 3723 seconds with no duration shows 1:02:03 and no percent. Lost at 61 of 2440
        // seconds shows 01:01/40:40 and 2%.
        assertEquals("[Alien|Timing: 1:02:03|, Dune|Page: 37/120|30%, Lost|S02E05, Timing: 01:01/40:40|2%]", rows(main).toString());
        row(main, 0).performClick();
        // Clicking the second row must start the form with the id extra of Dune, which is 2.
        assertEquals(2, shadowOf(main).getNextStartedActivity().getLongExtra("id", -1));
    }

    @Test
    public void sortAndFilterChangeTheList() {
        // Each media has page or time 1 and no total, so only the titles matter here.
        store(book("Dune", 1, 0), video("Alien", 1, 0), book("Zorba", 1, 0));
        MainActivity main = start().get();

        shadowOf(main).clickMenuItem(R.id.sort_alphabetic_desc);
        assertEquals("[Zorba, Dune, Alien]", titles(main));
        // The filter keeps the descending sort chosen before, because MainActivity holds both
        // values and reloads with the pair.
        shadowOf(main).clickMenuItem(R.id.filter_only_books);
        assertEquals("[Zorba, Dune]", titles(main));
    }

    @Test
    public void addEachTypeFromTheButton() {
        ActivityController<MainActivity> main = start();

        // Type 0 is a book; add sets the spinner and the title before the form's fields are
        // filled.
        MediaActivity media = add(main.get(), 0, "Dune").get();
        text(media, R.id.textInputLayoutPage, "37");
        text(media, R.id.textInputLayoutPages, "120");
        saved(media);

        ActivityController<MediaActivity> video = add(main.get(), 1, "Alien");
        video.get().findViewById(R.id.editTextTiming).performClick();
        // Idle lets the dialog's fragment transaction run before the fragment is looked up by its
        // tag.
        idle();
        assertNotNull(video.get().getSupportFragmentManager().findFragmentByTag("hms_dialog"));
        // The dialog callback is called directly. Reference 0 sets the timing to 1:02:03, as read
        // back below, and 1 sets the duration that the row later shows as 2:00:00.
        video.get().onDialogHmsSet(0, false, 1, 2, 3);
        video.get().onDialogHmsSet(1, false, 2, 0, 0);
        // recreate rebuilds the activity as on a configuration change, so the check proves the
        // picked timing survives it.
        media = video.recreate().get();
        assertEquals("1:02:03", ((TextView) media.findViewById(R.id.editTextTiming)).getText().toString());
        saved(media);

        media = add(main.get(), 2, "Lost").get();
        // Type 2 shows the season field and hides the book page field.
        assertEquals(View.VISIBLE, media.findViewById(R.id.textInputLayoutSeason).getVisibility());
        assertEquals(View.GONE, media.findViewById(R.id.textInputLayoutPage).getVisibility());
        text(media, R.id.textInputLayoutSeason, "2");
        text(media, R.id.textInputLayoutEpisode, "5");
        // Lost is saved with no timing, so its row shows Timing: 00:00 and no percent.
        saved(media);

        // Resuming makes MainActivity reload the list, because the saves wrote rows since it was
        // loaded.
        main.resume();
        // Alien at 3723 of 7200 seconds is 0.517, shown as 51%.
        assertEquals("[Alien|Timing: 1:02:03/2:00:00|51%, Dune|Page: 37/120|30%, Lost|S02E05, Timing: 00:00|]", rows(main.get()).toString());
    }

    @Test
    public void saveKeepsTheFormOpenOnFaultyInput() {
        MainActivity main = start().get();

        // Each refused call saves and expects one message, and each fix moves on to the next
        // check. The order of the messages is therefore the order in which the form checks its
        // fields.
        MediaActivity media = add(main, 0, "").get();
        refused(media, R.string.no_title_message);
        text(media, R.id.textInputLayoutTitle, "Dune");
        refused(media, R.string.no_page_message);
        // A page of 0 is present but refused as invalid.
        text(media, R.id.textInputLayoutPage, "0");
        refused(media, R.string.page_invalid_message);
        // Page 121 of 120 pages is refused because the page is greater than the total.
        text(media, R.id.textInputLayoutPage, "121");
        text(media, R.id.textInputLayoutPages, "120");
        refused(media, R.string.page_greater_than_pages_message);

        media = add(main, 1, "Alien").get();
        refused(media, R.string.no_timing_message);
        // A timing of 1:00:01 against a duration of 1:00:00 is one second too long.
        media.onDialogHmsSet(0, false, 1, 0, 1);
        media.onDialogHmsSet(1, false, 1, 0, 0);
        refused(media, R.string.timing_greater_than_duration_message);

        media = add(main, 2, "Lost").get();
        refused(media, R.string.no_season_message);
        // Season 0 passes the missing-season check, but it is reported as invalid only once the
        // episode is valid.
        text(media, R.id.textInputLayoutSeason, "0");
        refused(media, R.string.no_episode_message);
        text(media, R.id.textInputLayoutEpisode, "0");
        refused(media, R.string.episode_invalid_message);
        text(media, R.id.textInputLayoutEpisode, "1");
        refused(media, R.string.season_invalid_message);
        // Here the duration of 0:01:00 is set before the timing of 0:01:01, and the check still
        // refuses the save.
        media.onDialogHmsSet(1, false, 0, 1, 0);
        media.onDialogHmsSet(0, false, 0, 1, 1);
        refused(media, R.string.timing_greater_than_duration_message);

        // A fresh main screen reads the database again and finds no row, so none of the refused
        // saves wrote anything.
        assertEquals(0, rows(start().get()).size());
    }

    @Test
    public void editFromARowUpdatesIt() {
        store(book("Dune", 37, 120));
        ActivityController<MainActivity> main = start();

        MediaActivity media = open(main.get(), 0);
        // The spinner is disabled when editing, so an existing media cannot change its category.
        assertFalse(media.findViewById(R.id.spinnerMediaType).isEnabled());
        assertEquals("37", text(media, R.id.textInputLayoutPage));
        assertEquals("120", text(media, R.id.textInputLayoutPages));
        text(media, R.id.textInputLayoutPage, "60");
        saved(media);

        main.resume();
        // Page 60 of 120 gives 50%.
        assertEquals("[Dune|Page: 60/120|50%]", rows(main.get()).toString());
    }

    @Test
    public void deleteAsksForConfirmation() {
        store(book("Dune", 1, 0), book("Zorba", 1, 0));
        ActivityController<MainActivity> main = start();

        // Cancelling the dialog for row 1, Zorba, keeps both rows.
        delete(open(main.get(), 1), DialogInterface.BUTTON_NEGATIVE);
        main.resume();
        assertEquals("[Dune, Zorba]", titles(main.get()));

        MediaActivity media = open(main.get(), 1);
        delete(media, DialogInterface.BUTTON_POSITIVE);
        // The form's declared parent activity must be MainActivity.
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityName(media));
        main.resume();
        assertEquals("[Dune]", titles(main.get()));
    }

    @Test
    public void backupAsksForThePermissionThenCopiesTheDatabase() {
        store(book("Dune", 1, 0));
        MainActivity main = start().get();
        File backup = new File(Environment.getExternalStorageDirectory(), "Media Memento/backup.db");

        shadowOf(main).clickMenuItem(R.id.action_backup);
        // Without the permission, the first click only requests it, so no backup file exists yet.
        assertFalse(backup.exists());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // The grant is simulated in two steps. First the shadow application receives the
        // permission. Then the callback gets the request code that MainActivity sent, so it runs
        // the backup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(backup.exists());
        assertEquals(main.getString(R.string.backup_success_message, backup.getPath()), ShadowToast.getTextOfLatestToast());

        // An old modification time is set on the first backup before backing up again. Two files
        // then remain in the folder, so the earlier backup is kept under another name.
        assertTrue(backup.setLastModified(1_000_000L));
        shadowOf(main).clickMenuItem(R.id.action_backup);
        assertEquals(2, backup.getParentFile().list().length);
        assertTrue(backup.exists());
    }

    @Test
    public void restoreBringsBackTheBackedUpRows() {
        // With the permission granted first, each menu click runs its action at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        store(book("Dune", 1, 0));
        MainActivity main = start().get();

        shadowOf(main).clickMenuItem(R.id.action_restore);
        // With no backup yet, restore only shows a message.
        assertEquals(main.getString(R.string.restore_no_backup_message), ShadowToast.getTextOfLatestToast());

        // The backup holds only Dune. Zorba, stored afterwards, disappears on restore, and the
        // shown list reloads without leaving the screen.
        shadowOf(main).clickMenuItem(R.id.action_backup);
        store(book("Zorba", 1, 0));
        main = start().get();
        assertEquals("[Dune, Zorba]", titles(main));
        shadowOf(main).clickMenuItem(R.id.action_restore);
        assertEquals("[Dune]", titles(main));
    }

    /** Starts the app as the launcher does. */
    private static ActivityController<MainActivity> start() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Fails if the launcher intent does not resolve to MainActivity. setup runs create, start
        // and resume, so the list is loaded when it returns.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, such as layout and dialog callbacks, before
        // the test reads views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the form from the add button, with the type and the title set. */
    private static ActivityController<MediaActivity> add(MainActivity main, int type, String title) {
        // The click only records the intent. The form is built from it, so it carries no id extra
        // and opens empty.
        main.findViewById(R.id.fabAdd).performClick();
        ActivityController<MediaActivity> media = Robolectric.buildActivity(MediaActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        ((Spinner) media.get().findViewById(R.id.spinnerMediaType)).setSelection(type);
        // Idle lets the spinner's selection take effect, so the fields of the chosen type show
        // before typing.
        idle();
        text(media.get(), R.id.textInputLayoutTitle, title);
        return media;
    }

    /** Opens the form from a row of the list. */
    private static MediaActivity open(MainActivity main, int position) {
        // position counts the laid-out children of the RecyclerView.
        row(main, position).performClick();
        MediaActivity media = Robolectric.buildActivity(MediaActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        return media;
    }

    private static void saved(MediaActivity media) {
        shadowOf(media).clickMenuItem(R.id.action_save);
        // Success is judged only by the text of the latest toast.
        assertEquals(media.getString(R.string.save_message), ShadowToast.getTextOfLatestToast());
    }

    private static void refused(MediaActivity media, int message) {
        // Toasts are reset first, so a message left from an earlier click cannot pass the check.
        ShadowToast.reset();
        shadowOf(media).clickMenuItem(R.id.action_save);
        assertEquals(media.getString(message), ShadowToast.getTextOfLatestToast());
    }

    private static void delete(MediaActivity media, int button) {
        // The delete item shows an alert dialog. The given button of the latest dialog is clicked,
        // and idle runs what that click queued.
        shadowOf(media).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    private static void text(MediaActivity media, int layout, String text) {
        ((TextInputLayout) media.findViewById(layout)).getEditText().setText(text);
    }

    /**
     * Reads back what the setter overload above wrote into the layout's EditText.
     */
    private static String text(MediaActivity media, int layout) {
        return ((TextInputLayout) media.findViewById(layout)).getEditText().getText().toString();
    }

    private static View row(MainActivity main, int position) {
        // A row is a child view of the RecyclerView, found by its index among the laid-out
        // children.
        return ((RecyclerView) main.findViewById(R.id.recyclerViewMedias)).getChildAt(position);
    }

    private static String titles(MainActivity main) {
        List<String> titles = new ArrayList<>();
        // Keeps what comes before the first pipe, which is the title.
        for (String row : rows(main)) titles.add(row.split("\\|")[0]);
        return titles.toString();
    }

    /** Title, info line and percent (empty when hidden) of each row. */
    private static List<String> rows(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.recyclerViewMedias);
        // Idle before counting, so the adapter's rows are laid out.
        idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView percent = row.findViewById(R.id.textViewPercent);
            // The percent part is empty when hidden, as in "Alien|Timing: 1:02:03|".
            rows.add(((TextView) row.findViewById(R.id.textViewTitle)).getText() + "|" + ((TextView) row.findViewById(R.id.textViewInfos)).getText()
                    + "|" + (percent.getVisibility() == View.VISIBLE ? percent.getText() : ""));
        }
        return rows;
    }
}
