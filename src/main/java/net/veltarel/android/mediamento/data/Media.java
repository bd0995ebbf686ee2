/*
 * Holds the data of one stored media: an id, a title, a category code, per-category progress
 * fields, free remarks, and creation and update timestamps. Only the fields of its category carry
 * meaning. The tests set bookPage and bookPages for category 0, videoTime and videoDuration for 1,
 * and both of those plus serieSeason and serieEpisode for 2. The class has only getters and
 * setters and checks no range or category.
 */
package net.veltarel.android.mediamento.data;

import java.sql.Timestamp;
import java.util.Date;

/**
 * A book (category 0), a single video (1) or a serie (2), with the point where its user stopped.
 * A new Media carries its creation time, also taken as its first update time.
 */
public class Media {

    /**
     * Stays 0 until set. Stored rows are looked up by id, starting at 1 for the first insert in
     * the tests.
     */
    private long id;
    private String title;
    private int category;
    private int bookPage;
    private int bookPages;
    /**
     * Video position and length are in seconds: the list test shows a time of 3723 as 1:02:03.
     */
    private int videoTime;
    private int videoDuration;
    private int serieSeason;
    private int serieEpisode;
    private String remarks;
    /**
     * Taken from the clock when the object is built. setCreation replaces it, as the sort tests do
     * to fix the order.
     */
    private Timestamp creation = new Timestamp(new Date().getTime());
    /**
     * Starts as the very same Timestamp object as creation, so changing one in place with setTime
     * would change both. setCreation and setUpdate swap the reference instead.
     */
    private Timestamp update = creation;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public int getCategory() { return category; }
    public void setCategory(int category) { this.category = category; }

    public int getBookPage() { return bookPage; }
    public void setBookPage(int bookPage) { this.bookPage = bookPage; }

    public int getBookPages() { return bookPages; }
    public void setBookPages(int bookPages) { this.bookPages = bookPages; }

    public int getVideoTime() { return videoTime; }
    public void setVideoTime(int videoTime) { this.videoTime = videoTime; }

    public int getVideoDuration() { return videoDuration; }
    public void setVideoDuration(int videoDuration) { this.videoDuration = videoDuration; }

    public int getSerieSeason() { return serieSeason; }
    public void setSerieSeason(int serieSeason) { this.serieSeason = serieSeason; }

    public int getSerieEpisode() { return serieEpisode; }
    public void setSerieEpisode(int serieEpisode) { this.serieEpisode = serieEpisode; }

    public String getRemarks() { return remarks; }
    public void setRemarks(String remarks) { this.remarks = remarks; }

    public Timestamp getCreation() { return creation; }
    public void setCreation(Timestamp creation) { this.creation = creation; }

    public Timestamp getUpdate() { return update; }
    public void setUpdate(Timestamp update) { this.update = update; }
}
