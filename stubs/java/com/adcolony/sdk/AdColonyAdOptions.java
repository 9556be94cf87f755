// Stand-in for AdColony SDK AdColonyAdOptions.
package com.adcolony.sdk;

public class AdColonyAdOptions {
}
