package app.prinenix.view.preview;

/** Implemented by a host that needs to react when the league starts. */
public interface LeagueFuturesHost {
    /**
     * Called on the host when the league starts.
     */
    void onLeagueStarted();
}
