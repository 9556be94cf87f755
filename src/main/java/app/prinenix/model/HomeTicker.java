package app.prinenix.model;

/**
 * One item of the Home ticker: a label and its value, with an optional change and trend.
 */
public class HomeTicker {

    private String label;
    private String value;
    private String change = "";
    /** 1 up, 2 down, 0 unknown. */
    private int trend;

    public HomeTicker(String label, String value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() { return label; }
    public String getValue() { return value; }
    public String getChange() { return change; }
    public int getTrend() { return trend; }
}
