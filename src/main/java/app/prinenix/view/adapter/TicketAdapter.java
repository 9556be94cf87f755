/*
 * Fills RecyclerView rows inflated from item_ticket from a list of LotteryTicket items, one row
 * per entry, keeping the list by reference so later changes show only after the adapter is
 * notified. The ticket number view combines a fixed prefix with the ticket's number, while the
 * name and date views get fixed text that does not vary with the ticket.
 */
package app.prinenix.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.model.LotteryTicket;

import java.util.List;

/**
 * Adapter for displaying lottery tickets
 */
public class TicketAdapter extends RecyclerView.Adapter<TicketAdapter.TicketViewHolder> {

    private List<LotteryTicket> tickets;

    public TicketAdapter(List<LotteryTicket> tickets) {
        this.tickets = tickets;
    }

    @Override
    public TicketViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_ticket, parent, false);
        return new TicketViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TicketViewHolder holder, int position) {
        LotteryTicket ticket = tickets.get(position);
        holder.ticketNumber.setText("Ticket #" + ticket.getTicketNumber());
        holder.lotteryName.setText("Mega Millions");
        holder.ticketDate.setText("01/15/2025");
    }

    @Override
    public int getItemCount() {
        return tickets.size();
    }

    /**
     * Static holder caching the three text views so each bind avoids repeated view lookups.
     */
    static class TicketViewHolder extends RecyclerView.ViewHolder {
        TextView ticketNumber;
        TextView lotteryName;
        TextView ticketDate;

        public TicketViewHolder(View itemView) {
            super(itemView);
            ticketNumber = itemView.findViewById(R.id.ticket_number);
            lotteryName = itemView.findViewById(R.id.lottery_name);
            ticketDate = itemView.findViewById(R.id.ticket_date);
        }
    }
}
