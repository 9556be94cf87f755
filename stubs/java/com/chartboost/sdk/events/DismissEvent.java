// Stand-in for Chartboost SDK DismissEvent.
package com.chartboost.sdk.events;

public class DismissEvent {
}
