// Stand-in for Chartboost SDK Mediation.
package com.chartboost.sdk;

public class Mediation {
    public Mediation(String name, String libraryVersion, String adapterVersion) {
    }
}
