/*
 * Holds a child row of an expandable list, caching its pair text view and content layout; setTitle
 * writes the given name into the text view.
 */
package app.prinenix.view.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.prinenix.R;
import app.prinenix.expandablerecyclerview.viewholders.ChildViewHolder;

public class VideoViewHolder extends ChildViewHolder {
    RelativeLayout contentLayout;

    private TextView childTextView;

    public VideoViewHolder(View itemView) {
        super(itemView);

        childTextView = (TextView) itemView.findViewById(R.id.pair);
        contentLayout = (RelativeLayout) itemView.findViewById(R.id.content_layout);
    }

    public void setTitle(String name) {
        childTextView.setText(name);
    }

}
