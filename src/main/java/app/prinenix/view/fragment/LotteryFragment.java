/*
 * Builds a lottery screen that animates a prize image, counts down to a draw and shows a
 * horizontally scrolling row of tickets. onCreateView sets everything up in one pass: it starts
 * the shimmer and pulse effects on the prize image, starts a one-week CountDownTimer that rewrites
 * the countdown label, fills the ticket RecyclerView and registers a listener that animates each
 * ticket as it appears. The running timer is the only state kept beyond view setup, and
 * onDestroyView cancels it so that ticks stop once the view is gone.
 */
package app.prinenix.view.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.helper.PrizeImageAnimator;
import app.prinenix.helper.TicketAnimator;
import app.prinenix.model.LotteryTicket;
import app.prinenix.view.adapter.TicketAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LotteryFragment extends Fragment {

    private TextView countdownTimer;
    /**
     * Kept so that onDestroyView can cancel it. startCountdown replaces it with a new timer each
     * time a view is created.
     */
    private CountDownTimer lotteryCountdown;
    private RecyclerView ticketsRecyclerView;
    private TicketAdapter ticketAdapter;

    public LotteryFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_lottery, container, false);

        // Initialize the prize image with effects
        ImageView prizeImage = view.findViewById(R.id.prize_image);
        View overlay = view.findViewById(R.id.prize_image_overlay);
        PrizeImageAnimator.applyShimmerEffect(prizeImage, overlay);
        PrizeImageAnimator.applyPulseAnimation(prizeImage);

        // Initialize countdown timer view
        countdownTimer = view.findViewById(R.id.countdown_timer);

        // Start countdown (7 days = 604800000 ms)
        startCountdown(604800000);

        // Set up RecyclerView for user tickets
        ticketsRecyclerView = view.findViewById(R.id.my_tickets_recycler);
        // A horizontal orientation without reverse layout lays the tickets out left to right in a
        // single scrolling row.
        ticketsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));

        // Initialize sample ticket data
        List<LotteryTicket> tickets = generateSampleTickets();
        // The adapter receives five default-constructed tickets that generateSampleTickets builds
        // in memory, so no request or storage is involved.
        ticketAdapter = new TicketAdapter(tickets);
        ticketsRecyclerView.setAdapter(ticketAdapter);

        // Apply animations to RecyclerView items
        addTicketAnimations();

        // Apply entrance animation to the fragment
        view.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in));

        return view;
    }

    /**
     * A listener is used instead of animating once here, so the reveal and pulse replay every time
     * a ticket view is attached, including recycled views scrolled back into sight. On detach,
     * clearAnimation removes any view Animation still set on the view, so a view reused for
     * another position does not keep a running one.
     */
    private void addTicketAnimations() {
        ticketsRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // Apply entrance animation to each ticket when it's shown
                TicketAnimator.applyRevealAnimation(view);

                // Apply a subtle pulse animation
                TicketAnimator.applyPulseAnimation(view);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // Clean up animations when ticket is removed from view
                view.clearAnimation();
            }
        });
    }

    /**
     * Returns a new list of exactly five LotteryTicket objects made with the no-argument
     * constructor. The list goes straight to TicketAdapter.
     */
    private List<LotteryTicket> generateSampleTickets() {
        List<LotteryTicket> tickets = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            tickets.add(new LotteryTicket());
        }
        return tickets;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops further onTick calls, which would otherwise keep writing into the label
        // of a destroyed view until the week runs out.
        if (lotteryCountdown != null) {
            lotteryCountdown.cancel();
        }
    }

    private void startCountdown(long millisInFuture) {
        // Ticks every 1000 ms, but the label shows only days, hours and minutes, so the visible
        // text changes once a minute.
        lotteryCountdown = new CountDownTimer(millisInFuture, 1000) {
            public void onTick(long millisUntilFinished) {
                long days = TimeUnit.MILLISECONDS.toDays(millisUntilFinished);
                // The modulo keeps each unit within its own range. For 90061000 ms, toDays gives
                // 1, toHours gives 25 and 25 % 24 = 1, and toMinutes gives 1501 and 1501 % 60 = 1,
                // so the label reads "01 : 01 : 01".
                long hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished) % 24;
                long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60;

                String formattedTime = String.format("%02d : %02d : %02d", days, hours, minutes);
                countdownTimer.setText(formattedTime);
            }

            public void onFinish() {
                // Runs once, after the full duration has elapsed. It replaces the last minute
                // count with the fixed completion text.
                countdownTimer.setText("Draw Complete!");
            }
        }.start();
    }
}
