/*
 * Gathers static helpers shared by the screens and the widgets: clock-style formatting of seconds,
 * copying the SQLite file to and from a Media Memento folder on external storage, pruning old
 * backups, and building or refreshing home-screen widget views. backupDatabase calls manageBackups
 * before it copies, so the previous backup.db gets a timestamped name and the new copy takes the
 * plain name. createAppWidgetViews applies the same per-category text and percent rules that
 * MediaAdapter applies to list rows. updateAppWidgets asks the widget provider to redraw every
 * placed widget.
 */
package net.veltarel.android.mediamento;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.TaskStackBuilder;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import net.veltarel.android.mediamento.data.Media;
import net.veltarel.android.mediamento.data.MediaSQLiteHelper;

public final class Utils {

    /**
     * Seconds in a minute and, below, in an hour; these are the divisors secondsToString uses.
     */
    private static int minutesInSeconds = 60;
    private static int hoursInSeconds = minutesInSeconds * 60;

    /**
     * Splits seconds into hours, minutes and seconds by integer division and remainder. For 3725,
     * h = 1, the remainder 125 gives m = 2 and s = 5, so the result is "1:02:05". For 125 the hour
     * part is zero and the result is "02:05". Hours are neither padded nor capped at 24.
     */
    public static String secondsToString(int seconds) {

        int h = seconds / hoursInSeconds;
        int s = seconds % hoursInSeconds;
        int m = s / minutesInSeconds;
        s %= minutesInSeconds;

        return (h == 0) ? String.format("%02d:%02d", m, s) : String.format("%d:%02d:%02d", h, m, s);
    }

    /**
     * Copies the whole source through the two file channels in one transferTo call. The finally
     * block closes both channels even when the transfer throws. A freshly opened FileOutputStream
     * starts the target from empty, so the old content is replaced.
     */
    public static void copyFile(FileInputStream fromFile, FileOutputStream toFile) throws IOException {
        FileChannel fromChannel = null;
        FileChannel toChannel = null;
        try {
            fromChannel = fromFile.getChannel();
            toChannel = toFile.getChannel();
            fromChannel.transferTo(0, fromChannel.size(), toChannel);
        } finally {
            if (fromChannel != null) {
                fromChannel.close();
            }
            if (toChannel != null) {
                toChannel.close();
            }
        }
    }

    /**
     * Returns File.renameTo's result, so a failed move shows up as false rather than as an
     * exception.
     */
    public static boolean renameFile(String oldName, String newName) {

        File oldFile = new File(oldName);
        File newFile = new File(newName);

        return oldFile.renameTo(newFile);
    }

    /**
     * Each failure case, either storage that cannot be written or a folder that cannot be created,
     * shows its own toast and copies nothing. I/O errors from the copy itself propagate to the
     * caller.
     */
    public static void backupDatabase(Context context) throws IOException {

        File sd = Environment.getExternalStorageDirectory();
        File backupDir = new File(sd, "/Media Memento");

        if (sd.canWrite()) {
            if (backupDir.isDirectory() || backupDir.mkdir()) {
                // This must run before the copy. It renames any existing backup.db to a
                // timestamped name, so the copy below does not overwrite the previous backup.
                manageBackups();
                File currentDB = context.getDatabasePath(MediaSQLiteHelper.DATABASE_NAME);
                File backupDB = new File(backupDir, "/backup.db");
                String backupDbPath = backupDB.getPath();
                copyFile(new FileInputStream(currentDB), new FileOutputStream(backupDB));
                Toast.makeText(context, context.getString(R.string.backup_success_message, backupDbPath), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, context.getString(R.string.error_create_folder_message,  backupDir.getPath()), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(context, context.getString(R.string.error_external_storage_write_message, sd.getPath()), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Overwrites the live database file with backup.db from the folder that backupDatabase writes
     * to. Only readability of the storage is checked first, and a missing backup.db gives a toast
     * with no copy.
     */
    public static void restoreDatabase(Context context) throws IOException {

        File sd = Environment.getExternalStorageDirectory();
        File backupDir = new File(sd, "/Media Memento");

        if (sd.canRead()) {
            File currentDB = context.getDatabasePath(MediaSQLiteHelper.DATABASE_NAME);
            File backupDB = new File(backupDir, "/backup.db");
            if (backupDB.exists()) {
                String backupDbPath = backupDB.getPath();
                copyFile(new FileInputStream(backupDB), new FileOutputStream(currentDB));
                Toast.makeText(context, context.getString(R.string.restore_success_message, backupDbPath), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, R.string.restore_no_backup_message, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(context, context.getString(R.string.error_external_storage_read_message, sd.getPath()), Toast.LENGTH_LONG).show();
        }
    }

    //keep only the last 9 backups and renames last
    public static void manageBackups() {
        SimpleDateFormat s = new SimpleDateFormat("yyyy.MM.dd_HH.mm.ss");
        File sd = Environment.getExternalStorageDirectory();
        final File backupDir = new File(sd, "/Media Memento");

        if (sd.canWrite() && backupDir.exists() && backupDir.isDirectory()) {

            FileFilter fileFilter = new FileFilter() {
                public boolean accept(File file) {
                    // Getting the extension of files
                    String extension = file.getName().substring(file.getName().lastIndexOf(".")+1, file.getName().length());
                    // Both backup.db and the timestamped backup_*.db files pass this filter, so
                    // all of them count toward the limit of nine.
                    return file.isFile() && extension.equalsIgnoreCase("db");
                }
            };

            File[] backups = backupDir.listFiles(fileFilter);
            if (backups != null) {
                // keep only to last 9 backups
                if (backups.length > 9) {
                    // Sorts the files oldest first by modification time, so the first length - 9
                    // entries are the ones to drop. With 12 files, copyOfRange(0, 3) deletes the
                    // three oldest and keeps nine.
                    Arrays.sort(backups, new Comparator<File>() {
                        public int compare(File file1, File file2) {
                            return Long.valueOf(file1.lastModified()).compareTo(file2.lastModified());
                        }
                    });
                    File[] filesToDelete = Arrays.copyOfRange(backups, 0, backups.length - 9);
                    for (File fileToDelete : filesToDelete) {
                        fileToDelete.delete();
                    }
                    // Lists the folder again so the rename loop does not see the files just
                    // deleted.
                    backups = backupDir.listFiles(fileFilter);
                }
                // renames current backup
                for (File backup : backups) {
                    // Only the plain backup.db is renamed, stamped with its own modification time,
                    // which frees that name for the next copy.
                    if (backup.getName().equals("backup.db")) {
                        String newPath = backup.getParent() + "/backup_" + s.format(new Date(backup.lastModified())) + ".db";
                        renameFile(backup.getPath(), newPath);
                    }
                }
            }
        }
    }

    /**
     * A click opens MediaActivity for the item's id, with its parent activities on the back stack.
     * requestCode keeps each widget's PendingIntent distinct, and FLAG_UPDATE_CURRENT refreshes
     * the extra on an existing one. A null media gives placeholder texts, no click action and a
     * hidden percent.
     */
    public static RemoteViews createAppWidgetViews(Context context, int requestCode, Media media) {

        RemoteViews views;

        if (media != null) {
            Intent intent = new Intent(context, MediaActivity.class);
            intent.putExtra("id", media.getId());
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(MediaActivity.class);
            stackBuilder.addNextIntent(intent);
            PendingIntent pendingIntent = stackBuilder.getPendingIntent(requestCode, PendingIntent.FLAG_UPDATE_CURRENT);

            views = new RemoteViews(context.getPackageName(), R.layout.appwidget);
            views.setOnClickPendingIntent(R.id.appwidget_layout, pendingIntent);
            views.setTextViewText(R.id.appWidgetTitle, media.getTitle());

            boolean hasAnArc = false;
            int percent = 0;

            // book category
            if (media.getCategory() == 0) {
                if (media.getBookPages() > 0) {
                    hasAnArc = true;
                    // Float division is followed by truncation: page 37 of 120 gives 30.83, which
                    // is shown as 30%. The > 0 test keeps a zero total out of the divisor, and
                    // only the current page is shown then.
                    percent = (int) (((float) media.getBookPage() / media.getBookPages()) * 100);
                    views.setTextViewText(R.id.appWidgetInfos, context.getString(R.string.page) + ": " + media.getBookPage() + "/" + media.getBookPages());
                } else {
                    views.setTextViewText(R.id.appWidgetInfos, context.getString(R.string.page) + ": " + media.getBookPage());
                }
                views.setImageViewResource(R.id.appWidgetIcon, R.mipmap.ic_book);
            }
            // movie category
            else if (media.getCategory() == 1) {
                if (media.getVideoDuration() > 0) {
                    hasAnArc = true;
                    percent = (int) (((float) media.getVideoTime() / media.getVideoDuration()) * 100);
                    views.setTextViewText(R.id.appWidgetInfos, context.getString(R.string.timing) + ": " + secondsToString(media.getVideoTime()) + "/" + secondsToString(media.getVideoDuration()));
                } else {
                    views.setTextViewText(R.id.appWidgetInfos, context.getString(R.string.timing) + ": " + secondsToString(media.getVideoTime()));
                }
                views.setImageViewResource(R.id.appWidgetIcon, R.mipmap.ic_movie);
            }
            // serie category
            else {
                if (media.getVideoDuration() > 0) {
                    hasAnArc = true;
                    percent = (int) (((float) media.getVideoTime() / media.getVideoDuration()) * 100);
                    // Season and episode are zero-padded to two digits, so season 2, episode 5
                    // prints "S02E05, " before the timing.
                    views.setTextViewText(R.id.appWidgetInfos, String.format("S%02dE%02d, ", media.getSerieSeason(), media.getSerieEpisode()) + context.getString(R.string.timing) + ": " + secondsToString(media.getVideoTime()) + "/" + secondsToString(media.getVideoDuration()));
                } else {
                    views.setTextViewText(R.id.appWidgetInfos, String.format("S%02dE%02d, ", media.getSerieSeason(), media.getSerieEpisode()) + context.getString(R.string.timing) + ": " + secondsToString(media.getVideoTime()));
                }
                views.setImageViewResource(R.id.appWidgetIcon, R.mipmap.ic_serie);
            }

            if (hasAnArc) {
                views.setViewVisibility(R.id.appWidgetPercent, View.VISIBLE);
                views.setTextViewText(R.id.appWidgetPercent, percent + "%");
            } else {
                // INVISIBLE rather than GONE keeps the space of the percent view.
                views.setViewVisibility(R.id.appWidgetPercent, View.INVISIBLE);
            }

        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.appwidget);
            views.setTextViewText(R.id.appWidgetTitle, context.getString(R.string.invalid_item));
            views.setTextViewText(R.id.appWidgetInfos, context.getString(R.string.media_unexistent));
            views.setViewVisibility(R.id.appWidgetPercent, View.INVISIBLE);
        }

        return views;
    }

    /**
     * Any value other than 0 or 1 falls through to the series name.
     */
    public static String getCategoryName(Context context, int category) {
        String name;
        if (category == 0) name = context.getString(R.string.category_book);
        else if (category == 1) name = context.getString(R.string.category_movie);
        else name = context.getString(R.string.category_serie);
        return name;
    }

    /**
     * Sends ACTION_APPWIDGET_UPDATE with the ids of every placed MediaAppWidgetProvider widget, so
     * the provider gets the same request as a system-driven update.
     */
    public static void updateAppWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context, MediaAppWidgetProvider.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        Intent updateIntent = new Intent(context, MediaAppWidgetProvider.class);
        updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        context.sendBroadcast(updateIntent);
    }
}
