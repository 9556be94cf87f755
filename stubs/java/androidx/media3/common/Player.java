// Stand-in for media3 Player.
package androidx.media3.common;

public interface Player {
    void release();
}
