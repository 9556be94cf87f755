// Stand-in for media3 AdViewProvider.
package androidx.media3.common;

import android.view.ViewGroup;

public interface AdViewProvider {
    ViewGroup getAdViewGroup();
}
