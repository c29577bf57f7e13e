// Stand-in for the ExoPlayer 2.5-era API that VideoPlayerServer calls (no registry here serves it).
// It decodes and draws nothing: prepare reads the media through the data source on a background
// thread, and the listeners hear buffering, ready once the stream opens, and ended once it has been
// read to its end while play-when-ready is on; a stream that cannot be opened is a source error.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import java.io.InputStream;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements ExoPlayer {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private PlaybackParameters playbackParameters = new PlaybackParameters(1f, 1f);
    private volatile boolean playWhenReady;
    private volatile boolean released;
    private boolean loaded;
    private int state = STATE_IDLE;

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(MediaSource mediaSource) {
        final ExtractorMediaSource source = (ExtractorMediaSource) mediaSource;
        post(STATE_BUFFERING, null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = source.open()) {
                    post(STATE_READY, null);
                    byte[] buffer = new byte[8192];
                    while (!released && in.read(buffer) != -1) {
                        // no decoding: the stream is only read through
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loaded = true;
                            endIfDone();
                        }
                    });
                } catch (Exception e) {
                    post(0, new ExoPlaybackException(ExoPlaybackException.TYPE_SOURCE, e));
                }
            }
        }, "player-stand-in").start();
    }

    private void post(final int newState, final ExoPlaybackException error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    setState(newState);
                } else if (!released) {
                    for (EventListener listener : listeners) {
                        listener.onPlayerError(error);
                    }
                }
            }
        });
    }

    private void setState(int newState) {
        if (released || state == newState) {
            return;
        }
        state = newState;
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, newState);
        }
    }

    private void endIfDone() {
        if (loaded && playWhenReady) {
            setState(STATE_ENDED);
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        endIfDone();
    }

    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        this.playbackParameters = playbackParameters;
        for (EventListener listener : listeners) {
            listener.onPlaybackParametersChanged(playbackParameters);
        }
    }

    public void release() {
        released = true;
        listeners.clear();
    }
}
