/*
 * Robolectric tests of two Utils helpers: one formats seconds as a clock string, the other prunes
 * and renames backups in the external storage folder.
 */
package net.veltarel.android.mediamento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void secondsToStringShowsHoursOnlyWhenNonzero() {
        // 125 seconds is 2 minutes 5 seconds, shown as 02:05. 3725 has a nonzero hour, so the hour
        // appears unpadded, as in 1:02:05.
        assertEquals("00:00", Utils.secondsToString(0));
        assertEquals("02:05", Utils.secondsToString(125));
        assertEquals("1:02:05", Utils.secondsToString(3725));
    }

    @Test
    public void manageBackupsKeepsTheLastNineAndRenamesTheCurrentOne() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Media Memento");
        // mkdir must succeed, so the folder must not exist when the test starts.
        assertTrue(dir.mkdir());
        // Ten archived backups, oldest first, then the current backup.db and a file that is no backup
        for (int i = 0; i < 10; i++) touch(new File(dir, "backup_old" + i + ".db"), 1_000_000L * (i + 1));
        touch(new File(dir, "backup.db"), 1_600_000_000_000L);
        touch(new File(dir, "notes.txt"), 1000L);

        // The folder holds ten archived backups plus backup.db. The two oldest are deleted and
        // backup.db is renamed with a date and time stamp. That leaves nine backups and notes.txt,
        // ten names in all.
        Utils.manageBackups();

        String[] names = dir.list();
        Arrays.sort(names);
        assertEquals(10, names.length);
        assertFalse(new File(dir, "backup_old0.db").exists());
        assertFalse(new File(dir, "backup_old1.db").exists());
        assertFalse(new File(dir, "backup.db").exists());
        assertTrue(new File(dir, "notes.txt").exists());
        // The renamed backup sorts first because a digit sorts before the letter o of the archived
        // names.
        assertTrue(names[0].matches("backup_\\d{4}\\.\\d{2}\\.\\d{2}_\\d{2}\\.\\d{2}\\.\\d{2}\\.db"));
    }

    private static void touch(File file, long time) throws Exception {
        assertTrue(file.createNewFile());
        // Both steps are asserted, so a leftover file or an unsupported time fails here instead of
        // in the later checks.
        assertTrue(file.setLastModified(time));
    }
}
