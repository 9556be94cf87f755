package app.prinenix.expandablerecyclerview.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * {@link RecyclerView.ViewHolder} class for child elements
 */
public class ChildViewHolder extends RecyclerView.ViewHolder {
  /**
   * Default constructor.
   *
   * @param itemView The {@link View} being hosted in this ViewHolder
   */
  public ChildViewHolder(View itemView) {
    // Adds no state or behaviour beyond the base RecyclerView ViewHolder.
    super(itemView);
  }
}
