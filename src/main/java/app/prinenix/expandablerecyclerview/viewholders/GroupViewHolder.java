package app.prinenix.expandablerecyclerview.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.expandablerecyclerview.listeners.OnGroupClickListener;

/**
 * {@link RecyclerView.ViewHolder} class for group elements
 */
public abstract class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

  private OnGroupClickListener listener;

  /**
   * Default constructor.
   * Provide default click listener to host view.
   *
   * @param itemView The {@link View} being hosted in this ViewHolder
   */
  public GroupViewHolder(View itemView) {
    super(itemView);
    // The whole row is the click target, and taps are forwarded to the group listener.
    itemView.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    if (listener != null) {
      // getAdapterPosition can be NO_POSITION (-1) while a layout is pending, and the listener
      // receives it unchanged.
      listener.onGroupClick(getAdapterPosition());
    }
  }

  public void setOnGroupClickListener(OnGroupClickListener listener) {
    this.listener = listener;
  }

  /**
   * Empty by default, so a subclass that doesn't override these gets no visual change on expand or
   * collapse.
   */
  public void expand() {
  }

  public void collapse() {
  }
}
