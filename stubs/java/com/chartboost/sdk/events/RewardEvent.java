// Stand-in for Chartboost SDK RewardEvent.
package com.chartboost.sdk.events;

public class RewardEvent {
}
