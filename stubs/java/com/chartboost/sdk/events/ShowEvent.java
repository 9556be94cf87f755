// Stand-in for Chartboost SDK ShowEvent.
package com.chartboost.sdk.events;

public class ShowEvent {
}
