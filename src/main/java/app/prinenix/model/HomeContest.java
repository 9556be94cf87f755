package app.prinenix.model;

/**
 * A Home contest card: a HomeAction with a button text and a footer (a format pattern for the
 * countdown while there is a deadline).
 */
public class HomeContest extends HomeAction {

    private String buttonText = "";
    private String footer = "";

    public String getButtonText() { return buttonText; }
    public void setButtonText(String buttonText) { this.buttonText = buttonText; }

    public String getFooter() { return footer; }
    public void setFooter(String footer) { this.footer = footer; }
}
