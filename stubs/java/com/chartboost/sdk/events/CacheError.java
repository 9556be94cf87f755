// Stand-in for Chartboost SDK CacheError.
package com.chartboost.sdk.events;

public class CacheError {
}
