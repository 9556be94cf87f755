package app.prinenix.model;

/**
 * One cell of the Home tools grid: a HomeAction with a link and an optional drawable icon.
 */
public class HomeTool extends HomeAction {

    /** Drawable id of the icon; 0 means none. */
    private int iconRes;
    private String link = "";

    public HomeTool() {
    }

    public HomeTool(String title, String emoji, String action) {
        setTitle(title);
        setEmoji(emoji);
        setAction(action);
    }

    public int getIconRes() { return iconRes; }

    public String getLink() { return link; }
    public void setLink(String link) { this.link = link; }
}
