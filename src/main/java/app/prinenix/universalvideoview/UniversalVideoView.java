/*
 * Extends the platform VideoView so that a UniversalMediaController follows it. start asks the
 * controller to show and keep refreshing, pause redraws it once, and setFullscreen toggles the
 * height of the view's parent. VideoViewCallback declares scale, start, pause and buffering events
 * for hosting screens.
 */
package app.prinenix.universalvideoview;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.VideoView;

/**
 * The platform VideoView with a UniversalMediaController attached and a fullscreen switch.
 * VideoViewCallback is the player-event interface the hosting screens implement.
 */
public class UniversalVideoView extends VideoView {

    /** Player events for the hosting screen. */
    public interface VideoViewCallback {
        void onScaleChange(boolean isFullscreen);

        void onPause(MediaPlayer mediaPlayer);

        void onStart(MediaPlayer mediaPlayer);

        void onBufferingStart(MediaPlayer mediaPlayer);

        void onBufferingEnd(MediaPlayer mediaPlayer);
    }

    private UniversalMediaController controller;
    private boolean fullscreen;
    /**
     * Holds the parent height saved on entering fullscreen; -1 means no height has been saved.
     * Leaving fullscreen before ever entering it therefore leaves the height alone.
     */
    private int normalHeight = -1;

    public UniversalVideoView(Context context) {
        super(context);
    }

    public UniversalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaController(UniversalMediaController controller) {
        this.controller = controller;
        if (controller != null) controller.setMediaPlayer(this);
    }

    @Override
    public void start() {
        super.start();
        // Calls show rather than refresh so the controller's once-a-second loop restarts with
        // playback.
        if (controller != null) controller.show();
    }

    @Override
    public void pause() {
        super.pause();
        if (controller != null) controller.refresh();
    }

    /** Stretches the player's parent to the whole height, or gives it back its own height. */
    public void setFullscreen(boolean fullscreen) {
        // A call with the current state returns early. This also keeps a second fullscreen call
        // from overwriting the saved height with MATCH_PARENT.
        if (this.fullscreen == fullscreen) return;
        this.fullscreen = fullscreen;
        ViewGroup target = getParent() instanceof ViewGroup ? (ViewGroup) getParent() : null;
        // Without a ViewGroup parent that has layout params, only the flag changes and the size
        // stays as it is.
        if (target != null && target.getLayoutParams() != null) {
            ViewGroup.LayoutParams lp = target.getLayoutParams();
            if (fullscreen) {
                normalHeight = lp.height;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else if (normalHeight != -1) {
                lp.height = normalHeight;
            }
            target.setLayoutParams(lp);
        }
    }

    public boolean isFullscreen() {
        return fullscreen;
    }
}
