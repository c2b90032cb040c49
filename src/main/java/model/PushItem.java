/*
 * Immutable inbox row whose constructor copies title, message, image URL, link and date in that
 * order; the date stays a string and is never parsed here.
 */
package model;

/** One row of the push inbox. date is yyyyMMddHHmmss. */
public class PushItem {
    public final String title;
    public final String message;
    public final String imageUrl;
    public final String link;
    public final String date;

    public PushItem(String title, String message, String imageUrl, String link, String date) {
        this.title = title;
        this.message = message;
        this.imageUrl = imageUrl;
        this.link = link;
        this.date = date;
    }
}
