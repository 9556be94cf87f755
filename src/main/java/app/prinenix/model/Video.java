/*
 * Holds one lesson row of a Packagee group: id, title, featured image URL and a lock flag that is
 * false until set. Only title has a getter.
 */
package app.prinenix.model;

/**
 * One lesson of a Packagee group.
 */
public class Video {

    public String featuredImageUrl, id, title;
    public boolean lock;

    public void setFeaturedImageUrl(String featuredImageUrl) { this.featuredImageUrl = featuredImageUrl; }
    public void setId(String id) { this.id = id; }
    public void setLock(boolean lock) { this.lock = lock; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
}
