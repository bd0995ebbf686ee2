/*
 * Builds Media test values for the three categories and writes them with SQLiteDataSource. serie
 * builds on video and then changes the category to 2, so a serie carries time and duration as well
 * as season and episode.
 */
package net.veltarel.android.mediamento;

import net.veltarel.android.mediamento.data.Media;
import net.veltarel.android.mediamento.data.SQLiteDataSource;

import org.robolectric.RuntimeEnvironment;

/** Medias of each category, and their storing as the app stores them. */
public final class TestData {

    public static Media book(String title, int page, int pages) {
        Media media = media(title, 0);
        media.setBookPage(page);
        media.setBookPages(pages);
        return media;
    }

    public static Media video(String title, int time, int duration) {
        Media media = media(title, 1);
        media.setVideoTime(time);
        media.setVideoDuration(duration);
        return media;
    }

    public static Media serie(String title, int season, int episode, int time, int duration) {
        Media media = video(title, time, duration);
        media.setCategory(2);
        media.setSerieSeason(season);
        media.setSerieEpisode(episode);
        return media;
    }

    /**
     * Shared base: sets title and category only, leaving every other field at its default.
     */
    private static Media media(String title, int category) {
        Media media = new Media();
        media.setTitle(title);
        media.setCategory(category);
        return media;
    }

    /** Inserts the medias in order: the first gets id 1. */
    public static void store(Media... medias) {
        // The connection lives only for this call, so tests can store rows before any activity
        // opens its own.
        SQLiteDataSource dataSource = new SQLiteDataSource(RuntimeEnvironment.getApplication());
        dataSource.open();
        for (Media media : medias) dataSource.insert(media);
        dataSource.close();
    }
}
