// Stand-in for Chartboost SDK ExpirationEvent.
package com.chartboost.sdk.events;

public class ExpirationEvent {
}
