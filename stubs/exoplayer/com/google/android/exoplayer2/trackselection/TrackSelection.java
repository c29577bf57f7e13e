// Stand-in for the ExoPlayer 2.5-era API that VideoPlayerServer calls (no registry here serves it).
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    interface Factory {
    }
}
