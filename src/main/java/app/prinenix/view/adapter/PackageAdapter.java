/*
 * Shows an expandable list in which each group is a Packagee, inflated from list_item_package, and
 * each of its items is a child row inflated from list_item_video. The base
 * ExpandableRecyclerViewAdapter maps flat positions to a group and child index and calls the bind
 * methods below.
 */
package app.prinenix.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.prinenix.R;
import app.prinenix.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import app.prinenix.expandablerecyclerview.models.ExpandableGroup;
import app.prinenix.model.Packagee;

import java.util.List;

public class PackageAdapter extends ExpandableRecyclerViewAdapter<PackageViewHolder, VideoViewHolder> {

    public PackageAdapter(List<? extends ExpandableGroup> groups) {
        super(groups);
    }


    @Override
    public PackageViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_package, parent, false);
        return new PackageViewHolder(view);
    }

    @Override
    public VideoViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_video, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindChildViewHolder(VideoViewHolder holder, int flatPosition,
                                      ExpandableGroup group, int childIndex) {

        // The cast assumes every group handed to the constructor is a Packagee; any other
        // ExpandableGroup type throws ClassCastException here. childIndex indexes into that
        // group's item list.
        final Packagee packagee = (Packagee) group;
        // The child row shows the item's title through setTitle.
        holder.setTitle(packagee.getItems().get(childIndex).getTitle());
    }

    @Override
    public void onBindGroupViewHolder(PackageViewHolder holder, int flatPosition,
                                      ExpandableGroup group) {

        // The holder derives the group row's text from the group object itself.
        holder.setGroupTitle(group);
    }
}
