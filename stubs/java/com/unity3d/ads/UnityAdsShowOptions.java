// Stand-in for Unity Ads UnityAdsShowOptions.
package com.unity3d.ads;

public class UnityAdsShowOptions {
}
