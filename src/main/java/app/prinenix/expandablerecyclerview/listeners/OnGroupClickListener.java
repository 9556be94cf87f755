package app.prinenix.expandablerecyclerview.listeners;

/**
 * Interface to define callbacks for when a user clicks on a {@link GroupViewHolder}.
 * <p>
 * The {@link Integer} passed is the flat position that was clicked.
 */
public interface OnGroupClickListener {
  /**
   * A callback to notify a listener that a {@link GroupViewHolder} was clicked.
   * <p>
   * The {@link Integer} passed is the flat position that was clicked.
   */
  boolean onGroupClick(int flatPos);
}
