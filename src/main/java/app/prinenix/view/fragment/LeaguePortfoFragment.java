package app.prinenix.view.fragment;

/**
 * The league portfolio tab under the name the old league screens use. LeaguePortfoFragment2 holds
 * the body, including the static resumeData flag that reloads the portfolio on the next resume.
 */
public class LeaguePortfoFragment extends LeaguePortfoFragment2 {
}
