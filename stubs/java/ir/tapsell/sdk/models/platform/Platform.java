// Stand-in for Tapsell SDK Platform.
package ir.tapsell.sdk.models.platform;

public class Platform {
    private final String name;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
