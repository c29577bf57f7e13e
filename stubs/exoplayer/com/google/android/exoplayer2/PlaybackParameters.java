// Stand-in for the ExoPlayer 2.5-era API that VideoPlayerServer calls (no registry here serves it).
package com.google.android.exoplayer2;

public final class PlaybackParameters {

    public final float speed;
    public final float pitch;

    public PlaybackParameters(float speed, float pitch) {
        this.speed = speed;
        this.pitch = pitch;
    }
}
