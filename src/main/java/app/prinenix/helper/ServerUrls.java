/*
 * Holds app-wide mutable static strings: store name, server base URL, shop id and version code.
 */
package app.prinenix.helper;

public class ServerUrls {
    public static String Market = "googleplay";
    public static String URL = "https://api2.backend.example/api/v1/";
    public static String shopCenterId = "4";

    public static String versionCode = "95";
}
