// Stand-in for Chartboost SDK ShowError.
package com.chartboost.sdk.events;

public class ShowError {
}
