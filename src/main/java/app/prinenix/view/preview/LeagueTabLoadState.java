package app.prinenix.view.preview;

/**
 * Remembers whether the trade and competition tabs have loaded once for the current game,
 * so their skeletons are only shown on the first load. Changing the game resets both.
 */
public final class LeagueTabLoadState {

    /**
     * Static, so the flags outlive fragments and activities for the life of the process. The empty
     * string stands for no game.
     */
    private static String gameId = "";
    private static boolean tradeLoadedOnce;
    private static boolean competitionLoadedOnce;

    private LeagueTabLoadState() {}

    /**
     * Null is treated as "". The same id keeps the flags, so repeated calls are harmless.
     */
    public static void syncGameId(String newGameId) {
        String id = newGameId == null ? "" : newGameId;
        if (gameId.equals(id)) return;
        gameId = id;
        tradeLoadedOnce = false;
        competitionLoadedOnce = false;
    }

    public static boolean shouldShowTradeSkeleton() {
        return !tradeLoadedOnce;
    }

    public static boolean shouldShowCompetitionSkeleton() {
        return !competitionLoadedOnce;
    }

    public static void markTradeLoaded() {
        tradeLoadedOnce = true;
    }

    public static void markCompetitionLoaded() {
        competitionLoadedOnce = true;
    }
}
