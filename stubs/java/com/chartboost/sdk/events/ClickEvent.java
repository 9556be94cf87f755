// Stand-in for Chartboost SDK ClickEvent.
package com.chartboost.sdk.events;

public class ClickEvent {
}
