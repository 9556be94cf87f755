/*
 * Expandable group of Video items that also carries an icon identifier string, passed with the
 * title and items to the ExpandableGroup constructor.
 */
package app.prinenix.model;

import app.prinenix.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;
import java.util.Objects;

public class Packagee extends ExpandableGroup<Video> {

    private String iconResId;

    public Packagee(String title, List<Video> items, String iconResId) {
        super(title, items);
        this.iconResId = iconResId;
    }

    public String getIconResId() {
        return iconResId;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;

        // Equality rests on the icon identifier alone and ignores title and items; two groups
        // whose icons are both null are equal.
        if (object instanceof Packagee){
            Packagee product = (Packagee)object;
            return Objects.equals(this.getIconResId(), product.getIconResId());
        }

        return false;
    }
}
