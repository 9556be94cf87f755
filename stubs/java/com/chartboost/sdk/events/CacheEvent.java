// Stand-in for Chartboost SDK CacheEvent.
package com.chartboost.sdk.events;

public class CacheEvent {
}
