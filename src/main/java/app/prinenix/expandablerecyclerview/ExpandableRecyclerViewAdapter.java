/*
 * Shows a list of groups as one flat RecyclerView list: each group row is followed by its children
 * only while that group's flag in the expanded array is set. The locate method turns a flat
 * position into a group index and a child index, and getItemViewType, onBindViewHolder and
 * onGroupClick all depend on it. Group holders send their taps to onGroupClick. That method flips
 * the flag, tells RecyclerView which rows were inserted or removed, and reports the change to the
 * optional expand/collapse listener. Subclasses create and bind the holders.
 */
package app.prinenix.expandablerecyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.expandablerecyclerview.listeners.GroupExpandCollapseListener;
import app.prinenix.expandablerecyclerview.listeners.OnGroupClickListener;
import app.prinenix.expandablerecyclerview.models.ExpandableGroup;
import app.prinenix.expandablerecyclerview.viewholders.ChildViewHolder;
import app.prinenix.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.List;

/**
 * Flat RecyclerView adapter over groups that open and close on a tap: each group row is followed
 * by its children while the group is expanded. All groups start collapsed.
 */
public abstract class ExpandableRecyclerViewAdapter<GVH extends GroupViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnGroupClickListener {

    /**
     * Only these two values are told apart; the chosen one is passed on unchanged as viewType to
     * whichever create hook builds the holder.
     */
    private static final int TYPE_GROUP = 2;
    private static final int TYPE_CHILD = 1;

    protected final List<? extends ExpandableGroup> groups;
    /**
     * One flag per group, in the order of the groups list. The array is sized once here, so the
     * group count is fixed at construction, and a null list gives zero rows.
     */
    private final boolean[] expanded;
    private GroupExpandCollapseListener expandCollapseListener;

    public ExpandableRecyclerViewAdapter(List<? extends ExpandableGroup> groups) {
        this.groups = groups;
        this.expanded = new boolean[groups == null ? 0 : groups.size()];
    }

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindChildViewHolder(CVH holder, int flatPosition, ExpandableGroup group, int childIndex);

    public abstract void onBindGroupViewHolder(GVH holder, int flatPosition, ExpandableGroup group);

    public void setOnGroupExpandCollapseListener(GroupExpandCollapseListener listener) {
        this.expandCollapseListener = listener;
    }

    /** Returns {group index, child index}; child index -1 means the group row itself. */
    private int[] locate(int flatPos) {
        // Walks the groups, counting one row per group plus its children when expanded. Example:
        // group 0 expanded with 2 children, group 1 collapsed gives flat rows 0 (group 0), 1 and 2
        // (children 0 and 1), and 3 (group 1). So locate(2) returns {0, 1} and locate(3) returns
        // {1, -1}.
        int pos = 0;
        for (int g = 0; g < expanded.length; g++) {
            if (pos == flatPos) return new int[]{g, -1};
            pos++;
            if (expanded[g]) {
                int n = groups.get(g).getItemCount();
                if (flatPos < pos + n) return new int[]{g, flatPos - pos};
                pos += n;
            }
        }
        return new int[]{-1, -1};
    }

    @Override
    public int getItemCount() {
        // Starts with one row per group, then adds the children of each expanded group; the
        // example above gives 2 + 2 = 4.
        int count = expanded.length;
        for (int g = 0; g < expanded.length; g++) {
            if (expanded[g]) count += groups.get(g).getItemCount();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // A negative child index marks a group row, so only positions that locate resolves to a
        // child get TYPE_CHILD.
        return locate(position)[1] < 0 ? TYPE_GROUP : TYPE_CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_GROUP) {
            GVH gvh = onCreateGroupViewHolder(parent, viewType);
            // Routes taps on any group holder back to this adapter's onGroupClick, which does the
            // toggling.
            gvh.setOnGroupClickListener(this);
            return gvh;
        }
        return onCreateChildViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] loc = locate(position);
        // A position that locate cannot resolve is left unbound.
        if (loc[0] < 0) return;
        ExpandableGroup group = groups.get(loc[0]);
        if (loc[1] < 0) {
            GVH gvh = (GVH) holder;
            onBindGroupViewHolder(gvh, position, group);
            // The holder may have been recycled from another group, so its expanded or collapsed
            // look is set again from the flag on every bind.
            if (expanded[loc[0]]) gvh.expand(); else gvh.collapse();
        } else {
            onBindChildViewHolder((CVH) holder, position, group, loc[1]);
        }
    }

    /** Toggles the tapped group. */
    @Override
    public boolean onGroupClick(int flatPos) {
        int[] loc = locate(flatPos);
        // Taps that resolve to a child row or to no row change nothing and return false.
        if (loc[0] < 0 || loc[1] >= 0) return false;
        int g = loc[0];
        // The child count is the same before and after the toggle; it gives the size of the block
        // of rows just after the group row.
        int n = groups.get(g).getItemCount();
        expanded[g] = !expanded[g];
        // Rebinds the group row so that onBindViewHolder calls expand() or collapse() on its
        // holder.
        notifyItemChanged(flatPos);
        if (expanded[g]) {
            // Children take the rows right after the group. For example, expanding a 3-child group
            // at flat position 4 inserts rows 5 to 7, and collapsing it removes those same rows.
            notifyItemRangeInserted(flatPos + 1, n);
            if (expandCollapseListener != null) expandCollapseListener.onGroupExpanded(groups.get(g));
        } else {
            notifyItemRangeRemoved(flatPos + 1, n);
            if (expandCollapseListener != null) expandCollapseListener.onGroupCollapsed(groups.get(g));
        }
        return expanded[g];
    }
}
