/*
 * Adapts expandable groups into a two-level list. Group rows inflate list_item_signal into a
 * PackageViewHolder, and child rows inflate list_item_signal_detail into a VideoViewHolder. The
 * bind methods receive the group and the child index from ExpandableRecyclerViewAdapter.
 */
package app.prinenix.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.prinenix.R;
import app.prinenix.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import app.prinenix.expandablerecyclerview.models.ExpandableGroup;
import app.prinenix.model.Packagee;
import app.prinenix.model.Video;

import java.util.List;

public class SignalAdapter extends ExpandableRecyclerViewAdapter<PackageViewHolder, VideoViewHolder> {
    public SignalAdapter(List<? extends ExpandableGroup> groups) {
        super(groups);
    }

    @Override
    public PackageViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_signal, parent, false);
        return new PackageViewHolder(view);
    }

    @Override
    public VideoViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_signal_detail, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindChildViewHolder(VideoViewHolder holder, int flatPosition,
                                      ExpandableGroup group, int childIndex) {
        // Each group must be a Packagee, or the cast throws. childIndex selects a Video from its
        // items, and only its title is shown.
        final Video video = ((Packagee) group).getItems().get(childIndex);
        holder.setTitle(video.getTitle());
    }

    @Override
    public void onBindGroupViewHolder(PackageViewHolder holder, int flatPosition,
                                      ExpandableGroup group) {
        // The holder reads the title from the group itself.
        holder.setGroupTitle(group);
    }
}
