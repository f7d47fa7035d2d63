/*
 * A mutable holder of eight string fields with a getter and setter each and no checks, so any
 * field may be null and nothing is trimmed. Callers fill it field by field, as
 * ArticleSummaryAdapterTest.article does, and the adapter reads back only what the row style for
 * its category needs.
 */
package proj.siangtan.android.domain;

/**
 * One row of an article list, as ArticleSummaryAdapter binds it.
 */
public class ArticleSummary {
    /**
     * Picks the row style in ArticleSummaryAdapterTest: "biddingRoom" shows room before title with
     * openTime and categoryText, while "tradeOfLand" and "notice" show source and publishTime in
     * different views.
     */
    private String category;
    private String room;
    private String title;
    private String openTime;
    private String categoryText;
    private String source;
    private String publishTime;
    /**
     * A URL to fetch the row image from; in the tests a null or empty value leaves the image GONE,
     * and a failing URL leaves it INVISIBLE.
     */
    private String focusImage;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOpenTime() {
        return openTime;
    }

    public void setOpenTime(String openTime) {
        this.openTime = openTime;
    }

    public String getCategoryText() {
        return categoryText;
    }

    public void setCategoryText(String categoryText) {
        this.categoryText = categoryText;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public String getFocusImage() {
        return focusImage;
    }

    public void setFocusImage(String focusImage) {
        this.focusImage = focusImage;
    }
}
