// Stand-in for Chartboost SDK ImpressionEvent.
package com.chartboost.sdk.events;

public class ImpressionEvent {
}
