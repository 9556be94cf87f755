/*
 * Builds a control bar in code and keeps it in step with an attached UniversalVideoView. Taps on
 * play/pause and fullscreen, and drags on the seek bar, go to the player, and the bar then redraws
 * from the player's state. The controls act only after setMediaPlayer attaches a player. show
 * restarts a task that refreshes once a second while the player reports playing; refresh alone
 * draws once.
 */
package app.prinenix.universalvideoview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * Control bar for a UniversalVideoView: play/pause, a seek bar, the time and a fullscreen
 * switch. It sits below the player and stays visible; the time follows playback while it plays.
 */
public class UniversalMediaController extends FrameLayout {

    private UniversalVideoView player;
    private final LinearLayout bar;
    private final ImageButton playPause, fullscreen;
    private final SeekBar seekBar;
    private final TextView time;
    /**
     * Refreshes once, then posts itself again after 1000 ms only while the player is playing. The
     * loop therefore stops by itself after a pause or the end of playback, and show must be called
     * to restart it.
     */
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            refresh();
            if (player != null && player.isPlaying()) {
                postDelayed(this, 1000);
            }
        }
    };

    public UniversalMediaController(Context context) {
        this(context, null);
    }

    public UniversalMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        // Semi-transparent black (alpha 0x99) sits behind the controls, and the row is forced
        // left-to-right whatever the locale's direction.
        bar.setBackgroundColor(0x99000000);
        bar.setLayoutDirection(LAYOUT_DIRECTION_LTR);
        playPause = new ImageButton(context);
        playPause.setBackgroundColor(Color.TRANSPARENT);
        playPause.setImageResource(android.R.drawable.ic_media_play);
        seekBar = new SeekBar(context);
        time = new TextView(context);
        time.setTextColor(Color.WHITE);
        time.setTextSize(12);
        fullscreen = new ImageButton(context);
        fullscreen.setBackgroundColor(Color.TRANSPARENT);
        fullscreen.setImageResource(android.R.drawable.ic_menu_crop);
        bar.addView(playPause);
        // Zero width with weight 1 lets the seek bar take whatever width the buttons and the time
        // text leave.
        bar.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(time);
        bar.addView(fullscreen);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        playPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player == null) return;
                if (player.isPlaying()) player.pause(); else player.start();
                show();
            }
        });
        fullscreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) player.setFullscreen(!player.isFullscreen());
                show();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar s, int value, boolean fromUser) {
                // Only drags by the user seek. The setProgress calls in refresh also fire this
                // listener, with fromUser false, and must not seek.
                if (fromUser && player != null) player.seekTo(value);
            }

            @Override
            public void onStartTrackingTouch(SeekBar s) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar s) {
                show();
            }
        });
    }

    void setMediaPlayer(UniversalVideoView player) {
        this.player = player;
        refresh();
    }

    /** Refreshes the bar and follows playback. */
    public void show() {
        // Removing the task before posting it keeps a single progress loop running, even when show
        // is called repeatedly.
        removeCallbacks(progress);
        post(progress);
    }

    void refresh() {
        if (player == null) return;
        playPause.setImageResource(player.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        // A negative duration or position is clamped to 0, so the seek bar's max and progress stay
        // valid. Its units are milliseconds, the same as seekTo.
        int duration = Math.max(0, player.getDuration());
        int position = Math.max(0, player.getCurrentPosition());
        seekBar.setMax(duration);
        seekBar.setProgress(position);
        time.setText(clock(position) + " / " + clock(duration));
    }

    private static String clock(int ms) {
        // Formats whole seconds as minutes and two-digit seconds, with no hour field. For example,
        // 3725000 ms is 3725 s, shown as 62:05.
        int s = ms / 1000;
        return String.format(Locale.US, "%d:%02d", s / 60, s % 60);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the pending refresh so the loop stops posting once the view leaves the window.
        removeCallbacks(progress);
        super.onDetachedFromWindow();
    }
}
