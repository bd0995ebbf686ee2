/*
 * Robolectric tests of SQLiteDataSource against the app's database, with one connection opened
 * before each test and closed after it. They check round trips of each category's fields and
 * timestamps and every sort and filter of getAll. They also check isEmpty, and that each insert
 * increments the static dataSetVersion that MainActivity compares to decide on reloading.
 */
package net.veltarel.android.mediamento.data;

import static net.veltarel.android.mediamento.TestData.book;
import static net.veltarel.android.mediamento.TestData.serie;
import static net.veltarel.android.mediamento.TestData.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SQLiteDataSourceTest {

    private SQLiteDataSource dataSource;

    @Before
    public void open() {
        dataSource = new SQLiteDataSource(RuntimeEnvironment.getApplication());
        dataSource.open();
    }

    @After
    public void close() {
        dataSource.close();
    }

    @Test
    public void insertGetUpdateDeleteEachCategory() {
        Media[] medias = {book("Dune", 37, 120), video("Alien", 3723, 7000), serie("Lost", 2, 5, 61, 2580)};
        medias[0].setRemarks("paperback");
        for (Media media : medias) {
            // dataSetVersion is static, so the check compares with its value just before each
            // insert rather than with a fixed number.
            long version = SQLiteDataSource.dataSetVersion;
            assertTrue(dataSource.insert(media));
            assertEquals(version + 1, SQLiteDataSource.dataSetVersion);
        }
        for (int i = 0; i < medias.length; i++) {
            // Ids start at 1 and follow insertion order.
            Media stored = dataSource.get(i + 1);
            assertEquals(fields(medias[i]), fields(stored));
            // Creation is compared on its own because fields() leaves it out.
            assertEquals(medias[i].getCreation(), stored.getCreation());

            stored.setTitle("Edited");
            stored.setBookPage(99);
            stored.setSerieEpisode(6);
            // Moves update one second forward, so the read-back value proves the stored update
            // time follows the object.
            stored.setUpdate(new Timestamp(stored.getUpdate().getTime() + 1000));
            // update returns the number of changed rows: 1 here, and 0 once the row is deleted.
            assertEquals(1, dataSource.update(stored));
            assertEquals(fields(stored), fields(dataSource.get(i + 1)));
            assertEquals(stored.getUpdate(), dataSource.get(i + 1).getUpdate());

            dataSource.delete(stored);
            // After the delete, get returns null for the id, and updating it changes no row.
            assertNull(dataSource.get(i + 1));
            assertEquals(0, dataSource.update(stored));
        }
    }

    @Test
    public void getAllSortsAndFilters() {
        Media[] medias = {book("Dune", 1, 0), video("Alien", 1, 0), serie("Lost", 1, 1, 0, 0), book("Zorba", 2, 0)};
        // Creation times run 4000, 3000, 2000 and 1000 ms, the reverse of insertion order. The
        // publication sorts follow creation time, so oldest first gives Zorba, Lost, Alien, Dune.
        for (int i = 0; i < medias.length; i++) medias[i].setCreation(new Timestamp(1000L * (4 - i)));
        for (Media media : medias) dataSource.insert(media);

        assertEquals("[Alien, Dune, Lost, Zorba]", titles(SQLiteDataSource.SORT_ALPHABETIC_ASC, SQLiteDataSource.FILTER_ALL_MEDIAS));
        assertEquals("[Zorba, Lost, Dune, Alien]", titles(SQLiteDataSource.SORT_ALPHABETIC_DESC, SQLiteDataSource.FILTER_ALL_MEDIAS));
        assertEquals("[Zorba, Lost, Alien, Dune]", titles(SQLiteDataSource.SORT_PUBLICATION_OLDER_TO_RECENT, SQLiteDataSource.FILTER_ALL_MEDIAS));
        assertEquals("[Dune, Alien, Lost, Zorba]", titles(SQLiteDataSource.SORT_PUBLICATION_RECENT_TO_OLDER, SQLiteDataSource.FILTER_ALL_MEDIAS));
        // The filters match categories: books are 0, movies 1 and series 2.
        assertEquals("[Dune, Zorba]", titles(SQLiteDataSource.SORT_ALPHABETIC_ASC, SQLiteDataSource.FILTER_ONLY_BOOKS));
        assertEquals("[Alien]", titles(SQLiteDataSource.SORT_ALPHABETIC_ASC, SQLiteDataSource.FILTER_ONLY_MOVIES));
        assertEquals("[Lost]", titles(SQLiteDataSource.SORT_ALPHABETIC_ASC, SQLiteDataSource.FILTER_ONLY_SERIES));
    }

    @Test
    public void isEmptyUntilAMediaIsStored() {
        assertTrue(dataSource.isEmpty());
        dataSource.insert(book("Dune", 1, 0));
        assertFalse(dataSource.isEmpty());
    }

    private String titles(int sort, int filter) {
        List<String> titles = new ArrayList<>();
        for (Media media : dataSource.getAll(sort, filter)) titles.add(media.getTitle());
        return titles.toString();
    }

    private static String fields(Media m) {
        // Joins every field except id and the timestamps, so a failed assertion shows which value
        // differs.
        return m.getTitle() + "|" + m.getCategory() + "|" + m.getBookPage() + "|" + m.getBookPages() + "|" + m.getVideoTime() + "|"
                + m.getVideoDuration() + "|" + m.getSerieSeason() + "|" + m.getSerieEpisode() + "|" + m.getRemarks();
    }
}
