/*
 * Stand-in for the panorama player (com.player.*), a renderer that no registry serves: the members
 * VrPlayerActivity calls. It renders nothing; PanoPlayer reports loading, then loaded.
 */
package com.player.panoplayer;

import android.content.Context;

import com.player.renderer.PanoPlayerSurfaceView;
import com.player.util.ViewMode;

public class PanoPlayer {
    public enum PanoPlayerErrorCode { PANO_PLAY_ERROR }

    public enum PanoVideoPluginStatus { VIDEO_STATUS_PLAYING, VIDEO_STATUS_STOP }

    public enum PanoPlayerErrorStatus { ERRORSTATUS_FORMAT }

    private final PanoPlayerSurfaceView view;
    private IPanoPlayerListener listener;
    private IPanoPlayerVideoPluginListener videoPluginListener;
    private boolean gyroEnable;
    private ViewMode viewMode = ViewMode.VIEWMODE_DEF;

    public PanoPlayer(PanoPlayerSurfaceView view, Context context) {
        this.view = view;
    }

    public void setListener(IPanoPlayerListener listener) {
        this.listener = listener;
    }

    public void setVideoPluginListener(IPanoPlayerVideoPluginListener videoPluginListener) {
        this.videoPluginListener = videoPluginListener;
    }

    /**
     * Reports loading at once, and loaded on the view's next frame.
     */
    public void Play(PanoPlayerUrl url) {
        listener.PanoPlayOnLoading();
        view.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    videoPluginListener.PluginVideoOnInit();
                    listener.PanoPlayOnLoaded();
                }
            }
        });
    }

    public void setGyroEnable(boolean gyroEnable) {
        this.gyroEnable = gyroEnable;
    }

    public void setViewMode(ViewMode viewMode) {
        this.viewMode = viewMode;
    }

    public void release() {
        listener = null;
        videoPluginListener = null;
    }
}
