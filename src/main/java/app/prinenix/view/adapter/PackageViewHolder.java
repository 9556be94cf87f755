package app.prinenix.view.adapter;

import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import app.prinenix.R;
import app.prinenix.expandablerecyclerview.models.ExpandableGroup;
import app.prinenix.expandablerecyclerview.viewholders.GroupViewHolder;

/**
 * Group row of the package and signal lists: the group title and an arrow that turns on
 * expand/collapse, as in SignalResultViewHolder, whose title format ("name@@percent@@date") these
 * plain-titled groups do not have.
 */
public class PackageViewHolder extends GroupViewHolder {

    private final TextView title;
    private final ImageView arrow;

    public PackageViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.name);
        arrow = itemView.findViewById(R.id.list_item_genre_arrow);
    }

    public void setGroupTitle(ExpandableGroup group) {
        if (title != null) title.setText(group.getTitle());
    }

    @Override
    public void expand() {
        turn(360, 180);
    }

    @Override
    public void collapse() {
        turn(180, 360);
    }

    private void turn(float from, float to) {
        if (arrow == null) return;
        RotateAnimation rotate = new RotateAnimation(from, to,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(300);
        rotate.setFillAfter(true);
        arrow.setAnimation(rotate);
    }
}
