// Stand-in for Chartboost SDK ClickError.
package com.chartboost.sdk.events;

public class ClickError {
}
