/*
 * Callbacks that pass the whole ExpandableGroup to a listener when it collapses or expands.
 */
package app.prinenix.expandablerecyclerview.listeners;

import app.prinenix.expandablerecyclerview.models.ExpandableGroup;

public interface GroupExpandCollapseListener {
  void onGroupCollapsed(ExpandableGroup group);

  void onGroupExpanded(ExpandableGroup group);
}
