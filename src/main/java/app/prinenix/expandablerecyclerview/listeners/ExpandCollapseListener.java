/*
 * Callbacks reporting a group collapsing or expanding, by flat position and index.
 */
package app.prinenix.expandablerecyclerview.listeners;

public interface ExpandCollapseListener {
  void onGroupCollapsed(int flatPos, int groupIndex);

  void onGroupExpanded(int flatPos, int groupIndex);
}
