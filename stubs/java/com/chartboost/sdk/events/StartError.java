// Stand-in for Chartboost SDK StartError.
package com.chartboost.sdk.events;

public class StartError {
}
